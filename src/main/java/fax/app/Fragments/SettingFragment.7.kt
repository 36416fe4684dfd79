package fax.app.Fragments

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.widget.AdapterView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import fax.app.Adapter.SettingListAdapter
import fax.app.ApplicationController
import fax.app.Classes.FaxNumbersData
import fax.app.Classes.Outbound_Product
import fax.app.Constant
import fax.app.Logout_activity
import fax.app.R
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.GetProductPrice
import fax.app.function.CheckInternetConnection
import fax.app.services.GetFaxNumber

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

 class SettingFragment : Fragment(), AdapterView.OnItemClickListener, APITaskListener {

    private val TAG: String
    private var call_Setting: Int
    private var disconnectall: Int
    private var restore: Int
    private var callAPI = 0
    private var adapter: SettingListAdapter? = null
    private var pd: ProgressDialog? = null
    private var cus: Dialog? = null
    private var current_outbound_position = 0
    private var outboundProductValue: String? = null
    private var alert_d: AlertDialog? = null
    private var conec: CheckInternetConnection? = null
    private var ctx: Context? = null
    private var mPaymentProcess: Dialog? = null
    private var ob_sub_dialog: Dialog? = null
    lateinit var sp: SharedPreferences
    private val resultLauncher1111: ActivityResultLauncher<Intent>


    override fun onTaskComplete(response: String, int_task_type: Int) {
        // The progress dialog is dismissed here only when the activity is finishing; on the normal
        // path each branch below closes its own dialog.
        if (pd != null) {
            if (pd!!.isShowing) {
                if (requireActivity().isFinishing) {
                    pd!!.dismiss()

                }
            }
        }
        // The same finishing-only rule applies to the custom dialog; the 404 branch later
        // dismisses it whenever it is showing.
        if (cus != null) {
            if (cus!!.isShowing) {
                if (requireActivity().isFinishing) {
                    cus!!.dismiss()
                }
            }
        }

        // The envelope is unwrapped into this local copy; if the body is not JSON or lacks "data",
        // the exception is only printed and the raw text is handled below as if it were already
        // decrypted.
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
        // Each branch below is chosen by the task code the request was sent with; disconnectall,
        // call_Setting and restore are fields, while 404, 111, 12345 and 1234567 are fixed codes
        // that must match the ones used when the request was started.
        if (int_task_type == disconnectall) {
            // pd must already have been created when this request was started, because it is
            // dismissed with !! before the response is checked.
            pd!!.dismiss()

            if (StringUtils.isNotEmpty(response)) {
                // The literal "error" is the failure marker for this call; every other non-empty
                // text must parse as JSON with "status" and "message", otherwise the JSONException
                // is only printed and no dialog appears.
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
                        // A status of 1 resets the device count to "1" and closes any open alert
                        // before the server's message is shown.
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
                        // The server's title and description are shown in every case; the dialog
                        // cannot be cancelled, so the OK button is the only way to reach
                        // forlogin() and the adapter refresh.
                        val builder = AlertDialog.Builder(ctx!!)
                        builder.setTitle(title)
                        builder.setCancelable(false)
                        builder.setMessage(desc)
                        // Pressing OK sets the device count to "0" before forlogin() runs,
                        // overriding the "1" that was set when the response arrived.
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
            // The cancel-subscription response closes both the custom dialog and the outbound
            // subscription dialog whenever they are showing, not only while the activity is
            // finishing.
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
                    // sub_cancelled is set to "1" only on success, but the message alert is shown
                    // and settings are fetched again whatever the status.
                    if (status == 1)
                        Constant.sub_cancelled = "1"

                    val messageObject = jsonObject.getJSONObject("message")
                    val desc = messageObject.getString("desc")
                    val title = messageObject.getString("title")
                    Alert_new(title, desc, 0)
                    // Settings are fetched again so the outbound subscription fields reflect the
                    // cancellation; that later response overwrites sub_cancelled with the server's
                    // own value.
                    call_setting_api()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        } else if (int_task_type == call_Setting) {
            Utils.Log("user/settings", "Response", response)
            IsLoggedin = sp.getBoolean("faxisloggedin", false)
            // A failed settings call is retried only while callAPI is at most 1; callAPI is not
            // changed in this handler, so the retry limit depends on code that calls
            // call_setting_api.
            if (response.equals("error", ignoreCase = true)) {
                if (callAPI <= 1) {
                    call_setting_api()
                }
                Utils.Loge(TAG, "" + response)
            } else {
                try {
                    val mResponse = JSONObject(response)

                    if (mResponse.optInt("status") == 1) {
                        // The product list is cleared only on status 1, so a failed response keeps
                        // the old list; it is refilled from "product_details" below.
                        Constant.outbound_products.clear()
                        val mDataArray = mResponse.getJSONArray("data")
                        // Every field below is a single global, so when "data" holds more than one
                        // entry the last entry's values win.
                        for (i in 0 until mDataArray.length()) {
                            val mJsonObject = mDataArray.getJSONObject(i)
                            val mForceLogout = mJsonObject.getInt("force_logout")
                            Constant.caller_id = mJsonObject.getString("caller_id")

                            Constant.OutboundCountrylistUpdate =
                                mJsonObject.getInt("ob_fax_price_update")
                            Constant.CreditListUpdate =
                                mJsonObject.getInt("credits_package_update")
                            // The stored price-update version is saved and a country-list refresh
                            // is flagged on first run (stored value 0) or whenever the server's
                            // version differs; an unchanged version raises no flag.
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

                            val ib_subscripton = mJsonObject.getJSONObject("ib_subscription")
                            Constant.ib_subscription = ib_subscripton.getInt("is_subscribed")
                            val mCredit = mJsonObject.optInt("credits")
                            Constant.mEmailVerified = mJsonObject.optInt("emailVerified")
                            Constant.isFreeTrial = mJsonObject.optInt("isFreeTrial")
                            Constant.mIsSocial = mJsonObject.optInt("isSocial")
                            Constant.mForceLogin = mJsonObject.optInt("forceLogin")
                            Constant.isPaywallShow = mJsonObject.optInt("isPaywallShow")
                            Constant.isNumberPaywallShow = mJsonObject.optInt("isNumberPaywallShow")

                            sp!!.edit().putInt("mEmailVerified", Constant.mEmailVerified)
                                .putInt("mIsSocial", Constant.mIsSocial).commit()

                            Constant.loginDeviceCount =
                                mJsonObject.getString("login_device_count")

                            val fax_size_array =
                                mJsonObject.getJSONArray("outbound_fax_limit")

                            // Only the last entry of "outbound_fax_limit" is kept in fax_size and
                            // fax_pages.
                            for (a in 0 until fax_size_array.length()) {
                                val size_obj = fax_size_array.getJSONObject(a)
                                Constant.fax_size = size_obj.getLong("fax_size")
                                Constant.fax_pages = size_obj.getInt("fax_pages")
                            }

                            // Credits go to USER_CREDIT when logged in and to
                            // USER_CREDIT_WITHOUT_LOGIN otherwise, and each is saved under its own
                            // preference key.
                            if (IsLoggedin) {
                                Constant.USER_CREDIT = mCredit.toString()
                                val edi = sp!!.edit()
                                edi.putString("fax_total_credit", Constant.USER_CREDIT)
                                edi.commit()
                                // A forced logout clears credits, marks the user as logged out,
                                // sends the logout broadcasts within this app's package, opens
                                // Logout_activity and then starts auto-login, all inside this loop
                                // iteration.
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
                                    // sp is replaced here with the default shared preferences, so
                                    // every later read and write in this handler uses that file.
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
                            // The device list is rebuilt from scratch on each entry so that
                            // unlinked devices disappear from it.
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


                            // The stripe key is URL-decoded and AES-decrypted the same way as the
                            // response envelope. A JSONException from getString above is not
                            // caught here and reaches the outer catch, which skips everything
                            // after it.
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
                            // As with the other arrays, the last gateway entry decides which
                            // payment method flags are kept.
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
                            // The fax number list is never cleared here, so each settings response
                            // appends to whatever numbers are already in it.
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
                                    for (i_p in 0 until priceing_array.length()) {
                                        val price_obj = priceing_array.getJSONObject(i_p)
                                        val outbound_product = Outbound_Product()
                                        outbound_product.id = (price_obj.getString("id"))
                                        outbound_product.price =
                                            (price_obj.getString("price"))
                                        outbound_product.duration = price_obj.getString("duration")
                                        // The product whose duration is "1" sets ob_price; if
                                        // several products have that duration, the last one wins.
                                        if (price_obj.getString("duration")
                                                .equals("1", ignoreCase = true)
                                        ) Constant.ob_price = price_obj.getString("price")

                                        Constant.outbound_products.add(outbound_product)
                                    }
                                }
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

            try {
                val jsonObject = JSONObject(response)
                val jsonArray = jsonObject.getJSONArray("data")
                // Every entry overwrites GUID and auth_key, so the last entry is the one that gets
                // saved.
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

                // From Android O on, a background app cannot start a plain service, so
                // GetFaxNumber is started as a foreground service there.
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
            try {
                if (mPaymentProcess != null) {
                    if (mPaymentProcess!!.isShowing) {
                        // In this branch the payment dialog is dismissed only while the activity
                        // is finishing, which is the opposite of the check in the tracking branch
                        // below.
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
                        val pref_editor =
                            ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
                                .edit()
                        // The pending outbound request is cleared once any non-error reply
                        // arrives, before the status is read, so a failed status is not retried
                        // from these saved parameters.
                        pref_editor.putString("Request_Params_OB", "")
                        pref_editor.commit()
                        val `object` = JSONObject(response)
                        val status = `object`.getInt("status")
                        if (status == 1) {
                            // The purchase response is kept in outPayWallObject, because the
                            // tracking branch reads its data and message after the tracking call
                            // succeeds.
                            Constant.outPayWallObject = `object`
                            // outboundProductValue must already be set when the purchase
                            // completes, because it is passed here with !!.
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
                            val web_res_object = Constant.outPayWallObject
                            Constant.sub_cancelled = "0"
                            // The saved purchase response must contain "data" with at least one
                            // object; the title and description shown come from it, not from the
                            // tracking reply.
                            val dataArray = web_res_object.getJSONArray("data")
                            val dataObject = dataArray.getJSONObject(0)
                            val mReceiptResponse = dataObject.getString("receipt_response")

                            val messageObject = web_res_object.getJSONObject("message")
                            val title = messageObject.getString("title")
                            val desc = messageObject.getString("desc")

                            // Subscription state is changed only when receipt_response is "YES";
                            // with any other value a successful tracking reply makes no change on
                            // screen.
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
                                // When opened from Home, the result is handed back through
                                // Constant fields and this activity only finishes; otherwise Home
                                // is started with CLEAR_TOP and the same values sent as extras.
                                if (Constant.isfromHome) {
                                    Constant.title = title
                                    Constant.desc = desc
                                    Constant.planname = "outbound"
                                    Constant.mShowAlert =
                                        true
                                    // Position 0 maps to a plan duration of "1" and any other
                                    // position maps to "12".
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
            // pd is dismissed with !!, so it must have been created when the restore request was
            // started.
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
                    // Status is compared as a string, so "1" shows the success alert (flag 1) and
                    // every other value shows the other alert (flag 0).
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


}
