package app.auth.network;

import app.auth.network.callback.ResultCallback;
import app.auth.util.AuthLog;

public final class ReferrerHandler {
    public final AttributionClient client;
    public final String token;
    public final ResultCallback listener;

    public ReferrerHandler(final AttributionClient client, final String str, final ResultCallback resultCallback) {
        this.client = client;
        this.token = str;
        this.listener = resultCallback;
    }

    /**
     * Stores the install referrer and retries authorization.
     */
    public final void setInstallReferrer(String str) {
        // Stored before the retry so the new authorization attempt sees it.
        this.client.installReferrer = str;

        AuthLog.info("AppAuth", "installReferrer: " + this.client.installReferrer);

        // Retries with the token and callback captured at construction.
        this.client.retryAuthorization(this.token, this.listener);
    }
}
