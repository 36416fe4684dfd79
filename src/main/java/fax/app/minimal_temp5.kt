/*
 * Shows one cover-page template of the fax cover wizard. It holds editable recipient, sender,
 * subject, comment, date and page fields, four checkboxes, a signature and a logo, and a
 * fax-number box that detects the country and suggests contacts. refresh copies
 * Cover_Wizard.cover_data into the views, and getdata copies the views back. Each edit to the
 * number passes through beforeTextChanged, onTextChanged and afterTextChanged. That path matches
 * the digits against country codes loaded from the local database, or fetched from the server
 * through onTaskComplete when the table is empty. It then reformats the text, swaps the flag and
 * restarts a contacts loader that feeds the drop-down. init must run, as onCreateView does, before
 * any other method, because it looks up every view the rest of the class dereferences.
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
import fax.app.databinding.MinimalLayout5Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.regex.Pattern
import android.Manifest
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.text.Editable
import android.text.InputFilter.LengthFilter
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View.OnTouchListener
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView.OnItemClickListener
import android.widget.TextView.OnEditorActionListener
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer
import android.view.inputmethod.InputMethodManager
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject
import android.os.AsyncTask
import android.text.TextUtils
import com.google.i18n.phonenumbers.NumberParseException
import org.apache.commons.lang3.StringUtils
import android.graphics.Color
import com.google.i18n.phonenumbers.Phonenumber
import java.net.URLDecoder
import org.json.JSONException
import android.graphics.BitmapFactory
import fax.app.Utils.PermissionDialog
import fax.app.function.DateFunction
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.Date
import android.app.Dialog
import android.database.Cursor
import android.provider.ContactsContract
import android.widget.AdapterView
import java.util.Locale
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.widget.ListAdapter
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import fax.app.contacts.Contact
import java.util.Random
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * The fragment is its own click, touch, focus, editor-action and fax-number TextWatcher listener,
 * so `this` is the watcher object that is removed and re-added around every programmatic change to
 * fax_num.
 */
class minimal_temp5 : Fragment(), View.OnClickListener, TextWatcher,
    APITaskListener, View.OnTouchListener, View.OnFocusChangeListener,
    TextView.OnEditorActionListener {
    private val TAG = "minimal_temp5"

    /**
     * Used only as the fallback context for the drop-down adapter in onLoadFinished when activity
     * is null.
     */
    private var context_activity: Activity? = null
    private var editsearch: AppCompatEditText? = null
    /**
     * Holds the number without its leading "+", which is drawn by the separate `plus` view; every
     * parse and format step prepends "+" and strips it again before calling setText.
     */
    private var fax_num: AutoCompleteTextView? = null
    private var from: EditText? = null
    private var to: EditText? = null
    private var subject: EditText? = null
    private var comment: EditText? = null
    private var date: TextView? = null
    private var pages: TextView? = null
    private var signature: ImageView? = null
    private var logo: ImageView? = null
    lateinit var imgContact: ImageView
    private var cntrycode: ImageView? = null
    private var txtPages: TextView? = null
    private var txterror: TextView? = null
    private var txtfocus: TextView? = null
    private var listView: ListView? = null
    private var mainLinear: LinearLayout? = null
    private var plus: TextView? = null
    private var noResultFound: AppCompatTextView? = null
    private var adapter: CommonContactAdapter? = null
    private var customAdapter: CustomContactAdapter? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var view1: View? = null
    private var linearSpace: LinearLayout? = null
    /**
     * mAfter is the fax watcher's inserted-character count, and mBefore is the comment watcher's
     * replaced-character count.
     */
    private var mAfter = 0
    private var mBefore = 0
    private var mTempCard: CardView? = null
    /**
     * Last touch point on the signature or logo, recorded by onTouch and sent as strings to the
     * editor screens opened by onClick.
     */
    private var CX = 0
    private var CY = 0
    /**
     * Set when a contact is picked from the dialog, so the next number edit is always reformatted;
     * cleared when the number becomes empty.
     */
    private var isDropSelected = false
    /**
     * Number text before the current edit (or the stored cover number when the box was empty);
     * onTextChanged compares it with the new text.
     */
    private var number: String? = null
    /**
     * Decides in afterTextChanged whether the detected number is run through Utils.home_formate.
     */
    private var format = false
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    /**
     * Request codes 100, 101 and 104 are matched in onActivityResult; 103 tags the country-list
     * request and is matched in onTaskComplete.
     */
    private var callback_sign = 100
    private var callback_logo = 101
    private var callback_getcountrydb = 103
    private var callback_countryimage = 104
    private var ctx: Context? = null
    /**
     * mCount and mStart come from the comment watcher's onTextChanged and choose how an over-long
     * edit is undone.
     */
    private var mCount = 0
    private var mStart = 0
    private var cic: CheckInternetConnection? = null
    private var db: DBAdapter? = null
    /**
     * Start offset of the last fax-number edit; used to put the cursor back when an already valid
     * number is edited.
     */
    private var mStartNumber = 0
    private var after = 0
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    private var beforeString: String? = ""
    private var beforeNumber: String? = ""
    private var SaveSign_h = Constant.sign_path + "Signature.png"
    /**
     * Rebuilt in update_sign so it follows the Fax.rec_id current at that time, not the one at
     * construction.
     */
    private var Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_" + "Signature.png"
    private var SaveSign_Later = Constant.sign_path + "Signature_later.png"
    /**
     * When this logo file and the reset marker below both exist, fill_logo shows a plain
     * background and onClick opens no logo editor.
     */
    private var logo_MainlogoSave = Constant.LocalFiles + "logo.png"
    private var logo_ResetPath = Constant.LocalFiles + "reset.txt"
    private var bmpImg: Bitmap? = null
    private var bitmap: Bitmap? = null
    private var sign_exist: Bitmap? = null
    private var logo_exist: Bitmap? = null
    /**
     * True when the number box was empty before the edit; it forces formatting and moves the
     * cursor to the end.
     */
    private var flag = true
    /**
     * Country code in effect when the country picker opened; it is removed from the number before
     * the newly chosen code is put in front.
     */
    private var old_countrycode = ""
    /**
     * Set by refresh and cleared as soon as "to" holds a single typed character; while set,
     * emptying the number also empties "to".
     */
    private var isToDropDown = false
    /**
     * Whether the number was already valid before the edit; for insertions afterTextChanged then
     * only moves the cursor and skips formatting.
     */
    private var isValidNumber = false
    /**
     * have and sec keep the +61 prefix on Cocos & Christmas Islands after that entry was chosen in
     * the picker, rather than on Australia.
     */
    private var have = false
    private var sec = false
    /**
     * Number length minus formatting characters, used to shift the cursor after reformatting.
     */
    private var text_count = 0
    private var first = true
    lateinit var sp: SharedPreferences
    /**
     * Text read back by TextRecognizer from a snapshot of the comment box; its length decides how
     * much of an over-long comment is kept.
     */
    private var imageText = ""
    private var commentTextWatcher: TextWatcher? = null
    private var requestListener: RequestListener? = null
    private var pnu: PhoneNumberUtil? = null
    /**
     * The three country lists are filled together in getcountryoutboundata, so index i of each
     * refers to the same database row.
     */
    private var countryArrayList: ArrayList<Country>? = null
    private var countrycodelist: ArrayList<String>? = null
    private var countrynamelist: ArrayList<String>? = null
    private var `fun`: CreateFunction? = null
    lateinit var activityMainBinding: MinimalLayout5Binding

    /**
     * Reloads the signature image whatever the result code, so a cancelled editor leaves the
     * preview unchanged.
     */
    private val callBackSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            update_sign()
        }

    /**
     * Reloads the logo with isNew true, so a saved logo file is shown even when Fax.rec_id is 0.
     */
    private val callBackLogo: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            fill_logo(true)
        }

    // After a country was picked, refresh the flag and re-format the fax number with the new country code
    private val callBackCountryImage: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing or unreadable flag asset is only logged; the number is still
                // re-prefixed below.
                try {
                    bmpImg = countryFlag()
                    cntrycode!!.setImageBitmap(bmpImg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Focus returns to the number box and the focus listener is set again so the
                // underline colours follow it.
                fax_num!!.requestFocus()
                fax_num!!.onFocusChangeListener = this
                if (countryArrayList != null) {
                    if (Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                        have = true
                    } else {
                        have = false
                        sec = false
                    }
                    // Index of the chosen country in countrynamelist, or -1 if the name is absent;
                    // afterTextChanged prefers this index when its code matches the typed prefix,
                    // so countries sharing a code keep the user's choice.
                    Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                    val s: String
                    if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        s = fax_num!!.text.toString()
                    } else {
                        // Example: "1 (212) 555" loses parentheses, hyphens and spaces to become
                        // "1212555", then gets "+" to become "+1212555"; with old code "+1" and
                        // new code "+44" the next steps produce home_formate("+44212555", "+44").
                        var stripped = fax_num!!.text.toString()
                            .replace(Regex("[()-]+"), "")
                            .replace(Regex(" "), "")
                        if (!stripped.startsWith("+")) {
                            stripped = "+" + stripped
                        }
                        s = stripped
                    }
                    // Pattern.quote is needed because "+" is a regex metacharacter; replaceFirst
                    // drops only the first occurrence of the old code.
                    val localNumber = s.replaceFirst(Regex(Pattern.quote(old_countrycode)), "")
                    val formatted: String =
                        Utils.home_formate(Constant.CountryCode + localNumber, Constant.CountryCode)
                    // The "+" is removed because the separate plus view already shows it.
                    fax_num!!.setText(formatted.replace(Regex("\\+"), ""))
                    fax_num!!.setSelection(fax_num!!.text.toString().length)
                    fax_num!!.addTextChangedListener(this)
                }
            } else {
                // On cancel only the watcher is re-attached; the number text is left untouched.
                fax_num!!.addTextChangedListener(this)
            }
        }

    // Rejects input that contains surrogate characters or other symbols (e.g. emoji)
    private val filter = InputFilter { source, start, end, _, _, _ ->
        var index = start
        // The filter returns "" to drop the whole inserted chunk and null to accept it unchanged,
        // so pasting "Hi" followed by one emoji inserts nothing at all.
        while (index < end) {
            try {
                val type = Character.getType(source[index])
                if (type != Character.SURROGATE.toInt() && type != Character.OTHER_SYMBOL.toInt()) {
                    index++
                    continue
                }
                return@InputFilter ""
            } catch (e: Exception) {
                // A failure while inspecting a character also rejects the chunk.
                return@InputFilter ""
            }
        }
        null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        activityMainBinding = DataBindingUtil.inflate(
            inflater, R.layout.minimal_layout5, container, false
        )
        // Binds the shared cover data object to the layout's data-binding variable.
        activityMainBinding.setData5(Cover_Wizard.cover_data)
        view1 = activityMainBinding.getRoot()
        `fun` = CreateFunction(activity)
        cic = CheckInternetConnection(activity)
        // Starts an unfiltered contacts query for the drop-down; getContactList does nothing
        // unless READ_CONTACTS is granted.
        getContactList("", true)
        init()
        return view1
    }

    /**
     * fragment is set by newInstance so other classes can reach the latest instance; m_iAmVisible
     * is shared by all instances of this class.
     */
    companion object {
        @JvmField
        var fragment: minimal_temp5? = null
        private var m_iAmVisible = false

        @JvmStatic
        fun newInstance(): Fragment {
            fragment = minimal_temp5()

            return fragment as minimal_temp5
        }

        /**
         * The view must already be laid out with non-zero width and height, because
         * Bitmap.createBitmap rejects a zero size; the comment watcher checks this before calling.
         */
        fun loadBitmapFromView(v: View?): Bitmap {
            val returnedBitmap = Bitmap.createBitmap(
                v!!.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888
            )
            // Bind a canvas to it
            val canvas =
                Canvas(returnedBitmap)
            // draw the view on the canvas
            v.layout(v.getLeft(), v.getTop(),v.getRight(),v.getBottom())
            v.draw(canvas)
            // return the bitmap on a white background
            return RemoveTransparentColor(returnedBitmap)
        }

        /**
         * Draws the ARGB image over a white RGB_565 canvas, which has no alpha, so transparent
         * pixels become opaque white (-1 as an ARGB int).
         */
        private fun RemoveTransparentColor(bitmapSave: Bitmap): Bitmap {
            val returnedBitmap = Bitmap.createBitmap(
                bitmapSave.width,
                bitmapSave.height, Bitmap.Config.RGB_565
            )
            // Bind a canvas to it
            val canvas =
                Canvas(returnedBitmap)

            canvas.drawColor(Color.WHITE)

            canvas.drawBitmap(bitmapSave, 0.toFloat(), 0.toFloat(), Paint())

            return returnedBitmap
        }

        fun getLineCount(text: String): Int {
            return text.split("[\n|\r]").toTypedArray().size
        }
    }

    /**
     * Order matters: views are looked up first, listeners and filters are attached next, the
     * country list is loaded before the flag is drawn, and refresh runs last to copy cover_data
     * into the finished fields.
     */
    fun init() {


        signature = view1!!.findViewById(R.id.signature)
        logo = view1!!.findViewById(R.id.logo)


        requestListener = RequestListener(activity)
        to = view1!!.findViewById(R.id.edit_to)
        date = view1!!.findViewById(R.id.edit_date)
        subject = view1!!.findViewById(R.id.edit_subject)
        from = view1!!.findViewById(R.id.edit_from)
        comment = view1!!.findViewById(R.id.edit_comment)
        pages = view1!!.findViewById(R.id.edit_pages)
        radioButton1 = view1!!.findViewById(R.id.checkbox1)
        radioButton2 = view1!!.findViewById(R.id.checkbox2)
        radioButton3 = view1!!.findViewById(R.id.checkbox3)
        radioButton4 = view1!!.findViewById(R.id.checkbox4)
        fax_num = view1!!.findViewById(R.id.edit_fax_num)
        cntrycode = view1!!.findViewById(R.id.btncntrycode)
        plus = view1!!.findViewById(R.id.plus)
        mainLinear = view1!!.findViewById(R.id.mainLinear)
        mTempCard = view1!!.findViewById(R.id.mTempCard)
        imgContact = view1!!.findViewById(R.id.imgContact)
        txtfocus = view1!!.findViewById(R.id.txtfocus)
        txterror = view1!!.findViewById(R.id.txterror)
        imgView = view1!!.findViewById(R.id.imgView)
        imgView1 = view1!!.findViewById(R.id.imgView1)
        txtPages = view1!!.findViewById(R.id.txtPages)


        // Default preferences hold the contact-dialog flag and the "from_inline" sender name.
        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())

        logo!!.setOnClickListener(this)
        logo!!.setOnTouchListener(this)

        signature!!.setOnClickListener(this)
        signature!!.setOnTouchListener(this)

        from!!.setOnEditorActionListener(this)
        fax_num!!.setOnEditorActionListener(this)
        to!!.setOnEditorActionListener(this)
        subject!!.setOnEditorActionListener(this)


        // The comment box gets only the emoji filter, because its length is capped by the
        // four-line check in commentTextWatcher; to, from and subject are capped at 26 characters.
        comment!!.filters = arrayOf(filter)
        to!!.filters = arrayOf(filter, LengthFilter(26))
        from!!.filters = arrayOf(filter, LengthFilter(26))
        subject!!.filters = arrayOf(filter, LengthFilter(26))

        // Clears the contact-dialog flag so the first tap on the contact button can open the list.
        saveShowContact(false)

        if (isTablet()) {
            Utils.setMargins(comment, 0, 8, 0, 0)
        } else {
            Utils.setMargins(comment, 0, -10, 0, 0)
        }
        // Without READ_CONTACTS an explanation dialog appears first; its OK button requests the
        // permission with code 11, and onRequestPermissionsResult opens the list once it is
        // granted.
        imgContact!!.setOnClickListener {
            ApplicationController.adjustSDKTrackEvent(Constant.adds_fax_number_from_contacts)
            if (ContextCompat.checkSelfPermission(
                    requireActivity(), Manifest.permission.READ_CONTACTS
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle(resources.getString(R.string.add_recipient))
                builder.setMessage(resources.getString(R.string.add_recipient_msg))
                builder.setOnDismissListener { dialogs -> dialogs.dismiss() }
                builder.setPositiveButton(resources.getString(R.string.Okay)) { dialog, which ->
                    dialog.dismiss()
                    if (ContextCompat.checkSelfPermission(
                            requireActivity(), Manifest.permission.READ_CONTACTS
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf<String>(Manifest.permission.READ_CONTACTS),
                            11
                        )
                    }
                }
                builder.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, _ -> dialog.dismiss() }
                val alertDialog = builder.create()
                alertDialog.show()
            } else {
                Log.e(TAG, "init: " + sp!!.getBoolean(Constant.isDialogShown, false))

                // showContactList opens the dialog only while isDialogShown is false, so a stale
                // true value is reset before calling it.
                if (sp!!.getBoolean(Constant.isDialogShown, false)) {
                    saveShowContact(false)

                }
                showContactList()
            }
        }


        to!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            // A leading space makes the watcher replace the text with its trimmed form, which also
            // drops trailing spaces; for example " Bob " becomes "Bob", and the setText re-enters
            // this watcher once.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val ch = s.toString()
                if (ch.isNotEmpty() && ch.startsWith(" ")) {
                    to!!.setText(ch.trim { it <= ' ' })
                }

                // A single character means the user is typing a new name, so a later emptied
                // number no longer clears this field.
                if (ch.length == 1) {
                    isToDropDown = false
                }

            }
        })

        from!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val ch = s.toString()
                if (ch.isNotEmpty() && ch.startsWith(" ")) {
                    from!!.setText(ch.trim { it <= ' ' })
                    return
                }
            }
        })
        // The saved sender name is set here but replaced by cover_data.from when refresh runs at
        // the end of init.
        from!!.setText(sp.getString("from_inline", ""))
        subject!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Sends a tracking event after every change to the subject, including programmatic
                // ones from refresh.
                ApplicationController.adjustSDKTrackEvent(Constant.enters_subject)
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val ch = s.toString()
                if (ch.isNotEmpty() && ch.startsWith(" ")) {
                    subject!!.setText(ch.trim { it <= ' ' })
                    return
                }
            }
        })

        // Shared libphonenumber instance used by every parse and validity check in this class.
        pnu = PhoneNumberUtil.getInstance()

        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            var fil = false
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    fil = true
                    break
                }
            }

            if (fil)
                ""
            else
                null
        }


        // Must run before the first afterTextChanged, which does no country detection while the
        // country lists are null.
        getoutboundcountry()


        cntrycode!!.setOnClickListener(this)
        // Suggestions appear after one typed character.
        fax_num!!.threshold = 1
        // Runs before fax_num gets its TextWatcher, so prefilling the country code here triggers
        // no formatting pass.
        updateCodeimagefirst()

        update_sign()
        fill_logo(false)


        // For every comment edit, beforeTextChanged saves the old text, onTextChanged records
        // start, replaced and inserted counts, and afterTextChanged undoes the edit if the box now
        // shows more than four lines.
        commentTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                try {
                    var stq = comment!!.text.toString()

                    // The comment box is limited to four lines; any edit past that is reverted
                    if (comment!!.lineCount > 4) {
                        // The watcher removes itself so clear and setText below do not call it
                        // again, and it adds itself back at the end of the branch.
                        comment!!.removeTextChangedListener(commentTextWatcher)
                        // mStart 0 means the change began at the very start, as when refresh sets
                        // the whole comment; the rendered box is then read by text recognition to
                        // learn how much text fits.
                        if (mStart == 0) {
                            if (comment!!.width > 0 && comment!!.height > 0) {
                                bitmap = loadBitmapFromView(comment)
                            }
                            // If the recognizer is not operational or there is no snapshot,
                            // imageText keeps the value from the previous run.
                            val recognizer =
                                TextRecognizer.Builder(activity).build()
                            if (recognizer.isOperational && bitmap != null) {

                                // Read back the text that is actually visible in the box
                                val imageFrame =
                                    Frame.Builder().setBitmap(bitmap).build()
                                val textBlock: SparseArray<TextBlock> =
                                    recognizer.detect(imageFrame)
                                imageText = ""
                                var i = 0
                                val l = textBlock.size()
                                while (i < l) {
                                    val tBlock = textBlock.valueAt(i)
                                    // Each block is prefixed with a space, so two blocks "ab" and
                                    // "cd" give " ab cd", whose length 6 includes one extra
                                    // character per block.
                                    imageText += " " + tBlock.value
                                    i++
                                }
                                Utils.Loge(
                                    "lineCountTT",
                                    "\n     \n     $imageText....${imageText.length}\n     ".trimIndent()
                                )
                            }
                        }

                        comment!!.text.clearSpans()
                        comment!!.text.clear()
                        StringBuilder(stq)
                        if (mStart == 0) {
                            // Text with spaces is cut to the recognized length, for example a
                            // 100-character comment with 80 recognized characters keeps the first
                            // 80; a recognized length longer than the text throws, is caught, and
                            // leaves the text whole.
                            if (stq.contains(" ")) {
                                if (imageText.isNotEmpty()) try {
                                    stq = stq.substring(0, imageText.length)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                // Text without spaces is cut to three characters short of the
                                // recognized length, for example 50 characters with 40 recognized
                                // keeps 37; the else expression simplifies to stq.length, so the
                                // text is kept as is.
                                if (imageText.length >= 3 && stq.length > imageText.length - 3) {
                                    stq = stq.substring(0, imageText.length - 3)
                                } else {
                                    stq = stq.substring(
                                        0,
                                        imageText.length - (imageText.length - stq.length)
                                    )
                                }
                            }
                            comment!!.setText(stq)
                            comment!!.setSelection(stq.length)
                        } else if (mCount <= 0) {
                            comment!!.setText(stq.trim { it <= ' ' })
                            comment!!.setSelection(mStart)
                        } else {

                            comment!!.setText(beforeString)
                            comment!!.setSelection(mStart + mBefore)
                        }
                        // Only insertions, not deletions, open the wizard's dialog when the limit
                        // is hit.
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

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeString = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mStart = start
                mBefore = before
                mCount = count
                val chw = s.toString()
                // Same leading-space trim as the other fields; the setText re-enters this watcher,
                // so the return skips nothing else.
                if (chw.isNotEmpty() && chw.startsWith(" ")) {
                    comment!!.setText(chw.trim { it <= ' ' })
                    return
                }
            }
        }

        comment!!.addTextChangedListener(commentTextWatcher)

        fax_num!!.addTextChangedListener(this)
        // A tap re-checks the number so its colour and label match its current validity.
        fax_num!!.setOnClickListener {
            fax_num!!.requestFocus()
            validation_number1()
        }
        // AutoCompleteTextView has already put the chosen suggestion's text into the box when this
        // runs, so that text is what gets stored in the shared cover data.
        fax_num!!.onItemClickListener =
            OnItemClickListener { parent, view, position, id ->
                val selectedItem = fax_num!!.text.toString()
                val cover_data = Cover_Wizard.getCover_data()

                cover_data.fax_num = selectedItem
            }


        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this

        // TextView keeps duplicate watchers, so removing before adding leaves exactly one
        // registration whichever branch runs; the listener returns false so the key is still
        // handled normally.
        fax_num!!.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            fax_num!!.removeTextChangedListener(this)
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                fax_num!!.addTextChangedListener(this)
            } else {
                fax_num!!.addTextChangedListener(this)
            }
            val cover_data = Cover_Wizard.getCover_data()
            cover_data.fax_num = fax_num!!.text.toString()

            // Mirrors the number into the wizard's area-code field on each key event.
            Cover_Wizard.areacode.setText(fax_num!!.text.toString())
            validation_number1()
            false
        })





        // Copies cover_data into the views and leaves the number focused with the cursor at the
        // end.
        refresh(false)

    }

    /**
     * Returns false so the click listener still runs; the touch x and y are each added twice, so a
     * touch at x 10 on a view starting at screen x 100 gives CX 10 + 100 + 10 = 120.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view === signature) {
            val location = IntArray(2)
            signature!!.getLocationOnScreen(location)
            CX = (motionEvent.x + location[0] + motionEvent.x).toInt()
            CY = (motionEvent.y + location[1] + motionEvent.y).toInt()
        } else if (view === logo) {
            val location = IntArray(2)
            logo!!.getLocationOnScreen(location)
            CX = (motionEvent.x + location[0] + motionEvent.x).toInt()
            CY = (motionEvent.y + location[1] + motionEvent.y).toInt()
        }
        return false
    }

    /**
     * The signature saved for the current record is preferred over the one saved for later; an
     * empty file counts as missing.
     */
    override fun onClick(view: View) {
        if (view === signature) {
            val saveSig = File(SaveSign_Later)
            val saveMain = File(Save_Main_signature_h)
            val signHandwritten = File(SaveSign_h)
            var bm_sign_daw: Bitmap? = null
            if (saveMain.exists() && saveMain.length() > 0) {
                bm_sign_daw = `fun`!!.DisplayImage(Save_Main_signature_h)
            } else if (signHandwritten.exists() && signHandwritten.length() > 0) {
                bm_sign_daw = `fun`!!.DisplayImage(SaveSign_h)
            }

            // Any non-white pixel means a signature has been drawn
            var add_sign = false
            // The image is flattened onto white first, so any pixel not equal to -1 (opaque white)
            // means ink is present.
            if (bm_sign_daw != null) {
                val bitmap = Companion.RemoveTransparentColor(bm_sign_daw)
                val pix = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pix, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                for (aPix in pix) if (aPix != -1) {
                    add_sign = true
                    break
                }
            }

            // With no record yet, a broadcast limited to this app's package by setPackage asks for
            // a record to be created.
            if (Fax.rec_id == 0L) {
                val intent = Intent()
                intent.action = "fax.app.update_number"
                intent.putExtra("for", "record")
                intent.setPackage(requireActivity().packageName)
                requireActivity().sendBroadcast(intent)
            }

            // With a drawn signature the editor opens at the touch point; otherwise the comment
            // box is focused and the keyboard shown.
            if (add_sign) {
                val i = Intent()
                i.setClassName("fax.app", "fax.app.Signature_new")
                i.putExtra("Fromsubview", true)
                i.putExtra("x", "" + CX)
                i.putExtra("y", "" + CY)

                callBackSign.launch(i)
            } else {
                comment!!.requestFocus()
                comment!!.setSelection(comment!!.text.length)
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
            }


        } else if (view === logo) {
            // A logo file together with the reset marker means the logo was cleared; the tap is
            // then only logged.
            val logoPath = File(logo_MainlogoSave)
            val resetLogo = File(logo_ResetPath)
            if (logoPath.exists() && resetLogo.exists()) {
                Utils.Loge("minimal2", "logo blank")
            } else {
                val i = Intent()
                i.setClassName("fax.app", "fax.app.Logo_new")
                i.putExtra("x", "" + CX)
                i.putExtra("y", "" + CY)
                i.putExtra("Fromsubview", true)
                callBackLogo.launch(i)
            }
        } else if (view === cntrycode) {
            // The old code is saved so the picker result can replace it inside the typed number.
            old_countrycode = Constant.CountryCode
            // The watcher is detached before the country picker opens and is attached again when
            // the picker is cancelled, or inside the countryArrayList check of the result branch,
            // so the rewrite of the number does not fire afterTextChanged on itself. If countryArrayList is null the watcher
            // stays detached.
            fax_num!!.removeTextChangedListener(this)
            val i = Intent(activity, Outbound_country_list_new::class.java)
            callBackCountryImage.launch(i)
        } else if (view === linearSpace) {

            comment!!.requestFocus()
            comment!!.setSelection(comment!!.text.length)
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * NEXT moves focus along fax_num, to, from, subject and comment, with the cursor at the end of
     * each, and returns true to consume the action; any other action returns false so the default
     * handling runs.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            try {
                if (v === fax_num) {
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
            } catch (e: Exception) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Kotlin evaluates the infix and before the comparison, so only the size bits are compared and
     * both large and xlarge screens count as tablets.
     */
    fun isTablet(): Boolean {
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Sets Constant.countryId to column 1 of the last matching row; with no match it keeps its old
     * value.
     */
    fun getId(countryName: String?) {
        db = DBAdapter(activity)
        db!!.open()
        val c13 = db!!.getId(countryName)
        var country_shortName: String?
        if (c13.moveToFirst()) {
            do {
                country_shortName = c13.getString(1)
                Constant.countryId = country_shortName
            } while (c13.moveToNext())
        }
        c13.close()
        db!!.close()
    }

    /**
     * Same handling as the three result launchers for request codes 100, 101 and 104; unlike
     * callBackCountryImage, a non-OK country result does nothing here.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == callback_sign) {
            update_sign()
        } else if (requestCode == callback_logo) {
            fill_logo(true)
        } else if (requestCode == callback_countryimage && resultCode == Activity.RESULT_OK) {
            try {
                bmpImg = countryFlag()
                cntrycode!!.setImageBitmap(bmpImg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            fax_num!!.requestFocus()
            fax_num!!.setOnFocusChangeListener(this)
            if (countryArrayList != null) {
                if (Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                    have = true
                } else {
                    have = false
                    sec = false
                }
                Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                // Swap the previous country code in the entered number for the newly chosen one
                var number: String
                if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    number = fax_num!!.text.toString()
                } else {
                    number = fax_num!!.text.toString()
                        .replace("[()-]+".toRegex(), "")
                        .replace(" ".toRegex(), "")
                    if (!number.startsWith("+")) {
                        number = "+$number"
                    }
                }
                val withoutCode = number.replaceFirst(Pattern.quote(old_countrycode).toRegex(), "")
                val formatted = Utils.home_formate(Constant.CountryCode + withoutCode, Constant.CountryCode)
                    .replace("\\+".toRegex(), "")
                fax_num!!.setText(formatted)
                fax_num!!.setSelection(fax_num!!.text.toString().length)
                fax_num!!.addTextChangedListener(this)
            }
        }
    }

    /**
     * A non-empty local country table is read at once; an empty one triggers a server request
     * whose answer reaches onTaskComplete; a null cursor does neither.
     */
    fun getoutboundcountry() {
        db = DBAdapter(activity)
        db!!.open()
        val countryDataNew_forcover = db!!.getCountryDataNew_forcover()
        if (countryDataNew_forcover != null) {
            if (countryDataNew_forcover.count > 0) {
                getcountryoutboundata()
            } else {
                val map = HashMap<String, String>()
                map["package_list"] = "0"
                Utils.Log("outbound/price_list", "Params", map.toString())
                // The parameters are sent as JSON, AES-encrypted by Utils, URL-encoded and posted
                // under the "data" key.
                val jsonObject = JSONObject(map as Map<*, *>)
                try {
                    val profile =
                        URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8")
                    val m = HashMap<String, String>()
                    m["data"] = profile!!
                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        "https://www.sendservice.example/live/api_v3/outbound/price_list",
                        m,
                        callback_getcountrydb
                    )
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        // The request is asynchronous, so the database closes before the reply arrives;
        // displaycountrylist opens its own adapter.
        db!!.close()
    }

    /**
     * Copies every field back into the shared cover data; the fax number is copied only when
     * Constant.coverOnOFF is 1.
     */
    fun getdata() {
        Cover_Wizard.cover_data.to = to!!.text.toString()
        if (Constant.coverOnOFF == 1) {
            Cover_Wizard.cover_data.fax_num = fax_num!!.text.toString()
        }
        Cover_Wizard.cover_data.from = from!!.text.toString()
        Cover_Wizard.cover_data.date = date!!.text.toString()
        Cover_Wizard.cover_data.subject = subject!!.text.toString()
        Cover_Wizard.cover_data.pages = pages!!.text.toString()
        Cover_Wizard.cover_data.comment = comment!!.text.toString()
        Cover_Wizard.cover_data.isCheck1 = radioButton1!!.isChecked
        Cover_Wizard.cover_data.isCheck2 = radioButton2!!.isChecked
        Cover_Wizard.cover_data.isCheck3 = radioButton3!!.isChecked
        Cover_Wizard.cover_data.isCheck4 = radioButton4!!.isChecked
    }

    /**
     * The number watcher is detached while the stored number is shown, so this copy does not
     * trigger detection or formatting; isToDropDown is set so an emptied number also clears "to".
     */
    fun refresh(isdelete: Boolean) {
        isToDropDown = true
        to!!.setText(Cover_Wizard.cover_data!!.to)

        fax_num!!.removeTextChangedListener(this)
        // Example: a stored "+14155550100" is saved back as "14155550100" and shown as
        // formate_numberTemp("+14155550100").
        val num = Cover_Wizard.cover_data!!.fax_num.replaceFirst(
            "\\+".toRegex(),
            ""
        )
        Cover_Wizard.cover_data!!.fax_num = num
        fax_num!!.setText(Utils.formate_numberTemp("+" + Cover_Wizard.cover_data!!.fax_num))
        fax_num!!.setSelection(fax_num!!.text.toString().length)
        fax_num!!.addTextChangedListener(this)

        from!!.setText(Cover_Wizard.cover_data!!.from)
        date!!.text = Cover_Wizard.cover_data!!.date
        subject!!.setText(Cover_Wizard.cover_data!!.subject)
        // An empty page count defaults to "1"; a non-numeric value would make toInt throw below.
        if (TextUtils.isEmpty(Cover_Wizard.cover_data!!.pages)) {
            Cover_Wizard.cover_data!!.pages = "1"
        }
        pages!!.text = Cover_Wizard.cover_data!!.pages
        comment!!.setText(Cover_Wizard.cover_data!!.comment)
        radioButton1!!.isChecked = Cover_Wizard.cover_data!!.isCheck1
        radioButton2!!.isChecked = Cover_Wizard.cover_data!!.isCheck2
        radioButton3!!.isChecked = Cover_Wizard.cover_data!!.isCheck3
        radioButton4!!.isChecked = Cover_Wizard.cover_data!!.isCheck4
        // Exactly 1 page uses the singular label, and every other count uses the plural one.
        if (pages!!.text.length > 0) {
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
        // After a delete the number loses focus; otherwise it takes focus with the cursor at the
        // end.
        if (!isdelete) {
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            fax_num!!.setSelection(fax_num!!.text.toString().length)
        } else {
            fax_num!!.setSelection(fax_num!!.text.toString().length)
            fax_num!!.clearFocus()
        }
    }

    fun setAlpha(v: Float) {
        if (mTempCard != null)
            mTempCard!!.alpha = v
    }

    /**
     * Shows the error text, turns both underlines red and focuses the number box.
     */
    fun setError() {
        fax_num!!.requestFocus()
        txterror!!.visibility = View.VISIBLE
        imgView!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        imgView1!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
        txtfocus!!.alpha = 1f
    }

    /**
     * The visibility flag lives in the companion object, so the latest call from any instance
     * decides whether afterTextChanged runs country detection.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        minimal_temp5.m_iAmVisible = isVisibleToUser
    }

    /**
     * Same page default and label rule as refresh; the count must parse as an integer.
     */
    fun update_page() {

        if (TextUtils.isEmpty(Cover_Wizard.cover_data!!.pages)) {
            Cover_Wizard.cover_data!!.pages = "1"
        }
        pages!!.text = Cover_Wizard.cover_data!!.pages
        if (pages!!.text.toString().toInt() == 1) {
            txtPages!!.text = resources.getString(R.string.Page)
        } else {
            txtPages!!.text = resources.getString(R.string.Pages)
        }
    }

    /**
     * File objects are created on the calling thread, decoding runs in the background and the
     * image is set on the UI thread; if neither file exists, sign_exist keeps its previous bitmap.
     */
    fun update_sign() {
        Save_Main_signature_h = ""
        Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"

        object : AsyncTask<Void, Void, Void>() {
            var later_sign = File(SaveSign_h)
            var edit_sign = File(Save_Main_signature_h)
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                signature!!.setImageBitmap(sign_exist)
            }

            // The edited signature takes precedence over the one saved for later
            override fun doInBackground(vararg params: Void?): Void? {

                if (edit_sign.exists() && edit_sign.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(Save_Main_signature_h)
                } else {
                    if (later_sign.exists() && later_sign.length() > 0) {
                        sign_exist = `fun`!!.DisplayImage(SaveSign_h)
                    }
                }
                return null
            }
        }.execute()
    }

    /**
     * opt chooses what onPostExecute shows. Example: logo.png exists, there is no reset marker,
     * isNew is false and Fax.rec_id is 0, which gives opt 3 and the default logo. isAdded guards
     * the resource lookups in case the fragment was detached meanwhile.
     */
    fun fill_logo(isNew: Boolean) {

        object : AsyncTask<Void, Void, Void>() {
            // 1: plain background, 2: saved logo, 3: default logo
            var opt: Int = 0
            var logo_mainfile = File(logo_MainlogoSave)
            var logo_ResetFile: File? = File(logo_ResetPath)
            override fun onPostExecute(aVoid: Void?) {

                super.onPostExecute(aVoid)
                if (isAdded()) {
                    if (opt == 1) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.plain_bg))
                    } else if (opt == 2) {
                        logo!!.setImageBitmap(logo_exist)
                    } else if (opt == 3) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.logo_new))
                    }
                }
            }

            override fun doInBackground(vararg params: Void?): Void? {
                if (logo_mainfile.exists() && logo_ResetFile != null && logo_ResetFile!!.exists()) {
                    opt = 1
                } else if (isNew && logo_mainfile.exists()) {
                    opt = 2
                    logo_exist = `fun`!!.DisplayImage(logo_MainlogoSave)
                } else if (logo_mainfile.exists() && logo_mainfile.length() > 0 && Fax.rec_id.toInt() != 0) {
                    opt = 2
                    logo_exist = `fun`!!.DisplayImage(logo_MainlogoSave)
                } else {
                    opt = 3
                }
                return null
            }
        }.execute()
    }

    /**
     * Captures the state onTextChanged and afterTextChanged need: edit start, inserted count,
     * previous text and whether that text was already a valid number.
     */
    public override fun beforeTextChanged(
        charSequence: CharSequence, start: Int, count: Int,
        after: Int
    ) {

        mStartNumber = start
        isValidNumber = false
        mAfter = after
        beforeNumber = charSequence.toString()
        // Both checks are true exactly when the previous text is non-empty, so validity is
        // computed only then.
        if (charSequence.toString().length != 0 || !charSequence.toString().equals(
                "",
                ignoreCase = true
            )
        ) {
            isValidNumber = isValidNumber(charSequence.toString())
        }


        // An edit at offset 0 that inserts nothing, such as deleting a leading range or clearing
        // the box, resets the stored number and the area-code field.
        if (start == 0 && after == 0) {
            Cover_Wizard.cover_data!!.fax_num = ""
            Cover_Wizard.areacode!!.setText("")
        }

        // Lets the next validation that finds a valid number start the wizard's animation once;
        // both validation methods reset it.
        Constant.isShowShimmer = true

        // The unfiltered contact list reloads before every edit; afterTextChanged then restarts
        // the loader with the typed text unless it returns early.
        getContactList("", true)

        flag = false
        if (charSequence.toString().equals("", ignoreCase = true)) {
            number = Cover_Wizard.cover_data!!.fax_num
            flag = true
        } else {
            number = charSequence.toString()
        }
    }

    /**
     * The parameter names differ from the TextWatcher contract: `count` here receives the replaced
     * length and `after` the inserted length.
     */
    public override fun onTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        if (charSequence.length == 0 && isDropSelected) isDropSelected = false

        // Runs when the previous text was not a valid number or when the edit inserted nothing.
        if (!isValidNumber || mAfter == 0) {
            text_count = charSequence.length

            // Formatting characters are not counted as digits
            for (i in start until charSequence.length) {

                // Example: "1 (212)" with start 0 has length 7, minus one space and two
                // parentheses, giving 4.
                if (charSequence[i] == '-' || charSequence[i] == '(' || charSequence[i] == ' ' || charSequence[i] == ')') {
                    text_count -= 1
                }
            }
            Utils.Loge(
                "char",
                "after " + after + "start " + start + "count " + count + "text_count " + text_count + "Count " + count
            )
            try {
                // Because both strings start with "+", the region "US" is not used; formatting
                // happens when the national digits changed, so deleting only a ")" keeps format
                // false unless the box was empty before. A parse failure leaves format at its
                // previous value.
                if (isDropSelected) {
                    format = true
                } else {
                    format =
                        (pnu!!.parse("+" + number, "US").nationalNumber != pnu!!.parse(
                            "+$charSequence",
                            "US"
                        ).nationalNumber)

                    if (flag) {
                        format = true
                    }
                }
            } catch (e: NumberParseException) {
                e.printStackTrace()
            }

        }
    }

    // Reformats the entered fax number, detects its country code, updates the
    // area code field and the flag, and restores the cursor position.
    override fun afterTextChanged(s: Editable) {
        // Emptying the number also clears "to" while it still holds the name that refresh filled
        // in.
        if (s.toString().isEmpty()) {
            if (to?.text.toString().isNotEmpty() && isToDropDown) to?.setText("")
        }
        try {
            ApplicationController.adjustSDKTrackEvent(Constant.manually_enters_the_fax_number)
            // The watcher is detached so the setText below does not recurse; every exit path,
            // including the early return and the catch, adds it back.
            fax_num!!.removeTextChangedListener(this)
            var cpnumber = s.toString()
            // An insertion into an already valid number is not reformatted: more than 5 inserted
            // characters put the cursor at the end, fewer put it at the edit start.
            if (isValidNumber && mAfter != 0) {
                if (beforeNumber != null) {
                    if (mAfter > 5) {
                        fax_num!!.setSelection(fax_num!!.text.toString().length)
                    } else fax_num!!.setSelection(mStartNumber)
                }
                fax_num!!.addTextChangedListener(this)
                return
            } else {
                // Restarts contact suggestions filtered by the typed text.
                getContactList(cpnumber.toString(), true)
            }

            // Country detection needs the fragment visible and the country lists loaded; otherwise
            // only the cursor and "+" handling below run.
            if (m_iAmVisible && countryArrayList != null && countrycodelist != null)
            {
                // Example: "44 (20) 7946-0000" loses parentheses, hyphens and spaces to become
                // "442079460000", which then becomes "+442079460000".
                val y = cpnumber
                    .replace("[()-]*".toRegex(), "").replace(" ".toRegex(), "")
                cpnumber = if (y.startsWith("+")) y else "+$y"

                // Every prefix of up to 8 characters is a candidate country code
                val code = ArrayList<String>()
                // Example: "+44207" has length 6, giving "+4", "+44", "+442", "+4420" and
                // "+44207"; lengths 8 and up give the seven prefixes of length 2 to 8, and lengths
                // 0 and 1 give none.
                when (cpnumber.length) {
                    0, 1 -> {}
                    2 -> {
                        code.add(0, cpnumber.substring(0, 2))
                    }
                    3 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                    }
                    4 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                        code.add(2, cpnumber.substring(0, 4))
                    }
                    5 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                        code.add(2, cpnumber.substring(0, 4))
                        code.add(3, cpnumber.substring(0, 5))
                    }
                    6 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                        code.add(2, cpnumber.substring(0, 4))
                        code.add(3, cpnumber.substring(0, 5))
                        code.add(4, cpnumber.substring(0, 6))
                    }
                    7 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                        code.add(2, cpnumber.substring(0, 4))
                        code.add(3, cpnumber.substring(0, 5))
                        code.add(4, cpnumber.substring(0, 6))
                        code.add(5, cpnumber.substring(0, 7))
                    }
                    8 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                        code.add(2, cpnumber.substring(0, 4))
                        code.add(3, cpnumber.substring(0, 5))
                        code.add(4, cpnumber.substring(0, 6))
                        code.add(5, cpnumber.substring(0, 7))
                        code.add(6, cpnumber.substring(0, 8))
                    }
                    else -> {
                        if (cpnumber.length > 7) {
                            code.add(0, cpnumber.substring(0, 2))
                            code.add(1, cpnumber.substring(0, 3))
                            code.add(2, cpnumber.substring(0, 4))
                            code.add(3, cpnumber.substring(0, 5))
                            code.add(4, cpnumber.substring(0, 6))
                            code.add(5, cpnumber.substring(0, 7))
                            code.add(6, cpnumber.substring(0, 8))
                        }
                    }
                }
                // 5001 marks no match; each later matching prefix overwrites index, so the longest
                // listed prefix wins, for example "+1868" over "+1" when both are listed.
                var index = 5001
                for (i in 0 until code.size) {
                    if (countrycodelist!!.contains(code[i])) {
                        // Right after Cocos & Christmas Islands was picked, the last entry with
                        // that name is chosen, and sec stays set so later +61 numbers keep that
                        // choice.
                        if (Constant.CountryName.equals("Cocos & Christmas Islands", true) && have) {
                            for (j in 0 until countryArrayList!!.size) if (countryArrayList!![j].countryname.equals("Cocos & Christmas Islands", true)) {
                                sec = true
                                have = false
                                index = j
                            }
                        } else if (code[i].equals("+61", true)) {
                            for (j in 0 until countryArrayList!!.size) {
                                if (sec) {
                                    if (!countryArrayList!![j].countryname.equals("Cocos & Christmas Islands", true)) continue
                                } else if (!countryArrayList!![j].countryname.equals("Australia", true)) continue
                                index = j
                            }
                        }
                        else if (Constant.country_pos != -1 && countrycodelist!![Constant.country_pos] == code[i]) index = Constant.country_pos
                        else index = countrycodelist!!.indexOf(code[i])
                    }
                }
                if (index != 5001) {
                    code.clear()
                    val country = countryArrayList!![index]
                    val CountryCode = country.code
                    // The flag, name, id and code change only when the number starts with the
                    // chosen entry's code; the area-code update is broadcast only to this app's
                    // package.
                    if (cpnumber.startsWith(CountryCode)) {
                        Constant.CountryName = country.countryname
                        getId(Constant.CountryName)
                        Constant.CountryCode = country.code

                        bmpImg = countryFlag()
                        cntrycode!!.setImageBitmap(bmpImg)

                        val broadCastIntent = Intent()
                        broadCastIntent.action = "fax.app.update_number"
                        broadCastIntent.putExtra("for", "areacode")
                        requireActivity().sendBroadcast(broadCastIntent.setPackage(requireActivity().packageName))

                        // After formatting, one leading "-" and one "+" are removed, and a
                        // dangling "-", ") " or " (" at the end is dropped, so "212-" becomes
                        // "212".
                        if (format) {
                            cpnumber = Utils.home_formate(cpnumber, Constant.CountryCode)
                            if (cpnumber.startsWith("-")) cpnumber = cpnumber.replaceFirst(Pattern.quote("-").toRegex(), "")
                            if (cpnumber.startsWith("+")) cpnumber = cpnumber.replaceFirst(Pattern.quote("+").toRegex(), "")
                            if (cpnumber.endsWith("-") || cpnumber.endsWith(") ") || cpnumber.endsWith(" (")) {
                                if (cpnumber.endsWith("-")) cpnumber = StringUtils.removeEnd(cpnumber, "-")
                                if (cpnumber.endsWith(") ")) cpnumber = StringUtils.removeEnd(cpnumber, ") ")
                                if (cpnumber.endsWith(" (")) cpnumber = StringUtils.removeEnd(cpnumber, " (")
                            }
                        }
                    }
                } else {
                    // With no known prefix the stored country code is cleared before any
                    // formatting.
                    Constant.CountryCode = ""
                    if (format) {
                        cpnumber = Utils.home_formate(cpnumber, Constant.CountryCode)
                        if (cpnumber.startsWith("-")) cpnumber = cpnumber.replaceFirst(Pattern.quote("-").toRegex(), "")
                        if (cpnumber.startsWith("+")) cpnumber = cpnumber.replaceFirst(Pattern.quote("+").toRegex(), "")
                        if (cpnumber.endsWith("-") || cpnumber.endsWith(") ") || cpnumber.endsWith(" (")) {
                            if (cpnumber.endsWith("-")) cpnumber = StringUtils.removeEnd(cpnumber, "-")
                            if (cpnumber.endsWith(") ")) cpnumber = StringUtils.removeEnd(cpnumber, ") ")
                            if (cpnumber.endsWith(" (")) cpnumber = StringUtils.removeEnd(cpnumber, " (")
                        }
                    }
                }
            }
            if (cpnumber.startsWith("+")) cpnumber = cpnumber.replaceFirst("\\+".toRegex(), "")
            // Shifts the cursor by the number of formatting characters added; for example,
            // selectionEnd 5 with a new length of 8 against a text_count of 6 gives 7.
            var selection = fax_num!!.selectionEnd + (cpnumber.length - text_count)
            fax_num!!.setText(cpnumber.trim { it <= ' ' })
            Cover_Wizard.areacode.setText(cpnumber.trim { it <= ' ' })
            // After an empty box the cursor goes to the end; a position past the new text throws,
            // and the catch below then moves it to the end.
            if (selection > 0) if (flag) {
                selection = cpnumber.trim { it <= ' ' }.length
                fax_num!!.setSelection(selection)
            } else fax_num!!.setSelection(selection) else if (fax_num!!.selectionEnd == 0 && cpnumber.trim { it <= ' ' }.isNotEmpty()) {
                selection = cpnumber.trim { it <= ' ' }.length
                fax_num!!.setSelection(selection)
            } else fax_num!!.setSelection(fax_num!!.selectionEnd)
            // Resets the count to the full formatted length for the next edit.
            text_count = cpnumber.length
            fax_num!!.addTextChangedListener(this)
            validation_number()
        } catch (e: Exception) {
            fax_num!!.setSelection(fax_num!!.text.length)
            e.printStackTrace()
            validation_number()
            fax_num!!.addTextChangedListener(this)
        }
    }

    /**
     * The number is parsed with a leading "+", so its own country code decides the region; a parse
     * error returns false.
     */
    private fun isValidNumber(currentnumber: String): Boolean {
        var isValid = false
        var phoneUtil: PhoneNumberUtil
        var swissNumberProto: Phonenumber.PhoneNumber? = null
        try {
            phoneUtil = pnu!!
            swissNumberProto = phoneUtil.parse("+$currentnumber", "US")
            if (swissNumberProto != null)
                isValid = pnu!!.isValidNumber(swissNumberProto)
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }

        return isValid

    }

    /**
     * A valid number turns black with green lines and may start the wizard animation once; an
     * invalid one turns grey. The label at the end is visible exactly when the box has text, and
     * the animation flag is always cleared.
     */
    private fun validation_number() {
        var phoneUtil: PhoneNumberUtil
        var swissNumberProto: Phonenumber.PhoneNumber?

        try {

            phoneUtil = pnu!!
            swissNumberProto = phoneUtil.parse("+" + fax_num!!.text, "US")

            val numbr: String = fax_num!!.text.toString()
            if (swissNumberProto != null && pnu!!.isValidNumber(swissNumberProto)) {
                fax_num!!.setTextColor(Color.BLACK)
                plus!!.setTextColor(Color.BLACK)
                if (Constant.isShowShimmer) {
                    val activty = activity as Cover_Wizard
                    activty.startanim()
                }
                txterror!!.setVisibility(View.GONE)
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.setAlpha(1f)
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.setVisibility(View.VISIBLE)
                    } else {
                        txtfocus!!.setVisibility(View.INVISIBLE)
                    }
                } else {
                    txtfocus!!.setVisibility(View.INVISIBLE)
                }
            }
            if (numbr.equals("", ignoreCase = true)) {
                txtfocus!!.setVisibility(View.INVISIBLE)
            } else {
                txtfocus!!.setVisibility(View.VISIBLE)
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            if (fax_num != null) {
                if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    txtfocus!!.setVisibility(View.VISIBLE)
                } else {
                    txtfocus!!.setVisibility(View.INVISIBLE)
                }
            } else {
                txtfocus!!.setVisibility(View.INVISIBLE)
            }
        }

        Constant.isShowShimmer = false
    }

    /**
     * Same validity colouring as validation_number, but the label is made visible in every case
     * and an empty box loses its hint; the error text is hidden only for a valid number.
     */
    private fun validation_number1() {
        var numbr = ""
        var swissNumberProto: Phonenumber.PhoneNumber?

        try {
            val fullNumber = "+" + fax_num!!.text
            numbr = fax_num!!.text.toString()
            swissNumberProto = pnu!!.parse(fullNumber, "US")
            if (swissNumberProto != null && pnu!!.isValidNumber(swissNumberProto)) {
                fax_num!!.setTextColor(Color.BLACK)
                plus!!.setTextColor(Color.BLACK)
                if (Constant.isShowShimmer) {
                    val activty = activity as Cover_Wizard
                    activty.startanim()
                }
                txterror!!.setVisibility(View.GONE)
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.setAlpha(1f)
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
            }
            if (numbr.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                txtfocus!!.setVisibility(View.VISIBLE)
                fax_num!!.hint = ""
            } else {
                txtfocus!!.setVisibility(View.VISIBLE)
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            if (numbr.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                txtfocus!!.setVisibility(View.VISIBLE)
                fax_num!!.hint = ""
            } else {
                txtfocus!!.setVisibility(View.VISIBLE)
            }
        }

        Constant.isShowShimmer = false
    }

    /**
     * Expects JSON whose "data" value is URL-encoded encrypted text; it is decoded and decrypted,
     * the raw response is used if unwrapping fails, and the result is stored by
     * displaycountrylist. Empty responses are ignored.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        if (int_task_type == callback_getcountrydb) {
            if (StringUtils.isNotEmpty(response)) {
                var aes: String? = null
                try {
                    val jsonObject = JSONObject(response.trim { it <= ' ' })
                    val data = jsonObject.getString("data")
                    aes = URLDecoder.decode(data, "utf-8")
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                // Falls back to the raw response when it could not be unwrapped
                var decriptdata: String? = aes ?: response

                try {
                    if (aes != null)
                        decriptdata = Utils.aes256Decription(aes)
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()

                }
                Utils.Loge("Outbound_country", "Outbound_country" + decriptdata)
                displaycountrylist().execute(decriptdata)
            }
        }
    }

    fun updateCodeimage() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
    }

    /**
     * When no number is stored yet, the current country code without "+" is prefilled, so "+44"
     * gives "44".
     */
    fun updateCodeimagefirst() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
        if (Cover_Wizard.cover_data.fax_num.equals("", ignoreCase = true)) {
            val code = Constant.CountryCode!!.replaceFirst("\\+".toRegex(), "")
            Cover_Wizard.cover_data.fax_num = code
            fax_num!!.setText(code)
        }
    }

    /**
     * A date containing "2017" is replaced with the stored date, and the current date is computed
     * if that is still empty or still contains "2017".
     */
    override fun onResume() {
        super.onResume()
        if (date!!.text.toString().contains("2017")) {
            date!!.setText(Cover_Wizard.cover_data.date)
            if (date!!.text.toString().equals("", ignoreCase = true) || date!!.text.toString().contains("2017"))
                getDate()
        }
    }

    // Setting current date for cover
    private fun getDate() {
        // Builds both date strings from the GMT text of the adjusted date, whose parts are day,
        // month name, four-digit year and time; the year is cut to two digits and prefixed with
        // "20".
        try {
            val currentDate = Date()
            val dateFunction = DateFunction(activity as Context?)
            val newDate = dateFunction.retdate(1, currentDate)
            // Date.month counts from zero, so 1 is added before chkMonth.
            val month = dateFunction.chkMonth(newDate.month + 1)
            val strDate = newDate.toGMTString()
            val splitArr = strDate.split(" ").toTypedArray()
            val date = dateFunction.chkDate(splitArr[0])
            val currentDateLastTwo = splitArr[2].substring(2)

            // Format 'MM/dd/yyyy'
            Fax.CurrentDateTemp = "$month/$date/20$currentDateLastTwo"

            // Format 'yyyy-MM-dd'
            val currentDateLastTwo1 = splitArr[2].substring(2)
            Fax.CurrentDate = "20$currentDateLastTwo1-$month-$date"


            Cover_Wizard.cover_data.date = Fax.CurrentDateTemp
            this.date!!.text = Cover_Wizard.cover_data.date
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Focus gives green lines with the label always visible and the hint removed; losing focus
     * greys them at half opacity, hides the label when the box is empty and restores the hint.
     * Exceptions are ignored.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        try {
            if (hasFocus) {
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1f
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
                fax_num!!.hint = ""
            } else {
                imgView!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.setTextColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.alpha = 0.5f // 50% transparent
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

                fax_num!!.hint = resources.getString(R.string.inline_recipient_number)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Rebuilds the three parallel lists from column 0 (name) and column 1 (code) of the local
     * table; the shared Constant.countrynamelist is refilled only when its size differs from the
     * row count.
     */
    fun getcountryoutboundata() {
        countryArrayList = ArrayList()
        countrycodelist = ArrayList()
        countrynamelist = ArrayList()
        db = DBAdapter(activity as Context?)
        db!!.open()
        val cursor = db!!.countryDataNew_forcover
        var first = false
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                if (Constant.countrynamelist.size != cursor.count) {
                    first = true
                    Constant.countrynamelist.clear()
                }
                do {
                    val country = Country()
                    country.countryname = cursor.getString(0).toString()
                    country.code = cursor.getString(1).toString()
                    countrycodelist!!.add(country.code)
                    countryArrayList!!.add(country)
                    countrynamelist!!.add(country.countryname)
                    if (first) {
                        Constant.countrynamelist.add(cursor.getString(0).toString())
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        db!!.close()
    }

    /**
     * Loads the asset named after Constant.CountryName; if that file is missing, known variants
     * map to a shared flag and the rest get no_flag.png. Other errors leave the stream null. The
     * result is also stored in bmpImg.
     */
    fun countryFlag(): Bitmap? {
        Utils.Loge("countryFlag", "countryFlag " + Constant.CountryName + " " + Constant.CountryCode)
        var ims: InputStream? = null
        try {
            ims = resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (e: FileNotFoundException) {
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
                } else if (Constant.CountryName.equals("Sao Tome and Príncipe", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/Sao Tome and Principe.png")
                } else if (Constant.CountryName.equals("Spain - Cellular", ignoreCase = true) || Constant.CountryName.equals("Spanish Non-Geographical Number", ignoreCase = true)
                        || Constant.CountryName.equals("Spanish Shared Cost Number", ignoreCase = true)) {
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
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        bmpImg = BitmapFactory.decodeStream(ims)
        return bmpImg
    }

    /**
     * Parentheses, hyphens, spaces and "+" are removed so the query matches the digit-only column
     * built in onCreateLoader; without READ_CONTACTS nothing is loaded.
     */
    fun getContactList(query: String, serach_with_number: Boolean) {
        var query = query
        query = query.replace("[()\\-]".toRegex(), "")
        query = query.replace(" ".toRegex(), "")
        query = query.replace("\\+".toRegex(), "")


        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // restartLoader with id 0 replaces any pending query, so only the latest text's
            // results reach onLoadFinished.
            requireActivity().loaderManager.destroyLoader(0)
            val bundle = Bundle()
            bundle.putString("query", query)
            bundle.putBoolean("serach_with_number", serach_with_number)
            // Start the loader.
            loaderManager.restartLoader(
                0, bundle,
                ContactablesLoaderCallbacks()
            )
        }
    }

    /**
     * Code 11 comes from the contact button and opens the list once granted; a denial shows the
     * explanation dialog. Code 3 only reloads suggestions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            3 -> if (grantResults!!.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
            }
            11 -> if (grantResults!!.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
                showContactList()
            } else {
                PermissionDialog.showStorageExplainationDialog(resources.getString(R.string.permission_descContact_new), requireContext())
            }
        }
    }

    /**
     * Reads every phone row on the calling thread, sorted by display name; a null cursor or a null
     * name or number throws because of the non-null assertions.
     */
    fun showContactList() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.custom_contact_list)
        editsearch = dialog.findViewById(R.id.search)
        noResultFound = dialog.findViewById(R.id.noResultFound)
        listView = dialog.findViewById<View>(R.id.listView) as ListView
        contactModelArrayList = arrayListOf<ContactModel>()
        val phones: Cursor = requireActivity().contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null,
            null,
            null,
            "display_name ASC"
        )!!
        while (phones.moveToNext()) {
            val name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            val phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            val contactModel = ContactModel()
            contactModel.names = name!!
            contactModel.numbers = phoneNumber!!
            contactModelArrayList!!.add(contactModel)
        }
        phones.close()
        if (contactModelArrayList!!.size > 0) {
            listView!!.visibility = View.VISIBLE
            noResultFound!!.visibility = View.GONE
        } else {
            listView!!.visibility = View.GONE
            noResultFound!!.visibility = View.VISIBLE
        }
        customAdapter = CustomContactAdapter(requireActivity(), contactModelArrayList as ArrayList<ContactModel>, listView, noResultFound)
        listView!!.adapter = customAdapter
        // Picking a row sets isDropSelected before fax_num.setText, so the number watcher
        // reformats the chosen number.
        listView!!.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, i, l ->
                saveShowContact(false)
                isDropSelected = true
                dialog.dismiss()
                fax_num!!.setText(contactModelArrayList!![i].number)
                to!!.setText(contactModelArrayList!![i].name)
            }

        editsearch!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(arg0: Editable) {
                // Search text is lower-cased with the default locale before being passed to the
                // adapter's filter.
                val text = editsearch!!.text.toString().lowercase(Locale.getDefault())
                customAdapter!!.filter(text)
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }
        })

        Log.e(TAG, "showContactList: ${sp.getBoolean(Constant.isDialogShown, false)}")
        // The dialog appears only while the flag is false and sets it true first, so a second call
        // shows nothing until the flag is cleared.
        if (!sp.getBoolean(Constant.isDialogShown, false)){
            saveShowContact(true)
            dialog.show()
        }

    }

    /**
     * commit writes synchronously, so the next read in showContactList sees the new value.
     */
    fun saveShowContact(value: Boolean) {
        Log.e(TAG, "saveShowContact: $value")
        val editor = sp.edit()
        editor.putBoolean(Constant.isDialogShown, value)
        editor.commit()
        Log.e(TAG, "saveShowContact: 541564 ${sp.getBoolean(Constant.isDialogShown, false)}")
    }

    /**
     * Comma-separated list from the "Recent" preferences; its entries are either contact IDs or
     * "num_" followed by a number.
     */
    val recent: String?
        get() {
            val sharedPreferences = requireActivity().getSharedPreferences("Recent", 0)
            return sharedPreferences.getString("RecentID", "")
        }

    fun setNumberFocus(){
        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this@minimal_temp5
        fax_num!!.setSelection(fax_num!!.text.toString().length)
    }

    /**
     * The database opens on the UI thread, rows are inserted in the background, then the adapter
     * closes and the in-memory lists are rebuilt.
     */
    inner class displaycountrylist : AsyncTask<String, Void, Void>() {
        var dbAdapter: DBAdapter?=null

        override fun onPreExecute() {
            super.onPreExecute()
            dbAdapter = DBAdapter(activity)
            dbAdapter!!.open()

        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            dbAdapter!!.close()

            dbAdapter=null

            getcountryoutboundata()
        }

        override fun doInBackground(vararg response: String): Void? {
            // Stores the country list from the response in the local database.
            try {
                val obj = JSONObject(response[0])
                val status = obj.getInt("status")
                // Only status 1 is stored; each prefix gets a "+", unit_price goes into the id
                // column and the description stays empty.
                if (status == 1) {
                    val array = obj.getJSONArray("data")
                    for (i in 0 until array.length()) {
                        val c = array.getJSONObject(i)
                        val countryId = c.getString("country_id")
                        val countryName = c.getString("country_name")
                        val countryprefix = c.getString("country_prefix")
                        val countryabbreviatio = c.getString("country_abbreviation")
                        val outboundid = c.getString("unit_price")
                        val outbounddesc=""

                        val unitPrice =c.getString("price")
                        dbAdapter!!.addCountry(countryId,
                            "+" + countryprefix,
                            countryName,
                            countryabbreviatio,
                            outboundid,outbounddesc,
                            unitPrice)


                    }
                }
            } catch (e: JSONException) {
                // A JSON error mid-array keeps the rows already inserted, and the lists are still
                // rebuilt in onPostExecute.
                e.printStackTrace()

            }

            return null
        }
    }

    /**
     * Contact-suggestion loader for the number drop-down; query is kept so onLoadFinished can
     * filter recent numbers by it.
     */
    inner class ContactablesLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        var query: String? = ""
        override fun onCreateLoader(loaderIndex: Int, args: Bundle?): Loader<Cursor> {
            query = args!!.getString("query")
            val baseUri: Uri
            // A non-empty query searched by name uses the provider's filter URI; otherwise all
            // phone rows are queried and narrowed by the selection below.
            baseUri = if (query != "" && (!args.getBoolean("serach_with_number", true))) Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                query
            ) else Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "")
            // For a number search, spaces, parentheses and hyphens are removed from the stored
            // number before LIKE %query%, so "2125" matches "(212) 555-…"; an empty query keeps
            // every row with a phone number.
            val selection =
                if (query != "" && args.getBoolean("serach_with_number", true)) "has_phone_number = 1 and REPLACE(REPLACE(REPLACE(REPLACE(data1, ' ', ''),'(', ''),')', ''),'-', '') like ?" else "has_phone_number = 1"
            val selectionArgs: Array<String>? =
                if (query != "" && args.getBoolean("serach_with_number", true)) arrayOf("%" + query + "%") else null
            val projection =
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
                )
            val cursorLoader = CursorLoader(
                activity!!,
                baseUri,
                projection,
                selection,
                selectionArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " DESC, " + ContactsContract.CommonDataKinds.Phone._ID + " ASC"
            )
            return cursorLoader
        }

        /**
         * Builds the drop-down list: a RECENT header with recent entries, then a CONTACTS header
         * with every loaded contact in HashMap order, so recent contacts also appear again in the
         * second section.
         */
        override fun onLoadFinished(arg0: Loader<Cursor>, cursor: Cursor?) {
            var allContacts: ArrayList<Contact>? = null
            if (cursor != null) {
                try {
                    // An empty result while the number box is unfocused shows only recent "num_"
                    // entries that contain the query.
                    if (cursor.getCount() == 0 && !fax_num!!.isFocused()) {
                        val contactsMap: HashMap<String, Contact> =
                            HashMap<String, Contact>()
                        allContacts = ArrayList()
                        val recents = recent!!

                        val recentArray: List<String> = recents.split(",")
                        // Recent entries are walked from last to first; a saved name from
                        // Constant.number_recents replaces the bare number when there is one.
                        for (i in recentArray.size - 1 downTo 0) {
                            if (recentArray[i].startsWith("num_")) {
                                val recentArr: List<String> = recentArray[i].split("_")

                                if (recentArr[1].contains(query!!)) {
                                    if (allContacts.size == 0) {
                                        val contact = Contact()
                                        contact.HeaderText = "RECENT"
                                        allContacts.add(contact)
                                    }
                                    val contact = Contact()
                                    if ( Constant.number_recents.containsKey(recentArr.get(1)))
                                        contact.ContactName = Constant.number_recents.get(recentArr.get(1))
                                    else
                                        contact.ContactName = recentArr.get(1)
                                    contact.ContactNumber = recentArr.get(1)
                                    allContacts.add(contact)
                                }
                            }
                        }
                    } else {
                        val contactsMap: HashMap<String, Contact> =
                            HashMap<String, Contact>()
                        allContacts = ArrayList()
                        val random = Random()
                        if (cursor.moveToFirst()) {
                            do {
                                // Random suffix keeps duplicate keys from replacing earlier contacts
                                val check = random.nextInt(101)
                                val contact = Contact()
                                // Column 0 is _ID in the projection, and that value serves as the
                                // contact ID and map key, so each row has its own.
                                contact.ID = cursor.getString(0)
                                contact.ContactName = cursor.getString(2)
                                contact.ContactNumber =
                                    cursor.getString(
                                        cursor.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Phone.NUMBER
                                        )
                                    )
                                contact.ContactImageUri = cursor.getString(1)
                                contact.TimeStamp =
                                    cursor.getString(
                                        cursor.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP
                                        )
                                    )
                                // The same column 0 value is the key whether it is read from
                                // contact.ID or again from the cursor.
                                if (contactsMap.containsKey(contact.ID)) {
                                    contactsMap.put(contact.ID + "_" + check, contact)
                                } else {
                                    val id = cursor.getString(0)
                                    contactsMap.put(id, contact)
                                }
                            } while (cursor!!.moveToNext())
                        }
                        val recents     = recent!!

                        val recentArray: List<String> = recents.split(",")
                        for (i in recentArray.size - 1 downTo 0) {
                            // A recent entry equal to a loaded contact's key lists that contact;
                            // otherwise a matching "num_" entry is listed as a bare number.
                            if (contactsMap.containsKey(recentArray.get(i))) {
                                if (allContacts.size == 0) {
                                    val contact = Contact()
                                    contact.HeaderText = "RECENT"
                                    allContacts.add(contact)
                                }
                                val contact = contactsMap.get(recentArray.get(i))
                                allContacts.add(contact!!)
                            } else if (recentArray.get(i).startsWith("num_")) {
                                val recentArr: List<String> = recentArray[i].split("_")

                                if (recentArr[1].contains(query!!)) {
                                    if (allContacts.size == 0) {
                                        val contact = Contact()
                                        contact.HeaderText = "RECENT"
                                        allContacts.add(contact)
                                    }
                                    val contact = Contact()
                                    if ( Constant.number_recents.containsKey(recentArr.get(1)))
                                        contact.ContactName = Constant.number_recents.get(recentArr.get(1))
                                    else
                                        contact.ContactName = recentArr.get(1)

                                    contact.ContactNumber = recentArr.get(1)
                                    allContacts.add(contact)
                                }
                            }
                        }
                        // The CONTACTS header is added only when at least one contact row was
                        // loaded.
                        if (contactsMap.size > 0) {
                            val contact = Contact()
                            contact.HeaderText = "CONTACTS"
                            allContacts.add(contact)
                            allContacts.addAll(contactsMap.values)
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            // With a null cursor or an exception before the list was created, the previous adapter
            // stays in place.
            if (allContacts != null) {
                ctx = if (activity != null) activity else context_activity
                fax_num!!.setDropDownVerticalOffset(resources.getDimension(R.dimen._minus8sdp).toInt())
                try {
                    adapter = CommonContactAdapter(ctx!!, R.layout.addressbook_row_new, allContacts)
                    fax_num!!.setAdapter(adapter)
                    adapter!!.notifyDataSetChanged()
                } catch (exception: Exception) {
                    Utils.Loge("error", "" + exception)
                }

            }

        }

        /**
         * Nothing is released on reset; the drop-down keeps its last adapter.
         */
        override fun onLoaderReset(cursorLoader: Loader<Cursor>) {}
    }

}
