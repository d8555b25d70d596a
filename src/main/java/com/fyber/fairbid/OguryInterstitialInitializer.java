package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;
import com.ogury.ed.OguryInterstitialAd;

import u3e41.u212c.u3a51.u1913_2;
import u3e41.u212c.u41ef.u7e9;

public final class OguryInterstitialInitializer extends u1913_2 implements u7e9 {

    public final ContextReference contextReference;
    public final String adUnitId;

    public OguryInterstitialInitializer(ContextReference contextReference, String adUnitId) {
        super(0);
        this.contextReference = contextReference;
        this.adUnitId = adUnitId;
    }

    /**
     * Each call creates a new ad from the app reference and the ad unit ID.
     */
    @Override
    public Object invoke() {
        return new OguryInterstitialAd(this.contextReference.getApp(), this.adUnitId);
    }

}
