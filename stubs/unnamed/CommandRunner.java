/*
 * Stand-in for the FFmpeg-for-Android library: runs the machine's own ffmpeg program.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs one ffmpeg command at a time on a worker thread and reports to its handler on the main
 * thread: onStart, onProgress for each line ffmpeg prints, onSuccess or onFailure by exit code,
 * then onFinish.
 */
public class CommandRunner {
    private static CommandRunner instance;
    private boolean running;

    /**
     * The context is never used here; the library's own getInstance uses it to reach the ffmpeg
     * binary packaged with the app, while this one always returns one shared runner.
     */
    public static synchronized CommandRunner getInstance(Context context) {
        if (instance == null) {
            instance = new CommandRunner();
        }
        return instance;
    }

    public synchronized void execute(String[] args, final CommandResponseHandler handler) throws CommandRunningException {
        if (running) {
            throw new CommandRunningException("FFmpeg command is already running");
        }
        running = true;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        output.append(line).append('\n');
                        final String progress = line;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    exitCode = process.waitFor();
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    exitCode = -1;
                }
                final boolean success = exitCode == 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CommandRunner.this) {
                            running = false;
                        }
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
