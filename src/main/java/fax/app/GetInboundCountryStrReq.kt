/*
 * Builds a Volley string request whose only custom part is its headers, taken from Utils.header
 * for the given context.
 */
package fax.app

import android.content.Context

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

class GetInboundCountryStrReq(
    url: String,
    private val context: Context,
    method: Int,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    /**
     * There is no getParams override, so no extra form fields are added.
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        return Utils.header(context)
    }
}
