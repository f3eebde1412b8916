package unnamed;

import android.graphics.Bitmap;

/**
 * One video of an album, with its size as shown, e.g. "1.5 MB".
 */
public class Video {
    public String path;
    public String size;
    public Bitmap thumbnail;
}
