package fax.app.common

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import fax.app.Utils.Utils

/**
 * Finds the plan the Google account has bought in the store, for restoring it. getPurchase()
 * answers through Response.response with the purchase token (the receipt), the product id and the
 * order id of the latest subscription owned; an empty receipt means none was found.
 */
class GetAllPurchase(private val activity: Activity, private val listener: Response) {

    interface Response {
        fun response(receipt: String, productID: String, orderID: String)
    }

    fun getPurchase() {
        // Only queries purchases; no purchase flow runs here, so purchase updates are ignored.
        val client = BillingClient.newBuilder(activity)
            .setListener { _, _ -> }
            .enablePendingPurchases()
            .build()
        // A new client for each call, closed once it has answered.
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Utils.Loge("GetAllPurchase", "billing setup failed: " + billingResult.debugMessage)
                    client.endConnection()
                    listener.response("", "", "")
                    return
                }
                // Subscriptions only; one-time products are never returned.
                client.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases ->
                    val owned = if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null)
                        // Pending purchases are skipped, and the most recent by purchaseTime wins.
                        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                            .maxByOrNull { it.purchaseTime }
                    else null
                    client.endConnection()
                    if (owned == null) {
                        listener.response("", "", "")
                    } else {
                        // Only the first product id of the purchase is passed; it is empty if
                        // there is none.
                        listener.response(owned.purchaseToken, owned.skus.firstOrNull() ?: "", owned.orderId)
                    }
                }
            }

            // The listener gets no answer here.
            override fun onBillingServiceDisconnected() {
                Utils.Loge("GetAllPurchase", "billing service disconnected")
            }
        })
    }
}
