/*
 * Builds a Volley string request that sends its jsonParams as one encrypted form field: they are
 * turned into JSON, passed through Utils.aes256Encryption, URL-encoded as UTF-8 and stored under
 * "data" in formParams next to any other form fields. The headers come from Utils.Unlink_header().
 * Both the plain and the final parameters are logged under "user/device_unlink".
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import fax.app.Utils.Utils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject

internal class DisconnectServiceStringRequest(method: Int, url: String, private val jsonParams: MutableMap<String, String>, private val formParams: MutableMap<String, String>, listener: Response.Listener<String>,
                                              errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String> {

        // Logs the fields before they are encrypted.
        Utils.Log("user/device_unlink", "Params", jsonParams.toString())
        val token_info = JSONObject(jsonParams)

        var data = ""
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        // An UnsupportedEncodingException is only printed, so data stays an empty string and the
        // request is still sent.
        try {
            data = URLEncoder.encode(Utils.aes256Encryption(token_info.toString()), "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // This changes the caller's formParams map in place, and each call to getParams overwrites
        // "data".
        formParams.put("data", data)
        Utils.Log("user/device_unlink", "Params", formParams.toString())
        return formParams
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headers = Utils.Unlink_header()
        return headers
    }
}
