/*
 * Runs an email-first account screen: an email lookup decides whether a sign-up panel (password
 * and confirmation) or a sign-in panel appears. A second request, carrying an MD5 hex hash of the
 * password, finishes the login and starts Home with the task cleared. Each request goes through
 * RequestListener tagged with an integer code, and onTaskComplete unwraps the reply and branches
 * on that code. A Google button hands off to LoginActivity, whose result arrives in
 * onActivityResult. State shared across steps lives in mEmail, Encpass, the single progress dialog
 * mPaymentProcess and several Constant fields, including a device-unlink list that its own Volley
 * request sends.
 */
package fax.app.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest

import fax.app.ApplicationController
import fax.app.Constant
import fax.app.ForgotPassword
import fax.app.Home
import fax.app.LoginActivity
import fax.app.R
import fax.app.Utils.Utils
import fax.app.WebViewActivity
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
import java.util.regex.PatternSyntaxException

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the click, editor-action and APITaskListener callbacks itself. One onClick and one
 * onEditorAction therefore dispatch on which view fired, and this instance is handed to
 * RequestListener in onCreateView.
 */
class NewMainLoginFragment : Fragment(), View.OnClickListener, APITaskListener,
    TextView.OnEditorActionListener {
    /**
     * Root view inflated in onCreateView. init looks up every child through it with !!, so init
     * must run only after the inflate has assigned it.
     */
    var view1: View? = null
    /**
     * Set in onAttach and again in onCreateView from the hosting activity. Dialogs, toasts,
     * preferences and the input method manager are reached through it, mostly with !!, so those
     * calls rely on the fragment being attached.
     */
    var mContext: Context? = null
    /**
     * Default shared preferences of mContext, assigned in onCreateView. It keeps Username between
     * visits and is written with commit, which blocks until the write is stored.
     */
    lateinit var sp: SharedPreferences
    var connection: CheckInternetConnection? = null
    var cfun: CreateFunction? = null
    /**
     * The one non-cancelable progress dialog. Each request builds a new one into this field, and
     * the reply handlers dismiss whatever is stored here, so only the most recent dialog is
     * tracked.
     */
    var mPaymentProcess: Dialog? = null
    /**
     * Trimmed email captured by getEmailDetails. The sign-up and sign-in requests send this
     * captured value rather than rereading editEmail, and it is saved under the Username
     * preference before either request goes out.
     */
    var mEmail: String? = ""
    lateinit var editEmail: EditText
    lateinit var editPassword: EditText
    lateinit var txtContinue: TextView
    lateinit var linearsignup: LinearLayout
    lateinit var linearSocial: LinearLayout
    lateinit var cardGoogle: ImageView
    lateinit var txtSubTitle: TextView
    lateinit var txtTitle: TextView
    /**
     * Lowercase hex MD5 digest from EncryptPass of the password just submitted. It is sent as the
     * password parameter and, after a successful login, handed to cfun.StoreEmail.
     */
    var Encpass: String? = null
    var mPassword: String? = null
    var mConfirmpassword: String? = null
    var mPasswordSignin: String? = null
    lateinit var editPasswordsignin: EditText
    lateinit var txtSignIn: TextView
    lateinit var txtForgotpass: TextView
    lateinit var linearsignin: LinearLayout
    lateinit var editConfirmPasssword: EditText
    lateinit var txtSignUp: TextView
    lateinit var checkbox: CheckBox
    lateinit var tvText: TextView
    lateinit var textView: TextView
    lateinit var textView1: TextView
    var requestListener: RequestListener? = null
    /**
     * Request codes passed to RequestListener. onTaskComplete compares its int_task_type against
     * these three values to choose the email lookup, sign-up or sign-in handling.
     */
    var call_email: Int = 233
    var call_signup: Int = 234
    var call_signin: Int = 235
    /**
     * Activity request code for ForgotPassword. A RESULT_OK under this code returns the screen to
     * the email step in onActivityResult.
     */
    var forgotpassword: Int = 101
    /**
     * Written only with an empty string when a reply fails to parse. onTaskComplete works on its
     * own local result, which shadows this field.
     */
    var result: String? = null
    private var mParam1: String? = null
    private var mParam2: String? = null
    lateinit var constraintPassword: LinearLayout
    lateinit var relGoogle: LinearLayout
    lateinit var imgOneNumber: ImageView
    lateinit var imgOneSpecialSymbol: ImageView
    lateinit var imgSixCharacter: ImageView
    lateinit var imgOneLetter: ImageView

    /**
     * Copies the two optional string arguments that newInstance(param1, param2) puts in the
     * Bundle. The no-argument newInstance sets no Bundle, so both stay null in that case.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Order matters here: the view must be inflated before init looks up children, and
        // mContext must be set before sp, because getDefaultSharedPreferences receives mContext!!.
        view1 = inflater.inflate(R.layout.fragment_new_main_login, container, false)
        // Home.settitle is called statically to label the email step. A lookup reply later
        // switches the title to faxpassword for the password steps.
        Home.settitle(requireActivity().resources.getString(R.string.fax_account))
        if (activity != null) {
            mContext = requireActivity()
        }
        sp = PreferenceManager.getDefaultSharedPreferences(mContext!!)
        connection = CheckInternetConnection(activity)
        cfun = CreateFunction(activity)
        requestListener = RequestListener(this)
        init()
        mEmail = sp.getString("Username", mEmail)
        if (StringUtils.isNotBlank(mEmail) && StringUtils.isNotEmpty(mEmail)) {
            editEmail.setText(mEmail)
        } else {
            editEmail.setText(Constant.useremailll)
        }
        // Focus goes to the email field with the cursor placed at the end of the prefilled text.
        // The keyboard is requested through showKeyboard's delayed post, 500 ms later, rather than
        // immediately.
        editEmail.requestFocus()
        editEmail.setSelection(editEmail.text.toString().length)
        showKeyboard(editEmail, 500)

        return view1
    }

    /**
     * Binds views, sets the starting layout (social panel visible, sign-in, sign-up and Forgot
     * password hidden) and wires listeners. The action buttons get click listeners first and are
     * then made non-clickable, because setOnClickListener makes a view clickable. The text
     * watchers below turn clickability back on once the input qualifies.
     */
    private fun init() {
        checkbox = view1!!.findViewById(R.id.checkBox1)
        tvText = view1!!.findViewById(R.id.tvText)
        textView = view1!!.findViewById(R.id.textView2)
        textView1 = view1!!.findViewById(R.id.textView1)
        txtTitle = view1!!.findViewById(R.id.txtTitle)
        txtSubTitle = view1!!.findViewById(R.id.txtSubTitle)
        linearSocial = view1!!.findViewById(R.id.linearSocial)
        cardGoogle = view1!!.findViewById(R.id.cardGoogle)
        relGoogle = view1!!.findViewById(R.id.relGoogle)
        constraintPassword = view1!!.findViewById(R.id.constraintPassword)
        imgSixCharacter = view1!!.findViewById(R.id.imgSixCharacter)
        imgOneLetter = view1!!.findViewById(R.id.imgOneLetter)
        imgOneNumber = view1!!.findViewById(R.id.imgOneNumber)
        imgOneSpecialSymbol = view1!!.findViewById(R.id.imgOneSpecialSymbol)
        editEmail = view1!!.findViewById(R.id.editEmail)
        txtContinue = view1!!.findViewById(R.id.txtContinue)
        linearsignup = view1!!.findViewById(R.id.linearsignup)
        editPassword = view1!!.findViewById(R.id.editPassword)
        editConfirmPasssword = view1!!.findViewById(R.id.editConfirmPasssword)
        txtSignUp = view1!!.findViewById(R.id.txtSignUp)
        linearsignin = view1!!.findViewById(R.id.linearsignin)
        editPasswordsignin = view1!!.findViewById(R.id.editPasswordsignin)
        txtSignIn = view1!!.findViewById(R.id.txtSignIn)
        linearsignin = view1!!.findViewById(R.id.linearsignin)
        txtForgotpass = view1!!.findViewById(R.id.txtForgotpass)
        linearSocial.visibility = View.VISIBLE
        linearsignin.visibility = View.GONE
        txtForgotpass.visibility = View.GONE
        linearsignup.visibility = View.GONE
        constraintPassword.visibility = View.VISIBLE
        txtSubTitle.text = resources.getString(R.string.login_message1)
        cardGoogle.setOnClickListener(this)
        txtContinue.setOnClickListener(this)
        txtSignUp.setOnClickListener(this)
        txtSignIn.setOnClickListener(this)
        txtContinue.isClickable = false
        txtSignUp.isClickable = false
        txtSignIn.isClickable = false
        txtForgotpass.setOnClickListener(this)
        editEmail.setOnEditorActionListener(this)
        // editPassword refreshes the checklist only when it gains focus, while
        // editConfirmPasssword refreshes it on any focus change. Both fields feed the same four
        // icons, so the checklist shows whichever field was last edited or focused.
        editPassword.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                checkPasswordStrongness(editPassword.text.toString().trim())
            }
        }
        editConfirmPasssword.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            checkPasswordStrongness(editConfirmPasssword.text.toString().trim())
        }
        editPassword.setOnEditorActionListener(this)
        editConfirmPasssword.setOnEditorActionListener(this)
        editPasswordsignin.setOnEditorActionListener(this)
        editPassword.setOnClickListener {
            editPassword.requestFocus()
        }
        // commonTextWatcher re-runs the checklist on every edit of either signup password field,
        // in addition to the focus listeners above.
        editPassword.addTextChangedListener(commonTextWatcher)
        editConfirmPasssword.setOnClickListener {
            editConfirmPasssword.requestFocus()
        }
        editConfirmPasssword.addTextChangedListener(commonTextWatcher)

        checkbox.text = "I agree with "
        textView.isClickable = true
        textView1.isClickable = true

        // On large and extra-large screens the text sizes come from dimension resources applied in
        // pixels (COMPLEX_UNIT_PX), matching getDimension, which returns pixels.
        if (isTablet()) {
            editEmail.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtContinue.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtSignUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtSignIn.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtForgotpass.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
        }

        // Opens the privacy page in WebViewActivity, passing only the url and from extras. The
        // terms link below works the same way with its own page and label.
        textView.setOnClickListener {
            val i = Intent(
                requireContext(),
                WebViewActivity::class.java
            )
            i.putExtra("url", "https://web.sample-host.example/policy_pdf/App_Privacy_Policy.html")
            i.putExtra("from", "Privacy")
            startActivity(i)
        }

        textView1.setOnClickListener {
            val i1 = Intent(
                requireContext(),
                WebViewActivity::class.java
            )
            i1.putExtra("url", "https://web.sample-host.example/policy_pdf/App_Terms_of_Use.html")
            i1.putExtra("from", "Terms")
            startActivity(i1)
        }

        editEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val email = s.toString()
                if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    txtContinue.alpha = 1.0f
                    txtContinue.setTextColor(resources.getColor(R.color.faxBlue))
                    txtContinue.isClickable = true

                } else {
                    txtContinue.alpha = 0.5f
                    txtContinue.setTextColor(resources.getColor(R.color.inactivegrey))
                    txtContinue.isClickable = false
                }
            }
        })

        // Sign In becomes clickable from six characters on: length 5 stays grey and length 6 turns
        // blue. The count includes spaces, and the Done key calls callAPIForSignIn without passing
        // through this length gate.
        editPasswordsignin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val password = s.toString()

                if (password.length > 5) {
                    txtSignIn.isClickable = true
                    txtSignIn.alpha = 1.0f
                    txtSignIn.setTextColor(resources.getColor(R.color.faxBlue))
                } else {
                    txtSignIn.isClickable = false
                    txtSignIn.alpha = 0.5f
                    txtSignIn.setTextColor(resources.getColor(R.color.inactivegrey))

                }
            }
        })

        // Sign Up is enabled by the confirmation field's length alone (more than five characters).
        // The first password field does not affect it, and full validation waits until
        // callAPIForSignUp.
        editConfirmPasssword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val confirmPassword = s.toString()
                if (confirmPassword.length > 5) {
                    txtSignUp.isClickable = true
                    txtSignUp.alpha = 1.0f
                    txtSignUp.setTextColor(resources.getColor(R.color.faxBlue))
                } else {
                    txtSignUp.isClickable = false
                    txtSignUp.alpha = 0.5f
                    txtSignUp.setTextColor(resources.getColor(R.color.inactivegrey))
                }
            }
        })


        // On tablets the Google button gets a fixed width from _220sdp and top and bottom margins
        // from _5sdp. On other screens its layout parameters stay as inflated.
        if (isTablet()) {
            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                mContext!!.resources.getDimension(R.dimen._220sdp).toInt(), LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(
                0, mContext!!.resources.getDimension(R.dimen._5sdp).toInt(),
                0, mContext!!.resources.getDimension(R.dimen._5sdp).toInt()
            )
            cardGoogle.layoutParams = layoutParams
        }
    }

    /**
     * Masks screenLayout down to its size bits and compares them with SCREENLAYOUT_SIZE_LARGE,
     * whose value is 3. Large (3) and extra-large (4) screens return true; normal (2) and small
     * (1) return false.
     */
    fun isTablet(): Boolean {
        return ((resources.configuration.screenLayout
                and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
    }

    /**
     * Stores the attached context in mContext before onCreateView runs.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        mContext = activity
    }

    /**
     * Dispatches on which view was clicked. Continue, Sign Up and Sign In hide the keyboard and
     * then start their request. Forgot password opens ForgotPassword for a result under the
     * forgotpassword code.
     */
    override fun onClick(view: View) {
        if (view == cardGoogle) {
            Utils.Loge("Login page Google", "Google")
            val myAnim = AnimationUtils.loadAnimation(mContext, R.anim.bounce_effect)
            cardGoogle.startAnimation(myAnim)
            // The Google path checks connectivity before launching LoginActivity with the
            // forcelogin_credit and SignUp extras, and its outcome returns to onActivityResult
            // under REQUEST_CODE_LOGIN (110). Without a connection only a toast is shown.
            if (connection!!.isNetON()) {
                val intent = Intent(mContext, LoginActivity::class.java)
                intent.putExtra("forcelogin_credit", "yes")
                intent.putExtra("SignUp", "SignUp")
                startActivityForResult(intent, REQUEST_CODE_LOGIN)
            } else {
                Toast.makeText(mContext, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()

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
            val intent = Intent(activity, ForgotPassword::class.java)
            startActivityForResult(intent, forgotpassword)
        }
    }

    /**
     * Trims every character with a code up to and including space before matching, so a tab-padded
     * address becomes the bare address. The trimmed value is kept in mEmail even when it fails;
     * only a match starts the lookup, otherwise a toast is shown.
     */
    private fun getEmailDetails() {
        mEmail = editEmail.text.toString().trim { it <= ' ' }
        if (Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            callAPIForEmail()
        } else {
            Toast.makeText(mContext, resources.getString(R.string.invalid_email), Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Shows the blocking progress dialog, records the email in Constant.useremailll for the next
     * prefill, and builds a JSON body of email and login_by only. That text goes through
     * Utils.aes256Encryption, is URL-encoded as UTF-8 and sent as the single data field under
     * call_email, so the first branch of onTaskComplete handles the reply.
     */
    private fun callAPIForEmail() {
        mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
        Constant.useremailll = mEmail
        val params = java.util.HashMap<String, String?>()
        params["email"] = mEmail
        params["login_by"] = "iFax2"
        Utils.Log("user/sign_in", "Params", params.toString())
        val parameters = JSONObject(params)
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        try {
            val encstr = Utils.aes256Encryption(parameters.toString())
            val param1 = java.util.HashMap<String, String>()
            param1["data"] = URLEncoder.encode(encstr, "utf-8")
            requestListener!!.makeRequest_with_login_header(
                Constant.Post,
                "https://www.sample-host.example/live/api_v3/user/sign_in",
                param1,
                call_email,
                "Login email"
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: blank password, password format,
     * blank confirmation, confirmation format, equality, then connectivity. Format checks use
     * trimmed text, while equality compares the raw strings, so 'abc12@ ' and 'abc12@' both
     * validate but are reported as not matching. The hash is taken from the raw confirmation
     * before any check.
     */
    private fun callAPIForSignUp() {
        mPassword = editPassword.text.toString()
        mConfirmpassword = editConfirmPasssword.text.toString()
        Encpass = EncryptPass(mConfirmpassword!!)

        try {
            // Check Blank Password
            if (mPassword!!.trim { it <= ' ' }.isNotEmpty()) {
                // Check Password format
                if (validatePassword(mPassword!!.trim { it <= ' ' })) {
                    if (mConfirmpassword!!
                            .trim { it <= ' ' }.isNotEmpty()
                    ) {
                        if (validatePassword(mConfirmpassword!!.trim { it <= ' ' })) {
                            if (mPassword == mConfirmpassword) {
                                if (connection!!.CheckInternet()) {
                                    // Before sending, the email is saved as Username for the next
                                    // prefill and Constant.useremailll is cleared. A later failed
                                    // reply therefore still leaves the saved email in place.
                                    val editor = sp.edit()
                                    editor.putString("Username", mEmail)
                                    editor.commit()
                                    Constant.useremailll = ""

                                    mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
                                    mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                                    mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                                    mPaymentProcess!!.setCancelable(false)
                                    mPaymentProcess!!.show()
                                    val params = java.util.HashMap<String, String?>()
                                    params["email"] = mEmail
                                    params["password"] = Encpass
                                    params["login_by"] = "iFax2"
                                    // params - "password" builds a copy without the password key.
                                    // The hash is left out of the log while the map turned into
                                    // JSON below still carries it.
                                    Utils.Log("user/sign_in", "Params", (params - "password").toString())
                                    val parameters = JSONObject(params)
                                    Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
                                    try {
                                        val encstr = Utils.aes256Encryption(parameters.toString())
                                        val param1 =
                                            java.util.HashMap<String, String?>()
                                        param1["data"] = URLEncoder.encode(encstr, "utf-8")
                                        requestListener!!.makeRequest_with_login_header(
                                            Constant.Post,
                                            "https://www.sample-host.example/live/api_v3/user/sign_in",
                                            param1,
                                            call_signup,
                                            "Login signup"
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
                            } else {
                                AlertShow(
                                    resources.getString(R.string.alert),
                                    resources.getString(R.string.p_notmatched2)
                                )
                            }
                        } else {
                            showAlertDialog(
                                mContext!!,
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
                        mContext!!,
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
        } catch (ex: PatternSyntaxException) {
            AlertShow(
                resources.getString(R.string.invalid_password),
                resources.getString(R.string.p_notsupported)
            )
        }
    }

    /**
     * Plain dialog with an OK button. The isAdded check keeps it from reaching resources or
     * mContext after the fragment has been detached, since a late reply can still arrive then.
     */
    private fun AlertShow(title: String?, message: String?) {
        if (isAdded) {
            val alert = AlertDialog.Builder(mContext!!)
            alert.setTitle(title)
            alert.setMessage(message)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            val alert1 = alert.create()
            alert1.show()
        }
    }

    /**
     * Refuses only an empty field (ignoreCase has no effect on an empty string), so a password
     * made of spaces is sent. Like sign-up, it saves Username, clears Constant.useremailll, shows
     * the progress dialog and sends email, hash and login_by to the same sign_in endpoint, but
     * tagged call_signin.
     */
    private fun callAPIForSignIn() {
        mPasswordSignin = editPasswordsignin.text.toString()
        Encpass = EncryptPass(mPasswordSignin!!)
        if (mPasswordSignin.equals("", ignoreCase = true)) {
            AlertShow(
                resources.getString(R.string.invalid_password),
                resources.getString(R.string.p_blank)
            )
        } else {
            val editor = sp.edit()
            editor.putString("Username", mEmail)
            editor.commit()
            Constant.useremailll = ""

            mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()
            val params = java.util.HashMap<String, String?>()
            params["email"] = mEmail
            params["password"] = Encpass
            params["login_by"] = "iFax2"
            Utils.Log("user/sign_in", "Params", (params - "password").toString())
            val parameters = JSONObject(params)
            Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
            try {
                val encstr = Utils.aes256Encryption(parameters.toString())
                val param1 = java.util.HashMap<String, String>()
                param1["data"] = URLEncoder.encode(encstr, "utf-8")
                requestListener!!.makeRequest_with_login_header(
                    Constant.Post,
                    "https://www.sample-host.example/live/api_v3/user/sign_in",
                    param1,
                    call_signin,
                    "Login1"
                )
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * For REQUEST_CODE_LOGIN only RESULT_OK is acted on. Status 1 starts GetFaxNumber and opens
     * Home, error_code 1256 offers the device-disconnect dialog, and anything else shows the
     * returned title and message. Any other result code does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Utils.Loge("SocialLogin", "" + resultCode + "------------------onActivityResult requestCode" + requestCode + "\n data: " + data)
        if (requestCode == REQUEST_CODE_LOGIN) {
            //Google Login
            if (resultCode == Activity.RESULT_OK) {
                val message = data!!.getStringExtra("message")
                val title = data.getStringExtra("title")
                val error_code = data.getStringExtra("error_code")
                val status = data.getStringExtra("status")
                if (status.equals("1", ignoreCase = true)) {
                    // From API 26 (O) the service is started with startForegroundService, because
                    // starting an ordinary service from the background is restricted there; older
                    // versions use startService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ContextCompat.startForegroundService(
                            mContext!!,
                            Intent(activity, GetFaxNumber::class.java)
                        )
                    } else {
                        mContext!!.startService(Intent(activity, GetFaxNumber::class.java))
                    }
                    Constant.CallHomeServices = true
                    val i = Intent(activity, Home::class.java)
                    // CLEAR_TASK together with NEW_TASK makes Home the only activity in a fresh
                    // task, so Back does not return to this login screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                    i.putExtra("fromlogin", "yes")
                    i.putExtra("call_setting", true)
                    i.putExtra("for_signup", false)
                    i.putExtra("fromWelcome", false)
                    i.putExtra("checkOutbound", true)
                    startActivity(i)
                } else if (error_code.equals("1256", ignoreCase = true)) {
                    AlertForDisconnect(title, message)
                } else {
                    AlertShow(title, message)
                }
            }
        } else if (requestCode == forgotpassword) {
            // A successful password reset shows the social panel again and hides the password
            // panels. The title and subtitle are left as they were.
            if (resultCode == Activity.RESULT_OK) {
                linearSocial.visibility = View.VISIBLE
                linearsignin.visibility = View.GONE
                txtForgotpass.visibility = View.GONE
                linearsignup.visibility = View.GONE
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Permission request 8 repeats the Google launch from onClick once the first permission is
        // granted. A denial or an empty result array shows the cannot-access toast instead.
        if (requestCode == 8) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (connection!!.isNetON()) {
                    val intent = Intent(activity, LoginActivity::class.java)
                    intent.putExtra("forcelogin_credit", "yes")
                    intent.putExtra("SignUp", "SignUp")
                    startActivityForResult(intent, REQUEST_CODE_LOGIN)
                } else {
                    Toast.makeText(mContext, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()

                }
            } else {
                Toast.makeText(mContext, resources.getString(R.string.cannotAccessGglAcoount), Toast.LENGTH_SHORT).show()

            }
        }
    }

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte, 32 in all. Each byte is
     * masked with 0xff to drop sign extension and then left-padded: byte -1 becomes 255 and then
     * ff, and byte 10 becomes a and then 0a. toByteArray encodes as UTF-8 in Kotlin. If MD5 is
     * unavailable the buffer stays empty and an empty string comes back.
     */
    fun EncryptPass(pass: String): String {
        //Initialize string buffer and message digest
        val buffer = StringBuffer()
        try {
            val digest = MessageDigest.getInstance("MD5")
            //Pass the information to be hashed
            digest.update(pass.toByteArray())
            //Compute the digest
            val message = digest.digest()
            val len: Int = message.size
            for (counter in 0 until len) {
                var hex = Integer.toHexString(message[counter].toInt() and 0x0000000ff)
                while (hex.length < 2) {
                    hex = "0$hex"
                }
                buffer.append(hex)
            }
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return buffer.toString()
    }

    /**
     * Two-button dialog: cancel only dismisses, while the disconnect button dismisses and then
     * calls DisconnectingDevices, which sends the ids held in Constant.unlink_device_list.
     */
    private fun AlertForDisconnect(title: String?, message: String?) {
        val alert = AlertDialog.Builder(mContext!!)
        alert.setTitle(title)
        alert.setMessage(message)
        alert.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, _ -> dialog.dismiss() }
        alert.setPositiveButton(resources.getString(R.string.disconnect_devices)) { dialog, _ ->
            dialog.dismiss()
            DisconnectingDevices()
        }
        val alert1 = alert.create()
        alert1.show()
    }

    /**
     * Joins Constant.unlink_device_list into one comma-separated value by stripping the brackets
     * and spaces from its printed form, so a list printing as [d1, d2] becomes d1,d2. The isAdded
     * check comes first because building the progress dialog calls requireActivity.
     */
    private fun DisconnectingDevices() {
        if (isAdded) {
            mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()
            Utils.Log("URL", "URL", "https://www.sample-host.example/live/api_v3/user/device_unlink")
            val params = java.util.HashMap<String, String>()
            Utils.Loge(
                "unlink_device_list",
                Constant.unlink_device_list.toString().replace("[", "").replace("]", "")
                    .replace(" ", "")
            )
            params["unlink_ids"] =
                Constant.unlink_device_list.toString().replace("[", "").replace("]", "")
                    .replace(" ", "")
            Utils.Log("user/device_unlink", "Params", params.toString())
            makeStringReq_disconnect_service(
                Constant.Post,
                "https://www.sample-host.example/live/api_v3/user/device_unlink",
                params
            )
        }
    }

    /**
     * Volley POST that bypasses RequestListener: the body is params1 and the headers come from
     * Utils.Unlink_header(). The empty headers map is passed only to the error log. The reply is
     * unwrapped as in onTaskComplete (data field, URL decoding, Utils.aes256Decription), and a
     * JSONException or UnsupportedEncodingException at any step leaves the text as far as it got.
     */
    fun makeStringReq_disconnect_service(
        method: Int,
        url: String?,
        params1: Map<String, String>
    ) {
        val headers = java.util.HashMap<String, String>()
        val req: StringRequest = object : StringRequest(
            method,
            url,
            Response.Listener { response: String? ->
                if (isAdded) {
                    var response = response
                    try {
                        val jsonobj = JSONObject(response!!)
                        response = jsonobj.getString("data")
                        response = URLDecoder.decode(response, "utf-8")
                        response = Utils.aes256Decription(response)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                    Utils.Log("user/device_unlink", "Response", response)
                    if (mPaymentProcess != null) {
                        mPaymentProcess!!.dismiss()
                    }
                    // The unlink state is cleared here on success as well as in the error
                    // listener. A later 1256 reply therefore starts from an empty device list
                    // rather than appending to old ids.
                    Constant.unlink_device_list.clear()
                    Constant.unlink_auth_key = ""
                    Constant.unlink_user_id = ""

                    // After an unlink reply the stored firstname and lastname preferences are
                    // blanked. The reply's message title and desc are shown if they parse; a reply
                    // without them shows nothing.
                    val editor = sp.edit()
                    editor.putString("firstname", "")
                    editor.putString("lastname", "")
                    editor.commit()
                    try {
                        val jsonobject = JSONObject(response)
                        val message = jsonobject.getJSONObject("message")
                        val status = jsonobject.getInt("status")
                        AlertShow(message.getString("title"), message.getString("desc"))
                    } catch (e: JSONException) {
                    }
                }
            },
            Response.ErrorListener { error: VolleyError? ->
                Constant.unlink_device_list.clear()
                Constant.unlink_auth_key = ""
                Constant.unlink_user_id = ""
                if (isAdded) {
                    if (mPaymentProcess != null) {
                        mPaymentProcess!!.dismiss()
                    }
                    VolleyLog.d("TAG", "Error: " + error!!.message)
                    var errors = ""
                    Toast.makeText(mContext, resources.getString(R.string.something), Toast.LENGTH_SHORT).show()
                    if (error != null) {
                        if (error.networkResponse != null) {
                            errors = errors + error.networkResponse.statusCode
                        }
                        if (error.message != null) {
                            errors = errors + ", " + error.message
                        }
                        errors = "$errors, $error"
                    }
                    Utils.makeRequestErrorLog(1, url, headers, errors, mContext)
                }
            }
        ) {
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String> {
                return params1
            }

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                return Utils.Unlink_header()
            }
        }
        req.setShouldCache(false)
        // The timeout is 2 × 60 × 1000 = 120000 ms. With 3 retries and a backoff multiplier of
        // 1.0, Volley's DefaultRetryPolicy allows up to four attempts, each keeping the 120000 ms
        // timeout. Response caching is turned off for this POST.
        val socketTimeout = 2 * 60 * 1000
        val retryPolicy: RetryPolicy = DefaultRetryPolicy(
            socketTimeout,
            3,
            1.0f
        )
        req.setRetryPolicy(retryPolicy)
        ApplicationController.getInstance()!!.addToRequestQueue(req)
    }

    /**
     * Like AlertShow, but executor 1 also empties all three password fields before the dialog
     * shows; any other value leaves them as typed. Clearing fires the text watchers, so Sign Up
     * and Sign In grey out and the checklist icons turn grey.
     */
    private fun AlertShow_new(title: String, message: String, executor: Int) {
        if (isAdded) {
            val alert = AlertDialog.Builder(mContext!!)
            alert.setTitle(title)
            alert.setMessage(message)
            if (executor == 1) {
                editPassword!!.text.clear()
                editConfirmPasssword!!.text.clear()
                editPasswordsignin!!.text.clear()
            }
            alert.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            val alert1 = alert.create()
            alert1.show()
        }
    }

    /**
     * Unwraps every reply the same way: parse the trimmed body, take data, URL-decode it as UTF-8,
     * then pass it through Utils.aes256Decription. If the outer parse fails, the raw body is kept
     * and checked as is, so a body of just error reaches the error branches below. The progress
     * dialog is dismissed before the branch on int_task_type.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        var result: String = response
        try {
            var jsonobj = JSONObject(result.trim { it <= ' ' })
            result = jsonobj.getString("data")
            result = URLDecoder.decode(result, "utf-8")
            try {
                result = Utils.aes256Decription(result)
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
        if (mPaymentProcess != null) {
            mPaymentProcess!!.dismiss()
        }
        Utils.Loge("user/sign_in", "" + int_task_type + "....response   " + result)
        // Email lookup response
        if (int_task_type == call_email) {
            if (StringUtils.isNotEmpty(result)) {
                if (result == "error") {
                    if (isAdded) {
                        AlertShow(
                            resources.getString(R.string.Oops),
                            resources.getString(R.string.something)
                        )
                    }
                } else {
                    try {
                        // username starts as an empty object here, so an empty data array still
                        // reaches optString, which yields an empty string, and the reply falls
                        // through to the alert.
                        var username: JSONObject? = JSONObject()
                        val jsonobject = JSONObject(result)
                        val message = jsonobject.getJSONObject("message")
                        val status = jsonobject.getInt("status")
                        val mTitle = message.getString("title")
                        val mDesc = message.getString("desc")
                        if (status == 1) {
                            // Switching to the sign-up panel clears all three password fields,
                            // focuses the first with the cursor at 0, and requests the keyboard
                            // after 800 ms.
                            Home.settitle(resources.getString(R.string.faxpassword))
                            txtSubTitle.text =
                                resources.getString(R.string.signup_message)
                            linearSocial.visibility = View.GONE
                            linearsignup.visibility = View.VISIBLE
                            linearsignin.visibility = View.GONE
                            txtForgotpass.visibility = View.GONE
                            editPassword.text.clear()
                            editConfirmPasssword.text.clear()
                            editPasswordsignin.text.clear()
                            editPassword.requestFocus()
                            editPassword.setSelection(0)
                            showKeyboard(editPassword, 800)
                        } else {
                            val jsonArray = jsonobject.getJSONArray("data")
                            // The loop keeps only the last element: with data holding two objects,
                            // the second alone decides which panel opens.
                            for (i in 0 until jsonArray.length()) {
                                username = jsonArray.getJSONObject(i)
                            }
                            val error_code = username!!.optString("errorSignIn")
                            val error_password = username.optString("errorPassword")
                            if (error_code.equals("12012", ignoreCase = true)) {
                                if (error_password.equals("12017", ignoreCase = true)) {
                                    Home.settitle(resources.getString(R.string.faxpassword))
                                    txtSubTitle.text =
                                        resources.getString(R.string.signup_message)
                                    linearSocial.visibility = View.GONE
                                    linearsignup.visibility = View.VISIBLE
                                    linearsignin.visibility = View.GONE
                                    txtForgotpass.visibility = View.GONE
                                    editPassword.text.clear()
                                    editConfirmPasssword.text.clear()
                                    editPasswordsignin.text.clear()
                                    editPassword.requestFocus()
                                    editPassword.setSelection(0)
                                    showKeyboard(editPassword, 800)
                                } else {
                                    Home.settitle(resources.getString(R.string.faxpassword))
                                    txtSubTitle.text =
                                        resources.getString(R.string.signin_message)
                                    linearSocial.visibility = View.GONE
                                    linearsignin.visibility = View.VISIBLE
                                    txtForgotpass.visibility = View.VISIBLE
                                    linearsignup.visibility = View.GONE
                                    editPassword.text.clear()
                                    editConfirmPasssword.text.clear()
                                    editPasswordsignin.text.clear()
                                    editPasswordsignin.requestFocus()
                                    editPasswordsignin.setSelection(0)
                                    showKeyboard(editPasswordsignin, 800)
                                }
                            } else {
                                AlertShow_new(mTitle, mDesc, 0)
                            }
                        }

                    } catch (e: JSONException) {
                        // A malformed reply only blanks the field result and logs. The dialog is
                        // already dismissed, so the user stays on the current panel with no
                        // message.
                        this.result = ""
                        e.printStackTrace()
                    }
                }
            }
        } else if (int_task_type == call_signup) {
            if (StringUtils.isNotEmpty(result)) {
                if (result == "error") {
                    if (isAdded) {
                        AlertShow(
                            resources.getString(R.string.Oops),
                            resources.getString(R.string.something)
                        )
                    }
                } else {
                    try {
                        val jsonobject = JSONObject(result)
                        var username: JSONObject? = null
                        val message = jsonobject.getJSONObject("message")
                        val status = jsonobject.getInt("status")
                        val mTitle = message.getString("title")
                        val mDesc = message.getString("desc")
                        if (status == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(
                                    mContext!!,
                                    Intent(activity, GetFaxNumber::class.java)
                                )
                            } else {
                                mContext!!.startService(Intent(activity, GetFaxNumber::class.java))
                            }
                            var GUID = ""
                            var auth_key = ""
                            val jsonArray = jsonobject.getJSONArray("data")
                            for (i in 0 until jsonArray.length()) {
                                username = jsonArray.getJSONObject(i)
                                GUID = username.getString("user_id")
                                Constant.GUID = GUID
                                auth_key = username.getString("auth_key")
                                Constant.auth_key = auth_key
                            }
                            // Email and hash go to cfun.StoreEmail, and Social_login is written as
                            // false. The Google path in onActivityResult does neither of these.
                            cfun!!.StoreEmail(mEmail, Encpass, activity)
                            val editor = sp.edit()
                            editor.putString("Social_login", "false")
                            editor.commit()
                            // CallHomeServices and mForceLogin are both set before Home starts;
                            // the Google path in onActivityResult sets only CallHomeServices.
                            Constant.CallHomeServices = true
                            Constant.mForceLogin = 1
                            val i = Intent(activity, Home::class.java)
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            i.putExtra("fromlogin", "yes")
                            i.putExtra("call_setting", true)
                            i.putExtra("for_signup", true)
                            i.putExtra("checkOutbound", true)
                            startActivity(i)
                        } else {
                            val jsonArray = jsonobject.getJSONArray("data")
                            for (i in 0 until jsonArray.length()) {
                                username = jsonArray.getJSONObject(i)
                            }
                            // getString throws JSONException when error_code is absent, so such a
                            // reply ends in the handler below without any alert.
                            val error_code: String? = username!!.getString("error_code")
                            if (error_code != null) {
                                if (error_code.equals("120105", ignoreCase = true)) {
                                    editPassword.text.clear()
                                    editConfirmPasssword.text.clear()
                                    editPasswordsignin.text.clear()
                                    AlertShow_new(mTitle, mDesc, 0)
                                } else {
                                    AlertShow_new(mTitle, mDesc, 1)
                                }
                            } else {
                                AlertShow_new(mTitle, mDesc, 1)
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
                    if (isAdded) {
                        AlertShow(
                            resources.getString(R.string.Oops),
                            resources.getString(R.string.something)
                        )
                    }
                } else {
                    try {
                        val jsonobject = JSONObject(result)
                        var username: JSONObject? = null
                        val message = jsonobject.getJSONObject("message")
                        val status = jsonobject.getInt("status")
                        val mTitle = message.getString("title")
                        val mDesc = message.getString("desc")
                        if (status == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(
                                    mContext!!,
                                    Intent(activity, GetFaxNumber::class.java)
                                )
                            } else {
                                mContext!!.startService(Intent(activity, GetFaxNumber::class.java))
                            }
                            var GUID = ""
                            var auth_key = ""
                            val jsonArray = jsonobject.getJSONArray("data")
                            for (i in 0 until jsonArray.length()) {
                                username = jsonArray.getJSONObject(i)
                                GUID = username.getString("user_id")
                                Constant.GUID = GUID
                                auth_key = username.getString("auth_key")
                                Constant.auth_key = auth_key
                            }
                            cfun!!.StoreEmail(mEmail, Encpass, activity)
                            val editor = sp.edit()
                            editor.putString("Social_login", "false")
                            editor.commit()
                            Constant.CallHomeServices = true
                            Constant.mForceLogin = 1
                            val i = Intent(activity, Home::class.java)
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            i.putExtra("fromlogin", "yes")
                            i.putExtra("call_setting", true)
                            i.putExtra("for_signup", false)
                            i.putExtra("fromWelcome", false)
                            i.putExtra("checkOutbound", true)
                            startActivity(i)
                        } else {
                            val jsonArray = jsonobject.getJSONArray("data")
                            for (i in 0 until jsonArray.length()) {
                                username = jsonArray.getJSONObject(i)
                            }
                            val error_code: String? = username!!.getString("error_code")
                            if (error_code != null) {
                                if (error_code.equals("120105", ignoreCase = true)) {
                                    editPassword.text.clear()
                                    editConfirmPasssword.text.clear()
                                    editPasswordsignin.text.clear()
                                    AlertShow_new(mTitle, mDesc, 0)
                                } else if (error_code.equals("1256", ignoreCase = true)) {
                                    var jsonArray1: JSONArray?
                                    Constant.unlink_user_id = username.getString("user_id")
                                    Constant.unlink_auth_key = username.getString("auth_key")
                                    jsonArray1 = username.getJSONArray("devices")
                                    // Device ids are appended, not replaced. Only the two
                                    // listeners of the unlink request empty the list again.
                                    for (j in 0 until jsonArray1.length()) {
                                        val username1 = jsonArray1.getJSONObject(j)
                                        Constant.unlink_device_list.add(username1.getString("device_id"))
                                    }
                                    AlertForDisconnect(mTitle, mDesc)
                                } else {
                                    AlertShow_new(mTitle, mDesc, 1)
                                }
                            } else {
                                AlertShow_new(mTitle, mDesc, 1)
                            }

                        }

                    } catch (e: JSONException) {
                        this.result = ""
                        e.printStackTrace()
                    }
                }
            }
        } else if (int_task_type == 556585) {
            if (StringUtils.isNotEmpty(result)) {
                if (result == "error") {
                    if (isAdded) {
                        AlertShow(
                            resources.getString(R.string.Oops),
                            resources.getString(R.string.something)
                        )
                    }
                } else {
                    try {
                        val jsonobject = JSONObject(result)
                        var username: JSONObject? = null
                        val message = jsonobject.getJSONObject("message")
                        val status = jsonobject.getInt("status")
                        val mTitle = message.getString("title")
                        val mDesc = message.getString("desc")
                        if (status == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(
                                    mContext!!,
                                    Intent(activity, GetFaxNumber::class.java)
                                )
                            } else {
                                mContext!!.startService(Intent(activity, GetFaxNumber::class.java))
                            }
                            Constant.CallHomeServices = true
                            val i = Intent(activity, Home::class.java)
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            i.putExtra("fromlogin", "yes")
                            startActivity(i)
                        } else {
                            val jsonArray = jsonobject.getJSONArray("data")
                            for (i in 0 until jsonArray.length()) {
                                username = jsonArray.getJSONObject(i)
                            }
                            val error_code: String? = username!!.getString("error_code")
                            if (error_code != null) {
                                if (error_code.equals("120105", ignoreCase = true)) {
                                    linearSocial.visibility = View.GONE
                                    linearsignin.visibility = View.GONE
                                    linearsignup.visibility = View.VISIBLE
                                } else {
                                    AlertShow_new(mTitle, mDesc, 1)
                                }
                            }else{
                                AlertShow_new(mTitle, mDesc, 0)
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
     * Asks the input method to hide for the focused view and then for each input field. Each call
     * has its own try, so a null currentFocus hitting !! skips only that call and the rest still
     * run.
     */
    fun hideKeyBoard() {
        val view = requireActivity().currentFocus
        try {
            (mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                view!!.windowToken,
                0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            (mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                editEmail.windowToken,
                0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            (mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                editPassword.windowToken,
                0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            (mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                editConfirmPasssword.windowToken,
                0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            (mContext!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                editPasswordsignin.windowToken,
                0
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Done or Enter on the email field starts the lookup. Next on the first password moves focus
     * to the confirmation with the cursor at its end. Done or Enter on the confirmation or sign-in
     * field submits. It always returns false, so the editor's default handling of the action still
     * runs.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        try {
            if (v === editEmail) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    getEmailDetails()
                }
            } else if (v === editPassword) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editConfirmPasssword.requestFocus()
                    editConfirmPasssword.setSelection(
                        editConfirmPasssword.text.toString().length
                    )
                }
            }  else if (v === editConfirmPasssword) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    callAPIForSignUp()
                }
            } else if (v === editPasswordsignin) {
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                    callAPIForSignIn()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Full-width dialog from custom_alert_dialog_layout with a transparent background and a fixed
     * body text. It ignores Back and closes only through its yes button.
     */
    private fun showPrivacyPolicyAcceptDialog() {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_alert_dialog_layout)
        val window = dialog.window!!
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.setCancelable(false)

        (dialog.findViewById<View>(R.id.body) as AppCompatTextView).text =
            "Please accept privacy policy"

        (dialog.findViewById<View>(R.id.yesBtn) as AppCompatButton).setOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Posts the showSoftInput call to the main looper after delay milliseconds. isAdded is checked
     * when the post is made, and the delayed block reads mContext when it runs.
     */
    private fun showKeyboard(edittext: EditText, delay: Int) {
        try {
            if (isAdded) {
                Handler(Looper.getMainLooper()).postDelayed({
                    (mContext?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(
                        edittext,
                        InputMethodManager.SHOW_IMPLICIT
                    )
                }, delay.toLong())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * REQUEST_CODE_LOGIN (110) ties the Google launch to its result. newInstance(param1, param2)
     * passes its arguments in a Bundle that onCreate reads back. The no-argument form also keeps
     * the new instance in the static fragment field, replacing any earlier one.
     */
    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        private const val REQUEST_CODE_LOGIN = 110
        var fragment: NewMainLoginFragment? = null

        fun newInstance(param1: String?, param2: String?): NewMainLoginFragment {
            val fragment = NewMainLoginFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        fun newInstance(): Fragment? {
            fragment = NewMainLoginFragment()
            return fragment
        }
    }

    /**
     * Being a property, this watcher exists from construction, so init can attach it even though
     * the declaration comes later. Edits refresh the checklist with untrimmed text, while the
     * focus listeners pass trimmed text, so 'ab1 ' counts four characters here but three on a
     * focus change.
     */
    val commonTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val password = s.toString()
            checkPasswordStrongness(password)

        }
    }


    /**
     * Requires a digit, an ASCII letter and one of @#$%^&+= anywhere in the text, no whitespace at
     * all, and six or more characters. 'abc12@' passes; 'abc 12@' fails on the space; 'abc12!'
     * fails because ! is outside this set, although containsSpecialCharacter lights the symbol
     * icon green for it.
     */
    private fun validatePassword(password: String): Boolean {
        val passwordRegex =
            ("^(?=.*[0-9])(?=.*[A-Za-z])(?=.*[@#\$%^&+=])(?=\\S+\$).{6,}\$").toRegex()
        return passwordRegex.find(password) != null
    }

    /**
     * Sets each of the four icons to one of three states: green check when the rule holds, grey
     * cross when the text is empty, red cross otherwise. For 'ab1' the length icon is red, letter
     * green, number green and symbol red; for an empty string all four are grey.
     */
    private fun checkPasswordStrongness(text: String) {
        // for 6 Character
        if (text.length >= 6) {
            imgSixCharacter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            )
        } else if (text.isEmpty()) {
            imgSixCharacter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_close_grey,
                    null
                )
            )
        } else {
            imgSixCharacter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_close_red,
                    null
                )
            )
        }

        // for Required 1 letter

        if (containsLetter(text)) {
            imgOneLetter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            )
        } else if (text.isEmpty()) {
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

        // for required 1 number
        if (containsNumber(text)) {
            imgOneNumber.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            )
        } else if (text.isEmpty()) {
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

        // for required 1 special symbol
        if (containsSpecialCharacter(text)) {
            imgOneSpecialSymbol.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            )
        } else if (text.isEmpty()) {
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
            )
        }


    }

    private fun containsLetter(text: String): Boolean {
        // matches needs the whole string to fit, so the surrounding .* lets the letter sit
        // anywhere. Only ASCII letters count, so 'é1' has no letter.
        return text.matches(".*[a-zA-Z].*".toRegex())
    }

    private fun containsNumber(text: String): Boolean {
        // \d in a Java regex means only ASCII 0 to 9 by default, so 'a7' turns the number icon
        // green but digits of other scripts do not.
        return text.matches(".*\\d.*".toRegex())
    }

    private fun containsSpecialCharacter(text: String): Boolean {
        // Accepts a wider symbol set than validatePassword: besides the shared @ # $ % ^ & + =, it
        // also counts ! * ( ) _ - [ ] { } ; ' : " \ | , . < > / ?.
        return text.matches(".*[!@#\$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?].*".toRegex())
    }

    private fun showAlertDialog(context: Context, title: String, message: String) {
        // Overload that supplies a listener which only dismisses the dialog and the gotit string
        // as button text.
        showAlertDialog(
            context,
            title,
            message,
            DialogInterface.OnClickListener { dialog: DialogInterface, _: Int -> dialog.dismiss() },
            context.getString(R.string.gotit)
        )
    }

    /**
     * Colours the whole message with white30 through a span from 0 to message.length, then builds
     * a dialog that neither Back nor a touch outside can dismiss. show is wrapped in try, so a
     * failure to show is only logged.
     */
    private fun showAlertDialog(
        context: Context, title: String, message: String,
        positiveButtonListener: DialogInterface.OnClickListener, buttonText: String
    ) {
        val alertDialogBuilder = AlertDialog.Builder(context, R.style.MyDialogThemePassword)
        alertDialogBuilder.setTitle(title)
        val foregroundColorSpan =
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.white30))
        val spanText = SpannableStringBuilder(message)
        spanText.setSpan(
            foregroundColorSpan,
            0,
            message.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        alertDialogBuilder.setMessage(spanText)
        alertDialogBuilder.setPositiveButton(buttonText, positiveButtonListener)
        val dialog = alertDialogBuilder.create()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
