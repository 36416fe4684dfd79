package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import android.view.View.OnClickListener
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.function.SettingCall
import fax.app.services.GetFaxNumber

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.regex.PatternSyntaxException

import kotlin.text.Charsets
import kotlin.text.Regex

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click, editor-action and API-reply listener, so every button and field
 * ends up in onClick, onEditorAction or onTaskComplete. The first two tell their sources apart by
 * view identity (===), and the last by the task type code passed with each request.
 */
class PlanActiveScreen : AppCompatActivity(), View.OnClickListener, APITaskListener,
        OnEditorActionListener {
    lateinit var editEmail: EditText
    lateinit var txtSubTitle: TextView
    lateinit var imgClosePlan: ImageView
    var txtTitlePlan: TextView? = null
    lateinit var relGotIt: CardView
    lateinit var relLogin: RelativeLayout
    lateinit var linearSocial: LinearLayout
    lateinit var cardGoogle: ImageView
    lateinit var cardMicrosoft: ImageView
    lateinit var txtContinue: TextView
    lateinit var checkbox: CheckBox
    lateinit var textView: TextView
    lateinit var textView1: TextView
     /**
      * Raw text of the two sign-up fields, read only when callAPIForSignUp runs; typing does not
      * update these fields.
      */
     var mPassword: String? = null
    var mConfirmpassword: String? = null
    lateinit var linearsignup: LinearLayout
    lateinit var editPassword: EditText
    lateinit var editConfirmPasssword: EditText
    lateinit var constraintPassword: LinearLayout
    lateinit var imgSixCharacter: ImageView
    lateinit var imgOneLetter: ImageView
    lateinit var imgOneNumber: ImageView
    lateinit var imgOneSpecialSymbol: ImageView
    lateinit var txtSignUp: TextView
    lateinit var linearsignin: LinearLayout
    lateinit var editPasswordsignin: EditText
    lateinit var txtSignIn: TextView
    lateinit var txtForgotpass: TextView

    // to check the user is loggeding-in
    var IsLoggedin: Boolean = false

    /**
     * Created in onCreate with this activity as its target; every sign_in request goes through it,
     * with a task type that comes back to onTaskComplete.
     */
    var requestListener: RequestListener? = null
    var connection: CheckInternetConnection? = null
    var cfun: CreateFunction? = null
    /**
     * Default shared preferences; Username, Social_login, firstname and lastname are written here
     * with commit, which writes synchronously.
     */
    lateinit var sp: SharedPreferences
    var result: String? = null
    /**
     * Trimmed email captured by getEmailDetails. Sign-up, sign-in and StoreEmail all reuse it, so
     * the email step has to run before either password step.
     */
    var mEmail = ""
    var mPasswordSignin: String? = null
    /**
     * Lowercase hex MD5 from EncryptPass of the password last submitted; sent as the password
     * parameter and passed to StoreEmail after a successful reply.
     */
    var Encpass: String? = null
    /**
     * Task type codes sent with each sign_in request and compared in onTaskComplete; call_email,
     * call_signup and call_signin must stay distinct or replies would reach the wrong branch.
     */
    var call_email = 233
    var call_signup = 234
    var call_signin = 235
    var forgotpassword = 101
    var mPlanName = ""
    var mPlanDuration = ""
    /**
     * One shared progress dialog. Each request method replaces it with a new non-cancelable
     * Dialog, and each reply handler dismisses whichever instance the field holds at that moment.
     */
    var mPaymentProcess: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dimming the window behind, with dimAmount 0.5 below, shows the previous screen at half
        // brightness under this one.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_DIM_BEHIND,
            WindowManager.LayoutParams.FLAG_DIM_BEHIND
        )

        // The window width is set to the full display width in pixels, while the height is taken
        // from the current window attributes unchanged.
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        val heightPixels = metrics.heightPixels
        val widthPixels = metrics.widthPixels
        val params = window.attributes
        params.alpha = 1.0f
        params.dimAmount = 0.5f
        params.width = widthPixels
        window.attributes = params
        window.setLayout(params.width, params.height)
        // The layout must be set before any findViewById below, or those lookups would find no
        // views.
        setContentView(R.layout.dialog_plus_active)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        requestListener = RequestListener(this)
        connection = CheckInternetConnection(this)
        cfun = CreateFunction(this)
        // get if the user is logged in
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        relLogin = findViewById(R.id.relLogin)
        imgClosePlan = findViewById(R.id.imgClosePlan)
        txtTitlePlan = findViewById(R.id.txtTitlePlan)
        relGotIt = findViewById(R.id.relGotIt)
        txtSubTitle = findViewById(R.id.txtSubTitle)
        linearSocial = findViewById(R.id.linearSocial)
        cardGoogle = findViewById(R.id.cardGoogle)
        cardMicrosoft = findViewById(R.id.cardMicrosoft)
        editEmail = findViewById(R.id.editEmail)
        txtContinue = findViewById(R.id.txtContinue)
        checkbox = findViewById(R.id.checkBox1)
        textView = findViewById(R.id.textView2)
        textView1 = findViewById(R.id.textView1)
        linearsignup = findViewById(R.id.linearsignup)
        editPassword = findViewById(R.id.editPassword)
        editConfirmPasssword = findViewById(R.id.editConfirmPasssword)
        constraintPassword = findViewById(R.id.constraintPassword)
        imgSixCharacter = findViewById(R.id.imgSixCharacter)
        imgOneLetter = findViewById(R.id.imgOneLetter)
        imgOneNumber = findViewById(R.id.imgOneNumber)
        imgOneSpecialSymbol = findViewById(R.id.imgOneSpecialSymbol)
        txtSignUp = findViewById(R.id.txtSignUp)
        linearsignin = findViewById(R.id.linearsignin)
        editPasswordsignin = findViewById(R.id.editPasswordsignin)
        txtSignIn = findViewById(R.id.txtSignIn)
        txtContinue.isClickable = false
        txtSignIn.isClickable = false
        txtSignUp.isClickable = false
        linearsignin = findViewById(R.id.linearsignin)
        txtForgotpass = findViewById(R.id.txtForgotpass)

        // Start state: only the social/email panel is visible; the sign-in, forgot-password,
        // sign-up and password-rule views appear later, when onTaskComplete handles the email
        // reply.
        linearSocial.visibility = View.VISIBLE
        linearsignin.visibility = View.GONE
        txtForgotpass.visibility = View.GONE
        linearsignup.visibility = View.GONE
        constraintPassword.visibility = View.GONE
        // The email field gets the emoji-rejecting filter declared further down; property
        // initializers run when the activity is constructed, so filter already exists here.
        editEmail.filters = arrayOf<InputFilter>(filter)

        txtSubTitle.text = resources.getString(R.string.connect_account)

        cardGoogle.setOnClickListener(this)
        checkbox.setText("I agree with ")
        textView.isClickable = true
        textView1.isClickable = true

        // Both policy links open WebViewActivity with a "url" extra for the page and a "from"
        // extra naming which page it is.
        textView.setOnClickListener {
            val intent =
                    Intent(this@PlanActiveScreen, WebViewActivity::class.java)
            intent.putExtra(
                "url",
                "https://web.appsite.example/policy_pdf/App_Privacy_Policy.html"
            )
            intent.putExtra("from", "Privacy")
            startActivity(intent)
        }

        textView1.setOnClickListener {
            val intent =
                    Intent(this@PlanActiveScreen, WebViewActivity::class.java)
            intent.putExtra("url", "https://web.appsite.example/policy_pdf/App_Terms_of_Use.html")
            intent.putExtra("from", "Terms")
            startActivity(intent)
        }


        cardMicrosoft.setOnClickListener(this)
        txtContinue.setOnClickListener(this)
        txtSignUp.setOnClickListener(this)
        txtSignIn.setOnClickListener(this)
        txtForgotpass.setOnClickListener(this)
        imgClosePlan.setOnClickListener(this)
        relGotIt.setOnClickListener(this)
        editEmail.setOnEditorActionListener(this)

        // The first password field refreshes the four rule icons only when it gains focus,
        // checking its own trimmed text.
        editPassword.onFocusChangeListener =
                OnFocusChangeListener { view, b ->
                    if (b) {
                        checkPasswordStrongness(editPassword.text.toString().trim { it <= ' ' })
                    }
                }
        // The confirm field refreshes the rule icons on both gaining and losing focus, checking
        // the confirm text, so the icons reflect whichever field last triggered a check.
        editConfirmPasssword.onFocusChangeListener =
                OnFocusChangeListener { view, b ->
                    checkPasswordStrongness(editConfirmPasssword.text.toString().trim { it <= ' ' })
                }



        editPassword.setOnEditorActionListener(this)
        editConfirmPasssword.setOnEditorActionListener(this)
        editPasswordsignin.setOnEditorActionListener(this)
        // Clicking either password field requests focus for it, which in turn triggers the focus
        // listeners above.
        editPassword.setOnClickListener(
                OnClickListener { editPassword.requestFocus() })
        // commonTextWatcher rechecks the rules on every edit of either password field; it passes
        // the untrimmed text, unlike the focus listeners.
        editPassword.addTextChangedListener(commonTextWatcher)

        editConfirmPasssword.setOnClickListener(
                OnClickListener { editConfirmPasssword.requestFocus() })
        editConfirmPasssword.addTextChangedListener(commonTextWatcher)

        imgClosePlan.visibility = View.VISIBLE

        // A signed-in user sees only relGotIt. The email, sign-in and confirm text watchers below
        // are attached only in the signed-out branch.
        if (IsLoggedin) {
            relLogin.visibility = View.GONE
            relGotIt.visibility = View.VISIBLE
        } else {
            relLogin.visibility = View.VISIBLE
            relGotIt.visibility = View.GONE
            editEmail.requestFocus()
            editEmail.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    val mEmail = s.toString()
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
                        txtContinue.alpha = 1.0f
                        txtContinue.setTextColor(
                            resources.getColor(R.color.delivered_new)
                        )
                        txtContinue.isClickable = true
                    } else {
                        txtContinue.alpha = 0.5f
                        txtContinue.setTextColor(
                            resources.getColor(R.color.inactivegrey)
                        )
                        txtContinue.isClickable = false
                    }
                }
            })
            // Sign In lights up once the password is at least six characters long (length > 5),
            // spaces included. "abcde" stays dimmed and "abcdef" enables it.
            editPasswordsignin.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    val mpassword = s.toString()
                    if (mpassword.length > 5) {
                        txtSignIn.isClickable = true
                        txtSignIn.alpha = 1.0f
                        txtSignIn.setTextColor(
                            resources.getColor(R.color.delivered_new)
                        )
                    } else {
                        txtSignIn.isClickable = false
                        txtSignIn.alpha = 0.5f
                        txtSignIn.setTextColor(
                            resources.getColor(R.color.inactivegrey)
                        )
                    }
                }
            })
            // Sign Up uses the same six-character threshold, but measures only the confirm field;
            // the full rules are applied later in callAPIForSignUp.
            editConfirmPasssword.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable) {
                    val mconfirmpassword = s.toString()
                    if (mconfirmpassword.length > 5) {
                        txtSignUp.isClickable = true
                        txtSignUp.alpha = 1.0f
                        txtSignUp.setTextColor(
                            resources.getColor(R.color.delivered_new)
                        )
                    } else {
                        txtSignUp.isClickable = false
                        txtSignUp.alpha = 0.5f
                        txtSignUp.setTextColor(
                            resources.getColor(R.color.inactivegrey)
                        )
                    }
                }
            })
        }

    }

    private fun showPrivacyPolicyAcceptDialog() {
        // Builds a non-cancelable, title-less dialog, full width with wrap-content height and a
        // transparent background so that only the layout's own shape shows; its yesBtn only
        // dismisses it.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_alert_dialog_layout)
        val window: Window? = dialog.window
        window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.findViewById<AppCompatTextView>(R.id.body)
                .setText("Please accept privacy policy")
        val cancelBtn = dialog.findViewById<AppCompatButton>(R.id.yesBtn)
        cancelBtn.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }


    override fun onClick(v: View) {
        // relGotIt always sets Constant.CallHomeServices. When Constant.isfromHome is set it
        // returns RESULT_OK to the caller; otherwise it launches Home itself.
        if (v === relGotIt) {
            // start home
            if (Constant.isfromHome) {
                Constant.CallHomeServices = true
                val returnIntent = Intent()
                returnIntent.putExtra("for_signup", false)
                returnIntent.putExtra("showInbound", false)
                // The caller receives for_signup=false and showInbound=false, meaning no new
                // account was made here.
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            } else {
                Constant.CallHomeServices = true
                val intent = Intent(
                    this@PlanActiveScreen,
                    Home::class.java
                )
                // NEW_TASK with CLEAR_TASK discards the existing back stack, so Home becomes the
                // root and back will not return to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.putExtra("call_setting", true)
                intent.putExtra("for_signup", false)
                startActivity(intent)
                finish()
            }
        } else if (v === imgClosePlan) {
            // A signed-in user closes with RESULT_CANCELED and no change to the Constant flags. A
            // signed-out user leaves exactly as relGotIt does; onKeyDown repeats this same choice
            // for the back key.
            if (IsLoggedin) {
                hideKeyBoard()
                setResult(RESULT_CANCELED)
                finish()
            } else {
                if (Constant.isfromHome) {
                    Constant.CallHomeServices = true
                    val returnIntent = Intent()
                    returnIntent.putExtra("for_signup", false)
                    returnIntent.putExtra("showInbound", false)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                } else {
                    Constant.CallHomeServices = true
                    val intent = Intent(
                        this@PlanActiveScreen,
                        Home::class.java
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.putExtra("call_setting", true)
                    intent.putExtra("for_signup", false)
                    startActivity(intent)
                    finish()
                }
            }
        } else if (v === cardGoogle) {
            // The bounce animation plays on every tap. The login activity opens only when
            // connection.isNetON is true, and its result comes back through
            // requestCodeLoginLauncher.
            Utils.Loge("Login page Google", "Google")
            val bounce =
                    AnimationUtils.loadAnimation(this@PlanActiveScreen, R.anim.bounce_effect)
            cardGoogle.startAnimation(bounce)
            if (connection!!.isNetON) {
                val intent =
                        Intent(this@PlanActiveScreen, LoginActivity::class.java)
                // These two extras go only to LoginActivity; MicrosoftLoginActivity below is
                // launched without extras.
                intent.putExtra("forcelogin_credit", "yes")
                intent.putExtra("SignUp", "SignUp")
                requestCodeLoginLauncher.launch(intent)
            } else {
                Toast.makeText(
                    this@PlanActiveScreen,
                    resources.getString(R.string.no_internet), Toast.LENGTH_SHORT
                ).show()
            }
        } else if (v === cardMicrosoft) {
            Utils.Loge("Login page Microsoft", "Microsoft")
            val bounce =
                    AnimationUtils.loadAnimation(this@PlanActiveScreen, R.anim.bounce_effect)
            cardMicrosoft.startAnimation(bounce)
            if (connection!!.isNetON) {
                val intent =
                        Intent(this@PlanActiveScreen, MicrosoftLoginActivity::class.java)
                requestCodeLoginLauncher.launch(intent)
            } else {
                Toast.makeText(
                    this@PlanActiveScreen,
                    resources.getString(R.string.no_internet), Toast.LENGTH_SHORT
                ).show()
            }
        } else if (v === txtContinue) {
            // The keyboard is hidden first so that the progress dialog or alert opened next is not
            // covered.
            hideKeyBoard()
            // go to sign in/ up flow
            getEmailDetails()
        } else if (v === txtSignUp) {
            hideKeyBoard()
            // callAPIForSignUp runs the full validation itself; the Sign Up button's enabled look
            // says only that the confirm field has six or more characters.
            callAPIForSignUp()

        } else if (v === txtSignIn) {
            hideKeyBoard()
            // call APi for signin
            callAPIForSignIn()
        } else if (v === txtForgotpass) {
            val intent =
                    Intent(this@PlanActiveScreen, ForgotPassword::class.java)
            // The forgot-password result goes to forgotPasswordLauncher, which resets the panels
            // on RESULT_OK.
            forgotPasswordLauncher.launch(intent)
        }
    }

    override fun onTaskComplete(result1: String, int_task_type: Int) {
        // result1 is replaced by the decrypted text. If the reply is not JSON with a data string,
        // the exception is printed and the raw reply is kept, so a plain "error" body still
        // reaches the checks below.
        var result1 = result1
        try {
            val strJson = result1.trim { it <= ' ' }
            val json = JSONObject(strJson)
            val data = json.getString("data")
            val `in` = URLDecoder.decode(data, "utf-8")
            result1 = Utils.aes256Decription(`in`)
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // The progress dialog is dismissed before any branch runs, so every reply, even one that
        // fails to parse, removes it.
        if (mPaymentProcess != null) {
            mPaymentProcess!!.dismiss()
        }
        if (int_task_type == call_email) {
            Utils.Loge(
                "user/sign_in",
                "$int_task_type....response   $result1"
            )
            // An empty reply shows nothing after the dismissal. The literal "error" shows the
            // generic alert, and AlertShow itself skips the dialog while the activity is
            // finishing.
            if (StringUtils.isNotEmpty(result1)) {
                if (result1 == "error") {
                    if (!isFinishing) {
                        AlertShow(
                            resources.getString(R.string.Oops),
                            resources.getString(R.string.something)
                        )
                    }
                } else {
                    try {
                        // Expected reply shape: an integer status, a message object with title and
                        // desc, and a data array. A missing key throws JSONException and lands in
                        // the catch below.
                        val jobject = JSONObject(result1)
                        val msgObj = jobject.getJSONObject("message")
                        val status = jobject.getInt("status")
                        val mTitle = msgObj.getString("title")
                        val mDesc = msgObj.getString("desc")
                        // Status 1 switches to the sign-up panel with the rule icons, clears all
                        // three password fields and focuses the first; the keyboard is requested
                        // 800 ms later.
                        if (status == 1) {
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
                            // Only the last element of data is kept. With an empty array, object
                            // stays the empty JSONObject created here, and optString then yields
                            // empty strings.
                            val dataArray = jobject.getJSONArray("data")
                            var `object`: JSONObject? = JSONObject()
                            for (i in 0 until dataArray.length()) {
                                `object` = dataArray.getJSONObject(i)
                            }
                            // optString returns an empty string for a missing key. Traces:
                            // errorSignIn 12012 with errorPassword 12017 shows sign-up. 12012 with
                            // any other errorPassword shows sign-in plus Forgot password. Any
                            // other errorSignIn, empty included, shows the server's title and desc
                            // without clearing fields.
                            val errorSignIn = `object`!!.optString("errorSignIn")
                            val errorPassword = `object`.optString("errorPassword")
                            if (errorSignIn != null) {
                                if (errorSignIn.equals(
                                        "12012",
                                        ignoreCase = true
                                    )
                                ) {
                                    if (errorPassword != null && errorPassword.equals(
                                            "12017",
                                            ignoreCase = true
                                        )
                                    ) {
                                        txtSubTitle.text =
                                                resources.getString(R.string.signup_message)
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
                                        txtSubTitle.text =
                                                resources.getString(R.string.signin_message)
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
                                        showKeyboard(
                                            editPasswordsignin,
                                            800
                                        )
                                    }
                                } else {
                                    AlertShow_new(mTitle, mDesc, 0)
                                }
                            } else {
                                AlertShow_new(mTitle, mDesc, 0)
                            }
                        }
                    } catch (e: JSONException) {
                        // A reply that fails to parse leaves the panels as they were and shows no
                        // message; only result is reset.
                        result = ""
                        e.printStackTrace()
                    }
                }
            }
        } else if (int_task_type == call_signup) {
            Utils.Loge(
                "user/sign_in",
                "$int_task_type....response   $result1"
            )
            if (StringUtils.isNotEmpty(result1)) {
                if (result1 == "error") {
                    AlertShow(
                        resources.getString(R.string.Oops),
                        resources.getString(R.string.something)
                    )
                } else {
                    try {
                        val jobject = JSONObject(result1)
                        val msgObj = jobject.getJSONObject("message")
                        val status = jobject.getInt("status")
                        val mTitle = msgObj.getString("title")
                        val mDesc = msgObj.getString("desc")
                        if (status == 1) {
                            // From Android O on, a background app must use startForegroundService,
                            // and the service then has to call startForeground soon after; older
                            // versions use plain startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(
                                    this@PlanActiveScreen,
                                    Intent(this@PlanActiveScreen, GetFaxNumber::class.java)
                                )
                            } else {
                                startService(
                                    Intent(
                                        this@PlanActiveScreen,
                                        GetFaxNumber::class.java
                                    )
                                )
                            }
                            // Each element of data overwrites Constant.GUID and Constant.auth_key,
                            // so the last element wins. A missing user_id or auth_key throws and
                            // skips storing and navigation.
                            val dataArray = jobject.getJSONArray("data")
                            for (i in 0 until dataArray.length()) {
                                val `object` = dataArray.getJSONObject(i)
                                Constant.GUID = `object`.getString("user_id")
                                Constant.auth_key = `object`.getString("auth_key")
                            }
                            // The email from the email step and Encpass from this sign-up are
                            // stored together only after a status-1 reply.
                            cfun!!.StoreEmail(mEmail, Encpass, this@PlanActiveScreen)

                            // Social_login is stored as the string "false", not as a boolean,
                            // which marks this account as password-based.
                            val editor = sp.edit()
                            editor.putString("Social_login", "false")
                            editor.commit()
                            val settingcall = SettingCall()
                            settingcall.settingCall(this@PlanActiveScreen)
                            // SettingCall starts first, and the screen leaves one second later. On
                            // both exits mForceLogin is set to 1 and for_signup is true, so the
                            // next screen can tell a new account from a sign-in.
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                if (Constant.isfromHome) {
                                    Constant.CallHomeServices = true
                                    Constant.mForceLogin = 1
                                    val returnIntent = Intent()
                                    returnIntent.putExtra("for_signup", true)
                                    setResult(Activity.RESULT_OK, returnIntent)
                                    finish()
                                } else {
                                    Constant.CallHomeServices = true
                                    Constant.mForceLogin = 1
                                    val intent = Intent(
                                        this@PlanActiveScreen,
                                        Home::class.java
                                    )
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    intent.putExtra("fromlogin", "yes")
                                    intent.putExtra("call_setting", true)
                                    intent.putExtra("for_signup", true)
                                    startActivity(intent)
                                    finish()
                                }
                            }, 1000)
                        } else {
                            // error_code comes from the last data element and is required;
                            // getString throws when it is missing, and the catch then shows
                            // nothing. Code 120105 clears the password fields and shows the alert.
                            // Any other code shows the alert with position 1, which clears them
                            // too.
                            val dataArray = jobject.getJSONArray("data")
                            var `object`: JSONObject? = null
                            var error_code: String? = null
                            for (i in 0 until dataArray.length()) {
                                `object` = dataArray.getJSONObject(i)
                            }
                            error_code = `object`!!.getString("error_code")
                            if (error_code.equals(
                                    "120105",
                                    ignoreCase = true
                                )
                            ) {
                                editPassword.text.clear()
                                editConfirmPasssword.text.clear()
                                editPasswordsignin.text.clear()
                                AlertShow_new(mTitle, mDesc, 0)
                            } else {
                                AlertShow_new(mTitle, mDesc, 1)
                            }
                        }
                    } catch (e: JSONException) {
                        result = ""
                        e.printStackTrace()
                    }
                }
            }
        } else if (int_task_type == call_signin) {
            Utils.Loge(
                "user/sign_in",
                "$int_task_type....response   $result1"
            )
            if (StringUtils.isNotEmpty(result1)) {
                if (result1 == "error") {
                    AlertShow(
                        resources.getString(R.string.Oops),
                        resources.getString(R.string.something)
                    )
                } else {
                    try {
                        val jobject = JSONObject(result1)
                        val msgObj = jobject.getJSONObject("message")
                        val status = jobject.getInt("status")
                        val mTitle = msgObj.getString("title")
                        val mDesc = msgObj.getString("desc")

                        if (status == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(
                                    this@PlanActiveScreen,
                                    Intent(this@PlanActiveScreen, GetFaxNumber::class.java)
                                )
                            } else {
                                startService(
                                    Intent(
                                        this@PlanActiveScreen,
                                        GetFaxNumber::class.java
                                    )
                                )
                            }
                            // Same success path as sign-up, except that for_signup is false on
                            // both exits.
                            val dataArray = jobject.getJSONArray("data")
                            for (i in 0 until dataArray.length()) {
                                val `object` = dataArray.getJSONObject(i)
                                Constant.GUID = `object`.getString("user_id")
                                Constant.auth_key = `object`.getString("auth_key")
                            }
                            cfun!!.StoreEmail(mEmail, Encpass, this@PlanActiveScreen)

                            val editor = sp.edit()
                            editor.putString("Social_login", "false")
                            editor.commit()
                            val settingcall = SettingCall()
                            settingcall.settingCall(this@PlanActiveScreen)
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                if (Constant.isfromHome) {
                                    Constant.mForceLogin = 1
                                    Constant.CallHomeServices = true
                                    val returnIntent = Intent()
                                    returnIntent.putExtra("for_signup", false)
                                    setResult(Activity.RESULT_OK, returnIntent)
                                    finish()
                                } else {
                                    Constant.CallHomeServices = true
                                    Constant.mForceLogin = 1
                                    val intent = Intent(
                                        this@PlanActiveScreen,
                                        Home::class.java
                                    )
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    intent.putExtra("fromlogin", "yes")
                                    intent.putExtra("call_setting", true)
                                    intent.putExtra("for_signup", false)
                                    startActivity(intent)
                                    finish()
                                }
                            }, 1000)
                        } else {
                            val dataArray = jobject.getJSONArray("data")
                            var `object`: JSONObject? = null
                            var error_code: String? = null
                            for (i in 0 until dataArray.length()) {
                                `object` = dataArray.getJSONObject(i)
                            }
                            var unlink_user_id: String
                            var unlink_auth_key: String
                            error_code = `object`!!.getString("error_code")
                            if (error_code != null) {
                                if (error_code.equals(
                                        "120105",
                                        ignoreCase = true
                                    )
                                ) {
                                    editPassword.text.clear()
                                    editConfirmPasssword.text.clear()
                                    editPasswordsignin.text.clear()
                                    AlertShow_new(mTitle, mDesc, 0)
                                } else if (error_code.equals(
                                        "1256",
                                        ignoreCase = true
                                    )
                                ) {
                                    // Code 1256 keeps user_id and auth_key in Constant and appends
                                    // each device_id from devices to Constant.unlink_device_list.
                                    // Nothing clears the list first; it is cleared only when the
                                    // unlink request finishes.
                                    unlink_user_id = `object`.getString("user_id")
                                    unlink_auth_key = `object`.getString("auth_key")
                                    Constant.unlink_user_id = unlink_user_id
                                    Constant.unlink_auth_key = unlink_auth_key
                                    val extractDevice = `object`.getJSONArray("devices")
                                    for (i in 0 until extractDevice.length()) {
                                        val `object` = extractDevice.getJSONObject(i)
                                        Constant.unlink_device_list.add(
                                            `object`.getString(
                                                "device_id"
                                            )
                                        )
                                    }

                                    // The user picks here whether to run DisconnectingDevices with
                                    // the values just stored.
                                    AlertForDisconnect(mTitle, mDesc)
                                } else {
                                    AlertShow_new(mTitle, mDesc, 1)
                                }
                            } else {
                                AlertShow_new(mTitle, mDesc, 1)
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
     * Registered as a property initializer so that registration happens during construction; the
     * Activity Result API rejects registering once the activity is STARTED. Only RESULT_OK is
     * handled, and result.data must then be present, since each read uses !!.
     */
    private val requestCodeLoginLauncher: ActivityResultLauncher<Intent> =
            registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                if (result.resultCode == RESULT_OK) {
                    val message = result.data!!.getStringExtra("message")
                    val title = result.data!!.getStringExtra("title")
                    val error_code = result.data!!.getStringExtra("error_code")
                    val status = result.data!!.getStringExtra("status")
                    // String equals on a null value compares unequal to "1" or "1256", so a result
                    // with a missing status or error_code falls through to the plain AlertShow.
                    if (status.equals("1", ignoreCase = true)) {
                        // call services
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(
                                    this@PlanActiveScreen,
                                    Intent(this@PlanActiveScreen, GetFaxNumber::class.java)
                            )
                        } else {
                            startService(Intent(this@PlanActiveScreen, GetFaxNumber::class.java))
                        }
                        // The success path matches password login, except that neither StoreEmail
                        // nor the Social_login preference is touched here, and mForceLogin is not
                        // set.
                        val settingcall = SettingCall()
                        settingcall.settingCall(this@PlanActiveScreen)
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            if (Constant.isfromHome) {
                                Constant.CallHomeServices = true
                                val returnIntent = Intent()
                                returnIntent.putExtra("for_signup", false)
                                setResult(Activity.RESULT_OK, returnIntent)
                                finish()
                            } else {
                                Constant.CallHomeServices = true
                                val intent = Intent(this@PlanActiveScreen, Home::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                intent.putExtra("fromlogin", "yes")
                                intent.putExtra("call_setting", true)
                                intent.putExtra("for_signup", false)
                                startActivity(intent)
                                finish()
                            }
                        }, 1000)
                    } else if (error_code.equals("1256", ignoreCase = true)) {
                        // call here to disconnect the devices
                        AlertForDisconnect(title, message)
                    } else {
                        AlertShow(title, message)
                    }
                }
            }

    // back from password reset: return to the social/email step
    private val forgotPasswordLauncher: ActivityResultLauncher<Intent> =
            registerForActivityResult(
                    ActivityResultContracts.StartActivityForResult()
            ) { result: ActivityResult ->
                if (result.resultCode == RESULT_OK) {
                    // Only the panels reset. The email field text and mEmail keep their values, so
                    // tapping Continue repeats the email check with the same address.
                    linearSocial.visibility = View.VISIBLE
                    linearsignin.visibility = View.GONE
                    txtForgotpass.visibility = View.GONE
                    linearsignup.visibility = View.GONE
                    constraintPassword.visibility = View.GONE
                }
            }

    /**
     * Always returns false, so the keyboard's default handling still runs after each branch. Any
     * exception thrown inside is swallowed.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        try {
            if (v === editEmail) {
                // Either the Done action or a hardware Enter key event starts the email check; the
                // event is null for soft-keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    getEmailDetails()
                    return false
                }
            } else if (v === editPassword) {
                // Next on the first password field moves focus to the confirm field and puts the
                // cursor after its existing text.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editConfirmPasssword.requestFocus()
                    editConfirmPasssword.setSelection(editConfirmPasssword.text.toString().length)
                    return false
                }
            } else if (v === editConfirmPasssword) {
                if ((actionId == EditorInfo.IME_ACTION_DONE
                                ) || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    // call API for sign-up
                    callAPIForSignUp()
                    return false
                }
            } else if (v === editPasswordsignin) {
                // Done or Enter in the sign-in password field sends the sign-in request; unlike
                // the other branches it falls through to the final return.
                if ((actionId == EditorInfo.IME_ACTION_DONE
                                ) || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)
                ) {
                    // call API for sign-in
                    callAPIForSignIn()
                }
            }
        } catch (ex: Exception) {
        }
        return false
    }

    private fun getEmailDetails() {
        val Stremail = editEmail.text.toString()
        mEmail = Stremail.trim { it <= ' ' }
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            callAPIForEmail()
        } else {
            // An empty trimmed value gets the blank-email toast; any other non-matching value gets
            // the invalid-email toast.
            if (mEmail.isEmpty()) {
                Toast.makeText(
                    this, resources.getString(R.string.e_blank),
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                Toast.makeText(
                    this, resources.getString(R.string.invalid_email),
                    Toast.LENGTH_SHORT
                )
                        .show()
            }
        }
    }

    private fun callAPIForEmail() {
        // Shows the shared blocking progress dialog before the request; onTaskComplete dismisses
        // it when the reply arrives.
        mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
        mPaymentProcess?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess?.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess?.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess?.setCancelable(false)
        mPaymentProcess?.show()
        // The email request carries only email and a fixed login_by value, with no password.
        val params = HashMap<String, String>()
        params["email"] = mEmail
        params["login_by"] = "iFax2"

        Utils.Log(
            "user/sign_in", "Params",
            params.toString()
        )
        // beginTime is logged only as a timestamp; nothing in this file compares it with a later
        // time.
        val enter_details = JSONObject(params)
        val beginTime = System.currentTimeMillis()
        Utils.Loge("Process_Params1", "" + beginTime);
        try {
            // build encryption
            var strSettingEncry: String? =
                Utils.aes256Encryption(enter_details.toString())
            // The encrypted JSON is URL-encoded as UTF-8 and then sent as the only form field,
            // data; onTaskComplete reverses both steps on the reply.
            strSettingEncry = URLEncoder.encode(
                    strSettingEncry,
                    "utf-8"
            )
            val encryp_params = HashMap<String, String>()
            encryp_params["data"] = strSettingEncry!!
            // All three flows post to this same sign_in endpoint. On this side their replies are
            // told apart only by the task type passed here.
            requestListener!!.makeRequest_with_login_header(
                Constant.Post,
                "https://www.appsite.example/live/api_v3/user/sign_in",
                encryp_params,
                call_email, "PlanActive email"
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }


    private fun callAPIForSignUp() {
        mPassword = editPassword.text.toString()
        mConfirmpassword = editConfirmPasssword.text.toString()
        // Encpass is computed from the untrimmed confirm text before any check runs, so it holds
        // the hash of whatever was typed even when validation then fails.
        Encpass = EncryptPass(mConfirmpassword!!)
        try {
            // Validation Password length
            if (mPassword!!.trim { it <= ' ' }.length > 0) {
                if (validatePassword(mPassword!!.trim { it <= ' ' })) {
                    val str_confirm_Pas: String
                    str_confirm_Pas = mConfirmpassword!!.trim { it <= ' ' }
                    if (str_confirm_Pas.length > 0) {
                        if (validatePassword(mConfirmpassword!!.trim { it <= ' ' })) {
                            // Equality uses the untrimmed text. "Abc12#" and "Abc12# " both pass
                            // validation after trimming, yet they differ here and produce the
                            // not-matched alert.
                            if (!mPassword.equals(mConfirmpassword)) {
                                AlertShow(
                                    resources.getString(R.string.alert),
                                    resources.getString(R.string.p_notmatched2)
                                )
                            } else {

                                // Check connection
                                if (connection!!.CheckInternet()) {
                                    mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
                                    mPaymentProcess?.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    mPaymentProcess?.setContentView(R.layout.progressbar_without_toolbar)
                                    mPaymentProcess?.getWindow()!!
                                        .setBackgroundDrawableResource(android.R.color.transparent)
                                    mPaymentProcess?.setCancelable(false)
                                    mPaymentProcess?.show()
                                    // Username is saved before the request is sent, so it is
                                    // stored even when sign-up then fails.
                                    val editor = sp.edit()
                                    editor.putString("Username", mEmail)
                                    editor.commit()
                                    val params =
                                        HashMap<String, String?>()
                                    params["email"] = mEmail
                                    params["password"] = Encpass
                                    params["login_by"] = "iFax2"
                                    // params - "password" builds a new map without that key for
                                    // the log line, leaving params itself unchanged for the
                                    // request.
                                    Utils.Log(
                                        "user/sign_in", "Params",
                                        (params - "password").toString()
                                    )
                                    val enter_details = JSONObject(params)
                                    val beginTime = System.currentTimeMillis()
                                    Utils.Loge("Process_Params1", "" + beginTime)
                                    try {
                                        // build encryption
                                        var strSettingEncry: String? =
                                            Utils.aes256Encryption(
                                                enter_details.toString()
                                            )
                                        strSettingEncry = URLEncoder.encode(
                                            strSettingEncry,
                                            "utf-8"
                                        )
                                        val encryp_params =
                                            HashMap<String, String>()
                                        encryp_params["data"] = strSettingEncry!!
                                        requestListener!!.makeRequest_with_login_header(
                                            Constant.Post,
                                            "https://www.appsite.example/live/api_v3/user/sign_in",
                                            encryp_params,
                                            call_signup,
                                            "PlanActive signup"
                                        )
                                    } catch (e: UnsupportedEncodingException) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    AlertShow(
                                        resources.getString(R.string.alert),
                                        resources.getString(R.string.no_internet)
                                    )
                                }
                            }
                        } else {
                            showAlertDialog(
                                this@PlanActiveScreen,
                                resources.getString(R.string.alert),
                                getString(R.string.password_required_info)
                            )
                        }
                    } else {
                        AlertShow(
                            resources.getString(R.string.alert),
                            resources.getString(R.string.cnp_blank)
                        )
                    }
                } else {
                    showAlertDialog(
                        this@PlanActiveScreen,
                        resources.getString(R.string.alert),
                        getString(R.string.password_required_info)
                    )
                }
            } else {
                AlertShow(
                    resources.getString(R.string.alert),
                    resources.getString(R.string.p_blank)
                )
            }
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        } catch (ex: PatternSyntaxException) { // Syntax error in the regular expression
            AlertShow(
                resources.getString(R.string.invalid_password),
                resources.getString(R.string.p_notsupported)
            )
        }
    }

    private fun validatePassword(mPassword: String): Boolean {
        // The lookaheads require a digit, an ASCII letter, one of @ # $ % ^ & + =, and no
        // whitespace anywhere; .{6,} then requires at least six characters.
        val passwordPattern = "^(?=.*[0-9])(?=.*[A-Za-z])(?=.*[@#$%^&+=])(?=\\S+$).{6,}$"
        val regex = Regex(passwordPattern)
        // Because the pattern is anchored with ^ and $, find succeeds only on a whole-string
        // match. "abc123@" passes. "abc123!" fails because ! is not in the accepted set, and
        // "ab1@" fails on length.
        return regex.find(mPassword) != null
    }

    // Function to check password strength
    private fun checkPasswordStrongness(pass: String) {

        // Check if password is at least six characters long
        if (pass.length >= 6) {
            // Each of the four rules below uses the same pattern: green check when met, grey cross
            // when the text is empty, red cross otherwise. Length counts every character: "ab cd"
            // (5) shows red and "ab cde" (6) shows green.
            imgSixCharacter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_check_green,
                    null
                )
            )
        } else if (pass.length == 0) {
            imgSixCharacter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_close_grey,
                    null
                )
            )
        } else {
            imgSixCharacter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_close_red,
                    null
                )
            )
        }

        // Check if password contains at least one letter
        if (containsLetter(pass)) {
            imgOneLetter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_check_green,
                    null
                )
            )
        } else if (pass.length == 0) {
            imgOneLetter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_close_grey,
                    null
                )
            )
        } else {
            imgOneLetter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_close_red,
                    null
                )
            )
        }

        // Check if password contains at least one digit
        if (containsNumber(pass)) {
            imgOneNumber.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_check_green,
                    null
                )
            )
        } else if (pass.length == 0) {
            imgOneNumber.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_close_grey,
                    null
                )
            )
        } else {
            imgOneNumber.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_close_red,
                    null
                )
            )
        }

        // Check if password contains at least one special character
        if (containsSpecialCharacter(pass)) {
            imgOneSpecialSymbol.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_check_green,
                    null
                )
            )
        } else if (pass.length == 0) {
            imgOneSpecialSymbol.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_close_grey,
                    null
                )
            )
        } else {
            imgOneSpecialSymbol.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_close_red,
                    null
                )
            )
        }
    }

    // Check if password contains at least one letter
    private fun containsLetter(s: String): Boolean {
        // Only ASCII letters count, so "é1" has no letter here.
        return s.matches(Regex(".*[a-zA-Z].*"))
    }

    // Check if password contains at least one digit
    private fun containsNumber(s: String): Boolean {
        // Without the Unicode character class flag, \d in a Kotlin Regex means the ASCII digits 0
        // to 9 only.
        return s.matches(Regex(".*\\d.*"))
    }

    // Check if password contains at least one special character
    private fun containsSpecialCharacter(s: String): Boolean {
        // Counts only the listed ASCII punctuation; a space, ~ or ` does not count, so "abc 12"
        // shows red for this rule.
        return s.matches(Regex(".*[!@#\$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?].*"))
    }

    private fun showAlertDialog(context: Context, title: String, message: String) {
        // Convenience form: a button that only dismisses, labelled with the gotit string.
        val onClickListener =
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
        val buttonText = context.getString(R.string.gotit)
        showAlertDialog(context, title, message, onClickListener, buttonText)
    }

    private fun showAlertDialog(
        context: Context,
        title: String,
        message: String,
        onClickListener: DialogInterface.OnClickListener,
        buttonText: String
    ) {
        // Uses the MyDialogThemePassword style, colours the whole message with white30 through a
        // span, and allows closing only through the button. If show throws, the exception is
        // printed rather than passed on.
        val builder: AlertDialog.Builder = AlertDialog.Builder(
                context,
                R.style.MyDialogThemePassword
        )
        // Set title of AlertDialog
        builder.setTitle(title)
        val foregroundColorSpan = ForegroundColorSpan(
            ContextCompat.getColor(
                context, R.color.white30
            )
        )
        val spannable = SpannableStringBuilder(message)
        spannable.setSpan(foregroundColorSpan, 0, message.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setMessage(spannable)
        builder.setPositiveButton(buttonText, onClickListener)
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        try {
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Created during construction, before onCreate attaches it to both password fields; it passes
     * the untrimmed text to the rule check on every edit.
     */
    val commonTextWatcher: TextWatcher = object : TextWatcher {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun afterTextChanged(s: Editable) {
            val pass = s.toString()
            checkPasswordStrongness(pass)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back follows the same choice as the close button. It returns false after finishing
        // instead of calling super, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (IsLoggedin) {
                hideKeyBoard()
                setResult(RESULT_CANCELED)
                finish()
            } else {
                if (Constant.isfromHome) {
                    Constant.CallHomeServices = true
                    val returnIntent = Intent()
                    returnIntent.putExtra("for_signup", false)
                    returnIntent.putExtra("showInbound", false)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                } else {
                    Constant.CallHomeServices = true
                    val intent = Intent(this@PlanActiveScreen, Home::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.putExtra("call_setting", true)
                    intent.putExtra("for_signup", false)
                    startActivity(intent)
                    finish()
                }
            }
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun AlertShow(title: String?, msg: String?) {
        // No dialog is built while the activity is finishing, because showing one on a closing
        // window can fail.
        if (isFinishing) return
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, which -> dialog.dismiss() }

        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun callAPIForSignIn() {
        // Encpass is hashed before the check. Only an exactly empty field is rejected, so a value
        // made of spaces is hashed and sent as typed.
        mPasswordSignin = editPasswordsignin.text.toString()
        Encpass = EncryptPass(mPasswordSignin!!)
        if (mPasswordSignin.equals("", ignoreCase = true)) {
            AlertShow(
                resources.getString(R.string.invalid_password),
                resources.getString(R.string.p_blank)
            )
        } else { // call API FOR SIGNIN
            mPaymentProcess = Dialog(this@PlanActiveScreen, R.style.AppTheAppBaseTheme11)
            mPaymentProcess?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess?.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess?.getWindow()!!
                    .setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()
            // As in sign-up, Username is saved before the request, and the log line leaves out the
            // password key.
            val editor = sp.edit()
            editor.putString("Username", mEmail)
            editor.commit()
            val params = HashMap<String, String?>()
            params["email"] = mEmail
            params["password"] = Encpass
            params["login_by"] = "iFax2"

            Utils.Log(
                    "user/sign_in", "Params",
                    (params - "password").toString()
            )
            val enter_details = JSONObject(params)
            val beginTime = System.currentTimeMillis()
            Utils.Loge("Process_Params1", "" + beginTime);
            try {
                // build encryption
                var strSettingEncry: String? =
                        Utils.aes256Encryption(enter_details.toString())
                strSettingEncry = URLEncoder.encode(
                        strSettingEncry,
                        "utf-8"
                )
                val encryp_params = HashMap<String, String>()
                encryp_params["data"] = strSettingEncry!!
                // The reply comes back to onTaskComplete with call_signin, where status 1 finishes
                // the login and error_code 1256 leads to the disconnect dialog.
                requestListener!!.makeRequest_with_login_header(
                    Constant.Post,
                    "https://www.appsite.example/live/api_v3/user/sign_in",
                    encryp_params,
                    call_signin, "PlanActive login"
                )
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    // MD5 hash of the password as a lowercase hex string
    fun EncryptPass(pass: String): String {
        try { // Create MessageDigest instance for MD5
            val md: MessageDigest = MessageDigest.getInstance("MD5")
            //Add password bytes to digest
            md.update(pass.toByteArray(Charsets.UTF_8))
            //Get the hash's bytes
            val bytes: ByteArray = md.digest()
            //Convert it to hexadecimal format
            val sb = StringBuilder()
            for (i in bytes.indices) {
                // Masking with 0xff turns a signed byte into 0 to 255 before hex conversion: byte
                // -1 becomes 255 and so "ff", instead of a sign-extended "ffffffff".
                var hex = Integer.toHexString(0xff and bytes[i].toInt())
                // Single-digit values are left-padded, so byte 10 gives "a" and then "0a"; the 16
                // MD5 bytes always give 32 characters.
                while (hex.length < 2) hex = "0$hex"
                sb.append(hex)
            }
            //Get complete hashed password in hex format
            return sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Reached only when MD5 is unavailable; callers then send an empty string as the password.
        return ""
    }

    private fun AlertForDisconnect(title: String?, msg: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        // Cancel only closes the dialog and leaves the Constant.unlink_* values in place;
        // Disconnect closes it and starts the unlink request.
        builder.setNegativeButton(
            resources
                    .getString(R.string.Inbound_pkg_cancel)
        ) { dialog, which -> dialog.dismiss() }
        builder.setPositiveButton(
            resources
                    .getString(R.string.disconnect_devices)
        ) { dialog, which ->
            dialog.dismiss()

            // Disconnecting the devices
            DisconnectingDevices()

        }

        // create alert dialog
        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun DisconnectingDevices() {
        // Skipped entirely while the activity is finishing, so no progress dialog or request is
        // started then.
        if (!isFinishing) {
            mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
            mPaymentProcess?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess?.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess?.getWindow()!!
                    .setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess?.setCancelable(false)
            mPaymentProcess?.show()
            val countriesList_url = "https://www.appsite.example/live/api_v3/user/device_unlink"
            Utils.Log("URL", "URL", countriesList_url)
            val params = HashMap<String, String>()
            Utils.Loge(
                    "unlink_device_list",
                    Constant.unlink_device_list.toString().replace("[", "").replace("]", "")
                            .replace(" ", "")
            )

            // The list's toString is cut down to a comma-separated string: ["a1", "b2"] prints as
            // "[a1, b2]" and becomes "a1,b2". Any spaces inside an id are removed as well.
            params["unlink_ids"] = Constant.unlink_device_list.toString().replace("[", "").replace(
                    "]",
                    ""
            ).replace(
                    " ",
                    ""
            )
            Utils.Log(
                    "user/device_unlink", "Params",
                    params.toString()
            )
            // Unlike sign_in, the ids go as a plain form field rather than inside the encrypted
            // data wrapper.
            makeStringReq_disconnect_service(
                    Constant.Post,
                    countriesList_url,
                    params
            )
        }
    }

    fun makeStringReq_disconnect_service(
            method: Int, url: String?,
            params1: Map<String, String>
    ) {
        val headers = HashMap<String, String>()
        // The request's success and error listeners both clear Constant.unlink_device_list,
        // unlink_auth_key and unlink_user_id, so a later 1256 reply starts from an empty list.
        val strReq = object : StringRequest(
                method, url,
                Response.Listener { response ->
                    var response = response
                    // On success nothing at all runs while the activity is finishing, including
                    // the clearing below.
                    if (!isFinishing) {
                        // The reply is decrypted the same way as in onTaskComplete; if it is not
                        // JSON with a data string, the raw text is kept and parsed as is.
                        try {
                            val json = JSONObject(response)
                            val data =
                                    json.getString("data")
                            val `in` =
                                    URLDecoder.decode(data, "utf-8")
                            response =
                                    Utils.aes256Decription(`in`)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                        Utils.Log(
                                "user/device_unlink", "Response",
                                response
                        )
                        if (mPaymentProcess != null) {
                            mPaymentProcess!!.dismiss()
                        }
                        Constant.unlink_device_list.clear()
                        Constant.unlink_auth_key = ""
                        Constant.unlink_user_id = ""
                        // The firstname and lastname preferences are blanked with a synchronous
                        // commit after every reply, whatever its status.
                        val editor = sp.edit()
                        editor.putString("firstname", "")
                        editor.putString("lastname", "")
                        editor.commit()
                        try {
                            // Only the title and desc are shown; status is read but not checked,
                            // and a reply that fails to parse shows nothing.
                            val jobject = JSONObject(response)
                            val msgObj = jobject.getJSONObject("message")
                            val status = jobject.getInt("status")
                            val mtitle = msgObj.getString("title")
                            val mdesc = msgObj.getString("desc")
                            AlertShow(mtitle, mdesc)
                        } catch (ignored: JSONException) {
                        }
                    }
                }, Response.ErrorListener { error ->
            Constant.unlink_device_list.clear()
            Constant.unlink_auth_key = ""
            Constant.unlink_user_id = ""
            if (!isFinishing) {
                if (mPaymentProcess != null) {
                    mPaymentProcess!!.dismiss()
                }
                VolleyLog.d("TAG", "Error: " + error.message)
                Toast.makeText(
                        this@PlanActiveScreen,
                        resources.getString(R.string.something), Toast.LENGTH_SHORT
                ).show()
                // The error summary is built from the status code, the message and the error's own
                // text. A 500 reply with message "x" gives "500, x, " followed by the error's
                // text.
                var error_string = ""
                if (error != null) {
                    if (error.networkResponse != null) {
                        error_string = "" + error.networkResponse.statusCode
                    }
                    if (error.message != null) {
                        error_string = error_string + ", " + error.message
                    }
                    error_string = "$error_string, $error"
                }
                // The headers argument is this method's local map, which nothing fills; it is not
                // the map that getHeaders sends.
                Utils.makeRequestErrorLog(
                        1,
                        url,
                        headers,
                        error_string,
                        this@PlanActiveScreen
                )
            }
        }
        ) {
            @Throws(AuthFailureError::class)
            override fun getHeaders(): MutableMap<String, String> {
                // Volley calls getHeaders and getParams when it builds the request; the params are
                // sent form-encoded as the POST body.
                return Utils.Unlink_header()
            }

            // form parameters of the request
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return params1
            }
        }

        // Adding request to request queue
        strReq.setShouldCache(false)

        // 120 seconds here, two minutes
        val socketTimeout = 120000
        // With a 120000 ms timeout, 3 retries and a multiplier of 1.0, Volley doubles the timeout
        // on each retry: 120, 240, 480 and 960 seconds, up to 30 minutes in all.
        val policy = DefaultRetryPolicy(
                socketTimeout,
                3,
                1.0f
        )
        strReq.setRetryPolicy(policy)
        // When ApplicationController.instance is null, the safe call skips it and the request is
        // never queued.
        val applicationController = ApplicationController.instance
        applicationController?.addToRequestQueue(strReq)
    }

    /**
     * position 1 clears all three password fields before the dialog, while 0 leaves them. The
     * early return for a finishing activity comes first, so the fields are kept in that case.
     */
    private fun AlertShow_new(title: String, msg: String, position: Int) {
        if (isFinishing) return
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        if (position == 1) {
            editPassword.text.clear()
            editConfirmPasssword.text.clear()
            editPasswordsignin.text.clear()
        }
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, which -> dialog.dismiss() }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Rejecting means returning "", which drops the whole inserted chunk, while null keeps it
     * unchanged. Pasting "ab😀" inserts nothing, because the emoji's surrogate chars fail the
     * check.
     */
    private val filter =
            InputFilter { source, start, end, dest, dstart, dend ->
                var i = start
                while (i < end) {
                    try { // get character specifications
                        val type = Character.getType(source[i])

                        // reject emoji (surrogates and other symbols)
                        if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                            return@InputFilter ""
                        }
                        i++
                    } catch (e: Exception) {
                        return@InputFilter ""
                    }
                }
                null // accept characters
            }

    fun hideKeyBoard() {
        // currentFocus may be null, making view!! throw; each attempt has its own try, so one
        // failure does not stop the later fields from being hidden.
        val view = this.currentFocus
        try {
            val imm = getSystemService(
                    Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(view!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = getSystemService(
                    Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(editEmail.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = getSystemService(
                    Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(editPassword.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = getSystemService(
                    Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(editConfirmPasssword.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = getSystemService(
                    Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(editPasswordsignin.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showKeyboard(edittext: EditText, Delay: Int) {
        val handler = Handler(Looper.getMainLooper())
        // The request is posted to the main looper after Delay milliseconds. Callers pass 800 so
        // that the panel switch and requestFocus take effect before the soft keyboard is asked for
        // with SHOW_IMPLICIT.
        handler.postDelayed({
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT)
        }, Delay.toLong())
    }

    companion object {
        private const val REQUEST_CODE_LOGIN = 110
    }
}
