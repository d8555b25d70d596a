/*
 * Runs ad mediation through a lazily created singleton. The constructor builds an adapter pool, an
 * auto-request controller, three lifecycle consumers and the mediate endpoint requester, and all
 * of them share one scheduled executor. initialize(Activity) stores the application context,
 * registers the pause/resume listeners, starts user-session tracking and scans adapters on the
 * executor before requesting the mediation configuration. fetchWaterfall announces each request on
 * adLifecycleEventStream and shares in-flight audits per (ad type, placement) through
 * ongoingFetches. Once the configuration cache future completes, it runs the waterfall audit into
 * that shared future. Showing, availability checks, impression data and muting also read or wait
 * on that same configuration future.
 */
package com.fyber.fairbid.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Pair;

import com.fyber.FairBid;
import com.fyber.fairbid.a0;
import com.fyber.fairbid.a2;
import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.ShowOptions;
import com.fyber.fairbid.b0;
import com.fyber.fairbid.b2;
import com.fyber.fairbid.c0;
import com.fyber.fairbid.c2;
import com.fyber.fairbid.common.concurrency.AbstractFuture;
import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.common.concurrency.PausableRunnable;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.d0;
import com.fyber.fairbid.e3;
import com.fyber.fairbid.f0;
import com.fyber.fairbid.i2;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.j;
import com.fyber.fairbid.j1;
import com.fyber.fairbid.l0;
import com.fyber.fairbid.m;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.adapter.AdapterScanner;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.n2;
import com.fyber.fairbid.n4;
import com.fyber.fairbid.q;
import com.fyber.fairbid.r;
import com.fyber.fairbid.s;
import com.fyber.fairbid.s0;
import com.fyber.fairbid.s4;
import com.fyber.fairbid.sdk.placements.MediateResponseParser;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionStorage;
import com.fyber.fairbid.sdk.session.UserSessionTracker;
import com.fyber.fairbid.t0;
import com.fyber.fairbid.u0;
import com.fyber.fairbid.u1;
import com.fyber.fairbid.w1;
import com.fyber.fairbid.x1;
import com.fyber.fairbid.y;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// FairBid mediation manager
public class MediationManager {

    public final AdapterPool adapterPool;
    public final d0 autoRequestController;
    public final b2 rewardedLifecycleEventConsumer;
    public final a2 interstitialLifecycleEventConsumer;
    public final x1 bannerLifecycleEventConsumer;
    public final MediateEndpointRequester mediateEndpointRequester;
    public final FairBid.AdsConfig adsConfig = FairBid.config;
    /**
     * Handed to every waterfall audit started by startAudit, so all audits share this one signal.
     */
    public final PauseSignal pauseExpensiveWorkSignal = new PauseSignal("Expensive Work");
    public final ContextReference contextRef = c0.d.a();
    public final w1 adLifecycleEventStream = new w1();
    public final Utils.b clockHelper;
    /**
     * Volatile so that a reference published by the synchronized getInstance is seen fully built
     * by threads that read the field directly.
     */
    public static volatile MediationManager ref;
    public UserSessionTracker userSessionTracker;
    /**
     * Shared executor on which nearly every listener and deferred step in this class runs.
     */
    public final ScheduledThreadPoolExecutor executorService = ExecutorPool.getInstance();
    public static final String TAG = "MediationManager";

    /**
     * Keyed by (ad type, placement id). Entries are inserted only for non-banner types in
     * fetchWaterfall and removed by onAuditFinished once the audit future completes, so at most
     * one audit per key is in flight.
     */
    public final Map<Pair<Constants.AdType, Integer>, SettableFuture<WaterfallAuditResult>> ongoingFetches = new ConcurrentHashMap<>();

    //region Creation
    public static synchronized MediationManager getInstance() {
        // The whole method is synchronized, so concurrent first calls still build only one
        // instance.
        if (ref == null) {
            ref = new MediationManager();
        }
        return ref;
    }

    /**
     * Construction order matters: autoRequestController must exist before the rewarded and
     * interstitial consumers that take it, and adapterPool must exist before the requester that
     * wraps it.
     */
    public MediationManager() {

        // The same configuration object is shared by the pool, the three consumers and the header
        // actions.
        r configManager = r.a();
        adapterPool = new AdapterPool(
                contextRef,
                executorService,
                configManager,
                new LocationProvider()
        );

        clockHelper = new Utils.b();

        // The starting auto-request setting comes from the global ads config. Per-placement
        // overrides are later written by enableAutoRequest and disableAutoRequest.
        autoRequestController = new d0(
                adsConfig.isAutoRequestingEnabled(),
                executorService
        );

        rewardedLifecycleEventConsumer = new b2(
                autoRequestController,
                executorService,
                configManager
        );

        interstitialLifecycleEventConsumer = new a2(
                autoRequestController,
                executorService,
                configManager
        );

        // The banner consumer gets no auto-request controller; banners are also kept out of
        // auto-request registration in fetchWaterfall.
        bannerLifecycleEventConsumer = new x1(
                executorService,
                configManager
        );

        a0 headerActions = new a0(configManager, executorService, contextRef);

        mediateEndpointRequester = new MediateEndpointRequester(
                contextRef,
                executorService,
                adapterPool,
                headerActions
        );

        contextRef.a().a(autoRequestController);

        // Runs last so that all three consumers are fully built before they are attached to the
        // event stream.
        registerLifecycleConsumers();
    }
    //endregion

    //region Initialization
    // Load all known adapters and request the mediation configuration
    private void loadAdapters() {
        // Runs on the executor from initialize, after the application context is set, because both
        // the impressions store and the activity check need the app.
        List adapterClasses = AdapterScanner.adapterClasses;
        mediateEndpointRequester.impressionsStore = new s4(mediateEndpointRequester.contextRef.getApp());
        AdapterPool pool = mediateEndpointRequester.adapterPool;
        for (Class adapterClass : (List<Class>) adapterClasses) {
            // A null adapter means the class could not be turned into an adapter; it is logged and
            // not stored in either map.
            NetworkAdapter adapter = NetworkAdapter.createAdapterFromKlass(adapterClass);
            if (adapter != null) {
                if (adapter.isOnBoard()) {
                    Logger.info("AdapterPool - " + adapter.getMarketingName() + " SDK is present.");
                    // A null app counts the same as missing manifest activities, so the adapter
                    // goes to pool.f instead of pool.e.
                    if (pool.a.getApp() != null && adapter.checkActivities(pool.a.getApp())) {
                        pool.e.put(adapter.getCanonicalName(), adapter);
                        continue;
                    }
                    Logger.error("AdapterPool - " + adapter.getMarketingName()
                            + " SDK disabled due to missing activities. Please check your AndroidManifest.xml.");
                } else {
                    Logger.info("AdapterPool - " + adapter.getMarketingName() + " SDK is not present.");
                }
                // Adapters whose SDK is absent or whose activities are missing end up in pool.f.
                // Keys are canonical names, so a later adapter with the same name replaces an
                // earlier one.
                pool.f.put(adapter.getCanonicalName(), adapter);
                continue;
            }
            Logger.debug("AdapterPool - Could not load adapter for " + adapterClass);
        }
        // This adapter is built from pool.a and always put into pool.e after the scan, without the
        // SDK-presence or activity checks the scanned adapters go through.
        NetworkAdapter marketplaceAdapter = new e3(pool.a);
        pool.e.put(marketplaceAdapter.getCanonicalName(), marketplaceAdapter);
        Logger.automation("Requesting 'mediate': " + mediateEndpointRequester.requestUrl);
        // Wraps the mediate request together with the clock, using the requester's retryIntervals
        // read as seconds, and starts it with e() on the requester's own executor.
        new b0(new u1(mediateEndpointRequester, clockHelper),
                new b0.b(MediateEndpointRequester.retryIntervals, TimeUnit.SECONDS),
                mediateEndpointRequester.executorService).e();
    }

    /**
     * Each consumer receives stream events on executorService. The constructor calls this once.
     */
    public final void registerLifecycleConsumers() {
        adLifecycleEventStream.a.addListener(rewardedLifecycleEventConsumer, executorService);
        adLifecycleEventStream.a.addListener(interstitialLifecycleEventConsumer, executorService);
        adLifecycleEventStream.a.addListener(bannerLifecycleEventConsumer, executorService);
    }

    /**
     * Returns the in-flight future for this (ad type, placement) if there is one; otherwise it
     * starts a new audit and returns its future. The audit itself only begins after the
     * configuration future completes.
     */
    public s<WaterfallAuditResult> fetchWaterfall(MediationRequest request) {

        Constants.AdType adType = request.getAdType();
        int placementId = request.getPlacementId();

        // When a configuration is already available, the request is configured up front so the
        // analytics event below carries its banner refresh settings and session id.
        MediationConfig currentConfig = q.a(mediateEndpointRequester.getConfigurationCacheFuture(), null);

        MediationRequest configuredRequest;
        if (currentConfig != null) {
            configuredRequest = applyConfigToRequest(request, currentConfig);
        } else {
            configuredRequest = request;
        }

        // The first match wins. A banner refresh is reported as BANNER_REFRESH_TRIGGERS_REQUEST
        // even if it is also flagged as an auto-request. Other auto-requests are reported as
        // PLACEMENT_AUTO_REQUEST, and everything else as PLACEMENT_MANUAL_REQUEST.
        if (request.getAdType() == Constants.AdType.BANNER && request.isRefresh()) {
            u0 analytics = u0.a();
            s0 event = analytics.a_3.a(t0.BANNER_REFRESH_TRIGGERS_REQUEST);
            event.e = analytics.b(configuredRequest);
            event.b.put("refresh_interval", configuredRequest.getBannerRefreshInterval());
            analytics.e.a(event);
        } else if (request.isAutoRequest()) {
            u0 analytics = u0.a();
            s0 event = analytics.a_3.a(t0.PLACEMENT_AUTO_REQUEST);
            event.e = analytics.b(configuredRequest);
            analytics.e.a(event);
        } else {
            u0 analytics = u0.a();
            s0 event = analytics.a_3.a(t0.PLACEMENT_MANUAL_REQUEST);
            event.e = analytics.b(configuredRequest);
            analytics.e.a(event);
        }

        // Callers may supply their own executor; otherwise the shared one is set on the request.
        if (request.getExecutorService() == null) {
            request.setExecutorService(executorService);
        }

        Pair<Constants.AdType, Integer> ongoingFetchKey = Pair.create(adType, placementId);
        SettableFuture<WaterfallAuditResult> ongoingFetch = ongoingFetches.get(ongoingFetchKey);

        // Banners are never stored in ongoingFetches, so this lookup always misses for them and
        // every banner call starts its own audit.
        if (ongoingFetch == null) {
            ongoingFetch = SettableFuture.create();

            if (adType != Constants.AdType.BANNER) {
                // Another thread may have inserted a future between the get and this putIfAbsent.
                // If so, that future is returned and the one created here is dropped before any
                // event is sent or listener attached.
                SettableFuture<WaterfallAuditResult> concurrentFetch = ongoingFetches.putIfAbsent(ongoingFetchKey, ongoingFetch);
                if (concurrentFetch != null) {
                    return concurrentFetch;
                }
            }

            // The new future rides along in the event so stream listeners can follow this fetch's
            // outcome.
            adLifecycleEventStream.a.sendEvent(
                    new w1.b(adType, placementId, ongoingFetch)
            );

            // Each run builds a fresh request for the same ad type and placement, marks it as an
            // auto-request and goes back through fetchWaterfall, so it is deduplicated like any
            // other call. It is tied to the context's pause signal.
            PausableRunnable autoRequestRunnable = new PausableRunnable(
                    contextRef.c,
                    executorService
            ) {
                @Override
                public void a() {
                    Logger.debug(TAG + " - Running automatic request for " + adType + " - " + placementId);
                    MediationRequest request = new MediationRequest(adType, placementId);
                    request.setAutoRequest();
                    fetchWaterfall(request);
                }
            };

            // register or restart the retry manager driving auto-requests for this placement
            if (adType != Constants.AdType.BANNER && autoRequestController.a(adType, placementId)) {
                // The controller map is keyed by placement id alone, not by ad type. An existing
                // entry is kept and c() is called on it when its e flag is set; otherwise a new
                // one is built from the controller's e factory and d executor.
                b0 retryManager = autoRequestController.b.get(placementId);
                if (retryManager != null) {
                    if (retryManager.e) {
                        retryManager.c();
                    }
                } else {
                    retryManager = new b0(autoRequestRunnable, (b0.d) autoRequestController.e.invoke(),
                            autoRequestController.d);
                }
                // Stores the entry back even when it already existed.
                autoRequestController.b.put(placementId, retryManager);
            }

            // Effectively final copy of the future so the lambda below can capture it.
            SettableFuture<WaterfallAuditResult> finalFuture = ongoingFetch;
            // The audit starts only once the configuration future completes. onConfigForAudit
            // applies the config again, so this path no longer depends on the early check above.
            mediateEndpointRequester.getConfigurationCacheFuture().addListener(
                    (config, throwable) -> onConfigForAudit(request, placementId, adType, finalFuture, config, throwable),
                    executorService
            );

            // When the audit future completes, its key is removed so the next fetch for the
            // placement starts a new audit.
            ongoingFetch.addListener(
                    (auditResult, throwable) -> onAuditFinished(ongoingFetchKey, auditResult, throwable),
                    executorService
            );
        }

        return ongoingFetch;
    }
    //endregion

    //region Lifecycle

    public MediateEndpointRequester getMediateEndpointRequester() {
        return mediateEndpointRequester;
    }

    // Initialize mediation mechanism
    public void initialize(Activity activity) {

        // Only the first call that finds contextRef.a unset stores the context and registers the
        // callbacks; later calls skip this block.
        if (contextRef.a == null) {
            contextRef.a = activity.getApplicationContext();
            Logger.debug("ContextReference - updateContext - applicationContext: " + contextRef.a);
            Context applicationContext = contextRef.a;
            if (applicationContext instanceof Application) {
                Application application = (Application) applicationContext;
                Logger.debug("ContextReference - registerApplicationCallbacks - hit");
                // Registering contextRef.c as activity callbacks lets it observe foreground and
                // background changes, which drive the pause listener added below and the
                // auto-request runnables.
                application.registerActivityLifecycleCallbacks(contextRef.c);
                application.registerActivityLifecycleCallbacks(new y(contextRef));
            }
            // An activity is kept only if none was stored before.
            if (contextRef.b == null) {
                contextRef.b = activity;
            }
        }

        // Session tracking starts only once the configuration is available; see
        // startUserSessionTracker.
        initUserSessions(activity.getApplicationContext());

        c2 eventReporter = new c2(executorService, u0.a(), clockHelper);
        adLifecycleEventStream.a.addListener(eventReporter, executorService);

        // Adapter scanning and the mediate request run on the executor, off the calling thread.
        executorService.execute(this::loadAdapters);

        // This signal will be needed to report sessions
        PauseSignal lifecycleSignal = contextRef.c;
        PauseSignal.a pauseListener = new PauseSignal.a() {
            @Override
            public void a(PauseSignal pauseSignal) {
                // pauseSignal.a() gives the time spent in the background. It is divided by 1000
                // with integer truncation before the timeout comparison, so 95999 becomes 95.
                long timeInBackgroundMs = pauseSignal.a();
                mediateEndpointRequester.getConfigurationCacheFuture().addListener(
                        (config, throwable) -> onConfigAfterResume(timeInBackgroundMs / 1000, config, throwable),
                        executorService
                );
            }

            @Override
            public void b(PauseSignal pauseSignal) {
                // The tracker is created only after the configuration arrives, so an early
                // background event may find it null and is then ignored.
                if (userSessionTracker != null) {
                    userSessionTracker.trackBackground();
                }
            }

            private void onConfigAfterResume(long timeInBackgroundSeconds, MediationConfig config, Throwable throwable) {
                if (config != null) {
                    q.a(
                            config.getReportActiveUserUrl(),
                            // ...on this work thread!
                            executorService,
                            // tell me the app context
                            contextRef.getApp()
                    );

                    // The comparison is strict: with a timeout of 30, an absence of exactly 30
                    // seconds continues the current session, while 31 starts a new one.
                    long sessionTimeout = config.getMediateResponseParser().getSessionBackgroundTimeout();

                    // how many seconds user went silent for...
                    if (timeInBackgroundSeconds > sessionTimeout) {
                        // ... signal our new session!
                        userSessionTracker.start();
                    }
                } else {
                    Logger.error(TAG + " - Error while retrieving mediate configuration");
                }
            }
        };
        lifecycleSignal.c.add(pauseListener);
        // The restarter is wired only when auto-requesting is enabled in the global config at
        // initialize time.
        if (adsConfig.isAutoRequestingEnabled()) {
            Logger.debug("Registering the autorequest restarter for this session");
            n4 autoRequestRebooter = new n4(executorService);
            Application application = activity.getApplication();
            m restarterSignal = new m("Autorequest restarter signal", 500);
            application.registerActivityLifecycleCallbacks(restarterSignal);
            // The restarter listens in three places: the restarter signal, the lifecycle event
            // stream (on its own executor a) and contextRef.d.
            restarterSignal.c.add(autoRequestRebooter);
            ScheduledExecutorService rebooterExecutor = autoRequestRebooter.a;
            adLifecycleEventStream.a.addListener(autoRequestRebooter, rebooterExecutor);
            contextRef.d.add(autoRequestRebooter);
        }
    }

    /**
     * Copies the request so that the caller's instance is not marked as an auto-request.
     */
    public final void autoRequest(MediationRequest request) {
        MediationRequest autoRequest = new MediationRequest(request);
        autoRequest.setAutoRequest();
        fetchWaterfall(autoRequest);
    }


    public final void initUserSessions(Context applicationContext) {
        mediateEndpointRequester.getConfigurationCacheFuture().addListener(
                (config, throwable) -> startUserSessionTracker(applicationContext, config, throwable),
                executorService
        );
    }

    /**
     * Runs once the configuration future completes. On failure only an error is logged, no tracker
     * is created, and methods that check for a null tracker then skip session work.
     */
    private void startUserSessionTracker(Context applicationContext, MediationConfig config, Throwable throwable) {
        if (config != null) {
            //Start the user sessions tracker
            i2 sessionConfig = (n2) config.getMediateResponseParser().getSDKConfiguration().a("user_sessions", null);
            UserSessionStorage storage = new UserSessionStorage(UserSessionStorage.sharedPrefs(applicationContext));
            Object maxSessionsValue = sessionConfig.a("max_num_sessions", null);
            // Only an Integer value is accepted. A missing key, another numeric type or a negative
            // number falls back to 10; for example -1 gives 10 and 0 gives 0.
            Integer maxSessions = maxSessionsValue instanceof Integer ? (Integer) maxSessionsValue : null;
            int maxAmountSessionsStored = maxSessions != null && maxSessions.intValue() >= 0 ? maxSessions.intValue() : 10;
            userSessionTracker = new UserSessionTracker(executorService, clockHelper, storage, maxAmountSessionsStored);
            // The tracker listens to lifecycle events before start() is called.
            adLifecycleEventStream.a.addListener(userSessionTracker, executorService);
            userSessionTracker.start();
        } else {
            Logger.error(TAG + " - Error while retrieving mediate configuration");
        }
    }

    //endregion

    //region Control

    public AdapterPool getAdapterPool() {
        return adapterPool;
    }

    /**
     * Returns null unless the placement has a ready fill. Passing true lets an unready fill be
     * dropped and auto-requested again inside isAvailable.
     */
    public ImpressionData getImpressionData(Constants.AdType adType, int placementId) {
        if (isAvailable(adType, placementId, true)) {
            WaterfallAuditResult waterfall = getAuditResultImmediately(adType, placementId);
            if (waterfall != null && waterfall.d()) {
                NetworkResult networkResult = waterfall.e;
                // Impression data is built from the winning network result, its pricing value and
                // the session tracker.
                return j.a(
                        networkResult,
                        networkResult.getPricingValue(),
                        userSessionTracker
                );
            }
        }

        return null;
    }

    public void showAd(Constants.AdType adType, int placementId, ShowOptions showOptions) {
        // The start time is taken before the wait for the configuration, so the time the listener
        // handles includes that wait.
        long startTime = System.currentTimeMillis();
        boolean available = isAvailable(adType, placementId, false);
        // Availability is checked synchronously. Only the show itself is deferred until the
        // configuration future completes, and the passed false keeps an unready fill from
        // triggering an auto-request.
        if (available){
            mediateEndpointRequester.getConfigurationCacheFuture().addListener(
                    (config, throwable) -> showAdWhenConfigReady(placementId, adType, showOptions, startTime, config, throwable),
                    executorService
            );
        } else {
            Logger.error("Ad not fetched");
            // When nothing is available, a NOT_READY display result with
            // RequestFailure.UNAVAILABLE is sent on the stream, and a SHOW_FAILURE_NO_FILL
            // analytics event is recorded.
            DisplayResult displayError = new DisplayResult(
                    new DisplayResult.Error(
                            DisplayResult.ErrorType.NOT_READY,
                            "Ad not fetched",
                            RequestFailure.UNAVAILABLE
                    )
            );

            adLifecycleEventStream.a.sendEvent(new w1.d(adType, placementId, displayError));
            u0.a().a(adType, placementId, null);
            u0 analytics = u0.a();
            s0 event = analytics.a_3.a(t0.SHOW_FAILURE_NO_FILL);
            j1.a adTypeInfo = ((j1.a) null).a(adType);
            j1 placementInfo = new j1(null, null, adTypeInfo, placementId);
            placementInfo.a = false;
            event.e = placementInfo;
            analytics.e.a(event);
        }
    }

    /**
     * Only records the flag; no fetch is started here.
     */
    public void enableAutoRequest(int placementId) {
        Logger.debug("AutoRequestController - Enabling auto-request for " + placementId + "...");
        autoRequestController.a_3.put(placementId, Boolean.TRUE);
    }

    /**
     * Starts or joins the fetch first, then attaches result handling once the configuration
     * arrives. The null show options passed to l0 mark this as a request rather than a show.
     */
    public void requestAd(MediationRequest request) {
        long startTime = System.currentTimeMillis();
        s<WaterfallAuditResult> auditFuture = fetchWaterfall(request);
        mediateEndpointRequester.getConfigurationCacheFuture().addListener(
                (config, throwable) -> onFetchConfigReady(request, auditFuture, startTime, config, throwable),
                executorService
        );
    }

    /**
     * Mutates and returns the same request instance. The banner check uses the configured
     * placement's ad type, not the request's.
     */
    public final MediationRequest applyConfigToRequest(MediationRequest request, MediationConfig config) {
        Placement placement = config
                .getMediateResponseParser()
                .getPlacementForId(request.getPlacementId());

        if (placement.getAdType() == Constants.AdType.BANNER) {
            request.setBannerRefreshInterval(placement.getBannerRefreshInterval());
            // The no-fill refresh limit comes from the SDK configuration and defaults to 3 when
            // the key is absent.
            request.setBannerRefreshLimit(config.getMediateResponseParser().getSDKConfiguration().b()
                    .a("refresh_no_fill_limit", Integer.valueOf(3)).intValue());
        }
        // The session id is read from the config's exchange data; if the key is missing, null is
        // set.
        request.setMediationSessionId(
                (String) config.getMediateResponseParser().getExchangeData().get("mediation_session_id")
        );

        return request;
    }

    // Sends an auto-request for every given placement that has auto-requesting active
    public static void autoRequestPlacements(MediationManager manager, Collection collection, Constants.AdType adType) {
        // The collection must hold Integers; each placement is auto-requested only if the
        // controller reports auto-requesting as active for it.
        for (Integer placementId : (Collection<Integer>) collection) {
            if (manager.autoRequestController.a(adType, placementId.intValue())) {
                int id = placementId;
                manager.autoRequest(new MediationRequest(adType, id));
            }
        }
    }

    /**
     * If the configuration failed, no listener is attached, so this request's result is never
     * handled by l0.
     */
    private void onFetchConfigReady(MediationRequest request, s<WaterfallAuditResult> auditFuture, long startTime, MediationConfig config, Throwable throwable) {
        if (config != null) {
            auditFuture.addListener(
                    new l0(this, auditFuture, config, request.getAdType(), request.getPlacementId(), startTime, null),
                    executorService
            );
        } else {
            Logger.error(TAG + " - Error while retrieving mediate configuration");
        }
    }

    /**
     * On success, startAudit's future, the shared fetch future and the executor go to q.a. On
     * failure, the shared future is completed with an error result on the dummy placement, so
     * callers waiting on it and onAuditFinished still see it finish.
     */
    private void onConfigForAudit(MediationRequest request, int placementId, Constants.AdType adType, SettableFuture<WaterfallAuditResult> settableFuture, MediationConfig config, Throwable throwable) {
        if (config != null) {
            MediateResponseParser parser = config.getMediateResponseParser();
            MediationRequest configuredRequest = applyConfigToRequest(request, config);
            q.a(
                    startAudit(parser, placementId, adType, configuredRequest),
                    settableFuture,
                    executorService
            );
        } else {
            Logger.error(TAG + " - Error while retrieving mediate configuration");
            WaterfallAuditResult waterfallAuditResult = new WaterfallAuditResult(Placement.DUMMY_PLACEMENT, request);
            waterfallAuditResult.d = "Error while retrieving the configuration";
            settableFuture.set(waterfallAuditResult);
        }
    }

    /**
     * Looks up the audit future cached for this placement in the parser. If none exists, nothing
     * is shown and nothing is reported.
     */
    private void showAdWhenConfigReady(int placementId, Constants.AdType adType, ShowOptions showOptions, long startTime, MediationConfig config, Throwable throwable) {
        if (config != null) {
            AbstractFuture<WaterfallAuditResult> waterfallResponseFuture = config.getMediateResponseParser().getAuditResultFuture(placementId, adType);

            if (waterfallResponseFuture != null) {
                waterfallResponseFuture.addListener(
                        new l0(this, waterfallResponseFuture, config, adType, placementId, startTime, showOptions),
                        executorService
                );
            }
        } else {
            Logger.error(TAG + " - Error while retrieving mediate configuration");
        }
    }

    /**
     * Non-banner ads read display_timeout from the d() node for rewarded ads and the c() node for
     * other types, defaulting to 10 seconds. For example, a rewarded node holding 15 waits 15
     * seconds. Banners always use a fixed 5 seconds.
     */
    public final void scheduleDisplayTimeout(MediateResponseParser parser, final AdDisplay display, Constants.AdType adType) {
        if (adType != Constants.AdType.BANNER) {
            i2 sdkConfig = parser.getSDKConfiguration().c();
            i2 adTypeNode = adType == Constants.AdType.REWARDED ? parser.getSDKConfiguration().d() : sdkConfig;
            final int tts = adTypeNode.a("display_timeout", Integer.valueOf(10)).intValue();
            AbstractFuture<DisplayResult> displayTimer =
                    q.a(display.displayEventStream.c, executorService, tts, TimeUnit.SECONDS);
            displayTimer.addListener(
                    (displayResult, exception) -> {
                        // Only a failure caused by TimeoutException sends a timeout display result
                        // carrying the seconds waited; other failures are ignored here.
                        if (exception != null && exception.getCause() instanceof TimeoutException) {
                            display.displayEventStream.sendEvent(
                                    new DisplayResult(tts)
                            );
                        }
                    },
                    executorService
            );
        } else {
            AbstractFuture<DisplayResult> displayTimer =
                    q.a(display.displayEventStream.c, executorService, 5L, TimeUnit.SECONDS);
            displayTimer.addListener(
                    (displayResult, exception) -> {
                        if (exception != null && exception.getCause() instanceof TimeoutException) {
                            // For banners, a timeout fails the displayed-listener future instead
                            // of sending a display result.
                            display.adDisplayedListener.setException(
                                    new Exception("An unknown error occurred - the ad failed to show")
                            );
                        }
                    },
                    executorService
            );
        }
    }

    private void onAuditFinished(Pair<Constants.AdType, Integer> fetchDescription, WaterfallAuditResult result, Throwable e) {
        // The key is removed before logging so a new fetch for the placement can start right away.
        ongoingFetches.remove(fetchDescription);

        Logger.info("Waterfall Audit is finished");
        if (result != null) {
            WaterfallAuditResult.a status = ((WaterfallAuditResult.a) null).NO_FILL;
            // An error message takes priority over a network result, so a result with both d and e
            // set counts as an error.
            if (result.d != null) {
                status = ((WaterfallAuditResult.a) null).ERROR;
            } else if (result.e != null) {
                status = ((WaterfallAuditResult.a) null).FILL;
            }
            switch (status) {
                case NO_FILL:
                    Logger.info("Waterfall audit result - NO FILL");
                    break;
                case FILL:
                    String name = result.e != null ? result.e.getNetworkModel().a_3 : "";
                    Logger.info("Waterfall audit result selected network - " + name);
                    break;
                case ERROR:
                    Logger.info("Waterfall audit result error - " + result.d);
                    break;
            }
        } else {
            // This branch assumes that a null result comes with a throwable.
            String message = e.getMessage();
            Logger.info("Waterfall error - " + message);
        }
    }

    /**
     * Each placement id reported back by the audit is sent on the lifecycle stream as a w1.c
     * event.
     */
    public final SettableFuture<WaterfallAuditResult> startAudit(MediateResponseParser parser, int placementId, Constants.AdType adType, MediationRequest request) {
        final f0<Integer, Void> emitPlacementEvent = id -> emitPlacementEvent(adType, id);
        return parser.startWaterfallAudit(placementId, adType, request, pauseExpensiveWorkSignal, emitPlacementEvent);
    }

    /**
     * Returns Void so the method fits the f0<Integer, Void> shape used in startAudit.
     */
    private Void emitPlacementEvent(Constants.AdType adType, Integer placementId) {
        adLifecycleEventStream.a.sendEvent(new w1.c(adType, placementId));
        return null;
    }

    /**
     * Never blocks. Returns null if the config is still pending or failed, if the placement was
     * never fetched, or if its audit is unfinished or failed. Each get() is called only after
     * isDone() is true.
     */
    public final WaterfallAuditResult getAuditResultImmediately(Constants.AdType adType, int placementId) {
        AbstractFuture<MediationConfig> configFuture = mediateEndpointRequester.getConfigurationCacheFuture();

        if (!configFuture.isDone()) {
            Logger.debug(TAG + " - getAuditResultImmediately (" + adType + ", " + placementId + ") - the config is still being requested, not available");
            return null;
        }

        MediationConfig config;
        try {
            config = configFuture.get();
        } catch (Exception e) {
            Logger.debug(TAG + " - getAuditResultImmediately (" + adType + ", " + placementId + ") - exception getting the config, not available");
            return null;
        }

        AbstractFuture<WaterfallAuditResult> auditResultFuture = config
                .getMediateResponseParser()
                .getAuditResultFuture(placementId, adType);

        if (auditResultFuture == null) {
            Logger.debug(TAG + " - getAuditResultImmediately (" + adType + ", " + placementId + ") - the placement " + placementId + " must be fetched first");
            return null;
        } else if (!auditResultFuture.isDone()) {
            Logger.debug(TAG + " - getAuditResultImmediately (" + adType + ", " + placementId + ") - waterfall auditing is not completed yet");
            return null;
        }

        WaterfallAuditResult auditResult;
        try {
            auditResult = auditResultFuture.get();
        } catch (Exception e) {
            Logger.debug(TAG + " - getAuditResultImmediately (" + adType + ", " + placementId + ") - exception getting audit result, not available");
            return null;
        }

        return auditResult;
    }

    /**
     * True only when the audit has a fill and the network adapter reports it ready for the
     * network's own placement id. Otherwise it returns false at once, and cleanup of an unready
     * fill runs later on the executor.
     */
    public final boolean isAvailable(Constants.AdType adType, int placementId, boolean checkAutoRequest) {
        boolean ready = false;

        WaterfallAuditResult auditResult = getAuditResultImmediately(adType, placementId);

        if (auditResult != null && auditResult.d()) {
            NetworkResult network = auditResult.e;
            Logger.debug(TAG + " - there is a fill for (" + adType + ", " + placementId + ") from " + network.getNetworkAdapter().getMarketingName() + " - checking its current availability");
            ready = network.getNetworkAdapter().isReady(adType, network.getNetworkModel().getPlacementId());

            if (!ready) {
                mediateEndpointRequester.getConfigurationCacheFuture().addListener(
                        (config, throwable) -> onAvailabilityChecked(placementId, adType, checkAutoRequest, auditResult, config, throwable),
                        executorService
                );
            }
        }

        Logger.debug(TAG + " - isAvailable (" + adType + ", " + placementId + ") - " + ready);

        return ready;
    }

    /**
     * Dropping the cached placement makes getAuditResultImmediately return null until the
     * placement is fetched again. The auto-request reuses the original request stored in the audit
     * result.
     */
    private void onAvailabilityChecked(int placementId, Constants.AdType adType, boolean checkAutoRequest, WaterfallAuditResult auditResult, MediationConfig config, Throwable throwable) {
        config
                .getMediateResponseParser()
                .removeCachedPlacement(placementId, adType);

        if (checkAutoRequest && autoRequestController.a(adType, placementId)) {
            autoRequest(auditResult.b);
        }
    }

    /**
     * Sets the flag to false and then passes the placement id to the controller's a(int).
     */
    public void disableAutoRequest(int placementId) {
        Logger.debug("AutoRequestController - Disabling auto-request for " + placementId + "...");
        autoRequestController.a_3.put(placementId, Boolean.FALSE);
        autoRequestController.a(placementId);
    }

    public int getImpressionCount(Constants.AdType adType) {
        int count = 0;
        // Returns 0 unless the configuration future's a.c() check passes and a session tracker
        // exists; ad types other than ordinals 1 to 3 also count 0.
        if (mediateEndpointRequester.getConfigurationCacheFuture().a.c() && userSessionTracker != null) {
            // only these ad type ordinals have impressions tracked in the session
            switch (adType.ordinal()) {
                case 1:
                case 2:
                case 3:
                    count = userSessionTracker
                            .getCurrentSession()
                            .impressionsFor(adType);
                    break;
            }
        }
        return count;
    }

    /**
     * The mute change is deferred until the configuration future completes, and it is applied
     * whether that future succeeded or failed, since applyMuteState ignores both arguments.
     */
    public void setMuted(boolean muted) {
        mediateEndpointRequester.getConfigurationCacheFuture().addListener(
                (config, throwable) -> applyMuteState(muted, config, throwable),
                executorService
        );

    }

    private synchronized void applyMuteState(boolean muted, MediationConfig config, Throwable throwable) {
        AdapterPool adapterPool = this.adapterPool;
        ArrayList<NetworkAdapter> adapters;
        // Copies the active adapters under the pool's lock so muteAds runs without holding it.
        // Only adapters in pool.e at that moment are changed.
        synchronized (adapterPool) {
            adapters = new ArrayList<>(adapterPool.e.values());
        }
        for (NetworkAdapter adapter : adapters) {
            Logger.debug("changing mute state on adapter " + adapter.getMarketingName() + " to " + muted);
            adapter.muteAds(muted);
        }
    }
    //endregion
}
