/*
 * Wraps an Ogury interstitial for mediation. The interstitial object is created lazily on first
 * use through OguryInterstitialInitializer, then availability and showing are forwarded to it.
 * show returns the AdDisplay passed in at construction.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.ogury.ed.OguryInterstitialAd;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class OguryInterstitial extends CachedAdBase {

    public final Lazy adLazy;

    public OguryInterstitial(String adUnitId,
                             ContextReference contextReference,
                             AdDisplay adDisplay) {
        super(adUnitId, contextReference, adDisplay, false, 8);

        // The Ogury ad is built only on the first call to getInterstitial, not in this
        // constructor.
        this.adLazy = LazyKt.lazy(
                new OguryInterstitialInitializer(contextReference, adUnitId));
    }

    @Override
    public boolean isAvailable() {
        // The first availability check triggers creation of the ad if no other call has done so
        // yet.
        return getInterstitial().isLoaded();
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        getInterstitial().show();
        return adDisplay;
    }

    public final OguryInterstitialAd getInterstitial() {
        return (OguryInterstitialAd) adLazy.getValue();
    }

}
