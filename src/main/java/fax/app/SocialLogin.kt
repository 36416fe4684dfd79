/*
 * Runs a sign-in screen with two routes: a Google route handled by LoginActivity, or an email
 * account route built from a chain of AlertDialogs. The outcome goes back to the caller through
 * setResult. The dialogs pass control to each other: faxACCalert picks login or signup,
 * LoginSignupDialog collects input, and AlertShow1, AlertShow and AlertShow_new use an int flag to
 * reopen one of them after OK. Email sign-in and signup send AES-encrypted, URL-encoded JSON in
 * one "data" form field through RequestListener, and onTaskComplete handles the replies by task
 * type. Credentials and dialog-stage flags sit in the companion object, so every instance shares
 * them; onDestroy clears only the credential strings.
 */
package fax.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.google.android.material.textfield.TextInputLayout

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.function.ListImportItem

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * onTaskComplete handles the task types 101 and 111 that S_callservice and Sign pass to
 * makeRequest_with_login_header, plus a third type 10000. The too-many-devices case goes through
 * AlertForDisconnect into a Volley request this class builds itself.
 */
class SocialLogin : AppCompatActivity(), APITaskListener {
    /**
     * Assigned in onCreate. S_callservice and Sign dereference it with !!, so they can only run
     * after onCreate.
     */
    var requestListener: RequestListener? = null
    /**
     * Assigned in init(). Several handlers use sp!!, so init() must run before any dialog can send
     * a request or store results.
     */
    var sp: SharedPreferences? = null
    /**
     * onActivityResult treats these three codes exactly like the launcher callback below. Every
     * launch in this class goes through requestCodeSocialLoginLauncher instead.
     */
    private val REQUEST_CODE_GOOGLE = 11
    private val REQUEST_CODE_FACEBOOK = 12
    private val REQUEST_CODE_LINKEDIN = 13

    /**
     * Declared as a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED. Registering from a click handler would throw.
     */
    private val requestCodeSocialLoginLauncher = this.registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // With RESULT_OK the launched activity must return a data Intent, because
            // result.data!! throws otherwise. Missing extras simply come back as null.
            val msg = result.data!!.getStringExtra("message")
            val mtitle = result.data!!.getStringExtra("title")
            val errorid = result.data!!.getStringExtra("error_code")
            val response_status = result.data!!.getStringExtra("status")
            // Kotlin's String?.equals returns false for null. A missing "status" extra therefore
            // takes the failure branch, the same as any value other than "1".
            if (response_status.equals("1", ignoreCase = true)) {
                setResult(Activity.RESULT_OK, Intent())
                finish()
            } else {
                // Error code "1256" is the same code onTaskComplete treats as "too many devices".
                // Passing "Social" makes the disconnect flow reopen SocialLoginDialog afterwards
                // instead of the login form.
                if (errorid.equals("1256", ignoreCase = true)) {
                    AlertForDisconnect(mtitle, msg, "Social")
                } else {
                    AlertShow_new(mtitle, msg, 0)
                }
            }
        } else if (result.resultCode == 0) {
            // A resultCode of 0 is Activity.RESULT_CANCELED. In popup mode the cancel ends this
            // activity too, with result 0. Otherwise the chooser is shown again so the user can
            // pick another route.
            if (sendcredit_pop == "yes") {
                setResult(0)
                finish()
            } else {
                SocialLoginDialog()
            }
        }
    }

    /**
     * Order matters: the four extras are read first, init() then creates sp and ci, and only then
     * can SocialLoginDialog open dialogs that depend on them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sendfax)

        requestListener = RequestListener(this)
        // getStringExtra returns null for a missing key, and StringUtils.isEmpty treats null and
        // "" alike. Each of the four flags therefore ends up as its extra's value or "no".
        try {
            send = intent.getStringExtra("fromsend")
            if (StringUtils.isEmpty(send)) {
                send = "no"
            }
        } catch (e: Exception) {
            send = "no"
            e.printStackTrace()
        }

        try {
            sendcredit = intent.getStringExtra("fromcredit")
            if (StringUtils.isEmpty(sendcredit)) {
                sendcredit = "no"
            }
        } catch (e: Exception) {
            sendcredit = "no"
            e.printStackTrace()
        }

        try {
            getcredit = intent.getStringExtra("getcredit")
            if (StringUtils.isEmpty(getcredit)) {
                getcredit = "no"
            }
        } catch (e: Exception) {
            getcredit = "no"
            e.printStackTrace()
        }

        try {
            // "yes" here switches SocialLoginDialog to popup mode. The chooser is skipped, the
            // "selection" extra picks the route, and cancelling LoginActivity ends this activity.
            sendcredit_pop = intent.getStringExtra("fromcredit_popup")
            if (StringUtils.isEmpty(sendcredit_pop)) {
                sendcredit_pop = "no"
            }
        } catch (e: Exception) {
            sendcredit_pop = "no"
            e.printStackTrace()
        }

        init()
        SocialLoginDialog()
    }

    /**
     * The companion fields outlive this instance, so the typed email, password and its hash are
     * wiped here. isLogin, isconfirm and the other flags keep their values for the next instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        USEREMAIL = ""
        Encpass = ""
        USERPASS = ""
        USEREMAIL_C = ""
    }

    fun init() {
        cfun = CreateFunction(this)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        ci = CheckInternetConnection(this)
    }

    /**
     * In popup mode there is no chooser: "selection" == "google" starts LoginActivity and "mail"
     * opens faxACCalert. Any other value, including null, shows nothing. Otherwise a two-row list
     * dialog offers the same two routes.
     */
    private fun SocialLoginDialog() {
        if (sendcredit_pop == "yes") {
            val extra = intent.getStringExtra("selection")
            if (extra == "google") {
                val i2 = Intent(this, LoginActivity::class.java)
                // Popup mode forwards sendcredit_pop (always "yes" in this branch) as
                // forcelogin_credit. The chooser path forwards sendcredit instead.
                i2.putExtra("forcelogin", send)
                i2.putExtra("forcelogin_credit", sendcredit_pop)
                requestCodeSocialLoginLauncher.launch(i2)
            } else if (extra == "mail") {
                faxACCalert()
            }
        } else {
            // web and imageId are parallel arrays for ListImportItem. Index 0 is the Google row
            // and index 1 the app account row, matching the `which` values handled below.
            val web = arrayOf(
                resources.getString(R.string.google),
                resources.getString(R.string.app_name)
            )

            val imageId = intArrayOf(R.mipmap.s_google, R.mipmap.s_login)

            val builder = AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.loginwith))
            // Back press or an outside tap cancels the chooser, which finishes the whole activity
            // rather than leaving an empty screen.
            builder.setOnCancelListener { dialog ->
                dialog.dismiss()
                finish()
            }
            builder.setOnCancelListener { dialog -> finish() }
            builder.setAdapter(ListImportItem(this, web, imageId)) { dialog, which ->
                when (which) {
                    0 -> {
                        dialog.dismiss()
                        val i = Intent(this@SocialLogin, LoginActivity::class.java)
                        i.putExtra("forcelogin", send)
                        i.putExtra("forcelogin_credit", sendcredit)
                        requestCodeSocialLoginLauncher.launch(i)
                    }

                    1 -> {
                        dialog.dismiss()
                        faxACCalert()
                    }
                }
            }
            // Showing a dialog on a finishing activity is skipped. The try also absorbs the
            // BadTokenException that show() raises when the window is already gone.
            if (!this@SocialLogin.isFinishing) {
                try {
                    builder.show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Request code 1 leads to the same LoginActivity launch as the chooser. The credit flag
        // forwarded depends on whether popup mode is on.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val i = Intent(this@SocialLogin, LoginActivity::class.java)
                i.putExtra("forcelogin", send)
                if (sendcredit_pop == "yes") {
                    i.putExtra("forcelogin_credit", sendcredit_pop)
                } else {
                    i.putExtra("forcelogin_credit", sendcredit)
                }
                requestCodeSocialLoginLauncher.launch(i)
            }
        }
    }

    /**
     * This is the hub of the email route; most error and cancel paths end up back here. isLogin is
     * set before LoginSignupDialog runs because that method reads it to choose the form.
     */
    private fun faxACCalert() {
        Utils.Loge("Send Faxx ", "faxACCalert")
        val build = AlertDialog.Builder(this)
        build.setTitle(resources.getString(R.string.fax_account))
        build.setMessage(resources.getString(R.string.login_to_continue))
            .setPositiveButton(resources.getString(R.string.login)) { dialog, id ->
                dialog.dismiss()
                isLogin = true
                LoginSignupDialog()
            }
            .setNegativeButton(resources.getString(R.string.signup)) { dialog, id ->
                dialog.dismiss()
                isLogin = false
                LoginSignupDialog()
            }

        // Cancelling the hub finishes the activity, so the user can back out of the whole email
        // flow from here.
        build.setOnCancelListener { dialog -> finish() }
        val dialog = build.create()
        if (!this@SocialLogin.isFinishing) {
            dialog.show()
        }
    }


    /**
     * One layout serves three stages, chosen by the companion flags. isLogin true gives email plus
     * password. isLogin false with isconfirm false gives signup step one (email). With isconfirm
     * true it gives step two (confirm email). Moving to the next stage means calling this method
     * again.
     */
    fun LoginSignupDialog() {
        Utils.Loge("TAG ", "LoginSignupDialog called");
        val build = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.newsignup, null)
        build.setOnCancelListener { dialog -> finish() }
        build.setView(view)
        if (isLogin) {
            build.setTitle(resources.getString(R.string.login))
        } else if (!isLogin) {
            build.setTitle(resources.getString(R.string.signup))
        }


        var btn_login: Button
        var btn_signup: Button
        var btn_cancel: Button
        var txt_email: EditText
        var txt_ccemail: EditText
        var txt_password: EditText

        btn_login = view.findViewById<View>(R.id.btn_login) as Button
        btn_signup = view.findViewById<View>(R.id.btn_signup) as Button
        btn_cancel = view.findViewById<View>(R.id.btn_cancel) as Button
        txt_email = view.findViewById<View>(R.id.txt_name) as EditText
        txt_ccemail = view.findViewById<View>(R.id.txt_name_c) as EditText
        txt_password = view.findViewById<View>(R.id.txt_password) as EditText
        // The fields are cleared and then appended to. In login mode this refills them from the
        // companion values, so after an error alert with flag 0 the user sees what they last
        // typed.
        txt_email.setText("")
        txt_ccemail.setText("")
        txt_password.setText("")

        val ti_email = view.findViewById<View>(R.id.textinput_email) as TextInputLayout
        val ti_cemail = view.findViewById<View>(R.id.textinput_cemail) as TextInputLayout
        val ti_password = view.findViewById<View>(R.id.textinput_password) as TextInputLayout

        if (isLogin) {
            // USEREMAIL and USERPASS hold the last login attempt. They are wiped only in
            // onDestroy.
            txt_email.append(USEREMAIL)
            txt_password.append(USERPASS)

            ti_password.setVisibility(View.VISIBLE)
            txt_password.setVisibility(View.VISIBLE)

            btn_login.setVisibility(View.VISIBLE)
            btn_signup.setVisibility(View.GONE)

        } else {
            ti_password.setVisibility(View.GONE)
            txt_password.setVisibility(View.GONE)

            btn_login.setVisibility(View.GONE)
            btn_signup.setText(resources.getString(R.string.continue1))
            btn_signup.setVisibility(View.VISIBLE)

            // isconfirm is set only after the first signup email has passed
            // Patterns.EMAIL_ADDRESS. The second field is then shown alone so the user retypes the
            // address.
            if (isconfirm) {
                Utils.Loge("Login ", "emailid_conform ");

                ti_cemail.setVisibility(View.VISIBLE)
                txt_ccemail.setVisibility(View.VISIBLE)

                txt_email.setVisibility(View.GONE)
                ti_email.setVisibility(View.GONE)
                btn_signup.setText(resources.getString(R.string.confirm))

            } else {
                Utils.Loge("Login ", "emailid ");

                txt_email.setVisibility(View.VISIBLE)
                ti_email.setVisibility(View.VISIBLE)

                btn_signup.setText(resources.getString(R.string.continue1))

                txt_ccemail.setVisibility(View.GONE)
                ti_cemail.setVisibility(View.GONE)
            }
        }

        // Cancel hides the keyboard, closes this form and returns to the login/signup hub rather
        // than finishing.
        btn_cancel.setOnClickListener { v ->
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)
            if (alertDialog != null)
                alertDialog!!.dismiss()
            faxACCalert()
        }

        // Login click: fills in missing global defaults, validates input, hashes the password and
        // starts the sign-in request. The response arrives in onTaskComplete with type 101.
        btn_login.setOnClickListener { v ->
            Utils.Loge("TAG ", "REGISTRATION_KEY 1" + Constant.REGISTRATION_KEY);

            // When no registration key is in memory, it is reloaded from preferences under
            // PREFS_GCM_TOKEN. A missing preference is normalised to "".
            if (StringUtils.isEmpty(Constant.REGISTRATION_KEY)) {

                val sp = this@SocialLogin.sp!!
                Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "")
                if (StringUtils.isEmpty(Constant.REGISTRATION_KEY)) {
                    Constant.REGISTRATION_KEY = ""
                }
            }
            // The default timezone applies only when nothing has set Constant.countrytimezone yet.
            if (StringUtils.isEmpty(Constant.countrytimezone)) {
                Constant.countrytimezone = "America/New_York";
            }
            USEREMAIL = txt_email.text.toString()
            USEREMAIL = USEREMAIL.replace(" ", "")
            USERPASS = txt_password.text.toString()

            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(txt_password.windowToken, 0)
            // This check is looser than the signup pattern check. "x@y." passes as long as the
            // password is non-empty. A failure shows v_email with flag 0, which reopens this login
            // form prefilled.
            if (USEREMAIL.contains("@") && USEREMAIL.contains(".") && USERPASS.length > 0) {
                if (ci!!.CheckInternet()) {
                    // Encpass is a companion field that S_callservice reads, so it must be
                    // assigned before the call.
                    Encpass = EncryptPass(USERPASS)
                    S_callservice()
                    // The form is closed only after the request has been started. The progress
                    // dialog shown by S_callservice takes its place on screen.
                    if (alertDialog != null)
                        alertDialog!!.dismiss()
                } else {
                    if (alertDialog != null)
                        alertDialog!!.dismiss()
                    val msg = resources.getString(R.string.no_internet)
                    AlertShow1(msg, 0)
                }
            } else {
                if (alertDialog != null)
                    alertDialog!!.dismiss()
                val msg = resources.getString(R.string.v_email)
                AlertShow1(msg, 0)
            }
        }
        // The same button drives both signup stages, switched by isconfirm. Stage one validates
        // the email; stage two compares it with the confirmation and starts the signup request.
        btn_signup.setOnClickListener(object : View.OnClickListener {


            @SuppressLint("SuspiciousIndentation")
            override fun onClick(v: View) {
                if (!isconfirm) {
                    val str = txt_email.text.toString()

                    var st = 0
                    var en = str.length - 1

                    var chaStatus = false

                    while (st <= en) {
                        val ch = if (chaStatus) str[en] else str[st]
                        if (ch.code <= 32) {
                            if (!chaStatus) {
                                st++;
                            } else {
                                en--;
                            }
                        } else {

                            if (!chaStatus) {
                                chaStatus = true
                            } else {
                                break;
                            }
                        }
                    }
                    // The end of subSequence is exclusive, hence en + 1. For "" or an
                    // all-whitespace string, st passes en and the result is empty.
                    USEREMAIL = str.subSequence(st, en + 1).toString();

                    // Flag 3 tells AlertShow1 to reopen this dialog in signup mode. With isconfirm
                    // false that is the email stage again.
                    if (StringUtils.isEmpty(USEREMAIL)) {
                        isconfirm = false
                        val msg = resources.getString(R.string.email_must_value)
                        AlertShow1(msg, 3)
                    } else if (Patterns.EMAIL_ADDRESS.matcher(USEREMAIL).matches()) {
                        // Setting isconfirm before the recursive call makes the new dialog open at
                        // the confirm stage. Its final step also dismisses this dialog, because
                        // isconfirm is now true.
                        isconfirm = true
                        USEREMAIL = USEREMAIL.replace(" ", "")
                        LoginSignupDialog()

                    } else {
                        if (alertDialog != null)
                            alertDialog!!.dismiss()
                        isconfirm = false
                        // An address that fails the pattern is discarded, so the next attempt
                        // starts from an empty USEREMAIL.
                        USEREMAIL = ""

                        val msg = resources.getString(R.string.invalid_email)
                        AlertShow1(msg, 3)

                    }
                } else if (isconfirm) {
                    // isconfirm is reset before any checks, so every outcome of this stage
                    // (mismatch, offline, success) sends the next LoginSignupDialog call back to
                    // the email stage.
                    isconfirm = false
                    USEREMAIL_C = txt_ccemail.text.toString()
                    USEREMAIL_C = USEREMAIL_C.replace(" ", "")
                    Utils.Loge("TAG ", "email " + USEREMAIL + "\n conform mail " + USEREMAIL_C);

                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(txt_password.windowToken, 0)
                    if (USEREMAIL.contains("@") && USEREMAIL.contains(".") && USEREMAIL_C.contains(
                            "@"
                        ) && USEREMAIL_C.contains(".")
                    ) {
                        if (USEREMAIL.compareTo(USEREMAIL_C, ignoreCase = true) == 0) {
                            if (ci!!.CheckInternet()) {
                                if (alertDialog != null)
                                    alertDialog!!.dismiss()

                                // progressDialog must be created here because
                                // SignupAcc.onPreExecute uses progressDialog!!. It is dismissed in
                                // onTaskComplete type 111.
                                progressDialog = ProgressDialog(this@SocialLogin)
                                SignupAcc().execute().toString()
                            } else {
                                if (alertDialog != null)
                                    alertDialog!!.dismiss()
                                val msg = resources.getString(R.string.no_internet)
                                AlertShow1(msg, 3)
                            }
                        } else {
                            if (alertDialog != null)
                                alertDialog!!.dismiss()
                            val msg = resources.getString(R.string.email_must_same)
                            AlertShow1(msg, 3)
                        }
                    } else {
                        if (alertDialog != null)
                            alertDialog!!.dismiss()
                        val msg = resources.getString(R.string.email_must_value)
                        AlertShow1(msg, 3)
                    }
                }
            }

        })

        // Only the move into the confirm stage dismisses the old form here. Every other caller has
        // dismissed it before getting this far.
        if (isconfirm && alertDialog != null) {
            alertDialog!!.dismiss()
        }
        // alertDialog always refers to the most recently built login/signup form. The button
        // handlers above dismiss it through this field.
        alertDialog = build.create()
        alertDialog!!.show()
    }

    /**
     * Password sign-in: shows a full-screen progress dialog and sends email, hashed password and a
     * fixed login_by value. The reply is handled as task type 101.
     */
    private fun S_callservice() {
        var s_url = "https://www.service-backend.example/live/api_v3/user/sign_in"
        Utils.Loge("Send Faxx ", "callservice onPreExecute")
        dialog = ProgressDialog(this)
        try {
            // If the window is not attached, show() throws BadTokenException. That is ignored, and
            // the styling below still runs on the unshown dialog.
            dialog!!.show()
        } catch (e: WindowManager.BadTokenException) {
        }

        dialog!!.setCancelable(false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setContentView(R.layout.progressdialog)

        Utils.Log("URL", "URL", s_url)

        val strReq_retry = HashMap<String, String?>()
        strReq_retry["email"] = USEREMAIL
        strReq_retry["password"] = Encpass
        strReq_retry["login_by"] = "iFax2"

        // The payload goes through JSON, then Utils.aes256Encryption, then URL encoding, and
        // travels as the single "data" parameter. onTaskComplete reverses the last two steps on
        // the reply's "data" field.
        val postobj_restore = JSONObject(strReq_retry as Map<String, String>)
        var data: String? = ""
        try {
            data = URLEncoder.encode(
                Utils.aes256Encryption(postobj_restore.toString()),
                "utf-8"
            )
            val params = HashMap<String, String>()
            params["data"] = data!!

            // The Map minus operator builds a copy without the "password" key, so the hash does
            // not reach the log.
            Utils.Log("user/sign_in", "Params", (strReq_retry - "password").toString())
            // 101 is the task type that onTaskComplete checks to apply the sign-in handling.
            requestListener!!.makeRequest_with_login_header(
                Constant.Post,
                s_url,
                params,
                101,
                "Social login2"
            )
        } catch (e: UnsupportedEncodingException) {

            e.printStackTrace()
        }

        // When a device IMEI is known it is saved under "udid_key". commit() writes synchronously,
        // and any exception is swallowed so the sign-in flow continues.
        try {
            if (sp != null && Fax.deviceIMEI != null) {
                val editor = sp!!.edit()
                editor.putString("udid_key", Fax.deviceIMEI)
                editor.commit()
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Signup request: posts only the email and login_by to the same endpoint, with task type 111.
     * It is called from SignupAcc.doInBackground, so it runs off the main thread.
     */
    private fun Sign() {
        Utils.Loge("Send Faxx ", "Sign")
        val s_url = "https://www.service-backend.example/live/api_v3/user/sign_in"

        Utils.Log("URL", "URL", s_url)

        val strReq_retry = HashMap<String, String?>()
        strReq_retry["email"] = USEREMAIL
        strReq_retry["login_by"] = "iFax2"

        val postobj_restore = JSONObject(strReq_retry as Map<String, String>)
        var data: String? = ""
        try {
            data = URLEncoder.encode(
                Utils.aes256Encryption(postobj_restore.toString()),
                "utf-8"
            )
            val params = HashMap<String, String>()
            params["data"] = data!!

            Utils.Log("user/sign_in", "Params", strReq_retry.toString())
            requestListener!!.makeRequest_with_login_header(
                Constant.Post,
                s_url,
                params,
                111,
                "Social login1"
            )

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the MD5 digest of the password's UTF-8 bytes as 32 lowercase hex characters. This is
     * the form sent as "password" by S_callservice.
     */
    fun EncryptPass(password: String): String {
        try {
            val digest = MessageDigest
                .getInstance("MD5")
            digest.update(password.toByteArray())
            val messageDigest = digest.digest()

            val hexString = StringBuffer()
            for (i in messageDigest.indices) {
                // Masking with 0xFF turns the signed byte into 0..255. For example -1 becomes 255,
                // giving "ff", and 10 gives "a", padded below to "0a" so every byte takes two
                // characters.
                var h = Integer.toHexString(0xFF and messageDigest[i].toInt())
                while (h.length < 2)
                    h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }

        // Reached only when the MD5 algorithm is unavailable. The caller then gets an empty
        // string.
        return ""
    }

    /**
     * Shows progressDialog on the main thread in onPreExecute, then calls Sign() on a worker
     * thread. progressDialog must be assigned before execute() because onPreExecute dereferences
     * it with !!.
     */
    @SuppressLint("StaticFieldLeak")
    inner class SignupAcc : AsyncTask<Void, Void, Void>() {
        // AsyncTask already declares getStatus(), so the getter gets its own JVM name
        @get:JvmName("getStatus_2")
        var status: Int = 0
        var result: String? = null

        override fun onPreExecute() {
            try {
                progressDialog!!.show()
            } catch (e: WindowManager.BadTokenException) {
            }

            progressDialog!!.setCancelable(false)
            progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            progressDialog!!.setContentView(R.layout.progressdialog)
        }

        /**
         * Nothing is returned here. The signup outcome is handled in onTaskComplete as type 111,
         * which also dismisses progressDialog.
         */
        override fun doInBackground(vararg aVoid: Void): Void? {

            Sign()
            return null
        }


        override fun onPostExecute(aVoid: Void?) {

        }


    }


    /**
     * Copies USEREMAIL into both email globals, saves them with the GUID and a logged-in flag, and
     * turns all three notification settings on (1) in memory and in preferences.
     */
    private fun StoreEmail() {
        Utils.Loge("Send Faxx ", "StoreEmail")

        Constant.LoginEmail = USEREMAIL
        Constant.UserEmailAddress = USEREMAIL
        val editor = sp!!.edit()

        editor.putString("LoginEmail", Constant.LoginEmail)
        editor.putString("Fax_Email", Constant.UserEmailAddress)
        editor.putString("guid", Constant.GUID)
        editor.putBoolean("faxisloggedin", true)

        Constant.Notification_Email = 1
        Constant.Notification_Push = 1
        Constant.Notification_AttachFax = 1

        editor.putInt("EmailNotification", Constant.Notification_Email)
        editor.putInt("PushNotification", Constant.Notification_Push)
        editor.putInt("AttachFaxNotification", Constant.Notification_AttachFax)
        editor.commit()

    }


    /**
     * The flag picks where OK leads: 1 returns "SignupSuccess" to the caller and finishes, 3
     * reopens signup, 0 reopens login, and 2 or any other value returns to faxACCalert.
     */
    fun AlertShow1(msg: String, flag: Int) {
        Utils.Loge("Send Faxx ", "AlertShow1")
        val builder = AlertDialog.Builder(this@SocialLogin)

        // The title is set only for the success message that checkResponse builds. All other
        // messages appear untitled.
        if (msg.contains(resources.getString(R.string.success_logon))) {
            builder.setTitle(resources.getString(R.string.welcome_back))
        }

        builder.setOnCancelListener { dialog -> finish() }
        builder.setMessage(msg).setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, id ->
            when (flag) {
                1 -> {
                    dialog.dismiss()
                    val i = Intent()
                    i.putExtra("response", "SignupSuccess")
                    setResult(Activity.RESULT_OK, i)
                    finish()
                }

                2 -> {
                    dialog.dismiss()
                    faxACCalert()
                }

                3 -> {
                    isLogin = false
                    dialog.dismiss()
                    LoginSignupDialog()
                }

                0 -> {
                    isLogin = true
                    dialog.dismiss()
                    LoginSignupDialog()
                }

                else -> {
                    dialog.dismiss()
                    faxACCalert()
                }
            }
        }
        // Only the too-many-devices message gets the extra unlink button. It opens
        // displayDisconnectAlert instead of following the flag.
        if (msg.contains(resources.getString(R.string.five_device))) {
            builder.setNegativeButton(
                resources.getString(R.string.unlinkedapp)
            ) { dialog, id ->
                dialog.dismiss()
                displayDisconnectAlert()
            }
        }
        val dialog = builder.create()
        if (!this@SocialLogin.isFinishing) {
            dialog.show()
        }
    }


    /**
     * The login/signup form currently on screen, or null before the first one. Handlers dismiss it
     * before showing their own alert.
     */
    var alertDialog: AlertDialog? = null

    /**
     * OK checks isduplicate first and then isSuccess, resetting whichever was set. Only isSuccess
     * ends the activity with "SignupSuccess"; both other paths return to faxACCalert.
     */
    fun AlertShow(title: String, msg: String?) {
        Utils.Loge("Send Faxx ", "AlertShow")
        val builder = AlertDialog.Builder(this@SocialLogin)
        // A title of "Alert" in any case is treated as no title.
        if (!title.equals("Alert", ignoreCase = true))
            builder.setTitle(title)

        builder.setMessage(msg).setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, id ->
            if (isduplicate) {
                isduplicate = false
                dialog.dismiss()
                faxACCalert()
            } else if (isSuccess) {
                isSuccess = false
                dialog.dismiss()
                val i = Intent()
                i.putExtra("response", "SignupSuccess")
                setResult(Activity.RESULT_OK, i)
                finish()
            } else {
                dialog.dismiss()
                faxACCalert()
            }
        }
        builder.setOnCancelListener { dialog -> finish() }
        val dialog = builder.create()
        if (!this@SocialLogin.isFinishing) {
            dialog.show()
        }
    }

    /**
     * Result handling for the legacy startActivityForResult path. The three social request codes
     * get the same treatment as the launcher callback above, and any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Utils.Loge("SocialLogin" + Constant.UserEmailAddress, "$resultCode------------------onActivityResult requestCode" + requestCode + "\n data: " + data)
        when (requestCode) {
            REQUEST_CODE_GOOGLE, REQUEST_CODE_FACEBOOK, REQUEST_CODE_LINKEDIN -> {
                if (resultCode == Activity.RESULT_OK) {
                    // data!! on the first read means a RESULT_OK without an Intent throws before
                    // the null-safe reads that follow.
                    val msg = data!!.getStringExtra("message")
                    val mtitle = data?.getStringExtra("title")
                    val errorid = data?.getStringExtra("error_code")
                    val response_status = data?.getStringExtra("status")

                    if (response_status.equals("1", ignoreCase = true)) {
                        setResult(Activity.RESULT_OK, Intent())
                        finish()
                    } else {
                        if (errorid.equals("1256", ignoreCase = true)) {
                            AlertForDisconnect(mtitle, msg, "Social")
                        } else {
                            AlertShow_new(mtitle, msg, 0)
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (sendcredit_pop == "yes") {
                        setResult(0)
                        finish()
                    } else {
                        SocialLoginDialog()
                    }
                }

            }

        }
    }

    /**
     * Progress dialog for password sign-in. It is created in S_callservice and dismissed at the
     * start of onTaskComplete.
     */
    var dialog: ProgressDialog? = null
    var cfun: CreateFunction? = null
    var ci: CheckInternetConnection? = null
    var result: String? = null
    var signup_result: String? = null
    /**
     * Holds the hash of the password typed into displayDisconnectAlert, separate from Encpass.
     */
    var Encpass_d: String? = null

    /**
     * Forwarded to LoginActivity as "forcelogin". The four string flags default to "no" when their
     * extra is missing.
     */
    var send: String? = "no"
    var sendcredit: String? = "no"
    var getcredit: String? = "no"
    var sendcredit_pop: String? = "no"

    /**
     * Progress dialog for signup. It is created in the signup click handler, shown by SignupAcc,
     * and dismissed in onTaskComplete type 111.
     */
    var progressDialog: ProgressDialog? = null

    /**
     * Shows a title-less loading dialog (pd) that cannot be dismissed by tapping outside, then
     * posts the unlink ids. login_type decides which dialog follows once the server answers.
     */
    private fun DisconnectingDevices(login_type: String) {

        pd = Dialog(this@SocialLogin)
        pd!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pd!!.setContentView(R.layout.custom_loading_poup)
        pd!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val tv_progress_text = pd!!.findViewById<TextView>(R.id.text_progress)

        tv_progress_text.setText(resources.getString(R.string.loading_disconnect))
        pd!!.setCanceledOnTouchOutside(false)
        pd!!.show()
        var s_url = "https://www.service-backend.example/live/api_v3/user/device_unlink"
        Utils.Log("URL", "URL", s_url)
        val params = HashMap<String, String>()
        // The list's toString has its brackets and spaces stripped to form a comma list: ["a1",
        // "b2"] prints as "[a1, b2]" and becomes "a1,b2".
        params["unlink_ids"] = Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", "")

        Utils.Loge("Post", "post $params")
        makeStringReq_disconnect_service(Constant.Post, s_url, params, login_type)
    }


    /**
     * Maps a plain status word (compared ignoring case) to a message and an AlertShow1 flag.
     * SUCCESS also sets CallHomeServices, and unknown words show the timeout message. A null resp
     * shows nothing.
     */
    fun checkResponse(resp: String?) {
        if (resp != null) {
            if (resp.equals("WRONG_EMAIL", ignoreCase = true)) {
                val msg = resources.getString(R.string.v_email)
                AlertShow1(msg, 0)
            } else if (resp.equals("WRONG_PASSWORD", ignoreCase = true)) {
                val msg = resources.getString(R.string.correct_password)
                AlertShow1(msg, 0)
            } else if (resp.equals("SUCCESS", ignoreCase = true)) {
                Constant.CallHomeServices = true
                val msg = resources.getString(R.string.success_logon)
                AlertShow1(msg, 1)
            } else if (resp.equals("MAX_USER_LOGGED_IN", ignoreCase = true)) {
                // AlertShow1 recognises this five_device message and adds the unlink button to it.
                val msg = resources.getString(R.string.five_device)
                AlertShow1(msg, 2)
            } else {
                val msg = resources.getString(R.string.timeout)
                AlertShow1(msg, 2)
            }
        }
    }

    /**
     * Receives the raw response. It unwraps the encrypted "data" field when present, then handles
     * it by task type: 101 for password sign-in, 111 for signup, and 10000 for a third sign-in
     * style reply.
     */
    @SuppressLint("CommitPrefEdits")
    public override fun onTaskComplete(response: String, int_task_type: Int) {
        Utils.Loge("reponse", "response is:$response")
        if (dialog != null) {
            if (dialog!!.isShowing)
                dialog!!.dismiss()
        }

        // Unwrapping: trim, parse as JSON, take "data", URL-decode it and decrypt it with
        // Utils.aes256Decription. If that inner step throws, the URL-decoded text is used instead.
        // If the outer parse fails, for example on a bare "error" body, responseTxt stays the raw
        // response.
        var responseTxt = response
        try {
            // Strips every char with code ≤ ' ' from both ends so that leading or trailing
            // whitespace does not break the JSON parse.
            val trimmed = responseTxt.trim { it <= ' ' }
            val jobj = JSONObject(trimmed)
            val data = jobj.getString("data")

            try {
                val data_new = URLDecoder.decode(data, "utf-8")
                responseTxt = Utils.aes256Decription(data_new)
            } catch (e: JSONException) {
                responseTxt = URLDecoder.decode(data, "utf-8")
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                responseTxt = URLDecoder.decode(data, "utf-8")
                e.printStackTrace()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        when (int_task_type) {
            101 -> {
                Utils.Log("user/sign_in", "Response", responseTxt)
                if (StringUtils.isNotEmpty(responseTxt)) {
                    // The literal body "error" is checked against the unwrapped text. It leads to
                    // a toast plus the timeout alert with flag 2, which ends at faxACCalert.
                    if (responseTxt == "error") {
                        if (!this@SocialLogin.isFinishing) {
                            Toast.makeText(applicationContext, resources.getString(R.string.something), Toast.LENGTH_SHORT).show()
                            result = ""
                            val msg = resources.getString(R.string.timeout)
                            AlertShow1(msg, 2)
                        }
                    } else {

                        try {
                            val jsonObj = JSONObject(responseTxt)
                            val message = jsonObj.getJSONObject("message")
                            val response_status = jsonObj.getInt("status")

                            //message
                            val msg_title = message.getString("title")
                            val msg_desc = message.getString("desc")
                            // The alert is only queued for display, so the code below stores ids
                            // and credits before the user taps OK. OK then ends the activity with
                            // "SignupSuccess".
                            if (response_status == 1) {
                                AlertShow_new(msg_title, msg_desc, 1)

                                //data
                                val data = jsonObj.getJSONArray("data")
                                // Each element overwrites GUID, auth_key and credits, so with
                                // several elements the last one wins. An empty array leaves
                                // credits at "0".
                                var credits = "0"
                                for (i in 0 until data.length()) {
                                    val e = data.getJSONObject(i)
                                    Constant.GUID = e.getString("user_id")
                                    Constant.auth_key = e.getString("auth_key")
                                    credits = e.getString("credits")
                                }
                                cfun!!.StoreEmail(USEREMAIL, Encpass, this@SocialLogin)

                                val editor = sp!!.edit()

                                // The logged-in flag is read after cfun.StoreEmail has run. It
                                // decides whether the credits go to USER_CREDIT or
                                // USER_CREDIT_WITHOUT_LOGIN.
                                if (sp!!.getBoolean("faxisloggedin", false)) {
                                    Constant.USER_CREDIT = credits
                                } else {
                                    Constant.USER_CREDIT_WITHOUT_LOGIN = credits
                                }

                                editor.putString("Username", USEREMAIL)
                                editor.putString("Social_login", "false")
                                editor.commit()

                                Constant.CallHomeServices = true


                            } else {
                                //data
                                val data = jsonObj.getJSONArray("data")

                                // Each element is handled separately, so an array with several
                                // entries shows several dialogs stacked on top of each other.
                                for (i in 0 until data.length()) {
                                    val e = data.getJSONObject(i)
                                    // Error code 1256 carries the account's unlink id and key plus
                                    // the linked devices. Their ids are appended to the global
                                    // list that DisconnectingDevices sends.
                                    if (e.getString("error_code").equals("1256", ignoreCase = true)) {
                                        Constant.unlink_user_id = e.getString("user_id")
                                        Constant.unlink_auth_key = e.getString("auth_key")
                                        val jobjdata = e.getJSONArray("devices")
                                        for (j in 0 until jobjdata.length()) {
                                            val e_new = jobjdata.getJSONObject(j)
                                            // Ids are appended, never replaced here. The list is
                                            // cleared by the listeners in
                                            // makeStringReq_disconnect_service.
                                            Constant.unlink_device_list.add(e_new.getString("device_id"))
                                        }
                                        AlertForDisconnect(msg_title, msg_desc, "app")
                                    } else {
                                        AlertShow_new(msg_title, msg_desc, 0)
                                    }
                                }

                            }
                        } catch (e: JSONException) {
                            // On a malformed body no alert is shown. The progress dialog was
                            // already dismissed above, so the screen is left without a dialog.
                            result = ""
                            e.printStackTrace()
                        }

                    }

                }
            }

            // Signup reply: dismisses both the unlink loading dialog and the signup progress
            // dialog, since either may be showing.
            111 -> {
                Utils.Log("user/sign_in", "Response", responseTxt)
                if (pd != null) {
                    if (pd!!.isShowing) {
                        pd!!.dismiss()
                    }
                }


                if (progressDialog != null) {
                    if (progressDialog!!.isShowing)
                        progressDialog!!.dismiss()
                }

                if (StringUtils.isNotEmpty(responseTxt)) {
                    if (responseTxt == "error") {
                        val title = resources.getString(R.string.alert)
                        val msg = resources.getString(R.string.something)
                        AlertShow(title, msg)
                        // An "error" reply opens the untitled alert and, straight after, the
                        // login/signup hub, so both dialogs are on screen together.
                        faxACCalert()
                    } else {
                        try {
                            val jsonObj = JSONObject(responseTxt)
                            val response_status = jsonObj.getInt("status")
                            val message = jsonObj.getJSONObject("message")
                            val msg_title = message.getString("title")
                            val msg_desc = message.getString("desc")
                            // Both statuses use flag 0. After OK, AlertShow_new sets isLogin and
                            // reopens the form in login mode, whatever the server said.
                            if (response_status == 1) {
                                AlertShow_new(msg_title, msg_desc, 0)
                            } else {
                                AlertShow_new(msg_title, msg_desc, 0)
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Handled like type 101 except that credits always go to USER_CREDIT and only
            // "Username" is written to preferences.
            10000 -> {
                if (dialog != null) {
                    dialog!!.dismiss()
                }

                if (StringUtils.isNotEmpty(responseTxt)) {
                    if (responseTxt == "error") {
                        if (!this@SocialLogin.isFinishing) {
                            val msg = resources.getString(R.string.Oops)
                            AlertShow(msg, resources.getString(R.string.something))
                        }

                    } else {
                        try {
                            val jsonArray = JSONObject(responseTxt)
                            val message = jsonArray.getJSONObject("message")
                            val status = jsonArray.getInt("status")
                            val title = message.getString("title")
                            val button_upgrade = message.getString("desc")

                            if (status == 1) {
                                AlertShow_new(title, button_upgrade, 1)
                                //data
                                val data = jsonArray.getJSONArray("data")
                                for (i in 0 until data.length()) {
                                    val e = data.getJSONObject(i)
                                    Constant.GUID = e.getString("user_id")
                                    Constant.auth_key = e.getString("auth_key")
                                    Constant.USER_CREDIT = e.getString("credits")
                                }

                                cfun!!.StoreEmail(USEREMAIL, Encpass, this@SocialLogin)
                                val editor = sp!!.edit()
                                editor.putString("Username", USEREMAIL)
                                editor.commit()

                                Constant.CallHomeServices = true
                            } else {
                                AlertShow_new(title, button_upgrade, 0)
                            }
                        } catch (e: JSONException) {
                            result = ""
                            e.printStackTrace()
                        }
                    }
                }
            }

        }
    }


    var alert_d: AlertDialog? = null

    /**
     * OK and cancel share the same routing: 1 returns "SignupSuccess" to the caller and finishes,
     * 2 reopens SocialLoginDialog, and 0 reopens the login form. Any other flag only closes the
     * alert. Unlike the other alert helpers, it shows even when the activity is finishing.
     */
    private fun AlertShow_new(title: String?, msg: String?, flag: Int) {
        val builder = AlertDialog.Builder(this@SocialLogin)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
            dialog.dismiss()
            when (flag) {
                1 -> {
                    val i = Intent()
                    i.putExtra("response", "SignupSuccess")
                    setResult(RESULT_OK, i)
                    finish()
                }

                2 -> {
                    dialog.dismiss()
                    SocialLoginDialog()
                }

                0 -> {
                    isLogin = true
                    dialog.dismiss()
                    LoginSignupDialog()
                }
            }
        }

        val dialog = builder.create()
        dialog.setOnCancelListener { _dialog ->
            _dialog.dismiss()
            when (flag) {
                1 -> {
                    val i = Intent()
                    i.putExtra("response", "SignupSuccess")
                    setResult(RESULT_OK, i)
                    finish()
                }

                2 -> {
                    _dialog.dismiss()
                    SocialLoginDialog()
                }

                0 -> {
                    isLogin = true
                    _dialog.dismiss()
                    LoginSignupDialog()
                }
            }
        }
        dialog.show()


    }


    private fun displayDisconnectAlert() {
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // Side margins come from a dimension resource, while top (20) and bottom (10) are raw
        // pixels. One params object is shared by both fields.
        params.setMargins(resources.getDimension(R.dimen.unlink_edittext).toInt(), 20, resources.getDimension(R.dimen.unlink_edittext).toInt(),
            10)

        val ti_email = TextInputLayout(this@SocialLogin)
        val txt_email = EditText(this@SocialLogin)
        ti_email.hint = resources.getString(R.string.enterEmail)
        txt_email.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        txt_email.layoutParams = params
        ti_email.addView(txt_email)

        val txt_password = EditText(this@SocialLogin)
        val ti_password = TextInputLayout(this@SocialLogin)
        ti_password.hint = resources.getString(R.string.hint_password)
        txt_password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        txt_password.layoutParams = params
        ti_password.addView(txt_password)
        layout.addView(ti_email)
        layout.addView(ti_password)
        val builder = AlertDialog.Builder(this@SocialLogin)
        builder.setTitle(resources.getString(R.string.disconnect_devices))
        builder.setMessage(resources.getString(R.string.disconnect_msg_new))
        builder.setView(layout)
        builder.setPositiveButton(resources.getString(R.string.disconnect)) { dialog, id -> } // the button's click handler is set after show()
        builder.setOnCancelListener { dialog -> finish() }
        builder.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, id ->
            dialog.dismiss()
            faxACCalert()
        }

        alert_d = builder.create()
        alert_d!!.show()

        // getButton returns null until show() has run. Replacing the button's listener afterwards
        // keeps the dialog open after a tap, so a user who leaves a field empty stays in the form
        // and sees a toast.
        val positiveButton = alert_d!!.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The email is trimmed of chars ≤ ' '; the password is used exactly as typed.
                email_d = txt_email.text.toString().trim { it <= ' ' }

                val password = txt_password.text.toString()
                // When both fields are filled, the password's MD5 hex goes into Encpass_d, and a
                // toast appears if there is no connection. Otherwise the toast names the missing
                // field: both (u_ep), email (u_e) or password (u_p).
                if (email_d!!.length > 0 && password.length > 0) {
                    Encpass_d = EncryptPass(password)

                    if (!ci!!.CheckInternet()) {
                        Toast.makeText(this@SocialLogin, resources!!.getString(R.string.no_internet),
                            Toast.LENGTH_SHORT).show()
                    }
                } else if (email_d!!.length <= 0 && password.length <= 0) {
                    Toast.makeText(this@SocialLogin, resources!!.getString(R.string.u_ep), Toast.LENGTH_SHORT).show()
                } else if (email_d!!.length <= 0) {
                    Toast.makeText(this@SocialLogin, resources!!.getString(R.string.u_e), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(this@SocialLogin, resources!!.getString(R.string.u_p), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * Cancel returns result 0 (RESULT_CANCELED) to the caller and finishes. The other button
     * starts the unlink request, carrying login_type through to pick the follow-up dialog.
     */
    private fun AlertForDisconnect(title: String?, msg: String?, login_type: String) {

        val builder = AlertDialog.Builder(this@SocialLogin)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, id ->
            dialog.dismiss()
            setResult(0)
            finish()
        }
        builder.setPositiveButton(resources.getString(R.string.disconnect_devices)) { dialog, id ->
            dialog.dismiss()
            DisconnectingDevices(login_type)
        }
        val dialog = builder.create()
        dialog.show()
    }

    var email_d: String? = null
    var alert_pop: AlertDialog? = null
    var pd: Dialog? = null
    /**
     * Builds a Volley StringRequest for the unlink call. i is the HTTP method, and the encrypted
     * body and headers are supplied by the overrides below. Both listeners clear the global unlink
     * state and close pd.
     */
    fun makeStringReq_disconnect_service(i: Int, s_url: String, params1: Map<String, String>, login_type: String) {
        // Filled by getParams when Volley builds the body, and read by the error listener for
        // logging. It stays empty if the request fails before the body is built.
        val dataencry_obj = HashMap<String, String>()
        val strReq: StringRequest = object : StringRequest(i, s_url, Response.Listener { response ->
            Utils.Log("user/device_unlink", "Response", response)

            if (pd != null) {
                if (pd!!.isShowing)
                    pd!!.dismiss()
            }

            // The unlink ids and credentials are used once. They are cleared even before the reply
            // is parsed.
            Constant.unlink_device_list.clear()
            Constant.unlink_auth_key = ""
            Constant.unlink_user_id = ""
            // Stored first and last names are blanked after an unlink.
            var editor = sp!!.edit()
            editor.putString("firstname", "")
            editor.putString("lastname", "")
            editor.commit()
            try {
                val jsonArray = JSONObject(response)
                val message = jsonArray.getJSONObject("message")
                val response_status = jsonArray.getInt("status")
                val msg_title = message.getString("title")
                val msg_desc = message.getString("desc")

                // "Social" (from the launcher path) uses flag 2, which reopens the chooser. Any
                // other login_type uses flag 0, which reopens the login form.
                if (login_type.equals("Social", true)) {
                    AlertShow_new(msg_title, msg_desc, 2)
                } else {
                    AlertShow_new(msg_title, msg_desc, 0)
                }
            } catch (e: JSONException) {

            }

        }, Response.ErrorListener { error ->

            Constant.unlink_device_list.clear()
            Constant.unlink_auth_key = ""
            Constant.unlink_user_id = ""
            if (pd != null) {
                if (pd!!.isShowing)
                    pd!!.dismiss()
            }
            VolleyLog.d("TAG", "Error: " + error.message)
            Toast.makeText(this@SocialLogin, resources.getString(R.string.something), Toast.LENGTH_SHORT).show()

            // Joins status code, message and the error's string form. For a 500 with message "x"
            // that gives "500, x, <error>". Without a network response the text starts with ", ".
            var err = ""
            if (error != null) {
                if (error.networkResponse != null) {
                    err = err + error.networkResponse.statusCode
                }

                if (error.message != null) {
                    err = err + ", " + error.message
                }
                err = err + ", " + error
            }
            Utils.makeRequestErrorLog(1, s_url, dataencry_obj, err, this@SocialLogin)
        }) {


            // Encrypts params1 the same way as the sign-in payload and returns a single "data"
            // entry. If URL encoding throws, data stays "" and an empty value is sent.
            override fun getParams(): Map<String, String> {
                Utils.Log("user/device_unlink", "Params", params1.toString())
                val postobj_restore = JSONObject(params1)
                var data: String? = ""
                try {
                    data = URLEncoder.encode(
                        Utils.aes256Encryption(postobj_restore.toString()),
                        "utf-8"
                    )
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                dataencry_obj["data"] = data!!
                Utils.Log("user/device_unlink", "Params", dataencry_obj.toString())
                return dataencry_obj
            }


            // The unlink call uses the headers from Utils.Unlink_header rather than the login
            // headers that RequestListener uses.
            override fun getHeaders(): Map<String, String> {
                return Utils.Unlink_header()
            }
        }


        strReq.setShouldCache(false)
        // With Volley's default backoff multiplier of 1, each retry doubles the timeout: 120 s,
        // 240 s, 480 s and 960 s across up to four attempts.
        strReq.setRetryPolicy(
            DefaultRetryPolicy(
                120000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        // If getInstance() returns null, nothing is queued, neither listener runs, and pd stays on
        // screen.
        val instance = ApplicationController.getInstance()
        if (instance != null) {
            instance.addToRequestQueue(strReq)
        }
    }


    /**
     * Static state shared by every SocialLogin instance. The dialog methods read and write it to
     * remember the current stage and the last typed credentials between dialogs.
     */
    companion object {

        var isSuccess = false

        var isduplicate = false

        var isLogin = false

        /**
         * True between a valid first signup email and the confirm click. It decides which email
         * field LoginSignupDialog shows.
         */
        var isconfirm = false

        var USEREMAIL_C = ""

        /**
         * MD5 hex of USERPASS, set on the login click just before S_callservice reads it.
         */
        var Encpass: String? = null

        var USERPASS = ""

        var USEREMAIL = ""


        // convert InputStream to String
        private fun convertStreamToString(`is`: InputStream): String {
            Utils.Loge("Send Faxx ", "convertStreamToString")
            val reader = BufferedReader(InputStreamReader(`is`))
            val sb = StringBuilder()
            var line: String? = ""

            try {

                // readLine() returns null at end of stream, and also() stores each value in line
                // before the comparison.
                while (reader.readLine().also { line = it } != null) {

                    // trimIndent runs on the interpolated text, so the common indent it removes
                    // includes the line's own leading whitespace. A line "  ab" is appended as
                    // "ab" followed by a newline.
                    sb.append(
                        """
                            $line
                            
                            """.trimIndent()
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    `is`.close()
                    reader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            return sb.toString()
        }
    }

}
