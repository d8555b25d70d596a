/*
 * Connects the Vungle SDK to the mediation layer for interstitial, rewarded and banner ads. onInit
 * checks the SDK version code and the app_id setting. onStart then starts Vungle asynchronously
 * and completes adapterStarted from the init callback, which replays stored GDPR consent and
 * builds the shared AdConfig. performNetworkFetch checks the placement id and application context,
 * then starts a load for the requested type whose callback completes the returned future.
 * Interstitial and rewarded loads go through the UI thread executor, and banner loads go through
 * the shared pool.
 */
package com.fyber.fairbid;

import android.content.Context;
import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.sdk.R;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class VungleAdapter extends NetworkAdapter {

    /**
     * Both capability getters return this same set.
     */
    public static final EnumSet<Constants.AdType> AD_TYPE_CAPABILITIES = EnumSet.of(
            Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    public static final List<String> PERMISSIONS = Arrays.asList(
            android.Manifest.permission.ACCESS_NETWORK_STATE,
            android.Manifest.permission.INTERNET);
    public static final List<String> ACTIVITIES = Collections.singletonList(
            "com.vungle.warren.ui.VungleActivity");

    /**
     * Read through Utils, with "0" given as the fallback value.
     */
    public static final String MARKETING_VERSION = Utils.getValueWithoutInlining(
            "com.vungle.warren.BuildConfig", "VERSION_NAME", "0");
    /**
     * Stays null until Vungle init succeeds; muteAdsOnStart skips it while it is null, and
     * interstitial and rewarded fetches pass it along as it is.
     */
    public AdConfig adConfig;
    public String appId;
    /**
     * -1 means no consent has been recorded yet; setGdprConsent ignores values other than 0 and 1,
     * so replaying -1 sends nothing to Vungle.
     */
    public int gdprConsent = -1;

    /**
     * Run on the UI thread executor from performNetworkFetch; the load callback, not this method,
     * completes fetchResult.
     */
    public static void loadInterstitial(VungleCachedInterstitialAd interstitialAd, SettableFuture<DisplayableFetchResult> fetchResult) {
        Logger.debug("VungleCachedInterstitialAd - load() called");
        VungleInterstitialLoadCallback loadCallback = new VungleInterstitialLoadCallback(interstitialAd, fetchResult);
        Vungle.loadAd(interstitialAd.placementId, loadCallback);
    }

    public static void loadRewarded(VungleRewardedVideoAd rewardedAd, SettableFuture<DisplayableFetchResult> fetchResult) {
        Logger.debug("VungleCachedRewardedVideoAd - load() called");
        VungleRewardedLoadCallback loadCallback = new VungleRewardedLoadCallback(rewardedAd, fetchResult);
        Vungle.loadAd(rewardedAd.placementId, loadCallback);
    }

    @Override
    public boolean areCredentialsAvailable() {
        // Credentials count as present when the app_id setting is not empty.
        return !isConfigEmpty("app_id");
    }

    @Override
    public List<String> getActivities() {
        return ACTIVITIES;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return AD_TYPE_CAPABILITIES;
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return AD_TYPE_CAPABILITIES;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("App ID: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_vungle;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_reference_id;
    }

    @Override
    public String getMarketingVersion() {
        return MARKETING_VERSION;
    }

    @Override
    public Network getNetwork() {
        return Network.VUNGLE;
    }

    @Override
    public List<String> getPermissions() {
        return PERMISSIONS;
    }

    @Override
    public boolean isOnBoard() {
        // Detection relies only on whether the Vungle entry class can be found.
        return Utils.classExists("com.vungle.warren.Vungle");
    }

    @Override
    public void muteAdsOnStart(boolean shouldMuteVideos) {
        if (adConfig != null) {
            adConfig.setMuted(shouldMuteVideos);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onInit() throws AdapterException {
        try {
            // The version code must parse as an int of at least 60324: "60324" passes, "50900"
            // throws the too-low error, and a non-numeric value lands in the catch below. The
            // AdapterException thrown here is not a NumberFormatException, so that catch does not
            // swallow it.
            if (Integer.parseInt(Utils.getValueWithoutInlining("com.vungle.warren.BuildConfig", "VERSION_CODE", "0")) < 60324) {
                Logger.error("VungleAdapter - versions 4.x and 5.x not supported, please update to version 6.3.24+");
                throw new AdapterException(InitErrorType.SDK_NOT_FOUND, "Vungle version too low.");
            }
        } catch (NumberFormatException e) {
            Logger.debug("VungleAdapter - checkVersionCode error: ", e.getLocalizedMessage());
            throw new AdapterException(InitErrorType.SDK_NOT_FOUND, "Vungle version doesn't exist!");
        }

        // Kept in a field because onStart passes it to Vungle.init.
        appId = getConfiguration().getValue("app_id");
        if (TextUtils.isEmpty(appId)) {
            throw new AdapterException(InitErrorType.NOT_CONFIGURED, "Vungle App ID not present.");
        }

        // Raises Vungle's log tags to VERBOSE only while the SDK logger is enabled.
        if (Logger.isEnabled()) {
            System.setProperty("log.tag.Vungle", "VERBOSE");
            System.setProperty("log.tag.VungleDevice", "VERBOSE");
            System.setProperty("log.tag.VungleDebug", "VERBOSE");
        }
    }

    @Override
    public void onStart() {
        // Initialization finishes in the callback, which is why isAdapterStartAsync returns true
        // and start is signalled through adapterStarted.
        Vungle.init(appId, getContextReference().getApp().getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                Logger.debug("VungleAdapter - onSuccess()");

                // Replays any consent that arrived before init, using the stored value.
                setGdprConsent(gdprConsent);

                // Built before adapterStarted completes, so code waiting on start finds it
                // assigned; videos start unmuted until muteAdsOnStart changes that.
                adConfig = new AdConfig();
                adConfig.setMuted(false);
                adConfig.setAdOrientation(2);

                adapterStarted.set(true);
            }

            @Override
            public void onError(VungleException throwable) {
                Logger.error("VungleAdapter - onError()", throwable);
                // An init failure becomes the exceptional outcome of adapterStarted.
                adapterStarted.setException(throwable);
            }

            @Override
            public void onAutoCacheAdAvailable(String placementReferenceId) {
            }
        });
    }

    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();

        Constants.AdType adType = fetchOptions.getAdType();
        String placementReferenceId = fetchOptions.getNetworkInstanceId();

        // Each early exit returns a future already completed with a CONFIGURATION_ERROR failure,
        // not an exceptional one.
        if (TextUtils.isEmpty(placementReferenceId)) {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
            return fetchResult;
        }

        // The banner branch uses this application context for its tablet check.
        Context activity = getContextReference().getApp();
        if (activity == null) {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));
            return fetchResult;
        }

        switch (adType) {
            case BANNER: {
                // Tablets get the leaderboard size, and other devices get the standard banner
                // size.
                VungleBannerAd bannerAd = new VungleBannerAd(placementReferenceId,
                        Utils.isTablet(activity) ? AdConfig.AdSize.BANNER_LEADERBOARD : AdConfig.AdSize.BANNER,
                        null, 4);
                Logger.debug("VungleCachedBannerAd - load() called");
                VungleBannerLoadCallback loadCallback = new VungleBannerLoadCallback(bannerAd, fetchResult);
                // Boolean.TRUE is only the result of the submitted task's own Future; the caller's
                // fetchResult is completed by loadCallback.
                ExecutorPool.getExecutor().submit(new VungleBannerLoadTask(bannerAd, loadCallback), Boolean.TRUE);
                break;
            }
            case INTERSTITIAL: {
                VungleCachedInterstitialAd interstitialAd = new VungleCachedInterstitialAd(placementReferenceId, adConfig, null, 4);
                // Interstitial and rewarded loads start on the UI thread executor rather than on
                // the caller's thread.
                uiThreadExecutorService.submit(() -> loadInterstitial(interstitialAd, fetchResult));
                break;
            }
            case REWARDED: {
                VungleRewardedVideoAd rewardedAd = new VungleRewardedVideoAd(placementReferenceId, adConfig, null, 4);
                uiThreadExecutorService.submit(() -> loadRewarded(rewardedAd, fetchResult));
                break;
            }
            default:
                // Any other ad type completes at once with an UNKNOWN failure that names the type.
                fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNKNOWN, "Unknown ad type - " + adType)));
        }

        return fetchResult;
    }

    @Override
    public void setGdprConsent(int consent) {
        Logger.debug("VungleAdapter - setGdprConsent() - " + consent);
        // When isInitialized() is true, 1 maps to OPTED_IN, 0 to OPTED_OUT, and any other value
        // leaves Vungle's consent unchanged; otherwise the value is only stored.
        if (isInitialized()) {
            switch (consent) {
                case 1: // opt-in
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                    break;
                case 0: // opt-out
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                    break;
            }
        } else {
            Logger.debug("VungleAdapter - setGdprConsent() - Vungle does not support setting the GDPR consent before starting. Keeping it for after start...");
            // The init success callback in onStart picks this up.
            gdprConsent = consent;
        }
    }

    /**
     * Returns NO_FILL for every exception, whatever its code.
     */
    public static RequestFailure getRequestFailure(VungleException exception) {
        exception.getExceptionCode();
        return RequestFailure.NO_FILL;
    }
}
