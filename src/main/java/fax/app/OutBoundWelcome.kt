/*
 * Runs the outbound fax subscription paywall. onCreate turns Constant.outbound_products, or store
 * prices from Constant.OutboundArrayList, into two selectable plan cards, and the buy button opens
 * either the card-payment screen or a store billing flow in BillingCommon. A store purchase goes
 * from subRequestResultLauncher to Subscription_Purchase (task 12345); onTaskComplete keeps that
 * reply in Constant.outPayWallObject and starts PaywallPurchaseTracking (task 1234567), whose
 * reply routes onward from the kept object, so those two replies must come in that order. A
 * settings refresh (task 555) rebuilds products, fax numbers and payment flags in Constant and can
 * force a logout. One progress dialog, mPaymentProcess, is shared by all purchase steps.
 */
package fax.app

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.PagerAdapter
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.AsyncTaskListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.services.GetFaxNumber
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import java.text.DecimalFormat
import android.content.res.Configuration
import androidx.appcompat.app.AlertDialog
import fax.app.Classes.FaxNumbersData
import fax.app.Classes.Outbound_Product
import fax.app.databases.DBAdapter
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.widget.Toast
import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.view.KeyEvent
import android.view.Window
import androidx.activity.result.ActivityResult
import androidx.core.app.NotificationCompat
import fax.app.gcm.RegistrationIntentService
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.Locale
import android.view.inputmethod.InputMethodManager
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import fax.app.inbound.Getfaxmessage
import android.os.AsyncTask
import android.util.TypedValue

class OutBoundWelcome : AppCompatActivity(), APITaskListener, AsyncTaskListener, View.OnClickListener {

    /**
     * Filled from the mSignature extra of a billing result, like orderId and confirmresult below;
     * Subscription_Purchase sends all three, so they must be set before that task runs.
     */
    private var paymentsignature: String? = null

    /**
     * Container of the plan cards. onCreate hides it when no per-month prices could be built, and
     * update_list searches it for cards by tag.
     */
    lateinit var pager: LinearLayout

    /**
     * Default shared preferences. They are read for faxisloggedin, mEmailVerified, "3days" and
     * ob_fax_price_update, and this field is fetched again during a forced logout.
     */
    lateinit var sp: SharedPreferences

    private var mLoginType: String? = null
    private var mEmail: String? = null
    private lateinit var iv: ImageView
    lateinit var rel_left: RelativeLayout
    lateinit var rel_right: RelativeLayout
    private var mGoogle: ImageView? = null
    private var mTitle: TextView? = null
    private var mSubTitle: TextView? = null
    private var mLogin: Button? = null
    private var mCancel: Button? = null
    private var mLogingDialog: Dialog? = null
    private var cfun: CreateFunction? = null
    private var conec: CheckInternetConnection? = null
    private var requestListener: RequestListener? = null
    private var editEmail: EditText? = null
    private var editPass: EditText? = null
    private var mPass: String? = null
    /**
     * Copy of the faxisloggedin preference, taken in onCreate and read again by the alert methods.
     * call_setting_api uses it to pick the notification params, and the settings reply uses it to
     * choose which credit field to fill.
     */
    private var IsLoggedin: Boolean = false
    private var result: String? = null
    /**
     * Number of settings calls made by this instance. call_setting_api raises it before sending:
     * the first call goes through makeRequest_with_headerSettings and later ones through
     * makeRequest_with_header. An "error" reply retries only while the count is at most 1.
     */
    private var callAPI: Int = 0
    lateinit var freetext: TextView
    lateinit var ivRightArrow: ImageView
    lateinit var txtSevenDayFree: TextView
    lateinit var txtBestValue: TextView
    lateinit var txtBottomLeft: TextView

    private var is_home = false
    private var height: Int = 0
    private var width: Int = 0


    /**
     * Card index read by update_list, where 0 is the card tagged 0.
     */
    private var current_position: Int = 0

    private var dialog2: Dialog? = null
    private var pd: Dialog? = null

    /**
     * The three arrays share one card order: outbound_data1 holds plan labels, outbound_data2
     * per-month strings and outbound_data3 totals. With four products index 0 is products[3]; with
     * two, index 0 is products[1]. They stay empty until products exist, and most text setters
     * check for that before indexing.
     */
    private var outbound_data1: Array<String> = emptyArray()
    private var outbound_data2: Array<String> = emptyArray()
    private var outbound_data3: Array<String> = emptyArray()


    private var pagerAdapter: PagerAdapter? = null

    /**
     * Index into Constant.outbound_products of the chosen plan. purchase_outbound_sub buys that
     * entry, and the success routing sends plan_duration "1" for 0 and "12" for any other value.
     * Tapping the left card sets 1, the right card sets 0.
     */
    private var current_outbound_position: Int = 0


    private lateinit var btn_select_layout: LinearLayout
    private lateinit var btn_select: TextView
    private var mProductPrice: String? = null
    private var Encpass: String? = null
    private val TAG = "OutBoundWelcome"
    /**
     * Task code that marks settings replies in onTaskComplete; onBackPressed also compares it with
     * 1.
     */
    private var call_Setting: Int = 555

    private var is_inbound: Boolean = true
    lateinit var txtSubscriptionDetails: TextView
    lateinit var txtSendManyFax: TextView
    lateinit var txtTopRight: TextView
    lateinit var txtTopLeft: TextView
    lateinit var txtBottomRight: TextView
    lateinit var txtBottomLeft2: TextView
    private var CHANNEL_ID: String = "fax_channel_1"
    private var channelName: String = "Notification"
    /**
     * The one non-cancelable progress dialog for purchase_outbound_sub, Subscription_Purchase and
     * PaywallPurchaseTracking. Both tasks reuse it when it is already showing, and onTaskComplete
     * dismisses it on every reply.
     */
    private var mPaymentProcess: Dialog? = null
    /**
     * Request code matched by onActivityResult for billing results that come through
     * startActivityForResult; the launchers below do not pass it.
     */
    private var SUB_REQUEST_CODE: Int = 12344
    /**
     * Length of the store price text after its first character: "€9.99" gives 4. It is written
     * while prices are formatted.
     */
    private var mPriceLength: Int = 5
    private var priceText: String = "$24.99/mo"
    /**
     * Lowercased id of the product being bought, set by purchase_outbound_sub. It is compared with
     * the returned sku, sent in the purchase, tracking and log requests, and used to choose the
     * monthly or yearly analytics event.
     */
    private var outboundProductValue: String? = null
    private var orderId: String? = null
    private var confirmresult: String? = null

    private lateinit var tv_later: ImageView

    /**
     * Handles LoginActivity results; only RESULT_OK is read, and its extras carry status, title,
     * message and error_code as strings. Status "1" starts GetFaxNumber, as a foreground service
     * from Android O on because background service starts are restricted there. It then routes to
     * InboundWelcomeNew when ib_subscription is 0 and online, to Home by class name when offline,
     * and to Home with fromlogin and CallHomeServices when ib_subscription is non-zero. Any other
     * status shows the disconnect prompt for error code "1256" and a plain alert otherwise.
     */
    private val loginResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // result.data!! throws if RESULT_OK comes back without an intent.
            val mMessageBody = result.data!!.getStringExtra("message")
            val mTitle = result.data!!.getStringExtra("title")
            val errorCode = result.data!!.getStringExtra("error_code")
            if (result.data!!.getStringExtra("status").equals("1", ignoreCase = true)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(
                        this,
                        Intent(this, GetFaxNumber::class.java)
                    )
                } else {
                    startService(Intent(this, GetFaxNumber::class.java))
                }
                if (Constant.ib_subscription == 0) {
                    if (conec!!.CheckInternet()) {
                        startActivity(Intent(this, InboundWelcomeNew::class.java))
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                    } else {
                        // Without a connection the inbound screen is skipped: Home is reopened by
                        // class name with CLEAR_TOP and showOutbound false.
                        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setClassName("fax.app", "fax.app.Home")
                        intent.putExtra("showOutbound", false)
                        startActivity(intent)
                    }

                } else {
                    Constant.CallHomeServices = true
                    val i = Intent(this, Home::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    i.putExtra("fromlogin", "yes")
                    startActivity(i)
                }

                // Runs for every status "1" path, so this screen leaves the back stack whichever
                // screen follows.
                finish()
            } else {
                if (errorCode.equals("1256", ignoreCase = true)) {
                    AlertForDisconnect(mTitle, mMessageBody)
                } else {
                    AlertShow_new(mTitle, mMessageBody)
                }
            }
        }
    }

    companion object {
        private const val REQUEST_CODE_LOGIN = 110

        /**
         * Clears the stored login. Both email constants are emptied and Home.IsLoggedin is reset;
         * then Fax_Email and LoginEmail are written empty, guid keeps the current Constant.GUID,
         * and faxisloggedin becomes false. apply() updates the in-memory preferences at once and
         * writes to disk in the background. act!! throws on a null context.
         */
        fun StoreEmail(act: Context?) {
            Constant.LoginEmail = ""
            Constant.UserEmailAddress = ""
            Home.IsLoggedin = false
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(act!!)
            val editor = sharedPrefs.edit()
            editor.putString("Fax_Email", Constant.UserEmailAddress)
            editor.putString("Fax_Email", Constant.UserEmailAddress)

            editor.putString("LoginEmail", Constant.LoginEmail)
            editor.putString("guid", Constant.GUID)
            editor.putBoolean("faxisloggedin", false)
            editor.apply()
        }
    }

    /**
     * Result of Outbound_Stripe_Subscription. On RESULT_OK the subscription is marked active
     * locally (is_subscribed "1", sub_cancelled "0"), and one analytics event is sent, chosen by
     * whether is_free_subscribe is "0". The settings are then fetched again so products and status
     * match the server. Other result codes are ignored.
     */
    private val resultLauncher405 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            Constant.is_subscribed = "1"
            Constant.sub_cancelled = "0"
            if (Constant.is_free_subscribe.equals("0", ignoreCase = true)) {
                ApplicationController.createFirebaseGenericEvents(
                    Constant.ob_free_trial_taken,
                    "outbound",
                    "OutboundWelcome"
                )
            } else {
                ApplicationController.createFirebaseGenericEvents(
                    Constant.subscription_purchased,
                    "outbound",
                    "OutboundWelcome"
                )
            }
            call_setting_api()
        }
    }
    /**
     * Result of BillingCommon. RESULT_OK with data reads the signature, order id, original JSON
     * and sku, then logs analytics and a success transaction. Subscription_Purchase runs only if
     * the sku matches outboundProductValue, ignoring case. A mismatch, missing data or any
     * exception just closes the progress dialog. Codes 1, 7, 3 and all others are handled further
     * down.
     */
    private val subRequestResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            if (result.data != null) {
                try {
                    paymentsignature = result.data!!.getStringExtra("mSignature")
                    orderId = result.data!!.getStringExtra("mOrderId")
                    confirmresult = result.data!!.getStringExtra("mOriginalJson")
                    val sku = result.data!!.getStringExtra("mSku")
                    // orderId!! throws when the mOrderId extra is absent; the catch then closes
                    // the dialog and no receipt is sent.
                    ApplicationController.appsFlyerEvent(
                        this,
                        mProductPrice,
                        outboundProductValue,
                        orderId!!
                    )

                    if (Constant.is_free_subscribe.equals("0", ignoreCase = true)) {
                        ApplicationController.createFirebaseGenericEvents(
                            Constant.ob_free_trial_screen_payment_done,
                            "outbound",
                            "OutboundWelcome"
                        )

                    } else {
                        ApplicationController.createFirebaseGenericEvents(
                            Constant.ob_payment_done,
                            "outbound",
                            "OutboundWelcome"
                        )
                        ApplicationController.createFirebaseGenericEvents(
                            Constant.ob_subsc_screen_payment_done,
                            "outbound",
                            "OutboundWelcome"
                        )
                    }
                    // The transaction log is sent before the sku check, so it is recorded even
                    // when the receipt is not sent on.
                    requestListener!!.makeRequest_payment_transactionLog(
                        outboundProductValue, Constant.successPurchse
                        , Constant.PaybyGoogle, Constant.PaybySubscription, mProductPrice
                    )

                    // Example: outboundProductValue "abc" and sku "ABC" match, so the receipt goes
                    // out; any other sku leaves the purchase unsent.
                    if (sku.equals(outboundProductValue, ignoreCase = true)) {
                        Subscription_Purchase().execute()
                    } else {
                        if (mPaymentProcess != null) {
                            mPaymentProcess!!.dismiss()
                        }
                    }
                } catch (ex: Exception) {
                    if (mPaymentProcess != null) {
                        mPaymentProcess!!.dismiss()
                    }
                }
            } else {
                if (mPaymentProcess != null) {
                    mPaymentProcess!!.dismiss()
                }
            }

        } else if (result.resultCode == 1) {
            if (mPaymentProcess != null) {
                mPaymentProcess!!.dismiss()
            }
            // Result code 1. If the outbound_offer flag in the outbound_offer_banner preferences
            // is unset, is_free_subscribe is "0" and products are loaded, OfferBannerActivity
            // opens for outbound and this screen finishes. Otherwise the cancel is reported with
            // sendpurchaselog. A finishing activity skips both.
            if (!isFinishing) {
                val sh1 = getSharedPreferences("outbound_offer_banner", Context.MODE_PRIVATE)
                val is_offerbanner = sh1.getBoolean("outbound_offer", false)
                if (!is_offerbanner && Constant.is_free_subscribe.equals(
                        "0",
                        ignoreCase = true
                    ) && Constant.outbound_products.size > 0
                ) {
                    val intent = Intent(this, OfferBannerActivity::class.java)
                    intent.putExtra("bannerType", "outbound")
                    startActivity(intent)
                    finish()
                } else {
                    sendpurchaselog("Cancel button press")
                }
            }
        } else if (result.resultCode == 7) {
            // Result code 7 is only reported and the dialog closed; no purchase request is made.
            sendpurchaselog("Item Already Owned")
            if (mPaymentProcess != null) {
                mPaymentProcess!!.dismiss()
            }
        } else if (result.resultCode == 3) {
            if (mPaymentProcess != null) {
                mPaymentProcess!!.dismiss()
            }
            // Result code 3 shows an alert asking the user to add a store account on the device.
            val mTitle = resources.getString(R.string.Oops)
            val mMessageBody = resources.getString(R.string.addgoogleaccount)
            AlertGoogleAccount(mTitle, mMessageBody)
        } else {
            // handle error
            Utils.Loge("TAG ", "purchase failed")
            // Every other result code is reported as a cancel press as well.
            sendpurchaselog("Cancel button press")
            if (mPaymentProcess != null) {
                mPaymentProcess!!.dismiss()
            }
        }
    }


    /**
     * Builds the paywall in a fixed order. Views and helpers are bound first and analytics sent;
     * then the header image is sized and the price arrays built before the card texts read them;
     * the card click listeners come last. Text writes sit in try blocks, so an index miss on a
     * short array leaves the layout's own texts instead of crashing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_out_bound_welcome)
        // Portrait lock; the sizing below reads the height of the current display.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        sp =PreferenceManager.getDefaultSharedPreferences(this@OutBoundWelcome)
        cfun = CreateFunction(this@OutBoundWelcome)
        requestListener = RequestListener(this@OutBoundWelcome)
        conec = CheckInternetConnection(this@OutBoundWelcome)
        iv = findViewById<ImageView>(R.id.main_image)
        btn_select_layout= findViewById<LinearLayout>(R.id.buy_number)
        btn_select = findViewById<TextView>(R.id.buy_number1)
        freetext = findViewById<TextView>(R.id.freetext)
        tv_later =  findViewById<ImageView>(R.id.not_now)
        pager= findViewById<LinearLayout>(R.id.outbound_viewpager)
        txtSevenDayFree = findViewById<TextView>(R.id.txtSevenDayFree)
        rel_left = findViewById<RelativeLayout>(R.id.rel_left)
        txtTopLeft = findViewById<TextView>(R.id.txtTopLeft)
        txtBottomLeft = findViewById<TextView>(R.id.txtBottomLeft)
        txtBottomLeft2 = findViewById<TextView>(R.id.txtBottomLeft2)
        txtBestValue = findViewById<TextView>(R.id.txtBestValue)
        txtSendManyFax = findViewById<TextView>(R.id.txtSendManyFax)
        txtSubscriptionDetails = findViewById<TextView>(R.id.txtSubscriptionDetails)
        val ribbon = findViewById<ImageView>(R.id.ribbon)
        rel_right = findViewById<RelativeLayout>(R.id.rel_right)
        txtTopRight = findViewById<TextView>(R.id.txtTopRight)
        ivRightArrow = findViewById<ImageView>(R.id.ivRightArrow)
        txtBottomRight = findViewById<TextView>(R.id.txtBottomRight)


        // These three are looked up again inside pager, so they bind to the views within that
        // container and replace the activity-wide lookups above.
        rel_right = pager.findViewById<RelativeLayout>(R.id.rel_right)
        txtTopRight = pager.findViewById<TextView>(R.id.txtTopRight)
        txtBottomRight = pager.findViewById<TextView>(R.id.txtBottomRight)

        pager.visibility = View.VISIBLE
        tv_later.setOnClickListener(this)
        btn_select.setOnClickListener(this)
        btn_select_layout.setOnClickListener(this)


        // Screen-view analytics: "0" sends the trial-screen event, any other value sends the two
        // subscription-screen events, and the plan paywall event is sent in both cases.
        if(Constant.is_free_subscribe.equals("0",true)){
            ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_screen ,"outbound","OutboundWelcome")
        }else{
            ApplicationController.createFirebaseGenericEvents(Constant.ob_screen, "outbound", "OutboundWelcome")
            ApplicationController.createFirebaseGenericEvents(Constant.ob_subsc_screen , "outbound","OutboundWelcome")
    }
        ApplicationController.createFirebaseGenericEvents(Constant.outbound_plan_paywall_screen, "outbound", "OutboundWelcome")



        val display = (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        // Raw display height in pixels; the header image gets a share of it.
        height = display.height  // deprecated
        width = display.width

        Utils.Loge("ScreenHeight", "$height<<")
        // Scale the header image to a share of the screen height
        if (Constant.is_free_subscribe.equals("0",true)) {


            // Three exact heights have their own fractions and all others share a default; toInt()
            // truncates. Example: height 2148 with is_free_subscribe "0" gives 2148 * 0.42 =
            // 902.16, so 902; height 2400 takes the else arm and gives 2400 * 0.38 = 912.
            when (height) {
                1977 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.36).toInt()

                } else {
                    height = (height * 0.4).toInt()
                }
                2148 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.42).toInt()

                } else {
                    height = (height * 0.44).toInt()
                }
                1794 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.33).toInt()
                } else {
                    height = (height * 0.37).toInt()
                }
                else -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.38).toInt()

                } else {
                    height = (height * 0.42).toInt()
                }
            }

            // Results of 100 or less keep the height set in the layout.
            if (height > 100) iv.layoutParams.height = height
        }else{
            when (height) {
                1977 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.36).toInt()

                } else {
                    height = (height * 0.4).toInt()
                }
                2148 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.42).toInt()

                } else {
                    height = (height * 0.44).toInt()
                }
                1794 -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.33).toInt()
                } else {
                    height = (height * 0.37).toInt()
                }
                else -> if (Constant.is_free_subscribe.equals("0",true)) {
                    height = (height * 0.38).toInt()

                } else {
                    height = (height * 0.42).toInt()
                }
            }

            if (height > 100) iv.layoutParams.height = height

        }
        IsLoggedin = sp.getBoolean("faxisloggedin", false)

        // The buy button and headline text switch on whether is_free_subscribe is "0".
        if(Constant.is_free_subscribe.equals("0",true)){
            btn_select.text = resources.getString(R.string.buy_faxnumber)
        }else{
            btn_select.text = resources.getString(R.string.continue1)
        }
        val intent = intent
        // is_inbound defaults to true and is_home to false when no extras are passed. is_inbound
        // decides whether a purchase or close leads on to InboundWelcomeNew; is_home turns off the
        // custom back-key routing in onKeyDown.
        is_inbound = intent.getBooleanExtra("is_inbound", true)
        is_home = intent.getBooleanExtra("is_home", false)
        if (Constant.is_free_subscribe.equals("0",true))
        {
            txtSendManyFax.text =resources.getString(R.string.outboundwel1)
        } else{
            txtSendManyFax.text =resources.getString(R.string.outboundwelcome)
        }

        // Prices are strings turned into floats with toFloat(), so a non-numeric price throws
        // here, outside any try. DecimalFormat("0.00") always prints two decimals.
        if (Constant.outbound_products != null && Constant.outbound_products.size > 0) {
            val df = DecimalFormat("0.00")
            df.maximumFractionDigits = 2


            // With four products the arrays run from products[3] down to products[0]. products[3]
            // gets its total and total/12, products[2] /6, products[1] /3, and products[0] is
            // shown as is. Example: products[3] "99.99" gives the dollar resource plus "99.99" in
            // data3 and "8.33" with perMonth in data2, since 99.99/12 = 8.3325. Entries 1 and 2 of
            // data3 are already divided.
            if (Constant.outbound_products.size == 4) {

                outbound_data3 = arrayOf(resources.getString(R.string.dollar) + df.format(Constant.outbound_products[3].price.toFloat()), resources.getString(R.string.dollar) + df.format(Constant.outbound_products[2].price.toFloat() / 6), resources.getString(R.string.dollar) + df.format(Constant.outbound_products[1].price.toFloat() / 3), resources.getString(R.string.dollar) + df.format(Constant.outbound_products[0].price.toFloat())
                )
                outbound_data1 = arrayOf( resources.getString(R.string.yearly_unlimited1),  resources.getString(R.string.half_yearly_unlimited1),  resources.getString(R.string.quaterly_unlimited1),  resources.getString(R.string.monthly_unlimited1))

                outbound_data2 = arrayOf(   resources.getString(R.string.dollar) + df.format(Constant.outbound_products[3].price.toFloat() / 12) + resources.getString(R.string.perMonth),             resources.getString(R.string.dollar) + df.format(Constant.outbound_products[2].price.toFloat() / 6) + resources.getString(R.string.perMonth),
                        resources.getString(R.string.dollar) + df.format(Constant.outbound_products[1].price.toFloat() / 3) + resources.getString(R.string.perMonth),
                        resources.getString(R.string.dollar) + df.format(Constant.outbound_products[0].price.toFloat()) + resources.getString(R.string.perMonth))

            } else {
                // Any other count uses the first two products, yearly card first: data3 =
                // [products[1], products[0]] and data2 = [products[1]/12, products[0]]. Example:
                // prices "9.99" and "94.99" give totals 94.99 and 9.99 and per-month 7.92
                // (94.99/12 = 7.9158) and 9.99. A single product makes products[1] throw.
                outbound_data3 = arrayOf(resources.getString(R.string.dollar) + df.format(Constant.outbound_products[1].price.toFloat()), resources.getString(R.string.dollar) + df.format(Constant.outbound_products[0].price.toFloat()))

                outbound_data2 = arrayOf(
                    resources.getString(R.string.dollar) + df.format(Constant.outbound_products[1].price.toFloat() / 12) + resources.getString(R.string.perMonth),
                    resources.getString(R.string.dollar) + df.format(Constant.outbound_products[0].price.toFloat()) + resources.getString(R.string.perMonth)
                )

                // The store's formatted price supplies the currency: its first character becomes
                // the symbol and the rest sets mPriceLength. Example: "€9.99" gives "€" and length
                // 4. A prefix of more than one character keeps only its first character.
                var currency = resources.getString(R.string.dollar)

                if (Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0) {
                    val price = Constant.OutboundArrayList[0].getPrice()
                    currency = price.substring(0, 1)
                    val mprice = price.substring(1, price.length)
                    mPriceLength = mprice.length
                }

                // Store prices replace server prices only when the symbol is neither empty nor the
                // dollar resource. Micros are millionths of the unit: 94990000 / 1000000 = 94.99
                // for the total and / 12000000 = 7.92 per month. OutboundArrayList must hold at
                // least two entries, in the same yearly-first order as above.
                if (!currency.equals("",true) && !currency.equals(resources.getString(R.string.dollar),true) && Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0) {
                    outbound_data3 = arrayOf(
                        currency + df.format(Constant.OutboundArrayList[1].getPriceAmountMicros().toString().toFloat() / 1000000),
                        currency + df.format(Constant.OutboundArrayList[0].getPriceAmountMicros().toString().toFloat() / 1000000)
                    )
                    outbound_data2 = arrayOf(currency + df.format(Constant.OutboundArrayList[1].getPriceAmountMicros().toString().toFloat() / 12000000) + resources.getString(R.string.perMonth), currency + df.format(Constant.OutboundArrayList[0].getPriceAmountMicros().toString().toFloat() / 1000000) + resources.getString(R.string.perMonth))
                }

                outbound_data1 =  arrayOf(
                    resources.getString(R.string.yearly_unlimited1),
                    resources.getString(R.string.monthly_unlimited1)
                )
            }
        }



        try {
            if (outbound_data3.isNotEmpty()) {
                if (Constant.is_free_subscribe.equals("1", true)) {
                    // Example of the "1" footer: inboundwelcome_a, then " " and the yearly total,
                    // then perYear, then " (" with the per-month figure and ")", then ob_sub.
                    freetext.text =resources.getString(R.string.inboundwelcome_a) + " " + (outbound_data3.get(0)) +  resources.getString(R.string.perYear) + " (" + outbound_data2[0] + ")" + resources.getString(R.string.ob_sub)
                }else{
                    freetext.text =  resources.getString(R.string.outboundwel12)
                }
            } else {
                if (Constant.is_free_subscribe.equals("1", true)) {
                    // An empty price array falls back to the fixed yearly text.
                    freetext.text =resources.getString(R.string.inboundwelcome_a)+" $94.99/yr"+ resources.getString(R.string.ob_sub)
                }else{
                    freetext.text =  resources.getString(R.string.outboundwel12)

                }
            }
        }catch (e:Exception){
            e.localizedMessage
        }


        // Card texts read indices 0 and 1 of all three arrays, so they need two entries; an
        // exception from a shorter array is caught and the layout's texts stay. When data2 is
        // empty the card container is hidden.
        try {
            if (outbound_data2.isNotEmpty()){
                txtTopLeft.text =  (outbound_data1[0])
                txtTopRight.text = (outbound_data1[1])
                txtBottomLeft.text =  (outbound_data2[0])
                txtBottomLeft2.text = ( " ("+outbound_data3[0] + "/yr)")
                txtBottomRight.text =  (outbound_data2[1])

                // "0" shows the trial line and sub_details with the yearly total; other values
                // show the cancel line and sub_details_one with the same total.
                if (Constant.is_free_subscribe.equals("0",true))
                {
                    txtSubscriptionDetails.visibility = View.VISIBLE
                    txtSevenDayFree.text = resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)

                    if(outbound_data3.isNotEmpty())
                    {
                        txtSubscriptionDetails.text =  resources.getString(R.string.sub_details)+" "+outbound_data3[0]+"/yr "+ resources.getString(R.string.sub_details_two) +" "+ resources.getString(R.string.sub_details_three)
                    }
                } else{
                    txtSevenDayFree.text = resources.getString(R.string.cancel_sub)
                    txtSubscriptionDetails.visibility = View.VISIBLE
                    txtSubscriptionDetails.text =  resources.getString(R.string.sub_details_one)+" "+outbound_data3[0]+"/yr "+ resources.getString(R.string.sub_details_two) +" "+ resources.getString(R.string.sub_details_three)



                }
                if (Constant.is_free_subscribe.equals("1", true)) {
                    if (outbound_data3.isNotEmpty()) {
                        freetext.text = resources.getString(R.string.inboundwelcome_a) + " " + (outbound_data3[0]) +  resources.getString(R.string.perYear) + " (" + outbound_data2[0] + ")" + resources.getString(R.string.ob_sub)
                    }
                }else{
                    freetext.text =  resources.getString(R.string.outboundwel12)
                }


            }else{
                pager.visibility = View.GONE
            }
        }catch (e:Exception){
            e.localizedMessage
        }


        // Starts the left card's texts at 0.7; the click listeners move them between 0.7 and 0.5
        // to show the choice.
        txtBottomLeft.alpha = 0.7f
        txtBottomLeft2.alpha = 0.7f
        txtTopLeft.alpha = 0.7f

        // mShowPercentage "70" preselects the left card (position 1) and keeps the layout
        // backgrounds. Any other value selects the right card (position 0) and rewrites the
        // details and footer with the monthly total data3[1] and "/mo".
        if (Constant.mShowPercentage.equals("70", true)) {
            current_outbound_position = 1
        }else{
            current_outbound_position = 0
            rel_right.background = (resources.getDrawable(R.drawable.bg_right_select))
            rel_left.background= (resources.getDrawable(R.drawable.bg_left_unselect))
            if(Constant.is_free_subscribe.equals("0",true))
            {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree.text = resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                if(outbound_data3.isNotEmpty())
                {txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " + outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
                }
            } else{
                txtSevenDayFree.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                if(outbound_data3.isNotEmpty())
                {txtSubscriptionDetails.text = resources.getString(R.string.sub_details_one) + " " + outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
                }
            }

            if (Constant.is_free_subscribe.equals("1", true)) {
                if (outbound_data3.isNotEmpty()) {
                    freetext.text = resources.getString(R.string.inboundwelcome_a) + " " + (outbound_data3[1]) + resources.getString(R.string.perMonth) + resources.getString(R.string.ob_sub)
                }
            }else{
                freetext.text =  resources.getString(R.string.outboundwel12)
            }
        }


        // Left card: chooses products[1], whose yearly total is data3[0]. It bounces, swaps
        // backgrounds and alphas, and rewrites the details and footer from the yearly values.
        rel_left.setOnClickListener {


            val animation = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)

            rel_left.startAnimation(animation)
            rel_left.background= (resources.getDrawable(R.drawable.bg_left_select))
            rel_right.background =  (resources.getDrawable(R.drawable.bg_right_unselect))
            current_outbound_position = 1


            txtBottomRight.alpha = 0.5f
            txtBottomLeft.alpha = 0.7f
            txtBottomLeft2.alpha = 0.7f
            txtTopRight.alpha = 0.5f
            txtTopLeft.alpha = 0.7f

            if(Constant.is_free_subscribe.equals("0",true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree.text = resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                if(outbound_data3.isNotEmpty())
                {
                    txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " + outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
                }
            } else{
                txtSevenDayFree.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                if(outbound_data3.isNotEmpty())
                {
                    txtSubscriptionDetails.text =  resources.getString(R.string.sub_details_one)+" "+outbound_data3[0]+"/yr "+ resources.getString(R.string.sub_details_two) +" "+ resources.getString(R.string.sub_details_three)
                }
            }

            if (Constant.is_free_subscribe.equals("1", true)) {
                try {
                    if (outbound_data3.isNotEmpty()) {
                        freetext.text = resources.getString(R.string.inboundwelcome_a) + " " + (outbound_data3[0]) +  resources.getString(R.string.perYear) + " (" + outbound_data2[0] + ")" + resources.getString(R.string.ob_sub)
                    }
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }else{
                freetext.text = resources.getString(R.string.outboundwel12)
            }
        }

        // Right card: chooses products[0], shown with data3[1] and "/mo". The writes are in try
        // blocks because data3 may hold fewer than two entries.
        rel_right.setOnClickListener {

            val animation = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)

            rel_right.startAnimation(animation)
            rel_right.background =  (resources.getDrawable(R.drawable.bg_right_select))
            rel_left.background =  (resources.getDrawable(R.drawable.bg_left_unselect))
            current_outbound_position = 0

            txtBottomRight.alpha = 0.7f
            txtBottomLeft.alpha = 0.5f
            txtBottomLeft2.alpha = 0.5f
            txtTopLeft.alpha = 0.5f
            txtTopRight.alpha = 0.7f

            if(Constant.is_free_subscribe.equals("0",true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree.text =  resources.getString(R.string.sevenDayFree)+ " · "+ resources.getString(R.string.cancel_sub)

                try {
                    txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " + outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            } else{
                txtSevenDayFree.text =  resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                try {txtSubscriptionDetails.text =  resources.getString(R.string.sub_details_one)+" "+outbound_data3[1]+"/mo "+ resources.getString(R.string.sub_details_two) +" "+ resources.getString(R.string.sub_details_three)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }

            if (Constant.is_free_subscribe.equals("1", true)) {


                try {
                   freetext.text =  resources.getString(R.string.inboundwelcome_a) + " " + (outbound_data3[1]) + resources.getString(R.string.perMonth) + resources.getString(R.string.ob_sub)
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }else{
                freetext.text = resources.getString(R.string.outboundwel12)
            }
        }
        // On large screens text sizes are set in pixels from dimension resources, so
        // COMPLEX_UNIT_PX keeps the resolved dimension as is.
        if (isTablet()) {
        txtSendManyFax.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._8ssp));
        freetext.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp));
        txtTopLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp));
        txtTopRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp));
        txtBottomRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp));
        txtBottomLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp));
        txtBottomLeft2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp));
        txtSevenDayFree.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp));
        txtSubscriptionDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp));
        txtBestValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._3ssp));
        btn_select.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp));

            // The MATCH_PARENT and WRAP_CONTENT values are overwritten just below, which makes the
            // arrow a square of _8sdp on each side.
            val params =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            params.height = resources.getDimension(R.dimen._8sdp).toInt()
            params.width = resources.getDimension(R.dimen._8sdp).toInt()
            ivRightArrow.layoutParams = params}

        // The flag is cleared before the request, so one set flag leads to one review prompt.
        if (Constant.showReviewPopUp == 1) {
            Constant.showReviewPopUp = 0
            Log.e("RequestReview", "showReviewPopUp")
            Utils.RequestReview(this@OutBoundWelcome)
        }
    }


    /**
     * Compares the size bits of screenLayout with LARGE; the infix and binds tighter than >=.
     * Example: size bits 4 (XLARGE) give true and 2 (NORMAL) false.
     */
    fun isTablet(): Boolean {
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >=
                Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Non-cancelable message with an OK button. All navigation runs in the dismiss listener, so it
     * follows however the dialog closes.
     */
    fun Alert_new(title: String, s: String, status: Int) {
        val adb = AlertDialog.Builder(this)
        adb.setTitle(title)
        adb.setMessage(s)
        adb.setCancelable(false)
        adb.setPositiveButton(resources.getString(R.string.ok)) { d, id -> d.dismiss() }
        val alrt = adb.create()
        alrt.setCanceledOnTouchOutside(false)

        // Once the dialog is gone, route to login, inbound welcome or home
        alrt.setOnDismissListener { dialog ->
            dialog.dismiss()
            // Read when the dialog closes, not when it is built.
            IsLoggedin = sp.getBoolean("faxisloggedin", false)
            // Logged out: Home with showOutbound false, and showInbound set when ib_subscription
            // is 0. Logged in with ib_subscription 0: InboundWelcomeNew if online, Home otherwise.
            // Any other case goes to Home.
            if (!IsLoggedin) {
                if (Constant.ib_subscription == 0) {
                    Constant.showInbound = true
                }
                val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.setClassName("fax.app", "fax.app.Home")
                intent.putExtra("showOutbound", false)
                startActivity(intent)
                finish()
            } else {
                if (Constant.ib_subscription == 0) {

                    if (conec!!.CheckInternet()) {
                        startActivity(
                            Intent(
                                this@OutBoundWelcome, InboundWelcomeNew::class.java
                            )
                        )
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                        finish()
                    } else {
                        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setClassName("fax.app", "fax.app.Home")
                        intent.putExtra("showOutbound", false)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.setClassName("fax.app", "fax.app.Home")
                    intent.putExtra("showOutbound", false)
                    startActivity(intent)
                    finish()
                }
            }
        }

        // show() can throw once the activity's window is gone. The exception is dropped, and no
        // dialog or navigation follows.
        try {
            alrt.show()
        } catch (e: Exception) {
        }
    }

    /**
     * The button, and where it leads, are fixed from faxisloggedin when the dialog is built.
     * Logged-out users go to ForceLoginActivity with isfromHome cleared, and this screen stays
     * open. Logged-in users get the same routing as Alert_new, but only after pressing OK.
     */
    fun AlertSuccess(title: String, s: String, status: Int) {

        val adb = AlertDialog.Builder(this)
        adb.setTitle(title)
        adb.setMessage(s)
        adb.setCancelable(false)
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        if (!IsLoggedin) {
            adb.setPositiveButton(resources.getString(R.string.continue1)) { dialog, id ->

                dialog.dismiss()
                if (Constant.ib_subscription == 0) {
                    Constant.showInbound = true
                }
                val intent = Intent(this@OutBoundWelcome, ForceLoginActivity::class.java)
                Constant.isfromHome = false
                startActivity(intent)
            }
        } else {
            adb.setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->

                dialog.dismiss()
                if (Constant.ib_subscription == 0) {

                    if (conec!!.CheckInternet()) {
                        startActivity(
                            Intent(
                                this@OutBoundWelcome, InboundWelcomeNew::class.java
                            )
                        )
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                        finish()
                    } else {
                        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setClassName("fax.app", "fax.app.Home")
                        intent.putExtra("showOutbound", false)
                        startActivity(intent)
                        finish()
                    }
                } else {
                    val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.setClassName("fax.app", "fax.app.Home")
                    intent.putExtra("showOutbound", false)
                    startActivity(intent)
                    finish()
                }
            }
        }

        val alrt = adb.create()
        alrt.setCanceledOnTouchOutside(false)

        try {
            alrt.show()
        } catch (e: Exception) {
        }
    }
    // Handles the server replies for the outbound welcome flow: payment tracking,
    // settings refresh, product price formatting and auto-login.
    override fun onTaskComplete(response: String, int_task_type: Int) {
        @Suppress("NAME_SHADOWING")
        var response = response
        try{
            // Replies come as JSON whose "data" field is URL-encoded ciphertext; after decoding
            // and decrypting, response holds the plain JSON. If the outer parse fails the raw text
            // stays, so a literal "error" body still reaches the "error" checks below.
            response = URLDecoder.decode(JSONObject(response.trim { it <= ' ' }).getString("data"), "utf-8")
            try {
                response = Utils.aes256Decription(response)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        try {
            // Every reply closes the shared progress dialog first, unless the activity is
            // finishing.
            if (mPaymentProcess!=null) {
                if (mPaymentProcess!!.isShowing&&!isFinishing()) {
                    mPaymentProcess!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Utils.Loge("Home_Response", response)

        // Reply to Subscription_Purchase. A non-"error" body clears Request_Params_OB, the copy
        // saved before sending. Status 1 keeps the whole object in Constant.outPayWallObject for
        // the 1234567 branch, sends the monthly event for the two listed ids and the yearly event
        // for any other, then starts PaywallPurchaseTracking. Other statuses show the server title
        // and desc through Alert_new, which routes on dismiss.
        if (int_task_type == 12345) {
            Utils.Loge("ription", "response $response")
            if (StringUtils.isNotEmpty(response)) {
                try {
                    if (!response.equals("error", true)) {
                        val editor: SharedPreferences.Editor =getSharedPreferences("Pending_Payment",MODE_PRIVATE).edit()
                        editor.putString("Request_Params_OB", "")
                        editor.commit()
                        val `object` = JSONObject(response)
                        val status = `object`.getInt("status")
                        if (status == 1) {
                            Constant.outPayWallObject=`object`
                            if(outboundProductValue.equals("fax.app.outbound_paid_01_a",false) || outboundProductValue.equals("fax.app.outbound_trial_7_01_a",false)){
                                ApplicationController.createFirebaseGenericEvents(Constant.outbound_plan_purchased_monthly, "outbound",
                                        "OutboundWelcome")
                            }else{
                                ApplicationController.createFirebaseGenericEvents(Constant.outbound_plan_purchased_yearly, "outbound",
                                        "OutboundWelcome")
                            }
                            PaywallPurchaseTracking(outboundProductValue!!,"OutBound Welcome").execute()
                        } else {
                            val mcmObj = `object`.getJSONObject("message")
                            val desc = mcmObj.getString("desc")
                            Alert_new(mcmObj.getString("title"), desc, 0)
                        }
                    } else {
                        val message = resources.getString(R.string.not_responding)
                        AlertShow(message)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                val message = resources.getString(R.string.technical_problem)
                AlertShow(message)
            }
        }else if (int_task_type == 1234567) {
            try {
                if (mPaymentProcess!=null) {
                    if (mPaymentProcess!!.isShowing&&!isFinishing()) {
                        mPaymentProcess!!.dismiss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.e(TAG, "PayWallPurchaseTracking response " + response)
            if (StringUtils.isNotEmpty(response)) {
                try {
                    if (!response.equals("error", true)) {
                        val editor: SharedPreferences.Editor =getSharedPreferences("Pending_Payment",MODE_PRIVATE).edit()
                        editor.putString("Request_Params_OB", "")
                        editor.commit()
                        val `object` = JSONObject(response)
                        val status = `object`.getInt("status")
                        if (status == 1) {
                             val outPayWallobject=Constant.outPayWallObject
                                Constant.sub_cancelled="0"
                                val array=outPayWallobject.getJSONArray("data")
                                    var  receipt_response=""
                                    receipt_response =  array.getJSONObject(0).getString("receipt_response")
                                    val mcmObj = outPayWallobject.getJSONObject("message")
                                    val title = mcmObj.getString("title")
                                    val desc = mcmObj.getString("desc")
                                    if (receipt_response.equals("YES", true)) {
                                        val e_editor = sp!!.edit()
                                        // The server title and desc are kept as login_title and
                                        // login_desc in preferences as well as passed along.
                                        e_editor.putString("login_title", title)
                                        e_editor.putString("login_desc", desc)
                                        e_editor.commit()
                                        Constant.is_subscribed = "1"
                                        Constant.ob_status = "Active"
                                        // The event is picked before is_free_subscribe becomes "1"
                                        // below; reversing the order would always send the
                                        // subscription event.
                                        if(Constant.is_free_subscribe.equals("0",true)){
                                            ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_taken, "outbound",
                                                "OutboundWelcome")
                                        }else{
                                            ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased, "outbound",
                                                "OutboundWelcome")
                                        }
                                        Constant.is_free_subscribe = "1"
                                        Constant.fromWelcome=false
                                            // InboundWelcomeNew gets the title, desc and plan
                                            // extras when the number paywall is on and is_inbound
                                            // is true. Opened from Home, the same data goes into
                                            // Constant fields with mShowAlert and the activity
                                            // only finishes. Otherwise Home restarts with
                                            // CLEAR_TOP, those extras, purchase and mShowAlert.
                                            // plan_duration is "1" for position 0 and "12"
                                            // otherwise.
                                            if(Constant.isNumberPaywallShow==1&&is_inbound){
                                                Constant.fromWelcome=true
                                                val intent = Intent(this@OutBoundWelcome, InboundWelcomeNew::class.java)
                                                intent.putExtra("isPlus", true)
                                                intent.putExtra("title_login", title)
                                                intent.putExtra("desc_login", desc);
                                                intent.putExtra("plan_name", "outbound1")
                                                if (current_outbound_position == 0) {
                                                    intent.putExtra("plan_duration", "1")
                                                } else {
                                                    intent.putExtra("plan_duration", "12")
                                                }
                                                startActivity(intent)
                                                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                                                finish()
                                            }else{
                                                if (Constant.isfromHome&& !is_inbound) {
                                                    Constant.isfromHome=false
                                                    Constant.title= title
                                                    Constant.desc=desc
                                                    Constant.planname = "outbound1"
                                                    Constant.mShowAlert = true
                                                    if (current_outbound_position == 0) {
                                                        Constant.plan_duration="1"}
                                                    else {
                                                        Constant.plan_duration="12"
                                                    }
                                                    finish()
                                                }else if (Constant.isfromHome) {
                                                    Constant.isfromHome=false
                                                    Constant.title= title
                                                    Constant.desc=desc
                                                    Constant.planname = "outbound1"
                                                    Constant.mShowAlert = true
                                                    if (current_outbound_position == 0) {
                                                        Constant.plan_duration="1"
                                                    } else {
                                                        Constant.plan_duration="12"
                                                    }
                                                    finish()
                                                } else {
                                                    if (Constant.ib_subscription==0){
                                                        Constant.showInbound=true
                                                    }
                                                    val intent = Intent()
                                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    intent.setClassName("fax.app", "fax.app.Home")
                                                    intent.putExtra("showOutbound", false)
                                                    intent.putExtra("purchase", true)
                                                    intent.putExtra("mShowAlert", true)
                                                    intent.putExtra("title_login", title)
                                                    intent.putExtra("desc_login", desc);
                                                    intent.putExtra("plan_name", "outbound1")
                                                    if (current_outbound_position == 0) {
                                                        intent.putExtra("plan_duration", "1")
                                                    }  else {
                                                        intent.putExtra("plan_duration", "12")
                                                    }
                                                    startActivity(intent)
                                                    finish()
                                                }
                                            }
                                    }
                        } else {
                            val mcmObj = `object`.getJSONObject("message")
                            val desc = mcmObj.getString("desc")
                            Alert_new(mcmObj.getString("title"), desc, 0)
                        }
                    } else {
                        val message = resources.getString(R.string.not_responding)
                        AlertShow(message)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } }else {
                val message = resources.getString(R.string.technical_problem)
                AlertShow(message) }
        }else if (int_task_type == call_Setting) {
            Utils.Log("user/settings", "Response", response)
            if (!response.equals("error", true)) {
                try {
                    val `object` = JSONObject(response)
                    val status = `object`.optInt("status")
                    if (status == 1) {
                        Constant.outbound_products.clear()
                        Constant.mFaxNumberList.clear()
                        val dataArrayArray = `object`.getJSONArray("data")
                        for (j in 0 until dataArrayArray.length()) {
                            val dataObj = dataArrayArray.getJSONObject(j)
                            val forceLogout = dataObj.getInt("force_logout")
                            Constant.caller_id = dataObj.getString("caller_id")
                            Constant.OutboundCountrylistUpdate = dataObj.getInt("ob_fax_price_update")
                            Constant.CreditListUpdate = dataObj.getInt("credits_package_update")
                            // A stored value of 0, or one that differs from the server, is
                            // replaced and isCountryListUpdate set. Example: stored 3 with server
                            // 4 writes 4 and sets the flag; stored 4 with server 4 does nothing;
                            // stored 0 sets the flag even when the server also sends 0.
                            if (sp!!.getInt("ob_fax_price_update", 0) == 0) {
                                val e_editor = sp!!.edit()
                                e_editor.putInt("ob_fax_price_update", Constant.OutboundCountrylistUpdate)
                                Constant.isCountryListUpdate= true
                                e_editor.commit()
                            } else if (sp!!.getInt("ob_fax_price_update", 0) != Constant.OutboundCountrylistUpdate) {
                                val e_editor = sp!!.edit()
                                e_editor.putInt("ob_fax_price_update", Constant.OutboundCountrylistUpdate)
                                Constant.isCountryListUpdate= true
                                e_editor.commit()
                            }

                            val ibsubscObj = dataObj.getJSONObject("ib_subscription")
                            // The nested is_subscribed becomes Constant.ib_subscription, which the
                            // routing throughout this screen compares with 0.
                            Constant.ib_subscription = ibsubscObj.getInt("is_subscribed");

                            val mCredit_op = dataObj.optInt("credits")
                            Constant.mEmailVerified =dataObj.optInt("emailVerified")
                            Constant.isFreeTrial =dataObj.optInt("isFreeTrial")
                            Constant.mIsSocial =dataObj.optInt("isSocial")
                            Constant.mForceLogin =dataObj.optInt("forceLogin")
                            Constant.isPaywallShow = dataObj.optInt("isPaywallShow")
                            Constant.isNumberPaywallShow = dataObj.optInt("isNumberPaywallShow")
                            // Both values are saved so call_setting_api can read mEmailVerified on
                            // the next run.
                            val e_editor = sp!!.edit()
                            e_editor.putInt("mEmailVerified", Constant.mEmailVerified)
                            e_editor.putInt("mIsSocial", Constant.mIsSocial)
                            e_editor.commit()
                            Constant.loginDeviceCount = dataObj.getString("login_device_count")
                            val outboundFaxLimit = dataObj.getJSONArray("outbound_fax_limit")
                            // Each entry overwrites the last, so only the final outbound_fax_limit
                            // entry stays in fax_size and fax_pages.
                            for (p in 0 until outboundFaxLimit.length()) {
                                val feature = outboundFaxLimit.getJSONObject(p)
                                Constant.fax_size =feature.getLong("fax_size")
                                Constant.fax_pages = feature.getInt("fax_pages")
                            }

                            // Credits go to USER_CREDIT and fax_total_credit when logged in, and
                            // to the without-login pair otherwise.
                            if (IsLoggedin) {
                                Constant.USER_CREDIT = mCredit_op.toString()
                                val e_editor1 = sp!!.edit()
                                e_editor1.putString("fax_total_credit", Constant.USER_CREDIT)
                                e_editor1.commit()
                                // force_logout 1 for a logged-in user zeroes credits and device
                                // count, and StoreEmail clears the stored login. Local received
                                // and delivered fax tables are deleted, a logout broadcast and
                                // then acc_logout are sent within this package, and a notification
                                // is posted. sp is fetched again before faxisloggedin is written
                                // false, and auto_login follows.
                                if (forceLogout ==1) {
                                    Constant.loginDeviceCount ="0"
                                    Constant.USER_CREDIT = "0"
                                    Constant.USER_CREDIT_WITHOUT_LOGIN = "0"
                                    StoreEmail(this)
                                    val db = DBAdapter(this)
                                    db.open()
                                    db.deleteAllReceivedFax()
                                    db.deleteAllDeliveredFax()
                                    db.deleteAllDeliveredFaxf()
                                    db.close()
                                    val intent = Intent(Constant.BROADCAST_ACTION)
                                    intent.putExtra("logout", "logout")
                                    sendOrderedBroadcast(intent.setPackage(getPackageName()), null)
                                    notify_unlink()
                                    sp =PreferenceManager.getDefaultSharedPreferences(this)
                                    val editor = sp!!.edit()
                                    editor.putBoolean("faxisloggedin", false)
                                    editor.commit()
                                    val intent1 = Intent("acc_logout")
                                    intent1.putExtra("status", "Success")
                                    sendOrderedBroadcast(intent1.setPackage(getPackageName()), null)
                                    Utils.auto_login(this, "OutBoundWelcome")
                                }
                            } else {
                                Constant.USER_CREDIT_WITHOUT_LOGIN = mCredit_op.toString()
                                val editor = sp!!.edit()
                                editor.putString("FAX_USER_CREDIT_WITHOUT_LOGIN", Constant.USER_CREDIT_WITHOUT_LOGIN)
                                editor.commit()
                            }

                            val devices = dataObj.getJSONArray("devices")
                            // The unlink list is replaced, not appended, by the devices in this
                            // reply.
                            Constant.unlink_device_list.clear()
                            for (k in 0 until devices.length()) {
                                val deviceobject = devices.getJSONObject(k)
                                Constant.unlink_device_list.add(deviceobject.getString("device_id"))
                            }
                            // getString throws if stripe_public_key is absent, which ends the
                            // parse in the outer catch. The value is URL-decoded and decrypted
                            // like a reply envelope before it is stored in Constant.S_ID.
                            val key = dataObj.getString("stripe_public_key")
                            if (dataObj.has("allow_to_cancel_subs")){
                                Constant.allow_to_cancel_subs=dataObj.getString("allow_to_cancel_subs")
                            }
                            try {
                                val dcode = URLDecoder.decode(key, "utf-8")
                                val dstr = Utils.aes256Decription(dcode)
                                Constant.S_ID = dstr
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                            // Each gateway flag is stored as the string sent, and the last entry
                            // wins. The buy button later compares outbound_stripe with "1".
                            val payment_gateway = dataObj.getJSONArray("payment_gateway")
                            for (l in 0 until payment_gateway.length()) {
                                val feature = payment_gateway.getJSONObject(l)
                                val inbound_subscription_Object = feature.getJSONObject("inbound_subscription")
                                Constant.inbound_stripe =
                                    inbound_subscription_Object.getString("stripe")
                                Constant.inbound_google =
                                    inbound_subscription_Object.getString("google_play")

                                val outbound_subscription_Object = feature.getJSONObject("outbound_subscription")
                                Constant.outbound_stripe = outbound_subscription_Object.getString("stripe")
                                Constant.outbound_google = outbound_subscription_Object.getString("google_play")

                                val credit_purchase_Object = feature.getJSONObject("credit_purchase")
                                Constant.credit_paypal = credit_purchase_Object.getString("paypal")
                                Constant.credit_stripe = credit_purchase_Object.getString("stripe")
                                Constant.credit_google = credit_purchase_Object.getString("google_play")

                            }

                            // Fax numbers are rebuilt from scratch because mFaxNumberList was
                            // cleared above.
                            val fax_numbers = dataObj.getJSONArray("fax_numbers")
                            for (m in 0 until fax_numbers.length()) {
                                val fNobject = fax_numbers.getJSONObject(m)
                                val Data = FaxNumbersData()
                                Data.mFaxNumber = fNobject.getString("fax_number")
                                Data.mIbId = fNobject.getString("ib_id")
                                Data.mNumberStatus=fNobject.getString("number_status")
                                Data.mRemaingDays=fNobject.getString("remaining_days")
                                Constant.mFaxNumberList.add(Data)
                            }

                            // ob_subscription_list is optional; when present, products are added
                            // in server order. The price arrays read index 1 as the yearly plan,
                            // and ob_price is taken from the entry whose duration is "1". The
                            // status fields use getString and throw when absent; price, duration
                            // and id use optString and become "" instead.
                            if (dataObj.has("ob_subscription_list")) {
                                val Ob_subscription_List = dataObj.getJSONObject("ob_subscription_list")
                                if (Ob_subscription_List .has("product_details")) {
                                    val product_details = Ob_subscription_List .getJSONArray("product_details")
                                    for (i in 0 until product_details.length()) {
                                        val feature = product_details.getJSONObject(i)
                                        val OutboundProducts_object = Outbound_Product()
                                        OutboundProducts_object.id = feature.getString("id")
                                        OutboundProducts_object.price = feature.getString("price")
                                        OutboundProducts_object.duration = feature.getString("duration")
                                        OutboundProducts_object.credits = feature.getInt("credits")
                                        if(feature.getString("duration").equals("1",true)){
                                            Constant.ob_price=feature.getString("price")
                                        }
                                        Constant.outbound_products.add(OutboundProducts_object)
                                    }
                                }
                                Constant.is_subscribed = Ob_subscription_List .getString("is_subscribed")
                                Constant.ob_sub_message = Ob_subscription_List .getString("message")
                                Constant.is_free_subscribe = Ob_subscription_List .getString("is_free_subscribe")
                                Constant.stripe_subscr_id = Ob_subscription_List .getString("stripe_subscr_id")
                                Constant.sub_cancelled = Ob_subscription_List .getString("sub_cancelled")
                                Constant.ob_sub_reaming_days = Ob_subscription_List .getString("remain_days")
                                Constant.ob_sub_platform = Ob_subscription_List .getString("platform")
                                Constant.ob_status = Ob_subscription_List .getString("status")
                                Constant.price = Ob_subscription_List.optString("price")
                                Constant.duration = Ob_subscription_List.optString("duration")
                                Constant.sub_id = Ob_subscription_List.optString("id")
                            }
                        }
                        // Rebuilds the three arrays with the same rules as onCreate. Only the
                        // arrays change here; the card texts keep what onCreate wrote until a card
                        // is tapped.
                        val f = DecimalFormat("0.00")
                        f.maximumFractionDigits = 2
                        if (Constant.outbound_products.size >0){

                            if (Constant.outbound_products.size ==4){
                                outbound_data3 = arrayOf(
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(3).price)!!.toFloat()),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(2).price)!!.toFloat() / 6),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(1).price)!!.toFloat() / 3),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(0).price)!!.toFloat()))

                                outbound_data1 = arrayOf(
                                    resources.getString(R.string.yearly_unlimited1),
                                    resources.getString(R.string.half_yearly_unlimited1),
                                    resources.getString(R.string.quaterly_unlimited1),
                                    resources.getString(R.string.monthly_unlimited1))

                                outbound_data2 = arrayOf(
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(3).price)!!.toFloat() / 12) + resources.getString(R.string.perMonth),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(2).price)!!.toFloat() / 6) + resources.getString(R.string.perMonth),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(1).price)!!.toFloat() / 3) + resources.getString(R.string.perMonth),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(0).price)!!.toFloat()) + resources.getString(R.string.perMonth))

                            }else{
                                outbound_data3 = arrayOf(
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(1).price)!!.toFloat()),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(0).price)!!.toFloat()))

                                outbound_data2 = arrayOf(
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(1).price)!!.toFloat() / 12) + resources.getString(R.string.perMonth),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(0).price)!!.toFloat()) + resources.getString(R.string.perMonth))

                                var symbol=resources.getString(R.string.dollar)
                                if (Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0) {
                                    val priceWithSymbol: String = Constant.OutboundArrayList.get(0).price.toString()
                                    symbol = priceWithSymbol.substring(0, 1)
                                    val price: String = priceWithSymbol.substring(1, priceWithSymbol.length)
                                    mPriceLength= price.length
                                }
                                if (!symbol.equals("",true)&&!symbol.equals(resources.getString(R.string.dollar),true)&&Constant.OutboundArrayList!=null&&Constant.OutboundArrayList.size>0){
                                    outbound_data3 = arrayOf(
                                        symbol + f.format(Constant.OutboundArrayList.get(1).priceAmountMicros.toString().toFloat() / 1000000),
                                        symbol + f.format(Constant.OutboundArrayList.get(0).priceAmountMicros.toString().toFloat() / 1000000))

                                    outbound_data2 = arrayOf(
                                        symbol + f.format(Constant.OutboundArrayList.get(1).priceAmountMicros.toString().toFloat() / 12000000) + resources.getString(R.string.perMonth),
                                        symbol + f.format(Constant.OutboundArrayList.get(0).priceAmountMicros.toString().toFloat() / 1000000) + resources.getString(R.string.perMonth))

                                }

                                outbound_data1 = arrayOf(
                                    resources.getString(R.string.yearly_unlimited1),
                                    resources.getString(R.string.monthly_unlimited1))
                            }
                        }

                    } else {
                        Utils.auto_login(this@OutBoundWelcome, "OutBoundWelcome1")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                if (callAPI <= 1) {
                    call_setting_api()
                }
                Utils.Loge(TAG, "" + response)
            }
        }else if (int_task_type == 111) {
            // Auto-login reply: user_id and auth_key of the last data element become GUID and
            // auth_key and are saved to preferences, then GetFaxNumber is started.
            Utils.Log("user/sign_in", "Response-auto-login", response)
            try {
                val result = JSONObject(response)
                val jsonArray = result.getJSONArray("data")
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    Constant.GUID = jsonObject1.getString("user_id")
                    Constant.auth_key = jsonObject1.getString("auth_key")
                }
                val e_editor = sp!!.edit()
                e_editor.putString("auth_key", Constant.auth_key)
                e_editor.putString("guid", Constant.GUID)
                e_editor.commit()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java))
                } else {
                    startService(Intent(this, GetFaxNumber::class.java))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    //</editor-fold>


    //<editor-fold  desc=" Onclick listener   ">
    override fun onClick(v: View) {
        // Close button: sends two tracking events, then routes. From Home it opens
        // InboundWelcomeNew when the number paywall is on and is_inbound is true, and otherwise
        // only finishes. Otherwise it opens InboundWelcomeNew when the number paywall is on and
        // online. Failing that, "3days" equal to 4 just finishes and any other value opens Home
        // with fromWelcome.
        if (v === tv_later) {

            ApplicationController.adjustSDKTrackEvent(Constant.presses_cross_on_1_onboarding)
            ApplicationController.adjustSDKTrackEvent(Constant.exits_1st_onboarding_screen)



            if (Constant.isfromHome) {

                Constant.isfromHome = false

                if(Constant.isNumberPaywallShow == 1 && is_inbound){
                    startActivity(Intent(this, InboundWelcomeNew::class.java))
                    overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left)
                    finish()
                }else{
                    finish()
                }


            } else {


                if(Constant.isNumberPaywallShow == 1 && conec!!.CheckInternet()){
                    startActivity(Intent(this, InboundWelcomeNew::class.java))
                    overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left)
                    finish()
                }else{
                    Constant.fromWelcome=false
                    if (sp.getInt("3days", 0) == 4) {
                        finish()
                    } else {
                        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setClassName("fax.app", "fax.app.Home")
                        intent.putExtra("showOutbound", false)
                        intent.putExtra("fromWelcome",true)
                        startActivity(intent)
                        finish()
                    }
                }

            }

        } else if (v === btn_select || v === btn_select_layout) {


            // The bounce always plays on btn_select_layout, whichever of the two views was tapped.
            val myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            btn_select_layout!!.startAnimation(myAnim)

            ApplicationController.adjustSDKTrackEvent(Constant.Clicks_on_start_now_from_the_pricing_page)
            ApplicationController.adjustSDKTrackEvent(Constant.Selects_plan)


            if (Constant.is_free_subscribe.equals("0", ignoreCase = true)) {
                ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_screen_continue,
                    "outbound", "OutboundWelcome")
            } else {
                ApplicationController.createFirebaseGenericEvents(Constant.ob_continue,
                    "outbound", "OutboundWelcome")
                ApplicationController.createFirebaseGenericEvents(Constant.ob_subsc_screen_continue,
                    "outbound", "OutboundWelcome")
            }

            // outbound_stripe "1" opens the card-payment subscription screen, whose result
            // resultLauncher405 handles; any other value starts the store purchase.
            if (Constant.outbound_stripe.equals("1", ignoreCase = true)) {
                val intent = Intent(this, Outbound_Stripe_Subscription::class.java)
                resultLauncher405.launch(intent)             //result is handled under request code 405
            }else{
                purchase_outbound_sub()
            }

        }
        else if (v === mLogin) {


            //  Load the animation..
            val myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            mLogin!!.startAnimation(myAnim)

            mEmail = editEmail!!.text.toString()
            mEmail = mEmail!!.replace(" ", "")
            mPass = editPass!!.text.toString()

            if (mEmail!!.contains("@") && mEmail!!.contains(".") && mPass!!.isNotEmpty()) {

                if (!conec!!.CheckInternet()) {
                    AlertShowNew(resources.getString(R.string.no_internet), 0)
                } else {
                    Encpass = EncryptPass(mPass!!)
                    callservice()
                }
            } else if (mPass!!.isNotEmpty()) {
                AlertShowNew(resources.getString(R.string.v_email), 0)

            } else if (mEmail!!.isNotEmpty() || mPass!!.isNotEmpty()) {
                AlertShowNew(resources.getString(R.string.v_password), 0)

            } else {
                AlertShowNew(resources.getString(R.string.v_email_password), 0)

            }

        } else if (v === mGoogle) {
            Utils.Loge("Login page Google", "Google")
            // Google login opens LoginActivity with forcelogin_credit "yes"; loginResultLauncher
            // handles the result.
            if (conec!!.isNetON) {
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("forcelogin_credit", "yes")
                loginResultLauncher.launch(intent)
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                        .show()
            }
        } else if (v === mCancel) {
            hideKeyBoard()
            //  Load the animation..
            val myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            mCancel!!.startAnimation(myAnim)
            // Cancel routes like the close button but keys on ib_subscription. The extra finish()
            // after the inner branches makes sure the screen closes in every ib_subscription 0
            // case.
            if (Constant.ib_subscription == 0) {
                if (conec!!.CheckInternet()) {
                    val i = Intent(this, InboundWelcomeNew::class.java)
                    startActivity(i)
                    overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left)
                    finish()
                } else {
                    if (sp.getInt("3days", 0) == 4) {
                        finish()
                    } else {
                        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setClassName("fax.app", "fax.app.Home")
                        intent.putExtra("showOutbound", false)
                        startActivity(intent)
                        finish()
                    }
                }
                finish()
            } else {
                if (sp.getInt("3days", 0) == 4) {
                    finish()
                } else {
                    val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.setClassName("fax.app", "fax.app.Home")
                    intent.putExtra("showOutbound", false)
                    startActivity(intent)
                    finish()
                }

            }
        }
    }
    //</editor-fold>

    fun update_list() {
        // Highlights the card matching current_position among views tagged 0 to 3 in pager and
        // maps it to a product index. With four products the mapping is reversed (0→3, 1→2, 2→1,
        // 3→0), and only position 0 gets the green ribbon. With two, position 0 picks product 1
        // and 1 picks product 0. Nothing changes when a needed card is missing, but a missing
        // ribbon throws.
        val one: View? = pager.findViewWithTag(0)
        val two: View? = pager?.findViewWithTag(1)
        val three: View? = pager?.findViewWithTag(2)
        val four: View? = pager?.findViewWithTag(3)
        val ribbon: ImageView? = pager?.findViewWithTag("ribbon")
        val top_1: TextView
        val top_2: TextView
        val dif_1: TextView
        val dif_2: TextView
        if (Constant.outbound_products.size == 4) {
            if (one != null && two != null && three != null && four != null) {

                when (current_position) {
                    0 -> {
                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_green))
                        one.background = resources.getDrawable(R.drawable.border_blue)
                        two.background = resources.getDrawable(R.drawable.border_grey)
                        three.background = resources.getDrawable(R.drawable.border_grey)
                        four.background = resources.getDrawable(R.drawable.border_grey)
                        current_outbound_position = 3

                    }
                    1 -> {
                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        one.background = resources.getDrawable(R.drawable.border_grey)
                        two.background = resources.getDrawable(R.drawable.border_blue)
                        three.background = resources.getDrawable(R.drawable.border_grey)
                        four.background = resources.getDrawable(R.drawable.border_grey)
                        current_outbound_position = 2

                    }
                    2 -> {
                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        one.background = resources.getDrawable(R.drawable.border_grey)
                        two.background = resources.getDrawable(R.drawable.border_grey)
                        three.background = resources.getDrawable(R.drawable.border_blue)
                        four.background = resources.getDrawable(R.drawable.border_grey)
                        current_outbound_position = 1
                    }
                    3 -> {
                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        one.background = resources.getDrawable(R.drawable.border_grey)
                        two.background = resources.getDrawable(R.drawable.border_grey)
                        three.background = resources.getDrawable(R.drawable.border_grey)
                        four.background = resources.getDrawable(R.drawable.border_blue)
                        current_outbound_position = 0
                    }
                }

            }
        }else {
            if (one != null && two != null) {
                // The top and bottom texts are found inside each card; the chosen card's top goes
                // to full opacity and every other text to 0.5.
                top_1 = one.findViewById(R.id.top)
                top_2 = two.findViewById(R.id.top)
                dif_1 = one.findViewById(R.id.bottom)
                dif_2 = two.findViewById(R.id.bottom)

                when (current_position) {
                    0 -> {
                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                        one.background = resources.getDrawable(R.drawable.border_left_black)
                        two.background = resources.getDrawable(R.drawable.border_right_grey)

                        dif_2.alpha = 0.5f
                        dif_1.alpha = 0.5f
                        top_2.alpha = 0.5f
                        top_1.alpha = 1.0f

                        current_outbound_position = 1
                    }
                    1 -> {

                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                        one.background = resources.getDrawable(R.drawable.border_left_grey)
                        two.background = resources.getDrawable(R.drawable.border_right_black)

                        top_1.alpha = 0.5f
                        top_2.alpha = 1.0f
                        dif_1.alpha = 0.5f
                        dif_2.alpha = 0.5f
                        current_outbound_position = 0

                    }
                }
            }
        }

    }


    /**
     * Request-code path for results delivered through startActivityForResult. Its branches mirror
     * subRequestResultLauncher (SUB_REQUEST_CODE), resultLauncher405 (405) and loginResultLauncher
     * (110), with the same result codes and routing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SUB_REQUEST_CODE) {
            /*
             * Response status data
             * 1 = Cancel button press
             * 3 = Google Billing Not found
             * 7 = Item Already Owned
             */


            when (resultCode) {
                RESULT_OK -> if (data != null) {
                    try {

                        paymentsignature = data.getStringExtra("mSignature")
                        orderId = data.getStringExtra("mOrderId")
                        confirmresult = data.getStringExtra("mOriginalJson")
                        val sku = data.getStringExtra("mSku")

                        ApplicationController.appsFlyerEvent(this,
                            mProductPrice, outboundProductValue, orderId!!)

                        if (Constant.is_free_subscribe.equals("0", ignoreCase = true)) {
                            ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_screen_payment_done,
                                "outbound", "OutboundWelcome")
                        } else {
                            ApplicationController.createFirebaseGenericEvents(Constant.ob_payment_done,
                                "outbound", "OutboundWelcome")
                            ApplicationController.createFirebaseGenericEvents(Constant.ob_subsc_screen_payment_done,
                                "outbound", "OutboundWelcome")
                        }

                        requestListener!!.makeRequest_payment_transactionLog(outboundProductValue, Constant.successPurchse, Constant.PaybyGoogle, Constant.PaybySubscription, mProductPrice)

                        if (sku.equals(outboundProductValue, ignoreCase = true)) {
                            Subscription_Purchase().execute()

                        } else {
                            if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                        }
                    } catch (e: Exception) {
                        if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    }

                } else {
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                }


                1 -> {
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    if(!isFinishing) {
                        if (!getSharedPreferences("outbound_offer_banner",MODE_PRIVATE)
                                        .getBoolean("outbound_offer", false)
                                && Constant.is_free_subscribe.equals("0", ignoreCase = true)
                                && Constant.outbound_products.size>0) {
                            val i = Intent(this, OfferBannerActivity::class.java)
                            i.putExtra("bannerType", "outbound")
                            startActivity(i)
                            finish()
                        }
                        else{
                            sendpurchaselog("Cancel button press")
                        }
                    }
                }
                3 -> {
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    AlertGoogleAccount(resources.getString(R.string.Oops), resources.getString(R.string.addgoogleaccount))
                }

                7 -> {
                    sendpurchaselog("Item Already Owned")
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                }

                else -> {
                    Utils.Loge("TAG ", "purchase failed")
                    sendpurchaselog("Cancel button press")
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()

                }
            }
        } else if (requestCode == 405) {
            if (resultCode == RESULT_OK) {
                Constant.is_subscribed = "1"
                Constant.sub_cancelled = "0"
                if (Constant.is_free_subscribe.equals("0", ignoreCase = true)) {
                    ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_taken,
                        "outbound", "OutboundWelcome")
                } else {
                    ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased,
                        "outbound", "OutboundWelcome")
                }


                call_setting_api()
            }
        }else if (requestCode == 110) {
            if(resultCode == RESULT_OK) {
                // data!! throws if RESULT_OK arrives without an intent.
                val msg = data!!.getStringExtra("message")
                val title = data.getStringExtra("title")
                val errorcode = data.getStringExtra("error_code")
                val status = data.getStringExtra("status")

                if (status.equals("1", ignoreCase = true)) {

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ContextCompat.startForegroundService(this,
                                            Intent(this, GetFaxNumber::class.java))
                                    } else {
                                        startService(Intent(this, GetFaxNumber::class.java))
                                    }

                                    if (Constant.ib_subscription == 0) {
                                        if (conec!!.CheckInternet()) {
                                            val i = Intent(this, InboundWelcomeNew::class.java)
                                            startActivity(i)
                                            overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left)
                                        } else {
                                            val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            intent.setClassName("fax.app", "fax.app.Home")
                                            intent.putExtra("showOutbound", false)
                                            startActivity(intent)
                                        }
                                    } else {
                                        Constant.CallHomeServices = true
                                        val intent = Intent(this, Home::class.java)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.putExtra("fromlogin", "yes")
                                        startActivity(intent)
                                    }
                                    finish()
                } else {
                    if (errorcode.equals("1256",true)){
                        AlertForDisconnect(title, msg)
                    }else {
                        AlertShow_new(title, msg)
                    }
                }           }
        }
    }


    /**
     * Dismissable alert, shown when billing returns result code 3.
     */
    private fun AlertGoogleAccount(title: String, s: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(s)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }
    /**
     * Raises the call count, then builds the settings body. The push token comes from Constant,
     * else from the saved token preference; with neither, an empty token is sent and
     * RegistrationIntentService is started. The map is turned into JSON, encrypted, URL-encoded
     * and sent as the only "data" field with task code call_Setting.
     */
    private fun call_setting_api() {
        callAPI = callAPI + 1
        // mEmailVerified defaults to 1 when never saved, which lets the email flags below follow
        // the user's settings.
        Constant.mEmailVerified = sp.getInt("mEmailVerified", 1)
        val setting_url = "https://api.sample-host.example/live/api_v3/user/settings"
        Utils.Loge("setting_url", "" + setting_url)

        var params: MutableMap<String, String> = HashMap()
        params["sandbox"] = "0"
        if (Constant.REGISTRATION_KEY != null) {
            params["push_token"] = Constant.REGISTRATION_KEY
        } else {
            Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "")
            if (Constant.REGISTRATION_KEY != null) {
                params["push_token"] = Constant.REGISTRATION_KEY
            } else {
                params["push_token"] = ""
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this,
                            Intent(this, RegistrationIntentService::class.java))
                } else {
                    startService(Intent(this, RegistrationIntentService::class.java))
                }
            }
        }


        if (IsLoggedin) {


            // The email flags are forced to "0" when logged out or when the email is unverified;
            // push_notify always follows Constant.Notification_Push.
            if (Constant.mEmailVerified == 0) {
                params["email_notify"] = "0"
                params["email_attach_notify"] = "0"
                params["push_notify"] = Constant.Notification_Push.toString()
            } else {
                params["email_notify"] = Constant.Notification_Email.toString()
                params["email_attach_notify"] = Constant.Notification_AttachFax.toString()
                params["push_notify"] = Constant.Notification_Push.toString()
            }
        } else {
            params["email_notify"] = "0"
            params["email_attach_notify"] = "0"
            params["push_notify"] = Constant.Notification_Push.toString()

        }


        params["location"] = Constant.countrytimezone
        params["campaign_details"] = Constant.referrer
        params["ob_subs_variant"] = "A"
        params["package_share_variant"] = Constant.ob_varient
        Utils.Log("user/settings", "Params", params.toString())
        var jsonObject = JSONObject(params)
        try {
            val inputParamStr = Utils.aes256Encryption(jsonObject.toString())
            val dataParams: MutableMap<String, String> = HashMap()
            dataParams["data"] = URLEncoder.encode(inputParamStr, "utf-8")
            Utils.Log("user/settings", "Params", params.toString())
            // Only the first call uses makeRequest_with_headerSettings, which also receives the
            // counter.
            if (callAPI > 1) {
                requestListener!!.makeRequest_with_header(Constant.Post, setting_url, dataParams, call_Setting)

            } else {
                requestListener!!.makeRequest_with_headerSettings(Constant.Post, setting_url, dataParams, call_Setting, callAPI)

            }

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }


    private fun purchase_outbound_sub() {
        // Without a connection only an alert is shown. Otherwise the shared progress dialog opens
        // before the store flow, and the billing result closes it.
        if (conec!!.isOnline) {
            try {

                mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
                // The chosen product's id is lowercased, and Constant.eVarientProduct is swapped
                // for dVarientProduct. An index past the list end throws, and the surrounding
                // catch ends the purchase.
                outboundProductValue = Constant.outbound_products[current_outbound_position].id
                        .lowercase(Locale.getDefault())

                mProductPrice = Constant.outbound_products[current_outbound_position].price
                if (outboundProductValue.equals(Constant.eVarientProduct, ignoreCase = true)) {
                    outboundProductValue = Constant.dVarientProduct

                }
                Utils.Loge("Outbound_Product", ": " + Constant.outbound_products[current_outbound_position].id)

                ApplicationController.createFirebaseGenericEvents(Constant.ob_purchasing, "outbound", "OutboundWelcome")

                // The start log carries Constant.ob_price, not the chosen plan's price in
                // mProductPrice.
                requestListener!!.makeRequest_payment_transactionLog(outboundProductValue, Constant.startPurchase, Constant.PaybyGoogle, Constant.PaybySubscription, Constant.ob_price)
                val inntent = Intent(this, BillingCommon::class.java)
                inntent.putExtra("purchaseItem", outboundProductValue)
                inntent.putExtra("purchaseType", "subs")
                // BillingCommon gets the product id and "subs"; its result lands in
                // subRequestResultLauncher.
                subRequestResultLauncher.launch(inntent)


            } catch (e: Exception) {

            }
        } else {
            var alertString = resources.getString(R.string.no_internet)
            AlertShow(alertString)
        }
    }

    /**
     * Message-only alert with an OK button.
     */
    private fun AlertShow(alertString: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage(alertString)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        val alert = builder.create()
        alert.show()
    }


    /**
     * Reports a local purchase outcome, such as "Cancel button press" or "Item Already Owned",
     * with transaction_log "1" and ob_price as the amount. The body is encrypted into "data" like
     * the other calls and sent with task code 123456. onTaskComplete has no branch for that code,
     * so the reply only passes through decoding and the dialog dismissal.
     */
    private fun sendpurchaselog(status: String?) {
        var params: MutableMap<String, String?> = HashMap()
        params["local_receipt_status"] = status
        params["payment_by"] = Constant.PaybyGoogle
        params["payment_for"] = Constant.PaybySubscription
        params["sandbox"] = "0"
        params["product_name"] = outboundProductValue
        params["transaction_log"] = "1"
        params["amount"] = Constant.ob_price
        var jsonObject = JSONObject(params as Map<Any?, Any?>)
        try {
            val inputParamStr = Utils.aes256Encryption(jsonObject.toString())
            val dataParams: MutableMap<String, String> = HashMap()
            dataParams["data"] = URLEncoder.encode(inputParamStr, "utf-8")
            requestListener!!.makeRequest_with_header(Constant.Post, "https://api.sample-host.example/live/api_v3/user/verify_payment", dataParams, 123456)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }




    private fun notify_unlink() {
        var unlinksucess: String = resources.getString(R.string.unlink_sucess)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O; creating one with the same id again
        // leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel = NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        val pendingIntent: PendingIntent
        val intent = Intent(this@OutBoundWelcome,
                Ratingscreen::class.java)
        // Request code 0 and FLAG_IMMUTABLE. Android 12 and above require a mutability flag on
        // every PendingIntent.
        pendingIntent = PendingIntent.getActivity(this@OutBoundWelcome, 0, intent,
                PendingIntent.FLAG_IMMUTABLE)
        val mBuilder = NotificationCompat.Builder(this@OutBoundWelcome, CHANNEL_ID)
                .setAutoCancel(true)
                .setContentTitle(resources.getString(R.string.app_name))
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(unlinksucess))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(longArrayOf(100, 100, 100, 100, 100))
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentText(unlinksucess)
                .setSmallIcon(R.mipmap.icn_fax)
                .setColor(resources.getColor(R.color.colorPrimary))
                .setContentIntent(pendingIntent)
        // Fax.notCount is the notification id, so posting with the same id replaces the earlier
        // notification.
        notificationManager.notify(Fax.notCount, mBuilder.build())
    }


    /**
     * Only the back key while is_home is false is handled here: super is skipped and false
     * returned, so the routing below, which mirrors the close button, replaces the default back
     * handling. With is_home true or for other keys the default handling runs, which can reach
     * onBackPressed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && !is_home) {

            ApplicationController.adjustSDKTrackEvent(Constant.presses_cross_on_1_onboarding)
            ApplicationController.adjustSDKTrackEvent(Constant.exits_1st_onboarding_screen)
            if (Constant.isfromHome) {
                Constant.isfromHome = false


                if (Constant.isNumberPaywallShow == 1 && is_inbound) {
                    startActivity(Intent(this, InboundWelcomeNew::class.java))
                    overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                    finish()
                    return false

                } else {
                    this.finish()
                }

            } else {
                if (Constant.isNumberPaywallShow == 1) {
                    if (conec!!.CheckInternet()) {
                        startActivity(Intent(this, InboundWelcomeNew::class.java))
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                        finish()
                        return false

                    }
                }
                Constant.fromWelcome = false
                if (sp.getInt("3days", 0) == 4) {
                    finish()
                } else {
                    val homeIntent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    homeIntent.setClassName("fax.app", "fax.app.Home")
                    homeIntent.putExtra("showOutbound", false)
                    homeIntent.putExtra("fromWelcome", true)
                    startActivity(homeIntent)
                    finish()

                }

            }


            return false
        }
        return super.onKeyDown(keyCode, event)

    }

    /**
     * super runs first and finishes the activity by default, and the routing below still starts
     * the next screen. call_Setting equal to 1 opens Home through callSettingPage; otherwise a
     * plain Home is started.
     */
    override fun onBackPressed() {

        super@OutBoundWelcome.onBackPressed()
        if (call_Setting == 1) {
            callSettingPage()
        } else {
            var homeIntent = Intent(this, Home::class.java)
            startActivity(homeIntent)
            finish()
        }

        // overridePendingTransition(0, 0) turns off the transition animation for this switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overridePendingTransition(0, 0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {

            // Permission request 8: if the first permission is granted and there is a connection,
            // LoginActivity opens with forcelogin_credit "yes"; a denial shows a toast instead.
            8 -> {
                Utils.Loge("here", "here")

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (conec!!.CheckInternet()) {

                        val loginIntent = Intent(this, LoginActivity::class.java)
                        loginIntent.putExtra("forcelogin_credit", "yes")
                        loginResultLauncher.launch(loginIntent)


                    } else {
                        Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    }
                } else {

                    Toast.makeText(this, resources.getString(R.string.cannotAccessGglAcoount), Toast.LENGTH_SHORT).show()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * startTrialOnLogin 1 first starts GetFaxNumber. A message containing the success_logon string
     * opens Home with a cleared task and shows no dialog; the five_device message also gets an
     * unlink button that only dismisses. The dialog is shown only while the activity is not
     * finishing.
     */
    private fun AlertShowNew(alertString: String, startTrialOnLogin: Int) {


        if (startTrialOnLogin == 1) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java))

            } else {
                startService(Intent(this, GetFaxNumber::class.java))
            }

        }

        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        if (alertString.contains(resources.getString(R.string.success_logon))) {
            Constant.CallHomeServices = true
            val transition = Intent(this@OutBoundWelcome, Home::class.java)
            transition.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            transition.putExtra("fromlogin", "yes")
            startActivity(transition)


        } else {
            builder.setMessage(alertString)
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        }

        if (alertString.equals(resources.getString(R.string.five_device), ignoreCase = true)) {
            builder.setNegativeButton(resources.getString(R.string.unlinkedapp)) { dialog, _ -> dialog.dismiss() }
        }

        val alert = builder.create()

        if (!this.isFinishing) {
            if (!alertString.contains(resources.getString(R.string.success_logon))) {
                alert.show()
            }
        }
    }

    /**
     * Returns the lowercase hex MD5 of the password bytes in the platform default charset, always
     * 32 characters. Each byte is masked with 0xFF so negative bytes become 0 to 255, and single
     * digits are padded: 0x0A gives "a", then "0a", and -1 gives "ff". If MD5 is unavailable it
     * returns an empty string.
     */
    private fun EncryptPass(mPass: String): String {
        try {
            // Create MD5 Hash
            val digest = MessageDigest.getInstance("MD5")
            digest.update(mPass.toByteArray())
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = StringBuffer()
            for (i in messageDigest.indices) {

                var str = Integer.toHexString(0xFF and messageDigest[i].toInt())
                while (str.length < 2) {
                    str = "0$str"
                }
                hexString.append(str)
            }
            return hexString.toString()

        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            return ""
        }

    }

    fun callservice() {
        // The typed email and plain password are written to the Username and Password preferences
        // before the request.
        val editor = sp.edit()
        editor.putString("Username", mEmail)
        editor.putString("Password", mPass)
        editor.commit()


        // Loading dialog kept in dialog2; both the success parser and the error listener dismiss
        // it.
        dialog2 = Dialog(this)
        dialog2!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog2!!.setContentView(R.layout.custom_loading_poup)
        dialog2!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val text = dialog2!!.findViewById<View>(R.id.text_progress) as TextView
        text.text = resources.getString(R.string.loading_login)
        dialog2!!.setCanceledOnTouchOutside(false)
        dialog2!!.show()



        val url = "https://api.sample-host.example/live/api_v3/user/sign_in"
        Utils.Log("URL", "URL", url)

        // An empty push token or timezone in Constant is filled from the saved token or
        // "America/New_York" before the request is queued.
        if (StringUtils.isEmpty(Constant.REGISTRATION_KEY)) {
            Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "")
            if (StringUtils.isEmpty(Constant.REGISTRATION_KEY))
                Constant.REGISTRATION_KEY = ""
        }
        if (StringUtils.isEmpty(Constant.countrytimezone)) {
            Constant.countrytimezone = "America/New_York"
        }


        var params: MutableMap<String, String?> = HashMap()
        params["email"] = mEmail
        params["password"] = Encpass

        params["login_by"] = "iFax2"

        // The password hash is left out of the log
        Utils.Log("user/sign_in", "Params", (params - "password").toString())

        makeStringReq_callservice(Constant.Post, url, params as Map<String, String>)
        try {
            // After queuing, Fax.deviceIMEI is saved as udid_key when present; any failure here is
            // ignored.
            if (Fax.deviceIMEI != null) {
                sp.edit().putString("udid_key", Fax.deviceIMEI).commit()
            }

        } catch (e: Exception) {
        }

    }

    /**
     * Queues a Volley request whose form params are params1 and whose headers are the empty map
     * params. Success hands the body to the parsing overload below. Failure closes the loading
     * dialog and toasts not_responding when online and something when offline. It logs a string
     * like "500, message, error text" built from the status code, message and toString.
     */
    fun makeStringReq_callservice(method: Int, url: String?, params1: Map<String, String>?) {
        val params: MutableMap<String, String> = HashMap()
        var jsonReq: StringRequest? = null
        jsonReq = object : StringRequest(method, url, Response.Listener<String> { response ->
            Utils.Log("user/sign_in", "Response", response)
            makeStringReq_callservice(response!!)
        }, Response.ErrorListener { error ->
            VolleyLog.d("TAG", "Error: " + error.message)
            if (dialog2 != null && dialog2!!.isShowing) {
                dialog2!!.dismiss()
            }
            if (conec!!.CheckInternet()) {
                Toast.makeText(this@OutBoundWelcome, resources.getString(R.string.not_responding), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@OutBoundWelcome, resources.getString(R.string.something), Toast.LENGTH_SHORT).show()
            }
            var bug = ""
            if (error != null) {
                if (error.networkResponse != null)
                    bug += error.networkResponse.statusCode
                if (error.message != null)
                    bug += ", " + error.message
                bug += ", " + error.toString()
            }
            Utils.makeRequestErrorLogLogin(1, url, params, bug, "OutBoundWelcome2", this@OutBoundWelcome)
        }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String>? {
                return params1
            }


            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String>? {
                return params
            }

        }

        // Caching off; 120000 ms initial timeout, 3 retries, backoff multiplier 1.0.
        jsonReq.setShouldCache(false)
        jsonReq.retryPolicy = DefaultRetryPolicy(120000, 3, 1.0f)
        ApplicationController.instance?.addToRequestQueue(jsonReq)
    }

    /**
     * Parses a sign-in reply. The envelope is decoded as in onTaskComplete, keeping the raw text
     * on failure, and the loading dialog closes. A literal "error" shows a generic alert.
     */
    private fun makeStringReq_callservice(response: String) {
        var jsonString = response
        try {
            val jsonobj = JSONObject(jsonString)
            jsonString = URLDecoder.decode(jsonobj.getString("data"), "utf-8")
            jsonString = Utils.aes256Decription(jsonString)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        if (dialog2 != null) {
            if (dialog2!!.isShowing()) {
                dialog2!!.dismiss()
            }
        }

        if (StringUtils.isNotEmpty(jsonString)) {
            if (jsonString == "error") {
                if (!isFinishing) {
                    AlertShowNew(resources.getString(R.string.something), 0)
                }
            } else {
                try {
                    val jobj_main = JSONObject(jsonString)
                    val messageobj = jobj_main.getJSONObject("message")
                    val status = jobj_main.getInt("status")
                    val title = messageobj.getString("title")
                    val desc = messageobj.getString("desc")
                    // Status 1 starts GetFaxNumber and Getfaxmessage and takes GUID, auth_key and
                    // credits from the last data element. The email and hash are stored through
                    // cfun, Social_login is set to "false", and Home opens with a cleared task.
                    if (status == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java))
                        } else {
                            startService(Intent(this, GetFaxNumber::class.java))
                        }
                        Getfaxmessage(this)
                        val dataArray = jobj_main.getJSONArray("data")
                        var credits = "0"
                        for (i in 0 until dataArray.length()) {
                            val dataobj = dataArray.getJSONObject(i)
                            Constant.GUID = dataobj.getString("user_id")
                            Constant.auth_key = dataobj.getString("auth_key")
                            credits = dataobj.getString("credits")
                        }
                        cfun!!.StoreEmail(mEmail, Encpass, this)
                        val editor = sp.edit()
                        editor.putString("Social_login", "false")
                        editor.commit()
                        // Read after cfun.StoreEmail has run; true puts the credits in USER_CREDIT
                        // and false in USER_CREDIT_WITHOUT_LOGIN.
                        if (sp.getBoolean("faxisloggedin", false)) {
                            Constant.USER_CREDIT = credits
                        } else {
                            Constant.USER_CREDIT_WITHOUT_LOGIN = credits
                        }
                        Constant.CallHomeServices = true
                        val homeIntent = Intent(this, Home::class.java)
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        homeIntent.putExtra("fromlogin", "yes")
                        startActivity(homeIntent)
                    } else {
                        // Failure replies: each data element is checked, and one alert is shown
                        // per element.
                        val dataArray = jobj_main.getJSONArray("data")
                        for (i in 0 until dataArray.length()) {
                            val dataobj = dataArray.getJSONObject(i)
                            // 1256: offer to unlink the devices listed in the response
                            if (dataobj.getString("error_code").equals("1256", ignoreCase = true)) {
                                Constant.unlink_user_id = dataobj.getString("user_id")
                                Constant.unlink_auth_key = dataobj.getString("auth_key")
                                val devices = dataobj.getJSONArray("devices")
                                for (j in 0 until devices.length()) {
                                    val deviceobj = devices.getJSONObject(j)
                                    // Device ids are appended; unlink_device_list is emptied by
                                    // the device_unlink callbacks and replaced by the settings
                                    // reply.
                                    Constant.unlink_device_list.add(deviceobj.getString("device_id"))
                                }
                                AlertForDisconnect(title, desc)
                            } else {
                                AlertShow_new(title, desc)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // On a malformed reply result is set to "" and no dialog is shown, since the
                    // loading dialog is already closed.
                    result = ""
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Titled alert with an OK button.
     */
    private fun AlertShow_new(title: String, msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, arg1 -> dialog.dismiss() }

        val alert = builder.create()
        alert.show()
    }

    /**    Asks whether to unlink the devices already linked to the account  */
    private fun AlertForDisconnect(title: String, msg: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, arg1 -> dialog.dismiss() }
        builder.setPositiveButton(resources.getString(R.string.disconnect_devices)) { dialog, arg1 ->
            dialog.dismiss()
            // Confirming starts the unlink request at once; Cancel leaves the stored unlink data
            // as filled.
            DisconnectingDevices()
        }

        val alert = builder.create()
        alert.show()
    }

    private fun DisconnectingDevices() {
        // Shows a loading dialog in pd; both unlink callbacks dismiss it.
        pd = Dialog(this)
        pd!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pd!!.setContentView(R.layout.custom_loading_poup)
        pd!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val tv_msg = pd!!.findViewById(R.id.text_progress) as TextView
        tv_msg.text = resources.getString(R.string.loading_disconnect)
        pd!!.setCanceledOnTouchOutside(false)
        pd!!.show()

        Utils.Log("URL", "URL", "https://www.service.example/live/api_v3/user/device_unlink")
        var params: MutableMap<String, String> = HashMap()
        Utils.Loge("unlink_device_list", Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", ""))
        // unlink_ids is the list's toString with brackets and spaces removed: [a, b] becomes
        // "a,b", and an empty list becomes "".
        params.put("unlink_ids", Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", ""))
        Utils.Log("user/device_unlink", "Params", params!!.toString())
        makeStringReq_disconnect_service(Constant.Post, "https://www.service.example/live/api_v3/user/device_unlink", params)

    }

    /**
     * Posts unlink_ids with headers from Utils.Unlink_header(). Both outcomes clear
     * unlink_device_list, unlink_auth_key and unlink_user_id, so another attempt needs a new
     * sign-in reply to refill them.
     */
    fun makeStringReq_disconnect_service(method: Int, url: String?, params1: Map<String, String>) {
        val params: MutableMap<String, String> = HashMap()
        var jsonReq: StringRequest? = null
        jsonReq = object : StringRequest(method, url, Response.Listener<String> { response ->
            var jsonString = response
            try {
                val jsonobj = JSONObject(jsonString)
                jsonString = URLDecoder.decode(jsonobj.getString("data"), "utf-8")
                jsonString = Utils.aes256Decription(jsonString)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            Utils.Log("user/device_unlink", "Response", jsonString)
            if (pd != null) {
                if (pd!!.isShowing()) {
                    pd!!.dismiss()
                }
            }

            Constant.unlink_device_list.clear()
            Constant.unlink_auth_key = ""
            Constant.unlink_user_id = ""

            // The server title and desc are shown whatever the status; a reply that doesn't parse
            // shows nothing.
            try {
                val jobj_main = JSONObject(jsonString)
                val messageobj = jobj_main.getJSONObject("message")
                var status = jobj_main.getInt("status")
                AlertShow_new(messageobj.getString("title"), messageobj.getString("desc"))


            } catch (je: JSONException) {
            }

        }, Response.ErrorListener { error ->
            Constant.unlink_device_list.clear()
            Constant.unlink_auth_key = ""
            Constant.unlink_user_id = ""
            if (pd != null) {
                if (pd!!.isShowing()) {
                    pd!!.dismiss()
                }
            }
            VolleyLog.d("TAG", "Error: " + error.message)
            // The failure toast is the same generic message online or offline; the log gets the
            // empty params map, not the unlink ids.
            Toast.makeText(this@OutBoundWelcome, resources.getString(R.string.something), Toast.LENGTH_SHORT).show()
            var bug = ""
            if (error != null) {
                if (error.networkResponse != null)
                    bug += error.networkResponse.statusCode
                if (error.message != null)
                    bug += ", " + error.message
                bug += ", " + error.toString()
            }
            Utils.makeRequestErrorLog(1, url, params, bug, this@OutBoundWelcome)
        }) {

            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String>? {
                return params1
            }


            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String>? {
                return Utils.Unlink_header()
            }

        }

        jsonReq.setShouldCache(false)
        jsonReq.retryPolicy = DefaultRetryPolicy(120000, 3, 1.0f)
        ApplicationController.instance?.addToRequestQueue(jsonReq)
    }


    /**
     * Each target is in its own try, so a null focus view or an unset field skips only that one.
     */
    private fun hideKeyBoard() {

        val view = this.currentFocus

        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editEmail!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editPass!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    ///requirement to implement an interface in class level
    override fun onTaskCompleted(response: String?, serviceCode: Int) {
        // AsyncTaskListener callback: any non-empty response is parsed as a sign-in reply.
        if (StringUtils.isNotEmpty(response))
            makeStringReq_callservice(response.toString())
    }

    private fun callSettingPage() {

        // Home is started with CLEAR_TOP and call_Setting "true", this screen finishes, and the
        // transition animation is turned off.
        var homeIntent = Intent(this, Home::class.java)
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("call_Setting", "true");
        startActivity(homeIntent)
        finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overridePendingTransition(0, 0)
        }
    }


	private var productID: String? = null
	private val importance = 0
	private var productId: String? = null
	private var productprice: String? = null
	private var productid: String? = null
	private var startIndex = 0
	private var outBoundLastSelectedPack: String? = null
	private val paymentUrl: String? = null
	private val postToPaymentURL: String? = null
	/**
	 * AsyncTask with an empty doInBackground, so onPostExecute runs on the main thread right after
	 * it and the request is queued from there. It posts productName and purchaseFrom;
	 * onTaskComplete's 1234567 branch handles that task code. Started only after a status 1 reply
	 * to Subscription_Purchase.
	 */
	inner class PaywallPurchaseTracking(private val productName: String, private val purchaseFrom: String) : AsyncTask<Void, Void, Void>() {

	    override fun onPreExecute() {
	        super.onPreExecute()
	        Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ")
	        // A new dialog is made only when none is showing, so the one from the purchase step is
	        // reused.
	        if (mPaymentProcess == null || !mPaymentProcess!!.isShowing) {
	            mPaymentProcess = Dialog(this@OutBoundWelcome, R.style.AppTheAppBaseTheme11)
	            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
	            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
	            mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
	            mPaymentProcess!!.setCancelable(false)
	            mPaymentProcess!!.show()
	        }

	    }

	    override fun doInBackground(vararg params: Void): Void? {
	        return null
	    }

	    override fun onPostExecute(aVoid: Void?) {
	        super.onPostExecute(aVoid)
	        Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ")
	        val purchaseTrackingURL = "https://www.service.example/live/api_v3/paywall_purchase_tracking" // for live
	        Log.e(TAG, "PayWallPurchaseTracking: url $purchaseTrackingURL")
	        val params = HashMap<String, String>()
	        params["productName"] = productName
	        params["purchaseFrom"] = purchaseFrom

	        Log.e(TAG, "PayWallPurchaseTracking params$params")
	        val postParam = JSONObject(params)
	        // The plain JSON is saved as Request_Params_tracking in Pending_Payment before it is
	        // sent.
	        val prefs = getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
	        val editor = prefs.edit()
	        editor.putString("Request_Params_tracking", postParam.toString())
	        editor.commit()
	        try {
	            val url = URLEncoder.encode(Utils.aes256Encryption(postParam.toString()), "utf-8")
	            val params2 = HashMap<String, String>()
	            params2["data"] = url
	            Utils.Loge("PaywallPurchaseTracking params", "$params2")
	            // Offline, the request is not sent: a toast shows and the dialog closes, with no
	            // retry here.
	            if (conec!!.CheckInternet()) {
	                // 1234567 is the request code of the tracking response
	                requestListener!!.makeRequest_with_header(Constant.Post, purchaseTrackingURL, params2, 1234567)
	            } else {
	                Toast.makeText(this@OutBoundWelcome, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
	                try {
	                    if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
	                        mPaymentProcess!!.dismiss()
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



	/**
	 * Sends the store receipt for the bought subscription, task code 12345, using
	 * paymentsignature, orderId and confirmresult from the billing result. Like
	 * PaywallPurchaseTracking, it does nothing in the background and builds and queues the request
	 * in onPostExecute.
	 */
	inner class Subscription_Purchase : AsyncTask<Void, Void, Void>() {
	    override fun onPreExecute() {
	        super.onPreExecute()
	        // When the billing step's dialog is still up it is reused and onPreExecute returns
	        // early.
	        if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
	            Utils.Loge("GooglePurchase: ", "-------------------\n onPreExecute")
	            return
	        }
	        mPaymentProcess = Dialog(this@OutBoundWelcome, R.style.AppTheAppBaseTheme11)
	        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
	        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
	        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
	        mPaymentProcess!!.setCancelable(false)
	        mPaymentProcess!!.show()
	        Utils.Loge("GooglePurchase: ", "-------------------\n onPreExecute")
	    }

	    override fun doInBackground(vararg params: Void?): Void? {
	        return null
	    }

	    override fun onPostExecute(aVoid: Void?) {
	        super.onPostExecute(aVoid)
	        Utils.Loge("GooglePurchase: ", "-------------------\n onPostExecute")
	        val params = HashMap<String, String?>()
	        var base64EncodedString = ""
	        try {
	            // confirmresult!! throws when the original JSON is absent. URL_SAFE uses '-' and
	            // '_' in place of '+' and '/'; NO_WRAP is not set, so line breaks stay in the
	            // output.
	            val utfEncodeData = confirmresult!!.toByteArray(charset("UTF-8"))
	            base64EncodedString = android.util.Base64.encodeToString(utfEncodeData, android.util.Base64.URL_SAFE)
	        } catch (e: UnsupportedEncodingException) {
	            e.printStackTrace()
	        }

	        params["signed_data"] = base64EncodedString
	        params["signature"] = paymentsignature
	        params["payment_by"] = Constant.PaybyGoogle
	        params["product_name"] = outboundProductValue
	        params["transaction_id"] = orderId
	        params["payment_for"] = Constant.PaybySubscription
	        // sandbox is always "0"; payment_by and payment_for match the values used in the
	        // transaction logs.
	        params["sandbox"] = "0"
	        Utils.Loge("Subscription_params", params.toString())
	        val postParam = JSONObject(params)
	        // Saved as Request_Params_OB before sending; the 12345 branch empties it once a
	        // non-"error" reply arrives, so it stays set until then.
	        val prefs = getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
	        val editor = prefs.edit()
	        editor.putString("Request_Params_OB", postParam.toString())
	        editor.commit()
	        try {
	            val url = URLEncoder.encode(Utils.aes256Encryption(postParam.toString()), "utf-8")
	            val params2: MutableMap<String, String?> = HashMap()
	            params2["data"] = url
	            Utils.Loge("Subscription_params", params2.toString())

	            // Offline, the receipt is not sent: a toast shows, the dialog closes, and the
	            // saved copy stays in preferences.
	            if (conec!!.CheckInternet()) {
	                // 12345 is the request code of the subscription purchase response
	                requestListener!!.makeRequest_with_header(Constant.Post, "https://www.service.example/live/api_v3/outbound/purchase_subscription", params2, 12345)
	            } else {
	                Toast.makeText(this@OutBoundWelcome, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
	                try {
	                    if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
	                        mPaymentProcess!!.dismiss()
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
