/*
 * Runnable that logs the container and then asks it to hide the banner view stored with it in the
 * same BannerContainer.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Logger;

public class BannerHideTask implements Runnable {
    public final BannerManager.BannerContainer container;

    public BannerHideTask(BannerManager.BannerContainer container) {
        this.container = container;
    }

    @Override
    public void run() {
        Logger.debug("Banner - hide - container: " + container.container);
        container.container.hideBanner(container.bannerView);
    }
}
