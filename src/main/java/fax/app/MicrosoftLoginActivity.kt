/*
 * Collects an e-mail address, posts it encrypted to the sign-in endpoint as task 101, and turns
 * the decrypted reply into this activity's result. signIn checks the address, opens a progress
 * dialog and sends the request through the RequestListener built with this activity as its
 * listener; the reply is handled in onTaskComplete. That method closes the dialog and decodes the
 * reply. On success it stores the session values in Constant and the preferences; for error 1256
 * it keeps the data the unlink screen needs. It then finishes with the reply's status and message.
 * The progress dialog is shared by signIn, onTaskComplete and onDestroy, and each dismisses it
 * only while it is showing.
 */
package fax.app

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CreateFunction
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Signs in with a Microsoft (Outlook) account and returns the same result as LoginActivity:
 * RESULT_OK with "status", "message", "title" and "error_code" from user/sign_in
 * (login_by=Microsoft), RESULT_CANCELED when the user backs out or the reply can't be read.
 *
 * Microsoft's sign-in service can't be reached here, so the account is taken from a plain form
 * (the account's e-mail address) instead of Microsoft's own sign-in page.
 */
class MicrosoftLoginActivity : AppCompatActivity(), APITaskListener {

    var context: Context? = null
    var sp: SharedPreferences? = null
    var dialog: ProgressDialog? = null
    var cfun: CreateFunction? = null
    var requestListener: RequestListener? = null
    /**
     * The address of the current attempt; onTaskComplete saves it as the user's e-mail when the
     * sign-in succeeds.
     */
    var mEmail: String? = null

    /**
     * Set in onCreate before the sign-in button gets its listener, so signIn can always read it.
     */
    private lateinit var editEmail: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_microsoft_login)
        context = this
        requestListener = RequestListener(this)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        cfun = CreateFunction(this)

        editEmail = findViewById(R.id.editMicrosoftEmail)
        findViewById<Button>(R.id.btnMicrosoftSignIn).setOnClickListener { signIn() }
        findViewById<Button>(R.id.btnMicrosoftCancel).setOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    private fun signIn() {
        val email = editEmail.text.toString().replace(" ", "")
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            editEmail.error = resources.getString(R.string.v_email)
            return
        }
        mEmail = email
        dialog = ProgressDialog(this, R.style.MyTheme)
        dialog!!.isIndeterminate = true
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.show()
        try {
            Utils.Log("URL", "URL", "https://www.service.example/live/api_v3/user/sign_in")
            val params = HashMap<String, String?>()
            params["email"] = mEmail
            params["login_by"] = "Microsoft"
            Utils.Log("user/sign_in", "Params", params.toString())
            // The parameters become a JSON object, are encrypted with aes256Encryption, then
            // URL-encoded so they can travel as the single form field "data".
            val data = URLEncoder.encode(Utils.aes256Encryption(JSONObject(params as Map<*, *>).toString()), "utf-8")
            val form = HashMap<String, String>()
            form["data"] = data
            // Task type 101 is what onTaskComplete checks to recognise this reply.
            requestListener!!.makeRequest_with_login_header(Constant.Post, "https://www.service.example/live/api_v3/user/sign_in", form, 101, "Microsoft")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        try {
            // The device id is saved under "udid_key" only when it is known; any exception is
            // ignored, so the request already sent is not affected.
            if (Fax.deviceIMEI != null) {
                sp!!.edit().putString("udid_key", Fax.deviceIMEI).commit()
            }
        } catch (e: Exception) {
        }
    }

    override fun onTaskComplete(response: String, int_task_type: Int) {
        var response = response
        // The payload arrives URL-encoded and encrypted in the "data" field
        try {
            // The reply is trimmed of leading and trailing characters up to the space, then its
            // "data" field is URL-decoded and decrypted. If the reply is not that JSON, the
            // exception is only logged and response keeps the raw text, so a plain "error" still
            // reaches the checks below.
            var data = JSONObject(response.trim { it <= ' ' }).getString("data")
            data = URLDecoder.decode(data, "utf-8")
            response = Utils.aes256Decription(data)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        if (dialog != null && dialog!!.isShowing && !isFinishing) {
            dialog!!.dismiss()
        }
        // Other task types and an empty reply are ignored, and the form stays open without a
        // result.
        if (int_task_type != 101 || StringUtils.isEmpty(response)) return
        // A reply of "error", in any case, shows a general alert and leaves the form open for
        // another try.
        if (response.equals("error", ignoreCase = true)) {
            if (!isFinishing) {
                AlertDialog.Builder(this)
                    .setMessage(resources.getString(R.string.something))
                    .setPositiveButton(resources.getString(R.string.ok)) { d, _ -> d.dismiss() }
                    .show()
            }
            return
        }
        try {
            val reader = JSONObject(response)
            val msgObject = reader.getJSONObject("message")
            val status = reader.getInt("status")
            val title = msgObject.getString("title")
            val description = msgObject.getString("desc")
            var error_code = ""
            if (status == 1) {
                val dataArray = reader.getJSONArray("data")
                // Each element of "data" overwrites the same Constant fields, so with several
                // elements the last one wins.
                for (r in 0 until dataArray.length()) {
                    val sObject = dataArray.getJSONObject(r)
                    Constant.GUID = sObject.getString("user_id")
                    Constant.auth_key = sObject.getString("auth_key")
                    Constant.USER_CREDIT = sObject.getString("credits")
                }
                Constant.UserEmailAddress = mEmail
                cfun!!.StoreEmail(mEmail, "", this)
                sp!!.edit().putString("Username", mEmail).commit()
                sp!!.edit().putString("Social_login", "true").commit()
            } else {
                val errorData = reader.optJSONArray("data")
                if (errorData != null) {
                    for (i in 0 until errorData.length()) {
                        val d = errorData.getJSONObject(i)
                        error_code = d.optString("error_code")
                        // Each data element is checked, so error_code ends up holding the code of
                        // the last element.
                        if (error_code.equals("1256", ignoreCase = true)) {
                            // Too many devices: keep what the unlink screen needs.
                            Constant.unlink_user_id = d.getString("user_id")
                            Constant.unlink_auth_key = d.getString("auth_key")
                            val devices = d.getJSONArray("devices")
                            for (q in 0 until devices.length()) {
                                // Device ids are appended to Constant.unlink_device_list.
                                Constant.unlink_device_list.add(devices.getJSONObject(q).getString("device_id"))
                            }
                        }
                    }
                }
            }
            // Both outcomes return RESULT_OK: status travels as a string, desc as "message", and
            // error_code stays empty on success.
            val result = Intent()
            result.putExtra("status", status.toString())
            result.putExtra("message", description)
            result.putExtra("title", title)
            result.putExtra("error_code", error_code)
            setResult(RESULT_OK, result)
            finish()
        } catch (e: JSONException) {
            e.printStackTrace()
            // A reply that lacks any expected key is reported as RESULT_CANCELED, as if the user
            // had backed out.
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closing a dialog that is still showing keeps it from outliving the activity's window.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }
}
