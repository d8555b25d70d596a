package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.ogury.ed.OguryOptinVideoAd;

import u15fd.u41b.u1891;

import u3e41.u212c.u3a51.u3e41_2;
import u3e41.u3a51;

/**
 * A {@link CachedAdBase} implementation for the Ogury Opt-In Video Ad
 */
public final class OguryOptinVideoAdWrapper extends CachedAdBase {

    /**
     * Built from an OguryOptinVideoAdFactory; getAd casts its getValue() result to
     * OguryOptinVideoAd.
     */
    public final u3a51 lazyAd;

    /**
     * @param adUnitId         the ad unit id
     * @param contextReference a {@link ContextReference} instance to create the ad with
     */
    public OguryOptinVideoAdWrapper(String adUnitId, ContextReference contextReference, AdDisplay adDisplay) {
        super(adUnitId, contextReference, adDisplay, true);
        // These argument checks follow the super call because Java requires super first.
        u3e41_2.㳔(adUnitId, "adUnitId");
        u3e41_2.㳔(contextReference, "contextReference");
        u3e41_2.㳔(adDisplay, "adDisplay");
        lazyAd = u1891.ᔙ(new OguryOptinVideoAdFactory(contextReference, adUnitId));
    }

    @Override
    public boolean isAvailable() {
        // Availability is what the Ogury ad reports through isLoaded.
        return getAd().isLoaded();
    }


    public final OguryOptinVideoAd getAd() {
        return (OguryOptinVideoAd) lazyAd.getValue();
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        // Returns the AdDisplay given at construction; it is not rebuilt per show.
        getAd().show();
        return adDisplay;
    }
}
