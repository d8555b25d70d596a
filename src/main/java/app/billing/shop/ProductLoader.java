/*
 * Runs once the billing connection setup finishes. On success it requests details for six fixed
 * coin products, and it consumes any in-app purchases the user still owns. On failure it closes
 * the progress dialog and shows a toast. The product details arrive later in SkuDetailsListener.
 * Each purchase is recorded in activity.skuByToken before it is consumed, so that ConsumeListener
 * can map its token back to a coin amount.
 */
package app.billing.shop;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.dornerex.android.bilingclient.activity.IabActivity;

import java.util.ArrayList;

import app.main.iab.billing.BillingManager;
import app.util.ToastHelper;

public class ProductLoader implements BillingClientStateListener {

    public final IabActivity activity;

    public ProductLoader(IabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult p) {
        // Code 0 is the Play Billing OK response; anything else counts as a failed setup.
        if(p.responseCode == 0){
            //fetch the sku details, like prices, description etc
            ArrayList<String> skuList = new ArrayList<>();
            // Product ids follow "<package>.gold.<coins>". ConsumeListener and SkuAdapter strip
            // that prefix to get the coin count; for example "<package>.gold.10000" yields 10000.
            skuList.add(activity.getPackageName() + ".gold.100000");
            skuList.add(activity.getPackageName() + ".gold.50000");
            skuList.add(activity.getPackageName() + ".gold.10000");
            skuList.add(activity.getPackageName() + ".gold.2000");
            skuList.add(activity.getPackageName() + ".gold.1000");
            skuList.add(activity.getPackageName() + ".gold.500");
            BillingManager skuManager = activity.billingClient;
            SkuDetailsListener skuDetailsListener = new SkuDetailsListener(activity);
            // When the client is disconnected the details query is only logged as skipped; nothing
            // here retries it.
            if (!skuManager.isConnected()) {
                Log.e("BillingHelper", "queryInAppDetails: Billing client is disconnected");
            } else {
                ArrayList<String> skus = new ArrayList<>(skuList);
                BillingClient client = skuManager.client;
                SkuDetailsParams params = new SkuDetailsParams();
                params.type = "inapp";
                params.skuList = skus;
                client.querySkuDetailsAsync(params, skuDetailsListener);
            }

            //query the purchases still owned and consume them
            BillingManager purchaseManager = activity.billingClient;
            boolean connected = purchaseManager.isConnected();
            Purchase.PurchasesResult purchasesResult = null;
            if (!connected) {
                Log.e("BillingHelper", "queryPurchases: Billing client is disconnected");
            } else {
                purchasesResult = purchaseManager.client.queryPurchases("inapp");
            }
            // Both the null result (disconnected client) and an empty list skip the loop. Each
            // token-to-SKU mapping has to be stored before consume, or the consume callback would
            // find no entry for the token.
            if(purchasesResult!=null && purchasesResult.purchasesList!=null && purchasesResult.purchasesList.size()>0){
                for (Purchase purchase: purchasesResult.purchasesList) {
                    activity.skuByToken.put(purchase.getPurchaseToken(), purchase.getSku());
                    activity.billingClient.consume(purchase);
                }
            }
        }else {
            activity.progressDialog.dismiss();
            ToastHelper.showToast(activity,"Please check if the google connection is normal");
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }

}
