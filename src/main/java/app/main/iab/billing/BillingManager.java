package app.main.iab.billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import app.lib.billing.client.BillingClient;
import app.lib.billing.client.BillingClientImpl;
import app.lib.billing.client.BillingConfig;
import app.lib.billing.client.BillingListener;
import app.lib.billing.client.ConsumeListener;
import app.lib.billing.client.ConsumeParams;

/**
 * 封装 Google Play 结算客户端，提供消耗购买与就绪检查。
 */
public final class BillingManager {

    public BillingClient billingClient;
    public BillingListener setupListener = new BillingSetupListener();
    public ConsumeListener consumeListener;
    public ConsumeListener defaultConsumeListener = new ConsumeResponseListener();

    public BillingManager(Activity activity, BillingConfig billingConfig) {
        billingClient = new BillingClientImpl(null, activity, billingConfig);
    }


    /**
     * 消耗购买
     *
     * @param purchase 需要消耗的购买内容
     */
    public void consume(Purchase purchase) {
        String purchaseToken = purchase.getPurchaseToken();
        // Rejects a purchase without a token before any consume request is built.
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        ConsumeParams consumeParams = new ConsumeParams();
        consumeParams.purchaseToken = purchaseToken;
        // A custom consumeListener, when set, replaces the default listener, which only logs.
        billingClient.consumeAsync(consumeParams, consumeListener == null ? defaultConsumeListener : consumeListener);
    }

    /**
     * 是否已经准备好
     */
    public boolean isReady() {
        // False when no client exists; otherwise the client's own readiness decides.
        return billingClient != null && billingClient.isReady();
    }
}
