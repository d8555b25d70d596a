/*
 * Adapts a Vungle banner view to the BannerWrapper interface. Destroying always calls destroyAd
 * and reports success whatever force is. The banner itself is returned as the real view, and
 * refreshing is always allowed.
 */
package com.fyber.fairbid;

import android.view.View;

import com.fyber.fairbid.common.banner.BannerWrapper;
import com.vungle.warren.VungleBanner;

public final class VungleBannerWrapper implements BannerWrapper {

    public VungleBanner banner;

    public VungleBannerWrapper(VungleBanner banner) {
        super();
        this.banner = banner;
    }

    @Override
    public boolean destroyBanner(boolean force) {
        this.banner.destroyAd();
        return true;
    }

    @Override
    public View getRealBannerView() {
        VungleBanner view = this.banner;
        return view;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public int getAdHeight() {
        return -2;
    }

    @Override
    public int getAdWidth() {
        return -2;
    }

    @Override
    public boolean isUsingFullWidth() {
        return false;
    }

    @Override
    public void setSizeChangeListener(OnSizeChangeListener listener) {
    }

}
