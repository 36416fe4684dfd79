/*
 * Builds a fax cover page as a PDF and returns its path to the calling activity as the activity
 * result. onCreate reads the draft flags from the intent and runs InitfaxPro, whose onPostExecute
 * calls FaxPreview; createFontPDF loads recipient, sender, subject, comment and note flags from
 * the database row into fields. CreatePdfTemplate and drawdataNewOne turn these into the
 * m-prefixed display fields and load a per-template HTML page into a WebView. When the page
 * finishes loading, CustomWebViewClient Base64-encodes the template PDF, checkbox images, logo and
 * fonts and calls the page's createPdf with them and the field values.
 * WebAppInterface.getBytesFromFiles, exposed as AndroidFunction, writes the bytes it receives to
 * mDest and finishes with RESULT_OK, or with RESULT_CANCELED when the file is missing or empty or
 * there is no connection.
 */
package fax.app

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Base64
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import fax.app.Utils.Utils
import fax.app.Utils.Utils.Loge
import fax.app.databases.DBAdapter
import fax.app.databases.DataBaseHelper
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.function.Xmlhandler

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.xml.parsers.SAXParserFactory

import org.apache.commons.text.WordUtils
import org.xml.sax.InputSource

class Preview_template : AppCompatActivity() {
    /**
     * Created, opened and closed inside each database use in addRecordsDb and createFontPDF rather
     * than kept open for the life of the activity.
     */
    var db: DBAdapter? = null
    var cfun: CreateFunction? = null
    var cic: CheckInternetConnection? = null
    /**
     * Created in InitfaxPro.onPreExecute; every later use dereferences it with !!, so FaxPreview,
     * the console callback and getBytesFromFiles all depend on InitfaxPro having run first.
     */
    var dialog: ProgressDialog? = null


    /**
     * Filled from the database cursor by createFontPDF and then passed positionally into
     * CreatePdfTemplate; they stay null when the cursor has no rows.
     */
    var To: String? = null
    var From: String? = null
    var Subject: String? = null
    var Email: String? = null
    var Comment: String? = null
    var date: String? = null
    var Draft_id: String? = null
    /**
     * lateinit and read only inside createFontPDF, after column 10 is assigned to it, where its
     * text is searched for the localized note labels.
     */
    lateinit var Note: String
    var FromNum: String? = null
    var text: String? = null
    /**
     * Set from column 25 of the cursor in createFontPDF.
     */
    var code: String = ""
    /**
     * True when the caller passed for_draft_view, which makes createFontPDF load the row for
     * Draft_id instead of the default details cursor.
     */
    var for_draft: Boolean = false

    var PDFFileNames: ArrayList<String>? = null // the name of all PDF files
    var PDFFilePaths: ArrayList<String>? = null // paths of all PDF files
    var PDFFileTypes: ArrayList<String>? = null // type of all PDF files

    var next: ImageButton? = null

    /**
     * Each of these holds the string checked when the note contains the matching localized label
     * and is null otherwise; drawdataNewOne turns null into an empty string before it reaches the
     * page.
     */
    var urg: String? = null
    var rvw: String? = null
    var rec: String? = null
    var rep: String? = null
    var com: String? = null
    var commentpostion: Int = 0
    /**
     * Output path of the cover PDF, set by drawdataNewOne and written by getBytesFromFiles, so it
     * must be set before the page calls back.
     */
    var mDest: String = ""
    var mTo: String? = ""
    var mFax: String? = ""
    var mFrom: String? = ""
    var mDate: String = ""
    var mSub: String? = ""
    var mComments: String? = ""
    var mUrgnt: String? = ""
    /**
     * A hint is empty when the matching value holds a placeholder string, and holds the field
     * label when the value is real text from the row.
     */
    var mToHint: String = ""
    var mFaxHint: String = ""
    var mFromHint: String = ""
    var mSubHint: String = ""
    var mReview: String? = ""
    var mRply: String? = ""
    var mChcomment: String? = ""
    /**
     * Template number as a string, 0 to 5, compared as a string when drawdataNewOne and
     * onPageFinished pick their assets.
     */
    var mTemplate: String = ""
    /**
     * Page count printed on the cover; drawdataNewOne maps 0 to 1.
     */
    var mPages: Int = 1
    /**
     * line1 holds the wrapped and JavaScript-escaped comment; line2 to line4 are not assigned
     * anywhere in this class, so they reach createPdf as empty strings.
     */
    var line1: String = ""
    var line2: String = ""
    var line3: String = ""
    var line4: String = ""
    /**
     * Created anew by each drawdataNewOne call and not added to the layout; it is used only to run
     * the template page's script.
     */
    var webView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(R.layout.loaging_3)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val statusColor = ContextCompat.getColor(applicationContext, R.color.by_home)
        window.statusBarColor = statusColor

        // Portrait is locked below API 26 and above it; API 26 itself keeps the default
        // orientation.
        if (Build.VERSION.SDK_INT < 26) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else if (Build.VERSION.SDK_INT > 26) {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        Loge("Preview_pdf..", " onCreate")
        // permitAll lifts StrictMode's thread checks, so the disk and database work that
        // FaxPreview does on the UI thread is not flagged.
        val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(policy)
        cfun = CreateFunction(this)
        cic = CheckInternetConnection(this)


        val intent = intent
        // for_draft_view and draft_id choose which row createFontPDF reads; Draft_id must parse as
        // an Int whenever for_draft is true.
        for_draft = intent.getBooleanExtra("for_draft_view", false)
        Draft_id = intent.getStringExtra("draft_id")
        Loge("Preview_pdf...", "onCreate: for draft: $for_draft, drft_id: $Draft_id")

        Loge("Faxx pages", "InitfaxPro ")
        // All further work starts from InitfaxPro.onPostExecute, which runs on the UI thread.
        InitfaxPro().execute()

    }
       /**
        * Sequences setup only: onPreExecute builds the progress dialog, doInBackground returns at
        * once, and onPostExecute runs FaxPreview on the UI thread, printing any exception instead
        * of letting it crash the activity.
        */
       inner class InitfaxPro : AsyncTask<Void, Void, Void>() {


        override fun onPreExecute() {
            dialog = ProgressDialog(this@Preview_template)
            // Non-cancelable and indeterminate; it is dismissed from getBytesFromFiles, the
            // console callback, the no-internet path and onDestroy.
            dialog!!.setMessage(resources.getString(R.string.loading_progress))
            dialog!!.isIndeterminate = true
            dialog!!.setCancelable(false)

        }

        override fun onPostExecute(params: Void?) {

            try {
                FaxPreview()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun doInBackground(vararg params: Void): Void? {

            return null
        }
    }


    override fun onPause() {
        super.onPause()

        // Passing 0 and 0 turns off the transition animation as the activity leaves the
        // foreground.
        overridePendingTransition(0, 0)

    }


    /**
     * Copies src to dst through a 1 KB buffer, stopping when read returns 0 or -1; dst is
     * truncated first, not appended to.
     */
    @Throws(IOException::class)
    fun copy(src: File, dst: File) {
        val `in`: InputStream = FileInputStream(src)
        val out: OutputStream = FileOutputStream(dst)

        val buf = ByteArray(1024)
        while (true) {
            val len = `in`.read(buf)
            if (len <= 0) {
                break
            }
            out.write(buf, 0, len)
        }
        `in`.close()
        out.close()
    }

    /**
     * Records Fax.pageCount as text through DBAdapter.updateDraft1 on both cancel paths, using its
     * own adapter; any exception is printed and ignored.
     */
    fun addRecordsDb() {
        try {
            db = DBAdapter(this)
            db!!.open()
            db!!.updateDraft1(Fax.pageCount.toString())
            db!!.close()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    inner class WebAppInterface(var mContext: Context) {

        /** Writes the PDF bytes built by the page and returns the result to the caller  */
        @JavascriptInterface
        fun getBytesFromFiles(toast: ByteArray?) {


            // Opened with append false, so a rerun replaces earlier bytes; a write failure is only
            // printed, and the existence check below then decides the result.
            val file = File(mDest)
            try {
                val fos = FileOutputStream(file, false)
                fos.write(toast)
                fos.flush()
                fos.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            Loge("Priview pdf", "on post: OpenFileActivity started for_draft $for_draft")
            // ROOT is reset to the app files directory before Constant.update, and the result path
            // is then built the same way CreatePdfTemplate built mDest.
            Constant.ROOT = filesDir.absolutePath
            Constant.update()

            val pdpDirectory1 = Constant.PdfStore + Fax.rec_id + "_templatez.pdf"


            val dropBoxFile = File(pdpDirectory1)

            // Success needs a file with at least one byte; the caller then gets RESULT_OK with
            // PDFPath and an empty PDFPswd.
            if (dropBoxFile.exists() && dropBoxFile.length() > 0) {


                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }

                val tv = Intent()


                tv.putExtra("PDFPath", pdpDirectory1)
                tv.putExtra("PDFPswd", "")
                setResult(Activity.RESULT_OK, tv)
                finish()


            } else {
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                // With a missing or empty file the page count is still recorded and the working
                // directories are recreated before the activity cancels.
                addRecordsDb()
                createdirectory()
                setResult(Activity.RESULT_CANCELED)
                finish()
            }

        }
    }





    /**
     * Loads the row, then builds the PDF only when CheckInternet reports a connection; otherwise
     * it shows a toast and takes the same cancel path as a failed write.
     */
    fun FaxPreview() {
        Loge("Preview_pdf", " FaxPreview for_draft$for_draft")
        Loge("Preview_pdf", " Constant.SelectedTemplate " + Constant.SelectedTemplate)
        Loge("Faxx pages", "is 1createFontPDF Constant.coverOnOFF " +Constant.coverOnOFF )

        createFontPDF()

        // Sent on as text; drawdataNewOne turns it back into an Int.
        var pages = Fax.pageCount.toString()

        if (cic!!.CheckInternet()) {

            // Arguments are positional: FromNum lands in the cover_num parameter, date in
            // datetime, and the five note flags follow in the order urg, rvw, rep, rec, com.
            CreatePdfTemplate(Constant.SelectedTemplate, To, ToNum, From, FromNum, date, Subject, Email, pages,
                    Comment, urg, rvw, rep, rec, com)


        } else {
            Toast.makeText(
                    this, resources
                    .getString(R.string.no_internet), Toast.LENGTH_SHORT
            )
                    .show()

            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
            addRecordsDb()
            createdirectory()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

    }


    /**
     * Reads one cursor from DBAdapter into the fields FaxPreview passes on, and rebuilds the three
     * attachment lists from scratch on each call.
     */
    fun createFontPDF() {
        Loge("Preview_pdf", " createFontPDF$Draft_id")
        PDFFileNames = ArrayList()
        PDFFilePaths = ArrayList()
        PDFFileTypes = ArrayList()

        PDFFileNames!!.removeAll(PDFFileNames!!)
        PDFFilePaths!!.removeAll(PDFFilePaths!!)
        PDFFileTypes!!.removeAll(PDFFileTypes!!)
        try {
            db = DBAdapter(this)
            db!!.open()
            val c: Cursor
            // Draft view reads the row for Draft_id; otherwise the default details cursor is used.
            if (for_draft) {
                c = db!!.getDetails1(Draft_id!!.toInt())!!

            } else {
                c = db!!.details!!
            }

            // With an empty cursor every field keeps its current value and the attachment lists
            // stay empty.
            if (c.count > 0) {
                To=(c.getString(1))
                date = (c.getString(2))
                ToNum = c.getString(3)
                // The stored number gets a leading + before Utils.numformate, and the result is
                // kept in the companion ToNum, which FaxPreview passes on.
                ToNum= Utils.numformate("+"+ToNum)

                From = c.getString(6)
                FromNum = c.getString(7)
                Email = c.getString(8)
                Subject = c.getString(9)
                Note = (c.getString(10))
                Comment = c.getString(11)
                text = c.getString(13)
                code = c.getString(25)

                // Flags are set by substring match against localized labels, so a note holding
                // several labels checks several boxes; this code only sets flags and never clears
                // them.
                if (Note.contains(getString(R.string.Urgent))) {
                    urg = "checked"
                }
                if (Note.contains(getString(R.string.For_Review))) {
                    rvw = "checked"
                }
                if (Note.contains(getString(R.string.Please_Comment))) {
                    com = "checked"
                }
                if (Note.contains(getString(R.string.Please_Reply))) {
                    rep = "checked"
                }
                if (Note.contains(getString(R.string.Please_Recyle))) {
                    rec = "checked"
                }




                // Column 5 holds paths separated by semicolons. For /a/b/doc.pdf, temp2 is doc.pdf
                // and temp4 is .pdf, dot included; a path whose file does not exist is logged and
                // skipped, so the three lists stay index-aligned.
                if (c.getString(5).isNotEmpty()) {
                    val temp5 = c.getString(5)
                    val temp1 = temp5.split(";").toTypedArray()
                    Loge("", "PDFFileTypes temp1[i] " + temp1.size)
                    for (p in temp1.indices) {

                        val temp2 = temp1[p].substring(temp1[p].lastIndexOf("/") + 1, temp1[p].length)
                        val temp4 = temp1[p].substring(temp1[p].lastIndexOf("."), temp1[p].length)
                        val f = File(temp1[p])
                        if (f.exists()) {
                            Loge("exists", "exists")
                            PDFFileNames!!.add(temp2)
                            PDFFilePaths!!.add(temp1[p])
                            PDFFileTypes!!.add(temp4)
                        } else {
                            Loge("exists", "not exists " + f.absolutePath)
                        }
                    }
                    Loge("exists", "PDFFileTypes[i] " + PDFFileNames!!.size)

                }
                c.close()
                db!!.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onBackPressed() {

             Loge("Preview_pdf", " onBackPressed")
            super.onBackPressed()
    }

    /**
     * Dismisses a still-showing dialog so its window is not leaked when the activity is destroyed,
     * then requests a garbage collection.
     */
    override fun onDestroy() {
        Loge("Preview_pdf", " onDestroy")
        super.onDestroy()

        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }

        System.gc()
    }




    /**
     * Ensures an output file named from Fax.rec_id exists under Constant.PdfStore, opens the asset
     * for the chosen template and hands everything to drawdataNewOne with the full path as dest.
     */
    private fun CreatePdfTemplate(
            template: Int,
            toarray: String?,
            fax: String?,
            from: String?,
            cover_num: String?,
            datetime: String?,
            subject: String?,
            eemail: String?,
            total_page: String,
            comments: String?,
            urgnt: String?,
            review: String?,
            rply: String?,
            rcycle: String?,
            chcoment: String?
                                ) {
        var path = Constant.PdfStore
        var fileName = "${Fax.rec_id}_templatez.pdf"
        path += fileName
        val localFile = File(path)

        // createNewFile makes only an empty placeholder; getBytesFromFiles later overwrites it,
        // and its length check treats a still-empty file as failure.
        if (!localFile.exists()) {

            try {
                localFile.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }






        var streamImage: InputStream? = null
        try {

            // Templates 4 and 5 share the urban asset; any other number leaves streamImage null.
            when (template) {
                0 -> streamImage = assets.open("ifax-classic.pdf")
                1 -> streamImage = assets.open("ifax-casual.pdf")
                2 -> streamImage = assets.open("ifax-funky.pdf")
                3 -> streamImage = assets.open("ifax-modern.pdf")
                4 -> streamImage = assets.open("ifax-urban.pdf")
                5 -> streamImage = assets.open("ifax-urban.pdf")
            }


            // from is passed where drawdataNewOne expects cover_num, so the sender name fills the
            // From field; the IOException catch covers a missing asset.
            drawdataNewOne(
                    streamImage, path,
                    toarray,
                    fax,
                    from,
                    datetime,
                    subject,
                    total_page,
                    comments,
                    urgnt,
                    review,
                    rply,
                    rcycle,
                    chcoment,
                    template
                          )

        } catch (e: IOException) {
            Loge("CreatePdfTemplate", " IO")
            e.printStackTrace()
        }

    }




    /**
     * Turns the raw fields into the display values sent to the page: empty inputs become
     * placeholders, the subject is cut per template, the date is reformatted and the comment is
     * wrapped and escaped. It then creates a WebView, registers the interface and loads the
     * template's HTML. Results are stored in the m-prefixed fields and line1, which onPageFinished
     * reads later.
     */
    @Throws(IOException::class)
    fun drawdataNewOne(
            streamImage: InputStream?,
            dest: String,
            toarray: String?,
            fax: String?,
            cover_num: String?,
            datetime: String?,
            subject: String?,
            pagess: String,
            comments: String?,
            urgnt: String?,
            review: String?,
            rply: String?,
            rcycle: String?,
            chcoment: String?,
            template: Int
    ) {

        // sender_name from the sender_detail preferences fills From only when cover_num is null or
        // empty.
        var sharedPreferences = getSharedPreferences("sender_detail", Context.MODE_PRIVATE)
        var sender_name = sharedPreferences.getString("sender_name", "")
        var comments = comments
        var rcycle = rcycle

        var to_str = ""
        var recip_num_str = ""
        var from_str = ""
        var subject_str = ""
        var date_str = ""

        var Urgent_str = ""
        var REVIEW_str = ""
        var RELEPLY_str = ""
        var CHCOMMENT_str = ""
        var d_date_format = ""

        if (toarray.isNullOrEmpty()) {
            to_str = ""
        } else {
            to_str = toarray
        }


        if (fax.isNullOrEmpty()) {
            recip_num_str = ""
        } else {
            recip_num_str = fax
        }


        if (cover_num.isNullOrEmpty()) {
            if (sender_name.isNullOrEmpty()) {
                from_str = ""
            } else {
                from_str = sender_name
            }
        } else {
            from_str = cover_num
        }

        if (datetime.isNullOrEmpty()) {
            date_str = ""
        } else {
            date_str = datetime
        }

        if (subject.isNullOrEmpty()) {
            subject_str = ""
        } else {
            subject_str = subject
        }


        // An empty comment becomes a single newline, which arrangeTextWithWordWrap splits into two
        // empty lines and returns as two escaped line breaks.
        if (comments.isNullOrEmpty()) {
            comments = "\n"
        } else {
            comments = comments
        }


        if (urgnt.isNullOrEmpty()) {
            Urgent_str = ""
        } else {
            Urgent_str = urgnt
        }
        if (review.isNullOrEmpty()) {
            REVIEW_str = ""
        } else {
            REVIEW_str = review
        }
        if (rply.isNullOrEmpty()) {
            RELEPLY_str = ""
        } else {
            RELEPLY_str = rply
        }
        if (rcycle.isNullOrEmpty()) {
            rcycle = ""
        } else {
            rcycle = rcycle
        }
        if (chcoment.isNullOrEmpty()) {
            CHCOMMENT_str = ""
        } else {
            CHCOMMENT_str = chcoment
        }



        mTemplate = template.toString()
        mDest = dest
        // With no recipient the page gets an empty hint and the placeholder text; otherwise the
        // label goes in the hint and the name in the value. Number, sender and subject follow the
        // same pattern.
        if (to_str.equals("", ignoreCase = true)) {
            mToHint = ""
            mTo = resources.getString(R.string.inline_recipient_name)
        } else {
            mToHint = resources.getString(R.string.inline_recipient_name)
            mTo = to_str
        }

        if (recip_num_str.equals("", ignoreCase = true)) {
            mFaxHint = ""
            mFax = resources.getString(R.string.inline_recipient_number)
        } else {
            mFaxHint = resources.getString(R.string.inline_recipient_number)
            // A missing plus sign is added, so 123 becomes +123.
            if (!recip_num_str.startsWith("+")) {
                mFax = "+" + recip_num_str
            } else {
                mFax = recip_num_str
            }
        }

        if (from_str.equals("", ignoreCase = true)) {
            mFromHint = ""
            mFrom = resources.getString(R.string.inline_from)
        } else {
            mFromHint = resources.getString(R.string.inline_from)
            mFrom = from_str
        }

        if (subject_str.equals("", ignoreCase = true)) {
            mSubHint = ""
            mSub = resources.getString(R.string.inline_subjects)
        } else {
            // Each template fits a different subject length
            when (template) {
                // For example a 40-character subject is cut to its first 35 characters under
                // template 2 but kept whole under template 0.
                0 -> {
                    if (subject_str.length > 50) {
                        subject_str = subject_str.substring(0, 50)
                    }
                }
                1 -> {
                    if (subject_str.length > 38) {
                        subject_str = subject_str.substring(0, 38)
                    }
                }
                2 -> {
                    if (subject_str.length > 35) {
                        subject_str = subject_str.substring(0, 35)
                    }
                }
                3 -> {
                    if (subject_str.length > 50) {
                        subject_str = subject_str.substring(0, 50)
                    }
                }
                4 -> {
                    if (subject_str.length > 44) {
                        subject_str = subject_str.substring(0, 44)
                    }
                }
            }
            mSubHint = resources.getString(R.string.inline_subjects)
            mSub = subject_str
        }



        try {
            // Stored dates are read as yyyy-MM-dd; with none, today's date is formatted with
            // Locale.US so its digits are ASCII before parseDateToddMMyyyy parses them. Any
            // exception leaves mDate empty.
            if (date_str.isNotEmpty()) {

                if (date_str.length > 0) {
                    d_date_format = parseDateToddMMyyyy(date_str)
                }
            } else {
                val calendar = Calendar.getInstance()
                System.out.println("Current time => " + calendar.time)
                val datestr = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
                Loge("arabic", "arabic $datestr")
                if (datestr.length > 0) {
                    d_date_format = parseDateToddMMyyyy(datestr)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        mDate = d_date_format


        // 0 maps to 1, so the cover shows at least one page, while 3 stays 3.
        mPages = pagess.toInt()
        if (!pagess.trim { it <= ' ' }.isEmpty()) {

            if (pagess.toInt() == 0) {
                mPages = 1
            } else {
                mPages = pagess.toInt()
            }
        } else {
            mPages = 1
        }


        mComments = comments
        mUrgnt = Urgent_str
        mReview = REVIEW_str
        mRply = RELEPLY_str
        mChcomment = CHCOMMENT_str


        // Wrap width differs per template, 38 to 49 characters; at width 38 a 60-letter word
        // without spaces is split into 38 and 22 letters because wrapLongWords is true.
        when (template) {
            0 -> line1 = arrangeTextWithWordWrap(comments, 49)
            1 -> line1 = arrangeTextWithWordWrap(comments, 46)
            2 -> line1 = arrangeTextWithWordWrap(comments, 38)
            3 -> line1 = arrangeTextWithWordWrap(comments, 49)
            4 -> line1 = arrangeTextWithWordWrap(comments, 46)
            5 -> line1 = arrangeTextWithWordWrap(comments, 46)
        }

        Loge("scriptdata", "test\n" + line1 + "\n" + line2 + "\n" + line3 + "\n" + line4)
        // The chrome client dismisses the progress dialog on any console message from the page,
        // including script errors logged there.
        webView = WebView(this)
        webView!!.webViewClient = CustomWebViewClient()
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {

                Loge("scriptdata", "url...." + consoleMessage.message())
                Loge("scriptdata", "url...." + consoleMessage)
                if (dialog!!.isShowing) {
                    dialog!!.dismiss()

                }

                return super.onConsoleMessage(consoleMessage)
            }
        }
        webView!!.clearCache(true)

        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true


        // Registered before loadUrl because an added interface becomes visible to script only from
        // the next page load.
        webView!!.addJavascriptInterface(WebAppInterface(this), "AndroidFunction");
        // Templates 4 and 5 load the same urban page; loading is asynchronous and continues in
        // CustomWebViewClient.onPageFinished.
        when {
            mTemplate.equals("0", ignoreCase = true) -> {
                webView!!.loadUrl("file:///android_asset/classicPdfModify.html")
            }
            mTemplate.equals("1", ignoreCase = true) -> {
                webView!!.loadUrl("file:///android_asset/casualPdfModify.html")
            }
            mTemplate.equals("2", ignoreCase = true) -> {
                webView!!.loadUrl("file:///android_asset/funkyPdfModify.html")
            }
            mTemplate.equals("3", ignoreCase = true) -> {
                webView!!.loadUrl("file:///android_asset/modernPdfModify.html")
            }
            mTemplate.equals("4", ignoreCase = true) -> {
                webView!!.loadUrl("file:///android_asset/urbanPdfModify.html")
            }
            mTemplate.equals("5", ignoreCase = true) -> {
                webView!!.loadUrl("file:///android_asset/urbanPdfModify.html")
            }
        }
    }

    /**
     * Wraps each input line with WordUtils.wrap at textLimit and puts a newline before every line,
     * then escapes the text for a single-quoted JavaScript literal. The two lines a and b thus
     * become newline, a, newline, b, and each newline is finally written as the two characters
     * backslash and n.
     */
    private fun arrangeTextWithWordWrap(string: String, textLimit: Int): String {
        var str=""
        var strarr=string.split("\n").toTypedArray()
        var strbrr=StringBuilder()
        for (text in strarr) {
            str = WordUtils.wrap(text, textLimit, "\n",true)
            strbrr.append("\n")
            strbrr.append(str)
        }
        str=strbrr.toString()
        // Keep quotes and backslashes from ending the JavaScript string literal
        str=str.replace("\\","\\\\").replace("'","\\'")
        str=str.replace("\n","\\n")
        return str
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private fun jsEscape(value: String?): String? {
        // Same order as arrangeTextWithWordWrap, backslashes first, then quotes and line breaks; a
        // null value stays null.
        return value?.replace("\\", "\\\\")?.replace("'", "\\'")?.replace("\n", "\\n")?.replace("\r", "\\r")
    }

    private inner class CustomWebViewClient : WebViewClient() {



        override fun onPageStarted(webview: WebView, url: String, favicon: Bitmap?) {

        }

        /**
         * Runs once the template HTML has loaded: reads every asset in full, Base64-encodes it and
         * passes it with the m-prefixed fields to createPdf in one javascript: URL, so it relies
         * on drawdataNewOne having set those fields.
         */
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            var templatePdf: InputStream? = null
            try {
                // Classic is opened first as a default and then replaced by the template's own
                // asset, so template 0 opens it twice.
                templatePdf = assets.open("ifax-classic.pdf")

                if (mTemplate.equals("0", ignoreCase = true)) {
                    templatePdf = assets.open("ifax-classic.pdf")
                } else if (mTemplate.equals("1", ignoreCase = true)) {
                    templatePdf = assets.open("ifax-casual.pdf")
                } else if (mTemplate.equals("2", ignoreCase = true)) {
                    templatePdf = assets.open("ifax-funky.pdf")
                } else if (mTemplate.equals("3", ignoreCase = true)) {
                    templatePdf = assets.open("ifax-modern.pdf")
                } else if (mTemplate.equals("4", ignoreCase = true)) {
                    templatePdf = assets.open("ifax-urban.pdf")
                } else if (mTemplate.equals("5", ignoreCase = true)) {
                    templatePdf = assets.open("ifax-urban.pdf")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }




            var templateArr = ByteArray(0)
            try {
                // readFully returns an empty array instead of throwing when the stream is null, so
                // a failed open yields an empty Base64 string.
                templateArr = readFully(templatePdf)

            } catch (e: IOException) {
                e.printStackTrace()
            }










            var streamcheck: InputStream? = null
            var streamuncheck: InputStream? = null
            try {
                streamcheck = assets.open("checkbox_checked.png")
                streamuncheck = assets.open("checkbox.png")
            } catch (e: IOException) {
                e.printStackTrace()
            }


            var checkboxArr = ByteArray(0)
            try {
                checkboxArr = readFully(streamcheck)

            } catch (e: IOException) {
                e.printStackTrace()
            }

            var uncheckboxArr = ByteArray(0)
            try {
                uncheckboxArr = readFully(streamuncheck)

            } catch (e: IOException) {
                e.printStackTrace()
            }







            var logo_stream: InputStream? = null
            var logo_loc_stream: FileInputStream? = null
            var get_image_type = 0

            val logoFile = File(Constant.LocalFiles + "logo.png")

            val filePath = Constant.LocalFiles + "logo.png"
            val fileName = Constant.LocalFiles + "reset.txt"


            var f = File(filePath)
            var resetlogo = File(fileName)
            try {
                // get_image_type tells the page which logo case applies: 2 when both logo.png and
                // reset.txt exist and no stream is opened, 1 for a non-empty local logo.png, 0 for
                // the bundled logo_new.png.
                if (f.exists() && resetlogo.exists()) {
                    logo_stream = null
                    logo_loc_stream = null
                    get_image_type = 2

                } else if (f.exists() && f.length() > 0) {
                    logo_loc_stream = FileInputStream(f)
                    logo_stream = null
                    get_image_type = 1

                } else {
                    logo_stream = assets.open("logo_new.png")
                    logo_loc_stream = null
                    get_image_type = 0

                }


            } catch (e: IOException) {
                e.printStackTrace()

            }

            var logoArr = ByteArray(0)
            try {
                // In case 2 the local stream is null, so readFully returns an empty array and the
                // logo reaches the page as an empty string.
                if (logoFile.exists()) {
                    logoArr = readFully(logo_loc_stream)
                } else {
                    logoArr = readFully(logo_stream)
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }

            var fontNormal = ByteArray(0)
            var fontNormalBold = ByteArray(0)
            try {
                fontNormal = readFully(assets.open("sans.ttf"))
                fontNormalBold = readFully(assets.open("sans_bold.ttf"))


                // Templates 0 and 3 use sans, 2 and 4 dejavu, 1 komikatext, and any other number
                // such as 5 falls back to sans; the first pair of reads is always replaced here
                // unless a read throws.
                if (mTemplate.equals("0", ignoreCase = true) || mTemplate.equals("3", ignoreCase = true)) {
                    fontNormal = readFully(assets.open("sans.ttf"))
                    fontNormalBold = readFully(assets.open("sans_bold.ttf"))
                } else if (mTemplate.equals("2", ignoreCase = true) || mTemplate.equals("4", ignoreCase = true)) {
                    fontNormal = readFully(assets.open("dejavuregular.ttf"))
                    fontNormalBold = readFully(assets.open("dejavubold.ttf"))
                } else if (mTemplate.equals("1", ignoreCase = true)) {
                    fontNormal = readFully(assets.open("komikatextregular.ttf"))
                    fontNormalBold = readFully(assets.open("komikatextbold.ttf"))
                } else {
                    fontNormal = readFully(assets.open("sans.ttf"))
                    fontNormalBold = readFully(assets.open("sans_bold.ttf"))
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }


            // Base64 lets the binary assets travel as text inside the quoted JavaScript arguments.
            var inputpdf = Base64.encodeToString(templateArr, Base64.DEFAULT)
            var inputcheck = Base64.encodeToString(checkboxArr, Base64.DEFAULT)
            var inputuncheck = Base64.encodeToString(uncheckboxArr, Base64.DEFAULT)
            var logoname = Base64.encodeToString(logoArr, Base64.DEFAULT)
            var normalfont = Base64.encodeToString(fontNormal, Base64.DEFAULT)
            var boldfont = Base64.encodeToString(fontNormalBold, Base64.DEFAULT)


            // The 25 arguments are positional, so reordering any of them changes what createPdf
            // receives; note that mRply comes before mReview. Hint, value and subject texts go
            // through jsEscape, line1 arrives already escaped, and the checkbox flags are either
            // checked or empty.
            webView!!.loadUrl(
                    "javascript:createPdf('" + inputpdf + "','" + inputcheck + "','" + inputuncheck + "','" + logoname + "','" + get_image_type + "','" + normalfont + "','" + boldfont + "'" +
                            ",'" + jsEscape(mFaxHint) + "','" + jsEscape(mFax) + "','" + jsEscape(mToHint) + "','" + jsEscape(mTo) + "','" + jsEscape(mFromHint) + "','" + jsEscape(mFrom) + "','" + jsEscape(mSubHint) + "','" + jsEscape(mSub) + "','" + mDate + "','" + mPages + "'" +
                            ",'" + line1 + "','" + line2 + "','" + line3 + "','" + line4 + "','" + mUrgnt + "','" + mRply + "','" + mReview + "','" + mChcomment + "')"
                                     )

        }

    }


    /**
     * Reparses a yyyy-MM-dd string and returns it as MM/dd/yyyy with an English locale, so the
     * output never depends on the device's date settings.
     */
    fun parseDateToddMMyyyy(time: String): String {
        val outputPattern = "MM/dd/yyyy"
        val inputPattern = "yyyy-MM-dd"
        val outputFormat = SimpleDateFormat(outputPattern, Locale.ENGLISH)
        val inputFormat = SimpleDateFormat(inputPattern)
        val dateFormat = android.text.format.DateFormat.getDateFormat(this)

        var date: Date? = null
        var str: String? = null

        try {
            date = inputFormat.parse(time)
            str = dateFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return outputFormat.format(date)
    }




    /**
     * True for the large and extra-large screen size classes, found by masking the size bits of
     * screenLayout and comparing with SCREENLAYOUT_SIZE_LARGE.
     */
    public fun isTablet(): Boolean {
        return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }





    /**
     * Makes sure every working directory from Constant and the fixed paths under the app's data
     * folder exists; mkdirs also creates missing parents and existing folders are left alone.
     * Called on each cancel path.
     */
    fun createdirectory() {

        val imagesFolder1 = File(Constant.ROOT_DIRMain)
        if (!imagesFolder1.exists()) {
            imagesFolder1.mkdirs()
        }


        val imagesFolder2 = File(Constant.ROOT_DIR)


        if (!imagesFolder2.exists()) {
            imagesFolder2.mkdirs()
        }


        val dir = File(Constant.LocalFiles)
        if (!dir.exists()) {
            dir.mkdirs()
        }

        val dir1 = File("/data/data/fax.app/LocalFile1/")
        if (!dir1.exists()) {
            dir1.mkdirs()
        }


        val dir7 = File(Constant.DropPath)
        if (!dir7.exists()) {
            dir7.mkdirs()
        }
        val dir8 = File("/data/data/fax.app/Camera/")
        if (!dir8.exists()) {
            dir8.mkdirs()
        }


        val imagesFolder = File(Constant.PdfStore)
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs()
        }
        val imagesFolder0 = File(Constant.PdfStore1)
        if (!imagesFolder0.exists()) {
            imagesFolder0.mkdirs()
        }

        val DrivePath1 = File(Constant.DrivePath)
        if (!DrivePath1.exists()) {
            DrivePath1.mkdirs()
        }
        val DrivePath4 = File(DataBaseHelper.FILE_PATH)
        if (!DrivePath4.exists()) {
            DrivePath4.mkdirs()
        }
        val DrivePath41 = File("/data/data/fax.app/Optimize/")
        if (!DrivePath41.exists()) {
            DrivePath41.mkdirs()
        }
        val DrivePath = File(Constant.path)
        if (!DrivePath.exists()) {
            DrivePath.mkdirs()
        }
        val imagesFolder5 = File(Constant.sign_path)
        if (!imagesFolder5.exists()) {
            imagesFolder5.mkdirs()
        }


    }


    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
        try{

            Loge("MyTrackedActivity", "call")
        }catch(ex:Exception){
            ex.printStackTrace()
        }
    }

    companion object {

        /**
         * Held in the companion, so the formatted recipient number is shared by every instance and
         * outlives the activity.
         */
        var ToNum: String? = null

        /**
         * Runs a SAX parse of temp with an Xmlhandler as content handler, so whatever is collected
         * stays in that handler. External entity resolution is switched off first, and if the
         * parser rejects those features the parse still goes ahead.
         */
        fun ParseXml(temp: InputStream?) {
            try {
                val spf = SAXParserFactory.newInstance()
                val sp = spf.newSAXParser()
                val xr = sp.xmlReader
                // Don't resolve external entities
                try {
                    xr.setFeature("http://xml.org/sax/features/external-general-entities", false)
                    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val myXMLHandler = Xmlhandler()
                xr.contentHandler = myXMLHandler

                val inStream = InputSource(temp)
                // The byte stream is handed to the parser with ISO-8859-1 set as its encoding.
                inStream.encoding = "ISO-8859-1"
                xr.parse(inStream)
            } catch (e: Exception) {
                // Any failure, including a null stream, is logged with its message and not
                // rethrown.
                Loge("Error : preview_pdf ", e.message)
            }

        }

        /**
         * Replaces Arabic-Indic digits and Extended Arabic-Indic digits with ASCII digits one
         * character at a time, leaving every other character as it is; the Arabic-Indic one
         * followed by two becomes 12.
         */
        fun convertToEnglishDigits(value: String): String {
            var value = value
            value = value.replace("٠".toRegex(), 0.toString())
            value = value.replace("١".toRegex(), 1.toString())
            value = value.replace("٢".toRegex(), 2.toString())
            value = value.replace("٣".toRegex(), 3.toString())
            value = value.replace("٤".toRegex(), 4.toString())
            value = value.replace("٥".toRegex(), 5.toString())
            value = value.replace("٦".toRegex(), 6.toString())
            value = value.replace("٧".toRegex(), 7.toString())
            value = value.replace("٨".toRegex(), 8.toString())
            value = value.replace("٩".toRegex(), 9.toString())
            value = value.replace("۱".toRegex(), 1.toString())
            value = value.replace("۲".toRegex(), 2.toString())
            value = value.replace("۳".toRegex(), 3.toString())
            value = value.replace("۴".toRegex(), 4.toString())
            value = value.replace("۵".toRegex(), 5.toString())
            value = value.replace("۶".toRegex(), 6.toString())
            value = value.replace("۷".toRegex(), 7.toString())
            value = value.replace("۸".toRegex(), 8.toString())
            value = value.replace("۹".toRegex(), 9.toString())
            value = value.replace("۰".toRegex(), 0.toString())
            return value
        }

        /**
         * Reads the stream to its end through an 8 KB buffer and returns every byte read. A null
         * stream or a read error is printed and the bytes gathered so far are returned, which for
         * null is an empty array; the stream is not closed here.
         */
        @Throws(IOException::class)
        fun readFully(`in`: InputStream?): ByteArray {
            Loge("Preview_pdf", " readFully")
            val baos = ByteArrayOutputStream()
            try {
                var count: Int = 0
                val buffer = ByteArray(8192)
                do {
                    count = `in`!!.read(buffer)

                    if (count == -1)
                        break
                    baos.write(buffer, 0, count)
                } while (true)
            } catch (ex: Exception) {
                ex.printStackTrace()

            }

            return baos.toByteArray()
        }
    }

}
