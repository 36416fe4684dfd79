/*
 * Runs a dimmed, dialog-style screen that shows the fax number just purchased. A logged-in user
 * can send that number to an email address straight away. A logged-out user first goes through an
 * email check and then sign-up or sign-in, or through the LoginActivity or MicrosoftLoginActivity
 * screens, before the same sharing form opens in a bottom sheet. Every request is a JSON map
 * encrypted with Utils.aes256Encryption, URL-encoded into one "data" field and tagged with an
 * integer task id, and onTaskComplete decrypts the reply and branches on that id. Successful
 * logins start the GetFaxNumber service, a successful share ends the screen with RESULT_OK, and
 * typed recipients are remembered in the "arraylist" preference and offered back as suggestions.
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
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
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

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.preference.PreferenceManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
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

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as its own click, editor-action, task-result and suggestion-click listener. Each handler
 * below therefore decides what to do by comparing the incoming view or task id against fields of
 * this class.
 */
class NumberActiveScreen : AppCompatActivity(), View.OnClickListener, APITaskListener
        , TextView.OnEditorActionListener, CommonAdapterEmail.onEmailClickListener {

    lateinit var txtKeepUpdate: TextView
    lateinit var txtTitleNumber: TextView
    lateinit var txtActiveNumber: TextView
    lateinit var txtStartFaxing: TextView
    lateinit var imgCloseNumber: ImageView
    lateinit var editEmailSend: AutoCompleteTextView
    lateinit var relSendMail: CardView
    // These nullable views are read with !! in several places. mainLayoutNumber and
    // listEmailAddressNotify are assigned in onCreate, while adapterEmail is only assigned once a
    // suggestion list is built.
    var mainLayoutNumber: LinearLayout? = null
    var listEmailAddressNotify: ListView? = null
    var adapterEmail: CommonAdapterEmail? = null
    // Created only by ShowNotifyAfterLogin and replaced each time it runs; onClick's close branch
    // dismisses it before the activity finishes.
    var numberShareDialog: BottomSheetDialog? = null
    lateinit var linearNotify: LinearLayout
    // Task ids passed to RequestListener and matched again in onTaskComplete. call_email,
    // call_signup and call_signin all post to the same sign_in endpoint, so only this id separates
    // how their replies are handled.
    var call_email = 233
    var call_signup = 234
    var call_signin = 235
    // Request code for the ForgotPassword activity. A RESULT_OK reply resets the form to the email
    // step in onActivityResult.
    var forgotpassword = 101
    //*****************************ShareNumber****************************

    var txtTitleShare: TextView? = null
    // The share-sheet views stay null until ShowNotifyAfterLogin looks them up, so onClick's
    // comparisons against relSendNumber and imgCloseShare cannot match before then.
    var imgCloseShare: ImageView? = null
    var txtActiveNumberShare: TextView? = null
    var textinput_rEmailShare: TextInputLayout? = null
    var editRecEmailShare: AutoCompleteTextView? = null
    var relSendNumber: CardView? = null
    var listEmailAddressShare: ListView? = null
    var txtrecipient: TextView? = null

    lateinit var relLogin: RelativeLayout
    lateinit var txtSubTitle: TextView
    lateinit var cardGoogle: ImageView
    lateinit var checkbox: CheckBox
    lateinit var textView: TextView
    lateinit var textView1: TextView
    lateinit var cardMicrosoft: ImageView
    lateinit var editEmail: EditText
    lateinit var txtContinue: TextView
    lateinit var linearsignup: LinearLayout
    lateinit var linearSocial: LinearLayout
    lateinit var editPassword: EditText
    lateinit var editConfirmPasssword: EditText
    lateinit var constraintPassword: LinearLayout
    lateinit var imgSixCharacter: ImageView
    lateinit var imgOneLetter: ImageView
    lateinit var imgOneNumber: ImageView
    lateinit var imgOneSpecialSymbol: ImageView
    lateinit var txtSignUp: TextView
    lateinit var imgPlanActivated: ImageView
    lateinit var linearsignin: LinearLayout
    lateinit var editPasswordsignin: EditText
    lateinit var txtSignIn: TextView
    lateinit var txtForgotpass: TextView
    // Task id shared by FaxSentApiCall and ShareNumberApiCall, so replies from both send paths
    // take the same branch in onTaskComplete.
    var fax_on_way = 818
    // Default shared preferences. Keys used here are faxisloggedin, Username, arraylist,
    // Social_login, firstname and lastname.
    lateinit var sp: SharedPreferences
    // Address sent by the email check, sign-up and sign-in requests. It is loaded from the
    // Username preference at start and replaced with the trimmed editEmail text by the Continue
    // button or the keyboard's Done action.
    var mEmail: String? = ""
    var mPassword: String? = null
    var mConfirmpassword: String? = null
    var mPasswordSignin: String? = null
    var IsLoggedin: Boolean = false
    // Holds only the latest progress dialog. Each request path replaces it, and onTaskComplete or
    // the unlink callbacks dismiss whichever one is current.
    var mPaymentProcess: Dialog? = null
    // Hex digest from EncryptPass, set by the sign-up or sign-in call and handed to
    // cfun.StoreEmail after a successful reply. It must still hold the submitted password's digest
    // when onTaskComplete runs.
    var Encpass: String? = null
    var requestListener: RequestListener? = null
    var connection: CheckInternetConnection? = null
    var cfun: CreateFunction? = null
    // Only ever assigned, to an empty string, when a sign-in reply fails JSON parsing.
    var result: String? = null

    // Builds the first screen. It sizes the window, binds every login and notify view, wires the
    // listeners, and then picks the notify panel or the login panel from the stored login flag.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window setup happens before setContentView. The activity is drawn as an overlay with the
        // content behind it dimmed.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND)

        val dm = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(dm)

        getWindowManager().getDefaultDisplay().getMetrics(dm)
        val height = dm.heightPixels
        val width = dm.widthPixels

        // Full opacity with a 0.5 dim. The width is set to the display width in pixels, while the
        // height keeps whatever value the window attributes already held.
        val params: WindowManager.LayoutParams = getWindow().getAttributes()
        params.alpha = 1.0f
        params.dimAmount = 0.5f
        params.width = width
        getWindow().setAttributes(params)
        getWindow().setLayout(params!!.width, params!!.height)

        setContentView(R.layout.dialog_numberactive)
        // The helpers are built before any listener can fire, because the click and editor
        // handlers call connection, requestListener and cfun through !!.
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        requestListener = RequestListener(this)
        connection = CheckInternetConnection(this)
        cfun = CreateFunction(this)
        // The login flag defaults to false, so a fresh install starts on the login panel.
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        mainLayoutNumber = findViewById(R.id.mainLayoutNumber)
        imgCloseNumber = findViewById(R.id.imgCloseNumber)
        imgPlanActivated = findViewById(R.id.imgPlanActivated)
        txtTitleNumber = findViewById(R.id.txtTitleNumber)
        txtActiveNumber = findViewById(R.id.txtActiveNumber)
        txtStartFaxing = findViewById(R.id.txtStartFaxing)
        txtKeepUpdate = findViewById(R.id.txtKeepUpdate)

        relLogin = findViewById(R.id.relLogin)
        txtSubTitle = findViewById(R.id.txtSubTitle)
        cardGoogle = findViewById(R.id.cardGoogle)
        checkbox = findViewById(R.id.checkBox1)
        textView = findViewById(R.id.textView2)
        textView1 = findViewById(R.id.textView1)
        cardMicrosoft = findViewById(R.id.cardMicrosoft)
        editEmail = findViewById(R.id.editEmail)
        txtContinue = findViewById(R.id.txtContinue)
        linearsignup = findViewById(R.id.linearsignup)
        linearSocial = findViewById(R.id.linearSocial)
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
        // Continue, Sign In and Sign Up start unclickable. The text watchers registered in the
        // logged-out branch enable them only once the input passes their checks.
        txtContinue.setClickable(false)
        txtSignIn.setClickable(false)
        txtSignUp.setClickable(false)
        txtForgotpass = findViewById(R.id.txtForgotpass)
        linearNotify = findViewById(R.id.linearNotify)
        editEmailSend = findViewById(R.id.editEmailSend)
        listEmailAddressNotify = findViewById(R.id.listEmailAddressNotify)
        relSendMail = findViewById(R.id.relSendMail)
        txtrecipient = findViewById(R.id.txtrecipient)
        imgCloseNumber.setOnClickListener(this)
        cardGoogle.setOnClickListener(this)
        cardMicrosoft.setOnClickListener(this)
        // The checkbox shows only its leading words. textView and textView1 open WebViewActivity
        // with a page address and a "from" label of Privacy or Terms.
        checkbox.setText("I agree with ")
        textView.setClickable(true)
        textView1.setClickable(true)
        textView.setOnClickListener {
            val intent = Intent(this@NumberActiveScreen, WebViewActivity::class.java)
            intent.putExtra("url", "https://web.sample-backend.example/policy_pdf/App_Privacy_Policy.html")
            intent.putExtra("from", "Privacy")
            startActivity(intent)
        }
        textView1.setOnClickListener {
            val intent = Intent(this@NumberActiveScreen, WebViewActivity::class.java)
            intent.putExtra("url", "https://web.sample-backend.example/policy_pdf/App_Terms_of_Use.html")
            intent.putExtra("from", "Terms")
            startActivity(intent)
        }
        txtContinue.setOnClickListener(this)
        txtSignUp.setOnClickListener(this)
        txtSignIn.setOnClickListener(this)
        txtForgotpass.setOnClickListener(this)
        relSendMail.setOnClickListener(this)
        // Both address fields get the same input filter, so a pasted chunk containing an emoji or
        // other symbol character is dropped as a whole.
        editEmailSend.setFilters(arrayOf<InputFilter>(filter))
        editEmail.setFilters(arrayOf<InputFilter>(filter))
        editEmail.setOnEditorActionListener(this)
        // The strength marks are refreshed when editPassword gains focus and on any focus change
        // of editConfirmPasssword. They therefore describe whichever of the two fields was last
        // focused or edited.
        editPassword.setOnFocusChangeListener { view, b ->
            if (b) {
                checkPasswordStrongness(editPassword.text.toString().trim())

            }
        }
        editConfirmPasssword.setOnFocusChangeListener { view, b ->
            checkPasswordStrongness(editConfirmPasssword.text.toString().trim())
        }
        editPassword.setOnEditorActionListener(this)
        editConfirmPasssword.setOnEditorActionListener(this)
        editPasswordsignin.setOnEditorActionListener(this)

        // The login panel starts with only the social buttons and the email step showing. Sign-in,
        // sign-up, the forgot link and the password marks stay hidden until the email reply picks
        // one of them.
        linearSocial.setVisibility(View.VISIBLE)
        linearsignin.setVisibility(View.GONE)
        txtForgotpass.setVisibility(View.GONE)
        linearsignup.setVisibility(View.GONE)
        constraintPassword.setVisibility(View.GONE)
        editPassword.setOnClickListener {
            editPassword.requestFocus()
        }
        // Both password fields feed commonTextWatcher, so the four marks follow the field being
        // typed in rather than the pair.
        editPassword.addTextChangedListener(commonTextWatcher)
        editConfirmPasssword.setOnClickListener {
            editConfirmPasssword.requestFocus()
        }
        editConfirmPasssword.addTextChangedListener(commonTextWatcher)
        // Constant.purchasedNumber is shown here and sent again as faxNumber in both share
        // requests, so it has to be set before this screen opens.
        txtActiveNumber.setText(Constant.purchasedNumber)
        imgCloseNumber.setVisibility(View.VISIBLE)
        if (IsLoggedin) {
            relLogin.setVisibility(View.GONE)
            linearNotify.setVisibility(View.VISIBLE)
            editEmailSend.setThreshold(0)
            // Logged-in users skip the login panel and go straight to the notify form. Its watcher
            // drives the suggestions and the send button's opacity.
            emailnotify()
        } else {
            relLogin.setVisibility(View.VISIBLE)
            linearNotify.setVisibility(View.GONE)
            // Prefills the address that an earlier sign-up or sign-in attempt saved under
            // Username. When nothing was saved, the default keeps mEmail's initial empty value.
            mEmail = sp.getString("Username", mEmail)
            if (StringUtils.isNotBlank(mEmail) && StringUtils.isNotEmpty(mEmail)) {
                editEmail.setText(mEmail)
            }
            // The cursor goes after any prefilled text, and the keyboard is requested 500 ms
            // later.
            editEmail.requestFocus()
            editEmail.setSelection(editEmail.getText().toString().length)
            showKeyboard(editEmail, 500)
            editEmail.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Continue is enabled only while the text matches Android's EMAIL_ADDRESS pattern.
                // Every edit re-evaluates it, so deleting a character can disable the button
                // again.
                override fun afterTextChanged(s: Editable) {
                    val edit_email = s.toString()
                    if (android.util.Patterns.EMAIL_ADDRESS.matcher(edit_email).matches()) {
                        txtContinue.setAlpha(1.0f)
                        txtContinue.setTextColor(resources.getColor(R.color.delivered_new))
                        txtContinue.setClickable(true)
                    } else {
                        txtContinue.setAlpha(0.5f)
                        txtContinue.setTextColor(resources.getColor(R.color.inactivegrey))
                        txtContinue.setClickable(false)
                    }
                }
            })
            editPasswordsignin.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Sign In becomes clickable at six or more characters. For example, "abc12" (5)
                // keeps it dimmed at 0.5 and grey, while "abc123" (6) enables it. No other rule is
                // checked at this point.
                override fun afterTextChanged(s: Editable) {
                    val edit_email = s.toString()
                    txtSignIn.setClickable(edit_email.length > 5)
                    if (edit_email.length > 5) {
                        txtSignIn.setAlpha(1.0f)
                        txtSignIn.setTextColor(resources.getColor(R.color.delivered_new))
                    } else {
                        txtSignIn.setAlpha(0.5f)
                        txtSignIn.setTextColor(resources.getColor(R.color.inactivegrey))
                    }
                }
            })
            editConfirmPasssword.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                // Sign Up is gated only by the confirm field's length. The full checks, including
                // the match with editPassword, run later in callAPIForSignUp.
                override fun afterTextChanged(s: Editable) {
                    val edit_email = s.toString()
                    txtSignUp.setClickable(edit_email.length > 5)
                    if (edit_email.length > 5) {
                        txtSignUp.setAlpha(1.0f)
                        txtSignUp.setTextColor(resources.getColor(R.color.delivered_new))
                    } else {
                        txtSignUp.setAlpha(0.5f)
                        txtSignUp.setTextColor(resources.getColor(R.color.inactivegrey))
                    }
                }
            })
        }
    }

    // Dispatches clicks by view identity. The share-sheet branches can only match after
    // ShowNotifyAfterLogin has assigned those views.
    override fun onClick(v: View) {

        // relSendMail belongs to the logged-in notify panel and sends through FaxSentApiCall.
        if (v == relSendMail) {
            FaxSentApiCall()
        } else if (v == imgCloseNumber) {
            // Closing returns RESULT_CANCELED, which the caller can tell apart from the RESULT_OK
            // that a successful share sets.
            hideKeyBoard(editEmailSend)
            setResult(Activity.RESULT_CANCELED)
            this.finish()
        } else if (v == cardGoogle) {
            Utils.Loge("Login page Google", "Google")
            // The bounce animation runs whether or not the network is up. Only with a connection
            // is LoginActivity opened for a result, with the forcelogin_credit and SignUp extras;
            // otherwise a no_internet toast is shown.
            val myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            cardGoogle.startAnimation(myAnim)
            if (connection!!.isNetON()) {

                val loginScreen = Intent(this@NumberActiveScreen, LoginActivity::class.java)
                loginScreen.putExtra("forcelogin_credit", "yes")
                loginScreen.putExtra("SignUp", "SignUp")
                startActivityForResult(loginScreen, REQUEST_CODE_LOGIN)
            } else {
                Toast.makeText(this@NumberActiveScreen, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        } else if (v == cardMicrosoft) {
            Utils.Loge("Login page Microsoft", "Microsoft")
            val myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            cardMicrosoft.startAnimation(myAnim)
            // Uses the same REQUEST_CODE_LOGIN as the Google path, so onActivityResult handles
            // both replies the same way.
            if (connection!!.isNetON()) {
                val intent = Intent(this@NumberActiveScreen, MicrosoftLoginActivity::class.java)
                startActivityForResult(intent, REQUEST_CODE_LOGIN)
            } else {
                Toast.makeText(this@NumberActiveScreen, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }

        } else if (v === txtContinue) {
            // Same steps as getEmailDetails: the trimmed text is stored in mEmail and sent to
            // callAPIForEmail only if it matches EMAIL_ADDRESS, otherwise an invalid_email toast
            // is shown.
            hideKeyBoard()
            val sin_em1: String
            sin_em1 = editEmail.getText().toString().trim { it <= ' ' }
            mEmail = sin_em1
            if (android.util.Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
                callAPIForEmail()
            } else {
                Toast.makeText(this@NumberActiveScreen, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()
            }
        } else if (v === txtSignUp) {
            // Sign-up and sign-in do their own validation; this branch only closes the keyboard
            // first.
            hideKeyBoard()

            callAPIForSignUp()
        } else if (v === txtSignIn) {
            hideKeyBoard()

            callAPIForSignIn()
        } else if (v == txtForgotpass) {
            // The reply comes back under the forgotpassword request code.
            val loginScreen = Intent(this@NumberActiveScreen, ForgotPassword::class.java)

            startActivityForResult(loginScreen, forgotpassword)
        } else if (v == relSendNumber) {
            // Sends from the share sheet; the Done action on editRecEmailShare calls the same
            // method.
            ShareNumberApiCall()
        } else if (v == imgCloseShare) {
            // Dismissing the sheet is wrapped in a try, so a failure there still lets the activity
            // finish with RESULT_CANCELED.
            try {
                if (numberShareDialog != null) {
                    if (numberShareDialog!!.isShowing()) {
                        numberShareDialog!!.dismiss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            hideKeyBoard(editRecEmailShare)
            setResult(Activity.RESULT_CANCELED)
            this.finish()
        }
    }

    // Handles replies from the social login screens and from ForgotPassword. Any other request
    // code, and any result that is not RESULT_OK, is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Utils.Loge("SocialLogin", "" + resultCode + "------------------onActivityResult requestCode" + requestCode + "\n data: " + data)
        // The login screens report through the string extras message, title, error_code and
        // status. data is read with !!, so a RESULT_OK reply must carry an Intent.
        if (requestCode == REQUEST_CODE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                val mdesc = data!!.getStringExtra("message")
                val mTitle = data!!.getStringExtra("title")
                val error_code = data!!.getStringExtra("error_code")
                val mStatus = data!!.getStringExtra("status")
                // A status of "1", compared ignoring case, means logged in. GetFaxNumber is
                // started as a foreground service from API 26 on and as a plain service below
                // that, then the share sheet opens.
                if (mStatus.equals("1", true)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(this@NumberActiveScreen, Intent(this@NumberActiveScreen, GetFaxNumber::class.java));
                    } else {
                        startService(Intent(this@NumberActiveScreen, GetFaxNumber::class.java));
                    }
                    ShowNotifyAfterLogin()
                } else if (error_code.equals("1256", true)) {
                    AlertForDisconnect(mTitle, mdesc)
                } else {
                    AlertShow(mTitle, mdesc)
                }
            }
        } else if (requestCode == forgotpassword) {
            if (resultCode == Activity.RESULT_OK) {

                // After a password reset the form goes back to the email step, the same layout
                // onCreate starts with.
                linearSocial.setVisibility(View.VISIBLE)
                linearsignin.setVisibility(View.GONE)
                txtForgotpass.setVisibility(View.GONE)
                linearsignup.setVisibility(View.GONE)
                constraintPassword.setVisibility(View.GONE)
            }
        }


    }

    // Posts to the main looper so the request runs after the given delay. Callers pass 500, 800 or
    // 2250 ms, so the keyboard is requested only after the focus change they have just made.
    private fun showKeyboard(edittext: EditText, delay: Int) {
        Handler(Looper.getMainLooper()).postDelayed({
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT)
        }, delay.toLong())
    }


    // Keyboard actions mirror the buttons. Done or Enter on the email field checks the address,
    // Next on the password moves to the confirm field with the cursor at its end, and Done or
    // Enter on the confirm, sign-in and share fields submits. Returning false leaves the default
    // editor handling in place, and any exception here is swallowed.
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {

        try {
            if (v === editEmail) {
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    getEmailDetails()
                }
            } else if (v === editPassword) {
                // Only IME_ACTION_NEXT is handled for editPassword, so Enter there does nothing in
                // this handler.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editConfirmPasssword.requestFocus()
                    editConfirmPasssword.setSelection(editConfirmPasssword.getText().toString().length)
                }
            } else if (v === editConfirmPasssword) {
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    callAPIForSignUp()
                }
            } else if (v === editPasswordsignin) {
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    callAPIForSignIn()
                }
            } else if (v == editRecEmailShare) {
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                    ShareNumberApiCall()
                }
            }
        } catch (e: Exception) {
        }

        return false
    }

    // Every reply is first unwrapped: its "data" string is URL-decoded and then decrypted with
    // Utils.aes256Decription. If the body is not JSON with that field, the catch leaves response
    // unchanged, so a plain "error" string reaches the checks below as it arrived.
    override fun onTaskComplete(response: String, int_task_type: Int) {
        var response = response
        try {
            val jObj: JSONObject
            jObj = JSONObject(response.trim { it <= ' ' })
            response = URLDecoder.decode(jObj.getString("data"), "utf-8")

            try {
                response = Utils.aes256Decription(response)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // The progress dialog is dismissed before branching, whatever the task id, so each branch
        // below can open its own alert.
        if (mPaymentProcess != null) {
            mPaymentProcess!!.dismiss()
        }

        // Reply to the email-only sign_in request. Status 1 opens the sign-up form; otherwise the
        // last "data" entry chooses between sign-up, sign-in and a plain alert.
        if (int_task_type == call_email) {
            Utils.Loge("user/sign_in", int_task_type.toString() + "....response   " + response)
            if (StringUtils.isNotEmpty(response)) {
                if (response == "error") {
                    // This branch checks isFinishing before alerting, and AlertShow checks it
                    // again inside.
                    if (!isFinishing) {

                        AlertShow(getResources().getString(R.string.Oops), getResources().getString(R.string.something))
                    }
                } else {
                    try {
                        val jObj: JSONObject
                        jObj = JSONObject(response)
                        val message = jObj.getJSONObject("message")
                        val status = jObj.getInt("status")
                        val mtitle = message.getString("title")
                        val mdesc = message.getString("desc")

                        // Status 1 is handled as a new address. All password fields are cleared,
                        // the sign-up form and its strength marks are shown, and the keyboard
                        // opens on editPassword after 800 ms.
                        if (status == 1) {
                            txtSubTitle.setText(getResources().getString(R.string.signup_message))
                            linearSocial.setVisibility(View.GONE)
                            linearsignup.setVisibility(View.VISIBLE)
                            constraintPassword.setVisibility(View.VISIBLE)
                            linearsignin.setVisibility(View.GONE)
                            txtForgotpass.setVisibility(View.GONE)
                            editPassword.getText().clear()
                            editConfirmPasssword.getText().clear()
                            editPasswordsignin.getText().clear()
                            editPassword.requestFocus()
                            editPassword.setSelection(0)
                            showKeyboard(editPassword, 800)
                        } else {
                            val data = jObj.getJSONArray("data")
                            // Only the last entry of the array is evaluated
                            var last: JSONObject? = null
                            for (i in 0 until data.length()) {
                                last = data.getJSONObject(i)
                            }
                            val e = last ?: JSONObject()
                            // optString never throws. A missing key gives a value equal to neither
                            // code compared below, which ends in AlertShow_new with the server's
                            // title and message.
                            val errorSignIn = e.optString("errorSignIn")
                            val errorPassword = e.optString("errorPassword")
                            if (errorSignIn != null) {
                                // Both codes are compared ignoring case. errorSignIn 12012 with
                                // errorPassword 12017 opens the sign-up form exactly as status 1
                                // does. 12012 with any other errorPassword opens the sign-in form,
                                // and any other errorSignIn shows the server alert with tag 0,
                                // which keeps typed passwords.
                                if (errorSignIn.equals("12012", true)) {
                                    if (errorPassword != null && errorPassword.equals("12017", true)) {
                                        txtSubTitle.setText(getResources().getString(R.string.signup_message))
                                        linearSocial.setVisibility(View.GONE)
                                        linearsignup.setVisibility(View.VISIBLE)
                                        constraintPassword.setVisibility(View.VISIBLE)
                                        linearsignin.setVisibility(View.GONE)
                                        txtForgotpass.setVisibility(View.GONE)
                                        editPassword.getText().clear()
                                        editConfirmPasssword.getText().clear()
                                        editPasswordsignin.getText().clear()
                                        editPassword.requestFocus()
                                        editPassword.setSelection(0)
                                        showKeyboard(editPassword, 800)
                                    } else {
                                        // Sign-in layout: only editPasswordsignin and the forgot
                                        // link are visible, the other password fields are cleared,
                                        // and the keyboard opens on the sign-in field after 800
                                        // ms.
                                        txtSubTitle.setText(getResources().getString(R.string.signin_message))
                                        linearSocial.setVisibility(View.GONE)
                                        linearsignin.setVisibility(View.VISIBLE)
                                        txtForgotpass.setVisibility(View.VISIBLE)
                                        linearsignup.setVisibility(View.GONE)
                                        constraintPassword.setVisibility(View.GONE)
                                        editPassword.getText().clear()
                                        editConfirmPasssword.getText().clear()
                                        editPasswordsignin.getText().clear()
                                        editPasswordsignin.requestFocus()
                                        editPasswordsignin.setSelection(0)
                                        showKeyboard(editPasswordsignin, 800)
                                    }
                                } else {
                                    AlertShow_new(mtitle, mdesc, 0)
                                }
                            } else {
                                AlertShow_new(mtitle, mdesc, 0)
                            }
                        }
                    } catch (e: JSONException) {
                        result = ""
                        e.printStackTrace()
                    }

                }

            }
        } else if (int_task_type == call_signup) {
            // Reply to the sign-up request, which went to the same sign_in endpoint with a
            // password digest.
            Utils.Loge("user/sign_in", int_task_type.toString() + "....response   " + response)
            if (StringUtils.isNotEmpty(response)) {
                if (response == "error") {
                    AlertShow(getResources().getString(R.string.Oops), getResources().getString(R.string.something))
                } else {
                    try {
                        val jObj: JSONObject
                        jObj = JSONObject(response)
                        val message = jObj.getJSONObject("message")
                        val status = jObj.getInt("status")
                        val mtitle = message.getString("title")
                        val mdesc = message.getString("desc")
                        // On success GetFaxNumber is started first, then the session in "data" is
                        // copied into Constant; with several entries, the last user_id and
                        // auth_key win. The email and digest are then stored through cfun,
                        // Social_login is set to "false" and Constant.mForceLogin to 1 before the
                        // share sheet opens.
                        if (status == 1) {
                            //get number
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java));
                            } else {
                                startService(Intent(this, GetFaxNumber::class.java));
                            }
                            val data = jObj.getJSONArray("data")
                            for (i in 0 until data.length()) {
                                val e = data.getJSONObject(i)
                                Constant.GUID = e.getString("user_id")
                                Constant.auth_key = e.getString("auth_key")
                            }
                            cfun!!.StoreEmail(mEmail, Encpass, this)
                            val editor = sp.edit()
                            editor.putString("Social_login", "false")
                            // commit writes synchronously, so the preference is saved before the
                            // share sheet opens.
                            editor.commit()
                            Constant.mForceLogin = 1
                            ShowNotifyAfterLogin()
                        } else {
                            val data = jObj.getJSONArray("data")
                            // Only the last entry of the array is evaluated
                            var last: JSONObject? = null
                            for (i in 0 until data.length()) {
                                last = data.getJSONObject(i)
                            }
                            // The failure is read from the last "data" entry. Code 120105 clears
                            // the three password fields and alerts with tag 0. Any other code uses
                            // tag 1, which clears them inside AlertShow_new, so both paths end
                            // with empty fields.
                            val e = last!!
                            val error_code = e.getString("error_code")
                            if (error_code != null) {
                                if (error_code.equals("120105", true)) {
                                    editPassword.getText().clear()
                                    editConfirmPasssword.getText().clear()
                                    editPasswordsignin.getText().clear()
                                    AlertShow_new(mtitle, mdesc, 0)
                                } else {
                                    AlertShow_new(mtitle, mdesc, 1)
                                }
                            } else {
                                AlertShow_new(mtitle, mdesc, 1)
                            }
                        }
                    } catch (e: JSONException) {
                        result = ""
                        e.printStackTrace()
                    }

                }

            }
        } else if (int_task_type == call_signin) {
            // Reply to the sign-in request. Success is handled exactly as for sign-up; failure
            // adds the device-limit case below.
            Utils.Loge("user/sign_in", int_task_type.toString() + "....response   " + response)
            if (StringUtils.isNotEmpty(response)) {
                if (response == "error") {
                    AlertShow(getResources().getString(R.string.Oops), getResources().getString(R.string.something))
                } else {
                    try {
                        val jObj: JSONObject
                        jObj = JSONObject(response)
                        val message = jObj.getJSONObject("message")
                        val status = jObj.getInt("status")
                        val mtitle = message.getString("title")
                        val mdesc = message.getString("desc")
                        // Same success steps as sign-up: start GetFaxNumber, copy the last user_id
                        // and auth_key, store the email and digest, set Social_login and
                        // mForceLogin, then open the share sheet.
                        if (status == 1) {
                            //get number
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java));
                            } else {
                                startService(Intent(this, GetFaxNumber::class.java));
                            }
                            val data = jObj.getJSONArray("data")
                            for (i in 0 until data.length()) {
                                val e = data.getJSONObject(i)
                                Constant.GUID = e.getString("user_id")
                                Constant.auth_key = e.getString("auth_key")
                            }
                            cfun!!.StoreEmail(mEmail, Encpass, this)
                            val editor = sp.edit()
                            editor.putString("Social_login", "false")
                            editor.commit()
                            Constant.mForceLogin = 1
                            ShowNotifyAfterLogin()
                        } else {
                            val data = jObj.getJSONArray("data")
                            // Only the last entry of the array is evaluated
                            var last: JSONObject? = null
                            for (i in 0 until data.length()) {
                                last = data.getJSONObject(i)
                            }
                            val e = last!!
                            val error_code = e.getString("error_code")
                            if (error_code != null) {
                                if (error_code.equals("120105", true)) {
                                    editPassword.getText().clear()
                                    editConfirmPasssword.getText().clear()
                                    editPasswordsignin.getText().clear()
                                    AlertShow_new(mtitle, mdesc, 0)
                                } else if (error_code.equals("1256", true)) {
                                    Constant.unlink_user_id = e.getString("user_id");
                                    Constant.unlink_auth_key = e.getString("auth_key");
                                    val devicelist = e.getJSONArray("devices");
                                    for (i in 0 until devicelist.length()) {
                                        val device = devicelist.getJSONObject(i)
                                        Constant.unlink_device_list.add(device.getString("device_id"))
                                    }
                                    AlertForDisconnect(mtitle, mdesc)
                                } else {
                                    AlertShow_new(mtitle, mdesc, 1)
                                }
                            } else {
                                AlertShow_new(mtitle, mdesc, 1)
                            }
                        }

                    } catch (e: JSONException) {
                        result = ""
                        e.printStackTrace()
                    }

                }

            }
        } else if (int_task_type == fax_on_way) {
            // Reply to either share request. No progress dialog was opened for it, so the dismiss
            // above has no effect on this path.
            Utils.Loge("outbound/fax_on_way", "response " + response)

            // A plain "error" reply, compared ignoring case, gives one of two toasts depending on
            // CheckInternet. An empty reply matches neither branch and leaves the screen
            // unchanged.
            if (response.equals("error", true)) {
                if (connection!!.CheckInternet()) {
                    run {
                        Toast.makeText(this@NumberActiveScreen, getResources().getString(R.string.not_responding), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                }
            } else {
                if (StringUtils.isNotEmpty(response)) {
                    try {
                        val json = JSONObject(response)
                        Utils.Loge("outbound/fax_on_way", response)
                        val status = json.getInt("status")
                        val message = json.getJSONObject("message")
                        val desc = message.getString("desc")
                        val title = message.getString("title")
                        // Status 1 ends the screen with RESULT_OK and the extras status, desc,
                        // title and selected_position 2. Any other status keeps the screen open
                        // behind an alert with the server's text.
                        if (status == 1) {
                            val intent = Intent()
                            intent.putExtra("status", status)
                            intent.putExtra("desc", desc)
                            intent.putExtra("title", title)
                            intent.putExtra("selected_position", 2)
                            setResult(Activity.RESULT_OK, intent)
                            this.finish()
                        } else {
                            val builder = AlertDialog.Builder(this)
                            builder.setTitle(title)
                            builder.setMessage(desc)
                            builder.setPositiveButton(getResources().getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
                            val alertDialog = builder.create()
                            alertDialog.show()
                            alertDialog.setOnDismissListener { dialog -> dialog.dismiss() }
                        }
                    } catch (e: Exception) {
                        // Any failure while reading a non-error reply closes the screen with
                        // RESULT_CANCELED.
                        setResult(Activity.RESULT_CANCELED)
                        this.finish()
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    // Switches from login to sharing. The close button and every panel of the main layout are
    // hidden, and a bottom sheet that cannot be cancelled, dragged or closed by an outside touch
    // is shown. Its views are then bound to this activity's click and editor handlers, and
    // sharenumbernew attaches the suggestion watcher.
    private fun ShowNotifyAfterLogin() {
        imgCloseNumber.setVisibility(View.GONE)
        mainLayoutNumber!!.setVisibility(View.GONE)
        relLogin.setVisibility(View.GONE)
        linearNotify.setVisibility(View.GONE)
        numberShareDialog = BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme)
        numberShareDialog!!.setContentView(R.layout.dialog_sharenumber)
        numberShareDialog!!.setCancelable(false)
        numberShareDialog!!.setCanceledOnTouchOutside(false)
        numberShareDialog!!.getBehavior().setDraggable(false)
        numberShareDialog!!.show()
        imgCloseShare = numberShareDialog!!.findViewById(R.id.imgCloseShare)
        txtTitleShare = numberShareDialog!!.findViewById(R.id.txtTitleShare)
        txtActiveNumberShare = numberShareDialog!!.findViewById(R.id.txtActiveNumberShare)
        textinput_rEmailShare = numberShareDialog!!.findViewById(R.id.textinput_rEmailShare)
        editRecEmailShare = numberShareDialog!!.findViewById(R.id.editRecEmailShare)
        listEmailAddressShare = numberShareDialog!!.findViewById(R.id.listEmailAddressShare)
        relSendNumber = numberShareDialog!!.findViewById(R.id.relSendNumber)
        // The share field gets the same input filter as the other address fields and shows
        // Constant.purchasedNumber in the sheet.
        editRecEmailShare!!.setFilters(arrayOf<InputFilter>(filter))
        txtActiveNumberShare!!.setText(Constant.purchasedNumber)
        editRecEmailShare!!.setThreshold(0)
        imgCloseShare!!.setOnClickListener(this)
        relSendNumber!!.setOnClickListener(this)
        editRecEmailShare!!.setOnEditorActionListener(this)
        sharenumbernew()
        // Because the sheet is not cancelable, the back key and imgCloseShare are the only ways
        // out. Back hides the keyboard and finishes the activity, and returning false leaves the
        // key unconsumed.
        numberShareDialog!!.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                hideKeyBoard(editRecEmailShare)
                this.finish()
            }
            false
        }
    }

    // Focuses the share field, requests the keyboard after 2250 ms and attaches a watcher that
    // rebuilds suggestions from the arraylist preference on every edit. It works like
    // emailnotify's watcher, without the send-button opacity change.
    private fun sharenumbernew() {
        editRecEmailShare!!.requestFocus()
        showKeyboard(editRecEmailShare!!, 2250)
        editRecEmailShare!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                var str: String = s.toString().trim { it <= ' ' }
                str = str.trim { it <= ' ' }
                str = str.trim { it <= ' ' }

                editRecEmailShare!!.setTextColor(
                    ContextCompat.getColor(
                        this@NumberActiveScreen,
                        R.color.white
                    )
                )
                val arraylistOriginal = ArrayList<String>()
                var chips_str: String = sp.getString("arraylist", "")!!

                if (!chips_str.equals("[]", true) && !chips_str.equals("", true)) {
                    chips_str = chips_str.substring(1, chips_str.length)
                    val Tags = chips_str
                        .split(",".toRegex())
                    arraylistOriginal.addAll(Tags)
                }
                val emails_array: Array<String>
                val filteredContacts = arrayListOf<String>()
                if (arraylistOriginal.size > 0) {
                    for (item in arraylistOriginal) {
                        if (item.toLowerCase().startsWith(s.toString().toLowerCase())) {
                            filteredContacts.add(item)
                        }
                    }
                    emails_array = filteredContacts.toTypedArray()

                    if (emails_array.size > 0) {

                        // Drop-down height grows with the number of suggestions
                        if (emails_array.size > 3) {
                            // Five matches give _120sdp, three give _90sdp, two give _60sdp and
                            // one gives _30sdp.
                            editRecEmailShare!!.setDropDownHeight(resources.getDimension(R.dimen._120sdp).toInt())
                        } else if (emails_array.size > 2) {
                            editRecEmailShare!!.setDropDownHeight(resources.getDimension(R.dimen._90sdp).toInt())
                        } else if (emails_array.size > 1) {
                            editRecEmailShare!!.setDropDownHeight(resources.getDimension(R.dimen._60sdp).toInt())
                        } else {
                            editRecEmailShare!!.setDropDownHeight(resources.getDimension(R.dimen._30sdp).toInt())
                        }

                        // A new adapter is built on every edit with this activity as its listener,
                        // so picking a row calls onEmailClick.
                        adapterEmail = CommonAdapterEmail(
                            this@NumberActiveScreen,
                            R.layout.email_addressbook,
                            emails_array,
                            this@NumberActiveScreen
                        )
                        editRecEmailShare!!.setAdapter(adapterEmail)
                        adapterEmail!!.notifyDataSetChanged()
                    }
                } else {
                    // With no stored history only the list view is hidden.
                    listEmailAddressShare!!.setVisibility(View.GONE)
                }
                Utils.Loge("arraylist", "...")
            }
        })
    }

    // Notify-panel counterpart of sharenumbernew for editEmailSend. It focuses the field, requests
    // the keyboard after 2250 ms, and on each edit rebuilds prefix suggestions from the arraylist
    // preference, sized and bound as in the share sheet.
    private fun emailnotify() {
        editEmailSend.requestFocus()
        showKeyboard(editEmailSend, 2250)
        editEmailSend.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {

                var str: String = s.toString().trim { it <= ' ' }
                str = str.trim { it <= ' ' }
                str = str.trim { it <= ' ' }

                editEmailSend.setTextColor(ContextCompat.getColor(this@NumberActiveScreen, R.color.white))

                val arraylistOriginal = ArrayList<String>()
                var chips_str: String = sp.getString("arraylist", "")!!
                // Parses the stored list the same way as sharenumbernew. Both readers rely on the
                // leading-comma format that FaxSentApiCall and ShareNumberApiCall write.
                if (!chips_str.equals("[]", true) && !chips_str.equals("", true)) {
                    chips_str = chips_str.substring(1, chips_str.length)
                    val Tags = chips_str
                        .split(",".toRegex())
                    arraylistOriginal.addAll(Tags)
                }

                val emails_array: Array<String>
                val filteredContacts = arrayListOf<String>()
                if (arraylistOriginal.size > 0) {
                    for (item in arraylistOriginal) {

                        if (item.toLowerCase().startsWith(s.toString().toLowerCase())) {
                            filteredContacts.add(item)
                        }
                    }

                    emails_array = filteredContacts.toTypedArray()

                    if (emails_array.size > 0) {

                        // Drop-down height grows with the number of suggestions
                        if (emails_array.size > 3) {
                            editEmailSend.setDropDownHeight(resources.getDimension(R.dimen._120sdp).toInt())
                        } else if (emails_array.size > 2) {
                            editEmailSend.setDropDownHeight(resources.getDimension(R.dimen._90sdp).toInt())
                        } else if (emails_array.size > 1) {
                            editEmailSend.setDropDownHeight(resources.getDimension(R.dimen._60sdp).toInt())
                        } else {
                            editEmailSend.setDropDownHeight(resources.getDimension(R.dimen._30sdp).toInt())
                        }

                        adapterEmail = CommonAdapterEmail(
                            this@NumberActiveScreen,
                            R.layout.email_addressbook,
                            emails_array,
                            this@NumberActiveScreen
                        )
                        editEmailSend.setAdapter(adapterEmail)
                        adapterEmail!!.notifyDataSetChanged()
                    }
                } else {
                    listEmailAddressNotify!!.setVisibility(View.GONE)
                }
                // relSendMail is only dimmed to 0.7 for an address that fails EMAIL_ADDRESS; it
                // stays clickable, and FaxSentApiCall checks the address again with its own
                // pattern.
                if (android.util.Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches()) {

                    relSendMail.setAlpha(1.0f)
                } else {

                    relSendMail.setAlpha(0.7f)
                }


                Utils.Loge("arraylist", "...")
            }
        })
    }

    // Sends the purchased number to the address in the share sheet. The address is checked,
    // remembered in the arraylist preference, then posted as an encrypted fax_on_way request whose
    // reply is handled in onTaskComplete. No progress dialog is shown for this request.
    private fun ShareNumberApiCall() {
        var str: String = editRecEmailShare!!.getText().toString().trim { it <= ' ' }
        str = str.trim { it <= ' ' }
        str = str.trim { it <= ' ' }

        // Empty input gets the e_blank toast. A non-matching address turns the text red with the
        // invalid_email toast, and nothing is sent.
        if (str.length > 0) {
            if (!str.matches(("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+").toRegex())) {
                try {
                    editRecEmailShare!!.setTextColor(ContextCompat.getColor(this@NumberActiveScreen, R.color.red))
                    Toast.makeText(this@NumberActiveScreen, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }

            } else {
                hideKeyBoard(editRecEmailShare)
                editRecEmailShare!!.setTextColor(ContextCompat.getColor(this@NumberActiveScreen, R.color.white))

                var chips_str = sp.getString("arraylist", "")
                val Tags = chips_str!!.split(",".toRegex())
                    .toTypedArray()
                val sb = StringBuilder()
                for (item in Tags) {
                    sb.append(item).append(",")
                }
                chips_str = sb.toString()
                if (!chips_str.contains(str))
                    sb.append(str)
                val editor = sp.edit()
                editor.putString("arraylist", sb.toString())
                editor.commit()

                Utils.Log("URL", "URL", "https://www.sample-backend.example/live/api_v3/outbound/fax_on_way")
                // The plain parameters are email, faxStatus "share" and faxNumber; they are sent
                // only inside the encrypted, URL-encoded data field.
                val params1: MutableMap<String, String> = HashMap()
                params1["email"] = str
                params1["faxStatus"] = "share"
                params1["faxNumber"] = Constant.purchasedNumber
                Utils.Log("outbound/fax_on_way", "Params", params1.toString())

                val json_params1 = JSONObject(params1)

                try {
                    val encrypted_string = Utils.aes256Encryption(json_params1.toString())
                    val encoded_string = URLEncoder.encode(encrypted_string, "utf-8")
                    val params_encrypt: MutableMap<String, String> = HashMap()
                    params_encrypt["data"] = encoded_string
                    Utils.Log("outbound/fax_on_way", "Params", params_encrypt.toString())
                    // The reply returns through onTaskComplete with task id fax_on_way. An
                    // encoding failure is only printed and nothing is sent.
                    requestListener!!.makeRequest_with_header(
                            Constant.Post,
                            "https://www.sample-backend.example/live/api_v3/outbound/fax_on_way", params_encrypt, fax_on_way)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                Utils.Loge("arraylist", "..." + sb + "....." + Tags)
            }
        } else {
            Toast.makeText(this@NumberActiveScreen, getResources().getString(R.string.e_blank), Toast.LENGTH_SHORT).show()
        }
    }

    // Hides the keyboard using v's window token. A null v throws at v!! and is caught, so callers
    // can pass share-sheet fields that have not been created yet.
    fun hideKeyBoard(v: View?) {
        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v!!.windowToken, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Same checks, history update and fax_on_way request as ShareNumberApiCall, but it reads
    // editEmailSend from the logged-in notify panel instead of the share sheet. Both send
    // faxStatus "share", and the trim drops the trailing space that onEmailClick adds.
    private fun FaxSentApiCall() {
        var str: String = editEmailSend.getText().toString().trim { it <= ' ' }
        str = str.trim { it <= ' ' }
        str = str.trim { it <= ' ' }

        if (str.length > 0) {
            if (!str.matches(("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+").toRegex())) {
                try {
                    editEmailSend.setTextColor(ContextCompat.getColor(this@NumberActiveScreen, R.color.red))
                    Toast.makeText(this@NumberActiveScreen, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }

            } else {
                hideKeyBoard(editEmailSend)
                editEmailSend.setTextColor(ContextCompat.getColor(this@NumberActiveScreen, R.color.white))

                var chips_str = sp.getString("arraylist", "")
                val Tags = chips_str!!.split(",".toRegex())
                    .toTypedArray()
                val sb = StringBuilder()
                for (item in Tags) {
                    sb.append(item).append(",")
                }
                chips_str = sb.toString()
                if (!chips_str.contains(str))
                    sb.append(str)
                val editor = sp.edit()
                editor.putString("arraylist", sb.toString())
                editor.commit()

                Utils.Log("URL", "URL", "https://www.sample-backend.example/live/api_v3/outbound/fax_on_way")
                val params1: MutableMap<String, String> = HashMap()
                params1["email"] = str
                params1["faxStatus"] = "share"
                params1["faxNumber"] = Constant.purchasedNumber
                Utils.Log("outbound/fax_on_way", "Params", params1.toString())

                val json_params1 = JSONObject(params1)

                try {
                    val encrypted_string = Utils.aes256Encryption(json_params1.toString())
                    val encoded_string = URLEncoder.encode(encrypted_string, "utf-8")
                    val params_encrypt: MutableMap<String, String> = HashMap()
                    params_encrypt["data"] = encoded_string
                    Utils.Log("outbound/fax_on_way", "Params", params_encrypt.toString())
                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        "https://www.sample-backend.example/live/api_v3/outbound/fax_on_way", params_encrypt, fax_on_way)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                Utils.Loge("arraylist", "..." + sb + "....." + Tags)
            }
        } else {
            Toast.makeText(this@NumberActiveScreen, getResources().getString(R.string.e_blank), Toast.LENGTH_SHORT).show()
        }
    }

    // Email step started from the keyboard's Done or Enter. It trims editEmail, keeps the result
    // in mEmail for the later sign-up or sign-in, and calls callAPIForEmail only when the text
    // matches EMAIL_ADDRESS.
    private fun getEmailDetails() {
        val sin_em1: String
        sin_em1 = editEmail.getText().toString().trim { it <= ' ' }
        mEmail = sin_em1
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            callAPIForEmail()
        } else {
            Toast.makeText(this@NumberActiveScreen, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()
        }
    }

    // Asks the sign_in endpoint about the address alone, sending only email and login_by under
    // task id call_email, and the reply decides which form appears. A non-cancelable progress
    // dialog is shown first and dismissed in onTaskComplete. No connectivity check is made here.
    private fun callAPIForEmail() {
        mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()

        val params: MutableMap<String, String?> = HashMap()
        params["email"] = mEmail
        params["login_by"] = "iFax2"
        Utils.Log("user/sign_in", "Params", params.toString())
        val json_params = JSONObject(params)
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        try {
            val encrypted_string = Utils.aes256Encryption(json_params.toString())
            val encoded_string = URLEncoder.encode(encrypted_string, "utf-8")
            val params_encrypt: MutableMap<String, String> = HashMap()
            params_encrypt["data"] = encoded_string

            requestListener!!.makeRequest_with_login_header(
                Constant.Post,
                "https://www.sample-backend.example/live/api_v3/user/sign_in", params_encrypt, call_email, "NumberActive email")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    // Checks run in order, and the first failure shows its alert: password not blank, password
    // valid, confirmation not blank, confirmation valid, both equal, network up. Encpass is
    // computed from the confirmation before any check. Only after all of them pass is Username
    // saved, a progress dialog shown and the request sent under call_signup.
    private fun callAPIForSignUp() {
        mPassword = editPassword.getText().toString()
        mConfirmpassword = editConfirmPasssword.getText().toString()
        Encpass = EncryptPass(mConfirmpassword!!)

        try {
            if (mPassword!!.trim { it <= ' ' }.length > 0) {
                if (validatePassword(mPassword!!.trim { it <= ' ' })) {
                    if (mConfirmpassword!!.trim { it <= ' ' }.length > 0) {
                        if (validatePassword(
                                mConfirmpassword!!.trim { it <= ' ' })
                        ) {
                            // Equality compares the untrimmed texts while the checks above use
                            // trimmed ones, so "abc12@ " and "abc12@" go to the p_notmatched2
                            // alert.
                            if (mPassword == mConfirmpassword) {
                                if (connection!!.CheckInternet()) {
                                    mPaymentProcess =
                                        Dialog(this@NumberActiveScreen, R.style.AppTheAppBaseTheme11)
                                    mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                                    mPaymentProcess!!.getWindow()!!
                                        .setBackgroundDrawableResource(android.R.color.transparent)
                                    mPaymentProcess!!.setCancelable(false)
                                    mPaymentProcess!!.show()

                                    val editor = sp.edit()
                                    editor.putString("Username", mEmail)
                                    editor.commit()
                                    val params: MutableMap<String, String?> =
                                        HashMap()
                                    params["email"] = mEmail
                                    params["password"] = Encpass
                                    params["login_by"] = "iFax2"
                                    // The logged parameters leave out the password key.
                                    Utils.Log("user/sign_in", "Params", (params - "password").toString())
                                    val json_params = JSONObject(params)
                                    Utils.Loge(
                                        "Process_Params1",
                                        "" + System.currentTimeMillis()
                                    )
                                    try {
                                        val encrypted_string =
                                            Utils.aes256Encryption(json_params.toString())
                                        val encoded_string =
                                            URLEncoder.encode(encrypted_string, "utf-8")
                                        val params_encrypt: MutableMap<String, String> =
                                            HashMap()
                                        params_encrypt["data"] = encoded_string

                                        requestListener!!.makeRequest_with_login_header(
                                            Constant.Post,
                                            "https://www.sample-backend.example/live/api_v3/user/sign_in",
                                            params_encrypt,
                                            call_signup, "NumberActive signup")
                                    } catch (e: UnsupportedEncodingException) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    AlertShow(
                                        getResources().getString(R.string.alert),
                                        getResources().getString(R.string.no_internet)
                                    )
                                }
                            } else {
                                AlertShow(
                                    getResources().getString(R.string.alert),
                                    getResources().getString(R.string.p_notmatched2)
                                )
                            }
                        } else {
                            showAlertDialog(
                                this@NumberActiveScreen,
                                resources.getString(R.string.alert),
                                getString(R.string.password_required_info)
                            )
                        }
                    } else {
                        AlertShow(
                            getResources().getString(R.string.alert),
                            getResources().getString(R.string.cnp_blank)
                        )
                    }
                } else {
                    showAlertDialog(
                        this@NumberActiveScreen,
                        resources.getString(R.string.alert),
                        getString(R.string.password_required_info)
                    )
                }
            } else {
                AlertShow(
                    getResources().getString(R.string.alert),
                    getResources().getString(R.string.p_blank)
                )
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: PatternSyntaxException) {
            AlertShow(
                getResources().getString(R.string.invalid_password),
                getResources().getString(R.string.p_notsupported)
            )
        }
    }

    private fun validatePassword(password: String): Boolean {
        // At least 6 chars with a digit, a letter and one of @#$%^&+=, no whitespace.
        val pattern = Pattern.compile("^(?=.*[0-9])(?=.*[A-Za-z])(?=.*[@#$%^&+=])(?=\\S+$).{6,}$");

        // find on a pattern anchored with ^ and $ behaves as a full match. "abc12@" passes, while
        // "abc123" lacks a listed symbol and "abc 12@" contains a space, so both fail.
        val matcher = pattern.matcher(password)
        return matcher.find()
    }

    // Sets each of the four marks on its own: a green check when the rule holds, a grey cross for
    // an empty string and a red cross otherwise. For "ab1" the length mark is red, the letter and
    // number marks are green, and the symbol mark is red.
    private fun checkPasswordStrongness(s: String) {

        if (s.length >= 6) {

            imgSixCharacter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            )

        } else if (s.length == 0) {

            imgSixCharacter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_close_grey,
                    null
                )
            );

        } else {
            imgSixCharacter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_close_red,
                    null
                )
            );

        }
        if (containsLetter(s)) {

            imgOneLetter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            )

        } else if (s.length == 0) {

            imgOneLetter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_close_grey,
                    null
                )
            )
        } else {
            imgOneLetter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_close_red,
                    null
                )
            )

        }
        if (containsNumber(s)) {

            imgOneNumber.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            );

        } else if (s.length == 0) {

            imgOneNumber.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_close_grey,
                    null
                )
            )
        } else {
            imgOneNumber.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_close_red,
                    null
                )
            )

        }
        if (containsSpecialCharacter(s)) {

            imgOneSpecialSymbol.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            );

        } else if (s.length == 0) {

            imgOneSpecialSymbol.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_close_grey,
                    null
                )
            )
        } else {

            imgOneSpecialSymbol.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_close_red,
                    null
                )
            );

        }
    }

    // matches must cover the whole string, hence the .* on both sides of the class. Only ASCII
    // letters count, so "é1" has no letter.
    private fun containsLetter(password: String): Boolean {
        val regex = ".*[a-zA-Z].*"
        return password.matches(regex.toRegex())
    }

    // Any ASCII digit anywhere in the string satisfies this.
    private fun containsNumber(password: String): Boolean {
        val regex = ".*\\d.*"
        return password.matches(regex.toRegex())
    }

    // This symbol set is wider than the one validatePassword requires. "abc12!" ticks the symbol
    // mark here but still fails validatePassword and gets the password_required_info dialog.
    private fun containsSpecialCharacter(password: String): Boolean {
        val regex = ".*[!@#\$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?].*"

        return password.matches(regex.toRegex())
    }

    // Overload whose single button, labelled with the gotit string, only dismisses the dialog.
    private fun showAlertDialog(context: Context, title: String, message: String) {
        val okListener =
            DialogInterface.OnClickListener { dialogInterface, i -> dialogInterface.dismiss() }
        showAlertDialog(
            context,
            title,
            message,
            okListener,
            context.getString(R.string.gotit)
        )
    }

    // Builds a non-cancelable dialog whose whole message is tinted white30 by a span. show is
    // wrapped in a try, so a failure to display the window is only printed.
    private fun showAlertDialog(
        context: Context,
        title: String,
        message: String,
        listener: DialogInterface.OnClickListener,
        button: String
    ) {
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.MyDialogThemePassword)
        alertDialogBuilder.setTitle(title)
        var newString: CharSequence
        val color =
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.white30))
        newString = message
        val builder = SpannableStringBuilder(newString)
        builder.setSpan(
            color,
            0,
            newString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        alertDialogBuilder.setMessage(builder)
        alertDialogBuilder.setPositiveButton(button, listener)
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        try {
            alertDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Plain OK alert, skipped while the activity is finishing.
    private fun AlertShow(title: String?, desc: String?) {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this@NumberActiveScreen)
            builder.setTitle(title)
            builder.setMessage(desc)
                .setPositiveButton(getResources().getString(R.string.ok)) { dialog, id ->
                    dialog.dismiss()
                }
            val alert1 = builder.create()
            alert1.show()
        }
    }

    //*************************************SignIn2*******************************
    private fun callAPIForSignIn() {
        // Signs in the address in mEmail. The field text is hashed into Encpass and only an
        // exactly empty field is rejected; after that Username is saved and the request is sent
        // under call_signin behind a progress dialog. The six-character gate lives in the button's
        // watcher, and the Done action on the field calls this method directly.
        mPasswordSignin = editPasswordsignin.getText().toString()
        Encpass = EncryptPass(mPasswordSignin!!)

        if (mPasswordSignin.equals("", ignoreCase = true)) {
            AlertShow(
                getResources().getString(R.string.invalid_password),
                getResources().getString(R.string.p_blank)
            )
        } else {

            mPaymentProcess = Dialog(this@NumberActiveScreen, R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()

            val editor = sp.edit()
            editor.putString("Username", mEmail)
            editor.commit()
            val params: MutableMap<String, String?> = HashMap()
            params["email"] = mEmail
            params["password"] = Encpass
            params["login_by"] = "iFax2"
            Utils.Log("user/sign_in", "Params", (params - "password").toString())
            val json_params = JSONObject(params)
            Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
            try {
                val encrypted_string = Utils.aes256Encryption(json_params.toString())
                val encoded_string = URLEncoder.encode(encrypted_string, "utf-8")
                val params_encrypt: MutableMap<String, String> = HashMap()
                params_encrypt["data"] = encoded_string

                requestListener!!.makeRequest_with_login_header(
                    Constant.Post,
                    "https://www.sample-backend.example/live/api_v3/user/sign_in",
                    params_encrypt,
                    call_signin, "NumberActive login")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    // MD5 hex digest of the password
    fun EncryptPass(pass: String): String {
        // Builds the hex string two digits per byte. Masking with 0xFF removes sign extension and
        // a single digit gets a leading zero, so byte -1 becomes "ff" and byte 10 becomes "0a".
        // The result is 32 characters, or empty if the digest algorithm is unavailable.
        var encryptpass = ""
        try {
            val instance: MessageDigest = MessageDigest.getInstance("MD5")
            // The input bytes are the text's UTF-8 encoding.
            val digest: ByteArray = instance.digest(pass.toByteArray())
            val sb = StringBuffer()
            for (aDigest in digest) {
                var hexString: String = Integer.toHexString(0xFF and aDigest.toInt())
                while (hexString.length < 2) {
                    hexString = "0" + hexString
                }
                sb.append(hexString)
            }
            encryptpass = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return encryptpass
    }

    // Rejects input containing surrogates (e.g. emoji) or other symbols
    private val filter = InputFilter { source, start, end, dest, dstart, dend ->
        try {
            // Scans the inserted range one char at a time. A single surrogate or other-symbol char
            // makes the filter return "", which drops the whole insertion, so pasting "hi"
            // followed by an emoji inserts nothing. Returning null keeps the input as typed.
            for (i in start until end) {
                val type =
                    Character.getType(source[i]).toByte()
                if (type.toInt() == Character.SURROGATE.toInt()
                    || type.toInt() == Character.OTHER_SYMBOL.toInt()
                ) {
                    return@InputFilter ""
                }
            }
        } catch (e: Exception) {
            return@InputFilter ""
        }
        null
    }

    // Two-button alert. The cancel label only dismisses; the disconnect_devices label dismisses
    // and then runs DisconnectingDevices, which sends the ids held in Constant.unlink_device_list.
    private fun AlertForDisconnect(Title: String?, desc: String?) {
        val builder = AlertDialog.Builder(this@NumberActiveScreen)
        builder.setTitle(Title)
        builder.setMessage(desc)
        builder.setNegativeButton(getResources().getString(R.string.Inbound_pkg_cancel)) { dialog, id ->
            dialog.dismiss()
        }
        builder.setPositiveButton(getResources().getString(R.string.disconnect_devices)) { dialog, id ->
            dialog.dismiss()
            DisconnectingDevices()
        }

        val alert1 = builder.create()
        alert1.show()
    }

    private fun DisconnectingDevices() {
        // Skipped while the activity is finishing; otherwise it shows the progress dialog and
        // posts the stored device ids as unlink_ids.
        if (!isFinishing) {

            mPaymentProcess = Dialog(this@NumberActiveScreen, R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()

            Utils.Log("URL", "URL", "https://www.sample-backend.example/live/api_v3/user/device_unlink")
            val params: MutableMap<String, String> = HashMap()
            Utils.Loge(
                "unlink_device_list",
                Constant.unlink_device_list.toString().replace("[", "").replace("]", "")
                    .replace(" ", "")
            )
            // The list's toString is flattened to a comma list without brackets or spaces, so [d1,
            // d2] becomes "d1,d2".
            params["unlink_ids"] =
                Constant.unlink_device_list.toString().replace("[", "").replace("]", "")
                    .replace(" ", "")
            Utils.Log("user/device_unlink", "Params", params.toString())
            makeStringReq_disconnect_service(
                Constant.Post,
                "https://www.sample-backend.example/live/api_v3/user/device_unlink",
                params
            )
        }
    }

    // Sends the unlink request through Volley directly rather than RequestListener. getParams
    // encrypts params1 into the data field when the body is built, getHeaders supplies
    // Utils.Unlink_header(), and Volley delivers both callbacks on the main thread.
    fun makeStringReq_disconnect_service(
        method: Int,
        url: String?,
        params1: Map<String, String>
    ) {
        val params: MutableMap<String, String> = HashMap()
        val strReq: StringRequest = object :
            StringRequest(method, url, Response.Listener { response ->
                if (!this@NumberActiveScreen.isFinishing) {
                    // The success path decodes the reply the same way onTaskComplete does, then
                    // dismisses the progress dialog, clears the unlink state and blanks the
                    // firstname and lastname preferences before showing the server's message.
                    var response = response
                    val jObj: JSONObject
                    try {
                        jObj = JSONObject(response)
                        response = jObj.getString("data")
                        response = URLDecoder.decode(response, "utf-8")

                        try {
                            response = Utils.aes256Decription(response)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    Utils.Log("user/device_unlink", "Response", response)

                    if (mPaymentProcess != null) {
                        mPaymentProcess!!.dismiss()
                    }
                    // The unlink state is reset on every reply whatever its status, so another
                    // attempt needs a new 1256 sign-in reply to fill it again.
                    Constant.unlink_device_list.clear()
                    Constant.unlink_auth_key = ""
                    Constant.unlink_user_id = ""

                    val editor = sp.edit()
                    editor.putString("firstname", "")
                    editor.putString("lastname", "")
                    editor.commit()
                    try {
                        // A reply without message, title or desc shows nothing, because the
                        // JSONException is swallowed.
                        val json = JSONObject(response)
                        val message = json.getJSONObject("message")
                        val status = json.getInt("status")
                        val mTitle = message.getString("title")
                        val mDesc = message.getString("desc")
                        AlertShow(
                            mTitle,
                            mDesc
                        )
                    } catch (e: JSONException) {
                    }
                }
            }, Response.ErrorListener { error ->
                Constant.unlink_device_list.clear()
                // On failure the unlink state is cleared before the isFinishing check, so it is
                // reset even when the screen is closing.
                Constant.unlink_auth_key = ""
                Constant.unlink_user_id = ""
                if (!this@NumberActiveScreen.isFinishing) {
                    if (mPaymentProcess != null) {
                        mPaymentProcess!!.dismiss()
                    }
                    VolleyLog.d("TAG", "Error: " + error.message)
                    Toast.makeText(
                        this@NumberActiveScreen,
                        getResources().getString(R.string.something),
                        Toast.LENGTH_SHORT
                    ).show()
                    // The log text joins the HTTP status, the message and the error itself. A 500
                    // with message "timeout" gives "500, timeout, " followed by the error's text;
                    // without a network response it starts with ", ".
                    var errorlog: String? = ""
                    if (error != null) {
                        if (error.networkResponse != null) {
                            errorlog = error.networkResponse.statusCode.toString() + ""
                        }
                        if (error.message != null) {
                            errorlog = errorlog + ", " + error.message
                        }
                        errorlog = errorlog + ", " + error
                    }
                    Utils.makeRequestErrorLog(
                        Request.Method.POST,
                        url,
                        params,
                        errorlog,
                        this@NumberActiveScreen
                    )
                }
            }) {
            // Volley calls this when it builds the body, so encryption happens at send time. On an
            // encoding failure the map stays empty and an empty body is posted.
            override fun getParams(): Map<String, String> {
                val json_params = JSONObject(params1)
                val params_encrypt: MutableMap<String, String> = HashMap()
                try {
                    val encrypted_string = Utils.aes256Encryption(json_params.toString())
                    val encoded_string = URLEncoder.encode(encrypted_string, "utf-8")
                    params_encrypt["data"] = encoded_string
                    Utils.Log("user/device_unlink", "Params", params_encrypt.toString())
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                return params_encrypt
            }

            override fun getHeaders(): Map<String, String> {
                return Utils.Unlink_header()
            }
        }

        // Caching is off, and the retry policy allows a 120000 ms timeout with 3 retries and the
        // default backoff multiplier.
        strReq.setShouldCache(false)
        val socketTimeout = 120000
        val policy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        strReq.setRetryPolicy(policy)
        // The request is only queued when ApplicationController.getInstance() returns an instance.
        ApplicationController.getInstance()?.addToRequestQueue(strReq)
    }

    // Alert showing the server's text. Tag 1 also clears all three password fields before showing,
    // while tag 0 keeps them; while finishing, nothing happens, including the clearing.
    private fun AlertShow_new(title: String?, desc: String?, tag: Int) {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this@NumberActiveScreen)
            builder.setTitle(title)
            builder.setMessage(desc)
            if (tag == 1) {
                editPassword.getText().clear()
                editConfirmPasssword.getText().clear()
                editPasswordsignin.getText().clear()
            }
            builder.setPositiveButton(getResources().getString(R.string.ok)) { dialog, id ->
                dialog.dismiss()
            }
            val alert1 = builder.create()
            alert1.show()
        }

    }

    // Tries the focused view and each of the four login fields in separate try blocks, so a null
    // focus failing at view!! does not stop the remaining attempts.
    fun hideKeyBoard() {
        val view = this.getCurrentFocus()
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view!!.getWindowToken(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editEmail.getWindowToken(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editPassword.getWindowToken(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editConfirmPasssword.getWindowToken(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editPasswordsignin.getWindowToken(), 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Shared by editPassword and editConfirmPasssword, so the marks reflect the text just edited
    // in either field.
    val commonTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        override fun afterTextChanged(editable: Editable) {
            val password = editable.toString()
            checkPasswordStrongness(password)
        }
    }

    // Back hides the keyboard and finishes without calling setResult here. Returning false reports
    // the key as not consumed; other keys get the default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            hideKeyBoard(editEmailSend)
            this@NumberActiveScreen.finish()
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    // Called by CommonAdapterEmail when a suggestion is picked, and the same handler serves both
    // forms. It fills the share field when that exists, and always fills editEmailSend, each with
    // the address plus a trailing space and the cursor at the end; the send methods trim that
    // space again.
    override fun onEmailClick(item: View?, pos: Int, email: String?) {
        if (editRecEmailShare != null) {
            editRecEmailShare!!.getText().clear()
            editRecEmailShare!!.setText("$email ")
            editRecEmailShare!!.requestFocus()
            editRecEmailShare!!.setSelection(editRecEmailShare!!.getText().length)
            if (listEmailAddressShare != null) {
                listEmailAddressShare!!.setVisibility(View.GONE)
            }
        }
        editEmailSend.getText().clear()
        editEmailSend.setText("$email ")
        editEmailSend.requestFocus()
        editEmailSend.setSelection(editEmailSend.getText().length)
        if (listEmailAddressNotify != null) {
            listEmailAddressNotify!!.setVisibility(View.GONE)
        }
        relSendMail.setAlpha(1.0f)
    }

    companion object {
        /**
         * Request code used by both the Google and Microsoft login screens.
         */
        private const val REQUEST_CODE_LOGIN = 110
    }
}
