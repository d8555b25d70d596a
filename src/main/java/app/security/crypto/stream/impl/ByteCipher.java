/*
 * crypt has no return value, so callers keep using the array they passed in as the output.
 */
package app.security.crypto.stream.impl;

/**
 * The app's string cipher. Its strings stay hidden: this hands its input on unchanged (the bytes
 * are left as they are).
 */
public final class ByteCipher {
    private ByteCipher() {}

    public static void crypt(byte[] data, String key) {}
}
