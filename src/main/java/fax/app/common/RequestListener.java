/*
 * Every public method except the transaction log goes through send, differing only in retry
 * policy, header type and whether a body is sent. send builds a StringRequest, queues it on the
 * ApplicationController queue, and hands each outcome to deliver: the raw reply body on success,
 * the literal "error" after logging on failure. The listener is resolved once, in the constructor.
 * The context for headers and error logs is looked up on each use through context(). The
 * transaction log is a separate request whose reply is only logged and never reaches the listener.
 */
package fax.app.common;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import fax.app.ApplicationController;
import fax.app.Utils.Utils;

/**
 * Sends the app's API requests through the ApplicationController queue. The caller builds the
 * form fields itself (normally the single "data" field holding the encrypted JSON); the raw reply
 * goes to {@link APITaskListener#onTaskComplete} with the caller's request code, or "error" when
 * the request fails.
 */
public class RequestListener {

    /** Request code of the outbound package list (GET, no body). */
    public static int myRequestListeneroutbond = 1001;

    /**
     * Used only by makeRequest_payment_transactionLog.
     */
    private static final String TRANSACTION_LOG_URL = "https://www.service-host.example/live/api_v3/paywall_purchase_tracking";

    private Context context;
    private Fragment fragment;
    private final APITaskListener listener;

    public RequestListener(Context context) {
        this.context = context;
        // A context that does not implement APITaskListener leaves the listener null, and deliver
        // then only logs each reply.
        this.listener = context instanceof APITaskListener ? (APITaskListener) context : null;
    }

    public RequestListener(Fragment fragment) {
        this.fragment = fragment;
        this.listener = fragment instanceof APITaskListener ? (APITaskListener) fragment : null;
    }

    public RequestListener(Context context, APITaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Resolved on each call rather than stored, so with a fragment the headers and error logs use
     * the activity it is attached to at that moment; getActivity() gives null once the fragment is
     * detached.
     */
    private Context context() {
        return fragment != null ? fragment.getActivity() : context;
    }

    public void makeRequest_with_header(int method, String url, Map<String, String> params, int requestCode) {
        // DefaultRetryPolicy(120000, 3, 1.0f) allows a 120 s timeout and up to 3 retries. A
        // multiplier of 1.0 doubles the timeout on each retry, so the attempts wait 120 s, 240 s,
        // 480 s and 960 s.
        send(method, url, params, requestCode, 0, null, new DefaultRetryPolicy(120000, 3, 1.0f));
    }

    public void makeRequest_with_login_header(int method, String url, Map<String, String> params, int requestCode, String from) {
        // Header type 1 switches both the headers and the error log to the login variants, and the
        // log also records from.
        send(method, url, params, requestCode, 1, from, new DefaultRetryPolicy(120000, 3, 1.0f));
    }

    /** callAPI is the caller's attempt count; the caller repeats the request itself on "error". */
    public void makeRequest_with_headerSettings(int method, String url, Map<String, String> params, int requestCode, int callAPI) {
        Utils.Loge("RequestListener", url + " attempt " + callAPI);
        // With zero retries Volley sends the request once, so a failure reaches the caller as
        // "error" straight away.
        send(method, url, params, requestCode, 0, null, new DefaultRetryPolicy(120000, 0, 1.0f));
    }

    /** One attempt with the given timeout, so a long upload is never sent twice. */
    public void makeRequest_with_header_time(int method, String url, Map<String, String> params, int requestCode, int timeoutMs) {
        send(method, url, params, requestCode, 0, null, new DefaultRetryPolicy(timeoutMs, 0, 1.0f));
    }

    public void makeRequest_with_header_Only(int method, String url, int requestCode) {
        // With null params the StringRequest sends no form body.
        send(method, url, null, requestCode, 0, null, new DefaultRetryPolicy(120000, 3, 1.0f));
    }

    /** Records a step of a store purchase on the server; the reply is only logged. */
    public void makeRequest_payment_transactionLog(String product, String status, String paymentBy, String paymentFor, String amount) {
        Map<String, String> log = new HashMap<>();
        log.put("productName", product);
        log.put("purchaseFrom", paymentFor);
        log.put("status", status);
        log.put("payment_by", paymentBy);
        log.put("payment_for", paymentFor);
        log.put("amount", amount);
        Utils.Log("paywall_purchase_tracking", "Params", log.toString());
        final Map<String, String> params = new HashMap<>();
        try {
            // The log map goes out as JSON, encrypted and URL-encoded, in the single "data" field.
            // If encoding throws, params stays empty and the request is still sent.
            params.put("data", URLEncoder.encode(Utils.aes256Encryption(new JSONObject(log).toString()), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Method 1 is Volley's Request.Method.POST. Both outcomes are only logged, so no listener
        // or request code is involved.
        StringRequest request = new StringRequest(1, TRANSACTION_LOG_URL,
                response -> Utils.Log("paywall_purchase_tracking", "Response", response),
                error -> Utils.makeRequestErrorLog(1, TRANSACTION_LOG_URL, params, String.valueOf(error), context())) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return Utils.header(context());
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 1.0f));
        ApplicationController.getInstance().addToRequestQueue(request);
    }

    /** headerType 1 sends Utils.login_header(), any other value Utils.header(context). */
    private void send(final int method, final String url, final Map<String, String> params, final int requestCode,
                      final int headerType, final String from, DefaultRetryPolicy retryPolicy) {
        StringRequest request = new StringRequest(method, url, response -> deliver(response, requestCode), error -> {
            // The log gets the HTTP status (when there is one), the message and the error text.
            String errorResponse = "";
            // A failure with no HTTP reply has no status part. For example, a 500 reply gives
            // "500, message, error text", while a failure with no reply and no message gives ",
            // error text".
            if (error.networkResponse != null) {
                errorResponse = String.valueOf(error.networkResponse.statusCode);
            }
            if (error.getMessage() != null) {
                errorResponse = errorResponse + ", " + error.getMessage();
            }
            errorResponse = errorResponse + ", " + error;
            if (headerType == 1) {
                Utils.makeRequestErrorLogLogin(method, url, params, errorResponse, from, context());
            } else {
                Utils.makeRequestErrorLog(method, url, params, errorResponse, context());
            }
            // The caller learns of a failure only through this literal string in place of a body,
            // tagged with the same request code.
            deliver("error", requestCode);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return headerType == 1 ? Utils.login_header() : Utils.header(context());
            }
        };
        // Each request gets the retry policy of the public method that called send.
        request.setShouldCache(false);
        request.setRetryPolicy(retryPolicy);
        ApplicationController.getInstance().addToRequestQueue(request);
    }

    private void deliver(String response, int requestCode) {
        // When there is no listener the reply is dropped and the log records its request code.
        if (listener != null) {
            listener.onTaskComplete(response, requestCode);
        } else {
            Utils.Loge("RequestListener", "no listener for request " + requestCode);
        }
    }
}
