package com.fyber.fairbid;

import org.json.JSONObject;

/**
 * Reads the display timeout and fill cooldown time from a {@link JSONObject}.
 */
public class TimeoutConfig extends AuctionTimeoutConfig {

    /**
     * @param jsonObject The JSON to be parsed
     */
    public TimeoutConfig(JSONObject jsonObject) {
        super(jsonObject);
        // A null JSON adds no keys. Absent keys come back from opt() as null and are passed to
        // set() as null.
        if (jsonObject != null) {
            set("display_timeout", jsonObject.opt("display_timeout"));
            set("fill_cooldown_time", jsonObject.opt("fill_cooldown_time"));
        }
    }
}
