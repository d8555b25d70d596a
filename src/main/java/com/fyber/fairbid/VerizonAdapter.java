/*
 * Connects the Verizon ads SDK to the mediation framework. onInit checks configuration: an app
 * context, a site id and at least one placement type; it records the configured types and picks
 * one banner size from the device type. onStart then initializes the SDK and builds the request
 * metadata, and performNetworkFetch refuses to load unless that initialization succeeded. Each
 * fetch creates a fresh AdDisplay plus a factory and listeners for the ad type. The load listener
 * completes the returned future with a cached ad or a failure, and the ad listener forwards show,
 * click, reward, close and error events into that AdDisplay.
 */
package com.fyber.fairbid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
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
import com.verizon.ads.ActivityStateManager;
import com.verizon.ads.Configuration;
import com.verizon.ads.ErrorInfo;
import com.verizon.ads.RequestMetadata;
import com.verizon.ads.VASAds;
import com.verizon.ads.edition.StandardEdition;
import com.verizon.ads.inlineplacement.AdSize;
import com.verizon.ads.inlineplacement.InlineAdFactory;
import com.verizon.ads.inlineplacement.InlineAdView;
import com.verizon.ads.interstitialplacement.InterstitialAd;
import com.verizon.ads.interstitialplacement.InterstitialAdFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class VerizonAdapter extends NetworkAdapter {

    /**
     * Starts empty, is filled by onInit, and is returned itself, not as a copy, by
     * getConfiguredAdTypeCapabilities.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    public String siteId;
    public RequestMetadata requestMetadata;
    /**
     * Set only in onStart. It stays false before onStart or if SDK initialization fails, and then
     * every fetch completes with BAD_CREDENTIALS.
     */
    public boolean initialized = false;
    /**
     * A single-element list chosen in onInit and passed to every banner factory.
     */
    public List<AdSize> adSizes;

    @Override
    public Network getNetwork() {
        return Network.VERIZON;
    }

    @Override
    public boolean isOnBoard() {
        // Whether the adapter counts as on board depends only on whether the SDK's StandardEdition
        // class can be found.
        return Utils.classExists("com.verizon.ads.edition.StandardEdition");
    }

    @Override
    public String getMarketingVersion() {
        final String editionVersion = Configuration.getString("com.verizon.ads", "editionVersion", null);
        final String editionName = Configuration.getString("com.verizon.ads", "editionName", null);
        // Both values must be non-empty. For example, name "std" with version "1.2" gives
        // "std-1.2". If either is missing, the version comes from the edition BuildConfig's
        // VERSION_NAME, with "N/A" as the default.
        if(!(TextUtils.isEmpty(editionVersion) || TextUtils.isEmpty(editionName))) {
            return editionName + "-" + editionVersion;
        } else {
            return Utils.getValueWithoutInlining("com.verizon.ads.edition.BuildConfig", "VERSION_NAME", "N/A");
        }
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET
        );
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public void onInit() throws AdapterException {
        // The checks run in order and the first failure throws. A missing context gives UNKNOWN,
        // an empty site id gives NOT_CONFIGURED, and no placement of any of the three types gives
        // INVALID_CREDENTIALS.
        final Context context = getContextReference().getApp();

        if (context == null) {
            throw new AdapterException(InitErrorType.UNKNOWN, "There is no application context, something went wrong. Verizon will not be enabled for this session");
        }

        siteId = getConfiguration().getValue("site_id");
        if(TextUtils.isEmpty(siteId)) {
            throw new AdapterException(InitErrorType.NOT_CONFIGURED, "No Site ID for Verizon");
        }

        // An ad type counts as configured only when the registry reports a placement for it.
        // Rewarded and interstitial are checked separately, even though both later load through
        // the same interstitial path.
        AdTypeRegistry placementIds = getConfiguration().getPlacementIds();

        if (placementIds.containsAny(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (placementIds.containsAny(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }

        if (placementIds.containsAny(Constants.AdType.BANNER)) {
            configuredAdTypes.add(Constants.AdType.BANNER);
        }

        if(configuredAdTypes.isEmpty()) {
            throw new AdapterException(InitErrorType.INVALID_CREDENTIALS, "No placement for Verizon");
        }

        // Turns on SDK debug logging only when the framework's own logger is enabled.
        if (Logger.isEnabled()) {
            VASAds.setLogLevel(Log.DEBUG);
        }

        // Tablets request 728x90 and other devices request 320x50. Because the list has one
        // element, the banner factory is offered only that size.
        adSizes = Utils.isTablet(context)
                ? Collections.singletonList(new AdSize(728, 90))
                : Collections.singletonList(new AdSize(320, 50));
    }

    @Override
    public void onStart() {
        // The app context, already checked for null in onInit, is cast to Application for SDK
        // initialization.
        final Application application = (Application) getContextReference().getApp();
        // The SDK's return value becomes the initialized flag. If it is false, nothing below runs
        // and requestMetadata stays null.
        initialized = StandardEdition.initialize(application, siteId);

        if(initialized) {
            final ActivityStateManager activityStateManager = VASAds.getActivityStateManager();
            final Activity activity = getContextReference().getForegroundActivity();


            // Reports the current foreground activity to the SDK as RESUMED. This step is skipped
            // when the state manager or the activity is missing.
            if (activityStateManager != null && activity != null) {
                activityStateManager.setState(activity, ActivityStateManager.ActivityState.RESUMED);
            }

            // Built once here and attached to every interstitial and inline factory that
            // performNetworkFetch creates.
            requestMetadata = new RequestMetadata.Builder()
                    .setMediator("fyber-3.11.0")
                    .build();
        }
    }

    /**
     * Both this method and setGdprConsent are empty, so the mute flag and the consent value are
     * not passed to the SDK.
     */
    @Override
    public void muteAdsOnStart(boolean shouldMute) {
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        // The future is returned at once. It is completed right away when the adapter is not
        // initialized or the ad type is unsupported; otherwise a load listener completes it later.
        SettableFuture<DisplayableFetchResult> future = SettableFuture.create();

        if (!initialized) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.BAD_CREDENTIALS, "SDK was not initialized with given siteId")));
            return future;
        }

        final Constants.AdType adType = fetchOptions.getAdType();
        final String instanceId = fetchOptions.getNetworkInstanceId();
        final boolean isRewarded = adType == Constants.AdType.REWARDED;
        // Each fetch gets its own AdDisplay, shared by the cached ad and the listeners, so events
        // from one load reach only that load's display.
        final AdDisplay display = new AdDisplay(AdDisplay.newBuilder());

        switch (adType) {
            // Rewarded ads load as interstitials. Only isRewarded tells them apart, and it affects
            // nothing but reward reporting in InterstitialListener.
            case REWARDED:
            case INTERSTITIAL:
                // The cached ad starts without an InterstitialAd. The load listener stores the ad
                // into it before completing the future, so a successful future always carries a
                // ready ad.
                InterstitialCachedAd cachedAd = new InterstitialCachedAd(uiThreadExecutorService, getContextReference(), display);
                InterstitialLoadListener loadListener = new InterstitialLoadListener(future, cachedAd);
                InterstitialListener adListener = new InterstitialListener(display, isRewarded);
                InterstitialAdFactory interstitialAdFactory = new InterstitialAdFactory(getContextReference().getForegroundActivity(), instanceId, loadListener);
                interstitialAdFactory.setRequestMetaData(requestMetadata);
                // The factory's constructor listener receives the load outcome, while the listener
                // passed here receives display-time events for the loaded ad.
                interstitialAdFactory.load(adListener);
                break;
            case BANNER:
                // For banners, the load listener completes the future and also posts the loaded
                // banner to the display stream. The inline listener handles clicks, errors, and
                // expand and collapse events.
                VerizonBannerAd verizonBannerAd = new VerizonBannerAd(display);
                InlineLoadListener bannerLoadListener = new InlineLoadListener(future, verizonBannerAd);
                InlineBannerListener inlineBannerListener = new InlineBannerListener(verizonBannerAd);
                InlineAdFactory inlineAdFactory = new InlineAdFactory(getContextReference().getForegroundActivity(), instanceId, adSizes, bannerLoadListener);
                inlineAdFactory.setRequestMetaData(requestMetadata);
                inlineAdFactory.load(inlineBannerListener);
                break;
            default:
                // Any other ad type fails at once with CONFIGURATION_ERROR, and no SDK call is
                // made.
                future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Invalid ad type")));
        }

        return future;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Lists all three types the adapter can handle, whatever is configured; the configured
        // subset comes from getConfiguredAdTypeCapabilities.
        return EnumSet.of(Constants.AdType.BANNER, Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Only the site id is checked here; placements are checked in onInit.
        return !isConfigEmpty("site_id");
    }

    @Override
    public List<String> getCredentialsInfo() {
        // The raw configured value is shown, even when it is empty or missing.
        return Collections.singletonList("Site ID: " + getConfiguration().getValue("site_id"));
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList(
                "com.verizon.ads.interstitialvastadapter.VASTActivity",
                "com.verizon.ads.webview.MRAIDExpandedActivity",
                "com.verizon.ads.interstitialwebadapter.WebViewActivity"
        );
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_verizon;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    /**
     * On success, stores the SDK ad into the cached ad and then completes the future with it, so
     * the ad is in place before any caller can show it. On error, logs the SDK code and
     * description and completes the future with the failure mapped by ConfigResolver.
     */
    public static final class InterstitialLoadListener implements InterstitialAdFactory.InterstitialAdFactoryListener {

        public final SettableFuture<DisplayableFetchResult> future;
        public final InterstitialCachedAd interstitialCachedAd;

        public InterstitialLoadListener(SettableFuture<DisplayableFetchResult> future, InterstitialCachedAd interstitialCachedAd) {
            this.future = future;
            this.interstitialCachedAd = interstitialCachedAd;
        }

        @Override
        public void onLoaded(InterstitialAdFactory interstitialAdFactory, InterstitialAd interstitialAd) {
            interstitialCachedAd.interstitialAd = interstitialAd;
            future.set(new DisplayableFetchResult(interstitialCachedAd));
        }

        @Override
        public void onError(InterstitialAdFactory interstitialAdFactory, ErrorInfo errorInfo) {
            Logger.debug("[Verizon] onError: " + errorInfo.getErrorCode() + ": " + errorInfo.getDescription());
            FetchFailure fetchFailure = ConfigResolver.toFetchFailure(errorInfo);
            future.set(new DisplayableFetchResult(fetchFailure));
        }
    }

    /**
     * Cached interstitial or rewarded ad. show returns the display immediately and runs the SDK
     * show on the executor, using the foreground activity captured when show was called. With no
     * foreground activity it sends NOT_READY instead. isAvailable returns true without any check.
     */
    public static final class InterstitialCachedAd implements CachedAd {

        public final Executor executor;
        public final ContextReference contextReference;
        public final AdDisplay display;
        public InterstitialAd interstitialAd;

        public InterstitialCachedAd(Executor executor, ContextReference contextReference, AdDisplay display) {
            this.executor = executor;
            this.contextReference = contextReference;
            this.display = display;
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            Activity activity = contextReference.getForegroundActivity();
            if(activity != null) {
                executor.execute(() -> showOnActivity(activity));
            } else {
                display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
            return display;
        }

        private void showOnActivity(Activity activity) {
            interstitialAd.show(activity);
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * Converts SDK interstitial callbacks into events on the shared AdDisplay; isRewarded controls
     * whether reward results are reported.
     */
    public static class InterstitialListener implements InterstitialAd.InterstitialAdListener {

        public final AdDisplay display;
        public final boolean isRewarded;

        public InterstitialListener(AdDisplay display, boolean isRewarded) {
            this.display = display;
            this.isRewarded = isRewarded;
        }

        @Override
        public void onShown(InterstitialAd interstitialAd) {
            display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void onError(InterstitialAd interstitialAd, ErrorInfo errorInfo) {
            // Error code 8 is reported as TIMEOUT, and every other code as NOT_READY.
            DisplayResult displayResult = 8 == errorInfo.getErrorCode()
                    ? DisplayResult.TIMEOUT
                    : DisplayResult.NOT_READY;
            display.displayEventStream.sendEvent(displayResult);
        }

        @Override
        public void onEvent(
                InterstitialAd interstitialAd,
                String source,
                String eventId,
                Map<String, Object> arguments) {
            // A reward is granted only for rewarded ads, only on the "onVideoComplete" event, and
            // only if the reward listener is not already done, so a repeated event cannot set it
            // twice.
            if (isRewarded
                    && "onVideoComplete".equals(eventId)
                    && !display.rewardListener.state.isDone()) {
                display.rewardListener.set(true);
            }
        }

        @Override
        public void onAdLeftApplication(InterstitialAd interstitialAd) {
        }

        @Override
        public void onClosed(InterstitialAd interstitialAd) {
            // Closing a rewarded ad before completion records the reward as false; a true value
            // set earlier by onVideoComplete is left as it is.
            if (isRewarded && !display.rewardListener.state.isDone()) {
                display.rewardListener.set(false);
            }

            // The close is signalled after the reward is settled, and then the SDK ad is
            // destroyed, so this InterstitialAd is not reused.
            display.closeListener.set(true);
            interstitialAd.destroy();
        }

        @Override
        public void onClicked(InterstitialAd interstitialAd) {
            display.clickEventStream.sendEvent(true);
        }

    }

    /**
     * Banner display-time listener. The click and display streams are read once, at construction,
     * from the banner's AdDisplay.
     */
    public static class InlineBannerListener implements InlineAdView.InlineAdListener {

        public final VerizonBannerAd bannerState;
        public final EventStream<Boolean> clickStream;
        public final EventStream<DisplayResult> displayStream;

        public InlineBannerListener(VerizonBannerAd bannerState) {
            this.bannerState = bannerState;
            clickStream = VerizonBannerAd.getDisplay(bannerState).clickEventStream;
            displayStream = VerizonBannerAd.getDisplay(bannerState).displayEventStream;
        }

        @Override
        public void onAdRefreshed(InlineAdView inlineAdView) {
        }

        @Override
        public void onClicked(InlineAdView inlineAdView) {
            clickStream.sendEvent(true);
        }

        @Override
        public void onAdLeftApplication(InlineAdView inlineAdView) {
        }

        @Override
        public void onResized(InlineAdView inlineAdView) {
        }

        @Override
        public void onError(InlineAdView inlineAdView, ErrorInfo errorInfo) {
            // Uses the same mapping as the interstitial listener: code 8 becomes TIMEOUT, and any
            // other code becomes NOT_READY.
            DisplayResult displayResult = 8 == errorInfo.getErrorCode()
                    ? DisplayResult.TIMEOUT
                    : DisplayResult.NOT_READY;
            displayStream.sendEvent(displayResult);
        }

        @Override
        public void onEvent(
                InlineAdView inlineAdView,
                String source,
                String eventId,
                Map<String, Object> arguments) {
        }

        @Override
        public void onExpanded(InlineAdView inlineAdView) {
            // While the banner is expanded, canRefresh returns false; onCollapsed allows refresh
            // again.
            bannerState.refreshable.set(false);
        }

        @Override
        public void onCollapsed(InlineAdView inlineAdView) {
            bannerState.refreshable.set(true);
        }
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public static class InlineLoadListener implements InlineAdFactory.InlineAdFactoryListener {
        public final SettableFuture<DisplayableFetchResult> future;
        public final AdDisplay display;
        public final VerizonBannerAd banner;

        public InlineLoadListener(
                SettableFuture<DisplayableFetchResult> future,
                VerizonBannerAd banner) {
            this.future = future;
            this.display = VerizonBannerAd.getDisplay(banner);
            this.banner = banner;
        }

        @Override
        public void onLoaded(InlineAdFactory inlineAdFactory, InlineAdView inlineAdView) {
            Context context = inlineAdView.getContext();
            AdSize adSize = inlineAdView.getAdSize();
            // The SDK reports the ad size in dp; it is converted to pixels using the loaded view's
            // context before getAdWidth and getAdHeight read it.
            banner.adWidth = Utils.dpToPx(context, adSize.getWidth());
            banner.adHeight = Utils.dpToPx(context, adSize.getHeight());
            banner.inlineAdView = inlineAdView;
            // The future is completed first, then the banner is posted on the display stream. A
            // loaded banner is thus delivered for display at load time, which is why
            // VerizonBannerAd.show only returns the display.
            future.set(new DisplayableFetchResult(banner));
            display.displayEventStream.sendEvent(new DisplayResult(banner));
        }

        @Override
        public void onError(InlineAdFactory inlineAdFactory, ErrorInfo errorInfo) {
            // On error, the same failure completes the future and is also sent to the display
            // stream as a REQUEST_ERROR carrying the failure's message and error type.
            FetchFailure fetchFailure = ConfigResolver.toFetchFailure(errorInfo);
            future.set(new DisplayableFetchResult(fetchFailure));
            DisplayResult displayResult =
                    new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, fetchFailure.message, fetchFailure.errorType));
            display.displayEventStream.sendEvent(displayResult);
        }
    }

    /**
     * Banner state shared by the inline load and display listeners. Its width, height and view are
     * filled in by InlineLoadListener.onLoaded, and until then getRealBannerView returns null and
     * the size getters return 0.
     */
    public static class VerizonBannerAd implements BannerWrapper, CachedAd {
        public final AdDisplay display;
        /**
         * Starts true, and is set false and true again by the expand and collapse callbacks.
         */
        public final AtomicBoolean refreshable = new AtomicBoolean(true);
        public int adWidth;
        public int adHeight;
        public InlineAdView inlineAdView;

        public VerizonBannerAd(AdDisplay display) {
            this.display = display;
        }

        public static AdDisplay getDisplay(VerizonBannerAd bannerAd) {
            return bannerAd.display;
        }

        @Override
        public View getRealBannerView() {
            return inlineAdView;
        }

        @Override
        public void setSizeChangeListener(BannerWrapper.OnSizeChangeListener onSizeChangeListener) {
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public boolean destroyBanner(boolean fromUser) {
            // Destroys the SDK view and reports success whatever the fromUser value.
            inlineAdView.destroy();
            return true;
        }

        @Override
        public boolean canRefresh() {
            return refreshable.get();
        }

        @Override
        public int getAdWidth() {
            return adWidth;
        }

        @Override
        public int getAdHeight() {
            return adHeight;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            // Returns the display without calling the SDK, because the banner was already posted
            // to the display stream when it loaded.
            return display;
        }
    }
}
