/*
 * Shows one offer screen whose text, price and button action depend on bannerType, and for the
 * outbound plan runs a two-step purchase. buyOutbound logs the start of the purchase, shows a
 * progress dialog and launches BillingCommon. The billing result arrives in
 * subRequestResultLauncher, which, for a matching SKU, keeps the signature, order id and receipt
 * JSON and calls purchaseSubscription. purchaseSubscription saves its parameters under
 * Pending_Payment, then posts them encrypted as task 12345. onTaskComplete clears that saved entry
 * once a readable reply arrives, then opens Home on success or shows the server's message. The
 * progress dialog is closed by the launcher when no purchase follows and by onTaskComplete when
 * the server answers.
 */
package fax.app

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import fax.app.Classes.Outbound_Product
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

/**
 * The one-time discount offer shown when a purchase on the paywall was cancelled (extra
 * "bannerType"). For "outbound" it offers the monthly outbound plan with its free days and buys it
 * through Google Play (BillingCommon) and outbound/purchase_subscription; any other type offers the
 * fax number, which Home opens. Shown at most once: it sets the flag the paywalls check.
 */
class OfferBannerActivity : AppCompatActivity(), APITaskListener {

    /**
     * Used when the starting intent has no "bannerType" extra.
     */
    var bannerType: String = "outbound"
    var requestListener: RequestListener? = null
    var mPaymentProcess: Dialog? = null
    /**
     * Chosen by outboundOffer; it stays null for the number offer and when no outbound products
     * exist, and buyOutbound then just closes.
     */
    var product: Outbound_Product? = null
    var paymentsignature: String? = null
    var orderId: String? = null
    /**
     * These three are filled from the BillingCommon result and read by purchaseSubscription.
     */
    var confirmresult: String? = null

    /**
     * Registered as the activity is constructed, because the Activity Result API needs launchers
     * registered before the activity is started.
     */
    private val subRequestResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            RESULT_OK -> {
                val data = result.data
                // The returned SKU is compared with the offered product id regardless of case. A
                // result without data or for another SKU only closes the progress dialog.
                if (data != null && product != null && product!!.id.equals(data.getStringExtra("mSku"), ignoreCase = true)) {
                    paymentsignature = data.getStringExtra("mSignature")
                    orderId = data.getStringExtra("mOrderId")
                    confirmresult = data.getStringExtra("mOriginalJson")
                    // The successful store purchase is logged before the server has checked it.
                    requestListener!!.makeRequest_payment_transactionLog(product!!.id, Constant.successPurchse,
                        Constant.PaybyGoogle, Constant.PaybySubscription, product!!.price)
                    purchaseSubscription()
                } else {
                    dismissProgress()
                }
            }
            // Result code 3 closes the progress dialog and shows the addgoogleaccount message.
            3 -> {
                dismissProgress()
                alert(resources.getString(R.string.Oops), resources.getString(R.string.addgoogleaccount))
            }
            else -> {
                // Cancelled, already owned or failed: the offer stays open.
                dismissProgress()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.offer_layout)
        requestListener = RequestListener(this)
        bannerType = intent.getStringExtra("bannerType") ?: "outbound"
        // The type is compared regardless of case, so "Outbound" also gets the outbound offer; any
        // other value gets the number offer.
        val isOutbound = bannerType.equals("outbound", ignoreCase = true)

        // The paywalls show the offer only while this flag is unset.
        if (isOutbound) {
            // The flag is set as soon as the screen opens, so closing without buying still counts
            // as the offer having been shown. The two types use separate preference files; mode 0
            // is the value of MODE_PRIVATE.
            getSharedPreferences("outbound_offer_banner", Context.MODE_PRIVATE).edit().putBoolean("outbound_offer", true).apply()
        } else {
            getSharedPreferences("inbound_offer", 0).edit().putBoolean("inbound_offer", true).apply()
        }

        findViewById<TextView>(R.id.txtgetdayfree).text = resources.getString(R.string.getsevendayfree)
        findViewById<TextView>(R.id.txtfreeDay).text = resources.getString(R.string.sevendayfree)
        findViewById<ImageView>(R.id.imgstarOffer).setImageResource(R.drawable.star)
        val offerText = findViewById<TextView>(R.id.txtoffertext)
        // For the number offer, the price is the first inbound plan's price followed by the
        // per-month text, or empty when no inbound plans are loaded.
        val price = if (isOutbound) outboundOffer(offerText) else {
            offerText.text = resources.getString(R.string.receiveunlimitedfaxes)
            if (Constant.InboundArrayList != null && Constant.InboundArrayList.isNotEmpty())
                Constant.InboundArrayList[0].price + resources.getString(R.string.perMonth)
            else ""
        }
        findViewById<TextView>(R.id.txtofferprice).text = price
        // The same price text goes to both price views.
        findViewById<TextView>(R.id.txtOfferprice).text = price

        findViewById<ImageView>(R.id.btnCancelDialog).setOnClickListener { close() }
        val getOffer = findViewById<RelativeLayout>(R.id.getofferRelative)
        // The button and the surrounding layout run the same action, and the bounce animation
        // starts before the purchase or the hand-off to Home.
        val takeOffer = {
            getOffer.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce_effect))
            if (isOutbound) buyOutbound() else openNumberOffer()
        }
        findViewById<TextView>(R.id.btnGetOffer).setOnClickListener { takeOffer() }
        getOffer.setOnClickListener { takeOffer() }
    }

    /** The monthly plan (or the first one) and its price, store price first. */
    private fun outboundOffer(offerText: TextView): String {
        offerText.text = resources.getString(R.string.offer_outbound_text)
        val products = Constant.outbound_products
        // The product whose duration is "1" is preferred; with durations ["12", "1"] the second is
        // offered. If none has it, the first is offered; with no products, product stays null and
        // the price text is empty.
        product = products.firstOrNull { "1" == it.duration } ?: products.firstOrNull()
        val offered = product ?: return ""
        // The store price is looked up by SKU, regardless of case. If OutboundArrayList is null or
        // has no match, the dollar string followed by the server's price is shown instead.
        val store = Constant.OutboundArrayList?.firstOrNull { it.sku.equals(offered.id, ignoreCase = true) }
        val price = store?.price ?: (resources.getString(R.string.dollar) + offered.price)
        return resources.getString(R.string.offer_outbound_price, price)
    }

    private fun buyOutbound() {
        val offered = product
        if (offered == null) {
            close()
            return
        }
        // Offline, only a toast appears and no progress dialog is opened.
        if (!CheckInternetConnection(this).CheckInternet()) {
            Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            return
        }
        showProgress()
        ApplicationController.createFirebaseGenericEvents(Constant.ob_purchasing, "outbound", "OfferBanner")
        // The start of the purchase is logged before BillingCommon opens; purchaseType "subs" asks
        // for a subscription purchase.
        requestListener!!.makeRequest_payment_transactionLog(offered.id, Constant.startPurchase,
            Constant.PaybyGoogle, Constant.PaybySubscription, offered.price)
        val intent = Intent(this, BillingCommon::class.java)
        intent.putExtra("purchaseItem", offered.id)
        intent.putExtra("purchaseType", "subs")
        subRequestResultLauncher.launch(intent)
    }

    /** Sends the store purchase to the server, which activates the plan (task 12345). */
    private fun purchaseSubscription() {
        val params = HashMap<String, String?>()
        // The receipt JSON is turned into UTF-8 bytes and Base64 encoded with the URL-safe
        // alphabet.
        params["signed_data"] = android.util.Base64.encodeToString(confirmresult!!.toByteArray(Charsets.UTF_8), android.util.Base64.URL_SAFE)
        params["signature"] = paymentsignature
        params["payment_by"] = Constant.PaybyGoogle
        params["product_name"] = product!!.id
        params["transaction_id"] = orderId
        params["payment_for"] = Constant.PaybySubscription
        params["sandbox"] = "0"
        val postParam = JSONObject(params as Map<*, *>)
        // commit writes synchronously, so the parameters are stored before the request leaves.
        // They stay there until onTaskComplete gets a readable reply.
        getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE).edit().putString("Request_Params_OB", postParam.toString()).commit()
        try {
            val form = HashMap<String, String>()
            form["data"] = URLEncoder.encode(Utils.aes256Encryption(postParam.toString()), "utf-8")
            requestListener!!.makeRequest_with_header(Constant.Post,
                "https://www.billing-host.example/live/api_v3/outbound/purchase_subscription", form, 12345)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            dismissProgress()
        }
    }

    override fun onTaskComplete(response: String, int_task_type: Int) {
        // Replies to other tasks, such as the transaction logs, are ignored here.
        if (int_task_type != 12345) return
        dismissProgress()
        var body = response
        try {
            // The reply is decoded as in the request: "data" is URL-decoded, then decrypted. On a
            // parse failure, body keeps the raw reply.
            body = Utils.aes256Decription(URLDecoder.decode(JSONObject(response.trim()).getString("data"), "utf-8"))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // An empty or "error" reply shows not_responding and leaves the saved Pending_Payment
        // parameters in place.
        if (StringUtils.isEmpty(body) || body.equals("error", ignoreCase = true)) {
            alert(null, resources.getString(R.string.not_responding))
            return
        }
        getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE).edit().putString("Request_Params_OB", "").commit()
        try {
            val reply = JSONObject(body)
            val message = reply.getJSONObject("message")
            val title = message.getString("title")
            val desc = message.getString("desc")
            val data = reply.optJSONArray("data")
            // The receipt flag comes from the first data element; with no data it is empty, and
            // the purchase counts as failed.
            val receipt = if (data != null && data.length() > 0) data.getJSONObject(0).optString("receipt_response") else ""
            // Success needs status "1" and receipt_response "YES" in any case. For example, status
            // 1 with "NO" shows the server's title and description instead.
            if (reply.getString("status") == "1" && receipt.equals("YES", ignoreCase = true)) {
                // is_free_subscribe still "0" before this purchase logs a free-trial event;
                // otherwise a paid subscription event. It is set to "1" just below.
                if (Constant.is_free_subscribe.equals("0", ignoreCase = true)) {
                    ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_taken, "outbound", "OfferBanner")
                } else {
                    ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased, "outbound", "OfferBanner")
                }
                Constant.is_subscribed = "1"
                Constant.ob_status = "Active"
                Constant.is_free_subscribe = "1"
                // Home tells the user the plan is active and asks a guest to sign in to keep it.
                val intent = Intent()
                // With CLEAR_TOP, an existing Home in the task is brought forward and the
                // activities above it are finished.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.setClassName("fax.app", "fax.app.Home")
                intent.putExtra("showOutbound", false)
                intent.putExtra("purchase", true)
                intent.putExtra("mShowAlert", true)
                intent.putExtra("title_login", title)
                intent.putExtra("desc_login", desc)
                intent.putExtra("plan_name", "outbound1")
                intent.putExtra("plan_duration", product!!.duration)
                startActivity(intent)
                finish()
            } else {
                alert(title, desc)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            alert(null, resources.getString(R.string.purchase_unsuccess))
        }
    }

    private fun openNumberOffer() {
        Constant.fromInboundWelcome = false
        // These flags are set before Home starts, so Home sees that it was opened from the offer.
        Constant.fromOffer = true
        val home = Intent(applicationContext, Home::class.java)
        home.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(home)
        // Together with FLAG_ACTIVITY_NO_ANIMATION, this switches to Home without a transition
        // animation.
        overridePendingTransition(0, 0)
        finish()
    }

    /** The paywall that opened the offer has closed, so the offer closes to Home. */
    private fun close() {
        startActivity(Intent(this, Home::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        close()
    }

    private fun alert(title: String?, msg: String) {
        // No dialog is built once the activity is finishing, since its window is going away.
        if (isFinishing) return
        val builder = AlertDialog.Builder(this)
        if (title != null) builder.setTitle(title)
        builder.setMessage(msg).setPositiveButton(resources.getString(R.string.ok)) { d, _ -> d.dismiss() }
        builder.show()
    }

    private fun showProgress() {
        // Each call builds a new dialog; it cannot be cancelled, so the user waits for the
        // launcher or the server reply to close it.
        mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
    }

    private fun dismissProgress() {
        // Dismissed only while it is showing and the activity is not finishing, so calling it
        // twice is harmless.
        if (mPaymentProcess != null && mPaymentProcess!!.isShowing && !isFinishing) {
            mPaymentProcess!!.dismiss()
        }
    }
}
