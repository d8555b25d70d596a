package app.billing.shop;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zza;
import com.dornerex.android.bilingclient.activity.IabActivity;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.main.iab.billing.BillingManager;
import app.util.ToastHelper;
import u3cd4.u3e41.u7e9.u15fd.u15fd_2;
import u3cd4.u3e41.u7e9.u15fd.u20aa;
import u3cd4.u3e41.u7e9.u15fd.u352e;
import u3cd4.u3e41.u7e9.u15fd.u3a51;
import u3cd4.u3e41.u7e9.u15fd.u3cd4_2;
import u3cd4.u3e41.u7e9.u15fd.u41ef;
import u3cd4.u3e41.u7e9.u15fd.u4354_2;

public class ProductLoader implements u15fd_2 {

    public final IabActivity activity;

    public ProductLoader(IabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void ߩ(u3cd4_2 p) {
        if(p.ߩ == 0){
            //fetch the sku details, like prices, description etc
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add(activity.getPackageName() + ".gold.100000");
            skuList.add(activity.getPackageName() + ".gold.50000");
            skuList.add(activity.getPackageName() + ".gold.10000");
            skuList.add(activity.getPackageName() + ".gold.2000");
            skuList.add(activity.getPackageName() + ".gold.1000");
            skuList.add(activity.getPackageName() + ".gold.500");
            BillingManager skuManager = activity.billingClient;
            SkuDetailsListener skuDetailsListener = new SkuDetailsListener(activity);
            if (!skuManager.isConnected()) {
                Log.e("BillingHelper", "queryInAppDetails: Billing client is disconnected");
            } else {
                ArrayList<String> skus = new ArrayList<>(skuList);
                u41ef client = skuManager.client;
                u4354_2 params = new u4354_2();
                params.ߩ = "inapp";
                params.䇯 = skus;
                client.ↄ(params, skuDetailsListener);
            }

            //query the purchases still owned and consume them
            BillingManager purchaseManager = activity.billingClient;
            boolean connected = purchaseManager.isConnected();
            Purchase.PurchasesResult purchasesResult = null;
            if (!connected) {
                Log.e("BillingHelper", "queryPurchases: Billing client is disconnected");
            } else {
                u3a51 clientImpl = (u3a51) purchaseManager.client;
                if (!clientImpl.㩑()) {
                    purchasesResult = new Purchase.PurchasesResult(u20aa.䍔, null);
                } else if (TextUtils.isEmpty("inapp")) {
                    zza.zzb("BillingClient", "Please provide a valid SKU type.");
                    purchasesResult = new Purchase.PurchasesResult(u20aa.ↄ, null);
                } else {
                    Future future = clientImpl.ᡰ(new u352e(clientImpl, "inapp"), 5000L, null);
                    try {
                        purchasesResult = (Purchase.PurchasesResult) future.get(5000L, TimeUnit.MILLISECONDS);
                    } catch (TimeoutException | CancellationException e) {
                        purchasesResult = new Purchase.PurchasesResult(u20aa.ᬠ, null);
                    } catch (Exception e) {
                        purchasesResult = new Purchase.PurchasesResult(u20aa.ᤓ, null);
                    }
                }
            }
            if(purchasesResult!=null && purchasesResult.ߩ!=null && purchasesResult.ߩ.size()>0){
                for (Purchase purchase: purchasesResult.ߩ) {
                    activity.selectedSku = purchase.䇯();
                    activity.billingClient.consume(purchase);
                }
            }
        }else {
            activity.progressDialog.dismiss();
            ToastHelper.showToast(activity,"Please check if the google connection is normal");
        }
    }

    @Override
    public void 䇯() {

    }

}
