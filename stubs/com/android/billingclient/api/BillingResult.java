package com.android.billingclient.api;

/** Stand-in for Play Billing's BillingResult (see BillingClient): 0 OK, 1 user cancelled, other codes errors. */
public class BillingResult {
  public int responseCode;
  public String debugMessage;

  public BillingResult(int responseCode, String debugMessage) {
    this.responseCode = responseCode;
    this.debugMessage = debugMessage;
  }
}
