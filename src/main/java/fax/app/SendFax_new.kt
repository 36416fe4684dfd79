/*
 * Sends one stored fax record. It loads the record from the database and makes sure a combined PDF
 * exists for it, building the cover page and converting image, text and PDF attachments through
 * hidden WebViews, then merging them with PDFBox. The PDF is uploaded with a PUT request, and
 * encrypted fax details are then posted to the send URL. The server reply comes back through
 * onTaskComplete, which feeds addSendStatus and then chkFaxStat2 to record success or failure,
 * broadcast a list refresh and show a dialog. Conversion steps chain through JavaScript callbacks,
 * shared fields and companion-object flags such as JobId.
 */
package fax.app

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.format.DateFormat
import android.util.Base64
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.databases.DBAdapter
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import fax.app.function.Xmlhandler

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.StringReader
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

import javax.xml.parsers.SAXParserFactory

import org.apache.commons.lang3.StringUtils
import org.apache.commons.text.WordUtils
import org.apache.pdfbox.io.MemoryUsageSetting
import org.apache.pdfbox.multipdf.PDFMergerUtility
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.InputSource

/**
 * SendFax Activity for all cover page sending to database and check status method and send fax webservice
 */
class SendFax_new : AppCompatActivity(), APITaskListener {
    /**
     * Task type for a resend, passed to FaxSend as fromwhich and handed back to onTaskComplete as
     * int_task_type, where it selects the resend branch.
     */
    private val UPLOADCHUNKRESENDFIlE = 102
    /**
     * Task type for a new send; UploadSendFile passes it to FaxSend, and onTaskComplete matches it
     * to run the same status handling as a resend.
     */
    private val UPLOADSENDFIlE = 103
    /**
     * Created in onCreate with this activity, which implements APITaskListener and so receives
     * onTaskComplete; FaxSend uses it to post the encrypted fax details after the PDF upload
     * succeeds.
     */
    var requestListener: RequestListener? = null

    /**
     * HTTP status of the latest PDF upload, written in parseNetworkResponse before the response
     * listener runs; FaxSend resets it to -1 so a 200 from an earlier upload cannot let a new one
     * pass.
     */
    var mStatusCode = -1

    var cfun: CreateFunction? = null
    var ci: CheckInternetConnection? = null
    var db: DBAdapter? = null
    var dialog: ProgressDialog? = null

    var alertDialog: AlertDialog? = null
    var theEncodedData: ByteArrayOutputStream? = null
    /**
     * Extension tags and byte sizes of measured files, each entry ending in a semicolon; fax()
     * clears both before measuring.
     */
    var theFileType = ""
    var theFileSize = ""
    /**
     * Set by fax(): true when the PDF measured as 0 (20 MB or more, or empty), false when it
     * measured a usable size.
     */
    var FullSize = false

    var text: String? = null
    var textFaxData: String? = null

    /**
     * When true, FaxSend adds the price, credits and transctionId extras read in onCreate to the
     * send parameters.
     */
    var payby_credit = false

    var To: String? = null
    var Subject: String? = null
    var Pages: String? = null
    var Comment: String? = null
    var From: String? = null
    var date: String? = null
    var Note: String? = null
    /**
     * Cover setting from column 21 of the record: FaxPreview converts attachments straight away
     * for 0 and builds a cover page first for 1; any other value does neither.
     */
    var cover = 0
    var Email: String? = null
    var FromNum: String? = null
    var ToNum: String? = null
    var country: String? = null
    var recemail: String? = null
    var TransactionsID = 0
    var commentpostion = 0

    /**
     * These become "checked" in createFontPDF when Note contains the matching localized phrase;
     * otherwise they keep their last value, null at start.
     */
    var urg: String? = null
    var rvw: String? = null
    var rep: String? = null
    var rec: String? = null
    var com: String? = null
    /**
     * Template index from column 22, with 5 folded into 4 by createFontPDF; it picks the template
     * asset in CreatePdfTemplate.
     */
    var templt = 0

    /**
     * Parallel lists filled by createFontPDF from attachment paths that exist on disk: the same
     * index gives a file's name, full path and extension with its dot, in the original case.
     */
    var PDFFileNames: ArrayList<String>? = null
    var PDFFilePaths: ArrayList<String>? = null
    var PDFFileTypes: ArrayList<String>? = null

    /**
     * Number of attachments, set in pdfGeneratePDF; the conversion chain writes the final PDF at
     * index cnt - 1.
     */
    var cnt = 0
    var numofline = 0

    /**
     * Set by filldata when the record cursor has rows; checkService shows the invalid-details
     * message instead of sending when it is false.
     */
    var isValidFaxDetails = false
    /**
     * Starts true and drops to false when the PDF to send is missing or fax() measures it as 0;
     * the tasks and onTaskComplete then show the invalid-details alert instead of checking the
     * status.
     */
    var chkPdfFileExist = true

    lateinit var separated: Array<String>
    lateinit var sp: SharedPreferences
    /**
     * Index of the attachment being converted. callPdfCreate stores it before each step so the
     * JavaScript callbacks, which run later, know which attachment they finished, whether to start
     * the merged file (0) or append to it, and whether they are the last.
     */
    var callImagetoPdf = 0

    var cost: String? = null
    var Rate = 0.99F

    var fax_api = ""
    var fax_cancelable = ""
    /**
     * Read from the server_id extra; stored with addHistory1 and sent as ob_id in the fax
     * parameters.
     */
    var payment_server_id: String? = ""
    /**
     * String copy of JobId after a successful send, stored with the history entries.
     */
    var server_id = ""
    var orderId: String? = ""
    var transactionBy: String? = ""
    var required_credit: String? = ""
    var pageCountdes = 1
    var transctionId: String? = null
    var price: String? = null
    var credits: String? = null
    /**
     * Target of the PUT in FaxSend: the raw PDF bytes go to this URL before the fax details are
     * posted.
     */
    var ob_url: String? = ""
    /**
     * Read from the file_size extra and saved to preferences under file_size after a successful
     * send.
     */
    var file_size_kb: Long = 0
    /**
     * Value of the bypasslogin extra, falling back to no when missing or empty.
     */
    var bypass: String? = "no"

    var background: String? = ""
    /**
     * String form of Fax.rec_id captured when the send starts. History entries, fail reasons and
     * copypdf use it, so they still name this record after chkFaxStat2 resets Fax.rec_id to 0;
     * toInt() on it assumes a numeric id.
     */
    var saperate_docId = "0"
    var saperate_docIdNew: Long = 0
    /**
     * Cover values prepared by drawdataNewOne and read by CustomWebViewClientNew when the template
     * page finishes loading; each Hint field holds the label text when a real value exists and is
     * empty when the value is the placeholder.
     */
    var mDest: String = ""
    var mTo: String? = ""
    var mFax: String? = ""
    var mFrom: String? = ""
    var mDate: String = ""
    var mSub: String? = ""
    var mComments: String? = ""
    var mUrgnt: String? = ""
    var mToHint: String = ""
    var mFaxHint: String = ""
    var mFromHint: String = ""
    var mSubHint: String = ""
    var mReview: String? = ""
    var mRply: String? = ""
    var mChcomment: String? = ""
    var mTemplate: String = ""
    var mPages = 1
    var line1: String = ""
    var line2: String = ""
    var line3: String = ""
    var line4: String = ""

    /**
     * WebView of the current conversion step; each step replaces it, and the page-finished
     * callbacks send their script to this field rather than to their view argument.
     */
    var webView: WebView? = null

    /**
     * Set by UploadChunkReadyResend when the resend PDF is not ready yet; generatemainpdf clears
     * it and starts the upload once the file has been written.
     */
    private var sendAfterPdf = false

    /*
     * Shows a warning when an attached file exceeds the size limit
     * */
    var mMaxSizeFileHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the dialog is built on the UI thread whichever thread sends
        // the message; the message content is ignored, and OK in the dialog follows the flag
        // checks in AlertShow(String?, String?).
        override fun handleMessage(msg: Message) {
            AlertShow(
                resources.getString(R.string.file_size_warning),
                resources.getString(R.string.file_exceed20mb)
            )
        }
    }

    /**
     * Reads the order and payment extras, loads the record and starts the send; everything after
     * filldata relies on Fax.rec_id pointing at the record to send.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.Loge("SendFax_new", "onCreate")
        setContentView(R.layout.sendfax)

        /** Lock the screen to portrait except on API 26 */
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT > 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        System.gc()


        requestListener = RequestListener(this)
        // AlertTechnical is static, so it is cleared here to drop an out-of-memory flag left by an
        // earlier send.
        AlertTechnical = false
        cfun = CreateFunction(this)
        ci = CheckInternetConnection(this)

        sp = PreferenceManager.getDefaultSharedPreferences(this)
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        // Static reference to this activity, used by dialog buttons to start Home or the cover
        // wizard.
        cont = this

        orderId = intent.getStringExtra("orderId")
        required_credit = intent.getStringExtra("required_credit")
        transactionBy = intent.getStringExtra("transactionBy")
        payment_server_id = intent.getStringExtra("server_id")
        background = intent.getStringExtra("background")
        ob_url = intent.getStringExtra("ob_url")
        file_size_kb = intent.getLongExtra("file_size", 0)

        saperate_docIdNew = Fax.rec_id


        /**
         * Credit payment details
         */
        payby_credit = intent.getBooleanExtra("payby_credit", false)
        if (payby_credit) {
            credits = intent.getStringExtra("credits")
            transctionId = intent.getStringExtra("transctionId")
            price = intent.getStringExtra("price")
        }

        // getStringExtra returns null for a missing extra, which StringUtils.isEmpty treats as
        // empty, so bypass becomes no in that case as well.
        try {
            bypass = intent.getStringExtra("bypasslogin")

            if (StringUtils.isEmpty(bypass)) {
                bypass = "no"
            }

        } catch (e: Exception) {
            bypass = "no"
        }

        filldata()
        // A combined PDF left under the temp name for this record is renamed to the name
        // FaxPreview and FaxSend look for, so an already built document is reused instead of
        // rebuilt.
        val file_tep_combine1 = File(Constant.PdfStore + Fax.rec_id + "_" + "temp_pdfcombine" + ".pdf")
        val file_tep_combine_renameTo = File(Constant.PdfStore + Fax.rec_id + "_" + Constant.pdfname)
        // An empty or missing temp file is ignored and checkService runs directly; if the rename
        // fails, the send is not started and only a toast appears.
        if (file_tep_combine1.exists() && file_tep_combine1.length()>0){
            if (file_tep_combine1.renameTo(file_tep_combine_renameTo)) {
                checkService()
            } else {
                Toast.makeText(this, resources.getString(R.string.something), Toast.LENGTH_SHORT)
                    .show()
            }
        }
        else{
            checkService()
        }

    }

    /**
     * Chooses between a resend and a new send by comparing the orderId extra with Resend, ignoring
     * case. In each case the three branches call the same method, so login state and the bypass
     * flag do not change the path taken. An empty orderId or an invalid record shows a titleless
     * dialog that returns to Home.
     */
    private fun checkService() {
        if (isValidFaxDetails) {
            if (StringUtils.isEmpty(orderId)) {
                try {
                    orderId = intent.getStringExtra("orderId")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (StringUtils.isNotEmpty(orderId)) {
                if (orderId.equals("Resend", ignoreCase = true)) {
                    isResend = true
                    Constant.ResendStatus = 0

                    if (IsLoggedin) {
                        background_resend()
                    } else if (bypass.equals("yes", ignoreCase = true)) {
                        background_resend()
                    } else {
                        background_resend()
                    }
                } else {
                    // The cost extra is read only for a new send.
                    cost = intent.getStringExtra("cost")
                    isResend = false

                    if (IsLoggedin) {
                        background()
                    } else if (bypass.equals("yes", ignoreCase = true)) {
                        background()
                    } else {
                        background()
                    }
                }
            } else {
                AlertShow4(
                    "Message",
                    resources.getString(R.string.not_responding)
                )
            }
        } else {
            AlertShow4(
                "Message",
                resources.getString(R.string.invalidFaxdetails)
            )
        }
    }

    /**
     * Records the payment server id, captures the record id and starts UploadSendFile, which
     * uploads the existing PDF from onPostExecute. OpenCoverWizard then calls finish(), so the
     * upload and later network callbacks run while the activity is finishing, and dialogs guarded
     * by isFinishing are not shown.
     */
    fun background() {
        val db = DBAdapter(this)
        db.open()
        db.addHistory1(payment_server_id)
        db.close()

        saperate_docId = Fax.rec_id.toString()

        /* Prepare a Code to Send Fax */
        UploadSendFile().execute()
        OpenCoverWizard()
    }

    /**
     * Same bookkeeping as background, but starts UploadChunkReadyResend, which builds the PDF off
     * the UI thread if needed before uploading. With EditAnimation set to true it opens Home with
     * no animation; with any other value it finishes through OpenCoverWizard; with the extra
     * absent nothing more happens here.
     */
    fun background_resend() {
        val db = DBAdapter(this)
        db.open()
        db.addHistory1(payment_server_id)
        db.close()

        saperate_docId = Fax.rec_id.toString()

        /* If Resend means go with this method  */
        UploadChunkReadyResend().execute()

        if (intent != null) {
            val editAnimation = intent.getStringExtra("EditAnimation")
            if (editAnimation != null) {
                if (editAnimation == "true") {
                    val i = Intent(cont?.applicationContext, Home::class.java)
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    startActivity(i)
                    overridePendingTransition(0, 0)
                } else {
                    OpenCoverWizard()
                }
            }
        } else {
            OpenCoverWizard()
        }
    }

    /**
     * filldata method
     * get Single Cover details based record Id
     */
    fun filldata() {
        Utils.Loge("SendFax_new ", "filldata" + Fax.rec_id)
        db = DBAdapter(this)
        db!!.open()

        // Copies the columns of the cursor from db.details into the fields used later: 1 recipient
        // name, 2 date, 3 recipient number, 6 and 7 sender, 8 email, 9 subject, 10 note, 11
        // comment, 13 text, 16 pages, 24 country and 31 recipient email.
        val c = db!!.details
        if (c != null) {
            if (c.count > 0) {

                To = c.getString(1)
                recemail = c.getString(31)
                date = c.getString(2)
                ToNum = c.getString(3)
                From = c.getString(6)
                FromNum = c.getString(7)
                Email = c.getString(8)
                Subject = c.getString(9)
                Note = c.getString(10)
                Comment = c.getString(11)
                text = c.getString(13)
                Pages = c.getString(16)
                country = c.getString(24)

                isValidFaxDetails = true
            } else {
                isValidFaxDetails = false
            }
            c.close()
        } else {
            isValidFaxDetails = false
        }

        db!!.close()
    }


    /**
     * Handles replies for both upload task types and for the credit request 109. A reply is
     * expected as JSON whose data field holds URL-encoded AES text; it is decoded and decrypted
     * first, with fallbacks that keep the raw reply or the decoded text when a step fails.
     */
    override fun onTaskComplete(result: String, int_task_type: Int) {

        var orderResult: String = result
        var temp:String?=null
        // If the reply is not JSON or lacks data, temp stays null and orderResult keeps the raw
        // reply, so plain replies such as error or invalidnumber still reach addSendStatus
        // unchanged.
        try {
            val jobj = JSONObject(result.trim { it <= ' ' })
            val data = jobj.getString("data")
            temp = URLDecoder.decode(data, "utf-8")

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        if (temp != null) {
            // Decryption failures of these two kinds leave the URL-decoded text as the result; any
            // other exception from aes256Decription propagates out of this method.
            try {
                orderResult = Utils.aes256Decription(temp)
            } catch (e: JSONException) {
                orderResult = temp
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                orderResult = temp
                e.printStackTrace()
            }
        }

        Utils.Loge("SendFax_new_Refund_task", orderResult)
        if (int_task_type == UPLOADCHUNKRESENDFIlE) {

            // An empty result marks the server as down, which chkFaxStat2 turns into the
            // server-down dialog and a fail reason.
            if (StringUtils.isNotEmpty(orderResult)) {
                if (orderResult.length > 0) {
                    ApplicationController.createFirebaseGenericEvents(
                        Constant.ob_fax_sending_done,
                        Constant.send_fax, Constant.send_fax
                    )
                    addSendStatus(orderResult)
                } else {
                    isSERVER_DOWN = true
                }
            } else {
                isSERVER_DOWN = true
            }

            // addSendStatus may have set one of these static flags; each is cleared after a single
            // refresh broadcast, and the status check is skipped. chkFaxStat2 runs only when
            // neither flag is set, or the invalid-details alert appears if the PDF was missing.
            if (isInValidNumber) {
                isInValidNumber = false
                val i1 = Intent()
                i1.action = Constant.notify_adapter
                i1.putExtra("status", "Success")
                i1.setPackage(packageName)
                sendBroadcast(i1, null)
            } else if (server_notresponding) {

                server_notresponding = false
                val i1 = Intent()
                i1.action = Constant.notify_adapter
                i1.putExtra("status", "Success")
                i1.setPackage(packageName)
                this@SendFax_new.sendBroadcast(i1, null)
            } else {
                if (chkPdfFileExist) {
                    chkFaxStat2()
                } else {
                    val alert = getString(R.string.Fax_head)
                    val messages = getString(R.string.invalidFaxdetails)
                    alert(alert, messages)
                }
            }
        } else if (int_task_type == UPLOADSENDFIlE) {

            // Same handling as the resend branch; the two task types differ only in which task
            // started the upload.
            if (StringUtils.isNotEmpty(orderResult)) {
                if (orderResult.length > 0) {
                    ApplicationController.createFirebaseGenericEvents(
                        Constant.ob_fax_sending_done,
                        Constant.send_fax, Constant.send_fax
                    )
                    addSendStatus(orderResult)
                } else {
                    isSERVER_DOWN = true
                }
            } else {
                isSERVER_DOWN = true
            }

            /*
             * if invalid fax number
             * */
            if (isInValidNumber) {
                isInValidNumber = false
                val i1 = Intent()
                i1.action = Constant.notify_adapter
                i1.putExtra("status", "Success")
                i1.setPackage(packageName)
                sendBroadcast(i1, null)
            } else if (server_notresponding) {

                server_notresponding = false
                val i1 = Intent()
                i1.action = Constant.notify_adapter
                i1.putExtra("status", "Success")
                i1.setPackage(packageName)
                this@SendFax_new.sendBroadcast(i1, null)
            } else {
                if (chkPdfFileExist) {
                    chkFaxStat2()
                } else {
                    val alert = getString(R.string.Fax_head)
                    val messages = getString(R.string.invalidFaxdetails)
                    alert(alert, messages)
                }
            }
        } else if (int_task_type == 109) {
            /*
             * Getting user credit using this Request
             * */
            Utils.Loge("111PostHomeMenusendfax:", "109 response $orderResult")
            if (StringUtils.isNotEmpty(orderResult)) {
                try {
                    if (!orderResult.equals("error", ignoreCase = true)) {
                        val jObject = JSONObject(orderResult)
                        val status = jObject.getString("status")

                        // The status is compared as text, so a numeric 1 in the JSON also matches.
                        if (status.equals("1", ignoreCase = true)) {
                            val data = jObject.getJSONArray("data")

                            val dataSize = data.length()
                            // Each entry overwrites the credit value and commits it, so with
                            // several entries the last one wins.
                            for (i in 0 until dataSize) {
                                val dataObj = data.getJSONObject(i)
                                val credits = dataObj.getString("credit")
                                if (!IsLoggedin) {
                                    Constant.USER_CREDIT_WITHOUT_LOGIN = credits
                                } else {
                                    Constant.USER_CREDIT = credits
                                }
                                val editor = sp.edit()
                                editor.putString("fax_total_credit", Constant.USER_CREDIT)
                                editor.commit()
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            Utils.Loge("HomeMenu:", "109 Constant.USER_CREDIT " + Constant.USER_CREDIT)
        }
    }

    /**
     * Uploads in two stages: a Volley PUT sends the raw file bytes to ob_url, and only when that
     * returns HTTP 200 are the fax details encrypted and posted with fromwhich as task type, so
     * the reply lands in the matching onTaskComplete branch. A missing file only clears
     * chkPdfFileExist; running out of memory sets AlertTechnical for chkFaxStat2.
     */
    fun FaxSend(fileName: String, fromwhich: Int) {
        mStatusCode = -1
        Utils.Loge("ob_Url", "$ob_url<<")
        ApplicationController.createFirebaseGenericEvents(
            Constant.sending_start,
            "View",
            "SendFax_New"
        )
        /*
         * Setting the ob_fax_sending_start event logs for sendfax starting
         * */
        ApplicationController.createFirebaseGenericEvents(
            Constant.ob_fax_sending_start,
            Constant.send_fax, Constant.cover_wizard
        )

        val FAX_SEND_URL = "https://www.outbound-service.example/live/api_v3/outbound/fax_send"

        Log.e("sent_fax", FAX_SEND_URL)
        try {
            // Refreshes Constant.countryId from the database; it is sent as country_id below.
            getId()
            val pdfFile = File(fileName)
            if (pdfFile.exists()) {
                try {
                    val updateReq = object : StringRequest(Request.Method.PUT, ob_url,
                        Response.Listener { response ->

                            if(mStatusCode == 200) {
                                // Built only after a 200 upload, from the record fields loaded by
                                // filldata, the payment extras and static Constant values.
                                val req_params = HashMap<String, String?>()
                                req_params["fax_num"] = ToNum
                                req_params["subject"] = Subject
                                req_params["num_pages"] = Pages
                                req_params["num_attachment"] = "1"
                                req_params["location"] = Constant.countrytimezone
                                req_params["local_fax_id"] = "" + Fax.rec_id
                                req_params["ob_id"] = payment_server_id
                                req_params["country_id"] = Constant.countryId
                                req_params["required_credit"] = required_credit
                                req_params["payment_by"] = transactionBy
                                req_params["recipient_name"] = To
                                req_params["sender_name"] = From
                                req_params["from_number"] = Constant.caller_id
                                /*
                                * If the user pays with credits
                                * */
                                if (payby_credit) {
                                    req_params["price"] = price
                                    req_params["credits"] = credits
                                    req_params["transctionId"] = transctionId
                                }

                                // Missing email addresses are sent as empty strings rather than
                                // left out.
                                if (StringUtils.isNotEmpty(recemail)) {
                                    req_params["recipient_email"] = recemail
                                } else {
                                    req_params["recipient_email"] = ""
                                }
                                if (Email != null && StringUtils.isNotEmpty(Email)) {
                                    req_params["sender_email"] = Email
                                } else {
                                    req_params["sender_email"] = ""
                                }
                                Utils.Loge("Send_Fax_Params", "" + req_params.toString())
                                // The map is serialized to JSON, AES-encrypted by Utils,
                                // URL-encoded and sent as the single data form field, the same
                                // envelope onTaskComplete unwraps on the way back.
                                val orderObj = JSONObject(req_params as Map<*, *>?)

                                var orderPlaceEncryptedString: String? = null
                                try {
                                    orderPlaceEncryptedString = URLEncoder.encode(
                                        Utils.aes256Encryption(orderObj.toString()),
                                        "utf-8"
                                    )
                                    val place_order_params = HashMap<String, String>()
                                    place_order_params["data"] = orderPlaceEncryptedString!!
                                    Utils.Loge("Send_Fax_Data", "" + place_order_params.toString())

                                    // fromwhich travels with the request so onTaskComplete can
                                    // tell a resend from a new send.
                                    requestListener!!.makeRequest_with_header_time(
                                        Constant.Post,
                                        FAX_SEND_URL, place_order_params,
                                        fromwhich, 2000000
                                    )
                                } catch (e: UnsupportedEncodingException) {
                                    e.printStackTrace()
                                }
                            }
                            else
                            {
                                // A completed upload with any status other than 200 marks the
                                // record failed, refreshes the list, stores a fail reason chosen
                                // by current connectivity and finishes the activity without
                                // posting the details.
                                db!!.open()
                                db!!.addHistory2(saperate_docId)
                                val `in` = Intent()
                                `in`.action = Constant.notify_adapter
                                `in`.putExtra("status", "Success")
                                `in`.setPackage(getPackageName())
                                sendBroadcast(`in`, null)
                                if (ci!!.CheckInternet()) {
                                    db!!.add_fail_reason(saperate_docId.toInt(), "Check Number")
                                } else {
                                    db!!.add_fail_reason(
                                        saperate_docId.toInt(),
                                        "Check internet connection"
                                    )
                                }
                                db!!.close()
                                finish()
                            }


                        },
                        Response.ErrorListener {
                            // On a Volley error the record gets the same failure entry, fail
                            // reason and refresh broadcast as in the non-200 case, but the
                            // activity is not finished here.
                            db!!.open()
                            db!!.addHistory2(saperate_docId)
                            if (ci!!.CheckInternet()) {
                                db!!.add_fail_reason(saperate_docId.toInt(), "Check Number")
                            } else {
                                db!!.add_fail_reason(
                                    saperate_docId.toInt(),
                                    "Check internet connection"
                                )
                            }
                            db!!.close()
                            val in1 = Intent()
                            in1.action = Constant.notify_adapter
                            in1.putExtra("status", "Success")
                            in1.setPackage(packageName)
                            this@SendFax_new.sendBroadcast(in1, null)
                        }) {

                        override fun parseNetworkResponse(response: NetworkResponse): Response<String>
                        {
                            // Runs before the response listener is called, so the listener reads
                            // the status of this upload.
                            mStatusCode = response.statusCode
                            return super.parseNetworkResponse(response)
                        }

                        // Reads the whole file into memory in 8 KB chunks on each call; on a read
                        // error the body is null.
                        override fun getBody(): ByteArray? {
                            try {
                                val bos = ByteArrayOutputStream()
                                val fis = FileInputStream(pdfFile)

                                var len = 0
                                val buffer = ByteArray(8192)
                                while (fis.read(buffer).also { len = it } != -1) {
                                    bos.write(buffer, 0, len)
                                }
                                fis.close()
                                return bos.toByteArray()
                            } catch (e: Exception) {
                                Log.d("TAG", e.toString())
                            }

                            return null
                        }

                        override fun getBodyContentType(): String {
                            return "application/pdf"
                        }

                    }
                    // Keeps the upload out of Volley's response cache.
                    updateReq.setShouldCache(false)
                    // 120-second timeout, up to 3 retries, backoff multiplier 1; Volley adds
                    // timeout times multiplier on each retry, so the attempts wait 120, 240, 480
                    // and 960 seconds.
                    updateReq.retryPolicy = DefaultRetryPolicy(
                        120000,
                        3,
                        1f
                    )
                    ApplicationController.getInstance()?.addToRequestQueue(updateReq)
                } catch (nre:Exception) {
                    Toast.makeText(this,
                        this?.resources!!.getString(R.string.not_responding),
                        Toast.LENGTH_LONG)
                        .show()
                }
            } else {
                // Without the file no request is made; only this flag records the missing file.
                chkPdfFileExist = false
            }
        } catch (e: OutOfMemoryError) {
            AlertTechnical = true
        }
    }


    /**
     * Stores the send status returned by the server.
     *
     * @param result "error", "invalidnumber" or the JSON result of the send request
     */
    fun addSendStatus(result: String) {
        JobId = 0
        // error marks the server as not responding, so onTaskComplete only broadcasts a refresh
        // and skips chkFaxStat2.
        if (result.equals("error", ignoreCase = true)) {
            server_notresponding = true
            val db = DBAdapter(this)
            db.open()
            db.addHistory2(saperate_docId)
            db.add_fail_reason(saperate_docId.toInt(), "Check internet connection")
            db.close()
        } else if (result.equals("invalidnumber", ignoreCase = true)) {
            isInValidNumber = true
            val db = DBAdapter(this)
            db.open()
            db.addHistory2(saperate_docId)
            db.close()
        } else {
            try {
                val jObject = JSONObject(result)
                val status = jObject.getInt("status")
                // Status 1 is success: the first data entry gives the API name, the cancel flag,
                // the rating-popup flag and ob_id, which becomes JobId.
                if (status == 1) {
                    val dataarray = jObject.getJSONArray("data")
                    val data = dataarray.getJSONObject(0)

                    fax_api = data.getString("fax_api")
                    fax_cancelable = data.getString("cancelable")
                    Constant.showSentRatingPopup = data.optInt("showSentRatingPopup")
                    // JobId is static. It is cleared at the start of each status update, so
                    // chkFaxStat2 only sees a job returned by this send.
                    JobId = data.getInt("ob_id")
                    server_id = JobId.toString()

                    val db = DBAdapter(this)
                    db.open()
                    db.addHistory_invalid(server_id, fax_api, saperate_docId)
                    db.close()

                    // The file size passed in by the caller is saved for later screens to read.
                    val editor = sp.edit()
                    editor.putString("file_size", file_size_kb.toString())
                    editor.commit()

                    // CUT CREDIT
                    val in1 = Intent("com.action.cut_credit")
                    in1.putExtra("status", "Success")
                    Utils.Loge("fax send status ", "calling....")
                    in1.setPackage(this.packageName)
                    this.sendOrderedBroadcast(in1, null)

                    // Sent Fax Done
                    val in2 = Intent("com.action.sent_fax")
                    in2.putExtra("status", "Success")
                    Utils.Loge("fax send status ", "calling....")
                    in2.setPackage(this.packageName)
                    this.sendOrderedBroadcast(in2, null)
                } else {
                    // Any other status is a failure; the message object must contain desc and
                    // title, or the JSONException path below records the failure instead.
                    val msgObj = jObject.getJSONObject("message")
                    val display_msg = msgObj.getString("desc")
                    val display_msg_title = msgObj.getString("title")
                    val db = DBAdapter(this)
                    db.open()
                    db.addHistory2(saperate_docId)
                    db.close()

                    //if you reach here means fax is failed.
                    isInValidNumber = true


                    // Ask for a review when the phone number is unverified on a free trial
                    if (display_msg == "Your phone number is not yet verified." && Constant.is_free_trial_purchased == 1) {
                        // The flag is cleared before asking, so only the first such failure during
                        // a free trial requests a review.
                        Constant.is_free_trial_purchased = 0

                        Utils.RequestReview(this)
                    }
                }
            } catch (e: JSONException) {
                // An unparseable reply counts as a failure; JobId stays 0, so chkFaxStat2 takes
                // its failure branch.
                e.printStackTrace()
                val db = DBAdapter(this)
                db.open()
                db.addHistory2(saperate_docId)
                db.close()
            }
        }
    }

    /**
     * Turns the state left by addSendStatus into an outcome. A server-down flag shows the server
     * dialog; a positive JobId records the job, archives the PDF and resets Fax.rec_id; anything
     * else records a failure and shows either the technical-error dialog or the report dialog.
     * Exceptions are only printed.
     */
    fun chkFaxStat2() {
        Utils.Loge("SendFax_new", "chkFaxStat2")
        try {
            // AlertShow3 already records the failure and broadcasts a refresh; the fail reason is
            // added after it.
            if (isSERVER_DOWN) {
                val resendBtn = resources.getString(R.string.Fax_head)
                val messages = resources.getString(R.string.server_down)
                AlertShow3(resendBtn, messages)
                db!!.open()
                db!!.add_fail_reason(saperate_docId.toInt(), "Server not responding")
                db!!.close()
            } else {
                Utils.Loge("chkFaxStat2 ", "called")
                if (JobId > 0) {

                    /*
                    * Log the completed sending event
                    * */
                    ApplicationController.createFirebaseGenericEvents(
                        Constant.sending_done,
                        "View",
                        "SendFax_New"
                    )

                    Utils.Loge("SendFax_new ", "called JobId $JobId")
                    Utils.Loge("SendFax_new ", "called rec_id " + Fax.rec_id)
                    val db = DBAdapter(this)
                    db.open()
                    db.addHistory_V(JobId, server_id, fax_api, saperate_docId, fax_cancelable)
                    db.close()
                    // copypdf builds its source path from saperate_docId, so it still finds the
                    // file even though Fax.rec_id is reset right after.
                    copypdf()
                    // Paths built from Fax.rec_id after this point use 0.
                    Fax.rec_id = 0

                    orderId.equals("Resend", ignoreCase = true)
                    val `in` = Intent()
                    `in`.action = Constant.notify_adapter
                    `in`.putExtra("status", "Success")
                    `in`.setPackage(packageName)
                    sendBroadcast(`in`, null)

                    if (Constant.GUID.equals("0000000000", ignoreCase = true)) {
                        Constant.GUID = ""
                    }
                } else {
                    val `in` = Intent()
                    `in`.action = Constant.notify_adapter
                    `in`.putExtra("status", "Success")
                    `in`.setPackage(packageName)
                    sendBroadcast(`in`, null)
                    val db = DBAdapter(this)
                    db.open()
                    db.addHistory2(saperate_docId)
                    db.close()
                    // AlertTechnical is set when FaxSend ran out of memory, and it chooses the
                    // send-failed dialog over the report dialog.
                    if (AlertTechnical) {
                        val resendBtn = resources.getString(R.string.Fax_head_sendfailed)
                        val messages = resources.getString(R.string.unable_send)
                        AlertShow3(resendBtn, messages)
                    } else {
                        AlertShow()
                    }
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Archives the sent PDF under a directory named by JobId: PdfStore plus docId_pdfname is
     * copied to PdfStore1/JobId/pdfname with a 1 KB buffer. Any failure is only printed, and the
     * streams are closed only when the copy completes.
     */
    private fun copypdf() {
        Utils.Loge("Send Faxx ", "copypdf")
        try {
            val temp = File(Constant.PdfStore1 + JobId)
            if (!temp.exists()) {
                // mkdir creates only the last directory level, so PdfStore1 must already exist.
                temp.mkdir()
            }

            val newfile = File(Constant.PdfStore1 + JobId + "/" + Constant.pdfname)
            val infile = File(Constant.PdfStore + saperate_docId + "_" + Constant.pdfname)
            val `in`: InputStream = FileInputStream(infile)
            val out: OutputStream = FileOutputStream(newfile)

            val buf = ByteArray(1024)
            var len: Int
            while (`in`.read(buf).also { len = it } > 0) {
                out.write(buf, 0, len)
            }
            `in`.close()
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Records the failure, then shows a dialog whose positive button goes to Home. For the
     * Fax_head2 heading the button says OK and no New Fax choice is offered; for any other heading
     * it says c_status and a New Fax button is added, which opens Cover_Wizard except on a resend.
     * Every button and a cancel end in finish().
     */
    fun alert(Heading: String, messages: String?) {
        Utils.Loge("Send Faxx ", "alert")

        val db = DBAdapter(this)
        db.open()
        db.addHistory2(saperate_docId)
        db.close()
        val b1: String
        b1 = if (Heading.equals(getString(R.string.Fax_head2), ignoreCase = true)) {
            getString(R.string.ok)
        } else {
            getString(R.string.c_status)
        }

        val builder = AlertDialog.Builder(this)
        builder.setTitle(Heading)
            .setMessage(messages)
            .setPositiveButton(b1) { dialog, which ->
                dialog.dismiss()
                /*
                * Return to the home screen
                * */
                val intent = Intent(cont!!.applicationContext, Home::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                cont!!.startActivity(intent)

                if (null != mCompletedHandlerAct) {
                    mCompletedHandlerAct.sendEmptyMessage(0)
                }
                finish()
            }
            .setOnCancelListener { dialogInterface -> finish() }

        if (!Heading.equals(getString(R.string.Fax_head2), ignoreCase = true)) {
            builder.setNegativeButton(getString(R.string.newfax)) { dialog, which ->
                dialog.dismiss()
                /*
                *Again Creating a New Cover page
                * */
                Fax.rec_id = 0
                if (orderId.equals("Resend", ignoreCase = true)) {
                } else {
                    val intent = Intent(cont?.applicationContext, Cover_Wizard::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    cont!!.startActivity(intent)
                    if (null != mCompletedHandlerAct) {
                        mCompletedHandlerAct.sendEmptyMessage(0)
                    }
                }
                finish()
            }
        }

        // The dialog is shown unless the activity is already finishing.
        val alertDlg = builder.create()
        if (!isFinishing) {
            alertDlg.show()
        }
    }

    /**
     * Measures the record's final PDF with doEncodeAsBase64 after clearing the type and size
     * accumulators. A result of 0 (20 MB or more, or empty) marks the PDF unusable and sets
     * FullSize; a missing file only clears chkPdfFileExist. Exceptions are printed and leave the
     * flags as they were.
     */
    fun fax() {
        Utils.Loge("Send Faxx ", "fax")
        try {
            theEncodedData = ByteArrayOutputStream()
            theFileSize = ""
            theFileType = ""


            val tempFileName = (Constant.PdfStore + Fax.rec_id + "_"
                    + Constant.pdfname)

            Utils.Loge("tempFileName", "tempFileName$tempFileName")
            val exist = File(tempFileName).exists()
            if (exist) {
                val status = doEncodeAsBase64(tempFileName)
                if (status == 0) {
                    chkPdfFileExist = false
                    FullSize = true
                } else {
                    FullSize = false
                }
            } else {
                chkPdfFileExist = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the file size when it is below 20 MB (0 otherwise) and records the type and size of a PDF file
     */
    private fun doEncodeAsBase64(aFilename: String): Int {
        Utils.Loge("Send Faxx ", "doEncodeAsBase64_s")

        var currentFileSize = File(aFilename).length().toInt()
        // The limit is 20 × 1024 × 1024 = 20,971,520 bytes. Example: a 5,242,880-byte .pdf appends
        // PDF; and 5242880; and returns 5242880, while a 25 MB file returns 0 and records nothing.
        if (currentFileSize < 1024 * 1024 * 20) {

            if (currentFileSize > 0) {
                // The extension is taken from the last dot, and only .pdf in any case is recorded;
                // other files under the limit still return their size.
                val idx = aFilename.lastIndexOf(".")
                val fileExt = aFilename.substring(idx, aFilename.length)
                if (fileExt.equals(".pdf", ignoreCase = true)) {
                    theFileType += "PDF;"
                    theFileSize = theFileSize + currentFileSize.toString() + ";"
                }
            }
        } else {
            currentFileSize = 0
        }
        return currentFileSize
    }

    override fun onDestroy() {
        super.onDestroy()
        Utils.Loge("Send Faxx ", "onDestroy")
        try {
            System.gc()
        } catch (e: Exception) {
        }

    }

    override fun onResume() {
        super.onResume()
        Utils.Loge("Send Faxx ", "onResume")
    }


    /**
     * Shown by chkFaxStat2 when no job id came back. New Fax opens Cover_Wizard and finishes;
     * Report opens ContactUsCommon with request code 109, whose result onActivityResult ignores
     * because it handles only the login code; cancelling finishes.
     */
    private fun AlertShow() {
        Utils.Loge("Send Faxx ", "AlertShow")
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.Fax_head))
            .setNegativeButton(getString(R.string.newfax)) { dialog, which ->
                dialog.dismiss()
                startActivity(
                    Intent(
                        this@SendFax_new,
                        Cover_Wizard::class.java
                    )
                )
                finish()
            }
            .setPositiveButton(getString(R.string.Report))
            { dialog, which ->
                dialog.dismiss()
                startActivityForResult(
                    Intent(
                        this@SendFax_new,
                        ContactUsCommon::class.java
                    ), 109
                )
            }
            .setOnCancelListener { dialogInterface -> finish() }
        val alert = builder.create()
        if (!isFinishing) {
            alert.show()
        }
    }

    /**
     * Builds the record's final PDF only when it is missing or empty. createFontPDF reloads the
     * record and its attachment lists; cover 0 converts the attachments straight away, while cover
     * 1 saves the page count and builds the cover, whose callback then converts the attachments.
     * Runs on UploadChunkReadyResend's background thread.
     */
    fun FaxPreview() {
        Utils.Loge("Send Faxx ", "FaxPreview")
        val tempFileName = Constant.PdfStore + Fax.rec_id + "_" + Constant.pdfname
        val file_tep_combine1 = File(tempFileName)
        if (!file_tep_combine1.exists() || file_tep_combine1.length() == 0L) {
            try {
                createFontPDF()
                if (cover == 0) {
                    pdfGeneratePDF()
                } else if (cover == 1) {
                    pageCountdes = 1
                    pageCount()
                    val page = Fax.pageCount.toString()
                    // CreatePdfTemplate ends by creating a WebView, which has to happen on the UI
                    // thread, so it is posted from the background task.
                    runOnUiThread {
                        CreatePdfTemplate(
                            templt,
                            To,
                            ToNum,
                            From,
                            FromNum,
                            date,
                            Subject,
                            Email,
                            page,
                            Comment,
                            urg,
                            rvw, rep, rec, com
                        )
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Removes the intermediate files of the conversion: the cover, the merged attachments, the
     * transmission file and two files under ROOT. The callers run generatemainpdf first, because
     * it copies the merged file that this deletes.
     */
    fun deletePdf() {
        Utils.Loge("Send Faxx ", "deletePdf")
        var temp = File(Constant.PdfStore + Constant.pdfnameCover)
        if (temp.exists()) {

            temp.delete()
        }

        temp = File(Constant.PdfStore + Constant.pdfnameAttach)
        if (temp.exists()) {
            temp.delete()
        }

        temp = File(Constant.PdfStore + Constant.pdftransmission)
        if (temp.exists()) {
            temp.delete()
        }

        temp = File(Constant.ROOT + "/FirstPdf.pdf")
        if (temp.exists()) {
            temp.delete()
        }

        temp = File(Constant.ROOT + "/recreport.pdf")
        if (temp.exists()) {
            temp.delete()
        }
    }

    /*
     * After a successful login the fax is sent again
     * */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val userEmail = Constant.UserEmailAddress

        // Only the login request is handled, and a cancelled login closes the activity. On success
        // the login is saved and isResend is flipped: a resend clears it and runs
        // background_resend, and a new send sets it and runs background.
        if (requestCode == REQUEST_CODE_LOGIN) {

            if (resultCode == Activity.RESULT_OK) {
                val preference = PreferenceManager.getDefaultSharedPreferences(this)
                val editor = preference.edit()
                editor.putBoolean("faxisloggedin", true)
                editor.commit()

                if (isResend) {
                    isResend = false

                    background_resend()
                } else {
                    isResend = true
                    background()
                }
            } else {
                finish()
            }
        }
    }

    /**
     * Reloads the record, including the cover switch and the template (5 treated as 4), and
     * publishes both to Constant. It then splits column 5 on semicolons into attachment paths,
     * keeping only files that exist, and sets the note checkbox fields from phrases in Note. Any
     * exception ends the method silently, leaving the lists with whatever was added.
     */
    fun createFontPDF() {
        Utils.Loge("Send Faxx ", "createFontPDF")
        try {
            PDFFileNames = ArrayList()
            PDFFilePaths = ArrayList()
            PDFFileTypes = ArrayList()

            PDFFileNames!!.removeAll(PDFFileNames!!)
            PDFFilePaths!!.removeAll(PDFFilePaths!!)
            PDFFileTypes!!.removeAll(PDFFileTypes!!)

            db = DBAdapter(this)

            db!!.open()
            val Filesdata = db!!.details
            if (Filesdata.count > 0) {
                To = Filesdata.getString(1)
                date = Filesdata.getString(2)
                ToNum = Filesdata.getString(3)
                From = Filesdata.getString(6)
                FromNum = Filesdata.getString(7)
                Email = Filesdata.getString(8)
                Subject = Filesdata.getString(9)
                Note = Filesdata.getString(10)
                Comment = Filesdata.getString(11)
                text = Filesdata.getString(13)
                cover = Filesdata.getInt(21)
                templt = Filesdata.getInt(22)
                if (templt == 5) {
                    templt = 4
                }
                Constant.coverOnOFF = cover
                Constant.SelectedTemplate = templt
            }
            var filePaths = ""
            val attachments = Filesdata.getString(5)
            if (attachments.isNotEmpty()) {
                filePaths = Filesdata.getString(5)
                val temp_second = filePaths.split(";".toRegex()).toTypedArray()
                for (i in temp_second.indices) {

                    // get file name from path
                    val filename = temp_second[i]
                        .substring(temp_second[i].lastIndexOf("/") + 1, temp_second[i].length)

                    // get file type from path
                    val filetype = temp_second[i]
                        .substring(temp_second[i].lastIndexOf("."), temp_second[i].length)

                    // check file exist or not
                    val pdfFile = File(temp_second[i])
                    if (pdfFile.exists()) {
                        // add files & file types to array list
                        PDFFileNames!!.add(filename)
                        PDFFilePaths!!.add(temp_second[i])
                        PDFFileTypes!!.add(filetype)
                    }
                }
            }
            Filesdata.close()
            db!!.close()
            // Example: if Note contains the Urgent and Please_Reply strings, urg and rep become
            // checked and the other flags keep their previous values.
            if (Note!!.contains(getString(R.string.Urgent))) {
                urg = "checked"
            }
            if (Note!!.contains(getString(R.string.For_Review))) {
                rvw = "checked"
            }
            if (Note!!.contains(getString(R.string.Please_Comment))) {
                com = "checked"
            }
            if (Note!!.contains(getString(R.string.Please_Reply))) {
                rep = "checked"
            }
            if (Note!!.contains(getString(R.string.Please_Recyle))) {
                rec = "checked"
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Starts attachment conversion on the UI thread, which WebView creation needs, from the stored
     * callImagetoPdf index (0 on first use), and only when a connection is available; without one
     * a toast is shown and nothing is converted.
     */
    @Throws(IOException::class, NoClassDefFoundError::class)
    fun pdfGeneratePDF() {
        Utils.Loge("Send Faxx ", "pdfGeneratePDF")
        Utils.Loge("Preview_pdf", " pdfGeneratePDF")
        try {
            // This deletes the shared pdfname file under PdfStore, not the record's
            // rec_id-prefixed PDF.
            val Temp = File(Constant.PdfStore + Constant.pdfname)
            if (Temp.exists()) {
                Temp.delete()
            }
            // cnt fixes the end of the chain: the step at index cnt - 1 writes the final PDF.
            cnt = PDFFileNames!!.size
            Utils.Loge("cnt", "cnt" + cnt + " PDFFileTypes " + PDFFileTypes!!.size)
            this.runOnUiThread {
                if (ci!!.CheckInternet()) {
                    callPdfCreate(callImagetoPdf)
                } else {
                    Toast.makeText(
                        this@SendFax_new, resources
                            .getString(R.string.no_internet), Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        } catch (e: Exception) {
            Utils.Loge("Exception", e.toString())
        }
    }

    /**
     * Handles one convertible attachment per call, then breaks. An image or text file goes to a
     * WebView page whose JavaScript callback merges it and starts the next index; a PDF is merged
     * at once and the next index is posted. Other types are skipped by the loop. Example with
     * a.jpg, b.pdf, c.txt: step 0 converts the image, step 1 appends b.pdf, and step 2 converts
     * the text and, as index cnt - 1, writes the final PDF.
     */
    private fun callPdfCreate(j: Int) {
        for (i in j until cnt) {
            callImagetoPdf = i
            val fileType = PDFFileTypes!![i]
            val isImage = (fileType.equals(".jpg", ignoreCase = true)
                    || fileType.equals(".png", ignoreCase = true)
                    || fileType.equals(".jpeg", ignoreCase = true)
                    || fileType.equals(".bmp", ignoreCase = true) || fileType.equals(
                ".gif",
                ignoreCase = true
            ))
            if (isImage) {
                val fileImagepath = PDFFilePaths!![i]
                try {
                    // The image is re-encoded as a PNG into one shared temp file, which
                    // CustomWebViewClient reads back when the page loads.
                    val file_image_temp = Constant.PdfStore + Constant.pdfImageTemp
                    val fOut = FileOutputStream(file_image_temp)

                    try {
                        Utils.Loge("In the", "try")

                        val imageCovert = BitmapFactory.decodeFile(fileImagepath)
                        val imagetopdf = cfun!!.resizeImage(
                            imageCovert,
                            imageCovert.width,
                            imageCovert.height
                        )
                        imagetopdf.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                        imagetopdf.recycle()
                    } catch (e: OutOfMemoryError) {
                        Utils.Loge("OutOfMemoryError", "OutOfMemoryError")
                        try {
                            // Error, downsample bitmap
                            // Sub-sampling
                            val options = BitmapFactory.Options()
                            options.inSampleSize = 4
                            val imageCovert = BitmapFactory.decodeFile(
                                fileImagepath,
                                options
                            )

                            val imagetopdf = cfun!!.resizeImage(
                                imageCovert,
                                PDRectangle.A4.width.toInt() - 50,
                                PDRectangle.A4.height.toInt() - 160
                            )
                            imagetopdf.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                            imagetopdf.recycle()
                        } catch (e1: OutOfMemoryError) {
                            // Error, downsample bitmap
                            // Sub-sampling
                            Utils.Loge("OutOfMemoryError 1", "OutOfMemoryError 1")
                            val options = BitmapFactory.Options()
                            options.inSampleSize = 8
                            val imageCovert = BitmapFactory.decodeFile(
                                fileImagepath,
                                options
                            )

                            val imagetopdf = cfun!!.resizeImage(
                                imageCovert,
                                PDRectangle.A4.width.toInt() - 50,
                                PDRectangle.A4.height.toInt() - 160
                            )
                            imagetopdf.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                            imagetopdf.recycle()
                        } catch (e1: Exception) {
                            Utils.Loge("Exception", "Exception")
                            val options = BitmapFactory.Options()
                            options.inSampleSize = 2
                            val imageCovert = BitmapFactory.decodeFile(
                                fileImagepath,
                                options
                            )

                            val imagetopdf = cfun!!.resizeImage(
                                imageCovert,
                                PDRectangle.A4.width.toInt() - 50,
                                PDRectangle.A4.height.toInt() - 160
                            )
                            imagetopdf.compress(Bitmap.CompressFormat.PNG, 100, fOut)
                        }
                    }
                } catch (e: Exception) {
                    Utils.Loge("Exception", "Exception outside")
                    e.printStackTrace()
                }
                // A fresh WebView is made for each step; setImageToPdf.html receives the image in
                // onPageFinished and answers through the AndroidFunction bridge, WebAppInterface.
                val wv = WebView(this)
                webView = wv
                wv.webViewClient = CustomWebViewClient()

                wv.webChromeClient = object : WebChromeClient() {
                    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                        Utils.Loge("scriptdata", "url...." + consoleMessage.message())
                        Utils.Loge("scriptdata", "url...." + consoleMessage)
                        if (dialog != null && dialog!!.isShowing) {
                            dialog!!.dismiss()
                        }
                        return super.onConsoleMessage(consoleMessage)
                    }
                }

                // JavaScript is enabled because the conversion itself runs in the page's script.
                wv.clearCache(true)
                val webSettings = wv.settings
                webSettings.javaScriptEnabled = true
                wv.addJavascriptInterface(WebAppInterface(this), "AndroidFunction")
                wv.loadUrl("file:///android_asset/setImageToPdf.html")
                Utils.Loge("javascript", "imagge webcall........" + PDFFileTypes!![i])
                break
            } else {
                if (fileType.equals(".pdf", ignoreCase = true)) {
                    Utils.Loge("javascript", "pdf........." + PDFFileTypes!![i])
                    /*
                     * To Merge the Pdffiles into one File
                     * */
                    val file_path = PDFFilePaths!![i]
                    // A PDF attachment is merged directly: at index 0 it becomes the merged file,
                    // and at later indexes it is appended.
                    mergePdfFiles(File(file_path), callImagetoPdf)
                    Utils.Loge("javascript", "pdf.merged........" + PDFFileTypes!![i])
                    if (callImagetoPdf == cnt - 1) {
                        try {
                            generatemainpdf()
                            deletePdf()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    } else {
                        // Posted rather than called directly, so this call returns before the next
                        // step runs; when offline the next step is skipped with a toast and the
                        // chain stops.
                        this.runOnUiThread {
                            if (ci!!.CheckInternet()) {
                                callPdfCreate(callImagetoPdf + 1)
                            } else {
                                Toast.makeText(
                                    this@SendFax_new, resources
                                        .getString(R.string.no_internet),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            Utils.Loge("javascript", "runOnUiThread........." + callImagetoPdf)
                        }
                    }
                    break
                } else {
                    // Text files go to textToPdfConvert.html, whose callback uses the
                    // AndroidFunctionNew bridge, WebAppInterfaceText.
                    if (fileType.equals(".txt", ignoreCase = true)) {
                        val wv = WebView(this)
                        webView = wv
                        val filePath = PDFFilePaths!![i]
                        wv.webViewClient = CustomWebViewClientText(filePath)
                        wv.webChromeClient = object : WebChromeClient() {
                            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                                Utils.Loge("scriptdata", "url...." + consoleMessage.message())
                                Utils.Loge("scriptdata", "url...." + consoleMessage)
                                if (dialog != null && dialog!!.isShowing) {
                                    dialog!!.dismiss()
                                }
                                return super.onConsoleMessage(consoleMessage)
                            }
                        }

                        wv.clearCache(true)
                        val webSettings = wv.settings
                        webSettings.javaScriptEnabled = true
                        wv.addJavascriptInterface(WebAppInterfaceText(this), "AndroidFunctionNew")
                        wv.loadUrl("file:///android_asset/textToPdfConvert.html")
                        break
                    }
                }
            }
        }
    }

    /**
     * Merges the temp PDF produced by a JavaScript conversion into the merged attachment file. At
     * index 0 the temp file becomes the whole output; later indexes append it after the existing
     * merged file. Afterwards the temp PDF and temp image are deleted, so a next step that
     * produces nothing adds no stale pages. The merge buffers in heap memory only.
     */
    private fun mergePdfFiles(index: Int) {
        try {
            val file_pdfnameAttach_temp = Constant.PdfStore + Constant.pdfnameAttachTemp
            val file_pdfnameAttach_temp_file = File(file_pdfnameAttach_temp)

            val fileRoot_pdfnameAttach = Constant.PdfStore + Constant.pdfnameAttach
            val file_pdfnameAttach = File(fileRoot_pdfnameAttach)

            val imagetemp = Constant.PdfStore + Constant.pdfImageTemp
            val file_image_temp_file = File(imagetemp)

            val doc_merge = PDFMergerUtility()
            doc_merge.destinationFileName = Constant.PdfStore + Constant.pdfnameAttach
            Utils.Loge("javascript", " mergedpdf setpath.......499")

            // Example: at index 2, with 3 merged pages and a 1-page temp file, the output holds 4
            // pages in that order.
            if (index == 0) {
                if (file_pdfnameAttach_temp_file.exists() && file_pdfnameAttach_temp_file.length() > 0) {
                    doc_merge.addSource(file_pdfnameAttach_temp_file)
                }
            } else {
                if (file_pdfnameAttach.exists() && file_pdfnameAttach.length() > 0) {
                    doc_merge.addSource(file_pdfnameAttach)
                }
                if (file_pdfnameAttach_temp_file.exists() && file_pdfnameAttach_temp_file.length() > 0) {
                    doc_merge.addSource(file_pdfnameAttach_temp_file)
                }
            }
            Utils.Loge("javascript", " mergedpdf started.......512")
            doc_merge.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly())
            if(file_pdfnameAttach_temp_file.exists()){
                file_pdfnameAttach_temp_file.delete()
            }
            if(file_image_temp_file.exists()){
                file_image_temp_file.delete()
            }

            Utils.Loge("javascript", " mergedpdf finish.......518")
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /*
    * Merge The Every Multiple Attached files
    * */
    private fun mergePdfFiles(pdfnameAttach_temp: File, index: Int) {
        // Follows the same index rule as the other overload, but the source is the user's
        // attachment, which is not deleted; missing or empty files are left out of the merge.
        try {

            val fileRoot_pdfnameAttach = Constant.PdfStore + Constant.pdfnameAttach
            val file_pdfnameAttach = File(fileRoot_pdfnameAttach)


            val doc_merge = PDFMergerUtility()
            doc_merge.destinationFileName = Constant.PdfStore + Constant.pdfnameAttach

            if (index == 0) {
                if (pdfnameAttach_temp.exists() && pdfnameAttach_temp.length() > 0) {
                    doc_merge.addSource(pdfnameAttach_temp)
                }
            } else {
                if (file_pdfnameAttach.exists() && file_pdfnameAttach.length() > 0) {
                    doc_merge.addSource(file_pdfnameAttach)
                }
                if (pdfnameAttach_temp.exists() && pdfnameAttach_temp.length() > 0) {
                    doc_merge.addSource(pdfnameAttach_temp)
                }

            }
            doc_merge.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Saves Fax.pageCount to the record through updatePages; FaxPreview calls it just before
     * building the cover, which shows the same count.
     */
    fun pageCount() {
        Utils.Loge("Send Faxx ", "pageCount")
        db = DBAdapter(this)
        db!!.open()
        db!!.updatePages(Fax.pageCount.toString())
        db!!.close()
    }

    /**
     * Shows a message; OK opens the login screen or sends the fax again
     */
    fun AlertShow(resendBtn: String?, messages: String?) {
        Utils.Loge("Send Faxx ", "AlertShow")
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resendBtn)
            .setOnCancelListener { dialogInterface -> finish() }
            .setMessage(messages).setPositiveButton(getString(R.string.ok))
            { dialog, which ->
                if (isduplicate) {
                    isduplicate = false
                    dialog.dismiss()
                    CallLogin()
                } else if (isSuccess) {
                    isSuccess = false
                    dialog.dismiss()
                    if (isResend) {
                        isResend = false
                        background_resend()
                    } else {
                        isResend = true
                        background()
                    }
                } else {
                    dialog.dismiss()
                    CallLogin()
                }
            }
        val alert = builder.create()
        if (!isFinishing) {
            alert.show()
        }
    }

    /**
     * Opens the cover template asset for the selected template and fills in the cover data
     */
    private fun CreatePdfTemplate(
        Templete: Int,
        To: String?,
        ToNum: String?,
        From: String?,
        FromNum: String?,
        date: String?,
        Subject: String?,
        Email: String?,
        page: String,
        Comment: String?,
        urg: String?,
        review: String?,
        rep: String?,
        recy: String?,
        com: String?
    ) {
        Utils.Loge("Preview_pdf", " CreatePdfTemplate")
        val tempPath = Constant.ROOT
        val Dest = Constant.PdfStore + Constant.pdfnameCover
        Utils.Loge("Faxx pages", "is 2  $page Dest -- $Dest")
        try {
            Utils.Loge("Preview Pdf", "Creating template........template$Templete")

            val `is`: InputStream?
            when (Templete) {
                0 -> `is` = this.assets.open("ifax-classic.pdf")
                1 -> `is` = this.assets.open("ifax-casual.pdf")
                2 -> `is` = this.assets.open("ifax-funky.pdf")
                3 -> `is` = this.assets.open("ifax-modern.pdf")
                5, 4 -> `is` = this.assets.open("ifax-urban.pdf")
                else -> `is` = null
            }
            drawdataNewOne(
                `is`,
                Dest,
                To,
                ToNum,
                From,
                date,
                Subject,
                page,
                Comment,
                urg,
                review,
                rep,
                recy,
                com,
                Templete
            )
        } catch (e: IOException) {
            Utils.Loge("CreatePdfTemplate", " IO")
            e.printStackTrace()
        }
    }

    /**
     * Prepares the cover fields and loads the template page that builds the cover PDF.
     */
    @Throws(IOException::class)
    fun drawdataNewOne(
        `is`: InputStream?,
        dest: String,
        to: String?,
        toNum: String?,
        from: String?,
        date: String?,
        sub: String?,
        pages: String,
        comment: String?,
        urgnt: String?,
        review: String?,
        rply: String?,
        rcycle: String?,
        chcoment: String?,
        selectedTemplate: Int
    ) {

        // Saved sender name from the sender_detail preferences, used when the record has no
        // sender.
        val sp = this.getSharedPreferences("sender_detail", Context.MODE_PRIVATE)
        var cName: String?
        cName = sp.getString("sender_name", "")

        var mTO: String? = ""
        var mTONum: String = ""
        var mFrom = ""
        var mDate = ""
        var mSubj = ""
        var mComm = ""
        var mUrgnt: String = ""
        var mRvw = ""
        var mRply = ""
        var mRecy: String = ""
        var mChCmt = ""

        // Each value is normalized so that null and empty both become empty text; an empty comment
        // becomes a single newline instead.
        mTO = if (StringUtils.isEmpty(to)) {
            ""
        } else {
            to
        }
        mTONum = if (StringUtils.isEmpty(toNum)) {
            ""
        } else {
            toNum!!
        }
        mFrom = if (StringUtils.isEmpty(from)) {
            if (StringUtils.isEmpty(cName)) {
                ""
            } else {
                cName!!
            }
        } else {
            from!!
        }

        mDate = if (StringUtils.isEmpty(date)) {
            ""
        } else {
            date!!
        }
        mSubj = if (StringUtils.isEmpty(sub)) {
            ""
        } else {
            sub!!
        }

        mComm = if (StringUtils.isEmpty(comment)) {
            "\n"
        } else {
            comment!!
        }
        mUrgnt = if (StringUtils.isEmpty(urgnt)) {
            ""
        } else {
            urgnt!!
        }
        mRvw = if (StringUtils.isEmpty(review)) {
            ""
        } else {
            review!!
        }

        mRply = if (StringUtils.isEmpty(rply)) {
            ""
        } else {
            rply!!
        }

        mRecy = if (StringUtils.isEmpty(rcycle)) {
            ""
        } else {
            rcycle!!
        }

        mChCmt = if (StringUtils.isEmpty(chcoment)) {
            ""
        } else {
            chcoment!!
        }

        mTemplate = selectedTemplate.toString()
        mDest = dest
        // Empty recipient: the hint is blank and the placeholder text becomes the value; otherwise
        // the label becomes the hint and the real name the value. The fax number, sender and
        // subject follow the same rule.
        if (mTO!!.equals("", ignoreCase = true)) {
            mToHint = ""
            mTo = resources.getString(R.string.inline_recipient_name)
        } else {
            mToHint = resources.getString(R.string.inline_recipient_name)
            mTo = mTO
        }

        if (mTONum.equals("", ignoreCase = true)) {
            mFaxHint = ""
            mFax = resources.getString(R.string.inline_recipient_number)
        } else {
            mFaxHint = resources.getString(R.string.inline_recipient_number)
            // Example: 12345 becomes +12345, and a number already starting with + is kept as it
            // is.
            mFax = if (!mTONum.startsWith("+")) {
                "+$mTONum"
            } else {
                mTONum
            }
        }



        if (mFrom.equals("", ignoreCase = true)) {
            mFromHint = ""
            this.mFrom = resources.getString(R.string.inline_from)
        } else {
            mFromHint = resources.getString(R.string.inline_from)
            this.mFrom = mFrom
        }

        if (mSubj.equals("", ignoreCase = true)) {
            mSubHint = ""
            mSub = resources.getString(R.string.inline_subjects)
        } else {

            // Subjects are cut to fit each template: 50, 38, 35, 50 and 44 characters for
            // templates 0 to 4; template 5 is not cut. Example: a 60-character subject on template
            // 2 keeps its first 35.
            when (selectedTemplate) {
                0 -> {
                    if (mSubj.length > 50)
                        mSubj = mSubj.substring(0, 50)
                }
                1 -> {
                    if (mSubj.length > 38)
                        mSubj = mSubj.substring(0, 38)
                }
                2 -> {
                    if (mSubj.length > 35)
                        mSubj = mSubj.substring(0, 35)
                }
                3 -> {
                    if (mSubj.length > 50)
                        mSubj = mSubj.substring(0, 50)
                }
                4 -> {
                    if (mSubj.length > 44)
                        mSubj = mSubj.substring(0, 44)
                }
            }

            mSubHint = resources.getString(R.string.inline_subjects)

            mSub = mSubj
        }

        var dateformat = ""
        try {

                // A stored date in yyyy-MM-dd form is shown as MM/dd/yyyy; without one, today's
                // date is formatted the same way. If parsing fails, parseDateToddMMyyyy throws,
                // the catch prints it and the date stays blank.
                if (StringUtils.isNotEmpty(mDate)) {
                    if (mDate.length > 0) {
                        val dateRegux = mDate.toString()
                        dateformat = parseDateToddMMyyyy(dateRegux)
                    }
                } else {
                    val c = Calendar.getInstance()
                    println("Current time => " + c.getTime())

                    val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val formattedDate = df.format(c.getTime())
                    Utils.Loge("arabic", "arabic $formattedDate")
                    if (formattedDate.length > 0) {
                        val dateRegux = formattedDate.toString()
                        dateformat = parseDateToddMMyyyy(dateRegux)
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        this.mDate = dateformat
        // pages is converted before the empty check, so an empty or non-numeric value throws
        // NumberFormatException out of this method; 0 is raised to 1.
        this.mPages = pages.toInt()
        if (StringUtils.isNotEmpty(pages)) {
            if (pages.toInt() == 0) {
                this.mPages = 1
            }
        } else {
            this.mPages = 1
        }
        mComments = mComm
        this.mUrgnt = mUrgnt
        mReview = mRvw
        this.mRply = mRply
        mChcomment = mChCmt


        // Wrap widths per template: 52, 47, 38, 52, 46 and 46 characters for templates 0 to 5;
        // only line1 is set here.
        when (selectedTemplate) {

            0 -> {
                line1 = arrangeTextWithWordWrap(mComm, 52)
            }

            1 -> {
                line1 = arrangeTextWithWordWrap(mComm, 47)
            }

            2 -> {
                line1 = arrangeTextWithWordWrap(mComm, 38)
            }

            3 -> {
                line1 = arrangeTextWithWordWrap(mComm, 52)
            }

            4 -> {
                line1 = arrangeTextWithWordWrap(mComm, 46)
            }

            5 -> {
                line1 = arrangeTextWithWordWrap(mComm, 46)
            }
        }

        Utils.Loge("scriptdata", "test\n$line1\n$line2\n$line3\n$line4")

        // The page for the template is loaded into a new WebView; CustomWebViewClientNew passes
        // the prepared fields when it finishes, and the script returns the PDF bytes through
        // WebAppInterfaceNew.
        val wv = WebView(this)
        webView = wv
        wv.webViewClient = CustomWebViewClientNew()

        wv.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                Utils.Loge("scriptdata", "url...." + consoleMessage.message())
                Utils.Loge("scriptdata", "url...." + consoleMessage)
                if (dialog != null && dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }

        wv.clearCache(true)
        val webSettings = wv.settings
        webSettings.javaScriptEnabled = true
        wv.addJavascriptInterface(WebAppInterfaceNew(this), "AndroidFunction")

        // Template 5 uses the same page as 4; any other value loads nothing, so no cover is
        // produced.
        if (mTemplate.equals("0", ignoreCase = true)) {
            wv.loadUrl("file:///android_asset/classicPdfModify.html")
        } else if (mTemplate.equals("1", ignoreCase = true)) {
            wv.loadUrl("file:///android_asset/casualPdfModify.html")
        } else if (mTemplate.equals("2", ignoreCase = true)) {
            wv.loadUrl("file:///android_asset/funkyPdfModify.html")
        } else if (mTemplate.equals("3", ignoreCase = true)) {
            wv.loadUrl("file:///android_asset/modernPdfModify.html")
        } else if (mTemplate.equals("4", ignoreCase = true)) {
            wv.loadUrl("file:///android_asset/urbanPdfModify.html")
        } else if (mTemplate.equals("5", ignoreCase = true)) {
            wv.loadUrl("file:///android_asset/urbanPdfModify.html")
        }
    }

    /**
     * Wraps each input line at textLimit with WordUtils, breaking long words as well, prefixes
     * every line with a newline and then turns each newline into the two characters backslash and
     * n. Example: ab cd with limit 2 wraps to ab and cd, giving backslash-n ab backslash-n cd,
     * with the leading pair added for the first line.
     */
    private fun arrangeTextWithWordWrap(text: String, textLimit: Int): String {
        val mTxt = text.split("\n".toRegex()).toTypedArray()
        val mTxtBuilder = StringBuilder()
        for (i in mTxt.indices) {
            val ins = mTxt[i]
            val st = WordUtils.wrap(ins, textLimit, "\n", true)
            mTxtBuilder.append("\n")
            mTxtBuilder.append(st)
        }
        val finalText = "$mTxtBuilder"
        return finalText.replace("\n", "\\n")
    }


    /**
     * Feeds the temp PNG to setImageToPdf.html once the page has loaded: the bytes are
     * Base64-encoded and passed, with the argument 0, to createPdf through a javascript: URL.
     */
    private inner class CustomWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)

            // A failed read leaves the array empty, so an empty string is passed to the script.
            var imageBytes = ByteArray(0)
            try {
                val fis = FileInputStream(Constant.PdfStore + Constant.pdfImageTemp)
                imageBytes = readFully(fis)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            val imageBase64 = Base64.encodeToString(imageBytes, Base64.DEFAULT)
            webView!!.loadUrl("javascript:createPdf('$imageBase64','0')")
        }
    }

    /**
     * Reads the text file line by line, ending every line with a newline so the last line gains
     * one, and sends it with the Base64 sans.ttf font to textToPdfConvert.html. Both arguments go
     * through jsArg, so quotes and newlines in the text stay inside the JavaScript string.
     */
    private inner class CustomWebViewClientText(var filepath: String) : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, url: String) {

            val file = File(filepath)

            val text = StringBuilder()
            // A read error keeps the lines read so far.
            try {
                val br = BufferedReader(FileReader(file))
                var line: String?

                while (br.readLine().also { line = it } != null) {
                    text.append(line)
                    text.append('\n')
                }
                br.close()
            } catch (e: IOException) {
            }


            val fontBytes: ByteArray = try {
                readFully(this@SendFax_new.assets.open("sans.ttf"))
            } catch (e: IOException) {
                e.printStackTrace()
                ByteArray(0)
            }
            val fontbase64= Base64.encodeToString(fontBytes, Base64.NO_WRAP)

            val mText = text.toString()

            super.onPageFinished(view, url)
            val EncodedImage = fontbase64
            webView!!.evaluateJavascript("createPdf(" + jsArg(mText) + "," + jsArg(EncodedImage) + ")", null)
        }
    }

    /**
     * Collects everything the cover script needs once its page has loaded: the template PDF, the
     * checked and unchecked checkbox images, the logo, a regular and a bold font, and the fields
     * prepared by drawdataNewOne, all passed as Base64 or quoted strings in one createPdf call.
     */
    private inner class CustomWebViewClientNew : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        }

        override fun onPageFinished(view: WebView, url: String) {

            var template_file_resourse: InputStream? = null
            try {
                // The classic template is opened first and kept when mTemplate matches no branch;
                // 4 and 5 share the urban PDF.
                template_file_resourse = this@SendFax_new.assets.open("ifax-classic.pdf")
                if (mTemplate.equals("0", ignoreCase = true)) {
                    template_file_resourse = this@SendFax_new.assets.open("ifax-classic.pdf")
                } else if (mTemplate.equals("1", ignoreCase = true)) {
                    template_file_resourse = this@SendFax_new.assets.open("ifax-casual.pdf")
                } else if (mTemplate.equals("2", ignoreCase = true)) {
                    template_file_resourse = this@SendFax_new.assets.open("ifax-funky.pdf")
                } else if (mTemplate.equals("3", ignoreCase = true)) {
                    template_file_resourse = this@SendFax_new.assets.open("ifax-modern.pdf")
                } else if (mTemplate.equals("4", ignoreCase = true)) {
                    template_file_resourse = this@SendFax_new.assets.open("ifax-urban.pdf")
                } else if (mTemplate.equals("5", ignoreCase = true)) {
                    template_file_resourse = this@SendFax_new.assets.open("ifax-urban.pdf")
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            var resource_checked: InputStream? = null
            var resource_unchecked: InputStream? = null
            try {
                resource_checked = this@SendFax_new.assets.open("checkbox_checked.png")
                resource_unchecked = this@SendFax_new.assets.open("checkbox.png")
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val templatebytesPdf: ByteArray = try {
                readFully(template_file_resourse!!)
            } catch (e: IOException) {
                e.printStackTrace()
                ByteArray(0)
            }
            val templateBase64PDF = Base64.encodeToString(templatebytesPdf, Base64.NO_WRAP)

            val resource_checked_png_Bytes: ByteArray = try {
                readFully(resource_checked!!)
            } catch (e: IOException) {
                e.printStackTrace()
                ByteArray(0)
            }
            val base64string = Base64.encodeToString(resource_checked_png_Bytes, Base64.NO_WRAP)

            val resource_unchecked_png_Bytes: ByteArray = try {
                readFully(resource_unchecked!!)
            } catch (e: IOException) {
                e.printStackTrace()
                ByteArray(0)
            }
            val base64stringUnchecked = Base64.encodeToString(resource_unchecked_png_Bytes, Base64.NO_WRAP)



            val mFileLogo = File(Constant.LocalFiles + "logo.png")
            val sysLogo = Constant.LocalFiles + "logo.png"
            val refLoadLogo = Constant.LocalFiles + "reset.txt"
            val file1 = File(sysLogo)
            val fileReset1 = File(refLoadLogo)
            // 0 - default logo, 1 - user logo, 2 - logo reset
            var logoAvailable1 = 0
            var txtImg1: InputStream? = null
            var logoPath1: InputStream? = null

            try {
                // A reset marker wins over an existing user logo, and an empty user logo falls
                // back to the bundled one.
                if(file1.exists() && fileReset1.exists()){
                    logoAvailable1 = 2
                    txtImg1 = null
                    logoPath1 = null
                }
                else if(file1.exists() && file1.length()>0){
                    logoAvailable1 = 1
                    txtImg1 = FileInputStream(file1)
                    logoPath1 = null
                }
                else{
                    logoPath1 = this@SendFax_new.assets.open("logo_new.png")
                    txtImg1 = null
                    logoAvailable1 = 0
                }
            } catch (e: IOException) {
                e.printStackTrace()
                txtImg1 = null
                logoPath1 = null
            }

            val logoBytesPdf: ByteArray = try {
                // Reads the user logo or the bundled default. In mode 2 neither is opened, so
                // empty bytes are sent.
                if(txtImg1 != null){
                    readFully(txtImg1)
                }
                else if(logoPath1 != null){
                    readFully(logoPath1)
                }
                else{
                    ByteArray(0)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                ByteArray(0)
            }
            val logoBase64PDF = Base64.encodeToString(logoBytesPdf, Base64.NO_WRAP)

            var fontBytes = ByteArray(0)
            var fontBoldBytes = ByteArray(0)
            try {
                // sans and sans_bold are read first, so they remain if a template font fails to
                // open; 0 and 3 use them, 2 and 4 use the dejavu pair, 1 uses the komika pair and
                // 5 falls to the default sans pair.
                fontBytes = readFully(assets.open("sans.ttf"))
                fontBoldBytes = readFully(assets.open("sans_bold.ttf"))
                when {
                    mTemplate.equals("0", ignoreCase = true) || mTemplate.equals("3", ignoreCase = true) -> {
                        fontBytes = readFully(assets.open("sans.ttf"))
                        fontBoldBytes = readFully(assets.open("sans_bold.ttf"))
                    }
                    mTemplate.equals("2", ignoreCase = true) || mTemplate.equals("4", ignoreCase = true) -> {
                        fontBytes = readFully(assets.open("dejavuregular.ttf"))
                        fontBoldBytes = readFully(assets.open("dejavubold.ttf"))
                    }
                    mTemplate.equals("1", ignoreCase = true) -> {
                        fontBytes = readFully(assets.open("komikatextregular.ttf"))
                        fontBoldBytes = readFully(assets.open("komikatextbold.ttf"))
                    }
                    else -> {
                        fontBytes = readFully(assets.open("sans.ttf"))
                        fontBoldBytes = readFully(assets.open("sans_bold.ttf"))
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

            val fontbase64 = Base64.encodeToString(fontBytes, Base64.NO_WRAP)
            val fontsBoldbase64 = Base64.encodeToString(fontBoldBytes, Base64.NO_WRAP)

            super.onPageFinished(view, url)
            val EncodedImage = templateBase64PDF



            // Positional order of the 22 createPdf arguments; every value, including
            // logoAvailable1 and mPages, goes through jsArg and so reaches the script as a string.
            val args = listOf<Any?>(
                EncodedImage, base64string, base64stringUnchecked, logoBase64PDF,
                logoAvailable1, fontbase64, fontsBoldbase64,
                mFaxHint, mFax, mToHint, mTo, mFromHint, mFrom, mSubHint, mSub,
                mDate, mPages, mComments, mUrgnt, mRply, mReview, mChcomment
            )
            webView!!.evaluateJavascript("createPdf(" + args.joinToString(",") { jsArg(it) } + ")", null)
        }
    }

    /**
     * Turns any value into a quoted JavaScript string literal through JSON quoting. Example: 3
     * becomes "3" and null becomes "null", so arguments built with it always arrive as strings.
     */
    private fun jsArg(value: Any?): String {
        return JSONObject.quote(value.toString())
    }

    /**
     * Resend path: doInBackground runs FaxPreview off the UI thread. For a record without a usable
     * PDF that only starts the WebView conversion chain, whose callbacks complete after
     * onPostExecute has already run.
     */
    inner class UploadChunkReadyResend : AsyncTask<Void, Void, Void>() {
        override fun onPreExecute() {
            Utils.Loge("Send Faxx ", "UploadChunkReadyResend pre execute")
        }

        override fun onPostExecute(params: Void?) {
            if (chkPdfFileExist) {
                // The second test repeats the first, so chkFaxStat2 is never reached from here.
                // When chkPdfFileExist is false, the invalid-details alert is shown. A PDF still
                // being generated is sent once generatemainpdf finishes.
                val resendPdf = File(Constant.PdfStore + Fax.rec_id + "_" + Constant.pdfname)
                if (resendPdf.exists() && resendPdf.length() > 0) {
                    FaxSend(Constant.PdfStore + Fax.rec_id + "_" + Constant.pdfname, UPLOADCHUNKRESENDFIlE)
                } else {
                    sendAfterPdf = true
                }
            } else if (chkPdfFileExist) {
                chkFaxStat2()
            } else {
                alert(getString(R.string.Fax_head), getString(R.string.invalidFaxdetails))
            }
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                FaxPreview()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }
    }

    /**
     * New-send path: the background step only logs, and onPostExecute uploads the record's
     * existing PDF while chkPdfFileExist is true. Otherwise it shows the invalid-number dialog if
     * that static flag is set, or else the invalid-details alert.
     */
    inner class UploadSendFile : AsyncTask<Void, Void, Void>() {
        override fun onPostExecute(result: Void?) {
            Utils.Loge("Send Faxx ", "UploadSendFile post execute $chkPdfFileExist")
            if (chkPdfFileExist) {
                FaxSend(Constant.PdfStore + Fax.rec_id + "_" + Constant.pdfname, UPLOADSENDFIlE)
            } else if (isInValidNumber) {
                isInValidNumber = false
                AlertShow4(
                    resources.getString(R.string.Invalidfaxnumber),
                    resources.getString(R.string.invalidnumber)
                )
            } else if (chkPdfFileExist) {
                chkFaxStat2()
            } else {
                try {
                    alert(getString(R.string.Fax_head), getString(R.string.invalidFaxdetails))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                this@SendFax_new.runOnUiThread { }
                Utils.Loge("Send Faxx ", "UploadSendFile doInBackground$chkPdfFileExist")
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure here marks the record failed and refreshes the list.
                val db = DBAdapter(this@SendFax_new)
                db.open()
                db.addHistory2(saperate_docId)
                db.close()
                val `in` = Intent()
                `in`.action = Constant.notify_adapter
                `in`.putExtra("status", "Success")
                `in`.setPackage(packageName)
                sendBroadcast(`in`, null)
            }
            return null
        }

        override fun onPreExecute() {
        }
    }

    /**
     * Bridge named AndroidFunctionNew for the text page. Its callback receives the PDF as Base64,
     * writes it to the temp PDF, merges it at callImagetoPdf and either writes the final PDF at
     * the last index or posts the next step to the UI thread, because bridge methods are called on
     * a WebView background thread.
     */
    inner class WebAppInterfaceText(var mContext: Context) {
        @JavascriptInterface
        fun getBase64FromText(pdfBase64Data: String?) {
            Utils.Loge("text", "pdfBase64Data.........." + pdfBase64Data)
            Utils.Loge(
                "Preview_pdf",
                " file2 exist " + File(Constant.PdfStore + Constant.pdfname).exists()
            )
            val file_pdfnameAttach_temp_file = File(Constant.PdfStore + Constant.pdfnameAttachTemp)
            val pdfAsBytes = Base64.decode(pdfBase64Data, 0)

            if (pdfBase64Data != null) {


                try {


                    // false overwrites the temp file, so only this conversion is merged.
                    val os = FileOutputStream(file_pdfnameAttach_temp_file, false)

                    os.write(pdfAsBytes)

                    os.flush()
                    os.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                mergePdfFiles(callImagetoPdf)
                if (callImagetoPdf == cnt - 1) {
                    try {
                        generatemainpdf()
                        deletePdf()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                } else {
                    this@SendFax_new.runOnUiThread {
                        if (ci!!.CheckInternet()) {
                            callPdfCreate(callImagetoPdf + 1)
                        } else {
                            Toast.makeText(
                                this@SendFax_new, resources
                                    .getString(R.string.no_internet), Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }
            }
        }
    }

    /**
     * Bridge for the cover page: writes the returned PDF bytes to mDest, then finishes at once
     * when there is no body text and no attachment, or continues with attachment conversion
     * through pdfGeneratePDF.
     */
    inner class WebAppInterfaceNew(var mContext: Context) {
        @JavascriptInterface
        fun getBytesFromFiles(toast: ByteArray) {
            this@SendFax_new.runOnUiThread { Toast.makeText(this@SendFax_new, "" + toast, Toast.LENGTH_SHORT).show() }
            val file_pdfnameAttach_temp_file = File(mDest)
            try {


                val os = FileOutputStream(file_pdfnameAttach_temp_file, false)

                os.write(toast)

                os.flush()
                os.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {

                // Not isNotEmpty after trimming means the text is blank; both conditions must hold
                // to skip attachment conversion.
                if (!text!!.trim { it <= ' ' }.isNotEmpty() && PDFFileNames!!.size <= 0) {
                    generatemainpdf()
                    deletePdf()
                } else {
                    pdfGeneratePDF()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Bridge named AndroidFunction for the image page; it follows the same write, merge and
     * continue steps as the text bridge but receives raw bytes, and a null array stops the chain.
     */
    inner class WebAppInterface(var mContext: Context) {
        @JavascriptInterface
        fun getBytesFromFiles(pdfByteData: ByteArray?) {
            Utils.Loge("text", "pdfByteData.........." + pdfByteData)
            Utils.Loge(
                "Preview_pdf",
                " file2 exist " + File(Constant.PdfStore + Constant.pdfname).exists()
            )
            val file_pdfnameAttach_temp_file = File(Constant.PdfStore + Constant.pdfnameAttachTemp)

            Utils.Loge("javascript", " getBytesFromFiles........pdfByteData")
            if (pdfByteData != null) {

                try {


                    val os = FileOutputStream(file_pdfnameAttach_temp_file, false)

                    os.write(pdfByteData)

                    os.flush()
                    os.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                Utils.Loge("javascript", " getBytesFromFiles.setto pdf.......pdfByteData")
                mergePdfFiles(callImagetoPdf)
                Utils.Loge("javascript", " mergedpdf........pdfByteData")
                if (callImagetoPdf == cnt - 1) {
                    try {
                        generatemainpdf()
                        deletePdf()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                } else {
                    this@SendFax_new.runOnUiThread {
                        if (ci!!.CheckInternet()) {
                            callPdfCreate(callImagetoPdf + 1)
                        } else {
                            Toast.makeText(
                                this@SendFax_new, resources
                                    .getString(R.string.no_internet), Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }
            }
        }
    }


    /**
     * Parses yyyy-MM-dd with the default locale and formats the result as MM/dd/yyyy in English;
     * if parsing fails, mDate stays null and formatting it throws, which drawdataNewOne catches.
     */
    fun parseDateToddMMyyyy(time: String): String {
        val outputPattern = "MM/dd/yyyy"
        val inputPattern = "yyyy-MM-dd"

        val locale = Locale.ENGLISH
        val outputFormat = SimpleDateFormat(outputPattern, locale)
        val inputFormat = SimpleDateFormat(inputPattern)

        var mDate: Date? = null
        val dateFormat = DateFormat.getDateFormat(this)
        val str: String?
        try {
            mDate = inputFormat.parse(time)
            str = dateFormat.format(mDate)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val str1 = outputFormat.format(mDate)
        return str1
    }

    /*
     * check device is tablet or not
     * */
    fun isTablet(): Boolean {
        // True for the large and extra-large screen size classes, since the size values increase
        // from small through normal and large to xlarge.
        return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Copies the merged attachment file to the record's PDF name in 1 KB chunks, overwriting any
     * earlier file. Errors are swallowed; a missing source throws before the output is opened, so
     * the record's PDF is left untouched.
     */
    @Throws(IOException::class)
    fun generatemainpdf() {
        Utils.Loge("Send Faxx ", "generatemainpdf")
        val file = File(Constant.PdfStore + Constant.pdfnameAttach)

        val file1 = File(Constant.PdfStore + Fax.rec_id + "_" + Constant.pdfname)

        try {
            val `in` = FileInputStream(file)
            val out: OutputStream = FileOutputStream(file1)
            val buf = ByteArray(1024)
            var len: Int
            while (`in`.read(buf).also { len = it } > 0) {
                out.write(buf, 0, len)
            }
            `in`.close()
            out.close()
        } catch (e: Exception) {
        }
        // A resend whose PDF was still being generated is sent now, on the UI thread.
        runOnUiThread {
            if (sendAfterPdf) {
                sendAfterPdf = false
                FaxSend(file1.path, UPLOADCHUNKRESENDFIlE)
            }
        }
    }


    /**
     * Opens ForceLoginActivity for a result with REQUEST_CODE_LOGIN, so onActivityResult sends
     * again after a successful login.
     */
    fun CallLogin() {
        Utils.Loge("OpenFileActivityM", "CallLogin")
        val _intentLogin = Intent(
            this@SendFax_new,
            ForceLoginActivity::class.java
        )
        startActivityForResult(_intentLogin, REQUEST_CODE_LOGIN)
    }

    /**
     * Server-down or send-failed dialog: it refreshes the list and records the failure before
     * showing. OK clears isSERVER_DOWN and returns to Home; cancelling only finishes, so
     * isSERVER_DOWN stays true.
     */
    fun AlertShow3(Resend: String?, messages: String?) {
        Utils.Loge("Send Faxx ", "AlertShow3")
        Utils.Loge(" AlertShow3", " job id $JobId")

        val `in` = Intent()
        `in`.action = Constant.notify_adapter
        `in`.putExtra("status", "Success")
        `in`.setPackage(packageName)
        sendBroadcast(`in`, null)

        val db = DBAdapter(this)
        db.open()
        db.addHistory2(saperate_docId)
        db.close()

        val builder = AlertDialog.Builder(this)
            .setTitle(Resend)
            .setOnCancelListener { dialogInterface -> finish() }
            .setMessage(messages)
            .setNegativeButton(getString(R.string.ok))
            { dialog, which ->
                isSERVER_DOWN = false
                dialog.dismiss()
                val `in` = Intent(this, Home::class.java)
                `in`.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(`in`)
                finish()
            }
        val alert = builder.create()
        if (!isFinishing) {
            alert.show()
        }
    }

    /**
     * Notice dialog that refreshes the list first; the title Message means no title is set, and OK
     * returns to Home.
     */
    fun AlertShow4(Title: String, messages: String?) {
        Utils.Loge("SendFax_new", "AlertShow4")

        val `in` = Intent()
        `in`.action = Constant.notify_adapter
        `in`.putExtra("status", "Success")
        `in`.setPackage(packageName)
        sendBroadcast(`in`, null)

        val builder = AlertDialog.Builder(this)
        if (!Title.equals("Message", ignoreCase = true)) {
            builder.setTitle(Title)
        }
        builder.setOnCancelListener { dialogInterface -> finish() }
            .setMessage(messages)
            .setPositiveButton(getString(R.string.ok))
            { dialog, which ->
                dialog.dismiss()
                val `in` = Intent(this, Home::class.java)
                `in`.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(`in`)
                finish()
            }
        val alert = builder.create()
        if (!isFinishing) {
            alert.show()
        }
    }

    override fun onStart() {
        super.onStart()
        Utils.Loge("Send Faxx ", "onStart")
    }

    override fun onStop() {
        super.onStop()
        Utils.Loge("Send Faxx ", "onStop")
    }

    /**
     * Looks up the rows for Constant.CountryName and keeps column 1 of the last row in
     * Constant.countryId; with no rows the previous id stays.
     */
    fun getId(): Unit? {
        db = DBAdapter(this)
        db!!.open()
        val country = db!!.getId(Constant.CountryName)
        if (country.moveToFirst()) {
            do {
                Constant.countryId = country.getString(1).toString()
            } while (country.moveToNext())
        }
        country.close()
        db!!.close()
        Utils.Loge("TAG  Constant.countryId","${Constant.countryId} Constant.CountryName ${Constant.CountryName}")
        return Unit
    }

    /*
     * Change Edit button Animation function
     * */
    fun OpenCoverWizard() {
        // Sets the static animation flag and closes this activity; no screen is started here.
        Constant.animation = true
        finish()
    }

    /**
     * Static state shared by every instance: the send outcome flags and JobId carry results
     * between addSendStatus, onTaskComplete and chkFaxStat2, so a flag left set is seen by the
     * next send in the same process.
     */
    companion object {
        var loginCount = 0

        var Encpass: String? = null

        var IsLoggedin = false

        /**
         * Request code matched in onActivityResult.
         */
        private const val REQUEST_CODE_LOGIN = 110
        var isLogin = false

        /**
         * Set to the latest instance in onCreate.
         */
        var cont: Context? = null
        var JobId = 0
        var server_notresponding = false
        var isInValidNumber = false
        var isSERVER_DOWN = false


        var USEREMAIL: String = ""
        var USERPASS: String? = null


        var isResend = false
        var USEREMAIL_C: String = ""
        var isconfirm = false
        var isduplicate = false
        var isSuccess = false

        /* Set when sending runs out of memory */
        var AlertTechnical = false

        private val mCompletedHandlerAct: Handler? = null

        val NEW_LINE: String? = System.getProperty("line.separator")

        /**
         * Parses the stream with Xmlhandler as the SAX content handler, reading the bytes as
         * ISO-8859-1 instead of detecting their encoding; every exception is swallowed, so a
         * failed parse leaves whatever the handler had stored.
         */
        fun ParseXml(temp: InputStream?) {
            Utils.Loge("Send Faxx ", "ParseXml")
            try {
                val spf = SAXParserFactory.newInstance()
                val sp = spf.newSAXParser()
                val xr = sp.xmlReader
                xr.setContentHandler(Xmlhandler())
                // Do not resolve external entities
                xr.setEntityResolver { _, _ -> InputSource(StringReader("")) }
                val xml = InputSource(temp)
                xml.encoding = "ISO-8859-1" // <<< add encoding

                xr.parse(xml)

            } catch (e: Exception) {

            }
        }

        /**
         * Reads the stream to its end in 8 KB chunks and returns all the bytes; it does not close
         * the stream, and a null input throws NullPointerException at the !! check.
         */
        @Throws(IOException::class)
        fun readFully(input: InputStream?): ByteArray {
            Utils.Loge("Send Faxx ", "readFully")
            val buffer = ByteArray(8192)
            var bytes: Int
            val outputStream = ByteArrayOutputStream()

            while (true) {
                bytes = input!!.read(buffer)
                if (bytes == -1) break
                outputStream.write(buffer, 0, bytes)
            }
            return outputStream.toByteArray()
        }
    }
}
