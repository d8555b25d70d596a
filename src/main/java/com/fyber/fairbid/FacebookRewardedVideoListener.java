/*
 * Relays Facebook rewarded video callbacks to the fetch future and to the AdDisplay of the wrapped
 * FacebookRewardedAd. Load completes the fetch with the wrapper, and errors complete it with a
 * mapped failure. Impression, click, completion and close feed the display, click, reward and
 * close signals.
 */
package com.fyber.fairbid;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.fyber.fairbid.common.concurrency.AbstractFuture;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

public final class FacebookRewardedVideoListener implements RewardedVideoAdListener {

    public final FacebookRewardedAd rewardedVideoAd;
    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public FacebookRewardedVideoListener(
            FacebookRewardedAd rewardedVideoAd,
            SettableFuture<DisplayableFetchResult> fetchResult
    ) {
        this.rewardedVideoAd = rewardedVideoAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onClick() triggered");
        // Every click is forwarded as a TRUE click event on the wrapper's display.
        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(Boolean.TRUE);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onLoad() triggered");
        // Completes the fetch with the wrapper itself, which later serves as the displayable ad.
        fetchResult.set(new DisplayableFetchResult(rewardedVideoAd));
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Logger.debug("FacebookCachedRewardedVideoAd - onError() triggered - " + adError.getErrorCode() + " - "
                + adError.getErrorMessage() + ".");
        // The failed ad is destroyed before the fetch fails; the error code is only logged, while
        // the mapped failure type and the message are kept.
        rewardedVideoAd.rewardedAd.destroy();
        fetchResult.set(new DisplayableFetchResult(
                new FetchFailure(
                        FacebookNetworkAdapter.toRequestFailure(adError),
                        adError.getErrorMessage())));
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onImpression() triggered");
        // The impression, not an open callback, marks the display as successful.
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
    }

    @Override
    public void onRewardedVideoClosed() {
        Logger.debug("FacebookCachedRewardedVideoAd - onClose() triggered");
        AbstractFuture rewardListener = rewardedVideoAd.adDisplay.rewardListener;
        // The reward becomes FALSE only if completion never fired; an earlier TRUE is kept.
        if (!rewardListener.isDone()) {
            rewardedVideoAd.adDisplay.rewardListener.set(Boolean.FALSE);
        }
        // The reward is settled and the ad destroyed before the close signal, so the reward result
        // is already final when close completes.
        rewardedVideoAd.rewardedAd.destroy();
        rewardedVideoAd.adDisplay.closeListener.set(Boolean.TRUE);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Logger.debug("FacebookCachedRewardedVideoAd - onCompletion() triggered");
        // Completion grants the reward, and a close afterwards no longer changes it.
        rewardedVideoAd.adDisplay.rewardListener.set(Boolean.TRUE);
    }
}
