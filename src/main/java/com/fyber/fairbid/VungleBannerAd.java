/*
 * Cached Vungle banner that holds an instance id, a banner size and an AdDisplay. show returns the
 * display at once and submits a BannerShowTask to the executor pool; the task later looks up the
 * banner and posts the result to that same display. A second constructor takes a defaults mask
 * that can swap in a freshly built display.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.vungle.warren.AdConfig;

public final class VungleBannerAd extends BaseCachedAd {
    public final String instanceId;
    public final AdConfig.AdSize bannerSize;
    public final AdDisplay display;

    public VungleBannerAd(String instanceId, AdConfig.AdSize bannerSize, AdDisplay display) {
        this.instanceId = instanceId;
        this.bannerSize = bannerSize;
        this.display = display;
    }

    @Override
    public boolean isAvailable() {
        // Returns true without checking that the banner exists; a missing banner surfaces later as
        // NOT_READY from BannerShowTask.
        return true;
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Logger.debug("VungleCachedBannerAd - show() called");
        AdDisplay adDisplay = this.display;
        // Because the task runs on the pool, the returned display receives its result
        // asynchronously, after show has returned.
        ExecutorPool.getExecutor().submit(new BannerShowTask(adDisplay, this), true);
        return adDisplay;
    }

    public VungleBannerAd(String instanceId, AdConfig.AdSize bannerSize, AdDisplay display, int defaultsMask) {
        // The display is chosen by defaultDisplay before delegating to the three-argument
        // constructor.
        this(instanceId, bannerSize, defaultDisplay(display, defaultsMask));
    }

    // Bit 4 of the mask asks for a freshly built AdDisplay instead of the given one.
    private static AdDisplay defaultDisplay(AdDisplay display, int defaultsMask) {
        AdDisplay result;
        // For example, a mask of 6 gives 6 & 4 = 4, which is nonzero, so a new display is built; a
        // mask of 3 gives 3 & 4 = 0, so the given display is kept.
        if ((defaultsMask & 4) != 0) {
            AdDisplay.Builder builder = AdDisplay.newBuilder();
            result = builder.build();
        } else {
            result = display;
        }

        return result;
    }
}
