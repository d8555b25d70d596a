/*
 * Bridges Facebook ad callbacks for one cached banner into the SDK's own signals. A load or an
 * error completes the shared fetch future, while clicks and impressions go to the banner's display
 * event streams. The future is completed either with the banner itself or with a fetch failure
 * built from the Facebook error.
 */
package com.fyber.fairbid;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

public final class FacebookBannerListener implements AdListener {
    public final CachedBannerAd cachedBannerAd;
    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public FacebookBannerListener(
            CachedBannerAd bannerAd,
            SettableFuture<DisplayableFetchResult> fetchResult
    ) {
        this.cachedBannerAd = bannerAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.debug("FacebookCachedBannerAd - onLoad() triggered");
        fetchResult.set(new DisplayableFetchResult(cachedBannerAd));
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Logger.debug("FacebookCachedBannerAd - onError() triggered - " + adError.getErrorCode() + " - "
                + adError.getErrorMessage() + ".");
        // The display stream is told first and the view is destroyed before the future completes,
        // so the failed banner is already torn down by the time a fetch listener runs.
        DisplayResult result = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR,
                adError.getErrorMessage(), FacebookNetworkAdapter.toRequestFailure(adError)));
        cachedBannerAd.adDisplay.displayEventStream.sendEvent(result);
        cachedBannerAd.adView.destroy();
        fetchResult.set(new DisplayableFetchResult(new FetchFailure(
                FacebookNetworkAdapter.toRequestFailure(adError),
                adError.getErrorMessage()
        )));
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.debug("FacebookCachedBannerAd - onClick() triggered");
        cachedBannerAd.adDisplay.clickEventStream.sendEvent(Boolean.TRUE);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Logger.debug("FacebookCachedBannerAd - onImpression() triggered");
        // An impression logged by Facebook is what counts here as a successful display.
        cachedBannerAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
    }
}
