/*
 * Drives a card purchase of a credit pack, from the form to the server's reply. onCreate fills the
 * screen from the extras and asks the server for a stored card; the widget's completion callbacks
 * and showStoredCard turn the pay button on. pay either turns a newly typed card into a Stripe
 * token or, for a stored card, uses its customer_id, and verifyPayment then posts the encrypted
 * charge request. Both server replies come back through onTaskComplete, which decrypts them and
 * branches on the task type (101 stored card, 102 payment). A paid pack updates the saved balance,
 * and done closes the screen once its alert is confirmed.
 */
package fax.app

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.google.android.material.snackbar.Snackbar
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Token
import com.stripe.android.view.CardInputWidget

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Pays for a credit pack by card (Stripe) and has the server add the credits (user/verify_payment,
 * payment_for=credits). Extras: "amount" (price in dollars), "credit" (credits in the pack),
 * "product_name", "price_perpage", "paypal" (offer PayPal too) and "home" ("home" goes on to Home
 * after the purchase, anything else returns to the caller). RESULT_OK means the credits were
 * added; Constant.USER_CREDIT (signed in) or USER_CREDIT_WITHOUT_LOGIN (guest) hold the new balance.
 *
 * The same card form as CreditCard_faxpayment, which pays for one fax and returns the card token
 * to its caller instead.
 */
class CreditCard_Payment : AppCompatActivity(), APITaskListener {

    var cardInputWidget: CardInputWidget? = null
    var btn_pay: Button? = null
    var paypal_pay: ImageView? = null
    var warning: TextView? = null
    var amount: TextView? = null
    var title_credit: TextView? = null
    var text_lay: RelativeLayout? = null
    lateinit var sp: SharedPreferences
    var requestListener: RequestListener? = null
    var progressDialog: ProgressDialog? = null

    var price: String = ""
    var credit: String = ""
    var product_name: String = ""
    var price_perpage: String = ""
    var home: String = ""

    /**
     * is_store_card means the widget shows the masked stored card; flag lets one focus change pass
     * after it is loaded; editable means the stored card was wiped for a new entry.
     */
    var is_store_card = false
    var editable = false
    var flag = false
    /**
     * Each is set when its widget field completes; the pay button is enabled once all three are
     * true.
     */
    var card = false
    var month = false
    var cvv = false
    /**
     * Comes from the stored-card reply and is sent instead of a token when that card is charged.
     */
    var customer_id: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_card___payment)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        requestListener = RequestListener(this)

        // A missing extra becomes an empty string, so the screen still opens; an empty
        // price_perpage picks the title without a per-page price.
        price = intent.getStringExtra("amount") ?: ""
        credit = intent.getStringExtra("credit") ?: ""
        product_name = intent.getStringExtra("product_name") ?: ""
        price_perpage = intent.getStringExtra("price_perpage") ?: ""
        home = intent.getStringExtra("home") ?: ""

        btn_pay = findViewById(R.id.card_pay)
        // Stays off until the three card fields are complete or a stored card is loaded.
        btn_pay!!.isEnabled = false
        warning = findViewById(R.id.waring)
        text_lay = findViewById(R.id.text_lay)
        text_lay!!.visibility = View.GONE
        amount = findViewById(R.id.card_amount)
        title_credit = findViewById(R.id.card_credit_or_fax)
        findViewById<ImageView>(R.id.card_image_logo).setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.round_logo))
        findViewById<ImageView>(R.id.card_back).setOnClickListener {
            // Leaving by the back arrow reports RESULT_CANCELED, so the caller sees that no
            // credits were added.
            setResult(RESULT_CANCELED)
            finish()
        }

        title_credit!!.text = if (StringUtils.isNotEmpty(price_perpage))
            resources.getString(R.string.card_credit_pack_perpage, credit, price_perpage)
        else
            resources.getString(R.string.card_credit_pack, credit)
        // The price is shown as given, after the dollar string, with no formatting.
        amount!!.text = resources.getString(R.string.dollar) + price

        paypal_pay = findViewById(R.id.paypal)
        // The PayPal button appears only when the caller sets the boolean extra.
        if (intent.getBooleanExtra("paypal", false)) {
            paypal_pay!!.visibility = View.VISIBLE
            paypal_pay!!.setOnClickListener {
                // The PayPal SDK is not part of this app, so a PayPal payment can't be started.
                showAlert(null, resources.getString(R.string.paypal_unavailable), false)
            }
        } else {
            paypal_pay!!.visibility = View.GONE
        }

        cardInputWidget = findViewById(R.id.card_input_widget)
        cardInputWidget!!.setCardInputListener(object : CardInputWidget.CardInputListener {
            // showStoredCard sets flag, so the first focus change afterwards only resets it. A
            // later focus change while the stored card is shown blanks the number and CVC, turns
            // pay off and marks the entry editable. From then on, pay asks for a new card instead
            // of charging the stored one.
            override fun onFocusChange(focusField: String) {
                // A stored card is shown masked; touching the widget clears it for a new entry.
                if (is_store_card) {
                    if (!flag) {
                        setPayEnabled(false)
                        cardInputWidget!!.setCardNumber("")
                        cardInputWidget!!.setCvcCode("")
                        is_store_card = false
                        editable = true
                    } else {
                        flag = false
                    }
                }
                warning!!.visibility = View.GONE
                // Pay comes back on after the wipe only if all three fields had already completed.
                if (card && month && cvv) setPayEnabled(true)
            }

            // Each completion callback hides the warning, records its field and enables pay when
            // the other two are already done.
            override fun onCardComplete() {
                warning!!.visibility = View.GONE
                card = true
                if (month && cvv) setPayEnabled(true)
            }

            override fun onExpirationComplete() {
                warning!!.visibility = View.GONE
                month = true
                if (card && cvv) setPayEnabled(true)
            }

            override fun onCvcComplete() {
                warning!!.visibility = View.GONE
                cvv = true
                if (card && month) setPayEnabled(true)
            }
        })

        btn_pay!!.setOnClickListener { pay(it) }
        // The progress dialog shown for this request stays up until onTaskComplete handles task
        // 101.
        call_card_detail()
    }

    private fun setPayEnabled(enabled: Boolean) {
        btn_pay!!.isEnabled = enabled
        // Keeps the colour in step with the state: faxBlue when on, grey70 when off.
        btn_pay!!.setBackgroundColor(ContextCompat.getColor(this, if (enabled) R.color.faxBlue else R.color.grey70))
    }

    private fun pay(button: View) {
        val view = currentFocus
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the soft keyboard of the focused view, if it is shown, before any message appears.
        if (view != null && imm.isActive(view)) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
        // When the widget yields no card, the branches below decide. A wiped or never-loaded
        // stored card shows the warning, while a stored card still on screen is charged by
        // customer_id.
        val newCard = cardInputWidget!!.card
        if (newCard != null) {
            warning!!.visibility = View.GONE
            // Number and CVC are checked before any network call; a failure only shows a toast and
            // leaves the form as it is.
            if (!newCard.validateNumber()) {
                Toast.makeText(applicationContext, resources.getString(R.string.card_number), Toast.LENGTH_SHORT).show()
                return
            }
            if (newCard.cvc.isNullOrEmpty()) {
                Toast.makeText(applicationContext, resources.getString(R.string.card_cvv), Toast.LENGTH_SHORT).show()
                return
            }
            showProgress()
            // Tokenizing is asynchronous. The dialog stays up until the callback reports an error
            // or hands the token to verifyPayment, which keeps it until the server replies.
            Stripe(this).createToken(newCard, Constant.S_ID, object : TokenCallback {
                override fun onError(error: Exception) {
                    dismissProgress()
                    Snackbar.make(button, resources.getString(R.string.card_waring), Snackbar.LENGTH_LONG).show()
                    Utils.Loge("Credit_card_token", "error $error")
                }

                override fun onSuccess(token: Token) {
                    // A newly entered card is charged by its token alone.
                    verifyPayment(token.id, "")
                }
            })
        } else if (editable || !is_store_card) {
            // Reached when the widget holds neither a card nor the stored card. Example: after
            // showStoredCard with no focus change, is_store_card is true and editable false, so
            // the else branch charges customer_id. After a wipe, editable is true and this warning
            // shows.
            warning!!.visibility = View.VISIBLE
            warning!!.text = resources.getString(R.string.card_waring)
        } else {
            // The stored card is charged through the customer it belongs to.
            showProgress()
            verifyPayment("", customer_id)
        }
    }

    /** Stored card of the account, shown masked (task 101). */
    private fun call_card_detail() {
        // Dismissed in onTaskComplete.
        showProgress()
        val params = HashMap<String, String>()
        params["sandbox"] = "0"
        requestListener!!.makeRequest_with_header(Constant.Post, "https://www.sendpage.example/live/api_v3/user/get_stripe_card_details", params, 101)
    }

    /** Charges the pack and adds its credits (task 102). */
    private fun verifyPayment(stripeToken: String, customerId: String) {
        // Logged before the request, whether a token or a customer_id is used.
        ApplicationController.createFirebaseGenericEvents(Constant.send_payment_data_to_server, "View", "Getcreditpayment")
        // Exactly one of stripeToken and customerId is non-empty: a token for a new card, a
        // customer id for the stored one.
        val params = HashMap<String, String>()
        params["product_name"] = product_name
        params["sandbox"] = "0"
        params["amount"] = price
        params["payment_for"] = "credits"
        params["local_receipt_status"] = "verified"
        params["payment_by"] = Constant.PaybyCard
        params["stripe_token"] = stripeToken
        params["customer_id"] = customerId
        params["transaction_log"] = "0"
        val json = JSONObject(params as Map<*, *>)
        // Kept until the server answers, as the other purchase screens do.
        getSharedPreferences("Pending_Payment", 0).edit().putString("Request_Params_Credit", json.toString()).commit()
        try {
            val form = HashMap<String, String>()
            // The JSON is encrypted with Utils.aes256Encryption and then URL-encoded into the
            // single form field data; onTaskComplete undoes both steps on the reply.
            form["data"] = URLEncoder.encode(Utils.aes256Encryption(json.toString()), "utf-8")
            requestListener!!.makeRequest_with_header(Constant.Post, "https://www.service-host.example/live/api_v3/user/verify_payment", form, 102)
        } catch (e: UnsupportedEncodingException) {
            // If encoding fails, no request is sent, so only the dialog is closed; the pending
            // request saved above stays stored.
            e.printStackTrace()
            dismissProgress()
        }
    }

    override fun onTaskComplete(response: String, int_task_type: Int) {
        var response = response
        try {
            // A reply is expected as JSON whose data field is URL-encoded and encrypted. If it
            // does not parse, response keeps the raw text and the branches below see that instead.
            val data = URLDecoder.decode(JSONObject(response.trim { it <= ' ' }).getString("data"), "utf-8")
            response = Utils.aes256Decription(data)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Closed before either branch, so later alerts appear without the dialog.
        dismissProgress()
        if (int_task_type == 101) {
            showStoredCard(response)
        } else if (int_task_type == 102) {
            // An empty or "error" reply keeps the saved pending request and shows a generic alert.
            if (StringUtils.isEmpty(response) || response.equals("error", ignoreCase = true)) {
                showAlert(null, resources.getString(R.string.technical_problem), false)
                return
            }
            // Cleared once the server gave a real answer, whether or not the payment succeeded.
            getSharedPreferences("Pending_Payment", 0).edit().putString("Request_Params_Credit", "").commit()
            try {
                val jsonObject = JSONObject(response)
                // Status 1 means the credits were added. Otherwise the server's message object
                // supplies the alert's title and text, and a missing key lands in the catch below.
                if (jsonObject.getString("status").equals("1", ignoreCase = true)) {
                    creditsAdded(jsonObject)
                } else {
                    val message = jsonObject.getJSONObject("message")
                    showAlert(message.getString("title"), message.getString("desc"), false)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                showAlert(null, resources.getString(R.string.technical_problem), false)
            }
        }
    }

    private fun creditsAdded(jsonObject: JSONObject) {
        ApplicationController.createFirebaseGenericEvents(Constant.credit_added, "View", "Getcreditpayment")
        ApplicationController.createEcommerceEnhanceTrackFirebase(price, Constant.PaybyCard)
        // The first element of data gives credits, the new total, and newly_added_credits, the
        // amount just bought. That amount falls back to the pack size from the extras, and a
        // missing data array throws into the caller's catch.
        val item = jsonObject.getJSONArray("data").getJSONObject(0)
        val totalCredit = item.getString("credits")
        val newlyAdded = item.optString("newly_added_credits", credit)
        val editor = sp.edit()
        // The total is saved for signed-in users and guests alike; a guest's total is also saved
        // under its own key.
        editor.putString("fax_total_credit", totalCredit)
        val msg: String
        // Example: a signed-in user whose new total is 50 sees addcreditmsg followed by 50, while
        // a guest sees addcreditmsg_succesfully filled with the credits just added.
        if (sp.getBoolean("faxisloggedin", false)) {
            Constant.USER_CREDIT = totalCredit
            msg = getString(R.string.addcreditmsg) + " " + totalCredit + "."
        } else {
            Constant.USER_CREDIT_WITHOUT_LOGIN = totalCredit
            editor.putString("FAX_USER_CREDIT_WITHOUT_LOGIN", totalCredit)
            msg = getString(R.string.addcreditmsg_succesfully, newlyAdded)
        }
        editor.commit()
        // true makes the alert's OK button call done, so the screen closes only after the user
        // confirms.
        showAlert(null, msg, true)
    }

    private fun showStoredCard(response: String) {
        // An empty, failed or unparsable reply leaves the widget empty and pay off.
        if (StringUtils.isEmpty(response)) return
        try {
            val jsonObject = JSONObject(response)
            if (jsonObject.getInt("status") != 1) return
            val cards = jsonObject.getJSONArray("data")
            if (cards.length() == 0) return
            // Only the last card in data is used.
            val stored = cards.getJSONObject(cards.length() - 1)
            val expireMonth = stored.optString("expire_month")
            val expireYear = stored.optString("expire_year")
            val last4 = stored.optString("last_4_digit")
            // Set before the field check, so it holds even when the card cannot be shown.
            customer_id = stored.optString("customer_id")
            // Example: expire_year 2027 keeps its last two digits, 27, so expire_month 4 gives an
            // expiry of 4/27; a non-numeric month or year is caught below.
            if (expireMonth.isNotEmpty() && expireYear.length >= 2 && last4.isNotEmpty()) {
                cardInputWidget!!.setCardNumber("************$last4")
                cardInputWidget!!.setExpiryDate(expireMonth.toInt(), expireYear.substring(expireYear.length - 2).toInt())
                cardInputWidget!!.setCvcCode("***")
                // flag lets the next focus change pass without wiping the stored card.
                is_store_card = true
                flag = true
                setPayEnabled(true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
    }

    private fun showAlert(title: String?, msg: String, bought: Boolean) {
        if (isFinishing) return
        val builder = AlertDialog.Builder(this)
        if (title != null) builder.setTitle(title)
        builder.setMessage(msg)
        // Not cancelable, so a paid pack is only left through OK and done.
        builder.setCancelable(false)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()
            if (bought) done()
        }
        builder.show()
    }

    /** The pack is paid: back to the caller, or on to Home. */
    private fun done() {
        // RESULT_OK is set before finishing on both paths, so a caller waiting for a result sees
        // the purchase.
        setResult(RESULT_OK, Intent())
        if (home.equals("home", ignoreCase = true)) {
            // Sets Constant.CallHomeServices before opening Home; CLEAR_TOP removes the activities
            // above an existing Home instance.
            Constant.CallHomeServices = true
            val intent = Intent(this, Home::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
        finish()
    }

    private fun showProgress() {
        // One dialog is created lazily and reused by every call; errors from show are ignored.
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this, R.style.MyTheme)
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
        }
        try {
            if (!isFinishing) progressDialog!!.show()
        } catch (e: Exception) {
        }
    }

    private fun dismissProgress() {
        // Dismissed only while it is showing and the activity is not finishing.
        if (progressDialog != null && progressDialog!!.isShowing && !isFinishing) {
            progressDialog!!.dismiss()
        }
    }
}
