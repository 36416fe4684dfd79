package fax.app

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.AsyncTaskListener
import fax.app.function.CheckInternetConnection
import fax.app.services.GetFaxNumber

class OutBoundWelcome : AppCompatActivity(), APITaskListener, AsyncTaskListener, View.OnClickListener {


    //<editor-fold  desc=" Declaration ">
    var current_position: Int = 0
    var current_outbound_position: Int = 0
    private var conec: CheckInternetConnection? = null
    private var requestListener: RequestListener? = null
    private var outboundProductValue: String? = null

    /**
     * Request code for the in-app billing purchase screen, checked in onActivityResult. Result
     * code 1 means cancelled, 3 means no Google account or billing, and 7 means the item is
     * already owned.
     */
    private var SUB_REQUEST_CODE = 1

    private var mProductPrice: String? = null
    private var paymentsignature: String? = null
    private var orderId: String? = null
    private var confirmresult: String? = null

    private lateinit var loginResultLauncher: ActivityResultLauncher<Intent>
    private lateinit var resultLauncher405: ActivityResultLauncher<Intent>


    // Set outboundpurchase Dialog
    private var mPaymentProcess: Dialog? = null
    private var is_inbound: Boolean = false

    // for login
    private var mEmail: String? = null
    private var mPass: String? = null
    private var Encpass: String? = null
    private var editEmail: EditText? = null
    private var editPass: EditText? = null
    private var mLogin: Button? = null
    private var btn_select: TextView? = null
    private var btn_select_layout: LinearLayout? = null
    private var mCancel: Button? = null
    private var tv_later: ImageView? = null
    private var mGoogle: ImageView? = null

    //</editor-fold>


    //<editor-fold  desc=" Onclick listener   ">
    override fun onClick(v: View) {
        if (v === tv_later) {

            ApplicationController.adjustSDKTrackEvent(Constant.presses_cross_on_1_onboarding)
            ApplicationController.adjustSDKTrackEvent(Constant.exits_1st_onboarding_screen)



            // isfromHome is cleared before leaving so it does not carry over to the next time this
            // screen is opened.
            if (Constant.isfromHome) {

                Constant.isfromHome = false

                // The inbound paywall follows only when it is enabled and is_inbound is set.
                // Otherwise closing simply returns to the caller.
                if(Constant.isNumberPaywallShow == 1 && is_inbound){
                    startActivity(Intent(this, InboundWelcomeNew::class.java))
                    overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left)
                    finish()
                }else{
                    finish()
                }


            } else {


                // Without a connection, or with the number paywall off, the user goes to Home (or
                // just finishes, see below). The inbound screen is never shown offline.
                if(Constant.isNumberPaywallShow == 1 && conec!!.CheckInternet()){
                    startActivity(Intent(this, InboundWelcomeNew::class.java))
                    overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left)
                    finish()
                }else{
                    Constant.fromWelcome=false
                    // A stored "3days" value of 4 means this screen finishes without opening Home
                    // again.
                    if (sp.getInt("3days", 0) == 4) {
                        finish()
                    } else {
                        // CLEAR_TOP with Home's class name reuses an existing Home instance and
                        // removes the activities above it. "showOutbound" false stops Home from
                        // sending the user back here.
                        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setClassName("fax.app", "fax.app.Home")
                        intent.putExtra("showOutbound", false)
                        intent.putExtra("fromWelcome",true)
                        startActivity(intent)
                        finish()
                    }
                }

            }

        } else if (v === btn_select || v === btn_select_layout) {


            val myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            btn_select_layout!!.startAnimation(myAnim)

            ApplicationController.adjustSDKTrackEvent(Constant.Clicks_on_start_now_from_the_pricing_page)
            ApplicationController.adjustSDKTrackEvent(Constant.Selects_plan)


            // An is_free_subscribe value of "0" marks the free-trial offer, which has its own
            // analytics event. The paid path sends two events.
            if (Constant.is_free_subscribe.equals("0", ignoreCase = true)) {
                ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_screen_continue,
                    "outbound", "OutboundWelcome")
            } else {
                ApplicationController.createFirebaseGenericEvents(Constant.ob_continue,
                    "outbound", "OutboundWelcome")
                ApplicationController.createFirebaseGenericEvents(Constant.ob_subsc_screen_continue,
                    "outbound", "OutboundWelcome")
            }

            // outbound_stripe "1" sends the purchase through Stripe, and its result comes back
            // under code 405. Any other value uses the in-app billing flow.
            if (Constant.outbound_stripe.equals("1", ignoreCase = true)) {
                val intent = Intent(this, Outbound_Stripe_Subscription::class.java)
                resultLauncher405.launch(intent)             //result is handled under request code 405
            }else{
                purchase_outbound_sub()
            }

        }
        else if (v === mLogin) {


            //  Load the animation..
            val myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            mLogin!!.startAnimation(myAnim)

            mEmail = editEmail!!.text.toString()
            mEmail = mEmail!!.replace(" ", "")
            mPass = editPass!!.text.toString()

            // Spaces are removed from the email before this check. The check only requires an "@",
            // a "." and a non-empty password. The branches below are ordered so the alert names
            // the missing part: if a password is present the email is the problem; if only the
            // email is filled in, the password is missing; otherwise both are empty.
            if (mEmail!!.contains("@") && mEmail!!.contains(".") && mPass!!.isNotEmpty()) {

                if (!conec!!.CheckInternet()) {
                    AlertShowNew(resources.getString(R.string.no_internet), 0)
                } else {
                    // The request is only sent when there is a connection, so the password is
                    // encrypted just before the call.
                    Encpass = EncryptPass(mPass!!)
                    callservice()
                }
            } else if (mPass!!.isNotEmpty()) {
                AlertShowNew(resources.getString(R.string.v_email), 0)

            } else if (mEmail!!.isNotEmpty() || mPass!!.isNotEmpty()) {
                AlertShowNew(resources.getString(R.string.v_password), 0)

            } else {
                AlertShowNew(resources.getString(R.string.v_email_password), 0)

            }

        } else if (v === mGoogle) {
            Utils.Loge("Login page Google", "Google")
            // The Google login result returns through loginResultLauncher. The "forcelogin_credit"
            // extra tells LoginActivity which flow started it.
            if (conec!!.isNetON) {
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("forcelogin_credit", "yes")
                loginResultLauncher.launch(intent)
            } else {
                Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT)
                        .show()
            }
        } else if (v === mCancel) {
            hideKeyBoard()
            //  Load the animation..
            val myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            mCancel!!.startAnimation(myAnim)
            // Cancel mirrors the close-button routing: the inbound offer only while inbound is
            // unsubscribed and online, otherwise Home unless "3days" is 4.
            if (Constant.ib_subscription == 0) {
                if (conec!!.CheckInternet()) {
                    val i = Intent(this, InboundWelcomeNew::class.java)
                    startActivity(i)
                    overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left)
                    finish()
                } else {
                    if (sp.getInt("3days", 0) == 4) {
                        finish()
                    } else {
                        val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.setClassName("fax.app", "fax.app.Home")
                        intent.putExtra("showOutbound", false)
                        startActivity(intent)
                        finish()
                    }
                }
                finish()
            } else {
                if (sp.getInt("3days", 0) == 4) {
                    finish()
                } else {
                    val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.setClassName("fax.app", "fax.app.Home")
                    intent.putExtra("showOutbound", false)
                    startActivity(intent)
                    finish()
                }

            }
        }
    }
    //</editor-fold>

    fun update_list() {
        // Cards are found by their view tags 0 to 3, and the ribbon by the tag "ribbon". These
        // tags must match the ones the pager sets.
        val one: View? = pager.findViewWithTag(0)
        val two: View? = pager?.findViewWithTag(1)
        val three: View? = pager?.findViewWithTag(2)
        val four: View? = pager?.findViewWithTag(3)
        val ribbon: ImageView? = pager?.findViewWithTag("ribbon")
        val top_1: TextView
        val top_2: TextView
        val dif_1: TextView
        val dif_2: TextView
        // Any product count other than 4 uses the two-card layout. That branch reads only tags 0
        // and 1.
        if (Constant.outbound_products.size == 4) {
            // If any of the four cards is not found in the pager yet, nothing is updated and
            // current_outbound_position keeps its old value.
            if (one != null && two != null && three != null && four != null) {

                // Four-plan layout: the selected card gets the blue border and the rest grey, and
                // current_outbound_position is stored in reverse order as 3 - current_position
                // (card 0 gives 3, card 1 gives 2). Code that reads current_outbound_position
                // depends on this reversed numbering.
                when (current_position) {
                    0 -> {
                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_green))
                        one.background = resources.getDrawable(R.drawable.border_blue)
                        two.background = resources.getDrawable(R.drawable.border_grey)
                        three.background = resources.getDrawable(R.drawable.border_grey)
                        four.background = resources.getDrawable(R.drawable.border_grey)
                        current_outbound_position = 3

                    }
                    1 -> {
                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        one.background = resources.getDrawable(R.drawable.border_grey)
                        two.background = resources.getDrawable(R.drawable.border_blue)
                        three.background = resources.getDrawable(R.drawable.border_grey)
                        four.background = resources.getDrawable(R.drawable.border_grey)
                        current_outbound_position = 2

                    }
                    2 -> {
                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        one.background = resources.getDrawable(R.drawable.border_grey)
                        two.background = resources.getDrawable(R.drawable.border_grey)
                        three.background = resources.getDrawable(R.drawable.border_blue)
                        four.background = resources.getDrawable(R.drawable.border_grey)
                        current_outbound_position = 1
                    }
                    3 -> {
                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey))
                        one.background = resources.getDrawable(R.drawable.border_grey)
                        two.background = resources.getDrawable(R.drawable.border_grey)
                        three.background = resources.getDrawable(R.drawable.border_grey)
                        four.background = resources.getDrawable(R.drawable.border_blue)
                        current_outbound_position = 0
                    }
                }

            }
        }else {
            if (one != null && two != null) {
                top_1 = one.findViewById(R.id.top)
                top_2 = two.findViewById(R.id.top)
                dif_1 = one.findViewById(R.id.bottom)
                dif_2 = two.findViewById(R.id.bottom)

                // Two-plan layout: current_outbound_position is 1 - current_position, so card 0
                // gives 1 and card 1 gives 0. The unselected card's top text is dimmed to 0.5, and
                // both bottom texts stay at 0.5 in either state.
                when (current_position) {
                    0 -> {
                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                        one.background = resources.getDrawable(R.drawable.border_left_black)
                        two.background = resources.getDrawable(R.drawable.border_right_grey)

                        dif_2.alpha = 0.5f
                        dif_1.alpha = 0.5f
                        top_2.alpha = 0.5f
                        top_1.alpha = 1.0f

                        current_outbound_position = 1
                    }
                    1 -> {

                        ribbon!!.setImageDrawable(resources.getDrawable(R.mipmap.ribbon_grey_new))
                        one.background = resources.getDrawable(R.drawable.border_left_grey)
                        two.background = resources.getDrawable(R.drawable.border_right_black)

                        top_1.alpha = 0.5f
                        top_2.alpha = 1.0f
                        dif_1.alpha = 0.5f
                        dif_2.alpha = 0.5f
                        current_outbound_position = 0

                    }
                }
            }
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == SUB_REQUEST_CODE) {
            /*
             * Response status data
             * 1 = Cancel button press
             * 3 = Google Billing Not found
             * 7 = Item Already Owned
             */


            when (resultCode) {
                // A RESULT_OK with no data is treated like a failure, and only the dialog is
                // dismissed.
                RESULT_OK -> if (data != null) {
                    try {

                        paymentsignature = data.getStringExtra("mSignature")
                        orderId = data.getStringExtra("mOrderId")
                        confirmresult = data.getStringExtra("mOriginalJson")
                        val sku = data.getStringExtra("mSku")

                        // orderId is asserted non-null here. A missing extra throws, and the catch
                        // below then closes the progress dialog.
                        ApplicationController.appsFlyerEvent(this,
                            mProductPrice, outboundProductValue, orderId!!)

                        if (Constant.is_free_subscribe.equals("0", ignoreCase = true)) {
                            ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_screen_payment_done,
                                "outbound", "OutboundWelcome")
                        } else {
                            ApplicationController.createFirebaseGenericEvents(Constant.ob_payment_done,
                                "outbound", "OutboundWelcome")
                            ApplicationController.createFirebaseGenericEvents(Constant.ob_subsc_screen_payment_done,
                                "outbound", "OutboundWelcome")
                        }

                        // The transaction is logged as a success before the SKU is compared, so
                        // the log entry is written whether or not the SKU matches.
                        requestListener!!.makeRequest_payment_transactionLog(outboundProductValue, Constant.successPurchse, Constant.PaybyGoogle, Constant.PaybySubscription, mProductPrice)

                        // The subscription is activated only when the returned SKU matches the
                        // product this screen selected. For any other SKU the progress dialog is
                        // simply closed.
                        if (sku.equals(outboundProductValue, ignoreCase = true)) {
                            Subscription_Purchase().execute()

                        } else {
                            if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                        }
                    } catch (e: Exception) {
                        if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    }

                } else {
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                }


                1 -> {
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    // Skip any navigation if the activity is already closing.
                    if(!isFinishing) {
                        // The offer banner replaces this screen only once. It needs the stored
                        // "outbound_offer" flag to be unset, the free-trial flag to be "0" and at
                        // least one outbound product. Otherwise the cancel is just logged.
                        if (!getSharedPreferences("outbound_offer_banner",MODE_PRIVATE)
                                        .getBoolean("outbound_offer", false)
                                && Constant.is_free_subscribe.equals("0", ignoreCase = true)
                                && Constant.outbound_products.size>0) {
                            val i = Intent(this, OfferBannerActivity::class.java)
                            i.putExtra("bannerType", "outbound")
                            startActivity(i)
                            finish()
                        }
                        else{
                            sendpurchaselog("Cancel button press")
                        }
                    }
                }
                // Billing is unavailable without a Google account, so the user is asked to add
                // one.
                3 -> {
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                    AlertGoogleAccount(resources.getString(R.string.Oops), resources.getString(R.string.addgoogleaccount))
                }

                7 -> {
                    sendpurchaselog("Item Already Owned")
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()
                }

                else -> {
                    Utils.Loge("TAG ", "purchase failed")
                    sendpurchaselog("Cancel button press")
                    if (mPaymentProcess != null) mPaymentProcess!!.dismiss()

                }
            }
        } else if (requestCode == 405) {
            if (resultCode == RESULT_OK) {
                Constant.is_subscribed = "1"
                Constant.sub_cancelled = "0"
                if (Constant.is_free_subscribe.equals("0", ignoreCase = true)) {
                    ApplicationController.createFirebaseGenericEvents(Constant.ob_free_trial_taken,
                        "outbound", "OutboundWelcome")
                } else {
                    ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased,
                        "outbound", "OutboundWelcome")
                }


                call_setting_api()
            }
        }else if (requestCode == 110) {
            if(resultCode == RESULT_OK) {
                val msg = data!!.getStringExtra("message")
                val title = data.getStringExtra("title")
                val errorcode = data.getStringExtra("error_code")
                val status = data.getStringExtra("status")

                // A status of "1" means success. Any other value shows the server's title and
                // message, and error code "1256" gets its own disconnect dialog.
                if (status.equals("1", ignoreCase = true)) {

                                    // From Android O on, a background app must start this service
                                    // as a foreground service.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ContextCompat.startForegroundService(this,
                                            Intent(this, GetFaxNumber::class.java))
                                    } else {
                                        startService(Intent(this, GetFaxNumber::class.java))
                                    }

                                    // If inbound is not yet subscribed, the inbound offer is shown
                                    // when online and Home otherwise. If inbound is already
                                    // subscribed, Home is started in a new task that clears the
                                    // back stack, with CallHomeServices set first so Home reloads
                                    // its data.
                                    if (Constant.ib_subscription == 0) {
                                        if (conec!!.CheckInternet()) {
                                            val i = Intent(this, InboundWelcomeNew::class.java)
                                            startActivity(i)
                                            overridePendingTransition(R.anim.enter_from_right,R.anim.exit_to_left)
                                        } else {
                                            val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                            intent.setClassName("fax.app", "fax.app.Home")
                                            intent.putExtra("showOutbound", false)
                                            startActivity(intent)
                                        }
                                    } else {
                                        Constant.CallHomeServices = true
                                        val intent = Intent(this, Home::class.java)
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                                        intent.putExtra("fromlogin", "yes")
                                        startActivity(intent)
                                    }
                                    finish()
                } else {
                    if (errorcode.equals("1256",true)){
                        AlertForDisconnect(title, msg)
                    }else {
                        AlertShow_new(title, msg)
                    }
                }           }
        }
    }


    private fun AlertGoogleAccount(title: String, s: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(s)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }
}
