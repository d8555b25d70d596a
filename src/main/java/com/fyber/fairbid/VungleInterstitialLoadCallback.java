/*
 * Completes a fetch future from Vungle's load callbacks for one cached interstitial. A successful
 * load sets the future to a result holding the ad, and an error sets it to a fetch failure mapped
 * from the Vungle exception. No other state is touched.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

public final class VungleInterstitialLoadCallback implements LoadAdCallback {
    public final VungleCachedInterstitialAd interstitialAd;
    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public VungleInterstitialLoadCallback(
            VungleCachedInterstitialAd interstitialAd,
            SettableFuture<DisplayableFetchResult> fetchResult
    ) {
        this.interstitialAd = interstitialAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdLoad(String id) {
        Logger.debug("VungleCachedInterstitialAd - onLoad() triggered");
        fetchResult.set(new DisplayableFetchResult(interstitialAd));
    }

    @Override
    public void onError(String id, VungleException exception) {
        Logger.debug("VungleCachedInterstitialAd - onFetchError() triggered - id: " + id + " - message: "
                + exception.getLocalizedMessage() + ".");
        // The failure keeps exception.getMessage(), while the log line uses the localized message;
        // the id passed by Vungle appears only in the log.
        fetchResult.set(new DisplayableFetchResult(new FetchFailure(
                VungleAdapter.getRequestFailure(exception),
                exception.getMessage()
        )));
    }
}
