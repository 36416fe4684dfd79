package fax.app.common

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import fax.app.Constant
import fax.app.Utils.Utils

/**
 * Looks up the store's prices of a list of product ids in the background and keeps them in
 * Constant: "OutBound…" types in OutboundArrayList, "InBound…" types in InboundArrayList (both
 * subscriptions), anything else ("Credits") in CreditPriceArrayList (one-time products). The
 * prices are kept in the order of the ids asked for; a failed lookup leaves an empty list.
 */
class GetProductPriceListArray {

    @JvmOverloads
    fun getMSkuDetails(productIds: ArrayList<String>, ctx: Context, type: String, done: (() -> Unit)? = null) {
        // The type is matched by case-insensitive prefix, and it must agree with store: "Credits"
        // and any other value mean one-time products.
        val skuType = if (isCredits(type)) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS
        // The application context keeps the client from holding the screen that asked.
        val client = BillingClient.newBuilder(ctx.applicationContext)
            .setListener { _, _ -> }
            .enablePendingPurchases()
            .build()
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    Utils.Loge("GetProductPrice", "billing setup failed: " + billingResult.debugMessage)
                    // Replaces the list with an empty one, so the prices of an earlier lookup are
                    // not read as current.
                    store(type, ArrayList())
                    client.endConnection()
                    done?.invoke()
                    return
                }
                val params = SkuDetailsParams.newBuilder().setSkusList(productIds).setType(skuType).build()
                client.querySkuDetailsAsync(params) { result, skuDetailsList ->
                    val prices = ArrayList<SkuDetails>()
                    if (result.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                        // The store answers in any order; callers read the prices by the position
                        // of the ids they sent.
                        for (id in productIds) {
                            // Matches ids ignoring case. An id the store does not know is skipped,
                            // which shifts later prices: for ids [a, b, c] with b unknown, c's
                            // price sits at index 1. A repeated id adds the same entry twice.
                            skuDetailsList.firstOrNull { it.sku.equals(id, ignoreCase = true) }?.let { prices.add(it) }
                        }
                    } else {
                        Utils.Loge("GetProductPrice", "price lookup failed: " + result.debugMessage)
                    }
                    store(type, prices)
                    client.endConnection()
                    done?.invoke()
                }
            }

            // done is not invoked here, so a waiting caller is not finished.
            override fun onBillingServiceDisconnected() {
                Utils.Loge("GetProductPrice", "billing service disconnected")
            }
        })
    }

    private fun isCredits(type: String): Boolean =
        !type.startsWith("OutBound", ignoreCase = true) && !type.startsWith("InBound", ignoreCase = true)

    private fun store(type: String, prices: ArrayList<SkuDetails>) {
        when {
            type.startsWith("OutBound", ignoreCase = true) -> Constant.OutboundArrayList = prices
            type.startsWith("InBound", ignoreCase = true) -> Constant.InboundArrayList = prices
            else -> Constant.CreditPriceArrayList = prices
        }
    }
}
