/*
 * Shows a dimmed, dialog-sized sign-in screen that logs a user in with e-mail and password, or
 * hands off to LoginActivity for Google sign-in, before a purchase flow continues. onCreate sizes
 * the window, reads the LoginType extra, runs init to bind views and choose the title texts, then
 * prefills the fields from shared preferences. A login click validates the input, hashes the
 * password and calls callservice, which saves the credentials, shows a loading dialog and posts an
 * AES-encrypted form through makeStringReq_callservice. The response handler decrypts the reply;
 * on status 1 it starts GetFaxNumber, stores user id, auth key and credits in Constant and
 * restarts Home. Error code 1256 fills Constant's unlink fields and offers DisconnectingDevices,
 * whose handlers clear those fields again on both success and error.
 */
package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.inbound.Getfaxmessage
import fax.app.services.GetFaxNumber

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Also acts as the click listener for the login, cancel and Google views, so onClick tells them
 * apart by reference.
 */
class PurchaseLogin : AppCompatActivity(), View.OnClickListener {
    var mLogin: Button? = null
    var mGoogle: ImageView? = null
    /**
     * Holds the stored username after onCreate and the typed, space-free e-mail after each login
     * click; callservice and the success path both read it.
     */
    var mEmail: String? = null
    /**
     * Holds the password as typed, unhashed; callservice saves this value while the request
     * carries Encpass instead.
     */
    var mPass: String? = null
    /**
     * LoginType intent extra, or "no" when it is missing, empty or unreadable; init reads it to
     * pick the title and subtitle texts.
     */
    var mLoginType: String? = null
    /**
     * Lowercase hex MD5 of mPass, set in onClick just before callservice, sent as the password
     * parameter and passed to StoreEmail on success.
     */
    var Encpass: String? = null
    var cfun: CreateFunction? = null
    var cic: CheckInternetConnection? = null
    var sp: SharedPreferences? = null
    var editEmail: EditText? = null
    var editPass: EditText? = null
    var requestListener: RequestListener? = null
    var mTitle: TextView? = null
    var mSubTitle: TextView? = null
    /**
     * Set to "" only when the sign-in reply cannot be parsed as JSON.
     */
    var result: String? = null

    var cancel: Button? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_DIM_BEHIND together with the dimAmount of 0.5 set below darkens whatever is
        // beneath, so this activity looks like a floating dialog.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            WindowManager.LayoutParams.FLAG_DIM_BEHIND
        )
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val height = dm.heightPixels
        val width = dm.widthPixels
        // The attributes are edited and then assigned back, because changes to the object take
        // effect only once it is reassigned.
        val params = window.attributes // Get the attributes of the window
        params.alpha = 1.0f
        params.dimAmount = 0.5f
        // The height is the full display height in pixels.
        params.height = height //setting your dialog height..

        // Leaves a tenth of the screen width as margin: on a 1080 px wide display, 1080 - 108 =
        // 972 px.
        params.width = width - width / 10  //setting your dialog width..
        window.attributes = params
        // Runs before setContentView so the layout is inflated into a window that already has its
        // final size.
        window.setLayout(params.width, params.height)



        setContentView(R.layout.activity_purchase_login)
        try {
            // getStringExtra returns null when the extra is absent; StringUtils.isEmpty treats
            // null and "" alike, so both end up as "no".
            mLoginType = intent.getStringExtra("LoginType")
            if (StringUtils.isEmpty(mLoginType)) {
                mLoginType = "no"
            }
        } catch (e: Exception) {
            mLoginType = "no"
            e.printStackTrace()
        }
        // Must come after mLoginType is set, because init picks the title texts from it, and
        // before the reads below, because init assigns sp.
        init()

        // mEmail is still null here, so a missing "Username" key yields null and the field stays
        // empty.
        mEmail = sp!!.getString("Username", mEmail)
        mPass = sp!!.getString("Password", mPass)

        // The password is prefilled only when a non-blank username was stored, so a saved password
        // alone fills nothing.
        if (StringUtils.isNotBlank(mEmail) && StringUtils.isNotEmpty(mEmail)) {
            editEmail!!.setText(mEmail)
            if (mPass != null) {
                editPass!!.setText(mPass)
            }
        }
        // currentFocus may be null right after setContentView; the keyboard is hidden only when a
        // focused view is attached to an active input method.
        val view = this.currentFocus
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        if (view != null && imm.isActive(view)) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Creates the helper objects, binds the views and wires the listeners, then sets the title and
     * subtitle for OUTBOUND, INBOUND or CREDITS, compared without regard to case. Any other
     * LoginType, including "no", keeps the texts from the layout.
     */
    private fun init() {
        cfun = CreateFunction(this)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        cic = CheckInternetConnection(this)
        mLogin = findViewById<View>(R.id.btn_login) as Button
        cancel = findViewById<View>(R.id.btn_cancel) as Button
        mTitle = findViewById<View>(R.id.txtTitle) as TextView
        mSubTitle = findViewById<View>(R.id.txtSubTitle) as TextView
        mLogin!!.setOnClickListener(this)
        cancel!!.setOnClickListener(this)
        editEmail = findViewById<View>(R.id.subject_email) as EditText
        editPass = findViewById<View>(R.id.subject_passsword) as EditText
        mGoogle = findViewById<View>(R.id.im_google) as ImageView
        mGoogle!!.setOnClickListener(this)
        if (mLoginType.equals("OUTBOUND", ignoreCase = true)) {
            mTitle!!.text = resources.getString(R.string.outbound_activated)
            mSubTitle!!.text = resources.getString(R.string.outbound_login)
        } else if (mLoginType.equals("INBOUND", ignoreCase = true)) {
            mTitle!!.text = resources.getString(R.string.fax_number_activated)
            mSubTitle!!.text = resources.getString(R.string.inbound_login)
        } else if (mLoginType.equals("CREDITS", ignoreCase = true)) {
            mTitle!!.text = resources.getString(R.string.credits_activated)
            mSubTitle!!.text = resources.getString(R.string.credits_login)
        }

        // Strip spaces from the e-mail field while typing
        editEmail!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                var str: String? = s.toString()
                if (str!!.contains(" ")) {
                    editEmail!!.removeTextChangedListener(this)
                    str = str.replace(" ".toRegex(), "")
                    editEmail!!.setText(str)
                    editEmail!!.setSelection(str.length)
                    editEmail!!.addTextChangedListener(this)
                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }
        })
    }

    /**
     * Login validates the input and signs in, Google opens LoginActivity through
     * loginResultLauncher, and cancel returns to Home.
     */
    override fun onClick(view: View) {
        if (view === mLogin) {
            val buttonAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            mLogin!!.startAnimation(buttonAnim)
            mEmail = editEmail!!.text.toString()
            // Spaces are removed again here as well, so the value sent matches what the watcher
            // shows.
            mEmail = mEmail!!.replace(" ", "")
            mPass = editPass!!.text.toString()
            if (mEmail!!.contains("@") && mEmail!!.contains(".") && mPass!!.isNotEmpty()) {
                if (cic!!.CheckInternet()) {
                    // Encpass has to be set first, because callservice puts it into the request
                    // parameters.
                    Encpass = EncryptPass(mPass!!)
                    callservice()
                } else {
                    val str = resources.getString(R.string.no_internet)
                    AlertShow(str, 0)
                }
            } else if (mPass!!.isNotEmpty()) {
                AlertShow(resources.getString(R.string.v_email), 0)
            } else if (mEmail!!.isNotEmpty() || mPass!!.isNotEmpty()) {
                AlertShow(resources.getString(R.string.v_password), 0)
            } else {
                AlertShow(resources.getString(R.string.v_email_password), 0)
            }
        } else if (view === mGoogle) {
            Utils.Loge("Login page Google", "Google")
            // This branch checks connectivity with isNetON, while the password login uses
            // CheckInternet.
            if (cic!!.isNetON) {
                val loginIntent: Intent = Intent(
                    this,
                    LoginActivity::class.java
                )
                // The extra goes to LoginActivity; whatever that activity returns is handled by
                // loginResultLauncher.
                loginIntent.putExtra("forcelogin_credit", "yes")
                loginResultLauncher.launch(loginIntent)
            } else {
                Toast.makeText(
                    this,
                    resources.getString(R.string.no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (view === cancel) {
            hideKeyBoard()
            val cancelAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            cancel!!.startAnimation(cancelAnim)
            // CLEAR_TOP brings an existing Home instance to the top and removes the activities
            // above it, this one included.
            val refresh = Intent(this, Home::class.java)
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(refresh)
        }
    }

    /**
     * Registered as a field initializer, so the registration happens while the activity is being
     * constructed, which AndroidX requires to happen before the activity is started. Results other
     * than RESULT_OK are ignored. An OK result must carry data, because the extras are read with
     * !!.
     */
    private val loginResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val message: String? = result.data!!.getStringExtra("message")
                val title: String? = result.data!!.getStringExtra("title")
                val error_code: String? = result.data!!.getStringExtra("error_code")
                val status = result.data!!.getStringExtra("status")
                // String?.equals is false for null, so a missing status falls through to the
                // error_code check and then to AlertShow_new.
                if (status.equals("1", ignoreCase = true)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(
                            this,
                            Intent(this, GetFaxNumber::class.java)
                        )
                    } else {
                        startService(Intent(this, GetFaxNumber::class.java))
                    }
                    // Set before Home starts, so Home sees the flag on launch; the password
                    // success path sets the same flag.
                    Constant.CallHomeServices = true
                    val refresh = Intent(this, Home::class.java)
                    // CLEAR_TASK with NEW_TASK removes this activity and the rest of the back
                    // stack, leaving Home as the only activity in its task.
                    refresh.addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    refresh.putExtra("fromlogin", "yes")
                    startActivity(refresh)
                } else if (error_code.equals("1256", ignoreCase = true)) {
                    AlertForDisconnect(title, message)
                } else {
                    AlertShow_new(title, message)
                }
            }
        }

    /**
     * Hashes the password bytes in the platform default charset with MD5 and writes each byte as
     * two lowercase hex digits, so the result is 32 characters long. Masking with 0xFF turns a
     * negative byte into 0..255: byte -1 becomes "ff", and byte 10 becomes "a", which the loop
     * pads to "0a". Returns "" only if no MD5 provider is available.
     */
    private fun EncryptPass(mPass: String): String {
        try {
            // Create MD5 Hash
            val digest = MessageDigest
                .getInstance("MD5")
            digest.update(mPass.toByteArray())
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = StringBuffer()
            for (i in messageDigest.indices) {
                var h = Integer.toHexString(0xFF and messageDigest[i].toInt())
                while (h.length < 2) h = "0$h"
                hexString.append(h)
            }
            return hexString.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Loading dialog created in callservice and dismissed by the sign-in response and error
     * handlers.
     */
    var dialog2: Dialog? = null
    /**
     * Saves the credentials with a synchronous commit before anything is sent, so they are stored
     * whatever the request outcome, and the next onCreate prefills them. It then shows a loading
     * dialog that cannot be cancelled by tapping outside and posts the sign-in request. When
     * Fax.deviceIMEI is set, it also stores it under "udid_key", ignoring any exception.
     */
    fun callservice() {
        val user = sp!!.edit()
        user.putString("Username", mEmail)
        user.putString("Password", mPass)
        user.commit()
        dialog2 = Dialog(this@PurchaseLogin)
        dialog2!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog2!!.setContentView(R.layout.custom_loading_poup)
        dialog2!!.window!!
            .setBackgroundDrawableResource(android.R.color.transparent)
        val text = dialog2!!.findViewById<View>(R.id.text_progress) as TextView
        text.text = resources.getString(R.string.loading_login)
        dialog2!!.setCanceledOnTouchOutside(false)
        dialog2!!.show()
        Utils.Log(
            "URL",
            "URL",
            "https://www.company.example/live/api_v3/user/sign_in"
        )
        // When Constant.REGISTRATION_KEY is empty it is filled from the stored PREFS_GCM_TOKEN
        // value, with "" as the fallback.
        if (StringUtils.isEmpty(Constant.REGISTRATION_KEY)) {
            Constant.REGISTRATION_KEY = sp!!.getString(Constant.PREFS_GCM_TOKEN, "")
            if (StringUtils.isEmpty(Constant.REGISTRATION_KEY)) {
                Constant.REGISTRATION_KEY = ""
            }
        }
        if (StringUtils.isEmpty(Constant.countrytimezone)) {
            Constant.countrytimezone = "America/New_York"
        }
        val params = HashMap<String, String?>()
        params["email"] = mEmail
        params["password"] = Encpass
        params["login_by"] = "iFax2"
        // Subtracting the "password" key from the map gives a copy without that entry, so this log
        // line leaves out the hashed password.
        Utils.Log("user/sign_in", "Params", (params - "password").toString())
        makeStringReq_callservice(
            Constant.Post,
            "https://www.company.example/live/api_v3/user/sign_in",
            params
        )
        try {
            if (sp != null) if (Fax.deviceIMEI != null) {
                val e3 = sp!!.edit()
                run {
                    e3.putString("udid_key", Fax.deviceIMEI)
                    e3.commit()
                }
            }
        } catch (e2: java.lang.Exception) {
        }
    }

    /**
     * Builds a Volley POST to the sign-in endpoint. The parameter map is encrypted lazily in
     * getParams, and the local params map filled there is the same map later passed to the error
     * log. Success goes to the String overload below; an error dismisses dialog2, shows a toast
     * and records the failure cause.
     */
    fun makeStringReq_callservice(
        method: Int,
        url: String?,
        params1: Map<String, String?>?
    ) {
        val params = HashMap<String, String>()
        val strReq: StringRequest =
            object : StringRequest(method, url, Response.Listener { response ->
                Utils.Log("user/sign_in", "Response", response)
                // This call goes to the private overload of the same name that takes the response
                // String.
                makeStringReq_callservice(response!!)
            }, Response.ErrorListener { error ->
                VolleyLog.d("TAG", "Error: " + error.message)
                if (dialog2 != null && dialog2!!.isShowing) {
                    dialog2!!.dismiss()
                }
                // With a connection present, the toast says the server is not responding; without
                // one, it shows the generic something-went-wrong text.
                if (cic!!.CheckInternet()) {
                    Toast.makeText(
                        this@PurchaseLogin,
                        resources.getString(R.string.not_responding),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        this@PurchaseLogin,
                        resources.getString(R.string.something),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // The cause is built as "status, message, error": for example an HTTP 500 with the
                // message "timeout" gives "500, timeout, " followed by the error's toString.
                var cause = ""
                if (error != null) {
                    if (error.networkResponse != null) {
                        cause = "" + error.networkResponse.statusCode
                    }
                    if (error.message != null) {
                        cause += ", " + error.message
                    }
                    cause += ", $error"
                }
                Utils.makeRequestErrorLogLogin(
                    1,
                    url,
                    params,
                    cause,
                    "PurchaseLogin",
                    this@PurchaseLogin
                )
            }) {
                /**
                 * Passing some request headers
                 */
                override fun getHeaders(): MutableMap<String, String> {
                    return Utils.login_header()
                }

                override fun getParams(): MutableMap<String, String>? {
                    // The caller's map becomes JSON text, is encrypted with Utils.aes256Encryption
                    // and is URL-encoded as UTF-8; the result is sent as the single form field
                    // "data". If the encoding throws, "data" is sent as "".
                    val parameters = JSONObject(params1)
                    var Paramss = ""
                    Utils.Loge(
                        "Process_Params1",
                        "" + System.currentTimeMillis()
                    )
                    try {
                        Paramss = URLEncoder.encode(
                            Utils.aes256Encryption(
                                parameters.toString()
                            ), "utf-8"
                        )
                    } catch (e1: UnsupportedEncodingException) {
                        e1.printStackTrace()
                    }
                    params["data"] = Paramss
                    Utils.Log(
                        "user/sign_in",
                        "Params",
                        params.toString()
                    )
                    return params
                }
            }
        // Caching is off, and each attempt has a 120000 ms timeout. With DEFAULT_BACKOFF_MULT of
        // 1, each of the up to 3 retries doubles the timeout: 120 s, 240 s, 480 s, then 960 s.
        strReq.setShouldCache(false)
        val socketTimeout = 120000
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        strReq.setRetryPolicy(policy)
        // If ApplicationController.instance is null, the request is not queued.
        ApplicationController.instance?.addToRequestQueue(strReq)
    }

    /**
     * Unwraps the reply: it reads the "data" field of the outer JSON, URL-decodes it and decrypts
     * it with Utils.aes256Decription. If the outer text is not JSON, the raw response is used as
     * it stands. Status 1 means success; any other status is handled per element of the "data"
     * array.
     */
    private fun makeStringReq_callservice(response: String) {
        var response = response
        try {
            val pobj = JSONObject(response)
            val decoded = pobj.getString("data")
            val response_decrypt = URLDecoder.decode(decoded, "utf-8")
            response = response_decrypt
            response = Utils.aes256Decription(response_decrypt)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        Utils.Loge("reponse", "response is:$response")
        if (dialog2 != null) {
            if (dialog2!!.isShowing) {
                dialog2!!.dismiss()
            }
        }
        if (StringUtils.isNotEmpty(response)) {
            // A decrypted body of exactly "error" shows the generic alert, and only while the
            // activity is not finishing.
            if (response == "error") {
                if (!isFinishing) {
                    val str = resources.getString(R.string.something)
                    AlertShow(str, 0)
                }
            } else {
                try {
                    val jsonObject = JSONObject(response)
                    // The reply must have a "message" object with "title" and "desc" and an
                    // integer "status"; if any is missing, the JSONException handler below ends
                    // processing without showing an alert.
                    val desc = jsonObject.getJSONObject("message")
                    val data = jsonObject.getInt("status")
                    val message =
                        desc.getString("title")
                    val Desc =
                        desc.getString("desc")
                    if (data == 1) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(
                                this,
                                Intent(this, GetFaxNumber::class.java)
                            )
                        } else {
                            startService(Intent(this, GetFaxNumber::class.java))
                        }
                        Getfaxmessage(this)
                        val array1 = jsonObject.getJSONArray("data")
                        val n1 = array1.length()

                        // Each element of "data" overwrites Constant.GUID, Constant.auth_key and
                        // s, so the last element wins. An empty array leaves the credits at "0"
                        // and the ids unchanged.
                        var s = "0"
                        for (j in 0 until n1) {
                            val jb = array1.getJSONObject(j)
                            Constant.GUID = jb.getString("user_id")
                            Constant.auth_key = jb.getString("auth_key")
                            s = jb.getString("credits")
                        }
                        // Stores the hashed password, not the typed one.
                        cfun!!.StoreEmail(mEmail, Encpass, this)
                        val re = sp!!.edit()
                        re.putString("Social_login", "false")
                        re.commit()
                        // When "faxisloggedin" is true the credits go to USER_CREDIT, otherwise to
                        // USER_CREDIT_WITHOUT_LOGIN.
                        if (sp!!.getBoolean("faxisloggedin", false)) {
                            Constant.USER_CREDIT = s
                        } else {
                            Constant.USER_CREDIT_WITHOUT_LOGIN = s
                        }
                        Constant.CallHomeServices = true
                        val refresh = Intent(this, Home::class.java)
                        refresh.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        )
                        refresh.putExtra("fromlogin", "yes")
                        startActivity(refresh)
                    } else {
                        // Each element of "data" produces its own dialog, so a two-element reply
                        // opens two alerts. Only an element with error_code 1256 offers the device
                        // disconnect.
                        val array1 = jsonObject.getJSONArray("data")
                        val n1 = array1.length()
                        for (j in 0 until n1) {
                            val jb = array1.getJSONObject(j)
                            if (jb.getString("error_code")
                                    .equals("1256", ignoreCase = true)
                            ) {
                                Constant.unlink_user_id = jb.getString("user_id")
                                Constant.unlink_auth_key = jb.getString("auth_key")
                                val array2 = jb.getJSONArray("devices")
                                val n2 = array2.length()
                                for (i in 0 until n2) {
                                    val dev = array2.getJSONObject(i)
                                    // Device ids are appended without clearing the list first;
                                    // only the disconnect response and error handlers empty it.
                                    Constant.unlink_device_list.add(dev.getString("device_id"))
                                }
                                AlertForDisconnect(message, Desc)
                            } else {
                                AlertShow_new(message, Desc)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    result = ""
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * When i is 1 it first starts GetFaxNumber as a foreground service on API 26 and later, or as
     * a plain service before that. Text that contains the success_logon string restarts Home
     * instead of showing a dialog. For that text the builder is still created, but the dialog is
     * never shown.
     */
    private fun AlertShow(str: String, i: Int) {
        if (i == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(
                    this,
                    Intent(this, GetFaxNumber::class.java)
                )
            } else {
                startService(Intent(this, GetFaxNumber::class.java))
            }
        }
        val builder = AlertDialog.Builder(this)
        if (str.contains(resources.getString(R.string.success_logon))) {
            Constant.CallHomeServices = true
            val refresh = Intent(this, Home::class.java)
            refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            refresh.putExtra("fromlogin", "yes")
            startActivity(refresh)
        } else {
            builder.setMessage(str)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
        }
        // The five_device message gets an extra unlinkedapp button, which only dismisses the
        // dialog.
        if (str.equals(resources.getString(R.string.five_device), ignoreCase = true)) {
            builder.setNegativeButton(resources.getString(R.string.unlinkedapp)) { dialog, id -> dialog.dismiss() }
        }
        val dialog = builder.create()
        // Showing a dialog on a finishing activity can throw, so the dialog is shown only while
        // the activity is still running.
        if (!isFinishing) {
            if (!str.contains(resources.getString(R.string.success_logon))) {
                dialog.show()
            }
        }
    }

    /**
     * Shows the server's title and description with a single OK button; AlertDialog accepts null
     * for either.
     */
    private fun AlertShow_new(message: String?, desc: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(message)
            .setMessage(desc)
            .setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Cancel only closes the dialog; the disconnect button closes it and then calls
     * DisconnectingDevices.
     */
    private fun AlertForDisconnect(message: String?, desc: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(message)
            .setMessage(desc)
            .setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, id -> dialog.dismiss() }
            .setPositiveButton(resources.getString(R.string.disconnect_devices)) { dialog, id ->
                dialog.dismiss()
                DisconnectingDevices()
            }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Loading dialog for the unlink request, dismissed by both of its handlers.
     */
    var pd: Dialog? = null
    /**
     * Shows a loading dialog and posts the collected device ids as one comma-separated string.
     */
    private fun DisconnectingDevices() {
        pd = Dialog(this@PurchaseLogin)
        pd!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pd!!.setContentView(R.layout.custom_loading_poup)
        pd!!.window!!
            .setBackgroundDrawableResource(android.R.color.transparent)
        val text = pd!!.findViewById<View>(R.id.text_progress) as TextView
        text.text = resources.getString(R.string.loading_disconnect)
        pd!!.setCanceledOnTouchOutside(false)
        pd!!.show()
        Utils.Log(
            "URL",
            "URL",
            "https://www.company.example/live/api_v3/user/device_unlink"
        )
        val params = HashMap<String, String>()
        Utils.Loge("unlink_device_list", Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", "")
        )
        // The list's toString is "[a1, b2]"; removing the brackets and the spaces gives "a1,b2".
        // Any spaces inside an id are removed as well.
        params["unlink_ids"] = Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", "")
        Utils.Log(
            "user/device_unlink",
            "Params",
            params.toString()
        )
        makeStringReq_disconnect_service(
            Constant.Post,
            "https://www.company.example/live/api_v3/user/device_unlink",
            params
        )
    }

    /**
     * Same encryption, retry and queueing setup as the sign-in request, but it uses Unlink_header
     * and the plain error log. Both handlers clear Constant's unlink list, user id and auth key,
     * so another disconnect needs a new 1256 sign-in reply.
     */
    fun makeStringReq_disconnect_service(
        method: Int,
        url: String?,
        params1: Map<String, String?>
    ) {
        val params = HashMap<String, String>()
        val strReq: StringRequest = object : StringRequest(
            method,
            url,
            Response.Listener { response ->
                var response = response
                // Unwrapped the same way as the sign-in reply: the outer "data" field is
                // URL-decoded and then decrypted, and non-JSON text is kept as it is.
                try {
                    val pobj = JSONObject(response)
                    val decoded = pobj.getString("data")
                    val response_decrypt = URLDecoder.decode(decoded, "utf-8")
                    response = response_decrypt
                    response = Utils.aes256Decription(response_decrypt)
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                Utils.Log(
                    "user/device_unlink",
                    "Response",
                    response
                )
                if (pd != null) {
                    if (pd!!.isShowing) {
                        pd!!.dismiss()
                    }
                }
                Constant.unlink_device_list.clear()
                Constant.unlink_auth_key = ""
                Constant.unlink_user_id = ""
                // After a successful reply, the stored first and last name are blanked before the
                // server message is shown.
                val re = sp!!.edit()
                re.putString("firstname", "")
                re.putString("lastname", "")
                re.commit()
                try {
                    val jobj = JSONObject(response)
                    val data = jobj.getJSONObject("message")
                    // If "status" is missing, getInt throws, and the empty catch means no alert is
                    // shown.
                    jobj.getInt("status")
                    val message =
                        data.getString("title")
                    val desc =
                        data.getString("desc")
                    AlertShow_new(message, desc)
                } catch (e: JSONException) {
                }
            },
            Response.ErrorListener { error ->
                Constant.unlink_device_list.clear()
                Constant.unlink_auth_key = ""
                Constant.unlink_user_id = ""
                if (pd != null) {
                    if (pd!!.isShowing) {
                        pd!!.dismiss()
                    }
                }
                VolleyLog.d("TAG", "Error: " + error.message)
                Toast.makeText(
                    this@PurchaseLogin,
                    resources.getString(R.string.something),
                    Toast.LENGTH_SHORT
                ).show()
                var exception = ""
                if (error != null) {
                    if (error.networkResponse != null) {
                        exception = "" + error.networkResponse.statusCode
                    }
                    if (error.message != null) {
                        exception += ", " + error.message
                    }
                    exception += ", $error"
                }
                Utils.makeRequestErrorLog(
                    1,
                    url,
                    params,
                    exception,
                    this@PurchaseLogin
                )
            }) {
            /**
             * Passing some request headers
             */
            override fun getHeaders(): MutableMap<String, String>? {
                return Utils.Unlink_header()
            }

            override fun getParams(): MutableMap<String, String> {
                Utils.Log(
                    "user/device_unlink",
                    "Params",
                    params1.toString()
                )
                val parameters = JSONObject(params1)
                var Paramss = ""
                Utils.Loge(
                    "Process_Params1",
                    "" + System.currentTimeMillis()
                )
                try {
                    Paramss = URLEncoder.encode(
                        Utils.aes256Encryption(
                            parameters.toString()
                        ), "utf-8"
                    )
                } catch (e1: UnsupportedEncodingException) {
                    e1.printStackTrace()
                }
                params["data"] = Paramss
                Utils.Log(
                    "user/device_unlink",
                    "Params",
                    params.toString()
                )
                return params
            }
        }
        strReq.setShouldCache(false)
        val socketTimeout = 120000
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        strReq.setRetryPolicy(policy)
        ApplicationController.instance?.addToRequestQueue(strReq)
    }

    /**
     * The back key skips the superclass handler and is reported as not handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Hides the keyboard for the focused view, the e-mail field and the password field in turn.
     * Each attempt has its own try block, so a null currentFocus, which throws on !!, does not
     * stop the other two.
     */
    private fun hideKeyBoard() {
        val view = this.currentFocus
        try {
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(view!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(editEmail!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(editPass!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val REQUEST_CODE_LOGIN = 110
    }
}
