package app.auth.network;

import app.auth.network.callback.ResultCallback;
import app.auth.util.AuthLog;

public final class AdvertisingIdHandler {
    public final AttributionClient session;
    public final String token;
    public final ResultCallback listener;

    public AdvertisingIdHandler(AttributionClient eventTracker, String str, ResultCallback resultCallback) {
        this.session = eventTracker;
        this.token = str;
        this.listener = resultCallback;
    }

    /**
     * Stores the advertising id and retries authorization.
     */
    public final void setAdvertisingId(String str) {
        // Stored before the retry so the new authorization attempt sees it.
        session.advertisingId = str;

        AuthLog.info("AppAuth", "advertisingId: " + session.advertisingId);

        // Retries with the token and callback captured at construction.
        session.retryAuthorization(token, listener);
    }
}
