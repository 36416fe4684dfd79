/*
 * Runs the document scanner end to end under Robolectric. It starts from the fax wizard's
 * attachment sheet and opens the scan home, where two pages are captured by handing a drawn JPEG
 * to the camera view. Each page passes the crop and filter screens, the pages are reordered by a
 * dispatched drag gesture, and the set is exported back into the wizard. Every helper shares the
 * one Screens instance, and each tap is followed by screens.follow before screens.front() is read.
 * Pages are checked through ScanConstants.linkedListOfScanData, the list the scanner fills.
 */
package com.scanlibrary

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.TestCamera
import com.scanlibrary.Activity.ConfirmationActivity
import com.scanlibrary.Activity.DocumentManagerActivity
import com.scanlibrary.Activity.HomeScan
import com.scanlibrary.Activity.ReorderPageActivity
import com.scanlibrary.Utils.ScanConstants
import fax.app.Constant
import fax.app.Cover_Wizard
import fax.app.Fragments.AttachmentBottomFragmnt
import fax.app.PhoneMedia
import fax.app.Screens
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

// the crop screen scales the photo to its frame, which only the native graphics draw
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanTest : AppTest() {
    private val screens = Screens()

    /** A photo of a white page held up to the camera, filling most of the frame, on a dark desk. */
    private fun photo(w: Int, h: Int): ByteArray {
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(b)
        // The dark grey backdrop leaves the white sheet as the only bright region of the picture.
        c.drawColor(Color.rgb(40, 40, 40))
        val p = Paint()
        p.color = Color.WHITE
        // The sheet spans 15 % to 85 % of the width and 5 % to 95 % of the height, so a
        // 1080-pixel-wide frame gives a sheet 756 pixels wide; the width assertion in the test
        // checks the crop against that 70 %.
        c.drawRect(w * 0.15f, h * 0.05f, w * 0.85f, h * 0.95f, p)
        val out = ByteArrayOutputStream()
        b.compress(Bitmap.CompressFormat.JPEG, 95, out)
        return out.toByteArray()
    }

    /** One page through the camera, the crop screen and the filter screen; the phone may be turned on each. */
    private fun scanPage(home: HomeScan, turned: Boolean = false) {
        Host.tap(home.findViewById<View>(R.id.ivTakePicture))
        val dm = home.resources.displayMetrics
        // The picture is made at the display's size and the same width and height are passed
        // along, so the reported size matches the JPEG.
        TestCamera.deliverPicture(home.findViewById<CameraView>(R.id.measureCamera), photo(dm.widthPixels, dm.heightPixels), dm.widthPixels, dm.heightPixels)
        screens.follow(5_000) { screens.front() is ScanActivity }
        var crop = screens.front() as ScanActivity
        screens.follow(2_000)
        // rotate hands back a new activity instance, so the reference is replaced; the old one
        // would point at a screen that is being destroyed.
        if (turned) crop = screens.rotate(crop) as ScanActivity
        screens.follow(2_000)
        Host.tap(crop.findViewById<View>(R.id.scanDone))
        screens.follow(5_000) { screens.front() is ConfirmationActivity }
        var filter = screens.front() as ConfirmationActivity
        screens.follow(3_000)
        if (turned) filter = screens.rotate(filter) as ConfirmationActivity
        screens.follow(3_000)
        Host.tap(filter.findViewById<View>(R.id.actionDone))
        screens.follow(3_000)
    }

    /** A finger holds the first page, then drags it onto the second. */
    private fun dragFirstOntoSecond(grid: GridView) {
        val a = grid.getChildAt(0)
        val b = grid.getChildAt(1)
        val t = SystemClock.uptimeMillis()
        val x0 = a.left + a.width / 2f
        val y0 = a.top + a.height / 2f
        // All four events share downtime t, so the grid treats them as one gesture starting at the
        // first page's centre.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0))
        screens.follow(1_000, 900)
        // The small 40-pixel move after the held press starts the drag before the finger jumps to
        // the second page.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, x0 + 40, y0, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, b.left + b.width / 2f, b.top + b.height / 2f, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, b.left + b.width / 2f, b.top + b.height / 2f, 0))
    }

    /** Two pages scanned with the camera, reordered, and handed to the fax being composed. */
    @Test
    fun scannedPagesAreReorderedAndJoinTheFax() {
        PhoneMedia.install()
        // With the camera permission already granted, the camera screen opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        Host().launch(60_000)
        Constant.coverOnOFF = 0
        screens.start(Intent(RuntimeEnvironment.getApplication(), Cover_Wizard::class.java))
        val wizard = screens.front() as Cover_Wizard
        Host.tap(wizard.findViewById<View>(fax.app.R.id.wizard_add))
        screens.follow(2_000)
        // The attachment sheet is a fragment, so it is looked up by its tag rather than read from
        // screens.front().
        val sheet = wizard.supportFragmentManager.findFragmentByTag(AttachmentBottomFragmnt.TAG) as AttachmentBottomFragmnt
        Host.tap(sheet.requireView().findViewById<View>(fax.app.R.id.linearScanDoc))
        screens.follow(3_000)
        val home = screens.front() as HomeScan

        scanPage(home)
        scanPage(home, turned = true)
        assertEquals(2, ScanConstants.linkedListOfScanData.size)
        assertEquals("2", home.findViewById<TextView>(R.id.imageCount).text.toString())
        // The first page is kept by reference so that after the reorder the same object can be
        // found at its new index.
        val page = ScanConstants.linkedListOfScanData[0]
        // the page was cut out at the paper's edges (70 % by 90 % of the picture) and filtered black-and-white
        assertEquals(home.resources.displayMetrics.widthPixels * 0.7, page.croppedBitmap.width.toDouble(), 10.0)
        assertEquals("B&W", page.selectedFilter)
        // the page scanned with the phone turned on both screens is cut out the same
        assertEquals(page.croppedBitmap.width, ScanConstants.linkedListOfScanData[1].croppedBitmap.width)

        Host.tap(home.findViewById<View>(R.id.exportCheckout))
        screens.follow(2_000)
        val manager = screens.front() as DocumentManagerActivity
        assertTrue(Host.visibleTexts(manager).contains("2 pages"))
        Host.tap(manager.findViewById<View>(R.id.documentReorder))
        screens.follow(2_000)
        val reorder = screens.front() as ReorderPageActivity
        dragFirstOntoSecond(reorder.findViewById(R.id.gridViewPages))
        shadowOf(reorder).clickMenuItem(R.id.menuSave)
        screens.follow(2_000)
        // assertSame shows that the reorder moved the original entry to the second slot; an equal
        // copy would not pass.
        assertSame(page, ScanConstants.linkedListOfScanData[1])

        Host.tap(manager.findViewById<View>(R.id.documentExport))
        screens.follow(5_000)
        // Export closes the scan home, which returns the run to the wizard.
        assertTrue(home.isFinishing)
        val texts = Host.visibleTexts(wizard)
        // Each page shows up in the wizard as one attachment name, Scan_<digits>_1.jpg or
        // Scan_<digits>_2.jpg.
        assertEquals(2, texts.count { it.matches(Regex("Scan_\\d+_[12]\\.jpg")) })
    }
}
