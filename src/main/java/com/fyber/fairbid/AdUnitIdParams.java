/*
 * Event parameters that carry one ad unit id and expose it as a one-entry map under the key
 * "ad_unit_id".
 */
package com.fyber.fairbid;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class AdUnitIdParams implements EventParams {

    public final int adUnitId;

    public AdUnitIdParams(int adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public Map<String, ?> toMap() {
        // The int is boxed so it can be stored in the Pair.
        Integer adUnitId = this.adUnitId;
        return MapsKt.mapOf(new Pair<>("ad_unit_id", adUnitId));
    }
}
