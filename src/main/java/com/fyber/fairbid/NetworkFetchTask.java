/*
 * Starts one network's ad fetch for an auction. startNetworkRequest gets a fetch future from the
 * adapter, makes an auction-wide timeout also fail that future, records the start time, and sends
 * a PMN or FMP load-request event. It then attaches a NetworkFetchCallback, which reads this
 * task's fields to report and publish the result.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.PausableRunnable;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

public class NetworkFetchTask extends PausableRunnable {
    public final AuctionRequest auctionRequest;
    public final NetworkAdapter adapter;
    public final FetchOptions options;
    public final NetworkModel model;
    public final WaterfallAuditResult auditResult;
    public final AuctionData auctionData;
    public final String demandSource;

    public NetworkFetchTask(AuctionRequest auctionRequest, PauseSignal signal, Executor executor,
            final NetworkAdapter adapter, final FetchOptions options, final NetworkModel model,
            final WaterfallAuditResult auditResult, final AuctionData auctionData,
            final String demandSource) {
        super(signal, executor);
        this.auctionRequest = auctionRequest;
        this.adapter = adapter;
        this.options = options;
        this.model = model;
        this.auditResult = auditResult;
        this.auctionData = auctionData;
        this.demandSource = demandSource;
    }

    @Override
    public void startNetworkRequest() {
        Logger.debug(auctionRequest.auctionLogger.prefixed(new StringBuilder("startNetworkRequest calling adapter start: ").append(adapter.getCanonicalName())
                .append('[').append(options.getAdType()).append(']')
                .append(" fo = ").append(options)
                .toString()));

        SettableFuture future = adapter.fetch(options);

        // Listen to the original auction parent to mirror a possible timeout of the whole auction
        auctionRequest.auctionResultFuture.addListener((aBoolean, e) -> {
            // Only an auction failure caused by a TimeoutException is mirrored; other auction
            // outcomes leave the fetch running. The fetch future then fails with a bare
            // TimeoutException, which the callback maps to a TIMEOUT result.
            if (e != null && e.getCause() instanceof TimeoutException) {
                future.setException(new TimeoutException("The auction timed out"));
            }
        }, auctionRequest.executor);

        auctionRequest.clock.getClass();
        // Taken after the timeout listener is registered and before the request event is sent; the
        // callback subtracts it from the completion time to get latency.
        final long startTime = System.currentTimeMillis();

        // A fetch counts as PMN when its options carry a PMN ad; otherwise it is reported as FMP
        // and the event is built with a null model.
        final boolean isPmn = options.getPMNAd() != null;
        if (isPmn) {
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            AnalyticsEvent event = analyticsManager.buildEvent(
                    analyticsManager.eventFactory.create(AnalyticsEventType.PMN_LOAD_REQUEST), model, auditResult, auctionData);
            analyticsManager.eventSender.send(event);
        } else {
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            AnalyticsEvent event = analyticsManager.buildEvent(
                    analyticsManager.eventFactory.create(AnalyticsEventType.FMP_LOAD_REQUEST), null, auditResult, auctionData);
            analyticsManager.eventSender.send(event);
        }

        NetworkFetchCallback callback = new NetworkFetchCallback(this, isPmn, startTime);
        // The callback runs on the auction's executor, the same one used by the timeout mirror
        // above.
        future.addListener(new SettableFuture.BoundListener(future, callback), auctionRequest.executor);
    }
}
