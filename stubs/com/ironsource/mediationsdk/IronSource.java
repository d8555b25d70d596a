package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Stand-in for the IronSource ad SDK (an ad service, not served): it starts, never has an ad or an
 * offerwall to show, tells its listeners so (availability false, show failed) on the main looper,
 * and a requested interstitial load stays pending.
 */
public final class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL }

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static RewardedVideoListener rewardedVideoListener;
    private static InterstitialListener interstitialListener;
    private static OfferwallListener offerwallListener;

    private IronSource() {}

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        // Only listeners set when this post runs hear false. Nothing reports availability again,
        // and the interstitial listener hears nothing.
        handler.post(() -> {
            if (rewardedVideoListener != null) rewardedVideoListener.onRewardedVideoAvailabilityChanged(false);
            if (offerwallListener != null) offerwallListener.onOfferwallAvailable(false);
        });
    }

    public static void setAdaptersDebug(boolean enabled) {}

    public static void setUserId(String userId) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {}

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        InterstitialListener listener = interstitialListener;
        if (listener != null) handler.post(() -> listener.onInterstitialAdShowFailed(noFill()));
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
        RewardedVideoListener listener = rewardedVideoListener;
        if (listener != null) handler.post(() -> listener.onRewardedVideoAdShowFailed(noFill()));
    }

    public static void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public static boolean isOfferwallAvailable() {
        return false;
    }

    public static void showOfferwall() {
        OfferwallListener listener = offerwallListener;
        if (listener != null) handler.post(() -> listener.onOfferwallShowFailed(noFill()));
    }

    private static IronSourceError noFill() {
        return new IronSourceError(509, "No ads to show");
    }
}
