package app.auth.network;

import app.auth.callback.ResultCallback;
import app.auth.util.AuthHelper;
import app.common.util.JsonUtils;
import app.net.http.Headers;
import app.net.http.RequestBody;

/**
 * Forwards success to the wrapped callback and answers any error with a fresh signed registration
 * request.
 */
public class TokenRefreshListener implements ResultCallback {
    public final AttributionClient session;
    public final ResultCallback listener;

    public TokenRefreshListener(AttributionClient session, ResultCallback resultCallback) {
        this.session = session;
        this.listener = resultCallback;
    }

    @Override
    public void onSuccess(String str, boolean z) {
        ResultCallback resultCallback = listener;
        if (resultCallback != null) {
            resultCallback.onSuccess(str, z);
        }
    }

    /**
     * Sends a new signed registration request.
     */
    @Override
    public void onError(String str) {
        AttributionClient client = session;
        ResultCallback resultCallback = listener;
        // The error text is ignored. Nothing is sent unless checkUserId accepts the stored user
        // id.
        if (client.checkUserId(AuthHelper.readUserId(client.context))) {
            // The nonce is stored on the client before signing, so the signature and
            // ReauthCallback use the same value.
            String nonce = client.nonce = JsonUtils.generateNonce();
            RequestBody body = AuthHelper.buildRequestBody(client.context, nonce, client.params, false);
            String signature = AuthHelper.sign(client.nonce, body);
            Headers.Builder builder = new Headers.Builder();
            builder.add("x-api-signature", signature);
            Headers headers = builder.build();
            ApiClient.Holder.INSTANCE.request("POST", client.url, body, headers,
                    new ReauthCallback(client, client.nonce, client.context, resultCallback));
        }
    }
}
