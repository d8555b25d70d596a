/*
 * Holds the mediation endpoint settings, a future for the cached mediation configuration and a
 * list of change listeners, and offers two static helpers. saveConfigCache stores a raw mediation
 * response in shared preferences and marks it unused. reportMediationStart turns a
 * MediationConfig's adapters into one MEDIATION_START analytics event, with a report entry for
 * each adapter the network registry knows.
 */
package com.fyber.fairbid.mediation.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.fyber.fairbid.AdapterReportEntry;
import com.fyber.fairbid.AnalyticsEvent;
import com.fyber.fairbid.AnalyticsEventType;
import com.fyber.fairbid.AnalyticsManager;
import com.fyber.fairbid.HeaderActions;
import com.fyber.fairbid.ImpressionsStore;
import com.fyber.fairbid.NetworkInfo2;
import com.fyber.fairbid.NetworkRegistry;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.http.FairBidHttpUtils;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class MediateEndpointRequester {
    public static final String MEDIATE_ENDPOINT = "https://mediation.example/mediate";
    /**
     * Each value doubles the one before it up to 160, and the last entry caps the sequence at 300.
     */
    public static final long[] retryIntervals = new long[]{10, 20, 40, 80, 160, 300};

    /**
     * Created once per requester and returned as-is by getConfigurationCacheFuture, so every
     * caller waits on the same future.
     */
    public final SettableFuture<MediationConfig> configurationCacheFuture = SettableFuture.create();

    public final ScheduledExecutorService executorService;
    public final AdapterPool adapterPool;
    public final HeaderActions headerActions;
    public final ContextReference contextRef;
    public final List<Runnable> configChangedListeners = new ArrayList<>();

    /**
     * Starts at MEDIATE_ENDPOINT but is public and mutable, so another value can replace it per
     * instance.
     */
    public String requestUrl = MEDIATE_ENDPOINT;

    public ImpressionsStore impressionsStore;

    public MediateEndpointRequester(ContextReference contextRef, ScheduledExecutorService executorService, AdapterPool adapterPool, HeaderActions headerActions) {
        this.contextRef = contextRef;
        this.executorService = executorService;
        this.adapterPool = adapterPool;
        this.headerActions = headerActions;
    }

    /**
     * Both keys go through one editor and one apply, which writes them together in the background
     * without blocking. Saving resets config.used to false, so the newly stored response counts as
     * not yet used.
     */
    public static void saveConfigCache(Context context, JSONObject response) {
        SharedPreferences prefs = context.getSharedPreferences(
                "com.fyber.fairbid.sdk", Context
                        .MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("config.cache", response.toString())
                .putBoolean("config.used", false)
                .apply();
    }

    public SettableFuture<MediationConfig> getConfigurationCacheFuture() {
        return configurationCacheFuture;
    }

    /**
     * Fails fast with NullPointerException when the requester is null, and a null mediationConfig
     * fails at getAdapterPool. With no adapters the event is sent carrying only the cached flag,
     * and the registry is not updated.
     */
    public static void reportMediationStart(MediateEndpointRequester mediateEndpointRequester, MediationConfig mediationConfig, boolean isFromCache) {
        Objects.requireNonNull(mediateEndpointRequester);
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
        AdapterPool adapterPool = mediationConfig.getAdapterPool();
        List<NetworkAdapter> adapters = adapterPool.getAllAdapters();

        AnalyticsEvent analyticsEvent = analyticsManager.eventFactory.createEvent(AnalyticsEventType.MEDIATION_START);
        analyticsEvent.extras.put("cached", isFromCache);

        if (adapters.isEmpty()) {
            analyticsManager.eventSender.send(analyticsEvent);
        } else {
            NetworkRegistry networkRegistry = NetworkRegistry.getInstance();
            // Runs before the lookups below, so they read the updated registry.
            networkRegistry.update();

            // Evaluated once and copied into every entry of this report.
            boolean usingCleartextTraffic = FairBidHttpUtils.isCleartextPermitted("127.0.0.1");

            List<AdapterReportEntry> adapterEntries = new ArrayList<>();
            for (NetworkAdapter adapter : adapters) {
                NetworkInfo2 networkInfo = networkRegistry.getNetworkInfo(adapter.getMarketingName());
                // Adapters unknown to the registry are skipped, so the report can hold fewer
                // entries than there are adapters.
                if (networkInfo != null) {
                    boolean isPMNAdapter = adapter instanceof ProgrammaticNetworkAdapter;

                    List<String> adTypesCodes = analyticsManager.toAdTypeCodes(
                            adapter.getAllAdTypeCapabilities()
                    );

                    // Stays null for adapters that are not programmatic. Only programmatic
                    // adapters also report their programmatic ad type codes.
                    List<String> pokAdTypesCodes = null;
                    if (isPMNAdapter) {
                        pokAdTypesCodes = analyticsManager.toAdTypeCodes(
                                ((ProgrammaticNetworkAdapter) adapter).getAllProgrammaticAdTypeCapabilities()
                        );
                    }

                    boolean hasPendingPlacements = networkInfo.hasPendingPlacements();
                    boolean enabled = networkInfo.enabled;
                    boolean initialized = networkInfo.initialized;
                    boolean loaded = networkInfo.loaded;
                    String adapterCanonicalName = adapter.getCanonicalName();
                    boolean hasReadyPlacements = networkInfo.hasReadyPlacements();
                    // A disabled network reports n/a instead of asking the adapter for its
                    // version.
                    String sdkVersionString = networkInfo.enabled ? adapter.getMarketingVersion() : "n/a";

                    AdapterReportEntry adapterReportEntry = new AdapterReportEntry(
                            adTypesCodes,
                            pokAdTypesCodes,
                            hasPendingPlacements,
                            enabled,
                            initialized,
                            loaded,
                            adapterCanonicalName,
                            hasReadyPlacements,
                            usingCleartextTraffic,
                            sdkVersionString
                    );

                    adapterEntries.add(adapterReportEntry);
                }
            }

            analyticsEvent.adapterReports = adapterEntries;
            analyticsManager.eventSender.send(analyticsEvent);
        }
    }

    /**
     * Appends in call order without checking for duplicates, so the same Runnable added twice is
     * kept twice.
     */
    public void addConfigChangedListener(Runnable listener) {
        configChangedListeners.add(listener);
    }
}
