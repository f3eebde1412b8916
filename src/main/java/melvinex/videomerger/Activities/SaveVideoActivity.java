package melvinex.videomerger.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.AppUtils;
import unnamed.SavedVideoAdapter;

import melvinex.videomerger.R;


public class SaveVideoActivity extends Activity {

    private ListView videoList;
    SavedVideoAdapter adapter;
    private TextView noVideoText;
    /**
     * Static and public, so other classes can read it; reset in onCreate and set when a video is
     * opened from this screen.
     */
    public static boolean videoClicked;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_video);

        setupViews();

        videoClicked = false;
    }


    public void setupViews() {

        noVideoText = (TextView) findViewById(R.id.novideotext);
        videoList = (ListView) findViewById(R.id.lstfavouriteVideo);
        backButton = (ImageView)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // For an empty list the message is shown and the list is made INVISIBLE, which, unlike
        // GONE, keeps its space in the layout.
        if (AppUtils.getVideoList(AppUtils.appFolderName).size() == 0) {
            noVideoText.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.INVISIBLE);
        } else {
            noVideoText.setVisibility(View.GONE);
            adapter = new SavedVideoAdapter(SaveVideoActivity.this, AppUtils.getVideoList(AppUtils.appFolderName));
            videoList.setAdapter(adapter);
        }

        System.out.println("vv--" + AppUtils.getVideoList(AppUtils.appFolderName));
        System.out.println("vv--" + AppUtils.getVideoList(AppUtils.appFolderName).size());

        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is mapped by fetching the list again, which assumes the folder has
                // not changed since the adapter was built.
                String videoPath = AppUtils.getVideoList(AppUtils.appFolderName).get(position);

                videoClicked = true;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoPath));
                intent.setDataAndType(Uri.parse(videoPath), "video/*");
                startActivity(intent);
            }
        });


    }


}
