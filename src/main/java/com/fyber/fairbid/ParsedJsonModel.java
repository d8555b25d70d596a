/*
 * A plain AuctionTimeoutConfig built from a JSON object, adding nothing.
 */
package com.fyber.fairbid;

import org.json.JSONObject;

public class ParsedJsonModel extends AuctionTimeoutConfig {
    public ParsedJsonModel(JSONObject jsonObject) {
        super(jsonObject);
    }
}
