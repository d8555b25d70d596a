/*
 * Deferred constructor for an Ogury opt-in video ad: it keeps the context reference and ad unit
 * ID, and each invoke builds a new ad from the application, so a Kotlin lazy can create it on
 * first use.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.internal.ContextReference;
import com.ogury.ed.OguryOptinVideoAd;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OguryOptinVideoAdFactory extends Lambda<OguryOptinVideoAd> implements Function0<OguryOptinVideoAd> {
    public final ContextReference $contextReference;
    public final String $adUnitId;

    public OguryOptinVideoAdFactory(ContextReference contextReference, String adUnitId) {
        super(0);
        this.$contextReference = contextReference;
        this.$adUnitId = adUnitId;
    }

    @Override
    public OguryOptinVideoAd invoke() {
        return new OguryOptinVideoAd(this.$contextReference.getApp(), this.$adUnitId);
    }
}
