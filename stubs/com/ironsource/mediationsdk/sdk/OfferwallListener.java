package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.logger.IronSourceError;

/** Stand-in for IronSource's OfferwallListener (see IronSource). */
public interface OfferwallListener {
    void onOfferwallOpened();

    boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

    void onGetOfferwallCreditsFailed(IronSourceError error);

    void onOfferwallClosed();

    void onOfferwallShowFailed(IronSourceError error);

    void onOfferwallAvailable(boolean available);
}
