/*
 * Listens to ad lifecycle events for one ad type and turns them into the abstract callbacks a
 * subclass implements, mostly by posting them to the supplied executor. onEvent filters by adType
 * and branches on the event kind. Request events either report a failed show or wait on the
 * waterfall audit result on the scheduler. Display events either emit impression data at once or
 * attach listeners to the AdDisplay, and kind 2 reports the ad as shown. buildImpressionData
 * derives impression data from the audit's network result and falls back to placement-level data
 * when there is none.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionTracker;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public abstract class PlacementRequester<V> implements EventStream.EventListener {

    public final Constants.AdType adType;
    public final AtomicReference<V> pendingResult = new AtomicReference<>();
    public final Executor executor;
    public final ScheduledExecutorService scheduler;
    public final AutoRequestManager dataSource;

    public PlacementRequester(
        Constants.AdType adType,
        AutoRequestManager dataSource,
        ScheduledExecutorService scheduledExecutorService,
        Executor executor
    ) {
        this.adType = adType;
        this.dataSource = dataSource;
        this.scheduler = scheduledExecutorService;
        this.executor = executor;
    }

    public abstract void onShowResult(int placementId, boolean success);

    public abstract void onAdShown(int placementId);

    public abstract void onAdClicked(int placementId);

    public abstract void onAdDismissed(int placementId);

    public abstract void onImpressionPriced(int placementId, ImpressionData impressionData);

    public abstract void onImpressionShown(int placementId, ImpressionData impressionData);


    /**
     * Attaches three listeners that run on the executor: display outcome, close and click. A
     * successful display waits for the impression store before reporting priced data. A failed or
     * null outcome reports basic impression data straight away.
     */
    public void listenToAd(AdEventBus.DisplayEvent displayEvent) {
        int id = displayEvent.index;
        AdDisplay adDisplay = displayEvent.adDisplay;

        adDisplay.adDisplayedListener.addListener(
            (success, error) -> awaitImpressionStore(displayEvent, id, success, error),
            executor
        );
        adDisplay.closeListener.addListener(() -> notifyDismissed(id), executor);
        adDisplay.clickEventStream.eventFuture.addListener(() -> notifyClicked(id), executor);
    }

    @Override
    public void onEvent(Object evt) {
        AdEventBus.Event event = (AdEventBus.Event) evt;

        if (event.adType != adType) {
            return;
        }

        // Kind 0 is handled as a RequestEvent and kind 1 as a DisplayEvent; kinds other than 0, 1
        // and 2 are ignored. A placeholder request reports a failed show; otherwise the audit
        // callback runs on the scheduler once the audit result completes.
        if (event.getKind() == 0) {
            AdEventBus.RequestEvent requestEvent = (AdEventBus.RequestEvent) event;
            if (requestEvent.isPlaceholder) {
                postShowFailed(event.index);
            } else {
                RequestListener<WaterfallAuditResult> auditResult = requestEvent.auditResult;
                auditResult.addListener(
                    new WaterfallAuditCallback(this, auditResult, event.index),
                    scheduler
                );
            }
        } else if (event.getKind() == 1) {
            AdEventBus.DisplayEvent displayEvent = (AdEventBus.DisplayEvent) event;
            // For an ad already marked displayed, impression data is built without the pricing
            // value (false flag) and dispatched right away. Otherwise the listeners wait for the
            // display outcome.
            if (displayEvent.isDisplayed) {
                ImpressionData impressionData = buildImpressionData(
                    displayEvent,
                    MediationManager.getInstance().userSessionTracker,
                    false
                );

                dispatchImpression(event.index, impressionData);
            } else {
                listenToAd(displayEvent);
            }
        } else if (event.getKind() == 2) {
            postShowSucceeded(event.index);
        }
    }

    /**
     * Runs onImpressionShown on the executor rather than on the caller's thread.
     */
    public final void dispatchImpression(int placementId, ImpressionData impressionData) {
        executor.execute(() -> notifyImpression(placementId, impressionData));
    }


    private void notifyDismissed(int id) {
        onAdDismissed(id);
    }

    private void notifyClicked(int id) {
        onAdClicked(id);
    }

    private void notifyImpression(int placementId, ImpressionData impressionData) {
        onImpressionShown(placementId, impressionData);
    }

    private void awaitImpressionStore(
        AdEventBus.DisplayEvent displayEvent,
        int placementId,
        Boolean success,
        Throwable error
    ) {
        // A null Boolean counts as failure; the null check must come first because unboxing null
        // would throw.
        if (success != null && success) {
            displayEvent.auditResult.impressionStoreHolder.addImpressionStoreUpdatedListener(
                (success1, error1) -> onImpressionStoreUpdated(placementId, displayEvent, success1, error1),
                executor
            );
        } else {
            dispatchImpression(
                placementId,
                buildImpressionData(
                    displayEvent,
                    MediationManager.getInstance().userSessionTracker,
                    false
                )
            );
        }
    }

    /**
     * Builds impression data with the pricing value (flag true) and passes it to
     * onImpressionPriced on the executor that ran this listener.
     */
    private void onImpressionStoreUpdated(int placementId,
                                          AdEventBus.DisplayEvent displayEvent,
                                          Boolean success1,
                                          Throwable error1) {
        ImpressionData impressionData =
            buildImpressionData(displayEvent, MediationManager.getInstance().userSessionTracker, true);
        onImpressionPriced(placementId, impressionData);
    }

    private void notifyShowFailed(int id) {
        onShowResult(id, false);
    }

    /**
     * postShowFailed and postShowCompleted both end in onShowResult, with false and true
     * respectively, while postShowSucceeded calls onAdShown instead.
     */
    public final void postShowFailed(int placementId) {
        executor.execute(() -> notifyShowFailed(placementId));
    }

    private void notifyShowSucceeded(int id) {
        onAdShown(id);
    }

    public final void postShowSucceeded(int placementId) {
        executor.execute(() -> notifyShowSucceeded(placementId));
    }

    private void notifyShowCompleted(int id) {
        onShowResult(id, true);
    }

    public final void postShowCompleted(int placementId) {
        executor.execute(() -> notifyShowCompleted(placementId));
    }

    /**
     * When the audit has a network result, the flag picks the pricing value passed on: true uses
     * getPricingValue() and false passes 0.0. Without one, the placement comes from the audit
     * result if there is one, else from the cached mediation config by event index. In that lookup
     * the dummy placement counts as none.
     */
    public static ImpressionData buildImpressionData(
        AdEventBus.DisplayEvent displayEvent,
        UserSessionTracker userSessionTracker,
        boolean onlyPricingData
    ) {
        boolean hasNetworkResultInAudit = displayEvent.auditResult != null && displayEvent.auditResult.networkResult != null;
        if (hasNetworkResultInAudit) {
            NetworkResult networkResult = displayEvent.auditResult.networkResult;
            return onlyPricingData
                ? ImpressionDataImpl.fromNetworkResult(
                    networkResult,
                    networkResult.getPricingValue(),
                    userSessionTracker
                )
                : ImpressionDataImpl.fromNetworkResult(
                    networkResult,
                    0.0,
                    userSessionTracker
                );
        }

        Logger.warn("BaseLifecycleEventConsumer - Impression Data will be incomplete since there is no fill for the placement you're trying to show");

        Placement placement = null;
        if (displayEvent.auditResult != null) {
            placement = displayEvent.auditResult.placement;
        } else {
            MediationConfig config = ConfigResolver.resolve(MediationManager.getInstance().getMediateEndpointRequester().getConfigurationCacheFuture(), null);
            if (config != null) {
                placement = config.getMediateResponseParser().getPlacementForId(displayEvent.index);
                if (placement == Placement.DUMMY_PLACEMENT) {
                    placement = null;
                }
            }
        }

        String placementIdStr = null;
        if (placement == null) {
            Logger.warn("BaseLifecycleEventConsumer - There is no placement associated with id: " + displayEvent.index);
        } else {
            // The placement id string is the default ad unit's id, so id 123 gives "123". It stays
            // null when no placement was found.
            placementIdStr = String.valueOf(placement.getDefaultAdUnit().id);
        }

        // The fallback carries only the placement type, the current session's impression count for
        // this ad type, and the id string.
        return new DefaultImpressionData(displayEvent.adType.getPlacementType(), userSessionTracker.getCurrentSession().impressionsFor(displayEvent.adType), placementIdStr);
    }

}
