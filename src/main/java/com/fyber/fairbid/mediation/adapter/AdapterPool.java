/*
 * Keeps primary and fallback network adapters keyed by canonical name, starts the primary ones
 * from a list of adapter configurations, and records a failure reason plus an analytics event for
 * each adapter that cannot start. configure initializes matching primary adapters, sorts unmatched
 * names through the fallback map, then flags primary adapters left without a configuration.
 * getAdapter and getAllAdapters serve later lookups.
 */
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.AdapterException;
import com.fyber.fairbid.AnalyticsEvent;
import com.fyber.fairbid.AnalyticsEventType;
import com.fyber.fairbid.AnalyticsManager;
import com.fyber.fairbid.InitError;
import com.fyber.fairbid.InitErrorType;
import com.fyber.fairbid.NetworkNameParams;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.LocationProvider;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Holds the network adapter instances and configures them.
 */
public class AdapterPool {
    public final ContextReference contextRef;
    public final ScheduledExecutorService scheduledExecutor;
    public final ExecutorService executorService;
    public final LocationProvider locationProvider;

    public final Map<String, NetworkAdapter> adapters = new HashMap<>();
    public final Map<String, NetworkAdapter> fallbackAdapters = new HashMap<>();

    /**
     * Keeps only the latest reason per name. It is also written from the start listener running on
     * scheduledExecutor, not just from the thread calling configure.
     */
    public final Map<String, InitErrorType> failureReasons = new ConcurrentHashMap<>();

    public AdapterPool(ContextReference contextRef, ScheduledExecutorService scheduledExecutor, ExecutorService executorService, LocationProvider locationProvider) {
        this.contextRef = contextRef;
        this.scheduledExecutor = scheduledExecutor;
        this.executorService = executorService;
        this.locationProvider = locationProvider;
    }

    /**
     * A name listed twice is initialized twice and keeps the configuration set last. With an empty
     * list, only the NOT_CONFIGURED pass at the end runs.
     */
    public void configure(List<AdapterConfiguration> adapterConfigurationList) {
        AnalyticsManager analyticsManager = AnalyticsManager.getInstance();

        for (AdapterConfiguration config : adapterConfigurationList) {
            String canonicalName = config.getCanonicalName();

            NetworkAdapter adapter = adapters.get(canonicalName);
            if (adapter != null) {
                try {
                    adapter.init(contextRef, config, scheduledExecutor, executorService, locationProvider);
                    // The start outcome arrives later on scheduledExecutor. A true result sends
                    // ADAPTER_START_SUCCESS, and anything else, including null, records UNKNOWN.
                    adapter.getAdapterStarted().addListener((isStarted, throwable) -> {
                        notifyAdapterStart(canonicalName, analyticsManager, isStarted, throwable);
                    }, scheduledExecutor);
                } catch (AdapterException e) {
                    Logger.debug("AdapterPool - Failed to initialize adapter: " + canonicalName + " with error: " + e.errorMessage + " - " + e.errorType.message);
                    // An AdapterException carries its own error type, which becomes the recorded
                    // reason. Any other throwable is recorded as UNKNOWN.
                    recordFailure(canonicalName, e.errorType, analyticsManager);
                } catch (Throwable t) {
                    Logger.error("AdapterPool - Error initializing the adapter" +
                            t);
                    recordFailure(canonicalName, InitErrorType.UNKNOWN,
                            analyticsManager);
                } finally {
                    // Runs whether or not init threw, so a failed adapter still receives its
                    // configuration before the NOT_CONFIGURED pass below reads getConfiguration.
                    adapter.setConfiguration(config);
                }
            } else {
                Logger.debug("AdapterPool - Invalid adapter configuration for " + canonicalName);
                // Adapters that cannot be started only get their configuration and a recorded failure reason
                NetworkAdapter fallbackAdapter = fallbackAdapters.get(canonicalName);

                if (fallbackAdapter != null) {
                    fallbackAdapter.setConfiguration(config);
                    // The checks run in order. An on-board fallback is reported as
                    // MISSING_ACTIVITIES. Otherwise any disabled reason other than
                    // MINIMUM_OS_REQUIREMENTS_NOT_MET, null included, is reported as
                    // SDK_NOT_FOUND.
                    if (fallbackAdapter.isOnBoard()) {
                        recordFailure(canonicalName, InitErrorType.MISSING_ACTIVITIES, analyticsManager);
                    } else if (fallbackAdapter.getAdapterDisabledReason() != InitError.MINIMUM_OS_REQUIREMENTS_NOT_MET) {
                        recordFailure(canonicalName, InitErrorType.SDK_NOT_FOUND, analyticsManager);
                    } else {
                        recordFailure(canonicalName, InitErrorType.MINIMUM_OS_REQUIREMENTS_NOT_MET, analyticsManager);
                    }
                } else {
                    recordFailure(canonicalName, InitErrorType.ADAPTER_NOT_FOUND, analyticsManager);
                }
            }
        }

        // Catches primary adapters whose names were missing from the list, or that still hold no
        // configuration.
        for (Map.Entry<String, NetworkAdapter> entry : adapters.entrySet()) {
            if (entry.getValue().getConfiguration() == null) {
                recordFailure(entry.getKey(), InitErrorType.NOT_CONFIGURED, analyticsManager);
            }
        }
    }

    private void notifyAdapterStart(String canonicalName, AnalyticsManager analyticsManager, Boolean result, Throwable throwable) {
        if (Boolean.TRUE == result) {
            AnalyticsManager analyticsManager2 = AnalyticsManager.getInstance();
            AnalyticsEvent event = analyticsManager2.eventFactory.createEvent(
                    AnalyticsEventType.ADAPTER_START_SUCCESS
            );
            event.networkParams = new NetworkNameParams(canonicalName);
            analyticsManager2.eventSender.send(event);
        } else {
            recordFailure(canonicalName, InitErrorType.UNKNOWN,
                    analyticsManager);
        }
    }

    /**
     * Overwrites any earlier reason for the name and sends one ADAPTER_START_FAILURE event whose
     * error_message is the reason's message.
     */
    public final void recordFailure(String canonicalName, InitErrorType reason, AnalyticsManager analyticsManager) {
        failureReasons.put(canonicalName, reason);

        AnalyticsEvent event = analyticsManager.eventFactory.createEvent(AnalyticsEventType.ADAPTER_START_FAILURE);
        event.extras.put("error_message", reason.message);
        event.networkParams = new NetworkNameParams(canonicalName);

        analyticsManager.eventSender.send(event);
    }

    /**
     * Synchronized on the pool, the same monitor MediationConfig takes when copying the adapter
     * map. A primary adapter shadows the fallback: if it exists but is not initialized and
     * mustBeInitialized is true, the result is null and fallbackAdapters is never consulted. A
     * fallback is returned only when mustBeInitialized is false. The cast is unchecked, so asking
     * for the wrong T fails with ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T extends NetworkAdapter> T getAdapter(String canonicalName, boolean mustBeInitialized) {
        NetworkAdapter adapter = adapters.get(canonicalName);
        if (adapter != null ) {
            return !mustBeInitialized || adapter.isInitialized() ? (T) adapter : null;
        } else if (!mustBeInitialized) {
            return (T) fallbackAdapters.get(canonicalName);
        }

        return null;
    }

    public List<NetworkAdapter> getAllAdapters() {
        // Returns a new list with primary adapters first and fallbacks after. A name present in
        // both maps appears twice.
        ArrayList<NetworkAdapter> merged = new ArrayList<>(adapters.values());
        merged.addAll(fallbackAdapters.values());
        return merged;
    }
}
