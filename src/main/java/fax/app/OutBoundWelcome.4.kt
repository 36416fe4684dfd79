package fax.app

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import fax.app.Classes.FaxNumbersData
import fax.app.Classes.Outbound_Product
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.databases.DBAdapter
import fax.app.function.AsyncTaskListener
import fax.app.services.GetFaxNumber
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.text.DecimalFormat
import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OutBoundWelcome : AppCompatActivity(),AsyncTaskListener,APITaskListener,View.OnClickListener {
    private var IsLoggedin: Boolean = false
    private var callAPI: Int = 0
    private var outbound_data1: Array<String>? = null
    private var outbound_data2: Array<String>? = null
    private var outbound_data3: Array<String>? = null
    private var current_outbound_position: Int = 0
    private var call_Setting: Int = 0
    private var outboundProductValue: String?=null
    private var is_inbound:Boolean = false
    private var mPaymentProcess: Dialog? = null
    private val TAG: String = ""
    private var mPriceLength: Int = 0

    // Handles the server replies for the outbound welcome flow: payment tracking,
    // settings refresh, product price formatting and auto-login.
    override fun onTaskComplete(response: String, int_task_type: Int) {
        // The parameter is shadowed so the decoded and decrypted text can replace it for every
        // branch that follows.
        @Suppress("NAME_SHADOWING")
        var response = response
        try{
            // The reply is expected to be a JSON object whose "data" field is URL-encoded
            // ciphertext. It is URL-decoded first and then decrypted. If parsing or decoding
            // throws, response keeps the raw server text, and the branches below compare that text
            // against "error".
            response = URLDecoder.decode(JSONObject(response.trim { it <= ' ' }).getString("data"), "utf-8")
            try {
                response = Utils.aes256Decription(response)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        try {
            // The dialog is dismissed only while it is showing and the activity is not finishing.
            // Dismissing during teardown can throw, which is why the call is also wrapped in a
            // catch-all.
            if (mPaymentProcess!=null) {
                if (mPaymentProcess!!.isShowing&&!isFinishing()) {
                    mPaymentProcess!!.dismiss()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Utils.Loge("Home_Response", response)

        if (int_task_type == 12345) {
            Utils.Loge("ription", "response $response")
            if (StringUtils.isNotEmpty(response)) {
                try {
                    if (!response.equals("error", true)) {
                        // The saved request parameters are blanked once the server has answered
                        // with anything other than "error". This keeps the same purchase request
                        // from being treated as still pending.
                        val editor: SharedPreferences.Editor =getSharedPreferences("Pending_Payment",MODE_PRIVATE).edit()
                        editor.putString("Request_Params_OB", "")
                        editor.commit()
                        val `object` = JSONObject(response)
                        val status = `object`.getInt("status")
                        if (status == 1) {
                            // The whole verification reply is kept here because the 1234567 branch
                            // reads its "data" and "message" fields later. That branch will fail
                            // to find them if this assignment does not run first.
                            Constant.outPayWallObject=`object`
                            // Only these two product ids count as the monthly plan. Every other
                            // product id is reported as the yearly purchase event.
                            if(outboundProductValue.equals("fax.app.outbound_paid_01_a",false) || outboundProductValue.equals("fax.app.outbound_trial_7_01_a",false)){
                                ApplicationController.createFirebaseGenericEvents(Constant.outbound_plan_purchased_monthly, "outbound",
                                        "OutboundWelcome")
                            }else{
                                ApplicationController.createFirebaseGenericEvents(Constant.outbound_plan_purchased_yearly, "outbound",
                                        "OutboundWelcome")
                            }
                            // outboundProductValue must be non-null here, or the !! throws. That
                            // exception is not a JSONException, so the catch below does not handle
                            // it.
                            PaywallPurchaseTracking(outboundProductValue!!,"OutBound Welcome").execute()
                        } else {
                            // When status is not 1, the server's own title and description are
                            // shown instead of a generic message.
                            val mcmObj = `object`.getJSONObject("message")
                            val desc = mcmObj.getString("desc")
                            Alert_new(mcmObj.getString("title"), desc, 0)
                        }
                    } else {
                        val message = resources.getString(R.string.not_responding)
                        AlertShow(message)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                val message = resources.getString(R.string.technical_problem)
                AlertShow(message)
            }
        }else if (int_task_type == 1234567) {
            try {
                if (mPaymentProcess!=null) {
                    if (mPaymentProcess!!.isShowing&&!isFinishing()) {
                        mPaymentProcess!!.dismiss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.e(TAG, "PayWallPurchaseTracking response " + response)
            if (StringUtils.isNotEmpty(response)) {
                try {
                    if (!response.equals("error", true)) {
                        val editor: SharedPreferences.Editor =getSharedPreferences("Pending_Payment",MODE_PRIVATE).edit()
                        editor.putString("Request_Params_OB", "")
                        editor.commit()
                        val `object` = JSONObject(response)
                        val status = `object`.getInt("status")
                        if (status == 1) {
                             // The data comes from the stored verification reply, not from this
                             // tracking reply. This tracking reply only supplies the status
                             // checked above.
                             val outPayWallobject=Constant.outPayWallObject
                                Constant.sub_cancelled="0"
                                val array=outPayWallobject.getJSONArray("data")
                                    var  receipt_response=""
                                    // receipt_response is read from the first element of "data"
                                    // only. If the array is empty, this throws a JSONException,
                                    // which is caught below, and nothing further happens.
                                    receipt_response =  array.getJSONObject(0).getString("receipt_response")
                                    val mcmObj = outPayWallobject.getJSONObject("message")
                                    val title = mcmObj.getString("title")
                                    val desc = mcmObj.getString("desc")
                                    // Subscription state and navigation change only when the
                                    // receipt is confirmed as "YES". Any other value leaves the
                                    // screen open and shows nothing.
                                    if (receipt_response.equals("YES", true)) {
                                        val e_editor = sp!!.edit()
                                        e_editor.putString("login_title", title)
                                        e_editor.putString("login_desc", desc)
                                        e_editor.commit()
                                        Constant.is_subscribed = "1"
                                        Constant.ob_status = "Active"
                                        // is_free_subscribe is read before it is overwritten with
                                        // "1" a few lines down. A value of "0" means this purchase
                                        // was the free trial, so the trial event is logged instead
                                        // of the paid one. Reordering these lines would always log
                                        // the paid event.
                                        if(Constant.is_free_subscribe.equals("0",true)){
                                            ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_taken, "outbound",
                                                "OutboundWelcome")
                                        }else{
                                            ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased, "outbound",
                                                "OutboundWelcome")
                                        }
                                        Constant.is_free_subscribe = "1"
                                        Constant.fromWelcome=false
                                            // When the number paywall is enabled and this screen
                                            // was opened for the inbound flow, the user goes on to
                                            // the inbound welcome screen. The outbound plan
                                            // details are passed along for the confirmation alert.
                                            if(Constant.isNumberPaywallShow==1&&is_inbound){
                                                Constant.fromWelcome=true
                                                val intent = Intent(this@OutBoundWelcome, InboundWelcomeNew::class.java)
                                                intent.putExtra("isPlus", true)
                                                intent.putExtra("title_login", title)
                                                intent.putExtra("desc_login", desc);
                                                intent.putExtra("plan_name", "outbound1")
                                                // Position 0 is sent as a 1-month plan. Every other
                                                // position is sent as 12 months, even when four
                                                // products are listed.
                                                if (current_outbound_position == 0) {
                                                    intent.putExtra("plan_duration", "1")
                                                } else {
                                                    intent.putExtra("plan_duration", "12")
                                                }
                                                startActivity(intent)
                                                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
                                                finish()
                                            }else{
                                                // Both of the isfromHome branches store the same
                                                // values in Constant and close the screen. The
                                                // screen underneath is expected to show the alert
                                                // because mShowAlert is true.
                                                if (Constant.isfromHome&& !is_inbound) {
                                                    Constant.isfromHome=false
                                                    Constant.title= title
                                                    Constant.desc=desc
                                                    Constant.planname = "outbound1"
                                                    Constant.mShowAlert = true
                                                    if (current_outbound_position == 0) {
                                                        Constant.plan_duration="1"}
                                                    else {
                                                        Constant.plan_duration="12"
                                                    }
                                                    finish()
                                                }else if (Constant.isfromHome) {
                                                    Constant.isfromHome=false
                                                    Constant.title= title
                                                    Constant.desc=desc
                                                    Constant.planname = "outbound1"
                                                    Constant.mShowAlert = true
                                                    if (current_outbound_position == 0) {
                                                        Constant.plan_duration="1"
                                                    } else {
                                                        Constant.plan_duration="12"
                                                    }
                                                    finish()
                                                } else {
                                                    // When there is no inbound subscription, Home is
                                                    // flagged to offer inbound afterwards.
                                                    if (Constant.ib_subscription==0){
                                                        Constant.showInbound=true
                                                    }
                                                    val intent = Intent()
                                                    // CLEAR_TOP brings an existing Home instance to the
                                                    // front and finishes the activities above it, rather
                                                    // than stacking a new one on top.
                                                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                    intent.setClassName("fax.app", "fax.app.Home")
                                                    intent.putExtra("showOutbound", false)
                                                    intent.putExtra("purchase", true)
                                                    intent.putExtra("mShowAlert", true)
                                                    intent.putExtra("title_login", title)
                                                    intent.putExtra("desc_login", desc);
                                                    intent.putExtra("plan_name", "outbound1")
                                                    if (current_outbound_position == 0) {
                                                        intent.putExtra("plan_duration", "1")
                                                    }  else {
                                                        intent.putExtra("plan_duration", "12")
                                                    }
                                                    startActivity(intent)
                                                    finish()
                                                }
                                            }
                                    }
                        } else {
                            val mcmObj = `object`.getJSONObject("message")
                            val desc = mcmObj.getString("desc")
                            Alert_new(mcmObj.getString("title"), desc, 0)
                        }
                    } else {
                        val message = resources.getString(R.string.not_responding)
                        AlertShow(message)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } }else {
                val message = resources.getString(R.string.technical_problem)
                AlertShow(message) }
        }else if (int_task_type == call_Setting) {
            Utils.Log("user/settings", "Response", response)
            if (!response.equals("error", true)) {
                try {
                    val `object` = JSONObject(response)
                    val status = `object`.optInt("status")
                    if (status == 1) {
                        // The product list is emptied before parsing so that repeated settings
                        // replies do not append duplicate products.
                        Constant.outbound_products.clear()
                        val dataArrayArray = `object`.getJSONArray("data")
                        for (j in 0 until dataArrayArray.length()) {
                            val dataObj = dataArrayArray.getJSONObject(j)
                            val forceLogout = dataObj.getInt("force_logout")
                            Constant.caller_id = dataObj.getString("caller_id")
                            Constant.OutboundCountrylistUpdate = dataObj.getInt("ob_fax_price_update")
                            Constant.CreditListUpdate = dataObj.getInt("credits_package_update")
                            // A stored value of 0 is treated as "never synced". Either a first
                            // sync or a changed server value marks the country price list for a
                            // refresh.
                            if (sp!!.getInt("ob_fax_price_update", 0) == 0) {
                                val e_editor = sp!!.edit()
                                e_editor.putInt("ob_fax_price_update", Constant.OutboundCountrylistUpdate)
                                Constant.isCountryListUpdate= true
                                e_editor.commit()
                            } else if (sp!!.getInt("ob_fax_price_update", 0) != Constant.OutboundCountrylistUpdate) {
                                val e_editor = sp!!.edit()
                                e_editor.putInt("ob_fax_price_update", Constant.OutboundCountrylistUpdate)
                                Constant.isCountryListUpdate= true
                                e_editor.commit()
                            }

                            val ibsubscObj = dataObj.getJSONObject("ib_subscription")
                            Constant.ib_subscription = ibsubscObj.getInt("is_subscribed");

                            val mCredit_op = dataObj.optInt("credits")
                            Constant.mEmailVerified =dataObj.optInt("emailVerified")
                            Constant.isFreeTrial =dataObj.optInt("isFreeTrial")
                            Constant.mIsSocial =dataObj.optInt("isSocial")
                            Constant.mForceLogin =dataObj.optInt("forceLogin")
                            Constant.isPaywallShow = dataObj.optInt("isPaywallShow")
                            Constant.isNumberPaywallShow = dataObj.optInt("isNumberPaywallShow")
                            val e_editor = sp!!.edit()
                            e_editor.putInt("mEmailVerified", Constant.mEmailVerified)
                            e_editor.putInt("mIsSocial", Constant.mIsSocial)
                            e_editor.commit()
                            Constant.loginDeviceCount = dataObj.getString("login_device_count")
                            val outboundFaxLimit = dataObj.getJSONArray("outbound_fax_limit")
                            // Each entry overwrites fax_size and fax_pages, so only the last limit
                            // in the array takes effect.
                            for (p in 0 until outboundFaxLimit.length()) {
                                val feature = outboundFaxLimit.getJSONObject(p)
                                Constant.fax_size =feature.getLong("fax_size")
                                Constant.fax_pages = feature.getInt("fax_pages")
                            }

                            // Credits are stored under the logged-in key or the guest key
                            // depending on IsLoggedin. The other key is left untouched.
                            if (IsLoggedin) {
                                Constant.USER_CREDIT = mCredit_op.toString()
                                val e_editor1 = sp!!.edit()
                                e_editor1.putString("fax_total_credit", Constant.USER_CREDIT)
                                e_editor1.commit()
                                // A forced logout clears the credits and stored email, deletes the
                                // local fax tables, and broadcasts the logout within this package
                                // only. It then marks the user as logged out and signs in again
                                // automatically. Because the broadcast is sent before auto_login,
                                // listeners see the logout first.
                                if (forceLogout ==1) {
                                    Constant.loginDeviceCount ="0"
                                    Constant.USER_CREDIT = "0"
                                    Constant.USER_CREDIT_WITHOUT_LOGIN = "0"
                                    StoreEmail(this)
                                    val db = DBAdapter(this)
                                    db.open()
                                    db.deleteAllReceivedFax()
                                    db.deleteAllDeliveredFax()
                                    db.deleteAllDeliveredFaxf()
                                    db.close()
                                    val intent = Intent(Constant.BROADCAST_ACTION)
                                    intent.putExtra("logout", "logout")
                                    sendOrderedBroadcast(intent.setPackage(getPackageName()), null)
                                    notify_unlink()
                                    // sp is replaced with the default preferences before
                                    // faxisloggedin is written, so the flag lands in that file.
                                    sp =PreferenceManager.getDefaultSharedPreferences(this)
                                    val editor = sp!!.edit()
                                    editor.putBoolean("faxisloggedin", false)
                                    editor.commit()
                                    val intent1 = Intent("acc_logout")
                                    intent1.putExtra("status", "Success")
                                    sendOrderedBroadcast(intent1.setPackage(getPackageName()), null)
                                    Utils.auto_login(this, "OutBoundWelcome")
                                }
                            } else {
                                Constant.USER_CREDIT_WITHOUT_LOGIN = mCredit_op.toString()
                                val editor = sp!!.edit()
                                editor.putString("FAX_USER_CREDIT_WITHOUT_LOGIN", Constant.USER_CREDIT_WITHOUT_LOGIN)
                                editor.commit()
                            }

                            val devices = dataObj.getJSONArray("devices")
                            // The device list is rebuilt from scratch on each reply. An empty
                            // "devices" array leaves it empty.
                            Constant.unlink_device_list.clear()
                            for (k in 0 until devices.length()) {
                                val deviceobject = devices.getJSONObject(k)
                                Constant.unlink_device_list.add(deviceobject.getString("device_id"))
                            }
                            val key = dataObj.getString("stripe_public_key")
                            if (dataObj.has("allow_to_cancel_subs")){
                                Constant.allow_to_cancel_subs=dataObj.getString("allow_to_cancel_subs")
                            }
                            try {
                                // The key arrives URL-encoded and encrypted. If URL decoding
                                // fails, S_ID keeps its previous value.
                                val dcode = URLDecoder.decode(key, "utf-8")
                                val dstr = Utils.aes256Decription(dcode)
                                Constant.S_ID = dstr
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }

                            val payment_gateway = dataObj.getJSONArray("payment_gateway")
                            // Each gateway entry overwrites the same fields, so the last entry
                            // wins.
                            for (l in 0 until payment_gateway.length()) {
                                val feature = payment_gateway.getJSONObject(l)
                                val inbound_subscription_Object = feature.getJSONObject("inbound_subscription")
                                Constant.inbound_stripe =
                                    inbound_subscription_Object.getString("stripe")
                                Constant.inbound_google =
                                    inbound_subscription_Object.getString("google_play")

                                val outbound_subscription_Object = feature.getJSONObject("outbound_subscription")
                                Constant.outbound_stripe = outbound_subscription_Object.getString("stripe")
                                Constant.outbound_google = outbound_subscription_Object.getString("google_play")

                                val credit_purchase_Object = feature.getJSONObject("credit_purchase")
                                Constant.credit_paypal = credit_purchase_Object.getString("paypal")
                                Constant.credit_stripe = credit_purchase_Object.getString("stripe")
                                Constant.credit_google = credit_purchase_Object.getString("google_play")

                            }

                            val fax_numbers = dataObj.getJSONArray("fax_numbers")
                            for (m in 0 until fax_numbers.length()) {
                                val fNobject = fax_numbers.getJSONObject(m)
                                val Data = FaxNumbersData()
                                Data.mFaxNumber = fNobject.getString("fax_number")
                                Data.mIbId = fNobject.getString("ib_id")
                                Data.mNumberStatus=fNobject.getString("number_status")
                                Data.mRemaingDays=fNobject.getString("remaining_days")
                                // Fax numbers are appended to the shared list.
                                Constant.mFaxNumberList.add(Data)
                            }

                            if (dataObj.has("ob_subscription_list")) {
                                val Ob_subscription_List = dataObj.getJSONObject("ob_subscription_list")
                                if (Ob_subscription_List .has("product_details")) {
                                    val product_details = Ob_subscription_List .getJSONArray("product_details")
                                    for (i in 0 until product_details.length()) {
                                        val feature = product_details.getJSONObject(i)
                                        val OutboundProducts_object = Outbound_Product()
                                        OutboundProducts_object.id = feature.getString("id")
                                        OutboundProducts_object.price = feature.getString("price")
                                        OutboundProducts_object.duration = feature.getString("duration")
                                        OutboundProducts_object.credits = feature.getInt("credits")
                                        // The product whose duration is exactly "1" supplies
                                        // ob_price. If several products have that duration, the
                                        // last one wins.
                                        if(feature.getString("duration").equals("1",true)){
                                            Constant.ob_price=feature.getString("price")
                                        }
                                        Constant.outbound_products.add(OutboundProducts_object)
                                    }
                                }
                                Constant.is_subscribed = Ob_subscription_List .getString("is_subscribed")
                                Constant.ob_sub_message = Ob_subscription_List .getString("message")
                                Constant.is_free_subscribe = Ob_subscription_List .getString("is_free_subscribe")
                                Constant.stripe_subscr_id = Ob_subscription_List .getString("stripe_subscr_id")
                                Constant.sub_cancelled = Ob_subscription_List .getString("sub_cancelled")
                                Constant.ob_sub_reaming_days = Ob_subscription_List .getString("remain_days")
                                Constant.ob_sub_platform = Ob_subscription_List .getString("platform")
                                Constant.ob_status = Ob_subscription_List .getString("status")
                                Constant.price = Ob_subscription_List.optString("price")
                                Constant.duration = Ob_subscription_List.optString("duration")
                                Constant.sub_id = Ob_subscription_List.optString("id")
                            }
                        }
                        // "0.00" always shows two decimals, and values are rounded to two. For
                        // example, a yearly price of 59.99 divided by 12 is 4.999, which is shown
                        // as "5.00".
                        val f = DecimalFormat("0.00")
                        f.maximumFractionDigits = 2
                        if (Constant.outbound_products.size >0){

                            // With exactly four products, the arrays list them in reverse order,
                            // so index 0 is product 3 (yearly, divided by 12), then product 2
                            // divided by 6, then product 1 divided by 3, then product 0 as is. Any
                            // other count is read as two products: product 1 as yearly and product
                            // 0 as monthly. With a single product, get(1) throws, and the
                            // exception is swallowed by the outer catch.
                            if (Constant.outbound_products.size ==4){
                                outbound_data3 = arrayOf(
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(3).price)!!.toFloat()),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(2).price)!!.toFloat() / 6),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(1).price)!!.toFloat() / 3),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(0).price)!!.toFloat()))

                                outbound_data1 = arrayOf(
                                    resources.getString(R.string.yearly_unlimited1),
                                    resources.getString(R.string.half_yearly_unlimited1),
                                    resources.getString(R.string.quaterly_unlimited1),
                                    resources.getString(R.string.monthly_unlimited1))

                                outbound_data2 = arrayOf(
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(3).price)!!.toFloat() / 12) + resources.getString(R.string.perMonth),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(2).price)!!.toFloat() / 6) + resources.getString(R.string.perMonth),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(1).price)!!.toFloat() / 3) + resources.getString(R.string.perMonth),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(0).price)!!.toFloat()) + resources.getString(R.string.perMonth))

                            }else{
                                outbound_data3 = arrayOf(
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(1).price)!!.toFloat()),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(0).price)!!.toFloat()))

                                outbound_data2 = arrayOf(
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(1).price)!!.toFloat() / 12) + resources.getString(R.string.perMonth),
                                    resources.getString(R.string.dollar) + f.format((Constant.outbound_products.get(0).price)!!.toFloat()) + resources.getString(R.string.perMonth))

                                var symbol=resources.getString(R.string.dollar)
                                // The first character of the first store price is taken as the
                                // currency symbol. For example, "€9.99" gives the symbol "€", and
                                // mPriceLength becomes 4, the length of "9.99".
                                if (Constant.OutboundArrayList != null && Constant.OutboundArrayList.size > 0) {
                                    val priceWithSymbol: String = Constant.OutboundArrayList.get(0).price.toString()
                                    symbol = priceWithSymbol.substring(0, 1)
                                    val price: String = priceWithSymbol.substring(1, priceWithSymbol.length)
                                    mPriceLength= price.length
                                }
                                // Store prices replace the server prices only when the symbol is
                                // not the dollar string. A dollar-priced store keeps the server
                                // figures.
                                if (!symbol.equals("",true)&&!symbol.equals(resources.getString(R.string.dollar),true)&&Constant.OutboundArrayList!=null&&Constant.OutboundArrayList.size>0){
                                    outbound_data3 = arrayOf(
                                        symbol + f.format(Constant.OutboundArrayList.get(1).priceAmountMicros.toString().toFloat() / 1000000),
                                        symbol + f.format(Constant.OutboundArrayList.get(0).priceAmountMicros.toString().toFloat() / 1000000))

                                    outbound_data2 = arrayOf(
                                        symbol + f.format(Constant.OutboundArrayList.get(1).priceAmountMicros.toString().toFloat() / 12000000) + resources.getString(R.string.perMonth),
                                        symbol + f.format(Constant.OutboundArrayList.get(0).priceAmountMicros.toString().toFloat() / 1000000) + resources.getString(R.string.perMonth))

                                }

                                outbound_data1 = arrayOf(
                                    resources.getString(R.string.yearly_unlimited1),
                                    resources.getString(R.string.monthly_unlimited1))
                            }
                        }

                    } else {
                        // Any status other than 1 in the settings reply triggers an automatic
                        // sign-in. The settings are not re-requested here.
                        Utils.auto_login(this@OutBoundWelcome, "OutBoundWelcome1")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                // When the settings reply is "error", the request is retried only while callAPI is
                // at most 1.
                if (callAPI <= 1) {
                    call_setting_api()
                }
                Utils.Loge(TAG, "" + response)
            }
        }else if (int_task_type == 111) {
            Utils.Log("user/sign_in", "Response-auto-login", response)
            try {
                val result = JSONObject(response)
                val jsonArray = result.getJSONArray("data")
                // If "data" holds several entries, the last one's user_id and auth_key are the
                // ones kept and saved.
                for (i in 0 until jsonArray.length()) {
                    val jsonObject1 = jsonArray.getJSONObject(i)
                    Constant.GUID = jsonObject1.getString("user_id")
                    Constant.auth_key = jsonObject1.getString("auth_key")
                }
                val e_editor = sp!!.edit()
                e_editor.putString("auth_key", Constant.auth_key)
                e_editor.putString("guid", Constant.GUID)
                e_editor.commit()
                // From Android O on, a background-started service must be started as a foreground
                // service. Older versions use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java))
                } else {
                    startService(Intent(this, GetFaxNumber::class.java))
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        /**
         * This clears the stored email fields and the logged-in flag. The current GUID is written
         * back unchanged. apply() saves asynchronously, so a read from disk straight afterwards
         * may still see the old values, though the in-memory preferences are already updated. act
         * must be non-null.
         */
        fun StoreEmail(act: Context?) {
            var sp: SharedPreferences?=null
            Constant.LoginEmail = ""
            Constant.UserEmailAddress = ""
            Home.IsLoggedin = false
            sp =PreferenceManager.getDefaultSharedPreferences(act!!)
            val editor = sp!!.edit()
            editor.putString("Fax_Email", Constant.UserEmailAddress)
            editor.putString("Fax_Email", Constant.UserEmailAddress)
            editor.putString("LoginEmail", Constant.LoginEmail)
            editor.putString("guid", Constant.GUID)
            editor.putBoolean("faxisloggedin", false)
            editor.apply()
        }
    }
}
