/*
 * Volley string request whose form body gains one field, "data": the jsonParams map serialized to
 * JSON, passed through Utils.aes256Encryption and URL-encoded as UTF-8; headers come from
 * Utils.Unlink_header.
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.json.JSONObject

class DisconnectServiceRequest(method: Int, url: String, private val jsonParams: Map<String,String>, private val formParams: MutableMap<String,String>, listener: Response.Listener<String?>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getParams(): Map<String, String> {
        Utils.Log("user/device_unlink","Params",jsonParams.toString())
        val jsonObject = JSONObject(jsonParams)
        var encoded = ""
        Utils.Loge("Process_Params1", System.currentTimeMillis().toString()+"")
        // If encoding throws, encoded stays empty and the request still goes out with an empty
        // "data" value.
        try { encoded = URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()),"utf-8") } catch (e: UnsupportedEncodingException) { e.printStackTrace() }
        // Writes into the caller's own formParams map, so its other keys are sent too and any
        // earlier "data" entry is replaced.
        formParams["data"] = encoded

        Utils.Log("user/device_unlink","Params", formParams.toString())

        return formParams
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        return Utils.Unlink_header()
    }
}
