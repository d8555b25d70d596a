/*
 * Copies the three timeout keys tta, auction_timeout and tmn_timeout from a JSON object into the
 * config node; a null object sets nothing.
 */
package com.fyber.fairbid;

import org.json.JSONObject;

public abstract class AuctionTimeoutConfig extends ConfigNode {

    public AuctionTimeoutConfig(final JSONObject json) {
        if (json != null) {
            set("tta", json.opt("tta"));
            set("auction_timeout", json.opt("auction_timeout"));
            set("tmn_timeout", json.opt("tmn_timeout"));
        }
    }

}
