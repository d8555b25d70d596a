package app.auth.network;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import common.util.JsonUtils;

/**
 * Writes a new expiration and access token into the session's user info and persists it under the
 * same key the auth callback uses.
 */
public class TokenSaver implements TokenStore {
    public final AttributionClient session;

    public TokenSaver(AttributionClient session) {
        this.session = session;
    }

    @Override
    public void saveTokens(String str2, String str) {
        session.refreshUserInfo();
        JSONObject jSONObject = session.userInfo;
        // If user info is still null after the refresh, nothing is saved.
        if (jSONObject != null) {
            try {
                jSONObject.put("expiration", str2);
                session.userInfo.put("access_token", str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Saves even when a put failed, so a partial update can be stored.
            Context context = session.context;
            String userInfo = session.userInfo.toString();
            if (context != null) {
                JsonUtils.setParam(context, "register_data", userInfo);
            }
        }
    }
}
