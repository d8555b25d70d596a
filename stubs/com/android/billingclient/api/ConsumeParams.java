package com.android.billingclient.api;

/** Stand-in for Play Billing's ConsumeParams (see BillingClient). */
public class ConsumeParams {
  public String purchaseToken;
}
