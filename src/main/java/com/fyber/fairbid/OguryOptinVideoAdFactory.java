package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;
import com.ogury.ed.OguryOptinVideoAd;

import u3e41.u212c.u3a51.u1913_2;
import u3e41.u212c.u41ef.u7e9;

/**
 * Creates the OguryOptinVideoAd for OguryOptinVideoAdWrapper from the captured context reference
 * and ad unit id.
 */
public final class OguryOptinVideoAdFactory extends u1913_2 implements u7e9<OguryOptinVideoAd> {
    public final ContextReference $contextReference;
    public final String $adUnitId;

    public OguryOptinVideoAdFactory(ContextReference contextReference, String adUnitId) {
        super(0);
        this.$contextReference = contextReference;
        this.$adUnitId = adUnitId;
    }

    @Override
    public OguryOptinVideoAd invoke() {
        // Each call creates a new ad from the application context.
        return new OguryOptinVideoAd(this.$contextReference.getApp(), this.$adUnitId);
    }
}
