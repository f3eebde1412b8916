/*
 * Lets the user choose a time range of one video in a trimmer view and then cuts that range with a
 * command-line job. initViews loads the chosen source into the trimmer. mix copies the trimmer's
 * left and right positions into fields, and trimVideo builds the argument array from them and runs
 * it through CommandRunner. The runner's onFinish stores the output path in the matching AppUtils
 * merge slot. The trimmer's own trim callbacks take a separate route: they open the result in a
 * viewer instead. An audio picker records the chosen file's path and name in AppUtils.
 */
package melvinex.videomerger.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Date;

import unnamed.CommandResponseHandler;
import unnamed.CommandRunner;
import unnamed.CommandRunningException;
import unnamed.TrimListener;
import unnamed.VideoPreparedListener;
import unnamed.AppUtils;

import melvinex.life.knowledge4.videotrimmer.K4LVideoTrimmer;
import melvinex.videomerger.R;

/**
 * Trims one of two chosen videos. The "from" extra "1" selects the first video and any other value
 * the second. The trimmed file's path goes back through AppUtils with RESULT_OK.
 */
public class CropActivity extends Activity implements View.OnClickListener, TrimListener, VideoPreparedListener {
    TextView audioNameText, replaceAudioLabel;
    private Button addAudioButton;
    /**
     * leftPos, rightPos and selectedDuration are filled by mix and read by trimVideo, so trimVideo
     * must only run after mix has set them.
     */
    private long leftPos;
    private long rightPos;
    ImageView muteButton;
    private ImageView backButton;
    private TextView replaceVideoLabel, videoNameText;
    public String videoPath;
    LinearLayout replaceAudioLayout;
    private K4LVideoTrimmer videoTrimmer;
    /**
     * progressDialog serves the trimmer's own trim callbacks. convertDialog is rebuilt for every
     * trimVideo run and cannot be cancelled, so it stays up until the command finishes.
     */
    private ProgressDialog progressDialog, convertDialog;
    private long selectedDuration;
    private String selectedAudioPath;
    /**
     * Kept as a field so that the command callback's onFinish can read the path built in
     * trimVideo.
     */
    private String outputPath;
    String sourceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_mp3);
        Log.i("vv", "onCreate: ");
        sourceType = getIntent().getStringExtra("from");
        progressDialog = new ProgressDialog(this);
        initViews();
        initPlaceholder();
    }

    private void initPlaceholder() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("vv", "onResume: ");
    }


    public void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        replaceVideoLabel = (TextView) findViewById(R.id.layreplaceVideo);
        videoNameText = (TextView) findViewById(R.id.videoname);
        replaceAudioLayout = (LinearLayout) findViewById(R.id.LinearReplaceAudio);
        audioNameText = (TextView) findViewById(R.id.audioname);
        replaceAudioLabel = (TextView) findViewById(R.id.layreplaceAudio);
        muteButton = (ImageView) findViewById(R.id.btnMute);
        addAudioButton = (Button) findViewById(R.id.btnAddAudio);
        muteButton.setOnClickListener(this);
        addAudioButton.setOnClickListener(this);
        replaceVideoLabel.setOnClickListener(this);
        replaceAudioLabel.setOnClickListener(this);
        if (sourceType.equals("1")){
            videoPath = AppUtils.firstVideoPath;
        }else {
        videoPath = AppUtils.secondVideoPath;
        }

        videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
        if (videoTrimmer != null) {
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setVideoURI(Uri.parse(videoPath));
            videoTrimmer.setVideoInformationVisibility(true);
        }
    }


    @Override
    public void onTrimStarted() {
        // Opened for the trimmer's own trim and closed by each of the result, cancel and error
        // callbacks.
        progressDialog.show();

    }

    @Override
    public void onTrimResult(final Uri uri) {
        progressDialog.cancel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted with runOnUiThread so the toast works whichever thread delivers this
                // callback.
                Toast.makeText(CropActivity.this, getString(R.string.video_saved_at, uri.getPath()), Toast.LENGTH_SHORT).show();
            }
        });

        // setDataAndType sets both the URI and the video/mp4 type for the viewer. The activity
        // finishes without setResult, so the caller receives RESULT_CANCELED on this route.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/mp4");
        startActivity(intent);
        finish();
    }


    @Override
    public void onTrimCancelled() {
        progressDialog.cancel();
        // Playback is stopped before the screen closes.
        videoTrimmer.stopPlayback();
        finish();
    }


    @Override
    public void onTrimError(final String message) {
        // On error the screen stays open so the user can change the range and try again.
        progressDialog.cancel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CropActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void startAudioPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 matches the check in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is used. Its data URI is turned into a file path by
        // AppUtils.getPathFromUri, and any exception on the way is printed and swallowed.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                selectedAudioPath = AppUtils.getPathFromUri(getApplicationContext(), data.getData());
                AppUtils.audioSelected = true;
                replaceAudioLayout.setVisibility(View.VISIBLE);
                addAudioButton.setVisibility(View.GONE);
                // Keeps the text after the last slash, so "/sdcard/Music/song.mp3" gives
                // "song.mp3". A path without a slash is kept whole, because -1 + 1 = 0.
                AppUtils.audioFileName = selectedAudioPath
                        .substring(selectedAudioPath.lastIndexOf("/") + 1);
                AppUtils.audioFilePath = selectedAudioPath;
                SpannableString spannableString = new SpannableString(AppUtils.audioFileName);
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                audioNameText.setText(spannableString);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            // Like the back button, this closes the screen without setResult, so the caller
            // receives RESULT_CANCELED.
            case R.id.layreplaceVideo:
                finish();
                break;

            case R.id.btnAddAudio:
                startAudioPicker();
                break;

            case R.id.layreplaceAudio:
                startAudioPicker();
                break;

            default:
                break;
        }
    }


    public void mix(View v) {
        leftPos = videoTrimmer.getLeftPos();
        rightPos = videoTrimmer.getRightPos();
        Log.i("vb", "" + leftPos);
        Log.i("vb", "" + rightPos);
        // For example, left 2 and right 9 give a selectedDuration of 7, which becomes -t 7 after
        // -ss 2. Both values are in whatever unit the trimmer reports.
        selectedDuration = rightPos - leftPos;
        // A difference of zero means no range is selected, so only a toast appears and no command
        // runs.
        if (videoTrimmer.getDiffrence() == 0)
            Toast.makeText(this, "Select Video..", Toast.LENGTH_SHORT).show();
        else {
            trimVideo();
        }
    }

    private void trimVideo() {
        String inputFile = null;
        // The input is chosen by the same "1" test as in initViews.
        if (sourceType.equals("1")) {
            inputFile = AppUtils.firstVideoPath;
        } else {
            inputFile = AppUtils.secondVideoPath;
        }
        convertDialog = new ProgressDialog(this);
        convertDialog.setCancelable(false);
        convertDialog.setMessage("Loading Video...");


        // "kk" is a 24-hour clock. Because of "-y", a file with the same name is overwritten.
        String datetime = DateFormat.format("kk_mm_ss_dd_MM_yyyy", new Date()).toString();
        // The file goes into the temp folder inside the app folder under AppUtils.rootPath and is
        // named "Video" followed by the hour_minute_second_day_month_year stamp.
        outputPath = AppUtils.rootPath+"/"+AppUtils.appFolderName+"/"+AppUtils.tempFolderName+"/" + "Video" + datetime + ".mp4";


        // cut the selected range and scale it down to 320x240
        String[] complexCommand = {"-y", "-ss", String.valueOf(leftPos), "-t", String.valueOf(selectedDuration), "-r", "25", "-i", inputFile, "-vf", "scale=320:240", outputPath};
        CommandRunner ffmpeg = CommandRunner.getInstance(getApplicationContext());
        try {
            ffmpeg.execute(complexCommand, new CommandResponseHandler() {
                // Set in onFailure and read in onFinish, so the outcome depends on onFailure
                // arriving before onFinish.
                boolean failed;

                @Override
                public void onStart() {
                    Log.i("vv", "starteddddddddddddd..");
                    // The dialog appears only once the run starts and is dismissed in onFinish,
                    // whether the run succeeded or failed.
                    convertDialog.show();

                }

                @Override
                public void onProgress(String message) {
                    Log.i("vv", "pppp.." + message);
                }

                @Override
                public void onFailure(String message) {
                    Log.i("vv", "eror.." + message);
                    failed = true;
                    Toast.makeText(CropActivity.this, "Trim failed..", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess(String message) {
                    Log.i("vv", "onsuccess" + message);

                }

                @Override
                public void onFinish() {
                    Log.i("vv", "fin..");
                    convertDialog.dismiss();
                    // After a failure the screen stays open and the slot keeps its clip.
                    if (failed) return;
                    // The same "1" test picks the slot, so the trimmed clip goes into the merge
                    // slot of the video it came from.
                    if (sourceType.equals("1")){
                        AppUtils.firstMergeVideo = outputPath;
                    }else{
                        AppUtils.secondMergeVideo = outputPath;
                    }
                    Log.i("dana", "" + AppUtils.firstMergeVideo);
                    // RESULT_OK is sent only on this success path, after the slot has been filled.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        } catch (CommandRunningException e) {
            // Handle if FFmpeg is already running
            Log.i("vv", "alreadyyyyyyyyy..");
        }
    }
}
