/*
 * Hosts a WVJBWebView that loads a saved URL and exchanges messages with the page: JsBridgeHandler
 * receives calls from it, and JsMessageSender (jsBridge) sends events to it. Play Billing purchase
 * updates are consumed and, when they match skuDetails, reported to the page. Offerwall ads are
 * set up by initFairBid once an ad id exists and isReady is set. handleEvent shows them, and their
 * availability and closing reach the page through fairBidListener. startPayment launches
 * PayActivity and stores the page's callback, which onActivityResult answers. onCreate also
 * configures remote logging and submits one startup entry, while the lifecycle callbacks forward
 * to IronSource and Tapjoy and manage the billing connection.
 */
package com.web.base.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.ironsource.mediationsdk.IronSource;
import com.tapjoy.Tapjoy;
import com.web.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.text.StringHelper;

import app.core.AppInfoManager;
import app.main.iab.billing.BillingManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import app.logging.remote.LogClient;
import app.logging.remote.LogConfig;
import app.logging.remote.LogLevel;
import app.logging.remote.LogSender;
import app.logging.remote.LogTask;
import app.logging.remote.RemoteLog;
import app.core.ironsource.OfferwallAdListener;
import app.core.ironsource.AdManager;
import app.offerwall.Offerwall;
import app.offerwall.OfferwallState;
import app.bridge.StringUtil;
import app.bridge.handler.JsBridgeHandler;
import app.bridge.handler.action.JsMessageSender;
import app.webbridge.message.JsonMessage;
import lib.ui.activity.BaseActivity;
import app.web.listener.BillingRetryCallback;
import app.web.listener.ErrorViewHideListener;
import app.web.listener.WebActivityClient;
import app.webutil.JsBridgeHelper;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class WebActivity extends BaseActivity {

    /**
     * Wraps the Play Billing client. onDestroy ends its connection and sets this field to null.
     */
    public BillingManager billingClient;
    public JsMessageSender jsBridge;
    public BillingClientStateListener billingSetupListener;
    /**
     * Only purchases whose sku matches this one, ignoring case, are reported to the page. It also
     * supplies the price sent with them.
     */
    public SkuDetails skuDetails;

    /**
     * Filled by loadCurrentUrl. When there is no saved config, currentUrlInfo is null and
     * currentUrl is empty.
     */
    public JsonMessage currentUrlInfo;
    public String currentUrl;
    public JsBridgeHandler resultHandler;
    /**
     * startPayment stores this callback and onActivityResult answers it for request code 4. Only
     * one payment is tracked, so a second startPayment before the result overwrites the first
     * request id and callback.
     */
    public WVJBWebView.WVJBResponseCallback<String> pendingCallback;
    public String pendingRequestId = "";
    public WVJBWebView webView;
    public View retryView, loadingView;
    /**
     * initFairBid does nothing until this is true.
     */
    public boolean isReady = false;
    /**
     * initFairBid scans this for an offerwall app id and also passes it whole to AdManager.
     */
    public JSONObject pageData;
    /**
     * Created at most once, by initFairBid. While it is null, handleEvent returns false and
     * onActivityResult forwards nothing to the offerwalls.
     */
    public AdManager fairBidManager;
    public boolean exitOnBack;
    /**
     * Time in milliseconds of the last back press that showed the toast; 0 means no such press
     * yet.
     */
    public long lastBackPressTime;

    static {
        StringUtil.decode("");
    }

    public boolean isActive = false;
    /**
     * Passed to AdManager. onAvailable tells the page which network has ads, and onClosed sends
     * the default message.
     */
    public final OfferwallAdListener fairBidListener = new OfferwallAdListener() {
        @Override
        public void onAvailable(String networkId) {
            JsMessageSender sender = jsBridge;
            JSONObject message = new JSONObject();
            JSONObject data = new JSONObject();
            try {
                data.put(StringUtil.decode(""), StringUtil.decode(""));
                data.put(StringUtil.decode(""), true);
                data.put(StringUtil.decode(""), true);
                data.put(StringUtil.decode(""), networkId);
                message.put(StringUtil.decode(""), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSONException while building the payload only prints a trace, so a partly filled
            // message is still sent.
            sender.send(StringUtil.decode(""), message, null);
        }

        @Override
        public void onClosed() {
            jsBridge.sendDefault();
        }
    };
    /**
     *初始化广告
     */
    public final void initFairBid() {
        // A second call returns here, so the manager and its networks are built only once.
        if (fairBidManager != null) {
            StringUtil.decode("");
            return;
        }
        String uid = AppInfoManager.Holder.instance.adId;
        // Without an ad id or before isReady is set, the method returns and leaves fairBidManager
        // null, so a later call can still create it.
        if (!TextUtils.isEmpty(uid) && isReady) {
            if (isFinishing()) return;
            StringUtil.decode("");

            String fairBitAppID = "";
            // The IronSource user id is set before AdManager is constructed.
            IronSource.setUserId(uid);
            StringUtil.decode("");

            try {
                // The first entry whose type matches, ignoring case, and whose app id is non-empty
                // wins. An element missing its info object throws, which ends the whole scan even
                // if a later element would match. The catch also covers a null pageData.
                JSONArray items = pageData.getJSONArray(StringUtil.decode(""));
                for (int i = 0; i < items.length(); i++) {
                    Object item = items.get(i);
                    if (item instanceof JSONObject) {
                        String type = ((JSONObject) item).getString(StringUtil.decode(""));
                        JSONObject info = ((JSONObject) item).getJSONObject(StringUtil.decode(""));
                        String appId = info.getString(StringUtil.decode(""));
                        if (StringUtil.decode("").equalsIgnoreCase(type) && !TextUtils.isEmpty(appId)) {
                            fairBitAppID = appId;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // If no entry matched, the bundled string resource is the fallback app id.
            if (TextUtils.isEmpty(fairBitAppID)) {
                fairBitAppID = getString(R.string.fairbid_app_id);
            }
            fairBidManager = new AdManager(this, fairBitAppID, uid, pageData, fairBidListener);
        }
    }
    public int pendingCount = 0;
    /**
     * fairbid点击事件
     *
     * @param originId 组件id
     */
    public boolean handleEvent(String originId) {
        // The manager, its networks and at least one ready network are all required; otherwise the
        // method returns false. With an empty originId, the first available offer in list order is
        // shown. Otherwise only an offer whose network name equals originId, ignoring case, may be
        // shown. Example: with offers [A unavailable, B available], "" shows B and returns true,
        // but "a" returns false because B is never considered.
        if (fairBidManager != null && fairBidManager.networks != null && fairBidManager.isAnyReady()) {
            OfferwallState container = fairBidManager.networks;
            if (TextUtils.isEmpty(originId)) {
                for (Offerwall item : container.offers) {
                    if (item.isAvailable()) {
                        item.show();
                        return true;
                    }
                }
            } else {
                for (Offerwall item : container.offers) {
                    if (item.getNetworkName().equalsIgnoreCase(originId) && item.isAvailable()) {
                        item.show();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_activity_main);

        billingClient = new BillingManager(this, new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // jsBridge is only created later in onCreate, so updates that arrive before it
                // exists are dropped.
                if (jsBridge == null) return;
                // Response code 0 is the Play Billing success code. A failed result or an empty
                // purchase list sends the ready message instead.
                if (billingResult.responseCode == 0 && purchases != null && purchases.size() > 0) {

                    // The page is notified once for the whole batch, before any purchase is
                    // handled.
                    jsBridge.sendWithoutData(StringUtil.decode(""));

                    for (Purchase purchase : purchases) {
                        BillingManager client = billingClient;
                        String purchaseToken = purchase.getPurchaseToken();
                        if (purchaseToken == null) {
                            // A purchase without a token throws, which abandons the remaining
                            // purchases in the batch.
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        ConsumeParams consumeRequest = new ConsumeParams();
                        consumeRequest.purchaseToken = purchaseToken;
                        // Consumption happens before the sku check, so every purchase in the batch
                        // is consumed, including ones that are never reported. The manager's own
                        // consumeListener is used when set, otherwise its default.
                        client.client.consumeAsync(consumeRequest, client.consumeListener == null ? client.defaultConsumeListener : client.consumeListener);

                        String sku = purchase.getSku();
                        if (TextUtils.isEmpty(sku) || skuDetails == null || !sku.equalsIgnoreCase(skuDetails.getSku()))
                            continue;

                        JsMessageSender sender = jsBridge;
                        SkuDetails details = skuDetails;

                        JSONObject purchaseInfo = new JSONObject();

                        String price;
                        try {
                            purchaseInfo.put(StringUtil.decode(""), purchase.getSku());
                            purchaseInfo.put(StringUtil.decode(""), purchase.parsedJson.optString("packageName"));
                            purchaseInfo.put(StringUtil.decode(""), purchase.parsedJson.optString("orderId"));
                            purchaseInfo.put(StringUtil.decode(""), purchase.getPurchaseToken());
                            purchaseInfo.put(StringUtil.decode(""), purchase.parsedJson.optLong("purchaseTime"));

                            // A missing purchaseState defaults to 1. The value 4 maps to state 2,
                            // which sends -1, and any other value sends 0. For example,
                            // purchaseState 0 sends 0 and purchaseState 4 sends -1.
                            int state = purchase.parsedJson.optInt("purchaseState", 1) != 4 ? 1 : 2;

                            purchaseInfo.put(StringUtil.decode(""), state == 1 ? 0 : -1);
                            purchaseInfo.put(StringUtil.decode(""), purchase.parsedJson.optString("developerPayload"));

                            if (details != null) {
                                price = details.parsedJson.optString("price");
                            } else {
                                price = "";
                            }

                            purchaseInfo.put(StringUtil.decode(""), price);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // As with the ad message, a JSONException leaves a partial object that is
                        // still sent.
                        sender.send(StringUtil.decode(""), purchaseInfo, null);
                    }

                } else {
                    jsBridge.sendReady();
                }
            }
        });

        billingSetupListener = new BillingRetryCallback(this);

        webView = findViewById(R.id.webView);
        retryView = findViewById(R.id.retry);
        loadingView = findViewById(R.id.loadingView);

        // The retry view starts hidden; ErrorViewHideListener handles taps on it.
        retryView.setVisibility(View.GONE);
        retryView.setOnClickListener(new ErrorViewHideListener(this));

        WebView.setWebContentsDebuggingEnabled(false);
        StringUtil.decode("");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        // Pages served over HTTPS can never load HTTP subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setDatabaseEnabled(true);
        // Cached resources are used even when stale; the network is used only when nothing is
        // cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.getSettings().setBlockNetworkImage(false);
        // File URLs may be opened, but scripts in them cannot read other files or other origins.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.getSettings().setDefaultTextEncodingName(StringUtil.decode(""));
        webView.getSettings().setDefaultFontSize(16);
        webView.getSettings().setMinimumFontSize(12);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        Log.i(StringUtil.decode(""), StringUtil.decode("") + webView.getSettings().getUserAgentString());
        webView.setWebViewClient(new WebActivityClient(this));
        webView.setWebChromeClient(new WebChromeClient());

        // This needs the WebView found above, so it must follow findViewById.
        loadCurrentUrl();

        // Registers the handler for calls from the page, then calls a handler on the page side.
        resultHandler = new JsBridgeHandler(this);
        webView.registerHandler(StringUtil.decode(""), resultHandler);
        JsBridgeHelper.callWebHandler(webView, StringUtil.decode(""), "");

        jsBridge = new JsMessageSender(this);

        LottieAnimationView lottieView = findViewById(R.id.lottie_loading);
        lottieView.setAnimation(R.raw.ae_like);
        // Integer.MAX_VALUE repeats makes the loading animation loop for as long as it plays.
        lottieView.setRepeatCount(Integer.MAX_VALUE);
        lottieView.playAnimation();

        // Launchers can set this extra so that a single back press closes the screen.
        exitOnBack = getIntent().getBooleanExtra(StringUtil.decode(""), false);

        //初始化日志系统--start---------------
        AppInfoManager appInfo = AppInfoManager.Holder.instance;
        String logPath = appInfo.context.getString(R.string.base_log_url);
        String logUrl;
        // Remote logging is configured only when the log path resource is non-empty. The full URL
        // is the context-specific prefix joined with that path.
        if (TextUtils.isEmpty(logPath)) {
            logUrl = "";
        } else {
            logUrl = StringHelper.join(StringHelper.prefixFor(appInfo.context), logPath);
        }
        if (!TextUtils.isEmpty(logUrl)) {
            Context applicationContext = getApplicationContext();
            String userUuid = null;
            String appType = StringUtil.decode("");
            LogConfig.bundleId = applicationContext.getPackageName();
            PackageManager packageManager = applicationContext.getPackageManager();
            String versionName;
            try {
                versionName = packageManager.getPackageInfo(applicationContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the package lookup fails, the version is logged as an empty string.
                versionName = "";
            }
            LogConfig.appVersion = versionName;
            // userUuid is null at this point, so the config stores the text "null".
            LogConfig.userUuid = TextUtils.isEmpty(userUuid) ? "null" : userUuid;
            LogConfig.appType = appType;
            LogConfig.env = "release";
            RemoteLog.url = logUrl;
            // Both singletons use double-checked creation under class locks. RemoteLog.sender is
            // therefore built once per process, and recreating the activity reuses the existing
            // sender and LogClient.
            synchronized (RemoteLog.class) {
                if (RemoteLog.sender == null) {
                    if (LogClient.instance == null) {
                        synchronized (LogClient.class) {
                            if (LogClient.instance == null) {
                                LogClient.instance = new LogClient(applicationContext);
                            }
                        }
                    }
                    RemoteLog.sender = new LogSender(LogClient.instance);
                }
            }
        }

        // A startup entry is built and written to logcat on every onCreate. It is sent remotely
        // only when a URL and a sender were configured above.
        JSONObject appData = new JSONObject();
        try {
            appData.put(StringUtil.decode(""), StringUtil.decode(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String level = LogLevel.INFO.getLevelName();
        JSONObject logEntry = new JSONObject();
        try {
            logEntry.put("platform", "android");
            logEntry.put("bundle_id", LogConfig.bundleId);
            logEntry.put("app_version", LogConfig.appVersion);
            logEntry.put("user_uuid", LogConfig.userUuid);
            logEntry.put("env", LogConfig.env);
            logEntry.put("app_type", LogConfig.appType);
            String localTime;
            try {
                SimpleDateFormat format = new SimpleDateFormat("", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                localTime = format.format(new Date());
            } catch (Exception e) {
                e.printStackTrace();
                localTime = "";
            }
            logEntry.put("local_time", localTime);
            logEntry.put("device_version", Build.VERSION.RELEASE);
            logEntry.put("device_name", Build.MANUFACTURER + " " + Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            logEntry.put("level", level);
            logEntry.put("app_data", appData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String logText = logEntry.toString();
        Log.d("HyperLog", logText);
        if (!TextUtils.isEmpty(RemoteLog.url) && RemoteLog.sender != null) {
            try {
                // A lazily created single-thread executor sends entries one at a time in
                // submission order. Errors, including OutOfMemoryError, are caught so that logging
                // cannot break onCreate.
                if (RemoteLog.executor == null) {
                    RemoteLog.executor = Executors.newSingleThreadExecutor();
                }
                RemoteLog.executor.submit(new LogTask(logText));
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The page is told the activity is going away, and then the billing connection is
        // released.
        jsBridge.sendWithoutData(StringUtil.decode(""));

        if (billingClient != null) {
            BillingClient connection = billingClient.client;
            if (connection != null) {
                connection.endConnection();
            }
            billingClient = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The page is notified on every back press, before the exit decision.
        JsBridgeHelper.callWebHandler(webView, JsBridgeHelper.EXTRA_KEY, "");

        if (exitOnBack) {
            finish();
            return;
        }

        // A second press within 3000 ms of the last toasted press finishes the activity. Example:
        // a press at 10000 shows the toast, a press at 12500 (2500 ms later) finishes, but a press
        // at 13500 (3500 ms later) shows the toast again and becomes the new reference time.
        long now = System.currentTimeMillis();
        if (lastBackPressTime > 0 && (now - lastBackPressTime < 3000)) {
            finish();
            return;
        }
        lastBackPressTime = now;

        Toast.makeText(this, StringUtil.decode(""), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 is the one startPayment uses for PayActivity.
        if (requestCode == 4) {
            // a cancelled or failed payment answers the page as one that gave no coins
            Serializable result = resultCode == 100 ? data.getSerializableExtra(StringUtil.decode("")) : null;
            int goldCount = 0;
            // The first list entry that parses as an int becomes the coin count, and unparseable
            // entries are skipped. Example: ["x", "25", "30"] gives 25. A count of zero or less is
            // answered as a failure with -1.
            if (result instanceof Map) {
                List<String> valueList = ((Map<String, List<String>>) result).get(StringUtil.decode(""));
                if (valueList != null) {
                    for (String item : valueList) {
                        try {
                            goldCount = Integer.parseInt(item);
                            break;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            String requestId = pendingRequestId;
            WVJBWebView.WVJBResponseCallback<String> callback = pendingCallback;
            try {
                JSONObject response = new JSONObject();
                JSONObject payload = new JSONObject();
                if (goldCount > 0) {
                    payload.put(StringUtil.decode(""), true);
                    payload.put(StringUtil.decode(""), goldCount);
                } else {
                    payload.put(StringUtil.decode(""), false);
                    payload.put(StringUtil.decode(""), -1);
                }
                // The response carries a flag, the stored request id and the payload, serialized
                // to a string for the page callback.
                response.put(StringUtil.decode(""), true);
                response.put(StringUtil.decode(""), requestId);
                response.put(StringUtil.decode(""), payload);
                callback.onResult(response.toString());
            } catch (Exception e) {
                e.printStackTrace();
                // If building or delivering the response throws, the callback instead gets the
                // request id joined with the exception message.
                callback.onResult(StringHelper.concat(requestId, StringUtil.decode(""), e.getMessage()));
            }
            // Returning here keeps payment results from being forwarded to the offerwalls.
            return;
        }

        // Every other request code is forwarded to every offerwall network.
        if (fairBidManager != null && fairBidManager.networks != null) {
            for (Offerwall item : fairBidManager.networks.offers) {
                item.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with IronSource.onPause in onPause.
        IronSource.onResume(this);

        if (webView != null) {
            // Each resume schedules another message to the page 3 seconds later, skipped if the
            // activity is finishing by then.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        jsBridge.sendWithoutData(StringUtil.decode(""));
                    }
                }
            }, 3000);
        }

        // If the billing connection dropped while paused, it is restarted with the manager's setup
        // listener.
        if (!billingClient.isConnected()) {
            BillingManager client = billingClient;
            client.client.startConnection(client.setupListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        IronSource.onPause(this);
    }

    /**
     * Stores the page's request id and callback, then opens PayActivity with request code 4.
     * onActivityResult answers the stored callback when the payment ends.
     */
    public void startPayment(String requestId, String urlMethod, WVJBWebView.WVJBResponseCallback responseCallback) {
        pendingRequestId = requestId;
        pendingCallback = responseCallback;

        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra(StringUtil.decode(""), urlMethod);
        intent.putExtra(StringUtil.decode(""), StringUtil.decode(""));
        startActivityForResult(intent, 4);
    }

    /**
     * Reads the saved config from AppInfoManager. With no config, currentUrl becomes empty and
     * nothing loads. With an empty URL, a toast is shown instead of loading.
     */
    public void loadCurrentUrl() {
        AppInfoManager mgr = AppInfoManager.Holder.instance;
        currentUrlInfo = mgr.getSavedConfig();

        if (currentUrlInfo == null) {
            currentUrl = "";
            return;
        }

        currentUrl = currentUrlInfo.getUrl();

        if (TextUtils.isEmpty(currentUrl)) {
            Toast.makeText(this, StringUtil.decode("") + currentUrl, Toast.LENGTH_SHORT).show();
        } else {
            webView.loadUrl(currentUrl);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Tapjoy.onActivityStart(this);
    }

    @Override
    public void onStop() {
        // Tapjoy is told of the stop before the superclass stop runs, mirroring onStart.
        Tapjoy.onActivityStop(this);
        super.onStop();
    }
}
