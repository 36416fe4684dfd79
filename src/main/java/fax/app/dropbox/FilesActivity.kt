/*
 * Browses Dropbox one folder at a time and downloads a chosen file. Each listing and download runs
 * on its own thread. Results and failures are posted back with runOnUiThread, which alone touches
 * the views, path and entries. path tracks the folder shown so back can climb toward the root. Any
 * failure ends the screen through failed. Only a finished download sets RESULT_OK.
 */
package fax.app.dropbox

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dropbox.core.DbxException
import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.Metadata

import fax.app.Constant
import fax.app.R
import fax.app.Utils.Utils

import java.io.File
import java.io.FileOutputStream

/**
 * Browses the user's Dropbox through the client of DropboxClientFactory: a folder opens on tap, a
 * file is downloaded into Constant.DropPath and its path left in DropConstant.StoreImagePath
 * (RESULT_OK). Extra "ClassName" names the screen that asked. A failed listing or download
 * (no network, expired token) is shown and the screen closes with RESULT_CANCELED.
 */
class FilesActivity : AppCompatActivity() {
    private var list: ListView? = null
    private var progress: ProgressBar? = null
    private var pathView: TextView? = null
    /**
     * Holds the current folder's entries in the same order as the list rows, so a tapped position
     * indexes this list directly.
     */
    private var entries: List<Metadata> = ArrayList()
    /**
     * The folder shown; "" is the Dropbox root, which listFolder takes as the empty path.
     */
    private var path = ""
    private var className: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_files)
        className = intent.getStringExtra("ClassName")
        list = findViewById(R.id.cloud_list)
        progress = findViewById(R.id.cloud_progress)
        pathView = findViewById(R.id.cloud_path)
        // When DropPath is still null, ROOT is set to the app's internal files folder and
        // Constant.update() runs before any download reads DropPath.
        if (Constant.DropPath == null) {
            Constant.ROOT = filesDir.absolutePath
            Constant.update()
        }
        list!!.setOnItemClickListener { _, _, position, _ ->
            val entry = entries[position]
            if (entry is FolderMetadata) {
                load(entry.pathLower)
            } else if (entry is FileMetadata) {
                download(entry)
            }
        }
        load("")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (path.isNotEmpty()) {
            // Back climbs one folder, so "/a/b" becomes "/a" and "/a" becomes "" (the root). Only
            // at the root does back close the screen.
            load(path.substring(0, path.lastIndexOf('/')))
        } else {
            setResult(Activity.RESULT_CANCELED)
            super.onBackPressed()
        }
    }

    private fun load(folder: String) {
        progress!!.visibility = View.VISIBLE
        // Dropbox calls block, so the listing runs off the main thread.
        Thread {
            try {
                val result = DropboxClientFactory.getClient().files().listFolder(folder)
                // Folders sort first, because false orders before true for the !is FolderMetadata
                // key, and then entries sort by lowercase name.
                val found = result.entries.sortedWith(compareBy({ it !is FolderMetadata }, { it.name.lowercase() }))
                runOnUiThread {
                    // path, entries and the adapter change together in one UI-thread step, so row
                    // positions keep matching entries.
                    path = folder
                    entries = found
                    pathView!!.text = if (folder.isEmpty()) "/" else folder
                    list!!.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                        found.map { if (it is FolderMetadata) it.name + "/" else it.name })
                    progress!!.visibility = View.GONE
                }
            } catch (e: DbxException) {
                failed(e)
            } catch (e: IllegalStateException) {
                failed(e)
            }
        }.start()
    }

    private fun download(file: FileMetadata) {
        progress!!.visibility = View.VISIBLE
        Thread {
            try {
                val dir = File(Constant.DropPath)
                if (!dir.exists()) dir.mkdirs()
                // The file keeps its Dropbox name, so an existing file of that name in DropPath is
                // overwritten.
                val target = File(dir, file.name)
                val out = FileOutputStream(target)
                try {
                    // Fetches the exact revision that was listed. The finally block closes the
                    // stream even when the download throws.
                    DropboxClientFactory.getClient().files().download(file.pathLower, file.rev).download(out)
                } finally {
                    out.close()
                }
                runOnUiThread {
                    Utils.Loge("FilesActivity", "downloaded for $className: $target")
                    // The path goes back through shared state rather than the result Intent; the
                    // caller reads it after RESULT_OK.
                    DropConstant.StoreImagePath = target.absolutePath
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } catch (e: DbxException) {
                failed(e)
            } catch (e: java.io.IOException) {
                failed(e)
            }
        }.start()
    }

    /**
     * Called from the worker threads. Hiding the progress bar, the toast, RESULT_CANCELED and
     * finish are all posted to the UI thread.
     */
    private fun failed(e: Exception) {
        Utils.Loge("FilesActivity", e.toString())
        runOnUiThread {
            progress!!.visibility = View.GONE
            Toast.makeText(this, resources.getString(R.string.compose_dropbox_failed), Toast.LENGTH_LONG).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }
}
