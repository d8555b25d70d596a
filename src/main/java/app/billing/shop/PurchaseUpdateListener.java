/*
 * Handles purchases reported by the billing flow. Each successful purchase is recorded by token
 * and then consumed, and ConsumeListener credits the coins once consumption completes.
 */
package app.billing.shop;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dornerex.android.bilingclient.activity.IabActivity;

import java.util.List;

public class PurchaseUpdateListener implements PurchasesUpdatedListener {

    public final IabActivity activity;

    public PurchaseUpdateListener(IabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchasesUpdated(BillingResult res, List<Purchase> purchases) {
        if (res.responseCode == 0 && purchases != null)
        {
            for (Purchase purchase : purchases) {
                activity.skuByToken.put(purchase.getPurchaseToken(), purchase.getSku());
                activity.billingClient.consume(purchase);
            }
        }else if(res.responseCode != 1){
            Log.d("DebugMessage-----_>",res.debugMessage);
        }
    }

}
