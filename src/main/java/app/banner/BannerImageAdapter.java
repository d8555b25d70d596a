/*
 * Shows a list of BannerItem entries as banner pages, one full-size ImageView per page. Each page
 * view is built in code when a holder is created, and the holder casts it back to ImageView.
 * Binding only swaps the drawable to the item's resId, so a recycled view can show any item.
 */
package app.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

import app.main.model.BannerItem;

public class BannerImageAdapter extends BannerAdapter<BannerItem, BannerImageAdapter.BannerImageHolder> {

    public Context context;

    public BannerImageAdapter(List<BannerItem> data) {
        super(data);
    }

    @Override
    public void onBindView(BannerImageHolder holder, BannerItem data, int position, int size) {
        holder.imageView.setImageResource(data.resId);
    }


    @Override
    public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Refreshed from the parent each time a holder is created; the field stays null until the
        // first page is created.
        context = parent.getContext();
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return new BannerImageHolder(imageView);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so all pages share one holder kind.
        return 0;
    }

    public static class BannerImageHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public BannerImageHolder(View view) {
            super(view);
            this.imageView = (ImageView) view;

        }
    }
}
