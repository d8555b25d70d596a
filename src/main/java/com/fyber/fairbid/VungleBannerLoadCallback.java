/*
 * Turns the Vungle LoadAdCallback for one banner into a result on a SettableFuture of
 * DisplayableFetchResult. A successful load completes the future with the banner ad given at
 * construction. An error completes it with a FetchFailure whose reason comes from
 * VungleAdapter.toRequestFailure and whose text is the exception message.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.error.VungleException;

import kotlin.jvm.internal.Intrinsics;

public final class VungleBannerLoadCallback implements LoadAdCallback {

    public final VungleBannerAd bannerAd;

    public final SettableFuture<DisplayableFetchResult> fetchResult;

    /**
     * Constructs a load callback
     *
     * @param bannerAd - the banner ad delivered when loading succeeds
     * @param fetchResult - a Future that receives the fetch result
     */
    public VungleBannerLoadCallback(VungleBannerAd bannerAd, SettableFuture<DisplayableFetchResult> fetchResult) {
        // A null argument fails here, through Kotlin's parameter check, rather than later inside a
        // callback.
        Intrinsics.checkNotNullParameter(bannerAd, "bannerAd");
        Intrinsics.checkNotNullParameter(fetchResult, "fetchResult");
        this.bannerAd = bannerAd;
        this.fetchResult = fetchResult;
    }

    @Override
    public void onAdLoad(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Logger.debug("VungleCachedBannerAd - onLoad() triggered");
        // The loaded id is not compared with the banner's own id, so any load notification on this
        // callback completes the future.
        fetchResult.set(new DisplayableFetchResult(bannerAd));
    }

    @Override
    public void onError(String id, VungleException exception) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(exception, "exception");
        // The log uses the localized message, while the stored failure uses getMessage.
        Logger.debug("VungleCachedBannerAd - onFetchError() triggered - id: " + id + " - message: "
                + exception.getLocalizedMessage() + ".");
        fetchResult.set(new DisplayableFetchResult(new FetchFailure(VungleAdapter.toRequestFailure(exception), exception.getMessage())));
    }
}
