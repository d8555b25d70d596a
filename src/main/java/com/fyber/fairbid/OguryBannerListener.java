/*
 * Receives Ogury banner callbacks for one fetch: a load completes the fetch future with the cached
 * banner, an error completes it with a FetchFailure, and clicks are forwarded to the banner's
 * display click stream. Display and close callbacks are ignored.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.ogury.core.OguryError;
import com.ogury.ed.OguryBannerAdListener;

public final class OguryBannerListener implements OguryBannerAdListener {
    
    public final SettableFuture<DisplayableFetchResult> fetchResult;
    public final OguryCachedBannerAd cachedBannerAd;

    public OguryBannerListener(final SettableFuture<DisplayableFetchResult> fetchResult,
                               final OguryCachedBannerAd oguryCachedBannerAd) {
        this.fetchResult = fetchResult;
        this.cachedBannerAd = oguryCachedBannerAd;
    }

    /** Invoked when a Banner Ad is loaded. */
    @Override public void onAdLoaded() {
        // The fetch succeeds with the cached banner itself as the displayable result.
        fetchResult.set(new DisplayableFetchResult(cachedBannerAd));
    }

    /** If there is an error with Banner Ad, return the error */
    @Override public void onAdError(final OguryError e) {
        // a missing error or one of Ogury's no-fill codes is reported as no fill
        boolean noFill = (e == null
                || e.getErrorCode() == 2001
                || e.getErrorCode() == 2008
                || e.getErrorCode() == 2009);

        // For example code 2008 gives NO_FILL with the error's message, or "No fill" when the
        // error or its message is null.
        if(noFill) {
            FetchFailure fetchFailure = new FetchFailure(RequestFailure.NO_FILL, (e != null && e.getMessage() != null) ? e.getMessage() : "No fill");
            fetchResult.set(new DisplayableFetchResult(fetchFailure));
        } else {
            // Other codes are mapped one by one: 2003 gives UNAVAILABLE, 0 gives NETWORK_ERROR,
            // 2004 gives ADAPTER_NOT_STARTED, and an unlisted code such as 1234 gives UNKNOWN.
            RequestFailure failureReason;
            if (e != null) {
                switch (e.getErrorCode()) {
                    case 2001:
                    case 2008:
                    case 2009:
                        failureReason = RequestFailure.NO_FILL;
                        break;
                    case 2003:
                        failureReason = RequestFailure.UNAVAILABLE;
                        break;
                    case 2002:
                    case 2005:
                    case 2007:
                        failureReason = RequestFailure.INTERNAL;
                        break;
                    case 0:
                        failureReason = RequestFailure.NETWORK_ERROR;
                        break;
                    case 2004:
                    case 2006:
                        failureReason = RequestFailure.ADAPTER_NOT_STARTED;
                        break;
                    default:
                        failureReason = RequestFailure.UNKNOWN;
                }
            } else {
                failureReason = RequestFailure.UNKNOWN;
            }

            // Falls back to "Unknown error" when the error carries no message.
            FetchFailure fetchFailure = new FetchFailure(failureReason, (e != null && e.getMessage() != null) ? e.getMessage() : "Unknown error");
            fetchResult.set(new DisplayableFetchResult(fetchFailure));
        }
    }

    /**
     * Display is not forwarded to the banner's AdDisplay.
     */
    @Override public void onAdDisplayed() { }

    @Override public void onAdClicked() {
        // Forwards each click to the cached banner's AdDisplay.
        cachedBannerAd.adDisplay.clickEventStream.sendEvent(true);
    }

    /**
     * Close is not forwarded either.
     */
    @Override public void onAdClosed() { }
}
