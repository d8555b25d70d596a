package com.android.billingclient.api;

import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Play Billing's Purchase (see BillingClient): a purchase's JSON (productId, purchaseToken, ...). */
public class Purchase {
  public final JSONObject parsedJson;

  /**
   * Play Billing's Purchase also takes the signature; this one keeps only the JSON.
   */
  public Purchase(String json) throws JSONException {
    parsedJson = new JSONObject(json);
  }

  public String getSku() {
    return parsedJson.optString("productId");
  }

  public String getPurchaseToken() {
    return parsedJson.optString("purchaseToken");
  }

  /** The purchases owned, as queryPurchases answers them. */
  public static class PurchasesResult {
    public final BillingResult billingResult;
    public final List<Purchase> purchasesList;

    public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
      this.billingResult = billingResult;
      this.purchasesList = purchasesList;
    }
  }
}
