/*
 * Runs the payment screen for an outbound fax subscription: it first asks the backend for a saved
 * card, then lets the user pay with that card or with a new card entered in the Stripe
 * CardInputWidget. A new card is turned into a Stripe token on the device, and the purchase
 * request carries either the saved customer_id or that token. Every backend call goes through
 * RequestListener with a task code (101 card lookup, 102 purchase, 1234567 tracking), and every
 * reply comes back into onTaskComplete, which switches on that code. A purchase reply with status
 * 1 is kept in Constant.outPayWallObject and starts a tracking request. When the tracking reply
 * has status 1, the success alert is built from that kept object. Request parameters are saved in
 * the Pending_Payment preferences before sending, and Request_Params_OB is blanked when a usable
 * reply arrives.
 */
package fax.app

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import com.stripe.android.view.CardInputWidget

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.HashMap

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements APITaskListener so that RequestListener hands every server reply back to
 * onTaskComplete on this activity.
 */
class Outbound_Stripe_Subscription : AppCompatActivity(), APITaskListener {
    var iv_back: ImageView? = null
    var main_layout: LinearLayout? = null
    var cardInputWidget: CardInputWidget? = null
    var new_card: LinearLayout? = null
    var store_card: LinearLayout? = null
    var warning: TextView? = null
    var btn_pay: Button? = null
    var mStripe: Stripe? = null
    @get:JvmName("getTitle_2")
    var title: TextView? = null
    var title_credit: TextView? = null
    var card_layout: LinearLayout? = null
    var amount: TextView? = null
    /**
     * Read from the launching intent's "credit" extra, falling back to an empty string when the
     * extra is absent.
     */
    private var credit = ""
    /**
     * The three flags below are set by the card widget's completion callbacks. The pay button is
     * enabled for a new card only once all three are true.
     */
    var cvv = false
    var card = false
    var month = false
    var icon: ImageView? = null
    lateinit var r_1: RadioButton
    lateinit var r_2: RadioButton
    lateinit var card_options: RadioGroup
    lateinit var sp: SharedPreferences
    /**
     * Read from the default shared preferences key "faxisloggedin", false when the key is missing.
     */
    var IsLoggedin = false
    var requestListener: RequestListener? = null
    /**
     * Non-cancellable progress dialog shown only while a new card is being tokenized.
     */
    var dialog: ProgressDialog? = null
    var cic: CheckInternetConnection? = null
    var cfun: CreateFunction? = null
    val TAG: String = "Outbound_Stripe_Subscription"
    /**
     * Progress dialog for the saved-card lookup. It is cancellable by the back key but not by
     * touching outside it.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Payment-processing dialog that is created once in SendFaxPaymentInfo and reused afterwards.
     * The 102 and 1234567 reply branches and the offline paths dismiss it.
     */
    var sendFaxDialog: Dialog? = null
    /**
     * Sent as customer_id in the purchase request. It is filled by the saved-card lookup and
     * cleared when a new card is tokenized, so a new-card purchase sends an empty customer_id
     * together with the token.
     */
    var customer_id = ""
    /**
     * Sent as stripe_token in the purchase request. On the saved-card path it keeps whatever an
     * earlier tokenization put in it, which is empty if none happened.
     */
    var Stripe_token = ""
    /**
     * Binds the views, writes the price text and installs every listener, then starts the
     * saved-card lookup as the last step. Doing the lookup last means its reply can check r_1 and
     * enable the pay button with the listeners already in place.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outbound__stripe__subscription)
        ApplicationController.createFirebaseGenericEvents(Constant.choose_credit_package, "View", "Getcreditpayment")
        credit = intent.getStringExtra("credit") ?: ""
        val context: Context = this
        mStripe = Stripe(context)
        iv_back = findViewById(R.id.card_back) as ImageView
        iv_back!!.setColorFilter(ContextCompat.getColor(applicationContext, R.color.delivered))
        cic = CheckInternetConnection(context)
        sp = PreferenceManager.getDefaultSharedPreferences(context)
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        requestListener = RequestListener(context)
        cfun = CreateFunction(context)

        // The back icon ends the screen with RESULT_CANCELED, the same result as the toolbar home
        // item in onOptionsItemSelected.
        iv_back!!.setOnClickListener {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
        btn_pay = findViewById(R.id.card_pay) as Button
        warning = findViewById(R.id.waring) as TextView
        title = findViewById(R.id.title) as TextView
        main_layout = findViewById(R.id.main_layout_credit_Card) as LinearLayout
        cardInputWidget = findViewById(R.id.card_input_widget) as CardInputWidget
        new_card = findViewById(R.id.card_payment) as LinearLayout
        store_card = findViewById(R.id.store_card) as LinearLayout
        card_options = findViewById(R.id.card_options) as RadioGroup
        r_1 = findViewById(R.id.r_1) as RadioButton
        r_2 = findViewById(R.id.r_2) as RadioButton
        icon = findViewById(R.id.card_image_logo) as ImageView
        card_layout = findViewById(R.id.card_layout) as LinearLayout
        title_credit = findViewById(R.id.card_credit_or_fax) as TextView
        amount = findViewById(R.id.card_amount) as TextView
        title_credit!!.text = resources.getString(R.string.credit_screen_sub_text_title)

        // Price text: with Constant.ob_price set to "9.99" and is_free_subscribe "1", it reads the
        // dollar string + "9.99/month" + ob_sub. A value of "0" prefixes the
        // pramote_outbound_faxes_1 text and " then ". When the price is null, "24.99" is written
        // back into Constant.ob_price so later reads see the same figure.
        if (Constant.ob_price != null) {
            if (Constant.is_free_subscribe.equals("0", ignoreCase = true)) {
                amount!!.text = resources.getString(R.string.pramote_outbound_faxes_1) + " then " + resources.getString(R.string.dollar) + Constant.ob_price + "/month" + resources.getString(R.string.ob_sub)
            } else {
                amount!!.text = resources.getString(R.string.dollar) + Constant.ob_price + "/month" + resources.getString(R.string.ob_sub)
            }
        } else {
            Constant.ob_price = "24.99"
            amount!!.text = "$24.99/month" + resources.getString(R.string.ob_sub)
        }

        // Pay starts disabled. It is enabled by card completion, by choosing r_1, or by a
        // successful saved-card lookup.
        btn_pay!!.isEnabled = false
        // Each completion callback sets its own flag and enables pay when the other two flags are
        // already set. onFocusChange checks all three again, so moving focus after completing the
        // card also enables pay. Every callback hides the warning first.
        cardInputWidget!!.setCardInputListener(object : CardInputWidget.CardInputListener {
            override fun onFocusChange(focusField: String) {
                warning!!.visibility = View.GONE
                if (cvv == true && month == true && card == true) {
                    btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Outbound_Stripe_Subscription, R.color.faxBlue))
                    btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                    btn_pay!!.isEnabled = true
                }
            }

            override fun onCardComplete() {
                warning!!.visibility = View.GONE
                card = true
                if (month == true && cvv == true) {
                    btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Outbound_Stripe_Subscription, R.color.faxBlue))
                    btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                    btn_pay!!.isEnabled = true
                }
            }

            override fun onExpirationComplete() {
                warning!!.visibility = View.GONE
                month = true
                if (cvv == true && card == true) {
                    btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Outbound_Stripe_Subscription, R.color.faxBlue))
                    btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                    btn_pay!!.isEnabled = true
                }
            }

            override fun onCvcComplete() {
                warning!!.visibility = View.GONE
                cvv = true
                if (month == true && card == true) {
                    btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Outbound_Stripe_Subscription, R.color.faxBlue))
                    btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                    btn_pay!!.isEnabled = true
                }
            }
        });
        // r_1 is the saved-card option: it hides the keyboard, enables pay and hides new-card
        // entry. Any other choice greys out and disables pay and shows the entry widget. Pay then
        // stays off until a widget callback finds all three flags set, and those flags keep any
        // values set earlier.
        card_options.setOnCheckedChangeListener { group, checkedId ->
            if (r_1.isChecked) {
                val view = this.currentFocus
                val methodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                if (view != null && methodManager.isActive(view)) {
                    methodManager.hideSoftInputFromWindow(view.windowToken, 0)
                }
                btn_pay!!.setBackgroundColor(ContextCompat.getColor(this, R.color.faxBlue))
                btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                btn_pay!!.isEnabled = true
                new_card!!.visibility = View.GONE
            } else {
                btn_pay!!.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_payment_btn))
                btn_pay!!.setTextColor(resources.getColor(R.color.bg_payment_text))
                btn_pay!!.isEnabled = false
                new_card!!.visibility = View.VISIBLE
            }
        }
        // Hides the keyboard and any old warning, then either sends a saved-card purchase at once
        // or tokenizes the card typed into the widget first.
        btn_pay!!.setOnClickListener {

            val view = this.currentFocus
            val methodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view != null && methodManager.isActive(view)) {
                methodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
            warning!!.visibility = View.GONE
            // The saved-card path sends customer_id from the lookup reply without contacting
            // Stripe.
            if (r_1.isChecked) {
                SendFaxPaymentInfo()
            } else {
                val context: Context = this
                dialog = ProgressDialog(context, R.style.MyTheme)
                dialog!!.setCancelable(false)
                dialog!!.setCanceledOnTouchOutside(false)
                try {
                    dialog!!.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // A null card from the widget skips tokenization and shows the card_waring text
                // below the widget.
                val card = cardInputWidget!!.card
                if (card != null) {
                    warning!!.visibility = View.GONE
                    if (validateCard(card)) {
                        // Creates a fresh Stripe client and passes Constant.S_ID as the key
                        // argument of createToken. The callback receives the token or the error.
                        Stripe(context).createToken(card, Constant.S_ID, object : TokenCallback {
                            override fun onSuccess(t: Token) {
                                // A funding value of "credit" (any case) goes on to purchase. Any
                                // other non-null value, for example "debit", only shows the
                                // card_type warning and sends nothing. A null funding value is
                                // treated the same as credit.
                                if (t.card.funding != null) {
                                    if (t.card.funding.equals("credit", ignoreCase = true)) {
                                        try {
                                            dialog!!.dismiss()
                                        } catch (e: Exception) {
                                        }
                                        // Clearing customer_id makes the server see only the new
                                        // token for this purchase.
                                        Stripe_token = t.id
                                        customer_id = ""
                                        Utils.Loge("Credit_card_token", "token created")
                                        SendFaxPaymentInfo()
                                    } else {
                                        try {
                                            dialog!!.dismiss()
                                        } catch (e: Exception) {
                                        }
                                        warning!!.visibility = View.VISIBLE
                                        warning!!.text = resources.getString(R.string.card_type)
                                    }
                                } else {
                                    try {
                                        dialog!!.dismiss()
                                    } catch (e: Exception) {
                                    }
                                    Stripe_token = t.id
                                    customer_id = ""
                                    Utils.Loge("Credit_card_token", "token created")
                                    SendFaxPaymentInfo()
                                }
                            }

                            // A tokenization failure shows the card_support warning and logs the
                            // error. No request is sent.
                            override fun onError(error: Exception) {
                                try {
                                    dialog!!.dismiss()
                                } catch (e: Exception) {
                                }
                                warning!!.visibility = View.VISIBLE
                                warning!!.text = resources.getString(R.string.card_support)
                                Utils.Loge("Credit_card_token", "error" + error)
                            }
                        })
                    }
                } else {
                    try {
                        dialog!!.dismiss()
                    } catch (e: Exception) {
                    }
                    warning!!.visibility = View.VISIBLE
                    warning!!.text = resources.getString(R.string.card_waring)
                }
            }
        }
        // Starts the saved-card lookup, whose reply arrives in onTaskComplete as task 101.
        call_card_detail()
    }

    /**
     * Sends {"sandbox":"0"} through Utils.aes256Encryption, URL-encodes the result and posts it as
     * the single "data" field with task code 101. If UTF-8 encoding throws, the exception is only
     * printed and no request goes out.
     */
    private fun call_card_detail() {
        progressDialog = ProgressDialog(this, R.style.MyTheme)
        progressDialog!!.setCancelable(true)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.show()
        val params = HashMap<String, String>()
        params["sandbox"] = "0"
        val json = JSONObject(params)
        try {
            val s1 = Utils.aes256Encryption(json.toString())
            val key = URLEncoder.encode(s1, "utf-8")
            val data_params = HashMap<String, String>()
            data_params["data"] = key
            val URL = "https://api.backend.example/live/api_v3/user/get_stripe_card_details"
            requestListener!!.makeRequest_with_header(Constant.Post, URL, data_params, 101)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * The toolbar home item cancels the screen with RESULT_CANCELED. Every item is still passed on
     * to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED, Intent())
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Titled alert used for the no-internet message. OK only closes the dialog.
     */
    fun AlertShow_internet(msg: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.inter_head))
        builder.setMessage(msg)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * The caller must pass a non-null card. The number is checked first with validateNumber, then
     * the cvc is checked against the empty string. Only the first failing check is reported as a
     * toast.
     */
    private fun validateCard(card: Card?): Boolean {
        return if (!card!!.validateNumber()) {
            Toast.makeText(applicationContext, resources.getString(R.string.card_number), Toast.LENGTH_SHORT).show()
            false
        } else if (card.cvc.equals("", ignoreCase = true)) {
            Toast.makeText(applicationContext, resources.getString(R.string.card_cvv), Toast.LENGTH_SHORT).show()
            false
        } else {
            true
        }
    }


    override fun onTaskComplete(response: String, task_type: Int) {
        // Server replies wrap an URL-encoded, AES-encrypted payload under "data"
        var result: String = response
        // If the reply is not a JSON object with a "data" field, the JSONException is caught and
        // result keeps the raw response. A plain "error" reply therefore reaches the branches
        // below unchanged.
        try {
            result = URLDecoder.decode(JSONObject(response.trim { it <= ' ' }).getString("data"), "utf-8")
            result = Utils.aes256Decription(result)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        Utils.Loge(TAG, result)
        // Empty starting value for the last four digits shown on the saved-card option.
        val noDigits = ""
        when (task_type) {
            // Reply to the tracking request that is started after a successful purchase.
            1234567 -> {
                try {
                    if (sendFaxDialog != null) {
                        if (sendFaxDialog!!.isShowing && !isFinishing) {
                            sendFaxDialog!!.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.e(TAG, "PayWallPurchaseTracking response $result")
                if (StringUtils.isNotEmpty(result)) {
                    try {
                        if (!result.equals("error", ignoreCase = true)) {
                            // Blanks the stored purchase parameters, since the server has now
                            // answered.
                            val sp = getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
                            val editor_main = sp.edit()
                            editor_main.putString("Request_Params_OB", "")
                            editor_main.commit()
                            val jsonObject = JSONObject(result)
                            val status = jsonObject.getInt("status")
                            // On status 1, title, desc and receipt_response come from the stored
                            // purchase reply in Constant.outPayWallObject, not from this tracking
                            // reply. Only receipt_response "YES" on the first data element shows
                            // the success alert, sets is_subscribed to "1" and logs the event; any
                            // other value shows nothing.
                            if (status == 1) {
                                val jsonObject_main: JSONObject = Constant.outPayWallObject
                                val jsonArray = jsonObject_main.getJSONArray("data")
                                val jsonObject1 = jsonArray.getJSONObject(0)
                                val jsonObject2 = jsonObject_main.getJSONObject("message")
                                val title = jsonObject2.getString("title")
                                val desc = jsonObject2.getString("desc")
                                val receipt_response = jsonObject1.getString("receipt_response")
                                if (receipt_response.equals("YES", ignoreCase = true)) {
                                    Alert_new(title, desc, true)
                                    Constant.is_subscribed = "1"
                                    ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased, "outbound", "Constant.subscription_purchased")
                                }

                            } else {
                                // A non-1 status shows this reply's own message. With false passed
                                // in, the screen stays open.
                                val jsonObject2 = jsonObject.getJSONObject("message")
                                val desc = jsonObject2.getString("desc")
                                val title = jsonObject2.getString("title")
                                Alert_new(title, desc, false)
                            }
                        } else {
                            // A literal "error" result shows the not_responding alert.
                            val data = resources.getString(R.string.not_responding)
                            AlertShow2(data)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }


                } else {
                    val data = resources.getString(R.string.technical_problem)
                    AlertShow2(data)
                }
            }
            // Reply to the saved-card lookup. Its dialog is dismissed first, and only while the
            // activity is not finishing.
            101 -> {

                if (progressDialog != null) {
                    if (progressDialog!!.isShowing && !isFinishing) {
                        try {
                            progressDialog!!.dismiss()
                        } catch (e: Exception) {
                        }
                    }
                }
                if (StringUtils.isNotEmpty(result)) {
                    try {
                        val jsonObject = JSONObject(result)
                        val status = jsonObject.getInt("status")
                        // The loop goes over every row but keeps only the last one. With two rows,
                        // the second row's last_4_digit and customer_id are used. Checking r_1
                        // also fires the RadioGroup listener when the checked state changes.
                        if (status == 1) {
                            var sk = noDigits
                            val jsonArray = jsonObject.getJSONArray("data")
                            val len = jsonArray.length()
                            for (i in 0 until len) {
                                val jsonObject1 = jsonArray.getJSONObject(i)
                                sk = jsonObject1.optString("last_4_digit")
                                customer_id = jsonObject1.optString("customer_id")
                            }
                            store_card!!.visibility = View.VISIBLE
                            new_card!!.visibility = View.GONE
                            // For example, sk "4242" gives the label "XXXX-XXXX-XXXX-4242  Use
                            // this card".
                            r_1.text = "XXXX-XXXX-XXXX-" + sk + "  Use this card"
                            r_1.isChecked = true
                            btn_pay!!.setBackgroundColor(ContextCompat.getColor(this, R.color.faxBlue))
                            btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                            btn_pay!!.isEnabled = true
                        } else {
                            // A non-1 status or malformed JSON falls back to new-card entry. An
                            // empty result changes no views at all.
                            store_card!!.visibility = View.GONE
                            new_card!!.visibility = View.VISIBLE
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        store_card!!.visibility = View.GONE
                        new_card!!.visibility = View.VISIBLE
                    }
                }
            }
            // Reply to the purchase request. The processing dialog is dismissed before the result
            // is examined.
            102 -> {
                try {
                    if (sendFaxDialog != null) {
                        if (sendFaxDialog!!.isShowing) {
                            sendFaxDialog!!.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // An "error" result shows technical_problem when a connection is present and
                // no_internet otherwise.
                if (result.equals("error", ignoreCase = true)) {
                    if (cic!!.CheckInternet()) {
                        val data = resources.getString(R.string.technical_problem)
                        AlertShow2(data)
                    } else {
                        AlertShow_internet(resources.getString(R.string.no_internet))
                    }
                } else {
                    if (StringUtils.isNotEmpty(result)) {
                        // Any non-empty reply blanks the stored purchase parameters before
                        // parsing, even if the parse then fails.
                        val sp = getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
                        val editor_main = sp.edit()
                        editor_main.putString("Request_Params_OB", "")
                        editor_main.commit()
                        try {
                            var jsonObject = JSONObject(result)
                            var status = jsonObject.getInt("status")
                            // message is read before the status is checked, so a reply missing
                            // it ends in the JSONException catch with no alert.
                            var jsonObject2 = jsonObject.getJSONObject("message")
                            var title = jsonObject2.getString("title")
                            var desc = jsonObject2.getString("desc")
                            if (status == 1) {
                                // The whole purchase reply is kept so the tracking reply branch
                                // can build the success alert from it. Tracking then runs with the
                                // current product value and "outbound".
                                Constant.outPayWallObject = jsonObject

                                val product_name = Constant.is_subscribed_productvalue
                                PaywallPurchaseTracking(product_name, "outbound").execute()
                            } else {
                                Alert_new(title, desc, false)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }


                    } else {
                        // An empty reply shows not_responding when a connection is present,
                        // otherwise no_internet.
                        if (cic!!.CheckInternet()) {
                            val data = resources.getString(R.string.not_responding)
                            AlertShow2(data)
                        } else {
                            AlertShow_internet(resources.getString(R.string.no_internet))
                        }
                    }
                }
            }
        }
    }


    /**
     * Shows title and desc with an OK button. When bool is true, OK also ends the screen with
     * RESULT_OK. Errors from show() are swallowed.
     */
    fun Alert_new(title: String?, desc: String?, bool: Boolean) {
        val alertadd = AlertDialog.Builder(this)
        alertadd.setTitle(title)
        alertadd.setMessage(desc)
        alertadd.setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
            dialog.dismiss()
            if (bool) {
                setResult(Activity.RESULT_OK, Intent())
                finish()
            }
        }
        val alert = alertadd.create()
        try {
            alert.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Shows the reused processing dialog, or builds it on the first call, then posts the purchase
     * with task code 102. The parameter JSON is saved under Request_Params_OB before sending, so
     * it stays stored if no reply ever arrives. Any exception thrown in the outer block is
     * swallowed.
     */
    fun SendFaxPaymentInfo() {
        if (sendFaxDialog != null) {
            if (!sendFaxDialog!!.isShowing) {
                sendFaxDialog!!.show()
            }
        } else {
            sendFaxDialog = Dialog(this)
            sendFaxDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            sendFaxDialog!!.setContentView(R.layout.custom_loading_poup)
            sendFaxDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            val text_progress = sendFaxDialog!!.findViewById<TextView>(R.id.text_progress)
            text_progress.text = resources.getString(R.string.payment_processing)
            sendFaxDialog!!.setCancelable(false)
            // Showing a dialog on a finishing activity would fail, so the first display is skipped
            // in that state.
            if (!isFinishing)
                sendFaxDialog!!.show()
        }
        try {
            ApplicationController.createFirebaseGenericEvents(Constant.send_payment_data_to_server, "View", "Getcreditpayment")
            val params = HashMap<String, String>()
            params["payment_by"] = Constant.PaybyCard
            params["product_name"] = Constant.is_subscribed_productvalue
            params["payment_for"] = Constant.PaybySubscription
            params["sandbox"] = "0"
            params["customer_id"] = customer_id
            params["stripe_token"] = Stripe_token
            // Only the parameter keys are logged here, not their values.
            Utils.Loge("Params_Stripe", "" + params.keys)
            val json = JSONObject(params)
            val sp = getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString("Request_Params_OB", json.toString())
            editor.commit()
            try {
                val s1 = Utils.aes256Encryption(json.toString())
                val key = URLEncoder.encode(s1, "utf-8")
                val data_params = HashMap<String, String>()
                data_params["data"] = key
                Utils.Loge("Params_Stripe", "" + data_params)
                // When offline, a toast is shown and the dialog closed, but the saved parameters
                // are left in place.
                if (cic!!.CheckInternet()) {
                    requestListener!!.makeRequest_with_header(Constant.Post, "https://api.backend.example/live/api_v3/outbound/purchase_subscription", data_params, 102)
                } else {
                    Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    try {
                        if (sendFaxDialog != null) {
                            if (sendFaxDialog!!.isShowing) {
                                sendFaxDialog!!.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Untitled message alert with an OK button. It is not shown while the activity is finishing,
     * and any show() error is swallowed.
     */
    private fun AlertShow2(c_str_data: String) {

        val builder: androidx.appcompat.app.AlertDialog.Builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage(c_str_data)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
        builder.setOnCancelListener { }
        val alertDialog: androidx.appcompat.app.AlertDialog = builder.create()

        if (!isFinishing) {
            try {
                alertDialog.show()
            } catch (e: Exception) {
            }
        }

    }

    /**
     * AsyncTask whose background step does no work. onPreExecute and onPostExecute run on the main
     * thread, so the tracking request is issued from the UI thread with task code 1234567.
     */
    inner class PaywallPurchaseTracking(private val productName: String, private val purchaseFrom: String) : AsyncTask<Void, Void, Void>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ")
            if (sendFaxDialog == null && !sendFaxDialog!!.isShowing) {
                sendFaxDialog = Dialog(this@Outbound_Stripe_Subscription, R.style.AppTheAppBaseTheme11)
                sendFaxDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                sendFaxDialog!!.setContentView(R.layout.progressbar_without_toolbar)
                sendFaxDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                sendFaxDialog!!.setCancelable(false)
                sendFaxDialog!!.show()
            }
        }

        /**
         * Builds productName and purchaseFrom (which is "outbound" when started from the 102
         * branch). It stores them under Request_Params_tracking, then encrypts and URL-encodes
         * them the same way as the other requests.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ")
            val url: String = "https://api.backend.example/live/api_v3/paywall_purchase_tracking"
            Log.e(TAG, "PayWallPurchaseTracking: url " + url)
            val params = HashMap<String, String>()
            params["productName"] = productName
            params["purchaseFrom"] = purchaseFrom
            Log.e(TAG, "PayWallPurchaseTracking params$params")
            val json = JSONObject(params)

            val sp = getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString("Request_Params_tracking", json.toString())
            editor.commit()
            try {
                val s1 = Utils.aes256Encryption(json.toString())
                val key = URLEncoder.encode(s1, "utf-8")
                val data_params = HashMap<String, String>()
                data_params["data"] = key
                Utils.Loge("Subscription_params", "" + data_params)

                // When offline, a toast is shown and the processing dialog closed. Without a
                // reply, the tracking branch of onTaskComplete never runs.
                if (cic!!.CheckInternet()) {
                    requestListener!!.makeRequest_with_header(Constant.Post, url, data_params, 1234567)
                } else {
                    Toast.makeText(this@Outbound_Stripe_Subscription, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    try {
                        if (sendFaxDialog != null) {
                            if (sendFaxDialog!!.isShowing) {
                                sendFaxDialog!!.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }

        // The request itself is sent from onPostExecute
        override fun doInBackground(vararg voids: Void): Void? {
            return null
        }
    }


    companion object {
        private val TAG = "Outbound_Stripe"
        private val SENDFAXVERIFICATION: Int = 102
        /**
         * USER lives on the companion object, so all instances of this activity share one value.
         */
        var USER = false
    }
}
