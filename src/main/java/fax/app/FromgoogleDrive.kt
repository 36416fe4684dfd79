/*
 * Lets the user pick a file from Google Drive and copies it into app storage for the screen that
 * opened it. Control runs from onCreate either to the account chooser or straight to connect,
 * which builds the Drive client and calls listFiles; a tap on a row passes the matching entry of
 * files to download. Network calls run on plain threads and hand their view changes and results
 * back through runOnUiThread. When Drive asks for consent, the authorize launcher shows it and
 * lists the files again on success; a refusal clears the saved account.
 */
package fax.app

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.DriveScopes

import fax.app.Utils.Utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Collections

/**
 * Picks a document or image from the user's Google Drive: the account saved under
 * "driveaccount" (else the account chooser), a list of the Drive's PDFs and images, and the
 * chosen file downloaded into Constant.DrivePath. The local path is left in File_PATH and the
 * screen ends with RESULT_OK. Extra "ClassName" names the asking screen. A Drive that cannot be
 * reached is reported and the screen ends with RESULT_CANCELED.
 */
class FromgoogleDrive : AppCompatActivity() {
    private var credential: GoogleAccountCredential? = null
    private var service: Drive? = null
    private var list: ListView? = null
    private var progress: ProgressBar? = null
    /**
     * Kept in the same order as the adapter's rows, so a click position indexes straight into it;
     * it is replaced only on the UI thread.
     */
    private var files: List<com.google.api.services.drive.model.File> = ArrayList()
    private lateinit var sp: SharedPreferences

    /**
     * A picked name is saved so later visits skip the chooser, then the Drive client is built for
     * it; cancelling or returning no name ends the screen.
     */
    private val chooseAccount = registerForActivityResult(StartActivityForResult()) { result ->
        val name = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        if (result.resultCode == Activity.RESULT_OK && name != null) {
            sp.edit().putString("driveaccount", name).apply()
            Constant.googledriveaccount = name
            connect(name)
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * Only the listing is retried after consent, so a download that needed consent must be tapped
     * again. Refusal blanks "driveaccount" so the next visit asks for an account afresh.
     */
    private val authorize = registerForActivityResult(StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            listFiles()
        } else {
            sp.edit().putString("driveaccount", "").apply()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_files)
        findViewById<TextView>(R.id.cloud_path).text = resources.getString(R.string.import_google)
        list = findViewById(R.id.cloud_list)
        progress = findViewById(R.id.cloud_progress)
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        // When DrivePath is still null, ROOT is pointed at app-private storage and Constant.update
        // is called, as Home also does at start, before download reads DrivePath.
        if (Constant.DrivePath == null) {
            Constant.ROOT = filesDir.absolutePath
            Constant.update()
        }
        Utils.Loge("FromgoogleDrive", "for " + intent.getStringExtra("ClassName"))
        // Cleared first so a cancelled or failed pick leaves no path from an earlier pick behind.
        File_PATH = ""
        // The read-only scope covers everything this screen does, which is listing and
        // downloading.
        credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton(DriveScopes.DRIVE_READONLY))
        list!!.setOnItemClickListener { _, _, position, _ -> download(files[position]) }

        val account = sp.getString("driveaccount", "")
        if (account.isNullOrEmpty()) {
            try {
                chooseAccount.launch(credential!!.newChooseAccountIntent())
            } catch (e: Exception) {
                failed(e)
            }
        } else {
            connect(account)
        }
    }

    private fun connect(account: String) {
        credential!!.setSelectedAccountName(account)
        // listFiles and download both dereference service, so it must be built here before either
        // runs.
        service = Drive.Builder(AndroidHttp.newCompatibleTransport(), GsonFactory(), credential).build()
        listFiles()
    }

    private fun listFiles() {
        progress!!.visibility = View.VISIBLE
        Thread {
            try {
                val request = service!!.files().list()
                // Keeps files not in the trash that are PDFs, images or plain text; a null items
                // list becomes empty, so an empty Drive shows an empty list instead of failing.
                request.q = "trashed = false and (mimeType = 'application/pdf' or mimeType contains 'image/' or mimeType = 'text/plain')"
                val found = request.execute().items ?: ArrayList()
                runOnUiThread {
                    files = found
                    list!!.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, found.map { it.title })
                    progress!!.visibility = View.GONE
                }
            } catch (e: UserRecoverableAuthIOException) {
                // The exception carries the consent intent, and the launcher must be started from
                // the UI thread.
                runOnUiThread { authorize.launch(e.intent) }
            } catch (e: Exception) {
                failed(e)
            }
        }.start()
    }

    private fun download(file: com.google.api.services.drive.model.File) {
        progress!!.visibility = View.VISIBLE
        Thread {
            try {
                val dir = File(Constant.DrivePath)
                if (!dir.exists()) dir.mkdirs()
                // Slashes in a Drive title would be read as folders, so they become underscores; a
                // local file with the same name is overwritten.
                val target = File(dir, file.title.replace("/", "_"))
                val out = FileOutputStream(target)
                // The stream is closed even when the download throws, before the exception reaches
                // the handlers below.
                try {
                    service!!.files().get(file.id).executeMediaAndDownloadTo(out)
                } finally {
                    out.close()
                }
                runOnUiThread {
                    File_PATH = target.absolutePath
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            } catch (e: UserRecoverableAuthIOException) {
                runOnUiThread { authorize.launch(e.intent) }
            } catch (e: IOException) {
                failed(e)
            }
        }.start()
    }

    /**
     * Common end for errors from any thread: it logs the exception, then on the UI thread hides
     * the progress bar, shows a toast and closes with RESULT_CANCELED.
     */
    private fun failed(e: Exception) {
        Utils.Loge("FromgoogleDrive", e.toString())
        runOnUiThread {
            progress!!.visibility = View.GONE
            Toast.makeText(this, resources.getString(R.string.compose_drive_failed), Toast.LENGTH_LONG).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    companion object {
        /** Local path of the file last taken from Drive; "" when none. */
        @JvmField
        var File_PATH: String = ""
    }
}
