/*
 * Launcher screen: openMerge and the Back key start their screens for a result, openSavedVideos
 * starts one plainly. onActivityResult acts only on RESULT_OK: after a merge it asks the system to
 * view the file at AppUtils.mergedVideoPath as video, and after the exit screen it finishes.
 */
package melvinex.videomerger.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import unnamed.AppUtils;

import melvinex.videomerger.R;

/**
 * The launcher screen: opens the merge screen and the saved videos, and the exit screen on Back.
 */
public class StartActivity extends Activity {
    /**
     * Request codes tell onActivityResult which of the two screens answered.
     */
    private static final int REQUEST_MERGE = 1;
    private static final int REQUEST_EXIT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
    }

    public void openMerge(View view) {
        startActivityForResult(new Intent(this, MergeActivity.class), REQUEST_MERGE);
    }

    public void openSavedVideos(View view) {
        startActivity(new Intent(this, SaveVideoActivity.class));
    }

    @Override
    public void onBackPressed() {
        // Back doesn't close this screen; it closes only if the exit screen answers RESULT_OK.
        startActivityForResult(new Intent(this, BackActivity.class), REQUEST_EXIT);
    }

    /**
     * A finished merge opens the merged video; a confirmed exit closes the app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_MERGE) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(AppUtils.mergedVideoPath), "video/*");
                startActivity(intent);
            } else if (requestCode == REQUEST_EXIT) {
                finish();
            }
        }
    }
}
