package fax.app.function

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import backend.BackendServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class CheckInternetConnectionTest {
    /**
     * Builds capabilities that hold exactly the given flags, and none when no flags are passed.
     */
    private fun capabilities(vararg caps: Int): NetworkCapabilities {
        val nc = ShadowNetworkCapabilities.newInstance()
        caps.forEach { shadowOf(nc).addCapability(it) }
        return nc
    }

    @Test
    fun onlineOnlyWhenTheActiveNetworkIsValidatedAndNotSuspended() {
        val context = RuntimeEnvironment.getApplication()
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val net = cm.activeNetwork
        // The shadow replaces the capabilities of the current active network, so each later call
        // reads the set given here.
        shadowOf(cm).setNetworkCapabilities(net, capabilities(
            NetworkCapabilities.NET_CAPABILITY_INTERNET,
            NetworkCapabilities.NET_CAPABILITY_VALIDATED,
            NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED))
        // The static form and the instance form are both expected to report online for the same
        // network.
        assertTrue(CheckInternetConnection.isNetAvailable(context))
        assertTrue(CheckInternetConnection(context).CheckInternet())

        // a captive portal: internet, but not validated
        shadowOf(cm).setNetworkCapabilities(net, capabilities(
            NetworkCapabilities.NET_CAPABILITY_INTERNET,
            NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED))
        assertFalse(CheckInternetConnection.isNetAvailable(context))

        // offline: no active network
        shadowOf(cm).setActiveNetworkInfo(null)
        // The capabilities are cleared as well as the network info, so neither lookup still finds
        // the earlier validated set.
        shadowOf(cm).setNetworkCapabilities(net, null)
        assertFalse(CheckInternetConnection.isNetAvailable(context))
    }

    @Test
    fun isNetOnReachesTheProbeHostOnlyWhileItAnswers() {
        val check = CheckInternetConnection(RuntimeEnvironment.getApplication())
        // try/finally stops the backend even when the assert fails, so the check after it always
        // runs against a stopped backend.
        BackendServer.start()
        try {
            assertTrue(check.isNetON())
        } finally {
            BackendServer.stop()
        }
        // The same instance now answers false, so the test expects a fresh probe on each call
        // rather than the earlier result.
        assertFalse(check.isNetON())
    }
}
