/*
 * Connects the mediation layer to the Chartboost SDK for interstitial and rewarded ads. onInit
 * reads the app id, signature and placements and must run before onStart, which registers the
 * ChartboostListener, starts the SDK with those credentials and sets framework and logging
 * options. Each fetch builds a cached ad for its location, files it in pendingAds under an
 * AdLocationKey of ad type and location, and asks the SDK to cache it; the listener's cache
 * callbacks look it up there to complete its fetch future. Showing moves the ad into shownAds,
 * where display, click, reward and dismiss callbacks find its AdDisplay.
 */
package com.fyber.fairbid;

import android.Manifest;
import android.text.TextUtils;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.Privacy.model.GDPR;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartboostAdapter extends NetworkAdapter {

    /**
     * Filled by onInit with each supported type that has placements; empty until then and never
     * cleared, so repeated onInit calls only add types.
     */
    public final EnumSet<Constants.AdType> adTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * Read from configuration in onInit, which fails unless both are non-null; onStart then passes
     * them to Chartboost.startWithAppId.
     */
    public String appId;
    public String appSignature;

    /**
     * Created in onStart and handed to Chartboost.setDelegate there and again before each cache
     * and show, so fetching and showing depend on onStart having run.
     */
    public ChartboostListener delegate;
    /**
     * Ads awaiting a cache or load-failure callback, keyed by type and location; a second fetch
     * for the same key replaces the earlier entry, so callbacks then reach only the newest ad.
     */
    public Map<AdLocationKey, ChartboostCachedAd> pendingAds = new HashMap<>();
    /**
     * Ads that have been shown, keyed like pendingAds; display, click, reward and dismiss
     * callbacks read only from here, and an entry stays until another show for the same key
     * replaces it.
     */
    public Map<AdLocationKey, ChartboostCachedAd> shownAds = new HashMap<>();

    public ChartboostAdapter() {
        new WeakReference<>(null);
    }

    /**
     * Builds a lookup key with the adapter instance because AdLocationKey is an inner class;
     * returns null when no fetch is pending for that type and location, which the listener treats
     * as nothing to do.
     */
    public static ChartboostCachedAd findPendingAd(ChartboostAdapter chartboostAdapter, Constants.AdType adType, final String location) {
        AdLocationKey adLocationKey = chartboostAdapter.new AdLocationKey(adType, location);
        return chartboostAdapter.pendingAds.get(adLocationKey);
    }

    /**
     * Same lookup against shownAds; null means no ad of this type has been shown at the location.
     */
    public static ChartboostCachedAd findShownAd(ChartboostAdapter chartboostAdapter, Constants.AdType adType, final String location) {
        AdLocationKey adLocationKey = chartboostAdapter.new AdLocationKey(adType, location);
        return chartboostAdapter.shownAds.get(adLocationKey);
    }

    /**
     * Maps a Chartboost impression error to a mediation failure category using only the error
     * value; for example NO_AD_FOUND becomes NO_FILL, NETWORK_FAILURE becomes NETWORK_ERROR, and
     * any value not listed falls to UNKNOWN.
     */
    public static RequestFailure mapImpressionError(ChartboostAdapter chartboostAdapter, CBError.CBImpressionError error) {
        RequestFailure requestFailure;

        switch (error) {
            case INTERNET_UNAVAILABLE:
            case NETWORK_FAILURE:
                requestFailure = RequestFailure.NETWORK_ERROR;
                break;
            case SESSION_NOT_STARTED:
            case NO_HOST_ACTIVITY:
            case FIRST_SESSION_INTERSTITIALS_DISABLED:
                requestFailure = RequestFailure.CONFIGURATION_ERROR;
                break;
            case INTERNAL:
                requestFailure = RequestFailure.INTERNAL;
                break;
            case NO_AD_FOUND:
                requestFailure = RequestFailure.NO_FILL;
                break;
            case USER_CANCELLATION:
                requestFailure = RequestFailure.CONFIGURATION_ERROR;
                break;
            case TOO_MANY_CONNECTIONS:
                requestFailure = RequestFailure.REMOTE_ERROR;
                break;
            case WRONG_ORIENTATION:
            case IMPRESSION_ALREADY_VISIBLE:
                requestFailure = RequestFailure.CONFIGURATION_ERROR;
                break;
            default:
                requestFailure = RequestFailure.UNKNOWN;
                break;
        }
        return requestFailure;
    }

    @Override
    public boolean areCredentialsAvailable() {
        // True only when isConfigEmpty reports neither the app id nor the app signature as empty.
        return (!isConfigEmpty("app_id") && !isConfigEmpty("app_signature"));
    }

    @Override
    public boolean isAdapterStartAsync() {
        // Start is asynchronous: onStart returns before the SDK is ready, and the adapter counts
        // as started only when ChartboostListener.didInitialize sets adapterStarted.
        return true;
    }

    @Override
    public List<String> getActivities() {
        // Chartboost presents its ads in this activity, which the host app must declare.
        return Collections.singletonList("com.chartboost.sdk.CBImpressionActivity");
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        // Reflects only what onInit found in the placements, a subset of getAllAdTypeCapabilities.
        return adTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Arrays.asList("App ID: " + getConfiguration().getValue("app_id"),
                "Signature: " + getConfiguration().getValue("app_signature"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_chartboost;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_named_location;
    }

    @Override
    public String getMarketingVersion() {
        return Chartboost.getSDKVersion();
    }

    @Override
    public Network getNetwork() {
        return Network.CHARTBOOST;
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
    }

    @Override
    public boolean isOnBoard() {
        // Reports the SDK as present only when both its entry class and its error class can be
        // found by name.
        return Utils.classExists("com.chartboost.sdk.Chartboost") && Utils.classExists("com.chartboost.sdk.Model.CBError");
    }

    @Override
    public void muteAdsOnStart(boolean mute) {
        /*no-op*/
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed by this adapter.
        return false;
    }

    @Override
    public void onInit() throws AdapterException {
        // A null id or signature fails below with NOT_CONFIGURED; that check does not test for
        // empty strings.
        appId = getConfiguration().getValue("app_id");
        appSignature = getConfiguration().getValue("app_signature");
        if (appId != null && appSignature != null) {
            PlacementIds placementIds = getConfiguration().getPlacementIds();
            // Fails with INVALID_CREDENTIALS unless placements exist for the interstitial and
            // rewarded types passed together; then each type that has its own placements is
            // enabled separately.
            if (placementIds.hasPlacementsFor(new Constants.AdType[]{Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL})) {
                if (placementIds.hasPlacementsFor(new Constants.AdType[]{Constants.AdType.INTERSTITIAL})) {
                    adTypes.add(Constants.AdType.INTERSTITIAL);
                }
                if (placementIds.hasPlacementsFor(new Constants.AdType[]{Constants.AdType.REWARDED})) {
                    adTypes.add(Constants.AdType.REWARDED);
                }
                return;
            }
            throw new AdapterException(AdapterFailureReason.INVALID_CREDENTIALS, "No placements for Chartboost");
        }
        throw new AdapterException(AdapterFailureReason.NOT_CONFIGURED, "App id or signature not defined.");
    }

    @Override
    public void onStart() {
        // The listener is registered before startWithAppId so the SDK's initialization callback,
        // which marks the adapter started, has a receiver.
        delegate = new ChartboostListener();
        ContextReference contextReference = getContextReference();

        Chartboost.setDelegate(delegate);
        // Uses the application context from the context reference and the credentials stored by
        // onInit.
        Chartboost.startWithAppId(contextReference.getApp(), appId, appSignature);
        Chartboost.setMediation(Chartboost.CBMediation.CBMediationFairbid, "3.11.0");

        // Only unity3d, air and cordova are reported to the SDK, with the framework version; any
        // other or empty framework name sends nothing.
        if (!TextUtils.isEmpty(Framework.framework)) {
            switch (Framework.framework) {
                case "unity3d":
                    Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkUnity, Framework.frameworkVersion);
                    break;
                case "air":
                    Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkAir, Framework.frameworkVersion);
                    break;
                case "cordova":
                    Chartboost.setFramework(Chartboost.CBFramework.CBFrameworkCordova, Framework.frameworkVersion);
                    break;
            }
        }

        // SDK logging is all or nothing, following whether this library's Logger is enabled.
        Chartboost.setLoggingLevel(Logger.isEnabled() ? CBLogging.Level.ALL : CBLogging.Level.NONE);
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        Constants.AdType adType = fetchOptions.getAdType();
        String location = fetchOptions.getNetworkInstanceId();
        final SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        // A null or empty location fails immediately with CONFIGURATION_ERROR and the message "No
        // location found."
        if (!TextUtils.isEmpty(location)) {
            switch (adType) {
                case UNKNOWN:
                    fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Unknown ad type? We shouldn't get here")));
                    break;
                case BANNER:
                    fetchResult.set(new DisplayableFetchResult((new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Chartboost does not support banners"))));
                    break;
                case INTERSTITIAL:
                case REWARDED:
                    // Chartboost.setDelegate is static, so the listener is set again here to make
                    // sure cache callbacks for this fetch reach this adapter.
                    Chartboost.setDelegate(delegate);
                    AdLocationKey adLocationKey = new AdLocationKey(adType, location);
                    ChartboostCachedAd cachedAd = createCachedAdForAdType(adType, location, fetchResult);
                    // The ad is filed before cacheAd so a cache callback, even one arriving
                    // straight away, can find it; any earlier pending ad for the same key is
                    // replaced.
                    pendingAds.put(adLocationKey, cachedAd);
                    cachedAd.cacheAd();
                    break;
            }
        } else {
            fetchResult.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No location found.")));
        }
        return fetchResult;
    }

    @Override
    public void setGdprConsent(int consent) {
        // Consent 0 selects non-behavioral and 1 behavioral data use; any other value, for example
        // -1, clears the stored "gdpr" consent.
        switch (consent) {
            case 0:
                Chartboost.addDataUseConsent(getContextReference().getApp(), new GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL));
                break;
            case 1:
                Chartboost.addDataUseConsent(getContextReference().getApp(), new GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL));
                break;
            default:
                Chartboost.clearDataUseConsent(getContextReference().getApp(), "gdpr");
                break;
        }
    }

    /**
     * Returns null, after logging a warning, for any type other than interstitial or rewarded;
     * performNetworkFetch calls it only for those two.
     */
    private ChartboostCachedAd createCachedAdForAdType(Constants.AdType adType, String location, SettableFuture<DisplayableFetchResult> fetchResult) {
        ChartboostCachedAd cacheableAd = null;
        switch (adType) {
            case INTERSTITIAL:
                cacheableAd = new InterstitialAd(location, fetchResult);
                break;
            case REWARDED:
                cacheableAd = new RewardedAd(location, fetchResult);
                break;
            default:
                Logger.warn("createCachedAdForAdType called with unsupported ad type: " + adType);
                break;
        }
        return cacheableAd;
    }

    /**
     * Map key pairing ad type and location, so one location string can hold an interstitial and a
     * rewarded ad at the same time.
     */
    public class AdLocationKey {
        public Constants.AdType adType;
        public String location;

        public AdLocationKey(Constants.AdType adType, String location) {
            this.adType = adType;
            this.location = location;
        }

        @Override
        public boolean equals(Object o) {
            // Equal when type and location match, with two null locations counting as equal; the
            // getClass test excludes subclasses. For example (REWARDED, "home") equals a fresh
            // (REWARDED, "home") but not (INTERSTITIAL, "home").
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            AdLocationKey that = (AdLocationKey) o;
            if (adType != that.adType) {
                return false;
            }
            return location != null ? location.equals(that.location) : that.location == null;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: null parts count as 0, so equal keys always hash alike,
            // which HashMap lookups in pendingAds and shownAds rely on.
            int result = adType != null ? adType.hashCode() : 0;
            result = 31 * result + (location != null ? location.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "AdTypeToLocation{" +
                    "adType=" + adType +
                    ", location='" + location + '\'' +
                    '}';
        }
    }

    /**
     * Base for one fetched ad at one location; holds the fetch future that the listener completes
     * and the AdDisplay that show creates.
     */
    public abstract class ChartboostCachedAd implements CachedAd {

        public String location;
        /**
         * Null until show is called, which is why the load-failure callbacks test it before
         * sending NOT_READY.
         */
        public AdDisplay adDisplay;
        public SettableFuture<DisplayableFetchResult> fetchResult;

        public ChartboostCachedAd(String location, SettableFuture<DisplayableFetchResult> fetchResult) {
            this.location = location;
            this.fetchResult = fetchResult;
        }

        public abstract void cacheAd();

        public abstract void displayAd();

        @Override
        public AdDisplay show(MediationRequest request) {
            // Each call makes a fresh AdDisplay, replacing any earlier one, then re-registers the
            // listener and lets the subclass start the SDK display; the returned AdDisplay
            // receives later results through the listener.
            adDisplay = new AdDisplay(AdDisplay.newBuilder());
            Chartboost.setDelegate(delegate);
            displayAd();
            return adDisplay;
        }
    }

    public class InterstitialAd extends ChartboostCachedAd {

        public InterstitialAd(String location, SettableFuture<DisplayableFetchResult> fetchResult) {
            super(location, fetchResult);
        }

        @Override
        public void displayAd() {
            // Re-checks readiness with the SDK at show time; if nothing is cached the caller gets
            // NOT_READY instead of a display.
            if (Chartboost.hasInterstitial(location)) {
                AdLocationKey adLocationKey = new AdLocationKey(Constants.AdType.INTERSTITIAL, location);
                // Removes the pending entry only if it is this same ad, so a newer fetch for the
                // location keeps its own entry.
                if (pendingAds.get(adLocationKey) == this) {
                    pendingAds.remove(adLocationKey);
                }
                Chartboost.showInterstitial(location);
                // Filing in shownAds lets display, click and dismiss callbacks for this location
                // reach this ad's AdDisplay.
                shownAds.put(adLocationKey, this);
            } else {
                Logger.error("Chartboost Interstitial Ad is not ready");
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
        }

        @Override
        public void cacheAd() {
            Chartboost.cacheInterstitial(location);
        }

        @Override
        public boolean isAvailable() {
            // Asks the SDK on each call rather than keeping a flag, so availability follows the
            // SDK's cache.
            return Chartboost.hasInterstitial(location);
        }
    }

    public class RewardedAd extends ChartboostCachedAd {

        public RewardedAd(String location, SettableFuture<DisplayableFetchResult> fetchResult) {
            super(location, fetchResult);
        }

        @Override
        public void displayAd() {
            // Same show flow as the interstitial, using the rewarded-video calls and the REWARDED
            // key.
            if (Chartboost.hasRewardedVideo(location)) {
                AdLocationKey adLocationKey = new AdLocationKey(Constants.AdType.REWARDED, location);
                if (pendingAds.get(adLocationKey) == this) {
                    pendingAds.remove(adLocationKey);
                }
                Chartboost.showRewardedVideo(location);
                shownAds.put(adLocationKey, this);
            } else {
                Logger.warn("Chartboost Rewarded Ad is not ready");
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            }
        }

        @Override
        public void cacheAd() {
            Chartboost.cacheRewardedVideo(location);
        }

        @Override
        public boolean isAvailable() {
            return Chartboost.hasRewardedVideo(location);
        }
    }

    /**
     * Turns Chartboost's location-based callbacks into results on the matching cached ad; a
     * callback for a location with no matching pending or shown ad does nothing.
     */
    public class ChartboostListener extends ChartboostDelegate {

        @Override
        public void didInitialize() {
            // Completes the asynchronous start begun in onStart.
            adapterStarted.set(true);
        }

        @Override
        public boolean shouldDisplayInterstitial(final String location) {
            // Never vetoes interstitial display, interstitial requests or rewarded display.
            return true;
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            return true;
        }

        @Override
        public boolean shouldRequestInterstitial(final String location) {
            return true;
        }

        @Override
        public void didFailToLoadInterstitial(final String location, final CBError.CBImpressionError error) {
            ChartboostCachedAd cachedAd = findPendingAd(ChartboostAdapter.this, Constants.AdType.INTERSTITIAL, location);
            if (cachedAd != null) {
                // A load failure completes the fetch future with the mapped reason and the error
                // name as message; for example NO_AD_FOUND gives NO_FILL with "NO_AD_FOUND".
                FetchFailure fetchFailure = new FetchFailure(mapImpressionError(ChartboostAdapter.this, error), error.name());
                cachedAd.fetchResult.set(new DisplayableFetchResult(fetchFailure));
                // If show already ran for this ad, its display is also told NOT_READY.
                AdDisplay adDisplay = cachedAd.adDisplay;
                if (adDisplay != null) {
                    adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                }
            }
        }

        @Override
        public void didCacheInterstitial(final String location) {
            ChartboostCachedAd cachedAd = findPendingAd(ChartboostAdapter.this, Constants.AdType.INTERSTITIAL, location);
            if (cachedAd != null) {
                // The fetch succeeds with the cached ad itself, which the caller later shows.
                cachedAd.fetchResult.set(new DisplayableFetchResult(cachedAd));
            }
        }

        @Override
        public void didDisplayInterstitial(final String location) {
            ChartboostCachedAd cachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.INTERSTITIAL, location);
            if (cachedAd != null) {
                // Reports success to the AdDisplay created by this ad's most recent show call.
                cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void didCacheRewardedVideo(final String location) {
            ChartboostCachedAd cachedAd = findPendingAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                cachedAd.fetchResult.set(new DisplayableFetchResult(cachedAd));
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(final String location, final CBError.CBImpressionError error) {
            ChartboostCachedAd cachedAd = findPendingAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                FetchFailure fetchFailure = new FetchFailure(mapImpressionError(ChartboostAdapter.this, error), error.name());
                cachedAd.fetchResult.set(new DisplayableFetchResult(fetchFailure));
                AdDisplay adDisplay = cachedAd.adDisplay;
                if (adDisplay != null) {
                    adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                }
            }
        }

        @Override
        public void didDisplayRewardedVideo(final String location) {
            ChartboostCachedAd cachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void didCompleteRewardedVideo(final String location, final int reward) {
            ChartboostCachedAd cachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                // Any positive reward counts as earned; a reward of 0 reports not earned.
                cachedAd.adDisplay.rewardListener.set(reward > 0);
            }
        }

        @Override
        public void didClickInterstitial(final String location) {
            ChartboostCachedAd cachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.INTERSTITIAL, location);
            if (cachedAd != null) {
                cachedAd.adDisplay.clickEventStream.sendEvent(true);
            }
        }

        @Override
        public void didDismissInterstitial(final String location) {
            ChartboostCachedAd cachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.INTERSTITIAL, location);
            if (cachedAd != null) {
                // An interstitial has no reward to settle, so dismissal only signals close.
                cachedAd.adDisplay.closeListener.set(true);
            }
        }

        @Override
        public void didDismissRewardedVideo(final String location) {
            ChartboostCachedAd cachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                // no reward reported before closing means none was earned
                if (!cachedAd.adDisplay.rewardListener.sync.isDone()) {
                    cachedAd.adDisplay.rewardListener.set(false);
                }
                // The reward outcome is always settled before close is signalled.
                cachedAd.adDisplay.closeListener.set(true);
            }
        }

        @Override
        public void didClickRewardedVideo(final String location) {
            ChartboostCachedAd cachedAd = findShownAd(ChartboostAdapter.this, Constants.AdType.REWARDED, location);
            if (cachedAd != null) {
                cachedAd.adDisplay.clickEventStream.sendEvent(true);
            }
        }
    }
}
