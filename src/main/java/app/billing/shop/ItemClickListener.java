/*
 * Forwards a tap on a product row to the SkuAdapter's itemClickListener, along with the row
 * position captured when the row was bound.
 */
package app.billing.shop;

import android.view.View;
import android.widget.AdapterView;

public class ItemClickListener implements View.OnClickListener {
        public final SkuAdapter adapter;
        public final int position;
        public final SkuAdapter.SkuViewHolder holder;

        public ItemClickListener(SkuAdapter adapter, int position, SkuAdapter.SkuViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }
        @Override
        public void onClick(View view) {
            AdapterView.OnItemClickListener listener = adapter.itemClickListener;
            if (listener!=null){
                // No AdapterView exists here, so the parent argument is null and the id slot
                // carries the container view's resource id.
                listener.onItemClick(null,view,position,holder.container.getId());
            }
        }
    }
