package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing client (com.android.billingclient 3.x; the served library has
 * another API). It answers unpaid: the connection sets up, an SKU query answers the SKUs asked for
 * with a price it makes up from each SKU's trailing number, a purchase flow opens and ends without a
 * purchase unless a test calls {@link #completePurchase}, and consume answers OK. Answers reach the
 * listeners through the main looper, as the service's do.
 */
public class BillingClient {
  /** Bought and not consumed yet, for every client, as on one store account. */
  private static final List<Purchase> owned = new ArrayList<>();
  /** The client whose purchase flow is open, and the SKU it shows. */
  private static BillingClient flowClient;
  private static String flowSku;

  private final PurchasesUpdatedListener listener;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean ready;

  public BillingClient(Context context, PurchasesUpdatedListener listener) {
    this.listener = listener;
  }

  public boolean isReady() {
    return ready;
  }

  public void startConnection(BillingClientStateListener stateListener) {
    // Ready at once, and setup always answers OK; Play Billing is ready only after setup succeeds,
    // and this stub never calls onBillingServiceDisconnected.
    ready = true;
    handler.post(() -> stateListener.onBillingSetupFinished(result(0)));
  }

  public void endConnection() {
    ready = false;
    if (flowClient == this) flowClient = null;
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener skuListener) {
    int code = ready ? 0 : -1;
    List<SkuDetails> list = ready ? new ArrayList<>() : null;
    for (int i = 0; ready && i < params.skuList.size(); i++) {
      String sku = params.skuList.get(i);
      // The price is made up here, not fetched from Play: 'gems_10' gives 990000 + 2000 * 10 =
      // 1010000 micros, shown as '$1.01'. A SKU with no trailing digits gives $0.99.
      long micros = 990000L + 2000L * Long.parseLong("0" + sku.replaceAll(".*?(\\d*)$", "$1"));
      try {
        list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.type)
            .put("price_amount_micros", micros)
            .put("price", String.format(Locale.US, "$%.2f", micros / 1e6)).toString()));
      } catch (JSONException e) {
        throw new IllegalStateException(e);
      }
    }
    handler.post(() -> skuListener.onSkuDetailsResponse(result(code), list));
  }

  public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
    if (!ready) return result(-1);
    flowClient = this;
    flowSku = params.skuDetailsList.get(0).getSku();
    return result(0);
  }

  public Purchase.PurchasesResult queryPurchases(String skuType) {
    // skuType is ignored, so in-app and subscription queries both get every owned purchase, from
    // all clients.
    return new Purchase.PurchasesResult(result(ready ? 0 : -1), ready ? new ArrayList<>(owned) : null);
  }

  public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
    int code = ready ? 0 : -1;
    if (ready) owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
    handler.post(() -> consumeListener.onConsumeResponse(result(code), params.purchaseToken));
  }

  /**
   * Test hook, never called by the app: the user of {@code context}'s app pays for {@code sku}. The
   * purchase is owned until consumed; a flow open on that SKU ends with it.
   */
  public static Purchase completePurchase(Context context, String sku) throws JSONException {
    Purchase purchase = new Purchase(new JSONObject().put("productId", sku)
        .put("purchaseToken", UUID.randomUUID().toString()).put("orderId", "GPA.standin-" + owned.size())
        .put("packageName", context.getPackageName()).put("purchaseTime", System.currentTimeMillis())
        .put("purchaseState", 1).put("developerPayload", "").toString());
    owned.add(purchase);
    BillingClient client = flowClient;
    if (client != null && sku.equals(flowSku)) {
      flowClient = null;
      client.handler.post(() -> client.listener.onPurchasesUpdated(result(0), Collections.singletonList(purchase)));
    }
    return purchase;
  }

  private static BillingResult result(int code) {
    return new BillingResult(code, code == 0 ? "" : "Service disconnected.");
  }
}
