/*
 * Runs the two-clip merge screen. Each choose button opens MainAlbumActivity with "from" set to
 * "1" or "2", and onResume redraws both thumbnails from the clip paths kept in AppUtils. The merge
 * button runs an FFmpeg-style command through CommandRunner that joins the first and second clips
 * into one low-resolution MPEG-4 file in the app folder. After a run without failure, the output
 * path is stored in AppUtils, the temp folder is deleted and refreshed, and the screen finishes
 * with RESULT_OK.
 */
package melvinex.videomerger.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

import unnamed.AppUtils;
import unnamed.CommandResponseHandler;
import unnamed.CommandRunner;
import unnamed.CommandRunningException;

import melvinex.videomerger.R;

public class MergeActivity extends AppCompatActivity {
    ImageView song1Thumb, song2Thumb;
    /**
     * Set by merge() before the command starts and read later in onFinish, after merge() has
     * already returned.
     */
    private String outputPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge);
        getSupportActionBar().hide();

        song1Thumb = (ImageView) findViewById(R.id.song_1);
        song2Thumb = (ImageView) findViewById(R.id.song_2);
    }

    /**
     * Started with startActivity, not for a result, so the picked clip reaches this screen only
     * through AppUtils fields, which onResume reads again.
     */
    public void chooseSong1(View view) {
        Intent intent = new Intent(MergeActivity.this, MainAlbumActivity.class);

        intent.putExtra("from", "1");

        startActivity(intent);
    }

    public void chooseSong2(View view) {
        Intent intent = new Intent(MergeActivity.this, MainAlbumActivity.class);
        intent.putExtra("from", "2");
        startActivity(intent);
    }

    public void merge(View view) {
        // Both clip paths must be set; otherwise only a toast is shown and no command runs.
        if (AppUtils.firstMergeVideo != null && AppUtils.secondMergeVideo != null) {
            merge();
        } else {
            Toast.makeText(this, "select video..", Toast.LENGTH_SHORT).show();
        }
    }

    private void merge() {
        // The pattern joins 24-hour hour (kk), minute, second, day, month and year with
        // underscores. Two merges in the same second therefore get the same output name, and "-y"
        // lets the second run overwrite the first.
        String selectedDate = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();

        final ProgressDialog progressDialog = new ProgressDialog(MergeActivity.this);
        progressDialog.setCancelable(false);

        outputPath = AppUtils.rootPath + "/" + AppUtils.appFolderName + "/Video" + selectedDate + "final.mp4";

        // Each input's video is scaled to 160x120 with square pixels, then the two video-and-audio
        // pairs are concatenated in order, so both inputs need an audio stream. The output is
        // re-encoded as 2-channel audio at 22050 Hz and MPEG-4 video at 30 fps.
        String[] mergeCommand = new String[]{"-y", "-i", AppUtils.firstMergeVideo,
                "-i", AppUtils.secondMergeVideo,
                "-strict", "experimental",
                "-filter_complex", "[0:v]scale=160x120,setsar=1:1[v0];[1:v]scale=160x120,setsar=1:1[v1];[v0][0:a][v1][1:a] concat=n=2:v=1:a=1",
                "-ab", "48000",
                "-ac", "2",
                "-ar", "22050",
                "-s", "160x120",
                "-r", "30",
                "-vcodec", "mpeg4",
                "-b", "2097k",
                outputPath};

        CommandRunner ffmpeg = CommandRunner.getInstance(getApplicationContext());
        try {
            ffmpeg.execute(mergeCommand, new CommandResponseHandler() {
                // Lets onFinish tell a failed run from one that succeeded.
                boolean failed;

                @Override
                public void onStart() {

                    Log.i("vv", "starteddddddddddddd..");
                    progressDialog.show();
                }

                @Override
                public void onProgress(String message) {
                    Log.i("vv", "pppp.." + message);
                    // The same fixed text is shown for every progress line; the raw message only
                    // goes to the log.
                    progressDialog.setMessage("Merging Video...");
                }

                @Override
                public void onFailure(String message) {
                    Log.i("vv", "eror.." + message);
                    failed = true;
                    Toast.makeText(MergeActivity.this, "Merge failed..", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    Log.i("vv", "onsuccess" + message);
                    progressDialog.dismiss();

                }

                @Override
                public void onFinish() {
                    Log.i("vv", "fin..");
                    progressDialog.dismiss();
                    // After a failure the clips stay for another try and nothing is reported as merged.
                    if (failed) return;
                    AppUtils.mergedVideoPath = outputPath;
                    Log.i("vidhi", AppUtils.mergedVideoPath);
                    // Removes the temp folder under the app folder with everything in it, then has
                    // AppUtils refresh that path.
                    deleteRecursively(new File(AppUtils.rootPath + "/" + AppUtils.appFolderName + "/" + AppUtils.tempFolderName));
                    AppUtils.refreshFolder(AppUtils.appFolderName + "/" + AppUtils.tempFolderName);
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (CommandRunningException e) {
            // Handle if FFmpeg is already running
            Log.i("vv", "alreadyyyyyyyyy..");
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete does not
     * remove a directory that still has entries.
     */
    void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles()) deleteRecursively(child);
        fileOrDirectory.delete();
    }

    @Override
    protected void onResume() {
        // Runs on first display and again after returning from the picker, so the thumbnails
        // follow the current AppUtils paths; a slot with no path keeps its previous image.
        super.onResume();
        // Set video thumbnails

        if (AppUtils.firstMergeVideo != null) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(AppUtils.firstMergeVideo,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            song1Thumb.setImageBitmap(bitmap);
        }if (AppUtils.secondMergeVideo != null) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(AppUtils.secondMergeVideo,
                    MediaStore.Video.Thumbnails.MINI_KIND);
            song2Thumb.setImageBitmap(bitmap);
        }

    }

    public void back(View view) {
        finish();
    }

}
