/*
 * Plugs the AppLovin SDK into the mediation adapter lifecycle for interstitial, rewarded and
 * banner ads. onInit checks the SDK key and drops ad types that have no placements; onStart then
 * builds the static sdk that every fetch and show uses. performNetworkFetch sends each request by
 * ad type to a loader whose listener completes a SettableFuture with either a cached ad or a
 * FetchFailure. Each cached ad reports display, click, close and reward outcomes through an
 * AdDisplay. Banner view creation and loading run as tasks on the adapter's UI-thread executor.
 */
package com.fyber.fairbid;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.applovin.adview.AppLovinAdView;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdkUtils;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;

public final class ApplovinAdapter extends NetworkAdapter {

    /**
     * Read from AppLovinSdk.VERSION through Utils, with "0" passed as the default; the same string
     * feeds getMarketingVersion, log messages and the GDPR version check.
     */
    public static final String sdkVersion =
            Utils.getValueWithoutInlining("com.applovin.sdk.AppLovinSdk", "VERSION", "0");

    /**
     * Static, so all adapter instances share one SDK handle; it stays null until onStart assigns
     * it, and fetch, show and muteAdsOnStart read it afterwards.
     */
    public static AppLovinSdk sdk = null;

    /**
     * Starts with all three types and is narrowed in place by onInit, so
     * getConfiguredAdTypeCapabilities reflects configuration only after init has run.
     */
    public final EnumSet<Constants.AdType> adTypes;
    /**
     * Stays null until the first setGdprConsent call, which computes the version check once and
     * caches the result here.
     */
    public AtomicBoolean gdprSupported;

    public ApplovinAdapter() {
        this.adTypes = EnumSet.of(
                Constants.AdType.INTERSTITIAL,
                Constants.AdType.REWARDED,
                Constants.AdType.BANNER
        );
    }

    /**
     * Static accessor to the inherited UI executor; BannerAd's constructor uses it to queue view
     * creation on the UI thread.
     */
    public static ExecutorService uiThreadExecutorOf(ApplovinAdapter adapter) {
        return adapter.uiThreadExecutorService;
    }

    @Override
    public boolean areCredentialsAvailable() {
        return !isConfigEmpty("sdk_key");
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.applovin.adview.AppLovinInterstitialActivity");
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(
                Constants.AdType.INTERSTITIAL,
                Constants.AdType.REWARDED,
                Constants.AdType.BANNER
        );
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return this.adTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("SDK key: " + getConfiguration().getValue("sdk_key"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_applovin;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_zone_id;
    }

    @Override
    public String getMarketingVersion() {
        return sdkVersion;
    }

    @Override
    public Network getNetwork() {
        return Network.APPLOVIN;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET
        );
    }

    @Override
    public boolean isOnBoard() {
        return Utils.classExists("com.applovin.sdk.AppLovinSdk");
    }

    @Override
    public void muteAdsOnStart(boolean z) {
        // Copies the static field to a local before the null check; before onStart there is no
        // SDK, so the call does nothing.
        AppLovinSdk sdk2 = sdk;
        if (sdk2 != null) {
            sdk2.getSettings().setMuted(z);
        }
    }

    @Override
    public void onInit() throws AdapterException {
        // An empty or missing sdk_key aborts init as NOT_CONFIGURED before placements are
        // examined.
        if (TextUtils.isEmpty(getConfiguration().getValue("sdk_key"))) {
            throw new AdapterException(
                    InitErrorType.NOT_CONFIGURED,
                    "Applovin applovinSdk key is missing. Applovin applovinSdk will not start."
            );
        }
        // If at least one of the three types has placements, each type without placements is
        // removed from adTypes and init succeeds. Example: only REWARDED placements leaves adTypes
        // = {REWARDED}. If none of the three has placements, INVALID_CREDENTIALS is thrown below.
        if (getConfiguration().getPlacementIds().hasNetworks(new Constants.AdType[]{Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER})) {
            if (!getConfiguration().getPlacementIds().hasNetworks(new Constants.AdType[]{Constants.AdType.INTERSTITIAL})) {
                this.adTypes.remove(Constants.AdType.INTERSTITIAL);
            }
            if (!getConfiguration().getPlacementIds().hasNetworks(new Constants.AdType[]{Constants.AdType.REWARDED})) {
                this.adTypes.remove(Constants.AdType.REWARDED);
            }
            if (!getConfiguration().getPlacementIds().hasNetworks(new Constants.AdType[]{Constants.AdType.BANNER})) {
                this.adTypes.remove(Constants.AdType.BANNER);
                return;
            }
            return;
        }
        throw new AdapterException(InitErrorType.INVALID_CREDENTIALS, "No placements for Applovin");
    }

    @Override
    public void onStart() {
        AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings();
        appLovinSdkSettings.setVerboseLogging(Logger.isEnabled());
        // The instance comes from the configured key, the application context and settings whose
        // verbose logging follows the shared Logger switch.
        sdk = AppLovinSdk.getInstance(getConfiguration().getValue("sdk_key"), appLovinSdkSettings, getContextReference().getApp());
        sdk.setPluginVersion("HeyZapBanner-1.0");
        sdk.setMediationProvider("heyzap");
        sdk.initializeSdk();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions obj) {
        SettableFuture<DisplayableFetchResult> create = SettableFuture.create();
        String str = obj.getNetworkInstanceId();
        // An empty network instance id fails the future at once with CONFIGURATION_ERROR and
        // starts no SDK request.
        if (TextUtils.isEmpty(str)) {
            create.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
        } else {
            switch (obj.getAdType()) {
                case INTERSTITIAL:
                    InterstitialFetchListener loadListener = new InterstitialFetchListener(create);
                    // The listener completes the future: a received ad becomes an InterstitialAd,
                    // and any load failure becomes NO_FILL.
                    sdk.getAdService().loadNextAdForZoneId(str, loadListener);
                    break;
                case REWARDED:
                    // future must be set before preload, because the ad's RewardedListener
                    // completes that future from adReceived or failedToReceiveAd.
                    IncentivizedAd incentivizedAd = new IncentivizedAd();
                    incentivizedAd.future = create;
                    incentivizedAd.rewardedAd = AppLovinIncentivizedInterstitial.create(str, sdk);
                    incentivizedAd.rewardedAd.preload(incentivizedAd.listener);
                    break;
                case BANNER:
                    // The constructor queues adView creation on the UI executor, and fetch then
                    // queues the load that expects adView to have been assigned by that earlier
                    // task.
                    new BannerAd(str).fetch(create);
                    break;
                default:
                    create.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")));
                    break;
            }
        }
        return create;
    }

    @Override
    public void setGdprConsent(int i) {
        Locale locale = Locale.ENGLISH;
        Logger.debug(String.format(locale, "AppLovin applovinSdk v%s called with gdprConsent = %s", sdkVersion, i));
        // The version check runs once: gdprSupported starts false and turns true only if
        // sdkVersion matches Utils.SEMVER_PATTERN and its first captured group parses to 8 or
        // more. Example: the default "0" leaves it false, so only the warning is logged.
        if (this.gdprSupported == null) {
            this.gdprSupported = new AtomicBoolean(false);
            Matcher matcher = Utils.SEMVER_PATTERN.matcher(sdkVersion);
            if (matcher.matches()) {
                this.gdprSupported.set(Integer.parseInt(matcher.group(1)) >= 8);
            }
        }
        if (this.gdprSupported.get()) {
            Context app = getContextReference().getApp();
            if (app != null) {
                // Consent value 0 sends false and 1 sends true; any other value sends nothing to
                // AppLovin.
                if (i != 0) {
                    if (i == 1) {
                        AppLovinPrivacySettings.setHasUserConsent(true, app);
                    }
                } else {
                    AppLovinPrivacySettings.setHasUserConsent(false, app);
                }
            } else {
                Logger.warn("There was no `context`, not calling AppLovin for gdpr consent = " + i);
            }
        } else {
            Logger.warn(String.format(locale, "This version of AppLovin applovinSdk - v%s - is not supporting GDPR yet.\nPlease update to 8.+", sdkVersion));
        }
    }

    /**
     * The adapter argument is only null-checked; the result depends on code alone. Mapping: -500,
     * -400 and -102 give REMOTE_ERROR; -300 and 204 give NO_FILL; -6 gives CONFIGURATION_ERROR;
     * -103 gives NETWORK_ERROR; any other code gives UNKNOWN.
     */
    public static RequestFailure toRequestFailure(ApplovinAdapter applovinAdapter, int code) {
        Objects.requireNonNull(applovinAdapter);
        return code != -500 ? code != -400 ? code != -300 ? code != -6 ? code != 204 ? code != -103 ? code != -102 ? RequestFailure.UNKNOWN : RequestFailure.REMOTE_ERROR : RequestFailure.NETWORK_ERROR : RequestFailure.NO_FILL : RequestFailure.CONFIGURATION_ERROR : RequestFailure.NO_FILL : RequestFailure.REMOTE_ERROR : RequestFailure.REMOTE_ERROR;
    }

    /**
     * Receives every AppLovin callback for one rewarded ad, both the preload result and the events
     * during display, and translates them into the owning IncentivizedAd's future and AdDisplay.
     */
    public static class RewardedListener implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdVideoPlaybackListener, AppLovinAdRewardListener, AppLovinAdLoadListener {
        public final IncentivizedAd adapter;

        /**
         * These two flags build up state during one showing; a reward is reported only when both
         * are true at hide time.
         */
        public boolean rewardGranted = false;
        public boolean videoCompleted = false;

        public RewardedListener(IncentivizedAd adapter) {
            this.adapter = adapter;
        }

        @Override
        public void adClicked(AppLovinAd applovinAd) {
            this.adapter.display.clickEventStream.sendEvent(true);
        }

        @Override
        public void adDisplayed(AppLovinAd applovinAd) {
            String customPlacementId = applovinAd.getZoneId();
            if (!TextUtils.isEmpty(customPlacementId)) {
                Logger.debug("Showing Applovin rewarded video with custom placement ID: " + customPlacementId);
            }
            this.adapter.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        @Override
        public void adHidden(AppLovinAd applovinAd) {
            // Reports the reward as rewardGranted AND videoCompleted. Example: reward verified but
            // video not fully watched gives false. Both flags are then reset so a later showing
            // starts clean, and close is signalled last.
            this.adapter.display.rewardListener.set(rewardGranted && videoCompleted);
            this.rewardGranted = false;
            this.videoCompleted = false;
            this.adapter.display.closeListener.set(true);
        }

        @Override
        public void adReceived(AppLovinAd applovinAd) {
            this.adapter.future.set(new DisplayableFetchResult(this.adapter));
        }

        @Override
        public void failedToReceiveAd(int i) {
            // The error code is ignored here; every preload failure is reported as NO_FILL.
            this.adapter.future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No ads available from Applovin")));
        }

        @Override
        public void userDeclinedToViewAd(AppLovinAd applovinAd) {

        }

        @Override
        public void userOverQuota(AppLovinAd applovinAd, Map<String, String> map) {

        }

        @Override
        public void userRewardRejected(AppLovinAd applovinAd, Map<String, String> map) {
            // A rejected reward is pushed to rewardListener immediately as false, without waiting
            // for adHidden.
            this.adapter.display.rewardListener.set(false);
        }

        @Override
        public void userRewardVerified(AppLovinAd applovinAd, Map<String, String> map) {
            // Only records the verification; the reward outcome is sent from adHidden together
            // with the playback result.
            this.rewardGranted = true;
        }

        @Override
        public void validationRequestFailed(AppLovinAd applovinAd, int i) {

        }

        @Override
        public void videoPlaybackBegan(AppLovinAd applovinAd) {

        }

        @Override
        public void videoPlaybackEnded(AppLovinAd applovinAd, double percentViewed, boolean fullyWatched) {
            // Playback counts as completed only when the SDK reports the video fully watched.
            this.videoCompleted = fullyWatched;
        }
    }

    /**
     * Cached rewarded ad. performNetworkFetch assigns rewardedAd and future after construction, so
     * isAvailable and show depend on that assignment having happened.
     */
    public class IncentivizedAd implements CachedAd {
        public final RewardedListener listener;

        public final AdDisplay display;
        public AppLovinIncentivizedInterstitial rewardedAd;
        public SettableFuture<DisplayableFetchResult> future;

        { display = AdDisplay.newBuilder().build(); }
        { listener = new RewardedListener(this); }

        @Override
        public boolean isAvailable() {
            // Availability is asked of the SDK on each call rather than cached.
            return this.rewardedAd.isAdReadyToDisplay();
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            if (this.rewardedAd.isAdReadyToDisplay()) {
                // The same RewardedListener is passed for each of the four listener roles of show,
                // so every event reaches one object and its flags.
                this.rewardedAd.show(getContextReference().getApp(), this.listener, this.listener, this.listener, this.listener);
            } else {
                // When the ad is not ready, NOT_READY is sent on the same display that is
                // returned, so the caller still gets an outcome.
                this.display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("Ad is not ready");
            }
            return this.display;
        }
    }

    /**
     * Wraps a loaded AppLovinAdView for the banner container, with a fixed height and refreshing
     * allowed.
     */
    public static class BannerWrapperImpl implements BannerWrapper {
        public AppLovinAdView adView;

        public BannerWrapperImpl(AppLovinAdView view) {
            this.adView = view;
        }

        @Override
        public View getRealBannerView() {
            return this.adView;
        }

        @Override
        public boolean destroyBanner(boolean destroyed2) {
            // Destroys the view and drops the reference, so a second call does nothing; the
            // argument is returned unchanged whether or not a view existed.
            if (this.adView != null) {
                this.adView.destroy();
                this.adView = null;
            }
            return destroyed2;
        }

        @Override
        public boolean canRefresh() {
            return true;
        }

        @Override
        public int getAdHeight() {
            // Height is 90 dp on tablets and 50 dp otherwise, converted to pixels with the view's
            // context.
            return AppLovinSdkUtils.dpToPx(this.adView.getContext(), AppLovinSdkUtils.isTablet(this.adView.getContext()) ? 90 : 50);
        }

        @Override
        public int getAdWidth() {
            return -2;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public void setSizeChangeListener(BannerWrapper.OnSizeChangeListener onSizeChangeListener) {
        }
    }

    public class BannerAd implements CachedAd {
        public SettableFuture<DisplayableFetchResult> future;
        public AppLovinAdView adView;
        public BannerAdListener listener;
        public AdDisplay display;

        /**
         * Only queues view creation; adView stays null until that UI-thread task runs and finds a
         * foreground activity.
         */
        public BannerAd(String str) {
            uiThreadExecutorOf(ApplovinAdapter.this).execute(() -> createAdView(str));
        }

        private void createAdView(String str) {
            Activity activity = getContextReference().getForegroundActivity();
            if (activity != null) {
                // Tablets get the LEADER size and other devices BANNER, decided from the
                // application context.
                AppLovinAdSize appLovinAdSize = Utils.isTablet(getContextReference().getApp()) ? AppLovinAdSize.LEADER : AppLovinAdSize.BANNER;
                //Load the corresponding size depending if its a tablet or not
                if (TextUtils.isEmpty(str)) {
                    // An empty id creates a view with no zone; otherwise the zone id is passed to
                    // the view.
                    this.adView = new AppLovinAdView(sdk, appLovinAdSize, activity);
                } else {
                    this.adView = new AppLovinAdView(sdk, appLovinAdSize, str, activity);
                }
            } else {
                // With no foreground activity adView is left null, and loadBanner later fails the
                // fetch with "No Activity".
                Logger.debug("No activity for requesting an AppLovin Ad");
            }
        }

        public void fetch(SettableFuture<DisplayableFetchResult> future) {
            this.future = future;
            AdDisplay.Builder builder = AdDisplay.newBuilder();
            Objects.requireNonNull(builder);
            // A fresh AdDisplay is made for each fetch; show returns this same object, and the
            // banner view is delivered through its displayEventStream once loading succeeds.
            this.display = new AdDisplay(builder);
            uiThreadExecutorService.execute(() -> loadBanner(future));
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            return this.display;
        }

        private void loadBanner(SettableFuture future) {
            // One BannerAdListener is registered as load, click and display listener before
            // loadNextAd, so no callback for this load is missed.
            if (this.adView != null) {
                this.listener = new BannerAdListener(this, this.adView, this.display);
                this.adView.setAdLoadListener(this.listener);
                this.adView.setAdClickListener(this.listener);
                this.adView.setAdDisplayListener(this.listener);
                this.adView.loadNextAd();
                return;
            }
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    /**
     * Adapts the interstitial dialog's click, display and hide callbacks onto one AdDisplay; no
     * playback or reward events are handled.
     */
    public static class InterstitialListener implements AppLovinAdClickListener, AppLovinAdDisplayListener {
        public final AdDisplay display;

        public InterstitialListener(AdDisplay display) {
            this.display = display;
        }

        public void adClicked(AppLovinAd applovinAd) {
            this.display.clickEventStream.sendEvent(true);
        }

        public void adDisplayed(AppLovinAd applovinAd) {
            String str = applovinAd.getZoneId();
            if (!TextUtils.isEmpty(str)) {
                Logger.debug("Showing Applovin interstitial with custom placement ID: " + str);
            }
            this.display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
        }

        public void adHidden(AppLovinAd applovinAd) {
            this.display.closeListener.set(true);
        }
    }

    public class InterstitialAd implements CachedAd {
        public final AppLovinAd appLovinAd;

        public InterstitialAd(AppLovinAd appLovinAd) {
            this.appLovinAd = appLovinAd;
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // Each show builds a new AdDisplay and listener, so events from separate showings
            // never share state.
            AdDisplay.Builder newBuilder = AdDisplay.newBuilder();
            Objects.requireNonNull(newBuilder);
            AdDisplay display = new AdDisplay(newBuilder);
            InterstitialListener listener = new InterstitialListener(display);
            // The dialog is created with the application context and renders the AppLovinAd
            // already fetched, not a new request.
            AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(sdk, getContextReference().getApp());
            adDialog.setAdClickListener(listener);
            adDialog.setAdDisplayListener(listener);
            adDialog.showAndRender(this.appLovinAd);
            return display;
        }

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    public class InterstitialFetchListener implements AppLovinAdLoadListener {
        public final SettableFuture<DisplayableFetchResult> future;

        public InterstitialFetchListener(SettableFuture<DisplayableFetchResult> future2) {
            this.future = future2;
        }

        @Override
        public void adReceived(AppLovinAd applovinAd) {
            // The fetched AppLovinAd is wrapped in an InterstitialAd, which is what later shows
            // it.
            this.future.set(new DisplayableFetchResult(new InterstitialAd(applovinAd)));
        }

        @Override
        public void failedToReceiveAd(int i) {
            // The SDK error code is ignored; every interstitial load failure is reported as
            // NO_FILL.
            this.future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.NO_FILL, "No ads available from Applovin")));
        }
    }

    /**
     * Completes a banner fetch and pushes the loaded view, or the load error, into the BannerAd's
     * AdDisplay.
     */
    public class BannerAdListener implements AppLovinAdLoadListener, AppLovinAdClickListener, AppLovinAdDisplayListener {
        public final BannerAd bannerAd;
        public final AppLovinAdView adView;
        public final AdDisplay display;

        public BannerAdListener(BannerAd bannerAd2, AppLovinAdView view, AdDisplay display2) {
            this.bannerAd = bannerAd2;
            this.adView = view;
            this.display = display2;
        }

        public void adReceived(AppLovinAd applovinAd) {
            // The future is completed with the BannerAd itself, then a new wrapper around the
            // loaded view is sent as the display result.
            this.bannerAd.future.set(new DisplayableFetchResult(this.bannerAd));
            BannerWrapperImpl wrapper = new BannerWrapperImpl(this.adView);
            this.display.displayEventStream.sendEvent(new DisplayResult(wrapper));
        }

        public void adHidden(AppLovinAd applovinAd) {

        }

        public void failedToReceiveAd(int i) {
            // The code is mapped the same way for the fetch failure and for the display error.
            // Example: code 204 gives NO_FILL in both, with "NO_FILL" as the error text.
            this.bannerAd.future.set(new DisplayableFetchResult(new FetchFailure(ApplovinAdapter.toRequestFailure(ApplovinAdapter.this, i), "Banner failed to load")));
            this.display.displayEventStream.sendEvent(new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.REQUEST_ERROR, ApplovinAdapter.toRequestFailure(ApplovinAdapter.this, i).toString(), ApplovinAdapter.toRequestFailure(ApplovinAdapter.this, i))));
        }

        public void adClicked(AppLovinAd applovinAd) {
            this.display.clickEventStream.sendEvent(true);
        }

        public void adDisplayed(AppLovinAd applovinAd) {

        }
    }
}
