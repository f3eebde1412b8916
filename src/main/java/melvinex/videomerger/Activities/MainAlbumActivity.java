/*
 * Lets the user pick one video clip from the device's media store, grouped into albums by storage
 * bucket, for slot "1" or for another slot named by the "from" extra. Once the storage permission
 * is confirmed, loadAlbums builds the album list and loadVideos fills a three-column grid for the
 * selected album. Album taps, the search box and the clear button all lead back into loadVideos.
 * Picking a video stores its name and path in AppUtils and opens CropActivity with request code
 * 12. A RESULT_OK from there is passed on to this activity's caller before it finishes.
 */
package melvinex.videomerger.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.Album;
import unnamed.AlbumAdapter;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.MediaHelper;
import unnamed.Video;
import unnamed.VideoAdapter;

import melvinex.videomerger.R;

/* get all videos from android storage*/
public class MainAlbumActivity extends BaseActivity implements AlbumAdapter.OnAlbumSelectedListener, VideoAdapter.OnVideoSelectedListener

{

    /**
     * Static, so every instance shares them; loadAlbums and loadVideos assign new lists rather
     * than appending, so these hold the results of the most recent load.
     */
    public static ArrayList<Album> albums = new ArrayList<>();
    public static ArrayList<Video> videos = new ArrayList<>();

    RecyclerView albumList;
    AlbumAdapter albumAdapter;
    TextView noAlbumText;

    VideoAdapter videoAdapter;
    RecyclerView videoList;
    TextView noVideoText;
    /**
     * Sized in loadVideos from the cursor's row count before rows sized "0.0 MB" are dropped, so
     * their length can exceed videos.size().
     */
    Bitmap[] thumbnails;
    boolean[] selected;
    int videoCount;
    /**
     * Copy of the "from" extra: "1" sends the picked clip to the first slot, and any other value
     * sends it to the second.
     */
    String sourceFrom;


    Toolbar toolbar;
    ImageView headerBackButton, searchButton, clearButton;
    TextView titleLabel;
    EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)

    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_main);
        getSupportActionBar().hide();

        // Keeps the keyboard closed on entry, since the search field is only shown after the
        // search button is pressed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        sourceFrom = getIntent().getStringExtra("from");

        initBase();
        initBaseExtras();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        headerBackButton = (ImageView) toolbar.findViewById(R.id.headerimageback);
        titleLabel = (TextView) toolbar.findViewById(R.id.lblTitle);
        searchEdit = (EditText) toolbar.findViewById(R.id.searchedittext);
        searchButton = (ImageView) toolbar.findViewById(R.id.searchbtn);
        clearButton = (ImageView) toolbar.findViewById(R.id.clear);

        // The header starts in title mode, with the title and search button shown and the back
        // arrow, search field and clear button hidden; the back and search buttons below swap
        // between this mode and search mode.
        headerBackButton.setVisibility(View.GONE);
        titleLabel.setVisibility(View.VISIBLE);
        searchEdit.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.GONE);
        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving search mode only changes visibility, so the typed text and the filtered
                // album list stay as they were.
                headerBackButton.setVisibility(View.GONE);
                titleLabel.setVisibility(View.VISIBLE);
                searchEdit.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerBackButton.setVisibility(View.VISIBLE);
                titleLabel.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                clearButton.setVisibility(View.VISIBLE);
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == searchEdit.getId()) {
                    searchEdit.setCursorVisible(true);
                }
            }
        });

        // This listener uses albumList, albumAdapter and the empty-state views, which are assigned
        // further down; that works because it only fires on user input after onCreate returns.
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text filters the albums by name, shows the matches and selects the
                // first one so that the grid matches the highlight. For example, typing "cam"
                // keeps an album named "Camera".
                if (searchEdit.getText().length() > 0) {
                    if (albums.size() > 0) {
                        List<Album> listFilterAlbum = filterAlbums(albums, s.toString());

                        albumAdapter.updateList(listFilterAlbum);
                        if (listFilterAlbum != null && listFilterAlbum.size() > 0)

                        {
                            loadVideos(listFilterAlbum.get(0));
                            albumAdapter.setSelectedPosition(0);
                            albumList.setVisibility(View.VISIBLE);
                            noAlbumText.setVisibility(View.GONE);
                            videoList.setVisibility(View.VISIBLE);
                            noVideoText.setVisibility(View.GONE);
                        } else {
                            // No album matches: the adapter already holds the empty list, so only
                            // the empty-state texts are switched on.
                            noAlbumText.setVisibility(View.VISIBLE);
                            videoList.setVisibility(View.GONE);
                            noVideoText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        albumList.setVisibility(View.GONE);
                        noAlbumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Empty text rebuilds the adapter with the full album list, while the video
                    // grid keeps whichever album was loaded last.
                    albumAdapter = new AlbumAdapter(MainAlbumActivity.this, albums, MainAlbumActivity.this);
                    albumList.setAdapter(albumAdapter);


                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with empty text, which restores the full
                // album list before the first album is selected below.
                searchEdit.getText().clear();
                searchEdit.setText("");
                searchEdit.setCursorVisible(false);

                if (albums.size() > 0) {
                    loadVideos(albums.get(0));
                    albumAdapter.setSelectedPosition(0);
                }
                noAlbumText.setVisibility(View.GONE);
            }
        });


        albumList = (RecyclerView) findViewById(R.id.album_list);
        noAlbumText = (TextView) findViewById(R.id.no_album_list);
        albumList.setHasFixedSize(true);
        LinearLayoutManager albumLayoutManager = new LinearLayoutManager(this);
        albumList.setLayoutManager(albumLayoutManager);


        videoList = (RecyclerView) findViewById(R.id.video_list);
        noVideoText = (TextView) findViewById(R.id.no_video_list);
        videoList.setHasFixedSize(true);
        GridLayoutManager videoLayoutManager = new GridLayoutManager(this, 3);
        videoList.setLayoutManager(videoLayoutManager);

        // Runs last because loadAlbums, reached from here or from the permission callback, writes
        // to albumList, noAlbumText, videoList and noVideoText, which must already be assigned.
        checkStoragePermission();
    }

    /**
     * Case-insensitive substring match on album names in the default locale. Each match also has
     * its selected flag cleared, so an album highlighted earlier does not stay marked in the
     * filtered list. An empty query would keep every album.
     */
    private List<Album> filterAlbums(List<Album> albums, String query) {
        query = query.toLowerCase();
        List<Album> listFilterAlbum = new ArrayList<>();
        for (Album album : albums) {
            final String text = album.getName().toLowerCase();
            if (text.contains(query)) {
                listFilterAlbum.add(album);
                album.setSelected(false);
            }
        }
        return listFilterAlbum;
    }

    private void checkStoragePermission() {
        // Below Android 6.0 the permission is granted at install, so albums load at once.
        // Otherwise it is requested with code 22, which onRequestPermissionsResult matches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                //resume tasks needing this permission
                loadAlbums();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 22);
            }
        } else {
            loadAlbums();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults means the request was cancelled; any outcome other than a
            // grant asks again while the system still shows the request. After "never ask again"
            // it would be refused at once, so it is not asked again.
            case 22: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadAlbums();

                } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 22);
                }

                return;
            }
        }
    }

    /**
     * Groups the external video rows by BUCKET_ID into albums and keeps only those whose folder
     * exists on disk. It then shows the list and loads the first album's videos, or shows the
     * empty-state text when no album is kept.
     */
    private void loadAlbums() {
        List<String> listThumb = new ArrayList<String>();

        Log.e("TT", listThumb.toString());
        listThumb.clear();

        ContentResolver contentResolver = this.getContentResolver();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID};
        // Only path, bucket name and bucket id are fetched; each album's thumbnail and video count
        // come from separate MediaHelper calls.
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.BUCKET_ID);

        // Starts at 0, so the first row opens an album unless its bucket id is 0. For example,
        // bucket ids 5, 5, 9 give two albums, 5 and 9.
        long currentAlbumId = 0;
        int nameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        int idColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

        albums = new ArrayList<Album>();
        albums.clear();
        Log.e("TAGcountttt", cursor.getCount() + "");

        if (cursor.getCount() < 0) {
            albumList.setVisibility(View.GONE);
            noAlbumText.setVisibility(View.VISIBLE);
        } else {

            albums.clear();
            while (cursor.moveToNext()) {

                long bucketId = cursor.getInt(idColumn);

                // rows are sorted by bucket, so a new bucket id starts a new album
                if (currentAlbumId != bucketId) {
                    Album album = new Album();
                    album.id = bucketId;
                    album.name = cursor.getString(nameColumn);

                    Log.e("TAG", "doInBackground: counter" + album.count);


                    String albumArt = MediaHelper.getAlbumThumbnail(this, album.id);
                    album.thumbnail = MediaHelper.getAlbumThumbnail(this, album.id);
                    album.count = MediaHelper.getAlbumVideoCount(this, album.id);
                    String path = cursor.getString(pathColumn);
                    // The album folder is the directory of the bucket's first row, e.g.
                    // "/sdcard/Movies/a.mp4" gives "/sdcard/Movies".
                    album.path = path.substring(0, path.lastIndexOf('/'));
                    album.setSelected(false);
                    Log.e("xxxxx", "path: " + album.path);
                    File file = new File(album.path);
                    // An album whose folder is missing is dropped, but currentAlbumId still
                    // advances below, so the rest of that bucket's rows are skipped too.
                    if (file.exists()) {
                        albums.add(album);
                    }

                    listThumb.add(albumArt);
                    currentAlbumId = bucketId;
                }
            }


            cursor.close();
        }

        // The first album is selected and loaded by default, so its videos show without a tap.
        if (albums != null && albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            noAlbumText.setVisibility(View.GONE);
            albumAdapter = new AlbumAdapter(this, albums, this);
            albumList.setAdapter(albumAdapter);

            loadVideos(albums.get(0));
            albumAdapter.setSelectedPosition(0);
        } else {
            albumList.setVisibility(View.GONE);
            noAlbumText.setVisibility(View.VISIBLE);
        }

        Log.e("thumblist", String.valueOf(listThumb));


    }

    @Override
    public void onAlbumSelected(Album album, int position) {
        // A null album is ignored; otherwise the grid is reloaded and the adapter's highlight
        // moves to the position it reported.
        if (album != null) {
            loadVideos(album);
            albumAdapter.setSelectedPosition(position);
        }
    }

    /**
     * Fetches every column of the external video rows whose BUCKET_ID equals the album id, passed
     * as text. It builds a Video per row with AppUtils.createVideo and a thumbnail looked up by
     * the row's _ID, then installs a new VideoAdapter, or shows the no-video text when no row
     * remains.
     */
    private void loadVideos(Album album) {
        videos = new ArrayList<Video>();
        ContentResolver cr = getContentResolver();
        String selection = MediaStore.Video.Media.BUCKET_ID + " = ?";
        String[] selectionArgs = {"" + album.id};
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);

        int idcolumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        int namecolumn = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
        Log.i("gallary", "doInBackground: " + String.valueOf(namecolumn));
        videoCount = cursor.getCount();
        thumbnails = new Bitmap[videoCount];
        selected = new boolean[videoCount];


        while (cursor.moveToNext()) {
            int id = cursor.getInt(idcolumn);

            Video video = AppUtils.createVideo(cursor, MediaHelper.getVideoThumbnail(this, id));
            // Rows whose size string from createVideo is exactly "0.0 MB" are left out of the
            // grid.
            if (!"0.0 MB".equals(video.size)) {
                videos.add(video);
            }

        }

        cursor.close();

        if (videos != null && videos.size() > 0) {
            videoList.setVisibility(View.VISIBLE);
            noVideoText.setVisibility(View.GONE);
            videoList.setVerticalScrollBarEnabled(false);
            videoList.setHorizontalScrollBarEnabled(false);

            videoAdapter = new VideoAdapter(this, videos, this);
            videoList.setAdapter(videoAdapter);

        } else {
            videoList.setVisibility(View.GONE);
            noVideoText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onVideoSelected(String path) {
        // The name is the text after the last slash, e.g. "/sdcard/Movies/a.mp4" gives "a.mp4"; a
        // path with no slash is kept whole, since lastIndexOf returns -1.
        String videoName = path.substring(path.lastIndexOf("/") + 1);


        // The slot chosen by the "from" value gets the name and path, and the same value is
        // forwarded to CropActivity; request code 12 is the one onActivityResult handles.
        if (sourceFrom.equals("1")) {
            AppUtils.firstVideoName = videoName;
            AppUtils.firstVideoPath = path;

            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("from", "1");
            startActivityForResult(intent, 12);
            // Called only on the first-slot path, after the crop screen has been started.
            onFirstVideoPicked();
        } else {
            AppUtils.secondVideoName = videoName;
            AppUtils.secondVideoPath = path;

            Intent intent = new Intent(this, CropActivity.class);
            intent.putExtra("from", "2");
            startActivityForResult(intent, 12);
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for code 12 closes the picker and reports RESULT_OK upward; any other
        // result leaves the picker open for another choice.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 12:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }
}
