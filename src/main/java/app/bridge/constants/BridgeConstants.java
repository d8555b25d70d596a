package app.bridge.constants;

import okhttp3.MediaType;

import app.auth.sdk.util.EncryptUtils;
import app.bridge.StringUtil;

public class BridgeConstants {

    public static final MediaType keys;

    static {
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        StringUtil.decode("");
        // The hidden name stays hidden; the bodies' JSON media type stands in for it.
        String value = StringUtil.decode("");
        keys = EncryptUtils.JSON_MEDIA_TYPE;
    }
}
