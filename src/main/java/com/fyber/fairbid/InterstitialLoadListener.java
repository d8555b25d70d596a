/*
 * Turns marketplace interstitial load callbacks into a result on the given SettableFuture. A
 * loaded ad is wrapped in the adapter's MarketplaceAdResult inside a DisplayableFetchResult. A
 * load error is mapped through the adapter to a RequestFailure and set as a FetchFailure. Both
 * paths complete the future normally, so callers inspect the result instead of catching an
 * exception.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.marketplace.fairbid.bridge.MarketplaceAdLoadError;
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridgeAd;
import com.fyber.marketplace.fairbid.bridge.MarketplaceInterstitialAd;
import com.fyber.marketplace.fairbid.bridge.MarketplaceInterstitialListener;

public class InterstitialLoadListener implements MarketplaceInterstitialListener {
    public final MarketplaceInterstitialAdapter adapter;
    public final SettableFuture<DisplayableFetchResult> future;

    public InterstitialLoadListener(
            MarketplaceInterstitialAdapter adapter,
            SettableFuture<DisplayableFetchResult> future) {
        this.adapter = adapter;
        this.future = future;
    }

    @Override
    public void onAdLoaded(MarketplaceBridgeAd bridgeAd) {
        // The cast expects an interstitial bridge ad; any other type throws ClassCastException and
        // leaves the future unset.
        final MarketplaceInterstitialAd ad = (MarketplaceInterstitialAd) bridgeAd;
        final MarketplaceInterstitialAdapter.MarketplaceAdResult result;
        // Inner-class creation ties the result to this adapter instance.
        result = adapter. new MarketplaceAdResult(ad);
        final DisplayableFetchResult fetchResult = new DisplayableFetchResult(result);
        future.set(fetchResult);
    }

    @Override
    public void onAdLoadFailed(MarketplaceAdLoadError error) {
        Logger.error(
                "VampAdapter - Failed to load Interstitial Ad from Fyber Marketplace. "
                        + "Error: " + error
        );

        final RequestFailure requestFailure = MarketplaceInterstitialAdapter.getRequestFailure(adapter, error);
        final FetchFailure fetchFailure = new FetchFailure(
                requestFailure,
                error.getErrorMessage()
        );

        future.set(new DisplayableFetchResult(fetchFailure));
    }
}
