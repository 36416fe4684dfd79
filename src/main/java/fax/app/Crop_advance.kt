/*
 * Lets the user choose a free-form crop region of an image file whose path arrives in the
 * "outputFormat" intent extra, then saves the crop to a fixed file in the app's data directory and
 * returns that path. onCreate decodes the file into the crop view. The toolbar save item calls
 * saveBitmap and reports RESULT_OK with an "imagepath" extra, or RESULT_CANCELED if anything
 * throws. Up navigation and the back key both cancel and finish.
 */
package fax.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.edmodo.cropper.CropImageView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

@Suppress("DEPRECATION")
class Crop_advance : AppCompatActivity() {
    var cropImageView: CropImageView? = null
    var mImagePath: String? = null
    var myBitmap: Bitmap? = null
    var pathofSendimage: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop_advance)

        val toolbar = findViewById<Toolbar>(R.id.toolbar_crop)
        toolbar.setTitle(R.string.croptitle_topbar)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)


        // The non-null assertion makes onCreate throw if the activity is started with no extras at
        // all.
        val extras: Bundle = intent.extras!!

        if (extras.getString("outputFormat") != null) {
            mImagePath = extras.getString("outputFormat")
        }

        cropImageView = findViewById<View>(R.id.CropImageView) as CropImageView
        cropImageView!!.setFixedAspectRatio(false)
        cropImageView!!.setGuidelines(1)
        // If mImagePath is unset or the file can't be decoded, decodeFile yields null and the crop
        // view keeps no image.
        myBitmap = BitmapFactory.decodeFile(mImagePath)
        if (myBitmap != null) {
            cropImageView!!.setImageBitmap(myBitmap)
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.cropimage, menu)
        // Posting defers the lookup until after the menu's views are laid out, and the safe call
        // covers the case where no view carries that id; returning false leaves the long click
        // unconsumed.
        Handler(Looper.getMainLooper()).post {
            val nº5 = findViewById<View>(R.id.imageButton5)
            nº5?.setOnLongClickListener { false }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                finish()
            }

            R.id.imageButton5 -> {
                try {
                    // Any exception here or in saveBitmap reaches the catch below, so the caller
                    // gets RESULT_CANCELED.
                    val croppedImage = cropImageView!!.croppedImage
                    saveBitmap(croppedImage)
                    // The returned path is fixed, not read back from saveBitmap; a failed write
                    // makes saveBitmap rethrow its IOException, so RESULT_CANCELED is sent instead.
                    pathofSendimage = "/data/data/fax.app/Camera/CameraImage.png"
                    val bundle = Bundle()
                    bundle.putString("imagepath", pathofSendimage)

                    setResult(RESULT_OK, Intent().setAction("inline-data").putExtra("imagepath", pathofSendimage))
                    finish()

                } catch (e: Exception) {
                    setResult(RESULT_CANCELED)

                    finish()
                }
            }
        }
        // Handled items still fall through, so the result is whatever the superclass returns.
        return super.onOptionsItemSelected(item)

    }

    /**
     * Writes at quality 100 to CameraImage.png. IOException is rethrown to the caller, while a
     * NullPointerException is only printed, so the method then returns normally.
     */
    fun saveBitmap(bmpimg: Bitmap) {
        var out: OutputStream? = null
        try {
            val file = File("/data/data/fax.app/Camera/", "CameraImage.png")
            out = FileOutputStream(file)
            bmpimg.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the back key so only the cancel result is delivered.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED)
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
