package melvinex.videomerger.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import melvinex.videomerger.R;
import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveVideoActivityTest {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();

    /**
     * JUnit builds a new instance for each test, so this holds the root from before setUp.
     */
    private final String savedRoot = AppUtils.rootPath;

    @Before
    public void setUp() {
        AppUtils.rootPath = root.getRoot().getAbsolutePath();
    }

    @After
    public void tearDown() {
        AppUtils.rootPath = savedRoot;
    }

    @Test
    public void listsTheAppFolderVideosOpensTheTappedOneAndShowsTextWhenNone() throws Exception {
        File appDir = root.newFolder(AppUtils.appFolderName);
        File tempDir = new File(appDir, AppUtils.tempFolderName);
        tempDir.mkdir();
        // The temp folder's clip and the text file must both stay out of the list, which is why
        // the count below is 2.
        new File(tempDir, "clip.mp4").createNewFile();
        new File(appDir, "notes.txt").createNewFile();
        File first = new File(appDir, "Video01_final.mp4");
        File second = new File(appDir, "Video02_final.mp4");
        first.createNewFile();
        second.createNewFile();

        SaveVideoActivity activity = Robolectric.buildActivity(SaveVideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lstfavouriteVideo);
        assertEquals(2, list.getAdapter().getCount());
        // A child count of 2 shows both rows are laid out, not just held by the adapter.
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.novideotext).getVisibility());

        // The tapped row opens the file it shows.
        View row = list.getChildAt(1);
        String shown = ((TextView) row.findViewById(R.id.saved_name)).getText().toString();
        // The two rows must show different names, so the tapped row's check cannot pass by opening
        // the other file.
        assertNotEquals(shown, ((TextView) list.getChildAt(0).findViewById(R.id.saved_name)).getText().toString());
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The data is the absolute path parsed as a Uri with no file scheme.
        assertEquals(Uri.parse(new File(appDir, shown).getAbsolutePath()), view.getData());

        assertTrue(first.delete() && second.delete());
        // A new activity is built after the deletion, and the empty state is checked on it.
        activity = Robolectric.buildActivity(SaveVideoActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideotext).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lstfavouriteVideo).getVisibility());
    }
}
