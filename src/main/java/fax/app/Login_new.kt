/*
 * Runs the email-and-password sign-in screen and the alternate sign-in through LoginActivity.
 * Typed credentials are checked locally, saved to default SharedPreferences, hashed by
 * EncryptPass, then sent by callservice as one encrypted Volley POST. The reply is decoded by the
 * private makeStringReq_callservice(String). On success it starts the GetFaxNumber service, stores
 * user id, auth key and credits in Constant, and opens Home in a fresh task. The error code "1256"
 * instead fills Constant.unlink_* and offers a device-unlink request. That request shares the same
 * progress dialog field and encryption wrapper.
 */
package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import com.android.volley.RetryPolicy
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.inbound.Getfaxmessage
import fax.app.services.GetFaxNumber

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

import kotlin.jvm.JvmStatic

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Hosted by an activity. Its click, editor-action and focus callbacks are wired in onCreateView
 * and init, so those must run before any callback fires.
 */
class Login_new : Fragment(), View.OnClickListener, TextView.OnEditorActionListener,
    View.OnFocusChangeListener {
    /**
     * Non-cancelable progress dialog built by callservice and DisconnectingDevices. Dismissed by
     * whichever response or error listener runs first, and only checked for null before
     * dismissing.
     */
    var mPaymentProcess: Dialog? = null
    lateinit var login: Button
    lateinit var email: EditText
    lateinit var pass: EditText
    lateinit var forgot: TextView
    /**
     * Latest email and password. The email has spaces removed before use, and both are written to
     * preferences as "Username" and "Password" by callservice.
     */
    var mEmail: String? = null
    var mPass: String? = null
    lateinit var google: ImageView
    lateinit var ic: CheckInternetConnection
    var result: String? = null
    lateinit var `fun`: CreateFunction
    lateinit var ctx: Context
    /**
     * Hex MD5 of mPass, produced by EncryptPass just before callservice. It is sent as the
     * "password" parameter and passed to StoreEmail after a successful login.
     */
    var Encpass: String? = null
    lateinit var sp: SharedPreferences
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * Set in onAttach. Used as the fallback Context when activity is null, and cast to Activity in
     * AlertShow to check isFinishing.
     */
    var context_activity: Context? = null
    lateinit var view1: View
    lateinit var sView: ScrollView
    /**
     * Registered at construction, as the result API requires registration before the fragment is
     * created. Receives LoginActivity's result with string extras status, message, title and
     * error_code.
     */
    private val resultLauncherRequestLogin = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data != null) {
                val message = result.data!!.getStringExtra("message")
                val title = result.data!!.getStringExtra("title")
                val errorCode = result.data!!.getStringExtra("error_code")
                // Kotlin's nullable equals returns false for a missing status, so a result without
                // that extra goes to the error branch.
                if (result.data!!.getStringExtra("status").equals("1", ignoreCase = true)) {
                    // From API 26 the service is started through
                    // ContextCompat.startForegroundService. Older releases use plain startService.
                    if (Build.VERSION.SDK_INT >= 26) {
                        ContextCompat.startForegroundService(
                            ctx,
                            Intent(activity, GetFaxNumber::class.java)
                        )
                    } else {
                        ctx.startService(Intent(activity, GetFaxNumber::class.java))
                    }
                    Constant.CallHomeServices = true
                    val in_login = Intent(activity, Home::class.java)
                    // NEW_TASK with CLEAR_TASK removes this login screen from the back stack, so
                    // Back from Home does not return here.
                    in_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    in_login.putExtra("fromlogin", "yes")
                    startActivity(in_login)
                } else {
                    // Only this exact code string opens the disconnect-devices dialog. Any other
                    // failure shows a plain title/message alert.
                    if (errorCode.equals("1256", ignoreCase = true)) {
                        AlertForDisconnect(title, message)
                    } else {
                        AlertShow_new(title, message)
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        view1 = inflater.inflate(R.layout.fragment_login_new, container, false)
        // Prefers the hosting activity and falls back to the context captured in onAttach. If both
        // are null the !! throws.
        ctx = if (activity != null) {
            activity!!
        } else {
            context_activity!!
        }
        sp = PreferenceManager.getDefaultSharedPreferences(ctx)
        ic = CheckInternetConnection(activity)
        `fun` = CreateFunction(activity)
        init()
        English_keyboard()
        // Reloads credentials saved by callservice. The current field values serve as defaults,
        // which are null on first creation.
        mEmail = sp.getString("Username", mEmail)
        mPass = sp.getString("Password", mPass)
        // The password is restored only when a non-blank email was saved, so a stored password
        // alone is never shown.
        if (!mEmail.isNullOrBlank() && !mEmail.isNullOrEmpty()) {
            email!!.setText(mEmail)
            if (mPass != null) {
                pass!!.setText(mPass)
            }
        }
        //Hide keyboard
        val formview = this.requireActivity().currentFocus
        // Closes any soft keyboard still open for the activity's currently focused view when the
        // screen appears.
        val imm = this.requireActivity()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (formview != null && imm.isActive(formview)) {
            imm.hideSoftInputFromWindow(formview.windowToken, 0)
        }
        // Listeners are attached after init, because init assigns the lateinit views these calls
        // dereference.
        pass!!.setOnEditorActionListener(this)
        login!!.onFocusChangeListener = this
        return view1
    }

    /**
     * Masks the size bits of screenLayout, so both LARGE and XLARGE screens return true while
     * SMALL and NORMAL return false.
     */
    fun isTablet(): Boolean {
        return (((activity ?: context_activity)!!.resources.configuration.screenLayout
                and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
    }

    /**
     * Reads the active keyboard subtype's locale. If the locale string contains "ar" or "iw" as a
     * substring (for example "ar_EG"), it offers the Keyboard_alert choices.
     */
    private fun English_keyboard() {
        try {
            val imeManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val temp = imeManager.currentInputMethodSubtype
            // A null subtype makes this !! throw NullPointerException, which the catch below turns
            // into the keyboard-not-found toast.
            val locale_code = temp!!.locale
            Locale(locale_code).displayLanguage
            Utils.Loge("keyboard_language", "keyboard_language $locale_code")
            if (locale_code.contains("ar") || locale_code.contains("iw")) {
                val keyboard_title = resources.getString(R.string.keyboard_title)
                Keyboard_alert(keyboard_title)
            }
        } catch (ne: NullPointerException) {
            // The toast is wrapped again so a failure while showing it, for example when detached,
            // only prints a stack trace.
            try {
                AlertShow_4_1_1()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    /**
     * Binds the login, email, password, forgot and google views from view1. It must run after
     * view1 is inflated, and this fragment is the click listener for three of them.
     */
    fun init() {
        login = view1.findViewById<View>(R.id.btn_login) as Button
        login!!.setOnClickListener(this)
        email = view1.findViewById<View>(R.id.subject_email) as EditText
        pass = view1.findViewById<View>(R.id.subject_passsword) as EditText
        forgot = view1.findViewById<View>(R.id.forgot) as TextView
        forgot!!.setOnClickListener(this)
        google = view1.findViewById<View>(R.id.im_google) as ImageView
        google!!.setOnClickListener(this)
        sView = view1.findViewById<View>(R.id.scrollView_login) as ScrollView
        // Strip any spaces typed into the email field
        email!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val string = s.toString()
                if (string.contains(" ")) {
                    // The watcher detaches itself before setText so that its own edit does not
                    // re-enter afterTextChanged, then re-attaches for later typing.
                    email!!.removeTextChangedListener(this)
                    val stripped = string.replace(" ".toRegex(), "")
                    email!!.setText(stripped)
                    email!!.setSelection(stripped.length)
                    email!!.addTextChangedListener(this)
                }
            }
        })
    }

    /**
     * Forwards to mListener, which stays null unless set elsewhere, so the call does nothing by
     * default.
     */
    fun onButtonPressed(uri: Uri?) {
        mListener?.onFragmentInteraction(uri)
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Dispatches by view identity: login validates and submits, forgot opens ForgotPassword, and
     * google launches LoginActivity through the result launcher.
     */
    override fun onClick(v: View) {
        if (v == login) {
            val myAnim = AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            login!!.startAnimation(myAnim)
            mEmail = email!!.text.toString()
            mEmail = mEmail!!.replace(" ".toRegex(), "")
            mPass = pass!!.text.toString()
            if (mEmail!!.contains("@") && mEmail!!.contains(".") && mPass!!.isNotEmpty()) {
                if (ic!!.CheckInternet()) {
                    Encpass = EncryptPass(mPass!!)
                    callservice()
                } else {
                    val mes = resources.getString(R.string.no_internet)
                    AlertShow(mes, 0)
                }
            } else if (mPass!!.isNotEmpty()) {
                val mes = resources.getString(R.string.v_email)
                AlertShow(mes, 0)
            } else if (mEmail!!.isNullOrEmpty() && mPass!!.isNullOrEmpty()) {
                val mes = resources.getString(R.string.v_email_password)
                AlertShow(mes, 0)
            } else {
                val mes = resources.getString(R.string.v_password)
                AlertShow(mes, 0)
            }
        } else if (v == forgot) {
            val i_forgot = Intent(activity, ForgotPassword::class.java)
            startActivity(i_forgot)
        } else if (v == google) {
            Utils.Loge("Login page Google", "Google")
            // Uses isNetON rather than CheckInternet. Without a connection only a short toast is
            // shown, not a dialog.
            if (ic.isNetON()) {
                val `in` = Intent(activity, LoginActivity::class.java)
                `in`.putExtra("forcelogin_credit", "yes")
                resultLauncherRequestLogin.launch(`in`)
            } else {
                Toast.makeText(ctx, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Refreshes the password box from preferences each time the fragment resumes. This overwrites
     * anything typed before the fragment paused.
     */
    override fun onResume() {
        super.onResume()
        mPass = sp.getString("Password", mPass)
        pass!!.setText(mPass)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        // Handles only request code 8. When the first permission is granted it launches the same
        // LoginActivity flow as the google button.
        if (requestCode == 8) {
            Utils.Loge("here", "here")
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ic.CheckInternet()) {
                    val `in` = Intent(activity, LoginActivity::class.java)
                    `in`.putExtra("forcelogin_credit", "yes")
                    resultLauncherRequestLogin.launch(`in`)
                } else {
                    Toast.makeText(
                        ctx,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    activity,
                    resources.getString(R.string.cannotAccessGglAcoount),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Submits from the keyboard on IME_ACTION_DONE or an Enter key event, using the same
     * space-stripping and validation as the login button.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        try {
            if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                val imm = this@Login_new.ctx?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(pass!!.getWindowToken(), 0)
                mEmail = email!!.text.toString()
                mEmail = mEmail!!.replace(" ".toRegex(), "")
                mPass = pass!!.text.toString()
                // Unlike onClick, every validation failure here shows the invalid-email message,
                // including an empty password.
                if (mEmail!!.contains("@") && mEmail!!.contains(".") && mPass!!.isNotEmpty()) {
                    if (ic!!.CheckInternet()) {
                        Encpass = EncryptPass(mPass!!)
                        Utils.Loge("pass", "encrPass $pass")
                        callservice()
                    } else {
                        val mes = resources.getString(R.string.no_internet)
                        AlertShow(mes, 0)
                    }
                } else {
                    val mes = resources.getString(R.string.v_email)
                    AlertShow(mes, 0)
                }
            }
        } catch (e: Exception) {
        }
        // Returning false leaves the event unconsumed, so the system's default handling of the
        // action still runs.
        return false
    }

    /**
     * A status of 1 starts GetFaxNumber before anything else. A message containing the
     * success_logon text navigates to Home without showing a dialog. Any other message is shown
     * with an OK button that re-runs English_keyboard.
     */
    private fun AlertShow(mes: String, status: Int) {
        if (status == 1) {
            if (Build.VERSION.SDK_INT >= 26) {
                ContextCompat.startForegroundService(
                    ctx,
                    Intent(activity, GetFaxNumber::class.java)
                )
            } else {
                ctx.startService(Intent(activity, GetFaxNumber::class.java))
            }
        }
        val aa = AlertDialog.Builder(ctx)
        // Matching uses contains on the localized success string, so the same text embedded in a
        // longer message also counts as success.
        if (mes.contains(resources.getString(R.string.success_logon))) {
            Constant.CallHomeServices = true
            val in_login = Intent(activity, Home::class.java)
            in_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            in_login.putExtra("fromlogin", "yes")
            startActivity(in_login)
        } else {
            aa.setMessage(mes).setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
                dialog.dismiss()
                English_keyboard()
            }
        }
        // The five_device message gets an extra unlink button, and that button only dismisses the
        // dialog.
        if (mes.equals(resources.getString(R.string.five_device), ignoreCase = true)) {
            aa.setNegativeButton(resources.getString(R.string.unlinkedapp)) { dialog, id -> dialog.dismiss() }
        }
        val alertDialog = aa.create()
        // Shows only while the host activity is not finishing. If the cast of context_activity to
        // Activity throws, the fragment's own activity is checked instead.
        if (context_activity != null) {
            try {
                if (!(context_activity as Activity).isFinishing) {
                    if (!mes.contains(resources.getString(R.string.success_logon))) {
                        alertDialog.show()
                    }
                }
            } catch (e: Exception) {
                try {
                    if (!activity!!.isFinishing) {
                        if (!mes.contains(resources.getString(R.string.success_logon))) {
                            alertDialog.show()
                        }
                    }
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }
        } else {
            if (!activity!!.isFinishing) {
                if (!mes.contains(resources.getString(R.string.success_logon))) {
                    alertDialog.show()
                }
            }
        }

        // AlertDialog creates its buttons when first shown. On the success path the dialog is
        // never shown, so both lookups return null and no colors are set.
        val btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
        if (btnNegative != null) {
            btnNegative.setTextColor(ContextCompat.getColor(requireActivity(), R.color.nav_color))
        }
        if (btnPositive != null) {
            btnPositive.setTextColor(ContextCompat.getColor(requireActivity(), R.color.green))
        }
    }

    /**
     * Fallback used when the active keyboard subtype cannot be read.
     */
    private fun AlertShow_4_1_1() {
        Toast.makeText(
            ctx,
            resources.getString(R.string.keyboard_not_found),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Skips the dialog entirely when the fragment is no longer added, so late server replies do
     * not create dialogs on a detached fragment.
     */
    private fun AlertShow_new(title: String?, mes: String?) {
        if (isAdded) {
            val aa = AlertDialog.Builder(ctx)
            aa.setTitle(title)
            aa.setMessage(mes)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
            val alertDialog = aa.create()
            alertDialog.show()
        }
    }

    /**
     * Mirrors the result-launcher handling for request code REQUEST_CODE_LOGIN (110) with
     * RESULT_OK, reading the same four extras from data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Utils.Loge(
            "SocialLogin", """
     ${resultCode}------------------onActivityResult requestCode$requestCode
      data: $data
     """.trimIndent()
        )
        // The !! on data throws if an OK result arrives with no Intent for this request code.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            val message = data!!.getStringExtra("message")
            val title = data.getStringExtra("title")
            val errorCode = data.getStringExtra("error_code")
            if (data.getStringExtra("status").equals("1", ignoreCase = true)) {
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(
                        ctx,
                        Intent(activity, GetFaxNumber::class.java)
                    )
                } else {
                    ctx.startService(Intent(activity, GetFaxNumber::class.java))
                }
                Constant.CallHomeServices = true
                val in_login = Intent(activity, Home::class.java)
                in_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                in_login.putExtra("fromlogin", "yes")
                startActivity(in_login)
            } else {
                if (errorCode.equals("1256", ignoreCase = true)) {
                    AlertForDisconnect(title, message)
                } else {
                    AlertShow_new(title, message)
                }
            }
        }
    }

    /**
     * Offers three keyboard options in a single-choice list with nothing preselected (-1); tapping
     * any item dismisses the dialog first.
     */
    private fun Keyboard_alert(mes: String) {
        val item = arrayOf<CharSequence>(
            resources.getString(R.string.keyboard_ch),
            resources.getString(R.string.Google_keyboard),
            resources.getString(R.string.other_keyboard)
        )
        val aa = AlertDialog.Builder(ctx)
        aa.setTitle(mes)
        // Index 0 opens the system input-method picker, 1 shows a centred long toast then opens
        // the input-method subtype settings, and 2 opens the general system settings.
        aa.setSingleChoiceItems(item, -1) { dialog, item ->
            dialog.dismiss()
            when (item) {
                0 -> {
                    val imeManager =
                        requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imeManager.showInputMethodPicker()
                }
                1 -> {
                    val tt = Toast.makeText(
                        ctx,
                        resources.getString(R.string.disable),
                        Toast.LENGTH_LONG
                    )
                    tt.setGravity(Gravity.CENTER, 0, 0)
                    tt.show()
                    startActivity(Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS))
                }
                2 -> startActivity(Intent(android.provider.Settings.ACTION_SETTINGS))
            }
        }
        // The cancel button shows a long toast. The dialog then closes through the builder's
        // default button behaviour.
        aa.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, item ->
            Toast.makeText(
                ctx,
                resources.getString(R.string.keyboard_popup_cancel_login),
                Toast.LENGTH_LONG
            ).show()
        }
        aa.show()
    }

    // MD5 hex digest of the password
    fun EncryptPass(pass: String): String {
        var str = ""
        try {
            val base64 = pass
            val md = MessageDigest.getInstance("MD5")
            val digestOfPassword = md.digest(base64.toByteArray())
            val sb = StringBuffer()
            for (i in digestOfPassword.indices) {
                // Masking with 0xff turns a signed byte into 0–255, so byte -1 becomes "ff". The
                // loop pads short values, so byte 10 becomes "0a". A 16-byte MD5 therefore always
                // yields 32 hex characters.
                var hex = Integer.toHexString(digestOfPassword[i].toInt() and 0xff)
                while (hex.length < 2) {
                    hex = "0$hex"
                }
                sb.append(hex)
            }
            str = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return str
    }

    /**
     * Persists the typed credentials and shows the progress dialog before sending. Default values
     * for Constant.REGISTRATION_KEY and Constant.countrytimezone are filled in if empty, then the
     * sign-in POST is queued.
     */
    fun callservice() {
        val editor = sp.edit()
        editor.putString("Username", mEmail)
        editor.putString("Password", mPass)
        editor.commit()
        mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
        Utils.Log("URL", "URL", "https://www.service.example/live/api_v3/user/sign_in")
        // A missing token in preferences leaves REGISTRATION_KEY as an empty string rather than
        // null.
        if (StringUtils.isEmpty(Constant.REGISTRATION_KEY)) {
            Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "")
            if (StringUtils.isEmpty(Constant.REGISTRATION_KEY)) {
                Constant.REGISTRATION_KEY = ""
            }
        }
        // Only supplies a default zone when none was set earlier; an existing value is kept.
        if (StringUtils.isEmpty(Constant.countrytimezone)) {
            Constant.countrytimezone = "America/New_York"
        }
        // The server receives the hashed password from Encpass, never mPass. login_by is a fixed
        // identifier string.
        val params1: MutableMap<String, String?> = HashMap()
        params1["email"] = mEmail
        params1["password"] = Encpass
        params1["login_by"] = "iFax2"
        Utils.Log("user/sign_in", "Params", params1.toString())
        makeStringReq_callservice(
            Constant.Post, "https://www.service.example/live/api_v3/user/sign_in",
            params1
        )
        // Copies Fax.deviceIMEI to preferences under "udid_key" when present. Any exception is
        // silently ignored.
        try {
            if (Fax.deviceIMEI != null) {
                val editor2 = sp.edit()
                editor2.putString("udid_key", Fax.deviceIMEI)
                editor2.commit()
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Builds the sign-in StringRequest. params1 is held by the anonymous request, and the local
     * params map receives the single encrypted field. Successful bodies go to the String overload
     * below.
     */
    fun makeStringReq_callservice(
        method: Int, url: String?, params1: Map<String, String?>?
    ) {
        val params: MutableMap<String, String?> = HashMap()
        val stringReq: StringRequest =
            object : StringRequest(method, url, Listener { response ->
                Utils.Log("user/sign_in", "Response", response)
                makeStringReq_callservice(response)
            }, ErrorListener { error ->
                run {
                    VolleyLog.d(
                        "TAG", "Error: " + error.message
                    )
                    // Nothing in the error path touches the UI once the fragment is detached, so
                    // the progress dialog stays up in that case.
                    if (isAdded) {
                        if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                        // A working connection with a failed request reports "not responding".
                        // Without a connection it shows a generic message and also logs the
                        // failure through makeRequestErrorLogLogin.
                        if (ic!!.CheckInternet()) {
                            Toast.makeText(
                                activity,
                                resources.getString(R.string.not_responding),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                activity,
                                resources.getString(R.string.something),
                                Toast.LENGTH_SHORT
                            ).show()
                            // The logged text is "<HTTP status>, <message>, <error>". Each part is
                            // present only if available, for example "500, timeout,
                            // com.android.volley...".
                            var errorMessage = ""
                            if (error != null) {
                                if (error.networkResponse != null) {
                                    errorMessage =
                                        "" + error.networkResponse.statusCode
                                }
                                if (error.message != null) errorMessage += ", " + error.message
                                errorMessage += ", $error"
                            }
                            Utils.makeRequestErrorLogLogin(
                                1,
                                url,
                                params,
                                errorMessage,
                                "Login_new",
                                ctx
                            )
                        }
                    }
                }
            }) {
                // Called by Volley when the body is built. params1 becomes JSON, goes through
                // Utils.aes256Encryption, is URL-encoded, and is sent as the single form field
                // "data".
                override fun getParams(): Map<String, String?> {
                    val js1 = JSONObject(params1)
                    var enc = ""
                    Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
                    try {
                        // If UTF-8 encoding throws, enc stays empty and an empty "data" field is
                        // sent.
                        enc = URLEncoder.encode(Utils.aes256Encryption(js1.toString()), "utf-8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    params["data"] = enc
                    Utils.Log("user/sign_in", "Params", params.toString())
                    return params
                }

                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String?>? {
                    return Utils.login_header()
                }
            }
        stringReq.setShouldCache(false)
        // Volley doubles the timeout on each retry with backoff 1, so up to four attempts wait
        // about 120 s, 240 s, 480 s and 960 s.
        val socketTimeout = 120000 // 120 seconds
        val policy: RetryPolicy =
            DefaultRetryPolicy(socketTimeout, 3, 1f) // (socketTimeout,maxRetries,backOffMultiplier)
        stringReq.retryPolicy = policy
        // Adding request to volley request queue
        ApplicationController.instance?.addToRequestQueue(stringReq)
    }

    /**
     * Sends the device-unlink request, built the same way as sign-in: a JSON body,
     * Utils.aes256Encryption, URL-encoding, and a "data" field. It uses Utils.Unlink_header for
     * headers.
     */
    fun makeStringReq_disconnect_service(
        method: Int, url: String?, params1: Map<String, String>
    ) {
        val params: MutableMap<String, String> = HashMap()
        val stringReq: StringRequest =
            object : StringRequest(method, url, Listener { response ->
                var response = response
                // All reply handling, including clearing the unlink state, happens only while the
                // fragment is still added.
                if (isAdded) {
                    try {
                        val jsonObject1 = JSONObject(response)
                        // The reply's "data" field is URL-decoded then decrypted. If parsing
                        // throws, response keeps the raw body and the JSON step below likely fails
                        // silently.
                        response = URLDecoder.decode(jsonObject1.getString("data"), "utf-8")
                        response = Utils.aes256Decription(response)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    Utils.Log("user/device_unlink", "Response", response)
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    // Resets the unlink ids and keys collected by the sign-in response handler, so
                    // a later failed login starts from an empty device list.
                    Constant.unlink_device_list.clear()
                    Constant.unlink_auth_key = ""
                    Constant.unlink_user_id = ""
                    val editor = sp.edit()
                    editor.putString("firstname", "")
                    editor.putString("lastname", "")
                    editor.commit()
                    try {
                        // Reads status without using it. The server's title and desc are always
                        // shown, whether the unlink succeeded or not.
                        val jsonObject = JSONObject(response)
                        val messageObj = jsonObject.getJSONObject("message")
                        jsonObject.getInt("status")
                        AlertShow_new(
                            messageObj.getString("title"),
                            messageObj.getString("desc")
                        )
                    } catch (e: JSONException) {
                    }
                }
            }, ErrorListener { error ->
                run {
                    // On failure the unlink state is cleared even when the fragment is detached,
                    // but the dialog and toast appear only while it is added.
                    Constant.unlink_device_list.clear()
                    Constant.unlink_auth_key = ""
                    Constant.unlink_user_id = ""
                    if (isAdded) {
                        if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                        VolleyLog.d(
                            "TAG", "Error: " + error.message
                        )
                        Toast.makeText(
                            ctx,
                            resources.getString(R.string.something),
                            Toast.LENGTH_SHORT
                        ).show()
                        var errorMessage = ""
                        if (error != null) {
                            if (error.networkResponse != null) {
                                errorMessage =
                                    "" + error.networkResponse.statusCode
                            }
                            if (error.message != null) errorMessage += ", " + error.message
                            errorMessage += ", $error"
                        }
                        Utils.makeRequestErrorLog(1, url, params, errorMessage, ctx)
                    }
                }
            }) {
                override fun getParams(): Map<String, String> {
                    Utils.Log("user/device_unlink", "Params", params1.toString())
                    val js1 = JSONObject(params1)
                    var enc = ""
                    Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
                    try {
                        enc = URLEncoder.encode(Utils.aes256Encryption(js1.toString()), "utf-8")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    params["data"] = enc
                    Utils.Log("user/device_unlink", "Params", params.toString())
                    return params
                }

                @Throws(AuthFailureError::class)
                override fun getHeaders(): Map<String, String>? {
                    return Utils.Unlink_header()
                }
            }
        stringReq.setShouldCache(false)
        val socketTimeout = 120000 // 120 seconds
        val policy: RetryPolicy =
            DefaultRetryPolicy(socketTimeout, 3, 1f) // (socketTimeout,maxRetries,backOffMultiplier)
        stringReq.retryPolicy = policy
        // Adding request to volley request queue
        ApplicationController.instance?.addToRequestQueue(stringReq)
    }

    /**
     * Unwraps the sign-in reply and routes it. It runs on Volley's main-thread callback after
     * makeStringReq_callservice(method, url, params1) succeeds.
     */
    private fun makeStringReq_callservice(response: String) {

        var response = response
        var jsonObject: JSONObject? = null
        try {
            // The trim lambda drops leading and trailing characters up to and including space, so
            // control characters around the JSON are removed before parsing.
            jsonObject = JSONObject(response.trim { it <= ' ' })
            var _response = URLDecoder.decode(jsonObject.getString("data"), "utf-8")
            try {
                _response = Utils.aes256Decription(_response)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            // Reached only when the outer JSON and URL decoding both succeed. Otherwise response
            // remains the raw server body.
            response = _response
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        Utils.Loge("reponse", "response is:$response")
        Utils.Log("user/sign_in", "Response", response)
        // The progress dialog is dismissed before any branching, so every outcome below starts
        // with it closed.
        if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
        if (response.isNotEmpty()) {
            // A plain "error" body shows the generic message, but only when ctx is an activity
            // that is not finishing.
            if (response.equals("error", ignoreCase = true)) {
                if (!(ctx as Activity).isFinishing) {
                    val mes = resources.getString(R.string.something)
                    AlertShow(mes, 0)
                }
            } else {
                try {
                    jsonObject = JSONObject(response)
                    val messageObj = jsonObject.getJSONObject("message")
                    val status = jsonObject.getInt("status")
                    val title = messageObj.getString("title")
                    val desc = messageObj.getString("desc")
                    // A status of 1 means success. Any other value walks the data array for
                    // per-entry error codes.
                    if (status == 1) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            ContextCompat.startForegroundService(
                                ctx,
                                Intent(activity, GetFaxNumber::class.java)
                            )
                        } else {
                            ctx.startService(Intent(activity, GetFaxNumber::class.java))
                        }
                        Getfaxmessage(activity)
                        val dataArray = jsonObject.getJSONArray("data")
                        val nn = dataArray.length()
                        var credit = "0"
                        // When the array has several entries the last one wins. An empty array
                        // leaves credit at "0" and the Constant ids unchanged.
                        for (j in 0 until nn) {
                            val c2 = dataArray.getJSONObject(j)
                            Constant.GUID = c2.getString("user_id")
                            Constant.auth_key = c2.getString("auth_key")
                            credit = c2.getString("credits")
                        }
                        `fun`!!.StoreEmail(mEmail, Encpass, activity)
                        val editor1 = sp.edit()
                        editor1.putString("Social_login", "false")
                        editor1.commit()
                        // Credits go to USER_CREDIT when the "faxisloggedin" preference is true,
                        // otherwise to USER_CREDIT_WITHOUT_LOGIN.
                        if (sp.getBoolean("faxisloggedin", false)) {
                            Constant.USER_CREDIT = credit
                        } else {
                            Constant.USER_CREDIT_WITHOUT_LOGIN = credit
                        }
                        Constant.CallHomeServices = true
                        val in_login = Intent(activity, Home::class.java)
                        in_login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        in_login.putExtra("fromlogin", "yes")
                        startActivity(in_login)
                    } else {
                        // Each error entry is handled separately, so several entries can open
                        // several dialogs one after another.
                        val dataArray = jsonObject.getJSONArray("data")
                        val nn = dataArray.length()
                        for (j in 0 until nn) {
                            val c2 = dataArray.getJSONObject(j)
                            val error_code = c2.getString("error_code")
                            // For this code the entry's user_id, auth_key and device ids are saved
                            // in Constant before the dialog. DisconnectingDevices later reads
                            // them.
                            if (error_code.equals("1256", ignoreCase = true)) {
                                Constant.unlink_user_id = c2.getString("user_id")
                                Constant.unlink_auth_key = c2.getString("auth_key")
                                val dataArray_devices = c2.getJSONArray("devices")
                                val n1 = dataArray_devices.length()
                                for (jj in 0 until n1) {
                                    val c3 = dataArray_devices.getJSONObject(jj)
                                    val deviceId = c3.getString("device_id")
                                    Constant.unlink_device_list.add(deviceId)
                                }
                                AlertForDisconnect(title, desc)
                            } else {
                                AlertShow_new(title, desc)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    // Any missing key or wrong type in the reply lands here with no message shown
                    // to the user, after the progress dialog was already dismissed.
                    result = ""
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Cancel only closes the dialog and leaves Constant.unlink_* filled. Disconnect closes it and
     * starts DisconnectingDevices.
     */
    private fun AlertForDisconnect(title: String?, mes: String?) {
        val aa = AlertDialog.Builder(ctx)
        aa.setTitle(title)
        aa.setMessage(mes)
            .setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, id -> dialog.dismiss() }
            .setPositiveButton(resources.getString(R.string.disconnect_devices)) { dialog, id ->
                dialog.dismiss()
                DisconnectingDevices()
            }
        val alertDialog = aa.create()
        alertDialog.show()
    }

    /**
     * Does nothing when detached. Otherwise it shows the progress dialog and posts the collected
     * device ids as one comma-separated string.
     */
    private fun DisconnectingDevices() {
        if (isAdded) {
            mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()
            Utils.Log("URL", "URL", "https://www.service.example/live/api_v3/user/device_unlink")
            val params1: MutableMap<String, String> = HashMap()
            // List toString gives "[d1, d2]". The brackets and spaces are removed, giving "d1,d2";
            // spaces inside any id are removed too.
            var user_ids = Constant.unlink_device_list.toString()
            Utils.Loge(
                "unlink_device_list", user_ids.replace("[", "").replace("]", "").replace(" ", "")
            )
            user_ids = Constant.unlink_device_list.toString()
            params1["unlink_ids"] = user_ids.replace("[", "").replace("]", "").replace(" ", "")
            Utils.Log("user/device_unlink", "Params", params1.toString())
            makeStringReq_disconnect_service(Constant.Post, "https://www.service.example/live/api_v3/user/device_unlink", params1)
        }
    }

    /**
     * Maps fixed server tokens, matched case-insensitively, to localized alerts. Only SUCCESS
     * passes status 1, which starts GetFaxNumber and navigates to Home through AlertShow. An empty
     * string shows a toast instead of a dialog.
     */
    fun checkResp(resp: String) {
        if (resp.isNotEmpty()) {
            if (resp.equals("WRONG_EMAIL", ignoreCase = true)) {
                val mes = resources.getString(R.string.v_email)
                AlertShow(mes, 0)
            } else if (resp.equals("WRONG_PASSWORD", ignoreCase = true)) {
                val mes = resources.getString(R.string.correct_password)
                AlertShow(mes, 0)
            } else if (resp.equals("SUCCESS", ignoreCase = true)) {
                val mes = resources.getString(R.string.success_logon)
                AlertShow(mes, 1)
            } else if (resp.equals("MAX_USER_LOGGED_IN", true)) {
                val mes = resources.getString(R.string.five_device)
                AlertShow(mes, 0)
            } else {
                val mes = resources.getString(R.string.timeout)
                AlertShow(mes, 0)
            }
        } else {
            Toast.makeText(
                activity,
                resources.getString(R.string.not_responding),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {}

    /**
     * Captures the attaching context before onCreateView runs, so ctx can fall back to it when
     * activity is null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        context_activity = context
    }

    /**
     * Holds the request code and argument keys, plus a shared fragment reference that only the
     * no-argument factory assigns.
     */
    companion object {
        private const val REQUEST_CODE_LOGIN = 110
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        var fragment: Login_new? = null

        /**
         * Stores both values in the fragment's arguments Bundle under ARG_PARAM1 and ARG_PARAM2.
         * Nothing here reads them back.
         */
        fun newInstance(param1: String?, param2: String?): Login_new {
            val fragment = Login_new()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        /**
         * Creates a new instance on every call and also keeps it in the companion's fragment
         * field, replacing any earlier one.
         */
        @JvmStatic
        fun newInstance(): Fragment {
            fragment = Login_new()
            return fragment!!
        }
    }
}
