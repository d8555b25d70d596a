/*
 * Holds a Vungle interstitial placement id, the ad config to play it with, and the AdDisplay that
 * reports the outcome. isAvailable and show both ask the SDK whether the placement can play right
 * now. show either sends NOT_READY on the display stream or starts playback with a callback bound
 * to this object, and returns the same AdDisplay in both cases.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;

import kotlin.jvm.internal.Intrinsics;

public final class VungleCachedInterstitialAd extends BaseCachedAd {

    public final String instanceId;
    public final AdConfig globalConfig;
    public final AdDisplay adDisplay;

    public VungleCachedInterstitialAd(String instanceId, AdConfig globalConfig,
                                      AdDisplay adDisplay) {
        // Each check throws at once if the argument is null, so all three fields are always
        // non-null.
        Intrinsics.checkNotNullParameter(instanceId, "instanceId");
        Intrinsics.checkNotNullParameter(globalConfig, "globalConfig");
        Intrinsics.checkNotNullParameter(adDisplay, "adDisplay");

        this.instanceId = instanceId;
        this.globalConfig = globalConfig;
        this.adDisplay = adDisplay;
    }

    // Bit 4 of the mask selects a freshly built AdDisplay instead of the given one
    public VungleCachedInterstitialAd(String instanceId, AdConfig globalConfig, AdDisplay adDisplay,
                                      int defaultsMask) {
        // For example, a mask of 4 replaces the given display with a new one, while a mask of 2
        // keeps it.
        this(instanceId, globalConfig,
                (defaultsMask & 4) != 0 ? AdDisplay.newBuilder().build() : adDisplay);
    }

    @Override
    public boolean isAvailable() {
        return Vungle.canPlayAd(instanceId);
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Intrinsics.checkNotNullParameter(mediationRequest, "mediationRequest");

        Logger.debug("VungleCachedInterstitialAd - show() called");
        AdDisplay adDisplay = this.adDisplay;
        // Readiness is checked again at show time because the ad can stop being playable after the
        // fetch reported it available.
        if (!Vungle.canPlayAd(instanceId)) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        } else {
            VungleInterstitialAdCallback playAdCallback =
                    new VungleInterstitialAdCallback(this);
            Vungle.playAd(instanceId, globalConfig, playAdCallback);
        }
        return adDisplay;
    }
}
