package app.bridge.constants;

import u1913.u3e79;

import app.bridge.StringUtil;

public class BridgeConstants {

    public static final u3e79 keys;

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
        String value = StringUtil.decode("");
        keys = u3e79.u7e9.䇯(value);
    }
}
