/*
 * Shows the credit packages a user can buy after sending a fax, and runs the purchase through
 * receipt verification and credit update. Packages come from the "credit_packages" argument JSON
 * or from an encrypted price_list request (task 101). Their names go to GetProductPrice (request
 * 1111), and that result builds the grid adapter. Continue routes on the Constant.credit_* flags
 * either to CreditCard_Payment or to BillingCommon. A BillingCommon result leads to verify_payment
 * (SENDFAXVERIFICATION) and then purchase tracking (12345678), which stores the new credits and
 * finishes the host activity. Every server reply arrives in onTaskComplete, keyed by task number,
 * and the handlers share lists, selected_position, mPaymentProcess and the purchase fields.
 */
package fax.app.Fragments

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.google.gson.Gson

import fax.app.Adapter.NewCreditPackageAdapter
import fax.app.ApplicationController
import fax.app.BillingCommon
import fax.app.Classes.GetCreditPojo
import fax.app.Classes.Product_list
import fax.app.Constant
import fax.app.CreditCard_Payment
import fax.app.ExpandableHeightGridView
import fax.app.ForceLoginActivity
import fax.app.SocialLogin
import fax.app.Home
import fax.app.MyBounceInterpolator
import fax.app.R
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.GetProductPrice
import fax.app.common.RequestListener
import fax.app.databases.DBAdapter
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements APITaskListener so that RequestListener(this) can deliver server replies to
 * onTaskComplete. It listens to grid item taps through OnItemClickListener and to both Continue
 * views through OnClickListener.
 */
class CreditPackgesAfterSendFax : Fragment(), APITaskListener, AdapterView.OnItemClickListener, View.OnClickListener {
    var mCountryPrefs: SharedPreferences? = null
    /**
     * Filled in init by getCoutryId. It is sent as country_id, saved under "countryId" after a
     * price list reply and returned to the caller in the result intent. While it is empty, retry
     * and the status-0 path of task 102 do not reload packages.
     */
    var countryId = ""
    var mContext: Context? = null
    var ctx: Context? = null
    var TAG = "Credit purchase screen"

    /**
     * Comes from the fragment arguments and is sent as require_credits in the price_list request.
     * credit_packages is read from the arguments only when this value is non-null.
     */
    var required_credits : String? =null
    /**
     * Loading overlay inflated from the ViewStub. getCredit, call_price_list and onTaskComplete
     * show and hide it.
     */
    var importPanel: View? = null
    lateinit var pbProcessing: ProgressBar
    lateinit var text_progress: TextView
    var actionbarMenu: Menu? = null
    private var newCreditPackageAdapter: NewCreditPackageAdapter? = null
    /**
     * Packages in the order parsed. Grid positions, selected_position and the names sent to
     * GetProductPrice all index into this list, and each server reload replaces it with a new
     * list.
     */
    var lists = ArrayList<Product_list>()
    lateinit var gridView: ExpandableHeightGridView
    /**
     * Request code used by CallLogin. A RESULT_OK for it only sets the "faxisloggedin" preference.
     */
    val REQUEST_CODE_LOGIN = 110
    /**
     * Request code for the BillingCommon purchase screen started in paybyGoogle.
     */
    val BUY_REQUEST_CODE = 43211
    /**
     * Task number for verify_payment requests. It is also used to pick the matching branch in
     * onTaskComplete.
     */
    val SENDFAXVERIFICATION = 122
    /**
     * One blocking progress dialog shared by the purchase steps. paybyGoogle replaces it,
     * SendFaxPaymentInfo reuses it, and each reply handler or offline branch dismisses it.
     */
    var mPaymentProcess: Dialog? = null
    var requestListener: RequestListener? = null
    /**
     * paymentsignature, confirmresult and OrderId are filled from the BillingCommon result extras
     * before google_credit_purchase reads them.
     */
    var paymentsignature: String? = null
    var confirmresult: String? = null
    var OrderId: String? = null
    /**
     * SKU of the package passed to paybyGoogle. The returned mSku must match it, ignoring case,
     * before verification is sent.
     */
    var credit_product: String? = null
    /**
     * Set only in the PayPal-only branch of onClick. When it is non-empty it is preferred over
     * credit_product as the product name sent to purchase tracking.
     */
    var product_credit: String? = null
    var credit_amount: String? = null
    var IsLoggedin: Boolean = false
    var dialog: AlertDialog? = null
    var scroll: ScrollView? = null


    /**
     * Starts at 0, so Continue buys the first package if no grid item was tapped.
     */
    var selected_position: Int = 0
    /**
     * Amount of the selected package as a string. sendfaxReceiptVerification sends it as "amount".
     */
    var Price_credit: String = ""
    var Paypal: String = "paypal"

       /**
        * JSON array of packages passed in through newInstance. When it is empty or null, getCredit
        * asks the server instead.
        */
       var credit_packages : String?=""


    var connection: CheckInternetConnection? = null
    lateinit var sp: SharedPreferences
    var cfun: CreateFunction? = null
    lateinit var continue_rel : RelativeLayout
    lateinit var credit_continue : TextView
    lateinit var mainView: LinearLayout
    lateinit var bottom_continue: RelativeLayout


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // credit_packages is taken only when required_credits is present. Otherwise it stays "",
        // and getCredit goes straight to call_price_list.
        if (arguments != null) {
            if (requireArguments().getString("required_credits") != null) {
                required_credits = requireArguments().getString("required_credits")
                credit_packages = requireArguments().getString("credit_packages")
            }

        }


    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_credit_packges_after_send_fax, container, false)
        // The stub can be inflated only once, so importPanel keeps the single inflated overlay for
        // later visibility changes.
        importPanel = view.findViewById<ViewStub>(R.id.stub_import).inflate()
        connection = CheckInternetConnection(activity)
        mCountryPrefs = requireActivity().getPreferences(Context.MODE_PRIVATE)
        scroll = view.findViewById(R.id.scroll) as ScrollView?
        cfun = CreateFunction(activity)

        try {
            // If this constructor throws, requestListener stays null. paybyGoogle builds a
            // replacement when it finds none.
            requestListener = RequestListener(this)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // init calls getCredit, which needs connection, requestListener and importPanel, so it has
        // to run after they are set.
        init(view)
        return view
    }

    private fun init(view: View) {
        DecimalFormat("0.00").maximumFractionDigits = 2

        ctx = view.context
        // isExpanded lets the grid size itself to all its items inside the surrounding ScrollView.
        // isFocusable false keeps the grid from taking focus.
        gridView= view.findViewById<ExpandableHeightGridView>(R.id.list)
        gridView.onItemClickListener = this
        gridView.isExpanded = true
        gridView.isFocusable = false

        mainView = view.findViewById(R.id.mainView)
        bottom_continue = view.findViewById(R.id.bottom_continue)
        credit_continue = view.findViewById(R.id.credit_continue)
        continue_rel = view.findViewById(R.id.continue_rel)

        continue_rel.setOnClickListener(this)
        credit_continue.setOnClickListener(this)
        pbProcessing = view.findViewById(R.id.pbProcessing)

        // Keep the content clear of the bottom continue bar
        bottom_continue.viewTreeObserver
                .addOnGlobalLayoutListener {
                    // The listener fires on every layout pass, so the padding follows any change
                    // in the bar's height. For example, a 168 px bar gives 168 px of bottom
                    // padding.
                    mainView.setPadding(0, 0, 0, bottom_continue.height)
                }


        // A zero-duration animation moves the bar up by 7 dp at once. At density 3.0 that is −21
        // px.
        pbProcessing.animate().withLayer().yBy(-7 * resources.displayMetrics.density).setDuration(0).start()
        pbProcessing.getIndeterminateDrawable().setColorFilter(resources.getColor(R.color.faxBlue), PorterDuff.Mode.SRC_IN)
        pbProcessing.getProgressDrawable().setColorFilter(resources.getColor(R.color.faxBlue), PorterDuff.Mode.SRC_IN)

        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        // Read again before each verification and after tracking, because a login that finishes
        // during this screen changes the stored flag.
        IsLoggedin = sp.getBoolean("faxisloggedin", false)

        text_progress = importPanel!!.findViewById(R.id.text_progress)
        text_progress.setTextColor(resources.getColor(R.color.white))

        // Packages load only when a country id is found in the database or in Constant.countryId.
        countryId = getCoutryId(Constant.CountryName)
        if (StringUtils.isNotEmpty(countryId))
        {
            getCredit(countryId)
        }
    }

    /**
     * Applies a text appearance style and, unless color is the value 1, a color resource on top of
     * it. Below Android 6.0 it uses the Context overload of setTextAppearance, and from 6.0 on the
     * single-argument one.
     */
    fun foratablet(tv: TextView, color: Int, appearence: Int) {
        val context = mContext ?: activity
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv.setTextAppearance(context, appearence)
            if (color != 1) {
                tv.setTextColor(resources.getColor(color))
            }
        } else {// version 6.0
            tv.setTextAppearance(appearence)

            if (color != 1) { // no color for this
                tv.setTextColor(ContextCompat.getColor(context!!, color))
            }
        }
    }
    /**
     * The attached context is kept in mContext. Dialog builders, retry and isTablet prefer it over
     * activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        Utils.Loge("on Cycle", "onAttach")
        mContext = context
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Runs only while the fragment is attached. Argument packages are parsed with the keys name,
     * price, credits and price_per_page. If the argument is empty, yields no entries or has bad
     * JSON, the request goes to the server instead. When entries exist, the names go to
     * GetProductPrice.
     */
    private fun getCredit(countryId: String) {
        if (isAdded) {
            importPanel!!.setVisibility(View.GONE)
            if (credit_packages != null && credit_packages!!.length != 0) {


                try {
                    // A JSONException partway through leaves the entries parsed so far in lists,
                    // but the task 101 handler starts a new list before it fills it.
                    val jObjMain = JSONArray(credit_packages)
                    val length = jObjMain.length()
                    run {
                        var i = 0
                        while (i < length) {
                            val jObjData = jObjMain.getJSONObject(i)


                            val pList = Product_list()


                            pList.product_name=jObjData.getString("name")
                            pList.amount=jObjData.getString("price")
                            pList.credit=jObjData.getString("credits")
                            pList.price_perpage=jObjData.getString("price_per_page")



                            lists.add(pList)
                            i++
                        }
                    }
                    if (lists.size > 0) {
                        val arr_list = ArrayList<String>()
                        pbProcessing.visibility = View.VISIBLE
                        // Names are collected from last to first, so lists [A, B, C] sends [C, B,
                        // A]. The price list read back under request code 1111 is reversed the
                        // same way.
                        var i = lists.size - 1
                        if (i >= 0) {
                            do {
                                arr_list.add(lists[i].product_name)

                            } while (--i >= 0)
                        }
                        val getProductPrice = Intent(activity, GetProductPrice::class.java)
                        getProductPrice.putStringArrayListExtra("Array", arr_list)
                        getProductPrice.putExtra("ProductType", "Credits")
                        // The progress bar made visible above stays on until the 1111 result in
                        // onActivityResult hides it.
                        startActivityForResult(getProductPrice, 1111)
                    }else call_price_list(countryId) //here you call the stand api
                } catch (e: JSONException) {
                    e.printStackTrace()
                    call_price_list(countryId) //here you call the stand api
                }
            } else call_price_list(countryId) //here you call the stand api
        }
    }

    private fun call_price_list(countryId: String)
    {
        // The overlay stays up until onTaskComplete or one of the failure branches below hides it.
        importPanel!!.visibility = View.VISIBLE

        Utils.Loge("url", "url:https://www.docsender.example/live/api_v3/outbound/price_list")
        val params = HashMap<String, String?>()
        params["country_id"] = countryId
        params["require_credits"] = required_credits
        // The request map is turned into JSON, AES-encrypted by Utils, URL-encoded and sent as the
        // single "data" form field. The reply comes back as task 101.
        params["package_list"] = "1"

        Utils.Log("outbound/price_list", "Params", params.toString())

        if (connection!!.CheckInternet()) {
            try {
                // converting to JSonObject
                val obj = JSONObject(params)
                try {
                    val s = URLEncoder.encode(Utils.aes256Encryption(obj.toString()), "utf-8")
                    val params = HashMap<String, String>()
                    params["data"] = s
                    Utils.Log("outbound/price_list", "Params", params.toString())
                    requestListener!!.makeRequest_with_header(Constant.Post, "https://www.docsender.example/live/api_v3/outbound/price_list", params, 101)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

            } catch (exp: Exception) {
                pbProcessing.visibility = View.GONE
                // Removes any touch block on the window, so the user can act again after the
                // failure.
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                importPanel!!.visibility = View.GONE
                Toast.makeText(activity, requireActivity().getString(R.string.something), Toast.LENGTH_SHORT).show()
            }

        } else {
            pbProcessing.visibility = View.GONE
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            importPanel!!.visibility = View.GONE
            Toast.makeText(activity, requireActivity().getString(R.string.inter_detail), Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * Returns at once when the fragment is detached, because every branch uses requireActivity or
     * resources. The branches are picked by task number: 101 price list, 54321 receipt, 102 credit
     * refresh, SENDFAXVERIFICATION and 12345678 tracking.
     */
    override fun onTaskComplete(response1: String, int_task_type: Int) {
        if (!isAdded)
        {
            return
        }

        // The payload comes URL-encoded and AES-encrypted in the "data" field
        val decoded = try {
            URLDecoder.decode(JSONObject(response1.trim { it <= ' ' }).getString("data"), "utf-8")
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            null
        }

        // When the body is not JSON with a "data" field, or decryption throws one of the caught
        // exceptions, the raw text is kept. A literal "error" reply therefore still reaches the
        // checks below.
        var response = response1
        if (decoded != null)
        {
            try {
                response = Utils.aes256Decription(decoded)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        }

        // The loading UI is reset for every task type before the branch for that task runs.
        pbProcessing.visibility = View.GONE

        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        importPanel!!.visibility = View.GONE

        if (int_task_type == 101)
        {
            // The string "error" marks a failed request. The user is then offered a retry.
            if (response.equals("error", ignoreCase = true)) {
                retry()
            } else {

                lists = ArrayList()
                // The country id is saved before the reply is parsed, so it is stored even when
                // the reply turns out to be bad.
                mCountryPrefs!!.edit().putString("countryId", countryId).commit()
                Utils.Log("outbound/price_list", "Response", response)

                try {
                    lists = ArrayList()
                    lists.clear()
                    Utils.Loge("ccc", "ccc $response")

                    val jObjMain = JSONObject(response)
                    val status = jObjMain.getString("status")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


                try {
                    Utils.Loge("ccc", "ccc $response")
                    if (StringUtils.isNotEmpty(response)) {
                        val jObjMain = JSONObject(response)
                        val status = jObjMain.getString("status")
                        // On status "1" the full reply is cached as "MyObject". reduce_load later
                        // parses it through GetCreditPojo. Items here use the keys product_name,
                        // product_amount, credits and amount_per_page, which differ from the
                        // argument JSON keys.
                        if (status.equals("1", ignoreCase = true)) {
                            val SPFedit = mCountryPrefs!!.edit() // For SPF
                            SPFedit.putString("MyObject", response)
                            SPFedit.commit()

                            val jarrData = jObjMain.getJSONArray("data")
                            val credit_per_page = jObjMain.getString("credit_per_page")
                            val length = jarrData.length()
                            run {
                                var i = 0
                                while (i < length) {
                                    val jObjData = jarrData.getJSONObject(i)

                                    val pList = Product_list()
                                    pList.product_name = jObjData.getString("product_name")
                                    pList.amount = jObjData.getString("product_amount")
                                    pList.credit  = jObjData.getString("credits")
                                    pList.price_perpage  = jObjData.getString("amount_per_page")

                                    lists.add(pList)
                                    i++
                                }
                            }
                        }
                    } else {
                        retry()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


                // A status other than "1", bad JSON or an empty data array leaves lists empty and
                // ends in the retry dialog. Otherwise the names go to GetProductPrice, as in
                // getCredit.
                if (lists.size > 0) {
                    val arr_list = ArrayList<String>()
                    pbProcessing.visibility = View.VISIBLE
                    var i = lists.size - 1
                    if (i >= 0) {
                        do {
                            arr_list.add(lists[i].product_name)

                        } while (--i >= 0)
                    }
                    val getProductPrice = Intent(activity, GetProductPrice::class.java)
                    getProductPrice.putStringArrayListExtra("Array", arr_list)
                    getProductPrice.putExtra("ProductType", "Credits")
                    startActivityForResult(getProductPrice, 1111)
                } else {
                    retry()
                }
            }
        }

        else  if (int_task_type == 54321) {
            // The dialog is dismissed only while the activity is not finishing. Any exception from
            // the dismissal is logged and skipped.
            try {
                if (mPaymentProcess != null) {
                    if (mPaymentProcess!!.isShowing && !requireActivity().isFinishing) {
                        mPaymentProcess!!.dismiss()
                    }
                }
            } catch (exp: Exception) {
                exp.printStackTrace()
            }

            Utils.Loge("ription", "response $response")
            if (StringUtils.isNotEmpty(response)) {
                try {
                    if (!response.equals("error", ignoreCase = true)) {
                        run {
                            val jsonObject = JSONObject(response)
                            // On status 1 only data[0].receipt_response is checked. "YES" marks
                            // the user as subscribed, stores the message title and desc as
                            // login_title and login_desc, logs an event and shows a dialog that
                            // leads to Home. Any other value shows nothing.
                            if (jsonObject.getInt("status") == 1) {
                                val jArrRec = jsonObject.getJSONArray("data")
                                val status = jArrRec.getJSONObject(0)
                                val receipt_response = status.getString("receipt_response")
                                val msg = jsonObject.getJSONObject("message")
                                val title = msg.getString("title")
                                val desc = msg.getString("desc")


                                if (receipt_response.equals("YES", ignoreCase = true)) {
                                    Constant.is_subscribed = "1"
                                    val editor = sp.edit() // For SPF
                                    editor.putString("login_title", title)
                                    editor.putString("login_desc", desc)
                                    editor.commit()
                                    ApplicationController.createFirebaseGenericEvents(
                                            Constant.subscription_purchased,
                                            "outbound", "CreditPackageSendFax")

                                    Alert_Sub_new(title, desc)

                                }


                            } else {
                                // A status other than 1 shows the server's own message title and
                                // desc.
                                val send_fax = jsonObject.getJSONObject("message")
                                val desc = send_fax.getString("desc")
                                val title = send_fax.getString("title")
                                Alert_new(title, desc)
                            }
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

        } else  if (int_task_type == 102) {

            // Task 102 refreshes the cached package reply. Status "1" overwrites "MyObject", and
            // any other status reloads packages through getCredit when a country id is known.
            if (response.equals("error", ignoreCase = true)) {
                retry()
            } else if (StringUtils.isNotEmpty(response)) {
                try {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")

                    if (status.equals("1", ignoreCase = true)) {
                        Utils.Loge("Faxx", "Update SPF of getcredtit:Response$response")
                        val editor = mCountryPrefs!!.edit() // For SPF
                        editor.putString("MyObject", response)
                        editor.commit()

                    }else{
                        if (StringUtils.isNotEmpty(countryId)) {
                            getCredit(countryId)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()

                }

            }

        }

        else  if (int_task_type == SENDFAXVERIFICATION)
        {


            // Hides the payment dialog for the verification reply, whatever the result.
            try {
                if (mPaymentProcess != null) {
                    if (mPaymentProcess!!.isShowing) {
                        mPaymentProcess!!.dismiss()
                    }
                }
            } catch (exp: Exception) {
                exp.printStackTrace()
            }

            if (response.equals("error", ignoreCase = true))
            {
                // The same "error" reply gives a technical-problem message when online and the
                // no-internet dialog when offline.
                if (connection!!.CheckInternet()) {
                    val message = resources.getString(R.string.technical_problem)
                    AlertShow2(message, 0)

                } else {
                    AlertShow_internet(resources.getString(R.string.no_internet))
                }
            }
            else
            {
                if (StringUtils.isNotEmpty(response))
                {

                    // Any non-empty reply clears the saved verification params.
                    // google_credit_purchase and sendfaxReceiptVerification write them just before
                    // sending. They are cleared even when the status is not 1.
                    ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE).edit().putString("Request_Params_Credit", "").commit()

                    Utils.Loge(" TAG storepaymentinfo", "result $response")

                    try {
                        val jsonObject = JSONObject(response)
                        val status = jsonObject.getString("status")
                        if (status.equals("1", ignoreCase = true)) {
                            Log.e(TAG, "verify_payment: 123 credit_product "+credit_product );
                            Log.e(TAG, "verify_payment: 123 product_credit "+product_credit );


                            // The tracking reply handler reads the credit figures from this stored
                            // verification reply, not from its own body. So it must be set before
                            // PaywallPurchaseTracking runs.
                            Constant.inPayWallObject = jsonObject

                            // product_credit wins when it is non-empty; otherwise credit_product
                            // is used. A Google-only purchase leaves product_credit null, so its
                            // SKU is tracked. If both are null, no tracking request is sent.
                            val mProductId: String? = if (!product_credit.isNullOrEmpty()) {
                                product_credit!!
                            } else {
                                credit_product
                            }
                            if (mProductId != null) {
                                PaywallPurchaseTracking(mProductId,"inbound plan").execute()
                            }


                        } else {


                            val send_fax = jsonObject.getJSONObject("message")
                            val desc = send_fax.getString("desc")
                            val title = send_fax.getString("title")
                            Alert_new(title, desc)

                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }


                } else {
                    val message = resources.getString(R.string.technical_problem)
                    AlertShow2(message, 0)


                }


            }


        }
        else if (int_task_type == 12345678) { // PayWallPurchase Tracking Api's Response
            // Hides the payment dialog for the tracking reply.
            try {
                if (mPaymentProcess != null) {
                    if (mPaymentProcess!!.isShowing) {
                        mPaymentProcess!!.dismiss()
                    }
                }
            } catch (exp: Exception) {
                exp.printStackTrace()
            }

            Log.e(TAG, "PayWallPurchaseTracking response $response");


            if (StringUtils.isNotEmpty(response)) {
                try {
                    if (!response.equals("error", ignoreCase = true)) {
                        // Clears the pending "Request_Params_OB" entry once any non-"error" reply
                        // arrives.
                        ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE).edit().putString("Request_Params_OB", "").commit()

                        val jsonObject = JSONObject(response)

                        if (jsonObject.getInt("status") == 1) {

                            // Each entry of the stored verification data updates the credit totals
                            // and ends in AlertShow2 mode 1. That call sets RESULT_OK on the host
                            // activity and finishes it.
                            val jArrRec = Constant.inPayWallObject.getJSONArray("data")

                            for (i in 0 until jArrRec.length()) {
                                val status = jArrRec.getJSONObject(i)
                                ApplicationController.createFirebaseGenericEvents(
                                        Constant.credit_added,
                                        "View", "Getcreditpayment")
                                val totalcredit = status.getString("credits")
                                val addedcredit = status.getString("newly_added_credits")
                                val total_credit_WO =
                                        Constant.USER_CREDIT_WITHOUT_LOGIN.toInt()
                                // The newly added credits are added to the stored not-logged-in
                                // total. For example, "5" stored plus "20" added stores "25".
                                // "fax_total_credit" and Constant.USER_CREDIT take the server
                                // total.
                                val ttlcredit = total_credit_WO + Integer.parseInt(addedcredit)
                                Constant.USER_CREDIT_WITHOUT_LOGIN =
                                        ttlcredit.toString()
                                val editor = sp.edit()
                                editor.putString(
                                        "FAX_USER_CREDIT_WITHOUT_LOGIN",
                                        Constant.USER_CREDIT_WITHOUT_LOGIN
                                )
                                editor.putString("fax_total_credit", totalcredit)
                                editor.commit()

                                Constant.USER_CREDIT = totalcredit
                                IsLoggedin = sp.getBoolean("faxisloggedin", false)
                                // Logged-in users are told the new total. Others get a message
                                // built from only the newly added amount.
                                if (IsLoggedin) {
                                    val message=getString(R.string.addcreditmsg)+" "+totalcredit+"."

                                    AlertShow2(message, 1)
                                } else {
                                    AlertShow2(getString(R.string.addcreditmsg_succesfully,addedcredit.toString()), 1)
                                }
                            }


                        } else {


                            val send_fax = jsonObject.getJSONObject("message")
                            val desc = send_fax.getString("desc")
                            val title = send_fax.getString("title")
                            Alert_new(title, desc)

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

        }

    }


    /**
     * Shows an OK dialog titled with the inter_head string. The callers pass the no-internet
     * message.
     */
    fun AlertShow_internet(message: String) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(resources.getString(R.string.inter_head))
        builder.setMessage(message)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Mode 0 shows an OK dialog, but only while the fragment is attached, and any error from
     * showing it is ignored. Mode 1 shows nothing: it returns RESULT_OK with country_id and
     * bought_subscription=false and finishes the host activity. Any other mode does nothing.
     */
    private fun AlertShow2(message: String, mCheck: Int) {

        when (mCheck) {
            0 -> {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setMessage(message)
                builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                    dialog.dismiss()
                }
                val alert = builder.create()
                try {
                    if (isAdded)
                        alert.show()

                } catch (e: Exception) {
                }

            }

            1 -> {
                val intent1: Intent
                intent1 = Intent()
                intent1.putExtra("country_id", countryId)
                intent1.putExtra("bought_subscription", false)
                if (activity != null) {
                    requireActivity().setResult(Activity.RESULT_OK, intent1)
                    requireActivity().finish()
                }
            }
        }
    }

    /**
     * Shows a server-supplied title and message with an OK button. Any exception from show is
     * ignored.
     */
    fun Alert_new(title: String, message: String) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()

        }
        val alert = builder.create()
        try {
            alert.show()
        } catch (e: Exception) {
        }

    }

    /**
     * Pressing OK opens Home with FLAG_ACTIVITY_CLEAR_TOP, so Home is brought back from the back
     * stack, with the activities above it cleared, if it is already there.
     */
    fun Alert_Sub_new(title: String, message: String) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()
            val mainActivity = Intent(activity, Home::class.java)
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(mainActivity)
        }
        val alert = builder.create()
        try {
            alert.show()
        } catch (e: Exception) {
        }

    }

    /**
     * The dialog cannot be dismissed without pressing OK. OK calls getCredit again only when a
     * country id is known; otherwise it just closes.
     */
    private fun retry() {
        val context = mContext ?: activity
        val alertDialogBuilder = AlertDialog.Builder(context!!)
        alertDialogBuilder.setMessage(resources.getString(R.string.something))
        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.ok)) { dialog, id ->
            if (StringUtils.isNotEmpty(countryId)) {
                getCredit(countryId)
            }
        }

        alertDialogBuilder.show()

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when (requestCode) {

            // A successful login only sets the stored flag. IsLoggedin is read again from it
            // later, before verification and after tracking.
            REQUEST_CODE_LOGIN -> if (resultCode == Activity.RESULT_OK) {
                val sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
                val editor = sp.edit() // For SPF
                editor.putBoolean("faxisloggedin", true)
                editor.commit()
            }

            BUY_REQUEST_CODE -> when (resultCode) {
                // The successful purchase is logged before the SKU check. Verification follows
                // only when the returned SKU matches credit_product, ignoring case; otherwise the
                // user gets a cannot-connect message.
                Activity.RESULT_OK -> if (data != null) {
                    paymentsignature = data.getStringExtra("mSignature")
                    confirmresult = data.getStringExtra("mOriginalJson")
                    OrderId = data.getStringExtra("mOrderId")
                    val mSku = data.getStringExtra("mSku")
                    requestListener!!.makeRequest_payment_transactionLog(credit_product, Constant.successPurchse, Constant.PaybyGoogle, "credits", credit_amount)

                    if (mSku.equals(credit_product, ignoreCase = true)) {

                        google_credit_purchase()

                    } else {
                        val message = getString(R.string.cannot_connect_message)
                        AlertShow(message)
                        if (mPaymentProcess != null)
                            mPaymentProcess!!.dismiss()
                        Utils.Loge("TAG ", "consumed failed")
                    }

                } else {
                    if (mPaymentProcess != null)
                        mPaymentProcess!!.dismiss()
                }
                // Result code 3 from BillingCommon closes the payment dialog and asks the user to
                // add a Google account. Any other code only closes the dialog.
                3 -> {
                    if (mPaymentProcess != null)
                        mPaymentProcess!!.dismiss()
                    val message = resources.getString(R.string.Oops)
                    val m1 = resources.getString(R.string.addgoogleaccount)
                    AlertGoogleAccount(message, m1)
                }
                else -> {
                    if (mPaymentProcess != null)
                        mPaymentProcess!!.dismiss()
                }
            }

            // After a subscription result, the grid is rebuilt from the cached "MyObject" reply by
            // reduce_load. No new price list request is made.
            404 -> if (resultCode == Activity.RESULT_OK) {
                Constant.is_subscribed = "1"
                ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased, "outbound", "CreditPackageSendFax")

                val params = HashMap<String, String>()
                params["country_id"] = countryId
                params["package_list"] = "1"

                reduce_load(params).execute()


            }
            // Reads store prices from Constant.CreditPriceArrayList from last to first, matching
            // the reversed names sent to GetProductPrice. Each price is the raw priceAmountMicros
            // value as a string, for example "4990000" for 4.99. A null or empty list gives the
            // adapter no prices.
            1111 -> {

                pbProcessing.visibility = View.GONE

                val arr_price_list = ArrayList<String>()

                if (Constant.CreditPriceArrayList != null) {

                    if (Constant.CreditPriceArrayList!!.size > 0)
                    {
                        var i = Constant.CreditPriceArrayList!!.size - 1

                                                if (i >= 0) {
                            do {
                                arr_price_list.add(Constant.CreditPriceArrayList!!.get(i).priceAmountMicros.toString())

                            } while (--i >= 0)
                        }
                    }
                }

                // The new adapter always marks position 0, whatever selected_position holds.
                newCreditPackageAdapter = NewCreditPackageAdapter(requireActivity(), lists, 0, arr_price_list)
                gridView!!.adapter = newCreditPackageAdapter

                // Initialize a new AnimationSet object
                val animation = AnimationSet(true)

                // Initialize a new Animation object
                var animate : Animation = AlphaAnimation(0.0F,1.0F)

                var bounceanim = AnimationUtils.loadAnimation(mContext, R.anim.bouncein)
                // The set combines the bounce-in animation with MyBounceInterpolator(0.13, 10.0).
                // LayoutAnimationController starts each grid item 0.3 of the animation length
                // after the one before.
                val interpolator = MyBounceInterpolator(0.13,10.toDouble())
                animation.setInterpolator(interpolator)
                animation.addAnimation(bounceanim)
                animate =  animation
                val controller =  LayoutAnimationController(animate,0.3f)
                gridView!!.layoutAnimation =  controller
            }
        }
    }

    /**
     * Needs mContext, which is set in onAttach. It shows a title, a message and an OK button that
     * only closes the dialog.
     */
    private fun AlertGoogleAccount(title: String, message: String) {
        val builder = AlertDialog.Builder(mContext!!)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()

        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Reuses the payment dialog if one exists, showing it again if hidden, or builds a
     * non-cancelable transparent one. It then sends the verification request of the given type.
     */
    private fun SendFaxPaymentInfo(type: String) {
        if (mPaymentProcess != null) {
            if (!mPaymentProcess!!.isShowing) {
                mPaymentProcess!!.show()
            }
        } else {
            mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            if (isAdded) {
                mPaymentProcess!!.show()
            }
        }

        sendfaxReceiptVerification(type)
    }


    /**
     * Builds the verify_payment request from product_credit and Price_credit. PayPal adds the
     * encoded receipt, the PayPal method and OrderId. Any exception thrown in this method is
     * swallowed.
     */
    fun sendfaxReceiptVerification(TranType: String) {
        try {
            ApplicationController.createFirebaseGenericEvents(Constant.send_payment_data_to_server, "View", "Getcreditpayment")

            IsLoggedin = sp.getBoolean("faxisloggedin", false)

            val params = HashMap<String, String?>()
            params["product_name"] = product_credit
            params["sandbox"] = "0"
            params["amount"] = Price_credit
            params["payment_for"] = "credits"
            params["local_receipt_status"] = "verified"


            if (TranType.equals(Paypal, ignoreCase = true)) {
                var mConfirmResult: String = confirmresult!!
                // Base64 URL_SAFE output already uses - and _, so here only padding and line
                // breaks change. For example, "ab" encodes to "YWI=\n" and is sent as "YWI,".
                mConfirmResult = Base64.encodeToString(mConfirmResult.toByteArray(charset("UTF-8")), Base64.URL_SAFE)
                mConfirmResult = mConfirmResult.replace("/", "_")
                mConfirmResult = mConfirmResult.replace("=", ",")
                mConfirmResult = mConfirmResult.replace("+", "-")
                mConfirmResult = mConfirmResult.replace("\n", "")
                // When Constant.IsFortesting is set, a fixed receipt literal is sent in place of
                // the encoded one.
                if (Constant.IsFortesting && true) {
                    val paypal_response = "eyJjbGllbnQiOnsiZW52aXJvbm1lbnQiOiJsaXZlIiwicGF5cGFsX3Nka192ZXJzaW9uIjoiMi4xMy4xIiwicGxhdGZvcm0iOiJBbmRyb2lkIiwicHJvZHVjdF9uYW1lIjoiUGF5UGFsLUFuZHJvaWQtU0RLIn0sInJlc3BvbnNlIjp7ImNyZWF0ZV90aW1lIjoiMjAxNi0wNS0xM1QwNjo0NDozMVoiLCJpZCI6IlBBWS0wQzM4MjUzNUhIODQwODE1RUs0MlhQUVkiLCJpbnRlbnQiOiJzYWxlIiwic3RhdGUiOiJhcHByb3ZlZCJ9LCJyZXNwb25zZV90eXBlIjoicGF5bWVudCJ9"
                    params["receipt_data"] = paypal_response
                } else {
                    params["receipt_data"] = mConfirmResult
                }
                params["payment_by"] = Constant.PaybyPayPal
                params["transaction_id"] = OrderId
            }

            // "0" sends a verification request. sendpurchaselog uses "1" on the same endpoint.
            params["transaction_log"] = "0"

            Utils.Loge("ReceiptVerification", "" + params)

            // converting into JSon
            val obj = JSONObject(params as Map<*, *>)
            // The plain JSON params are saved under "Request_Params_Credit" before sending. The
            // SENDFAXVERIFICATION handler clears them when a non-empty reply arrives.
            ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE).edit().putString("Request_Params_Credit", obj.toString()).commit()
            try {
                val s = URLEncoder.encode(Utils.aes256Encryption(obj.toString()), "utf-8")
                val params = HashMap<String, String>()
                params["data"] = s
                // Offline, a toast is shown and the payment dialog is closed, and no request is
                // sent.
                if (connection!!.CheckInternet()) {
                    requestListener!!.makeRequest_with_header(Constant.Post, "https://www.docsender.example/live/api_v3/user/verify_payment", params, SENDFAXVERIFICATION)
                } else {
                    Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    } catch (exp: Exception) {
                        exp.printStackTrace()
                    }

                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        } catch (exp: Exception) {
        }
    }

    /**
     * True when the screen size bucket is LARGE or XLARGE. It compares the masked screenLayout
     * value with SCREENLAYOUT_SIZE_LARGE.
     */
    fun isTablet(): Boolean {
        val context = mContext ?: activity
        return (context!!.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Records the tapped position and rebuilds the adapter with that item marked. Prices are
     * rebuilt in the same reversed order as the 1111 handler uses.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, p3: Long) {
        selected_position = position

        val arr_price_list = ArrayList<String>()

        if (Constant.CreditPriceArrayList != null) {

            if (Constant.CreditPriceArrayList!!.size > 0)
            {
                var i = Constant.CreditPriceArrayList!!.size - 1

                if (i >= 0) {
                    do {
                        arr_price_list.add(Constant.CreditPriceArrayList!!.get(i).priceAmountMicros.toString())

                    } while (--i >= 0)
                }
            }
        }

        newCreditPackageAdapter = NewCreditPackageAdapter(requireActivity(), lists, position, arr_price_list)
        gridView!!.adapter = newCreditPackageAdapter



    }

    override fun onStart()
    {
        super.onStart()
        Log.i("Faxx", "Start")
    }

    override fun onStop()
    {
        super.onStop()
        Log.i("Faxx", "Stop")
    }


    override fun onClick(v: View)
    {


        // The bounce plays on continue_rel whether continue_rel or credit_continue was tapped.
        val animation = AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)

        continue_rel.startAnimation(animation)

        if (connection!!.CheckInternet()) {

            try {

                // With an empty list or an out-of-range position this throws, and the catch below
                // shows the generic error toast. A null amount on the next line does the same.
                credit_amount = lists[selected_position].amount
                Price_credit = lists[selected_position].amount!!
                // Checked in order: PayPal and Stripe opens the card screen with paypal=true.
                // Google and PayPal, PayPal only, and Google only all go to Google billing. Stripe
                // only opens the card screen with paypal=false. If no flag is "1", nothing
                // happens.
                if (Constant.credit_paypal.equals("1", ignoreCase = true) && Constant.credit_stripe.equals("1", ignoreCase = true)) {
                    val credit_payment = Intent(activity, CreditCard_Payment::class.java)
                    credit_payment.putExtra("credit", lists[selected_position].credit)
                    credit_payment.putExtra("product_name", lists[selected_position].product_name)
                    credit_payment.putExtra("amount", lists[selected_position].amount)

                    credit_payment.putExtra("paypal", true)
                    credit_payment.putExtra("price_perpage", lists[selected_position].price_perpage)
                    credit_payment.putExtra("home", "home")
                    requireActivity().startActivity(credit_payment)
                } else if (Constant.credit_google.equals("1", ignoreCase = true) && Constant.credit_paypal.equals("1", ignoreCase = true)) {
                    val purchaseItem = lists[selected_position].product_name
                    paybyGoogle(purchaseItem)
                } else if (Constant.credit_paypal.equals("1", ignoreCase = true)) {
                    resources.getString(R.string.credit_title_paypal, lists[selected_position].credit)
                    Price_credit = lists[selected_position].amount!!
                    // Only this branch sets product_credit, which then decides the product name
                    // sent to purchase tracking.
                    product_credit = lists[selected_position].product_name
                    if (lists[selected_position].amount != null) {
                        val purchaseItem = lists[selected_position].product_name
                        paybyGoogle(purchaseItem)
                    }
                } else if (Constant.credit_google.equals("1", ignoreCase = true)) {
                    val purchaseItem = lists[selected_position].product_name
                    paybyGoogle(purchaseItem)
                } else if (Constant.credit_stripe.equals("1", ignoreCase = true)) {
                    val credit_payment = Intent(activity, CreditCard_Payment::class.java)
                    credit_payment.putExtra("credit", lists[selected_position].credit)
                    credit_payment.putExtra("product_name", lists[selected_position].product_name)
                    credit_payment.putExtra("amount", lists[selected_position].amount)
                    credit_payment.putExtra("price_perpage", lists[selected_position].price_perpage)

                    credit_payment.putExtra("paypal", false)
                    credit_payment.putExtra("home", "home")
                    requireActivity().startActivity(credit_payment)
                }
            } catch (exp: Exception) {
                try {
                    Toast.makeText(activity, requireActivity().getString(R.string.something), Toast.LENGTH_SHORT).show()
                } catch (exp_1: Exception) {
                    exp_1.printStackTrace()
                }


            }
        } else {
            Toast.makeText(activity, requireActivity().getString(R.string.inter_detail), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each call makes a new non-cancelable payment dialog and replaces any earlier one. It logs
     * the purchase start and then starts BillingCommon for an "inapp" item. The result comes back
     * under BUY_REQUEST_CODE.
     */
    private fun paybyGoogle( purchaseItem: String) {
        credit_product = purchaseItem

        mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()


        if (requestListener != null)
        {
            requestListener!!.makeRequest_payment_transactionLog(credit_product, Constant.startPurchase, Constant.PaybyGoogle, "credits", credit_amount)
        } else {
            // With no listener, one is built around the companion's last newInstance fragment. If
            // that fragment is null, a new fragment instance is created for it.
            if (fragment != null) {
                requestListener = RequestListener(fragment)
                requestListener!!.makeRequest_payment_transactionLog(credit_product, Constant.startPurchase, Constant.PaybyGoogle, "credits", credit_amount)
            } else {
                fragment = CreditPackgesAfterSendFax()
                requestListener = RequestListener(fragment)
                requestListener!!.makeRequest_payment_transactionLog(credit_product, Constant.startPurchase, Constant.PaybyGoogle, "credits", credit_amount)
            }

        }

        try {
            val it = Intent(activity, BillingCommon::class.java)
            it.putExtra("purchaseItem", purchaseItem)
            it.putExtra("purchaseType", "inapp")
            startActivityForResult(it, BUY_REQUEST_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds the Google verify_payment request from credit_product, credit_amount, the encoded
     * original purchase JSON (signed_data), its signature and OrderId. Any exception is swallowed,
     * including one from a null confirmresult.
     */
    private fun google_credit_purchase() {

        try {
            ApplicationController.createFirebaseGenericEvents(
                    Constant.send_payment_data_to_server,
                    "View", "Getcreditpayment")


            IsLoggedin = sp.getBoolean("faxisloggedin", false)

            val params = HashMap<String, String?>()
            params["product_name"] = credit_product
            params["sandbox"] = "0"
            params["amount"] = credit_amount
            params["payment_for"] = "credits"
            params["local_receipt_status"] = "verified"


            var mConfirmResult = confirmresult!!
            // Same encoding as in sendfaxReceiptVerification: URL-safe Base64, "=" becomes ",",
            // and line breaks are removed.
            mConfirmResult = Base64.encodeToString(mConfirmResult.toByteArray(charset("UTF-8")), Base64.URL_SAFE)
            mConfirmResult = mConfirmResult.replace("/", "_")
            mConfirmResult = mConfirmResult.replace("=", ",")
            mConfirmResult = mConfirmResult.replace("+", "-")
            mConfirmResult = mConfirmResult.replace("\n", "")
            params["signed_data"] = mConfirmResult
            params["signature"] = paymentsignature
            params["payment_by"] = Constant.PaybyGoogle
            params["transaction_id"] = OrderId
            params["transaction_log"] = "0"

            Utils.Loge("Credit_Receipt", "" + params)

            // converting into JSon
            val obj = JSONObject(params as Map<*, *>)


            // Saved before sending, like the PayPal path, and cleared when the verification reply
            // arrives.
            ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE).edit().putString("Request_Params_Credit", obj.toString()).commit()
            try {
                val s = URLEncoder.encode(Utils.aes256Encryption(obj.toString()), "utf-8")
                val params = HashMap<String, String>()
                params["data"] = s
                Utils.Loge("Credit_Receipt", "" + params)
                if (connection!!.CheckInternet()) {
                    requestListener!!.makeRequest_with_header(Constant.Post, "https://www.docsender.example/live/api_v3/user/verify_payment", params, SENDFAXVERIFICATION)
                } else {

                    Toast.makeText(activity, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()

                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    } catch (exp: Exception) {
                        exp.printStackTrace()
                    }

                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        } catch (exp: Exception) {
        }

    }

    /**
     * Shows a plain OK dialog with no title. requireActivity throws if the fragment is detached.
     */
    private fun AlertShow(message: String) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(message)
        builder.setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()

        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Sends a purchase log entry (transaction_log "1", payment_for "free_subscription") under task
     * 123456. onTaskComplete has no branch for that number, so only its shared loading reset runs.
     */
    private fun sendpurchaselog(status: String) {
        val params = HashMap<String, String?>()
        params["local_receipt_status"] = status
        params["payment_by"] = Constant.PaybyGoogle
        params["payment_for"] = "free_subscription"
        params["sandbox"] = "0"
        params["product_name"] = credit_product
        params["transaction_log"] = "1"

        // converting into JSon
        val obj = JSONObject(params as Map<*, *>)
        try {
            val s = URLEncoder.encode(Utils.aes256Encryption(obj.toString()), "utf-8")
            val params2 = HashMap<String, String>()
            params2["data"] = s
            requestListener!!.makeRequest_with_header(Constant.Post, "https://www.docsender.example/live/api_v3/user/verify_payment", params2, 123456)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }


    /**
     * doInBackground does no work, so the tracking request is built and sent on the main thread in
     * onPostExecute. The reply comes back under task 12345678.
     */
    inner class PaywallPurchaseTracking(private val productName: String, private val purchaseFrom: String) : AsyncTask<Void?, Void?, Void?>() {


        override fun onPreExecute() {
            super.onPreExecute()

            Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ")


            if (mPaymentProcess == null && !mPaymentProcess!!.isShowing) {
                mPaymentProcess =
                        ProgressDialog(ctx!!, R.style.MyTheme)
                mPaymentProcess!!.setCanceledOnTouchOutside(false)
                mPaymentProcess!!.show()
            }

        }

        override fun doInBackground(vararg voids: Void?): Void? {

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)



            Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ")
            Log.e(TAG, "PayWallPurchaseTracking: url https://www.docsender.example/live/api_v3/paywall_purchase_tracking")
            val params = HashMap<String, String>()
            params["productName"] = productName
            params["purchaseFrom"] = purchaseFrom

            Log.e(TAG, "PayWallPurchaseTracking params$params")

            // converting into JSon
            val obj = JSONObject(params as Map<*, *>)
            // The tracking params are saved under "Request_Params_tracking" before they are sent.
            ctx!!.getSharedPreferences("Pending_Payment", Context.MODE_PRIVATE).edit().putString("Request_Params_tracking", obj.toString()).commit()

            try {
                val s = URLEncoder.encode(Utils.aes256Encryption(obj.toString()), "utf-8")
                val subscription_params = HashMap<String, String>()
                subscription_params["data"] = s
                Utils.Loge("Subscription_params", "" + subscription_params)
                // Offline, a toast is shown and the payment dialog is closed, and no request is
                // sent.
                if (connection!!.CheckInternet())
                {

                    requestListener!!.makeRequest_with_header(Constant.Post, "https://www.docsender.example/live/api_v3/paywall_purchase_tracking", subscription_params, 12345678)
                } else {

                    Toast.makeText(ctx, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()

                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    } catch (exp: Exception) {
                        exp.printStackTrace()
                    }

                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Takes column 1 of each row DBAdapter.getId returns for the name, so the last row's value
     * wins. An empty result falls back to Constant.countryId. The flag icon is also refreshed as a
     * side effect.
     */
    fun getCoutryId(cName: String?): String {
        var id = ""


        val dba = DBAdapter(activity)
        dba.open()
        val c = dba.getId(cName)

        if (c != null && c.moveToFirst()) {
            do {
                id = c.getString(1)
            } while (c.moveToNext())
            c.close()
        }
        dba.close()

        if (StringUtils.isEmpty(id)) {
            id = Constant.countryId
        }


        Utils.Loge("TAG  Constant.countryId", "${Constant.countryId} Constant.CountryName ${Constant.CountryName}")

        setcounrtyflag()


        return id
    }

    /**
     * Runs only once actionbarMenu is set. It loads county_large/<CountryName>.png and, if that
     * asset is missing, uses a base-country flag for known variants. For example, "United Kingdom
     * - Mobile" uses United Kingdom.png, and unmatched names use no_flag.png.
     */
    private fun setcounrtyflag() {
        if (actionbarMenu != null) {
            val assets = requireActivity().assets
            var bitmap: Bitmap? = null

            try {
                bitmap = BitmapFactory.decodeStream(assets.open("county_large/" + Constant.CountryName + ".png"))
            } catch (exception: IOException) {
                try {
                    bitmap = if (Constant.CountryName.equals("Sao Tome and Príncipe", ignoreCase = true)) {
                        BitmapFactory.decodeStream(assets.open("county_large/Sao Tome and Principe.png"))

                    } else if (Constant.CountryName.equals("Spain - Cellular", ignoreCase = true) || Constant.CountryName.equals("Spanish Non-Geographical Number", ignoreCase = true) || Constant.CountryName.equals("Spanish Shared Cost Number", ignoreCase = true)) {
                        BitmapFactory.decodeStream(assets.open("county_large/Spain.png"))

                    } else if (Constant.CountryName.equals("US Minor Outlying Islands", ignoreCase = true)) {
                        BitmapFactory.decodeStream(assets.open("county_large/United States.png"))

                    } else if (Constant.CountryName.startsWith("United Kingdom")) {
                        BitmapFactory.decodeStream(assets.open("county_large/United Kingdom.png"))

                    } else if (Constant.CountryName.startsWith("Germany")) {
                        BitmapFactory.decodeStream(assets.open("county_large/Germany.png"))

                    } else {
                        BitmapFactory.decodeStream(assets.open("county_large/no_flag.png"))

                    }
                } catch (ex: IOException) {
                    bitmap = null
                }

            }

            // If even the fallback asset cannot be opened, the menu icon is left as it was.
            if (bitmap != null) {
                val d = BitmapDrawable(resources, bitmap)
                actionbarMenu!!.findItem(R.id.img_spinner).icon = d
            }
        }

    }
    /**
     * Opens SocialLogin with the fromcredit and getcredit extras. A RESULT_OK under
     * REQUEST_CODE_LOGIN then sets the stored login flag.
     */
    fun CallLogin() {
        Utils.Loge("Getcredit", "CallLogin")
        if (mContext != null) {

            startActivityForResult(Intent(mContext, SocialLogin::class.java)
                    .putExtra("fromcredit", "yes").putExtra("getcredit", "yes"), REQUEST_CODE_LOGIN)
        } else {
            startActivityForResult(Intent(activity, SocialLogin::class.java)
                    .putExtra("fromcredit", "yes").putExtra("getcredit", "yes"), REQUEST_CODE_LOGIN)

        }
    }
    /**
     * Rebuilds lists from the cached "MyObject" reply without a network call and then hands the
     * names to GetProductPrice. The params given to the constructor are stored in the task.
     */
    private inner class reduce_load(var params: Map<String, String>) : AsyncTask<Void, Void, Void>() {


        override fun onPreExecute() {
            super.onPreExecute()

            // Hides the progress bar and the overlay and removes any touch block before the cached
            // reply is parsed.
            pbProcessing.visibility = View.GONE

            importPanel!!.visibility = View.GONE

            activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }


        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)


            // An empty list, whether from a bad or missing cache or from zero packages, ends in
            // the retry dialog.
            if (lists.size > 0) {

                val arr_list = ArrayList<String>()
                pbProcessing.visibility = View.VISIBLE
                var i = lists.size - 1

                if (i >= 0) {
                    do {
                        arr_list.add(lists[i].product_name)


                    } while (--i >= 0)
                }
                val getProductPrice = Intent(activity, GetProductPrice::class.java)
                getProductPrice.putStringArrayListExtra("Array", arr_list)
                getProductPrice.putExtra("ProductType", "Credits")

                startActivityForResult(getProductPrice, 1111)
            } else {
                retry()
            }

        }


        override fun doInBackground(vararg voids: Void?): Void? {
            if (isAdded) {
                ctx = if (mContext != null) mContext else activity
                lists = ArrayList()


                var productPrices = mCountryPrefs!!.getString("MyObject", "")

                // If "MyObject" is missing, the default "" is parsed, Gson returns null and the
                // status falls back to "0".
                val mGetCreditPojo = Gson().fromJson(productPrices, GetCreditPojo::class.java)

                val status = if (mGetCreditPojo != null) {
                    mGetCreditPojo.status!!
                } else {
                    "0"
                }
                if (status.equals("1", ignoreCase = true)) {
                    val jArrData = mGetCreditPojo!!.data
                    val credit_per_page = mGetCreditPojo!!.creditPerPage.toString()
                    val jarrlength = jArrData.size
                    for (j in 0 until jarrlength) {
                        val mData = jArrData[j]
                        val pList = Product_list()
                        pList.product_name = mData.productName
                        pList.amount = mData.amount
                        pList.credit = mData.credit.toString()
                        pList.price_perpage  = mData.pricePerpage

                        lists.add(pList)
                    }
                } else {
                    // Dialogs must be built on the main thread, so retry is posted there from the
                    // background step.
                    activity!!.runOnUiThread { retry() }

                }


                requestListener
            }
            return null
        }
    }

    companion object {

        /**
         * A static reference to the last instance built by newInstance. paybyGoogle builds a
         * RequestListener with it only when none exists yet.
         */
        var fragment: CreditPackgesAfterSendFax? = null

        /**
         * Each call replaces the companion's fragment reference with the new instance and stores
         * both strings in its arguments.
         */
        fun newInstance(getrequired_credit : String?, credit_packages : String?): CreditPackgesAfterSendFax? {
            fragment = CreditPackgesAfterSendFax()
            val bundle = Bundle()
            bundle.putString("required_credits", getrequired_credit)
            bundle.putString("credit_packages",credit_packages)
            fragment!!.setArguments(bundle)
            return fragment
        }
    }
}
