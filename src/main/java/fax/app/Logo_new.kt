/*
 * Lets the user view, replace, clear or restore a logo image kept as logo.png under
 * Constant.LocalFiles, and writes the image on screen back to that file when the toolbar save item
 * is tapped. onCreate reads the x and y extras, init binds the views, and filldata picks what to
 * show from the IS_RESET preference, the saved file and reset.txt. The import button opens a
 * seven-entry source chooser: local files, gallery, upload from a computer through a local web
 * service, document scanner, URL, Dropbox and Google Drive. Each source finishes in an
 * activity-result launcher that passes an image path to AB, or in one case shows it directly.
 * Mutable fields such as localFileName, pcImagePath, urlvalid and isUploading carry state between
 * these callbacks, and leaving the screen runs either a slide-out or a circular collapse centred
 * on x and y.
 */
package fax.app

import android.Manifest
import android.animation.Animator
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.android.volley.Response
import com.dropbox.core.android.Auth

import fax.app.Utils.Utils
import fax.app.common.InputStreamVolleyRequest
import fax.app.dropbox.DropConstant
import fax.app.dropbox.DropboxClientFactory
import fax.app.dropbox.FilesActivity
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.function.ListImportItem
import fax.app.http.HttpFileHandler
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import fax.app.template.UiTemplate
import fax.app.template.WebService

import io.codetail.animation.ViewAnimationUtils
import io.codetail.widget.RevealFrameLayout

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URLDecoder

import org.apache.commons.io.FilenameUtils
import org.apache.commons.lang3.StringUtils

/**
 * Handles its own button clicks: init registers this activity as the click listener of both the
 * import and the clear button, and onClick tells them apart by identity.
 */
class Logo_new : AppCompatActivity(), View.OnClickListener {
    var imports: Button? = null
    var clear: Button? = null
    /**
     * CreateFunction helper used here for the storage check, the Dropbox token check and simple
     * alerts.
     */
    var `fun`: CreateFunction? = null
    var cic: CheckInternetConnection? = null
    var objRevealFrameLayout: RevealFrameLayout? = null
    var pbProcessing: ProgressBar? = null
    var advance_image: SubsamplingScaleImageView? = null
    /**
     * Points at MainlogoSave; filldata and the save step test its existence and length, and the
     * save step overwrites it.
     */
    var mainfile: File? = null
    /**
     * Points at ResetPath. While reset.txt exists, filldata treats the logo as cleared; the save
     * step creates or deletes it to match the button text.
     */
    var ResetFile: File? = null
    /**
     * The save step writes the view's bitmap to this path as JPEG at quality 100.
     */
    var MainlogoSave: String = Constant.LocalFiles + "logo.png"
    var ResetPath: String = Constant.LocalFiles + "reset.txt"
    /**
     * Last path segment of the URL being downloaded, for example a URL ending in /images/pic.jpg
     * gives pic.jpg; afterdownload rebuilds the local path from it.
     */
    var cropfilename: String = ""
    /**
     * Path of the file received from the computer, set by updateResultsInUi; an empty string means
     * nothing has arrived yet.
     */
    var pcImagePath = ""
    lateinit var items: Array<String>
    lateinit var icons: IntArray
    var dialog_title: String? = null
    var btn_title: String? = null
    /**
     * The upload dialog built by uploadDialog, kept so updateResultsInUi can dismiss it once a
     * file arrives.
     */
    var alertDialog: AlertDialog? = null
    /**
     * Most recent image path picked or returned by a launcher; URL failures reset it to the saved
     * logo.png path before that file is shown.
     */
    var localFileName: String? = Constant.LocalFiles + "logo.png"
    /**
     * Centre of the exit animation as strings from the x and y extras; "0" and "0" together select
     * the plain slide-out in calledCoverScreen.
     */
    var x: String? = ""
    var yy: String? = ""
    /**
     * Becomes true only after downloaded bytes are written in getfilefromurl_volley; afterdownload
     * chooses its branch from it.
     */
    var urlvalid = false
    /**
     * Keeps the polling thread in UpdateLogo looping. It is cleared by the upload dialog's dismiss
     * listener and button, by showalert, and by onActivityResult for PICK_UPLOAD_FILE.
     */
    var isUploading = false

    /**
     * init must run before filldata, because filldata reads the views, mainfile and ResetFile that
     * init assigns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logo_new)
        // Orientation is locked to portrait on every SDK level except exactly 26 (O), where the
        // requested orientation is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Reset to false on entry; every path that changes the displayed logo below sets it back
        // to true.
        Constant.is_logo = false

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(ContextCompat.getColor(applicationContext, R.color.white))
        setSupportActionBar(toolbar)

        // getStringExtra gives null when an extra is missing; a null x or y fails the "0" test in
        // calledCoverScreen and ZoomOutAnimation then falls back to the view centre.
        x = intent.getStringExtra("x")
        yy = intent.getStringExtra("y")

        //registering all widget in this method.
        init()

        //setting image in this method.
        filldata()
    }

    private fun init() {
        //advance image view in subsampling library to fit on screen properly.
        advance_image = findViewById(R.id.advance_image)
        //button for importing image.
        imports = findViewById(R.id.import_logo)
        //button for clearing image.
        clear = findViewById(R.id.clear_logo)

        //progressbar for downloading image.
        pbProcessing = findViewById(R.id.pbProcessing)
        // Shifts the progress bar up by 7 dp at once (duration 0): with density 3.0 that is -21
        // pixels.
        pbProcessing!!.animate().withLayer().yBy(-7 * resources.displayMetrics.density).setDuration(0).start()
        // Both the indeterminate and the progress drawable are tinted faxBlue, so either mode of
        // the bar shows the same colour.
        pbProcessing!!.indeterminateDrawable.setColorFilter(resources.getColor(R.color.faxBlue), PorterDuff.Mode.SRC_IN)
        pbProcessing!!.progressDrawable.setColorFilter(resources.getColor(R.color.faxBlue), PorterDuff.Mode.SRC_IN)

        //getting image logo or default logo here.
        mainfile = File(MainlogoSave)

        //initialising all necessary functions in below.
        `fun` = CreateFunction(this)
        cic = CheckInternetConnection(this)

        imports!!.setOnClickListener(this)
        clear!!.setOnClickListener(this)

        // Only creates the File object; the file on disk is created or deleted by the save step.
        ResetFile = File(ResetPath)

        //animation purpose.
        objRevealFrameLayout = findViewById(R.id.RevealFramelayou12)
    }

    /**
     * Priority of the checks: a true IS_RESET preference shows the plain background and turns the
     * button into reset; otherwise a non-empty saved logo.png with a non-zero Fax.rec_id is shown;
     * otherwise reset.txt next to an existing logo.png means cleared; anything else shows the
     * bundled logo_new drawable.
     */
    private fun filldata() {
        //check for logo img and reset_logo file is there or not.
        if (getPref()) {
            clear!!.text = resources.getString(R.string.reset)
            advance_image!!.setImage(ImageSource.resource(R.drawable.plain_bg))
        } else if (mainfile!!.exists() && mainfile!!.length() > 0 && Fax.rec_id.toInt() != 0) {
            //loading imports image.
            Constant.is_logo = true
            // ImageSource.uri is given the plain file path of the saved logo rather than a content
            // URI.
            advance_image!!.setImage(ImageSource.uri(MainlogoSave))
        } else {
            //check for already logo is clear or not.
            if (mainfile!!.exists() && ResetFile != null) {
                if (ResetFile!!.exists()) {
                    clear!!.text = resources.getString(R.string.reset)
                    advance_image!!.setImage(ImageSource.resource(R.drawable.plain_bg))
                } else {
                    advance_image!!.setImage(ImageSource.resource(R.drawable.logo_new))
                }
            } else {
                advance_image!!.setImage(ImageSource.resource(R.drawable.logo_new))
            }
        }

        // The drawing cache with a white background is what the save step copies; a white
        // background keeps transparent areas white once the bitmap is stored as JPEG, which has no
        // alpha channel.
        advance_image!!.isDrawingCacheEnabled = true
        advance_image!!.setDrawingCacheBackgroundColor(Color.WHITE)
    }

    //inflate the options menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The long-click listener is attached in a posted task so the lookup runs after the menu
        // views have been attached; the safe call skips it when the item has no view yet.
        menuInflater.inflate(R.menu.logo, menu)
        Handler(Looper.getMainLooper()).post {
            val drawableButton = findViewById<View>(R.id.imageButton5)
            drawableButton?.setOnLongClickListener { false }
        }
        return true
    }

    //menu item click event handler here.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home leaves without saving; imageButton5 saves the current image and then leaves the
        // same way.
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                calledCoverScreen()
            }
            R.id.imageButton5 -> {
                // The toast is chosen from the file's state before it is overwritten: an existing
                // non-empty logo means updated, otherwise added.
                if (mainfile!!.exists() && mainfile!!.length() > 0) {
                    Toast.makeText(applicationContext, resources.getString(R.string.logo_updated), Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(applicationContext, resources.getString(R.string.logo_added), Toast.LENGTH_SHORT).show()
                }
                try {
                    // The button text encodes the state: when it reads CLEAR (ignoring case) a
                    // logo is on screen, so IS_RESET is stored false and reset.txt removed;
                    // otherwise the cleared state is stored as true with reset.txt created. The
                    // test relies on R.string.clear reading "clear" in some letter case.
                    if (clear!!.text.toString().equals("CLEAR", ignoreCase = true)) {
                        storeToPref(false)
                        if (ResetFile!!.exists()) {
                            Utils.Loge("delete", "delete " + ResetFile!!.delete())
                        }
                    } else {
                        ResetFile!!.createNewFile()
                        storeToPref(true)
                    }
                    // Saves what the view currently draws, including zoom and pan, not the source
                    // file. The bitmap is copied before the cache is disabled, because disabling
                    // the drawing cache also discards it.
                    advance_image!!.buildDrawingCache(true)
                    val b = Bitmap.createBitmap(advance_image!!.drawingCache)
                    advance_image!!.isDrawingCacheEnabled = false
                    val fos = FileOutputStream(mainfile)
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    fos.flush()
                    fos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Runs even when the write above threw, so a failed save still closes the screen
                // after its toast.
                calledCoverScreen()
                return true
            }
            else -> {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
            }
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item)
    }

    private fun calledCoverScreen() {
        // Only "0" for both coordinates gives finish with the slide_bottom exit; anything else,
        // including null, goes through the circular collapse.
        if (x.equals("0", ignoreCase = true) && yy.equals("0", ignoreCase = true)) {
            finish()
            overridePendingTransition(0, R.anim.slide_bottom)
        } else {
            ZoomOutAnimation()
        }
    }

    fun ZoomOutAnimation() {
        // Hidden first so the image does not stay visible while the reveal frame collapses.
        advance_image!!.setVisibility(View.INVISIBLE)
        try {
            val view = findViewById<View>(R.id.activity_logo_new)
            // Posted so the view has its measured width and height when the fallback centre is
            // computed.
            view.post {
                try {
                    var cx = x
                    var cy = yy
                    objRevealFrameLayout!!.setBackgroundResource(R.color.transparent)
                    if (cx != null && cy != null) {
                        // Zero for both coordinates is replaced by the view centre, for example
                        // 540 and 960 on a 1080 by 1920 view. A non-numeric value makes toInt
                        // throw, and the catch below finishes without an animation.
                        if (cx!!.toInt() == 0 && cy!!.toInt() == 0) {
                            cx = "" + view.width / 2
                            cy = "" + view.height / 2
                        }
                    } else {
                        cx = "" + view.width / 2
                        cy = "" + view.height / 2
                    }
                    // The start radius is the distance from the centre point to the top-left
                    // corner: cx 300 and cy 400 give 500, and the circle shrinks from 500 to 0
                    // around that point.
                    val radius = Math.hypot(cx!!.toDouble(), cy!!.toDouble()).toFloat()
                    Utils.Loge("LOG_TAG", "xx: $x y:$yy radious: $radius")

                    //center x, y coordinates and start and end radius in float value
                    val anim = ViewAnimationUtils.createCircularReveal(view, cx!!.toInt(), cy!!.toInt(), radius, 0f)
                    anim.interpolator = AccelerateDecelerateInterpolator()
                    // The activity finishes when the 650 ms animation ends; a cancelled animation
                    // runs no code, so finish is left to onAnimationEnd.
                    anim.duration = 650
                    anim.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            finish()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationRepeat(animation: Animator) {
                        }
                    })
                    anim.start()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Any failure while setting up the animation closes the screen at once.
                    finish()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }

    override fun onClick(view: View) {
        if (view === imports) {
            //import logo image
            if (ContextCompat.checkSelfPermission(this@Logo_new, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES else Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                try {
                    // From API 34 the request also asks for READ_MEDIA_VISUAL_USER_SELECTED, which
                    // the code-8 handler accepts as enough when the user allows only some photos.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        //for Android 14 (API level 34)
                        ActivityCompat.requestPermissions(this@Logo_new, arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 8)
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        //for Android 13 (API level 33)
                        ActivityCompat.requestPermissions(this@Logo_new, arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 8)
                    } else {
                        ActivityCompat.requestPermissions(this@Logo_new, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 8)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                displayAlertpoup()
            }
        } else if (view === clear) {
            // Toggles between the plain background (cleared) and the bundled logo_new drawable.
            // logo.png is not touched; the toggled text tells the save step which state to
            // persist.
            if (view.text.toString().equals("CLEAR", ignoreCase = true)) {
                //clear logo image
                advance_image!!.setImage(ImageSource.resource(R.drawable.plain_bg))
                view.text = resources.getString(R.string.reset)
            } else {
                //reset logo image
                advance_image!!.setImage(ImageSource.resource(R.drawable.logo_new))
                view.text = resources.getString(R.string.clear)
            }
            // Set in both directions, so any toggle counts as a change.
            Constant.is_logo = true // boolean for logo has been changed
        }
    }

    /**
     * Reads IS_RESET from the private "Logo" preferences, with false when the key has never been
     * written.
     */
    fun getPref(): Boolean {
        val prefs = getSharedPreferences("Logo", MODE_PRIVATE)
        return prefs.getBoolean("IS_RESET", false)
    }

    /**
     * commit writes synchronously, so the value is stored before the save path goes on to exit.
     */
    fun storeToPref(reset: Boolean) {
        val prefs = getSharedPreferences("Logo", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("IS_RESET", reset)
        editor.commit()
    }

    /**
     * Both checks use the same Constant.LocalFiles directory, which must exist before the sources
     * write files into it.
     */
    private fun displayAlertpoup() {
        // making file directory.
        val storeDirectory = File(Constant.LocalFiles)
        if (!storeDirectory.exists()) {
            storeDirectory.mkdirs()
        }
        val ImportedFile = File(Constant.LocalFiles)
        if (!ImportedFile.exists()) {
            ImportedFile.mkdirs()
        }

        // The order of items and icons must match the indexes 0 to 6 in the when block below, and
        // both arrays must keep the same length for ListImportItem.
        items = arrayOf(resources.getString(R.string.local_files), resources.getString(R.string.library), resources.getString(R.string.upload_comp), resources.getString(R.string.DocScan), resources.getString(R.string.import_url), resources.getString(R.string.import_dropbox), resources.getString(R.string.import_google))
        icons = intArrayOf(R.drawable.icon_local_files, R.drawable.icon_photogallery, R.drawable.icon_upload_frm_comp, R.drawable.icon_document_scanner, R.drawable.icon_import_frm_url, R.drawable.icon_import_frm_dropbox, R.drawable.icon_google_drive)

        // dialog box.
        val builder = AlertDialog.Builder(this@Logo_new)
        builder.setTitle(resources.getString(R.string.import_logo))
        val adapter = ListImportItem(this@Logo_new, items, icons)
        // Gallery and scanner need CAMERA (request codes 2 and 1), Drive needs GET_ACCOUNTS (code
        // 0) plus a connection; onRequestPermissionsResult resumes the same action once the
        // permission is granted.
        builder.setAdapter(adapter) { di, item ->
            di.dismiss()
            when (item) {
                0 -> {
                    // Open Local files.
                    di.dismiss()
                    localfile()
                }
                1 -> {
                    // Pick an image from the gallery and use it as Logo image.
                    di.dismiss()
                    if (ContextCompat.checkSelfPermission(this@Logo_new, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this@Logo_new, arrayOf(Manifest.permission.CAMERA), 2)
                    } else {
                        cropImage()
                    }
                }
                2 -> {
                    // Upload Files from computer and use it as Logo
                    di.dismiss()
                    uplodpc()
                }
                3 -> {
                    // Take document scanner image and use it logo_bg image.
                    di.dismiss()
                    if (ContextCompat.checkSelfPermission(this@Logo_new, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this@Logo_new, arrayOf(Manifest.permission.CAMERA), 1)
                    } else {
                        doc()
                    }
                }
                4 -> {
                    // import a file from URL and use it logo_bg image.
                    di.dismiss()
                    // Guarded by isFinishing so no dialog is attached to a closing activity.
                    if (!this@Logo_new.isFinishing) uploadUrlDialog()
                }
                5 -> {
                    // import a file from dropbox and use it logo image.
                    di.dismiss()
                    dropbox()
                }
                6 -> {
                    // import a file from Google and use it logo image.
                    di.dismiss()
                    if (ContextCompat.checkSelfPermission(this@Logo_new, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this@Logo_new, arrayOf(Manifest.permission.GET_ACCOUNTS), 0)
                    } else {
                        if (cic!!.CheckInternet()) {
                            Utils.Loge("Details", "From google drive")
                            val intent = Intent(this@Logo_new, FromgoogleDrive::class.java)
                            intent.putExtra("ClassName", "Logo")
                            pickDriveFileLauncher.launch(intent)
                        } else {
                            val message = resources.getString(R.string.no_internet)
                            AlertShow2(message)
                        }
                    }
                }
            }
        }
        // Cancel only closes the chooser; nothing is imported.
        builder.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, i -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Request codes map to actions: 0 Drive, 1 document scanner, 2 gallery, 8 storage. For 0, 1
     * and 2, a denial shows an explanation dialog that links to the app settings.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // An empty grantResults (an interrupted request) is treated like a denial.
            0 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (cic!!.CheckInternet()) {
                    Utils.Loge("Details", "From google drive")
                    val intent = Intent(this@Logo_new, FromgoogleDrive::class.java)
                    intent.putExtra("ClassName", "Logo")
                    pickDriveFileLauncher.launch(intent)
                } else {
                    val message = resources.getString(R.string.no_internet)
                    AlertShow2(message)
                }
            } else {
                val strExplainationString = resources.getString(R.string.permission_descContact)
                showStorageExplainationDialog(strExplainationString)
            }
            1 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doc()
            } else {
                val strExplainationString = resources.getString(R.string.permission_descCamera)
                showStorageExplainationDialog(strExplainationString)
            }
            2 -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                cropImage()
            } else {
                val strExplainationString = resources.getString(R.string.permission_descCamera)
                showStorageExplainationDialog(strExplainationString)
            }
            // Code 8 ignores grantResults and rechecks the permissions themselves: from API 33
            // images or video is enough, from API 34 partial selection is enough, and otherwise
            // legacy storage read must be granted.
            8 -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) {
                        displayAlertpoup()
                        return
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                    displayAlertpoup()
                } else if ((ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                == PackageManager.PERMISSION_GRANTED)) {
                    displayAlertpoup()
                } else {
                    val strExplainationString = resources.getString(R.string.permission_descStorage)
                    showStorageExplainationDialog(strExplainationString)
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by touching outside it. Its settings button opens this
     * package's app details page in a new task, and Cancel only closes the dialog.
     */
    private fun showStorageExplainationDialog(strExplainationString: String) {
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setMessage(strExplainationString)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.setting)) { dialog, id ->
                    // App details settings intent
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.data = Uri.fromParts("package", this.packageName, null)
                    startActivity(intent)
                }
                .setNegativeButton("Cancel") { dialog, id -> dialog.cancel() }

        //Creating dialog box
        val alert = builder.create()
        //Setting the title manually
        alert.setTitle("App Permission")
        alert.dismiss()
        alert.show()
    }

    /**
     * The Dropbox token is cached in the "dropbox-sample" preferences. When it is missing,
     * Auth.getOAuth2Token picks up a token from a just-finished sign-in and stores it; either way
     * DropboxClientFactory is initialised with it.
     */
    override fun onResume() {
        super.onResume()
        //go to Dropbox oauth login
        val sp = getSharedPreferences("dropbox-sample", MODE_PRIVATE)
        var accessToken = sp.getString("access-token", null)
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token()
            if (accessToken != null) {
                sp.edit().putString("access-token", accessToken).apply()
                initAndLoadData(accessToken)
            }
        } else {
            initAndLoadData(accessToken)
        }

        // dropbo lives in the companion object, so it is set before leaving for sign-in or after
        // unlinking and is consumed on the next resume; it is cleared before use so the file
        // picker opens once.
        if (dropbo) {
            dropbo = false
            if (`fun`!!.hasToken(this@Logo_new)) {
                try {
                    //import from dropbox and use it Logo image.
                    val extras = Bundle()
                    extras.putString("ClassName", "Logo")
                    val dropbox_intent = Intent(this@Logo_new, FilesActivity::class.java)
                    dropbox_intent.putExtras(extras)
                    pickDropBoxImageLauncher.launch(dropbox_intent)
                } catch (e: IllegalStateException) {
                    // An IllegalStateException from launching is shown to the user as a long toast
                    // together with its message.
                    showToast(resources.getString(R.string.couldnotDropboxAuth) + e.localizedMessage)
                }
            }
        }
    }

    private fun showToast(msg: String) {
        Toast.makeText(this@Logo_new, msg, Toast.LENGTH_LONG).show()
    }

    private fun initAndLoadData(accessToken: String) {
        DropboxClientFactory.init(accessToken)
    }

    /**
     * Opens fax.app.LocalFiles by class name with ClassName Logo; pickFileOrDirectoryLauncher
     * reads the filepath, filename and filetype extras it returns.
     */
    private fun localfile() {
        if (`fun`!!.CheckSdcard()) {
            val extras = Bundle()
            extras.putString("ClassName", "Logo")
            val intent = Intent()
            intent.setClassName("fax.app", "fax.app.LocalFiles")
            intent.putExtras(extras)
            pickFileOrDirectoryLauncher.launch(intent)
        } else {
            val head = getString(R.string.sdcard_head)
            val head_content = getString(R.string.sdcard_error)
            `fun`!!.alert(head, head_content)
        }
    }

    /**
     * Only picks an image through ACTION_PICK limited to local content; cropImageLauncher resolves
     * the result and passes it on to AB.
     */
    fun cropImage() {
        //pick an image from the gallery.
        if (`fun`!!.CheckSdcard()) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
            cropImageLauncher.launch(intent)
        } else {
            val head = getString(R.string.sdcard_head)
            alert(head, getString(R.string.sdcard_error))
        }
    }

    /**
     * The title is left out when the heading equals "Message" ignoring case, which
     * cropImageLauncher uses for its untitled error.
     */
    fun alert(heading: String, messages: String?) {
        val ab = AlertDialog.Builder(this)
        if (!heading.equals("Message", ignoreCase = true)) ab.setTitle(heading)
        ab.setMessage(messages)
                .setPositiveButton(resources.getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
        val alert = ab.create()
        alert.show()
    }

    //import pc
    private fun uplodpc() {
        // Polling starts before the upload dialog is shown, so the thread already runs while the
        // web service takes files.
        if (!cic!!.CheckInternet()) {
            Toast.makeText(applicationContext, resources.getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
        } else {
            UpdateLogo()
            if (!this@Logo_new.isFinishing) uploadDialog()
        }
    }

    /**
     * Opens fax.app.Documentscanner by class name; its "path" result is shown directly by
     * pickDocScannerFileLauncher without going through AB.
     */
    private fun doc() {
        //import and capture document.
        val extras = Bundle()
        extras.putString("ClassName", "Logo")
        val mIntent = Intent()
        mIntent.setClassName("fax.app", "fax.app.Documentscanner")
        mIntent.putExtras(extras)
        pickDocScannerFileLauncher.launch(mIntent)
    }

    /**
     * OK gets a new click listener after show(), so an empty URL leaves the dialog open with a
     * toast; the builder's empty listener would otherwise let the dialog close.
     */
    private fun uploadUrlDialog() {
        //import url image
        val alert = AlertDialog.Builder(this)
        val editText = EditText(this)
        editText.isSingleLine = true
        editText.hint = resources.getString(R.string.enter_url)
        alert.setTitle(getString(R.string.Urlfile))
        editText.setText("http://")
        alert.setView(editText)
        alert.setPositiveButton(resources.getString(R.string.ok)) { dialog, whichButton -> }
        alert.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, whichButton -> dialog.dismiss() }
        val dialog = alert.create()
        dialog.show()
        val b = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        b.setOnClickListener(View.OnClickListener {
            val checkurl = editText.text.toString()
            var parten: String? = ""
            parten = if (checkurl.contains("http://")) {
                "http://"
            } else {
                "https://"
            }
            val EurlTxt = editText.text.toString().replace(parten!!, "")
            val Eurlsize = EurlTxt.length
            if (Eurlsize == 0) {
                Toast.makeText(this, resources.getString(R.string.error_empty_url), Toast.LENGTH_LONG).show()
            } else {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
                getfilefromurl_volley(editText.text.toString())
                dialog.dismiss()
            }
        })
    }

    /**
     * Touches are blocked with FLAG_NOT_TOUCHABLE while the progress bar shows; every outcome
     * below (empty input, success, exception, error listener) clears the flag again.
     */
    private fun getfilefromurl_volley(urlfile: String) {
        if (pbProcessing != null) {
            pbProcessing!!.visibility = View.VISIBLE
            this@Logo_new.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }
        if (urlfile == "" || urlfile.equals("http://", ignoreCase = true)) {
            urlvalid = false
            Toast.makeText(applicationContext, resources.getString(R.string.error1_url), Toast.LENGTH_SHORT).show()
            pbProcessing!!.visibility = View.GONE
            this@Logo_new.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        } else {
            // Everything after the last "/" becomes the local name, including any query string, so
            // a URL ending in pic.png?v=2 later fails isImageType and afterdownload shows the
            // error_upload alert.
            cropfilename = urlfile.substring(urlfile.lastIndexOf("/") + 1)
            Utils.Loge("UrlImport", "cropfilename$cropfilename")
            Utils.Loge("UrlImport", "namefile$urlfile")
            val file: File = File(Constant.LocalFiles, cropfilename)
            // Any existing file of that name is deleted and recreated empty before the request,
            // and the success listener then writes the body into it.
            if (!file.exists()) {
                try {
                    file.createNewFile()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            } else {
                file.delete()
                try {
                    file.createNewFile()
                } catch (e1: IOException) {
                    e1.printStackTrace()
                }
            }
            Utils.Loge("Create Function", "--Store path  $file")
            // The body arrives as bytes and is written as-is. Volley delivers listeners on the
            // main thread, which is why the UI is updated directly inside them.
            val request = InputStreamVolleyRequest(Constant.Get, urlfile, Response.Listener { response ->
                if (pbProcessing != null) {
                    pbProcessing!!.visibility = View.GONE
                    this@Logo_new.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                }
                try {
                    // With a null response, urlvalid keeps whatever value it had and afterdownload
                    // still runs.
                    if (response != null) {
                        val downloadedName = cropfilename
                        val fos = FileOutputStream(file)
                        fos.write(response)
                        fos.close()
                        urlvalid = true
                        Toast.makeText(applicationContext, resources.getString(R.string.done_downloading), Toast.LENGTH_LONG).show()
                    }
                    urlvalid = urlvalid
                    afterdownload()
                } catch (e: Exception) {
                    Utils.Loge("KEY_ERROR", "UNABLE TO DOWNLOAD FILE")
                    urlvalid = false
                    Toast.makeText(applicationContext, resources.getString(R.string.error1_url), Toast.LENGTH_SHORT).show()
                    pbProcessing!!.visibility = View.GONE
                    this@Logo_new.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error ->
                urlvalid = false
                if (pbProcessing != null) {
                    pbProcessing!!.visibility = View.GONE
                    this@Logo_new.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                }
                Toast.makeText(applicationContext, resources.getString(R.string.invalid_data), Toast.LENGTH_LONG).show()
                error.printStackTrace()
            }, null)
            // The request is queued on the shared ApplicationController queue; the safe call skips
            // it when getInstance returns null.
            val objectController = ApplicationController.getInstance()
            objectController?.addToRequestQueue(request)
        }
    }

    private fun dropbox() {
        // connect to dropbox
        Utils.Loge("Logo", "dropbox")
        // When hasToken returns true the account dialog is offered (online only); when it returns
        // false, dropbo is set and sign-in starts, and onResume picks up the token after
        // returning.
        val hasNotToken = `fun`!!.hasToken(this@Logo_new)
        if (hasNotToken) {
            if (cic!!.CheckInternet()) {
                LoginAnotherAccount("dropbox")
            } else {
                Toast.makeText(applicationContext, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        } else {
            dropbo = true
            Auth.startOAuth2Authentication(this@Logo_new, "YOUR_DROPBOX_APP_KEY")
        }
    }

    /**
     * Generic error dialog with the Oops title and a single OK button.
     */
    fun AlertShow2(msg: String?) {
        val ab = AlertDialog.Builder(this@Logo_new)
        ab.setTitle(resources.getString(R.string.Oops))
        ab.setMessage(msg)
                .setPositiveButton(getString(R.string.ok)) { dialog, id -> dialog.dismiss() }
        val alert = ab.create()
        alert.show()
    }

    /**
     * Only PICK_UPLOAD_FILE is handled here: polling stops, the button goes back to clear, and a
     * received computer image is sent to AB; any exception in that step is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Utils.Loge("Logo", "onActivityResult")
        if (requestCode == PICK_UPLOAD_FILE) {
            isUploading = false
            clear!!.text = resources.getString(R.string.clear)
            try {
                if (!pcImagePath.equals("", ignoreCase = true) && isImageType(pcImagePath)) {
                    val extras = Bundle()
                    extras.putString("imgname", pcImagePath)
                    extras.putString("ClassName", "Logo")
                    val i = Intent(this, AB::class.java)
                    i.putExtras(extras)
                    adjustBlackWhiteLauncher.launch(i)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Looks up the _data column with managedQuery and returns null when no cursor comes back; the
     * first row's value is returned otherwise.
     */
    fun getRealPathFromURI(contentUri: Uri?): String? {
        Utils.Loge("Logo", "getRealPathFromURI")
        val cursor = managedQuery(contentUri, arrayOf("_data"), null, null, null) ?: return null
        val columnIndex = cursor.getColumnIndexOrThrow("_data")
        cursor.moveToFirst()
        return cursor.getString(columnIndex)
    }

    //polls for a file uploaded from the PC while the upload dialog is active.
    private fun UpdateLogo() {
        Utils.Loge("Logo", "UpdateLogo")
        isUploading = true
        val mHandler = Handler(Looper.getMainLooper())
        object : Thread() {
            override fun run() {
                while (isUploading) {
                    try {
                        if (HttpFileHandler.File_upload_name.length > 0) {
                            mHandler.post(mUpdateResults)
                            sleep(10000)
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                }
            }
        }.start()
    }

    /**
     * One shared Runnable is posted for every detected upload.
     */
    val mUpdateResults = Runnable { updateResultsInUi() }

    //UI thread for updating importing file from Pc Scanner.
    private fun updateResultsInUi() {
        Utils.Loge("TAG", "UPDATE RESULT UI")
        try {
            val temfilepath = HttpFileHandler.File_upload_name!!
            val finalfilename = temfilepath.substring(temfilepath.lastIndexOf(".") + 1)
            if (temfilepath.equals("", ignoreCase = true)) {
                pcImagePath = ""
            } else {
                pcImagePath = temfilepath
                if ((finalfilename.equals("png", ignoreCase = true)) || (finalfilename.equals("jpg", ignoreCase = true)) || (finalfilename.equals("bmp", ignoreCase = true)) || (finalfilename.equals("jpeg", ignoreCase = true))) {
                    if (alertDialog != null) {
                        if (alertDialog!!.isShowing) {
                            alertDialog!!.dismiss()
                        }
                    }
                    clear!!.text = resources.getString(R.string.clear)
                    Constant.is_logo = true
                    val extras = Bundle()
                    extras.putString("imgname", pcImagePath)
                    extras.putString("ClassName", "Logo")
                    val i = Intent(this, AB::class.java)
                    i.putExtras(extras)
                    adjustBlackWhitePcLauncher.launch(i)
                } else {
                    if (alertDialog != null) {
                        if (alertDialog!!.isShowing) {
                            alertDialog!!.dismiss()
                        }
                    }
                    Toast.makeText(applicationContext, resources.getString(R.string.file_notsupo), Toast.LENGTH_LONG).show()
                }
                HttpFileHandler.File_upload_name = ""
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Ends the computer-upload session after AB returns: the web service and polling stop before
     * the success message with the file name is shown.
     */
    private fun showalert(filename: String) {
        //when import file from pc scanner the alert showed in this method.
        isRunning = false
        stopService(Intent(this, WebService::class.java))
        isUploading = false
        val ab = AlertDialog.Builder(this)
        val message = resources.getString(R.string.successfully_imported)
        ab.setMessage("$message $filename")
                .setPositiveButton("ok") { dialog, id -> dialog.dismiss() }
        val alert = ab.create()
        alert.show()
    }

    /**
     * Clears any earlier upload name before the web service starts, so only a new file is picked
     * up by the polling thread; UiTemplate.uiTemplate is nulled before a new UiTemplate is built
     * with this activity.
     */
    private fun uploadDialog() {
        //importing showing file PCSCANNER in dialog box.
        var message: String
        isRunning = true
        HttpFileHandler.File_upload_name = ""
        UiTemplate.uiTemplate = null
        UiTemplate(this)
        // the web page takes a file here (a fax download to a computer leaves it false)
        Constant.UploadORDownload = true
        // Because the flag is assigned true just above, this check picks the upload title and
        // message here.
        if (Constant.UploadORDownload) {
            dialog_title = getString(R.string.TextUploadHeading)
            message = getString(R.string.TextUpload)
            btn_title = getString(R.string.Stopservice_up)
        } else {
            dialog_title = getString(R.string.TextDownloadHeading)
            message = getString(R.string.TextDownload)
            btn_title = getString(R.string.Stopservice_up)
        }
        var networkList = false
        try {
            try {
                val en = NetworkInterface.getNetworkInterfaces()
                while (en.hasMoreElements()) {
                    val intf: NetworkInterface = en.nextElement()
                    val enumIpAddr = intf.inetAddresses
                    while (enumIpAddr.hasMoreElements()) {
                        val inetAddress = enumIpAddr.nextElement()
                        if (!inetAddress.isLoopbackAddress && !inetAddress.isLinkLocalAddress &&
                                inetAddress.isSiteLocalAddress) {
                            message = """
                                $message
                                
                                http://${inetAddress.hostAddress}:8888
                                """.trimIndent()
                            networkList = true
                        }
                    }
                }
            } catch (ex: SocketException) {
                Utils.Loge("LOG_TAG", ex.toString())
            }
            // The web service is started even when no address was found; the dialog then shows
            // only the no_network text.
            startService(Intent(this@Logo_new, WebService::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var msg = ""
        if (!networkList) {
            msg = """
                
                ${resources.getString(R.string.no_network)}
                """.trimIndent()
        } else {
            msg = message
        }
        val ab = AlertDialog.Builder(this)
        ab.setTitle(dialog_title)
                .setMessage(msg)
                .setOnDismissListener { isUploading = false; stopService(Intent(this@Logo_new, WebService::class.java)) }
                .setPositiveButton(btn_title) { dialog, id ->
                    dialog.dismiss()
                    isRunning = false
                    stopService(Intent(this@Logo_new, WebService::class.java))
                    isUploading = false
                    try {
                        //here upload file displaying and check it is png or jpg file.
                        if (!pcImagePath.equals("", ignoreCase = true) && (isImageType(pcImagePath))) {
                            val extras = Bundle()
                            extras.putString("imgname", pcImagePath)
                            extras.putString("ClassName", "Logo")
                            val i = Intent(this, AB::class.java)
                            i.putExtras(extras)
                            adjustBlackWhiteLauncher.launch(i)
                        }
                    } catch (e: Exception) {
                    }
                }
        alertDialog = ab.create()
        alertDialog!!.show()
    }

    /**
     * The extension is taken from the last dot onward and compared ignoring case: a path ending in
     * logo.PNG gives .PNG and true, and a path like dir.v2/file gives .v2/file and false. A dot at
     * index 0 returns false, and a null path throws from the !! operator.
     */
    fun isImageType(path: String?): Boolean {
        //a path or link has png or jpg file or not checking method.
        if (path!!.lastIndexOf(".") > 0) {
            val finalfilename = path.substring(path.lastIndexOf("."))
            Utils.Loge("Logo", "isImageType fileType $finalfilename")
            if ((finalfilename.equals(".jpg", ignoreCase = true))
                    || (finalfilename.equals(".bmp", ignoreCase = true))
                    || (finalfilename.equals(".jpeg", ignoreCase = true))
                    || (finalfilename.equals(".png", ignoreCase = true))) { //a image with type.bmp,png,jpg,jpeg.
                return true
            }
        }
        return false
    }

    /**
     * With a valid download, an image goes to AB; any other type, or a failed download, shows the
     * saved logo.png path instead, with error_upload or error_select as the alert.
     */
    private fun afterdownload() {
        if (urlvalid) {
            localFileName = Constant.LocalFiles + cropfilename
            Utils.Loge("UrlImport", "PostExecute localFileName$localFileName")
            if (localFileName!!.isNotEmpty()) {
                if (isImageType(localFileName)) {
                    val extras = Bundle()
                    extras.putString("imgname", localFileName)
                    extras.putString("ClassName", "Logo")
                    val i = Intent(this@Logo_new, AB::class.java)
                    i.putExtras(extras)
                    adjustBlackWhiteLauncher.launch(i)
                } else {
                    localFileName = Constant.LocalFiles + "logo.png"
                    if (localFileName!!.isNotEmpty()) {
                        advance_image!!.setImage(ImageSource.uri(localFileName!!))
                        `fun`!!.alert(getString(R.string.error), getString(R.string.error_upload)) // Alert due error of file type.
                    }
                }
            }
        } else {
            localFileName = Constant.LocalFiles + "logo.png"
            if (localFileName!!.isNotEmpty()) {
                advance_image!!.setImage(ImageSource.uri(localFileName!!))
                `fun`!!.alert(getString(R.string.error), getString(R.string.error_select)) // Alert due error of file not exist.
            }
        }
    }

    /**
     * The dialog cannot be dismissed by touching outside it, but the key listener lets Back close
     * it. Unlink clears the stored keys and sets dropbo so the next onResume deals with Dropbox;
     * Documents opens the Dropbox file list by class name.
     */
    private fun LoginAnotherAccount(types: String) {
        //import file from dropbox account.
        Utils.Loge("Logo", "LoginAnotherAccount")
        val builder = AlertDialog.Builder(this@Logo_new)
        builder.setTitle(resources.getString(R.string.dbaccount))
        //not to cancel partially.
        builder.setCancelable(false)
        builder.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //dismiss the alert on back.
                dialog.dismiss()
                return@setOnKeyListener true
            }
            false
        }
        builder.setMessage(resources.getString(R.string.dbact))
        builder.setNegativeButton(resources.getString(R.string.unlink)) { dialog, which ->
            dialog.dismiss()
            val drop_extras = Bundle()
            drop_extras.putString("ClassName", "Details")
            val drop_intent = Intent()
            logOut()
            dropbo = true // true then redirect user to oauth login page.
        }

        //import a file and use it logo_image.
        builder.setPositiveButton(resources.getString(R.string.documents)) { dialog, which ->
            dialog.dismiss()
            val extras = Bundle()
            extras.putString("ClassName", "Logo")
            val intent = Intent()
            intent.setClassName("fax.app", "fax.app.dropbox.FilesActivity")
            intent.putExtras(extras)
            pickDropBoxImageLauncher.launch(intent)
        }
        val dialog = builder.create()
        // display dialog
        dialog.show()
        // The buttons are only available after show(), so their colours are set afterwards, with
        // null checks.
        val nbutton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        val pbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        if (nbutton != null) {
            nbutton.setTextColor(ContextCompat.getColor(applicationContext, R.color.nav_color))
        }
        if (pbutton != null) {
            pbutton.setTextColor(ContextCompat.getColor(applicationContext, R.color.green))
        }
    }

    private fun logOut() {
        Utils.Loge("Logo", "logOut")
        // Clear our stored keys
        clearKeys()
    }

    /**
     * Clears both the whole "prefs" file (which also holds ACCESS_KEY and ACCESS_SECRET) and the
     * "dropbox-sample" file where onResume caches the token, committing each synchronously.
     */
    private fun clearKeys() {
        Utils.Loge("Logo", "clearKeys")
        val accountPrefs = getSharedPreferences("prefs", 0)
        val sp = getSharedPreferences("dropbox-sample", MODE_PRIVATE)
        val editor = accountPrefs.edit()
        editor.clear()
        editor.commit()
        val editor1 = sp.edit()
        editor1.clear()
        editor1.commit()
    }

    /**
     * Returns key and secret as a two-element array only when both are stored, null otherwise.
     */
    fun getKeys(): Array<String>? {
        Utils.Loge("Logo", "getKeys")
        val prefs = getSharedPreferences("prefs", MODE_PRIVATE)
        val key = prefs.getString("ACCESS_KEY", null)
        val secret = prefs.getString("ACCESS_SECRET", null)
        if (key != null && secret != null) {
            val ret = arrayOf(key, secret)
            return ret
        } else {
            return null
        }
    }

    fun getPath(context: Context, uri: Uri?): String? {
        //from Google Drive or Box, etc
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // For external storage an id such as primary:Pictures/a.png becomes the external
            // storage directory plus /Pictures/a.png. For another volume, with /storage/emulated/0
            // as the external directory, the first segment "storage" is kept, giving
            // /storage/<volume>/Pictures/a.png. An id with no colon makes split[1] throw.
            return if (isExternalStorageDocument(uri)) { // ExternalStorageProvider
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                val fullPath: String

                fullPath = if ("primary".equals(type, ignoreCase = true)) {
                    Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                } else {
                    val readFolder = Environment.getExternalStorageDirectory().toString()
                            .substring(1, Environment.getExternalStorageDirectory().toString()
                                    .lastIndexOf("/"))
                    "/" + readFolder.split("/").toTypedArray()[0] + "/" + type + "/" + split[1]
                }
                fullPath
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                // The downloads document id is parsed as a Long, so a non-numeric id throws
                // NumberFormatException to the caller.
                val id = DocumentsContract.getDocumentId(uri)
                val contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                getDataColumn(context, contentUri, null, null)
            } else if (isMediaDocument(uri)) { // MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":").toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                // An id such as image:42 selects the images table with _id=42. The document type
                // maps to Downloads only from API 29; any other type leaves contentUri null, which
                // getDataColumn rejects with its !! operator.
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                } else if ("document" == type && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(
                        split[1])
                getDataColumn(context, contentUri, selection, selectionArgs)
            } else if (isDriveDocument(uri)) {
                // Drive documents and other content documents are copied into Constant.LocalFiles
                // by downdata, and that copy's path is returned.
                downdata(this, uri)
            } else if ("content".equals(uri!!.scheme, ignoreCase = true)) {
                downdata(this, uri)
            } else {
                ""
            }
        } else if ("content".equals(uri!!.scheme, ignoreCase = true)) { // MediaStore (and general)
            // Outside document URIs, Google Photos returns its last path segment, the Dropbox
            // cache is copied through downdata, and anything else is resolved through the _data
            // column.
            return if (isGooglePhotosUri(uri)) uri.lastPathSegment else {
                if (isDropboxDocument(uri)) {
                    downdata(this, uri)
                } else {
                    getDataColumn(context, uri, null, null)
                }
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) { // File
            return uri.path
        }
        // Any other scheme gives an empty string rather than null.
        return ""
    }

    /**
     * The file name comes from DISPLAY_NAME when the resolver knows the MIME type, and otherwise
     * from getPath or the URI text. The content is then copied to Constant.LocalFiles plus that
     * name, and that path is returned even if the copy failed. FileOutputStream truncates, so a
     * file with the same name is overwritten.
     */
    fun downdata(context1: Context, uri: Uri?): String {
        var filePath: String? = null
        var Filename = ""
        val cR = context1.contentResolver
        val type = cR.getType(uri!!)
        if ((type == null)) { //from dropbox and other
            filePath = getPath(context1, uri)
            if ((filePath == null)) {
                filePath = uri.toString()
                val simpleFilePath = FilenameUtils.getName(filePath)
                Filename = simpleFilePath
            } else {
                val file = File(filePath)
                Filename = file.name
            }
        } else {
            val returnCursor = context1.contentResolver.query(uri, null, null, null, null)
            val nameIndex = returnCursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
            returnCursor.moveToFirst()
            Filename = FilenameUtils.getName(returnCursor.getString(nameIndex))
            val size = returnCursor.getLong(sizeIndex).toString()
        }
        val dir = context1.getExternalFilesDir(null)
        val destnFilePath = Constant.LocalFiles
        try {
            val destinationfile = File("$destnFilePath/$Filename")
            copyFileStream(destinationfile, uri, context1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        filePath = destnFilePath + "/" + Filename
        return filePath!!
    }

    companion object {
        private const val PICK_FILE_OR_DIRECTORY = 2
        private const val PICK_Drive_FILE = 5
        private const val PICK_UPLOAD_FILE = 3
        private const val PICK_DROPBOX_IMAGE = 10
        private const val PICK_DOC_SCANNER_FILE = 13
        const val ADJUST_BLACK_WHITE_PC = 101
        const val ADJUST_BLACK_WHITE = 101
        private const val CROP_IMAGE = 1

        /**
         * Set before starting Dropbox sign-in or after unlinking, and read and cleared in
         * onResume; being in the companion object, it outlives a single activity instance.
         */
        var dropbo = false

        /*getting file select from activity */
        fun getDataColumn(context: Context, uri: Uri?, selection: String?,
                          selectionArgs: Array<String>?): String? {

            // Queries only the _data column and returns its value from the first row, or null when
            // the cursor is null or empty; the cursor is closed in every case by the finally
            // block.
            var cursor: Cursor? = null
            val column = "_data"
            val projection = arrayOf(
                    column
            )
            try {
                cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndexOrThrow(column)
                    val temp = cursor.getString(index)
                    return temp
                }
            } finally {
                cursor?.close()
            }
            return null
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        fun isExternalStorageDocument(uri: Uri?): Boolean {
            return "com.android.externalstorage.documents" == uri!!.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is DownloadsProvider.
         */
        fun isDownloadsDocument(uri: Uri?): Boolean {
            return "com.android.providers.downloads.documents" == uri!!.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is MediaProvider.
         */
        fun isMediaDocument(uri: Uri?): Boolean {
            return "com.android.providers.media.documents" == uri!!.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is the Google Drive storage provider.
         */
        fun isDriveDocument(uri: Uri?): Boolean {
            return "com.google.android.apps.docs.storage" == uri!!.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is the Google Drive storage provider.
         */
        fun isBoxDocument(uri: Uri): Boolean {
            return "com.google.android.apps.docs.storage" == uri.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is the Dropbox file cache.
         */
        fun isDropboxDocument(uri: Uri?): Boolean {
            return "com.dropbox.android.FileCache" == uri!!.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is Google Photos.
         */
        fun isGooglePhotosUri(uri: Uri?): Boolean {
            return "com.google.android.apps.photos.content" == uri!!.authority
        }

        /**
         * Copies in 1 KB chunks until read returns -1 at the end of the stream; exceptions during
         * the copy are printed rather than rethrown, and both streams are closed in finally.
         */
        @Throws(IOException::class)
        private fun copyFileStream(dest: File, uri: Uri?, context: Context) {
            var `is`: InputStream? = null
            var os: OutputStream? = null
            try {
                `is` = context.contentResolver.openInputStream(uri!!)
                os = FileOutputStream(dest)
                val buffer = ByteArray(1024)
                var length: Int
                while (`is`!!.read(buffer).also { length = it } > 0) {
                    os.write(buffer, 0, length)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                `is`!!.close()
                os!!.close()
            }
        }

        /**
         * Set true when the upload dialog opens and false when its OK button is pressed or
         * showalert runs.
         */
        var isRunning = true
    }

    /**
     * Launchers are created as property initializers, so they are registered while the activity is
     * constructed, before it is started, as registerForActivityResult requires. This one ignores
     * the result code and accepts a result only when filetype, with its leading dot, is one of the
     * four image extensions.
     */
    private val pickFileOrDirectoryLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if ((result.data) != null) {
                var filepath: String? = result.data!!.getStringExtra("filepath")
                var filename: String? = result.data!!.getStringExtra("filename")
                var filetype: String? = result.data!!.getStringExtra("filetype")
                if ((filetype.equals(".jpg", ignoreCase = true)) || (filetype.equals(".bmp", ignoreCase = true)) || (filetype.equals(".jpeg", ignoreCase = true)) || (filetype.equals(".png", ignoreCase = true))) {
                    localFileName = "$filepath/$filename"
                    if (isImageType(localFileName)) {
                        val extras = Bundle()
                        extras.putString("imgname", localFileName)
                        extras.putString("ClassName", "Logo")
                        val i = Intent(this, AB::class.java)
                        i.putExtras(extras)
                        adjustBlackWhiteLauncher.launch(i)
                    }
                }
            }
        }


    /**
     * Every path below resolves the picked URI through getPath and getValidPath, so AB usually
     * receives a copy inside Constant.LocalFiles. A type outside the four image extensions returns
     * without any message, and exceptions anywhere are printed.
     */
    private val cropImageLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            try {
                if ((result.data) != null) {
                    val intent = result.data
                    // image chosen from the gallery
                    var selectedImage = intent!!.data
                    var selectedImagePath = getPath(this@Logo_new, selectedImage)
                    // The getPath result is replaced by the path of the copy that downdata makes.
                    selectedImagePath = getValidPath(selectedImagePath, selectedImage)
                    Utils.Loge("Lgog", " File path ---selectedImagePath $selectedImagePath")
                    if (selectedImagePath == null) {
                        selectedImagePath = selectedImage!!.path
                    }
                    Utils.Loge("Gallery", " selectedImage $selectedImagePath")
                    val filePathColumn = arrayOf(
                            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME)

                    // The cursor is queried with the original URI before the gallery3d authority
                    // is rewritten below, so the rewrite only affects the later getPath calls and
                    // prefix checks.
                    val cursor = contentResolver.query(selectedImage!!, filePathColumn,
                            null, null, null)
                    // old gallery3d provider URIs are mapped to the Google gallery authority
                    if ((selectedImage.toString()).startsWith("content://com.android.gallery3d.provider")) {
                        selectedImage = Uri.parse((selectedImage.toString()).replace("com.android.gallery3d", "com.google.android.gallery3d"))
                    }

                    if (cursor == null) {
                        if (selectedImage != null && (selectedImage.toString()).isNotEmpty()) {
                            var filepath = getPath(this@Logo_new, selectedImage)
                            filepath = getValidPath(filepath, selectedImage)
                            var fileType: String? = null
                            if ((filepath != null)) {
                                fileType = filepath.substring(selectedImagePath!!.lastIndexOf("."))
                            }
                            Utils.Loge("Lgog", "else if File path ---$filepath")
                            if (!fileType.equals(".jpg", ignoreCase = true) && !fileType.equals(".bmp", ignoreCase = true) && !fileType.equals(".jpeg", ignoreCase = true) && !fileType.equals(".png", ignoreCase = true)) {
                                return@registerForActivityResult
                            }
                            val extras = Bundle()
                            extras.putString("imgname", filepath)
                            extras.putString("ClassName", "Logo")
                            val i = Intent(this@Logo_new, AB::class.java)
                            i.putExtras(extras)
                            adjustBlackWhiteLauncher.launch(i)
                        }
                    } else {
                        cursor.moveToFirst()
                        val columnIndex = cursor
                                .getColumnIndex(filePathColumn[0])
                        // For gallery3d URIs the image is used only when the cursor has a
                        // DISPLAY_NAME column; otherwise nothing is launched.
                        if ((selectedImage.toString()).startsWith("content://com.google.android.gallery3d")
                                || (selectedImage.toString()).startsWith("content://com.sec.android.gallery3d") || (selectedImage.toString()).contains("gallery3d.provider")) {
                            if ((cursor.getColumnIndex(filePathColumn[1])) != -1) {
                                var filepath = getPath(this@Logo_new, selectedImage)
                                filepath = getValidPath(filepath, selectedImage)
                                val fileType = filepath!!.substring(selectedImagePath!!.lastIndexOf("."))
                                Utils.Loge("Lgog", " File path ---$filepath")
                                if (!fileType.equals(".jpg", ignoreCase = true) && !fileType.equals(".bmp", ignoreCase = true) && !fileType.equals(".jpeg", ignoreCase = true) && !fileType.equals(".png", ignoreCase = true)) {
                                    return@registerForActivityResult
                                }
                                val extras = Bundle()
                                extras.putString("imgname", filepath)
                                extras.putString("ClassName", "Logo")
                                val i = Intent(this@Logo_new, AB::class.java)
                                i.putExtras(extras)
                                adjustBlackWhiteLauncher.launch(i)
                            }
                        } else {
                            try {
                                // A null _data value falls back to the URI text. If that names an
                                // existing file, the copied path is used; otherwise a non-http URI
                                // path is sent to AB as the URI string itself.
                                var the_image = cursor.getString(columnIndex)
                                if (the_image == null) {
                                    the_image = selectedImage.toString()
                                }
                                Utils.Loge("Gallery", " the_image $the_image")
                                cursor.close()
                                if (StringUtils.isNotEmpty(the_image)) {
                                    if (File(the_image).exists()) {
                                        var filepath = getPath(this@Logo_new, selectedImage)
                                        filepath = getValidPath(filepath, selectedImage)
                                        val fileType = filepath!!.substring(selectedImagePath!!.lastIndexOf("."))
                                        Utils.Loge("Lgog", "else File path ---$filepath")
                                        if (!fileType.equals(".jpg", ignoreCase = true) && !fileType.equals(".bmp", ignoreCase = true) && !fileType.equals(".jpeg", ignoreCase = true) && !fileType.equals(".png", ignoreCase = true)) {
                                            return@registerForActivityResult
                                        }
                                        val extras = Bundle()
                                        extras.putString("imgname", filepath)
                                        extras.putString("ClassName", "Logo")
                                        val i = Intent(this@Logo_new, AB::class.java)
                                        i.putExtras(extras)
                                        adjustBlackWhiteLauncher.launch(i)
                                    } else {
                                        val path = selectedImage!!.path
                                        if (!path!!.contains("http")) {
                                            val extras = Bundle()
                                            extras.putString("imgname", selectedImage.toString())
                                            extras.putString("ClassName", "Logo")
                                            val i = Intent(this@Logo_new, AB::class.java)
                                            i.putExtras(extras)
                                            adjustBlackWhiteLauncher.launch(i)
                                        } else {
                                            if (selectedImagePath == null) {
                                                return@registerForActivityResult
                                            }
                                            if (selectedImagePath.length > 0) {
                                                try {
                                                    // When the path holds no "https", indexOf returns -1
                                                    // and substring throws; the empty catch then leaves
                                                    // the picture unused.
                                                    selectedImagePath = selectedImagePath.substring(selectedImagePath.indexOf("https"), selectedImagePath.length)
                                                    Utils.Loge("Gallery", " the_image: first extract: $selectedImagePath")
                                                    if (selectedImagePath.contains("/ACTUAL")) {
                                                        selectedImagePath = selectedImagePath.replace("/ACTUAL", "")
                                                    }
                                                    selectedImagePath = URLDecoder.decode(selectedImagePath, "UTF-8")
                                                    val extras = Bundle()
                                                    extras.putString("imgname", selectedImage.toString())
                                                    extras.putString("ClassName", "Logo")
                                                    val i = Intent(this@Logo_new, AB::class.java)
                                                    i.putExtras(extras)
                                                    adjustBlackWhiteLauncher.launch(i)
                                                } catch (e: Exception) {
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // An empty value gets an alert without a title, because the
                                    // heading is "Message".
                                    alert("Message", resources.getString(R.string.invalid_file2))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

    /**
     * The result comes from downdata alone: the path of a copy in Constant.LocalFiles, whatever
     * filePath was passed in.
     */
    private fun getValidPath(filePath: String?, uri: Uri?): String {
        var filePath = filePath
        filePath = downdata(this@Logo_new, uri)
        return filePath
    }

    /**
     * On RESULT_OK the path is read from FromgoogleDrive.File_PATH rather than from the result
     * intent; a null path throws at the !! operator and is only printed.
     */
    private val pickDriveFileLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                localFileName = FromgoogleDrive.File_PATH
                try {
                    if (localFileName!!.isNotEmpty() && (isImageType(localFileName))) {
                        val extras = Bundle()
                        extras.putString("imgname", localFileName)
                        extras.putString("ClassName", "Logo")
                        val i = Intent(this, AB::class.java)
                        i.putExtras(extras)
                        adjustBlackWhiteLauncher.launch(i)
                    }
                } catch (exception: Exception) {
                    val A = exception.localizedMessage
                    println(A)
                }
            }
        }

    /**
     * On RESULT_OK the path is read from DropConstant.StoreImagePath, and only image types are
     * sent on to AB.
     */
    private val pickDropBoxImageLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                localFileName = DropConstant.StoreImagePath
                if (localFileName!!.isNotEmpty() && (isImageType(localFileName))) {
                    val extras = Bundle()
                    extras.putString("imgname", localFileName)
                    extras.putString("ClassName", "Logo")
                    val i = Intent(this, AB::class.java)
                    i.putExtras(extras)
                    adjustBlackWhiteLauncher.launch(i)
                }
            }
        }

    private val pickDocScannerFileLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                var filepath = result.data!!.getStringExtra("path")
                // The substring keeps the slash, so /a/b/scan.jpg gives /scan.jpg; it is used only
                // in the log, and a path without any slash makes substring(-1) throw.
                var filename = filepath!!.substring((filepath.lastIndexOf("/")))
                Utils.Loge("filename", "filename $filepath $filename")
                if (filepath.isNotEmpty()) {
                    localFileName = filepath
                    Constant.is_logo = true
                    // The scanned file is shown directly without AB; like other imports it is
                    // written to logo.png only by the toolbar save.
                    advance_image!!.setImage(ImageSource.uri(filepath))
                    clear!!.text = resources.getString(R.string.clear)
                }
            }
        }

    /**
     * A non-empty returned "path" is shown and marks the logo as changed; the button turns back to
     * clear so the save step stores it as a logo rather than a cleared state.
     */
    private val adjustBlackWhiteLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                val filepath = result.data!!.getStringExtra("path")
                Utils.Loge("filename_logo", "filename_logo $filepath")
                localFileName = filepath
                if (filepath!!.isNotEmpty()) {
                    Constant.is_logo = true
                    advance_image!!.setImage(ImageSource.uri(filepath))
                    clear!!.text = resources.getString(R.string.clear)
                }
            }
        }

    /**
     * Same as adjustBlackWhiteLauncher, and then showalert reports the name after the last slash
     * (a path ending in /y/pic.png gives pic.png), which also stops the web service and polling.
     */
    private val adjustBlackWhitePcLauncher = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                val filepath = result.data!!.getStringExtra("path")
                Utils.Loge("filename_logo", "filename_logo $filepath")
                localFileName = filepath
                if (filepath!!.isNotEmpty()) {
                    Constant.is_logo = true
                    advance_image!!.setImage(ImageSource.uri(filepath))
                    clear!!.text = resources.getString(R.string.clear)
                    var filename = filepath.substring((filepath.lastIndexOf("/") + 1))
                    showalert(filename)
                }
            }
        }
}
