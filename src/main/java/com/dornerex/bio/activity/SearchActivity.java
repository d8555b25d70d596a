/*
 * Searches bios as the user types and shows the matches in three tabs: boys, girls and both. A
 * TextWatcher on the search field hands the current text to a search task in each of the three
 * fragment fields on every change. The pager is given those same fragment instances, so the pages
 * shown are the ones that receive the searches. The back button acts as a normal back press.
 */
package com.dornerex.bio.activity;

import com.dornerex.R;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.ui.BothBiosFragment;
import app.ui.BoysBiosFragment;
import app.ui.GirlsBiosFragment;
import app.main.util.ActivityHelper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("StaticFieldLeak")
public class SearchActivity extends AppCompatActivity {

  public TabLayout tabLayout;
  public ViewPager viewPager;

  /** The fragments the pager shows; each search fills the list of every one. */
  public final BoysBiosFragment boysFragment = new BoysBiosFragment();
  public final GirlsBiosFragment girlsFragment = new GirlsBiosFragment();
  public final BothBiosFragment bothFragment = new BothBiosFragment();
  public EditText searchInput;
  /**
   * Registered in onCreate; it detaches and reattaches itself around each round of search starts.
   */
  public TextWatcher searchWatcher = null;
  public RelativeLayout backButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_search);

    ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
    ActivityHelper.setupActivity(this);
    tabLayout = findViewById(R.id.tab_layout);
    viewPager = findViewById(R.id.view_pager);
    searchInput = findViewById(R.id.searchInput);
    backButton = findViewById(R.id.btnBackSearch);

    // permitAll turns off StrictMode thread checks for the main thread, so disk or network work
    // done on it is not flagged.
    StrictMode.ThreadPolicy policy =
        new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

    searchWatcher =
        new TextWatcher() {
          @Override
          public void afterTextChanged(Editable s) {
            // Keeps the cursor at the end of the text after every change.
            searchInput.setSelection(s.length());
          }

          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("TAGSS", "beforeTextChanged: " + s + start + count + after);
          }

          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Detached while the three tasks start, so no text change in that window calls back
            // into this watcher; it is added again before returning, which leaves it registered
            // once.
            searchInput.removeTextChangedListener(searchWatcher);

            // Run the search in all three tabs for the current query
            if (!TextUtils.isEmpty(searchInput.getText().toString())) {
              // Each change that leaves non-empty text starts three new tasks, one per
              // fragment, all with the same query. An empty field starts none.
              boysFragment
                  .new BoysSearchTask()
                  .execute(searchInput.getText().toString());
              girlsFragment
                  .new GirlsSearchTask()
                  .execute(searchInput.getText().toString());
              bothFragment
                  .new BothBiosSearchTask()
                  .execute(searchInput.getText().toString());
            }
            searchInput.addTextChangedListener(searchWatcher);
          }
        };

    searchInput.addTextChangedListener(searchWatcher);

    // Built from the same fragment fields the watcher searches, so the shown pages are the
    // instances that receive each query.
    SearchActivity.SearchPagerAdapter adapter =
        new SearchActivity.SearchPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

    // Titles go in the same order as fragments, since a position indexes both lists.
    adapter.mFragments.add(boysFragment);
    adapter.mFragmentTitles.add("BOYS");
    adapter.mFragments.add(girlsFragment);
    adapter.mFragmentTitles.add("GIRLS");
    adapter.mFragments.add(bothFragment);
    adapter.mFragmentTitles.add("BOTH");

    viewPager.setAdapter(adapter);
    // All three tabs stay created, so each search reaches every tab.
    viewPager.setOffscreenPageLimit(2);
    tabLayout.setupWithViewPager(viewPager);
    // This listener only logs; switching pages on a tab tap comes from setupWithViewPager.
    tabLayout.addOnTabSelectedListener(
        new TabLayout.OnTabSelectedListener() {
          public void onTabReselected(TabLayout.Tab tab) {
            Log.d("TAG2", "onTabSelected2: " + tab);
          }

          public void onTabSelected(TabLayout.Tab tab) {
            Log.d("TAG", "onTabSelected: " + tab);
          }

          public void onTabUnselected(TabLayout.Tab tab) {
            Log.d("TAG1", "onTabSelected1: " + tab);
          }
        });

    // Behaves like the system back button.
    backButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            onBackPressed();
          }
        });
  }

  /**
   * Static, unlike MainBioActivity's pager adapter, so it holds no reference to the activity; page
   * n pairs the nth fragment with the nth title, and the count comes from the fragment list.
   */
  public static class SearchPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> mFragments = new ArrayList<>();
    public final List<String> mFragmentTitles = new ArrayList<>();

    public SearchPagerAdapter(FragmentManager fm, int behavior) {
      super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
      return mFragments.get(position);
    }

    @Override
    public int getCount() {
      return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return mFragmentTitles.get(position);
    }
  }
}
