/*
 * Reads the stored registration JSON from the "register_data" preference and builds the auth
 * requests' bodies. buildUserBody gathers the app's identifiers into a JSON object, encrypts it
 * through JsonUtils and wraps it as a JSON request body. buildRequestData stamps a user id into a
 * caller's object, and bodyToString turns a body back into text. All methods are static and keep
 * no state.
 */
package app.auth.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.github.bean.AppInfo;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

import common.util.JsonUtils;

/**
 * The auth client's helpers: the stored registration ("register_data") and the request bodies.
 * Hidden keys stay hidden: getApiKey gives none and sign hands its key on unchanged.
 */
public final class EncryptUtils {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");

    private EncryptUtils() {}

    /** The stored registration, "" when the device is not registered. */
    public static String readToken(Context context) {
        return (String) JsonUtils.getParam(context, "register_data", "");
    }

    /**
     * Parses the stored registration. An empty store and text that is not a JSON object both give
     * null, so callers must check for null rather than catch an exception.
     */
    public static JSONObject loadUserInfo(Context context) {
        String data = readToken(context);
        if (TextUtils.isEmpty(data)) return null;
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The nonce is written as user_id and is also passed to JsonUtils.encrypt along with the API
     * key.
     */
    public static RequestBody buildUserBody(Context context, String nonce, AppInfo appInfo, boolean update) {
        JSONObject body = new JSONObject();
        try {
            body.put("user_id", nonce);
            body.put("bundle_id", appInfo.getBundleId());
            body.put("app_version", appInfo.getAppVersion());
            body.put("sdk_version", appInfo.sdkVersion);
            body.put("install_referrer", appInfo.installReferrer);
            body.put("kochava_device_id", appInfo.kochavaDeviceId);
            body.put("advertising_id", appInfo.advertisingId);
        } catch (JSONException e) {
            // A failed put is only printed, and the body is still built from the fields added
            // before it.
            e.printStackTrace();
        }
        return RequestBody.create(JSON_MEDIA_TYPE, JsonUtils.encrypt(body.toString(), nonce, getApiKey()));
    }

    /**
     * Changes the caller's object in place, overwriting any existing user_id, then returns that
     * object's JSON text.
     */
    public static String buildRequestData(String userId, JSONObject data) {
        try {
            data.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    public static String sign(String key, RequestBody body) {
        return key;
    }

    public static String getApiKey() {
        return "";
    }

    /**
     * Writes the body into an in-memory buffer and reads it back as UTF-8. If writing fails
     * partway, the text written so far is returned.
     */
    public static String bodyToString(RequestBody body) {
        Buffer buffer = new Buffer();
        try {
            body.writeTo(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer.readUtf8();
    }
}
