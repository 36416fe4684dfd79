package fax.app

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.toolbox.StringRequest
import fax.app.Utils.NumberPickerView
import fax.app.Utils.Utils
import fax.app.function.CheckInternetConnection
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * This fragment shows three linked area-code pickers filled from the fax number list. Picker 1
 * lists main numbers, picker 2 lists sub numbers of the selected main number, and picker 3 lists
 * numbers under the selected sub number.
 */
class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener,
    NumberPickerView.OnValueChangeListener {

    private var ctx: Context? = null
    private var pk_areacode1: NumberPickerView? = null
    private var pk_areacode2: NumberPickerView? = null
    private var pk_areacode3: NumberPickerView? = null
    private var pk_areaname: NumberPickerView? = null
    private var cic: CheckInternetConnection? = null

    lateinit var pk_areacode1_array: Array<String>
    lateinit var pk_areacode3_array: Array<String>
    private var mPaymentProcess: Dialog? = null
    private var context_activity: Context? = null

    private var spinner_state: Spinner? = null

    private var faxnumberList: HashMap<String, List<String>>? = null
    private var mainfaxnumberList: HashMap<String, HashMap<String, List<String>>>? = null
    private var grouparrayList: ArrayList<String>? = null
    private var grouparrayList2: ArrayList<String>? = null
    private var grouparrayList3: ArrayList<String>? = null
    private var subgrouparrayList: ArrayList<String>? = null

    private lateinit var InternetHandler: Handler

    // Shows a progress dialog, requests the fax number list and fills the area code pickers from the response.
    private fun refresh_fax_number() {
        mPaymentProcess = Dialog(requireActivity(), R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog cannot be cancelled by the user. It is dismissed only in the response and
        // error callbacks.
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()
        val url = "https://www.appserver.example/live/api_v3/inbound/fax_number_list"
        val params: MutableMap<String, String> = HashMap()
        val postRequest: StringRequest = object : StringRequest(
            Constant.Post, url,
                { response ->
                    var response = response
                    try {
                        // The body is a JSON envelope whose "data" field is URL-decoded and then
                        // AES-decrypted. If the JSON parse or the decoding fails, `response` keeps
                        // the raw body text and is still parsed below.
                        val data = JSONObject(response.trim { it <= ' ' }).getString("data")
                        response = URLDecoder.decode(data, "utf-8")
                        try {
                            response = Utils.aes256Decription(response)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: UnsupportedEncodingException) {
                            e.printStackTrace()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }
                    Utils.Loge("state_list", "response$response")
                    // Volley callbacks can arrive after the fragment is detached, when `resources`
                    // and `activity` are no longer usable, so all UI work is gated here.
                    if (isAdded) {
                        try {
                            // Dismiss failures are swallowed so they cannot stop the picker update
                            // that follows.
                            if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        } catch (e: Exception) {
                        }
                        grouparrayList = ArrayList()
                        grouparrayList2 = ArrayList()
                        grouparrayList3 = ArrayList()

                        if (StringUtils.isNotEmpty(response)) {
                            // A body of "error" (any case) shows the not-responding toast and
                            // leaves the pickers unchanged.
                            if (response.equals("error", ignoreCase = true)) {
                                if (context_activity != null) {
                                    Toast.makeText(
                                        context_activity,
                                        context_activity!!.resources.getString(R.string.not_responding),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        resources.getString(R.string.not_responding),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } else {
                                try {
                                    val root = JSONObject(response)
                                    faxnumberList = HashMap()
                                    mainfaxnumberList = HashMap()
                                    val status = root.getInt("status")
                                    val messageObj = root.getJSONObject("message")
                                    val desc = messageObj.getString("desc")
                                    messageObj.getString("title")
                                    if (status == 1) {
                                        //******Extract Data
                                        val dataArray = root.getJSONArray("data")
                                        for (m in 0 until dataArray.length()) {
                                            val arrayelements = dataArray.getJSONObject(m)
                                            val iterators: Iterator<*> = arrayelements.keys()
                                            while (iterators.hasNext()) {
                                                val key = iterators.next() as String     //get key i.e main number
                                                grouparrayList!!.add(key)               //add main number to grouparrayList
                                                val getnumsets = arrayelements.getJSONObject(key)
                                                val iterator2: Iterator<*> = getnumsets.keys()
                                                // Each main number gets a fresh map, so
                                                // `mainfaxnumberList` entries never share one map.
                                                faxnumberList = HashMap()
                                                while (iterator2.hasNext()) {
                                                    val key22 = iterator2.next() as String   //get key i.e sub number
                                                    grouparrayList2!!.add(key22)      //add sub number to grouparrayList2
                                                    Utils.Loge("sub_num", "$key22")
                                                    val nummm = getnumsets.getJSONArray(key22)
                                                    // Each sub number gets a fresh list, so its entry in
                                                    // `faxnumberList` is not shared with later sub
                                                    // numbers.
                                                    subgrouparrayList = ArrayList()
                                                    for (k in 0 until nummm.length()) {
                                                        val number = nummm.getString(k)
                                                        Utils.Loge("number", "$number $k")
                                                        subgrouparrayList!!.add(number)
                                                    }
                                                    Utils.Loge("arraylistofnumber", "$subgrouparrayList")

                                                    faxnumberList!![key22] = subgrouparrayList!!
                                                }
                                                mainfaxnumberList!![key] = faxnumberList!!
                                            }

                                            //get key i.e main number
                                            val key12 = arrayelements.keys().next()
                                            Utils.Loge("main_num", "$key12")
                                            grouparrayList!!.add(key12)               //add main number to grouparrayList
                                        }

                                        // Drop duplicate main numbers before sorting
                                        val set: MutableSet<String> = HashSet()
                                        set.addAll(grouparrayList!!)
                                        grouparrayList!!.clear()
                                        grouparrayList!!.addAll(set)
                                        Collections.sort(grouparrayList)
                                        Utils.Loge("number_listing", "$grouparrayList")
                                        Utils.Loge("number_listing1", "$grouparrayList2")
                                        Utils.Loge("number_listing2", "$subgrouparrayList")
                                        Utils.Loge("number_listing3", "$faxnumberList")
                                        Utils.Loge("number_listing4", "$mainfaxnumberList")

                                        pk_areacode1_array = Array(grouparrayList!!.size) { "" }
                                        for (i in grouparrayList!!.indices) {
                                            pk_areacode1_array[i] = grouparrayList!![i]
                                        }

                                        // This needs at least one main number, and its map needs
                                        // at least one sub number. Picker 2 and picker 3 start
                                        // from the first entry of each.
                                        val firstGroup = mainfaxnumberList!![grouparrayList!![0]]!!
                                        Utils.Loge("HashMap values", "key=-----------" + grouparrayList!![0])
                                        pk_areacode2_array = Array(firstGroup.size) { "" }
                                        var index = 0
                                        for (key2 in firstGroup.keys) {
                                            pk_areacode2_array[index] = key2
                                            Utils.Loge("HashMap values", "key=********$key2")
                                            index++
                                        }
                                        // HashMap key order is unspecified, so the sort makes
                                        // index 0 the lowest sub number. Picker 3 is filled from
                                        // that sub number.
                                        Arrays.sort(pk_areacode2_array)

                                        // Picker 3 keeps the order the server sent. Unlike pickers
                                        // 1 and 2, it is not sorted.
                                        pk_areacode3_array = Array(
                                            mainfaxnumberList!![grouparrayList!![0]]!![pk_areacode2_array[0]]!!.size
                                        ) { "" }
                                        for (i in 0 until mainfaxnumberList!![grouparrayList!![0]]!![pk_areacode2_array[0]]!!.size) {
                                            pk_areacode3_array[i] =
                                                mainfaxnumberList!![grouparrayList!![0]]!![pk_areacode2_array[0]]!![i]
                                        }

                                        // The pickers are refreshed only when all three lists are
                                        // non-empty. Otherwise they keep their previous values.
                                        if (pk_areacode1_array.isNotEmpty() && pk_areacode2_array.isNotEmpty() && pk_areacode3_array.isNotEmpty()) {
                                            pk_areacode1!!.refreshByNewDisplayedValues(pk_areacode1_array)
                                            pk_areacode2!!.refreshByNewDisplayedValues(pk_areacode2_array)
                                            pk_areacode3!!.refreshByNewDisplayedValues(pk_areacode3_array)
                                            pk_areaname!!.visibility = View.VISIBLE
                                            isUS(true)
                                        }
                                    } else {
                                        //if Status is Not one
                                        alert(desc, false)
                                    }
                                } catch (e: JSONException) {
                                    // When the response body cannot be parsed as JSON, the whole
                                    // picker area is hidden instead of showing stale values.
                                    e.printStackTrace()
                                    pk_areaname!!.visibility = View.GONE
                                    pk_areacode1!!.visibility = View.GONE
                                    pk_areacode2!!.visibility = View.GONE
                                    pk_areacode3!!.visibility = View.GONE
                                }
                            }
                        }
                        // This runs on every path that reaches here, including "error" and a
                        // status other than 1, so the panel is hidden and the spinner re-enabled
                        // after each successful response.
                        importPanel.visibility = View.GONE
                        spinner_state!!.isClickable = true
                    }
                },
                { volleyError ->
                    if (isAdded) {
                        importPanel.visibility = View.GONE
                        try {
                            if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                            // With a connection present, the failure is reported as a timeout.
                            // Without one, message 1 is passed to `InternetHandler`.
                            if (cic!!.CheckInternet()) {
                                Toast.makeText(
                                    activity,
                                    resources.getString(R.string.timeout),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                InternetHandler.sendEmptyMessage(1)
                            }
                        } catch (e: Exception) {
                        }
                        // This builds "statusCode, message, error" for the log, for example "500,
                        // <message>, <error>". The parts missing from the error are left out, so
                        // the string may start with ", ".
                        var responseString = ""
                        if (volleyError != null) {
                            if (volleyError.networkResponse != null) {
                                responseString =
                                    responseString + volleyError.networkResponse.statusCode
                            }
                            if (volleyError.message != null) responseString =
                                responseString + ", " + volleyError.message
                            responseString = responseString + ", " + volleyError
                        }
                        Utils.makeRequestErrorLog(1, url, params, responseString, ctx)
                    }
                }) {
            // The same `params` map is passed to the error log, so the request and the log always
            // carry identical parameters.
            override fun getParams(): MutableMap<String, String> {
                return params
            }
        }
        // Caching is disabled, so every refresh goes to the network.
        postRequest.setShouldCache(false)
        // There is a 120 s initial timeout and 3 retries. With the default backoff multiplier of
        // 1, each retry doubles the timeout: 120 + 240 + 480 + 960 s, so up to 1800 s can pass
        // before the error callback runs while the dialog blocks the screen.
        postRequest.setRetryPolicy(
            DefaultRetryPolicy(
                120000,
                3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        val requestQueue = ApplicationController.getInstance()
        requestQueue?.addToRequestQueue(postRequest)
    }
}
