/*
 * Handles the billing library's consume response by writing one BillingHelper debug line with the
 * response code and the purchase token. It takes no other action on success or on failure.
 */
package app.main.iab.billing;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

public class LoggingConsumeListener implements ConsumeResponseListener {

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The response code is read, but the only effect is the log line.
        int responseCode = billingResult.responseCode;
        Log.d("BillingHelper", "onConsumeResponse: " + billingResult.responseCode + " msg: " + purchaseToken);
    }
}
