package com.tapjoy;

import android.app.Activity;
import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy offerwall SDK (an ad service, not served): connecting and setting the
 * user id succeed at once, and a placement never has content (each request fails with "no content").
 */
public final class Tapjoy {
    private static boolean connected;

    private Tapjoy() {}

    public static void onActivityStart(Activity activity) {}

    public static void onActivityStop(Activity activity) {}

    public static void setDebugEnabled(boolean enabled) {}

    public static void setUserConsent(String consent) {}

    public static void setActivity(Activity activity) {}

    public static boolean isConnected() {
        return connected;
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, TJConnectListener listener) {
        // Succeeds inside connect() itself, before it returns, with no network request.
        connected = true;
        listener.onConnectSuccess();
    }

    public static void setUserID(String userId, TJSetUserIDListener listener) {
        listener.onSetUserIDSuccess();
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return new TJPlacement(listener);
    }
}
