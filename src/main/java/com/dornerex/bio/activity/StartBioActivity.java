/*
 * Shows three buttons that open MainBioActivity on the boys, girls or both tab, and fills a local
 * SQLite database from array resources. onCreate asks for any missing permissions, wires the
 * buttons, opens the database and starts five AsyncTasks that share it: category rows with tags,
 * one caption table per category, and the boys, girls and both caption tables. Each task creates
 * its tables if absent and inserts every array item, relying on unique columns to keep rows from
 * repeating across launches. Each task catches and logs its own errors, so one failing does not
 * stop the others.
 */
package com.dornerex.bio.activity;

import com.dornerex.R;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;

import app.main.util.ActivityHelper;
import androidx.appcompat.app.AppCompatActivity;

public class StartBioActivity extends AppCompatActivity {

  public RelativeLayout bothLayout, girlsLayout, boysLayout;
  /**
   * Set to this activity in onCreate; the click listeners use it to build intents and two loaders
   * read the package name through it.
   */
  public Context context;
  /**
   * Opened in onCreate before any loader starts, and written by all five of them.
   */
  public SQLiteDatabase database;

  public String[] permissions = {
    permission.INTERNET,
    permission.WRITE_EXTERNAL_STORAGE,
    permission.ACCESS_NETWORK_STATE,
    permission.READ_EXTERNAL_STORAGE};

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start_bio);
    bothLayout = (RelativeLayout) findViewById(R.id.both_layout);
    girlsLayout = (RelativeLayout) findViewById(R.id.girls_layout);
    boysLayout = (RelativeLayout) findViewById(R.id.boys_layout);

    ArrayList<String> listPermission = new ArrayList<String>();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        listPermission.add(permission);
      }
    }
    if (!listPermission.isEmpty()) {
      ActivityCompat.requestPermissions(this, listPermission.toArray(new String[listPermission.size()]), 3);
    }
    // Must be set before the loaders run, since two of them call getPackageName on it.
    context = this;
    ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
    ActivityHelper.setupActivity(this);

    boysLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The extra picks MainBioActivity's opening tab: 0 boys, 1 girls, 2 both, matching its
            // page order.
            startActivity(
                new Intent(context, MainBioActivity.class).putExtra("setindex", 0));
          }
        });

    girlsLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(
                new Intent(context, MainBioActivity.class).putExtra("setindex", 1));
          }
        });

    bothLayout.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            startActivity(
                new Intent(context, MainBioActivity.class).putExtra("setindex", 2));
          }
        });

    // Opened before the tasks below, which all write through this field; MODE_PRIVATE keeps the
    // file to this app.
    database = openOrCreateDatabase("bestbiosdb", Context.MODE_PRIVATE, null);

    // execute runs these tasks one at a time on one background thread, in this order, so one
    // task's table creation and inserts never overlap another's.
    new CategoryDataLoader().execute();
    new CategoryCaptionLoader().execute();
    new BoysCaptionLoader().execute();
    new GirlsCaptionLoader().execute();
    new BothCaptionLoader().execute();
  }

  @Override
  public void onRequestPermissionsResult(
      final int requestCode, final String permissions[], final int[] grantResults) {
    Log.d("DATAS", "onRequestPermissionsResult: " + permissions);
    switch (requestCode) {
      case 3:
        {
          // An empty result array means the request was interrupted and counts as denied; only the
          // first permission's result picks the toast.
          if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT)
                .show();
          } else {
            Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT)
                .show();
          }
          break;
        }
    }
  }

  /**
   * Copies the girls array into the girlsbios table, one row per item, with the id assigned by
   * SQLite.
   */
  @SuppressLint("StaticFieldLeak")
  public class GirlsCaptionLoader extends AsyncTask<Void, Void, Void> {

    @Override
    public Void doInBackground(Void[] voids) {
      Log.d("STATIC1", "doInBackground2: " + voids);

      try {
        TypedArray bios = getResources().obtainTypedArray(R.array.girls);

        // captions is unique and this runs on every onCreate. A repeated caption makes execSQL
        // throw; that one is skipped and the remaining inserts for this table still run.
        database.execSQL(
                "create table if not exists girlsbios(id Integer primary key ,captions varchar unique)");

        for (int i = 0; i < bios.length(); i++) {

          try {
            database.execSQL(
                    "INSERT INTO girlsbios(captions) VALUES(?)",
                    new Object[] {bios.getString(i)});
          } catch (SQLException e) {
            // already stored by an earlier launch; the rest still go in
          }
        }
        bios.recycle();
      } catch (Exception e) {
        Log.e("ERROR8", e.toString());
      }

      return null;
    }
  }

  /**
   * Same steps as GirlsCaptionLoader, with the boys array and the boysbios table.
   */
  @SuppressLint("StaticFieldLeak")
  public class BoysCaptionLoader extends AsyncTask<Void, Void, Void> {

    @Override
    public Void doInBackground(Void[] voids) {
      Log.d("STATIC", "doInBackground1: " + voids);

      try {
        TypedArray bios = getResources().obtainTypedArray(R.array.boys);

        database.execSQL(
                "create table if not exists boysbios(id Integer primary key ,captions varchar unique)");

        for (int i = 0; i < bios.length(); i++) {

          try {
            database.execSQL(
                    "INSERT INTO boysbios(captions) VALUES(?)",
                    new Object[] {bios.getString(i)});
          } catch (SQLException e) {
            // already stored by an earlier launch; the rest still go in
          }
        }
        bios.recycle();
      } catch (Exception e) {
        Log.e("ERROR4", e.toString());
      }

      return null;
    }
  }

  /**
   * Same steps with the both array and the bothbios table.
   */
  @SuppressLint("StaticFieldLeak")
  public class BothCaptionLoader extends AsyncTask<Void, Void, Void> {

    @Override
    public Void doInBackground(Void[] voids) {
      Log.d("Back", "doInBackground: " + voids);

      try {
        TypedArray bios = getResources().obtainTypedArray(R.array.both);

        database.execSQL(
                "create table if not exists bothbios(id Integer primary key ,captions varchar unique)");

        for (int i = 0; i < bios.length(); i++) {

          try {
            database.execSQL(
                    "INSERT INTO bothbios(captions) VALUES(?)",
                    new Object[] {bios.getString(i)});
          } catch (SQLException e) {
            // already stored by an earlier launch; the rest still go in
          }
        }
        bios.recycle();
      } catch (Exception e) {
        Log.e("ERROR1", e.toString());
      }

      return null;
    }
  }

  /**
   * Builds one caption table per entry of the new_caption_cat array and fills it from the array
   * resource of the same name.
   */
  @SuppressLint("StaticFieldLeak")
  public class CategoryCaptionLoader extends AsyncTask<Void, Void, Void> {

    @Override
    public Void doInBackground(Void[] voids) {
      Log.d("STATIC1", "doInBackground2: " + voids);

      try {
        TypedArray categories = getResources().obtainTypedArray(R.array.new_caption_cat);

        for (int i = 0; i < categories.length(); i++) {

          // The category is trimmed, stripped of spaces and of the characters - + . ^ & : , then
          // lowercased and suffixed; e.g. "Good Vibes" gives goodvibes_caption_data.
          String tableName =
              categories
                  .getString(i)
                  .trim()
                  .replace(" ", "")
                  .replaceAll("[\\-\\+\\.\\^&:,]", "")
                  .toLowerCase()
                  + "_caption_data";

          // Created before its array is looked up, so the table exists even when no matching array
          // does.
          database.execSQL(
                  "create table if not exists "
                      + tableName
                      + "(id Integer primary key ,captions varchar unique)");

          // The table name doubles as the array resource name; with no such array getIdentifier
          // returns 0, obtainTypedArray throws, and the outer catch ends the loop, so later
          // categories are not loaded in that run.
          int resId = getResources().getIdentifier(tableName, "array", context.getPackageName());
          TypedArray cap_data = getResources().obtainTypedArray(resId);

          for (int j = 0; j < cap_data.length(); j++) {
            try {
              database.execSQL(
                  "INSERT INTO " + tableName + "(captions) VALUES(?)",
                  new Object[] {cap_data.getString(j)});
            } catch (SQLException e) {
              // already stored by an earlier launch; the rest still go in
            }
          }
          cap_data.recycle();
        }
        categories.recycle();
      } catch (Exception e) {
        Log.e("ERRO6R", e.toString());
      }
      return null;
    }
  }

  /**
   * Builds one table per entry of the new_cat array, storing each category name with its tags,
   * taken from two parallel arrays.
   */
  @SuppressLint("StaticFieldLeak")
  public class CategoryDataLoader extends AsyncTask<Void, Void, Void> {

    @Override
    public Void doInBackground(Void[] voids) {
      Log.d("STATIC3", "doInBackground3: " + voids);

      try {
        TypedArray categories = getResources().obtainTypedArray(R.array.new_cat);

        for (int i = 0; i < categories.length(); i++) {

          // Both names come from the same cleaned category text with different suffixes; e.g.
          // "Good Vibes" gives goodvibes_data_cat for the table and its names array, and
          // goodvibes_data_tags for the tags array, which gets no table of its own.
          String tableName =
              categories
                  .getString(i)
                  .trim()
                  .replace(" ", "")
                  .replaceAll("[\\-\\+\\.\\^&:,]", "")
                  .toLowerCase()
                  + "_data_cat";

          String tagsTable =
              categories
                  .getString(i)
                  .trim()
                  .replace(" ", "")
                  .replaceAll("[\\-\\+\\.\\^&:,]", "")
                  .toLowerCase()
                  + "_data_tags";

          // category is unique but tags is not, so a repeated category is skipped while identical
          // tags on different categories are kept.
          database.execSQL(
              "create table if not exists "
                  + tableName
                  + "(id Integer primary key ,category varchar unique,tags varchar)");

          int resId = getResources().getIdentifier(tableName, "array", context.getPackageName());
          TypedArray data_cat = getResources().obtainTypedArray(resId);

          // As with the names array, a missing tags array throws and stops the loop at this
          // category.
          int tagId = getResources().getIdentifier(tagsTable, "array", context.getPackageName());
          TypedArray data_tag = getResources().obtainTypedArray(tagId);

          // Rows pair items by index, so both arrays must be in the same order; e.g. j = 2 stores
          // the third name with the third tag.
          for (int j = 0; j < data_cat.length(); j++) {
            String query_name = data_cat.getString(j);
            try {
              database.execSQL(
                  "INSERT INTO "
                      + tableName
                      + "(category,tags) VALUES(?,?)",
                  new Object[] {query_name, data_tag.getString(j)});
            } catch (SQLException e) {
              // already stored by an earlier launch; the rest still go in
            }
          }
          data_cat.recycle();
          data_tag.recycle();
        }
        categories.recycle();
      } catch (Exception e) {
        Log.e("ERROR10", e.toString());
      }

      return null;
    }
  }
}
