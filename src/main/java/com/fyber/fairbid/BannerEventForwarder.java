/*
 * Turns banner events from the ad event bus into calls on the registered BannerListener, with
 * every callback delivered through the supplied executor. onEvent ignores anything that is not a
 * banner and dispatches by kind. Kind 2 reports a request start. A kind 1 display event is
 * reported as an error straight away when flagged as displayed. Otherwise it subscribes to that
 * display's load-result, displayed and first-click streams. The listener sits in an
 * AtomicReference that is read at each notification, and load, display and click notifications are
 * checked against the request's cancellation before they go out.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.banner.BannerError;
import com.fyber.fairbid.ads.banner.BannerListener;
import com.fyber.fairbid.ads.banner.internal.BannerView;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public class BannerEventForwarder implements EventStream.EventListener<AdEventBus.Event> {
    /**
     * Read fresh at every notification rather than captured, so setting or clearing it also
     * affects callbacks already queued on the executor; a null value means the callback is
     * dropped.
     */
    public final AtomicReference<BannerListener> bannerListener = new AtomicReference<>();
    /**
     * Runs every listener notification, including those from the display, displayed and click
     * subscriptions made in subscribeToDisplay.
     */
    public final Executor executor;

    public BannerEventForwarder(ScheduledExecutorService eventBusExecutor, Executor executor) {
        this.executor = executor;
    }

    /**
     * Forwards the event's DisplayResult as onError, building the BannerError from its message and
     * fetch failure; the int placement id is passed as a decimal string, e.g. 1234 becomes "1234".
     */
    private void notifyDisplayError(final AdEventBus.Event event, final AdEventBus.DisplayEvent displayEvent) {

        int placementId = event.placementId;

        DisplayResult displayError = displayEvent.displayResult;

        BannerListener bannerListener = this.bannerListener.get();
        if (bannerListener != null) {
            bannerListener.onError(Integer.toString(placementId),
                    BannerView.createBannerError(displayError.getErrorMessage(), displayError.getFetchFailure()));
        }
    }

    @Override
    public void onEvent(final AdEventBus.Event event) {
        // Non-banner events fall through untouched; getKind returns one value, so an event matches
        // at most one of the two checks below.
        if (event.adType == Constants.AdType.BANNER) {
            // kind 1: display event
            if (event.getKind() == 1) {
                // The cast relies on kind 1 events being DisplayEvent instances; any other class
                // would throw ClassCastException here on the calling thread.
                final AdEventBus.DisplayEvent displayEvent = (AdEventBus.DisplayEvent) event;

                if (displayEvent.isDisplayed) {
                    executor.execute(() -> notifyDisplayError(event, displayEvent));
                } else {
                    // The subscriptions are made synchronously on the calling thread, while the
                    // callbacks they register later run on the executor.
                    subscribeToDisplay(displayEvent);
                }
            }

            // kind 2: request started
            if (event.getKind() == 2) {
                executor.execute(() -> notifyRequestStart(event));
            }
        }
    }

    private void notifyRequestStart(AdEventBus.Event event) {
        int placementId = event.placementId;

        BannerListener bannerListener = this.bannerListener.get();
        if (bannerListener != null) {
            bannerListener.onRequestStart(Integer.toString(placementId));
        }
    }

    /**
     * Invoked for each result on the display event stream: a success becomes onLoad, any other
     * result becomes onError built from the result's message and fetch failure.
     */
    private void notifyRequestResult(MediationRequest request,
                                     int placementId,
                                     DisplayResult result) {

        // protects against display and fill event from canceled request
        if (request.isCancelled()) {
            return;
        }

        if (result.isSuccess()) {
            BannerListener bannerListener = this.bannerListener.get();
            if (bannerListener != null) {
                bannerListener.onLoad(Integer.toString(placementId));
            }
        } else {
            BannerListener bannerListener = this.bannerListener.get();
            if (bannerListener != null) {
                bannerListener.onError(Integer.toString(placementId),
                        BannerView.createBannerError(result.getErrorMessage(),
                                result.getFetchFailure()));
            }
        }
    }

    /**
     * Handles the outcome of the adDisplayedListener: true waits for the impression store before
     * reporting onShow, while false, null or a throwable becomes an error for non-refresh requests
     * only.
     */
    private void handleDisplayFallback(MediationRequest request,
                                       AdEventBus.DisplayEvent displayEvent,
                                       int placementId,
                                       boolean isRefresh,
                                       Boolean adWasDisplayed,
                                       Throwable throwable) {
        // protects against display and fill event from canceled request
        if (request.isCancelled()) {
            return;
        }

        // A null Boolean is checked first so it goes to the error branch instead of throwing on
        // unboxing.
        if (adWasDisplayed != null && adWasDisplayed) {
            // wait for the impression store update and notify
            request.addImpressionStoreUpdatedListener(
                (revenue, updateThrowable) -> notifyShown(displayEvent,
                    placementId,
                    revenue,
                    updateThrowable), executor);

        } else {
            // handle unexpected error
            if (!isRefresh) {
                final String DEFAULT_ERROR_MESSAGE = "Unknown error while displaying banner - ";
                // The throwable's message is used when a throwable exists; otherwise the placement
                // id is appended, e.g. placement 42 gives "Unknown error while displaying banner -
                // 42".
                String message = (throwable != null ? throwable.getMessage() : (DEFAULT_ERROR_MESSAGE + placementId));
                BannerError bannerError = BannerView.createBannerError(message,
                    RequestFailure.UNKNOWN);

                BannerListener bannerListener = this.bannerListener.get();
                if (bannerListener != null) {
                    bannerListener.onError(Integer.toString(placementId), bannerError);
                }
            }
            // Banner refreshes we do nothing
        }
    }

    /**
     * Builds the impression data from the display event and the mediation manager's user session
     * tracker, then reports onShow with it.
     */
    private void notifyShown(AdEventBus.DisplayEvent displayEvent,
                             int placementId,
                             Boolean storedRevenue,
                             Throwable throwable) {
        ImpressionData ad = ImpressionDataFactory.buildImpressionData(displayEvent,
            MediationManager.getInstance().userSessionTracker,
            true);
        BannerListener bannerListener = this.bannerListener.get();
        if (bannerListener != null) {
            bannerListener.onShow(Integer.toString(placementId), ad);
        }
    }

    /**
     * Needs a DisplayEvent whose auditResult carries the request, and wires up to three
     * subscriptions on its AdDisplay, all run on the executor. Load results are only subscribed
     * for non-refresh requests, so a refreshing banner gets no onLoad or onError from the display
     * stream. Displayed and first-click notifications are wired in both cases.
     */
    public final void subscribeToDisplay(final AdEventBus.DisplayEvent displayEvent) {
        MediationRequest request = displayEvent.auditResult.request;

        final int placementId = displayEvent.placementId;
        final boolean isRefresh = request.isRefresh();

        final AdDisplay adDisplay = displayEvent.adDisplay;
        if (!isRefresh) {
            adDisplay.displayEventStream.addListener(
                result -> notifyRequestResult(request, placementId, result), executor);
        }

        adDisplay.adDisplayedListener.addListener((wasDisplayed, throwable) ->
                handleDisplayFallback(request, displayEvent, placementId, isRefresh, wasDisplayed, throwable),
                executor);

        // Only the first click future is used, so repeated clicks on one display produce a single
        // onClick.
        adDisplay.clickEventStream.firstEventFuture.addListener(
            () -> notifyClick(request, placementId), executor);
    }

    private void notifyClick(MediationRequest request, int placementId) {
        if (request.isCancelled()) {
            return;
        }

        BannerListener bannerListener = this.bannerListener.get();

        if (bannerListener != null) {
            bannerListener.onClick(Integer.toString(placementId));
        }
    }
}
