/*
 * Builds a Volley string request for one country entry of an Inbound_new. Headers come from
 * Utils.header for that screen's ctx. The form body holds that country's id as JSON, passed
 * through Utils.aes256Encryption and then URL-encoded. Volley calls getHeaders and getParams
 * itself while sending the request.
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

class CallStateListStringRequest(
    url: String,
    private val inboundNew: Inbound_new,
    private val position: Int,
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
        // position must be a valid index into countries, or this throws. For example, an id of "5"
        // becomes the JSON {"country_id":"5"}.
        params["country_id"] = inboundNew.countries[position].id
        val encrypted: String
        var encodedEncrypted: String
        Utils.Loge("params_country_id",""+params);
        val parameters = JSONObject(params)
        try {
            encrypted = Utils.aes256Encryption(parameters.toString())
            encodedEncrypted = URLEncoder.encode(encrypted, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            // If encoding throws, data is sent as an empty string.
            encodedEncrypted = ""
        }
        // The caller's map is changed in place and returned, so any other keys it holds go out
        // with data.
        param["data"] = encodedEncrypted
        return param
    }

}
