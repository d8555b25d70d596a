/*
 * Turns Facebook interstitial callbacks into the SDK's fetch future and display streams. A
 * successful load completes fetchResult with the wrapped ad. An error destroys the native ad and
 * completes fetchResult with a FetchFailure built through FacebookNetworkAdapter.toRequestFailure.
 * Click, displayed and dismissed callbacks go to the wrapped ad's AdDisplay click stream, display
 * stream and close listener.
 */
package com.fyber.fairbid;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

import kotlin.jvm.internal.Intrinsics;

public final class FacebookInterstitialAdListener implements InterstitialAdListener {

    public final FacebookInterstitialAd ad;
    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public FacebookInterstitialAdListener(FacebookInterstitialAd interstitialAd, SettableFuture<DisplayableFetchResult> fetchResult) {
        Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
        Intrinsics.checkNotNullParameter(fetchResult, "fetchResult");
        this.ad = interstitialAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onError(Ad interstitialAd, AdError error) {
        Intrinsics.checkNotNullParameter(interstitialAd, "ad");
        Intrinsics.checkNotNullParameter(error, "error");
        Logger.debug("FacebookCachedInterstitialAd - onError() triggered - " + error.getErrorCode() + " - "
                + error.getErrorMessage() + ".");
        // The native ad is destroyed before the failure is reported, so its resources are released
        // even if nothing consumes the future.
        ad.interstitialAd.destroy();
        // The error message is used twice, in the log line above and as the failure's message.
        fetchResult.set(new DisplayableFetchResult(new FetchFailure(FacebookNetworkAdapter.toRequestFailure(error), error.getErrorMessage())));
    }

    @Override
    public void onAdLoaded(Ad interstitialAd) {
        Intrinsics.checkNotNullParameter(interstitialAd, "ad");
        Logger.debug("FacebookCachedInterstitialAd - onLoad() triggered");
        // The future carries the FacebookInterstitialAd wrapper, whose show() is what later
        // displays this ad.
        fetchResult.set(new DisplayableFetchResult(ad));
    }

    @Override
    public void onAdClicked(Ad interstitialAd) {
        Intrinsics.checkNotNullParameter(interstitialAd, "ad");
        Logger.debug("FacebookCachedInterstitialAd - onClick() triggered");
        ad.adDisplay.clickEventStream.sendEvent(Boolean.TRUE);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        Intrinsics.checkNotNullParameter(ad, "ad");
    }

    @Override
    public void onInterstitialDisplayed(Ad interstitialAd) {
        Intrinsics.checkNotNullParameter(interstitialAd, "ad");
        Logger.debug("FacebookCachedInterstitialAd - onImpression() triggered");
        ad.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
    }

    @Override
    public void onInterstitialDismissed(Ad interstitialAd) {
        Intrinsics.checkNotNullParameter(interstitialAd, "ad");
        Logger.debug("FacebookCachedInterstitialAd - onClose() triggered");
        ad.interstitialAd.destroy();
        // Completing closeListener with true runs any close callbacks registered on this
        // AdDisplay, such as those AutoRequestRebooter adds.
        ad.adDisplay.closeListener.set(Boolean.TRUE);
    }
}
