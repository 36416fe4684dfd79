package fax.app.Fragments

import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.media.RingtoneManager
import android.os.Build
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import fax.app.Adapter.SettingListAdapter
import fax.app.Constant
import fax.app.Fax
import fax.app.ForceLoginActivity
import fax.app.Home
import fax.app.NavItem
import fax.app.R
import fax.app.Ratingscreen
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.gcm.RegistrationIntentService
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Settings screen fragment.
 */
class SettingFragment : Fragment(), AdapterView.OnItemClickListener, APITaskListener {
    var adapter: SettingListAdapter? = null
    var mNavItems: ArrayList<NavItem>? = null
    var mSettingList: ListView? = null
    val TAG = "SettingFragment"
    lateinit var sp: SharedPreferences
    var cfun: CreateFunction? = null
    var password: String? = null
    var email: String? = null
    var mEmail: String? = null
    var confirmresult: String? = null
    var pd: ProgressDialog? = null
    var cus: Dialog? = null
    var conec: CheckInternetConnection? = null
    var logout = 0
    var disconnectall = 0
    var call_Setting = 0
    var restore = 0
    var ctx: Context? = null
    var callAPI = 0
    var outboundProductValue: String? = null
    var mProductPrice: String? = null
    var mPriceLength = 0
    lateinit var CHANNEL_ID: String
    lateinit var channelName: String
    private var requestListener: RequestListener? = null
    lateinit var outbound_data1: Array<String>
    lateinit var outbound_data2: Array<String>
    lateinit var outbound_data3: Array<String>
    var view1: View? = null
    lateinit var txtSevenDayFree: TextView
    lateinit var pager: LinearLayout
    var pagerAdapter: PagerAdapter? = null
    var subscriptionDialog: Dialog? = null
    var mPaymentProcess: Dialog? = null
    var ob_sub_dialog: Dialog? = null
    var height = 0
    var width = 0
    var alert_d: AlertDialog? = null
    var orderId: String? = null
    var paymentsignature: String? = null

    /**
     * The result is ignored; the launcher only has to be registered before the fragment starts,
     * which is why it is a property initialiser.
     */
    private val resultLauncher2211: ActivityResultLauncher<Intent> = registerForActivityResult(StartActivityForResult()
    ) { result: ActivityResult? -> }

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

    private fun notify_unlink() {
        val result_string: String = ctx!!.resources.getString(R.string.unlink_sucess)
        val notificationManager = ctx!!
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions; tapping opens
        // Ratingscreen.
        val ClickIntent = PendingIntent.getActivity(
            ctx, 0, Intent(ctx, Ratingscreen::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        // Channels exist only from Android O onward; creating one with an existing ID is a no-op,
        // so this is safe on every call, but CHANNEL_ID and channelName must be initialised first
        // or lateinit access throws.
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
        // Reusing Fax.notCount as the ID replaces any notification already posted under that ID
        // instead of stacking a new one.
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
        params["login_by"] = "iFax2"
        params["email"] = ""
        Utils.Log("user/sign_in", "Params-auto-login", params.toString())
        val jsonParams = JSONObject(params)
        try {
            val encrypted = URLEncoder.encode(Utils.aes256Encryption(jsonParams.toString()), "utf-8")
            val dataParams = HashMap<String, String>()
            dataParams["data"] = encrypted
            Utils.Log("user/sign_in", "Params-auto-login", dataParams.toString())
            // Request code 111 and the "Setting" tag identify this response to the listener; the
            // call throws if requestListener was never set.
            requestListener!!.makeRequest_with_login_header(
                Constant.Post, LOGIN_URL, dataParams, 111, "Setting"
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    private fun call_setting_api() {
        callAPI += 1
        val setting_url = "https://www.sendservice.example/live/api_v3/user/settings"
        Utils.Loge("setting_url", setting_url)
        val params = HashMap<String, String>()
        params["sandbox"] = "0"
        // A cached token is reused as is; otherwise the stored preference is loaded into
        // Constant.REGISTRATION_KEY so later calls skip this lookup.
        if (Constant.REGISTRATION_KEY != null) {
            params["push_token"] = Constant.REGISTRATION_KEY
        } else {
            Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "")
            // getString is given a non-null default of "", so an empty token ends up sent here and
            // the registration service is not started from this branch.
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
        // IsLoggedin lives in the companion object, so its value is shared by every instance and
        // only refreshes when one of the alert methods reads the preference again.
        if (IsLoggedin) {
            // While the email is unverified, both email notification flags are sent as "0"
            // whatever the stored preferences say; only push_notify follows the user's choice.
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
        // The parameters are sent as one JSON string, AES-encrypted and URL-encoded under the
        // single "data" key, the same shape used by the sign-in and payment-log requests.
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

    fun Alert_newSuccess(title: String?, desc: String?) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(desc)
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        // A user who is not logged in is sent to ForceLoginActivity, and isfromHome is cleared
        // first; a logged-in user returns to Home.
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
                // CLEAR_TOP brings back an existing Home and removes the activities above it
                // instead of stacking a second copy.
                SettingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(SettingIntent)
            }
        }
        val alert = builder.create()
        // Outside taps cannot close the dialog, so the positive button is the only way to reach
        // the navigation it triggers.
        alert.setCanceledOnTouchOutside(false)
        // show() can throw if the host activity is already finishing; the exception is swallowed
        // and no dialog appears.
        try {
            alert.show()
        } catch (e: Exception) {
        }
    }

    fun Alert_new(title: String?, desc: String?, status: Int) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(desc)
        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, which -> dialog.dismiss() }
        val alert = builder.create()
        alert.setCanceledOnTouchOutside(false)
        // Navigation runs on any dismissal, so both the OK button and a back press lead to Home.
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

    fun isTablet(): Boolean {
        // Kotlin gives "and" the same precedence as other named infix calls, so the comparison
        // binds first and the mask is applied to a Boolean; "screenLayout and (MASK >= LARGE)" is
        // what this line evaluates.
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    private fun sendpurchaselog(plandetails: String) {
        // Values may be null here; a null outboundProductValue or ob_price is kept in the map
        // before JSON encoding.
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
            // Request code 123456 marks the purchase-log response for the listener.
            requestListener!!.makeRequest_with_header(
                Constant.Post, VerifyPaymentUrl, dataParams, 123456
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    companion object {
        private var fragment: SettingFragment? = null
        private var IsLoggedin = false
    }
}
