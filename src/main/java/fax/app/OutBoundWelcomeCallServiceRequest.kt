/*
 * Sends a Volley string request whose form body holds one encrypted field. When Volley builds the
 * body, getParams turns params1 into JSON, encrypts it through Utils, URL-encodes the result and
 * puts it under "data" in param. getHeaders returns Utils.login_header().
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

class OutBoundWelcomeCallServiceRequest(method: Int, url: String?, params1: Map<String, String>, param: MutableMap<String, String>, listener: com.android.volley.Response.Listener<String?>, errorListener: com.android.volley.Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {
    private var params1: Map<String, String> = HashMap()
    private var param: MutableMap<String, String> = HashMap()

    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String> {
        val `object` = JSONObject(params1)
        var enc = ""
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        try {
            // If the UTF-8 encoding throws, the exception is only printed, and "data" still gets
            // the starting value of enc.
            enc = URLEncoder.encode(Utils.aes256Encryption(`object`.toString()), "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // param is the caller's own map, so this entry is also written into the caller's map. Each
        // call overwrites it with a fresh encryption of params1.
        param["data"] = enc
        Utils.Log("user/sign_in", "Params", param.toString())
        return param
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.login_header()
    }

    /**
     * This block runs after the HashMap initialisers above, so both fields end up as references to
     * the constructor's maps.
     */
    init {
        this.params1 = params1
        this.param = param
    }
}
