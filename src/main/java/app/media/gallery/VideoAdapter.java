/*
 * Shows a list of MediaFile video entries as thumbnails in a RecyclerView, with play, delete and
 * share controls on each row. onCreateViewHolder inflates a row that VideoViewHolder splits into
 * its three views. onBindViewHolder has Glide load the thumbnail from the entry's file, then
 * attaches the listeners. Play and share get the MediaFile itself. Delete also gets the row index,
 * because its confirm step removes that index from the shared videos list and switches emptyLayout
 * against recyclerView.
 */
package app.media.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.media.MediaFile;

import com.bumptech.glide.Glide;
import com.dornerex.downloader.R;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {
    public Context context;
    public LinearLayout emptyLayout;
    public RecyclerView recyclerView;
    public ArrayList<MediaFile> videos;

    public VideoAdapter(Context context, ArrayList<MediaFile> videos, RecyclerView recyclerView, LinearLayout emptyLayout) {
        this.videos = videos;
        this.context = context;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    @Override
    @TargetApi(16)
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        MediaFile video = this.videos.get(i);
        try {
            // Glide runs the load itself; an exception thrown while the request is built is
            // logged, and binding continues so the listeners are still attached.
            Glide.with(this.context).load(Uri.fromFile(video.file)).into(holder.thumbnail);
        } catch (Exception e) {
            Log.e("onBindViewHolder: ", "onBindViewHolder: ", e);
        }
        holder.thumbnail.setOnClickListener(new VideoPlayClickListener(this, video));
        holder.deleteLayout.setOnClickListener(new VideoDeleteButtonListener(this, video, i));
        holder.shareLayout.setOnClickListener(new VideoShareListener(this, video));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(this.context).inflate(R.layout.video_recylerview_layout, parent, false));
    }

    /**
     * This is an inner, non-static class, so each holder keeps a reference to its adapter. The
     * delete control is looked up by the linearDownload id in this layout.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout deleteLayout;
        public LinearLayout shareLayout;
        public ImageView thumbnail;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.imgThumbnail);
            this.deleteLayout = itemView.findViewById(R.id.linearDownload);
            this.shareLayout = itemView.findViewById(R.id.linearShare);
        }
    }
}
