/*
 * Bridges a marketplace banner load to a future. On failure the error is logged, turned into a
 * RequestFailure through the owning adapter, and set as a failed DisplayableFetchResult carrying
 * the error message. On success the loaded ad is wrapped in the owner's BannerAdWrapper and set as
 * the result. Whoever waits on the future gets the outcome of whichever callback fires.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.marketplace.fairbid.bridge.MarketplaceAdLoadError;
import com.fyber.marketplace.fairbid.bridge.MarketplaceBannerAd;
import com.fyber.marketplace.fairbid.bridge.MarketplaceBannerListener;
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridgeAd;

public class BannerLoadListener implements MarketplaceBannerListener {

    public final SettableFuture future;

    public final MarketplaceInterstitialAdapter owner;

    public BannerLoadListener(final MarketplaceInterstitialAdapter owner,
            final SettableFuture future) {
        this.owner = owner;
        this.future = future;
    }

    @Override
    public void onAdLoadFailed(final MarketplaceAdLoadError error) {
        Logger.error("VampAdapter - Failed to load Banner Ad from Fyber Marketplace. Error: " + error);
        RequestFailure requestFailure = MarketplaceInterstitialAdapter.toRequestFailure(this.owner, error);
        future.set(new DisplayableFetchResult(
                new FetchFailure(requestFailure, error.getErrorMessage())));
    }

    @Override
    public void onAdLoaded(final MarketplaceBridgeAd ad) {
        // Casts to MarketplaceBannerAd, so the ad delivered here must be a banner. The wrapper is
        // an inner-class instance bound to owner.
        final MarketplaceInterstitialAdapter.BannerAdWrapper wrapper =
                this.owner.new BannerAdWrapper((MarketplaceBannerAd) ad);
        future.set(new DisplayableFetchResult(wrapper));
    }

}
