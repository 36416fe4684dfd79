package fax.app.Fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import fax.app.Adapter.SettingListAdapter
import fax.app.Constant
import fax.app.Home
import fax.app.NavItem
import fax.app.R
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList

import org.apache.commons.lang3.StringUtils

class SettingFragment : androidx.fragment.app.Fragment(), AdapterView.OnItemClickListener, APITaskListener {

    private var mSettingList: ListView? = null
    var adapter: SettingListAdapter? = null
    private var ctx: Context? = null
    private var view1: View? = null
    private var mNavItems: ArrayList<NavItem>? = null
    private var conec: CheckInternetConnection? = null
    private var pd: ProgressDialog? = null
    private var cfun: CreateFunction? = null
    private var requestListener: RequestListener? = null
    lateinit var sp: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        view1 = inflater.inflate(R.layout.fragment_setting, container, false)
        val title = resources.getString(R.string.setting)
        Home.settitle(title)
        mNavItems = ArrayList()
        mSettingList = view1?.findViewById<View>(R.id.mSettingList) as ListView
        conec = CheckInternetConnection(activity)
        // onAttach already sets ctx to the host, so the container context is used only when
        // activity is null; container!! throws if both are null.
        ctx = if (activity != null) activity else container!!.context
        cfun = CreateFunction(activity)

        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        // The login flag decides which item list is built; it is read on every onCreateView so the
        // menu follows the latest stored state.
        IsLoggedin = sp.getBoolean("faxisloggedin", false)

        if (IsLoggedin) {
            forlogin()
        } else {
            forlogout()
        }
        // The dialog is prepared here, after the list is built, but is not shown by this method.
        pd = ProgressDialog(ctx, R.style.MyTheme)
        pd!!.isIndeterminate = true

        // Both list builders fill mNavItems before the adapter is created, so the adapter gets the
        // complete list; forlogin and forlogout clear it first, so calling them again never
        // duplicates rows.
        adapter = SettingListAdapter(requireContext(), mNavItems!!)
        mSettingList!!.adapter = adapter
        mSettingList!!.onItemClickListener = this

        // The companion field is never assigned in this class, so unless set elsewhere this branch
        // always replaces the settings screen with Activitys and adds it to the back stack;
        // requestListener is only created when a fragment instance is held.
        val fragment = SettingFragment.fragment
        if (fragment == null) {
            Home.logic_rotate(false)
            requireActivity().supportFragmentManager.beginTransaction().replace(R.id.main_container, Activitys.newInstance()).addToBackStack(null).commit()
        } else {
            requestListener = RequestListener(fragment)
        }
        return view1
    }

    /**
     * Builds the menu for a signed-in user: subscription row, fax number, shared devices, password
     * and email rows, notifications and restore.
     */
    private fun forlogin() {
        val sp1 = ctx!!.getSharedPreferences(Constant.GUID, Context.MODE_PRIVATE)
        val guid1 = sp1.getString(Constant.GUID, "")
        val MFaxNumber_Status = sp1.getString(Constant.GUID + "Drawer_Number_Status", "")
        mNavItems!!.clear()

        // The subscription row shows a try-it label when is_free_subscribe is "0", otherwise the
        // current ob_status text.
        if ("0".equals(Constant.is_free_subscribe, ignoreCase = true)) {
            mNavItems!!.add(NavItem(resources.getString(R.string.sub_faxing), "", R.mipmap.icn_unlimited_new, false, true, resources.getString(R.string.tryit)))
        } else {
            mNavItems!!.add(NavItem(resources.getString(R.string.sub_faxing), "", R.mipmap.icn_unlimited_new, false, true, Constant.ob_status))
        }

        // The first clause is true only for a null or empty guid, which already makes the second
        // clause true; the fax-number row then depends on Constant values rather than the stored
        // status.
        if (!StringUtils.isNotEmpty(guid1) && "".equals(guid1, ignoreCase = true)) {

            if (!"".equals(Constant.DrawerFaxNumber, ignoreCase = true)) {
                mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), " ", R.mipmap.icn_fax_number_new, false, true, Constant.DrawerFaxNumber_Status))
            } else {

                if (Constant.ib_subscription == 0) {
                    mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), resources.getString(R.string.unlimited_faxdrawer_sub), R.mipmap.icn_fax_number_new, false, true, resources.getString(R.string.getOne)))
                } else {
                    mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), resources.getString(R.string.unlimited_faxdrawer_sub1), R.mipmap.icn_fax_number_new, false, true, resources.getString(R.string.getOne)))
                }
            }
        } else {
            // With a stored guid the status shown comes from the per-guid preferences key, so an
            // empty stored status shows as an empty label.
            mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), " ", R.mipmap.icn_fax_number_new, false, true, MFaxNumber_Status))
        }

        if (StringUtils.isNotEmpty(Constant.loginDeviceCount)) {
            // parseInt throws NumberFormatException if loginDeviceCount is non-empty but not an
            // integer; the shared-devices row appears only for two or more devices, e.g. "3" shows
            // it and "1" hides it.
            if (Integer.parseInt(Constant.loginDeviceCount) > 1) {
                mNavItems!!.add(NavItem(resources.getString(R.string.shareddevices), "", R.mipmap.icn_share_new, true, false, Constant.loginDeviceCount))
            }
        }

        // Social logins have no password to change, so this row is hidden when Social_login is
        // stored as "true" in any case.
        if (!sp.getString("Social_login", "").equals("true", ignoreCase = true)) {
            mNavItems!!.add(NavItem(resources.getString(R.string.changepassword), "", R.mipmap.icn_change_password, false, false, ""))
        }


        if (!sp.getString("Social_login", "").equals("true", ignoreCase = true)) {

            // The email row needs both a non-social login flag and mIsSocial of 0; either one
            // alone hides it.
            if (sp.getInt("mIsSocial", 0) == 0) {
                mNavItems!!.add(NavItem(resources.getString(R.string.changeemail), "", R.mipmap.icn_email_gray, false, false, ""))
            }
        }

        mNavItems!!.add(NavItem(resources.getString(R.string.notification), "", R.mipmap.icn_notifications_new, false, false, ""))

        // The restore row appears when not subscribed or when ob_status is one of the listed
        // states; the match is case-sensitive, so only "expiring" and "Expiring" are both accepted
        // and e.g. "EXPIRED" is not.
        if ("0".equals(Constant.is_subscribed, ignoreCase = true) || Constant.ob_status == "expiring" || Constant.ob_status == "Expiring" || Constant.ob_status == "Suspended" || Constant.ob_status == "Expired") {
            mNavItems!!.add(NavItem(resources.getString(R.string.restore), "", R.drawable.icn_restore, false, false, ""))
        }
    }

    /**
     * Builds the signed-out menu, which skips the device, password and email rows; the
     * notification row carries "0" here instead of an empty value.
     */
    private fun forlogout() {
        val sp1 = ctx!!.getSharedPreferences(Constant.GUID, Context.MODE_PRIVATE)
        val guid1 = sp1.getString(Constant.GUID, "")
        val MFaxNumber_Status = sp1.getString(Constant.GUID + "Drawer_Number_Status", "")

        mNavItems!!.clear()
        if ("0".equals(Constant.is_free_subscribe, ignoreCase = true)) {
            mNavItems!!.add(NavItem(resources.getString(R.string.sub_faxing), "", R.mipmap.icn_unlimited_new, false, true, resources.getString(R.string.tryit)))
        } else {
            mNavItems!!.add(NavItem(resources.getString(R.string.sub_faxing), "", R.mipmap.icn_unlimited_new, false, true, Constant.ob_status))
        }
        if (!StringUtils.isNotEmpty(guid1) && "".equals(guid1, ignoreCase = true)) {

            if (!"".equals(Constant.DrawerFaxNumber, ignoreCase = true)) {
                mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), " ", R.mipmap.icn_fax_number_new, false, true, Constant.DrawerFaxNumber_Status))
            } else {

                if (Constant.ib_subscription == 0) {
                    mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), resources.getString(R.string.unlimited_faxdrawer_sub), R.mipmap.icn_fax_number_new, false, true, resources.getString(R.string.getOne)))
                } else {
                    mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), resources.getString(R.string.unlimited_faxdrawer_sub1), R.mipmap.icn_fax_number_new, false, true, resources.getString(R.string.getOne)))
                }
            }
        } else {
            mNavItems!!.add(NavItem(resources.getString(R.string.myfax_number1), "", R.mipmap.icn_fax_number_new, false, true, MFaxNumber_Status))
        }

        mNavItems!!.add(NavItem(resources.getString(R.string.notification), "", R.mipmap.icn_notifications_new, false, false, "0"))

        if ("0".equals(Constant.is_subscribed, ignoreCase = true) || Constant.ob_status == "expiring" || Constant.ob_status == "Expiring" || Constant.ob_status == "Suspended" || Constant.ob_status == "Expired") {
            mNavItems!!.add(NavItem(resources.getString(R.string.restore), "", R.drawable.icn_restore, false, false, ""))
        }
    }


    private var mListener: OnFragmentInteractionListener? = null

    /**
     * Forwards only when a listener is set; mListener is cleared on detach, so calls after that do
     * nothing.
     */
    fun onButtonPressed(uri: Uri?) {
        if (mListener != null) {
            mListener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri?)
    }

    companion object {
        private var IsLoggedin = false
        private var fragment: SettingFragment? = null
    }

}
