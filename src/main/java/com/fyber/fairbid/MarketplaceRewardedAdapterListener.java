/*
 * Turns the marketplace rewarded-ad load callbacks into a result on a SettableFuture of
 * DisplayableFetchResult, which the adapter's caller waits on. A load failure completes the future
 * with a FetchFailure whose reason comes from the adapter's error mapping and whose text is the
 * error message. A successful load completes it with a rewarded display object bound to the same
 * adapter.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.marketplace.fairbid.bridge.MarketplaceAdLoadError;
import com.fyber.marketplace.fairbid.bridge.MarketplaceBridgeAd;
import com.fyber.marketplace.fairbid.bridge.MarketplaceRewardedAd;
import com.fyber.marketplace.fairbid.bridge.MarketplaceRewardedListener;

public class MarketplaceRewardedAdapterListener implements MarketplaceRewardedListener {
    public final SettableFuture<DisplayableFetchResult> future;
    public final MarketplaceInterstitialAdapter adapter;

    public MarketplaceRewardedAdapterListener(final MarketplaceInterstitialAdapter adapter,
                                              final SettableFuture<DisplayableFetchResult> future) {
        this.adapter = adapter;
        this.future = future;
    }

    @Override
    public void onAdLoadFailed(final MarketplaceAdLoadError error) {
        Logger.error("VampAdapter - Failed to load Rewarded Ad from Fyber Marketplace. Error: " + error);
        FetchFailure fetchFailure = new FetchFailure(
                MarketplaceInterstitialAdapter.mapLoadError(adapter, error),
                error.getErrorMessage()
        );

        future.set(new DisplayableFetchResult(fetchFailure));
    }

    @Override
    public void onAdLoaded(final MarketplaceBridgeAd rewardedAd) {
        // The loaded ad is cast to MarketplaceRewardedAd, so any other bridge ad type throws
        // ClassCastException before the future is set.
        MarketplaceInterstitialAdapter.MarketplaceRewardedDisplay marketplaceRewardedDisplay =
                adapter.new MarketplaceRewardedDisplay((MarketplaceRewardedAd) rewardedAd);

        DisplayableFetchResult result = new DisplayableFetchResult(marketplaceRewardedDisplay);
        future.set(result);
    }
}
