/*
 * Inflates spinner_tag_item rows that show each CaptionItem's text. Each bind gives the row's
 * container a BothTagCopyListener for that position and gives the whole row a
 * BothTagClickListener. Any error during binding is caught and only logged.
 */
package app.tags.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dornerex.R;

import java.util.ArrayList;

import app.core.logging.clicks.ClickLogger;
import app.model.CaptionItem;

/**
 * Shows CaptionItem texts as rows; tapping a row's container copies that text using
 * BothTagCopyListener.
 */
public class BothTagAdapter extends RecyclerView.Adapter
{
    public ArrayList<CaptionItem> tags;
    public Context context;

    /**
     * tagsList is kept as given and has no default, so it must not be null: getItemCount calls
     * size on it.
     */
    public BothTagAdapter(ArrayList<CaptionItem> tagsList, Context context)
    {
        this.tags = tagsList;
        this.context = context;
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter.
     */
    public class BothTagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public TextView titleView;
        public LinearLayout container;

        public BothTagViewHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.tag);
            container = itemView.findViewById(R.id.container);
            // onBindViewHolder replaces this listener with a BothTagClickListener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // The logged text is the fixed labels combined with the clicked view's id.
            ClickLogger.log("TesteronClick: ", v, "Tester");
        }
    }

    @Override
    public int getItemCount()
    {
        // Reads the list's size on each call, so changes to tags appear after a notify call.
        return tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // This cast always holds, because onCreateViewHolder creates only BothTagViewHolder
        // objects.
        BothTagViewHolder tagViewHolder = (BothTagViewHolder) holder;
        // Any failure, such as a position outside the list, is only logged and leaves the row
        // partly bound.
        try
        {
            tagViewHolder.titleView.setText(tags.get(position).text);
            // Each bind makes a new listener that carries this position, replacing the one from
            // the row's earlier use.
            tagViewHolder.container.setOnClickListener(new BothTagCopyListener(this, position));
            // The row and its container have separate listeners, so a tap inside the container
            // runs the copy listener, not this one.
            tagViewHolder.itemView.setOnClickListener(new BothTagClickListener(this));
        } catch (Exception e)
        {
            Log.v("error_arrived", e.toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // attachToRoot is false because RecyclerView adds the view itself. The parent is passed
        // only to supply layout parameters.
        View listItem = layoutInflater.inflate(R.layout.spinner_tag_item, viewGroup, false);
        BothTagViewHolder tagViewHolder = new BothTagViewHolder(listItem);
        return tagViewHolder;
    }
}
