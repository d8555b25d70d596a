/*
 * Handles each billing client connection attempt for a WebActivity. A success resets the
 * activity's retry counter. A failure reconnects up to three times, and after that a
 * non-cancelable dialog appears whose positive button is a MarketOpenListener.
 */
package app.web.listener;

import android.app.AlertDialog;
import android.util.Log;

import app.main.iab.billing.BillingManager;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.web.base.ui.WebActivity;

import static app.bridge.StringUtil.decode;

public class BillingRetryCallback implements BillingClientStateListener {
    public final WebActivity activity;

    public BillingRetryCallback(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Response code 0 is the billing library's OK code. Resetting pendingCount lets a later
        // failure start a fresh round of three retries.
        if (result.responseCode == 0) {
            activity.pendingCount = 0;
        } else if (++activity.pendingCount <= 3) {
            BillingManager billingClient = activity.billingClient;
            BillingClientStateListener listener = activity.billingSetupListener;
            // The activity's own setup listener is preferred when set, so its callback handles the
            // retry result instead of the manager's default.
            billingClient.client.startConnection(listener == null ? billingClient.setupListener : listener);
        } else {
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setTitle(decode(""))
                    .setMessage(decode(""))
                    .setPositiveButton(decode(""), new MarketOpenListener(activity))
                    .setNegativeButton(decode(""), null)
                    .show();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.e(decode(""), decode(""));
    }
}
