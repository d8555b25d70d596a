package app.auth.network;

import app.auth.network.callback.ResultCallback;
import app.auth.util.AuthLog;

public final class ReferrerHandler {
    public final AttributionClient session;
    public final String token;
    public final ResultCallback listener;

    public ReferrerHandler(final AttributionClient eventTracker, final String str, final ResultCallback resultCallback) {
        this.session = eventTracker;
        this.token = str;
        this.listener = resultCallback;
    }

    /**
     * Stores the install referrer and retries authorization.
     */
    public final void setInstallReferrer(String str) {
        // Stored before the retry so the new authorization attempt sees it.
        this.session.installReferrer = str;

        AuthLog.info("AppAuth", "installReferrer: " + this.session.installReferrer);

        // Retries with the token and callback captured at construction.
        this.session.retryAuthorization(this.token, this.listener);
    }
}
