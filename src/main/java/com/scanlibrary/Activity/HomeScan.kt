/*
 * Runs a full-screen camera screen that hands each captured photo to ScanActivity and lets the
 * user open DocumentManagerActivity to export. A shutter tap takes a snapshot, which arrives in
 * Listener.onPictureTaken. There it becomes a bitmap, is turned into a Uri by Utils.getUri and is
 * sent to ScanActivity under request code 100. The shared ScanConstants.linkedListOfScanData is
 * read again in every onResume to show the newest page and the page count. A RESULT_OK coming back
 * from the export screen (request 101) is passed on to this activity's caller, and this activity
 * then finishes.
 */
package com.scanlibrary.Activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Hdr
import com.scanlibrary.R
import com.scanlibrary.ScanActivity
import com.scanlibrary.Utils.ScanConstants
import com.scanlibrary.Utils.Utils

class HomeScan : AppCompatActivity() {

    private lateinit var cameraView: CameraView
    private lateinit var topBar: LinearLayout
    private lateinit var exportCheckout: RelativeLayout
    private lateinit var closeSession: RelativeLayout
    /**
     * Mirrors whether the torch is on, so that each tap on flasharea flips between Flash.OFF and
     * Flash.TORCH.
     */
    var isflash = false
    private lateinit var checkout: ImageView
    private lateinit var ivTakePicture: ImageView
    private lateinit var imageCount: TextView
    private lateinit var flashimg: ImageView
    private lateinit var flasharea: RelativeLayout

    @SuppressLint("ResourceType")
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Android requires window features to be requested before setContentView, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_home_scan)

        cameraView = findViewById(R.id.measureCamera) as CameraView
        topBar = findViewById(R.id.topBar) as LinearLayout
        // Raises the top bar above the camera preview that shares its parent, so its controls are
        // drawn on top of the preview.
        topBar.bringToFront()
        // Lets CameraView open and close the camera by itself as this activity's lifecycle
        // changes.
        cameraView.setLifecycleOwner(this)
        cameraView.addCameraListener(Listener())
        cameraView.setHdr(Hdr.ON);

        exportCheckout = findViewById(R.id.exportCheckout) as RelativeLayout
        closeSession = findViewById(R.id.closeSession) as RelativeLayout
        checkout = findViewById(R.id.checkout) as ImageView
        ivTakePicture = findViewById(R.id.ivTakePicture) as ImageView
        imageCount = findViewById(R.id.imageCount) as TextView
        flasharea = findViewById(R.id.flasharea) as RelativeLayout
        flashimg = findViewById(R.id.flashimg) as ImageView
        ivTakePicture.setOnClickListener {
            // The photo is delivered to Listener.onPictureTaken.
            cameraView.takePictureSnapshot()
        }
        flasharea.setOnClickListener {
            if (isflash) {
                isflash = false
                cameraView.setFlash(Flash.OFF)
                flashimg.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.flashoff))
            } else {
                isflash = true
                cameraView.setFlash(Flash.TORCH)
                flashimg.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.flashon))
            }
        }
        closeSession.setOnClickListener {
            finish()
        }
        exportCheckout.setOnClickListener {
            startActivityForResult(
                Intent(
                    this,
                    DocumentManagerActivity::class.java
                ), 101
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK from the export screen is handled here; pages added through ScanActivity
        // (request 100) show up through onResume instead.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {

            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private inner class Listener : CameraListener() {
        override fun onPictureTaken(result: PictureResult) {
            super.onPictureTaken(result)
            // The bitmap is delivered in a callback and may be null, so later calls handle it as
            // nullable.
            result.toBitmap {
                cameraView.setFlash(Flash.OFF)
                val tempUri: Uri? = Utils.getUri(this@HomeScan, it)
                // Only the Uri is passed on, so the bitmap is freed once getUri has returned.
                it?.recycle()
                val extras = Bundle()
                extras.putParcelable("selectedBitmap", tempUri);
                val intent = Intent(this@HomeScan, ScanActivity::class.java)
                intent!!.putExtras(extras);
                // ScanActivity is started only when a Uri was produced; if it is null, the photo
                // is dropped.
                tempUri?.let {
                    startActivityForResult(intent, 100);
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        var list = ScanConstants.linkedListOfScanData
        // With three pages stored, for example, the thumbnail shows the third page's cropped
        // bitmap and the count reads "3".
        if (list.size > 0) {
            exportCheckout.visibility = View.VISIBLE
            checkout.setImageBitmap(ScanConstants.linkedListOfScanData[ScanConstants.linkedListOfScanData.size - 1].getCroppedBitmap())
            imageCount.text = "${ScanConstants.linkedListOfScanData.size}"
        } else {
            exportCheckout.visibility = View.INVISIBLE
        }
        // Every return to this screen turns the flash off and shows the flash-off icon.
        cameraView.setFlash(Flash.OFF)
        flashimg.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.flashoff))
    }

}
