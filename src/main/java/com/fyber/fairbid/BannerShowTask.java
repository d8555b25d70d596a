/*
 * Runnable that looks up the Vungle banner for a cached ad's instance id and size, and reports
 * exactly one event on that ad's display stream. A banner that is found is wrapped and sent as a
 * display result, and a missing one is sent as NOT_READY.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.vungle.warren.Banners;
import com.vungle.warren.VungleBanner;

public final class BannerShowTask implements Runnable {
    public final AdDisplay display;
    public final VungleBannerAd bannerAd;

    @Override
    public final void run() {
        VungleBanner banner = Banners.getBanner(this.bannerAd.instanceId, this.bannerAd.bannerSize, null);
        // A null banner still produces an event, so whoever waits on the display stream gets an
        // answer either way.
        if (banner != null) {
            VungleBannerWrapper wrapper = new VungleBannerWrapper(banner);
            DisplayResult result = new DisplayResult(wrapper);
            this.display.displayEventStream.sendEvent(result);
        } else {
            this.display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        }
    }

    public BannerShowTask(AdDisplay display, VungleBannerAd bannerAd) {
        this.display = display;
        this.bannerAd = bannerAd;
    }
}
