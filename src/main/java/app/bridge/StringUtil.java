package app.bridge;

import java.io.UnsupportedEncodingException;

import app.security.crypto.stream.impl.ByteCipher;
import common.util.JsonUtils;

public final class StringUtil {

    public static String decode(String enc) {
        try {
            byte[] bytes = JsonUtils.decodeBytes(enc, 2);
            ByteCipher.crypt(bytes, "YOUR_STRING_KEY");
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
            // Fallback
            byte[] bytes = JsonUtils.decodeBytes(enc, 2);
            ByteCipher.crypt(bytes, "YOUR_STRING_KEY");
            return new String(bytes);
        }
    }
}
