/*
 * Robolectric tests that walk from the album picker into the crop screen and check trimming and
 * audio picking. Each test points the app's root at a JUnit temporary folder and installs a fresh
 * FakeMediaStore holding one video, clip.mp4 in a Camera folder. pick() opens the picker for slot
 * 1, taps the video and builds the crop screen from the intent the picker started. trim() drags
 * the two bars and presses the trim button. The first test makes a real 4-second clip with ffmpeg
 * and measures the output with ffprobe, so both programs must be on the path.
 */
package melvinex.videomerger.Activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Scanner;

import melvinex.videomerger.R;
import unnamed.AppUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * AppUtils fields are static and outlive a test, so setUp keeps the real root here and
     * tearDown puts it back.
     */
    private String rootPath;
    private MainAlbumActivity picker;
    private Intent cropIntent;
    private File video, temp;

    @Before
    public void setUp() throws Exception {
        rootPath = AppUtils.rootPath;
        // The app folder now lies inside the temporary folder, so the temp folder listed below can
        // only hold this test's output.
        AppUtils.rootPath = tmp.getRoot().getPath();
        // setUp does not create this folder, but the empty-range test lists it and expects an
        // empty array: listFiles on a missing folder gives null, so that check needs the folder to
        // exist by the time it runs.
        temp = new File(tmp.getRoot(), AppUtils.appFolderName + "/" + AppUtils.tempFolderName);
        // The parent folder's name, Camera, becomes the row's bucket display name in the fake
        // store.
        video = new File(tmp.newFolder("Camera"), "clip.mp4");
        FakeMediaStore.install();
        // A bucket other than 0 files the row under the video table. A bucket of 0 would put it in
        // the audio table.
        FakeMediaStore.add(video, 7);
    }

    @After
    public void tearDown() {
        AppUtils.rootPath = rootPath;
        // These are the slot and audio fields a pick or trim can set. Clearing them keeps a later
        // test from seeing an earlier test's choice.
        AppUtils.firstVideoName = AppUtils.firstVideoPath = AppUtils.firstMergeVideo = null;
        AppUtils.audioFileName = AppUtils.audioFilePath = null;
        AppUtils.audioSelected = false;
    }

    /** Taps the video in the picker for slot 1 and opens the crop screen it asks for. */
    private CropActivity pick() {
        // The permission is granted before the picker is built. Without it the picker starts a
        // permission request, as MainAlbumActivityTest shows, instead of listing the store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The extra "from" = "1" asks for slot 1, which is why the first test expects
        // AppUtils.firstVideoPath to be set.
        picker = Robolectric.buildActivity(MainAlbumActivity.class, new Intent().putExtra("from", "1")).setup().get();
        ((RecyclerView) picker.findViewById(R.id.video_list)).getChildAt(0).performClick();
        // The crop intent is kept so the picker can be handed the crop screen's result later
        // through receiveResult.
        cropIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Robolectric's retriever only knows metadata registered for a path, so the 4000 ms
        // duration must be added before the crop screen reads it on create.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        return Robolectric.buildActivity(CropActivity.class, cropIntent).setup().get();
    }

    /** Moves the trimmer's start and end bars, as a user drags them, and clicks the trim button. */
    private void trim(CropActivity crop, int start, int end) {
        ViewGroup trimmer = crop.findViewById(R.id.timeLine);
        ArrayList<SeekBar> bars = new ArrayList<>();
        // Only direct children that are SeekBars are collected, in layout order. The first is
        // taken as the start bar and the second as the end bar.
        for (int i = 0; i < trimmer.getChildCount(); i++) {
            if (trimmer.getChildAt(i) instanceof SeekBar) bars.add((SeekBar) trimmer.getChildAt(i));
        }
        // A max of 4 for a 4000 ms clip shows the bars count whole seconds: 4000 / 1000 = 4.
        assertEquals(4, bars.get(1).getMax());
        bars.get(0).setProgress(start);
        bars.get(1).setProgress(end);
        ArrayList<View> buttons = new ArrayList<>();
        // The button is found by its text, so the test does not depend on its view id.
        crop.getWindow().getDecorView().findViewsWithText(buttons, crop.getString(R.string.trim), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    @Test
    public void trimsThePickedVideoIntoTheTempFolderAndClosesThePicker() throws Exception {
        // Makes a 4-second 160x120 test pattern with a sine tone. -shortest ends the file with the
        // shorter stream, and -y overwrites the empty path.
        Process make = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=4:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=duration=4", "-shortest", "-y", video.getPath()).inheritIO().start();
        assertEquals(0, make.waitFor());
        CropActivity crop = pick();
        assertEquals(video.getPath(), AppUtils.firstVideoPath);
        trim(crop, 1, 3);
        // CommandRunner runs ffmpeg on its own thread and posts its callbacks to the main looper.
        // Robolectric only runs those when the looper is idled, so the loop idles every 50 ms
        // until the screen finishes or 60 s pass.
        for (long end = System.currentTimeMillis() + 60000; !crop.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(crop.isFinishing());
        File[] out = temp.listFiles();
        // Exactly one file in temp means the trim wrote a single output, and
        // AppUtils.firstMergeVideo must name that same file.
        assertEquals(1, out.length);
        assertEquals(out[0].getPath(), AppUtils.firstMergeVideo);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                out[0].getPath()).start();
        // Bars at 1 and 3 give 3 - 1 = 2 seconds. The 0.2 tolerance accepts anything from 1.8 to
        // 2.2.
        assertEquals(2.0, Double.parseDouble(new Scanner(probe.getInputStream()).next()), 0.2);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The picker only learns the crop result when it is delivered. Passing RESULT_OK must make
        // the picker finish with RESULT_OK as well.
        shadowOf(picker).receiveResult(cropIntent, shadowOf(crop).getResultCode(), null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void anEmptyRangeAsksForASelectionAndTrimsNothing() throws Exception {
        // The file only needs a size for the picker. With an empty range no ffmpeg run is expected
        // at all.
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            out.setLength(200000);
        }
        CropActivity crop = pick();
        // Equal start and end give a zero-length range. The screen must show a toast, open no
        // progress dialog, stay open and write nothing.
        trim(crop, 2, 2);
        // One idle runs any posted work, so the toast is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select Video..", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(crop.isFinishing());
        assertArrayEquals(new File[0], temp.listFiles());
    }

    @Test
    public void aFailedTrimStaysOpenAndTheTrimmerCallbacksShowTheirState() throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            out.setLength(200000); // no video ffmpeg can read
        }
        CropActivity crop = pick();
        trim(crop, 1, 3);
        // The loop also stops at the first toast, because a failed trim shows one and never
        // finishes.
        for (long end = System.currentTimeMillis() + 60000; ShadowToast.getTextOfLatestToast() == null
                && !crop.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(crop.isFinishing());
        assertNull(AppUtils.firstMergeVideo);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals("Trim failed..", ShadowToast.getTextOfLatestToast());

        // The callbacks are called directly. Start must show the dialog, and an error must hide it
        // and toast its message.
        crop.onTrimStarted();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        crop.onTrimError("Trim error");
        // The looper is idled so any work the error callback posted has run before the dialog and
        // toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Trim error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsThePickedAudioNameUnderlined() throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(video, "rw")) {
            out.setLength(200000);
        }
        // Bucket 0 files the song in the audio table. Its Uri ends in 2, because the video added
        // in setUp took id 1.
        Uri song = FakeMediaStore.add(tmp.newFile("song.mp3"), 0);
        CropActivity crop = pick();
        crop.findViewById(R.id.btnAddAudio).performClick();
        ShadowActivity.IntentForResult audioPick = shadowOf(crop).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, audioPick.intent.getAction());
        // The add-audio button must ask for a pick from the external audio table, the table the
        // song was put in.
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioPick.intent.getData());
        // The song's Uri comes back as the pick result, and the crop screen resolves it through
        // the fake store.
        shadowOf(crop).receiveResult(audioPick.intent, Activity.RESULT_OK, new Intent().setData(song));

        TextView name = crop.findViewById(R.id.audioname);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.LinearReplaceAudio).getVisibility());
        assertEquals("song.mp3", name.getText().toString());
        // "song.mp3" has 8 characters. A single underline span ending at 8 shows the whole name is
        // underlined.
        UnderlineSpan[] spans = ((Spanned) name.getText()).getSpans(0, 8, UnderlineSpan.class);
        assertEquals(1, spans.length);
        assertEquals(8, ((Spanned) name.getText()).getSpanEnd(spans[0]));
    }
}
