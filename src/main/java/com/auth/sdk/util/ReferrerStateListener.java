/*
 * Callback for an InstallReferrerClient connection: when setup finishes, it turns the outcome into
 * one string and hands it to the ReferrerHandler. Errors are passed on as text starting with "Api
 * Exception : " rather than thrown, so the handler gets one call per finished setup.
 */
package com.auth.sdk.util;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import app.auth.network.ReferrerHandler;

/** Reads the Play install referrer once the connection is set up and hands it (or the error) on. */
public class ReferrerStateListener implements InstallReferrerStateListener {
    public final InstallReferrerClient client;
    public final ReferrerHandler handler;

    public ReferrerStateListener(InstallReferrerClient client, ReferrerHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        String referrer;
        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
            try {
                referrer = client.getInstallReferrer().getInstallReferrer();
            } catch (Exception e) {
                referrer = "Api Exception : " + e.getMessage();
            }
            // Closed after an OK setup whether or not reading the referrer threw.
            client.endConnection();
        } else {
            // For example, a response code of 2 gives "Api Exception : response code 2".
            referrer = "Api Exception : response code " + responseCode;
        }
        handler.setInstallReferrer(referrer == null ? "" : referrer);
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {}
}
