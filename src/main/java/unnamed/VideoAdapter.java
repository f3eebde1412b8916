/*
 * RecyclerView adapter that shows each Video's thumbnail, or a placeholder, with its size text,
 * and hands only the video's path to the listener on a tap. Thumbnails arrive already decoded in
 * the Video objects, so binding reads no files.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import melvinex.videomerger.R;

/**
 * Grid cells with each video's thumbnail and size.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.ViewHolder> {

    public interface OnVideoSelectedListener {
        void onVideoSelected(String path);
    }

    private Context context;
    private List<Video> videos;
    private OnVideoSelectedListener listener;

    public VideoAdapter(Context context, List<Video> videos, OnVideoSelectedListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Video video = videos.get(position);
        // Placeholder first so a recycled cell doesn't keep another video's picture when this one
        // has no thumbnail.
        holder.thumbnail.setImageResource(R.drawable.video_placeholder);
        if (video.thumbnail != null) {
            holder.thumbnail.setImageBitmap(video.thumbnail);
        }
        // The size text is already formatted, for example "1.5 MB".
        holder.size.setText(video.size);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click captures the Video bound here, not a position, so the tap reports the
                // video this cell showed when it was bound.
                listener.onVideoSelected(video.path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView size;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.video_thumbnail);
            size = (TextView) itemView.findViewById(R.id.video_size);
        }
    }
}
