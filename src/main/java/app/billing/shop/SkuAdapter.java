/*
 * Lists the queried coin products as rows inflated from sku_product, each showing the coin amount
 * and the price. Every bind attaches new click and long-click listeners that capture the row
 * position and the holder. Taps go to the public itemClickListener field, which the adapter's
 * owner sets. The skus list is kept as passed in, so changes to it appear only after a notify
 * call.
 */
package app.billing.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.dornerex.android.bilingclient.R;

import java.util.List;

public class SkuAdapter extends RecyclerView.Adapter{

    public Context context;
    public List<SkuDetails> skus;

    public SkuAdapter(Context context,List<SkuDetails> skus) {
        this.context = context;
        this.skus = skus;
    }

    public class SkuViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public TextView title;
        public TextView price;
        public SkuViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sku_product, viewGroup, false);
        return new SkuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates SkuViewHolder.
        SkuViewHolder holder = (SkuViewHolder) viewHolder;
        holder.container.setOnClickListener(new ItemClickListener(this,i,holder));
        holder.container.setOnLongClickListener(new ItemLongClickListener(this,i,holder));
        // The title shows only the coin count; for example "<package>.gold.500" appears as "500".
        holder.title.setText(skus.get(i).getSku().replace(context.getPackageName() + ".gold.",""));
        // The price text comes from the "price" field of the product's JSON; optString gives an
        // empty string when that key is missing.
        holder.price.setText(skus.get(i).parsedJson.optString("price"));
    }

    @Override
    public int getItemCount() {
        return skus.size();
    }

    /**
     * Null until the owner sets it; while it is null, ItemClickListener ignores taps.
     */
    public AdapterView.OnItemClickListener itemClickListener;
}
