package app.main.iab.billing;

import android.util.Log;

import com.android.billingclient.api.BillingResult;

public class ConsumeResponseListener implements com.android.billingclient.api.ConsumeResponseListener {

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // The response code is read, but the only effect is the log line.
        int responseCode = billingResult.responseCode;
        Log.d("BillingHelper", "onConsumeResponse: " + billingResult.responseCode + " msg: " + purchaseToken);
    }
}
