/*
 * Sends a Volley string request with a single encrypted "data" form field. At body time, getParams
 * logs params1, serialises it to JSON, passes it through Utils.aes256Encryption and URL-encodes it
 * as UTF-8. It then writes the result into param and returns that map. getHeaders takes its
 * headers from Utils.Unlink_header().
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

class OutBoundWelcomeDisconnectRequest(method: Int, url: String?, params1: Map<String, String>, param: MutableMap<String, String>, listener: com.android.volley.Response.Listener<String?>, errorListener: com.android.volley.Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {
    private var params1: Map<String, String> = HashMap()
    private var param: MutableMap<String, String> = HashMap()

    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String> {
        // This logs the plain key-value pairs before they are encrypted.
        Utils.Log("user/device_unlink", "Params", params1.toString())
        val `object` = JSONObject(params1)
        var enc = ""
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        try {
            enc = URLEncoder.encode(Utils.aes256Encryption(`object`.toString()), "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // The write goes into the map the caller passed in, since the init block stores that
        // reference. A second getParams call replaces the value.
        param["data"] = enc
        Utils.Log("user/device_unlink", "Params", param.toString())
        return param
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.Unlink_header()
    }

    /**
     * Runs after the field initialisers, replacing the empty HashMaps with the constructor
     * arguments.
     */
    init {
        this.params1 = params1
        this.param = param
    }
}
