package fax.app

import android.content.DialogInterface
import backend.BackendServer
import fax.app.FaxesJobTest.Companion.PDF
import fax.app.FaxesJobTest.Companion.alertWith
import fax.app.FaxesJobTest.Companion.waitFor
import fax.app.FaxesJobTest.Companion.app
import fax.app.FaxesJobTest.Companion.click
import fax.app.FaxesJobTest.Companion.dialogTexts
import fax.app.FaxesJobTest.Companion.home
import fax.app.FaxesJobTest.Companion.openFax
import fax.app.FaxesJobTest.Companion.sentFaxes
import fax.app.FaxesJobTest.Companion.startApp
import fax.app.Fragments.Activitys
import fax.app.databases.DBAdapter
import fax.app.pdfview_new.PDFPreview
import android.view.View
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The rules the fax jobs rest on: what may be done to a fax in each state, the free page limit, and failures. */
class FaxesRulesTest : AppTest() {

    @Test
    fun aFaxStillSendingCanBeCancelledButNotDeletedOrReported() {
        startApp()
        val ob = sentFaxes("12125551234")[0]
        // the next start's status poll finds it on its way
        val host = startApp()
        val preview = openFax(host, ob.toString())
        val menu = shadowOf(preview).optionsMenu
        // While the fax is sending, only cancel is offered of these three items.
        assertTrue(menu.findItem(R.id.pre_sending).isVisible)
        assertFalse(menu.findItem(R.id.pre_delete).isVisible)
        assertFalse(menu.findItem(R.id.pre_report).isVisible)
    }

    @Test
    fun receivedFaxesOverTheFreePagesAreReadWithCredits() {
        startApp()
        BackendServer.giveNumber("12125550100", 1)
        // 60 pages, 10 over the 50 free pages of the month as this test counts them.
        val inbound = BackendServer.receiveFax("12125550100", "13105550199", PDF, 60)
        val host = startApp()
        val stored = File(Constant.PdfStore1 + inbound + "/" + Constant.pdfmain)
        // the number sync stores the number in a background task; until it has, the preview can't
        // tell the fax is on a paid number and downloads it without the check
        waitFor(host) { numberStored("12125550100") }
        // Asserted again, since waitFor returns quietly on timeout.
        assertTrue(numberStored("12125550100"))
        // 10 pages over the 50 of the month, and no credits: only the plans are offered
        click(home(host), Activitys.readFaxes(app()).indexOfFirst { it.db_Chk == "99" })
        var dialog = alertWith(host, "View plan")
        assertTrue(dialogTexts(dialog).containsAll(listOf("View plan", "Cancel")))
        Host.tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE))
        host.follow(1000)
        // Cancel downloads nothing.
        assertFalse(stored.exists())
        // with credits the user may go on, and the extra pages are paid with them
        BackendServer.addCredits(25)
        click(home(host), Activitys.readFaxes(app()).indexOfFirst { it.db_Chk == "99" })
        dialog = alertWith(host, "Continue")
        assertTrue(dialogTexts(dialog).contains("Cancel"))
        Host.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        waitFor(host) { stored.length() > 0 }
        assertTrue(stored.readBytes().contentEquals(PDF))
    }

    private fun numberStored(number: String): Boolean {
        val db = DBAdapter(app())
        db.open()
        // Numbers are stored with a leading "+".
        val c = db.getFaxDetails("+" + number)
        val stored = c.count > 0
        c.close()
        db.close()
        return stored
    }

    @Test
    fun aFailedDownloadLeavesNoFile() {
        startApp()
        BackendServer.giveNumber("12125550100", 1)
        val inbound = BackendServer.receiveFax("12125550100", "13105550199", PDF, 1)
        val host = startApp()
        // the server can't be reached when the fax is opened: the user is told (or the spinner
        // ends, on the page-limit check) and nothing is stored
        BackendServer.stop()
        click(home(host), Activitys.readFaxes(app()).indexOfFirst { it.db_Chk == "99" })
        host.follow(2000)
        val spinner = host.front().findViewById<View>(R.id.progressbar_preview)
        waitFor(host) { spinner.visibility == View.GONE || ShadowToast.getTextOfLatestToast() != null }
        // Either outcome passes; in both, no file may be left.
        assertTrue(spinner.visibility == View.GONE || ShadowToast.getTextOfLatestToast() == "The server is not responding.")
        assertFalse(File(Constant.PdfStore1 + inbound + "/" + Constant.pdfmain).exists())
    }
}
