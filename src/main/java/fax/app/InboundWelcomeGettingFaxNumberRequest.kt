/*
 * Builds the Volley request that fetches fax numbers for one country and state on the Inbound_new
 * screen. getParams looks up both values by index when Volley builds the body. It passes them as
 * one JSON object through Utils.aes256Encryption and URL-encoding, then stores the result as
 * "data" in the caller's map and returns that map.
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

internal class InboundWelcomeGettingFaxNumberRequest(url: String,
                                                         val welcome: Inbound_new,
                                                         val position: Int,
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
        val params = HashMap<String, String>()
        // Both indices must be in range at send time: welcome.position_nonUS_local into countries,
        // and position into details_spinner_code. details_spinner_code supplies the state id
        // directly, so position 2 sends details_spinner_code[2].
        params.put("country_id", welcome.countries[welcome.position_nonUS_local].id)
        params.put("state_id", welcome.details_spinner_code[position])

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

        // The caller's map is mutated and returned, and any earlier "data" in it is replaced.
        param.put("data", encryptData)
        return param
    }
}
