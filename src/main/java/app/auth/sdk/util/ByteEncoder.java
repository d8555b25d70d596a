/*
 * Turns byte arrays into text for GET parameters by decoding them as UTF-8. Malformed sequences
 * become replacement characters rather than errors.
 */
package app.auth.sdk.util;

import java.nio.charset.StandardCharsets;

/**
 * The app's encoder of GET parameters. Hidden encodings stay hidden: this hands its input on
 * unchanged (the bytes as UTF-8 text).
 */
public final class ByteEncoder {
    private ByteEncoder() {}

    public static String encode(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
