package fax.app.Fragments

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import fax.app.Adapter.SettingListAdapter
import fax.app.ApplicationController
import fax.app.Constant
import fax.app.EmailNotification_new
import fax.app.ForceLoginActivity
import fax.app.Home
import fax.app.NavItem
import fax.app.R
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.text.DecimalFormat
import java.util.ArrayList

// Settings screen; registers the result launchers for the notification permission,
// subscription, outbound pricing and payment flows.
class SettingFragment : Fragment(), AdapterView.OnItemClickListener, APITaskListener {
    private var mSettingList: ListView? = null
    private var mNavItems: ArrayList<NavItem>? = null
    private var mListener: OnFragmentInteractionListener? = null
    lateinit var pager: LinearLayout
    lateinit var txtSevenDayFree: TextView
    private var alert_d: AlertDialog? = null
    private var cfun: CreateFunction? = null
    private var callAPI = 0
    private var requestListener: RequestListener? = null
    private var password: String? = null
    private var email: String? = null
    private var adapter: SettingListAdapter? = null
    private var cus: Dialog? = null
    private var mPaymentProcess: Dialog? = null
    private var ob_sub_dialog:Dialog?= null
    private var paymentsignature: String? = null
    private var orderId: String? = null
    private var confirmresult: String? = null
    private var mProductPrice: String? = null
    private var pd: ProgressDialog? = null
    private var outboundProductValue: String? = null
    private var mEmail: String? = null
    private var current_position = 0
    private var current_outbound_position = 0
    private var ctx: Context? = null
    lateinit var outbound_data1: Array<String>
    lateinit var outbound_data2: Array<String>
    lateinit var outbound_data3: Array<String>
    private var pagerAdapter: PagerAdapter? = null
    lateinit var sp: SharedPreferences
    private val TAG = "SettingFragment"
    private var logout = 107
    private var disconnectall = 102
    private var subscriptionDialog: Dialog? = null
    private var conec: CheckInternetConnection? = null
    private var call_Setting = 120
    private var restore = 121
    private var width = 0
    private var height = 0

    private var CHANNEL_ID = "fax_channel_1"
    private var channelName = "Notification"

    private var view1: View? = null
    private var mPriceLength = 5


    // Opens the email notification settings once the permission is granted
    private val permissionsResultCallback =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->

            if (isGranted == true) {
                println("Permission has been granted by user")
                // The login flag is read again from preferences at callback time, because login
                // may have changed since the fragment was created.
                IsLoggedin = sp.getBoolean("faxisloggedin", false)
                if (IsLoggedin) {
                    requireActivity().supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.main_container, EmailNotification_new.newInstance()!!)
                        .addToBackStack(null)
                        .commit()

                } else {
                    // These flags tell the login screen that it was opened from the notification
                    // setting, so it can return here. Its result comes back through request code
                    // 2245.
                    Constant.from_notification = true
                    Constant.is_from_forcelogin = 1
                    val i = Intent(context, ForceLoginActivity::class.java)
                    i.putExtra("is_from", "no_force")
                    startActivityForResult(i, 2245)
                }

            } else if (isGranted == false) {
                // A denial explains why the permission is needed instead of silently doing
                // nothing.
                alertPermissionDialog()
            }
        }

    private val resultLauncher405 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The subscription flags are set locally right away so the screen shows the new state
            // before the settings call returns.
            Constant.is_subscribed="1"
            Constant.sub_cancelled="0"
            ApplicationController.createFirebaseGenericEvents(
                Constant.subscription_purchased,
                "outbound",
                "SettingScreen"
            )
            call_setting_api()
        }
    }

    private val resultLauncher2211 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Constant.CallHomeServices = true
            val i = Intent(activity, Home::class.java)
            // The task is cleared so that Home starts fresh with the signed-in state and no stale
            // screens remain on the back stack.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.putExtra("fromlogin", "yes")
            startActivity(i)
        }
    }

    private val resultLauncher1111 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {

            // The pattern fixes exactly two decimals, so 10 formats as 10.00 and 9.995 is rounded
            // to two places.
            val d = DecimalFormat("0.00")
            d.maximumFractionDigits = 2

            if (Constant.outbound_products.size > 0) {

                // Four products are read as monthly, quarterly, half-yearly and yearly at indexes
                // 0 to 3, and the rows are listed yearly first. Any other count above zero is
                // treated as a two-product list, monthly at 0 and yearly at 1, and will throw if
                // only one product exists.
                if (Constant.outbound_products.size == 4) {

                    // Except for the yearly entry, which shows its full price, each entry is the
                    // per-month figure: a quarterly price of 29.97 shows as 9.99.
                    outbound_data3 = arrayOf(
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(3).price.toFloat()
                        ),
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(2).price.toFloat() / 6
                        ),
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(1).price.toFloat() / 3
                        ),
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(0).price.toFloat()
                        ),
                    )

                    outbound_data1 = arrayOf(
                        resources.getString(R.string.yearly_unlimited1),
                        resources.getString(R.string.half_yearly_unlimited1),
                        resources.getString(R.string.quaterly_unlimited1),
                        resources.getString(R.string.monthly_unlimited1)
                    )

                    // Every row is shown as a monthly amount: a yearly price of 119.88 becomes
                    // 9.99 per month.
                    outbound_data2 = arrayOf(
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(3).price.toFloat() / 12
                        ) + "" + resources.getString(R.string.perMonth),
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(2).price.toFloat() / 6
                        ) + "" + resources.getString(R.string.perMonth),
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(1).price.toFloat() / 3
                        ) + "" + resources.getString(R.string.perMonth),
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(0).price.toFloat()
                        ) + "" + resources.getString(R.string.perMonth),
                    )
                } else {

                    outbound_data3 = arrayOf(
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(1).price.toFloat()
                        ),
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(0).price.toFloat()
                        ),
                    )

                    outbound_data2 = arrayOf(
                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(1).price.toFloat() / 12
                        ) + "" + resources.getString(R.string.perMonth),

                        resources.getString(R.string.dollar) + "" + d.format(
                            Constant.outbound_products.get(0).price.toFloat()
                        ) + "" + resources.getString(R.string.perMonth),
                    )

                    // Take the currency symbol from the store price, when there is one
                    var currency = resources.getString(R.string.dollar)
                    // The currency symbol is taken as the first character of the store's formatted
                    // price and the rest as the amount, so a multi-character symbol or a symbol
                    // placed after the number is split wrongly. mPriceLength records the character
                    // count of that remainder.
                    if (Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0) {
                        val storePrice = Constant.OutboundArrayList.get(0).price
                        currency = storePrice.substring(0, 1)
                        val amount = storePrice.substring(1, storePrice.length)
                        mPriceLength = amount.length
                    }

                    // Store prices replace the backend prices only when the store symbol is a
                    // non-empty value other than the dollar string; a dollar store price leaves
                    // the backend figures in place.
                    if (!currency.equals("", true)
                        && !currency.equals(resources.getString(R.string.dollar), true)
                        && Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0
                    ) {
                        // Store prices are in micros, so dividing by 1,000,000 gives the unit
                        // price: 9990000 micros formats as 9.99. This reads index 1 as well as 0,
                        // so it needs at least two store entries, while the guard only checks for
                        // one.
                        outbound_data3 = arrayOf(
                            currency + d.format(
                                Constant.OutboundArrayList.get(1).priceAmountMicros.toString().toFloat() / 1000000
                            ),
                            currency + d.format(
                                Constant.OutboundArrayList.get(0).priceAmountMicros.toString().toFloat() / 1000000
                            ),
                        )

                        outbound_data2 = arrayOf(
                            currency + d.format(
                                Constant.OutboundArrayList.get(1).priceAmountMicros.toString().toFloat() / 12000000
                            ) + resources.getString(R.string.perMonth),
                            currency + d.format(
                                Constant.OutboundArrayList.get(0).priceAmountMicros.toString().toFloat() / 1000000
                            ) + resources.getString(R.string.perMonth),
                        )
                    }

                    outbound_data1 = arrayOf(
                        resources.getString(R.string.yearly_unlimited1),
                        resources.getString(R.string.monthly_unlimited1)
                    )
                }
            }

        }
    }

    private val resultLauncher12344 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {

            if (null != result.data) {
                paymentsignature = result.data!!.getStringExtra("mSignature")
                orderId = result.data!!.getStringExtra("mOrderId")
                confirmresult = result.data!!.getStringExtra("mOriginalJson")

                val purchasedSubId = result.data!!.getStringExtra("mSku")

                ApplicationController.appsFlyerEvent(
                    activity,
                    mProductPrice,
                    outboundProductValue,
                    orderId!!
                )
                ApplicationController.createFirebaseGenericEvents(
                    Constant.ob_payment_done,
                    "outbound",
                    "SettingScreen"
                )
                ApplicationController.createFirebaseGenericEvents(
                    Constant.ob_subsc_screen_payment_done,
                    "outbound",
                    "SettingScreen"
                )
                // The transaction is logged before the product id check, so a mismatched purchase
                // is still recorded as a success.
                requestListener!!.makeRequest_payment_transactionLog(
                    outboundProductValue,
                    Constant.successPurchse,
                    Constant.PaybyGoogle,
                    Constant.PaybySubscription,
                    Constant.ob_price
                )

                // The subscription is only confirmed with the backend when the purchased product
                // id matches the selected one, ignoring case; otherwise the progress dialog is
                // just closed.
                if(purchasedSubId.equals(outboundProductValue,true)){
                    Subscription_Purchase().execute()
                }else {
                    mPaymentProcess?.dismiss()
                }

            } else {
                mPaymentProcess?.dismiss()
            }

        } else if (result.resultCode == 1) {
            sendpurchaselog("Cancel button press")
            mPaymentProcess?.dismiss()
        } else if (result.resultCode == 7){
            sendpurchaselog("Item Already Owned")
            mPaymentProcess?.dismiss()
        }  else if(result.resultCode==3){
            mPaymentProcess?.dismiss()
            val title: String = resources.getString(R.string.Oops)
            val msg: String = resources.getString(R.string.addgoogleaccount)
            AlertGoogleAccount(title, msg)
        }else {
            Utils.Loge("TAG ", "purchase failed")
            sendpurchaselog("Cancel button press")
            mPaymentProcess?.dismiss()
        }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    companion object {
        /**
         * IsLoggedin is shared across all instances of this fragment and is rewritten on each
         * permission grant.
         */
        private var fragment: SettingFragment? = null
        private var IsLoggedin = false
    }
}
