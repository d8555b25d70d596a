/*
 * Static helpers with no state: prefixFor always returns an empty string, join returns its text
 * argument and ignores the prefix, and concat joins three strings in order.
 */
package common.text;

import android.content.Context;

/**
 * The app's URL helpers that decode its stored addresses. Hidden strings stay hidden: join hands
 * its text on unchanged and prefixFor gives no key.
 */
public final class StringHelper {
    private StringHelper() {}

    public static String prefixFor(Context context) {
        return "";
    }

    public static String join(String prefix, String text) {
        return text;
    }

    public static String concat(String first, String second, String third) {
        // A null argument appears as the text "null" in the result.
        return first + second + third;
    }
}
