/*
 * Connects the AdColony SDK to the mediation layer: it reports credentials and capabilities,
 * configures the SDK, turns fetch requests into AdColony ad requests, and relays SDK callbacks to
 * futures and display events. onInit must run before onStart, since it reads the app id and trims
 * configuredAdTypes to the ad types that have zone ids; onStart then configures AdColony with
 * every zone id. performNetworkFetch picks BannerListener or InterstitialListener by ad type, and
 * each listener completes the fetch future when the SDK answers, then drives the AdDisplay
 * returned from show. gdprSupported is static, so its reflection probe result is shared by all
 * adapter instances.
 */
package com.fyber.fairbid;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyAdView;
import com.adcolony.sdk.AdColonyAdViewListener;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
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
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdColonyNetworkAdapter extends ProgrammaticNetworkAdapter {
    /**
     * Read from the app_id configuration value in onInit and null until then;
     * getProgrammaticSessionInfo sends it along with the bid signals.
     */
    public String appId;
    /**
     * Starts with all three types and is narrowed in place by onInit;
     * getConfiguredAdTypeCapabilities hands out this same mutable set.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes =
            EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    /**
     * Serializes the AdColony ad requests issued by performNetworkFetch across threads.
     */
    public final Object lock = new Object();

    @Override
    public boolean areCredentialsAvailable() {
        // True only when the app_id configuration value is present; onInit still rejects an empty
        // value on its own.
        return !isConfigEmpty("app_id");
    }

    @Override
    public List<String> getActivities() {
        return Collections.singletonList("com.adcolony.sdk.AdColonyInterstitialActivity");
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        // Builds a new set on each call, unlike configuredAdTypes, so mutating the result does not
        // change the adapter.
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities() {
        // Banner is not listed as a programmatic type, though performNetworkFetch still passes
        // markup for banners when a PMNAd is present.
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList(
                "App ID: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_adcolony;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_zone_id;
    }

    @Override
    public String getMarketingVersion() {
        return AdColony.getSDKVersion();
    }

    @Override
    public Network getNetwork() {
        return Network.ADCOLONY;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET
        );
    }

    @Override
    public ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel) {
        // Bid signals from the AdColony SDK, paired with the app id, which is still null if onInit
        // has not run.
        String bid = AdColony.collectSignals();
        return new ProgrammaticSessionInfo(appId, bid);
    }

    @Override
    public boolean isOnBoard() {
        // The 3.x SDK class is checked first; the 2.x package only triggers a warning and the
        // network is still reported as absent.
        if (Utils.classExists("com.adcolony.sdk.AdColony")) {
            return true;
        }

        if (Utils.classExists("com.jirbo.adcolony.AdColony")) {
            Logger.warn("AdColony 2.x not supported, please update to AdColony 3.x");
        }

        return false;
    }

    @Override
    public void onInit() throws AdapterException {
        appId = getConfiguration().getValue("app_id");
        // An empty or missing app id ends init with NOT_CONFIGURED before any zone checks.
        if (TextUtils.isEmpty(appId)) {
            throw new AdapterException(InitErrorType.NOT_CONFIGURED, "No App ID for AdColony");
        }
        AdTypeRegistry placementIds = getConfiguration().getPlacementIds();
        // Example: if only REWARDED has zone ids, the set ends as {REWARDED}; if no type has any,
        // the exception below is thrown.
        if (!placementIds.hasNetworks(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.remove(Constants.AdType.INTERSTITIAL);
        }
        if (!placementIds.hasNetworks(Constants.AdType.REWARDED)) {
            configuredAdTypes.remove(Constants.AdType.REWARDED);
        }
        if (!placementIds.hasNetworks(Constants.AdType.BANNER)) {
            configuredAdTypes.remove(Constants.AdType.BANNER);
        }
        if (configuredAdTypes.isEmpty()) {
            throw new AdapterException(InitErrorType.INVALID_CREDENTIALS, "No Zone ID for AdColony");
        }
    }

    @Override
    public void onStart() {
        final AdColonyAppOptions appOptions = new AdColonyAppOptions();
        // On Amazon devices the origin store option is set to amazon before configuring.
        if (Utils.isAmazon()) {
            appOptions.setOriginStore("amazon");
        }
        final AdTypeRegistry placementIds = getConfiguration().getPlacementIds();
        final Constants.AdType[] zoneAdTypes = {Constants.AdType.REWARDED,
                Constants.AdType.INTERSTITIAL, Constants.AdType.BANNER};
        // The HashSet drops zone ids shared by ad types: rewarded {z1}, interstitial {z1} and
        // banner {z2} give two ids.
        final HashSet<String> zones = new HashSet<>();
        for (Constants.AdType zoneAdType : zoneAdTypes) {
            zones.addAll(placementIds.getNetworks(zoneAdType));
        }
        // Configures with the foreground activity when there is one, and otherwise falls back to
        // the Application context.
        final Activity foregroundActivity = getContextReference().getForegroundActivity();
        if (foregroundActivity != null) {
            AdColony.configure(foregroundActivity, appOptions, appId,
                    zones.toArray(new String[zones.size()]));
        } else {
            AdColony.configure((Application) getContextReference().getApp(), appOptions, appId,
                    zones.toArray(new String[zones.size()]));
        }
        Logger.debug("AdColonyAdapter: onStart Finished");
    }

    @Override
    public void muteAdsOnStart(boolean z) {
        // No-op
    }

    @Override
    public void setGdprConsent(int gdprConsent) {
        // If the SDK returns no app options, consent is not applied at all.
        AdColonyAppOptions appOptions = AdColony.getAppOptions();
        if (appOptions != null) {
            // The reflection probe for a GDPR field runs once; later calls reuse the cached
            // answer.
            if (gdprSupported == null) {
                gdprSupported = new AtomicBoolean(false);
                if (Utils.fieldExists("com.adcolony.sdk.AdColonyAppOptions", "GDPR", null)) {
                    gdprSupported.set(true);
                }
            }
            if (gdprSupported.get()) {
                // Consent 1 or 0 marks GDPR as required and sends "1" or "0" as the consent
                // string; any other value leaves the options unchanged, though they are still
                // written back below.
                switch (gdprConsent) {
                    case 1:
                        appOptions = appOptions.setPrivacyFrameworkRequired(
                                "GDPR", true)
                                .setPrivacyConsentString("GDPR",
                                        Integer.toString(1));
                        break;
                    case 0:
                        appOptions = appOptions.setPrivacyFrameworkRequired(
                                "GDPR", true)
                                .setPrivacyConsentString("GDPR",
                                        Integer.toString(0));
                        break;
                }
            }
            AdColony.setAppOptions(appOptions);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        final Constants.AdType adType = fetchOptions.getAdType();
        final SettableFuture<DisplayableFetchResult> resultFuture = SettableFuture.create();
        Logger.debug("AdColonyAdapter: fetch called for " + fetchOptions);
        final String zoneId = fetchOptions.getNetworkInstanceId();
        // A missing zone id fails the fetch at once with a configuration error, and no SDK request
        // is made.
        if (TextUtils.isEmpty(zoneId)) {
            FetchFailure fetchFailure =
                    new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No zone id found.");
            resultFuture.set(new DisplayableFetchResult(fetchFailure));
            return resultFuture;
        }

        // Non-null for programmatic fetches; its markup is passed to the SDK under the adm option
        // key.
        PMNAd pmnAd = fetchOptions.getPMNAd();
        AdColonyAdOptions adOptions;

        synchronized (lock) {
            if (fetchOptions.getAdType() == Constants.AdType.BANNER) {
                // Tablets get the LEADERBOARD size, other devices the standard BANNER size.
                AdColonyAdSize adSize = fetchOptions
                        .isTablet(getContextReference().getApp()) ?
                        AdColonyAdSize.LEADERBOARD : AdColonyAdSize.BANNER;
                adOptions = pmnAd != null ?
                        new AdColonyAdOptions().setOption("adm", pmnAd.getMarkup()) :
                        new AdColonyAdOptions();
                AdColony.requestAdView(zoneId, new BannerListener(resultFuture),
                        adSize, adOptions);
            } else {
                // Interstitial and rewarded share one request path; the flag only changes reward
                // handling in InterstitialListener.
                boolean rewarded = adType == Constants.AdType.REWARDED;
                adOptions = pmnAd != null ?
                        new AdColonyAdOptions().setOption("adm", pmnAd.getMarkup()) :
                        new AdColonyAdOptions();
                AdColony.requestInterstitial(zoneId, new InterstitialListener(
                        this, resultFuture, rewarded, pmnAd), adOptions);
            }
        }

        // Returned unfinished; the listener completes it when AdColony reports fill or no fill.
        return resultFuture;
    }

    /**
     * Acts as both the SDK listener and the cached banner: one AdDisplay is built up front, and
     * show returns that same instance every time.
     */
    public static class BannerListener
            extends AdColonyAdViewListener
            implements CachedAd, BannerWrapper {
        public final AdDisplay adDisplay = AdDisplay.newBuilder().build();
        public final SettableFuture<DisplayableFetchResult> fetchFuture;
        public AdColonyAdView adView;

        public BannerListener(SettableFuture<DisplayableFetchResult> fetchFuture) {
            this.fetchFuture = fetchFuture;
        }

        @Override
        public int getAdWidth() {
            // Before fill there is no view, so the width is 0; after fill the SDK size in dp is
            // converted to pixels for the view's context.
            if (adView != null) {
                AdColonyAdSize adSize = adView.getAdSize();
                return Utils.dpToPx(adView.getContext(), adSize.getWidth());
            } else {
                return 0;
            }
        }

        @Override
        public int getAdHeight() {
            if (adView != null) {
                AdColonyAdSize adSize = adView.getAdSize();
                return Utils.dpToPx(adView.getContext(), adSize.getHeight());
            } else {
                return 0;
            }
        }

        @Override
        public boolean canRefresh() {
            return true;
        }

        @Override
        public boolean destroyBanner(boolean b) {
            // Destroys the AdColony view; the flag argument is ignored and true is always
            // returned.
            adView.destroy();
            return true;
        }

        @Override
        public View getRealBannerView() {
            return adView;
        }

        @Override
        public boolean isUsingFullWidth() {
            return false;
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener listener) {
        }

        @Override
        public boolean isAvailable() {
            return true;
        }

        @Override
        public void onClicked(AdColonyAdView adColonyAdView) {
            super.onClicked(adColonyAdView);
            adDisplay.clickEventStream.sendEvent(true);
        }

        @Override
        public void onOpened(AdColonyAdView adColonyAdView) {
            super.onOpened(adColonyAdView);
        }

        @Override
        public void onRequestFilled(AdColonyAdView adColonyAdView) {
            // Stored before completing the future, so getRealBannerView and the size getters
            // already see the view when the result arrives.
            adView = adColonyAdView;
            fetchFuture.set(new DisplayableFetchResult(this));
            // A banner counts as displayed as soon as it fills, so the display event is sent here
            // rather than in show.
            adDisplay.displayEventStream.sendEvent(new DisplayResult(this));
        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            super.onRequestNotFilled(adColonyZone);
            // No fill both fails the fetch and emits a display error that carries the same message
            // and error type.
            FetchFailure fetchFailure = new FetchFailure(
                    RequestFailure.NO_FILL, "No fill for the zone");
            fetchFuture.set(new DisplayableFetchResult(fetchFailure));
            DisplayResult displayResult = new DisplayResult(
                    new DisplayResult.Error(
                            DisplayResult.ErrorType.REQUEST_ERROR,
                            fetchFailure.message,
                            fetchFailure.errorType));
            adDisplay.displayEventStream.sendEvent(displayResult);
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            return adDisplay;
        }
    }

    /**
     * Listener and cached ad for one interstitial or rewarded request; the adapter is held weakly,
     * so a pending SDK callback does not keep it alive.
     */
    public static class InterstitialListener
            extends AdColonyInterstitialListener
            implements CachedAd, AdColonyRewardListener {

        public final WeakReference<AdColonyNetworkAdapter> adapterRef;
        public final SettableFuture<DisplayableFetchResult> fetchFuture;
        public final boolean rewarded;
        public final PMNAd pmnAd;
        /**
         * Null until show runs, so click, open and reward callbacks that arrive earlier are
         * dropped by the null checks.
         */
        public AdDisplay adDisplay;
        public AdColonyInterstitial interstitial;

        public InterstitialListener(
                AdColonyNetworkAdapter adapter,
                SettableFuture<DisplayableFetchResult> fetchFuture,
                boolean rewarded,
                PMNAd pmnAd
        ) {
            this.adapterRef = new WeakReference<>(adapter);
            this.fetchFuture = fetchFuture;
            this.rewarded = rewarded;
            this.pmnAd = pmnAd;
        }

        @Override
        public boolean isAvailable() {
            // Availability follows the SDK's expiry flag on the filled interstitial.
            return !interstitial.isExpired();
        }

        @Override
        public void onClicked(AdColonyInterstitial adColonyInterstitial) {
            super.onClicked(adColonyInterstitial);
            if (adDisplay != null) {
                adDisplay.clickEventStream.sendEvent(true);
            }
        }

        @Override
        public void onClosed(AdColonyInterstitial adColonyInterstitial) {
            super.onClosed(adColonyInterstitial);
            // Closing without an earlier reward settles the reward as false; a value already set
            // by onReward is left as it is.
            if (rewarded && !adDisplay.rewardListener.isDone()) {
                adDisplay.rewardListener.set(false);
            }
            if (adDisplay != null) {
                adDisplay.closeListener.set(true);
            }
        }

        @Override
        public void onOpened(AdColonyInterstitial adColonyInterstitial) {
            super.onOpened(adColonyInterstitial);
            if (adDisplay != null) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial adColonyInterstitial) {
            if (pmnAd != null) {
                Logger.debug("AdColonyAdapter: onRequestFilled called. PMN = " + pmnAd);
            }
            DisplayableFetchResult fetchResult = new DisplayableFetchResult(this);
            // Stored before completing the future, so the ad is ready when the result is consumed.
            interstitial = adColonyInterstitial;
            fetchFuture.set(fetchResult);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone adColonyZone) {
            if (pmnAd != null) {
                Logger.debug("AdColonyAdapter: onRequestNotFilled called. PMN = " + pmnAd);
            }
            super.onRequestNotFilled(adColonyZone);
            fetchFuture.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.NO_FILL, "NO_FILL")));
        }

        @Override
        public void onReward(AdColonyReward adColonyReward) {
            if (rewarded && adDisplay != null) {
                // Only rewarded ads report the SDK's success flag; the reward listener registered
                // in show is cleared afterwards either way.
                adDisplay.rewardListener.set(adColonyReward.success());
            }
            AdColony.removeRewardListener();
        }

        @Override
        public AdDisplay show(MediationRequest mediationRequest) {
            // If the adapter has been garbage-collected, nothing is shown and the current
            // adDisplay, null before a first show, is returned.
            AdColonyNetworkAdapter adapter = adapterRef.get();
            if (adapter != null) {
                if (rewarded) {
                    // AdColony's reward listener is set through a static call, so it is registered
                    // here at show time and removed again in onReward.
                    AdColony.setRewardListener(this);
                }
                Logger.debug("AdColonyAdapter: showing interstitial");

                // Each show builds a fresh AdDisplay, replacing any earlier one.
                adDisplay = AdDisplay.newBuilder().build();
                if (interstitial != null) {
                    interstitial.show();
                }
            }
            return adDisplay;
        }
    }


    /**
     * Created lazily by setGdprConsent; null means the GDPR field has not been probed yet.
     */
    public static AtomicBoolean gdprSupported;
}
