package app.auth.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import common.util.JsonUtils;

/**
 * Writes a new expiration and access token into the client's user info and persists it under the
 * same key the auth callback uses.
 */
public class TokenSaver implements TokenStore {
    public final AttributionClient client;

    public TokenSaver(AttributionClient client) {
        this.client = client;
    }

    @Override
    public void saveTokens(String expiration, String accessToken) {
        client.refreshUserInfo();
        JSONObject info = client.userInfo;
        // If user info is still null after the refresh, nothing is saved.
        if (info != null) {
            try {
                info.put("expiration", expiration);
                client.userInfo.put("access_token", accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Saves even when a put failed, so a partial update can be stored.
            Context context = client.context;
            String userInfo = client.userInfo.toString();
            if (context != null) {
                JsonUtils.setParam(context, "register_data", userInfo);
            }
        }
    }
}
