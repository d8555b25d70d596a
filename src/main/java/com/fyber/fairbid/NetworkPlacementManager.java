/*
 * Lets the test suite list one network's placements and fetch or show them directly through that
 * network's adapter. loadPlacements splits the adapter's configured placement ids into two lists.
 * It enriches the enabled entries with the placement, ad unit and extras found in the cached
 * mediation config, then posts both lists to TestSuiteEventBus.handler. The same method runs again
 * whenever the mediation config changes, through refreshTask. fetch sends placements from
 * otherPlacements straight to adapter.fetch. Any other placement is fetched by building a
 * one-model waterfall and running an auction once the config future completes. show delegates to
 * the adapter.
 */
package com.fyber.fairbid;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.testsuite.data.TSNetworkConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public final class NetworkPlacementManager {

    /**
     * A shared scheduled pool; the config listener and the auction result listener in fetch both
     * run on it.
     */
    public static final ScheduledExecutorService executor = ExecutorPool.getInstance();

    public final NetworkAdapter adapter;
    /**
     * Both lists start empty and are replaced whole by loadPlacements, never changed in place, so
     * readers always see a complete list.
     */
    public List<PlacementMetadata> otherPlacements = Collections.emptyList();
    public List<PlacementMetadata> enabledPlacements = Collections.emptyList();

    /**
     * Set only when the adapter reports a test mode; otherwise it stays null.
     */
    public Pair<String, Boolean> testModeState;

    /**
     * The order matters: placements and the test mode are posted first, and only then is
     * refreshTask registered to reload after config changes. refreshTask is already non-null here
     * because Java runs field initializers before the constructor body.
     */
    public NetworkPlacementManager(NetworkAdapter adapter) {
        this.adapter = adapter;
        loadPlacements();
        applyTestMode();

        // listen for mediate config changes
        MediationManager.getInstance().getMediateEndpointRequester().addConfigurationListener(refreshTask);
    }

    /**
     * Looks up the registered state for networkName and gets the matching adapter from the pool by
     * the network's canonical name.
     */
    public static NetworkPlacementManager forNetwork(String networkName) {
        NetworkPlacementState networkPlacementState =
                NetworkRegistry.getInstance().getNetworkState(networkName);
        NetworkAdapter adapter =
                MediationManager.getInstance().adapterPool.getAdapter(
                        networkPlacementState.network.getCanonicalName(),
                        false);
        return new NetworkPlacementManager(adapter);
    }

    /**
     * Placements are collected in order: interstitial ids, then rewarded, then banner. With no
     * adapter configuration, nothing is changed and no messages are posted.
     */
    public final void loadPlacements() {
        AdapterConfiguration adapterConfiguration = adapter.getConfiguration();
        Network network = adapter.getNetwork();
        // Computed once and stamped on each enriched enabled entry.
        boolean testingReady = TSNetworkConfig.PMN_TESTING_READY_NETWORKS.contains(network);

        if (adapterConfiguration != null) {
            ArrayList<PlacementMetadata> allItems = new ArrayList<>();
            for (String id : adapterConfiguration.getPlacementIds().interstitialNetworks) {
                allItems.add(new PlacementMetadata(id, Constants.AdType.INTERSTITIAL));
            }
            for (String id : adapterConfiguration.getPlacementIds().rewardedNetworks) {
                allItems.add(new PlacementMetadata(id, Constants.AdType.REWARDED));
            }
            for (String id : adapterConfiguration.getPlacementIds().bannerNetworks) {
                allItems.add(new PlacementMetadata(id, Constants.AdType.BANNER));
            }

            ArrayList<PlacementMetadata> others = new ArrayList<>();
            ArrayList<PlacementMetadata> enabledPlacements = new ArrayList<>();
            // An id listed in unmappedNetworks goes to enabledPlacements; every other id goes to
            // others. For example, with ids A and B where only B is in unmappedNetworks, A lands
            // in others and B in enabledPlacements.
            for (PlacementMetadata item : allItems) {
                if (!adapterConfiguration.getPlacementIds().unmappedNetworks.contains(item.placementId)) {
                    others.add(item);
                } else {
                    enabledPlacements.add(item);
                }
            }

            HashMap<String, Placement> placementPerId = new HashMap<>();
            HashMap<String, AdUnit> adUnitPerId = new HashMap<>();
            HashMap<String, Map<String, Object>> extrasPerId = new HashMap<>();
            // get() blocks the calling thread until the cached mediation config is available or
            // has failed.
            try {
                MediationConfig mediationConfig =
                        MediationManager.getInstance()
                                .getMediateEndpointRequester()
                                .getConfigurationCacheFuture()
                                .get();
                // Only programmatic network models are indexed by placement id. When two models
                // share an id, the one visited later overwrites the earlier entry in all three
                // maps.
                for (Placement placement : mediationConfig.getMediateResponseParser().getPlacements().values()) {
                    for (AdUnit adUnit : placement.getAdUnits()) {
                        for (NetworkModel networkModel : adUnit.networks) {
                            if (networkModel.isProgrammatic()) {
                                placementPerId.put(networkModel.getPlacementId(), placement);
                                adUnitPerId.put(networkModel.getPlacementId(), adUnit);
                                extrasPerId.put(networkModel.getPlacementId(), networkModel.extras);
                            }
                        }
                    }
                }
                // Each enabled entry is replaced by one that carries the config data. An id with
                // no programmatic model in the config gets null for placement, ad unit and extras,
                // not the dummy defaults.
                for (int i = 0; i < enabledPlacements.size(); ++i) {
                    PlacementMetadata placementMetadata = enabledPlacements.get(i);
                    enabledPlacements.set(i, new PlacementMetadata(placementMetadata.placementId,
                            placementMetadata.adType,
                            placementPerId.get(placementMetadata.placementId),
                            adUnitPerId.get(placementMetadata.placementId),
                            extrasPerId.get(placementMetadata.placementId),
                            testingReady));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }

            // The fields are assigned only after both lists are fully built.
            this.otherPlacements = others;
            this.enabledPlacements = enabledPlacements;

            // Posts message code 4 with the marketing name and a read-only view of
            // otherPlacements, then code 5 with a read-only view of enabledPlacements.
            Handler handler = TestSuiteEventBus.handler;
            Message othersMessage = handler.obtainMessage(4);
            othersMessage.obj = new Pair<>(adapter.getMarketingName(),
                    Collections.unmodifiableList(otherPlacements));
            handler.sendMessage(othersMessage);

            Message enabledMessage = handler.obtainMessage(5);
            enabledMessage.obj = new Pair<>(adapter.getMarketingName(),
                    Collections.unmodifiableList(enabledPlacements));
            handler.sendMessage(enabledMessage);
        }
    }

    /**
     * Does nothing for adapters without test mode. Otherwise it stores the state and posts it
     * under message code 8; getTestModeState is called separately for the field and for the
     * message.
     */
    public final void applyTestMode() {
        if (adapter.hasTestMode()) {
            testModeState = adapter.getTestModeState();
            Handler handler = TestSuiteEventBus.handler;
            Message message = handler.obtainMessage(8);
            message.obj = adapter.getTestModeState();
            handler.sendMessage(message);
        }
    }

    /**
     * Registered with the mediate endpoint requester in the constructor, so each config change
     * reloads and reposts the placement lists.
     */
    public final Runnable refreshTask = this::loadPlacements;

    /**
     * A placement id and ad type, plus the config data attached during enrichment and a
     * testingReady mark.
     */
    public static final class PlacementMetadata {

        public final String placementId;
        public final Constants.AdType adType;
        public final AdUnit adUnit;
        public final Placement placement;
        public final Map<String, Object> extras;
        public final boolean testingReady;

        /**
         * Fills the dummy placement, the empty ad unit, empty extras and testingReady true until
         * loadPlacements enriches the entry.
         */
        public PlacementMetadata(String placementId, Constants.AdType adType) {
            this(placementId, adType, Placement.DUMMY_PLACEMENT, AdUnit.EMPTY, Collections.emptyMap(), true);
        }

        public PlacementMetadata(String placementId,
                                 Constants.AdType adType,
                                 Placement placement,
                                 AdUnit adUnit,
                                 Map<String, Object> extras,
                                 boolean testingReady) {
            this.placementId = placementId;
            this.adType = adType;
            this.placement = placement;
            this.adUnit = adUnit;
            this.extras = extras;
            this.testingReady = testingReady;
        }

        /**
         * Equality compares only the id, ad type, placement and ad unit. Extras and testingReady
         * are ignored, so an enriched copy still matches an entry that has the same four values.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PlacementMetadata that = (PlacementMetadata) o;

            if (!placementId.equals(that.placementId)) return false;
            if (adType != that.adType) return false;
            if (placement != null ? !placement.equals(that.placement) : that.placement != null)
                return false;
            return adUnit != null ? adUnit.equals(that.adUnit) : that.adUnit == null;
        }

        /**
         * Combines the same four fields as equals with the usual 31 multiplier, so equal objects
         * hash alike; a null placement or ad unit contributes 0.
         */
        @Override
        public int hashCode() {
            int result = placementId.hashCode();
            result = 31 * result + adType.hashCode();
            result = 31 * result + (placement != null ? placement.hashCode() : 0);
            result = 31 * result + (adUnit != null ? adUnit.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "TPNPlacementMetadata{" +
                    "id='" + placementId + '\'' +
                    ", type=" + adType +
                    ", placement=" + placement +
                    ", adUnit=" + adUnit +
                    '}';
        }
    }

    /**
     * Placements in otherPlacements are fetched directly through the adapter with a Placeholder.
     * Every other placement is fetched asynchronously through an auction, and the returned future
     * completes when that auction ends.
     */
    public SettableFuture<FetchResult> fetch(final PlacementMetadata metadata) {
        // contains relies on the equals method above, so an entry matches when its id, type,
        // placement and ad unit are equal.
        if (otherPlacements.contains(metadata)) {
            FetchOptions.Builder builder = FetchOptions.builder(
                    adapter.getCanonicalName(),
                    metadata.adType,
                    new Placeholder());
            builder.placementId = metadata.placementId;
            FetchOptions fetchOptions =
                    new FetchOptions(builder);
            return adapter.fetch(fetchOptions);
        }

        // Returned right away; it is completed later from the config listener or the auction
        // listener.
        final SettableFuture<FetchResult> future = SettableFuture.create();

        SettableFuture<MediationConfig> mediationConfigFuture =
                MediationManager.getInstance().getMediateEndpointRequester().getConfigurationCacheFuture();
        SettableFuture.Listener<MediationConfig> configListener = new SettableFuture.Listener<MediationConfig>() {
            @Override
            public void onComplete(MediationConfig result, Throwable throwable) {
                // A failed config future skips the auction and passes its throwable on to the
                // returned future.
                if (throwable == null) {
                     String adapterCanonicalName = adapter.getCanonicalName();
                     Constants.AdType adType = metadata.adType;
                     int adUnitId = metadata.adUnit.id;
                     String placementId = metadata.placementId;
                     Map<String, Object> extras = metadata.extras;

                    // Wraps the metadata's network, ad type, ad unit id, placement id and extras
                    // in a single programmatic-mediation model, with a timeout config built from
                    // an empty JSON object.
                    NetworkModel networkModel = new NetworkModel(adapterCanonicalName,
                            -1,
                            adType,
                            NetworkModel.Type.PROGRAMMATIC_MEDIATION,
                            adUnitId,
                            placementId,
                            Collections.emptyList(),
                            extras,
                            0.0,
                            TmnTimeoutConfig.fromJson(new JSONObject()),
                            0);
                    List<NetworkModel> networkModels = Collections.singletonList(networkModel);
                    // The lone model is set as the waterfall's secondary models, with the adapter
                    // pool and impressions store taken from the current config and manager.
                    Waterfall.Builder waterfallBuilder = new Waterfall.Builder(metadata.placement,
                            result.getAdapterPool(),
                            MediationManager.getInstance()
                                    .getMediateEndpointRequester().impressionsStore);
                    waterfallBuilder.secondaryModels = networkModels;
                    final Waterfall placeholderWaterfall =
                            new Waterfall(waterfallBuilder);
                    // Multiplies the ad unit's auction timeout by 1000, so an auction timeout of 5
                    // becomes 5000.
                    final int timeout = metadata.adUnit.getAuctionTimeout() * 1000;

                    Placement placement = metadata.placement;
                    AdUnit basedOnAdUnit = metadata.adUnit;
                    // A copy of the metadata's ad unit that keeps its name, id, exchange URL and
                    // settings but replaces its network lists: the first list is empty and the
                    // second holds only the test model.
                    AdUnit adUnit = new AdUnit(basedOnAdUnit.name,
                            basedOnAdUnit.id,
                            Collections.emptyList(),
                            networkModels,
                            basedOnAdUnit.exchangeUrl,
                            basedOnAdUnit.settings);

                    Map<String, JSONObject> exchangeData =
                            result.getMediateResponseParser().getExchangeData();
                    AuctionRequest auctionRequest = new AuctionRequest(true,
                            timeout,
                            placeholderWaterfall,
                            placement,
                            adUnit,
                            exchangeData,
                            result.getAdapterPool(),
                            new PauseSignal("test suite"),
                            executor,
                            MediationManager.getInstance().contextRef,
                            new Utils.ConfigCallback());
                    Placement waterfallPlacement = metadata.placement;
                    WaterfallAuditResult auditResult =
                            new WaterfallAuditResult(waterfallPlacement,
                                    new MediationRequest(metadata.adType, waterfallPlacement.getId()));
                    // An auction failure becomes the future's exception. A programmatic winner
                    // yields its fetch result, and any other winner yields FetchResult.NO_FILL.
                    auctionRequest.requestAuction(auditResult).addListener((resultResult, throwableResult) -> {
                        if (throwableResult != null) {
                            future.setException(throwableResult);
                        } else {
                            if (resultResult.getNetworkModel().isProgrammatic()) {
                                future.set(resultResult.getFetchResult());
                            } else {
                                future.set(FetchResult.NO_FILL);
                            }
                        }
                    }, executor);
                } else {
                    future.setException(throwable);
                }
            }
        };
        // The config listener runs on the shared executor, so the auction starts off the caller's
        // thread.
        mediationConfigFuture.addListener(
                new SettableFuture.ListenerTask(mediationConfigFuture, configListener), executor);

        return future;
    }

    /**
     * Builds a mediation request from the ad type and the metadata placement's id, attaches
     * default banner container params, and lets the adapter show the network placement id. A null
     * placement left by enrichment fails here.
     */
    public AdDisplay show(final PlacementMetadata metadata) {
        MediationRequest mediationRequest =
                new MediationRequest(metadata.adType, metadata.placement.getId());
        mediationRequest.setInternalBannerOptions(new BannerContainerParams());
        return adapter.show(mediationRequest,
                metadata.adType,
                metadata.placementId);
    }
}
