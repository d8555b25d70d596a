package app.bridge;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import app.security.crypto.stream.impl.ByteCipher;

public final class StringUtil {

    public static String decode(String enc) {
        try {
            byte[] bytes = Base64.decode(enc, 2);
            ByteCipher.crypt(bytes, "YOUR_STRING_KEY");
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            // Fallback
            byte[] bytes = Base64.decode(enc, 2);
            ByteCipher.crypt(bytes, "YOUR_STRING_KEY");
            return new String(bytes);
        }
    }
}
