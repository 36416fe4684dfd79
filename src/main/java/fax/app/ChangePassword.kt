/*
 * A fragment that lets a user change their account password and sends the request, encrypted, to a
 * remote service. The screen sets up the email, current, new and confirm fields, strips spaces as
 * they are typed, and refreshes four requirement icons as the new or confirm text changes. Submit,
 * or the keyboard action on the confirm field, runs a chain of checks and only then calls
 * NewPassword. NewPassword posts the request through RequestListener with task id 101, and the
 * reply comes back in onTaskComplete. There it is decoded, decrypted and parsed, then shown in an
 * alert; on success that alert opens Home and closes the current activity.
 */
package fax.app

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Patterns
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.HashMap
import java.util.regex.PatternSyntaxException

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The fragment is its own click handler for the submit button, its own editor-action handler for
 * the confirm field, and the APITaskListener that RequestListener reports back to. The views are
 * found in init, so every view field is null or uninitialised until onCreateView has run.
 */
class ChangePassword : Fragment() , View.OnClickListener, APITaskListener,
    TextView.OnEditorActionListener {

    /**
     * This watcher is shared by the new and confirm fields, so the requirement icons always show
     * the state of whichever of the two was edited last, not of both together.
     */
    val commonTextWatcher: TextWatcher = object : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {


        }

        // It runs after each edit has been applied, so checkPasswordStrongness sees the full
        // current text, including text pasted in one step.
        override fun afterTextChanged(editable: Editable) {
            val text = editable.toString()
            checkPasswordStrongness(text)
        }
    }
    var email: EditText? = null
    /**
     * This field holds the current password. Its own watcher strips spaces, and its focus changes
     * decide whether the requirements panel is shown.
     */
    var cPassword: EditText? = null
    var newpassword: EditText? = null
    var confirmpassword: EditText? = null
    var submit: Button? = null
    var dialog: ProgressDialog? = null
    var ic: CheckInternetConnection? = null
    /**
     * The panel holding the four requirement icons. init hides it, and it only appears once the
     * current-password field loses focus.
     */
    lateinit var constraintPassword: LinearLayout
    lateinit var imgSixCharacter: ImageView
    lateinit var imgOneLetter: ImageView
    lateinit var imgOneNumber: ImageView
    lateinit var imgOneSpecialSymbol: ImageView
    var display_text: TextView? = null
    var mainScroll: ScrollView? = null
    var ctx: Context? = null
    /**
     * This flag is read from the "faxisloggedin" preference in init; when it is true the email
     * field is filled in for the user.
     */
    var IsLoggedin = false
    /**
     * mParam1 and mParam2 are filled only from the arguments that the two-argument newInstance
     * puts in the bundle, and nothing else here reads them.
     */
    private var mParam1: String? = null
    private var mParam2: String? = null
    private var mListener: OnFragmentInteractionListener? = null
    /**
     * mEmail through mConfirmPassword are snapshots taken when the user submits, after spaces are
     * removed, and NewPassword sends these snapshots rather than the live field text.
     */
    var mEmail: String? = null
    var mCPassword: String? = null
    /**
     * This is lateinit because it is only assigned on submit; NewPassword is reached only after
     * that assignment, so reading it cannot happen before it is set.
     */
    lateinit var mNewPassword: String
    var mConfirmPassword: String? = null
    /**
     * This holds the inflated root view, which init uses for every findViewById, so init must run
     * after the inflate in onCreateView.
     */
    var view1: View? = null
    var mContext: Context? = null
    var mPass: String? = null
    /**
     * title and message are taken from the "message" object of the decrypted server reply in
     * onTaskComplete, and are then shown in the alert.
     */
    var title: String? = null
    var message: String? = null
    var cfun: CreateFunction? = null
    var requestListener: RequestListener? = null
    var sp: SharedPreferences? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments bundle is present only when the fragment was made by the two-argument
        // newInstance; the no-argument factory leaves both params null.
        if (arguments != null) {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated before the try block, so even if a setup step throws, the method
        // still returns the inflated layout and the user sees an empty form.
        view1 = inflater.inflate(R.layout.changepassword, container, false)
        try {
            // ctx is set from the host activity here. AlertShow and the button animation use ctx,
            // while the styled dialogs use mContext from onAttach.
            ctx = activity
            val password= ctx!!.resources.getString(R.string.changepassword_topbar)
            Home.settitle(password)

            // RequestListener is built from this instance.
            requestListener= RequestListener(this)
            // sp must be assigned before init, because init reads the logged-in flag from it
            // straight away.
            sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            init()
            // cfun and ic are created after init. Nothing in init touches them; ic is only used at
            // submit time to check for a connection.
            cfun=CreateFunction(activity)
            ic= CheckInternetConnection(activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return view1
    }

    /**
     * This keeps the attaching activity as mContext. showAlertDialogA needs it, and onTaskComplete
     * prefers it over requireActivity when picking the context for an alert.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        Utils.Loge("on Cycle", "onAttach")
        mContext = activity
    }

    private fun init() {
        display_text = view1!!.findViewById(R.id.textView_centere) as TextView
        mainScroll = view1!!.findViewById(R.id.scrollView_change) as ScrollView
        email = view1!!.findViewById(R.id.subject_change_email) as EditText
        submit = view1!!.findViewById(R.id.btn_change) as Button
        submit!!.setOnClickListener(this)
        cPassword =
            view1!!.findViewById(R.id.subject_current_passsword) as EditText
        constraintPassword = view1!!.findViewById(R.id.constraintPassword)
        // The panel starts hidden, so the requirement icons stay out of view while the user is
        // still on the current-password field.
        constraintPassword.visibility = View.GONE
        imgSixCharacter = view1!!.findViewById(R.id.imgSixCharacter)
        imgOneLetter = view1!!.findViewById(R.id.imgOneLetter)
        imgOneNumber = view1!!.findViewById(R.id.imgOneNumber)
        imgOneSpecialSymbol = view1!!.findViewById(R.id.imgOneSpecialSymbol)
        // The panel is hidden while the current-password field has focus and shown once focus
        // moves away, usually to the new-password field.
        cPassword!!.onFocusChangeListener =
            OnFocusChangeListener { _: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    constraintPassword.visibility = View.GONE
                } else {
                    constraintPassword.visibility = View.VISIBLE
                }
            }

        // Spaces are stripped from the password fields as they are typed
        cPassword!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (text.contains(" ")) {
                    // The watcher removes itself before setText and adds itself back afterwards;
                    // otherwise setText would call afterTextChanged again from inside itself.
                    // Setting the selection to the new length keeps the cursor at the end.
                    val ts = this
                    cPassword!!.removeTextChangedListener(ts)
                    val noSpaces = text.replace(" ".toRegex(), "")
                    cPassword!!.setText(noSpaces)
                    cPassword!!.setSelection(noSpaces.length)
                    cPassword!!.addTextChangedListener(ts)
                }
            }
        })

        newpassword =
            view1!!.findViewById(R.id.subject_new_passsword) as EditText
        // Both gaining and losing focus refresh the icons from this field's trimmed text, so the
        // icons switch to this field's state as soon as the user moves into it.
        newpassword!!.onFocusChangeListener =
            OnFocusChangeListener { _: View?, _: Boolean ->
                checkPasswordStrongness(newpassword!!.text.toString().trim { it <= ' ' })
            }

        // The space-stripping watcher is added before commonTextWatcher, so both are attached; the
        // stripped text from setText goes through the shared watcher too.
        newpassword!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (text.contains(" ")) {
                    val ts = this
                    newpassword!!.removeTextChangedListener(ts)
                    val noSpaces = text.replace(" ".toRegex(), "")
                    newpassword!!.setText(noSpaces)
                    newpassword!!.setSelection(noSpaces.length)
                    newpassword!!.addTextChangedListener(ts)
                }
            }
        })

        confirmpassword =
            view1!!.findViewById(R.id.subject_confirm_passsword) as EditText
        // This mirrors the new-password focus handling, so moving into the confirm field makes the
        // icons show the confirm text instead.
        confirmpassword!!.onFocusChangeListener =
            OnFocusChangeListener { _: View?, _: Boolean ->
                checkPasswordStrongness(confirmpassword!!.text.toString().trim { it <= ' ' })
            }
        confirmpassword!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                if (text.contains(" ")) {
                    val ts = this
                    confirmpassword!!.removeTextChangedListener(ts)
                    val noSpaces = text.replace(" ".toRegex(), "")
                    confirmpassword!!.setText(noSpaces)
                    confirmpassword!!.setSelection(noSpaces.length)
                    confirmpassword!!.addTextChangedListener(ts)
                }
            }
        })
        // Tapping either field asks for focus explicitly, which also fires the focus listeners
        // above and refreshes the icons.
        newpassword!!.setOnClickListener { newpassword!!.requestFocus() }
        newpassword!!.addTextChangedListener(commonTextWatcher)
        confirmpassword!!.setOnClickListener { confirmpassword!!.requestFocus() }
        confirmpassword!!.addTextChangedListener(commonTextWatcher)
        // Only the confirm field gets the editor-action listener, so the keyboard action on this
        // last field submits the form through onEditorAction.
        confirmpassword!!.setOnEditorActionListener(this)
        mainScroll!!.fullScroll(ScrollView.FOCUS_UP)
        // "faxisloggedin" defaults to false, so when the key is missing the email field stays
        // empty and the user must type it.
        IsLoggedin = sp!!.getBoolean("faxisloggedin", false)
        if (IsLoggedin) {
            email!!.setText(Constant.UserEmailAddress.toString())
        }
        // Only on large or extra-large screens is the header text restyled, with a medium text
        // appearance and the credit_price colour.
        if (isTablet) {
            val context = if (mContext != null) mContext else activity
            // Below API 23 only the overload that takes a Context exists, which is why each branch
            // calls a different setTextAppearance and getColor.
            if (Build.VERSION.SDK_INT < 23) {
                display_text!!.setTextAppearance(context, android.R.style.TextAppearance_Medium)
                display_text!!.setTextColor(resources.getColor(R.color.credit_price))
            } else {
                display_text!!.setTextAppearance(android.R.style.TextAppearance_Medium)
                display_text!!.setTextColor(ContextCompat.getColor(context!!, R.color.credit_price))
            }
        }
        // Focus the current password field and open the keyboard
        val handler = Handler(Looper.getMainLooper())
        // The runnable runs after 600 ms on the main looper and then posts again to the field's
        // own queue. If the fragment has been detached by then, activity is null and the block
        // returns without asking for the keyboard.
        handler.postDelayed({ cPassword!!.post {
            cPassword!!.requestFocus()
            val act = activity ?: return@post
            val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE)
            (imm as InputMethodManager).showSoftInput(
                cPassword,
                InputMethodManager.SHOW_IMPLICIT
            )

        } }, 600)
    }



    /**
     * This forwards to the interaction listener if one is set; onDetach clears the listener, so
     * after detach the call does nothing.
     */
    fun onButtonPressed(uri: Uri?) {
        mListener?.onFragmentInteraction(uri)
    }

    /**
     * The infix `and` binds more tightly than `>=`, so the size bits are masked out first. LARGE
     * (3) or XLARGE (4) gives true, while NORMAL (2) or SMALL (1) gives false.
     */
    val isTablet: Boolean
        get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Host-side callback used by onButtonPressed, taking an optional Uri.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    /**
     * The checks run in a fixed order: email format, current password not blank, new password
     * format, new not blank, confirm format, length at least 6, new not equal to the current one,
     * new equal to confirm, internet available. The first check that fails shows its alert and
     * stops the chain. Only when all pass does NewPassword send the request.
     */
    override fun onClick(v: View) {
        if (v === submit) {
            val btnallanim = AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            submit!!.startAnimation(btnallanim)
            mEmail = email!!.text.toString()
            mCPassword = cPassword!!.text.toString()
            mNewPassword = newpassword!!.text.toString()
            mConfirmPassword = confirmpassword!!.text.toString()
            // Spaces are removed from the new, confirm and email values before any check. The
            // current password is taken as it is, relying on its watcher to have stripped spaces
            // while typing.
            mNewPassword = mNewPassword.replace(" ", "")
            mConfirmPassword = mConfirmPassword?.replace(" ", "")
            mEmail = mEmail?.replace(" ", "")
            if (mEmail?.let { isValidEmail(it) } == true) {
                try {
                    if (!mCPassword!!.trim { it <= ' ' }.isEmpty()) {
                        if (validatePassword(mNewPassword.trim { it <= ' ' })) {
                            if (!mNewPassword.trim { it <= ' ' }.isEmpty()) {
                                if (validatePassword(mConfirmPassword!!.trim { it <= ' ' })) {
                                    if (!mNewPassword.trim { it <= ' ' }.isEmpty() && mNewPassword.trim { it <= ' ' }.length >= 6
                                    ) {
                                        // The reuse check ignores case, so a current password of
                                        // "Abc@12" and a new one of "abc@12" are rejected with the
                                        // wrong_pass alert.
                                        if (mCPassword.equals(
                                                mNewPassword,
                                                ignoreCase = true
                                            )
                                        ) {
                                            AlertShow(
                                                resources.getString(R.string.alert),
                                                resources.getString(R.string.wrong_pass)
                                            )
                                        } else if (mNewPassword == mConfirmPassword) {
                                            if (ic!!.CheckInternet()) {
                                                NewPassword()
                                            } else {
                                                AlertShow(
                                                    resources.getString(R.string.alert),
                                                    resources.getString(R.string.no_internet)
                                                )
                                            }
                                        } else {
                                            // When the two entries differ, only the confirm field
                                            // is cleared, so the user keeps the new password and
                                            // types the confirmation again.
                                            confirmpassword!!.setText("")
                                            AlertShow(
                                                resources.getString(R.string.invalid_password),
                                                resources.getString(R.string.p_notmatched2)
                                            )

                                        }
                                    } else {
                                        val title = resources.getString(R.string.invalid_password)
                                        val desc = resources.getString(R.string.error_new_password)
                                        AlertShow(title, desc)
                                    }
                                } else {
                                    // Format failures use the styled, non-cancelable dialog with
                                    // the password rules. The other failures use the plain
                                    // AlertShow.
                                    val title = resources.getString(R.string.alert)
                                    val desc = getString(R.string.password_required_info)
                                    showAlertDialog(title, desc)
                                }
                            } else {
                                val title = resources.getString(R.string.invalid_password)
                                val desc = resources.getString(R.string.np_blank)
                                AlertShow(title, desc)
                            }
                        } else {
                            val title = resources.getString(R.string.alert)
                            val desc = getString(R.string.password_required_info)
                            showAlertDialog(title, desc)
                        }
                    } else {
                        val title = resources.getString(R.string.invalid_password)
                        val desc = resources.getString(R.string.cp_blank)
                        AlertShow(title, desc)
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                } catch (e: PatternSyntaxException) {
                    val title = resources.getString(R.string.invalid_password)
                    val desc = resources.getString(R.string.p_notsupported)
                    AlertShow(title, desc)
                }
            } else {
                AlertShow(resources.getString(R.string.invalid_email), resources.getString(R.string.v_email))
            }
        }
    }

    /**
     * This is a shortcut for showAlertDialogA with a "gotit" button that only closes the dialog;
     * it needs mContext, which onAttach sets.
     */
    private fun showAlertDialog(title: String, message: String) {
        val positiveListener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }
        showAlertDialogA(title, message, positiveListener, mContext!!.getString(R.string.gotit))
    }

    /**
     * The whole message is tinted with the white30 colour by one span from index 0 to its length.
     * The dialog cannot be dismissed by tapping outside it or by pressing back, so the positive
     * button is the only way to close it.
     */
    private fun showAlertDialogA(title: String, message: String, positiveListener: DialogInterface.OnClickListener, positiveText: String) {
        AlertDialog.Builder(mContext!!, R.style.MyDialogThemePassword).apply {
            setTitle(title)
            val clr = ContextCompat.getColor(mContext!!, R.color.white30)
            val spanFgColor = ForegroundColorSpan(clr)
            val richString = SpannableStringBuilder(message)
            richString.setSpan(
                spanFgColor, 0, message.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            setMessage(richString)
            setPositiveButton(positiveText, positiveListener)
        }.create().apply {
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            // An exception from show(), for example when the window is no longer valid, is caught
            // and printed so a late alert does not crash the screen.
            try {
                show()
            }
            catch(ex:Exception){
                ex.printStackTrace()
            }

        }


    }

    /**
     * The lookaheads require at least one digit, one ASCII letter and one of @#$%^&+=, the \S+
     * lookahead forbids any whitespace, and .{6,} sets the minimum length. Because the pattern is
     * anchored at both ends, find succeeds only on a full match. For example, "abc@12" passes,
     * while "abcd12" fails because it has no symbol.
     */
    private fun validatePassword(pass: String): Boolean {
        val matcher = Regex("^(?=.*[0-9])(?=.*[A-Za-z])(?=.*[@#\$%^&+=])(?=\\S+\$).{6,}\$").find(pass)
        return matcher != null
    }

    /**
     * Each of the four icons uses the same three states: a green check when its rule is met, a
     * grey cross when the text is empty, and a red cross otherwise. For example, "ab1" gives red
     * for length, green for letter and number, and red for symbol.
     */
    private fun checkPasswordStrongness(password: String) {
        // The length test comes first, so an empty string falls through to the grey branch, and
        // any text of 1 to 5 characters gets red.
        if (password.length >= 6) {
            imgSixCharacter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            )
        } else if (password.isEmpty()) {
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

        if (containsLetter(password)) {
            imgOneLetter.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            )
        } else if (password.isEmpty()) {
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

        if (containsNumber(password)) {
            imgOneNumber.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            )
        } else if (password.isEmpty()) {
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

        if (containsSpecialCharacter(password)) {
            imgOneSpecialSymbol.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_check_green,
                    null
                )
            )
        } else if (password.isEmpty()) {
            imgOneSpecialSymbol.setImageDrawable(
                ResourcesCompat.getDrawable(
                    resources, R.drawable.ic_close_grey,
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

    /**
     * matches needs the whole string to match, hence the leading and trailing .* around the single
     * required character class.
     */
    private fun containsLetter(s: String): Boolean {
        return s.matches(".*[a-zA-Z].*".toRegex())
    }

    private fun containsNumber(s: String): Boolean {
        return s.matches(".*\\d.*".toRegex())
    }

    /**
     * The class holds ASCII punctuation: !@#$%^&*()_+-=[]{};':"\|,.<>/? with the hyphen, brackets,
     * backslash and quote escaped for both Kotlin and the regex.
     */
    private fun containsSpecialCharacter(s: String): Boolean {
        return s.matches(".*[!@#\$%^&*()_+\\-=\\[\\]{};':\"\\\\|,.<>\\/?].*".toRegex())
    }

    /**
     * This shows a progress dialog, builds a JSON object of email, current_password and
     * new_password from the submit snapshots, encrypts its text, URL-encodes the result and sends
     * it as the single "data" field. The request goes out with task id 101, and onTaskComplete
     * matches on that id to close the dialog and handle the reply.
     */
    fun NewPassword() {
        dialog = ProgressDialog(activity, R.style.MyTheme)
        // Touches outside the progress dialog are ignored, so the user cannot start a second
        // request by hand while one is pending.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.show()
        val url = "https://www.service-host.example/live/api_v3/user/password_change"
        Utils.Log("URL", "URL", url)
        val params = HashMap<String, String?>()
        params["email"] = mEmail
        params["current_password"] = mCPassword
        params["new_password"] = mNewPassword
        // The cast lets the JSONObject constructor that takes a Map build the object from the
        // HashMap's entries.
        val paramObject = JSONObject(params as Map<*, *>?)
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        try {
            val encrypted = Utils.aes256Encryption(paramObject.toString())
            val reqData = URLEncoder.encode(encrypted, "utf-8")
            val mapParams: MutableMap<String, String> = HashMap()
            mapParams["data"] = reqData
            // Only the parameter keys are logged here, not their values.
            Utils.Log("user/password_change", "Params", params.keys.toString())
            // The method and the header behaviour are decided inside RequestListener; this class
            // only passes the verb constant, the endpoint, the encoded map and the task id.
            requestListener!!.makeRequest_with_header(Constant.Post , url , mapParams , 101)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * This builds a plain alert with an OK button that dismisses it, and does nothing if the
     * fragment is no longer added. A title equal to "Alert", ignoring case, is left out, so those
     * alerts show the message alone.
     */
    private fun AlertShow(title: String, desc: String) {
        if (isAdded) {
            val alertDialogBuilder = AlertDialog.Builder(
                ctx!!
            )
            if (!title.equals("Alert", ignoreCase = true)) {
                alertDialogBuilder.setTitle(title)
            }
            alertDialogBuilder
                .setMessage(desc)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                }
            val alertDialog = alertDialogBuilder.create()
            alertDialog.show()
        }
    }

    /**
     * This success alert never sets a title, only the server's message. Its dismiss listener opens
     * Home and finishes the host activity.
     */
    private fun AlertShow_final(title: String, desc: String) {
        if (isAdded) {
            val alertDialogBuilder = AlertDialog.Builder(ctx!!)
            alertDialogBuilder
                .setMessage(desc)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                }
            val alertDialog = alertDialogBuilder.create()
            // A cancel is followed by a dismiss, so dismissing alone opens Home and finishes the
            // current activity, whichever way the success alert is closed.
            alertDialog.setOnDismissListener {
                val i = Intent(activity, Home::class.java)
                startActivity(i)
                requireActivity().finish()
            }
            alertDialog.show()
        }
    }

    /**
     * The keyboard action on the confirm field runs the validatePassword format checks, then the
     * blank, length, reuse and match checks.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // The bounce animation is played on the submit button, even though this path starts from
        // the keyboard, so both ways of submitting look the same.
        val btnallanim = AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
        submit!!.startAnimation(btnallanim)
        mEmail = email!!.text.toString()
        mCPassword = cPassword!!.text.toString()
        mNewPassword = newpassword!!.text.toString()
        mConfirmPassword = confirmpassword!!.text.toString()
        mNewPassword = mNewPassword.replace(" ", "")
        mConfirmPassword = mConfirmPassword?.replace(" ", "")
        mEmail = mEmail?.replace(" ", "")
        if (mEmail?.let { isValidEmail(it) } == true) {
            try {
                if (!mCPassword!!.trim { it <= ' ' }.isEmpty()) {
                    // Unlike onClick, both format checks are done together before the blank check.
                    // A format failure in either field shows the same rules dialog, with no
                    // separate message for each field.
                    if (!validatePassword(mNewPassword.trim { it <= ' ' }) || !validatePassword(mConfirmPassword!!.trim { it <= ' ' })) {
                        showAlertDialog(resources.getString(R.string.alert), getString(R.string.password_required_info))
                    } else if (!mNewPassword.trim { it <= ' ' }.isEmpty()) {
                        if (!mNewPassword.trim { it <= ' ' }.isEmpty() && mNewPassword.trim { it <= ' ' }.length >= 6
                        ) {
                            if (mCPassword.equals(
                                    mNewPassword,
                                    ignoreCase = true
                                )
                            ) {
                                AlertShow(
                                    resources.getString(R.string.alert),
                                    resources.getString(R.string.wrong_pass)
                                )
                            } else if (mNewPassword == mConfirmPassword) {
                                if (ic!!.CheckInternet()) {
                                    NewPassword()
                                } else {
                                    AlertShow(
                                        resources.getString(R.string.alert),
                                        resources.getString(R.string.no_internet)
                                    )
                                }
                            } else {
                                confirmpassword!!.setText("")
                                AlertShow(
                                    resources.getString(R.string.invalid_password),
                                    resources.getString(R.string.p_notmatched2)
                                )
                            }
                        } else {
                            val title = resources.getString(R.string.invalid_password)
                            val desc = resources.getString(R.string.error_new_password)
                            AlertShow(title, desc)
                        }
                    } else {
                        val title = resources.getString(R.string.invalid_password)
                        val desc = resources.getString(R.string.np_blank)
                        AlertShow(title, desc)
                    }
                } else {
                    val title = resources.getString(R.string.invalid_password)
                    val desc = resources.getString(R.string.cp_blank)
                    AlertShow(title, desc)
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            } catch (e: PatternSyntaxException) {
                val title = resources.getString(R.string.invalid_password)
                val desc = resources.getString(R.string.p_notsupported)
                AlertShow(title, desc)
            }
        } else {
            AlertShow(resources.getString(R.string.invalid_email), resources.getString(R.string.v_email))
        }
        // Returning false leaves the event unconsumed, so the system's default handling of the
        // editor action still runs after these checks.
        return false
    }

    /**
     * Only task id 101 is handled. The progress dialog is closed first, so it goes away whatever
     * the reply holds, and an empty response then leads to no further action.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        if (int_task_type == 101) {
            if (dialog != null)
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            Utils.Log("user/password_change", "Response", response)
            if (StringUtils.isNotEmpty(response)) {
                // The literal "error" string is handled as a failed request and shown as a generic
                // alert. The alert is skipped if the activity chosen for its context is already
                // finishing.
                if (response == "error") {
                    // mContext from onAttach is used when it is set; otherwise requireActivity is
                    // used, which throws if the fragment is no longer attached.
                    mContext?.let {
                        if (!(it as Activity).isFinishing) {
                            AlertShow(it.resources.getString(R.string.alert), it.resources.getString(R.string.something))
                        }
                    } ?: run {
                        if (!(requireActivity()).isFinishing) {
                            AlertShow(requireActivity().resources.getString(R.string.alert),
                                requireActivity().resources.getString(R.string.something))
                        }
                    }
                } else {
                    // The reply is handled in two stages: first unwrap the "data" field (parse,
                    // URL-decode, decrypt), then parse the resulting JSON for status and message.
                    var jsonRoot: JSONObject
                    Utils.Loge("Process_Response", "" + System.currentTimeMillis())
                    // The payload under "data" is URL-encoded and encrypted; on failure the last readable form is used
                    var jsonIs: String = response
                    try {
                        jsonRoot = JSONObject(response.trim { it <= ' ' })
                        val jstring = jsonRoot.getString("data")
                        jsonIs = URLDecoder.decode(jstring, "utf-8")
                        try {
                            jsonIs = Utils.aes256Decription(jsonIs)
                            Utils.Log("user/password_change", "Response", jsonIs)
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
                    Utils.Loge("Process_Response1", "" + System.currentTimeMillis())
                    try {
                        // The unwrapped JSON must hold "status" and a "message" object with "desc"
                        // and "title". If any key is missing, getString or getJSONObject throws a
                        // JSONException, and it is only printed.
                        jsonRoot = JSONObject(jsonIs)
                        val status = jsonRoot.getString("status")
                        val msgRoot = jsonRoot.getJSONObject("message")
                        message = msgRoot.getString("desc")
                        title = msgRoot.getString("title")
                        // Status "1" (compared ignoring case) means success: the three password
                        // fields are cleared before the final alert navigates away. Any other
                        // status shows the server's title and message and leaves the user on the
                        // form.
                        if (status.equals("1", ignoreCase = true)) {
                            cPassword!!.setText("")
                            confirmpassword!!.setText("")
                            newpassword!!.setText("")
                            AlertShow_final(title!!, message!!)
                        } else {
                            AlertShow(title!!, message!!)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * These are the bundle keys that newInstance writes and onCreate reads back into mParam1
         * and mParam2.
         */
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        /**
         * Only the no-argument newInstance assigns this shared reference, so it points to the
         * instance made by the latest call to that factory.
         */
        var fragment: ChangePassword ? = null

        /**
         * This factory sets the two optional string arguments. Unlike the no-argument one, it does
         * not store the new instance in the companion's fragment field.
         */
        fun newInstance(param1: String?, param2: String?): ChangePassword {
            val fragment = ChangePassword()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(): Fragment {
            fragment = ChangePassword()
            return fragment!!
        }

        /**
         * Null or empty input returns false before the matcher runs. Otherwise the whole text must
         * match Android's Patterns.EMAIL_ADDRESS, so a partial match, such as a valid address
         * followed by extra words, is rejected.
         */
        fun isValidEmail(target: CharSequence?): Boolean {
            return if (TextUtils.isEmpty(target)) {
                false
            } else {
                Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }
    }
}
