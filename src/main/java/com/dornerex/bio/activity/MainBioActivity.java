/*
 * Hosts three tabbed lists of bios (boys, girls and both) in a ViewPager. onCreate asks in one
 * batch, with request code 3, for any of four permissions not yet granted, and
 * onRequestPermissionsResult turns the answer into a toast. It then fills TabPagerAdapter with the
 * three fragments and their titles in matching order, links the tabs to the pager, and opens the
 * page named by the "setindex" extra.
 */
package com.dornerex.bio.activity;

import com.dornerex.R;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.back.BackClickListener;
import app.ui.GirlsListFragment;
import app.ui.BothBiosListFragment;
import app.ui.BoysListFragment;
import app.main.util.ActivityHelper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;

public class MainBioActivity extends AppCompatActivity {

  public TabLayout tabLayout;
  public ViewPager viewPager;
  /**
   * Each one not already granted is requested together in onCreate.
   */
  public String[] permissions = {
    Manifest.permission.INTERNET,
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.ACCESS_NETWORK_STATE,
    Manifest.permission.READ_EXTERNAL_STORAGE,
  };

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main_bio);
    ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);

    ActivityHelper.setupActivity(this);

    tabLayout = findViewById(R.id.tab_layout);
    viewPager = findViewById(R.id.view_pager);
    findViewById(R.id.ivBack).setOnClickListener(new BackClickListener(MainBioActivity.this));
    ((TextView) findViewById(R.id.app_name)).setText("Cool Bio");

    // Collects only the missing permissions, so nothing is requested when all four are granted;
    // e.g. if only WRITE_EXTERNAL_STORAGE is missing, the request holds just that one.
    ArrayList<String> listPermission = new ArrayList<>();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        listPermission.add(permission);
      }
    }
    if (!listPermission.isEmpty()) {
      // Request code 3 must match the case handled in onRequestPermissionsResult.
      ActivityCompat.requestPermissions(this, listPermission.toArray(new String[listPermission.size()]), 3);
    }
    // permitAll turns off StrictMode thread checks for the main thread, so disk or network work
    // done on it is not flagged.
    StrictMode.ThreadPolicy policy =
        new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);

    // With this behavior only the visible page's fragment is resumed; the others stay at most
    // started.
    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    // Fragments and titles are added in pairs so each position indexes both lists alike; the order
    // boys, girls, both makes them pages 0, 1 and 2.
    adapter.mFragments.add(new BoysListFragment());
    adapter.mFragmentTitles.add(getString(R.string.boys));
    adapter.mFragments.add(new GirlsListFragment());
    adapter.mFragmentTitles.add(getString(R.string.arrays));
    adapter.mFragments.add(new BothBiosListFragment());
    adapter.mFragmentTitles.add(getString(R.string.both));
    viewPager.setAdapter(adapter);
    tabLayout.setupWithViewPager(viewPager);
    // Opens the page given by the "setindex" extra, falling back to page 0, boys, when the extra
    // is absent.
    viewPager.setCurrentItem(getIntent().getIntExtra("setindex", 0));

    tabLayout.addOnTabSelectedListener(
        new TabLayout.OnTabSelectedListener() {
          public void onTabReselected(TabLayout.Tab tab) {
            Log.d("onTabReselected: ", "onTabReselected: " + tab);
          }

          public void onTabSelected(TabLayout.Tab tab) {
            Log.d("onTabSelected: ", "onTabSelected: " + tab);
          }

          public void onTabUnselected(TabLayout.Tab tab) {
            Log.d("onTabUnselected: ", "onTabUnselected: " + tab);
          }
        });
  }

  @Override
  public void onRequestPermissionsResult(
      final int requestCode, final String permissions[], final int[] grantResults) {
    Log.d("Request:", "onRequestPermissionsResult: " + permissions);

    switch (requestCode) {
      case 3:
        {
          // An empty result array means the request was interrupted and counts as denied; only the
          // first permission's result picks the toast, so with two asked and the first granted it
          // says granted.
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
   * Serves pages from two parallel lists: position n returns the nth fragment and nth title, and
   * the page count comes from the fragment list alone, so a title must be added for every
   * fragment.
   */
  public class TabPagerAdapter extends FragmentPagerAdapter {

    public final List<Fragment> mFragments = new ArrayList<>();
    public final List<String> mFragmentTitles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm, int behavior) {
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
