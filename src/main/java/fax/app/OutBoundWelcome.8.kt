package fax.app

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.PagerAdapter
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.AsyncTaskListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import org.json.JSONObject

class OutBoundWelcome : AppCompatActivity(), APITaskListener, AsyncTaskListener, View.OnClickListener {
	lateinit var pager: LinearLayout
	lateinit var rel_left: RelativeLayout
	lateinit var txtSubscriptionDetails: TextView
	lateinit var txtBestValue: TextView
	lateinit var rel_right: RelativeLayout
	lateinit var sp: SharedPreferences
	lateinit var freetext: TextView
	var iv: ImageView? = null
	var tv_later: ImageView? = null
	lateinit var ivRightArrow: ImageView
	var pagerAdapter: PagerAdapter? = null
	var cfun: CreateFunction? = null
	var Encpass: String? = null
	var result: String? = null
	var dialog2: Dialog? = null
	var mPass: String? = null
	var mEmail: String? = null
	var editEmail: EditText? = null
	var editPass: EditText? = null
	var mLogingDialog: Dialog? = null
	var mPaymentProcess: Dialog? = null
	var pd: Dialog? = null
	var conec: CheckInternetConnection? = null
	var mLogin: Button? = null
	var mCancel: Button? = null
	var mGoogle: ImageView? = null
	var mLoginType: String? = null
	var callAPI = 0
	private var requestListener: RequestListener? = null
	var outbound_data1: Array<String>? = null
	var outbound_data2: Array<String>? = null
	var outbound_data3: Array<String>? = null
	var call_Setting = 0
	var is_inbound = false
	lateinit var txtTopLeft: TextView
	lateinit var txtTopRight: TextView
	lateinit var txtBottomLeft: TextView
	lateinit var txtBottomLeft2: TextView
	lateinit var txtBottomRight: TextView
	var btn_select: TextView? = null
	var btn_select_layout: LinearLayout? = null
	lateinit var txtSevenDayFree: TextView
	lateinit var txtSendManyFax: TextView
	var is_home = false
	private var productID: String? = null
	lateinit var CHANNEL_ID: String
	lateinit var channelName: String
	private val importance = 0
	var mProductPrice: String? = null
	private var productId: String? = null
	private var productprice: String? = null
	private var productid: String? = null
	var outboundProductValue: String? = null
	var mPriceLength = 0
	private var startIndex = 0
	var IsLoggedin = false
	private var outBoundLastSelectedPack: String? = null
	var mTitle: TextView? = null
	var mSubTitle: TextView? = null
	var height = 0
	var width = 0
	var SUB_REQUEST_CODE = Constant.SUB_REQUEST_CODE
	val TAG = OutBoundWelcome::class.java.simpleName

	private val paymentUrl: String? = null
	private val postToPaymentURL: String? = null
	lateinit var priceText: String
	var orderId: String? = null
	var confirmresult: String? = null
	var paymentsignature: String? = null

	/**
	 * Shows the shared payment progress dialog, then posts the paywall purchase to the tracking
	 * endpoint from onPostExecute on the main thread; doInBackground does no work.
	 */
	inner class PaywallPurchaseTracking(private val productName: String, private val purchaseFrom: String) : AsyncTask<Void, Void, Void>() {

	    override fun onPreExecute() {
	        super.onPreExecute()
	        Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ")
	        // Reuses mPaymentProcess if it is already showing, so a second task started while a
	        // purchase is in flight does not stack another dialog.
	        if (mPaymentProcess == null || !mPaymentProcess!!.isShowing) {
	            mPaymentProcess = Dialog(this@OutBoundWelcome, R.style.AppTheAppBaseTheme11)
	            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
	            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
	            mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
	            mPaymentProcess!!.setCancelable(false)
	            mPaymentProcess!!.show()
	        }

	    }

	    override fun doInBackground(vararg params: Void): Void? {
	        return null
	    }

	    override fun onPostExecute(aVoid: Void?) {
	        super.onPostExecute(aVoid)
	        Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ")
	        val purchaseTrackingURL = "https://www.service.example/live/api_v3/paywall_purchase_tracking" // for live
	        Log.e(TAG, "PayWallPurchaseTracking: url $purchaseTrackingURL")
	        val params = HashMap<String, String>()
	        params["productName"] = productName
	        params["purchaseFrom"] = purchaseFrom

	        Log.e(TAG, "PayWallPurchaseTracking params$params")
	        val postParam = JSONObject(params)
	        // The plain JSON body is saved under "Request_Params_tracking" before sending, so it
	        // survives a lost connection; commit() writes synchronously so it is on disk before
	        // the request starts.
	        val prefs = getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
	        val editor = prefs.edit()
	        editor.putString("Request_Params_tracking", postParam.toString())
	        editor.commit()
	        try {
	            // The JSON is AES-encrypted by Utils.aes256Encryption and then URL-encoded, and
	            // the server receives it as the single "data" field.
	            val url = URLEncoder.encode(Utils.aes256Encryption(postParam.toString()), "utf-8")
	            val params2 = HashMap<String, String>()
	            params2["data"] = url
	            Utils.Loge("PaywallPurchaseTracking params", "$params2")
	            if (conec!!.CheckInternet()) {
	                // 1234567 is the request code of the tracking response
	                requestListener!!.makeRequest_with_header(Constant.Post, purchaseTrackingURL, params2, 1234567)
	            } else {
	                // With no connection the dialog is dismissed here; on the online path it stays
	                // up until the response for request code 1234567 arrives.
	                Toast.makeText(this@OutBoundWelcome, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
	                try {
	                    if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
	                        mPaymentProcess!!.dismiss()
	                    }
	                } catch (e: Exception) {
	                    e.printStackTrace()
	                }

	            }
	        } catch (e: UnsupportedEncodingException) {
	            e.printStackTrace()
	        }

	    }
	}



	/**
	 * Sends the Google subscription purchase (confirmresult, paymentsignature, orderId,
	 * outboundProductValue) to the server; all four must already be set before execute(), since
	 * confirmresult is dereferenced with !!.
	 */
	inner class Subscription_Purchase : AsyncTask<Void, Void, Void>() {
	    override fun onPreExecute() {
	        super.onPreExecute()
	        // If the progress dialog is already showing, the existing one is kept and no new
	        // dialog is built.
	        if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
	            Utils.Loge("GooglePurchase: ", "-------------------\n onPreExecute")
	            return
	        }
	        mPaymentProcess = Dialog(this@OutBoundWelcome, R.style.AppTheAppBaseTheme11)
	        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
	        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
	        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
	        mPaymentProcess!!.setCancelable(false)
	        mPaymentProcess!!.show()
	        Utils.Loge("GooglePurchase: ", "-------------------\n onPreExecute")
	    }

	    override fun doInBackground(vararg params: Void?): Void? {
	        return null
	    }

	    override fun onPostExecute(aVoid: Void?) {
	        super.onPostExecute(aVoid)
	        Utils.Loge("GooglePurchase: ", "-------------------\n onPostExecute")
	        val params = HashMap<String, String?>()
	        var base64EncodedString = ""
	        try {
	            // The raw purchase data is sent as URL-safe Base64 of its UTF-8 bytes, so
	            // characters such as '+' and '/' become '-' and '_' and survive form encoding.
	            val utfEncodeData = confirmresult!!.toByteArray(charset("UTF-8"))
	            base64EncodedString = android.util.Base64.encodeToString(utfEncodeData, android.util.Base64.URL_SAFE)
	        } catch (e: UnsupportedEncodingException) {
	            e.printStackTrace()
	        }

	        params["signed_data"] = base64EncodedString
	        params["signature"] = paymentsignature
	        params["payment_by"] = Constant.PaybyGoogle
	        params["product_name"] = outboundProductValue
	        params["transaction_id"] = orderId
	        params["payment_for"] = Constant.PaybySubscription
	        // "0" marks the purchase as not sandbox.
	        params["sandbox"] = "0"
	        Utils.Loge("Subscription_params", params.toString())
	        val postParam = JSONObject(params)
	        val prefs = getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE)
	        val editor = prefs.edit()
	        // The request is stored under "Request_Params_OB" in "Pending_Payment" before sending,
	        // so the same payload can be sent again if this request does not complete.
	        editor.putString("Request_Params_OB", postParam.toString())
	        editor.commit()
	        try {
	            val url = URLEncoder.encode(Utils.aes256Encryption(postParam.toString()), "utf-8")
	            val params2: MutableMap<String, String?> = HashMap()
	            params2["data"] = url
	            Utils.Loge("Subscription_params", params2.toString())

	            // The response is routed by request code 12345; the progress dialog is left open
	            // for that handler to close.
	            if (conec!!.CheckInternet()) {
	                // 12345 is the request code of the subscription purchase response
	                requestListener!!.makeRequest_with_header(Constant.Post, "https://www.service.example/live/api_v3/outbound/purchase_subscription", params2, 12345)
	            } else {
	                Toast.makeText(this@OutBoundWelcome, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
	                try {
	                    if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
	                        mPaymentProcess!!.dismiss()
	                    }
	                } catch (e: Exception) {
	                    e.printStackTrace()
	                }
	            }
	        } catch (e: UnsupportedEncodingException) {
	            e.printStackTrace()
	        }
	    }

	}

	companion object {

		/**
		 * Clears the stored login: the in-memory email fields and Home.IsLoggedin are reset, then
		 * empty emails and faxisloggedin=false are written to default preferences; act must not be
		 * null.
		 */
		fun StoreEmail(act: Context?) {
			val editor: SharedPreferences.Editor
			Constant.LoginEmail = ""
			Constant.UserEmailAddress = ""
			Home.Companion.IsLoggedin = false
			val prefs = PreferenceManager.getDefaultSharedPreferences(act!!)
			editor = prefs!!.edit()
			editor.putString("Fax_Email", Constant.UserEmailAddress)
			// Writes the same key and value as the line above, so it has no further effect.
			editor.putString("Fax_Email", Constant.UserEmailAddress)
			editor.putString("LoginEmail", Constant.LoginEmail)
			// The current GUID is kept on logout, not cleared.
			editor.putString("guid", Constant.GUID)
			editor.putBoolean("faxisloggedin", false)
			editor.apply()
		}
	}
}
