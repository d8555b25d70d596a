/*
 * Builds a vertical list of captions for one category of labels. The two-argument constructor
 * saves the category in the arguments bundle and loads that category's string array right away.
 * onCreateView turns each string into a CaptionItem and hands the list to BoysTagAdapter. When the
 * framework recreates the fragment through the no-argument constructor, labels is null, so
 * onCreateView rebuilds the state from the saved category before inflating.
 */
package app.categories;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornerex.R;

import java.util.ArrayList;

import app.model.CaptionItem;
import app.tags.ui.BoysTagAdapter;

/**
 * Lists one category's labels as captions. The category index is fixed when the fragment is
 * constructed, and kept in its arguments for the framework's recreation.
 */
public class CategoryFragment extends Fragment {
    /**
     * Set by the two-argument constructor, or taken from getContext() when the state is rebuilt
     * after recreation.
     */
    public Context context;
    public RecyclerView recyclerView;
    public ArrayList<CaptionItem> items = new ArrayList<>();
    public int category;
    /**
     * Stays null until a constructor path loads it, and stays null for any category outside 0 to
     * 12.
     */
    public String[] labels;

    /** The framework recreates the fragment with this; onCreateView then reads its category back. */
    public CategoryFragment() {
    }

    /**
     * The context must be non-null, because resources are read during construction. The "category"
     * key stored here is the one onCreateView reads back.
     */
    public CategoryFragment(Context context, int category) {
        Bundle arguments = new Bundle();
        arguments.putInt("category", category);
        setArguments(arguments);
        this.context = context;
        this.category = category;
        // Each category reads its own string array resource
        if (category == 0) {
            this.labels = this.context.getResources().getStringArray(2130903044);
        } else if (category == 1) {
            this.labels = this.context.getResources().getStringArray(2130903045);
        } else if (category == 2) {
            this.labels = this.context.getResources().getStringArray(2130903046);
        } else if (category == 3) {
            this.labels = this.context.getResources().getStringArray(2130903047);
        } else if (category == 4) {
            this.labels = this.context.getResources().getStringArray(2130903048);
        } else if (category == 5) {
            this.labels = this.context.getResources().getStringArray(2130903049);
        } else if (category == 6) {
            this.labels = this.context.getResources().getStringArray(2130903050);
        } else if (category == 7) {
            this.labels = this.context.getResources().getStringArray(2130903051);
        } else if (category == 8) {
            this.labels = this.context.getResources().getStringArray(2130903052);
        } else if (category == 9) {
            this.labels = this.context.getResources().getStringArray(2130903053);
        } else if (category == 10) {
            this.labels = this.context.getResources().getStringArray(2130903054);
        } else if (category == 11) {
            this.labels = this.context.getResources().getStringArray(2130903055);
        } else if (category == 12) {
            this.labels = this.context.getResources().getStringArray(2130903056);
        }
    }

    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the no-argument path gets here with null labels. A temporary instance reuses the
        // constructor's category-to-resource mapping, and its fields are copied into this
        // fragment.
        if (labels == null && getArguments() != null) {
            CategoryFragment built = new CategoryFragment(getContext(), getArguments().getInt("category"));
            context = built.context;
            category = built.category;
            labels = built.labels;
        }
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(2131558488, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // The list is reallocated on each view creation, so recreating the view does not append
        // the captions a second time.
        items = new ArrayList<>();
        // Captions keep the resource order: three labels give three CaptionItems in index order 0,
        // 1, 2.
        for (int i=0; i<labels.length; i++) {
            CaptionItem newItem = new CaptionItem();
            newItem.text = labels[i];
            items.add(newItem);
        }
        BoysTagAdapter mAdapter = new BoysTagAdapter(items, context);


        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setVisibility(View.VISIBLE);
        // With nested scrolling off, the list does not take part in nested scrolling with a
        // parent.
        recyclerView.setNestedScrollingEnabled(false);

        // A zero change duration stops the default item animator from cross-fading items when they
        // change.
        recyclerView.getItemAnimator().setChangeDuration(0);
        // Keeps up to six off-screen item views before they are sent back to the recycled pool.
        recyclerView.setItemViewCacheSize(6);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setAdapter(mAdapter);

        recyclerView.invalidate();

        return rootView;
    }
}
