/*
 * Represents a cached Vungle rewarded video placement. Availability is asked of Vungle for the
 * instance id on each call. show either plays the ad with the shared config and a callback tied to
 * this object, or signals NOT_READY. The same AdDisplay is returned each time, so callers observe
 * results through its event streams.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;

public final class VungleRewardedVideoAd extends BaseCachedAd {
    public final String instanceId;
    public final AdConfig globalConfig;
    public final AdDisplay adDisplay;

    public VungleRewardedVideoAd(
            String instanceId,
            AdConfig globalConfig,
            AdDisplay adDisplay
    ) {
        this.instanceId = instanceId;
        this.globalConfig = globalConfig;
        this.adDisplay = adDisplay;
    }

    @Override
    public boolean isAvailable() {
        return Vungle.canPlayAd(instanceId);
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Logger.debug("VungleCachedRewardedVideoAd - show() called");

        AdDisplay adDisplay = this.adDisplay;

        if (!Vungle.canPlayAd(instanceId)) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        } else {
            VungleRewardedVideoAdCallback callback = new VungleRewardedVideoAdCallback(this);
            Vungle.playAd(instanceId, globalConfig, callback);
        }

        return adDisplay;
    }

    // flag 4 in defaults builds a new AdDisplay; otherwise the passed one is used
    public VungleRewardedVideoAd(String instanceId, AdConfig globalConfig, AdDisplay adDisplay, int defaults) {
        // Example: defaults 5 has bit 4 set and builds a fresh AdDisplay, while defaults 3 does
        // not and keeps the one passed in.
        this(instanceId, globalConfig, (defaults & 4) != 0 ? AdDisplay.newBuilder().build() : adDisplay);
    }
}
