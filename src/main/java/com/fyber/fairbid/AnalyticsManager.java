/*
 * Builds analytics events from an event factory, fills them with request, network, header and
 * timing details taken from mediation requests, waterfall audit results and auction data, and
 * hands them off for sending. SDK start and start-failure events take a separate path. They are
 * prepared on the executor, enriched with device info and framework info, and sent through
 * dispatcher wrapped in a ForegroundTask and a RetryTask. Every other report method fills its
 * event on the caller's thread and queues it with eventSender.enqueueEvent. The static instance
 * must be assigned before getInstance is called.
 */
package com.fyber.fairbid;

import android.text.TextUtils;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

public class AnalyticsManager {

    /**
     * Public and static, and nothing in this class assigns it; getInstance is the reader that
     * refuses to return it while null.
     */
    public static AnalyticsManager instance;
    public final AnalyticsEvent.Factory eventFactory;
    public final ScheduledExecutorService executor;
    public final Utils.ConfigCallback settings;
    /**
     * Typed EventSender. Only the two SDK start paths call its sendEvents, passing either
     * eventQueue or a fresh AdCallback as the response handler.
     */
    public final EventSender dispatcher;
    /**
     * Typed EventDispatcher. All report methods other than the SDK start ones queue their events
     * through its enqueueEvent, and its remoteConfig receives the fallback provider.
     */
    public final EventDispatcher eventSender;
    /**
     * Shared response handler for SDK start sends. Each prepareAndSend call replaces the RetryTask
     * it holds.
     */
    public final StartEventResponseHandler eventQueue;
    public final DeviceInfoProvider metadataProvider;
    /**
     * Supplies the background signal and executor that gate each ForegroundTask built for the
     * start events.
     */
    public final ForegroundTask.ForegroundTaskFactory backgroundContext;

    public AnalyticsManager(
        AnalyticsEvent.Factory eventFactory,
        ScheduledExecutorService executor,
        Utils.ConfigCallback settings,
        EventSender dispatcher,
        EventDispatcher eventSender,
        StartEventResponseHandler eventQueue,
        DeviceInfoProvider metadataProvider,
        ForegroundTask.ForegroundTaskFactory backgroundContext
    ) {
        this.eventFactory = eventFactory;
        this.executor = executor;
        this.settings = settings;
        this.dispatcher = dispatcher;
        this.eventSender = eventSender;
        this.eventQueue = eventQueue;
        this.metadataProvider = metadataProvider;
        this.backgroundContext = backgroundContext;
    }

    /**
     * Turns each ad type into its short code, in the set's iteration order. Types other than these
     * three add nothing, and an empty set gives an empty list. Example: a set holding only
     * INTERSTITIAL yields ["INT"].
     */
    public final List<String> toAdTypeCodes(EnumSet<Constants.AdType> adTypes) {
        List<String> list = new ArrayList<>();
        for (Constants.AdType type : adTypes) {
            switch (type) {
                case REWARDED:
                    list.add("RW");
                    // continue moves on to the next element; without it a case would fall through
                    // and add the following case's code too.
                    continue;
                case INTERSTITIAL:
                    list.add("INT");
                    continue;
                case BANNER:
                    list.add("BAN");
            }
        }
        return list;
    }

    /**
     * Runs on the executor. Device info is merged into the params first, so a device key
     * overwrites any param of the same name already on the event.
     */
    private void prepareAndSend(AnalyticsEvent event) {
        final String frameworkForEvent;
        Map<String, String> additionalUrlParameters = metadataProvider.getDeviceInfo();
        event.params.putAll(additionalUrlParameters);

        frameworkForEvent = Framework.framework;
        // Framework info is attached only for a non-null framework other than native. A name
        // missing from FrameworkType.byName throws IllegalArgumentException, and the event is then
        // never wrapped or sent.
        if (frameworkForEvent != null && frameworkForEvent != "native") {
            FrameworkInfo.FrameworkType frameworkType = FrameworkInfo.FrameworkType.byName.get(frameworkForEvent);
            if (frameworkType == null) {
                throw new IllegalArgumentException(frameworkForEvent);
            }
            String pluginVersion = Framework.pluginVersion;

            String version = pluginVersion != null ? pluginVersion : "unknown";
            event.frameworkInfo = new FrameworkInfo(frameworkType, Framework.frameworkVersion, version);
        }

        // The dispatch call is wrapped in a ForegroundTask tied to the background signal, and that
        // task in turn in a RetryTask driven by the shared executor.
        ForegroundTask pausableRunnable = new ForegroundTask(() -> this.dispatch(event),
            this.backgroundContext.contextReference.backgroundSignal, this.backgroundContext.executorService);
        RetryTask retryTask = new RetryTask(pausableRunnable, this.executor, () -> null);

        // The retry task is handed to eventQueue before start, so the handler already holds it
        // when the first send's response comes back.
        eventQueue.setRetryTask(retryTask);
        retryTask.start();
    }

    /**
     * Same preparation as prepareAndSend, plus optional status_code and error_message params. Each
     * call gets its own AdCallback rather than the shared eventQueue, so a failure event does not
     * replace the retry task held for a start event. Example: statusCode 503 with an empty message
     * adds only status_code=503.
     */
    private void prepareAndSendStartFailure(AnalyticsEvent event,
                                           int statusCode,
                                           String errorMessage) {
        String frameworkForEvent;
        Map<String, String> additionalUrlParameters = metadataProvider.getDeviceInfo();
        event.params.putAll(additionalUrlParameters);

        frameworkForEvent = Framework.framework;
        if (frameworkForEvent != null && frameworkForEvent != "native") {
            FrameworkInfo.FrameworkType frameworkType = FrameworkInfo.FrameworkType.byName.get(frameworkForEvent);
            if (frameworkType == null) {
                throw new IllegalArgumentException(frameworkForEvent);
            }
            String pluginVersion = Framework.pluginVersion;

            String version = pluginVersion != null ? pluginVersion : "unknown";
            event.frameworkInfo = new FrameworkInfo(frameworkType, Framework.frameworkVersion, version);
        }

        if (statusCode != Integer.MIN_VALUE) {
            event.params.put("status_code", statusCode);
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            event.params.put("error_message", errorMessage);
        }

        AdCallback adCallback = new AdCallback(event.type.id);

        ForegroundTask pausableRunnable = new ForegroundTask(() -> send(event, adCallback),
            backgroundContext.contextReference.backgroundSignal, backgroundContext.executorService);
        RetryTask retryTask = new RetryTask(pausableRunnable, executor, () -> null);

        // Set before start for the same reason as in prepareAndSend; the callback is keyed by the
        // event type id.
        adCallback.setRetryTask(retryTask);
        retryTask.start();
    }

    /**
     * Copies request id, session id and placement id from the request and converts its ad type
     * with JoinRequest.AdTypeMapper; request must not be null.
     */
    public final JoinRequest buildRequestInfo(MediationRequest request) {
        String sessionId = request.getMediationSessionId();
        return new JoinRequest(
            request.getRequestId(), sessionId,
            JoinRequest.AdTypeMapper.map(request.getAdType()),
            request.getPlacementId()
        );
    }

    public final HeaderInfo buildHeaderInfo(AuctionData auctionData) {
        // A null auctionData falls back to an empty map, so all five header fields come out null,
        // as does any single header absent from the map.
        Map<String, String> n = auctionData != null ? auctionData.headers : Collections.emptyMap();

        return new HeaderInfo(
            n.get("X-IA-AdNetwork"),
            n.get("X-IA-Adomain"),
            n.get("X-IA-Campaign-ID"),
            n.get("X-IA-Creative-ID"),
            n.get("X-IA-Session")
        );
    }

    /**
     * A null model yields the empty ad unit's id and name, an empty placement id and no timing
     * values. Otherwise the sentinels timeToWin -1 and timeToRegisterExtra 0 become null, and both
     * fields must be non-null because the comparisons unbox them. Example: timeToWin 250 and
     * timeToRegisterExtra 0 give ttw 250 and ttre null, passed in the order ttre, ttw.
     */
    public final NetworkInfo buildNetworkModelInfo(NetworkModel networkModel) {
        if (networkModel == null) {
            AdUnit adUnit = AdUnit.EMPTY;
            return new NetworkInfo(adUnit.id, adUnit.name, "", null, null);
        }

        Integer timeToWin = networkModel.timeToWin;
        Integer timeToRegisterExtra = networkModel.timeToRegisterExtra;

        Integer ttw = timeToWin == -1 ? null : timeToWin;
        Integer ttre = timeToRegisterExtra == 0 ? null : timeToRegisterExtra;

        return new NetworkInfo(networkModel.name, networkModel.instanceId, networkModel.getPlacementId(),
            ttre, ttw);
    }

    /**
     * Only networkInfo changes. response must not be null, though its model may be.
     */
    public final AnalyticsEvent attachAdNetwork(AnalyticsEvent event, WaterfallEntry response) {
        event.networkInfo = buildNetworkModelInfo(response.networkModel);
        return event;
    }

    /**
     * Without a model, the network info carries only the audit result's placement id. Header info
     * is built even when auctionData is null.
     */
    public final AnalyticsEvent attachPmnInfo(AnalyticsEvent event, NetworkModel networkModel, WaterfallAuditResult waterfallAuditResult, AuctionData auctionData) {
        event.requestInfo = buildRequestInfo(waterfallAuditResult.request);
        if (networkModel != null) {
            event.networkInfo = buildNetworkModelInfo(networkModel);
        } else {
            event.networkInfo = new EmptyNetworkInfo(waterfallAuditResult.getPlacementId());
        }

        event.headerInfo = buildHeaderInfo(auctionData);
        return event;
    }

    /**
     * Network info comes from the winner's model when hasWinner() is true; otherwise only the
     * placement id is recorded.
     */
    public final AnalyticsEvent attachAuctionInfo(AnalyticsEvent event, WaterfallAuditResult waterfallAuditResult) {
        event.requestInfo = buildRequestInfo(waterfallAuditResult.request);

        if (waterfallAuditResult.hasWinner()) {
            event.networkInfo = buildNetworkModelInfo(waterfallAuditResult.winner.getNetworkModel());
        } else {
            event.networkInfo = new EmptyNetworkInfo(waterfallAuditResult.getPlacementId());
        }
        return event;
    }

    /**
     * The names cross over: age holds network_cache_latency and latency holds ad_latency. Example:
     * ad_latency 120 and network_cache_latency 3000 put age=3000 and latency=120.
     */
    public final AnalyticsEvent attachAgeAndLatency(AnalyticsEvent event, WaterfallAuditResult waterfallAuditResult, long ad_latency, long network_cache_latency) {
        event = attachAuctionInfo(event, waterfallAuditResult);
        event.params.put("age", network_cache_latency);
        event.params.put("latency", ad_latency);
        return event;
    }

    // events

    public void reportSdkStart() {
        // The event is created on the caller's thread but prepared and sent on the executor, so an
        // IllegalArgumentException for an unknown framework arises there, not in the caller.
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.SDK_START);
        executor.execute(() -> prepareAndSend(event));
    }

    /**
     * Sends an event indicating that SDK start has failed.
     *
     * @param statusCode   A status code to attach, or {@link Integer#MIN_VALUE} to ignore.
     * @param errorMessage An error message to attach, or null or empty to ignore.
     */
    public void reportSdkStartFailure(int statusCode, String errorMessage) {
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.SDK_START_FAIL);
        executor.execute(() -> prepareAndSendStartFailure(event, statusCode, errorMessage));
    }

    public void reportAuctionTimeout(WaterfallAuditResult waterfallAuditResult) {
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.AUCTION_TIMEOUT);
        event.requestInfo = buildRequestInfo(waterfallAuditResult.request);
        event.networkInfo = new EmptyNetworkInfo(waterfallAuditResult.getPlacementId());
        // The timeout is read from the placement's default ad unit, not from the request.
        Integer timeout = waterfallAuditResult.placement.getDefaultAdUnit().getAuctionTimeout();
        event.params.put("auction_timeout", timeout);
        eventSender.enqueueEvent(event);
    }

    public void reportAuctionServerError(AuctionResponse serverResponse, WaterfallAuditResult waterfallAuditResult) {
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.AUCTION_SERVER_ERROR);
        event.requestInfo = buildRequestInfo(waterfallAuditResult.request);
        // A missing server response is recorded as status_code -1.
        Integer statusCode = serverResponse != null ? serverResponse.statusCode : -1;
        event.params.put("status_code", statusCode);
        event.networkInfo = new EmptyNetworkInfo(waterfallAuditResult.getPlacementId());
        eventSender.enqueueEvent(event);
    }

    public void reportAuctionPmnResponseFailure(WaterfallAuditResult waterfallAuditResult, AuctionData auctionData, String errorMessage) {
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.AUCTION_PMN_RESPONSE_FAILURE);

        // Passing a null model always gives this failure an EmptyNetworkInfo for the placement, as
        // in the two FMP reports below.
        event = attachPmnInfo(event, null, waterfallAuditResult, auctionData);
        event.params.put("error_message", errorMessage);
        eventSender.enqueueEvent(event);
    }

    public void reportPmnLoadError(NetworkModel networkModel, WaterfallAuditResult waterfallAuditResult, AuctionData auctionData, String errorMessage, long latency) {
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.PMN_LOAD_ERROR);

        // Unlike the response-failure reports, this one attaches the failing network's model when
        // one is given.
        event = attachPmnInfo(event, networkModel, waterfallAuditResult, auctionData);
        event.params.put("latency", latency);
        event.params.put("error_message", errorMessage);
        eventSender.enqueueEvent(event);
    }

    public void reportFmpResponseFailure(WaterfallAuditResult waterfallAuditResult, AuctionData auctionData, String errorMessage) {
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.AUCTION_FMP_RESPONSE_FAILURE);

        event = attachPmnInfo(event, null, waterfallAuditResult, auctionData);
        event.params.put("error_message", errorMessage);
        eventSender.enqueueEvent(event);
    }

    public void reportFmpLoadError(WaterfallAuditResult waterfallAuditResult, AuctionData auctionData, String errorMessage, long latency) {
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.FMP_LOAD_ERROR);

        event = attachPmnInfo(event, null, waterfallAuditResult, auctionData);
        event.params.put("latency", latency);
        event.params.put("error_message", errorMessage);
        eventSender.enqueueEvent(event);
    }

    public void reportTpnFetchNoFill(MediationRequest request, WaterfallEntry response, long latency) {
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.TPN_FETCH_NOFILL);
        // attachAdNetwork only sets networkInfo, so the request info set next comes from the
        // request argument, not from the waterfall entry.
        event = attachAdNetwork(event, response);
        event.requestInfo = buildRequestInfo(request);
        event.params.put("latency", latency);
        eventSender.enqueueEvent(event);
    }

    public void reportShowAttempt(Constants.AdType adType, int placementId, WaterfallAuditResult waterfallAuditResult) {
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.SHOW_ATTEMPT);

        // Without an audit result, the request and session ids stay null, and only the ad type and
        // placement id given here are recorded.
        if (waterfallAuditResult != null) {
            event.requestInfo = buildRequestInfo(waterfallAuditResult.request);
        } else {
            event.requestInfo = new JoinRequest(null, null, JoinRequest.AdTypeMapper.map(adType), placementId);
        }
        eventSender.enqueueEvent(event);
    }

    public void reportBannerRefreshNoFill(MediationRequest request) {
        AnalyticsEvent event = eventFactory.create(AnalyticsEventType.BANNER_REFRESH_NO_FILL);
        event.requestInfo = buildRequestInfo(request);

        Integer refreshInterval = request.getBannerRefreshInterval();
        event.params.put("refresh_interval", refreshInterval);
        eventSender.enqueueEvent(event);
    }

    /**
     * Internal event dispatch method.
     *
     * @param event the event to dispatch
     */
    private void dispatch(final AnalyticsEvent event) {
        // Start events are sent with the shared eventQueue as handler, while send below uses a
        // per-event AdCallback.
        dispatcher.sendEvents(event, eventQueue);
    }

    private void send(AnalyticsEvent event, AdCallback callback) {
        dispatcher.sendEvents(event, callback);
    }

    public void setEventFallbackProvider(FallbackAdapter fallbackAdapter) {
        try {
            // A CycleException is caught and only logged, so callers never see it.
            eventSender.remoteConfig.setFallbackProvider(fallbackAdapter);
        } catch (ConfigNode.CycleException e) {
            Logger.error("The analytics events fallback provider cannot be set - default values will be used");
        }
    }

    /**
     * Synchronized on the class; returns the assigned instance or throws NullPointerException when
     * none is set.
     */
    public static synchronized AnalyticsManager getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new NullPointerException("Analytics module was not initialized");
    }
}
