/*
 * Drives the cover wizard and the send screens as a user would, starting from the launcher intent
 * through Screens. Each test opens the wizard, taps or types into its views, and lets the run
 * settle with follow or run. It then checks the result where it lands: the cover PDF in
 * Constant.PdfStore, Cover_Wizard.cover_data, the number field's adapter, Constant.CountryCode,
 * the local copy of a shared file, or the mails BackendServer records. Tests share static state in
 * Constant and Cover_Wizard, so the @Before step sets the network and the country again before
 * each one.
 */
package fax.app

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import backend.BackendServer
import fax.app.contacts.Contact
import host.AppTest
import host.Host
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayInputStream
import java.io.File

/** Cover templates, the cover's notes, the contacts offered for the number, the country price list, a shared file, telling the recipient. */
class ComposeSendFlowsTest : AppTest() {
    /**
     * Runs before every test. It marks the active network as having internet, validated and not
     * suspended, so the app treats the device as online. It also puts the country back to +1
     * United States, because Constant is static and countryPickedFromThePriceListSetsCodeAndPrice
     * leaves CountryCode at +49.
     */
    @Before
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val nc = ShadowNetworkCapabilities.newInstance()
        for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) shadowOf(nc).addCapability(c)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, nc)
        Constant.CountryCode = "+1"
        Constant.CountryName = "United States"
    }

    @Test
    fun eachTemplateMakesItsCoverFromItsAssetWithTheEnteredText() {
        val s = Screens().start(Host.launcherIntent(), 60_000)
        val wizard = openWizard(s)
        // The expected first line of each template's cover text, indexed like the five template
        // buttons below; templates 0, 3 and 4 all start with "FAX".
        val titles = arrayOf("FAX", "Fax", "FAX!", "FAX", "FAX")
        // Each pass taps template i, fills the cover, ticks the first box and previews. The
        // preview's PDF is read from PdfStore under Fax.rec_id plus "_templatez.pdf", and its
        // first text line must equal titles[i], e.g. "FAX!" for i = 2.
        for (i in 0..4) {
            Host.tap(wizard.findViewById<View>(intArrayOf(R.id.wizard_template_0, R.id.wizard_template_1, R.id.wizard_template_2,
                R.id.wizard_template_3, R.id.wizard_template_4)[i]))
            s.follow(2_000)
            val v = wizard.supportFragmentManager.findFragmentById(R.id.wizard_container)!!.requireView()
            fillCover(wizard, "Bo Chen $i", "12125550100", "Offer $i", "Notes for template $i")
            // The assertion after the PDF check expects the Urgent note in cover_data.notes once
            // this box is ticked.
            v.findViewById<CheckBox>(R.id.checkbox1).isChecked = true
            Host.tap(wizard.findViewById<View>(R.id.wizard_preview))
            s.run(30_000)
            val cover = File(Constant.PdfStore + Fax.rec_id + "_templatez.pdf")
            PDDocument.load(cover).use { pdf ->
                val text = PDFTextStripper().getText(pdf)
                assertTrue(text, text.lines().first().trim() == titles[i] && text.contains("Bo Chen $i")
                        && text.contains("Offer $i") && text.contains("Notes for template $i"))
            }
            assertTrue(Cover_Wizard.cover_data.notes.contains(wizard.getString(R.string.Urgent)))
        }
        // the logo on the cover is set in Logo_new
        Host.tap(wizard.supportFragmentManager.findFragmentById(R.id.wizard_container)!!.requireView().findViewById<View>(R.id.logo))
        s.follow(5_000)
        assertTrue(s.front() is Logo_new)
    }

    @Test
    fun noteTickedOnTheNotesScreenGoesOnTheCover() {
        val s = Screens().start(Host.launcherIntent(), 60_000)
        val wizard = openWizard(s)
        Host.tap(wizard.findViewById<View>(R.id.wizard_notes))
        s.follow(3_000)
        val notes = s.front() as Notes
        val list = notes.findViewById<ListView>(R.id.listView1)
        // The row is found by its text rather than its position, so the order of the notes list
        // does not matter. It must be laid out, shown and with nonzero height, before
        // performItemClick can reach it.
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.textView1).text == wizard.getString(R.string.Please_Reply) }
        assertTrue(row.isShown && row.height > 0)
        list.performItemClick(row, list.getPositionForView(row), 0)
        s.follow(1_000)
        assertTrue(row.findViewById<CheckBox>(R.id.checkbox1).isChecked)
        shadowOf(notes).clickMenuItem(R.id.action_next)
        s.follow(3_000)
        // Equality, not contains: the ticked Please Reply note must be the whole of
        // cover_data.notes after the Next menu item.
        assertEquals(wizard.getString(R.string.Please_Reply), Cover_Wizard.cover_data.notes)
    }

    /** A bulk import gives the contacts one last-updated time; the number field still offers each of them. */
    @Test
    fun everyImportedContactIsOfferedForTheNumber() {
        // 110 contacts whose numbers are padded by %04d, e.g. contact 7 gets "+1 212 555 0007".
        // READ_CONTACTS is granted before launch so the wizard can read them.
        PhoneContacts.install((1..110).map { "Contact $it" to "+1 212 555 %04d".format(it) })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        val s = Screens().start(Host.launcherIntent(), 60_000)
        val wizard = openWizard(s)
        Host.tap(wizard.findViewById<View>(R.id.wizard_template_4))
        s.follow(5_000)
        val number = wizard.supportFragmentManager.findFragmentById(R.id.wizard_container)!!.requireView()
            .findViewById<AutoCompleteTextView>(R.id.edit_fax_num)
        // mapNotNull skips entries with a null ContactName. Comparing as sets ignores order and
        // duplicates, so the check is only that every one of the 110 names is offered.
        val offered = (0 until number.adapter.count).mapNotNull { (number.adapter.getItem(it) as Contact).ContactName }
        assertEquals((1..110).map { "Contact $it" }.toSet(), offered.toSet())
    }

    @Test
    fun countryPickedFromThePriceListSetsCodeAndPrice() {
        val s = Screens().start(Host.launcherIntent(), 60_000)
        val wizard = openWizard(s)
        Host.tap(wizard.supportFragmentManager.findFragmentById(R.id.wizard_container)!!.requireView()
            .findViewById<View>(R.id.btncntrycode))
        s.follow(5_000)
        val list = s.front() as Outbound_country_list_new
        // Calls the search listener directly, as if "Germ" had been typed, so the first visible
        // row should be Germany.
        list.onQueryTextChange("Germ")
        s.follow(1_000)
        val listView = list.findViewById<ListView>(android.R.id.list)
        val row = listView.getChildAt(0)   // the first row shown
        assertEquals("Germany", row.findViewById<TextView>(R.id.listview_item__friendNameTextView).text.toString())
        Host.tap(row.findViewById<View>(R.id.flag_layout))
        s.follow(5_000)
        assertEquals("+49", Constant.CountryCode)
        fillCover(wizard, "Jan", "4930123456", "Hallo", "x")
        // one page to Germany at 2 credits a page
        assertEquals("2", sendToPaywall(s, wizard).getStringExtra("required_credit"))
    }

    @Test
    fun fileSharedFromAnotherAppReachesTheComposer() {
        // The file's bytes are served by the shadow content resolver, so no real provider behind
        // this content URI is needed.
        val uri = Uri.parse("content://com.example.notes/files/minutes.txt")
        shadowOf(RuntimeEnvironment.getApplication().contentResolver)
            .registerInputStream(uri, ByteArrayInputStream("Minutes of the meeting".toByteArray()))
        val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri)
            .setClassName(RuntimeEnvironment.getApplication(), Host.launcherIntent().component!!.className)
        val s = Screens().start(share, 60_000)
        // Follows the run until the front screen has requested a permission.
        s.follow(60_000, 5_000) { shadowOf(s.front()).lastRequestedPermission != null }
        // the user allows the storage access the app asks for
        val asked = shadowOf(s.front()).lastRequestedPermission
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
        // Granting in the shadow does not answer a request already pending, so the result callback
        // is called by hand with every asked permission granted. The run then goes on until
        // Cover_Wizard is in front, with the file copied to Constant.LocalFiles.
        s.front().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { android.content.pm.PackageManager.PERMISSION_GRANTED })
        s.follow(60_000, 5_000) { s.front() is Cover_Wizard }
        val wizard = s.front() as Cover_Wizard
        assertTrue(Host.visibleTexts(wizard).contains("minutes.txt"))
        assertEquals("Minutes of the meeting", File(Constant.LocalFiles, "minutes.txt").readText())
    }

    @Test
    fun recipientIsToldTheFaxIsOnItsWayOrFailed() {
        val s = Screens().start(Host.launcherIntent(), 60_000)
        s.start(Intent(s.front(), ShowFaxStatus::class.java), 10_000)
        val sent = s.front() as ShowFaxStatus
        sent.findViewById<EditText>(R.id.editRecEmailNotify).setText("ann@example.com")
        Host.tap(sent.findViewById<View>(R.id.relNotifyRecipient))
        s.follow(10_000)
        // Mails are checked as address|subject|text strings. The delivered notice must match
        // whole, while the failed notice below is matched only by its start.
        assertTrue(BackendServer.mails().toString(), BackendServer.mails().contains("ann@example.com|Your fax|We will email you when your fax is delivered."))
        // The failed-status screen is started directly with a fax number and the status "failed"
        // as extras.
        s.start(Intent(s.front(), ShowFaxFailedStatus::class.java).putExtra("faxNumber", "12125550100").putExtra("faxStatus", "failed"), 10_000)
        val failed = s.front() as ShowFaxFailedStatus
        failed.findViewById<EditText>(R.id.editRecEmailFailed).setText("bo@example.com")
        Host.tap(failed.findViewById<View>(R.id.txtNotifyFailed))
        s.follow(10_000)
        assertTrue(BackendServer.mails().toString(), BackendServer.mails().any { it.startsWith("bo@example.com|Your fax|Your fax could not be delivered") })
    }
}
