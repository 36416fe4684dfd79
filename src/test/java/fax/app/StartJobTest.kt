package fax.app

import android.database.sqlite.SQLiteDatabase
import androidx.preference.PreferenceManager
import backend.BackendServer
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** The start job: Fax, as the manifest launches it, signs in a guest, loads the settings and routes. */
class StartJobTest : AppTest() {
    /**
     * A getter, so each read fetches the preferences of the application that is current for this
     * test.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    private fun countries(): Int {
        // Opens the database file the app created during the launch, read-only, so the count
        // cannot change it.
        val file = RuntimeEnvironment.getApplication().getDatabasePath("fax.db")
        val db = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY)
        try {
            // use closes the cursor before finally closes the database, even when the query
            // throws.
            db.rawQuery("select count(*) from countries", null).use { it.moveToFirst(); return it.getInt(0) }
        } finally {
            db.close()
        }
    }

    @Test
    fun freshStartSignsInAGuestAndReachesHomeThenReusesTheSession() {
        // 60 s is only an upper bound, because launch returns once the run has rested for
        // QUIET_MILLIS.
        val first = Host().launch(60_000)
        assertEquals(listOf("fax.app.Fax", "fax.app.Home", "fax.app.WelcomeScreen"), first.screens)
        val guid = prefs.getString("guid", "")!!
        assertTrue(guid.isNotEmpty() && prefs.getString("auth_key", "")!!.isNotEmpty())
        assertEquals(264, countries())

        // A new Host on the same application and preferences, so this is a restart that sees the
        // first run's stored session.
        val second = Host().launch(60_000)
        assertEquals(listOf("fax.app.Fax", "fax.app.Home"), second.screens.subList(0, 2))
        assertFalse(second.screens.contains("fax.app.WelcomeScreen"))
        assertEquals(guid, prefs.getString("guid", ""))
    }

    @Test
    fun settingsThatAskForAPaywallRouteToIt() {
        BackendServer.setPaywallShown(true)
        val outbound = Host().launch(60_000)
        assertEquals(listOf("fax.app.Fax", "fax.app.OutBoundWelcome"), outbound.screens)

        // The flag set above stays on within this test unless it is cleared, so it is turned off
        // here to test the inbound flag alone.
        BackendServer.setPaywallShown(false)
        BackendServer.setNumberPaywallShown(true)
        val inbound = Host().launch(60_000)
        assertEquals(listOf("fax.app.Fax", "fax.app.InboundWelcomeNew"), inbound.screens)
    }

    @Test
    fun withNoBackendTheStartGoesOnWithoutASession() {
        // Stopped before the launch, so every sign-in request the start makes fails.
        BackendServer.stop()
        val host = Host().launch(60_000)
        assertTrue(host.screens.contains("fax.app.Home"))
        assertFalse(prefs.contains("guid"))
    }
}
