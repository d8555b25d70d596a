/*
 * Holds one shared, publicly mutable set of network names per ad type and reports whether any
 * requested ad type has networks.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.Constants;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdTypeRegistry {
    public static final AdTypeRegistry instance = new AdTypeRegistry();

    public Set<String> interstitialNetworks = new HashSet<>();
    public Set<String> rewardedNetworks = new HashSet<>();
    public Set<String> bannerNetworks = new HashSet<>();
    public Set<String> unmappedNetworks = new HashSet<>();

    public final Set<String> getNetworks(Constants.AdType adType) {
        // Switches on enum position: ordinals 1, 2 and 3 return the live rewarded, interstitial
        // and banner sets, and any other ordinal gets an empty immutable set.
        switch (adType.ordinal()) {
            case 1: return rewardedNetworks;
            case 2: return interstitialNetworks;
            case 3: return bannerNetworks;
            default: return Collections.emptySet();
        }
    }

    public boolean hasNetworks(Constants.AdType... adTypes) {
        for (Constants.AdType adType : adTypes) {
            if (!getNetworks(adType).isEmpty()) {
                return true;
            }
        }

        return false;
    }
}
