/*
 * Builds and sends one server-side auction for a single placement, then turns the reply into a
 * fill. The fill either reuses the local waterfall's network result or starts a new network fetch.
 * requestAuction records the start time and arms a timeout on the shared resultFuture. It then
 * gathers programmatic session data from the waterfall's secondary models, assembles a JSON body
 * section by section, posts it asynchronously and blocks on the reply for the time left before the
 * deadline. handleResponse classifies the reply by its ad-type header and validates it; TMN
 * replies complete resultFuture with the audit's existing network result, while FMP replies, and
 * PMN replies through processProgrammaticResponse, go to startNetworkRequest. resultFuture is the
 * one outcome shared by the timeout listener, the error paths and the response handling, and a
 * listener registered before any of them copies it into the future that requestAuction returns.
 */
package com.fyber.fairbid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.http.FairBidHttpUtils;
import com.fyber.fairbid.http.connection.HttpClient;
import com.fyber.fairbid.http.requests.DefaultUserAgentProvider;
import com.fyber.fairbid.http.requests.JsonPostBodyProvider;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Framework;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionTracker;
import com.fyber.fairbid.user.Gender;
import com.fyber.fairbid.user.UserInfo;
import com.fyber.marketplace.fairbid.bridge.MarketplaceAuctionParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one auction's inputs and timing; startTimeMillis and completionTimeMillis are the only
 * mutable fields and are written by requestAuction and onResultReady respectively.
 */
public class AuctionRequest {
    public final AuctionLogger logger;
    /**
     * Source of the current time for the start time, for the deadline arithmetic in
     * scheduleTimeout and getRemainingTimeMillis, and for the completion time.
     */
    public final Utils.ConfigCallback clock;
    /**
     * Runs the HTTP trigger, the listener that copies resultFuture out, the timeout listener and
     * the scheduled timeout; it is also passed to each NetworkFetchTask.
     */
    public final ScheduledExecutorService executor;
    public final ContextReference contextReference;
    /**
     * Not used here except being handed unchanged to each NetworkFetchTask.
     */
    public final PauseSignal pauseSignal;

    public final boolean demandTestMode;
    /**
     * Overall budget measured from startTimeMillis; the scheduled timeout and the wait for the
     * HTTP reply both use the same deadline, startTimeMillis + timeoutMillis.
     */
    public final long timeoutMillis;
    /**
     * Its secondaryModels supply the programmatic bids sent with the request and are searched
     * again when a PMN fill comes back.
     */
    public final Waterfall waterfall;
    public final AdUnit adUnit;
    public final Placement placement;
    public final AdapterPool adapterPool;
    /**
     * Sent under mediation_auction_data.exchange_data after being wrapped in a JSONObject.
     */
    public final Map<String, Object> exchangeData;

    /**
     * Set by requestAuction just before the timeout is scheduled; it is zero until then.
     */
    public long startTimeMillis;
    /**
     * Written by onResultReady when resultFuture completes; it stays zero while the auction is
     * pending.
     */
    public long completionTimeMillis;

    /**
     * Internal outcome shared by the timeout, the error paths and the response handling. Where
     * analytics depend on completion, the code checks the boolean from setException, so those
     * reports go out only when that call returns true.
     */
    public final SettableFuture<NetworkResult> resultFuture = SettableFuture.create();

    /**
     * Create a new AuctionRequest instance.
     *
     * @param demandTestMode   indicates if test demand must be used
     * @param timeoutMillis    the overall auction timeout, in millis
     * @param waterfall        the waterfall
     * @param placement        the placement
     * @param adUnit           contains the exchange url
     * @param exchangeData     the data being sent along with this auction request
     * @param adapterPool      the adapter pool containing the exchange adapter
     * @param pauseSignal      the pause signal handed to the network fetch task
     * @param executor         the executor running this task
     * @param contextReference used to access the device's context
     * @param clock            provides the current time
     */
    public AuctionRequest(boolean demandTestMode,
                          long timeoutMillis,
                          Waterfall waterfall,
                          Placement placement,
                          AdUnit adUnit,
                          Map<String, Object> exchangeData,
                          AdapterPool adapterPool,
                          PauseSignal pauseSignal,
                          ScheduledExecutorService executor,
                          ContextReference contextReference,
                          Utils.ConfigCallback clock) {
        // Fields are stored as given with no null checks, though placement is dereferenced at once
        // for the logger.
        this.demandTestMode = demandTestMode;
        this.timeoutMillis = timeoutMillis;
        this.waterfall = waterfall;
        this.placement = placement;
        this.adUnit = adUnit;
        this.exchangeData = exchangeData;
        this.adapterPool = adapterPool;
        this.pauseSignal = pauseSignal;
        this.executor = executor;
        this.contextReference = contextReference;
        this.clock = clock;
        // The logger receives this instance while the constructor is still running; every other
        // field is already assigned by this point.
        logger = new AuctionLogger(placement.getName(), placement.getAdType(), this);
    }

    /**
     * Start the Auction request.
     *
     * @return a SettableFuture completed with the result of the auction
     */
    public SettableFuture<NetworkResult> requestAuction(final WaterfallAuditResult auditResult) {
        // Runs the whole request on the calling thread and returns only after the reply was
        // handled, the wait timed out or the request failed. The returned outer future is separate
        // from resultFuture and is completed on the executor once resultFuture has an outcome.
        final SettableFuture<NetworkResult> future = SettableFuture.create();
        // Registered before the timeout is scheduled and before anything can set resultFuture, so
        // no outcome of resultFuture is missed.
        resultFuture.addListener(new Runnable() {
            @Override
            public void run() {
                onResultReady(future);
            }
        }, executor);

        Logger.debug(logger.format("go"));

        // The start time must be set before scheduleTimeout, which computes its delay from it.
        startTimeMillis = clock.currentTimeMillis();
        scheduleTimeout(auditResult);

        // generate a list of PMN bids if any are available
        List<NetworkModel> secondaryModels = waterfall.secondaryModels;
        Constants.AdType adType = placement.getAdType();
        ArrayList<ProgrammaticNetworkInfo> programmaticNetworkInfoList = new ArrayList<>();
        // A model contributes a bid only when its adapter is programmatic, supports this
        // placement's ad type, treats the model's placement id as programmatic and returns session
        // info. A model whose adapter is missing from the pool is skipped without a warning.
        for (NetworkModel model : secondaryModels) {
            NetworkAdapter adapter;
            // Every pool lookup in this class synchronizes on the pool object itself.
            synchronized (adapterPool) {
                adapter = adapterPool.get(model.networkId, true);
            }
            if (adapter != null) {
                if (adapter instanceof ProgrammaticNetworkAdapter) {
                    ProgrammaticNetworkAdapter programmaticAdapter = (ProgrammaticNetworkAdapter) adapter;
                    String placementId = model.getPlacementId();
                    if (programmaticAdapter.getAllProgrammaticAdTypeCapabilities().contains(adType) && programmaticAdapter.getConfiguration().isProgrammatic(placementId)) {
                        ProgrammaticSessionInfo programmaticSessionInfo = programmaticAdapter.getProgrammaticSessionInfo(model);
                        // A qualifying adapter without session info adds no bid, but the continue
                        // below still skips the warning.
                        if (programmaticSessionInfo != null) {
                            programmaticNetworkInfoList.add(new ProgrammaticNetworkInfo(
                                    model.networkId,
                                    programmaticSessionInfo.sessionId,
                                    model.getPlacementId(),
                                    programmaticSessionInfo.sessionData,
                                    model.bidderSettings
                            ));
                        }
                        continue;
                    }
                }
                // Reached when the adapter exists but is not programmatic, lacks the ad type, or
                // does not treat this placement id as programmatic.
                logger.format("NetworkModel[%s] is defined as PMN for %s [%s] and ad type [%s], but does not support it!", model.networkId, adapter.getInstanceNameResource(), model.getPlacementId(), adType);
            }
        }

        NetworkAdapter marketplaceAdapter;
        synchronized (adapterPool) {
            // The exchange adapter is fetched by the FYBERMARKETPLACE canonical name and cast to
            // MarketplaceInterstitialAdapter. Its bridge supplies the auction parameters here and,
            // later, the user agent for the HTTP call.
            marketplaceAdapter = adapterPool.get(Network.FYBERMARKETPLACE.getCanonicalName(), true);
        }
        MarketplaceInterstitialAdapter marketplaceInterstitialAdapter = (MarketplaceInterstitialAdapter) marketplaceAdapter;
        // Auction parameters are keyed by the placement id as a string; for example, placement 123
        // gives "123".
        MarketplaceAuctionParameters auctionParameters = marketplaceInterstitialAdapter.bridge.getAuctionParameters(String.valueOf(placement.getId()));

        // register tracked metrics
        UserSessionTracker userSessionTracker = MediationManager.getInstance().userSessionTracker;
        // The auction is counted in the session tracker as soon as the request starts, whatever
        // its outcome.
        userSessionTracker.trackAuction();

        // prepare the json request body
        AuctionRequestBody auctionRequestBody = new AuctionRequestBody(auctionParameters);

        // client params
        JSONObject clientParams = new JSONObject();
        // Each body section is built in its own try block and attached to the body as the block's
        // last step. A JSON error therefore drops only that section, and the rest of the request
        // still goes out.
        try {
            Integer ageFromBirthdate = UserInfo.getAgeFromBirthdate();
            // Age is sent only when known and non-negative; null or a negative value leaves the
            // key out.
            if (ageFromBirthdate != null && ageFromBirthdate.intValue() >= 0) {
                clientParams.put("age", ageFromBirthdate);
            }
            Gender gender = UserInfo.getGender();
            // Any gender other than MALE or FEMALE is omitted.
            if (gender == Gender.MALE || gender == Gender.FEMALE) {
                clientParams.put("gender", gender.code);
            }
            // A non-empty system property adds distributor_id; an absent or empty property leaves
            // it out.
            String distributorId = System.getProperty("fairbid.exchange.testEnvironmentConfiguration.portal");
            if (!TextUtils.isEmpty(distributorId)) {
                clientParams.put("distributor_id", distributorId);
            }
            clientParams.put("bundle_id", auctionRequestBody.deviceParameters.getBundleId());
            Context context = contextReference.getApp();
            Utils.AdvertisingData advertisingData = Utils.getAdvertisingData(context);
            // The advertising id comes from Utils.getAdvertisingData when it returns data,
            // otherwise from the device parameters. The same choice decides do_not_track below, so
            // both values come from one source.
            if (advertisingData != null) {
                clientParams.put("android_advertising_id", advertisingData.advertisingId);
            } else {
                clientParams.put("android_advertising_id", auctionRequestBody.deviceParameters.getAdvertisingId());
            }
            JSONObject privacyParams = new JSONObject();
            SharedPreferences sharedPreferences = context.getSharedPreferences("fairbid.privacy", Context.MODE_PRIVATE);
            // Consent is true only when the stored int is exactly 1. A missing key reads as -1 and
            // yields false, as does 0.
            privacyParams.put("gdpr_privacy_consent", sharedPreferences.getInt("gdpr_consent", -1) == 1);
            String gdprConsentString = sharedPreferences.getString("gdpr_consent_string", null);
            // The consent string and the US privacy string are sent only when stored; a missing
            // key reads as null and the field is omitted.
            if (gdprConsentString != null) {
                privacyParams.put("gdpr_consent_string", gdprConsentString);
            }
            String usPrivacyString = sharedPreferences.getString("iab_us_privacy_string", null);
            if (usPrivacyString != null) {
                privacyParams.put("us_privacy", usPrivacyString);
            }
            boolean limitTrackingEnabled = auctionRequestBody.deviceParameters.isLimitTrackingEnabled();
            privacyParams.put("do_not_track", advertisingData != null ? advertisingData.limitAdTracking : limitTrackingEnabled);
            clientParams.put("privacy", privacyParams);
            String rawUserId = UserInfo.getRawUserId();
            if (rawUserId != null) {
                clientParams.put("publisher_supplied_user_id", rawUserId);
            }
            auctionRequestBody.body.put("client_params", clientParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting client params to json", e);
        }

        // sdk params
        JSONObject sdkParams = new JSONObject();
        try {
            // The api, protocols and mimes arrays are each added only when their list is non-null;
            // an empty list still yields an empty array.
            List<Integer> supportedApis = auctionRequestBody.sdkParameters.getSupportedApis();
            if (supportedApis != null) {
                JSONArray array = new JSONArray();
                for (Integer api : supportedApis) {
                    array.put(api);
                }
                sdkParams.put("api", array);
            }
            List<Integer> supportedProtocols = auctionRequestBody.sdkParameters.getSupportedProtocols();
            if (supportedProtocols != null) {
                JSONArray array = new JSONArray();
                for (Integer protocol : supportedProtocols) {
                    array.put(protocol);
                }
                sdkParams.put("protocols", array);
            }
            List<String> supportedMimes = auctionRequestBody.sdkParameters.getSupportedMimes();
            if (supportedMimes != null) {
                JSONArray array = new JSONArray();
                for (String mime : supportedMimes) {
                    array.put(mime);
                }
                sdkParams.put("mimes", array);
            }
            auctionRequestBody.body.put("sdk_params", sdkParams);
        } catch (JSONException | NumberFormatException e) {
            Logger.error("AuctionRequestBody - Error when converting sdk params to json", e);
        }

        // device params
        JSONObject deviceParams = new JSONObject();
        try {
            deviceParams.put("height", auctionRequestBody.deviceParameters.getHeight());
            deviceParams.put("width", auctionRequestBody.deviceParameters.getWidth());
            deviceParams.put("language", auctionRequestBody.deviceParameters.getLanguage());
            deviceParams.put("device_model", auctionRequestBody.deviceParameters.getDeviceModel());
            deviceParams.put("framework_name", Framework.framework);
            List<String> inputLanguages = auctionRequestBody.deviceParameters.getInputLanguages();
            if (inputLanguages != null) {
                JSONArray array = new JSONArray();
                for (String inputLanguage : inputLanguages) {
                    array.put(inputLanguage);
                }
                deviceParams.put("input_languages", array);
            }
            auctionRequestBody.body.put("device_params", deviceParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting device params to json", e);
        }

        // location params
        JSONObject locationParams = new JSONObject();
        try {
            // Location fields are written without null checks; org.json's put with a null value
            // removes the key, so a null field is simply absent.
            locationParams.put("mobile_country_code", auctionRequestBody.deviceParameters.getMobileCountryCode());
            locationParams.put("mobile_network_code", auctionRequestBody.deviceParameters.getMobileNetworkCode());
            locationParams.put("network", auctionRequestBody.deviceParameters.getNetwork());
            locationParams.put("latitude_longitude", auctionRequestBody.deviceParameters.getLatitudeLongitude());
            locationParams.put("vertical_accuracy", auctionRequestBody.deviceParameters.getVerticalAccuracy());
            locationParams.put("horizontal_accuracy", auctionRequestBody.deviceParameters.getHorizontalAccuracy());
            locationParams.put("time_accuracy", auctionRequestBody.deviceParameters.getTimeAccuracy());
            locationParams.put("carrier", auctionRequestBody.deviceParameters.getCarrier());
            auctionRequestBody.body.put("location_params", locationParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting location params to json", e);
        }

        // request params
        JSONObject requestParams = new JSONObject();
        try {
            // A system property equal to PMN_ENABLED turns on test demand independently of
            // demandTestMode, which adds the same flag further down.
            if (TextUtils.equals(System.getProperty("fairbid.exchange.testEnvironmentConfiguration.pmnTestMode"),
                    "PMN_ENABLED")) {
                requestParams.put("demand_test_ad", true);
            }
            requestParams.put("version", "2.2.0-fairbid-android-3.11.0");
            // secure is 1 when cleartext traffic is not permitted and 0 when it is.
            requestParams.put("secure", !FairBidHttpUtils.isCleartextPermitted() ? 1 : 0);
            requestParams.put("supported_types_bitwise", auctionRequestBody.sdkParameters.getSupportedTypesBitwise());
            auctionRequestBody.body.put("request_params", requestParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting client params to json", e);
        }

        // unit params
        int placementId = placement.getId();
        int unitId = adUnit.id;
        JSONObject unitParams = new JSONObject();
        try {
            unitParams.put("app_version", auctionRequestBody.deviceParameters.getAppVersion());
            unitParams.put("placement_id", placementId);
            unitParams.put("unit_id", unitId);
            auctionRequestBody.body.put("unit_params", unitParams);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting unit params to json", e);
        }

        // set mediation auction data params
        JSONObject mediationAuctionData = new JSONObject();
        try {
            // mediation_bids come from the audit result, and pmn_bids come from the list collected
            // at the top of this method.
            mediationAuctionData.put("mediation_bids", auctionRequestBody.mediationBids(auditResult));
            mediationAuctionData.put("pmn_bids", auctionRequestBody.pmnBids(programmaticNetworkInfoList));
            mediationAuctionData.put("exchange_data", new JSONObject(exchangeData));
            auctionRequestBody.body.put("mediation_auction_data", mediationAuctionData);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting mediation auction data to json", e);
        }

        // set contextual data params
        Constants.AdType auditAdType = auditResult.placement.getAdType();
        // The time is read once, so every session figure is computed against the same instant.
        long currentTimeMillis = clock.currentTimeMillis();
        JSONObject contextualData = new JSONObject();
        try {
            contextualData.put("user_sessions", auctionRequestBody.userSessions(userSessionTracker, auditAdType, currentTimeMillis));
            auctionRequestBody.body.put("contextual_data", contextualData);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when converting contextual data to json", e);
        }

        // The entry is attached as returned by the auction parameters; a failure here drops only
        // this key.
        JSONObject marketplaceEntry = auctionParameters.getMarketplaceEntry();
        try {
            auctionRequestBody.body.put("marketplace_sdk_params", marketplaceEntry);
        } catch (JSONException e) {
            Logger.error("AuctionRequestBody - Error when adding Marketplace SDK params to json", e);
        }

        if (demandTestMode) {
            try {
                // With demandTestMode, the request_params object built above is read back and
                // extended with demand_test_ad, so its version, secure and supported types fields
                // are kept.
                JSONObject testRequestParams = (JSONObject) auctionRequestBody.body.get("request_params");
                if (testRequestParams == null) {
                    testRequestParams = new JSONObject();
                }
                testRequestParams.put("demand_test_ad", true);
                auctionRequestBody.body.put("request_params", testRequestParams);
            } catch (JSONException e) {
                Logger.error("AuctionRequestBody - Error when converting request params to json", e);
            }
        }

        JsonPostBodyProvider jsonPostBodyProvider = new JsonPostBodyProvider(auctionRequestBody.body);

        // A non-empty endpoint system property overrides the ad unit's exchange URL.
        String exchangeUrl = System.getProperty("fairbid.exchange.endpoint");
        // check if system property is available

        if (TextUtils.isEmpty(exchangeUrl)) {
            exchangeUrl = adUnit.exchangeUrl;
        }

        // schedule request

        SettableFuture<RequestParams> responseFuture = SettableFuture.create();
        // The handler completes responseFuture and keeps the HTTP status code, which the error
        // path below reads to tell a 204 no-fill apart from other failures.
        AuctionResponseHandler auctionResponseHandler = new AuctionResponseHandler(responseFuture);

        Logger.debug("Requesting " + placement.getAdType().toString().toLowerCase(Locale.ENGLISH)
                + " from Fyber Marketplace - " + exchangeUrl);

        // The AUCTION_REQUEST analytics event is sent before the HTTP call starts.
        AnalyticsManager requestAnalytics = AnalyticsManager.getInstance();
        AnalyticsEvent requestEvent = requestAnalytics.eventFactory.create(AnalyticsEventType.AUCTION_REQUEST);
        requestEvent.placementData = requestAnalytics.toPlacementData(auditResult.mediationRequest);
        requestEvent.auctionData = new AuctionEventData(auditResult.getRequestId());
        requestAnalytics.eventSender.submit(requestEvent);

        // trigger hands the call to the executor, so this method goes straight on to the blocking
        // wait below.
        HttpClient.createHttpConnectionBuilder(exchangeUrl)
                .withResponseHandler(auctionResponseHandler)
                .withPostBodyProvider(jsonPostBodyProvider)
                .withUserAgentProvider(new DefaultUserAgentProvider(marketplaceInterstitialAdapter.bridge))
                .build()
                .trigger(executor);

        // The wait uses the time left until the shared deadline; for example, a 3000 ms timeout
        // with 400 ms spent building the body leaves 2600 ms.
        try {
            // wait for the response no longer than the time left until the auction timeout
            RequestParams responseParams = responseFuture.get(getRemainingTimeMillis(), TimeUnit.MILLISECONDS);
            // A null response sets nothing here, leaving resultFuture to the scheduled timeout.
            if (responseParams != null) {
                logger.format("Request success - returned response - %s", responseParams.body.toString());
                handleResponse(responseParams, auditResult);
            }

        } catch (TimeoutException e) {
            // A timeout here reports analytics only when setException returns true; if the
            // scheduled timeout completed the future first, onTimeout has already reported it.
            Logger.debug(logger.format("Auction request timed out"));
            if (resultFuture.setException(e)) {
                AnalyticsManager.getInstance().reportAuctionTimeout(auditResult);
            }
        } catch (InterruptedException | ExecutionException e) {
            logger.format("Auction - exception performing the request %s", e.getLocalizedMessage());
            // Status 204 is treated as no fill: a no-fill event is sent and resultFuture fails
            // with the same exception, without the server-error report.
            if (auctionResponseHandler.statusCode == 204) {
                Logger.automation("Auction finished with no fill for " + auditResult.placement.getAdType());
                AnalyticsManager noFillAnalytics = AnalyticsManager.getInstance();
                AnalyticsEvent noFillEvent = noFillAnalytics.eventFactory.create(AnalyticsEventType.AUCTION_NO_FILL);
                noFillEvent.placementData = noFillAnalytics.toPlacementData(auditResult.mediationRequest);
                noFillEvent.auctionData = new AuctionEventData(auditResult.getRequestId());
                noFillAnalytics.eventSender.submit(noFillEvent);
                resultFuture.setException(e);
            } else {
                // Any other failure reports a server error, again only when setException returns
                // true.
                if (resultFuture.setException(e)) {
                    AnalyticsManager.getInstance().reportAuctionServerError(auctionResponseHandler, auditResult);
                }
            }
        }
        return future;
    }

    /**
     * Records the completion time and chains the now-final resultFuture into the outer future on
     * the executor; it is invoked from the listener added in requestAuction.
     */
    private void onResultReady(SettableFuture<NetworkResult> future) {
        completionTimeMillis = clock.currentTimeMillis();
        // now that resultFuture has a final value, copy it to the "outer" future
        ConfigResolver.chain(resultFuture, future, executor);
    }

    /**
     * The delay is the remaining budget; for example, startTimeMillis 10000, timeoutMillis 5000
     * and a current time of 10020 give 4980 ms. The listener receives either a value or a
     * throwable and passes both to onTimeout.
     */
    public final void scheduleTimeout(final WaterfallAuditResult auditResult) {
        long delay = (startTimeMillis + timeoutMillis) - clock.currentTimeMillis();

        logger.format("setting timeout for %d millis", delay);

        ConfigResolver.schedule(resultFuture, executor, delay, TimeUnit.MILLISECONDS)
                .addListener((networkResult, t) -> onTimeout(auditResult, networkResult, t), executor);
    }

    /**
     * Only the throwable case is handled. It is wrapped in a TimeoutException whose message
     * includes the throwable, and the timeout is reported only when setException returns true. A
     * value without a throwable is ignored.
     */
    private void onTimeout(WaterfallAuditResult auditResult, NetworkResult value, Throwable t) {
        if (t != null) {
            final TimeoutException exception = new TimeoutException("Auction timeout - " + t);
            if (resultFuture.setException(exception)) {
                AnalyticsManager.getInstance().reportAuctionTimeout(auditResult);
            }
        }
    }

    /**
     * Turns a reply into AuctionData, validates it and stores it on the audit result. It then
     * completes resultFuture directly for TMN replies and failures, or hands PMN and FMP fills on
     * toward a network fetch.
     */
    public final void handleResponse(RequestParams responseParams, WaterfallAuditResult auditResult) {
        JSONObject responseJson = responseParams.body;
        Map<String, String> headers = responseParams.headers;


        // Header values 4, 6 and 8 select FMP, 11 selects PMN and 14 selects TMN. Any other
        // number, a non-numeric value, or a missing or empty header leaves UNKNOWN.
        String adTypeHeader = headers.get("X-IA-Ad-Type");
        AuctionData.Type adType = AuctionData.Type.UNKNOWN;
        if (!TextUtils.isEmpty(adTypeHeader)) {
            try {
                int type = Integer.parseInt(adTypeHeader);
                switch (type) {
                    case 4:
                    case 6:
                    case 8:
                        adType = AuctionData.Type.FMP;
                        break;
                    case 11:
                        adType = AuctionData.Type.PMN;
                        break;
                    case 14:
                        adType = AuctionData.Type.TMN;
                        break;
                    default:
                        adType = AuctionData.Type.UNKNOWN;
                }
            } catch (NumberFormatException e) {
                adType = AuctionData.Type.UNKNOWN;
            }
        }

        // instantiate AuctionData
        AuctionData auctionData;

        TrackingUrls trackingUrls;
        // For FMP only the reply's completion URL is kept, and the impression and click URLs come
        // from TrackingUrls.EMPTY; for example, a reply carrying all three URLs keeps just its
        // completion URL.
        if (adType == AuctionData.Type.FMP) {
            // special case: the FMP ad type keeps only the completion URL of the response
            String completionUrl = TrackingUrls.parse(responseJson).completionUrl;
            trackingUrls = new TrackingUrls(TrackingUrls.EMPTY.impressionUrl, TrackingUrls.EMPTY.clickUrl, completionUrl);
        } else {
            trackingUrls = TrackingUrls.parse(responseJson);
        }

        String sessionId = headers.get("X-IA-Session");
        JSONObject auctionJson = Utils.getJSONEntryOrEmpty(responseJson, "auction");
        // The price defaults to 0.0 when pricing_value is absent.
        double price = auctionJson.optDouble("pricing_value", 0.);

        // A TMN reply needs only the session id, the tracking URLs and the price; the ad, auction
        // and fallback fields are not parsed for it.
        if (adType == AuctionData.Type.TMN) {
            auctionData = new AuctionData(sessionId, trackingUrls, price, adType, headers);
        } else {
            // parse response and initialize the AuctionData
            boolean hasAd = responseJson.has("ad");
            // rawAuction is null when the reply has no auction key, since optJSONObject returns
            // null for a missing key.
            JSONObject rawAuction = responseJson.optJSONObject("auction");
            JSONObject mediationFallbackJson = responseJson.optJSONObject("mediation_fallback");
            // Fallback URLs exist only when the reply carries mediation_fallback; otherwise they
            // stay null and no fallback is applied later.
            TrackingUrls fallbackUrls = mediationFallbackJson != null ? TrackingUrls.parse(mediationFallbackJson) : null;

            JSONObject adJson = Utils.getJSONEntryOrEmpty(responseJson, "ad");
            // markup is null when the ad object has no markup field.
            String markup = adJson.optString("markup", null);


            if (adType == AuctionData.Type.FMP) {
                // extract header if any
                String adomain = headers.get("X-IA-Adomain");
                String creativeId = headers.get("X-IA-Creative-ID");
                String campaignId = headers.get("X-IA-Campaign-ID");
                String adNetwork = headers.get("X-IA-AdNetwork");

                auctionData = new AuctionData(sessionId, trackingUrls, adomain, creativeId, campaignId, adNetwork, price, hasAd, rawAuction, adType, fallbackUrls, markup, headers);

            } else if (adType == AuctionData.Type.PMN) {
                JSONObject rawPmn = Utils.getJSONEntryOrEmpty(responseJson, "pmn");
                auctionData = new AuctionData(sessionId, trackingUrls, rawPmn, price, hasAd, rawAuction, adType, fallbackUrls, markup, headers);
            } else {
                // Fall back to UNKNOWN AdType
                auctionData = new AuctionData();
            }
        }
        // validate auction data

        AuctionData.Validation validation = auctionData.validate();
        // An invalid reply is reported according to its type and fails resultFuture with the
        // validation message. TMN has no case in the switch, so an invalid TMN reply only fails
        // the future.
        if (!validation.isValid()) {
            final AuctionData.Type finalAdType = auctionData.adType;
            AuctionData.Validation finalValidation = auctionData.validate();
            switch (finalAdType) {
                case PMN:
                    AnalyticsManager.getInstance().reportAuctionPmnResponseFailure(auditResult, auctionData, finalValidation.getMessage());
                    break;
                case FMP:
                    AnalyticsManager.getInstance().reportFmpResponseFailure(auditResult, auctionData, finalValidation.getMessage());
                    break;
                case UNKNOWN:
                    AnalyticsManager.getInstance().reportAuctionServerError(null, auditResult);
                    break;
            }

            resultFuture.setException(new Exception(validation.getMessage()));
            return;
        }

        // log the tracking urls when the auction returned any
        if (TrackingUrls.EMPTY != auctionData.trackingUrls) {
            // The check above compares references, so URLs are logged unless the data holds the
            // shared EMPTY instance itself.
            final TrackingUrls trackingUrlsFinal = auctionData.trackingUrls;
            Logger.automation(String.format("[%s] Tracking URLs: impression=%s click=%s completion=%s",
                    auditResult.placement.getAdType().name(),
                    trackingUrlsFinal.impressionUrl,
                    trackingUrlsFinal.clickUrl,
                    trackingUrlsFinal.completionUrl));
        }

        AuctionData.Type auctionDataAdType = auctionData.adType;
        // The audit result keeps the parsed data from here on, including on the later failure
        // paths.
        auditResult.auctionData = auctionData;

        // A TMN reply completes the auction with the audit's existing network result instead of
        // starting a fetch, after copying the reply's tracking URLs and session id onto that
        // result.
        if (auctionDataAdType == AuctionData.Type.TMN) {
            AnalyticsManager tmnAnalytics = AnalyticsManager.getInstance();
            AnalyticsEvent tmnEvent = tmnAnalytics.eventFactory.create(AnalyticsEventType.AUCTION_TMN_FILL_RESPONSE);
            tmnEvent.placementData = tmnAnalytics.toPlacementData(auditResult.mediationRequest);
            tmnEvent.auctionData = new AuctionEventData(auditResult.getRequestId());
            tmnAnalytics.eventSender.submit(tmnEvent);

            // a TMN fill can only be returned when there is a local TMN fill
            if (!auditResult.hasLocalTmnFill()) {
                // Without a local TMN fill on the audit, the TMN reply fails the auction.
                resultFuture.setException(new Exception("Auction replied with a TMN fill but there is no local TMN fill"));
                return;
            }

            TrackingUrls tmnTrackingUrls = auctionData.trackingUrls;
            if (auditResult.networkResult != null) {
                // networkResult may be null; the URLs and impression id are set only when it is
                // present, but resultFuture is set with it either way.
                auditResult.networkResult.setTrackingUrls(tmnTrackingUrls);
            }
            String tmnSessionId = auctionData.sessionId;
            if (auditResult.networkResult != null) {
                auditResult.networkResult.setImpressionId(tmnSessionId);
            }

            Logger.automation("Auction finished with a TMN fill for " + auditResult.placement.getAdType());

            resultFuture.set(auditResult.networkResult);
            return;
        }
        // apply the fallback urls, if any
        TrackingUrls fallbackUrls = auctionData.fallbackUrls;
        // For non-TMN replies with fallback URLs, the audit's network result receives those URLs,
        // and the session id as its impression id, before any fetch starts.
        if (fallbackUrls != null) {
            if (auditResult.networkResult != null) {
                auditResult.networkResult.setTrackingUrls(fallbackUrls);
            }
            String fallbackSessionId = auctionData.sessionId;
            if (auditResult.networkResult != null) {
                auditResult.networkResult.setImpressionId(fallbackSessionId);
            }
        }

        if (auctionDataAdType == AuctionData.Type.PMN) {
            try {
                // The PMN ad is built from the pmn and auction JSON plus the parsed price; a
                // JSONException reports a PMN response failure and fails resultFuture.
                PMNAd pmnAd = PMNAd.fromPmnDataResponse(auctionData.pmnJson, auctionData.auctionJson, auctionData.price);
                processProgrammaticResponse(pmnAd, auditResult, auctionData);
            } catch (JSONException e) {
                final String description = "There was a problem parsing the json for a programmatic response";
                AnalyticsManager.getInstance().reportAuctionPmnResponseFailure(auditResult, auctionData, description);
                resultFuture.setException(new Exception(description));
            }
        } else if (auctionDataAdType == AuctionData.Type.FMP) {
            // Create the ExchangePricing object
            ExchangePricing exchangePricing = new ExchangePricing(responseParams.body, responseParams.headers, auctionData.price);
            // The CPM for the model below comes from ExchangePricing, which is built from the full
            // body, the headers and the parsed price.
            double cpm = exchangePricing.price;

            Constants.AdType adType1 = auditResult.placement.getAdType();
            // The exchange's model is built here rather than taken from the waterfall. It uses the
            // ad unit id and placement name, an empty list and map, and a timeout config parsed
            // from an empty JSON object.
            NetworkModel networkModel = new NetworkModel(
                    Network.FYBERMARKETPLACE.getCanonicalName(),
                    -1,
                    adType1,
                    NetworkModel.Source.FYBER_MARKET_PLACE,
                    adUnit.id,
                    placement.getName(),
                    Collections.emptyList(),
                    Collections.emptyMap(),
                    cpm,
                    TmnTimeoutConfig.fromJson(new JSONObject()),
                    0
            );

            // get the adapter for the exchange
            NetworkAdapter exchangeAdapter;
            synchronized (adapterPool) {
                exchangeAdapter = adapterPool.get(networkModel.networkId, true);
            }
            // Without the exchange adapter the FMP fill cannot be fetched, so the failure is
            // reported and resultFuture fails.
            if (exchangeAdapter == null) {
                AnalyticsManager.getInstance().reportFmpResponseFailure(auditResult, auctionData, "The Marketplace adapter could not be found");
                resultFuture.setException(new Exception("Exchange adapter is missing"));
                return;
            }

            // send success event
            AnalyticsManager fmpAnalytics = AnalyticsManager.getInstance();
            AnalyticsEvent fmpEvent = fmpAnalytics.withAuctionResponse(
                    fmpAnalytics.eventFactory.create(AnalyticsEventType.AUCTION_FMP_RESPONSE_SUCCESS), null, auditResult, auctionData);
            fmpAnalytics.eventSender.submit(fmpEvent);


            // The fetch options mark this as a programmatic fetch and carry the exchange pricing
            // and the placement; this path sets no pmnAd.
            FetchOptions.Builder builder = FetchOptions.builder(networkModel.networkId, placement.getAdType(), new OnLoadedListener());


            // set the placementId
            builder.placementId = networkModel.getPlacementId();
            builder.programmaticPmnAd = true;
            builder.exchangePricing = exchangePricing;
            builder.placement = placement;


            FetchOptions fetchOptions = new FetchOptions(builder);

            Logger.debug(logger.format("processExchangeResponse [" + placement.getAdType() + "]"));
            // The audit tag is the X-IA-AdNetwork header value, which may be null.
            startNetworkRequest(exchangeAdapter, networkModel, fetchOptions, auditResult, auctionData, auctionData.adNetwork);
        }
    }

    /**
     * Looks up the adapter named by the PMN ad, then the first secondary waterfall model with the
     * same canonical name, and starts the fetch with that model. A missing or non-programmatic
     * adapter, or no matching model, reports a PMN failure and fails resultFuture.
     */
    public final void processProgrammaticResponse(PMNAd pmnAd, WaterfallAuditResult auditResult, AuctionData auctionData) {
        Logger.debug(logger.format("processProgrammaticResponse called for : [" + pmnAd + "]"));
        String networkId = pmnAd.getPmnId();
        NetworkAdapter exchangeAdapter;
        synchronized (adapterPool) {
            exchangeAdapter = adapterPool.get(networkId, true);
        }
        // instanceof is also false for a null adapter, so a network id missing from the pool takes
        // the else branch.
        if (exchangeAdapter instanceof ProgrammaticNetworkAdapter) {

            // find the waterfall model of this programmatic network to retrieve the placementId
            final String adNetworkName = exchangeAdapter.getCanonicalName();
            NetworkModel fetchModel = null;
            // Only the first matching model is used; later models with the same network id are
            // ignored.
            int size = waterfall.secondaryModels.size();
            for (int i = 0; i < size; i++) {
                NetworkModel curModel = waterfall.secondaryModels.get(i);
                if (adNetworkName.equals(curModel.networkId)) {
                    fetchModel = curModel;
                    break;
                }
            }

            if (fetchModel != null) {
                // send success event
                AnalyticsManager pmnAnalytics = AnalyticsManager.getInstance();
                AnalyticsEvent pmnEvent = pmnAnalytics.withAuctionResponse(
                        pmnAnalytics.eventFactory.create(AnalyticsEventType.AUCTION_PMN_RESPONSE_SUCCESS), fetchModel, auditResult, auctionData);
                pmnAnalytics.eventSender.submit(pmnEvent);

                FetchOptions.Builder builder = FetchOptions.builder(fetchModel.networkId, placement.getAdType(), new OnLoadedListener());

                // set the placementId
                builder.placementId = fetchModel.getPlacementId();
                builder.programmaticPmnAd = true;
                builder.pmnAd = pmnAd;
                builder.placement = placement;

                FetchOptions fetchOptions = new FetchOptions(builder);

                Logger.debug(logger.format("processExchangeAdResponseProgrammatic success for network: " + networkId + " [" + placement.getAdType() + "]"));

                // The audit tag is the adapter's marketing name followed by " bidder".
                startNetworkRequest(exchangeAdapter, fetchModel, fetchOptions, auditResult, auctionData, exchangeAdapter.getMarketingName() + " bidder");
            } else {
                // log network missing from the waterfall event
                AnalyticsManager.getInstance().reportAuctionPmnResponseFailure(auditResult, auctionData, "The waterfall doesn't contain this network as a programmatic one");
                final String warning = "There was an issue retrieving the proper network configuration from the waterfall";
                Logger.debug(logger.format(warning));
                resultFuture.setException(new Exception(warning));
            }
        } else {
            // log exchange no adapter event
            AnalyticsManager.getInstance().reportAuctionPmnResponseFailure(auditResult, auctionData, "The programmatic adapter could not be found");
            final String reason = "processExchangeAdResponseProgrammatic cannot find PMN adapter for " + networkId;
            Logger.debug(logger.format(reason));
            resultFuture.setException(new Exception(reason));
        }
    }

    /**
     * Creates a NetworkFetchTask with this request, its pause signal and its executor, and runs it
     * directly on the current thread rather than submitting it to the executor.
     */
    public final void startNetworkRequest(NetworkAdapter exchangeAdapter, NetworkModel networkModel, FetchOptions fetchOptions, WaterfallAuditResult auditResult, AuctionData auctionData, String auditTag) {
        Logger.debug(logger.format("startNetworkRequest called for adapter: " + exchangeAdapter.getCanonicalName() + '[' + fetchOptions.getAdType() + ']'));
        NetworkFetchTask networkFetchTask = new NetworkFetchTask(this, pauseSignal, executor, exchangeAdapter, fetchOptions, networkModel, auditResult, auctionData, auditTag);
        networkFetchTask.run();
    }

    /**
     * Time left until startTimeMillis + timeoutMillis; it is negative once the deadline has
     * passed, for example start 1000, timeout 500 and now 1600 give -100.
     */
    public final long getRemainingTimeMillis() {
        return (startTimeMillis + timeoutMillis) - clock.currentTimeMillis();
    }
}
