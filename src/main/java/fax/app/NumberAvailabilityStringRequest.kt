/*
 * Builds a Volley request that sends the country_id and state_id already held by an Inbound_new.
 * When isNumberSelect is true, it also sends a fax number made by joining the current values of
 * three pickers. The JSON is passed through Utils.aes256Encryption and URL-encoded into the data
 * field. Headers come from Utils.header for ctx.
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

class NumberAvailabilityStringRequest(
    url: String,
    private val inboundNew: Inbound_new,
    private val isNumberSelect: Boolean,
    private val param: MutableMap<String, String>,
    method: Int,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {



    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.header(inboundNew.ctx)
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["country_id"] =inboundNew.country_id
        params["state_id"] = inboundNew.state_id
        // The three pickers are read only when isNumberSelect is true. Each must be non-null, or
        // !! throws a NullPointerException.
        if (isNumberSelect) {
            // The values are joined as strings without separators. For example, "12", "34" and
            // "56" give fax_number "123456".
            params["fax_number"] = inboundNew.pk_areacode1!!.getContentByCurrValue() + 
                                   inboundNew.pk_areacode2!!.getContentByCurrValue() + 
                                   inboundNew.pk_areacode3!!.getContentByCurrValue()
        }
        val encrypted: String
        var encodedEncrypted: String
        Utils.Loge("params_country_id",""+params)
        val parameters = JSONObject(params)
        try {
            encrypted = Utils.aes256Encryption(parameters.toString())
            encodedEncrypted = URLEncoder.encode(encrypted, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            // On UnsupportedEncodingException, data is set to an empty string.
            encodedEncrypted = ""
        }
        // The caller's map is changed in place. Any entries already in it are sent alongside data.
        param["data"] = encodedEncrypted
        return param;
    }

}
