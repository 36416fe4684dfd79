// Part of the stand-in for the Google Play Billing library (see BillingClient and PlayStoreStandIn),
// which cannot reach a Play Store here: answers acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
