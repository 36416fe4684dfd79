/*
 * Runs the outbound-subscription offer screen. It buys a subscription through BillingCommon,
 * records the outcome locally and on the server, and decides where the back key leads.
 * purchase_outbound_sub picks the product at current_outbound_position, shows a blocking progress
 * dialog, logs a start-purchase transaction and launches BillingCommon. subRequestResultLauncher
 * reads the returned Status, dismisses that dialog, and on a purchase rewrites the ob_* keys in
 * sp, posts a notification and shows a confirmation dialog. Settings, payment and login requests
 * are JSON maps encrypted with Utils.aes256Encryption, URL-encoded as one "data" field and sent
 * through requestListener, which must be set first.
 */
package fax.app

import android.Manifest
import android.app.Dialog
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.RingtoneManager
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.AsyncTaskListener
import fax.app.function.CheckInternetConnection
import fax.app.gcm.RegistrationIntentService
import fax.app.services.GetFaxNumber
import org.apache.commons.lang3.StringUtils
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.Locale

/**
 * Registers itself as the click listener for the two buttons of the purchase confirmation dialog,
 * so their handling lives in this activity's onClick.
 */
class OutBoundWelcome : AppCompatActivity(), APITaskListener, AsyncTaskListener, View.OnClickListener {

    /**
     * Loading popup created by callservice while the sign-in request runs; it cannot be dismissed
     * by touching outside.
     */
    private var dialog2: Dialog? = null
    /**
     * In this file it is assigned only on the purchase-success path, so reading it before a
     * purchase completes throws UninitializedPropertyAccessException.
     */
    private lateinit var custom_dialog: Dialog

    /**
     * When false, call_setting_api sends both email notification flags as "0" whatever Constant
     * holds.
     */
    private var IsLoggedin: Boolean = false
    /**
     * Count of call_setting_api calls: the first call goes through makeRequest_with_headerSettings
     * with this count, later calls through makeRequest_with_header.
     */
    private var callAPI: Int = 0
    /**
     * Index into Constant.outbound_products that selects the id and price bought by
     * purchase_outbound_sub; it must be within the list's bounds.
     */
    private var current_outbound_position: Int = 0
    private var is_home: Boolean = false
    private var is_inbound: Boolean = false
    /**
     * Price string of the chosen product, shown in the recurring-price text and reported in the
     * ecommerce event as USD.
     */
    private var mProductPrice: String? = null
    /**
     * Lower-cased product id, with eVarientProduct swapped for dVarientProduct; used as the
     * purchase item, in analytics labels and under ob_subscription_type.
     */
    private var outboundProductValue: String? = null
    /**
     * Used by notify_unlink both for the channel it creates on Android O and later and for the
     * notification builder.
     */
    private var CHANNEL_ID: String
    private var channelName: String
    /**
     * Launched from onRequestPermissionsResult once the accounts permission is granted and the
     * device is online.
     */
    private val loginResultLauncher: ActivityResultLauncher<Intent>

    /**
     * Sends the user's notification settings, push token, location and variant flags to the
     * settings endpoint, with call_Setting as the request code.
     */
    private fun call_setting_api() {
        // Incremented before the branch below, so the first call sees 1 and takes the
        // makeRequest_with_headerSettings path.
        callAPI = callAPI + 1
        // A missing key reads as 1, which is treated as verified; only 0 forces the email flags
        // off below.
        Constant.mEmailVerified = sp.getInt("mEmailVerified", 1)
        val setting_url = "https://api.sample-host.example/live/api_v3/user/settings"
        Utils.Loge("setting_url", "" + setting_url)

        var params: MutableMap<String, String> = HashMap()
        params["sandbox"] = "0"
        // The push token comes from Constant first, then from sp; if neither has one, an empty
        // token is sent and RegistrationIntentService is started to obtain one, as a foreground
        // service on O and later, where the platform limits background starts.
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


        // Email flags follow Constant only for a logged-in, verified user; push_notify always
        // follows Constant. Example: IsLoggedin true, mEmailVerified 0, Notification_Push 1 gives
        // email_notify "0", email_attach_notify "0", push_notify "1".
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
        // ob_subs_variant is fixed at "A", while package_share_variant comes from
        // Constant.ob_varient.
        params["ob_subs_variant"] = "A"
        params["package_share_variant"] = Constant.ob_varient
        Utils.Log("user/settings", "Params", params.toString())
        // The map becomes JSON, is encrypted, then URL-encoded as UTF-8; if that encoding throws,
        // the stack trace is printed and no request is sent.
        var jsonObject = JSONObject(params)
        try {
            val inputParamStr = Utils.aes256Encryption(jsonObject.toString())
            val dataParams: MutableMap<String, String> = HashMap()
            dataParams["data"] = URLEncoder.encode(inputParamStr, "utf-8")
            Utils.Log("user/settings", "Params", params.toString())
            if (callAPI > 1) {
                // requestListener is dereferenced with !!, so it must be set before this method
                // runs.
                requestListener!!.makeRequest_with_header(Constant.Post, setting_url, dataParams, call_Setting)

            } else {
                requestListener!!.makeRequest_with_headerSettings(Constant.Post, setting_url, dataParams, call_Setting, callAPI)

            }

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }


    /**
     * Non-cancelable progress dialog kept up during the billing flow; each branch of
     * subRequestResultLauncher dismisses it if it is showing.
     */
    private var mPaymentProcess: Dialog? = null
    /**
     * Request code handed to requestListener with the settings request.
     */
    private var call_Setting: Int = 0


    /**
     * Starts a subscription purchase for the selected outbound product; when offline it only shows
     * the no_internet alert.
     */
    private fun purchase_outbound_sub() {
        if (conec!!.isOnline) {
            try {

                // Shown first and made non-cancelable so the user cannot act on the screen until
                // the billing result arrives.
                mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
                // The id is lower-cased with the default locale; if it equals eVarientProduct
                // ignoring case, dVarientProduct is bought, logged and stored instead.
                outboundProductValue = Constant.outbound_products[current_outbound_position].id
                        .lowercase(Locale.getDefault())

                mProductPrice = Constant.outbound_products[current_outbound_position].price
                if (outboundProductValue.equals(Constant.eVarientProduct, ignoreCase = true)) {
                    outboundProductValue = Constant.dVarientProduct

                }
                Utils.Loge("Outbound_Product", ": " + Constant.outbound_products[current_outbound_position].id)

                ApplicationController.createFirebaseGenericEvents(Constant.ob_purchasing, "outbound", "OutboundWelcome")

                // The start-purchase log reports Constant.ob_price as the amount, not the price of
                // the selected product.
                requestListener!!.makeRequest_payment_transactionLog(outboundProductValue, Constant.startPurchase, Constant.PaybyGoogle, Constant.PaybySubscription, Constant.ob_price)
                // BillingCommon receives the product as purchaseItem and "subs" as purchaseType;
                // its reply comes back through subRequestResultLauncher.
                val inntent = Intent(this, BillingCommon::class.java)
                inntent.putExtra("purchaseItem", outboundProductValue)
                inntent.putExtra("purchaseType", "subs")
                subRequestResultLauncher.launch(inntent)


            } catch (e: Exception) {

            }
        } else {
            var alertString = resources.getString(R.string.no_internet)
            AlertShow(alertString)
        }
    }

    /**
     * Registered as a property initializer, as registerForActivityResult requires, before the
     * activity starts. An OK result with Status equal to STATUS_PURCHASE is a purchase, "1" is
     * logged as canceled, and any other status as failed. A non-OK result is logged as canceled
     * using outboundProductValue. An OK result must carry a data intent, since it is read with !!.
     */
    private val subRequestResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    { result: ActivityResult? ->
        if (result!!.resultCode == RESULT_OK) {
            if (mPaymentProcess != null && mPaymentProcess!!.isShowing)
                mPaymentProcess!!.dismiss()
            val data: Intent? = result.data
            val status = data!!.getStringExtra("Status")

            if (status.equals(Constant.STATUS_PURCHASE, ignoreCase = true)) {
                val email_inbound = "For Switching to inbound, you need to login."
                // Reports the purchase to the payment-verification endpoint before any local state
                // changes.
                sendpurchaselog(status)
                if ((email_inbound.contains(Constant.mEmail))) {
                    Constant.switch_to_InboundFromOutbound = true
                } else {
                    Constant.switch_to_InboundFromOutbound = false
                }

                Constant.CallHomeServices = true
                // Either branch leaves success_msg holding the success_msg string resource.
                if (sp.contains("success_msg")) {
                    sp.edit().putString("success_msg", resources.getString(R.string.success_msg)).apply()
                } else {
                    val editor = sp.edit()
                    editor.putString("success_msg", resources.getString(R.string.success_msg))
                    editor.apply()
                }
                val new_outbound_purchased = "new_outbound_purchased"
                // Sends the purchase analytics events through ApplicationController: the plain and
                // engage-prefixed purchase names, payment success with the product, an ecommerce
                // event priced with mProductPrice, and purchase finish.
                ApplicationController.createFirebaseGenericEvents(new_outbound_purchased, new_outbound_purchased, "outbound_welcome")

                val engage_purchase = Constant.engage + new_outbound_purchased
                ApplicationController.createFirebaseGenericEvents(engage_purchase, new_outbound_purchased, "outbound_welcome")
                ApplicationController.adjustSDKTrackEvent(engage_purchase)
                ApplicationController.adjustSDKTrackEvent(new_outbound_purchased)
                ApplicationController.createFirebaseGenericEvents(Constant.Payment_Success, "Outbound_" + outboundProductValue, "outbound_welcome")
                ApplicationController.createFirebaseEcommerceEvents(Constant.eventJourney, "New Number Buy", mProductPrice, "USD")

                ApplicationController.createFirebaseGenericEvents(Constant.Purchase_Finish, Constant.Purchase_Finish, "Home")

                // Global flags read by other screens now mark the subscription as bought and
                // waiting, and ask Home to reload its services.
                Constant.outboundNewUserJourney = false
                Constant.IsSubscriptionPurchased = true
                Constant.IsSubscriptionWait = true
                Constant.mEmailNotVerified = true
                Constant.CallHomeServices = true
                mChooseNumberDialog?.dismiss()

                Outbound_layout?.visibility = View.GONE

                in_out_toggle?.visibility = View.VISIBLE

                Number_Grid_Layout?.visibility = View.GONE
                // Resets the stored outbound state: trial "N", end date 0, status ACTIVE, number
                // and active-since empty, and type set to the purchased product.
                Constant.ob_trial = "N"
                if (sp.contains("ob_trial")) {
                    sp.edit().putString("ob_trial", "N").apply()
                } else {
                    var editor = sp.edit()
                    editor.putString("ob_trial", "N")
                    editor.apply()
                }
                if (sp.contains("ob_subscription_end_date")) {
                    sp.edit().putInt("ob_subscription_end_date", 0).apply()
                } else {
                    var editor = sp.edit()
                    editor.putInt("ob_subscription_end_date", 0)
                    editor.apply()
                }
                if (sp.contains("ob_subscription_status")) {
                    sp.edit().putString("ob_subscription_status", "ACTIVE").apply()
                } else {
                    var editor = sp.edit()
                    editor.putString("ob_subscription_status", "ACTIVE")
                    editor.apply()
                }
                if (sp.contains("ob_number")) {
                    sp.edit().putString("ob_number", "").apply()
                } else {
                    var editor = sp.edit()
                    editor.putString("ob_number", "")
                    editor.apply()
                }
                if (sp.contains("ob_activesince")) {
                    sp.edit().putString("ob_activesince", "").apply()
                } else {
                    var editor = sp.edit()
                    editor.putString("ob_activesince", "")
                    editor.apply()
                }
                if (sp.contains("ob_subscription_type")) {
                    sp.edit().putString("ob_subscription_type", outboundProductValue).apply()
                } else {
                    var editor = sp.edit()
                    editor.putString("ob_subscription_type", outboundProductValue)
                    editor.apply()
                }
                // Posts the local notification built by notify_unlink before the confirmation
                // dialog appears.
                notify_unlink()

                // Exceptions raised while building or showing the confirmation dialog are
                // swallowed, so the purchase state written above stays in place.
                try {
                    custom_dialog = Dialog(this, R.style.AppTheAppBaseTheme11)
                    custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    custom_dialog.setContentView(R.layout.outbound_subscription_bought)
                    custom_dialog.setCanceledOnTouchOutside(true)
                    custom_dialog.setCancelable(true)
                    custom_dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    Window_background.visibility = View.GONE
                    custom_dialog.show()
                    val btn_continue = custom_dialog.findViewById<View>(R.id.btn_continue) as Button
                    btn_continue.text = resources.getString(R.string.proceed_with_another)
                    val btnOther = custom_dialog.findViewById<View>(R.id.btnOther) as Button
                    var price = ("")

                    // Example: with mProductPrice "9.99" the text is learn_recurring + " $9.99. "
                    // + cancel_recurring.
                    price += resources.getString(R.string.learn_recurring) + " $" + mProductPrice + ". " +
                            resources.getString(R.string.cancel_recurring)

                    (custom_dialog.findViewById<View>(R.id.recurringPrice) as TextView).text = price

                    btn_continue.setOnClickListener(this)
                    btnOther.setOnClickListener(this)
                    // Clearing 3days to 0 means a later back press from this screen reaches Home
                    // instead of the plain finish that onKeyDown uses when 3days is 4.
                    sp.edit().putInt("3days", 0).apply()
                    sp.edit().putInt("auto_popup", 0).apply()
                    sp.edit().putInt("new_user_free_2", 0).apply()
                    // Settings are re-sent only when sp records switchedToOutbound as true.
                    if (sp.getBoolean("switchedToOutbound", false)) {
                        call_setting_api()

                    }
                    try {
                        // On Android M and later, a missing GET_ACCOUNTS grant starts the request
                        // whose result, code 8, leads to the login screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (ContextCompat.checkSelfPermission(this, Manifest.permission
                                            .GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {

                            } else {
                                askAccountPermission()
                            }
                        }
                    } catch (e: Exception) {

                    }

                } catch (e: java.lang.Exception) {
                }
            } else if (data.getStringExtra("Status").equals("1", ignoreCase = true)) {

                if (mPaymentProcess != null && mPaymentProcess!!.isShowing)
                    mPaymentProcess!!.dismiss()

                // The canceled event takes its product from the "product" extra returned by
                // BillingCommon, not from outboundProductValue.
                ApplicationController.createFirebaseGenericEvents(Constant.Payment_canceled, "Outbound_" + data.getStringExtra("product"), "outbound_welcome")


            } else {
                if (mPaymentProcess != null && mPaymentProcess!!.isShowing)
                    mPaymentProcess!!.dismiss()

                ApplicationController.createFirebaseGenericEvents(Constant.Payment_failed, "Outbound_" + data.getStringExtra("product"), "outbound_welcome")

            }
        } else {
            if (mPaymentProcess != null && mPaymentProcess!!.isShowing)
                mPaymentProcess!!.dismiss()

            // Here no data is read, so the event is labelled with the locally chosen
            // outboundProductValue.
            ApplicationController.createFirebaseGenericEvents(Constant.Payment_canceled, "Outbound_" + outboundProductValue, "outbound_welcome")


        }
    }

    /**
     * Shows a single-button alert that only dismisses itself.
     */
    private fun AlertShow(alertString: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage(alertString)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        val alert = builder.create()
        alert.show()
    }


    /**
     * Builds the payment-verification payload with status, payment method and type, product and
     * Constant.ob_price as the amount, then encrypts and sends it the same way as
     * call_setting_api.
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
            // Sent with request code 123456.
            requestListener!!.makeRequest_with_header(Constant.Post, "https://api.sample-host.example/live/api_v3/user/verify_payment", dataParams, 123456)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }




    /**
     * Posts a high-importance notification with the unlink_sucess text that opens Ratingscreen
     * when tapped. Creating a channel that already exists does nothing, so repeated calls are
     * harmless. Posting with the same Fax.notCount id replaces an earlier notification that has
     * that id.
     */
    private fun notify_unlink() {
        var unlinksucess: String = resources.getString(R.string.unlink_sucess)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val channel = NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        val pendingIntent: PendingIntent
        val intent = Intent(this@OutBoundWelcome,
                Ratingscreen::class.java)
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; request code 0
        // reuses any matching existing PendingIntent.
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
        notificationManager.notify(Fax.notCount, mBuilder.build())
    }


    /**
     * Handles back only when is_home is false; it reports two tracking events, navigates, and
     * returns false without calling super. Coming from Home clears isfromHome, then opens
     * InboundWelcomeNew if the paywall flag is 1 and is_inbound is set, or else just finishes.
     * Otherwise the paywall flag of 1 plus a connection opens InboundWelcomeNew; failing that, a
     * 3days value of 4 finishes and any other value returns to Home.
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
                    // CLEAR_TOP returns to an existing Home instance in the task; showOutbound
                    // false and fromWelcome true tell Home how it was reached.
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
     * Outside Home this only finishes, without the routing that onKeyDown applies to the back key.
     */
    override fun onBackPressed() {

        if (is_home) {
            super.onBackPressed()
        } else {
            finish()
        }

    }


    /**
     * For code 8, a grant while online opens LoginActivity in forced-login mode through
     * loginResultLauncher; a grant while offline shows a toast. A denial, or an empty result array
     * when the request is interrupted, shows the cannotAccessGglAcoount toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when (requestCode) {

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
        // Passing the result to super lets fragments receive their own permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    // Asks for the device's accounts; onRequestPermissionsResult handles request code 8.
    private fun askAccountPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.GET_ACCOUNTS), 8)
    }

    /**
     * When startTrialOnLogin is 1 it starts GetFaxNumber, in the foreground form on O and later. A
     * message containing success_logon sends the user to a fresh Home task with fromlogin "yes"
     * and shows no dialog. Any other message gets an OK dialog, plus a dismiss-only unlinkedapp
     * button when it equals five_device ignoring case.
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

        // The dialog is skipped while the activity is finishing, since showing a window for a
        // finishing activity can fail.
        if (!this.isFinishing) {
            if (!alertString.contains(resources.getString(R.string.success_logon))) {
                alert.show()
            }
        }
    }

    /**
     * MD5 hex of the password, sent as "password" by callservice.
     */
    private var Encpass: String? = null
    private var mEmail: String? = null
    private var mPass: String = " "
    /**
     * Used with !! in purchase_outbound_sub, onKeyDown and onRequestPermissionsResult, so it must
     * be set before those run.
     */
    private var conec: CheckInternetConnection? = null
    private var requestListener: RequestListener? = null

    /**
     * Returns the 32-character lower-case hex MD5 of the string's bytes, or an empty string if MD5
     * is unavailable.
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

                // Masking with 0xFF turns a signed byte into 0–255 and padding keeps two digits:
                // byte -1 gives "ff", byte 10 gives "a", padded to "0a".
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

    /**
     * Stores the credentials, shows the loading popup, fills in default token and timezone values,
     * then posts email, hashed password and login_by through makeStringReq_callservice.
     */
    fun callservice() {
        val editor = sp.edit()
        editor.putString("Username", mEmail)
        editor.putString("Password", mPass)
        // commit writes synchronously, so the credentials are saved before the request is made.
        editor.commit()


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

        // isEmpty covers both null and "", so the token falls back to sp and ends as "" instead of
        // null.
        if (StringUtils.isEmpty(Constant.REGISTRATION_KEY)) {
            Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "")
            if (StringUtils.isEmpty(Constant.REGISTRATION_KEY))
                Constant.REGISTRATION_KEY = ""
        }
        // An unset timezone defaults to America/New_York.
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
            // udid_key is written only when Fax.deviceIMEI is non-null; any exception here is
            // ignored, so the sign-in request already sent is unaffected.
            if (Fax.deviceIMEI != null) {
                sp.edit().putString("udid_key", Fax.deviceIMEI).commit()
            }

        } catch (e: Exception) {
        }

    }

}
