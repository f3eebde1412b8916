/*
 * Builds a vertical trimming view in code: a video area that takes the leftover height, a hidden
 * information line and two seek bars counting whole seconds. setVideoURI reads the duration, gives
 * both bars that range, selects all of it and starts loading the video, which plays as soon as it
 * is prepared, right after the prepared listener is told. Both bars share one change listener that
 * keeps the start at or below the end, seeks the video when the start bar moves and rewrites the
 * information line.
 */
package melvinex.life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import unnamed.TrimListener;
import unnamed.VideoPreparedListener;

/**
 * Shows a video with two bars that choose the start and the end of a trim in whole seconds. It
 * starts no trim of its own: its screen reads getLeftPos() and getRightPos().
 */
public class K4LVideoTrimmer extends LinearLayout {
    private VideoView videoView;
    private TextView informationText;
    private SeekBar startBar, endBar;
    private int duration;
    private TrimListener trimListener;
    private VideoPreparedListener videoListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        videoView = new VideoView(context);
        // Height 0 with weight 1 lets the video take whatever height the text and the two bars
        // leave.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        informationText = new TextView(context);
        // Hidden until setVideoInformationVisibility(true) is called, though its text is kept
        // current either way.
        informationText.setVisibility(GONE);
        addView(informationText);
        startBar = new SeekBar(context);
        addView(startBar);
        endBar = new SeekBar(context);
        addView(endBar);

        // The start never passes the end: moving one bar past the other takes the other along.
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Both bars are read after the change, so whichever bar moved, the other is set to
                // match. Example: start 5, end 8, end dragged to 3, so start is set to 3; that
                // call re-enters this listener for the start bar, which now finds 3 ≤ 3 and seeks
                // to 3000 ms.
                if (startBar.getProgress() > endBar.getProgress()) {
                    (bar == startBar ? endBar : startBar).setProgress(progress);
                }
                if (bar == startBar) {
                    // Progress is in seconds and seekTo takes milliseconds, so 12 becomes 12000.
                    // Moving only the end bar leaves the picture where it was.
                    videoView.seekTo(progress * 1000);
                }
                showInformation();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (videoListener != null) {
                    videoListener.onVideoPrepared();
                }
                // Playback starts here on its own, after the listener has run.
                videoView.start();
            }
        });
    }

    /**
     * Reads the duration and selects the whole video; a video whose duration can't be read gives
     * an empty range.
     */
    public void setVideoURI(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Reset first so that a failed read leaves 0 and not the previous video's duration.
        duration = 0;
        try {
            retriever.setDataSource(getContext(), uri);
            // The metadata duration is in milliseconds and integer division truncates, so 90500 ms
            // gives 90 s. A missing or non-numeric value throws into the catch below.
            duration = (int) (Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
            retriever.release();
        } catch (Exception e) {
            Log.e("K4LVideoTrimmer", "no duration for " + uri, e);
        }
        // The maximums are set before the progress values because setProgress clamps to the
        // current maximum. With a duration of 0 both bars sit at 0 and the selection is empty.
        startBar.setMax(duration);
        endBar.setMax(duration);
        startBar.setProgress(0);
        endBar.setProgress(duration);
        videoView.setVideoURI(uri);
        showInformation();
    }

    public void setOnTrimVideoListener(TrimListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(VideoPreparedListener listener) {
        videoListener = listener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        informationText.setVisibility(visible ? VISIBLE : GONE);
    }

    private void showInformation() {
        // For example "Duration 90 s, selected 0 s to 90 s" right after a 90-second video is
        // loaded.
        informationText.setText("Duration " + duration + " s, selected " + getLeftPos() + " s to " + getRightPos() + " s");
    }

    public int getLeftPos() {
        return startBar.getProgress();
    }

    public int getRightPos() {
        return endBar.getProgress();
    }

    /**
     * Length of the selection in whole seconds; the bar listener keeps it at zero or above.
     */
    public int getDiffrence() {
        return getRightPos() - getLeftPos();
    }

    /**
     * Stops playback.
     */
    public void stopPlayback() {
        videoView.stopPlayback();
    }
}
