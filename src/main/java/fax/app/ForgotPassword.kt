/*
 * Screen that takes an email address and asks the server to start a password reset. The submit
 * button and the keyboard's done/Enter action both strip spaces from the input, check it against
 * Android's email pattern and connectivity, and show a progress dialog. Forgot then builds a JSON
 * body, passes it through Utils.aes256Encryption, URL-encodes it as the "data" field and sends it
 * through RequestListener with task type 101. onTaskComplete unwraps and decrypts the reply,
 * dismisses the dialog and shows the server's title and description. Status 1 closes the screen
 * with RESULT_OK once the alert is dismissed.
 */
package fax.app

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Patterns
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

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

class ForgotPassword : AppCompatActivity(), View.OnClickListener, APITaskListener,
    TextView.OnEditorActionListener {
    var cfun: CreateFunction? = null
    var dialog: ProgressDialog? = null
    var email: EditText? = null
    var ic: CheckInternetConnection? = null
    var mEmail: String? = null
    var message: String? = null
    // Getter renamed so it does not clash with Activity.getTitle()
    @get:JvmName("getTitle_2")
    var title: String? = null
    var relativeLayout1: RelativeLayout? = null

    /**
     * Built in onCreate with this activity as its APITaskListener, and must exist before Forgot
     * runs.
     */
    var requestListener:RequestListener? = null
    var submit:Button? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_pass)
        val toolbar = findViewById<Toolbar>(R.id.toolbar_forgotpass)

        toolbar.setTitle(resources.getString(R.string.forgotpassword_topbar))
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        requestListener=RequestListener(this)
        submit = findViewById(R.id.btn_submit)
        submit!!.setOnClickListener(this)
        email = findViewById(R.id.subject_for_email)
        email!!.requestFocus()
        // Focus is set at once, but showKeyboard only asks for the keyboard after 500 ms.
        showKeyboard(email, 500)
        ic = CheckInternetConnection(this)
        cfun = CreateFunction(this)
        email!!.setOnEditorActionListener(this)
        relativeLayout1 = findViewById(R.id.relativeLayout1)
    }

    /**
     * Posts to the main looper so the request runs after the given delay in milliseconds;
     * SHOW_IMPLICIT marks it as a soft request rather than an explicit user action.
     */
    private fun showKeyboard(email:EditText?,milisecond:Int) {

        Handler(Looper.getMainLooper()).postDelayed({
            val imm =  getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(email, InputMethodManager.SHOW_IMPLICIT)
        }, milisecond.toLong())

    }

    /**
     * Repeats onClick's flow for the IME done action or an Enter key, reading the key code only
     * when event is not null. It returns false, so default handling still runs, and any exception
     * is silently dropped.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        try {
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER)) {
                val myAnim = AnimationUtils.loadAnimation(this@ForgotPassword, R.anim.bounce_effect)
                submit!!.startAnimation(myAnim)
                mEmail = email!!.text.toString()
                mEmail = mEmail?.replace(" ", "")
                if (isValidEmail(mEmail)) {
                    if (ic!!.CheckInternet()) {
                        // A new dialog is made for each submit; onTaskComplete dismisses it for
                        // task 101.
                        dialog = ProgressDialog(this@ForgotPassword, R.style.MyTheme)
                        dialog?.setCanceledOnTouchOutside(false)
                        dialog?.show()
                        Forgot()
                    } else {
                        AlertShow(resources.getString(R.string.alert),resources.getString(R.string.no_internet))
                    }

                } else {
                    AlertShow(resources.getString(R.string.invalid_email),resources.getString(R.string.v_email))
                }
            }
        } catch (ex: Exception) {
        }
        return false
    }

    override fun onClick(v: View) {
        if (v === submit) {
            val myAnim = AnimationUtils.loadAnimation(this@ForgotPassword, R.anim.bounce_effect)
            submit!!.startAnimation(myAnim)
            mEmail = email!!.text.toString()
            mEmail = mEmail?.replace(" ", "")
            if (isValidEmail(mEmail)) {
                if (ic!!.CheckInternet()) {
                    dialog = ProgressDialog(this@ForgotPassword, R.style.MyTheme)
                    dialog?.setCanceledOnTouchOutside(false)
                    dialog?.show()
                    Forgot()
                } else {
                    AlertShow(resources.getString(R.string.alert),resources.getString(R.string.no_internet))

                }
            } else {
                AlertShow(resources.getString(R.string.invalid_email),resources.getString(R.string.v_email))

            }
        }
    }

    /**
     * Hides the keyboard, wraps the email as {"email": ...}, runs it through
     * Utils.aes256Encryption and URL-encoding into the single "data" form field, and posts it with
     * code 101, which onTaskComplete matches. If encoding throws, nothing is sent and the progress
     * dialog stays on screen.
     */
    fun Forgot() {

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(relativeLayout1!!.windowToken, 0)

        Utils.Log("URL","URL","https://api.service.example/live/api_v3/user/password_forgot")
        val params:MutableMap<String,String?> = HashMap()
        params["email"] = mEmail
        Utils.Log("user/password_forgot","Params",params.toString())
        val jsonObject = JSONObject(params)

        try { val jsonParams = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()),"utf-8")
            val api_params:MutableMap<String, String> = HashMap()
            api_params["data"] = jsonParams
            Utils.Log("user/password_forgot","Params",api_params.toString())
            requestListener!!.makeRequest_with_header(Constant.Post, "https://api.service.example/live/api_v3/user/password_forgot", api_params,101)

        } catch (e: UnsupportedEncodingException) { e.printStackTrace() }

    }

    /**
     * Leaves out the title when it equals the generic alert string, ignoring case, so only the
     * message shows; nothing is shown once the activity is finishing.
     */
    private fun AlertShow(title:String?,msg: String) {
        val builder = AlertDialog.Builder(this)
        if (!title.equals(resources.getString(R.string.alert), ignoreCase = true)) builder.setTitle(title)
        builder.setMessage(msg)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        val alert = builder.create()
        if (!isFinishing) { alert.show() }
    }

    /**
     * Same as AlertShow, except dismissing the dialog sets RESULT_OK and finishes the activity.
     */
    private fun AlertShowNew(title: String?, msg: String) {
        val builder = AlertDialog.Builder(this)
        if (!title.equals(resources.getString(R.string.alert), ignoreCase = true)) builder.setTitle(title)
        builder.setMessage(msg)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        val alert = builder.create()
        if (!isFinishing) { alert.show() }
        alert.setOnDismissListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(relativeLayout1!!.windowToken, 0)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Finishes on back, then still passes the key on to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(relativeLayout1!!.windowToken, 0)
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Only task 101 is handled. The reply is expected to be JSON with a URL-encoded "data" field;
     * if parsing fails, ciphertext stays null and output remains the raw response. If decryption
     * throws a JSONException or an encoding error, output falls back to the URL-decoded
     * ciphertext.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        if(int_task_type==101)
        {
            var output=response

            var ciphertext: String? = null
            try { val jsonObject = JSONObject(response.trim())
                ciphertext = URLDecoder.decode(jsonObject.getString("data"),"utf-8") }
            catch (e: JSONException) { e.printStackTrace() }
            catch (e: UnsupportedEncodingException) { e.printStackTrace() }
            if (ciphertext!=null) {try {output = Utils.aes256Decription(ciphertext)} catch (e: JSONException) {output = ciphertext; e.printStackTrace()} catch (e: UnsupportedEncodingException) {output = ciphertext; e.printStackTrace()}}

            Utils.Log("user/password_forgot","Response",output)
            // An empty output only dismisses the dialog and shows the user nothing.
            if(StringUtils.isNotEmpty(output)){
                if (dialog != null && dialog!!.isShowing) dialog!!.dismiss()
                // A literal "error" reply clears the field and shows the generic failure message.
                if(output=="error"){
                    email!!.setText("")
                    if (!isFinishing) {  AlertShow(resources.getString(R.string.alert),resources.getString(R.string.something)) }
                }
                else{
                    try {
                        // Expects {"status": int, "message": {"title", "desc"}}. Status 1 closes
                        // the screen after the alert, and any other status keeps it open. A
                        // malformed body is only logged, and the field is still cleared.
                        val _data = JSONObject(output)
                        val _message = _data.getJSONObject("message")
                        val _status = _data.getInt("status")
                        title = _message.getString("title")
                        message = _message.getString("desc")
                        if(_status==1) {  AlertShowNew(title,message!!) }
                        else{  AlertShow(title,message!!)}
                    }catch (e:JSONException){
                        e.printStackTrace()
                    }
                    email!!.setText("")
                }
            }
            else{
                if (dialog != null && dialog!!.isShowing) dialog!!.dismiss()
            }
        }
    }
    companion object{
        /**
         * Null or empty input fails before the pattern is tried, and the match must cover the
         * whole string.
         */
        fun isValidEmail(target: CharSequence?): Boolean {
            return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }
}
