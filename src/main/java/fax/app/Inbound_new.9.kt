package fax.app

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response.ErrorListener
import com.android.volley.Response.Listener
import com.android.volley.toolbox.StringRequest
import fax.app.Classes.Country
import fax.app.Utils.NumberPickerView
import fax.app.Utils.Utils
import fax.app.function.CheckInternetConnection
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONException
import org.json.JSONObject

/**
 * Fragment for choosing and buying an inbound fax number. It handles its own clicks and
 * number-picker scroll and value changes.
 */
class Inbound_new : Fragment(), View.OnClickListener, NumberPickerView.OnScrollListener,
    NumberPickerView.OnValueChangeListener {
    private var ctx: Context? = null
    private var cic: CheckInternetConnection? = null
    private var mPaymentProcess: Dialog? = null
    private var product_name: String? = null
    /**
     * Index into country_class.areaCodes. It picks whose price and product arrays are used when
     * the period is set.
     */
    private var childPosition_us = 0
    var position_nonUS_local: Int = 0
    private var details_spinner_state = ArrayList<String?>()
    private var details_spinner_code = ArrayList<String?>()
    private var InternetHandler: Handler? = null
    /**
     * Picker slot that decides the subscription period in number_avaliblity. Its meaning depends
     * on Constant.ob_varient.
     */
    private var current_position = 0
    private var country_class: Country? = null

    fun number_avaliblity(is_number_select: Boolean) {
        val params = HashMap<String, String>()
        val request: StringRequest = object : StringRequest(
            Constant.Post, "https://www.service-host.example/live/api_v3/inbound/faxnumber_buy/2",
            Listener { response ->
                var reps = response
                // If parsing or decoding throws, reps keeps the raw response body and the code
                // below tries to parse that instead.
                try {
                    // The body is JSON whose "data" field is URL-encoded and AES-encrypted
                    reps = JSONObject(response!!.trim { it <= ' ' })
                        .getString("data")
                    reps = URLDecoder.decode(reps, "utf-8")
                    reps = Utils.aes256Decription(reps)
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                } catch (exception: UnsupportedEncodingException) {
                    exception.printStackTrace()
                }
                Utils.Loge("params_country_id us ", reps)
                // The reply can arrive after the fragment is detached, and resources or
                // requireActivity would then throw.
                if (isAdded) {
                    // A literal "error" body gets no alert, only the progress dialog is closed.
                    if (!reps.equals("error", ignoreCase = true)) {
                        try {
                            val job = JSONObject(reps)
                            if (job.getInt("status") == 1) {
                                // Price and product arrays need at least four entries, ordered by
                                // period: index 0 is 1 month, 1 is 3, 2 is 6 and 3 is 12.
                                val price: Array<String>
                                val product_name: Array<String>
                                if (is_number_select) {
                                    price =
                                        country_class!!.areaCodes[childPosition_us].product_price
                                    product_name =
                                        country_class!!.areaCodes[childPosition_us].product_name
                                } else {
                                    price =
                                        country_class!!.areaCodes[childPosition_us].product_price
                                    product_name =
                                        country_class!!.areaCodes[childPosition_us].product_name
                                }
                                // Variant "C" offers four periods: slot 0 is 12 months, 1 is 6, 2
                                // is 3 and 3 is 1. Any other slot falls back to 1 month. Other
                                // variants offer only slot 0 (12 months) and slot 1 (1 month).
                                if (Constant.ob_varient.equals("C", ignoreCase = true)) {
                                    if (current_position == 0) {
                                        setSubscriptionPeriod(
                                            12,
                                            price[3].toFloat(),
                                            product_name[3]
                                        )
                                    } else if (current_position == 1) {
                                        setSubscriptionPeriod(
                                            6,
                                            price[2].toFloat(),
                                            product_name[2]
                                        )
                                    } else if (current_position == 2) {
                                        setSubscriptionPeriod(
                                            3,
                                            price[1].toFloat(),
                                            product_name[1]
                                        )
                                    } else if (current_position == 3) {
                                        setSubscriptionPeriod(
                                            1,
                                            price[0].toFloat(),
                                            product_name[0]
                                        )
                                    } else {
                                        setSubscriptionPeriod(1, price[0].toFloat(), product_name[0])
                                    }
                                } else {
                                    if (current_position == 0) {
                                        setSubscriptionPeriod(
                                            12,
                                            price[3].toFloat(),
                                            product_name[3]
                                        )
                                    } else if (current_position == 1) {
                                        setSubscriptionPeriod(
                                            1,
                                            price[0].toFloat(),
                                            product_name[0]
                                        )
                                    } else {
                                        setSubscriptionPeriod(1, price[0].toFloat(), product_name[0])
                                    }
                                }
                            } else {
                                if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                                    mPaymentProcess!!.dismiss()
                                }
                                // Passing true makes closing the alert, by OK or by cancelling,
                                // call refresh_fax_number.
                                val message = job.getJSONObject("message")
                                Alert_new(
                                    message.getString("title"),
                                    message.getString("desc"),
                                    true
                                )
                            }
                        } catch (exception: Exception) {
                            exception.printStackTrace()
                            if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                                mPaymentProcess!!.dismiss()
                            }
                        }
                    } else {
                        if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                            mPaymentProcess!!.dismiss()
                        }
                    }
                }
            }, ErrorListener { error ->
            if (isAdded) {
                try {
                    if (mPaymentProcess != null && mPaymentProcess!!.isShowing) {
                        mPaymentProcess!!.dismiss()
                    }
                    // If the device is online the server is blamed with a toast. If it is offline,
                    // message 1 goes to InternetHandler, while call_state_list_US sends 0.
                    if (cic!!.CheckInternet()) {
                        Toast.makeText(
                            activity,
                            resources.getString(R.string.not_responding),
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {
                        InternetHandler!!.sendEmptyMessage(1)
                    }
                } catch (exception: Exception) {
                }

                // For example, status 500 with message "x" gives "500, x, " plus the error's
                // toString. With no networkResponse the text starts with ", ".
                var errorString = ""
                if (error != null) {
                    if (error.networkResponse != null) {
                        errorString += error.networkResponse.statusCode.toString() + ""
                    }
                    if (error.message != null) {
                        errorString += ", " + error.message
                    }
                    errorString += ", " + error.toString()
                }

                Utils.makeRequestErrorLog(
                    1,
                    "https://www.service-host.example/live/api_v3/inbound/faxnumber_buy/2",
                    params,
                    errorString,
                    ctx
                )
            }
        }) {
            // params is never filled in this method, so the POST carries no form fields. The same
            // empty map goes into the error log.
            override fun getParams(): Map<String, String> {
                return params
            }
        }

        // Caching is off so every call reaches the server instead of replaying an earlier reply.
        request.setShouldCache(false)
        // The timeout starts at 120 s with up to 3 retries. With Volley's default multiplier of 1
        // each retry doubles it: 120, 240, 480, then 960 s.
        request.setRetryPolicy(
            DefaultRetryPolicy(
                (1000 * 120),
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        ApplicationController.getInstance()?.addToRequestQueue(request)
    }

    /**
     * Shows a one-button alert. When is_load is true, both OK and cancel (back or outside tap)
     * reload the fax number.
     */
    fun Alert_new(title: String?, alert: String?, is_load: Boolean) {
        val builder = AlertDialog.Builder(
            requireActivity()
        )
        builder.setTitle(title)
        builder.setMessage(alert)
        builder.setPositiveButton(
            resources.getString(R.string.ok)
        ) { dialog, which ->
            dialog.dismiss()
            if (is_load) {
                refresh_fax_number()
            }
        }

        val alertDialog = builder.create()
        alertDialog.setOnCancelListener { dialog ->
            if (is_load) {
                refresh_fax_number()
            }
        }
        // show can throw if the activity window is already gone. The failure is swallowed and no
        // alert appears.
        try {
            alertDialog.show()
        } catch (exception: Exception) {
        }
    }

    /**
     * Fetches the US state list and hands the decoded reply to LoadBackgroundData for the picker
     * at position.
     */
    private fun call_state_list_US(position: Int) {
        val params = HashMap<String, String>()

        val request: StringRequest = object : StringRequest(
            Constant.Post, "https://www.service-host.example/live/api_v3/inbound/faxnumber_buy/1",
            Listener { response ->
                if (isAdded) {
                    var reps = response
                    try {
                        reps = JSONObject(reps!!.trim { it <= ' ' })
                            .getString("data")
                        reps = URLDecoder.decode(reps, "utf-8")
                        reps = Utils.aes256Decription(reps)
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    } catch (exception: UnsupportedEncodingException) {
                        exception.printStackTrace()
                    }

                    try {
                        Utils.Loge("params_country_id us ", reps)
                        val job = JSONObject(reps)

                        // The lists, including the shared Constant.payment_made and
                        // Constant.ib_id, are cleared only on status 1. Any other status leaves
                        // earlier data in place.
                        if (job.getInt("status") == 1) {
                            details_spinner_state.clear()
                            details_spinner_code.clear()
                            Constant.payment_made.clear()
                            Constant.ib_id.clear()
                            position_nonUS_local = position
                            val obj = LoadBackgroundData(position)
                            obj.execute(reps)
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, ErrorListener { error ->
            if (isAdded) {
                // The import panel is hidden on any request failure, whether or not the device is
                // online.
                getImportPanel().visibility = View.GONE

                if (cic!!.CheckInternet()) {
                    Toast.makeText(
                        activity,
                        resources.getString(R.string.not_responding),
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    InternetHandler!!.sendEmptyMessage(0)
                }

                var errorString = ""
                if (error != null) {
                    if (error.networkResponse != null) {
                        errorString += error.networkResponse.statusCode.toString() + ""
                    }
                    if (error.message != null) {
                        errorString += ", " + error.message
                    }
                    errorString += ", " + error.toString()
                }

                Utils.makeRequestErrorLog(
                    1,
                    "https://www.service-host.example/live/api_v3/inbound/faxnumber_buy/1",
                    params,
                    errorString,
                    ctx
                )
            }
        }) {
            override fun getParams(): Map<String, String> {
                return params
            }
        }

        request.setShouldCache(false)
        request.setRetryPolicy(
            DefaultRetryPolicy(
                (1000 * 120),
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            )
        )
        ApplicationController.getInstance()?.addToRequestQueue(request)
    }
}
