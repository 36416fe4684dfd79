package fax.app.Fragments

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

/**
 * CallerId's request for User/callerIdCheck. The body arrives already wrapped into the encrypted
 * "data" field and is sent as given, with the signed-in user's headers.
 */
class HeaderCheckStringRequest(
    method: Int,
    url: String,
    private val params: Map<String, String>,
    private val fragment: CallerId,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    /**
     * Headers are built when Volley sends the request, from the fragment's context at that time.
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.header(fragment.ctx)
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String> {
        // The logged params are the already wrapped "data" field.
        Utils.Log("User/callerIdCheck", "Params", params.toString())
        // Volley gets a new map, so the params passed to the constructor are never handed over
        // themselves.
        return HashMap(params)
    }
}
