// Part of the stand-in for the Google Play Billing library (see BillingClient and PlayStoreStandIn),
// which cannot reach a Play Store here: told when the connection to the store is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
