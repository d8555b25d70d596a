/*
 * Adapts the IronSource demand-only SDK to the mediation framework for interstitial and rewarded
 * ads. onInit checks the app key and placements and records which ad types are configured. onStart
 * then initialises the SDK on the UI thread with the foreground activity and registers one
 * interstitial and one rewarded SDK listener. performNetworkFetch creates a per-instance cached
 * ad, keeps it in interstitialAds or rewardedAds under its instance id and returns that ad's fetch
 * future. The SDK listeners later complete that future by looking the ad up under the id the SDK
 * reports. After a show, the same listeners push display, click, reward and close outcomes into
 * the ad's current AdDisplay.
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
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.sdk.utils.SDKUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceAdapter extends NetworkAdapter {

    /**
     * Filled by onInit from the configured placements and returned as-is by
     * getConfiguredAdTypeCapabilities.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);

    /**
     * Keyed by instance id; each interstitial fetch puts a new ad under its id, replacing any
     * older one, and SDK callbacks for ids not present are ignored.
     */
    public Map<String, DemandOnlyInterstitialAd> interstitialAds = new HashMap<>();
    /**
     * Keyed by instance id; entries are added when a fresh load starts and removed when that load
     * fails, and rewarded SDK callbacks find their ad here.
     */
    public Map<String, DemandOnlyRewardedAd> rewardedAds = new HashMap<>();
    /**
     * Null until the first setGdprConsent call, which probes once by reflection whether the SDK
     * exposes setConsent(boolean) and caches the answer here.
     */
    public AtomicBoolean consentApiAvailable;

    @Override
    public Network getNetwork() {
        return Network.IRONSOURCE;
    }

    @Override
    public String getMarketingVersion() {
        return SDKUtils.getSDKVersion();
    }

    @Override
    public void onInit() throws AdapterException {
        // A missing or empty app_id fails initialisation with NOT_CONFIGURED before the placements
        // are looked at.
        if (TextUtils.isEmpty(getConfiguration().getValue("app_id"))) {
            throw new AdapterException(InitErrorType.NOT_CONFIGURED, "No App Key for Iron Source");
        }

        AdTypeRegistry adTypeRegistry = getConfiguration().getPlacementIds();
        // Fails when the combined rewarded-and-interstitial check fails; the single-type checks
        // below then decide which types enter configuredAdTypes.
        if (!adTypeRegistry.hasNetworks(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new AdapterException(InitErrorType.INVALID_CREDENTIALS, "No placements for IronSource");
        }
        if (adTypeRegistry.hasNetworks(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (adTypeRegistry.hasNetworks(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }
    }

    @Override
    public boolean isAdapterStartAsync() {
        // Start is reported as asynchronous because onStart only posts its work, and
        // adapterStarted is set later on the UI thread.
        return true;
    }

    @Override
    public void onStart() {
        // All SDK setup runs on the UI thread executor; adapterStarted becomes true only after
        // both listeners are registered.
        uiThreadExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                Activity activity = getContextReference().getForegroundActivity();
                // Without a foreground activity the SDK is not initialised, so start is marked as
                // failed and nothing else in this task runs.
                if (activity == null) {
                    adapterStarted.set(false);
                    return;
                }
                final String appKey = getConfiguration().getValue("app_id");

                IronSource.onResume(activity);
                IronSource.setMediationType("heyzap");
                // Initialises only the rewarded video and interstitial units in demand-only mode,
                // the same two types listed by getAllAdTypeCapabilities.
                IronSource.initISDemandOnly(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);

                // These listeners are the only route by which fetch futures and AdDisplay streams
                // get completed, so fetches rely on start having reached this point.
                IronSource.setISDemandOnlyInterstitialListener(new DemandOnlyInterstitialListener());
                IronSource.setISDemandOnlyRewardedVideoListener(new DemandOnlyRewardedListener());

                adapterStarted.set(true);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean areCredentialsAvailable() {
        return !isConfigEmpty("app_id");
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("App Key: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public List<String> getActivities() {
        return Arrays.asList(
                "com.ironsource.sdk.controller.ControllerActivity",
                "com.ironsource.sdk.controller.InterstitialActivity",
                "com.ironsource.sdk.controller.OpenUrlActivity" );
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Override
    public boolean isOnBoard() {
        // The SDK is considered present when its main class can be found at runtime by name.
        return Utils.classExists("com.ironsource.mediationsdk.IronSource");
    }

    /**
     * Maps an SDK error code to a RequestFailure category. 501, 502, 505, 524, 526 and 527 give
     * CONFIGURATION_ERROR; 508 gives BAD_CREDENTIALS; 509 gives NO_FILL; 520 gives NETWORK_ERROR.
     * Code 510 and every unlisted code give UNKNOWN, so 530 becomes UNKNOWN.
     */
    public static RequestFailure toRequestFailure(IronSourceAdapter adapter, IronSourceError error) {
        RequestFailure requestFailure;
        switch (error.getErrorCode()) {
            case 501:
            case 502:
            case 505:
                requestFailure = RequestFailure.CONFIGURATION_ERROR;
                break;
            case 510:
                requestFailure = RequestFailure.UNKNOWN;
                break;
            case 509:
                requestFailure = RequestFailure.NO_FILL;
                break;
            case 508:
                requestFailure = RequestFailure.BAD_CREDENTIALS;
                break;
            case 524:
            case 526:
            case 527:
                requestFailure = RequestFailure.CONFIGURATION_ERROR;
                break;
            case 520:
                requestFailure = RequestFailure.NETWORK_ERROR;
                break;
            default:
                requestFailure = RequestFailure.UNKNOWN;
                break;
        }
        return requestFailure;
    }

    /**
     * Receives interstitial callbacks for all instances and routes each to the
     * DemandOnlyInterstitialAd stored under the reported instance id; callbacks for unknown ids do
     * nothing.
     */
    public class DemandOnlyInterstitialListener implements ISDemandOnlyInterstitialListener {

        @Override
        public void onInterstitialAdReady(String s) {
            if (interstitialAds.containsKey(s)) {
                DemandOnlyInterstitialAd demandOnlyInterstitialAd =
                        interstitialAds.get(s);

                // Completes the future returned by performNetworkFetch with the ad itself, which
                // makes it displayable.
                demandOnlyInterstitialAd.fetchResult.set(new DisplayableFetchResult(demandOnlyInterstitialAd));
            }

        }

        @Override
        public void onInterstitialAdLoadFailed(String s, IronSourceError ironSourceError) {
            if (interstitialAds.containsKey(s)) {
                DemandOnlyInterstitialAd demandOnlyInterstitialAd =
                        interstitialAds.get(s);

                // The entry stays in interstitialAds after a failure; the next fetch for the same
                // id puts a new ad in its place.
                RequestFailure requestFailure = toRequestFailure(IronSourceAdapter.this, ironSourceError);
                demandOnlyInterstitialAd.fetchResult
                        .set(new DisplayableFetchResult(
                                new FetchFailure(requestFailure,
                                        ironSourceError.getErrorMessage())));
            }
        }

        @Override
        public void onInterstitialAdOpened(String s) {
            if (interstitialAds.containsKey(s)) {
                DemandOnlyInterstitialAd demandOnlyInterstitialAd =
                        interstitialAds.get(s);

                // Opening counts as a successful display on the AdDisplay created by the ad's
                // latest show call.
                demandOnlyInterstitialAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void onInterstitialAdClosed(String s) {
            if (interstitialAds.containsKey(s)) {
                DemandOnlyInterstitialAd demandOnlyInterstitialAd =
                        interstitialAds.get(s);

                demandOnlyInterstitialAd.adDisplay.closeListener.set(true);
            }
        }

        @Override
        public void onInterstitialAdShowFailed(String s, IronSourceError ironSourceError) {
            if (interstitialAds.containsKey(s)) {
                DemandOnlyInterstitialAd demandOnlyInterstitialAd =
                        interstitialAds.get(s);

                // Show failures become INTERNAL_ERROR display results carrying the SDK's error
                // message.
                DisplayResult displayResult =
                        new DisplayResult(new DisplayResult.Error(
                                DisplayResult.ErrorType.INTERNAL_ERROR,
                                ironSourceError.getErrorMessage(),
                                null));

                demandOnlyInterstitialAd.adDisplay.displayEventStream.sendEvent(displayResult);
            }
        }

        @Override
        public void onInterstitialAdClicked(String s) {
            if (interstitialAds.containsKey(s)) {
                DemandOnlyInterstitialAd demandOnlyInterstitialAd =
                        interstitialAds.get(s);

                demandOnlyInterstitialAd.adDisplay.clickEventStream.sendEvent(true);
            }
        }
    }

    /**
     * Receives rewarded callbacks for all instances by id; the reward flag is raised by
     * onRewardedVideoAdRewarded and only read and reset when the ad closes.
     */
    public class DemandOnlyRewardedListener implements ISDemandOnlyRewardedVideoListener {
        @Override
        public void onRewardedVideoAdClosed(String s) {
            if (rewardedAds.containsKey(s)) {
                DemandOnlyRewardedAd demandOnlyRewardedAd = rewardedAds.get(s);

                // The reward outcome is settled at close: true if a rewarded callback arrived
                // since the last close, false otherwise.
                if (demandOnlyRewardedAd.rewarded) {
                    demandOnlyRewardedAd.adDisplay.rewardListener.set(true);
                } else {
                    demandOnlyRewardedAd.adDisplay.rewardListener.set(false);
                }
                // Reset so a later show of the same cached ad starts unrewarded.
                demandOnlyRewardedAd.rewarded = false;

                // Close is signalled only after the reward result has been set.
                demandOnlyRewardedAd.adDisplay.closeListener.set(true);
            }
        }

        @Override
        public void onRewardedVideoAdShowFailed(String s, IronSourceError ironSourceError) {
            if (rewardedAds.containsKey(s)) {
                DemandOnlyRewardedAd demandOnlyRewardedAd = rewardedAds.get(s);

                DisplayResult displayResult =
                        new DisplayResult(new DisplayResult.Error(
                                DisplayResult.ErrorType.INTERNAL_ERROR,
                                ironSourceError.getErrorMessage(),
                                null));

                demandOnlyRewardedAd.adDisplay.displayEventStream.sendEvent(displayResult);
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(String s) {
            if (rewardedAds.containsKey(s)) {
                DemandOnlyRewardedAd demandOnlyRewardedAd = rewardedAds.get(s);

                demandOnlyRewardedAd.rewarded = true;
            }
        }

        @Override
        public void onRewardedVideoAdOpened(String s) {
            if (rewardedAds.containsKey(s)) {
                DemandOnlyRewardedAd demandOnlyRewardedAd = rewardedAds.get(s);

                demandOnlyRewardedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
            }
        }

        @Override
        public void onRewardedVideoAdLoadSuccess(String s) {
            // A load result for an id no longer in rewardedAds, e.g. one removed by an earlier
            // failure, is ignored.
            DemandOnlyRewardedAd demandOnlyRewardedAd = rewardedAds.get(s);

            if (demandOnlyRewardedAd != null) {
                demandOnlyRewardedAd.fetchResult.set(new DisplayableFetchResult(demandOnlyRewardedAd));
            }
        }

        @Override
        public void onRewardedVideoAdLoadFailed(String s, IronSourceError ironSourceError) {
            DemandOnlyRewardedAd demandOnlyRewardedAd = rewardedAds.get(s);

            if (demandOnlyRewardedAd != null) {
                RequestFailure requestFailure = toRequestFailure(IronSourceAdapter.this, ironSourceError);
                FetchFailure fetchFailure = new FetchFailure(requestFailure, ironSourceError.getErrorMessage());
                demandOnlyRewardedAd.fetchResult.set(new DisplayableFetchResult(fetchFailure));

                // Removing the failed entry makes the next fetch for this id create a fresh ad and
                // future instead of reusing one already completed with a failure.
                rewardedAds.remove(s);
            }
        }

        @Override
        public void onRewardedVideoAdClicked(String s) {
            if (rewardedAds.containsKey(s)) {
                DemandOnlyRewardedAd demandOnlyRewardedAd = rewardedAds.get(s);

                demandOnlyRewardedAd.adDisplay.clickEventStream.sendEvent(true);
            }
        }
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        String instanceId = fetchOptions.getNetworkInstanceId();

        // A missing or empty instance id returns an already completed CONFIGURATION_ERROR future
        // without touching the SDK.
        if (TextUtils.isEmpty(instanceId)) {
            SettableFuture<DisplayableFetchResult> fetchSettableFuture = SettableFuture.create();
            fetchSettableFuture.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.CONFIGURATION_ERROR,
                            "No instance found.")));
            return fetchSettableFuture;
        }

        switch (fetchOptions.getAdType()) {
            case INTERSTITIAL: {
                DemandOnlyInterstitialAd demandOnlyInterstitialAd =
                        new DemandOnlyInterstitialAd(instanceId);

                // A ready interstitial completes the future at once; otherwise a load is started
                // and onInterstitialAdReady or onInterstitialAdLoadFailed completes it later.
                if (IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
                    demandOnlyInterstitialAd.fetchResult
                            .set(new DisplayableFetchResult(demandOnlyInterstitialAd));

                } else {
                    IronSource.loadISDemandOnlyInterstitial(demandOnlyInterstitialAd.instanceId);
                }

                // Replaces any previous entry for this id, so later SDK callbacks for the id reach
                // this fetch's ad and future.
                interstitialAds.put(instanceId, demandOnlyInterstitialAd);

                return demandOnlyInterstitialAd.fetchResult;
            }

            case REWARDED: {
                // An ad already tracked for this id that the SDK still reports available is
                // returned through a new, already completed future, reusing the existing ad
                // object.
                if (rewardedAds.containsKey(instanceId) &&
                    IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {

                    SettableFuture<DisplayableFetchResult> fetchResult =
                            SettableFuture.create();

                    fetchResult.set(new DisplayableFetchResult(rewardedAds.get(instanceId)));

                    return fetchResult;
                }

                DemandOnlyRewardedAd demandOnlyRewardedAd =
                        new DemandOnlyRewardedAd(instanceId);

                // Stored before the load call so the load callbacks for this id find the new ad
                // and its future.
                rewardedAds.put(instanceId, demandOnlyRewardedAd);

                IronSource.loadISDemandOnlyRewardedVideo(instanceId);
                return demandOnlyRewardedAd.fetchResult;
            }

            default:
                // Any other ad type, such as banner, gets a completed INTERNAL failure without
                // calling the SDK.
                final String unsupportedMessage = "Unsupported Creative Type";
                SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
                future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, unsupportedMessage)));
                return future;
        }
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_instance_id;
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_ironsource;
    }

    @Override
    public void setGdprConsent(final int consent) {
        Logger.debug(String.format(Locale.ENGLISH, "IronSource SDK v%s called with gdprConsent = %s", SDKUtils.getSDKVersion(), consent));

        // The reflection probe runs only on the first call; later calls reuse the cached answer.
        if (consentApiAvailable == null) {
            consentApiAvailable = new AtomicBoolean(false);
            try {
                IronSource.class.getMethod("setConsent", boolean.class);
                consentApiAvailable.set(true);
            } catch (NoSuchMethodException ignored) { }
        }

        if (consentApiAvailable.get()) {
            // 0: no consent, 1: consent given, anything else is left untouched
            switch (consent) {
                case 0:
                    IronSource.setConsent(false);
                    break;
                case 1:
                    IronSource.setConsent(true);
                    break;
            }
        } else {
            Logger.debug(String.format(Locale.ENGLISH, "This version of IronSource SDK - v%s - is not supporting GDPR yet.\nPlease update to 6.7.9 or higher", SDKUtils.getSDKVersion()));
        }

    }

    @Override
    public void muteAdsOnStart(boolean shouldMute) {

    }

    /**
     * Interstitial cached ad whose availability is asked of the SDK on every call rather than
     * stored.
     */
    public class DemandOnlyInterstitialAd extends CachedDemandAd {

        public DemandOnlyInterstitialAd(String instanceId) {
            super(instanceId);
        }

        @Override
        public boolean isAvailable() {
            return IronSource.isISDemandOnlyInterstitialReady(instanceId);
        }

        @Override
        public AdDisplay show(MediationRequest request) {
            // Each show replaces the stored AdDisplay, so interstitial callbacks during this show
            // go to the new one; when the SDK is not ready, NOT_READY is sent at once and the SDK
            // show is skipped.
            adDisplay = new AdDisplay(AdDisplay.newBuilder());

            if (!IronSource.isISDemandOnlyInterstitialReady(instanceId)) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                return adDisplay;
            }

            IronSource.showISDemandOnlyInterstitial(instanceId);

            return adDisplay;
        }
    }

    public class DemandOnlyRewardedAd extends CachedDemandAd {

        /**
         * Raised by onRewardedVideoAdRewarded during a show and cleared again by
         * onRewardedVideoAdClosed.
         */
        public boolean rewarded = false;

        public DemandOnlyRewardedAd(String instanceId) {
            super(instanceId);
        }

        @Override
        public boolean isAvailable() {
            return IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId);

        }

        @Override
        public AdDisplay show(MediationRequest request) {
            // Each show replaces the stored AdDisplay, so reward, close and display callbacks
            // during this show reach the new one.
            adDisplay = new AdDisplay(AdDisplay.newBuilder());

            if (!IronSource.isISDemandOnlyRewardedVideoAvailable(instanceId)) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            } else {

                // The tracked entry keeps its place in rewardedAds but gets a new, incomplete
                // fetch future, so a later load success for this id completes that new future.
                if (rewardedAds.containsKey(instanceId)) {
                    DemandOnlyRewardedAd demandOnlyRewardedAd =
                            rewardedAds.get(instanceId);

                    demandOnlyRewardedAd.fetchResult = SettableFuture.create();
                }

                IronSource.showISDemandOnlyRewardedVideo(instanceId);
            }

            return adDisplay;
        }
    }

    /**
     * Shared state for both ad kinds: the instance id that keys the adapter's maps, the fetch
     * future completed by SDK load callbacks, and the AdDisplay that display callbacks write to.
     */
    public abstract class CachedDemandAd implements CachedAd {

        public final String instanceId;
        public SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        public AdDisplay adDisplay = AdDisplay.newBuilder().build(); // default display, replaced when show is called

        public CachedDemandAd(String instanceId) {
            this.instanceId = instanceId;
        }
    }
}
