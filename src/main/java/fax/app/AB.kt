/*
 * Loads one picture, shows it in a GPUImageView through a grayscale, contrast and white-balance
 * filter group, and lets the user tune contrast with a seek bar, rotate in 90-degree steps, crop,
 * reset and save. Startup runs AsyncForBackground, which copies the file named by the "imgname"
 * extra into a per-record folder and then calls filldata. filldata decodes the image directly or
 * through getbitmapinfo or LoadImage, and each successful decode reaches FirstLoad, which writes
 * the working PNG, installs the filters and sizes the view through ApplySizeM. dataDoc is the
 * shared working path, rewritten by the copy, the loaders and SaveImage, and read or overwritten
 * by crop, reset and save. Rotation is tracked by flag, total_rotate and the precomputed hor_* and
 * ver_* sizes, which ApplySizeM must fill before the rotate handlers change the layout.
 */
package fax.app

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView

import fax.app.Utils.GPUImageFilterTools
import fax.app.Utils.GPUImageView
import fax.app.Utils.Utils
import fax.app.function.CreateFunction

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URL
import java.util.Random

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter
import jp.co.cyberagent.android.gpuimage.util.Rotation

import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.StringUtils
import org.apache.http.client.methods.HttpGet
import org.apache.http.entity.BufferedHttpEntity
import org.apache.http.impl.client.DefaultHttpClient

/**
 * Implements the seek-bar and click listener interfaces itself, so onStopTrackingTouch and onClick
 * receive events from mSeekBar1, reset, imgRotate and imgcrop, all wired to this in init.
 */
class AB : AppCompatActivity(), SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    var mSeekBar1: SeekBar? = null
    /**
     * Wraps the GPUImageContrastFilter of the filter group on screen; FirstLoad, secondLoad and
     * the crop-cancel path each build a new group and reassign this, so seek-bar changes go to the
     * current group.
     */
    private var mFilterAdjuster: GPUImageFilterTools.FilterAdjuster? = null
    var mGPUImageView: GPUImageView? = null
    /**
     * Height-to-width ratio of the bitmap after any first-load side swap; ApplySizeM divides
     * hor_height by it to get ver_height.
     */
    var mainratio = 0f
    var bitmapHeight = 0f
    var bitmapWidth = 0f
    /**
     * Layout size used for the even rotation steps, when ApplySizeRotateRotate gets 180 or 360;
     * filled by ApplySizeM.
     */
    var ver_width = 0
    var ver_height = 0
    /**
     * Size of mGPUImageView captured the first time ApplySize or ApplySizeM runs; while either is
     * zero, ApplySizeRotate and ApplySizeRotateRotate do nothing.
     */
    var Main_height = 0
    var Main_width = 0
    /**
     * Layout size used for the odd rotation steps, when ApplySizeRotateRotate gets 90 or 270, and
     * for the starting layout of a portrait image.
     */
    var hor_width = 0
    var hor_height = 0
    /**
     * Bitmap the view held when a crop result arrived, captured before the cropped image replaces
     * it; the reset button puts it back.
     */
    var croped_bitmap: Bitmap? = null
    /**
     * Registered as a property initializer, so registration happens while the activity is
     * constructed, before it is started, as the Activity Result API requires. On RESULT_OK it
     * replaces the working image with the cropped file and restarts rotation state; on any other
     * code it keeps the image and rebuilds a grayscale plus contrast group without white balance.
     */
    private val resultLaunch101 = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        imgcrop!!.isEnabled = true
        if (result.resultCode == RESULT_OK) {
            if (result?.data != null) {
                // Read before secondLoad swaps the image, so this is the pre-crop bitmap.
                croped_bitmap = mGPUImageView!!.getGPUImage().getmCurrentBitmap()
                val filepath = result.data!!.extras!!.getString("imagepath")
                Utils.Loge("crop_file", "crop_file $filepath")
                val bitmap = BitmapFactory.decodeFile(filepath, BitmapFactory.Options())
                // Overwrites the working file at dataDoc with the cropped bitmap as PNG, so later
                // crops and resets start from it.
                SaveImage(bitmap, dataDoc)
                // The crop input was saved already rotated by total_rotate, so rotation state
                // restarts at zero with the view at NORMAL.
                total_rotate = 0
                flag = 0
                mGPUImageView!!.setRotation(Rotation.NORMAL)
                if (bitmap != null) {
                    // Resizes the view to the cropped bitmap; skipped when the file could not be
                    // decoded, though the null bitmap still reaches secondLoad.
                    ApplySize(bitmap)
                }
                mGPUImageView!!.remove()
                secondLoad(bitmap)
                // Switches onClick to the from_crop rotation branches, which size the view by
                // swapping its current layout instead of using hor_* and ver_*.
                from_crop = true
            }
        } else {
            // Cancelled crop: the image is unchanged, but the group is rebuilt and the adjuster
            // re-targeted; the new contrast filter keeps its constructed value until the seek bar
            // is next released.
            gl = GPUImageFilterGroup()
            gl!!.addFilter(GPUImageGrayscaleFilter())
            val filter: GPUImageFilter = GPUImageContrastFilter()
            gl!!.addFilter(filter)
            mGPUImageView!!.setFilter(gl)
            // The filter was created as a GPUImageContrastFilter just above, so the cast holds.
            mFilterAdjuster = GPUImageFilterTools.FilterAdjuster(filter as GPUImageContrastFilter)
            mSeekBar1!!.thumb = resources.getDrawable(R.drawable.seek_off)
            mGPUImageView!!.requestRender()
        }
    }

    /**
     * Progress dialog shared by FirstLoad and secondLoad, each of which shows and dismisses it
     * inside the same UI-thread block.
     */
    var pd: ProgressDialog? = null
    /**
     * Last contrast value computed in onStopTrackingTouch.
     */
    var value = 0f
    var displaytext_black: TextView? = null
    var displaytext_white: TextView? = null
    var filepathImg: String? = null
    var filepathImg2: String? = null
    var reset: Button? = null
    /**
     * Degrees, 0, 90, 180 or 270, applied to the filtered bitmap before a crop or a save; set
     * together with flag in onClick, to 90 by a landscape first load, and to 0 by reset and a
     * successful crop.
     */
    var total_rotate = 0
    var gl: GPUImageFilterGroup? = null
    var done_bitmap2: Bitmap? = null
    var card: CardView? = null
    var imgRotate: ImageView? = null
    var imgcrop: ImageView? = null
    /**
     * Starts as the "imgname" extra, becomes the copied file's path in AsyncForBackground, may be
     * replaced by getbitmapinfo or LoadImage, and is rewritten by SaveImage(Bitmap?) for the
     * Details, Logo and Signature cases.
     */
    var dataDoc: String? = ""
    var dataDoc2 = ""
    var cf: CreateFunction? = null
    var pathsend = ""
    var from_crop = false
    /**
     * Set only in FirstLoad when the decoded bitmap is wider than tall; selects which rotate and
     * reset branches run.
     */
    var isLandscape = false
    /**
     * Rotation step 0 to 3. Outside the from_crop branches an odd value goes with the hor_* layout
     * size and an even one with ver_*, for both orientations; both load paths start at 1 with the
     * hor size.
     */
    var flag = 0
    /**
     * Tells the save action to rotate the filtered bitmap by total_rotate; set by rotate and crop
     * clicks and by ApplySizeM or ApplySize for a landscape first load, and cleared when a save
     * uses it.
     */
    var isRotate = false
    /**
     * One-shot marker set by FirstLoad for landscape images; ApplySizeM, or ApplySize if it runs
     * first, swaps sides and starts the view at a 90-degree rotation, then clears it.
     */
    var isFirstLoad = false
    var pbProcessingForAB: ProgressBar? = null
    /**
     * From the "ClassName" extra; picks the naming scheme in SaveImage(Bitmap?).
     */
    var whichClass: String? = ""
    /**
     * Optional copy destination from the "samename" extra; a missing or empty extra becomes an
     * empty string, which skips the copy on save.
     */
    var same_name: String? = ""
    /**
     * Name of the input file, recorded in AsyncForBackground and returned in the result intent.
     */
    var fileoriginalName: String = ""
    /**
     * Read by dispatchTouchEvent; false swallows every touch.
     */
    protected var enabled = true
    /**
     * Order matters: dataDoc and whichClass are read and init binds the views before
     * AsyncForBackground starts, because its callbacks touch pbProcessingForAB and mGPUImageView
     * and its worker reads dataDoc.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ab)
        val toolbar = findViewById<View>(R.id.toolbar_ab) as Toolbar
        toolbar.setTitle(R.string.adjustbalckwhite_topbar)
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)
        cf = CreateFunction(this)
        // ctx is a companion field shared by all instances; getBitmap and the reset animation read
        // it.
        ctx = this
        dataDoc = intent.getStringExtra("imgname")
        whichClass = intent.getStringExtra("ClassName")
          // The !! turns a missing extra into an exception, which the catch maps to an empty
          // string, the same as an empty value.
          try {
            same_name = intent.getStringExtra("samename")!!
              if (StringUtils.isEmpty(same_name)) {
                  same_name = ""
              }
        } catch (e: Exception) {
              same_name = ""
        }
        Utils.Loge("AB_DATA", "AB_DATA $dataDoc $whichClass $same_name")
        init()
        AsyncForBackground().execute()
    }

    /**
     * Runs on the AsyncForBackground worker thread, called from its finally block, and picks a
     * loader by the form of dataDoc: gallery content URIs go to getbitmapinfo, started on the UI
     * thread; photo-provider URIs go to LoadImage; anything else is treated as a file path and
     * decoded here. A path that does not exist loads nothing, so the view stays hidden.
     */
    private fun filldata() {
        Utils.Loge("filldata", "filldata")
        if (dataDoc.toString().startsWith("content://com.google.android.gallery3d") || dataDoc.toString().startsWith("content://com.sec.android.gallery3d") || dataDoc.toString().contains("gallery3d.provider")) {
            val myUri = Uri.parse(dataDoc)
            runOnUiThread { getbitmapinfo(myUri).execute() }
        } else if (dataDoc.toString().contains("googleusercontent.com") || dataDoc.toString().contains("com.google.android.apps.photos")) {
            LoadImage().execute(dataDoc)
        } else {
            if (File(dataDoc).exists()) {
                var bitmap: Bitmap? = null
                try {
                    val path = Uri.parse(dataDoc).path
                    val exif = ExifInterface(path!!)
                    // EXIF orientation is read for every file, but it is applied only when the
                    // decoded bitmap is wider than tall; a bitmap that is taller or square keeps
                    // its pixels as stored.
                    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    val degrees = exifToDegrees(orientation)
                    val bmOptions = BitmapFactory.Options()
                    bmOptions.inSampleSize = 1
                    bitmap = BitmapFactory.decodeFile(dataDoc, bmOptions)
                    // Example: a 4000x3000 decode tagged ORIENTATION_ROTATE_90 is turned into
                    // 3000x4000; with ORIENTATION_NORMAL the angle is 0 and the copy keeps its
                    // shape.
                    if (bitmap.width > bitmap.height) {
                        Utils.Loge("here", "here")
                        val rotate = Math.round(degrees.toFloat())
                        val matrix = Matrix()
                        matrix.postRotate(rotate.toFloat())
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true) // rotating bitmap
                    }
                    Utils.Loge("AdjustBitmap", "FirstBitmap width " + bitmap.width + " Height " + bitmap.height)

                    // Only paths are recorded here; FirstLoad writes the bitmap to dataDoc, not to
                    // filepathImg.
                    var folder = File(Constant.ROOT_DIR + Fax.rec_id)
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }
                    filepathImg = Constant.ROOT_DIR + Fax.rec_id + "/SelectedPhoto.png"
                    filepathImg2 = Constant.ROOT_DIR + Fax.rec_id + "/SelectedPhoto22.png"
                    dataDoc2 = filepathImg!!
                } catch (e: Exception) {
                } catch (e: OutOfMemoryError) {
                    try {
                        val options = BitmapFactory.Options()
                        options.inSampleSize = 2
                        bitmap = BitmapFactory.decodeFile(dataDoc, options)
                        val folder = File(Constant.ROOT_DIR + Fax.rec_id)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        filepathImg = Constant.ROOT_DIR + Fax.rec_id + "/SelectedPhoto.png"
                        filepathImg2 = Constant.ROOT_DIR + Fax.rec_id + "/SelectedPhoto22.png"
                        dataDoc2 = filepathImg!!
                    } catch (e: Exception) {
                    } catch (e: OutOfMemoryError) {
                    }
                }
                // Called even when decoding failed, with a null bitmap; FirstLoad does its file
                // write on this worker thread and posts the view work to the UI thread.
                FirstLoad(bitmap)
            }
        }
    }

    /**
     * Binds every view the handlers use and sets the seek bar to the range 0 to 8 starting at 4,
     * the step that onStopTrackingTouch maps to about 2.33, matching the contrast FirstLoad sets.
     */
    fun init() {
        pbProcessingForAB = findViewById<View>(R.id.pbProcessingForAB) as ProgressBar
        // Shifts the progress bar up by 7 dp with duration 0; at density 3.0 that is 21 pixels.
        pbProcessingForAB!!.animate().withLayer().yBy(resources.displayMetrics.density * (-7).toFloat()).setDuration(0).start()
        pbProcessingForAB!!.indeterminateDrawable.setColorFilter(resources.getColor(R.color.faxBlue), PorterDuff.Mode.SRC_IN)
        pbProcessingForAB!!.progressDrawable.setColorFilter(resources.getColor(R.color.faxBlue), PorterDuff.Mode.SRC_IN)
        pd = ProgressDialog(this, R.style.MyTheme)
        mGPUImageView = findViewById<View>(R.id.surfaceView) as GPUImageView
        mGPUImageView!!.setScaleType(GPUImage.ScaleType.CENTER_INSIDE)
        mGPUImageView!!.setBackgroundColor(255f, 255f, 255f)
        card = findViewById<View>(R.id.card_view) as CardView
        mSeekBar1 = findViewById<View>(R.id.SeekBar01) as SeekBar
        mSeekBar1!!.max = 8
        mSeekBar1!!.incrementProgressBy(1)
        mSeekBar1!!.progress = 4
        mSeekBar1!!.setOnSeekBarChangeListener(this)
        mSeekBar1!!.thumb = resources.getDrawable(R.drawable.seek_off)
        // Horizontal padding is half of R.dimen.seek on each side; vertical padding is
        // R.dimen.seek_bt.
        mSeekBar1!!.setPadding((resources.getDimension(R.dimen.seek) * 0.5).toInt(), resources.getDimension(R.dimen.seek_bt).toInt(), (resources.getDimension(R.dimen.seek) * 0.5).toInt(), resources.getDimension(R.dimen.seek_bt).toInt())
        reset = findViewById<View>(R.id.imageButton4) as Button
        reset!!.setOnClickListener(this)
        imgRotate = findViewById<View>(R.id.imagebutton13) as ImageView
        imgRotate!!.setOnClickListener(this)
        imgcrop = findViewById<View>(R.id.imagebutton14) as ImageView
        imgcrop!!.setOnClickListener(this)
        displaytext_white = findViewById<View>(R.id.textView2) as TextView
        displaytext_black = findViewById<View>(R.id.textView8) as TextView
        // On large screens both labels use the platform medium text appearance; below API 23 the
        // overload taking a Context is used, because the single-argument one only exists from API
        // 23.
        if (isTablet) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                displaytext_white!!.setTextAppearance(this, android.R.style.TextAppearance_Medium)
                displaytext_black!!.setTextAppearance(this, android.R.style.TextAppearance_Medium)
            } else {
                displaytext_white!!.setTextAppearance(android.R.style.TextAppearance_Medium)
                displaytext_black!!.setTextAppearance(android.R.style.TextAppearance_Medium)
            }
        }
    }

    /**
     * Masks the size bits of screenLayout; Kotlin's infix and binds tighter than >=, so the masked
     * value is compared, which is true for SCREENLAYOUT_SIZE_LARGE and SCREENLAYOUT_SIZE_XLARGE.
     */
    val isTablet: Boolean
        get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.adjustblackwhite, menu)
        // Posted to the main looper so the lookup runs after this callback returns; the item view
        // may still be absent, hence the safe call. The listener returns false, reporting the long
        // click as not consumed.
        Handler(Looper.getMainLooper()).post {
            val signOutButton = findViewById<View>(R.id.imageButton2)
            signOutButton?.setOnLongClickListener { false }
        }
        return true
    }

    /**
     * Home cancels. The save item blocks touches, renders the filtered bitmap, applies
     * total_rotate when isRotate is set, stores it through SaveImage(Bitmap?) and finishes with
     * the path; with a non-empty same_name it first copies the file there and reports
     * RESULT_CANCELED if that copy fails. A null render only re-enables touches.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                setResult(RESULT_CANCELED)
                finish()
            }
            R.id.imageButton2 -> {
                enable(false)
                var bitmap = mGPUImageView!!.getGPUImage().getBitmapWithFilterApplied()
                if (bitmap != null) {
                    // Example: after a landscape first load total_rotate is 90 and isRotate is
                    // true, so a W by H render is saved H by W.
                    if (isRotate) {
                        isRotate = false
                        val matrix = Matrix()
                        matrix.postRotate(total_rotate.toFloat())
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    }
                    // For a whichClass other than Details, Logo or Signature nothing is written
                    // here and the returned path is dataDoc unchanged.
                    val path = SaveImage(bitmap)
                    if (StringUtils.isNotEmpty(same_name)) {
                        // copyFile reports success without copying when both paths are the same,
                        // so a same_name equal to path still yields RESULT_OK.
                        if (copyFile(File(path), File(same_name))) {
                            enable(true)
                            Utils.Loge("rename", "rename success")
                            val intent = Intent()
                            intent.putExtra("path", path)
                            intent.putExtra("fileoriginalName", fileoriginalName)
                            setResult(RESULT_OK, intent)
                            finish()
                        } else {
                            enable(true)
                            Utils.Loge("rename", "rename error")
                            setResult(RESULT_CANCELED)
                            finish()
                        }
                    } else {
                        enable(true)
                        val intent = Intent()
                        intent.putExtra("path", path)
                        intent.putExtra("fileoriginalName", fileoriginalName)
                        setResult(RESULT_OK, intent)
                        finish()
                    }
                } else {
                    enable(true)
                }
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Copies src to dst in 1 KB chunks, overwriting dst; returns true without touching either file
     * when both resolve to the same absolute path, and false when opening, reading or writing
     * throws.
     */
    fun copyFile(src: File, dst: File): Boolean {
        try {
            if (src!!.absolutePath.toString() != dst!!.absolutePath.toString()) {

                val inStream: InputStream = FileInputStream(src)
                val outStream: OutputStream = FileOutputStream(dst)
                val buf = ByteArray(1024)
                var len: Int
                // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
                while (inStream.read(buf).also { len = it } > 0) {
                    outStream.write(buf, 0, len)
                }
                inStream.close()
                outStream.close()
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    /**
     * No result is set here, so the caller receives whatever setResult last set, RESULT_CANCELED
     * if nothing was set.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }


    /**
     * Dragging always shows the normal thumb; the zero-position thumb is chosen only on release.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        mSeekBar1!!.thumb = resources.getDrawable(R.drawable.seek_off)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        mSeekBar1!!.thumb = resources.getDrawable(R.drawable.seek_off)
    }

    /**
     * Maps progress 0 to 8 to value = progress / 3 + 1: 0 gives 1.0, 4 about 2.33, 8 about 3.67.
     * The filter changes only on release, not while dragging.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        mSeekBar1!!.thumb = if (seekBar.progress == 0) {
            resources.getDrawable(R.drawable.seek_off_0)
        } else {
            resources.getDrawable(R.drawable.seek_off)
        }
        value = (seekBar.progress / 3f) + 1
        Utils.Loge("value", "value $value")
        // Null until FirstLoad has built the filter group.
        if (mFilterAdjuster != null) {
            mFilterAdjuster!!.adjust(value)
            mGPUImageView!!.requestRender()
        }
    }

    override fun onClick(v: View) {
        // Restores the pre-crop bitmap if a crop was applied, returns contrast to step 4, clears
        // the view rotation and re-applies the layout size that matches zero rotation for the
        // image's orientation. isRotate is left as it is.
        if (v === reset) {
            val animation = AnimationUtils.loadAnimation(ctx, R.anim.bounce_effect)
            reset!!.startAnimation(animation)
            if (from_crop) {
                ApplySize(croped_bitmap)
                mGPUImageView!!.remove()
                mGPUImageView!!.setImage(croped_bitmap)
                mGPUImageView!!.requestRender()
                SaveImage(croped_bitmap, dataDoc)
                from_crop = false
            }
            // Setting progress in code fires only onProgressChanged, which leaves the filter
            // alone, so the matching 2.33 is applied directly.
            mSeekBar1!!.progress = 4
            mSeekBar1!!.thumb = resources.getDrawable(R.drawable.seek_off)
            mFilterAdjuster?.adjust(2.33f)
            mGPUImageView!!.requestRender()
            mGPUImageView!!.setRotation(Rotation.NORMAL)
            // Landscape: flag 1 or 3 means the hor size is showing, so ver is restored and the
            // cycle restarts at flag 0. Portrait: flag 0 or 2 means ver is showing, so hor is
            // restored and flag returns to 1, the state a portrait image starts in.
            if (isLandscape) {
                if (flag == 1 || flag == 3) {
                    ApplySizeRotateRotate(180)
                }
                flag = 0
                total_rotate = 0
            } else {
                if (flag == 0 || flag == 2) {
                    ApplySizeRotateRotate(90)
                }
                total_rotate = 0
                flag = 1
            }
        } else if (v === imgRotate) {
            isRotate = true
            val currentBitmap = mGPUImageView!!.getGPUImage().getmCurrentBitmap()
            if (currentBitmap != null) {
                // Re-enabled only by the block that ApplySizeRotate or ApplySizeRotateRotate
                // posts; neither posts while Main_width or Main_height is zero.
                imgRotate!!.isEnabled = false
                if (flag == 0) {
                    if (from_crop) {
                        mGPUImageView!!.setRotation(Rotation.ROTATION_90)
                        ApplySizeRotate()
                        total_rotate = 90
                    } else {
                        if (isLandscape) {
                            mGPUImageView!!.setRotation(Rotation.ROTATION_90)
                            ApplySizeRotateRotate(90)
                            total_rotate = 90
                        } else {
                            mGPUImageView!!.setRotation(Rotation.NORMAL)
                            ApplySizeRotateRotate(90)
                            total_rotate = 0
                        }
                    }
                    flag = 1
                } else if (flag == 1) {
                    if (from_crop) {
                        mGPUImageView!!.setRotation(Rotation.ROTATION_180)
                        ApplySizeRotate()
                        total_rotate = 180
                    } else {
                        if (isLandscape) {
                            mGPUImageView!!.setRotation(Rotation.ROTATION_180)
                            ApplySizeRotateRotate(180)
                            total_rotate = 180
                        } else {
                            mGPUImageView!!.setRotation(Rotation.ROTATION_90)
                            ApplySizeRotateRotate(180)
                            total_rotate = 90
                        }
                    }
                    flag = 2
                } else if (flag == 2) {
                    if (from_crop) {
                        mGPUImageView!!.setRotation(Rotation.ROTATION_270)
                        ApplySizeRotate()
                        total_rotate = 270
                    } else {
                        if (isLandscape) {
                            mGPUImageView!!.setRotation(Rotation.ROTATION_270)
                            ApplySizeRotateRotate(270)
                            total_rotate = 270
                        } else {
                            mGPUImageView!!.setRotation(Rotation.ROTATION_180)
                            ApplySizeRotateRotate(270)
                            total_rotate = 180
                        }
                    }
                    flag = 3
                } else if (flag == 3) {
                    if (from_crop) {
                        mGPUImageView!!.setRotation(Rotation.NORMAL)
                        ApplySizeRotate()
                        total_rotate = 0
                    } else {
                        if (isLandscape) {
                            mGPUImageView!!.setRotation(Rotation.NORMAL)
                            ApplySizeRotateRotate(360)
                            total_rotate = 0
                        } else {
                            mGPUImageView!!.setRotation(Rotation.ROTATION_270)
                            ApplySizeRotateRotate(360)
                            total_rotate = 270
                        }
                    }
                    flag = 0
                }
            }
        } else if (v === imgcrop) {
            // Set so a later save still rotates by total_rotate; a successful crop resets
            // total_rotate to 0, a cancelled one keeps it in step with the view.
            isRotate = true
            if (mGPUImageView!!.getGPUImage().getmCurrentBitmap() != null) {
                imgcrop!!.isEnabled = false
                done_bitmap2 = mGPUImageView!!.getGPUImage().getBitmapWithFilterApplied()
                val matrix_final = Matrix()
                matrix_final.postRotate(total_rotate.toFloat())
                done_bitmap2 = Bitmap.createBitmap(done_bitmap2!!, 0, 0, done_bitmap2!!.width, done_bitmap2!!.height, matrix_final, true)
                SaveImage(done_bitmap2, dataDoc)
                val i_crop = Intent(this, Crop_advance::class.java)
                i_crop.putExtra("outputFormat", dataDoc)
                resultLaunch101.launch(i_crop)
            }
        }
    }

    /**
     * Switches the view between the two precomputed sizes: rot 90 or 270 selects hor_width by
     * hor_height, any other value ver_width by ver_height. The change is posted to the view's
     * queue and skipped until Main_width and Main_height are known; the posted block re-enables
     * imgRotate even when setting the layout throws.
     */
    private fun ApplySizeRotateRotate(rot: Int) {
        if (Main_width != 0 && Main_height != 0) {
            mGPUImageView!!.post {
                try {
                    val params = mGPUImageView!!.layoutParams
                    if (rot == 90 || rot == 270) {
                        params.width = hor_width
                        params.height = hor_height
                    } else {
                        params.width = ver_width
                        params.height = ver_height
                    }
                    mGPUImageView!!.layoutParams = params
                    imgRotate!!.isEnabled = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    imgRotate!!.isEnabled = true
                }
            }
        }
    }

    /**
     * Blocking read run from getbitmapinfo's worker thread: gallery content URIs are opened
     * through the content resolver, anything else is fetched with an HTTP GET. The bytes go to a
     * file named tag in a hidden folder on external storage, or in the cache directory when
     * storage is not mounted, overwriting any earlier file, and that file is decoded. Any
     * exception yields null.
     */
    private fun getBitmap(tag: String, url: Uri): Bitmap? {
        var bitmap: Bitmap? = null
        val path: File
        val folder: File
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            path = Environment.getExternalStorageDirectory()
            val folderName = ".OCFL311"
            folder = File(path, folderName)
        } else {
            folder = ctx!!.cacheDir
        }
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val file = File(folder, tag)
        try {
            var inputstream: InputStream? = null
            if (url.toString().startsWith("content://com.google.android.gallery3d") || url.toString().startsWith("content://com.sec.android.gallery3d") || url.toString().contains("gallery3d.provider")) {
                inputstream = contentResolver.openInputStream(url)
            } else {
                val url1 = URL(url.toString())
                val request = HttpGet(url1.toURI())
                val client = DefaultHttpClient()
                val response = client.execute(request)
                val entity = response.entity
                // BufferedHttpEntity holds the response body in memory before it is copied to the
                // file.
                val bufferedEntity = BufferedHttpEntity(entity)
                inputstream = bufferedEntity.content
            }
            val outputStream: OutputStream = FileOutputStream(file)
            // CopyStream swallows its own errors, so decoding runs on whatever bytes were written;
            // decodeFile returns null when they do not form an image.
            CopyStream(inputstream, outputStream)
            outputStream.close()
            bitmap = BitmapFactory.decodeFile(file.toString())
        } catch (e: Exception) {
            Utils.Loge("Utils.DEBUG_TAG", "Exception: " + e.message)
            e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Used by the from_crop rotate branches: swaps the current layout width and height, then
     * scales to fit Main_width by Main_height. Example with Main 1000x1500: 1000x600 becomes
     * 600x1000 and fits; 800x1200 swaps to 1200x800, is too wide, and becomes 1000x666 by integer
     * division.
     */
    fun ApplySizeRotate() {
        if (Main_width != 0 && Main_height != 0) {
            mGPUImageView!!.post {
                try {
                    val params = mGPUImageView!!.layoutParams
                    var getwidth = params.height
                    var getheight = params.width
                    if (getwidth > Main_width) {
                        getheight = getheight * Main_width / params.height
                        getwidth = Main_width
                    }
                    if (getheight > Main_height) {
                        // params.width is the swapped height before the width clamp, so the scale
                        // factor uses that earlier height.
                        getwidth = getwidth * Main_height / params.width
                        getheight = Main_height
                    }
                    params.width = getwidth
                    params.height = getheight
                    mGPUImageView!!.layoutParams = params
                    imgRotate!!.isEnabled = true
                } catch (e: Exception) {
                    e.printStackTrace()
                    imgRotate!!.isEnabled = true
                }
            }
        }
    }

    /**
     * Fits the view to b: a bitmap wider than Main_width is scaled to the view's current width
     * keeping its aspect, otherwise the bitmap's own size is used, then any height above
     * Main_height is scaled down. Example with a 1000x1500 view: 2000x1000 gives 1000x500 and
     * 800x2000 gives 600x1500.
     */
    fun ApplySize(b: Bitmap?) {
        mGPUImageView!!.post {
            if (b != null) {
                try {
                    val params = mGPUImageView!!.layoutParams
                    var getwidth = mGPUImageView!!.width
                    var getheight = mGPUImageView!!.height
                    if (Main_width == 0) {
                        Main_width = mGPUImageView!!.width
                    }
                    if (Main_height == 0) {
                        Main_height = mGPUImageView!!.height
                    }
                    if (b.width > Main_width) {
                        getheight = mGPUImageView!!.width * b.height / b.width
                    } else {
                        getwidth = b.width
                        getheight = b.height
                    }
                    if (getheight > Main_height) {
                        getwidth = getwidth * Main_height / getheight
                        getheight = Main_height
                    }
                    params.width = getwidth
                    params.height = getheight
                    mGPUImageView!!.layoutParams = params
                    // If isFirstLoad is still set when this runs, it is cleared here and the view
                    // is turned 90 degrees with its layout swapped through ApplySizeRotate.
                    if (isFirstLoad) {
                        isFirstLoad = false
                        isRotate = true
                        mGPUImageView!!.setRotation(Rotation.ROTATION_90)
                        ApplySizeRotate()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Writes bitmap to dataDoc as PNG, then on the UI thread marks landscape input, loads the view
     * from that file, installs grayscale, contrast at 2.33 and white balance, and passes the
     * bitmap to firstresize. Landscape means wider than tall: isLandscape and isFirstLoad are set,
     * total_rotate becomes 90 and an informational dialog is shown. The write happens before the
     * UI block so the view loads the file just written.
     */
    private fun FirstLoad(bitmap: Bitmap?) {
        try {
            SaveImage(bitmap, dataDoc)
            runOnUiThread {
                pd!!.setCanceledOnTouchOutside(false)
                if (!this@AB.isFinishing) {
                    pd!!.show()
                }
                bitmap?.let {
                    if (bitmap.width > bitmap.height) {
                        isLandscape = true
                        total_rotate = 90
                        isFirstLoad = true
                        val builder = AlertDialog.Builder(this@AB)
                        builder.setTitle(resources.getString(R.string.lanscapeImage))
                        builder.setMessage(resources.getString(R.string.lanscapeMessage))
                        builder.setPositiveButton(resources.getString(R.string.got)) { dialog, _ ->
                            dialog.dismiss()
                        }
                        val dialog = builder.create()
                        if (!this@AB.isFinishing) {
                            dialog.show()
                        }
                    }
                }
                mGPUImageView!!.setImage(Uri.fromFile(File(dataDoc)))
                // A plain filter is set first; the group built below then replaces it.
                mGPUImageView!!.setFilter(GPUImageFilter())
                gl = GPUImageFilterGroup()
                gl!!.addFilter(GPUImageGrayscaleFilter())
                val filter = GPUImageContrastFilter()
                filter.setContrast(2.33f)
                gl!!.addFilter(filter)
                val whitefilter = GPUImageWhiteBalanceFilter()
                gl!!.addFilter(whitefilter)
                mGPUImageView!!.setFilter(gl)
                // The adjuster wraps the contrast filter, whose 2.33 matches seek-bar step 4.
                mFilterAdjuster = GPUImageFilterTools.FilterAdjuster(filter)
                if (pd!!.isShowing) {
                    pd!!.dismiss()
                }
                firstresize(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Null is ignored; otherwise sizing and the first render run on the UI thread and the view,
     * hidden by AsyncForBackground, is made visible.
     */
    fun firstresize(b1: Bitmap?) {
        if (b1 != null) {
            this@AB.runOnUiThread {
                ApplySizeM(b1)
                mGPUImageView!!.requestRender()
                mGPUImageView!!.setVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Computes both rotation sizes from b and applies the starting one. For a landscape first load
     * the bitmap's sides are swapped first, so hor_* describes the image turned 90 degrees, and
     * the view starts at ROTATION_90 with the hor size; otherwise the view gets the hor size at
     * NORMAL. Both paths leave flag at 1.
     */
    private fun ApplySizeM(b: Bitmap?) {
        mGPUImageView!!.post {
            if (b != null) {
                try {
                    val params = mGPUImageView!!.layoutParams
                    var getwidth = mGPUImageView!!.width
                    var getheight = mGPUImageView!!.height
                    if (Main_width == 0) {
                        Main_width = mGPUImageView!!.width
                    }
                    if (Main_height == 0) {
                        Main_height = mGPUImageView!!.height
                    }
                    if (isFirstLoad) {
                        bitmapWidth = b.height.toFloat()
                        bitmapHeight = b.width.toFloat()
                        hor_width = b.height
                        hor_height = b.width
                    } else {
                        bitmapWidth = b.width.toFloat()
                        bitmapHeight = b.height.toFloat()
                        hor_width = b.width
                        hor_height = b.height
                    }

                    // A landscape image smaller than Main_width on both sides keeps its exact
                    // size: ver is the bitmap as decoded and hor is it with sides swapped.
                    if (isFirstLoad && b.height < Main_width && b.width < Main_width) {
                        ver_width = b.width
                        ver_height = b.height
                        hor_width = b.height
                        hor_height = b.width
                    } else if (isFirstLoad) {
                        mainratio = bitmapHeight / bitmapWidth
                        if (hor_width > Main_width) {
                            // Divides bitmapWidth by the view's height-to-width ratio, then caps
                            // the result at Main_width.
                            hor_width = (bitmapWidth / (Main_height.toFloat() / Main_width)).toInt()
                            if (hor_width > Main_width) {
                                hor_width = Main_width
                            }
                        }
                        if (hor_height > Main_height) {
                            hor_height = Main_height
                        }
                        ver_width = bitmapHeight.toInt()
                        if (ver_width > Main_width) {
                            ver_width = Main_width
                        }
                        ver_height = (hor_height / mainratio).toInt()
                    } else {
                        // Example, portrait 2000x3000 in a 1000x1500 view: mainratio 1.5;
                        // hor_width 2000 becomes 2000 / 1.5 = 1333, still too wide, so 1000;
                        // hor_height clamps to 1500; ver_width 3000 clamps to 1000; ver_height =
                        // 1500 / 1.5 = 1000. Result: hor 1000x1500, ver 1000x1000.
                        mainratio = bitmapHeight / bitmapWidth
                        if (hor_width > Main_width) {
                            hor_width = (bitmapWidth / (Main_height.toFloat() / Main_width)).toInt()
                            if (hor_width > Main_width) {
                                hor_width = Main_width
                            }
                        }
                        if (hor_height > Main_height) {
                            hor_height = Main_height
                        }
                        ver_width = bitmapHeight.toInt()
                        if (ver_width > Main_width) {
                            ver_width = Main_width
                        }
                        // ver_height comes from the already clamped hor_height, not from the
                        // bitmap.
                        ver_height = (hor_height / mainratio).toInt()
                    }
                    // isFirstLoad is cleared here so a later ApplySize does not rotate again; the
                    // hor size is applied through the posted ApplySizeRotateRotate.
                    if (isFirstLoad) {
                        isFirstLoad = false
                        isRotate = true
                        flag = 1
                        mGPUImageView!!.setRotation(Rotation.ROTATION_90)
                        ApplySizeRotateRotate(90)
                    } else {
                        params.width = hor_width
                        params.height = hor_height
                        mGPUImageView!!.layoutParams = params
                        mGPUImageView!!.setRotation(Rotation.NORMAL)
                        flag = 1
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Save used by the menu action, naming by whichClass: "Details" picks selectedImage<n>.png
     * with n from Fax.i1, "Logo" and "Signature" use fixed names under LocalFiles plus Fax.rec_id,
     * and any other value writes nothing. Each branch compresses as JPEG at quality 100, updates
     * dataDoc and returns it; write errors are ignored.
     */
    fun SaveImage(bitmapSave: Bitmap?): String? {
        try {
            if (whichClass.equals("Details", ignoreCase = true)) {
                Utils.Loge("AdjustBlackWhite", "SaveImage: if==============")
                var s = "selectedImage" + Fax.i1 + ".png"
                val folder = File(Constant.LocalFiles + Fax.rec_id)
                if (!folder.exists()) {
                    folder.mkdirs()
                } else {
                    // Example: with Fax.i1 at 3 and selectedImage3.png present, i1 becomes 4 and s
                    // selectedImage4.png; after the scan i1 is incremented again, to 5, for the
                    // next call. The listing is walked once, in its own order.
                    val al = folder.list()
                    for (s1 in al) {
                        if (s1.equals(s, ignoreCase = true)) {
                            Fax.i1++
                            s = "selectedImage" + Fax.i1 + ".png"
                            Utils.Loge("AdjustBlackWhite: ", "SaveImage: for loop: $s")
                        }
                    }
                }
                Fax.i1++
                dataDoc = dataDoc!!.replace("SelectedPhoto.png", s)
                try {
                    val file = File(dataDoc)
                    val out = FileOutputStream(file)
                    bitmapSave!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                } catch (e: OutOfMemoryError) {
                } catch (e: IOException) {
                }
            } else if (whichClass.equals("Logo", ignoreCase = true)) {
                val folder = File(Constant.LocalFiles + Fax.rec_id)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                pathsend = Constant.LocalFiles + Fax.rec_id + "/"
                // Companion field, so the last fixed name is shared by all instances.
                docScanfilename = "selectedImageLogo.png"
                try {
                    val file = File(pathsend, docScanfilename)
                    val out = FileOutputStream(file)
                    bitmapSave!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                } catch (e: OutOfMemoryError) {
                } catch (e: IOException) {
                }
                dataDoc = pathsend + "selectedImageLogo.png"
            } else if (whichClass.equals("Signature", ignoreCase = true)) {
                val folder = File(Constant.LocalFiles + Fax.rec_id)
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                pathsend = Constant.LocalFiles + Fax.rec_id + "/"
                docScanfilename = "selectedImageSignature.png"
                try {
                    val file = File(pathsend, docScanfilename)
                    val out = FileOutputStream(file)
                    bitmapSave!!.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                    out.close()
                } catch (e: OutOfMemoryError) {
                } catch (e: IOException) {
                }
                dataDoc = pathsend + "selectedImageSignature.png"
            }
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return dataDoc
    }

    /**
     * Writes the bitmap as PNG to outputFilePath, overwriting it; PNG ignores the quality value. A
     * bitmap with an alpha channel is first flattened onto white. A null bitmap writes nothing; a
     * null path throws NullPointerException inside the try, which is caught, and memory or I/O
     * errors are ignored.
     */
    fun SaveImage(bitmap: Bitmap?, outputFilePath: String?) {
        var bitmapSave = bitmap
        if (bitmapSave != null && bitmapSave.hasAlpha()) {
            Utils.Loge("hasAlpha", "" + bitmapSave.hasAlpha())
            bitmapSave = RemoveTransparentColor(bitmapSave)
        }
        if (bitmapSave != null) {
            try {
                val file = File(outputFilePath)
                val out = FileOutputStream(file)
                bitmapSave!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()
            } catch (e: OutOfMemoryError) {
            } catch (e: IOException) {
            } catch (npe: NullPointerException) {
                npe.printStackTrace()
            }
        }
    }

    /**
     * Draws the bitmap over an opaque white canvas of the same size, so transparent pixels become
     * white; the RGB_565 result has no alpha channel and uses 16 bits per pixel.
     */
    private fun RemoveTransparentColor(bitmapSave: Bitmap): Bitmap {
        val fillColor = Color.WHITE
        val newBitmap = Bitmap.createBitmap(bitmapSave.width, bitmapSave.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(newBitmap)
        canvas.drawColor(fillColor)
        canvas.drawBitmap(bitmapSave, 0f, 0f, Paint())
        return newBitmap
    }

    /**
     * Shows b after a crop: builds a new grayscale plus contrast group without white balance,
     * re-targets mFilterAdjuster and renders; the contrast keeps the filter's constructed value,
     * not the seek bar's. Called from the result callback on the UI thread, so runOnUiThread runs
     * the block at once.
     */
    private fun secondLoad(b: Bitmap?) {
        runOnUiThread {
            pd!!.setCanceledOnTouchOutside(false)
            if (!isFinishing && pd != null) {
                pd!!.show()
            }
            gl = GPUImageFilterGroup()
            gl!!.addFilter(GPUImageGrayscaleFilter())
            val filter = GPUImageContrastFilter()
            gl!!.addFilter(filter)
            mGPUImageView!!.setFilter(gl)
            mGPUImageView!!.setImage(b)
            mFilterAdjuster = GPUImageFilterTools.FilterAdjuster(filter)
            mSeekBar1!!.thumb = resources.getDrawable(R.drawable.seek_off)
            mGPUImageView!!.requestRender()
            if (pd != null) {
                if (pd!!.isShowing) {
                    pd!!.dismiss()
                }
            }
        }
    }

    /**
     * AsyncTask for gallery content URIs: shows its own dialog, reads through getBitmap off the UI
     * thread, then points dataDoc at LocalFiles plus Fax.rec_id plus /SelectedPhoto.png and calls
     * FirstLoad, which writes the bitmap there. A null result only closes the dialog.
     */
    private inner class getbitmapinfo(var muriurl: Uri) : AsyncTask<Void, Void, Void>() {
        var GalleryBitmap: Bitmap? = null
        var dialog2: ProgressDialog? = null

        override fun onPreExecute() {
            dialog2 = ProgressDialog(this@AB)
            dialog2!!.setMessage(resources.getString(R.string.loading_image))
            dialog2!!.setCanceledOnTouchOutside(false)
            dialog2!!.show()
            super.onPreExecute()
        }

        override// getting bitmap
        fun doInBackground(vararg arg0: Void): Void? {
            GalleryBitmap = getBitmap("SelectedPhoto.png", muriurl)
            return null
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            if (GalleryBitmap != null) {
                try {
                    val folder = File(Constant.LocalFiles + Fax.rec_id)
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }
                    filepathImg = Constant.LocalFiles + Fax.rec_id + "/SelectedPhoto.png"
                    dataDoc = filepathImg
                } catch (e: Exception) {
                } catch (e: OutOfMemoryError) {
                    try {
                        val folder = File(Constant.LocalFiles + Fax.rec_id)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        filepathImg = Constant.LocalFiles + Fax.rec_id + "/SelectedPhoto.png"
                        dataDoc = filepathImg
                        SaveImage(GalleryBitmap, dataDoc)
                    } catch (e1: Exception) {
                    } catch (e: OutOfMemoryError) {
                        val folder = File(Constant.LocalFiles + Fax.rec_id)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        filepathImg = Constant.LocalFiles + Fax.rec_id + "/SelectedPhoto.png"
                        dataDoc = filepathImg
                    }
                }
                if (dialog2 != null) {
                    if (dialog2!!.isShowing) {
                        dialog2!!.dismiss()
                    }
                }
                FirstLoad(GalleryBitmap)
            } else {
                if (dialog2 != null) {
                    if (dialog2!!.isShowing) {
                        dialog2!!.dismiss()
                    }
                }
            }
        }
    }

    /**
     * Decodes the URI string in args[0] through a read-only file descriptor from the content
     * resolver; errors yield null, and a null result skips FirstLoad. On success dataDoc gets the
     * same SelectedPhoto.png path as in getbitmapinfo.
     */
    private inner class LoadImage : AsyncTask<String?, String?, Bitmap?>() {
        var bitmap: Bitmap? = null
        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg args: String?): Bitmap? {
            try {
                val mInputPFD = contentResolver.openFileDescriptor(Uri.parse(args[0]), "r")
                val fd = mInputPFD!!.fileDescriptor
                bitmap = BitmapFactory.decodeFileDescriptor(fd)
                mInputPFD.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return bitmap
        }

        override fun onPostExecute(image: Bitmap?) {
            if (image != null) {
                try {
                    val folder = File(Constant.LocalFiles + Fax.rec_id)
                    if (!folder.exists()) {
                        folder.mkdirs()
                    }
                    filepathImg = Constant.LocalFiles + Fax.rec_id + "/SelectedPhoto.png"
                    dataDoc = filepathImg
                } catch (e: Exception) {
                } catch (e: OutOfMemoryError) {
                    try {
                        val folder = File(Constant.LocalFiles + Fax.rec_id)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        filepathImg = Constant.LocalFiles + Fax.rec_id + "/SelectedPhoto.png"
                        dataDoc = filepathImg
                    } catch (e1: Exception) {
                    } catch (e: OutOfMemoryError) {
                        val folder = File(Constant.LocalFiles + Fax.rec_id)
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        filepathImg = Constant.LocalFiles + Fax.rec_id + "/SelectedPhoto.png"
                        dataDoc = filepathImg
                    }
                }
                // bitmap is the field set in doInBackground, the same object as image.
                FirstLoad(bitmap)
            }
        }

    }

    /**
     * While enabled is false every touch is consumed without reaching any view, which blocks the
     * screen during the startup copy and the save.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return if (enabled) super.dispatchTouchEvent(ev) else true
    }

    /**
     * Startup task: hides the view and blocks touches, copies the input file into ROOT_DIR plus
     * Fax.rec_id on the worker thread, and calls filldata from finally so loading starts even if
     * the copy fails. onPostExecute re-enables touches, while a loader started by filldata may
     * still be running.
     */
    inner class AsyncForBackground : AsyncTask<Void?, Void?, Void?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            pbProcessingForAB!!.visibility = View.VISIBLE
            mGPUImageView!!.visibility = View.INVISIBLE
            enable(false)
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            pbProcessingForAB!!.visibility = View.GONE
            enable(true)
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val folder = File(Constant.ROOT_DIR + Fax.rec_id)
                if (!folder.exists()) {
                    folder.mkdir()
                }
                val src = File(dataDoc)
                // If the name is taken, a random prefix from 0 to 100 is added, so photo.jpg can
                // become 57photo.jpg.
                var dest = File(Constant.ROOT_DIR + Fax.rec_id + "/" + src.name)
                fileoriginalName = src.name
                if (dest.exists()) {
                    val rn = Random()
                    val nm: Int = rn.nextInt(101)
                    dest = File(Constant.ROOT_DIR + Fax.rec_id + "/" + nm + src.name)
                }
                dest.createNewFile()
                try {
                    FileUtils.copyFile(src, dest)
                } catch (e: IOException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Reached even when FileUtils.copyFile throws, because those exceptions are caught
                // just above.
                dataDoc = dest.absolutePath
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // filldata runs on this worker thread.
                filldata()
            }
            return null
        }
    }

    fun enable(flag: Boolean) {
        enabled = flag
    }

    companion object {
        /**
         * Set in onCreate to the most recently created AB; shared by all instances.
         */
        var ctx: Context? = null
        /**
         * Copies is to os in 1 KB chunks until read returns -1; neither stream is closed here, and
         * any exception, including a null is, ends the copy silently.
         */
        fun CopyStream(`is`: InputStream?, os: OutputStream) {
            val buffer_size: Int = 1024
            try {
                val bytes = ByteArray(buffer_size)
                while (true) {
                    val count = `is`!!.read(bytes, 0, buffer_size)
                    if (count == -1) break
                    os.write(bytes, 0, count)
                }
            } catch (ex: Exception) {
            }
        }

        /**
         * Maps the three rotation tags to degrees; every other value, including the flip tags and
         * undefined, gives 0.
         */
        private fun exifToDegrees(exifOrientation: Int): Int {
            return when (exifOrientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    90
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    180
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    270
                }
                else -> {
                    0
                }
            }
        }

        var docScanfilename: String = ""
    }
}
