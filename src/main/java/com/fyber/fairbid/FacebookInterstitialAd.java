/*
 * Wraps a Facebook InterstitialAd together with the AdDisplay that receives its events.
 * Availability mirrors isAdLoaded. show either displays the native ad or sends NOT_READY on the
 * display stream. show always returns the same AdDisplay, so callers see the later display, click
 * and close events that FacebookInterstitialAdListener forwards to it.
 */
package com.fyber.fairbid;

import com.facebook.ads.InterstitialAd;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;

import kotlin.jvm.internal.Intrinsics;

public final class FacebookInterstitialAd extends BaseCachedAd {

    public final InterstitialAd interstitialAd;
    public final AdDisplay adDisplay;

    public FacebookInterstitialAd(InterstitialAd interstitialAd, AdDisplay adDisplay) {
        Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
        Intrinsics.checkNotNullParameter(adDisplay, "adDisplay");
        this.interstitialAd = interstitialAd;
        this.adDisplay = adDisplay;
    }

    /**
     * With a mask of 2 or 3, a fresh AdDisplay replaces the given one; with 0 or 1 the given one
     * is kept. The non-null check therefore applies to adDisplay only when that bit is clear.
     */
    public FacebookInterstitialAd(InterstitialAd interstitialAd, AdDisplay adDisplay, int mask) {
        this(interstitialAd, defaultDisplay(adDisplay, mask));
    }

    @Override
    public boolean isAvailable() {
        return interstitialAd.isAdLoaded();
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Intrinsics.checkNotNullParameter(mediationRequest, "mediationRequest");
        Logger.debug("FacebookCachedInterstitialAd - show() called");

        AdDisplay adDisplay = this.adDisplay;
        // Load state is checked again at show time, so an ad that is not loaded reports NOT_READY
        // instead of calling show on the native ad.
        if (!interstitialAd.isAdLoaded()) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        } else {
            interstitialAd.show();
        }
        // The same AdDisplay is returned whether or not show was called.
        return adDisplay;
    }

    // Builds a default AdDisplay when bit 2 of the mask is set, otherwise keeps the given one.
    private static AdDisplay defaultDisplay(AdDisplay adDisplay, int mask) {
        if ((mask & 2) != 0) {
            AdDisplay build = AdDisplay.newBuilder().build();
            Intrinsics.checkNotNullExpressionValue(build, "AdDisplay.newBuilder().build()");
            return build;
        }
        return adDisplay;
    }
}
