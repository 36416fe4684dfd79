/*
 * Runs a support contact screen. The user picks a subject, and for some subjects a reason, types a
 * name and a message, may attach an image or PDF, and sends it all as a ticket. onCreate binds the
 * views and shows either a login prompt or the signed-in email. onClick drives the subject and
 * reason bottom sheets, the storage permission request and the file picker, whose results land in
 * mFileName and mFilePath. validateData reads the attached file into Base64 and checks the fields,
 * then callTicketAPI encrypts a JSON body and posts it through requestListener. Replies arrive in
 * onTaskComplete keyed by task id: the ticket reply shows a dialog that closes the screen, and the
 * settings reply, requested after a login, refreshes many shared Constant values.
 */
package fax.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.text.InputFilter
import android.util.Base64
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.google.android.material.bottomsheet.BottomSheetDialog

import fax.app.Adapter.ReasonListAdapter
import fax.app.Adapter.SupportListAdapter
import fax.app.Classes.FaxNumbersData
import fax.app.Classes.Outbound_Product
import fax.app.Classes.RequestCategory
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.GetProductPrice
import fax.app.common.RequestListener
import fax.app.databases.DBAdapter
import fax.app.function.CreateFunction
import fax.app.gcm.RegistrationIntentService
import fax.app.inbound.IncomingFax

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import java.util.Locale

import org.apache.commons.io.FilenameUtils
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click listener, its own network callback (onTaskComplete) and the item
 * listener for both bottom-sheet adapters, so every callback reads and writes the same fields
 * below.
 */
class ContactUsCommon : AppCompatActivity(), SupportListAdapter.onRequestClickListener,
    View.OnClickListener, APITaskListener,
    ReasonListAdapter.onReasonRequestClickListener {

    /**
     * Default preferences. The "faxisloggedin" key in here is read again at each decision point
     * (onCreate, both login results, validateData, getUserDetails and the settings reply) rather
     * than cached once.
     */
    lateinit var sp: SharedPreferences
    var db: DBAdapter? = null
    lateinit var txtUser: TextView
    lateinit var txtNotUser: TextView
    lateinit var txtcontactsales: TextView
    lateinit var txtsend: TextView
    var viewUser: View? = null
    var viewNotUser: View? = null
    var LinearUser: LinearLayout? = null
    var LinearNotUser: LinearLayout? = null
    lateinit var tvNotUserMsg: TextView
    lateinit var txtLoggedIn: TextView
    lateinit var cardSendMail: CardView
    lateinit var cardContactSales: CardView
    lateinit var cardLoggedin: CardView
    lateinit var llUserOption: LinearLayout
    lateinit var viewOption: View
    lateinit var llOptionView: LinearLayout
    lateinit var txtDocument: TextView
    lateinit var txtBrowse: TextView
    lateinit var editName: EditText
    lateinit var editMessage: EditText
    lateinit var tvTitle: TextView
    lateinit var editSubject: EditText
    lateinit var editReason: EditText
    var rlReason: RelativeLayout? = null
    lateinit var imgArrow: ImageView
    lateinit var imgArrowR: ImageView
    var mListviewRequest: ListView? = null
    var mListviewReason: ListView? = null
    var bottomSheetDialogRequest: BottomSheetDialog? = null
    var requestCategory: ArrayList<RequestCategory>? = null
    var reasonCategory: ArrayList<RequestCategory>? = null
    var listAdapter: SupportListAdapter? = null
    var reasonListAdapter: ReasonListAdapter? = null
    /**
     * Copy of the "faxisloggedin" preference. call_setting_api reads this field, not the
     * preference, so the field must be refreshed before that call.
     */
    var IsLoggedin: Boolean = false
    var linearContact: LinearLayout? = null
    var `fun`: CreateFunction? = null
    var requestListener: RequestListener? = null
    /**
     * Progress dialog shown by callTicketAPI and dismissed at the top of onTaskComplete for every
     * reply.
     */
    var mPaymentProcess: Dialog? = null

    var version_code: Long? = null
    var versionName: String? = null
    var version_os: String? = null
    var Model_name: String? = null
    var device_name: String? = null
    var device_id: String? = null
    var name: String? = null
    var PICK_FILE_OR_DIRECTORY = 14
    var PICK_FILE_OR_DIRECTORY_2 = 21
    /**
     * Display name of the picked attachment. It is sent as "fileName" with the ticket and stays
     * null when nothing was picked.
     */
    var mFileName: String? = null
    var mFileType: String? = null
    /**
     * Path of the picked attachment. validateData reads a file only when this is non-null and not
     * empty, so the initial empty string means no attachment.
     */
    var mFilePath: String? = ""
    /**
     * Base64 text of the attachment. It is overwritten only when a file is read, so after one pick
     * it keeps that content for later sends.
     */
    var pdfBase64: String? = ""

    /**
     * Snapshots of the form fields taken by validateData. callTicketAPI and getUserDetails use
     * these values rather than the EditTexts.
     */
    var mName: String = ""
    var mMessage: String = ""
    var mSubject: String = ""
    var mReason: String = ""
    /**
     * Task id passed with the ticket request. onTaskComplete matches it to tell the ticket reply
     * apart from the settings reply, which uses 120.
     */
    var call_ticket_generate = 136

    /**
     * Binds every view before any listener or size change touches it, because most view fields are
     * lateinit and would throw if read first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_us_common)
        sp = PreferenceManager.getDefaultSharedPreferences(this)

        `fun` = CreateFunction(this)
        requestListener = RequestListener(this)
        linearContact = findViewById(R.id.linearContact)

        LinearUser = findViewById(R.id.LinearUser)
        LinearNotUser = findViewById(R.id.LinearNotUser)
        linearContact = findViewById(R.id.linearContact)

        tvTitle = findViewById(R.id.tvTitle)
        txtUser = findViewById(R.id.txtUser)
        txtNotUser = findViewById(R.id.txtNotUser)
        viewUser = findViewById(R.id.viewUser)
        viewNotUser = findViewById(R.id.viewNotUser)
        txtLoggedIn = findViewById(R.id.txtLoggedIn)
        tvNotUserMsg = findViewById(R.id.tvNotUserMsg)
        txtcontactsales = findViewById(R.id.txtcontactsales)
        txtsend = findViewById(R.id.txtsend)

        cardSendMail = findViewById(R.id.cardSendMail)
        cardContactSales = findViewById(R.id.cardContactSales)

        llUserOption = findViewById(R.id.llUserOption)
        viewOption = findViewById(R.id.viewOption)
        llOptionView = findViewById(R.id.llOptionView)
        cardLoggedin = findViewById(R.id.cardLoggedin)
        txtDocument = findViewById(R.id.txtDocument)
        txtBrowse = findViewById(R.id.txtBrowse)

        editName = findViewById(R.id.editName)
        editMessage = findViewById(R.id.editMessage)
        editSubject = findViewById(R.id.editSubject)
        rlReason = findViewById(R.id.rlReason)
        editReason = findViewById(R.id.editReason)
        imgArrow = findViewById(R.id.imgArrow)
        imgArrowR = findViewById(R.id.imgArrowR)
        // On large or extra-large screens, the text sizes are taken in pixels from dimension
        // resources, so setTextSize does not scale them a second time.
        if (isTablet) {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            tvNotUserMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            txtcontactsales.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            txtNotUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            editSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            editReason.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            editName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            editMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            txtDocument.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtBrowse.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._5ssp))
            txtsend.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen._6ssp))
            Utils.setMargins(imgArrow, 0, 75, 60, 0)
            Utils.setMargins(imgArrowR, 0, 75, 60, 0)

        }
        txtUser.setOnClickListener(this)
        txtNotUser.setOnClickListener(this)
        editSubject.setOnClickListener(this)
        editReason.setOnClickListener(this)
        imgArrow.setOnClickListener(this)
        imgArrowR.setOnClickListener(this)
        cardLoggedin.setOnClickListener(this)
        cardContactSales.setOnClickListener(this)
        txtBrowse.setOnClickListener(this)
        cardSendMail.setOnClickListener(this)
        // filter is a property initialised when the activity object is constructed, so it is
        // already set here even though it is declared below onCreate.
        editMessage.filters = arrayOf(filter)
        editName.filters = arrayOf(filter)
        // The same label and text-size logic appears again in both login result launchers, so a
        // change here usually needs matching changes there.
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        if (IsLoggedin) {
            txtNotUser.visibility = View.GONE
            viewNotUser!!.visibility = View.GONE
            // When the in-memory email is empty, it is reloaded from the "LoginEmail" preference
            // before being shown.
            if (StringUtils.isNotEmpty(Constant.LoginEmail)) {
                txtLoggedIn.setText(resources.getString(R.string.loggedinas) + " " + Constant.LoginEmail)
                // Text size shrinks as the email grows: over 25 characters gives 12, 21 to 25
                // gives 13, 16 to 20 gives 14, and shorter emails keep the layout size. For
                // example, a 22-character email falls into the 13 branch.
                if (Constant.LoginEmail != null && Constant.LoginEmail.length > 25) {
                    txtLoggedIn.setTextSize(12F)
                } else if (Constant.LoginEmail != null && Constant.LoginEmail.length > 20) {
                    txtLoggedIn.setTextSize(13F)
                } else if (Constant.LoginEmail != null && Constant.LoginEmail.length >= 16) {
                    txtLoggedIn.setTextSize(14F)
                }
            } else {
                if (Constant.LoginEmail == null || Constant.LoginEmail.equals("", ignoreCase = true)) {
                    Constant.LoginEmail = sp.getString("LoginEmail", "")!!
                }
                txtLoggedIn.setText(resources.getString(R.string.loggedinas) + " " + Constant.LoginEmail)
                if (Constant.LoginEmail != null && Constant.LoginEmail.length > 25) {
                    txtLoggedIn.setTextSize(12F)
                } else if (Constant.LoginEmail != null && Constant.LoginEmail.length > 20) {
                    txtLoggedIn.setTextSize(13F)
                } else if (Constant.LoginEmail != null && Constant.LoginEmail.length >= 16) {
                    txtLoggedIn.setTextSize(14F)
                }
            }
            // Signed-in users do not see the user/non-user option row or the login card.
            llUserOption.visibility = View.GONE
            viewOption.visibility = View.GONE
            llOptionView.visibility = View.GONE
            cardLoggedin.visibility = View.GONE
        } else {
            // The login card reacts to clicks only while this exact prompt text is shown, because
            // onClick compares txtLoggedIn with this string before launching the login screen.
            txtLoggedIn.setText(resources.getString(R.string.LogintoyouriFaxaccount))
            txtLoggedIn.setTextSize(18F)
            llUserOption.visibility = View.VISIBLE
            viewOption.visibility = View.VISIBLE
            llOptionView.visibility = View.VISIBLE
            cardLoggedin.visibility = View.VISIBLE
        }

    }

    // Rejects input containing surrogate characters (emoji) or other symbols
    private val filter =
        InputFilter { source, start, end, dest, dstart, dend ->
            try {
                // Scans only the inserted range [start, end) of source. If any character is a
                // surrogate half or an OTHER_SYMBOL, the whole insertion is replaced by an empty
                // string, so pasting "hi" followed by an emoji drops all of it, not just the
                // emoji.
                var i = start
                while (i < end) {
                    val type =
                        Character.getType(
                            source[i]
                        )
                    if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                        return@InputFilter ""
                    }
                    i++
                }
            } catch (e: Exception) {
                // Any failure while reading the characters also rejects the insertion instead of
                // letting it through.
                return@InputFilter ""
            }
            // Returning null tells InputFilter to accept the text unchanged.
            null
        }

    /**
     * Dispatches by comparing v with the stored views, so each view handled here must also be
     * passed to setOnClickListener(this) in onCreate.
     */
    override fun onClick(v: View) {
        // The two tabs are mutually exclusive: the chosen tab gets the active colour, its
        // underline and its content panel, and the other tab's panel becomes GONE.
        if (v == txtUser) {
            txtUser.setTextColor(resources.getColor(R.color.delivered_new))
            viewUser!!.visibility = View.VISIBLE
            txtNotUser.setTextColor(resources.getColor(R.color.inactivegrey))
            viewNotUser!!.visibility = View.INVISIBLE
            LinearUser!!.visibility = View.VISIBLE
            LinearNotUser!!.visibility = View.GONE
        } else if (v == txtNotUser) {
            txtNotUser.setTextColor(resources.getColor(R.color.delivered_new))
            viewNotUser!!.visibility = View.VISIBLE
            txtUser.setTextColor(resources.getColor(R.color.inactivegrey))
            viewUser!!.visibility = View.INVISIBLE
            LinearNotUser!!.visibility = View.VISIBLE
            LinearUser!!.visibility = View.GONE
        } else if (v == cardContactSales) {
            // The sales card reuses the cancellation activity and selects its mode through the
            // "os", "sub_type" and "sub_id" extras.
            val intent = Intent(this, Cancel_SubscriptionActivity::class.java)
            intent.putExtra("os", "EnterpriseQuote")
            intent.putExtra("sub_type", "enterprise")
            intent.putExtra("sub_id", "45")
            startActivity(intent)
        } else if (v == cardLoggedin) {
            // Clicks on the login card do nothing once the label shows a signed-in email.
            if (txtLoggedIn.text.toString()
                    .equals(resources.getString(R.string.LogintoyouriFaxaccount), true)
            ) {
                val i = Intent(this, ForceLoginActivity::class.java)
                resultLauncher2210.launch(i)
            }
        } else if (v == editSubject || v == imgArrow) {
            // When the subject field still shows the placeholder or is empty, the shared
            // requestSelectedPosition is reset before the sheet opens. Otherwise the previously
            // chosen position is kept.
            if (editSubject.text.toString()
                    .equals(resources.getString(R.string.inline_subjects), true)
            ) {
                Constant.requestSelectedPosition = 10
            } else if (editSubject.text.toString().equals("", ignoreCase = true)) {
                Constant.requestSelectedPosition = 10
            }
            // A new sheet is built on every open and stored in the shared bottomSheetDialogRequest
            // field. The subject and reason sheets both use that field, so either item callback
            // can dismiss whichever sheet is showing.
            bottomSheetDialogRequest = BottomSheetDialog(this)
            bottomSheetDialogRequest!!.setContentView(R.layout.industry_selectionsheet)

            mListviewRequest =
                bottomSheetDialogRequest!!.findViewById<View>(R.id.listviewIndustry) as ListView?
            val mTxtTitle = bottomSheetDialogRequest!!.findViewById<View>(R.id.txtTitle) as TextView
            mTxtTitle.text = resources.getString(R.string.choosesubject)
            // The list is rebuilt from string resources each time, so the positions passed to
            // onRequestClick index this fresh list, from 0 for the general question to 4 for
            // refunds.
            requestCategory = ArrayList()

            requestCategory!!.add(
                RequestCategory(
                    resources.getString(R.string.GeneralQuestion),
                    false
                )
            )
            requestCategory!!.add(
                RequestCategory(
                    resources.getString(R.string.BugTechIssue),
                    false
                )
            )
            requestCategory!!.add(
                RequestCategory(
                    resources.getString(R.string.PaymentIssues),
                    false
                )
            )
            requestCategory!!.add(
                RequestCategory(
                    resources.getString(R.string.Cancellations),
                    false
                )
            )
            requestCategory!!.add(RequestCategory(resources.getString(R.string.Refunds), false))
            listAdapter = SupportListAdapter(this, requestCategory!!, this)
            mListviewRequest!!.adapter = listAdapter

            // The back button can close the sheet, but a touch outside or a drag cannot, so the
            // user either picks an item or presses back.
            bottomSheetDialogRequest!!.setCancelable(true)
            bottomSheetDialogRequest!!.setCanceledOnTouchOutside(false)
            bottomSheetDialogRequest!!.behavior.setDraggable(false)
            bottomSheetDialogRequest!!.show()
        } else if (v == editReason || v == imgArrowR) {
            // Applies the same reset rule as the subject sheet, this time to
            // reasonrequestSelectedPosition.
            if (editReason.text.toString()
                    .equals(resources.getString(R.string.inline_reason), true)
            ) {
                Constant.reasonrequestSelectedPosition = 10
            } else if (editReason.text.toString().equals("", ignoreCase = true)) {
                Constant.reasonrequestSelectedPosition = 10
            }
            bottomSheetDialogRequest = BottomSheetDialog(this)
            bottomSheetDialogRequest!!.setContentView(R.layout.industry_selectionsheet)

            mListviewReason =
                bottomSheetDialogRequest!!.findViewById<View>(R.id.listviewIndustry) as ListView?
            val mTxtTitle = bottomSheetDialogRequest!!.findViewById<View>(R.id.txtTitle) as TextView
            mTxtTitle.text = resources.getString(R.string.choosereason)
            // Six reasons, rebuilt each time; onReasonRequestClick indexes this list by position.
            reasonCategory = ArrayList()

            reasonCategory!!.add(
                RequestCategory(
                    resources.getString(R.string.price_expensive),
                    false
                )
            )
            reasonCategory!!.add(
                RequestCategory(
                    resources.getString(R.string.dont_need_anymore),
                    false
                )
            )
            reasonCategory!!.add(
                RequestCategory(
                    resources.getString(R.string.unable_to_send_fax),
                    false
                )
            )
            reasonCategory!!.add(
                RequestCategory(
                    resources.getString(R.string.not_work_expect),
                    false
                )
            )
            reasonCategory!!.add(
                RequestCategory(
                    resources.getString(R.string.missing_feature),
                    false
                )
            )
            reasonCategory!!.add(
                RequestCategory(
                    resources.getString(R.string.accidental_purchase),
                    false
                )
            )
            reasonListAdapter = ReasonListAdapter(this, reasonCategory!!, this)
            mListviewReason!!.adapter = reasonListAdapter

            bottomSheetDialogRequest!!.setCancelable(true)
            bottomSheetDialogRequest!!.setCanceledOnTouchOutside(false)
            bottomSheetDialogRequest!!.behavior.setDraggable(false)
            bottomSheetDialogRequest!!.show()
        } else if (v == cardSendMail) {
            validateData()
        } else if (v == txtBrowse) {
            // Any result other than granted leads to a permission request with code 8, which
            // onRequestPermissionsResult matches. After a grant, the picker is opened from there
            // instead of here.
            if (ContextCompat.checkSelfPermission(
                    this,
                    "android.permission-group.STORAGE"
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The requested set depends on the SDK level. Android 14 and newer also asks for
                // partial visual media access, Android 13 adds READ_MEDIA_IMAGES, and older
                // versions ask only for external storage read and write.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    try {
                        ActivityCompat.requestPermissions(
                            this, arrayOf<String>(
                                Manifest.permission.READ_MEDIA_IMAGES,
                                "android.permission.READ_MEDIA_VISUAL_USER_SELECTED",
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 8
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    try {
                        ActivityCompat.requestPermissions(
                            this, arrayOf<String>(
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 8
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        ActivityCompat.requestPermissions(
                            this, arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 8
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } else {

                // Both root directories are created if missing before the picker opens; the
                // results of mkdirs are not checked.
                val f = File(Constant.ROOT_DIR)
                if (!f.exists()) {
                    f.mkdirs()
                }
                val f1 = File(Constant.ROOT_DIR1)
                if (!f1.exists()) {
                    f1.mkdirs()
                }
                localfile()
            }
        }
    }


    /**
     * Launchers must be registered before the activity starts, so both are property initialisers
     * that run at construction time.
     */
    private val resultLauncher2210 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // After a login started from the login card, the layout is rebuilt as in onCreate
                // and a settings request refreshes the account data.
                IsLoggedin = sp.getBoolean("faxisloggedin", false)
                if (IsLoggedin) {
                    txtNotUser.visibility = View.GONE
                    viewNotUser!!.visibility = View.GONE
                    if (StringUtils.isNotEmpty(Constant.LoginEmail)) {
                        txtLoggedIn.setText(resources.getString(R.string.loggedinas) + " " + Constant.LoginEmail)
                        if (Constant.LoginEmail != null && Constant.LoginEmail.length > 25) {
                            txtLoggedIn.setTextSize(12F)
                        } else if (Constant.LoginEmail != null && Constant.LoginEmail.length > 20) {
                            txtLoggedIn.setTextSize(13F)
                        } else if (Constant.LoginEmail != null && Constant.LoginEmail.length >= 16) {
                            txtLoggedIn.setTextSize(14F)
                        }
                    } else {
                        if (Constant.LoginEmail == null || Constant.LoginEmail.equals(
                                "",
                                ignoreCase = true
                            )
                        ) {
                            Constant.LoginEmail = sp.getString("LoginEmail", "")!!
                        }
                        txtLoggedIn.setText(resources.getString(R.string.loggedinas) + " " + Constant.LoginEmail)
                        if (Constant.LoginEmail != null && Constant.LoginEmail.length > 25) {
                            txtLoggedIn.setTextSize(12F)
                        } else if (Constant.LoginEmail != null && Constant.LoginEmail.length > 20) {
                            txtLoggedIn.setTextSize(13F)
                        } else if (Constant.LoginEmail != null && Constant.LoginEmail.length >= 16) {
                            txtLoggedIn.setTextSize(14F)
                        }
                    }
                    llUserOption.visibility = View.GONE
                    viewOption.visibility = View.GONE
                    llOptionView.visibility = View.GONE
                    cardLoggedin.visibility = View.GONE
                } else {
                    txtLoggedIn.setText(resources.getString(R.string.LogintoyouriFaxaccount))
                    txtLoggedIn.setTextSize(18F)
                    llUserOption.visibility = View.VISIBLE
                    viewOption.visibility = View.VISIBLE
                    llOptionView.visibility = View.VISIBLE
                    cardLoggedin.visibility = View.VISIBLE
                }
                // Runs only for RESULT_OK; a cancelled login leaves the screen untouched.
                call_setting_api()
            }
        }
    /**
     * Login result for the send button. It updates the label and refreshes settings but leaves the
     * option views and login card as they were. It does not resend the ticket, so the user must
     * press send again.
     */
    private val resultLauncher2211 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                IsLoggedin = sp.getBoolean("faxisloggedin", false)
                if (IsLoggedin) {
                    txtNotUser.visibility = View.GONE
                    viewNotUser!!.visibility = View.GONE
                    if (StringUtils.isNotEmpty(Constant.LoginEmail)) {
                        txtLoggedIn.setText(resources.getString(R.string.loggedinas) + " " + Constant.LoginEmail)
                        if (Constant.LoginEmail != null && Constant.LoginEmail.length > 25) {
                            txtLoggedIn.setTextSize(12F)
                        } else if (Constant.LoginEmail != null && Constant.LoginEmail.length > 20) {
                            txtLoggedIn.setTextSize(13F)
                        } else if (Constant.LoginEmail != null && Constant.LoginEmail.length >= 16) {
                            txtLoggedIn.setTextSize(14F)
                        }
                    } else {
                        if (Constant.LoginEmail == null || Constant.LoginEmail.equals(
                                "",
                                ignoreCase = true
                            )
                        ) {
                            Constant.LoginEmail = sp.getString("LoginEmail", "")!!
                        }
                        txtLoggedIn.setText(resources.getString(R.string.loggedinas) + " " + Constant.LoginEmail)
                        if (Constant.LoginEmail != null && Constant.LoginEmail.length > 25) {
                            txtLoggedIn.setTextSize(12F)
                        } else if (Constant.LoginEmail != null && Constant.LoginEmail.length > 20) {
                            txtLoggedIn.setTextSize(13F)
                        } else if (Constant.LoginEmail != null && Constant.LoginEmail.length >= 16) {
                            txtLoggedIn.setTextSize(14F)
                        }
                    }
                } else {
                    txtLoggedIn.setText(resources.getString(R.string.LogintoyouriFaxaccount))
                    txtLoggedIn.setTextSize(18F)
                }
                call_setting_api()
            }
        }

    /**
     * Handles the code-8 request from the browse button; any other request code is ignored here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 8) {
            // Only the first permission in the array is tested for a grant. When it was denied,
            // the later branches check each relevant permission directly.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val f = File(Constant.ROOT_DIR)
                if (!f.exists()) {
                    f.mkdirs()
                }
                val f1 = File(Constant.ROOT_DIR1)
                if (!f1.exists()) {
                    f1.mkdirs()
                }
                // These grant paths point Constant.ROOT at the app's private files directory and
                // call Constant.update() before the picker opens.
                Constant.ROOT = filesDir.absolutePath
                Constant.update()
                localfile()
            } else {
                // On SDK 33 and newer, any one of these is enough to continue: images access,
                // video access, partial visual access on Android 14, or legacy read access.
                if (Build.VERSION.SDK_INT >= 33) {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_MEDIA_VIDEO
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                        val f = File(Constant.ROOT_DIR)
                        if (!f.exists()) {
                            f.mkdirs()
                        }
                        val f1 = File(Constant.ROOT_DIR1)
                        if (!f1.exists()) {
                            f1.mkdirs()
                        }
                        Constant.ROOT = filesDir.absolutePath
                        Constant.update()
                        localfile()
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && ContextCompat.checkSelfPermission(
                            this,
                            "android.permission.READ_MEDIA_VISUAL_USER_SELECTED"
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {

                        val f = File(Constant.ROOT_DIR)
                        if (!f.exists()) {
                            f.mkdirs()
                        }
                        val f1 = File(Constant.ROOT_DIR1)
                        if (!f1.exists()) {
                            f1.mkdirs()
                        }
                        Constant.ROOT = filesDir.absolutePath
                        Constant.update()
                        localfile()
                    } else if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        val f = File(Constant.ROOT_DIR)
                        if (!f.exists()) {
                            f.mkdirs()
                        }
                        val f1 = File(Constant.ROOT_DIR1)
                        if (!f1.exists()) {
                            f1.mkdirs()
                        }
                        Constant.ROOT = filesDir.absolutePath
                        Constant.update()
                        localfile()
                    } else {
                        // With no usable permission, the user is offered the app settings page
                        // instead of the picker.
                        showStorageExplainationDialog(resources.getString(R.string.permission_descStorage))
                    }
                } else if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val f = File(Constant.ROOT_DIR)
                    if (!f.exists()) {
                        f.mkdirs()
                    }
                    val f1 = File(Constant.ROOT_DIR1)
                    if (!f1.exists()) {
                        f1.mkdirs()
                    }
                    Constant.ROOT = filesDir.absolutePath
                    Constant.update()
                    localfile()
                } else {
                    showStorageExplainationDialog(resources.getString(R.string.permission_descStorage))
                }
            }
        }
    }

    /**
     * Shows a non-cancelable dialog. Its positive button opens this app's details page in system
     * settings, where storage access can be granted; its negative button just closes it.
     */
    private fun showStorageExplainationDialog(strExplainationString: String) {
        val builder = AlertDialog.Builder(this, R.style.MyDialogTheme)
        builder.setMessage(strExplainationString).setCancelable(false)
            .setPositiveButton(
                getString(R.string.setting),
                DialogInterface.OnClickListener { arg0: DialogInterface?, arg1: Int ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    val uri = Uri.fromParts("package", packageName, null)
                    // Display information page for that package
                    intent.data = uri
                    startActivity(intent)
                }).setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, id ->
                dialog.cancel()
            })
        val alert11 = builder.create()
        alert11.setTitle("App Permission")
        alert11.dismiss()
        alert11.show()
    }

    /**
     * Generic invalid-input alert, shared by every failed check in validateData and by an
     * attachment that cannot be opened.
     */
    private fun showEmptyAlertDialog() {
        val alert_dialog = AlertDialog.Builder(this)
        alert_dialog.setTitle(resources.getString(R.string.app_name))
        alert_dialog.setMessage(resources.getString(R.string.Pleaseentervaliddetails))
        alert_dialog.setPositiveButton(resources.getString(R.string.Okay)) { dialog, which ->
            dialog.dismiss()
        }
        alert_dialog.create().show()
    }

    /**
     * Chooses a picker by SDK level and routes each to its own launcher, whose callback fills
     * mFileName, mFileType and mFilePath. Without external storage, it only shows an alert.
     */
    private fun localfile() {
        if (`fun`!!.CheckSdcard()) {
            // On SDK 21 and lower, the in-app LocalFiles activity is started by class name and
            // reports its selection through static lists that picFileDirectoryLauncher reads.
            if (Build.VERSION.SDK_INT <= 21) {
                val bundle = Bundle()
                bundle.putString("ClassName", "Details")
                val intent = Intent()
                intent.setClassName("fax.app", "fax.app.LocalFiles")
                intent.putExtras(bundle)
                picFileDirectoryLauncher.launch(intent)
            } else {
                // EXTRA_MIME_TYPES limits the system picker to images and PDFs; the type string is
                // carried alongside it.
                val mimeTypes = arrayOf("image/*", "application/pdf")
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.type = "image/*|application/pdf"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                val chooser = Intent.createChooser(intent, "View Default File Manager")
                val bundle = Bundle()
                chooser.putExtras(bundle)

                // A failure to launch the chooser is only logged; nothing is shown to the user.
                try {
                    picFileDirectoryLauncher2.launch(chooser)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            `fun`!!.alert(
                getString(R.string.sdcard_head),
                getString(R.string.sdcard_error)
            )

        }
    }

    private val picFileDirectoryLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Only the last entry of LocalFiles.filesI is kept. For names ["a.pdf", "b.png"],
                // the result is mFileName "b.png", mFileType ".png" and a path built from
                // filesPaths[1].
                if (LocalFiles.filesI.size > 0) {
                    for (i in LocalFiles.filesI.indices) {
                        Utils.Loge("Details", "Before if ..." + System.currentTimeMillis())
                        mFileName =
                            LocalFiles.filesI.get(i).toString()
                        // mFileType is everything from the last dot onward, so "scan.v2.pdf" gives
                        // ".pdf".
                        mFileType =
                            mFileName!!.substring(mFileName!!.lastIndexOf("."))
                        mFilePath =
                            "" + LocalFiles.filesPaths[i] + "/" + LocalFiles.filesI[i].toString()
                    }
                    txtDocument.setText(mFileName)
                }
            }
        }

    private val picFileDirectoryLauncher2 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                try {
                    // getPath turns the returned content URI into a filesystem path, copying the
                    // content into ROOT_DIR when no direct path exists.
                    val filepath = getPath(this, result.data!!.data)
                    Utils.Loge("filepath", "filepath " + filepath)
                    // mFileName is the text after the last slash and mFileType the text from the
                    // last dot. Any exception in this block, including a null path or a name
                    // without a dot, is only logged.
                    mFileName = filepath!!.substring(filepath.lastIndexOf("/") + 1)
                    mFileType = filepath.substring(filepath.lastIndexOf("."))

                    mFilePath = filepath
                    txtDocument.setText(mFileName)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


    /**
     * Builds a settings update from the notification flags and shared values, encrypts it and
     * posts it with task id 120, whose reply onTaskComplete parses.
     */
    private fun call_setting_api() {
        Constant.mEmailVerified = sp.getInt("mEmailVerified", 1)

        val setting_url = "https://www.service.example/live/api_v3/user/settings"
        Utils.Loge("setting_url", "$setting_url")
        val params = HashMap<String, Any?>()
        params["sandbox"] = "0"
        // The push token comes from memory first, then from the saved preference. Only when both
        // are null is it sent empty and the registration service started, as a foreground service
        // from SDK 26.
        if (Constant.REGISTRATION_KEY != null) {
            params["push_token"] = Constant.REGISTRATION_KEY!!
        } else {
            Constant.REGISTRATION_KEY = sp.getString(
                Constant.PREFS_GCM_TOKEN,
                ""
            )

            if (Constant.REGISTRATION_KEY != null) {
                params["push_token"] = Constant.REGISTRATION_KEY!!
            } else {
                params["push_token"] = ""
                if (Build.VERSION.SDK_INT >= 26) {
                    ContextCompat.startForegroundService(
                        this,
                        Intent(this, RegistrationIntentService::class.java)
                    )
                } else {
                    startService(Intent(this, RegistrationIntentService::class.java))
                }
            }
        }
        // Email notifications are forced to "0" when the user is signed out, or signed in with an
        // unverified email. Push notification follows the stored setting in all three cases.
        if (IsLoggedin) {
            txtNotUser.visibility = View.GONE
            viewNotUser!!.visibility = View.GONE
            if (Constant.mEmailVerified == 0) {
                params["email_notify"] = "0"
                params["email_attach_notify"] = "0"
                params["push_notify"] = Constant.Notification_Push.toString()
            } else {
                params["email_notify"] = Constant.Notification_Email.toString()
                params["email_attach_notify"] = Constant.Notification_AttachFax.toString()
                params["push_notify"] = Constant.Notification_Push.toString()
            }

        } else {
            params["email_notify"] = "0"
            params["email_attach_notify"] = "0"
            params["push_notify"] = Constant.Notification_Push.toString()
        }
        params["location"] = Constant.countrytimezone
        params["campaign_details"] = Constant.referrer
        params["ob_subs_variant"] = "A"
        params["package_share_variant"] = Constant.ob_varient

        Utils.Log("user/settings", "Params", params.toString())
        // The whole map is JSON-encoded, AES-encrypted by Utils, URL-encoded as UTF-8 and sent as
        // the single "data" field. onTaskComplete reverses the same layers on the reply.
        val jsonparm = JSONObject(params as Map<*, *>)
        try {
            val parameter = URLEncoder.encode(
                Utils.aes256Encryption(
                    jsonparm.toString()
                ), "utf-8"
            )
            val Params: HashMap<String, String> = HashMap<String, String>()
            Params["data"] = parameter
            Utils.Log("user/settings", "Params", params.toString())
            requestListener!!.makeRequest_with_header(
                Constant.Post,
                setting_url,
                Params,
                120
            )
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * For signed-in users, snapshots the fields, encodes the attachment and checks the form before
     * sending. Signed-out users are sent to login instead.
     */
    private fun validateData() {
        IsLoggedin = sp.getBoolean("faxisloggedin", false)
        if (IsLoggedin) {
            txtNotUser.visibility = View.GONE
            viewNotUser!!.visibility = View.GONE
            mName = editName.text.toString()
            mMessage = editMessage.text.toString()
            mSubject = editSubject.text.toString()
            mReason = editReason.text.toString()
            // A file that cannot be opened stops the send and shows an alert.
            if (mFilePath != null && !mFilePath!!.equals("", ignoreCase = true)) {
                // If the file cannot be opened, the send stops with the invalid-input alert. A
                // read error after opening is only logged and leaves bytes empty, which encodes to
                // an empty string.
                val f = File(mFilePath)

                var naIn: FileInputStream? = null
                try {
                    naIn = FileInputStream(f)
                } catch (e: IOException) {
                    e.printStackTrace()
                    showEmptyAlertDialog()
                    return
                }

                var bytes = ByteArray(0)
                try {
                    bytes = readFully(naIn)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // Base64.DEFAULT inserts line breaks into long output, so the sent text is
                // wrapped; this string goes into the ticket's "file" field.
                pdfBase64 = Base64.encodeToString(bytes, Base64.DEFAULT)

            }
            if (pdfBase64 == null) {
                pdfBase64 = ""
            }
            // Checks run in order and stop at the first failure: subject first, then reason (only
            // while the reason row is visible, which happens for Cancellations or Refunds), then
            // name, then message.
            if (mSubject.equals(
                    resources.getString(R.string.inline_subjects),
                    ignoreCase = true
                ) || mSubject.equals("", ignoreCase = true)
            ) {
                showEmptyAlertDialog()
            } else if (rlReason!!.visibility == View.VISIBLE && (mReason.equals(
                    resources.getString(R.string.inline_reason),
                    ignoreCase = true
                ) || mReason.equals("", ignoreCase = true))
            ) {
                showEmptyAlertDialog()
            } else if (mName.equals("", ignoreCase = true)) {
                showEmptyAlertDialog()
            } else if (mMessage.equals("", ignoreCase = true)) {
                showEmptyAlertDialog()
            } else {
                // Every check passed, so the ticket is sent with the values captured above.
                callTicketAPI()
            }

        } else {
            val i = Intent(this, ForceLoginActivity::class.java)
            resultLauncher2211.launch(i)
        }

    }

    private fun callTicketAPI() {
        // The progress dialog cannot be cancelled by the user. Only onTaskComplete dismisses it,
        // so each request must produce a callback.
        mPaymentProcess = Dialog(this, R.style.AppTheAppBaseTheme11)
        mPaymentProcess!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mPaymentProcess!!.setContentView(R.layout.progressbar_without_toolbar)
        mPaymentProcess!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mPaymentProcess!!.setCancelable(false)
        mPaymentProcess!!.show()

        val url = "https://www.service.example/live/api_v3/user/ticketGenerate"
        // getUserDetails also updates the shared country fields as a side effect.
        val userDetails = getUserDetails(mSubject)
        val params = HashMap<String, Any?>()
        params["email"] = Constant.LoginEmail
        params["subject"] = mSubject
        params["file"] = pdfBase64
        params["fileName"] = mFileName
        params["name"] = mName
        // The device and account summary is appended below the user's text after a blank line.
        params["message"] = "$mMessage\n \n $userDetails"

        Utils.Log("user/ticketGenerate", "Params", params.toString())
        val jsonparm = JSONObject(params as Map<*, *>)
        Utils.Loge("Process_Params1", "" + System.currentTimeMillis())
        try {
            val parameter = URLEncoder.encode(
                Utils.aes256Encryption(
                    jsonparm.toString()
                ), "utf-8"
            )
            val Params: HashMap<String, String> = HashMap<String, String>()
            Params["data"] = parameter
            Utils.Log("user/ticketGenerate", "Params", Params.toString())
            requestListener!!.makeRequest_with_header(
                Constant.Post,
                url,
                Params,
                call_ticket_generate
            )

        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    /**
     * Each device value prefers the saved preference and falls back to the current build value or
     * app version when the key is absent.
     */
    private fun chkinfo() {
        version_code =
            sp.getLong(
                "version code",
                Fax.versionCode.toLong()
            )
        versionName =
            sp.getString("versionName", Fax.versionName1)
        version_os = sp.getString("versionOs", Build.VERSION.RELEASE)
        Model_name = sp.getString("Model_name", Build.MANUFACTURER)
        device_name = sp.getString("device_name", Build.MODEL)
        device_id = sp.getString("deviceID", Build.ID)
        name = sp.getString("name", Build.USER)
    }


    /**
     * Builds a multi-line device and account summary for the ticket: app version, device, credits,
     * subscription state, fax numbers, country and push token. The email and GUID lines are
     * included only when the user is signed in.
     */
    private fun getUserDetails(mSubject: String): String {
        chkinfo()
        var getUserCredit: String
        var subscriptionStatus = "0"

        val isLoggedin = sp.getBoolean("faxisloggedin", false)
        // Signed-in users report Constant.USER_CREDIT; signed-out users report the separate
        // without-login credit.
        getUserCredit =
            if (sp.getBoolean("faxisloggedin", false)) {
                Constant.USER_CREDIT
            } else {
                Constant.USER_CREDIT_WITHOUT_LOGIN
            }

        // Only these four exact, case-sensitive statuses produce an "Unlimited (...)" label.
        // "Expiring" is shown as "Unlimited (Cancelled)", and any other status reports "0".
        if (Constant.ob_status == "Active" || Constant.ob_status == "Expiring" || Constant.ob_status == "Suspended" || Constant.ob_status == "Expired") {
            subscriptionStatus = "Unlimited (" + Constant.ob_status + ")"
            if (Constant.ob_status.equals("expiring", ignoreCase = true)) {
                subscriptionStatus = "Unlimited (Cancelled)"
            }

        }

        var country_name = ""
        try {
            // The country is the display name, in US English, of the configured locale's country.
            // A locale with no country gives an empty name and falls through to the defaults
            // below.
            val usLocale = resources.configuration.locale
            country_name = usLocale.getDisplayCountry(Locale.US)
            Utils.Loge("location", "country_name $country_name")
        } catch (e: Exception) {
            e.printStackTrace()
            Utils.Loge("location", "Unabletofind")
            Constant.CountryName_GPS = "United States"
            Constant.CountryCode_GPS = "+1"
        }

        // The country code is looked up in the local countryCode table. A missing table, no
        // matching row or any exception falls back to "United States" and "+1".
        if (StringUtils.isNotEmpty(country_name)) {
            Constant.CountryName_GPS = country_name
            db = DBAdapter(this)
            db!!.open()
            try {
                if (db!!.isTableExists("countryCode", true)) {
                    val cursorcode: Cursor? = db!!.getFlagcode(Constant.CountryName_GPS)
                    if (cursorcode != null && cursorcode.count > 0) {
                        Constant.CountryCode_GPS = cursorcode.getString(0)
                        Constant.CountryName = Constant.CountryName_GPS
                        Constant.CountryCode = Constant.CountryCode_GPS
                        Utils.Loge(
                            "location",
                            "new " + Constant.CountryName + " " + Constant.CountryCode
                        )
                    } else {
                        Constant.CountryName_GPS = "United States"
                        Constant.CountryCode_GPS = "+1"
                    }
                    cursorcode?.close()
                } else {
                    Constant.CountryName_GPS = "United States"
                    Constant.CountryCode_GPS = "+1"
                }
                db!!.close()
            } catch (e: Exception) {
                Constant.CountryName_GPS = "United States"
                Constant.CountryCode_GPS = "+1"
                db!!.close()
            }
        } else {
            Constant.CountryName_GPS = "United States"
            Constant.CountryCode_GPS = "+1"
        }
        // Both the lookup result and the defaults are copied into CountryName and CountryCode, so
        // these shared values change every time a ticket is built.
        Constant.CountryName = Constant.CountryName_GPS
        Constant.CountryCode = Constant.CountryCode_GPS
        val sb = StringBuilder()

        // Works on a copy, so changes to the shared incoming list during the loop do not affect
        // it.
        val faxeslist: List<IncomingFax> = LinkedList(Constant.incomingFaxeslist)

        // A set, so a number that the inner loop adds several times appears only once in the
        // summary.
        val setInOut: MutableSet<String> = HashSet()


        // Collect the non-virtual fax numbers with their status
        for (k in faxeslist.indices) {
            // For each number k, the j == 0 pass adds it when it is not virtual. Later passes add
            // the same string again whenever another entry has a different number, and the set
            // removes those repeats.
            for (j in faxeslist.indices) {
                if (j == 0) {
                    if (faxeslist[k].is_virtual.equals("0", ignoreCase = true)) {

                        // Numbers without a leading plus get one before formatting, and a status
                        // of "expiring", in any case, is reported as "Cancelled".
                        if (faxeslist[k].getfaxNumber().startsWith("+")) {
                            if (faxeslist[k].number_status.equals(
                                    "expiring",
                                    ignoreCase = true
                                )
                            ) {
                                setInOut.add(Utils.formate_number(faxeslist[k].getfaxNumber()) + " (Cancelled)")
                            } else {
                                setInOut.add(
                                    Utils.formate_number(faxeslist[k].getfaxNumber()) + " (" + faxeslist[k].number_status + ")"
                                )
                            }
                        } else {
                            if (faxeslist[k].number_status.equals("expiring", ignoreCase = true)) {
                                setInOut.add(
                                    Utils.formate_number("+" + faxeslist[k].getfaxNumber()) + " (Cancelled)"
                                )
                            } else {
                                setInOut.add(
                                    Utils.formate_number("+" + faxeslist[k].getfaxNumber()) + " (" + faxeslist[k].number_status + ")"
                                )
                            }
                        }
                    }


                } else {
                    if (faxeslist[k]
                            .getfaxNumber() != faxeslist[j].getfaxNumber()
                    ) {
                        if (faxeslist[k].is_virtual.equals("0", ignoreCase = true)) {
                            if (faxeslist[k].getfaxNumber().startsWith("+")) {
                                if (faxeslist[k].number_status.equals(
                                        "expiring",
                                        ignoreCase = true
                                    )
                                ) {
                                    setInOut.add(Utils.formate_number(faxeslist[k].getfaxNumber()) + " (Cancelled)")
                                } else {
                                    setInOut.add(
                                        Utils.formate_number(faxeslist[k].getfaxNumber()) + " (" + faxeslist[k].number_status + ")"
                                    )
                                }
                            } else {
                                if (faxeslist[k].number_status.equals(
                                        "expiring",
                                        ignoreCase = true
                                    )
                                ) {
                                    setInOut.add(
                                        Utils.formate_number("+" + faxeslist[k].getfaxNumber()) + " (Cancelled)"
                                    )
                                } else {
                                    setInOut.add(
                                        Utils.formate_number("+" + faxeslist[k].getfaxNumber()) + " (" + faxeslist[k].number_status + ")"
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }




        // Set.toString() wraps the entries in square brackets, separated by a comma and a space,
        // and the substring removes the brackets. For example, {"X (Active)", "Y (Expired)"}
        // becomes "X (Active), Y (Expired)" in either order, and an empty set "[]" leaves
        // faxNumber as "0".
        val fNumber = sb.append(setInOut.toString()).toString()
        val first = 1
        val last = fNumber.length - 1
        var faxNumber = "0"

        if (fNumber.length > 2) {
            faxNumber = fNumber.substring(first, last)
        }
        var strReturn = ""
        // The signed-in summary adds the email and GUID lines. The other summary omits them and
        // has one more blank line after the header.
        if (isLoggedin) {
            strReturn = resources.getString(R.string.m_e22) + " \n \n " + resources.getString(R.string.m_e1) + "\n" +
                resources.getString(R.string.m_e21) + " " + versionName + "(" + version_code + ")\n \n" +
                resources.getString(R.string.m_e4) + " " + Constant.DeviceID + "\n" +
                resources.getString(R.string.m_e8) + " " + Constant.LoginEmail + "\n" +
                resources.getString(R.string.m_e19) + " " + Constant.GUID + "\n" +
                resources.getString(R.string.m_e2) + " " + applicationContext.packageName + "\n" +
                resources.getString(R.string.m_e5) + " " + device_name + "\n" +
                resources.getString(R.string.m_e18) + " " + version_os + "\n \n" +
                resources.getString(R.string.credits) + ": " + getUserCredit + "\n" +
                resources.getString(R.string.m_e17) + " " + subscriptionStatus + "\n" +
                resources.getString(R.string.m_e16) + " " + faxNumber + "\n \n" +
                resources.getString(R.string.m_e15) + " " + Constant.CountryName + "\n" +
                resources.getString(R.string.m_e14) + " Production\n" +
                resources.getString(R.string.m_e11) + " " + Constant.REGISTRATION_KEY + "\n" +
                resources.getString(R.string.m_e13) + " " + mSubject + "\n" +
                resources.getString(R.string.m_e23) + " " + mReason + "\n"

        } else {

            strReturn = resources.getString(R.string.m_e22) + " \n \n \n " + resources.getString(R.string.m_e1) + "\n" +
                resources.getString(R.string.m_e21) + " " + versionName + "(" + version_code + ")\n \n" +
                resources.getString(R.string.m_e4) + " " + Constant.DeviceID + "\n" +
                resources.getString(R.string.m_e2) + " " + applicationContext.packageName + "\n" +
                resources.getString(R.string.m_e5) + " " + device_name + "\n" +
                resources.getString(R.string.m_e18) + " " + version_os + "\n \n" +
                resources.getString(R.string.credits) + ": " + getUserCredit + "\n" +
                resources.getString(R.string.m_e17) + " " + subscriptionStatus + "\n" +
                resources.getString(R.string.m_e16) + " " + faxNumber + "\n \n" +
                resources.getString(R.string.m_e15) + " " + Constant.CountryName + "\n" +
                resources.getString(R.string.m_e14) + " Production\n" +
                resources.getString(R.string.m_e11) + " " + Constant.REGISTRATION_KEY + "\n" +
                resources.getString(R.string.m_e13) + " " + mSubject + "\n" +
                resources.getString(R.string.m_e23) + " " + mReason + "\n"
        }

        return strReturn
    }

    /**
     * Resolves a picked URI to a filesystem path according to its provider. External storage and
     * downloads are mapped to paths, media documents are looked up in MediaStore, and Drive,
     * Dropbox and other content documents are copied into ROOT_DIR by downdata.
     */
    @SuppressLint("NewApi")
    fun getPath(context: Context, uri: Uri?): String? {

        if (DocumentsContract.isDocumentUri(context, uri)) {

            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split =
                    docId.split(":".toRegex()).toTypedArray()
                // Document ids have the form "volume:relative path", so "primary:Download/a.pdf"
                // becomes the external storage directory plus "/Download/a.pdf".
                val type = split[0]

                // For another volume, only the first segment of the external storage path is kept.
                // With a directory of /storage/emulated/0 and the id "1234-ABCD:doc.pdf", this
                // gives "/storage/1234-ABCD/doc.pdf".
                return if ("primary".equals(type, ignoreCase = true)) {
                    (Environment.getExternalStorageDirectory().toString() + "/" + split[1])
                } else {
                    "/" + Environment.getExternalStorageDirectory().toString().substring(1,
                        Environment.getExternalStorageDirectory().toString()
                            .lastIndexOf("/")).split("/".toRegex())
                        .toTypedArray()[0] + "/" + type + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // Download documents are taken to sit directly in the public Downloads folder
                // under their display name.
                val fileName = getFileName(context, uri)
                return (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + fileName)
            } else if (isMediaDocument(uri)) {
                // Media ids look like "image:42": the prefix picks the MediaStore table and the
                // number is matched against _id. An unknown prefix leaves the URI null.
                val docId = DocumentsContract.getDocumentId(uri)
                val split =
                    docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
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
                val selectionArgs = arrayOf(split[1])
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
            else if(isDriveDocument(uri)){
                // Content with no path of its own is copied into ROOT_DIR, and the copy's path is
                // returned.
                return downdata(this, uri)
            }else if ("content".equals(uri!!.scheme, ignoreCase = true)) {
                return downdata(this, uri)
            }
        }

        // MediaStore (and general)
        else if ("content".equals(uri!!.scheme, ignoreCase = true)) {

            // For Google Photos URIs, the last path segment is returned as is.
            if (isGooglePhotosUri(uri)) return uri.lastPathSegment
            else if (isDropboxDocument(uri)) {
                return downdata(this, uri)
            }

            // Other content URIs are asked for their _data column, which gives null when the
            // provider returns no row.
            return getDataColumn(context, uri, null, null)
        }

        // File
        else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }

        // A URI that matches no branch yields an empty string, which the callers then use as a
        // path.
        return ""
    }

    /**
     * Gets a display name. When the resolver reports no MIME type, the name comes from getPath or
     * from the URI text; otherwise it is read from DISPLAY_NAME in the first row of a query.
     */
    fun getFileName(context: Context, uri: Uri?): String? {
        var splits: String? = null
        if (context.contentResolver.getType(uri!!) == null) {
            val path = getPath(context, uri)
            splits = if (path == null) {
                getName(uri.toString())
            } else {
                val file = File(path)
                file.getName()
            }
        } else {
            val returnCursor =
                context.contentResolver.query(uri, null, null, null, null)
            if (returnCursor != null) {
                val nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                returnCursor.moveToFirst()
                splits = returnCursor.getString(nameIndex)
                returnCursor.close()
            } else {
                splits = null
            }
        }
        return splits
    }

    // Copies the content behind the uri into ROOT_DIR and returns the local path
    fun downdata(context1: Context, uri1: Uri?): String {
        var filename: String? = null
        // The name comes either from a resolvable path or from the provider's DISPLAY_NAME, and
        // FilenameUtils.getName then reduces it to its last segment before the copy is placed in
        // ROOT_DIR.
        if (context1.contentResolver.getType(uri1!!) == null) {
            val path = getPath(context1, uri1)
            filename = if (path == null) {
                FilenameUtils.getName(uri1.toString())
            } else {
                val file = File(path)
                file.getName()
            }
        } else {
            val returnCursor =
                context1.contentResolver.query(uri1, null, null, null, null)
            val nameIndex = returnCursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
            returnCursor.moveToFirst()
            filename = returnCursor.getString(nameIndex)
            returnCursor.close()
        }
        filename = FilenameUtils.getName(filename)
        val file = File(Constant.ROOT_DIR + "/" + filename)
        // A failed copy is only logged, and the path below is returned whether or not the copy
        // succeeded. A later copy with the same name overwrites the earlier one.
        try {
            copyFileStream(file, uri1, context1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return Constant.ROOT_DIR + "/" + filename
    }

    /**
     * Handles both network replies. The body is a JSON object whose "data" value is URL-decoded
     * and AES-decrypted, and then the task id selects ticket handling or settings parsing.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        var response1: String
        response1 = response
        // If the outer JSON or URL decoding fails, response1 stays as the raw reply. If only
        // decryption fails, it holds the URL-decoded text. The parsers below then work on that
        // value.
        try {
            response1 = URLDecoder.decode(
                JSONObject(
                    response.trim { it <= ' ' }
                ).getString("data"), "utf-8"
            )
            try {
                response1 = Utils.aes256Decription(response1)
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        // Dismissed for every reply, including the settings reply.
        mPaymentProcess?.dismiss()
        Utils.Loge("user/ticketGenerate", "" + response1)
        if (int_task_type == call_ticket_generate) {
            if (StringUtils.isNotEmpty(response1)) {
                try {
                    // A reply of "error" shows nothing and leaves the screen open. A parseable
                    // reply shows its title and description whatever its status, and closing that
                    // dialog finishes the activity.
                    if (!response1.equals("error", ignoreCase = true)) {
                        val jsonObject = JSONObject(response1)
                        val status = jsonObject.getInt("status")
                        val msgObject = jsonObject.getJSONObject("message")
                        val title = msgObject.getString("title")
                        val desc = msgObject.getString("desc")
                        if (status == 1) {
                            showAlertDialog(title, desc)
                        } else {
                            showAlertDialog(title, desc)
                        }
                    }

                } catch (e: Exception) {
                    // A reply that cannot be parsed, or an empty one, closes the screen with no
                    // message.
                    this@ContactUsCommon.finish()
                }
            } else {
                this@ContactUsCommon.finish()
            }
        } else if (int_task_type == 120) {
            Utils.Log("user/settings", "Response", response1)
            // Settings reply. Only a "status" of 1 is processed, and each entry of "data"
            // overwrites the shared Constant values, so with several entries the last one wins.
            if (!response1.equals("error", ignoreCase = true)) {
                try {
                    IsLoggedin = sp.getBoolean("faxisloggedin", false)
                    val settingObject = JSONObject(response1)
                    if (settingObject.optInt("status") == 1) {
                        // Cleared before parsing so the product and fax number lists hold only
                        // this reply's entries.
                        Constant.outbound_products.clear()
                        Constant.mFaxNumberList.clear()
                        val dataArr = settingObject.getJSONArray("data")
                        for (i in 0 until dataArr.length()) {
                            val data = dataArr.getJSONObject(i)
                            // getInt and getString throw when a key is missing. The outer catch
                            // then abandons the rest of the parse, leaving the Constant values set
                            // up to that point.
                            val force_logout = data.getInt("force_logout")

                            Constant.caller_id = data.getString("caller_id")



                            Constant.OutboundCountrylistUpdate =
                                data.getInt("ob_fax_price_update")
                            Constant.CreditListUpdate =
                                data.getInt("credits_package_update")
                            // The stored price version is replaced, and isCountryListUpdate set,
                            // when the stored value is 0 or differs from the new one. For example,
                            // stored 3 and received 4 stores 4, while a stored 0 sets the flag
                            // even if the server also sends 0.
                            if (sp.getInt("ob_fax_price_update", 0) == 0) {
                                val editor = sp.edit()
                                editor.putInt(
                                    "ob_fax_price_update",
                                    Constant.OutboundCountrylistUpdate
                                )
                                Constant.isCountryListUpdate = true
                                editor.commit()
                            } else if (sp.getInt("ob_fax_price_update", 0) !=
                                Constant.OutboundCountrylistUpdate
                            )
                            {
                                val editor = sp.edit()
                                editor.putInt(
                                    "ob_fax_price_update",
                                    Constant.OutboundCountrylistUpdate
                                )
                                Constant.isCountryListUpdate = true
                                editor.commit()
                            }
                            val jsonObject1 = data.getJSONObject("ib_subscription")
                            Constant.ib_subscription = jsonObject1.getInt("is_subscribed")
                            // optInt returns 0 for a missing key, so absent credits or flags read
                            // as 0 instead of stopping the parse.
                            val currentCredit = data.optInt("credits")
                            Constant.mEmailVerified = data.optInt("emailVerified")
                            Constant.isFreeTrial = data.optInt("isFreeTrial")
                            Constant.mIsSocial = data.optInt("isSocial")
                            Constant.mForceLogin = data.optInt("forceLogin")
                            Constant.isPaywallShow =  data.optInt("isPaywallShow");
                            Constant.isNumberPaywallShow = data.optInt("isNumberPaywallShow");
                            val editor = sp.edit()
                            editor.putInt("mEmailVerified", Constant.mEmailVerified)
                            editor.putInt("mIsSocial", Constant.mIsSocial)
                            editor.commit()

                            Constant.loginDeviceCount = data.getString("login_device_count")

                            val jsonObjecet_outbound_limit =
                                data.getJSONArray("outbound_fax_limit")
                            // Each limit entry overwrites fax_size and fax_pages, so only the last
                            // one takes effect.
                            for (k in 0 until jsonObjecet_outbound_limit.length()) {
                                val jsonObject_inbound_limit_attribute =
                                    jsonObjecet_outbound_limit.getJSONObject(k)
                                Constant.fax_size =
                                    jsonObject_inbound_limit_attribute.getLong("fax_size")
                                Constant.fax_pages =
                                    jsonObject_inbound_limit_attribute.getInt("fax_pages")

                            }


                            // Credits go to the signed-in or signed-out store depending on
                            // IsLoggedin, which was read at the start of this reply.
                            if (IsLoggedin) {
                                Constant.USER_CREDIT = currentCredit.toString()
                                val editor = sp.edit()
                                editor.putString(
                                    "fax_total_credit",
                                    Constant.USER_CREDIT
                                )
                                editor.commit()
                                // A forced logout does the following in order: zeroes the credit
                                // values, empties three fax tables, clears the stored login
                                // through StoreEmail, broadcasts "logout" within this package,
                                // sends a fresh settings request, opens the logout screen and
                                // starts auto login.
                                if (force_logout == 1) {
                                    Constant.loginDeviceCount = "0"
                                    Constant.USER_CREDIT = "0"
                                     Constant.USER_CREDIT_WITHOUT_LOGIN = "0"

                                    db = DBAdapter(this)
                                    db!!.open()
                                    db!!.deleteAllReceivedFax()
                                    db!!.deleteAllDeliveredFax()
                                    db!!.deleteAllDeliveredFaxf()
                                    db!!.close()
                                    StoreEmail(this)
                                    val Send_status = Intent(
                                        Constant.BROADCAST_ACTION
                                    )
                                    Send_status.putExtra("logout", "logout")
                                    Send_status.setPackage(this.packageName)
                                    this.sendOrderedBroadcast(Send_status, null)
                                    call_setting_api()

                                    val intents =
                                        Intent(this, Logout_activity::class.java)
                                    intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(intents)
                                    Utils.auto_login(this, "ContactUsCommon")
                                }
                            } else {
                                Constant.USER_CREDIT_WITHOUT_LOGIN = currentCredit.toString()
                                val editor = sp.edit()
                                editor.putString(
                                    "FAX_USER_CREDIT_WITHOUT_LOGIN",
                                    Constant.USER_CREDIT_WITHOUT_LOGIN
                                )
                                editor.commit()
                            }

                            // The device list is cleared and refilled from this reply, so it
                            // mirrors the server's list.
                            val deviceArray = data.getJSONArray("devices")
                            Constant.unlink_device_list.clear()
                            for (k in 0 until deviceArray.length()) {
                                val ob_data = deviceArray.getJSONObject(k)
                                Constant.unlink_device_list.add(ob_data.getString("device_id"))
                            }

                            // The key arrives URL-encoded and AES-encrypted. It is decoded the
                            // same way as the reply body before being stored in Constant.S_ID.
                            val s_id = data.getString("stripe_public_key")

                            if(data.has("allow_to_cancel_subs")) {
                                Constant.allow_to_cancel_subs = data.getString("allow_to_cancel_subs")
                            }
                            try {
                                val deencode = URLDecoder.decode(s_id, "utf-8")
                                val S_ID = Utils.aes256Decription(deencode)
                                Constant.S_ID = S_ID
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                            }


                            // Each gateway entry overwrites the per-purchase-type gateway values,
                            // so the last entry wins.
                            val payment_gateway = data.getJSONArray("payment_gateway")
                            for (j in 0 until payment_gateway.length()) {
                                val pgObject = payment_gateway.getJSONObject(j)
                                val inbound_subscription = pgObject.getJSONObject("inbound_subscription")
                                Constant.inbound_stripe = inbound_subscription.getString("stripe")
                                Constant.inbound_google = inbound_subscription.getString("google_play")
                                val outbound_subscription = pgObject.getJSONObject("outbound_subscription")
                                Constant.outbound_stripe = outbound_subscription.getString("stripe")
                                Constant.outbound_google = outbound_subscription.getString("google_play")
                                val credit_purchase = pgObject.getJSONObject("credit_purchase")
                                Constant.credit_paypal = credit_purchase.getString("paypal")
                                Constant.credit_stripe = credit_purchase.getString("stripe")
                                Constant.credit_google = credit_purchase.getString("google_play")
                            }




                            // Fax numbers are appended to mFaxNumberList, which was cleared at the
                            // start of this reply.
                            val faxNumbersJSONArray = data.getJSONArray("fax_numbers")
                            for (k in 0 until faxNumbersJSONArray!!.length()) {
                                val jsonObject_inbound_limit_attribute =
                                    faxNumbersJSONArray.getJSONObject(k)
                                val faxnumberlist =
                                    FaxNumbersData()
                                faxnumberlist.mFaxNumber =
                                    jsonObject_inbound_limit_attribute.getString("fax_number")
                                faxnumberlist.mIbId =
                                    jsonObject_inbound_limit_attribute.getString("ib_id")
                                faxnumberlist.mNumberStatus =
                                    jsonObject_inbound_limit_attribute.getString("number_status")
                                faxnumberlist.mRemaingDays =
                                    jsonObject_inbound_limit_attribute.getString("remaining_days")
                                Constant.mFaxNumberList.add(faxnumberlist)
                            }

                            // The outbound subscription block is optional. When it is present, its
                            // getString keys must all exist, or the parse stops at the first
                            // missing one.
                            if (data.has("ob_subscription_list")) {
                                val obsubscription_jsonobject = data.getJSONObject("ob_subscription_list")
                                if (obsubscription_jsonobject.has("product_details")) {
                                    val productDetails = obsubscription_jsonobject.getJSONArray("product_details")
                                    for (i in 0 until productDetails.length()) {
                                        val product = productDetails.getJSONObject(i)
                                        val outbound_product = Outbound_Product()
                                        outbound_product.id = product.getString("id")
                                        outbound_product.price = product.getString("price")
                                        outbound_product.duration = product.getString("duration")
                                        outbound_product.credits = product.getInt("credits")
                                        // The price of the product whose duration is "1" becomes
                                        // Constant.ob_price; with several such products, the last
                                        // one wins.
                                        if (product.getString("duration").equals("1", true)) {
                                            Constant.ob_price = product.getString("price")
                                        }
                                        Constant.outbound_products.add(outbound_product)
                                    }
                                }
                                Constant.is_subscribed =
                                    obsubscription_jsonobject.getString("is_subscribed")
                                Constant.ob_sub_message =
                                    obsubscription_jsonobject.getString("message")
                                Constant.is_free_subscribe =
                                    obsubscription_jsonobject.getString("is_free_subscribe")
                                Constant.stripe_subscr_id =
                                    obsubscription_jsonobject.getString("stripe_subscr_id")
                                Constant.sub_cancelled =
                                    obsubscription_jsonobject.getString("sub_cancelled")
                                Constant.ob_sub_reaming_days =
                                    obsubscription_jsonobject.getString("remain_days")
                                Constant.ob_sub_platform =
                                    obsubscription_jsonobject.getString("platform")
                                Constant.ob_status =
                                    obsubscription_jsonobject.getString("status")
                                Constant.price = obsubscription_jsonobject.optString("price")
                                Constant.duration = obsubscription_jsonobject.optString("duration")
                                Constant.sub_id = obsubscription_jsonobject.optString("id")
                            }
                        }
                        // When products were received, their ids are passed to GetProductPrice,
                        // whose result returns with request code 1111.
                        if(Constant.outbound_products!=null && Constant.outbound_products.size>0){
                            val productList: ArrayList<String> = ArrayList<String>()
                            for (i in Constant.outbound_products.indices) {
                                productList.add(Constant.outbound_products.get(i).id)
                            }
                            val intent = Intent(this, GetProductPrice::class.java)
                            intent.putStringArrayListExtra("Array", productList)
                            intent.putExtra("ProductType", "OutboundProduct")
                            startActivityForResult(intent, 1111)
                        }
                    } else {
                        // On any status other than 1, auto login is started only when no auth key
                        // is held.
                        if (Constant.auth_key.length == 0) {
                            Utils.auto_login(this, "Home Screen")
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }

    }


    /**
     * Closing this dialog in any way, with OK or back, fires the dismiss listener, which finishes
     * the activity.
     */
    private fun showAlertDialog(title: String, msg: String) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle(title)
        alertDialog.setMessage(msg)
        alertDialog.setPositiveButton(resources.getString(R.string.Okay)) { dialog, which ->
            dialog.dismiss()
        }
        val alertDialog1 = alertDialog.create()
        alertDialog1.setOnDismissListener { dialog ->
            dialog.dismiss()
            this@ContactUsCommon.finish()
        }
        alertDialog1.show()
    }

    /**
     * screenLayout is masked to its size bits and compared with 3, so large and extra-large
     * screens count as tablets.
     */
    val isTablet: Boolean
        get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= 3

    /**
     * Stores the chosen position, closes the open sheet and writes the subject. Choosing
     * Cancellations or Refunds shows the reason row. Any other subject clears the reason and hides
     * the row, so validateData skips the reason check.
     */
    override fun onRequestClick(itemView: View?, position: Int) {
        Constant.requestSelectedPosition = position
        val iNDUSTRY_NAME = requestCategory!![position].getInsusrtyName()

        if (bottomSheetDialogRequest != null) {
            bottomSheetDialogRequest!!.dismiss()
        }

        editSubject.setText(iNDUSTRY_NAME)
        if (iNDUSTRY_NAME.equals(resources.getString(R.string.Cancellations))) {
            rlReason!!.visibility = View.VISIBLE
        } else if (iNDUSTRY_NAME.equals(resources.getString(R.string.Refunds))) {
            rlReason!!.visibility = View.VISIBLE
        } else {
            editReason.setText("")
            rlReason!!.visibility = View.GONE
        }
    }

    /**
     * Stores the chosen reason position and writes its text. The position indexes the
     * reasonCategory list that was built when the sheet opened.
     */
    override fun onReasonRequestClick(itemView: View?, position: Int) {
        Constant.reasonrequestSelectedPosition = position
        val iNDUSTRY_NAME = reasonCategory!![position].getInsusrtyName()
        if (bottomSheetDialogRequest != null) {
            bottomSheetDialogRequest!!.dismiss()
        }
        editReason.setText(iNDUSTRY_NAME)
    }

    companion object {
        /**
         * Reads the stream to its end in 8 KB chunks held in memory. Errors during reading are
         * only logged, and the bytes read before the error are returned.
         */
        @Throws(IOException::class)
        fun readFully(input: InputStream?): ByteArray {
            var os: ByteArrayOutputStream? = null
            val buffer: ByteArray
            var read: Int
            Utils.Loge("Preview_pdf", " readFully")
            try {
                buffer = ByteArray(8192)
                os = ByteArrayOutputStream()
                while (input!!.read(buffer).also { read = it } != -1) {
                    os.write(buffer, 0, read)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return os!!.toByteArray()
        }

        /**
         * Returns the text after the last slash, the whole string when there is no slash, and null
         * for null input.
         */
        fun getName(filename: String?): String? {
            if (filename != null) {
                return filename.substring(filename.lastIndexOf('/') + 1)
            }
            return null
        }

        /**
         * Queries the single _data column and returns the first row's value, or null when the
         * cursor is null or empty; use closes the cursor in every case.
         */
        fun getDataColumn(
            context: Context, uri: Uri?, selection: String?,
            selectionArgs: Array<String>?,
        ): String? {
            val column = "_data"
            val projection: Array<String> = arrayOf(
                column
            )
            context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
                .use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) {
                        val column_index: Int = cursor.getColumnIndexOrThrow(column)
                        return cursor.getString(column_index)
                    }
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
         * @return Whether the Uri authority is Google Drive.
         */
        fun isDriveDocument(uri: Uri?): Boolean {
            return "com.google.android.apps.docs.storage" == uri!!.authority
        }

        /**
         * @param uri The Uri to check.
         * @return Whether the Uri authority is Google Drive.
         */
        fun isBoxDocument(uri: Uri): Boolean {
            return "com.google.android.apps.docs.storage" == uri.authority
        }

        /**
         * Reports whether the URI comes from the Dropbox file cache provider; getPath copies such
         * files through downdata.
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
         * Copies the URI's content into dest in 1 KB chunks, stopping when read returns 0 or -1.
         * Errors during the copy are only logged, and both streams are closed afterwards.
         */
        @Throws(IOException::class)
        private fun copyFileStream(
            dest: File,
            uri: Uri?,
            context: Context,
        ) {
            var `is`: InputStream? = null
            var os: OutputStream? = null
            try {

                `is` = context.contentResolver.openInputStream(uri!!)
                os = FileOutputStream(dest)
                val buffer = ByteArray(1024)
                var length: Int
                while (`is`!!.read(buffer).also { length = it } > 0) {
                    os!!.write(buffer, 0, length)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            `is`!!.close()
            os!!.close()
        }

        /**
         * Clears the in-memory and stored login email, marks Home and the preferences as signed
         * out, and writes the current GUID back. The forced logout path relies on this to make
         * "faxisloggedin" false.
         */
        fun StoreEmail(act: Context?) {
            Constant.LoginEmail = ""
            Constant.UserEmailAddress = ""
            Home.IsLoggedin = false
            val sp =
                PreferenceManager.getDefaultSharedPreferences(act!!)
            val editor = sp.edit()
            editor.putString("Fax_Email", Constant.UserEmailAddress)
            editor.putString("Fax_Email", Constant.UserEmailAddress)
            editor.putString("LoginEmail", Constant.LoginEmail)
            editor.putString("guid", Constant.GUID)
            editor.putBoolean("faxisloggedin", false)
            editor.commit()
        }

    }



}
