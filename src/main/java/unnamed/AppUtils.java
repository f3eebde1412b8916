package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * State shared by the screens: the chosen videos, their trimmed clips, the merged result, the
 * chosen audio and the cached exit links, with the folders they live in.
 */
public class AppUtils {
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String appFolderName = "VideoMerger";
    public static String tempFolderName = "temp";

    public static String firstVideoName, firstVideoPath;
    public static String secondVideoName, secondVideoPath;
    public static String firstMergeVideo, secondMergeVideo;
    public static String mergedVideoPath;

    public static boolean audioSelected;
    public static String audioFileName, audioFilePath;

    public static ArrayList<AppLink> exitApps = new ArrayList<>();

    /**
     * The cursor must stand on a MediaStore video row. The size is the file's length in MB with
     * one decimal, e.g. "1.5 MB", and "0.0 MB" for an empty or missing file.
     */
    public static Video createVideo(Cursor cursor, Bitmap thumbnail) {
        Video video = new Video();
        video.path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        video.size = String.format(Locale.US, "%.1f MB", new File(video.path).length() / (1024.0 * 1024.0));
        video.thumbnail = thumbnail;
        return video;
    }

    /**
     * Paths of the video files directly in rootPath/folder, sorted by name.
     */
    public static ArrayList<String> getVideoList(String folder) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(rootPath, folder).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                if (file.isFile() && type != null && type.startsWith("video/")) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /**
     * Leaves rootPath/folder in place as an empty folder.
     */
    public static void refreshFolder(String folder) {
        File dir = new File(rootPath, folder);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.mkdirs();
    }

    /**
     * The file path that the DATA column holds for a content Uri, or null when it has none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
