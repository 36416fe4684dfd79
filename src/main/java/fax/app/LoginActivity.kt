/*
 * Runs a Google sign-in through Firebase, then registers the account with the app's server and
 * hands the outcome back to the calling activity. onCreate shows a progress dialog and attaches a
 * Firebase auth-state listener. The listener opens the Google account picker, and onActivityResult
 * turns the chosen account into a Firebase credential. Once Firebase reports a signed-in user, the
 * listener calls getProfileInformation, which posts the email to the sign_in endpoint. The server
 * reply arrives in onTaskComplete as task 101, where it is decoded and parsed, and its status,
 * title, message and error code are returned through setResult.
 */
package fax.app

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CreateFunction
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity(), APITaskListener {

    var context: Context? = null
    var sp: SharedPreferences? = null
    var dialog: ProgressDialog? = null
    var cfun: CreateFunction? = null

    private var mAuth: FirebaseAuth? = null
    private var mAuthListener: FirebaseAuth.AuthStateListener? = null
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Set to true by signIn just before the picker opens, so the listener goes on to the server
     * call only for a user who signed in on this screen. A Firebase user already present at the
     * first callback triggers the picker again.
     */
    private var isAuthenticate = false
    var mEmail: String? = null
    var signup: String? = null
    var requestListener: RequestListener? = null

    /**
     * Both flags are read from the "forcelogin" and "forcelogin_credit" extras in onCreate and
     * fall back to "no" when the extra is absent, empty or unreadable.
     */
    var force: String? = "no"
    var force_credit: String? = "no"

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the Google sign-in result.
         */
        private const val RC_SIGN_IN = 9001
        private const val TAG = "GoogleSignInActivity"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        context = this
        requestListener = RequestListener(context!!)

        // Locks the screen to portrait on every API level except 26.
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT > 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        sp = PreferenceManager.getDefaultSharedPreferences(context!!)
        // The dialog stays up through the whole sign-in and server round trip; onTaskComplete, the
        // failure paths and onDestroy dismiss it.
        dialog = ProgressDialog(context, R.style.MyTheme)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.isIndeterminate = true
        dialog!!.show()

        /** Instance of Create Function Class */
        cfun = CreateFunction(context!!)

        try {
            force = intent.getStringExtra("forcelogin")
            if (StringUtils.isEmpty(force)) {
                force = "no"
            }
        } catch (e: Exception) {
            force = "no"
            e.printStackTrace()
        }
        try {
            force_credit = intent.getStringExtra("forcelogin_credit")
            if (StringUtils.isEmpty(force_credit)) {
                force_credit = "no"
            }
        } catch (e: Exception) {
            force_credit = "no"
            e.printStackTrace()
        }
        signup = intent.getStringExtra("SignUp")

        // The ID token requested here is what firebaseAuthWithGoogle turns into a Firebase
        // credential; without requestIdToken, acct.idToken would be null.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

        googleSignInClient = GoogleSignIn.getClient(this, gso)
        mAuth = FirebaseAuth.getInstance()
        // Fires when the listener is added and again whenever the Firebase sign-in state changes,
        // so a successful signInWithCredential re-enters here with a user and with isAuthenticate
        // already true.
        mAuthListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            if (user != null) {
                if (isAuthenticate) {
                    getProfileInformation(user)
                } else {
                    signIn()
                }
            } else {
                signIn()
            }
        }
        mAuth!!.addAuthStateListener(mAuthListener!!)
    }

    private fun getProfileInformation(user: FirebaseUser) {

        mEmail = user.email

        GoogleSignIn.getLastSignedInAccount(this)
        // The email is saved as Username here only when the Firebase user has a photo URL; the
        // server success branch in onTaskComplete saves it regardless.
        if (user.photoUrl != null) {
            Constant.UserEmailAddress = mEmail
            sp!!.edit().putString("Username", mEmail).commit()
        }
        G_callservice()
    }

    public override fun onStart() {
        super.onStart()
    }

    private fun AlertShow(str: String, type: Int) {
        // Type 1 sends the user to Home with the activities above it cleared; any other type only
        // closes the dialog.
        val builder = AlertDialog.Builder(cfun!!.ContextTheme(this)!!)
        builder.setMessage(str)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
                    dialog.dismiss()
                    if (type == 1) {
                        Constant.CallHomeServices = true
                        val intent = Intent(this, Home::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(intent)
                        finish()
                    }
                }
        val dialog1 = builder.create()
        dialog1.show()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, and that ends this
            // screen with result code 0, which equals RESULT_CANCELED.
            val account = completedTask.getResult(ApiException::class.java)!!
            firebaseAuthWithGoogle(account)
        } catch (e: ApiException) {
            if (dialog != null) {
                dialog!!.dismiss()
            }
            setResult(0)
            finish()
        }
    }

    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        mAuth!!.signInWithCredential(credential)
                .addOnCompleteListener(this) { task ->
                    Utils.Loge(TAG, "signInWithCredential:onComplete:" + task.isSuccessful)
                    if (!task.isSuccessful) {
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                        setResult(0)
                        finish()
                    }
                }
    }

    private fun signIn() {
        isAuthenticate = true
        val signInIntent = googleSignInClient!!.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    private fun G_callservice() {
        try {
            // Re-creates or re-shows the progress dialog, skipping show() while the activity is
            // finishing.
            if (dialog == null) {
                dialog = ProgressDialog(this, R.style.MyTheme)
                dialog!!.isIndeterminate = true
                dialog!!.setCanceledOnTouchOutside(false)
                if (!this@LoginActivity.isFinishing) {
                    dialog!!.show()
                }
            } else {
                if (!dialog!!.isShowing && !this@LoginActivity.isFinishing) {
                    dialog!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            Utils.Log("URL", "URL", "https://www.service.example/live/api_v3/user/sign_in")
            // The request body is a JSON object of email and login_by. It is passed through
            // Utils.aes256Encryption, URL-encoded and sent as the single "data" field. Task id 101
            // is what onTaskComplete matches on.
            val M_Param = HashMap<String, String?>()
            M_Param["email"] = mEmail
            M_Param["login_by"] = "Google"
            Utils.Log("user/sign_in", "Params", M_Param.toString())
            val paramsJson = JSONObject(M_Param)
            try {
                var result = Utils.aes256Encryption(paramsJson.toString())
                result = URLEncoder.encode(result, "utf-8")
                val M_Params = HashMap<String, String>()
                M_Params["data"] = result
                requestListener!!.makeRequest_with_login_header(Constant.Post, "https://www.service.example/live/api_v3/user/sign_in", M_Params, 101, "Google")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Returning here skips storing the device id below when building or sending the
            // request threw.
            return
        }

        try {
            // Stores Fax.deviceIMEI under "udid_key" when both it and the preferences exist; any
            // exception here is ignored.
            if (sp != null && Fax.deviceIMEI != null) {
                sp!!.edit().putString("udid_key", Fax.deviceIMEI).commit()
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            }
            // Because this signs out of both Google and Firebase, each new instance of this screen
            // starts with no Firebase user and shows the account picker.
            googleSignInClient!!.signOut()
            if (mAuthListener != null && mAuth != null) {
                mAuth!!.signOut()
                mAuth!!.removeAuthStateListener(mAuthListener!!)
            }
            mAuth = null
            mAuthListener = null
        } catch (e: Exception) {
        }
    }

    var result: String? = null
    override fun onTaskComplete(response: String, int_task_type: Int) {
        var response = response
        // The payload arrives URL-encoded and encrypted in the "data" field
        try {
            // If the body is not JSON or lacks "data", the JSONException leaves response as the
            // raw text, which is how a plain "error" body reaches the check below. A JSONException
            // or UnsupportedEncodingException inside aes256Decription keeps the URL-decoded data.
            val obj = JSONObject(response.trim { it <= ' ' })
            var data = obj.getString("data")
            data = URLDecoder.decode(data, "utf-8")
            try {
                data = Utils.aes256Decription(data)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            response = data
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        Utils.Loge("reponse", "response received for task:$int_task_type")


        // The dialog is closed for every task type before the result is handled.
        if (dialog != null) {
            if (dialog!!.isShowing) {
                if (!this@LoginActivity.isFinishing) dialog!!.dismiss()
            }
        }

        if (int_task_type == 101) {
            Utils.Log("user/sign_in", "Response", "received")
            if (StringUtils.isNotEmpty(response)) {
                // A literal "error" response shows a generic alert of type 0, which only closes
                // the alert and leaves this screen open.
                if (response == "error") {
                    if (!this@LoginActivity.isFinishing) {
                        val error = resources.getString(R.string.something)
                        AlertShow(error, 0)
                        result = ""
                    }
                } else {
                    try {
                        val reader = JSONObject(response)
                        val msgObject = reader.getJSONObject("message")

                        val status = reader.getInt("status")
                        val title = msgObject.getString("title")
                        val description = msgObject.getString("desc")
                        var error_code = ""
                        // Status 1 means success. user_id, auth_key and credits are copied into
                        // Constant from each data element in turn, so with several elements the
                        // last one wins.
                        if (status == 1) {
                            val dataArray = reader.getJSONArray("data")
                            for (r in 0 until dataArray.length()) {
                                val sObject = dataArray.getJSONObject(r)

                                Constant.GUID = sObject.getString("user_id")
                                Constant.auth_key = sObject.getString("auth_key")
                                Constant.USER_CREDIT = sObject.getString("credits")
                            }
                            cfun!!.StoreEmail(mEmail, "", this)
                            sp!!.edit().putString("Username", mEmail).commit()
                            sp!!.edit().putString("Social_login", "true").commit()
                        } else {
                            // Here error_code ends up as the code of the last data element. For
                            // code 1256, the user id, auth key and every listed device_id are kept
                            // in Constant, and the device ids are appended to the existing
                            // unlink_device_list.
                            val error_data = reader.getJSONArray("data")

                            for (i in 0 until error_data.length()) {
                                val d = error_data.getJSONObject(i)
                                error_code = d.getString("error_code")
                                if (error_code.equals("1256", ignoreCase = true)) {
                                    /*  Unlink user  */
                                    Constant.unlink_user_id = d.getString("user_id")
                                    Constant.unlink_auth_key = d.getString("auth_key")
                                    val device_array = d.getJSONArray("devices")
                                    for (q in 0 until device_array.length()) {
                                        val deviceid_obj = device_array.getJSONObject(q)
                                        Constant.unlink_device_list.add(deviceid_obj.getString("device_id"))
                                    }
                                }
                            }
                        }

                        // Both branches return RESULT_OK with the status as a string: for example
                        // "1" with an empty error_code on success, or another status with the last
                        // error_code.
                        val `in` = Intent()
                        `in`.putExtra("status", status.toString())
                        `in`.putExtra("message", description)
                        `in`.putExtra("title", title)
                        `in`.putExtra("error_code", error_code)
                        setResult(RESULT_OK, `in`)
                        finish()
                    } catch (e: JSONException) {
                        // A missing field or malformed payload ends the screen with
                        // RESULT_CANCELED and no data.
                        e.printStackTrace()
                        setResult(RESULT_CANCELED)
                        finish()
                    }
                }
            }
        }
    }
}
