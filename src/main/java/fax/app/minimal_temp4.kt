/*
 * Edits a fax cover page whose fields are read from and written to Cover_Wizard.cover_data by
 * refresh and getdata. The fragment is itself the fax number's TextWatcher: beforeTextChanged
 * snapshots the old text, onTextChanged decides whether to reformat, and afterTextChanged matches
 * the longest known dialing prefix, sets the Constant country fields and flag, rewrites the text
 * and calls validation_number. Dialing prefixes come from the local database or, when it is empty,
 * from a price-list request stored by displaycountrylist. Contacts feed a picker dialog and the
 * field's drop-down through a loader. Programmatic number edits detach the watcher first so it
 * does not re-enter.
 */
package fax.app

import android.app.Activity
import android.content.Context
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
import fax.app.databinding.MinimalLayout4Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.regex.Pattern
import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.text.Editable
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer
import android.content.Intent
import android.content.res.Configuration
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import org.json.JSONObject
import android.os.AsyncTask
import android.widget.RelativeLayout
import com.google.i18n.phonenumbers.NumberParseException
import java.util.ArrayList
import org.apache.commons.lang3.StringUtils
import android.graphics.Color
import android.view.MotionEvent
import java.net.URLDecoder
import kotlin.text.Regex
import org.json.JSONException
import android.graphics.BitmapFactory
import android.view.inputmethod.EditorInfo
import fax.app.Utils.PermissionDialog
import java.io.FileNotFoundException
import java.io.InputStream
import android.app.Dialog
import android.provider.ContactsContract
import android.widget.AdapterView.OnItemClickListener
import java.util.Locale
import android.database.Cursor
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import fax.app.contacts.Contact
import java.util.Random

class minimal_temp4 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    val TAG = "minimal_temp4"
    lateinit var sp: SharedPreferences
    lateinit var activityMainBinding: MinimalLayout4Binding
    var callback_sign = 100
    var callback_logo = 101
    /**
     * callback_getcountrydb tags the price-list request sent by getoutboundcountry, so
     * onTaskComplete can recognise its reply and hand it to displaycountrylist; any other task id
     * is ignored there.
     */
    var callback_getcountrydb = 103
    var callback_countryimage = 104
    lateinit var imgContact: ImageView
    /**
     * onClick and update_sign read the per-record signature file first and fall back to
     * Signature.png only when the former is missing or zero bytes long.
     */
    var SaveSign_h = Constant.sign_path + "Signature.png"
    /**
     * Built once at construction from Fax.rec_id; update_sign rebuilds it from the current id
     * before every load, so a record id that changes later is still picked up.
     */
    var Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
    var SaveSign_Later = Constant.sign_path + "Signature_later.png"
    var logo_MainlogoSave = Constant.LocalFiles + "logo.png"
    /**
     * A reset marker file: when it exists next to logo.png, fill_logo shows a plain background and
     * tapping the logo opens no editor.
     */
    var logo_ResetPath = Constant.LocalFiles + "reset.txt"
    /**
     * Both bitmaps are written by the fill_logo and update_sign background tasks and read back in
     * their onPostExecute on the main thread.
     */
    var logo_exist: Bitmap? = null
    var sign_exist: Bitmap? = null
    var bitmap: Bitmap? = null
    /**
     * True when the number field was empty before the current edit; beforeTextChanged sets it,
     * onTextChanged then forces formatting, and afterTextChanged moves the caret to the end
     * instead of computing a position.
     */
    var flag = true
    private var imgView: View? = null
    private var mTempCard: CardView? = null
    private var linearSpace: LinearLayout? = null
    private var radioButton1: CheckBox? = null

    /**
     * Set by the contact dialog before it writes the picked number, so onTextChanged formats that
     * number regardless of what was there before; cleared as soon as the field becomes empty.
     */
    private var isDropSelected: Boolean = false
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    private var adapter: CommonContactAdapter? = null
    private var customAdapter: CustomContactAdapter? = null
    private var listView: ListView? = null
    private var noResultFound: AppCompatTextView? = null
    private var editsearch: AppCompatEditText? = null
    /**
     * While true, clearing the number also clears the recipient name; refresh sets it, and typing
     * a single character into the name field clears it so a name the user types is kept.
     */
    private var isToDropDown = false
    private var from: EditText? = null
    private var to: EditText? = null
    private var date: TextView? = null
    private var fax_num: AutoCompleteTextView? = null
    private var comment: EditText? = null
    private var subject: EditText? = null
    /**
     * Dialing code in force when the country picker was opened; the picker result removes it from
     * the typed number before putting the new code in front.
     */
    var old_countrycode = ""
    /**
     * Whether the text before the current edit already parsed as a valid number; together with a
     * non-zero insertion it makes afterTextChanged leave the text as typed.
     */
    var isValidNumber: Boolean = false
    var first = true
    private var countrynamelist: ArrayList<String>? = null
    private var cic: CheckInternetConnection? = null
    private var cntrycode: ImageView? = null
    private var signature: ImageView? = null
    private var countrycodelist: ArrayList<String>? = null
    var imageText = ""
    var pnu: PhoneNumberUtil? = null
    var `fun`: CreateFunction? = null
    /**
     * Together with sec, keeps +61 numbers on Cocos & Christmas Islands instead of Australia: have
     * is set when that country is picked, the next +61 match in afterTextChanged turns it into
     * sec, and sec then holds until another country is picked.
     */
    private var have = false
    var sec: Boolean = false
    private var countryArrayList: ArrayList<Country>? = null
    private var logo: ImageView? = null
    private var db: DBAdapter? = null
    private var ivFax: ImageView? = null
    /**
     * beforeString and mStart, mBefore and mCount are captured by the comment watcher so its
     * afterTextChanged can restore or trim the text after an overflow.
     */
    private var beforeString = ""
    private var beforeNumber = ""
    private var mBefore = 0
    /**
     * Number length minus the '-', '(', ' ' and ')' characters found from the edit start onward;
     * afterTextChanged compares it with the reformatted length to shift the caret.
     */
    private var text_count = 0
    private var pages: TextView? = null
    private var mStart = 0
    private var mCount = 0
    private var mAfter = 0
    private var bmpImg: Bitmap? = null
    /**
     * Coordinates recorded by onTouch and passed as the "x" and "y" extras when the signature or
     * logo editor is launched.
     */
    private var CX = 0
    private var CY = 0
    private var ctx: Context? = null
    private var context_activity: Activity? = null
    private var format = false
    /**
     * Value onTextChanged compares against: the old text, or the stored cover number when the
     * field was empty before the edit.
     */
    private var number: String? = null
    private var view1: View? = null
    private var after = 0
    private var mStartNumber = 0
    private var mainLinear: LinearLayout? = null
    private var txterror: TextView? = null
    private var txtfocus: TextView? = null
    private var imgView1: View? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var requestListener: RequestListener? = null
    /**
     * Reloads the signature image after the editor closes, whatever result code it returns.
     */
    private val callBackSign = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        update_sign()
    }

    private var plus: TextView? = null

    /**
     * Passes isNew true, so fill_logo shows an existing logo.png even when Fax.rec_id is zero or
     * the file is empty, unless the reset marker is present.
     */
    private val callBackLogo = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        fill_logo(true)
    }

    private var txtPages: TextView? = null
    /**
     * Nothing here runs unless the picker returns RESULT_OK. A cancelled pick leaves the number
     * and flag unchanged and only attaches the number watcher again.
     */
    private val callBackCountryImage =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A failure to open or decode the flag is printed and ignored, so the number below
                // is still rewritten for the new country.
                try {
                    bmpImg = countryFlag()
                    cntrycode!!.setImageBitmap(bmpImg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                fax_num!!.requestFocus()
                fax_num!!.onFocusChangeListener = this
                if (countryArrayList != null) {
                    // Picking Cocos & Christmas Islands arms have for the +61 rule in
                    // afterTextChanged; any other pick clears both have and sec, so +61 falls back
                    // to Australia.
                    if (Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                        have = true
                    } else {
                        have = false
                        sec = false
                    }
                    // indexOf gives -1 for a name not in the list; afterTextChanged checks for -1
                    // before it uses country_pos as an index.
                    Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                    var txt = ""
                    if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txt = fax_num!!.text.toString()
                    } else {
                        // Strips brackets, dashes and spaces and ensures a leading plus, e.g. "61
                        // (2) 555-01" becomes "+61255501".
                        txt = fax_num!!.text.toString().replace("[()-]+".toRegex(), "").replace(" ".toRegex(), "")
                        if (!txt.startsWith("+")) {
                            txt = "+$txt"
                        }
                    }
                    // Removes only the first occurrence of the old code, quoted so the '+' is
                    // taken literally; e.g. old code "+61" and "+61255501" leave "255501", which
                    // is then formatted under the new code.
                    val out = txt.replaceFirst(Pattern.quote(old_countrycode).toRegex(), "")
                    val FullNumber = Utils.home_formate(Constant.CountryCode + out, Constant.CountryCode)
                    // The field holds digits without the '+' throughout this class; refresh,
                    // isValidNumber and validation_number add it back before parsing.
                    fax_num!!.setText(FullNumber.replace("\\+".toRegex(), ""))
                    fax_num!!.setSelection(fax_num!!.text.toString().length)
                    // Re-attaches the number watcher that onClick removed just before launching
                    // the picker.
                    fax_num!!.addTextChangedListener(this)
                }
            } else {
                fax_num!!.addTextChangedListener(this)
            }
        }
    var commentTextWatcher: TextWatcher? = null

    // Rejects input containing emoji (surrogate pairs or other symbols)
    private val filter =
        InputFilter { source, start, end, dest, dstart, _ ->
            for (i in start until end) {
                try {
                    val type = Character.getType(source[i])
                    // Returning "" drops the whole inserted chunk, so pasting text that contains
                    // one emoji inserts none of it; returning null at the end keeps the input
                    // exactly as typed.
                    if (type == Character.OTHER_SYMBOL.toInt() || type == Character.SURROGATE.toInt()) {
                        return@InputFilter ""
                    }
                } catch (e: Exception) {
                    // Any failure while inspecting a character also rejects the chunk.
                    return@InputFilter ""
                }
            }
            null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // data4 is bound to the same cover_data object that refresh and getdata read and write, so
        // the layout and the fields share one source.
        activityMainBinding =
            DataBindingUtil.inflate(inflater, R.layout.minimal_layout4, container, false)
        activityMainBinding.data4 = Cover_Wizard.cover_data
        view1 = activityMainBinding.getRoot()
        // `fun` and cic are created before init, whose signature and logo loads call `fun` on
        // background threads.
        `fun` = CreateFunction(activity as Context?)
        cic = CheckInternetConnection(activity as Context?)
        // Starts an unfiltered contact query; its rows reach the number field's drop-down later
        // through ContactablesLoaderCallbacks.onLoadFinished.
        getContactList("", true)
        init()
        return view1
    }

    /**
     * Finds the views, wires listeners and filters, loads country data, signature and logo, and
     * finally fills everything from cover_data through refresh; the steps that write fax_num run
     * before its watcher is attached, so they are not reformatted.
     */
    fun init() {
        signature = view1!!.findViewById<View>(R.id.signature) as ImageView
        logo = view1!!.findViewById<View>(R.id.logo) as ImageView
        requestListener = RequestListener(activity)
        to = view1!!.findViewById<View>(R.id.edit_to) as EditText
        date = view1!!.findViewById<View>(R.id.edit_date) as TextView
        subject = view1!!.findViewById<View>(R.id.edit_subject) as EditText
        ivFax = view1!!.findViewById<View>(R.id.ivFax) as ImageView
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
        imgView = view1!!.findViewById(R.id.imgView)
        imgView1 = view1!!.findViewById(R.id.imgView1)
        txtPages = view1!!.findViewById(R.id.txtPages)

        // sp must be set before saveShowContact and the contact dialog, which both read and write
        // the dialog flag through it.
        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        logo!!.setOnClickListener(this)
        logo!!.setOnTouchListener(this)

        signature!!.setOnClickListener(this)
        signature!!.setOnTouchListener(this)
        from!!.setOnEditorActionListener(this)
        fax_num!!.setOnEditorActionListener(this)
        to!!.setOnEditorActionListener(this)
        subject!!.setOnEditorActionListener(this)

        // Each filters array replaces the previous one, so the length limit is listed next to the
        // emoji filter; the comment field gets no length limit and is held to four lines by its
        // watcher instead.
        to!!.filters = arrayOf<InputFilter>(filter, InputFilter.LengthFilter(30))
        from!!.filters = arrayOf<InputFilter>(filter, InputFilter.LengthFilter(30))
        subject!!.filters = arrayOf<InputFilter>(filter, InputFilter.LengthFilter(35))
        comment!!.filters = arrayOf<InputFilter>(filter)

        // Clears the stored dialog flag at start-up so the first tap on the contact icon can show
        // the picker.
        saveShowContact(false)
        imgContact.setOnClickListener {
            ApplicationController.adjustSDKTrackEvent(Constant.adds_fax_number_from_contacts)
            // Without READ_CONTACTS an explanation dialog is shown first; its OK button requests
            // the permission with code 11, which onRequestPermissionsResult answers by loading
            // contacts and opening the picker.
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                builder.setTitle(resources.getString(R.string.add_recipient))
                builder.setMessage(resources.getString(R.string.add_recipient_msg))

                builder.setOnDismissListener { dialog ->
                    dialog.dismiss()
                }
                builder.setPositiveButton(resources.getString(R.string.Okay)) { dialog, which ->
                    dialog.dismiss()
                    if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), 11)
                    }
                }

                builder.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialog, which ->
                    dialog.dismiss()
                }
                val alertDialog = builder.create()
                alertDialog.show()
            } else {
                Log.e(TAG, "init: " + sp.getBoolean(Constant.isDialogShown, false))
                // The flag is cleared when set, so showContactList always finds it false here and
                // shows the dialog; showing it sets the flag again until an item is picked.
                if (sp.getBoolean(Constant.isDialogShown, false)) {
                    saveShowContact(false)
                }
                showContactList()

            }
        }

        to!!.setTypeface(Typeface.createFromAsset(requireActivity().assets, "sans.ttf"))
        // Leading blanks are removed by calling setText, which re-enters this watcher with text
        // that no longer starts with a space, so the recursion stops after one round; trim also
        // drops trailing blanks at that moment.
        to!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val strToSplit = s.toString()
                if (strToSplit.isNotEmpty() && strToSplit.startsWith(" ")){
                    to!!.setText(strToSplit.trim { it <= ' ' })

                }
                // Once the user types a first character of the name, clearing the number no longer
                // wipes it; see the isToDropDown check in the number field's afterTextChanged.
                if (strToSplit.length == 1){
                    isToDropDown = false
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

        })

        from!!.setTypeface(Typeface.createFromAsset(requireActivity().assets, "sans.ttf"))
        from!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val strToSplit = s.toString()
                if (strToSplit.isNotEmpty() && strToSplit.startsWith(" ")){
                    from!!.setText(strToSplit.trim { it <= ' ' })
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

        })
        // Prefills the sender from the "from_inline" preference; the refresh call at the end of
        // init then sets it again from cover_data.
        from!!.setText(sp.getString("from_inline", ""))

        subject!!.setTypeface(Typeface.createFromAsset(requireActivity().assets, "sans.ttf"))
        subject!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val strToSplit = s.toString()
                if (strToSplit.isNotEmpty() && strToSplit.startsWith(" ")){
                    subject!!.setText(strToSplit.trim { it <= ' ' })
                }            }

            override fun afterTextChanged(s: Editable) {
                // Sends the tracking event after every subject change, including the rewrite made
                // by the trim above.
                ApplicationController.adjustSDKTrackEvent(Constant.enters_subject)

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

        })

        // pnu must exist before refresh and the number watcher run, since validation_number,
        // isValidNumber and onTextChanged all parse through it.
        pnu = PhoneNumberUtil.getInstance()

        //to eliminate emoji, symbols, map symbols, highsurrogate category
        val filter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                val type: Int = Character.getType(source.get(i))
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return@InputFilter ""
                }
            }
            null
        }

        // Shifts the fax icon right on large screens and left on smaller ones.
        if (isTablet) {
            Utils.setMargins(ivFax, 30, 0, 0, 0)
        } else {
            Utils.setMargins(ivFax, -15, 0, 0, 0)
        }

        // Fills countryArrayList, countrycodelist and countrynamelist from the database or starts
        // the download; until they are filled, afterTextChanged skips country detection.
        getoutboundcountry()
        cntrycode!!.setOnClickListener(this)
        // Suggestions appear after a single typed character.
        fax_num!!.threshold = 1

        // Runs before the number watcher is attached, so writing the default dialing code into an
        // empty number is not reformatted.
        updateCodeimagefirst()

        update_sign()
        fill_logo(false)

        comment!!.setTypeface(Typeface.createFromAsset(requireActivity().assets, "sans.ttf"))
        // Keeps the comment within four lines by cutting back text that overflows.
        commentTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                beforeString = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mStart = start
                mBefore = before
                mCount = count
                val strToSplit = s.toString()
                if (strToSplit.isNotEmpty() && strToSplit.startsWith(" ")){
                    comment!!.setText(strToSplit.trim { it <= ' ' })
                }

            }

            override fun afterTextChanged(s: Editable) {
                try {
                    var oldString = comment!!.text.toString()


                    if (comment!!.lineCount > 4) {
                        // Detached while the text is rewritten, so the setText calls below do not
                        // re-enter this watcher; it is re-attached at the end of the block.
                        comment!!.removeTextChangedListener(commentTextWatcher)
                        // mStart 0 means the change began at the first character, as when the
                        // whole text is set at once; the cut point is then estimated by running
                        // text recognition over a picture of the field.
                        if (mStart == 0) {

                            // loadBitmapFromView needs a laid-out view, since creating a
                            // zero-sized bitmap throws; otherwise bitmap keeps whatever an earlier
                            // call left in it.
                            if (comment!!.width > 0 && comment!!.height > 0) {
                                bitmap = loadBitmapFromView(comment)
                            }
                            val textRecognizer: TextRecognizer = TextRecognizer.Builder(activity).build()

                            if (textRecognizer.isOperational && bitmap != null) {
                                val frame: com.google.android.gms.vision.Frame = com.google.android.gms.vision.Frame.Builder().setBitmap(bitmap).build()
                                val items: SparseArray<TextBlock> = textRecognizer.detect(frame)
                                // Blocks are joined with a leading space each, so blocks "abc" and
                                // "de" give " abc de", length 7; that length is the cut point used
                                // below.
                                imageText = ""
                                for (i in 0 until items.size()) {
                                    val item: TextBlock = items.valueAt(i)
                                    imageText = imageText + " " + item.value
                                }
                                Utils.Loge("lineCountTT", ("\n     \n     " + imageText + "...." +
                                        imageText.length + "\n     ").trimIndent())
                            }
                        }


                        comment!!.text.clearSpans()
                        comment!!.text.clear()
                        val asda: StringBuilder = StringBuilder(oldString)



                        if (mStart == 0) {
                            var amar = oldString
                            // With spaces, the text is cut to the recognized length; if that is
                            // longer than the text, substring throws, the error is printed and the
                            // text is put back whole.
                            if (oldString.contains(" ")) {
                                if (imageText.isNotEmpty()) try {
                                    amar = oldString.substring(0, imageText.length)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                comment!!.setText(amar)
                                comment!!.setSelection(amar.length)
                            } else {
                                // Without spaces the cut is three characters shorter, e.g.
                                // recognized length 10 and text length 12 keep 7 characters;
                                // otherwise the expression reduces to oldString.length and the
                                // whole text is kept.
                                if (imageText.length >= 3 && oldString.length > imageText.length - 3) {
                                    amar = oldString.substring(0, imageText.length - 3)
                                } else {
                                    amar = oldString.substring(0, imageText.length - (imageText.length - oldString.length))
                                }
                                comment!!.setText(amar)
                                comment!!.setSelection(amar.length)
                            }

                        }else {
                            // An insertion not at the start is undone by restoring the text from
                            // before the change, with the caret after the replaced region; a
                            // deletion that still leaves more than four lines only trims blanks
                            // from both ends.
                            if (mCount > 0) {

                                comment!!.setText(beforeString)
                                comment!!.setSelection(mStart + mBefore)
                            } else {
                                comment!!.setText(oldString.trim { it <= ' ' })
                                comment!!.setSelection(mStart)
                            }

                        }
                        // The wizard's dialog is shown only when the overflowing change added
                        // characters.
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
        // Attached only now, after updateCodeimagefirst has written the default code into the
        // field.
        fax_num!!.addTextChangedListener(this)
        // A tap revalidates with validation_number1, which colours the field but always leaves the
        // label above it visible.
        fax_num!!.setOnClickListener({ view ->
            fax_num!!.requestFocus()
            validation_number1()
        })
        // Picking a suggestion copies the field's new text into cover_data.
        fax_num!!.setOnItemClickListener { parent, view, position, id ->

            val fax: String = fax_num!!.text.toString()
            Cover_Wizard.getCover_data()?.fax_num = fax

        }
        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this


        // Runs before the field handles the key and returns false so the key is still applied; the
        // text copied to cover_data and areacode here is therefore the text before this key.
        fax_num!!.setOnKeyListener { v, keyCode, event ->


            fax_num!!.removeTextChangedListener(this)

            if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.action == KeyEvent.ACTION_DOWN)) {
                fax_num!!.addTextChangedListener(this)
            } else {

                fax_num!!.addTextChangedListener(this)
            }

            Cover_Wizard.getCover_data()?.fax_num = fax_num!!.text.toString()
            Cover_Wizard.areacode.setText(fax_num!!.text.toString())
            validation_number1()
            false
        }

        // Loads every field from cover_data and focuses the number; it also runs update_sign and
        // fill_logo a second time.
        refresh(false)


    }

    /**
     * Screen size LARGE or XLARGE counts as a tablet.
     */
    val isTablet: Boolean
        /* this method is use for check it is tablet or not */
        get() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * Dispatches taps: the signature and logo open their editors through the result launchers
     * declared above, and the country button opens the country list.
     */
    override fun onClick(view: View) {
        if (view === signature) {

            val signCheck = File(SaveSign_Later!!)
            val signCheckHh = File(Save_Main_signature_h!!)
            val signCheck_H = File(SaveSign_h!!)
            var bm: Bitmap? = null
            // Reads the per-record signature first and falls back to Signature.png; if neither is
            // non-empty, bm stays null and the pad counts as blank.
            if (signCheckHh.exists() && signCheckHh.length() > 0) {
                bm = `fun`!!.DisplayImage(Save_Main_signature_h)
            } else if (signCheck_H.exists() && signCheck_H.length() > 0) {
                bm = `fun`!!.DisplayImage(SaveSign_h)
            }

            // true when the saved signature has at least one non-white pixel
            var isSignaturePad_blanck = false
            if (bm != null) {
                // Flattening onto white first turns transparent pixels white, so only drawn
                // strokes differ from white in the scan below.
                val transsignature = RemoveTransparentColor(bm)
                val bmpwidth = transsignature.width
                val bmpHeight = transsignature.height
                val totalPixel = bmpHeight * bmpwidth
                val bmpIntArray = IntArray(totalPixel)
                transsignature.getPixels(
                    bmpIntArray,
                    0,
                    transsignature.width,
                    0,
                    0,
                    transsignature.width,
                    transsignature.height
                )
                for (i in 0 until totalPixel) {
                    if (bmpIntArray[i] != -1) {
                        isSignaturePad_blanck = true
                        break
                    }
                }
            }
            // With no record id yet, the app-internal update_number broadcast with "for" set to
            // "record" is sent before the editor opens; setPackage limits delivery to this app.
            if (Fax.rec_id == 0L) {
                val intent = Intent()
                intent.action = "fax.app.update_number"
                intent.putExtra("for", "record")
                requireActivity().sendBroadcast(
                    intent.setPackage(requireActivity().packageName)
                )
            }
            // A non-blank signature opens the editor with the last touch point; a blank one
            // instead moves focus to the end of the comment and shows the keyboard.
            if (isSignaturePad_blanck) {
                val intentFax = Intent()
                intentFax.setClassName("fax.app", "fax.app.Signature_new")
                intentFax.putExtra("Fromsubview", true)
                intentFax.putExtra("x", CX.toString() + "")
                intentFax.putExtra("y", CY.toString() + "")
                callBackSign.launch(intentFax)
            } else {
                comment!!.requestFocus()
                comment!!.setSelection(comment!!.text.length)
                val imm =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
            }
        } else if (view === logo) {
            val LogoCrop = File(logo_MainlogoSave!!)
            val ResetImgLogo = File(logo_ResetPath!!)
            // When the cropped logo and the reset marker both exist, the tap only logs and no
            // editor opens.
            if (LogoCrop.exists() && ResetImgLogo.exists()) {
                Utils.Loge("minimal2", "logo blank")
            } else {
                val intent = Intent()
                intent.setClassName("fax.app", "fax.app.Logo_new")
                intent.putExtra("x", CX.toString() + "")
                intent.putExtra("y", CY.toString() + "")
                intent.putExtra("Fromsubview", true)
                callBackLogo.launch(intent)
            }
        } else if (view === cntrycode) {
            // The old code is kept so the picker result can replace it, and the watcher is
            // detached so the result's setText is not reformatted; callBackCountryImage
            // re-attaches it.
            old_countrycode = Constant.CountryCode
            fax_num!!.removeTextChangedListener(this)
            val intent = Intent(
                activity as Context?,
                Outbound_country_list_new::class.java
            )

            callBackCountryImage.launch(intent)
        } else if (view === linearSpace) {
            comment!!.requestFocus()
            comment!!.setSelection(comment!!.text.length)
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Sets Constant.countryId from column 1 of the query; with several rows the last one wins, and
     * with none the previous value is kept.
     */
    fun getId(countryName: String?) {
        db = DBAdapter(activity as Context?)
        db!!.open()
        val codeId = db!!.getId(countryName)

        if (codeId.moveToFirst()) {
            do {
                Constant.countryId = codeId.getString(1)
            } while (codeId.moveToNext())
        }
        codeId.close()
        db!!.close()
    }

    /**
     * A non-empty country table is loaded straight into the lists; an empty one triggers the
     * download, whose reply comes back through onTaskComplete under callback_getcountrydb. A null
     * cursor does neither.
     */
    fun getoutboundcountry() {
        db = DBAdapter(activity as Context?)
        db!!.open()
        val c_data = db!!.getCountryDataNew_forcover()

        if (c_data != null) {
            if (c_data.count > 0) {
                getcountryoutboundata()
            } else {
                val params: MutableMap<String, String> = HashMap()
                params["package_list"] = "0"

                Utils.Log("outbound/price_list", "Params", params.toString())

                // Parameters go as JSON, are encrypted, then URL-encoded into the single "data"
                // field; onTaskComplete undoes these steps in reverse order on the reply.
                val jsonobject_input = JSONObject(params as Map<*, *>?)

                try {
                    val inputparams = URLEncoder.encode(
                        Utils.aes256Encryption(jsonobject_input.toString()),
                        "utf-8"
                    )

                    val params1: MutableMap<String, String> = HashMap()
                    params1["data"] = inputparams
                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        "https://www.service-host.example/live/api_v3/outbound/price_list",
                        params1,
                        callback_getcountrydb
                    )
                } catch (e: UnsupportedEncodingException) {
                    // If encoding fails the request is not sent, and the lists stay empty until
                    // the next call.
                    e.printStackTrace()
                }
            }
        }
        db!!.close()
    }

    /**
     * Copies the visible fields back into cover_data; the number is copied only when
     * Constant.coverOnOFF is 1, and nothing is written while getCover_data() returns null.
     */
    fun getdata() {
        Cover_Wizard.getCover_data()?.to =
            to!!.text.toString()
        if (Constant.coverOnOFF == 1) {
            Cover_Wizard.getCover_data()?.fax_num =
                fax_num!!.text.toString()
        }
        Cover_Wizard.getCover_data()?.from =
            from!!.text.toString()
        Cover_Wizard.getCover_data()?.date =
            date!!.text.toString()
        Cover_Wizard.getCover_data()?.subject =
            subject!!.text.toString()
        Cover_Wizard.getCover_data()?.pages =
            pages!!.text.toString()
        Cover_Wizard.getCover_data()?.comment =
            comment!!.text.toString()
        Cover_Wizard.getCover_data()?.isCheck1 =
            radioButton1!!.isChecked
        Cover_Wizard.getCover_data()?.isCheck2 =
            radioButton2!!.isChecked
        Cover_Wizard.getCover_data()?.isCheck3 =
            radioButton3!!.isChecked
        Cover_Wizard.getCover_data()?.isCheck4 =
            radioButton4!!.isChecked
    }

    /**
     * Reloads every field from cover_data and re-runs signature, logo, flag and validation;
     * isdelete true leaves the number unfocused instead of focusing it.
     */
    fun refresh(isdelete: Boolean) {
        // Set before the number is rewritten so that, from here on, clearing the number also
        // clears the recipient name.
        isToDropDown = true
        to!!.setText(Cover_Wizard.getCover_data()?.to)
        val t: TextWatcher = this
        // The stored number is kept without '+', so one is added for formatting; the watcher is
        // detached so the loaded text is not reformatted a second time.
        fax_num!!.removeTextChangedListener(t)
        fax_num!!.setText(Utils.formate_numberTemp("+" + Cover_Wizard.getCover_data()?.fax_num))
        fax_num!!.setSelection(fax_num!!.text.toString().length)
        fax_num!!.addTextChangedListener(t)
        from!!.setText(Cover_Wizard.getCover_data()?.from)
        Cover_Wizard.getCover_data()?.phone
        date!!.setText(Cover_Wizard.getCover_data()?.date)
        subject!!.setText(Cover_Wizard.getCover_data()?.subject)
        // An empty page count is stored back into cover_data as "1" before it is shown.
        if (TextUtils.isEmpty(Cover_Wizard.getCover_data()!!.pages)) Cover_Wizard.getCover_data()!!.pages =
            "1"
        pages!!.setText(Cover_Wizard.getCover_data()!!.pages)
        comment!!.setText(Cover_Wizard.getCover_data()?.comment)
        radioButton1!!.isChecked = Cover_Wizard.getCover_data()!!.isCheck1
        radioButton2!!.isChecked = Cover_Wizard.getCover_data()!!.isCheck2
        radioButton3!!.isChecked = Cover_Wizard.getCover_data()!!.isCheck3
        radioButton4!!.isChecked = Cover_Wizard.getCover_data()!!.isCheck4
        // A count of 1 shows the singular label, any other count the plural; toInt throws if the
        // stored count is not digits.
        val text = pages!!.text
        if (text.length > 0) {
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
        if (!isdelete) {
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            fax_num!!.setSelection(fax_num!!.text.toString().length)
        } else {
            fax_num!!.setSelection(fax_num!!.text.toString().length)
            fax_num!!.clearFocus()
        }
    }

    /**
     * Does nothing before init has found the card.
     */
    fun setAlpha(v: Float) {
        if (mTempCard != null) {
            mTempCard!!.alpha = v
        }
    }

    companion object {
        var map: LinkedHashMap<String, String> = LinkedHashMap()
        var faxnumber = "faxnumber";
        var fax_name = "fax_name";
        var fax_phno = "fax_phno";
        /**
         * Set by setUserVisibleHint; afterTextChanged only detects countries while it is true.
         */
        var m_iAmVisible = false
        lateinit var txtfax: TextView
        /**
         * Holds the instance most recently made by newInstance.
         */
        @JvmField
        var fragment: minimal_temp4? = null

        @JvmStatic
        fun newInstance(): Fragment? {
            fragment = minimal_temp4()
            return fragment
        }

        /**
         * Draws the view into a new ARGB bitmap and flattens it onto white; the view must have
         * non-zero width and height or bitmap creation throws.
         */
        fun loadBitmapFromView(v: View?): Bitmap {
            val b = Bitmap.createBitmap(v!!.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            return RemoveTransparentColor(b)
        }

        // Draws the bitmap onto a white background so transparent pixels become white
        private fun RemoveTransparentColor(bitmap_save: Bitmap): Bitmap {
            // RGB_565 has no alpha channel, so the result is fully opaque.
            val bitmap = Bitmap.createBitmap(bitmap_save.width, bitmap_save.height, Bitmap.Config.RGB_565)
            val c = Canvas(bitmap)
            c.drawColor(Color.WHITE)
            c.drawBitmap(bitmap_save, 0f, 0f, Paint())
            return bitmap
        }

        /**
         * Counts the pieces after splitting on line breaks, so "a\nb" gives 2 and an empty string
         * gives 1.
         */
        fun getLineCount(text: String): Int {
            return text.split("[\n|\r]".toRegex()).toTypedArray().size
        }
    }

    private lateinit var txtupload: TextView
    private lateinit var txtredo:TextView
    private lateinit var container:RelativeLayout
    private lateinit var mainpart: LinearLayout
    private lateinit var layfax: LinearLayout
    private lateinit var fax_img: ImageView

    /**
     * Marks the number as wrong: focuses it, shows the error text and turns both imgView views
     * red, while the label stays green at full opacity.
     */
    fun setError() {
        fax_num!!.requestFocus()
        txterror!!.visibility = View.VISIBLE
        imgView!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        imgView1!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        txtfocus!!.setTextColor(
            resources.getColor(
                R.color.greennew
            )
        )
        txtfocus!!.alpha = 1F;

    }

    /**
     * Records visibility for the country detection in afterTextChanged.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        m_iAmVisible = isVisibleToUser;
    }

    /**
     * Same page-count display as in refresh, reading cover_data directly; an empty count becomes
     * "1", and a non-numeric one makes toInt throw.
     */
    fun update_page(){
        if(TextUtils.isEmpty(Cover_Wizard.cover_data.pages)){
            Cover_Wizard.cover_data.pages = "1";
        }
        pages!!.text = Cover_Wizard.cover_data.pages;
        if(pages!!.text.toString().toInt()==1){
            txtPages!!.text = resources.getString(R.string.Page);
        }
        else{
            txtPages!!.text = resources.getString(R.string.Pages);
        }
    }

    /**
     * Rebuilds the per-record path from the current Fax.rec_id, then decodes the signature off the
     * main thread and shows it when done.
     */
    fun update_sign(){
        Save_Main_signature_h = ""
        Save_Main_signature_h = (Constant.sign_path + Fax.rec_id + "_Signature.png")
        object : AsyncTask<Void, Void, Void?>() {
            var later_sign: File = File(SaveSign_h)
            var edit_sign: File = File(Save_Main_signature_h)
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // If neither file existed, sign_exist still holds whatever an earlier load left,
                // possibly null, which clears the image.
                signature!!.setImageBitmap(sign_exist)

            }

            protected override fun doInBackground(vararg params: Void): Void? {
                // The edited signature takes precedence over the one saved for later
                if(edit_sign!!.exists()&& edit_sign!!.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(Save_Main_signature_h)
                }
                else if (later_sign!!.exists() && later_sign!!.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(SaveSign_h)
                }
                return null
            }
        }.execute()
    }

    /**
     * isNew true shows an existing logo even without a record id or with an empty file; otherwise
     * it needs a non-empty file and a non-zero Fax.rec_id. Example: rec_id 0, isNew false, logo
     * present and no reset marker give opt 3, the default logo.
     */
    fun fill_logo(isNew: Boolean){
        object : AsyncTask<Void, Void, Void?>() {
            var opt = 0
            var logo_mainfile: File = File(logo_MainlogoSave)
            var logo_ResetFile: File? = File(logo_ResetPath)
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // Skips the update when the fragment is no longer attached, since resources cannot
                // be read then.
                if (isAdded) {
                    if (opt==1) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.plain_bg));

                    }
                    else if(opt==2 ){
                        logo!!.setImageBitmap(logo_exist);
                    }
                    else if (opt==3) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.logo_new));
                    }
                }
            }

            // opt: 1 = logo was reset, 2 = show saved logo, 3 = show default logo
            protected override fun doInBackground(vararg params: Void): Void? {
                if (logo_mainfile!!.exists() && logo_ResetFile != null && logo_ResetFile!!.exists()) {
                    opt = 1
                } else if (isNew && logo_mainfile!!.exists() ) {
                    opt = 2
                    logo_exist = `fun`!!.DisplayImage(logo_MainlogoSave)
                } else if (logo_mainfile!!.exists() && logo_mainfile!!.length() > 0 && Fax.rec_id.toInt()!=0) {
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
     * Snapshots the number before each edit for onTextChanged and afterTextChanged.
     */
    override fun beforeTextChanged(
        charSequence: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
        mStartNumber = start
        isValidNumber = false
        mAfter = after
        beforeNumber = charSequence.toString()
        // True for any non-empty text; only then is the old text checked for validity.
        if (!charSequence.toString().isEmpty() || !charSequence.toString().equals("", ignoreCase = true)) {
            isValidNumber = isValidNumber(charSequence.toString())
        }
        // An edit at position 0 that inserts nothing, such as deleting from the first character,
        // also clears the stored number and the wizard's area code view.
        if (start == 0 && after == 0) {
            Cover_Wizard.cover_data.fax_num = ""
            Cover_Wizard.areacode.text = ""
        }
        // Arms the startanim call that validation_number makes for a valid number;
        // validation_number disarms it on every run.
        Constant.isShowShimmer = true;
        // Reloads contacts unfiltered before each edit; afterTextChanged usually reloads them
        // again filtered by the new text.
        getContactList("", true)
        flag = false
        if(charSequence.toString().equals("", ignoreCase = true)){
            number = Cover_Wizard.cover_data.fax_num
            flag = true
        } else{
            number = charSequence.toString()
        }
    }

    /**
     * Computes text_count and format only when the old text was not valid or the edit inserted
     * nothing, the same cases in which afterTextChanged reformats.
     */
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        if (charSequence.length == 0 && isDropSelected) isDropSelected = false
        if (!isValidNumber || mAfter == 0) {
            // Example: text "1 (202)" with start 0 has length 7 and three formatting characters,
            // so text_count becomes 4.
            text_count = charSequence.length
            for (i in start until charSequence.length) {
                if (charSequence[i] == '-' || charSequence[i] == '(' || charSequence[i] == ' ' || charSequence[i] == ')') {
                    text_count--
                }
            }
            Utils.Loge("char", "after $count" + "start $start" + "count $before" + "text_count " + text_count + "Count " + before)
            try {
                // format is true when the national number changed, when the text came from the
                // contact dialog, or when the field was empty before; with a leading '+' the
                // country code is read from the text, so "US" is only a fallback. A parse failure
                // leaves format unchanged.
                format = if (isDropSelected) true else {
                    pnu!!.parse(("+" + number), "US").nationalNumber != (
                        pnu!!.parse(
                            ("+$charSequence"),
                            "US"
                        ).nationalNumber
                    )
                }
                if(flag==true) {
                    format = true
                }
            } catch (e: NumberParseException) {
                e.printStackTrace()
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
        // Clearing the number also clears a recipient name that was loaded by refresh or a pick,
        // but not one the user started typing.
        if ((s.toString().length == 0
                    ) && (to?.text.toString().length > 0
                    && isToDropDown)
        ) {
            to?.setText("")
        }
        try {
            val btn_manually_enters_the_fax_number =
                Constant.manually_enters_the_fax_number
            ApplicationController.adjustSDKTrackEvent(btn_manually_enters_the_fax_number)
            // Detached for the whole rewrite; every exit path below re-attaches it.
            fax_num!!.removeTextChangedListener(this)
            // When the old text was valid and characters were added, the text is left as typed:
            // the caret goes to the end after an insertion of more than five characters, else to
            // where the insertion started.
            if (isValidNumber && mAfter != 0) {
                if (beforeNumber != null) {
                    if (mAfter > 5) {
                        fax_num!!.setSelection(fax_num!!.getText().toString().length)
                    } else {
                        fax_num!!.setSelection(mStartNumber)
                    }
                }
                fax_num!!.addTextChangedListener(this)
                return
            }
            // Filters the autocomplete list by the typed text.
            getContactList(s.toString(), true)
            var acctocode = s.toString()
            // Country detection needs the fragment visible and the country lists loaded; otherwise
            // only the plus is removed and the caret adjusted.
            if (m_iAmVisible && countryArrayList != null && countrycodelist != null) {
                acctocode = acctocode.replace("[()-]*".toRegex(), "")
                acctocode = acctocode.replace(" ".toRegex(), "")
                if (!acctocode.startsWith("+")) {
                    acctocode = "+$acctocode"
                }
                // Example: "+61255" has length 6 and yields "+6", "+61", "+612", "+6125" and
                // "+61255"; texts longer than 8 characters stop at the first 8.
                val number = acctocode.length
                // Candidate dialing-code prefixes of increasing length
                val code = ArrayList<String>()
                // Lengths 0 and 1 give no candidates, so nothing matches and the no-match branch
                // below clears the country code.
                when (number) {
                    1, 0 -> {}
                    2 -> {
                        code.add(0, acctocode.substring(0, 2))
                    }

                    3 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                    }

                    4 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                    }

                    5 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                        code.add(3, acctocode.substring(0, 5))
                    }

                    6 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                        code.add(3, acctocode.substring(0, 5))
                        code.add(4, acctocode.substring(0, 6))
                    }

                    7 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                        code.add(3, acctocode.substring(0, 5))
                        code.add(4, acctocode.substring(0, 6))
                        code.add(5, acctocode.substring(0, 7))
                    }

                    8 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                        code.add(3, acctocode.substring(0, 5))
                        code.add(4, acctocode.substring(0, 6))
                        code.add(5, acctocode.substring(0, 7))
                        code.add(6, acctocode.substring(0, 8))
                    }

                    else -> if (acctocode.length > 7) {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                        code.add(3, acctocode.substring(0, 5))
                        code.add(4, acctocode.substring(0, 6))
                        code.add(5, acctocode.substring(0, 7))
                        code.add(6, acctocode.substring(0, 8))
                    }
                }
                val code_mum = code.size
                // 5001 marks no match. Each matching prefix overwrites pos, and prefixes run from
                // shortest to longest, so the longest known prefix decides the country.
                var pos = 5001
                for (i in 0 until code_mum) {
                    if (countrycodelist!!.contains(code[i])) {
                        // For +61 with have armed, the Cocos & Christmas Islands entry is chosen
                        // and sec is set, so later +61 matches stay on it.
                        if (Constant.CountryName.equals(
                                "Cocos & Christmas Islands",
                                ignoreCase = true
                            ) && have
                        ) {
                            val size = countryArrayList!!.size
                            for (j in 0 until size) {
                                if (countryArrayList!![j].countryname.equals(
                                        "Cocos & Christmas Islands",
                                        ignoreCase = true
                                    )
                                ) {
                                    sec = true
                                    have = false
                                    pos = j
                                }
                            }
                        } else if (code[i].equals("+61", ignoreCase = true)) {
                            val size = countryArrayList!!.size
                            for (j in 0 until size) {
                                if (sec) {
                                    if (countryArrayList!![j].countryname.equals(
                                            "Cocos & Christmas Islands",
                                            ignoreCase = true
                                        )
                                    ) {
                                        pos = j
                                    }
                                } else {
                                    if (countryArrayList!![j].countryname.equals(
                                            "Australia",
                                            ignoreCase = true
                                        )
                                    ) {
                                        pos = j
                                    }
                                }
                            }
                        } else {
                            // When the current country shares the matched code, its stored
                            // position is kept; otherwise indexOf picks the first country with
                            // that code.
                            if (Constant.country_pos != -1 && countrycodelist!![Constant.country_pos] == code[i]) {
                                pos = Constant.country_pos
                            } else {
                                pos = countrycodelist!!.indexOf(code[i])
                            }
                        }
                    }
                }

                if (pos != 5001) {
                    code.clear()
                    val obj: Country = countryArrayList!![pos]
                    // Checked against the chosen country's code before the Constant fields, the
                    // database id and the flag change.
                    if (acctocode.startsWith(obj.code)) {
                        Constant.CountryName = obj.countryname
                        getId(Constant.CountryName)
                        Constant.CountryCode = obj.code
                        bmpImg = countryFlag()
                        cntrycode!!.setImageBitmap(bmpImg)
                        val intent = Intent()
                        intent.setAction("fax.app.update_number")
                        intent.putExtra("for", "areacode")
                        // Broadcasts update_number with "for" set to "areacode", delivered only
                        // within this app's package.
                        requireActivity().sendBroadcast(intent.setPackage(requireActivity().getPackageName()))

                        // Formatting happens only when onTextChanged set format; home_formate's
                        // result then loses a leading '-' and '+' and a trailing '-', ') ' and '
                        // (', checked in that order.
                        if (format) {
                            acctocode = Utils.home_formate(acctocode, Constant.CountryCode)
                            if (acctocode.startsWith("-")) {
                                val CHARS_TO_REMOVE = "-"
                                acctocode = acctocode.replaceFirst(
                                    Pattern.quote(CHARS_TO_REMOVE).toRegex(), ""
                                )
                            }
                            if (acctocode.startsWith("+")) {
                                val CHARS_TO_REMOVE = "+"
                                acctocode = acctocode.replaceFirst(
                                    Pattern.quote(CHARS_TO_REMOVE).toRegex(), ""
                                )
                            }
                            if (acctocode.endsWith("-") || acctocode.endsWith(") ") || acctocode.endsWith(
                                    " ("
                                )
                            ) {
                                if (acctocode.endsWith("-")) {
                                    acctocode = StringUtils.removeEnd(acctocode, "-")
                                }
                                if (acctocode.endsWith(") ")) {
                                    acctocode = StringUtils.removeEnd(acctocode, ") ")
                                }
                                if (acctocode.endsWith(" (")) {
                                    acctocode = StringUtils.removeEnd(acctocode, " (")
                                }
                            }
                        }
                    }
                } else {
                    // With no known prefix the dialing code is cleared and the text is formatted
                    // without one.
                    Constant.CountryCode = ""
                    if (format) {
                        acctocode = Utils.home_formate(acctocode, Constant.CountryCode)
                        if (acctocode.startsWith("-")) {
                            val CHARS_TO_REMOVE = "-"
                            acctocode = acctocode.replaceFirst(
                                Pattern.quote(CHARS_TO_REMOVE).toRegex(),
                                ""
                            )
                        }
                        if (acctocode.startsWith("+")) {
                            val CHARS_TO_REMOVE = "+"
                            acctocode = acctocode.replaceFirst(
                                Pattern.quote(CHARS_TO_REMOVE).toRegex(),
                                ""
                            )
                        }
                        if (acctocode.endsWith("-") || acctocode.endsWith(") ") || acctocode.endsWith(
                                " ("
                            )
                        ) {
                            if (acctocode.endsWith("-")) {
                                acctocode = StringUtils.removeEnd(acctocode, "-")
                            }
                            if (acctocode.endsWith(") ")) {
                                acctocode = StringUtils.removeEnd(acctocode, ") ")
                            }
                            if (acctocode.endsWith(" (")) {
                                acctocode = StringUtils.removeEnd(acctocode, " (")
                            }
                        }
                    }
                }
            }
            // The field never keeps the '+'.
            if (acctocode.startsWith("+")) {
                acctocode = acctocode.replaceFirst(("\\" + "+").toRegex(), "")
            }
            val start = fax_num!!.selectionEnd
            // The caret moves by how much the text grew or shrank against text_count, e.g. caret
            // 4, new length 6 and text_count 4 give 6.
            val afterLength = start + (acctocode.length - text_count)
            fax_num!!.setText(acctocode.trim { it <= ' ' })

            Cover_Wizard.areacode.setText(acctocode.trim { it <= ' ' })
            if (afterLength > 0) {
                // After typing into an empty field the caret goes to the end instead.
                if (flag) {
                    fax_num!!.setSelection(acctocode.trim { it <= ' ' }.length)
                } else {
                    fax_num!!.setSelection(afterLength)
                }
            } else {
                // A non-positive target keeps the caret where it is, or moves it to the end when
                // it sits at 0 in non-empty text.
                if (fax_num!!.selectionEnd == 0 && acctocode.trim { it <= ' ' }.length > 0) {
                    fax_num!!.setSelection(acctocode.trim { it <= ' ' }.length)
                } else {
                    fax_num!!.setSelection(fax_num!!.selectionEnd)
                }
            }
            // Saved for the caret arithmetic of the next edit.
            text_count = acctocode.length
            fax_num!!.addTextChangedListener(this)

            validation_number()
        } catch (ex: Exception) {
            fax_num!!.setSelection(fax_num!!.text.length)
            ex.printStackTrace()
            validation_number()
            fax_num!!.addTextChangedListener(this)
        }
    }

    /**
     * Parses with a leading '+' so the country code is read from the digits; text that cannot be
     * parsed counts as not valid.
     */
    private fun isValidNumber(currentnumber: String): Boolean {
        var isValidNumber = false
        try {
            val phoneNumberUtil = pnu!!
            val phoneNumber =
                phoneNumberUtil.parse("+$currentnumber", "US")
            if (phoneNumber != null) {
                val phoneNumberUtil1 = pnu!!
                isValidNumber = phoneNumberUtil1.isValidNumber(phoneNumber)
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }
        return isValidNumber
    }

    /**
     * Colours the number black when valid, with green underline and label and the error hidden,
     * and grey otherwise; the label is then shown only when the field has text. An unparsable
     * number takes the grey path.
     */
    private fun validation_number() {
        // The '+' is added because the field holds digits only.
        var mobNumber: String? = "+" + fax_num!!.text
        val str = fax_num!!.text.toString()
        try {
            val phoneNumberUtil = pnu!!
            val phoneNumber =
                phoneNumberUtil.parse(mobNumber, "US")
            if (phoneNumber != null) {
                val phoneNumberUtil1 = pnu!!
                if (phoneNumberUtil1.isValidNumber(phoneNumber)) {
                    fax_num!!.setTextColor(Color.BLACK)
                    plus!!.setTextColor(Color.BLACK)
                    if (Constant.isShowShimmer) {
                        // The host activity must be Cover_Wizard; the animation starts only while
                        // beforeTextChanged has armed isShowShimmer.
                        val activity = activity as Cover_Wizard?
                        activity!!.startanim()
                    }
                    txterror!!.visibility = View.GONE


                    imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                    imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                    txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                    txtfocus!!.alpha = 1.0f
                } else {
                    fax_num!!.setTextColor(resources.getColor(R.color.grey))
                    plus!!.setTextColor(resources.getColor(R.color.grey))


                    if (fax_num != null) {
                        if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                            txtfocus!!.visibility = View.VISIBLE
                        } else {
                            txtfocus!!.visibility = View.INVISIBLE
                        }
                    } else {
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                }
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))


                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            }
            // This final check overrides the visibility chosen in the branches above.
            if (str.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.INVISIBLE
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))


            if (fax_num != null) {
                if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    txtfocus!!.visibility = View.VISIBLE
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            } else {
                txtfocus!!.visibility = View.INVISIBLE
            }
        }
        // Disarmed after every call, so startanim runs at most once per arming.
        Constant.isShowShimmer = false
    }

    /**
     * Like validation_number but, after colouring, always shows the label and clears the hint when
     * the text is only blanks.
     */
    private fun validation_number1() {
        var mobNumber: String? = "+" + fax_num!!.text
        var str = ""
        str = fax_num!!.text.toString()
        try {
            val phoneNumberUtil = pnu!!
            val phoneNumber =
                phoneNumberUtil.parse(mobNumber, "US")
            if (phoneNumber != null) {
                val phoneNumberUtil1 = pnu!!
                if (phoneNumberUtil1.isValidNumber(phoneNumber)) {
                    fax_num!!.setTextColor(Color.BLACK)
                    plus!!.setTextColor(Color.BLACK)


                    if (Constant.isShowShimmer) {
                        val activity = activity as Cover_Wizard?
                        activity!!.startanim()
                    }
                    txterror!!.visibility = View.GONE
                    imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                    imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                    txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                    txtfocus!!.alpha = 1.0f
                } else {
                    fax_num!!.setTextColor(resources.getColor(R.color.grey))
                    plus!!.setTextColor(resources.getColor(R.color.grey))
                }
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
            }
            // Trim characters <= ' ' from both ends
            var length = str.length - 1
            var i = 0
            var yourStringLenght = false
            // Example: " 12 " ends with i 1 and length 2, so the substring is "12"; all blanks end
            // with an empty substring.
            while (i <= length) {
                val oneCharacterString = if (!yourStringLenght) str[i].toInt() else str[length]
                    .toInt()
                val blankOrNot = oneCharacterString <= 32
                if (!yourStringLenght) {
                    if (blankOrNot) {
                        i++
                    } else {
                        yourStringLenght = true
                    }
                } else {
                    if (!blankOrNot) {
                        break
                    }
                    length--
                }
            }
            // With only blanks the hint is cleared; the label is shown in both branches.
            if (str.substring(i, length + 1).equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.hint = ""
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))


            var length = str.length - 1
            var i = 0
            var yourStringLenght = false
            while (i <= length) {
                val oneCharacterString = if (!yourStringLenght) str[i].toInt() else str[length]
                    .toInt()
                val blankOrNot = oneCharacterString <= 32
                if (!yourStringLenght) {
                    if (blankOrNot) {
                        i++
                    } else {
                        yourStringLenght = true
                    }
                } else {
                    if (!blankOrNot) {
                        break
                    }
                    length--
                }
            }
            if (str.substring(i, length + 1).equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.hint = ""
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        }
        Constant.isShowShimmer = false
    }

    /**
     * Only the country download is handled. The reply's "data" string is URL-decoded and
     * decrypted; if decryption fails with either caught exception the decoded text is used, and if
     * the reply itself does not parse, the raw response goes on.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        var json = response
        if (int_task_type == callback_getcountrydb) {
            if (StringUtils.isNotEmpty(response)) {
                try {
                    val obj = JSONObject(json.trim { it <= ' ' })



                    val decoded_data = URLDecoder.decode(obj.getString("data"), "utf-8")
                    try {
                        json = Utils.aes256Decription(decoded_data)
                    } catch (e: JSONException) {
                        json = decoded_data
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        json = decoded_data
                        e.printStackTrace()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                Utils.Loge("Outbound_country", "Outbound_country$json")
                // displaycountrylist runs even when the reply could not be decoded; its own JSON
                // parse then fails quietly and the lists are rebuilt from the database.
                displaycountrylist().execute(json)
            }
        }
    }

    /**
     * Refreshes the flag button from the current Constant.CountryName.
     */
    fun updateCodeimage() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
    }

    /**
     * Besides the flag, writes the current dialing code without its '+' into an empty stored
     * number and into the field.
     */
    fun updateCodeimagefirst() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
        if (Cover_Wizard.cover_data.fax_num.equals("", ignoreCase = true)) {
            var Countrycode = Constant.CountryCode
            Countrycode = Regex("\\+").replaceFirst(Countrycode!!, "")
            Cover_Wizard.cover_data.fax_num = Countrycode
            fax_num!!.setText(Countrycode)
        }
    }

    /**
     * Records a point from the touch for the editors launched in onClick; it returns false so the
     * click still fires.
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
     * Gaining focus turns underline and label green, hides the error and clears the hint; losing
     * it greys them at half opacity, hides the label for an empty field and restores the hint. Any
     * exception here is swallowed.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        try {
            if (hasFocus) {
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1f
                imgView1!!.setVisibility(View.GONE)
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
                txtfocus!!.alpha = 0.5f
                imgView1!!.setVisibility(View.GONE)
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
     * Next moves focus number, to, from, subject, comment in that order, with the caret at each
     * field's end; returning true consumes the action.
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
                return true
            } catch (e: Exception) {
                return false
            }

        }
        return false
    }

    /**
     * Replaces the three lists with fresh ones built from the cursor in the same row order, so one
     * index means one country in each; afterTextChanged relies on this when it uses a
     * countrycodelist position to read countryArrayList.
     */
    fun getcountryoutboundata() {
        countryArrayList = ArrayList()
        countrycodelist = ArrayList()
        countrynamelist = ArrayList()
        db = DBAdapter(activity)
        db!!.open()
        val cur = db!!.countryDataNew_forcover
        var ncommit = false
        if (cur != null) {

            if (cur.moveToFirst()) {
                // Rebuild the shared name list only when it is out of sync with the database
                if (Constant.countrynamelist.size != cur.count) {
                    Constant.countrynamelist.clear()
                    ncommit = true
                }

                do {

                    val country = Country()
                    country.countryname = cur.getString(0).toString()
                    country.code = cur.getString(1).toString()
                    countrycodelist!!.add(country.code)
                    countryArrayList!!.add(country)
                    countrynamelist!!.add(country.countryname)
                    if (ncommit) {
                        Constant.countrynamelist.add(cur.getString(0).toString())
                    }


                } while (cur.moveToNext())
            }
            cur.close()
        }
        db!!.close()
    }

    /**
     * Opens county_large/<CountryName>.png; a missing asset goes through the name rules below and
     * finally no_flag.png. Rules run in order, so any name containing "Spain" takes the first
     * Spain rule.
     */
    fun countryFlag(): Bitmap? {
        Utils.Loge("countryFlag", "countryFlag " + Constant.CountryName + " " + Constant.CountryCode)
        var framesIs: InputStream? = null
        try {
            framesIs = resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (e: FileNotFoundException) {
            // No asset named after the country: map variants to a related flag
            try {
                if (Constant.CountryName.contains("Germany")) {
                    framesIs = resources.assets.open("county_large/Germany.png")
                } else if (Constant.CountryName.contains("United Kingdom")) {
                    framesIs = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.contains("Spain")) {
                    framesIs = resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.contains("France") || Constant.CountryName.equals("French Guiana", ignoreCase = true)) {
                    framesIs = resources.assets.open("county_large/France.png")
                } else if (Constant.CountryName.equals("Congo, Republic", ignoreCase = true)) {
                    framesIs = resources.assets.open("county_large/Congo.png")
                } else if (Constant.CountryName.equals("Sao Tome and Príncipe", ignoreCase = true)) {
                    framesIs = resources.assets.open("county_large/Sao Tome and Principe.png")
                } else if (Constant.CountryName.equals("Spain - Cellular", ignoreCase = true) || Constant.CountryName.equals("Spanish Non-Geographical Number", ignoreCase = true) || Constant.CountryName.equals("Spanish Shared Cost Number", ignoreCase = true)) {
                    framesIs = resources.assets.open("county_large/Spain.png")
                }else if(Constant.CountryName.equals("US Minor Outlying Islands",ignoreCase = true)){
                    framesIs = resources.assets.open("county_large/United States.png")
                }

                else if (Constant.CountryName.startsWith("United Kingdom")) {
                    framesIs = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.startsWith("Germany")) {
                    framesIs = resources.assets.open("county_large/Germany.png")
                } else {
                    framesIs = resources.assets.open("county_large/no_flag.png")
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        } catch (exception: Exception) {
            exception.printStackTrace()

        }

        // If every open failed, the stream is null and decodeStream returns null, so the button
        // shows no image.
        bmpImg = BitmapFactory.decodeStream(framesIs)
        return bmpImg
    }

    /**
     * Does nothing without READ_CONTACTS. Example: "+1 (202) 555-01" becomes "120255501".
     * Restarting loader 0 replaces any query still running under that id.
     */
    fun getContactList(query: String, serach_with_number: Boolean) {
        var query1 = query
        // Strip phone number formatting before searching
        query1 = query1.replace(Regex("[()-]"), "")
        query1 = query1.replace(Regex(" "), "").replace("+", "")
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            requireActivity().loaderManager.destroyLoader(0)
            val data = Bundle()
            data.putString("query", query1)
            data.putBoolean("serach_with_number", serach_with_number)
            val loader = ContactablesLoaderCallbacks()
            loaderManager.restartLoader(0, data, loader);

        }
    }

    /**
     * Code 11 comes from the explanation dialog in init: a grant loads contacts and opens the
     * picker, a denial shows the permission explanation. A grant under code 3 only reloads
     * contacts.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 3) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
            }
        } else if (requestCode == 11) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
                showContactList()
            } else {
                PermissionDialog.showStorageExplainationDialog(resources.getString(R.string.permission_descContact_new), requireContext())
            }
        }
    }

    /**
     * Reads every phone row, sorted by display name, into contactModelArrayList and shows it in a
     * searchable dialog; the dialog opens only while the stored flag is false and sets it true
     * when it does.
     */
    fun showContactList() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.custom_contact_list)

        editsearch = dialog.findViewById(R.id.search)
        noResultFound = dialog.findViewById(R.id.noResultFound)
        listView = dialog.findViewById<View>(R.id.listView) as ListView

        contactModelArrayList = ArrayList()
        val phones = requireActivity().contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null,
            null,
            null,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
        )
        // A null cursor from the query throws here, and null name or number values throw at the !!
        // below.
        while (phones!!.moveToNext()) {
            val name =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            val phoneNumber =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            val contactModel = ContactModel()
            contactModel.setNames(name!!)
            contactModel.setNumbers(phoneNumber!!)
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
        customAdapter = CustomContactAdapter(
            requireActivity(),
            contactModelArrayList!!,
            listView,
            noResultFound
        )
        listView!!.adapter = customAdapter

        listView!!.onItemClickListener =
            OnItemClickListener { adapterView, localView, position, id ->
                saveShowContact(false)
                // Set before the number is written so onTextChanged formats the picked number; the
                // contact's name goes into the recipient field.
                isDropSelected = true
                dialog.dismiss()
                fax_num!!.setText(contactModelArrayList!![position].number)
                to!!.setText(contactModelArrayList!![position].name)
            }
        editsearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }

            override fun onTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }

            override fun afterTextChanged(arg0: Editable) {
                // Lower-cases the search text before handing it to the adapter's filter.
                val text = editsearch!!.text.toString().lowercase(Locale.getDefault())
                customAdapter!!.filter(text)
            }
        })
        Log.e(TAG, "showContactList: " + sp!!.getBoolean(Constant.isDialogShown, false))
        if (!sp!!.getBoolean(Constant.isDialogShown, false)) {
            saveShowContact(true)
            dialog.show()
        }


    }

    /**
     * commit writes synchronously, so the flag is stored before showContactList reads it next.
     */
    fun saveShowContact(value: Boolean) {
        Log.e(TAG, "saveShowContact: $value")
        val editor = sp!!.edit()
        editor.putBoolean(Constant.isDialogShown, value)
        editor.commit()
        Log.e(TAG, "saveShowContact: 1464 " + sp!!.getBoolean(Constant.isDialogShown, false))
    }

    fun setNumberFocus() {
        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this
        fax_num!!.setSelection(fax_num!!.text.toString().length)
    }

    /**
     * Comma-separated entries under "RecentID" in the "Recent" file; onLoadFinished treats each as
     * either a contact row id or "num_" followed by a number. Empty when unset.
     */
    val recent: String?
        get() {
            val prefs =
                requireActivity().getSharedPreferences("Recent", Context.MODE_PRIVATE)
            return prefs.getString("RecentID", "")
        }

    /**
     * Stores a downloaded country list: the database opens in onPreExecute, rows are added off the
     * main thread, and onPostExecute closes it and rebuilds the lists through
     * getcountryoutboundata.
     */
    inner class displaycountrylist : AsyncTask<String, Void, Void>() {
        var dbAdapter: DBAdapter? = null
        override fun onPreExecute() {
            super.onPreExecute()
            dbAdapter = DBAdapter(activity)
            dbAdapter!!.open()
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            dbAdapter!!.close()
            dbAdapter = null
            getcountryoutboundata()
        }

        override fun doInBackground(vararg response: String): Void? {

            try {
                val `object` = JSONObject(response[0])

                // Only status 1 replies are stored; a malformed reply is printed and nothing is
                // added, but the lists are still rebuilt afterwards.
                if (`object`.getInt("status") == 1) {
                    val data = `object`.getJSONArray("data")

                    for (i in 0 until data.length()) {
                        val json = data.getJSONObject(i)

                        val ID = json.getString("country_id")
                        // Prefixes are stored with '+' so they compare directly with the
                        // candidates built in afterTextChanged.
                        val extention = "+" + json.getString("country_prefix")
                        val countryname = json.getString("country_name")
                        val country = json.getString("country_abbreviation")
                        val price = json.getString("unit_price")
                        val price_withoutpreview = ""
                        val minimumprice = json.getString("price")
                        dbAdapter!!.addCountry(
                            ID,
                            extention,
                            countryname,
                            country,
                            price,
                            price_withoutpreview,
                            minimumprice
                        )

                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return null
        }
    }

    /**
     * Loads phone rows for the number field's drop-down, using the query and mode passed by
     * getContactList.
     */
    inner class ContactablesLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        var query: String? = ""

        override fun onCreateLoader(loaderIndex: Int, args: Bundle?): Loader<Cursor> {

            query = args!!.getString("query")
            val baseUri: Uri
            // The provider's filter URI is used only for a non-empty text search; number searches
            // and empty queries use the plain phone URI, with the LIKE clause below for numbers.
            if (query != "" && !(args.getBoolean("serach_with_number", true))) {
                baseUri = Uri.withAppendedPath(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                    query
                )
            } else {
                baseUri = Uri.withAppendedPath(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ""
                )
            }

            val selection: String
            var selectionArgs: Array<String>? = null

            // Example: query "2025" matches a stored "(202) 555-0100", which reads "2025550100"
            // once stripped.
            if (query != "" && (args.getBoolean("serach_with_number", true))) {
                // Matches the number with spaces, brackets and dashes stripped
                selection = "has_phone_number = 1 and " + "REPLACE(REPLACE(REPLACE(REPLACE(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", ' ', ''),'(', ''),')', ''),'-', '') like ?"
                selectionArgs = arrayOf("%" + query + "%")
            } else {
                selection = "has_phone_number = 1"
            }

            // The numbers in the trailing comments are the cursor column positions that
            // onLoadFinished reads with getString(0), (1) and (2).
            val select = arrayOf(
                ContactsContract.CommonDataKinds.Phone._ID, //0
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,//1
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,//2
                ContactsContract.CommonDataKinds.Phone.NUMBER,//3
                ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP,//4
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY//5
            )

            // Sorted by display name descending, then by contact id.
            return CursorLoader(
                activity!!,
                baseUri,
                select,
                selection,
                selectionArgs,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " DESC, " + ContactsContract.Contacts._ID + " ASC"
            )

        }

        /**
         * Builds the drop-down: a RECENT header with recents, then a CONTACTS header with every
         * loaded row. Recents are walked from the end of the stored list, so the last stored entry
         * comes first.
         */
        override fun onLoadFinished(arg0: Loader<Cursor>, cursor: Cursor?) {

            var contact: Contact
            var numbers_lists: ArrayList<Contact>? = null

            if (cursor != null) {
                try {
                    // With no rows and the field unfocused, only recent "num_" entries whose
                    // number contains the query are listed.
                    if (cursor.count == 0 && !fax_num!!.isFocused()) {
                        val contact_id: HashMap<String, Contact> = HashMap<String, Contact>()
                        numbers_lists = ArrayList<Contact>()
                        val Recentlist: Array<String> = recent!!.split(",".toRegex()).toTypedArray()
                        for (i in Recentlist.size - 1 downTo 0) {
                            if (Recentlist[i].startsWith("num_")) {//for numbers only
                                val contactNumber = Recentlist[i].split("_".toRegex()).toTypedArray()

                                // contactNumber[1] is the text after the first '_' of a "num_"
                                // entry; the name stored for it in Constant.number_recents is used
                                // when present.
                                if (contactNumber[1].contains(query!!)) {

                                    if (numbers_lists.size == 0) {
                                        contact = Contact()
                                        contact.HeaderText = "RECENT"
                                        numbers_lists.add(contact)
                                    }

                                    contact = Contact()

                                    if (Constant.number_recents.containsKey(contactNumber[1])) {
                                        contact.ContactName =
                                            Constant.number_recents[contactNumber[1]]
                                    } else {
                                        contact.ContactName = contactNumber[1]
                                    }
                                    contact.ContactNumber = contactNumber[1]

                                    numbers_lists.add(contact)
                                }
                            }
                        }
                    } else {

                        val contact_id: HashMap<String, Contact> = HashMap<String, Contact>()
                        numbers_lists = ArrayList<Contact>()

                        val rande: Random = Random()

                        if (cursor.moveToFirst()) {
                            do {

                                // Drawn for every row but used only when a row id repeats.
                                val rand: Int = rande.nextInt(101)
                                contact = Contact()
                                // ID and the contact_id key both come from column 0, _ID, so each
                                // row has its own.
                                contact.ID = cursor.getString(0)
                                contact.ContactName = cursor.getString(2)
                                contact.ContactNumber =
                                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                                contact.ContactImageUri = cursor.getString(1)

                                contact.TimeStamp =
                                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP))

                                // Duplicate IDs get a random suffix so they are not overwritten
                                if (contact_id.containsKey(contact.ID)) {
                                    contact_id.put(contact.ID + "_" + rand, contact)
                                } else {
                                    contact_id.put(cursor.getString(0), contact)
                                }

                            } while (cursor.moveToNext());
                        }

                        val Recentlist: Array<String> = recent!!.split(",".toRegex()).toTypedArray()
                        for (i in Recentlist.size - 1 downTo 0) {
                            // A recent entry equal to a loaded row id lists that row under RECENT;
                            // it appears again under CONTACTS.
                            if (contact_id.containsKey(Recentlist[i])) {//for recents with contacts
                                if (numbers_lists.size == 0) {
                                    contact = Contact()
                                    contact.HeaderText = "RECENT"
                                    numbers_lists.add(contact)
                                }

                                contact = contact_id[Recentlist[i]]!!
                                numbers_lists.add(contact)
                            } else {
                                if (Recentlist[i].startsWith("num_")) {//for numbers only
                                    val contactNumber =
                                        Recentlist[i].split("_".toRegex()).toTypedArray()

                                    if (contactNumber[1].contains(query!!)) {

                                        if (numbers_lists.size == 0) {
                                            contact = Contact()
                                            contact.HeaderText = "RECENT"
                                            numbers_lists.add(contact)
                                        }

                                        contact = Contact()

                                        if (Constant.number_recents.containsKey(contactNumber[1])) {
                                            contact.ContactName =
                                                Constant.number_recents[contactNumber[1]]
                                        } else {
                                            contact.ContactName = contactNumber[1]
                                        }
                                        contact.ContactNumber = contactNumber[1]

                                        numbers_lists.add(contact)
                                    }
                                }
                            }
                        }

                        // The CONTACTS header is added only when at least one row loaded; HashMap
                        // values have no defined order, so these rows need not follow the cursor's
                        // name sort.
                        if (contact_id.size > 0) {
                            contact = Contact()
                            contact.HeaderText = "CONTACTS"
                            numbers_lists.add(contact)
                            numbers_lists.addAll(contact_id.values)
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            if (numbers_lists != null) {

                ctx = if (activity != null) activity else context_activity
                fax_num!!.dropDownVerticalOffset =
                    resources.getDimension(R.dimen._minus8sdp).toInt()

                try {
                    // A new adapter is set on every load; on an error it is logged and the
                    // previous adapter stays.
                    adapter = CommonContactAdapter(ctx!!, R.layout.addressbook_row_new, numbers_lists)
                    fax_num!!.setAdapter(adapter)
                    adapter!!.notifyDataSetChanged()

                } catch (e: Exception) {
                    Utils.Loge("error", "" + e)
                }

            }
        }

        override fun onLoaderReset(cursorLoader: Loader<Cursor>) {

        }

    }

}
