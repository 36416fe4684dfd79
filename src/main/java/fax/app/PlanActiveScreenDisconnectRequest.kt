/*
 * Builds a Volley string request whose only form field, "data", carries params1 as JSON, encrypted
 * by Utils.aes256Encryption and URL-encoded as UTF-8. getParams does this work each time Volley
 * asks for the body, and stores the result in param. getHeaders returns Utils.Unlink_header().
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

class PlanActiveScreenDisconnectRequest(method: Int, url: String?, params1: Map<String, String>, param: MutableMap<String, String>, listener: com.android.volley.Response.Listener<String?>, errorListener: com.android.volley.Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {
    private var params1: Map<String, String> = HashMap()
    private var param: MutableMap<String, String> = HashMap()

    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String> {
        Utils.Log("user/device_unlink", "Params", params1.toString())
        val `object` = JSONObject(params1)
        var enc = ""
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        try {
            // The encryption output is URL-encoded before it is placed in the map. On an encoding
            // exception the stack trace is printed and enc keeps its initial value.
            enc = URLEncoder.encode(Utils.aes256Encryption(`object`.toString()), "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Because param is the caller's map and not a copy, the caller's map gains or updates this
        // "data" key.
        param["data"] = enc
        Utils.Log("user/device_unlink", "Params", param.toString())
        return param
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.Unlink_header()
    }

    /**
     * These assignments override the HashMap() defaults, because property initialisers run before
     * this block.
     */
    init {
        this.params1 = params1
        this.param = param
    }
}
