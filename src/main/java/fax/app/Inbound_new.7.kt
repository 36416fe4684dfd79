package fax.app

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RetryPolicy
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
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Inbound_new : Fragment(), View.OnClickListener,  NumberPickerView.OnScrollListener,
    NumberPickerView.OnValueChangeListener  {

    private var grouparrayList: ArrayList<String>? = null
    private var grouparrayList2: ArrayList<String>? = null
    private var grouparrayList3: ArrayList<String>? = null
    private var subgrouparrayList: ArrayList<String>? = null
    private var faxnumberList: HashMap<String, List<String>>? = null
    private var mainfaxnumberList: HashMap<String, HashMap<String, List<String>>>? = null

    private var pk_areacode1: NumberPickerView? = null
    private var pk_areacode2: NumberPickerView? = null
    private var pk_areacode3: NumberPickerView? = null
    private var pk_areaname: NumberPickerView? = null
    private var spinner_state: Spinner? = null

    lateinit var pk_areacode1_array: Array<String>
    lateinit var pk_areacode2_array: Array<String>
    lateinit var pk_areacode3_array: Array<String>

    private var context_activity: Context? = null
    private var mPaymentProcess: Dialog? = null

    private var InternetHandler: Handler? = null
    private var ctx: Context? = null
    private var cic: CheckInternetConnection? = null

    // Requests the inbound fax-number list and fills the area-code pickers from it.
    private fun getting_fax_number(position: Int) {
        val url = "https://www.inbound-service.example/live/api_v3/inbound/fax_number_list"
        val params = HashMap<String, String>()

        val method = Constant.Post
            val jsonObjReq: StringRequest = GettingFaxNumberStringRequest(
                url, this, position,params,
                method, Response.Listener { response ->
                    var resp = response
                    try {
                        // The body is a JSON wrapper whose "data" field is URL-decoded and then
                        // decrypted. If any step throws, resp keeps its last value (raw body or
                        // decoded text) and parsing continues with it.
                        val jsonObject = JSONObject(resp.trim { it <= ' ' })
                        resp = URLDecoder.decode(jsonObject.getString("data"), "utf-8")
                        try {
                            resp = Utils.aes256Decription(resp)
                        } catch (e1: JSONException) {
                            e1.printStackTrace()
                        } catch (e1: UnsupportedEncodingException) {
                            e1.printStackTrace()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                    Utils.Loge("state_list", "response$resp")

                    // Everything below uses the fragment's views and resources, so it runs only
                    // while the fragment is attached. Otherwise the response is dropped.
                    if (isAdded) {
                        try {
                            // Exceptions while dismissing the progress dialog are swallowed so the
                            // response is still handled.
                            if (mPaymentProcess != null) {
                                if (mPaymentProcess!!.isShowing) {
                                    mPaymentProcess!!.dismiss()
                                }
                            }
                        } catch (e: Exception) {
                        }
                        // The lists are recreated on every response so repeated calls do not add
                        // to earlier results.
                        grouparrayList = ArrayList()
                        grouparrayList2 = ArrayList()
                        grouparrayList3 = ArrayList()
                        if (StringUtils.isNotEmpty(resp)) {
                            // The literal body "error" shows the not-responding toast instead of
                            // being parsed.
                            if (resp.equals("error", ignoreCase = true)) {
                                if (context_activity != null) {
                                    Toast.makeText(
                                        context_activity,
                                        context_activity!!.resources.getString(R.string.not_responding),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                } else {
                                    Toast.makeText(
                                        activity,
                                        resources.getString(R.string.not_responding),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                }
                            } else {
                                try {
                                    val datajsonobj = JSONObject(resp)

                                    faxnumberList = HashMap()
                                    mainfaxnumberList = HashMap()
                                    val status = datajsonobj.getInt("status")

                                    val jsonObject = datajsonobj.getJSONObject("message")
                                    val message = jsonObject.getString("desc")
                                    val titl = jsonObject.getString("title")

                                    // Only status 1 fills the pickers. Any other status shows
                                    // message.desc in an alert.
                                    if (status == 1) {
                                        val data_json = datajsonobj.getJSONArray("data")
                                        val len = data_json.length()
                                        // Each array element is an object of group key → { sub key
                                        // → [numbers] }.
                                        for (j in 0 until len) {
                                            val dd_data = data_json.getJSONObject(j)
                                            val iterator: Iterator<String> = dd_data.keys()
                                            var data_dd_json_len: JSONObject
                                            while (iterator.hasNext()) {

                                                val dd1_data = iterator.next()
                                                grouparrayList!!.add(dd1_data)

                                                data_dd_json_len = dd_data.getJSONObject(dd1_data)
                                                val iterator_sub: Iterator<String> = data_dd_json_len.keys()

                                                // A new map per group key keeps groups from sharing
                                                // one sub-key map.
                                                faxnumberList = HashMap()
                                                while (iterator_sub.hasNext()) {
                                                    val subNum = iterator_sub.next()
                                                    grouparrayList2!!.add(subNum)
                                                    Utils.Loge("sub_num", "" + subNum)
                                                    val data_dd_json_sub: JSONArray =
                                                        data_dd_json_len.getJSONArray(subNum)

                                                    // A new list per sub key keeps each map value
                                                    // separate.
                                                    subgrouparrayList = ArrayList()
                                                    val len_sub = data_dd_json_sub.length()
                                                    for (i in 0 until len_sub) {
                                                        val sub_array_num =
                                                            data_dd_json_sub.getString(i)
                                                        subgrouparrayList!!.add(sub_array_num)
                                                    }
                                                    Utils.Loge(
                                                        "arraylistofnumber",
                                                        "" + subgrouparrayList
                                                    )
                                                    faxnumberList!!.put(subNum, subgrouparrayList!!)
                                                }
                                                // If a group key appears in more than one element,
                                                // the later put replaces the earlier map.
                                                mainfaxnumberList!!.put(dd1_data, faxnumberList!!)
                                            }
                                            // The first key of each element is added a second time
                                            // here. The set below collapses these repeats.
                                            val main_data_json_len = dd_data.keys()
                                            val main_num = main_data_json_len.next()
                                            Utils.Loge("main_num", "" + main_num)
                                            grouparrayList!!.add(main_num)
                                        }

                                        // Drop duplicate area codes before sorting
                                        val hashSet: MutableSet<String> = HashSet()
                                        // HashSet order is undefined, so the list is sorted again
                                        // afterwards.
                                        hashSet.addAll(grouparrayList!!)
                                        grouparrayList!!.clear()
                                        grouparrayList!!.addAll(hashSet)
                                        // This is a string sort, so "10" comes before "9".
                                        Collections.sort(grouparrayList)

                                        Utils.Loge("number_listing", "" + grouparrayList)
                                        Utils.Loge("number_listing1", "" + grouparrayList2)
                                        Utils.Loge("number_listing2", "" + subgrouparrayList)
                                        Utils.Loge("number_listing3", ""+faxnumberList);
                                        Utils.Loge("number_listing4", "" + mainfaxnumberList)

                                        pk_areacode1_array =
                                            Array(grouparrayList!!.size) { "" }
                                        for (i in 0 until grouparrayList!!.size) {
                                            pk_areacode1_array[i] = grouparrayList!!.get(i)
                                        }

                                        // Needs at least one group. The second picker starts with
                                        // the sub keys of the first sorted group.
                                        val arrayfaxnumberList: HashMap<String,List<String>> = mainfaxnumberList!!.get(grouparrayList!![0])!!
                                        Utils.Loge("HashMap values", "key=-----------" + grouparrayList!![0])

                                        // HashMap key order is undefined. The sort below gives the
                                        // second picker a stable order.
                                        pk_areacode2_array= Array(arrayfaxnumberList!!.size){""}
                                        var p_j=0;
                                        for (key in arrayfaxnumberList.keys) {
                                            pk_areacode2_array[p_j]=key;
                                            Utils.Loge("HashMap values", "key=********$key")
                                            p_j++;
                                        }
                                        Arrays.sort(pk_areacode2_array)

                                        // The third picker shows the numbers under the first
                                        // sorted sub key of the first group, in the order the
                                        // server sent them.
                                        pk_areacode3_array= Array(mainfaxnumberList!!.get(grouparrayList!![0])!!.get(pk_areacode2_array!![0])!!.size){""}
                                        for (j in 0 until mainfaxnumberList!!.get(grouparrayList!![0])!!.get(pk_areacode2_array!![0])!!.size) {
                                             pk_areacode3_array[j] =  mainfaxnumberList!!.get(grouparrayList!![0])!!.get(pk_areacode2_array!![0])!!.get(j);
                                        }

                                         // The pickers are refreshed only when all three arrays
                                         // are non-empty. Otherwise they keep their previous
                                         // values.
                                         if(pk_areacode1_array.isNotEmpty() && pk_areacode2_array.isNotEmpty() && pk_areacode3_array.isNotEmpty()) {

                                             pk_areacode1!!.refreshByNewDisplayedValues(pk_areacode1_array)
                                             pk_areacode2!!.refreshByNewDisplayedValues(pk_areacode2_array)
                                             pk_areacode3!!.refreshByNewDisplayedValues(pk_areacode3_array)
                                             pk_areaname!!.visibility = View.VISIBLE

                                            isUS(true);

                                         }
                                    }
                                    else{
                                        alert(message, false);

                                    }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                    // A malformed payload hides the whole picker area.
                                    pk_areaname!!.visibility = View.GONE
                                    pk_areacode1!!.visibility = View.GONE
                                    pk_areacode2!!.visibility = View.GONE
                                    pk_areacode3!!.visibility = View.GONE
                                }
                            }
                        }
                        // This runs for every attached response (success, "error" or parse
                        // failure), so the loading panel always clears and the state spinner is
                        // usable again.
                        importPanel.visibility = View.GONE
                        spinner_state!!.setClickable(true)
                    }
                }, Response.ErrorListener { error ->
                    if (isAdded) {
                        importPanel.visibility = View.GONE
                        try {
                            if (mPaymentProcess != null) {
                                if (mPaymentProcess!!.isShowing) {
                                    mPaymentProcess!!.dismiss()
                                }
                            }
                            // A connection that is still up is reported as a timeout. Without a
                            // connection, message 1 goes to InternetHandler.
                            if (cic!!.CheckInternet()) {
                                Toast.makeText(
                                    activity,
                                    resources.getString(R.string.timeout),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                InternetHandler!!.sendEmptyMessage(1)
                            }
                        } catch (e: Exception) {
                        }
                        // Builds "status, message, error", for example "500, msg, <error>".
                        // Without a network response it starts with ", ".
                        var errormsg = ""
                        if (error != null) {
                            val networkResponse = error.networkResponse
                            if (networkResponse != null) errormsg = "" + networkResponse.statusCode
                            if (error.message != null) errormsg += ", " + error.message
                            errormsg += ", $error"
                        }
                        // The same url and params that were sent are logged with the failure.
                        Utils.makeRequestErrorLog(
                            1,
                            url,
                            params,
                            errormsg,
                            ctx
                        )
                    }
                })

            // Volley adds timeout × multiplier after each retry, so the 3 retries wait 240 s, 480
            // s and 960 s after the first 120 s.
            val socketTimeout = 120000
            val retryPolicy: RetryPolicy = DefaultRetryPolicy(
                socketTimeout, 3,
                1f
            )
            // Caching is off, so every call fetches a fresh list.
            jsonObjReq.setShouldCache(false)
            jsonObjReq.retryPolicy = retryPolicy
            // If getInstance() returns null, the safe call skips adding the request and neither
            // listener runs.
            ApplicationController.getInstance()?.addToRequestQueue(jsonObjReq as Request<String?>)
    }

}
