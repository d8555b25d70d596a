/*
 * Adapts the Mintegral SDK to the mediation framework for interstitial and rewarded video ads.
 * onInit reads the app ID, app key and placement IDs from configuration and records which ad types
 * have placements. onStart then starts the SDK with those credentials and reads the buyer UID that
 * programmatic session info needs. performNetworkFetch hands each load to the UI-thread executor,
 * which builds a bid handler when the fetch carries a programmatic ad (loading from its markup) or
 * else a plain handler, wires a listener to a per-load state holder and forwards that holder's
 * fetch future to the caller. Listener callbacks feed the holder, and the cached ad created on
 * load success gives the holder's streams and futures to the display layer when shown.
 */
package com.fyber.fairbid;

import android.Manifest;
import android.app.Application;
import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGBidInterstitialVideoHandler;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.mtgbid.out.BidManager;
import com.mintegral.msdk.out.ChannelManager;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGBidRewardVideoHandler;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class MintegralAdapter extends ProgrammaticNetworkAdapter {

    /**
     * Fixed set of ad types the adapter can serve at all; configuredAdTypes is the subset that
     * actually has placements.
     */
    public static final EnumSet<Constants.AdType> supportedAdTypes = EnumSet.of(
            Constants.AdType.INTERSTITIAL,
            Constants.AdType.REWARDED
    );

    /**
     * Filled only by onInit from the placement configuration, so an adapter whose onInit never
     * completed reports no configured types.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);

    public String appId;
    public String appKey;
    /**
     * Set in onStart; getProgrammaticSessionInfo returns null while it is empty, so programmatic
     * sessions depend on onStart having run.
     */
    public String buyerUid;
    // 1 plays the video muted, 2 plays it with sound
    public int muteMode = 2;


    /**
     * Runs on the UI thread through performNetworkFetch. The holder keeps only the handler
     * actually used and leaves the other slot null, which is what the cached ad's isAvailable and
     * showAd rely on to pick a path.
     */
    private void loadInterstitial(FetchOptions fetchOptions, String placementId, final SettableFuture<DisplayableFetchResult> fetchResult) {
        final InterstitialHandlers interstitialHolder;
        final PMNAd pmnAd = fetchOptions.getPMNAd();
        if (pmnAd != null) {
            final MTGBidInterstitialVideoHandler interstitialVideoHandler = new MTGBidInterstitialVideoHandler(getContextReference().getApp(), null, placementId);
            // The mute mode is read here at load time, so a later muteAdsOnStart call only affects
            // ads fetched after it.
            interstitialVideoHandler.playVideoMute(muteMode);
            interstitialHolder = new InterstitialHandlers(null, interstitialVideoHandler);
            // The listener is set before the load starts, so the load callbacks that complete the
            // holder's fetch future have a receiver.
            interstitialVideoHandler.setInterstitialVideoListener(new MintegralInterstitialListener(interstitialHolder, pmnAd));
            interstitialVideoHandler.loadFromBid(pmnAd.getMarkup());
        } else {
            final MTGInterstitialVideoHandler interstitialVideoHandler = new MTGInterstitialVideoHandler(getContextReference().getApp(), null, placementId);
            interstitialVideoHandler.playVideoMute(muteMode);
            interstitialHolder = new InterstitialHandlers(interstitialVideoHandler, null);
            interstitialVideoHandler.setInterstitialVideoListener(new MintegralInterstitialListener(interstitialHolder, null));
            interstitialVideoHandler.load();
        }
        // Forwards the holder's fetch future, which the listener completes later, into the future
        // the caller already holds.
        ConfigResolver.forwardResult(interstitialHolder.fetchResult, fetchResult, executorService);
    }

    /**
     * Same flow as loadInterstitial, but with the rewarded video handlers and listener.
     */
    private void loadRewardedVideo(FetchOptions fetchOptions, String placementId, final SettableFuture<DisplayableFetchResult> fetchResult) {
        final RewardedHandlers rewardedHolder;
        final PMNAd pmnAd = fetchOptions.getPMNAd();
        if (pmnAd != null) {
            final MTGBidRewardVideoHandler rewardVideoHandler = new MTGBidRewardVideoHandler(getContextReference().getApp(), null, placementId);
            rewardVideoHandler.playVideoMute(muteMode);
            rewardedHolder = new RewardedHandlers(null, rewardVideoHandler);
            rewardVideoHandler.setRewardVideoListener(new MintegralRewardedListener(rewardedHolder, pmnAd));
            rewardVideoHandler.loadFromBid(pmnAd.getMarkup());
        } else {
            final MTGRewardVideoHandler rewardVideoHandler = new MTGRewardVideoHandler(getContextReference().getApp(), null, placementId);
            rewardVideoHandler.playVideoMute(muteMode);
            rewardedHolder = new RewardedHandlers(rewardVideoHandler, null);
            // pmnAd is null in this branch, so the listener and any cached ad it creates take the
            // plain-handler path.
            rewardVideoHandler.setRewardVideoListener(new MintegralRewardedListener(rewardedHolder, pmnAd));
            rewardVideoHandler.load();
        }
        ConfigResolver.forwardResult(rewardedHolder.fetchResult, fetchResult, executorService);
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList(
                "com.mintegral.msdk.activity.MTGCommonActivity",
                "com.mintegral.msdk.reward.player.MTGRewardVideoActivity"
        );
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return supportedAdTypes;
    }

    @Override
    public EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        // The values are concatenated as they are, so a credential that was never set shows as the
        // text null.
        return Arrays.asList("App ID: " + appId, "App Key: " + appKey);
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Both must be non-null and non-empty; they are only assigned in onInit.
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_mintegral;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    @Override
    public String getMarketingVersion() {
        // Reads the SDK version constant by class and field name, with "0" given as the default.
        return Utils.getValueWithoutInlining("com.mintegral.msdk.out.MTGConfiguration", "SDK_VERSION", "0");
    }

    @Override
    public Network getNetwork() {
        return Network.MINTEGRAL;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Override
    public ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel) {
        // Needs both a placement on the network model and the buyer UID read in onStart; if either
        // is missing, null is returned and no session info is given.
        if (!TextUtils.isEmpty(networkModel.getPlacementId()) && !TextUtils.isEmpty(buyerUid)) {
            return new ProgrammaticSessionInfo(appId, buyerUid);
        } else {
            return null;
        }
    }

    @Override
    public boolean isOnBoard() {
        // The SDK counts as present when its common activity class can be found.
        return Utils.classExists("com.mintegral.msdk.activity.MTGCommonActivity");
    }

    @Override
    public void muteAdsOnStart(boolean shouldMuteAds) {
        // Only loads started after this call read the new value.
        muteMode = shouldMuteAds ? 1 : 2;
    }

    @Override
    public void onInit() throws AdapterException {
        // Validation runs in order: app ID, then app key, then placements; the first missing item
        // throws, and configuredAdTypes stays empty because it is filled only after all checks
        // pass.
        appId = getConfiguration().getValue("app_id");
        if (TextUtils.isEmpty(appId)) {
            throw new AdapterException(InitErrorType.NOT_CONFIGURED, "No App ID for Mintegral");
        }

        appKey = getConfiguration().getValue("app_key");
        if (TextUtils.isEmpty(appKey)) {
            throw new AdapterException(InitErrorType.NOT_CONFIGURED, "No App key for Mintegral");
        }
        final AdTypeRegistry placementIds = getConfiguration().getPlacementIds();
        // The combined check gates initialisation; the per-type checks below decide what goes into
        // configuredAdTypes.
        if (!placementIds.hasNetworks(new Constants.AdType[]{Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL})) {
            throw new AdapterException(InitErrorType.INVALID_CREDENTIALS, "No placements for Mintegral");
        }

        // Example: with placements for rewarded only, configuredAdTypes ends up holding REWARDED
        // alone.
        if (placementIds.hasNetworks(new Constants.AdType[]{Constants.AdType.INTERSTITIAL})) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }
        if (placementIds.hasNetworks(new Constants.AdType[]{Constants.AdType.REWARDED})) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStart() {
        // Relies on onInit having set appId and appKey, because they build the SDK configuration
        // map.
        final com.mintegral.msdk.system.a mtgSdk = MIntegralSDKFactory.getMIntegralSDK();
        final Map<String, String> mTGConfigurationMap = mtgSdk.getMTGConfigurationMap(appId, appKey);
        ChannelManager.setChannel("Y+H6DFttYrPQYcI2+F2F+F5/Hv==");
        // The cast requires getApp() to return an Application; any other Context type would throw
        // ClassCastException.
        mtgSdk.init(mTGConfigurationMap, (Application) getContextReference().getApp());
        // Read after init; getProgrammaticSessionInfo stays null until this value is non-empty.
        buyerUid = BidManager.getBuyerUid(getContextReference().getApp());
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        // Returned at once. It is completed right away with a configuration failure when there is
        // no placement, or later from the load that runs on the UI thread.
        final SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        final Constants.AdType adType = fetchOptions.getAdType();
        final String placementId = fetchOptions.getNetworkInstanceId();

        if (TextUtils.isEmpty(placementId)) {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
        } else {
            // Handler creation and loading are posted to uiThreadExecutorService, so this method
            // does not wait for the load.
            switch (adType) {
                case INTERSTITIAL:
                    uiThreadExecutorService.submit(() -> loadInterstitial(fetchOptions, placementId, fetchResult));
                    break;
                case REWARDED:
                    uiThreadExecutorService.submit(() -> loadRewardedVideo(fetchOptions, placementId, fetchResult));
                    break;
                default:
                    break;
            }
        }
        return fetchResult;
    }

    @Override
    public void setGdprConsent(int consent) {
        final com.mintegral.msdk.system.a mtgSdk = MIntegralSDKFactory.getMIntegralSDK();
        // Only 0 and 1 are passed on to the SDK; any other value leaves its consent status
        // untouched.
        switch (consent) {
            case 0:
                mtgSdk.setConsentStatus(getContextReference().getApp(), 0);
                break;
            case 1:
                mtgSdk.setConsentStatus(getContextReference().getApp(), 1);
                break;
            default:
                //ignored
                break;
        }
    }

    /**
     * Per-load state shared by a listener and the cached ad it creates: the listener completes or
     * emits into these fields, and show hands them to the AdDisplay. A new instance is made for
     * each fetch, so events from different loads stay apart.
     */
    public static class MintegralAdState {
        /**
         * Contains succeeded or failed fetch results
         */
        public final SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        /**
         * Contains successful show/did-not-show events
         */
        public final EventStream<DisplayResult> displayEvents = EventStream.create();
        /**
         * Contains close events
         */
        public final SettableFuture<Boolean> closeFuture = SettableFuture.create();
        /**
         * Contains click events
         */
        public final EventStream<Boolean> clickEvents = EventStream.create();

        /**
         * Contains reward events
         */
        public final SettableFuture<Boolean> rewardFuture = SettableFuture.create();
    }

    public static class InterstitialHandlers extends MintegralAdState {
        /**
         * For each instance, exactly one of the two handlers is non-null, depending on whether the
         * fetch came with a programmatic ad.
         */
        public final MTGInterstitialVideoHandler interstitialHandler;
        public final MTGBidInterstitialVideoHandler bidInterstitialHandler;

        public InterstitialHandlers(MTGInterstitialVideoHandler interstitialHandler, MTGBidInterstitialVideoHandler bidInterstitialHandler) {
            this.interstitialHandler = interstitialHandler;
            this.bidInterstitialHandler = bidInterstitialHandler;
        }
    }

    public static class RewardedHandlers extends MintegralAdState {
        /**
         * As with the interstitial holder, only the handler for the path actually taken is
         * non-null.
         */
        public final MTGRewardVideoHandler rewardedHandler;
        public final MTGBidRewardVideoHandler bidRewardedHandler;

        public RewardedHandlers(MTGRewardVideoHandler rewardedHandler, MTGBidRewardVideoHandler bidRewardedHandler) {
            this.rewardedHandler = rewardedHandler;
            this.bidRewardedHandler = bidRewardedHandler;
        }
    }

    /**
     * An inner, non-static class so that it can call toRequestFailure on the enclosing adapter.
     */
    public class MintegralRewardedListener implements RewardVideoListener {
        public final RewardedHandlers holder;
        public final PMNAd pmnAd;

        public MintegralRewardedListener(RewardedHandlers holder, PMNAd pmnAd) {
            this.holder = holder;
            this.pmnAd = pmnAd;
        }

        @Override
        public void onAdClose(boolean isCompleteView, String unitId, float rewardAmount) {
            Logger.debug("MintegralAdapter - onAdClose called. isCompleteView = " + isCompleteView);
            if (!isCompleteView) {
                holder.rewardFuture.set(false);
            }
            holder.closeFuture.set(true);
        }

        @Override
        public void onShowFail(String err) {
            Logger.debug("MintegralAdapter - onShowFail called. PMN = " + pmnAd + ", err = " + err);
            holder.displayEvents.sendEvent(new DisplayResult(
                    new DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            err,
                            RequestFailure.UNKNOWN
                    )
            ));
        }

        @Override
        public void onVideoComplete(String unitId, String reward) {
            // Marks the reward as earned; together with onAdClose this decides the reward future's
            // value.
            holder.rewardFuture.set(true);
        }

        @Override
        public void onVideoLoadFail(String err) {
            // The SDK message is both mapped to a request failure and kept as the failure text.
            Logger.debug("MintegralAdapter - onVideoLoadFail called. PMN = " + pmnAd + ", err = " + err);
            holder.fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(
                            toRequestFailure(err),
                            err
                    )
            ));
        }

        @Override
        public void onVideoLoadSuccess(String unitId, String reward) {
            Logger.debug("MintegralAdapter - onVideoLoadSuccess called. PMN = " + pmnAd);
            // The cached ad wraps the same holder, so its show uses the streams and futures that
            // this listener fills.
            holder.fetchResult.set(new DisplayableFetchResult(
                    new MintegralCachedRewardedAd(holder, pmnAd)
            ));
        }

        @Override
        public void onAdShow() {
            Logger.debug("MintegralAdapter - onAdShow called. PMN = " + pmnAd);
            holder.displayEvents.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onVideoAdClicked(String unitId, String reward) {
            Logger.debug("MintegralAdapter - onVideoAdClicked called.");
            // Clicks go to a stream, so repeated clicks each produce an event, unlike the
            // single-value futures.
            holder.clickEvents.sendEvent(true);
        }

        //region Ignored callbacks
        @Override
        public void onLoadSuccess(String placementId, String s1) {
            //ignored
        }

        @Override
        public void onEndcardShow(String s, String s1) {
            //ignored
        }
        //endregion
    }

    /**
     * Example: "load failed errorMsg is EXCEPTION_TIMEOUT" splits into two tokens; the last,
     * EXCEPTION_TIMEOUT, gives TIMEOUT. A message without the marker is matched whole. Null or
     * empty input gives UNKNOWN.
     */
    private RequestFailure toRequestFailure(final String err) {
        final RequestFailure requestFailure;
        if (!TextUtils.isEmpty(err)) {
            // the error code is the text after the last "errorMsg is "
            final String[] errorTokens = err.split("errorMsg is ");
            final String errorMsg = errorTokens[errorTokens.length - 1];
            switch (errorMsg) {
                case "EXCEPTION_TIMEOUT":
                    requestFailure = RequestFailure.TIMEOUT;
                    break;
                case "EXCEPTION_RETURN_EMPTY":
                    requestFailure = RequestFailure.NO_FILL;
                    break;
                case "EXCEPTION_UNIT_NOT_FOUND":
                case "EXCEPTION_UNIT_NOT_FOUND_IN_APP":
                case "EXCEPTION_APP_ID_EMPTY":
                case "EXCEPTION_UNIT_ID_EMPTY":
                case "EXCEPTION_APP_NOT_FOUND":
                case "EXCEPTION_UNIT_ADTYPE_ERROR":
                    // Missing or mismatched app or unit setup is reported as a configuration error
                    // rather than as no fill.
                    requestFailure = RequestFailure.CONFIGURATION_ERROR;
                    break;
                default:
                    // Any code not listed above, or a last token that is not a bare code, becomes
                    // UNKNOWN.
                    requestFailure = RequestFailure.UNKNOWN;
                    break;
            }
        } else {
            requestFailure = RequestFailure.UNKNOWN;
        }
        return requestFailure;
    }

    /**
     * Connects the shared per-load state to the display layer; subclasses supply the
     * handler-specific showAd and isAvailable.
     */
    public static abstract class MintegralCachedAd implements CachedAd {
        public final MintegralAdState state;
        public final PMNAd pmnAd;

        public MintegralCachedAd(MintegralAdState holder, PMNAd pmnAd) {
            this.state = holder;
            this.pmnAd = pmnAd;
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            final AdDisplay adDisplay;

            // When the handler is not ready, a fresh AdDisplay gets a single NOT_READY event and
            // the SDK is never asked to show. Its streams and listeners are not taken from the
            // state.
            if (!isAvailable()) {
                AdDisplay.Builder builder = AdDisplay.newBuilder();
                adDisplay = new AdDisplay(builder);
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            } else {
                AdDisplay.Builder builder = AdDisplay.newBuilder();
                builder.displayEventStream = state.displayEvents;
                builder.clickEventStream = state.clickEvents;
                builder.closeListener = state.closeFuture;
                builder.rewardListener = state.rewardFuture;
                adDisplay = new AdDisplay(builder);
                // The AdDisplay is built from the state's streams before showAd runs, so show
                // callbacks land in streams that the caller already holds.
                showAd();
            }
            return adDisplay;
        }

        public abstract void showAd();
    }

    public static class MintegralCachedRewardedAd extends MintegralCachedAd {

        public final RewardedHandlers holder;

        public MintegralCachedRewardedAd(RewardedHandlers holder, PMNAd pmnAd) {
            super(holder, pmnAd);
            this.holder = holder;
        }

        @Override
        public void showAd() {
            Logger.debug("MintegralCachedRewardedVideoAd - show");
            if (pmnAd != null) {
                // Here the bid handler is non-null, because the load built it whenever pmnAd was
                // non-null.
                holder.bidRewardedHandler.showFromBid("");

            } else {
                holder.rewardedHandler.show("");
            }
        }

        @Override
        public boolean isAvailable() {
            if (pmnAd != null) {
                // The null checks cover a holder built for the other path; readiness itself comes
                // from the SDK handler.
                return holder.bidRewardedHandler != null && holder.bidRewardedHandler.isBidReady();
            } else {
                return holder.rewardedHandler != null && holder.rewardedHandler.isReady();
            }
        }
    }

    /**
     * Same structure as the rewarded ad, using the interstitial handlers and their no-argument
     * show calls.
     */
    public static class MintegralCachedInterstitialAd extends MintegralCachedAd {
        public final InterstitialHandlers holder;

        public MintegralCachedInterstitialAd(InterstitialHandlers holder, PMNAd pmnAd) {
            super(holder, pmnAd);
            this.holder = holder;
        }

        @Override
        public void showAd() {
            Logger.debug("MintegralCachedInterstitialVideoAd - show()");
            if (pmnAd != null) {
                holder.bidInterstitialHandler.showFromBid();
            } else {
                holder.interstitialHandler.show();
            }
        }

        @Override
        public boolean isAvailable() {
            if (pmnAd != null) {
                return holder.bidInterstitialHandler != null && holder.bidInterstitialHandler.isBidReady();
            } else {
                return holder.interstitialHandler != null && holder.interstitialHandler.isReady();
            }
        }
    }

    /**
     * Inner, non-static class like the rewarded listener, so it can use the adapter's
     * toRequestFailure.
     */
    public class MintegralInterstitialListener implements InterstitialVideoListener {
        public final InterstitialHandlers holder;
        public final PMNAd pmnAd;

        public MintegralInterstitialListener(InterstitialHandlers holder, PMNAd pmnAd) {
            this.holder = holder;
            this.pmnAd = pmnAd;
        }

        @Override
        public void onAdClose(boolean isCompleteView) {
            Logger.debug("MintegralAdapter - onAdClose called. PMN = " + pmnAd);
            holder.closeFuture.set(true);
        }

        @Override
        public void onShowFail(String err) {
            Logger.debug("MintegralAdapter - onShowFail called. PMN = " + pmnAd + ", err = " + err);
            holder.displayEvents.sendEvent(new DisplayResult(
                    new DisplayResult.Error(
                            DisplayResult.ErrorType.INTERNAL_ERROR,
                            err,
                            RequestFailure.UNKNOWN
                    )
            ));
        }

        @Override
        public void onAdCloseWithIVReward(boolean b, int i) {
            //ignored
        }

        @Override
        public void onVideoLoadFail(String err) {
            Logger.debug("MintegralAdapter - onVideoLoadFail called. PMN = " + pmnAd + ", err = " + err);
            // Maps the SDK message to a request failure in the same way as for rewarded loads.
            holder.fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(
                            toRequestFailure(err),
                            err
                    )
            ));
        }

        @Override
        public void onVideoLoadSuccess(String unitId, String reward) {
            Logger.debug("MintegralAdapter - onVideoLoadSuccess called. PMN = " + pmnAd);
            // The cached interstitial shares this holder, so show and close events reach the same
            // AdDisplay.
            holder.fetchResult.set(new DisplayableFetchResult(
                    new MintegralCachedInterstitialAd(holder, pmnAd)
            ));
        }

        @Override
        public void onAdShow() {
            Logger.debug("MintegralAdapter - onAdShow called. PMN = " + pmnAd);
            holder.displayEvents.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onVideoAdClicked(String unitId, String reward) {
            Logger.debug("MintegralAdapter - onVideoAdClicked called. PMN = " + pmnAd);
            holder.clickEvents.sendEvent(true);
        }

        @Override
        public void onVideoComplete(String unitId, String reward) {
            //ignored
        }
        //region Ignored callbacks
        @Override
        public void onLoadSuccess(String placementId, String s1) {
            //ignored
        }

        @Override
        public void onEndcardShow(String s, String s1) {
            //ignored
        }
        //endregion
    }
}
