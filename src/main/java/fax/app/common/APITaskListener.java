package fax.app.common;

import android.view.View;

/**
 * Receives the reply of a request sent through {@link RequestListener}: the raw response body (the
 * caller unwraps the "data" envelope itself), or "error" when the request failed, together with
 * the request code the caller passed.
 */
public interface APITaskListener {

    void onTaskComplete(String response, int requestCode);

    /**
     * Empty by default, so implementers need only onTaskComplete.
     */
    default void onTaskFinished(View view) {
    }
}
