/*
 * Searches the girlsbios table of the shared bestbiosdb SQLite database for captions that contain
 * a query and displays the matches. The activity, context and RecyclerView fields are filled in
 * onCreateView and read by the nested GirlsSearchTask, so a search depends on the view having been
 * created. The task reads the table off the main thread, stores the matches in results, and posts
 * a GirlsUiUpdate that hands them to a fresh GirlsTagAdapter on the main thread.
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
import app.tags.ui.GirlsTagAdapter;

@SuppressLint("StaticFieldLeak")

public class GirlsBiosFragment extends Fragment {
    public Activity activity;
    public Context context ;
    public RecyclerView recyclerView;
    public GirlsTagAdapter adapter;
    public View rootView;

    /**
     * Swapped whole for the new list after each successful search; the runnable binds whatever
     * list is here when it runs.
     */
    public ArrayList<CaptionItem> results = new ArrayList<CaptionItem>();

    public GirlsBiosFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131558557, container, false);
        context = getActivity().getApplicationContext();
        activity = getActivity();
        recyclerView = rootView.findViewById(2131362259);

        return rootView;
    }


    public class GirlsSearchTask extends AsyncTask<String, Void, Void> {
        @Override
        public Void doInBackground(String... params) {
            // A null query fails at toLowerCase inside the try, ending the search in the catch
            // with no UI update.
            String query = params[0];
            try {
                // Each search fills a list of its own and hands it over whole once it is complete.
                ArrayList<CaptionItem> found = new ArrayList<CaptionItem>();
                SQLiteDatabase database = activity.openOrCreateDatabase("bestbiosdb", Context.MODE_PRIVATE, null);
                // Creating the table if missing lets the first search on a fresh database return
                // no rows rather than fail.
                database.execSQL("create table if not exists girlsbios(id Integer primary key ," +
                        "captions varchar unique" +
                        ")");

                Cursor cur = database.rawQuery("select * from girlsbios",null);
                while (cur.moveToNext()) {
                    CaptionItem captionItem = new CaptionItem();
                    cur.getString(cur.getColumnIndex("id"));
                    String title = cur.getString(cur.getColumnIndex("captions"));
                    // Both strings are lowercased before the containment check, so a query of
                    // "star" keeps "Starlight" and "rock STAR", and an empty query keeps every
                    // row.
                    if (title.toLowerCase().contains(query.toLowerCase())){
                        captionItem.text =title;
                        found.add(captionItem);
                    }
                }
                // Cursor and database are closed before the update is posted, so the runnable
                // works only on the in-memory list.
                cur.close();
                database.close();
                // Once the search is done update the UI with the results
                results = found;
                activity.runOnUiThread(new GirlsSearchTask.GirlsUiUpdate(this));
            } catch (Exception ex) {
                Log.e("doInBackground: ", "doInBackground: ", ex);

            }
            return null;
        }

        public class GirlsUiUpdate implements Runnable
        {
            public final GirlsSearchTask searchTask;

            public GirlsUiUpdate(GirlsSearchTask searchTask)
            {
                this.searchTask = searchTask;
            }

            @Override
            public void run() {
                // Each search replaces the adapter and layout manager instead of updating the
                // existing ones.
                adapter = new GirlsTagAdapter(results, context);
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
