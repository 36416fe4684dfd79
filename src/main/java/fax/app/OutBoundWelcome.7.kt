package fax.app

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.PagerAdapter
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.function.AsyncTaskListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.inbound.Getfaxmessage
import fax.app.services.GetFaxNumber
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.HashMap
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

// Part of the OutBoundWelcome activity: the handling of the sign-in and device-unlink
// service responses, the alert dialogs they open, and the property declarations of the activity.
// Used here, declared in other parts:
//   fun getSp(): SharedPreferences
//   private fun AlertShowNew(msg: String, code: Int)
class OutBoundWelcome : AppCompatActivity(), View.OnClickListener, AsyncTaskListener, APITaskListener {
    val TAG = "App_"
    var mLoginType: String? = null
    var mEmail: String? = null
    var paymentsignature: String? = null
    var width: Int = 0
    var height: Int = 0

    var btn_select: TextView? = null
    var iv: ImageView? = null
    var tv_later: ImageView? = null
    var cfun: CreateFunction? = null          //create function
    var dialog2: Dialog? = null
    var pd: Dialog? = null
    var conec: CheckInternetConnection? = null
    var pagerAdapter: PagerAdapter? = null
    var confirmresult: String? = null
    var result: String? = null
    var outbound_data1: Array<String>? = null
    var outbound_data2: Array<String>? = null
    var outbound_data3: Array<String>? = null
    var callAPI: Int = 0

    var call_Setting: Int = 0
    var IsLoggedin: Boolean = false
    var CHANNEL_ID: String? = null
    var channelName: String? = null

    var mLogingDialog: Dialog? = null


    var mGoogle: ImageView? = null
    var mLogin: Button? = null
    var mCancel: Button? = null
    var editEmail: EditText? = null
    var editPass: EditText? = null

    var mPass: String? = null
    var SUB_REQUEST_CODE: Int = 0
    var mSubTitle: TextView? = null

    var mPaymentProcess: Dialog? = null
    var mPriceLength: Int = 0

    var priceText: String? = null
    var mTitle: TextView? = null
    var btn_select_layout: LinearLayout? = null
    var mProductPrice: String? = null
    var Encpass: String? = null
    var orderId: String? = null
    var outboundProductValue: String? = null


    /**
     * Sends a form-encoded Volley request and hands the raw body to the sign-in response handler.
     * params1 becomes the form body; the local params map is always empty and is sent as the
     * headers.
     */
    fun makeStringReq_callservice(method: Int, url: String?, params1: Map<String, String>?) {
        val params: MutableMap<String, String> = HashMap()
        var jsonReq: StringRequest? = null
        jsonReq = object : StringRequest(method, url, Response.Listener<String> { response ->
            Utils.Log("user/sign_in", "Response", response)
            // The non-null assertion throws if Volley delivers a null body, so the response
            // handler never sees null.
            makeStringReq_callservice(response!!)
        }, Response.ErrorListener { error ->
            VolleyLog.d("TAG", "Error: " + error.message)
            // A reachable network at the time of failure is shown as a server that is not
            // responding; otherwise the generic error text is shown.
            if (conec!!.CheckInternet()) {
                Toast.makeText(this@OutBoundWelcome, resources.getString(R.string.not_responding), Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@OutBoundWelcome, resources.getString(R.string.something), Toast.LENGTH_SHORT).show()
            }
            // Builds a log line such as "500, timeout, <error text>", leaving out the status code
            // when there is no network response.
            var bug = ""
            if (error != null) {
                if (error.networkResponse != null)
                    bug += error.networkResponse.statusCode
                if (error.message != null)
                    bug += ", " + error.message
                bug += ", " + error.toString()
            }
            // Logs the empty header map as the request params, not the form body that was sent.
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

        jsonReq.setShouldCache(false)
        // The timeout is 120000 ms with 3 retries and a backoff multiplier of 1.0, so each retry
        // keeps the same 120 s timeout. A request can then take several minutes before the error
        // listener runs.
        jsonReq.retryPolicy = DefaultRetryPolicy(120000, 3, 1.0f)
        ApplicationController.instance?.addToRequestQueue(jsonReq)
    }

    /**
     * The response is expected as JSON whose "data" field is URL-encoded AES-256 ciphertext. If
     * that unwrapping throws, jsonString keeps the raw response and the parsing below works on
     * that instead.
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

        // The progress dialog is dismissed before any outcome is handled, so it never stays over
        // the alert or Home.
        if (dialog2 != null) {
            if (dialog2!!.isShowing()) {
                dialog2!!.dismiss()
            }
        }

        if (StringUtils.isNotEmpty(jsonString)) {
            // The literal "error" is checked before parsing, so it shows the generic alert instead
            // of falling into the JSONException path. The alert is skipped while the activity is
            // finishing, because the window would already be gone.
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
                    // On status 1 the fax number service is started. From Android O on it has to
                    // be a foreground service, because background service starts are restricted.
                    if (status == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java))
                        } else {
                            startService(Intent(this, GetFaxNumber::class.java))
                        }
                        Getfaxmessage(this)
                        val dataArray = jobj_main.getJSONArray("data")
                        var credits = "0"
                        // If "data" holds several entries, the last one wins for the user id, auth
                        // key and credits. If it is empty, credits stays "0" and the ids are left
                        // unchanged.
                        for (i in 0 until dataArray.length()) {
                            val dataobj = dataArray.getJSONObject(i)
                            Constant.GUID = dataobj.getString("user_id")
                            Constant.auth_key = dataobj.getString("auth_key")
                            credits = dataobj.getString("credits")
                        }
                        cfun!!.StoreEmail(mEmail, Encpass, this)
                        val editor = getSp().edit()
                        editor.putString("Social_login", "false")
                        editor.commit()
                        // Credits are stored in one of two slots, depending on the "faxisloggedin"
                        // preference.
                        if (getSp().getBoolean("faxisloggedin", false)) {
                            Constant.USER_CREDIT = credits
                        } else {
                            Constant.USER_CREDIT_WITHOUT_LOGIN = credits
                        }
                        Constant.CallHomeServices = true
                        val homeIntent = Intent(this, Home::class.java)
                        // NEW_TASK with CLEAR_TASK starts Home in a fresh task, so Back from Home
                        // does not return to this screen.
                        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        homeIntent.putExtra("fromlogin", "yes")
                        startActivity(homeIntent)
                    } else {
                        // On a non-1 status, one alert opens for each entry in "data".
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
                                    // Device ids are appended and not cleared first. Ids from an
                                    // earlier 1256 response stay in the list until the unlink
                                    // request finishes or fails.
                                    Constant.unlink_device_list.add(deviceobj.getString("device_id"))
                                }
                                AlertForDisconnect(title, desc)
                            } else {
                                AlertShow_new(title, desc)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed body or a missing key ends here with no message to the user.
                    // Only the result field is reset.
                    result = ""
                    e.printStackTrace()
                }
            }
        }
    }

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
            DisconnectingDevices()
        }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Shows a loading popup that cannot be dismissed by an outside tap, then posts the stored
     * device ids.
     */
    private fun DisconnectingDevices() {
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
        // Turns the list text into a comma-separated value by removing the brackets and spaces, so
        // [a, b] becomes "a,b". Any spaces inside the ids are removed too.
        params.put("unlink_ids", Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", ""))
        Utils.Log("user/device_unlink", "Params", params!!.toString())
        makeStringReq_disconnect_service(Constant.Post, "https://www.service.example/live/api_v3/user/device_unlink", params)

    }

    /**
     * Same request setup as makeStringReq_callservice, but the response goes to the unlink
     * handling and the error is logged with makeRequestErrorLog.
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

            // The unlink state is cleared on success or failure before parsing. Each unlink
            // attempt therefore uses the list from only one 1256 response.
            Constant.unlink_device_list.clear()
            Constant.unlink_auth_key = ""
            Constant.unlink_user_id = ""

            try {
                val jobj_main = JSONObject(jsonString)
                val messageobj = jobj_main.getJSONObject("message")
                var status = jobj_main.getInt("status")
                // The server's message is always shown, whatever the status. If the body does not
                // parse, nothing is shown.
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
                return params
            }

        }

        jsonReq.setShouldCache(false)
        jsonReq.retryPolicy = DefaultRetryPolicy(120000, 3, 1.0f)
        ApplicationController.instance?.addToRequestQueue(jsonReq)
    }


    /**
     * Each hide runs in its own try, so a missing focus view or a null field does not stop the
     * others.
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
        // Service results from the async task go to the same handler as the sign-in response.
        if (StringUtils.isNotEmpty(response))
            makeStringReq_callservice(response.toString())
    }

    override fun onBackPressed() {

        // super.onBackPressed() runs first and may already finish the activity. The navigation
        // below still starts Home either way.
        super@OutBoundWelcome.onBackPressed()
        // When the screen was opened from settings, Home is reopened with the settings flag.
        // Otherwise a plain Home is started.
        if (call_Setting == 1) {
            callSettingPage()
        } else {
            var homeIntent = Intent(this, Home::class.java)
            startActivity(homeIntent)
            finish()
        }

        // overridePendingTransition(0, 0) turns off the transition animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overridePendingTransition(0, 0)
        }
    }

    private fun callSettingPage() {

        var homeIntent = Intent(this, Home::class.java)
        // CLEAR_TOP reuses an existing Home in the stack and removes the activities above it.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        homeIntent.putExtra("call_Setting", "true");
        startActivity(homeIntent)
        finish()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            overridePendingTransition(0, 0)
        }
    }


    companion object {

        /**
         * Signs the user out in memory and in the default preferences. Both email preferences are
         * set to the cleared empty values, and "faxisloggedin" is set to false.
         */
        fun StoreEmail(act: Context?) {
            Constant.LoginEmail = ""
            Constant.UserEmailAddress = ""
            Home.IsLoggedin = false
            val appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(act!!)
            val editor = appSharedPrefs!!.edit()
            editor.putString("Fax_Email", Constant.UserEmailAddress)
            editor.putString("Fax_Email", Constant.UserEmailAddress)
            editor.putString("LoginEmail", Constant.LoginEmail)
            // GUID is not cleared here, so whatever value it currently holds is written to "guid".
            editor.putString("guid", Constant.GUID)
            editor.putBoolean("faxisloggedin", false)
            // apply() writes asynchronously, while the sign-in path uses commit(), which writes
            // synchronously.
            editor.apply()
        }
    }


}
