/*
 * Builds the mediation state from one mediate response: a parser over the response, the analytics
 * fallback provider taken from its SDK configuration, and a configured adapter pool whose primary
 * adapters listen to privacy preference changes. The getters expose the pool, the parser and the
 * parser's report URL. refreshMediateResponse lets the parser rebuild its model from a newer
 * response.
 */
package com.fyber.fairbid.mediation.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.fyber.fairbid.AnalyticsManager;
import com.fyber.fairbid.ImpressionsStore;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.sdk.placements.MediateResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public class MediationConfig {
    public final ContextReference contextRef;
    public final AdapterPool adapterPool;
    public final MediateResponseParser responseParser;

    public MediationConfig(ContextReference contextRef, JSONObject response,
                    ScheduledExecutorService executor,
                    AdapterPool adapterPool,
                    ImpressionsStore impressionsStore,
                    Utils.ConfigCallback sdkConfigCallback) {
        this.contextRef = contextRef;
        this.adapterPool = adapterPool;
        // The analytics fallback provider and the adapter configurations both come from this
        // parser, so it is built first. Privacy listeners are registered only after configure has
        // run.
        this.responseParser = new MediateResponseParser(response, this.adapterPool,
                impressionsStore, executor, contextRef, sdkConfigCallback);

        AnalyticsManager.getInstance().setEventFallbackProvider(
                responseParser.getSDKConfiguration().getEventFallbackProvider());
        adapterPool.configure(responseParser.getAdapterConfigurations());
        registerPrivacyListeners(adapterPool);
    }

    public final void registerPrivacyListeners(AdapterPool adapterPool) {
        List<NetworkAdapter> adapters;

        SharedPreferences prefs = contextRef.getApp().getSharedPreferences("fairbid.privacy", Context.MODE_PRIVATE);
        // Copies the primary adapters under the pool's monitor, the same lock getAdapter holds,
        // then registers them outside it. Fallback adapters get no listener.
        synchronized (adapterPool) {
            adapters = new ArrayList<>(adapterPool.adapters.values());
        }

        for (NetworkAdapter adapter : adapters) {
            prefs.registerOnSharedPreferenceChangeListener(adapter);
        }
    }

    public AdapterPool getAdapterPool() {
        return adapterPool;
    }

    public MediateResponseParser getMediateResponseParser() {
        return responseParser;
    }

    public String getReportActiveUserUrl() {
        return responseParser.getReportActiveUserUrl();
    }

    public void refreshMediateResponse(JSONObject response) {
        // Only the parser's model is refreshed. The adapter pool is not reconfigured and no
        // privacy listeners are added.
        responseParser.refreshModel(response);

    }
}
