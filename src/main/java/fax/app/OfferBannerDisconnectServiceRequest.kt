/*
 * Builds a Volley string request that posts its parameters as a single encrypted "data" form
 * field, with the headers from Utils.Unlink_header(). getParams logs jsonParams, converts it to a
 * JSON object and encrypts its text with Utils.aes256Encryption. It URL-encodes the result as
 * UTF-8 and adds it to formParams. It returns that map with the caller's other entries kept.
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

class OfferBannerDisconnectServiceRequest(
    method: Int,
    url: String,
    private val jsonParams: MutableMap<String, String>,
    private val formParams: MutableMap<String, String>,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    // Sends the parameters as encrypted JSON in the "data" field
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        Utils.Log("user/device_unlink", "Params", jsonParams.toString())

        val jsonObject = JSONObject(jsonParams)
        var data = ""
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        // If encoding throws, data stays "" and an empty "data" entry is still returned.
        try {
            data = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Writes into the map the caller passed in, so another call replaces the same "data"
        // entry.
        formParams["data"] = data
        Utils.Log("user/device_unlink", "Params", formParams.toString())
        return formParams

    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        return Utils.Unlink_header()
    }
}
