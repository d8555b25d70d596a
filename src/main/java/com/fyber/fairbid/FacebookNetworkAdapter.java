/*
 * Connects the Audience Network SDK to the mediation layer for interstitial, rewarded and banner
 * ads. onInit records which ad types have configured placements, and onStart initializes the SDK.
 * performNetworkFetch builds an SDK ad object for the requested type and starts a load, returning
 * a future that a per-type listener completes later, or immediately on a configuration error. A
 * fetch that carries a PMN ad loads that bid's markup instead of a plain request. The remaining
 * overrides report capabilities, activities, permissions, test mode and on-board status, and
 * toRequestFailure maps SDK error codes to mediation failures.
 */
package com.fyber.fairbid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.http.FairBidHttpUtils;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class FacebookNetworkAdapter extends ProgrammaticNetworkAdapter {
    /**
     * Read at run time from the SDK's BuildConfig.VERSION_NAME, with "0" when it cannot be read.
     */
    public static final String SDK_VERSION =
            Utils.getValueWithoutInlining(
                    "com.facebook.ads.BuildConfig", "VERSION_NAME", "0");

    /**
     * Filled by onInit from the placements that exist, and returned as-is by
     * getConfiguredAdTypeCapabilities.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);

    /**
     * Lazily cached result of a class-path check; it stays null until getAllAdTypeCapabilities
     * first runs.
     */
    public Boolean rewardedSupported = null;

    /**
     * Written by both isOnBoard and getAdapterDisabledReason; null means on board.
     */
    public IntegrationError adapterDisabledReason;

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        final SettableFuture<DisplayableFetchResult> result = SettableFuture.create();
        String placementId;
        Constants.AdType adType = fetchOptions.getAdType();

        placementId = fetchOptions.getNetworkInstanceId();
        // A missing or empty instance id and a missing app context both complete the future at
        // once with CONFIGURATION_ERROR.
        if (TextUtils.isEmpty(placementId)) {
            result.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                    "No placement found.")));
            return result;
        }

        final Context context = getContextReference().getApp();
        if (context == null) {
            result.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                    "No Activity")));
            return result;
        }

        // Interstitial and rewarded loads are posted to the UI-thread executor, while the banner
        // load starts on the calling thread. In every case the future is completed by the listener
        // built around it.
        switch (adType) {
            case INTERSTITIAL:
                final InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
                final FacebookInterstitialAd cachedInterstitial = new FacebookInterstitialAd(interstitialAd, null, 2);
                uiThreadExecutorService.submit(() -> loadCachedInterstitial(fetchOptions, cachedInterstitial, result));
                break;
            case REWARDED:
                final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, placementId);
                final FacebookRewardedAd cachedRewardedVideoAd = new FacebookRewardedAd(rewardedVideoAd, null, 2);
                uiThreadExecutorService.submit(() -> loadCachedRewardedVideo(fetchOptions, cachedRewardedVideoAd, result));
                break;
            case BANNER:
                // Tablets request the 90-high banner size and other devices the 50-high size.
                boolean isTablet = fetchOptions.isTablet(context);
                AdView bannerView = new AdView(context, placementId,
                        isTablet ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
                CachedBannerAd cachedBannerAd = new CachedBannerAd(bannerView, null, 2);

                // A PMN fetch passes the bid markup through withBid; otherwise the SDK makes its
                // own request.
                if (isPmnFetch(fetchOptions)) {
                    PMNAd pmnAd = fetchOptions.getPMNAd();
                    Logger.debug("FacebookCachedBannerAd - loadPmn() called. PMN = " + pmnAd);
                    FacebookBannerAdListener listener = new FacebookBannerAdListener(cachedBannerAd, result);
                    AdView.AdViewLoadConfigBuilder builder = cachedBannerAd.adView.buildLoadAdConfig()
                            .withBid(pmnAd.getMarkup())
                            .withAdListener(listener);
                    cachedBannerAd.adView.loadAd(builder.build());
                } else {
                    Logger.debug("FacebookCachedBannerAd - load() called");
                    FacebookBannerAdListener listener = new FacebookBannerAdListener(cachedBannerAd, result);
                    AdView.AdViewLoadConfigBuilder builder = cachedBannerAd.adView.buildLoadAdConfig()
                            .withAdListener(listener);
                    cachedBannerAd.adView.loadAd(builder.build());
                }
                break;
            default:
                // Any other ad type completes the future at once with UNKNOWN.
                result.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.UNKNOWN,
                        "Unknown ad type - " + adType)));
        }
        return result;
    }

    public final boolean isPmnFetch(FetchOptions fetchOptions) {
        // A fetch counts as PMN exactly when FetchOptions carries a PMN ad.
        return fetchOptions.getPMNAd() != null;
    }

    @Override
    public List<String> getActivities() {
        // Declares the newer SDK activity if it is on the class path; otherwise it declares the
        // interstitial activity.
        if (Utils.classExists("com.facebook.ads.AudienceNetworkActivity")) {
            return Collections.singletonList("com.facebook.ads.AudienceNetworkActivity");
        } else {
            return Collections.singletonList("com.facebook.ads.InterstitialAdActivity");
        }
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.emptyList();
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_facebook;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_id;
    }

    @Override
    public String getMarketingVersion() {
        return SDK_VERSION;
    }

    @Override
    public Network getNetwork() {
        return Network.FACEBOOK;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.INTERNET);
    }

    @Override
    public Pair<String, Boolean> getTestModeState() {
        // Before initialization this reports (null, false). Afterwards it pairs the device id hash
        // that the SDK keeps in its "FBAdPrefs" preferences with the SDK's test-mode flag.
        if (isInitialized()) {
            Context ctx = getContextReference().getApp();
            String hash = ctx.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE)
                    .getString("deviceIdHash", null);
            boolean enabled = AdSettings.isTestMode(ctx);
            return new Pair<>(hash, enabled);
        } else {
            return new Pair<>(null, false);
        }
    }

    @Override
    public void muteAdsOnStart(boolean mute) {
    }

    @Override
    public void setTestMode(boolean enabled) {
        // Enabling registers the stored device id hash as a test device; that hash is null if the
        // SDK has not yet written it. Disabling clears every registered test device.
        if (enabled) {
            Context app = getContextReference().getApp();
            SharedPreferences prefs = app.getSharedPreferences("FBAdPrefs", Context.MODE_PRIVATE);
            String deviceIdHash = prefs.getString("deviceIdHash", null);
            AdSettings.addTestDevice(deviceIdHash);
        } else {
            AdSettings.clearTestDevices();
        }
    }

    @Override
    public void setGdprConsent(int consent) {

    }

    @Override
    public boolean isOnBoard() {
        // Recomputes the disabled reason on each call; the adapter is on board only when that
        // reason is null.
        adapterDisabledReason = getAdapterDisabledReason();
        return adapterDisabledReason == null;
    }

    @Override
    public IntegrationError getAdapterDisabledReason() {
        // Both checks run, and the cleartext check runs second, so its reason wins when both fail.
        if (!Utils.classExists("com.facebook.ads.InterstitialAd")) {
            Logger.error(getCanonicalName() + " not 'on board': class com.facebook.ads.InterstitialAd not found in the class path. Make sure you've declared the facebook dependency.");
            adapterDisabledReason = IntegrationError.SDK_NOT_INTEGRATED;
        }
        // Checks whether the app's network security configuration permits cleartext traffic to a
        // loopback host.
        if (!FairBidHttpUtils.isCleartextPermitted("127.0.0.1")) {
            Logger.error(getCanonicalName() + " not 'on board'.\nFacebook performs very poorly when 'clearTextTrafficPermitted' is not enabled.\nDeeming Facebook not 'on board' to prevent overall poor performance in this integration.\nRead our documentation for more information: \nhttps://fyber-mediation.fyber.com/docs/facebook-audience-network");
            adapterDisabledReason = IntegrationError.CLEAR_TEXT_PERMITTED_IS_FALSE;
        }
        return adapterDisabledReason;
    }

    @SuppressWarnings("ConstantConditions") // for line with rewardedSupported.booleanValue()
    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // The rewarded class is looked up once, and the answer decides whether REWARDED appears in
        // the returned set.
        if(rewardedSupported == null)
            rewardedSupported = Utils.classExists("com.facebook.ads.RewardedVideoAd");

        return rewardedSupported.booleanValue() ? EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER, Constants.AdType.REWARDED) :
                                                 EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER);
    }

    @Override
    public EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities() {
        // Unlike getAllAdTypeCapabilities, this always lists all three types, whatever the class
        // path holds.
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public boolean areCredentialsAvailable() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean hasTestMode() {
        return true;
    }

    @Override
    public ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel) {

        // Returns null for an empty placement id. Otherwise it pairs the SDK bidder token with a
        // creative-format token: the text before the first underscore, or "" when there is no
        // underscore or it comes first. For example, "ABC_123" gives "ABC", while "123" and "_X"
        // give "".
        String placementId = networkModel.getPlacementId();

        if (!TextUtils.isEmpty(placementId)) {
            String bidderTokenString = BidderTokenProvider.getBidderToken(getContextReference().getApp());
            String token = bidderTokenString;
            String creativeFormatToken = TextUtils.isEmpty(placementId) || placementId.indexOf('_') <= 0 ? "" : placementId.split("_")[0];
            return new ProgrammaticSessionInfo(creativeFormatToken, token);
        }
        return null;
    }

    @Override
    public void onInit() throws AdapterException {
        final AdTypeRegistry placementIds = getConfiguration().getPlacementIds();
        // Init fails with INVALID_CREDENTIALS when none of the three ad types has placements;
        // otherwise each type that does is added to configuredAdTypes.
        if (!placementIds.hasNetworks(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER)) {
            throw new AdapterException(InitErrorType.INVALID_CREDENTIALS, "No placements for Facebook");
        }

        if (placementIds.hasNetworks(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }
        if (placementIds.hasNetworks(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }
        if (placementIds.hasNetworks(Constants.AdType.BANNER)) {
            configuredAdTypes.add(Constants.AdType.BANNER);
        }
    }

    @Override
    public void onStart() {
        // Uses the application context, the same one fetches use.
        AudienceNetworkAds.initialize(getContextReference().getApp());
    }

    private void loadCachedInterstitial(FetchOptions fetchOptions, FacebookInterstitialAd fbInterstitial,
                                        SettableFuture<DisplayableFetchResult> result) {
        // The PMN path also sets cache flag ALL along with the bid markup. Both paths complete
        // result through the listener.
        if (isPmnFetch(fetchOptions)) {
            PMNAd pmnAd = fetchOptions.getPMNAd();
            Logger.debug("FacebookCachedInterstitialAd - loadPmn() called. PMN = " + pmnAd);
            FacebookInterstitialAdListener listener = new FacebookInterstitialAdListener(fbInterstitial, result);
            InterstitialAd.InterstitialAdLoadConfigBuilder builder = fbInterstitial.interstitialAd.buildLoadAdConfig()
                    .withAdListener(listener);
            builder.withCacheFlags(CacheFlag.ALL).withBid(pmnAd.getMarkup());
            fbInterstitial.interstitialAd.loadAd(builder.build());
        } else {
            Logger.debug("FacebookCachedInterstitialAd - load() called");
            FacebookInterstitialAdListener listener = new FacebookInterstitialAdListener(fbInterstitial, result);
            InterstitialAd.InterstitialAdLoadConfigBuilder builder = fbInterstitial.interstitialAd.buildLoadAdConfig()
                    .withAdListener(listener);
            fbInterstitial.interstitialAd.loadAd(builder.build());
        }
    }

    private void loadCachedRewardedVideo(FetchOptions fetchOptions, FacebookRewardedAd fbRewardedAd,
                                         SettableFuture<DisplayableFetchResult> result) {
        // The PMN path also enables fail-on-cache-failure along with the bid markup, so a caching
        // error reaches the listener as a failed load.
        if (isPmnFetch(fetchOptions)) {
            PMNAd pmnAd = fetchOptions.getPMNAd();
            Logger.debug("FacebookCachedRewardedVideoAd - loadPmn() called. PMN = " + pmnAd);
            FacebookRewardedAdListener listener = new FacebookRewardedAdListener(fbRewardedAd, result);
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = fbRewardedAd.rewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(listener);
            builder.withFailOnCacheFailureEnabled(true).withBid(pmnAd.getMarkup());
            fbRewardedAd.rewardedVideoAd.loadAd(builder.build());
        } else {
            Logger.debug("FacebookCachedRewardedVideoAd - load() called");
            FacebookRewardedAdListener listener = new FacebookRewardedAdListener(fbRewardedAd, result);
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder builder = fbRewardedAd.rewardedVideoAd.buildLoadAdConfig()
                    .withAdListener(listener);
            fbRewardedAd.rewardedVideoAd.loadAd(builder.build());
        }
    }

    /**
     * Network errors map to NETWORK_ERROR; no-fill and load-too-frequently both map to NO_FILL;
     * server errors map to REMOTE_ERROR; internal errors map to INTERNAL. Every other code maps to
     * UNKNOWN.
     */
    public static RequestFailure toRequestFailure(AdError error) {
        RequestFailure requestFailure;

        int errorCode = error.getErrorCode();
        switch (errorCode) {
            case AdError.NETWORK_ERROR_CODE:
                requestFailure = RequestFailure.NETWORK_ERROR;
                break;
            case AdError.NO_FILL_ERROR_CODE:
            case AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                requestFailure = RequestFailure.NO_FILL;
                break;
            case AdError.SERVER_ERROR_CODE:
                requestFailure = RequestFailure.REMOTE_ERROR;
                break;
            case AdError.INTERNAL_ERROR_CODE:
                requestFailure = RequestFailure.INTERNAL;
                break;
            default:
                requestFailure = RequestFailure.UNKNOWN;
                break;
        }
        return requestFailure;
    }
}
