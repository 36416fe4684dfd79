/*
 * Shows an editable fax cover page (fax number, to, from, subject, comment, page count, four check
 * boxes, signature and logo) and keeps it in step with the shared Cover_Wizard.cover_data, which
 * refresh copies into the views and getdata copies back. Most of the work is on the fax-number
 * field, where the fragment is its own TextWatcher. beforeTextChanged and onTextChanged record the
 * edit and decide whether to reformat. afterTextChanged strips separators, matches the longest
 * known dialling prefix against country lists read from a local database, updates the flag and
 * Constant.CountryCode, reformats the digits and moves the cursor back into place. A contacts
 * CursorLoader fills the field's drop-down with recent numbers and address-book entries, and the
 * country list is fetched from the server and stored whenever the database has none. State is
 * shared through static fields of Constant, Fax and Cover_Wizard, and init needs view1 to be
 * inflated before it runs.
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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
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
import fax.app.databinding.MinimalLayout6Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.regex.Pattern
import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.text.Editable
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer
import android.database.Cursor
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import org.json.JSONObject
import android.os.AsyncTask
import com.google.i18n.phonenumbers.NumberParseException
import org.apache.commons.lang3.StringUtils
import android.graphics.Color
import android.view.MotionEvent
import java.net.URLDecoder
import org.json.JSONException
import android.graphics.BitmapFactory
import android.view.inputmethod.EditorInfo
import fax.app.Utils.PermissionDialog
import java.io.FileNotFoundException
import java.io.InputStream
import android.app.Dialog
import android.content.res.Configuration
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

class minimal_temp6 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener,
    View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private val TAG = "minimal_temp6"
    /**
     * Read only in onLoadFinished, as the adapter context when activity is null.
     */
    private var context_activity: Activity? = null
    private var ctx: Context? = null
    lateinit var sp: SharedPreferences
    lateinit var activityMainBinding: MinimalLayout6Binding
    private var mTempCard: CardView? = null
    private var db: DBAdapter? = null
    private var callback_sign = 100
    private var callback_logo = 101
    /**
     * Request code passed to makeRequest_with_header; onTaskComplete compares against it to pick
     * out the country price-list response.
     */
    private var callback_getcountrydb = 103
    /**
     * Start offset of the latest comment edit; 0 together with mCount > 1 marks a multi-character
     * insertion at the very start, such as a paste into an empty comment.
     */
    private var mStart = 0
    lateinit var imgContact: ImageView
    private var bmpImg: Bitmap? = null
    private var `fun`: CreateFunction? = null
    private var noResultFound: AppCompatTextView? = null
    private lateinit var logo: ImageView 
    private lateinit var signature: ImageView 
    lateinit var to: EditText 
    private var callback_countryimage = 104
    private lateinit var cntrycode: ImageView 
    private var countrynamelist: ArrayList<String>? = null
    private var countrycodelist: ArrayList<String>? = null
    /**
     * Fallback signature file, used when the per-record file below is missing or empty.
     */
    private var SaveSign_h = Constant.sign_path + "Signature.png"
    /**
     * Per-record signature path keyed by Fax.rec_id; update_sign rebuilds it so that a record id
     * changed later is picked up.
     */
    private var Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
    private var SaveSign_Later = Constant.sign_path + "Signature_later.png"
    /**
     * The saved logo; when the file at logo_ResetPath exists beside it, the logo counts as reset
     * and a plain background is shown.
     */
    private var logo_MainlogoSave = Constant.LocalFiles + "logo.png"
    private var logo_ResetPath = Constant.LocalFiles + "reset.txt"
    private var logo_exist: Bitmap? = null
    private var sign_exist: Bitmap? = null
    lateinit var from: EditText 
    private var cic: CheckInternetConnection? = null
    /**
     * Set in beforeTextChanged when the field was empty before the edit; it forces reformatting
     * and puts the cursor at the end in afterTextChanged.
     */
    private var flag = true
    private var bitmap: Bitmap? = null
    /**
     * Dialling code in force before the country picker opens; the picker callback removes it from
     * the typed number before the new code is put in front.
     */
    private var old_countrycode = ""
    private var imgView1: View? = null
    lateinit var fax_num: AutoCompleteTextView 
    private lateinit var pnu: PhoneNumberUtil 
    private var customAdapter: CustomContactAdapter? = null
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    private var adapter: fax.app.Adapter.CommonContactAdapter? = null
    private var editsearch: AppCompatEditText? = null
    private var listView: ListView? = null
    lateinit var comment: EditText
    lateinit var commentTextWatcher: TextWatcher
    /**
     * mStartNumber, mAfter: start and inserted length of the latest fax-number edit; mBefore and
     * mCount hold the replaced and inserted lengths of the latest comment edit.
     */
    private var mStartNumber = 0
    private var mBefore = 0
    private var mAfter = 0
    private var mCount = 0
    /**
     * Set when a contact is picked from the dialog so that the next fax-number change is always
     * reformatted; cleared once the field becomes empty.
     */
    private var isDropSelected = false
    private lateinit var pages: TextView 
    private lateinit var date: TextView 
    /**
     * have and sec deal with +61, which both Australia and Cocos & Christmas Islands use: have
     * marks that the user chose the islands in the picker, sec keeps later +61 matches on the
     * islands instead of Australia.
     */
    private var have = false
    private var sec = false
    private var linearSpace: LinearLayout? = null
    private var txtPages: TextView? = null
    private var txterror: TextView? = null
    /**
     * True after refresh; while it holds, emptying the fax number also empties the to field. It
     * turns false once the to text is one character long.
     */
    private var isToDropDown = false
    /**
     * Validity of the fax text before the current edit; a valid number that gets more characters
     * inserted skips reformatting in afterTextChanged.
     */
    private var isValidNumber = false
    private var txtfocus: TextView? = null
    private var imgView: View? = null
    private lateinit var view1: View
    private var number: String? = null
    private var countryArrayList: ArrayList<Country>? = null
    private var first = true
    /**
     * Length of the fax text minus the separators at or after the edit start; afterTextChanged
     * compares the formatted length with it to shift the cursor, then stores the new length.
     */
    private var text_count = 0
    private var plus: TextView? = null
    lateinit var subject: EditText 
    private var mainLinear: RelativeLayout? = null
    private lateinit var radioButton1: CheckBox 
    private lateinit var radioButton2: CheckBox 
    private lateinit var radioButton3: CheckBox 
    private lateinit var radioButton4: CheckBox 
    private lateinit var requestListener: RequestListener //API TASK
    /**
     * Screen point from onTouch, sent as the "x" and "y" string extras to the signature and logo
     * screens.
     */
    private var CX = 0
    private var CY = 0
    /**
     * Text read back by text recognition from a snapshot of the comment view; its length sets how
     * much of an oversized paste is kept.
     */
    private var imageText = ""
    private var after = 0
    /**
     * Decided in onTextChanged: whether afterTextChanged should run home_formate on the detected
     * number.
     */
    private var format = false
    /**
     * Comment text before the edit; restored when an insertion would take the comment past three
     * lines.
     */
    private var beforeString = ""
    private var beforeNumber = ""
    /**
     * The launchers are field initialisers, so they are registered while the fragment is created,
     * before it starts, as the Activity Result API requires; whatever the result code, the
     * signature image is reloaded.
     */
    private val callBackSign: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        update_sign()
    }

    private val callBackLogo: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Passing true shows the saved logo file whenever it exists, without the record-id check
        // made on first load.
        fill_logo(true)
    }

    private val callBackCountryImage: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                bmpImg = countryFlag()
                cntrycode!!.setImageBitmap(bmpImg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            if (countryArrayList != null) {
                // Choosing the islands arms the +61 special case in afterTextChanged; any other
                // choice clears both flags.
                if (Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                    have = true
                } else {
                    have = false
                    sec = false
                }
                // Index into the name list, or -1 when the name is missing; afterTextChanged uses
                // it to keep this country among several that share a code.
                Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                var faxNum: String?
                if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    faxNum = fax_num!!.text.toString()
                } else {
                    faxNum =
                        fax_num!!.text.toString().replace("[()-]+".toRegex(), "").replace(" ".toRegex(), "")
                    if (!faxNum.startsWith("+")) {
                        faxNum = "+$faxNum"
                    }
                }
                faxNum =
                    faxNum.replaceFirst(Pattern.quote(old_countrycode).toRegex(), "")
                faxNum = Utils.home_formate(Constant.CountryCode + faxNum, Constant.CountryCode)
                // The field holds digits without "+"; the validation methods put the plus back
                // before parsing.
                faxNum = faxNum.replace("\\+".toRegex(), "")
                fax_num!!.setText(faxNum)
                fax_num!!.setSelection(fax_num!!.text.toString().length)
                fax_num!!.addTextChangedListener(this)
            }
        } else {
            fax_num!!.addTextChangedListener(this)
        }
    }

    // Rejects surrogate and other-symbol characters (e.g. emoji)
    private val filter = InputFilter { source, start, end, _, _, _ ->
        var index = start
        while (index < end) {
            try {
                val type = Character.getType(source[index])
                if (type != Character.SURROGATE.toInt() && type != Character.OTHER_SYMBOL.toInt()) {
                    index++
                    continue
                }
                // Returning "" drops the whole inserted chunk, not only the offending character,
                // while returning null after the loop keeps the input as typed; an exception also
                // drops the chunk.
                return@InputFilter ""
            } catch (e: Exception) {
                return@InputFilter ""
            }
        }
        null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * view1 must be set before init, because init finds every view through it; data6 binds the
     * layout to the same cover_data object that getdata and refresh use.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.minimal_layout6, container, false
        )
        activityMainBinding = binding as MinimalLayout6Binding
        activityMainBinding.data6 = Cover_Wizard.cover_data
        view1 = activityMainBinding.root
        `fun` = CreateFunction(activity)
        cic = CheckInternetConnection(activity)
        // Starts the contacts loader with an empty query before any typing; it does nothing
        // without READ_CONTACTS.
        getContactList("", true)
        init()

        return view1
    }


    companion object {
        @JvmField
        var fragment: minimal_temp6? = null
        /**
         * Static, so it holds whatever the last setUserVisibleHint call on any instance set;
         * afterTextChanged runs country detection only while it is true.
         */
        private var m_iAmVisible = false
        private const val REQUEST_CONTACTS_NUMBER = 3
        private const val REQUEST_CONTACTS_NAME = 11

        @JvmStatic
        fun newInstance(): Fragment {
            fragment = minimal_temp6()
            return fragment as Fragment
        }

        /**
         * The view must already be laid out: with a zero width or height createBitmap throws,
         * which is why the comment watcher checks the size first.
         */
        fun loadBitmapFromView(v: View?): Bitmap {
            val b = Bitmap.createBitmap(v!!.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            return RemoveTransparentColor(b)
        }

        // Redraws the bitmap onto a white, opaque background
        private fun RemoveTransparentColor(bitmapSave: Bitmap): Bitmap {
            // RGB_565 has no alpha channel, so transparent pixels end up white after the white
            // fill; that lets onClick read an empty signature as all pixels equal to -1.
            val cpy = Bitmap.createBitmap(bitmapSave.width, bitmapSave.height, Bitmap.Config.RGB_565)
            val c = Canvas(cpy)
            c.drawColor(Color.WHITE)
            c.drawBitmap(bitmapSave, 0f, 0f, Paint())
            return cpy
        }
    }

    /**
     * Binds views and listeners, loads countries, flag, signature and logo, then fills everything
     * from cover_data through refresh. pnu must be set before refresh, since validation parses
     * with it. The fax-number watcher is attached only after updateCodeimagefirst writes its
     * default code, so that first write is not reformatted.
     */
    fun init() {
        signature = view1.findViewById(R.id.signature) 
        logo = view1.findViewById(R.id.logo) 
        requestListener = RequestListener(activity) //API TASK

        to = view1.findViewById(R.id.edit_to) 
        date = view1.findViewById(R.id.edit_date) 
        subject = view1.findViewById(R.id.edit_subject) 
        from = view1.findViewById(R.id.edit_from) 
        comment = view1.findViewById(R.id.edit_comment)
        pages = view1.findViewById(R.id.edit_pages) 
        radioButton1 = view1.findViewById(R.id.checkbox1) 
        radioButton2 = view1.findViewById(R.id.checkbox2) 
        radioButton3 = view1.findViewById(R.id.checkbox3) 
        radioButton4 = view1.findViewById(R.id.checkbox4) 
        fax_num = view1.findViewById(R.id.edit_fax_num) 
        cntrycode = view1.findViewById(R.id.btncntrycode) 
        plus = view1.findViewById(R.id.plus) 
        mainLinear=view1.findViewById(R.id.mainLinear)
        mTempCard=view1.findViewById(R.id.mTempCard)
        imgContact=view1.findViewById(R.id.imgContact)
        txtfocus=view1.findViewById(R.id.txtfocus)
        txterror=view1.findViewById(R.id.txterror)
        imgView=view1.findViewById(R.id.imgView)
        imgView1=view1.findViewById(R.id.imgView1)
        txtPages=view1.findViewById(R.id.txtPages)
        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity()) 
        logo.setOnClickListener(this)
        logo.setOnTouchListener(this)
        signature.setOnClickListener(this)
        signature.setOnTouchListener(this)

        from.setOnEditorActionListener(this) 
        fax_num.setOnEditorActionListener(this) 
        to.setOnEditorActionListener(this) 
        subject.setOnEditorActionListener(this) 

        // Filters run in array order, so a chunk with emoji is rejected before the length limits
        // of 30, 30 and 35 characters apply.
        comment.filters = arrayOf(filter) 
        to.filters = arrayOf(filter, InputFilter.LengthFilter(30)) 
        from.filters = arrayOf(filter, InputFilter.LengthFilter(30)) 
        subject.filters = arrayOf(filter, InputFilter.LengthFilter(35)) 

        // Clears the stored "dialog shown" flag each time the view is built, so showContactList
        // can open its dialog.
        saveShowContact(false)

        imgContact.setOnClickListener {

            ApplicationController.adjustSDKTrackEvent(Constant.adds_fax_number_from_contacts)

            // Without READ_CONTACTS an explanation dialog comes first, and only its OK button
            // requests the permission, with request code 11, the value of REQUEST_CONTACTS_NAME.
            if(ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                val builder =
                    AlertDialog.Builder(requireActivity())
                builder.setTitle(resources.getString(R.string.add_recipient))
                builder.setMessage(resources.getString(R.string.add_recipient_msg))

                builder.setOnDismissListener { dialog: DialogInterface ->
                    dialog.dismiss()
                }
                builder.setPositiveButton(
                    resources.getString(R.string.Okay)
                ) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    if(ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(requireActivity(), arrayOf(android.Manifest.permission.READ_CONTACTS),
                            11
                        )
                    }
                }

                builder.setNegativeButton(
                    resources.getString(R.string.Inbound_pkg_cancel)
                ) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                }
                val alertDialog = builder.create()
                alertDialog.show()
            } else {
                Log.e(TAG, "init: 1 "+sp.getBoolean(Constant.isDialogShown, false) )
                // A flag still set from an earlier dialog is cleared here, so the check in
                // showContactList lets the list open again.
                if(sp.getBoolean(Constant.isDialogShown, false)){
                    saveShowContact(false)
                }
                showContactList()
            }
        }

        to.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // A leading space swaps in the trimmed text, which also loses trailing spaces;
                // setText calls this watcher again, and the second pass finds no leading space and
                // stops.
                if (text.isNotEmpty() && text.startsWith(" ")) {
                    to.setText(text.trim { it <= ' ' }) 
                }
                // One character means a new name is being typed, so emptying the fax number later
                // no longer wipes it.
                if(s.length==1){
                    isToDropDown = false
                }
            }
        })

        from.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val text = s.toString()
                if (text.isNotEmpty() && text.startsWith(" ")) {
                    from.setText(text.trim { it <= ' ' })
                }
            }
        })
        // Restores the sender from the "from_inline" preference, or "" if none is stored.
        from.setText(sp.getString("from_inline","")) 

        subject.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // Sends a tracking event after every subject change, including programmatic ones
                // from refresh.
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
                val text = s.toString()
                if (text.isNotEmpty() && text.startsWith(" ")) {
                    subject.setText(text.trim { it <= ' ' }) 
                }
            }
        })

        pnu = PhoneNumberUtil.getInstance()

        val filter =
            InputFilter { source, start, end, dest, dstart, dend ->
                for (i in start until end) {
                    val type: Int = Character.getType(source[i])
                    if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                        return@InputFilter ""
                    }
                }
                null
            }

        // Fills the country lists from the database or, when the table is empty, asks the server
        // for them.
        getoutboundcountry()

        cntrycode.setOnClickListener(this) 
        // The drop-down opens after a single typed character.
        fax_num.threshold = 1 
        updateCodeimagefirst() 

        update_sign() 
        fill_logo(false) 

        // Keeps the comment to three visible lines. When an edit pushes it past three, the watcher
        // detaches itself, truncates or reverts the text, then re-attaches, so its own setText
        // calls do not run it again.
        commentTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                beforeString = s.toString()
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                mStart = start
                mBefore = before
                mCount = count
                val text = s.toString()
                if (text.isNotEmpty() && text.startsWith(" ")) {
                    comment.setText(text.trim { it <= ' ' }) 
                }
            }

            override fun afterTextChanged(s: Editable) {
                try {
                    var sb = comment.text.toString()
                    // lineCount comes from the current layout, so wrapped lines count too.
                    if (comment.lineCount > 3){
                        comment.removeTextChangedListener(commentTextWatcher)
                        // Only a multi-character insertion at offset 0 is measured with text
                        // recognition; other overflowing edits are reverted or trimmed below.
                        if (mStart== 0 && mCount > 1 ) {
                            if (comment.width > 0 && comment.height > 0) {
                                bitmap = loadBitmapFromView(comment) 
                            }
                            val textRecognizer: TextRecognizer = TextRecognizer.Builder(activity).build()
                            // When the recognizer is not operational or no bitmap exists,
                            // imageText keeps its value from an earlier run.
                            if (!textRecognizer.isOperational || bitmap == null)
                            else {
                                val frame: Frame = Frame.Builder().setBitmap(bitmap).build()
                                val items: SparseArray<TextBlock> = textRecognizer.detect(frame)
                                imageText = ""
                                // A space goes in front of each block, so imageText is one
                                // character longer per block than the text read.
                                for (i in 0 until items.size()) {
                                    val item: TextBlock = items.valueAt(i)
                                    imageText+=" "+item.value
                                }
                                Utils.Loge("lineCountTT", ("\n" +
                                        "     \n" +
                                        "     $imageText....${imageText.length}\n" +
                                        "     ").trimIndent())
                            }
                        }
                        comment.text.clearSpans()
                        comment.text.clear()
                        val c = StringBuilder(sb)
                        if (mStart == 0 && mCount > 1) {
                            // Text with spaces is cut to imageText's length: a 200-character paste
                            // whose visible part reads as 90 characters keeps its first 90. If
                            // imageText is the longer one, substring throws, the catch logs it,
                            // and the text is left whole.
                            if (sb.contains(" ")){
                                if (imageText.isNotEmpty()) try {
                                    sb = sb.substring(0, imageText.length)
                                }catch (e : Exception ){
                                    e.printStackTrace()
                                }
                            }else{
                                // Text without spaces: with imageText 50 characters and an
                                // 80-character paste the result is 47 characters; in the other
                                // case the expression simplifies to sb.length, so the text is kept
                                // as is.
                                if(imageText.length >= 3 && sb.length > imageText.length-3){
                                    sb = sb.substring(0, imageText.length-3)
                                }else{
                                    sb = sb.substring(0, imageText.length - (imageText.length - sb.length))
                                }
                            }
                            comment.setText(sb) 
                            comment.setSelection(sb.length) 
                        }else{
                            // Nothing inserted (mCount 0) yet still over three lines: the text is
                            // trimmed and the cursor goes to the edit start. Any insertion
                            // restores the earlier text with the cursor at mStart+mBefore, e.g. 40
                            // when typing at offset 40 replaced nothing.
                            if(mCount<=0) {
                                comment.setText(sb.trim { it <= ' ' }) 
                                comment.setSelection(mStart) 
                            }else{
                                comment.setText(beforeString)
                                comment.setSelection(mStart+mBefore)
                            }

                        }
                        // Every rejected or cut insertion shows the wizard's dialog; deletions do
                        // not.
                        if(mCount>0) {
                            Cover_Wizard.showDialog(true)
                        }
                        comment.addTextChangedListener(commentTextWatcher)
                    }
                }catch (e: ArrayIndexOutOfBoundsException){
                    // On this exception the text before the edit comes back with the cursor at its
                    // end.
                    e.printStackTrace()
                    comment.setText(beforeString)
                    comment.setSelection(comment.text.toString().length)
                }
            }
        }

        comment.addTextChangedListener(commentTextWatcher)
        // The fragment's own beforeTextChanged, onTextChanged and afterTextChanged handle
        // fax-number edits.
        fax_num.addTextChangedListener(this) 

        fax_num.setOnClickListener {
            fax_num.requestFocus()
            validation_number1()
        } 

        // A picked suggestion goes straight into cover_data as the field's current text.
        fax_num.setOnItemClickListener { _, _, _, _ ->
            val tempString = fax_num.text.toString()
            Cover_Wizard.cover_data.fax_num = tempString
        } 

        fax_num.requestFocus() 

        fax_num.onFocusChangeListener = this
        // Every key event detaches and re-attaches the watcher, copies the text into cover_data
        // and the wizard's area code, and validates; returning false lets the field still handle
        // the key.
        fax_num.setOnKeyListener { _, keyCode, event ->
            fax_num.removeTextChangedListener(this@minimal_temp6)
            if (keyCode == KeyEvent.KEYCODE_DEL
                && event.action == KeyEvent.ACTION_DOWN
            ) {
                fax_num.addTextChangedListener(this@minimal_temp6)
            } else {
                fax_num.addTextChangedListener(this@minimal_temp6)
            }

            Cover_Wizard.cover_data.fax_num = fax_num.text.toString()
            Cover_Wizard.areacode.setText(fax_num.text.toString()) 
            validation_number1()
            false
        }

        // Last step: loads cover_data into all fields with the number focused.
        refresh(false)
    }

    /**
     * Signature: loads the per-record file, else the fallback file, and treats it as drawn if any
     * pixel is not white. Drawn signatures open the signature editor with the touch point;
     * otherwise focus moves to the comment and the keyboard opens. Logo: the editor opens unless
     * both the logo and the reset marker exist. Country button: stores the old code, detaches the
     * watcher and opens the picker.
     */
    override fun onClick(view: View) {
        if (view === signature) {
            val selectmainlogo = File(SaveSign_Later)
            val save_count = File(Save_Main_signature_h)
            val save_count1 = File(SaveSign_h)
            val bitmap: Bitmap?
            if (save_count.exists() && save_count.length() > 0) {
                bitmap = `fun`!!.DisplayImage(Save_Main_signature_h)
            } else if (save_count1.exists() && save_count1.length() > 0) {
                bitmap = `fun`!!.DisplayImage(SaveSign_h)
            } else {
                bitmap = null
            }

            // The signature counts as drawn once any pixel is not pure white
            var isColored = false
            if (bitmap != null) {
                val imgsource = RemoveTransparentColor(
                    bitmap
                )
                val height = imgsource.height
                val width = imgsource.width
                val bmpsignature = IntArray(width * height)
                imgsource.getPixels(
                    bmpsignature, 0,
                    width, 0, 0, width, height
                )
                for (k in 0 until width * height) {
                    // -1 is 0xFFFFFFFF, opaque white.
                    if (bmpsignature[k] != -1) {
                        isColored = true
                        break
                    }
                }
            }

            // With no record yet (rec_id 0), an "update_number" broadcast marked "record" is sent
            // first; setPackage limits delivery to this app.
            if (Fax.rec_id == 0L) {
                val result = Intent()
                result.action = "fax.app.update_number"
                result.putExtra("for", "record")
                result.setPackage(requireActivity().packageName)
                requireActivity().sendBroadcast(result)
            }
            if (isColored) {
                val intentSign = Intent()
                intentSign.setClassName("fax.app", "fax.app.Signature_new")
                intentSign.putExtra("Fromsubview", true)
                intentSign.putExtra("x", "$CX")
                intentSign.putExtra("y", "$CY")
                callBackSign.launch(intentSign)
            } else {
                comment!!.requestFocus()
                comment!!.setSelection(comment!!.text.length)
                val imm =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
            }
        } else if (view === logo) {
            val logo_save_count = File(logo_MainlogoSave)
            val logo_save_count1 = File(logo_ResetPath)
            if (logo_save_count.exists() && logo_save_count1.exists()) {
                Utils.Loge(
                    "minimal2",
                    "logo blank"
                )
            } else {
                val intentLogo1 = Intent()
                intentLogo1.setClassName("fax.app", "fax.app.Logo_new")
                intentLogo1.putExtra("x", "" + CX)
                intentLogo1.putExtra("y", "" + CY)
                intentLogo1.putExtra("Fromsubview", true)
                callBackLogo.launch(intentLogo1)
            }
        } else if (view === cntrycode) {
            old_countrycode = Constant.CountryCode
            // Detached so no text change runs country detection while the picker is open;
            // callBackCountryImage attaches it again.
            fax_num!!.removeTextChangedListener(this)
            val intent =
                Intent(activity, Outbound_country_list_new::class.java)
            callBackCountryImage.launch(intent)
        }
    }

    /**
     * Walks every matching row, so the last row's column 1 becomes Constant.countryId; with no
     * rows the earlier value stays.
     */
    fun getId(countryName: String) {
        db = DBAdapter(activity)
        db!!.open()
        val cursor: Cursor = db!!.getId(countryName)
        if (cursor.moveToFirst()) {
            do {
                Constant.countryId = cursor.getString(1)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db!!.close()
    }

    /**
     * With stored countries the lists are built at once. With an empty table, a request with
     * package_list "0" is sent as JSON, AES-encrypted and URL-encoded into a "data" field; the
     * reply arrives in onTaskComplete under callback_getcountrydb. A null cursor leads to neither.
     */
    fun getoutboundcountry() {
        db = DBAdapter(activity)
        db!!.open()
        val countrycursor: Cursor? = db!!.countryDataNew_forcover
        if (countrycursor != null) {
            if (countrycursor.count > 0) {
                getcountryoutboundata()
            } else {
                val params = HashMap<String, String>()
                params["package_list"] = "0"
                Utils.Log(
                    "outbound/price_list",
                    "Params",
                    params.toString()
                )
                val postparams = JSONObject(params as Map<*, *>)
                try {
                    val outboundlist = URLEncoder.encode(
                        Utils.aes256Encryption(
                            postparams.toString()
                        ), "utf-8"
                    )
                    val parseparams = HashMap<String, String>()
                    parseparams["data"] = outboundlist
                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        "https://www.service.example/live/api_v3/outbound/price_list",
                        parseparams,
                        callback_getcountrydb
                    )
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        db!!.close()
    }

    /**
     * Copies every view into cover_data; the fax number is copied only when Constant.coverOnOFF is
     * 1.
     */
    fun getdata() {
        Cover_Wizard.cover_data.to = to!!.text.toString()
        if (Constant.coverOnOFF == 1) Cover_Wizard.cover_data.fax_num =
            fax_num!!.text.toString()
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
     * Copies cover_data into the views. The fax-number watcher is detached while the formatted
     * number is set, so the stored value is not detected again, and isToDropDown is set so
     * emptying the number later also empties to. isdelete leaves the number unfocused instead of
     * focusing it.
     */
    fun refresh(isdelete: Boolean) {
        isToDropDown = true
        to!!.setText(Cover_Wizard.cover_data.to)
        fax_num!!.removeTextChangedListener(this)
        fax_num!!.setText(Utils.formate_numberTemp("+" + Cover_Wizard.cover_data.fax_num))
        fax_num!!.setSelection(fax_num!!.text.toString().length)
        fax_num!!.addTextChangedListener(this)
        from!!.setText(Cover_Wizard.cover_data.from)
        val arrclnumber =
            Cover_Wizard.cover_data.phone
        date!!.setText(Cover_Wizard.cover_data.date)
        subject!!.setText(Cover_Wizard.cover_data.subject)
        // An empty page count becomes "1" in cover_data itself, not only on screen.
        if (TextUtils.isEmpty(Cover_Wizard.cover_data.pages)) {
            Cover_Wizard.cover_data.pages = "1"
        }
        pages!!.setText(Cover_Wizard.cover_data.pages)
        comment!!.setText(Cover_Wizard.cover_data.comment)
        radioButton1!!.isChecked = Cover_Wizard.cover_data.isCheck1
        radioButton2!!.isChecked = Cover_Wizard.cover_data.isCheck2
        radioButton3!!.isChecked = Cover_Wizard.cover_data.isCheck3
        radioButton4!!.isChecked = Cover_Wizard.cover_data.isCheck4
        if (pages!!.text.length > 0) {
            // The text must be a whole number, since toInt throws otherwise; exactly 1 uses the
            // singular label, anything else the plural.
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
        if (isdelete) {
            fax_num!!.setSelection(fax_num!!.text.toString().length)
            fax_num!!.clearFocus()
        } else {
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            fax_num!!.setSelection(fax_num!!.text.toString().length)
        }
    }

    fun setAlpha(v: Float) {
        // Does nothing before init has found the card.
        if (mTempCard != null) mTempCard!!.alpha = v
    }

    /**
     * Focuses the number, shows the error text, turns both underlines red and keeps the label at
     * full opacity.
     */
    fun setError() {
        fax_num!!.requestFocus()
        txterror!!.visibility = View.VISIBLE
        imgView!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        imgView1!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
        txtfocus!!.alpha = 1f
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        m_iAmVisible = isVisibleToUser
    }

    /**
     * Same page handling as refresh, but without the empty-text check before toInt.
     */
    fun update_page() {
        if (TextUtils.isEmpty(Cover_Wizard.cover_data.pages)) {
            Cover_Wizard.cover_data.pages = "1"
        }
        pages!!.text = Cover_Wizard.cover_data.pages
        if (pages!!.text.toString().toInt() == 1) {
            txtPages!!.text = resources.getString(R.string.Page)
        } else {
            txtPages!!.text = resources.getString(R.string.Pages)
        }
    }

    /**
     * Rebuilds the per-record path from the current Fax.rec_id, decodes the chosen file off the
     * main thread and sets it in onPostExecute. Both File objects are made when the task is built,
     * before the background step. If neither file has content, sign_exist keeps its earlier
     * bitmap, which may be null.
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

            override fun doInBackground(vararg params: Void): Void? {

                if (edit_sign.exists() && edit_sign.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(Save_Main_signature_h)
                } else if (later_sign.exists() && later_sign.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(SaveSign_h)
                }

                return null
            }
        }.execute()
    }

    /**
     * Picks one of the three outcomes off the main thread and applies it in onPostExecute. isAdded
     * is checked because resources needs an attached fragment.
     */
    fun fill_logo(isNew: Boolean) {
        object : AsyncTask<Void, Void, Void>() {
            var logo_mainfile = File(logo_MainlogoSave)
            var logo_ResetFile: File? = File(logo_ResetPath)
            // 1 = logo was reset, 2 = show saved logo, 3 = show default logo
            var opt: Int = 0

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                if (isAdded) {
                    when (opt) {
                        1 -> // Reseted Main
                            logo!!.setImageDrawable(resources.getDrawable(R.drawable.plain_bg))
                        2 -> logo!!.setImageBitmap(logo_exist)
                        3 -> logo!!.setImageDrawable(resources.getDrawable(R.drawable.logo_new))
                    }
                }
            }

            override fun doInBackground(vararg params: Void): Void? {

                // A reset marker next to an existing logo wins over every other case.
                if (logo_mainfile.exists()) {
                    if (logo_ResetFile != null) {
                        if (logo_ResetFile!!.exists()) {
                            // Reseted Main
                            opt = 1
                            return null
                        }
                    }
                }


                if (isNew) {
                    if (logo_mainfile.exists()) {
                        opt = 2
                        logo_exist = `fun`!!.DisplayImage(logo_MainlogoSave)
                    } else {
                        opt = 3
                    }
                } else {
                    // On first load the saved logo is shown only when the file is non-empty and a
                    // record exists (rec_id not 0); in every other case the default logo is shown.
                    if (logo_mainfile.exists() && logo_mainfile.length() > 0 && Fax.rec_id.toInt() != 0) {
                        opt = 2
                        logo_exist = `fun`!!.DisplayImage(logo_MainlogoSave)
                    } else
                        opt = 3
                }

                return null
            }
        }.execute()
    }

    /**
     * Records start, inserted length and old text, and checks the old text's validity for
     * afterTextChanged. start 0 with after 0 (nothing inserted from the start, e.g. clearing the
     * field) also clears the stored number and area code. isShowShimmer lets the next validation
     * start the wizard's animation once.
     */
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        mStartNumber = start
        isValidNumber = false
        mAfter = after
        beforeNumber = s.toString()
        if (s.toString().length != 0 || !s.toString().equals("", ignoreCase = true))
            isValidNumber = isValidNumber(s.toString())
        if (start == 0 && after == 0) {
            Cover_Wizard.cover_data.fax_num = ""
            Cover_Wizard.areacode.text = ""
        }
        Constant.isShowShimmer = true
        // Reloads suggestions with an empty query on every fax-number edit; afterTextChanged loads
        // them again with the new text.
        getContactList("", true)
        flag = false;
        // number becomes the baseline that onTextChanged compares with: the old text, or the
        // stored cover number when the field was empty, which also sets flag.
        if (s.toString().equals("", ignoreCase = true)) {
            number = Cover_Wizard.cover_data.fax_num
            flag = true
        } else
            number = s.toString()

    }

    /**
     * Runs its checks only when the old number was invalid or the edit inserted nothing.
     * text_count is the new length minus the separators from the edit start onward. format is true
     * when the digits' national number changed; removing only a dash leaves it unchanged, so
     * format stays false. A picked contact or an earlier empty field forces formatting. A parse
     * error leaves format as it was.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.length == 0 && isDropSelected) {
            isDropSelected = false
        }
        if (!isValidNumber || mAfter == 0) {
            text_count = s.length
            for (i in start until s.length) {
                if (s[i] == '-' || s[i] == '(' || s[i] == ' ' || s[i] == ')')
                    text_count--
            }
            Utils.Loge("char", "after " + count + "start " + start + "count " + before + "text_count " + text_count + "Count " + before)
            try {
                if (isDropSelected) {
                    format = true
                } else {
                    // Both strings get "+" in front, so the country code comes from the digits and
                    // "US" is used only as the default region.
                    format = pnu!!.parse("+$number", "US").nationalNumber != pnu!!.parse("+$s", "US").nationalNumber
                    if (flag)
                        format = true
                }


            } catch (e: NumberParseException) {
                e.printStackTrace()
            }

        }

    }

    // Detects the country code in the typed number, updates flag and area code, and keeps the cursor in place.
    override fun afterTextChanged(s: Editable) {
        // Emptying the number also empties a recipient name that came from refresh.
        if (s.toString().length == 0) {
            if (to?.text.toString().length > 0 && isToDropDown) {
                to?.setText("")
            }
        }
        try {
            ApplicationController.adjustSDKTrackEvent(Constant.manually_enters_the_fax_number)
            // Detached for the rest of the method so its own setText calls do not run it again;
            // every path attaches it again, including the catch.
            fax_num!!.removeTextChangedListener(this)
            // A valid number that gained characters is left as typed: the cursor goes to the end
            // when more than 5 characters came in at once, else to the edit start.
            if (isValidNumber && mAfter != 0) {
                if (beforeNumber != null) {
                    if (mAfter > 5) {
                        fax_num!!.setSelection(fax_num!!.text.toString().length)
                    } else {
                        fax_num!!.setSelection(mStartNumber)
                    }
                }
                fax_num!!.addTextChangedListener(this)
                return
            }
            getContactList(s.toString(), true)
            var number = s.toString()
            // Detection runs only while the page is visible and the country lists exist; otherwise
            // the text is only trimmed and its plus removed.
            if (m_iAmVisible && countryArrayList != null && countrycodelist != null) {
                // Parentheses, dashes and spaces are removed and a plus put in front, so e.g. "44
                // (20)" becomes "+4420".
                number = number.replace("[()-]*".toRegex(), "")
                number = number.replace(" ".toRegex(), "")
                if (!number.startsWith("+")) number = "+$number"
                val continerSearchList: ArrayList<String> = ArrayList<String>()
                // Builds the prefixes "+d" up to "+ddddddd" that fit: "+4420" gives "+4", "+44",
                // "+442", "+4420", and any number of 9 or more characters stops at 8 characters.
                when (number.length) {
                    0, 1 -> {}
                    2-> {
                        continerSearchList.add(0, number.substring(0, 2))
                    }
                    3-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                    }
                    4-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                    }
                    5-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                        continerSearchList.add(3, number.substring(0, 5))
                    }
                    6-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                        continerSearchList.add(3, number.substring(0, 5))
                        continerSearchList.add(4, number.substring(0, 6))
                    }
                    7-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                        continerSearchList.add(3, number.substring(0, 5))
                        continerSearchList.add(4, number.substring(0, 6))
                        continerSearchList.add(5, number.substring(0, 7))
                    }
                    8-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                        continerSearchList.add(3, number.substring(0, 5))
                        continerSearchList.add(4, number.substring(0, 6))
                        continerSearchList.add(5, number.substring(0, 7))
                        continerSearchList.add(6, number.substring(0, 8))
                    }
                    else-> if (number.length > 7) {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                        continerSearchList.add(3, number.substring(0, 5))
                        continerSearchList.add(4, number.substring(0, 6))
                        continerSearchList.add(5, number.substring(0, 7))
                        continerSearchList.add(6, number.substring(0, 8))
                    }
                }
                // 5001 marks "no country". The loop keeps overwriting index, so the longest
                // matching prefix wins: if "+1" and "+1242" were both codes, the result is the
                // "+1242" row.
                var index = 5001
                for (i in continerSearchList.indices) {
                    if (countrycodelist!!.contains(continerSearchList[i])) {
                        // Once the islands were picked (have), the first matching prefix moves
                        // index to their row and sets sec, so later "+61" matches stay on the
                        // islands.
                        if (Constant.CountryName.equals("Cocos & Christmas Islands", true) && have) {
                            for (j in 0 until countryArrayList!!.size) {
                                if (countryArrayList!![j].countryname.equals("Cocos & Christmas Islands",
                                        true)
                                ) {
                                    index = j
                                    sec = true
                                    have = false
                                }
                            }
                        } else if (continerSearchList[i].equals("+61", true)) {
                            for (j in 0 until countryArrayList!!.size) {
                                if (sec) {
                                    if (countryArrayList!![j].countryname.equals("Cocos & Christmas Islands",
                                            true)
                                    ) index = j
                                } else {
                                    if (countryArrayList!![j].countryname.equals("Australia", true)) index =
                                        j
                                }
                            }
                        } else {
                            // Among countries sharing a code, the one at country_pos is kept when
                            // its code matches; otherwise the first row with that code is taken.
                            // This relies on the name and code lists sharing one order.
                            if (Constant.country_pos != -1 && countrycodelist!![Constant.country_pos] == continerSearchList[i]) {
                                index = Constant.country_pos
                            } else index = countrycodelist!!.indexOf(continerSearchList[i])
                        }
                    }
                }
                if (index != 5001) {
                    continerSearchList.clear()
                    val temp: Country = countryArrayList!!.get(index)
                    val code: String = temp.code
                    // Changes take effect only if the whole code starts the number; a match on a
                    // shorter prefix, while the chosen row's code is longer than the typed text,
                    // changes nothing.
                    if (number.startsWith(code)) {
                        Constant.CountryName = temp.countryname
                        getId(Constant.CountryName)
                        Constant.CountryCode = temp.code
                        bmpImg = countryFlag()
                        cntrycode!!.setImageBitmap(bmpImg)
                        val emptyIntent = Intent()
                        // Tells the rest of the app that the area code changed; setPackage keeps
                        // the broadcast within this app.
                        emptyIntent.setAction("fax.app.update_number")
                        emptyIntent.putExtra("for", "areacode")
                        emptyIntent.setPackage(requireActivity().packageName)
                        requireActivity().sendBroadcast(emptyIntent)
                        if (format) {
                            // After formatting, a leading dash or plus and a trailing "-", ") " or
                            // " (" are removed, so a half-typed group does not end in a separator.
                            number = Utils.home_formate(number, Constant.CountryCode)
                            if (number.startsWith("-")) {
                                number = number.replaceFirst(Pattern.quote("-").toRegex(), "")
                            }
                            if (number.startsWith("+")) {
                                number = number.replaceFirst(Pattern.quote("+").toRegex(), "")
                            }
                            if (number.endsWith("-") || number.endsWith(") ") || number.endsWith(" (")) {
                                if (number.endsWith("-")) {
                                    number = StringUtils.removeEnd(number, "-")
                                }
                                if (number.endsWith(") ")) {
                                    number = StringUtils.removeEnd(number, ") ")
                                }
                                if (number.endsWith(" (")) {
                                    number = StringUtils.removeEnd(number, " (")
                                }
                            }
                        }
                    }
                } else {
                    // With no known prefix the country code is cleared and the number is formatted
                    // without one.
                    Constant.CountryCode = ""
                    if (format) {
                        number = Utils.home_formate(number, Constant.CountryCode)
                        if (number.startsWith("-")) {
                            number = number.replaceFirst(Pattern.quote("-").toRegex(), "")
                        }
                        if (number.startsWith("+")) {
                            number = number.replaceFirst(Pattern.quote("+").toRegex(), "")
                        }
                        if (number.endsWith("-") || number.endsWith(") ") || number.endsWith(" (")) {
                            if (number.endsWith("-")) {
                                number = StringUtils.removeEnd(number, "-")
                            }
                            if (number.endsWith(") ")) {
                                number = StringUtils.removeEnd(number, ") ")
                            }
                            if (number.endsWith(" (")) {
                                number = StringUtils.removeEnd(number, " (")
                            }
                        }
                    }
                }
            }
            // The field never keeps a leading plus.
            if (number.startsWith("+")) {
                number = number.replaceFirst("\\+".toRegex(), "")
            }
            // The cursor moves by how much the text grew: typing "5" at the end of "1212" leaves
            // text_count 5; if formatting gives "1 (212) 5", 9 characters, the shift is 4 and the
            // cursor ends at 9.
            var selectionStart = fax_num!!.selectionEnd
            val lengthA = number.length - text_count
            var beforeCursorPos = selectionStart + lengthA
            fax_num!!.setText(number.trim { it <= ' ' })
            Cover_Wizard.areacode.setText(number.trim { it <= ' ' })
            if (beforeCursorPos > 0) {
                // A field that was empty before the edit always gets the cursor at the end.
                if (flag) {
                    fax_num!!.setSelection(number.trim { it <= ' ' }.length)
                } else {
                    fax_num!!.setSelection(beforeCursorPos)
                }
            } else {
                if (fax_num!!.selectionEnd == 0) {
                    if (number.trim { it <= ' ' }.length > 0) {
                        fax_num!!.setSelection(number.trim { it <= ' ' }.length)
                    } else {
                        fax_num!!.setSelection(fax_num!!.selectionEnd)
                    }
                } else {
                    fax_num!!.setSelection(fax_num!!.selectionEnd)
                }
            }
            // Stores the new length as the baseline for the next onTextChanged.
            text_count = number.length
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
     * Parses "+" plus the text, so the digits give the country code; a parse error counts as
     * invalid.
     */
    private fun isValidNumber(currentnumber: String): Boolean {
        var valid = false
        try {
            val echeck = "+$currentnumber"
            val swissNumberProto = pnu!!.parse(echeck, "US")
            if (swissNumberProto != null) valid =
                pnu!!.isValidNumber(swissNumberProto)
        } catch (e1: NumberParseException) {
            e1.printStackTrace()
        }
        return valid
    }

    /**
     * A valid number turns black with green underlines, hides the error and, if isShowShimmer is
     * set, starts the wizard's animation. An invalid or unparsable one turns grey. The label is
     * then shown only when text exists, and isShowShimmer is always cleared, so the animation
     * starts at most once per edit.
     */
    private fun validation_number() {
        try {
            val echeck = "+" + fax_num!!.text
            val eecheck = fax_num!!.text.toString()
            val swissNumberProto = pnu!!.parse(echeck, "US")
            if (swissNumberProto != null) if (pnu!!.isValidNumber(
                    swissNumberProto
                )
            ) {
                fax_num!!.setTextColor(Color.BLACK)
                plus!!.setTextColor(Color.BLACK)
                if (Constant.isShowShimmer) {
                    (activity as Cover_Wizard?)!!.startanim()
                }
                txterror!!.visibility = View.GONE
                imgView!!.setBackgroundColor(
                    resources.getColor(R.color.greennew)
                )
                imgView1!!.setBackgroundColor(
                    resources.getColor(R.color.greennew)
                )
                txtfocus!!.setTextColor(
                    resources.getColor(R.color.greennew)
                )
                txtfocus!!.alpha = 1f
            } else {

                fax_num!!.setTextColor(
                    resources.getColor(R.color.grey)
                )
                plus!!.setTextColor(resources.getColor(R.color.grey))
                if (fax_num != null) {
                    if (!fax_num!!.text.toString()
                            .equals("", ignoreCase = true)
                    ) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }

            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
                if (fax_num != null) {
                    if (!fax_num!!.text.toString()
                            .equals("", ignoreCase = true)
                    ) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            }
            if (eecheck.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.INVISIBLE
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            if (fax_num != null) {
                if (!fax_num!!.text.toString()
                        .equals("", ignoreCase = true)
                ) {
                    txtfocus!!.visibility = View.VISIBLE
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            } else {
                txtfocus!!.visibility = View.INVISIBLE
            }
        }
        Constant.isShowShimmer = false
    }

    /**
     * Same colouring as validation_number, but the label stays visible even when empty and the
     * hint is cleared; used when the field is clicked or a key is pressed.
     */
    private fun validation_number1() {
        var eecheck = ""
        try {
            val echeck = "+" + fax_num!!.text
            eecheck = fax_num!!.text.toString()
            val swissNumberProto = pnu!!.parse(echeck, "US")
            if (swissNumberProto != null) {
                if (pnu!!.isValidNumber(swissNumberProto)) {
                    fax_num!!.setTextColor(Color.BLACK)
                    plus!!.setTextColor(Color.BLACK)
                    if (Constant.isShowShimmer) {
                        (activity as Cover_Wizard?)!!.startanim()
                    }
                    txterror!!.visibility = View.GONE
                    imgView1!!.setBackgroundColor(
                        resources.getColor(R.color.greennew)
                    )
                    imgView!!.setBackgroundColor(
                        resources.getColor(R.color.greennew)
                    )
                    txtfocus!!.setTextColor(
                        resources.getColor(R.color.greennew)
                    )
                    txtfocus!!.alpha = 1f
                } else {
                    fax_num!!.setTextColor(
                        resources.getColor(R.color.grey)
                    )
                    plus!!.setTextColor(resources.getColor(R.color.grey))
                }
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
            }
            if (eecheck.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.hint = ""
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            if (eecheck.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.hint = ""
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        }

        Constant.isShowShimmer = false
    }

    /**
     * Handles only the country list reply: the "data" field is URL-decoded and AES-decrypted; if
     * the JSON or decoding fails, the raw response goes on to parsing. An empty response is
     * ignored.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        if (int_task_type == callback_getcountrydb) {
            if (StringUtils.isNotEmpty(response)) {
                var mresponse = response
                try {
                    val `object` = JSONObject(response.trim { it <= ' ' })
                    mresponse = URLDecoder.decode(`object`.getString("data"), "utf-8")
                    mresponse = Utils.aes256Decription(mresponse)
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                Utils.Loge("Outbound_country", "Outbound_country$mresponse")
                displaycountrylist().execute(mresponse)
            }
        }
    }

    /**
     * Reloads the flag for the current Constant.CountryName without touching the number.
     */
    fun updateCodeimage() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)

    }

    /**
     * With no stored number, the field and cover_data are seeded with the current code without its
     * plus, e.g. "+44" becomes "44".
     */
    fun updateCodeimagefirst() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
        if (Cover_Wizard.cover_data.fax_num.equals("", ignoreCase = true)) {
            val faxNumber = Constant.CountryCode!!.replaceFirst("\\+".toRegex(), "")
            Cover_Wizard.cover_data.fax_num = faxNumber
            fax_num!!.setText(faxNumber)
        }
    }

    /**
     * Stores the view's screen position plus twice the touch offset, e.g. a view at x 100 touched
     * at 20 gives CX 140. Returning false lets the click still reach onClick.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view === signature) {
            val location = IntArray(2)
            signature!!.getLocationOnScreen(location)
            CX = (location[0] + motionEvent.x + motionEvent.x).toInt()
            CY = (location[1] + motionEvent.y + motionEvent.y).toInt()
        } else if (view === logo) {
            val location = IntArray(2)
            logo!!.getLocationOnScreen(location)
            CX = (location[0] + motionEvent.x + motionEvent.x).toInt()
            CY = (location[1] + motionEvent.y + motionEvent.y).toInt()
        }
        return false
    }

    /**
     * Focused: green underlines and label at full opacity, label visible, hint cleared. Unfocused:
     * grey at half opacity, label only when text exists, hint restored. Both hide imgView1 and the
     * error text.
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
                    if (!fax_num!!.text.toString().equals("", true)) {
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
                txtfocus!!.alpha = 0.5f
                imgView1!!.visibility = View.GONE
                txterror!!.visibility = View.GONE
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", true)) {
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
     * The Next key moves focus fax number → to → from → subject → comment and puts the cursor at
     * the end. Next is consumed for any view, other actions are not.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            try {
                when {
                    v === fax_num -> {
                        to!!.requestFocus()
                        to!!.setSelection(to!!.text.toString().length)
                    }
                    v === to -> {
                        from!!.requestFocus()
                        from!!.setSelection(from!!.text.toString().length)
                    }
                    v === subject -> {
                        comment!!.requestFocus()
                        comment!!.setSelection(comment!!.text.toString().length)
                    }
                    v === from -> {
                        subject!!.requestFocus()
                        subject!!.setSelection(subject!!.text.toString().length)
                    }
                }
                return true
            } catch (e: Exception) {
                return false
            }
        } else {
            return false
        }
    }

    /**
     * Rebuilds the three country lists from the same cursor in one order, so index i names the
     * same country in each; afterTextChanged relies on this when it uses a name-list index on the
     * code list.
     */
    fun getcountryoutboundata() {
        var isallowodbverify: Boolean
        countryArrayList = ArrayList()
        countrycodelist = ArrayList()
        countrynamelist = ArrayList()
        db = DBAdapter(activity)
        db!!.open()
        val countrydatacursor: Cursor? = db!!.countryDataNew_forcover
        if (countrydatacursor != null) {
            if (countrydatacursor.moveToFirst()) {
                // Refill the shared country name list only when it is out of sync with the database
                if (Constant.countrynamelist.size!=countrydatacursor.count){
                    Constant.countrynamelist.clear()
                    isallowodbverify = true
                }else {
                    isallowodbverify = false
                }
                do{
                    val country =
                        Country()
                    country.countryname = countrydatacursor.getString(0).toString()
                    country.code = countrydatacursor.getString(1).toString()
                    countrycodelist!!.add(country.code)
                    countryArrayList!!.add(country)
                    countrynamelist!!.add(country.countryname)
                    if (isallowodbverify){
                        Constant.countrynamelist.add(countrydatacursor.getString(0).toString())
                    }
                }while (countrydatacursor.moveToNext())
            }
            countrydatacursor.close()
        }
        db!!.close()
    }

    /**
     * Opens the flag named after Constant.CountryName, stores the decoded bitmap in bmpImg and
     * returns it.
     */
    fun countryFlag(): Bitmap? {
        Utils.Loge("countryFlag","countryFlag "+Constant.CountryName+" "+Constant.CountryCode)
        var ims: InputStream? = null
        try {
            ims = resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (ex: FileNotFoundException) {
            // No asset for the exact name: fall back to a related or generic flag
            try {
                // Checks run in order, so names containing "Germany", "United Kingdom" or "Spain"
                // are matched before the exact-name cases; any other name gets the no_flag image.
                if (Constant.CountryName.contains("Germany")) {
                    ims = resources.assets.open("county_large/Germany.png")
                } else if (Constant.CountryName.contains("United Kingdom")) {
                    ims = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.contains("Spain")) {
                    ims = resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.contains("France") || Constant.CountryName.equals(
                        "French Guiana",
                        true
                    )
                ) {
                    ims = resources.assets.open("county_large/France.png")
                } else if (Constant.CountryName.equals("Congo, Republic", true)) {
                    ims = resources.assets.open("county_large/Congo.png")
                } else if (Constant.CountryName.equals("Sao Tome and Príncipe", true)) {
                    ims = resources.assets.open("county_large/Sao Tome and Principe.png")
                } else if (Constant.CountryName.equals(
                        "Spain - Cellular",
                        true
                    ) || Constant.CountryName.equals(
                        "Spanish Non-Geographical Number",
                        true
                    ) || Constant.CountryName.equals("Spanish Shared Cost Number", true)
                ) {
                    ims = resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.equals("US Minor Outlying Islands", true)) {
                    ims = resources.assets.open("county_large/United States.png")
                } else if (Constant.CountryName.startsWith("United Kingdom")) {
                    ims = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.startsWith("Germany")) {
                    ims = resources.assets.open("county_large/Germany.png")
                } else {
                    ims = resources.assets.open("county_large/no_flag.png")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        bmpImg = BitmapFactory.decodeStream(ims)
        return bmpImg
    }

    /**
     * Reduces the query to digits and letters without separators or plus, e.g. "+1 (212) 555"
     * becomes "1212555", then restarts loader 0 with it. Nothing happens without READ_CONTACTS.
     */
    fun getContactList(query: String, serach_with_number: Boolean) {
        var query = query
        query =
            query.replace("""[()-]""".toRegex(), "")
        query = query.replace(" ".toRegex(), "").replace("+", "")
        val permissionCheck = ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.READ_CONTACTS
        )
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // Loader 0 of the activity's loader manager is destroyed; the query itself runs on the
            // fragment's own loaderManager, where restartLoader replaces any earlier loader 0.
            requireActivity().loaderManager.destroyLoader(0)
            val bundle = Bundle()
            bundle.putString("query", query)
            bundle.putBoolean("serach_with_number", serach_with_number)
            val callbacks =
                ContactablesLoaderCallbacks()
            this.loaderManager.restartLoader(0, bundle, callbacks)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Code 3 only reloads suggestions; code 11 also opens the contact list, or explains the
        // permission when it was refused.
        if (requestCode == REQUEST_CONTACTS_NUMBER) {
            if (grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContactList("", true)
                }
            }
        } else if (requestCode == REQUEST_CONTACTS_NAME) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
                showContactList()
            } else {
                PermissionDialog.showStorageExplainationDialog(
                    resources.getString(
                        R.string.permission_descContact_new
                    ), requireContext()
                )
            }
        }
    }

    /**
     * Reads every phone row sorted by name on the calling thread into a searchable dialog. Picking
     * a row sets isDropSelected before filling the number, so the watcher always reformats it,
     * then fills to with the name. The dialog opens only while the stored flag is false, and
     * opening it sets the flag.
     */
    fun showContactList() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.custom_contact_list)

        editsearch = dialog.findViewById<AppCompatEditText>(R.id.search)
        noResultFound = dialog.findViewById<AppCompatTextView>(R.id.noResultFound)
        listView = dialog.findViewById<View>(R.id.listView) as ListView
        contactModelArrayList = ArrayList()
        val phones: Cursor? = requireActivity()?.contentResolver?.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
        )
        // The cursor must not be null here, since it is dereferenced with !!.
        while (phones!!.moveToNext()) {
            val name =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            val phoneNumber =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))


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
        customAdapter =
            requireActivity()?.let {
                CustomContactAdapter(
                    it,
                    contactModelArrayList!!,
                    listView,
                    noResultFound
                )
            }
        listView!!.adapter = customAdapter
        listView!!.onItemClickListener = object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // Clears the flag so the dialog can be opened again.
                saveShowContact(false)
                isDropSelected = true
                dialog.dismiss()
                fax_num!!.setText(contactModelArrayList!![position].number)
                to!!.setText(contactModelArrayList!![position].name)
            }
        }
        editsearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(arg0: Editable) {
                // Filters in lower case with the device locale on each change of the search text.
                val text: String = editsearch!!.text.toString().lowercase(Locale.getDefault())
                customAdapter!!.filter(text)
            }
        })
        Log.e(
            TAG,
            "showContactList: 112 " + sp!!.getBoolean(Constant.isDialogShown, false)
        )
        // The contact dialog is shown only while the stored flag is not set
        if (!sp!!.getBoolean(Constant.isDialogShown, false)) {
            saveShowContact(true)
            dialog.show()
        }
    }

    /**
     * commit writes at once, so the getBoolean right after it, and the check in showContactList,
     * see the new value.
     */
    fun saveShowContact(value: Boolean) {
        Log.e(TAG, "saveShowContact: $value")
        val editor: SharedPreferences.Editor = sp!!.edit()
        editor.putBoolean(Constant.isDialogShown, value)
        editor.commit()
        Log.e(
            TAG,
            "saveShowContact: 1 " + sp!!.getBoolean(Constant.isDialogShown, false)
        )
    }

    /**
     * Comma-separated list; each entry is a contact row id or "num_" followed by a number, and ""
     * when nothing is stored.
     */
    fun getRecent(): String? {
        return requireActivity().getSharedPreferences("Recent", 0).getString("RecentID", "")
    }

    /**
     * Focuses the number with the cursor at its end and the focus styling attached.
     */
    fun setNumberFocus() {
        fax_num!!.requestFocus()
        fax_num!!.setOnFocusChangeListener(this)
        fax_num!!.setSelection(fax_num!!.text.toString().length)
    }

    /**
     * True for large and extra-large screen layouts.
     */
    fun isTablet(): Boolean {
        return (resources.configuration.screenLayout and Configuration
            .SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Builds the fax-number suggestions: onCreateLoader turns the bundle from getContactList into
     * a query, and onLoadFinished turns the rows into header and contact items for
     * CommonContactAdapter.
     */
    inner class ContactablesLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        private var query: String? = ""
        override
        /**
         * The bundle must be present. An empty query or a number search reads the plain phone URI;
         * a name search uses the filter URI with the query appended. Rows are sorted by name
         * descending, then by id.
         */
        fun onCreateLoader(loaderIndex: Int, args: Bundle?): Loader<Cursor> {
            val uri: Uri

            query = args!!.getString("query")
            // serach_with_number defaults to true when the key is missing.
            if (query == "" || args.getBoolean("serach_with_number", true)) {
                uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "")
            } else {
                uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, query)
            }
            var selectionArgs: Array<String>? = null
            // When searching by number, match the query against the number with spaces, brackets and dashes removed
            val where: String = if (query == "" || !args.getBoolean("serach_with_number", true)) {
                ContactsContract.Data.HAS_PHONE_NUMBER + " = 1"
            } else {
                selectionArgs = arrayOf("%" + query + "%")
                ContactsContract.Data.HAS_PHONE_NUMBER + " = 1" + " and " +
                       "REPLACE(" + "REPLACE(" + "REPLACE(" + "REPLACE(" + ContactsContract.Data.DATA1 + ", ' ', ''),'(', ''),')', ''),'-', '') like ?"
            }
            val columns =
                arrayOf(ContactsContract.Data._ID, ContactsContract.Data.PHOTO_THUMBNAIL_URI, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP, ContactsContract.Data.LOOKUP_KEY)
            val sortOrder =
                ContactsContract.Data.DISPLAY_NAME + " DESC" + ", " + ContactsContract.Data._ID + " ASC"
            return CursorLoader(activity!!, uri, columns, where, selectionArgs, sortOrder)

        }

        /**
         * Lists RECENT first, walking the stored ids from last to first and adding contacts found
         * in this load, plus "num_" numbers containing the query, then CONTACTS with every loaded
         * row. When the load is empty and the field is unfocused, only recent numbers are offered.
         * A null cursor leaves contacts null and the adapter untouched.
         */
        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            var contacts: ArrayList<Any>? = null
            if (cursor != null) {
                try {
                    if (cursor.count != 0 || fax_num!!.isFocused) {
                        val contactsMap = HashMap<String, Any>()
                        contacts = ArrayList()


                        val rand  = Random();

                        if (cursor.moveToFirst()) {
                            do {
                                // nextInt(101) gives 0 to 100; it only makes a second key for an
                                // id already in the map.
                                val randomNum: Int = rand.nextInt((100 - 0) + 1)
                                val contact = Contact()
                                // The map key is column 0, the row id, so contacts updated at the
                                // same moment keep keys of their own.
                                contact.ID = cursor.getString(0)
                                contact.ContactName = cursor.getString(2)
                                contact.ContactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                contact.ContactImageUri = cursor.getString(1)
                                contact.TimeStamp = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP))
                                if (contactsMap.containsKey(contact.ID)) {
                                    contactsMap[contact.ID + "_" + randomNum] = contact
                                } else {
                                    contactsMap[cursor.getString(0)] = contact
                                }

                            } while (cursor.moveToNext())
                        }

                        // Walking backwards puts the entry stored last at the top of RECENT.
                        val ids = getRecent()!!.split(",").toTypedArray()
                        for (i in ids.indices.reversed()) {


                            if (contactsMap.containsKey(ids[i])) {
                                if (contacts.size == 0) {
                                    val mContact = Contact()
                                    mContact.HeaderText = "RECENT"
                                    contacts.add(mContact)
                                }
                                contacts.add(
                                    contactsMap[ids[i]]!!
                                )
                            }else if(ids[i].startsWith("num_")){
                                // "num_12125550100" splits into "num" and the number; a name is
                                // taken from Constant.number_recents when known, else the number
                                // itself is shown.
                                val phnNumber = ids[i].split("_").toTypedArray()
                                if(phnNumber[1].contains(query!!)) {
                                    if (contacts.size == 0) {
                                        val mContact = Contact()
                                        mContact.HeaderText = "RECENT"
                                        contacts.add(mContact)
                                    }

                                    val contact = Contact()


                                    if (Constant.number_recents.containsKey(phnNumber[1])) {
                                        contact.ContactName = Constant.number_recents.get(phnNumber[1])
                                    } else {
                                        contact.ContactName = phnNumber[1]
                                    }
                                    contact.ContactNumber = phnNumber[1]
                                    contacts.add(contact)
                                }
                            }
                        }
                        if (contactsMap.size > 0) {
                            val mContact = Contact()
                            mContact.HeaderText = "CONTACTS"
                            contacts.add(mContact)
                            // Values come in HashMap order, not cursor order.
                            contacts.addAll(contactsMap.values)
                        }
                    } else {
                        // No contacts found and the field is not focused: offer only recent numbers
                        contacts = ArrayList()
                        val ids = getRecent()!!.split(",").toTypedArray()
                        for (i in ids.indices.reversed()) {
                            if (ids[i].startsWith("num_")) {
                                val phnNumber = ids[i].split("_").toTypedArray()
                                if (phnNumber[1].contains(query!!)) {
                                    if (contacts.size == 0) {
                                        val mContact = Contact()
                                        mContact.HeaderText = "RECENT"
                                        contacts.add(mContact)
                                    }

                                    val contact = Contact()

                                    if (Constant.number_recents.containsKey(phnNumber[1])) {
                                        contact.ContactName = Constant.number_recents.get(phnNumber[1])
                                    } else {
                                        contact.ContactName = phnNumber[1]
                                    }
                                    contact.ContactNumber = phnNumber[1]
                                    contacts.add(contact)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (contacts != null) {
                // Uses the fragment's activity when attached, else context_activity.
                ctx = if (activity != null) {
                    activity as Context?
                } else {
                    context_activity as Context?
                }

                // Offsets the drop-down by the _minus8sdp dimension.
                fax_num!!.dropDownVerticalOffset =
                    resources.getDimension(R.dimen._minus8sdp).toInt()
                try {
                    // A new adapter is set on every load, replacing the previous suggestions.
                    adapter = CommonContactAdapter(
                        ctx!!,
                        R.layout.addressbook_row_new,
                        contacts!! as ArrayList<Contact?>
                    )
                    fax_num!!.setAdapter(adapter)
                    adapter!!.notifyDataSetChanged()
                } catch (e: java.lang.Exception) {
                    Utils.Loge("error", "" + e)
                }
            }

        }

        /**
         * onCreateLoader overwrites the value from the bundle each time a loader is built.
         */
        fun setQuery(query: String?) {
            this.query = query
        }

        fun getQuery(): String? {
            return query
        }

        /**
         * The lists are rebuilt on each load, so nothing is released here.
         */
        override fun onLoaderReset(cursorLoader: Loader<Cursor>) {}
    }

    /**
     * Stores the server's country list: the database opens in onPreExecute, rows are inserted in
     * doInBackground, and onPostExecute closes it and rebuilds the in-memory lists from the table.
     */
    inner class displaycountrylist : AsyncTask<String, Void, Void>() {
        var dbAdapter: DBAdapter? = null
        override fun onPreExecute() {
            super.onPreExecute()
            dbAdapter = DBAdapter(activity)
            dbAdapter!!.open()
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            dbAdapter!!.close()
            dbAdapter = null

            // Runs even when nothing was inserted, e.g. after a JSON error, so the lists reflect
            // whatever the table holds.
            getcountryoutboundata()

        }
        override fun doInBackground(vararg response: String?): Void? {
            try {
                // response[0] must be the decrypted JSON; only status 1 inserts rows, each with
                // "+" before its prefix (e.g. "44" becomes "+44") and "" as the sixth value.
                val root = JSONObject(response[0])
                if (root.getInt("status") == 1){
                    val list = root.getJSONArray("data")

                    for (i in 0 until list.length()) {
                        val `object` = list.getJSONObject(i)
                        val countryId = `object`.getString("country_id")
                        val countCode = "+" + `object`.getString("country_prefix")
                        val countryName = `object`.getString("country_name")
                        val countryCode = `object`.getString("country_abbreviation")
                        val standardPrice = `object`.getString("unit_price")
                        val customPrice = `object`.getString("price")
                        dbAdapter!!.addCountry(countryId, countCode, countryName, countryCode, standardPrice, "", customPrice)
                    }
                }


            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }
    }

}
