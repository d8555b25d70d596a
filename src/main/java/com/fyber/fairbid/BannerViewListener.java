/*
 * Callbacks for a banner view that has been loaded, shown in an activity, or clicked.
 */
package com.fyber.fairbid;

import android.app.Activity;

import com.fyber.fairbid.ads.banner.internal.BannerView;

public interface BannerViewListener {
    void onBannerLoaded(BannerView bannerView);

    void onBannerShown(BannerView bannerView, Activity activity);

    void onBannerClicked(BannerView bannerView);
}
