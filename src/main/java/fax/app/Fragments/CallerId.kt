/*
 * Runs a caller-ID setup screen: the user picks a country and types a number, the server checks
 * the number, a Firebase SMS code confirms it, and the server then saves it as the caller ID.
 * Control runs from onClick through checkCallerID and makeRequest_with_header_check into
 * PhoneAuthProvider and mCallbacks. From there it goes through signInWithPhoneAuthCredential to
 * setCallerID and makeRequest_with_header. These steps share the Constant country and caller_id
 * fields, mPhoneNumber, mVerificationId, mResendToken and the single mPaymentProcess dialog.
 * onCreateView must call init before getCountry, because getCountry writes into views that init
 * finds.
 */
package fax.app.Fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

import fax.app.ApplicationController
import fax.app.Classes.Country
import fax.app.Constant
import fax.app.Home
import fax.app.Outbound_country_list_new
import fax.app.R
import fax.app.Utils.Utils
import fax.app.databases.DBAdapter
import fax.app.function.CheckInternetConnection

import java.io.FileNotFoundException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * A single onClick serves the flag, Verify, OTP-verify and resend views, and tells them apart by
 * reference identity against the fields that init fills.
 */
class CallerId : Fragment(), View.OnClickListener {
    /**
     * Set in onCreateView, then signed out and nulled in onDestroy; signInWithPhoneAuthCredential
     * asserts it non-null, so sign-in has to happen between those two points.
     */
    private var mAuth: FirebaseAuth? = null
    private var mListener: OnFragmentInteractionListener? = null
    private var imgCountryFlag: ImageView? = null
    var mCountryCode: TextView? = null
    private var txtOtpVerify: TextView? = null
    private var txtVerify: TextView? = null
    private var txtOtpResend: TextView? = null
    /**
     * Holds the country code text followed by the typed number. validationNumber, the Verify and
     * resend clicks and the check response each rebuild it, and it is the value that goes to
     * Firebase and then to setCallerID.
     */
    var mPhoneNumber: String? = null
    /**
     * Assigned only in onCodeSent; verifyPhoneNumberWithCode asserts it non-null, so the OTP
     * button can only work after a code has been sent.
     */
    private var mVerificationId: String? = null
    /**
     * Token received in onCodeSent and passed back on resend; it stays null until the first code
     * is sent.
     */
    private var mResendToken: PhoneAuthProvider.ForceResendingToken? = null

    /**
     * onAttach sets mContext and ctx to the same Context, and nothing in this class clears them.
     */
    var mContext: Context? = null

    var ctx: Context? = null
    var mVerifyCallerId: RelativeLayout? = null
    var mVerifyOTP: RelativeLayout? = null
    var mCallerIdNumber: AutoCompleteTextView? = null
    var linearOTP: LinearLayout? = null
    var linearNumber: LinearLayout? = null
    /**
     * One progress dialog shared by every network and verification step. A step creates or
     * re-shows it when it starts, and its response, error or offline branch dismisses it.
     */
    var mPaymentProcess: Dialog? = null
    /**
     * The six single-character boxes of the SMS code. Their watchers in init move focus between
     * them, and the OTP click joins them in order.
     */
    var editFirst: EditText? = null
    var editSecond: EditText? = null
    var editThird: EditText? = null
    var editFourth: EditText? = null
    var editFifth: EditText? = null
    var editSixth: EditText? = null
    /**
     * Result of the last validationNumber run. The check response starts Firebase verification
     * only while this is true.
     */
    var isValidateNumber: Boolean = false
    private var oldCountryCode = ""
    /**
     * countryArrayList, countrycodelist and countrynamelist are rebuilt side by side by
     * getCountryOutBounData, so index i in each refers to the same database row.
     */
    var countryArrayList: ArrayList<Country>? = null

    var countrycodelist: ArrayList<String>? = null
    var countrynamelist: ArrayList<String>? = null
    var db: DBAdapter? = null
    var view1: View? = null
    /**
     * Last bitmap decoded by countryFlag, which both stores it here and returns it.
     */
    var bmpImg: Bitmap? = null
    /**
     * Parser used by validationNumber. onCreateView assigns it after init has attached the number
     * field's watcher, and this happens before the user can type.
     */
    var pnu: PhoneNumberUtil? = null
    var connection: CheckInternetConnection? = null
    /**
     * Built once in onCreateView and passed to every verifyPhoneNumber call, so the first request
     * and each resend report to the same handlers.
     */
    var mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

    /**
     * Registered as a property initializer because registerForActivityResult has to be called
     * before the fragment is created. The body runs only on RESULT_OK, so backing out of the list
     * keeps the current flag and code.
     */
    private val callBackCountryImage: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                // The flag and code are read from Constant.CountryName and Constant.CountryCode,
                // not from the result Intent; the list screen's choice reaches this fragment only
                // through those fields.
                bmpImg = countryFlag()
                imgCountryFlag!!.setImageBitmap(bmpImg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Focus returns to the number field and the keyboard is requested 500 ms later.
            mCallerIdNumber!!.requestFocus()
            showKeyboard(mCallerIdNumber, 500)
            mCountryCode!!.text = Constant.CountryCode
            // Validates again because the same digits can be valid under one country code and
            // invalid under another.
            validationNumber()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Stored in view1 because init looks up every child view from it.
        view1 = inflater.inflate(R.layout.fragment_caller_id, container, false)

        Home.settitle(requireActivity().resources.getString(R.string.caller_id))
        connection = CheckInternetConnection(activity as Context?)

        init()
        // Runs before getCountry because getCountry looks up Constant.CountryName in
        // Constant.countrynamelist, which this call may refill.
        getCountryOutBounData()
        getCountry()
        pnu = PhoneNumberUtil.getInstance()

        mAuth = FirebaseAuth.getInstance()


        // Firebase reports each verifyPhoneNumber outcome here. onCodeSent switches to code entry,
        // onVerificationCompleted signs in without any typing, and onVerificationFailed returns to
        // number entry.
        mCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            // Called when the code is confirmed without the user typing it; the progress dialog is
            // reused if one exists, otherwise a new one is built.
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                Utils.Loge(TAG!!, "onVerificationCompleted:$credential")
                // If a dialog exists it is reused, and shown again only if it is hidden.
                if (mPaymentProcess != null) {
                    if (!mPaymentProcess!!.isShowing) mPaymentProcess!!.show()
                } else {
                    mPaymentProcess = Dialog(ctx!!, R.style.AppTheAppBaseTheme11)
                    mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                    mPaymentProcess!!.window!!
                        .setBackgroundDrawableResource(R.color.transparent)
                    // With setCancelable(false) the back key cannot close the dialog; only a later
                    // dismiss call can.
                    mPaymentProcess!!.setCancelable(false)
                    mPaymentProcess!!.show()
                }
                // Connectivity is checked again because auto-verification can arrive well after
                // the Verify tap. When offline, the dialog is dismissed and no sign-in is
                // attempted.
                if (connection!!.CheckInternet()) {
                    signInWithPhoneAuthCredential(credential)
                } else {
                    Toast.makeText(
                        mContext,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                }
            }

            override fun onVerificationFailed(e: FirebaseException) {
                // Whatever the FirebaseException, the user sees the same generic message; the
                // details go only to the log.
                Log.w(TAG, "onVerificationFailed", e)
                if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                val builder =
                    AlertDialog.Builder(mContext!!)
                builder.setTitle(mContext!!.resources.getString(R.string.Oops))
                builder.setMessage("Please enter a valid caller id.")
                builder.setPositiveButton(
                    mContext!!.resources.getString(R.string.ok)
                ) { dialog, which -> dialog.dismiss() }
                val dialog = builder.create()
                dialog.show()
                // When the alert closes, the screen returns to number entry: the number row shows,
                // the field is cleared and focused, the code views are hidden and the keyboard is
                // requested after 350 ms.
                dialog.setOnDismissListener { d ->
                    d.dismiss()
                    linearNumber!!.setVisibility(View.VISIBLE)
                    mVerifyCallerId!!.setVisibility(View.VISIBLE)
                    mCallerIdNumber!!.text.clear()
                    mCallerIdNumber!!.requestFocus()
                    mCallerIdNumber!!.setSelection(mCallerIdNumber!!.text.toString().length)
                    mVerifyOTP!!.setVisibility(View.GONE)
                    linearOTP!!.setVisibility(View.GONE)
                    validationNumber()
                    showKeyboard(mCallerIdNumber, 350)
                }
            }

            // Saves the verification id and resend token that the OTP and resend buttons need. It
            // then replaces the number row with six empty code boxes and focuses the first.
            override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                Utils.Loge(TAG!!, "onCodeSent:$verificationId")
                try {
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    mVerificationId = verificationId
                    mResendToken = token
                    linearNumber!!.setVisibility(View.GONE)
                    mVerifyCallerId!!.setVisibility(View.GONE)
                    mVerifyOTP!!.setVisibility(View.VISIBLE)
                    linearOTP!!.setVisibility(View.VISIBLE)
                    editFirst!!.text.clear()
                    editSecond!!.text.clear()
                    editThird!!.text.clear()
                    editFourth!!.text.clear()
                    editFifth!!.text.clear()
                    editSixth!!.text.clear()
                    editFirst!!.requestFocus()
                    // The delayed keyboard request is made only while the fragment is still added,
                    // since the code can arrive after it has left its activity.
                    if (isAdded) {
                        showKeyboard(editFirst, 300)
                    }
                } catch (e: Exception) {
                    // An exception while switching views is only logged, so the screen stays in
                    // whatever state it had reached.
                    Utils.Loge("TAG", "" + e)
                }
            }
        }

        // [END phone_auth_callbacks]
        return view1
    }

    /**
     * Looks up all views from view1, wires the click and text listeners, and starts in
     * number-entry mode. It has to run after view1 is inflated.
     */
    fun init() {
        imgCountryFlag = view1!!.findViewById<View>(R.id.imgCountryFlag) as ImageView
        mCountryCode = view1!!.findViewById<View>(R.id.mCountryCode) as TextView
        txtOtpVerify = view1!!.findViewById<View>(R.id.txtOtpVerify) as TextView
        txtVerify = view1!!.findViewById<View>(R.id.txtVerify) as TextView
        txtOtpResend = view1!!.findViewById<View>(R.id.txtOtpResend) as TextView
        mCallerIdNumber = view1!!.findViewById<View>(R.id.mCallerIdNumber) as AutoCompleteTextView
        mVerifyCallerId = view1!!.findViewById<View>(R.id.mVerifyCallerId) as RelativeLayout
        mVerifyOTP = view1!!.findViewById<View>(R.id.mVerifyOTP) as RelativeLayout
        linearOTP = view1!!.findViewById<View>(R.id.linearOTP) as LinearLayout
        linearNumber = view1!!.findViewById<View>(R.id.linearNumber) as LinearLayout
        editFirst = view1!!.findViewById<View>(R.id.editFirst) as EditText
        editSecond = view1!!.findViewById<View>(R.id.editSecond) as EditText
        editThird = view1!!.findViewById<View>(R.id.editThird) as EditText
        editFourth = view1!!.findViewById<View>(R.id.editFourth) as EditText
        editFifth = view1!!.findViewById<View>(R.id.editFifth) as EditText
        editSixth = view1!!.findViewById<View>(R.id.editSixth) as EditText
        linearOTP!!.setVisibility(View.GONE)
        linearNumber!!.setVisibility(View.VISIBLE)

        imgCountryFlag!!.setOnClickListener(this)
        mVerifyCallerId!!.setOnClickListener(this)
        // Verify starts unclickable; validationNumber makes it clickable once the typed number is
        // valid.
        mVerifyCallerId!!.setClickable(false)
        mVerifyOTP!!.setOnClickListener(this)
        txtOtpResend!!.setOnClickListener(this)
        editFirst!!.requestFocus()
        // Focus ends on the number field; this request replaces the one just made on editFirst.
        mCallerIdNumber!!.requestFocus()
        showKeyboard(mCallerIdNumber, 1000)
        // All six code boxes use the same watcher pattern. An empty box sends focus back, one
        // character sends it forward, and two or more characters are cut to one before moving on.
        editFirst!!.addTextChangedListener(object : TextWatcher {
            // Box text as it was before the edit, used to tell which of two characters was just
            // typed.
            var beforeText = ""
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The watcher removes itself while it calls setText on its own box, so that change
                // does not re-enter afterTextChanged; it adds itself back at the end.
                editFirst!!.removeTextChangedListener(this)
                // The first box has no box before it, so clearing it keeps focus here.
                if (s.toString().length == 0) {
                    editFirst!!.requestFocus()
                    editFirst!!.setSelection(editFirst!!.text.toString().length)
                } else if (s.toString().length == 1) {
                    editSecond!!.requestFocus()
                    editSecond!!.setSelection(editSecond!!.text.toString().length)
                } else {
                    // Example: the box holds 3 and the user types 7 after it, so s is 37 and
                    // beforeText is 3. The box is set to 3; since that first character equals
                    // beforeText, it is then set to the rest, 7. Typing 7 before the 3 gives 73,
                    // whose first character differs from 3, so 7 stays.
                    editFirst!!.setText(s.toString().substring(0, 1))
                    if (s.toString().substring(0, 1).equals(beforeText, ignoreCase = true)) {
                        editFirst!!.setText(s.toString().substring(1))
                    }
                    editSecond!!.requestFocus()
                    editSecond!!.setSelection(editSecond!!.text.toString().length)
                }
                editFirst!!.addTextChangedListener(this)
            }
        })
        editSecond!!.addTextChangedListener(object : TextWatcher {
            var beforeText = ""
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                editSecond!!.removeTextChangedListener(this)
                // Clearing this box moves focus to the one before it, so backspace walks left
                // through the boxes.
                if (s.toString().length == 0) {
                    editFirst!!.requestFocus()
                    editFirst!!.setSelection(editFirst!!.text.toString().length)
                } else if (s.toString().length == 1) {
                    editThird!!.requestFocus()
                    editThird!!.setSelection(editThird!!.text.toString().length)
                } else {
                    editSecond!!.setText(s.toString().substring(0, 1))
                    if (s.toString().substring(0, 1)
                            .equals(beforeText, ignoreCase = true)
                    ) {
                        editSecond!!.setText(s.toString().substring(1))
                    }
                    editThird!!.requestFocus()
                    editThird!!.setSelection(editThird!!.text.toString().length)
                }
                editSecond!!.addTextChangedListener(this)
            }
        })
        // The third to fifth boxes repeat the same chain, each handing focus to its neighbours.
        editThird!!.addTextChangedListener(object : TextWatcher {
            var beforeText = ""
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                editThird!!.removeTextChangedListener(this)
                if (s.toString().length == 0) {
                    editSecond!!.requestFocus()
                    editSecond!!.setSelection(editSecond!!.text.toString().length)
                } else if (s.toString().length == 1) {
                    editFourth!!.requestFocus()
                    editFourth!!.setSelection(editFourth!!.text.toString().length)
                } else {
                    editThird!!.setText(s.toString().substring(0, 1))
                    if (s.toString().substring(0, 1)
                            .equals(beforeText, ignoreCase = true)
                    ) {
                        editThird!!.setText(s.toString().substring(1))
                    }
                    editFourth!!.requestFocus()
                    editFourth!!.setSelection(editFourth!!.text.toString().length)
                }
                editThird!!.addTextChangedListener(this)
            }
        })
        editFourth!!.addTextChangedListener(object : TextWatcher {
            var beforeText = ""
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                editFourth!!.removeTextChangedListener(this)
                if (s.toString().length == 0) {
                    editThird!!.requestFocus()
                    editThird!!.setSelection(editThird!!.text.toString().length)
                } else if (s.toString().length == 1) {
                    editFifth!!.requestFocus()
                    editFifth!!.setSelection(editFifth!!.text.toString().length)
                } else {
                    editFourth!!.setText(s.toString().substring(0, 1))
                    if (s.toString().substring(0, 1)
                            .equals(beforeText, ignoreCase = true)
                    ) {
                        editFourth!!.setText(s.toString().substring(1))
                    }
                    editFifth!!.requestFocus()
                    editFifth!!.setSelection(editFifth!!.text.toString().length)
                }
                editFourth!!.addTextChangedListener(this)
            }
        })
        editFifth!!.addTextChangedListener(object : TextWatcher {
            var beforeText = ""
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                editFifth!!.removeTextChangedListener(this)
                if (s.toString().length == 0) {
                    editFourth!!.requestFocus()
                    editFourth!!.setSelection(editFourth!!.text.toString().length)
                } else if (s.toString().length == 1) {
                    editSixth!!.requestFocus()
                    editSixth!!.setSelection(editSixth!!.text.toString().length)
                } else {
                    editFifth!!.setText(s.toString().substring(0, 1))
                    if (s.toString().substring(0, 1)
                            .equals(beforeText, ignoreCase = true)
                    ) {
                        editFifth!!.setText(s.toString().substring(1))
                    }
                    editSixth!!.requestFocus()
                    editSixth!!.setSelection(editSixth!!.text.toString().length)
                }
                editFifth!!.addTextChangedListener(this)
            }
        })
        editSixth!!.addTextChangedListener(object : TextWatcher {
            var beforeText = ""
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeText = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                editSixth!!.removeTextChangedListener(this)
                // The sixth box is the last one: clearing it goes back to the fifth.
                if (s.toString().length == 0) {
                    editFifth!!.requestFocus()
                    editFifth!!.setSelection(editFifth!!.text.toString().length)
                } else if (s.toString().length == 1) {
                    // A single character keeps focus on the sixth box instead of moving on; the
                    // OTP button then reads all six.
                    editSixth!!.requestFocus()
                    editSixth!!.setSelection(editSixth!!.text.toString().length)
                } else {
                    editSixth!!.setText(s.toString().substring(0, 1))
                    if (s.toString().substring(0, 1)
                            .equals(beforeText, ignoreCase = true)
                    ) {
                        editSixth!!.setText(s.toString().substring(1))
                    }
                    editSixth!!.requestFocus()
                    editSixth!!.setSelection(editSixth!!.text.toString().length)
                }
                editSixth!!.addTextChangedListener(this)
            }
        })
        // Every edit of the number runs validationNumber again, so the Verify button and the
        // colours follow the text as it is typed.
        mCallerIdNumber!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                validationNumber()
            }
        })
    }

    /**
     * Passes uri on only when mListener is set; onDetach sets it back to null.
     */
    fun onButtonPressed(uri: Uri?) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    /**
     * Signs out of Firebase when the fragment is destroyed, ending any session started by a phone
     * sign-in here. Errors are only logged.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (mAuth != null) (mAuth!!.signOut())
            mAuth = null
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("PhoneAuthActivity", "onDestroy: " + Unit)
        }
        System.gc()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        ctx = context
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    /**
     * Views are matched by identity against the fields init filled; a click on any other view does
     * nothing.
     */
    override fun onClick(v: View) {
        if (v === imgCountryFlag) {
            oldCountryCode = Constant.CountryCode
            val intent = Intent(activity as Context?, Outbound_country_list_new::class.java)
            callBackCountryImage.launch(intent)
        } else if (v === mVerifyCallerId) {
            val sb = StringBuilder()
            sb.append(mCountryCode!!.text)
            val text: CharSequence = mCallerIdNumber!!.text.toString()
            // The number is built as the country code text plus the typed text with leading and
            // trailing whitespace removed. For example, +44 and " 2079460000 " give +442079460000.
            mPhoneNumber = sb.append(text.trim { it <= ' ' }.toString()).toString()
            var myAnim = AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            mVerifyCallerId!!.startAnimation(myAnim)
            // When offline, only a toast is shown and no dialog is opened, so nothing needs
            // dismissing.
            if (connection!!.CheckInternet()) {
                mPaymentProcess = Dialog(ctx!!, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!
                    .setBackgroundDrawableResource(R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
                // Starts the server check; Firebase verification starts only from that request's
                // success response, not from here.
                checkCallerID(mPhoneNumber)
            } else {
                Toast.makeText(
                    mContext!!,
                    mContext!!.resources.getString(R.string.no_internet),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (v === mVerifyOTP) {
            val myAnim = AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            mVerifyOTP!!.startAnimation(myAnim)

            // The six boxes are joined in order, and the code is accepted only when exactly six
            // characters result. One empty box, for example, gives five characters and shows the
            // prompt instead.
            val str = editFirst!!.text.toString() + editSecond!!.text.toString() + editThird!!.text
                .toString() + editFourth!!.text.toString() + editFifth!!.text.toString() + editSixth!!.text
            if (str.length == 6) {
                try {
                    // Hiding the keyboard throws when nothing has focus, because currentFocus is
                    // asserted non-null. The catch absorbs this, so verification still proceeds.
                    val imm = ctx!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(requireActivity().currentFocus!!.windowToken, 0)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (connection!!.CheckInternet()) {
                    mPaymentProcess = Dialog(ctx!!, R.style.AppTheAppBaseTheme11)
                    mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                    mPaymentProcess!!.window!!
                        .setBackgroundDrawableResource(R.color.transparent)
                    mPaymentProcess!!.setCancelable(false)
                    mPaymentProcess!!.show()
                    verifyPhoneNumberWithCode(mVerificationId, str)
                } else {
                    Toast.makeText(
                        mContext!!,
                        mContext!!.resources.getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(mContext, "Please Enter OTP", Toast.LENGTH_SHORT).show()
            }
        } else if (v === txtOtpResend) {
            // A hidden existing dialog is shown again. Otherwise a new one is created, including
            // when the old one is already showing.
            if (mPaymentProcess != null && !mPaymentProcess!!.isShowing) {
                mPaymentProcess!!.show()
            } else {
                mPaymentProcess = Dialog(ctx!!, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!
                    .setBackgroundDrawableResource(R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
            }
            if (connection!!.CheckInternet()) {
                // Rebuilt from the field's current text, so any edit made since the code was sent
                // changes the number that is verified again.
                mPhoneNumber = mCountryCode!!.text.toString() + mCallerIdNumber!!.text
                // mResendToken is passed so Firebase resends the code for the earlier request; the
                // results arrive in the same mCallbacks.
                PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    mPhoneNumber!!,  // PhoneNumber to verify
                    60,  // Timeout duration
                    TimeUnit.SECONDS,  // Unit of timeout
                    requireActivity(),  // Activity (for callback binding)
                    mCallbacks!!,  // OnVerificationStateChangedCallbacks
                    mResendToken
                ) // ForceResendingToken from callbacks
            } else {
                if (mPaymentProcess != null) {
                    mPaymentProcess!!.dismiss()
                }
                Toast.makeText(mContext, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * Combines the id from onCodeSent with the typed code into a credential and sends it down the
     * same sign-in path that auto-verification uses. The id is asserted non-null.
     */
    private fun verifyPhoneNumberWithCode(verificationId: String?, code: String) {
        // [START verify_with_code]
        val credential = PhoneAuthProvider.getCredential(verificationId!!, code)
        // [END verify_with_code]
        signInWithPhoneAuthCredential(credential)
    }

    /**
     * Refreshes the flag and code label from Constant. Unlike the activity-result callback, it
     * does not run validationNumber again.
     */
    fun updateCodeImageFirst() {
        bmpImg = countryFlag()
        imgCountryFlag!!.setImageBitmap(bmpImg)
        mCountryCode!!.text = Constant.CountryCode
    }

    /**
     * Takes the default country from the device locale's country name, looks up its dialling
     * prefix in the countryCode table, and falls back to United States / +1 on any miss or
     * failure. It then makes that country the current selection in Constant and shows its flag and
     * code. For example, a German locale yields the name Germany, whose row supplies the prefix; a
     * name with no row yields +1.
     */
    private fun getCountry() {
        var country_name = ""
        try {
            // Locale.US makes the name independent of the device language, so a German locale
            // gives Germany rather than Deutschland.
            country_name = resources.configuration.locale.getDisplayCountry(
                Locale.US
            )
            Utils.Loge("location", "country_name $country_name")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.Loge("location", "Unabletofind")
            Constant.CountryName_GPS = "United States"
            Constant.CountryCode_GPS = "+1"
        }
        // An empty name, as from a locale with no country, goes straight to the fallback.
        if (StringUtils.isNotEmpty(country_name)) {
            Constant.CountryName_GPS = country_name
            db = DBAdapter(mContext)
            db!!.open()

            // get Countries code (prefix code) using Country Name
            try {
                if (db!!.isTableExists("countryCode", true)) {
                    var c = db!!.getFlagcode(Constant.CountryName_GPS)
                    // Only the first column of the returned cursor is used as the prefix, and only
                    // when the cursor has at least one row.
                    if (c != null && c.count > 0) {
                        Constant.CountryCode_GPS = c.getString(0)
                        Constant.CountryName = Constant.CountryName_GPS
                        Constant.CountryCode = Constant.CountryCode_GPS
                        Utils.Loge(
                            "location",
                            "new " + Constant.CountryName + " " + Constant.CountryCode
                        )
                    } else {
                        Constant.CountryName_GPS = "United States"
                        Constant.CountryCode_GPS = "+1"
                    }
                    c?.close()
                } else {
                    Constant.CountryName_GPS = "United States"
                    Constant.CountryCode_GPS = "+1"
                }
                // The database is closed on both the normal path and the exception path.
                db!!.close()
            } catch (e: Exception) {
                Constant.CountryName_GPS = "United States"
                Constant.CountryCode_GPS = "+1"
                db!!.close()
            }
        } else {
            Constant.CountryName_GPS = "United States"
            Constant.CountryCode_GPS = "+1"
        }
        Constant.CountryName = Constant.CountryName_GPS
        Constant.CountryCode = Constant.CountryCode_GPS
        // indexOf returns -1 when the name is not in the list, for example when
        // getCountryOutBounData found no rows.
        Constant.country_pos = Constant.countrynamelist.indexOf(Constant.CountryName)

        // Flag failures are only logged; because the code label is set inside the same try, an
        // exception before it leaves the label unchanged.
        try {
            bmpImg = countryFlag()
            imgCountryFlag!!.setImageBitmap(bmpImg)
            mCountryCode!!.text = Constant.CountryCode
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Parses the country code text plus the typed number, using US as the default region;
     * libphonenumber applies that region only when the text has no leading plus. A valid number
     * enables Verify with active colours and sets isValidateNumber, while an invalid one greys the
     * field. For example, +1 with 2125550100 passes isValidNumber, but +1 with 123 parses and then
     * fails validation.
     */
    private fun validationNumber() {
        try {
            mPhoneNumber = mCountryCode!!.text.toString() + mCallerIdNumber!!.text
            val phoneNumber = pnu!!.parse(mPhoneNumber, "US")
            if (phoneNumber != null && pnu!!.isValidNumber(phoneNumber)) {
                mVerifyCallerId!!.isClickable = true
                mCallerIdNumber!!.setTextColor(Color.WHITE)
                txtVerify!!.setTextColor(Color.BLACK)
                isValidateNumber = true
                mVerifyCallerId!!.background = resources.getDrawable(R.drawable.badge_blue_circle1)
            } else {
                mVerifyCallerId!!.isClickable = false
                mCallerIdNumber!!.setTextColor(resources.getColor(R.color.inactivegrey))
                isValidateNumber = false
                txtVerify!!.setTextColor(Color.WHITE)
                mVerifyCallerId!!.background = resources.getDrawable(R.drawable.badge_blue_circle2)
            }
        } catch (e: NumberParseException) {
            // A parse failure, such as an empty field that leaves only the country code, gets the
            // same greyed styling and clears isValidateNumber.
            e.printStackTrace()
            mCallerIdNumber!!.setTextColor(resources.getColor(R.color.inactivegrey))
            isValidateNumber = false
            txtVerify!!.setTextColor(Color.WHITE)
            mVerifyCallerId!!.background = resources.getDrawable(R.drawable.badge_blue_circle2)
        }
    }

    // [START auth_with_phone]
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential?) {
        // On success the number is saved through setCallerID, but only if the device is online and
        // the fragment is still added. On failure an alert is shown, then the code boxes are
        // cleared for another try.
        if (credential != null) {
            // The listener is bound to the activity, so Firebase removes it if that activity stops
            // before the task finishes.
            mAuth!!.signInWithCredential(credential)
                .addOnCompleteListener(
                    requireActivity()
                ) { task ->
                    if (task.isSuccessful) {
                        if (connection!!.CheckInternet()) {
                            if (isAdded) {
                                // Saves mPhoneNumber, the value last built by validationNumber or
                                // the click and response handlers, not a number read from the
                                // credential.
                                setCallerID(mPhoneNumber)
                            }
                        } else {
                            Toast.makeText(
                                mContext,
                                resources.getString(R.string.no_internet),
                                Toast.LENGTH_SHORT
                            ).show()
                            if (isAdded) {
                                if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                            }
                        }
                    } else {
                        // Sign in failed, display a message and update the UI
                        Log.w(TAG, "signInWithCredential:failure", task.exception)
                        if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                        try {


                            // The verification code entered was invalid
                            val builder =
                                AlertDialog.Builder(mContext!!)
                            builder.setTitle(resources.getString(R.string.Oops))
                            builder.setMessage("Please enter a valid caller id.")
                            builder.setCancelable(false)
                            builder.setPositiveButton(
                                mContext!!.resources.getString(R.string.ok)
                            ) { dialog, which -> dialog.dismiss() }
                            val dialog = builder.create()
                            dialog.show()
                            // After the alert closes, all six boxes are cleared and focus goes
                            // back to the first so a new code can be typed; the number row stays
                            // hidden.
                            dialog.setOnDismissListener { d: DialogInterface ->
                                d.dismiss()
                                editFirst!!.text.clear()
                                editSecond!!.text.clear()
                                editThird!!.text.clear()
                                editFourth!!.text.clear()
                                editFifth!!.text.clear()
                                editSixth!!.text.clear()
                                editFirst!!.requestFocus()
                                showKeyboard(editFirst, 250)
                            }
                        } catch (e: Exception) {
                            Utils.Loge("caller", "" + e)
                        }
                    }
                }
        }
    }

    // [END auth_with_phone]
    private fun showKeyboard(view: View?, sleepTime: Int) {
        // Posts the request to the main thread after sleepTime milliseconds, so it runs after the
        // focus changes queued before it. A null view is skipped when the delay ends. Callers pass
        // delays from 250 to 1000 ms.
        Handler(Looper.getMainLooper())
            .postDelayed({
                if (view != null) {
                    val imm =
                        ctx!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
                }
            }, sleepTime.toLong())
    }

    /**
     * Wraps the number as JSON under caller_id, encrypts it with Utils.aes256Encryption and
     * URL-encodes it as the single form field data. It then posts it through
     * makeRequest_with_header. An encoding failure dismisses the progress dialog instead.
     */
    private fun setCallerID(phonenumber: String?) {
        Utils.Loge(
            "update_caller_id",
            "https://www.service.example/live/api_v3/user/update_caller_id"
        )
        val params = HashMap<String, String?>()
        params["caller_id"] = phonenumber
        Utils.Log("user/update_caller_id", "Params", params.toString())
        val jsonObject = JSONObject(params as Map<String, String?>)
        try {
            val data = URLEncoder.encode(
                Utils.aes256Encryption(jsonObject.toString()),
                "utf-8"
            )
            val param = HashMap<String, String>()
            param["data"] = data
            Utils.Log("user/update_caller_id", "Params", params.toString())
            makeRequest_with_header(
                Constant.Post,
                "https://www.service.example/live/api_v3/user/update_caller_id",
                param
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
        }
    }

    /**
     * Builds the same encrypted single-field body as setCallerID, but with the key callerId. It
     * posts the body through makeRequest_with_header_check, whose response decides whether
     * Firebase verification starts.
     */
    private fun checkCallerID(phonenumber: String?) {
        Utils.Loge(
            "check_caller_id",
            "https://www.service.example/live/api_v3/User/callerIdCheck"
        )
        val params = HashMap<String?, String?>()
        params["callerId"] = phonenumber
        Utils.Log("User/callerIdCheck", "Params", params.toString())
        val jsonObject = JSONObject(params as Map<String, String?>)
        try {
            val data = URLEncoder.encode(
                Utils.aes256Encryption(jsonObject.toString()),
                "utf-8"
            )
            val param = HashMap<String, String>()
            param["data"] = data
            Utils.Log("User/callerIdCheck", "Params", params.toString())
            makeRequest_with_header_check(
                Constant.Post,
                "https://www.service.example/live/api_v3/User/callerIdCheck",
                param
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
        }
    }

    /**
     * Sends the update and handles the reply. Status 1 shows the server's title and desc and, once
     * dismissed, stores the returned caller_id in Constant and opens Home. Any other status shows
     * the message and then also opens Home.
     */
    private fun makeRequest_with_header(
        method: Int,
        ServiceApi: String,
        param: Map<String, String>
    ) {
        val mStringRequest: HeaderStringRequest
        val responseHandler =
            Response.Listener<String> { response ->
                if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                // Unwraps the reply in three steps: take the data field of the outer JSON,
                // URL-decode it, then decrypt it. If a step throws a JSON or encoding exception,
                // json keeps its last value, so a reply without the wrapper is parsed as it is by
                // the next block.
                var json = response
                try {
                    val jObject = JSONObject(json!!.trim { it <= ' ' })
                    json = jObject.getString("data")
                    json = URLDecoder.decode(json, "utf-8")
                    json = Utils.aes256Decription(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                try {
                    val jObject = JSONObject(json)
                    Utils.Loge("update_caller_id Respon", json)
                    // status, message.title and message.desc are required. If any is missing, the
                    // exception goes to the catch below, which only logs it, so no alert appears;
                    // the progress dialog was already dismissed at the top.
                    val status = jObject.getInt("status")
                    val errorobjects = jObject.getJSONObject("message")
                    val desc = errorobjects.getString("desc")
                    val title = errorobjects.getString("title")
                    if (status == 1) {
                        val data = jObject.getJSONObject("data")
                        val caller_id = data.getString("caller_id")
                        val builder =
                            AlertDialog.Builder(mContext!!)
                        builder.setTitle(title)
                        builder.setMessage(desc)
                        builder.setCancelable(false)
                        builder.setPositiveButton(
                            mContext!!.resources.getString(R.string.ok)
                        ) { dialog, which -> dialog.dismiss() }
                        val dialog = builder.create()
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                        dialog.setOnDismissListener { d ->
                            d.dismiss()
                            // An empty caller_id from the server is replaced by a fixed default
                            // number in Constant.caller_id; any other value is stored as received.
                            if (!StringUtils.isNotEmpty(
                                    caller_id
                                )
                            ) {
                                if (caller_id.equals("", ignoreCase = true)) {
                                    Constant.caller_id = "15555550100"
                                } else Constant.caller_id = caller_id
                            } else {
                                Constant.caller_id = caller_id
                            }

                            val intent = Intent(activity, Home::class.java)
                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing Home to the front and
                            // finishes the activities above it in the task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                        }
                    } else {
                        val builder =
                            AlertDialog.Builder(mContext!!)
                        builder.setTitle(title)
                        builder.setMessage(desc)
                        builder.setCancelable(false)
                        builder.setPositiveButton(
                            mContext!!.resources.getString(R.string.ok)
                        ) { dialog, which -> dialog.dismiss() }
                        val dialog = builder.create()
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                        dialog.setOnDismissListener { d ->
                            d.dismiss()
                            val intent = Intent(activity, Home::class.java)
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            startActivity(intent)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        // Dismisses the dialog, shows the raw error in a toast, and logs a summary through
        // Utils.makeRequestErrorLog. The summary joins the status code, the message and the error
        // text with commas. For example, code 500 with no message gives "500, " followed by the
        // error, and no response with message m gives ", m, " followed by the error.
        val responseError = Response.ErrorListener { error ->
            if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
            var errorMessage = ""
            Toast.makeText(mContext, "$error", Toast.LENGTH_SHORT).show()
            if (error != null) {
                if (error.networkResponse != null) {
                    errorMessage = error.networkResponse.statusCode.toString() + ""
                }
                if (error.message != null) {
                    errorMessage = errorMessage + ", " + error.message
                }
                errorMessage = "$errorMessage, $error"
            }
            Utils.makeRequestErrorLog(1, ServiceApi, param, errorMessage, ctx)
        }
        // The fragment itself and both listeners are passed to the request, which is then queued
        // on the shared ApplicationController queue.
        mStringRequest = HeaderStringRequest(
            method,
            ServiceApi,
            param,
            this,
            responseHandler,
            responseError
        )
        // Caching is turned off, so each call reaches the server. The policy sets a 120000 ms
        // first timeout and up to 3 retries. With Volley's default backoff multiplier of 1, each
        // retry doubles the timeout: 120 s, 240 s, 480 s and 960 s over four attempts.
        mStringRequest.setShouldCache(false)
        mStringRequest.retryPolicy = DefaultRetryPolicy(
            120000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        ApplicationController.instance!!.addToRequestQueue(mStringRequest)
    }

    /**
     * Sends the pre-check. On status 1, a number equal to the stored caller ID is refused with an
     * alert; otherwise Firebase verification starts if the number is valid and the device is
     * online. Any other status shows the server's message and leaves the number screen as it is.
     */
    private fun makeRequest_with_header_check(
        method: Int,
        ServiceApi: String,
        param: Map<String, String>
    ) {
        val mStringRequest: HeaderCheckStringRequest
        val responseHandler =
            Response.Listener<String> { response ->
                if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                var json = response
                try {
                    val jObject = JSONObject(json!!.trim { it <= ' ' })
                    json = jObject.getString("data")
                    json = URLDecoder.decode(json, "utf-8")
                    json = Utils.aes256Decription(json)
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                try {
                    val jObject = JSONObject(json)
                    Utils.Loge("check_caller_id Response", json)
                    val status = jObject.getInt("status")
                    val errorobjects = jObject.getJSONObject("message")
                    val desc = errorobjects.getString("desc")
                    val title = errorobjects.getString("title")
                    if (status == 1) {
                        // Runs validationNumber again so mPhoneNumber and isValidateNumber match
                        // the current fields before the comparison and check below.
                        validationNumber()
                        var phoneNumber =
                            mPhoneNumber!!.replace("[()-]+".toRegex(), "").replace(" ".toRegex(), "")
                        if (phoneNumber.startsWith("+")) {
                            phoneNumber = phoneNumber.replace("+", "")
                        }
                        // Constant.caller_id is asserted non-null and normalised the same way as
                        // the typed number.
                        var consdcaller_id = Constant.caller_id!!.replace("[()-]+".toRegex(), "")
                            .replace(" ".toRegex(), "")
                        if (consdcaller_id.startsWith("+")) {
                            consdcaller_id = consdcaller_id.replace("+", "")
                        }
                        if (consdcaller_id.equals(phoneNumber, ignoreCase = true)) {
                            val builder =
                                AlertDialog.Builder(mContext!!)
                            builder.setTitle(mContext!!.resources.getString(R.string.Oops))
                            builder.setMessage(mContext!!.resources.getString(R.string.caller_id_already_set))
                            builder.setCancelable(false)
                            builder.setPositiveButton(
                                mContext!!.resources.getString(R.string.ok)
                            ) { dialog, which -> dialog.dismiss() }
                            val dialog = builder.create()
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.show()
                            // When the alert closes, the number field is cleared and focused and
                            // the code views are hidden, giving a fresh number entry.
                            dialog.setOnDismissListener { d ->
                                d.dismiss()
                                mCallerIdNumber!!.text.clear()
                                mCallerIdNumber!!.requestFocus()
                                mCallerIdNumber!!.setSelection(
                                    mCallerIdNumber!!.text.toString().length
                                )
                                mVerifyOTP!!.visibility = View.GONE
                                linearOTP!!.visibility = View.GONE

                                validationNumber()
                                showKeyboard(mCallerIdNumber, 350)
                            }
                            Utils.Loge(
                                "number",
                                phoneNumber
                            )
                        } else {
                            if (connection!!.CheckInternet()) {
                                if (isValidateNumber) {
                                    // A new progress dialog covers the Firebase request.
                                    // onCodeSent or onVerificationFailed dismisses it, and
                                    // onVerificationCompleted keeps it showing through sign-in.
                                    mPaymentProcess = Dialog(ctx!!, R.style.AppTheAppBaseTheme11)
                                    mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                    mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                                    mPaymentProcess!!.window!!
                                        .setBackgroundDrawableResource(R.color.transparent)
                                    mPaymentProcess!!.setCancelable(false)
                                    mPaymentProcess!!.show()
                                    // Verified with a 60-second auto-retrieval timeout and no
                                    // resend token, so this is a new request rather than a resend.
                                    mPhoneNumber = mCountryCode!!.text.toString() + mCallerIdNumber!!.text
                                    PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                        mPhoneNumber!!,  // PhoneNumber to verify
                                        60,  // Timeout duration
                                        TimeUnit.SECONDS,  // Unit of timeout
                                        requireActivity(),  // Activity (for callback binding)
                                        mCallbacks!!
                                    ) // OnVerificationStateChangedCallbacks
                                } else {
                                    Toast.makeText(
                                        mContext,
                                        resources.getString(R.string.enterValidNumber),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                Toast.makeText(
                                    mContext,
                                    resources.getString(R.string.no_internet),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    } else {
                        // Shows the server's title and desc; closing the alert leaves the number
                        // and the Verify state unchanged.
                        val builder =
                            AlertDialog.Builder(mContext!!)
                        builder.setTitle(title)
                        builder.setMessage(desc)
                        builder.setCancelable(false)
                        builder.setPositiveButton(
                            mContext!!.resources.getString(R.string.ok)
                        ) { dialog, which -> dialog.dismiss() }
                        val dialog = builder.create()
                        dialog.setCanceledOnTouchOutside(false)
                        dialog.show()
                        dialog.setOnDismissListener { d ->
                            d.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        // This error path dismisses the progress dialog, as the update request's error listener
        // does.
        val responseError = Response.ErrorListener { error ->
            if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
            // Builds the same comma-joined summary as the update request's error listener before
            // logging it.
            var errorMessage = ""
            Toast.makeText(mContext, "$error", Toast.LENGTH_SHORT).show()
            if (error != null) {
                if (error.networkResponse != null) {
                    errorMessage = error.networkResponse.statusCode.toString() + ""
                }
                if (error.message != null) {
                    errorMessage = errorMessage + ", " + error.message
                }
                errorMessage = "$errorMessage, $error"
            }
            Utils.makeRequestErrorLog(1, ServiceApi, param, errorMessage, ctx)
        }
        // The check uses HeaderCheckStringRequest with the same uncached, 120000 ms, three-retry
        // policy as the update request.
        mStringRequest = HeaderCheckStringRequest(
            method,
            ServiceApi,
            param,
            this,
            responseHandler,
            responseError
        )
        mStringRequest.setShouldCache(false)
        mStringRequest.retryPolicy = DefaultRetryPolicy(
            120000,
            3,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        ApplicationController.instance!!.addToRequestQueue(mStringRequest)
    }

    /**
     * Callback for interactions with this fragment.
     */
    interface OnFragmentInteractionListener {
        /**
         * onButtonPressed calls this with its uri when a listener is set.
         */
        fun onFragmentInteraction(uri: Uri?)
    }

    /**
     * Reads name and code pairs, columns 0 and 1, from getCountryDataNew_forcover into new lists
     * held by this fragment. Constant.countrynamelist is cleared and refilled only when its size
     * differs from the row count. An empty or null cursor leaves all three lists empty and does
     * not touch Constant.countrynamelist.
     */
    fun getCountryOutBounData() {
        countryArrayList = ArrayList()
        countrycodelist = ArrayList()
        countrynamelist = ArrayList()
        db = DBAdapter(activity as Context?)
        db!!.open()
        val c = db!!.getCountryDataNew_forcover()
        if (c != null) {
            if (c.moveToFirst()) {
                var iscountryNamelist = false
                if (Constant.countrynamelist.size != c.count) {
                    Constant.countrynamelist.clear()
                    iscountryNamelist = true
                }
                do {
                    val country = Country()
                    country.countryname = c.getString(0).toString()
                    country.code = c.getString(1).toString()
                    countrycodelist!!.add(country.code)
                    countryArrayList!!.add(country)
                    countrynamelist!!.add(country.countryname)
                    if (iscountryNamelist) {
                        Constant.countrynamelist.add(c.getString(0).toString())
                    }
                } while (c.moveToNext())
            }
            c.close()
        }
        db!!.close()
    }

    /**
     * Opens the asset county_large/<CountryName>.png. If that file does not exist, variant names
     * map to a shared flag: French Guiana or any name containing France gives France.png, Congo,
     * Republic gives Congo.png, and anything else gives no_flag.png. Any other failure yields a
     * null stream, for which decodeStream returns null, so callers may set a null bitmap and show
     * no flag.
     */
    fun countryFlag(): Bitmap? {
        Utils.Loge(
            "countryFlag",
            "countryFlag " + Constant.CountryName + " " + Constant.CountryCode
        )
        val inputstream: InputStream?
        inputstream = try {
            // The exact name is tried first, so a country with its own asset never reaches the
            // mappings below.
            resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (e: FileNotFoundException) {
            try {
                // The mappings are tried in order and the first match wins; the contains checks
                // also catch longer names that include the country.
                if (Constant.CountryName.contains("Germany")) {
                    resources.assets.open("county_large/Germany.png")
                } else if (Constant.CountryName.contains("United Kingdom")) {
                    resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.contains("Spain")) {
                    resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.contains("France") || Constant.CountryName.equals(
                        "French Guiana",
                        ignoreCase = true
                    )
                ) {
                    resources.assets.open("county_large/France.png")
                } else if (Constant.CountryName.equals("Congo, Republic", ignoreCase = true)) {
                    resources.assets.open("county_large/Congo.png")
                } else if (Constant.CountryName.equals("Sao Tome and Príncipe", ignoreCase = true)) {
                    resources.assets.open("county_large/Sao Tome and Principe.png")
                } else if (Constant.CountryName.equals(
                        "Spain - Cellular",
                        ignoreCase = true
                    ) || Constant.CountryName.equals(
                        "Spanish Non-Geographical Number",
                        ignoreCase = true
                    ) || Constant.CountryName.equals("Spanish Shared Cost Number", ignoreCase = true)
                ) {
                    resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.equals(
                        "US Minor Outlying Islands",
                        ignoreCase = true
                    )
                ) {
                    resources.assets.open("county_large/United States.png")
                } else if (Constant.CountryName.startsWith("United Kingdom")) {
                    resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.startsWith("Germany")) {
                    resources.assets.open("county_large/Germany.png")
                } else {
                    resources.assets.open("county_large/no_flag.png")
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        bmpImg = BitmapFactory.decodeStream(inputstream)
        return bmpImg
    }

    companion object {
        /**
         * Log tag for the Firebase callbacks and the sign-in failure message.
         */
        private const val TAG = "PhoneAuthActivity"
        /**
         * Holds the instance made by the no-argument newInstance; each call to it replaces this
         * value.
         */
        var fragment: CallerId? = null
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Puts param1 and param2 into the arguments Bundle under ARG_PARAM1 and ARG_PARAM2.
         */
        fun newInstance(param1: String?, param2: String?): CallerId {
            val callerId = CallerId()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            callerId.arguments = args
            return callerId
        }

        fun newInstance(): Fragment? {
            fragment = CallerId()

            return fragment
        }
    }
}
