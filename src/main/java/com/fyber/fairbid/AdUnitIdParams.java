package com.fyber.fairbid;

import java.util.Map;

import u15fd.u41b.u1891;

import u3e41.u2184_2;

public final class AdUnitIdParams implements ResultListener {

    public final int adUnitId;

    public AdUnitIdParams(int adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public Map<String, ?> toParams() {
        // Boxed so the id can be stored as a map value.
        Integer adUnitId = this.adUnitId;
        return u1891.ᕣ(new u2184_2<>("ad_unit_id", adUnitId));
    }
}
