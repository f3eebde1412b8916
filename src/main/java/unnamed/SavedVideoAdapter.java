/*
 * ArrayAdapter over file paths that shows each saved video's file name and a thumbnail decoded
 * from the file itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import melvinex.videomerger.R;

/**
 * Rows of saved videos, each with its thumbnail and file name.
 */
public class SavedVideoAdapter extends ArrayAdapter<String> {

    public SavedVideoAdapter(Context context, List<String> paths) {
        super(context, 0, paths);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_saved_video, parent, false);
        }
        String path = getItem(position);
        ((TextView) convertView.findViewById(R.id.saved_name)).setText(new File(path).getName());
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.saved_thumbnail);
        // Placeholder first so a recycled row doesn't keep the previous video's picture when
        // decoding returns null.
        thumbnail.setImageResource(R.drawable.video_placeholder);
        // Decodes from the file on every getView, including rebinding of recycled rows.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            thumbnail.setImageBitmap(bitmap);
        }
        return convertView;
    }
}
