package fax.app.function;

/** Receives the reply of a background service call, with the code the caller gave it. */
public interface AsyncTaskListener {

    /**
     * serviceCode is the code the caller passed with the request, unchanged.
     */
    void onTaskCompleted(String response, int serviceCode);
}
