/*
 * Builds a Volley string request for the GetUniquenum screen, with headers from
 * Utils.header(uniquenum) and a body holding only that screen's country_id. Volley calls
 * getHeaders and getParams while it sends the request, so uniquenum is read at that point and not
 * when the object is built.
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

internal class GetUniquenumCallStateListRequest(url: String, val uniquenum: GetUniquenum,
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
        // This map is used only to build the JSON. It is not the map that Volley receives.
        val params = HashMap<String, String?>()
        params.put("country_id", uniquenum.country_id)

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

        // Writes into the caller's map and returns it. Entries the caller already added are sent
        // beside "data", and a second call overwrites "data".
        param.put("data", encryptData)
        return param
    }
}
