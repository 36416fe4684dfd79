/*
 * Sends an upgrade purchase to the server and reports the reply. onCreate reads the extras into
 * fields, checks that the purchase JSON and plan are there and that the device is online, then
 * shows a blocking progress dialog and calls verifyUpgrade. verifyUpgrade builds the parameter
 * map, stores it in the "Pending_Payment" preferences, encrypts it and posts it with task type
 * 101. onTaskComplete decrypts the reply, clears the stored parameters and, on status "1", sets
 * Constant.ib_subscription and broadcasts. Every path ends in alert, whose OK button returns to
 * Home.
 */
package fax.app

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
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
 * Upgrades (renews onto a new plan) the inbound subscription of an existing fax number after the
 * Google Play purchase made in InboundAlertPayment. Extras: "ProductValue" (the new plan),
 * "newRXSetupPrice" (its price), "paymentype" ("google"), "confirm" (the purchase JSON),
 * "paymentsignature" and "ib_id" (the number being upgraded). The purchase is sent to
 * user/verify_payment for that number; the reply is shown and the user goes back to Home.
 */
class UpdateSubscription : AppCompatActivity(), APITaskListener {

    /**
     * The fields below are filled from the extras in onCreate and read only by verifyUpgrade.
     */
    var requestListener: RequestListener? = null
    var dialog: ProgressDialog? = null
    var productValue: String? = null
    var price: String? = null
    var paymentType: String? = null
    var confirm: String? = null
    var paymentsignature: String? = null
    var ib_id: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progressbar_without_toolbar)
        // The activity is passed in as the task listener; onTaskComplete only acts on task type
        // 101, the code given to makeRequest_with_header.
        requestListener = RequestListener(this)
        val bundle = intent.extras
        productValue = bundle?.getString("ProductValue")
        price = bundle?.getString("newRXSetupPrice")
        paymentType = bundle?.getString("paymentype")
        confirm = bundle?.getString("confirm")
        paymentsignature = bundle?.getString("paymentsignature")
        ib_id = bundle?.getString("ib_id")

        // Without the purchase JSON or the plan no request is made, and the dialog's only way out
        // is OK, which leads back to Home.
        if (StringUtils.isEmpty(confirm) || StringUtils.isEmpty(productValue)) {
            alert(null, resources.getString(R.string.purchase_unsuccess))
            return
        }
        if (!CheckInternetConnection(this).CheckInternet()) {
            alert(null, resources.getString(R.string.no_internet))
            return
        }
        // The dialog cannot be cancelled, so the user waits for the reply; onTaskComplete
        // dismisses it.
        dialog = ProgressDialog(this, R.style.MyTheme)
        dialog!!.setMessage(resources.getString(R.string.update_subscription_progress))
        dialog!!.setCancelable(false)
        dialog!!.show()
        verifyUpgrade()
    }

    private fun verifyUpgrade() {
        val params = HashMap<String, String?>()
        params["product_name"] = productValue
        // "google" in any letter case maps to Constant.PaybyGoogle; any other value, including
        // null, is sent as given.
        params["payment_by"] = if ("google".equals(paymentType, ignoreCase = true)) Constant.PaybyGoogle else paymentType
        // The signature and the purchase JSON go in the server's URL-safe form, as in
        // InboundAlertPayment.
        params["signature"] = (paymentsignature ?: "").replace("/", "_").replace("=", ",").replace("+", "-").replace("\n", "")
        // confirm is non-empty here because onCreate returns before calling this otherwise.
        // URL_SAFE still pads with "=" and, without NO_WRAP, breaks lines. That is why "=" becomes
        // "," and newlines are dropped: for example, the single byte "a" encodes to "YQ==" plus a
        // newline and is sent as "YQ,,".
        params["signed_data"] = Base64.encodeToString(confirm!!.toByteArray(Charsets.UTF_8), Base64.URL_SAFE)
            .replace("/", "_").replace("=", ",").replace("+", "-").replace("\n", "")
        try {
            // optString gives "" when orderId is absent. If confirm is not valid JSON, the
            // exception is printed and transaction_id is left out of the map.
            params["transaction_id"] = JSONObject(confirm!!).optString("orderId")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        params["ib_id"] = ib_id
        params["local_receipt_status"] = "verified"
        params["sandbox"] = "0"
        params["amount"] = price
        params["payment_for"] = "auto_new_number"
        params["transaction_log"] = "0"
        val json = JSONObject(params as Map<*, *>)
        // commit writes synchronously, so the parameters are stored before the request starts.
        // They stay stored until a non-empty reply arrives.
        getSharedPreferences("Pending_Payment", 0).edit().putString("Request_Params_Credit", json.toString()).commit()
        try {
            val form = HashMap<String, String>()
            // The JSON is encrypted first and then URL-encoded into the single form field "data".
            form["data"] = URLEncoder.encode(Utils.aes256Encryption(json.toString()), "utf-8")
            requestListener!!.makeRequest_with_header(Constant.Post, "https://api.service.example/live/api_v3/user/verify_payment", form, 101)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun onTaskComplete(response: String, int_task_type: Int) {
        if (int_task_type != 101) return
        // isFinishing is checked so the dialog is not touched while the activity is being torn
        // down.
        if (dialog != null && dialog!!.isShowing && !isFinishing) dialog!!.dismiss()
        var body = response
        // The reply is expected as JSON whose "data" field is URL-decoded and then decrypted. If
        // it is not JSON or has no "data", body stays the raw response and is parsed as it is
        // below.
        try {
            body = Utils.aes256Decription(URLDecoder.decode(JSONObject(response.trim()).getString("data"), "utf-8"))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // An empty or "error" body shows the not-responding alert and keeps the stored parameters.
        if (StringUtils.isEmpty(body) || body.equals("error", ignoreCase = true)) {
            alert(null, resources.getString(R.string.not_responding))
            return
        }
        // Cleared for any reply with a body, before the status is checked, so a status other than
        // "1" also clears it.
        getSharedPreferences("Pending_Payment", 0).edit().putString("Request_Params_Credit", "").commit()
        try {
            val reply = JSONObject(body)
            val message = reply.getJSONObject("message")
            // getString turns a numeric 1 into "1", so both a string and a number status match.
            if (reply.getString("status") == "1") {
                Constant.ib_subscription = 1
                ApplicationController.createFirebaseGenericEvents(Constant.ib_subsc_activated, "View", "UpdateSubscription")
                // The number list is read again by whoever shows it.
                sendOrderedBroadcast(Intent("com.action.number_purchase").putExtra("status", "Success").setPackage(packageName), null)
            }
            // The server's title and description are shown for success and refusal alike. A
            // missing "message", "status", "title" or "desc" throws and leads to the
            // payment-unsuccessful alert instead.
            alert(message.getString("title"), message.getString("desc"))
        } catch (e: JSONException) {
            e.printStackTrace()
            alert(null, resources.getString(R.string.payment_unsuccess))
        }
    }

    /** Shows the outcome; OK goes back to Home. */
    private fun alert(title: String?, msg: String) {
        // No dialog is built once the activity is finishing, since it could not be shown on a
        // closing window.
        if (isFinishing) return
        val builder = AlertDialog.Builder(this)
        if (title != null) builder.setTitle(title)
        builder.setCancelable(false)
        // Not cancelable, so OK is the only way out. FLAG_ACTIVITY_CLEAR_TOP removes the
        // activities above an existing Home in the task.
        builder.setMessage(msg).setPositiveButton(resources.getString(R.string.ok)) { d, _ ->
            d.dismiss()
            val home = Intent(this, Home::class.java)
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(home)
            finish()
        }
        builder.show()
    }
}
