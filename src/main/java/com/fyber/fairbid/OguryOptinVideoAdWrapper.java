package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.ogury.ed.OguryOptinVideoAd;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * A {@link CachedAdBase} implementation for the Ogury Opt-In Video Ad
 */
public final class OguryOptinVideoAdWrapper extends CachedAdBase {

    /**
     * Built from an OguryOptinVideoAdFactory; getAd casts its getValue() result to
     * OguryOptinVideoAd.
     */
    public final Lazy lazyAd;

    /**
     * @param adUnitId         the ad unit id
     * @param contextReference a {@link ContextReference} instance to create the ad with
     */
    public OguryOptinVideoAdWrapper(String adUnitId, ContextReference contextReference, AdDisplay adDisplay) {
        super(adUnitId, contextReference, adDisplay, true);
        // These argument checks follow the super call because Java requires super first.
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Intrinsics.checkNotNullParameter(contextReference, "contextReference");
        Intrinsics.checkNotNullParameter(adDisplay, "adDisplay");
        lazyAd = LazyKt.lazy(new OguryOptinVideoAdFactory(contextReference, adUnitId));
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
