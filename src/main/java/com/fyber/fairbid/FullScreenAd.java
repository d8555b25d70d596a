/*
 * Keeps loading and readiness flags for one ad request and notifies observers whenever they
 * change. load sets isLoading and starts a fetch through the NetworkPlacementManager, whose result
 * arrives on the executor at onFetchResult. listenForClose hooks the display's close event so that
 * dismiss runs when it fires, and both paths end by updating readiness and notifying.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;

/**
 * Tracks load and readiness state of one interstitial or rewarded placement for observers.
 */
public class FullScreenAd extends AdStateObserver {

    public FullScreenAd(NetworkPlacementManager.PlacementMetadata adRequest,
                        NetworkPlacementManager networkPlacementManager) {
        super(adRequest, networkPlacementManager);
    }

    public void load() {
        this.isLoading = true;
        // Observers see the loading state before the fetch starts.
        notifyObservers();

        networkPlacementManager.fetch(adRequest).addListener(
          (f, t) -> onFetchResult(f, t), executor);
    }

    /**
     * After the displayed ad closes, readiness is recomputed and observers are notified.
     */
    public void listenForClose() {
        networkPlacementManager.getAdDisplay(adRequest).closeListener.addListener(
          () -> dismiss(), executor);

        // Readiness is also refreshed right away, without waiting for the close.
        refreshReadiness();
    }

    private void onFetchResult(FetchResult fetchResult, Throwable throwable) {

        // Loading ends on every fetch outcome, before readiness is updated.
        this.isLoading = false;

        if (fetchResult != null) {
            if (fetchResult.isSuccess()) {

                // Set directly on success; every other outcome recomputes readiness instead.
                isReady = true;
            } else {
                refreshReadiness();
                if (fetchResult.getFetchFailure() != null) {
                    // A failed result that carries no failure object updates readiness but reports
                    // nothing.
                    reportFailure(fetchResult.getFetchFailure());
                }
            }
        } else {
            // The fetch future failed without a result; this is reported as UNKNOWN.
            refreshReadiness();
            reportFailure(RequestFailure.UNKNOWN);
        }

        notifyObservers();

    }

    private void dismiss() {
        refreshReadiness();
        notifyObservers();
    }

}
