/*
 * Builds a two-tab screen: a header with a back arrow, then a ViewPager whose adapter serves a
 * Fancy Text fragment and a Text Decorator fragment, with the TabLayout taking its tab titles from
 * that adapter. The adapter keeps fragments and titles in two parallel lists that onCreate fills
 * in matching order, because getItem and getPageTitle read both lists at the same position.
 * Whenever the pager starts a drag or settles, focus is cleared and the soft keyboard is hidden,
 * so a keyboard opened on one page does not stay up over the next.
 */
package com.dornerex.fancy_text;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.appcompat.app.AppCompatActivity;

import app.main.fancytext.FancyTextFragment;
import app.main.fancytext.TextDecoratorFragment;
import app.main.util.ActivityHelper;
import com.dornerex.R;

/**
 * The class for fancy text & text decorator main activity
 */
public class FancyTextMainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fancy_tabbed_main);

        // Window setup goes through the shared helper; each activity in this document makes these
        // same two calls after setting its content view.
        ActivityHelper.setWindowFlags(FancyTextMainActivity.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(FancyTextMainActivity.this);

        TextView tvHead;
        tvHead = findViewById(R.id.custom_tvHead);
        tvHead.setText("Fancy Text & Text Decorator");
        findViewById(R.id.custom_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        /* 一些新控件 */
        tabLayout = findViewById(R.id.tl_fancy_main);
        viewPager = findViewById(R.id.vp_fancy_main_pager);

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
        // resumed state, and pages off screen stop at started.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        {
            /* 第一个页面 - Fancy Text */
            Fragment fragment = new FancyTextFragment();
            String tabTitle = getString(R.string.fancytext);

            // A fragment and its title are added together so both lists keep the same index for
            // this page, here position 0.
            adapter.fragmentList.add(fragment);
            adapter.stringList.add(tabTitle);
        }

        {
            /* 第二个页面 - Text Decorator */
            Fragment fragment = new TextDecoratorFragment();
            String tabTitle = getString(R.string.txtdecator);

            adapter.fragmentList.add(fragment);
            adapter.stringList.add(tabTitle);
        }
        // The adapter must be fully filled before it is set, because the pager reads getCount when
        // it is attached.
        viewPager.setAdapter(adapter);

        // setupWithViewPager builds one tab per adapter page and labels it from getPageTitle, so
        // this call must come after setAdapter.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Only dragging and settling trigger this, so the keyboard is hidden as soon as a
                // swipe begins; the idle state leaves focus alone.
                if (state == ViewPager.SCROLL_STATE_DRAGGING || state == ViewPager.SCROLL_STATE_SETTLING) {
                    // hide the keyboard while the pages are swiped
                    View view = tabLayout;
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    // The tab layout's window token identifies the window whose keyboard is
                    // hidden; flag 0 adds no extra conditions.
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home (up) item goes back, but true is returned for every item, so no item is
        // passed on to default menu handling.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return true;
    }

    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * fragmentList and stringList are public and are filled from outside; the page count comes
     * from fragmentList alone, so stringList needs an entry for each fragment position.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragmentList = new ArrayList<>();
        public final List<String> stringList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fragmentManager, int behavior) {
            super(fragmentManager, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return stringList.get(position);
        }
    }
}
