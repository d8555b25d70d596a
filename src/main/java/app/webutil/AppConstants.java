/*
 * Holds one shared log tag, decoded once when the class loads.
 */
package app.webutil;

import static app.bridge.StringUtil.decode;

public class AppConstants {
    public static final String TAG = decode("");
}
