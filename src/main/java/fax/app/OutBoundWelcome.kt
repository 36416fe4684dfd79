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

class OutBoundWelcome : AppCompatActivity(), APITaskListener, AsyncTaskListener, View.OnClickListener {

    private var paymentsignature: String? = null

    lateinit var pager: LinearLayout

    lateinit var sp: SharedPreferences

    private var mLoginType: String? = null
    private var mEmail: String? = null
    private var iv: ImageView? = null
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
    private var IsLoggedin: Boolean = false
    private var result: String? = null
    private var callAPI: Int = 0
    lateinit var freetext: TextView
    lateinit var ivRightArrow: ImageView
    lateinit var txtSevenDayFree: TextView
    lateinit var txtBestValue: TextView
    lateinit var txtBottomLeft: TextView

    private var is_home = false
    private var height: Int = 0
    private var width: Int = 0


    private var current_position: Int = 0

    private var dialog2: Dialog? = null
    private var pd: Dialog? = null

    private var outbound_data1: Array<String>? = null
    private var outbound_data2: Array<String>? = null
    private var outbound_data3: Array<String>? = null


    private var pagerAdapter: PagerAdapter? = null

    private var current_outbound_position: Int = 0


    private var btn_select_layout: LinearLayout? = null
    private var btn_select: TextView? = null
    private var mProductPrice: String? = null
    private var Encpass: String? = null
    private val TAG = "OutBoundWelcome"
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
    private var mPaymentProcess: Dialog? = null
    private var SUB_REQUEST_CODE: Int = 12344
    private var mPriceLength: Int = 5
    private var priceText: String = "$24.99/mo"
    private var outboundProductValue: String? = null
    private var orderId: String? = null
    private var confirmresult: String? = null

    private var tv_later: ImageView? = null

    /**
     * Result of the login screen. Only RESULT_OK is handled, and its data is then assumed
     * non-null. A "status" extra equal to "1" (case-insensitive) means success. Any other status
     * shows an alert.
     */
    private val loginResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val mMessageBody = result.data!!.getStringExtra("message")
            val mTitle = result.data!!.getStringExtra("title")
            val errorCode = result.data!!.getStringExtra("error_code")
            if (result.data!!.getStringExtra("status").equals("1", ignoreCase = true)) {
                // Android O and later need startForegroundService for a background start of
                // GetFaxNumber. Older versions use the plain startService call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(
                        this,
                        Intent(this, GetFaxNumber::class.java)
                    )
                } else {
                    startService(Intent(this, GetFaxNumber::class.java))
                }
                // With ib_subscription at 0 the user goes on to the inbound welcome flow when
                // online. Offline, the user goes to Home with showOutbound=false.
                if (Constant.ib_subscription == 0) {
                    if (conec!!.CheckInternet()) {
                        startActivity(Intent(this, InboundWelcomeNew::class.java))
                        overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                    } else {
                        // Home is started by class name with CLEAR_TOP, so an existing Home
                        // instance is brought forward instead of being stacked again.
                        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setClassName("fax.app", "fax.app.Home")
                        intent.putExtra("showOutbound", false)
                        startActivity(intent)
                    }

                } else {
                    // CallHomeServices is set before Home starts, so Home can read it on launch.
                    // CLEAR_TASK drops this screen and everything under it from the back stack.
                    Constant.CallHomeServices = true
                    val i = Intent(this, Home::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    i.putExtra("fromlogin", "yes")
                    startActivity(i)
                }

                // Every success branch ends here, so this screen never stays behind the next one.
                finish()
            } else {
                // Error code "1256" gets its own disconnect alert. All other failures share the
                // generic alert.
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
         * Logs the user out in memory and in default preferences. Both email constants are blanked
         * before they are written, so the stored "Fax_Email" and "LoginEmail" become empty
         * strings. "guid" is kept as whatever Constant.GUID holds. "faxisloggedin" is stored as
         * false. A null context throws, because of act!!.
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
     * On RESULT_OK the subscription flags are marked active before call_setting_api runs, so the
     * settings call sees is_subscribed "1". An is_free_subscribe of "0" counts as a free-trial
     * take-up. Any other value counts as a paid purchase.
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
     * Result of the purchase screen, dispatched on resultCode: RESULT_OK means purchased, 1
     * cancel, 7 item already owned, 3 no Google account, anything else failure. Every path except
     * the offer-banner hand-off and a matching-SKU purchase dismisses mPaymentProcess here.
     */
    private val subRequestResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            if (result.data != null) {
                try {
                    // The signature, order id and original JSON are kept in fields for the later
                    // Subscription_Purchase step.
                    paymentsignature = result.data!!.getStringExtra("mSignature")
                    orderId = result.data!!.getStringExtra("mOrderId")
                    confirmresult = result.data!!.getStringExtra("mOriginalJson")
                    val sku = result.data!!.getStringExtra("mSku")
                    // A null mOrderId throws at orderId!!. The catch below then only dismisses the
                    // progress dialog, so no events or log are sent.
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
                    // The success transaction log is sent before the SKU check, so it is logged
                    // even when the returned SKU does not match.
                    requestListener!!.makeRequest_payment_transactionLog(
                        outboundProductValue, Constant.successPurchse
                        , Constant.PaybyGoogle, Constant.PaybySubscription, mProductPrice
                    )

                    // The purchase is confirmed with Subscription_Purchase only when the returned
                    // SKU equals the outbound product, ignoring case.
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
            // Nothing further happens once the activity is finishing, so no new screen starts from
            // a dying one.
            if (!isFinishing) {
                val sh1 = getSharedPreferences("outbound_offer_banner", Context.MODE_PRIVATE)
                val is_offerbanner = sh1.getBoolean("outbound_offer", false)
                // The offer banner is shown at most while the "outbound_offer" flag in
                // "outbound_offer_banner" prefs is false. It also needs a free-trial user
                // (is_free_subscribe "0") and at least one outbound product. Otherwise the cancel
                // is only logged.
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
            sendpurchaselog("Item Already Owned")
            if (mPaymentProcess != null) {
                mPaymentProcess!!.dismiss()
            }
        } else if (result.resultCode == 3) {
            if (mPaymentProcess != null) {
                mPaymentProcess!!.dismiss()
            }
            // Code 3 means no Google account on the device, so the user is told to add one.
            val mTitle = resources.getString(R.string.Oops)
            val mMessageBody = resources.getString(R.string.addgoogleaccount)
            AlertGoogleAccount(mTitle, mMessageBody)
        } else {
            // handle error
            Utils.Loge("TAG ", "purchase failed")
            // Unknown result codes are logged the same way as a user cancel.
            sendpurchaselog("Cancel button press")
            if (mPaymentProcess != null) {
                mPaymentProcess!!.dismiss()
            }
        }
    }


}
