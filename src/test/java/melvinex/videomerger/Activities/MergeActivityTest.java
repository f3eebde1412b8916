/*
 * Robolectric tests of the merge screen that run the real ffmpeg through CommandRunner, so ffmpeg
 * and ffprobe must be on the path. Each test points the app root at a temporary folder, and clip()
 * writes test clips into the temp folder where the app's trims are kept. One test joins a 2 s and
 * a 3 s clip of different frame sizes. Another makes the merge fail with a clip lacking audio. The
 * last leaves a slot empty and then checks that the choose buttons open the picker for their slot.
 */
package melvinex.videomerger.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

import melvinex.videomerger.R;
import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MergeActivityTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so this captures the root before setUp changes
     * it.
     */
    private final String savedRoot = AppUtils.rootPath;
    private File appDir, tempDir;

    @Before
    public void setUp() {
        AppUtils.rootPath = root.getRoot().getAbsolutePath();
        appDir = new File(root.getRoot(), AppUtils.appFolderName);
        tempDir = new File(appDir, AppUtils.tempFolderName);
        // The temp folder is created up front because clip() writes into it.
        tempDir.mkdirs();
    }

    @After
    public void tearDown() {
        AppUtils.rootPath = savedRoot;
        // Clears the slot and result fields a merge may set, so the next test starts with none.
        AppUtils.firstMergeVideo = AppUtils.secondMergeVideo = AppUtils.mergedVideoPath = null;
    }

    @Test
    public void mergeJoinsBothClipsIntoOneFileAndEmptiesTheTempFolder() throws Exception {
        AppUtils.firstMergeVideo = clip("a.mp4", 2, "320x240");
        // The two clips differ in frame size, 320x240 and 176x144, and the merge must still join
        // them.
        AppUtils.secondMergeVideo = clip("b.mp4", 3, "176x144");
        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class).setup().get();

        mergeButton(activity).performClick();
        long deadline = System.currentTimeMillis() + 60000;
        // CommandRunner posts its callbacks to the main looper, so the loop idles it every 50 ms
        // until the screen finishes or 60 s pass.
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Only .mp4 names are kept, so the temp folder inside appDir is not counted.
        File[] merged = appDir.listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, merged.length);
        assertEquals(merged[0], new File(AppUtils.mergedVideoPath));
        // The clips last 2 + 3 = 5 seconds. The 0.3 tolerance accepts 4.7 to 5.3.
        assertEquals(5.0, duration(merged[0]), 0.3);
        assertTrue(tempDir.isDirectory());
        // A successful merge must leave the temp folder in place but empty.
        assertEquals(0, tempDir.list().length);
    }

    @Test
    public void aFailedMergeKeepsTheClipsAndReportsNoMergedVideo() throws Exception {
        AppUtils.firstMergeVideo = clip("a.mp4", 1, "320x240");
        AppUtils.secondMergeVideo = clip("b.mp4", 1, "320x240");
        // A clip with no audio stream, which the merge's concat filter needs
        Process strip = new ProcessBuilder("ffmpeg", "-v", "error", "-i", AppUtils.secondMergeVideo,
                "-an", "-y", new File(tempDir, "silent.mp4").getPath()).inheritIO().start();
        assertEquals(0, strip.waitFor());
        // Temp now holds a.mp4, b.mp4 and silent.mp4, the 3 files a failed merge must leave
        // untouched.
        AppUtils.secondMergeVideo = new File(tempDir, "silent.mp4").getPath();
        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class).setup().get();

        mergeButton(activity).performClick();
        long deadline = System.currentTimeMillis() + 60000;
        // The loop also stops at the first toast, since a failed merge shows one and does not
        // finish.
        while (ShadowToast.getTextOfLatestToast() == null && !activity.isFinishing()
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertFalse(activity.isFinishing());
        assertNull(AppUtils.mergedVideoPath);
        assertEquals(3, tempDir.list().length);
        // The app folder must hold only the temp folder, meaning no merged file was written.
        assertEquals(1, appDir.list().length);
        assertEquals("Merge failed..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingClipShowsToastAndChooseButtonsOpenThePickerForTheirSlot() throws Exception {
        // Only the first slot is filled, so pressing merge must toast instead of starting ffmpeg
        // or a dialog.
        AppUtils.firstMergeVideo = clip("a.mp4", 1, "320x240");
        MergeActivity activity = Robolectric.buildActivity(MergeActivity.class).setup().get();

        mergeButton(activity).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("select video..", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, appDir.list().length);
        assertFalse(activity.isFinishing());

        ShadowActivity shadow = shadowOf(activity);
        String[] slots = {"1", "2"};
        int[] buttons = {R.id.song_1, R.id.song_2};
        // song_1 must open the picker with "from" = "1" and song_2 with "2".
        for (int i = 0; i < 2; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent picker = shadow.getNextStartedActivity();
            assertEquals(MainAlbumActivity.class.getName(), picker.getComponent().getClassName());
            assertEquals(slots[i], picker.getStringExtra("from"));
        }
    }

    private static View mergeButton(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found,
                activity.getString(R.string.merge), View.FIND_VIEWS_WITH_TEXT);
        // The merge button is found by its text, and that text must appear on exactly one view.
        assertEquals(1, found.size());
        return found.get(0);
    }

    // A test-pattern clip with a sine tone, made in the temp folder as the trim would.
    private String clip(String name, int seconds, String size) throws Exception {
        String path = new File(tempDir, name).getPath();
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi",
                "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-shortest", "-y", path)
                .inheritIO().start();
        // A nonzero exit from ffmpeg fails the test here, before the screen is involved.
        assertEquals(0, p.waitFor());
        return path;
    }

    private static double duration(File file) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "csv=p=0", file.getPath()).start();
        try (Scanner out = new Scanner(p.getInputStream())) {
            // With csv=p=0 ffprobe prints the bare duration in seconds, which is parsed as a
            // double.
            return Double.parseDouble(out.next());
        }
    }
}
