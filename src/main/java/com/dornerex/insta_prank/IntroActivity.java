/*
 * Runs a four-slide intro with a ViewPager, a row of dot indicators and next and skip buttons. The
 * slide layouts sit in layoutIds: the adapter inflates each into the pager, and pageListener
 * redraws the dots, turns next into a start label and hides skip on the last slide. Next moves one
 * page, or past the last page calls openMainPage, as skip does at any time; that records
 * "introover" in the shared "ratecountvalue" preferences and replaces this screen with
 * MainPageActivity. Storage read permission is requested on creation unless a rationale is due.
 */
package com.dornerex.insta_prank;

import com.dornerex.R;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.core.logging.clicks.ClickLogger;
import app.main.util.ActivityHelper;

public class IntroActivity extends Activity {

    public ViewPager pager;
    public LinearLayout dotsLayout;
    public TextView nextButton;
    public TextView skipButton;
    public int[] layoutIds;
    /**
     * The pager opens on item 0, so the dots are first drawn for this index before any page change
     * is reported.
     */
    public static final int START_INDEX = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_intro);

        ActivityHelper.setWindowFlags(IntroActivity.this, WindowManager.LayoutParams.FLAG_LAYOUT_ATTACHED_IN_DECOR);
        ActivityHelper.setupActivity(IntroActivity.this);

        // The request runs only while the permission is not granted and no rationale is due; in
        // the rationale case nothing is shown or requested here.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(IntroActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // a rationale should be shown; the permission is not requested again here

            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(IntroActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        120);
            }
        }


        pager = findViewById(R.id.viewPager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);

        // This array sets slide order, and its length drives the dot count, the adapter count and
        // the last-page check, so a layout added here updates all three.
        layoutIds = new int[]{
                R.layout.intro_slide1,
                R.layout.intro_slide2,
                R.layout.intro_slide3,
                R.layout.intro_slide4
        };

        // layoutIds and dotsLayout must be set before this call, since updateDots reads both.
        updateDots(START_INDEX);

        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageListener);
    }

    /**
     * Writes "introover" as 100 with apply, then starts MainPageActivity and finishes so back from
     * the main page does not return to the intro.
     */
    public final void openMainPage() {
        SharedPreferences prefs = getSharedPreferences("ratecountvalue", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = prefs.edit();

        editor2.putInt("introover", 100);
        editor2.apply();

        Intent mainIntent = new Intent(IntroActivity.this, MainPageActivity.class);
        IntroActivity.this.startActivity(mainIntent);
        IntroActivity.this.finish();
    }


    /**
     * Each call rebuilds the whole row: old dots are removed, one grey bullet per slide is added,
     * then the dot at position is recoloured; position must lie in 0 to length-1.
     */
    public final void updateDots(int position) {
        int dotsCount = layoutIds.length;
        TextView[] dots = new TextView[dotsCount];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.grey_light_black));
            dotsLayout.addView(dots[i]);
        }

        // Guards the recolour so an empty layoutIds draws no dots and indexes nothing.
        if (dotsCount > 0) {
            dots[position].setTextColor(getResources().getColor(R.color.grey_blue_light));
        }
    }


    public class IntroPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot false and then adding the view by hand lets the view
            // itself be returned as the page key.
            View layout = inflater.inflate(layoutIds[position], container, false);
            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d("destroyItem: ","destroyItem: "+position+container+object);
            // The key is the inflated view, so removing it undoes the addView in instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }
    }

    /**
     * This listener is created with the activity object, before onCreate, which attaches it to the
     * pager.
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        /*Callback method when the scroll state changes; only logged */
        public void onPageScrollStateChanged(int state) {
            Log.d("PageScroll", "onPageScrollStateChanged: " + state);
        }

        /* This method will be invoked when the current page is scrolled,
           either as part of a programmatically initiated smooth scroll or a user initiated touch scroll.
           position - Position index of the first page currently being displayed.
           Page position+1 will be visible if positionOffset is nonzero  */
        public void onPageScrolled(int position, float positionOffset,  int positionOffsetPixels) {
            Log.d("onPageScrolled: ", "onPageScrolled: " + position + positionOffset + positionOffsetPixels);
        }

        public void onPageSelected(int position) {
            updateDots(position);
            // With four slides the last index is 3; only there does next read start and skip hide,
            // and moving back restores both.
            if (position == layoutIds.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }

        }
    };


    public void btnNextClick(View view) {
        ClickLogger.log("btnNextClick: ",view,"btnNextClick: ");
        // From index 2 the target is 3, which is valid, so the pager moves; from index 3 it is 4,
        // not below 4, so the main page opens.
        int current = pager.getCurrentItem() + 1;
        if (current < layoutIds.length) {
            pager.setCurrentItem(current);
        } else {
            openMainPage();
        }
    }


    public void btnSkipClick(View view) {
        Log.d("btnSkipClick: ","btnSkipClick: "+view);
        openMainPage();
    }


}
