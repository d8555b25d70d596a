/*
 * Main screen with three tabs: a download page, a video gallery and an image gallery. onCreate
 * inflates the layout, applies window settings, installs an empty StrictMode VM policy and asks
 * for write access to external storage if it is not yet granted. It then links the tabs to the
 * pager and calls setupViewPager(0) to attach the pages. The permission answer arrives later in
 * onRequestPermissionsResult, which closes the activity on denial. setupViewPager uses the
 * viewPager field found in onCreate, so it must only run after that assignment.
 */
package com.dornerex.downloader;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.download.DownloadFragment;
import app.download.ImageGalleryFragment;
import app.download.VideoGalleryFragment;
import app.main.util.ActivityHelper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity
    implements View.OnClickListener {

    public TabLayout tabLayout;
    public ViewPager viewPager;


    @Override public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131558432);
        ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(this);

        // Initializing the TabLayout
        tabLayout = findViewById(2131362363);

        // Initializing ViewPager
        viewPager = findViewById(2131362222);


        // A builder with no options set builds an empty policy, which replaces any VM policy
        // already in force for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        int permission =
            ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Both branches send the same request with code 1; the rationale check does not change
        // what is asked. The request is asynchronous, so onCreate carries on building the tabs
        // while the dialog is shown.
        if (permission != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                }, 1);
            }
        }

        // Setting up the viewPager with the tabLayout
        tabLayout.setupWithViewPager(viewPager);

        setupViewPager(0);
    }


    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {

        Log.d("requestPermi", "onRequestPermissionsResult: " + permissions);
        switch (requestCode) {
            case 1:
                // An empty result array, as from an interrupted request, counts as a denial, and
                // the activity finishes.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
                break;
        }
    }

    @Override public void onClick(View v) {

    }

    /**
     * Builds a fresh adapter on each call, with pages in a fixed order: 0 is downloads, 1 is
     * videos and 2 is images. pos chooses which of them is shown first, and titles come from
     * string resources.
     */
    public void setupViewPager(int pos) {
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        String   title    = getString(2131886363);
        Fragment fragment = new DownloadFragment();
        adapter.fragments.add(fragment);
        adapter.titles.add(title);

        String   videoTitle    = getString(2131886364);
        Fragment videoFragment = new VideoGalleryFragment();
        adapter.fragments.add(videoFragment);
        adapter.titles.add(videoTitle);

        String   photoTitle    = getString(2131886362);
        Fragment photoFragment = new ImageGalleryFragment();
        adapter.fragments.add(photoFragment);
        adapter.titles.add(photoTitle);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pos);
    }


    /**
     * Same pattern as a list-backed pager: fragments and titles are parallel lists that must be
     * filled together before setAdapter, so getItem and getPageTitle agree for each position.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String>   titles    = new ArrayList<>();

        public SectionsPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }


        @Override public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override public int getCount() {
            return fragments.size();
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }


}
