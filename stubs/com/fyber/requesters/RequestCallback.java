package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

/** Stand-in for Fyber's RequestCallback (see com.fyber.Fyber). */
public interface RequestCallback {
    void onAdAvailable(Intent intent);

    void onAdNotAvailable(AdFormat adFormat);

    void onRequestError(RequestError requestError);
}
