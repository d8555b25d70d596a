/*
 * Wraps a Play Billing client built from an activity and a purchases listener, and offers purchase
 * consumption and a readiness check. Consume results go to consumeListener when one is set and to
 * a logging default otherwise.
 */
package app.main.iab.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * 封装 Google Play 结算客户端，提供消耗购买与就绪检查。
 */
public final class BillingManager {

    public BillingClient client;
    public BillingClientStateListener setupListener = new BillingSetupListener();
    /**
     * This override for consume results is optional, and while it is null defaultConsumeListener
     * is used.
     */
    public ConsumeResponseListener consumeListener;
    public ConsumeResponseListener defaultConsumeListener = new LoggingConsumeListener();

    public BillingManager(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener) {
        client = new BillingClient(activity, purchasesUpdatedListener);
    }


    /**
     * 消耗购买
     *
     * @param purchase 需要消耗的购买内容
     */
    public void consume(Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        // A purchase without a token is rejected with IllegalArgumentException before any
        // asynchronous call is made.
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        ConsumeParams consumeParams = new ConsumeParams();
        consumeParams.purchaseToken = purchaseToken;
        // The listener is chosen at call time, so setting consumeListener later affects only later
        // consumes.
        client.consumeAsync(consumeParams, consumeListener == null ? defaultConsumeListener : consumeListener);
    }

    /**
     * 是否已经准备好
     */
    public boolean isConnected() {
        // Returns false when the client is null or not ready, so callers can check this before
        // consuming.
        return client != null && client.isReady();
    }
}
