/*
 * Searches the bothbios table of the local bestbiosdb SQLite database for captions containing a
 * query and shows the matches in a RecyclerView. onCreateView stores the activity, application
 * context and RecyclerView in fields that the nested BothBiosSearchTask relies on, so it must run
 * before a search. The task reads every row on a background thread, keeps the matches, stores them
 * in results and posts a BothBiosUiUpdate to the main thread, which binds them to a new
 * BothTagAdapter.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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

@SuppressLint("StaticFieldLeak")

public class BothBiosFragment extends Fragment {
    public Activity activity;
    public Context context;
    public RecyclerView recyclerView;
    public BothTagAdapter adapter;
    public View rootView;
    public SQLiteDatabase database;
    /**
     * Replaced, not appended to, by each finished search; the UI runnable reads whatever list is
     * here when it runs.
     */
    public ArrayList<CaptionItem> results = new ArrayList<CaptionItem>();

    public BothBiosFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131558584, container, false);
        context = getActivity().getApplicationContext();
        // Stays null until onCreateView runs; the search task opens the database and posts to the
        // UI thread through it.
        activity = getActivity();
        recyclerView = rootView.findViewById(2131362260);

        return rootView;
    }


    public class BothBiosSearchTask extends AsyncTask<String, Void, Void> {
        @Override
        public Void doInBackground(String... params) {
            // Only the first parameter is read; a null query makes toLowerCase throw inside the
            // try, so the search ends logged with the list unchanged.
            String query = params[0];
            // Each search fills a list of its own and hands it over whole once it is complete.
            ArrayList<CaptionItem> found = new ArrayList<CaptionItem>();
            try {
                database = activity.openOrCreateDatabase("bestbiosdb", Context.MODE_PRIVATE, null);
            } catch (Exception e) {
                Log.v("databaseerror", e.getMessage());
            }
            try {
                // The create-if-missing step lets a search on a fresh database return an empty
                // list rather than fail on the select.
                database.execSQL("create table if not exists bothbios(id Integer primary key ," +
                        "captions varchar unique " +
                        ")");
                Log.v("enter_check", "yes1");

                Cursor cur = database.rawQuery("select * from bothbios",null);
                while (cur.moveToNext()) {
                    Log.v("enter_check", "yes2");
                    CaptionItem captionItem = new CaptionItem();
                    cur.getString(cur.getColumnIndex("id"));
                    String title = cur.getString(cur.getColumnIndex("captions"));
                    // Both sides are lowercased, then tested for containment: a query of "sun"
                    // keeps "Sunday mood" and "chasing the SUN" but not "moonlight", and an empty
                    // query keeps every row.
                    if (title.toLowerCase().contains(query.toLowerCase())){
                        captionItem.text =title;
                        found.add(captionItem);
                    }
                }
                cur.close();
                database.close();
                // Once the search is done update the UI with the results
                results = found;
                // Touching the RecyclerView must happen on the main thread, so the update is
                // posted there; doInBackground returns without waiting.
                activity.runOnUiThread(new BothBiosSearchTask.BothBiosUiUpdate(this));
            } catch (Exception ex) {
                Log.e("doInBackground: ", "doInBackground: ", ex);

            }
            return null;
        }

        public class BothBiosUiUpdate implements Runnable
        {
            public final BothBiosSearchTask searchTask;

            public BothBiosUiUpdate(BothBiosSearchTask searchTask)
            {
                this.searchTask = searchTask;
            }

            @Override
            public void run()
            {
                // Each search builds a new adapter rather than updating the previous one.
                adapter = new BothTagAdapter(results, context);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.getItemAnimator().setChangeDuration(0);
                recyclerView.setItemViewCacheSize(6);
                recyclerView.setDrawingCacheEnabled(true);
                recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
                recyclerView.setAdapter(adapter);
                recyclerView.invalidate();
            }
        }

    }

}
