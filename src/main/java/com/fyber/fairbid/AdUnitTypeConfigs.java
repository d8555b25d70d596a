/*
 * Typed getters over this config node for its events, banner, interstitial and rewarded sections,
 * each read with get and a null default.
 */
package com.fyber.fairbid;

public class AdUnitTypeConfigs extends ConfigNode {

    public FallbackAdapter getEvents() {
        return get("events", null);
    }

    public ParsedJsonModel getBanner() {
        return get("banner", null);
    }

    public TimeoutConfig getInterstitial() {
        return get("interstitial", null);
    }

    public TimeoutConfig getRewarded() {
        return get("rewarded", null);
    }
}
