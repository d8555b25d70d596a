package app.auth.network;

import app.auth.network.callback.ResultCallback;
import app.auth.util.AuthLog;

public final class AdvertisingIdHandler {
    public final AttributionClient client;
    public final String token;
    public final ResultCallback listener;

    public AdvertisingIdHandler(AttributionClient client, String str, ResultCallback resultCallback) {
        this.client = client;
        this.token = str;
        this.listener = resultCallback;
    }

    /**
     * Stores the advertising id and retries authorization.
     */
    public final void setAdvertisingId(String str) {
        // Stored before the retry so the new authorization attempt sees it.
        client.advertisingId = str;

        AuthLog.info("AppAuth", "advertisingId: " + client.advertisingId);

        // Retries with the token and callback captured at construction.
        client.retryAuthorization(token, listener);
    }
}
