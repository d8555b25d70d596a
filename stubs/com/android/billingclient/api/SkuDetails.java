package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Play Billing's SkuDetails (see BillingClient): a product's JSON (productId, price, price_amount_micros). */
public class SkuDetails {
  public final JSONObject parsedJson;

  public SkuDetails(String json) throws JSONException {
    parsedJson = new JSONObject(json);
  }

  public String getSku() {
    return parsedJson.optString("productId");
  }

  @Override
  public String toString() {
    return "SkuDetails: " + parsedJson;
  }
}
