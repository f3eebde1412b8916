/*
 * An in-memory ContentProvider that answers MediaStore queries for the activity tests. install()
 * clears the shared static lists and registers the provider under the "media" authority, so each
 * test must call it before add(). add() appends a row and, at the same index, the table Uri it
 * belongs to. query() keeps the rows whose table the Uri starts with, narrows them by a trailing
 * id and by the first selection argument, sorts by bucket and copies out the requested columns.
 * Every write method does nothing.
 */
package melvinex.videomerger.Activities;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Video.Media;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** The test's media store: rows kept in memory, served for MediaStore's authority. */
public class FakeMediaStore extends ContentProvider {
    /**
     * The order of COLS is the order of values in each row array, and query() maps projection
     * names to values through indexOf.
     */
    static final List<String> COLS = Arrays.asList(Media._ID, Media.DATA, Media.DISPLAY_NAME, Media.BUCKET_ID,
            Media.BUCKET_DISPLAY_NAME);
    static final List<Object[]> rows = new ArrayList<>();
    /**
     * tables runs parallel to rows: tables.get(i) is the table Uri of rows.get(i).
     */
    static final List<Uri> tables = new ArrayList<>();

    static void install() {
        rows.clear();
        tables.clear();
        // "media" is the authority of MediaStore's content Uris, so the app's media queries reach
        // this provider.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
    }

    /** A row for the file, in the audio table when bucket is 0; returns its content Uri. */
    static Uri add(File file, long bucket) {
        Uri table = bucket == 0 ? Audio.Media.EXTERNAL_CONTENT_URI : Media.EXTERNAL_CONTENT_URI;
        // The id is rows.size() + 1 before the add, so ids start at 1 and follow insertion order.
        // The bucket is boxed as a Long, which the sort at 240 casts to.
        rows.add(new Object[]{rows.size() + 1, file.getPath(), file.getName(), bucket, file.getParentFile().getName()});
        tables.add(table);
        // After the add, rows.size() equals the new row's id, so the Uri ends in that id. For
        // example, the third row gets .../3.
        return ContentUris.withAppendedId(table, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<Object[]> hits = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            Object[] row = rows.get(i);
            // A last segment of digits marks a single-row Uri such as .../audio/media/2. A bare
            // table Uri ends in "media" and matches every row of its table.
            boolean byId = uri.getLastPathSegment().matches("\\d+");
            // A row matches when the Uri starts with the row's table, so an id Uri still matches
            // its own table and the video and audio tables never match each other's rows.
            if (uri.toString().startsWith(tables.get(i).toString())
                    && (!byId || uri.getLastPathSegment().equals(row[0].toString()))
                    && (args == null || args[0].equals(row[3].toString()))) {
                hits.add(row);
            }
        }
        if (sort != null) {
            // Any non-null sort order sorts by bucket ascending, whatever the sort text says. For
            // example, bucket 11 comes before bucket 22.
            hits.sort(Comparator.comparingLong(row -> (Long) row[3]));
        }
        // A null projection returns all five COLS.
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLS.toArray(new String[0]) : projection);
        for (Object[] row : hits) {
            Object[] values = new Object[cursor.getColumnCount()];
            for (int c = 0; c < values.length; c++) {
                int index = COLS.indexOf(cursor.getColumnName(c));
                // A requested column not in COLS is filled with null.
                values[c] = index < 0 ? null : row[index];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes have no effect: insert gives null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
