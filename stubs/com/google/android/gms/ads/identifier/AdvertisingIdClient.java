package com.google.android.gms.ads.identifier;

import android.content.Context;

/**
 * Stand-in for Google's advertising id client (not served from the registries reached here, and
 * Google Play services can't run here): it answers the id a device gives when ad tracking is
 * limited. Called members only.
 */
public final class AdvertisingIdClient {

    private AdvertisingIdClient() {}

    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    public static final class Info {
        public String getId() {
            return "00000000-0000-0000-0000-000000000000";
        }
    }
}
