/*
 * Runs a sequential ad waterfall, trying the configured networks one at a time in their given
 * order until one fills or the whole audit times out. The constructor only builds one entry per
 * network model; fetching begins when an entry from networkIterator is passed to checkEntry. Each
 * fetch result reaches onEntryResult through the entry's result listener. A failure there moves
 * the shared iterator on to the next entry, while a fill sets done, cancels every entry and
 * publishes. A scheduled audit timeout can end the run early in the same way. publishResults
 * completes resultFuture once with one NetworkResult per entry; later calls see the future done
 * and do nothing.
 */
package com.fyber.fairbid;

import android.os.Build;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Waterfall {
    /**
     * The order of this list is the fetch order, because entries are created from it in sequence
     * and networkIterator walks them in that order.
     */
    public final List<NetworkModel> networkModels;
    public final Collection<WaterfallEntry> entries;
    public final AdapterPool adapterPool;
    public final ScheduledExecutorService executor;
    /**
     * Given to every FrequencyLimit of a model in checkEntry to decide whether that network may
     * fetch.
     */
    public final ImpressionsStore cappingState;
    public final Placement placement;
    public final List<NetworkModel> secondaryModels;
    /**
     * Deadline in milliseconds for the whole waterfall. This is separate from the per-network
     * timeout, which startFetch reads from each model in seconds.
     */
    public final int timeoutMs;
    public final MediationRequest mediationRequest;
    public final Utils.ConfigCallback latencyTimer;
    /**
     * Completed at most once, by publishResults. Its done state is what stops later publishes and
     * audit timeouts.
     */
    public final SettableFuture<List<NetworkResult>> resultFuture;
    /**
     * Shared cursor over entries, advanced only by onEntryResult after a failed entry, so each
     * entry is handed out at most once.
     */
    public Iterator<WaterfallEntry> networkIterator;
    /**
     * Set either by a fill or by the audit timeout. Once true, onEntryResult ignores any further
     * results.
     */
    public boolean done;

    public final AnalyticsManager eventReporter;

    public Waterfall(
            Builder builder) {
        this.entries = new ArrayList<>();
        this.done = false;
        this.placement = Builder.getPlacement(builder);
        this.networkModels = Builder.getNetworkModels(builder);
        this.secondaryModels = Builder.getSecondaryModels(builder);
        this.adapterPool = Builder.getAdapterPool(builder);
        this.timeoutMs = Builder.getTimeoutMs(builder);
        this.executor = Builder.getExecutor(builder);
        this.mediationRequest = Builder.getMediationRequest(builder);
        this.cappingState = Builder.getCappingState(builder);
        this.latencyTimer = Builder.getLatencyTimer(builder);
        // Falls back to the shared AnalyticsManager instance when the builder was given no
        // reporter.
        this.eventReporter = Builder.getEventReporter(builder) != null ? Builder.getEventReporter(builder)
                : AnalyticsManager.getInstance();
        SettableFuture<List<NetworkResult>> create = SettableFuture.create();
        this.resultFuture = create;
        // Runs after every field is set, because each entry takes the shared latencyTimer and a
        // listener that calls back into this instance.
        createEntries();
    }

    public final void createEntries() {
        for (final NetworkModel networkModel : this.networkModels) {
            AdapterPool adapterPool = this.adapterPool;
            String networkName = networkModel.name;
            NetworkAdapter networkAdapter;
            // The pool is locked while the adapter is looked up. A null adapter is kept in the
            // entry, and checkEntry later rejects it as not started.
            synchronized (adapterPool) {
                networkAdapter = adapterPool.getAdapter(networkName, true);
            }
            WaterfallEntry waterfallEntry = new WaterfallEntry(networkAdapter, networkModel);
            // Every entry's result change is routed to onEntryResult along with both the old and
            // the new result. This is the only path from an entry back to the waterfall logic.
            waterfallEntry.resultListener = (previousResult, newResult) -> {
                Waterfall.this.onEntryResult(waterfallEntry, previousResult, newResult);
            };
            waterfallEntry.latencyTimer = this.latencyTimer;
            this.entries.add(waterfallEntry);
        }
        // The iterator is created only after all entries have been added. Adding to the ArrayList
        // afterwards would make its next() throw ConcurrentModificationException.
        this.networkIterator = this.entries.iterator();
    }

    public final void checkEntry(WaterfallEntry waterfallEntry) {
        NetworkModel networkModel = waterfallEntry.networkModel;
        String networkName = networkModel.name;
        Logger.debug("Waterfall - checking entry: " + networkName);
        NetworkAdapter networkAdapter = waterfallEntry.networkAdapter;
        // An entry without an adapter is marked ADAPTER_NOT_STARTED and reported with the pool's
        // recorded init error. No fetch is made for it.
        if (networkAdapter == null) {
            Logger.debug("Waterfall - " + networkName + " - Rejected, adapter failed to start");
            waterfallEntry.setFetchResult(FetchResult.ADAPTER_NOT_STARTED);
            AnalyticsManager analyticsManager = this.eventReporter;
            MediationRequest mediationRequest = this.mediationRequest;
            Map<String, InitErrorType> map = this.adapterPool.failureReasons;
            InitErrorType initErrorType = InitErrorType.UNKNOWN;
            // Both branches send the same event and fall back to UNKNOWN when the pool has no
            // reason recorded for this network. Only the way the map is looked up differs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Object orDefault = map.getOrDefault(networkName, initErrorType);
                AnalyticsEvent analyticsEvent = analyticsManager.attachAdNetwork(
                        analyticsManager.eventFactory.createEvent(AnalyticsEventType.TPN_FETCH_ADAPTER_NOT_STARTED),
                        waterfallEntry);
                analyticsEvent.requestInfo = analyticsManager.buildRequestInfo(mediationRequest);
                analyticsEvent.data.put("error_message", ((InitErrorType) orDefault).message);
                analyticsManager.eventSender.send(analyticsEvent);
                return;
            }
            Object failureReason = map.get(networkName);
            if (failureReason != null) {
                initErrorType = (InitErrorType) failureReason;
            }
            AnalyticsEvent analyticsEvent = analyticsManager.attachAdNetwork(
                    analyticsManager.eventFactory.createEvent(AnalyticsEventType.TPN_FETCH_ADAPTER_NOT_STARTED),
                    waterfallEntry);
            analyticsEvent.requestInfo = analyticsManager.buildRequestInfo(mediationRequest);
            analyticsEvent.data.put("error_message", initErrorType.message);
            analyticsManager.eventSender.send(analyticsEvent);
            return;
        }
        boolean capped;
        // Scans the model's capping rules and stops at the first one that reports capped. A model
        // with no rules is never capped.
        Iterator<FrequencyLimit> it = networkModel.cappingRules.iterator();
        while (true) {
            if (!it.hasNext()) {
                capped = false;
                break;
            } else if (it.next().isCapped(networkModel.id, cappingState)) {
                capped = true;
                break;
            }
        }
        if (capped) {
            Logger.debug("Waterfall - " + networkName + " - Ad fetch not allowed for network: \"" + networkName + '\"');
            waterfallEntry.setFetchResult(FetchResult.CAPPED);
            AnalyticsEvent analyticsEvent = eventReporter.attachAdNetwork(eventReporter.eventFactory.createEvent(
                    AnalyticsEventType.TPN_FETCH_CAPPED),
                    waterfallEntry);
            analyticsEvent.requestInfo = eventReporter.buildRequestInfo(mediationRequest);
            eventReporter.eventSender.send(analyticsEvent);
            return;
        }
        // The fetch options carry the network name, the placement's ad type, the model's placement
        // id as the instance id, and the placement itself.
        FetchOptions.Builder builder = FetchOptions.builder(networkName, this.placement.getAdType(), new Placeholder());
        builder.networkInstanceId = networkModel.getPlacementId();
        builder.placement = this.placement;
        // Banner options are copied only for banner placements, and only when a mediation request
        // exists to provide them.
        if (this.placement.getAdType() == Constants.AdType.BANNER && this.mediationRequest != null) {
            builder.internalBannerOptions = this.mediationRequest.getInternalBannerOptions();
        }
        startFetch(waterfallEntry, networkAdapter, new FetchOptions(builder));
    }

    public final void scheduleAuditTimeout() {
        // Integer division, used only in the log message: a timeoutMs of 2500 is reported as 2
        // seconds, while the schedule below still waits the full 2500 ms.
        final long timeoutSeconds = this.timeoutMs / 1000;
        Logger.debug("Waterfall - Setting audit timeout for " + this.timeoutMs + " ms");
        // With the builder's default timeoutMs of 0, this task is scheduled with no delay.
        this.executor.schedule(() -> {
            Waterfall.this.onAuditTimeout(timeoutSeconds);
        }, this.timeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("\nWaterfall Mediation Networks:");
        // An empty waterfall prints a single "None" line; otherwise each entry follows on a tab.
        if (this.entries.isEmpty()) {
            sb.append("\t+-- None");
        } else {
            for (WaterfallEntry waterfallEntry : this.entries) {
                sb.append("\t").append(waterfallEntry);
            }
        }
        return sb.toString();
    }

    private void onEntryResult(WaterfallEntry waterfallEntry, FetchResult previousResult, FetchResult newResult) {
        // Results that arrive after a fill or after the audit timeout are ignored, so the
        // waterfall is not advanced or published a second time from here.
        if (this.done) {
            return;
        }
        if (newResult.isSuccess()) {
            Logger.debug("Waterfall - Got a fill from " + waterfallEntry.networkModel.name);
            // done is set before the entries are cancelled, so any results triggered by cancelling
            // return early at the guard above.
            this.done = true;
            for (WaterfallEntry entry : this.entries) {
                entry.cancel("Waterfall audit stopped");
            }
            publishResults();
            return;
        }
        Logger.debug("Waterfall - Fetch was not successful for " + waterfallEntry.networkModel.name + " - Reason: " + waterfallEntry.fetchResult.getFetchFailure());
        // A TIMEOUT is itself a non-success that has already gone through this method for the
        // entry. Returning here keeps a late failure for the same entry from advancing the
        // iterator a second time.
        if (previousResult == FetchResult.TIMEOUT) {
            return;
        }
        // Move on to the next network only while nothing has filled yet
        boolean fetchNext;
        // The next network is fetched only if one remains, the run is not done, and no entry has
        // filled yet.
        if (this.networkIterator.hasNext() && !this.done) {
            boolean anySuccessful = false;
            for (WaterfallEntry entry : this.entries) {
                if (entry.fetchResult.isSuccess()) {
                    anySuccessful = true;
                    break;
                }
            }
            fetchNext = !anySuccessful;
        } else {
            fetchNext = false;
        }
        if (fetchNext) {
            checkEntry(this.networkIterator.next());
            return;
        }
        Logger.debug("Waterfall - No more networks to fetch in the waterfall");
        // Reached when the iterator is exhausted or some entry already succeeded. With three
        // networks that all fail, for example, this runs after the third failure.
        publishResults();
    }

    private void onAuditTimeout(long timeoutSeconds) {
        // If a fill or an exhausted waterfall has already completed the future, the timeout does
        // nothing.
        if (!this.resultFuture.state.isDone()) {
            this.done = true;
            Logger.debug("Waterfall - Time to auction of " + timeoutSeconds + " seconds has expired.");
            for (WaterfallEntry waterfallEntry : this.entries) {
                // Each entry is flagged as timed out before it is cancelled, and done is set
                // first, so results produced by cancelling are ignored by onEntryResult.
                waterfallEntry.timedOut = true;
                waterfallEntry.cancel("Timeout has been reached");
            }
            publishResults();
        }
    }

    public final void startFetch(final WaterfallEntry waterfallEntry, NetworkAdapter networkAdapter, FetchOptions fetchOptions) {
        AnalyticsManager analyticsManager = this.eventReporter;
        MediationRequest mediationRequest = this.mediationRequest;
        // A fetch-attempt event is sent for every entry that passed the adapter and capping
        // checks, before the adapter is called.
        AnalyticsEvent analyticsEvent = analyticsManager.attachAdNetwork(analyticsManager.eventFactory.createEvent(AnalyticsEventType.TPN_FETCH_ATTEMPT), waterfallEntry);
        analyticsEvent.requestInfo = analyticsManager.buildRequestInfo(mediationRequest);
        analyticsManager.eventSender.send(analyticsEvent);
        waterfallEntry.fetchStartTime = waterfallEntry.latencyTimer != null ? System.currentTimeMillis() : System.currentTimeMillis();
        // Two listeners are attached to the same fetch future, and both run on this waterfall's
        // executor.
        SettableFuture<FetchResult> fetch = networkAdapter.fetch(fetchOptions);
        fetch.addListener(new SettableFuture.Listener() {
            @Override
            public final void onComplete(Object result, Throwable throwable) {
                Waterfall.this.onFetchComplete(waterfallEntry, (FetchResult) result, throwable);
            }
        }, this.executor);
        // The fetch is wrapped with the model's own timeout in seconds. onTimeout reacts only when
        // this wrapper fails with a TimeoutException cause, so a normal completion through it
        // changes nothing.
        ConfigResolver.withTimeout(fetch, this.executor, waterfallEntry.networkModel.getTimeoutSeconds(), TimeUnit.SECONDS).addListener(new SettableFuture.Listener() {
            @Override
            public final void onComplete(Object result, Throwable throwable) {
                Waterfall.this.onTimeout(waterfallEntry, throwable);
            }
        }, this.executor);
    }

    private void onTimeout(WaterfallEntry waterfallEntry, Throwable throwable) {
        if (throwable != null && (throwable.getCause() instanceof TimeoutException)) {
            waterfallEntry.setFetchResult(FetchResult.TIMEOUT);
        }
    }

    private void onFetchComplete(WaterfallEntry waterfallEntry, FetchResult fetchResult, Throwable throwable) {
        boolean accepted;
        Objects.requireNonNull(this.latencyTimer);
        // Latency is measured from the fetchStartTime recorded in startFetch to the moment the
        // completion listener runs.
        long latency = System.currentTimeMillis() - waterfallEntry.fetchStartTime;
        if (fetchResult != null) {
            // setFetchResult reports whether the entry accepted the result. Analytics below are
            // sent only for an accepted result.
            accepted = waterfallEntry.setFetchResult(fetchResult);
        } else {
            // A null result is turned into a failure. A TimeoutException cause becomes TIMEOUT,
            // any other throwable becomes UNKNOWN with its message, and no throwable becomes
            // UNKNOWN with a fixed message.
            if (throwable == null || !(throwable.getCause() instanceof TimeoutException)) {
                if (throwable != null) {
                    accepted = waterfallEntry.setFetchResult(new FetchResult(RequestFailure.UNKNOWN, throwable.getMessage()));
                } else {
                    accepted = waterfallEntry.setFetchResult(new FetchResult(RequestFailure.UNKNOWN, "Unknown error occurred"));
                }
            } else {
                // A timeout returns here with no fill or no-fill event; publishResults reports
                // timeouts separately.
                waterfallEntry.setFetchResult(FetchResult.TIMEOUT);
                return;
            }
        }
        if (accepted) {
            if (fetchResult == null || !fetchResult.isSuccess()) {
                // Covers real no-fills as well as the UNKNOWN failures built above, since
                // fetchResult is still null for those.
                this.eventReporter.reportTpnFetchNoFill(this.mediationRequest, waterfallEntry, latency);
                return;
            }
            AnalyticsManager analyticsManager = this.eventReporter;
            MediationRequest mediationRequest = this.mediationRequest;
            AnalyticsEvent analyticsEvent = analyticsManager.attachAdNetwork(analyticsManager.eventFactory.createEvent(AnalyticsEventType.TPN_FETCH_FILL), waterfallEntry);
            analyticsEvent.requestInfo = analyticsManager.buildRequestInfo(mediationRequest);
            analyticsEvent.data.put("latency", Long.valueOf(latency));
            analyticsManager.eventSender.send(analyticsEvent);
        }
    }

    public final void publishResults() {
        // The isDone guard makes repeated calls harmless; for example, an audit timeout that fires
        // after a fill has already published does nothing.
        if (!this.resultFuture.state.isDone()) {
            // One result is built per entry, in waterfall order, whether or not that entry was
            // ever fetched.
            ArrayList<NetworkResult> arrayList = new ArrayList<>(this.entries.size());
            for (WaterfallEntry waterfallEntry : this.entries) {
                FetchResult fetchResult = waterfallEntry.fetchResult;
                NetworkModel networkModel = waterfallEntry.networkModel;
                NetworkAdapter networkAdapter = waterfallEntry.networkAdapter;
                NetworkResult.Builder builder = new NetworkResult.Builder(fetchResult, networkModel, networkAdapter);
                builder.setPricingValue(networkModel.pricingValue);
                if (networkAdapter != null) {
                    builder.setDemandSource(networkAdapter.getMarketingName());
                }
                // Every entry whose result is a success is marked as winner; the fill path stops
                // the run after the first success.
                if (waterfallEntry.fetchResult.isSuccess()) {
                    builder.setAsWinner();
                }
                arrayList.add(builder.build());
                FetchFailure fetchFailure = fetchResult.getFetchFailure();
                // Entries that failed by timeout also get a timeout event, with latency measured
                // up to publish time and the model's timeout in seconds.
                if (fetchFailure != null && fetchFailure.errorType == RequestFailure.TIMEOUT) {
                    Objects.requireNonNull(this.latencyTimer);
                    long latency = System.currentTimeMillis() - waterfallEntry.fetchStartTime;
                    AnalyticsManager analyticsManager = this.eventReporter;
                    MediationRequest mediationRequest = this.mediationRequest;
                    AnalyticsEvent analyticsEvent = analyticsManager.attachAdNetwork(analyticsManager.eventFactory.createEvent(AnalyticsEventType.TPN_FETCH_TIMEOUT), waterfallEntry);
                    analyticsEvent.requestInfo = analyticsManager.buildRequestInfo(mediationRequest);
                    analyticsEvent.data.put("latency", Long.valueOf(latency));
                    analyticsEvent.data.put("tmn_timeout", waterfallEntry.networkModel.getTimeoutSeconds());
                    analyticsManager.eventSender.send(analyticsEvent);
                }
            }
            this.resultFuture.set(arrayList);
        }
    }

    /**
     * Holds the waterfall's settings. The constructor reads them through the static accessors
     * below, and any that are left unset keep the defaults shown here.
     */
    public static class Builder {
        /**
         * Defaults to the shared ExecutorPool; both the audit timeout and the fetch listeners run
         * on it.
         */
        public final ScheduledExecutorService executor = ExecutorPool.getInstance();
        public List<NetworkModel> networkModels = Collections.emptyList();
        public List<NetworkModel> secondaryModels = Collections.emptyList();
        public Utils.ConfigCallback latencyTimer = new Utils.ConfigCallback();
        public final Placement placement;
        public final AdapterPool adapterPool;
        public final ImpressionsStore cappingState;
        /**
         * Left at 0 unless set, in which case scheduleAuditTimeout fires at once.
         */
        public int timeoutMs;
        public MediationRequest mediationRequest;
        /**
         * May stay null; the Waterfall constructor then uses AnalyticsManager.getInstance().
         */
        public AnalyticsManager eventReporter;

        public Builder(Placement placement, AdapterPool adapterPool, ImpressionsStore impressionsStore) {
            this.placement = placement;
            this.adapterPool = adapterPool;
            this.cappingState = impressionsStore;
        }

        /**
         * Static accessors that the Waterfall constructor uses to copy each builder field.
         */
        public static Placement getPlacement(Builder builder) {
            return builder.placement;
        }

        public static List getNetworkModels(Builder builder) {
            return builder.networkModels;
        }

        public static List getSecondaryModels(Builder builder) {
            return builder.secondaryModels;
        }

        public static AdapterPool getAdapterPool(Builder builder) {
            return builder.adapterPool;
        }

        public static int getTimeoutMs(Builder builder) {
            return builder.timeoutMs;
        }

        public static ScheduledExecutorService getExecutor(Builder builder) {
            return builder.executor;
        }

        public static MediationRequest getMediationRequest(Builder builder) {
            return builder.mediationRequest;
        }

        public static ImpressionsStore getCappingState(Builder builder) {
            return builder.cappingState;
        }

        public static Utils.ConfigCallback getLatencyTimer(Builder builder) {
            return builder.latencyTimer;
        }

        public static AnalyticsManager getEventReporter(Builder builder) {
            return builder.eventReporter;
        }
    }
}
