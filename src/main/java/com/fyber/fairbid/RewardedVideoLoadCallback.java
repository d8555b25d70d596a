/*
 * Turns Vungle's load callbacks into the outcome of a pending fetch by completing the shared
 * SettableFuture with either the loaded ad or a failure.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

public final class RewardedVideoLoadCallback implements LoadAdCallback {

    public final VungleRewardedVideoAd rewardedVideoAd;
    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public RewardedVideoLoadCallback(
            VungleRewardedVideoAd rewardedVideoAd,
            SettableFuture<DisplayableFetchResult> fetchResult
    ) {
        this.rewardedVideoAd = rewardedVideoAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdLoad(String id) {
        Logger.debug("VungleCachedRewardedVideoAd - onLoad() triggered");
        // Success wraps the ad object itself, not the id; the id argument is used only in logging.
        fetchResult.set(new DisplayableFetchResult(rewardedVideoAd));
    }

    @Override
    public void onError(String id, VungleException exception) {
        Logger.debug("VungleCachedRewardedVideoAd - onFetchError() triggered - id: " + id + " - message: "
                + exception.getLocalizedMessage() + ".");
        // VungleAdapter maps the Vungle exception to a RequestFailure, and the exception's message
        // travels with the FetchFailure so the caller sees why loading failed.
        fetchResult.set(
                new DisplayableFetchResult(
                        new FetchFailure(
                                VungleAdapter.getRequestFailure(exception),
                                exception.getMessage()
                        )
                )
        );
    }
}
