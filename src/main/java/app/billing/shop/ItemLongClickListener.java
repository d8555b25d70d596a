/*
 * Long-press handler for product rows that does nothing beyond a null check on the adapter.
 */
package app.billing.shop;

import android.view.View;

import java.util.Objects;

public class ItemLongClickListener implements View.OnLongClickListener {
        public final SkuAdapter adapter;
        public final int position;
        public final SkuAdapter.SkuViewHolder holder;

        public ItemLongClickListener(SkuAdapter adapter, int position, SkuAdapter.SkuViewHolder holder) {
            this.adapter = adapter;
            this.position = position;
            this.holder = holder;
        }
        @Override
        public boolean onLongClick(View view) {
            //Note that return value is false
            Objects.requireNonNull(adapter);
            // Returning false reports the long press as not consumed, so Android carries on with
            // the row's normal touch handling.
            return false;
        }
    }
