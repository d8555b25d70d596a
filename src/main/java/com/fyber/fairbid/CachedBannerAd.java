/*
 * Wraps a loaded Facebook AdView so it can be shown as a cached banner, reporting the display
 * through the given AdDisplay.
 */
package com.fyber.fairbid;

import com.facebook.ads.AdView;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;

public final class CachedBannerAd extends BaseCachedAd {
    public final AdView bannerAd;
    public final AdDisplay adDisplay;

    public CachedBannerAd(AdView bannerAd, AdDisplay adDisplay) {
        this.bannerAd = bannerAd;
        this.adDisplay = adDisplay;
    }

    /**
     * When i has the 2 bit set, the given adDisplay is ignored and a new empty one is built; for
     * example i = 2 builds one, while i = 1 keeps the argument.
     */
    public CachedBannerAd(AdView bannerAd, AdDisplay adDisplay, int i) {
        this(bannerAd, (i & 2) != 0 ? AdDisplay.newBuilder().build() : adDisplay);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Logger.debug("FacebookCachedBannerAd - onShow() called");
        BannerAdView bannerAdView = new BannerAdView(bannerAd);
        DisplayResult displayResult = new DisplayResult(bannerAdView);
        adDisplay.displayEventStream.sendEvent(displayResult);
        return adDisplay;
    }
}
