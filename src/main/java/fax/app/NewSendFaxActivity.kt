/*
 * Shows a bottom sheet before a fax is sent. The sheet previews the first PDF page, the page count
 * and an estimated delivery time, and offers the outbound subscription at a price that onCreate
 * builds. Tapping continue starts a chain of steps. purchase_outbound_sub launches BillingCommon,
 * and its result runs Subscription_Purchase. The reply to that (task 12345) stores
 * Constant.outPayWallObject and starts PaywallPurchaseTracking, whose own reply (task 1234567)
 * reads that stored object to mark the plan active. One mPaymentProcess progress dialog is shared
 * by all of those steps. Purchase requests send an AES-encrypted, URL-encoded "data" parameter,
 * and every reply handler here unwraps "data" by URL-decoding and decrypting it. Dismissing the
 * sheet ends the activity with RESULT_CANCELED, while the purchase, login and login-cancel paths
 * end it with RESULT_OK and a bought_subscription extra of true.
 */
package fax.app

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.pdf.PdfRenderer
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import com.google.android.material.bottomsheet.BottomSheetDialog

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.inbound.Getfaxmessage
import fax.app.services.GetFaxNumber

import java.io.File
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Bottom sheet shown before a fax is sent, offering the outbound subscription.
 */
class NewSendFaxActivity : AppCompatActivity(), View.OnClickListener, APITaskListener {
    /**
     * Default shared preferences, assigned in onCreate. Read for the faxisloggedin flag and
     * written with login details and purchase messages.
     */
    lateinit var sp: SharedPreferences
    /**
     * Original purchase JSON returned by BillingCommon. Subscription_Purchase base64-encodes it as
     * signed_data, so it must be set before that task runs.
     */
    var confirmresult: String? = null
    var connection: CheckInternetConnection? = null
    var requestListener: RequestListener? = null

    /**
     * 0 selects the monthly product at index 0 of Constant.outbound_products; any other value
     * selects index 1 and the per-year wording.
     */
    var planposition=0
    var REQUEST_CODE_LOGIN = 110
    var SUB_REQUEST_CODE = 12344
    /**
     * Product id sent to billing. purchase_outbound_sub may swap it for Constant.dVarientProduct,
     * and the sku returned by billing is compared against this swapped value.
     */
    var mProductName: String? = null
    var mProductPrice: String? = null
    /**
     * Progress dialog shared by purchase_outbound_sub, both AsyncTasks and onTaskComplete. Each
     * step either creates it when it is null or reuses it, and each server reply dismisses it.
     */
    var mPaymentProcess: Dialog? = null
    var paymentsignature: String? = null
    var orderId: String? = null
    /**
     * Self-reposting runnable created by updateTime. onDestroy removes it from timerHandler so it
     * stops rescheduling itself.
     */
    var updater: Runnable?=null

    /**
     * Parsed from the file_size extra. It picks the delivery offset: below 101 adds 2 minutes, 101
     * to 1024 adds 5, and anything larger adds 7.
     */
    var file_size_kb:Long = 0
    var credit_packages:String?=null
    var getrequired_credit:String?=null
    var timerHandler: Handler? = null
    var mPass: String? = null
    var mEmail: String? = null
    var Encpass: String? = null
    var result: String? = null
    var dialog2: Dialog? = null
    var mGoogle: ImageView?=null
    var mLogingDialog: Dialog? = null
    var mLogin:Button?=null
    var mCancel: Button? = null
    var editEmail: EditText?=null
    var editPass: EditText?=null
    var mTitle:TextView?=null
    var mSubTitle:TextView?=null
    var mLoginType: String? = null
    var IsLoggedin = false
    var cfun: CreateFunction? = null
    var actionSheetDialog: BottomSheetDialog?=null
    var txtSendPages: TextView? =null
    var txtTrialText: TextView? =null
    var imgPage: ImageView? =null
    var txtDeliveryTime: TextView? =null
    var txtRealTimeUpdate: TextView? =null
    var txtEncryption: TextView? =null
    var relContinuePayment: RelativeLayout? =null
    var txtCountinue: TextView? =null
    var txtPlusPlan: TextView? =null
    var closecredit: ImageView? =null
    /**
     * Parsed from the pages extra in onCreate, but showActionSheet replaces it with Fax.pageCount
     * before the count is shown.
     */
    var totalPages:Int=0
    var mCountryPrefs: SharedPreferences? = null
    var URL: String? =null
    val TAG: String = "NewSendFaxActivity"
    /**
     * Price phrase built in onCreate, such as the dollar string, "4.99" and the per-month text.
     * showActionSheet copies it into txtPlusPlan, so it stays "" when outbound_products is empty.
     */
    var bottomText= ""

    /**
     * Reads the launch extras, builds bottomText from the chosen product, then opens the sheet.
     * The sheet must come last because it reads bottomText.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_new_send_fax)

        sp = PreferenceManager.getDefaultSharedPreferences(this)
        connection = CheckInternetConnection(this)
        requestListener = RequestListener(this)
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        getrequired_credit = intent.getStringExtra("required_credit")
        credit_packages = intent.getStringExtra("credit_packages")
        planposition = intent.getIntExtra("planposition", 0)
        // A missing or non-numeric pages extra is caught here and leaves totalPages at 0.
        try {
            totalPages=intent.getStringExtra("pages")!!.toInt()
        }
        catch (e:Exception){
            e.printStackTrace()
        }
        // This parse has no try/catch, so the file_size extra must be present and parse as a Long,
        // or onCreate throws.
        file_size_kb=intent.getStringExtra("file_size")!!.toLong()
        URL=intent.getStringExtra("file_url")

        // Constant.outbound_products must be non-null here. When it is empty, both price branches
        // are skipped and bottomText stays "".
        if (Constant.outbound_products!!.size > 0) {

            // The "0.00" pattern always prints two decimals. For example, 5 becomes "5.00" and 4.5
            // becomes "4.50".
            val df = DecimalFormat("0.00")
            df.maximumFractionDigits = 2

            if (planposition == 0) {
                bottomText = resources.getString(R.string.dollar) +
                        df.format(Constant.outbound_products!!.get(0).price!!.toFloat())+
                        resources.getString(R.string.perMonth)

                // Takes the first character of the store's formatted price for product 0 as the
                // currency symbol. It falls back to the dollar string when there is no store list,
                // which keeps the store-price branch below from running.
                val temp = if (Constant.OutboundArrayList != null && Constant.OutboundArrayList!!.size > 0) {
                    Constant.OutboundArrayList!![0].getPrice()!!.substring(0, 1)
                } else {
                    resources.getString(R.string.dollar)
                }

                // When the store symbol differs from the dollar string, the server price is
                // replaced by the store price in micros. For example, 4990000 / 1000000 = 4.99,
                // giving the symbol followed by "4.99" and the per-month text.
                if (!temp.equals(resources.getString(R.string.dollar), ignoreCase = true) && Constant.OutboundArrayList!=null) {

                    val m2 = Constant.OutboundArrayList!![0].getPriceAmountMicros().toString()
                        .toFloat() / 1000000
                    val price = df.format(m2)
                    bottomText= temp + price + resources.getString(R.string.perMonth)
                }
            }
            else {

                // The yearly branch needs index 1 in Constant.outbound_products. The override
                // below reads micros from store index 1 while still taking the symbol from index
                // 0.
                bottomText = resources.getString(R.string.dollar) +
                        df.format(Constant.outbound_products!!.get(1).price!!.toString().toFloat())+
                        resources.getString(R.string.perYear)

                val temp1 = if (Constant.OutboundArrayList != null && Constant.OutboundArrayList!!.size > 0) {
                    Constant.OutboundArrayList!![0].getPrice()!!.substring(0, 1)
                } else {
                    resources.getString(R.string.dollar)
                }
                if (!temp1.equals(resources.getString(R.string.dollar), ignoreCase = true) && Constant.OutboundArrayList!=null) {

                    val m = Constant.OutboundArrayList!![1].getPriceAmountMicros().toString().toFloat() / 1000000
                    val price = df.format(m)
                    bottomText= temp1 + price + resources.getString(R.string.perYear)
                }
            }
        }

        // Opened only after bottomText is complete, because the sheet text is built from it once
        // and never refreshed.
        showActionSheet()

    }


    /**
     * Builds the bottom sheet, binds its views, fills the plan text, preview image and delivery
     * estimate, starts the minute timer, and finishes the activity when the sheet is dismissed.
     */
    private fun showActionSheet() {

        actionSheetDialog  = BottomSheetDialog(this, R.style.BottomSheetDialog)

        // On API 23 and above, the window background becomes two layers. The untinted gradient
        // shows nothing, and the white rectangle is inset from the top by the display height, so
        // white appears only below the reported display height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = actionSheetDialog!!.window

            if (window != null) {
                val metrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(metrics)
                val dimDrawable = GradientDrawable()
                val navigationBarDrawable = GradientDrawable()
                navigationBarDrawable.shape = GradientDrawable.RECTANGLE
                navigationBarDrawable.setColor(Color.WHITE)

                val layers = arrayOf<Drawable>(dimDrawable, navigationBarDrawable)
                val windowBackground = LayerDrawable(layers)
                windowBackground.setLayerInsetTop(1, metrics.heightPixels)
                window.setBackgroundDrawable(windowBackground)
            }
        }
        actionSheetDialog!!.setContentView(R.layout.sendfax_actionsheet)

        txtSendPages=actionSheetDialog!!.findViewById<View>(R.id.txtSendPages) as TextView?
        txtTrialText=actionSheetDialog!!.findViewById<View>(R.id.txtTrialText) as TextView?
        imgPage=actionSheetDialog!!.findViewById<View>(R.id.imgPage) as ImageView?
        txtDeliveryTime=actionSheetDialog!!.findViewById<View>(R.id.txtDeliveryTime) as TextView?
        txtRealTimeUpdate=actionSheetDialog!!.findViewById<View>(R.id.txtRealTimeUpdate) as TextView?
        txtEncryption=actionSheetDialog!!.findViewById<View>(R.id.txtEncryption) as TextView?
        relContinuePayment=actionSheetDialog!!.findViewById<View>(R.id.relContinuePayment) as RelativeLayout?
        txtCountinue=actionSheetDialog!!.findViewById<View>(R.id.txtCountinue) as TextView?
        txtPlusPlan=actionSheetDialog!!.findViewById<View>(R.id.txtPlusPlan) as TextView?
        closecredit=actionSheetDialog!!.findViewById<View>(R.id.closecredit) as ImageView?
        closecredit!!.setOnClickListener { actionSheetDialog!!.dismiss() }


        // Both continue views route to onClick, where either one starts the purchase.
        txtCountinue!!.setOnClickListener(this)
        relContinuePayment!!.setOnClickListener(this)
        mCountryPrefs = getPreferences(Context.MODE_PRIVATE)


        // A value of "0" shows the trial label, the free wording and the price after the trial.
        // Any other value hides the trial label and puts the welcome text before the price.
        if(Constant.is_free_subscribe.equals("0", ignoreCase = true)){
            txtTrialText!!.visibility=View.VISIBLE
            txtCountinue!!.text= resources.getString(R.string.continueforfree)
            txtPlusPlan!!.text= "$bottomText ${resources.getString(R.string.aftertrial)}." +
                    resources.getString(R.string.cancel_sub)
        }
        else{
            txtTrialText!!.visibility=View.GONE
            txtCountinue!!.text= resources.getString(R.string.continue1)
            txtPlusPlan!!.text=resources.getString(R.string.inboundwelcome_a)+ " "+
                    "$bottomText.${resources.getString(R.string.cancel_sub)}"
        }

        // Chooses the preview PDF under Constant.PdfStore, prefixed with Fax.rec_id. A non-empty
        // file_url uses the "_selected.pdf" file when the cover is on (coverOnOFF == 1), or
        // Constant.pdfname otherwise; an empty one uses temp_pdfcombine.pdf. For example, rec_id
        // 42 with the cover on gives PdfStore + "42_selected.pdf".
        val pdfUrl = if(URL!!.isNotEmpty()) {
            if (Constant.coverOnOFF == 1)
                Constant.PdfStore + Fax.rec_id + "_selected" + ".pdf"
            else
                Constant.PdfStore + Fax.rec_id + "_" + Constant.pdfname
        } else {
            (Constant.PdfStore + Fax.rec_id + "_" +"temp_pdfcombine.pdf")
        }

        URL=pdfUrl
        // When rendering fails, getBitmap returns null and the image keeps whatever the layout
        // set.
        getBitmap(pdfUrl)?.let { imgPage!!.setImageBitmap(it) }

        totalPages=Fax.pageCount


        // Only exactly 1 uses the singular Page string; 0 and every larger count use Pages.
        val sendpage=if(totalPages==1)
            resources.getString(R.string.Send)+" "+ totalPages+" "+resources.getString(R.string.Page)
        else
            resources.getString(R.string.Send)+" "+ totalPages+" "+resources.getString(R.string.Pages)


        val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
        val currentTime = Calendar.getInstance()

        // Example: a 500 KB file at 3:58 PM falls in 101..1024, so 5 minutes are added, giving
        // "4:03 PM". The next step lowercases this to "4:03 pm".
        when {
            file_size_kb<101 -> {
                currentTime.add(Calendar.MINUTE, 2)
            }
            file_size_kb in 101..1024 -> {
                currentTime.add(Calendar.MINUTE, 5)
            }
            else -> {
                currentTime.add(Calendar.MINUTE, 7)
            }
        }


        val futureTime = sdf.format(currentTime.time)
        // Only the English AM/PM markers are lowercased; other locales' markers pass through
        // unchanged.
        val correctedSDF=futureTime.replace("AM","am").replace("PM","pm")
        Utils.Loge("currentTime", "$futureTime.......$correctedSDF")
        // post only queues the runnable, so the text set below appears first. The runnable then
        // recomputes the same value and repeats every minute.
        updateTime()
        txtSendPages!!.text=sendpage
        txtDeliveryTime!!.text=resources.getString(R.string.estimateDelivery)+" "+correctedSDF

        // Not cancelable, not closed by an outside touch and not draggable, so only the close icon
        // or code can dismiss the sheet.
        actionSheetDialog!!.setCancelable(false)
        actionSheetDialog!!.setCanceledOnTouchOutside(false)
        actionSheetDialog!!.behavior.isDraggable = false
        actionSheetDialog!!.show()

        // Every dismissal, whatever its cause, reports RESULT_CANCELED and finishes the activity.
        actionSheetDialog!!.setOnDismissListener {
            setResult(RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Renders page 0 of the PDF at the given path into a fixed 150x200 bitmap. With a null clip
     * and null transform, the whole page is scaled to fill the bitmap. Returns null when opening
     * the file throws an IOException.
     */
    private fun getBitmap(url: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val renderer =
                PdfRenderer(ParcelFileDescriptor.open(File(url), ParcelFileDescriptor.MODE_READ_ONLY))

            var page: PdfRenderer.Page = renderer.openPage(0)

            bitmap = Bitmap.createBitmap(150, 200, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // The bitmap is filled with white first because page rendering draws only the content
            // and leaves the background transparent.
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(bitmap, 0f, 0f, null)
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            // The page is closed before the renderer, since PdfRenderer allows only one open page
            // and expects it closed before the renderer itself.
            page.close()
            renderer.close()

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bitmap
    }

    /**
     * Shows the delivery estimate using the same size offsets as showActionSheet, then reschedules
     * itself every 60000 ms so the estimate moves with the clock. For example, a small file shows
     * 4:02 at 4:00 and 4:03 one minute later.
     */
    private fun updateTime(){

        timerHandler = Handler(Looper.getMainLooper())
        updater = Runnable {
                val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
                val currentTime = Calendar.getInstance()

                when {
                    file_size_kb<101 -> {
                        currentTime.add(Calendar.MINUTE, 2)
                    }
                    file_size_kb in 101..1024 -> {
                        currentTime.add(Calendar.MINUTE, 5)
                    }
                    else -> {
                        currentTime.add(Calendar.MINUTE, 7)
                    }
                }

                val futureTime = sdf.format(currentTime.time)
                val correctedSDF=futureTime.replace("AM","am").replace("PM","pm")
                txtDeliveryTime!!.text=resources.getString(R.string.estimateDelivery)+" "+correctedSDF
                timerHandler!!.postDelayed(updater!!,60000)
        }
        timerHandler!!.post(updater!!)
    }

    /**
     * Removes the pending runnable so it no longer writes to txtDeliveryTime after the activity is
     * destroyed.
     */
    override fun onDestroy() {
        updater?.let { timerHandler?.removeCallbacks(it) }
        super.onDestroy()
    }

    /**
     * Handles request code 8. If the first result is granted and the device is online,
     * LoginActivity opens with forcelogin_credit set to "yes". A denial or an empty result shows
     * the cannot-access toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {

        when(requestCode){
            8 -> {
                Utils.Loge("here","here")
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if (connection!!.CheckInternet()){
                        val intent = Intent(this, LoginActivity::class.java)
                        intent.putExtra("forcelogin_credit","yes")
                        resultLauncherCodeLogin.launch(intent)
                    }
                    else{
                        Toast.makeText(this,resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                    }
                }
                else{
                    Toast.makeText(this,resources.getString(R.string.cannotAccessGglAcoount),Toast.LENGTH_SHORT).show()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Dispatches taps from the sheet's continue views and from the login dialog views that
     * ShowLogin creates. Those login fields are null until ShowLogin runs, so their branches
     * cannot match before then.
     */
    override fun onClick(v: View) {

        // Both continue views share this branch. The purchase starts only when outbound_products
        // is non-empty; otherwise only the bounce animation plays.
        if(v==relContinuePayment || v== txtCountinue){
            val a = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            relContinuePayment!!.startAnimation(a)
            if (Constant.outbound_products != null && Constant.outbound_products!!.size > 0) {
                purchase_outbound_sub(planposition)
            }
        }
        else if(v===mLogin){
            val a = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            mLogin!!.startAnimation(a)
            mEmail = editEmail!!.text.toString()
            mEmail= mEmail!!.replace(" ", "")
            mPass = editPass!!.text.toString()

            // The email check only requires an "@" and a "." somewhere in the text.
            if (mEmail!!.contains("@") && mEmail!!.contains(".") && mPass!!.isNotEmpty()) {


                if (connection!!.CheckInternet()) {
                    // The password is hashed before callservice, which sends Encpass rather than
                    // the typed text.
                    Encpass = EncryptPass(mPass!!)
                    callservice()
                } else {
                    AlertShowNew(resources.getString(R.string.no_internet),0)
                }
            } else if (mPass!!.isNotEmpty()) {
                AlertShowNew(resources.getString(R.string.v_email),0)
            } else if (mEmail!!.isNotEmpty() || mPass!!.isNotEmpty()) {
                AlertShowNew(resources.getString(R.string.v_password),0)
            } else {
                AlertShowNew(resources.getString(R.string.v_email_password),0)
            }
        }
        else if(v===mGoogle){
            Utils.Loge("Login page Google","Google")
            // Opens the same LoginActivity flow as the permission path, but checks the network
            // with isNetON.
            if(connection!!.isNetON()){
                val intent = Intent(this, LoginActivity::class.java)
                intent.putExtra("forcelogin_credit","yes")
                resultLauncherCodeLogin.launch(intent)
            }
            else{
                Toast.makeText(this,resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
            }
        }
        else if(v===mCancel){
            val a = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            mCancel!!.startAnimation(a)
            hideKeyBoard()
            val intent = Intent()
            intent.putExtra("bought_subscription", true)
            if (!isFinishing) {
                setResult(RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * Receives the BillingCommon result. On RESULT_OK with data it keeps the signature, order id
     * and original JSON for Subscription_Purchase. Other codes are logged and the progress dialog
     * is closed.
     */
    private val resultLauncherSubRequestCode = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

        if (result.resultCode == RESULT_OK) {
            if (result.data != null) {
                paymentsignature = result.data!!.getStringExtra("mSignature")
                orderId = result.data!!.getStringExtra("mOrderId")
                confirmresult = result.data!!.getStringExtra("mOriginalJson")
                val sku = result.data!!.getStringExtra("mSku")

                //AppSFlyer Event
                ApplicationController.appsFlyerEvent(this,mProductPrice,mProductName,orderId!!)

                // The success transaction log is sent before the server has verified the purchase.
                requestListener?.makeRequest_payment_transactionLog(mProductName,
                    Constant.successPurchse, Constant.PaybyGoogle, Constant.PaybySubscription,
                    Constant.ob_price)
                // Verification runs only when the returned sku equals mProductName, ignoring case.
                // A mismatch just closes the progress dialog.
                if (sku.equals(mProductName, ignoreCase = true)) Subscription_Purchase().execute() else {
                    mPaymentProcess?.dismiss()
                }
            } else {
                mPaymentProcess?.dismiss()
            }
        } else if (result.resultCode == 1) {
            sendpurchaselog("Cancel button press")
            mPaymentProcess?.dismiss()
        } else if (result.resultCode == 7) {
            sendpurchaselog("Item Already Owned")
            mPaymentProcess?.dismiss()
        } else if (result.resultCode == 3) {
            mPaymentProcess?.dismiss()

            val a_title_failed = resources.getString(R.string.Oops)
            val a_msg_failed = resources.getString(R.string.addgoogleaccount)
            AlertGoogleAccount(a_title_failed, a_msg_failed)
        } else {
            Utils.Loge("TAG ", "purchase failed")
            sendpurchaselog("Cancel button press")
            mPaymentProcess?.dismiss()
        }
    }

    /**
     * Shows a title and message with an OK button that only dismisses the alert.
     */
    private fun AlertGoogleAccount(title: String, s: String) {

        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(s)
        builder.setPositiveButton( resources.getString(R.string.ok),
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Receives the LoginActivity result. A non-OK result or missing data is ignored and leaves the
     * sheet open.
     */
    private val resultLauncherCodeLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if(result.resultCode == RESULT_OK && result.data!=null) {
            val displayMessageString = result.data!!.getStringExtra("message")
            val titleString = result.data!!.getStringExtra("title")
            val statusString = result.data!!.getStringExtra("error_code")

            // A status of "1" ends the activity with the bought_subscription result. A missing
            // status compares as false.
            if (result.data!!.getStringExtra("status").equals("1", ignoreCase = true)) {
                val intent = Intent()
                intent.putExtra("bought_subscription", true)
                if (!isFinishing) {
                    setResult(RESULT_OK, intent)
                    finish()
                }
            } else if (statusString.equals("1256", ignoreCase = true)) {
                AlertForDisconnect(titleString, displayMessageString)
            } else {

                AlertShow_new(titleString, displayMessageString)
            }
        }
    }

    /**
     * Handles RequestListener replies. It first unwraps the encrypted "data" field, then branches
     * on the task type: 12345 is the purchase reply and 1234567 is the tracking reply. Any other
     * type, such as the 123456 sent by sendpurchaselog, gets no handling beyond the unwrap.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        var response = response

        try {
            // Unwraps in the reverse order of sending: parse the JSON, take "data", URL-decode it,
            // then AES-decrypt it. If the reply has no JSON "data" field, the exception is caught
            // and the raw reply stays in response.
            val dataResp1 = JSONObject(response.trim { it <= ' ' }).getString("data")
            response=URLDecoder.decode(dataResp1, "utf-8")
            response=Utils.aes256Decription(response)
        }
        catch (e: JSONException){
            e.printStackTrace()
        }
        catch (e: UnsupportedEncodingException){
            e.printStackTrace()
        }

        when(int_task_type){
            12345 ->{
                try{
                    // The shared progress dialog is dismissed only when it is showing and the
                    // activity is not finishing. Exceptions from dismiss are swallowed.
                    if(mPaymentProcess!=null){
                        if(mPaymentProcess!!.isShowing){
                            if (!isFinishing) mPaymentProcess!!.dismiss()
                        }
                    }
                }
                catch (e: Exception){
                    e.printStackTrace()
                }
                Utils.Loge("ription", "response $response")

                if(StringUtils.isNotEmpty(response)){
                    try {
                        // A plain "error" reply, compared ignoring case, shows the not-responding
                        // alert; an empty reply shows the technical-problem alert below.
                        if(!response.equals("error",true)){

                            // The server answered, so the pending purchase record that
                            // Subscription_Purchase wrote before sending is cleared.
                            val refer = getSharedPreferences("Pending_Payment", MODE_PRIVATE)
                            val editor1 = refer.edit()
                            editor1.putString("Request_Params_OB", "")
                            editor1.commit()

                            val obj = JSONObject(response)
                            val status = obj.getInt("status")

                            // A status of 1 keeps the whole reply in Constant.outPayWallObject,
                            // because the tracking step that starts next reads its data and
                            // message from it.
                            if(status==1){
                                Constant.outPayWallObject=obj
                                PaywallPurchaseTracking(mProductName!!,"outbound").execute()

                            }else{
                                val messageObj = obj.getJSONObject("message")
                                val desc = messageObj.getString("desc")
                                val title = messageObj.getString("title")
                                Alert_new(title, desc)
                            }
                        } else {
                            val messAge=resources.getString(R.string.not_responding)
                            AlertShow(messAge)
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                else{
                    val messAge=resources.getString(R.string.technical_problem)
                    AlertShow(messAge)
                }
            }

            1234567 -> {

                try{
                    if(mPaymentProcess!=null){
                        if(mPaymentProcess!!.isShowing){
                            if (!isFinishing) mPaymentProcess!!.dismiss()
                        }
                    }
                }
                catch (e: Exception){
                    e.printStackTrace()
                }
                Log.e(TAG, "PayWallPurchaseTracking response $response")
                if (StringUtils.isNotEmpty(response)) {

                    try {
                        if(!response.equals("error", ignoreCase = true)){

                            /*Delete  Payment Action Pending*/
                            val refer = getSharedPreferences("Pending_Payment", MODE_PRIVATE)
                            val editor1 = refer.edit()
                            editor1.putString("Request_Params_OB", "")
                            editor1.commit()

                            val obj = JSONObject(response)

                            // This needs Constant.outPayWallObject from the 12345 branch. It reads
                            // receipt_response from data[0] and the title and description from
                            // that stored object, not from the tracking reply.
                            if(obj.getInt("status")==1) {

                                val dataObject= Constant.outPayWallObject!!.getJSONArray("data").getJSONObject(0)
                                val reciept = dataObject.getString("receipt_response")

                                val messagege_Object= Constant.outPayWallObject!!.getJSONObject("message")
                                val msgbody= messagege_Object.getString("desc")
                                val msgtitle= messagege_Object.getString("title")

                                // Only a "YES" receipt, ignoring case, updates the global
                                // subscription flags, saves the message to preferences and opens
                                // the plan screen. Any other value shows nothing more.
                                if(reciept.equals("YES",true)) {
                                    Constant.is_subscribed = "1"
                                    Constant.sub_cancelled = "0"
                                    Constant.ob_status = "Active"
                                    // Setting is_free_subscribe to "1" makes later sheets use the
                                    // paid wording in showActionSheet.
                                    Constant.is_free_subscribe = "1"
                                    val editor = sp.edit()
                                    editor.putString("login_title", msgtitle)
                                    editor.putString("login_desc", msgbody)
                                    editor.commit()
                                    ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased,"outbound","SendFaxScreen")
                                    Alert_Sub_new(msgtitle, msgbody)
                                }
                            }
                            else {
                                val messagege_Object= obj.getJSONObject("message")
                                val msgbody= messagege_Object.getString("desc")
                                val msgtitle= messagege_Object.getString("title")
                                Alert_new(msgtitle, msgbody)
                            }

                        }
                        else {
                            val messAge=resources.getString(R.string.not_responding)
                            AlertShow(messAge)
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                else{
                    val messAge=resources.getString(R.string.technical_problem)
                    AlertShow(messAge)
                }
            }
        }
    }

    /**
     * Sends the paywall tracking call for the bought product. doInBackground does nothing, so
     * onPreExecute and onPostExecute run back to back on the main thread. The reply comes back
     * through onTaskComplete as task 1234567.
     */
    inner class PaywallPurchaseTracking  constructor(productName :String, purchaseFrom :String) : AsyncTask<Void, Void, Void>() {

        private val productName: String = productName
        private val purchaseFrom: String = purchaseFrom
        override fun onPreExecute() {
            super.onPreExecute()
            Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ")

            // A dialog is created and shown only when mPaymentProcess is still null. Unlike
            // Subscription_Purchase, an existing dismissed dialog is not shown again.
            if(mPaymentProcess==null){

                mPaymentProcess = Dialog(this@NewSendFaxActivity, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
            }
        }

        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ")
            val makeExpireUrl = "https://www.service.example/live/api_v3/paywall_purchase_tracking"
            Log.e(TAG, "PayWallPurchaseTracking: url $makeExpireUrl")

            val map2 = HashMap<String, String>()
            map2["productName"] = productName
            map2["purchaseFrom"] = purchaseFrom
            Log.e(TAG, "PayWallPurchaseTracking params$map2")
            val jsonObject = JSONObject(map2 as Map<*, *>)

            // The plain request JSON is saved under Request_Params_tracking in Pending_Payment
            // before the request is sent.
            val refer = getSharedPreferences("Pending_Payment",MODE_PRIVATE)
            val editor1 = refer.edit()
            editor1.putString("Request_Params_tracking",jsonObject.toString())
            editor1.commit()

            try {
                // The body is AES-encrypted and then URL-encoded into the single "data" parameter,
                // which is the reverse of the unwrap in onTaskComplete.
                val AESEncKey = Utils.aes256Encryption(jsonObject.toString())
                val encoded_response= URLEncoder.encode(AESEncKey,"utf-8")
                val params = HashMap<String, String>()
                params["data"] = encoded_response
                Utils.Loge("Subscription_params", "" + params)

                // When offline, it shows a toast and closes the progress dialog; the tracking call
                // is not retried here.
                if(connection!!.CheckInternet()){
                    requestListener!!.makeRequest_with_header(Constant.Post, makeExpireUrl, params, 1234567)
                }
                else{
                    Toast.makeText(this@NewSendFaxActivity,resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                    try{
                        if(mPaymentProcess!=null){
                            if(mPaymentProcess!!.isShowing){
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    }
                    catch (e: Exception){
                        e.printStackTrace()
                    }

                }

            }
            catch (e: UnsupportedEncodingException){
                e.printStackTrace()
            }


        }
    }

    /**
     * Starts a subscription purchase for the product at the given index. It records the product id
     * and price, shows the progress dialog, logs the start and launches BillingCommon, whose
     * result arrives at resultLauncherSubRequestCode.
     */
    private fun purchase_outbound_sub(position: Int) {

        if (connection!!.isOnline) {
            try {
                // The position must be a valid index. An out-of-range index throws, and the catch
                // at the end only prints the stack trace.
                mProductName =Constant.outbound_products!!.get(position).id
                mProductPrice = Constant.outbound_products!!.get(position).price
                mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
                // The eVarientProduct id is swapped for dVarientProduct before logging and
                // billing, so the billing result's sku is checked against the swapped id.
                if (mProductName.equals(Constant.eVarientProduct, ignoreCase = true)) mProductName = Constant.dVarientProduct
                Utils.Loge("Outbound_Product", ": $mProductName" )
                requestListener?.makeRequest_payment_transactionLog(
                    mProductName,
                    Constant.startPurchase, Constant.PaybyGoogle, Constant.PaybySubscription,
                    Constant.ob_price)
                // Billing is asked for purchaseItem mProductName with purchaseType "subs".
                val intent_sub = Intent(this, BillingCommon::class.java)
                intent_sub.putExtra("purchaseItem", mProductName)
                intent_sub.putExtra("purchaseType", "subs")
                resultLauncherSubRequestCode.launch(intent_sub)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val alertMessage=resources.getString(R.string.not_responding)
            AlertShow(alertMessage)
        }
    }

    /**
     * Shows a title and message with an OK button. Any exception thrown by show() is caught and
     * ignored.
     */
    fun Alert_new(title: String?, msg: String?) {

            val builder = AlertDialog.Builder(this)
            builder.setTitle(title)
            builder.setMessage(msg)
            builder.setPositiveButton( resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
            val alertDialog = builder.create()
            try { alertDialog.show() } catch (e: java.lang.Exception) {}

    }

    /**
     * Opens PlanActiveScreen for the outbound plan with plan_duration "1". When that screen
     * returns, resultLauncher2255 finishes this activity with bought_subscription.
     */
    fun Alert_Sub_new(title: String?, msg: String?) {

        val intent = Intent(this, PlanActiveScreen::class.java)
        intent.putExtra("planname", "outbound")
        intent.putExtra("plan_duration", "1")
        resultLauncher2255.launch(intent)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        if (!IsLoggedin){

            builder.setPositiveButton(
                resources.getString(R.string.continue1)
            ) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(this, ForceLoginActivity::class.java)
                Constant.isfromHome = true
                resultLauncher2255.launch(intent)
            }
        } else {

            builder.setPositiveButton( resources.getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                    val intent = Intent()
                    intent.putExtra("bought_subscription", true)
                    setResult(RESULT_OK, intent)
                    finish()

            }
        }

    }

    /**
     * Runs for any result code from PlanActiveScreen or ForceLoginActivity, cancel included. It
     * resets Constant.isfromHome and ends this activity with RESULT_OK and bought_subscription
     * true.
     */
    private val resultLauncher2255 = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        Constant.isfromHome = false
        val intent = Intent()
        intent.putExtra("bought_subscription", true)
        if (!isFinishing) {
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Builds the non-cancelable email and password login dialog. It wires the login, cancel and
     * image views to onClick, which compares the tapped view against these fields.
     */
    private fun ShowLogin() {

        mLogingDialog = Dialog(this, R.style.loginDialog)
        mLogingDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mLogingDialog!!.setContentView(R.layout.custom_login_dialog)
        mLogingDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mLogingDialog!!.setCancelable(false)
        mLogin = mLogingDialog!!.findViewById(R.id.btn_login)
        mCancel = mLogingDialog!!.findViewById(R.id.btn_cancel)
        mTitle = mLogingDialog!!.findViewById(R.id.txtTitle)
        mSubTitle = mLogingDialog!!.findViewById(R.id.txtSubTitle)
        mLogin!!.setOnClickListener(this)
        mCancel!!.setOnClickListener(this)

        editEmail = mLogingDialog!!.findViewById<View>(R.id.subject_email) as EditText
        editEmail!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
        editPass = mLogingDialog!!.findViewById<View>(R.id.subject_passsword) as EditText
        mGoogle = mLogingDialog!!.findViewById<View>(R.id.im_google) as ImageView
        mGoogle!!.setOnClickListener(this)
        mTitle!!.text=resources.getString(R.string.outbound_activated)
        mSubTitle!!.text=resources.getString(R.string.outbound_login)

        editEmail!!.addTextChangedListener (object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Strips every space as it is typed. The watcher is removed before setText so it does
            // not run again on its own change, and the cursor is moved to the end. For example,
            // typing "a b" leaves "ab".
            override fun afterTextChanged(editable: Editable) {
                val template = editable.toString()
                if (template.contains(" ")) {
                    editEmail!!.removeTextChangedListener(this)
                    val newString: String = template.replace(" ".toRegex(), "")
                    editEmail!!.setText(newString)
                    editEmail!!.setSelection(newString.length)
                    editEmail!!.addTextChangedListener(this)
                }
            }
        })
        mLogingDialog!!.show()
    }

    /**
     * Reports a billing outcome such as a cancel as task 123456, with payment_for
     * "free_subscription" and the current mProductName. onTaskComplete has no branch for this task
     * type.
     */
    private fun sendpurchaselog(status: String) {
        val map = HashMap<String, String?>()
        map["local_receipt_status"] = status
        map["payment_by"] = Constant.PaybyGoogle
        map["payment_for"] = "free_subscription"
        map["sandbox"] = "0"
        map["product_name"] = mProductName
        map["transaction_log"] = "1"
        val jsonObject = JSONObject(map as Map<*, *>)
        try {
            val AESEncKey = Utils.aes256Encryption(jsonObject.toString())
            val encoded_response= URLEncoder.encode(AESEncKey, "utf-8")

            val params = HashMap<String, String>()
            params["data"] = encoded_response

            // A missing RequestListener is recreated so the log is still sent.
            if (requestListener!=null){
                requestListener!!.makeRequest_with_header(
                    Constant.Post,
                    "https://www.service.example/live/api_v3/user/verify_payment",
                    params,
                    123456)
            }
            else{
                requestListener = RequestListener(this)
                requestListener!!.makeRequest_with_header(
                    Constant.Post,
                    "https://www.service.example/live/api_v3/user/verify_payment",
                    params,
                    123456)
            }
        }
        catch (e:UnsupportedEncodingException){
            e.printStackTrace()
        }

    }

    /**
     * Shows a message with only an OK button that dismisses it.
     */
    private fun AlertShow (msgAlertShow:String){

        val builder = AlertDialog.Builder(this)
        builder.setMessage(msgAlertShow)
            .setPositiveButton( resources.getString(R.string.ok)
            ) { dialog, id -> dialog.dismiss() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Offers to unlink devices. Cancel only dismisses the dialog; the disconnect button dismisses
     * it and calls DisconnectingDevices.
     */
    private fun AlertForDisconnect(title:String?, msg:String?){
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setNegativeButton(
            resources.getString(R.string.Inbound_pkg_cancel)) { dialog, id -> dialog.dismiss() }
            .setPositiveButton(
            resources.getString(R.string.disconnect_devices)) { dialog, id ->
            dialog.dismiss()
            DisconnectingDevices()
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Loading popup for the unlink request. Both the success and error listeners dismiss it.
     */
    var pd: Dialog? = null
    /**
     * Shows a loading popup and sends Constant.unlink_device_list as one comma-joined value. The
     * list's toString is stripped of brackets and spaces, so [a, b] becomes "a,b".
     */
    private fun DisconnectingDevices() {

        pd = Dialog(this)
        pd!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        pd!!.setContentView(R.layout.custom_loading_poup)
        pd!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val progress_text = pd!!.findViewById<View>(R.id.text_progress) as TextView
        progress_text.text=resources.getString(R.string.loading_disconnect)
        pd!!.setCanceledOnTouchOutside(false)
        pd!!.show()

        Utils.Log("URL", "URL", "https://www.service.example/live/api_v3/user/device_unlink")

        val params = HashMap<String, String>()
        val unlinkids = Constant.unlink_device_list.toString()
        Utils.Loge("unlink_device_list",unlinkids.replace("[","").replace("]","").replace(" ",""))
        params["unlink_ids"] = Constant.unlink_device_list.toString().replace("[","").replace("]","").replace(" ","")
        Utils.Log("user/device_unlink", "Params", "$params")
        makeStringReq_disconnect_service(Constant.Post, "https://www.service.example/live/api_v3/user/device_unlink", params)
    }

    /**
     * Sends the device-unlink request with Volley. It uses Utils.Unlink_header for headers and
     * params1 as the form body. In both the success and error cases it clears the stored unlink
     * state.
     */
    fun makeStringReq_disconnect_service(
        method: Int,
        url: String?,
        params1: Map<String, String>
    ) {
        // This map stays empty. It is only passed to the error log, because the body comes from
        // params1.
        val params: MutableMap<String, String> = HashMap()
        val activity = this
        val request: StringRequest = object : StringRequest(method, url, Response.Listener<String> { strResult ->

            var strResult = strResult
            /*=======decrypt======*/
            try {
                val dataResp = strResult
                val jsonObject = JSONObject(dataResp)
                val dataResp1 = jsonObject.getString("data")
                strResult=URLDecoder.decode(dataResp1, "utf-8")
                strResult=Utils.aes256Decription(strResult)
            }
            catch (e: JSONException){
                e.printStackTrace()
            }
            catch (e: UnsupportedEncodingException){
                e.printStackTrace()
            }
            Utils.Log("user/device_unlink", "Response", strResult)
            // The popup is dismissed and the unlink list, auth key and user id are cleared before
            // the reply is parsed. A second attempt therefore needs a new 1256 login reply to
            // refill them.
            if (activity.pd != null) if (activity.pd!!.isShowing) activity.pd!!.dismiss()
            Constant.unlink_device_list.clear()
            Constant.unlink_auth_key=""
            Constant.unlink_user_id=""

            try {

                val obj = JSONObject(strResult)
                val messageObj = obj.getJSONObject("message")
                val status = obj.getInt("status")
                val title = messageObj.getString("title")
                val desc = messageObj.getString("desc")
                // The reply's status is read but not checked, so the returned title and
                // description are shown whether or not the unlink succeeded.
                activity.AlertShow_new( title, desc)

            }
            catch (e: JSONException){
            }
        },
            Response.ErrorListener { error ->
                Constant.unlink_device_list.clear()
                Constant.unlink_auth_key=""
                Constant.unlink_user_id=""
                if (activity.pd != null) if (activity.pd!!.isShowing) activity.pd!!.dismiss()
                // Builds a log line from the HTTP status, the message and the error text. For
                // example, status 500 with message m gives "500, m, " followed by the error's
                // string form.
                var errorlog1 = ""
                VolleyLog.d("TAG", "Error: " + error.message)

                Toast.makeText(activity,activity.resources.getString(R.string.something), Toast.LENGTH_SHORT).show()

                if(error != null){
                    if(error.networkResponse!=null)
                        errorlog1=errorlog1 + error.networkResponse.statusCode
                    if(error.message!=null)
                        errorlog1=errorlog1+", "+error.message
                    errorlog1=errorlog1+", "+error
                }

                Utils.makeRequestErrorLog(1,url,params,errorlog1,activity)

            }) {
            override fun getParams(): Map<String, String> = params1

            override fun getHeaders(): Map<String, String> = Utils.Unlink_header()
        }
        request.setShouldCache(false)
        // Volley allows 120000 ms for the first attempt and up to 3 retries. A backoff multiplier
        // of 1.0 doubles the timeout on each retry: 120000, then 240000, then 480000.
        request.setRetryPolicy(DefaultRetryPolicy(120000, 3, 1.0f))
        ApplicationController.getInstance()?.addToRequestQueue(request)
    }

    /**
     * Shows a title and message with an OK button that only dismisses the alert.
     */
    private fun AlertShow_new(title: String?, msg: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ -> dialog.dismiss() }
        val alertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Shows a message alert. A dismiss value of 1 first starts GetFaxNumber, as a foreground
     * service from API 26 on. Every call in this class passes 0.
     */
    private fun AlertShowNew(msgAlertShow:String , dismiss:Int){


        if (dismiss == 1){

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java))
            else
                startService(Intent(this, GetFaxNumber::class.java))
        }

        val builder = AlertDialog.Builder(this)
        // A message containing the success_logon text opens Home in a cleared new task and shows
        // no alert.
        if(msgAlertShow.contains(resources.getString(R.string.success_logon))){
            Constant.CallHomeServices = true
            val intent = Intent(this, Home::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("fromlogin","yes")
            startActivity(intent)
        }
        else{
            builder.setMessage(msgAlertShow)
                .setPositiveButton( resources.getString(R.string.ok)
                ) { dialog, id -> dialog.dismiss() }
        }
        // Only the exact five_device text, ignoring case, adds the unlink button, and that button
        // just dismisses the alert.
        if(msgAlertShow.equals(resources.getString(R.string.five_device),true)){
            builder.setNegativeButton(
                    resources.getString(R.string.unlinkedapp)
            ) { dialog, id -> dialog.dismiss() }
        }
        val alert = builder.create()
        // The alert is shown only while the activity is not finishing and the message is not the
        // success text.
        if (!isFinishing) {
            if(!msgAlertShow.contains(resources.getString(R.string.success_logon)))
                alert.show()
        }
    }

    /**
     * Returns the MD5 digest of the password's UTF-8 bytes as 32 lowercase hex characters. If the
     * algorithm is unavailable, it returns "".
     */
    private fun EncryptPass(password:String):String {

        try{
            val digest= MessageDigest.getInstance("MD5")
            digest.update(password.toByteArray(charset("UTF-8")))
            val messageDigest=digest.digest()

            val hexString = StringBuffer()
            for(i in messageDigest.indices){
                // Masking with 0xFF turns a signed byte into 0..255, and padding keeps two digits
                // per byte. For example, byte -1 gives "ff" and byte 5 gives "5", which is padded
                // to "05".
                var h=Integer.toHexString(0xFF and messageDigest[i].toInt())
                while (h.length<2)
                    h="0"+h
                hexString.append(h)

            }

            val EncpPass=hexString.toString()
            return EncpPass
        }
        catch (e: NoSuchAlgorithmException){
            e.printStackTrace()
        }
        return ""

    }

    /**
     * Saves the entered email and password to preferences, shows a loading popup and sends the
     * sign-in request with the hashed password. The reply is handled by
     * makeStringReq_callservice(String).
     */
    fun callservice() {


        val prefsEditor = sp.edit()
        prefsEditor.putString("Username", mEmail)
        prefsEditor.putString("Password", mPass)
        prefsEditor.commit()

        //progressDialog
        dialog2 = Dialog(this)
        dialog2!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog2!!.setContentView(R.layout.custom_loading_poup)
        dialog2!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val progress_text = dialog2!!.findViewById<View>(R.id.text_progress) as TextView
        progress_text.text=resources.getString(R.string.loading_login)
        dialog2!!.setCanceledOnTouchOutside(false)
        dialog2!!.show()

        Utils.Log("URL", "URL", "https://www.service.example/live/api_v3/user/sign_in")

        // An empty registration key is filled from the stored token. If that is also empty or
        // missing, it is set to "".
        if(StringUtils.isEmpty(Constant.REGISTRATION_KEY)){
            Constant.REGISTRATION_KEY = sp.getString(Constant.PREFS_GCM_TOKEN, "")
            if(StringUtils.isEmpty(Constant.REGISTRATION_KEY))
                Constant.REGISTRATION_KEY =""
        }

        // An empty time zone defaults to America/New_York.
        if(StringUtils.isEmpty(Constant.countrytimezone)){
            Constant.countrytimezone = "America/New_York"
        }
        val params = HashMap<String, String?>()
        params["email"] = mEmail
        params["password"] = Encpass
        params["login_by"] = "iFax2"
        // The password entry is filtered out before the parameters are logged.
        Utils.Log("user/sign_in", "Params", "${params.filterKeys { it != "password" }}")
        @Suppress("UNCHECKED_CAST")
        makeStringReq_callservice( Constant.Post, "https://www.service.example/live/api_v3/user/sign_in", params as Map<String, String>)
        try {
            // udid_key is written after the request is queued, and only when Fax.deviceIMEI is
            // non-null. Any exception here is ignored.
            if (Fax.deviceIMEI!=null){
                val editor3 = sp.edit()
                editor3.putString("udid_key", Fax.deviceIMEI)
                editor3.commit()
            }
        }
        catch (e:Exception){}
    }

    /**
     * Sends the sign-in request with Volley. The success body goes to the String overload; on
     * error it closes the loading popup, shows a toast and logs the failure.
     */
    fun makeStringReq_callservice(method: Int, url: String?, params1: Map<String, String>?) {
        // This empty map serves as the request headers and as the parameters in the error log.
        val params: MutableMap<String, String> = HashMap()
        val request: StringRequest = object : StringRequest(method, url, Response.Listener<String> { strResult ->
            Utils.Log("user/sign_in", "Response", strResult)
            makeStringReq_callservice(strResult)
        },
            Response.ErrorListener { error ->
                VolleyLog.d("TAG", "Error: " + error.message)
                if (dialog2 != null) if (dialog2!!.isShowing) dialog2!!.dismiss()
                // When a connection is reported, the toast says not responding; otherwise it shows
                // the generic something-went-wrong text.
                if (connection!!.CheckInternet())
                    Toast.makeText(this@NewSendFaxActivity, resources.getString(R.string.not_responding), Toast.LENGTH_SHORT).show() else Toast.makeText(this@NewSendFaxActivity,resources.getString(R.string.something), Toast.LENGTH_SHORT).show()

                var errorlog1 = ""
                if (error != null) {
                    if (error.networkResponse != null)
                        errorlog1 = errorlog1 + error.networkResponse.statusCode
                    if (error.message != null)
                        errorlog1 = errorlog1 + ", " + error.message
                    errorlog1 = "$errorlog1, $error"
                }

                Utils.makeRequestErrorLogLogin(1, url, params, errorlog1, "NewSendFaxActivity", this@NewSendFaxActivity)
            }) {
            override fun getParams(): Map<String, String>? = params1

            override fun getHeaders(): Map<String, String> = params
        }
        request.setShouldCache(false)
        request.setRetryPolicy(DefaultRetryPolicy(120000, 3, 1.0f))
        ApplicationController.getInstance()?.addToRequestQueue(request)
    }

    /**
     * Unwraps the sign-in reply and closes the loading popup. On status 1 it stores the account
     * and finishes; otherwise it shows the disconnect offer or an error alert.
     */
    private fun makeStringReq_callservice(strResult: String) {
        var strResult = strResult
        /*=======decrypt======*/
        try {
            val dataResp = strResult
            val jsonObject = JSONObject(dataResp)
            val dataResp1 = jsonObject.getString("data")
            strResult=URLDecoder.decode(dataResp1, "utf-8")
            strResult=Utils.aes256Decription(strResult)
        }
        catch (e: JSONException){
            e.printStackTrace()
        }
        catch (e: UnsupportedEncodingException){
            e.printStackTrace()
        }
        Utils.Loge("reponse", "response is:$strResult")

        dialog2?.let {
            if (it.isShowing) it.dismiss()
        }

        if (strResult.isNotEmpty()) {
            // Only the exact string "error" shows the generic failure alert.
            if (strResult == "error") {
                if(!this.isFinishing){
                    AlertShowNew(resources.getString(R.string.something),0)
                }
            } else {

                try {
                    val obj = JSONObject(strResult)
                    val messageobject = obj.getJSONObject("message")
                    val mainobject = obj.getInt("status")
                    val title = messageobject.getString("title")
                    val desc = messageobject.getString("desc")

                    // status 1 means the login succeeded
                    if (mainobject == 1) {

                        // On success, the GetFaxNumber service starts, as a foreground service
                        // from API 26 on, and a Getfaxmessage is created with this activity.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            ContextCompat.startForegroundService(this, Intent(this, GetFaxNumber::class.java))
                        else
                            startService(Intent(this, GetFaxNumber::class.java))

                        Getfaxmessage(this@NewSendFaxActivity)
                        /*======Read user id, auth key and credits*/
                        val jsonArray = obj.getJSONArray("data")
                        // Each element of "data" overwrites GUID, auth_key and credit, so the last
                        // element wins. An empty array leaves credit at "0" and the globals
                        // unchanged.
                        val size = jsonArray.length()
                        var credit:String="0"
                        (0 until size).forEach { i ->
                            val dataObject = jsonArray.getJSONObject(i)
                            Constant.GUID = dataObject.getString("user_id")
                            Constant.auth_key = dataObject.getString("auth_key")
                            credit = dataObject.getString("credits")
                        }

                        cfun!!.StoreEmail(mEmail, Encpass, this@NewSendFaxActivity)
                        val editor = sp.edit()
                        editor.putString("Social_login", "false")
                        editor.commit()

                        // The credit goes to USER_CREDIT when the faxisloggedin flag is set, and
                        // to USER_CREDIT_WITHOUT_LOGIN otherwise.
                        if (sp.getBoolean("faxisloggedin", false))
                            Constant.USER_CREDIT = credit
                        else
                            Constant.USER_CREDIT_WITHOUT_LOGIN = credit


                        val intent = Intent()
                        intent.putExtra("bought_subscription", true)
                        // The login dialog is closed and the activity finishes with
                        // bought_subscription only while it is not already finishing.
                        if (!isFinishing) {
                            setResult(RESULT_OK, intent)
                            mLogingDialog?.dismiss()
                            finish()
                        }

                    }
                    else {
                        // Each failure element is handled on its own. Error code 1256 stores the
                        // unlink user, auth key and device ids and opens the disconnect offer; any
                        // other code shows the returned title and message.
                        val jsonArray = obj.getJSONArray("data")
                        val size = jsonArray.length()

                        (0 until size).forEach { i ->
                            val dataobj = jsonArray.getJSONObject(i)
                            if(dataobj.getString("error_code").equals("1256",true)){

                                Constant.unlink_user_id=dataobj.getString("user_id")
                                Constant.unlink_auth_key=dataobj.getString("auth_key")

                                val jsonArray1 = dataobj.getJSONArray("devices")
                                val size1 = jsonArray1.length()
                                (0 until size1).forEach { j ->
                                    val dataObject = jsonArray1.getJSONObject(j)
                                    // Device ids are appended, and only the disconnect request's
                                    // listeners clear the list.
                                    Constant.unlink_device_list.add(dataObject.getString("device_id"))
                                }
                                AlertForDisconnect(title, desc)
                            } else{
                                AlertShow_new(title, desc)
                            }
                        }


                    }
                }
                catch (e: JSONException) {
                    // Malformed JSON sets result to "" and shows no alert, although the loading
                    // popup was already closed above.
                    result = ""
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Hides the soft keyboard from the focused view, the email field and the password field. Each
     * call has its own try, so a null focus or a field that was never built does not skip the
     * others.
     */
    private fun hideKeyBoard() {
        try {
            val mInputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            mInputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            val mInputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            mInputMethodManager.hideSoftInputFromWindow(editEmail!!.windowToken, 0)

        } catch (e: Exception) {
         e.printStackTrace()
        }

        try {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editPass!!.windowToken, 0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the billing receipt to the purchase endpoint as task 12345. doInBackground does
     * nothing, so both halves run on the main thread and onTaskComplete handles the reply.
     */
    inner class Subscription_Purchase : AsyncTask<Void?, Void?, Void?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // The shared progress dialog is created when null, or shown again if it exists but was
            // dismissed.
            if(mPaymentProcess==null){

                mPaymentProcess = Dialog(this@NewSendFaxActivity, R.style.AppTheAppBaseTheme11)
                mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
                mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                mPaymentProcess!!.setCancelable(false)
                mPaymentProcess!!.show()
            }
            else{
                if(!mPaymentProcess!!.isShowing){
                    mPaymentProcess!!.show()
                }

            }
            Utils.Loge("GooglePurchase: ", "-------------------" + "\n onPreExecute")
        }

        override fun doInBackground(vararg params: Void?): Void? {
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            Utils.Loge("GooglePurchase: ","-------------------"+"\n onPostExecute")
            val params = HashMap<String, String?>()
            var bytes = ByteArray(0)
            try {
                // confirmresult must already be set by the billing result. Only the encoding
                // exception is caught here.
                bytes = confirmresult!!.toByteArray(charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            // URL_SAFE uses '-' and '_' in place of '+' and '/'. Without NO_WRAP, the output also
            // keeps line breaks.
            val base64 = Base64.encodeToString(bytes, Base64.URL_SAFE)
            params["signed_data"] = base64
            params["signature"] = paymentsignature
            params["payment_by"] = Constant.PaybyGoogle
            params["product_name"] = mProductName
            params["payment_for"] = Constant.PaybySubscription
            params["transaction_id"] = orderId
            params["sandbox"] = "0"
            Utils.Loge("Subscription_params", "" + params)
            val jsonObject = JSONObject(params as Map<*, *>)

            // The plain request JSON is saved as the pending purchase under Request_Params_OB
            // before sending. onTaskComplete clears it once any non-error reply arrives.
            val refer = getSharedPreferences("Pending_Payment", MODE_PRIVATE)
            val editor1 = refer.edit()
            editor1.putString("Request_Params_OB", jsonObject.toString())
            editor1.commit()

            try {
                val AESEncKey = Utils.aes256Encryption(jsonObject.toString())
                val encoded_response= URLEncoder.encode(AESEncKey, "utf-8")

                val params = HashMap<String, String>()
                params["data"] = encoded_response

                Utils.Loge("Subscription_params", "" + params)
                // When offline, it shows a toast and closes the dialog. The pending record written
                // above is left in place.
                if(connection!!.CheckInternet()){
                    // A missing RequestListener is recreated so the purchase request is still
                    // sent.
                    if (requestListener!=null){
                        requestListener!!.makeRequest_with_header(
                            Constant.Post,
                            "https://www.service.example/live/api_v3/outbound/purchase_subscription",
                            params,
                            12345)
                    }
                    else{
                        requestListener = RequestListener(this@NewSendFaxActivity)
                        requestListener!!.makeRequest_with_header(
                            Constant.Post,
                            "https://www.service.example/live/api_v3/outbound/purchase_subscription",
                            params,
                            12345)
                    }
                }
                else{
                    Toast.makeText(this@NewSendFaxActivity,resources.getString(R.string.no_internet),Toast.LENGTH_SHORT).show()
                    try{
                        if(mPaymentProcess!=null){
                            if(mPaymentProcess!!.isShowing){
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    }
                    catch (e: Exception){
                        e.printStackTrace()
                    }

                }

            }
            catch (e:UnsupportedEncodingException){
                e.printStackTrace()
            }
        }
    }



}
