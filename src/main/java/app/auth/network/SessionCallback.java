package app.auth.network;

import android.content.Context;

import app.auth.network.callback.ResultCallback;
import app.auth.sdk.util.EncryptUtils;

public class SessionCallback extends AuthResponseCallback {
    public final AttributionClient session;

    public SessionCallback(AttributionClient session, String str, Context context, ResultCallback resultCallback) {
        super(str, context, resultCallback);
        this.session = session;
    }

    /**
     * Resets the session's initialized flag after every response or failure.
     */
    @Override
    public void clearLoading() {
        session.initialized = false;
    }

    @Override
    public void onReferrer(String str) {
        session.sendAttribution(session.context, str);
    }

    @Override
    public void loadStoredData() {
        // With no context, the previous userInfo is kept.
        if (session.context != null) {
            session.userInfo = EncryptUtils.loadUserInfo(session.context);
        }
    }
}
