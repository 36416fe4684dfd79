/*
 * Gets an image from a camera app or a gallery picker, turns the result into a local file path,
 * hands that path to AB, and passes AB's "path" result back to its own caller. onCreate picks the
 * source from the "use" extra. If that extra is neither "camera" nor "photolibrary", it shows a
 * two-item dialog instead. Every launch goes through startActivityForResult, and onActivityResult
 * branches on the request codes CROP_IMAGE1, CAMERA_RESULT and CROP_IMAGE2. For picked images,
 * getPath maps known provider authorities to a path, and downdata copies the content into
 * Constant.LocalFiles and returns the copy's path; the two call each other. State that spans these
 * steps lives in photoFile, mPosition, use and the static selectedImagePath.
 */
package fax.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import fax.app.Utils.Utils
import fax.app.function.CreateFunction
import fax.app.function.ListImportItem
import org.apache.commons.io.FilenameUtils
import org.apache.commons.lang3.StringUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Started for a result. On success it returns RESULT_OK with a "path" extra copied from AB's
 * reply. The dialog's cancel button returns result code 1. Branches that call finish() without
 * setResult leave the caller with RESULT_CANCELED.
 */
class Documentscanner : Activity() {
    /**
     * Created in onCreate before any source is started; every later use dereferences it with !!,
     * so it must not be reset to null.
     */
    var `fun`: CreateFunction? = null
    /**
     * Index tapped in the dialog: 0 for the library and 1 for the camera. It stays 0 until a tap,
     * and a cancelled AB result reads it to decide what to reopen.
     */
    var mPosition = 0
    /**
     * Absolute path of the last file made by createImageFile.
     */
    var currentPhotoPath: String? = null
    /**
     * Target file of the latest camera launch, written by openCamera or dispatchTakePictureIntent
     * and read on CAMERA_RESULT. It starts as a non-null File with an empty path.
     */
    var photoFile: File? = File("")
    /**
     * Source requested by the caller. It is set to "" when missing, so the case-insensitive
     * comparisons below never see null.
     */
    var use: String? = ""
    var bundle: Bundle? = null
    var file_path: File? = null
    /**
     * Content Uri that openCamera hands to the camera as EXTRA_OUTPUT.
     */
    private var mUri: Uri? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The test is true for every API level except 26, so portrait is locked everywhere except
        // on API 26.
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT > 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Only the "use" extra is read; the whole extras bundle is also kept in the bundle field.
        val bundle = intent.extras
        this.bundle=bundle
        if(bundle!=null) {
            use = bundle.getString("use")
        }
        `fun` = CreateFunction(this)
        // StringUtils.isEmpty is true for both null and "", so after this line use is never null.
        if (StringUtils.isEmpty(use)) use = ""
        // "CAMERA" and "camera" match alike. Any other value, including "", shows the chooser
        // dialog.
        if (use.equals("camera", ignoreCase = true)) {
            openCamera()
        } else if (use.equals("photolibrary", ignoreCase = true)) {
            cropImage()
        } else {
            displayAlertpoup()
        }
    }

    private fun openCamera() {
        // If CheckSdcard fails, a toast is shown and the activity finishes without setResult.
        if (`fun`!!.CheckSdcard()) {
            try {
                // The file goes in the root of external storage, named "pic_" plus the current
                // epoch milliseconds plus ".jpg", so names from separate launches differ.
                file_path = File(
                    Environment.getExternalStorageDirectory(), "pic_"
                            + System.currentTimeMillis() + ".jpg"
                )
                val cameraIntent = Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE
                )
                // photoFile must point at the same file the camera writes, because the
                // CAMERA_RESULT branch hands photoFile to AB.
                photoFile = file_path
                // FileProvider.getUriForFile throws IllegalArgumentException if this authority is
                // not configured for the file's location. Only ActivityNotFoundException is caught
                // below.
                mUri = FileProvider.getUriForFile(this, "fax.app.fileprovider", file_path!!)
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
                cameraIntent
                    .putExtra(
                        "android.intent.extra.screenOrientation",
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    )
                // The photo comes back through onActivityResult with CAMERA_RESULT. The image is
                // read from photoFile, not from the returned Intent.
                startActivityForResult(cameraIntent, CAMERA_RESULT)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } else {
            Toast.makeText(
                applicationContext,
                this.resources
                    .getString(R.string.sdcard_not),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    private fun displayAlertpoup() {
        // items and icons must be assigned before ListImportItem is built. Their order matches the
        // positions 0 and 1 handled in the click listener.
        items = arrayOf(resources.getString(R.string.library), resources.getString(R.string.camera))
        icons = intArrayOf(R.drawable.icon_photogallery, R.drawable.icon_camera)
        Utils.Loge("Details", "displayAlertPopup")
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.DocScan))
        builder.setAdapter(
            ListImportItem(applicationContext, items, icons)
        ) { di, which ->
            di.dismiss()
            // The choice is stored so that a cancelled AB result can reopen the same source.
            mPosition = which
            when (mPosition) {
                0 -> {
                    di.dismiss()
                    cropImage()
                }

                1 -> {
                    di.dismiss()
                    // The dialog's camera option uses dispatchTakePictureIntent, not openCamera.
                    // That stores the photo under getExternalFilesDir and uses a different
                    // FileProvider authority.
                    if (`fun`!!.CheckSdcard()) {
                        try {
                            dispatchTakePictureIntent()
                        } catch (e: ActivityNotFoundException) {
                            e.printStackTrace()
                        }
                    } else {
                        Toast.makeText(
                            applicationContext, this.resources
                                .getString(R.string.sdcard_not),
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }
            }
        }
        // Cancelling the dialog returns result code 1, not RESULT_CANCELED.
        builder.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { di, i ->
            di.dismiss()
            setResult(1)
            finish()
        }
        builder.show()
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // getExternalFilesDir can return null. createTempFile then falls back to the JVM's default
        // temporary directory.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        // Remember the file's absolute path
        currentPhotoPath = image.absolutePath
        // currentPhotoPath has already been updated as a side effect by the time the file is
        // returned.
        return image
    }

    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            try {
                // photoFile changes only when createImageFile succeeds. On IOException it keeps
                // its previous value.
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                Utils.Loge("DocumentScanner", ex.message)
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // This authority differs from the one used in openCamera. Each must be declared
                // for the directory its file lives in.
                val photoURI = FileProvider.getUriForFile(
                    this, "com.example.android.fileprovider.fax.app",
                    photoFile!!
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, CAMERA_RESULT)
            }
        }
    }

    fun cropImage() {
        if (`fun`!!.CheckSdcard()) {
            try {
                val intent = Intent(
                    Intent.ACTION_PICK
                )
                intent.type = "image/*"
                // EXTRA_LOCAL_ONLY asks the picker to offer only data already on the device.
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                // The chosen item returns through onActivityResult with CROP_IMAGE1.
                startActivityForResult(intent, CROP_IMAGE1)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed start is retried once with an identical intent. A second failure shows
                // a toast and leaves the activity open without finishing.
                try {
                    val intent = Intent(
                        Intent.ACTION_PICK
                    )
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                    startActivityForResult(intent, CROP_IMAGE1)
                } catch (e1: Exception) {
                    Toast.makeText(this, "No gallary found", Toast.LENGTH_SHORT).show()
                    e1.printStackTrace()
                }
            }
        } else {
            Toast.makeText(
                applicationContext, resources
                    .getString(R.string.sdcard_not),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }

    /**
     * Reads the _data column of the first row. managedQuery ties the cursor to this activity's
     * lifecycle. A null cursor gives null. An empty cursor makes moveToFirst false, and getString
     * then fails.
     */
    fun getRealPathFromURI(contentUri: Uri): String? {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = managedQuery(contentUri, proj, null, null, null)
            ?: return null
        val column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }

    /**
     * Same lookup as getRealPathFromURI but with no null branch, so a null cursor raises an
     * exception here.
     */
    fun getPath(uri: Uri): String {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = managedQuery(uri, projection, null, null, null)
        val column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index)
    }

    /**
     * Routes each result by request code. CROP_IMAGE1 is a gallery pick, CAMERA_RESULT a capture,
     * and CROP_IMAGE2 the reply from AB.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // AB's reply. RESULT_OK relays its "path" extra; any other code reopens a source.
        if (requestCode == CROP_IMAGE2) {
            if (resultCode == RESULT_OK) {
                var filename: String? = null
                if (data != null) filename = data.getStringExtra("path")
                Utils.Loge("filename", "filename $filename")
                // A non-empty path is passed up with RESULT_OK, and an empty string gives
                // RESULT_CANCELED.
                if (filename!!.length > 0) {
                    val intent = Intent()
                    intent.putExtra("path", filename)
                    setResult(RESULT_OK, intent)
                    finish()
                } else {
                    setResult(RESULT_CANCELED)
                    finish()
                }
            } else {
                // The "use" extra takes priority, then the dialog choice. For example, with use ""
                // and mPosition 1, cancelling AB calls openCamera, even though the dialog first
                // used dispatchTakePictureIntent.
                if (use.equals("camera", ignoreCase = true)) openCamera() else if (use.equals("photolibrary", true)) cropImage() else {
                    if (mPosition == 1) openCamera() else if (mPosition == 0) cropImage() else {
                        setResult(RESULT_CANCELED)
                        finish()
                    }
                }
            }
        } else if (requestCode == CROP_IMAGE1) {
            if (data != null) {
                var dataPath = data.data
                if (dataPath != null) {
                    // getValidPath copies the content through downdata, so selectedImagePath ends
                    // up as "<LocalFiles>/<name>". The first getPath result is overwritten.
                    selectedImagePath = getPath(this, dataPath)
                    selectedImagePath = getValidPath(selectedImagePath, dataPath)
                    if (selectedImagePath == null) {
                        // Falls back to the Uri's own path when no other path was set.
                        selectedImagePath = dataPath.path
                    }
                    val column = arrayOf(MediaStore.Images.Media.DATA, MediaStore.MediaColumns.DISPLAY_NAME)
                    // The query runs on the Uri as returned, before the gallery3d rewrite below.
                    // csr may be null when the provider returns no cursor.
                    val csr = contentResolver.query(dataPath, column, null, null, null)
                    if (dataPath.toString().startsWith("content://com.android.gallery3d.provider")) {
                        // use the com.google provider, not the com.android provider.
                        dataPath = Uri.parse(
                            dataPath.toString().replace(
                                "com.android.gallery3d",
                                "com.google.android.gallery3d"
                            )
                        )
                    }
                    if (csr != null) {
                        csr.moveToFirst()
                        val index = csr.getColumnIndex(MediaStore.MediaColumns.DATA)
                        // Gallery-style providers are matched by prefix or by the
                        // "gallery3d.provider" substring, and skip the _data lookup.
                        if (dataPath.toString()
                                .startsWith("content://com.google.android.gallery3d")
                            || dataPath.toString().startsWith("content://com.sec.android.gallery3d")
                            || dataPath.toString().contains("gallery3d.provider")
                        ) {
                            // When the cursor has no DISPLAY_NAME column, this branch neither
                            // launches AB nor finishes.
                            if (csr.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME) != -1) {
                                // This calls downdata again, so the content is copied a second
                                // time to the same local path.
                                val filePathseach = getValidPath(getPath(this, dataPath), dataPath)
                                // The suffix starts at the last '.' of selectedImagePath. Both
                                // strings come from downdata for the same Uri. For example,
                                // "<LocalFiles>/scan.PNG" gives ".PNG", which passes the
                                // case-insensitive check. A name without '.' gives index -1, and
                                // substring throws.
                                val imgformat = filePathseach.substring(selectedImagePath!!.lastIndexOf("."))
                                Utils.Loge("Lgog", " File path ---$filePathseach")
                                // Only .jpg, .bmp, .jpeg and .png continue to AB. Any other suffix
                                // finishes the activity without setResult.
                                if (imgformat.equals(".jpg", ignoreCase = true) || imgformat.equals(
                                        ".bmp",
                                        ignoreCase = true
                                    ) || imgformat.equals(".jpeg", ignoreCase = true) || imgformat.equals(
                                        ".png",
                                        ignoreCase = true
                                    )
                                ) {
                                    // AB receives the local copy's path under "imgname" and the
                                    // literal "Details" under "ClassName". Its reply returns with
                                    // CROP_IMAGE2.
                                    val bundle = Bundle()
                                    bundle.putString("imgname", selectedImagePath)
                                    bundle.putString("ClassName", "Details")
                                    val blackWhiteIntent =
                                        Intent(this@Documentscanner, AB::class.java)
                                    blackWhiteIntent.putExtras(bundle)
                                    startActivityForResult(blackWhiteIntent, CROP_IMAGE2)
                                } else {
                                    finish()
                                }
                            }
                        } else {
                            // Any exception inside this block reaches the outer catch, which
                            // finishes the activity.
                            try {
                                // getColumnIndex returns -1 when DATA is absent. A null value
                                // falls back to the Uri string, which will not exist as a file.
                                var pickedPath = csr.getString(index)
                                if (pickedPath == null) pickedPath = dataPath.toString()
                                // The cursor is closed here, before any branch below that might
                                // not return.
                                csr.close()
                                val file = File(pickedPath)
                                // Existence is checked on the provider's _data path, while the
                                // suffix is still taken from the downdata copy.
                                if (file.exists()) {
                                    val filePathseach = getValidPath(getPath(this, dataPath), dataPath)
                                    val strpathseach = filePathseach.substring(
                                        selectedImagePath!!.lastIndexOf(".")
                                    )
                                    Utils.Loge("Lgog", "else File path ---$filePathseach")
                                    if (strpathseach.equals(".jpg", ignoreCase = true) || strpathseach.equals(
                                            ".bmp",
                                            ignoreCase = true
                                        ) || strpathseach.equals(".jpeg", ignoreCase = true) || strpathseach.equals(
                                            ".png",
                                            ignoreCase = true
                                        )
                                    ) {
                                        val bundle = Bundle()
                                        bundle.putString("imgname", selectedImagePath)
                                        bundle.putString("ClassName", "Details")
                                        val blackWhiteIntent =
                                            Intent(this@Documentscanner, AB::class.java)
                                        blackWhiteIntent.putExtras(bundle)
                                        startActivityForResult(blackWhiteIntent, CROP_IMAGE2)
                                    } else {
                                        finish()
                                    }
                                } else {
                                    // Reached when _data does not name an existing file. Only Uris
                                    // whose path contains "http" go further.
                                    val dropboxpath = dataPath!!.path!!
                                    if (dropboxpath.contains("http")) {
                                        // If selectedImagePath is empty, nothing is launched and
                                        // the activity stays open.
                                        if (selectedImagePath != null && selectedImagePath!!.length > 0) {
                                            try {
                                                var the_image: String? = selectedImagePath.toString()
                                                // Keeps the text from the first "https" onward.
                                                // Without "https", indexOf gives -1, substring
                                                // throws, and the catch below finishes the activity.
                                                the_image = the_image!!.substring(
                                                    the_image.indexOf(
                                                        "https"
                                                    ), the_image.length
                                                )
                                                Utils.Loge("Gallery", " the_image: first extract: $the_image")
                                                if (the_image.contains("/ACTUAL")) the_image =
                                                    the_image.replace("/ACTUAL", "")
                                                the_image = URLDecoder.decode(the_image, "UTF-8")
                                                val bundle = Bundle()
                                                // Here AB gets the Uri string itself, not a local
                                                // file path.
                                                bundle.putString("imgname", dataPath.toString())
                                                bundle.putString("ClassName", "Details")
                                                val blackWhiteIntent = Intent(
                                                    this@Documentscanner,
                                                    AB::class.java
                                                )
                                                blackWhiteIntent.putExtras(bundle)
                                                startActivityForResult(blackWhiteIntent, CROP_IMAGE2)
                                            } catch (e: UnsupportedEncodingException) {
                                                finish()
                                            } catch (exp: Exception) {
                                                finish()
                                            }
                                        }
                                    } else {
                                        finish()
                                    }
                                }
                            } catch (exp: Exception) {
                                exp.printStackTrace()
                                finish()
                            }
                        }
                    } else if (dataPath != null && dataPath.toString().length > 0) {
                        try {
                            val filePathseach = getValidPath(getPath(this, dataPath), dataPath)
                            val imgformat = filePathseach.substring(selectedImagePath!!.lastIndexOf("."))
                            Utils.Loge("Lgog", "else if File path ---$filePathseach")

                            if (imgformat.equals(".jpg", ignoreCase = true) || imgformat.equals(
                                    ".bmp",
                                    ignoreCase = true
                                ) || imgformat.equals(".jpeg", ignoreCase = true) || imgformat.equals(
                                    ".png",
                                    ignoreCase = true
                                )
                            ) {
                                val bundle = Bundle()
                                bundle.putString("imgname", selectedImagePath)
                                bundle.putString("ClassName", "Details")
                                val blackWhiteIntent =
                                    Intent(this@Documentscanner, AB::class.java)
                                blackWhiteIntent.putExtras(bundle)
                                startActivityForResult(blackWhiteIntent, CROP_IMAGE2)
                            } else {
                                finish()
                            }
                        } catch (exp: NullPointerException) {
                            finish()
                        }
                    }
                } else {
                    finish()
                }
            }
            else
            {
                finish();
            }
        } else if (requestCode == CAMERA_RESULT) {
            // Both camera routes write to photoFile, so whichever route ran last decides which
            // file AB receives.
            if (resultCode == RESULT_OK) {
                try {
                    // photoFile is never set to null in this class, so in practice this branch
                    // always passes a path to AB.
                    if (photoFile != null) {
                        val bundle = Bundle()
                        bundle.putString("imgname", photoFile.toString())
                        bundle.putString("ClassName", "Details")
                        val blackWhiteIntent =
                            Intent(this@Documentscanner, AB::class.java)
                        blackWhiteIntent.putExtras(bundle)
                        startActivityForResult(blackWhiteIntent, CROP_IMAGE2)
                    } else {
                        finish()
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                finish()
            }
        }

    }

    /**
     * Returns downdata's local copy path for dataPath, so each call copies the content again.
     */
    private fun getValidPath(filePath: String?, dataPath: Uri?): String {
        return downdata(this, dataPath)
    }

    override fun onBackPressed() {
        // For a plain Activity, super already finishes, so the extra finish() has no further
        // effect.
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only a hint to the VM, which may skip the collection.
        System.gc()
    }

    companion object {
        /**
         * Static, so its value outlives this activity instance. Each gallery result in
         * onActivityResult overwrites it.
         */
        var selectedImagePath: String? = null
        lateinit var items: Array<String>
        lateinit var icons: IntArray
        /**
         * CROP_IMAGE1 tags the gallery pick, CAMERA_RESULT the capture, and CROP_IMAGE2 the AB
         * launch. The values must stay distinct for the dispatch in onActivityResult.
         */
        private const val CROP_IMAGE1 = 1
        private const val CROP_IMAGE2 = 3
        private const val CAMERA_RESULT = 2
        /**
         * Returns the _data column of the first row matching selection, or null when the query
         * finds no row, returns no cursor, or throws. A null uri fails at !! inside the try and
         * also yields null.
         */
        fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
            var cursor: Cursor? = null
            val column = "_data"
            val projection = arrayOf(column)
            try {
                cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
                // moveToFirst is false on an empty cursor, which skips straight to the final
                // return null.
                if (cursor != null && cursor.moveToFirst()) {
                    val index = cursor.getColumnIndexOrThrow(column)
                    val retuns = cursor.getString(index)
                    return retuns
                }
            } catch (e: Exception) {
                cursor?.close()
                Utils.Loge("jhsgd", " $e")
            } finally {
                // Runs on every path, including the early return of retuns.
                cursor?.close()
            }
            return null
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is ExternalStorageProvider.
         */
        fun isExternalStorageDocument(uri: Uri?): Boolean {
            // These authority checks use !!, so a null uri throws NullPointerException. getPath
            // only calls them after isDocumentUri has accepted the Uri.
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
         * @return Whether the Uri/drive document.
         */
        fun isDriveDocument(uri: Uri?): Boolean {
            return "com.google.android.apps.docs.storage" == uri!!.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri/box document.
         */
        fun isBoxDocument(uri: Uri): Boolean {
            return "com.google.android.apps.docs.storage" == uri.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri/dropbox document.
         */
        fun isDropboxDocument(uri: Uri?): Boolean {
            return "com.dropbox.android.FileCache" == uri!!.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri/Google photo document.
         */
        fun isGooglePhotosUri(uri: Uri?): Boolean {
            return "com.google.android.apps.photos.content" == uri!!.authority
        }

        @Throws(IOException::class)
        private fun copyFileStream(dest: File, uri: Uri, context: Context) {
            var `is`: InputStream? = null
            var os: OutputStream? = null
            try {
                `is` = context.contentResolver.openInputStream(uri)
                os = FileOutputStream(dest)
                val buffer = ByteArray(1024)
                var length: Int
                // read returns -1 at end of stream, which ends the loop. Each chunk writes only
                // the length bytes actually read.
                while (`is`!!.read(buffer).also { length = it } > 0) {
                    os.write(buffer, 0, length)
                }
            } catch (e: Exception) {
                // Read and write failures are only logged, so a partial file can remain at dest.
                e.printStackTrace()
            } finally {
                // If openInputStream or FileOutputStream failed, the matching variable is still
                // null. The !! then throws NullPointerException out of finally.
                `is`!!.close()
                os!!.close()
            }
        }
    }

    /**
     * Turns a Uri into a path string by provider type. Document Uris are matched on authority.
     * Other content Uris are handled by Google Photos, Dropbox or a _data lookup. file Uris return
     * their own path. Anything else returns "".
     */
    fun getPath(context: Context, uri: Uri?): String? {
        var selection: String? = null
        var selectionArgs: Array<String>? = null
        // DocumentProvider
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // A document id of the form "primary:Scan/a.jpg" splits into the type "primary"
                // and the rest "Scan/a.jpg". An id without ':' makes split[1] throw.
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                val fullPath: String
                // The rest is appended to the public Pictures directory. For example, with
                // Pictures at "/storage/emulated/0/Pictures", the id above becomes
                // "/storage/emulated/0/Pictures/Scan/a.jpg".
                fullPath = if ("primary".equals(type, ignoreCase = true)) {
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .toString() + "/" + split[1]
                } else {
                    val getdir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        .toString()
                    val getdir2 =
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                    // With "/storage/emulated/0/Pictures", the last '/' is at index 19, so path is
                    // "storage/emulated/0" and its first segment "storage" yields
                    // "/storage/<type>/<rest>".
                    val path = getdir.substring(1, getdir2.lastIndexOf("/"))
                    "/" + path.split("/".toRegex()).toTypedArray()[0] + "/" + type + "/" + split[1]
                }
                return fullPath
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                // The document id must be numeric. Otherwise Long.valueOf throws
                // NumberFormatException.
                val contentUri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id)
                )
                return getDataColumn(context, contentUri, selection, selectionArgs)
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                // "document" maps to MediaStore.Downloads only on API 29 and later. Below that, or
                // for any other type, contentUri stays null and getDataColumn returns null.
                when (type) {
                    "image" -> {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }

                    "video" -> {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }

                    "audio" -> {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }

                    "document" -> {
                        contentUri =
                            if (Build.VERSION.SDK_INT >= 29) MediaStore.Downloads.EXTERNAL_CONTENT_URI else null
                    }
                }
                // The part after ':' is matched against _id in the chosen media table.
                selection = "_id=?"
                selectionArgs = arrayOf(
                    split[1]
                )
                return getDataColumn(context, contentUri, selection, selectionArgs)
            } else if (isDriveDocument(uri)) {
                // Drive documents are copied locally through downdata, so the returned path points
                // to the copy.
                return downdata(this, uri)
            } else if (!"content".equals(uri!!.scheme, ignoreCase = true)) {
                return ""
            }
            return downdata(this, uri)
        }
        if ("content".equals(uri!!.scheme, ignoreCase = true)) {
            // For Google Photos the last path segment is returned as is. Dropbox Uris are copied
            // through downdata, and all others use the _data column.
            return if (isGooglePhotosUri(uri)) uri.lastPathSegment else if (isDropboxDocument(uri)) downdata(
                this,
                uri
            ) else {
                getDataColumn(context, uri, selection, selectionArgs)
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return ""
    }

    /**
     * Copies the content behind uri into Constant.LocalFiles and returns "<LocalFiles>/<name>".
     * The path is returned even when the copy failed. A null uri throws at the !! on getType.
     */
    fun downdata(context: Context, uri: Uri?): String {
        val contentResolver: ContentResolver = context.contentResolver
        val mimeType = contentResolver.getType(uri!!)
        var fileName: String? = null
        // With no MIME type, the name comes from getPath's result, or from the text after the last
        // separator of the Uri string when that result is null. getPath can call back into
        // downdata.
        if (mimeType == null) {
            val path = getPath(context, uri)
            fileName = if (path == null) {
                FilenameUtils.getName(uri.toString())
            } else {
                val file = File(path)
                file.name
            }
        } else {
            // With a MIME type, the provider's DISPLAY_NAME is used. FilenameUtils.getName drops
            // any directory part, so "a/b/scan.png" becomes "scan.png".
            val returnCursor = context.contentResolver.query(uri, null, null, null, null)!!
            val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
            returnCursor.moveToFirst()
            fileName = FilenameUtils.getName(returnCursor.getString(nameIndex))
            val size = returnCursor.getLong(sizeIndex).toString()
        }
        context.getExternalFilesDir(null)
        val Localpath = Constant.LocalFiles
        try {
            // Two sources with the same display name map to the same destination, and the later
            // copy replaces the earlier one.
            val destinationFile = File("$Localpath/$fileName")
            copyFileStream(destinationFile, uri, context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "$Localpath/$fileName"
    }
}
