/*
 * Turns a waterfall audit result for one placement into controller events: on success it stops the
 * placement's retry and posts a show-completed event; otherwise it posts show-failed and, when
 * auto-requesting is enabled, schedules a retry through the placement's AutoRequestRetry unless
 * one is already pending.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.concurrent.ScheduledFuture;

/**
 * Callback class for notifying {@link AutoRequestController} about the status of a placement
 */
public class WaterfallAuditCallback extends FutureCallbacks.AuditCallback {

    public final LifecycleEvents controller;
    public final int placementId;

    public WaterfallAuditCallback(LifecycleEvents controller, Executor2 executor, int placementId) {
        super(executor);
        this.controller = controller;
        this.placementId = placementId;
    }

    @Override
    public void onResult(Object result, Exception error) {
        WaterfallAuditResult waterfallAuditResult = (WaterfallAuditResult) result;
        // A null result takes the failure branch, the same as an unsuccessful one.
        if (waterfallAuditResult != null && waterfallAuditResult.isSuccess()) {
            controller.dataSource.stopRetry(placementId);
            controller.postShowCompleted(placementId);
        } else {
            controller.postShowFailed(placementId);
            AutoRequestController autoRequestController = controller.dataSource;
            Constants.AdType adType = controller.adType;
            if (autoRequestController.isAutoRequestEnabled(adType, placementId)) {
                AutoRequestRetry retry = autoRequestController.retries.get(placementId);
                // A placement with no retry entry in the map gets no retry.
                if (retry != null) {
                    // A stopped retry is reset first, because the pending check below counts a
                    // stopped retry as not pending.
                    if (retry.stopped) {
                        retry.reset();
                    }
                    // Only schedule a new retry when none is pending
                    ScheduledFuture<?> retryFuture;
                    // Pending means not stopped, with a future that exists and has not finished,
                    // so a retry still waiting to run is not scheduled again.
                    boolean retryPending = !retry.stopped && (retryFuture = retry.retryFuture) != null && !retryFuture.isDone();
                    if (!retryPending) {
                        retry.scheduleRetry();
                        Logger.debug("AutoRequestController - Retrying request for " + adType + " - " + placementId + "...");
                    }
                }
            } else {
                Logger.debug("AutoRequestController - The placement " + adType + " - " + placementId + " is disabled for requesting");
            }
        }
    }
}
