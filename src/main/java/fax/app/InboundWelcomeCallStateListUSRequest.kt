/*
 * Builds the Volley request that loads the US-style state list for one country of the Inbound_new
 * screen. Its headers and body are built exactly as in InboundWelcomeCallStateListRequest, so the
 * URL, method and listeners passed in are all that set the two apart. The country id comes from
 * welcome.countries at the stored position.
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
 * The index is stored now but applied to welcome.countries only when Volley builds the body.
 */
internal class InboundWelcomeCallStateListUSRequest(url: String,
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
        // position must index a Country in welcome.countries. An out-of-range index throws during
        // body building.
        params.put("country_id", welcome.countries[position].id)

        Utils.Loge("params_country_id", "" + params)
        // the params are sent AES-encrypted and url-encoded in a single "data" field
        val jsonObject = JSONObject(params)
        var encryptData = ""
        try {
            encryptData = URLEncoder.encode(
                    Utils.aes256Encryption(jsonObject.toString()), "utf-8"
            )
        } catch (e: UnsupportedEncodingException) {
            // UTF-8 is always available on the JVM, so this branch is not expected to run.
            e.printStackTrace()
        }

        // The mutated caller map is what gets sent, so it must be mutable.
        param.put("data", encryptData)
        return param
    }
}
