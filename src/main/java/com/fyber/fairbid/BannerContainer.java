/*
 * Places a banner view into a fixed container when it is shown, and detaches it from whatever
 * parent holds it when it is clicked. Loading needs no action. The container is set at
 * construction and receives each shown banner.
 */
package com.fyber.fairbid;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.banner.internal.BannerView;

/**
 * Simple implementation that shows the banner on the given container view.
 */
public class BannerContainer implements BannerViewListener {

    public ViewGroup container;

    public BannerContainer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void onBannerShown(BannerView view, Activity activity) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(view, params);
    }

    @Override
    public void onBannerClicked(BannerView view) {
        // A banner that is not attached has a null parent, so the removal is skipped.
        ViewParent parent = view.getParent();
        if (parent != null) {
            ((ViewManager) parent).removeView(view);
        }
    }

    @Override
    public void onBannerLoaded(BannerView view) {
    }
}
