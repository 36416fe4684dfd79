package fax.app.Fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.AsyncTask
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.PagerAdapter
import fax.app.Constant
import fax.app.Home
import fax.app.R
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Hosts the outbound-product pager; a tap stores the chosen page in current_position, and the
 * purchase tasks post results that come back through the APITaskListener callbacks.
 */
class SettingFragment : Fragment(), AdapterView.OnItemClickListener, APITaskListener {
    private var current_position = 0
    lateinit var outbound_data2: Array<String>

    companion object {

        var fragment: SettingFragment? = null
        var IsLoggedin = false

        fun newInstance(): androidx.fragment.app.Fragment {
            fragment = SettingFragment()
            return fragment!!
        }

        // Logs the user out. Both emails are cleared before they are saved, so the stored values
        // are empty strings. The existing GUID is written back unchanged. Throws if act is null.
        fun StoreEmail(act: Context?) {
            Constant.LoginEmail = ""
            Constant.UserEmailAddress = ""
            Home.IsLoggedin = false
            val prefs: SharedPreferences
            prefs = PreferenceManager.getDefaultSharedPreferences(act!!)
            prefs.edit().apply {
                putString("Fax_Email", Constant.UserEmailAddress)
                putString("LoginEmail", Constant.LoginEmail)
                putString("guid", Constant.GUID)
                putBoolean("faxisloggedin", false)
            }.apply()
        }
    }
    lateinit var txtSevenDayFree : TextView

    private inner class MyPagerAdapter : PagerAdapter() {
        override fun getCount(): Int {
            return Constant.outbound_products.size
        }

        /**
         * With exactly four products each page takes 43% of the width, so about 2.3 cards show at
         * once; otherwise two cards fill the view.
         */
        override fun getPageWidth(position: Int): Float {
            if (Constant.outbound_products.size == 4) {
            return 0.43f
        }else {
            return 0.5f
        }
        }

        /**
         * instantiateItem returns the inflated layout itself as the page key, so identity
         * comparison is enough.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view === `object`
        }

        /**
         * POSITION_NONE makes every page rebuild on notifyDataSetChanged, so update_list can
         * redraw the selection from current_position.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = layoutInflater
            val layout = inflater.inflate(R.layout.outbound_item_sub, null) as View
            val lay2 = layout.findViewById<View>(R.id.lay2) as RelativeLayout
            val mTop = layout.findViewById<View>(R.id.top) as TextView
            val mBottom = layout.findViewById<View>(R.id.bottom) as TextView
            val ribbon = layout.findViewById<View>(R.id.ribbon) as ImageView
            val ribbon_layout = layout.findViewById<View>(R.id.ribbon_layout) as RelativeLayout
            val txtBestValue = layout.findViewById<View>(R.id.txtBestValue) as TextView

            // Only the first product gets the ribbon and the tags that other code can look up by
            // value.
            if (position == 0) {
                ribbon_layout.visibility = View.VISIBLE
                ribbon.tag = "ribbon"
                txtBestValue.tag = "BestValue"
            }
            // A value of "0" adds the seven-day-free text before the cancel note; any other value
            // shows only the cancel note.
            if (Constant.is_free_subscribe.equals("0", ignoreCase = true)){
            txtSevenDayFree!!.text = this@SettingFragment.resources.getString(R.string.sevenDayFree) + " · " + this@SettingFragment.resources.getString(R.string.cancel_sub)
            }else{
                txtSevenDayFree!!.text =  this@SettingFragment.resources.getString(R.string.cancel_sub)
            }

            // Click handlers read the position back with v.tag as Int, so these tags must stay Int
            // values.
            mTop.tag = position
            mBottom.tag = position
            if (position == 0) {
                ribbon_layout.visibility = View.VISIBLE
                ribbon.tag = "ribbon"
            }

            if( Constant.is_free_subscribe.equals("0", ignoreCase = true) ) {
            if (isTablet) {
                mTop.textSize = 23f
                mBottom.textSize = 21f
            }
        }
         else {
            if (isTablet) {
                // The extra top padding is added only on tablets when the free-trial text is not
                // shown.
                mTop.setPadding(0, dentacy, 0, 0)
                mTop.textSize = 23f
                mBottom.textSize = 21f
            }
        }
            mTop.tag = position

            mBottom.tag = position
            lay2.tag = position
            lay2.setOnClickListener { v ->
                layout.startAnimation(
                    AnimationUtils.loadAnimation(
                        ctx, R.anim.bounce_effect
                    )
                )
                // A tap on the card, the top text or the bottom text all select the same position.
                current_position = v.tag as Int
                update_list()
            }

            mTop.setOnClickListener { v ->
                layout.startAnimation(
                    AnimationUtils.loadAnimation(
                        ctx,
                        R.anim.bounce_effect
                    )
                )
                current_position = v.tag as Int
                update_list()
            }
            mBottom.setOnClickListener { v ->
                layout.startAnimation(
                    AnimationUtils.loadAnimation(
                        ctx,
                        R.anim.bounce_effect
                    )
                )
                current_position = v.tag as Int
                update_list()
            }
            // Long price strings get a density-based text size so they fit the card.
            if (mPriceLength > 6) {
                mBottom.textSize = Utils.getDensityName(ctx)
            }
            // outbound_data2 is lateinit and must be assigned before the pager is attached, or
            // this throws.
            mBottom.text = outbound_data2!![position]
            mTop.text = outbound_data1[position]
            container.addView(layout)
            return layout
        }
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    var conec: CheckInternetConnection? = null

    private var requestListener: RequestListener? = null
    var mPaymentProcess: Dialog? = null

    var ctx: Context? = null
    private var view1: View? = null

    /**
     * doInBackground does nothing, so all the work runs on the main thread in onPreExecute and
     * onPostExecute.
     */
    internal inner class PaywallPurchaseTracking(private val productName: String, private val purchaseFrom: String) : AsyncTask<Void, Void, Void>() {
        override fun doInBackground(vararg params: Void): Void? {
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ")
            // Shows a new blocking dialog only when none is already showing, so tasks started back
            // to back don't stack dialogs.
            if (mPaymentProcess == null || !mPaymentProcess!!.isShowing) {
                mPaymentProcess = Dialog(ctx!!, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
            }
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ")
            var data_request = "https://api.service-host.example/live/api_v3/paywall_purchase_tracking"

            Log.e(TAG, "PayWallPurchaseTracking: url $data_request")

            val params: MutableMap<String, String> =
                HashMap()
            params.put("productName",this.productName)
            params.put("purchaseFrom",this.purchaseFrom)
            Log.e(TAG, "PayWallPurchaseTracking params" + params)
            val jsonParams = org.json.JSONObject(params)

            //store params in pref
            val preferences: SharedPreferences =
                ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            // commit writes synchronously, so the params are on disk before the request goes out.
            // They stay stored even when there is no connection.
            editor.putString("Request_Params_tracking", jsonParams.toString())
            editor.commit()

            try { // enc
                val enc_sub = Utils.aes256Encryption(jsonParams.toString())
                // The encrypted text is URL-encoded so any reserved characters survive as a form
                // value.
                var encText = URLEncoder.encode(enc_sub, "utf-8")
                val q = HashMap<String, String>()
                q["data"] = encText
                Utils.Loge("Subscription_params", q.toString() + "")
                if (conec!!.CheckInternet()){
                    // Request code 1234567 lets the shared response callback tell this call apart
                    // from the subscription call, which uses 12345.
                    requestListener!!.makeRequest_with_header(Constant.Post, data_request,q,1234567)
                }else{
                    // No request is made, so no response will close the dialog; it is dismissed
                    // here instead.
                    Toast.makeText(context,resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    }catch (exception: Exception){
                        exception.printStackTrace()
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Like the tracking task, this does no background work; it builds the purchase payload on the
     * main thread.
     */
    internal inner class Subscription_Purchase : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            if (mPaymentProcess == null || !mPaymentProcess!!.isShowing) {
                // This task uses activity!! where the tracking task uses ctx!!, so it throws if
                // the fragment is detached.
                mPaymentProcess = Dialog(activity!!, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
            }
            Utils.Loge("GooglePurchase: ", "-------------------\n onPreExecute")
        }

        @SuppressLint("WrongThread")
            override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            Utils.Loge("GooglePurchase: ", "-------------------\n onPostExecute")
            var data_request = "https://api.service-host.example/live/api_v3/outbound/purchase_subscription"
            val params: MutableMap<String, String?> =
                HashMap()
            var signed_bytes = ByteArray(0)
            try {

                // Throws if confirmresult is null. If encoding fails, signed_bytes stays empty and
                // an empty string is sent.
                signed_bytes = confirmresult!!.toByteArray(charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            // URL_SAFE alone still inserts line breaks and padding; the flag only swaps + and /
            // for - and _.
            params["signed_data"] = Base64.encodeToString(signed_bytes, Base64.URL_SAFE)
            params["signature"] = paymentsignature
            params["payment_by"] = Constant.PaybyGoogle
            params["product_name"] = outboundProductValue
            params["transaction_id"] = orderId
            params["payment_for"] = Constant.PaybySubscription
            // The sandbox flag is always "0" here.
            params["sandbox"] = "0"
            Utils.Loge("Subscription_params", params.toString() + "")

            val jsonParams = org.json.JSONObject(params)

            //store params in pref
            val preferences : SharedPreferences =
                ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
            val editor : SharedPreferences.Editor = preferences.edit()
            // Stored under a different key from the tracking params, so the two pending requests
            // don't overwrite each other.
            editor.putString("Request_Params_OB", jsonParams.toString())
            editor.commit()

            try { // enc
                val enc_sub = Utils.aes256Encryption(jsonParams.toString())
                var encText = URLEncoder.encode(enc_sub, "utf-8")
                val q = HashMap<String, String>()
                q["data"] = encText
                Utils.Loge("Subscription_params", q.toString() + "")
                if (conec!!.CheckInternet()){
                    // Request code 12345 marks the subscription response in the shared callback.
                    requestListener!!.makeRequest_with_header(Constant.Post, data_request,q,12345)
                }else{
                    Toast.makeText(ctx,resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    }catch (exception: Exception){
                        exception.printStackTrace()
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
        }
    }
