/*
 * Drives the app under Robolectric from the launcher through the fax composer (Cover_Wizard) to a
 * send, then checks what BackendServer received: number, subject, page count, the PDF's text,
 * credits and the fax's state. Each test starts Screens from the launcher intent and reaches the
 * composer through openWizard. Pages are added with fillCover and writeText, then Send is tapped.
 * run then pumps the main looper while ComposeSendWebPages.step renders the cover pages in
 * Preview_template's WebView. online() runs before every test, and the internal helpers at the
 * bottom are shared by all the tests here.
 */
package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.graphics.drawable.BitmapDrawable
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import android.content.Intent
import backend.BackendServer
import com.android.billingclient.api.PlayStoreStandIn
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

/** Compose a fax from Home and send it. */
class ComposeSendJobTest : AppTest() {
    /**
     * Runs before every test. It gives the active network the internet, validated and
     * not-suspended capabilities so the app's connectivity checks pass, and it resets the country
     * held in Constant's globals.
     */
    @Before
    fun online() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val nc = ShadowNetworkCapabilities.newInstance()
        for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) shadowOf(nc).addCapability(c)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, nc)
        // The country is global state. faxNumberIsCheckedWithItsCountryCode changes it to +44, so
        // each test starts again from +1 and United States.
        Constant.CountryCode = "+1"
        Constant.CountryName = "United States"
    }

    @Test
    fun composedFaxIsSentWithItsPagesAndCreditsSpent() {
        // The first launch may land on WelcomeScreen, which is backed out of. Credits are added
        // between the two launches, so the second start is the one that runs with them.
        val first = Screens().start(Host.launcherIntent(), 60_000)
        if (first.front() is WelcomeScreen) first.front().onBackPressed()
        BackendServer.addCredits(10)
        val s = Screens().start(Host.launcherIntent(), 60_000)
        val wizard = openWizard(s)
        // With the cover filled, the cover makes one page and the written text a second, which
        // gives the two pages and two credits checked below.
        fillCover(wizard, "Ann Lee", "12125550100", "Contract", "Please sign page two.")
        writeText(s, wizard, "The contract text.")
        Host.tap(wizard.findViewById<View>(R.id.wizard_send))
        // run is used rather than follow because the cover page is rendered in a WebView, which
        // only progresses while ComposeSendWebPages.step is called.
        s.run(60_000)
        val faxes = BackendServer.outboundFaxes()
        assertEquals(1, faxes.size)
        val fax = faxes[0]
        assertEquals("12125550100", fax["number"])
        assertEquals("Contract", fax["subject"])
        assertEquals(2, fax["pages"])
        PDDocument.load(fax["pdf"] as ByteArray).use { pdf ->
            assertEquals(2, pdf.numberOfPages)
            val text = PDFTextStripper().getText(pdf)
            // The text check covers both pages at once: the cover's recipient and comment, and the
            // written page.
            assertTrue(text, text.contains("Ann Lee") && text.contains("Please sign page two.") && text.contains("The contract text."))
        }
        // Two pages cost two credits, so the 10 given leave 8. Constant.USER_CREDIT_WITHOUT_LOGIN
        // holds that balance as a string.
        assertEquals(2, fax["credits"])
        assertEquals("8", Constant.USER_CREDIT_WITHOUT_LOGIN)
        assertTrue(s.front() is ShowFaxStatus)
        // the first sent fax asks for a rating
        s.follow(15_000, 12_000) { s.front() is Ratingscreen }
        assertTrue(s.front() is Ratingscreen)
    }

    /** Without credits, Send opens the send sheet; its plan is not bought, so the plan is bought in its place and the fax goes out. */
    @Test
    fun withoutCreditsTheFaxGoesOutOnAPlanBoughtAtSend() {
        // No credits are added in this test, so tapping Send must lead to payment instead of a
        // send.
        val s = Screens().start(Host.launcherIntent(), 60_000)
        val wizard = openWizard(s)
        fillCover(wizard, "Ann Lee", "12125550100", "Contract", "Hello")
        val paywall = sendToPaywall(s, wizard)
        // Only the cover is filled and no text is added, so the fax has one page and the paywall
        // intent asks for one credit.
        assertEquals(NewSendFaxActivity::class.java.name, paywall.component!!.className)
        assertEquals("1", paywall.getStringExtra("required_credit"))
        // the sheet shows the fax: its first page drawn on the thumbnail, and its page count
        val sheet = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.relContinuePayment) != null }
        assertEquals(150, ((sheet.findViewById<ImageView>(R.id.imgPage).drawable) as BitmapDrawable).bitmap.width)
        assertTrue(texts(sheet).toString(), texts(sheet).contains(wizard.getString(R.string.Send) + " 1 " + wizard.getString(R.string.Page)))
        // its plan: cancelled in the store, nothing is sent
        Host.tap(sheet.findViewById<View>(R.id.relContinuePayment))
        s.run(10_000)
        assertTrue(s.front() is NewSendFaxActivity)
        // Closing the sheet raises the AlertDialog that is used two lines below; the outbound list
        // is checked first to prove nothing went out.
        Host.tap(sheet.findViewById<View>(R.id.closecredit))
        s.follow(5_000)
        assertTrue(BackendServer.outboundFaxes().isEmpty())
        Host.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_NEUTRAL))   // "See plans"
        s.follow(10_000)
        // rel_right is tapped so that the monthly plan, not the preselected one, is the one
        // bought.
        Host.tap(s.front().findViewById<View>(R.id.rel_right))   // the monthly plan, in place of the preselected yearly one
        // The purchase is registered as paid before the continue tap, so the backend accepts it
        // when the app reports it. Its product id must match the monthly plan tapped above.
        BackendServer.setPaid(PlayStoreStandIn.setNextPurchase("ob_monthly"))
        Host.tap(s.front().findViewById<View>(R.id.credit_continue))
        s.run(60_000)
        // Constant.is_subscribed keeps the flag as a string. The fax then goes out on the plan,
        // without credits.
        assertEquals("1", Constant.is_subscribed)
        val faxes = BackendServer.outboundFaxes()
        assertEquals(1, faxes.size)
        assertEquals("12125550100", faxes[0]["number"])
        assertTrue(s.front() is ShowFaxStatus)
    }

    /** Sends a fax without a cover page (credits given), and opens it from the fax list in PDFPreview. */
    private fun sendAndOpen(number: String, text: String, sent: () -> Unit = {}): Screens {
        // Uses the same two-launch credit setup as the first test. The sent hook runs after the
        // send and before the rating screen, so a caller can change the database before the fax is
        // opened.
        val first = Screens().start(Host.launcherIntent(), 60_000)
        if (first.front() is WelcomeScreen) first.front().onBackPressed()
        BackendServer.addCredits(10)
        val s = Screens().start(Host.launcherIntent(), 60_000)
        val wizard = openWizard(s)
        // With the cover switched off, the fax is only the written text, and the number goes in
        // the composer's own field instead of the cover fragment's.
        wizard.findViewById<android.widget.Switch>(R.id.wizard_cover_switch).isChecked = false
        wizard.findViewById<EditText>(R.id.wizard_areacode).setText(number)
        writeText(s, wizard, text)
        Host.tap(wizard.findViewById<View>(R.id.wizard_send))
        s.run(40_000)
        sent()
        // the first sent fax asks for a rating, a few seconds on: "No thanks"
        s.follow(15_000, 12_000) { s.front() is Ratingscreen }
        Host.tap(s.front().findViewById<View>(R.id.no_thanks))
        s.follow(5_000)
        // After the rating screen closes, backing out of the front screen leads to the screen that
        // holds R.id.activitys_list.
        s.front().onBackPressed()
        s.follow(5_000)
        val list = s.front().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.activitys_list)
        // A RecyclerView binds no rows until it is laid out. It is therefore measured and laid out
        // by hand at 1080×1920; without this, findViewHolderForAdapterPosition(0) returns null and
        // the !! fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Row 0 is taken to be the fax just sent.
        Host.tap(list.findViewHolderForAdapterPosition(0)!!.itemView)
        s.follow(10_000)
        return s
    }

    /** A fax being sent is cancelled from its view (PDFPreview), opened from the fax list. */
    @Test
    fun faxBeingSentIsCancelledFromItsView() {
        val s = sendAndOpen("12125550100", "Order 42")
        // clickMenuItem fires the PDFPreview's options-menu item as if the user had chosen it.
        shadowOf(s.front() as fax.app.pdfview_new.PDFPreview).clickMenuItem(R.id.pre_sending)
        s.follow(10_000)
        assertEquals("canceled", BackendServer.outboundFaxes()[0]["state"])
    }

    /** "Edit recipient and resend" opens the fax in the composer; sent again to the new number. */
    @Test
    fun faxIsEditedAndSentAgain() {
        val s = sendAndOpen("12125550100", "Order 43")
        shadowOf(s.front() as fax.app.pdfview_new.PDFPreview).clickMenuItem(R.id.pre_edit_recipient)
        s.follow(10_000)
        val wizard = s.front() as Cover_Wizard
        // The reopened composer must show the written page, found as any visible text that starts
        // with "Text_".
        assertTrue(Host.visibleTexts(wizard).toString(), Host.visibleTexts(wizard).any { it.startsWith("Text_") })
        wizard.findViewById<EditText>(R.id.wizard_areacode).setText("13105550100")
        Host.tap(wizard.findViewById<View>(R.id.wizard_send))
        s.run(40_000)
        val faxes = BackendServer.outboundFaxes()
        // Both sends are recorded in order: index 0 is the first send and index 1 is the resend,
        // with the new number and the same text.
        assertEquals(2, faxes.size)
        assertEquals("13105550100", faxes[1]["number"])
        PDDocument.load(faxes[1]["pdf"] as ByteArray).use { assertTrue(PDFTextStripper().getText(it).contains("Order 43")) }
    }

    /** A failed fax is sent again from its view, to the same number. */
    @Test
    fun failedFaxIsSentAgainFromItsView() {
        // The hook writes a history entry for the current Fax.rec_id through addHistory2. The test
        // relies on this to make the fax a failed one before PDFPreview opens it, so the resend
        // item is offered.
        val s = sendAndOpen("12125550100", "Order 44") {
            val db = fax.app.databases.DBAdapter(RuntimeEnvironment.getApplication())
            db.open()
            db.addHistory2(Fax.rec_id.toString())
            db.close()
        }
        shadowOf(s.front() as fax.app.pdfview_new.PDFPreview).clickMenuItem(R.id.pre_resend)
        s.follow(10_000)
        // Resend opens the composer already filled with the same number and pages, so Send is
        // tapped without any edits.
        Host.tap((s.front() as Cover_Wizard).findViewById<View>(R.id.wizard_send))
        s.run(40_000)
        val faxes = BackendServer.outboundFaxes()
        assertEquals(2, faxes.size)
        assertEquals("12125550100", faxes[1]["number"])
        PDDocument.load(faxes[1]["pdf"] as ByteArray).use { assertTrue(PDFTextStripper().getText(it).contains("Order 44")) }
    }

    /** The number rules: a number that is not valid for its country code stops the send; a valid one sets the country. */
    @Test
    fun faxNumberIsCheckedWithItsCountryCode() {
        val s = Screens().start(Host.launcherIntent(), 60_000)
        val wizard = openWizard(s)
        wizard.findViewById<android.widget.Switch>(R.id.wizard_cover_switch).isChecked = false
        // follow lets the composer react to the cover switch before the number field is used.
        s.follow(2_000)
        val number = wizard.findViewById<EditText>(R.id.wizard_areacode)
        // Seven digits under the +1 code set in online() are not a valid number. The send must
        // stop before any Combine_pdf activity is started.
        number.setText("1212555")
        writeText(s, wizard, "x")
        Host.tap(wizard.findViewById<View>(R.id.wizard_send))
        s.follow(3_000)
        assertTrue(s.activities.none { it.get() is Combine_pdf })
        // A number starting 44 is checked under +44. Passing the check moves Constant's country
        // away from the +1 and United States set in online().
        number.setText("442079460000")
        sendToPaywall(s, wizard)
        assertEquals("+44", Constant.CountryCode)
        assertTrue(Constant.CountryName, Constant.CountryName != "United States")
    }

    /** A document upload the storage refuses marks the fax failed, and nothing is sent. */
    @Test
    fun refusedUploadMarksTheFaxFailed() {
        val s = Screens().start(Host.launcherIntent(), 60_000)
        val wizard = openWizard(s)
        wizard.findViewById<android.widget.Switch>(R.id.wizard_cover_switch).isChecked = false
        wizard.findViewById<EditText>(R.id.wizard_areacode).setText("12125550100")
        writeText(s, wizard, "x")
        // saveDraft stores the fax, and Fax.rec_id then holds its id, which builds the PDF path
        // and the order id below.
        wizard.saveDraft()
        val id = Fax.rec_id
        // Writes ten zero bytes at the PDF path built from that id, so the upload has a file to
        // send.
        java.io.File(Constant.PdfStore + id + "_" + Constant.pdfname).writeBytes(ByteArray(10))
        // The slot from BackendServer gives the server id and the upload URL. Altering the URL's
        // sig value makes storage refuse the upload.
        val slot = BackendServer.newUploadSlot(null)
        // SendFax_new is started directly with the order id "Fax" plus the draft id, the slot, and
        // a one-credit payment, which skips the composer's send.
        val send = android.content.Intent(wizard, SendFax_new::class.java)
            .putExtra("orderId", "Fax$id").putExtra("server_id", slot["ob_id"].toString())
            .putExtra("ob_url", (slot["ob_url"] as String).replace("sig=", "sig=x"))
            .putExtra("transactionBy", "credit").putExtra("required_credit", "1").putExtra("cost", "1")
        s.start(send, 20_000)
        s.follow(10_000)
        val db = fax.app.databases.DBAdapter(wizard)
        db.open()
        // The refused upload must leave the draft's record with status "1" and fail_reason "Check
        // Number", and BackendServer must hold no outbound fax.
        val c = db.getDetails1(id.toInt())
        assertEquals("1", c.getString(c.getColumnIndex("status")))
        assertEquals("Check Number", c.getString(c.getColumnIndex("fail_reason")))
        c.close()
        db.close()
        assertTrue(BackendServer.outboundFaxes().isEmpty())
    }
}

/**
 * Walks the dialog's window depth first and collects the non-blank text of every TextView, hidden
 * ones included. A window or decorView that is null gives an empty list.
 */
internal fun texts(d: Dialog): List<String> {
    val out = ArrayList<String>()
    fun c(v: View) {
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) c(v.getChildAt(i))
    }
    d.window?.decorView?.let { c(it) }
    return out
}

/** Follows the run, playing the WebView's part for the cover pages. */
internal fun Screens.run(ms: Long = 20_000) {
    // Alternates follow with ComposeSendWebPages.step, which gets each activity's Preview_template
    // WebView, or null for other activities. It loops while step reports more work and time
    // remains; follow always gets at least 1 ms, so a spent budget still pumps once.
    val end = System.currentTimeMillis() + ms
    do {
        follow(Math.max(1, end - System.currentTimeMillis()))
    } while (ComposeSendWebPages.step(activities.map { (it.get() as? Preview_template)?.webView }) && System.currentTimeMillis() < end)
}

/** From Home (past the first start's welcome), the menu's "New fax". */
internal fun openWizard(s: Screens): Cover_Wizard {
    // Waits for Home, then lets it settle, because Home may push a welcome or rating screen in
    // front of itself.
    s.follow(60_000, 5_000) { s.front() is Home }
    s.follow(5_000)   // Home may open the first start's welcome
    if (s.front() is WelcomeScreen) s.front().onBackPressed()   // its "not now" is hidden
    // Ratefax shows an AlertDialog, and its neutral button is tapped to get past it.
    if (s.front() is Ratefax) Host.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(Dialog.BUTTON_NEUTRAL))
    s.follow(5_000)
    // The composer is opened through Home's options-menu item, as the user would open it.
    shadowOf(s.front()).clickMenuItem(R.id.home_menu_new_fax)
    s.follow(10_000)
    return s.front() as Cover_Wizard
}

/** Sends, and returns the intent of the screen the app opens to take payment (NewSendFaxActivity). */
internal fun sendToPaywall(s: Screens, wizard: Cover_Wizard): Intent {
    // The last intent the app started after the send is returned; the callers assert it is
    // NewSendFaxActivity.
    Host.tap(wizard.findViewById<View>(R.id.wizard_send))
    s.run(40_000)
    return s.intents.last()
}

internal fun fillCover(wizard: Cover_Wizard, to: String, number: String, subject: String, comment: String) {
    // The cover fields live in the fragment in wizard_container, so this needs the cover switch
    // on. The !! fails the test if no fragment is there.
    val v = wizard.supportFragmentManager.findFragmentById(R.id.wizard_container)!!.requireView()
    v.findViewById<EditText>(R.id.edit_to).setText(to)
    v.findViewById<EditText>(R.id.edit_fax_num).setText(number)
    v.findViewById<EditText>(R.id.edit_subject).setText(subject)
    v.findViewById<EditText>(R.id.edit_comment).setText(comment)
}

/** "Add" → "Write text" → the text → "Add". */
internal fun writeText(s: Screens, wizard: Cover_Wizard, text: String) {
    Host.tap(wizard.findViewById<View>(R.id.wizard_add))
    s.follow(3_000)
    // The attachment bottom sheet is looked up by its TAG; the !! fails the test if Add did not
    // open it.
    val sheet = wizard.supportFragmentManager.findFragmentByTag(fax.app.Fragments.AttachmentBottomFragmnt.TAG)!!
    Host.tap(sheet.requireView().findViewById<View>(R.id.linearWriteText))
    s.follow(3_000)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    (dialog.findViewById<View>(android.R.id.custom) as? ViewGroup)
    // The text field is found as the first EditText anywhere in the dialog's view tree, so its id
    // is not needed.
    findEdit(dialog.window!!.decorView)!!.setText(text)
    Host.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
    s.follow(3_000)
}

/**
 * A depth-first search that returns the first EditText it meets, or null when the tree has none.
 */
private fun findEdit(v: View): EditText? {
    if (v is EditText) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) findEdit(v.getChildAt(i))?.let { return it }
    return null
}
