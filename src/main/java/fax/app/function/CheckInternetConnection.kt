/*
 * Answers whether the device has internet access in two ways: isNetAvailable asks
 * ConnectivityManager about the active network, while isNetON makes a live HEAD request and
 * accepts only a 200 status. CheckInternet and isOnline pass the stored context to the static
 * check, so an instance built with null throws there. isNetON does network I/O on the calling
 * thread, so on Android it must not run on the main thread.
 */
package fax.app.function

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.util.Log

import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException

import kotlin.jvm.JvmStatic

class CheckInternetConnection(ctx: Context?) {
    var context: Context?
    fun CheckInternet(): Boolean {
        return isOnline
    }

    val isOnline: Boolean
        get() {
            return isNetAvailable(context)
        }

    /** Callers read isNetON as a property as well as calling it. */
    val isNetON: Boolean
        /**
         * The JvmName is needed because this getter would otherwise compile to the same JVM
         * signature as the isNetON() function below.
         */
        @JvmName("isNetONProperty") get() = isNetON()

    fun isNetON(): Boolean {
        // Any exception yields false, and any status other than 200 also yields false.
        return try {
            val url = URL("https://www.google.com/")
            val connection = url.openConnection() as HttpURLConnection
            // Each timeout is 3000 ms, so a stalled check can block the caller about three seconds
            // for connecting plus three for reading.
            connection.connectTimeout = 3000
            connection.readTimeout = 3000
            connection.requestMethod = "HEAD"
            val responseCode = connection.responseCode
            connection.disconnect()
            responseCode == 200
        } catch (e: UnknownHostException) {
            Log.e("CheckInternet", "Failed to resolve host", e)
            false
        } catch (e: SocketTimeoutException) {
            Log.e("CheckInternet", "Connection timed out", e)
            false
        } catch (e: Exception) {
            Log.e("CheckInternet", "Error checking internet connection", e)
            false
        }
    }

    companion object {
        @JvmStatic
        fun isNetAvailable(context: Context?): Boolean {
            var isConnected = false
            val connectivityManager =
                context!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // API 23 and up use NetworkCapabilities; older releases fall back to the deprecated
            // NetworkInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val nw = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                if (nw == null) {
                    Log.d("CheckInternet", "Device Offline")
                } else {
                    Log.d("CheckInternet", "Device Online")
                    // All three capabilities are required, and VALIDATED is set only after the
                    // system has confirmed internet reachability, so a network behind a captive
                    // portal counts as offline.
                    if (nw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        nw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                        nw.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)
                    ) {
                        Log.d("CheckInternet", "Connected to Internet")
                        return true
                    } else {
                        Log.d("CheckInternet", "Not connected to Internet")
                    }
                }
            } else {
                val net = connectivityManager.activeNetworkInfo
                if (net != null && net.isConnectedOrConnecting && net.isAvailable) {
                    isConnected = true
                }
            }
            // On API 23 and up this line is reached only in the false cases, because the success
            // path returns early.
            return isConnected
        }
    }

    init {
        context = ctx
    }
}
