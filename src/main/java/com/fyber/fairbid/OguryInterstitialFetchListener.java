/*
 * Declares the fetch listener for Ogury interstitials, which passes a fetch future and its cached
 * interstitial to the shared cached-ad base and implements Ogury's interstitial callback
 * interface.
 */
package com.fyber.fairbid;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.ogury.ed.OguryInterstitialAdListener;

public final class OguryInterstitialFetchListener
        extends AbstractCachedAdAdapter<OguryInterstitial>
        implements OguryInterstitialAdListener {

    public OguryInterstitialFetchListener(
            SettableFuture<DisplayableFetchResult> fetchResult,
            OguryInterstitial cachedInterstitialAd
    ) {
        super(fetchResult, cachedInterstitialAd);
    }
}
