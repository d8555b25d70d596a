/*
 * Binds AuthResponseCallback's hooks to an AttributionClient: reply handling resets the client's
 * initialized flag, reloads its userInfo from storage and forwards attribution through it.
 */
package app.auth.network;

import android.content.Context;

import app.auth.network.callback.ResultCallback;
import app.auth.sdk.util.EncryptUtils;

public class SessionCallback extends AuthResponseCallback {
    public final AttributionClient client;

    public SessionCallback(AttributionClient client, String userId, Context context, ResultCallback resultCallback) {
        super(userId, context, resultCallback);
        this.client = client;
    }

    /**
     * Resets the client's initialized flag after every response or failure.
     */
    @Override
    public void clearLoading() {
        client.initialized = false;
    }

    @Override
    public void onReferrer(String attribution) {
        // Sends the attribution with the client's own context, not the callback's.
        client.sendAttribution(client.context, attribution);
    }

    @Override
    public void loadStoredData() {
        // With no context, the previous userInfo is kept unchanged.
        if (client.context != null) {
            client.userInfo = EncryptUtils.loadUserInfo(client.context);
        }
    }
}
