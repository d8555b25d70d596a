/*
 * Wraps a Vungle banner load as a Runnable so it can be posted elsewhere. Running it loads the
 * request's instance id and size and reports to the stored callback.
 */
package com.fyber.fairbid;

import com.vungle.warren.Banners;

public final class BannerLoadTask implements Runnable {
   public final VungleBannerAd request;
   public final VungleBannerLoadCallback listener;

   @Override
   public final void run() {
      Banners.loadBanner(this.request.instanceId, this.request.bannerSize, this.listener);
   }

   public BannerLoadTask(VungleBannerAd request, VungleBannerLoadCallback listener) {
   
      this.request = request;
      this.listener = listener;
   
   }

}
