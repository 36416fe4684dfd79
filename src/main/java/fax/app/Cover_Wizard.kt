/*
 * Composes one fax and sends it. The cover fields live in the shared cover_data, the documents in
 * an ordered list of paths, and both are written back to a database draft row after most edits.
 * The preview and send buttons run one pipeline: read the template, validate the number, turn the
 * documents into one PDF on a worker thread, render the cover, merge, then show the pages or pay.
 * Each step after the worker thread resumes in onActivityResult, keyed by the request codes in the
 * companion, so combining waits for the cover render and paying waits for a non-empty merged file.
 * Payment ends in an encrypted request for an upload slot, whose reply starts SendFax_new.
 */
package fax.app

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.android.volley.Response
import com.dropbox.core.android.Auth
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.romainpiel.shimmer.Shimmer
import com.romainpiel.shimmer.ShimmerTextView
import com.scanlibrary.Activity.HomeScan
import com.scanlibrary.Utils.ScanConstants

import fax.app.Fragments.AttachmentBottomFragmnt
import fax.app.Fragments.CreditPackgesAfterSendFax
import fax.app.Fragments.OutboundSubAfterSendFax
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.InputStreamVolleyRequest
import fax.app.common.RequestListener
import fax.app.contacts.Contact
import fax.app.databases.DBAdapter
import fax.app.dropbox.DropConstant
import fax.app.dropbox.DropboxClientFactory
import fax.app.dropbox.FilesActivity
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.http.HttpFileHandler
import fax.app.template.UiTemplate
import fax.app.template.WebService

import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.io.MemoryUsageSetting
import org.apache.pdfbox.multipdf.PDFMergerUtility
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import org.json.JSONException
import org.json.JSONObject

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.DeflaterOutputStream

/**
 * Composes a fax: the cover page (one of the templates minimal_temp2..6, which share cover_data
 * and report back here), the documents added through AttachmentBottomFragmnt, and the send.
 * The fax is kept as a draft row of the database (Fax.rec_id). Sending renders the cover
 * (Preview_template), merges it with the documents (Combine_pdf), settles the payment (a
 * subscription, the user's credits, else NewSendFaxActivity or the credit/subscription
 * fragments) and hands the PDF with its upload slot to SendFax_new.
 * Extras: "attachedfile" (a document to start with) and "fromWizard".
 */
class Cover_Wizard : AppCompatActivity(), APITaskListener, AttachmentBottomFragmnt.OnAttachmentItemClickListener {
    /**
     * Default preferences; the wizard keeps "wizard_cover", "wizard_template" and "from_inline"
     * here and reads "faxisloggedin" when counting credits.
     */
    private lateinit var sp: SharedPreferences
    private var cfun: CreateFunction? = null
    private var cic: CheckInternetConnection? = null
    private var requestListener: RequestListener? = null
    private var coverSwitch: Switch? = null
    /**
     * The five template tabs; a tab's index in this list is the value stored in
     * Constant.SelectedTemplate.
     */
    private var templateViews = ArrayList<TextView>()
    private var attachmentList: LinearLayout? = null
    private var pagesText: TextView? = null
    private var sendButton: ShimmerTextView? = null
    /**
     * Created once by showProgress and reused for every later wait.
     */
    private var progress: ProgressDialog? = null
    /**
     * Non-null only while the computer-upload service runs; stopUploadService uses it to stop that
     * service only once.
     */
    private var uploadDialog: AlertDialog? = null
    /**
     * Main-looper handler that reruns uploadPoll once a second while the upload dialog is open.
     */
    private val handler = Handler(Looper.getMainLooper())

    /** Documents of the fax, in page order (the draft's "files", separated by ";"). */
    private val attachments = ArrayList<String>()
    /**
     * Set only in openRecord; it makes startSend pass "Resend" as the order id instead of "Fax"
     * plus the row id.
     */
    private var isResend = false
    /** Status of the row when the wizard opened it (0/1: a draft that may be saved back). */
    private var openedStatus = 0
    /**
     * Records which button started buildDocument; the REQ_COMBINE result reads it to choose
     * between showPreview and pay.
     */
    private var previewOnly = false
    /**
     * The NewSendFaxActivity offer is shown at most once per wizard, because its result calls
     * pay() again and would otherwise reopen the offer on every pass.
     */
    private var offerShown = false
    /**
     * Set just before the Dropbox sign-in starts, so onResume reads the token only on the return
     * from that flow.
     */
    private var dropboxPending = false
    /**
     * Computed by pay() and passed unchanged to the offer screen, the payment screen and
     * SendFax_new.
     */
    private var requiredCredit = 0
    /**
     * "subscription" or "credit", stored when the slot is requested and read by startSend after
     * the server replies.
     */
    private var transactionBy = ""

    /**
     * Receives the app's "fax.app.update_number" broadcasts: "record" saves the draft, "areacode"
     * copies the global country code onto the cover, and any other value is ignored.
     */
    private val numberReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra("for")) {
                "record" -> saveDraft()
                "areacode" -> cover_data.country_code = Constant.CountryCode
            }
        }
    }

    /**
     * The order matters: openRecord replaces cover_data and fills the list before the starting
     * document is appended after the draft's own, and areacode is assigned before anything calls
     * readTemplate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_wizard)
        // The static showDialog reaches this activity through this reference.
        instance = this
        sp = PreferenceManager.getDefaultSharedPreferences(this)
        // Constant.ROOT is set before Constant.update(), and the loop below makes sure PdfStore,
        // LocalFiles and sign_path exist before they are used.
        Constant.ROOT = filesDir.absolutePath
        Constant.update()
        for (dir in arrayOf(Constant.PdfStore, Constant.LocalFiles, Constant.sign_path)) {
            val f = File(dir)
            if (!f.exists()) f.mkdirs()
        }
        cfun = CreateFunction(this)
        cic = CheckInternetConnection(this)
        requestListener = RequestListener(this)

        val toolbar = findViewById<Toolbar>(R.id.wizard_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.compose_title)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The companion's lateinit field; it must be set before showTemplate or readTemplate,
        // which both read it.
        areacode = findViewById<EditText>(R.id.wizard_areacode)
        coverSwitch = findViewById(R.id.wizard_cover_switch)
        attachmentList = findViewById(R.id.wizard_attachments)
        pagesText = findViewById(R.id.wizard_pages)
        sendButton = findViewById(R.id.wizard_send)
        // The position in this array is the template number that chooseTemplate receives.
        val templateIds = intArrayOf(R.id.wizard_template_0, R.id.wizard_template_1, R.id.wizard_template_2,
            R.id.wizard_template_3, R.id.wizard_template_4)
        for (i in templateIds.indices) {
            val view = findViewById<TextView>(templateIds[i])
            view.setOnClickListener { chooseTemplate(i) }
            templateViews.add(view)
        }
        findViewById<View>(R.id.wizard_add).setOnClickListener { showAttachmentSheet() }
        findViewById<View>(R.id.wizard_notes).setOnClickListener { openNotes() }
        findViewById<View>(R.id.wizard_preview).setOnClickListener { buildDocument(true) }
        sendButton!!.setOnClickListener { buildDocument(false) }

        // Decides between a new fax and an existing row, and loads that row into cover_data and
        // the list.
        openRecord()

        val attached = intent.getStringExtra("attachedfile")
        // fromWizard defaults to true whenever attachedfile is present, so only an explicit false
        // stops the document. A starting path is added only when the file exists, is not empty and
        // is not already in the list.
        if (intent.getBooleanExtra("fromWizard", attached != null) && !attached.isNullOrEmpty()) {
            val f = File(attached)
            if (f.exists() && f.length() > 0 && !attachments.contains(attached)) {
                attachments.add(attached)
            }
        }
        // digits keeps only 0-9, so "(212) 555-0100" becomes "2125550100".
        areacode.setText(digits(cover_data.fax_num))
        coverSwitch!!.isChecked = Constant.coverOnOFF == 1
        // The listener is set after isChecked, so the initial state does not call setCover and
        // rewrite the preferences.
        coverSwitch!!.setOnCheckedChangeListener { _, checked -> setCover(checked) }
        showTemplate()
        showAttachments()

        val filter = IntentFilter("fax.app.update_number")
        // From API 33 the flag form is used; RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(numberReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(numberReceiver, filter)
        }
    }

    /**
     * An edit, resend or edit-as-new caller points Fax.rec_id at its row and marks the bottom bar
     * (Footer.bottomselected = 2) or the resend flag; the draft is then read back. Anything else
     * starts a new fax.
     */
    private fun openRecord() {
        // A row is opened only when rec_id is set and a caller marker is present: the bottom bar
        // value 2, either resend flag, or an "_id" extra. For example, rec_id 12 with no marker
        // starts a new fax, and rec_id is reset to 0.
        val openExisting = Fax.rec_id != 0L && (Footer.bottomselected == 2 || Constant.is_resend_open
                || Constant.ResendStatus == 1 || intent.hasExtra("_id"))
        // Only the resend markers make this a resend; an edit opens the same row without them.
        isResend = openExisting && (Constant.ResendStatus == 1 || Constant.is_resend_open)
        // The markers are one-shot: they are reset here, so the next wizard does not inherit them.
        Footer.bottomselected = 1
        Constant.is_resend_open = false
        // A fresh Cover_data for each wizard, so no field of an earlier fax leaks into this one.
        cover_data = Cover_data()
        if (!openExisting) {
            Fax.rec_id = 0
            Constant.ResendStatus = 0
            // A new fax starts with the last cover switch and template the user chose, defaulting
            // to cover on and template 0.
            Constant.coverOnOFF = sp.getInt("wizard_cover", 1)
            Constant.SelectedTemplate = sp.getInt("wizard_template", 0)
        } else {
            val db = DBAdapter(this)
            db.open()
            val c = db.details
            if (c != null) {
                // An empty cursor means the row no longer exists; rec_id drops to 0, so the next
                // saveDraft creates a new row.
                if (c.count > 0) {
                    cover_data.to = text(c, DBAdapter.FAX_TO)
                    cover_data.date = text(c, DBAdapter.FAX_DATE)
                    cover_data.fax_num = text(c, DBAdapter.FAX_NO)
                    cover_data.from = text(c, DBAdapter.FAX_FROM)
                    cover_data.phone = text(c, DBAdapter.FAX_FROMPHONE)
                    cover_data.mail = text(c, DBAdapter.FAX_FROMEMAIL)
                    cover_data.subject = text(c, DBAdapter.FAX_SUBJECT)
                    cover_data.comment = text(c, DBAdapter.FAX_COMMENTS)
                    cover_data.notes = text(c, DBAdapter.FAX_NOTE)
                    cover_data.pages = text(c, DBAdapter.FAX_PAGECOUNT)
                    cover_data.country_code = text(c, DBAdapter.FAX_COUNTRYCODE)
                    // The row's status; a missing or non-numeric value counts as 0. onBackPressed
                    // saves back only when it is 0 or 1.
                    openedStatus = text(c, DBAdapter.FAX_STAT).toIntOrNull() ?: 0
                    // Rebuilds the four ticks from the stored note text.
                    applyNotes(cover_data.notes)
                    val country = text(c, DBAdapter.FAX_COUNTRYNAME)
                    if (country.isNotEmpty()) Constant.CountryName = country
                    if (cover_data.country_code.isNotEmpty()) Constant.CountryCode = cover_data.country_code
                    // The files column is split on ";". Empty pieces and files no longer on disk
                    // are dropped without notice, so "a.pdf;;b.jpg" gives at most two documents.
                    for (path in text(c, DBAdapter.FAX_FILES).split(";")) {
                        if (path.isNotEmpty() && File(path).exists()) attachments.add(path)
                    }
                    val coverIndex = c.getColumnIndex(DBAdapter.FAX_COVER_ONOFF)
                    // A missing or null column defaults to the cover being on.
                    Constant.coverOnOFF = if (coverIndex >= 0 && !c.isNull(coverIndex)) c.getInt(coverIndex) else 1
                    val templateIndex = c.getColumnIndex(DBAdapter.FAX_TEMPLATE_SELECTED)
                    Constant.SelectedTemplate = if (templateIndex >= 0 && !c.isNull(templateIndex)) c.getInt(templateIndex) else 0
                    // Only 0..4 have a tab and a template, so any other stored value falls back to
                    // 0.
                    if (Constant.SelectedTemplate !in 0..4) Constant.SelectedTemplate = 0
                } else {
                    Fax.rec_id = 0
                }
                c.close()
            }
            db.close()
        }
        // A missing date becomes today, formatted in the US locale so the digits are always ASCII.
        if (cover_data.date.isEmpty()) {
            cover_data.date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        }
        // The sender defaults to the "from_inline" preference.
        if (cover_data.from.isEmpty()) cover_data.from = sp.getString("from_inline", "") ?: ""
    }

    /**
     * Returns "" for a missing column, an SQL null or the literal text "NULL" in any case, so
     * callers can test with isEmpty alone.
     */
    private fun text(c: android.database.Cursor, column: String): String {
        val index = c.getColumnIndex(column)
        if (index < 0 || c.isNull(index)) return ""
        val value = c.getString(index)
        return if (value.equals("NULL", ignoreCase = true)) "" else value
    }

    override fun onResume() {
        super.onResume()
        // Back from the Dropbox sign-in: keep the token and open the file picker once.
        if (dropboxPending) {
            // Cleared before the token is read, so a later onResume does not repeat the pick.
            dropboxPending = false
            val token = Auth.getOAuth2Token()
            // A null token (the sign-in was cancelled) leaves nothing to do.
            if (token != null) {
                // Saved where dropbox() looks for it, so the next Dropbox pick skips the sign-in.
                getSharedPreferences("dropbox-sample", MODE_PRIVATE).edit().putString("access-token", token).apply()
                openDropboxFiles(token)
            }
        }
    }

    override fun onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; it is caught so that destroy always goes on.
        try {
            unregisterReceiver(numberReceiver)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        // Also stops the upload server and its poll if the dialog was still open.
        stopUploadService()
        // Cleared only when it still points here, so a newer wizard that has replaced it keeps its
        // reference.
        if (instance === this) instance = null
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Anything entered is kept as a draft in the fax list.
        readTemplate()
        // Only drafts (status 0 or 1) are saved, and only when something is worth keeping: a
        // document, a number of more than three digits, or a recipient name. A typed "+1" has one
        // digit and saves nothing.
        if (openedStatus <= 1 && (attachments.isNotEmpty() || digits(cover_data.fax_num).length > 3 || cover_data.to.isNotEmpty())) {
            saveDraft()
            Toast.makeText(this, resources.getString(R.string.compose_draft_saved), Toast.LENGTH_SHORT).show()
            // Broadcast to this package only, so the fax list can reload and show the draft.
            val refresh = Intent(Constant.notify_adapter)
            refresh.putExtra("status", "Success")
            refresh.setPackage(packageName)
            sendBroadcast(refresh)
        }
        // Reset, so the next wizard starts a new fax unless a caller marks a row again.
        Fax.rec_id = 0
        Constant.ResendStatus = 0
        super.onBackPressed()
    }

    // ---- cover page ------------------------------------------------------------------------

    private fun currentTemplate(): Fragment? = supportFragmentManager.findFragmentById(R.id.wizard_container)

    private fun showTemplate() {
        // Tabs show only while the cover is on; the selected tab matches
        // Constant.SelectedTemplate.
        for (i in templateViews.indices) {
            templateViews[i].isSelected = i == Constant.SelectedTemplate
            templateViews[i].visibility = if (Constant.coverOnOFF == 1) View.VISIBLE else View.GONE
        }
        val transaction = supportFragmentManager.beginTransaction()
        if (Constant.coverOnOFF == 1) {
            // Templates 1..4 map to minimal_temp3..6, and 0 or any other value maps to
            // minimal_temp2.
            val fragment = when (Constant.SelectedTemplate) {
                1 -> minimal_temp3.newInstance()
                2 -> minimal_temp4.newInstance()
                3 -> minimal_temp5.newInstance()
                4 -> minimal_temp6.newInstance()
                else -> minimal_temp2.newInstance()
            }
            if (fragment != null) transaction.replace(R.id.wizard_container, fragment)
        } else {
            currentTemplate()?.let { transaction.remove(it) }
        }
        // The commit runs at once, so currentTemplate() returns the new fragment to the very next
        // readTemplate; the state-loss form lets it run after the state has been saved.
        transaction.commitNowAllowingStateLoss()
        // Without a cover page the number is typed into the wizard's own field.
        findViewById<View>(R.id.wizard_no_cover).visibility = if (Constant.coverOnOFF == 1) View.GONE else View.VISIBLE
        areacode.visibility = if (Constant.coverOnOFF == 1) View.GONE else View.VISIBLE
        // When the cover is turned off, the number typed in the template carries over into the
        // wizard's field.
        if (Constant.coverOnOFF == 0) areacode.setText(digits(cover_data.fax_num))
    }

    private fun chooseTemplate(index: Int) {
        // Choosing the current tab changes nothing. Otherwise the fields are read before the
        // fragment is replaced, so nothing typed is lost.
        if (index == Constant.SelectedTemplate) return
        readTemplate()
        Constant.SelectedTemplate = index
        sp.edit().putInt("wizard_template", index).apply()
        showTemplate()
    }

    private fun setCover(on: Boolean) {
        // The fields are read before the switch changes which source readTemplate uses for the
        // number. The page count changes because the cover is a page.
        readTemplate()
        Constant.coverOnOFF = if (on) 1 else 0
        sp.edit().putInt("wizard_cover", Constant.coverOnOFF).apply()
        showTemplate()
        updatePages()
    }

    /** Copies what the template shows into cover_data. */
    private fun readTemplate() {
        // getdata is called only when the fragment has a view; a fragment without one leaves
        // cover_data as it is.
        when (val f = currentTemplate()) {
            is minimal_temp2 -> if (f.view != null) f.getdata()
            is minimal_temp3 -> if (f.view != null) f.getdata()
            is minimal_temp4 -> if (f.view != null) f.getdata()
            is minimal_temp5 -> if (f.view != null) f.getdata()
            is minimal_temp6 -> if (f.view != null) f.getdata()
        }
        // Without a cover the number comes from the wizard's own field, digits only.
        if (Constant.coverOnOFF == 0) cover_data.fax_num = digits(areacode.text.toString())
    }

    /** Shows cover_data again in the template. */
    private fun refreshTemplate() {
        when (val f = currentTemplate()) {
            is minimal_temp2 -> if (f.view != null) f.refresh(false)
            is minimal_temp3 -> if (f.view != null) f.refresh(false)
            is minimal_temp4 -> if (f.view != null) f.refresh(false)
            is minimal_temp5 -> if (f.view != null) f.refresh(false)
            is minimal_temp6 -> if (f.view != null) f.refresh(false)
        }
        cover_data.notifyChange()
    }

    /** A recipient picked from the recent numbers or the address book of the template. */
    fun setContactData(contact: Contact, keepFocus: Boolean) {
        // The other fields are read first, because refreshTemplate writes all of cover_data back
        // into the template. A null name or number becomes empty.
        readTemplate()
        cover_data.to = contact.ContactName ?: ""
        cover_data.fax_num = digits(contact.ContactNumber ?: "")
        areacode.setText(cover_data.fax_num)
        refreshTemplate()
        // Unless the caller keeps focus, the focused view loses it and the keyboard is hidden.
        if (!keepFocus) {
            currentFocus?.let {
                it.clearFocus()
                (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(it.windowToken, 0)
            }
        }
    }

    /** Plays the shine on the send button once, when the template has a valid number. */
    fun startanim() {
        // The flag is cleared before playing; a repeat count of 0 gives a single pass of 1200 ms.
        Constant.isShowShimmer = false
        val shimmer = Shimmer()
        shimmer.setRepeatCount(0).setDuration(1200)
        shimmer.start(sendButton!!)
    }

    private fun openNotes() {
        readTemplate()
        val notes = Intent(this, Notes::class.java)
        // The current labels are passed so that Notes can start with them ticked.
        notes.putExtra("passed_notes", noteText())
        startActivityForResult(notes, REQ_NOTES)
    }

    /** The note labels of the cover: the template's four ticks and the Notes-only "recycle". */
    private fun noteText(): String {
        // The labels follow a fixed order: with ticks 1 and 4 the result is the Urgent label, ",
        // ", then the Please_Reply label. "Recycle" has no tick on the templates, so it is kept
        // only while cover_data.notes contains it.
        val labels = ArrayList<String>()
        if (cover_data.isCheck1) labels.add(getString(R.string.Urgent))
        if (cover_data.isCheck2) labels.add(getString(R.string.For_Review))
        if (cover_data.isCheck3) labels.add(getString(R.string.Please_Comment))
        if (cover_data.isCheck4) labels.add(getString(R.string.Please_Reply))
        if (cover_data.notes.contains(getString(R.string.Please_Recyle))) labels.add(getString(R.string.Please_Recyle))
        return labels.joinToString(", ")
    }

    private fun applyNotes(note: String) {
        // Substring checks against the stored text; the recycle label is not a tick and stays only
        // inside notes.
        cover_data.isCheck1 = note.contains(getString(R.string.Urgent))
        cover_data.isCheck2 = note.contains(getString(R.string.For_Review))
        cover_data.isCheck3 = note.contains(getString(R.string.Please_Comment))
        cover_data.isCheck4 = note.contains(getString(R.string.Please_Reply))
    }

    // ---- documents -------------------------------------------------------------------------

    private fun showAttachmentSheet() {
        // Captures the template fields before the sheet and the screens it opens cover the
        // template.
        readTemplate()
        val sheet = AttachmentBottomFragmnt.newInstance()
        sheet.setOnAttachmentItemClickListener(this)
        sheet.show(supportFragmentManager, AttachmentBottomFragmnt.TAG)
    }

    override fun onBottomItemClick(itemViewPosition: Int) {
        (supportFragmentManager.findFragmentByTag(AttachmentBottomFragmnt.TAG) as? AttachmentBottomFragmnt)?.dismiss()
        when (itemViewPosition) {
            0 -> if (Constant.coverOnOFF == 0) coverSwitch!!.isChecked = true
            1 -> writeTextDialog()
            // Without the camera permission the scan waits for onRequestPermissionsResult.
            2 -> if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), PERMISSION_CAMERA)
            } else {
                startScan()
            }
            // Local files are browsed only when CheckSdcard passes; the picked names come back
            // through LocalFiles' static lists.
            3 -> if (cfun!!.CheckSdcard()) {
                val local = Intent()
                local.setClassName("fax.app", "fax.app.LocalFiles")
                local.putExtra("ClassName", "Details")
                startActivityForResult(local, REQ_LOCAL)
            } else {
                cfun!!.alert(getString(R.string.sdcard_head), getString(R.string.sdcard_error))
            }
            4 -> {
                val photo = Intent()
                photo.setClassName("fax.app", "fax.app.Documentscanner")
                photo.putExtra("ClassName", "Details")
                photo.putExtra("use", "photolibrary")
                startActivityForResult(photo, REQ_PHOTO)
            }
            5 -> if (cic!!.CheckInternet()) {
                val drive = Intent(this, FromgoogleDrive::class.java)
                drive.putExtra("ClassName", "Details")
                startActivityForResult(drive, REQ_DRIVE)
            } else {
                cfun!!.alert(getString(R.string.Oops), getString(R.string.no_internet))
            }
            6 -> dropbox()
            8 -> uploadFromComputer()
            9 -> downloadUrlDialog()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result (the request was interrupted) counts as a denial and shows the camera
        // alert.
        if (requestCode == PERMISSION_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan()
            } else {
                cfun!!.alert(getString(R.string.Oops), getString(R.string.permission_descCamera))
            }
        }
    }

    private fun startScan() {
        // Cleared, so saveScannedPages sees only the pages of this session.
        ScanConstants.linkedListOfScanData.clear()
        startActivityForResult(Intent(this, HomeScan::class.java), REQ_SCAN)
    }

    private fun dropbox() {
        // A saved token opens the picker directly; otherwise a sign-in is started, but only when
        // online.
        val token = getSharedPreferences("dropbox-sample", MODE_PRIVATE).getString("access-token", null)
        if (token != null) {
            openDropboxFiles(token)
        } else if (cic!!.CheckInternet()) {
            dropboxPending = true
            Auth.startOAuth2Authentication(this, "YOUR_DROPBOX_APP_KEY")
        } else {
            cfun!!.alert(getString(R.string.Oops), getString(R.string.no_internet))
        }
    }

    private fun openDropboxFiles(token: String) {
        // StoreImagePath is cleared, so a path left from an earlier pick is not added when
        // REQ_DROPBOX returns.
        DropboxClientFactory.init(token)
        DropConstant.StoreImagePath = ""
        val files = Intent(this, FilesActivity::class.java)
        files.putExtra("ClassName", "Details")
        startActivityForResult(files, REQ_DROPBOX)
    }

    private fun writeTextDialog() {
        val edit = EditText(this)
        edit.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        edit.minLines = 6
        edit.hint = getString(R.string.compose_text_hint)
        AlertDialog.Builder(this)
            .setTitle(R.string.compose_text_title)
            .setView(edit)
            .setPositiveButton(R.string.compose_add) { dialog, _ ->
                val text = edit.text.toString()
                // Blank text is ignored. Otherwise it becomes a .txt document named by the current
                // time, which buildAttachmentsPdf later turns into A4 pages.
                if (text.isNotBlank()) {
                    try {
                        val file = File(Constant.LocalFiles, "Text_" + System.currentTimeMillis() + ".txt")
                        file.writeText(text)
                        addAttachment(file.absolutePath)
                    } catch (e: IOException) {
                        Utils.Loge("Cover_Wizard", e.toString())
                    }
                }
                dialog.dismiss()
            }
            .setNegativeButton(R.string.compose_cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun downloadUrlDialog() {
        val edit = EditText(this)
        edit.isSingleLine = true
        edit.hint = getString(R.string.enter_url)
        edit.setText("http://")
        AlertDialog.Builder(this)
            .setTitle(R.string.Urlfile)
            .setView(edit)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                val url = edit.text.toString().trim()
                dialog.dismiss()
                if (url.isEmpty() || url.equals("http://", ignoreCase = true) || url.equals("https://", ignoreCase = true)) {
                    Toast.makeText(this, getString(R.string.error_empty_url), Toast.LENGTH_LONG).show()
                } else {
                    downloadUrl(url)
                }
            }
            .setNegativeButton(R.string.compose_cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun downloadUrl(url: String) {
        showProgress()
        // The name is the last path segment before any query: a URL ending in
        // "/docs/report.pdf?x=1" gives "report.pdf". A URL ending in "/" gives "" and then
        // "download".
        var name = url.substringBefore('?').substringAfterLast('/')
        if (name.isEmpty()) name = "download"
        val request = InputStreamVolleyRequest(Constant.Get, url, Response.Listener { response ->
            hideProgress()
            try {
                if (response != null && response.isNotEmpty()) {
                    // Each character outside letters, digits, ".", "_" and "-" becomes "_", so "my
                    // file (1).pdf" is saved as "my_file__1_.pdf".
                    var fileName = name.replace(Regex("[^A-Za-z0-9._-]"), "_")
                    // A body longer than four bytes that starts with the standard PDF header
                    // "%PDF" gets ".pdf" added, so "download" becomes "download.pdf" and passes
                    // isSupported. Other bodies keep their name, and addAttachment rejects
                    // unsupported extensions after the file is written.
                    val isPdf = response.size > 4 && String(response, 0, 4, Charsets.ISO_8859_1) == "%PDF"
                    if (isPdf && !fileName.endsWith(".pdf", ignoreCase = true)) fileName += ".pdf"
                    val file = File(Constant.LocalFiles, fileName)
                    FileOutputStream(file).use { it.write(response) }
                    Toast.makeText(this, getString(R.string.done_downloading), Toast.LENGTH_LONG).show()
                    addAttachment(file.absolutePath)
                } else {
                    Toast.makeText(this, getString(R.string.error1_url), Toast.LENGTH_SHORT).show()
                }
            } catch (e: IOException) {
                Toast.makeText(this, getString(R.string.error1_url), Toast.LENGTH_SHORT).show()
            }
        }, Response.ErrorListener { error ->
            hideProgress()
            Utils.Loge("Cover_Wizard", "url download: $error")
            Toast.makeText(this, getString(R.string.invalid_data), Toast.LENGTH_LONG).show()
        }, null)
        // Not cached, so downloading the same URL again fetches it fresh.
        request.setShouldCache(false)
        ApplicationController.getInstance()?.addToRequestQueue(request)
    }

    /** Starts the web page on port 8888 and takes the file a computer uploads there. */
    private fun uploadFromComputer() {
        // The upload name is cleared, so the poll picks up only files uploaded after this point.
        Constant.UploadORDownload = true
        HttpFileHandler.File_upload_name = ""
        UiTemplate.uiTemplate = null
        UiTemplate(this)
        var message = getString(R.string.TextUpload)
        var addresses = false
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val inet = interfaces.nextElement().inetAddresses
                while (inet.hasMoreElements()) {
                    val address = inet.nextElement()
                    // Only site-local addresses that are neither loopback nor link-local are
                    // offered, each as a URL on WebService.PORT. If none is found, the dialog
                    // shows the no-network text in their place.
                    if (!address.isLoopbackAddress && !address.isLinkLocalAddress && address.isSiteLocalAddress) {
                        message += "\n\nhttp://" + address.hostAddress + ":" + WebService.PORT
                        addresses = true
                    }
                }
            }
        } catch (e: SocketException) {
            Utils.Loge("Cover_Wizard", e.toString())
        }
        // Stopped by the dismiss listener through stopUploadService.
        startService(Intent(this, WebService::class.java))
        uploadDialog = AlertDialog.Builder(this)
            .setTitle(R.string.TextUploadHeading)
            .setMessage(if (addresses) message else "\n" + getString(R.string.no_network))
            .setPositiveButton(R.string.Stopservice_up) { dialog, _ -> dialog.dismiss() }
            .setOnDismissListener { stopUploadService() }
            .create()
        uploadDialog!!.show()
        handler.post(uploadPoll)
    }

    /**
     * Each tick takes the name the upload handler left, clears it so it is handled once, and adds
     * it. The toast appears whenever the path is then in the list, including a path that was
     * already attached.
     */
    private val uploadPoll: Runnable = object : Runnable {
        override fun run() {
            val uploaded = HttpFileHandler.File_upload_name
            if (!uploaded.isNullOrEmpty()) {
                HttpFileHandler.File_upload_name = ""
                addAttachment(uploaded)
                if (attachments.contains(uploaded)) Toast.makeText(this@Cover_Wizard, getString(R.string.successfully_imported) + " " + File(uploaded).name, Toast.LENGTH_LONG).show()
            }
            // Stops rescheduling once the dialog is closed.
            if (uploadDialog?.isShowing == true) handler.postDelayed(this, 1000)
        }
    }

    private fun stopUploadService() {
        // The callbacks are removed on every call; the service is stopped only on the first call,
        // because uploadDialog is nulled then. Both the dismiss listener and onDestroy call this.
        handler.removeCallbacks(uploadPoll)
        if (uploadDialog != null) {
            uploadDialog = null
            stopService(Intent(this, WebService::class.java))
        }
    }

    private fun isSupported(path: String): Boolean {
        // The extension is the text after the last dot, lowercased, so "scan.JPG" passes and
        // "README" (no dot, "") does not.
        val type = path.substringAfterLast('.', "").lowercase(Locale.US)
        return type in arrayOf("pdf", "txt", "jpg", "jpeg", "png", "bmp", "gif")
    }

    private fun addAttachment(path: String) {
        val file = File(path)
        // A missing or empty file is refused, then an unsupported type. A duplicate path is
        // ignored silently; each accepted path redraws the list and saves the draft.
        if (!file.exists() || file.length() == 0L) {
            Toast.makeText(this, getString(R.string.invalid_file), Toast.LENGTH_SHORT).show()
        } else if (!isSupported(path)) {
            Toast.makeText(this, getString(R.string.file_notsupo), Toast.LENGTH_LONG).show()
        } else if (!attachments.contains(path)) {
            attachments.add(path)
            showAttachments()
            saveDraft()
        }
    }

    private fun showAttachments() {
        // The whole list is rebuilt on each change; every row's remove button captures its own
        // path and removes it by value.
        val list = attachmentList!!
        list.removeAllViews()
        for (path in attachments) {
            val row = LayoutInflater.from(this).inflate(R.layout.wizard_attachment_row, list, false)
            row.findViewById<TextView>(R.id.attachment_name).text = File(path).name
            row.findViewById<View>(R.id.attachment_remove).setOnClickListener {
                attachments.remove(path)
                showAttachments()
                saveDraft()
            }
            list.addView(row)
        }
        findViewById<View>(R.id.wizard_no_documents).visibility = if (attachments.isEmpty()) View.VISIBLE else View.GONE
        updatePages()
    }

    /** Page count shown on the cover and stored with the draft: the cover plus the documents. */
    private fun updatePages() {
        // The cover counts as one page. For example, cover on, a 3-page PDF and one image give 1 +
        // 3 + 1 = 5; cover off with no documents gives max(0, 1) = 1.
        var pages = if (Constant.coverOnOFF == 1) 1 else 0
        for (path in attachments) pages += pageCount(File(path))
        Fax.pageCount = Math.max(pages, 1)
        cover_data.pages = Fax.pageCount.toString()
        cover_data.notifyChange()
        pagesText?.text = resources.getQuantityString(R.plurals.compose_pages, Fax.pageCount, Fax.pageCount)
    }

    private fun pageCount(file: File): Int {
        // PDFs are counted with PDFBox, text by its estimated line count rounded up to whole
        // pages, and any other type as one page. Any IOException counts as one page. Example: 130
        // text lines give (130 + 59) / 60 = 3.
        val type = file.name.substringAfterLast('.', "").lowercase(Locale.US)
        return try {
            when (type) {
                "pdf" -> PDDocument.load(file).use { it.numberOfPages }
                "txt" -> Math.max(1, (textLines(file.readText()) + LINES_PER_PAGE - 1) / LINES_PER_PAGE)
                else -> 1
            }
        } catch (e: IOException) {
            1
        }
    }

    private fun textLines(text: String): Int = text.split("\n").sumOf { Math.max(1, (it.length + 89) / 90) }

    // ---- draft -----------------------------------------------------------------------------

    /** Writes the fax to its database row (creating it when Fax.rec_id is 0). */
    fun saveDraft() {
        // The template is read first so that typed fields are saved. An unknown country is stored
        // as "United States", and the files are joined with ";", the separator openRecord splits
        // on.
        readTemplate()
        val number = digits(cover_data.fax_num)
        val country = if (Constant.CountryName.isNullOrEmpty()) "United States" else Constant.CountryName
        val db = DBAdapter(this)
        db.open()
        db.addDrafts(cover_data.to, cover_data.date, number, cover_data.from, cover_data.phone ?: "", cover_data.mail,
            cover_data.subject, "", cover_data.comment, noteText(), attachments.joinToString(";"),
            Constant.CountryCode, country, "", System.currentTimeMillis().toString())
        db.addcvrOnOFNtempSelect(Constant.coverOnOFF, Constant.SelectedTemplate, "")
        db.updatePages(Fax.pageCount.toString())
        db.close()
        // Keeps cover_data.notes equal to the saved label text, which noteText checks for the
        // recycle label.
        cover_data.notes = noteText()
    }

    private fun digits(s: String): String = s.filter { it.isDigit() }

    // ---- building and sending --------------------------------------------------------------

    private fun validate(): Boolean {
        // A "+" is prepended so the digits are parsed as an international number; "US" matters
        // only for numbers that cannot be read that way. Example: "442071838750" parses with
        // country code 44, and setCountry("+44") runs if the current code differs.
        val number = digits(cover_data.fax_num)
        var valid = false
        try {
            val util = PhoneNumberUtil.getInstance()
            val parsed = util.parse("+$number", "US")
            valid = util.isValidNumber(parsed)
            if (valid && Constant.CountryCode != "+" + parsed.countryCode) setCountry("+" + parsed.countryCode)
        } catch (e: NumberParseException) {
            valid = false
        }
        if (!valid) {
            cfun!!.alert(getString(R.string.Invalidfaxnumber), getString(R.string.compose_number_invalid))
            return false
        }
        // Checks run in order: a valid number, then something to send (a cover or at least one
        // document), then a connection. The first failure shows its alert and stops.
        if (Constant.coverOnOFF == 0 && attachments.isEmpty()) {
            cfun!!.alert(getString(R.string.Oops), getString(R.string.compose_nothing_to_send))
            return false
        }
        if (!cic!!.CheckInternet()) {
            cfun!!.alert(getString(R.string.Oops), getString(R.string.no_internet))
            return false
        }
        return true
    }

    /** The recipient's country, from the dialling code of the number (typed without a cover page). */
    private fun setCountry(code: String) {
        val db = DBAdapter(this)
        db.open()
        val c = db.getCountryNameNew(code)
        // The global and cover country change only when the country table has a row for the code.
        if (c != null) {
            if (c.count > 0) {
                Constant.CountryCode = code
                Constant.CountryName = c.getString(c.getColumnIndexOrThrow(DBAdapter.COUNTRYLIST_NAME))
                cover_data.country_code = code
            }
            c.close()
        }
        db.close()
    }

    /**
     * Makes the fax PDF: the documents into PdfStore/<rec_id>_fax.pdf, the cover through
     * Preview_template, both through Combine_pdf into <rec_id>_temp_pdfcombine.pdf. Then either
     * shows the pages (preview) or goes on to pay and send.
     */
    private fun buildDocument(preview: Boolean) {
        // Reads the template and validates before anything is written. The PDF work runs on a
        // plain thread; its result is handled on the UI thread, because the next steps start
        // activities and show dialogs.
        readTemplate()
        if (!validate()) return
        previewOnly = preview
        saveDraft()
        showProgress()
        Thread {
            val built = buildAttachmentsPdf()
            runOnUiThread {
                if (!built) {
                    hideProgress()
                    cfun!!.alert(getString(R.string.Oops), getString(R.string.something))
                } else {
                    saveDraft()
                    // With a cover, Preview_template renders it first and its REQ_PREVIEW result
                    // calls combine; without a cover the merge starts at once.
                    if (Constant.coverOnOFF == 1) {
                        startActivityForResult(Intent(this, Preview_template::class.java), REQ_PREVIEW)
                    } else {
                        combine()
                    }
                }
            }
        }.start()
    }

    private fun combine() {
        // Combine_pdf starts with Constant.is_attachment telling whether any document was added.
        Constant.is_attachment = attachments.isNotEmpty()
        startActivityForResult(Intent(this, Combine_pdf::class.java), REQ_COMBINE)
    }

    /**
     * PdfStore is joined by plain concatenation: rec_id 12 gives PdfStore +
     * "12_temp_pdfcombine.pdf".
     */
    private fun combinedFile(): File = File(Constant.PdfStore + Fax.rec_id + "_temp_pdfcombine.pdf")

    /** Converts the documents in order (PDFs as they are, images and text onto A4 pages) and joins them. */
    private fun buildAttachmentsPdf(): Boolean {
        val target = File(Constant.PdfStore + Fax.rec_id + "_" + Constant.pdfname)
        // The old documents file is deleted first, so a removed document cannot carry over. With
        // no documents the method returns true and leaves no file.
        if (target.exists()) target.delete()
        if (attachments.isEmpty()) return true
        val parts = ArrayList<File>()
        try {
            for (i in attachments.indices) {
                val file = File(attachments[i])
                when (file.name.substringAfterLast('.', "").lowercase(Locale.US)) {
                    "pdf" -> parts.add(file)
                    "txt" -> parts.add(textToPdf(file.readText(), File(Constant.PdfStore + Fax.rec_id + "_part$i.pdf")))
                    else -> parts.add(imageToPdf(file, File(Constant.PdfStore + Fax.rec_id + "_part$i.pdf")))
                }
            }
            val merger = PDFMergerUtility()
            merger.destinationFileName = target.absolutePath
            for (part in parts) merger.addSource(part)
            // The merge buffers in main memory only.
            merger.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly())
            // Success means the merged file exists and is not empty. Any exception, including one
            // from a conversion, returns false, and the caller shows an alert.
            return target.exists() && target.length() > 0
        } catch (e: Exception) {
            Utils.Loge("Cover_Wizard", "build: $e")
            return false
        } finally {
            // Only the converted part files are deleted; the user's PDFs are skipped, since their
            // names do not start with the prefix.
            for (part in parts) if (part.name.startsWith(Fax.rec_id.toString() + "_part")) part.delete()
        }
    }

    /** One A4 page with the image scaled into the margins (transparency shown on white). */
    @Throws(IOException::class)
    private fun imageToPdf(image: File, out: File): File {
        // A file that BitmapFactory cannot decode raises IOException, which makes
        // buildAttachmentsPdf fail.
        val bitmap = BitmapFactory.decodeFile(image.absolutePath) ?: throw IOException("not an image: $image")
        try {
            val w = bitmap.width
            val h = bitmap.height
            val pixels = IntArray(w * h)
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
            val rgb = ByteArrayOutputStream()
            // The raw RGB samples, three bytes per pixel row by row, are Flate-compressed to match
            // the FLATE_DECODE filter given to PDImageXObject below.
            DeflaterOutputStream(rgb).use { z ->
                val row = ByteArray(w * 3)
                for (y in 0 until h) {
                    for (x in 0 until w) {
                        val p = pixels[y * w + x]
                        // Each channel is blended onto white: (c·a + 255·(255 − a)) / 255.
                        // Example: c = 0, a = 128 gives 32385 / 255 = 127; a = 0 gives 255
                        // (white); a = 255 keeps c.
                        val a = p ushr 24
                        row[x * 3] = (((p shr 16 and 0xff) * a + 255 * (255 - a)) / 255).toByte()
                        row[x * 3 + 1] = (((p shr 8 and 0xff) * a + 255 * (255 - a)) / 255).toByte()
                        row[x * 3 + 2] = (((p and 0xff) * a + 255 * (255 - a)) / 255).toByte()
                    }
                    z.write(row)
                }
            }
            PDDocument().use { doc ->
                val page = PDPage(PDRectangle.A4)
                doc.addPage(page)
                // Wraps the compressed stream as an 8-bit RGB image of w×h samples.
                val picture = PDImageXObject(doc, ByteArrayInputStream(rgb.toByteArray()), COSName.FLATE_DECODE, w, h, 8, PDDeviceRGB.INSTANCE)
                val box = page.mediaBox
                // One scale for both axes keeps the aspect ratio inside A4 minus 36 pt on each
                // side. A 1190×1684 image gets min(523.28 / 1190, 769.89 / 1684) ≈ 0.44 and is
                // drawn at about 523×740 pt. Smaller images are scaled up.
                val scale = Math.min((box.width - 2 * MARGIN) / w, (box.height - 2 * MARGIN) / h)
                val dw = w * scale
                val dh = h * scale
                // Centred both ways on the page.
                PDPageContentStream(doc, page).use { it.drawImage(picture, (box.width - dw) / 2, (box.height - dh) / 2, dw, dh) }
                doc.save(out)
            }
        } finally {
            // The bitmap is recycled even when the PDF step throws.
            bitmap.recycle()
        }
        return out
    }

    /** The text on A4 pages, word-wrapped to the margins. */
    @Throws(IOException::class)
    private fun textToPdf(text: String, out: File): File {
        // Helvetica at 11 pt with a 14 pt line step.
        val font = PDType1Font.HELVETICA
        val size = 11f
        val leading = 14f
        PDDocument().use { doc ->
            val width = PDRectangle.A4.width - 2 * MARGIN
            val lines = ArrayList<String>()
            for (paragraph in text.replace("\r", "").split("\n")) {
                var line = ""
                // Greedy wrap: words are added until the width (glyph units / 1000 × size) exceeds
                // the limit. A single word wider than the line still gets a line of its own,
                // unbroken, because the check needs a non-empty line.
                for (word in encodable(font, paragraph).split(" ")) {
                    val candidate = if (line.isEmpty()) word else "$line $word"
                    if (line.isNotEmpty() && font.getStringWidth(candidate) / 1000 * size > width) {
                        lines.add(line)
                        line = word
                    } else {
                        line = candidate
                    }
                }
                // Each paragraph adds at least one line, so blank lines in the text stay blank
                // lines.
                lines.add(line)
            }
            // (841.89 − 72) / 14 = 54.99, so 54 lines fit on each page.
            val perPage = ((PDRectangle.A4.height - 2 * MARGIN) / leading).toInt()
            var first = 0
            // do-while, so empty text still produces one blank page.
            do {
                val page = PDPage(PDRectangle.A4)
                doc.addPage(page)
                PDPageContentStream(doc, page).use { content ->
                    content.beginText()
                    content.setFont(font, size)
                    // The first baseline sits one font size below the top margin; each later line
                    // moves down by the line step.
                    content.newLineAtOffset(MARGIN.toFloat(), PDRectangle.A4.height - MARGIN - size)
                    for (line in lines.subList(first, Math.min(first + perPage, lines.size))) {
                        content.showText(line)
                        content.newLineAtOffset(0f, -leading)
                    }
                    content.endText()
                }
                first += perPage
            } while (first < lines.size)
            doc.save(out)
        }
        return out
    }

    /** The text with the characters the font cannot show replaced by "?". */
    private fun encodable(font: PDType1Font, text: String): String {
        val sb = StringBuilder()
        // Tabs become four spaces. Any character Helvetica cannot encode makes encode throw
        // IllegalArgumentException and is replaced by "?", so showText does not fail.
        for (ch in text.replace("\t", "    ")) {
            try {
                font.encode(ch.toString())
                sb.append(ch)
            } catch (e: IllegalArgumentException) {
                sb.append('?')
            }
        }
        return sb.toString()
    }

    /** Shows the pages of the combined fax PDF. */
    private fun showPreview(file: File) {
        // Renders at most MAX_PREVIEW_PAGES pages at screen width. Any error is logged, and the
        // dialog shows whatever pages were rendered.
        val pages = LinearLayout(this)
        pages.orientation = LinearLayout.VERTICAL
        try {
            // The renderer takes the descriptor and closes it when the renderer is closed.
            val renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
            try {
                val width = resources.displayMetrics.widthPixels
                for (i in 0 until Math.min(renderer.pageCount, MAX_PREVIEW_PAGES)) {
                    val page = renderer.openPage(i)
                    // Height is kept in proportion: width 1080 and a 595×842 page give 1080 · 842
                    // / 595 = 1528 px. max(…, 1) avoids dividing by zero.
                    val bitmap = Bitmap.createBitmap(width, width * page.height / Math.max(page.width, 1), Bitmap.Config.ARGB_8888)
                    // White background, because the renderer draws only the page content onto the
                    // bitmap.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    page.close()
                    val image = ImageView(this)
                    image.setImageBitmap(bitmap)
                    image.adjustViewBounds = true
                    image.setPadding(0, 8, 0, 8)
                    pages.addView(image)
                }
            } finally {
                renderer.close()
            }
        } catch (e: Exception) {
            Utils.Loge("Cover_Wizard", "preview: $e")
        }
        val scroll = ScrollView(this)
        scroll.addView(pages)
        AlertDialog.Builder(this)
            .setTitle(resources.getQuantityString(R.plurals.compose_pages, Fax.pageCount, Fax.pageCount))
            .setView(scroll)
            .setPositiveButton(R.string.compose_close) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun credits(): Float {
        // Logged-in users are counted with USER_CREDIT, others with USER_CREDIT_WITHOUT_LOGIN; a
        // null or non-numeric value counts as 0.
        val value = if (sp.getBoolean("faxisloggedin", false)) Constant.USER_CREDIT else Constant.USER_CREDIT_WITHOUT_LOGIN
        return value?.toFloatOrNull() ?: 0f
    }

    /** Credits this fax costs: its pages times the per-page price of the recipient's country. */
    private fun creditsNeeded(): Int {
        // The unit price is parsed as a float and truncated, defaulting to 1 and never below 1.
        // Example: 5 pages at "2.5" cost 5 × 2 = 10. The lookup also sets Constant.countryId,
        // which requestUploadSlot sends afterwards.
        var perPage = 1
        val db = DBAdapter(this)
        db.open()
        val c = db.getId(Constant.CountryName)
        if (c != null) {
            if (c.count > 0) {
                val index = c.getColumnIndex(DBAdapter.COUNTRYLIST_UNITPRICE)
                if (index >= 0) perPage = c.getString(index)?.toFloatOrNull()?.toInt() ?: 1
                val idIndex = c.getColumnIndex(DBAdapter.COUNTRYLIST_COUNTRYID)
                if (idIndex >= 0) Constant.countryId = c.getString(idIndex)
            }
            c.close()
        }
        db.close()
        return Fax.pageCount * Math.max(perPage, 1)
    }

    /** Chooses how this fax is paid for, asking the user when neither plan nor credits cover it. */
    private fun pay() {
        requiredCredit = creditsNeeded()
        // Order: subscription first, then enough credits, then the one-time offer if products
        // exist, then the choice dialog.
        if ("1" == Constant.is_subscribed) {
            requestUploadSlot("subscription")
        } else if (credits() >= requiredCredit) {
            requestUploadSlot("credit")
        } else if (!offerShown && Constant.outbound_products.size > 0) {
            offerShown = true
            val offer = Intent(this, NewSendFaxActivity::class.java)
            offer.putExtra("required_credit", requiredCredit.toString())
            offer.putExtra("planposition", 0)
            offer.putExtra("pages", Fax.pageCount.toString())
            // Sizes are sent in whole KiB (integer division by 1024).
            offer.putExtra("file_size", (combinedFile().length() / 1024).toString())
            offer.putExtra("file_url", "")
            startActivityForResult(offer, REQ_OFFER)
        } else {
            AlertDialog.Builder(this)
                .setTitle(R.string.compose_pay_title)
                .setMessage(getString(R.string.compose_pay_message, requiredCredit, credits().toInt()))
                .setPositiveButton(R.string.compose_buy_credits) { dialog, _ ->
                    dialog.dismiss()
                    openPayment(PaymentActivity.CREDITS)
                }
                .setNeutralButton(R.string.compose_see_plans) { dialog, _ ->
                    dialog.dismiss()
                    openPayment(PaymentActivity.PLANS)
                }
                .setNegativeButton(R.string.compose_cancel) { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    private fun openPayment(which: String) {
        // The fragment shown depends on WHICH; the required credit goes along for the credit
        // packages.
        val payment = Intent(this, PaymentActivity::class.java)
        payment.putExtra(PaymentActivity.WHICH, which)
        payment.putExtra("required_credit", requiredCredit.toString())
        startActivityForResult(payment, REQ_PAYMENT)
    }

    /** Asks the server for the upload slot (ob_id, ob_url) of this fax's PDF. */
    private fun requestUploadSlot(paidBy: String) {
        // Stored before the asynchronous request, so the reply can pass it to startSend.
        transactionBy = paidBy
        val params = HashMap<String, String>()
        params["local_fax_id"] = Fax.rec_id.toString()
        params["num_pages"] = Fax.pageCount.toString()
        params["file_size"] = (combinedFile().length() / 1024).toString()
        params["country_id"] = Constant.countryId
        try {
            val data = HashMap<String, String>()
            // The parameters are sent as JSON, encrypted through Utils and URL-encoded, in one
            // "data" field. The Map cast selects JSONObject's map constructor.
            data["data"] = URLEncoder.encode(Utils.aes256Encryption(JSONObject(params as Map<*, *>).toString()), "utf-8")
            showProgress()
            // REQ_UPLOAD_URL tells onTaskComplete that this reply belongs to the wizard itself.
            requestListener!!.makeRequest_with_header(Constant.Post, UPLOAD_URL, data, REQ_UPLOAD_URL)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    override fun onTaskComplete(response: String, int_task_type: Int) {
        // Every other task type is passed on to the current template when it is an
        // APITaskListener; otherwise it is dropped.
        if (int_task_type != REQ_UPLOAD_URL) {
            // The templates send their requests through this activity; the replies are theirs.
            (currentTemplate() as? APITaskListener)?.onTaskComplete(response, int_task_type)
            return
        }
        hideProgress()
        var result = response
        try {
            // A reply shaped {"data": …} is URL-decoded and decrypted. If that step throws, the
            // raw response is parsed below as plain JSON.
            val data = JSONObject(response.trim()).getString("data")
            result = Utils.aes256Decription(URLDecoder.decode(data, "utf-8"))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        try {
            val reply = JSONObject(result)
            // Status "1" takes ob_id and ob_url from the first element of the data array. Any
            // other status shows the server's message, with default texts when there is no message
            // object.
            if ("1" == reply.optString("status")) {
                val slot = reply.getJSONArray("data").getJSONObject(0)
                startSend(slot.getString("ob_id"), slot.getString("ob_url"))
            } else {
                val message = reply.optJSONObject("message")
                cfun!!.alert(message?.optString("title") ?: getString(R.string.Oops),
                    message?.optString("desc") ?: getString(R.string.not_responding))
            }
        } catch (e: JSONException) {
            cfun!!.alert(getString(R.string.Oops), getString(R.string.not_responding))
        }
    }

    private fun startSend(obId: String, obUrl: String) {
        val send = Intent(this, SendFax_new::class.java)
        // The order id is "Resend" for a resend, else "Fax" plus the row id, such as "Fax12".
        send.putExtra("orderId", if (isResend) "Resend" else "Fax" + Fax.rec_id)
        send.putExtra("required_credit", requiredCredit.toString())
        send.putExtra("transactionBy", transactionBy)
        send.putExtra("server_id", obId)
        send.putExtra("ob_url", obUrl)
        send.putExtra("file_size", combinedFile().length() / 1024)
        send.putExtra("cost", requiredCredit.toString())
        send.putExtra("background", "yes")
        send.putExtra("bypasslogin", "yes")
        send.putExtra("EditAnimation", "false")
        startActivityForResult(send, REQ_SEND)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A cover render that is not OK ends the build with an alert; OK moves on to the
            // merge.
            REQ_PREVIEW -> if (resultCode == Activity.RESULT_OK) {
                combine()
            } else {
                hideProgress()
                cfun!!.alert(getString(R.string.Oops), getString(R.string.compose_cover_failed))
            }
            // Counts the pages again from the merged file, replacing the estimate, and saves it,
            // so the draft matches the pages being sent.
            REQ_COMBINE -> {
                hideProgress()
                val combined = combinedFile()
                if (resultCode == Activity.RESULT_OK && combined.exists() && combined.length() > 0) {
                    Fax.pageCount = Math.max(1, pageCount(combined))
                    cover_data.pages = Fax.pageCount.toString()
                    saveDraft()
                    if (previewOnly) showPreview(combined) else pay()
                } else {
                    cfun!!.alert(getString(R.string.Oops), getString(R.string.something))
                }
            }
            // A bought subscription goes straight to the slot request. Anything else runs pay()
            // again, which now skips the offer because offerShown is set.
            REQ_OFFER -> if (resultCode == Activity.RESULT_OK && data?.getBooleanExtra("bought_subscription", false) == true) {
                requestUploadSlot("subscription")
            } else {
                pay()
            }
            // A cancelled payment does nothing. Bought credits run pay() again, so the new balance
            // is checked, and a returned country_id replaces the current one.
            REQ_PAYMENT -> if (resultCode == Activity.RESULT_OK) {
                if (data?.getBooleanExtra("bought_subscription", false) == true) {
                    requestUploadSlot("subscription")
                } else {
                    data?.getStringExtra("country_id")?.let { if (it.isNotEmpty()) Constant.countryId = it }
                    pay()
                }
            }
            // The wizard closes only when Constant.animation is set; otherwise it stays open with
            // the draft.
            REQ_SEND -> if (Constant.animation) {
                // SendFax_new has taken the fax over; the sent screen follows and the wizard closes.
                Constant.animation = false
                startActivity(Intent(this, ShowFaxStatus::class.java))
                Fax.rec_id = 0
                finish()
            }
            REQ_NOTES -> if (resultCode == Activity.RESULT_OK) {
                val labels = arrayOf(getString(R.string.Urgent), getString(R.string.For_Review), getString(R.string.Please_Comment),
                    getString(R.string.Please_Reply), getString(R.string.Please_Recyle))
                // Notes returns the ticked positions as text: ["0","3"] gives the Urgent and
                // Please_Reply labels joined by ", ". Non-numbers and positions outside 0..4 are
                // dropped.
                cover_data.notes = Notes.chkTick.mapNotNull { it.toIntOrNull()?.let { i -> labels.getOrNull(i) } }.joinToString(", ")
                applyNotes(cover_data.notes)
                refreshTemplate()
                saveDraft()
            }
            // LocalFiles reports a selection with result code 2. filesI holds names and filesPaths
            // the matching folders; a name without a folder at the same index is skipped.
            REQ_LOCAL -> if (resultCode == 2) {
                for (i in LocalFiles.filesI.indices) {
                    if (i < LocalFiles.filesPaths.size) addAttachment(LocalFiles.filesPaths[i] + "/" + LocalFiles.filesI[i])
                }
            }
            REQ_PHOTO -> if (resultCode == Activity.RESULT_OK) {
                // The photo screen returns the chosen file's path in "path"; an empty or missing
                // path adds nothing.
                data?.getStringExtra("path")?.let { if (it.isNotEmpty()) addAttachment(it) }
            }
            // Google Drive leaves the downloaded path in a static field, which is added only on
            // RESULT_OK.
            REQ_DRIVE -> if (resultCode == Activity.RESULT_OK && FromgoogleDrive.File_PATH.isNotEmpty()) {
                addAttachment(FromgoogleDrive.File_PATH)
            }
            REQ_DROPBOX -> if (resultCode == Activity.RESULT_OK && DropConstant.StoreImagePath.isNotEmpty()) {
                addAttachment(DropConstant.StoreImagePath)
            }
            // Only an OK scan result stores the pages; otherwise they stay in the list until the
            // next scan clears it.
            REQ_SCAN -> if (resultCode == Activity.RESULT_OK) saveScannedPages()
        }
    }

    /** Stores the pages of the camera scan session as images of the fax. */
    private fun saveScannedPages() {
        // All pages of one session share the timestamp and are numbered from 1, giving names like
        // "Scan_<time>_1.jpg".
        val stamp = System.currentTimeMillis()
        var n = 1
        for (page in ScanConstants.linkedListOfScanData) {
            // The cropped bitmap is preferred over the original; a page with neither is skipped
            // without using a number.
            val bitmap = page.croppedBitmap ?: page.originalBitmap ?: continue
            try {
                val file = File(Constant.LocalFiles, "Scan_" + stamp + "_" + n++ + ".jpg")
                // Saved as JPEG at quality 90, so the file passes isSupported and becomes one A4
                // page later.
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                addAttachment(file.absolutePath)
            } catch (e: IOException) {
                Utils.Loge("Cover_Wizard", e.toString())
            }
        }
        // Cleared, so the same pages are not stored twice.
        ScanConstants.linkedListOfScanData.clear()
    }

    private fun showProgress() {
        // Indeterminate and not cancellable; it is never shown while the activity is finishing.
        if (progress == null) {
            progress = ProgressDialog(this)
            progress!!.setMessage(getString(R.string.loading_progress))
            progress!!.isIndeterminate = true
            progress!!.setCancelable(false)
        }
        if (!isFinishing && !progress!!.isShowing) progress!!.show()
    }

    private fun hideProgress() {
        // Safe to call when nothing was shown.
        if (progress?.isShowing == true) progress!!.dismiss()
    }

    /**
     * At most one comment warning exists at a time.
     */
    private var commentDialog: AlertDialog? = null

    private fun showCommentDialog(show: Boolean) {
        // false dismisses the warning; true shows it unless it is already showing or the activity
        // is finishing.
        if (!show) {
            commentDialog?.dismiss()
            return
        }
        if (commentDialog?.isShowing == true || isFinishing) return
        commentDialog = AlertDialog.Builder(this)
            .setMessage(R.string.compose_comment_full)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Hosts the credit packages (CreditPackgesAfterSendFax) or the subscription plans
     * (OutboundSubAfterSendFax) for a fax the user cannot yet pay for; the fragment finishes it with
     * RESULT_OK and "bought_subscription" / "country_id".
     */
    class PaymentActivity : AppCompatActivity() {
        /**
         * The fragment is added only on the first create; after a recreation the fragment manager
         * restores the one already there.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_cover_payment)
            if (savedInstanceState == null) {
                // PLANS opens the subscription plans; any other value, including a missing extra,
                // opens the credit packages.
                val fragment: Fragment? = if (PLANS == intent.getStringExtra(WHICH)) {
                    OutboundSubAfterSendFax.newInstance()
                } else {
                    CreditPackgesAfterSendFax.newInstance(intent.getStringExtra("required_credit"), null)
                }
                if (fragment != null) {
                    supportFragmentManager.beginTransaction().replace(R.id.payment_container, fragment).commit()
                }
            }
        }

        companion object {
            /**
             * Extra key and its two values used by openPayment.
             */
            const val WHICH = "which"
            const val CREDITS = "credits"
            const val PLANS = "plans"
        }
    }

    companion object {
        private const val UPLOAD_URL = "https://www.outbound-service.example/live/api_v3/outbound/fax_upload_url"
        /**
         * Activity request codes, dispatched in onActivityResult; REQ_UPLOAD_URL is instead the
         * server task type checked in onTaskComplete.
         */
        private const val REQ_PREVIEW = 201
        private const val REQ_COMBINE = 202
        private const val REQ_OFFER = 203
        private const val REQ_PAYMENT = 204
        private const val REQ_SEND = 205
        private const val REQ_NOTES = 206
        private const val REQ_LOCAL = 207
        private const val REQ_PHOTO = 208
        private const val REQ_SCAN = 209
        private const val REQ_DRIVE = 210
        private const val REQ_DROPBOX = 211
        private const val REQ_UPLOAD_URL = 301
        /**
         * Request code for the camera permission, checked in onRequestPermissionsResult.
         */
        private const val PERMISSION_CAMERA = 2
        /**
         * PDF units are 1/72 inch, so 36 is a half-inch margin on every side of the A4 pages.
         */
        private const val MARGIN = 36
        /**
         * Used only for the page estimate of text files.
         */
        private const val LINES_PER_PAGE = 60
        /**
         * Limits how many page bitmaps the preview dialog creates.
         */
        private const val MAX_PREVIEW_PAGES = 20

        /**
         * Set in onCreate and cleared in onDestroy; showDialog goes through it.
         */
        private var instance: Cover_Wizard? = null

        /** The cover page being composed; the templates bind to it. */
        @JvmField
        var cover_data: Cover_data = Cover_data()

        /**
         * Java-facing accessor for the shared cover.
         */
        @JvmStatic
        fun getCover_data(): Cover_data = cover_data

        /**
         * The recipient number: the wizard's own field when there is no cover page, else the
         * number the template last typed (the templates write it as text).
         */
        @get:JvmName("areacodeView")
        @JvmStatic
        lateinit var areacode: TextView

        /**
         * Java-facing accessor for the number field.
         */
        @JvmStatic
        fun getAreacode(): TextView = areacode

        /** Tells the user the comment no longer fits on the cover page. */
        @JvmStatic
        fun showDialog(show: Boolean) {
            // Does nothing when no wizard is alive.
            instance?.showCommentDialog(show)
        }
    }
}
