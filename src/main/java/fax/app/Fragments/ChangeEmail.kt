/*
 * Lets a user replace the account email, then signs the app out and back in. A tap on submit
 * validates and compares the two new-address fields and asks for confirmation. Only after that
 * does it post the old and new address. Requests made through RequestListener carry a task code,
 * and onTaskComplete unwraps each reply and branches on that code. A successful change sends a
 * device-unlink request and a logout request, then shows an alert whose dismissal opens the login
 * fragment. The logout reply wipes stored user data and calls auto_login; the sign-in reply calls
 * call_setting_api, whose reply refills the shared Constant fields.
 */
package fax.app.Fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest

import fax.app.ApplicationController
import fax.app.Classes.FaxNumbersData
import fax.app.Classes.Outbound_Product
import fax.app.Constant
import fax.app.Home
import fax.app.R
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.GetProductPrice
import fax.app.common.RequestListener
import fax.app.databases.DBAdapter
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.gcm.RegistrationIntentService

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Serves as the click listener for the submit button and as the APITaskListener given to
 * RequestListener, so every RequestListener reply in this class lands in onTaskComplete.
 */
class ChangeEmail : Fragment(), View.OnClickListener, APITaskListener {

    private var mListener: OnFragmentInteractionListener? = null
    private var mParam1: String? = null
    private var mParam2: String? = null

    var display_text: TextView? = null
    var mainScroll: ScrollView? = null

    var submit: Button? = null
    var editCurrentEmail: EditText? = null
    var editNewEmail: EditText? = null
    var editConfirmEmail: EditText? = null

    /**
     * Progress dialog shown by changeEmail; onTaskComplete dismisses it for every task code, after
     * the reply has been unwrapped.
     */
    var dialog: ProgressDialog? = null
    var cfun: CreateFunction? = null
    var sp: SharedPreferences? = null
    /**
     * Set in onAttach and used by changeEmailAlert, hideKeyBoard, the reply handlers and
     * AlertShow_final. The plain alert helpers build on ctx instead, which onCreateView sets from
     * activity.
     */
    var mContext: Context? = null
    var mTitle: String? = null
    var mMessage: String? = null
    var db: DBAdapter? = null

    /**
     * Filled from the three fields on submit: the current address is taken exactly as typed, while
     * the other two are trimmed and stripped of spaces.
     */
    var mCurrentEmail: String? = null
    var mNewEmail: String? = null
    var mConfirmEmail: String? = null
    /**
     * Refreshed from the 'faxisloggedin' preference in init, call_setting_api and the settings
     * reply; call_setting_api uses it to choose the email notification flags.
     */
    var IsLoggedin = false

    var ctx: Context? = null
    var requestListener: RequestListener? = null
    var view1: View? = null
    /**
     * Task codes passed to RequestListener with each request and matched in onTaskComplete to pick
     * a branch: 102 for the logout reply, 101 for the email change, 120 for settings.
     */
    var logout_unlink = 102
    var change_email = 101
    var call_Setting = 120
    var ic: CheckInternetConnection? = null
    /**
     * Counts call_setting_api calls since the view was created. The settings reply retries after
     * an 'error' only while this is at most 1, and call_setting_api uses it to choose the request
     * method.
     */
    var callAPI = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist only when the two-argument newInstance built the fragment; the
        // no-argument factory leaves them null and both params stay null.
        if (arguments != null) {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    /**
     * Sets up the context, listener and helpers before init(). init() reads sp, so it has to run
     * after sp is assigned. Any exception is printed and the inflated view is still returned, with
     * whatever widgets init managed to bind.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view1 = inflater.inflate(R.layout.fragment_change_email, container, false)

        try {
            ctx = activity
            Home.settitle(ctx!!.resources.getString(R.string.changeemail))
            // Passing this makes RequestListener report every result to onTaskComplete.
            requestListener = RequestListener(this)
            sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            cfun = CreateFunction(activity)
            ic = CheckInternetConnection(activity)
            init()
            // Resetting the counter gives each newly created view a fresh settings retry budget.
            callAPI = 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view1
    }

    /**
     * Only the submit button is given this listener (in init), so the single branch handles every
     * click that arrives here.
     */
    override fun onClick(v: View) {
        when (v) {
            submit -> {
                val myAnim = AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
                submit!!.startAnimation(myAnim)
                hideKeyBoard()
                mCurrentEmail = editCurrentEmail!!.text.toString()
                // trim { it <= ' ' } drops leading and trailing spaces and control characters; the
                // replace below also removes inner spaces, so '  a b ' ends up as 'ab' before
                // validation.
                mNewEmail = editNewEmail!!.text.toString().trim { it <= ' ' }
                mConfirmEmail = editConfirmEmail!!.text.toString().trim { it <= ' ' }

                mNewEmail = mNewEmail!!.replace(" ", "")
                mConfirmEmail = mConfirmEmail!!.replace(" ", "")

                // isValidEmail rejects null and empty text and otherwise needs the whole string to
                // match Patterns.EMAIL_ADDRESS; both fields must pass before they are compared.
                if (isValidEmail(mNewEmail) && isValidEmail(mConfirmEmail)) {

                    // The comparison runs on the cleaned values, so entries that differ only in
                    // spaces count as equal.
                    if (mNewEmail == mConfirmEmail) {

                        val checkInternetConnection = ic!!.CheckInternet()
                        if (checkInternetConnection) {
                            // Nothing is sent yet; the confirmation dialog from changeEmailAlert
                            // has to be accepted first.
                            changeEmailAlert()
                        } else {
                            AlertShow(resources.getString(R.string.alert), resources.getString(R.string.no_internet))
                        }
                    } else {
                        AlertShow(resources.getString(R.string.invalid_email), resources.getString(R.string.emailmatch))
                    }
                } else {
                    AlertShow(resources.getString(R.string.invalid_email), resources.getString(R.string.v_email))
                }
            }
        }
    }

    /**
     * Shows a progress dialog that an outside touch cannot close. Builds a JSON object with
     * oldEmail and newEmail from the values captured on submit, then sends it with task code
     * change_email. The reply arrives in onTaskComplete, which also closes the dialog.
     */
    private fun changeEmail() {

        dialog = ProgressDialog(activity, R.style.MyTheme)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.show()

        Utils.Log("URL", "URL", "https://api.sample-host.example/live/api_v3/user/changeEmail")

        val params1 = HashMap<String, String?>()
        params1["oldEmail"] = mCurrentEmail
        params1["newEmail"] = mNewEmail

        val `object` = JSONObject(params1)
        Utils.Loge("user/changeEmail", "" + System.currentTimeMillis())
        try {
            // The JSON text goes through Utils.aes256Encryption and is URL-encoded as UTF-8, so
            // characters such as '+', '/' and '=' become %2B, %2F and %3D inside the single 'data'
            // form field.
            val key = URLEncoder.encode(Utils.aes256Encryption(`object`.toString()), "utf-8")
            val params = HashMap<String, String>()
            params["data"] = key
            Utils.Log("user/changeEmail", "Params", params.toString())
            requestListener!!.makeRequest_with_header(Constant.Post, "https://api.sample-host.example/live/api_v3/user/changeEmail", params, change_email)

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    /**
     * Builds a one-button dialog on ctx, and only while the fragment is attached. A title equal to
     * 'Alert' in any letter case is left off, so such alerts show only the message.
     */
    private fun AlertShow(title: String?, message: String?) {
        if (isAdded) {
            val builder1 = AlertDialog.Builder(ctx!!)
            if (!title.equals("Alert", ignoreCase = true)) {
                builder1.setTitle(title)
            }
            builder1.setMessage(message)
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }

            val err_alert = builder1.create()
            err_alert.show()
        }
    }

    /**
     * Asks for confirmation before anything is sent. The message is the verifyemailnewmsg text, a
     * space, the new address and a full stop. Only the positive button goes on: it dismisses the
     * dialog and calls changeEmail. Closing the dialog any other way sends nothing.
     */
    private fun changeEmailAlert() {
        val builder = AlertDialog.Builder(mContext!!)
        builder.setTitle(resources.getString(R.string.verifyemailnew))
        builder.setMessage(resources.getString(R.string.verifyemailnewmsg) + " " + mNewEmail + ".")

        builder.setPositiveButton(getString(R.string.log_out)) { dialog, which ->
            dialog.dismiss()
            changeEmail()
        }

        val dialog = builder.create()

        dialog.show()
        dialog.setOnDismissListener { dialog -> dialog.dismiss() }
    }

    /**
     * Single entry point for RequestListener replies. It parses the trimmed text as JSON,
     * URL-decodes its 'data' string and decrypts it. If the outer parse or decoding fails,
     * response stays the raw text. If decryption throws one of the caught exceptions, response
     * becomes the URL-decoded data. It then closes any progress dialog and branches on the task
     * code.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {

        var response = response
        try {
            val jsonObject = JSONObject(response.trim { it <= ' ' })
            val data = URLDecoder.decode(jsonObject.getString("data"), "utf-8")
            try {
                response = Utils.aes256Decription(data)
            } catch (e: JSONException) {
                response = data
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                response = data
                e.printStackTrace()
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }


        if (dialog != null) {
            dialog!!.dismiss()
        }
        Utils.Loge("user/changeEmail", "" + response)
        // Email change reply. An empty response does nothing, and the literal 'error' shows a
        // generic alert unless the host activity is finishing. Otherwise status, message.title and
        // message.desc are read; a missing key throws, and the exception is only printed.
        if (int_task_type == change_email) {

            if (StringUtils.isNotEmpty(response)) {

                if (response == "error") {

                    if ((mContext as Activity).isFinishing == false) {
                        AlertShow(mContext!!.resources.getString(R.string.alert), mContext!!.resources.getString(R.string.something))
                    }
                } else {

                    try {

                        val jobject = JSONObject(response)
                        val mStatus = jobject.getString("status")
                        val obj_message = jobject.getJSONObject("message")
                        mMessage = obj_message.getString("desc")
                        mTitle = obj_message.getString("title")
                        if (mStatus.equals("1", ignoreCase = true)) {
                            // DisconnectingDevices reads Constant.unlink_device_list right away,
                            // so the ids sent are those from the last settings reply. LogOut then
                            // sends the logout request, whose reply tears down the session and
                            // starts auto_login.
                            DisconnectingDevices()
                            LogOut()
                            editNewEmail!!.setText("")
                            editConfirmEmail!!.setText("")
                            // Dismissing this alert, by any means, swaps the screen for the login
                            // fragment.
                            AlertShow_final(mTitle, mMessage)
                        } else {
                            // Any status other than '1' shows the server's own title and message,
                            // and the fields keep their text for another attempt.
                            AlertShow(mTitle, mMessage)
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
        } else if (int_task_type == logout_unlink) {
            // Logout reply after a successful change. The desc and title reads keep nothing, but
            // getString throws if either is missing, and that skips the status check and the whole
            // teardown.
            Utils.Log("user/device_unlink", "Response", response)

            var mStatus: String

            if (StringUtils.isNotEmpty(response)) {

                if (response == "error") {

                    if (isAdded) {
                        AlertShow(resources.getString(R.string.alert), resources.getString(R.string.something))
                    }
                } else {

                    try {

                        val jobject = JSONObject(response)
                        mStatus = jobject.getString("status")

                        val obj_message = jobject.getJSONObject("message")

                        obj_message.getString("desc")
                        obj_message.getString("title")


                        if (mStatus.equals("1", ignoreCase = true)) {

                            // On status '1' the session is torn down in this order. Preferences
                            // are committed synchronously with the names blanked and the logged-in
                            // flag false, and the user id is cleared. The CreateFunction store and
                            // delete calls run, a logout broadcast goes out, and the three fax
                            // tables are emptied. Only then does auto_login run.
                            Constant.loginDeviceCount = "0"
                            val editor = sp!!.edit()
                            editor.putString("firstname", "")
                            editor.putString("lastname", "")
                            editor.putBoolean("faxisloggedin", false)
                            editor.commit()

                            Constant.GUID = ""
                            CreateFunction.StoreEmail(activity)
                            CreateFunction.DeleteRecords(activity)

                            // setPackage keeps the ordered broadcast within this app's own
                            // package.
                            val jbroadcast = Intent(Constant.BROADCAST_ACTION)
                            jbroadcast.putExtra("logout", "logout")
                            jbroadcast.setPackage(requireActivity().packageName)
                            mContext!!.sendOrderedBroadcast(jbroadcast, null)

                            // A new adapter is opened, used for the three deletes and closed
                            // within this block.
                            db = DBAdapter(mContext)
                            db!!.open()
                            db!!.deleteAllReceivedFax()
                            db!!.deleteAllDeliveredFax()
                            db!!.deleteAllDeliveredFaxf()
                            db!!.close()

                            // faxisloggedin was just committed as false, so auto_login sends an
                            // empty email with force_login '0'.
                            auto_login(mContext, "Change Email")


                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
        } else if (int_task_type == call_Setting) {
            // Settings reply. Any text other than 'error' (ignoring case) is parsed as JSON. An
            // exception anywhere is printed and stops parsing at that point, and the Constant
            // fields already written keep their new values.
            Utils.Log("user/settings", "Response", response)

            IsLoggedin = sp!!.getBoolean("faxisloggedin", false)

            if (!response.equals("error", ignoreCase = true)) {
                try {
                    val jobj = JSONObject(response)
                    val mStatus = jobj.optInt("status")
                    if (mStatus == 1) {
                        // Both lists are cleared once, before the loop, so with several 'data'
                        // elements their entries pile up across elements.
                        Constant.outbound_products.clear()
                        Constant.mFaxNumberList.clear()

                        val dataObjArray = jobj.getJSONArray("data")
                        val length = dataObjArray.length()
                        var i = 0
                        while (i < length) {
                            val data_obj = dataObjArray.getJSONObject(i)

                            // The value is discarded, but getInt still throws if the key is
                            // missing, which ends the parse here.
                            data_obj.getInt("force_logout")
                            Constant.caller_id = data_obj.getString("caller_id")
                            Constant.OutboundCountrylistUpdate = data_obj.getInt("ob_fax_price_update")

                            Constant.CreditListUpdate = data_obj.getInt("credits_package_update")

                            // Flag a country list refresh when the stored price version is missing or outdated
                            if (sp!!.getInt("ob_fax_price_update", 0) == 0) {
                                val edit = sp!!.edit()
                                edit.putInt("ob_fax_price_update", Constant.OutboundCountrylistUpdate)
                                Constant.isCountryListUpdate = true
                                edit.commit()
                            } else if (sp!!.getInt("ob_fax_price_update", 0) != Constant.OutboundCountrylistUpdate) {
                                val edit = sp!!.edit()
                                edit.putInt("ob_fax_price_update", Constant.OutboundCountrylistUpdate)
                                Constant.isCountryListUpdate = true
                                edit.commit()
                            }

                            val ib_subscription_obj = data_obj.getJSONObject("ib_subscription")
                            Constant.ib_subscription = ib_subscription_obj.getInt("is_subscribed")

                            // The value is discarded; optInt returns 0 rather than throwing when
                            // the key is absent.
                            data_obj.optInt("credits")

                            // optInt gives 0 for missing keys, so absent flags read as off instead
                            // of ending the parse.
                            Constant.mEmailVerified  = data_obj.optInt("emailVerified")
                            Constant.isFreeTrial = data_obj.optInt("isFreeTrial")
                            Constant.mIsSocial = data_obj.optInt("isSocial")
                            Constant.mForceLogin = data_obj.optInt("forceLogin")

                            Constant.isPaywallShow = data_obj.optInt("isPaywallShow")
                            Constant.isNumberPaywallShow = data_obj.optInt("isNumberPaywallShow")

                            // Of these flags, only the verified and social values are written to
                            // preferences; the others are held only in Constant.
                            var edit1 = sp!!.edit()
                            edit1.putInt("mEmailVerified", Constant.mEmailVerified)
                            edit1.putInt("mIsSocial", Constant.mIsSocial)
                            edit1.commit()

                            Constant.loginDeviceCount = data_obj.getString("login_device_count")
                            val fax_limit = data_obj.getJSONArray("outbound_fax_limit")
                            val fax_limit_len = fax_limit.length()
                            var y = 0
                            // Each element overwrites fax_size and fax_pages, so the last entry of
                            // outbound_fax_limit wins.
                            while (y < fax_limit_len) {
                                val fax_limitobj = fax_limit.getJSONObject(y)
                                Constant.fax_size = fax_limitobj.getLong("fax_size")
                                Constant.fax_pages = fax_limitobj.getInt("fax_pages")
                                y++
                            }

                            val devicesArray = data_obj.getJSONArray("devices")
                            // Cleared for each data element, so the list ends up holding the
                            // device ids of the last element; DisconnectingDevices later sends
                            // exactly these ids.
                            Constant.unlink_device_list.clear()
                            for (j in 0 until devicesArray.length()) {
                                val deviceObj = devicesArray.getJSONObject(j)
                                Constant.unlink_device_list.add(deviceObj.getString("device_id"))
                            }

                            // Read with getString, so a missing key throws before the optional
                            // allow_to_cancel_subs check is reached.
                            val nickName = data_obj.getString("stripe_public_key")
                            if (data_obj.has("allow_to_cancel_subs")) {
                                Constant.allow_to_cancel_subs = data_obj.getString("allow_to_cancel_subs")
                            }

                            try {
                                // The value read into nickName is URL-decoded and passed through
                                // Utils.aes256Decription into Constant.S_ID; an encoding failure
                                // is printed and leaves S_ID unchanged.
                                var data_keys_stripeKey = URLDecoder.decode(nickName, "utf-8")
                                data_keys_stripeKey = Utils.aes256Decription(data_keys_stripeKey)
                                Constant.S_ID = data_keys_stripeKey
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                            val payment_gateway_array = data_obj.getJSONArray("payment_gateway")
                            val length2 = payment_gateway_array.length()
                            // Each pass overwrites the same seven Constant fields, so the last
                            // gateway element wins.
                            for (k in 0 until length2) {
                                val pay_obj = payment_gateway_array.getJSONObject(k)

                                val inbound_sub_obj = pay_obj.getJSONObject("inbound_subscription")
                                Constant.inbound_stripe = inbound_sub_obj.getString("stripe")
                                Constant.inbound_google = inbound_sub_obj.getString("google_play")

                                val outbound_sub_obj = pay_obj.getJSONObject("outbound_subscription")
                                Constant.outbound_stripe = outbound_sub_obj.getString("stripe")
                                Constant.outbound_google = outbound_sub_obj.getString("google_play")

                                val credit_purchase_obj = pay_obj.getJSONObject("credit_purchase")
                                Constant.credit_paypal = credit_purchase_obj.getString("paypal")
                                Constant.credit_stripe = credit_purchase_obj.getString("stripe")
                                Constant.credit_google = credit_purchase_obj.getString("google_play")

                            }


                            val fax_numbers_array = data_obj.getJSONArray("fax_numbers")
                            val length3 = fax_numbers_array.length()
                            // Each entry becomes a FaxNumbersData appended to
                            // Constant.mFaxNumberList, which was cleared before the outer loop.
                            for (k in 0 until length3) {
                                val fax_obj = fax_numbers_array.getJSONObject(k)
                                val data = FaxNumbersData()
                                data.mFaxNumber = fax_obj.getString("fax_number")
                                data.mIbId = fax_obj.getString("ib_id")
                                data.mNumberStatus = fax_obj.getString("number_status")
                                data.mRemaingDays = fax_obj.getString("remaining_days")
                                Constant.mFaxNumberList.add(data)
                            }

                            // The subscription block is optional, and so is its product list. The
                            // eight getString fields inside it are required, while price, duration
                            // and id fall back to empty strings through optString.
                            if (data_obj.has("ob_subscription_list")) {
                                val ob_sub_obj = data_obj.getJSONObject("ob_subscription_list")
                                if (ob_sub_obj.has("product_details")) {
                                    val product_details_array = ob_sub_obj.getJSONArray("product_details")
                                    val length1 = product_details_array.length()
                                    for (k in 0 until length1) {
                                        val product_details_obj = product_details_array.getJSONObject(k)
                                        val product = Outbound_Product()
                                        product.id = product_details_obj.getString("id")
                                        product.price =  product_details_obj.getString("price")
                                        product.duration = product_details_obj.getString("duration")
                                        // Constant.ob_price takes the price of the product whose
                                        // duration is '1'. If several products match, the last one
                                        // wins; if none match, it keeps its earlier value.
                                        if (product_details_obj.getString("duration").equals("1", ignoreCase = true)) {
                                            Constant.ob_price = product_details_obj.getString("price")
                                        }
                                        Constant.outbound_products.add(product)
                                    }
                                }
                                Constant.is_subscribed = ob_sub_obj.getString("is_subscribed")
                                Constant.ob_sub_message = ob_sub_obj.getString("message")
                                Constant.is_free_subscribe = ob_sub_obj.getString("is_free_subscribe")
                                Constant.stripe_subscr_id = ob_sub_obj.getString("stripe_subscr_id")
                                Constant.sub_cancelled = ob_sub_obj.getString("sub_cancelled")
                                Constant.ob_sub_reaming_days = ob_sub_obj.getString("remain_days")
                                Constant.ob_sub_platform = ob_sub_obj.getString("platform")
                                Constant.ob_status = ob_sub_obj.getString("status")
                                Constant.price = ob_sub_obj.optString("price")
                                Constant.duration = ob_sub_obj.optString("duration")
                                Constant.sub_id = ob_sub_obj.optString("id")
                            }
                            i++
                        }

                        // After every element is read, the collected product ids go to
                        // GetProductPrice with request code 1111. This happens only when there is
                        // at least one product and the device is online.
                        if (Constant.outbound_products != null && Constant.outbound_products.size > 0 && ic!!.CheckInternet()) {
                            val num =  ArrayList<String>()
                            for (i in 0 until Constant.outbound_products.size) {
                                num.add(Constant.outbound_products[i].id)
                            }
                            val GetProductPrice_usd = Intent(activity, GetProductPrice::class.java)
                            GetProductPrice_usd.putStringArrayListExtra("Array", num)
                            GetProductPrice_usd.putExtra("ProductType", "OutboundProduct")
                            startActivityForResult(GetProductPrice_usd, 1111)
                        }
                    } else {
                        // Any status other than 1 leads to a new sign-in, but only when no auth
                        // key is held.
                        val auth_key: String = Constant.auth_key
                        if (auth_key.isEmpty()) {
                            auto_login(activity, "Change Email1")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // Retry on 'error'. The first call_setting_api after onCreateView raises callAPI
                // to 1, so this runs once more and raises it to 2; a second 'error' finds 2 and
                // stops.
                if (callAPI <= 1)
                    call_setting_api()
                Utils.Loge("user/settings", "user/changeEmail.............." + response)
            }
        }
    }

    /**
     * Builds and sends the settings request. The counter goes up first and also picks the method:
     * a count of 1 goes through makeRequest_with_headerSettings, later counts through
     * makeRequest_with_header. The push token comes from Constant.REGISTRATION_KEY, or else from
     * the stored token preference. Only if both are null is it sent empty and the registration
     * service started, as a foreground service from Android O on.
     */
    private fun call_setting_api() {
        callAPI++
        IsLoggedin = sp!!.getBoolean("faxisloggedin", false)
        Utils.Loge("setting_url", "https://api.sample-host.example/live/api_v3/user/settings")
        val params1 = HashMap<String, String?>()
        params1["sandbox"] = "0"
        if (Constant.REGISTRATION_KEY != null)
            params1["push_token"] = Constant.REGISTRATION_KEY
        else {
            Constant.REGISTRATION_KEY = sp!!.getString(Constant.PREFS_GCM_TOKEN, "")
            if (Constant.REGISTRATION_KEY != null)
                params1["push_token"] = Constant.REGISTRATION_KEY
            else {
                params1["push_token"] = ""
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(mContext!!, Intent(mContext, RegistrationIntentService::class.java))
                } else {
                    mContext!!.startService(Intent(mContext, RegistrationIntentService::class.java))
                }
            }
        }

        // The saved email and attachment notification settings are sent only for a logged-in user
        // with a verified email; in every other case both go as '0'. push_notify always carries
        // Constant.Notification_Push.
        if (IsLoggedin) {
            if (Constant.mEmailVerified == 0) {
                params1["email_notify"] = "0"
                params1["email_attach_notify"] = "0"
                params1["push_notify"] = Constant.Notification_Push.toString()
            } else {
                params1["email_notify"] = Constant.Notification_Email.toString()
                params1["email_attach_notify"] = Constant.Notification_AttachFax.toString()
                params1["push_notify"] = Constant.Notification_Push.toString()
            }
        } else {
            params1["email_notify"] = "0"
            params1["email_attach_notify"] = "0"
            params1["push_notify"] = Constant.Notification_Push.toString()
        }

        params1["location"] = Constant.countrytimezone
        params1["campaign_details"] = Constant.referrer
        params1["ob_subs_variant"] = "A"


        params1["package_share_variant"] = Constant.ob_varient

        Utils.Log("user/settings", "Params", params1.toString())

        val `object` = JSONObject(params1)
        try {
            val key = URLEncoder.encode(Utils.aes256Encryption(`object`.toString()), "utf-8")
            val params = HashMap<String, String>()
            params["data"] = key
            Utils.Log("user/settings", "Params", params1.toString())
            if (callAPI > 1)
                requestListener!!.makeRequest_with_header(Constant.Post, "https://api.sample-host.example/live/api_v3/user/settings", params, call_Setting)
            else
                requestListener!!.makeRequest_with_headerSettings(Constant.Post, "https://api.sample-host.example/live/api_v3/user/settings", params, call_Setting, callAPI)

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    /**
     * Saves the credit value for signed-out use, then sends the logout request with task code
     * logout_unlink, but only when ic reports the device online. Offline, no reply arrives, so the
     * teardown and auto_login in onTaskComplete never run.
     */
    private fun LogOut() {

        Utils.Log("URL", "URL", "https://api.sample-host.example/live/api_v3/user/device_unlink")

        sp!!.edit().putString("USER_CREDIT_WITHOUT_LOGIN", Constant.USER_CREDIT_WITHOUT_LOGIN).apply()
        if (ic!!.isOnline) {
            requestListener!!.makeRequest_with_header_Only(Constant.Post, "https://api.sample-host.example/live/api_v3/user/device_unlink", logout_unlink)
        }
    }

    /**
     * Sends the ids in Constant.unlink_device_list as one comma-joined string, and only while the
     * fragment is attached. The list's toString gives '[a1, b2]'. Removing the brackets and all
     * spaces leaves 'a1,b2', and any space inside an id is removed as well.
     */
    private fun DisconnectingDevices() {

        if (isAdded) {

            Utils.Log("URL", "URL", "https://api.sample-host.example/live/api_v3/user/device_unlink")
            val params1 = HashMap<String, String>()
            Utils.Loge("unlink_device_list", Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", ""))
            params1["unlink_ids"] = Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", "")

            Utils.Log("user/device_unlink", "Params", params1.toString())
            makeStringReq_disconnect_service(Constant.Post, "https://api.sample-host.example/live/api_v3/user/device_unlink", params1)

        }
    }

    /**
     * Posts through Volley directly rather than through RequestListener, so its reply never
     * reaches onTaskComplete. i is the HTTP method handed to StringRequest. Both outcomes clear
     * the unlink list and the stored unlink auth key and user id. The success path clears them
     * only while the fragment is attached, and also blanks the stored names; the error path clears
     * them before that check.
     */
    fun makeStringReq_disconnect_service(i: Int, url: String?, params1: Map<String, String>) {
        val param = HashMap<String, String>()

        val strReq = object : StringRequest(i, url, Response.Listener { response ->

            var response = response
            if (isAdded) {

                // Same unwrapping as onTaskComplete; if it fails, the raw reply text is what gets
                // logged.
                try {
                    val jsonObject = JSONObject(response)
                    var data = jsonObject.getString("data")
                    data = URLDecoder.decode(data, "utf-8")
                    response = Utils.aes256Decription(data)
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                Utils.Log("user/device_unlink", "Response", response)

                Constant.unlink_device_list.clear()
                Constant.unlink_auth_key = ""
                Constant.unlink_user_id = ""
                val editor = sp!!.edit()
                editor.putString("firstname", "")
                editor.putString("lastname", "")
                editor.apply()
            }

        }, Response.ErrorListener { error ->
            Constant.unlink_device_list.clear()
            Constant.unlink_auth_key = ""
            Constant.unlink_user_id = ""
            if (isAdded) {
                VolleyLog.d("TAG", "Error: " + error.message)
                Toast.makeText(ctx, resources.getString(R.string.something), Toast.LENGTH_SHORT).show()
                if (error != null) {
                    // With a 500 response and message 'timeout', errCode becomes '500, timeout, '
                    // followed by the error's text. Without a network response it starts with ',
                    // timeout'.
                    var errCode: String? = ""
                    if (error.networkResponse != null) {
                        errCode += error.networkResponse.statusCode
                    }
                    if (error.message != null) {
                        errCode += ", " + error.message
                    }
                    errCode += ", $error"
                    // param is filled only by getParams, so the log receives the encrypted 'data'
                    // if the body was built, and an empty map otherwise.
                    Utils.makeRequestErrorLog(1, url, param, errCode, ctx)
                }
            }
        }) {

            // Volley calls this when it builds the body. params1 becomes JSON, is encrypted and
            // URL-encoded into param['data'], and an encoding failure sends 'data' as an empty
            // string.
            override fun getParams(): Map<String, String> {
                Utils.Log("user/device_unlink", "Params", params1.toString())
                val `object` = JSONObject(params1)
                var key = ""
                Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
                try {
                    key = URLEncoder.encode(Utils.aes256Encryption(`object`.toString()), "utf-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                param["data"] = key
                Utils.Log("user/device_unlink", "Params", param.toString())

                return param
            }

            @Throws(com.android.volley.AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                return Utils.Unlink_header()
            }

        }

        // Caching is turned off so that a stored response is never reused for this POST.
        strReq.setShouldCache(false)
        // 2 * 60 * 1000 gives a first timeout of 120000 ms with up to 3 retries. With multiplier
        // 1.0, Volley adds the current timeout on each retry, so the timeout runs 120 s, 240 s,
        // 480 s, 960 s.
        strReq.retryPolicy = DefaultRetryPolicy(2 * 60 * 1000, 3, 1.0f)
        ApplicationController.getInstance()!!.addToRequestQueue(strReq)
    }

    /**
     * Untitled success alert. Its dismiss listener runs for the OK button and for any other
     * dismissal. It resets Constant.from_notification and puts a new NewMainLoginFragment into
     * main_container on the back stack.
     */
    private fun AlertShow_final(title: String?, message: String?) {
        if (isAdded) {

            val builder = AlertDialog.Builder(ctx!!)
            builder.setMessage(message)
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }

            val err_alert = builder.create()

            err_alert.setOnDismissListener { dialog ->
                Constant.from_notification = false
                // The logout broadcast may have taken this fragment off Home already: the login
                // page goes into the host activity's fragment manager.
                val fragmentManager = (mContext as androidx.fragment.app.FragmentActivity).supportFragmentManager
                fragmentManager!!.beginTransaction().replace(R.id.main_container, NewMainLoginFragment.newInstance()!!).addToBackStack(null).commit()
            }
            err_alert.show()
        }
    }

    /**
     * Stores the attaching context in mContext. onAttach runs before onCreateView, so init and the
     * click handlers can already use it.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        Utils.Loge("on Cycle", "onAttach")

        mContext = activity
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Binds the views, wires submit to this class and scrolls to the top; it must run after sp is
     * set. The current-address field shows Constant.UserEmailAddress when that is non-empty, and
     * otherwise the saved 'Fax_Email' preference.
     */
    private fun init() {
        display_text = view1!!.findViewById(R.id.textView_centere)
        mainScroll = view1!!.findViewById(R.id.scrollView_change)
        submit = view1!!.findViewById(R.id.btn_change)
        submit!!.setOnClickListener(this)
        editCurrentEmail = view1!!.findViewById(R.id.editCurrentEmail)
        editNewEmail = view1!!.findViewById(R.id.editNewEmail)
        editConfirmEmail = view1!!.findViewById(R.id.editConfirmEmail)
        mainScroll!!.fullScroll(ScrollView.FOCUS_UP)

        IsLoggedin = sp!!.getBoolean("faxisloggedin", false)
        val Current_Email_From_Pref = sp!!.getString("Fax_Email", "")
        if (Constant.UserEmailAddress != null && !Constant.UserEmailAddress.equals("", ignoreCase = true)) {
            editCurrentEmail!!.setText(Constant.UserEmailAddress)
        } else {
            editCurrentEmail!!.setText(Current_Email_From_Pref)
        }


        // On large screens the centre text gets the medium appearance and the white_50 colour.
        // Below Android M the older setTextAppearance that takes a context is used, and context
        // falls back to activity when mContext is null.
        if (isTablet()) {
            var context: Context? = mContext
            if (context == null) {
                context = activity
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                display_text!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
                display_text!!.setTextColor(resources.getColor(R.color.white_50))
            } else {
                display_text!!.setTextAppearance(android.R.style.TextAppearance_Medium)
                display_text!!.setTextColor(ContextCompat.getColor(context!!, R.color.white_50))
            }

        }
        // Focus the new email field and show the keyboard once the layout has settled
        Handler(Looper.getMainLooper()).postDelayed({
            editNewEmail!!.post(Runnable {
                editNewEmail!!.requestFocus()
                // The callback can run after the fragment has left its activity; activity is then
                // null and no keyboard is requested.
                val act = activity ?: return@Runnable
                val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editNewEmail, InputMethodManager.SHOW_IMPLICIT)
            })
        }, 600)
    }

    /**
     * Masks screenLayout down to its size bits and compares. LARGE is 3 and XLARGE is 4, so both
     * count as tablets, while NORMAL (2) and SMALL (1) do not.
     */
    fun isTablet(): Boolean {
        return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun onButtonPressed(uri: Uri) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Hide keyboard
     */
    fun hideKeyBoard() {
        // Each field is handled in its own try block, so a failure on the first does not skip
        // hiding the keyboard for the second.
        try {
            (mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(editNewEmail!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            (mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(editConfirmEmail!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Signs in again through Volley directly. With faxisloggedin true it sends the stored email
     * and force_login '1'; otherwise it sends an empty email and '0', with a fixed login_by either
     * way. The user_id and auth_key from the reply's 'data' array are committed to preferences,
     * with the last element winning, and then call_setting_api runs. A JSON error is printed and
     * skips both steps.
     */
    fun auto_login(context: Context?, screenName: String?) {
        val sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        val logged_in = sp.getBoolean("faxisloggedin", false)
        // Every call also reloads Constant.UserEmailAddress from the preference, with an empty
        // string as the default.
        Constant.UserEmailAddress = sp.getString("Fax_Email", "")
        Utils.Log("URL", "URL", "https://api.sample-host.example/live/api_v3/user/sign_in")
        val params1 = HashMap<String, String?>()
        val params = HashMap<String, String>()
        params1["login_by"] = "iFax2"
        if (logged_in) {
            params1["email"] = Constant.UserEmailAddress
            params1["force_login"] = "1"
        } else {
            params1["email"] = ""
            params1["force_login"] = "0"
        }
        Utils.Log("user/sign_in", "Params-auto-login", params1.toString())
        val strReq = object : StringRequest(Constant.Post, "https://api.sample-host.example/live/api_v3/user/sign_in", Response.Listener { response ->

            var response = response

            try {
                val jsonObject1 = JSONObject(response.trim { it <= ' ' })
                var data = jsonObject1.getString("data")
                data = URLDecoder.decode(data, "utf-8")
                response = Utils.aes256Decription(data)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            Utils.Log("user/sign_in", "Response-auto-login", response)

            try {
                val jsonObject = JSONObject(response)
                val dataArray = jsonObject.getJSONArray("data")
                for (i in 0 until dataArray.length()) {
                    val dataObj = dataArray.getJSONObject(i)
                    val user_id = dataObj.getString("user_id")
                    Constant.GUID = user_id
                    val auth_key = dataObj.getString("auth_key")
                    Constant.auth_key = auth_key
                }
                val editor = sp.edit()
                editor.putString("auth_key", Constant.auth_key)
                editor.putString("guid", Constant.GUID)
                editor.commit()
                call_setting_api()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }, Response.ErrorListener { error ->
            var errCode: String? = ""
            if (error != null) {
                if (error.networkResponse != null) {
                    errCode += error.networkResponse.statusCode
                }
                if (error.message != null) {
                    errCode += ", " + error.message
                }
                errCode += ", $error"
            }
            Utils.makeRequestErrorLogLogin(1, "https://api.sample-host.example/live/api_v3/user/sign_in", params, errCode, screenName, context)
        }) {

            @Throws(com.android.volley.AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                val `object` = JSONObject(params1)
                var key = ""
                Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
                try {
                    key = URLEncoder.encode(Utils.aes256Encryption(`object`.toString()), "utf-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                params["data"] = key
                Utils.Log("user/sign_in", "Params", params.toString())

                return params
            }

            @Throws(com.android.volley.AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = Utils.login_header()
                return headers
            }

        }

        strReq.setShouldCache(false)
        // 200 * 1000 gives a first timeout of 200000 ms and up to 3 retries. The 1.0 multiplier
        // doubles the timeout on each retry: 200 s, 400 s, 800 s, 1600 s.
        strReq.retryPolicy = DefaultRetryPolicy(200 * 1000, 3, 1.0f)
        ApplicationController.getInstance()!!.addToRequestQueue(strReq)
    }

    companion object {

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * This is set only by the no-argument newInstance().
         */
        var fragment: ChangeEmail? = null
        /**
         * Puts both values in the arguments Bundle that onCreate reads back; this variant leaves
         * the companion fragment field unchanged.
         */
        fun newInstance(param1: String?, param2: String?): ChangeEmail {
            val fragment = ChangeEmail()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        /**
         * Creates a fragment with no arguments and also keeps it in the companion field, replacing
         * any earlier instance held there.
         */
        @JvmStatic
        fun newInstance(): Fragment{
            fragment = ChangeEmail()

            return fragment!!
        }

        /**
         * Null and empty input return false before the matcher runs. Otherwise the whole text must
         * match Patterns.EMAIL_ADDRESS, not just part of it.
         */
        fun isValidEmail(target: CharSequence?): Boolean {
            return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target)
                    .matches()
        }
    }
}
