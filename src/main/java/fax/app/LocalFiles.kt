/*
 * Lets the user browse device storage, starting from the external storage root, and pick files in
 * one of two modes set by the ClassName extra. In Logo mode, tapping one image returns it at once.
 * In Details mode, images, PDFs and text files are toggled into shared static lists. getDirContent
 * rebuilds the index-aligned imglist and AllFiles for a folder and installs a fresh
 * LazyAdapterAll, whose rows read both arrays. Tapping a folder row extends curPath and reloads,
 * while the home button walks back through backPath. Navigation and selection state live in the
 * companion object, and onCreate clears the selection before the first listing.
 */
package fax.app

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import fax.app.Utils.Utils
import fax.app.function.CreateFunction

import java.io.File

/**
 * Implements Runnable so that ProgressDialogShow can pass the activity itself to a worker thread,
 * and it is registered as the list's item click listener in getDirContent.
 */
class LocalFiles : AppCompatActivity(), AdapterView.OnItemClickListener, View.OnClickListener, Runnable {

    var bundle: Bundle? = null
    var holder: LazyAdapterAll.ViewHolder? = null
    var adapter: LazyAdapterAll? = null
    lateinit var toolbar: Toolbar
    var mylist: ArrayList<HashMap<String, String>>? = null

    /**
     * Absolute path of the starting folder. When the home button is pressed while curPath equals
     * it (ignoring case), the activity finishes instead of going up.
     */
    var pathRoot: String? = null
    lateinit var path: File
    /**
     * Filtered listing of the current folder. AllFiles holds the names of the same entries in the
     * same order, so one row position indexes both arrays.
     */
    lateinit var imglist: Array<File>
    var cfun: CreateFunction? = null
    var lv1: ListView? = null
    var rl: RelativeLayout? = null

    var done: Button? = null

    val ACTION_VIEW = 11

    var actionbar: ActionBar? = null

    var AllFiles = ArrayList<String>()

    /**
     * Mode taken from the ClassName extra and compared ignoring case. A value other than Logo or
     * Details matches neither filter in getDirContent, and the done button then returns no result.
     */
    var whichClass: String? = null

    var isatablet = false

    fun init() {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.show)

        toolbar = findViewById<View>(R.id.toolbar_localfile) as Toolbar
        toolbar.setTitle(
            resources
                .getString(R.string.local_explorer)
        )
        toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)

        actionbar = supportActionBar

        path = Environment.getExternalStorageDirectory()

        // The caller must start this activity with extras; with no extras, the bundle!! on the
        // next line throws.
        bundle = intent.extras
        whichClass = bundle!!.getString("ClassName")

        cfun = CreateFunction(this@LocalFiles)
        init()

        // reset the previous selection
        filesI.removeAll(filesI)
        filesPaths.removeAll(filesPaths)

        // curPath and pathRoot start equal, which is what lets the home button close the screen at
        // the top level.
        curPath = path.absolutePath
        pathRoot = path.absolutePath
        isatablet = isTablet()
        getDirContent(curPath)
    }


    /**
     * Masks out the size bits of screenLayout and compares them with LARGE. For example, LARGE (3)
     * and XLARGE (4) count as a tablet, while NORMAL (2) does not. Infix and binds tighter than
     * >=, so the mask is applied first.
     */
    fun isTablet(): Boolean {
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >=
                Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Bound to the main looper, so run() on a worker thread can leave the adapter assignment to
     * the UI thread. The message content is ignored.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            try {
                lv1!!.adapter = adapter
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.local_files, menu)
        // The lookup is posted so it runs after the inflated menu's views are laid out. The
        // long-click listener returns false, which leaves the long click unconsumed.
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            val button = this@LocalFiles.findViewById<View>(R.id.imageButton5)
            button?.setOnLongClickListener { false }
        }
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            // Going up reuses backPath as the new curPath, then trims one segment off backPath for
            // the next step. For example, with curPath /r/A/B and backPath /r/A, curPath becomes
            // /r/A and backPath becomes /r.
            android.R.id.home -> if (curPath.equals(pathRoot, ignoreCase = true)) {
                finish()
            } else {
                // go one directory up
                curPath = backPath
                // Takes the last segment of the folder being returned to, for the toolbar title.
                // For /r/A this gives A.
                var filename = backPath!!.substring(curPath!!.lastIndexOf("/") + 1)
                Utils.Loge("filename", filename)
                toolbar.setTitle(filename)
                // A last segment of 0 shows the app's explorer title instead of the raw folder
                // name.
                if (filename == "0") {
                    toolbar.setTitle(
                        resources
                            .getString(R.string.local_explorer)
                    )
                }
                getDirContent(curPath)
                lv1!!.adapter = adapter
                // Skipping an empty backPath avoids calling substring with lastIndexOf returning
                // -1. The try block catches any remaining index failure.
                if (backPath != "") {
                    try {
                        filename = backPath!!.substring(backPath!!.lastIndexOf("/"), backPath!!.length)

                        // Only the last segment is removed, so earlier folders with the same name
                        // stay in the path.
                        backPath = backPath!!.substring(0, backPath!!.length - filename.length)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
            // Done button: Details returns result code 2 and Logo returns result code 0, both
            // without data. Picked Details files are left in the static lists.
            R.id.imageButton5 -> {
                Utils.Loge("call", "done_else")
                if (whichClass.equals("Details", ignoreCase = true)) {
                    setResult(2)
                    finish()
                } else if (whichClass.equals("Logo", ignoreCase = true)) {
                    setResult(0)
                    finish()
                }
                return true
            }
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Starts a worker thread that runs run(), which reloads the current folder and then signals
     * the main-thread handler.
     */
    fun ProgressDialogShow() {
        Thread(this@LocalFiles).start()
    }

    /**
     * Each call looks up the list view again, rebuilds both arrays for browsepath, and replaces
     * the adapter. Any failure is only logged, so the screen keeps whatever it showed before.
     */
    fun getDirContent(browsepath: String?) {
        try {
            lv1 = findViewById<View>(R.id.listView1) as ListView
            AllFiles.clear()
            path = File(browsepath)
            // Logo lists images only, Details also lists pdf and txt files
            if (whichClass.equals("Logo", ignoreCase = true)) {
                // Extension checks are case-exact for the two spellings listed. For example,
                // photo.jpg and photo.JPG pass, but photo.Jpg does not. Folders always pass so
                // that navigation stays possible.
                imglist = path.listFiles { file: File ->
                    if (file.absolutePath.endsWith(".jpg") || file.absolutePath.endsWith(".JPG") || file.absolutePath.endsWith(".png") || file.absolutePath.endsWith(
                            ".PNG"
                        ) || file.absolutePath.endsWith(".jpeg") || file.absolutePath.endsWith(".JPEG") || file.isDirectory
                    ) {
                        return@listFiles true
                    } else {
                        return@listFiles false
                    }
                }
            } else if (whichClass.equals("Details", ignoreCase = true)) {
                // Same rule as Logo, with .pdf/.PDF and .txt/.TXT files added.
                imglist = path.listFiles { file: File ->
                    if (file.absolutePath.endsWith(".jpg") || file.absolutePath.endsWith(".JPG") || file.absolutePath.endsWith(
                            ".png"
                        ) || file.absolutePath.endsWith(".PNG") || file.absolutePath.endsWith(
                            ".jpeg"
                        ) || file.absolutePath.endsWith(".pdf") || file.absolutePath.endsWith(".PDF") || file.absolutePath.endsWith(
                            ".JPEG"
                        ) || file.isDirectory || file.absolutePath.endsWith(".txt") || file.absolutePath.endsWith(
                            ".TXT"
                        )
                    ) {
                        return@listFiles true
                    } else {
                        return@listFiles false
                    }
                }
            }
            // Drops the .android_secure entry, so it can never be shown or opened.
            imglist = imglist.filter { !it.name.equals(".android_secure", ignoreCase = true) }.toTypedArray()
            // With nothing to show the list is hidden, and the block below does not install a new
            // adapter.
            if (imglist.size == 0) {
                lv1!!.visibility = View.GONE
            }
            for (i in imglist.indices) {
                if (!imglist[i].name.equals(".android_secure", ignoreCase = true)) {
                    AllFiles.add(imglist[i].name)
                }
            }
            if (AllFiles.size > 0) {
                lv1!!.visibility = View.VISIBLE
                // A new adapter is created on every folder change. It reads AllFiles and imglist
                // directly instead of copying them.
                adapter = LazyAdapterAll(this@LocalFiles)
                lv1!!.adapter = adapter
                lv1!!.onItemClickListener = this@LocalFiles
            }
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The row's kind is read back from its second text view. This relies on the dir and file
     * string resources reading exactly DIR and FILE.
     */
    override fun onItemClick(parent: AdapterView<*>?, row: View, position: Int, id: Long) {
        val fn = row.findViewById<View>(R.id.textView1) as TextView
        val ft = row.findViewById<View>(R.id.textView2) as TextView
        val chk1 = row.findViewById<View>(R.id.checkbox1) as CheckBox
        if (ft.text.toString() == "DIR") {
            actionbar!!.invalidateOptionsMenu()
            curDir = fn.text.toString()
            backPath = curPath
            // Paths are built by plain concatenation with a slash. For example, /r/A plus B gives
            // /r/A/B.
            curPath = "$curPath/$curDir"
            toolbar!!.title = curDir
            getDirContent(curPath)
            lv1!!.adapter = adapter
        } else if (ft.text.toString() == "FILE") {
            // Local copy of the shared curPath, so the size check and the stored path use the same
            // value.
            val curPath = curPath
            val fileName = fn.text.toString()
            val fileSize = File("$curPath/$fileName").length()
            Utils.Loge("filesize", "$fileSize $fileName $curPath")
            // Empty files are rejected with the invalid_file2 toast before their extension is
            // looked at.
            if (fileSize > 0) {
                // The name needs a dot after its first character. For example, a.pdf gives the
                // type .pdf, while .hidden and README show the invalid_file toast.
                if (fileName.lastIndexOf(".") > 0) {
                    val filetype = fileName.substring(fileName.lastIndexOf("."), fileName.length)
                    if (whichClass.equals("Logo", ignoreCase = true)) {
                        chk1.isChecked = true
                        // filepath is the containing folder, not the full path. The receiver joins
                        // it with filename.
                        intent.putExtra("filepath", curPath)
                        intent.putExtra("filename", fileName)
                        intent.putExtra("filetype", filetype)
                        // Logo mode returns code 0 with the activity's own intent carrying the
                        // three extras, and closes after one pick.
                        setResult(0, intent)


                        finish()
                    } else {
                        // In Details mode each tap toggles the row. Removal finds the first entry
                        // matching both name and folder and deletes it at the same index in both
                        // lists, so the lists stay aligned.
                        if (chk1.isChecked) {
                            val idx = filesI.indices.firstOrNull { filesI[it] == fileName && filesPaths[it] == curPath }
                            if (idx != null) {
                                filesI.removeAt(idx)
                                filesPaths.removeAt(idx)
                            }
                            chk1.isChecked = false
                        } else {
                            // Name and folder are appended together, keeping filesI and filesPaths
                            // index-aligned.
                            filesI.add(fileName)
                            filesPaths.add(curPath!!)
                            chk1.isChecked = true
                        }
                    }
                } else {
                    Toast.makeText(
                        applicationContext,
                        resources
                            .getString(R.string.invalid_file),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            } else {
                Toast.makeText(
                    applicationContext,
                    resources
                        .getString(R.string.invalid_file2),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        System.gc()
    }

    /**
     * Back press returns result code -1 and leaves the selection lists as they are.
     */
    override fun onBackPressed() {
        setResult(-1)
        super.onBackPressed()
    }

    override fun onClick(arg0: View) {

    }

    /**
     * Runs on the thread started by ProgressDialogShow. The adapter is attached afterwards through
     * the main-looper handler.
     */
    override fun run() {
        getDirContent(curPath)
        handler.sendEmptyMessage(0)
    }

    /**
     * Inner class so it can read the activity's AllFiles, imglist, isatablet and the companion
     * lists directly.
     */
    inner class LazyAdapterAll(private val activity: Activity) : BaseAdapter() {
        var inflater: LayoutInflater? = activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * The row count follows AllFiles, so AllFiles and imglist must be rebuilt together before
         * the list is redrawn.
         */
        override fun getCount(): Int {
            return AllFiles.size
        }

        override fun getView(position: Int, convertView: View?, vg: ViewGroup): View {

            var itemView: View? = convertView
            // A new row is inflated only when no recycled view is given. Its ViewHolder is stored
            // in the tag so recycled rows skip findViewById.
            if (convertView == null) {
                itemView = inflater!!.inflate(R.layout.rownotes, null)

                holder = ViewHolder()
                holder!!.text1 = itemView!!.findViewById<View>(R.id.textView1) as TextView
                holder!!.text2 = itemView.findViewById<View>(R.id.textView2) as TextView
                holder!!.img1 = itemView.findViewById<View>(R.id.imageView1) as ImageView
                holder!!.img2 = itemView.findViewById<View>(R.id.imageView4) as ImageView
                holder!!.ch1 = itemView.findViewById<View>(R.id.checkbox1) as CheckBox
                holder!!.img1!!.visibility = View.GONE
                itemView.tag = holder

            } else
                holder = itemView!!.tag as ViewHolder

            try {

                holder!!.img1!!.visibility = View.GONE
                // Folders get the folder icon and arrow with no checkbox. Files get a checkbox and
                // an icon chosen by name.
                if (imglist[position].isDirectory) {
                    holder!!.text1!!.text = AllFiles[position]
                    holder!!.text2!!.text = resources
                        .getString(R.string.dir)
                    holder!!.img2!!.setImageResource(R.mipmap.icon_folder)

                    holder!!.img1!!.visibility = View.GONE
                    holder!!.img1!!.setBackgroundResource(R.drawable.arrow)
                    holder!!.img1!!.visibility = View.VISIBLE
                    holder!!.ch1!!.visibility = View.GONE
                } else {
                    holder!!.text1!!.text = AllFiles[position]
                    // The icon is chosen from the lowercased name with no dot in the test. For
                    // example, REPORT.PDF gets the pdf icon and a name ending in mytxt gets the
                    // doc icon.
                    val check = AllFiles[position].lowercase()
                    if (check.endsWith("txt") || check.endsWith("doc")) {
                        holder!!.img2!!.setImageResource(R.mipmap.icon_doc)
                    } else if (check.endsWith("pdf")) {
                        holder!!.img2!!.setImageResource(R.mipmap.icon_pdf)
                    } else if (check.endsWith("png") || check.endsWith("jpg") || check.endsWith("jpeg")) {
                        holder!!.img2!!.setImageResource(R.mipmap.icon_img)
                    } else if (check.endsWith("xls")) {
                        holder!!.img2!!.setImageResource(R.mipmap.icon_xls)
                    } else {
                        holder!!.img2!!.setImageResource(R.mipmap.icon_notsupport)
                    }
                    holder!!.text2!!.text = resources.getString(R.string.file)
                    holder!!.img1!!.visibility = View.GONE
                    holder!!.ch1!!.visibility = View.VISIBLE

                    // Checked state is matched by file name alone, without the folder, and is only
                    // set while something is selected.
                    if (filesI.size > 0) {
                        if (filesI.contains(AllFiles[position])) {
                            holder!!.ch1!!.isChecked = true
                        } else {
                            holder!!.ch1!!.isChecked = false
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Tablets get large text. Before API 23 the context overload of setTextAppearance and
            // Resources.getColor are used, and from 23 on the single-argument overload and
            // ContextCompat are used.
            if (isatablet) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    holder!!.text1!!.setTextAppearance(
                        this@LocalFiles,
                        android.R.style.TextAppearance_Large
                    )
                    holder!!.text1!!.setTextColor(
                        resources
                            .getColor(R.color.half_black)
                    )
                } else {
                    holder!!.text1!!.setTextAppearance(android.R.style.TextAppearance_Large)
                    holder!!.text1!!.setTextColor(
                        ContextCompat.getColor(
                            this@LocalFiles,
                            R.color.half_black
                        )
                    )
                }

            }
            fill(path)
            return itemView!!
        }

        private fun fill(curDir: File?) {
            val dirs = curDir!!.listFiles()
            val holder2 = ArrayList<HashMap<String, String>>()

        }

        /**
         * Caches one row's views so getView can fill them without looking them up again.
         */
        inner class ViewHolder {

            var img1: ImageView? = null
            var img2: ImageView? = null
            var ch1: CheckBox? = null
            var text1: TextView? = null
            var text2: TextView? = null

        }

    }

    /**
     * Static state shared across instances. filesI (names) and filesPaths (folders) are parallel
     * lists, where index i in both describes one selected file.
     */
    companion object {
        @JvmField
        var filesI = ArrayList<String>()
        @JvmField
        var filesPaths = ArrayList<String>()
        var curDir: String? = null
        var backDir: String? = null
        /**
         * Starts empty. It is set to the parent on each folder tap and trimmed one segment per
         * home press.
         */
        var backPath: String? = ""
        var curPath: String? = null
    }
}
