/*
 * Builds the Volley request that checks whether a fax number is available for the GetUniquenum
 * screen's country and state. getParams always sends country_id and state_id, and adds fax_number
 * only in choice mode. The JSON is then wrapped into the caller's map as "data".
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

internal class GetUniquenumNumberAvaliblityRequest(url: String, val uniquenum: GetUniquenum,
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
        params.put("country_id", uniquenum.country_id)
        params.put("state_id", uniquenum.state_id)
        // Only the string "1" turns on choice mode, and ignoreCase has no effect on a digit. For
        // example, ischoice "1" sends country_id, state_id and fax_number, while "0" sends just
        // the two ids.
        if (uniquenum.ischoice.equals("1", ignoreCase = true)) {
            params.put("fax_number", uniquenum.FAXNumber)
        }
        Utils.Loge("Number_avaibility", "" + params)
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

        // The same caller map is returned, so anything already in it travels with "data".
        param.put("data", encryptData)
        return param
    }
}
