/*
 * Builds a Volley request that sends a country and a state for an Inbound_new. The country is
 * picked by that screen's position_nonUS_local. The state code is picked by this request's own
 * position. Both values go into a JSON object, which is passed through Utils.aes256Encryption and
 * URL-encoded into the data field. Headers come from Utils.header.
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

class GettingFaxNumberStringRequest(
    url: String,
    private val inboundNew: Inbound_new,
    private val position: Int,
    private val param: MutableMap<String, String>,
    method: Int,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {



    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.header(inboundNew.ctx)
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        // The country index comes from inboundNew, not from position, so the two lookups can point
        // at different lists.
        params["country_id"] =inboundNew.countries[inboundNew.position_nonUS_local].id;
        // position must be a valid index into details_spinner_code. For example, codes ["A","B"]
        // with position 1 give state_id "B".
        params["state_id"] = inboundNew.details_spinner_code[position]
        val encrypted: String
        var encodedEncrypted: String
        Utils.Loge("params_country_id",""+params)
        val parameters = JSONObject(params)
        try {
            encrypted = Utils.aes256Encryption(parameters.toString())
            encodedEncrypted = URLEncoder.encode(encrypted, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            // If encoding fails, data is sent empty.
            encodedEncrypted = ""
        }
        // Writes into the caller's map and returns that same map.
        param["data"] = encodedEncrypted
        return param;
    }

}
