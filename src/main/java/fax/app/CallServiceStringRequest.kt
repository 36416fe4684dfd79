/*
 * Builds a Volley string request whose form body hides the caller's JSON fields inside one "data"
 * entry: jsonParams are turned into a JSON object, passed through Utils.aes256Encryption,
 * URL-encoded as UTF-8 and added to formParams. Volley calls getParams when it builds the body and
 * getHeaders for the request headers, which come from Utils.login_header().
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import fax.app.Utils.Utils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject

internal class CallServiceStringRequest(method: Int, url: String, private val jsonParams: MutableMap<String, String>, private val formParams: MutableMap<String, String>, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String> {


        val token_info = JSONObject(jsonParams)

        var data =""
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        // If the encoding step throws, data stays an empty string and is still put under "data",
        // so the request goes out anyway.
        try {
            data = URLEncoder.encode(Utils.aes256Encryption(token_info.toString()), "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // This writes into the map the caller passed in, so the caller sees the added key, and a
        // second call replaces the earlier value.
        formParams.put("data", data)
        Utils.Log("user/sign_in", "Params", formParams.toString())


        return formParams
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headers = Utils.login_header()
        return headers
    }
}
