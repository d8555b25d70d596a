/*
 * Connects an AuthResponseCallback to an AttributionClient: referrer attribution is sent with the
 * client's context, loadStoredData reloads userInfo when a context exists, and clearLoading does
 * nothing.
 */
package app.auth.network;

import android.content.Context;

import app.auth.network.callback.ResultCallback;
import app.auth.sdk.util.EncryptUtils;

public class AuthCallback extends AuthResponseCallback {

    public final AttributionClient client;

    public AuthCallback(AttributionClient sessionClient, String userId, Context context, ResultCallback callback) {
        super(userId, context, callback);
        this.client = sessionClient;
    }

    @Override
    public void onReferrer(String attribution) {
        client.sendAttribution(client.context, attribution);
    }

    @Override
    public void loadStoredData() {

        if( client.context != null ) {
            client.userInfo = EncryptUtils.loadUserInfo(client.context);
        }
    }

    @Override
    public void clearLoading() {

    }
}
