/*
 * Shows push, email and attach-fax notification switches, keeps their state in shared Constant
 * fields, and on submit sends it to the settings endpoint and saves it to preferences.
 * onCreateView loads the saved ints into Constant and lets setSwitchStatus draw the switches from
 * them, then snapshots them into isNotification, isEmail and isAttach. onCheckedChanged writes
 * each toggle straight back into Constant. Submit starts setEmailNotification, whose background
 * step calls executeHttpSetEmail and whose post step persists Constant, refreshes the snapshot and
 * shows a dialog that opens SettingFragment. If the view is destroyed without a submit,
 * onDestroyView restores Constant from the snapshot.
 */
package fax.app

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import fax.app.Fragments.SettingFragment
import fax.app.Utils.Utils
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

import kotlin.jvm.JvmStatic

import org.json.JSONObject

/**
 * One instance listens to all three switches and the submit button, so each handler tells the
 * sources apart by reference identity.
 */
class EmailNotification_new : Fragment(), CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private var mParam1: String? = null
    private var mParam2: String? = null
    lateinit var pushNotification: Switch
    lateinit var email: Switch
    lateinit var attachFax: Switch
    lateinit var submit: Button
    var back: Button? = null
    lateinit var sp: SharedPreferences
    lateinit var connection: CheckInternetConnection
    lateinit var cfun: CreateFunction
    /**
     * Read from the "faxisloggedin" preference in onCreateView; when false, executeHttpSetEmail
     * sends both email flags as "0".
     */
    var IsLoggedin = false
    lateinit var pbProcessing: ProgressBar
    lateinit var attach: TextView
    var ctx: Context? = null
    lateinit var attach_img: ImageView
    var attach_view: View? = null
    var view1: View? = null
    /**
     * Set on every submit tap, even when offline, so onDestroyView then keeps the current Constant
     * values instead of restoring the snapshot.
     */
    var submitted = false
    /**
     * These three hold the last saved values (1 on, 0 off); the defaults are overwritten in
     * onCreateView.
     */
    var isNotification = 1
    var isEmail = 1
    var isAttach = 1

    private lateinit var requestListener: RequestListener

    private var mListener: OnFragmentInteractionListener? = null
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
        // Inflate the layout for this fragment
        view1 = inflater.inflate(R.layout.fragment_emailnotification_new, container, false)
        Home.settitle(requireActivity().resources.getString(R.string.notification))
        // The !! throws if the view is inflated without a parent container.
        ctx = container!!.context
        submitted = false
        cfun = CreateFunction(activity)
        connection = CheckInternetConnection(activity)
        requestListener = RequestListener(activity)
        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        pushNotification = view1!!.findViewById<View>(R.id.switchNotification) as Switch
        email = view1!!.findViewById<View>(R.id.switchEmail) as Switch
        attachFax = view1!!.findViewById<View>(R.id.switchAttach) as Switch
        pbProcessing = view1!!.findViewById<View>(R.id.pbProcessing) as ProgressBar
        // A zero-duration animation shifts the bar up by 7dp at once, e.g. 21 px at density 3.
        pbProcessing.animate().withLayer().yBy(resources.displayMetrics.density * -7).setDuration(0)
            .start()
        pbProcessing.indeterminateDrawable.setColorFilter(
            resources.getColor(R.color.faxBlue),
            PorterDuff.Mode.SRC_IN
        )
        pbProcessing.progressDrawable.setColorFilter(
            resources.getColor(R.color.faxBlue),
            PorterDuff.Mode.SRC_IN
        )
        attach = view1!!.findViewById<View>(R.id.textAttach) as TextView
        attach_img = view1!!.findViewById<View>(R.id.imageView2) as ImageView
        attach_view = view1!!.findViewById(R.id.relativeLayout8)

        pushNotification.setOnCheckedChangeListener(this)
        email.setOnCheckedChangeListener(this)
        attachFax.setOnCheckedChangeListener(this)
        submit = view1!!.findViewById<View>(R.id.submitBtn) as Button
        submit.setOnClickListener(this)
        // Missing keys default to 1, so with no saved values every switch starts on and email
        // counts as verified.
        Constant.Notification_Email = sp.getInt("EmailNotification", 1)
        Constant.Notification_Push = sp.getInt("PushNotification", 1)
        Constant.Notification_AttachFax = sp.getInt("AttachFaxNotification", 1)
        Constant.mEmailVerified = sp.getInt("mEmailVerified", 1)
        // commit writes synchronously on the main thread.
        val editor = sp?.edit()
        editor?.putString("Email", Constant.UserEmailAddress)
        editor?.commit()
        // The switch listeners are already attached, so any isChecked change made here also runs
        // onCheckedChanged and writes the same values back into Constant.
        setSwitchStatus()
        // The snapshot is taken after setSwitchStatus, so it holds any values that method forced
        // to 0, such as email and attach when email is unverified.
        isEmail = Constant.Notification_Email
        isNotification = Constant.Notification_Push
        isAttach = Constant.Notification_AttachFax
        return view1
    }

    /**
     * Only updates Constant; nothing is stored or sent until submit.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView === pushNotification) {
            if (isChecked) {
                Constant.Notification_Push = 1
            } else {
                Constant.Notification_Push = 0
            }
        } else if (buttonView === email) {
            if (isChecked) {
                attachFax.isEnabled = true
                attach_img!!.setImageResource(R.mipmap.icn_attach_disable)
                Constant.Notification_Email = 1
            } else {
                // Turning email off forces attach off and disables it; setting attachFax.isChecked
                // false re-enters this method through the attachFax branch.
                attachFax.isEnabled = false
                attachFax.isChecked = false
                attach_img!!.setImageResource(R.mipmap.icn_attach_notif)
                Constant.Notification_Email = 0
                Constant.Notification_AttachFax = 0
            }
        } else if (buttonView === attachFax) {
            if (isChecked) {
                Constant.Notification_AttachFax = 1
            } else {
                Constant.Notification_AttachFax = 0
            }
        }
        // Logs the three flags as one string, e.g. "110" for push on, email on, attach off.
        Utils.Loge(
            "notification",
            "" + Constant.Notification_Push + Constant.Notification_Email + Constant.Notification_AttachFax
        )
    }

    /**
     * Draws the switches from Constant with two rules: attach can be on only while email is on,
     * and email is enabled only when verified. Example: verified 1, Email 1, AttachFax 0 gives
     * email checked and enabled, attach enabled and unchecked. With verified 0 the first block
     * zeroes Email, so the else branch below also runs and leaves everything but push off.
     */
    fun setSwitchStatus() {
        if (Constant.Notification_Push == 1) {
            pushNotification.isChecked = true
        } else {
            pushNotification.isChecked = false
        }
        if (Constant.mEmailVerified == 1) {
            email.isEnabled = true
        } else {
            Constant.Notification_Email = 0
            Constant.Notification_AttachFax = 0
            email.isChecked = false
            email.isEnabled = false
            attachFax.isChecked = false
            attachFax.isEnabled = false
        }
        // The else branch runs whenever email is off, whether from the saved preference or from
        // the unverified block above.
        if (Constant.Notification_Email == 1) {
            email.isChecked = true
            email.isEnabled = true
            attachFax.isEnabled = true
            attachFax.isChecked = Constant.Notification_AttachFax == 1
        } else {
            email.isChecked = false
            // A verified but switched-off email stays tappable so the user can turn it back on.
            email.isEnabled = Constant.mEmailVerified == 1
            attachFax.isChecked = false
            attachFax.isEnabled = false
            Constant.Notification_AttachFax = 0
        }
    }

    override fun onClick(v: View) {
        if (v === submit) {
            val animation = AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            submit.startAnimation(animation)
            // Set before the connectivity check, so an offline tap also counts as submitted.
            submitted = true
            if (connection.isOnline) {
                // A new task is created on each tap because an AsyncTask instance can execute only
                // once.
                setEmailNotification().execute()
            } else {
                Toast.makeText(activity, requireActivity().getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Any dismissal, by OK or otherwise, replaces main_container with a new SettingFragment on the
     * back stack, but only while this fragment is still attached.
     */
    private fun AlertShow(msg: String) {
        val alertDialog = AlertDialog.Builder(requireActivity()).create()
        alertDialog.setMessage(msg)
        alertDialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            resources.getString(R.string.ok)
        ) { dialog, which -> dialog.dismiss() }
        alertDialog.setOnDismissListener { dialog ->
            dialog.dismiss()
            if (isAdded) {
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.main_container, SettingFragment.newInstance()!!)
                    .addToBackStack(null)
                    .commit()
            }
        }
        alertDialog.show()
    }

    /**
     * Runs on the background thread from doInBackground. Email flags are sent as "0" when the user
     * is logged out or unverified; push always sends its real value. Example: logged in, verified,
     * Email 1, AttachFax 0, Push 1 gives
     * {"email_notify":"1","email_attach_notify":"0","push_notify":"1"}.
     */
    @Throws(Exception::class)
    fun executeHttpSetEmail() {
        var urlString = "https://api.service.example/live/api_v3/user/settings"
        Utils.Loge("setting_url1", urlString)
        val parms = HashMap<String, String?>()
        if (IsLoggedin) {
            if (Constant.mEmailVerified == 0) {
                parms["email_notify"] = "0"
                parms["email_attach_notify"] = "0"
                parms["push_notify"] = Constant.Notification_Push.toString()
            } else {
                parms["email_notify"] = Constant.Notification_Email.toString()
                parms["email_attach_notify"] = Constant.Notification_AttachFax.toString()
                parms["push_notify"] = Constant.Notification_Push.toString()
            }
        } else {
            parms["email_notify"] = "0"
            parms["email_attach_notify"] = "0"
            parms["push_notify"] = Constant.Notification_Push.toString()
        }
        // The JSON text is encrypted with Utils.aes256Encryption, URL-encoded as UTF-8 and sent as
        // the single "data" field.
        val jsonObject = JSONObject(parms as Map<*, *>)
        try {
            val enString = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8")
            val parm = HashMap<String, String>()
            parm["data"] = enString
            // Only UnsupportedEncodingException is caught here; any other exception reaches the
            // catch in doInBackground.
            requestListener.makeRequest_with_header(Constant.Post, urlString, parm, 100)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Forwards the uri only when a listener has been set.
     */
    fun onButtonPressed(uri: Uri?) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onDetach() {
        super.onDetach()
        Utils.Loge("detach", "detach")
        // Drops the listener reference so the detached fragment no longer calls into it.
        mListener = null
    }

    /**
     * Without a submit, any unsent toggles are discarded. Example: push changed from 1 to 0 and
     * the user leaves, so Constant.Notification_Push goes back to 1.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (submitted) {
            Utils.Loge("submitted", "submitted")
        } else {
            Utils.Loge("background", "background")
            Constant.Notification_Email = isEmail
            Constant.Notification_Push = isNotification
            Constant.Notification_AttachFax = isAttach
        }
        // Hides the bar and clears the touch block, which a still-running request would otherwise
        // leave on the window.
        pbProcessing.setVisibility(View.GONE)
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    /**
     * Runs the settings request off the main thread, with UI setup before it and result handling
     * after it on the main thread.
     */
    private inner class setEmailNotification : AsyncTask<Void?, Void?, Void?>() {

        var resp: String = ""
        override fun onPreExecute() {
            Utils.Loge("EmailNotification", "setEmailNotification onPreExecute")
            pbProcessing.setVisibility(View.VISIBLE)
            // FLAG_NOT_TOUCHABLE blocks touches on the whole activity window until it is cleared
            // in onPostExecute, in the error path or in onDestroyView.
            requireActivity().window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }

        override fun doInBackground(vararg params: Void?): Void? {
            Utils.Loge("EmailNotification ", "setEmailNotification doInBackground")
            try {
                executeHttpSetEmail()
            } catch (e: Exception) {
                e.printStackTrace()
                // The UI is restored on the main thread, but since doInBackground still returns
                // normally, onPostExecute runs afterward too and saves the values and shows the
                // dialog.
                if (isAdded) requireActivity().runOnUiThread {
                    pbProcessing.visibility = View.GONE
                    requireActivity().window
                        .clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                }
            }
            return null
        }

        override fun onPostExecute(result: Void?) {
            Utils.Loge("EmailNotification", "setEmailNotification onPostExecute")
            // The isAdded check matters because requireActivity and resources throw once the
            // fragment is detached.
            if (isAdded) {
                val pre = PreferenceManager.getDefaultSharedPreferences(requireActivity()).edit()
                pre.putInt("EmailNotification", Constant.Notification_Email)
                pre.putInt("PushNotification", Constant.Notification_Push)
                pre.putInt("AttachFaxNotification", Constant.Notification_AttachFax)
                // These are the keys onCreateView reads, so the next visit starts from the
                // submitted values.
                pre.commit()
                isEmail = Constant.Notification_Email
                isNotification = Constant.Notification_Push
                isAttach = Constant.Notification_AttachFax
                pbProcessing.setVisibility(View.GONE)
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

                Constant.selection_position = 0
                val msg = resources.getString(R.string.notifiaction_setting_changed)
                AlertShow(msg)
            }
        }
    }

    companion object {
        // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        /**
         * Holds the last instance made by the no-argument newInstance; the two-argument version
         * leaves it unchanged.
         */
        var fragment: EmailNotification_new? = null
        /**
         * The params go into the arguments bundle and are read back in onCreate.
         */
        fun newInstance(param1: String?, param2: String?): EmailNotification_new {
            val fragment = EmailNotification_new()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(): Fragment? {
            fragment = EmailNotification_new()
            return fragment
        }
    }
}
