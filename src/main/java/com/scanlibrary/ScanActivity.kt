/*
 * This activity loads an image from the URI in the launching intent and shows it scaled to fit the
 * frame. It then overlays a draggable quadrilateral whose corners come from native edge detection,
 * or, in edit mode, from points passed in the intent. Tapping the scan button hands the corner map
 * to a background task, which rescales the corners into full-resolution pixels and calls the
 * native perspective crop. The crop and a copy of the source are written to new URIs, and the
 * incoming URI is deleted. The result goes back to the caller in edit mode; otherwise it is
 * forwarded to ConfirmationActivity. The field `original` is filled by the posted load and is read
 * later by the task, so a scan depends on that load having succeeded.
 */
package com.scanlibrary

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.scanlibrary.Activity.ConfirmationActivity
import com.scanlibrary.Fragment.ProgressDialogFragment
import com.scanlibrary.Fragment.SingleButtonDialogFragment
import com.scanlibrary.Utils.PolygonView
import com.scanlibrary.Utils.Utils

import java.io.IOException
import java.io.Serializable

class ScanActivity : AppCompatActivity() {
    private lateinit var scanDone: RelativeLayout
    private lateinit var closeSession: RelativeLayout
    /**
     * Stays null until showProgressDialog runs, and dismissDialog asserts it is non-null, so a
     * dismiss must follow a show.
     */
    private var progressDialogFragment: ProgressDialogFragment? = null
    private lateinit var sourceImageView: ImageView
    private lateinit var polygonView: PolygonView
    private lateinit var sourceFrame: FrameLayout
    /**
     * Holds the full-resolution source. It stays null when the intent has no URI or decoding
     * fails, yet the scan task reads it with `!!`.
     */
    private var original: Bitmap? = null
    /**
     * Taken from the "edit" extra. It chooses where the initial corners come from and whether the
     * result is returned or forwarded.
     */
    private var isEdit = false

    /**
     * Runs when the instance is constructed, so the native libraries are loaded before any
     * external function below can be called.
     */
    init {
        System.loadLibrary("opencv_java3")
        System.loadLibrary("Scanner")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_crop)
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A screen closed without a scan drops its source too; a recreated one keeps it.
        if (isFinishing && scanDone.isEnabled) getUri()?.let { contentResolver.delete(it, null, null) }
    }

    private fun init() {
        isEdit = intent.getBooleanExtra("edit", false)
        sourceImageView = findViewById(R.id.sourceImageView)
        scanDone = findViewById(R.id.scanDone)
        closeSession = findViewById(R.id.closeSession)
        
        closeSession.setOnClickListener {
            finish()
        }
        
        scanDone.setOnClickListener(ScanButtonClickListener())
        sourceFrame = findViewById(R.id.sourceFrame)
        polygonView = findViewById(R.id.polygonView)
        
        // Layout can pass several times, so the listener waits for a nonzero width and then
        // removes itself to run once. It reads the scaled bitmap that setBitmap put into the image
        // view.
        sourceImageView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (sourceImageView.width > 0) {
                    sourceImageView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val bitmap = (sourceImageView.drawable as BitmapDrawable).bitmap
                    val pointFMap = getEdgePoints(bitmap)
                    polygonView.setPoints(pointFMap)
                    polygonView.visibility = View.VISIBLE
                    // The overlay is the bitmap size plus padding on every side, centred. For
                    // example, a 600×800 bitmap with 20 px padding gives a 640×840 overlay.
                    val padding = resources.getDimension(R.dimen.scanPadding1).toInt()
                    val layoutParams = FrameLayout.LayoutParams(
                            bitmap.width + 2 * padding,
                            bitmap.height + 2 * padding
                    )
                    layoutParams.gravity = Gravity.CENTER
                    polygonView.layoutParams = layoutParams
                }
            }
        })
        
        // Posting waits until the frame has been measured, so setBitmap gets a real width and
        // height to scale into.
        sourceFrame.post {
            original = getBitmap()
            if (original != null) {
                setBitmap(original!!)
            }
        }
    }

    private fun getBitmap(): Bitmap? {
        val uri = getUri()
        return try {
            uri?.let { 
                val bitmap = Utils.getBitmap(this, it)
                // The source is kept until a scan completes. On IOException nothing is shown and
                // original stays null.
                bitmap
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Both loading and the deletions in onDestroy and onPostExecute key off this extra. When it is
     * absent, none of them does anything.
     */
    private fun getUri(): Uri? {
        return intent.getParcelableExtra("selectedBitmap")
    }

    private fun setBitmap(original: Bitmap) {
        // The scaled copy, not `original`, is what the image view and the overlay work in.
        val scaledBitmap = scaledBitmap(original, sourceFrame.width, sourceFrame.height)
        sourceImageView.setImageBitmap(scaledBitmap)
    }

    private fun getEdgePoints(tempBitmap: Bitmap): Map<Int, PointF> {
        val pointFList = getContourEdgePoints(tempBitmap)
        return getOrderedValidEdgePoints(tempBitmap, pointFList)
    }

    private fun getContourEdgePoints(tempBitmap: Bitmap): List<PointF> {
        var pointFList: List<PointF>
        if (isEdit) {
            // In edit mode these are the view-space corners saved by a previous scan, so no native
            // detection runs.
            pointFList = intent.getSerializableExtra("croppedBitmapPoints") as ArrayList<PointF>
        } else {
            val points = getPoints(tempBitmap)
            // The native array holds all four x values first and then all four y values, so the
            // pairs are split across index i and i+4.
            var x1 = points[0]
            var x2 = points[1]
            var x3 = points[2]
            var x4 = points[3]
            var y1 = points[4]
            var y2 = points[5]
            var y3 = points[6]
            var y4 = points[7]
            pointFList = ArrayList()

            // Adjust points if needed based on image boundaries
            if (sourceImageView.height <= y3 || sourceImageView.height <= y4 ||
                    sourceImageView.width <= x1 || sourceImageView.width <= x3) {
                // If any checked coordinate reaches the view's edge, all four corners move by
                // fixed offsets. Points 1 and 3 move right by 70 and points 2 and 4 left by 70;
                // points 1 and 2 move down by 250 and points 3 and 4 up. For example, (0,0)
                // becomes (70,250).
                x1 += 70f
                y1 += 250f
                x2 -= 70f
                y2 += 250f
                x3 += 70f
                y3 -= 250f
                x4 -= 70f
                y4 -= 250f
            }
            
            pointFList.add(PointF(x1, y1))
            pointFList.add(PointF(x2, y2))
            pointFList.add(PointF(x3, y3))
            pointFList.add(PointF(x4, y4))
        }
        return pointFList
    }

    /**
     * Keys 0 to 3 are top-left, top-right, bottom-left and bottom-right, covering the whole
     * bitmap.
     */
    private fun getOutlinePoints(tempBitmap: Bitmap): Map<Int, PointF> {
        val outlinePoints = HashMap<Int, PointF>()
        outlinePoints[0] = PointF(0f, 0f)
        outlinePoints[1] = PointF(tempBitmap.width.toFloat(), 0f)
        outlinePoints[2] = PointF(0f, tempBitmap.height.toFloat())
        outlinePoints[3] = PointF(tempBitmap.width.toFloat(), tempBitmap.height.toFloat())
        return outlinePoints
    }

    /**
     * The polygon view sorts the raw points into its keyed order. If they do not form a valid
     * shape, the full-image outline replaces them.
     */
    private fun getOrderedValidEdgePoints(tempBitmap: Bitmap, pointFList: List<PointF>): Map<Int, PointF> {
        var pointFMap = polygonView.getOrderedPoints(pointFList)
        if (!polygonView.isValidShape(pointFMap)) {
            pointFMap = getOutlinePoints(tempBitmap)
        }
        return pointFMap
    }

    private fun showErrorDialog() {
        val singleButtonDialogFragment = SingleButtonDialogFragment(R.string.ok, getString(R.string.cantCrop), "Error", true)
        singleButtonDialogFragment.show(fragmentManager, SingleButtonDialogFragment::class.java.toString())
    }

    /**
     * Only the count of corners is checked here, not their positions.
     */
    private fun isScanPointsValid(points: Map<Int, PointF>): Boolean {
        return points.size == 4
    }

    /**
     * With ScaleToFit.CENTER the scale is uniform and keeps the aspect ratio. For example,
     * 2000×1000 fitted into 1000×1000 uses a factor of 0.5 and gives a 1000×500 bitmap.
     */
    private fun scaledBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val m = Matrix()
        m.setRectToRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
    }

    private fun getScannedBitmap(original: Bitmap, points: Map<Int, PointF>): Bitmap {
        val width = original.width
        val height = original.height
        // The ratios map view coordinates onto the full-resolution source. For example, a 3000 px
        // wide source in a 1000 px wide view gives xRatio 3, so x = 100 becomes 300.
        val xRatio = original.width.toFloat() / sourceImageView.width
        val yRatio = original.height.toFloat() / sourceImageView.height

        val x1 = points[0]!!.x * xRatio
        val x2 = points[1]!!.x * xRatio
        val x3 = points[2]!!.x * xRatio
        val x4 = points[3]!!.x * xRatio
        val y1 = points[0]!!.y * yRatio
        val y2 = points[1]!!.y * yRatio
        val y3 = points[2]!!.y * yRatio
        val y4 = points[3]!!.y * yRatio

        Log.d("",
                "POints($x1,$y1)($x2,$y2)($x3,$y3)($x4,$y4)")
        return getScannedBitmap(original, x1, y1, x2, y2, x3, y3, x4, y4)
    }

    /**
     * Flattens the keyed map into a list in key order 0 to 3. A missing key throws on `!!`.
     */
    private fun getPoints(points: Map<Int, PointF>): ArrayList<PointF> {
        val x1 = points[0]!!.x
        val x2 = points[1]!!.x
        val x3 = points[2]!!.x
        val x4 = points[3]!!.x
        val y1 = points[0]!!.y
        val y2 = points[1]!!.y
        val y3 = points[2]!!.y
        val y4 = points[3]!!.y

        val listPoint = ArrayList<PointF>()
        listPoint.add(PointF(x1, y1))
        listPoint.add(PointF(x2, y2))
        listPoint.add(PointF(x3, y3))
        listPoint.add(PointF(x4, y4))
        return listPoint
    }

    protected fun showProgressDialog(message: String) {
        progressDialogFragment = ProgressDialogFragment(message)
        progressDialogFragment!!.show(fragmentManager, ProgressDialogFragment::class.java.toString())
    }

    protected fun dismissDialog() {
        // This uses state-loss dismissal, so it can run from onPostExecute even after the activity
        // state has been saved.
        progressDialogFragment!!.dismissAllowingStateLoss()
    }

    external fun getBWBitmap(bitmap: Bitmap): Bitmap
    external fun getMagicColorBitmap(bitmap: Bitmap): Bitmap
    external fun getGrayBitmap(bitmap: Bitmap): Bitmap
    /**
     * The native implementations are bound through the libraries loaded in the init block.
     */
    external fun getPoints(bitmap: Bitmap): FloatArray  // [x1,x2,x3,x4,y1,y2,y3,y4]
    external fun getScannedBitmap(bitmap: Bitmap, x1: Float, y1: Float, x2: Float, y2: Float, x3: Float, y3: Float, x4: Float, y4: Float): Bitmap

    private inner class ScanButtonClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // These are the corners as the user last left them, in overlay coordinates.
            val points = polygonView.points
            if (isScanPointsValid(points)) {
                ScanAsyncTask(points).execute()
            } else {
                showErrorDialog()
            }
        }
    }

    private inner class ScanAsyncTask(private val points: Map<Int, PointF>) : AsyncTask<Void, Void, Bitmap>() {

        override fun onPreExecute() {
            super.onPreExecute()
            // Disabling the button blocks a second scan. It also tells onDestroy not to delete the
            // source, since this task now handles that.
            scanDone?.isEnabled = false
            showProgressDialog(getString(R.string.scanning))
        }

        override fun doInBackground(vararg params: Void): Bitmap {
            // This runs off the main thread and reads the shared `original`, which must already be
            // loaded.
            return getScannedBitmap(original!!, points)
        }

        override fun onPostExecute(bitmap: Bitmap) {
            super.onPostExecute(bitmap)
            dismissDialog()
            // Each bitmap is written to a new URI before it is recycled, so only the saved copies
            // outlive this method.
            val uri = Utils.getUri(this@ScanActivity, bitmap)
            bitmap.recycle()
            val origionalBitmapUri = Utils.getUri(this@ScanActivity, original!!)
            original?.recycle()
            // The source is deleted only once its replacement has been written.
            getUri()?.let { contentResolver.delete(it, null, null) }
            // The corners are stored in view coordinates, which is the form getContourEdgePoints
            // reads back in edit mode.
            val orderedPoints = polygonView.points
            val bundle = Bundle()
            bundle.putParcelable("selectedCroppedBitmap", uri)
            bundle.putParcelable("selectedBitmap", origionalBitmapUri)
            bundle.putSerializable("croppedBitmapPoints", getPoints(orderedPoints) as Serializable)
            // In edit mode the launching intent is returned with the new extras added; otherwise
            // ConfirmationActivity is started. Both paths finish this screen.
            if (isEdit) {
                val intent = intent
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                val intent = Intent(this@ScanActivity, ConfirmationActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
                finish()
            }
        }
    }
}
