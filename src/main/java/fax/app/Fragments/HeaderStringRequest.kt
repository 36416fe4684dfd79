package fax.app.Fragments

import com.android.volley.AuthFailureError
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils

/**
 * CallerId's request for user/update_caller_id. The caller has already wrapped the body into the
 * encrypted "data" field, so the form params are sent as given, with the signed-in user's headers.
 */
class HeaderStringRequest(
    method: Int,
    url: String,
    private val params: Map<String, String>,
    private val fragment: CallerId,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    /**
     * Headers are built when Volley sends the request, so they use the fragment's context as it is
     * then.
     */
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        return Utils.header(fragment.ctx)
    }

    @Throws(AuthFailureError::class)
    override fun getParams(): MutableMap<String, String> {
        // The logged params are the already wrapped "data" field.
        Utils.Log("user/update_caller_id", "Params", params.toString())
        // Volley gets a new map, so the params passed to the constructor are never handed over
        // themselves.
        return HashMap(params)
    }
}
