/*
 * A sign-up screen that takes an e-mail address, asks the user to confirm it, and then posts an
 * encrypted sign-in request. Google sign-in is handed off to LoginActivity instead. onCreateView
 * sets up the helpers and views. onClick checks the address and the network, then shows a
 * confirmation dialog whose Confirm button calls Sign. Sign shows a loading dialog and sends the
 * request tagged 10000. onTaskComplete decrypts the reply, closes that dialog and shows the
 * result; on success, pressing OK replaces this screen with Main_login_new. ctx, mEmail and pd are
 * filled in by earlier steps and used by later ones, so those steps must run in that order.
 */
package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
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

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Both clickable views share one onClick handler. APITaskListener lets RequestListener(this)
 * deliver server replies back to onTaskComplete.
 */
class SignUp_new : Fragment(), View.OnClickListener,   APITaskListener {
    private var param1: String? = null
    private var param2: String? = null
    private var interactionListener: OnFragmentInteractionListener? = null

    var ic: CheckInternetConnection? = null
    var view1: View? = null
    /**
     * Set in onCreateView from the host activity, or from context_activity when there is no
     * activity; every dialog builder uses it with !!.
     */
    var ctx: Context? = null
    var context_activity: Context? = null

    var email: EditText? = null
    /**
     * The address with spaces removed, stored by onClick; Sign reads it to build the request, so
     * Sign relies on onClick having run first.
     */
    var mEmail: String? = null
    var  submit: Button? = null
    var sp: SharedPreferences? = null
    var `fun`: CreateFunction? = null
    var result: String? = null
    var requestListener: RequestListener? = null
    /**
     * The loading dialog created by Sign and dismissed by onTaskComplete when task 10000 returns.
     */
    var pd: Dialog? = null

    var term: TextView? = null
    var google: ImageView? = null

    /**
     * param1 and param2 are only present when the two-argument newInstance supplied a bundle; the
     * no-argument factory leaves both null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            param1 = requireArguments().getString(ARG_PARAM1)
            param2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view1 = inflater.inflate(R.layout.fragment_sign_up_new, container, false)
        // context_activity must already be set by the caller if the fragment has no activity;
        // otherwise the !! below throws.
        ctx =this@SignUp_new.activity?:context_activity
            // Passing this routes every response from this listener to onTaskComplete.
            requestListener =  RequestListener(this)
            ic =   CheckInternetConnection(ctx)
            `fun` =   CreateFunction(ctx)

            sp = PreferenceManager.getDefaultSharedPreferences(ctx!!)

        submit =  view1!!.findViewById<View>(R.id.btn_submit) as Button
        submit!!.setOnClickListener(this)

        email =  view1!!.findViewById<View>(R.id.subject_signup_email) as EditText
        term =   view1!!.findViewById<View>(R.id.term) as TextView
        // Without LinkMovementMethod, the link produced from the HTML below would show but not
        // respond to taps.
        term!!.setMovementMethod(LinkMovementMethod.getInstance())
        var termText = getString(R.string.term) + " <a href='https://web.service.example/policy_pdf/Terms_of_Use.html'> terms of service </a>"
        term!!.setText(Html.fromHtml(termText))

        google =  view1!!.findViewById<View>(R.id.im_google) as ImageView
        google!!.setOnClickListener(this)
        // Strip any spaces typed into the e-mail field
        email!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {               val text = s.toString()
                if( text.contains(" ")){
                    email!!.removeTextChangedListener(this)
                    var mail = text.replace(" ","")
                    email!!.setText(mail)
                    email!!.setSelection(mail.length)
                    email!!.addTextChangedListener(this)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        return view1
    }

    /**
     * Forwards the uri only when a listener is set; otherwise the safe call does nothing.
     */
    fun onButtonPressed(uri: Uri?) {
      interactionListener?.onFragmentInteraction(uri)


    }


    /**
     * Dropping the listener means the fragment keeps no reference to its host after detaching.
     */
    override fun onDetach() {
        super.onDetach()
        interactionListener = null
    }

    /**
     * Tells the two sources apart by comparing identity with the stored submit and google views.
     */
    override fun onClick(v: View) {
        if (v == submit) {
            val myAnim: Animation =  AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            submit!!.startAnimation(myAnim)

            mEmail = email!!.text.toString()
            mEmail = mEmail!!.replace(" ","")

            // A loose check: it only needs an "@" and a "." somewhere. "a.b@c" passes, while
            // "ab@c" fails and shows the this_email alert.
            if (mEmail!!.contains("@") && mEmail!!.contains(".")) {
                if (ic!!.CheckInternet()) {
                    // Connectivity is checked only here; Sign does not check it again once Confirm
                    // is pressed.
                    AlertShowConfirmEmail(mEmail!!)
                } else {
                    val message = resources.getString(R.string.no_internet)
                    val header = resources.getString(R.string.alert)
                    // Because the header equals the generic alert string, AlertShow shows this
                    // message without a title.
                    AlertShow(header, message)
                }
            } else {
                val message = resources.getString(R.string.this_email)
                val header = resources.getString(R.string.alert)
                AlertShow(header, message)
            }

        } else if (v == google) {


            Utils.Loge("Login page Google", "Google")

            // The Google result comes back through loginRequestCodeLauncher, not through this
            // method.
            if (ic!!.isNetON()) {
                val i =
                    Intent(activity, LoginActivity::class.java)
                i.putExtra("forcelogin_credit", "yes")
                i.putExtra("SignUp", "SignUp")

                // The launcher is a property registered when the fragment is constructed, so it is
                // ready before any click.
                loginRequestCodeLauncher.launch(i)

            } else {
                Toast.makeText(ctx, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }


        }

    }

    /**
     * Builds the JSON {login_by, email}, encrypts it with the AES-256 helper, URL-encodes the
     * result, and sends it as the single form field "data". onTaskComplete undoes these steps on
     * the reply.
     */
    fun Sign() {
        // Falls back to the activity when ctx is null.
        pd =  Dialog(ctx?:this@SignUp_new.activity!!)
        pd!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pd!!.setContentView(R.layout.custom_loading_poup)
        val loading_text =pd?.findViewById<View>(R.id.text_progress) as TextView

        loading_text.text = ctx!!.resources.getString(R.string.loading_signin)
        // This only blocks touches outside the dialog; the dialog stays cancelable in every other
        // way, because setCancelable is never called.
        pd!!.setCanceledOnTouchOutside(false)
        pd!!.show()

        Utils.Log("URL", "URL", "https://www.service.example/live/api_v3/user/sign_in")


        val params: MutableMap<String, String?>? = HashMap()
        params!!["login_by"] = "iFax2"
        params["email"] = mEmail
        Utils.Log("user/sign_in", "Params-force_login", params.toString())

        val parameter =   JSONObject(params as Map<*, *>?)

        Utils.Loge("Process_Params1", System.currentTimeMillis().toString() + "")

        try {
            val data = URLEncoder.encode(Utils.aes256Encryption(parameter.toString()),"utf-8")

            val parameters: MutableMap<String, String> =  HashMap()
            parameters["data"] = data

            // 10000 is the task type passed back to onTaskComplete, which only handles that type.
            requestListener!!.makeRequest_with_login_header(
                Constant.Post,
                "https://www.service.example/live/api_v3/user/sign_in",
                parameters,
                10000,
                "Signup_new"
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }


    }


    /**
     * Shows a dialog that cannot be cancelled. When fragment is 1, pressing OK replaces the main
     * container with Main_login_new and adds it to the back stack; any other value only dismisses.
     */
    private fun AlertShow_new(
        Header: String?,
        body: String?,
        fragment : Int
    ) {
        val builder = AlertDialog.Builder(ctx!!)
        builder.setTitle(Header)
        builder.setCancelable(false)
        builder.setMessage(body).setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, id ->
            dialog.dismiss()
            if (fragment == 1){
                val fragmentManager = requireActivity().getSupportFragmentManager()
                val fragmentTransaction =
                    fragmentManager.beginTransaction()
                // This local val shadows the Int parameter that has the same name.
                val fragment: Fragment? = Main_login_new.newInstance()
                // commitAllowingStateLoss lets the replace go through even after the activity has
                // saved its state.
                fragmentTransaction.replace(R.id.main_container, fragment!!)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            }
        }

        //show the alert
        val alert = builder.create()
        alert.show()
    }
        // <----------- Social Login
        private val REQUEST_CODE_LOGIN = 110
    /**
     * Acts only on RESULT_OK. A status of "1" (any letter case) sets CallHomeServices and opens
     * Home; any other status shows the returned title and message.
     */
    private val loginRequestCodeLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val message = result.data!!.getStringExtra("message")
            val title = result.data!!.getStringExtra("title")
            val error_code = result.data!!.getStringExtra("error_code")
            val status = result.data!!.getStringExtra("status")

            // When status is null, this nullable-receiver equals returns false, so the error
            // dialog is shown.
            if (status.equals("1", ignoreCase = true)){
                Constant.CallHomeServices = true
                val intent =
                    Intent(getActivity(), Home::class.java)
                // CLEAR_TASK together with NEW_TASK starts Home as the only activity in a fresh
                // task, so Back cannot return to sign-up.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("fromlogin","yes")
                startActivity(intent)
            } else {
                  AlertShow_new(title, message,0)
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        Utils.Loge(
            "SocialLogin",
            resultCode.toString() + "------------------onActivityResult requestCode" + requestCode + "\n data: " + data
        )

        // Reacts only to request code 110 with RESULT_OK; the branches match the launcher
        // callback.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            val message = data!!.getStringExtra("message")
            val title = data.getStringExtra("title")
            val error_code = data.getStringExtra("error_code")
            val status = data.getStringExtra("status")

            if (status.equals("1", ignoreCase = true)){
                Constant.CallHomeServices = true
                val intent =
                    Intent(getActivity(), Home::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("fromlogin","yes")
                startActivity(intent)
            } else {
                AlertShow_new(title, message,0)
            }
        }
    }

    /**
     * Unlike AlertShow_new, this dialog can be cancelled. The title is left out when Header equals
     * the generic alert string. OK opens Main_login_new only when Header equals the signup_success
     * string; otherwise it just dismisses.
     */
    private fun AlertShow(Header: String, body: String) {
        val builder = AlertDialog.Builder(ctx!!)
        if (!Header.equals(resources.getString(R.string.alert), ignoreCase = true)) {
            builder.setTitle(Header)
        }
        builder.setMessage(body).setPositiveButton(
          resources.getString(R.string.ok)
        ) { dialog, id ->
            dialog.dismiss()

            if (Header.equals(resources.getString(R.string.signup_success), ignoreCase = true)) {
               val fragmentManager = requireActivity().getSupportFragmentManager()
                val fragmentTransaction =
                    fragmentManager.beginTransaction()
                val fragment: Fragment? = Main_login_new.newInstance()
                fragmentTransaction.replace(R.id.main_container, fragment!!)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
            }
        }

        //show the alert
        val alert = builder.create()
        alert.show()
    }


    /**
     * msag is used only in the message text. Edit only closes the dialog so the user can change
     * the field. Confirm calls Sign, which sends mEmail as stored by onClick.
     */
    fun AlertShowConfirmEmail(msag: String) {
        val builder = AlertDialog.Builder(ctx!!)
        builder.setTitle(this.resources.getString(R.string.confirm_email))
        builder.setMessage(this.resources.getString(R.string.email_provided1)+ " " + msag + " " +  this.resources.getString(R.string.email_provided2))
            .setNegativeButton(this.resources.getString(R.string.edit)) { dialog, id ->
                dialog.dismiss()
            }.setPositiveButton(this.resources.getString(R.string.confirm)) { dialog, id ->
                dialog.dismiss()
                Sign()

            }

        //show the alert
        val alert = builder.create()
        alert.show()
    }

    /**
     * Expects a reply shaped like {"data": encrypted}. If parsing, decoding or decryption throws,
     * response keeps whatever value it had reached, such as the raw reply. The result is then
     * handled only for task 10000.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        var response = response
        try {

            // The trim removes leading and trailing spaces and control characters before parsing.
            var data =     JSONObject(response.trim { it <= ' ' }).getString("data");
              data = URLDecoder.decode(data,"utf-8")
            try {
                // If decryption throws here, data stays URL-decoded but still encrypted, and that
                // value becomes the response.
                data = Utils.aes256Decription(data)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            response = data

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        Utils.Loge("response-force_login", "$response type $int_task_type")

        if (int_task_type == 10000) {
            // The loading dialog is dismissed before any parsing, so it closes even when parsing
            // fails below.
            pd!!.dismiss()

            try {

                // An empty reply leaves the screen with no dialog and no message.
                if(StringUtils.isNotEmpty(response)) {


                    if (response == "error") {
                        // isAdded guards against using resources or requireActivity after detach,
                        // where they throw.
                        if (isAdded) {
                            AlertShow(
                              resources.getString(R.string.Oops),
                              resources.getString(R.string.something)
                            )
                        }
                    } else {
                        // Expects {"status": int, "message": {"title", "desc"}}. A missing key
                        // throws, the catch below handles it, and nothing is shown.
                        var jsonObj = JSONObject(response)

                        val reader = jsonObj.getJSONObject("message")
                        val status = jsonObj.getInt("status")

                        val Header = reader.getString("title")
                        val body = reader.getString("desc")


                        if (status == 1) {

                            // auto_login runs on status 1 whether or not the fragment is still
                            // attached.
                            Utils.auto_login(this.ctx, "SignUp")

                            if (isAdded) {
                                // Passing 1 makes OK move to the login screen.
                                AlertShow_new(Header,body,1)
                            }

                        } else {

                            if (isAdded) {
                                AlertShow_new(Header,body,0)
                            }

                        }
                    }
                }
            } catch (ex: JSONException) {
                // The parse failure is recorded as an empty result string.
                result =  ""
                ex.printStackTrace()
            }
        }
    }

    /**
     * Callback for interactions from this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    companion object {
        /**
         * Holds the instance made by the no-argument factory; the two-argument factory does not
         * update it.
         */
        var fragment: SignUp_new? = null

        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        fun newInstance(): Fragment? {
            fragment =  SignUp_new()
            return fragment
        }

        /**
         * Packs both values into the arguments bundle that onCreate reads.
         */
        fun newInstance(param1: String?, param2: String?): SignUp_new? {
            val fragment =  SignUp_new()
             val args = Bundle()
             args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
