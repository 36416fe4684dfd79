/*
 * Runs the screen that opens dimmed over the previous one after a fax is sent. It plays a
 * confirmation animation and shows a delivery-time estimate, refreshed every 10 seconds, and lets
 * the user enter an email address to be told about the fax. Logged-out users first see an
 * email-first login panel: the server's answer to the email decides whether a sign-up form or a
 * sign-in form follows, and Google or Microsoft login activities can be launched instead. A
 * successful login swaps the panel for a bottom sheet with its own recipient field. Every server
 * call encrypts its parameters, is sent through RequestListener or Volley with an integer task id,
 * and comes back to onTaskComplete, which decrypts the reply and branches on that id. State is
 * shared through SharedPreferences keys ("sentfaxcount", "arraylist", "file_size",
 * "faxisloggedin", "Username") and through static fields on Constant.
 */
package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager

import com.airbnb.lottie.LottieAnimationView
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputLayout

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.services.GetFaxNumber
import fax.app.services.StartRating

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.regex.PatternSyntaxException

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements several listener interfaces so that one instance handles all of its own callbacks.
 * onClick compares views by identity, onTaskComplete receives every RequestListener response,
 * onEmailClick receives taps on suggestion rows, and onEditorAction receives keyboard actions. The
 * lateinit view fields are assigned only in onCreate after setContentView, so no listener or
 * watcher may read them before that point.
 */
class ShowFaxStatus : AppCompatActivity(), View.OnClickListener, APITaskListener,
    CommonAdapterEmail.onEmailClickListener, TextView.OnEditorActionListener {

    /**
     * The handler and runnable behind the repeating delivery-time refresh are kept together so
     * that updateTimeEmail and onDestroy can remove the pending runnable before it is replaced or
     * the activity goes away.
     */
    private var timerHandlerEmail: Handler? = null
    private var updaterEmail: Runnable? = null
    private var mainLayoutSent: LinearLayout? = null
    lateinit var sp: SharedPreferences
    /**
     * Read from the "file_size" preference in onCreate. It chooses how many minutes are added to
     * the clock for the delivery estimate: under 101 adds 2, up to 1024 adds 5, and anything
     * larger adds 7.
     */
    private var fileSizeKb: Long = 0
    private var faxSentAnimation: LottieAnimationView? = null
    private var mainLayoutNotifyBottom: LinearLayout? = null
    private var imgCloseNotifyBottom: ImageView? = null
    var adapterEmail: CommonAdapterEmail? = null
    var listEmailAddressNotify: ListView? = null
    private var listEmailAddressNotifybottom: ListView? = null
    lateinit var relNotifyRecipient: CardView

    private var relNotifyRecipientBottom: CardView? = null
    /**
     * After showRate runs, this holds the stored "sentfaxcount" value, which has already been
     * incremented for this launch of the screen.
     */
    private var SENTFAX = 0
    var textinput_rEmailNotify: TextInputLayout? = null

    var connection: CheckInternetConnection? = null
    private var requestListener:  RequestListener? = null
    /**
     * The task id passed with the fax_on_way request. onTaskComplete compares its int_task_type
     * argument against this value, so the value must not collide with call_email, call_signup or
     * call_signin.
     */
    private var faxOnWay = 818

    var editRecEmailNotifybottom: AutoCompleteTextView? = null
    var textinput_rEmailNotifybottom: TextInputLayout? = null

    /**
     * Created in onCreate but given a layout only in ShowNotifyAfterLogin. onKeyDown and the
     * fax_on_way response call isShowing or dismiss on it whether or not it was ever shown.
     */
    private lateinit var bottomNotifyDialog: Dialog
    private lateinit var relLogin: RelativeLayout
    private lateinit var linearNotify: LinearLayout
    /**
     * Read once in onCreate to choose between the login panel and the recipient panel. The login
     * success paths in this class do not change it; they call ShowNotifyAfterLogin instead.
     */
    private var isLoggedin = false
    /**
     * Filled by getEmailDetails from editEmail. callAPIForSignUp and callAPIForSignIn send it and
     * store it as "Username", so the email step has to run before either of them.
     */
    var mEmail = ""
    /**
     * Task ids for the email lookup, sign-up and sign-in requests. onTaskComplete matches the
     * incoming int_task_type against these values to pick the parsing branch.
     */
    var call_email = 233
    var call_signup = 234
    var call_signin = 235
    var forgotpassword = 101
    var cfun: CreateFunction? = null
    var result: String? = null
    /**
     * The progress overlay that is currently showing. Each request method assigns a new
     * non-cancelable Dialog here, and onTaskComplete or the unlink callbacks dismiss whichever one
     * this field points to when the reply arrives.
     */
    var mPaymentProcess: Dialog? = null
    /**
     * The hex MD5 digest of the password last submitted. EncryptPass fills it; it is sent as
     * "password" and passed to StoreEmail after a successful login.
     */
    var Encpass: String? = null
    var mPassword: String? = null
    var mPasswordSignin: String? = null
    var mConfirmpassword: String? = null
    /**
     * Registered as a field initializer because registerForActivityResult has to be called before
     * the activity reaches STARTED. The Google and Microsoft login activities return their outcome
     * here as string extras.
     */
    private val requestCodeLoginLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val message = result.data!!.getStringExtra("message")
            val title = result.data!!.getStringExtra("title")
            val error_code = result.data!!.getStringExtra("error_code")
            val status = result.data!!.getStringExtra("status")
            // A status of "1" means the login worked. Otherwise an error_code of "1256" opens the
            // device-disconnect prompt, and any other failure shows the returned title and
            // message. String?.equals returns false when the extra is missing, so a missing status
            // falls through to the later branches.
            if (status.equals("1", ignoreCase = true)) {
                // Android Version 8 and Above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(
                        this,
                        Intent(
                            this,
                            GetFaxNumber::class.java
                        )
                    )
                } else {
                    startService(Intent(this, GetFaxNumber::class.java))
                }
                // After an external login, this goes straight to the bottom-sheet recipient form,
                // just as the in-page sign-up and sign-in successes do.
                ShowNotifyAfterLogin()

            } else if (error_code.equals("1256", ignoreCase = true)) {
                //Show alert for unlink device
                AlertForDisconnect(title, message)
            } else {
                AlertShow(title, message)
            }
        }
    }
    lateinit var cardGoogle:ImageView
    lateinit var cardMicrosoft:ImageView
    lateinit var linearSocial:LinearLayout
    lateinit var editEmail:EditText
    lateinit var txtContinue:TextView
    lateinit var linearsignup:LinearLayout
    lateinit var editPassword:EditText
    lateinit var editConfirmPasssword:EditText
    lateinit var constraintPassword:LinearLayout
    lateinit var imgSixCharacter:ImageView
    lateinit var imgOneLetter:ImageView
    lateinit var imgOneNumber:ImageView
    lateinit var imgOneSpecialSymbol:ImageView
    lateinit var txtSignUp:TextView
    lateinit var txtSignIn:TextView
    lateinit var txtForgotpass:TextView
    lateinit var txtDeliveryTime:TextView
    lateinit var txtSubTitle:TextView
    lateinit var txtrecipient:TextView
    lateinit var editRecEmailSent:AutoCompleteTextView
    lateinit var imgCloseSent:ImageView
    lateinit var checkbox:CheckBox
    lateinit var textView:TextView
    lateinit var textView1:TextView
    lateinit var linearsignin:LinearLayout
    lateinit var editPasswordsignin:EditText

    /**
     * The order of steps matters here. Window attributes are set before setContentView, prefs and
     * helpers are created before showRate reads sp, every view is looked up before listeners are
     * attached, and faxSentProgress runs only after editRecEmailSent has been assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_DIM_BEHIND together with dimAmount 0.5 darkens whatever lies behind this window.
        // The width is forced to the full display width while the height is kept from the current
        // attributes.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            WindowManager.LayoutParams.FLAG_DIM_BEHIND
        )

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val height = dm.heightPixels
        val width = dm.widthPixels
        val params: WindowManager.LayoutParams = window.attributes
        params.alpha = 1.0f
        params.dimAmount = 0.5f
        params.width = width
        window.attributes = params
        window.setLayout(params.width, params.height)
        setContentView(R.layout.dialog_notify_recipient)

        sp = PreferenceManager.getDefaultSharedPreferences(this)
        requestListener = RequestListener(this)
        connection = CheckInternetConnection(this)
        cfun = CreateFunction(this)
        // showRate reads "sentfaxcount" again itself and then increments it, so every creation of
        // this activity, including one after a configuration change, counts as one more sent fax.
        SENTFAX = sp.getInt("sentfaxcount", 0)
        showRate()
        isLoggedin = sp.getBoolean("faxisloggedin", false)
        bottomNotifyDialog = BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme)

        mainLayoutSent = findViewById(R.id.mainLayoutSent)
        relLogin = findViewById(R.id.relLogin)
        linearNotify = findViewById(R.id.linearNotify)
        faxSentAnimation = findViewById(R.id.faxSentAnimation)
        imgCloseSent = findViewById(R.id.imgCloseSent)
        txtDeliveryTime = findViewById(R.id.txtDeliveryTime)
        txtSubTitle = findViewById(R.id.txtSubTitle)
        linearSocial = findViewById(R.id.linearSocial)
        cardGoogle = findViewById(R.id.cardGoogle)
        cardMicrosoft = findViewById(R.id.cardMicrosoft)
        editEmail = findViewById(R.id.editEmail)
        txtContinue = findViewById(R.id.txtContinue)
        txtContinue.setClickable(false)
        linearsignup = findViewById(R.id.linearsignup)
        editPassword = findViewById(R.id.editPassword)
        editConfirmPasssword = findViewById(R.id.editConfirmPasssword)
        constraintPassword = findViewById(R.id.constraintPassword)
        imgSixCharacter = findViewById(R.id.imgSixCharacter)
        imgOneLetter = findViewById(R.id.imgOneLetter)
        imgOneNumber = findViewById(R.id.imgOneNumber)
        imgOneSpecialSymbol = findViewById(R.id.imgOneSpecialSymbol)
        txtSignUp = findViewById(R.id.txtSignUp)
          checkbox = findViewById(R.id.checkBox1)
        textView = findViewById(R.id.textView2)
        textView1 = findViewById(R.id.textView1)



        linearsignin = findViewById(R.id.linearsignin)
        editPasswordsignin = findViewById(R.id.editPasswordsignin)
        txtSignIn = findViewById(R.id.txtSignIn)
        txtContinue.setClickable(false)
        txtSignIn.setClickable(false)
        txtSignUp.setClickable(false)
        linearsignin = findViewById(R.id.linearsignin)
        txtForgotpass = findViewById(R.id.txtForgotpass)
        editRecEmailSent = findViewById(R.id.editRecEmailNotify)
        txtrecipient = findViewById(R.id.txtrecipient)
        textinput_rEmailNotify = findViewById(R.id.textinput_rEmailNotify)
        listEmailAddressNotify = findViewById(R.id.listEmailAddressNotify)
        relNotifyRecipient = findViewById(R.id.relNotifyRecipient)

        // Initial login panel state: only the social-login row is visible, and the subtitle
        // invites registration. getEmailDetails and the sign-in/sign-up responses switch between
        // the panels later.
        linearSocial.setVisibility(View.VISIBLE)
        linearsignin.setVisibility(View.GONE)
        txtForgotpass.setVisibility(View.GONE)
        linearsignup.setVisibility(View.GONE)
        constraintPassword.setVisibility(View.GONE)
        txtSubTitle.setText(resources.getString(R.string.registernow))
        cardGoogle.setOnClickListener(this)

        checkbox.setText("I agree with ")
        textView.setClickable(true)
        textView1.setClickable(true)

        // Both policy links open WebViewActivity, passing the page in the "url" extra and a label
        // in the "from" extra.
        textView.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://web.docsender.example/policy_pdf/App_Privacy_Policy.html")
            intent.putExtra("from", "Privacy")
            startActivity(intent)
        }
        textView1.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", "https://web.docsender.example/policy_pdf/App_Terms_of_Use.html")
            intent.putExtra("from", "Terms")
            startActivity(intent)
        }


        cardMicrosoft.setOnClickListener(this)
        txtContinue.setOnClickListener(this)
        txtSignUp.setOnClickListener(this)
        txtSignIn.setOnClickListener(this)
        txtForgotpass.setOnClickListener(this)
        imgCloseSent.setOnClickListener(this)
        relNotifyRecipient.setOnClickListener(this)
        editEmail.setOnEditorActionListener(this)
        // Focusing either password field redraws the four rule icons from that field's text. The
        // same icons serve both fields, so they show whichever field last gained focus or changed.
        editPassword.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) checkPasswordStrongness(editPassword.text.toString().trim())
        }
        editConfirmPasssword.setOnFocusChangeListener { v, hasFocus -> checkPasswordStrongness(editConfirmPasssword.text.toString().trim()) }
        editPassword.setOnEditorActionListener(this)
        editConfirmPasssword.setOnEditorActionListener(this)
        editPasswordsignin.setOnEditorActionListener(this)
        editPassword.setOnClickListener { editPassword.requestFocus() }
        editPassword.addTextChangedListener(commonTextWatcher)
        editConfirmPasssword.setOnClickListener { editConfirmPasssword.requestFocus() }
        editConfirmPasssword.addTextChangedListener(commonTextWatcher)
        // Lets the address dropdown open on very short input, so saved addresses can be offered as
        // soon as typing starts.
        editRecEmailSent.setThreshold(0)
        // The preference defaults to "100", which falls into the 2-minute tier of the delivery
        // estimate.
        fileSizeKb = sp.getString("file_size", "100")!!.toLong()
        faxSentProgress()

        // The same emoji-blocking filter is applied to the login email field and to both recipient
        // fields.
        editEmail.setFilters(arrayOf(filter))
        editRecEmailSent.setFilters(arrayOf(filter))
        imgCloseSent.setVisibility(View.VISIBLE)
        // A logged-in user sees the recipient form at once; anyone else sees the login panel
        // first.
        if (isLoggedin) {
            relLogin.setVisibility(View.GONE)
            linearNotify.setVisibility(View.VISIBLE)
        } else {
            relLogin.setVisibility(View.VISIBLE)
            linearNotify.setVisibility(View.GONE)
        }

        editRecEmailSent.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val editvalue =  s.toString()
                val emailmatch = Patterns.EMAIL_ADDRESS.matcher(editvalue).matches()
                if (emailmatch){
                    relNotifyRecipient.setAlpha(1f)
                    txtrecipient.setAlpha(1f)
                }else{
                    relNotifyRecipient.setAlpha(0.5f)
                    txtrecipient.setAlpha(0.5f)
                }
            }

        })
    }

    /**
     * Hides the close button and both in-page panels, then shows the recipient form inside the
     * bottom sheet. The sheet can be cancelled by touching outside it.
     */
    private fun ShowNotifyAfterLogin() {
        imgCloseSent.setVisibility(View.GONE)
        relLogin.setVisibility(View.GONE)
        linearNotify.setVisibility(View.GONE)
        // setContentView has to come before the findViewById calls below, because the sheet's
        // views exist only once its layout has been inflated.
        bottomNotifyDialog.setContentView(R.layout.dialog_notify_recipient_new)
        bottomNotifyDialog.setCancelable(true)
        bottomNotifyDialog.setCanceledOnTouchOutside(true)
        bottomNotifyDialog.show()

        mainLayoutNotifyBottom = bottomNotifyDialog.findViewById(R.id.mainLayoutNotify)
        editRecEmailNotifybottom = bottomNotifyDialog.findViewById(R.id.editRecEmailNotify)
        textinput_rEmailNotifybottom = bottomNotifyDialog.findViewById(R.id.textinput_rEmailNotify)
        imgCloseNotifyBottom = bottomNotifyDialog.findViewById(R.id.imgCloseNotify)
        listEmailAddressNotifybottom = bottomNotifyDialog.findViewById(R.id.listEmailAddressNotify)
        relNotifyRecipientBottom = bottomNotifyDialog.findViewById(R.id.relNotifyRecipient)

        // The !! calls assume dialog_notify_recipient_new contains every one of these ids; a
        // missing id throws here.
        editRecEmailNotifybottom!!.setThreshold(0)

        mainLayoutNotifyBottom!!.setVisibility(View.VISIBLE)
        relNotifyRecipientBottom!!.setOnClickListener(this)
        editRecEmailNotifybottom!!.setOnEditorActionListener(this)
        imgCloseNotifyBottom!!.setOnClickListener(this)
        editRecEmailNotifybottom!!.setFilters(arrayOf(filter))
        // Pressing Back inside the sheet hides the keyboard and finishes the whole activity.
        // Returning false lets the dialog also process the key.
        bottomNotifyDialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hideKeyBoard(editRecEmailNotifybottom)
                finish()
            }
            false
        })

        // Starts keyboard focus and the saved-address suggestions for the sheet's field.
        faxSentProgressNotify()
    }

    /**
     * Dispatches on view identity (===), so every branch compares against the exact view instance
     * assigned in onCreate or ShowNotifyAfterLogin.
     */
    override fun onClick(view: View) {
        if (view === relNotifyRecipient) {
            FaxSentApiCall()
        } else if (view === relNotifyRecipientBottom) {
            FaxSentApiCallBottom()
        } else if (view === imgCloseSent) {
            hideKeyBoard(editRecEmailSent)
            // Setting RESULT_CANCELED before finish tells the caller that no notification address
            // was submitted.
            setResult(RESULT_CANCELED)
            finish()
        } else if (view === imgCloseNotifyBottom) {
            hideKeyBoard(editRecEmailNotifybottom)
            setResult(RESULT_CANCELED)
            finish()
        } else if (view===cardGoogle) {
            Utils.Loge("Login page Google", "Google")
            val Bounce = AnimationUtils.loadAnimation(this@ShowFaxStatus, R.anim.bounce_effect)
            cardGoogle.startAnimation(Bounce)
            // Checks the connection before launching, so no login activity starts while offline.
            // The Google path also passes "forcelogin_credit" and "SignUp" extras; the Microsoft
            // path passes none.
            if (connection!!.isNetON) {
                val i = Intent(this@ShowFaxStatus, LoginActivity::class.java)
                i.putExtra("forcelogin_credit", "yes")
                i.putExtra("SignUp", "SignUp")
                requestCodeLoginLauncher.launch(i)
            } else Toast.makeText(this@ShowFaxStatus, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        } else if (view===cardMicrosoft) {
            Utils.Loge("Login page Microsoft", "Microsoft")
            val Bounce = AnimationUtils.loadAnimation(this@ShowFaxStatus, R.anim.bounce_effect)
            cardMicrosoft.startAnimation(Bounce)
            if (connection!!.isNetON) {
                val i = Intent(this@ShowFaxStatus, MicrosoftLoginActivity::class.java)
                requestCodeLoginLauncher.launch(i)
            } else Toast.makeText(this@ShowFaxStatus, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        }else if (view===txtContinue){
            hideKeyBoard()
            getEmailDetails()
        }else if (view===txtSignUp){
            hideKeyBoard()
            callAPIForSignUp()
        }else if (view===txtSignIn){
            hideKeyBoard()
            callAPIForSignIn()
        }else if (view===txtForgotpass){
            // On RESULT_OK, forgotPasswordLauncher resets the panel back to the social-login
            // state.
            val i = Intent(this, ForgotPassword::class.java)
            forgotPasswordLauncher.launch(i)
        }
    }

    /**
     * Checks the in-page recipient field, adds the address to the saved suggestion list, and posts
     * it to fax_on_way. A blank field only shows a toast; an invalid address turns the text red
     * and shows a toast, and no request is sent in either case.
     */
    private fun FaxSentApiCall() {
        val email = editRecEmailSent.text.toString().trim { it <= ' ' }
        if (!email.isEmpty()) {
            val getPattern =
                "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+"
            if (!email.matches(getPattern.toRegex())) {
                try {
                    editRecEmailSent.setTextColor(ContextCompat.getColor(this, R.color.red))
                    Toast.makeText(this, resources.getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()
                } catch (exception: Exception) {
                }
            } else {
                hideKeyBoard(editRecEmailSent)
                editRecEmailSent.setTextColor(ContextCompat.getColor(this, R.color.white))
                val Myarraylist = sp.getString("arraylist", "")
                val Iarray = Regex(",").split(Myarraylist!!, 0).toTypedArray()
                val sb = StringBuilder()
                for (i in Iarray) {
                    sb.append(i)
                    sb.append(",")
                }
                val result: String = sb.toString()
                // The contains test runs on the joined string, so an address that is already
                // present is not appended again; in that case the stored value keeps its trailing
                // comma.
                if (result.contains(email)) {
                } else {
                    sb.append(email)
                }
                val editor = sp.edit()
                editor.putString("arraylist", sb.toString())
                // commit writes synchronously, so the suggestion watchers see the new entry on
                // their next keystroke.
                editor.commit()
                val APIURL = "https://www.docsender.example/live/api_v3/outbound/fax_on_way"
                Utils.Log("URL", "URL", APIURL)
                // The plain parameters are turned into JSON, AES-encrypted by Utils, URL-encoded,
                // and sent as the single "data" field. The reply comes back to onTaskComplete
                // under the faxOnWay id.
                val params2 : MutableMap<String?, String?> = HashMap()
                params2["email"] = email
                params2["faxStatus"] = "queue"
                Utils.Log("outbound/fax_on_way", "Params", params2.toString())
                val param_encrpt = JSONObject(params2 as Map<*, *>)
                var encrypt_param: String? = null
                try {
                    encrypt_param = URLEncoder.encode(Utils.aes256Encryption(param_encrpt.toString()), "utf-8")
                    val encrypt_param_map: MutableMap<String?, String?> = HashMap()
                    encrypt_param_map["data"] = encrypt_param
                    Utils.Log("outbound/fax_on_way", "Params", encrypt_param_map.toString())
                    requestListener!!.makeRequest_with_header(Constant.Post,
                        APIURL,
                        encrypt_param_map,
                        faxOnWay)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                Utils.Loge("arraylist", "...$sb.....$Iarray")
            }
        }else {
            Toast.makeText(this, resources.getString(R.string.e_blank), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Does the same job as FaxSentApiCall but reads and colors the bottom-sheet field. It resets
     * the text to black rather than white to suit the sheet's layout.
     */
    private fun FaxSentApiCallBottom() {
        val email = editRecEmailNotifybottom!!.text.toString().trim { it <= ' ' }
        if (!email.isEmpty()) {
            val getPattern =
                "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\." + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+"
            // Uses the same address pattern as FaxSentApiCall, so both forms accept and reject the
            // same input.
            if (!email.matches(getPattern.toRegex())) {
                try {
                    editRecEmailNotifybottom!!.setTextColor(ContextCompat.getColor(this, R.color.red))
                    Toast.makeText(this,
                        resources.getString(R.string.invalid_email),
                        Toast.LENGTH_SHORT).show()
                } catch (exception: Exception) {
                }
            } else {
                hideKeyBoard(editRecEmailNotifybottom)
                editRecEmailNotifybottom!!.setTextColor(ContextCompat.getColor(this, R.color.black))
                // Adds to the same "arraylist" history in the same comma-led format, so addresses
                // entered in either form are suggested in both.
                val Myarraylist = sp.getString("arraylist", "")
                val Iarray = Regex(",").split(Myarraylist!!, 0).toTypedArray()
                val sb = StringBuilder()
                for (i in Iarray) {
                    sb.append(i)
                    sb.append(",")
                }
                val result: String = sb.toString()
                if (result.contains(email)) {
                } else {
                    sb.append(email)
                }
                val editor = sp.edit()
                editor.putString("arraylist", sb.toString())
                editor.commit()
                val APIURL = "https://www.docsender.example/live/api_v3/outbound/fax_on_way"
                Utils.Log("URL", "URL", APIURL)
                val params2 : MutableMap<String?, String?> = HashMap()
                params2["email"] = email
                params2["faxStatus"] = "queue"
                Utils.Log("outbound/fax_on_way", "Params", params2.toString())
                val param_encrpt = JSONObject(params2 as Map<*, *>)
                var encrypt_param: String? = null
                try {
                    encrypt_param = URLEncoder.encode(Utils.aes256Encryption(param_encrpt.toString()), "utf-8")
                    val encrypt_param_map: MutableMap<String?, String?> = HashMap()
                    encrypt_param_map["data"] = encrypt_param
                    Utils.Log("outbound/fax_on_way", "Params", encrypt_param_map.toString())
                    requestListener!!.makeRequest_with_header(Constant.Post,
                        APIURL,
                        encrypt_param_map,
                        faxOnWay)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                Utils.Loge("arraylist", "...$sb.....$Iarray")
            }
        }else {
            Toast.makeText(this, resources.getString(R.string.e_blank), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Starts the animation, shows the first delivery estimate, starts the 10-second refresh,
     * focuses the recipient field, and attaches the suggestion watcher. It is called from onCreate
     * and again after a failed fax_on_way alert is dismissed.
     */
    private fun faxSentProgress() {
        startAnimation()
        val am_pm_format = SimpleDateFormat("h:mm a", Locale.getDefault())
        val timerDate = Calendar.getInstance()
        // Example: with a file_size of "500" the estimate is now plus 5 minutes, so at 3:58 PM the
        // text reads "4:03 pm". With the default "100", 2 minutes are added.
        if (fileSizeKb < 101) {
            timerDate.add(Calendar.MINUTE, 2)
        } else if (fileSizeKb <=1024) {
            timerDate.add(Calendar.MINUTE, 5)
        } else {
            timerDate.add(Calendar.MINUTE, 7)
        }
        val formattedTime = am_pm_format.format(timerDate.time)
        // SimpleDateFormat's "a" gives "AM" or "PM" in English locales; these are lowered for
        // display. Other locales' markers pass through unchanged.
        val currentTime = formattedTime.replace("AM", "am").replace("PM", "pm")
        Utils.Loge("currentTime", "$formattedTime.......$currentTime")
        updateTimeEmail()
        txtDeliveryTime.setText(
            resources.getString(R.string.delivery_txt_more).toString() + " " + currentTime)
        editRecEmailSent.requestFocus()
        // The 2250 ms delay lets the screen and animation settle before the soft keyboard is
        // requested.
        showKeyboard(editRecEmailSent, 2250)
        // On every edit, this rebuilds the dropdown from saved addresses that start with the typed
        // text, ignoring case. It runs alongside the alpha watcher added in onCreate.
        editRecEmailSent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val email = s.toString().trim { it <= ' ' }
                editRecEmailSent.setTextColor(ContextCompat.getColor(this@ShowFaxStatus, R.color.white))
                var myList = listOf<String>()
                val adds: MutableList<String> = ArrayList()
                val strNumber = sp.getString("arraylist", "")
                // "[]" and "" both mean there is no history; in that case myList stays empty and
                // the else branch below runs.
                if (strNumber.equals("[]", ignoreCase = true) || strNumber.equals("",
                        ignoreCase = true)
                ) {
                } else {
                    // Stored addresses begin with a separator
                    val trimmed = strNumber!!.substring(1, strNumber.length)
                    myList = Regex(",").split(trimmed, 0)
                    adds.addAll(myList)
                }
                val testArray = myList
                val tempArray: MutableList<String> = ArrayList()

                if (!testArray.isEmpty()) {
                    for (value in testArray) {
                        if (value.toLowerCase().startsWith(s.toString().toLowerCase())) {
                            tempArray.add(value)
                        }
                    }

                    val newArray = tempArray.toTypedArray<String>();
                    if (newArray.size > 0) {
                        // The dropdown height grows with the number of matches and stops growing
                        // at four or more: 1 gives 30sdp, 2 gives 60sdp, 3 gives 90sdp, and 4 or
                        // more give 120sdp.
                        if (newArray.size > 3) {
                            editRecEmailSent.setDropDownHeight(resources.getDimension(R.dimen._120sdp).toInt())
                        } else if (newArray.size > 2) {
                            editRecEmailSent.setDropDownHeight(resources.getDimension(R.dimen._90sdp).toInt())
                        } else if (newArray.size > 1) {
                            editRecEmailSent.setDropDownHeight(resources.getDimension(R.dimen._60sdp).toInt())
                        } else {
                            editRecEmailSent.setDropDownHeight(resources.getDimension(R.dimen._30sdp).toInt())
                        }
                        // A new adapter is built on each keystroke. Passing this activity as the
                        // listener sends row taps to onEmailClick. When nothing matches, the
                        // previous adapter stays attached.
                        adapterEmail = CommonAdapterEmail(this@ShowFaxStatus,
                            R.layout.email_addressbook,
                            newArray, this@ShowFaxStatus)
                        editRecEmailSent.setAdapter(adapterEmail)
                        adapterEmail!!.notifyDataSetChanged()
                    }
                } else {
                    // With no saved history, the separate suggestion list view is hidden instead.
                    listEmailAddressNotify!!.setVisibility(View.GONE)
                }
                Utils.Loge("arraylist", "...")
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }
        })
    }

    /**
     * Gives the bottom sheet's field the same suggestion behavior as faxSentProgress, with a
     * shorter 1000 ms keyboard delay and black text.
     */
    private fun faxSentProgressNotify() {
        editRecEmailNotifybottom!!.requestFocus()
        showKeyboard(editRecEmailNotifybottom!!, 1000)
        editRecEmailNotifybottom!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                editRecEmailNotifybottom!!.setTextColor(ContextCompat.getColor(this@ShowFaxStatus,
                    R.color.black))
                var myList = listOf<String>()
                val adds: MutableList<String> = ArrayList()
                val strNumber = sp.getString("arraylist", "")
                if (strNumber.equals("[]", ignoreCase = true) || strNumber.equals("",
                        ignoreCase = true)
                ) {
                } else {
                    // Stored addresses begin with a separator
                    val trimmed = strNumber!!.substring(1, strNumber.length)
                    myList = Regex(",").split(trimmed, 0)
                    adds.addAll(myList)
                }
                val testArray = myList
                val tempArray: MutableList<String> = ArrayList()

                // Filtering and dropdown sizing follow the same rules as in faxSentProgress,
                // including the 30/60/90/120sdp steps.
                if (!testArray.isEmpty()) {
                    for (value in testArray) {
                        if (value.toLowerCase().startsWith(s.toString().toLowerCase())) {
                            tempArray.add(value)
                        }
                    }
                    val newArray = tempArray.toTypedArray<String>();
                    if (newArray.size > 0) {
                        if (newArray.size > 3) {
                            editRecEmailNotifybottom!!.setDropDownHeight(resources.getDimension(R.dimen._120sdp).toInt())
                        } else if (newArray.size > 2) {
                            editRecEmailNotifybottom!!.setDropDownHeight(resources.getDimension(R.dimen._90sdp).toInt())
                        } else if (newArray.size > 1) {
                            editRecEmailNotifybottom!!.setDropDownHeight(resources.getDimension(R.dimen._60sdp).toInt())
                        } else {
                            editRecEmailNotifybottom!!.setDropDownHeight(resources.getDimension(R.dimen._30sdp).toInt())
                        }
                        adapterEmail = CommonAdapterEmail(this@ShowFaxStatus,
                            R.layout.email_addressbook,
                            newArray, this@ShowFaxStatus)
                        editRecEmailNotifybottom!!.setAdapter(adapterEmail)
                        adapterEmail!!.notifyDataSetChanged()
                    }
                } else {
                    listEmailAddressNotify!!.setVisibility(View.GONE)
                }
                Utils.Loge("arraylist", "...")
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int,
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int,
            ) {
            }
        })
    }

    // Refreshes the estimated delivery time every 10 seconds
    fun updateTimeEmail() {
        // Removing any pending runnable before a new handler replaces the old one keeps repeated
        // calls from starting parallel refresh loops.
        updaterEmail?.let { timerHandlerEmail?.removeCallbacks(it) }
        timerHandlerEmail = Handler(Looper.getMainLooper());
        updaterEmail = Runnable {

            val am_pm_format = SimpleDateFormat("h:mm a", Locale.getDefault())
            val timerDate = Calendar.getInstance()
            if (fileSizeKb < 101) {
                timerDate.add(Calendar.MINUTE, 2)
            } else if (fileSizeKb <=1024) {
                timerDate.add(Calendar.MINUTE, 5)
            } else {
                timerDate.add(Calendar.MINUTE, 7)
            }
            var currentTime = am_pm_format.format(timerDate.time)
            currentTime = currentTime.replace("AM", "am").replace("PM", "pm")
            txtDeliveryTime.setText(resources.getString(R.string.delivery_txt_more).toString() + " " + currentTime)
            // The runnable posts itself again every 10000 ms, so it keeps running until onDestroy
            // removes it.
            timerHandlerEmail!!.postDelayed(updaterEmail!!, 10000)
        }
        // The first run is posted right away, so the text is refreshed on the next pass of the
        // main loop and then every 10 seconds.
        timerHandlerEmail!!.post(updaterEmail!!)
    }

    override fun onDestroy() {
        // Stops the self-posting runnable so it does not keep touching txtDeliveryTime after the
        // activity is destroyed.
        updaterEmail?.let { timerHandlerEmail?.removeCallbacks(it) }
        super.onDestroy()
    }

    /**
     * Hides the keyboard through the given view's window token and then through whichever view has
     * focus. A null view or focus throws inside its own try, which is caught and printed, so the
     * other attempt still runs.
     */
    fun hideKeyBoard(v: View?) {
        try {
            val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val view = this.currentFocus
        try {
            val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view!!.windowToken, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startAnimation() {
        // Playback starts 100 ms after the call, on the main thread, rather than at once.
        Handler(Looper.getMainLooper()).postDelayed({ faxSentAnimation!!.playAnimation() }, 100)
    }

    /**
     * Back closes the bottom sheet if it is showing and otherwise finishes the activity. It
     * returns false for Back and passes every other key to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomNotifyDialog.isShowing) {
                bottomNotifyDialog.dismiss()
            } else {
                finish()
            }
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * Receives every RequestListener reply. It first unwraps the reply, then dismisses the current
     * progress dialog, then branches on int_task_type: faxOnWay, call_email, call_signup and
     * call_signin each parse a "status" and a "message" object holding "title" and "desc".
     */
    override fun onTaskComplete(response1: String, int_task_type: Int) {
        var response = response1
        try {
            var jobj: JSONObject? = null
            // A normal reply is a JSON object whose "data" field is URL-decoded and then
            // AES-decrypted. If the outer parse fails, for example when the reply is the plain
            // string "error", response keeps its raw value and the branches below test for it.
            jobj = JSONObject(response.trim { it <= ' ' })
            response = URLDecoder.decode(jobj.getString("data"), "utf-8")
            response = try {
                Utils.aes256Decription(response)
            } catch (jsonException: JSONException) {
                jsonException.printStackTrace()
                response
            } catch (unsupportedEncodingException: UnsupportedEncodingException) {
                unsupportedEncodingException.printStackTrace()
                response
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // The dialog is dismissed before any branch, so every request type clears its overlay when
        // its reply arrives.
        if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
        if (int_task_type == faxOnWay) {
            bottomNotifyDialog.dismiss()
            Utils.Loge("outbound/fax_on_way", "response $response")
            // For an "error" reply, the toast depends on CheckInternet: with a connection it
            // reports that the server is not responding, and without one it reports no internet.
            if (response.equals("error", ignoreCase = true)) {
                if (connection!!.CheckInternet()) Toast.makeText(this,
                    resources.getString(R.string.not_responding),
                    Toast.LENGTH_SHORT).show() else Toast.makeText(this,
                    resources.getString(R.string.no_internet),
                    Toast.LENGTH_SHORT).show()
            } else {
                if (StringUtils.isNotEmpty(response)) {
                    var jObj: JSONObject? = null
                    try {
                        jObj = JSONObject(response)
                        Utils.Loge("outbound/fax_on_way", response)
                        val status = jObj.getInt("status")
                        val json_message = jObj.getJSONObject("message")
                        val message = json_message.getString("desc")
                        val title = json_message.getString("title")
                        // On status 1 the activity returns RESULT_OK with status, desc, title and
                        // selected_position 2 for the caller to act on.
                        if (status == 1) {
                            val data = Intent()
                            data.putExtra("status", status)
                            data.putExtra("desc", message)
                            data.putExtra("title", title)
                            data.putExtra("selected_position", 2)
                            setResult(RESULT_OK, data)
                            finish()
                        } else {
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(title)
                            builder.setMessage(message)
                            builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                                dialog.dismiss()
                            }
                            val dialog = builder.create()
                            dialog.show()
                            // After a failure alert is dismissed, faxSentProgress runs again,
                            // which refocuses the in-page field and reopens the keyboard.
                            dialog.setOnDismissListener {
                                it.dismiss()
                                faxSentProgress()
                            }
                        }
                    } catch (e: Exception) {
                        // Any parse failure in this branch closes the screen with RESULT_CANCELED.
                        setResult(RESULT_CANCELED)
                        finish()
                        e.printStackTrace()
                    }
                }
            }
        } else if (int_task_type == call_email) {
            Utils.Loge("user/sign_in", "$int_task_type....response   $response")
            if (StringUtils.isNotEmpty(response)) {
                if (response == "error") {
                   if (!isFinishing) AlertShow(resources.getString(R.string.Oops),
                        resources.getString(R.string.something))
                } else {
                    try {
                        val jsonObject = JSONObject(response)
                        val post_data_obj = jsonObject.getJSONObject("message")
                        val status_str = jsonObject.getInt("status")
                        val titleStr = post_data_obj.getString("title")
                        val descStr = post_data_obj.getString("desc")
                        // Opening a password form clears all three password fields, and the
                        // keyboard is shown 800 ms later so the newly visible field can take
                        // focus.
                        if (status_str == 1) {
                            txtSubTitle.text = resources.getString(R.string.signup_message)
                            linearSocial.visibility = View.GONE
                            linearsignup.visibility = View.VISIBLE
                            constraintPassword.visibility = View.VISIBLE
                            linearsignin.visibility = View.GONE
                            txtForgotpass.visibility = View.GONE
                            editPassword.text.clear()
                            editConfirmPasssword.text.clear()
                            editPasswordsignin.text.clear()
                            editPassword.requestFocus()
                            editPassword.setSelection(0)
                            showKeyboard(editPassword, 800)
                        } else {
                            // Only the last element of "data" is kept. The loop overwrites
                            // jsonObject1 each time, and with an empty array it stays an empty
                            // JSONObject.
                            val json_data = jsonObject.getJSONArray("data")
                            val jsonlength = json_data.length()
                            var jsonObject1: JSONObject? = JSONObject()
                            for (i in 0 until jsonlength) {
                                jsonObject1 = json_data.getJSONObject(i)
                            }
                            val code = jsonObject1!!.optString("errorSignIn")
                            val code2 = jsonObject1.optString("errorPassword")
                            // optString returns "" when a key is absent, so a missing
                            // "errorSignIn" fails the "12012" test and ends in the alert. "12012"
                            // together with "12017" opens sign-up; "12012" with anything else
                            // opens sign-in.
                            if (code != null) {
                                if (code.equals("12012", ignoreCase = true)) {
                                    if (code2 != null && code2.equals("12017", ignoreCase = true)) {
                                        txtSubTitle.text = resources.getString(R.string.signup_message)
                                        linearSocial.visibility = View.GONE
                                        linearsignup.visibility = View.VISIBLE
                                        constraintPassword.visibility = View.VISIBLE
                                        linearsignin.visibility = View.GONE
                                        txtForgotpass.visibility = View.GONE
                                        editPassword.text.clear()
                                        editConfirmPasssword.text.clear()
                                        editPasswordsignin.text.clear()
                                        editPassword.requestFocus()
                                        editPassword.setSelection(0)
                                        showKeyboard(editPassword, 800)
                                    } else {
                                        txtSubTitle.text = resources.getString(R.string.signin_message)
                                        linearSocial.visibility = View.GONE
                                        linearsignin.visibility = View.VISIBLE
                                        txtForgotpass.visibility = View.VISIBLE
                                        linearsignup.visibility = View.GONE
                                        constraintPassword.visibility = View.GONE
                                        editPassword.text.clear()
                                        editConfirmPasssword.text.clear()
                                        editPasswordsignin.text.clear()
                                        editPasswordsignin.requestFocus()
                                        editPasswordsignin.setSelection(0)
                                        showKeyboard(editPasswordsignin, 800)
                                    }
                                } else {
                                    AlertShow_new(titleStr, descStr, 0)
                                }
                            } else {
                                AlertShow_new(titleStr, descStr, 0)
                            }
                        }
                    } catch (e: JSONException) {
                        result = ""
                        e.printStackTrace()
                    }
                }
            }
        } else if (int_task_type == call_signup) {
            Utils.Loge("user/sign_in", "$int_task_type....response   $response")
            if (StringUtils.isNotEmpty(response)) {
                if (response == "error") {
                    AlertShow(resources.getString(R.string.Oops),
                        resources.getString(R.string.something))
                } else {
                    try {
                        val jsonObject = JSONObject(response)
                        val post_data_obj = jsonObject.getJSONObject("message")
                        val status_str = jsonObject.getInt("status")
                        val titleStr = post_data_obj.getString("title")
                        val descStr = post_data_obj.getString("desc")
                        if (status_str == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextCompat.startForegroundService(
                                this,
                                Intent(
                                    this,
                                    GetFaxNumber::class.java)
                            ) else startService(Intent(this, GetFaxNumber::class.java))
                            // Constant.GUID and Constant.auth_key are static, so the values read
                            // here from the last "data" element apply to later requests made
                            // anywhere in the app.
                            val json_data = jsonObject.getJSONArray("data")
                            val jsonlength = json_data.length()
                            for (i in 0 until jsonlength) {
                                val jsonObject1 = json_data.getJSONObject(i)
                                Constant.GUID = jsonObject1.getString("user_id")
                                Constant.auth_key = jsonObject1.getString("auth_key")
                            }
                            // Stores mEmail with the MD5 password and marks the login as
                            // non-social, then sets Constant.mForceLogin to 1 before showing the
                            // recipient sheet.
                            cfun!!.StoreEmail(mEmail, Encpass, this)
                            val editor = sp.edit()
                            editor.putString("Social_login", "false")
                            editor.commit()
                            Constant.mForceLogin = 1
                            ShowNotifyAfterLogin()
                        } else {
                            val json_data = jsonObject.getJSONArray("data")
                            val jsonlength = json_data.length()
                            var jsonObject1: JSONObject? = null
                            for (i in 0 until jsonlength) {
                                jsonObject1 = json_data.getJSONObject(i)
                            }
                            val code = jsonObject1!!.getString("error_code")
                            if (code != null) {
                                // For error code "120105" the alert is called with position 0
                                // after the password fields have already been cleared here. Any
                                // other code passes position 1, and AlertShow_new clears the
                                // fields itself.
                                if (code.equals("120105", ignoreCase = true)) {
                                    editPassword.text.clear()
                                    editConfirmPasssword.text.clear()
                                    editPasswordsignin.text.clear()
                                    AlertShow_new(titleStr, descStr, 0)
                                } else {
                                    AlertShow_new(titleStr, descStr, 1)
                                }
                            } else {
                                AlertShow_new(titleStr, descStr, 1)
                            }
                        }
                    } catch (e: JSONException) {
                        result = ""
                        e.printStackTrace()
                    }
                }
            }
        } else if (int_task_type == call_signin) {
            Utils.Loge("user/sign_in", "$int_task_type....response   $response")
            if (StringUtils.isNotEmpty(response)) {
                if (response == "error") {
                    AlertShow(resources.getString(R.string.Oops),
                        resources.getString(R.string.something))
                } else {

                    try {
                        val jsonObject = JSONObject(response)
                        val post_data_obj = jsonObject.getJSONObject("message")
                        val status_str = jsonObject.getInt("status")
                        val titleStr = post_data_obj.getString("title")
                        val descStr = post_data_obj.getString("desc")

                        if (status_str == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ContextCompat.startForegroundService(
                                this,
                                Intent(
                                    this,
                                    GetFaxNumber::class.java)
                            ) else startService(Intent(this, GetFaxNumber::class.java))
                            val json_data = jsonObject.getJSONArray("data")
                            val jsonlength = json_data.length()
                            for (i in 0 until jsonlength) {
                                val jsonObject1 = json_data.getJSONObject(i)
                                Constant.GUID = jsonObject1.getString("user_id")
                                Constant.auth_key = jsonObject1.getString("auth_key")
                            }
                            cfun!!.StoreEmail(mEmail, Encpass, this)
                            val editor = sp.edit()
                            editor.putString("Social_login", "false")
                            editor.commit()
                            Constant.mForceLogin = 1
                            ShowNotifyAfterLogin()
                        } else {
                            val json_data = jsonObject.getJSONArray("data")
                            val jsonlength = json_data.length()
                            var jsonObject1: JSONObject? = null
                            for (i in 0 until jsonlength) {
                                jsonObject1 = json_data.getJSONObject(i)
                            }
                            val code = jsonObject1!!.getString("error_code")
                            if (code.equals("120105", ignoreCase = true)) {
                                editPassword.text.clear()
                                editConfirmPasssword.text.clear()
                                editPasswordsignin.text.clear()
                                AlertShow_new(titleStr, descStr, 0)
                            } else {
                                // Error "1256" saves the user_id, the auth_key and every
                                // "device_id" from "devices" into Constant's unlink fields.
                                // AlertForDisconnect then lets the user send them to
                                // device_unlink.
                                if (code.equals("1256", ignoreCase = true)) {
                                    Constant.unlink_user_id = jsonObject1.getString("user_id")
                                    Constant.unlink_auth_key = jsonObject1.getString("auth_key")
                                    val json_data1 = jsonObject1.getJSONArray("devices")
                                    val jsonlength1 = json_data1.length()
                                    for (i in 0 until jsonlength1) {
                                        val unlinkObject1 = json_data1.getJSONObject(i)
                                        val devive_name = unlinkObject1.getString("device_id")
                                        Constant.unlink_device_list.add(devive_name)
                                    }
                                    //Show alert for unlink device
                                    AlertForDisconnect(titleStr, descStr)
                                } else {
                                    AlertShow_new(titleStr, descStr, 1)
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
    }

    /**
     * Handles the keyboard's action key for each field. Enter or Done on the email field runs the
     * lookup, Next on the password field moves to the confirm field, Done on the confirm field
     * signs up, Done on the sign-in field signs in, and Done on the sheet's field submits. The
     * method always returns false so the IME's default handling also runs.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        try {
            if (v === editEmail) {
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    getEmailDetails()
                    return false
                }
            } else if (v === editPassword) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editConfirmPasssword.requestFocus()
                    // Puts the cursor after any text already in the confirm field.
                    editConfirmPasssword.setSelection(editConfirmPasssword.text.toString().length)
                    return false
                }
            } else if (v === editConfirmPasssword) {
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    callAPIForSignUp()
                    return false
                }
            } else if (v === editPasswordsignin) {
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    callAPIForSignIn()
                    return false
                }
            } else if (v === editRecEmailNotifybottom) {
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    FaxSentApiCallBottom()
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Patterns.EMAIL_ADDRESS is tested first, and an empty string does not match it. A blank field
     * therefore reaches the length check and gets the blank toast, while other non-matching text
     * gets the invalid-email toast.
     */
    private fun getEmailDetails() {
        mEmail = editEmail.text.toString().trim { it <= ' ' }
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            callAPIForEmail()
        } else if (mEmail.length == 0) {
            Toast.makeText(this, resources.getString(R.string.e_blank), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this,
                resources.getString(R.string.invalid_email),
                Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends only the email to sign_in and shows a non-cancelable progress overlay that
     * onTaskComplete dismisses. The login header variant of the request is used, with a tag naming
     * this screen.
     */
    private fun callAPIForEmail() {

        mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
        val APIURL = "https://www.docsender.example/live/api_v3/user/sign_in"

        val params2 : MutableMap<String?, String?> = HashMap()
        params2["email"] = mEmail
        params2["login_by"] = "iFax2"
        Utils.Log("user/sign_in", "Params", params2.toString())
        val param_encrpt = JSONObject(params2 as Map<*, *>)
        val encrypt_param: String
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        try {
            encrypt_param = URLEncoder.encode(Utils.aes256Encryption(param_encrpt.toString()),
                "utf-8")
            val encrypt_param_map: MutableMap<String?, String?> = HashMap()
            encrypt_param_map["data"] = encrypt_param
            requestListener!!.makeRequest_with_login_header(Constant.Post,
                APIURL,
                encrypt_param_map,
                call_email, "ShowStatus email")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Checks run in this order, and each failure shows its own alert: password blank, password
     * rule, confirm blank, confirm rule, mismatch, offline. The request goes out only when all of
     * them pass.
     */
    private fun callAPIForSignUp() {
        mPassword = editPassword.text.toString()
        mConfirmpassword = editConfirmPasssword.text.toString()
        // The hash is taken from the confirm field before validation; the mismatch check
        // guarantees it equals the password's hash whenever a request is sent.
        Encpass = EncryptPass(mConfirmpassword!!)
        try {
            if (mPassword!!.trim { it <= ' ' }.isEmpty()) {
                AlertShow(resources.getString(R.string.alert), resources.getString(R.string.p_blank))
            } else if (!validatePassword(mPassword!!.trim { it <= ' ' })) {
                showAlertDialog(this, resources.getString(R.string.alert),
                    getString(R.string.password_required_info))
            } else if (mConfirmpassword!!.trim { it <= ' ' }.isEmpty()) {
                AlertShow(resources.getString(R.string.alert), resources.getString(R.string.cnp_blank))
            } else if (!validatePassword(mConfirmpassword!!.trim { it <= ' ' })) {
                showAlertDialog(this, resources.getString(R.string.alert),
                    getString(R.string.password_required_info))
            } else if (!mPassword.equals(mConfirmpassword)) {
                AlertShow(resources.getString(R.string.alert),
                    resources.getString(R.string.p_notmatched2))
            } else {
                if (connection!!.CheckInternet()) {
                    mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
                    mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                    mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                    mPaymentProcess!!.setCancelable(false)
                    mPaymentProcess!!.show()

                    val APIURL = "https://www.docsender.example/live/api_v3/user/sign_in"
                    val editor = sp.edit()
                    // "Username" is saved before the request is sent, so it is stored even if
                    // sign-up later fails.
                    editor.putString("Username", mEmail)
                    editor.commit()

                    val params2 : MutableMap<String?, String?> = HashMap()
                    params2["email"] = mEmail
                    params2["password"] = Encpass!!
                    params2["login_by"] = "iFax2"
                    // Map minus key builds a copy without "password", so the log line omits the
                    // hash while the encrypted body still contains it.
                    Utils.Log("user/sign_in", "Params", (params2 - "password").toString())
                    val param_encrpt = JSONObject(params2 as Map<*, *>)
                    var encrypt_param: String
                    Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
                    try {
                        encrypt_param = URLEncoder.encode(Utils.aes256Encryption(param_encrpt.toString()),
                            "utf-8")
                        val encrypt_param_map: MutableMap<String?, String?> = HashMap()
                        encrypt_param_map["data"] = encrypt_param
                        requestListener!!.makeRequest_with_login_header(Constant.Post,
                            APIURL,
                            encrypt_param_map,
                            call_signup,
                            "ShowStatus signup")
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                } else {
                    AlertShow(resources.getString(R.string.alert),
                        resources.getString(R.string.no_internet))
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: PatternSyntaxException) {
            AlertShow(resources.getString(R.string.invalid_password),
                resources.getString(R.string.p_notsupported))
        }

    }

    /**
     * Requires at least one digit, one letter, and one of @#$%^&+=, no whitespace, and six or more
     * characters. For example, "abc12@" passes, while "abc123" fails because it has no symbol.
     */
    private fun validatePassword(password: String): Boolean {
        return Regex("^(?=.*[0-9])(?=.*[A-Za-z])(?=.*[@#\$%^&+=])(?=\\S+\$).{6,}$").find(password) != null
    }

    /**
     * Attached to both the password and the confirm field, so typing in either one redraws the
     * same four rule icons.
     */
    val commonTextWatcher: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            val password = s.toString()
            checkPasswordStrongness(password)
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * For each of four rules it shows a green check when the rule is met, a grey cross when the
     * text is empty, and a red cross otherwise. For example, "ab1" gives a red length icon, green
     * letter and number icons, and a red symbol icon.
     */
    private fun checkPasswordStrongness(password: String) {
        if (password.length >= 6) {
            imgSixCharacter.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_check_green, null))
        } else if (password.length == 0) {
            imgSixCharacter.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_close_grey, null))
        } else {
            imgSixCharacter.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_close_red, null))
        }
        if (containsLetter(password)) {
            imgOneLetter.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_check_green, null))
        } else if (password.length == 0) {
            imgOneLetter.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_close_grey, null))
        } else {
            imgOneLetter.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_close_red, null))
        }
        if (containsNumber(password)) {
            imgOneNumber.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_check_green, null))
        } else if (password.length == 0) {
            imgOneNumber.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_close_grey, null))
        } else {
            imgOneNumber.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_close_red, null))
        }
        if (containsSpecialCharacter(password)) {
            imgOneSpecialSymbol.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_check_green, null))
        } else if (password.length == 0) {
            imgOneSpecialSymbol.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_close_grey, null))
        } else {
            imgOneSpecialSymbol.setImageDrawable(ResourcesCompat.getDrawable(this.resources,
                R.drawable.ic_close_red, null))
        }
    }

    /**
     * Uses matches on the whole string, so the surrounding ".*" lets a letter anywhere count.
     */
    private fun containsLetter(s: String): Boolean {
        return s.matches(".*[a-zA-Z].*".toRegex())
    }

    private fun containsNumber(s: String): Boolean {
        return s.matches(".*\\d.*".toRegex())
    }

    /**
     * This symbol set is wider than the one validatePassword accepts. Only validatePassword
     * decides whether sign-up goes ahead.
     */
    private fun containsSpecialCharacter(s: String): Boolean {
        return s.matches(".*[!@#\$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?].*".toRegex())
    }

    // Rejects emoji: surrogate and other-symbol characters
    private val filter = InputFilter { source, start, end, dest, dstart, dend ->
        for (i in start until end) {
            // Character.getType on a single char reports each half of an emoji's surrogate pair as
            // SURROGATE, which is how pair-encoded emoji are caught.
            try {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    // Returning "" drops the whole inserted chunk, not just the offending
                    // character. Pasting "hi😀" therefore inserts nothing.
                    return@InputFilter ""
                }
            } catch (e: Exception) {
                return@InputFilter ""
            }
        }
        // Returning null keeps the input exactly as typed.
        null
    }

    /**
     * A shortcut that uses a "got it" button which simply dismisses the dialog.
     */
    private fun showAlertDialog(context: Context?, title: String?, message: String?) {
        showAlertDialog(context, title, message, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }, context!!.getString(R.string.gotit))
    }

    /**
     * Builds a dialog that cannot be cancelled by Back or by touching outside, so only the
     * positive button closes it. A failure in show is caught and printed.
     */
    private fun showAlertDialog(context: Context?, title: String?, message: String?, positiveListener: DialogInterface.OnClickListener?, positiveText: String) {
        val builder = AlertDialog.Builder(context!!, R.style.MyDialogThemePassword)
        builder.setTitle(title)
        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.white30))
        val spannablestr: Spannable = SpannableStringBuilder(message)
        // The span covers the whole message and sets its color; a null message throws at this !!.
        spannablestr.setSpan(foregroundColorSpan, 0, message!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setMessage(spannablestr)
        builder.setPositiveButton(positiveText, positiveListener)
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * On RESULT_OK from ForgotPassword, the panel returns to its first state with only the
     * social-login row visible, so the user starts again from the email step.
     */
    private val forgotPasswordLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            linearSocial!!.visibility = View.VISIBLE
            linearsignin!!.visibility = View.GONE
            txtForgotpass!!.visibility = View.GONE
            linearsignup!!.visibility = View.GONE
            constraintPassword!!.visibility = View.GONE
        }
    }
    /**
     * Returns early while the activity is finishing, because showing a dialog on a finishing
     * activity can fail with a bad window token.
     */
    private fun AlertShow(title: String?, s: String?) {
        if (isFinishing) return
        val builder1 = AlertDialog.Builder(this@ShowFaxStatus)
        builder1.setTitle(title)
        builder1.setMessage(s)
        builder1.setPositiveButton(this@ShowFaxStatus.resources.getString(R.string.ok)
        ) { dialog, which -> dialog.dismiss() }
        val alert11 = builder1.create()
        alert11.show()
    }

    /**
     * Only an empty password is rejected here; unlike sign-up, there is no rule check and no
     * connectivity check before the progress overlay appears and the request is sent.
     */
    private fun callAPIForSignIn() {

        mPasswordSignin = editPasswordsignin.text.toString()
        Encpass = EncryptPass(mPasswordSignin!!)
        if (mPasswordSignin.equals("", ignoreCase = true)) {
            AlertShow(resources.getString(R.string.invalid_password),
                resources.getString(R.string.p_blank))
        } else {
            mPaymentProcess = Dialog(this@ShowFaxStatus,
                R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.window!!
                .setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()
            val APIURL = "https://www.docsender.example/live/api_v3/user/sign_in"
            val editor = sp.edit()
            editor.putString("Username", mEmail)
            editor.commit()

            val params2: MutableMap<String?, String?> = HashMap()
            params2["email"] = mEmail
            params2["password"] = Encpass!!
            params2["login_by"] = "iFax2"
            Utils.Log("user/sign_in", "Params", (params2 - "password").toString())
            val param_encrpt = JSONObject(
                params2 as Map<*, *>)
            var encrypt_param: String
            Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
            try {
                encrypt_param = URLEncoder.encode(Utils.aes256Encryption(
                    param_encrpt.toString()), "utf-8")
                val encrypt_param_map: MutableMap<String?, String?> = HashMap()
                encrypt_param_map["data"] = encrypt_param
                requestListener!!.makeRequest_with_login_header(Constant.Post, APIURL, encrypt_param_map, call_signin, "ShowStatus login" )
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the lowercase hex MD5 digest of the password's bytes, which is always 32 characters.
     * It returns "" if MD5 is unavailable.
     */
    fun EncryptPass(pass: String): String {
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(pass.toByteArray())
            val byteData = md.digest()
            val sb = StringBuffer()
            // Adding 0x100 and dropping the first digit pads each byte to two hex digits. For
            // example, 0x0a becomes 0x10a, which gives "10a" and then "0a".
            for (i in byteData.indices) sb.append(Integer.toString((byteData[i].toInt() and 0xff) + 0x100,
                16).substring(1))
            return sb.toString()
        } catch (nsae: NoSuchAlgorithmException) {
            nsae.printStackTrace()
        }
        return ""
    }

    //region Unlink Device Alert
    private fun AlertForDisconnect(title: String?, msg: String?) {
        // Cancel only closes the prompt and leaves the unlink data in Constant untouched;
        // Disconnect sends it to device_unlink.
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(msg)
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, which ->
            dialog.dismiss()
            //Don't Unlink device
        }
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.disconnect_devices)) { dialog, which ->
            dialog.dismiss()
            DisconnectingDevices()
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Sends the saved device ids to device_unlink through a direct Volley request instead of
     * RequestListener, showing a progress overlay first. The unlink headers come from
     * Utils.Unlink_header.
     */
    private fun DisconnectingDevices() {
        if (!isFinishing) {
            mPaymentProcess = Dialog(this@ShowFaxStatus,
                R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.window!!
                .setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()
            //create a parameter for device unlink
            val APIURL = "https://www.docsender.example/live/api_v3/user/device_unlink"
            Utils.Log("URL", "URL", APIURL)
            val params2: MutableMap<String, String> = java.util.HashMap()
            Utils.Loge(
                "unlink_device_list",
                Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", "")
            )
            // Turns the list's toString into a plain comma list by stripping the brackets and
            // spaces; for example, [d1, d2] becomes "d1,d2".
            params2["unlink_ids"] =
                Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", "")
            Utils.Log("user/device_unlink", "Params", params2.toString())
            makeStringReq_disconnect_service(Constant.Post, APIURL, params2)
        }
    }

    /**
     * Builds a Volley POST whose form fields come from getParams and whose headers come from
     * Utils.Unlink_header. Both the success and the error callback reset Constant's unlink fields,
     * so a second attempt has to go through sign-in again.
     */
    fun makeStringReq_disconnect_service(
        method: Int,
        URL: String?,
        params1: Map<String, String>
    ) {
        val params2: MutableMap<String, String> = HashMap()
        val strReq: StringRequest = object : StringRequest(
            method, URL,
            Response.Listener<String?> { response ->
                var encrypt_response: String? = response
                if (!isFinishing) {

                    var jobj: JSONObject? = null
                    try {
                        // The reply is unwrapped the same way as in onTaskComplete. If parsing
                        // fails, encrypt_response keeps the raw body.
                        jobj = JSONObject(encrypt_response)
                        encrypt_response = URLDecoder.decode(jobj.getString("data"), "utf-8")
                        encrypt_response = Utils.aes256Decription(encrypt_response)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (unsupportedEncodingException: UnsupportedEncodingException) {
                        unsupportedEncodingException.printStackTrace()
                    }
                    Utils.Log("user/device_unlink", "Response", encrypt_response)
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    // On success the unlink state and the stored first and last names are cleared
                    // only while the activity is still alive. The error path clears the unlink
                    // state before checking isFinishing.
                    Constant.unlink_device_list.clear()
                    Constant.unlink_auth_key=""
                    Constant.unlink_user_id= ""
                    val editor = sp!!.edit()
                    editor.putString("firstname", "")
                    editor.putString("lastname", "")
                    editor.commit()
                    try {
                        // Shows the server's title and desc. A reply that does not parse is
                        // ignored silently after the overlay has been dismissed.
                        val jObj = JSONObject(encrypt_response)
                        val json_message = jObj.getJSONObject("message")
                        val status = jObj.getInt("status")
                        val message = json_message.getString("desc")
                        val title = json_message.getString("title")
                        AlertShow(title, message)
                    } catch (e: JSONException) {
                    }
                }
            },
            Response.ErrorListener { error ->
                Constant.unlink_device_list.clear()
                Constant.unlink_auth_key=""
                Constant.unlink_user_id= ""
                // When the activity is still alive, the error path dismisses the overlay, shows a
                // generic toast, and sends the status code and error text to
                // Utils.makeRequestErrorLog.
                if (!isFinishing) {
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    VolleyLog.d("TAG", "Error: " + error.message)
                    Toast.makeText(this@ShowFaxStatus,
                        resources.getString(R.string.something),
                        Toast.LENGTH_SHORT).show()
                    var device_info = ""
                    if (error != null) {
                        if (error.networkResponse != null) device_info =
                            device_info + error.networkResponse.statusCode
                        if (error.message != null) device_info = device_info + ", " + error.message
                        device_info = "$device_info, $error"
                    }
                    Utils.makeRequestErrorLog(1, URL, params2, device_info, this@ShowFaxStatus)
                }
            }
        ) {
            // For a POST, Volley encodes this map as the form body, so the unlink_ids parameter is
            // sent as a form field.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return params1
            }

            override fun getHeaders(): MutableMap<String, String> {
                return Utils.Unlink_header()
            }
        }
        strReq.setShouldCache(false)
        // Volley's DefaultRetryPolicy adds the current timeout times the backoff multiplier after
        // each retry. With 120 s, 3 retries and 1.0, the attempts wait 120, 240, 480 and 960
        // seconds.
        val socketTimeout = 120000 // 2 minutes
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            3,
            1.0f
        )
        strReq.retryPolicy = policy
        // The request is queued through the application-wide controller; if getInstance returns
        // null, nothing is sent.
        val ApiCall = ApplicationController.getInstance()
        ApiCall?.addToRequestQueue(strReq)
    } //endregion

    /**
     * A position of 1 clears all three password fields before the alert is shown; any other value
     * leaves them as they are.
     */
    private fun AlertShow_new(title: String, msg: String, position: Int) {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(title)
            builder.setMessage(msg)
            if (position == 1) {
                editPassword.text.clear()
                editConfirmPasssword.text.clear()
                editPasswordsignin.text.clear()
            }
            builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Fills the in-page recipient field with the tapped address plus a trailing space and puts the
     * cursor at the end. The submit paths trim that space before validating.
     */
    override fun onEmailClick(itemView: View?, position: Int, selected_email: String?) {
        editRecEmailSent.text.clear()
        editRecEmailSent.setText("$selected_email ")
        editRecEmailSent.requestFocus()
        editRecEmailSent.setSelection(editRecEmailSent.text.length)
        listEmailAddressNotify?.setVisibility(View.GONE)
    }

    /**
     * Hides the keyboard once through the focused view and once through each login field's window
     * token. Each attempt has its own try, so one failure does not stop the rest.
     */
    fun hideKeyBoard() {
        val view = this.currentFocus
        try {
            val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view!!.windowToken, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editEmail.windowToken, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editPassword.windowToken, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editConfirmPasssword.windowToken, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editPasswordsignin.windowToken, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Waits i milliseconds before requesting the keyboard, so the field has time to be laid out
     * and focused. SHOW_IMPLICIT lets the system decline if it decides the keyboard was not
     * explicitly requested.
     */
    private fun showKeyboard(edittext: EditText, i: Int) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            val keyboard: InputMethodManager =
                getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.showSoftInput(edittext,
                InputMethodManager.SHOW_IMPLICIT)
        }, i.toLong())
    }

    /**
     * Counts one sent fax for each creation of this screen and starts the StartRating service on
     * certain counts.
     */
    private fun showRate() {
        SENTFAX = sp.getInt("sentfaxcount", 0)

        val editor = sp!!.edit()
        val count: Int = SENTFAX + 1
        editor.putInt("sentfaxcount", count)
        editor.commit()
        SENTFAX = sp.getInt("sentfaxcount", 0)
        Utils.Loge(
            "ShowFaxStatus",
            "$SENTFAX SENTFAX isRateShow "
        )

        // Triggers on the first count and on every fifth: 1, 5, 10, 15, and so on.
        if (SENTFAX % 5 == 0 || SENTFAX == 1) {
            startService(Intent(this@ShowFaxStatus, StartRating::class.java))
        }
    }

    companion object {
        private const val REQUEST_CODE_LOGIN = 110
    }
}
