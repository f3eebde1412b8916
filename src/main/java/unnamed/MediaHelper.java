/*
 * Static MediaStore lookups keyed by video bucket id: one shared query lists the file path of
 * every external video in the bucket, and the album helpers take either the first row's path or
 * the row count from it, closing the cursor each time.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Reads album and video details from MediaStore.
 */
public class MediaHelper {

    private static Cursor queryAlbum(Context context, long bucketId) {
        return context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA}, MediaStore.Video.Media.BUCKET_ID + " = ?",
                new String[]{"" + bucketId}, null);
    }

    /**
     * The path of the album's first video, or null when it has none.
     */
    public static String getAlbumThumbnail(Context context, long bucketId) {
        String path = null;
        Cursor cursor = queryAlbum(context, bucketId);
        // A bucket with no videos leaves the path null.
        if (cursor.moveToFirst()) {
            path = cursor.getString(0);
        }
        cursor.close();
        return path;
    }

    public static int getAlbumVideoCount(Context context, long bucketId) {
        Cursor cursor = queryAlbum(context, bucketId);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Asks the provider for the MINI_KIND thumbnail of the video with this MediaStore id, with no
     * decoding options.
     */
    public static Bitmap getVideoThumbnail(Context context, int id) {
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id,
                MediaStore.Video.Thumbnails.MINI_KIND, null);
    }
}
