package melvinex.videomerger.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import melvinex.videomerger.R;
import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @After
    public void tearDown() {
        AppUtils.mergedVideoPath = null;
    }

    @Test
    public void launcherOpensEachScreenAndYesOnTheExitScreenClosesTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity is taken from the manifest's launch intent, so the test does not
        // name the class.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowActivity shadow = shadowOf(start);

        start.findViewById(R.id.btnMerge).performClick();
        ShadowActivity.IntentForResult merge = shadow.getNextStartedActivityForResult();
        assertEquals(MergeActivity.class.getName(), merge.intent.getComponent().getClassName());

        start.findViewById(R.id.btnSavedVideos).performClick();
        assertEquals(SaveVideoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The path is set before the result is delivered, since the view intent must carry exactly
        // this string as its data.
        AppUtils.mergedVideoPath = "/sdcard/VideoMerger/merged.mp4";
        shadow.receiveResult(merge.intent, Activity.RESULT_OK, null);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(AppUtils.mergedVideoPath, view.getData().toString());

        // Back does not finish the screen itself. It must start the exit screen for a result.
        start.onBackPressed();
        ShadowActivity.IntentForResult exit = shadow.getNextStartedActivityForResult();
        BackActivity back = Robolectric.buildActivity(BackActivity.class, exit.intent).setup().get();
        back.findViewById(R.id.btnYes).performClick();
        assertTrue(back.isFinishing());
        // The exit screen's own result code is passed back, and the launcher must finish on it.
        shadow.receiveResult(exit.intent, shadowOf(back).getResultCode(), null);
        assertTrue(start.isFinishing());
    }
}
