/*
 * Builds the OguryInterstitialAd for the lazy holder in OguryInterstitial, using the application
 * from the context reference and the given ad unit id.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;
import com.ogury.ed.OguryInterstitialAd;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OguryInterstitialInitializer extends Lambda implements Function0 {

    public final ContextReference contextReference;
    public final String adUnitId;

    public OguryInterstitialInitializer(ContextReference contextReference, String adUnitId) {
        // The 0 passed to Lambda is its arity, matching Function0, which takes no arguments.
        super(0);
        this.contextReference = contextReference;
        this.adUnitId = adUnitId;
    }

    @Override
    public Object invoke() {
        return new OguryInterstitialAd(this.contextReference.getApp(), this.adUnitId);
    }

}
