/*
 * Shows credit packages for a destination and takes the user through buying one, then reports
 * whether the balance now covers the credits the caller asked for. Packages come from a JSON
 * string in the launching intent or, failing that, from an encrypted price-list request whose
 * reply reaches onTaskComplete. Package names are sent to GetProductPrice for store prices before
 * the grid is drawn. The continue button hands the chosen package to a card screen or to in-app
 * billing. A billing result is verified with the server, then a tracking request runs, and the
 * credit globals and preferences are updated before the screen finishes with RESULT_OK. All steps
 * share lists, selected_position, the mPaymentProcess dialog and the Constant globals, and every
 * server reply is routed by its task id.
 */
package fax.app

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.PorterDuff
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.StrictMode
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.LayoutAnimationController
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import fax.app.Adapter.NewAddCreditPackageAdapter
import fax.app.Classes.Product_list
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.GetProductPrice
import fax.app.common.RequestListener
import fax.app.databases.DBAdapter
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.HashMap

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * One activity serves as the listener for all its own network replies (APITaskListener), grid
 * taps, long presses and button clicks, so each callback must tell its cases apart by task id or
 * by the view passed in.
 */
class Add_Credit : AppCompatActivity(), APITaskListener, AdapterView.OnItemClickListener, View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    lateinit var tvSendFax: TextView
    lateinit var sp: SharedPreferences
    var IsLoggedin = false
    lateinit var mainView: LinearLayout
    lateinit var continue_rel: RelativeLayout
    lateinit var credit_continue: TextView
    lateinit var closecredit: ImageView
    lateinit var bottom_continue: RelativeLayout
    lateinit var header_text2: TextView
    lateinit var tvRequired: TextView
    /**
     * Filled only from a successful billing result and sent as transaction_id by
     * google_credit_purchase; reading it before any purchase has completed throws, because it is
     * lateinit.
     */
    private lateinit var orderId: String
    /**
     * Sent as transaction_id on the PayPal verification path in sendfaxReceiptVerification.
     */
    var OrderId: String? = null
    var actionbarMenu: Menu? = null
    /**
     * Starts as the intent's country_id and drives getCredit. Before a successful finish it is
     * replaced by the database id looked up from Constant.CountryName.
     */
    var countryId: String? = ""
    /**
     * Credits the caller needs, kept as text. It is shown as is, sent to the price list as
     * require_credits and parsed with toInt whenever the balance is compared, so it must hold an
     * integer by then.
     */
    var getrequired_credit: String? = ""
    /**
     * JSON array of packages passed in by the caller. When it parses to at least one package, no
     * price-list request is made.
     */
    var credit_packages: String? = ""

    /**
     * Request code matched in onActivityResult for a card-payment screen started the legacy way.
     */
    private val CREDIT_PAYMENT = 2
    var pbProcessing: ProgressBar? = null
    var gridView: ExpandableHeightGridView? = null
    var req_credit: TextView? = null
    var yourcredit: TextView? = null
    var yourbalance_display: TextView? = null
    var TAG: String = "Credit purchase screen"
    var cfun: CreateFunction? = null
    var connection: CheckInternetConnection? = null
    private var newCreditPackageAdapter: NewAddCreditPackageAdapter? = null
    var text_progress: TextView? = null
    /**
     * Taken from the price-list reply; reading it is required, because getString throws when the
     * key is absent and the catch then leaves the package list empty.
     */
    var save_over: String? = null
    var dialog: AlertDialog? = null
    /**
     * Never read by onClick, which declares its own local position from selected_position.
     */
    var position = 0
    /**
     * Blocking progress dialog shared by every purchase step. paybyGoogle, SendFaxPaymentInfo or
     * PaywallPurchaseTracking create it, and whichever handler receives the final reply dismisses
     * it.
     */
    var mPaymentProcess: Dialog? = null
    var requestListener: RequestListener? = null
    /**
     * Packages in the order the source listed them; an index in this list is the same as a grid
     * position and as selected_position.
     */
    var lists: ArrayList<Product_list> = ArrayList()
    var subscribe: Boolean = false
    /**
     * Request code for billing results delivered through onActivityResult rather than
     * buyRequestCodeResultLaunch.
     */
    private val BUY_REQUEST_CODE = 12344
    lateinit var importPanel: View
    //PayPal
    var Paypal: String = "paypal"
    /**
     * Amount string of the chosen package, reported with the PayPal success event and sent as
     * amount on the PayPal verification path.
     */
    var Price_credit: String = ""
    /**
     * Product name set only on the PayPal-only branch of onClick; after verification it takes
     * priority over credit_product as the name that is tracked.
     */
    var product_credit: String? = null
    /**
     * Original purchase JSON returned by billing; it is Base64 encoded into the receipt data sent
     * for verification.
     */
    var confirmresult: String? = null
    var paymentsignature: String? = null
    /**
     * Amount and product name of the package handed to in-app billing; the verification request
     * and the transaction logs read them back.
     */
    var credit_amount: String? = ""
    var credit_product: String? = ""
    /**
     * Defaults to 0, so pressing continue without tapping a package buys the first one.
     */
    var selected_position = 0
    /**
     * Task id that marks verify_payment replies in onTaskComplete.
     */
    val SENDFAXVERIFICATION = 122
    /**
     * Forwarded to the card screen as "home" when true and as "no_home" otherwise.
     */
    var isFromOutbounditem = false

    var forpermission_faxprice: String = ""
    var forpermission_desc: String = ""

    // Handles the outcome of a PayPal transaction
    var mTransactionHandler_paypal: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {
                ApplicationController.createFirebaseGenericEvents(Constant.payment_done, "View", "Getcreditpayment")
                ApplicationController.createEcommerceEnhanceTrackFirebase(Price_credit, Constant.PaybyPayPal)
                try {
                    // Verification errors are printed and swallowed here, so a failure leaves the
                    // user with whatever SendFaxPaymentInfo already showed.
                    SendFaxPaymentInfo(Paypal)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                AlertShow(resources.getString(R.string.purchase_unsuccess))
            }
        }
    }

    /**
     * Runs when GetProductPrice returns, whatever its result code, and hides the spinner before
     * building the grid from lists plus the store prices.
     */
    private val resultLaunch1111 = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        pbProcessing?.visibility = View.GONE
        val mReleaseCodeList: ArrayList<String> = arrayListOf()
        if (Constant.CreditPriceArrayList != null && !Constant.CreditPriceArrayList!!.isEmpty()) {
            for (a in Constant.CreditPriceArrayList!!.indices) {
                // Reads the price list from its last entry to its first, because the names were
                // sent last-first. With three prices p0, p1, p2 the list becomes p2, p1, p0, which
                // lines up with lists if the prices follow the order of the names sent.
                mReleaseCodeList.add(Constant.CreditPriceArrayList!![Constant.CreditPriceArrayList!!.size - 1 - a].priceAmountMicros.toString())
            }
        }
        // The third argument 0 marks the first package as selected, matching the default
        // selected_position.
        newCreditPackageAdapter = NewAddCreditPackageAdapter(this@Add_Credit, lists, 0, mReleaseCodeList)
        gridView!!.setAdapter(newCreditPackageAdapter)
        val set = AnimationSet(true)
        val animation: Animation = AlphaAnimation(0.0f, 1.0f)
        val animation1 = AnimationUtils.loadAnimation(this@Add_Credit, R.anim.bouncein)
        // A bounce interpolator with parameters 0.13 and 10.0 drives the loaded bounce-in
        // animation for each grid cell.
        set.interpolator = MyBounceInterpolator(0.13, 10.0)
        set.addAnimation(animation1)
        // A delay of 0.3 starts each cell's animation 30% of the animation's duration after the
        // cell before it, so the cells appear in sequence.
        val controller = LayoutAnimationController(set, 0.3f)
        gridView!!.setLayoutAnimation(controller)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add__credit)
        sp = PreferenceManager.getDefaultSharedPreferences(this@Add_Credit)
        // The login flag decides which balance global, USER_CREDIT or USER_CREDIT_WITHOUT_LOGIN,
        // is displayed and compared.
        IsLoggedin = sp.getBoolean("faxisloggedin", false)

        // Every extra is read before init runs, because init shows required_credit and calls
        // getCredit with countryId and credit_packages.
        countryId = intent.getStringExtra("country_id")
        isFromOutbounditem = intent.getBooleanExtra("fromoutbound", false)
        getrequired_credit = intent.getStringExtra("required_credit")
        credit_packages = intent.getStringExtra("credit_packages")
        if (intent != null) {
            subscribe = intent.getBooleanExtra("subscribe", false)
        }
        cfun = CreateFunction(this@Add_Credit)
        connection = CheckInternetConnection(this@Add_Credit)
        // Lifts every StrictMode thread check for the main thread, so disk or network calls made
        // on it are not reported.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        init()
    }

    /**
     * Binds views, sizes text for tablets, shows the current balance and then starts loading
     * packages; getCredit is the final step because it needs importPanel and pbProcessing already
     * set.
     */
    private fun init() {
        requestListener = RequestListener(this@Add_Credit)
        val viewStub = findViewById<ViewStub>(R.id.stub_import)
        // The inflated panel is the loading overlay, shown while the price list is fetched and
        // hidden again in onTaskComplete.
        importPanel = viewStub.inflate()
        pbProcessing = findViewById<View>(R.id.pbProcessing) as ProgressBar
        // Moves the spinner up by 7 dp at once; the value is scaled by display density and applied
        // with a zero duration.
        pbProcessing!!.animate().withLayer().yBy(-7 * resources.displayMetrics.density).setDuration(0).start()
        pbProcessing!!.indeterminateDrawable.setColorFilter(resources.getColor(R.color.faxBlue), PorterDuff.Mode.SRC_IN)
        pbProcessing!!.progressDrawable.setColorFilter(resources.getColor(R.color.faxBlue), PorterDuff.Mode.SRC_IN)
        tvSendFax = findViewById(R.id.tvSendFax)
        yourbalance_display = findViewById(R.id.your_balance)
        tvRequired = findViewById(R.id.tvRequired)
        header_text2 = findViewById(R.id.header_text2)
        yourcredit = findViewById(R.id.yourcredit)
        closecredit = findViewById(R.id.closecredit)
        closecredit!!.setOnClickListener(this)
        req_credit = findViewById(R.id.require_c)
        mainView = findViewById(R.id.mainView)
        bottom_continue = findViewById(R.id.bottom_continue)
        continue_rel = findViewById(R.id.continue_rel)
        continue_rel!!.setOnClickListener(this)
        credit_continue = findViewById(R.id.credit_continue)
        credit_continue!!.setOnClickListener(this)
        // Pads the bottom of mainView by the height of the bottom bar on every layout pass, so the
        // last packages stay visible above the continue button; the listener is never removed, so
        // the padding follows later height changes.
        val observer = bottom_continue!!.getViewTreeObserver()
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val viewHeight: Int = bottom_continue.getHeight()
                mainView!!.setPadding(0, 0, 0, viewHeight)
            }
        })

        req_credit!!.text = getrequired_credit

        gridView = findViewById<View>(R.id.list) as ExpandableHeightGridView
        gridView!!.setVerticalSpacing(this.resources.getDimension(R.dimen._20sdp).toInt())
        gridView!!.onItemClickListener = this
        gridView!!.onItemLongClickListener = this
        gridView!!.isExpanded = true
        gridView!!.isFocusable = false
        getdevicedetails()
        text_progress = importPanel.findViewById<View>(R.id.text_progress) as TextView
        text_progress!!.setTextColor(resources.getColor(R.color.white))

        // Large and extra-large screens switch to the smaller scaled text dimensions.
        if (isTablet) {
            tvSendFax.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen._6ssp))
            yourcredit!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen._4ssp))
            yourbalance_display!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen._4ssp))
            tvRequired.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen._4ssp))
            header_text2.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen._5ssp))
            req_credit!!.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen._4ssp))
            credit_continue.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.resources.getDimension(R.dimen._5ssp))
        }
        // A value containing "-" shows 0. Otherwise an active subscription (is_subscribed not "0")
        // shows ∞, and anything else shows the raw balance. For example "-3" shows 0, and "15"
        // shows ∞ when is_subscribed is "1" but 15 when it is "0".
        if (IsLoggedin) {
            if (Constant.USER_CREDIT.contains("-")) {
                yourbalance_display!!.text = "0"
            } else {
                if (!Constant.is_subscribed.equals("0", ignoreCase = true)) {
                    yourbalance_display!!.text = "\u221E"
                } else {
                    yourbalance_display!!.text = Constant.USER_CREDIT
                }
            }
        } else {
            if (Constant.USER_CREDIT_WITHOUT_LOGIN.contains("-")) {
                yourbalance_display!!.text = "0"
            } else {
                if (!Constant.is_subscribed.equals("0", ignoreCase = true)) {
                    yourbalance_display!!.text = "\u221E"
                } else {
                    yourbalance_display!!.text = Constant.USER_CREDIT_WITHOUT_LOGIN
                }
            }
        }

        // With no country id, no packages are loaded and the grid stays empty.
        if (StringUtils.isNotEmpty(countryId)) getCredit(countryId)
    }

    /**
     * Applies a text appearance, using the Context overload below API 23. A color of 1 means the
     * appearance's own color is kept; any other value is a color resource id applied afterwards.
     */
    fun foratablet(tv: TextView?, color: Int, appearence: Int) {
        if (Build.VERSION.SDK_INT < 23) {
            tv!!.setTextAppearance(this, appearence)
            if (color != 1) {
                tv.setTextColor(resources.getColor(color))
            }
        } else {
            tv!!.setTextAppearance(appearence)
            if (color != 1) {
                tv.setTextColor(ContextCompat.getColor(this, color))
            }
        }
    }

    /**
     * Masks out the size bits of screenLayout, so both LARGE and XLARGE screens count as tablets.
     */
    val isTablet: Boolean
        get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Up navigation cancels the purchase; the method returns false for every item, including home.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handling item selection
        when (item.itemId) {
            android.R.id.home -> {
                this.setResult(RESULT_CANCELED)
                finish()
            }
        }
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        actionbarMenu = menu
        return super.onPrepareOptionsMenu(menu)
    }

    private fun getdevicedetails() {
        Utils.Loge("into", "into")
        // Records the display size in pixels through the older Display width and height getters.
        val display = windowManager.defaultDisplay
        screen_width = display.width.toFloat()
        screen_height = display.height.toFloat()
    }

    var screen_width = 0f
    var screen_height = 0f
    /**
     * Prefers the packages passed in the intent, which must have the keys name, price, credits and
     * price_per_page. An empty string, a null value, a parse error or an empty array all fall back
     * to the server price list.
     */
    private fun getCredit(countryId: String?) {
        importPanel.visibility = View.GONE
        // Packages are appended to lists without clearing it first, so lists must be empty when
        // this starts.
        if (credit_packages != null && credit_packages!!.isNotEmpty()) {
            try {
                val jsonArray = JSONArray(credit_packages)
                for (a in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(a)
                    val list = Product_list()
                    list.product_name = jsonObject.getString("name")
                    list.amount = jsonObject.getString("price")
                    list.credit = jsonObject.getString("credits")
                    list.price_perpage = jsonObject.getString("price_per_page")
                    lists.add(list)
                }

                if (lists.size > 0) {
                    val new_position = ArrayList<String>()
                    pbProcessing!!.visibility = View.VISIBLE
                    // Names are sent last-first. Packages A, B, C become the Array extra C, B, A;
                    // resultLaunch1111 reverses the returned prices to match.
                    for (a in lists.indices.reversed()) {
                        new_position.add(lists[a].product_name)
                    }
                    val nextScreen = Intent(this@Add_Credit, GetProductPrice::class.java)
                    nextScreen.putStringArrayListExtra("Array", new_position)
                    nextScreen.putExtra("ProductType", "Credits")
                    resultLaunch1111.launch(nextScreen)
                } else {
                    call_price_list(countryId)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                call_price_list(countryId)
            }
        } else {
            call_price_list(countryId)
        }
    }

    /**
     * Asks the server for the price list. The parameters are turned into JSON, encrypted by
     * Utils.aes256Encryption, URL-encoded and sent as the single field data; the reply comes back
     * to onTaskComplete with task id 101.
     */
    private fun call_price_list(countryId: String?) {
        importPanel.visibility = View.VISIBLE
        Utils.Log("URL", "URL", "https://www.service-host.example/live/api_v3/outbound/price_list")
        val params = HashMap<String, String?>()
        params["country_id"] = countryId
        // Asks for the package form of the price list and passes the required credits along with
        // it.
        params["package_list"] = "1"
        params["require_credits"] = getrequired_credit
        Utils.Log("outbound/price_list", "Params", params.toString())
        if (connection!!.CheckInternet()) {
            val jsonObject = JSONObject(params)
            var value: String? = null
            try {
                value = Utils.aes256Encryption(jsonObject.toString())
                value = URLEncoder.encode(value, "utf-8")
                val arryParam = HashMap<String, String>()
                arryParam["data"] = value!!
                requestListener!!.makeRequest_with_header(Constant.Post, "https://www.service-host.example/live/api_v3/outbound/price_list", arryParam, 101)
            } catch (e3: UnsupportedEncodingException) {
                e3.printStackTrace()
            }
        } else {
            // Offline: the spinner and overlay are hidden and touch is restored before the toast,
            // so the screen does not stay blocked.
            pbProcessing!!.visibility = View.GONE
            this@Add_Credit.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            importPanel.visibility = View.GONE
            Toast.makeText(this@Add_Credit, resources.getString(R.string.inter_detail), Toast.LENGTH_SHORT).show()
        }
    }

    //get country id
    fun getCoutryId(countryName: String?): String {
        val dbAdapter = DBAdapter(this@Add_Credit)
        dbAdapter.open()
        var countryId = ""
        val getidCursor: Cursor? = dbAdapter.getId(countryName)
        if (getidCursor != null) {
            if (getidCursor.moveToFirst()) {
                do {
                    countryId = getidCursor.getString(1)
                } while (getidCursor.moveToNext())
            }
            getidCursor.close()
        }
        dbAdapter.close()
        Utils.Loge("TAG  Constant.countryId", Constant.countryId + " Constant.CountryName " + Constant.CountryName)
        return countryId
    }

    /**
     * Each reply arrives wrapped as JSON whose data field is URL-encoded and encrypted. If the
     * outer parse fails, response keeps the raw text, such as "error"; if only decryption fails,
     * the URL-decoded data is used instead. The progress UI is then cleared for every task before
     * branching on the task id.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        var response = response

        try {
            val trimmed = response.trim { it <= ' ' }
            val jsonObject = JSONObject(trimmed)
            val data = jsonObject.getString("data")
            val data1 = URLDecoder.decode(data, "utf-8")
            try {
                response = Utils.aes256Decription(data1)
            } catch (e: JSONException) {
                response = data1
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                response = data1
                e.printStackTrace()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        Utils.Loge("Post", "response " + response)
        // Hiding the spinner and overlay and clearing FLAG_NOT_TOUCHABLE happens for every task
        // id, so no branch below has to undo the loading state.
        pbProcessing!!.visibility = View.GONE
        this@Add_Credit.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        importPanel.visibility = View.GONE
        if (int_task_type == 101) {
            Utils.Log("outbound/price_list", "Response", response)
            try {
                // A fresh list drops any packages from an earlier attempt, so the grid shows only
                // this reply.
                lists = ArrayList()
                lists!!.clear()
                Utils.Loge("ccc", "ccc $response")
                val jsonObject = JSONObject(response)
                val status = jsonObject.getString("status")
                // Status is compared as text here. Any status other than "1" leaves lists empty
                // and hands over to buy_loop.
                if (status.equals("1", ignoreCase = true)) {
                    val dataarray = jsonObject.getJSONArray("data")
                    save_over = jsonObject.getString("save_over")
                    for (b in 0 until dataarray.length()) {
                        val data = dataarray.getJSONObject(b)
                        val list = Product_list()
                        list.product_name = data.getString("product_name")
                        list.amount = data.getString("product_amount")
                        list.credit = data.getString("credits")
                        list.price_perpage = data.getString("amount_per_page")
                        lists!!.add(list)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The same price lookup as in getCredit. An empty list goes to buy_loop, which parses
            // the reply again and offers a retry if it still finds no packages.
            if (lists!!.size > 0) {
                val new_position = ArrayList<String>()
                pbProcessing!!.visibility = View.VISIBLE
                for (a in lists!!.indices.reversed()) {
                    new_position.add(lists!![a].product_name)
                }
                val nextScreen = Intent(this@Add_Credit, GetProductPrice::class.java)
                nextScreen.putStringArrayListExtra("Array", new_position)
                nextScreen.putExtra("ProductType", "Credits")
                resultLaunch1111.launch(nextScreen)
            } else {
                buy_loop(response)
            }
        } else if (int_task_type == 54321) {
            try {
                if (mPaymentProcess != null) {
                    if (mPaymentProcess!!.isShowing) {
                        if (!this@Add_Credit.isFinishing) {
                            mPaymentProcess!!.dismiss()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Utils.Loge("Subscription", "response $response")
            // An empty or "error" reply gets an alert here, because the JSON parse below would
            // fail on it.
            if (StringUtils.isNotEmpty(response)) {
                try {
                    if (!response.equals("error", ignoreCase = true)) {
                        val jsonObject = JSONObject(response)
                        val status = jsonObject.getInt("status")
                        if (status == 1) {
                            val dataarray = jsonObject.getJSONArray("data")
                            val data = dataarray.getJSONObject(0)
                            val receipt = data.getString("receipt_response")
                            val message = jsonObject.getJSONObject("message")
                            val message_title = message.getString("title")
                            val message_desc = message.getString("desc")
                            // Only a receipt_response of YES changes state. The login title and
                            // text are saved, the subscription globals are set and the activity
                            // finishes with bought_subscription true. A status of 1 with any other
                            // receipt value does nothing.
                            if (receipt.equals("YES", ignoreCase = true)) {
                                val editor = sp.edit()
                                editor.putString("login_title", message_title)
                                editor.putString("login_desc", message_desc)
                                editor.commit()
                                Alert_new(message_title, message_desc)
                                Constant.is_subscribed = "1"
                                Constant.sub_cancelled = "0"
                                ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased, "outbound", "AddCredit")
                                val buy_subsicription = Intent()
                                buy_subsicription.putExtra("bought_subscription", true)
                                setResult(RESULT_OK, buy_subsicription)
                                finish()
                            }
                        } else {
                            val message = jsonObject.getJSONObject("message")
                            val desc = message.getString("desc")
                            val message_title = message.getString("title")
                            Alert_new(message_title, desc)
                        }
                    } else {
                        val msg = resources.getString(R.string.not_responding)
                        AlertShow(msg)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                val msg = resources.getString(R.string.technical_problem)
                AlertShow(msg)
            }
        } else if (int_task_type == SENDFAXVERIFICATION) {
            try {
                if (mPaymentProcess != null) {
                    if (mPaymentProcess!!.isShowing) {
                        mPaymentProcess!!.dismiss()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (response.equals("error", ignoreCase = true)) {
                if (connection!!.CheckInternet()) {
                    val msg = resources.getString(R.string.technical_problem)
                    AlertShow2(msg, 0)
                } else {
                    AlertShow_internet(resources.getString(R.string.no_internet))
                }
            } else {
                if (StringUtils.isNotEmpty(response)) {
                    Utils.Loge(TAG, "" + response)
                    Utils.Loge(" TAG storepaymentinfo", "result $response")
                    // The pending verification request saved before sending is cleared once any
                    // non-empty, non-error reply arrives, including one whose status is not 1.
                    val preftodelete2 = getSharedPreferences("Pending_Payment", 0)
                    val edittodelete2 = preftodelete2.edit()
                    edittodelete2.putString("Request_Params_Credit", "")
                    edittodelete2.commit()
                    try {
                        val jsonObject = JSONObject(response)
                        val status = jsonObject.getString("status")
                        if (status.equals("1", ignoreCase = true)) {
                            Log.e(TAG, "verify_payment: 123 credit_product $credit_product")
                            Log.e(TAG, "verify_payment: 123 product_credit $product_credit")
                            // The full verification reply is kept globally, because the tracking
                            // reply handled under 12345678 reads the credit totals from its data
                            // array.
                            Constant.inPayWallObject = jsonObject

                            // On the PayPal-only path product_credit holds the name; on the in-app
                            // billing path it is null or empty, so credit_product is tracked
                            // instead.
                            val product_credit1: String? = if (!product_credit.isNullOrEmpty()) product_credit else credit_product
                            if (product_credit1 != null) {
                                PaywallPurchaseTracking(product_credit1, "inbound plan").execute()
                            }
                        } else {
                            val message = jsonObject.getJSONObject("message")
                            val desc = message.getString("desc")
                            val message_title = message.getString("title")
                            Alert_new(message_title, desc)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    val msg = resources.getString(R.string.technical_problem)
                    AlertShow2(msg, 0)
                }
            }
        } else if (int_task_type == 12345678) {
            if (mPaymentProcess != null) {
                try {
                    if (mPaymentProcess!!.isShowing) {
                        if (!this@Add_Credit.isFinishing) {
                            mPaymentProcess!!.dismiss()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Log.e(TAG, "PayWallPurchaseTracking response $response")
            if (StringUtils.isNotEmpty(response)) {
                try {
                    if (response.equals("error", ignoreCase = true)) {
                        val msg = resources.getString(R.string.not_responding)
                        AlertShow(msg)
                    } else {
                        val preftodelete2 = getSharedPreferences("Pending_Payment", 0)
                        val edittodelete2 = preftodelete2.edit()
                        // This clears the Request_Params_OB entry; the tracking request itself was
                        // saved under Request_Params_tracking.
                        edittodelete2.putString("Request_Params_OB", "")
                        edittodelete2.commit()
                        val jsonObject = JSONObject(response)
                        val status = jsonObject.getInt("status")
                        if (status == 1) {
                            // Each entry adds newly_added_credits to the logged-out balance and
                            // then stores credits as the total. For example, with a balance of
                            // "5", newly added "20" and total "25", the preferences get 25 and 25.
                            // A logged-in user's USER_CREDIT becomes "25", and a logged-out user's
                            // balance is set to "25" again.
                            val array = Constant.inPayWallObject.getJSONArray("data")
                            for (i in 0 until array.length()) {
                                val jsonObjectFromArray = array.getJSONObject(i)
                                ApplicationController.createFirebaseGenericEvents(Constant.credit_added, "View", "Getcreditpayment")
                                val totalCrdit = jsonObjectFromArray.getString("credits")
                                val newlyCraditAdd = jsonObjectFromArray.getString("newly_added_credits")
                                Constant.USER_CREDIT_WITHOUT_LOGIN = (Constant.USER_CREDIT_WITHOUT_LOGIN.toInt() + newlyCraditAdd.toInt()).toString()
                                val editor1 = sp.edit()
                                editor1.putString("FAX_USER_CREDIT_WITHOUT_LOGIN", Constant.USER_CREDIT_WITHOUT_LOGIN)
                                editor1.putString("fax_total_credit", totalCrdit)
                                editor1.commit()
                                IsLoggedin = sp.getBoolean("faxisloggedin", false)
                                if (IsLoggedin) {
                                    Constant.USER_CREDIT = totalCrdit
                                    // AlertShow2 with value 1 shows no dialog; it finishes the
                                    // screen if the new total covers the required credits.
                                    AlertShow2(this@Add_Credit.getString(R.string.addcreditmsg) + " " + totalCrdit + ".", 1)
                                } else {
                                    val msg = this@Add_Credit.getString(R.string.addcreditmsg_succesfully, newlyCraditAdd.toString())
                                    Constant.USER_CREDIT_WITHOUT_LOGIN = totalCrdit
                                    AlertShow2(msg, 1)
                                }
                            }
                        } else {
                            val message = jsonObject.getJSONObject("message")
                            val desc = message.getString("desc")
                            val message_title = message.getString("title")
                            Alert_new(message_title, desc)
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else {
                val msg = resources.getString(R.string.technical_problem)
                AlertShow(msg)
            }
        }
    }

    fun AlertShow_internet(msg: String?) {
        val alertDialogBuilder = AlertDialog.Builder(
                this)
        alertDialogBuilder.setTitle(resources.getString(R.string.inter_head))
        alertDialogBuilder.setMessage(msg)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog: DialogInterface, id: Int ->
                    dialog.dismiss()
                }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Value 0 shows the message with an OK button, unless the activity is finishing. Value 1 does
     * not use the message: it compares the required credits with the current balance and finishes
     * with RESULT_OK when the balance is enough. Any other value does nothing.
     */
    private fun AlertShow2(msg: String, value: Int) {
        if (value == 0) {
            val alertDialogBuilder = AlertDialog.Builder(this@Add_Credit)
            alertDialogBuilder.setMessage(msg)
                    .setPositiveButton(resources.getString(R.string.ok)) { dialog: DialogInterface, id: Int ->
                        dialog.dismiss()
                    }
            val alertDialog = alertDialogBuilder.create()
            try {
                if (!this@Add_Credit.isFinishing) {
                    alertDialog.show()
                }
            } catch (e: Exception) {
            }
        } else if (value == 1) {
            IsLoggedin = sp.getBoolean("faxisloggedin", false)
            if (IsLoggedin) {
                // For example, a requirement of "10" against a balance of "25" finishes the screen
                // with the country id and bought_subscription false, while a requirement of "30"
                // leaves it open.
                if (getrequired_credit!!.toInt() <= Constant.USER_CREDIT.toInt()) {
                    countryId = getCoutryId(Constant.CountryName)
                    val buy_subsicription = Intent()
                    buy_subsicription.putExtra("country_id", countryId)
                    buy_subsicription.putExtra("bought_subscription", false)
                    setResult(RESULT_OK, buy_subsicription)
                    finish()
                }
            } else {
                if (getrequired_credit!!.toInt() <= Constant.USER_CREDIT_WITHOUT_LOGIN.toInt()) {
                    countryId = getCoutryId(Constant.CountryName)
                    val buy_subsicription = Intent()
                    buy_subsicription.putExtra("country_id", countryId)
                    buy_subsicription.putExtra("bought_subscription", false)
                    setResult(RESULT_OK, buy_subsicription)
                    finish()
                }
            }
        }
    }

    /**
     * Shows a title and message with an OK button; any exception from show is ignored.
     */
    fun Alert_new(title: String?, msg: String?) {
        val mAlertBuilder = AlertDialog.Builder(
                this@Add_Credit)
        mAlertBuilder.setTitle(title)
        mAlertBuilder.setMessage(msg)
        mAlertBuilder.setPositiveButton(resources.getString(R.string.ok)
        ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        val alertDialog = mAlertBuilder.create()
        try {
            alertDialog.show()
        } catch (_: Exception) {
        }
    }

    /**
     * Parses a price-list reply again, reading the same keys as task 101 but without save_over, so
     * a reply that failed there only because save_over was missing can still produce packages.
     */
    private fun buy_loop(response: String) {
        // code for credit
        lists = ArrayList()
        lists!!.clear()
        Utils.Loge("ccc", "ccc $response")
        // An "error" reply asks for a retry right away; the empty-list check after the branch can
        // then ask once more.
        if (response.equals("error", ignoreCase = true)) {
            retry()
        } else {
            try {
                if (StringUtils.isNotEmpty(response)) {
                    val jsonObject = JSONObject(response)
                    val status = jsonObject.getString("status")
                    if (status.equals("1", ignoreCase = true)) {
                        val dataarray = jsonObject.getJSONArray("data")
                        for (b in 0 until dataarray.length()) {
                            val data = dataarray.getJSONObject(b)
                            val list = Product_list()
                            list.product_name = data.getString("product_name")
                            list.amount = data.getString("product_amount")
                            list.credit = data.getString("credits")
                            list.price_perpage = data.getString("amount_per_page")
                            lists!!.add(list)
                        }
                    }
                } else {
                    retry()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // Any packages found go on to the price lookup; none at all, including after a parse
        // error, end in the retry dialog.
        if (lists!!.size > 0) {
            val new_position = ArrayList<String>()
            pbProcessing!!.visibility = View.VISIBLE
            for (a in lists!!.indices.reversed()) {
                new_position.add(lists!![a].product_name)
            }
            val nextScreen = Intent(this@Add_Credit, GetProductPrice::class.java)
            nextScreen.putStringArrayListExtra("Array", new_position)
            nextScreen.putExtra("ProductType", "Credits")
            resultLaunch1111.launch(nextScreen)
        } else {
            retry()
        }
    }

    /**
     * Offers to load again. OK calls getCredit, which tries the intent's packages first and then
     * the server.
     */
    private fun retry() {
        val builder = AlertDialog.Builder(this@Add_Credit)
        builder.setMessage(resources.getString(R.string.something))
        builder.setPositiveButton(resources.getString(R.string.ok)) { _: DialogInterface?, _: Int ->
            if (StringUtils.isNotEmpty(countryId)) getCredit(countryId)
        }
        if (!this@Add_Credit.isFinishing) {
            builder.show()
        }
    }

    /**
     * Handles results from activities started with request codes instead of the registered
     * launchers. The cases for codes 2, BUY_REQUEST_CODE and 1111 repeat the logic of
     * creditPaymentResultLaunch, buyRequestCodeResultLaunch and resultLaunch1111.
     */
    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Utils.Loge("Post", "onActivityResult add_credit requestCode" + requestCode + " resultCode " + resultCode)
        if (requestCode == CREDIT_PAYMENT) {
            if (resultCode == RESULT_OK) {
                IsLoggedin = sp.getBoolean("faxisloggedin", false)
                if (IsLoggedin) {
                    if (getrequired_credit!!.toInt() <= Constant.USER_CREDIT.toInt()) {
                        countryId = getCoutryId(Constant.CountryName)
                        val buy_subsicription = Intent()
                        buy_subsicription.putExtra("country_id", countryId)
                        buy_subsicription.putExtra("bought_subscription", false)
                        setResult(RESULT_OK, buy_subsicription)
                        finish()
                    }
                } else {
                    if (getrequired_credit!!.toInt() <= Constant.USER_CREDIT_WITHOUT_LOGIN.toInt()) {
                        countryId = getCoutryId(Constant.CountryName)
                        val buy_subsicription = Intent()
                        buy_subsicription.putExtra("country_id", countryId)
                        buy_subsicription.putExtra("bought_subscription", false)
                        setResult(RESULT_OK, buy_subsicription)
                        finish()
                    }
                }
            }
        }
        // A new if chain starts here, so a CREDIT_PAYMENT result is also tested against the cases
        // below without matching any of them.
        if (requestCode == 404) {
            if (resultCode == RESULT_OK) {
                // Code 404 with RESULT_OK counts as a bought subscription and finishes with
                // bought_subscription true, without checking any credits.
                Constant.is_subscribed = "1"
                ApplicationController.createFirebaseGenericEvents(Constant.subscription_purchased, "outbound", "AddCredit")
                val buy_subsicription = Intent()
                buy_subsicription.putExtra("bought_subscription", true)
                setResult(RESULT_OK, buy_subsicription)
                finish()
            }
        } else if (requestCode == BUY_REQUEST_CODE) {
            when (resultCode) {
                RESULT_OK -> {
                    if (data != null) {
                        paymentsignature = data.getStringExtra("mSignature")
                        orderId = data.getStringExtra("mOrderId")!!
                        confirmresult = data.getStringExtra("mOriginalJson")
                        val mSku = data.getStringExtra("mSku")
                        ApplicationController.appsFlyerEvent(this@Add_Credit, credit_amount, credit_product, orderId)
                        requestListener!!.makeRequest_payment_transactionLog(credit_product, Constant.successPurchse, Constant.PaybyGoogle, "credits", credit_amount)
                        // Server verification starts only if the returned SKU matches the product
                        // that was asked for, ignoring case. The success transaction log above has
                        // already been sent either way.
                        if (mSku.equals(credit_product, ignoreCase = true)) {
                            google_credit_purchase()
                        } else {
                            val msg = this@Add_Credit.getString(R.string.cannot_connect_message)
                            AlertShow(msg)
                            if (mPaymentProcess != null) {
                                mPaymentProcess!!.dismiss()
                            }
                            Utils.Loge("TAG ", "consumed failed")
                        }
                    } else {
                        if (mPaymentProcess != null) {
                            mPaymentProcess!!.dismiss()
                        }
                    }
                }

                // A result code of 3 closes the payment dialog and shows the add-account alert.
                3 -> {
                    if (mPaymentProcess != null) {
                        mPaymentProcess!!.dismiss()
                    }
                    val mTitle = resources.getString(R.string.Oops)
                    val mMsg = resources.getString(R.string.addgoogleaccount)
                    AlertGoogleAccount(mTitle, mMsg)
                }

                else -> {
                    if (mPaymentProcess != null) {
                        mPaymentProcess!!.dismiss()
                    }
                }
            }
        } else if (requestCode == 1111) {
            pbProcessing?.visibility = View.GONE
            val mReleaseCodeList: ArrayList<String> = arrayListOf()
            if (Constant.CreditPriceArrayList != null && !Constant.CreditPriceArrayList!!.isEmpty()) {
                for (a in Constant.CreditPriceArrayList!!.indices) {
                    mReleaseCodeList.add(Constant.CreditPriceArrayList!![Constant.CreditPriceArrayList!!.size - 1 - a].priceAmountMicros.toString())
                }
            }
            newCreditPackageAdapter = NewAddCreditPackageAdapter(this@Add_Credit, lists, 0, mReleaseCodeList)
            gridView!!.setAdapter(newCreditPackageAdapter)
            val set = AnimationSet(true)
            val animation: Animation = AlphaAnimation(0.0f, 1.0f)
            val animation1 = AnimationUtils.loadAnimation(this@Add_Credit, R.anim.bouncein)
            set.interpolator = MyBounceInterpolator(0.13, 10.0)
            set.addAnimation(animation1)
            val controller = LayoutAnimationController(set, 0.3f)
            gridView!!.setLayoutAnimation(controller)
        }
    }

    private fun AlertGoogleAccount(Title: String, msg: String) {
        val alertDialogBuilder = AlertDialog.Builder(this@Add_Credit)
        alertDialogBuilder.setTitle(Title)
        alertDialogBuilder.setMessage(msg)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog: DialogInterface, id: Int ->
                    dialog.dismiss()
                }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    // Payment alerts
    fun cancel_payment(Title: String?) {
        val alertDialogBuilder = AlertDialog.Builder(
                this)
        alertDialogBuilder.setTitle(
                resources.getString(R.string.confirmation_required))
        alertDialogBuilder.setMessage(resources.getString(R.string.credit_purchase_cancel))
        alertDialogBuilder.setOnCancelListener { _: DialogInterface -> }
        alertDialogBuilder.setPositiveButton(resources.getString(R.string.confirm)
        ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
        alertDialogBuilder.setNegativeButton(resources.getString(R.string.back)
        ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
        val alertDialog = alertDialogBuilder.create()
        try {
            if (!this@Add_Credit.isFinishing) {
                alertDialog.show()
            }
        } catch (e: Exception) {
        }
    }

    //PayPal section
    private fun SendFaxPaymentInfo(from: String) {
        mPaymentProcess = Dialog(this@Add_Credit, R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
        sendfaxReceiptVerification(from)
    }

    /**
     * Builds the verify_payment request for a PayPal transaction. The fields are product, amount,
     * payment_for "credits" and the locally verified status; the PayPal branch adds the receipt,
     * the payer type and the transaction id.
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
                val signed_data_values = confirmresult!!.toByteArray(Charset.forName("UTF-8"))
                // URL_SAFE output already uses - and _, so only the "=" replacement and the
                // line-break removal change anything. For example, the bytes of "ab" encode to
                // "YWI=" and are sent as "YWI,". URL_SAFE without NO_WRAP breaks lines every 76
                // characters, which is why the newlines are removed.
                var receipt_data: String? = android.util.Base64.encodeToString(signed_data_values, android.util.Base64.URL_SAFE).replace("/", "_").replace("=", ",").replace("+", "-").replace("\n", "")
                // In testing mode the real receipt is replaced by the fixed literal below.
                if (Constant.IsFortesting) {
                    receipt_data = "eyJjbGllbnQiOnsiZW52aXJvbm1lbnQiOiJsaXZlIiwicGF5cGFsX3Nka192ZXJzaW9uIjoiMi4xMy4xIiwicGxhdGZvcm0iOiJBbmRyb2lkIiwicHJvZHVjdF9uYW1lIjoiUGF5UGFsLUFuZHJvaWQtU0RLIn0sInJlc3BvbnNlIjp7ImNyZWF0ZV90aW1lIjoiMjAxNi0wNS0xM1QwNjo0NDozMVoiLCJpZCI6IlBBWS0wQzM4MjUzNUhIODQwODE1RUs0MlhQUVkiLCJpbnRlbnQiOiJzYWxlIiwic3RhdGUiOiJhcHByb3ZlZCJ9LCJyZXNwb25zZV90eXBlIjoicGF5bWVudCJ9"
                }
                params["receipt_data"] = receipt_data
                params["payment_by"] = "PayPal"
                params["transaction_id"] = OrderId
            }
            params["transaction_log"] = "0"
            Utils.Loge("ReceiptVerification", "" + params)
            val jsonObject = JSONObject(params)
            // The request is saved under Pending_Payment before sending; the SENDFAXVERIFICATION
            // branch of onTaskComplete clears it once a reply arrives.
            val sharedpreference1 = getSharedPreferences("Pending_Payment", 0)
            val editor = sharedpreference1.edit()
            editor.putString("Request_Params_Credit", jsonObject.toString())
            editor.commit()
            try {
                val alldata = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8")
                val arryParam = HashMap<String, String>()
                arryParam["data"] = alldata
                if (connection!!.CheckInternet()) {
                    requestListener!!.makeRequest_with_header(Constant.Post, "https://www.service-host.example/live/api_v3/user/verify_payment", arryParam, SENDFAXVERIFICATION)
                } else {
                    Toast.makeText(this@Add_Credit, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e3: UnsupportedEncodingException) {
                e3.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Remembers the tapped package and rebuilds the adapter with that position marked as selected.
     * The store prices are reversed again in the same way as in resultLaunch1111.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        selected_position = position
        val mReleaseCodeList: ArrayList<String> = arrayListOf()
        if (Constant.CreditPriceArrayList != null && !Constant.CreditPriceArrayList!!.isEmpty()) {
            for (a in Constant.CreditPriceArrayList!!.indices) {
                mReleaseCodeList.add(Constant.CreditPriceArrayList!![Constant.CreditPriceArrayList!!.size - 1 - a].priceAmountMicros.toString())
            }
        }
        newCreditPackageAdapter = NewAddCreditPackageAdapter(this@Add_Credit, lists, position, mReleaseCodeList)
        gridView!!.adapter = newCreditPackageAdapter
    }

    /**
     * The close button cancels. The continue button or its row buys the package at
     * selected_position, but only when packages have loaded and the network is up.
     */
    override fun onClick(view: View) {
        if (view == closecredit) {
            this.setResult(RESULT_CANCELED)
            finish()
        } else if (view == credit_continue || view == continue_rel) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.bounce_effect)
            continue_rel!!.startAnimation(animation)
            val position = selected_position
            if (lists!!.size > 0) {
                // Requires countryId to be non-null. A null value throws here, and the catch below
                // turns it into the connection toast.
                Constant.countryId = countryId!!
                try {
                    if (connection!!.CheckInternet()) {
                        credit_amount = lists!![position].amount
                        Price_credit = lists!![position].amount!!
                        // Branches are checked in order and the first match wins. With PayPal and
                        // card both "1", the card screen opens with paypal set to true. With
                        // PayPal "0", card "0" and Google "1", the fourth branch buys through
                        // billing. If no flag is "1", nothing happens.
                        if (Constant.credit_paypal.equals("1", ignoreCase = true) && Constant.credit_stripe.equals("1", ignoreCase = true)) {
                            val nextScreen = Intent(this@Add_Credit, CreditCard_Payment::class.java)
                            nextScreen.putExtra("credit", lists!![position].credit)
                            nextScreen.putExtra("product_name", lists!![position].product_name)
                            nextScreen.putExtra("paypal", true)
                            nextScreen.putExtra("amount", lists!![position].amount)
                            nextScreen.putExtra("price_perpage", lists!![position].price_perpage)
                            if (isFromOutbounditem) {
                                nextScreen.putExtra("home", "home")
                            } else {
                                nextScreen.putExtra("home", "no_home")
                            }
                            Constant.purchase_amount = lists!![position].amount
                            Constant.Payment_type = "Credit"
                            creditPaymentResultLaunch.launch(nextScreen)
                        } else if (Constant.credit_google.equals("1", ignoreCase = true) && Constant.credit_paypal.equals("1", ignoreCase = true)) {
                            val productname = lists!![position].product_name
                            paybyGoogle(productname)
                        } else if (Constant.credit_paypal.equals("1", ignoreCase = true)) {
                            @Suppress("UNUSED_VARIABLE") val navigation_title = resources.getString(R.string.credit_title_paypal, lists!![position].credit)
                            Price_credit = lists!![position].amount!!
                            product_credit = lists!![position].product_name
                            if (lists!![position].amount != null) {
                                val productname = lists!![position].product_name
                                paybyGoogle(productname)
                            }
                        } else if (Constant.credit_google.equals("1", ignoreCase = true)) {
                            val productname = lists!![position].product_name
                            paybyGoogle(productname)
                        } else if (Constant.credit_stripe.equals("1", ignoreCase = true)) {
                            val nextScreen = Intent(this@Add_Credit, CreditCard_Payment::class.java)
                            nextScreen.putExtra("credit", lists!![position].credit)
                            nextScreen.putExtra("product_name", lists!![position].product_name)
                            nextScreen.putExtra("amount", lists!![position].amount)
                            nextScreen.putExtra("price_perpage", lists!![position].price_perpage)
                            if (isFromOutbounditem) {
                                nextScreen.putExtra("home", "home")
                            } else {
                                nextScreen.putExtra("home", "no_home")
                            }
                            nextScreen.putExtra("paypal", false)
                            Constant.purchase_amount = lists!![position].amount
                            Constant.Payment_type = "Credit"
                            creditPaymentResultLaunch.launch(nextScreen)
                        }
                    } else {
                        Toast.makeText(this@Add_Credit, resources.getString(R.string.inter_detail), Toast.LENGTH_SHORT).show()
                    }
                } catch (e: NullPointerException) {
                    Toast.makeText(this@Add_Credit, resources.getString(R.string.inter_detail), Toast.LENGTH_SHORT).show()
                } catch (_: Exception) {
                    Toast.makeText(this@Add_Credit, resources.getString(R.string.inter_detail), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * After the card screen returns RESULT_OK, the screen finishes only if the updated balance
     * covers the required credits; otherwise it stays open so another package can be bought.
     */
    private val creditPaymentResultLaunch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            IsLoggedin = sp.getBoolean("faxisloggedin", false)
            if (IsLoggedin) {
                if (getrequired_credit!!.toInt() <= Constant.USER_CREDIT.toInt()) {
                    countryId = getCoutryId(Constant.CountryName)
                    val buy_subscription = Intent()
                    buy_subscription.putExtra("country_id", countryId)
                    buy_subscription.putExtra("bought_subscription", false)
                    setResult(RESULT_OK, buy_subscription)
                    finish()
                }
            } else {
                if (getrequired_credit!!.toInt() <= Constant.USER_CREDIT_WITHOUT_LOGIN.toInt()) {
                    countryId = getCoutryId(Constant.CountryName)
                    val buy_subscription = Intent()
                    buy_subscription.putExtra("country_id", countryId)
                    buy_subscription.putExtra("bought_subscription", false)
                    setResult(RESULT_OK, buy_subscription)
                    finish()
                }
            }
        }
    }

    /**
     * Records the product before logging the start of the purchase, so the log and the later SKU
     * check use the same name. It then opens the billing screen for an in-app item behind a
     * payment dialog that cannot be cancelled.
     */
    private fun paybyGoogle(productname: String) {
        credit_product = productname
        mPaymentProcess = Dialog(this@Add_Credit, R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
        try {
            requestListener!!.makeRequest_payment_transactionLog(credit_product, Constant.startPurchase, Constant.PaybyGoogle, "credits", credit_amount)
            val nextScreen = Intent(this@Add_Credit, BillingCommon::class.java)
            nextScreen.putExtra("purchaseItem", productname)
            nextScreen.putExtra("purchaseType", "inapp")
            buyRequestCodeResultLaunch.launch(nextScreen)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Billing result. RESULT_OK with data goes on to verification if the SKU matches; code 3 shows
     * the add-account alert; any other outcome only closes the payment dialog.
     */
    private val buyRequestCodeResultLaunch = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        when (result.resultCode) {
            RESULT_OK -> {
                val data = result.data
                if (data != null) {
                    paymentsignature = data.getStringExtra("mSignature")
                    // getStringExtra returns null when the mOrderId extra is absent, and the !!
                    // then throws inside this callback.
                    orderId = data.getStringExtra("mOrderId")!!
                    confirmresult = data.getStringExtra("mOriginalJson")
                    val mSku = data.getStringExtra("mSku")
                    ApplicationController.appsFlyerEvent(this@Add_Credit, credit_amount, credit_product, orderId)
                    requestListener!!.makeRequest_payment_transactionLog(credit_product, Constant.successPurchse, Constant.PaybyGoogle, "credits", credit_amount)
                    if (mSku.equals(credit_product, ignoreCase = true)) {
                        google_credit_purchase()
                    } else {
                        val msg = this@Add_Credit.getString(R.string.cannot_connect_message)
                        AlertShow(msg)
                        if (mPaymentProcess != null) {
                            mPaymentProcess!!.dismiss()
                        }
                        Utils.Loge("TAG ", "consumed failed")
                    }
                } else {
                    if (mPaymentProcess != null) {
                        mPaymentProcess!!.dismiss()
                    }
                }
            }
            3 -> {
                if (mPaymentProcess != null) {
                    mPaymentProcess!!.dismiss()
                }
                val mTitle = resources.getString(R.string.Oops)
                val mMsg = resources.getString(R.string.addgoogleaccount)
                AlertGoogleAccount(mTitle, mMsg)
            }
            else -> {
                if (mPaymentProcess != null) {
                    mPaymentProcess!!.dismiss()
                }
            }
        }
    }

    //creditreceipt
    private fun google_credit_purchase() {
        try {
            ApplicationController.createFirebaseGenericEvents(Constant.send_payment_data_to_server, "View", "Getcreditpayment")
            IsLoggedin = sp.getBoolean("faxisloggedin", false)
            val params = HashMap<String, String?>()
            params["product_name"] = credit_product
            params["sandbox"] = "0"
            params["amount"] = credit_amount
            params["payment_for"] = "credits"
            params["local_receipt_status"] = "verified"
            val signed_data_values = confirmresult!!.toByteArray(Charset.forName("UTF-8"))
            val signed_data = android.util.Base64.encodeToString(signed_data_values, android.util.Base64.URL_SAFE).replace("/", "_").replace("=", ",").replace("+", "-").replace("\n", "")
            params["signed_data"] = signed_data
            params["signature"] = paymentsignature
            params["payment_by"] = Constant.PaybyGoogle
            params["transaction_id"] = orderId
            params["transaction_log"] = "0"
            Utils.Loge("Credit_Receipt", "" + params)
            val jsonObject = JSONObject(params)
            val preftodelete = getSharedPreferences("Pending_Payment", 0)
            val edittodelete = preftodelete.edit()
            edittodelete.putString("Request_Params_Credit", jsonObject.toString())
            edittodelete.commit()
            try {
                val request_data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8")
                val arryParam = HashMap<String, String>()
                arryParam["data"] = request_data
                Utils.Loge("Credit_Receipt", "" + arryParam)
                if (connection!!.CheckInternet()) {
                    requestListener!!.makeRequest_with_header(Constant.Post, "https://www.service-host.example/live/api_v3/user/verify_payment", arryParam, SENDFAXVERIFICATION)
                } else {
                    Toast.makeText(this@Add_Credit, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e3: UnsupportedEncodingException) {
                e3.printStackTrace()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Shows a single-button alert with no check on whether the activity is finishing.
     */
    private fun AlertShow(msg: String) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setMessage(msg)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * The first long press on a cell disables it and consumes the event; later long presses on the
     * same disabled view return false. The adapter is then notified so it rebinds the cells.
     */
    override fun onItemLongClick(parent: AdapterView<*>?, view: View, position: Int, id: Long): Boolean {
        if (!view.isEnabled) {
            return false
        }
        view.isEnabled = false
        view.isClickable = false
        newCreditPackageAdapter!!.notifyDataSetChanged()
        return true
    }

    /**
     * Sends the purchase-tracking request after verification succeeds. doInBackground does
     * nothing, so all the work runs on the main thread in onPreExecute and onPostExecute, and the
     * reply reaches onTaskComplete with task id 12345678.
     */
    inner class PaywallPurchaseTracking(private val productName: String, private val purchaseFrom: String) : AsyncTask<Void?, Void?, Void?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            Log.e(TAG, "PayWallPurchaseTracking: onPreExecute: ")
            // A new progress dialog is created only when none is showing, so a payment dialog
            // still open from billing is reused.
            if (mPaymentProcess == null || !mPaymentProcess!!.isShowing) {
                mPaymentProcess = ProgressDialog(this@Add_Credit, R.style.MyTheme)
                mPaymentProcess!!.setCanceledOnTouchOutside(false)
                mPaymentProcess!!.show()
            }
        }

        override fun doInBackground(vararg voids: Void?): Void? {
            return null
        }

        override fun onPostExecute(unused: Void?) {
            super.onPostExecute(unused)
            Log.e(TAG, "PayWallPurchaseTracking: onPostExecute: ")
            val url = "https://www.service-host.example/live/api_v3/paywall_purchase_tracking"
            Log.e(TAG, "PayWallPurchaseTracking: url $url")
            val params = HashMap<String, String>()
            params["productName"] = productName
            params["purchaseFrom"] = purchaseFrom
            Log.e(TAG, "PayWallPurchaseTracking params$params")
            // The cast picks JSONObject's Map constructor for the HashMap of product name and
            // purchase source.
            val jsonObject = JSONObject(params as Map<*, *>)
            val preftodelete2 = getSharedPreferences("Pending_Payment", 0)
            val edittodelete2 = preftodelete2.edit()
            // Saved as pending before sending, in the same way as the verification request.
            edittodelete2.putString("Request_Params_tracking", jsonObject.toString())
            edittodelete2.commit()
            try {
                val request_data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8")
                val arrayparams = HashMap<String, String>()
                arrayparams["data"] = request_data
                Utils.Loge("Subscription_params", "" + arrayparams)
                if (connection!!.CheckInternet()) {
                    requestListener!!.makeRequest_with_header(Constant.Post, url, arrayparams, 12345678)
                } else {
                    // Offline: the toast is shown and the dialog closed, and the balance is not
                    // updated because no tracking reply will arrive.
                    Toast.makeText(this@Add_Credit, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }

    }

}
