package fax.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.view.View
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.StringRequest
import fax.app.Classes.Country
import fax.app.Utils.NumberPickerView
import fax.app.Utils.Utils
import fax.app.function.CheckInternetConnection
import fax.app.shadowview.ShadowView

import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener, NumberPickerView.OnValueChangeListener {
    private var ctx: Context? = null
    var countries: ArrayList<Country> = ArrayList()
    var country: String? = ""
    var rel_selectnumber: ShadowView? = null
    private var country_name: Spinner? = null
    private var list: ExpandableListView? = null

    private var spinnerAdapter: SpinnerAdapter? = null
    var cic: CheckInternetConnection? = null

    private var is_in_list: Boolean = false

    private var is_free_subscribed = 0
    private var TAG = "Inbound"
    private var adapter: PagerAdapter? = null
    private var position_local: Int = 0
    private var rel: LinearLayout? = null

    private val INBOUND_COUNTRY = 0

    lateinit var InternetHandler: Handler

    private fun getinboundcountry() {
        Utils.Loge("result", "url=https://www.sendservice.example/live/api_v3/inbound/country_list")
        val context = if (ctx == null) activity else ctx
        val request = object : StringRequest(Constant.Post, "https://www.sendservice.example/live/api_v3/inbound/country_list",
                Response.Listener { s ->
                    if (isAdded) {
                        countries.clear()
                        // The payload sits URL-encoded and encrypted under "data"
                        var url = s
                        try {
                            // If the outer JSON or URL decoding fails, url keeps the raw response,
                            // and that raw text is what gets checked and parsed below.
                            url = URLDecoder.decode(JSONObject(s.trim { it <= ' ' }).getString("data"), "utf-8")
                            try {
                                // If decryption throws one of the caught types, url stays
                                // URL-decoded but still encrypted, and the JSON parse below is
                                // expected to fail.
                                url = Utils.aes256Decription(url)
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

                        Utils.Loge("result", INBOUND_COUNTRY.toString() + "---- url=" + url)
                        // The panels are shown before parsing so the list appears whatever the
                        // payload holds; a JSONException hides importPanel again.
                        stub_import2!!.visibility = View.GONE
                        importPanel!!.visibility = View.VISIBLE
                        rel!!.visibility = View.VISIBLE
                        rel_selectnumber!!.visibility = View.VISIBLE

                        // An empty payload or the literal "error" leaves the spinner unfilled,
                        // with no message to the user.
                        if (StringUtils.isNotEmpty(url)) {
                            try {
                                if (!url.equals("error", ignoreCase = true)) {
                                    val respobj = JSONObject(url)
                                    val status = respobj.getInt("status")
                                    // optInt gives 0 when the key is absent.
                                    is_free_subscribed = respobj.optInt("is_free_subscribed")

                                    if (status == 1) {
                                        val jarray = respobj.getJSONArray("data")
                                        val count = jarray.length()
                                        for (i in 0 until count) {
                                            val country = Country()
                                            val jobj = jarray.getJSONObject(i)
                                            country.id = jobj.getString("id")
                                            country.code = jobj.getString("code")
                                            country.country_isocode = jobj.getString("abbreviation")
                                            country.countryname = jobj.getString("name")
                                            country.require_setup_fee = jobj.getString("required_setup_fee")
                                            country.is_number_selection = jobj.getString("is_number_selection")
                                            // If several names match, the last one wins. If none
                                            // does, position_local keeps its earlier value,
                                            // initially 0.
                                            if (country.countryname!!.contains("United States of America")) {
                                                position_local = i
                                            }
                                            countries.add(country)
                                        }
                                        val arrayList = ArrayList<ItemData>()
                                        val cn = countries.size
                                        for (i in 0 until cn) {
                                            // Spinner rows are built in the same order as
                                            // countries, so spinner index i and countries[i] are
                                            // the same country; the selection loop below relies on
                                            // this.
                                            arrayList.add(ItemData(countries[i].countryname, addflag(countries[i].countryname!!)))
                                        }
                                        spinnerAdapter = if (context != null) SpinnerAdapter(context, R.layout.custom_image_text, R.id.text, arrayList) else null
                                        spinnerAdapter!!.setDropDownViewResource(R.layout.spinner_dropdown_item)
                                        country_name!!.adapter = spinnerAdapter

                                        if (countries.size > 0) {
                                            Utils.Loge("countries.countryname", countries[0].countryname)
                                            val ctxx = if (ctx == null) activity else ctx
                                            // Select the country matching the user's IP country, else the United States entry
                                            val ip_country = Constant.ip_country
                                            val count1 = spinnerAdapter!!.count
                                            for (i in 0 until count1) {
                                                val lvalues = arrayList[i].text
                                                // This is a substring test and the first matching
                                                // row wins, so a short ip_country can match a longer
                                                // country name.
                                                if (lvalues.contains(ip_country!!)) {
                                                    is_in_list = true
                                                    country_name!!.setSelection(i)
                                                    break
                                                }
                                            }
                                            if (!is_in_list) {
                                                country_name!!.setSelection(position_local)
                                            }
                                            // In this branch the state list always loads for
                                            // position_local, not for the row chosen above.
                                            if (ip_country!!.contains("United States")) {
                                                // A value of "1" sends the country to
                                                // call_state_list_US; any other value goes to
                                                // call_state_list.
                                                if (countries[position_local].is_number_selection.equals("1", ignoreCase = true)) {
                                                    call_state_list_US(position_local)
                                                } else {
                                                    call_state_list(position_local)
                                                }
                                                Constant.fromGetCountry = true
                                            } else {
                                                // Here the flag is set before the state list call,
                                                // while the other branch sets it after.
                                                Constant.fromGetCountry = true
                                                val s = countries.size
                                                for (i in 0 until s) {
                                                    Utils.Loge("countries.countryname", countries[i].countryname)
                                                    if (countries[i].countryname!!.contains(ip_country)) {
                                                        Utils.Loge("countries122", countries.toString())
                                                        if (countries[i].is_number_selection.equals("1", ignoreCase = true)) {
                                                            call_state_list_US(i)
                                                        } else {
                                                            call_state_list(i)
                                                        }
                                                        // Only the first country whose name contains
                                                        // ip_country loads its state list; the fallback
                                                        // below runs only when none matches.
                                                        return@Listener
                                                    }
                                                }
                                                if (countries[position_local].is_number_selection.equals("1", ignoreCase = true)) {
                                                    call_state_list_US(position_local)
                                                } else {
                                                    call_state_list(position_local)
                                                }
                                            }
                                        }
                                    } else {
                                        // Any status other than 1 marks the purchase as failed and
                                        // shows the server-update alert.
                                        val ctx = if (ctx == null) activity else ctx
                                        Constant.IsPurchasefailed = true
                                        AlertShowBlockUser(ctx!!.resources.getString(R.string.updating_server))
                                    }
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                importPanel!!.visibility = View.GONE
                                // A parse failure counts as the server not responding only while a
                                // connection exists; otherwise message 1 goes to InternetHandler.
                                if (cic!!.CheckInternet()) {
                                    Toast.makeText(activity, resources.getString(R.string.not_responding), Toast.LENGTH_SHORT)
                                            .show()
                                } else {
                                    InternetHandler.sendEmptyMessage(1)
                                }
                            }

                        }
                    }
                }, Response.ErrorListener { error ->
            if (isAdded) {
                VolleyLog.d(TAG, "Error: " + error.message)
                rel!!.visibility = View.GONE
                stub_import2!!.visibility = View.GONE
                importPanel!!.visibility = View.GONE
                if (cic!!.CheckInternet()) {
                    Toast.makeText(activity, resources.getString(R.string.not_responding), Toast.LENGTH_SHORT)
                            .show()
                } else {
                    InternetHandler.sendEmptyMessage(1)
                }

                // For a 503 with message "timeout" this builds "503, timeout, " plus the error's
                // toString().
                val errorMsg = StringBuilder()
                if (error != null) {
                    if (error.networkResponse != null)
                        errorMsg.append(error.networkResponse.statusCode).append("")
                    if (error.message != null)
                        errorMsg.append(", ").append(error.message)
                    errorMsg.append(", ").append(error.toString())
                }
                Utils.makeRequestErrorLog(1, "https://www.sendservice.example/live/api_v3/inbound/country_list", null, errorMsg.toString(), ctx)
            }
        }) {}
        // The response is never cached, so each call fetches the list again.
        request.setShouldCache(false)
        // Volley adds timeout × multiplier to the current timeout on each retry, so with a
        // multiplier of 1 it doubles: 120 s, 240 s, 480 s, 960 s across the first try plus 3
        // retries, about 30 minutes in the worst case.
        request.setRetryPolicy(DefaultRetryPolicy(120000, 3, 1f))
        ApplicationController.getInstance()?.addToRequestQueue(request)
    }


    /**
     * Loads the flag from assets/county_large using the country name as the file name. Returns
     * null when no context is available or even the fallback image cannot be opened.
     */
    fun addflag(countryname: String): Bitmap? {
        var icon: Bitmap? = null
        try {
            val context: Context? = if (ctx == null) activity else ctx
            val assetManager = context!!.assets
            try {
                icon = BitmapFactory.decodeStream(assetManager.open("county_large/$countryname.png"))
            } catch (e: IOException) {
                // No flag under the exact name: fall back to a shared or default flag
                try {
                    // The accented name has no matching file, so it uses the unaccented file name.
                    if (countryname.equals("Sao Tome and Príncipe", ignoreCase = true))
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/Sao Tome and Principe.png"))
                    else if (countryname.equals("Spain - Cellular", ignoreCase = true) || countryname.equals("Spanish Non-Geographical Number", ignoreCase = true) || countryname.equals("Spanish Shared Cost Number", ignoreCase = true))
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/Spain.png"))
                    else if (countryname.equals("US Minor Outlying Islands", ignoreCase = true))
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/United States.png"))
                    else if (countryname.startsWith("United Kingdom"))
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/United Kingdom.png"))
                    else if (countryname.startsWith("Germany"))
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/Germany.png"))
                    else
                        icon = BitmapFactory.decodeStream(assetManager.open("county_large/no_flag.png.png"))
                } catch (e1: Exception) {
                    e1.printStackTrace()
                }
            }

            return icon
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

}
