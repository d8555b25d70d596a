/*
 * Handles the asynchronous outcome of a waterfall audit for one placement and drives the show flow
 * from it. An exception ends in an error display event and a show-attempt report with a null
 * result. Otherwise the result is stamped and the cached placement dropped. Then either the
 * winning network adapter is asked to show, or an uncancelled request without fill gets a no-fill
 * failure. Once the display future completes, onDisplayed records the impression, starts a mediate
 * request, sends banner refresh analytics and arranges new requests for placements whose fills
 * were invalidated.
 */
package com.fyber.fairbid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.ShowOptions;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.MediateResponseParser;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.user.UserInfo;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class MediationWaterfallCallback extends ConfigResolver.AsyncCallback<WaterfallAuditResult> {
    public final MediationManager manager;
    public final MediationConfig config;
    public final Constants.AdType adType;
    public final int placementIndex;
    /**
     * Time given by the caller; copied onto the result before any other use of the result.
     */
    public final long timestamp;
    public final ShowOptions showOptions;

    public MediationWaterfallCallback(
            MediationManager manager,
            Executor2 executorService,
            MediationConfig config,
            Constants.AdType adType,
            final int placementIndex,
            long timestamp,
            ShowOptions showOptions
    ) {
        super(executorService);
        this.manager = manager;
        this.config = config;
        this.adType = adType;
        this.placementIndex = placementIndex;
        this.timestamp = timestamp;
        this.showOptions = showOptions;
    }

    @Override
    public void onResult(final WaterfallAuditResult result, Exception e) {
        // Read before the error check but used only on the fill path, by the display timeout and
        // by onDisplayed.
        final MediateResponseParser parser = this.config.getMediateResponseParser();

        // On failure the result is never read, and the show-attempt report gets an explicit null.
        if (e != null) {
            Logger.error("MediationManager - Mediation Failed", e);
            final DisplayResult errorResult = new DisplayResult(
                    new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, e.getMessage(),
                            RequestFailure.UNKNOWN)
            );
            manager.adLifecycleEventStream.eventStream.sendEvent(
                    new AdLifecycleEventStream.DisplayEvent(this.adType, this.placementIndex, errorResult));
            AnalyticsManager.getInstance().reportShowAttempt(this.adType, this.placementIndex, null);
            return;
        }

        result.timestamp = this.timestamp;

        parser.removeCachedPlacement(this.placementIndex, this.adType);

        Logger.info("MediationManager - got waterfall result");

        MediationRequest request;
        // Both branches use the same request; show options are applied only when given, so a null
        // leaves whatever the request already had.
        if (showOptions != null) {
            request = result.request;
            request.setShowOptions(showOptions);
        } else {
            request = result.request;
        }

        // Banners skip this report here, while the error path above reports for every type.
        if (this.adType != Constants.AdType.BANNER) {
            // Report the ad show attempt
            AnalyticsManager.getInstance().reportShowAttempt(this.adType, this.placementIndex, result);
        }

        if (result.hasFill()) {
            Logger.info("MediationManager - waterfall has a fill");
            final NetworkResult winner = result.winner;
            final String tag = String.format("Winner - Network: %s", winner.getNetworkAdapter().getMarketingName());
            Logger.info(tag);
            Logger.info("MediationManager - calling network show on adapter: " + winner.getNetworkAdapter());

            // Refresh requests send no SHOW_AD_INSTANCE_ATTEMPT event.
            if (!request.isRefresh()) {
                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                AnalyticsEvent event = analyticsManager.addWaterfallResult(
                        analyticsManager.eventFactory.createEvent(AnalyticsEventType.SHOW_AD_INSTANCE_ATTEMPT),
                        result);
                event.auctionInfo = analyticsManager.getAuctionInfo(result.auctionData);
                analyticsManager.eventSender.send(event);
            }

            final NetworkModel model = winner.getNetworkModel();

            // Set before show is called, so the request already carries the winner's model and
            // auction data when it is handed to the adapter.
            request.setNetworkModel(model);
            request.setAuctionData(result.auctionData);

            final AdDisplay adDisplay = winner.getNetworkAdapter().show(request, model.adType, model.getPlacementId());
            // The timeout is scheduled right after show returns, against the AdDisplay the adapter
            // produced.
            manager.scheduleDisplayTimeout(parser, adDisplay, adType);

            request.addDisplay(adDisplay);

            // Send the display event
            this.manager.adLifecycleEventStream.eventStream.sendEvent(
                    new AdLifecycleEventStream.DisplayEvent(result, adDisplay));

            // Runs on the manager's executor once the display future completes, receiving didShow
            // and any error from it.
            adDisplay.adDisplayedListener.addListener((SettableFuture.Listener<Boolean>) (didShow, error) -> {
                onDisplayed(parser, adType, result, placementIndex, model, request, winner, adDisplay, didShow, error);
            }, manager.executorService);

            // A new request after close is wired only when the auto-request controller allows it
            // for this type and placement.
            if (manager.autoRequestController.shouldAutoRequest(this.adType, placementIndex)) {
                adDisplay.closeListener.addListener(() -> this.retryRequest(request), manager.executorService);
            }
        } else if (!request.isCancelled()) { // No fill
            // Reached only for an uncancelled request; a cancelled request with no fill produces
            // neither a display failure nor an event.
            DisplayResult.Error error = new DisplayResult.Error(
                    DisplayResult.ErrorType.REQUEST_ERROR, "No fill for this request", RequestFailure.NO_FILL
            );

            DisplayResult displayResult = new DisplayResult(error);

            request.sendDisplayFailed(displayResult);

            // Only a refreshed banner skips the event: it gets just sendDisplayFailed, while a
            // first banner request or any interstitial gets both.
            if (!request.isRefresh() || this.adType != Constants.AdType.BANNER) {
                // Send the display event
                manager.adLifecycleEventStream.eventStream.sendEvent(
                        new AdLifecycleEventStream.DisplayEvent(this.adType, this.placementIndex, displayResult));
            }
        }
    }

    private void onDisplayed(
            MediateResponseParser parser,
            Constants.AdType adType,
            WaterfallAuditResult result,
            int placementIndex,
            NetworkModel model,
            MediationRequest request,
            NetworkResult winner,
            AdDisplay adDisplay,
            Boolean didShow,
            Throwable throwable
    ) {
        // Taken at callback time, before any database or network work below.
        long displayTimestamp = System.currentTimeMillis();
        // Removed on every outcome; each removed placement gets a RequestEvent at the end.
        Set<Integer> invalidatedFills = parser.removeInvalidatedFills(adType);

        // Only a true value counts as shown; false or null falls through to the auto-request
        // branch.
        if (didShow == Boolean.TRUE) {
            result.displayTimestamp = displayTimestamp;
            MediateEndpointRequester mediateEndpointRequester = manager.mediateEndpointRequester;
            // A mediate request is sent through a RetryingTask on the requester's executor, using
            // the retry policy given here.
            new RetryingTask(new MediateRequestCall(mediateEndpointRequester),
                    new RetryingTask.RetryPolicy(2.0, 4L, TimeUnit.SECONDS),
                    mediateEndpointRequester.executorService).start();
            // Store the placement ID that was just shown in the impressions store
            ImpressionsStore impressionsStore = manager.mediateEndpointRequester.impressionsStore;
            long insert;
            // The lock on the store serialises the open, insert and close sequence across threads
            // sharing this store.
            synchronized (impressionsStore) {
                SQLiteDatabase database = null;
                try {
                    database = impressionsStore.dbHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("placement_id", Integer.valueOf(placementIndex));
                    values.put("ad_unit_id", Integer.valueOf(model.adUnitId));
                    values.put("network_id", Integer.valueOf(model.networkId));
                    // Stored in whole seconds: 12,345 ms becomes 12.
                    values.put("timestamp", Long.valueOf(new Date().getTime() / 1000L));
                    // insert returns the new row id, or -1 when the row could not be added.
                    insert = database.insert("past_impressions", null, values);
                } catch (SQLiteException e) {
                    Logger.error("SQLiteException when inserting in the database", e);
                    insert = -1L;
                } catch (RuntimeException e) {
                    Logger.error("RuntimeException when inserting in the database", e);
                    insert = -1L;
                } finally {
                    // Closed on success and after a caught exception alike; database stays null if
                    // opening failed.
                    if (database != null) {
                        database.close();
                    }
                }
            }
            // Only a positive row id counts as updated; any caught exception leaves -1 and so
            // false.
            request.setImpressionStoreUpdated(insert > 0L);

            // BANNER_REFRESH_SUCCESS is sent only for a shown banner that came from a refresh.
            if (request.isRefresh()
                    && Constants.AdType.BANNER.equals(adType)) {
                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                AuctionData auctionData = result.auctionData;
                AnalyticsEvent event = analyticsManager.eventFactory.createEvent(AnalyticsEventType.BANNER_REFRESH_SUCCESS);
                event.requestInfo = analyticsManager.getRequestInfo(request);
                event.networkInfo = analyticsManager.getNetworkInfo(winner.getNetworkModel());
                event.auctionInfo = analyticsManager.getAuctionInfo(auctionData);
                event.data.put("refresh_interval", request.getBannerRefreshInterval());
                double pricingValue = winner.getPricingValue();
                // A pricing value of exactly 0.0 is sent as null rather than zero.
                event.data.put("ecpm", pricingValue != 0.0 ? Double.valueOf(pricingValue) : null);
                event.data.put("user_id", UserInfo.getUserId());
                analyticsManager.eventSender.send(event);
            }
            // Replacement requests for invalidated placements wait until the shown ad closes.
            adDisplay.closeListener.addListener(() -> {
                requestFills(invalidatedFills, adType);
            }, manager.executorService);
        } else if (manager.autoRequestController.shouldAutoRequest(adType, placementIndex)) {
            // Not shown: the same request is requested again at once along with the invalidated
            // placements, but only if auto-requesting is allowed.
            manager.autoRequest(request);
            MediationManager.autoRequestPlacements(manager, invalidatedFills, adType);
        }

        // Runs on both branches, and also when nothing was requested again.
        for (Integer placement : invalidatedFills) {
            manager.adLifecycleEventStream.eventStream.sendEvent(
                    new AdLifecycleEventStream.RequestEvent(adType, placement));
        }
    }

    private void requestFills(Set<Integer> invalidatedFills, Constants.AdType adType) {
        MediationManager.autoRequestPlacements(this.manager, invalidatedFills, adType);
    }

    /**
     * Used as the close listener set in onResult.
     */
    private void retryRequest(MediationRequest request) {
        this.manager.autoRequest(request);
    }
}
