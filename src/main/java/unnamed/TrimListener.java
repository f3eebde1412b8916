/*
 * Callbacks for a trim's start, result Uri, cancellation and error message.
 */
package unnamed;

import android.net.Uri;

public interface TrimListener {
    void onTrimStarted();

    void onTrimResult(Uri uri);

    void onTrimCancelled();

    void onTrimError(String message);
}
