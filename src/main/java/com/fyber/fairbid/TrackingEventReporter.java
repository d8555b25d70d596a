/*
 * Listens for display events on the ad event bus and, for each ad that won its waterfall, attaches
 * listeners to that ad's display futures and streams. Through these listeners, show success or
 * failure, impressions, clicks, closes and rewarded completions become analytics events or
 * tracking URL requests. onEvent hands kind-1 display events to trackAdDisplay, which registers
 * every listener on the shared executor. Each listener later builds an event through the
 * AnalyticsManager, attaches auction data and enqueues it on that manager's sender. Tracking URLs
 * are fired as HTTP requests on the same executor, and the completion request also carries a JSON
 * body.
 */
package com.fyber.fairbid;

import android.text.TextUtils;

import com.fyber.fairbid.ads.ShowOptions;
import com.fyber.fairbid.common.concurrency.AbstractFuture;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.JsonPostBodyProvider;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.user.UserInfo;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports impression, click and completion tracking events for displayed ads.
 */
public class TrackingEventReporter implements EventStream.EventListener {
    public final ExecutorService executor;
    public final AnalyticsManager eventFactory;
    public final Utils.ConfigCallback timeSource;

    public TrackingEventReporter(
            final ExecutorService executor,
            final AnalyticsManager eventFactory,
            final Utils.ConfigCallback timeSource) {
        this.executor = executor;
        this.eventFactory = eventFactory;
        this.timeSource = timeSource;
    }

    @Override
    public void onEvent(final Object eventObj) {
        final AdEventBus.Event event = (AdEventBus.Event) eventObj;
        // Kind 1 is the only kind that is cast to DisplayEvent and handled; every other kind is
        // ignored.
        if (event.getKind() == 1) {
            final AdEventBus.DisplayEvent displayEvent = (AdEventBus.DisplayEvent) event;
            // Tracking is set up only for display events whose isDisplayed flag is false; a true
            // flag registers nothing.
            if (!displayEvent.isDisplayed) {
                final WaterfallAuditResult auditResult = displayEvent.auditResult;
                trackAdDisplay(auditResult, displayEvent.adDisplay, auditResult.request);
            }
        }
    }

    /**
     * When the {@link WaterfallAuditResult#hasWinner()}, tracks the impressions, clicks and completions
     * of the ad that is being displayed.
     * <p>
     * Completions are only tracked for rewarded ads.
     */
    public final void trackAdDisplay(final WaterfallAuditResult auditResult, final AdDisplay adDisplay, final MediationRequest request) {
        // Without a winner nothing is registered, so this display sends no tracking event and no
        // URL.
        if (auditResult.hasWinner()) {
            final Constants.AdType adType = auditResult.placement.getAdType();
            final TrackingUrls trackingUrls = auditResult.winner.getTrackingUrls();
            final String impressionUrl = trackingUrls.impressionUrl;

            final SettableFuture<Boolean> adDisplayedListener = adDisplay.adDisplayedListener;
            // When the displayed future completes, a result of Boolean.TRUE counts as success; a
            // refresh request skips the show-success event but still fires the impression URL, and
            // any other result sends nothing here.
            adDisplayedListener.addListener(new SettableFuture.ListenerRunnable(adDisplayedListener, new SettableFuture.Listener() {
                public void onComplete(final Object result, final Throwable throwable) {
                    final Boolean isDisplayed = (Boolean) result;
                    Logger.debug("TrackingEventReporter - result: " + isDisplayed);
                    if (isDisplayed == Boolean.TRUE) {
                        if (!request.isRefresh()) {
                            trackShowResult(ShowOutcome.SUCCESS, auditResult, null);
                        }
                        reportImpressionUrl(impressionUrl);
                    }
                }
            }), executor);
            // Banners get neither display-result tracking nor close tracking; only non-banner
            // types reach these two listeners.
            if (adType != Constants.AdType.BANNER) {
                adDisplay.displayEventStream.addListener(new EventStream.EventListener() {
                    @Override
                    public void onEvent(final Object displayResultObj) {
                        final DisplayResult displayResult = (DisplayResult) displayResultObj;
                        Logger.debug("TrackingEventReporter - DisplayResult: " + displayResult);
                        // A timeout error produces a show-fail-timeout event carrying the display
                        // timeout under "display_timeout"; every other failure, including one with
                        // a null error, goes to trackShowResult as ERROR with its error message.
                        if (!displayResult.isSuccess()) {
                            final DisplayResult.Error error = displayResult.getError();
                            if (error != null && error.getErrorType() == DisplayResult.ErrorType.TIMEOUT) {
                                final int timeoutInSeconds = displayResult.getDisplayTimeout();
                                final long now = System.currentTimeMillis();
                                // Both durations come from the same reading of the current time,
                                // one measured from fillTimestamp and the other from
                                // startTimestamp.
                                final long bidAgeSeconds = now - auditResult.fillTimestamp;
                                final long latencyMillis = now - auditResult.startTimestamp;
                                final AnalyticsManager manager = eventFactory;
                                final AnalyticsEvent timeoutEvent = manager.createShowEvent(
                                        manager.eventConfigs.forType(EventType.SHOW_FAIL_TIMEOUT),
                                        auditResult, bidAgeSeconds, latencyMillis);
                                // The int timeout is widened to long before it is stored in the
                                // event params.
                                timeoutEvent.params.put("display_timeout", (long) timeoutInSeconds);
                                timeoutEvent.auctionData = manager.toAuctionData(auditResult.auctionResult);
                                manager.eventSender.enqueueEvent(timeoutEvent);
                            } else {
                                final String errorMessage = displayResult.getErrorMessage();
                                trackShowResult(ShowOutcome.ERROR, auditResult, errorMessage);
                            }
                        }
                    }
                }, executor);
                // The close listener enqueues AD_CLOSE only for a TRUE result; see trackAdClose.
                adDisplay.closeListener.addListener((result, throwable) -> trackAdClose(auditResult, result, throwable), executor);
            }

            final String clickUrl = trackingUrls.clickUrl;
            // Banners listen to the click stream itself, so every click is tracked; other types
            // listen only to the stream's first-event future, so at most one click is tracked per
            // display.
            if (adType == Constants.AdType.BANNER) {
                adDisplay.clickEventStream.addListener(result -> trackClickCallback(clickUrl, auditResult, result), executor);
            } else {
                final AbstractFuture clickFuture = adDisplay.clickEventStream.firstEventFuture;
                clickFuture.addListener(new FutureCallbacks.ResultListener(clickFuture) {
                    @Override
                    public void onResult(final Object result, final Exception exception) {
                        // A failed first-click future is only logged; a successful one fires the
                        // click URL when that URL is non-empty and always enqueues the click
                        // event.
                        if (exception == null) {
                            if (!TextUtils.isEmpty(clickUrl)) {
                                reportClickUrl(clickUrl);
                            }
                            trackAdClick(auditResult);
                        } else {
                            Logger.debug("TrackingEventReporter - Click callback not successful - " + exception);
                        }
                    }
                }, executor);
            }

            final String completionUrl = trackingUrls.completionUrl;
            // Only rewarded ads track completion; the reward future decides whether the completion
            // URL is fired and an AD_COMPLETION event is enqueued.
            if (adType == Constants.AdType.REWARDED) {
                final AbstractFuture rewardListener = adDisplay.rewardListener;
                rewardListener.addListener(new FutureCallbacks.ResultListener(rewardListener) {
                    @Override
                    public void onResult(final Object result, final Exception exception) {
                        // A TRUE result fires the completion URL if one exists and enqueues the
                        // event with its latency measured from showTimestamp; any other result,
                        // including null, is only logged.
                        if ((Boolean) result == Boolean.TRUE) {
                            if (!TextUtils.isEmpty(completionUrl)) {
                                reportCompletionUrl(completionUrl, request);
                            }
                            final long latencyMillis = System.currentTimeMillis() - auditResult.showTimestamp;
                            final AnalyticsManager manager = eventFactory;
                            final AnalyticsEvent completionEvent = manager.createEvent(
                                    manager.eventConfigs.forType(EventType.AD_COMPLETION), auditResult);
                            completionEvent.auctionData = manager.toAuctionData(auditResult.auctionResult);
                            completionEvent.params.put("latency", latencyMillis);
                            manager.eventSender.enqueueEvent(completionEvent);
                        } else {
                            Logger.debug("TrackingEventReporter - Completion callback not successful - " + exception);
                        }
                    }
                }, executor);
            }
        }
    }

    /**
     * Runs on the executor when the close future completes; the latency is the time from
     * showTimestamp to now, so a showTimestamp of 1000 and a current time of 6000 give 5000.
     */
    private void trackAdClose(final WaterfallAuditResult auditResult, final Boolean result, Throwable throwable) {
        if (result == Boolean.TRUE) {
            final long latencyMillis = System.currentTimeMillis() - auditResult.showTimestamp;
            final AnalyticsManager manager = eventFactory;
            final AnalyticsEvent closeEvent = manager.createEvent(manager.eventConfigs.forType(EventType.AD_CLOSE), auditResult);
            closeEvent.auctionData = manager.toAuctionData(auditResult.auctionResult);
            closeEvent.params.put("latency", latencyMillis);
            manager.eventSender.enqueueEvent(closeEvent);
        }
    }

    /**
     * Runs for each banner click event; a result other than TRUE is logged and skipped.
     */
    private void trackClickCallback(final String clickUrl, final WaterfallAuditResult auditResult, final Boolean result) {
        if (result == Boolean.TRUE) {
            if (!TextUtils.isEmpty(clickUrl)) {
                reportClickUrl(clickUrl);
            }
            trackAdClick(auditResult);
        } else {
            Logger.debug("TrackingEventReporter - Click callback not successful");
        }
    }

    /**
     * Tracks the ‘ShowSuccess’ or ‘ShowFailure’ events.
     */
    public final void trackShowResult(final ShowOutcome result, final WaterfallAuditResult auditResult, final String error) {
        // One reading of the current time serves both values: bidAgeSeconds is the difference from
        // fillTimestamp and latencyMillis the difference from startTimestamp.
        final long now = System.currentTimeMillis();
        final long bidAgeSeconds = now - auditResult.fillTimestamp;
        final long latencyMillis = now - auditResult.startTimestamp;
        switch (result) {
            case SUCCESS: {
                final AnalyticsManager manager = eventFactory;
                final AnalyticsEvent successEvent = manager.createShowEvent(
                        manager.eventConfigs.forType(EventType.SHOW_SUCCESS), auditResult, bidAgeSeconds, latencyMillis);
                successEvent.auctionData = manager.toAuctionData(auditResult.auctionResult);
                final double pricingValue = auditResult.winner.getPricingValue();
                // A pricing value of exactly 0.0 is stored as a null ecpm rather than as zero; for
                // example, 1.25 stays 1.25, while 0.0 becomes null.
                final Double ecpm = pricingValue != 0.0 ? Double.valueOf(pricingValue) : null;
                successEvent.params.put("ecpm", ecpm);
                final String userId = UserInfo.getUserId();
                successEvent.params.put("user_id", userId);
                final ShowOptions showOptions = auditResult.request.getShowOptions();
                // Custom parameters are attached only when show options exist and hold at least
                // one entry.
                if (showOptions != null && !showOptions.getCustomParameters().isEmpty()) {
                    successEvent.customParameters = new CustomParameters(showOptions.getCustomParameters());
                }
                manager.eventSender.enqueueEvent(successEvent);
                break;
            }
            case ERROR: {
                final AnalyticsManager manager = eventFactory;
                final AnalyticsEvent errorEvent = manager.createShowEvent(
                        manager.eventConfigs.forType(EventType.SHOW_FAIL_ERROR), auditResult, bidAgeSeconds, latencyMillis);
                errorEvent.params.put("error_message", error);
                errorEvent.auctionData = manager.toAuctionData(auditResult.auctionResult);
                manager.eventSender.enqueueEvent(errorEvent);
                break;
            }
        }
    }

    public final void trackAdClick(final WaterfallAuditResult auditResult) {
        // Click latency is measured from showTimestamp, whereas show events measure from
        // startTimestamp.
        final long latencyMillis = System.currentTimeMillis() - auditResult.showTimestamp;
        final AnalyticsManager manager = eventFactory;
        final AnalyticsEvent clickEvent = manager.createEvent(manager.eventConfigs.forType(EventType.AD_CLICK), auditResult);
        clickEvent.auctionData = manager.toAuctionData(auditResult.auctionResult);
        clickEvent.params.put("latency", latencyMillis);
        manager.eventSender.enqueueEvent(clickEvent);
    }

    public final void reportClickUrl(final String url) {
        Logger.automation("Reporting 'click': " + url);
        // The request has no body and is started on the reporter's executor; its response is not
        // inspected here.
        HttpClient.createHttpConnectionBuilder(url)
                .build()
                .trigger(executor);
    }

    /*
     * Posts the completion URL with the show custom parameters, a timestamp
     * and a hash of the URL and the formatted date.
     */
    private void reportCompletionUrl(final String url, MediationRequest request) {
        // JSON errors are caught and ignored, so the completion request is still sent with
        // whatever fields were added before the error.
        ShowOptions showOptions = request.getShowOptions();
        UserInfoJson userInfoJson = new UserInfoJson();
        if (showOptions != null) {
            try {
                Map<String, String> customParameters = showOptions.getCustomParameters();
                if (customParameters != null && !customParameters.isEmpty()) {
                    JSONObject customParametersJson = new JSONObject(customParameters);
                    userInfoJson.json.put("custom_parameters", customParametersJson);
                }
            } catch (JSONException e) {}
        }
        try {
            Date date = new Date();
            // The timestamp is in whole seconds, because integer division drops the milliseconds:
            // 12345678 becomes 12345.
            userInfoJson.json.put("timestamp", date.getTime() / 1000L);
            String formattedDate = UserInfoJson.DATE_FORMAT.format(date);
            // The hash input is the URL, then the date formatted by UserInfoJson.DATE_FORMAT, then
            // a fixed suffix, digested with SHA512.
            String hashValue = Utils.generateDigestForString(String.format(Locale.ENGLISH,
                    "%s%sCOMPLETION_HASH_SALT", url, formattedDate), "SHA512");
            userInfoJson.json.put("hash_value", hashValue);
        } catch (JSONException e) {}
        Logger.automation("Reporting 'completion': " + url);
        HttpClient.createHttpConnectionBuilder(url)
                .withPostBodyProvider(new JsonPostBodyProvider(userInfoJson.json))
                .build()
                .trigger(executor);
    }

    private void reportImpressionUrl(final String url) {
        // TextUtils.isEmpty covers both null and empty URLs; either one is only logged.
        if (!TextUtils.isEmpty(url)) {
            Logger.automation("Reporting 'impression': " + url);
            HttpClient.createHttpConnectionBuilder(url)
                    .build()
                    .trigger(executor);
        } else {
            Logger.debug("TrackingEventReporter - impression not being tracked for " +
                    "successfully shown ad because impression URL was not found");
        }
    }

    /**
     * Outcome of a show attempt, passed to
     * {@link #trackShowResult(ShowOutcome, WaterfallAuditResult, String)}.
     */
    public enum ShowOutcome {
        SUCCESS, ERROR
    }
}
