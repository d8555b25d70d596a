package com.fyber;

import android.app.Activity;

/** Stand-in for the Fyber offerwall SDK (an ad service, not served): it starts with any settings. */
public final class Fyber {
    private Fyber() {}

    public static Fyber with(String appId, Activity activity) {
        return new Fyber();
    }

    public Fyber withUserId(String userId) {
        return this;
    }

    public Fyber withSecurityToken(String securityToken) {
        return this;
    }

    public void start() {}
}
