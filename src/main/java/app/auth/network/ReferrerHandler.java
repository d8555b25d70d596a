/*
 * Holds an AttributionClient together with the device id and callback of a pending authorization.
 * When the install referrer arrives, it records the referrer on the client and starts
 * authorization again.
 */
package app.auth.network;

import app.auth.network.callback.ResultCallback;
import app.auth.util.AuthLog;

public final class ReferrerHandler {
    public final AttributionClient client;
    public final String kochavaDeviceId;
    public final ResultCallback listener;

    public ReferrerHandler(final AttributionClient client, final String kochavaDeviceId, final ResultCallback resultCallback) {
        this.client = client;
        this.kochavaDeviceId = kochavaDeviceId;
        this.listener = resultCallback;
    }

    /**
     * Stores the install referrer and retries authorization.
     */
    public final void setInstallReferrer(String installReferrer) {
        // Written before the retry so the new authorization attempt can read the referrer from the
        // client.
        this.client.installReferrer = installReferrer;

        AuthLog.info("AppAuth", "installReferrer: " + this.client.installReferrer);

        // Retries with the device id and callback captured at construction.
        this.client.retryAuthorization(this.kochavaDeviceId, this.listener);
    }
}
