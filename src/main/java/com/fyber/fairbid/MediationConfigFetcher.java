/*
 * Fetches the mediation configuration over HTTP as a task run by AutoRequestController and fills
 * the requester's configuration future, guarded by an isDone check. The first successful response
 * builds a MediationConfig, saves the JSON, completes the future and reports the active user and
 * the mediation start; later successes only report the active-user URL. An error while the future
 * is still pending may fall back to a JSON config cached in shared preferences. It then asks the
 * controller to schedule another request unless the controller has stopped. Response headers go to
 * requester.headerActions on both paths.
 */
package com.fyber.fairbid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.UrlParametersProvider;
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MediationConfigFetcher
    extends AutoRequestController.RequestTask {

    public final MediateEndpointRequester requester;
    public final Utils.ConfigCallback fetchCallback;

    public MediationConfigFetcher(MediateEndpointRequester requester, Utils.ConfigCallback fetchCallback) {
        this.requester = requester;
        this.fetchCallback = fetchCallback;
    }

    @Override
    public void run() {
        // The request carries the app's extra URL parameters and is triggered on
        // requester.executorService.
        HttpClient.createHttpConnectionBuilder(requester.requestUrl)
            .withRequestParams(UrlParametersProvider.extraParams(requester.contextRef.getApp()))

            .withResponseHandler(new JsonObjectResponseHandler() {
                @Override
                public void onError(int statusCode,
                                    Map headers,
                                    Object data,
                                    String errorMessage) {
                    Logger.error("MediateEndpointRequester - Something went wrong with the mediation response: \n" +
                        "Status code: " + statusCode + "\nError message:" + errorMessage + "\n" +
                        "Server response:\n" + Utils.safeJsonPrettyPrint((JSONObject) data));

                    requester.headerActions.handle(headers);

                    // Once the future holds a config, from the network or the cache, later errors
                    // skip the fallback entirely.
                    if (!requester.configurationCacheFuture.delegate.isDone()) {
                        //	Try to get Config Store from cache
                        SharedPreferences preferences = requester.contextRef.getApp().getSharedPreferences("com.fyber.fairbid.sdk", Context.MODE_PRIVATE);
                        String storedConfig = preferences.getString("config.cache", "");
                        // The used flag defaults to true, so with no recorded flag the cache is
                        // not read.
                        boolean usesCachedConfig = preferences.getBoolean("config.used", true);

                        // set cache to be used
                        preferences.edit().putBoolean("config.used", true).apply();
                        JSONObject configCache = null;

                        if (!storedConfig.isEmpty() && !usesCachedConfig) {
                            try {
                                configCache = new JSONObject(storedConfig);
                                Logger.info("MediateEndpointRequester - Mediation Config has been loaded from cache.");
                            } catch (JSONException e) {
                                // A parse failure is only traced; configCache stays null and the
                                // future remains pending.
                                Logger.trace("MediateEndpointRequester - MediateEndpointRequester JSON Error!", e);
                            }
                        }

                        if (configCache != null) {
                            MediationConfig config = new MediationConfig(
                                requester.contextRef, configCache,
                                requester.executorService, requester.adapterPool,
                                requester.impressionsStore, fetchCallback);
                            requester.configurationCacheFuture.set(config);
                            Logger.automation("Mediate configuration has been loaded from cache");
                            // true marks this start as coming from the cache.
                            MediateEndpointRequester.reportMediationStart(requester, config, true);
                        }
                    }
                    // controller is inherited from RequestTask. Only the error path reschedules,
                    // and not once the controller has stopped.
                    AutoRequestController controller = MediationConfigFetcher.this.controller;
                    if (!controller.stopped) {
                        controller.scheduleNextRequest();
                    }
                }

                @Override
                public void onSuccess(int statusCode,
                                      Map headers,
                                      Object data) {
                    JSONObject config = (JSONObject) data;

                    // Only a success arriving while the future is pending builds and publishes a
                    // config.
                    if (!requester.configurationCacheFuture.delegate.isDone()) {
                        MediationConfig mediationConfig = new MediationConfig(
                            requester.contextRef, config,
                            requester.executorService, requester.adapterPool,
                            requester.impressionsStore, fetchCallback);

                        MediateEndpointRequester.saveConfigCache(requester.contextRef.getApp(), config);
                        requester.configurationCacheFuture.set(mediationConfig);
                        Logger.info("MediateEndpointRequester - Mediation Config has been loaded from network.");

                        String reportActiveUserUrl = mediationConfig.getReportActiveUserUrl();
                        ConfigResolver.reportActiveUser(reportActiveUserUrl, requester.executorService, requester.contextRef.getApp());

                        Logger.automation("Mediate configuration has been loaded from network");
                        // false marks this start as loaded from the network.
                        MediateEndpointRequester.reportMediationStart(requester, mediationConfig, false);
                    } else {
                        //	Just report the new Url for active users
                        String reportActiveUserUrl = config.optString("report_active_user_url");
                        if (!TextUtils.isEmpty(reportActiveUserUrl)) {
                            ConfigResolver.reportActiveUser(reportActiveUserUrl, requester.executorService, requester.contextRef.getApp());
                        }
                    }

                    // On success the headers are handled after the config, whereas the error path
                    // handles them before the cache fallback.
                    requester.headerActions.handle(headers);
                }
            }).build()
            .trigger(requester.executorService);
    }
}
