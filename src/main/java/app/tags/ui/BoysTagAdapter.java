/*
 * Feeds a RecyclerView from a list of CaptionItem, one inflated spinner_tag_item row per item
 * showing its text. onCreateViewHolder builds a BoysTagViewHolder that looks up the tag text view
 * and the container. onBindViewHolder then fills in the text and attaches two new listeners on
 * each bind: a BoysTagCopyListener on the container and a logging BoysTagClickListener on the
 * whole row. The copy listener reads the adapter's public tags and context fields when tapped, so
 * both must stay set for as long as rows can be clicked.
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
 * Shows CaptionItem texts as rows; tapping a row's container copies that text to the clipboard.
 */
public class BoysTagAdapter extends RecyclerView.Adapter
{
    public ArrayList<CaptionItem> tags = new ArrayList<>();
    /**
     * Used only by the copy listener, for the clipboard service and the toast.
     */
    public Context context;

    /**
     * Keeps the given list itself, not a copy, and drops the initializer's empty list. It must not
     * be null, since getItemCount calls size on it.
     */
    public BoysTagAdapter(ArrayList<CaptionItem> tagsList, Context context)
    {
        this.tags = tagsList;
        this.context = context;
    }

    public class BoysTagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * Null if the inflated layout lacks that id; setText in onBindViewHolder would then throw
         * inside its try and only be logged.
         */
        public TextView titleView;
        public LinearLayout container;

        public BoysTagViewHolder(View itemView)
        {
            super(itemView);
            titleView = itemView.findViewById(R.id.tag);
            container = itemView.findViewById(R.id.container);
            // onBindViewHolder replaces this listener with a BoysTagClickListener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            ClickLogger.log("ViewHolderonClick: ", v, "ViewHolder");
        }
    }

    @Override
    public int getItemCount()
    {
        // The count follows the shared list directly; an empty list shows no rows and no bind is
        // called.
        return tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder only ever returns a BoysTagViewHolder.
        BoysTagViewHolder tagViewHolder = (BoysTagViewHolder) holder;
        // Any failure, such as a position outside the list, is only logged and leaves the row
        // partly bound.
        try
        {
            tagViewHolder.titleView.setText(tags.get(position).text);
            // Each bind makes a new listener that carries this position, replacing the one from
            // the row's earlier use.
            tagViewHolder.container.setOnClickListener(new BoysTagCopyListener(this, position));
            tagViewHolder.itemView.setOnClickListener(new BoysTagClickListener(this));
        } catch (Exception e)
        {
            Log.v("error_arrived", e.toString());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        // The parent is passed for its layout params but the row is not attached, since
        // RecyclerView adds it itself.
        View listItem = layoutInflater.inflate(R.layout.spinner_tag_item, viewGroup, false);
        BoysTagViewHolder tagViewHolder = new BoysTagViewHolder(listItem);
        return tagViewHolder;
    }
}
