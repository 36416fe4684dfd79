/*
 * Builds a Volley request that sends the country_id and state_id currently stored on an
 * Inbound_new. The two values are packed into JSON, passed through Utils.aes256Encryption and
 * URL-encoded into a single data field. Headers come from Utils.header for that screen's ctx.
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

class RefreshFaxNumberStringRequest(
    url: String,
    private val inboundNew: Inbound_new,
    private val param: MutableMap<String, String>,
    method: Int,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener)
    : StringRequest(method,url,listener,errorListener)
{


    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.header(inboundNew.ctx);

    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        // Both values are read when Volley asks for params, so later changes to inboundNew before
        // sending are picked up.
        val params = HashMap<String, String>()
        params["country_id"] =inboundNew.country_id
        params["state_id"] = inboundNew.state_id
        val encrypted: String
        var encodedEncrypted: String
        Utils.Loge("params_country_id",""+params)
        val parameters = JSONObject(params)
        try {
            encrypted = Utils.aes256Encryption(parameters.toString())
            encodedEncrypted = URLEncoder.encode(encrypted, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            // If encoding throws, data is sent as an empty string.
            encodedEncrypted = ""
        }
        param["data"] = encodedEncrypted
        // The return type is read-only Map, but the object returned is the caller's mutable param,
        // which now includes data.
        return param
    }



}
