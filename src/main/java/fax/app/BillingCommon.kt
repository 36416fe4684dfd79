/*
 * Runs one purchase as a chain of callbacks. onCreate reads the extras and connects, and a good
 * connection starts querySkuAndBuy, which finds the product and launches the store flow. The store
 * answers in onPurchasesUpdated, which consumes a one-time product or acknowledges a subscription
 * before reporting success. Every exit, including each failure and the back button, goes through
 * sendResult, and the resultSent flag lets only the first call set a result and finish the screen.
 */
package fax.app

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import fax.app.Utils.Utils

/**
 * Transparent screen that runs one Google Play purchase and hands the outcome back to the caller.
 *
 * Extras in: "purchaseItem" (product id) and "purchaseType" ("subs" or "inapp").
 * Result codes: RESULT_OK (-1) when the product was bought, with "mSignature", "mOrderId",
 * "mOriginalJson" and "mSku"; otherwise the store's answer code: 1 cancelled by the user, 3 billing
 * unavailable (no Google account), 7 already owned, any other value a failure. Every result also
 * carries "Status" (Constant.STATUS_PURCHASE when bought, else the answer code) and "product".
 */
class BillingCommon : AppCompatActivity(), PurchasesUpdatedListener {

    private var billingClient: BillingClient? = null
    private var purchaseItem: String = ""
    private var purchaseType: String = BillingClient.SkuType.INAPP
    /**
     * Set by the first sendResult call; later calls return at once, so a disconnection or back
     * press after the outcome cannot replace it.
     */
    private var resultSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_common)

        purchaseItem = intent.getStringExtra("purchaseItem") ?: ""
        // Any other purchaseType, a missing one included, is treated as a one-time product.
        purchaseType = if (BillingClient.SkuType.SUBS.equals(intent.getStringExtra("purchaseType"), ignoreCase = true))
            BillingClient.SkuType.SUBS
        else
            BillingClient.SkuType.INAPP
        Utils.Loge("BillingCommon", "purchase $purchaseItem ($purchaseType)")

        // With no product id there is nothing to query, so the screen ends at once with
        // DEVELOPER_ERROR.
        if (purchaseItem.isEmpty()) {
            sendResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR, null)
            return
        }
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The product lookup needs a ready connection, so it starts only from this
                    // callback.
                    querySkuAndBuy()
                } else {
                    sendResult(billingResult.responseCode, null)
                }
            }

            override fun onBillingServiceDisconnected() {
                sendResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, null)
            }
        })
    }

    /** Looks the product up in the store and opens the store's purchase flow for it. */
    private fun querySkuAndBuy() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(purchaseItem))
            .setType(purchaseType)
            .build()
        billingClient!!.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                sendResult(billingResult.responseCode, null)
                return@querySkuDetailsAsync
            }
            // Case is ignored when matching; a reply without this product, or an empty or null
            // list, ends with ITEM_UNAVAILABLE.
            val skuDetails = skuDetailsList?.firstOrNull { it.sku.equals(purchaseItem, ignoreCase = true) }
            if (skuDetails == null) {
                sendResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, null)
                return@querySkuDetailsAsync
            }
            val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            val launch = billingClient!!.launchBillingFlow(this, flowParams)
            // A flow that opens reports its outcome later through onPurchasesUpdated; only a
            // failure to open is sent from here.
            if (launch.responseCode != BillingClient.BillingResponseCode.OK) {
                sendResult(launch.responseCode, null)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            sendResult(billingResult.responseCode, null)
            return
        }
        // Other purchases in the update are ignored; only one listing this product id counts.
        val purchase = purchases?.firstOrNull { p -> p.skus.any { it.equals(purchaseItem, ignoreCase = true) } }
        if (purchase == null || purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            // A pending purchase is not paid yet.
            sendResult(BillingClient.BillingResponseCode.ERROR, null)
            return
        }
        // Credits are consumed so the pack can be bought again; a subscription is acknowledged.
        if (purchaseType == BillingClient.SkuType.INAPP) {
            val consume = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            // RESULT_OK is sent from the consume callback without looking at its answer.
            billingClient!!.consumeAsync(consume) { _, _ -> sendResult(RESULT_OK, purchase) }
        } else if (!purchase.isAcknowledged) {
            val acknowledge = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient!!.acknowledgePurchase(acknowledge) { sendResult(RESULT_OK, purchase) }
        } else {
            sendResult(RESULT_OK, purchase)
        }
    }

    private fun sendResult(code: Int, purchase: Purchase?) {
        if (resultSent) return
        resultSent = true
        val data = Intent()
        data.putExtra("product", purchaseItem)
        val resultCode: Int
        if (code == RESULT_OK && purchase != null) {
            resultCode = RESULT_OK
            data.putExtra("mSignature", purchase.signature)
            data.putExtra("mOrderId", purchase.orderId)
            data.putExtra("mOriginalJson", purchase.originalJson)
            // Falls back to the requested id when the purchase lists no product.
            data.putExtra("mSku", purchase.skus.firstOrNull() ?: purchaseItem)
            data.putExtra("Status", Constant.STATUS_PURCHASE)
        } else {
            // A lost connection (-1) must not read as RESULT_OK.
            resultCode = if (code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
            else
                code
            data.putExtra("Status", resultCode.toString())
        }
        Utils.Loge("BillingCommon", "result $resultCode for $purchaseItem")
        setResult(resultCode, data)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back reports USER_CANCELED (1), the same code as cancelling inside the store flow,
        // instead of finishing without a result.
        sendResult(BillingClient.BillingResponseCode.USER_CANCELED, null)
    }

    override fun onDestroy() {
        // Closes the connection however the screen ends, whether or not a result was sent.
        billingClient?.endConnection()
        billingClient = null
        super.onDestroy()
    }
}
