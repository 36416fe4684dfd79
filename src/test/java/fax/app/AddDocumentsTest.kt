/*
 * Drives the compose wizard inside Robolectric and checks which documents each source of its
 * attachment sheet adds to the fax: typed text, local files, a URL, an upload from a computer,
 * Google Drive and Dropbox. Each test opens Cover_Wizard with wizard(), taps a source with
 * choose(), then answers the dialog, picker or page that follows. It reads the result back with
 * documents(), in the order the wizard lists the rows. One Screens instance carries every step of
 * a test, and the HTTP server field is set only when a test serves files. The @Before step puts
 * the phone online with storage mounted, and the @After step stops the services and the server.
 */
package fax.app

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import backend.BackendServer
import com.dropbox.core.android.AuthActivity
import com.sun.net.httpserver.HttpServer
import fax.app.Fragments.AttachmentBottomFragmnt
import fax.app.dropbox.FilesActivity
import host.AppTest
import host.Host
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL

/** Documents added to the fax being composed, from each source of the attachment sheet. */
class AddDocumentsTest : AppTest() {
    /**
     * The single Screens every helper goes through, so front(), follow() and the recorded intents
     * all refer to the same run of the app.
     */
    private val screens = Screens()
    /**
     * Set only by webServer(). It stays null in tests that never serve files, which is why stop()
     * uses a safe call.
     */
    private var server: HttpServer? = null

    /** The phone: online, with its shared storage mounted. */
    @Before
    fun phone() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // The active network gets the internet, validated and not-suspended capabilities, so code
        // that asks the ConnectivityManager about it finds the device online.
        val caps = ShadowNetworkCapabilities.newInstance()
        for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) shadowOf(caps).addCapability(c)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // The tests write files under getExternalStorageDirectory(), which needs the storage state
        // to report it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    }

    @After
    fun stop() {
        screens.stopServices()
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        server?.stop(0)
    }

    private fun wizard(): Cover_Wizard {
        Host().launch(60_000)
        // Resets the shared Fax.rec_id before each wizard, so a value left by an earlier test in
        // the same JVM does not carry over.
        Fax.rec_id = 0
        screens.start(Intent(RuntimeEnvironment.getApplication(), Cover_Wizard::class.java))
        // The cast fails at once if any other screen is in front after the start.
        return screens.front() as Cover_Wizard
    }

    private fun choose(wizard: Cover_Wizard, option: Int) {
        Host.tap(wizard.findViewById<View>(R.id.wizard_add))
        screens.follow(2_000)
        // The sheet is looked up by its tag after the wizard_add tap. If it is not shown by then,
        // the cast of null throws.
        val sheet = wizard.supportFragmentManager.findFragmentByTag(AttachmentBottomFragmnt.TAG) as AttachmentBottomFragmnt
        Host.tap(sheet.requireView().findViewById<View>(option))
        screens.follow(3_000)
    }

    private fun documents(wizard: Cover_Wizard): List<String> {
        val list = wizard.findViewById<ViewGroup>(R.id.wizard_attachments)
        // Takes the attachment_name text of every child row, in list order. The tests compare
        // these lists with assertEquals, so order matters.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.attachment_name).text.toString() }
    }

    /** Types into the dialog's text field and presses its OK button. */
    private fun answerDialog(text: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A depth-first search that returns the first EditText in the tree, or null. A dialog
        // without a text field then fails on the !! below.
        fun find(v: View): EditText? = if (v is EditText) v else if (v is ViewGroup) (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) } else null
        find(dialog.window!!.decorView)!!.setText(text)
        Host.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE))
        // Waits so that the work the OK button starts (saving, downloading) can finish before the
        // caller checks toasts or rows.
        screens.follow(5_000)
    }

    /** A web server of this machine offering /files/letter.pdf (a one-page PDF); other paths are not found. */
    private fun webServer(): String {
        val pdf = pdf(1)
        // Port 0 lets the system pick a free port. The returned URL reads the actual port back
        // from s.address.
        val s = HttpServer.create(InetSocketAddress("127.0.0.23", 0), 0)
        s.createContext("/files/") { ex ->
            val ok = ex.requestURI.path == "/files/letter.pdf"
            // Only the exact path /files/letter.pdf gets 200 with the PDF's length. For any other
            // path, -1 tells HttpServer there is no body, and the exchange is closed.
            ex.sendResponseHeaders(if (ok) 200 else 404, if (ok) pdf.size.toLong() else -1)
            if (ok) ex.responseBody.use { it.write(pdf) } else ex.close()
        }
        s.start()
        // Kept so that stop() shuts it down after the test.
        server = s
        // Callers append a file name. For example, "letter.pdf" gets the one-page PDF, and
        // "gone.pdf" gets 404.
        return "http://127.0.0.23:" + s.address.port + "/files/"
    }

    /** A computer on the network posts a file to the app's page on port 8888; returns the page it gets back. */
    private fun postFromComputer(name: String?, body: String): String {
        // Port 8888 is opened by the app. Each test calls choose with txtUploadPc before posting.
        val c = URL("http://127.0.0.1:8888/upload").openConnection() as HttpURLConnection
        c.doOutput = true
        c.requestMethod = "POST"
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=PcForm")
        // With a null name, the part has no filename parameter. This is what a browser sends when
        // no file was chosen.
        val file = if (name == null) "" else "; filename=\"$name\""
        c.outputStream.use {
            // For "memo.txt" the part header reads: form-data; name="file"; filename="memo.txt",
            // followed by the body and the closing --PcForm-- boundary.
            it.write(("--PcForm\r\nContent-Disposition: form-data; name=\"file\"$file\r\nContent-Type: application/octet-stream\r\n\r\n"
                    + body + "\r\n--PcForm--\r\n").toByteArray())
        }
        // getInputStream throws on an error status, so only a page the app answers with success is
        // returned.
        return c.inputStream.bufferedReader().readText()
    }

    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun documentsFromTextFilesAUrlAndAComputerJoinTheFax() {
        val wizard = wizard()

        choose(wizard, R.id.linearWriteText)
        answerDialog("Dear Sir,\nplease find our offer attached.")
        val text = documents(wizard).single()
        // Typed text is saved under a generated name such as Text_ followed by digits and .txt, so
        // only its pattern is checked.
        assertTrue(text.matches(Regex("Text_\\d+\\.txt")))

        // Written at the storage root, where the LocalFiles screen lists it.
        File(Environment.getExternalStorageDirectory(), "offer.txt").writeText("Offer: 12 chairs")
        choose(wizard, R.id.txtLocalFiles)
        val files = screens.front() as LocalFiles
        val list = files.findViewById<ListView>(R.id.listView1)
        // A row matches either by its adapter item or by the textView1 text of its row view. If
        // neither shows offer.txt, first() throws.
        val row = (0 until list.adapter.count).first { list.adapter.getItem(it) == "offer.txt" || (list.adapter.getView(it, null, list).findViewById<TextView>(R.id.textView1).text == "offer.txt") }
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        // Clicking the imageButton5 menu item ends the picking, and offer.txt then appears among
        // the wizard's documents.
        shadowOf(files).clickMenuItem(R.id.imageButton5)
        screens.follow(3_000)

        choose(wizard, R.id.txtDownloadUrl)
        answerDialog(webServer() + "letter.pdf")
        // The download shows no row to check here, so success is read from the latest toast.
        assertEquals(string(R.string.done_downloading), ShadowToast.getTextOfLatestToast())

        choose(wizard, R.id.txtUploadPc)
        val page = postFromComputer("memo.txt", "Memo from the office PC")
        assertTrue(page.contains(string(R.string.compose_web_uploaded) + " memo.txt"))
        screens.follow(3_000)
        // The upload leaves an AlertDialog over the wizard. Its positive button must be pressed
        // before the list is read.
        Host.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        screens.follow(2_000)

        // One document per source, in the order they were added, with the typed text first under
        // its generated name.
        assertEquals(listOf(text, "offer.txt", "letter.pdf", "memo.txt"), documents(wizard))
        // The uploaded body is stored under Constant.LocalFiles by the name the form sent.
        assertEquals("Memo from the office PC", File(Constant.LocalFiles, "memo.txt").readText())
    }

    /** The visible rows of a cloud picker's list. */
    private fun rows(picker: Activity): List<String> {
        val list = picker.findViewById<ListView>(R.id.cloud_list)
        // Only laid-out children are read, so rows scrolled out of view are not included. Each
        // child is cast to TextView.
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    /** Taps the row of a cloud picker's list that shows this text. */
    private fun tapRow(picker: Activity, text: String) {
        val list = picker.findViewById<ListView>(R.id.cloud_list)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { (it as TextView).text == text }
        // The row must be shown and have height, so the click lands on a row a user could see.
        assertTrue(row.isShown && row.height > 0)
        // Child index and adapter position differ once the list scrolls, so the position is asked
        // of the list.
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.adapter.getItemId(position))
    }

    private fun pdf(pages: Int): ByteArray {
        val out = ByteArrayOutputStream()
        // Blank pages only. The page count is what the wizard's page total is checked against.
        PDDocument().use { d -> repeat(pages) { d.addPage(PDPage()) }; d.save(out) }
        return out.toByteArray()
    }

    @Test
    fun documentsFromGoogleDriveAndDropboxJoinTheFax() {
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        BackendServer.driveFile("pat@example.com", "letter.pdf", "application/pdf", pdf(2))
        BackendServer.driveFile("pat@example.com", "photo.png", "image/png", png)
        // Registered next to a PDF and a PNG, yet absent from the rows checked below. This shows
        // the picker offers only PDFs and images.
        BackendServer.driveFile("pat@example.com", "budget.zip", "application/zip", byteArrayOf(80, 75, 5, 6))
        BackendServer.dropboxFile("pat@example.com", "/Invoice.pdf", pdf(1))
        BackendServer.dropboxFile("pat@example.com", "/logo.png", png)
        val wizard = wizard()

        // Google Drive: the phone's account, picked in the account chooser; its PDFs and images are offered
        shadowOf(AccountManager.get(wizard)).addAccount(Account("pat@example.com", "com.google"))
        // Each screen started from here gets this result: RESULT_OK with the account name, the way
        // the account chooser would answer.
        screens.answer = { Pair(Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "pat@example.com")) }
        choose(wizard, R.id.txtGoogleDrive)
        val drive = screens.front() as FromgoogleDrive
        // Waits up to 10_000 for the Drive list to fill, since the rows arrive after the backend
        // answers.
        screens.follow(10_000) { rows(drive).isNotEmpty() }
        assertEquals(listOf("letter.pdf", "photo.png"), rows(drive))
        tapRow(drive, "letter.pdf")
        screens.follow(10_000) { screens.front() === wizard }
        assertEquals(listOf("letter.pdf"), documents(wizard))
        // The total is 3 with only the two-page letter.pdf attached, one more than its pages.
        // Adding the one-page Invoice.pdf makes it 4 below.
        assertEquals(wizard.resources.getQuantityString(R.plurals.compose_pages, 3, 3), wizard.findViewById<TextView>(R.id.wizard_pages).text.toString())

        // Dropbox: its sign-in page in the browser, which sends the user back to the app with a token
        screens.answer = { null }
        choose(wizard, R.id.txtDropBox)
        // The last VIEW intent is the sign-in page opened in the browser. Its state parameter is
        // reused in the reply.
        val page = screens.intents.last { it.action == Intent.ACTION_VIEW }.data!!
        assertEquals("www.dropbox.com", page.host)
        val signIn = screens.activities.last { it.get() is AuthActivity }
        // Delivers the return link to the AuthActivity still open, carrying the backend's token
        // for the account and the same state value the sign-in page was opened with.
        signIn.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_DROPBOX_APP_KEY://1/connect?oauth_token=oauth2:&oauth_token_secret="
                + BackendServer.dropboxToken("pat@example.com") + "&uid=42&state=" + page.getQueryParameter("state"))))
        screens.follow(10_000) { screens.front() is FilesActivity && rows(screens.front()).isNotEmpty() }
        val dropbox = screens.front() as FilesActivity
        assertEquals(listOf("Invoice.pdf", "logo.png"), rows(dropbox))
        tapRow(dropbox, "Invoice.pdf")
        screens.follow(10_000) { screens.front() === wizard }
        assertEquals(listOf("letter.pdf", "Invoice.pdf"), documents(wizard))
        assertEquals(wizard.resources.getQuantityString(R.plurals.compose_pages, 4, 4), wizard.findViewById<TextView>(R.id.wizard_pages).text.toString())
    }

    @Test
    fun filesOfOtherTypesEmptyFilesAndEmptyUploadsAreRefused() {
        val wizard = wizard()
        choose(wizard, R.id.txtUploadPc)
        // An .exe upload is refused, with the file_notsupo toast.
        postFromComputer("setup.exe", "MZ program")
        screens.follow(3_000)
        assertEquals(string(R.string.file_notsupo), ShadowToast.getTextOfLatestToast())
        // a form sent without choosing a file
        assertTrue(postFromComputer(null, "").contains(string(R.string.compose_web_upload_failed)))
        Host.tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE))
        screens.follow(2_000)

        // A zero-byte PDF. Picking it gives the invalid_file2 toast instead of an attachment.
        File(Environment.getExternalStorageDirectory(), "blank.pdf").createNewFile()
        choose(wizard, R.id.txtLocalFiles)
        val files = screens.front() as LocalFiles
        val list = files.findViewById<ListView>(R.id.listView1)
        val row = (0 until list.adapter.count).first { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.textView1).text == "blank.pdf" }
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        assertEquals(string(R.string.invalid_file2), ShadowToast.getTextOfLatestToast())
        shadowOf(files).clickMenuItem(R.id.imageButton5)
        screens.follow(3_000)

        // Neither the refused upload, the empty form nor the empty file left a document.
        assertEquals(emptyList<String>(), documents(wizard))
    }

    @Test
    fun unreachableSourcesEndInAMessage() {
        val wizard = wizard()
        choose(wizard, R.id.txtDownloadUrl)
        // The server answers 404 for this path, which ends in the invalid_data toast.
        answerDialog(webServer() + "gone.pdf")
        assertEquals(string(R.string.invalid_data), ShadowToast.getTextOfLatestToast())
        choose(wizard, R.id.txtDownloadUrl)
        // A URL with a scheme and nothing after it gives error_empty_url.
        answerDialog("http://")
        assertEquals(string(R.string.error_empty_url), ShadowToast.getTextOfLatestToast())

        // Google Drive, with the account chosen earlier, which the phone no longer holds: Play services gives no token
        PreferenceManager.getDefaultSharedPreferences(wizard).edit().putString("driveaccount", "pat@example.com").commit()
        choose(wizard, R.id.txtGoogleDrive)
        screens.follow(10_000) { screens.front() === wizard }
        assertEquals(string(R.string.compose_drive_failed), ShadowToast.getTextOfLatestToast())

        // Dropbox, signed in earlier with a token that Dropbox no longer takes
        wizard.getSharedPreferences("dropbox-sample", 0).edit().putString("access-token", "token-of-an-earlier-sign-in").commit()
        choose(wizard, R.id.txtDropBox)
        screens.follow(10_000) { screens.front() === wizard }
        assertEquals(string(R.string.compose_dropbox_failed), ShadowToast.getTextOfLatestToast())

        assertEquals(emptyList<String>(), documents(wizard))
    }
}
