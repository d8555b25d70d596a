/*
 * Shows a list of image file paths as thumbnails in a RecyclerView, with open, delete and share
 * controls on each row. onCreateViewHolder inflates a row and ImageViewHolder finds its three
 * views. onBindViewHolder decodes the file at that index and attaches listeners that hold the
 * adapter and the row position. Those listeners read and change the public fields directly: the
 * path list is shared with them, and the delete path removes entries from it and switches
 * emptyLayout against recyclerView.
 */
package app.media.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dornerex.downloader.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter {
    public Context context;
    public LinearLayout emptyLayout;
    /**
     * The backing list is the caller's own reference, so removals made by the delete listeners
     * change what getItemCount reports.
     */
    public ArrayList<String> imagePaths;
    public RecyclerView recyclerView;

    public ImageAdapter(Context context, ArrayList<String> imagePaths, RecyclerView recyclerView, LinearLayout emptyLayout) {
        this.imagePaths = imagePaths;
        this.context = context;
        this.recyclerView = recyclerView;
        this.emptyLayout = emptyLayout;
    }

    @Override
    public int getItemCount() {
        return this.imagePaths.size();
    }

    @Override
    @TargetApi(16)
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ImageViewHolder holder = (ImageViewHolder) viewHolder;
        try {
            // The file is decoded on the calling thread at its full size. Any exception is logged
            // and binding goes on, so the row still gets its listeners below.
            holder.thumbnail.setImageBitmap(BitmapFactory.decodeFile(this.imagePaths.get(i)));
        } catch (Exception e) {
            Log.e("onBindViewHolder: ", "onBindViewHolder: ", e);
        }
        // Each bind creates new listeners holding index i, so a recycled row drops the ones from
        // its previous position.
        holder.thumbnail.setOnClickListener(new ImageClickListener(this, i));
        holder.deleteLayout.setOnClickListener(new ImageDeleteClickListener(this, i));
        holder.shareLayout.setOnClickListener(new ImageShareListener(this, i));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params apply.
        return new ImageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.image_recylerview_layout, parent, false));
    }

    /**
     * The class is static, so it holds no adapter reference. All three ids must exist in the row
     * layout, or setting their listeners during bind will throw.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout deleteLayout;
        public LinearLayout shareLayout;
        public ImageView thumbnail;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.imgThumbnail);
            this.deleteLayout = itemView.findViewById(R.id.linearDelete);
            this.shareLayout = itemView.findViewById(R.id.linearShare);
        }
    }
}
