package com.android.billingclient.api;

import java.util.ArrayList;

/** Stand-in for Play Billing's BillingFlowParams (see BillingClient): the SKU to buy. */
public class BillingFlowParams {
  public ArrayList<SkuDetails> skuDetailsList;

  public static class Builder {
    public ArrayList<SkuDetails> skuDetailsList;

    public BillingFlowParams build() {
      BillingFlowParams params = new BillingFlowParams();
      params.skuDetailsList = skuDetailsList;
      return params;
    }
  }
}
