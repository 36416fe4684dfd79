/*
 * Tests the cover page's logo screen along two paths. The first clears and resets the logo, where
 * each save through the menu changes the "Logo" preference flag, a marker file and logo.png. The
 * second imports a logo from a computer over the app's web page on port 8888: a non-picture is
 * refused with a toast, and a PNG goes through the image editor (AB), back to the logo screen and
 * onto the cover. Screens starts every activity and service, phone() prepares the device before
 * each test, and stop() ends the services after it.
 */
package fax.app

import android.Manifest
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ConfigurationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import fax.app.Fragments.AttachmentBottomFragmnt
import host.AppTest
import host.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/** The cover page's logo (Logo_new): cleared, reset and saved as logo.png; imported from a computer through the image editor onto the cover. */
class LogoTest : AppTest() {
    /**
     * A fresh Screens for each test, holding the activities and services that test started.
     */
    private val screens = Screens()

    /**
     * Reports a validated, not suspended internet connection, mounted external storage and the GL
     * ES version that the editor's GPUImage checks before it filters.
     */
    @Before
    fun phone() {
        val app = RuntimeEnvironment.getApplication()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        for (c in intArrayOf(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_VALIDATED,
                NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED)) shadowOf(caps).addCapability(c)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val gl = ConfigurationInfo()
        gl.reqGlEsVersion = 0x20000
        shadowOf(app.getSystemService(ActivityManager::class.java)).setDeviceConfigurationInfo(gl)
    }

    /**
     * Destroys the services Screens started, so the web server holding port 8888 is gone before
     * the next test binds it.
     */
    @After
    fun stop() = screens.stopServices()

    /** The logo screen as a cover template opens it (a tap on the logo). */
    private fun logoScreen(): Logo_new {
        // Opened with the same "x" and "y" extras a cover template passes; front() is the new
        // screen once follow() has set it up.
        screens.start(Intent().setClassName("fax.app", "fax.app.Logo_new").putExtra("x", "0").putExtra("y", "0"))
        return screens.front() as Logo_new
    }

    /**
     * The menu item is the logo screen's save; follow() lets the save finish the screen and hands
     * its result back.
     */
    private fun save(logo: Logo_new) {
        shadowOf(logo).clickMenuItem(R.id.imageButton5)
        screens.follow(2_000)
    }

    /**
     * False when the flag was never written, as on a first run.
     */
    private fun isReset() = RuntimeEnvironment.getApplication().getSharedPreferences("Logo", Context.MODE_PRIVATE).getBoolean("IS_RESET", false)

    /**
     * The clear button's label doubles as state: "clear" turns into "reset" once tapped, the save
     * stores that state, and reopening reads it back.
     */
    @Test
    fun aClearedLogoIsSavedAndAResetBringsTheDefaultBack() {
        Host().launch(60_000)
        val logoFile = File(Constant.LocalFiles, "logo.png")
        // The marker exists only while a cleared logo is saved; the reset deletes it again.
        val marker = File(Constant.LocalFiles, "reset.txt")
        var logo = logoScreen()
        val clear = logo.findViewById<Button>(R.id.clear_logo)
        assertEquals(logo.getString(R.string.clear), clear.text.toString())
        Host.tap(clear)
        assertEquals(logo.getString(R.string.reset), clear.text.toString())
        save(logo)
        // The save closes the screen. Both the flag and the marker are written before the test
        // reads them.
        assertTrue(logo.isFinishing)
        assertTrue(isReset())
        assertTrue(marker.exists())
        assertNotNull(BitmapFactory.decodeFile(logoFile.absolutePath))

        // opened again, the screen shows the cleared logo; a reset brings the default logo back
        logo = logoScreen()
        val button = logo.findViewById<Button>(R.id.clear_logo)
        assertEquals(logo.getString(R.string.reset), button.text.toString())
        Host.tap(button)
        assertEquals(logo.getString(R.string.clear), button.text.toString())
        save(logo)
        assertFalse(isReset())
        assertFalse(marker.exists())
        // After a reset, logo.png still holds a picture (the default one), not an empty file.
        assertTrue(logoFile.length() > 0)
    }

    /** A computer posts a file to the app's page on port 8888. */
    private fun post(name: String, body: ByteArray): Int {
        val c = URL("http://127.0.0.1:8888/upload").openConnection() as HttpURLConnection
        c.doOutput = true
        c.requestMethod = "POST"
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=PcForm")
        c.outputStream.use {
            it.write("--PcForm\r\nContent-Disposition: form-data; name=\"file\"; filename=\"$name\"\r\n\r\n".toByteArray())
            it.write(body)
            it.write("\r\n--PcForm--\r\n".toByteArray())
        }
        return c.responseCode
    }

    @Test
    fun aLogoUploadedFromAComputerIsEditedAndShownOnTheCoverAndOtherFilesAreRefused() {
        Host().launch(60_000)
        // a fax offered for download to a computer earlier left the web page in download mode
        Constant.UploadORDownload = false
        // the cover template's logo opens the logo screen
        screens.start(Intent(RuntimeEnvironment.getApplication(), Cover_Wizard::class.java))
        val wizard = screens.front() as Cover_Wizard
        // The cover fragment's view is kept, so the logo drawable can be compared after the logo
        // screen has closed.
        val cover = wizard.supportFragmentManager.findFragmentById(R.id.wizard_container)!!.requireView()
        val before = cover.findViewById<android.widget.ImageView>(R.id.logo).drawable
        Host.tap(cover.findViewById<View>(R.id.logo))
        screens.follow(5_000)
        val logo = screens.front() as Logo_new
        Host.tap(logo.findViewById<View>(R.id.import_logo))
        // the system's permission dialog: the user allows the photos
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // The permission result is delivered by hand, since nothing shows the system dialog here;
        // it opens the import list.
        logo.onRequestPermissionsResult(8, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(PackageManager.PERMISSION_GRANTED))
        screens.follow(1_000)
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // The third entry of the import list opens the upload dialog, as the title check below
        // confirms.
        list.performItemClick(list.adapter.getView(2, null, list), 2, 2)
        screens.follow(2_000)
        val upload = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(logo.getString(R.string.TextUploadHeading), upload.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        val page = (URL("http://127.0.0.1:8888/").openConnection() as HttpURLConnection).inputStream.bufferedReader().readText()
        assertTrue(page.contains("action=\"/upload\""))

        assertEquals(200, post("notes.txt", "not a picture".toByteArray()))
        // Waits until a toast appears, up to 3 s, because the upload is handled off the main
        // thread.
        screens.follow(3_000) { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null }
        assertEquals(logo.getString(R.string.file_notsupo), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())

        val png = ByteArrayOutputStream()
        val b = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)
        b.eraseColor(Color.BLUE)
        b.compress(Bitmap.CompressFormat.PNG, 100, png)
        // The refusal ends the upload, so the import is asked for again and the same list entry
        // reopens the upload page before the PNG is posted.
        logo.onRequestPermissionsResult(8, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(PackageManager.PERMISSION_GRANTED))
        screens.follow(1_000)
        val list2 = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        list2.performItemClick(list2.adapter.getView(2, null, list2), 2, 2)
        screens.follow(2_000)
        assertEquals(200, post("company-logo.png", png.toByteArray()))
        // The upload, the copy into LocalFiles and the editor's start can take several seconds, so
        // the wait ends as soon as AB is in front.
        screens.follow(12_000) { screens.front() is AB }
        val ab = screens.front() as AB
        // The upload keeps its own file name inside LocalFiles; the 64-pixel width proves the
        // bytes arrived intact.
        assertEquals(File(Constant.LocalFiles, "company-logo.png").canonicalPath, File(ab.intent.getStringExtra("imgname")!!).canonicalPath)
        assertEquals(64, BitmapFactory.decodeFile(ab.intent.getStringExtra("imgname")).width)

        // saved in the editor, shown on the logo screen, saved there: the cover shows it
        screens.follow(10_000, 5_000) { ab.mGPUImageView!!.getGPUImage().getmCurrentBitmap() != null }
        shadowOf(ab).clickMenuItem(R.id.imageButton2)
        screens.follow(5_000)
        assertEquals(logo, screens.front())
        val imported = ShadowDialog.getLatestDialog() as AlertDialog
        // The editor's save hands back to the logo screen, which reports the picture it stored
        // under selectedImageLogo.png.
        assertTrue(imported.findViewById<android.widget.TextView>(android.R.id.message)!!.text.endsWith("selectedImageLogo.png"))
        imported.dismiss()
        save(logo)
        screens.follow(5_000) { screens.front() is Cover_Wizard }
        val shown = cover.findViewById<android.widget.ImageView>(R.id.logo).drawable
        // A different drawable instance shows the cover reloaded the logo; its size matching
        // logo.png ties it to the file saved just now.
        assertTrue(shown !== before)
        val saved = BitmapFactory.decodeFile(File(Constant.LocalFiles, "logo.png").absolutePath)
        assertEquals(Pair(saved.width, saved.height), (shown as android.graphics.drawable.BitmapDrawable).bitmap.let { Pair(it.width, it.height) })

        // the logo's upload session is over: a document uploaded later for a fax reaches the fax
        Host.tap(wizard.findViewById<View>(R.id.wizard_add))
        screens.follow(2_000)
        val sheet = wizard.supportFragmentManager.findFragmentByTag(AttachmentBottomFragmnt.TAG) as AttachmentBottomFragmnt
        Host.tap(sheet.requireView().findViewById<View>(R.id.txtUploadPc))
        screens.follow(2_000)
        assertEquals(200, post("minutes.txt", "Minutes of the meeting".toByteArray()))
        screens.follow(3_000)
        val rows = wizard.findViewById<android.view.ViewGroup>(R.id.wizard_attachments)
        assertEquals("minutes.txt", rows.getChildAt(rows.childCount - 1).findViewById<android.widget.TextView>(R.id.attachment_name).text.toString())
    }
}
