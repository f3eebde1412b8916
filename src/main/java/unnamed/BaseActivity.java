package unnamed;

import android.support.v7.app.AppCompatActivity;

import java.io.File;

/**
 * Base of the picker screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Makes the app folder and its temp folder, where the trims are written.
     */
    public void initBase() {
        new File(AppUtils.rootPath + "/" + AppUtils.appFolderName + "/" + AppUtils.tempFolderName).mkdirs();
    }

    public void initBaseExtras() {
    }

    public void onFirstVideoPicked() {
    }
}
