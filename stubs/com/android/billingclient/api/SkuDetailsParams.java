package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's SkuDetailsParams (see BillingClient): the SKU type and the SKUs asked for. */
public class SkuDetailsParams {
  public String type;
  public List<String> skuList;
}
