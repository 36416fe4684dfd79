package fax.app.Fragments

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import fax.app.ChangePassword
import fax.app.Constant
import fax.app.EmailNotification_new
import fax.app.ForceLoginActivity
import fax.app.Inbound_new
import fax.app.IncomNum_fragment
import fax.app.NavItem
import fax.app.Outbound_Stripe_Subscription
import fax.app.R
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.GetAllPurchase
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONObject

class SettingFragment : Fragment(), AdapterView.OnItemClickListener, APITaskListener {
    private var mNavItems: ArrayList<NavItem>? = null
    lateinit var sp: SharedPreferences
    private var ctx: Context? = null
    private var conec: CheckInternetConnection? = null
    var restore = 0

    private var requestListener: RequestListener? = null
    var pd: ProgressDialog? = null
    private val permissionsResultCallback: ActivityResultLauncher<String>
    private val resultLauncher405: ActivityResultLauncher<Intent>

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        // Items are routed by comparing their title with localized strings, so renaming one of
        // these string resources changes which branch runs. Most branches compare the whole title
        // ignoring case, but the change password and change email branches check case-sensitively
        // whether the title contains the string.
        if (mNavItems!![position].mTitle.equals(
                resources.getString(
                    R.string.notification
                ), ignoreCase = true
            )
        ) {
            if (conec!!.CheckInternet()) {
                if (ContextCompat.checkSelfPermission(
                        requireContext(),
                        Manifest.permission.POST_NOTIFICATIONS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // This tap only asks for the notification permission. The result goes to
                    // permissionsResultCallback, and the user has to tap the item again to go on.
                    permissionsResultCallback.launch(
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                } else {
                    // The login flag is read again on every tap, so a sign-in made elsewhere takes
                    // effect without rebuilding this fragment.
                    IsLoggedin = sp.getBoolean("faxisloggedin", false)
                    if(IsLoggedin){
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(R.id.main_container,
                                EmailNotification_new.newInstance()!!
                            )
                            .addToBackStack(null)
                            .commit()
                    }
                    else {
                        // These flags are set before ForceLoginActivity starts so that it can tell
                        // the sign-in came from the notification item.
                        Constant.from_notification=true
                        Constant.is_from_forcelogin=1
                        // Sign in first; the result comes back with request code 2245
                        val i = Intent(context, ForceLoginActivity::class.java)
                        i.putExtra("is_from","no_force")
                        startActivityForResult(i, 2245)
                    }

                }
            } else {
                Toast.makeText(
                    getActivity(),
                    resources.getString(R.string.inter_detail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (mNavItems!![position].mTitle.equals(
               resources.getString(R.string.shareddevices), ignoreCase = true
            )) {
            // The disconnect dialog only appears when more than one device is logged in. toInt()
            // throws NumberFormatException if loginDeviceCount is not numeric.
            if (Constant.loginDeviceCount.toInt() > 1) {
                displayDisconnectAlert()
            }
        } else if (mNavItems!![position].mTitle.equals(
                resources.getString(R.string.sub_faxing),
                ignoreCase = true
            )
        ) {
            if (conec!!.CheckInternet()) {
                // An is_subscribed value of "0" starts the subscription flow and "2" shows the
                // suspended message. Any other value counts as an existing subscription.
                if (Constant.is_subscribed.equals("0", ignoreCase = true)) {
                    if (conec!!.CheckInternet()) {

                        // When outbound_stripe is "1", the Stripe subscription screen opens
                        // through resultLauncher405, and its result is handled there. Otherwise
                        // the popup is shown.
                        if (Constant.outbound_stripe.equals("1", ignoreCase = true)) {
                            val subcription_instance: Intent = Intent(getActivity(), Outbound_Stripe_Subscription::class.java)
                            resultLauncher405.launch(subcription_instance)
                        } else {
                            ob_subscription_popup()
                        }
                    }
                } else if (Constant.is_subscribed.equals("2", ignoreCase = true)) {
                    cancelSubscription(
                        2,
                        resources.getString(R.string.inboundSuspendedSubscription)
                    )
                } else {
                    // If sub_cancelled is null, the tap does nothing.
                    if (Constant.sub_cancelled != null) {
                        if (Constant.sub_cancelled.equals("0", ignoreCase = true)) {
                            // An ob_status of "Expiring" uses mode 0. Any other status of an
                            // uncancelled subscription uses mode 1.
                            if (Constant.ob_status.equals("Expiring", ignoreCase = true)) {
                                cancelSubscription(
                                    0,
                                    resources.getString(R.string.inboundCancelledSubscription)
                                )

                            } else {
                                cancelSubscription(
                                    1,
                                    resources.getString(R.string.outboundActiveSubscription)
                                )
                            }
                        } else {

                            val builder =
                                AlertDialog.Builder(
                                    ctx!!
                                )
                            builder.setMessage(resources.getString(R.string.cancelled_sub))
                                .setPositiveButton(
                                    resources.getString(R.string.ok)
                                ) { dialog, id -> dialog.dismiss() }
                            val alertDialog: AlertDialog = builder.create()

                            alertDialog.show()
                        }
                    }
                }
            } else {
                Toast.makeText(
                    getActivity(),
                    resources.getString(R.string.inter_detail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if ((mNavItems!![position].mTitle.contains(
                resources.getString(R.string.changepassword),
                ignoreCase = false
            ))
        ) {
            if (conec!!.CheckInternet()) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.main_container,
                        ChangePassword.newInstance()!!
                    )
                    .addToBackStack(null)
                    .commit()
            } else {
                Toast.makeText(
                    getActivity(),
                    resources.getString(R.string.inter_detail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }else if ((mNavItems!![position].mTitle.contains(
                resources.getString(R.string.changeemail),
                ignoreCase = false
            ))
        ) {
            if (conec!!.CheckInternet()) {
                requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.main_container,
                        ChangeEmail.newInstance()!!
                    )
                    .addToBackStack(null)
                    .commit()
            } else {
                Toast.makeText(
                    getActivity(),
                    resources.getString(R.string.inter_detail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (mNavItems!![position].mTitle.equals(
                resources.getString(R.string.myfax_number1),
                ignoreCase = true
            )
        ) {
            // The suspended check comes before the internet check, so the suspended message also
            // shows while offline.
            if (Constant.is_subscribed.equals("2", ignoreCase = true)) {
                cancelSubscription(
                    2,
                    resources.getString(R.string.inboundSuspendedSubscription)
                )
            } else if (conec!!.CheckInternet()) {
                // If the count text equals the getOne string, the user has no number yet and is
                // sent to Inbound_new. Otherwise IncomNum_fragment opens.
                if (mNavItems!![position].mcount_value.equals(
                        resources.getString(R.string.getOne),
                        ignoreCase = true
                    )
                ) {
                    // from_setting is set before navigating so the next screen can tell it was
                    // opened from settings.
                    Constant.from_setting = true
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.main_container,
                            Inbound_new.newInstance()!!
                        )
                        .addToBackStack(null)
                        .commit()
                } else {
                    Constant.from_setting = true
                    requireActivity().supportFragmentManager.beginTransaction()
                        .replace(R.id.main_container,
                            IncomNum_fragment.newInstance()!!
                        )
                        .addToBackStack(null)
                        .commit()
                }
            } else {
                Toast.makeText(
                    getActivity(),
                    resources.getString(R.string.inter_detail),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (mNavItems!![position].mTitle.equals(
                resources.getString(R.string.restore),
                ignoreCase = true
            )
        ) {

            // The progress dialog is shown before the purchase lookup. In this method it is only
            // dismissed in the empty-receipt branch.
            pd!!.show()
            // Look up the store purchase and send it to the server to restore the plan
            GetAllPurchase(requireActivity(),
                object : GetAllPurchase.Response {
                    override fun response(receipt: String, productID: String, orderID: String) {
                        // An empty receipt means no store purchase was found.
                        if(!receipt.equals("",true)) {
                            Utils.Log("URL","URL","https://www.sendservice.example/live/api_v3/outbound/restorePlan")

                            val params: MutableMap<String, String> = HashMap()
                            params["transaction_id"] = orderID
                            params["product_name"] = productID
                            params["purchase_token"] = receipt
                            Utils.Log("outbound/restorePlan", "Params", params.toString() + "")
                            // The three fields are turned into one JSON object. It is encrypted
                            // with Utils.aes256Encryption, URL-encoded as UTF-8, and sent as the
                            // single "data" parameter.
                            val json = JSONObject(params as Map<*,*>)

                            try {

                                val encoded = URLEncoder.encode(Utils.aes256Encryption(json.toString()), "utf-8")
                                val paramsArray: MutableMap<String, String> = HashMap()
                                paramsArray["data"] = encoded
                                Utils.Log("outbound/restorePlan", "Params", paramsArray.toString() + "")
                                // restore (0) is passed as the request code that identifies this
                                // call's response to the listener.
                                requestListener!!.makeRequest_with_header(
                                    Constant.Post,
                                    "https://www.sendservice.example/live/api_v3/outbound/restorePlan",
                                    paramsArray,
                                    restore
                                )
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }
                        }else{
                            if(pd != null) {
                                if (pd!!.isShowing) {
                                    pd!!.dismiss()
                                }
                            }
                            // The Toast is posted through runOnUiThread, so it reaches the main
                            // thread whatever thread the purchase callback runs on.
                            requireActivity().runOnUiThread { Toast.makeText(requireActivity(), "Purchase not found", Toast.LENGTH_SHORT).show() }

                        }
                    }
                }).getPurchase()
        }
    }

    /**
     * This explains why a permission is needed and offers to open this app's system settings page,
     * where the user can grant it by hand.
     */
    private fun alertPermissionDialog() {

            val builder = AlertDialog.Builder(requireContext())
            builder.setMessage(resources.getString(R.string.app_permission_description))
                .setTitle(resources.getString(R.string.app_permission_title))
                .setNegativeButton(
                    resources.getString(
                        R.string.Inbound_pkg_cancel
                    )
                ) { dialog: DialogInterface, which: Int -> dialog.dismiss() }
                .setPositiveButton(
                    R.string.setting
                ) { dialog: DialogInterface?, which: Int ->
                    val intent = Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    )

                    // This builds a URI such as "package:fax.app", which
                    // ACTION_APPLICATION_DETAILS_SETTINGS needs to open the page for this app.
                    val uri = Uri.fromParts(
                        "package",
                        requireActivity().packageName, null
                    )
                    intent.data = uri
                    startActivity(intent)
                }
            val dialog = builder.create()
            dialog.show()
    }
}
