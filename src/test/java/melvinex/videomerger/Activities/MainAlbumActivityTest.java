/*
 * Robolectric tests of the album picker opened for slot 1, read back as text. album() puts a
 * folder of sized video files into a fresh FakeMediaStore, and screen() renders the album list and
 * video grid as one string, so each check compares one line. The tests cover browsing, tapping an
 * album, the search filter and its clear button, leaving out empty files and albums whose folder
 * is gone, and asking for the read permission again after a denial.
 */
package melvinex.videomerger.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Locale;

import melvinex.videomerger.R;
import unnamed.AppUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainAlbumActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String rootPath;
    private MainAlbumActivity picker;

    @Before
    public void setUp() {
        // AppUtils.rootPath is static, so it is kept here and restored in tearDown.
        rootPath = AppUtils.rootPath;
        AppUtils.rootPath = tmp.getRoot().getPath();
        FakeMediaStore.install();
    }

    @After
    public void tearDown() {
        AppUtils.rootPath = rootPath;
    }

    /** A folder of videos in the media store, one of tenths[i] tenths of a MB each. */
    private void album(String name, long bucket, int... tenths) throws Exception {
        new File(tmp.getRoot(), name).mkdir();
        for (int i = 0; i < tenths.length; i++) {
            File file = new File(tmp.getRoot(), name + "/v" + i + ".mp4");
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // 104858 is 1048576 / 10 = 104857.6 rounded up. For example, tenths 3 gives 314574
                // bytes, which the grid is expected to show as "0.3 MB".
                out.setLength(tenths[i] * 104858L);
            }
            // Every file of the album shares its bucket, so the store groups them as one album.
            FakeMediaStore.add(file, bucket);
        }
    }

    private void launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        picker = Robolectric.buildActivity(MainAlbumActivity.class, new Intent().putExtra("from", "1")).setup().get();
    }

    /** The album list and the grid as shown: "," between cells of a row, ";" between rows, "*" highlighted. */
    private String screen() {
        // idleFor runs main-thread work due within one second, including anything posted with a
        // delay, before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return cells(R.id.album_list) + cells(R.id.video_list)
                + (picker.findViewById(R.id.no_album_list).getVisibility() == View.VISIBLE ? " no albums" : "");
    }

    private String cells(int id) {
        RecyclerView list = picker.findViewById(id);
        StringBuilder out = new StringBuilder("[");
        // A hidden list renders as "[]" whatever children it still holds.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) list.getChildAt(i);
            // Cells with the same top edge are in one row. For example, "0.1 MB, 0.2 MB, 0.3 MB;
            // 0.4 MB" is three cells on the first row and one on the second.
            if (i > 0) out.append(cell.getTop() == list.getChildAt(i - 1).getTop() ? ", " : "; ");
            for (int j = 0; j < cell.getChildCount(); j++) {
                if (cell.getChildAt(j) instanceof TextView) out.append(((TextView) cell.getChildAt(j)).getText()).append(' ');
            }
            // Drops the space after the last text of the cell.
            out.setLength(out.length() - 1);
            // A cell counts as highlighted when its background is a ColorDrawable of
            // R.color.selected.
            boolean lit = cell.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) cell.getBackground()).getColor() == picker.getColor(R.color.selected);
            out.append(lit ? "*" : "");
        }
        return out + "]";
    }

    @Test
    public void browsesAlbumsTapsOneAndSearches() throws Exception {
        album("Holiday", 22, 5, 6, 7);
        album("Camera", 11, 1, 2, 3, 4);
        launch();
        // Camera comes first though Holiday was added first. This matches the fake store's sort by
        // bucket, 11 before 22, whenever a sort order is passed. The first album is highlighted
        // and its four videos are shown.
        assertEquals("[Camera 4*; Holiday 3][0.1 MB, 0.2 MB, 0.3 MB; 0.4 MB]", screen());

        ((RecyclerView) picker.findViewById(R.id.album_list)).getChildAt(1).performClick();
        assertEquals("[Camera 4; Holiday 3*][0.5 MB, 0.6 MB, 0.7 MB]", screen());

        picker.findViewById(R.id.searchbtn).performClick();
        EditText search = picker.findViewById(R.id.searchedittext);
        assertEquals(View.VISIBLE, search.getVisibility());
        // "cAM" must match Camera regardless of case, and the grid follows the one album left.
        search.setText("cAM");
        assertEquals("[Camera 4*][0.1 MB, 0.2 MB, 0.3 MB; 0.4 MB]", screen());
        search.setText("beach");
        // With no match both lists are hidden and the no-albums text shows.
        assertEquals("[][] no albums", screen());

        picker.findViewById(R.id.clear).performClick();
        assertEquals("", search.getText().toString());
        assertEquals("[Camera 4*; Holiday 3][0.1 MB, 0.2 MB, 0.3 MB; 0.4 MB]", screen());
    }

    @Test
    public void leavesOutEmptyVideosAndAlbumsWhoseFolderIsGone() throws Exception {
        // The 0-byte file is counted in the album's 2 but left out of the grid. The Gone row's
        // folder never exists, so that album is left out.
        album("Camera", 11, 0, 3);
        FakeMediaStore.add(new File(tmp.getRoot(), "Gone/v0.mp4"), 5);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // sizes read the same in every locale
        try {
            launch();
            assertEquals("[Camera 2*][0.3 MB]", screen());
        } finally {
            // The default locale is global to the JVM, so it is restored even when the check
            // fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void aDeniedPermissionIsAskedAgainUntilTheUserSaysNeverAsk() {
        // No permission is granted here, so creating the picker starts the permission request.
        picker = Robolectric.buildActivity(MainAlbumActivity.class, new Intent().putExtra("from", "1")).setup().get();
        ShadowActivity shadow = shadowOf(picker);
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        // The system's answer: the user denied, with or without "never ask again"
        Intent denied = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED});
        // Robolectric records the permission request as an activity started for result. The picker
        // uses request code 22.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(22, shadow.getLastRequestedPermission().requestCode);

        // Rationale true stands for a plain denial, after which the picker must request again.
        shadowOf(picker.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // Passing the system's answer back through the result path delivers it to the activity as
        // a permission result.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, denied);
        request = shadow.getNextStartedActivityForResult();
        assertNotNull(request);

        // Rationale false after a denial stands for "never ask again", so no new request may
        // follow.
        shadowOf(picker.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, denied);
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void showsTheNoAlbumTextWithoutAlbums() {
        launch();
        // An empty store gives empty lists and the no-albums text.
        assertEquals("[][] no albums", screen());
    }
}
