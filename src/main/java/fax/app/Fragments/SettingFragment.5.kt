package fax.app.Fragments

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.InputType
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import fax.app.ApplicationController
import fax.app.BillingCommon
import fax.app.Constant
import fax.app.EmailNotification_new
import fax.app.ForceLoginActivity
import fax.app.R
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

class SettingFragment : Fragment(), AdapterView.OnItemClickListener, APITaskListener {

    lateinit var sp: SharedPreferences
    private var pd: ProgressDialog? = null
    private var alert_d: AlertDialog? = null


    private var conec: CheckInternetConnection? = null
    private var ctx: Context? = null


    private var requestListener: RequestListener? = null

    private var mEmail: String? = null
    private var disconnectall: Int = 0
    private val permissionsResultCallback: ActivityResultLauncher<String>
    private val resultLauncher12344: ActivityResultLauncher<Intent>

    private var email: String? = null

    private var current_position: Int = 0
    private var outboundProductValue: String? = null
    private var mProductPrice: String? = null
    private var current_outbound_position: Int = 0

    private var mPaymentProcess: Dialog? = null


    private fun purchase_outbound_sub() {
        if (conec!!.isOnline) {
            try {
                mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(R.color.transparent)
                // The progress dialog cannot be cancelled, so it stays up until the billing result
                // is handled elsewhere.
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()

                // Indexes the product list with current_outbound_position, which update_list sets;
                // the list must be at least that long, or the exception is swallowed by the catch
                // below with the progress dialog still showing.
                outboundProductValue =
                    Constant.outbound_products[current_outbound_position].id.lowercase(Locale.getDefault())

                mProductPrice = Constant.outbound_products[current_outbound_position].price
                Utils.Loge(
                    "Outbound_Product",
                    ": " + Constant.outbound_products[current_outbound_position].id
                )
                // The e-variant product id is sent as the d-variant id both in the transaction log
                // and to the billing screen.
                if (outboundProductValue.equals(
                        Constant.eVarientProduct,
                        ignoreCase = true
                    )
                ) {
                    outboundProductValue = Constant.dVarientProduct
                }

                requestListener!!.makeRequest_payment_transactionLog(
                    outboundProductValue, Constant.startPurchase,
                    Constant.PaybyGoogle, Constant.PaybySubscription, Constant.ob_price
                )
                ApplicationController.createFirebaseGenericEvents(
                    Constant.ob_purchasing,
                    "outbound", "SettingScreen"
                )
                val intent = Intent(activity, BillingCommon::class.java)
                intent.putExtra("purchaseItem", outboundProductValue)
                intent.putExtra("purchaseType", "subs")

                resultLauncher12344.launch(intent)
            } catch (e: Exception) {

            }
        } else {
            Toast.makeText(ctx, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Returns a size value picked by screen density. Tablets get 43 unless the density is mdpi,
     * and every path that falls through returns 20.
     */
    fun getDentacy():Int{
        if (isTablet())
        {
            if(!getDensityName().equals("mdpi",true))
            {
                return 43
            }

        }
        else
        {
            var densityDpi = 0
            try {
                val wm = ctx!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                val display = wm.defaultDisplay
                val outMetrics = DisplayMetrics()
                display.getMetrics(outMetrics)

                // Rebuilds dpi from the scale factor: a density of 2.625 gives 420 and 3.5 gives
                // 560. This value is read only when the density bucket is "unknown".
                densityDpi = (outMetrics.density * 160f).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return if (getDensityName().equals("xhdpi",true)) {
                20
            }else  if (getDensityName().equals("xxxhdpi",true)) {
                25
            } else if (getDensityName().equals("xxhdpi",true)) {
                try {
                    val displayMetrics = DisplayMetrics()
                    requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

                    // Among xxhdpi phones, screens taller than 1900 pixels get 30 and shorter ones
                    // get 28. If reading the metrics fails, 37 is returned instead.
                    if(displayMetrics.heightPixels>1900) {
                        30
                    }else{
                        28
                    }
                } catch (e: Exception) {
                    37
                }
            } else if (getDensityName().equals("unknown",true)) {

                // Only 420, 560 and 320 dpi are mapped; any other unlisted density returns 0.
                when (densityDpi) {
                    420 -> 33
                    560 -> 40
                    320 -> 25
                    else -> 0
                }
            } else 20
        }
        return 20
    }

    private fun getDensityName(): String {
//        ldpi = 0.75 (120)
//        mdpi = 1 (160)
//        tvdpi = 1.33 (213)
//        hdpi = 1.5 (240)
//        xhdpi = 2 (320)
//        xxhdpi = 3 (480)
//        xxxhdpi = 4 (640)

        val metrics = resources.displayMetrics
        val density = metrics.densityDpi
        // Only exact bucket values are named. In-between densities such as 420 or 560 fall to
        // "unknown".
        return when (density) {

            DisplayMetrics.DENSITY_XXXHIGH -> "xxxhdpi"
            DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            DisplayMetrics.DENSITY_TV -> "tvdpi"
            DisplayMetrics.DENSITY_HIGH -> "hdpi"
            DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            DisplayMetrics.DENSITY_LOW -> "ldpi"
            else -> "unknown"
        }
    }


    fun update_list() {
        val first = pager.findViewWithTag<View>(0)
        val second = pager.findViewWithTag<View>(1)
        val third = pager.findViewWithTag<View>(2)
        val forth = pager.findViewWithTag<View>(3)
        val ribbon = pager.findViewWithTag<ImageView>("ribbon")
        if (Constant.outbound_products.size == 4) {
            // If any of the four cards is missing from the pager, nothing is restyled and
            // current_outbound_position keeps its previous value.
            if (first != null && second != null && third != null && forth != null) {
                when (current_position) {
                    0 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_green))
                        first.setBackground(resources.getDrawable(R.drawable.border_blue))
                        second.setBackground(resources.getDrawable(R.drawable.border_grey))
                        third.setBackground(resources.getDrawable(R.drawable.border_grey))
                        forth.setBackground(resources.getDrawable(R.drawable.border_grey))
                        // The selected card index maps in reverse onto the product list: card 0
                        // picks product 3, card 1 picks product 2, and so on. With four products,
                        // current_position + current_outbound_position is always 3.
                        current_outbound_position = 3
                    }
                    1 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        first.setBackground(resources.getDrawable(R.drawable.border_grey))
                        second.setBackground(resources.getDrawable(R.drawable.border_blue))
                        third.setBackground(resources.getDrawable(R.drawable.border_grey))
                        forth.setBackground(resources.getDrawable(R.drawable.border_grey))
                        current_outbound_position = 2
                    }
                    2 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        first.setBackground(resources.getDrawable(R.drawable.border_grey))
                        second.setBackground(resources.getDrawable(R.drawable.border_grey))
                        third.setBackground(resources.getDrawable(R.drawable.border_blue))
                        forth.setBackground(resources.getDrawable(R.drawable.border_grey))
                        current_outbound_position = 1
                    }
                    3 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        first.setBackground(resources.getDrawable(R.drawable.border_grey))
                        second.setBackground(resources.getDrawable(R.drawable.border_grey))
                        third.setBackground(resources.getDrawable(R.drawable.border_grey))
                        forth.setBackground(resources.getDrawable(R.drawable.border_blue))
                        current_outbound_position = 0
                    }
                }
            }
        } else {

            // Any product count other than four is drawn with the two-card layout, and only the
            // first two tagged views are used.
            if (first != null && second != null) {

                val first_top = first.findViewById<TextView>(R.id.top)
                val second_top = second.findViewById<TextView>(R.id.top)
                val first_bottom = first.findViewById<TextView>(R.id.bottom)
                val second_bottom = second.findViewById<TextView>(R.id.bottom)
                when (current_position) {
                    0 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                        first.setBackground(resources.getDrawable(R.drawable.border_left_black))
                        second.setBackground(resources.getDrawable(R.drawable.border_right_grey))
                        second_bottom.alpha = 0.5f
                        first_bottom.alpha = 0.5f
                        second_top.alpha = 0.5f
                        first_top.alpha = 1f
                        // In the two-product layout the mapping is also reversed: card 0 picks
                        // product 1 and card 1 picks product 0.
                        current_outbound_position = 1
                    }
                    1 -> {
                        ribbon.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                        first.setBackground(resources.getDrawable(R.drawable.border_left_grey))
                        second.setBackground(resources.getDrawable(R.drawable.border_right_black))
                        first_top.alpha = 0.5f
                        second_top.alpha = 1.0f
                        first_bottom.alpha = 0.5f
                        second_bottom.alpha = 0.5f

                        current_outbound_position = 0
                    }
                }
            }
        }
    }


    private fun displayDisconnectAlert() {
        var input:EditText?=null
        val alertD = LinearLayout(ctx)
        alertD.orientation = LinearLayout.VERTICAL
        val param = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        param.setMargins(
            resources.getDimension(R.dimen.unlink_edittext).toInt(),
            20,
            resources.getDimension(R.dimen.unlink_edittext).toInt(),
            10
        )
        input = EditText(ctx)
        mEmail = sp.getString("LoginEmail", "")
        input.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        input.setLayoutParams(param)
        input.setText(mEmail)
        input.setEnabled(false)
        input.setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))

        alertD.addView(input)
        val alert_box = AlertDialog.Builder(ctx!!)
        alert_box.setTitle(resources.getString(R.string.disconnect_devices))
        alert_box.setMessage(resources.getString(R.string.disconnect_msg_new))
        alert_box.setView(alertD)
        // The empty handler is replaced after show() by the button's own listener below; it only
        // exists so the builder creates a positive button.
        alert_box.setPositiveButton(resources.getString(R.string.disconnect)) { dialog, which -> }
        alert_box.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, which -> dialog.dismiss() }
        alert_d = alert_box.create()
        // getButton returns the dialog's buttons only after show(), so the styling and listener
        // below must come after this call.
        alert_d!!.show()

        // Replaces the default click handling so the dialog stays open on a failed check
        alert_d!!.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            view -> val str1 = input.text
            var i = str1.toString().length - 1
            var startedTyping = false
            var j = 0
            while (j <= i) {
                var mLength = false
                // Scans from the left until the first non-blank character, then from the right
                // until the last one; any character at or below the space code point counts as
                // blank. The loop ends when the two ends cross, so an all-blank field leaves j = i
                // + 1 and an empty result.
                mLength = str1.toString()[if (startedTyping == false) j else i].toInt() <= ' '.toInt()
                if (startedTyping == false) {
                    if (mLength == false) {
                        startedTyping = true
                    } else {
                        j+=1
                    }
                } else {
                    if (mLength == false) {
                        break
                    } else {
                        i-=1
                    }
                }
            }
            val str = str1.subSequence(j, i + 1).toString()
            email = str


            if (email!!.length > 0) {
                if (conec!!.CheckInternet()) {
                    pd!!.show()
                    DisconnectingDevices()
                } else {
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.no_internet),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            } else {
                Toast.makeText(
                    activity,
                    resources.getString(R.string.u_e),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // The names are swapped relative to the buttons: pbuttonpos holds the negative (Cancel)
        // button and pbuttonneg the positive (Disconnect) one.
        val pbuttonpos = alert_d!!.getButton(DialogInterface.BUTTON_NEGATIVE)
        val pbuttonneg = alert_d!!.getButton(DialogInterface.BUTTON_POSITIVE)
        pbuttonpos?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.close1))
        pbuttonneg?.setTextColor(ContextCompat.getColor(requireActivity(), R.color.faxBlue))
    }

    private fun DisconnectingDevices() {

        var url = "https://service.example/live/api_v3/user/device_unlink"
        Utils.Log("URL", "URL", url)
        var url_param: MutableMap<String, String> = HashMap<String, String>()
        Utils.Loge("unlink_device_list", Constant.unlink_device_list.toString().replace("[","")
            .replace("]","").replace(" ",""))
        // Produces a comma-separated id list with no brackets or spaces, for example [12, 34]
        // becomes "12,34". This assumes the ids themselves contain no spaces or brackets.
        url_param["unlink_ids"] =
            Constant.unlink_device_list.toString().replace("[","").replace("]","").replace(" ","")
        Utils.Log("user/device_unlink", "Params", url_param.toString())

        var json_obj: JSONObject? = JSONObject(url_param)
        try {
            // The plain parameters are encrypted and URL-encoded, then replace the map entirely,
            // so the request carries only the single "data" field.
            var encryptedData = Utils.aes256Encryption(json_obj.toString())
            var u = URLEncoder.encode(encryptedData, "utf-8")
            url_param = HashMap<String, String>()
            url_param.put("data", u)

            Utils.Log("user/device_unlink", "Params", url_param.toString())

            requestListener!!.makeRequest_with_header(
                Constant.Post,
                url,
                url_param,
                disconnectall
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2245 is used both to handle the result and to relaunch ForceLoginActivity below, so a
        // successful login comes back through this same branch and retries the notification flow.
        if (requestCode == 2245) {
            if (resultCode == Activity.RESULT_OK) {
                if (conec!!.CheckInternet()) {
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        // If notification permission has not been granted, only the permission
                        // request is launched; the logged-in check and navigation are skipped on
                        // this pass.
                        permissionsResultCallback.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        // Reads the stored login flag into the companion-level IsLoggedin, which
                        // is shared by every instance of this fragment.
                        IsLoggedin = sp.getBoolean("faxisloggedin", false)
                        if (IsLoggedin) {

                            /* Replace Fragment */
                            val manager = requireActivity().supportFragmentManager
                            val transaction = manager.beginTransaction()
                            val fragment = EmailNotification_new.newInstance()
                            transaction.replace(R.id.main_container, fragment!!)
                                .addToBackStack(null).commit()
                        } else {
                            // Flags the login as started from notifications before opening
                            // ForceLoginActivity, so the flow can continue after login.
                            Constant.from_notification = true
                            Constant.is_from_forcelogin = 1
                            val intent = Intent(
                                context,
                                ForceLoginActivity::class.java
                            )
                            intent.putExtra("is_from", "no_force")
                            startActivityForResult(intent, 2245)
                        }
                    }
                } else {
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.inter_detail),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }


    private fun AlertGoogleAccount(title: String, content: String) {
        val alert_box = AlertDialog.Builder(ctx!!)
        alert_box.setTitle(title)
        alert_box.setMessage(content)
        alert_box.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, which -> dialog.dismiss() }
        val alert_d = alert_box.create()
        alert_d.show()
    }




    companion object {


        private var fragment: SettingFragment? = null
        private var IsLoggedin = false

    }

}
