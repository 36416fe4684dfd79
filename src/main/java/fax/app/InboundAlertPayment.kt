/*
 * Runs a Google Play subscription purchase for an inbound fax number and carries it through server
 * verification. onCreate reads the extras, and filldata uses the "Classname" extra to choose
 * between a new-number flow and an update flow; both launch BillingCommon for a result.
 * onActivityResult handles each billing result code. On a new-number success it calls
 * verify_payment, whose status-1 reply is kept in Constant.inPayWallObject and starts
 * PaywallPurchaseTracking. The tracking reply reaches onTaskComplete, which reads ib_id from that
 * stored object and lets mTransactionHandlernew record the transaction and open GetUniquenum,
 * while the update flow goes through mTransactionHandler_paypal1 to UpdateSubscription.
 * mPaymentProcess is the progress dialog shared by these steps, and the Pending_Payment
 * preferences keep request parameters until a reply clears them.
 */
package fax.app

import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.StrictMode
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.databases.DBAdapter
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.HashMap
import java.util.Locale

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements APITaskListener so that replies to requests sent through requestListener, such as the
 * paywall tracking call, come back to onTaskComplete together with the task type given when the
 * request was made.
 */
class InboundAlertPayment : AppCompatActivity(), APITaskListener {
    var alertDialog: AlertDialog? = null
    var bundle: Bundle? = null
    var cic: CheckInternetConnection? = null
    var cfun: CreateFunction? = null
    lateinit var sp: SharedPreferences
    /**
     * Screen size in pixels, read in onCreate and later used to size the window of the offer
     * dialog.
     */
    var height = 0
    var width = 0
    var country_id: String? = null
    var state_id: String? = null
    /**
     * Progress dialog shared by every purchase step. Each path that ends a step checks for null
     * and isShowing before dismissing it, and onActivityResult recreates it when verification
     * needs it again.
     */
    var mPaymentProcess: Dialog? = null
    /**
     * filldata runs the update purchase only while this is 0; any other value shows the server
     * error dialog instead of launching billing.
     */
    var chkBlockInt = 0
    /**
     * The signature, orderId and confirmresult (the original purchase JSON) are filled from the
     * billing result extras mSignature, mOrderId and mOriginalJson in onActivityResult. They are
     * read later by verify_payment, the transaction record and the update handler.
     */
    var paymentsignature: String? = null
    /**
     * Product id handed to BillingCommon. On success the returned mSku must match it, ignoring
     * case, before verification or the update hand-off starts.
     */
    var ProductValue: String? = ""
    var orderId: String? = null
    /**
     * Read from the "Classname" extra. "IncomSub" runs the new-number path and "IncomSubUpdate"
     * the update path, both compared ignoring case; any other value starts no purchase.
     */
    var whichClass: String? = ""
    var FAXNumber: String? = ""
    /**
     * When this is "1", the "faxnumber" extra is read and later passed on to GetUniquenum.
     */
    var ischoice: String? = ""
    /**
     * ib_id is set from the verified purchase data in onTaskComplete and passed to GetUniquenum.
     * ib_id_extend comes from the "ib_id" extra on the update path and goes to UpdateSubscription.
     */
    var ib_id: String? = null
    var ib_id_extend: String? = null
    var duration: String? = null
    var TAG = "InboundAlertPayment"
    var paymenttype = ""
    /**
     * Guard so that a purchase is launched only once. It is cleared just before paybyGoogle and
     * set back to true when the connection check fails or when a transaction handler runs.
     */
    var Clickpayment = true
    var product_price: String? = null
    var confirmresult: String? = null
    var purchaseToken: String? = null
    /**
     * Read by the cancel listener in cancel_payment. cancel_payment sets it to false first, so a
     * cancel there finishes the activity unless something sets it to true in between.
     */
    var open = false
    /**
     * The pattern always keeps two decimals, so 5 formats as "5.00". onCreate gives it US symbols
     * so that the decimal separator is a dot whatever the device locale.
     */
    private val myCustDecFormatter = DecimalFormat("########.00")
    var position = 2
    var requestListener: RequestListener? = null
    /**
     * Read from the "free_trial" extra; Bundle.getInt returns 0 when the key is missing. A value
     * of 0 selects the free-trial analytics event after a successful purchase.
     */
    var free_trial: Int? = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sendfax)
        myCustDecFormatter.decimalFormatSymbols = DecimalFormatSymbols(Locale.US)
        cic = CheckInternetConnection(this)
        cfun = CreateFunction(this)
        requestListener = RequestListener(this)
        // Removes StrictMode thread checks for the main thread, so disk or network work done on it
        // is neither reported nor penalised.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        Clickpayment = true
        bundle = getIntent().extras
        // Each extra sits in its own try, so a missing bundle (the !! throws) leaves the field at
        // its default instead of aborting onCreate.
        try {
            whichClass = bundle!!.getString("Classname")
        } catch (e:Exception) {
            e.localizedMessage
        }
        try {
            free_trial = bundle!!.getInt("free_trial")
        } catch (e:Exception) {
            e.localizedMessage
        }

        Utils.Loge("whichClass", "whichClass $whichClass")
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        // IsLoggedin is a companion field, so this value is shared through
        // InboundAlertPayment.IsLoggedin rather than held per instance.
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        val displaymetrics = DisplayMetrics()
        // The window size is read before filldata so that the offer dialog, which may be shown
        // after the billing result, can cover the full screen.
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        height = displaymetrics.heightPixels
        width = displaymetrics.widthPixels
        filldata()
    }

    /**
     * Nothing starts unless Fax.deviceIMEI is non-empty; otherwise AlertShow reports an
     * unauthorised device and sends the user to Home. The progress dialog is shown before billing
     * launches and stays open while BillingCommon runs, until onActivityResult dismisses it.
     */
    private fun filldata() {
        if (Fax.deviceIMEI!!.isNotEmpty()) {
            try {
                duration = bundle!!.getString("duration")
                state_id = bundle!!.getString("state_id")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Utils.Loge("paymenttype", "paymenttype $paymenttype")
            // The dialog has no title, a transparent background and cannot be cancelled, so the
            // user cannot close it while the purchase is in progress.
            mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()
            ProductValue = bundle!!.getString("ProductValue")
            product_price = bundle!!.getString("new_paypal_price")

            // New-number path: ischoice, the optional fax number and country_id are kept for the
            // GetUniquenum hand-off after verification.
            if (whichClass.equals("IncomSub", ignoreCase = true)) {
                ischoice = bundle!!.getString("ischoice")
                if (ischoice.equals("1", ignoreCase = true)) {
                    FAXNumber = bundle!!.getString("faxnumber")
                }
                country_id = bundle!!.getString("country_id")
                // The connection is checked both before and after the Clickpayment guard is taken.
                // Both failure branches dismiss the progress dialog and show a toast, but only the
                // inner branch resets the guard to true.
                if (cic!!.CheckInternet()) {
                    if (Clickpayment) {
                        Clickpayment = false
                        if (cic!!.CheckInternet()) {
                            paybyGoogle()
                        } else {
                            if (mPaymentProcess != null) if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
                            Clickpayment = true
                            Toast.makeText(
                                applicationContext,
                                resources.getString(R.string.no_internet),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } else {
                    if (mPaymentProcess != null) if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
                    Toast.makeText(
                        applicationContext,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_LONG
                    ).show()
                }
            } else if (whichClass.equals("IncomSubUpdate", ignoreCase = true)) {
                // Update path: the existing number's id is stored as ib_id_extend so that
                // mTransactionHandler_paypal1 can pass it to UpdateSubscription.
                ib_id_extend = bundle!!.getString("ib_id")
                FAXNumber = bundle!!.getString("faxnumber")
                if (chkBlockInt == 0) {
                    if (cic!!.CheckInternet()) {
                        if (Clickpayment) {
                            Clickpayment = false
                            if (cic!!.CheckInternet()) {
                                paybyGoogle()
                            } else {
                                if (mPaymentProcess != null) if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
                                Clickpayment = true
                                Toast.makeText(
                                    applicationContext,
                                    resources.getString(R.string.no_internet),
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                    } else {
                        if (mPaymentProcess != null) if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
                        Toast.makeText(
                            applicationContext,
                            resources.getString(R.string.no_internet),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    if (mPaymentProcess != null) if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
                    AlertShowConneProblem(resources.getString(R.string.server_error))
                }
            }
        } else {
            val not_auth: String = resources.getString(R.string.device_not_auth)
            AlertShow(not_auth)
        }
    }

    /**
     * Returns false without calling super for any key, so the superclass key handling is not run
     * here and the back key is only logged.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Utils.Loge("onkeydown", "onKeyDown")
        }
        return false
    }

    /**
     * Logs a start-of-purchase transaction entry and an analytics event, then opens BillingCommon
     * with the product id and purchase type "subs". The outcome comes back to onActivityResult
     * under SUB_REQUEST_CODE.
     */
    private fun paybyGoogle() {
        requestListener!!.makeRequest_payment_transactionLog(
            ProductValue,
            Constant.startPurchase,
            Constant.PaybyGoogle,
            "auto_new_number",
            product_price
        )
        Log.e("ProductValue", ProductValue + "")

        ApplicationController.createFirebaseGenericEvents(
            Constant.ib_fax_purchasing,
            "View",
            "InboundAlertpayment"
        )
        val intent = Intent(this, BillingCommon::class.java)
        intent.putExtra("purchaseItem", ProductValue)
        intent.putExtra("purchaseType", "subs")
        startActivityForResult(intent, SUB_REQUEST_CODE)
    }

    /**
     * Asks the user to confirm giving up the purchase. Both buttons call cancel(), which fires the
     * cancel listener; with open false, that listener sets Constant.fromalert and finishes, so
     * either choice closes the activity. The back button also sets Constant.IsPurchasefailed when
     * from equals the google string, which is what onActivityResult passes.
     */
    fun cancel_payment(from: String) {
        open = false
        val builder1 = AlertDialog.Builder(this)
        builder1.setTitle(resources.getString(R.string.confirmation_required))
        builder1.setMessage(resources.getString(R.string.fax_number_purchase_cancel))
        builder1.setPositiveButton(resources.getString(R.string.confirm)) { dialog, i -> dialog.cancel() }
        builder1.setNegativeButton(resources.getString(R.string.back)) { dialog, whichButton ->
            dialog.cancel()
            try {
                if (from.equals(resources.getString(R.string.google), ignoreCase = true)) {
                    Constant.IsPurchasefailed = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        builder1.setOnCancelListener {
            if (open) it.dismiss() else {
                Constant.fromalert = true
                finish()
            }
        }
        val alert1 = builder1.create()
        alert1.show()
    }

    /**
     * Clears Constant.from_incomingnumber, opens Home without a transition animation, then
     * finishes with fromalert set.
     */
    private fun CallHomeMenu() {
        Constant.from_incomingnumber = false
        var intent = Intent(applicationContext, Home::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
        startActivity(intent)
        overridePendingTransition(0, 0)
        Constant.fromalert = true
        finish()
    }

    /**
     * Non-cancelable dialog for a message sent by the server; OK sets fromalert and finishes. An
     * exception from show, for example once the window is gone, is dropped.
     */
    fun Alert_new(title: String?, msg: String?) {
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(title).setCancelable(false)
            .setMessage(msg).setPositiveButton(
                resources.getString(R.string.ok)
            ) { dialog, which ->
                dialog.dismiss()
                Constant.fromalert = true
                finish()
            }.create()
        try {
            alertDialog.show()
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * Writes one local purchase record through DBAdapter, opening the database before the insert
     * and closing it after. The fax number is stored only when Constant.INBOUNDSERVICE equals
     * Constant.newAPI, ignoring case; otherwise an empty string takes its place.
     */
    private fun addTransaction(
        trial: String,
        provider: String,
        paymentToken: String?,
        signed_data: String?,
        paymentSignature: String?
    ) {
        val mDbHelper = DBAdapter(this)
        mDbHelper.open()
        if (Constant.INBOUNDSERVICE.equals(Constant.newAPI, ignoreCase = true)) {
            mDbHelper.addTransaction(
                provider,
                FAXNumber,
                trial,
                paymentToken,
                signed_data,
                paymentSignature
            )
        } else {
            mDbHelper.addTransaction(provider, "", trial, paymentToken, signed_data, paymentSignature)
        }
        mDbHelper.close()
    }

    /**
     * Used for the unauthorised-device, failed-payment and technical-problem messages. OK marks
     * the purchase as failed and goes to Home, while cancelling with back or an outside touch only
     * finishes.
     */
    private fun AlertShow(msg: String?) {
        val alert = AlertDialog.Builder(this)
        alert.setMessage(msg)
            .setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
                dialog.dismiss()
                Constant.IsPurchasefailed = true
                CallHomeMenu()
            }
            .setOnCancelListener {
                Constant.fromalert = true
                finish()
            }
        val alert1 = alert.create()
        try {
            alert1.show()
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * OK asks AccountManager to add an account of type "com.google", passing this activity so that
     * the system account screen can start, then finishes; cancelling only finishes.
     */
    fun alert1(messages: String?) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(messages)
            .setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
                dialog.dismiss()
                val am = AccountManager.get(this)
                am.addAccount(
                    "com.google",
                    null,
                    null,
                    null,
                    this,
                    null,
                    null
                )
                Constant.fromalert = true
                finish()
            }
            .setOnCancelListener {
                Constant.fromalert = true
                finish()
            }
        val alert: AlertDialog = alertDialog.create()
        try {
            alert.show()
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * OK returns to Home through CallHomeMenu, while cancelling finishes without opening Home.
     */
    fun AlertShowBlockUser(msg: String?) {
        val alert = AlertDialog.Builder(this)
        alert.setMessage(msg).setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, which ->
            dialog.dismiss()
            CallHomeMenu()
        }.setOnCancelListener {
            Constant.fromalert = true
            finish()
        }
        val alert1 = alert.create()
        try {
            alert1.show()
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * Same behaviour as AlertShowBlockUser; filldata uses it when chkBlockInt is not 0.
     */
    fun AlertShowConneProblem(msg: String?) {
        val alert = AlertDialog.Builder(this)
        alert.setMessage(msg).setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, which ->
            dialog.dismiss()
            CallHomeMenu()
        }.setOnCancelListener {
            Constant.fromalert = true
            finish()
        }
        val alert1 = alert.create()
        try {
            alert1.show()
        } catch (ignored: java.lang.Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
    }

    @SuppressLint("ApplySharedPref")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SUB_REQUEST_CODE) {
            when (resultCode) {
                // Code 1 dismisses the progress dialog, then shows either the one-time offer
                // banner or the cancel confirmation.
                1 -> {
                    if (mPaymentProcess != null) {
                        if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
                    }
                    // The offer banner is shown only once
                    val purchaseOffer = getSharedPreferences("inbound_offer", 0)
                    // The banner appears only when the flag is not yet set,
                    // Constant.ib_subscription is 0 and Constant.fromInboundWelcome is false.
                    // inbound_offer_banner(true) sets the flag, so a later code 1 shows
                    // cancel_payment instead.
                    if (!purchaseOffer.getBoolean("inbound_offer", false)
                        && Constant.ib_subscription == 0 && !Constant.fromInboundWelcome
                    ) {
                        inbound_offer_banner(true)
                    } else {
                        cancel_payment(getString(R.string.google))
                    }
                }
                // Code 3 shows a dialog asking the user to add a Google account; its OK button
                // finishes.
                3 -> {
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    val failed = resources.getString(R.string.Oops)
                    val alert = resources.getString(R.string.addgoogleaccount)
                    AlertGoogleAccount(failed, alert)
                }
                // Code 7 closes the activity without any message.
                7 -> {
                    if (mPaymentProcess != null) {
                        if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
                    }
                    Constant.fromalert = true
                    finish()
                }
                -1 -> {
                    // A success result without data only dismisses the progress dialog.
                    if (data != null) {
                        paymentsignature = data.getStringExtra("mSignature")
                        orderId = data.getStringExtra("mOrderId")
                        confirmresult = data.getStringExtra("mOriginalJson")
                        val sku = data.getStringExtra("mSku")
                        ApplicationController.appsFlyerEvent(
                            this,
                            product_price,
                            ProductValue,
                            orderId!!
                        )

                        // A non-zero free_trial logs two payment-done events; 0 logs the
                        // free-trial payment event instead.
                        if (free_trial != 0) {
                            ApplicationController.createFirebaseGenericEvents(
                                Constant.ib_fax_payment_done,
                                "View", "InboundAlertpayment"
                            )
                            ApplicationController.createFirebaseGenericEvents(
                                Constant.ib_subsc_screen_payment_done,
                                "View", "InboundAlertpayment"
                            )
                        } else {
                            ApplicationController.createFirebaseGenericEvents(
                                Constant.ib_free_trial_screen_payment_done,
                                "View", "InboundAlertpayment"
                            )
                        }

                        // An exact, case-sensitive match on either of the two listed product ids
                        // logs the monthly plan event; every other product logs the yearly one.
                        if (ProductValue.equals(
                                "fax_app_fax_number_trial_1_01",
                                ignoreCase = false
                            ) || ProductValue.equals(
                                "fax_app_fax_number_1_01_1",
                                ignoreCase = false
                            )
                        ) {
                            ApplicationController.createFirebaseGenericEvents(
                                Constant.inbound_plan_purchased_monthly,
                                "View", "InboundAlertpayment"
                            )
                        } else {
                            ApplicationController.createFirebaseGenericEvents(
                                Constant.inbound_plan_purchased_yearly,
                                "View", "InboundAlertpayment"
                            )
                        }

                        // The same transaction log call as in paybyGoogle, now with the success
                        // status.
                        requestListener!!.makeRequest_payment_transactionLog(
                            ProductValue,
                            Constant.successPurchse,
                            Constant.PaybyGoogle,
                            "auto_new_number",
                            product_price
                        )
                        // The returned SKU must equal ProductValue, ignoring case; on a mismatch
                        // the progress dialog is only dismissed and the activity stays open.
                        if (sku.equals(ProductValue, ignoreCase = true)) {
                            ApplicationController.createFirebaseGenericEvents(
                                Constant.monthly_fee_payment_done,
                                "View", "InboundAlertPayment"
                            )
                            if (whichClass.equals("IncomSub", ignoreCase = true)) {
                                // Recreates the progress dialog when it is missing or hidden,
                                // because verify_payment's reply handlers expect to dismiss it.
                                if (mPaymentProcess == null || !mPaymentProcess!!.isShowing) {
                                    mPaymentProcess =
                                        Dialog(this, R.style.AppTheAppBaseTheme11)
                                    mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                                    mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                                    mPaymentProcess!!.setCancelable(false)
                                    mPaymentProcess!!.show()
                                }
                                if (cic!!.CheckInternet()) {
                                    verify_payment()
                                } else {
                                    if (mPaymentProcess != null) if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
                                    Toast.makeText(
                                        applicationContext,
                                        resources.getString(R.string.no_internet),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } else if (whichClass.equals(
                                    "IncomSubUpdate",
                                    ignoreCase = true
                                )
                            ) {
                                // The update path does not call verify_payment here; it hands the
                                // purchase data straight to UpdateSubscription through the
                                // handler.
                                mTransactionHandler_paypal1.sendEmptyMessage(1)
                            }
                        } else {
                            if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                        }
                    } else {
                        if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    }
                }
                else -> {
                    // Any other code, including Activity.RESULT_CANCELED (0), dismisses the dialog
                    // and finishes.
                    if (mPaymentProcess != null) {
                        if (mPaymentProcess!!.isShowing)
                            mPaymentProcess!!.dismiss()
                    }
                    Constant.fromalert = true
                    finish()
                }
            }
        }
    }

    /**
     * OK sets fromalert and finishes; the dialog shows the given title and message.
     */
    private fun AlertGoogleAccount(title: String, msg: String) {
        val alert = AlertDialog.Builder(this)
        alert.setTitle(title)
        alert.setMessage(msg)
        alert.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()
            Constant.fromalert = true
            finish()
        }
        val alert1 = alert.create()
        alert1.show()
    }

    /**
     * Records that the offer was shown, then shows a full-screen offer dialog. With isForInbound
     * true, the flag goes to the "inbound_offer" file that onActivityResult reads; with false, the
     * same key goes to the "welcome_offer" file instead. commit writes synchronously, so the flag
     * is stored before the dialog appears.
     */
    private fun inbound_offer_banner(isForInbound: Boolean) {
        if (isForInbound) {
            val sharedPreference: SharedPreferences =
                getSharedPreferences("inbound_offer", 0)
            val editor: SharedPreferences.Editor = sharedPreference.edit()
            editor.putBoolean("inbound_offer", true)
            editor.commit()
        } else {
            val sharedPreference: SharedPreferences =
                getSharedPreferences("welcome_offer", 0)
            val editor: SharedPreferences.Editor = sharedPreference.edit()
            editor.putBoolean("inbound_offer", true)
            editor.commit()
        }
        // Create Dialog Box
        val getInboundOfferDialog = Dialog(this, R.style.mynew)
        // Not cancelable, so only the close image or the two offer views leave the dialog.
        getInboundOfferDialog.setCancelable(false)
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.offer_layout, null)

        val btnCancelDialog = view.findViewById<ImageView>(R.id.btnCancelDialog)
        val txtfreeDay = view.findViewById<TextView>(R.id.txtfreeDay)
        val txtgetdayfree = view.findViewById<TextView>(R.id.txtgetdayfree)
        val txtoffertext = view.findViewById<TextView>(R.id.txtoffertext)
        val imgstarOffer = view.findViewById<ImageView>(R.id.imgstarOffer)
        val btnGetOffer = view.findViewById<TextView>(R.id.btnGetOffer)
        val txtOfferprice = view.findViewById<TextView>(R.id.txtOfferprice)
        val txtofferprice = view.findViewById<TextView>(R.id.txtofferprice)
        val getofferRelative = view.findViewById<RelativeLayout>(R.id.getofferRelative)

        // Both the button and its surrounding layout play the bounce animation, clear
        // fromInboundWelcome, set fromOffer and open Home. The activity finishes right after the
        // animation starts.
        btnGetOffer.setOnClickListener {
            getofferRelative.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce_effect))
            Constant.fromInboundWelcome = false
            Constant.fromOffer = true
            val signup = Intent(applicationContext, Home::class.java)
            signup.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            signup.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            startActivity(signup)
            overridePendingTransition(0, 0)
            finish()
        }
        getofferRelative.setOnClickListener {
            getofferRelative.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bounce_effect))
            Constant.fromInboundWelcome = false
            Constant.fromOffer = true
            val signup = Intent(applicationContext, Home::class.java)
            signup.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            signup.flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
            startActivity(signup)
            overridePendingTransition(0, 0)
            finish()
        }

        // Always prints two decimals, for example 14.9 as "14.90".
        val df = DecimalFormat("0.00")
        df.maximumFractionDigits = 2

        txtgetdayfree.text = resources.getString(R.string.getsevendayfree)
        txtfreeDay.text = resources.getString(R.string.sevendayfree)
        imgstarOffer.setImageResource(R.drawable.star)
        txtoffertext.text = resources.getString(R.string.receiveunlimitedfaxes)
        var inboundCurrencyCode = resources.getString(R.string.dollar)
        var price_with_symbol: String? = null
        var conversionprice: String? = null

        // The currency symbol is the first character of the first product's formatted price, for
        // example "€" from "€14.99". With no products it stays the dollar string resource.
        if (Constant.InboundArrayList != null && Constant.InboundArrayList!!.isNotEmpty()) {
            price_with_symbol = Constant.InboundArrayList!![0].price
            inboundCurrencyCode = price_with_symbol.substring(0, 1)
        }

        // For a non-USD country, the amount is priceAmountMicros divided by 1,000,000: 14990000
        // micros gives "14.99". It is shown as the symbol, the amount and the perMonth string,
        // with a space on each side.
        if (!Constant.CountryCurrency.equals("USD", ignoreCase = true) && Constant.InboundArrayList != null && Constant.InboundArrayList!!.isNotEmpty()) { /* If currency is not dollar*/
            conversionprice =
                " ${inboundCurrencyCode}${(df.format(Constant.InboundArrayList!![0].priceAmountMicros.toString().toFloat() / 1000000))}${resources.getString(R.string.perMonth)} "
        } else {
            // For USD, or when the product list is null or empty, a fixed price string is shown instead of
            // the store price.
            conversionprice = "$17.99/mo"
        }

        txtofferprice.text = conversionprice
        txtOfferprice.text = conversionprice

        btnCancelDialog.setOnClickListener {
            getInboundOfferDialog.dismiss()
            Constant.fromalert = true
            finish()
        }
        // First sizes the window to the stored screen size; setLayout then makes it match its
        // parent after the content is set.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(getInboundOfferDialog.window!!.attributes)
        lp.width = width
        lp.height = height
        getInboundOfferDialog.window!!.attributes = lp
        getInboundOfferDialog.setContentView(view)
        getInboundOfferDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        // Shown only while the activity is not finishing, and any exception from show is ignored.
        try {
            if (!isFinishing) {
                getInboundOfferDialog.show()
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * Reports the product name and the purchase source to the paywall tracking endpoint after a
     * verified payment. doInBackground does nothing, so the request is built and queued in
     * onPostExecute on the main thread. The reply arrives in onTaskComplete with task type
     * 12345678.
     */
    inner class PaywallPurchaseTracking(private val productName: String, private val purchaseFrom: String) :
        AsyncTask<Void, Void, Void>() {
        override fun onPreExecute() {
            super.onPreExecute()
            Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ")
            if (mPaymentProcess == null) {
                if (!mPaymentProcess!!.isShowing) {
                    mPaymentProcess = ProgressDialog(
                        this@InboundAlertPayment,
                        R.style.MyTheme
                    )
                    mPaymentProcess!!.setCanceledOnTouchOutside(false)
                    mPaymentProcess!!.show()
                }
            }
        }

        /**
         * No background work; the task only orders the UI-thread callbacks.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        @SuppressLint("ApplySharedPref")
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ")
            val url = "https://api.service.example/live/api_v3/paywall_purchase_tracking"

            Log.e(TAG, "PayWallPurchaseTracking: url $url")

            val params = HashMap<String, String>()
            params["productName"] = productName
            params["purchaseFrom"] = purchaseFrom

            Log.e(TAG, "PayWallPurchaseTracking params$params")

            // The JSON is saved under "Request_Params_tracking" in Pending_Payment with commit
            // before sending, so the parameters stay on disk whether or not the request succeeds.
            var jsonObj: JSONObject = JSONObject(params as Map<*, *>)
            val savePendingRequestCredit: SharedPreferences =
                getSharedPreferences("Pending_Payment", 0)
            var editor: SharedPreferences.Editor = savePendingRequestCredit.edit()
            editor.putString(
                "Request_Params_tracking",
                jsonObj.toString()
            )
            editor.commit()

            try {
                // The payload is the JSON encrypted by Utils.aes256Encryption and then
                // URL-encoded, sent as the single "data" field.
                val enc = URLEncoder.encode(
                    Utils.aes256Encryption(jsonObj.toString()),
                    "utf-8"
                )

                val params1 = HashMap<String, String>()
                params1["data"] = enc
                Utils.Loge("Subscription_params", "$params1")

                // 12345678 is the task type that onTaskComplete checks to recognise this reply.
                if (cic!!.CheckInternet()) {
                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        url,
                        params1,
                        12345678
                    )
                } else {
                    // Without a connection, the user gets a toast and the progress dialog is
                    // dismissed, but nothing continues the purchase flow and the activity stays
                    // open.
                    Toast.makeText(
                        this@InboundAlertPayment,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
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

    /**
     * Posts the purchase to the verify_payment endpoint. A status-1 reply is stored and starts
     * PaywallPurchaseTracking; any other status shows the server's title and description. It must
     * run after onActivityResult has filled paymentsignature, confirmresult and orderId.
     */
    private fun verify_payment() {
        val product = ProductValue
        Log.e(TAG, "verify_payment: product $product")
        val params = HashMap<String, String?>()
        params["product_name"] = ProductValue
        params["payment_by"] = Constant.PaybyGoogle
        // The server expects the signature in a URL-safe form
        paymentsignature = paymentsignature!!.replace("/", "_")
            .replace("=", ",").replace("+", "-").replace("\n", "")
        params["signature"] = paymentsignature
        try {
            // Base64.URL_SAFE already uses - and _, so the replace calls only change the "="
            // padding to "," and remove the line breaks Base64 adds every 76 characters when
            // NO_WRAP is not set.
            var sig: String =
                Base64.encodeToString(confirmresult!!.toByteArray(charset("UTF-8")), Base64.URL_SAFE)
            sig = sig.replace("/", "_").replace("=", ",").replace("+", "-").replace("\n", "")
            params["signed_data"] = sig
            params["transaction_id"] = orderId
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Fixed fields sent with every verification: receipt status "verified", sandbox "0" and
        // transaction_log "0".
        params["local_receipt_status"] = "verified"
        params["sandbox"] = "0"
        params["amount"] = product_price
        params["payment_for"] = "auto_new_number"
        params["transaction_log"] = "0"
        // getParams fills this map with the encrypted "data" field; the error listener passes the
        // same map to the error log.
        val requestParams = HashMap<String, String?>()
        val request: StringRequest = object : StringRequest(
            Constant.Post, "https://api.service.example/live/api_v3/user/verify_payment",
            Response.Listener { result ->
                var result = result
                try {
                    // The reply is trimmed, then its "data" field is URL-decoded and decrypted. If
                    // the JSON parse or the decoding fails, result keeps the raw text.
                    result = result.trim { it <= ' ' }
                    val endRes = JSONObject(result)
                    result = URLDecoder.decode(endRes.getString("data"), "utf-8")
                    result = Utils.aes256Decription(result)
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                try {
                    if (mPaymentProcess != null) {
                        if (mPaymentProcess!!.isShowing) {
                            mPaymentProcess!!.dismiss()
                        }
                    }
                    Utils.Loge("verify_payment_response", result)
                    // A reply of exactly "error", ignoring case, only dismisses the dialog. Any
                    // other reply first clears Request_Params_Credit, which marks the saved
                    // request as answered.
                    if (!result.equals("error", ignoreCase = true)) {
                        val savePendingRequestCredit: SharedPreferences =
                            getSharedPreferences("Pending_Payment", 0)
                        val editor = savePendingRequestCredit.edit()
                        editor.putString("Request_Params_Credit", "")
                        editor.commit()
                        val jresobj = JSONObject(result)
                        if (jresobj.getInt("status") == 1) {
                            Log.e(TAG, "verify_payment: 123 product $product")
                            // The whole reply is kept because onTaskComplete later reads its
                            // "data" array for ib_id when the tracking reply arrives.
                            Constant.inPayWallObject = jresobj
                            PaywallPurchaseTracking(ProductValue!!, "inbound plan").execute()
                        } else {
                            val messageObject = jresobj.getJSONObject("message")
                            Alert_new(messageObject.getString("title"), messageObject.getString("desc"))
                        }
                    }
                } catch (e: Exception) {
                    // Any exception in handling, such as a reply that is not JSON or has no status
                    // field, finishes the activity.
                    Constant.fromalert = true
                    finish()
                    if (mPaymentProcess != null) {
                        if (mPaymentProcess!!.isShowing) {
                            mPaymentProcess!!.dismiss()
                        }
                    }
                }
            },
            Response.ErrorListener { volleyError ->
                if (mPaymentProcess != null) {
                    if (mPaymentProcess!!.isShowing) {
                        mPaymentProcess!!.dismiss()
                    }
                }
                if (cic!!.CheckInternet()) {
                    Toast.makeText(
                        this@InboundAlertPayment,
                        resources.getString(R.string.timeout),
                        Toast.LENGTH_SHORT
                    ).show()
                    Constant.fromalert = true
                    finish()
                } else InternetHandler.sendEmptyMessage(0)
                // The log text joins the status code, message and error object with ", ", as in
                // "500, message, error". When there is no network response it starts with ", ".
                var response = ""
                if (volleyError != null) {
                    if (volleyError.networkResponse != null) response =
                        "$response${volleyError.networkResponse.statusCode}"
                    if (volleyError.message != null) response = "$response, ${volleyError.message}"
                    response = "$response, $volleyError"
                }
                Utils.makeRequestErrorLog(
                    1,
                    "https://api.service.example/live/api_v3/user/verify_payment",
                    requestParams,
                    response,
                    this@InboundAlertPayment
                )
            }) {
            override fun getHeaders(): Map<String, String> {
                // Every verification request carries the headers built by Utils.header.
                return Utils.header(this@InboundAlertPayment)
            }

            override fun getParams(): Map<String, String?> {
                // The plain parameters are saved to Request_Params_Credit each time Volley asks
                // for the body, before they are encrypted and URL-encoded into the "data" field.
                val jsonObj: JSONObject = JSONObject(params as Map<*, *>)
                val savePendingRequestCredit: SharedPreferences =
                    getSharedPreferences("Pending_Payment", 0)
                var editor = savePendingRequestCredit.edit()
                editor.putString(
                    "Request_Params_Credit",
                    jsonObj.toString()
                )
                editor.commit()
                // If URL encoding throws, "data" is sent as an empty string.
                var enc = ""
                try {
                    enc = URLEncoder.encode(
                        Utils.aes256Encryption(jsonObj.toString()),
                        "utf-8"
                    )
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                requestParams["data"] = enc
                return requestParams
            }
        }
        request.setShouldCache(false)
        // The first attempt times out after 120 s. With a backoff multiplier of 1.0, Volley adds
        // the current timeout to itself on each retry (240, 480, 960 s), for up to 3 retries.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                120000, 3,
                1.0f
            )
        )
        val instance = ApplicationController.getInstance()
        instance?.addToRequestQueue(request)
    }


    /**
     * Main-looper handler that completes a new-number purchase. Message 1 records a google
     * transaction and opens GetUniquenum with the country, state, choice, optional fax number and
     * ib_id; any other message shows the payment-failed dialog. Both cases reset Clickpayment and
     * dismiss the dialog first.
     */
    @SuppressLint("HandlerLeak")
    var mTransactionHandlernew: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Clickpayment = true
            if (mPaymentProcess != null) {
                if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
            }
            if (msg.what == 1) {
                // Trial "0", purchaseToken as the token, the purchase JSON as signed data and the
                // signature as given by billing.
                addTransaction("0", "google", purchaseToken, confirmresult, paymentsignature)
                val bundle = Bundle()
                bundle.putString("ischoice", ischoice)
                bundle.putString("country_id", country_id)
                bundle.putString("state_id", state_id)
                bundle.putString("whichclass", "inboundpayment")
                if (ischoice.equals("1", ignoreCase = true)) {
                    bundle.putString("faxnumber", FAXNumber)
                }
                bundle.putString("ib_id", ib_id)
                val intent = Intent()
                // Starts GetUniquenum by class name with CLEAR_TOP and CLEAR_TASK flags; this
                // activity then finishes with fromalert set.
                intent.setClassName("fax.app", "fax.app.GetUniquenum")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtras(bundle)
                startActivity(intent)
                Constant.fromalert = true
                finish()
            } else {
                val paymentfailed = resources.getString(R.string.payment_unsuccess)
                AlertShow(paymentfailed)
            }
        }
    }

    @SuppressLint("HandlerLeak")
    var mTransactionHandler_paypal: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Clickpayment = true
            if (mPaymentProcess != null) {
                if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
            }
            if (msg.what == 1) {
                ApplicationController.createFirebaseGenericEvents(
                    Constant.monthly_fee_payment_done,
                    "View",
                    "InboundAlertPayment"
                )
                ApplicationController.createFirebaseGenericEvents(
                    Constant.setup_fee_payment_done,
                    "View",
                    "InboundAlertPayment"
                )

                // String.valueOf turns a null confirmresult into the text "null".
                addTransaction("0", "paypal", java.lang.String.valueOf(confirmresult), "", "")
                val bundle = Bundle()
                bundle.putString("ischoice", ischoice)
                bundle.putString("country_id", country_id)
                bundle.putString("state_id", state_id)
                bundle.putString("whichclass", "inboundpayment")
                if (ischoice.equals("1", ignoreCase = true)) {
                    bundle.putString("faxnumber", FAXNumber)
                }
                bundle.putString("ib_id", ib_id)
                val intent = Intent()
                intent.setClassName("fax.app", "fax.app.GetUniquenum")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtras(bundle)
                startActivity(intent)
                Constant.fromalert = true
                finish()
            } else {
                val paymentfailed = resources.getString(R.string.payment_unsuccess)
                AlertShow(paymentfailed)
            }
        }
    }

    @SuppressLint("HandlerLeak")
    var mTransactionHandler_paypal1: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Clickpayment = true
            if (mPaymentProcess != null) {
                if (mPaymentProcess!!.isShowing) mPaymentProcess!!.dismiss()
            }
            if (msg.what == 1) {
                val intent = Intent()
                val bundle = Bundle()
                bundle.putString("ProductValue", ProductValue)
                bundle.putString("newRXSetupPrice", product_price)
                bundle.putString("paymentype", "google")
                bundle.putString("confirm", confirmresult)
                bundle.putString("paymentsignature", paymentsignature)
                bundle.putString("ib_id", ib_id_extend)
                intent.setClassName("fax.app", "fax.app.UpdateSubscription")
                intent.putExtras(bundle)
                startActivity(intent)
                Constant.fromalert = true
                finish()
            } else {
                val message = resources.getString(R.string.purchase_unsuccess)
                AlertShow(message)
            }
        }
    }

    @SuppressLint("HandlerLeak")
    var InternetHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val message_log = getString(R.string.inter_detail)
            AlertShowInternet(message_log)
        }
    }


    fun AlertShowInternet(msg: String?) {
        val alert = AlertDialog.Builder(this)
        // Not cancelable, so only OK closes it, and OK finishes the activity.
        alert.setCancelable(false)
        alert.setMessage(msg).setPositiveButton("" + CreateFunction.setText(this, R.string.ok)
        ) { dialog, which ->
            dialog.dismiss()
            Constant.fromalert = true
            finish()
        }
        val alert1 = alert.create()
        try {
            alert1.show()
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * Unwraps replies the same way verify_payment does: trim, read "data", URL-decode, decrypt. If
     * decryption throws, the decoded text is used; if the first parse fails, the raw reply is
     * kept. Only task type 12345678 is handled.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        var response1 = response
        var data: String? = null
        try {
            data = URLDecoder.decode(JSONObject(response1.trim { it <= ' ' }).getString("data"), "utf-8")
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        if (data != null) try {
            response1 = Utils.aes256Decription(data)
            Log.e(TAG, "onTaskComplete: response $response1")
        } catch (e: JSONException) {
            response1 = data
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            response1 = data
            e.printStackTrace()
        }
        if (int_task_type == 12345678) { /* Paywall purchase tracking update */
            try {
                if (mPaymentProcess != null && mPaymentProcess!!.isShowing &&
                    !isFinishing) {
                    mPaymentProcess!!.dismiss()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            Log.e(TAG, "PayWallPurchaseTracking response $response1")
            // An empty response, or a reply that cannot be parsed, shows the technical problem
            // dialog.
            if (StringUtils.isNotEmpty(response1)) {
                try {
                    if (!response1.equals("error", ignoreCase = true)) {
                        val savePendingRequestCredit: SharedPreferences =
                            getSharedPreferences("Pending_Payment", 0)
                        var editor: SharedPreferences.Editor = savePendingRequestCredit.edit()
                        // Clears "Request_Params_OB" in Pending_Payment once a non-error reply
                        // arrives.
                        editor.putString("Request_Params_OB", "")
                        editor.commit()
                        val jresobj = JSONObject(response1)
                        if (jresobj.getInt("status") == 1) {
                            // Reads the object verify_payment stored, so the tracking reply must
                            // follow a status-1 verification. The loop keeps the last entry: data
                            // [{"ib_id":"5"},{"ib_id":"9"}] leaves "9", and an empty array leaves
                            // ib_id unchanged.
                            val dataArray: JSONArray =
                                Constant.inPayWallObject!!.getJSONArray("data")
                            for (i in 0 until dataArray.length()) {
                                val inOB: JSONObject = dataArray.getJSONObject(i)
                                ib_id = inOB.getString("ib_id")
                            }

                            // Message 1 makes mTransactionHandlernew record the purchase and open
                            // GetUniquenum.
                            mTransactionHandlernew.sendEmptyMessage(1)
                        } else {
                            val jsonObjMsg = jresobj.getJSONObject("message")
                            val mess: String = jsonObjMsg.getString("desc")
                            Alert_new(jsonObjMsg.getString("title"), mess)
                        }
                    } else {
                        // A reply of "error" shows the not-responding dialog, whose OK returns to
                        // Home.
                        val failed = resources.getString(R.string.not_responding)
                        AlertShow(failed)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    AlertShow(resources.getString(R.string.technical_problem))
                }
            } else {
                val failed = resources.getString(R.string.technical_problem)
                AlertShow(failed)
            }
        }
    }

    // Touches are swallowed while the payment is in progress
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Returning true without calling super keeps every touch from reaching this activity's
        // views; dialogs have their own windows and still receive touches.
        return true
    }

    companion object {
        /**
         * Set in onCreate from the "faxisloggedin" preference.
         */
        var IsLoggedin = false

        /**
         * Shared by paybyGoogle and onActivityResult so that the billing result can be matched to
         * its request.
         */
        protected const val SUB_REQUEST_CODE = 12344
    }
}
