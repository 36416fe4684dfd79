/*
 * Runs an email account screen in three steps. The user enters an email, and a request carrying
 * only that email lets the server choose between a sign-up panel (password, confirmation and a
 * strength checklist) and a sign-in panel (one password and a forgot-password link). Social
 * buttons instead launch separate login activities, whose results come back through
 * resultLauncherCodeLogin. Replies to the three RequestListener calls return through
 * onTaskComplete, which branches on the tag each call was sent with; the device_unlink request
 * goes through Volley and is handled by its own callbacks. On success the GetFaxNumber service
 * starts, RESULT_OK is set and the activity finishes, and the toolbar title tells onKeyDown which
 * step is on screen.
 */
package fax.app

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.services.GetFaxNumber

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.regex.PatternSyntaxException

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click, editor-action and APITaskListener callback, so each handler works
 * out its case by comparing the incoming view or task tag with fields of this class. A new control
 * or request therefore needs a new branch in the matching comparison chain.
 */
class ForceLoginActivity : AppCompatActivity(), View.OnClickListener,
    APITaskListener, TextView.OnEditorActionListener {
    /**
     * Created in onCreate, and used only to pass the email and password hash to StoreEmail after a
     * sign-up or sign-in succeeds.
     */
    var cfun: CreateFunction? = null
    /**
     * isNetON is checked before the social launches and CheckInternet before sign-up. The email
     * and sign-in requests are sent without either check.
     */
    var connection: CheckInternetConnection? = null

    /**
     * Sends the three sign_in requests, tagged call_email, call_signup or call_signin.
     * onTaskComplete branches on that same tag.
     */
    var requestListener: RequestListener? = null

    /**
     * Default shared preferences. They hold the Username that prefills the next launch, the
     * Social_login flag, and the firstname and lastname keys that the unlink reply blanks.
     */
    lateinit var sp: SharedPreferences
    /**
     * Read from the is_from extra. Only the value no_force adds the up arrow and lets the back key
     * leave. A missing extra stays null, and String?.equals reports null as not equal.
     */
    var isFrom: String? = null
    /**
     * Only matters together with no_force: the back key then sets result code 0, which is
     * RESULT_CANCELED, before leaving.
     */
    var isContactForce: Boolean = false

    lateinit var toolbar: Toolbar

    lateinit var cardGoogle: ImageView
    lateinit var cardMicrosoft: ImageView
    lateinit var editEmail: EditText
    lateinit var txtContinue: TextView
    lateinit var txtSignUp: TextView
    lateinit var txtSignIn: TextView
    lateinit var txtSubTitle: TextView

    lateinit var linearSocial: LinearLayout
    lateinit var linearsignup: LinearLayout
    lateinit var linearsignin: LinearLayout

    lateinit var constraintPassword: LinearLayout

    lateinit var imgSixCharacter: ImageView
    lateinit var imgOneLetter: ImageView
    lateinit var imgOneNumber: ImageView
    lateinit var imgOneSpecialSymbol: ImageView
    lateinit var txtForgotpass: TextView

    var relGoogle: LinearLayout? = null
    var relLinkedIn: LinearLayout? = null
    var relFacebook: LinearLayout? = null

    /**
     * One progress dialog is shared by every request. Starting a request replaces it with a new
     * non-cancelable Dialog, and the reply handler dismisses whatever instance the field holds at
     * that moment.
     */
    var mPaymentProcess: Dialog? = null

    /**
     * Set to an empty string when a reply fails JSON parsing. The onTaskComplete parameter has the
     * same name, so that code writes this.result.
     */
    var result: String? = null

    lateinit var editPassword: EditText
    lateinit var editConfirmPasssword: EditText
    lateinit var editPasswordsignin: EditText

    var checkbox: CheckBox? = null
    var textView: TextView? = null
    var textView1: TextView? = null

    /**
     * Starts empty, so getString returns an empty string when no Username is stored.
     * getEmailDetails later replaces it with the trimmed field text, which every request sends.
     */
    var mEmail: String? = ""

    var mPassword: String? = null

    var mPasswordSignin: String? = null

    var mConfirmpassword: String? = null
    /**
     * Lowercase hex MD5 of the last password submitted: 32 characters, or empty if MD5 is
     * unavailable. Sent as the password value and passed to StoreEmail.
     */
    var Encpass: String? = null

    /**
     * Tags that come back with each reply in onTaskComplete. The three values must stay distinct,
     * or the branch chain there cannot tell the replies apart.
     */
    var call_email = 233
    var call_signup = 234
    var call_signin = 235
    /**
     * Request code matched only in onActivityResult. The forgot-password screen itself is opened
     * through resultLauncherForgetPassword.
     */
    var forgotpassword: Int = 101

    var mTitle: String = ""
    var mSubTitle: String = ""
    var txtTitle: TextView? = null

    /**
     * The order of steps matters. The toolbar must be installed as the support action bar before
     * supportActionBar is read. init() must run before the Username prefill, because init assigns
     * editEmail, and the lateinit field would throw if read first. Setting the text fires the
     * email TextWatcher that init attached, so a valid saved address arrives with Continue already
     * enabled.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_login_dialog_new)

        // These three lookups are nullable casts, and init later dereferences them with !!. The
        // layout must therefore contain checkBox1, textView2 and textView1.
        checkbox = findViewById<View>(R.id.checkBox1) as CheckBox?
        textView = findViewById<View>(R.id.textView2) as TextView?
        textView1 = findViewById<View>(R.id.textView1) as TextView?

        toolbar = findViewById(R.id.toolbar_forcelogin)
        toolbar.title = resources.getString(R.string.fax_account)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        isFrom = intent.getStringExtra("is_from")
        isContactForce = intent.getBooleanExtra("isContactForce", false)

        // Only a non-forced entry gets an up arrow, which onOptionsItemSelected maps to
        // onBackPressed. SRC_ATOP with white tints the arrow to match the white title.
        if (isFrom.equals("no_force")) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            val upArrow = resources.getDrawable(R.drawable.ic_arrow_back_white)
            upArrow.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(upArrow)
        }

        // Preferences and helpers are built before init(), so the listeners wired there find them
        // set.
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        connection = CheckInternetConnection(this)
        cfun = CreateFunction(this)


        requestListener = RequestListener(this)


        init()

        // The saved Username wins when it holds any non-whitespace character. Otherwise the
        // address that callAPIForEmail kept in Constant.useremailll is used. For example, a stored
        // value of two spaces counts as blank and falls through.
        mEmail = sp.getString("Username", mEmail)
        if (StringUtils.isNotBlank(mEmail) && StringUtils.isNotEmpty(mEmail)) {
            editEmail.setText(mEmail)
        } else {
            editEmail.setText(Constant.useremailll)
        }
        // The caret is placed after the prefilled text, and the keyboard request waits 500 ms (see
        // showKeyboard).
        editEmail.requestFocus()
        editEmail.setSelection(editEmail.text.toString().length)
        showKeyboard(editEmail, 500)

        // Writes the email-step title and subtitle again after init, leaving the toolbar and
        // subtitle in the first-step state.
        toolbar.title = resources.getString(R.string.fax_account)
        txtSubTitle.text = resources.getString(R.string.login_message1)

        // On large and extra-large screens, text sizes are set in pixels taken from dimension
        // resources, so they follow the density-scaled values rather than the layout's defaults.
        if (isTablet) {

            editEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            editEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))

            txtSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtContinue.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtSignUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtSignIn.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtForgotpass.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))



            // Only cardGoogle gets the 220sdp width with 5sdp top and bottom margins;
            // cardMicrosoft keeps its layout values.
            val params = LinearLayout.LayoutParams(resources.getDimension(R.dimen._220sdp).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, resources.getDimension(R.dimen._5sdp).toInt(), 0, resources.getDimension(R.dimen._5sdp).toInt())

            cardGoogle.layoutParams = params

        }
    }


    /**
     * Binds every view, sets the email-step state and wires all listeners. Kotlin runs property
     * initializers such as commonTextWatcher during construction, so it is already non-null here,
     * even though it is declared lower in the class.
     */
    private fun init() {
        txtTitle = findViewById(R.id.txtTitle)
        txtSubTitle = findViewById(R.id.txtSubTitle)
        linearSocial = findViewById(R.id.linearSocial)

        relGoogle = findViewById(R.id.relGoogle)
        relLinkedIn = findViewById(R.id.relLinkedIn)
        relFacebook = findViewById(R.id.relFacebook)

        cardGoogle = findViewById(R.id.cardGoogle)
        cardMicrosoft = findViewById(R.id.cardMicrosoft)

        editEmail = findViewById(R.id.editEmail)
        txtContinue = findViewById(R.id.txtContinue)

        linearsignup = findViewById(R.id.linearsignup)
        editPassword = findViewById(R.id.editPassword)
        editConfirmPasssword = findViewById(R.id.editConfirmPasssword)

        txtSignUp = findViewById(R.id.txtSignUp)

        linearsignin = findViewById(R.id.linearsignin)
        editPasswordsignin = findViewById(R.id.editPasswordsignin)

        txtSignIn = findViewById(R.id.txtSignIn)
        txtContinue.isClickable = false
        txtSignIn.isClickable = false
        txtSignUp.isClickable = false

        txtForgotpass = findViewById(R.id.txtForgotpass)
        constraintPassword = findViewById(R.id.constraintPassword)

        imgSixCharacter = findViewById(R.id.imgSixCharacter)
        imgOneLetter = findViewById(R.id.imgOneLetter)
        imgOneNumber = findViewById(R.id.imgOneNumber)
        imgOneSpecialSymbol = findViewById(R.id.imgOneSpecialSymbol)



        // This visibility set is the email step. onKeyDown, resultLauncherForgetPassword and
        // onActivityResult restore the same set, and onTaskComplete switches to the sign-up or
        // sign-in set.
        linearSocial.visibility = View.VISIBLE
        linearsignin.visibility = View.GONE
        txtForgotpass.visibility = View.GONE
        linearsignup.visibility = View.GONE
        constraintPassword.visibility = View.GONE


        txtSubTitle.text = resources.getString(R.string.login_message1)

        // set click
        cardGoogle.setOnClickListener(this)
        cardMicrosoft.setOnClickListener(this)
        txtContinue.setOnClickListener(this)
        txtSignUp.setOnClickListener(this)
        txtSignIn.setOnClickListener(this)
        txtForgotpass.setOnClickListener(this)

        editEmail.setOnEditorActionListener(this)

        // The new-password field refreshes the checklist only when it gains focus. The
        // confirmation listener refreshes it on both gain and loss. Together with
        // commonTextWatcher on both fields, the icons show the rules for whichever field last
        // changed or changed focus.
        editPassword.setOnFocusChangeListener { v: View?, hasfocus: Boolean ->
            if (hasfocus) {
                checkPasswordStrongness(editPassword.text.toString().trim { it <= ' ' })
            }
        }
        editConfirmPasssword.setOnFocusChangeListener { v: View?, hasfocus: Boolean ->
            checkPasswordStrongness(editConfirmPasssword.text.toString().trim { it <= ' ' })
        }

        editPassword.setOnEditorActionListener(this)
        editConfirmPasssword.setOnEditorActionListener(this)
        editPasswordsignin.setOnEditorActionListener(this)


        // A tap calls requestFocus so that the focus listeners above run and the checklist
        // switches to this field.
        editPassword.setOnClickListener {
            editPassword.requestFocus()
        }
        editPassword.addTextChangedListener(commonTextWatcher)


        editConfirmPasssword.setOnClickListener {
            editConfirmPasssword.requestFocus()
        }
        editConfirmPasssword.addTextChangedListener(commonTextWatcher)

        checkbox!!.text = "I agree with "
        // The two policy labels open WebViewActivity with a url extra and a from tag of Privacy or
        // Terms.
        textView!!.isClickable = true
        textView1!!.isClickable = true
        textView!!.setOnClickListener { v: View? ->
            val intent1 = Intent(this@ForceLoginActivity, WebViewActivity::class.java)
            intent1.putExtra("url", "https://web.sample-app.example/policy_pdf/Privacy_Policy.html")
            intent1.putExtra("from", "Privacy")
            startActivity(intent1)
        }
        textView1!!.setOnClickListener { v: View? ->
            val intent = Intent(this@ForceLoginActivity, WebViewActivity::class.java)
            intent.putExtra("url", "https://web.sample-app.example/policy_pdf/Terms_of_Use.html")
            intent.putExtra("from", "Terms")
            startActivity(intent)
        }



        // Continue is coloured and made clickable only while the whole untrimmed text matches
        // Patterns.EMAIL_ADDRESS. A trailing space therefore greys the button, even though
        // getEmailDetails would trim it.
        editEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val email = s.toString()
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    txtContinue.alpha = 1f
                    txtContinue.setTextColor(resources.getColor(R.color.faxBlue))
                    txtContinue.isClickable = true
                } else {
                    txtContinue.alpha = 0.5f
                    txtContinue.setTextColor(resources.getColor(R.color.inactivegrey))
                    txtContinue.isClickable = false
                }
            }
        })


        // Sign In is enabled at six or more characters (length > 5). Five characters leave it at
        // alpha 0.5 in grey.
        editPasswordsignin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val password = s.toString()
                txtSignIn.isClickable = password.length > 5
                if (password.length > 5) {
                    txtSignIn.alpha = 1f
                    txtSignIn.setTextColor(resources.getColor(R.color.faxBlue))
                } else {
                    txtSignIn.alpha = 0.5f
                    txtSignIn.setTextColor(resources.getColor(R.color.inactivegrey))
                }
            }
        })

        // Sign Up is gated on the confirmation's length alone. The full rules, validatePassword
        // and equality with editPassword, are applied later in callAPIForSignUp.
        editConfirmPasssword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val password = s.toString()
                txtSignUp.isClickable = password.length > 5
                if (password.length > 5) {
                    txtSignUp.alpha = 1f
                    txtSignUp.setTextColor(resources.getColor(R.color.faxBlue))
                } else {
                    txtSignUp.alpha = 0.5f
                    txtSignUp.setTextColor(resources.getColor(R.color.inactivegrey))
                }
            }
        })


    }

    /**
     * True for SCREENLAYOUT_SIZE_LARGE and XLARGE, because the masked size values rise in order
     * from small through normal and large to xlarge.
     */
    val isTablet: Boolean
        get() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Picks the case by comparing the clicked view with the fields. Social buttons play the bounce
     * animation, then launch their login activity only if the network check passes. Continue, Sign
     * Up and Sign In hide the keyboard before building their request.
     */
    override fun onClick(view: View) {

        if (view == cardGoogle) {
            Utils.Loge("Login page Google", "Google")
            val myAnim1 = AnimationUtils.loadAnimation(this@ForceLoginActivity, R.anim.bounce_effect)
            cardGoogle.startAnimation(myAnim1)
            if (connection!!.isNetON) {
                val intent1 = Intent(this@ForceLoginActivity, LoginActivity::class.java)
                // Extras passed to LoginActivity. The MicrosoftLoginActivity launch sends none,
                // and both results arrive in resultLauncherCodeLogin.
                intent1.putExtra("forcelogin_credit", "yes")
                intent1.putExtra("SignUp", "SignUp")
                resultLauncherCodeLogin.launch(intent1)
            } else {
                Toast.makeText(this@ForceLoginActivity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        } else if (view == cardMicrosoft) {
            Utils.Loge("Login page Microsoft", "Microsoft")
            val myAnim1 = AnimationUtils.loadAnimation(this@ForceLoginActivity, R.anim.bounce_effect)
            cardMicrosoft.startAnimation(myAnim1)
            if (connection!!.isNetON) {
                val intent1 = Intent(this@ForceLoginActivity, MicrosoftLoginActivity::class.java)
                resultLauncherCodeLogin.launch(intent1)
            } else {
                Toast.makeText(this@ForceLoginActivity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } else if (view == txtContinue) {
            hideKeyBoard()
            getEmailDetails()
        } else if (view == txtSignUp) {
            hideKeyBoard()
            callAPIForSignUp()
        } else if (view == txtSignIn) {
            hideKeyBoard()
            callAPIForSignIn()
        } else if (view == txtForgotpass) {
            val intent = Intent(this@ForceLoginActivity, ForgotPassword::class.java)
            resultLauncherForgetPassword.launch(intent)
        }

    }

    /**
     * Trims, then validates the email field. The keyboard Done path reaches this method without
     * the Continue button's gating, so this pattern check covers both the button and the keyboard.
     */
    private fun getEmailDetails() {

        //--------remove spaces---------
        val str: String = editEmail.text.toString()
        val value = str.toCharArray()
        var first = 0
        var last = value.size - 1
        var start = true
        for (i in 0..last) {
            if (start && value[i] <= ' ' || !start && value[last] <= ' ') {
                if (start) first++ else last--
            } else {
                if (!start) break
                start = false
            }
        }
        mEmail = str.subSequence(first, last + 1).toString()
        // An empty or malformed result gets the invalid-email toast, and nothing is sent.
        if (Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            callAPIForEmail()
        } else {
            Toast.makeText(
                    this@ForceLoginActivity,
                    resources.getString(R.string.invalid_email),
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Shared by both sign-up fields. Each edit re-evaluates the four checklist icons from the full
     * current text of the edited field.
     */
    val commonTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {
            val password = editable.toString()
            checkPasswordStrongness(password)
        }
    }

    /**
     * Shows a full-width dialog with a transparent background and the custom alert layout. Its one
     * button only dismisses it, and back cannot close it.
     */
    private fun showPrivacyPolicyAcceptDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_alert_dialog_layout)
        val window = dialog.window
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val bodyTxt = dialog.findViewById<AppCompatTextView>(R.id.body)
        bodyTxt.text = "Please accept privacy policy"
        val yesBtn = dialog.findViewById<AppCompatButton>(R.id.yesBtn)
        yesBtn.setOnClickListener(View.OnClickListener { v: View? -> dialog.dismiss() })
        dialog.show()
    }

    /**
     * Sends only the email and login_by; the server's reply tells onTaskComplete which password
     * panel to show. The address is also kept in Constant.useremailll, so a later onCreate can
     * prefill it when no Username has been saved yet.
     */
    private fun callAPIForEmail() {
        mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
        Constant.useremailll = mEmail
        val aPromoCodes = HashMap<String, String?>()
        aPromoCodes["email"] = mEmail
        aPromoCodes["login_by"] = "iFax2"
        Utils.Log("user/sign_in", "Params", aPromoCodes.toString())
        val jsonRequest = JSONObject(aPromoCodes)
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        try {
            // The JSON text is passed through Utils.aes256Encryption and URL-encoded in UTF-8 into
            // the single form field data. The sign-up and sign-in requests use the same envelope,
            // and onTaskComplete unpacks replies in the mirrored form.
            val param = Utils.aes256Encryption(jsonRequest.toString())
            val params1 = HashMap<String, String>()
            params1["data"] = URLEncoder.encode(param, "utf-8")
            // The call_email tag routes the reply to the first branch of onTaskComplete.
            requestListener!!.makeRequest_with_login_header(Constant.Post, "https://www.sample-app.example/live/api_v3/user/sign_in", params1, call_email, "ForceLogin email")
        } catch (e1: UnsupportedEncodingException) {
            e1.printStackTrace()
        }
    }

    /**
     * Checks run in order and stop at the first failure: password not blank, password passes
     * validatePassword, confirmation not blank, confirmation passes, both texts equal, network
     * available. Only after all pass is the email saved as Username and Constant.useremailll
     * cleared.
     */
    private fun callAPIForSignUp() {
        mPassword = editPassword.text.toString()
        mConfirmpassword = editConfirmPasssword.text.toString()
        // The hash is taken from the confirmation before validation. It is sent only when the
        // confirmation equals the password, so at that point it is the hash of both.
        Encpass = EncryptPass(mConfirmpassword!!)
        try {
            // Validation runs on trimmed text, but the equality check compares raw text. "abc12@ "
            // and "abc12@" both pass validation, yet they get the not-matched alert.
            if (mPassword!!.trim { it <= ' ' }.isNotEmpty()) {
                if (mPassword!!.trim { it <= ' ' }.isNotEmpty() && validatePassword(mPassword!!.trim { it <= ' ' }.toString())) {
                    if (mConfirmpassword!!.trim { it <= ' ' }.isNotEmpty()) {
                        if (mConfirmpassword!!.trim { it <= ' ' }.isNotEmpty() && validatePassword(mConfirmpassword!!.trim { it <= ' ' }.toString())) {
                            if (mPassword.equals(mConfirmpassword)) {
                                if (connection!!.CheckInternet()) {
                                    val editor = sp.edit()
                                    // commit() writes synchronously, so Username is stored before
                                    // the request starts.
                                    editor.putString("Username", mEmail)
                                    editor.commit()
                                    Constant.useremailll = ""
                                    mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
                                    mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                                    mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                                    mPaymentProcess!!.setCancelable(false)
                                    mPaymentProcess!!.show()
                                    val aPromoCodes = HashMap<String, String?>()
                                    aPromoCodes["email"] = mEmail
                                    aPromoCodes["password"] = Encpass
                                    aPromoCodes["login_by"] = "iFax2"
                                    // The minus operator builds a new map without the password
                                    // key. The hash stays out of the log, while aPromoCodes still
                                    // carries it into the JSON.
                                    Utils.Log("user/sign_in", "Params", (aPromoCodes - "password").toString())
                                    val jsonRequest = JSONObject(aPromoCodes)
                                    Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
                                    try {
                                        val param = Utils.aes256Encryption(jsonRequest.toString())
                                        val params1 = HashMap<String, String>()
                                        params1["data"] = URLEncoder.encode(param, "utf-8")
                                        requestListener!!.makeRequest_with_login_header(Constant.Post, "https://www.sample-app.example/live/api_v3/user/sign_in", params1, call_signup, "ForceLogin signup")
                                    } catch (e1: UnsupportedEncodingException) {
                                        e1.printStackTrace()
                                    }
                                } else {
                                    AlertShow(resources.getString(R.string.alert), resources.getString(R.string.no_internet))
                                }
                            } else {
                                AlertShow(resources.getString(R.string.alert), resources.getString(R.string.p_notmatched2))
                            }
                        } else {
                            showAlertDialog(this@ForceLoginActivity, resources.getString(R.string.alert), getString(R.string.password_required_info))
                        }
                    } else {
                        AlertShow(resources.getString(R.string.alert), resources.getString(R.string.cnp_blank))
                    }
                } else {
                    showAlertDialog(this@ForceLoginActivity, resources.getString(R.string.alert), getString(R.string.password_required_info))
                }
            } else {
                AlertShow(resources.getString(R.string.alert), resources.getString(R.string.p_blank))
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: PatternSyntaxException) {
            // A PatternSyntaxException from the password regexes is shown as an
            // unsupported-password alert instead of propagating.
            AlertShow(resources.getString(R.string.invalid_password), resources.getString(R.string.p_notsupported))
        }
    }

    /**
     * Skipped once the activity is finishing, because showing a dialog on a finishing activity's
     * window can throw. The OK button only dismisses.
     */
    private fun AlertShow(title: String?, alert: String?) {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(title)
            builder.setMessage(alert)
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog: DialogInterface, id: Int -> dialog.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * Rejects only an empty password. The six-character gate lives in the editPasswordsignin
     * watcher, and the keyboard Done action reaches this method without it. Otherwise this follows
     * the sign-up request: it saves Username, clears Constant.useremailll, shows the progress
     * dialog and sends the email, MD5 hex and login_by tagged call_signin.
     */
    private fun callAPIForSignIn() {
        mPasswordSignin = editPasswordsignin.text.toString()
        Encpass = EncryptPass(mPasswordSignin!!)
        if (mPasswordSignin.equals("", ignoreCase = true)) {
            AlertShow(resources.getString(R.string.invalid_password), resources.getString(R.string.p_blank))
        } else {
            val editor = sp.edit()
            editor.putString("Username", mEmail)
            editor.commit()
            Constant.useremailll = ""
            mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()
            val aPromoCodes = HashMap<String, String?>()
            aPromoCodes["email"] = mEmail
            aPromoCodes["password"] = Encpass
            aPromoCodes["login_by"] = "iFax2"
            Utils.Log("user/sign_in", "Params", (aPromoCodes - "password").toString())
            val jsonRequest = JSONObject(aPromoCodes)
            Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
            try {
                val param = Utils.aes256Encryption(jsonRequest.toString())
                val params1 = HashMap<String, String>()
                params1["data"] = URLEncoder.encode(param, "utf-8")
                requestListener!!.makeRequest_with_login_header(Constant.Post, "https://www.sample-app.example/live/api_v3/user/sign_in", params1, call_signin, "ForceLogin1")
            } catch (e1: UnsupportedEncodingException) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Handles results started with request code 110 (REQUEST_CODE_LOGIN) or 101 (forgotpassword),
     * using the same logic as resultLauncherCodeLogin and resultLauncherForgetPassword. Launches
     * made through those launchers are handled by the launcher callbacks.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Utils.Loge("SocialLogin", "" + resultCode + "------------------onActivityResult requestCode" + requestCode + "\n data: " + data)

        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == RESULT_OK) {
                val message = data!!.getStringExtra("message")
                val title = data.getStringExtra("title")
                val error_code = data.getStringExtra("error_code")
                val status = data.getStringExtra("status")
                // status is compared as a string. A missing extra gives null, which fails the test
                // and drops to the error branches. On API 26 and later the service is started with
                // startForegroundService, because plain background service starts are restricted
                // there.
                if (status.equals("1", ignoreCase = true)) {
                    if (Build.VERSION.SDK_INT >= 26) {
                        ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java))
                    } else {
                        startService(Intent(this, GetFaxNumber::class.java))
                    }
                    // The caller gets RESULT_OK with an empty Intent; no account data goes back
                    // with it.
                    setResult(RESULT_OK, Intent())
                    finish()
                } else {
                    if (error_code.equals("1256", ignoreCase = true)) {
                        AlertForDisconnect(title, message)
                    } else {
                        AlertShow(title, message)
                    }
                }
            }
        } else if (requestCode == forgotpassword) {
            // A successful reset returns the panels to the email step, so the user re-enters
            // through Continue.
            if (resultCode == RESULT_OK) {
                linearSocial!!.visibility = View.VISIBLE
                linearsignin!!.visibility = View.GONE
                txtForgotpass!!.visibility = View.GONE
                linearsignup!!.visibility = View.GONE
                constraintPassword!!.visibility = View.GONE
            }
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's UTF-8 bytes, since Kotlin's toByteArray
     * defaults to UTF-8. Returns an empty string if the MD5 algorithm is unavailable.
     */
    fun EncryptPass(pass: String): String {
        try {
            // Create MD5 Hash
            val digest = MessageDigest.getInstance("MD5")
            digest.update(pass.toByteArray())
            val messageDigest = digest.digest()

            // Create Hex String
            val hexString = StringBuffer()
            for (aMessageDigest in messageDigest) {
                // Masking with 0xFF maps signed bytes to 0..255, and the loop pads to two digits.
                // Byte -1 becomes ff, and byte 10 becomes a, padded to 0a, so 16 digest bytes
                // always give 32 characters.
                var h = Integer.toHexString(0xFF and aMessageDigest.toInt())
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
     * Cancel only dismisses. Disconnect calls DisconnectingDevices, which sends whatever
     * Constant.unlink_device_list holds at that moment; on the password path, the 1256 branch of
     * onTaskComplete fills it.
     */
    private fun AlertForDisconnect(title: String?, msg: String?) {
        val builder = AlertDialog.Builder(this@ForceLoginActivity)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog: DialogInterface, id: Int -> dialog.dismiss() }
        builder.setPositiveButton(resources.getString(R.string.disconnect_devices)) { dialog: DialogInterface, id: Int ->
            dialog.dismiss()
            DisconnectingDevices()
        }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Skipped while finishing, like AlertShow. Otherwise it shows the shared progress dialog and
     * posts the collected device ids to device_unlink.
     */
    private fun DisconnectingDevices() {
        if (!isFinishing) {
            mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()
            val url = "https://www.sample-app.example/live/api_v3/user/device_unlink"
            Utils.Log("URL", "URL", url)
            val params = HashMap<String, String>()
            Utils.Loge("unlink_device_list", Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", ""))
            // Builds a comma list by stripping brackets and spaces from the list's string form. A
            // list that prints as [a1, b2] becomes a1,b2.
            params["unlink_ids"] = Constant.unlink_device_list.toString().replace("[", "").replace("]", "").replace(" ", "")
            Utils.Log("user/device_unlink", "Params", params.toString())
            makeStringReq_disconnect_service(Constant.Post, url, params)
        }
    }

    /**
     * Posts params1 as form fields with headers from Utils.Unlink_header, using Volley instead of
     * RequestListener. Its reply is handled by the two callbacks here, not by onTaskComplete.
     */
    fun makeStringReq_disconnect_service(method: Int, url: String?, params1: Map<String, String>) {
        val params2 = HashMap<String, String>()
        val stringRequest: StringRequest = object : StringRequest(method, url, Response.Listener { response ->
            var response = response
            if (!isFinishing) {
                try {
                    // Same envelope as onTaskComplete: the data field is URL-decoded and passed to
                    // Utils.aes256Decription. If either parse step throws, response keeps the text
                    // the server sent.
                    val jobj_data = JSONObject(response)
                    val mmm = jobj_data.getString("data")
                    response = URLDecoder.decode(mmm, "utf-8")
                    response = Utils.aes256Decription(response)
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                } catch (e2: UnsupportedEncodingException) {
                    e2.printStackTrace()
                }
                Utils.Log("user/device_unlink", "Response", response)
                if (mPaymentProcess != null) {
                    mPaymentProcess!!.dismiss()
                }
                // After any reply the unlink state in Constant is reset, and firstname and
                // lastname are blanked in preferences. A new disconnect needs a fresh 1256 refusal
                // to refill the state.
                Constant.unlink_device_list.clear()
                Constant.unlink_auth_key = ""
                Constant.unlink_user_id = ""
                val editor = sp.edit()
                editor.putString("firstname", "")
                editor.putString("lastname", "")
                editor.commit()
                // Shows the server's message title and desc. A reply without those keys shows
                // nothing, because the JSONException is swallowed.
                try {
                    val jsonObject1 = JSONObject(response)
                    val jsonObject2 = jsonObject1.getJSONObject("message")
                    val status = jsonObject1.getInt("status")
                    val title = jsonObject2.getString("title")
                    val desc = jsonObject2.getString("desc")
                    AlertShow(title, desc)
                } catch (e: JSONException) {
                }
            }
        }, Response.ErrorListener { error ->
            Constant.unlink_device_list.clear()
            Constant.unlink_auth_key = ""
            Constant.unlink_user_id = ""
            // The unlink state above is cleared even if the activity is finishing. The UI work
            // below runs only while it is not.
            if (!isFinishing) {
                if (mPaymentProcess != null) {
                    mPaymentProcess!!.dismiss()
                }
                VolleyLog.d("TAG", "Error: " + error.message)
                Toast.makeText(this@ForceLoginActivity, resources.getString(R.string.something), Toast.LENGTH_SHORT).show()
                // errorString joins the status code, message and the error's text. A 500 with
                // message timeout gives "500, timeout, <error text>"; with no network response it
                // starts with ", ".
                var errorString = ""
                if (error != null) {
                    if (error.networkResponse != null) {
                        errorString = errorString + error.networkResponse.statusCode
                    }
                    if (error.message != null) {
                        errorString = errorString + ", " + error.message
                    }
                    errorString = "$errorString, $error"
                }
                // Logged with params2, a map created empty at the top of this method.
                Utils.makeRequestErrorLog(1, url, params2, errorString, this@ForceLoginActivity)
            }
        }) {
            // Volley sends this map form-encoded in the POST body.
            override fun getParams(): Map<String, String> {
                return params1
            }

            /**
             * The key of the account the sign-in refused for too many devices
             */
            override fun getHeaders(): Map<String, String> {
                return Utils.Unlink_header()
            }
        }
        // The response is not cached. DefaultRetryPolicy(120000, 3, 1.0f) allows three retries,
        // each adding the current timeout times 1.0: 120 s, then 240, 480 and 960 s. A silent
        // connection can keep the progress dialog up for about 30 minutes before the error
        // callback.
        stringRequest.setShouldCache(false)
        stringRequest.retryPolicy = DefaultRetryPolicy(120000, 3, 1.0f)
        ApplicationController.getInstance()!!.addToRequestQueue(stringRequest)
    }

    /**
     * With position 1, all three password fields are cleared while the dialog is built, before the
     * user sees it; with 0 they are left as they are.
     */
    private fun AlertShow_new(title: String, alert: String, position: Int) {

        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(title)
            builder.setMessage(alert)
            // onTaskComplete passes 1 for unrecognised sign-up and sign-in errors. For 120105 it
            // clears the fields itself and then passes 0.
            if (position == 1) {
                editPassword.text.clear()
                editConfirmPasssword.text.clear()
                editPasswordsignin.text.clear()
            }
            builder.setPositiveButton(resources.getString(R.string.ok)) { dialog: DialogInterface, id: Int ->
                dialog.dismiss()
            }
            val dialog = builder.create()
            dialog.show()

        }
    }

    /**
     * Each icon is green when its rule holds, grey for an empty password and red otherwise. For
     * example, ab1 gives red length, green letter, green number and red symbol, and an empty
     * string gives four grey icons.
     */
    private fun checkPasswordStrongness(password: String) {
        if (password.length >= 6) {
            imgSixCharacter.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_check_green, null))
        } else {
            if (password.length == 0) {
                imgSixCharacter.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close_grey, null))
            } else {
                imgSixCharacter.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close_red, null))
            }
        }

        if (containsLetter(password)) {
            imgOneLetter.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_check_green, null))
        } else {
            if (password.length == 0) {
                imgOneLetter.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close_grey, null))
            } else {
                imgOneLetter.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close_red, null))
            }

        }
        if (containsNumber(password)) {
            imgOneNumber.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_check_green, null))
        } else {
            if (password.length == 0) {
                imgOneNumber.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close_grey, null))
            } else {
                imgOneNumber.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close_red, null))
            }

        }
        if (containsSpecialCharacter(password)) {
            imgOneSpecialSymbol.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_check_green, null))
        } else {
            if (password.length == 0) {
                imgOneSpecialSymbol.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close_grey, null))
            } else {
                imgOneSpecialSymbol.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.ic_close_red, null))
            }

        }
    }

    /**
     * Normalises the reply first. The data field of the JSON body is URL-decoded and passed to
     * Utils.aes256Decription. If that call throws JSONException or UnsupportedEncodingException,
     * the decoded text is used instead. If the body is not JSON with a data field, result stays as
     * received.
     */
    override fun onTaskComplete(result: String, int_task_type: Int) {
        var result = result
        try {
            val hasil = URLDecoder.decode(JSONObject(result.trim { it <= ' ' }).getString("data"), "utf-8")
            result = try {
                Utils.aes256Decription(hasil)
            } catch (e: JSONException) {
                e.printStackTrace()
                hasil
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                hasil
            }
        } catch (e1: JSONException) {
            e1.printStackTrace()
        } catch (e2: UnsupportedEncodingException) {
            e2.printStackTrace()
        }
        // Dismissed before branching, so the progress dialog is gone on every tag path, including
        // an empty or unparseable reply.
        if (mPaymentProcess != null) {
            mPaymentProcess!!.dismiss()
        }
        Utils.Loge("user/sign_in", "" + int_task_type + "....response   " + result)
        // A result equal to the literal string error gets a generic alert. An empty result reaches
        // no branch and shows nothing.
        if (int_task_type == call_email) {
            if (StringUtils.isNotEmpty(result)) {
                if (result == "error") {
                    if (!isFinishing) AlertShow(resources.getString(R.string.Oops), resources.getString(R.string.something))
                } else {
                    val jobject: JSONObject?
                    try {
                        jobject = JSONObject(result)
                        val jsonObject_headers = jobject.getJSONObject("message")
                        val status = jobject.getInt("status")
                        val title = jsonObject_headers.getString("title")
                        val desc = jsonObject_headers.getString("desc")

                        // Setting the toolbar title to faxpassword marks the password step;
                        // onKeyDown compares against that string to take back to the email step.
                        // The fields are cleared so earlier input does not carry over, and the
                        // keyboard request waits 800 ms.
                        if (status == 1) {
                            toolbar!!.title = resources.getString(R.string.faxpassword)
                            txtSubTitle!!.text = resources.getString(R.string.signup_message)
                            linearSocial!!.visibility = View.GONE
                            linearsignup!!.visibility = View.VISIBLE
                            constraintPassword!!.visibility = View.VISIBLE
                            linearsignin!!.visibility = View.GONE
                            txtForgotpass!!.visibility = View.GONE
                            editPassword.text.clear()
                            editConfirmPasssword.text.clear()
                            editPasswordsignin.text.clear()
                            editPassword.requestFocus()
                            editPassword.setSelection(0)
                            showKeyboard(editPassword, 800)
                        } else {
                            // Only the last element of the data array survives this loop.
                            val jsonArray = jobject.getJSONArray("data")
                            var jsonObject11: JSONObject? = JSONObject()
                            for (j in 0 until jsonArray.length()) {
                                jsonObject11 = jsonArray.getJSONObject(j)
                            }
                            // optString returns an empty string for a missing key. An empty data
                            // array, or one without errorSignIn, therefore reaches the alert
                            // below.
                            val errorSignIn = jsonObject11!!.optString("errorSignIn")
                            val errorSignUp = jsonObject11.optString("errorPassword")

                            if (errorSignIn != null) {
                                // errorSignIn 12012 with errorPassword 12017 opens the sign-up
                                // panel. 12012 with any other errorPassword opens the sign-in
                                // panel with the forgot-password link. Any other errorSignIn shows
                                // the server's title and desc.
                                if (errorSignIn.equals("12012", ignoreCase = true)) {
                                    if (errorSignUp != null && errorSignUp.equals("12017", ignoreCase = true)) {
                                        toolbar!!.title = resources.getString(R.string.faxpassword)
                                        txtSubTitle!!.text = resources.getString(R.string.signup_message)
                                        linearSocial!!.visibility = View.GONE
                                        linearsignup!!.visibility = View.VISIBLE
                                        constraintPassword!!.visibility = View.VISIBLE
                                        linearsignin!!.visibility = View.GONE
                                        txtForgotpass!!.visibility = View.GONE
                                        editPassword.text.clear()
                                        editConfirmPasssword.text.clear()
                                        editPasswordsignin.text.clear()
                                        editPassword.requestFocus()
                                        editPassword.setSelection(0)
                                        showKeyboard(editPassword, 800)
                                    } else {
                                        toolbar!!.title = resources.getString(R.string.faxpassword)
                                        txtSubTitle!!.text = resources.getString(R.string.signin_message)
                                        linearSocial!!.visibility = View.GONE
                                        linearsignin!!.visibility = View.VISIBLE
                                        txtForgotpass!!.visibility = View.VISIBLE
                                        linearsignup!!.visibility = View.GONE
                                        constraintPassword!!.visibility = View.GONE
                                        editPassword.text.clear()
                                        editConfirmPasssword.text.clear()
                                        editPasswordsignin.text.clear()
                                        editPasswordsignin.requestFocus()
                                        editPasswordsignin.setSelection(0)
                                        showKeyboard(editPasswordsignin, 800)
                                    }
                                } else {
                                    AlertShow_new(title, desc, 0)
                                }
                            } else {
                                AlertShow_new(title, desc, 0)
                            }
                        }
                    } catch (e: JSONException) {
                        this.result = ""
                        e.printStackTrace()
                    }
                }
            }
        } else if (int_task_type == call_signup) {
            if (StringUtils.isNotEmpty(result)) {
                if (result == "error") {
                    AlertShow(resources.getString(R.string.Oops), resources.getString(R.string.something))
                } else {
                    val jobject: JSONObject?
                    try {
                        jobject = JSONObject(result)
                        val jsonObject_headers = jobject.getJSONObject("message")
                        val status = jobject.getInt("status")
                        val title = jsonObject_headers.getString("title")
                        val desc = jsonObject_headers.getString("desc")
                        // On success, the service starts with the same API 26 split as
                        // onActivityResult, and the credentials are stored before RESULT_OK and
                        // finish.
                        if (status == 1) {
                            if (Build.VERSION.SDK_INT >= 26) {
                                ContextCompat.startForegroundService(this@ForceLoginActivity, Intent(this@ForceLoginActivity, GetFaxNumber::class.java))
                            } else {
                                startService(Intent(this@ForceLoginActivity, GetFaxNumber::class.java))
                            }
                            // Each element overwrites Constant.GUID and Constant.auth_key, so the
                            // last one wins.
                            val jsonArray = jobject.getJSONArray("data")
                            val arraySize = jsonArray.length()
                            var jsonObject1: JSONObject
                            var i = 0
                            while (i < arraySize) {
                                jsonObject1 = jsonArray.getJSONObject(i)
                                Constant.GUID = jsonObject1.getString("user_id")
                                Constant.auth_key = jsonObject1.getString("auth_key")
                                i++
                            }
                            // The email and hash go to StoreEmail, and Social_login is saved as
                            // false, before the activity closes.
                            cfun!!.StoreEmail(mEmail, Encpass, this@ForceLoginActivity)
                            val editor = sp.edit()
                            editor.putString("Social_login", "false")
                            editor.commit()

                            setResult(RESULT_OK, Intent())
                            finish()
                        } else {
                            val jsonArray = jobject.getJSONArray("data")
                            var jsonObject11: JSONObject? = null

                            for (j in 0 until jsonArray.length()) {
                                jsonObject11 = jsonArray.getJSONObject(j)
                            }
                            // The error code comes from the last element of data. 120105 clears
                            // the fields and shows the message; any other code uses position 1,
                            // which also clears them.
                            if (jsonObject11!!.getString("error_code").equals("120105", ignoreCase = true)) {
                                editPassword.text.clear()
                                editConfirmPasssword.text.clear()
                                editPasswordsignin.text.clear()
                                AlertShow_new(title, desc, 0)
                            } else {
                                AlertShow_new(title, desc, 1)
                            }
                        }
                    } catch (e: JSONException) {
                        this.result = ""
                        e.printStackTrace()
                    }

                }

            }
        } else if (int_task_type == call_signin) {
            if (StringUtils.isNotEmpty(result)) {
                if (result == "error") {
                    AlertShow(resources.getString(R.string.Oops), resources.getString(R.string.something))
                } else {
                    val jobject: JSONObject?
                    try {
                        jobject = JSONObject(result)
                        val jsonObject_headers = jobject.getJSONObject("message")
                        val status = jobject.getInt("status")
                        val title = jsonObject_headers.getString("title")
                        val desc = jsonObject_headers.getString("desc")
                        // The success path is identical to sign-up.
                        if (status == 1) {
                            if (Build.VERSION.SDK_INT >= 26) {
                                ContextCompat.startForegroundService(this@ForceLoginActivity, Intent(this@ForceLoginActivity, GetFaxNumber::class.java))
                            } else {
                                startService(Intent(this@ForceLoginActivity, GetFaxNumber::class.java))
                            }
                            val jsonArray = jobject.getJSONArray("data")
                            val arraySize = jsonArray.length()
                            var jsonObject1: JSONObject
                            var i = 0
                            while (i < arraySize) {
                                jsonObject1 = jsonArray.getJSONObject(i)
                                Constant.GUID = jsonObject1.getString("user_id")
                                Constant.auth_key = jsonObject1.getString("auth_key")
                                i++
                            }
                            cfun!!.StoreEmail(mEmail, Encpass, this@ForceLoginActivity)
                            val editor = sp.edit()
                            editor.putString("Social_login", "false")
                            editor.commit()

                            setResult(RESULT_OK, Intent())
                            finish()

                        } else {
                            val jsonArray = jobject.getJSONArray("data")
                            var jsonObject11: JSONObject? = null
                            for (j in 0 until jsonArray.length()) {
                                jsonObject11 = jsonArray.getJSONObject(j)
                            }
                            // As in sign-up, the last element of data supplies error_code; 1256
                            // has its own handling here.
                            val error_code = jsonObject11!!.getString("error_code")
                            if (error_code.equals("120105", ignoreCase = true)) {
                                editPassword.text.clear()
                                editConfirmPasssword.text.clear()
                                editPasswordsignin.text.clear()
                                AlertShow_new(title, desc, 0)
                            } else if (error_code.equals("1256", ignoreCase = true)) {
                                Constant.unlink_user_id = jsonObject11.getString("user_id")
                                Constant.unlink_auth_key = jsonObject11.getString("auth_key")
                                val jsonArrayDevices = jsonObject11.getJSONArray("devices")
                                var i = 0
                                while (i < jsonArrayDevices.length()) {
                                    val jsonObjectDeviceId = jsonArrayDevices.getJSONObject(i)
                                    Constant.unlink_device_list.add(jsonObjectDeviceId.getString("device_id"))
                                    i++
                                }
                                AlertForDisconnect(title, desc)
                            } else {
                                AlertShow_new(title, desc, 1)
                            }
                        }
                    } catch (e: JSONException) {
                        this.result = ""
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Registered as a property initializer, which runs during construction and so meets the rule
     * that registerForActivityResult is called before the activity starts. Launches that end with
     * any code other than RESULT_OK are ignored.
     */
    private val resultLauncherCodeLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == AppCompatActivity.RESULT_OK) {
            val message = result.data!!.getStringExtra("message")
            val title = result.data!!.getStringExtra("title")
            val error_code = result.data!!.getStringExtra("error_code")
            val status = result.data!!.getStringExtra("status")
            // status 1 starts GetFaxNumber and finishes with RESULT_OK. Otherwise error_code 1256
            // opens the disconnect dialog, and anything else shows the returned title and message.
            if (status.equals("1", ignoreCase = true)) {
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java))
                } else {
                    startService(Intent(this, GetFaxNumber::class.java))
                }
                setResult(RESULT_OK, Intent())
                finish()
            } else {
                if (error_code.equals("1256", ignoreCase = true)) {
                    AlertForDisconnect(title, message)
                } else {
                    AlertShow(title, message)
                }
            }
        }
    }

    /**
     * On RESULT_OK the panels return to the email-step set. The toolbar title and subtitle are
     * left unchanged here.
     */
    private val resultLauncherForgetPassword = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == AppCompatActivity.RESULT_OK) {
            linearSocial!!.visibility = View.VISIBLE
            linearsignin!!.visibility = View.GONE
            txtForgotpass!!.visibility = View.GONE
            linearsignup!!.visibility = View.GONE
            constraintPassword!!.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Matched only in onActivityResult.
         */
        private const val REQUEST_CODE_LOGIN = 110
    }

    /**
     * Lookaheads require a digit, an ASCII letter, one of @#$%^&+= and no whitespace, with at
     * least six characters. abc12@ passes, while abc123 fails for lacking a symbol. abc12! also
     * fails, because ! is outside this set, even though containsSpecialCharacter accepts it and
     * the checklist shows it green. With ^ and $ anchors, containsMatchIn acts as a full match.
     */
    private fun validatePassword(password: String): Boolean {
        val pattern = "^(?=.*[0-9])(?=.*[A-Za-z])(?=.*[@#$%^&+=])(?=\\S+$).{6,}$"
        val regex = Regex(pattern)
        return regex.containsMatchIn(password)
    }

    /**
     * matches() must cover the whole string, so the surrounding .* turns it into a contains test.
     * Only ASCII letters count; é does not.
     */
    private fun containsLetter(text: String): Boolean {
        val pattern = ".*[a-zA-Z].*"
        val regex = Regex(pattern)
        return text.matches(regex)
    }

    /**
     * In Java regex \d matches only the ASCII digits 0-9 by default.
     */
    private fun containsNumber(text: String): Boolean {
        val pattern = ".*\\d.*"
        val regex = Regex(pattern)
        return text.matches(regex)
    }

    /**
     * True if any character is one of the listed ASCII symbols; a space does not count.
     */
    private fun containsSpecialCharacter(text: String): Boolean {
        val pattern = ".*[!@#\$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?].*"
        val regex = Regex(pattern)
        return text.matches(regex)
    }

    /**
     * Overload whose single button is labelled gotit and only dismisses.
     */
    private fun showAlertDialog(context: Context, title: String, message: String) {
        showAlertDialog(context, title, message, { dialog, _ -> dialog.dismiss() }, context.getString(R.string.gotit))
    }

    /**
     * Uses MyDialogThemePassword and colours the message with white30. Back and outside touches
     * cannot close the dialog, only its button can.
     */
    private fun showAlertDialog(context: Context, title: String, message: String, positiveListener: DialogInterface.OnClickListener, buttonText: String) {
        val dialogBuilder = AlertDialog.Builder(context, R.style.MyDialogThemePassword)
        dialogBuilder.setTitle(title)
        // Change text color of message
        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.white30))
        val spannable = SpannableStringBuilder(message)
        // The span covers 0 to message.length, the whole text.
        spannable.setSpan(foregroundColorSpan, 0, message.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogBuilder.setMessage(spannable)

        dialogBuilder.setPositiveButton(buttonText, positiveListener)

        val alertDialog = dialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)

        // An exception from show(), such as when the activity window is gone, is printed instead
        // of crashing.
        try {
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Hides the soft keyboard for the focused view and every input field
    fun hideKeyBoard() {
        // Each field has its own try, so one failure does not stop the rest; with no focused view,
        // view!! throws and only the first attempt is lost.
        val view = this.currentFocus
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editEmail.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editPassword.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editConfirmPasssword.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editPasswordsignin.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts to the main looper after delay ms, so the request comes after the focus change made
     * just before it. SHOW_IMPLICIT marks the request as not directly asked for by the user.
     */
    private fun showKeyboard(edittext: EditText, delay: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT)
        }, delay.toLong())
    }

    /**
     * Email Done or Enter goes through getEmailDetails. Done or Enter on the confirmation or
     * sign-in field submits the matching request.
     */
    override fun onEditorAction(view: TextView, i: Int, keyEvent: KeyEvent?): Boolean {
        try {
            if (view == editEmail) {
                if (i == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                    getEmailDetails()
                }
            } else if (view == editPassword) {
                // Next on the new password moves focus to the confirmation, with the caret at the
                // end of its text.
                if (i == EditorInfo.IME_ACTION_NEXT) {
                    editConfirmPasssword.requestFocus()
                    editConfirmPasssword.setSelection(editConfirmPasssword.text.toString().length)
                }
            } else if (view == editConfirmPasssword) {
                if (i == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                    callAPIForSignUp()
                }
            } else if (view == editPasswordsignin) {
                if (i == EditorInfo.IME_ACTION_DONE || keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_ENTER) {
                    callAPIForSignIn()
                }
            }
        } catch (e: Exception) {
        }
        // Returning false leaves the action unconsumed, so default editor handling still runs. Any
        // exception above is discarded.
        return false
    }

    /**
     * The up arrow hides the keyboard, then takes the same route as back; returning true consumes
     * the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            hideKeyBoard()
            onBackPressed()
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * The toolbar title is the step marker. On the faxpassword step, back returns to the email
     * step and the screen stays.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyBoard()
            if (toolbar!!.title.toString().equals(resources.getString(R.string.faxpassword), ignoreCase = true)) {
                toolbar!!.title = resources.getString(R.string.fax_account)
                txtSubTitle!!.text = resources.getString(R.string.login_message1)
                linearSocial!!.visibility = View.VISIBLE
                linearsignin!!.visibility = View.GONE
                txtForgotpass!!.visibility = View.GONE
                linearsignup!!.visibility = View.GONE
                constraintPassword!!.visibility = View.GONE
            } else {
                // On the email step, no_force with isContactForce sets result 0 and then leaves,
                // and plain no_force just leaves. A forced entry runs neither branch, so this
                // handler calls nothing that closes the screen.
                if (isFrom.equals("no_force") && isContactForce) {
                    setResult(0)
                    onBackPressed()
                } else if (isFrom.equals("no_force")) {
                    onBackPressed()
                }
            }
            // Back returns false here, so super.onKeyDown is not called for it.
            return false
        }
        return super.onKeyDown(keyCode, event)
    }
}
