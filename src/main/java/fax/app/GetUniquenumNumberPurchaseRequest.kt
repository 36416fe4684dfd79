/*
 * Builds the Volley request that buys a fax number for the GetUniquenum screen. getParams always
 * sends country_id, state_id and ib_id, and adds the chosen number only in choice mode. The JSON
 * becomes the single "data" field in the caller's map, which Volley then sends.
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

internal class GetUniquenumNumberPurchaseRequest(url: String, val uniquenum: GetUniquenum,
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

        // When ischoice is "1", the chosen number goes under the key fax_num, which differs from
        // the fax_number key used by the availability request.
        if (uniquenum.ischoice.equals("1", ignoreCase = true)) {
            params.put("fax_num", uniquenum.FAXNumber)
        }
        params.put("ib_id", uniquenum.ib_id)

        Utils.Loge("buy_faxnumber_param", "" + params)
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

        // The caller's map is changed in place. If one map is reused across requests, "data"
        // carries over until the next call overwrites it.
        param.put("data", encryptData)
        return param
    }
}
