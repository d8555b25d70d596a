/*
 * Connects the Unity Ads SDK to the mediation framework for interstitial, rewarded and banner ads.
 * onInit checks SDK support, the game ID and the configured placements. onStart initializes the
 * SDK against the foreground activity and registers a single listener. Fetches for interstitial
 * and rewarded ads resolve at once from the last known placement state, or are parked in
 * pendingFetchFutures until the listener reports a non-waiting state. Banner fetches are parked in
 * pendingBannerFutures the same way, and are loaded on the UI thread once their placement is
 * READY. The listener finds in-flight ads by placement ID through cachedAds and turns SDK
 * callbacks into display, click, reward and close events.
 */
package com.fyber.fairbid;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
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
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.unity3d.ads.metadata.MediationMetaData;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnityAdsAdapter extends NetworkAdapter {

    /**
     * Filled only by onInit, with each ad type that has placements in the configuration; onInit
     * throws if it stays empty.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);

    /**
     * Holds at most one interstitial or rewarded ad per placement ID, so a newer fetch for the
     * same placement replaces the older entry. The listener looks entries up here to route start,
     * click and finish callbacks, and removes them when an ad finishes or its placement fails.
     */
    public final Map<String, UnityAdsCachedAd> cachedAds = Collections.synchronizedMap(new HashMap<>());
    /**
     * Wrapped in a synchronized map because it is written by the listener and read by
     * getPlacementState. The other maps are synchronized too, as the fetch and listener threads
     * both use them.
     */
    public final Map<String, UnityAds.PlacementState> placementStates =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Interstitial and rewarded fetch futures that are waiting for a placement to leave WAITING,
     * keyed by placement ID, so there is one future per placement.
     */
    public final Map<String, SettableFuture<DisplayableFetchResult>> pendingFetchFutures = Collections.synchronizedMap(new HashMap<>());
    /**
     * Banner fetch futures waiting for their placement to become READY. The listener checks this
     * map only when pendingFetchFutures has no entry for the placement.
     */
    public final Map<String, SettableFuture<DisplayableFetchResult>> pendingBannerFutures = Collections.synchronizedMap(new HashMap<>());

    /**
     * Returns the adapter's context reference; UnityAdsCachedAd.show reaches it through its
     * enclosing adapter.
     */
    public static ContextReference contextReferenceOf(UnityAdsAdapter adapter) {
        return adapter.getContextReference();
    }

    @Override
    public boolean areCredentialsAvailable() {
        return !isConfigEmpty("game_id");
    }

    @Override
    public List<String> getCredentialsInfo() {
        final String key = "game_id";
        return Collections.singletonList("Game ID: " +
                getConfiguration().getValue(key));
    }

    /**
     * Returns null when the Unity Ads class can be found on the class path, or SDK_NOT_INTEGRATED
     * otherwise; isOnBoard treats null as usable.
     */
    @Override
    public IntegrationError getAdapterDisabledReason() {
        String className = "com.unity3d.ads.UnityAds";
        if (!Utils.classExists(className)) {
            Logger.debug("UnityAdsAdapter - %s not 'on board': class %s not found in the class path. Make sure you've declared the Unity Ads dependency correctly.",
                    getMarketingName(), className);
            return IntegrationError.SDK_NOT_INTEGRATED;
        }
        return null;
    }

    @Override
    public boolean isOnBoard() {
        return getAdapterDisabledReason() == null;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET);
    }

    @Override
    public Network getNetwork() {
        return Network.UNITYADS;
    }

    @Override
    public String getMarketingVersion() {
        return UnityAds.getVersion();
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_unityads;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.unity3d.services.ads.adunit.AdUnitActivity");
    }

    /**
     * Checks run in order and stop at the first failure: device support, then a non-empty game ID,
     * then at least one configured placement type. A configuration with only banner placements
     * still passes, leaving configuredAdTypes as {BANNER}.
     */
    @Override
    public void onInit() throws AdapterException {
        if (!UnityAds.isSupported()) {
            throw new AdapterException(InitErrorType.SDK_NOT_FOUND, "UnityAds is not supported on this device");
        }

        final String gameIdKey = "game_id";
        final String gameId = getConfiguration().getValue(gameIdKey);
        if (TextUtils.isEmpty(gameId)) {
            throw new AdapterException(InitErrorType.NOT_CONFIGURED, "UnityAds Game ID not found");
        }

        AdTypeRegistry placementIds = getConfiguration().getPlacementIds();

        if (placementIds.hasNetworks(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (placementIds.hasNetworks(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }

        if (placementIds.hasNetworks(Constants.AdType.BANNER)) {
            configuredAdTypes.add(Constants.AdType.BANNER);
        }

        if (configuredAdTypes.isEmpty()) {
            throw new AdapterException(InitErrorType.INVALID_CREDENTIALS, "No placements for UnityAds");
        }
    }

    /**
     * Returns true, so the start is reported as asynchronous; onStart records the outcome in
     * adapterStarted.
     */
    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    /**
     * Needs a foreground activity. Without one, the SDK is not initialized, no listener is added
     * and adapterStarted is set to false. The mediation metadata is committed before
     * UnityAds.initialize, and the listener is added right after it.
     */
    @Override
    public void onStart() {
        Activity currentActivity = getContextReference().getForegroundActivity();
        if (currentActivity != null) {
            MediationMetaData mediationMetaData = new MediationMetaData(currentActivity);
            mediationMetaData.setName("Heyzap");
            mediationMetaData.setVersion("3.11.0");
            mediationMetaData.commit();

            final String gameIdKey = "game_id";
            final String gameId = getConfiguration().getValue(gameIdKey);
            UnityAds.initialize(
                    currentActivity,
                    gameId,
                    Utils.isDebug(currentActivity));
            UnityAds.addListener(new UnityAdsListener());
            adapterStarted.set(true);

            UnityAds.setDebugMode(Logger.isEnabled());
        } else {
            adapterStarted.set(false);
        }
    }

    /**
     * Returns a future that is either already set or completed later by the listener or a
     * BannerListener. An empty placement fails at once with CONFIGURATION_ERROR, before the ad
     * type is checked.
     */
    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        Constants.AdType adType = fetchOptions.getAdType();
        String placement = fetchOptions.getNetworkInstanceId();
        if (TextUtils.isEmpty(placement)) {
            SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();
            fetchFuture.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
            return fetchFuture;
        }

        // Banner path. With no foreground activity it fails at once. If the placement is READY the
        // banner loads now; otherwise the future waits in pendingBannerFutures for a state change.
        if (adType == Constants.AdType.BANNER) {
            SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();
            if (getContextReference().getForegroundActivity() == null) {
                fetchFuture.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));
            } else {
                if (getPlacementState(placement) == UnityAds.PlacementState.READY) {
                    loadBannerOnUiThread(placement, fetchFuture);
                } else {
                    pendingBannerFutures.put(placement, fetchFuture);
                }
            }
            return fetchFuture;
        }

        SettableFuture<DisplayableFetchResult> fetchFuture = SettableFuture.create();

        // result stays null only in the WAITING case, which leaves the returned future unset until
        // onUnityAdsPlacementStateChanged completes it.
        DisplayableFetchResult result = null;
        switch (getPlacementState(placement)) {
            case READY:
                UnityAdsCachedAd cachedAd = new UnityAdsCachedAd(placement, adType == Constants.AdType.REWARDED);
                cachedAds.put(placement, cachedAd);
                result = new DisplayableFetchResult(cachedAd);
                break;

            // The cached ad is stored before the future is parked, so a later READY callback can
            // find it in cachedAds. For example, a rewarded fetch on a WAITING placement stores an
            // ad with rewarded=true, and READY then completes the future with that ad.
            case WAITING:
                cachedAd = new UnityAdsCachedAd(placement, adType == Constants.AdType.REWARDED);
                cachedAds.put(placement, cachedAd);
                pendingFetchFutures.put(placement, fetchFuture);
                break;

            case NOT_AVAILABLE:
            case DISABLED:
                result = new DisplayableFetchResult(
                        new FetchFailure(RequestFailure.UNAVAILABLE, "Placement not available"));
                break;

            case NO_FILL:
                result = new DisplayableFetchResult(
                        new FetchFailure(RequestFailure.NO_FILL, "No fill"));
        }

        if (result != null) {
            fetchFuture.set(result);
        }
        return fetchFuture;
    }

    @Override
    public void muteAdsOnStart(boolean mute) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Consent 0 stores false and 1 stores true. Any other value sets nothing, but the metadata is
     * still committed.
     */
    @Override
    public void setGdprConsent(int consent) {
        MetaData gdprMetaData = new MetaData(getContextReference().getApp());
        switch (consent) {
            case 0:
                gdprMetaData.set("gdpr.consent", Boolean.FALSE);
                break;
            case 1:
                gdprMetaData.set("gdpr.consent", Boolean.TRUE);
                break;
            default:
                break;
        }
        gdprMetaData.commit();
    }

    /**
     * Submits the banner load to uiThreadExecutorService rather than running it on the calling
     * thread, which may be a fetch thread or the SDK listener thread.
     */
    public final void loadBannerOnUiThread(String placement, SettableFuture<DisplayableFetchResult> fetchFuture) {
        uiThreadExecutorService.submit(() -> loadBanner(placement, fetchFuture));
    }

    private void loadBanner(String placement, SettableFuture<DisplayableFetchResult> fetchFuture) {
        // Leaderboard size on tablets, standard banner size otherwise
        UnityBannerSize bannerSize = Utils.isTablet(getContextReference().getApp()) ?
                new UnityBannerSize(728, 90) :
                new UnityBannerSize(320, 50);

        // Creates the view from the foreground activity. The fetch path checks that this activity
        // is non-null only at fetch time, not when the load later runs on the UI thread.
        BannerView bannerView = new BannerView(getContextReference().getForegroundActivity(), placement, bannerSize);

        BannerWrapperImpl bannerWrapper = new BannerWrapperImpl(bannerView);
        // The listener is attached before load() so that it receives the load result and completes
        // fetchFuture.
        bannerView.setListener(new BannerListener(bannerWrapper, fetchFuture));
        bannerView.load();
    }

    /**
     * Before any state callback has arrived, every placement reads as WAITING. After the first
     * callback, placements never reported read as NOT_AVAILABLE. For example, with only "a"
     * recorded as READY, "b" returns NOT_AVAILABLE. Both version branches give the same result.
     */
    public final UnityAds.PlacementState getPlacementState(String placement) {
        UnityAds.PlacementState state = UnityAds.PlacementState.WAITING;
        if (!placementStates.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                state = placementStates.getOrDefault(placement, UnityAds.PlacementState.NOT_AVAILABLE);
            } else {
                UnityAds.PlacementState placementState = placementStates.get(placement);
                state = placementState == null ? UnityAds.PlacementState.NOT_AVAILABLE : placementState;
            }
        }
        return state;
    }

    /**
     * Single SDK-wide listener registered in onStart. It finds ads by placement ID in the
     * adapter's shared maps, so callbacks for placements with no entry are ignored.
     */
    public class UnityAdsListener implements IUnityAdsExtendedListener {

        @Override
        public void onUnityAdsReady(String s) {
        }

        /**
         * Signals a successful display on the cached ad's event stream when the SDK starts showing
         * the placement.
         */
        @Override
        public void onUnityAdsStart(String placement) {
            if (cachedAds.containsKey(placement)) {
                cachedAds.get(placement).display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        /**
         * Removing the entry first means any later finish for the same placement is ignored until
         * a new fetch stores another ad. For rewarded ads, COMPLETED reports true and SKIPPED
         * reports false; non-rewarded ads get no reward event. ERROR sends a display error and
         * returns before the close event, so only the other outcomes signal close.
         */
        @Override
        public void onUnityAdsFinish(String placement, UnityAds.FinishState finishState) {
            UnityAdsCachedAd cachedAd = cachedAds.remove(placement);

            if (cachedAd == null) {
                return;
            }

            switch (finishState) {
                case COMPLETED:
                    if (cachedAd.rewarded) {
                        cachedAd.display.rewardListener.set(true);
                    }
                    break;
                case SKIPPED:
                    if (cachedAd.rewarded) {
                        cachedAd.display.rewardListener.set(false);
                    }
                    break;
                case ERROR:
                    DisplayResult result = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR, "Ad display failed.", null));
                    cachedAd.display.displayEventStream.sendEvent(result);
                    return;
            }

            cachedAd.display.closeListener.set(true);
        }

        /**
         * Only logs; it neither fails nor completes any pending future.
         */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Logger.error(new StringBuilder()
                    .append("UnityAds error detected. Error name: ")
                    .append(unityAdsError.name())
                    .append(". Message: ")
                    .append(s)
                    .toString());
        }

        @Override
        public void onUnityAdsClick(String placement) {
            // Clicks are forwarded only for cached interstitial or rewarded ads; banner clicks
            // arrive through BannerListener.
            if (cachedAds.containsKey(placement)) {
                cachedAds.get(placement).display.clickEventStream.sendEvent(true);
            }
        }

        /**
         * Every change is recorded first, so getPlacementState sees it even when no future is
         * waiting. A move into WAITING leaves pending futures in place.
         */
        @Override
        public void onUnityAdsPlacementStateChanged(String placement, UnityAds.PlacementState previousState, UnityAds.PlacementState newState) {
            Logger.debug("UnityAds adapter = placement " + placement + " changed state " + previousState.name() + " -> " + newState.name());
            placementStates.put(placement, newState);

            if (newState == UnityAds.PlacementState.WAITING) return;

            // Removing the future ensures each parked fetch is completed only once, by the first
            // non-waiting state after it was parked.
            SettableFuture<DisplayableFetchResult> fetchFuture = pendingFetchFutures.remove(placement);
            if (fetchFuture != null) {
                switch (newState) {
                    case READY:
                        // A missing cached ad here leads to an UNKNOWN failure instead of a result
                        // with no ad.
                        UnityAdsCachedAd cachedAd = cachedAds.get(placement);
                        if (cachedAd != null) {
                            fetchFuture.set(new DisplayableFetchResult(cachedAd));
                        } else {
                            fetchFuture.set(new DisplayableFetchResult(new FetchFailure(
                                    RequestFailure.UNKNOWN, "Some unknown error occurred")));
                        }
                        break;
                    case NOT_AVAILABLE:
                    case DISABLED:
                        // Failed placements drop their cached ad, so later click or start
                        // callbacks for them are ignored.
                        cachedAds.remove(placement);
                        fetchFuture.set(new DisplayableFetchResult(
                                new FetchFailure(RequestFailure.UNAVAILABLE,
                                        "Placement not available")));
                        break;
                    case NO_FILL:
                        cachedAds.remove(placement);
                        fetchFuture.set(new DisplayableFetchResult(
                                new FetchFailure(RequestFailure.NO_FILL, "No fill")));
                        break;
                }
            } else {
                // A READY banner is not completed here; it is loaded on the UI thread, and its
                // BannerListener sets the future later.
                fetchFuture = pendingBannerFutures.remove(placement);
                if (fetchFuture != null) {
                    switch (newState) {
                        case READY:
                            loadBannerOnUiThread(placement, fetchFuture);
                            break;
                        case NOT_AVAILABLE:
                        case DISABLED:
                            fetchFuture.set(new DisplayableFetchResult(
                                    new FetchFailure(RequestFailure.UNAVAILABLE,
                                            "Placement not available")));
                            break;
                        case NO_FILL:
                            fetchFuture.set(new DisplayableFetchResult(
                                    new FetchFailure(RequestFailure.NO_FILL, "No fill")));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Interstitial or rewarded ad bound to one placement. Its AdDisplay is created once and
     * returned by every show call, so callers follow the outcome through the display's streams and
     * listeners.
     */
    public class UnityAdsCachedAd implements CachedAd {

        public final String placementId;
        public final boolean rewarded;
        public final AdDisplay display;

        public UnityAdsCachedAd(String placementId, boolean rewarded) {
            this.placementId = placementId;
            this.rewarded = rewarded;
            this.display = AdDisplay.newBuilder().build();
        }

        /**
         * Shows only when the SDK reports the placement ready and a foreground activity exists.
         * Otherwise it sends NOT_READY at once. In both cases the same display is returned, and
         * the listener feeds it later events.
         */
        @Override
        public AdDisplay show(MediationRequest request) {
            Activity activity = contextReferenceOf(UnityAdsAdapter.this).getForegroundActivity();
            if (UnityAds.isReady(placementId) && activity != null) {
                UnityAds.show(activity, placementId);
            } else {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("UnityAds placement '" + placementId + "' is not ready to be shown");
            }

            return display;
        }

        @Override
        public boolean isAvailable() {
            return UnityAds.isReady(placementId);
        }
    }

    /**
     * Wraps an AdDisplay that already holds its result. show returns it unchanged, and isAvailable
     * is always true.
     */
    public static class StaticCachedAd implements CachedAd {

        public final AdDisplay display;

        public StaticCachedAd(AdDisplay clonedAdDisplay) {
            this.display = clonedAdDisplay;
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            return display;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * Exposes a loaded BannerView to the framework, with a fixed size and no full-width layout.
     */
    public static class BannerWrapperImpl implements BannerWrapper {

        public final BannerView bannerView;

        public BannerWrapperImpl(BannerView bannerView) {
            this.bannerView = bannerView;
        }

        /**
         * The view is destroyed only when onNetwork is true, yet true is returned in both cases.
         */
        @Override
        public boolean destroyBanner(boolean onNetwork) {
            if (onNetwork) {
                bannerView.destroy();
            }
            return true;
        }

        @Override
        public View getRealBannerView() {
            return bannerView;
        }

        /**
         * Passes the size width chosen in loadBanner (320 or 728) to Utils.dpToPx, using the
         * view's context.
         */
        @Override
        public int getAdWidth() {
            return Utils.dpToPx(bannerView.getContext(), bannerView.getSize().getWidth());
        }

        /**
         * Same as getAdWidth, for the height (50 or 90).
         */
        @Override
        public int getAdHeight() {
            return Utils.dpToPx(bannerView.getContext(), bannerView.getSize().getHeight());
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public boolean canRefresh() {
            return true;
        }

        /**
         * The listener is not kept, since the banner size is fixed when the view is created.
         */
        @Override
        public void setSizeChangeListener(OnSizeChangeListener listener) {

        }
    }

    /**
     * Completes one banner fetch future and feeds a single AdDisplay that is created with the
     * listener and shared with the StaticCachedAd handed out on success.
     */
    public static class BannerListener extends BannerView.Listener {
        public final BannerWrapperImpl bannerWrapper;
        public final SettableFuture<DisplayableFetchResult> fetchFuture;
        public final AdDisplay display = AdDisplay.newBuilder().build();

        public BannerListener(BannerWrapperImpl bannerWrapper, SettableFuture<DisplayableFetchResult> fetchFuture) {
            this.bannerWrapper = bannerWrapper;
            this.fetchFuture = fetchFuture;
        }

        /**
         * The future is set first with a StaticCachedAd over this display; the banner wrapper is
         * then sent on the same display's stream as the display result.
         */
        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            fetchFuture.set(new DisplayableFetchResult(new StaticCachedAd((display))));

            DisplayResult result = new DisplayResult(bannerWrapper);
            display.displayEventStream.sendEvent(result);
        }

        /**
         * Maps the SDK error code to a request failure: WEBVIEW_ERROR becomes INTERNAL,
         * NATIVE_ERROR becomes CONFIGURATION_ERROR, NO_FILL stays NO_FILL, and anything else
         * becomes UNKNOWN. The failure goes both to the fetch future and, as a REQUEST_ERROR, to
         * the display stream.
         */
        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
            RequestFailure errorCode;
            switch (errorInfo.errorCode) {
                case WEBVIEW_ERROR:
                    errorCode = RequestFailure.INTERNAL;
                    break;
                case NATIVE_ERROR:
                    errorCode = RequestFailure.CONFIGURATION_ERROR;
                    break;
                case NO_FILL:
                    errorCode = RequestFailure.NO_FILL;
                    break;
                case UNKNOWN:
                default:
                    errorCode = RequestFailure.UNKNOWN;
                    break;
            }

            FetchFailure fetchFailure = new FetchFailure(errorCode, errorInfo.errorMessage);
            fetchFuture.set(new DisplayableFetchResult(fetchFailure));

            display.displayEventStream.sendEvent(new DisplayResult(new DisplayResult.Error(
                    DisplayResult.ErrorType.REQUEST_ERROR, fetchFailure.message, fetchFailure.requestFailure)));
        }

        /**
         * Forwards banner clicks to this listener's display.
         */
        @Override
        public void onBannerClick(BannerView bannerAdView) {
            display.clickEventStream.sendEvent(true);
        }
    }
}
