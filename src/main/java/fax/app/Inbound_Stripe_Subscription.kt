/*
 * Takes payment for an inbound fax number subscription, by a card the server already has stored or
 * by a new card entered in the Stripe widget. On start it asks the server for stored card details,
 * with request code 101, and the answer decides which payment option is shown. Paying sends an
 * encrypted verify_payment request through Volley. A status of 1 keeps that response in
 * Constant.inPayWallObject and runs PaywallPurchaseTracking, whose reply comes back to
 * onTaskComplete under code 12345678. That handler then opens GetUniquenum with the ib_id taken
 * from the kept response.
 */
package fax.app

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.MenuItem
import android.view.View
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

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.stripe.android.Stripe
import com.stripe.android.TokenCallback
import com.stripe.android.model.Card
import com.stripe.android.model.Token
import com.stripe.android.view.CardInputWidget

import fax.app.Utils.Utils
import fax.app.Utils.Utils.Loge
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
 * Implements APITaskListener, so replies to requests made through requestListener arrive in
 * onTaskComplete, told apart by the request code passed when each request was made.
 */
class Inbound_Stripe_Subscription : AppCompatActivity(), APITaskListener {
    /**
     * Price text from the launching intent; shown after the dollar sign and sent as "amount" to
     * verify_payment.
     */
    var new_paypal_price: String? = null
    var faxnumber: String? = null
    var Status: String? = null
    var ProductValue: String? = null
    /**
     * Month count as a string, "1", "3", "6" or "12". It picks the title and is multiplied by 30
     * for subscription_days.
     */
    var duration: String? = null
    var cfun: CreateFunction? = null
    var requestListener: RequestListener? = null
    var IsLoggedin: Boolean = false
    /**
     * Read from the "credit" extra and replaced by an empty string when absent, so it is never
     * null after onCreate.
     */
    private var credit: String? = null
    @set:JvmName("setTitle")
    var title_2: TextView? = null
    var icon: ImageView? = null
    var mStripe: Stripe? = null
    var cardInputWidget: CardInputWidget? = null
    /**
     * Shown while a new card is turned into a token, and dismissed on every token outcome.
     */
    var dialog: ProgressDialog? = null
    var btn_pay: Button? = null
    var sp: SharedPreferences? = null
    var cic: CheckInternetConnection? = null
    var main_layout: LinearLayout? = null
    var warning: TextView? = null
    var amount: TextView? = null
    lateinit var r_1: RadioButton
    lateinit var r_2: RadioButton
    var title_credit: TextView? = null
    var card_layout: LinearLayout? = null
    /**
     * card, month and cvv each turn true when the widget reports that part complete; the pay
     * button is enabled only once all three are true.
     */
    var card: Boolean = false
    var month: Boolean = false
    var cvv: Boolean = false
    var flag: Boolean = false
    var state_id: String? = null
    var country_id: String? = null
    var ischoice: String? = null
    var Stripe: String = "stripe"
    /**
     * Token id of a newly entered card. It stays empty when the stored-card option is used, so
     * verify_payment then gets an empty stripe_token.
     */
    var Stripe_token: String = ""
    var TranType: String = ""
    var position: Int = 2
    var iv_back: ImageView? = null

    var Password: String?=null

    var store_card: LinearLayout? = null
    var new_card: LinearLayout? = null
    /**
     * Loading dialog for the stored-card lookup; dismissed in the code 101 branch of
     * onTaskComplete.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Loading dialog for verify_payment and the tracking request that follows it.
     */
    var sendFaxDialog: ProgressDialog? = null
    /**
     * Filled from the stored-card response. It is reset to an empty string when a new card token
     * is created, so only one of customer_id and stripe_token carries a value in a request.
     */
    var customer_id: String?=null
    lateinit var card_options: RadioGroup
    var is_store_card: Boolean = false
    var source_id_3d: String = ""
    var editable: Boolean = false
    /**
     * Inbound id read from the verify_payment response kept in Constant.inPayWallObject, then
     * passed on to GetUniquenum.
     */
    var ib_id: String?=null
    /**
     * An intent value of 0 adds the " - Free Trial" suffix to the plan title.
     */
    var free_trial: Int = 0

    companion object {
        private val TAG:String = "Inbound_Stripe"
        var USER = false;
    }

    /**
     * Bound to the main looper, so the no-internet alert is shown on the UI thread when it is
     * posted from the Volley error listener.
     */
    var InternetHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            AlertShow(getString(R.string.inter_detail))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outbound__stripe__subscription)

        ApplicationController.createFirebaseGenericEvents(Constant.choose_credit_package, "View", "Getcreditpayment")

        credit=intent.getStringExtra("credit")
        if(credit==null){
            credit=""
        }

        mStripe = Stripe(this)

        var bundle: Bundle?
        bundle = this.intent.extras
        // The launching intent must carry extras: `bundle!!` throws if there are none.
        new_paypal_price = bundle!!.getString("new_paypal_price")
        duration = bundle.getString("duration")
        state_id = bundle.getString("state_id")
        country_id = bundle.getString("country_id")
        ischoice = bundle.getString("ischoice")
        free_trial=bundle.getInt("free_trial")
        ProductValue = bundle.getString("ProductValue")
        // A fax number is read only when ischoice is "1", and only then is it passed on to
        // GetUniquenum.
        if (ischoice.equals("1", ignoreCase = true)) {
            faxnumber = bundle.getString("faxnumber")
        }

        iv_back = findViewById(R.id.card_back)
        iv_back!!.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.delivered))

        cic = CheckInternetConnection(this)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        // Read here, but not used again in this class.
        IsLoggedin = sp!!.getBoolean("faxisloggedin", false)
        requestListener = RequestListener(this)
        cfun = CreateFunction(this)


        // Back Click listener
        iv_back!!.setOnClickListener(View.OnClickListener {
            val intent = Intent()
            setResult(RESULT_CANCELED, intent)
            finish()
        })

        btn_pay = findViewById(R.id.card_pay)
        warning = findViewById(R.id.waring)
        title_2 = findViewById(R.id.title)
        main_layout = findViewById(R.id.main_layout_credit_Card)
        cardInputWidget = findViewById(R.id.card_input_widget)
        icon = findViewById(R.id.card_image_logo)
        icon!!.setImageResource(R.drawable.inbound_mark)
        card_layout = findViewById(R.id.card_layout)
        title_credit = findViewById(R.id.card_credit_or_fax)
        amount = findViewById(R.id.card_amount)
        new_card = findViewById(R.id.card_payment)
        store_card = findViewById(R.id.store_card)
        card_options = findViewById(R.id.card_options)
        r_1 = findViewById(R.id.r_1)
        r_2 = findViewById(R.id.r_2)

        // r_1 is the stored-card option. Choosing it hides the new-card form and enables pay at
        // once. Choosing the other option shows the form and disables pay until the card listener
        // sees a complete card.
        card_options.setOnCheckedChangeListener { group, checkedId ->

                if (r_1.isChecked){

                    //Handling Keyboard Visibility
                    val view = this.currentFocus
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (view != null && imm.isActive(view)) {
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    }

                    btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Inbound_Stripe_Subscription, R.color.faxBlue))
                    btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                    btn_pay!!.isEnabled = true
                    new_card!!.visibility = View.GONE
                }else{
                    btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Inbound_Stripe_Subscription, R.color.bg_payment_btn))
                    btn_pay!!.setTextColor(resources.getColor(R.color.bg_payment_text))
                    btn_pay!!.isEnabled = false
                    new_card!!.visibility = View.VISIBLE
                }

        }

        // For free_trial 0 the title gets the " - Free Trial" suffix. For example, duration "3"
        // gives the month3 string plus " - Free Trial". A duration other than 1, 3, 6 or 12 leaves
        // the title unchanged.
        if(free_trial==0){
            if (duration.equals("1", ignoreCase = true)) {
                title_credit!!.setText(resources.getString(R.string.month)+" - Free Trial")
            }else if (duration.equals("3", ignoreCase = true)) {
                title_credit!!.setText(resources.getString(R.string.month3)+" - Free Trial")
            }else if (duration.equals("6", ignoreCase = true)) {
                title_credit!!.setText(resources.getString(R.string.month6)+" - Free Trial")
            }else if (duration.equals("12", ignoreCase = true)) {
                title_credit!!.setText(resources.getString(R.string.month12)+" - Free Trial")
            }
        }else{
            if (duration.equals("1", ignoreCase = true)) {
                title_credit!!.setText(resources.getString(R.string.month));
            }else if (duration.equals("3", ignoreCase = true)) {
                title_credit!!.setText(resources.getString(R.string.month3));
            }else if (duration.equals("6", ignoreCase = true)) {
                title_credit!!.setText(resources.getString(R.string.month6));
            }else if (duration.equals("12", ignoreCase = true)) {
                title_credit!!.setText(resources.getString(R.string.month12));
            }
        }


        // Prefixes the price with the dollar string. For example, new_paypal_price "9.99" shows as
        // the dollar sign followed by 9.99.
        amount!!.setText(resources.getString(R.string.dollar) + new_paypal_price)

        // Pay starts disabled. It is enabled either when all three card parts are complete or when
        // the stored-card reply checks r_1.
        btn_pay!!.isEnabled = false
        // Enable the pay button once the card details are complete
        cardInputWidget!!.setCardInputListener(object : CardInputWidget.CardInputListener {


            override fun onFocusChange(focusField: String) {

                // When a stored card is flagged and flag is false, any focus change clears the
                // entered number and CVC, greys out pay and marks the entry as editable.
                if (is_store_card) {
                    if (!flag){

                        btn_pay!!.setEnabled(false)
                        btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Inbound_Stripe_Subscription, R.color.grey70))
                        cardInputWidget!!.setCardNumber("")
                        cardInputWidget!!.setCvcCode("")
                        is_store_card = false
                        editable = true

                    }else{
                        flag = false;
                    }
                }
                warning!!.visibility = View.GONE

                // A focus change enables pay again only if all three parts were already reported
                // complete.
                if (cvv && month && card) {

                    btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Inbound_Stripe_Subscription, R.color.faxBlue))
                    btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                    btn_pay!!.isEnabled = true
                }
            }

            // The complete-callbacks for number, expiry and CVC can arrive in any order; whichever
            // one sets the last missing flag enables pay.
            override fun onCardComplete() {
                warning!!.visibility = View.GONE
                card = true
                if (month && cvv) {

                    btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Inbound_Stripe_Subscription, R.color.faxBlue))
                    btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                    btn_pay!!.isEnabled = true
                }
            }

            override fun onExpirationComplete() {
                warning!!.visibility = View.GONE
                month = true
                if (cvv && card) {

                    btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Inbound_Stripe_Subscription, R.color.faxBlue))

                    btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                    btn_pay!!.isEnabled = true
                }
            }

            override fun onCvcComplete() {
                warning!!.visibility = View.GONE
                cvv = true
                if (month && card) {
                    btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Inbound_Stripe_Subscription, R.color.faxBlue))
                    btn_pay!!.setTextColor(resources.getColor(R.color.blue_btn))
                    btn_pay!!.isEnabled = true
                }
            }



        })

        // Setting Pay button and Card detail
        btn_pay!!.setOnClickListener {

            // Pay is disabled while the click is handled. It is re-enabled once the non-cancelable
            // progress dialog is up, because that dialog blocks further taps while it shows.
            btn_pay!!.isEnabled = false
            //Handling Keyboard Visibility
            val view = this.currentFocus
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (view != null && imm.isActive(view)) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }

            warning!!.visibility = View.GONE

            // Displaying  dialog
            dialog = ProgressDialog(this, R.style.MyTheme)
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            try {
                dialog!!.show()
            } catch (ex: Exception) {
            }

            btn_pay!!.isEnabled = true


            // Stored card: verify_payment is sent with the customer_id from the stored-card reply
            // and an empty token. Without internet the dialog is only dismissed.
            if (r_1.isChecked){



                if (cic!!.CheckInternet()) {
                    SendFaxPaymentInfo()
                }
                else{
                    try {
                        dialog!!.dismiss()
                    } catch (ex: Exception) {
                    }
                }




            }else{

                // The widget returns null when the entered card is incomplete or invalid; that
                // case shows the card_waring message.
                val card: Card? = cardInputWidget!!.card

                if (card != null) {

                    warning!!.visibility = View.GONE
                    if (validateCard(card)) {

                        // Turns the card into a Stripe token, using Constant.S_ID as the key. The
                        // callback then decides whether verify_payment is sent.
                        val stripe = Stripe(this@Inbound_Stripe_Subscription)
                        (stripe.createToken(card, Constant.S_ID, object : TokenCallback {


                            override fun onSuccess(token: Token) {
                                // Send the token to the server

                                if(token.card.funding!=null ){
                                    // Only a funding type of "credit", matched ignoring case, goes
                                    // on to payment. Any other reported type, such as "debit",
                                    // shows the card_type warning. A null funding type also
                                    // proceeds, but without the internet check.
                                    if(token.card.funding.equals("credit",true) ){
                                        try {
                                            dialog!!.dismiss()
                                        } catch (ex: Exception) {
                                        }
                                        // The new-card path keeps the token and clears
                                        // customer_id, so the server charges the card by its
                                        // token.
                                        Stripe_token = token.id
                                        customer_id=""

                                        Loge("Credit_card_token", "" + Stripe_token)
                                        if (cic!!.CheckInternet()) {
                                            SendFaxPaymentInfo()
                                        }

                                    }else{
                                        try {
                                            dialog!!.dismiss()
                                        } catch (ex: Exception) {
                                        }

                                        warning!!.visibility = View.VISIBLE
                                        warning!!.text=resources.getString(R.string.card_type)
                                    }
                                }else{
                                    try {
                                        dialog!!.dismiss()
                                    } catch (ex: Exception) {
                                    }
                                    Stripe_token = token.id
                                    customer_id=""
                                    Loge("Credit_card_token", "" + Stripe_token)
                                    SendFaxPaymentInfo()
                                }

                            }

                            // Token creation failed: the dialog is closed and the card_support
                            // warning is shown instead of calling the server.
                            override fun onError(error: Exception) {
                                // Show localized error message
                                try {
                                    dialog!!.dismiss()
                                } catch (ex: Exception) {
                                }
                                warning!!.visibility = View.VISIBLE
                                warning!!.text=resources.getString(R.string.card_support)
                                Loge("Credit_card_token", "error$error")

                            }

                        }))
                    }

                } else {

                    try {
                        dialog!!.dismiss()
                    } catch (ex: Exception) {
                    }

                    warning!!.visibility = View.VISIBLE
                    warning!!.text=resources.getString(R.string.card_waring)

                }
            }


        }

        // Runs last in onCreate, after every view and listener is set up, because its reply
        // updates r_1, btn_pay and both card layouts.
        call_card_detail()
    }


    /**
     * Posts an encrypted {"sandbox":"0"} body as the "data" field with request code 101. The reply
     * decides whether the stored-card option is shown.
     */
    private fun call_card_detail() {


        progressDialog = ProgressDialog(this, R.style.MyTheme)
        // Unlike the payment dialogs, this one can be dismissed with back, but not by touching
        // outside.
        progressDialog!!.setCancelable(true)
        progressDialog!!.setCanceledOnTouchOutside(false)
        progressDialog!!.show()

        val params: MutableMap<String, String> = HashMap()

        params["sandbox"] = "0"


        val json = JSONObject(params)
        val encryptedEmail: String
        try {
            // The JSON is AES-256 encrypted by Utils and then URL-encoded as UTF-8; the replies
            // are handled by reversing these steps.
            encryptedEmail = URLEncoder.encode(Utils.aes256Encryption(json.toString()), "utf-8")
            //encryptedEmail is your whole encrypted data
            val jsonParams = HashMap<String, String>()
            jsonParams["data"] = encryptedEmail
            requestListener!!.makeRequest_with_header(Constant.Post, "https://www.payments-api.example/live/api_v3/user/get_stripe_card_details", jsonParams, 101)

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()


        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        when (item.itemId) {
            // The toolbar home button ends the screen with RESULT_CANCELED, the same as the back
            // image.
            android.R.id.home -> {
                val intent = Intent()
                setResult(RESULT_CANCELED, intent)
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Shows the message under the inter_head title with one OK button that only closes the dialog.
     */
    fun AlertShow_internet(message: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.inter_head))
        builder.setMessage(message).setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()

    }

    /**
     * Checks the number first, then whether the CVC is empty. Each failure shows its own toast and
     * returns false, so at most one toast appears per check.
     */
    private fun validateCard(card: Card): Boolean {
        if (!card.validateNumber()) {
            val card_number = Toast.makeText(applicationContext, resources.getString(R.string.card_number), Toast.LENGTH_SHORT)
            card_number.show()
            return false
        }
        else if (card.cvc == "") {
            val cvv = Toast.makeText(applicationContext, resources.getString(R.string.card_cvv), Toast.LENGTH_SHORT)
            cvv.show()

            return false
        }

        return true
    }


    /**
     * Both branches undo the request encoding: they parse the JSON, URL-decode its "data" field
     * and then decrypt it. If the outer parse fails, result stays as the raw reply. If decryption
     * throws, result becomes the URL-decoded text.
     */
    override fun onTaskComplete(result: String, task_type: Int) {
        Utils.Loge("Inbound_Stripe", result)

        var decoded_value: String? = null
        var result = result

        when (task_type) {

            // Paywall purchase tracking response
            12345678 -> {
                try {

                    decoded_value = URLDecoder.decode(JSONObject(result.trim { it <= ' ' }).getString("data"), "utf-8")

                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                if (decoded_value != null) {
                    try {
                        result = Utils.aes256Decription(decoded_value)
                        Log.e(TAG, "onTaskComplete: response " + result)

                    } catch (e: JSONException) {
                        result = decoded_value
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        result = decoded_value
                        e.printStackTrace()
                    }

                }
                try {

                    // Closes the payment dialog left open by SendFaxPaymentInfo, skipping it when
                    // the activity is finishing.
                    if (sendFaxDialog != null) {
                        if (sendFaxDialog!!.isShowing() && !isFinishing()) {
                            sendFaxDialog!!.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.e(TAG, "PayWallPurchaseTracking response " + result)
                if (StringUtils.isNotEmpty(result)) {
                    try {
                        // A reply of exactly "error", ignoring case, shows the not_responding
                        // alert. Any other reply is parsed as JSON with a status field.
                        if (!result!!.equals("error", true)) {
                            // Clears the pending "Request_Params_OB" entry once a reply has been
                            // read.
                            var editor = getSharedPreferences("Pending_Payment", MODE_PRIVATE).edit()
                            editor.putString("Request_Params_OB", "")
                            editor.commit()

                            val object1 = JSONObject(result)
                            if (object1.getInt("status") == 1) {
                                // ib_id comes from the verify_payment response kept earlier, not
                                // from this tracking reply. With several entries in "data", the
                                // last entry's ib_id is used.
                                val data = Constant.inPayWallObject.getJSONArray("data")
                                for (i in 0 until data.length()) {
                                    val `object` = data.getJSONObject(i)
                                    ib_id = `object`.getString("ib_id")
                                }
                                ApplicationController.createFirebaseGenericEvents(Constant.monthly_fee_payment_done, "View", "Inbound_Stripe_Subscription")

                                ApplicationController.createFirebaseGenericEvents(Constant.setup_fee_payment_done, "View", "Inbound_Stripe_Subscription")


                                // Carries the location and choice values from this screen's intent
                                // on to GetUniquenum, tagged with whichclass "inboundpayment".
                                val bundle: Bundle? = Bundle()
                                bundle!!.putString("ischoice", ischoice)
                                bundle.putString("country_id", country_id)
                                bundle.putString("state_id", state_id)
                                bundle!!.putString("whichclass", "inboundpayment")

                                if (ischoice.equals("1", true)) {
                                    bundle!!.putString("faxnumber", faxnumber)
                                }
                                bundle!!.putString("ib_id", ib_id)

                                val intent = Intent()
                                intent.setClassName("fax.app", "fax.app.GetUniquenum")
                                // CLEAR_TASK together with CLEAR_TOP starts GetUniquenum in a
                                // fresh task, so back cannot return to this payment screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.putExtras(bundle!!)
                                startActivity(intent)

                            } else {
                                // A status other than 1 is expected to carry a message object with
                                // title and desc, shown in an alert. If they are missing, the
                                // JSONException is only printed.
                                val error = object1.getJSONObject("message")
                                Alert_new(error.getString("title"), error.getString("desc"))
                            }
                        } else {

                            AlertShow(resources.getString(R.string.not_responding))

                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    // An empty or null reply shows the technical_problem alert.
                    AlertShow(resources.getString(R.string.technical_problem))
                }


            }

            // Stored card details
            101->{
                try {

                    decoded_value = URLDecoder.decode(JSONObject(result!!.trim { it <= ' ' }).getString("data"), "utf-8")

                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                if (decoded_value != null) {
                    try {
                        result = Utils.aes256Decription(decoded_value)

                    } catch (e: JSONException) {
                        result = decoded_value
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        result = decoded_value
                        e.printStackTrace()
                    }

                }
                // The lookup dialog is closed before parsing, so any parse outcome leaves the
                // screen usable.
                if (progressDialog != null) {
                    if (progressDialog!!.isShowing() && !isFinishing()) {
                        try {
                            progressDialog!!.dismiss()
                        } catch (e: Exception) {
                        }
                    }
                }
                if (StringUtils.isNotEmpty(result) &&  StringUtils.isNotEmpty(result)  ) {
                    try {
                        val object1 = JSONObject(result)
                        if (object1.getInt("status") == 1) {

                            var last_4_digit = ""
                            val data = object1.getJSONArray("data")
                            // last_4_digit and customer_id come from the last entry in "data".
                            // optString gives an empty string for a missing key, so the label can
                            // end in just the "Use this card" text.
                            for (i in 0 until data.length()) {
                                val `object` = data.getJSONObject(i)
                                last_4_digit = `object`.optString("last_4_digit")
                                customer_id = `object`.optString("customer_id")
                            }

                            store_card!!.visibility = View.VISIBLE
                            new_card!!.visibility = View.GONE

                            // For example, last_4_digit "4242" produces "XXXX-XXXX-XXXX-4242  Use
                            // this card".
                            r_1.text = "XXXX-XXXX-XXXX-"+last_4_digit +"  "+ "Use this card"


                            // Checking r_1 triggers the card_options listener, which hides the
                            // keyboard and the new-card form. The lines below then set pay's
                            // colour and enable it.
                            r_1.isChecked = true

                            btn_pay!!.setBackgroundColor(ContextCompat.getColor(this@Inbound_Stripe_Subscription, R.color.faxBlue))

                            btn_pay!!.isEnabled=true


                        }else{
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
        }


    }

    // Show alert
    fun Alert_new(errortitle: String?, errormessage: String?) {
        // Shows the server's title and description. show() is wrapped in try, so a failure to
        // display is ignored.
        val builder = AlertDialog.Builder(this)

        builder.setTitle(errortitle)
        builder.setMessage(errormessage)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
        val dialog = builder.create()
        try {
            dialog.show()
        } catch (ex: Exception) {
        }

    }


    /**
     * Shows nothing once the activity is finishing, because a dialog cannot be attached to a
     * window that is closing.
     */
    fun AlertShow(message: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setOnCancelListener {
        }
        builder.setMessage(message).setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
        val dialog = builder.create()
        if (!isFinishing) {
            dialog.show()
        }
    }


    // Send request to verify Payment details
    fun SendFaxPaymentInfo() {

        sendFaxDialog = ProgressDialog(this, R.style.MyTheme)
        sendFaxDialog!!.setCanceledOnTouchOutside(false)
        sendFaxDialog!!.show()

        val payment_detail: MutableMap<String, String> = HashMap()
        // Converts months to days at 30 days per month. For example, duration "6" gives "180" and
        // "12" gives "360". A null or non-numeric duration throws.
        payment_detail["subscription_days"] = (duration!!.toInt() * 30).toString()
        payment_detail["product_name"] = ProductValue!!
        payment_detail["local_receipt_status"] = "verified"
        payment_detail["stripe_token"] = Stripe_token
        payment_detail["payment_by"] = Constant.PaybyCard
        payment_detail["customer_id"] = customer_id!!

        payment_detail["sandbox"] = "0"

        payment_detail["amount"] = new_paypal_price!!
        payment_detail["payment_for"] = "auto_new_number"

        payment_detail["transaction_log"] = "0"


        // The request URL carries no query parameters; the encrypted body comes from getParams.
        val stringRequest: StringRequest = object : StringRequest(
            Constant.Post, "https://www.payments-api.example/live/api_v3/user/verify_payment",
            object : Response.Listener<String> {
                override fun onResponse(response: String?) {
                    var result = response

                    try {

                        // Decoding happens in place. If parsing or decryption throws, result keeps
                        // whatever step it reached, and the JSONObject below then fails into the
                        // catch that finishes the activity.
                        result = URLDecoder.decode(JSONObject(result!!.trim { it <= ' ' }).getString("data"), "utf-8")
                        result=Utils.aes256Decription(result)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                    try {

                        if (sendFaxDialog != null) {
                            if (sendFaxDialog!!.isShowing()) {
                                sendFaxDialog!!.dismiss();
                            }
                        }
                        Utils.Loge("verify_payment_response",result!!)

                        // Clears the saved copy of the request, which getParams stored under
                        // "Request_Params_Credit", once any reply arrives.
                        var editor1 = getSharedPreferences("Pending_Payment",MODE_PRIVATE).edit()
                        editor1.putString("Request_Params_Credit","")
                        editor1.commit()

                        val object1 = JSONObject(result)
                        if (object1.getInt("status") == 1) {
                            // The whole response is kept in a shared Constant field because the
                            // tracking reply handler reads ib_id from it later.
                            Constant.inPayWallObject = object1

                                    // The task does no background work. Its onPostExecute sends
                                    // the tracking request on the main thread, and the reply
                                    // returns under code 12345678.
                                    PaywallPurchaseTracking(ProductValue!!,"inbound plan").execute()

                        } else {

                            try {
                                dialog!!.dismiss()
                            } catch (ex: Exception) {
                            }

                            val error = object1.getJSONObject("message")
                            Alert_new(error.getString("title"), error.getString("desc"))
                        }
                    } catch (e: Exception) {
                        finish()
                        if (sendFaxDialog != null) {
                            if (sendFaxDialog!!.isShowing()) {
                                sendFaxDialog!!.dismiss()
                            }
                        }
                    }


                }

            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError?) {

                    if (sendFaxDialog != null) {
                        if (sendFaxDialog!!.isShowing()) {
                            sendFaxDialog!!.dismiss();
                        }
                    }
                    // With a connection present, the failure is treated as a timeout and shown as
                    // a toast. Without one, the no-internet alert is posted through
                    // InternetHandler.
                    if (cic!!.CheckInternet()) {
                        Toast.makeText(this@Inbound_Stripe_Subscription, resources.getString(R.string.timeout), Toast.LENGTH_SHORT).show()

                    } else {
                        InternetHandler.sendEmptyMessage(0)
                    }

                }

            }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                // Headers come from Utils.header for this activity; the same helper is used for
                // each request made here.
                return Utils.header(this@Inbound_Stripe_Subscription)
            }

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {

                Loge("verify_payment_params", "" + payment_detail)

                val json = JSONObject(payment_detail)

                var editor1 = getSharedPreferences("Pending_Payment",MODE_PRIVATE).edit()
                editor1.putString("Request_Params_Credit",json.toString())
                editor1.commit()

                var data: String = ""

                try {

                    data = URLEncoder.encode(Utils.aes256Encryption(json.toString()), "utf-8")

                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                val params: MutableMap<String, String> = HashMap()
                params["data"] = data
                Loge("verify_payment_params", "" + params)

                return params
            }
        }
        stringRequest.setShouldCache(false)
        // Volley waits 2 * 60 * 1000 = 120000 ms per attempt and retries up to 3 times. A backoff
        // multiplier of 1 keeps the timeout at 120000 ms on every retry.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            2 * 60 * 1000,
            3,
            1f
        )
        ApplicationController.getInstance()?.addToRequestQueue(stringRequest);


    }

    /**
     * Sends productName and purchaseFrom to the tracking endpoint. It is an inner class, so it
     * uses the activity's dialog, connection checker and request listener.
     */
    inner  class PaywallPurchaseTracking(private val productName: String, private val purchaseFrom: String) : AsyncTask<Void, Void, Void>() {
        override fun onPreExecute() {
            super.onPreExecute()
            Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ")
            // Creates a new dialog only when sendFaxDialog is null. In the shown flow,
            // SendFaxPaymentInfo has already created it before this task runs.
            if (sendFaxDialog == null) {
                if (!sendFaxDialog!!.isShowing) {
                    sendFaxDialog = ProgressDialog(this@Inbound_Stripe_Subscription, R.style.MyTheme)
                    sendFaxDialog!!.setCanceledOnTouchOutside(false)
                    sendFaxDialog!!.show()
                }
            }
        }

        override fun doInBackground(vararg p0: Void?): Void? {
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ")

            Log.e(TAG, "PayWallPurchaseTracking: url https://www.payments-api.example/live/api_v3/paywall_purchase_tracking")
            val params: MutableMap<String, String> = HashMap()
            params["productName"] = productName
            params["purchaseFrom"] = purchaseFrom

            Log.e(TAG, "PayWallPurchaseTracking params" + params)
            val json = JSONObject(params)

            // Keeps the plain tracking parameters under "Request_Params_tracking" in the
            // "Pending_Payment" preferences before sending.
            var sp = getSharedPreferences("Pending_Payment", MODE_PRIVATE)
            var editor = sp.edit()
            editor.putString("Request_Params_tracking", "" + json.toString())
            editor.commit()

            val encryptedEmail: String
            try {
                encryptedEmail = URLEncoder.encode(Utils.aes256Encryption(json.toString()), "utf-8")
                //encryptedEmail is your whole encrypted data
                val jsonParams = HashMap<String, String>()
                jsonParams["data"] = encryptedEmail
                Utils.Loge("Subscription_params", "" + jsonParams)

                // Without internet the request is not sent: a toast is shown and the payment
                // dialog is closed, so onTaskComplete is never reached.
                if (cic!!.CheckInternet()) {
                    requestListener!!.makeRequest_with_header(Constant.Post, "https://www.payments-api.example/live/api_v3/paywall_purchase_tracking", jsonParams, 12345678)
                }else{
                    Toast.makeText(this@Inbound_Stripe_Subscription, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    try {
                        if (sendFaxDialog != null) {
                            if (sendFaxDialog!!.isShowing()) {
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
    }
}
