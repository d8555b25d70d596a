/*
 * Builds a config node that maps each of the three ad types to its own TmnTimeoutConfig, read from
 * the matching JSON sub-object. It then links each entry to the matching per-type config of an
 * AdUnitTypeConfigs through setParent. fromJson must run before load so that the three entries
 * exist.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;

import org.json.JSONObject;

/**
 * A config node holding one timeout config per ad type.
 */
public class AdTypeConfigs extends ConfigNode {
    public TmnTimeoutConfig defaultConfig = TmnTimeoutConfig.fromJson(new JSONObject());

    public static AdTypeConfigs fromJson(JSONObject json) {
        AdTypeConfigs config = new AdTypeConfigs();
        // A null input is handled as an empty object, so each optJSONObject call below yields
        // null.
        if (json == null) {
            json = new JSONObject();
        }

        config.properties.put(Constants.AdType.INTERSTITIAL.name(),
                TmnTimeoutConfig.fromJson(json.optJSONObject("interstitial")));
        config.properties.put(Constants.AdType.REWARDED.name(),
                TmnTimeoutConfig.fromJson(json.optJSONObject("rewarded")));
        config.properties.put(Constants.AdType.BANNER.name(),
                TmnTimeoutConfig.fromJson(json.optJSONObject("banner")));

        return config;
    }

    public TmnTimeoutConfig getConfig(Constants.AdType adType) {
        // Keys are enum names, the same ones fromJson writes; defaultConfig is the fallback handed
        // to get.
        return get(adType.name(), defaultConfig);
    }

    public void load(AdUnitTypeConfigs globalConfig) throws CycleException {
        TmnTimeoutConfig interstitial = getConfig(Constants.AdType.INTERSTITIAL);
        interstitial.setParent(globalConfig.getInterstitial());

        TmnTimeoutConfig rewarded = getConfig(Constants.AdType.REWARDED);
        rewarded.setParent(globalConfig.getRewarded());

        TmnTimeoutConfig banner = getConfig(Constants.AdType.BANNER);
        banner.setParent(globalConfig.getBanner());
    }
}
