/*
 * Reads country_id and state_id from fields of welcome at send time, instead of indexing a list as
 * the state-list requests do. getParams serializes them, passes the JSON through
 * Utils.aes256Encryption and URL-encoding into one "data" field, and returns the caller-supplied
 * map it wrote into.
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

import org.json.JSONObject

/**
 * Volley request that checks fax number availability for the Inbound_new country and state.
 * When isNumberSelect is set, it also sends a chosen number.
 */
internal class InboundWelcomeNumberAvaliblityRequest(url: String,
                                                         val welcome: Inbound_new,
                                                         val isNumberSelect: Boolean,
                                                         val param: MutableMap<String, String>,
                                                         method: Int,
                                                         listener: Response.Listener<String>,
                                                         errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.header(welcome.ctx)
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String?>()
        params.put("country_id", welcome.country_id)
        params.put("state_id", welcome.state_id)
        if (isNumberSelect)
            // The number is plain string concatenation of the three pickers' current contents; for
            // example, "212", "555" and "0100" give "2125550100". Each picker must be non-null
            // here, or !! throws while Volley builds the body.
            params.put("fax_number", welcome.pk_areacode1!!.contentByCurrValue + welcome.pk_areacode2!!.contentByCurrValue + welcome.pk_areacode3!!.contentByCurrValue)
        Utils.Loge("params_country_id", "" + params)
        // the params are sent AES-encrypted and url-encoded in a single "data" field
        val jsonObject = JSONObject(params)
        var encryptData = ""
        try {
            encryptData = URLEncoder.encode(
                    Utils.aes256Encryption(jsonObject.toString()), "utf-8"
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        param.put("data", encryptData)
        // params allows null values, but param is what gets returned, so the declared Map<String,
        // String> return type still holds.
        return param
    }
}
