/*
 * Shows a tabbed screen with one page per caption category. onCreate inflates the layout, applies
 * window settings through ActivityHelper and sets the header text. It then fills a
 * CategoryPagerAdapter with one CategoryFragment per entry of categories, hands it to the
 * ViewPager and lets the TabLayout build its tabs from that pager.
 */
package com.dornerex.captionstatusshare;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.categories.CategoryFragment;
import app.main.util.ActivityHelper;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;

public class CaptionItemActivity extends AppCompatActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * The array index is passed to CategoryFragment and is also the tab position, so this order
     * sets the tab order; its 13 entries give 13 tabs.
     */
    public String[] categories = {"Best", "Clever", "Cool", "Cute", "Fitness", "Funny", "Life", "Love", "Motivation", "Sad", "Savage", "Selfie", "Song"};


    @Override public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131558431);
        ActivityHelper.setWindowFlags(this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(this);


        ((TextView) findViewById(2131362421)).setText("Caption Status");


        // The click is routed through onBackPressed, so this view closes the screen the same way
        // the system back key does.
        findViewById(2131362097).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onBackPressed();
            }
        });

        // Initializing the TabLayout
        tabLayout = findViewById(2131362363);


        viewPager = findViewById(2131362222);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed,
        // and the off-screen pages stop at STARTED.
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        // Each fragment and its title are appended in the same pass, so both lists stay the same
        // length and position i pairs the fragment with categories[i].
        for (int i = 0; i < categories.length; i++) {
            Fragment fragment = new CategoryFragment(this, i);
            String title = categories[i];
            adapter.fragments.add(fragment);
            adapter.titles.add(title);
        }

        // The adapter is filled before it is attached, because FragmentPagerAdapter reads getCount
        // on attach; setupWithViewPager then creates one tab per page, using getPageTitle.
        viewPager.setAdapter(adapter);

        // Setting up the viewPager with the tabLayout
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Serves fragments that were already built from two parallel lists, one for fragments and one
     * for titles; both must be filled before setAdapter and must keep equal sizes, or getPageTitle
     * will index past the end.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments = new ArrayList<>();
        public final List<String> titles = new ArrayList<>();

        public CategoryPagerAdapter(FragmentManager fm, int behavior) {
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
