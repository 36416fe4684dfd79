/*
 * Shows a cropped scan with a grey or black-and-white filter and a brightness slider, lets the
 * user re-crop it, and on confirm appends the result to the shared scan list. The source and
 * cropped images arrive as URIs in the launching intent. The cropped one is thresholded off the
 * main thread by one of two AsyncTask classes, and the result is cached per filter and passed
 * through Utils.changeBitmapContrastBrightness with the slider value. setBitmap is the only place
 * that puts an image on screen, and it keeps the unscaled adjusted bitmap that Done stores.
 * Re-cropping runs ScanActivity with request code 100, which clears both cached filter results.
 */
package com.scanlibrary.Activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.github.ybq.android.spinkit.SpinKitView
import com.github.ybq.android.spinkit.sprite.Sprite
import com.scanlibrary.Model.ScanDataModel
import com.scanlibrary.R
import com.scanlibrary.ScanActivity
import com.scanlibrary.Seekbar.CrystalSeekbar
import com.scanlibrary.TabLayout.SegmentTabLayout
import com.scanlibrary.Utils.ScanConstants
import com.scanlibrary.Utils.Utils

import android.content.Intent

import java.io.IOException

class ConfirmationActivity : AppCompatActivity() {

    private lateinit var filterTab: SegmentTabLayout
    private lateinit var cropAction: FrameLayout
    private lateinit var actionClose: FrameLayout
    private lateinit var actionDone: FrameLayout
    private lateinit var brightnessAction: FrameLayout
    private lateinit var filterImage: ImageView
    private lateinit var resultImage: FrameLayout
    private lateinit var seekBarBrightness: CrystalSeekbar
    private lateinit var linearLayoutSeekBar: LinearLayout
    private lateinit var relativeLayoutProgress: RelativeLayout
    private lateinit var spinKitView: SpinKitView
    internal var sprite: Sprite? = null
    /**
     * When false, dispatchTouchEvent swallows every touch; only BlackAndWhite turns it off and
     * back on around its work.
     */
    private var enabled = true
    /**
     * The order matches the tab indexes: tab 0 is "Grey" and tab 1 is "B&W", and Done stores the
     * entry at currentTab.
     */
    private val filterarray = arrayOf("Grey", "B&W")
    private var original: Bitmap? = null
    private var croppedBitmap: Bitmap? = null
    /**
     * Crop corners taken from the intent, replaced by the ones ScanActivity returns after a
     * re-crop, and passed back to it on the next crop.
     */
    private var croppedPoints: ArrayList<PointF> = ArrayList<PointF>()
    /**
     * Cached filter results for the current crop, before any brightness change; null means not yet
     * computed or cleared by a re-crop.
     */
    private var grayScaleBitmap: Bitmap? = null
    private var blackAndWhiteBitmap: Bitmap? = null
    /**
     * The last bitmap given to setBitmap, at full size and with brightness applied; this is what
     * Done saves, not the rounded preview.
     */
    private var editedCroppedBitmap: Bitmap? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirmation_activitiy)
        filterTab = findViewById(R.id.filterLayout)
        cropAction = findViewById(R.id.cropAction)
        actionClose = findViewById(R.id.actionClose)
        actionDone = findViewById(R.id.actionDone)
        brightnessAction = findViewById(R.id.brightnessAction)
        filterImage = findViewById(R.id.filterImage)
        resultImage = findViewById(R.id.resultImage)
        relativeLayoutProgress = findViewById(R.id.relativeLayoutProgress)
        spinKitView = findViewById(R.id.spinKitView)
        seekBarBrightness = findViewById(R.id.seekBarBrightness)
        linearLayoutSeekBar = findViewById(R.id.linearLayoutSeekBar)
        // Runs after layout so resultImage has a measured width and height, which setBitmap needs
        // to fit the preview; tab 1 is preselected, so black-and-white is computed first.
        resultImage!!.post {
            croppedBitmap = getBitmap(true)
            if (croppedBitmap != null) {
                val blackAndWhite = BlackAndWhite(croppedBitmap!!, 30.0, true)
                blackAndWhite.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
        original = getBitmap(false)
        croppedPoints = getPoints()

        filterTab!!.setTabData(filterarray)
        filterTab!!.currentTab = 1
        filterTab!!.setOnTabSelectListener(object : com.scanlibrary.TabLayout.listener.OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                Log.e("Selected", "" + position)
                linearLayoutSeekBar!!.visibility = View.GONE
                when (position) {
                    0 -> if (grayScaleBitmap != null) {
                        // Reuses the cached grey result and only reapplies brightness, with the
                        // slider value divided by 100, so switching tabs does not redo the
                        // per-pixel pass.
                        setBitmap(Utils.changeBitmapContrastBrightness(grayScaleBitmap!!,
                                seekBarBrightness!!.selectedMinValue.toFloat() / 100f, 2f))
                    } else {
                        // Skips starting a grey task while the progress overlay is showing, so a
                        // tab tap during another task does nothing here.
                        if (relativeLayoutProgress!!.visibility != View.VISIBLE) ToGrayScaleTemp(croppedBitmap!!).execute()
                    }
                    1 -> if (blackAndWhiteBitmap != null) {
                        setBitmap(
                                Utils.changeBitmapContrastBrightness(blackAndWhiteBitmap!!, seekBarBrightness!!.selectedMinValue.toFloat() / 100f, 2f))
                    } else if (croppedBitmap != null) {
                        val blackAndWhite = BlackAndWhite(croppedBitmap!!, 30.0, true)
                        blackAndWhite.execute()
                    }
                }
            }

            override fun onTabReselect(position: Int) {
                Log.e("ReSelected", "" + position)
            }
        })

        cropAction!!.setOnClickListener { v ->
            linearLayoutSeekBar!!.visibility = View.GONE
            // The original bitmap is written out through Utils.getUri so it can travel as a
            // Parcelable; if that gives null, no crop screen is opened.
            val selectedBitmap: Uri? = if (original != null) Utils.getUri(this@ConfirmationActivity, original!!) else null
            val extras = Bundle()
            extras.putParcelable("selectedBitmap", selectedBitmap)
            extras.putSerializable("croppedBitmapPoints", croppedPoints)
            // The edit flag together with the stored points tells ScanActivity to start from the
            // previous corners.
            extras.putBoolean("edit", true)
            val crop = Intent(this@ConfirmationActivity, ScanActivity::class.java)
            crop.putExtras(extras)
            if (selectedBitmap != null) {
                startActivityForResult(crop, 100)
            }
        }
        brightnessAction!!.setOnClickListener { v: View? ->
            if (linearLayoutSeekBar!!.visibility == View.VISIBLE) {
                linearLayoutSeekBar!!.visibility = View.GONE
            } else {
                linearLayoutSeekBar!!.visibility = View.VISIBLE
            }
        }
        actionClose!!.setOnClickListener { v -> finish() }
        actionDone!!.setOnClickListener { v ->
            val scanDataModel = ScanDataModel()
            // The id is one more than the current list size, so with two scans saved the new entry
            // gets id 3.
            scanDataModel.id = ScanConstants.linkedListOfScanData!!.size + 1
            scanDataModel.originalBitmap = original
            scanDataModel.normalCroppedBitmap = croppedBitmap
            scanDataModel.croppedBitmap = editedCroppedBitmap
            scanDataModel.croppedPoints = croppedPoints
            scanDataModel.brightness = seekBarBrightness!!.selectedMinValue.toFloat()
            scanDataModel.selectedFilter = filterarray[filterTab!!.currentTab]
            // Only the bitmap for the active tab is filled in; the other filter field keeps the
            // model's default.
            if (filterTab!!.currentTab == 1) {
                scanDataModel.bwBitmap = editedCroppedBitmap
            }

            if (filterTab!!.currentTab == 0) {
                scanDataModel.greyBitmap = editedCroppedBitmap
            }

            ScanConstants.linkedListOfScanData!!.add(scanDataModel)
            finish()
        }
        // Fires only when the slider is released; if the active tab's filter has not finished yet,
        // the new value is ignored until the task's onPostExecute reads the slider.
        seekBarBrightness!!.setOnSeekbarFinalValueListener { value ->
            Log.e("Progress", "" + value)
            if (filterTab!!.currentTab == 0) {
                if (grayScaleBitmap != null) {
                    setBitmap(
                            Utils.changeBitmapContrastBrightness(grayScaleBitmap!!, value.toFloat() / 100f, 2f))
                }
            } else if (filterTab!!.currentTab == 1) {
                if (blackAndWhiteBitmap != null) {
                    setBitmap(
                            Utils.changeBitmapContrastBrightness(blackAndWhiteBitmap!!, value.toFloat() / 100f, 2f))
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Both caches are cleared before the new crop loads, so the other tab recomputes from
            // the new crop when it is next selected.
            100 -> if (data != null && resultCode == Activity.RESULT_OK) {
                grayScaleBitmap = null
                blackAndWhiteBitmap = null
                croppedPoints = data.getSerializableExtra("croppedBitmapPoints") as ArrayList<PointF>
                // This overload reads the returned cropped image and then deletes that URI's
                // content, so the result can be read only once.
                croppedBitmap = getBitmap(data, true)

                if (croppedBitmap != null) {
                    if (filterTab!!.currentTab == 0) {
                        ToGrayScaleTemp(croppedBitmap!!).execute()
                    }
                    else if (filterTab!!.currentTab == 1) {
                        BlackAndWhite(croppedBitmap!!,30.0, true).execute()
                    }
                }


            }
            else -> {
            }
        }
    }

    private fun getPoints(): ArrayList<PointF> {
        return intent.getSerializableExtra("croppedBitmapPoints") as ArrayList<PointF>
    }

    /**
     * Unlike getBitmap(Boolean), this reads the URI from the result intent and deletes it after
     * decoding; if decoding throws IOException, the delete is skipped and null is returned.
     */
    private fun getBitmap(data: Intent, isCropped: Boolean): Bitmap? {
        val uri = getUri(data, isCropped)
        var bitmap: Bitmap? = null
        try {
            bitmap = Utils.getBitmap(this, uri)
            contentResolver.delete(uri!!, null, null)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * isCropped selects the "selectedCroppedBitmap" extra, otherwise "selectedBitmap"; a null
     * intent gives null.
     */
    private fun getUri(data: Intent?, isCropped: Boolean): Uri? {
        var uri: Uri? = null
        if (data != null) {
            uri = if (isCropped) data.getParcelableExtra("selectedCroppedBitmap") else data.getParcelableExtra("selectedBitmap")
        }
        return uri
    }

    /**
     * Reads from the launching intent and leaves the content in place; onDestroy removes it when
     * the screen is finishing.
     */
    private fun getBitmap(isCropped: Boolean): Bitmap? {
        val uri = getUri(isCropped)
        var bitmap: Bitmap? = null
        try {
            bitmap = Utils.getBitmap(this, uri)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return bitmap
    }

    override fun onDestroy() {
        super.onDestroy()
        // The sources stay while the screen lives, so a recreated one reads them again.
        if (isFinishing) listOf(getUri(true), getUri(false)).forEach { u -> u?.let { contentResolver.delete(it, null, null) } }
    }

    /**
     * Same keys as getUri(Intent?, Boolean), but read from the intent that started this activity.
     */
    private fun getUri(isCropped: Boolean): Uri? {
        var uri: Uri? = null
        uri = if (isCropped) intent.getParcelableExtra("selectedCroppedBitmap") else intent.getParcelableExtra("selectedBitmap")
        return uri
    }

    /**
     * The parameter named original is the adjusted bitmap to show, not the original field; it must
     * be non-null.
     */
    private fun setBitmap(original: Bitmap?)
    {
        val roundedBitmap: Bitmap = scaledBitmap(original!!, resultImage!!.width, resultImage!!.height)
        filterImage!!.setImageBitmap(roundedBitmap)
        editedCroppedBitmap = original
    }

    private fun scaledBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        // Corners are rounded before scaling, so the 25 px radius is in source pixels: at a scale
        // of 0.25 it shows as about 6 px.
        val bitmap = getRoundedCornerBitmap(bitmap, 25f)

        val m = Matrix()
        // CENTER keeps the aspect ratio with the smaller of the two scale factors: a 1000x2000
        // bitmap fitted to 500x500 scales by min(0.5, 0.25) = 0.25 and becomes 250x500.
        m.setRectToRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
    }

    /**
     * Paints an anti-aliased rounded rectangle into an empty ARGB_8888 canvas, then draws the
     * bitmap with SRC_IN so its pixels remain only inside that shape and the corners stay
     * transparent.
     */
    private fun getRoundedCornerBitmap(bitmap: Bitmap, pixels: Float): Bitmap {
        val output = Bitmap.createBitmap(bitmap.width,
                bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        val rectF = RectF(rect)

        paint.isAntiAlias = true
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawRoundRect(rectF, pixels, pixels, paint)

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)

        return output
    }

    /**
     * Returning true without calling super consumes the event, so no view gets input while a
     * black-and-white pass is running.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (enabled) {
            super.dispatchTouchEvent(ev)
        } else true
    }

    private fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }


    /**
     * Maps each pixel to one of two grey levels, keeping its alpha; it does not disable touch, so
     * the tab listener checks the progress overlay instead.
     */
    private inner class ToGrayScaleTemp(private val src: Bitmap) : AsyncTask<Void?, Void?, Bitmap?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            relativeLayoutProgress!!.visibility = View.VISIBLE
        }

        protected override fun doInBackground(vararg params: Void?): Bitmap? {
            val w = src.width
            val h = src.height
            val bmpGrayscale = Bitmap.createBitmap(w, h, src.config)
            for (x in 0..w - 1) {
                for (y in 0..h - 1) {
                    val color = src.getPixel(x, y)
                    val alpha = Color.alpha(color)
                    // Weighted sum of red, green and blue: for (200, 100, 50) it is 59.78 + 58.70
                    // + 5.70 = 124.18, which truncates to 124, is not above 128, and so gives
                    // level 50.
                    val gray = 0.2989 * Color.red(color) + 0.5870 * Color.green(color) + 0.1140 * Color.blue(color)
                    // two-level grey: light above the 128 threshold, dark below
                    val level = if (gray.toInt() > 128) 200 else 50
                    bmpGrayscale.setPixel(x, y, Color.argb(alpha, level, level, level))
                }
            }
            return bmpGrayscale
        }

        /**
         * The result is always cached, but it is shown only if the grey tab is still selected when
         * the task ends.
         */
        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            relativeLayoutProgress!!.visibility = View.GONE
            grayScaleBitmap = result
            if (filterTab!!.currentTab == 0) setBitmap(Utils.changeBitmapContrastBrightness(grayScaleBitmap, seekBarBrightness!!.selectedMinValue.toFloat() / 100f, 2f))
        }

    }

    /**
     * Same weighted threshold as ToGrayScaleTemp but with pure black and white: the pixel (200,
     * 100, 50) from the grey example becomes 0, and a gray value of 129 or more becomes 255.
     */
    private inner class BlackAndWhite(private val src: Bitmap, private val value: Double, private val apply: Boolean) : AsyncTask<Void?, Void?, Bitmap?>() {
        protected override fun onPreExecute() {
            super.onPreExecute()
            // Touch is blocked from here until onPostExecute, so tabs, crop and Done cannot run on
            // a half-built result.
            setEnabled(false)
            relativeLayoutProgress!!.visibility = View.VISIBLE
        }

        protected override fun doInBackground(vararg objects: Void?): Bitmap? {
            Log.e("BlackAndWhite", "Background")
            val width = src.width
            val height = src.height
            // create output image
            val outputImage = Bitmap.createBitmap(width, height, src.config)
            // column and row
            for (x in 0 until width) {
                for (y in 0 until height) {
                    // get pixel color by rgb
                    val color = src.getPixel(x, y)
                    val alpha = Color.alpha(color)
                    val gray = 0.2989 * Color.red(color) + 0.5870 * Color.green(color) + 0.1140 * Color.blue(color)
                    // use 128 as threshold
                    val level = if (gray.toInt() > 128) 255 else 0
                    // set new color pixel to output alpha
                    outputImage.setPixel(x, y, Color.argb(alpha, level, level, level))

                }
            }
            return outputImage
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            relativeLayoutProgress!!.visibility = View.GONE
            setEnabled(true)
            blackAndWhiteBitmap = bitmap
            // With apply false, the result is only cached and not shown; unlike the grey task, the
            // current tab is not checked, so the result is shown even if the grey tab is active.
            if (blackAndWhiteBitmap != null && apply) setBitmap(
                    Utils.changeBitmapContrastBrightness(blackAndWhiteBitmap!!, seekBarBrightness!!.selectedMinValue.toFloat() / 100f, 2f))
        }
    }

}
