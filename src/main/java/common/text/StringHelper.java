package common.text;

import android.content.Context;

/**
 * The app's string helpers for URLs. The base URL prefix belongs to the app's hidden strings: it is
 * not recovered, so prefixFor adds nothing and a setting such as base_log_url holds the whole URL.
 */
public final class StringHelper {

    private StringHelper() {}

    /** The base URL prefix for this app (hidden; empty here). */
    public static String prefixFor(Context context) {
        return "";
    }

    public static String join(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}
