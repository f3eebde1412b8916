/*
 * RecyclerView adapter over Album objects that binds each row's name, video count and picture and
 * highlights the selected album. The selection lives in the Album objects: setSelectedPosition
 * flags one index and redraws every row, while a tap only reports the album and its current
 * position to the listener, which decides whether to call setSelectedPosition.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melvinex.videomerger.R;

/**
 * Album rows with picture, name and video count; the selected album is highlighted.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {

    public interface OnAlbumSelectedListener {
        void onAlbumSelected(Album album, int position);
    }

    private Context context;
    private List<Album> albums;
    private OnAlbumSelectedListener listener;

    public AlbumAdapter(Context context, List<Album> albums, OnAlbumSelectedListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
    }

    /**
     * Takes the given list as the new backing list and redraws all rows.
     */
    public void updateList(List<Album> list) {
        albums = list;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // A position outside the list, such as -1, clears every flag.
        for (int i = 0; i < albums.size(); i++) {
            albums.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Album album = albums.get(position);
        holder.name.setText(album.getName());
        holder.count.setText(String.valueOf(album.count));
        // The placeholder goes first so that a recycled row doesn't keep the previous album's
        // picture when this album has no thumbnail path or decoding returns null.
        holder.picture.setImageResource(R.drawable.video_placeholder);
        if (album.thumbnail != null) {
            // Decodes a frame from the video file on every bind, on the thread that binds rows.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(album.thumbnail, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                holder.picture.setImageBitmap(bitmap);
            }
        }
        // Unselected rows are reset to transparent so a recycled row loses an earlier highlight.
        holder.itemView.setBackgroundResource(album.selected ? R.color.selected : android.R.color.transparent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives the row's position at tap time rather than at bind
                // time; it can be RecyclerView.NO_POSITION (-1) if the row has left the list.
                listener.onAlbumSelected(album, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView picture;
        TextView name, count;

        ViewHolder(View itemView) {
            super(itemView);
            picture = (ImageView) itemView.findViewById(R.id.album_picture);
            name = (TextView) itemView.findViewById(R.id.album_name);
            count = (TextView) itemView.findViewById(R.id.album_count);
        }
    }
}
