/*
 * Binds a list of LabeledText rows into fancy_text_item views, one label and one text per row. The
 * owning fragment replaces the items list as a whole and then calls notifyDataSetChanged. Each
 * bind attaches a new CopyClickListener, which gets this adapter, the row's holder and the
 * context.
 */
package app.clipboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornerex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists LabeledText rows (a style's name and the styled text) for the fancy text and text
 * decorator tabs; tapping a row copies its text through CopyClickListener.
 */
public class LabeledTextAdapter extends RecyclerView.Adapter<LabeledTextAdapter.Holder> {
    public Context context;
    /**
     * Loaded from COPIED_NUMBER in MyPrefsFile at construction, and 0 when absent. This class
     * reads it only in the constructor.
     */
    public int copiedNumber;
    public List<LabeledText> items = new ArrayList<>();

    public LabeledTextAdapter(Context context) {
        this.context = context;
        this.copiedNumber = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("COPIED_NUMBER", 0);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView labelView;
        public TextView textView;

        public Holder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.fancy_item_label);
            textView = itemView.findViewById(R.id.fancy_item_text);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.fancy_text_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.labelView.setText(items.get(position).label);
        holder.textView.setText(items.get(position).text);
        // A new listener is made on each bind, so it always holds the holder it is bound to now.
        holder.itemView.setOnClickListener(new CopyClickListener(this, holder, context));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
