/*
 * Gives the app one shared AuthManager through Holder.INSTANCE. getUserId reads the user id from
 * the attribution client's user info. request packs its arguments into an HttpRequest and hands it
 * to ApiClient's shared instance, and the outcome later reaches the callback.
 */
package app.auth.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.net.request.callback.Callback;
import common.util.JsonUtils;

/** The auth client's entry point: the registration client MyApplication sets up, and signed requests. */
public class AuthManager {

    /**
     * Null until assigned, and getUserId checks it before every read, returning an empty id while
     * it is null.
     */
    public AttributionClient client;

    public static final class Holder {
        public static final AuthManager INSTANCE = new AuthManager();
    }

    /** The registered user's id, "" before registration. */
    public String getUserId() {
        if (client == null) return "";
        // Refreshes the client's user info on every call, before user_id is read from it.
        client.refreshUserInfo();
        return JsonUtils.getString(client.userInfo, "user_id");
    }

    public void request(String method, String url, String body, ArrayList<String> pathSegments,
            Map<String, String> headers, Callback<String> callback) {
        // All six arguments go into one HttpRequest for ApiClient's shared instance, which
        // delivers the result to callback.
        ApiClient.InstanceHolder.instance.dispatchRequest(new HttpRequest(method, url, body, pathSegments, headers, callback));
    }

    /**
     * Signs the page's user in with a third-party account (bridge call "ghi"). That sign-in service
     * is not rebuilt: this plain stand-in answers that it is not available.
     */
    public void login(String authType, String system, String userId, HashMap<String, String> info,
            ArrayList<String> scopes, Callback callback) {
        // The failure is reported on the caller's thread, before login returns.
        callback.onFailure("Sign-in with " + authType + " is not available");
    }
}
