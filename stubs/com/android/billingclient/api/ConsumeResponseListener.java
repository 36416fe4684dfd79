// Part of the stand-in for the Google Play Billing library (see BillingClient and PlayStoreStandIn),
// which cannot reach a Play Store here: answers consumeAsync, with the purchase token consumed.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
