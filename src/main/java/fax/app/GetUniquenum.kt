/*
 * Runs the purchase of an inbound fax number. onCreate reads the launch extras and, when online,
 * immediately asks the server to buy a number. A successful reply stores the number in the
 * companion object and posts to handler1, which formats the number, writes preferences and
 * analytics, broadcasts success and restarts Home. A refused purchase opens a picker dialog
 * instead: three cascading number pickers filled from the number list when ischoice is "1", or one
 * state picker filled from the state list otherwise. Its continue button checks availability,
 * which either retries the purchase or shows the server's message and reloads the list. Every
 * server reply is unwrapped the same way before parsing: the JSON "data" field is URL-decoded,
 * then passed through Utils.aes256Decription.
 */
package fax.app

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AlertDialog.Builder
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.i18n.phonenumbers.PhoneNumberUtil

import fax.app.Classes.AreaCode
import fax.app.Utils.NumberPickerView
import fax.app.Utils.Utils
import fax.app.Utils.Utils.Loge
import fax.app.Utils.Utils.makeRequestErrorLog
import fax.app.databases.DBAdapter
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.text.DecimalFormat
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.TimeUnit

import org.apache.commons.lang3.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is the scroll and value listener of all four pickers, so a single onValueChange
 * serves them all and tells them apart by reference identity (===) against the picker fields.
 */
class GetUniquenum : AppCompatActivity(), NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {
    /**
     * Filled by call_state_list in the same order as pk_areaname_array, so the area picker's index
     * (childPosition_othere) selects the matching AreaCode.
     */
    var areaCodes: ArrayList<AreaCode>? = null
    lateinit var pk_areaname_array: Array<String?>
    /**
     * Inner map from subgroup key to its numbers for the group being parsed. It is replaced for
     * every group, so each value in mainfaxnumberList keeps its own map.
     */
    var faxnumberList: HashMap<String, List<String>>? = null
    /**
     * Area picker for the state flow. The other three pickers form the number flow. All four are
     * bound from the dialog layout in show_dialog and stay null until it has run.
     */
    var pk_areacode: NumberPickerView? = null
    var pk_areacode1: NumberPickerView? = null
    lateinit var pk_areacode1_array: Array<String?>
    var pk_areacode2: NumberPickerView? = null
    lateinit var pk_areacode2_array: Array<String?>
    var pk_areacode3: NumberPickerView? = null
    lateinit var pk_areacode3_array: Array<String?>
    var grouparrayList: ArrayList<String>? = null
    var grouparrayList2: ArrayList<String>? = null
    var grouparrayList3: ArrayList<String>? = null
    var subgrouparrayList: ArrayList<String>? = null
    var areaCode: AreaCode? = null
    var db: DBAdapter? = null
    /**
     * Group key → (subgroup key → numbers). This is the source that all three number pickers read
     * from.
     */
    var mainfaxnumberList: HashMap<String, HashMap<String, List<String>>>? = null
    var alertDialog: Builder? = null
    var alert: AlertDialog? = null
    /**
     * Only "1" selects the number-list flow. The default empty string, null or any other value
     * leads to the state-list flow.
     */
    var ischoice: String? = ""
    var FAXNumber: String? = null
    var Whichclass: String? = null
    var first = 1
    lateinit var sp: SharedPreferences
    var cfun: CreateFunction? = null
    var cic: CheckInternetConnection? = null
    var country_id: String? = null
    var state_id: String? = null
    var ib_id: String? = null
    /**
     * Last value reported by the area picker. It starts at 0, so continuing without scrolling
     * picks the first state.
     */
    var childPosition_othere = 0
    /**
     * Full-screen, non-cancelable progress overlay. It is created anew before each request and set
     * to null after some dismissals, so every use checks it for null first.
     */
    var mPaymentProcess: Dialog? = null
    /**
     * Progress dialog shown from the picker's continue button. It stays up through the
     * availability check and any purchase that follows.
     */
    var dialog: ProgressDialog? = null
    var UserPrefix = "CR."
    /**
     * getInt yields 0 when the extra is absent. handler1 logs the free-trial event only for 0, and
     * alert_success logs its events only for 0.
     */
    var free_trial: Int? = 0
    /**
     * Current text of the first and second number pickers. Both are refreshed in onValueChange and
     * callpk_areacode2 and used as keys into mainfaxnumberList.
     */
    var fax_group = ""
    var sub_fax_group = ""
    /**
     * Main-looper handler that ignores msg.what: any message shows the inter_detail alert. The
     * error listeners post to it when CheckInternet reports no connection.
     */
    @SuppressLint("HandlerLeak")
    var InternetHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            AlertShow(getString(R.string.inter_detail))
        }
    }
    /**
     * Finishes a successful purchase on the main thread: it formats the number, records it,
     * broadcasts and opens Home.
     */
    @SuppressLint("HandlerLeak")
    var handler1: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            Loge("msg", "is " + msg.what)
            // A message with what 1 is posted once per purchased entry. After finish() runs,
            // isFinishing() is true, so later queued messages are skipped and Home starts at most
            // once.
            if (msg.what == 1 && isFinishing() == false) {
                // Reads the companion getFaxInboundNumber only after Number_purchase's loop has
                // returned. With several entries, it therefore holds the last entry's number.
                var mFaxNumber = "+$getFaxInboundNumber"
                Constant.purchasedNumber = "+$getFaxInboundNumber"
                try {

                    // Parsing with an empty default region works because the string starts with
                    // "+". A parse failure is caught below and leaves the plain "+digits" string.
                    val phoneUtil = PhoneNumberUtil.getInstance()
                    val phoneNumber = phoneUtil.parse(mFaxNumber, "")
                    if (phoneNumber.hasCountryCode()) {
                        if (phoneNumber.countryCode == 1) {
                            // Example: "+15551234567" has 12 characters, giving ddi "+1", prefixo
                            // "555", sufixo "123" and restante "4567", so the result is "+1 (555)
                            // 123-4567".
                            if (mFaxNumber.length >= 8) {
                                val ddi = mFaxNumber.substring(0, 2) // +1
                                val prefixo = mFaxNumber.substring(2, 5) // xxx
                                val sufixo = mFaxNumber.substring(5, 8) // xxx
                                val restante = mFaxNumber.substring(8, mFaxNumber.length) // xxxx
                                mFaxNumber = "$ddi ($prefixo) $sufixo-$restante"
                            } else if (mFaxNumber.length >= 5) {
                                val ddi = mFaxNumber.substring(0, 2) // +1
                                val prefixo = mFaxNumber.substring(2, 5) // xxx
                                val restante = mFaxNumber.substring(5, mFaxNumber.length)
                                mFaxNumber = "$ddi ($prefixo) $restante"
                            }
                        } else {
                            // Numbers outside country code 1 are formatted by libphonenumber
                            // instead of by hand.
                            mFaxNumber = phoneUtil.formatOutOfCountryCallingNumber(phoneNumber, "")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Overwrites the raw value set above with the display form, or with the raw
                // "+digits" string when parsing failed.
                Constant.purchasedNumber = mFaxNumber

                // Runs only on the first recorded purchase: later purchases find 1 and skip it.
                // commit() writes synchronously.
                if (sp.getInt("mNumberPurchase", 0) == 0) {
                    val editor = sp.edit()
                    editor.putInt("mNumberPurchase", 1)
                    editor.putInt("mInstallCountSecond", 1)
                    editor.commit()
                }
                // A null or non-zero free_trial counts as a paid activation and logs two events.
                // Exactly 0 logs only the free-trial event.
                if (free_trial == null || free_trial != 0) {
                    ApplicationController.createFirebaseGenericEvents(Constant.ib_subsc_activated, "View", "GetUniquenum")
                    ApplicationController.createFirebaseGenericEvents(Constant.fax_number_purchased, "View", "GetUniquenum")
                } else {
                    ApplicationController.createFirebaseGenericEvents(Constant.ib_free_trial_taken, "View", "GetUniquenum")
                }
                // StringUtils.isNotEmpty is false only for null or an empty string, so the initial
                // "---" also passes this check.
                if (StringUtils.isNotEmpty(getFaxInboundNumber)) {
                    Constant.DrawerFaxNumber = getFaxInboundNumber
                    Constant.DrawerFaxNumber_Status = "Active"
                    // The preference file and the key inside it are both named by Constant.GUID.
                    // from_purchase is set to true in the same commit.
                    val settings = getSharedPreferences(Constant.GUID, MODE_PRIVATE)
                    val editor = settings.edit()
                    editor.putString(Constant.GUID, getFaxInboundNumber)
                    editor.putBoolean("from_purchase", true)
                    editor.commit()
                }
                // setPackage limits the ordered broadcast to receivers inside this app's package.
                val intent1 = Intent("com.action.number_purchase")
                intent1.putExtra("status", "Success")
                sendOrderedBroadcast(intent1.setPackage(packageName), null)
                // CLEAR_TOP brings an existing Home to the top and closes any activities above it.
                // finish() then removes this screen, and overridePendingTransition(0, 0)
                // suppresses the transition animation.
                val intent = Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.setClassName("fax.app", "fax.app.Home")
                intent.putExtra("mShowAlert", true)
                intent.putExtra("title_login", "title")
                intent.putExtra("desc_login", "desc")
                intent.putExtra("plan_name", "number")
                startActivity(intent)
                finish()
                overridePendingTransition(0, 0)
            }
        }
    }



    /**
     * extras!! means this activity must be started with extras. whichclass decides whether the
     * inbound ids are read at all.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sendfax)

        cfun = CreateFunction(this)
        cic = CheckInternetConnection(this)
        val intent = intent
        val extras = intent.extras
        Whichclass = extras!!.getString("whichclass")
        free_trial = extras.getInt("free_trial")

        // Only the "inboundpayment" caller supplies the ids and ischoice. For any other caller
        // they stay null or empty, which later selects the state-list flow.
        if (Whichclass.equals("inboundpayment", ignoreCase = true)) {
            country_id = extras.getString("country_id")
            state_id = extras.getString("state_id")
            ib_id = extras.getString("ib_id")
            ischoice = extras.getString("ischoice")
            try {
                // faxnumber is read only when ischoice is "1". Otherwise FAXNumber stays null
                // until the picker's continue button sets it.
                if (ischoice.equals("1", ignoreCase = true)) {
                    FAXNumber = extras.getString("faxnumber")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                FAXNumber = ""
            }
        }
        dialog = ProgressDialog(this)
        Constant.DebugReport = StringBuilder()
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        // Refreshes the shared companion flag from the faxisloggedin preference, defaulting to
        // false.
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        // When offline, only a toast is shown: no request is made and the screen stays empty.
        if (cic!!.CheckInternet()) {
            StartPurchaseNumber()
        } else {
            Toast.makeText(applicationContext, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Shows the blocking overlay, then starts the purchase request. The overlay is non-cancelable,
     * so only the response or error handlers remove it.
     */
    private fun StartPurchaseNumber() {
        try {
            mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
            mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
            mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
            mPaymentProcess!!.setCancelable(false)
            mPaymentProcess!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        UserPrefix = ""
        Number_purchase()
    }

    /**
     * Shown when the availability check refuses the choice. OK dismisses the overlay, this dialog
     * and the current picker dialog before reloading the list, because every reload builds a fresh
     * picker dialog through show_dialog.
     */
    fun Alert_new(title: String?, msg: String?) {
        val builder = Builder(this)
        builder.setTitle(title)
        builder.setCancelable(false)
        builder.setMessage(msg).
        setPositiveButton(resources.getString(R.string.ok)) {
            dialog, which ->
            if (mPaymentProcess != null) {
                if (mPaymentProcess!!.isShowing) {
                    mPaymentProcess!!.dismiss()
                }
            }
            dialog.dismiss()
            if (alert != null) {
                if (alert!!.isShowing) {
                    alert!!.dismiss()
                }
            }
            if (ischoice.equals("1", ignoreCase = true)) {
                getting_fax_number()
            } else {
                call_state_list()
            }
        }
        val dlg = builder.create()
        // Any exception from show(), such as BadTokenException after the activity's window is
        // gone, is dropped and no dialog appears.
        try {
            dlg.show()
        } catch (ignored: Exception) {
        }
    }

    /*
     * Requests the purchase of a fax number; falls back to the number or state picker when it fails.
     */
    private fun Number_purchase() {
        val Number_purchase_request = "https://www.provider.example/live/api_v3/inbound/faxnumber_buy/3"
        val params: MutableMap<String, String> = HashMap()
        // Built with the activity itself and an empty params map. The same map is what
        // makeRequestErrorLog records on failure.
        val getSliderImage: Request<String> = GetUniquenumNumberPurchaseRequest(
                Number_purchase_request, this, params,
                Constant.Post,
                Response.Listener { response ->
                    var response1 = response
                    try {
                        // Unwraps the reply. If the outer JSON or its "data" field is missing, the
                        // exception is only printed, and response1 keeps the raw text, which the
                        // parse below then tries directly.
                        response1 = URLDecoder.decode(JSONObject(response1.trim { it <= ' ' }).getString("data"), "utf-8")
                        response1 = Utils.aes256Decription(response1)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    try {
                        // The overlay is removed before parsing, whatever the outcome. dialog is
                        // the picker flow's progress dialog, which is still showing when this
                        // purchase was started from number_avaliblity.
                        if (mPaymentProcess != null) {
                            mPaymentProcess!!.dismiss()
                            mPaymentProcess = null
                        }
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                        Loge("buyfax_number_response", response1)
                        val Root = JSONObject(response1)
                        // Status 1 expects "data" to be an array of {fax_number, ib_id}. Each
                        // entry overwrites the companion number and ib_id and posts one message to
                        // handler1.
                        if (Root.getInt("status") == 1) {
                            val Msg = Root.getJSONArray("data")
                            for (j in 0 until Msg.length()) {
                                val `object` = Msg.getJSONObject(j)
                                val passcode = `object`.getString("fax_number")
                                getFaxInboundNumber = passcode
                                ib_id = `object`.getString("ib_id")
                                handler1.sendEmptyMessage(1)
                            }
                        } else {
                            // Any other status falls back to a picker: the number list for
                            // ischoice "1", the state list otherwise.
                            if (ischoice.equals("1", ignoreCase = true)) {
                                getting_fax_number()
                            } else {
                                call_state_list()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        if (mPaymentProcess != null) {
                            mPaymentProcess!!.dismiss()
                            mPaymentProcess = null
                        }
                    }
                },
                Response.ErrorListener { error ->
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // When still online, the failure is treated as a timeout and the screen
                    // closes. When offline, the internet alert is shown, and cancelling that alert
                    // closes the screen.
                    if (cic!!.CheckInternet()) {
                        Toast.makeText(this@GetUniquenum, resources.getString(R.string.timeout), Toast.LENGTH_SHORT).show()
                        finish()
                    } else {
                        InternetHandler.sendEmptyMessage(0)
                    }
                    // Example: status 500 with message "x" gives "500, x, " followed by the
                    // error's toString(). Without a network response, the string starts with ", ".
                    var message = ""
                    if (error != null) {
                        if (error.networkResponse != null) {
                            message += error.networkResponse.statusCode
                        }
                        if (error.message != null) {
                            message = message + ", " + error.message
                        }
                        message = message + ", " + error.toString()
                    }
                    makeRequestErrorLog(1, Number_purchase_request, params, message, this@GetUniquenum)
                })
        // Each attempt waits up to two minutes (120000 ms), with 3 retries. With a backoff
        // multiplier of 1, Volley doubles the timeout on each retry: 2, 4, 8 and then 16 minutes.
        getSliderImage.retryPolicy = DefaultRetryPolicy(TimeUnit.MINUTES.toMillis(2).toInt(), 3, 1F)
        getSliderImage.setShouldCache(false) // to disable caching of data
        ApplicationController.getInstance()!!.addToRequestQueue(getSliderImage)
    }

    /**
     * Fetches the list of available fax numbers and fills the number pickers.
     */
    private fun getting_fax_number() {
        // The reference from any earlier overlay is replaced here, so only the newest overlay can
        // be dismissed through mPaymentProcess.
        mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
        val getSigninRequest = "https://www.provider.example/live/api_v3/inbound/fax_number_list"
        val params: MutableMap<String, String> = HashMap()
        val getSliderImage: Request<String> = GetUniquenumGettingFaxNumberRequest(
                getSigninRequest, this, params,
                Constant.Post,
                Response.Listener { response ->
                    var response1 = response
                    try {
                        // Same unwrapping as the other requests, but with the decryption in its
                        // own try. A failure there keeps the URL-decoded text.
                        var responseEnc = response1.trim { it <= ' ' }
                        val jObjEnc = JSONObject(responseEnc)
                        responseEnc = URLDecoder.decode(jObjEnc.getString("data"), "utf-8")
                        try {
                            responseEnc = Utils.aes256Decription(responseEnc)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                        response1 = responseEnc
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    Loge("state_list", "response$response1")
                    // show_dialog runs before parsing because its findViewById calls bind the
                    // pickers that are refreshed or hidden below.
                    show_dialog()
                    grouparrayList = ArrayList()
                    grouparrayList2 = ArrayList()
                    grouparrayList3 = ArrayList()
                    // An empty reply fills nothing, and the dialog shows the pickers with their
                    // layout defaults.
                    if (response1.isNotEmpty()) {
                        // The literal text "error" is treated as a failed request rather than as
                        // JSON.
                        if (response1.equals("error", ignoreCase = true)) {
                            if (cic!!.CheckInternet()) {
                                Toast.makeText(this@GetUniquenum, resources.getString(R.string.timeout), Toast.LENGTH_SHORT).show()
                            } else {
                                InternetHandler.sendEmptyMessage(0)
                            }
                        } else {
                            try {
                                val Root = JSONObject(response1)
                                faxnumberList = HashMap()
                                mainfaxnumberList = HashMap()
                                val status = Root.getInt("status")
                                val jsonobject = Root.getJSONObject("message")
                                val DESCRIPTION = jsonobject.getString("desc")
                                val TITLE = jsonobject.getString("title")
                                // Status 1 expects data like [{"A": {"B": ["n1", "n2"]}}], where
                                // "A" is a first-picker group, "B" a second-picker subgroup, and
                                // the array holds the third picker's values.
                                if (status == 1) {
                                    val msgarray = Root.getJSONArray("data")
                                    for (j in 0 until msgarray.length()) {
                                        val `object` = msgarray.getJSONObject(j)
                                        val iter = `object`.keys()
                                        while (iter.hasNext()) {
                                            val key = iter.next()
                                            val mainnum = key
                                            grouparrayList!!.add(key)
                                            val `object2` = `object`.getJSONObject(key)
                                            val subiter = `object2`.keys()
                                            // A new inner map per group, so subgroups of different
                                            // groups do not share one map.
                                            faxnumberList = HashMap()
                                            while (subiter.hasNext()) {
                                                val number = subiter.next()
                                                grouparrayList2!!.add(number)
                                                Loge("sub_num", "" + number)
                                                val subnumber = `object2`.getJSONArray(number)
                                                subgrouparrayList = ArrayList()
                                                for (p in 0 until subnumber.length()) {
                                                    val number2 = subnumber.getString(p)
                                                    Loge("number", "$number2 $p")

                                                        subgrouparrayList!!.add(number2)

                                                }
                                                Loge("arraylistofnumber", "" + subgrouparrayList)
                                                faxnumberList!![number] = subgrouparrayList!!
                                            }
                                            mainfaxnumberList!![mainnum] = faxnumberList!!
                                        }
                                        // Adds the object's first key a second time. The
                                        // duplicates are removed by the HashSet step below.
                                        val key = msgarray.getJSONObject(j).keys().next()
                                        Loge("main_num", "" + key)
                                        grouparrayList!!.add(key)
                                    }
                                    // Removes duplicates, then sorts, because a HashSet loses
                                    // order. The sort is by string, not by number: ["9", "10",
                                    // "9"] becomes ["10", "9"].
                                    val hs: MutableSet<String> = HashSet()
                                    hs.addAll(grouparrayList!!)
                                    grouparrayList!!.clear()
                                    grouparrayList!!.addAll(hs)
                                    Collections.sort(grouparrayList)
                                    Loge("number_listing", "" + grouparrayList)
                                    Loge("number_listing1", "" + grouparrayList2)
                                    Loge("number_listing2", "" + subgrouparrayList)
                                    Loge("number_listing3", "" + faxnumberList)
                                    Loge("number_listing4", "" + mainfaxnumberList)
                                    pk_areacode1_array = arrayOfNulls<String>(grouparrayList!!.size)
                                    for (i in 0 until grouparrayList!!.size) {
                                        pk_areacode1_array[i] = grouparrayList!![i]
                                    }
                                    // The second and third pickers start from the first sorted
                                    // group and that group's first sorted subgroup.
                                    val arrList = mainfaxnumberList!![grouparrayList!![0]]!!
                                    Loge("HashMap values", "key=-----------" + grouparrayList!![0])
                                    pk_areacode2_array = arrayOfNulls<String>(arrList.size)
                                    var count = 0
                                    for (str in arrList.keys) {
                                        pk_areacode2_array[count] = str
                                        Loge("HashMap values", "key=********$str")
                                        count = count + 1
                                    }
                                    // Every slot was filled by the loop above (count reaches the
                                    // map size), so the sort meets no nulls.
                                    Arrays.sort(pk_areacode2_array)
                                    pk_areacode3_array = arrayOfNulls<String>(mainfaxnumberList!![grouparrayList!![0]]!![pk_areacode2_array[0]]!!.size)
                                    for (i in 0 until mainfaxnumberList!![grouparrayList!![0]]!![pk_areacode2_array[0]]!!.size) {
                                        pk_areacode3_array[i] = mainfaxnumberList!![grouparrayList!![0]]!![pk_areacode2_array[0]]!![i]
                                    }
                                    // The pickers are refreshed only when all three lists are
                                    // non-empty. Otherwise they keep their previous values.
                                    if (pk_areacode1_array.size > 0 && pk_areacode2_array.size > 0 && pk_areacode3_array.size > 0) {
                                        pk_areacode1!!.refreshByNewDisplayedValues(pk_areacode1_array)
                                        pk_areacode2!!.refreshByNewDisplayedValues(pk_areacode2_array)
                                        pk_areacode3!!.refreshByNewDisplayedValues(pk_areacode3_array)
                                    }
                                }
                            } catch (e: JSONException) {
                                // A malformed list hides the three number pickers and leaves an
                                // empty dialog open.
                                e.printStackTrace()
                                pk_areacode1!!.visibility = View.GONE
                                pk_areacode2!!.visibility = View.GONE
                                pk_areacode3!!.visibility = View.GONE
                            }
                        }
                    }

                },
                Response.ErrorListener { volleyError ->
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // When online, the failure shows a timeout toast but keeps the screen open,
                    // unlike the purchase request.
                    if (cic!!.CheckInternet()) {
                        Toast.makeText(this@GetUniquenum, resources.getString(R.string.timeout), Toast.LENGTH_SHORT).show()
                    } else {
                        InternetHandler.sendEmptyMessage(0)
                    }
                    var message = ""
                    if (volleyError != null) {
                        if (volleyError.networkResponse != null) {
                            message += volleyError.networkResponse.statusCode
                        }
                        if (volleyError.message != null) {
                            message = message + ", " + volleyError.message
                        }
                        message = message + ", " + volleyError.toString()
                    }
                    makeRequestErrorLog(1, getSigninRequest, params, message, this@GetUniquenum)
                })
        getSliderImage.retryPolicy = DefaultRetryPolicy(TimeUnit.MINUTES.toMillis(2).toInt(), 3, 1F)
        getSliderImage.setShouldCache(false) // to disable caching of data
        ApplicationController.getInstance()!!.addToRequestQueue(getSliderImage)
    }

    /**
     * Shows the dialog with the number pickers and the continue button.
     */
    @SuppressLint("InflateParams")
    private fun show_dialog() {

        // Each call builds a new dialog and rebinds all four pickers, so the picker fields always
        // refer to the latest dialog.
        val builder = Builder(this)
        alertDialog = builder
        // Cancelable, and the cancel listener below closes the whole activity.
        alertDialog!!.setCancelable(true)
        alertDialog!!.setMessage(resources.getString(R.string.number_picker))
        alertDialog!!.setTitle(resources.getString(R.string.Oops))

        val dialogView = layoutInflater.inflate(R.layout.number_picker, null)

        val btn = dialogView.findViewById<Button>(R.id.btn_ctn)
        // Records the current choice in fields, shows the progress dialog, then runs the
        // availability check.
        btn.setOnClickListener {
            if (ischoice.equals("1", ignoreCase = true)) {
                val areacode4 = pk_areacode1!!.getContentByCurrValue()
                val areacode5 = pk_areacode2!!.getContentByCurrValue()
                val areacode6 = pk_areacode3!!.getContentByCurrValue()
                // Joins the three displayed strings in picker order. For example, "A" + "B" + "n1"
                // gives "AB" followed by "n1".
                FAXNumber = areacode4 + areacode5 + areacode6
            } else {
                // Uses the area picker's last index. This assumes areaCodes was filled by
                // call_state_list.
                state_id = areaCodes!![childPosition_othere].area_id
            }
            try{
                // BadTokenException is ignored, so the availability request is still sent without
                // the progress dialog.
                dialog!!.show()
            }catch (e:WindowManager.BadTokenException){

            }

            // Setting the content after show() replaces the ProgressDialog's default layout with
            // the progressdialog layout.
            dialog!!.setCancelable(false)
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog!!.setContentView(R.layout.progressdialog)
            number_avaliblity()
        }
        pk_areacode = dialogView.findViewById(R.id.pk_areaname)
        pk_areacode1 = dialogView.findViewById(R.id.pk_areacode1)
        pk_areacode2 = dialogView.findViewById(R.id.pk_areacode2)
        pk_areacode3 = dialogView.findViewById(R.id.pk_areacode3)

        // Wrapping is off, so scrolling stops at the first and last values.
        pk_areacode!!.setWrapSelectorWheel(false)
        pk_areacode1!!.setWrapSelectorWheel(false)
        pk_areacode2!!.setWrapSelectorWheel(false)
        pk_areacode3!!.setWrapSelectorWheel(false)
        pk_areacode!!.setOnScrollListener(this)
        pk_areacode!!.setOnValueChangedListener(this)

        pk_areacode1!!.setOnScrollListener(this)
        pk_areacode1!!.setOnValueChangedListener(this)

        pk_areacode2!!.setOnScrollListener(this)
        pk_areacode2!!.setOnValueChangedListener(this)

        pk_areacode3!!.setOnScrollListener(this)
        pk_areacode3!!.setOnValueChangedListener(this)

        alertDialog!!.setView(dialogView)
        alert = alertDialog!!.create()
        // Back or a tap outside cancels the dialog, which also closes the activity.
        alert!!.setOnCancelListener { dialog ->
            dialog.dismiss()
            finish()
        }
        alert!!.show()


    }

    /**
     * It calls the state list API and displays the result in a dialog.
     */
    private fun call_state_list() {
        mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
        val getSigninRequest = "https://www.provider.example/live/api_v3/inbound/faxnumber_buy/1"
        val params: MutableMap<String, String> = HashMap()

        val getSliderImage: Request<String> = GetUniquenumCallStateListRequest(
                getSigninRequest, this, params,
                Constant.Post,
                Response.Listener { response ->
                    var response1 = response

                    try {
                        // Unwraps the reply. On failure the raw text is parsed as is.
                        response1 = URLDecoder.decode(JSONObject(response1.trim { it <= ' ' }).getString("data"), "utf-8")
                        response1 = Utils.aes256Decription(response1)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                    try {
                        Loge("params_country_id responce ", response1)
                        // Opens the dialog before parsing so pk_areacode exists when it is filled
                        // below.
                        show_dialog()
                        val jObj = JSONObject(response1)
                        val SatusCode = jObj.getInt("status")
                        // Status 1 expects data.state_list to be an array of objects with id,
                        // name, an optional prefix and product_details. Any other status leaves
                        // the dialog with its layout defaults.
                        if (SatusCode == 1) {
                            val jobj1 = jObj.getJSONObject("data")
                            val prodArray = jobj1.getJSONArray("state_list")
                            pk_areaname_array = arrayOfNulls(prodArray.length())
                            areaCodes = ArrayList()
                            for (i in 0 until prodArray.length()) {
                                val jsonObject1 = prodArray.getJSONObject(i)
                                // A new AreaCode per entry. Both the list and the display array
                                // are filled at index i, which keeps them aligned.
                                areaCode = AreaCode()
                                areaCode!!.area_id = jsonObject1.getString("id")
                                areaCode!!.description = jsonObject1.getString("name")
                                // optString gives an empty string when prefix is missing, whereas
                                // id and name are required and throw if absent.
                                areaCode!!.prefix = jsonObject1.optString("prefix")

                                DecimalFormat("0.00").maximumFractionDigits = 2
                                // A missing product_details array throws JSONException. This skips
                                // the picker refresh and goes to the catch below with a partly
                                // filled list.
                                parse_method(areaCode!!, jsonObject1)
                                pk_areaname_array[i] = areaCode!!.description
                                areaCodes!!.add(areaCode as AreaCode)
                            }

                            // Shows only the area picker and hides the three number pickers.
                            if (pk_areaname_array.size > 0) {
                                pk_areacode!!.visibility = View.VISIBLE
                                pk_areacode1!!.visibility = View.GONE
                                pk_areacode2!!.visibility = View.GONE
                                pk_areacode3!!.visibility = View.GONE
                                pk_areacode!!.refreshByNewDisplayedValues(pk_areaname_array)
                            }
                        } else {
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        pk_areacode!!.visibility = View.VISIBLE
                        pk_areacode1!!.visibility = View.GONE
                        pk_areacode2!!.visibility = View.GONE
                        pk_areacode3!!.visibility = View.GONE
                    }
                },
                Response.ErrorListener { volleyError ->
                    if (cic!!.CheckInternet()) {
                        Toast.makeText(this@GetUniquenum, resources.getString(R.string.not_responding), Toast.LENGTH_SHORT).show()
                    } else {
                        InternetHandler.sendEmptyMessage(0)
                    }
                    var message = ""
                    if (volleyError != null) {
                        if (volleyError.networkResponse != null) {
                            message += volleyError.networkResponse.statusCode
                        }
                        if (volleyError.message != null) {
                            message = message + ", " + volleyError.message
                        }
                        message = message + ", " + volleyError.toString()
                    }
                    makeRequestErrorLog(1, getSigninRequest, params, message, this@GetUniquenum)
                })
        getSliderImage.retryPolicy = DefaultRetryPolicy(TimeUnit.MINUTES.toMillis(2).toInt(), 3, 1F)
        getSliderImage.setShouldCache(false) // to disable caching of data
        ApplicationController.getInstance()?.addToRequestQueue(getSliderImage)
    }

    /**
     * Copies up to four product entries (name, price, duration) into fixed four-slot arrays on the
     * AreaCode. With fewer entries, the remaining slots stay null. getJSONArray throws rather than
     * returning null, so the ?.let only guards against a null pricesection.
     */
    private fun parse_method(areacode: AreaCode, pricesection: JSONObject?) {
        pricesection?.getJSONArray("product_details")?.let {
            val fax6 = it
            val product_name_array = arrayOfNulls<String>(4)
            val product_price_array = arrayOfNulls<String>(4)
            val product_duration_array = arrayOfNulls<String>(4)
            var i: Int
            i = 0
            while (i < fax6.length()) {
                val obj = fax6.getJSONObject(i)
                product_name_array[i] = obj.getString("name")
                product_price_array[i] = obj.getString("price")
                product_duration_array[i] = obj.getString("duration")
                i++
            }
            areacode.product_name = product_name_array
            areacode.product_price = product_price_array
            areacode.product_duration = product_duration_array
        }
    }

    /**
     * It sends a request to the server to check if the number is available or not
     */
    fun number_avaliblity() {
        val Number_avaliblity_request = "https://www.provider.example/live/api_v3/inbound/faxnumber_buy/2"
        val params: MutableMap<String, String> = HashMap()
        val getSliderImage: Request<String> = GetUniquenumNumberAvaliblityRequest(
                Number_avaliblity_request, this, params,
                Constant.Post,
                Response.Listener { response ->
                    var response1 = response
                    try {
                        // Unwraps the reply. On failure the raw text is checked as is.
                        response1 = URLDecoder.decode(JSONObject(response1.trim { it <= ' ' }).getString("data"), "utf-8")
                        response1 = Utils.aes256Decription(response1)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    Loge("Number_avaibility us ", response1)
                    // The literal "error" skips parsing and only removes both progress dialogs.
                    if (!response1.equals("error", ignoreCase = true)) {
                        try {
                            val Root = JSONObject(response1)
                            val SatusCode = Root.getInt("status")
                            // Available: the purchase runs next, and the progress dialog stays
                            // until the purchase response dismisses it.
                            if (SatusCode == 1) {
                                Number_purchase()
                            } else {
                                // Not available: the server's title and description are shown
                                // through Alert_new, whose OK reloads the list.
                                if (dialog != null) {
                                    dialog!!.dismiss()
                                }
                                val msg = Root.getJSONObject("message")
                                val TITLE = msg.getString("title")
                                val Description = msg.getString("desc")
                                Alert_new(TITLE, Description)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            if (mPaymentProcess != null) {
                                if (mPaymentProcess!!.isShowing) {
                                    mPaymentProcess!!.dismiss()
                                }
                            }
                            if (dialog != null) {
                                dialog!!.dismiss()
                            }
                        }
                    } else {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                        if (dialog != null) {
                            dialog!!.dismiss()
                        }
                    }
                },
                Response.ErrorListener { volleyError ->
                    try {
                        if (mPaymentProcess != null) {
                            if (mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                        if (cic!!.CheckInternet()) {
                            Toast.makeText(this@GetUniquenum, resources.getString(R.string.not_responding), Toast.LENGTH_SHORT).show()
                        } else {
                            // Posts with what 1. InternetHandler ignores the value and shows the
                            // same alert as for 0.
                            InternetHandler.sendEmptyMessage(1)
                        }
                    } catch (e: Exception) {
                    }
                    var message = ""
                    if (volleyError != null) {
                        if (volleyError.networkResponse != null) {
                            message += volleyError.networkResponse.statusCode
                        }
                        if (volleyError.message != null) {
                            message = message + ", " + volleyError.message
                        }
                        message = message + ", " + volleyError.toString()
                    }
                    makeRequestErrorLog(1, Number_avaliblity_request, params, message, this@GetUniquenum)
                })
        getSliderImage.retryPolicy = DefaultRetryPolicy(TimeUnit.MINUTES.toMillis(2).toInt(), 3, 1F)
        getSliderImage.setShouldCache(false) // to disable caching of data
        ApplicationController.getInstance()?.addToRequestQueue(getSliderImage)
    }

    /*
     * Shows the activation message with options to close or share the number.
     */
    @SuppressLint("ResourceType")
    fun alert_success(msg: String?, num2: String) {
        // Logs the purchase and activation events only when free_trial is exactly 0. handler1 uses
        // the opposite condition.
        if (free_trial == 0) {
            ApplicationController.createFirebaseGenericEvents(Constant.fax_number_purchased, "View", "GetUniquenum")
            ApplicationController.createFirebaseGenericEvents(Constant.ib_subsc_activated, "View", "GetUniquenum")
        }
        val builder1 = Builder(this)
        builder1.setCancelable(false)
        builder1.setTitle(getString(R.string.fax_number_activated))
        // Close rereads the login preference. A user who is not logged in goes to
        // ForceLoginActivity, where this screen stays open. A logged-in user goes to Home, and
        // this screen finishes.
        builder1.setMessage(msg).setNegativeButton(getString(R.string.Close)) { dialog, id ->
            Constant.CallHomeServices = true
            dialog.dismiss()
            IsLoggedin = sp.getBoolean("faxisloggedin", false)
            if (!IsLoggedin) {
                val login = Intent(this@GetUniquenum, ForceLoginActivity::class.java)
                Constant.isfromHome = false
                startActivity(login)
            } else {
                CallHomeMenu()
            }
        }.setPositiveButton(getString(R.string.share)) { dialog, id ->
            dialog.dismiss()
            // Share opens the Share screen with a prepared message when online. A RESULT_OK from
            // it leads to Home through resultLauncher100.
            if (cic!!.isOnline) {
                val intent = Intent(this@GetUniquenum, Share::class.java)
                val sharing =
                        resources.getString(R.string.share_number) + "\n" + num2 + "\n\n" + resources.getString(R.string.share_number2) + " https://www.provider.example"
                intent.putExtra("from_number", "yes")
                intent.putExtra("sharemessage", sharing)
                resultLauncher100.launch(intent)
            } else {
                Toast.makeText(this@GetUniquenum, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        }
        val alert11 = builder1.create()
        alert11.setCanceledOnTouchOutside(false)
        alert11.show()
        // The buttons are recolored after show(), because AlertDialog creates its buttons only
        // when shown and getButton returns null before that.
        alert11.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.faxBlue))
        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.faxBlue))
    }

    /**
     * Opens Home with CLEAR_TOP and closes this screen.
     */
    private fun CallHomeMenu() {
        val intent = Intent(this@GetUniquenum, Home::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * OK only dismisses the dialog. Cancelling it with back closes the activity. Nothing is shown
     * once isDestroyed() is true.
     */
    fun AlertShow(msg: String?) {
        val builder = Builder(this)
        builder.setMessage(msg).setPositiveButton(getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
                .setOnCancelListener { finish() }
        val alert = builder.create()
        if (!isDestroyed) {
            alert.show()
        }
    }

    /**
     * The overlay is dismissed so its window does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mPaymentProcess != null) {
            mPaymentProcess!!.dismiss()
            mPaymentProcess = null
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The area picker only records its index. The first number picker rebuilds the second and
     * third pickers. The second rebuilds the third. The third triggers nothing, because its value
     * is read when continue is pressed.
     */
    override fun onValueChange(picker: NumberPickerView, oldVal: Int, newVal: Int) {
        if (picker === pk_areacode) {
            childPosition_othere = newVal
        } else if (picker === pk_areacode1) {
           fax_group= pk_areacode1!!.getContentByCurrValue()
            // An empty group text leaves the dependent pickers unchanged.
            if(fax_group.isEmpty()){

            }else{
                val arrList = mainfaxnumberList!![fax_group]
                Loge("HashMap values", "key=-----------$fax_group")
                // A group text that is not a key in mainfaxnumberList leaves the dependent pickers
                // unchanged.
                if (arrList != null) {
                    pk_areacode2_array = arrayOfNulls(arrList.size)
                    var count = 0
                    for ((key, value) in arrList) {
                        pk_areacode2_array[count] = key
                        Loge("HashMap values", "key=********$key ,value=$value")
                        count += 1
                    }
                    // Sorted the same way as the initial fill in getting_fax_number, so the order
                    // is stable across changes.
                    Arrays.sort(pk_areacode2_array)
                    pk_areacode2!!.refreshByNewDisplayedValues(pk_areacode2_array)
                    // Picks the third picker's values for the newly selected subgroup.
                    callpk_areacode2()
                }
            }
        } else if (picker === pk_areacode2) {
            callpk_areacode2()
        }
    }

    /**
     * Rebuilds the third picker from the current group and subgroup. A missing key throws
     * NullPointerException, which is caught, and the third picker keeps its old values.
     */
    private fun callpk_areacode2(){
        try {
            fax_group= pk_areacode1!!.getContentByCurrValue()
            sub_fax_group= pk_areacode2!!.getContentByCurrValue()
            Loge("HashMap values", "key=********$fax_group"+ "**** sub_fax_group" + sub_fax_group)
            pk_areacode3_array = arrayOfNulls<String>(mainfaxnumberList!![fax_group]!![sub_fax_group]!!.size)
            for (i in 0 until mainfaxnumberList!![fax_group]!![sub_fax_group]!!.size) {
                pk_areacode3_array[i] = mainfaxnumberList!![fax_group]!![sub_fax_group]!![i]
            }
            pk_areacode3!!.refreshByNewDisplayedValues(pk_areacode3_array)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    override fun onScrollStateChange(view: NumberPickerView, scrollState: Int) {
    }

    /**
     * Registered in a property initializer, which runs at construction and so meets the rule that
     * registration must happen before the activity is started.
     */
    private val resultLauncher100 = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
        if (result.resultCode == Activity.RESULT_OK) {
            Constant.CallHomeServices = true
            CallHomeMenu()
        }
    }

    /**
     * Returns true without calling super, so touches on this activity's own window are consumed
     * here and never reach its views. Dialogs have their own windows and still receive touches.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return true
    }
    /**
     * Shared by all instances for the process lifetime. getFaxInboundNumber holds "---" until a
     * purchase reply writes a number, and IsLoggedin mirrors faxisloggedin as last read.
     */
    companion object {
        var IsLoggedin = false
        var Status: String? = null
        var CrUser = ""
        var getFaxInboundNumber = "---"
    }
}
