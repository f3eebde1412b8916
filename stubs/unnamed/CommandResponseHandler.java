/*
 * Stand-in for the FFmpeg-for-Android library's response handler.
 */
package unnamed;

public interface CommandResponseHandler {
    void onStart();

    void onProgress(String message);

    void onFailure(String message);

    void onSuccess(String message);

    void onFinish();
}
