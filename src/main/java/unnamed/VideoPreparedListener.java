/*
 * One callback, which K4LVideoTrimmer calls once its video is prepared and before playback starts.
 */
package unnamed;

public interface VideoPreparedListener {
    void onVideoPrepared();
}
