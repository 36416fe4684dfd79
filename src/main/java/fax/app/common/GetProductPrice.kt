package fax.app.common

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Transparent screen that fetches the store's prices of the product ids in the "Array" extra and
 * returns once they are in Constant. "ProductType" says which list: "Credits"
 * (CreditPriceArrayList), "OutboundProduct" (OutboundArrayList) or "InBoundProduct"
 * (InboundArrayList). The result is RESULT_OK once the store has answered (the list then holds
 * the prices found, possibly none), RESULT_CANCELED when no product id was given.
 */
class GetProductPrice : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val productIds = intent.getStringArrayListExtra("Array") ?: ArrayList()
        // A missing type is treated as credits.
        val productType = intent.getStringExtra("ProductType") ?: "Credits"
        if (productIds.isEmpty()) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        // Finishes only after the prices are stored in Constant, so the caller can read them once
        // the result arrives.
        GetProductPriceListArray().getMSkuDetails(productIds, this, productType) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
