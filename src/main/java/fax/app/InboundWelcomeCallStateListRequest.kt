/*
 * Builds the Volley request that loads the state list for one country of the Inbound_new screen.
 * The country is picked by the position given at construction, as an index into welcome.countries.
 * Headers use the screen's context, and getParams turns that country's id into the encoded "data"
 * field in the caller's map.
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
 * position is fixed when the object is built, but welcome.countries is read at send time. If the
 * list is replaced in between, the same index can name a different country.
 */
internal class InboundWelcomeCallStateListRequest(url: String,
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
        // position must be a valid index into welcome.countries. Otherwise this throws while
        // Volley is building the body.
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
            e.printStackTrace()
        }

        // Returns the caller's own map, so Volley sends "data" along with anything the caller put
        // there beforehand.
        param.put("data", encryptData)
        return param
    }
}
