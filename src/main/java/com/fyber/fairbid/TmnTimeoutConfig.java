/*
 * Builds a config node holding only tmn_timeout, written straight into values; a null JSON object
 * yields an empty config.
 */
package com.fyber.fairbid;

import org.json.JSONObject;

public class TmnTimeoutConfig extends ConfigNode {

    public TmnTimeoutConfig() {}

    public static TmnTimeoutConfig fromJson(final JSONObject tmnTimeout) {
        final TmnTimeoutConfig config = new TmnTimeoutConfig();
        if (tmnTimeout != null) {
            config.values.put("tmn_timeout", tmnTimeout.opt("tmn_timeout"));
        }
        return config;
    }

}
