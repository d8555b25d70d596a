package com.fyber.fairbid;

import java.util.Map;

import collections.maps.MapFactory;

import core.KeyValue;

/**
 * Carries a network name and reports it as a result map.
 */
public final class NetworkNameParams implements ResultListener {

    public final String networkName;

    public NetworkNameParams(String networkName) {
        this.networkName = networkName;
    }

    /**
     * The map has one entry, with the name under the key "network_name".
     */
    @Override // com.fyber.fairbid.ResultListener
    public Map<String, ?> toMap() {
        return MapFactory.mapOf(new KeyValue<>("network_name", this.networkName));
    }

}
