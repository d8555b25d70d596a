/*
 * Creates an all-default per-ad-type config and links it to the given parent; a CycleException
 * from load is logged and the config is kept as built.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Logger;

import org.json.JSONObject;

public class FallbackConfigs extends ConfigNode {
    public final AdTypeConfigs config;

    public FallbackConfigs(AdUnitTypeConfigs parent) {
        config = AdTypeConfigs.fromJson(new JSONObject());
        try {
            config.load(parent);
        } catch (CycleException e) {
            Logger.debug("There's not gonna be a default fallback value for the non configured Network Instance");
        }
    }
}
