/*
 * Mediates Tapjoy interstitial and rewarded ads. onInit requires an application context, an SDK
 * key and placement ids, records which of the two ad types have placements, then connects
 * asynchronously; the connect listener completes adapterStarted and keeps Tapjoy pointed at the
 * foreground activity. performNetworkFetch rejects unconfigured types, a disconnected SDK or an
 * empty placement id; otherwise it builds a TapjoyCachedAd and requests content on a placement
 * whose listener completes the shared fetch future. show later posts showContent to the UI thread,
 * and the listener for the ad type forwards show, click, dismiss and, for rewarded ads, video
 * completion to the AdDisplay created there.
 */
package com.fyber.fairbid;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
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
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TapjoyAdapter extends ProgrammaticNetworkAdapter {
    /**
     * Filled only by onInit from the placement ids; performNetworkFetch fails any ad type missing
     * here, so before init every fetch is rejected as unsupported.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    public String sdkKey;
    /**
     * Cached once a non-null token is read; it stays null while Tapjoy.getUserToken throws, so
     * each later session-info request or connect success tries again.
     */
    public String userToken;
    /**
     * Created on the first setGdprConsent call and holds whether the SDK version reached the
     * minimum that accepts consent; the version is not checked again afterwards.
     */
    public AtomicBoolean gdprEnabled;

    @Override
    public boolean isOnBoard() {
        return Utils.classExists("com.tapjoy.Tapjoy");
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_name;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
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
    public Network getNetwork() {
        return Network.TAPJOY;
    }

    @Override
    public List<String> getCredentialsInfo() {
        // Reads the key from configuration directly, so it reports the configured value even
        // before onInit has stored sdkKey.
        return Collections.singletonList("SDK key: " + getConfiguration().getValue("sdk_key"));
    }

    @Override
    public String getMarketingVersion() {
        return Tapjoy.getVersion();
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_tapjoy;
    }

    @Override
    public boolean areCredentialsAvailable() {
        return !isConfigEmpty("sdk_key");
    }

    @Override
    public void onInit() throws AdapterException {
        if (getContextReference().getApp() == null) {
            throw new AdapterException(InitErrorType.UNKNOWN, "There is no application context, something went wrong. " +
                    "Tapjoy will not be enabled for this session");
        }

        sdkKey = getConfiguration().getValue("sdk_key");
        if (TextUtils.isEmpty(sdkKey)) {
            throw new AdapterException(InitErrorType.NOT_CONFIGURED, "No SDK Key for Tapjoy");
        }

        AdTypeRegistry placementIds = getConfiguration().getPlacementIds();
        if (!placementIds.hasNetworks(new Constants.AdType[]{Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL})) {
            throw new AdapterException(InitErrorType.INVALID_CREDENTIALS, "No placement for Tapjoy");
        }

        // Each ad type is enabled separately, so a registry with only interstitial placements
        // leaves REWARDED out of configuredAdTypes and its fetches fail as unsupported.
        if (placementIds.hasNetworks(new Constants.AdType[]{Constants.AdType.INTERSTITIAL})) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (placementIds.hasNetworks(new Constants.AdType[]{Constants.AdType.REWARDED})) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }

        Hashtable<String, Object> systemSettings = new Hashtable<>();

        // SDK logging follows the host logger, through both the connect option and the debug flag.
        if (Logger.isEnabled()) {
            systemSettings.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.setDebugEnabled(true);
        }

        // Connect returns before its outcome is known; TapjoyConnectListener completes
        // adapterStarted later, which matches isAdapterStartAsync returning true.
        Tapjoy.connect(getContextReference().getApp(),
            sdkKey, systemSettings, new TapjoyConnectListener());
    }

    @Override
    public ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel) {
        // A token not yet available after connect is requested again here.
        if (userToken == null) {
            try {
                userToken = Tapjoy.getUserToken();
            } catch (Throwable t) {
                // the user token stays unavailable
            }
        }
        // Session info is returned only for a network model with a placement id; otherwise the
        // result is null even when key and token are known.
        if (!TextUtils.isEmpty(networkModel.getPlacementId())) {
            return new ProgrammaticSessionInfo(sdkKey, userToken);
        }
        return null;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList("com.tapjoy.TJAdUnitActivity", "com.tapjoy.TJContentActivity");
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();

        Constants.AdType adType = fetchOptions.getAdType();
        boolean rewarded = adType == Constants.AdType.REWARDED;
        String placementId = fetchOptions.getNetworkInstanceId();

        PMNAd pmnAd = fetchOptions.getPMNAd();

        // Each check completes the future with a failure and returns it at once, so on these paths
        // the caller gets a future that is already set.
        if (!configuredAdTypes.contains(adType)) {
            fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")));
            return fetchResult;
        }

        if (!Tapjoy.isConnected()) {
            fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Not connected to Tapjoy")));
            return fetchResult;
        }

        if (TextUtils.isEmpty(placementId)) {
            fetchResult.set(new DisplayableFetchResult(
                new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));

            return fetchResult;
        }

        // The cached ad and the placement listener share this future; the listener completes it on
        // request failure, on a request without content, or when content is ready.
        TapjoyCachedAd cachedAd = new TapjoyCachedAd(fetchResult, pmnAd, rewarded);

        // The listener class is chosen once from the ad type; only the rewarded listener also
        // receives video callbacks used for reward tracking.
        TJPlacement placement = Tapjoy.getPlacement(placementId,
            cachedAd.rewarded ? new TapjoyRewardedListener(cachedAd) : new TapjoyInterstitialListener(cachedAd));

        placement.setMediationName("heyzap");

        placement.setAdapterVersion("1.0");

        // programmatic ads hand their auction id and ext_data to Tapjoy
        HashMap<String, String> map = null;

        if (cachedAd.pmnAd != null) {
            String markup = cachedAd.pmnAd.getMarkup();
            JSONObject jsonObject = null;
            try {
                // Markup that is not valid JSON is ignored, and the request goes out without
                // auction data.
                jsonObject = new JSONObject(markup);
            } catch (Throwable e) {
            }
            if (jsonObject != null) {
                String auctionId = jsonObject.optString("id");
                String extData = jsonObject.optString("ext_data");
                // Both fields must be non-empty; optString returns an empty string for a missing
                // key, so markup like {"id":"a1"} without ext_data sends no auction data.
                if (!TextUtils.isEmpty(extData) && !TextUtils.isEmpty(auctionId)) {
                    map = new HashMap<>();
                    map.put("id", auctionId);
                    map.put("ext_data", extData);
                }
            }
        }

        if (map != null) {
            placement.setAuctionData(map);
        }

        // The result arrives later through the placement listener; the returned future is the same
        // one created at the start of the method.
        placement.requestContent();

        return cachedAd.fetchResult;
    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public void muteAdsOnStart(boolean isMuted) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        Logger.debug(String.format(Locale.ENGLISH, "Tapjoy SDK v%s called with gdprConsent = %s", Tapjoy.getVersion(), gdprConsent));
        if (gdprEnabled == null) {
            gdprEnabled = new AtomicBoolean(false);
            // The running SDK version is compared against 12.6.0 only once; an older SDK sets
            // false, and every later call only logs the warning.
            gdprEnabled.set(Utils.isSemVersionEqualOrGreaterThan(Tapjoy.getVersion(), "12.6.0"));
        }

        if (gdprEnabled.get()) {
            // A consent of -1 is not forwarded; any other value is passed as its decimal string,
            // for example 1 becomes "1".
            if (gdprConsent != -1) {
                Tapjoy.getPrivacyPolicy().setUserConsent(Integer.toString(gdprConsent));
            }
        } else {
            Logger.warn(String.format(Locale.ENGLISH,
                "This version of Tapjoy SDK - v%s - is not supporting GDPR or contains deprecated methods.\nPlease update to 12.6.0+", Tapjoy.getVersion()));
        }
    }

    public class TapjoyConnectListener implements TJConnectListener {
        @Override
        public void onConnectSuccess() {
            // The current foreground activity, if any, is given to Tapjoy right after connect;
            // later changes arrive through the listener registered below.
            Activity activity = getContextReference().getForegroundActivity();

            if (activity != null) {
                Tapjoy.setActivity(activity);
            }

            // Completing adapterStarted here ends the asynchronous start that onInit began.
            adapterStarted.set(true);

            getContextReference()
                .activityListeners.add(this::onForegroundActivityChanged);

            if (userToken == null) {
                try {
                    userToken = Tapjoy.getUserToken();
                } catch (Throwable t) {
                    // the user token stays unavailable
                }
            }
        }

        private void onForegroundActivityChanged(ContextReference contextReference, final Activity activity) {
            if (activity != null) {
                // Tapjoy.setActivity runs on the UI thread executor; a null activity is skipped,
                // so Tapjoy keeps the last one it was given.
                uiThreadExecutorService.submit(() -> Tapjoy.setActivity(activity));
            }
        }

        @Override
        public void onConnectFailure() {
            // Fails adapterStarted, so anything waiting on the start future receives this
            // exception.
            adapterStarted.setException(new Exception("Tapjoy SDK connection failed."));
        }
    }

    /**
     * Holds one fetched Tapjoy placement; placement stays null until the listener's onContentReady
     * stores it, and adDisplay stays null until show runs.
     */
    public class TapjoyCachedAd implements CachedAd {
        public TJPlacement placement;
        public AdDisplay adDisplay;
        public SettableFuture<DisplayableFetchResult> fetchResult;
        public PMNAd pmnAd;
        public boolean rewarded;

        public TapjoyCachedAd(SettableFuture<DisplayableFetchResult> fetchResult, PMNAd pmnAd, boolean rewarded) {
            this.fetchResult = fetchResult;
            this.pmnAd = pmnAd;
            this.rewarded = rewarded;
        }

        @Override
        public boolean isAvailable() {
            return placement.isContentAvailable();
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            AdDisplay.Builder builder = AdDisplay.newBuilder();
            // Each show call creates a new AdDisplay; the listeners send show, click, reward and
            // close events to the one created most recently.
            adDisplay = new AdDisplay(builder);

            // Showing is posted to the UI thread and the AdDisplay is returned at once; the
            // outcome arrives through its event streams.
            uiThreadExecutorService.submit(() -> showPlacement());

            return adDisplay;
        }

        private void showPlacement() {
            // A missing placement or unavailable content sends NOT_READY on the display stream
            // instead of showing anything.
            if (placement == null) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("Tapjoy ad is null. Load the ad first.");
            } else if (!placement.isContentAvailable()) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("No content available for Tapjoy. Ad will not be displayed.");
            } else {
                placement.showContent();
            }
        }
    }

    /**
     * Handles interstitial placement callbacks; purchase and reward requests are ignored.
     */
    public class TapjoyInterstitialListener implements TJPlacementListener {
        public TapjoyCachedAd cachedAd;

        public TapjoyInterstitialListener(TapjoyCachedAd cachedAd) {
            this.cachedAd = cachedAd;
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            // A successful request without content is treated as no fill; with content, the future
            // is completed later by onContentReady.
            if (!placement.isContentAvailable()) {
                cachedAd.fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.NO_FILL, "No content available")));
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError tjError) {
            cachedAd.fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.UNKNOWN, tjError.message)));
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            // The placement is stored before the future completes, because a show started from
            // that result reads it.
            cachedAd.placement = placement;
            cachedAd.fetchResult.set(new DisplayableFetchResult(cachedAd));
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            // Dismissal closes the display; interstitials never set the reward listener.
            cachedAd.adDisplay.closeListener.set(true);
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest tjActionRequest, String s) {

        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest tjActionRequest, String s, int i) {

        }

        @Override
        public void onClick(TJPlacement placement) {
            cachedAd.adDisplay.clickEventStream.sendEvent(true);
        }
    }

    /**
     * Handles rewarded placement callbacks; the reward depends on whether the video completed
     * between show and dismiss.
     */
    public class TapjoyRewardedListener implements TJPlacementListener, TJVideoListener {
        public TapjoyCachedAd cachedAd;
        /**
         * Reset on each dismiss, so a later show on the same placement starts unrewarded.
         */
        public boolean rewardEarned = false;

        public TapjoyRewardedListener(TapjoyCachedAd cachedAd) {
            this.cachedAd = cachedAd;
        }

        @Override
        public void onRequestSuccess(TJPlacement placement) {
            if (!placement.isContentAvailable()) {
                cachedAd.fetchResult.set(new DisplayableFetchResult(
                        new FetchFailure(RequestFailure.NO_FILL, "No content available")));
            }
        }

        @Override
        public void onRequestFailure(TJPlacement placement, TJError tjError) {
            cachedAd.fetchResult.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.UNKNOWN, tjError.message)));
            Logger.debug("TapjoyAdapter: onRequestFailure called. PMN = " + cachedAd.pmnAd);
        }

        @Override
        public void onContentReady(TJPlacement placement) {
            cachedAd.placement = placement;
            cachedAd.fetchResult.set(new DisplayableFetchResult(cachedAd));
            Logger.debug("TapjoyAdapter: onContentReady called. PMN = " + cachedAd.pmnAd);
        }

        @Override
        public void onContentShow(TJPlacement placement) {
            // The video listener is set on the SDK as a whole, so it is attached only while this
            // ad is showing and cleared on dismiss.
            Tapjoy.setVideoListener(this);
            cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onContentDismiss(TJPlacement placement) {
            Tapjoy.setVideoListener(null);
            // The reward is reported before close: a completed video sends true, and a dismissal
            // without onVideoComplete sends false.
            cachedAd.adDisplay.rewardListener.set(rewardEarned);
            rewardEarned = false;
            cachedAd.adDisplay.closeListener.set(true);
        }

        @Override
        public void onPurchaseRequest(TJPlacement placement, TJActionRequest tjActionRequest, String s) {

        }

        @Override
        public void onRewardRequest(TJPlacement placement, TJActionRequest tjActionRequest, String s, int i) {

        }

        @Override
        public void onClick(TJPlacement placement) {
            cachedAd.adDisplay.clickEventStream.sendEvent(true);
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoComplete() {
            // Only records completion; the reward is sent to the display when the ad is dismissed.
            rewardEarned = true;
        }

        @Override
        public void onVideoError(int i) {
            // Video errors arrive only while content is shown, so they are sent to adDisplay.
            cachedAd.adDisplay.displayEventStream.sendEvent(new DisplayResult(new DisplayResult.Error(
                DisplayResult.ErrorType.INTERNAL_ERROR, "Video error", RequestFailure.UNKNOWN)));
        }
    }
}
