/*
 * Turns a mediate response JSON into SDK configuration, per-network fallback configs, placements,
 * adapter configurations and exchange data, then drives ad requests against those placements.
 * startWaterfallAudit checks a placement, may reuse a cached fill still inside its cooldown, and
 * otherwise builds a Waterfall from the first ad unit's mediation and programmatic networks. When
 * the waterfall finishes, handleWaterfallResult passes its results to runAuction, which may run an
 * exchange auction and settles the outcome in onAuctionResult. Completed non-banner audits are
 * cached in auditResults under their ad type and placement id, where onAuditCompleted replaces
 * older entries and removeInvalidatedFills drops fills that are no longer ready. Listeners run on
 * scheduledExecutor while callers read the same cache, which is why it is a concurrent map.
 */
package com.fyber.fairbid.sdk.placements;

import android.text.TextUtils;
import android.util.Pair;

import com.fyber.fairbid.AdTypeConfigs;
import com.fyber.fairbid.AdTypeRegistry;
import com.fyber.fairbid.AdUnit;
import com.fyber.fairbid.AdUnitTypeConfigs;
import com.fyber.fairbid.AnalyticsEvent;
import com.fyber.fairbid.AnalyticsEventType;
import com.fyber.fairbid.AnalyticsManager;
import com.fyber.fairbid.AuctionRequest;
import com.fyber.fairbid.ConfigNode;
import com.fyber.fairbid.ConfigResolver;
import com.fyber.fairbid.FallbackAdapter;
import com.fyber.fairbid.FallbackConfigs;
import com.fyber.fairbid.FrequencyLimit;
import com.fyber.fairbid.ImpressionsStore;
import com.fyber.fairbid.ParsedJsonModel;
import com.fyber.fairbid.SessionConfig;
import com.fyber.fairbid.TimeoutConfig;
import com.fyber.fairbid.Transformer;
import com.fyber.fairbid.Waterfall;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.util.text.ClickLogger;

/**
 * Parses the mediate response (SDK configuration, networks, placements and exchange data)
 * and runs the waterfall audits and auctions for the parsed placements.
 *
 * @see {@link ImpressionsStore} to understand the basics on frequency capping.
 */
public class MediateResponseParser {

    public final AdapterPool adapterPool;
    public final ImpressionsStore impressionsStore;
    public final ScheduledExecutorService scheduledExecutor;

    public final ContextReference contextReference;

    /**
     * Rebuilt only by loadConfiguration; refreshModel leaves it as it was, even when the
     * placements change.
     */
    public List<AdapterConfiguration> adapterConfigurations;
    public final Utils.ConfigCallback configCallback;
    /**
     * Placements keyed by their int id; the whole map is replaced on each loadConfiguration or
     * refreshModel call.
     */
    public Map<Integer, Placement> placements;
    public AdUnitTypeConfigs sdkConfiguration;
    public Map<String, Object> exchangeData;
    public String reportActiveUserUrl;

    /**
     * Cache of completed audits keyed by (ad type, placement id); entries are put only by
     * onAuditCompleted, so every stored future already holds a result, and banner audits never
     * enter it.
     */
    public final Map<Pair<Constants.AdType, Integer>, SettableFuture<WaterfallAuditResult>> auditResults = new ConcurrentHashMap<>();

    /**
     * Per-network configs, each merged with sdkConfiguration as its fallback; passed to
     * Placement.fromJsonArray on load and on refresh.
     */
    public FallbackConfigs fallbackConfigs;

    /**
     * Constructs a MediateResponseParser with the given parameters
     * @param mediateResponseJson JSON  object with the configurations, placements and exchange data
     * @param adapterPool         AdapterPool containing the network adapters
     * @param impressionsStore    ImpressionsStore used for frequency capping
     */
    public MediateResponseParser(JSONObject mediateResponseJson, AdapterPool adapterPool,
            ImpressionsStore impressionsStore, ScheduledExecutorService scheduledExecutor,
            ContextReference contextReference, Utils.ConfigCallback configCallback) {
        this.adapterPool = adapterPool;
        this.impressionsStore = impressionsStore;
        this.scheduledExecutor = scheduledExecutor;
        this.contextReference = contextReference;
        this.configCallback = configCallback;
        // Must run after the fields above are set, because parsing calls hasProgrammaticAdapter,
        // which reads adapterPool.
        loadConfiguration(mediateResponseJson);
    }

    /**
     * Builds every parsed field from the full response in order: SDK config, network fallback
     * configs, placements, the network-to-placement registry, adapter configurations, exchange
     * data and the report URL; auditResults is not touched, so cached fills survive a reload.
     */
    public final void loadConfiguration(JSONObject fullJsonObject) {
        JSONObject jsonObject = fullJsonObject.optJSONObject("sdk_configuration");
        sdkConfiguration = new AdUnitTypeConfigs();
        // A missing sdk_configuration becomes an empty object, so each sub-config below is still
        // created, just from a null child object.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }

        // SessionConfig is always stored under "user_sessions", which getSessionBackgroundTimeout
        // depends on for its cast.
        JSONObject sessionsObject = jsonObject.optJSONObject("user_sessions");
        SessionConfig sessionConfig = new SessionConfig(sessionsObject);
        sdkConfiguration.values.put("user_sessions", sessionConfig);

        JSONObject videoObject = jsonObject.optJSONObject("interstitial");
        TimeoutConfig videoTimeoutConfig = new TimeoutConfig(videoObject);
        sdkConfiguration.values.put("interstitial", videoTimeoutConfig);

        JSONObject rewardObject = jsonObject.optJSONObject("rewarded");
        TimeoutConfig rewardTimeoutConfig = new TimeoutConfig(rewardObject);
        sdkConfiguration.values.put("rewarded", rewardTimeoutConfig);

        JSONObject bannerObject = jsonObject.optJSONObject("banner");
        ConfigNode bannerConfigNode = new ParsedJsonModel(bannerObject);
        // Besides building the model, refresh_no_fill_limit is copied into the node's values
        // explicitly, and only when a banner object is present.
        if (bannerObject != null) {
            bannerConfigNode.values.put("refresh_no_fill_limit", bannerObject.opt("refresh_no_fill_limit"));
        }
        sdkConfiguration.values.put("banner", bannerConfigNode);

        JSONObject eventsObject = jsonObject.optJSONObject("events");
        ConfigNode eventsConfigNode = new FallbackAdapter();
        if (eventsObject != null) {
            eventsConfigNode.values.put("enabled", eventsObject.opt("enabled"));
            // Each disabled event id becomes a string key mapped to FALSE, e.g. [5, 12] stores "5"
            // and "12" as false; entries optInt cannot read as a number become key "0".
            JSONArray availableEvents = eventsObject.optJSONArray("disabled_events");
            if (availableEvents != null) {
                for (int i = 0; i < availableEvents.length(); i++) {
                    eventsConfigNode.values.put(Integer.toString(availableEvents.optInt(i)), Boolean.FALSE);
                }
            }
        }
        sdkConfiguration.values.put("events", eventsConfigNode);

        JSONArray networks = fullJsonObject.optJSONArray("networks");
        // Created even when there is no networks array, so placements always get a non-null
        // fallbackConfigs.
        fallbackConfigs = new FallbackConfigs(sdkConfiguration);
        if (networks != null) {
            int length = networks.length();
            String networkName;
            AdTypeConfigs fallbackConfig;
            for (int i = 0; i < length; ++i) {
                JSONObject network = networks.optJSONObject(i);
                if (network != null) {
                    networkName = network.optString("name");
                    // Entries that are not objects or have no name are skipped and get no fallback
                    // config.
                    if (!TextUtils.isEmpty(networkName)) {
                        JSONObject configuration = network.optJSONObject("configuration");
                        fallbackConfig = AdTypeConfigs.fromJson(configuration);
                        try {
                            // Merge it with the global configurations
                            fallbackConfig.load(sdkConfiguration);
                        } catch (ConfigNode.CycleException ignored) {
                            Logger.format("Network %s will not have fallback to SDK configurations",
                                    networkName);
                        }
                        fallbackConfigs.values.put(networkName, fallbackConfig);
                    }
                }
            }
        }

        // Placements must be parsed after fallbackConfigs is complete, because they are built
        // against it.
        placements = Placement.fromJsonArray(fullJsonObject.optJSONArray("placements"), sdkConfiguration, fallbackConfigs);

        // Maps each network name to the placement ids it serves, split by ad format;
        // AdapterConfiguration.fromJsonArray consumes it below.
        HashMap<String, AdTypeRegistry> networkToAdFormatPlacements = new HashMap<>();
        for (Placement placement : placements.values()) {
            for (AdUnit adUnit : placement.getAdUnits()) {
                for (NetworkModel network : adUnit.networks) {
                    String placementId = network.getPlacementId();

                    // Networks with an empty placement id are left out of the registry entirely.
                    if (placementId.isEmpty()) {
                        continue;
                    }

                    AdTypeRegistry adFormatToPlacements = networkToAdFormatPlacements.get(network.name);

                    if (adFormatToPlacements == null) {
                        adFormatToPlacements = new AdTypeRegistry();
                        networkToAdFormatPlacements.put(network.name, adFormatToPlacements);
                    }
                    // Grouped by the ordinal of the placement's ad type
                    switch (placement.getAdType().ordinal()) {
                        case 1:
                            adFormatToPlacements.interstitialNetworks.add(placementId);
                            break;
                        case 2:
                            adFormatToPlacements.rewardedNetworks.add(placementId);
                            break;
                        case 3:
                            adFormatToPlacements.bannerNetworks.add(placementId);
                            break;
                        default:
                            break;
                    }

                    // Programmatic networks with a programmatic adapter in the pool are recorded a
                    // second time in unmappedNetworks, in addition to any format list.
                    if (hasProgrammaticAdapter(network)) {
                        adFormatToPlacements.unmappedNetworks.add(placementId);
                    }
                }
            }
        }

        // Built from the raw networks array (null when absent) together with the registry
        // collected above.
        this.adapterConfigurations =
            AdapterConfiguration.fromJsonArray(networks, networkToAdFormatPlacements);
        // exchange_data may be absent; the map is built from whatever optJSONObject returns,
        // including null.
        this.exchangeData = Utils.createMapFromJsonObject(fullJsonObject.optJSONObject("exchange_data"));

        // Null rather than an empty string when the key is missing, per optString's explicit
        // fallback.
        this.reportActiveUserUrl = fullJsonObject.optString("report_active_user_url", null);
    }

    /**
     * @return the list {@link AdapterConfiguration}s
     */
    public List<AdapterConfiguration> getAdapterConfigurations() {
        return adapterConfigurations;
    }

    /**
     * Method used to get an audit result based on the requested placement
     *
     * @param id the placement ID represented as an int
     * @return the audit result represented as a SettableFuture<T>
     */
    public SettableFuture<WaterfallAuditResult> getAuditResultFuture(
        int id, Constants.AdType adType) {
        Pair<Constants.AdType, Integer> pair = Pair.create(adType, id);
        // Returns null when no completed, non-banner audit is cached for this pair.
        return auditResults.get(pair);
    }

    /**
     * Exposes the exchange extra data map
     */
    public Map<String, Object> getExchangeData() {
        return exchangeData;
    }

    /**
     * Will give you the complete {@link Placement} by it's id
     *
     * @param id the placement id.
     * @return the {@link Placement} represented by the given id
     */
    public Placement getPlacementForId(int id) {
        // Unknown ids yield DUMMY_PLACEMENT instead of null; startWaterfallAudit detects it with
        // equals.
        Placement placement = placements.get(id);
        if (placement == null) {
            Logger.debug("Could not find placement with id \"" + id + "\"");
            return Placement.DUMMY_PLACEMENT;
        }
        return placement;
    }

    /**
     * retrieve the list of {@link Placement}s
     */
    public Map<Integer, Placement> getPlacements() {
        return placements;
    }

    public String getReportActiveUserUrl() {
        return reportActiveUserUrl;
    }

    public AdUnitTypeConfigs getSDKConfiguration() {
        return sdkConfiguration;
    }

    public long getSessionBackgroundTimeout() {
        // The cast holds because loadConfiguration always stores a SessionConfig under this key.
        SessionConfig sessionConfig = (SessionConfig)
            sdkConfiguration.get("user_sessions", null);
        // Falls back to 1800 when background_timeout is missing; the number is truncated with
        // intValue and then widened to long.
        Object backgroundKey = sessionConfig.get("background_timeout", 1800);
        return ((Number) backgroundKey).intValue();
    }

    public void refreshModel(JSONObject mediateResponseJson) {
        // Only placements, exchange data and the report URL are reparsed; sdkConfiguration,
        // fallbackConfigs and adapterConfigurations keep their last loaded values, and the new
        // placements are built against them.
        placements = Placement.fromJsonArray(mediateResponseJson.optJSONArray("placements"), sdkConfiguration, fallbackConfigs);
        exchangeData = Utils.createMapFromJsonObject(mediateResponseJson.optJSONObject("exchange_data"));
        reportActiveUserUrl = mediateResponseJson.optString("report_active_user_url", null);
    }

    /**
     * Used in case an ad had been filled in the waterfall audit but not consumed.
     * The flow will begin again after removing that ad fill.
     *
     * @param placementId
     */
    public void removeCachedPlacement(int placementId, Constants.AdType type) {
        // Removing the entry makes the next startWaterfallAudit for this pair run a full waterfall
        // instead of reusing the fill.
        auditResults.remove(Pair.create(type, placementId));
    }

    /**
     * This method will iterate over the results of previous waterfall audits and
     * remove the fills whose ads are no longer ready.
     *
     * @param adType the ad type to check the results
     * @return the affected placements
     */
    public Set<Integer> removeInvalidatedFills(Constants.AdType adType) {
        // Returns the ids of placements whose cached fill was dropped; only done futures of the
        // given ad type are inspected.
        Set<Integer> removedFills = new HashSet<>();
        // Removing entries while iterating is allowed here because auditResults is a
        // ConcurrentHashMap, whose iterators tolerate concurrent changes.
        for (Map.Entry<Pair<Constants.AdType, Integer>, SettableFuture<WaterfallAuditResult>> entry : auditResults.entrySet()) {
            Future<WaterfallAuditResult> resultFuture = entry.getValue();
            Pair<Constants.AdType, Integer> key = entry.getKey();
            if (key.first == adType && resultFuture.isDone()) {
                try {
                    WaterfallAuditResult auditResult = resultFuture.get();
                    // Error wins over fill: a result with both an error and a fill is treated as
                    // ERROR and left in the cache.
                    WaterfallAuditResult.Status status = auditResult.error != null
                            ? WaterfallAuditResult.Status.ERROR
                            : auditResult.fill != null
                                    ? WaterfallAuditResult.Status.FILL
                                    : WaterfallAuditResult.Status.NO_FILL;
                    if (status == WaterfallAuditResult.Status.FILL) {
                        NetworkResult fill = auditResult.fill;
                        NetworkAdapter adapter = fill.getNetworkAdapter();
                        NetworkModel networkModel = fill.getNetworkModel();
                        Constants.AdType adType1 = auditResult.placement.getAdType();
                        // Asks the winning adapter whether the ad for this instance and placement
                        // id is still loaded; only FILL results reach this check.
                        boolean isAdReady = adapter.isReady(networkModel.instanceId,
                                networkModel.getPlacementId());
                        if (!isAdReady) {
                            int placementId = auditResult.placement.getId();
                            // The key is rebuilt from the placement's own ad type rather than from
                            // the map key.
                            removeCachedPlacement(placementId, adType1);
                            removedFills.add(placementId);
                        }
                    }
                } catch (ExecutionException | InterruptedException e) {
                    // A failed get is only logged and the entry stays in the cache.
                    Logger.debug("There was an issue retrieving this audit result: AdType: %s - placement id: %s", adType, entry.getKey().second);
                }
            }
        }
        return removedFills;
    }

    /**
     * This is the starting point for any new ad request. Will generate a new WaterfallAudit against
     * the desired placement id. There are several validations that happen here before
     * triggering the waterfall audit:
     * <p>
     * 1. The provided id must not represent a "dummy placement". If so no waterfall audit will take
     * place. 2. The placement must not be capped. 3. The type of the placement must be the same as the
     * expected {@link Constants.AdType} on the requested method. 4. The default ad unit must exist
     * and must not be capped.
     *
     * @param mediationRequest the request to audit
     * @param tracker          the pause signal passed to the auction
     * @param transformer      notified with the placement id when the request is allowed
     * @return a {@link SettableFuture} that can be used to receive callbacks.
     */
    public SettableFuture<WaterfallAuditResult> startWaterfallAudit(
            int id,
            Constants.AdType adType,
            MediationRequest mediationRequest,
            PauseSignal tracker,
            Transformer<Integer, Void> transformer) {

        // Returned to the caller in every path; it is completed either directly on rejection, by
        // handleWaterfallResult, or by the auction result listener.
        SettableFuture<WaterfallAuditResult> auditResultFuture = SettableFuture.create();

        final Placement placement = getPlacementForId(id);

        final Placement requestedPlacement = getPlacementForId(id);
        final Constants.AdType requestedAdType = requestedPlacement.getAdType();
        final AdUnit defaultAdUnit = requestedPlacement.getDefaultAdUnit();

        boolean shouldRequest;
        if (requestedPlacement.equals(Placement.DUMMY_PLACEMENT)) {
            Logger.debug("MediateResponseParser - The requested placement does not exist");
            shouldRequest = false;
        } else if (requestedPlacement.isCapped(impressionsStore)) {
            Logger.debug("MediateResponseParser - Ad fetch not allowed for placement: \""
                    + requestedPlacement.getName() + "\" - id: \"" + id + "\"");
            shouldRequest = false;
        } else if (adType != requestedAdType) {
            Logger.debug("MediateResponseParser - The placement type \"" + requestedAdType
                    + "\" does not match the requested ad type \"" + adType + "\"");
            shouldRequest = false;
        } else if (AdUnit.EMPTY != defaultAdUnit) {
            boolean isCapped = false;
            for (FrequencyLimit frequencyLimit : defaultAdUnit.frequencyLimits) {
                if (frequencyLimit.isCapped(defaultAdUnit.id, impressionsStore)) {
                    isCapped = true;
                    break;
                }
            }
            shouldRequest = !isCapped;
            if (isCapped) {
                Logger.debug("MediateResponseParser - Ad fetch not allowed for ad unit: \"" +
                    defaultAdUnit.name + "\"");
            }
        } else {
            Logger.debug("MediateResponseParser - There are no ad units configured within the requested placement");
            shouldRequest = false;
        }

        if (shouldRequest) {
            // Called only for allowed requests, and before the cache check, so it also runs when a
            // cached fill is returned.
            transformer.transform(id);

            // Banners always run a fresh waterfall; they are never cached by onAuditCompleted
            // either.
            if (adType != Constants.AdType.BANNER) {
                SettableFuture<WaterfallAuditResult> adTypeResultFuture =
                        getAuditResultFuture(id, adType);
                // The cached future is resolved with null as the fallback value, so a missing or
                // unusable entry falls through to a new waterfall.
                WaterfallAuditResult existingWaterfallAuditResult =
                        adTypeResultFuture != null ?
                                ConfigResolver.resolve(adTypeResultFuture, null) :
                                null;
                if (existingWaterfallAuditResult != null && existingWaterfallAuditResult.hasFill()) {
                    Locale englishLocale = Locale.ENGLISH;
                    Logger.debug(String.format(englishLocale,
                            "Placement %d for ad type %s has been requested before and has a fill.\nChecking " +
                                    "for cooldown period...", id, adType));
                    final long now = configCallback.currentTimeMillis();
                    // The ad unit's fill_cooldown_time, defaulting to 120, is scaled by 1000; e.g.
                    // 120 gives 120000 ms, so a fill completed at T is reused up to and including
                    // T + 120000.
                    long fillCooldownTimeout = 1000L * existingWaterfallAuditResult.placement.getDefaultAdUnit().settings.get(
                            "fill_cooldown_time", 120
                    );
                    Logger.debug(String.format(englishLocale, "Cooldown time = %d s", fillCooldownTimeout/1000L));

                    // The same future already held in the cache is returned, so the caller gets
                    // the earlier result and no new waterfall runs.
                    if (now <= existingWaterfallAuditResult.completionTimeMillis + fillCooldownTimeout) {
                        Logger.debug("Cooldown period is still valid - returning existing fill.");
                        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                        // Age is taken from the analytics clock while the cooldown check above
                        // uses configCallback's clock.
                        long age = analyticsManager.settings.currentTimeMillis()
                                - existingWaterfallAuditResult.completionTimeMillis;
                        AnalyticsEvent event = analyticsManager.attachAuctionInfo(
                                analyticsManager.eventFactory.create(AnalyticsEventType.FILL_COOLDOWN),
                                existingWaterfallAuditResult);
                        event.data.put("age", age);
                        event.data.put("fill_cooldown_time", (long) existingWaterfallAuditResult.placement
                                .getDefaultAdUnit().settings.get("fill_cooldown_time", 120).intValue());
                        analyticsManager.eventSender.send(event);
                        return adTypeResultFuture;
                    } else {
                        Logger.debug("Cooldown period has expired - proceeding with the request.");
                    }
                }
            }

            // The ad unit's TTA value is scaled by 1000 to milliseconds, e.g. 5 becomes 5000, and
            // set as the waterfall timeout.
            int timeoutMillis =
                    placement.getDefaultAdUnit().getTtaTimeout() * 1000;
            // Creating a Waterfall flow execution
            Waterfall.Builder waterfallBuilder = new Waterfall.Builder(
                    placement,
                    adapterPool,
                    impressionsStore);
            waterfallBuilder.timeoutMillis = timeoutMillis;
            waterfallBuilder.mediationRequest = mediationRequest;
            waterfallBuilder.configCallback = configCallback;

            // Splitting mediation and programmatic networks
            AdUnit adUnit = placement.getAdUnits().get(0);
            List<NetworkModel> mediationNetworks = new ArrayList<>();
            List<NetworkModel> programmaticNetworks = new ArrayList<>();

            for (NetworkModel networkModel : adUnit.networks) {
                boolean isProgrammatic = networkModel.isProgrammatic();
                if (isProgrammatic) {
                    // Check if the programmatic network is available from the adapter pool,
                    // if not, it shouldn't be added as a programmatic network
                    if (hasProgrammaticAdapter(networkModel)) {
                        programmaticNetworks.add(networkModel);
                    } else {
                        Logger.debug("Programmatic implementation for \"" + networkModel.name
                                + "\" missing - filtering it from the programmatic bucket...");
                    }
                } else if (!isProgrammatic) {
                    mediationNetworks.add(networkModel);
                } else {
                    Logger.debug("MediateResponseParser - The parsed network is neither " +
                        "mediation nor programmatic - " + networkModel.name);
                }
            }

            // Mediation networks make up the waterfall entries, while programmatic ones are kept
            // as secondary models for the auction and the log.
            waterfallBuilder.networkModels = mediationNetworks;
            waterfallBuilder.secondaryModels = programmaticNetworks;
            Waterfall waterfall = new Waterfall(waterfallBuilder);

            String auditLog = buildWaterfallLog(placement, waterfall);
            Logger.debug(auditLog);

            // With at least one entry, the audit timeout is scheduled before the first entry is
            // checked; with none, results are published right away.
            if (waterfall.entryIterator.hasNext()) {
                waterfall.scheduleAuditTimeout();
                waterfall.checkEntry(waterfall.entryIterator.next());
            } else {
                waterfall.publishResults();
            }

            // The listener is added after the waterfall has started and runs handleWaterfallResult
            // on scheduledExecutor with the waterfall's results or its exception.
            waterfall.resultFuture.addListener(
                (results, exception) -> handleWaterfallResult(
                    waterfall,
                    placement,
                    tracker,
                    auditResultFuture,
                    mediationRequest,
                    results,
                    exception),
                scheduledExecutor
            );
        } else {
            // The request was rejected: complete with an empty result
            auditResultFuture.set(new WaterfallAuditResult(placement, mediationRequest));
        }

        // Registered on every path, including rejections, so onAuditCompleted also caches the
        // empty result of a rejected non-banner request and replaces any older entry.
        auditResultFuture.addListener(
            (result, ex) -> onAuditCompleted(
                adType, id, auditResultFuture, result, ex),
                scheduledExecutor
        );


        return auditResultFuture;
    }

    @Override
    public String toString() {
        // Leaves out sdkConfiguration, fallbackConfigs and the cached audit results.
        return "MediateResponseParser{" +
                "adapterConfigurations=" + adapterConfigurations +
                ", placements=" + placements +
                ", exchangeData=" + exchangeData +
                ", reportActiveUserUrl='" + reportActiveUserUrl + '\'' +
                '}';
    }

    /**
     * Null results mean the waterfall failed; the audit then completes with an empty result and no
     * auction runs.
     */
    private void handleWaterfallResult(
        Waterfall waterfall,
        Placement requestedPlacement,
        PauseSignal tracker,
        SettableFuture<WaterfallAuditResult> auditResultFuture,
        MediationRequest mediationRequest,
        List<NetworkResult> waterfallResults,
        Throwable exception) {
        if (waterfallResults != null) {
            SettableFuture<WaterfallAuditResult> auctionResultFuture =
                runAuction(waterfall, requestedPlacement, waterfallResults, tracker);
            // The log is built again after the waterfall has finished, so it shows the waterfall's
            // state at that point.
            String auditLog = buildWaterfallLog(requestedPlacement, waterfall);
            Logger.debug(auditLog);
            // On this branch auditResultFuture is set nowhere else, so its completion relies on
            // this listener on the auction future.
            auctionResultFuture.addListener(
                    new ConfigResolver.FutureCompletionListener(auditResultFuture, auctionResultFuture),
                    scheduledExecutor);
        } else { // Something went wrong within the waterfall audit
            Logger.error("MediateResponseParser - Error while evaluating the networks within the " +
                "waterfall", exception);
            auditResultFuture.set(new WaterfallAuditResult(requestedPlacement, mediationRequest));
        }
    }

    private void onAuditCompleted(
        Constants.AdType adType,
        int placementId,
        final SettableFuture<WaterfallAuditResult> auditResultFuture,
        WaterfallAuditResult result,
        Throwable ex) {
        // The old entry is removed before the checks, so a failed audit (null result) clears the
        // cache for this pair without storing anything.
        Pair<Constants.AdType, Integer> key = Pair.create(adType, placementId);
        final Future<WaterfallAuditResult> previous = auditResults.remove(key);

        if(result == null || Constants.AdType.BANNER.equals(adType)) {
            // Waterfall audit failure or result should not be cached
            return;
        }

        // Waterfall audit success
        auditResults.put(key, auditResultFuture);

        // The previous future was stored only once it had a result, so get() here does not wait.
        if (previous != null) {
            // Finally, discard the previous result
            try {
                WaterfallAuditResult discardedAuditResult =
                    previous.get();
                // Only a discarded fill is reported, with its age measured from its completion
                // time.
                if (discardedAuditResult.hasFill()) {
                    AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                    long age = analyticsManager.settings.currentTimeMillis()
                            - discardedAuditResult.completionTimeMillis;
                    AnalyticsEvent event = analyticsManager.attachAuctionInfo(
                            analyticsManager.eventFactory.create(AnalyticsEventType.FILL_DISCARDED),
                            discardedAuditResult);
                    event.data.put("age", age);
                    analyticsManager.eventSender.send(event);
                }
            } catch (Exception e) {
                Logger.error("Unexpected problem happened", e);
            }
        }
    }

    /**
     * Builds the audit result from the waterfall results, then either completes right away with
     * the mediation result (no exchange URL) or runs an auction and completes through
     * onAuctionResult.
     */
    public final SettableFuture<WaterfallAuditResult> runAuction(Waterfall waterfall,
            Placement requestedPlacement, List<NetworkResult> waterfallResults,
            PauseSignal tracker) {
        // This future will wrap the auction result (success or fail) together with the waterfall audit result
        SettableFuture<WaterfallAuditResult> auctionResultWrapperFuture = SettableFuture.create();
        final WaterfallAuditResult auditResult= new WaterfallAuditResult(requestedPlacement,
            waterfall.mediationRequest);

        for (NetworkResult waterfallResult : waterfallResults) {
            // Every result is kept in networkResults, but only the first winner in list order
            // becomes both mediationWinner and fill.
            auditResult.networkResults.add(waterfallResult);

            // Populates the audit result with the first result which won the waterfall audit
            if (waterfallResult.isWinner() && auditResult.mediationWinner == null) {
                auditResult.mediationWinner = waterfallResult;
                auditResult.fill = waterfallResult;
            }
        }

        AdUnit defaultAdUnit = requestedPlacement.getDefaultAdUnit();
        // Added before the future can be set, so the fill or no-fill event is reported once on
        // both the direct and the auction paths.
        auctionResultWrapperFuture.addListener(
            (result, ex) -> reportAuditOutcome(auditResult, result, ex), scheduledExecutor);

        // Without an exchange URL the future is set with the mediation outcome as it stands and no
        // auction request is made.
        if (TextUtils.isEmpty(defaultAdUnit.exchangeUrl)) { // Cannot run auction (no exchange URL). Returning ok.
            Logger.debug("MediateResponseParser - Cannot run auction - returning mediation result right away");
            auctionResultWrapperFuture.set(auditResult);
            return auctionResultWrapperFuture;
        }

        // The auction timeout is scaled by 1000, e.g. 3 becomes 3000 ms.
        int timeoutMillis = requestedPlacement.getDefaultAdUnit().getAuctionTimeout() * 1000;
        AuctionRequest auctionRequest = new AuctionRequest(false, timeoutMillis, waterfall,
            requestedPlacement, defaultAdUnit, exchangeData, adapterPool, tracker, scheduledExecutor,
                contextReference, configCallback);
        Logger.debug("MediateResponseParser - AuctionAgent created (" + auctionRequest + ") for " +
            "placement - " + requestedPlacement.getName() + "(id: " + requestedPlacement.getId() + ")");
        SettableFuture<NetworkResult> auctionResultFuture =
            auctionRequest.requestAuction(auditResult);
        auctionResultFuture.addListener(
            (result, exception) ->
                onAuctionResult(auctionRequest, auditResult, auctionResultWrapperFuture,
                    requestedPlacement, result, exception), scheduledExecutor);
        return auctionResultWrapperFuture;
    }

    /**
     * Ignores result and ex and reports from the captured auditResult, whose fill onAuctionResult
     * may have replaced or cleared; latency is the analytics clock minus the request's start time.
     */
    private void reportAuditOutcome(final WaterfallAuditResult auditResult,
                                    WaterfallAuditResult result, Throwable ex) {
        if (auditResult.hasFill()) {
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            long latency =
                analyticsManager.settings.currentTimeMillis() - auditResult.request.getTimeStartedAt();
            AnalyticsEvent fillEvent = analyticsManager.attachAuctionInfo(
                analyticsManager.eventFactory.create(AnalyticsEventType.AD_REQUEST_FILL), auditResult);
            fillEvent.data.put("latency", latency);
            fillEvent.data.put("tta", auditResult.placement.getDefaultAdUnit().getTtaTimeout());
            // Only the fill event carries the ad type codes.
            fillEvent.adTypes = analyticsManager.toAdTypeCodes(auditResult.adTypes);
            analyticsManager.eventSender.send(fillEvent);
        } else {
            AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
            long latency = analyticsManager.settings.currentTimeMillis() - auditResult.request.getTimeStartedAt();
            AnalyticsEvent noFillEvent = analyticsManager.attachAuctionInfo(
                analyticsManager.eventFactory.create(AnalyticsEventType.AD_REQUEST_NO_FILL), auditResult);
            noFillEvent.data.put("latency", latency);
            noFillEvent.data.put("tta", auditResult.placement.getDefaultAdUnit().getTtaTimeout());
            analyticsManager.eventSender.send(noFillEvent);
        }
    }

    /**
     * Starts from the waterfall's own string form, lists the programmatic networks or "+-- None",
     * and shows the first ad unit's exchange URL, or "No URL found" when there are no ad units.
     */
    public final String buildWaterfallLog(Placement placement, Waterfall waterfall) {
        StringBuilder stringBuilder = new StringBuilder(
                "\n====================================================================\nRequested placement - ")
                .append(placement.getName()).append(" (id: ").append(placement.getId()).append(')')
                .append(" with ad type - ").append(placement.getAdType())
                .append("\n--------------------------------------------------------------------")
                .append(waterfall);

        List<NetworkModel> programmaticNetworks = waterfall.secondaryModels;
        StringBuilder programmaticNetworksMessage = ClickLogger.newBuilderWithHeader(
            "\n\t", "\nProgrammatic Networks", ":");

        if (programmaticNetworks.isEmpty()) {
            programmaticNetworksMessage.append("\n\t").append("+-- None");
        } else {
            for (NetworkModel programmaticNetwork : programmaticNetworks) {
                programmaticNetworksMessage.append("\n\t").append(programmaticNetwork);
            }
        }

        stringBuilder
                .append(programmaticNetworksMessage.toString()).append("\n")
                .append("\nFyber Marketplace URL: ")
                .append(placement.getAdUnits().isEmpty()
                        ? "No URL found"
                        : placement.getAdUnits().get(0).exchangeUrl)
                .append("\n====================================================================");

        return stringBuilder.toString();
    }

    /**
     * True only when the pool returns a ProgrammaticNetworkAdapter for the network name and the
     * model itself is flagged programmatic.
     */
    public final boolean hasProgrammaticAdapter(NetworkModel networkModel) {
        return adapterPool.getAdapter(networkModel.name, false)
            instanceof ProgrammaticNetworkAdapter && networkModel.isProgrammatic();
    }

    /**
     * Settles the audit after the auction: a successful auction result replaces the fill;
     * otherwise the mediation fill is kept or cleared according to the placement's
     * mediation_fallback setting. The future is completed exactly once on each path.
     */
    public static void onAuctionResult(
        AuctionRequest auctionRequest,
        WaterfallAuditResult auditResult,
        SettableFuture<WaterfallAuditResult> future,
        Placement requestedPlacement,
        NetworkResult result,
        Throwable exception) {

        // The completion time is taken from the auction request on every path; the fill cooldown
        // check in startWaterfallAudit measures from this value.
        auditResult.completionTimeMillis = auctionRequest.completionTimeMillis;

        if(result != null) {
            // A result that is present but whose fetch did not succeed is handled like a failure
            // and falls through to the fallback rules.
            if(result.getFetchResult().isSuccess()) {
                // Auction was successful
                Logger.debug("MediateResponseParser - Auction succeeded - " + result);
                auditResult.fill = result;
                future.set(auditResult);
                return;
            }
            // The auction returned a result, but the exchange or PMN did not fill the ad
            Logger.info("MediateResponseParser - Auction did not succeed - Error when loading ad from exchange or PMN.");
        } else {
            // Let's check if an exception occurred while running the auction
            String errorMessage = exception != null
                    ? exception.getLocalizedMessage()
                    : "Unknown error";
            Logger.debug("MediateResponseParser - " + "Auction failed - " + errorMessage);
        }

        Logger.info(new StringBuilder("MediateResponseParser - Auction - ").append(
                requestedPlacement.canFallbackToMediation() ? "Falling back to mediation winner."
                        : "No winner (fallback disabled).").toString());

        boolean hasFill = auditResult.hasFill();
        // With fallback on, a mediation winner already stored as fill stays the fill and a
        // MEDIATION_FALLBACK event is sent; with no fill nothing changes.
        if (requestedPlacement.canFallbackToMediation()) {
            if (hasFill) {
                Logger.info("MediateResponseParser - Auction - Falling back to mediation winner");
                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                AnalyticsEvent event = analyticsManager.attachAuctionInfo(
                    analyticsManager.eventFactory.create(AnalyticsEventType.MEDIATION_FALLBACK), auditResult);
                analyticsManager.eventSender.send(event);
            } else {
                Logger.info("MediateResponseParser - Auction - 'mediation_fallback' flag is true" +
                    " but there is no TMN fill to fall back to");
            }
        } else {
            Logger.info(new StringBuilder("MediateResponseParser - Auction - 'mediation_fallback' flag is" +
                " false: ").append(
                    hasFill ? "discarding TMN fill" : "no TMN fill to be discarded").toString());

            // With fallback off, the mediation fill is dropped, so the audit completes as no fill
            // even though a mediation network won.
            auditResult.fill = null;
        }

        future.set(auditResult);
    }
}
