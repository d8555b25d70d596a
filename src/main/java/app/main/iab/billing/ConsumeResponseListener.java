package app.main.iab.billing;

import android.util.Log;

import app.lib.billing.client.BillingResult;
import app.lib.billing.client.ConsumeListener;

public class ConsumeResponseListener implements ConsumeListener {

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The response code is read, but the only effect is the log line.
        int responseCode = billingResult.responseCode;
        Log.d("BillingHelper", "onConsumeResponse: " + billingResult.responseCode + " msg: " + purchaseToken);
    }
}
