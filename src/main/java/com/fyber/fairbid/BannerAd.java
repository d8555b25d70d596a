/*
 * Drives one banner placement through fetch and display, keeping isLoading and isReady current and
 * calling notifyObservers after each change. load() drops any earlier banner and asks
 * networkPlacementManager to fetch. On a successful fetch it waits on the placement's display
 * event future, which carries the BannerWrapper. Failures at either stage go to reportFailure, and
 * both callbacks run on executor.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchResult;

public class BannerAd extends AdStateObserver {

    public BannerWrapper bannerWrapper;

    public BannerAd(NetworkPlacementManager.PlacementMetadata adRequest,
                    NetworkPlacementManager networkPlacementManager) {
        super(adRequest, networkPlacementManager);
    }

    /**
     * Releases the banner and clears both flags, so observers see the ad as neither loading nor
     * ready.
     */
    public void destroy() {
        if (bannerWrapper != null) {
            bannerWrapper.destroyBanner(true);
        }

        bannerWrapper = null;
        isReady = false;
        isLoading = false;
        notifyObservers();
    }

    public void load() {
        if (bannerWrapper != null) {
            bannerWrapper.destroyBanner(true);
            bannerWrapper = null;
        }

        isLoading = true;
        notifyObservers();

        networkPlacementManager.fetch(adRequest).addListener(
          (f, t) -> onFetchResult(f, t), executor);
    }

    /**
     * A non-null result decides the outcome; the throwable is checked only when the result is
     * null, and if both are null the state is left as it was.
     */
    private void onFetchResult(FetchResult fetchResult, Throwable throwable) {
        if (fetchResult != null) {
            if (fetchResult.isSuccess()) {
                networkPlacementManager.getAdDisplay(adRequest).displayEventStream.eventFuture.addListener(
                  (f, t) -> onDisplayResult(f, t), executor);
            } else {
                isLoading = false;
                notifyObservers();
                if (fetchResult.getFetchFailure() != null) {
                    reportFailure(fetchResult.getFetchFailure());
                }
            }

            return;
        }

        if (throwable != null) {
            isLoading = false;
            notifyObservers();
            reportFailure(RequestFailure.UNKNOWN);
        }
    }

    private void onDisplayResult(DisplayResult displayResult, Throwable throwable) {
        if (displayResult == null) {
            reportFailure(RequestFailure.UNKNOWN);
        } else if (displayResult.isSuccess()) {
            bannerWrapper = displayResult.getBannerWrapper();
            isReady = true;
        } else {
            reportFailure(displayResult.getFetchFailure());
        }

        // Reached on every path, so loading ends whether display succeeded, failed or returned
        // null.
        isLoading = false;
        notifyObservers();
    }
}
