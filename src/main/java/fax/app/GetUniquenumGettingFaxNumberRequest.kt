/*
 * Builds the Volley request that fetches fax numbers for the GetUniquenum screen's country and
 * state. getParams puts country_id and state_id into one JSON object and turns that into the
 * single "data" field. It stores that field in the caller's map, which is what Volley sends.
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

internal class GetUniquenumGettingFaxNumberRequest(url: String,
                                                       val uniquenum: GetUniquenum,
                                                       val param: MutableMap<String, String>,
                                                       method: Int,
                                                       listener: Response.Listener<String>,
                                                       errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.header(uniquenum)
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String?> {
        val params = HashMap<String, String?>()
        // Both ids are read from uniquenum when Volley builds the body, so a change made after
        // queuing but before sending is still picked up.
        params.put("country_id", uniquenum.country_id)
        params.put("state_id", uniquenum.state_id)

        Utils.Loge("params_country_id", "" + params)
        // the params are sent AES-encrypted and url-encoded in a single "data" field
        val jsonObject = JSONObject(params)
        var encryptData = ""
        // UTF-8 is a charset every JVM must support, so this catch is not expected to run.
        try {
            encryptData = URLEncoder.encode(
                    Utils.aes256Encryption(jsonObject.toString()), "utf-8"
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // The caller's map is changed in place and returned, so it must be mutable.
        param.put("data", encryptData)
        return param
    }
}
