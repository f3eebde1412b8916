/*
 * Stand-in for the FFmpeg-for-Android library's exception for a command started while another runs.
 */
package unnamed;

public class CommandRunningException extends Exception {
    public CommandRunningException(String message) {
        super(message);
    }
}
