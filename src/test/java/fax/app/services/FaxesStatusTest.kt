package fax.app.services

import android.app.Notification
import android.app.NotificationManager
import androidx.preference.PreferenceManager
import backend.BackendServer
import fax.app.FaxesJobTest.Companion.app
import fax.app.FaxesJobTest.Companion.close
import fax.app.FaxesJobTest.Companion.draft
import fax.app.FaxesJobTest.Companion.inForeground
import fax.app.FaxesJobTest.Companion.sentFaxes
import fax.app.FaxesJobTest.Companion.startApp
import fax.app.Fragments.Activitys
import host.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Background work on sent faxes and drafts: the status poll and the draft reminders. */
class FaxesStatusTest : AppTest() {

    /**
     * The shadow of the app's NotificationManager, through which the test reads what was posted.
     */
    private fun notifications() = shadowOf(app().getSystemService(NotificationManager::class.java))

    /** The service as the app starts it; each poll pass (every third 30-s wait) calls FaxStatus. */
    private fun service(): NotifyingService = Robolectric.buildService(NotifyingService::class.java).create().get()

    /**
     * Finds the saved fax by its MessageId; first() throws when no fax matches.
     */
    private fun status(ob: Int) = Activitys.readFaxes(app()).first { it.MessageId == ob.toString() }

    @Test
    fun sentFaxesAreFollowedToDeliveredOrFailed() {
        startApp()
        // Set before sending, so the backend fails this number with this reason.
        BackendServer.failNumber("13125550000", "No answer")
        val (good, bad) = sentFaxes("12125551234", "13125550000")
        // the poll of Fax at the next start: both are on their way and stay "sending"
        val host = startApp()
        // db_Chk values as this test reads them: "2" sending, "3" delivered, "1" failed.
        assertEquals("2", status(good).db_Chk)
        assertEquals("2", status(bad).db_Chk)
        // the service's next pass, while the user is on another app's screen over the fax list:
        // one delivered, one failed, and each says so
        close(host)
        // The pass is called directly rather than waiting for the service's own timer.
        service().FaxStatus()
        // Lets the host run the popups the pass starts before the screens are checked.
        host.follow(4000)
        assertEquals("3", status(good).db_Chk)
        assertEquals("1", status(bad).db_Chk)
        assertEquals("No answer", status(bad).fail_reason)
        assertTrue(host.screens.contains("fax.app.NotificationPopup"))
        assertTrue(host.screens.contains("fax.app.ViewPdfPopUp"))
        assertTrue(host.screens.contains("fax.app.ShowFaxFailedStatus"))
        assertEquals(listOf("Delivery details +12125551234"), notifications().allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) })
    }

    @Test
    fun aDraftIsRemindedWhileTheAppIsAwayAndPushIsOn() {
        startApp()
        draft("Ann", "12125559876")
        inForeground(false)
        val s = service()
        // about an hour away: the counter reaches 40
        s.draft_count = 40
        s.FaxStatus()
        val n = notifications().getNotification(9999)
        assertEquals("Don't forget to send your fax: Ann!", n.extras.getString(Notification.EXTRA_TEXT))
        // Cleared so the null check below sees only what the later passes post.
        app().getSystemService(NotificationManager::class.java).cancelAll()
        // between the reminder times, and with push notifications off, nothing is posted
        s.draft_count = 41
        s.FaxStatus()
        // commit(), not apply(), so the setting is written before the next pass reads it.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("PushNotification", 0).commit()
        s.draft_count = 160
        s.FaxStatus()
        assertNull(notifications().getNotification(9999))
    }
}
