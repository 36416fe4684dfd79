/*
 * Volley request for the Inbound_new country list. It overrides only the headers, taken from
 * Utils.header(welcome.ctx), so it adds no body fields.
 */
package fax.app

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

internal class InboundWelcomeGetInboundCountryRequest(url: String, val welcome: Inbound_new, method: Int, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.header(welcome.ctx)
    }
}
