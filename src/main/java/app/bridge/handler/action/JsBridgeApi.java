/*
 * Exposes native features to the page in a WebActivity through a WebView JavaScript bridge. Each
 * public method marked @JsMethod is reached by the short name in its annotation. It receives the
 * parsed BridgeMessage (handler name, data and extras) and answers through the WVJB response
 * callback with a JSON string. Handlers read and change state kept on the activity (billing
 * manager, ad manager, page data, current URL, jsBridge sender) and on app-wide holders such as
 * AppInfoManager, AuthManager and HttpClientProvider. Some handlers reply at once and then start
 * the action, so the reply only confirms receipt; others pass the callback on to an asynchronous
 * request or to the activity.
 */
package app.bridge.handler.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import androidx.fragment.app.FragmentManager;

import com.ironsource.mediationsdk.IronSource;
import com.web.R;
import com.web.base.ui.WebActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.util.JsonUtils;

import app.core.AppInfoManager;
import app.core.net.request.callback.Callback;
import app.auth.network.AuthManager;
import app.core.ironsource.AdManager;
import app.offerwall.Offerwall;
import app.offerwall.OfferwallState;
import app.bridge.StringUtil;
import app.analytics.event.EventTracker;
import app.bridge.net.HttpClientProvider;
import app.webbridge.request.WebCallbackHandler;
import app.webbridge.message.BridgeMessage;
import app.webbridge.message.ClientInfo;
import app.bridge.net.NetConstants;
import app.bridge.web.listener.FacebookLoginDialog;
import app.web.listener.SkuDetailsCallback;
import app.webutil.IntentUtils;
import app.webutil.RomInfo;
import app.main.iab.billing.BillingManager;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.SkuDetailsParams;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The activity field is inherited from BaseJsHandler and is set once in the constructor. Several
 * handlers dereference it without a null check, so an instance is only usable with a non-null
 * activity.
 */
public final class JsBridgeApi extends BaseJsHandler {
    public static final int DEFAULT_CODE = 0;


    /**
     * Stores the hosting activity in the inherited field that every handler below reads.
     */
    public JsBridgeApi(WebActivity activity) {
        this.activity = activity;
    }

    @JsMethod(
            name = "yz"
    )
    public void apiList(BridgeMessage bridgeMessage, WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        ArrayList<String> apiList = new ArrayList<>();
        Field[] fields = ApiNames.class.getDeclaredFields();
        if (fields != null) {
            for (Field f : fields) {
                // Lets private constants of ApiNames be read as well; without it f.get would throw
                // IllegalAccessException for them.
                f.setAccessible(true);
                // Only static String fields count, so instance fields and constants of other types
                // are ignored.
                if (f.getType() == String.class && Modifier.isStatic(f.getModifiers())) {
                    try {
                        // The argument to get is ignored for a static field; String.valueOf turns
                        // a null constant into the text "null" rather than skipping it.
                        apiList.add(String.valueOf(f.get(ApiNames.class)));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        JSONObject data = new JSONObject();
        try {
            for (String api : apiList) {
                // JSON keys are unique, so a value that appears in two constants is written once
                // and later copies are skipped.
                if (data.has(api)) {
                    StringUtil.decode("");
                    continue;
                }
                // Each name is stored as both key and value, so the page can test membership with
                // a simple key lookup.
                data.putOpt(api, api);
            }
            // One fixed extra entry is added after the loop. It overwrites any reflected entry
            // with the same key.
            data.put(StringUtil.decode(""), StringUtil.decode(""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is always marked successful, even if some fields could not be read; those
        // fields are just missing from data.
        responseCallback.onResult(buildResponse(true, bridgeMessage.handlerName, data).toString());
    }


    @JsMethod(
            name = "qr"
    )
    public void checkWebAlive(BridgeMessage bridgeMessage, WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        respondOk(responseCallback, bridgeMessage.handlerName);
    }

    @JsMethod(
            name = "w"
    )
    public void facebookLogin(final BridgeMessage message, final WVJBWebView.WVJBResponseCallback<String> callback) {
        JSONObject extras = message.extras;
        String messageHandler = message.handlerName;
        if (extras != null) {
            try {
                ArrayList<String> permissions = new ArrayList<>();
                ArrayList<String> readPermissions = new ArrayList<>();
                // The token is required; the two permission arrays are optional and are read
                // before the token check so one pass covers the extras.
                String token = JsonUtils.getString(extras, StringUtil.decode(""));
                JSONArray arrayPermission = JsonUtils.getArray(extras, StringUtil.decode(""));
                JSONArray arrayReadPermission = JsonUtils.getArray(extras, StringUtil.decode(""));
                if (arrayPermission != null) {
                    // Empty or missing entries are dropped. For example, ["a","","b"] becomes [a,
                    // b].
                    for (int i = 0, size = arrayPermission.length(); i < size; i++) {
                        String permission = arrayPermission.getString(i);
                        if (!TextUtils.isEmpty(permission)) {
                            permissions.add(permission);
                        }
                    }
                }
                if (arrayReadPermission != null) {
                    for (int i = 0, size = arrayReadPermission.length(); i < size; i++) {
                        String permission = arrayReadPermission.getString(i);
                        if (!TextUtils.isEmpty(permission)) {
                            readPermissions.add(permission);
                        }
                    }
                }
                // A missing or empty token ends the call with an error reply before any dialog is
                // built.
                if (TextUtils.isEmpty(token)) {
                    callback.onResult(JsonUtils.formatResponse(messageHandler, StringUtil.decode(""), StringUtil.decode("")));
                    return;
                }
                if (activity != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FacebookLoginDialog loginDialog;
                    if (TextUtils.isEmpty(token)) {
                        loginDialog = null;
                    } else {
                        // The dialog receives its token and both permission lists as fragment
                        // arguments under the keys it defines.
                        Bundle arguments = new Bundle();
                        arguments.putString(FacebookLoginDialog.KEY_TOKEN, token);
                        arguments.putStringArrayList(FacebookLoginDialog.KEY_PERMISSIONS, permissions);
                        arguments.putStringArrayList(FacebookLoginDialog.KEY_READ_PERMISSIONS, readPermissions);
                        loginDialog = new FacebookLoginDialog();
                        loginDialog.setArguments(arguments);
                    }
                    if (loginDialog != null) {
                        // After the dialog is shown the method returns without answering the
                        // callback here.
                        loginDialog.show(fragmentManager, StringUtil.decode(""));
                        return;
                    }
                }
                // Reached when no activity is attached, so no dialog could be shown.
                callback.onResult(JsonUtils.formatResponse(messageHandler, StringUtil.decode(""), ""));
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(JsonUtils.formatResponse(messageHandler, StringUtil.decode(""), e.getMessage()));
            }
        }
    }

    @JsMethod(
            name = "def"
    )
    public void getAuthUserId(BridgeMessage bridgeMessage, WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        String userId = AuthManager.Holder.INSTANCE.getUserId();
        JSONObject data = new JSONObject();
        try {
            data.put(StringUtil.decode(""), userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        responseCallback.onResult(buildResponse(true, bridgeMessage.handlerName, data).toString());
    }

    @JsMethod(
            name = "mno"
    )
    public void getCoreVersion(BridgeMessage bridgeMessage, WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        JSONObject data = new JSONObject();
        try {
            data.put(StringUtil.decode(""), "2.0.6");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        responseCallback.onResult(buildResponse(true, bridgeMessage.handlerName, data).toString());
    }

    @JsMethod(
            name = "a"
    )
    public void getDeviceInfo(BridgeMessage bridgeMessage, WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        String handlerName = bridgeMessage.handlerName;
        try {
            // The source value is a fixed prefix, then the ROM description from RomInfo, then a
            // fixed suffix.
            StringBuilder model = new StringBuilder(StringUtil.decode(""));
            AppInfoManager appInfoManager = AppInfoManager.Holder.instance;
            model.append(RomInfo.getRomInfo(appInfoManager.context)).append(StringUtil.decode(""));
            String source = model.toString();
            String clientId = StringUtil.decode("");
            ClientInfo clientInfo = appInfoManager.getDeviceInfo();
            JSONObject responseData = new JSONObject();
            responseData.put(StringUtil.decode(""), clientInfo.deviceId);
            responseData.put(StringUtil.decode(""), clientInfo.osVersion);
            responseData.put(StringUtil.decode(""), source);
            responseData.put(StringUtil.decode(""), clientId);
            responseData.put(StringUtil.decode(""), clientInfo.locale);
            responseData.put(StringUtil.decode(""), clientInfo.appId);
            String sdk;

            // Maps the running API level to a label. O, N and N_MR1, M, and LOLLIPOP and
            // LOLLIPOP_MR1 each get their own case. Every other level, including newer ones such
            // as API 33, takes the default label.
            switch (Build.VERSION.SDK_INT) {
                case Build.VERSION_CODES.O:
                    sdk = StringUtil.decode("");
                    break;

                case Build.VERSION_CODES.N:
                case Build.VERSION_CODES.N_MR1:
                    sdk = StringUtil.decode("");
                    break;
                case Build.VERSION_CODES.M:
                    sdk = StringUtil.decode("");
                    break;
                case Build.VERSION_CODES.LOLLIPOP:
                case Build.VERSION_CODES.LOLLIPOP_MR1:
                    sdk = StringUtil.decode("");
                    break;
                default:
                    sdk = StringUtil.decode("");
                    break;
            }
            responseData.put(StringUtil.decode(""), sdk);
            // The app name comes from the string resource, so it follows the device locale.
            responseData.put(StringUtil.decode(""), activity.getString(R.string.app_name));
            // These four entries are always sent with empty values.
            responseData.put(StringUtil.decode(""), "");
            responseData.put(StringUtil.decode(""), "");
            responseData.put(StringUtil.decode(""), "");
            responseData.put(StringUtil.decode(""), "");
            JSONObject response = buildResponse(true, handlerName, responseData);
            StringUtil.decode("");
            response.toString();
            // Only this call reaches the page; the two lines above it discard their results.
            responseCallback.onResult(response.toString());
        } catch (Exception e) {
            respondError(responseCallback, e, handlerName);
        }

    }

    @JsMethod(
            name = "jkl"
    )
    public void getOfferWallSDK(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        String messageHandler = message.handlerName;
        ArrayList<String> sdkList = new ArrayList<>();
        ArrayList<Pair<String, String>> checkClasses = new ArrayList<>();
        checkClasses.add(new Pair<String, String>("", ""));
        checkClasses.add(new Pair<>("ironsource", "com.ironsource.mediationsdk.IronSource"));
        checkClasses.add(new Pair<String, String>("fyber", "com.fyber.Fyber"));
        for (Pair<String, String> item : checkClasses) {
            String className = item.second;
            boolean result = true;
            try {
                // Class.forName also initializes the class. Only ClassNotFoundException marks a
                // label as absent; other loading errors are not caught here.
                Class.forName(className);
            } catch (ClassNotFoundException e) {
                result = false;
            }
            if (result) {
                sdkList.add(item.first);
            }
        }
        // List order follows checkClasses, so labels that are found appear in the order they were
        // added.
        JSONArray responseSdkList = new JSONArray();
        for (String sdkName : sdkList) {
            responseSdkList.put(sdkName);
        }

        JSONObject data = new JSONObject();
        try {
            data.put(StringUtil.decode(""), responseSdkList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Always marked successful; an empty array means none of the probed classes was found.
        callback.onResult(buildResponse(true, messageHandler, data).toString());
    }

    @JsMethod(
            name = "f"
    )
    public void iap(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        JSONObject data = message.data;
        if (data != null) {
            String productId = JsonUtils.getString(data, StringUtil.decode(""));
            // An empty product id is rejected before billing is touched.
            if (TextUtils.isEmpty(productId)) {
                Exception exception = new Exception(StringUtil.decode(""));
                respondError(callback, exception, message.handlerName);
            } else {
                WebActivity web = this.activity;
                BillingManager billingHelper = web.billingClient;
                // The query path runs only when a billing manager exists and reports a live
                // connection; otherwise a connection is started instead.
                if (billingHelper != null && billingHelper.isConnected()) {
                    ArrayList<String> skuList = new ArrayList<>();
                    skuList.add(productId);
                    BillingManager billingHelper1 = web.billingClient;
                    // The callback receives the activity and product id, not the bridge callback,
                    // so the query result reaches the page through the activity.
                    SkuDetailsCallback skuDetailsCallback = new SkuDetailsCallback(web, productId);
                    // Checks the connection again just before querying; if it has dropped, only a
                    // log line is written and the page gets no reply.
                    if (!billingHelper1.isConnected()) {
                        Log.e("BillingHelper", "queryInAppDetails: Billing client is disconnected");
                    } else {
                        // The query gets its own copy of the one-item list.
                        ArrayList<String> skuList1 = new ArrayList<>(skuList);
                        BillingClient billingClient = billingHelper1.client;
                        SkuDetailsParams params = new SkuDetailsParams();
                        // "inapp" is the billing library's type for one-time in-app products, as
                        // opposed to subscriptions.
                        params.type = "inapp";
                        params.skuList = skuList1;
                        billingClient.querySkuDetailsAsync(params, skuDetailsCallback);
                    }
                } else {
                    WebActivity web1 = this.activity;
                    // The ready signal is sent to the page before the null check, so the page
                    // receives it even when billing is unavailable.
                    web1.jsBridge.sendReady();
                    BillingManager billingHelper3 = web1.billingClient;
                    if (billingHelper3 == null) {
                        // No billing manager at all gives a failure reply.
                        callback.onResult(JsonUtils.makeResponse(false, message.handlerName).toString());
                        return;
                    }
                    // The activity's setup listener is preferred; the manager's own listener is
                    // used only when the activity has none.
                    BillingClientStateListener billingListener = web1.billingSetupListener;
                    if (billingListener == null)
                        billingListener = billingHelper3.setupListener;
                    // Starting the connection is asynchronous. This call does not retry the
                    // purchase; the listener decides what happens once setup finishes.
                    billingHelper3.client.startConnection(billingListener);
                }
            }
            // Every path with non-null data ends here, so the failure reply below is sent only
            // when data is missing.
            return;
        }
        callback.onResult(JsonUtils.makeResponse(false, message.handlerName).toString());
    }

    @JsMethod(
            name = "b"
    )
    public void initializeSKProducts(BridgeMessage bridgeMessage, WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        responseCallback.onResult(JsonUtils.makeResponse(true, bridgeMessage.handlerName).toString());
        JsMessageSender jsMessageSender = activity.jsBridge;
        // Without a jsBridge sender, the success reply is all the page receives.
        if (jsMessageSender != null) {
            JSONObject productsObject = new JSONObject();
            try {
                JSONArray productsArray = new JSONArray();
                // Builds five product objects, each with the same three fixed entries.
                for (int i = 0; i < 5; i++) {
                    JSONObject productObject = new JSONObject();
                    productObject.put(StringUtil.decode(""), StringUtil.decode(""));
                    productObject.put(StringUtil.decode(""), StringUtil.decode(""));
                    productObject.put(StringUtil.decode(""), StringUtil.decode(""));
                    productsArray.put(productObject);
                }
                productsObject.put(StringUtil.decode(""), productsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The null third argument means no reply from the page is expected for this push.
            jsMessageSender.send(StringUtil.decode(""), productsObject, null);
        }
    }

    @JsMethod(
            name = "uv"
    )
    public void isOfferWallAvailable(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        String messageHandler = message.handlerName;
        AdManager adHelper = this.activity.fairBidManager;
        if (adHelper == null) {
            respondError(callback, new Exception(StringUtil.decode("")), messageHandler);
            return;
        }
        ArrayList<String> availableOfferWallList = null;
        OfferwallState offerWallNetworkList = adHelper.networks;
        if (offerWallNetworkList != null) {
            availableOfferWallList = new ArrayList<>();
            // For example, with three offerwalls of which only the second is available, the reply
            // holds a one-item array with that network's name.
            for (Offerwall offerWall : offerWallNetworkList.offers) {
                if (offerWall.isAvailable())
                    availableOfferWallList.add(offerWall.getNetworkName());
            }
        }
        if (availableOfferWallList != null) {
            JSONArray responseSdkList = new JSONArray();
            for (String offerWall : availableOfferWallList) {
                responseSdkList.put(offerWall);
            }
            JSONObject data = new JSONObject();
            try {
                data.put(StringUtil.decode(""), responseSdkList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onResult(buildResponse(true, messageHandler, data).toString());
        } else {
            callback.onResult(buildResponse(false, messageHandler, new JSONObject()).toString());
        }
    }

    @JsMethod(
            name = "ij"
    )
    public void openAppStore(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        Activity web = this.activity;
        String packageName = web.getPackageName();
        String url = StringUtil.decode("") + packageName;
        IntentUtils.openUrl(web, url);
    }

    @JsMethod(
            name = "cd"
    )
    public void openShare(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        String text = JsonUtils.getString(message.extras, StringUtil.decode(""));
        // When the page supplies no text, the text is built from a fixed prefix, a fixed separator
        // and the app's package name.
        if (TextUtils.isEmpty(text)) {
            String packageName = AppInfoManager.Holder.instance.context.getPackageName();
            String prefix = StringUtil.decode("");
            text = prefix + StringUtil.decode("") + packageName;
        }
        Activity web = this.activity;
        String defaultTitle = StringUtil.decode("");
        // With no activity there is nothing to start the chooser from, so nothing happens.
        if (web != null) {
            if (!TextUtils.isEmpty(text)) {
                if (TextUtils.isEmpty(defaultTitle)) {
                    defaultTitle = StringUtil.decode("");
                }
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(StringUtil.decode(""));
                    sendIntent.putExtra(StringUtil.decode(""), text);
                    sendIntent.setType(StringUtil.decode(""));
                    // A chooser lets the user pick the target app each time instead of reusing a
                    // default.
                    Intent chooserIntent = Intent.createChooser(sendIntent, defaultTitle);
                    web.startActivity(chooserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @JsMethod(
            name = "gh"
    )
    public void openUrl(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        JSONObject extras = message.extras;
        String messageHandler = message.handlerName;
        if (extras != null) {
            try {
                String url = JsonUtils.getString(extras, StringUtil.decode(""));
                JSONObject data = new JSONObject();
                // The success reply is sent before the URL is opened, so it confirms only that the
                // request was read, not that a page opened.
                callback.onResult(buildResponse(true, messageHandler, data).toString());
                IntentUtils.openUrl(activity, url);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(JsonUtils.formatResponse(messageHandler, StringUtil.decode(""), e.getMessage()));
            }
        }
    }

    @JsMethod(
            name = "e"
    )
    public void paypal(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        JSONObject data = message.data;
        if (data != null) {
            String productPrice = JsonUtils.getString(data, StringUtil.decode(""));
            String productName = JsonUtils.getString(data, StringUtil.decode(""));
            // Both values must be non-empty. For example, a name with an empty price falls into
            // the error branch.
            boolean hasProductInfo = !TextUtils.isEmpty(productPrice) && !TextUtils.isEmpty(productName);
            if (hasProductInfo) {
                activity.startPayment(message.handlerName, productName, callback);
            } else {
                JSONObject extras = message.extras;
                // The error text includes the extras JSON when present, so the page can see what
                // it sent.
                String extraString = extras == null ? StringUtil.decode("") : StringUtil.decode("") + extras.toString();
                callback.onResult(JsonUtils.formatResponse(message.handlerName, StringUtil.decode(""), extraString));
            }
        } else {
            // A message without data gets a failure reply.
            callback.onResult(JsonUtils.makeResponse(false, message.handlerName).toString());
        }
    }

    @JsMethod(
            name = "kl"
    )
    public void registerNotification(BridgeMessage bridgeMessage, WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        respondOk(responseCallback, bridgeMessage.handlerName);
    }

    @JsMethod(
            name = "ghi"
    )
    public void sendAuthRequest(BridgeMessage bridgeMessage, WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        JSONObject data = bridgeMessage.data;
        String authType = JsonUtils.getString(data, StringUtil.decode(""));
        String system = JsonUtils.getString(data, StringUtil.decode(""));
        String userId = JsonUtils.getString(data, StringUtil.decode(""));
        JSONObject info = JsonUtils.getObject(data, StringUtil.decode(""));
        JSONArray scopesArray = JsonUtils.getArray(data, StringUtil.decode(""));
        // The auth type is the only required field; a missing one ends the call with an error
        // reply.
        if (TextUtils.isEmpty(authType)) {
            Exception exception = new Exception(StringUtil.decode(""));
            respondError(responseCallback, exception, bridgeMessage.handlerName);
            return;
        }
        // A missing user id is sent as an empty string instead of null.
        if (TextUtils.isEmpty(userId)) {
            userId = "";
        }
        // The scope list and channel map stay null when the page omits them, so AuthManager can
        // tell "absent" from "empty".
        ArrayList<String> scopes = null;
        HashMap<String, String> channelInfo = null;

        if (info != null) {
            channelInfo = new HashMap<>();
            // Copies every entry of the info object into a flat string map; nested values are
            // turned into strings by JsonUtils.getString.
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                channelInfo.put(key, JsonUtils.getString(info, key));
            }
        }
        if (scopesArray != null) {
            int length = scopesArray.length();
            scopes = new ArrayList<>();
            // An entry that cannot be read as a string is logged and skipped, so the list can be
            // shorter than the array.
            for (int i = 0; i < length; i++) {
                try {
                    scopes.add(scopesArray.getString(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        AuthManager.Holder.INSTANCE.login(authType, system, userId, channelInfo, scopes, new Callback() {
            @Override
            public void onSuccess(Object result) {
                // The login result is treated as a JSON text. If it parses, it is sent as the
                // response data.
                String message = (String) result;
                try {
                    JSONObject object = new JSONObject(message);
                    responseCallback.onResult(buildResponse(true, bridgeMessage.handlerName,
                            object).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A result that is not valid JSON is still reported, through
                    // buildErrorResponse with the raw text.
                    JSONObject response = buildErrorResponse(true, bridgeMessage.handlerName,
                            message);
                    responseCallback.onResult(response.toString());
                }
            }

            @Override
            public void onFailure(String message) {
                // A null or empty failure message is replaced by an empty string so the formatted
                // reply always has a message field.
                if (TextUtils.isEmpty(message)) {
                    message = "";
                }
                String response = JsonUtils.formatResponse(bridgeMessage.handlerName,
                        StringUtil.decode(""), message);
                responseCallback.onResult(response);
            }

        })
        ;
    }


    @JsMethod(
            name = "ef"
    )
    public void sendEmail(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        JSONObject extras = message.extras;
        String messageHandler = message.handlerName;
        if (extras != null) {
            try {
                String receiver = JsonUtils.getString(extras, StringUtil.decode(""));
                String
                        subject = JsonUtils.getString(extras, StringUtil.decode(""));
                String body = JsonUtils.getString(extras, StringUtil.decode(""));
                JSONObject data = new JSONObject();
                callback.onResult(buildResponse(true, messageHandler, data).toString());
                IntentUtils.sendMail(activity, receiver, subject, body);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult(JsonUtils.formatResponse(messageHandler, StringUtil.decode(""), e.getMessage()));
            }
        }
    }

    @JsMethod(
            name = "v"
    )
    public void sendKochavaEvent(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        String handlerName = message.handlerName;
        JSONObject extras = message.extras;
        // A nested object under a fixed key in extras is preferred as the event payload. When it
        // is absent, the whole extras object is sent.
        JSONObject data = JsonUtils.getObject(extras, StringUtil.decode(""));
        if (extras != null || data != null) {
            if (data != null)
                EventTracker.trackEvent(handlerName, data, callback);
            else if (extras != null)
                EventTracker.trackEvent(handlerName, extras, callback);
        } else {
            // Only when there is neither a nested object nor extras is an error reply sent.
            Exception exception = new Exception(StringUtil.decode(""));
            respondError(callback, exception, message.handlerName);
        }
    }

    @JsMethod(
            name = "c"
    )
    public void sendRequest(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        JSONObject data = message.data;
        String method = JsonUtils.getString(data, StringUtil.decode(""));
        String url = JsonUtils.getString(data, StringUtil.decode(""));
        String body = JsonUtils.getString(data, StringUtil.decode(""));
        JSONObject formData = JsonUtils.getObject(data, StringUtil.decode(""));
        // only the host of the page this screen loaded is reached through the app's client
        HttpUrl target = HttpUrl.parse(url);
        // currentUrl is turned into a string first; when it is null this gives "null", which has
        // no scheme, so HttpUrl.parse returns null and the request is rejected.
        HttpUrl page = HttpUrl.parse(String.valueOf(activity.currentUrl));
        // An empty method, an unparseable target or page URL, or differing hosts all stop the call
        // with an error reply before any network use.
        if (TextUtils.isEmpty(method) || target == null || page == null || !target.host().equals(page.host())) {
            Exception exception = new Exception(StringUtil.decode(""));
            respondError(callback, exception, message.handlerName);
            return;
        }
        // A missing body becomes empty, and decoding an empty Base64 string gives no bytes.
        body = TextUtils.isEmpty(body) ? "" : body;
        HttpClientProvider httpClientProvider = HttpClientProvider.Holder.instance;
        // The body arrives Base64-encoded and is decoded to text before it is sent.
        String decodedBody = new String(Base64.decode(body, Base64.DEFAULT));
        // Binds this handler, the bridge callback and the message, so the network result can be
        // answered with the right handler name.
        WebCallbackHandler requestCallback = new WebCallbackHandler(this, callback, message) {
        };
        HashMap<String, String> headerMap = new HashMap<>();
        RequestBody requestBody = null;
        Headers.Builder headersBuilder = null;
        // every entry of the object is sent as a request header
        try {
            // Headers.Builder.add rejects names or values with illegal characters by throwing. The
            // catch below then keeps the headers added before the bad one and drops the rest.
            headersBuilder = new Headers.Builder();
            if (formData != null) {
                Iterator<String> keys = formData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = JsonUtils.getString(formData, key);
                    headersBuilder.add(key, value);
                    headerMap.put(key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Headers headers = headersBuilder.build();
        // a method that takes no body sends none; one that needs a body sends it even when empty
        if (HttpMethod.permitsRequestBody(method) && (!TextUtils.isEmpty(decodedBody) || HttpMethod.requiresRequestBody(method))) {
            // The content type always comes from NetConstants.MEDIA_TYPE.
            requestBody = RequestBody.create(NetConstants.MEDIA_TYPE, decodedBody);
        }
        Request.Builder requestBuilder = new Request.Builder();
        // The check above keeps method() from throwing. For example, POST with an empty body still
        // gets an empty body, because POST requires one. GET never gets a body, because GET
        // permits none.
        requestBuilder.method(method, requestBody);
        requestBuilder.headers(headers);
        // The URL was already parsed successfully above, so this call does not fail on an
        // unparseable address.
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        OkHttpClient client = httpClientProvider.getClient();
        // enqueue runs the call on OkHttp's dispatcher threads, so the callback is invoked off the
        // main thread.
        client.newCall(request).enqueue(requestCallback);

    }


    @JsMethod(
            name = "u"
    )
    public void setTapjoyUserId(BridgeMessage bridgeMessage, WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        String handlerName = bridgeMessage.handlerName;
        JSONObject data = bridgeMessage.extras;
        String adId = JsonUtils.getString(data, StringUtil.decode(""));
        JSONObject pageData = JsonUtils.getObject(data, StringUtil.decode(""));
        if (!TextUtils.isEmpty(adId) && responseCallback != null) {
            JSONObject responseObject = JsonUtils.makeResponse(true, handlerName);
            responseCallback.onResult(responseObject.toString());
            // The id is stored in the AppInfoManager holder, where other parts of the app read it.
            AppInfoManager.Holder.instance.adId = adId;
            WebActivity activity = this.activity;
            if (activity != null) {
                activity.pageData = pageData;
                // isReady is set before initFairBid runs, so the setup already sees the activity
                // as ready.
                activity.isReady = true;
                activity.initFairBid();
            }
        } else {
            StringUtil.decode("");
            responseCallback.onResult(JsonUtils.makeResponse(false, handlerName).toString());
        }
    }

    @JsMethod(
            name = "d"
    )
    public void showAd(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        String handlerName = message.handlerName;
        JSONObject extras = message.extras;
        if (extras != null) {
            String event = JsonUtils.getString(extras, StringUtil.decode(""));
            AdManager adHelper = activity.fairBidManager;
            // A missing ad manager gives an error reply and nothing is shown.
            if (adHelper == null) {
                respondError(callback, new Exception(StringUtil.decode("")), message.handlerName);
                return;
            }
            String readyResponse = JsonUtils.makeResponse(true, handlerName).toString();
            String notReadyResponse = JsonUtils.makeResponse(false, handlerName).toString();
            if (StringUtil.decode("").equalsIgnoreCase(event)) {
                // The interstitial counts as ready only if the manager's container exists and
                // IronSource reports it loaded.
                if (adHelper.container != null && IronSource.isInterstitialReady()) {
                    callback.onResult(readyResponse);
                } else {
                    callback.onResult(notReadyResponse);
                }
                // The manager is read again from the activity before the show attempt.
                adHelper = activity.fairBidManager;
                if (adHelper != null) {
                    if (IronSource.isInterstitialReady()) {
                        if (IronSource.isInterstitialReady()) {
                            IronSource.showInterstitial();
                        } else {
                            IronSource.loadInterstitial();
                        }
                    } else {
                        Log.d("AdsHelper", "Not available now, Please try later.(I)");
                    }
                }
            } else if (StringUtil.decode("").equalsIgnoreCase(event)) {
                // The rewarded reply depends only on IronSource availability, not on the
                // container.
                if (IronSource.isRewardedVideoAvailable()) {

                    callback.onResult(readyResponse);
                } else {

                    callback.onResult(notReadyResponse);
                }
                adHelper = activity.fairBidManager;
                if (adHelper != null) {
                    if (IronSource.isRewardedVideoAvailable()) {
                        IronSource.showRewardedVideo();
                    } else {
                        // When no rewarded video is available, nothing is loaded here; only a
                        // debug line is logged.
                        Log.d("AdsHelper", "Not available now, Please try later.(2-1)");
                    }
                }

            }


        }
    }

    @JsMethod(
            name = "s"
    )
    public void showOfferWall(BridgeMessage message, WVJBWebView.WVJBResponseCallback<String> callback) {
        String messageHandler = message.handlerName;
        JSONObject extras = message.extras;
        String eventId = JsonUtils.getString(extras, StringUtil.decode(""));
        String networkId = JsonUtils.getString(extras, StringUtil.decode(""));
        AdManager adHelper = null;
        if (TextUtils.isEmpty(networkId)) {
            if (StringUtil.decode("").equalsIgnoreCase(eventId)) {
                adHelper = activity.fairBidManager;
                String readyResponse = JsonUtils.makeResponse(true, messageHandler).toString();
                String notReadyResponse = JsonUtils.makeResponse(false, messageHandler).toString();
                if (adHelper != null) {
                    // The reply reflects isAnyReady across all networks, not the readiness of the
                    // one requested.
                    if (adHelper.isAnyReady()) {
                        callback.onResult(readyResponse);
                    } else {
                        callback.onResult(notReadyResponse);
                    }
                } else {
                    callback.onResult(notReadyResponse);
                }
                // The activity is told to handle the event whether or not anything was ready.
                activity.handleEvent("");

            } else {
                // Any other event id without a network id gets an error reply built from this
                // exception's message.
                Exception exception = new Exception(StringUtil.decode(""));
                exception.printStackTrace();
                callback.onResult(JsonUtils.formatResponse(messageHandler, StringUtil.decode(""), exception.getMessage()));
            }
        } else {
            adHelper = activity.fairBidManager;
            String readyResponse = JsonUtils.makeResponse(true, messageHandler).toString();
            String notReadyResponse = JsonUtils.makeResponse(false, messageHandler).toString();
            if (adHelper != null) {
                if (adHelper.isAnyReady()) {
                    callback.onResult(readyResponse);
                } else {
                    callback.onResult(notReadyResponse);
                }
            } else {
                callback.onResult(notReadyResponse);
            }
            // The network id from the page is passed to the activity as it was received.
            activity.handleEvent(networkId);
        }
    }

    @JsMethod(
            name = "z"
    )
    public void thirdLoginAction(BridgeMessage bridgeMessage, WVJBWebView.WVJBResponseCallback<String> responseCallback) {
        respondOk(responseCallback, bridgeMessage.handlerName);
    }

    /**
     * Shared success reply; the handler name lets the page match the answer to its call.
     */
    public final void respondOk(WVJBWebView.WVJBResponseCallback<String> responseCallback, String handlerName) {
        responseCallback.onResult(JsonUtils.formatResponse(handlerName, StringUtil.decode(""), StringUtil.decode("")));
    }

    /**
     * Shared error reply built from the exception message. For an exception created without a
     * message, getMessage returns null and that null is passed to formatResponse.
     */
    public final void respondError(WVJBWebView.WVJBResponseCallback<String> responseCallback, Exception exception, String handlerName) {
        exception.printStackTrace();
        responseCallback.onResult(JsonUtils.formatResponse(handlerName, StringUtil.decode(""), exception.getMessage()));
    }
}
