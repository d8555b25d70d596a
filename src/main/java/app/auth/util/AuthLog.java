/*
 * Wraps android.util.Log for the auth client, using the tag AndroidUserAuthLog unless a tag is
 * given. Every message is dropped while AttributionClient.loggingEnabled is false. The flag is
 * read on each call, so changing it takes effect at once.
 */
package app.auth.util;

import android.util.Log;

import app.auth.network.AttributionClient;

/** The auth client's log, written only while AttributionClient.loggingEnabled is set. */
public final class AuthLog {
    public static final String TAG = "AndroidUserAuthLog";

    private AuthLog() {}

    /**
     * Same as debug(msg): logs at debug level under TAG.
     */
    public static void log(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (AttributionClient.loggingEnabled) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (AttributionClient.loggingEnabled) Log.i(tag, msg);
    }

    public static void warn(String msg) {
        if (AttributionClient.loggingEnabled) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (AttributionClient.loggingEnabled) Log.e(tag, msg);
    }
}
