/*
 * Config node filled from JSON with the max_num_sessions and background_timeout values; a null
 * JSON object leaves the node empty.
 */
package com.fyber.fairbid;

import org.json.JSONObject;

public final class SessionConfig extends ConfigNode {

    public static final Defaults DEFAULT = new Defaults();

    public static final class Defaults {

    }

    public SessionConfig(JSONObject configurations) {
        if (configurations != null) {
            this.put("max_num_sessions", configurations.opt("max_num_sessions"));
            this.put("background_timeout", configurations.opt("background_timeout"));
        }
    }
}
