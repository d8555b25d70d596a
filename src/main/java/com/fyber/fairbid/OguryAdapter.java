/*
 * Connects the Ogury ad SDK to the mediation layer as a network adapter for interstitial, rewarded
 * and banner ads. onInit must run before onStart: it reads the asset key that onStart uses to
 * start the SDK, and it records which of the three ad types have placements configured.
 * performNetworkFetch returns a future for each request. It either completes that future at once
 * with a failure, or builds the matching Ogury ad wrapper, attaches a listener that holds the
 * future, and starts the load. Test mode is an atomic flag; when it is on, getInstanceId adds a
 * suffix to every instance id sent to the SDK.
 */
package com.fyber.fairbid;

import android.Manifest;
import android.text.TextUtils;
import android.util.Pair;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.sdk.R;
import com.ogury.ed.OguryBannerAdSize;
import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class OguryAdapter extends NetworkAdapter {
    /**
     * Read from the "asset_key" configuration entry in onInit, where an empty value aborts
     * initialisation. onStart and getCredentialsInfo read it afterwards.
     */
    public String assetKey;

    /**
     * Filled by onInit with each ad type that has placements configured.
     * getConfiguredAdTypeCapabilities returns this same set object.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    public Utils.TestModeInfo testInfo;
    /**
     * Written by setTestMode and read by getInstanceId and getTestModeState. Being atomic, a value
     * set on one thread is visible to fetches running on another.
     */
    public AtomicBoolean testMode = new AtomicBoolean(false);

    @Override
    public final IntegrationError getAdapterDisabledReason() {
        // A null result from this method means the Ogury SDK entry class was found on the class
        // path. isOnBoard depends on exactly that null check.
        Boolean classExists = Utils.classExists("com.ogury.sdk.Ogury");
        boolean classExists2 = classExists.booleanValue();
        if (!classExists2) {
            Logger.error("OguryAdapter - " + getCanonicalName() + " not 'on board': class " + "com.ogury.sdk.Ogury" + " not found in the class path. " + "Make sure you've declared the Ogury dependency.");
            return IntegrationError.SDK_NOT_INTEGRATED;
        }
        return null;
    }

    @Override
    public final boolean isOnBoard() {
        return getAdapterDisabledReason() == null;
    }

    @Override
    public final List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.SET_ALARM, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @Override
    public final List<String> getActivities() {
        return Arrays.asList("io.presage.interstitial.ui.InterstitialActivity", "io.presage.interstitial.ui.InterstitialAndroid8TransparentActivity", "io.presage.interstitial.ui.InterstitialAndroid8RotableActivity", "io.presage.mraid.browser.ShortcutActivity", "io.presage.mraid.browser.Android8AndLaterShortcutActivity");
    }

    @Override
    public final Network getNetwork() {
        return Network.OGURY;
    }

    @Override
    public final int getIconResource() {
        return R.drawable.fb_ic_network_ogury;
    }

    @Override
    public final int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_ad_unit_id;
    }

    @Override
    public final List<String> getCredentialsInfo() {
        return Collections.singletonList("Asset key: " + this.assetKey);
    }

    @Override
    public final boolean areCredentialsAvailable() {
        // Checks the same "asset_key" entry that onInit reads and requires to be non-empty.
        return !isConfigEmpty("asset_key");
    }

    @Override
    public final void onStart() {
        // Relies on assetKey already being set by onInit. The SDK is started with the application
        // from the context reference and one extra monitoring entry.
        Ogury.start(new OguryConfiguration.Builder(getContextReference().getApp(), this.assetKey).putMonitoringInfo("fyber_fairbid_mediation_version", "3.11.0").build());
    }

    @Override
    public final String getMarketingVersion() {
        return String.valueOf(Ogury.getSdkVersion());
    }

    @Override
    public final void onInit() throws AdapterException {
        AdTypeRegistry placementIds;
        this.assetKey = getConfiguration().getValue("asset_key");
        // TextUtils.isEmpty treats both null and "" as missing, so either one fails initialisation
        // with NOT_CONFIGURED.
        if (TextUtils.isEmpty(this.assetKey)) {
            throw new AdapterException(InitErrorType.NOT_CONFIGURED, "Ogury's asset key is not present.");
        }
        AdapterConfiguration configuration = getConfiguration();
        placementIds = configuration.getPlacementIds();
        // Each ad type is registered only when the placement registry has networks for it.
        // Banner-only placements, for example, leave the set holding just BANNER.
        if (placementIds.hasNetworks(Constants.AdType.INTERSTITIAL)) {
            this.configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }
        if (placementIds.hasNetworks(Constants.AdType.REWARDED)) {
            this.configuredAdTypes.add(Constants.AdType.REWARDED);
        }
        if (placementIds.hasNetworks(Constants.AdType.BANNER)) {
            this.configuredAdTypes.add(Constants.AdType.BANNER);
        }
        // Reached when none of the three ad types has placements. Initialisation then fails with
        // INVALID_CREDENTIALS, even though an asset key is present.
        if (this.configuredAdTypes.isEmpty()) {
            throw new AdapterException(InitErrorType.INVALID_CREDENTIALS, "There are no " + R.string.fb_ts_network_instance_ad_unit_id + " configured for Ogury.");
        }
        // Handed to executorService instead of being run inline, so onInit does not wait for the
        // task.
        this.executorService.execute(new TestModeFetchTask(this));
    }

    @Override
    public final EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public final EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return this.configuredAdTypes;
    }

    @Override
    public final SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        // The same future is returned on every path. It is either completed here with a failure,
        // or passed to an SDK listener that holds it while the load runs.
        SettableFuture<DisplayableFetchResult> create = SettableFuture.create();
        ContextReference contextReference = getContextReference();
        // A missing app context fails with INTERNAL before the instance id is even checked.
        if (contextReference.getApp() == null) {
            create.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "No Activity")));
        } else if (TextUtils.isEmpty(fetchOptions.getNetworkInstanceId())) {
            create.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "There's no " + R.string.fb_ts_network_instance_ad_unit_id + " defined for this request")));
        } else {
            Constants.AdType adType = fetchOptions.getAdType();
            if (adType != null) {
                // Ordinals 1, 2 and 3 are handled as interstitial, rewarded and banner
                switch (adType.ordinal()) {
                    case 1:
                        String instanceId = getInstanceId(fetchOptions);
                        ContextReference contextReference2 = getContextReference();
                        AdDisplay build = AdDisplay.newBuilder().build();
                        OguryInterstitial oguryInterstitial = new OguryInterstitial(instanceId, contextReference2, build);
                        Logger.debug("OguryCachedInterstitialAd - load() called");
                        // The listener is attached before load() so that the load's callbacks
                        // reach the listener that holds the future.
                        oguryInterstitial.getInterstitial().setListener(new OguryInterstitialFetchListener(create, oguryInterstitial));
                        oguryInterstitial.getInterstitial().load();
                        return create;
                    case 2:
                        String instanceId2 = getInstanceId(fetchOptions);
                        ContextReference contextReference3 = getContextReference();
                        AdDisplay build2 = AdDisplay.newBuilder().build();
                        OguryOptinVideoAdWrapper oguryOptinVideoAdWrapper = new OguryOptinVideoAdWrapper(instanceId2, contextReference3, build2);
                        Logger.debug("OguryCachedRewardedAd - load() called");
                        // Same sequence as for interstitials: the rewarded wrapper's ad gets a
                        // listener that holds the future, then load() is called.
                        oguryOptinVideoAdWrapper.getAd().setListener(new OguryRewardedAdListener(create, oguryOptinVideoAdWrapper));
                        oguryOptinVideoAdWrapper.getAd().load();
                        return create;
                    case 3:
                        String instanceId3 = getInstanceId(fetchOptions);
                        ContextReference contextReference4 = getContextReference();
                        AdDisplay build3 = AdDisplay.newBuilder().build();
                        OguryCachedBannerAd oguryCachedBannerAd = new OguryCachedBannerAd(instanceId3, contextReference4, build3);
                        Logger.debug("OguryCachedBannerAd - load() called");
                        // The banner needs its ad unit, its listener and its fixed 320x50 size set
                        // before loadAd() is called.
                        oguryCachedBannerAd.getBannerAd().setAdUnit(oguryCachedBannerAd.adUnitId);
                        oguryCachedBannerAd.getBannerAd().setListener(new OguryBannerListener(create, oguryCachedBannerAd));
                        oguryCachedBannerAd.getBannerAd().setAdSize(OguryBannerAdSize.SMALL_BANNER_320x50);
                        oguryCachedBannerAd.getBannerAd().loadAd();
                        return create;
                }
            }
            // Reached for a null ad type or for any ordinal other than the three handled above.
            create.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "Ad type " + fetchOptions.getAdType() + " is not supported")));
        }
        return create;
    }

    @Override
    public final void setGdprConsent(int consent) {
    }

    @Override
    public final void muteAdsOnStart(boolean mute) {
    }

    @Override
    public final boolean onBackPressed() {
        return false;
    }

    @Override
    public final void setTestMode(boolean enabled) {
        // The old value returned by getAndSet is discarded, so this acts as a plain atomic set.
        this.testMode.getAndSet(enabled);
    }

    @Override
    public final boolean hasTestMode() {
        return true;
    }

    @Override
    public final Pair<String, Boolean> getTestModeState() {
        // A new task is submitted on every call, but testInfo is read right after without waiting
        // for it. The text may therefore come from an earlier run.
        this.executorService.execute(new TestModeFetchTask(this));
        Utils.TestModeInfo info = this.testInfo;
        String text = info != null ? info.text : null;
        // When no info has arrived yet, or it has no text, an empty string is returned instead of
        // null.
        if (text == null) {
            text = "";
        }
        return new Pair<>(text, this.testMode.get());
    }

    /**
     * In test mode an id such as "12345" becomes "12345_test". Otherwise the configured id is
     * returned unchanged.
     */
    public final String getInstanceId(FetchOptions fetchOptions) {
        if (this.testMode.get()) {
            return fetchOptions.getNetworkInstanceId() + "_test";
        }
        String networkInstanceId = fetchOptions.getNetworkInstanceId();
        return networkInstanceId;
    }
}
