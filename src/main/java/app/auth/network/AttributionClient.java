/*
 * Registers the user with the user endpoint and reports attribution data for that user. The
 * constructor collects package name, version name and SDK version into appInfo and loads stored
 * user info. startSession posts a signed user body when EncryptUtils.readToken gives an empty
 * value and the Kochava tracker is configured, and the reply goes to a SessionCallback.
 * sendAttribution sends attribution JSON as a PUT through ApiClient.dispatchRequest and stores a
 * stamp on success. getAccessToken reads the token from userInfo.
 */
package app.auth.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import com.github.bean.AppInfo;
import com.kochava.base.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Headers;
import okhttp3.RequestBody;

import app.core.net.request.callback.Callback;
import app.auth.network.callback.ResultCallback;
import app.auth.sdk.util.AttributionStamp;
import app.auth.sdk.util.EncryptUtils;
import app.auth.util.AuthLog;
import common.util.JsonUtils;

/**
 * Registers the user and reports Kochava attribution to the user endpoint.
 */
public class AttributionClient {

    /**
     * Static, so one setting covers every instance; it gates the error log in getAccessToken.
     */
    public static boolean loggingEnabled = false;

    public CountDownTimer retryTimer;

    public final AppInfo appInfo;

    public final Context context;

    public boolean initialized;

    public String sessionId;

    /**
     * Used as the POST target in startSession and the PUT target in sendAttribution.
     */
    public String userEndpoint = String.format("%suser", "https://api.service.example/");
    public String advertisingId = null;
    public String installReferrer = null;
    /** The per-registration nonce, set by the caller before a registration; it becomes the user id. */
    public String nonce = "";
    /** The Kochava app GUID; Kochava is configured only when it is set. */
    public String appGuid;
    /**
     * Stays null until EncryptUtils.loadUserInfo returns a record; AuthCallback.loadStoredData
     * replaces it.
     */
    public JSONObject userInfo;

    public AttributionClient(Context context) {
        this.context = context;

        String packageName = context.getPackageName();
        String buildNumber = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            buildNumber = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, buildNumber stays "".
            e.printStackTrace();
        }
        String version = JsonUtils.getSdkVersion();
        appInfo = new AppInfo(packageName, buildNumber, version);


        userInfo = EncryptUtils.loadUserInfo(context);
    }

    public final void refreshUserInfo() {
        if(userInfo==null && this.context != null) {
            userInfo = EncryptUtils.loadUserInfo(context);
        }
    }

    /**
     * Posts the user request once, when no attribution is stored and Kochava is configured.
     */
    public final void startSession(String installReferrer, String kochavaDeviceId, String advertisingId, ResultCallback callback) {

        if( initialized ) {
            return ;
        }
        // Set before the configuration check, so a later call on this instance returns at once
        // even when nothing was posted.
        this.initialized = true;
        this.appInfo.init(installReferrer, kochavaDeviceId, advertisingId);
        if (isKochavaConfigured(EncryptUtils.readToken(this.context))) {
            RequestBody body = EncryptUtils.buildUserBody(this.context, this.nonce, this.appInfo, false);
            String signature = EncryptUtils.sign(this.nonce, body);

            Headers.Builder builder = new Headers.Builder();
            builder.add("x-api-signature", signature);
            Headers headers = builder.build();
            // Goes straight to executeRequest, so this POST skips dispatchRequest's body
            // encryption and authorization header and carries only x-api-signature, computed from
            // the nonce.
            ApiClient.InstanceHolder.instance.executeRequest("POST", this.userEndpoint, body, headers, new SessionCallback(this, this.nonce, this.context, new TokenRefreshListener(this, callback)));
        }
        return;
    }
    /**
     * Returns true only when kochavaResult is null or empty and Tracker.isConfigured() is true.
     * Catching Throwable turns a missing tracker class at runtime into false.
     */
    public final boolean isKochavaConfigured(final String kochavaResult) {
        if( TextUtils.isEmpty(kochavaResult) ) {
            try {
                return Tracker.isConfigured();

            }catch (Throwable e){
                AuthLog.error("Error", "kochava  NoClassDefFoundError isKochavaConfigured");
                return false;
            }
        }
        return false;
    }

    /**
     * 获取access token
     * @return String
     */
    public String getAccessToken(){
        this.refreshUserInfo();
        if( userInfo != null ) {
            String token = JsonUtils.getString(userInfo, "access_token");
            if( !TextUtils.isEmpty(token) ) {
                // Example: a stored "abc" returns "Bearer abc", and a stored "Bearer abc" is
                // returned unchanged.
                return token.startsWith("Bearer ") ? token : "Bearer "+token;
            }
        }
        if( loggingEnabled ) {
            Log.e("AndroidUserAuthLog", "getAccessToken(): token is empty.");
        }
        return "";
    }

    public final void sendAttribution(final Context context, String attribution) {
        JSONObject data = new JSONObject();
        try {
            // If attribution is not a JSON object, the error is printed and an empty object is
            // still sent.
            data.put("kochava_attribution_data", new JSONObject(attribution));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.refreshUserInfo();
        String body = EncryptUtils.buildRequestData(((userInfo == null) ? "" : JsonUtils.getString(userInfo, "user_id")), data);

        ApiClient.InstanceHolder.instance.dispatchRequest(new HttpRequest("PUT", this.userEndpoint, body, null, null, new Callback(){
            @Override
            public void onFailure(String message) {
                String msg="sendKochavaAttribution fail---》"+message;
                AuthLog.log(msg);
            }

            @Override
            public void onSuccess(Object data) {

                // The stamp is written only after the PUT succeeds; a failure is only logged.
                JsonUtils.setParam(context, "attribution_encryption", AttributionStamp.create());
            }
        }));
    }

    public final void retryAuthorization(String kochavaDeviceId, ResultCallback callback) {
        // Needs both advertisingId and installReferrer; otherwise it returns without cancelling a
        // pending retry timer.
        if( this.advertisingId == null || installReferrer == null ) {
            return ;
        }
        // Cancelling first keeps the timer's onFinish from calling startSession a second time.
        if( this.retryTimer != null ) {
            this.retryTimer.cancel();
        }
        this.startSession(this.installReferrer, kochavaDeviceId, this.advertisingId, callback);
    }
}
