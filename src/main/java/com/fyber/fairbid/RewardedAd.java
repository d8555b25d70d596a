/*
 * Relays rewarded-ad lifecycle events to the RewardedListener held in pendingResult and turns the
 * numeric placement into a string. Every callback reads the listener anew and does nothing when
 * none is set. Display events also hook the ad's reward future, so its outcome reaches
 * onCompletion.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.rewarded.RewardedListener;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.Constants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class RewardedAd extends LifecycleEvents<RewardedListener> {

    public RewardedAd(AutoRequestController autoRequestController, ScheduledExecutorService executorService, ExecutorService executor) {
        super(Constants.AdType.REWARDED, autoRequestController, executorService, executor);
    }

    @Override
    public void onShowResult(int placement, boolean showAvailable) {
        RewardedListener listener = pendingResult.get();
        if (listener != null) {
            if (showAvailable) {
                listener.onAvailable(Integer.toString(placement));
            } else {
                listener.onUnavailable(Integer.toString(placement));
            }
        }
    }

    @Override
    public void onShowFailure(int placement, ImpressionData impressionData) {
        RewardedListener listener = pendingResult.get();
        if (listener != null) {
            listener.onShowFailure(Integer.toString(placement), impressionData);
        }
    }

    @Override
    public void onImpressionPriced(int placement, ImpressionData impressionData) {
        RewardedListener listener = pendingResult.get();
        if (listener != null) {
            listener.onShow(String.valueOf(placement), impressionData);
        }
    }

    @Override
    public void onAdClicked(int placement) {
        RewardedListener listener = pendingResult.get();
        if (listener != null) {
            listener.onClick(String.valueOf(placement));
        }
    }

    @Override
    public void onAdDismissed(int placement) {
        RewardedListener listener = pendingResult.get();
        if (listener != null) {
            listener.onHide(Integer.toString(placement));
        }
    }

    @Override
    public void onAdShown(int placement) {
        RewardedListener listener = pendingResult.get();
        if (listener != null) {
            listener.onRequestStart(Integer.toString(placement));
        }
    }

    @Override
    public void onAdDisplayEvent(AdEventBus.DisplayEvent displayEvent) {
        // The base class handles the event first; the reward hook below is added on top of that
        // handling.
        super.onAdDisplayEvent(displayEvent);

        int placement = displayEvent.index;
        AdDisplay adDisplay = displayEvent.adDisplay;
        // Without an AdDisplay there is no reward future to watch, so no completion callback is
        // sent.
        if (adDisplay != null) {
            adDisplay.rewardListener.addListener(
              (f, t) -> onRewardCompletion(placement, f, t),
              executor);
        }
    }

    private void onRewardCompletion(int placement, Boolean completion, Throwable throwable) {
        // A null completion, such as when only a throwable arrives, counts as not completed, so
        // the listener gets onCompletion(placement, false).
        boolean isCompleted = completion != null && completion;

        RewardedListener listener = pendingResult.get();
        if (listener != null) {
            listener.onCompletion(Integer.toString(placement), isCompleted);
        }
    }
}
