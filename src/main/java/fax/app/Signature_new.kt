/*
 * Lets the user draw a signature with a finger and saves it as PNG files under Constant.sign_path.
 * onCreate makes sure the static Constant paths are set, puts a SignatureView into the frame and
 * wires the three buttons, then plays a circular reveal when both "x" and "y" parse as integers.
 * onClick clears the pad, cancels, or saves: save needs at least one stroke and names the per-fax
 * file after the static Fax.rec_id. The result intent goes to whichever screen started this one.
 */
package fax.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewAnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import fax.app.Utils.Utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Draws the sender's signature for the cover page. The drawing is saved as
 * Signature/<rec_id>_Signature.png for the current fax and as Signature/Signature.png, the copy
 * the templates fall back to for later faxes; the path goes back to the template as "save_path".
 * Extras "x"/"y" (strings) are the point the screen opens from.
 */
class Signature_new : AppCompatActivity(), View.OnClickListener {
    private var signView: SignatureView? = null
    private var save: Button? = null
    private var clear: Button? = null
    private var cancel: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature_new)
        // When sign_path is unset, ROOT is set to the app's private files directory before
        // Constant.update() runs; the save branch below reads sign_path.
        if (Constant.sign_path == null) {
            Constant.ROOT = filesDir.absolutePath
            Constant.update()
        }
        val frame = findViewById<FrameLayout>(R.id.signature_frame)
        signView = SignatureView(this)
        frame.addView(signView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        save = findViewById(R.id.signature_save)
        clear = findViewById(R.id.signature_clear)
        cancel = findViewById(R.id.signature_cancel)
        save!!.setOnClickListener(this)
        clear!!.setOnClickListener(this)
        cancel!!.setOnClickListener(this)

        val root = findViewById<View>(R.id.signature_root)
        // A missing or non-numeric extra gives null, and then no reveal animation runs.
        val x = intent.getStringExtra("x")?.toIntOrNull()
        val y = intent.getStringExtra("y")?.toIntOrNull()
        if (x != null && y != null) {
            // post runs after layout, so width and height are real. The radius is the root's
            // diagonal so the circle ends up covering the whole view: for example, 1080 x 1920
            // gives about 2203.
            root.post {
                // createCircularReveal throws on a view that is not attached, so the animation is
                // skipped if the screen has already gone.
                if (root.isAttachedToWindow) {
                    val radius = Math.hypot(root.width.toDouble(), root.height.toDouble()).toFloat()
                    ViewAnimationUtils.createCircularReveal(root, x, y, 0f, radius).setDuration(400).start()
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v) {
            clear -> signView!!.clear()
            cancel -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            save -> {
                // isEmpty counts touch-downs since the last clear, so even a single tap counts as
                // a signature.
                if (signView!!.isEmpty()) {
                    Toast.makeText(this, resources.getString(R.string.compose_sign_empty), Toast.LENGTH_SHORT).show()
                    return
                }
                try {
                    // The file names below are made by string concatenation, so sign_path must end
                    // with a separator.
                    val dir = File(Constant.sign_path)
                    if (!dir.exists()) dir.mkdirs()
                    val bitmap = signView!!.toBitmap()
                    // For example, rec_id 42 gives sign_path + "42_Signature.png".
                    val path = Constant.sign_path + Fax.rec_id + "_Signature.png"
                    // The per-fax copy is written first. If either write throws, no result is set
                    // and the activity stays open showing the toast.
                    write(bitmap, File(path))
                    write(bitmap, File(Constant.sign_path + "Signature.png"))
                    val result = Intent()
                    result.putExtra("save_path", path)
                    setResult(Activity.RESULT_OK, result)
                    finish()
                } catch (e: IOException) {
                    Utils.Loge("Signature_new", e.toString())
                    Toast.makeText(this, resources.getString(R.string.something), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    @Throws(IOException::class)
    private fun write(bitmap: Bitmap, file: File) {
        // PNG is lossless, so the quality value 100 has no effect. The finally block closes the
        // stream even when compress throws.
        val out = FileOutputStream(file)
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        } finally {
            out.close()
        }
    }

    /** A finger-drawing pad: black strokes on white, so the templates' "is it drawn" check works. */
    class SignatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
        /**
         * All strokes go into this one Path, which is redrawn in full on each onDraw. strokes
         * counts touch-downs since the last clear.
         */
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val path = Path()
        private var strokes = 0

        init {
            paint.color = Color.BLACK
            paint.style = Paint.Style.STROKE
            paint.strokeJoin = Paint.Join.ROUND
            paint.strokeCap = Paint.Cap.ROUND
            // Converts 4 dp to pixels: for example, density 2.75 gives 11 px.
            paint.strokeWidth = 4 * resources.displayMetrics.density
            setBackgroundColor(Color.WHITE)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            canvas.drawPath(path, paint)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            // The action is not masked, so only single-pointer down, move and up match. Everything
            // else, including ACTION_CANCEL, returns false without a redraw.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // moveTo starts a new subpath, so separate strokes are not joined by a line.
                    path.moveTo(event.x, event.y)
                    strokes++
                }
                MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
                MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
                else -> return false
            }
            invalidate()
            return true
        }

        fun clear() {
            path.reset()
            strokes = 0
            invalidate()
        }

        fun isEmpty(): Boolean = strokes == 0

        fun toBitmap(): Bitmap {
            // Before the view is laid out its size is 0, so a 600 x 300 bitmap is used instead.
            val w = if (width > 0) width else 600
            val h = if (height > 0) height else 300
            val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // A new ARGB_8888 bitmap starts transparent, so the white fill gives the PNG the same
            // white background the pad shows.
            canvas.drawColor(Color.WHITE)
            canvas.drawPath(path, paint)
            return bitmap
        }
    }
}
