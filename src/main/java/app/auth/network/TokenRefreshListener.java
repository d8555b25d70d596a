package app.auth.network;

import app.auth.network.callback.ResultCallback;
import app.auth.sdk.util.EncryptUtils;
import common.util.JsonUtils;
import okhttp3.Headers;
import okhttp3.RequestBody;

/**
 * Forwards success to the wrapped callback and answers any error with a fresh signed registration
 * request.
 */
public class TokenRefreshListener implements ResultCallback {
    public final AttributionClient client;
    public final ResultCallback listener;

    public TokenRefreshListener(AttributionClient client, ResultCallback resultCallback) {
        this.client = client;
        this.listener = resultCallback;
    }

    @Override
    public void onSuccess(String userId, boolean fresh) {
        ResultCallback resultCallback = listener;
        if (resultCallback != null) {
            resultCallback.onSuccess(userId, fresh);
        }
    }

    /**
     * Sends a new signed registration request.
     */
    @Override
    public void onError(String error) {
        ResultCallback resultCallback = listener;
        // The error text is ignored. Nothing is sent unless isKochavaConfigured accepts the stored
        // registration.
        if (client.isKochavaConfigured(EncryptUtils.readToken(client.context))) {
            // The nonce is stored on the client before signing, so the signature and
            // AuthCallback use the same value.
            String nonce = client.nonce = JsonUtils.generateNonce();
            RequestBody body = EncryptUtils.buildUserBody(client.context, nonce, client.appInfo, false);
            String signature = EncryptUtils.sign(client.nonce, body);
            Headers.Builder builder = new Headers.Builder();
            builder.add("x-api-signature", signature);
            Headers headers = builder.build();
            ApiClient.InstanceHolder.instance.executeRequest("POST", client.userEndpoint, body, headers,
                    new AuthCallback(client, client.nonce, client.context, resultCallback));
        }
    }
}
