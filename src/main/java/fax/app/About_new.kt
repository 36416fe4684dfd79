/*
 * Shows an about screen in a fragment. onCreateView inflates the layout, sets the host title
 * through Home, resets two shared status values, reads stored device and version details from
 * default shared preferences, then calls init to wire three text views as click targets and
 * enlarge text on large screens. onClick routes each tap: the two link views open WebViewActivity
 * with a page address and a label. The email view sends feedback mail at once when the stored
 * login flag is true; otherwise it starts ForceLoginActivity first, and onActivityResult finishes
 * the mail. The subject reaches that later step through Constant.mailSubject.
 */
package fax.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import fax.app.Fragments.Activitys
import fax.app.Utils.Utils
import fax.app.function.CreateFunction

class About_new : Fragment(), View.OnClickListener {
    private var mListener: OnFragmentInteractionListener? = null
    var mContext: Context? = null
    var view1: View? = null
    var cfn: CreateFunction? = null
    var txtEmail: TextView? = null
    var txtWeb: TextView? = null
    var display_title1: TextView? = null
    var display_title2: TextView? = null
    var txtTerms: TextView? = null
    var display_description: TextView? = null
    var IsLoggedin = false
    var sp: SharedPreferences? = null
    var version_code: Long? = null
    var versionName: String? = null
    var version_os: String? = null
    var Model_name: String? = null
    var device_name: String? = null
    var device_id: String? = null
    var name: String? = null
    var ctx: Context? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // view1 must be assigned before init runs, because init looks up every text view on it
        // with !! and would throw otherwise.
        view1 = inflater.inflate(R.layout.fragment_about_new, container, false)
        val title = requireActivity().resources.getString(R.string.about)
        Home.settitle(title)
        cfn = CreateFunction(activity)
        // sp must be set here before chkinfo runs, since chkinfo dereferences it with !!.
        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())

        // Clears status values held in Constant and Activitys each time this view is built.
        Constant.chkReload = 0
        Activitys.chkstatus = 0
        chkinfo()
        init()
        return view1
    }

    // Large or extra-large screen
    val isTablet: Boolean
        get() {
            // Falls back to the host activity when onAttach has not yet stored a context.
            val context = mContext ?: activity
            // Masking screenLayout with SCREENLAYOUT_SIZE_MASK keeps only the size bits. The
            // result is compared with 4 and with SCREENLAYOUT_SIZE_LARGE, and a match on either
            // counts as a tablet.
            val xlarge =
                context!!.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == 4
            val large =
                context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
            return xlarge || large
        }

    fun init() {
        txtEmail = view1!!.findViewById(R.id.txt_num)
        txtEmail!!.setOnClickListener(this)
        txtWeb = view1!!.findViewById(R.id.textView6)
        txtTerms = view1!!.findViewById(R.id.textView7)
        txtWeb!!.setOnClickListener(this)
        txtTerms!!.setOnClickListener(this)

        display_title1 = view1!!.findViewById(R.id.txt_date)
        display_title2 = view1!!.findViewById(R.id.textView4)
        display_description = view1!!.findViewById(R.id.txt_status)

        // On tablets the text sizes are set from dimension resources; getDimension returns pixels
        // and setTextSize is told that the value is in pixels.
        if (isTablet) {
            display_title1!!.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen._5ssp)
            )
            display_title2!!.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen._5ssp)
            )
            display_description!!.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen._4ssp)
            )

            txtEmail!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtWeb!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))
            txtTerms!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._4ssp))

        }
    }

    fun fortablet(tv: TextView?, color: Int) {
        // Prefers the context saved in onAttach, otherwise the current activity.
        ctx = if (mContext != null) {
            mContext
        } else {
            activity
        }


        // Below API 23, setTextAppearance needs a context argument and the color is read straight
        // from resources. From API 23 on, the context-free overload and ContextCompat.getColor are
        // used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv!!.setTextAppearance(ctx, android.R.style.TextAppearance_Medium)
            tv.setTextColor(resources.getColor(color))
        } else {
            tv!!.setTextAppearance(android.R.style.TextAppearance_Medium)
            tv.setTextColor(ContextCompat.getColor(ctx!!, color))
        }
    }


    override fun onClick(v: View) {
        when (v) {
            txtEmail -> {
                // Re-reads the stored device details on each tap before the login check.
                chkinfo()
                // Read on every click, so a login completed after the screen opened is picked up.
                IsLoggedin = sp!!.getBoolean("faxisloggedin", false)
                if (IsLoggedin) {
                    cfn!!.SendMail(context, "Feedback")
                } else {
                    // The subject is kept in Constant so onActivityResult can reuse it after login
                    // returns. mailType is reset to empty.
                    Constant.mailSubject = "Feedback"
                    Constant.mailType = ""
                    val intent = Intent(context, ForceLoginActivity::class.java)
                    // Request code 2245 must match the check in onActivityResult.
                    startActivityForResult(intent, 2245)
                }
            }
            txtWeb -> callUrl("https://web.company.example/policy_pdf/App_Privacy_Policy.html", "Privacy")
            txtTerms -> callUrl("https://web.company.example/policy_pdf/App_Terms_of_Use.html", "Terms")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK from the login screen sends the mail; a cancelled or other result does
        // nothing.
        if (requestCode == 2245) {
            if (resultCode == Activity.RESULT_OK) {
                cfn!!.SendMail(context, Constant.mailSubject)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        System.gc()
    }

    fun callUrl(url: String, from: String) {
        // requireContext throws if the fragment is not attached to a host.
        val i = Intent(requireContext(), WebViewActivity::class.java)
        // The page address travels under the "url" extra and the label under "from".
        i.putExtra("url", url)
        i.putExtra("from", from)
        startActivity(i)
    }

    private fun chkinfo() {
        // Each value comes from preferences when a value is stored under its key. Otherwise the
        // default after the comma is used, taken from Fax or from fields of Build. The key here
        // contains a space: "version code".
        version_code = sp!!.getLong("version code", Fax.versionCode.toLong())
        versionName = sp!!.getString("versionName", Fax.versionName1)
        version_os = sp!!.getString("versionOs", Build.VERSION.RELEASE)
        Model_name = sp!!.getString("Model_name", Build.MANUFACTURER)
        device_name = sp!!.getString("device_name", Build.MODEL)
        device_id = sp!!.getString("deviceID", Build.ID)
        name = sp!!.getString("name", Build.USER)
    }

    fun onButtonPressed(uri: Uri?) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        Utils.Loge("on Cycle", "onAttach")
        // onAttach runs before onCreateView, so mContext is normally set by the time isTablet and
        // fortablet read it.
        mContext = activity
    }

    override fun onDetach() {
        super.onDetach()
        // With the listener cleared, onButtonPressed does nothing after detach.
        mListener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    companion object {
        var fragment: About_new? = null
        /**
         * Each call creates a fresh fragment and overwrites the shared fragment reference with it.
         */
        fun newInstance(): Fragment? {
            fragment = About_new()
            return fragment
        }
    }
}
