/*
 * Carries a network name as event parameters, which toMap exposes as a single-entry map keyed
 * "network_name".
 */
package com.fyber.fairbid;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class NetworkNameParams implements EventParams {

    public final String networkName;

    public NetworkNameParams(String networkName) {
        this.networkName = networkName;
    }

    @Override
    public Map<String, ?> toMap() {
        return MapsKt.mapOf(new Pair<>("network_name", this.networkName));
    }

}
