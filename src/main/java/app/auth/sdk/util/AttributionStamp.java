/*
 * Makes the stored attribution mark from the current epoch time in milliseconds, written as
 * decimal text.
 */
package app.auth.sdk.util;

/** The mark stored under "attribution_encryption" once the attribution is sent: when it was sent. */
public final class AttributionStamp {
    private AttributionStamp() {}

    public static String create() {
        return String.valueOf(System.currentTimeMillis());
    }
}
