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
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.preference.PreferenceManager
import org.apache.commons.lang3.StringUtils
import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.Toast
import androidx.core.content.ContextCompat
import fax.app.ChangePassword
import fax.app.Inbound_new
import fax.app.IncomNum_fragment
import fax.app.Outbound_Stripe_Subscription
import fax.app.common.GetAllPurchase
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import org.json.JSONObject
import android.graphics.Color
import android.util.DisplayMetrics
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import fax.app.Constant.is_free_subscribe
import android.text.InputType
import android.widget.EditText
import fax.app.BillingCommon
import java.util.Locale
import android.widget.Button
import fax.app.ContactUsCommon
import android.os.Build
import android.util.Log
import fax.app.Classes.FaxNumbersData
import fax.app.Classes.Outbound_Product
import fax.app.Logout_activity
import fax.app.common.GetProductPrice
import fax.app.services.GetFaxNumber
import java.net.URLDecoder
import org.json.JSONException
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.res.Configuration
import android.media.RingtoneManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.app.NotificationCompat
import fax.app.Fax
import fax.app.Ratingscreen
import fax.app.gcm.RegistrationIntentService
import android.annotation.SuppressLint
import android.os.AsyncTask
import android.util.Base64
import android.util.TypedValue

// Settings screen; registers the result launchers for the notification permission,
// subscription, outbound pricing and payment flows.
class SettingFragment : Fragment(), AdapterView.OnItemClickListener, APITaskListener {
    /**
     * ListView inflated in onCreateView. Its adapter reads mNavItems, and its item clicks come
     * back to onItemClick because this fragment is set as the listener.
     */
    private var mSettingList: ListView? = null
    /**
     * The rows of the settings list. forlogin and forlogout clear and refill this same list object
     * in place. The adapter keeps a reference to it, so after a rebuild a call to
     * notifyDataSetChanged is enough to redraw, as the device-unlink reply does.
     */
    private var mNavItems: ArrayList<NavItem>? = null
    /**
     * Cleared in onDetach. onButtonPressed forwards to it only while it is non-null.
     */
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Container looked up by the id outbound_viewpager inside ob_subscription_popup. update_list
     * searches it for the views that carry page-position tags, so the popup must have assigned it
     * before any page is tapped. Being lateinit, an earlier read throws.
     */
    lateinit var pager: LinearLayout
    /**
     * Label assigned in ob_subscription_popup. It is rewritten by the plan tiles and by
     * MyPagerAdapter.instantiateItem. Reading it before the popup has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var txtSevenDayFree: TextView
    /**
     * The device-disconnect dialog. It is kept as a field so that the disconnect reply in
     * onTaskComplete can close it once the server reports status 1.
     */
    private var alert_d: AlertDialog? = null
    private var cfun: CreateFunction? = null
    /**
     * Counts how many times call_setting_api has run. The count chooses which RequestListener
     * method sends the settings request, and it limits the retry after an "error" reply to a
     * single attempt.
     */
    private var callAPI = 0
    /**
     * Created in onCreateView only when the companion has a stored fragment. Every request method
     * here dereferences it with !!, so requests depend on onCreateView having taken that path.
     */
    private var requestListener: RequestListener? = null
    private var password: String? = null
    /**
     * Trimmed text taken from the disconnect dialog. Its length is checked before the unlink
     * request is sent.
     */
    private var email: String? = null
    private var adapter: SettingListAdapter? = null
    private var cus: Dialog? = null
    /**
     * Full-screen progress dialog that covers a store purchase. purchase_outbound_sub or the
     * AsyncTask classes create it. It is dismissed on a billing cancel or failure, when the screen
     * is offline, or in the server-reply branches.
     */
    private var mPaymentProcess: Dialog? = null
    /**
     * The outbound subscription popup. Its not_now icon dismisses it, and so does the 404 reply.
     */
    private var ob_sub_dialog:Dialog?= null
    /**
     * Filled from the BillingCommon result extras mSignature, mOrderId and mOriginalJson.
     * Subscription_Purchase sends these three values to the server, so they must be set before it
     * runs.
     */
    private var paymentsignature: String? = null
    private var orderId: String? = null
    private var confirmresult: String? = null
    /**
     * Server price of the product being bought. It is taken in purchase_outbound_sub and passed to
     * the attribution event after a successful purchase.
     */
    private var mProductPrice: String? = null
    private var pd: ProgressDialog? = null
    /**
     * Lower-cased id of the product being bought. The same value is used for the start and finish
     * transaction logs, the BillingCommon extra, the SKU comparison after the purchase, the
     * failure log and the server payload.
     */
    private var outboundProductValue: String? = null
    /**
     * Login email read from preferences. It is shown, disabled, in the disconnect dialog.
     */
    private var mEmail: String? = null
    /**
     * Index of the pager page last tapped. update_list turns it into current_outbound_position.
     */
    private var current_position = 0
    /**
     * Index into Constant.outbound_products that purchase_outbound_sub buys. It is set by the plan
     * tiles, by update_list and by the default taken from Constant.mShowPercentage. In the
     * tracking reply, 0 maps to plan_duration "1" and any other value maps to "12".
     */
    private var current_outbound_position = 0
    /**
     * Context set in onAttach and again in onCreateView. Most dialogs and toasts here dereference
     * it with !!.
     */
    private var ctx: Context? = null
    /**
     * Plan titles, one for each product, filled in the same order as outbound_data2 and
     * outbound_data3 so that entry n of each array describes the same tile or page.
     */
    lateinit var outbound_data1: Array<String>
    /**
     * Per-month price strings, each ending with the perMonth suffix.
     */
    lateinit var outbound_data2: Array<String>
    /**
     * Price strings without a suffix. In the four-product case, entries 0 and 3 hold full prices
     * and entries 1 and 2 hold per-month figures. The popup reads its size, so it must have been
     * assigned by the time the popup opens.
     */
    lateinit var outbound_data3: Array<String>
    private var pagerAdapter: PagerAdapter? = null
    lateinit var sp: SharedPreferences
    private val TAG = "SettingFragment"
    private var logout = 107
    /**
     * The task-type codes given to RequestListener and matched in onTaskComplete: disconnectall is
     * the device-unlink reply, call_Setting is the settings reply and restore is the plan-restore
     * reply.
     */
    private var disconnectall = 102
    private var subscriptionDialog: Dialog? = null
    /**
     * Connectivity helper built in onCreateView. Most row taps check it first and only show a
     * toast when the device is offline.
     */
    private var conec: CheckInternetConnection? = null
    private var call_Setting = 120
    private var restore = 121
    /**
     * Written by ob_subscription_popup from the display size. height is then replaced by the
     * scaled banner height, so it does not keep the raw value.
     */
    private var width = 0
    private var height = 0

    /**
     * Channel id and name used by notify_unlink. From Android O onward, the channel is created
     * with high importance before the notification is posted.
     */
    private var CHANNEL_ID = "fax_channel_1"
    private var channelName = "Notification"

    private var view1: View? = null
    /**
     * Length of the store price text after its first character, measured by resultLauncher1111 and
     * by the popup. MyPagerAdapter shrinks the bottom text when this exceeds 6. For example,
     * "€129,99" gives 6, which is not shrunk.
     */
    private var mPriceLength = 5


    // Opens the email notification settings once the permission is granted
    private val permissionsResultCallback =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->

            if (isGranted == true) {
                // Runs only after the user grants POST_NOTIFICATIONS. The login flag is read again
                // from preferences because the companion IsLoggedin may have changed since the
                // list was built.
                println("Permission has been granted by user")
                IsLoggedin = sp.getBoolean("faxisloggedin", false)
                if (IsLoggedin) {
                    // A logged-in user goes straight to the email notification screen. The
                    // transaction is added to the back stack, so Back returns to the settings
                    // list.
                    requireActivity().supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.main_container, EmailNotification_new.newInstance()!!)
                        .addToBackStack(null)
                        .commit()

                } else {
                    // Not logged in: these Constant flags are set before the login screen opens.
                    // onActivityResult handles request code 2245 and repeats the same permission
                    // and login checks when the login screen returns RESULT_OK.
                    Constant.from_notification = true
                    Constant.is_from_forcelogin = 1
                    val i = Intent(context, ForceLoginActivity::class.java)
                    i.putExtra("is_from", "no_force")
                    startActivityForResult(i, 2245)
                }

            } else if (isGranted == false) {
                // After a refusal, a dialog explains why the permission is needed and offers the
                // app's system details page, where the user can turn the permission on by hand.
                alertPermissionDialog()
            }
        }

    /**
     * Receives the result of Outbound_Stripe_Subscription. On RESULT_OK it marks the plan
     * subscribed and not cancelled locally, so the list reads correctly at once. It then logs the
     * purchase event and reloads the settings from the server. Any other result changes nothing.
     */
    private val resultLauncher405 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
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

    /**
     * Receives the ForceLoginActivity result started from the restore alert. On RESULT_OK it sets
     * Constant.CallHomeServices and starts Home as a new task that clears every existing activity,
     * with "fromlogin" set to "yes".
     */
    private val resultLauncher2211 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Constant.CallHomeServices = true
            val i = Intent(activity, Home::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            i.putExtra("fromlogin", "yes")
            startActivity(i)
        }
    }

    /**
     * Receives the GetProductPrice result requested after the settings reply, and rebuilds the
     * three price arrays from the server products and, when available, the store prices. Nothing
     * changes on another result code or when Constant.outbound_products is empty.
     */
    private val resultLauncher1111 = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {

            // Two fixed decimals. A DecimalFormat built from a pattern uses the default locale's
            // symbols, so on some devices the separator is a comma.
            val d = DecimalFormat("0.00")
            d.maximumFractionDigits = 2

            if (Constant.outbound_products.size > 0) {

                // Four products: index 3 is divided by 12, index 2 by 6 and index 1 by 3, and
                // index 0 is used as it is, matching the yearly, half-yearly, quarterly and
                // monthly titles in that order. For example, a yearly price of "99.99" gives
                // "$99.99" in outbound_data3, and 99.99 / 12 = 8.3325 shows as "$8.33" plus the
                // perMonth suffix. A price that is not numeric makes toFloat throw
                // NumberFormatException.
                if (Constant.outbound_products.size == 4) {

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

                    // Any count other than four is handled as two products: index 1 is the yearly
                    // plan and index 0 the monthly one. A list with only one entry makes get(1)
                    // throw IndexOutOfBoundsException.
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
                    // The first character of the store's formatted price is taken as the currency
                    // symbol and the rest as the amount. For example, "€9,99" gives the currency
                    // "€" and an mPriceLength of 4.
                    if (Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0) {
                        val storePrice = Constant.OutboundArrayList.get(0).price
                        currency = storePrice.substring(0, 1)
                        val amount = storePrice.substring(1, storePrice.length)
                        mPriceLength = amount.length
                    }

                    // Store amounts replace the server prices only when the symbol is non-empty
                    // and differs from the dollar string, and then OutboundArrayList needs at
                    // least two entries. priceAmountMicros counts millionths, so 99990000 becomes
                    // 99.99, and dividing by 12000000 gives the monthly 8.3325, formatted as
                    // "8.33".
                    if (!currency.equals("", true)
                        && !currency.equals(resources.getString(R.string.dollar), true)
                        && Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0
                    ) {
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

                    // Titles for the two-product layout, yearly first, so that entry 0 lines up
                    // with product index 1 in the other two arrays.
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

            // The extras are read only when the billing screen returned data. Without data, the
            // progress dialog is dismissed and no server call is made.
            if (null != result.data) {
                paymentsignature = result.data!!.getStringExtra("mSignature")
                orderId = result.data!!.getStringExtra("mOrderId")
                confirmresult = result.data!!.getStringExtra("mOriginalJson")

                val purchasedSubId = result.data!!.getStringExtra("mSku")

                // orderId is required at this point: a missing mOrderId extra makes the !! throw
                // before any logging or verification.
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
                // Logs the successful store purchase to the server before the receipt is verified.
                // It uses the same product id and Constant.ob_price as the start log sent in
                // purchase_outbound_sub.
                requestListener!!.makeRequest_payment_transactionLog(
                    outboundProductValue,
                    Constant.successPurchse,
                    Constant.PaybyGoogle,
                    Constant.PaybySubscription,
                    Constant.ob_price
                )

                // The receipt goes to the server only when the SKU bought matches the one
                // requested. The comparison ignores case because outboundProductValue was
                // lower-cased. A mismatch only closes the progress dialog.
                if(purchasedSubId.equals(outboundProductValue,true)){
                    Subscription_Purchase().execute()
                }else {
                    mPaymentProcess?.dismiss()
                }

            } else {
                mPaymentProcess?.dismiss()
            }

        } else if (result.resultCode == 1) {
            // Result code 1 is logged as a cancel press and 7 as an item already owned. Both close
            // the progress dialog without server verification.
            sendpurchaselog("Cancel button press")
            mPaymentProcess?.dismiss()
        } else if (result.resultCode == 7){
            sendpurchaselog("Item Already Owned")
            mPaymentProcess?.dismiss()
        }  else if(result.resultCode==3){
            // Code 3 closes the progress dialog and shows the Oops alert with the addgoogleaccount
            // message through AlertGoogleAccount.
            mPaymentProcess?.dismiss()
            val title: String = resources.getString(R.string.Oops)
            val msg: String = resources.getString(R.string.addgoogleaccount)
            AlertGoogleAccount(title, msg)
        }else {
            // Any other non-OK code is logged locally as a failed purchase and reported to the
            // server with the same "Cancel button press" text as code 1.
            Utils.Loge("TAG ", "purchase failed")
            sendpurchaselog("Cancel button press")
            mPaymentProcess?.dismiss()
        }
    }

    /**
     * Callback an activity can implement. onButtonPressed forwards a Uri to it when one is set.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    /**
     * State shared by every instance. newInstance records the last fragment created, and
     * onCreateView treats a missing record as the signal to replace itself with
     * Activitys.newInstance().
     */
    companion object {
        private var fragment: SettingFragment? = null
        /**
         * Login flag shared by all instances. It is refreshed from the "faxisloggedin" preference
         * before most decisions that depend on it.
         */
        private var IsLoggedin = false

        /**
         * Creates the fragment and stores it in the companion. Unless some call here has stored a
         * fragment, onCreateView swaps in another screen and never creates requestListener.
         */
        fun newInstance(): androidx.fragment.app.Fragment {
            fragment = SettingFragment()
            return fragment!!
        }

        /**
         * Clears the login emails in Constant and the login flag in Home. It then writes the
         * cleared values, the current Constant.GUID and a false login flag to the default
         * preferences. act must be non-null. The settings reply calls this when the server forces
         * a logout.
         */
        fun StoreEmail(act: Context?) {
            Constant.LoginEmail = ""
            Constant.UserEmailAddress = ""
            Home.IsLoggedin = false
            val prefs: SharedPreferences
            prefs = PreferenceManager.getDefaultSharedPreferences(act!!)
            // The apply block fills the editor, and the trailing apply() writes the four values to
            // disk asynchronously.
            prefs.edit().apply {
                putString("Fax_Email", Constant.UserEmailAddress)
                putString("LoginEmail", Constant.LoginEmail)
                putString("guid", Constant.GUID)
                putBoolean("faxisloggedin", false)
            }.apply()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Builds the list each time the view is created, so returning from a sub-screen picks up any
     * Constant values that changed there.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        view1 = inflater.inflate(R.layout.fragment_setting, container, false)
        val title = resources.getString(R.string.setting)
        Home.settitle(title)
        mNavItems = ArrayList()
        mSettingList = view1?.findViewById<View>(R.id.mSettingList) as ListView
        conec = CheckInternetConnection(activity)
        // activity is normally attached here. Otherwise the container's context is used, and a
        // null container then throws.
        ctx = if (activity != null) activity else container!!.context
        cfun = CreateFunction(activity)

        // sp is lateinit and is first assigned here, so this must run before any method that reads
        // the preferences.
        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        IsLoggedin = sp.getBoolean("faxisloggedin", false)

        // The two builders differ. forlogin adds the shared-devices, change-password and
        // change-email rows when they apply. forlogout leaves those out and gives the notification
        // row a count of "0".
        if (IsLoggedin) {
            forlogin()
        } else {
            forlogout()
        }
        // A single progress dialog is reused for restore and for device unlink. The matching
        // onTaskComplete branch dismisses it.
        pd = ProgressDialog(ctx, R.style.MyTheme)
        pd!!.isIndeterminate = true

        adapter = SettingListAdapter(requireContext(), mNavItems!!)
        mSettingList!!.adapter = adapter
        mSettingList!!.onItemClickListener = this

        // The companion record decides the path. Without it, this screen is replaced by
        // Activitys.newInstance() and requestListener stays null. With it, requestListener sends
        // its replies to onTaskComplete.
        val fragment = SettingFragment.fragment
        if (fragment == null) {
            Home.logic_rotate(false)
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.main_container, Activitys.newInstance()).addToBackStack(null).commit()
        } else {
            requestListener = RequestListener(this)
        }
        return view1
    }

    /**
     * Rebuilds mNavItems for a logged-in user. Rows are added in a fixed order, and onItemClick
     * later finds them by title text, so the titles must stay distinct.
     */
    private fun forlogin() {
        // Fax-number state comes from a preferences file named by Constant.GUID. It is read under
        // the key Constant.GUID and under a status key built by appending "Drawer_Number_Status".
        val sp1 = ctx!!.getSharedPreferences(Constant.GUID, Context.MODE_PRIVATE)
        val guid1 = sp1.getString(Constant.GUID, "")
        val MFaxNumber_Status = sp1.getString(Constant.GUID + "Drawer_Number_Status", "")
        mNavItems!!.clear()

        // When is_free_subscribe is "0", the subscription row shows the tryit text. Otherwise it
        // shows ob_status exactly as the settings reply gave it.
        if ("0".equals(Constant.is_free_subscribe, ignoreCase = true)) {
            mNavItems!!.add(NavItem(resources.getString(R.string.sub_faxing), "", R.mipmap.icn_unlimited_new, false, true, resources.getString(R.string.tryit)))
        } else {
            mNavItems!!.add(NavItem(resources.getString(R.string.sub_faxing), "", R.mipmap.icn_unlimited_new, false, true, Constant.ob_status))
        }

        // True only when the stored value is exactly the empty string; a null value fails the
        // second test. The row then shows Constant.DrawerFaxNumber's status, or, when that number
        // is empty, a getOne label whose subtitle depends on Constant.ib_subscription being 0.
        if (!StringUtils.isNotEmpty(guid1) && "".equals(guid1, ignoreCase = true)) {

            if (!"".equals(Constant.DrawerFaxNumber, ignoreCase = true)) {
                mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), " ", R.mipmap.icn_fax_number_new, false, true, Constant.DrawerFaxNumber_Status))
            } else {

                if (Constant.ib_subscription == 0) {
                    mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), resources.getString(R.string.unlimited_faxdrawer_sub), R.mipmap.icn_fax_number_new, false, true, resources.getString(R.string.getOne)))
                } else {
                    mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), resources.getString(R.string.unlimited_faxdrawer_sub1), R.mipmap.icn_fax_number_new, false, true, resources.getString(R.string.getOne)))
                }
            }
        } else {
            // With a stored guid, the row shows the per-user status string from the GUID
            // preferences file.
            mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), " ", R.mipmap.icn_fax_number_new, false, true, MFaxNumber_Status))
        }

        // The shared-devices row appears only when loginDeviceCount parses to more than 1.
        // Non-numeric text makes parseInt throw NumberFormatException and stops the rebuild.
        if (StringUtils.isNotEmpty(Constant.loginDeviceCount)) {
            if (Integer.parseInt(Constant.loginDeviceCount) > 1) {
                mNavItems!!.add(NavItem(resources.getString(R.string.shareddevices), "", R.mipmap.icn_share_new, true, false, Constant.loginDeviceCount))
            }
        }

        // Accounts whose Social_login preference is "true" get no change-password row.
        if (!sp.getString("Social_login", "").equals("true", ignoreCase = true)) {
            mNavItems!!.add(NavItem(resources.getString(R.string.changepassword), "", R.mipmap.icn_change_password, false, false, ""))
        }


        if (!sp.getString("Social_login", "").equals("true", ignoreCase = true)) {

            // Change email also requires the stored mIsSocial to be 0. The settings reply writes
            // that value from its isSocial field.
            if (sp.getInt("mIsSocial", 0) == 0) {
                mNavItems!!.add(NavItem(resources.getString(R.string.changeemail), "", R.mipmap.icn_email_gray, false, false, ""))
            }
        }

        mNavItems!!.add(NavItem(resources.getString(R.string.notification), "", R.mipmap.icn_notifications_new, false, false, ""))

        // Restore appears when is_subscribed is "0" or ob_status is one of the listed states.
        // "expiring" is matched in two casings and the other states in one casing only.
        if ("0".equals(Constant.is_subscribed, ignoreCase = true) || Constant.ob_status == "expiring" || Constant.ob_status == "Expiring" || Constant.ob_status == "Suspended" || Constant.ob_status == "Expired") {
            mNavItems!!.add(NavItem(resources.getString(R.string.restore), "", R.drawable.icn_restore, false, false, ""))
        }
    }

    /**
     * Logged-out version of the list: the same subscription and fax-number logic, then the
     * notification row and the optional restore row, with no device, password or email rows.
     */
    private fun forlogout() {
        val sp1 = ctx!!.getSharedPreferences(Constant.GUID, Context.MODE_PRIVATE)
        val guid1 = sp1.getString(Constant.GUID, "")
        val MFaxNumber_Status = sp1.getString(Constant.GUID + "Drawer_Number_Status", "")

        mNavItems!!.clear()
        if ("0".equals(Constant.is_free_subscribe, ignoreCase = true)) {
            mNavItems!!.add(NavItem(resources.getString(R.string.sub_faxing), "", R.mipmap.icn_unlimited_new, false, true, resources.getString(R.string.tryit)))
        } else {
            mNavItems!!.add(NavItem(resources.getString(R.string.sub_faxing), "", R.mipmap.icn_unlimited_new, false, true, Constant.ob_status))
        }
        if (!StringUtils.isNotEmpty(guid1) && "".equals(guid1, ignoreCase = true)) {

            if (!"".equals(Constant.DrawerFaxNumber, ignoreCase = true)) {
                mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), " ", R.mipmap.icn_fax_number_new, false, true, Constant.DrawerFaxNumber_Status))
            } else {

                if (Constant.ib_subscription == 0) {
                    mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), resources.getString(R.string.unlimited_faxdrawer_sub), R.mipmap.icn_fax_number_new, false, true, resources.getString(R.string.getOne)))
                } else {
                    mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), resources.getString(R.string.unlimited_faxdrawer_sub1), R.mipmap.icn_fax_number_new, false, true, resources.getString(R.string.getOne)))
                }
            }
        } else {
            mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), "", R.mipmap.icn_fax_number_new, false, true, MFaxNumber_Status))
        }

        // The notification row's count field is "0" here, while forlogin leaves it empty.
        mNavItems!!.add(NavItem(resources.getString(R.string.notification), "", R.mipmap.icn_notifications_new, false, false, "0"))

        if ("0".equals(Constant.is_subscribed, ignoreCase = true) || Constant.ob_status == "expiring" || Constant.ob_status == "Expiring" || Constant.ob_status == "Suspended" || Constant.ob_status == "Expired") {
            mNavItems!!.add(NavItem(resources.getString(R.string.restore), "", R.drawable.icn_restore, false, false, ""))
        }
    }


    fun onButtonPressed(uri: Uri?) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    /**
     * Keeps the attached context so dialogs and toasts built later have one even when activity is
     * read elsewhere.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    /**
     * Rows are chosen by comparing the tapped title with string resources, mostly ignoring case.
     * The password and email rows instead use a case-sensitive contains, so any title containing
     * those texts matches them.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        if (mNavItems!![position].mTitle.equals(
                resources.getString(
                    R.string.notification
                ), ignoreCase = true
            )
        ) {
            // When offline, the tap only shows the inter_detail toast.
            if (conec!!.CheckInternet()) {
                // Without POST_NOTIFICATIONS, the permission request runs first and
                // permissionsResultCallback continues from there. When the permission is already
                // held, the same login check runs directly below.
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    permissionsResultCallback.launch(
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                } else {
                    IsLoggedin = sp.getBoolean("faxisloggedin", false)
                    if(IsLoggedin){
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(R.id.main_container,
                                EmailNotification_new.newInstance()!!
                            )
                            .addToBackStack(null)
                            .commit()
                    }
                    else {
                        Constant.from_notification=true
                        Constant.is_from_forcelogin=1
                        // Sign in first; the result comes back with request code 2245
                        val i = Intent(context, ForceLoginActivity::class.java)
                        i.putExtra("is_from","no_force")
                        startActivityForResult(i, 2245)
                    }

                }
            } else {
                Toast.makeText(
                    getActivity(),
                    resources.getString(R.string.inter_detail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (mNavItems!![position].mTitle.equals(
               resources.getString(R.string.shareddevices), ignoreCase = true
            )) {
            // Checked again at tap time because loginDeviceCount may have changed since the list
            // was built. toInt throws on non-numeric text.
            if (Constant.loginDeviceCount.toInt() > 1) {
                displayDisconnectAlert()
            }
        } else if (mNavItems!![position].mTitle.equals(
                resources.getString(R.string.sub_faxing),
                ignoreCase = true
            )
        ) {
            if (conec!!.CheckInternet()) {
                // When is_subscribed is "0", Constant.outbound_stripe "1" opens
                // Outbound_Stripe_Subscription through resultLauncher405, and any other value
                // opens the in-app subscription popup.
                if (Constant.is_subscribed.equals("0", ignoreCase = true)) {
                    if (conec!!.CheckInternet()) {

                        if (Constant.outbound_stripe.equals("1", ignoreCase = true)) {
                            val subcription_instance: Intent = Intent(getActivity(), Outbound_Stripe_Subscription::class.java)
                            resultLauncher405.launch(subcription_instance)
                        } else {
                            ob_subscription_popup()
                        }
                    }
                } else if (Constant.is_subscribed.equals("2", ignoreCase = true)) {
                    cancelSubscription(
                        2,
                        resources.getString(R.string.inboundSuspendedSubscription)
                    )
                } else {
                    // For any other is_subscribed value, the dialog depends on sub_cancelled. "0"
                    // with ob_status "Expiring" uses mode 0, and "0" with any other status uses
                    // mode 1. Any other sub_cancelled value shows the cancelled_sub alert. A null
                    // sub_cancelled does nothing.
                    if (Constant.sub_cancelled != null) {
                        if (Constant.sub_cancelled.equals("0", ignoreCase = true)) {
                            if (Constant.ob_status.equals("Expiring", ignoreCase = true)) {
                                cancelSubscription(
                                    0,
                                    resources.getString(R.string.inboundCancelledSubscription)
                                )

                            } else {
                                cancelSubscription(
                                    1,
                                    resources.getString(R.string.outboundActiveSubscription)
                                )
                            }
                        } else {

                            val builder =
                                AlertDialog.Builder(
                                    ctx!!
                                )
                            builder.setMessage(resources.getString(R.string.cancelled_sub))
                                .setPositiveButton(
                                    resources.getString(R.string.ok)
                                ) { dialog, id -> dialog.dismiss() }
                            val alertDialog: AlertDialog = builder.create()

                            alertDialog.show()
                        }
                    }
                }
            } else {
                Toast.makeText(
                    getActivity(),
                    resources.getString(R.string.inter_detail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if ((mNavItems!![position].mTitle.contains(
                resources.getString(R.string.changepassword),
                ignoreCase = false
            ))
        ) {
            if (conec!!.CheckInternet()) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.main_container,
                        ChangePassword.newInstance()!!
                    )
                    .addToBackStack(null)
                    .commit()
            } else {
                Toast.makeText(
                    getActivity(),
                    resources.getString(R.string.inter_detail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }else if ((mNavItems!![position].mTitle.contains(
                resources.getString(R.string.changeemail),
                ignoreCase = false
            ))
        ) {
            if (conec!!.CheckInternet()) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.main_container,
                        ChangeEmail.newInstance()!!
                    )
                    .addToBackStack(null)
                    .commit()
            } else {
                Toast.makeText(
                    getActivity(),
                    resources.getString(R.string.inter_detail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (mNavItems!![position].mTitle.equals(
                resources.getString(R.string.myfax_number1),
                ignoreCase = true
            )
        ) {
            // The suspended check comes before the internet check. cancelSubscription itself
            // checks the connection again and only shows a toast when offline.
            if (Constant.is_subscribed.equals("2", ignoreCase = true)) {
                cancelSubscription(
                    2,
                    resources.getString(R.string.inboundSuspendedSubscription)
                )
            } else if (conec!!.CheckInternet()) {
                // The row's count text decides the target. The list builders set getOne when
                // Constant.DrawerFaxNumber is empty, and that opens Inbound_new. Any other text
                // opens IncomNum_fragment. Both paths set Constant.from_setting first.
                if (mNavItems!![position].mcount_value.equals(
                        resources.getString(R.string.getOne),
                        ignoreCase = true
                    )
                ) {
                    Constant.from_setting = true
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.main_container,
                            Inbound_new.newInstance()!!
                        )
                        .addToBackStack(null)
                        .commit()
                } else {
                    Constant.from_setting = true
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.main_container,
                            IncomNum_fragment.newInstance()!!
                        )
                        .addToBackStack(null)
                        .commit()
                }
            } else {
                Toast.makeText(
                    getActivity(),
                    resources.getString(R.string.inter_detail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (mNavItems!![position].mTitle.equals(
                resources.getString(R.string.restore),
                ignoreCase = true
            )
        ) {

            // Shown before the store lookup. It is dismissed either in the restore branch of
            // onTaskComplete or here when no receipt is found.
            pd!!.show()
            // Look up the store purchase and send it to the server to restore the plan
            GetAllPurchase(requireActivity(),
                object : GetAllPurchase.Response {
                    // GetAllPurchase calls this with the purchase token, the product id and the
                    // order id. An empty receipt is handled as no purchase found.
                    override fun response(receipt: String, productID: String, orderID: String) {
                        if(!receipt.equals("",true)) {
                            Utils.Log("URL","URL","https://www.sendservice.example/live/api_v3/outbound/restorePlan")

                            // The restore payload is JSON with transaction_id, product_name and
                            // purchase_token. It is encrypted and URL-encoded under "data", the
                            // same wrapping every request in this class uses, and its reply
                            // returns as task restore.
                            val params: MutableMap<String, String> = HashMap()
                            params["transaction_id"] = orderID
                            params["product_name"] = productID
                            params["purchase_token"] = receipt
                            Utils.Log("outbound/restorePlan", "Params", params.toString() + "")
                            val json = JSONObject(params as Map<*,*>)

                            try {

                                val encoded = URLEncoder.encode(Utils.aes256Encryption(json.toString()), "utf-8")
                                val paramsArray: MutableMap<String, String> = HashMap()
                                paramsArray["data"] = encoded
                                Utils.Log("outbound/restorePlan", "Params", paramsArray.toString() + "")
                                requestListener!!.makeRequest_with_header(
                                    Constant.Post,
                                    "https://www.sendservice.example/live/api_v3/outbound/restorePlan",
                                    paramsArray,
                                    restore
                                )
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }
                        }else{
                            if(pd != null) {
                                if (pd!!.isShowing) {
                                    pd!!.dismiss()
                                }
                            }
                            // The toast goes through runOnUiThread, so it is posted to the main
                            // thread whichever thread delivers the callback.
                            requireActivity().runOnUiThread { Toast.makeText(requireActivity(), "Purchase not found", Toast.LENGTH_SHORT).show() }

                        }
                    }
                }).getPurchase()
        }
    }

    /**
     * Shown after the permission is refused. The positive button opens this app's system details
     * page through a package URI built from the package name, and the negative button only closes
     * the dialog.
     */
    private fun alertPermissionDialog() {

            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(resources.getString(R.string.app_permission_description))
                .setTitle(resources.getString(R.string.app_permission_title))
                .setNegativeButton(
                    resources.getString(
                        R.string.Inbound_pkg_cancel
                    )
                ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                .setPositiveButton(
                    R.string.setting
                ) { dialog: DialogInterface?, which: Int ->
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    )

                    val uri = Uri.fromParts(
                        "package",
                        requireActivity().packageName, null
                    )
                    intent.data = uri
                    startActivity(intent)
                }
            val dialog = builder.create()
            dialog.show()
    }
    /**
     * Builds and shows the outbound subscription popup with the plan prices and the purchase buttons.
     */
    private fun ob_subscription_popup() {
        // Full-screen dialog that cannot be cancelled, so the user closes it through the not_now
        // icon, or it closes on a server reply.
        ob_sub_dialog = Dialog(ctx!!, R.style.mynew_one)
        ob_sub_dialog!!.requestWindowFeature(Window.FEATURE_ACTION_BAR)
        ob_sub_dialog!!.window?.statusBarColor = Color.CYAN
        ob_sub_dialog!!.setCancelable(false)

        val inflater =
            layoutInflater
        val dialogView = inflater.inflate(R.layout.pramote_outbound_faxes_popup, null)
        val imgBanner = dialogView.findViewById<ImageView>(R.id.main_image)
        val imgRight = dialogView.findViewById<ImageView>(R.id.ivRightArrow)
        val txtDesc = dialogView.findViewById<TextView>(R.id.freetext)
        val txtBuyText = dialogView.findViewById<LinearLayout>(R.id.buy_number)
        val txtBuyNumber1 = dialogView.findViewById<TextView>(R.id.buy_number1)
        txtSevenDayFree = dialogView.findViewById(R.id.txtSevenDayFree)
        pager = dialogView.findViewById(R.id.outbound_viewpager)
        val relLeft = dialogView.findViewById<RelativeLayout>(R.id.rel_left)
        val txtTopLeft = dialogView.findViewById<TextView>(R.id.txtTopLeft)
        val txtBottomLeft = dialogView.findViewById<TextView>(R.id.txtBottomLeft)
        val txtBottomLeft2 = dialogView.findViewById<TextView>(R.id.txtBottomLeft2)
        val txtSubscriptionDetails = dialogView.findViewById<TextView>(R.id.txtSubscriptionDetails)
        val txtSendManyFax = dialogView.findViewById<TextView>(R.id.txtSendManyFax)
        val txtBestValue = dialogView.findViewById<TextView>(R.id.txtBestValue)
        val ribbon = dialogView.findViewById<ImageView>(R.id.ribbon)
        val relRight = dialogView.findViewById<RelativeLayout>(R.id.rel_right)
        val txtTopRight = dialogView.findViewById<TextView>(R.id.txtTopRight)
        val txtBottomRight = dialogView.findViewById<TextView>(R.id.txtBottomRight)
        pager.setVisibility(View.VISIBLE)

        // Two screen-view events are sent each time the popup opens, both labelled outbound and
        // SettingScreen.
        ApplicationController.createFirebaseGenericEvents(
            Constant.ob_screen,
            "outbound",
            "SettingScreen"
        )
        ApplicationController.createFirebaseGenericEvents(
            Constant.ob_subsc_screen,
            "outbound",
            "SettingScreen"
        )
        // When is_free_subscribe is "0", the second buy label reads buy_faxnumber. Any other value
        // shows continue1.
        if (is_free_subscribe.equals("0", ignoreCase = true)) {
            txtBuyNumber1.text = resources.getString(R.string.buy_faxnumber)
        } else {
            txtBuyNumber1.text = resources.getString(R.string.continue1)
        }
        // Raw display size in pixels. height is then overwritten with the banner height.
        val display = (requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        height = display.height
        width = display.width
        Utils.Loge("ScreenHeight", """$height<<""")
        // Scale the banner height by a factor picked for some known screen heights.
        if (is_free_subscribe.equals("0", ignoreCase = true)) {
            // In this branch is_free_subscribe is "0", so each inner test picks its first factor.
            // For example, a 2148-pixel display gives 2148 × 0.42 = 902.16, which toInt cuts to
            // 902. A height not in the list, such as 2400, gives 2400 × 0.38 = 912.
            height = (height * if (height == 1977) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.36
                } else {
                    0.4
                }
            } else if (height == 2148) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.42
                } else {
                    0.44
                }
            } else if (height == 1794) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.33
                } else {
                    0.37
                }
            } else {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.38
                } else {
                    0.42
                }
            }).toInt()
            // A result of 100 or less leaves the banner at its layout height.
            if (height > 100) {
                imgBanner.layoutParams.height = height
            }
        } else {
            // Here is_free_subscribe is not "0", so the second factor applies. For example, a
            // 1794-pixel display gives 1794 × 0.37 = 663.78, cut to 663.
            height = (height * if (height == 1977) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.36
                } else {
                    0.4
                }
            } else if (height == 2148) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.42
                } else {
                    0.44
                }
            } else if (height == 1794) {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.33
                } else {
                    0.37
                }
            } else {
                if (is_free_subscribe.equals("0", ignoreCase = true)) {
                    0.38
                } else {
                    0.42
                }
            }).toInt()
            if (height > 100) {
                imgBanner.layoutParams.height = height
            }
        }
        IsLoggedin = sp!!.getBoolean("faxisloggedin", false)
        if (is_free_subscribe.equals("0", ignoreCase = true)) {
            txtSendManyFax.text = resources.getString(R.string.outboundwel1)
        } else {
            txtSendManyFax.text = resources.getString(R.string.outboundwelcome)
        }
        // Rebuilds the price arrays from the server products, in the same way as
        // resultLauncher1111. When the list is empty, the arrays keep their earlier values; if
        // they were never assigned, the size checks below throw.
        if (Constant.outbound_products != null && Constant.outbound_products.size > 0) {
            val decimalFormat = DecimalFormat("0.00")
            decimalFormat.maximumFractionDigits = 2
            // Four products: index 3 is yearly, 2 half-yearly, 1 quarterly and 0 monthly. Entries
            // 1 and 2 of outbound_data3 are divided down to per-month figures, just as in
            // resultLauncher1111.
            if (Constant.outbound_products.size == 4) {
                outbound_data3 = arrayOf("", "", "", "")
                outbound_data3[0] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[3].price.toFloat())
                outbound_data3[1] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[2].price.toFloat() / 6)
                outbound_data3[2] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[1].price.toFloat() / 3)
                outbound_data3[3] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[0].price.toFloat())
                outbound_data1 = arrayOf("", "", "", "")
                outbound_data1[0] = resources.getString(R.string.yearly_unlimited1)
                outbound_data1[1] = resources.getString(R.string.half_yearly_unlimited1)
                outbound_data1[2] = resources.getString(R.string.quaterly_unlimited1)
                outbound_data1[3] = resources.getString(R.string.monthly_unlimited1)
                outbound_data2 = arrayOf("", "", "", "")
                outbound_data2[0] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[3].price.toFloat() / 12) + resources.getString(R.string.perMonth)
                outbound_data2[1] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[2].price.toFloat() / 6) + resources.getString(R.string.perMonth)
                outbound_data2[2] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[1].price.toFloat() / 3) + resources.getString(R.string.perMonth)
                outbound_data2[3] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[0].price.toFloat()) + resources.getString(R.string.perMonth);
            } else {
                // Two products: index 1 is yearly and index 0 monthly. For example, "59.99" at
                // index 1 gives "$59.99", and 59.99 / 12 = 4.999… shows as "$5.00" per month.
                outbound_data3 = arrayOf("", "")
                outbound_data3[0] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[1].price.toFloat())
                outbound_data3[1] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[0].price.toFloat())
                outbound_data2 = arrayOf("", "")
                outbound_data2[0] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[1].price.toFloat() / 12) + resources.getString(R.string.perMonth)
                outbound_data2[1] =
                    resources.getString(R.string.dollar) + decimalFormat.format(Constant.outbound_products[0].price.toFloat()) + resources.getString(R.string.perMonth)
                // Use the store's currency symbol when it differs from the default dollar sign.
                var tempCurrency = resources.getString(R.string.dollar)
                // For example, a store price of "£4.99" gives the symbol "£" and an mPriceLength
                // of 4.
                if (Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0) {
                    val sup = Constant.OutboundArrayList[0].getPrice()
                    tempCurrency = sup.substring(0, 1)
                    mPriceLength = sup.substring(1, sup.length).length
                }
                // A store symbol other than the dollar string switches both arrays to store
                // amounts taken from priceAmountMicros. This needs at least two OutboundArrayList
                // entries.
                if (!tempCurrency.equals("", ignoreCase = true) && !tempCurrency.equals(
                        resources.getString(R.string.dollar),
                        ignoreCase = true
                    ) && Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0
                ) {
                    outbound_data3 = arrayOf("", "")
                    outbound_data3[0] =
                        tempCurrency + decimalFormat.format(Constant.OutboundArrayList[1].getPriceAmountMicros().toString().toFloat() / 1000000)
                    outbound_data3[1] = (tempCurrency + decimalFormat.format(
                        Constant.OutboundArrayList[0].getPriceAmountMicros().toString().toFloat() / 1000000
                    ))
                    outbound_data2 = arrayOf("", "")
                    outbound_data2[0] =
                        tempCurrency + decimalFormat.format(
                            Constant.OutboundArrayList[1].getPriceAmountMicros()
                                .toString().toFloat() / 12000000
                        ) + resources.getString(R.string.perMonth)
                    outbound_data2[1] =
                        tempCurrency + decimalFormat.format(Constant.OutboundArrayList[0].getPriceAmountMicros().toString().toFloat() / 1000000) + resources.getString(
                            R.string.perMonth
                        )
                }
                outbound_data1 = arrayOf("", "")
                outbound_data1[0] = resources.getString(R.string.yearly_unlimited1)
                outbound_data1[1] = resources.getString(R.string.monthly_unlimited1)
            }
        }
        // Once assigned, the arrays hold two or four entries. The second branch, with its literal
        // yearly price, runs only when outbound_data3 is empty.
        if (outbound_data3.size > 0) {
            // When is_free_subscribe is "1", the description names the yearly price and, in
            // brackets, its monthly equivalent. Otherwise it uses the fixed outboundwel12 text.
            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text =
                    (resources.getString(R.string.inboundwelcome_a) + " " + outbound_data3[0] + resources.getString(
                        R.string.perYear
                    ) + " (" + outbound_data2[0] + ")" +
                            resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        } else {
            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text = (resources.getString(R.string.inboundwelcome_a) + " $99.99/yr" +
                        resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        }
        // Fills the two tiles: the left one from entry 0 and the right one from entry 1 of each
        // array, with the full left price in brackets. For example, outbound_data3[0] of "$99.99"
        // shows " ($99.99/yr)".
        if (outbound_data2.size > 0) {
            txtTopLeft.text = outbound_data1[0]
            txtTopRight.text = outbound_data1[1]
            txtBottomLeft.text = outbound_data2[0]
            txtBottomLeft2.text = " (" + outbound_data3[0] + "/yr)"
            txtBottomRight.text = outbound_data2[1]

            // The trial wording and the subscription details depend on is_free_subscribe. The
            // default selection below and each tile tap rewrite these texts again.
            if (is_free_subscribe.equals("0", ignoreCase = true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree!!.text =
                    resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " +
                        outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(R.string.sub_details_three)
            } else {
                txtSevenDayFree!!.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                try {
                    txtSubscriptionDetails.text =
                        resources.getString(R.string.sub_details_one) + " " +
                                outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                            R.string.sub_details_three
                        )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text =
                    (resources.getString(R.string.inboundwelcome_a) + " " + outbound_data3[0] + resources.getString(
                        R.string.perYear
                    ) + " (" + outbound_data2[0] + ")" +
                            resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        } else {
            pager.visibility = View.GONE
        }
        txtTopLeft.alpha = 0.7f
        txtBottomLeft.alpha = 0.7f
        txtBottomLeft2.alpha = 0.7f
        // Default selection. An mShowPercentage of "70" picks index 1, the left tile's product,
        // and keeps the layout's backgrounds. Any other value picks the right tile and index 0,
        // swaps the backgrounds and rewrites the texts with the entry-1 prices.
        if (Constant.mShowPercentage.equals("70", ignoreCase = true)) {
            current_outbound_position = 1
        } else {
            current_outbound_position = 0
            val right = resources.getDrawable(R.drawable.bg_right_select)
            relRight.background = right
            val left = resources.getDrawable(R.drawable.bg_left_unselect)
            relLeft.background = left
            if (is_free_subscribe.equals("0", ignoreCase = true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree!!.text =
                    resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " +
                        outbound_data3[1] + " " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                    R.string.sub_details_three
                )
            } else {
                txtSevenDayFree!!.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.GONE
            }

            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text =
                    (resources.getString(R.string.inboundwelcome_a) + " " + outbound_data3[1] + resources.getString(
                        R.string.perMonth
                    ) +
                            resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        }

        // Left tile tap: highlights the left tile, dims the right texts to 0.5, sets
        // current_outbound_position to 1 and shows the entry-0 prices with "/yr".
        relLeft.setOnClickListener {
            relLeft.startAnimation(
                AnimationUtils.loadAnimation(
                    ctx,
                    R.anim.bounce_effect
                )
            )
            relLeft.background = resources.getDrawable(R.drawable.bg_left_select)
            relRight.background = resources.getDrawable(R.drawable.bg_right_unselect)
            current_outbound_position = 1
            txtTopRight.alpha = 0.5f
            txtTopLeft.alpha = 0.7f
            txtBottomRight.alpha = 0.5f
            txtBottomLeft2.alpha = 0.7f
            txtBottomLeft.alpha = 0.7f
            if (is_free_subscribe.equals("0", ignoreCase = true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree!!.text =
                    resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " +
                        outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                    R.string.sub_details_three
                )
            } else {
                txtSevenDayFree!!.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                try {
                    txtSubscriptionDetails.text =
                        resources.getString(R.string.sub_details_one) + " " +
                                outbound_data3[0] + "/yr " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                            R.string.sub_details_three
                        )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text =
                    (resources.getString(R.string.inboundwelcome_a) + " " + outbound_data3[0] + resources.getString(
                        R.string.perYear
                    ) + " (" + outbound_data2[0] + ")" +
                            resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        }
        // Right tile tap: the mirror of the left one. It selects index 0 and shows the entry-1
        // prices with a "/mo" suffix.
        relRight.setOnClickListener {
            relRight.startAnimation(
                AnimationUtils.loadAnimation(
                    ctx,
                    R.anim.bounce_effect
                )
            )
            relRight.background = resources.getDrawable(R.drawable.bg_right_select)
            relLeft.background = resources.getDrawable(R.drawable.bg_left_unselect)
            current_outbound_position = 0
            txtTopRight.alpha = 0.7f
            txtTopLeft.alpha = 0.5f
            txtBottomRight.alpha = 0.7f
            txtBottomLeft.alpha = 0.5f
            txtBottomLeft2.alpha = 0.5f
            if (is_free_subscribe.equals("0", ignoreCase = true)) {
                txtSubscriptionDetails.visibility = View.VISIBLE
                txtSevenDayFree!!.text =
                    resources.getString(R.string.sevenDayFree) + " · " + resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.text = resources.getString(R.string.sub_details) + " " +
                        outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                    R.string.sub_details_three
                )
            } else {
                txtSevenDayFree!!.text = resources.getString(R.string.cancel_sub)
                txtSubscriptionDetails.visibility = View.VISIBLE
                try {
                    txtSubscriptionDetails.text =
                        resources.getString(R.string.sub_details_one) + " " +
                                outbound_data3[1] + "/mo " + resources.getString(R.string.sub_details_two) + " " + resources.getString(
                            R.string.sub_details_three
                        )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            if (is_free_subscribe.equals("1", ignoreCase = true)) {
                txtDesc.text =
                    (resources.getString(R.string.inboundwelcome_a) + " " + outbound_data3[1] + resources.getString(
                        R.string.perMonth
                    ) +
                            resources.getString(R.string.ob_sub))
            } else {
                txtDesc.text = resources.getString(R.string.outboundwel12)
            }
        }
        imgBanner.setImageResource(R.drawable.outbound_sub)
        // The close icon dismisses the popup without starting any purchase.
        dialogView.findViewById<ImageView>(R.id.not_now).setOnClickListener {
            ob_sub_dialog!!.dismiss()
        }
        // Both buy views send the continue events and then take the same route as the list row.
        // outbound_stripe "1" opens the alternative screen; otherwise the store purchase runs for
        // current_outbound_position.
        txtBuyText.setOnClickListener {
            txtBuyText.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect))
            ApplicationController.createFirebaseGenericEvents(
                Constant.ob_continue,
                "outbound",
                "SettingScreen"
            )
            ApplicationController.createFirebaseGenericEvents(
                Constant.ob_subsc_screen_continue,
                "outbound",
                "SettingScreen"
            )
            if (Constant.outbound_stripe.equals("1", ignoreCase = true)) {
                val intent = Intent(activity, Outbound_Stripe_Subscription::class.java)
                resultLauncher405.launch(intent)
            } else {
                purchase_outbound_sub()
            }
        }
        // Same handling on the second buy label. Its bounce animation plays on txtBuyText rather
        // than on the label itself.
        txtBuyNumber1.setOnClickListener {
            txtBuyText.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect))
            ApplicationController.createFirebaseGenericEvents(
                Constant.ob_continue,
                "outbound",
                "SettingScreen"
            )
            ApplicationController.createFirebaseGenericEvents(
                Constant.ob_subsc_screen_continue,
                "outbound",
                "SettingScreen"
            )
            if (Constant.outbound_stripe.equals("1", ignoreCase = true)) {
                val intent = Intent(activity, Outbound_Stripe_Subscription::class.java)
                resultLauncher405.launch(intent)
            } else {
                purchase_outbound_sub()
            }
        }
        // isTablet is true for large and extra-large screen layouts. Sizes read with getDimension
        // are used as pixel values.
        if (isTablet()) {
            // getDimension returns pixels, and the sizes are set in pixels.
            txtSendManyFax.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._8ssp))
            txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtTopLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            txtTopRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            txtBottomRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtBottomLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtBottomLeft2.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtSevenDayFree!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            txtSubscriptionDetails!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtBestValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._3ssp))
            txtBuyNumber1.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // On tablets the arrow icon becomes a square of the _8sdp dimension, converted to
            // pixels.
            params.height = resources.getDimension(R.dimen._8sdp).toInt()
            params.width = resources.getDimension(R.dimen._8sdp).toInt()
            imgRight.layoutParams = params
        }
        // The content is set before the window is sized. MATCH_PARENT in both directions fills the
        // screen, and the two flags let the window paint the status bar in colorPrimaryDark.
        ob_sub_dialog!!.setContentView(dialogView)
        val window = ob_sub_dialog!!.window!!
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        ob_sub_dialog!!.show()
    }

    /**
     * Starts the store purchase for the selected product. It shows mPaymentProcess, which stays up
     * until resultLauncher12344 or a server reply closes it, logs the start to the server and then
     * launches BillingCommon.
     */
    private fun purchase_outbound_sub() {
        if (conec!!.isOnline) {
            try {
                mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()

                // current_outbound_position must be a valid index into Constant.outbound_products.
                // The id is lower-cased with the default locale before any use.
                outboundProductValue =
                    Constant.outbound_products[current_outbound_position].id.lowercase(Locale.getDefault())

                mProductPrice = Constant.outbound_products[current_outbound_position].price
                Utils.Loge(
                    "Outbound_Product",
                    ": " + Constant.outbound_products[current_outbound_position].id
                )
                // A product whose id equals Constant.eVarientProduct, ignoring case, is bought
                // under Constant.dVarientProduct instead. Every later log and the server payload
                // use the replacement id.
                if (outboundProductValue.equals(
                        Constant.eVarientProduct,
                        ignoreCase = true
                    )
                ) {
                    outboundProductValue = Constant.dVarientProduct
                }

                requestListener!!.makeRequest_payment_transactionLog(
                    outboundProductValue, Constant.startPurchase,
                    Constant.PaybyGoogle, Constant.PaybySubscription, Constant.ob_price
                )
                ApplicationController.createFirebaseGenericEvents(
                    Constant.ob_purchasing,
                    "outbound", "SettingScreen"
                )
                // BillingCommon receives the product id and the type "subs". Its result comes back
                // to resultLauncher12344.
                val intent = Intent(activity, BillingCommon::class.java)
                intent.putExtra("purchaseItem", outboundProductValue)
                intent.putExtra("purchaseType", "subs")

                resultLauncher12344.launch(intent)
            } catch (e: Exception) {

            }
        } else {
            // Offline: only a toast is shown, and no progress dialog is created.
            Toast.makeText(ctx, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Top padding used by MyPagerAdapter pages. Tablets return 43 unless the density is mdpi, and
     * mdpi tablets fall through to 20. Phones get a value chosen by the density bucket name.
     */
    fun getDentacy():Int{
        if (isTablet())
        {
            if(!getDensityName().equals("mdpi",true))
            {
                return 43
            }

        }
        else
        {
            var densityDpi = 0
            try {
                val wm = ctx!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)

                // density times 160 gives the dpi. For example, 2.625 × 160 = 420, a value the
                // unknown branch below matches.
                densityDpi = (outMetrics.density * 160f).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Examples: xhdpi gives 20 and xxxhdpi gives 25. xxhdpi gives 30 when the display is
            // taller than 1900 pixels and 28 otherwise, or 37 if reading the metrics throws.
            return if (getDensityName().equals("xhdpi",true)) {
                20
            }else  if (getDensityName().equals("xxxhdpi",true)) {
                25
            } else if (getDensityName().equals("xxhdpi",true)) {
                try {
                    val displayMetrics = DisplayMetrics()
                    requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

                    if(displayMetrics.heightPixels>1900) {
                        30
                    }else{
                        28
                    }
                } catch (e: Exception) {
                    37
                }
            } else if (getDensityName().equals("unknown",true)) {

                // Only 420, 560 and 320 dpi have their own values. Any other unknown density
                // returns 0.
                when (densityDpi) {
                    420 -> 33
                    560 -> 40
                    320 -> 25
                    else -> 0
                }
            } else 20
        }
        return 20
    }

    /**
     * Maps resources.displayMetrics.densityDpi to a bucket name, but only for exact bucket values.
     * In-between densities such as 420 or 560 return "unknown".
     */
    private fun getDensityName(): String {
//        ldpi = 0.75 (120)
//        mdpi = 1 (160)
//        tvdpi = 1.33 (213)
//        hdpi = 1.5 (240)
//        xhdpi = 2 (320)
//        xxhdpi = 3 (480)
//        xxxhdpi = 4 (640)

        val metrics = resources.displayMetrics
        val density = metrics.densityDpi
        return when (density) {

            DisplayMetrics.DENSITY_XXXHIGH -> "xxxhdpi"
            DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            DisplayMetrics.DENSITY_TV -> "tvdpi"
            DisplayMetrics.DENSITY_HIGH -> "hdpi"
            DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            DisplayMetrics.DENSITY_LOW -> "ldpi"
            else -> "unknown"
        }
    }


    /**
     * Highlights the page the user tapped. Pages are found by the integer tags that
     * instantiateItem sets, and the ribbon by the "ribbon" tag that only page 0 carries.
     * current_position is then mapped onto a product index.
     */
    fun update_list() {
        val first = pager.findViewWithTag<View>(0)
        val second = pager.findViewWithTag<View>(1)
        val third = pager.findViewWithTag<View>(2)
        val forth = pager.findViewWithTag<View>(3)
        val ribbon = pager.findViewWithTag<ImageView>("ribbon")
        if (Constant.outbound_products.size == 4) {
            // Nothing changes unless all four tagged pages are found.
            if (first != null && second != null && third != null && forth != null) {
                when (current_position) {
                    0 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_green))
                        first.setBackground(resources.getDrawable(R.drawable.border_blue))
                        second.setBackground(resources.getDrawable(R.drawable.border_grey))
                        third.setBackground(resources.getDrawable(R.drawable.border_grey))
                        forth.setBackground(resources.getDrawable(R.drawable.border_grey))
                        // Page order is the reverse of the product list: page 0 buys index 3, page
                        // 1 index 2, page 2 index 1 and page 3 index 0.
                        current_outbound_position = 3
                    }
                    1 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        first.setBackground(resources.getDrawable(R.drawable.border_grey))
                        second.setBackground(resources.getDrawable(R.drawable.border_blue))
                        third.setBackground(resources.getDrawable(R.drawable.border_grey))
                        forth.setBackground(resources.getDrawable(R.drawable.border_grey))
                        current_outbound_position = 2
                    }
                    2 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        first.setBackground(resources.getDrawable(R.drawable.border_grey))
                        second.setBackground(resources.getDrawable(R.drawable.border_grey))
                        third.setBackground(resources.getDrawable(R.drawable.border_blue))
                        forth.setBackground(resources.getDrawable(R.drawable.border_grey))
                        current_outbound_position = 1
                    }
                    3 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        first.setBackground(resources.getDrawable(R.drawable.border_grey))
                        second.setBackground(resources.getDrawable(R.drawable.border_grey))
                        third.setBackground(resources.getDrawable(R.drawable.border_grey))
                        forth.setBackground(resources.getDrawable(R.drawable.border_blue))
                        current_outbound_position = 0
                    }
                }
            }
        } else {

            // Two pages: page 0 selects index 1 and page 1 selects index 0. The tapped page's
            // title gets full opacity, while both bottom texts stay at 0.5.
            if (first != null && second != null) {

                val first_top = first.findViewById<TextView>(R.id.top)
                val second_top = second.findViewById<TextView>(R.id.top)
                val first_bottom = first.findViewById<TextView>(R.id.bottom)
                val second_bottom = second.findViewById<TextView>(R.id.bottom)
                when (current_position) {
                    0 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                        first.setBackground(resources.getDrawable(R.drawable.border_left_black))
                        second.setBackground(resources.getDrawable(R.drawable.border_right_grey))
                        second_bottom.alpha = 0.5f
                        first_bottom.alpha = 0.5f
                        second_top.alpha = 0.5f
                        first_top.alpha = 1f
                        current_outbound_position = 1
                    }
                    1 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                        first.setBackground(resources.getDrawable(R.drawable.border_left_grey))
                        second.setBackground(resources.getDrawable(R.drawable.border_right_black))
                        first_top.alpha = 0.5f
                        second_top.alpha = 1.0f
                        first_bottom.alpha = 0.5f
                        second_bottom.alpha = 0.5f

                        current_outbound_position = 0
                    }
                }
            }
        }
    }


    /**
     * Asks the user to confirm unlinking the other devices. The login email is shown in a disabled
     * field, and the real positive-button handler is attached only after show().
     */
    private fun displayDisconnectAlert() {
        var input:EditText?=null
        val alertD = LinearLayout(ctx)
        alertD.orientation = LinearLayout.VERTICAL
        val param = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The side margins come from the unlink_edittext dimension as pixels. The top and bottom
        // margins are raw values of 20 and 10 pixels.
        param.setMargins(
            resources.getDimension(R.dimen.unlink_edittext).toInt(),
            20,
            resources.getDimension(R.dimen.unlink_edittext).toInt(),
            10
        )
        input = EditText(ctx)
        mEmail = sp.getString("LoginEmail", "")
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        input.setLayoutParams(param)
        input.setText(mEmail)
        input.setEnabled(false)
        input.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))

        alertD.addView(input)
        val alert_box = AlertDialog.Builder(ctx!!)
        alert_box.setTitle(resources.getString(R.string.disconnect_devices))
        alert_box.setMessage(resources.getString(R.string.disconnect_msg_new))
        alert_box.setView(alertD)
        // An empty handler still makes the builder create the positive button, so getButton can
        // return it after show().
        alert_box.setPositiveButton(resources.getString(R.string.disconnect)) { dialog, which -> }
        alert_box.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, which -> dialog.dismiss() }
        alert_d = alert_box.create()
        alert_d!!.show()

        // Replaces the default click handling so the dialog stays open on a failed check
        alert_d!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            view -> val str1 = input.text
            var i = str1.toString().length - 1
            var startedTyping = false
            var j = 0
            while (j <= i) {
                var mLength = false
                mLength = str1.toString()[if (startedTyping == false) j else i].toInt() <= ' '.toInt()
                if (startedTyping == false) {
                    if (mLength == false) {
                        startedTyping = true
                    } else {
                        j+=1
                    }
                } else {
                    if (mLength == false) {
                        break
                    } else {
                        i-=1
                    }
                }
            }
            val str = str1.subSequence(j, i + 1).toString()
            email = str


            // An empty email shows the u_e toast. Otherwise, if the device is online, the shared
            // progress dialog appears and the unlink request is sent.
            if (email!!.length > 0) {
                if (conec!!.CheckInternet()) {
                    pd!!.show()
                    DisconnectingDevices()
                } else {
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            } else {
                Toast.makeText(
                    activity,
                    resources.getString(R.string.u_e),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // pbuttonpos holds the negative button and pbuttonneg the positive one. The negative
        // button is coloured close1 and the positive faxBlue, and getButton returns them only
        // because show() has already run.
        val pbuttonpos = alert_d!!.getButton(DialogInterface.BUTTON_NEGATIVE)
        val pbuttonneg = alert_d!!.getButton(DialogInterface.BUTTON_POSITIVE)
        pbuttonpos?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.close1))
        pbuttonneg?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.faxBlue))
    }

    /**
     * Sends every id in Constant.unlink_device_list, which the settings reply fills. The list's
     * toString has its brackets and spaces removed, so [a, b] becomes "a,b", and any space inside
     * an id is removed too. The reply comes back as task disconnectall.
     */
    private fun DisconnectingDevices() {

        var url = "https://service.example/live/api_v3/user/device_unlink"
        Utils.Log("URL", "URL", url)
        var url_param: MutableMap<String, String> = HashMap<String, String>()
        Utils.Loge("unlink_device_list", Constant.unlink_device_list.toString().replace("[","")
            .replace("]","").replace(" ",""))
        url_param["unlink_ids"] =
            Constant.unlink_device_list.toString().replace("[","").replace("]","").replace(" ","")
        Utils.Log("user/device_unlink", "Params", url_param.toString())

        var json_obj: JSONObject? = JSONObject(url_param)
        try {
            var encryptedData = Utils.aes256Encryption(json_obj.toString())
            var u = URLEncoder.encode(encryptedData, "utf-8")
            url_param = HashMap<String, String>()
            url_param.put("data", u)

            Utils.Log("user/device_unlink", "Params", url_param.toString())

            requestListener!!.makeRequest_with_header(
                Constant.Post,
                url,
                url_param,
                disconnectall
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }


    /**
     * Acts only on request code 2245 from ForceLoginActivity. On RESULT_OK and online, it repeats
     * the notification path: it requests the permission, or opens EmailNotification_new when
     * logged in. If the user is still not logged in, it opens the login screen again with the same
     * code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2245) {
            if (resultCode == Activity.RESULT_OK) {
                if (conec!!.CheckInternet()) {
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        permissionsResultCallback.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        IsLoggedin = sp.getBoolean("faxisloggedin", false)
                        if (IsLoggedin) {

                            /* Replace Fragment */
                            val manager = requireActivity().supportFragmentManager
                            val transaction = manager.beginTransaction()
                            val fragment = EmailNotification_new.newInstance()
                            transaction.replace(R.id.main_container, fragment!!)
                                .addToBackStack(null).commit()
                        } else {
                            Constant.from_notification = true
                            Constant.is_from_forcelogin = 1
                            val intent = Intent(
                                context,
                                ForceLoginActivity::class.java
                            )
                            intent.putExtra("is_from", "no_force")
                            startActivityForResult(intent, 2245)
                        }
                    }
                } else {
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.inter_detail),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }


    /**
     * Plain alert with an OK button that only closes it. It is used when billing returns code 3.
     */
    private fun AlertGoogleAccount(title: String, content: String) {
        val alert_box = AlertDialog.Builder(ctx!!)
        alert_box.setTitle(title)
        alert_box.setMessage(content)
        alert_box.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, which -> dialog.dismiss() }
        val alert_d = alert_box.create()
        alert_d.show()
    }




    // from: 0 = renew on Play, 1 = show options, 2 = fix payment method, 3 = continue to inbound number
    fun cancelSubscription(from: Int, activestr: String) {

        // ctx is tried first, then activity. If both are null, the !! throws before the dialog is
        // built.
        val context = (ctx ?: activity)!!
        subscriptionDialog = Dialog(context, R.style.Theme_Dialog)

        subscriptionDialog!!.setContentView(R.layout.subscription_dialog_layout)
        subscriptionDialog!!.setCancelable(false)
        subscriptionDialog!!.getWindow()!!.setBackgroundDrawableResource(R.color.transparent)

        val txtCost = subscriptionDialog!!.findViewById(R.id.txtCost) as TextView
        val txtSubscriptionPlan = subscriptionDialog!!.findViewById(R.id.txtSubscriptionPlan) as TextView
        val txtSubDetail = subscriptionDialog!!.findViewById(R.id.txtSubDetail) as TextView
        val txtActive = subscriptionDialog!!.findViewById(R.id.txtActive) as TextView
        val txtFaxNumber = subscriptionDialog!!.findViewById(R.id.txtFaxNumber) as TextView

        val linearOptions = subscriptionDialog!!.findViewById(R.id.linearOptions) as LinearLayout
        val rel = subscriptionDialog!!.findViewById(R.id.relativeLayout) as RelativeLayout
        val txtOptions = subscriptionDialog!!.findViewById(R.id.txtOptions) as TextView

        val txtPaymentDetails = subscriptionDialog!!.findViewById(R.id.txtPaymentDetails) as TextView
        val txtUnsubscribe = subscriptionDialog!!.findViewById(R.id.txtUnsubscribe) as TextView
        val imgCancelDialog = subscriptionDialog!!.findViewById(R.id.imgCancelDialog) as ImageView
        val imgSubscription = subscriptionDialog!!.findViewById(R.id.img_subscription) as ImageView

        imgSubscription.setImageResource(R.mipmap.outbound_infinity)


        txtFaxNumber.setText(" ")

        txtSubDetail.setText(context.resources.getString(R.string.ifax_unlimited))
        txtActive.setText(activestr)

        val df2 = DecimalFormat("0.00")
        df2.setMaximumFractionDigits(2)
        // The cost text comes from Constant.duration and Constant.price. For example, duration "3"
        // with price "29.97" shows "$9.99" per month. Durations "1" and "12" show the price as
        // stored, with perMonth or perYear. Any other duration leaves the layout's text.
        if (Constant.duration.equals("1", ignoreCase = true)) {
            txtSubscriptionPlan.setText(resources.getString(R.string.monthly1))
            txtCost.setText(resources.getString(R.string.dollar) + Constant.price + context.resources.getString(R.string.perMonth))

        } else if (Constant.duration.equals("3", ignoreCase = true)) {
            txtSubscriptionPlan.setText(resources.getString(R.string.quaterly1))
            txtCost.setText(resources.getString(R.string.dollar) + df2.format(Constant.price!!.toFloat() / 3) + context.resources.getString(R.string.perMonth))

        } else if (Constant.duration.equals("6", ignoreCase = true)) {
            txtSubscriptionPlan.setText(resources.getString(R.string.half_yearly1))
            txtCost.setText(resources.getString(R.string.dollar) + df2.format(Constant.price!!.toFloat() / 6) + context.resources.getString(R.string.perMonth))


        } else if (Constant.duration.equals("12", ignoreCase = true)) {
            txtSubscriptionPlan.setText(resources.getString(R.string.yearly1))
            txtCost.setText(resources.getString(R.string.dollar) + Constant.price + context.resources.getString(R.string.perYear))
        }
        // Modes 0 and 2 share the same red label but open different pages when tapped. Mode 1
        // shows options and mode 3 shows continue1.
        when (from) {
            1 -> txtOptions.setText(resources.getString(R.string.options))
            2 -> {
                txtOptions.setTextColor(requireContext().resources.getColor(R.color.red))
                txtOptions.setText(resources.getString(R.string.fix))
            }
            0 -> {
                txtOptions.setTextColor(requireContext().resources.getColor(R.color.red))
                txtOptions.setText(resources.getString(R.string.fix))
            }
            3 -> txtOptions.setText(resources.getString(R.string.continue1))
        }
        // Tapping the background only hides the options panel. It never closes the dialog.
        rel.setOnClickListener(View.OnClickListener {
            if (linearOptions.getVisibility() == View.VISIBLE) {
                linearOptions.setVisibility(View.INVISIBLE)
            }
        })
        txtOptions.setOnClickListener(View.OnClickListener {


            // Mode 1 toggles the options panel that holds payment details and unsubscribe. Mode 0
            // opens the store's subscription page, mode 2 the payment-methods page, and mode 3
            // opens Inbound_new with Constant.from_incomingnumber set.
            when (from) {
                1 ->


                    if (linearOptions.getVisibility() == View.VISIBLE) {
                        linearOptions.setVisibility(View.INVISIBLE)
                    } else {
                        linearOptions.setVisibility(View.VISIBLE)
                    }
                0 -> {
                    subscriptionDialog!!.dismiss()
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")))
                }
                2 -> {
                    subscriptionDialog!!.dismiss()
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.google.com/payments/home#paymentMethods")))
                }
                3 -> {
                    subscriptionDialog!!.dismiss()

                    try {
                        Constant.from_incomingnumber = true
                        val fragmentManager = requireActivity().supportFragmentManager
                        val fragmentTransaction = fragmentManager.beginTransaction()
                        val inbound = Inbound_new.newInstance()!!
                        fragmentTransaction.replace(R.id.main_container, inbound).addToBackStack(null).commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }


                }
            }


        })

        // Opens the payment-methods page when online. Offline, it only shows a toast and keeps the
        // dialog open.
        txtPaymentDetails.setOnClickListener(View.OnClickListener {

            if (conec!!.CheckInternet()) {
                subscriptionDialog!!.dismiss()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://pay.google.com/payments/home#paymentMethods")))
            } else {
                Toast.makeText(ctx!!, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        })
        // Unsubscribe closes this dialog and then asks for confirmation in
        // Cancel_subscription_new.
        txtUnsubscribe.setOnClickListener(View.OnClickListener {

            subscriptionDialog!!.dismiss()
            Cancel_subscription_new()


        })
        imgCancelDialog.setOnClickListener(View.OnClickListener {
            if (linearOptions.getVisibility() == View.VISIBLE) {
                linearOptions.setVisibility(View.INVISIBLE)
            }
            subscriptionDialog!!.dismiss()
        })


        // The listeners are attached in both cases. Offline, the dialog is built but only a toast
        // is shown.
        if (conec!!.CheckInternet()) {
            subscriptionDialog!!.show()
        } else {
            Toast.makeText(ctx!!, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Confirms a cancellation request. The positive button opens ContactUsCommon with request code
     * 109, which onActivityResult here does not act on. The positive text is tinted pure_red after
     * show(), because getButton returns the buttons only once the dialog is showing.
     */
    private fun Cancel_subscription_new() {
        var dialog =
            ctx?.let {
                AlertDialog.Builder(it)
                    .setTitle(resources.getString(R.string.sure_message))
                    .setMessage(resources.getString(R.string.ob_unsubscribe_message))
                    .setNegativeButton(resources.getString(R.string.Close)) { dialog, id ->
                        dialog.dismiss()
                    }
                    .setPositiveButton(resources.getString(R.string.RequestCancellation)) { dialog, id ->
                        startActivityForResult(Intent(activity, ContactUsCommon::class.java), 109)

                    }
            }

        var alertDialog: AlertDialog = dialog!!.create()
        alertDialog.show()
        val yesbutton: Button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        yesbutton.setTextColor(resources.getColor(R.color.pure_red))
    }
    /**
     * Single entry point for every RequestListener reply, with int_task_type naming the request it
     * answers. These first checks close the shared dialogs only when the activity is finishing;
     * otherwise each branch closes its own.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        if (pd != null) {
            if (pd!!.isShowing) {
                if (requireActivity().isFinishing) {
                    pd!!.dismiss()

                }
            }
        }
        if (cus != null) {
            if (cus!!.isShowing) {
                if (requireActivity().isFinishing) {
                    cus!!.dismiss()
                }
            }
        }

        // A reply wrapped as JSON with a "data" string is URL-decoded and decrypted into response.
        // A reply that is not JSON, such as "error", throws JSONException here and stays as
        // received, which is why the branches below compare against "error".
        var response = response
        try {
            // the payload under "data" is URL-encoded and AES-encrypted
            val data = JSONObject(response.trim { it <= ' ' })
            val data_res = data.getString("data")
            response = URLDecoder.decode(data_res, "utf-8")
            response = Utils.aes256Decription(response)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Device-unlink reply.
        if (int_task_type == disconnectall) {
            pd!!.dismiss()

            if (StringUtils.isNotEmpty(response)) {
                if (response.equals("error", ignoreCase = true))
                    Toast.makeText(
                        ctx,
                        resources.getString(R.string.something),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                else {
                    Utils.Loge("reponse", "response is:$response")
                    try {
                        val `object` = JSONObject(response)
                        // Status 1 sets the device count to one and closes the disconnect dialog.
                        // The server's title and desc are shown whatever the status.
                        if (`object`.getInt("status") == 1) {
                            Constant.loginDeviceCount = "1"
                            try {
                                if (alert_d != null) {
                                    if (alert_d!!.isShowing) {
                                        alert_d!!.dismiss()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        val messageObj = `object`.getJSONObject("message")
                        val desc = messageObj.getString("desc")
                        val title = messageObj.getString("title")
                        val builder = AlertDialog.Builder(ctx!!)
                        builder.setTitle(title)
                        builder.setCancelable(false)
                        builder.setMessage(desc)
                        // OK sets the count to "0" and rebuilds with forlogin, so the
                        // shared-devices row disappears. notifyDataSetChanged is enough because
                        // the adapter holds mNavItems itself.
                        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
                            Constant.loginDeviceCount = "0"
                            dialog.dismiss()
                            forlogin()
                            adapter!!.notifyDataSetChanged()
                        }
                        builder.show()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        } else if (int_task_type == 404) {
            // Cancellation reply: it closes both dialogs and marks the plan cancelled on status 1.
            // It then shows the message through Alert_new, which sends the user to Home when
            // dismissed, and reloads the settings.
            if (cus != null) {
                if (cus!!.isShowing) {
                    cus!!.dismiss()
                }
            }
            if (ob_sub_dialog != null) {
                if (ob_sub_dialog!!.isShowing) {
                    ob_sub_dialog!!.dismiss()
                }
            }
            Utils.Log(
                "outbound/cancel_outbound_subscription",
                "Response",
                response
            )

            if (StringUtils.isNotEmpty(response)) {
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getInt("status")
                    if (status == 1)
                        Constant.sub_cancelled = "1"

                    val messageObject = jsonObject.getJSONObject("message")
                    val desc = messageObject.getString("desc")
                    val title = messageObject.getString("title")
                    Alert_new(title, desc, 0)
                    call_setting_api()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } else if (int_task_type == call_Setting) {
            Utils.Log("user/settings", "Response", response)
            IsLoggedin = sp.getBoolean("faxisloggedin", false)
            // An "error" reply is retried once. The first call leaves callAPI at 1, so the retry
            // runs and raises it to 2, and after that no further retry happens.
            if (response.equals("error", ignoreCase = true)) {
                if (callAPI <= 1) {
                    call_setting_api()
                }
                Utils.Loge(TAG, "" + response)
            } else {
                try {
                    val mResponse = JSONObject(response)

                    // Status 1 clears the product and fax-number lists before refilling them. Each
                    // element of the data array overwrites the same Constant fields, so the last
                    // element wins. Any other status hands over to Utils.auto_login.
                    if (mResponse.optInt("status") == 1) {
                        Constant.outbound_products.clear()
                        Constant.mFaxNumberList.clear()
                        val mDataArray = mResponse.getJSONArray("data")
                        for (i in 0 until mDataArray.length()) {
                            val mJsonObject = mDataArray.getJSONObject(i)
                            val mForceLogout = mJsonObject.getInt("force_logout")
                            Constant.caller_id = mJsonObject.getString("caller_id")

                            Constant.OutboundCountrylistUpdate =
                                mJsonObject.getInt("ob_fax_price_update")
                            Constant.CreditListUpdate =
                                mJsonObject.getInt("credits_package_update")
                            // The price-list version is stored, and Constant.isCountryListUpdate
                            // is set, when the stored value is 0 or differs. For example, a stored
                            // 0 with a server 5 stores 5 and sets the flag; a later 5 changes
                            // nothing.
                            if (sp!!.getInt("ob_fax_price_update", 0) == 0) {
                                val ed = sp!!.edit()
                                ed.putInt(
                                    "ob_fax_price_update",
                                    Constant.OutboundCountrylistUpdate
                                )
                                Constant.isCountryListUpdate =
                                    true
                                ed.commit()
                            } else if (sp!!.getInt(
                                    "ob_fax_price_update",
                                    0
                                ) != Constant.OutboundCountrylistUpdate
                            ) {
                                val ed = sp!!.edit()
                                ed.putInt(
                                    "ob_fax_price_update",
                                    Constant.OutboundCountrylistUpdate
                                )
                                Constant.isCountryListUpdate = true
                                ed.commit()
                            }

                            // Fields read with optInt default to 0 when missing, while getInt and
                            // getString throw. A throw is caught by the outer catch and drops the
                            // rest of the reply, leaving the fields set so far updated and
                            // skipping the store price request.
                            val ib_subscripton = mJsonObject.getJSONObject("ib_subscription")
                            Constant.ib_subscription = ib_subscripton.getInt("is_subscribed")
                            val mCredit = mJsonObject.optInt("credits")
                            Constant.mEmailVerified = mJsonObject.optInt("emailVerified")
                            Constant.isFreeTrial = mJsonObject.optInt("isFreeTrial")
                            Constant.mIsSocial = mJsonObject.optInt("isSocial")
                            Constant.mForceLogin = mJsonObject.optInt("forceLogin")
                            Constant.isPaywallShow = mJsonObject.optInt("isPaywallShow")
                            Constant.isNumberPaywallShow = mJsonObject.optInt("isNumberPaywallShow")

                            // commit writes synchronously, so the next forlogin read of mIsSocial
                            // sees the new value.
                            sp!!.edit().putInt("mEmailVerified", Constant.mEmailVerified)
                                .putInt("mIsSocial", Constant.mIsSocial).commit()

                            Constant.loginDeviceCount =
                                mJsonObject.getString("login_device_count")

                            val fax_size_array =
                                mJsonObject.getJSONArray("outbound_fax_limit")

                            // Each entry overwrites fax_size and fax_pages, so only the last limit
                            // survives.
                            for (a in 0 until fax_size_array.length()) {
                                val size_obj = fax_size_array.getJSONObject(a)
                                Constant.fax_size = size_obj.getLong("fax_size")
                                Constant.fax_pages = size_obj.getInt("fax_pages")
                            }

                            // A logged-in user's credit is saved under fax_total_credit. A
                            // logged-out user's credit goes under FAX_USER_CREDIT_WITHOUT_LOGIN.
                            if (IsLoggedin) {
                                Constant.USER_CREDIT = mCredit.toString()
                                val edi = sp!!.edit()
                                edi.putString("fax_total_credit", Constant.USER_CREDIT)
                                edi.commit()
                                // Forced logout: the counts and credits are reset and the login
                                // data cleared through StoreEmail. Two ordered broadcasts limited
                                // to this package are sent, a local notification is posted,
                                // Logout_activity is started, and then a new sign-in runs whose
                                // reply is task 111.
                                if (mForceLogout == 1) {
                                    Constant.loginDeviceCount = "0"
                                    Constant.USER_CREDIT = "0"
                                    Constant.USER_CREDIT_WITHOUT_LOGIN = "0"
                                    StoreEmail(ctx)
                                    val i = Intent(Constant.BROADCAST_ACTION)
                                    i.putExtra("logout", "logout")
                                    ctx!!.sendOrderedBroadcast(
                                        i.setPackage(requireActivity().packageName), null
                                    )
                                    // sp is rebound to the default preferences, and the login flag
                                    // is written false again with commit.
                                    sp = PreferenceManager.getDefaultSharedPreferences(
                                        requireActivity()
                                    )
                                    val editor = sp!!.edit()
                                    editor.putBoolean("faxisloggedin", false)
                                    editor.commit()

                                    val acc_lg_intent = Intent("acc_logout")
                                    acc_lg_intent.putExtra("status", "Success")
                                    ctx!!.sendOrderedBroadcast(
                                        acc_lg_intent.setPackage(requireActivity().packageName),
                                        null
                                    )
                                    notify_unlink()
                                    val logout_intent = Intent(activity, Logout_activity::class.java)
                                    logout_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    ctx!!.startActivity(logout_intent)

                                    Auto_login()
                                }
                            } else {
                                Constant.USER_CREDIT_WITHOUT_LOGIN = mCredit.toString()
                                val ed = sp!!.edit()
                                ed.putString(
                                    "FAX_USER_CREDIT_WITHOUT_LOGIN",
                                    Constant.USER_CREDIT_WITHOUT_LOGIN
                                )
                                ed.commit()
                            }

                            //get the device_list
                            val data1 = mJsonObject.getJSONArray("devices")
                            // Rebuilt from scratch, so DisconnectingDevices sends only the devices
                            // listed in the latest reply.
                            Constant.unlink_device_list.clear()
                            for (i_devise in 0 until data1.length()) {
                                val jsonObject = data1.getJSONObject(i_devise)
                                val device_id = jsonObject.getString("device_id")
                                Constant.unlink_device_list.add(device_id)
                            }


                            //get the stripe public key and store in constant to get id
                            val stripe_public_key = mJsonObject.getString("stripe_public_key")
                            if (mJsonObject.has("allow_to_cancel_subs")) {
                                Constant.allow_to_cancel_subs =
                                    mJsonObject.getString("allow_to_cancel_subs")

                            }


                            // The key is URL-decoded and decrypted into Constant.S_ID. A decoding
                            // failure is caught here and leaves S_ID as it was.
                            try {
                                val decodeData =
                                    URLDecoder.decode(stripe_public_key, "utf-8")
                                val final_result = Utils.aes256Decription(decodeData!!)

                                Constant.S_ID = final_result


                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                            // get data from payment gateway key
                            val payment_gateway_array =
                                mJsonObject.getJSONArray("payment_gateway")
                            // Each gateway object sets the inbound, outbound and credit-purchase
                            // flags. outbound_stripe "1" later sends the subscription row to
                            // Outbound_Stripe_Subscription.
                            for (i1 in 0 until payment_gateway_array.length()) {
                                val subObject = payment_gateway_array.getJSONObject(i1)
                                val inbound_subscription = subObject.getJSONObject(
                                    "inbound_subscription"
                                )
                                Constant.inbound_stripe =
                                    inbound_subscription.getString("stripe")
                                Constant.inbound_google =
                                    inbound_subscription.getString("google_play")

                                //get outbound subscription
                                val outbound_subscription =
                                    subObject.getJSONObject("outbound_subscription")
                                Constant.outbound_stripe =
                                    outbound_subscription.getString("stripe")
                                Constant.outbound_google =
                                    outbound_subscription.getString("google_play")

                                //get credit purchase
                                val credit_purchase =
                                    subObject.getJSONObject("credit_purchase")
                                Constant.credit_paypal = credit_purchase.getString("paypal")
                                Constant.credit_stripe = credit_purchase.getString("stripe")
                                Constant.credit_google = credit_purchase.getString("google_play")
                            }


                            //put the fax numbers into the list
                            val fax_numbers = mJsonObject.getJSONArray("fax_numbers")
                            // Builds one FaxNumbersData for each number, with its ib_id, status
                            // and remaining days, in the order the reply lists them.
                            for (number_count in 0 until fax_numbers.length()) {
                                val mFaxObj = fax_numbers.getJSONObject(number_count)
                                val faxNumbersData = FaxNumbersData().apply {
                                    mFaxNumber = mFaxObj.getString("fax_number")
                                    mIbId = mFaxObj.getString("ib_id")
                                    mNumberStatus = mFaxObj.getString("number_status")
                                    mRemaingDays = mFaxObj.getString("remaining_days")
                                }
                                Constant.mFaxNumberList.add(faxNumbersData)
                            }

                            //get outbound plans
                            if (mJsonObject.has("ob_subscription_list")) {
                                val ob_sub_obj =
                                    mJsonObject.getJSONObject("ob_subscription_list")
                                if (ob_sub_obj.has("product_details")) {
                                    val priceing_array =
                                        ob_sub_obj.getJSONArray("product_details")
                                    // Products are added in server order, which the price arrays
                                    // depend on: index 3 is yearly when there are four products,
                                    // and index 1 when there are two. The product with duration
                                    // "1" also sets Constant.ob_price, which the transaction logs
                                    // send.
                                    for (i_p in 0 until priceing_array.length()) {
                                        val price_obj = priceing_array.getJSONObject(i_p)
                                        val outbound_product = Outbound_Product()
                                        outbound_product.id = (price_obj.getString("id"))
                                        outbound_product.price =
                                            (price_obj.getString("price"))
                                        outbound_product.duration = price_obj.getString("duration")
                                        if (price_obj.getString("duration")
                                                .equals("1", ignoreCase = true)
                                        ) Constant.ob_price = price_obj.getString("price")

                                        Constant.outbound_products.add(outbound_product)
                                    }
                                }
                                // These getString calls throw when a key is missing. price,
                                // duration and id use optString and default to empty strings.
                                Constant.is_subscribed = ob_sub_obj.getString("is_subscribed")
                                Constant.ob_sub_message = ob_sub_obj.getString("message")
                                Constant.is_free_subscribe =
                                    ob_sub_obj.getString("is_free_subscribe")
                                Constant.stripe_subscr_id =
                                    ob_sub_obj.getString("stripe_subscr_id")
                                Constant.sub_cancelled = ob_sub_obj.getString("sub_cancelled")
                                Constant.ob_sub_reaming_days =
                                    ob_sub_obj.getString("remain_days")
                                Constant.ob_sub_platform = ob_sub_obj.getString("platform")
                                Constant.ob_status = ob_sub_obj.getString("status")
                                Constant.price = ob_sub_obj.optString("price")
                                Constant.duration = ob_sub_obj.optString("duration")
                                Constant.sub_id = ob_sub_obj.optString("id")
                            }


                        }

                        //get the product price from play store
                        if (Constant.outbound_products != null) {
                            // When products exist and the device is online, their ids go to
                            // GetProductPrice with the OutboundProduct type. Its result, in
                            // resultLauncher1111, rebuilds the price arrays.
                            if (Constant.outbound_products.size > 0) {
                                //get the product price of play console
                                if (conec!!.CheckInternet()) {
                                    val productId = Constant.outbound_products
                                    val product_array = ArrayList<String?>()
                                    val productIdSize = productId.size

                                    for (i in 0 until productIdSize) {
                                        val fax_product = productId[i]
                                        val id = fax_product.id
                                        product_array.add(id)
                                    }

                                    val intent = Intent(
                                        activity,
                                        GetProductPrice::class.java
                                    )
                                    intent.putStringArrayListExtra("Array", product_array)
                                    intent.putExtra(
                                        "ProductType",
                                        "OutboundProduct"
                                    )
                                    resultLauncher1111.launch(intent)
                                }
                            }
                        }
                    } else
                        Utils.auto_login(activity, "Settings")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (int_task_type == 111) {
            //for auto login
            Utils.Log("user/sign_in", "Response-auto-login", response)

            // Sign-in reply: the last data element's user_id and auth_key become Constant.GUID and
            // Constant.auth_key and are saved. GetFaxNumber is then started, as a foreground
            // service from Android O onward.
            try {
                val jsonObject = JSONObject(response)
                val jsonArray = jsonObject.getJSONArray("data")
                for (i_devise in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i_devise)
                    Constant.GUID = jsonObject1.getString("user_id")
                    Constant.auth_key = jsonObject1.getString("auth_key")


                }

                //store into sharedpreference

                val ed = sp!!.edit()
                ed.putString("auth_key", Constant.auth_key)
                ed.putString("guid", Constant.GUID)
                ed.commit()

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(
                        ctx!!,
                        Intent(activity, GetFaxNumber::class.java)
                    )
                } else {
                    ctx!!.startService(Intent(activity, GetFaxNumber::class.java))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        } else if (int_task_type == 12345) {
            // Purchase verification reply. The progress dialog is closed here only when the
            // activity is finishing; otherwise it stays up through PaywallPurchaseTracking.
            try {
                if (mPaymentProcess != null) {
                    if (mPaymentProcess!!.isShowing) {
                        if (requireActivity().isFinishing) {
                            mPaymentProcess!!.dismiss()

                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Utils.Loge("ription", "response $response")
            if (StringUtils.isNotEmpty(response)) {
                try {
                    if (response.equals("error", ignoreCase = true)) Toast.makeText(
                        ctx,
                        resources.getString(R.string.not_responding),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    else {
                        // Any reply other than "error" clears the saved Request_Params_OB, so the
                        // pending purchase is no longer kept.
                        val pref_editor =
                            ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
                                .edit()
                        pref_editor.putString("Request_Params_OB", "")
                        pref_editor.commit()
                        val `object` = JSONObject(response)
                        val status = `object`.getInt("status")
                        // Status 1 keeps the whole reply in Constant.outPayWallObject for the
                        // tracking step, then starts PaywallPurchaseTracking with the product id
                        // bought. Any other status shows the server message through Alert_new,
                        // which sends the user Home.
                        if (status == 1) {
                            Constant.outPayWallObject = `object`
                            PaywallPurchaseTracking(
                                outboundProductValue!!,
                                "outbound"
                            ).execute()

                        } else {
                            val jsonObject_msg = `object`.getJSONObject("message")
                            val desc = jsonObject_msg.getString("desc")
                            val title = jsonObject_msg.getString("title")
                            Alert_new(title, desc, 0)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else Toast.makeText(
                ctx, resources.getString(R.string.technical_problem),
                Toast.LENGTH_SHORT
            ).show()
        } else if (int_task_type == 1234567) {
            // Tracking reply. Unlike task 12345, the progress dialog is closed here when the
            // activity is not finishing.
            try {
                if (mPaymentProcess != null) {
                    if (mPaymentProcess!!.isShowing) {
                        if (!requireActivity().isFinishing) {
                            mPaymentProcess!!.dismiss()

                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Log.e(TAG, "PayWallPurchaseTracking response $response")
            if (StringUtils.isNotEmpty(response)) {
                try {
                    if (response.equals("error", ignoreCase = true)) Toast.makeText(
                        ctx,
                        resources.getString(R.string.not_responding),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    else {
                        val pref_editor =
                            ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
                                .edit()
                        pref_editor.putString("Request_Params_OB", "")
                        pref_editor.commit()
                        val `object` = JSONObject(response)
                        val status = `object`.getInt("status")
                        if (status == 1) {
                            // Success reads receipt_response from the first data element of the
                            // stored verification reply, not from this tracking reply.
                            val web_res_object = Constant.outPayWallObject
                            Constant.sub_cancelled = "0"
                            val dataArray = web_res_object.getJSONArray("data")
                            val dataObject = dataArray.getJSONObject(0)
                            val mReceiptResponse = dataObject.getString("receipt_response")

                            val messageObject = web_res_object.getJSONObject("message")
                            val title = messageObject.getString("title")
                            val desc = messageObject.getString("desc")

                            // "YES" marks the plan active locally and stores the title and desc.
                            // When coming from Home, it sets the Constant alert fields and
                            // finishes the activity. Otherwise it starts Home by class name with
                            // the alert extras. Position 0 gives plan_duration "1" and any other
                            // gives "12". A value other than YES ends with no navigation.
                            if (mReceiptResponse.equals("YES", ignoreCase = true)) {
                                val ed = sp!!.edit()
                                ed.putString("login_title", title)
                                ed.putString("login_desc", desc)
                                ed.commit()
                                Constant.is_subscribed = "1" //to check subscription status is active or not...
                                Constant.ob_status = "Active"
                                Constant.is_free_subscribe = "1"

                                ApplicationController.createFirebaseGenericEvents(
                                    Constant.subscription_purchased,
                                    "outbound",
                                    "SettingScreen"
                                )
                                if (Constant.isfromHome) {
                                    Constant.title = title
                                    Constant.desc = desc
                                    Constant.planname = "outbound"
                                    Constant.mShowAlert =
                                        true
                                    if (current_outbound_position == 0) Constant.plan_duration =
                                        "1" else Constant.plan_duration = "12"


                                    requireActivity().finish()
                                } else {
                                    val intent = Intent().addFlags(
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    )
                                    intent.setClassName("fax.app", "fax.app.Home")
                                    intent.putExtra("showOutbound", false)
                                    intent.putExtra("mShowAlert", true)
                                    intent.putExtra("title_login", title)
                                    intent.putExtra("desc_login", desc)
                                    intent.putExtra("plan_name", "outbound")

                                    if (current_outbound_position == 0) intent.putExtra(
                                        "plan_duration",
                                        "1"
                                    ) else intent.putExtra("plan_duration", "12")



                                    startActivity(intent)
                                    requireActivity().finish()
                                }
                            }
                        } else {
                            val jsonObject_msg = `object`.getJSONObject("message")
                            val desc = jsonObject_msg.getString("desc")
                            val title = jsonObject_msg.getString("title")
                            Alert_new(title, desc, 0)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else Toast.makeText(
                ctx, resources.getString(R.string.technical_problem),
                Toast.LENGTH_SHORT
            ).show()
        } else if (int_task_type == restore) {
            // Restore reply. pd was shown when the restore row was tapped.
            pd!!.dismiss()
            if (response.equals("error", ignoreCase = true))

                Toast.makeText(
                    ctx, resources.getString(R.string.something),
                    Toast.LENGTH_SHORT
                ).show()
            else {
                Utils.Loge("RestorePurchase", "response is:$response")
                try {
                    val o = JSONObject(response)
                    val messageobj = o.getJSONObject("message")
                    val title = messageobj.getString("title")
                    val desc = messageobj.getString("desc")
                    // getString turns a numeric status into text, so a status of 1 matches "1".
                    // Success uses showDownAlert mode 1, which opens the login screen after OK.
                    if (o.getString("status") == "1") showDownAlert(
                        title,
                        desc,
                        1
                    )
                    else showDownAlert(title, desc, 0)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Simple alert with an OK button; when [status] is 1 the button
     * also opens [ForceLoginActivity].
     */
    private fun showDownAlert(title: String, desc: String, status: Int) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(desc)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, which ->
            dialog.dismiss()
            // Only mode 1 has an action. Its result returns to resultLauncher2211, which restarts
            // Home when the login returns RESULT_OK.
            when (status) {
                1 -> {
                    val intent = Intent(activity, ForceLoginActivity::class.java)
                    resultLauncher2211.launch(intent)
                }
            }
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Posts a local notification with the unlink_sucess text. Tapping it opens Ratingscreen
     * through an immutable PendingIntent with request code 0. Fax.notCount is used as the
     * notification id, so a later post with the same value replaces this one.
     */
    private fun notify_unlink() {
        val result_string: String = ctx!!.resources.getString(R.string.unlink_sucess)
        val notificationManager = ctx!!
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val ClickIntent = PendingIntent.getActivity(
            ctx, 0, Intent(ctx, Ratingscreen::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        // Notification channels exist only from Android O. Before that, NotificationCompat leaves
        // the channel id unused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        val mBuilder = NotificationCompat.Builder(ctx!!, CHANNEL_ID)
            .setAutoCancel(true)
            .setContentTitle(ctx!!.resources.getString(R.string.app_name))
            .setStyle(NotificationCompat.BigTextStyle().bigText(result_string))
            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setVibrate(longArrayOf(100, 100, 100, 100, 100))
            .setDefaults(Notification.DEFAULT_ALL)
            .setContentText(result_string)
            .setSmallIcon(R.mipmap.icn_fax)
            .setColor(ctx!!.resources.getColor(R.color.colorPrimary))
            .setContentIntent(ClickIntent)
        notificationManager.notify(Fax.notCount, mBuilder.build())
    }

    /**
     * Signs in again without showing a progress dialog; the response
     * comes back with request code 111.
     */
    private fun Auto_login() {
        val LOGIN_URL = "https://www.sendservice.example/live/api_v3/user/sign_in"
        Utils.Log("URL", "URL", LOGIN_URL)
        val params = HashMap<String, String>()
        // The sign-in payload holds login_by and an empty email, and is wrapped like the other
        // requests. The login-header variant is given the "Setting" label as well as task code
        // 111.
        params["login_by"] = "iFax2"
        params["email"] = ""
        Utils.Log("user/sign_in", "Params-auto-login", params.toString())
        val jsonParams = JSONObject(params)
        try {
            val encrypted = URLEncoder.encode(Utils.aes256Encryption(jsonParams.toString()), "utf-8")
            val dataParams = HashMap<String, String>()
            dataParams["data"] = encrypted
            Utils.Log("user/sign_in", "Params-auto-login", dataParams.toString())
            requestListener!!.makeRequest_with_login_header(
                Constant.Post, LOGIN_URL, dataParams, 111, "Setting"
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the device and notification settings and gets the account state back as task
     * call_Setting. callAPI is increased first, so the retry rule in onTaskComplete sees the
     * updated count.
     */
    private fun call_setting_api() {
        callAPI += 1
        val setting_url = "https://www.sendservice.example/live/api_v3/user/settings"
        Utils.Loge("setting_url", setting_url)
        val params = HashMap<String, String>()
        params["sandbox"] = "0"
        // The push token is taken from Constant first, then from preferences under
        // PREFS_GCM_TOKEN. The stored value is copied into Constant for later calls.
        if (Constant.REGISTRATION_KEY != null) {
            params["push_token"] = Constant.REGISTRATION_KEY
        } else {
            Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "")
            if (Constant.REGISTRATION_KEY != null) {
                params["push_token"] = Constant.REGISTRATION_KEY
            } else {
                params["push_token"] = ""
                // No token stored yet: start the registration service to obtain one
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(
                        ctx!!,
                        Intent(activity, RegistrationIntentService::class.java)
                    )
                } else {
                    ctx!!.startService(Intent(activity, RegistrationIntentService::class.java))
                }
            }
        }
        // The email notification flags are sent as "0" when the user is logged out or the email is
        // unverified. push_notify always follows Constant.Notification_Push.
        if (IsLoggedin) {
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
        Utils.Log("user/settings", "Params", params.toString())
        val jsonParams = JSONObject(params)
        try {
            val encrypted = URLEncoder.encode(Utils.aes256Encryption(jsonParams.toString()), "utf-8")
            val dataParams = HashMap<String, String>()
            dataParams["data"] = encrypted
            Utils.Log("user/settings", "Params", params.toString())
            // Only the first call goes through the settings-specific request
            if (callAPI > 1) {
                requestListener!!.makeRequest_with_header(
                    Constant.Post, setting_url, dataParams, call_Setting
                )
            } else {
                requestListener!!.makeRequest_with_headerSettings(
                    Constant.Post, setting_url, dataParams, call_Setting, callAPI
                )
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Success alert. Logged-out users continue to ForceLoginActivity with isfromHome cleared, and
     * logged-in users go back to Home with CLEAR_TOP. A failure to show the alert is ignored.
     */
    fun Alert_newSuccess(title: String?, desc: String?) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(desc)
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        if (!IsLoggedin) {
            builder.setPositiveButton(
                resources.getString(R.string.continue1)
            ) { dialog, which ->
                dialog.dismiss()
                val SettingIntent = Intent(ctx, ForceLoginActivity::class.java)
                Constant.isfromHome = false
                startActivity(SettingIntent)
            }
        } else {
            builder.setPositiveButton(
                resources.getString(R.string.ok)
            ) { dialog, which ->
                dialog.dismiss()
                val SettingIntent = Intent(activity, Home::class.java)
                SettingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(SettingIntent)
            }
        }
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        try {
            alert.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Message alert with an OK button. Leaving it by any route starts Home with CLEAR_TOP.
     */
    fun Alert_new(title: String?, desc: String?, status: Int) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(desc)
        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, which -> dialog.dismiss() }
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        // The listener fires on every dismissal, including the OK button's, so every caller of
        // this alert ends on Home.
        alert.setOnDismissListener { dialog ->
            dialog.dismiss()
            IsLoggedin = sp.getBoolean("faxisloggedin", false)
            val SettingIntent = Intent(activity, Home::class.java)
            SettingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(SettingIntent)
        }
        try {
            alert.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Masks the size bits of screenLayout. The infix and binds more tightly than >=, so the masked
     * size is what is compared with LARGE, which makes large and extra-large layouts count as
     * tablets.
     */
    fun isTablet(): Boolean {
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Reports a failed or cancelled purchase to the server. The given text goes in as
     * local_receipt_status, together with the product in outboundProductValue and
     * Constant.ob_price, as task 123456.
     */
    private fun sendpurchaselog(plandetails: String) {
        val log_params = HashMap<String, String?>()
        log_params["local_receipt_status"] = plandetails
        log_params["payment_by"] = Constant.PaybyGoogle
        log_params["payment_for"] = Constant.PaybySubscription
        log_params["sandbox"] = "0"
        log_params["product_name"] = outboundProductValue
        log_params["transaction_log"] = "1"
        log_params["amount"] = Constant.ob_price
        val VerifyPaymentUrl = "https://www.sendservice.example/live/api_v3/user/verify_payment"
        val jsonParams = JSONObject(log_params)
        try {
            val encrypted = URLEncoder.encode(Utils.aes256Encryption(jsonParams.toString()), "utf-8")
            val dataParams = HashMap<String, String>()
            dataParams["data"] = encrypted
            requestListener!!.makeRequest_with_header(
                Constant.Post, VerifyPaymentUrl, dataParams, 123456
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one page for each outbound product from outbound_data1 and outbound_data2. Returning
     * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so changed prices
     * appear.
     */
    private inner class MyPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return Constant.outbound_products.size
        }

        /**
         * With four products each page takes 0.43 of the width; otherwise each takes half.
         */
        override fun getPageWidth(position: Int): Float {
            if (Constant.outbound_products.size == 4) {
            return 0.43f
        }else {
            return 0.5f
        }
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = layoutInflater
            val layout = inflater.inflate(R.layout.outbound_item_sub, null) as View
            val lay2 = layout.findViewById<View>(R.id.lay2) as RelativeLayout
            val mTop = layout.findViewById<View>(R.id.top) as TextView
            val mBottom = layout.findViewById<View>(R.id.bottom) as TextView
            val ribbon = layout.findViewById<View>(R.id.ribbon) as ImageView
            val ribbon_layout = layout.findViewById<View>(R.id.ribbon_layout) as RelativeLayout
            val txtBestValue = layout.findViewById<View>(R.id.txtBestValue) as TextView

            // Only page 0 shows the ribbon and carries the "ribbon" tag that update_list looks
            // for.
            if (position == 0) {
                ribbon_layout.visibility = View.VISIBLE
                ribbon.tag = "ribbon"
                txtBestValue.tag = "BestValue"
            }
            // Writes the shared popup label, so ob_subscription_popup must have assigned
            // txtSevenDayFree before any page is built.
            if (Constant.is_free_subscribe.equals("0", ignoreCase = true)){
            txtSevenDayFree!!.text = this@SettingFragment.resources.getString(R.string.sevenDayFree) + " · " + this@SettingFragment.resources.getString(R.string.cancel_sub)
            }else{
                txtSevenDayFree!!.text =  this@SettingFragment.resources.getString(R.string.cancel_sub)
            }

            // The tags hold the page index. The click handlers read it back as an Int, and
            // update_list finds pages by these same values.
            mTop.tag = position
            mBottom.tag = position
            if (position == 0) {
                ribbon_layout.visibility = View.VISIBLE
                ribbon.tag = "ribbon"
            }

            if( Constant.is_free_subscribe.equals("0", ignoreCase = true) ) {
            if (isTablet()) {
                mTop.textSize = 23f
                mBottom.textSize = 21f
            }
        }
         else {
            // When is_free_subscribe is not "0", tablets also get a top padding from getDentacy.
            if (isTablet()) {
                mTop.setPadding(0, getDentacy(), 0, 0)
                mTop.textSize = 23f
                mBottom.textSize = 21f
            }
        }
            mTop.tag = position

            mBottom.tag = position
            lay2.tag = position
            // Any of the three views selects the page: its tag becomes current_position, and
            // update_list redraws the highlight and picks the product.
            lay2.setOnClickListener { v ->
                layout.startAnimation(
                    AnimationUtils.loadAnimation(
                        ctx, R.anim.bounce_effect
                    )
                )
                current_position = v.tag as Int
                update_list()
            }

            mTop.setOnClickListener { v ->
                layout.startAnimation(
                    AnimationUtils.loadAnimation(
                        ctx,
                        R.anim.bounce_effect
                    )
                )
                current_position = v.tag as Int
                update_list()
            }
            mBottom.setOnClickListener { v ->
                layout.startAnimation(
                    AnimationUtils.loadAnimation(
                        ctx,
                        R.anim.bounce_effect
                    )
                )
                current_position = v.tag as Int
                update_list()
            }
            // A store price longer than six characters after the symbol gets the text size
            // returned by Utils.getDensityName.
            if (mPriceLength > 6) {
                mBottom.textSize = Utils.getDensityName(ctx)
            }
            // Both arrays must have an entry for every position below getCount, or this line
            // throws.
            mBottom.text = outbound_data2!![position]
            mTop.text = outbound_data1[position]
            container.addView(layout)
            return layout
        }
    }

    /**
     * Reports which product was bought and from where. doInBackground does nothing, so
     * onPreExecute and onPostExecute both run on the main thread, one after the other. The request
     * goes out as task 1234567.
     */
    internal inner class PaywallPurchaseTracking(private val productName: String, private val purchaseFrom: String) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void): Void? {
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ")
            // A progress dialog that is already showing is reused; otherwise a new one is created
            // and shown.
            if (mPaymentProcess == null || !mPaymentProcess!!.isShowing) {
                mPaymentProcess = Dialog(ctx!!, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
            }
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ")
            var data_request = "https://api.service-host.example/live/api_v3/paywall_purchase_tracking"

            Log.e(TAG, "PayWallPurchaseTracking: url $data_request")

            val params: MutableMap<String, String> =
                HashMap()
            params.put("productName",this.productName)
            params.put("purchaseFrom",this.purchaseFrom)
            Log.e(TAG, "PayWallPurchaseTracking params" + params)
            val jsonParams = org.json.JSONObject(params)

            //store params in pref
            val preferences: SharedPreferences =
                ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
            // The parameters are saved under Request_Params_tracking before the request is sent.
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("Request_Params_tracking", jsonParams.toString())
            editor.commit()

            try { // enc
                val enc_sub = Utils.aes256Encryption(jsonParams.toString())
                var encText = URLEncoder.encode(enc_sub, "utf-8")
                val q = HashMap<String, String>()
                q["data"] = encText
                Utils.Loge("Subscription_params", q.toString() + "")
                // Offline: a toast is shown and the dialog closed, and the saved parameters stay
                // in place.
                if (conec!!.CheckInternet()){
                    requestListener!!.makeRequest_with_header(Constant.Post, data_request,q,1234567)
                }else{
                    Toast.makeText(context,resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    }catch (exception: Exception){
                        exception.printStackTrace()
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends the store receipt for server verification as task 12345. It uses the signature, order
     * id and original JSON kept by resultLauncher12344. doInBackground is empty, so both callbacks
     * run on the main thread.
     */
    internal inner class Subscription_Purchase : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            if (mPaymentProcess == null || !mPaymentProcess!!.isShowing) {
                mPaymentProcess = Dialog(activity!!, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
            }
            Utils.Loge("GooglePurchase: ", "-------------------\n onPreExecute")
        }

        @SuppressLint("WrongThread")
            override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            Utils.Loge("GooglePurchase: ", "-------------------\n onPostExecute")
            var data_request = "https://api.service-host.example/live/api_v3/outbound/purchase_subscription"
            val params: MutableMap<String, String?> =
                HashMap()
            var signed_bytes = ByteArray(0)
            try {

                // confirmresult must be set here. Its UTF-8 bytes are Base64-encoded with URL_SAFE
                // and without NO_WRAP, so the encoded text contains line breaks every 76
                // characters.
                signed_bytes = confirmresult!!.toByteArray(charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            params["signed_data"] = Base64.encodeToString(signed_bytes, Base64.URL_SAFE)
            params["signature"] = paymentsignature
            params["payment_by"] = Constant.PaybyGoogle
            params["product_name"] = outboundProductValue
            params["transaction_id"] = orderId
            params["payment_for"] = Constant.PaybySubscription
            params["sandbox"] = "0"
            Utils.Loge("Subscription_params", params.toString() + "")

            val jsonParams = org.json.JSONObject(params)

            //store params in pref
            val preferences : SharedPreferences =
                ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
            val editor : SharedPreferences.Editor = preferences.edit()
            // The request is saved under Request_Params_OB before it is sent. The 12345 and
            // 1234567 replies clear it, so a verification that gets no reply leaves it stored.
            editor.putString("Request_Params_OB", jsonParams.toString())
            editor.commit()

            try { // enc
                val enc_sub = Utils.aes256Encryption(jsonParams.toString())
                var encText = URLEncoder.encode(enc_sub, "utf-8")
                val q = HashMap<String, String>()
                q["data"] = encText
                Utils.Loge("Subscription_params", q.toString() + "")
                // Offline: a toast is shown and the progress dialog closed, and the saved request
                // stays in preferences.
                if (conec!!.CheckInternet()){
                    requestListener!!.makeRequest_with_header(Constant.Post, data_request,q,12345)
                }else{
                    Toast.makeText(ctx,resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    }catch (exception: Exception){
                        exception.printStackTrace()
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        }
}
