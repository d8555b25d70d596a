package app.main.iab.billing;

import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Logs billing connection events. Response code 0 is logged as success, any other code as a
 * warning with its debug message, and a lost service connection as an error without any reconnect
 * attempt.
 */
public class BillingSetupListener implements BillingClientStateListener {

    @Override
    public void onBillingSetupFinished(BillingResult billingResponse) {
        if (billingResponse.responseCode == 0) {
            Log.d("BillingHelper", "onBillingSetupFinished: success");
        } else {
            Log.w("BillingHelper", "onBillingSetupFinished code: " + billingResponse.responseCode + " msg: " + billingResponse.debugMessage);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.e("BillingHelper", "onBillingServiceDisconnected: please retry in future");
    }
}
