package app.auth.network;

import app.auth.network.callback.ResultCallback;
import app.auth.util.AuthLog;

public final class AdvertisingIdHandler {
    public final AttributionClient client;
    public final String kochavaDeviceId;
    public final ResultCallback listener;

    public AdvertisingIdHandler(AttributionClient client, String kochavaDeviceId, ResultCallback resultCallback) {
        this.client = client;
        this.kochavaDeviceId = kochavaDeviceId;
        this.listener = resultCallback;
    }

    /**
     * Stores the advertising id and retries authorization.
     */
    public final void setAdvertisingId(String advertisingId) {
        // Stored before the retry so the new authorization attempt sees it.
        client.advertisingId = advertisingId;

        AuthLog.info("AppAuth", "advertisingId: " + client.advertisingId);

        // Retries with the device id and callback captured at construction.
        client.retryAuthorization(kochavaDeviceId, listener);
    }
}
