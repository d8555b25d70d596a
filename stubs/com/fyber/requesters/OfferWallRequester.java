package com.fyber.requesters;

import android.content.Context;

import com.fyber.ads.AdFormat;

/** Stand-in for Fyber's OfferWallRequester (see com.fyber.Fyber): a request always answers "not available". */
public class OfferWallRequester {
    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public OfferWallRequester closeOnRedirect(boolean close) {
        return this;
    }

    public void request(Context context) {
        // Answers inside request() itself, never with an offer wall.
        callback.onAdNotAvailable(AdFormat.OFFER_WALL);
    }
}
