package fax.app

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ConfigurationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.SeekBar
import fax.app.Fragments.AttachmentBottomFragmnt
import host.AppTest
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.io.FileOutputStream

/**
 * A picture from the photo library opens in the image editor (AB) with its contrast, rotate and crop
 * controls, and its save adds it to the fax. AB filters through OpenGL (GPUImage); on this host the image read
 * back is the one shown, unfiltered (host.ShadowGPUImage).
 */
class ImageEditTest : AppTest() {
    private val screens = Screens()

    /** The phone: storage mounted, OpenGL ES 2 reported (GPUImage asks for it). */
    @Before
    fun phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val gl = ConfigurationInfo()
        // ConfigurationInfo packs the GL ES version as major in the upper 16 bits and minor in the
        // lower 16, so 0x20000 is 2.0.
        gl.reqGlEsVersion = 0x20000
        val am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)
        shadowOf(am).setDeviceConfigurationInfo(gl)
        // a fresh process: FileProvider keeps its roots in a static cache, which would still hold an earlier test's folders
        val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
        // The static field is read with a null receiver, and getDeclaredField reaches a non-public
        // field only once isAccessible is set.
        cache.isAccessible = true
        (cache.get(null) as HashMap<*, *>).clear()
    }

    private fun picture(name: String, w: Int, h: Int): File {
        val file = File(Environment.getExternalStorageDirectory(), name)
        // DCIM may not exist under a fresh storage root, so mkdirs creates it.
        file.parentFile!!.mkdirs()
        val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        b.eraseColor(Color.LTGRAY)
        // The format follows the extension, so the .png test really hands over a PNG. PNG ignores
        // the quality of 90.
        FileOutputStream(file).use { b.compress(if (name.endsWith(".png")) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it) }
        return file
    }

    /** From the fax being composed, the photo library; the gallery hands back [picked]. */
    private fun openPhotoLibrary(picture: File) {
        Host().launch(60_000)
        PhoneMedia.install()
        val picked = PhoneMedia.add(RuntimeEnvironment.getApplication(), picture)
        // Only the gallery's pick is answered; any other intent gets null from this answer.
        screens.answer = { i -> if (i.action == Intent.ACTION_PICK) Pair(Activity.RESULT_OK, Intent().setData(picked)) else null }
        screens.start(Intent(RuntimeEnvironment.getApplication(), Cover_Wizard::class.java))
        val wizard = screens.front() as Cover_Wizard
        Host.tap(wizard.findViewById<View>(R.id.wizard_add))
        screens.follow(2_000)
        val sheet = wizard.supportFragmentManager.findFragmentByTag(AttachmentBottomFragmnt.TAG) as AttachmentBottomFragmnt
        Host.tap(sheet.requireView().findViewById<View>(R.id.txtPhotoLibrary))
        screens.follow(5_000)
    }

    @Test
    fun aPhotoIsEditedCroppedAndSavedIntoTheFax() {
        openPhotoLibrary(picture("DCIM/receipt.jpg", 120, 160))
        val ab = screens.front() as AB
        // the editor got the picture, copied into the app's files, and shows it
        val copy = File(ab.intent.getStringExtra("imgname")!!)
        assertEquals(File(Constant.LocalFiles, "receipt.jpg").canonicalPath, copy.canonicalPath)
        assertEquals(120, BitmapFactory.decodeFile(copy.absolutePath).width)
        screens.follow(10_000, 5_000) { ab.mGPUImageView!!.getGPUImage().getmCurrentBitmap() != null }
        val shown = ab.mGPUImageView!!.getGPUImage().getmCurrentBitmap()!!

        // contrast: the slider's steps map to 1 .. 3.67
        val slider = ab.findViewById<SeekBar>(R.id.SeekBar01)
        // Step 8 is the top of the range: 8 / 3 + 1 = 3.667.
        slider.progress = 8
        ab.onStopTrackingTouch(slider)
        assertEquals(8 / 3f + 1, ab.value, 0.001f)
        Host.tap(ab.findViewById<View>(R.id.imageButton4))
        // The tap puts the slider back at step 4, not at step 0.
        assertEquals(4, slider.progress)

        // crop: the editor saves what it shows and opens the crop screen on it; the crop comes back to the editor
        Host.tap(ab.findViewById<View>(R.id.imagebutton14))
        screens.follow(3_000)
        val crop = screens.front() as Crop_advance
        // The extra named "outputFormat" carries the path of the saved picture. Equal widths show
        // the crop screen got what the editor displayed.
        assertEquals(shown.width, BitmapFactory.decodeFile(crop.intent.getStringExtra("outputFormat")).width)
        shadowOf(crop).clickMenuItem(R.id.imageButton5)
        screens.follow(5_000)
        assertEquals(ab, screens.front())

        // saved: the picture joins the fax
        shadowOf(ab).clickMenuItem(R.id.imageButton2)
        screens.follow(5_000)
        val wizard = screens.front() as Cover_Wizard
        val rows = wizard.findViewById<android.view.ViewGroup>(R.id.wizard_attachments)
        assertEquals(1, rows.childCount)
        val saved = shadowOf(ab).resultIntent.getStringExtra("path")!!
        assertEquals(File(saved).name, rows.getChildAt(0).findViewById<android.widget.TextView>(R.id.attachment_name).text.toString())
        assertNotNull(BitmapFactory.decodeFile(saved))
    }

    @Test
    fun aCancelledEditReopensTheGalleryAndOtherFileTypesAreNotEdited() {
        openPhotoLibrary(picture("DCIM/sign.png", 80, 80))
        val ab = screens.front() as AB
        shadowOf(ab).clickMenuItem(android.R.id.home)
        screens.follow(3_000)
        // Leaving the editor by Home starts a second pick. The first one came from the photo
        // library.
        assertEquals(2, screens.intents.count { it.action == Intent.ACTION_PICK })

        // The gallery answer still hands back the PNG, so the second pick opens a new editor.
        val again = screens.front() as AB

        // this time the gallery hands back a GIF: the scanner closes without the editor
        val gif = File(Environment.getExternalStorageDirectory(), "DCIM/anim.gif")
        // Only the GIF signature is written. The file is not a decodable image; the test needs
        // only its type.
        gif.writeBytes("GIF89a".toByteArray())
        val gifUri = PhoneMedia.add(again, gif)
        screens.answer = { Pair(Activity.RESULT_OK, Intent().setData(gifUri)) }
        shadowOf(again).clickMenuItem(android.R.id.home)
        screens.follow(3_000)
        assertTrue(screens.front() is Cover_Wizard)
        // These are the first editor and the reopened one; the GIF adds none.
        assertEquals(2, screens.activities.count { it.get() is AB })
    }

    @Test
    fun aCameraPictureTakenForTheLogoOpensInTheEditor() {
        Host().launch(60_000)
        val app = RuntimeEnvironment.getApplication()
        // a camera app on the phone: it writes its picture through the URI the scanner grants it
        val camera = ResolveInfo()
        camera.activityInfo = ActivityInfo()
        camera.activityInfo.packageName = "com.example.camera"
        camera.activityInfo.name = "com.example.camera.Capture"
        camera.activityInfo.applicationInfo = ApplicationInfo()
        camera.activityInfo.applicationInfo.packageName = "com.example.camera"
        // This registers the camera so an ACTION_IMAGE_CAPTURE intent resolves to an activity on
        // this host.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        val shot = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888)
        shot.eraseColor(Color.WHITE)
        screens.answer = { i ->
            if (i.action == MediaStore.ACTION_IMAGE_CAPTURE) {
                // The camera writes through the URI passed in EXTRA_OUTPUT. A missing extra fails
                // the test at !!.
                val out = app.contentResolver.openFileDescriptor(i.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!, "w")!!
                FileOutputStream(out.fileDescriptor).use { shot.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                // With EXTRA_OUTPUT the picture is already in the file, so the result carries no
                // data intent.
                Pair(Activity.RESULT_OK, null)
            } else null
        }
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        screens.start(Intent().setClassName("fax.app", "fax.app.Logo_new").putExtra("x", "0").putExtra("y", "0"))
        val logo = screens.front() as Logo_new
        Host.tap(logo.findViewById<View>(R.id.import_logo))
        logo.onRequestPermissionsResult(8, arrayOf(Manifest.permission.READ_MEDIA_IMAGES), intArrayOf(PackageManager.PERMISSION_GRANTED))
        screens.follow(1_000)
        // Entries are picked by position in two dialogs in turn. A reordered list would make these
        // reach other entries.
        pick(3)
        pick(1)
        val ab = screens.front() as AB
        val picture = File(ab.intent.getStringExtra("imgname")!!)
        // The shot lands in the app's external Pictures folder, not in Constant.LocalFiles.
        assertEquals(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), picture.name).canonicalPath, picture.canonicalPath)
        assertEquals(90, BitmapFactory.decodeFile(picture.absolutePath).width)
    }

    /** Picks an entry of the list dialog in front. */
    private fun pick(position: Int) {
        val list = (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        // The clicked view is built fresh through the adapter, and the listener gets the position
        // as its id as well.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        screens.follow(3_000)
    }
}
