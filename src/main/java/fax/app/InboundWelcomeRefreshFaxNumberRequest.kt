/*
 * Builds the Volley request that reloads fax numbers for the Inbound_new screen. It reads
 * welcome.country_id and welcome.state_id directly when Volley builds the body, so whatever those
 * fields hold then is sent, with no index that could go out of range. The two ids become one JSON
 * object, which is turned into the single "data" field of the caller's map.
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
 * Volley request that reloads the fax number list for the Inbound_new country and state.
 */
internal class InboundWelcomeRefreshFaxNumberRequest(url: String, val welcome: Inbound_new,
                                                         val param: MutableMap<String, String>,
                                                         method: Int,
                                                         listener: Response.Listener<String>,
                                                         errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        // Headers come from the screen's context through Utils.header, as in the other Inbound_new
        // requests.
        return Utils.header(welcome.ctx)
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String?>()
        params.put("country_id", welcome.country_id)
        params.put("state_id", welcome.state_id)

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

        // The caller's map is written and returned as it is, so it must be mutable, and any
        // earlier "data" is replaced.
        param.put("data", encryptData)
        return param
    }
}
