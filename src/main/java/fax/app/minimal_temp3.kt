/*
 * Drives an editable fax cover page whose fields mirror the shared Cover_Wizard.cover_data:
 * recipient number, to, from, subject, comment, pages, four checkboxes, signature and logo.
 * refresh copies that model into the views and getdata copies the views back. The fragment is
 * itself the fax number's TextWatcher, so on each edit beforeTextChanged, onTextChanged and
 * afterTextChanged run in that order and pass state through fields such as number, mAfter,
 * text_count, format and flag. afterTextChanged matches the number's dialing prefix against
 * country lists built from the local database, which is filled from an encrypted server reply when
 * empty, then reformats the text and updates the global Constant country values. Programmatic
 * writes to the number field detach the fragment as watcher first and re-attach it afterwards, so
 * the formatting code does not run on its own output.
 */
package fax.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Adapter.CommonContactAdapter
import fax.app.Adapter.CustomContactAdapter
import fax.app.Classes.Country
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.contacts.ContactModel
import fax.app.databases.DBAdapter
import fax.app.databinding.MinimalLayout3Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.regex.Pattern
import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.text.Editable
import android.util.Log
import android.view.KeyEvent
import android.widget.AdapterView.OnItemClickListener
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextRecognizer
import android.graphics.Color
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import fax.app.Cover_Wizard.Companion.cover_data
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject
import android.os.AsyncTask
import com.google.i18n.phonenumbers.NumberParseException
import fax.app.Constant.CountryCode
import fax.app.Constant.CountryName
import fax.app.Constant.country_pos
import fax.app.Constant.manually_enters_the_fax_number
import org.apache.commons.lang3.StringUtils
import android.annotation.SuppressLint
import android.view.MotionEvent
import com.google.i18n.phonenumbers.Phonenumber
import java.net.URLDecoder
import org.json.JSONException
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.BitmapFactory
import android.view.inputmethod.EditorInfo
import fax.app.Utils.PermissionDialog
import java.io.FileNotFoundException
import java.io.InputStream
import android.app.Dialog
import android.provider.ContactsContract
import android.widget.AdapterView
import java.util.Locale
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import fax.app.contacts.Contact
import java.util.Random

/**
 * By implementing these listeners, one instance serves as the number field's watcher, the click
 * target for signature, logo and flag, the touch handler that records tap points, the focus
 * handler that recolours the number underline, and the IME "next" handler that moves focus from
 * field to field.
 */
class minimal_temp3 : Fragment(), View.OnClickListener, TextWatcher,
    APITaskListener, View.OnTouchListener, View.OnFocusChangeListener,
    TextView.OnEditorActionListener {
    private val TAG = "minimal_temp3"
    /**
     * Rows read straight from the phone contacts provider by showContactList. The list is rebuilt
     * on every call, and the picker's item click reads name and number from it by position.
     */
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    lateinit var imgContact: ImageView
    lateinit var activityMainBinding: MinimalLayout3Binding
    /**
     * Replaced on every database call (getId, getoutboundcountry, getcountryoutboundata) and
     * closed at the end of each one.
     */
    private var db: DBAdapter? = null
    private var adapter: CommonContactAdapter? = null
    private var noResultFound: AppCompatTextView? = null
    private var customAdapter: CustomContactAdapter? = null
    private var signature: ImageView? = null
    private var context_activity: Activity? = null
    /**
     * getcountryoutboundata fills this list together with countrycodelist and countrynamelist, one
     * entry per database row, so the same index names the same country in all three.
     * afterTextChanged skips country matching while this list or countrycodelist is null.
     */
    private var countryArrayList: ArrayList<Country>? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var cntrycode: ImageView? = null
    private var logo: ImageView? = null
    private var fax_num: AutoCompleteTextView? = null
    private var from: EditText? = null
    private var to: EditText? = null
    private var comment: EditText? = null
    private var subject: EditText? = null
    /**
     * Last flag bitmap decoded by countryFlag and shown on the cntrycode button.
     */
    private var bmpImg: Bitmap? = null
    private var bitmap: Bitmap? = null
    private var countrynamelist: ArrayList<String>? = null
    private var countrycodelist: ArrayList<String>? = null
    private var `fun`: CreateFunction? = null
    private var editsearch: AppCompatEditText? = null
    private var listView: ListView? = null
    private var plus: TextView? = null
    private var pages: TextView? = null
    private var date: TextView? = null
    private var txterror: TextView? = null
    private var txtPages: TextView? = null
    private var txtfocus: TextView? = null
    private var ivFax: ImageView? = null
    private var mainLinear: LinearLayout? = null
    private var mTempCard: CardView? = null
    private var pnu: PhoneNumberUtil? = null
    private var linearSpace: LinearLayout? = null
    private var callback_sign = 100
    private var callback_logo = 101
    /**
     * Request id passed to makeRequest_with_header and checked in onTaskComplete to recognise the
     * country price list reply.
     */
    private var callback_getcountrydb = 103
    private var callback_countryimage = 104
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    /**
     * The contact picker sets this before it writes a number, so onTextChanged forces
     * reformatting. It is cleared again when the number field becomes empty.
     */
    private var isDropSelected = false
    /**
     * Set by refresh. While true, emptying the number field also clears the "to" field. Typing a
     * first character into "to" resets it.
     */
    private var isToDropDown = false
    private var view1: View? = null
    private var SaveSign_h = Constant.sign_path + "Signature.png"
    /**
     * Per-record signature path built from Fax.rec_id when the fragment is constructed.
     * update_sign rebuilds it from the current Fax.rec_id before loading.
     */
    private var Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
    private var SaveSign_Later = Constant.sign_path + "Signature_later.png"
    private var logo_MainlogoSave = Constant.LocalFiles + "logo.png"
    /**
     * Marker file. When it exists alongside logo.png, the logo shows a plain background and
     * tapping the logo opens nothing.
     */
    private var logo_ResetPath = Constant.LocalFiles + "reset.txt"
    private var ctx: Context? = null
    /**
     * have and sec together resolve the +61 prefix shared by Australia and Cocos & Christmas
     * Islands. have is set when that territory is picked in the country list, and afterTextChanged
     * turns it into sec. While sec is true, a +61 prefix maps to the territory instead of
     * Australia.
     */
    private var have = false
    private var sec = false
    /**
     * mStart, mBefore and mCount hold the latest onTextChanged arguments of the comment watcher.
     * Its afterTextChanged uses them to decide how to undo an edit that overflows three lines.
     */
    private var mStart = 0
    private var mBefore = 0
    private var mCount = 0
    /**
     * Insert length of the current number edit, recorded in beforeTextChanged. A non-zero value on
     * an already valid number makes afterTextChanged skip formatting.
     */
    private var mAfter = 0
    /**
     * Start offset of the current number edit; afterTextChanged puts the cursor back here after a
     * small insertion into a valid number.
     */
    private var mStartNumber = 0
    private var after = 0
    /**
     * Number length minus the formatting characters counted in onTextChanged. afterTextChanged
     * compares it with the reformatted length to shift the cursor.
     */
    private var text_count = 0
    /**
     * Number text before the current edit, or cover_data.fax_num when the field was empty.
     * onTextChanged compares its national number with the new text.
     */
    private var number: String? = null
    private var cic: CheckInternetConnection? = null
    /**
     * True when the current edit started from an empty field. It forces formatting and moves the
     * cursor to the end.
     */
    private var flag = true
    /**
     * Country code in effect when the country list was opened. The result handler strips it from
     * the number before adding the new code.
     */
    private var old_countrycode = ""
    private var format = false
    private var first = true
    /**
     * Whether the text before the current edit was already a valid phone number. When it is true
     * and characters are being inserted, the formatting pass is skipped and only the cursor is
     * moved.
     */
    private var isValidNumber = false
    private var requestListener: RequestListener? = null
    private var logo_exist: Bitmap? = null
    private var sign_exist: Bitmap? = null
    lateinit var sp: SharedPreferences
    private var commentTextWatcher: TextWatcher? = null
    private var subjectTextWatcher: TextWatcher? = null
    /**
     * Text the recognizer reads back from a rendered image of the comment box. It is used to cut
     * an overflowing comment down to what fits.
     */
    private var imageText = ""
    /**
     * Comment text captured just before each edit. It is restored when an edit inside the text
     * would push the comment past three lines.
     */
    private var beforeString = ""
    private var beforeNumber = ""
    /**
     * Screen point that onTouch derives from the last touch on the signature or logo. onClick
     * sends it as the "x" and "y" extras to the editor it opens.
     */
    private var CX = 0
    private var CY = 0

    /*****
     * Create and display the view
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The binding variable data3 points at the shared cover model, so layout expressions read
        // the same object that getdata and refresh update.
        activityMainBinding = DataBindingUtil.inflate(inflater, R.layout.minimal_layout3, container, false)
        activityMainBinding.data3 = Cover_Wizard.cover_data
        view1 = activityMainBinding.root
        `fun` = CreateFunction(activity)
        cic = CheckInternetConnection(activity)
        //Contact
        getContactList("", true)

        // init reads all views through view1, so it has to come after the assignment above.
        init()
        return view1
    }

    /*****
     * A callback function which can be passed to another activity for the result.
     */
    private val callBackSign = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { `result` ->
        update_sign()
    }

    /*****
     * A callback function which can be passed to another activity for the result of logo.
     */
    private val callBackLogo = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { `result` ->
        fill_logo(true)
    }

    /*****
     * Handles the picked country: shows its flag and rewrites the fax number with the new country code
     */
    private val callBackCountryImage: ActivityResultLauncher<Intent> = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { `result` ->
        if (`result`.resultCode == Activity.RESULT_OK) {
            // countryFlag decodes the asset for the current Constant.CountryName. Any failure
            // while decoding or setting the flag is logged, and the rest of the handler still
            // runs.
            try {
                bmpImg = countryFlag()
                cntrycode!!.setImageBitmap(bmpImg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            // The number is rewritten only once the country lists are loaded. The watcher detached
            // in onClick is re-attached at the end of this block and in the cancel branch.
            if (countryArrayList != null) {
                // Picking Cocos & Christmas Islands arms have, which afterTextChanged turns into
                // sec so the shared +61 prefix resolves to the territory. Any other choice disarms
                // both flags.
                if (Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                    have = true
                } else {
                    have = false
                    sec = false
                }
                // Remembers the picked row so afterTextChanged can prefer it when several
                // countries share a code. indexOf gives -1 for a name that is not in the list.
                Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                var faxNumber: String
                // Strips brackets, dashes and spaces and ensures a leading plus. For example, "1
                // (555) 123-4567" becomes "+15551234567". An empty field stays empty.
                if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    faxNumber = fax_num!!.text.toString()
                } else {
                    faxNumber = fax_num!!.text.toString()
                        .replace("[()-]+".toRegex(), "")
                        .replace(" ".toRegex(), "")
                    if (!faxNumber.startsWith("+")) {
                        faxNumber = "+$faxNumber"
                    }
                }
                // Drop the previous country code before applying the new one
                val withoutOldCode = Regex(Pattern.quote(old_countrycode)).replaceFirst(faxNumber, "")
                // Worked case: with old code "+1" and new code "+44", the quoted replaceFirst
                // turns "+15551234" into "5551234". "+445551234" is then formatted for +44 and
                // every plus is removed. An empty field yields just the new code.
                val formatted = Utils.home_formate(Constant.CountryCode + withoutOldCode, Constant.CountryCode)
                    .replace("\\+".toRegex(), "")
                fax_num!!.setText(formatted)
                fax_num!!.setSelection(fax_num!!.text.toString().length)
                fax_num!!.addTextChangedListener(this)
            }
        } else {
            // A cancelled or failed pick rewrites nothing; only the watcher removed in onClick is
            // added back.
            fax_num!!.addTextChangedListener(this)
        }
    }

    /*****
     * Rejects surrogate characters and other symbols (such as emoji) from typed text
     */
    private val filter = InputFilter { source, start, end, dest, dstart, dend ->
        for (index in start until end) {
            try {
                // Character.getType on a single char reports SURROGATE for each half of a pair, so
                // characters outside the basic plane, such as most emoji, are caught. OTHER_SYMBOL
                // covers many symbols inside the basic plane. Returning "" drops the whole
                // inserted chunk, ordinary characters included.
                val type = Character.getType(source[index])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return@InputFilter ""
                }
            } catch (e: Exception) {
                // A character whose type cannot be read is rejected the same way.
                return@InputFilter ""
            }
        }
        // null keeps the insertion unchanged.
        null
    }

    /**
     * Binds the views, wires listeners and watchers, loads country data and ends with
     * refresh(false). It needs view1 to be inflated already, and the order of its steps matters
     * because later calls use fields set earlier in it.
     */
    fun init() {
        signature = view1!!.findViewById<View>(R.id.signature) as ImageView
        logo = view1!!.findViewById<View>(R.id.logo) as ImageView
        requestListener = RequestListener(activity as Context?)
        to = view1!!.findViewById<View>(R.id.edit_to) as EditText
        date = view1!!.findViewById<View>(R.id.edit_date) as TextView
        subject = view1!!.findViewById<View>(R.id.edit_subject) as EditText
        from = view1!!.findViewById<View>(R.id.edit_from) as EditText
        comment = view1!!.findViewById<View>(R.id.edit_comment) as EditText
        pages = view1!!.findViewById<View>(R.id.edit_pages) as TextView
        radioButton1 = view1!!.findViewById<View>(R.id.checkbox1) as CheckBox
        radioButton2 = view1!!.findViewById<View>(R.id.checkbox2) as CheckBox
        radioButton3 = view1!!.findViewById<View>(R.id.checkbox3) as CheckBox
        radioButton4 = view1!!.findViewById<View>(R.id.checkbox4) as CheckBox
        fax_num = view1!!.findViewById<View>(R.id.edit_fax_num) as AutoCompleteTextView
        cntrycode = view1!!.findViewById<View>(R.id.btncntrycode) as ImageView
        plus = view1!!.findViewById(R.id.plus)
        mainLinear = view1!!.findViewById(R.id.mainLinear)
        mTempCard = view1!!.findViewById(R.id.mTempCard)
        imgContact = view1!!.findViewById(R.id.imgContact)
        txtfocus = view1!!.findViewById(R.id.txtfocus)
        txterror = view1!!.findViewById(R.id.txterror)
        ivFax = view1!!.findViewById(R.id.ivFax)
        imgView = view1!!.findViewById(R.id.imgView)
        imgView1 = view1!!.findViewById(R.id.imgView1)
        txtPages = view1!!.findViewById(R.id.txtPages)
        // sp has to be assigned before saveShowContact below and before the contact icon handler
        // read it.
        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        logo!!.setOnClickListener(this)
        logo!!.setOnTouchListener(this)
        signature!!.setOnClickListener(this)
        signature!!.setOnTouchListener(this)
        from!!.setOnEditorActionListener(this)
        fax_num!!.setOnEditorActionListener(this)
        to!!.setOnEditorActionListener(this)
        subject!!.setOnEditorActionListener(this)
        comment!!.filters = arrayOf(filter)
        // Clears the "contact dialog shown" preference each time the view is built, so the first
        // tap on the contact icon can open the picker.
        saveShowContact(false)

        // Nudges the fax icon right on large screens and left on the others.
        if (isTablet) {
            Utils.setMargins(ivFax, 30, 0, 0, 0)
        } else {
            Utils.setMargins(ivFax, -15, 0, 0, 0)
        }

        imgContact.setOnClickListener {
            ApplicationController.adjustSDKTrackEvent(Constant.adds_fax_number_from_contacts)
            // Without READ_CONTACTS, an explanation dialog comes first. The system prompt is
            // raised only from its OK button, and only if the permission is still missing at that
            // point.
            if (ContextCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.READ_CONTACTS
                ) != PackageManager.PERMISSION_GRANTED
            ) {

                val dialog = AlertDialog.Builder(requireActivity())
                    .setTitle(resources.getString(R.string.add_recipient))
                    .setMessage(resources.getString(R.string.add_recipient_msg))
                    .setOnDismissListener(DialogInterface.OnDismissListener { dialog: DialogInterface -> dialog.dismiss() })
                    .setPositiveButton(resources.getString(R.string.Okay),
                        DialogInterface.OnClickListener { dialog: DialogInterface, _: Int ->
                            dialog.dismiss()
                            if (ContextCompat.checkSelfPermission(
                                    requireActivity(),
                                    Manifest.permission.READ_CONTACTS
                                )
                                != PackageManager.PERMISSION_GRANTED
                            ) {
                                // Request code 11 matches the branch in onRequestPermissionsResult
                                // that loads contacts and opens the picker once the permission is
                                // granted.
                                ActivityCompat.requestPermissions(
                                    requireActivity(),
                                    arrayOf(Manifest.permission.READ_CONTACTS),
                                    11
                                )
                            }
                        })
                    .setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel),
                        DialogInterface.OnClickListener { dialog: DialogInterface, _: Int -> dialog.dismiss() })
                    .create()
                dialog.show()
            } else {
                Log.e(TAG, "init: " + sp!!.getBoolean(Constant.isDialogShown, false))
                // showContactList opens its dialog only while this flag is false, so a stale true
                // is reset first.
                if (sp!!.getBoolean(Constant.isDialogShown, false)) {
                    saveShowContact(false)
                }
                showContactList()
            }
        }
        to!!.typeface = Typeface.createFromAsset(requireActivity().assets, "sans.ttf")

        to!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                var chktxt = cs.toString()
                // A leading space is trimmed by rewriting the field, which runs this watcher again
                // with the trimmed text: " Bob" becomes "Bob". The second pass stops because the
                // text no longer starts with a space.
                if (chktxt.isNotEmpty() && chktxt.startsWith(" ")) {
                    to!!.setText(chktxt.trim())
                }
                // Once the name is down to one character, isToDropDown is reset, so emptying the
                // number field no longer clears this field.
                if (chktxt.length == 1) {
                    isToDropDown = false
                }
            }

            override fun afterTextChanged(arg0: Editable) {}

        })

        from!!.typeface = Typeface.createFromAsset(requireActivity().assets, "sans.ttf")
        from!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                var chktxt = cs.toString()
                if (chktxt.isNotEmpty() && chktxt.startsWith(" ")) {
                    from!!.setText(chktxt.trim())
                }
            }

            override fun afterTextChanged(arg0: Editable) {}

        })
        // Prefilled from the "from_inline" preference. refresh(false) at the end of init then sets
        // the field again from cover_data.from.
        from!!.setText(sp.getString("from_inline", ""))
        subject!!.typeface = Typeface.createFromAsset(requireActivity().assets, "sans.ttf")

        subject!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun onTextChanged(cs: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                var chktxt = cs.toString()
                if (chktxt.isNotEmpty() && chktxt.startsWith(" ")) {
                    subject!!.setText(chktxt.trim())
                }
            }

            override fun afterTextChanged(arg0: Editable) {
                // The tracking event fires on every change to the subject, not once.
                ApplicationController.adjustSDKTrackEvent(Constant.enters_subject)
            }

        })

        pnu = PhoneNumberUtil.getInstance()
        val filter =
            InputFilter { source, start, end, dest, dstart, dend ->
                for (i in start until end) {
                    when (Character.getType(source[i])) {
                        Character.SURROGATE.toInt(),
                        Character.OTHER_SYMBOL.toInt() -> return@InputFilter ""
                    }
                }
                null
            }
        // Loads the country lists from the database, or requests them from the server when the
        // table is empty. Until a reply is stored, the lists stay null and number formatting skips
        // country matching.
        getoutboundcountry()
        cntrycode!!.setOnClickListener(this)

        // Contact suggestions appear after the first typed character.
        fax_num!!.threshold = 1
        // This runs before the number watcher is attached near the end of init, so seeding the
        // field with the bare country code does not trigger formatting.
        updateCodeimagefirst()
        update_sign()
        fill_logo(false)
        comment!!.typeface = Typeface.createFromAsset(requireActivity().assets, "sans.ttf")

        // Keeps the comment to at most three rendered lines by undoing any edit that makes it
        // longer.
        commentTextWatcher = object : TextWatcher {

            override fun beforeTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
                beforeString = cs.toString()
            }


            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
                mStart = start
                mBefore = before
                mCount = count
                var chktxt = cs.toString()
                if (chktxt.isNotEmpty() && chktxt.startsWith(" ")) {
                    comment!!.setText(chktxt.trim())
                }
            }


            // The work happens only when an edit leaves more than three lines. The watcher
            // detaches itself before rewriting the text, because setText would otherwise call it
            // again, and re-attaches at the end.
            override fun afterTextChanged(cs: Editable) {
                try {
                    var strForEditableReturn = comment!!.text.toString()
                    var RowCount = comment!!.lineCount
                    Log.e("RowCount", "RowCount: $RowCount")
                    if (RowCount > 3) {
                        comment!!.removeTextChangedListener(commentTextWatcher)
                        // An edit that starts at offset 0, such as a paste into an empty box, is
                        // cut to what fits. The box is rendered to a bitmap and read back with the
                        // text recognizer to learn how much text is visible.
                        if (mStart == 0) {
                            // loadBitmapFromView needs a laid-out view with non-zero size. If the
                            // box is not measured, the bitmap from an earlier pass, or null, is
                            // used instead.
                            if (comment!!.width > 0 && comment!!.height > 0) {
                                bitmap = loadBitmapFromView(comment)
                            }
                            val textRecognizer =
                                TextRecognizer.Builder(activity!!).build()
                            // When the recognizer is not operational or there is no bitmap,
                            // imageText keeps the value from an earlier pass, which may be empty.
                            if (textRecognizer.isOperational && bitmap != null) {
                                val frame = Frame.Builder().setBitmap(bitmap!!).build()
                                val items = textRecognizer.detect(frame)
                                imageText = ""
                                // Each recognized block is appended after a space, so blocks
                                // "Hello" and "world" give " Hello world", of length 12.
                                for (i in 0 until items.size()) {
                                    val item = items.valueAt(i)
                                    imageText = "$imageText " + item.value
                                }

                                Utils.Loge(
                                    "lineCountTT", """
     $imageText....${imageText.length}
     """.trimIndent()
                                )

                            }
                        }

                        comment!!.text.clearSpans()
                        comment!!.text.clear()
                        var strXML = StringBuilder(strForEditableReturn)

                        if (mStart == 0) {
                            // With spaces in the text, as many leading characters are kept as the
                            // recognizer read, for example 12 of a 90-character paste. An empty
                            // imageText leaves the text whole.
                            if (strForEditableReturn.contains(" ")) {
                                if (imageText.isNotEmpty()) try {
                                    strForEditableReturn =
                                        strForEditableReturn.substring(0, imageText.length)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                // Without spaces, three fewer characters are kept than were read:
                                // an imageText of length 40 and a 60-character string leave 37
                                // characters. The else branch computes an end index equal to the
                                // current length, so the text stays as it was.
                                if (imageText.length >= 3 && strForEditableReturn.length > imageText.length - 3) {
                                    strForEditableReturn =
                                        strForEditableReturn.substring(0, imageText.length - 3)
                                } else {
                                    val missingTextLength =
                                        imageText.length - strForEditableReturn.length
                                    strForEditableReturn =
                                        strForEditableReturn.substring(0, imageText.length - missingTextLength)
                                }
                            }
                            comment!!.setText(strForEditableReturn)
                            comment!!.setSelection(strForEditableReturn.length)
                        } else if (mCount > 0) {
                            comment!!.setText(beforeString)
                            comment!!.setSelection(mStart + mBefore)
                        } else {
                            comment!!.setText(strForEditableReturn)
                            comment!!.setSelection(mStart)
                        }
                        // The dialog is raised only when the rejected edit added characters.
                        if (mCount > 0) {
                            Cover_Wizard.showDialog(true)
                        }
                        comment!!.addTextChangedListener(commentTextWatcher)
                    }

                } catch (e: ArrayIndexOutOfBoundsException) {
                    e.printStackTrace()
                    comment!!.setText(beforeString)
                    comment!!.setSelection(comment!!.text.toString().length)
                }
            }

        }
        comment!!.addTextChangedListener(commentTextWatcher)

        // Attached only after the field is seeded above; from here on, the fragment is the number
        // field's watcher.
        fax_num!!.addTextChangedListener(this)
        fax_num!!.setOnClickListener {
            fax_num!!.requestFocus()
            validation_number1()
        }
        // Choosing a dropdown suggestion stores the resulting field text in the shared model
        // directly.
        fax_num!!.onItemClickListener = OnItemClickListener { _, _, _, _ ->
            val cc: String = fax_num!!.text.toString()
            Cover_Wizard.cover_data.fax_num = cc
        }
        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this
        // Every key event re-registers the fragment as watcher; both branches do the same. It then
        // copies the text into the model and into the wizard's area code view and revalidates.
        // Returning false lets the key be handled normally.
        fax_num!!.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            fax_num!!.removeTextChangedListener(this)
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                fax_num!!.addTextChangedListener(this)
            } else {
                fax_num!!.addTextChangedListener(this)
            }

            Cover_Wizard.cover_data.fax_num = fax_num!!.text.toString()
            Cover_Wizard.areacode.setText(fax_num!!.text.toString())
            validation_number1()
            false
        })


        // Loads the model into every field last, so the values shown come from cover_data rather
        // than from the setup above.
        refresh(false)

    }

    /**
     * commit writes synchronously, so the read-back log and the later check in showContactList see
     * the new value at once.
     */
    private fun saveShowContact(b: Boolean) {
        Log.e(TAG, "saveShowContact: $b")
        var edit = sp!!.edit()
        edit.putBoolean(Constant.isDialogShown, b)
        edit.commit()
        Log.e(TAG, "saveShowContact: 12 " + sp!!.getBoolean(Constant.isDialogShown, false))
    }

    override fun onClick(view: View) {
        // A stored signature image opens the signature editor only if it has at least one
        // non-white pixel. A blank or missing image sends the user to the comment box instead.
        if (view == signature) {
            var f = File(SaveSign_Later)
            val f_Save_Main_signature_h = File(Save_Main_signature_h)
            val f_SaveSign_h = File(SaveSign_h)
            var b: Bitmap? = null
            // The per-record signature wins over the general one, and an empty file counts as
            // missing.
            if (f_Save_Main_signature_h.exists() && f_Save_Main_signature_h.length() > 0) {
                b = `fun`!!.DisplayImage(Save_Main_signature_h)
            } else if (f_SaveSign_h.exists() && f_SaveSign_h.length() > 0) {
                b = `fun`!!.DisplayImage(SaveSign_h)
            }
            var signed = false
            if (b != null) {
                // Flattening onto white turns transparent pixels white, so a fully transparent
                // image counts as unsigned.
                b = Companion.RemoveTransparentColor(b)
                val pixels = IntArray(b.height * b.width)
                b.getPixels(pixels, 0, b.width, 0, 0, b.width, b.height)
                // any non-white pixel means a signature has been drawn
                for (pixel in pixels) {
                    if (pixel != Color.WHITE) {
                        signed = true
                        break
                    } else {
                        signed = false
                    }
                }
            }
            // With no record id yet, a "record" update broadcast is sent to this app's own package
            // before the editor or keyboard opens.
            if (Fax.rec_id == 0L) {
                val intent_record = Intent()
                intent_record.action = "fax.app.update_number"
                intent_record.putExtra("for", "record")
                requireActivity().sendBroadcast(intent_record.setPackage(requireActivity().packageName))
            }
            if (signed) {
                val intent_sign = Intent()
                intent_sign.setClassName("fax.app", "fax.app.Signature_new")
                intent_sign.putExtra("Fromsubview", true)
                intent_sign.putExtra("x", "" + CX)
                intent_sign.putExtra("y", "" + CY)

                // The result handler reloads the signature whatever the result code.
                callBackSign.launch(intent_sign)

            } else {
                comment!!.requestFocus()
                comment!!.setSelection(comment!!.text.length)
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
            }
        } else if (view == logo) {
            var f = File(logo_MainlogoSave)
            val reset_logo = File(logo_ResetPath)
            // With both logo.png and the reset marker present, tapping the logo only logs.
            // Otherwise the logo editor opens with the touch point as extras.
            if (f.exists() && reset_logo.exists()) {
                Utils.Loge("minimal2", "logo blank")
            } else {
                var intent_logo = Intent()
                intent_logo.setClassName("fax.app", "fax.app.Logo_new")
                intent_logo.putExtra("x", "" + CX)
                intent_logo.putExtra("y", "" + CY)
                intent_logo.putExtra("Fromsubview", true)
                callBackLogo.launch(intent_logo)
            }
        } else if (view == cntrycode) {
            // The current code is saved so it can be stripped later. The number watcher is
            // detached so the result handler's rewrite is not reformatted a second time.
            old_countrycode = Constant.CountryCode
            fax_num!!.removeTextChangedListener(this)
            val intent = Intent(activity as Context, Outbound_country_list_new::class.java)
            callBackCountryImage.launch(intent)

        } else if (view == linearSpace) {
            comment!!.requestFocus()
            comment!!.setSelection(comment!!.text.length)
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Stores column 1 of the matching row in Constant.countryId. With several rows the last one
     * wins; with none, the old id stays.
     */
    fun getId(countryName: String) {
        db = DBAdapter(activity as Context)
        db!!.open()
        val c = db!!.getId(countryName)
        if (c.moveToFirst()) {
            do {
                Constant.countryId = c.getString(1)
            } while (c.moveToNext())
        }
        c.close()
        db!!.close()
    }

    /**
     * A cursor with rows means the table is filled, so the lists are built locally. An empty table
     * triggers the price list request, whose reply is handled in onTaskComplete. A null cursor
     * does nothing.
     */
    fun getoutboundcountry() {
        db = DBAdapter(activity as Context)
        db!!.open()
        val c = db!!.countryDataNew_forcover
        if (c != null) {
            if (c.count > 0) {
                getcountryoutboundata()
            } else {
                val getcntdata = HashMap<String, String>()
                getcntdata["package_list"] = "0"
                Utils.Log("outbound/price_list", "Params", getcntdata.toString())
                var getcntObj = JSONObject(getcntdata)
                try {
                    // The parameters are sent as JSON, encrypted with Utils.aes256Encryption and
                    // URL-encoded under the single key "data". onTaskComplete undoes the same
                    // steps in reverse order.
                    var cntEnc = URLEncoder.encode(Utils.aes256Encryption(getcntObj.toString()), "utf-8")
                    var params = HashMap<String, String>()
                    params["data"] = cntEnc
                    requestListener!!.makeRequest_with_header(Constant.Post, "https://api.service.example/live/api_v3/outbound/price_list", params, callback_getcountrydb)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        db!!.close()
    }

    /**
     * Copies the views into the shared model. The fax number is copied only when
     * Constant.coverOnOFF is 1; otherwise the model keeps the value set elsewhere.
     */
    fun getdata() {
        cover_data.to = to!!.text.toString()
        if (Constant.coverOnOFF == 1) {
            cover_data.fax_num = fax_num!!.text.toString()
        }
        cover_data.from = from!!.text.toString()
        cover_data.date = date!!.text.toString()
        cover_data.subject = subject!!.text.toString()
        cover_data.pages = pages!!.text.toString()
        cover_data.comment = comment!!.text.toString()
        cover_data.isCheck1 = radioButton1!!.isChecked
        cover_data.isCheck2 = radioButton2!!.isChecked
        cover_data.isCheck3 = radioButton3!!.isChecked
        cover_data.isCheck4 = radioButton4!!.isChecked
    }

    /**
     * Writes the model into the views. The number watcher is detached around the number write, but
     * the other setText calls still run their own watchers.
     */
    fun refresh(isdelete: Boolean) {
        isToDropDown = true
        to!!.setText(cover_data.to)
        fax_num!!.removeTextChangedListener(this)
        // An empty model number takes the current country code, and the first plus is then removed
        // from the stored value. For example, "+44" is stored as "44" and shown as
        // formate_numberTemp("+44").
        if (TextUtils.isEmpty(cover_data.fax_num)) {
            cover_data.fax_num = Constant.CountryCode
        }
        var phone = cover_data.fax_num.replaceFirst("\\+".toRegex(), "")
        cover_data.fax_num = phone
        fax_num!!.setText(Utils.formate_numberTemp("+" + cover_data.fax_num))
        fax_num!!.setSelection(fax_num!!.text.toString().length)
        fax_num!!.addTextChangedListener(this)
        from!!.setText(cover_data.from)
        cover_data.phone
        date!!.text = cover_data.date
        subject!!.setText(cover_data.subject)
        // Pages defaults to "1". The value must parse as an integer for the singular or plural
        // label, or toInt throws.
        if (TextUtils.isEmpty(cover_data.pages)) {
            cover_data.pages = "1"
        }
        pages!!.text = cover_data.pages
        comment!!.setText(cover_data.comment)
        radioButton1!!.isChecked = cover_data.isCheck1
        radioButton2!!.isChecked = cover_data.isCheck2
        radioButton3!!.isChecked = cover_data.isCheck3
        radioButton4!!.isChecked = cover_data.isCheck4
        if (pages!!.text.isNotEmpty()) {
            if (pages!!.text.toString().toInt() == 1) {
                txtPages!!.text = resources.getString(R.string.Page)
            } else {
                txtPages!!.text = resources.getString(R.string.Pages)
            }
        }

        update_sign()
        fill_logo(false)
        updateCodeimage()
        validation_number()
        fax_num!!.dismissDropDown()
        // After a delete the field ends up unfocused with the cursor at the end; otherwise it
        // takes focus.
        if (!isdelete) {
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            fax_num!!.setSelection(fax_num!!.text.toString().length)
        } else {
            fax_num!!.setSelection(fax_num!!.text.toString().length)
            fax_num!!.clearFocus()
        }

    }

    //////////To set Alpha Cardview///////////////
    fun setAlpha(f: Float) {
        if (mTempCard != null) {
            mTempCard!!.alpha = f
        }
    }

    /**
     * Shows the error line and paints both underline views red, while the floating label turns
     * green and fully opaque.
     */
    fun setError() {
        fax_num!!.requestFocus()
        txterror!!.visibility = View.VISIBLE
        imgView!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        imgView1!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
        txtfocus!!.alpha = 1f
    }

    private var createFunction: CreateFunction? = null

    companion object {
        /**
         * Companion state shared by all instances: the last visibility hint, and below it the last
         * instance made by newInstance.
         */
        private var m_iAmVisible = false
        var fragment: minimal_temp3? = null

        /**
         * Each call replaces fragment with the new instance.
         */
        @JvmStatic
        fun newInstance(): Fragment {
            fragment = minimal_temp3()
            return fragment as minimal_temp3
        }

        /**
         * The view must already have non-zero width and height, because Bitmap.createBitmap
         * rejects a zero size. The returned copy has its transparency flattened to white.
         */
        fun loadBitmapFromView(v: View?): Bitmap {
            val bitmap = Bitmap.createBitmap(v!!.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            return  RemoveTransparentColor(bitmap)
        }

        /**
         * RGB_565 has no alpha channel, so drawing onto a white canvas turns each transparent or
         * partly transparent pixel into its blend over white.
         */
        private fun RemoveTransparentColor(bitmapSave: Bitmap): Bitmap {
            val bitmap = Bitmap.createBitmap(bitmapSave.width, bitmapSave.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(bitmapSave, 0f, 0f, Paint())
            return bitmap
        }

        /**
         * Counts the pieces after splitting on newline or carriage return: "a\nb" gives 2, and an
         * empty string still gives 1.
         */
        fun getLineCount(text: String): Int {

            val split_str = text.split("[\n|\r]".toRegex()).toTypedArray()
            return split_str.size

        }
    }

    /**
     * afterTextChanged matches countries only while the last hint said the fragment is visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        m_iAmVisible = isVisibleToUser
    }

    /**
     * An empty page count becomes "1", and the label switches between singular and plural on the
     * parsed number.
     */
    fun update_page() {
        if (!TextUtils.isEmpty(Cover_Wizard.cover_data.pages)) {
        } else {
            Cover_Wizard.cover_data.pages = "" + 1
        }
        pages!!.text = Cover_Wizard.cover_data.pages

        if (pages!!.text.toString().toInt() == 1) {
            txtPages!!.text = resources.getString(R.string.Page)
        } else {
            txtPages!!.text = resources.getString(R.string.Pages)
        }
    }

    /**
     * Rebuilds the per-record path from the current Fax.rec_id, decodes the image off the main
     * thread and shows it in onPostExecute.
     */
    fun update_sign() {
        Save_Main_signature_h = ""
        Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
        object : AsyncTask<Void, Void, Void>() {
            var later_sign: File = File(SaveSign_h)
            var edit_sign: File = File(Save_Main_signature_h)
            override fun doInBackground(vararg params: Void?): Void? {
                // The edited signature takes precedence over the saved one
                if (edit_sign!!.exists() && edit_sign!!.length() > 0) {
                    // sign_exist is a field that is never reset here, so when neither file exists,
                    // the previous bitmap (initially null) is shown.
                    sign_exist = `fun`!!.DisplayImage(Save_Main_signature_h);
                } else if (later_sign!!.exists() && later_sign!!.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(SaveSign_h);
                }
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                signature!!.setImageBitmap(sign_exist)
            }
        }.execute()
    }

    /**
     * Picks the logo in the background and applies it on the main thread. Only the logo editor's
     * result handler passes isNew as true, which lets an existing logo.png show even when
     * Fax.rec_id is 0.
     */
    fun fill_logo(isNew: Boolean) {
        object : AsyncTask<Void, Void, Void>() {
            var logo_mainfile: File = File(logo_MainlogoSave)
            var logo_ResetFile: File? = File(logo_ResetPath)
            var opt = 0;
            override fun doInBackground(vararg params: Void?): Void? {
                // opt: 1 = plain background, 2 = saved logo, 3 = default logo
                if (logo_mainfile!!.exists() && logo_ResetFile != null && logo_ResetFile!!.exists()) {
                    opt = 1;
                } else {
                    if (isNew && logo_mainfile!!.exists()) {
                        opt = 2;
                        logo_exist = (
                            `fun`!!.DisplayImage(
                                logo_MainlogoSave
                            )
                        );
                    } else {
                        // Worked case: with isNew false, a non-empty logo.png and Fax.rec_id 0,
                        // opt is 3 and the default logo is shown.
                        if (logo_mainfile!!.exists() && logo_mainfile!!.length() > 0 && Fax.rec_id.toInt() != 0) {
                            opt = 2;
                            logo_exist = (
                                `fun`!!.DisplayImage(
                                    logo_MainlogoSave
                                )
                            );
                        } else {
                            opt = 3;
                        }
                    }
                }

                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                // Skips the update once the fragment is detached, since resources cannot be
                // reached then.
                if (isAdded) {
                    if (opt == 1) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.plain_bg))
                    } else if (opt == 2) {
                        logo!!.setImageBitmap(logo_exist)
                    } else if (opt == 3) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.logo_new))
                    }
                }
            }
        }.execute()

    }

    /**
     * Runs first on each number edit. It records the previous text and offsets, decides from the
     * previous text whether formatting can be skipped, and arms the validation animation.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        isValidNumber = false

        mStartNumber = start;
        mAfter = after;
        beforeNumber = s.toString()
        if ((s.toString().length != 0) || (!s.toString().equals(
                ""
            ))
        ) {
            // The condition is true for any non-empty text.
            isValidNumber = isValidNumber(s.toString())
        }
        // A deletion starting at offset 0 with nothing inserted, such as clearing the field or
        // deleting the first character, empties the model number and the wizard's area code view.
        if (start == 0 && after == 0) {
            Cover_Wizard.cover_data.fax_num = ""
            Cover_Wizard.areacode!!.setText("")
        }

        // validation_number starts the wizard's animation only while this is true and clears it
        // afterwards, so a valid number animates once per edit.
        Constant.isShowShimmer = true
        // Restarts the contact loader with an empty query; afterTextChanged restarts it again with
        // the new text.
        getContactList("",true)

        flag = false
        if (s.toString().equals("", ignoreCase = true)) {
            number = Cover_Wizard.cover_data.fax_num
            flag = true
        } else {
            number = s.toString();
        }


    }

    /**
     * Runs second: counts the real digits and decides whether afterTextChanged reformats.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.length == 0 && isDropSelected) {
            isDropSelected = false
        }

        // Nothing is done when the previous text was valid and characters are being inserted;
        // afterTextChanged then returns early as well.
        if (isValidNumber && mAfter != 0) {

        } else {

            // Counting runs from the edit start. For "1 (555) 123" with start 0, the two spaces
            // and two brackets are dropped from 11 characters, giving 7.
            text_count = s.length

            // Formatting characters do not count as digits
            for (i in start until s.length) {
                if (s[i] == '-') {

                    text_count = text_count - 1
                }
                if (s[i] == '(') {
                    text_count = text_count - 1
                }
                if (s[i] == ' ') {

                    text_count = text_count - 1
                }
                if (s[i] == ')') {

                    text_count = text_count - 1
                }
            }

            Utils.Loge(
                "char",
                "after " + count + "start " + start + "count " + before + "text_count " + text_count + "Count " + before
            )

            // format starts true, so a parse failure below leaves formatting on.
            format = true
            try {

                if (isDropSelected) {
                    format = true
                } else {
                    // Reformatting happens only when the national number differs from before.
                    // Deleting just a dash or bracket keeps the same digits, so format turns false
                    // and the deletion is not undone. With a leading "+", the parser reads the
                    // number as international and does not use "US".
                    format =
                        !(pnu!!.parse(
                            "+" + number,
                            "US"
                        ).nationalNumber == pnu!!.parse(
                            "+" + s,
                            "US"
                        ).nationalNumber)
                }
                // An edit that started from an empty field is always formatted.
                if (flag) {
                    format = true
                }
            } catch (e: NumberParseException) {
                e.printStackTrace()
            }
        }
    }

    // Reformats the typed fax number and picks the country from its dialing prefix.
    override fun afterTextChanged(s: Editable) {
        // Emptying the number also clears the "to" name while isToDropDown, set by refresh, is
        // still true.
        if (s.toString().isEmpty() && to?.text.toString().isNotEmpty() && isToDropDown) {
            to?.setText("")
        }
        try {
            // One tracking event is sent per number edit.
            ApplicationController.adjustSDKTrackEvent(manually_enters_the_fax_number)
            // The watcher stays detached for the rest of this method, and each exit path below
            // re-attaches it.
            fax_num!!.removeTextChangedListener(this)
            if (isValidNumber && mAfter != 0) {
                if (beforeNumber != null) {
                    // A large insertion of more than five characters, such as a paste, puts the
                    // cursor at the end. A small one puts it back at the edit start.
                    if (mAfter > 5) {
                        fax_num!!.setSelection(fax_num!!.text.toString().length)
                    } else {
                        fax_num!!.setSelection(mStartNumber)
                    }
                }
                fax_num!!.addTextChangedListener(this)
                return
            }
            // Filters the dropdown contacts with the typed text; getContactList strips formatting
            // itself.
            getContactList(s.toString(), true)
            var home_number = s.toString()
            if (m_iAmVisible && countryArrayList != null && countrycodelist != null) {
                // Brackets, dashes and spaces are removed and a plus is added, so "(44) 20-7"
                // becomes "+44207".
                home_number = home_number.replace("[()-]*".toRegex(), "").replace(" ".toRegex(), "");
                if (!home_number.startsWith("+")) {
                    home_number = "+$home_number"
                }
                // 5001 means no known country prefix was matched
                var pos = 5001
                var i = 0
                val count: MutableList<String> = mutableListOf()
                // Collects the leading 2 to 8 characters, plus sign included, as candidate codes,
                // shortest first. "+441234" gives "+4", "+44", "+441", "+4412", "+44123" and
                // "+441234". Any number longer than eight characters yields the seven prefixes of
                // length 2 to 8.
                when (home_number.length) {
                    8 -> {
                        count.add(i, home_number.substring(0, 2))
                        var number2 = 1
                        count.add(number2, home_number.substring(0, 3))
                        number2 = 2
                        count.add(number2, home_number.substring(0, 4))
                        number2 = 3
                        count.add(number2, home_number.substring(0, 5))
                        number2 = 4
                        count.add(number2, home_number.substring(0, 6))
                        number2 = 5
                        count.add(number2, home_number.substring(0, 7))
                        number2 = 6
                        count.add(number2, home_number.substring(0, 8))
                    }
                    7 -> {
                        var number2 = 0
                        count.add(number2, home_number.substring(0, 2))
                        number2 = 1
                        count.add(number2, home_number.substring(0, 3))
                        number2 = 2
                        count.add(number2, home_number.substring(0, 4))
                        number2 = 3
                        count.add(number2, home_number.substring(0, 5))
                        number2 = 4
                        count.add(number2, home_number.substring(0, 6))
                        number2 = 5
                        count.add(number2, home_number.substring(0, 7))
                    }
                    6 -> {
                        count.add(i, home_number.substring(0, 2))
                        var number2 = 1
                        count.add(number2, home_number.substring(0, 3))
                        number2 = 2
                        count.add(number2, home_number.substring(0, 4))
                        number2 = 3
                        count.add(number2, home_number.substring(0, 5))
                        number2 = 4
                        count.add(number2, home_number.substring(0, 6))
                    }
                    5 -> {
                        count.add(i, home_number.substring(0, 2))
                        var number2 = 1
                        count.add(number2, home_number.substring(0, 3))
                        number2 = 2
                        count.add(number2, home_number.substring(0, 4))
                        number2 = 3
                        count.add(number2, home_number.substring(0, 5))
                    }
                    4 -> {
                        count.add(i, home_number.substring(0, 2))
                        i = 1
                        count.add(i, home_number.substring(0, 3))
                        i = 2
                        count.add(i, home_number.substring(0, 4))
                    }
                    3 -> {
                        count.add(i, home_number.substring(0, 2))
                        i = 1
                        count.add(i, home_number.substring(0, 3))
                    }
                    2 -> count.add(i, home_number.substring(0, 2))
                    1, 0 -> {}
                    else -> if (home_number.length > 7) {
                        count.add(i, home_number.substring(0, 2))
                        i = 1
                        count.add(i, home_number.substring(0, 3))
                        i = 2
                        count.add(i, home_number.substring(0, 4))
                        i = 3
                        count.add(i, home_number.substring(0, 5))
                        i = 4
                        count.add(i, home_number.substring(0, 6))
                        i = 5
                        count.add(i, home_number.substring(0, 7))
                        i = 6
                        count.add(i, home_number.substring(0, 8))
                    }
                }
                // Later, longer matches overwrite earlier ones. When the code list holds both a
                // short code and a longer code that starts with it, the longer code wins.
                for (j in count.indices) {
                    if (countrycodelist!!.contains(count[j])) {
                        // An armed Cocos & Christmas Islands pick takes that row and switches have
                        // over to sec, so later edits keep resolving +61 to it.
                        if (CountryName.equals("Cocos & Christmas Islands", ignoreCase = true) && have) {
                            for (m in countryArrayList!!.indices) {
                                if (countryArrayList!![m].countryname.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                                    sec = true
                                    have = false
                                    pos = m
                                }
                            }
                            continue
                        }
                        // "+61" maps by name to Australia, or to Cocos & Christmas Islands while
                        // sec is set, rather than by list position.
                        if (count[j].equals("+61", ignoreCase = true)) {
                            for (m in countryArrayList!!.indices) {
                                if (if (sec) {
                                    countryArrayList!![m].countryname.equals("Cocos & Christmas Islands", ignoreCase = true)
                                } else {
                                    countryArrayList!![m].countryname.equals("Australia", ignoreCase = true)
                                }) pos = m
                            }
                            continue
                        }
                        // Several rows can share a code, and indexOf would return the first. The
                        // country last picked from the list therefore keeps priority when its code
                        // matches: with two "+1" rows and country_pos on the second, the second
                        // stays chosen.
                        pos = if (country_pos != -1 && countrycodelist!![country_pos] == count[j]) {
                            country_pos
                        } else {
                            countrycodelist!!.indexOf(count[j])
                        }
                    }
                }
                // A match updates the global country name, id, code and flag, and broadcasts an
                // "areacode" update to this app.
                if (pos != 5001) {
                    count.clear()
                    val country: Country = countryArrayList!![pos]
                    val str = country.code
                    // These changes apply only while the number still starts with the matched
                    // country's code.
                    if (home_number.startsWith(str)) {
                        CountryName = country.countryname;
                        getId(CountryName)
                        CountryCode = country.code;
                        bmpImg = countryFlag()
                        cntrycode!!.setImageBitmap(bmpImg)
                        val intent2 = Intent()
                        intent2.action = "fax.app.update_number"
                        intent2.putExtra("for", "areacode")
                        requireActivity().sendBroadcast(intent2.setPackage(requireActivity().packageName))
                        // The output of home_formate loses a leading dash or plus and one trailing
                        // dash, ") " or " (". A result such as "+1 (555) 12-" ends up as "1 (555)
                        // 12".
                        if (format) {
                            home_number = Utils.home_formate(home_number, CountryCode)
                            if (home_number.startsWith("-")) {
                                home_number = home_number.replaceFirst(Pattern.quote("-").toRegex(), "")
                            }
                            if (home_number.startsWith("+")) {
                                home_number = home_number.replaceFirst(Pattern.quote("+").toRegex(), "")
                            }
                            if (home_number.endsWith("-") || home_number.endsWith(") ") || home_number.endsWith(" (")) {
                                if (home_number.endsWith("-")) {
                                    home_number = StringUtils.removeEnd(home_number, "-")
                                }
                                if (home_number.endsWith(") ")) {
                                    home_number = StringUtils.removeEnd(home_number, ") ")
                                }
                                if (home_number.endsWith(" (")) {
                                    home_number = StringUtils.removeEnd(home_number, " (")
                                }
                            }
                        }
                    }
                } else {
                    // With no known prefix, the global code is cleared and the text is formatted
                    // without a country.
                    CountryCode = "";
                    if (format) {
                        home_number = Utils.home_formate(home_number, CountryCode)
                        if (home_number.startsWith("-")) {
                            home_number = home_number.replaceFirst(Pattern.quote("-").toRegex(), "")
                        }
                        if (home_number.startsWith("+")) {
                            home_number = home_number.replaceFirst(Pattern.quote("+").toRegex(), "")
                        }
                        if (home_number.endsWith("-") || home_number.endsWith(") ") || home_number.endsWith(" (")) {
                            if (home_number.endsWith("-")) {
                                home_number = StringUtils.removeEnd(home_number, "-")
                            }
                            if (home_number.endsWith(") ")) {
                                home_number = StringUtils.removeEnd(home_number, ") ")
                            }
                            if (home_number.endsWith(" (")) {
                                home_number = StringUtils.removeEnd(home_number, " (")
                            }
                        }
                    }
                }
            }
            // The plus is stripped before the text is written back to the field and the area code
            // view.
            if (home_number.startsWith("+")) {
                home_number = home_number.replaceFirst("\\+".toRegex(), "")
            }
            // The cursor moves by the number of characters formatting added. With the cursor at 7
            // in "4420712" (text_count 7) and a formatted "44 20 712", sel is 7 + 9 - 7 = 9.
            // selectionEnd is read before setText.
            val sel = fax_num!!.selectionEnd + home_number.length - text_count
            fax_num!!.setText(home_number.trim { it <= ' ' });
            Cover_Wizard.areacode.setText(home_number.trim { it <= ' ' });
            // flag puts the cursor at the end, and a cursor at 0 on non-empty text also goes to
            // the end.
            if (sel > 0) {
                if (flag) {
                    fax_num!!.setSelection(home_number.trim { it <= ' ' }.length)
                } else {
                    fax_num!!.setSelection(sel)
                }
            } else if (fax_num!!.selectionEnd == 0 && home_number.trim { it <= ' ' }.isNotEmpty()) {
                fax_num!!.setSelection(home_number.trim { it <= ' ' }.length)
            } else {
                fax_num!!.setSelection(fax_num!!.selectionEnd)
            }
            // text_count now holds the full length, formatting included.
            text_count = home_number.length
            fax_num!!.addTextChangedListener(this)
            validation_number()
        } catch (e: Exception) {
            fax_num!!.setSelection(fax_num!!.text!!.length)
            e.printStackTrace()
            validation_number()
            fax_num!!.addTextChangedListener(this)
        }
    }

    /**
     * The "+" makes the parser read the digits as an international number, so "442071234567" is
     * checked as +44. Unparseable text counts as invalid.
     */
    private fun isValidNumber(currentnumber: String): Boolean {
        return try {
            val phoneNumber: Phonenumber.PhoneNumber? = pnu!!.parse("+$currentnumber", "US")
            phoneNumber != null && pnu!!.isValidNumber(phoneNumber)
        } catch (e: NumberParseException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Colours the number by validity. A valid number gets black text, green underlines and a
     * hidden error; an invalid one turns grey. At the end, the label's visibility is set by
     * whether the field is empty, overriding both branches.
     */
    private fun validation_number() {
        var isValidNumber : Boolean = false
        val phoneNumber_of_verify: com.google.i18n.phonenumbers.Phonenumber.PhoneNumber?
        var fix_hint_at_onetime = ""
        try {
            fix_hint_at_onetime =  fax_num!!.text.toString()
            phoneNumber_of_verify = pnu!!.parse("+" + fax_num!!.text, "US")
            isValidNumber = phoneNumber_of_verify != null && pnu!!.isValidNumber(phoneNumber_of_verify)
            if (isValidNumber) {
                fax_num!!.setTextColor(Color.BLACK)

                plus!!.setTextColor(Color.BLACK)
                // Starts the wizard's animation at most once per edit, because isShowShimmer is
                // cleared at the end of this method.
                if (Constant.isShowShimmer) {
                    (activity as Cover_Wizard?)!!.startanim()
                }
                txterror!!.visibility = View.GONE
                this.imgView!!.setBackgroundColor(this.resources.getColor(R.color.greennew))
                this.imgView1!!.setBackgroundColor(this.resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(this.resources.getColor(R.color.greennew))
                txtfocus!!.setAlpha(1f);
            } else {
                fax_num!!.setTextColor(this.resources.getColor(R.color.grey))

                plus!!.setTextColor(this.resources.getColor(R.color.grey))
                if (fax_num != null && !fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()

            fax_num!!.setTextColor(this.resources.getColor(R.color.grey))

            plus!!.setTextColor(this.resources.getColor(R.color.grey))
            if (fax_num != null && !fax_num!!.text.toString().equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
            } else {
                txtfocus!!.visibility = View.INVISIBLE
            }
        }
        if (fix_hint_at_onetime.equals("", true)) {
            txtfocus!!.visibility = View.INVISIBLE
        } else {
            txtfocus!!.visibility = View.VISIBLE
        }
        Constant.isShowShimmer = false
    }

    /**
     * Applies the same validity colouring as validation_number and is used on click and on key
     * events. Here the label ends visible in every case, and a blank field also loses its hint.
     */
    private fun validation_number1() {
        val phoneNumber_of_verify: com.google.i18n.phonenumbers.Phonenumber.PhoneNumber?
        var isValidNumber : Boolean = false
        var fix_hint_at_onetime = ""

        try {
            fix_hint_at_onetime =  fax_num!!.text.toString()
            phoneNumber_of_verify = pnu!!.parse("+" + fax_num!!.text, "US")
            isValidNumber = phoneNumber_of_verify != null && pnu!!.isValidNumber(phoneNumber_of_verify)
            if (isValidNumber) {
                fax_num!!.setTextColor(Color.BLACK)

                plus!!.setTextColor(Color.BLACK)
                if (Constant.isShowShimmer) {
                    (activity as Cover_Wizard?)!!.startanim()
                }
                txterror!!.visibility = View.GONE
                this.imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                this.imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.setAlpha(1f);
            } else {
                fax_num!!.setTextColor(this.resources.getColor(R.color.grey))

                plus!!.setTextColor(this.resources.getColor(R.color.grey))
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()

            fax_num!!.setTextColor(this.resources.getColor(R.color.grey))

            plus!!.setTextColor(this.resources.getColor(R.color.grey))
        }
        if (fix_hint_at_onetime.trim { it <= ' ' }.equals("", true)) {
            txtfocus!!.visibility = View.VISIBLE
            fax_num!!.hint = ""
        } else {
            txtfocus!!.visibility = View.VISIBLE
        }
        Constant.isShowShimmer = false
    }

    /**
     * Handles only the country price list reply: it reads "data", URL-decodes it, decrypts it and
     * stores the rows.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {

        if (int_task_type == callback_getcountrydb) {
            if (StringUtils.isNotEmpty(response)) {

                var encrypted_response = response
                try {
                    // If parsing or decryption fails, encrypted_response keeps its latest value,
                    // either raw or only decoded. displaycountrylist stores rows only if that text
                    // parses as JSON with status 1, and it logs its own JSON errors.
                    val baseResponse = JSONObject(response.trim { it <= ' ' })
                    // "data" holds the URL-encoded, encrypted country list
                    encrypted_response = URLDecoder.decode(baseResponse.getString("data"), "utf-8");

                    try {
                        encrypted_response = Utils.aes256Decription(encrypted_response)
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

                Utils.Loge("Outbound_country", "Outbound_country$encrypted_response")

                // Stores the rows in the background; its onPostExecute then rebuilds the country
                // lists.
                displaycountrylist().execute(encrypted_response)

            }
        }
    }

    fun updateCodeimage() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
    }

    /**
     * Shows the flag. If the model has no number yet, it seeds both the model and the field with
     * the country code minus its plus, so "+44" becomes "44".
     */
    fun updateCodeimagefirst() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)

        if (Cover_Wizard.cover_data.fax_num.equals("", ignoreCase = true)) {
            val s = Constant.CountryCode!!.replaceFirst("\\+".toRegex(), "")
            Cover_Wizard.cover_data.fax_num = s
            fax_num!!.setText(s)
        }
    }

    /**
     * Records a point for the editor screens: the view's screen position plus twice the touch
     * offset, so a view at x 100 touched at x 20 gives 140. Returning false lets the click still
     * fire, and onClick reads CX and CY.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view === signature) {
            val coord = IntArray(2)
            signature!!.getLocationOnScreen(coord)
            val X = (coord[0] + motionEvent.x + motionEvent.x).toInt()
            val Y = (coord[1] + motionEvent.y + motionEvent.y).toInt()
            CX = X
            CY = Y
        } else if (view === logo) {
            val coord = IntArray(2)
            logo!!.getLocationOnScreen(coord)

            val X = (coord[0] + motionEvent.x + motionEvent.x).toInt()
            val Y = (coord[1] + motionEvent.y + motionEvent.y).toInt()
            CX = X
            CY = Y
        }
        return false
    }

    /**
     * Gaining focus paints the underline and label green and clears the hint. Losing focus greys
     * them, dims the label, shows the label only when there is text, and restores the hint.
     * Exceptions are swallowed silently.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        try {
            if (hasFocus) {
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1.0f
                imgView1!!.visibility = View.GONE
                txterror!!.visibility = View.GONE
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.VISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.VISIBLE
                }
                fax_num!!.setHint("")

            } else {
                imgView!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.setTextColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.alpha = 0.5f

                imgView1!!.visibility = View.GONE
                txterror!!.visibility = View.GONE
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
                fax_num!!.setHint(resources.getString(R.string.inline_recipient_number))
            }

        } catch (e: Exception) {
        }
    }

    /**
     * IME "next" moves focus from number to to, from, subject and comment, with the cursor at the
     * end of each. Returning true stops the default focus move.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            try {
                if (v == fax_num) {
                    to!!.requestFocus()
                    to!!.setSelection(to!!.text.toString().length)
                } else if (v === to) {
                    from!!.requestFocus()
                    from!!.setSelection(from!!.text.toString().length)
                } else if (v === subject) {
                    comment!!.requestFocus()
                    comment!!.setSelection(comment!!.text.toString().length)
                } else if (v === from) {
                    subject!!.requestFocus()
                    subject!!.setSelection(subject!!.text.toString().length)
                }
                return true
            } catch (e: Exception) {
                return false
            }

        }
        return false
    }

    /**
     * The masked size class is compared after the bitwise and, so large and xlarge screens count
     * as tablets.
     */
    val isTablet: Boolean
        get() = resources
                .configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Rebuilds the three parallel lists from column 0 (name) and column 1 (code) of each row.
     */
    fun getcountryoutboundata() {
        countryArrayList = ArrayList()
        countrycodelist = ArrayList()
        countrynamelist = ArrayList()
        db = DBAdapter(activity)
        db!!.open()
        val cursor = db!!.countryDataNew_forcover

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Constant.countrynamelist is refilled only when its size differs from the row
                // count. With 10 stored names and 200 rows, it is cleared and filled until it
                // holds 200; equal sizes leave it untouched.
                if (Constant.countrynamelist.size != cursor.count) {
                    Constant.countrynamelist.clear()
                }
                do {
                    val country_model = Country()
                    country_model.countryname = cursor.getString(0).toString()
                    country_model.code = cursor.getString(1).toString()
                    countrycodelist!!.add(country_model.code)
                    countryArrayList!!.add(country_model)
                    countrynamelist!!.add(country_model.countryname)
                    if (Constant.countrynamelist.size != cursor.count) {
                        Constant.countrynamelist.add(cursor.getString(0).toString())
                    }
                } while (cursor.moveToNext())

            }
            cursor.close()
        }
        db!!.close()
    }

    /**
     * Opens county_large/<name>.png for the current country. A missing asset falls back to a
     * related country's flag, or else to no_flag.png.
     */
    fun countryFlag(): Bitmap? {
        Utils.Loge("countryFlag", "countryFlag " + Constant.CountryName + " " + Constant.CountryCode)
        var ims: InputStream? = null
        try {
            ims = resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (ex: FileNotFoundException) {
            // No asset for the exact name: use a related country's flag or the placeholder
            try {
                if (Constant.CountryName.contains("Germany")) {
                    ims = resources.assets.open("county_large/Germany.png")
                } else if (Constant.CountryName.contains("United Kingdom")) {
                    ims = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.contains("Spain")) {
                    ims = resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.contains("France") || Constant.CountryName.equals("French Guiana", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/France.png")
                } else if (Constant.CountryName.equals("Congo, Republic", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/Congo.png")
                } else if (Constant.CountryName.equals("Sao Tome and Pr\u00edncipe", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/Sao Tome and Principe.png")
                } else if (Constant.CountryName.equals("Spain - Cellular", ignoreCase = true) || Constant.CountryName.equals("Spanish Non-Geographical Number", ignoreCase = true) || Constant.CountryName.equals("Spanish Shared Cost Number", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.equals("US Minor Outlying Islands", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/United States.png")
                } else if (Constant.CountryName.startsWith("United Kingdom")) {
                    ims = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.startsWith("Germany")) {
                    ims = resources.assets.open("county_large/Germany.png")
                } else {
                    ims = resources.assets.open("county_large/no_flag.png")
                }

            } catch (ex1: Exception) {
                ex1.printStackTrace()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        bmpImg = BitmapFactory.decodeStream(ims)

        return bmpImg
    }

    fun getContactList(query: String, serach_with_number: Boolean) {
        // Brackets, dashes, spaces and plus signs are removed, so "+1 (555) 123-45" becomes
        // "155512345", and loader 0 is restarted with it. Without READ_CONTACTS, nothing is
        // loaded.
        var query = query
        // Strip brackets, dashes, spaces and plus signs before searching
        query = query.replace("[()-]".toRegex(), "")
        query = query.replace(" ".toRegex(), "")
        query = query.replace("+", "")
        if (ContextCompat.checkSelfPermission(requireActivity() as Context,
                        Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            // Destroys loader 0 on the activity's framework loader manager before loader 0 is
            // restarted on this fragment's own loader manager.
            requireActivity().getLoaderManager().destroyLoader(0);

            val args = Bundle()
            args.putString("query", query)
            args.putBoolean("serach_with_number", serach_with_number)

            val callbacks = ContactablesLoaderCallbacks()
            loaderManager.restartLoader(0, args, callbacks)
        }
    }

    /**
     * Code 3 only reloads contacts; code 11, raised from the contact icon, also opens the picker.
     * A denial shows an explanation dialog with the message for that code.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        when (requestCode) {
            3 -> {
                if (grantResults.size > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getContactList("", true)
                } else {
                    PermissionDialog.showStorageExplainationDialog(resources.getString(R.string.permission_descContact), requireContext())

                }
                return
            }
            11 -> if (grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
                showContactList()
            }   else {
                PermissionDialog.showStorageExplainationDialog(resources.getString(R.string.permission_descContact_new), requireContext())

            }
        }
    }

    /**
     * Builds a picker dialog over all phone rows sorted by name. It is shown only while the
     * "dialog shown" flag is false, and showing it sets the flag; picking a row clears it again.
     */
    fun showContactList() {

        val dialog: Dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.custom_contact_list)
        editsearch = dialog.findViewById(R.id.search) as AppCompatEditText?
        noResultFound = dialog.findViewById(R.id.noResultFound) as AppCompatTextView?
        listView = dialog.findViewById(R.id.listView) as ListView
        contactModelArrayList = ArrayList()
        val phones: Cursor? =
            requireActivity().contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
            )
        // Each phone row becomes one entry, so a contact with two numbers appears twice.
        while (phones!!.moveToNext()) {
            val name: String =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            val phoneNumber: String =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            val contactModel: ContactModel = ContactModel()
            contactModel.setNames(name)
            contactModel.setNumbers(phoneNumber)
            contactModelArrayList!!.add(contactModel)
        }
        phones.close()
        // Shows either the list or the "no result" text, depending on whether any rows were read.
        if (contactModelArrayList!!.size > 0) {
            listView!!.visibility = View.VISIBLE
            noResultFound!!.visibility = View.GONE

        } else {
            listView!!.visibility = View.GONE
            noResultFound!!.visibility = View.VISIBLE
        }
        customAdapter = CustomContactAdapter(
            requireActivity(),
            contactModelArrayList!!,
            listView,
            noResultFound
        )
        listView!!.adapter = customAdapter
        listView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                saveShowContact(false)
                // isDropSelected is set before the number is written, so the number watcher
                // reformats the picked number in full.
                isDropSelected = true
                dialog.dismiss()
                fax_num!!.setText(contactModelArrayList!![position].getNumber())
                to!!.setText(contactModelArrayList!![position].getName())
            }
        editsearch!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // The adapter filter receives the search text lower-cased in the default locale.
                var text: String = editsearch!!.text.toString().toLowerCase(Locale.getDefault())
                customAdapter!!.filter(text)
            }

            override fun beforeTextChanged(
                arg0: CharSequence, arg1: Int, arg2: Int,
                arg3: Int
            ) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }
        })
        Log.e(TAG, "showContactList: 2345 "+sp.getBoolean(Constant.isDialogShown,false))
        // The dialog is shown only while it is not marked as already shown
        if(!sp.getBoolean(Constant.isDialogShown,false))
        {
            saveShowContact(true)
            dialog.show()
        }
    }

    /**
     * Comma-separated recent entries from the "Recent" preferences under "RecentID".
     * onLoadFinished treats each entry as either a contact row id or "num_" followed by a number.
     */
    fun getRecent(): String? {
        val s =
            requireActivity().getSharedPreferences("Recent", Context.MODE_PRIVATE).getString(
                "RecentID",
                ""
            )
        return  s
    }

    /**
     * Gives the number field focus and its focus listener, with the cursor at the end.
     */
    fun setNumberFocus(){
        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this
        fax_num!!.setSelection(fax_num!!.text.toString().length)
    }

    /**
     * Stores the decrypted price list. The database opens on the main thread, rows are added in
     * the background, and the connection is closed before the country lists are rebuilt.
     */
    inner class displaycountrylist : AsyncTask<String, Void, Void>() {

        var dbAdapter: DBAdapter? = null

        /* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
        override fun onPreExecute() {
            super.onPreExecute()

            dbAdapter = DBAdapter(activity)
            dbAdapter!!.open()
        }

        override fun doInBackground(vararg response: String): Void? {
            try {
                val jsonObject = JSONObject(response[0])
                // Rows are stored only when status is 1. Each code gets a leading plus, so it
                // matches the prefixes built in afterTextChanged.
                if (jsonObject.getInt("status") == 1) {
                    val jsonArray = jsonObject.getJSONArray("data")
                    var jsonObject1: JSONObject
                    var id: String
                    var country_code: String
                    var country_name: String
                    var country_abbreviation: String
                    var price: String
                    var unit_price: String
                    var fax_price: String
                    var i = 0
                    val l = jsonArray.length()
                    while (i < l) {
                        jsonObject1 = jsonArray.getJSONObject(i)
                        id = jsonObject1.getString("country_id")
                        country_code = "+" + jsonObject1.getString("country_prefix")
                        country_name = jsonObject1.getString("country_name")
                        country_abbreviation = jsonObject1.getString("country_abbreviation")
                        unit_price = jsonObject1.getString("unit_price")
                        // fax_price is stored empty for every row.
                        fax_price = ""
                        price = jsonObject1.getString("price")

                        dbAdapter!!.addCountry(id, country_code, country_name, country_abbreviation, unit_price, fax_price, price)
                        i++
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return null
        }

        /* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            dbAdapter!!.close()
            dbAdapter = null
            getcountryoutboundata()
        }
    }

    /**
     * Loader callbacks that feed the number field's dropdown. query keeps the last search text for
     * filtering recent numbers.
     */
    inner class ContactablesLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {

        var query: String? =""

        override fun onCreateLoader(loaderIndex: Int, args: Bundle?): Loader<Cursor> {
            val baseUri: Uri

            // A name search (serach_with_number false) with text uses the filter URI. Number
            // searches and empty queries read the plain phone table.
            if (args!!.getString("query").also { query = it } != "" && !args.getBoolean("serach_with_number", true)) {

                baseUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, query)
            } else {
                baseUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "")
            }

            // A number search compares the query with data1 after spaces, brackets and dashes are
            // removed, so "5551" matches a stored "+1 (555) 123-4567" through "+15551234567". Rows
            // without a phone number are excluded in every case.
            val selection: String = if (query != "" && args.getBoolean("serach_with_number", true)) {
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1" + " and REPLACE(REPLACE(REPLACE(REPLACE(data1, ' ', ''),'(', ''),')', ''),'-', '') like ?"

            } else {
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1"
            }
            // The typed query is bound as an argument instead of being written into the SQL
            val selectionArgs: Array<String>? = if (query != "" && args.getBoolean("serach_with_number", true)) arrayOf("%" + query + "%") else null

            // Results are sorted by name descending, then by id ascending.
            val cursorLoader = CursorLoader(activity!!, baseUri, arrayOf(ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY), selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " DESC, " + ContactsContract.CommonDataKinds.Phone._ID + " ASC")

            return cursorLoader
        }


        /**
         * Builds the dropdown list: a "RECENT" header with recent entries, then a "CONTACTS"
         * header with the loaded rows.
         */
        override fun onLoadFinished(cursorLoader: Loader<Cursor>, cursor: Cursor?) {
          var arrRecentContact: ArrayList<Contact>?=null
            try {
                if (cursor != null) {
                    // With no rows and an unfocused number field, only "num_" recents containing
                    // the query are listed. Entries are walked from the end, so the last one
                    // stored comes first.
                    if (cursor.count == 0 && !fax_num!!.isFocused) {
                        val contactObj = HashMap<String, Contact>()
                        arrRecentContact = java.util.ArrayList<Contact>()
                        val recents = getRecent()!!.split(",".toRegex()).toTypedArray()
                        for (i in recents.indices.reversed()) {
                            if (recents[i].startsWith("num_")) {
                                val selectedrecent = recents[i].split("_".toRegex()).toTypedArray()
                                if (selectedrecent[1].contains(query!!)) {
                                    if (arrRecentContact!!.size == 0) {
                                        val contact = Contact()
                                        contact.HeaderText = "RECENT"
                                        arrRecentContact.add(contact)
                                    }
                                    val contact = Contact()
                                    // The name comes from Constant.number_recents when that map
                                    // knows the number; otherwise the number itself is used.
                                    if (Constant.number_recents.containsKey(selectedrecent[1])) {
                                        contact.ContactName = Constant.number_recents[selectedrecent[1]]
                                    } else {
                                        contact.ContactName = selectedrecent[1]
                                    }
                                    contact.ContactNumber = selectedrecent[1]
                                    arrRecentContact.add(contact)
                                }
                            }
                        }
                    } else {
                        val hm = HashMap<String, Contact>()
                        arrRecentContact = java.util.ArrayList<Contact>()
                        val random = Random()
                        if (cursor.moveToFirst()) {
                            do {
                                val count_ran = random.nextInt(101)
                                val cas2 = Contact()

                                // Column 0 is _ID in the projection, so each row is keyed by its
                                // own id.
                                cas2.ID = cursor!!.getString(0)
                                cas2.ContactName = cursor!!.getString(2)
                                cas2.ContactNumber = cursor!!
                                        .getString(cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                                cas2.ContactImageUri = cursor!!.getString(1)


                                cas2.TimeStamp = cursor!!
                                        .getString(cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP))

                                // Rows are keyed by id. A repeated id gets a random suffix from 0
                                // to 100 so it is kept alongside the first, unless that suffixed
                                // key is already taken.
                                if (hm.containsKey(cas2.ID)) {
                                    hm.put(cas2.ID + "_" + count_ran, cas2)
                                } else {
                                    hm.put(cursor.getString(0), cas2)
                                }
                            } while (cursor.moveToNext())
                        }
                        val recents = getRecent()!!.split(",".toRegex()).toTypedArray()
                        for (i in recents.indices.reversed()) {
                            // Recent contact ids found among the rows are listed under RECENT, and
                            // those rows appear again under CONTACTS.
                            if (hm.containsKey(recents[i])) {
                                if (arrRecentContact!!.size == 0) {
                                    val contact = Contact()
                                    contact.HeaderText = "RECENT"
                                    arrRecentContact.add(contact)
                                }
                                val contact = hm[recents[i]]
                                arrRecentContact.add(contact!!)
                            } else if (recents[i].startsWith("num_")) {
                                val selectedrecent = recents[i].split("_".toRegex()).toTypedArray()
                                if (selectedrecent[1].contains(query!!)) {
                                    if (arrRecentContact!!.size == 0) {
                                        val contact = Contact()
                                        contact.HeaderText = "RECENT"
                                        arrRecentContact.add(contact)
                                    }
                                    val contact = Contact()
                                    if (Constant.number_recents.containsKey(selectedrecent[1])) {
                                        contact.ContactName = Constant.number_recents[selectedrecent[1]]
                                    } else {
                                        contact.ContactName = selectedrecent[1]
                                    }
                                    contact.ContactNumber = selectedrecent[1]
                                    arrRecentContact.add(contact)
                                }
                            }
                        }
                        // hm.values come in HashMap order, not cursor order.
                        if (hm.size > 0) {
                            val contact = Contact()
                            contact.HeaderText = "CONTACTS"
                            arrRecentContact.add(contact)
                            arrRecentContact.addAll(hm.values)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The adapter is replaced only when a list was built; a null cursor or an early
            // exception leaves the old one in place.
            if (arrRecentContact!= null) {
                ctx = if (activity != null)
                    activity
                else
                    context_activity
                fax_num!!.dropDownVerticalOffset =resources.getDimension(R.dimen._minus8sdp).toInt()
                try {
                    adapter = CommonContactAdapter(ctx!!, R.layout.addressbook_row_new, arrRecentContact)
                    fax_num!!.setAdapter(adapter)
                    adapter!!.notifyDataSetChanged()
                } catch (e: Exception) {
                    Utils.Loge("error", "" + e)
                }
            }
        }

        /**
         * Nothing is released here, so the adapter keeps its own list after a reset.
         */
        override fun onLoaderReset(cursorLoader: Loader<Cursor>) {

        }
    }
}
