/*
 * Handles completion of one network's fetch future. It measures latency since the fetch began,
 * sends a PMN or FMP analytics event for success, failure, timeout or error, and logs the outcome.
 * It then publishes a NetworkResult into the auction's result future. A thrown exception is first
 * turned into a failed FetchResult, so the auction receives a result whether the fetch filled,
 * failed or threw. All inputs come from the NetworkFetchTask it wraps, which supplies the model,
 * adapter, options and auction data.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.concurrent.TimeoutException;

public class NetworkFetchCallback implements SettableFuture.Listener<FetchResult> {
    public final NetworkFetchTask networkFetchTask;
    /**
     * Chooses the event family: true sends PMN events with the network model, false sends FMP
     * events with a null model.
     */
    public final boolean isPmn;
    /**
     * Wall-clock milliseconds captured when the fetch was started; latency is computed against it.
     */
    public final long startTimeMillis;

    public NetworkFetchCallback(NetworkFetchTask networkFetchTask, boolean isPmn, long startTimeMillis) {
        this.networkFetchTask = networkFetchTask;
        this.isPmn = isPmn;
        this.startTimeMillis = startTimeMillis;
    }

    /**
     * Runs on the auction executor once the fetch future completes; fetchResult is null when the
     * fetch ended with an exception.
     */
    @Override
    public void onComplete(FetchResult fetchResult, Throwable throwable) {
        if (isPmn) {
            networkFetchTask.auctionRequest.clock.getClass();
            // Elapsed milliseconds, e.g. a start of 1000 and a current time of 1250 give a latency
            // of 250, attached to each event in this branch.
            final long latency = System.currentTimeMillis() - startTimeMillis;

            // A non-null result means the future completed normally, whether the network filled or
            // not; when both result and throwable are null no event is sent.
            if (fetchResult != null) {
                if (fetchResult.isSuccess()) {
                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                    AnalyticsEvent event = analyticsManager.buildEvent(
                            analyticsManager.eventFactory.create(AnalyticsEventType.PMN_LOAD_SUCCESS),
                            networkFetchTask.model, networkFetchTask.auditResult, networkFetchTask.auctionData);
                    event.properties.put("latency", latency);
                    analyticsManager.eventSender.send(event);
                } else {
                    AnalyticsManager.getInstance().reportPmnLoadError(networkFetchTask.model, networkFetchTask.auditResult, networkFetchTask.auctionData, "The fetch was unsuccessful", latency);
                }
            } else if (throwable != null) {
                // Only a throwable whose cause is a TimeoutException is reported as a timeout
                // here; any other exception, including a bare TimeoutException, is reported as a
                // load error carrying its message.
                if (throwable.getCause() instanceof TimeoutException) {
                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                    AnalyticsEvent event = analyticsManager.buildEvent(
                            analyticsManager.eventFactory.create(AnalyticsEventType.PMN_LOAD_TIMEOUT),
                            networkFetchTask.model, networkFetchTask.auditResult, networkFetchTask.auctionData);
                    event.properties.put("latency", latency);
                    analyticsManager.eventSender.send(event);
                } else {
                    AnalyticsManager.getInstance().reportPmnLoadError(networkFetchTask.model, networkFetchTask.auditResult, networkFetchTask.auctionData, new StringBuilder("The following error arose when fetching the network: ").append(throwable.getMessage()).toString(), latency);
                }
            }
        } else {
            // Same classification as the PMN branch, but events use the FMP types and carry no
            // network model.
            networkFetchTask.auctionRequest.clock.getClass();
            final long latency = System.currentTimeMillis() - startTimeMillis;

            if (fetchResult != null) {
                if (fetchResult.isSuccess()) {
                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                    AnalyticsEvent event = analyticsManager.buildEvent(
                            analyticsManager.eventFactory.create(AnalyticsEventType.FMP_LOAD_SUCCESS),
                            null, networkFetchTask.auditResult, networkFetchTask.auctionData);
                    event.properties.put("latency", latency);
                    analyticsManager.eventSender.send(event);
                } else {
                    AnalyticsManager.getInstance().reportFmpLoadError(networkFetchTask.auditResult, networkFetchTask.auctionData, "The fetch was unsuccessful", latency);
                }
            } else if (throwable != null) {
                if (throwable.getCause() instanceof TimeoutException) {
                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                    AnalyticsEvent event = analyticsManager.buildEvent(
                            analyticsManager.eventFactory.create(AnalyticsEventType.FMP_LOAD_TIMEOUT),
                            null, networkFetchTask.auditResult, networkFetchTask.auctionData);
                    event.properties.put("latency", latency);
                    analyticsManager.eventSender.send(event);
                } else {
                    AnalyticsManager.getInstance().reportFmpLoadError(networkFetchTask.auditResult, networkFetchTask.auctionData, new StringBuilder("The following error arose when fetching the network: ").append(throwable.getMessage()).toString(), latency);
                }
            }
        }

        // Debug logging only; it does not alter the result that is published below.
        if (fetchResult != null) {
            if (fetchResult.isSuccess()) {
                Logger.debug(new StringBuilder("AuctionAgent - Fetch succeeded for network: ").append(networkFetchTask.model.name).toString());
            } else {
                Logger.debug(new StringBuilder("AuctionAgent - Fetch failed for network: ").append(networkFetchTask.model.name).toString());
            }
        } else {
            Logger.debug(new StringBuilder("AuctionAgent").append(String.format(" - There was an error while fetching \"%s\" with fo=%s. Error - %s", networkFetchTask.model.name, networkFetchTask.options, throwable.getMessage())).toString());

            // Maps the exception to a failed result so the auction still gets one: a timeout, or a
            // timeout cause, gives TIMEOUT, anything else gives SKIPPED with the cause's message, or
            // the throwable's own message when it has no cause.
            if (throwable instanceof TimeoutException || throwable.getCause() instanceof TimeoutException) {
                fetchResult = new FetchResult(new FetchFailure(RequestFailure.TIMEOUT, "Request timed out"));
            } else {
                // Example: an exception wrapping an IOException with message "closed" yields a
                // SKIPPED result with the message "closed".
                fetchResult = new FetchResult(RequestFailure.SKIPPED, (throwable.getCause() != null ? throwable.getCause() : throwable).getMessage());
            }
        }

        // Unpacked from the task; the same values feed the result builder and the final log line.
        AuctionRequest auctionRequest = networkFetchTask.auctionRequest;
        FetchOptions options = networkFetchTask.options;
        NetworkModel model = networkFetchTask.model;
        NetworkAdapter adapter = networkFetchTask.adapter;
        AuctionData auctionData = networkFetchTask.auctionData;
        String demandSource = networkFetchTask.demandSource;

        // Only successful fills reach the automation log, labelled by comparing the adapter's
        // canonical name with the marketplace network's; any other adapter is labelled PMN.
        if (fetchResult.isSuccess()) {
            Logger.automation(new StringBuilder("Auction finished with a ").append(
                    Network.FYBERMARKETPLACE.getCanonicalName().equals(adapter.getCanonicalName()) ? "Fyber Marketplace"
                    : "PMN").append(" fill for ").append(options.getAdType()).toString());
        }
        // Used by both the FMP and the PMNs
        auctionRequest.auctionResultFuture.set(new NetworkResult.Builder(fetchResult, model, adapter)
                .setTrackingUrls(auctionData.trackingUrls).setPricingValue(auctionData.pricingValue)
                .setDemandSource(demandSource).setImpressionId(auctionData.impressionId)
                .setAdvertiserDomain(auctionData.advertiserDomain).setCreativeId(auctionData.creativeId)
                .setCampaignId(auctionData.campaignId).build());
        // Logged after the result is set; a failed result reads its message from getFetchFailure,
        // which the mapping above provides for exceptions.
        auctionRequest.auctionLogger.debug("setAuctionResult finished: %s  - ct: [%s] %s", adapter.getCanonicalName(), options.getAdType(),
                fetchResult.isSuccess() ? "success" : new StringBuilder("failed: ").append(fetchResult.getFetchFailure().message).toString());
    }
}
