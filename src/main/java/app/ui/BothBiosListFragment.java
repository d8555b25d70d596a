/*
 * Shows every caption from a fixed string resource array, with no search and no database.
 * onCreateView inflates the layout, turns each array entry into a CaptionItem in order, and binds
 * the list to a BothTagAdapter with the same RecyclerView settings the search fragment uses.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.CaptionItem;
import app.tags.ui.BothTagAdapter;

public class BothBiosListFragment extends Fragment
{
    public RecyclerView recyclerView;
    public ArrayList<CaptionItem> items = new ArrayList<CaptionItem>();
    public View rootView;


    public BothBiosListFragment()
    {
        // Required empty public constructor
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(2131558584, container, false);
        Context context = getActivity().getApplicationContext();
        recyclerView = rootView.findViewById(2131362260);
        // A failure while reading the array is only logged; the list then holds the entries added
        // before it, possibly none, and is still bound below.
        try {

            TypedArray images = getResources().obtainTypedArray(2130903040);

            items = new ArrayList<CaptionItem>();

            for(int i=0; i < images.length(); i++)
            {

                CaptionItem item = new CaptionItem();

                item.text = images.getString(i);

                items.add(item);

            }
            // recycle hands the TypedArray back for reuse, so it must not be read after this call.
            images.recycle();

        } catch (Exception e)
        {
            Log.w("ERROR", e.toString());
        }

        BothTagAdapter adapter = new BothTagAdapter(items,context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));


        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.getItemAnimator().setChangeDuration(0);
        // Up to six off-screen rows are kept ready before going back to the shared view pool.
        recyclerView.setItemViewCacheSize(6);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(adapter);
        recyclerView.invalidate();

        return rootView;

    }
}
