/*
 * Edits one fax cover sheet in a Fragment, copying the shared Cover_Wizard.cover_data into the
 * views in refresh and back in getdata. The fragment is itself the fax-number field's TextWatcher:
 * beforeTextChanged snapshots the old text, onTextChanged decides whether the digits changed, and
 * afterTextChanged picks the country by the longest known dial prefix, reformats the number and
 * places the cursor, detaching itself around its own setText calls. Country lists come from the
 * local database, or from the server through onTaskComplete and displaycountrylist when it is
 * empty. A contacts loader feeds the number's dropdown; signature and logo images load on
 * background tasks.
 */
package fax.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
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
import fax.app.databinding.MinimalLayout2Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.regex.Pattern
import kotlin.text.Regex
import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextRecognizer
import android.graphics.BitmapFactory
import android.graphics.Color
import android.text.TextUtils
import fax.app.Cover_Wizard.Companion.cover_data
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import org.json.JSONObject
import android.os.AsyncTask
import com.google.i18n.phonenumbers.NumberParseException
import androidx.fragment.app.FragmentActivity
import org.apache.commons.lang3.StringUtils
import android.graphics.Point
import android.view.MotionEvent
import com.google.i18n.phonenumbers.Phonenumber
import java.net.URLDecoder
import org.json.JSONException
import android.database.Cursor
import android.view.inputmethod.EditorInfo
import androidx.loader.app.LoaderManager
import fax.app.Utils.PermissionDialog
import java.io.FileNotFoundException
import java.io.InputStream
import android.app.Dialog
import android.provider.ContactsContract
import java.util.Locale
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import fax.app.contacts.Contact
import java.util.Random
import kotlin.jvm.JvmStatic

/**
 * The fragment fills several listener roles at once: TextWatcher, focus listener and editor-action
 * listener of fax_num, click listener of the logo, signature and country button, touch listener of
 * the logo and signature, editor-action listener of `to`, `from` and subject, and APITaskListener
 * receiving the price list answer in onTaskComplete. It is added as a TextWatcher to fax_num
 * alone, so its beforeTextChanged, onTextChanged and afterTextChanged form one three-step pass per
 * number edit.
 */
class minimal_temp2:Fragment(),View.OnClickListener,TextWatcher,
        APITaskListener,View.OnTouchListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener {

    /**
     * Only read when CommonContactAdapter is built in onLoadFinished, which assigns it just
     * before.
     */
    private var ctx: Context? = null
    private  val TAG: String = "minimal_temp2"

    private lateinit var fax_num: AutoCompleteTextView


    lateinit var sp: SharedPreferences


    /**
     * mStart, mBefore and mCount hold the start, replaced length and inserted length of the latest
     * comment edit; commentTextWatcher records them in onTextChanged and reads them in
     * afterTextChanged to choose how an overflowing comment is cut back.
     */
    private var mStart: Int = 0
    private var mBefore: Int = 0
    private var mCount: Int = 0
    /**
     * Last rendering of the comment field, kept between edits: when the field has zero width or
     * height the recognizer reads the previous rendering, and while it is still null recognition
     * is skipped.
     */
    private var bitmap: Bitmap? = null

    private var `fun`: CreateFunction? = null
    private var cic: CheckInternetConnection? = null

    private lateinit var cntrycode: ImageView
    /**
     * have and sec choose between Australia and the Cocos & Christmas Islands for the shared +61
     * prefix: picking the islands in the country list sets have, the next detection in
     * afterTextChanged turns it into sec, and sec keeps later +61 matches on the islands until
     * another country is picked.
     */
    private var have: Boolean = false
    private var bmpImg: Bitmap? = null
    private var sec: Boolean = false
    private var db: DBAdapter? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var txtPages: TextView? = null
    private var txtfocus: TextView? = null
    private var logo_exist: Bitmap? = null
    private var sign_exist: Bitmap? = null
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    private var customAdapter: CustomContactAdapter? = null
    private var adapter: CommonContactAdapter? = null
    /**
     * Screen point of the last touch on the logo or signature, written by onTouch before the click
     * arrives and sent as the "x" and "y" string extras of the editor activity that onClick
     * launches.
     */
    private var CX = 0
    private var CY = 0

    private var noResultFound: AppCompatTextView? = null
    private var countrycodelist: ArrayList<String>? = null
    private var countrynamelist: ArrayList<String>? = null
    private var editsearch: AppCompatEditText? = null
    private var countryArrayList: ArrayList<Country>? = null
    /**
     * fragment is the instance most recently made by newInstance, and m_iAmVisible is static, so a
     * visibility hint on one instance affects country detection in every instance.
     */
    companion object {
        @JvmField
        var fragment:minimal_temp2?=null
        private var m_iAmVisible = false

        /**
         * Produces a same-size ARGB_8888 copy in which each fully transparent pixel stays
         * transparent and every other pixel becomes Color.BLUE, so the result only shows where the
         * source had visible pixels. The source must not be null.
         */
        fun RemoveTransparentColor(srcBMP: Bitmap?): Bitmap {
            var destBitmap: Bitmap? = null
            val bitmap: Bitmap?
            val allpixels: IntArray
            bitmap = srcBMP
            // One int per pixel, row by row: a 200 by 50 signature needs 10,000 entries, read with
            // a stride equal to the width.
            allpixels = IntArray(bitmap!!.height * bitmap.width)
            bitmap.getPixels(allpixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            // destBitmap is always null at this point, so a new bitmap is created on every call
            // and the source bitmap is never written.
            if (destBitmap == null) {
                destBitmap =
                    Bitmap.createBitmap(srcBMP!!.width, srcBMP.height, Bitmap.Config.ARGB_8888)
            }

            //change threshold color
            for (i in allpixels.indices) {
                if (allpixels[i] == Color.TRANSPARENT) {
                    allpixels[i] = Color.TRANSPARENT
                } else {
                    allpixels[i] = Color.BLUE
                }
            }
            destBitmap!!.setPixels(
                allpixels,
                0,
                bitmap.width,
                0,
                0,
                bitmap.width,
                bitmap.height
            )
            return destBitmap
        }

        @JvmStatic
        fun newInstance(): Fragment {
            fragment = minimal_temp2()
            return fragment as minimal_temp2
        }

        /**
         * Draws the view at its current size into an ARGB_8888 bitmap and flattens it onto white.
         * The view must already be laid out with non-zero width and height, because
         * Bitmap.createBitmap rejects a zero dimension; the comment watcher checks both before
         * calling.
         */
        fun loadBitmapFromView(v: View?): Bitmap {
            val b = Bitmap.createBitmap(v!!.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            return removeTransparency(b)
        }

        /**
         * Copies the bitmap onto an opaque white RGB_565 canvas, so areas that were transparent
         * come out white instead of black in a format without alpha.
         */
        private fun removeTransparency(bitmapSave: Bitmap): Bitmap {
            val ConvertedBitmap = Bitmap.createBitmap(
                bitmapSave.width, bitmapSave.height,
                Bitmap.Config.RGB_565
            )
            val c = Canvas(ConvertedBitmap)
            c.drawColor(Color.WHITE)
            c.drawBitmap(bitmapSave, 0f, 0f, Paint())
            return ConvertedBitmap
        }
    }
    /**
     * Set by refresh; while true, emptying the fax number also empties the `to` field in
     * afterTextChanged. The `to` watcher resets it to false whenever that text becomes one
     * character long.
     */
    private var isToDropDown:Boolean = false
    /**
     * True after a contact is picked in the contact dialog; it forces format to true in
     * onTextChanged so the picked number is reformatted, and it is cleared when the fax number
     * becomes empty.
     */
    private var isDropSelected:Boolean = false

    /**
     * Text of fax_num before the current edit, or the number saved in cover_data when the field
     * was empty; onTextChanged parses it to compare national numbers.
     */
    private var number: String? = null
    /**
     * Whether the text before the current edit already parsed as a valid number; together with a
     * non-zero mAfter it makes onTextChanged and afterTextChanged leave the typed text
     * unformatted.
     */
    private var isValidNumber=false

    private lateinit var pnu:PhoneNumberUtil
    private lateinit var signature: ImageView
    private lateinit var logo: ImageView
    private lateinit var pages: TextView
    private lateinit var subject: EditText
    private lateinit var from: EditText
    private lateinit var to: EditText
    private lateinit var comment: EditText
    private lateinit var commentTextWatcher: TextWatcher
    private lateinit var date: TextView
    private var mTempCard:CardView?=null
    private var txterror: TextView? = null
    private lateinit var view1: View
    private var mainLinear:LinearLayout?=null
    private var context_activity: Activity? = null
    private var plus: TextView? = null
    private var mAfter: Int = 0
    private var mStartNumber: Int = 0

    private lateinit var requestListener: RequestListener

    lateinit var imgContact:ImageView
    private var callback_sign:Int=100
    private var callback_logo:Int=101
    /**
     * Task id passed to makeRequest_with_header for the price list request and matched in
     * onTaskComplete to recognize its answer.
     */
    private var callback_getcountrydb:Int=103
    private var callback_countryimage:Int=104
    /**
     * Decided in onTextChanged: true when the digits changed, a contact was just picked, or the
     * field was empty before the edit; only then does afterTextChanged run Utils.home_formate over
     * the number.
     */
    private var format:Boolean=false
    private var SaveSign_h = Constant.sign_path + "Signature.png"
    /**
     * Built from Fax.rec_id when the fragment is constructed; update_sign rebuilds it from the
     * current value on each call, and onClick uses whatever value the last update_sign left.
     */
    private var Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
    private var SaveSign_Later = Constant.sign_path + "Signature_later.png"
    private var logo_MainlogoSave = Constant.LocalFiles + "logo.png"
    private var logo_ResetPath = Constant.LocalFiles + "reset.txt"
    private lateinit var radioButton1: CheckBox
    private lateinit var radioButton2: CheckBox
    private lateinit var radioButton3: CheckBox
    private lateinit var radioButton4: CheckBox
    private var listView: ListView?=null
    /**
     * True when fax_num was empty before the current edit; it forces format and puts the cursor at
     * the end after afterTextChanged rewrites the text.
     */
    private var flag:Boolean=true
    /**
     * Country code in force when the country list is opened, removed from the front of the number
     * when the newly picked country is applied.
     */
    private var old_countrycode:String=""
    private var first:Boolean=true
    /**
     * Text recognized in the last rendering of the comment, each block preceded by a space; its
     * length decides where an overflowing comment is cut.
     */
    private var imageText:String=""
    /**
     * Comment text before the latest edit, restored when an insertion makes the comment exceed
     * three lines or when cutting it back throws.
     */
    private var beforeString:String=""
    private var beforeNumber:String=""
    /**
     * Count of characters other than '-', '(', ' ' and ')' as computed in onTextChanged;
     * afterTextChanged compares it with the new formatted length to shift the cursor, then stores
     * the new length for the next edit.
     */
    private var text_count:Int=0
    private var after:Int=0


    lateinit var activityMainBinding : MinimalLayout2Binding

    /**
     * Binds cover_data to the layout, keeps the activity in ctx and context_activity, starts an
     * unfiltered contact load and wires all views through init before returning the root view.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        activityMainBinding = DataBindingUtil.inflate(inflater, R.layout.minimal_layout2,container,false)
        activityMainBinding.data2 = Cover_Wizard.cover_data
        view1=activityMainBinding.root

        `fun` = CreateFunction(activity)
        cic = CheckInternetConnection(activity)
        context_activity=activity
        ctx=activity
        // Runs before init, so the contacts loader is restarted before the fields are set up;
        // without the READ_CONTACTS permission it does nothing.
        getContactList("", true)
        init()
        return view1
    }

    /**
     * Looks up every view, attaches listeners and input filters, then fills the fields. The order
     * matters: sp must be read before saveShowContact and the `from` preference, pnu must exist
     * before refresh validates the number, and updateCodeimagefirst runs before the fragment
     * watches fax_num, so its seeded country code is not reformatted. refresh(false) comes last
     * because it touches nearly every field.
     */
    fun init()
    {
        signature = view1.findViewById(R.id.signature)
        logo = view1.findViewById(R.id.logo)
        requestListener = RequestListener(activity)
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
        mainLinear = view1.findViewById(R.id.mainLinear)
        mTempCard = view1.findViewById(R.id.mTempCard)
        imgContact = view1.findViewById(R.id.imgContact)
        txtfocus = view1.findViewById(R.id.txtfocus)
        txterror = view1.findViewById(R.id.txterror)
        imgView = view1.findViewById(R.id.imgView)
        imgView1  = view1.findViewById(R.id.imgView1)
        txtPages  = view1.findViewById(R.id.txtPages)
        // The default preferences hold the "from_inline" sender name and the
        // Constant.isDialogShown flag for the contact dialog.
        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())

        logo.setOnClickListener(this)
        logo.setOnTouchListener(this)
        signature.setOnClickListener(this)
        signature.setOnTouchListener(this)
        from.setOnEditorActionListener(this)
        fax_num.setOnEditorActionListener(this)
        to.setOnEditorActionListener(this)
        subject.setOnEditorActionListener(this)
        // Refers to the filter property declared on the class, which rejects whole inserted chunks
        // containing surrogates or other symbols; the length filters cap `to` and `from` at 30
        // characters and subject at 35.
        comment.filters = arrayOf(filter)
        to.filters = arrayOf(
            filter,
            InputFilter.LengthFilter(30)
        )
        from.filters = arrayOf(
            filter,
            InputFilter.LengthFilter(30)
        )
        subject.filters = arrayOf(
            filter,
            InputFilter.LengthFilter(35)
        )


        // Each new view starts with the contact dialog allowed to show.
        saveShowContact(false)


        // Large and extra-large screens get a smaller text size for the date and page fields and a
        // top margin of 10 on the comment; other screens pull the comment up with a margin of -12.
        if( isTablet())
        {
            val percentage: Float
            percentage = resources.getDimension(R.dimen._5ssp)


            date.textSize=percentage
            txtPages!!.textSize=percentage
            pages.textSize=percentage

            Utils.setMargins(comment,0,10,0,0)
        }
        else
        {
            Utils.setMargins(comment,0,-12,0,0)
        }



        // Without READ_CONTACTS the button first explains itself in a dialog and asks for the
        // permission only after Okay, with request code 11, which onRequestPermissionsResult
        // answers by loading and showing the contacts. With the permission the contact list opens
        // right away.
        imgContact.setOnClickListener {

            ApplicationController.adjustSDKTrackEvent(Constant.adds_fax_number_from_contacts)

            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED
            ) {

                val builder = AlertDialog.Builder(requireActivity())
                builder.setTitle(resources.getString(R.string.add_recipient))
                builder.setMessage(resources.getString(R.string.add_recipient_msg))
                builder.setOnDismissListener { dialogInterface ->
                    dialogInterface.dismiss()


                }
                builder.setPositiveButton(resources.getString(R.string.Okay)) { dialogInterface: DialogInterface, i: Int ->
                    dialogInterface.dismiss()

                    if (ContextCompat.checkSelfPermission(
                            requireActivity(),
                            Manifest.permission.READ_CONTACTS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {

                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(Manifest.permission.READ_CONTACTS),
                            11
                        )
                    }


                }
                builder.setNegativeButton(resources.getString(R.string.Inbound_pkg_cancel)) { dialogInterface: DialogInterface, i: Int ->

                    dialogInterface.dismiss()


                }

                val dialog = builder.create()
                dialog.show()
            } else {

                Log.e(TAG, "init: " + sp.getBoolean(Constant.isDialogShown, false))

                // showContactList shows its dialog only while the flag is false and then sets it
                // true, so clearing it here makes every tap on the button open the list again.
                if (sp.getBoolean(Constant.isDialogShown, false)) {
                    saveShowContact(false)
                }

                showContactList()
            }


        }

        to.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                val str = charSequence.toString()
                // Setting the trimmed text calls this watcher again with text that no longer
                // starts with a space, so the recursion stops after one step: "  Ann " becomes
                // "Ann". The `from`, subject and comment watchers trim the same way.
                if (str.isNotEmpty() && str.startsWith(" ")) {
                    to.setText(str.trim { it <= ' ' })
                }

                if (str.length == 1) {
                    isToDropDown = false
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        from.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
                val str = charSequence.toString()
                if (str.isNotEmpty() && str.startsWith(" ")) {
                    from.setText(str.trim { it <= ' ' })
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })

        // refresh(false) at the end of init sets `from` again from cover_data.from, replacing this
        // value.
        from.setText(sp.getString("from_inline",""))


        subject.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

                val str = charSequence.toString()
                if (str.isNotEmpty() && str.startsWith(" ")) {
                    subject.setText(str.trim { it <= ' ' })
                }

            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Fires for every change, including the setText calls made by refresh, so the
                // tracking event is not limited to typing.
                ApplicationController.adjustSDKTrackEvent(Constant.enters_subject)
            }
        })
        pnu = PhoneNumberUtil.getInstance()


        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                val type = Character.getType(source[i])
                if (type == 19 || type == 28) {
                    return@InputFilter ""
                }
            }
            null
        }

        getoutboundcountry()
        cntrycode.setOnClickListener(this)
        // Dropdown suggestions appear after one typed character.
        fax_num.threshold = 1

        // Runs before fax_num gets this fragment as its watcher, so a country code it writes into
        // an empty field is neither reformatted nor used for country detection.
        updateCodeimagefirst()


        update_sign()
        fill_logo(false)


        // Keeps the comment within three lines, cutting it back to the text recognized in its rendered image
        commentTextWatcher =  object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                beforeString = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                mStart = start
                mBefore = before
                mCount = count

                val str = s.toString()
                if (str.isNotEmpty() && str.startsWith(" ")) {
                    comment.setText(str.trim { it <= ' ' })
                }
            }

            override fun afterTextChanged(s: Editable) {
                try {

                    var orginalText = comment.text.toString()
                    // More than three laid-out lines means the edit overflowed. The watcher
                    // removes itself before rewriting the text, because its own setText would
                    // otherwise call afterTextChanged again, and it adds itself back at the end of
                    // this branch.
                    if (comment.lineCount > 3) {

                        comment.removeTextChangedListener(commentTextWatcher)


                        // An edit starting at position 0 covers replacing or pasting the whole
                        // text, including setText from refresh; the field is rendered to a bitmap
                        // and read with the text recognizer, and the recognized length decides the
                        // cut.
                        if (mStart == 0) {
                            if (comment.width > 0 && comment.height > 0) {
                                bitmap = loadBitmapFromView(comment)


                            }


                            // When the recognizer is not operational or no rendering exists yet,
                            // imageText keeps its value from the previous overflow.
                            val textRecognizer =TextRecognizer.Builder(activity).build()


                            if (textRecognizer.isOperational&& bitmap!=null) {
                                val frame = Frame.Builder().setBitmap(bitmap).build()
                                val textBlocks = textRecognizer.detect(frame)
                                imageText=""


                                for (i in 0 until textBlocks.size()) {
                                    val textBlock = textBlocks.valueAt(i)
                                    imageText += " " + textBlock.value
                                }


                                Utils.Loge("lineCountTT", ("\n     \n     "+imageText+"...."+imageText.length+"\n     ").trimIndent())

                            }

                        }

                        comment.text.clearSpans()
                        comment.text.clear()
                        val stringBuilder = StringBuilder(orginalText)

                        if (mStart == 0) {

                            // With spaces in the text, the first imageText.length characters are
                            // kept: recognized " Hello world" (12 characters) keeps 12. A single
                            // long word keeps imageText.length - 3 characters when that is shorter
                            // than the text, so 20 recognized characters keep 17; otherwise
                            // textlength works out to the full text length and nothing is cut.
                            if (orginalText.contains(" ")) {
                                if (imageText.isNotEmpty()) try {
                                    orginalText = orginalText.substring(0, imageText.length)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                var textlength: Int
                                if (imageText.length >= 3 && orginalText.length > imageText.length - 3) {
                                    textlength = imageText.length - 3
                                    orginalText = orginalText.substring(0, textlength)
                                } else {
                                    textlength = imageText.length - (imageText.length - orginalText.length)
                                    orginalText = orginalText.substring(0, textlength)
                                }

                            }
                            comment.setText(orginalText)
                            comment.setSelection(orginalText.length)
                        } else if (mCount <= 0) {
                            // A pure deletion that still leaves more than three lines: the text is
                            // trimmed at both ends and the cursor returns to where the deletion
                            // started.
                            comment.setText(orginalText.trim { it <= ' ' })
                            comment.setSelection(mStart)
                        } else {
                            // An insertion that does not start at position 0 is undone completely
                            // by restoring the text from before the edit, with the cursor after
                            // the replaced range; mStart 40 with mBefore 0 puts it at 40.
                            comment.setText(beforeString)
                            comment.setSelection(mStart + mBefore)
                        }

                        // Cover_Wizard.showDialog(true) is called only when characters were added,
                        // never after a deletion.
                        if (mCount > 0) {

                            Cover_Wizard.showDialog(true)
                        }


                        comment.addTextChangedListener(commentTextWatcher)

                    }

                } catch (e: ArrayIndexOutOfBoundsException) {
                    // Restores the text from before the edit with the cursor at its end; other
                    // exception types are not caught here.
                    e.printStackTrace()
                    comment.setText(beforeString)
                    comment.setSelection(comment.text.toString().length)
                }
            }


        }



        // Attached once here; afterTextChanged detaches and reattaches it only around its own
        // rewrite.
        comment.addTextChangedListener(commentTextWatcher)





        // From here on every change to fax_num, typed or set by code, runs the fragment's three
        // TextWatcher methods unless the watcher was detached first.
        fax_num.addTextChangedListener(this)



        fax_num.setOnClickListener{

            fax_num.requestFocus()
            validation_number1()

        }

        // The completion text has already replaced the field's text when this runs, and that
        // replacement also passed through the fragment's watcher; the result is copied into
        // cover_data.
        fax_num.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = fax_num.text.toString()
            Cover_Wizard.cover_data.fax_num = item
        }

        fax_num.requestFocus()
        fax_num.onFocusChangeListener = this


        // Runs for each hardware key down and key up before the view handles it, so on key down it
        // reads the text before the key takes effect; returning false then passes the key on.
        // Removing and re-adding the watcher in both branches leaves it attached once, and the
        // text is mirrored into cover_data and Cover_Wizard.areacode.
        fax_num.setOnKeyListener { v, keyCode, event ->
            fax_num.removeTextChangedListener(this)

            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                fax_num.addTextChangedListener(this)
            } else {
                fax_num.addTextChangedListener(this)
            }
            Cover_Wizard.cover_data.fax_num = fax_num.text.toString()
            Cover_Wizard.areacode.setText(fax_num.text.toString())

            validation_number1()
            false
        }

        // Fills every field from cover_data and keeps the focus on the number.
        refresh(false)

    }

    // Rejects surrogate characters and other symbols (such as emoji) in the input
    private val filter = InputFilter { source, start, end, dest, dstart, dend ->
        for (i in start until end) {
            // Any failure while classifying a character also rejects the chunk. Returning "" drops
            // the whole inserted range, not only the offending character, so pasting "ok" followed
            // by an emoji inserts nothing; returning null accepts the input unchanged.
            try {
                val type = Character.getType(source[i])
                when (type
                ) {
                    Character.SURROGATE.toInt(), Character.OTHER_SYMBOL.toInt() -> return@InputFilter ""
                }
            } catch (e: Exception) {
                return@InputFilter ""
            }
        }
        null
    }

    /**
     * Reloads the signature whatever result the signature editor returns.
     */
    private val callBackSign: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        update_sign()
    }

    /**
     * Reloads the logo with isNew true after the logo editor closes, whatever its result.
     */
    private val callBackLogo: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        fill_logo(true)
    }

    private val callBackCountryImage: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        // Only RESULT_OK applies a newly picked country; any other result just reattaches the
        // fax_num watcher that onClick removed before launching the list.
        if (it.resultCode == Activity.RESULT_OK) {
            try {
                bmpImg = countryFlag()
                cntrycode!!.setImageBitmap(bmpImg)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this

            if (countryArrayList != null) {
                // Picking the islands arms `have` for the next detection; picking anything else
                // also clears sec, so +61 maps to Australia again.
                have = Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)
                if (!have) {
                    sec = false
                }
                // Index of the picked name in countrynamelist, or -1 when absent; afterTextChanged
                // prefers this index when several countries share a code.
                Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                // Normalizes the current text to "+digits": "1 (212) 555-0100" becomes
                // "+12125550100", while an empty field stays empty.
                var oldNumber = if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    fax_num!!.text.toString()
                } else {
                    var strSpecialChar = fax_num!!.text.toString()
                    strSpecialChar= Regex("[()-]+").replace(strSpecialChar,"")
                    strSpecialChar= Regex(" ").replace(strSpecialChar,"")

                    if(strSpecialChar.startsWith("+")){
                        strSpecialChar
                    }else{
                        "+$strSpecialChar"
                    }
                }
                // Swap the previous country code for the newly selected one
                oldNumber = Pattern.quote(old_countrycode).toRegex().replaceFirst(oldNumber, "")
                // With old code "+1" the example above is left as "2125550100", and a new code
                // "+44" makes it "+442125550100" before Utils.home_formate formats it for that
                // code; every '+' is then removed, as fax_num is kept without one.
                var strSpecialChar= (Constant.CountryCode+oldNumber)
                strSpecialChar = Utils.home_formate(strSpecialChar, Constant.CountryCode)
                strSpecialChar= Regex("\\+").replace(strSpecialChar.toString(),"")

                fax_num!!.setText(strSpecialChar)
                fax_num!!.setSelection(fax_num!!.text.toString().length)
                // The watcher is attached again only after setText, so the swapped number does not
                // go through country detection.
                fax_num!!.addTextChangedListener(this)
            }

        } else {
            fax_num!!.addTextChangedListener(this)
        }
    }

    override fun onClick(view: View) {
        // Signature tap: the per-record file is tried before the default one, and the signature
        // counts as drawn only when a file loads and holds a pixel that is not Color.WHITE after
        // RemoveTransparentColor. A drawn signature opens the signature editor at the touch point;
        // otherwise focus moves to the end of the comment and the soft keyboard is requested.
        if (view === signature) {
            val file1 = File(Save_Main_signature_h)
            val file2 = File(SaveSign_h)
            var bm: Bitmap? = null
            if (file1.exists() && file1.length() > 0) {
                bm = `fun`!!.DisplayImage(Save_Main_signature_h)
            } else if (file2.exists() && file2.length() > 0) {
                bm = `fun`!!.DisplayImage(SaveSign_h)
            }
            var isDraw = false
            if (bm != null) {
                bm = RemoveTransparentColor(bm)
                val pixel = bm!!.height * bm.width
                val colors = IntArray(pixel)
                bm.getPixels(colors, 0, bm.width, 0, 0, bm.width, bm.height)
                for (j in 0 until pixel) if (colors[j] != Color.WHITE) {
                    isDraw = true
                    break
                }
            }
            // With no record id yet, a "fax.app.update_number" broadcast with "for" set to
            // "record" goes to this package before the editor or keyboard step.
            if (Fax.rec_id == 0L) {
                val intent1 = Intent()
                intent1.action = "fax.app.update_number"
                intent1.putExtra("for", "record")
                intent1.setPackage(requireActivity().packageName)
                this.requireActivity().sendBroadcast(intent1)
            }
            if (isDraw) {
                val intent = Intent()
                intent.setClassName("fax.app", "fax.app.Signature_new")
                intent.putExtra("Fromsubview", true)
                intent.putExtra("x", "" + CX)
                intent.putExtra("y", "" + CY)
                callBackSign.launch(intent)
            } else {
                comment!!.requestFocus()
                comment!!.setSelection(comment!!.text.length)
                val imm = requireContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
            }
        } else if (view === logo) {
            val file1 = File(logo_MainlogoSave)
            val file2 = File(logo_ResetPath)
            // When both the main logo file and the reset marker file exist the tap only logs;
            // otherwise the logo editor opens at the touch point.
            if (file1.exists() && file2.exists()) {
                Utils.Loge("minimal2", "logo blank")
            } else {
                val intent = Intent()
                intent.setClassName("fax.app", "fax.app.Logo_new")
                intent.putExtra("x", "" + CX)
                intent.putExtra("y", "" + CY)
                intent.putExtra("Fromsubview", true)
                callBackLogo.launch(intent)
            }
        } else if (view === cntrycode) {
            // Remembers the current code for the swap in callBackCountryImage and detaches the
            // number watcher while the list is open, so nothing reformats the field until a result
            // returns.
            old_countrycode = Constant.CountryCode
            fax_num!!.removeTextChangedListener(this)
            val i = Intent(activity, Outbound_country_list_new::class.java)
            callBackCountryImage.launch(i)
        }
    }

    /**
     * Walks every row of the lookup, so the last row's second column ends up in
     * Constant.countryId; with no rows the previous id stays.
     */
    fun getId(countryName: String?) {
        db = DBAdapter(activity)
        db!!.open()
        val cursor = db!!.getId(countryName)
        if (cursor.moveToFirst()) {
            do {
                Constant.countryId = cursor.getString(1)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db!!.close()
    }

    /**
     * Uses the cached country table when it has rows; otherwise posts the price list request,
     * whose answer flows through onTaskComplete into displaycountrylist, which stores the
     * countries and then calls getcountryoutboundata. A null cursor does neither.
     */
    fun getoutboundcountry() {
        db = DBAdapter(activity)
        db!!.open()

        val cursor = db!!.countryDataNew_forcover
        if (cursor != null) {
            if (cursor.count > 0) {
                getcountryoutboundata()
            } else {
                // The body is {"package_list":"0"} as JSON, encrypted with Utils.aes256Encryption,
                // URL-encoded as UTF-8 and sent as the single "data" field.
                val params: MutableMap<String?, String?> = HashMap()
                params["package_list"] = "0"
                Utils.Log("outbound/price_list", "Params", params.toString() + "")
                val jsonObject = JSONObject(params)
                try {
                    val enDAta = URLEncoder.encode(
                        Utils.aes256Encryption(jsonObject.toString()),
                        "utf-8"
                    ) // encrypt data
                    val hashMap: MutableMap<String?, String?> = HashMap()
                    hashMap["data"] = enDAta
                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        "https://api.sample-service.example/live/api_v3/outbound/price_list",
                        hashMap,
                        callback_getcountrydb
                    )
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        // The database is closed right away; the request completes later and displaycountrylist
        // opens its own adapter.
        db!!.close()
    }

    /**
     * Copies the views into cover_data; the fax number is copied only when Constant.coverOnOFF is
     * 1, otherwise cover_data keeps its stored number.
     */
    fun getdata() {
        cover_data.to = to!!.text.toString()
        if (Constant.coverOnOFF == 1) cover_data.fax_num = fax_num!!.text.toString()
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
     * Copies cover_data into the views, the reverse of getdata, then reloads signature, logo and
     * flag and validates the number. Fields other than fax_num keep their watchers during setText,
     * so the comment's overflow check and the trimming watchers run here too.
     */
    fun refresh(isdelete: Boolean) {
        // Set before `to` is filled; a one-character name resets it to false at once through the
        // `to` watcher.
        isToDropDown = true
        to!!.setText(cover_data.to)
        fax_num!!.removeTextChangedListener(this)
        // The stored number loses a leading '+', and the field gets Utils.formate_numberTemp of
        // "+" plus the number, set with the watcher detached so no detection or reformatting runs.
        cover_data.fax_num = (cover_data.fax_num).replaceFirst("\\+".toRegex(), "")
        fax_num!!.setText((Utils.formate_numberTemp("+" + cover_data.fax_num)))
        fax_num!!.setSelection(fax_num!!.text.toString().length)
        fax_num!!.addTextChangedListener(this)
        from!!.setText(cover_data.from)
        date!!.setText(cover_data.date)
        subject!!.setText(cover_data.subject)
        // An empty page count becomes "1" in cover_data as well as in the view.
        if (TextUtils.isEmpty(cover_data.pages)) cover_data.pages = "1"
        pages!!.setText(cover_data.pages)
        comment!!.setText(cover_data.comment)
        radioButton1!!.isChecked = cover_data.isCheck1
        radioButton2!!.isChecked = cover_data.isCheck2
        radioButton3!!.isChecked = cover_data.isCheck3
        radioButton4!!.isChecked = cover_data.isCheck4

        // A count of exactly 1 selects the singular Page label, any other number the plural one.
        if (pages!!.text.length > 0) {
            if (pages!!.text.toString()
                    .toInt() == 1
            ) txtPages!!.text = resources.getString(R.string.Page) else txtPages!!.text =
                resources.getString(R.string.Pages)
        }
        update_sign()
        fill_logo(false)
        updateCodeimage()
        validation_number()
        fax_num!!.dismissDropDown()
        // After a delete the cursor goes to the end and focus is released instead of requested.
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
        if (mTempCard != null) mTempCard!!.setAlpha(v)
    }

    /**
     * Marks the number as wrong: focuses it, shows the error text and turns imgView and imgView1
     * red while the label is shown green at full opacity.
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
     * Records visibility in the shared m_iAmVisible; afterTextChanged detects countries only while
     * it is true, and it stays false until a hint arrives.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        m_iAmVisible = isVisibleToUser
    }

    fun update_page() {
        if (TextUtils.isEmpty(cover_data.pages)) cover_data.pages = "1"
        pages!!.text = cover_data.pages
        if (pages!!.text.toString()
                .toInt() == 1
        ) txtPages!!.text = resources.getString(R.string.Page) else txtPages!!.text =
            resources.getString(R.string.Pages)
    }

    /**
     * Recomputes the per-record signature path, loads a non-empty signature file on a background
     * thread and sets it on the main thread. When neither file exists, sign_exist keeps the bitmap
     * from the previous load, which is null at first.
     */
    fun update_sign() {
        Save_Main_signature_h = ""
        Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_" + "Signature.png"

        val task: AsyncTask<Void, Void, Void> = object : AsyncTask<Void, Void, Void>() {
            var later_sign = File(SaveSign_h)
            var edit_sign = File(Save_Main_signature_h)
            protected override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                signature!!.setImageBitmap(sign_exist)
            }

            protected override fun doInBackground(vararg voids: Void): Void? {
                // Prefer the edited signature, fall back to the saved one
                if (edit_sign.exists() && edit_sign.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(Save_Main_signature_h)
                } else if (later_sign.exists() && later_sign.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(SaveSign_h)
                }
                return null
            }
        }
        task.execute()
    }

    /**
     * Reads the files in doInBackground and touches the ImageView only in onPostExecute, and only
     * while the fragment is still added. isNew is true after returning from the logo editor: then
     * an existing saved logo file is shown, while otherwise it needs a non-empty file and a
     * non-zero Fax.rec_id.
     */
    fun fill_logo(isNew: Boolean) {
        val task: AsyncTask<Void, Void, Void> = object : AsyncTask<Void, Void, Void>() {
            var logo_mainfile = File(logo_MainlogoSave)
            var logo_ResetFile: File? =
                File(logo_ResetPath)
            var opt = 0
            protected override fun doInBackground(vararg voids: Void): Void? {
                // opt: 1 = logo was reset, 2 = show saved logo, 3 = show default logo
                if (logo_mainfile.exists() && logo_ResetFile != null && logo_ResetFile!!.exists()) {
                    opt = 1
                } else {
                    if (isNew && logo_mainfile.exists()) {
                        opt = 2
                        logo_exist = `fun`!!.DisplayImage(logo_MainlogoSave)
                    } else if (logo_mainfile.exists() && logo_mainfile.length() > 0 && Fax.rec_id.toInt() != 0) {
                        opt = 2
                        logo_exist = `fun`!!.DisplayImage(logo_MainlogoSave)
                    } else {
                        opt = 3
                    }
                }
                return null
            }

            protected override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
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
        }
        task.execute()
    }

    fun updateCodeimage() {

        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
    }

    /**
     * Parses "+" plus the field text; with a leading '+' the "US" region is only a fallback. A
     * valid number turns the text and plus sign black, hides the error and colors both lines and
     * the label green; an invalid or unparsable one turns text and plus grey. The label is then
     * shown exactly when the field is not empty.
     */
    private fun validation_number() {
        var phoneNumber: Phonenumber.PhoneNumber?
        try {
            phoneNumber = pnu!!.parse("+" + fax_num!!.text, "US")
            val txt = fax_num!!.text.toString()
            if (phoneNumber != null && pnu!!.isValidNumber(phoneNumber)) {
                fax_num!!.setTextColor(Color.BLACK)
                plus!!.setTextColor(Color.BLACK)
                // isShowShimmer is set by beforeTextChanged and cleared at the end of this method,
                // so startanim is called at most once per edit that yields a valid number. The
                // host activity must be a Cover_Wizard for the cast to succeed.
                if (Constant.isShowShimmer) {
                    (activity as Cover_Wizard).startanim()
                }
                txterror!!.visibility = View.GONE
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1f
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
                if (fax_num != null && !fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    txtfocus!!.visibility = View.VISIBLE
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            }
            if (txt.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.INVISIBLE
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }

        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            if (fax_num != null && !fax_num!!.text.toString().equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
            } else {
                txtfocus!!.visibility = View.INVISIBLE
            }
        }

        Constant.isShowShimmer = false
    }

    /**
     * First of the three steps for each fax_num edit. It stores the change start, the inserted
     * length and the old text, checks whether the old text was already a valid number, restarts
     * the contact loader unfiltered, and records in number and flag what the text looked like
     * before.
     */
    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        mStartNumber = start                // Cursor Position
        isValidNumber = false;
        mAfter = after
        beforeNumber = charSequence.toString()
        if (!charSequence.toString().isEmpty() || !charSequence.toString()
                .equals("", ignoreCase = true)
        ) {
            isValidNumber = isValidNumber(charSequence.toString());
        }
        // start and after both 0 means the change begins at the first character and inserts
        // nothing, such as deleting from the front or clearing the field; the saved number and
        // area code are then emptied.
        if (start == 0 && after == 0) {
            if (Cover_Wizard.getCover_data() != null) Cover_Wizard.getCover_data()!!
                .fax_num = ""
            Cover_Wizard.getAreacode().setText("")
        }
        Constant.isShowShimmer = true //to show shimmer
        getContactList("", true)
        flag = false
        // An empty field takes its baseline from cover_data.fax_num, or null without cover data,
        // and sets flag, which later forces formatting and puts the cursor at the end.
        if (charSequence.toString().equals("", ignoreCase = true)) // empty text
        {
            number = if (Cover_Wizard.getCover_data() != null) Cover_Wizard.getCover_data()!!
                .fax_num else // set previous number
                null
            flag = true
        } else {
            number = charSequence.toString()
        }
    }

    /**
     * Second step of each edit; its body runs only when the old text was not a valid number or the
     * edit inserted nothing. It sets text_count and decides format, which afterTextChanged then
     * uses.
     */
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        if (charSequence.length == 0 && isDropSelected) {
            isDropSelected = false
        }

        if (!isValidNumber || mAfter == 0) {
            text_count = charSequence.length
            // Counts only '-', '(', ' ' and ')' at or after the change start: typing the last
            // character of "1 (212) 5" at index 8 gives 9, since no separator sits at or after
            // index 8.
            for (i3 in start until charSequence.length) {
                if (charSequence[i3] == '-' || charSequence[i3] == '(' || charSequence[i3] == ' ' || charSequence[i3] == ')') {
                    text_count--
                }
            }
            Utils.Loge("char", "after ${count}start ${start}count ${before}text_count ${text_count}Count $before")
            try {
                // Old "1212" and new "12125" have different national numbers, so format is true;
                // deleting only a '-' keeps the digits, format is false and the text stays as
                // typed. When parsing fails, format keeps its previous value.
                format = if (isDropSelected) {
                    true
                } else {
                    pnu!!.parse(
                        "+" + number,
                        "US"
                    ).getNationalNumber() != pnu!!.parse("+" + charSequence, "US").nationalNumber
                }
                if (flag == true) {
                    format = true
                }
            } catch (e: NumberParseException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rebuilds three parallel lists in cursor order, so one index refers to the same country in
     * countryArrayList, countrycodelist and countrynamelist. The shared Constant.countrynamelist
     * is refilled only when its size differs from the row count.
     */
    fun getcountryoutboundata() {

        countryArrayList = java.util.ArrayList()
        countrycodelist = java.util.ArrayList()
        countrynamelist = java.util.ArrayList()

        db = DBAdapter(activity as Context)
        db!!.open()

        var res: Cursor? = db!!.countryDataNew_forcover
        if (res != null) {
            if (res.moveToFirst()) {

                var newentry: Boolean = false
                if (Constant.countrynamelist.size != res.count) {
                    Constant.countrynamelist.clear()
                    newentry = true
                }
                do {
                    var ss = Country()
                    ss.countryname = res.getString(0).toString()
                    ss.code = res.getString(1).toString()
                    countrycodelist!!.add(ss.code)
                    countryArrayList!!.add(ss)
                    countrynamelist!!.add(ss.countryname)

                    if (newentry) {
                        Constant.countrynamelist.add(res.getString(0).toString())
                    }
                } while (res.moveToNext())


            }
            res.close()
        }
        db!!.close()
    }

    /**
     * Last step of each fax_num edit, run with the watcher detached so its own setText does not
     * recurse. A valid number that was typed into is left as typed and only the cursor moves.
     * Otherwise it restarts the contact search with the new text, detects the country from the
     * leading digits, optionally reformats, writes the text back with the cursor adjusted and
     * validates.
     */
    override fun afterTextChanged(s: Editable) {
        // While isToDropDown is set, emptying the number also clears the name in `to`.
        if (s.toString().isEmpty() && to?.text.toString().isNotEmpty()) {
            if (isToDropDown) {
                to?.let {
                    it.setText("")
                }
            }
        }
        try {
            ApplicationController.adjustSDKTrackEvent(Constant.manually_enters_the_fax_number)
            fax_num!!.removeTextChangedListener(this)
            // mAfter above 5 means a larger insertion, such as a paste, and the cursor goes to the
            // end; smaller insertions put it back where the edit started. In this case the
            // unfiltered contact load started in beforeTextChanged is the last one.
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
            var empValue = s.toString()
            // Detection needs the fragment to be marked visible and the country lists to be
            // loaded; otherwise the text skips detection and formatting and goes straight to the
            // '+' strip and rewrite below.
            if (m_iAmVisible && countryArrayList != null && countrycodelist != null) {
                // Removes '(', ')', '-' and spaces and adds a leading '+', so countryCode is at
                // least "+".
                var countryCode = empValue.replace("[()-]*".toRegex(), "")
                countryCode = countryCode.replace(" ".toRegex(), "")
                if (!countryCode.startsWith("+")) {
                    countryCode = "+$countryCode"
                }
                empValue = countryCode
                val areaCodelist = ArrayList<String>()
                // Collects prefixes of 2 to 8 characters, that is 1 to 7 digits after '+': "+4420"
                // gives "+4", "+44", "+442" and "+4420". A bare "+" gives none.
                when {
                    countryCode.isEmpty() || countryCode.length == 1 -> {
                    }

                    countryCode.length == 2 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                    }

                    countryCode.length == 3 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                    }

                    countryCode.length == 4 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                    }

                    countryCode.length == 5 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                        areaCodelist.add(3, countryCode.substring(0, 5))
                    }

                    countryCode.length == 6 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                        areaCodelist.add(3, countryCode.substring(0, 5))
                        areaCodelist.add(4, countryCode.substring(0, 6))
                    }

                    countryCode.length == 7 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                        areaCodelist.add(3, countryCode.substring(0, 5))
                        areaCodelist.add(4, countryCode.substring(0, 6))
                        areaCodelist.add(5, countryCode.substring(0, 7))
                    }

                    countryCode.length == 8 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                        areaCodelist.add(3, countryCode.substring(0, 5))
                        areaCodelist.add(4, countryCode.substring(0, 6))
                        areaCodelist.add(5, countryCode.substring(0, 7))
                        areaCodelist.add(6, countryCode.substring(0, 8))
                    }

                    // Numbers longer than 8 characters take the same seven prefixes as an
                    // 8-character one.
                    countryCode.length > 7 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                        areaCodelist.add(3, countryCode.substring(0, 5))
                        areaCodelist.add(4, countryCode.substring(0, 6))
                        areaCodelist.add(5, countryCode.substring(0, 7))
                        areaCodelist.add(6, countryCode.substring(0, 8))
                    }
                }

                // 5001 means no country code prefix has matched
                var index = 5001
                // Each matching prefix overwrites index and the prefixes grow in length, so the
                // longest known code wins: for "+12125" with only "+1" known, the index of "+1" is
                // kept.
                for (i in 0 until areaCodelist.size) {
                    if (countrycodelist!!.contains(areaCodelist[i])) {
                        // The islands branch is one-shot: it picks the islands' index, sets sec
                        // and clears have, so later +61 prefixes go through the sec test in the
                        // branch below.
                        if (Constant.CountryName.equals(
                                "Cocos & Christmas Islands",
                                ignoreCase = true
                            ) && have
                        ) {
                            for (j in 0 until countryArrayList!!.size) {
                                if (countryArrayList!![j].countryname.equals(
                                        "Cocos & Christmas Islands",
                                        ignoreCase = true
                                    )
                                ) {
                                    sec = true
                                    have = false
                                    index = j
                                }
                            }
                        } else {
                            // +61 maps to the islands while sec is set and to Australia otherwise.
                            if (areaCodelist[i].equals("+61", ignoreCase = true)) {
                                for (j in 0 until countryArrayList!!.size) {
                                    if (if (sec) {
                                            countryArrayList!![j].countryname.equals(
                                                "Cocos & Christmas Islands",
                                                ignoreCase = true
                                            )
                                        } else {
                                            countryArrayList!![j].countryname.equals(
                                                "Australia", ignoreCase = true
                                            )
                                        }
                                    ) {
                                        index = j
                                    }
                                }
                            } else {
                                // When the previously picked country uses this code, its index is
                                // kept; indexOf would return the first country with that code.
                                index = if (Constant.country_pos != -1 && countrycodelist!![Constant.country_pos] == areaCodelist[i]) {
                                    Constant.country_pos
                                } else {
                                    countrycodelist!!.indexOf(areaCodelist[i])
                                }
                            }
                        }
                    }
                }

                if (index != 5001) {
                    areaCodelist.clear()
                    val userInfo = countryArrayList!![index]
                    val zipCode = userInfo.code
                    // Applies the match: shared name, id through getId, code and flag image, then
                    // a "fax.app.update_number" broadcast with "for" set to "areacode" to this
                    // package.
                    if (countryCode.startsWith(zipCode)) {
                        Constant.CountryName = userInfo.countryname
                        getId(Constant.CountryName)
                        Constant.CountryCode = userInfo.code
                        bmpImg = countryFlag()
                        cntrycode!!.setImageBitmap(bmpImg)

                        val send_broadcast = Intent()
                        send_broadcast.action = "fax.app.update_number"
                        send_broadcast.putExtra("for", "areacode")
                        val activity: FragmentActivity = requireActivity()
                        send_broadcast.setPackage(requireActivity().packageName)
                        activity.sendBroadcast(send_broadcast)

                        // Formatting strips one leading '-' and then one leading '+', and removes
                        // one trailing "-", then ") ", then " (" in that order: "212-" becomes
                        // "212".
                        if (format) {
                            empValue = Utils.home_formate(countryCode, Constant.CountryCode)
                            if (empValue.startsWith("-")) empValue =
                                empValue.replaceFirst(Pattern.quote("-").toRegex(), "")
                            if (empValue.startsWith("+")) empValue =
                                empValue.replaceFirst(Pattern.quote("+").toRegex(), "")
                            if (empValue.endsWith("-") || empValue.endsWith(") ") || empValue.endsWith(
                                    " ("
                                )
                            ) {
                                if (empValue.endsWith("-")) empValue =
                                    StringUtils.removeEnd(empValue, "-")
                                if (empValue.endsWith(") ")) empValue =
                                    StringUtils.removeEnd(empValue, ") ")
                                if (empValue.endsWith(" (")) empValue =
                                    StringUtils.removeEnd(empValue, " (")
                            }
                        }
                    }
                } else {
                    // No known prefix clears the shared country code, and formatting then runs
                    // without one.
                    Constant.CountryCode = ""
                    if (format) {
                        empValue = Utils.home_formate(countryCode, Constant.CountryCode)
                        if (empValue.startsWith("-")) empValue =
                            empValue.replaceFirst(Pattern.quote("-").toRegex(), "")
                        if (empValue.startsWith("+")) empValue =
                            empValue.replaceFirst(Pattern.quote("+").toRegex(), "")
                        if (empValue.endsWith("-") || empValue.endsWith(") ") || empValue.endsWith(
                                " ("
                            )
                        ) {
                            if (empValue.endsWith("-")) empValue =
                                StringUtils.removeEnd(empValue, "-")
                            if (empValue.endsWith(") ")) empValue =
                                StringUtils.removeEnd(empValue, ") ")
                            if (empValue.endsWith(" (")) empValue =
                                StringUtils.removeEnd(empValue, " (")
                        }
                    }
                }
            }
            // fax_num never keeps a leading '+'.
            if (empValue.startsWith("+")) empValue = empValue.replaceFirst("\\+".toRegex(), "")
            // Read before setText: the cursor moves by the difference between the new length and
            // text_count. With the cursor at 10, text_count 10 and a formatted result of 14
            // characters, it lands on 14, after the added separators.
            val cursorPosition: Int =
                fax_num!!.selectionEnd + (empValue.length - text_count)
            fax_num!!.setText(empValue.trim { it <= ' ' })
            Cover_Wizard.areacode.setText(empValue.trim { it <= ' ' })
            if (cursorPosition > 0) {
                // An edit into a previously empty field puts the cursor at the end instead.
                if (flag) {
                    fax_num!!.setSelection(empValue.trim { it <= ' ' }.length)
                } else {
                    fax_num!!.setSelection(cursorPosition)
                }
            } else {
                // A computed position of 0 or less keeps the current selection when it is not at 0
                // or the text is empty, and otherwise jumps to the end.
                if (fax_num!!.selectionEnd != 0 || empValue.trim { it <= ' ' }.isEmpty()) {
                    fax_num!!.setSelection(fax_num!!.selectionEnd)
                } else {
                    fax_num!!.setSelection(empValue.trim { it <= ' ' }.length)
                }
            }
            // Stores the full new length, separators included, as the baseline for the next edit.
            text_count = empValue.length
            fax_num!!.addTextChangedListener(this)
            validation_number()
        } catch (e: Exception) {
            // Any failure, including a cursor position beyond the new text, ends with the cursor
            // at the end, a validation and the watcher attached again.
            fax_num!!.setSelection(fax_num!!.text.length)
            e.printStackTrace()
            validation_number()
            fax_num!!.addTextChangedListener(this)
        }

    }

    /**
     * Handles only the price list task. The body is JSON whose "data" holds URL-encoded
     * ciphertext: it is decoded, then decrypted with Utils.aes256Decription. If decryption throws
     * one of the caught exceptions the decoded text is used, and if the JSON or decoding fails the
     * raw response is passed on; displaycountrylist parses whichever text results.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {
        if (int_task_type == callback_getcountrydb) {
            if (StringUtils.isNotEmpty(response)) {
                var response = response
                var resp: String? = null
                try {
                    val obj = JSONObject(response. trim { it <= ' ' })
                    resp = URLDecoder.decode(obj.getString("data"), "utf-8")
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }


                if (resp != null) {
                    try {
                        response = Utils.aes256Decription(resp)
                    } catch (e: JSONException) {
                        response = resp
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        response = resp
                        e.printStackTrace()
                    }

                }
                Utils . Loge ( "Outbound_country" , "Outbound_country" + response)
                displaycountrylist().execute(response)
            }
        }
    }

    /**
     * True only when "+" plus the text parses and libphonenumber judges it a valid number; a parse
     * error gives false.
     */
    private fun isValidNumber(currentnumber: String): Boolean {
        var flag = false
        try {
            val phoneNumber1 = pnu!!.parse("+" + currentnumber, "US")
            if (phoneNumber1 != null && pnu!!.isValidNumber(phoneNumber1)) {
                flag = true
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }

        return flag
    }

    /**
     * Shows the flag of the current country and, when no number is stored yet, seeds cover_data
     * and the field with the country code digits: "+44" gives "44".
     */
    fun updateCodeimagefirst() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
        if (Cover_Wizard.cover_data?.fax_num .equals("", ignoreCase = true)) {
            val strnum = Constant.CountryCode!!
                    .replaceFirst("\\+".toRegex(), "")
            Cover_Wizard.cover_data?.fax_num = strnum
            fax_num!!.setText(strnum)
        }
    }

    /**
     * Same coloring as validation_number for a valid or invalid number, run when the number is
     * tapped; the label is made visible in every case and the hint is cleared when the field is
     * blank.
     */
    private fun validation_number1() {
        var phoneNumber: Phonenumber.PhoneNumber?
        var txt = ""
        try {
            // If parse throws, txt has not been assigned yet, so the catch branch works on an
            // empty string, takes the blank path and clears the hint.
            phoneNumber = pnu!!.parse("+" + fax_num!!.text, "US")
            txt = fax_num!!.text.toString()


            if (phoneNumber != null && pnu!!.isValidNumber(phoneNumber)) {
                fax_num!!.setTextColor(Color.BLACK)
                plus!!.setTextColor(Color.BLACK)
                if (Constant.isShowShimmer) {
                    (activity as Cover_Wizard).startanim()
                }
                txterror!!.visibility = View.GONE
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1f

            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
            }
            // Finds the first and last characters above ' ' from both ends, the same result as
            // trimming: "  12 " gives "12"; an empty text skips the loop and yields an empty
            // result.
            var valLength: Int
            var valStart = 0
            var valEnd = 0
            val a = txt
            valEnd = a.length - 1
            valStart = 0
            valLength = 0
            while (valStart <= valEnd) {
                val valPadChar = if (valLength == 0) a[valStart] <= ' ' else a[valEnd] <= ' '
                if (valLength == 0) {
                    if (!valPadChar) {
                        valLength = 1
                    } else {
                        valStart++
                    }
                } else {
                    if (!valPadChar) {
                        break
                    }
                    valEnd--
                }
            }
            val strPadded = a.subSequence(valStart, valEnd + 1).toString()
            if (strPadded.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.setHint("")
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            var valLength: Int
            var valStart = 0
            var valEnd = 0
            val a = txt
            valEnd = a.length - 1
            valStart = 0
            valLength = 0
            while (valStart <= valEnd) {
                var valPadChar = if (valLength == 0) a[valStart] <= ' ' else a[valEnd] <= ' '
                if (valLength == 0) {
                    if (!valPadChar) {
                        valLength = 1
                    } else {
                        valStart++
                    }
                } else {
                    if (!valPadChar) {
                        break
                    }
                    valEnd--
                }
            }
            val strPadded = a.subSequence(valStart, valEnd + 1).toString()
            if (strPadded.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.setHint("")
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        }

        Constant.isShowShimmer = false
    }

    /**
     * Records the position during the touch so the click that follows can pass it on; returning
     * false lets the click still be delivered.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

        if (view === signature) {
            val l = IntArray(2)
            signature!!.getLocationOnScreen(l)
            // x and y are the view's screen position plus twice the touch offset inside the view:
            // a view at 100 touched at 20 gives 140.
            val p = Point(
                    (l[0] + motionEvent.x + motionEvent.x).toInt(),
                    (l[1] + motionEvent.y + motionEvent.y).toInt())
            CX = p.x
            CY = p.y
        } else if (view === logo) {
            val l = IntArray(2)
            logo!!.getLocationOnScreen(l)
            val p = Point(
                    (l[0] + motionEvent.x + motionEvent.x).toInt(),
                    (l[1] + motionEvent.y + motionEvent.y).toInt())
            CX = p.x
            CY = p.y
        }
        return false
    }

    /**
     * Gaining focus colors the lines and label green, hides imgView1 and the error and clears the
     * hint; losing focus greys them, dims the label to half opacity, hides it for an empty field
     * and restores the hint text. Any exception here is ignored.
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
                    if (!"".equals(fax_num!!.text.toString(), ignoreCase = true)) {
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

                    if (!"".equals(fax_num!!.text.toString(), ignoreCase = true)) {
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
     * Next moves focus from the number to `to`, then `from`, subject and comment, each with the
     * cursor at the end, and consumes the action; other actions, or a failure, are left to the
     * default handling.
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
     * Opens "county_large/<CountryName>.png" from the assets. When no file has that exact name,
     * fallbacks map variant names such as "Spain - Cellular" or "French Guiana" to a shared flag
     * and anything else to "no_flag". If every attempt fails the stream is null,
     * BitmapFactory.decodeStream returns null and the callers set that on the button.
     */
    fun countryFlag(): Bitmap? {

        Utils.Loge("countryFlag", "countryFlag " + Constant.CountryName + " " + Constant.CountryCode)

        var ims: InputStream? = null

        try { // load [country].png from the assets folder
            ims = resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (e: FileNotFoundException) {
            try {
                if (Constant.CountryName.contains("Germany")) {
                    ims = resources.assets.open("county_large/" + "Germany" + ".png")
                } else if (Constant.CountryName.contains("United Kingdom")) {
                    ims = resources.assets.open("county_large/" + "United Kingdom" + ".png")
                } else if (Constant.CountryName.contains("Spain")) {
                    ims = resources.assets.open("county_large/" + "Spain" + ".png")

                } else if ((Constant.CountryName.contains("France")) || (Constant.CountryName.equals("French Guiana", ignoreCase = true))) {
                    ims = resources.assets.open("county_large/" + "France" + ".png")

                } else if (Constant.CountryName.equals("Congo, Republic", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/" + "Congo" + ".png")

                } else if (Constant.CountryName.equals("Sao Tome and Príncipe", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/" + "Sao Tome and Principe" + ".png")

                } else if (Constant.CountryName.equals("Spain - Cellular", ignoreCase = true) || Constant.CountryName.equals("Spanish Non-Geographical Number", ignoreCase = true) || Constant.CountryName.equals("Spanish Shared Cost Number", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/Spain.png")

                } else if (Constant.CountryName.equals("US Minor Outlying Islands", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/United States.png")

                } else if (Constant.CountryName.startsWith("United Kingdom")) {
                    ims = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.startsWith("Germany")) {
                    ims = resources.assets.open("county_large/Germany.png")
                } else {
                    ims = resources.assets.open("county_large/" + "no_flag" + ".png")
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
     * Restarts loader 0 with only the digits of the query: "+1 (212) 555-0100" becomes
     * "12125550100". Every call shown passes true for serach_with_number, and without
     * READ_CONTACTS nothing happens.
     */
    fun getContactList(query: String, serach_with_number: Boolean) {
        var number = query
        val regexns = "[()-]".toRegex()
        number = number.replace(regexns, "")
        val numbers = number.replace(" ".toRegex(), "").replace("+", "")

        if (ContextCompat.checkSelfPermission(requireActivity() as Context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            requireActivity().loaderManager.destroyLoader(0)

            val args = Bundle()
            args.putString("query", numbers)
            args.putBoolean("serach_with_number", serach_with_number)
            val lc = ContactablesLoaderCallbacks()


            // restartLoader replaces any earlier load for id 0, so only results for the latest
            // query reach onLoadFinished.
            LoaderManager.getInstance(this).restartLoader(0, args, lc)
        }
    }

    /**
     * Builds a dialog listing every phone row of the contacts provider by display name, with a
     * search box feeding CustomContactAdapter.filter. It shows the dialog only while the
     * isDialogShown flag is false and sets the flag first, so it opens once until the flag is
     * cleared again.
     */
    fun showContactList() {

        val context: Context = requireActivity()
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.custom_contact_list)
        editsearch = dialog.findViewById<AppCompatEditText>(R.id.search)
        noResultFound = dialog.findViewById<AppCompatTextView>(R.id.noResultFound)
        listView = dialog.findViewById<View>(R.id.listView) as ListView


        // Load every phone contact into the list
        contactModelArrayList = ArrayList()
        val contactsCursor = requireActivity().contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC")
        while (contactsCursor!!.moveToNext()) {
            val name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            val number = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            val contactModel = ContactModel()
            contactModel.setNames(name!!)
            contactModel.setNumbers(number!!)
            contactModelArrayList!!.add(contactModel)
        }
        contactsCursor.close()
        if (contactModelArrayList!!.size > 0) {
            listView!!.setVisibility(View.VISIBLE)
            noResultFound!!.setVisibility(View.GONE)
        } else {
            listView!!.setVisibility(View.GONE)
            noResultFound!!.setVisibility(View.VISIBLE)
        }

        customAdapter = CustomContactAdapter(requireActivity(),contactModelArrayList!!,listView,noResultFound)
        listView!!.adapter = customAdapter
        // isDropSelected is set before fax_num.setText, so the watcher formats the picked number;
        // the contact's name then goes into `to`.
        listView!!.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            saveShowContact(false)
            isDropSelected = true
            dialog.dismiss()
            fax_num!!.setText(contactModelArrayList!![arg2].number)
            to!!.setText(contactModelArrayList!![arg2].name)
        }
        editsearch!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int,
                                           arg3: Int) {

            }

            // Lower-cases the search text with the default locale before filtering.
            override fun afterTextChanged(arg0: Editable) {
                val text: String = editsearch!!.text.toString().toLowerCase(Locale.getDefault())

                customAdapter!!.filter(text)

            }
        })
        Log.e(TAG, "showContactList: 654654 "+sp!!.getBoolean(Constant.isDialogShown, false) )

        if (!sp!!.getBoolean(Constant.isDialogShown, false)) {
            saveShowContact(true)
            dialog.show()
        }
    }

    /**
     * Code 11 is the request sent from the contact button: granted loads and shows the contacts,
     * denied shows an explanation. Code 3 only reloads the suggestions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            11 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContactList("", true)
                    showContactList()
                } else {
                    (PermissionDialog).showStorageExplainationDialog(resources.getString(R.string.permission_descContact_new), requireContext())
                }
            }

            3 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContactList("", true)
                }
            }
        }
    }

    override fun onTaskFinished(view: View?) {

    }

    /**
     * commit writes synchronously, so the flag read right after already holds the new value.
     */
    fun saveShowContact(value:Boolean) {
        Log.e(TAG, "saveShowContact: $value")
        val editor: SharedPreferences.Editor = sp!!.edit()
        editor.putBoolean(Constant.isDialogShown, value)
        editor.commit()
        Log.e(TAG, "saveShowContact: 51654 "+sp!!.getBoolean(Constant.isDialogShown, false) )

    }

    /**
     * Comma-separated list from the "Recent" preferences under "RecentID"; onLoadFinished treats
     * entries as contact ids or as "num_" followed by a number, and reads the list from its end.
     */
    val recent: String?
        get() {

            val pref = requireActivity().getSharedPreferences("Recent", 0)
            return pref.getString("RecentID", "")
        }

    fun setNumberFocus() {
        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this
        fax_num!!.setSelection(fax_num!!.text.toString().length)

    }

    /**
     * True for large and extra-large screens: the size bits of screenLayout are compared with
     * SCREENLAYOUT_SIZE_LARGE.
     */
    fun isTablet(): Boolean {
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Loads phone rows for the number's autocomplete and turns them into Contact rows with
     * "RECENT" and "CONTACTS" header entries for CommonContactAdapter.
     */
    inner class ContactablesLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        var query: String? = ""

        override fun onCreateLoader(arg0: Int, args: Bundle?): Loader<Cursor> {
            var uri: Uri
            // A filter URI is used only when the query is non-empty and number search is off; with
            // number search the plain phone table is queried and narrowed by the selection below.
            query = args!!.getString("query")
            if (query == "" || args.getBoolean("serach_with_number", true)) uri =
                Uri.withAppendedPath(Phone.CONTENT_URI, "") else uri = Uri.withAppendedPath(
                Phone.CONTENT_FILTER_URI,
                query
            )
            val filterByNumber = !(query == "" || !args.getBoolean("serach_with_number", true))
            // With a query, the stored number in data1 has spaces, '(', ')' and '-' removed before
            // matching %query%: query "212" finds "(212) 555-0100".
            val SELECTION =
                if (!filterByNumber) Phone.HAS_PHONE_NUMBER + " = 1" else
                    "has_phone_number = 1 and REPLACE(REPLACE(REPLACE(REPLACE(data1, ' ', ''),'(', ''),')', ''),'-', '') like ?"
            val SELECTION_ARGS: Array<String>? =
                if (!filterByNumber) null else arrayOf(java.lang.String.format("%%%s%%", query))

            // Display name descending, then row id ascending.
            val SORT_ORDER =
                java.lang.String.format("%s DESC", Contacts.DISPLAY_NAME_PRIMARY) + ", " + Phone._ID + " ASC"
            // The index comments matter: onLoadFinished reads columns 0, 1 and 2 by position, so
            // reordering this array changes which fields fill each Contact.
            val projection = arrayOf(
                Phone._ID,  // 0
                Phone.PHOTO_THUMBNAIL_URI,  // 1
                Phone.DISPLAY_NAME,  // 2
                Phone.NUMBER,  // 3
                Phone.CONTACT_LAST_UPDATED_TIMESTAMP,
                Phone.LOOKUP_KEY
            )
            return CursorLoader(
                activity!!,
                uri,
                projection,
                SELECTION,
                SELECTION_ARGS,
                SORT_ORDER
            )
        }

        /**
         * Two modes: when nothing matched and the number field is not focused, the list holds only
         * recent plain numbers containing the query; otherwise it holds recents found among the
         * results, then a "CONTACTS" header and every result. Contacts listed under "RECENT"
         * appear again below.
         */
        override fun onLoadFinished(arg0: Loader<Cursor>, cursor: Cursor?) {
            var contactsList: ArrayList<Contact>? = null
            if (cursor != null) {
                try {
                    // No contact matched and the field is not focused: offer only the recent numbers
                    if (cursor.count == 0 && !fax_num!!.isFocused) {
                        var map = HashMap<String, Contact>()
                        contactsList = ArrayList()
                        val recentss = recent
                        val rec = recentss!!.split(",").toTypedArray()
                        // Walks from the end, so entries later in the stored list come first; the
                        // header is added once before the first match, and a recent number shows
                        // its saved name from Constant.number_recents when one exists.
                        var iii = rec.size - 1
                        while (iii >= 0) {
                            if (rec[iii].startsWith("num_")) {
                                val str = rec[iii].split("_").toTypedArray()
                                if (str[1].contains(query!!)) {
                                    if (contactsList.size == 0) {
                                        val cn = Contact()
                                        cn.HeaderText = "RECENT"
                                        contactsList.add(cn)
                                    }
                                    val cn = Contact()
                                    if (Constant.number_recents.containsKey(str[1])) cn.ContactName =
                                        Constant.number_recents[str[1]] else cn.ContactName = str[1]
                                    cn.ContactNumber = str[1]
                                    contactsList.add(cn)
                                }
                            }
                            iii--
                        }
                    } else {
                        val mHashMap = HashMap<String, Contact>()
                        contactsList = ArrayList()
                        val random = Random()
                        if (cursor.moveToFirst()) {
                            do {
                                // r ranges from 0 to 100 and is used only for the duplicate-key
                                // suffix.
                                val r = random.nextInt(101)
                                val cn = Contact()
                                // Column 0 is Phone._ID in the projection, so each row has its own
                                // ID and map key.
                                cn.ID = cursor.getString(0)
                                cn.ContactName = cursor.getString(2)
                                cn.ContactNumber = cursor.getString(cursor.getColumnIndex(Phone.DATA1))
                                cn.ContactImageUri = cursor.getString(1)
                                cn.TimeStamp =
                                    cursor.getString(cursor.getColumnIndex(Phone.CONTACT_LAST_UPDATED_TIMESTAMP))
                                // A repeated key gets a random suffix so the entry is kept
                                if (mHashMap.containsKey(cn.ID)) {
                                    mHashMap[cn.ID + "_" + r] = cn
                                } else mHashMap[cursor.getString(0)] = cn
                            } while (cursor.moveToNext())
                        }
                        val recents = recent
                        val recent = recents!!.split(",").toTypedArray()
                        for (i in recent.indices.reversed()) {
                            if (mHashMap.containsKey(recent[i])) {
                                if (contactsList.size == 0) {
                                    val cn = Contact()
                                    cn.HeaderText = "RECENT"
                                    contactsList.add(cn)
                                }
                                contactsList.add(mHashMap[recent[i]]!!)
                            } else {
                                if (recent[i].startsWith("num_")) {
                                    val str = recent[i].split("_").toTypedArray()
                                    if (str[1].contains(query!!)) {
                                        if (contactsList.size == 0) {
                                            val cn = Contact()
                                            cn.HeaderText = "RECENT"
                                            contactsList.add(cn)
                                        }
                                        val cn = Contact()
                                        if (Constant.number_recents.containsKey(str[1])) cn.ContactName =
                                            Constant.number_recents[str[1]] else {
                                            cn.ContactName = str[1]
                                        }
                                        cn.ContactNumber = str[1]
                                        contactsList.add(cn)
                                    }
                                }
                            }
                        }
                        // HashMap values come in no defined order, so the CONTACTS section does
                        // not keep the cursor's sort order.
                        if (mHashMap.size > 0) {
                            val cn = Contact()
                            cn.HeaderText = "CONTACTS"
                            contactsList.add(cn)
                            val entry2 = mHashMap.values
                            val entry1 = ArrayList(entry2)
                            contactsList.addAll(entry1)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (contactsList != null) {
                    // Context falls back to context_activity when the fragment has been
                    // detached from its activity.
                    ctx = if (activity != null) activity else context_activity

                    // setAdapter replaces the previous suggestions with this list, shown with the
                    // dropdown offset from _minus8sdp.
                    fax_num!!.dropDownVerticalOffset = resources.getDimension(R.dimen._minus8sdp).toInt()
                    try {
                        adapter = CommonContactAdapter(
                            ctx!!,
                            R.layout.addressbook_row_new,
                            contactsList
                        )
                        fax_num!!.setAdapter(adapter)
                        adapter!!.notifyDataSetChanged()
                    } catch (e: java.lang.Exception) {
                        Utils.Loge("error", "" + e)
                    }
                }
            }
        }

        override fun onLoaderReset(arg0: Loader<Cursor>) {}
    }

    /**
     * Stores the downloaded country list in the database on a background thread and then reloads
     * the in-memory lists on the main thread; the adapter is opened in onPreExecute and closed in
     * onPostExecute.
     */
    inner class displaycountrylist : AsyncTask<String?, Void, Void>() {
        var dbAdapter: DBAdapter? = null
        override fun onPreExecute() {
            super.onPreExecute()
            dbAdapter = DBAdapter(activity)
            dbAdapter!!.open()
        }

        override fun doInBackground(vararg response: String?): Void? {
            try {
                val jobj = JSONObject(response.get(0))
                // Rows are added only when "status" is 1; a JSON error stops at the failing entry,
                // and entries already passed to addCountry stay.
                if (jobj.getInt("status") == 1) {
                    val data = jobj.getJSONArray("data")
                    var i = 0
                    val size = data.length()
                    while (i < size) {
                        val jobj1 = data.getJSONObject(i)
                        val country_id = jobj1.getString("country_id")
                        // Prefixes are stored with a leading '+', the same form as the prefixes
                        // built in afterTextChanged; national is stored empty.
                        val country_prefix = "+" + jobj1.getString("country_prefix")
                        val country_name = jobj1.getString("country_name")
                        val country_abbreviation = jobj1.getString("country_abbreviation")
                        val unit_price = jobj1.getString("unit_price")
                        val national = ""
                        val sec_price = jobj1.getString("price")
                        dbAdapter!!.addCountry(
                            country_id, country_prefix,
                            country_name, country_abbreviation, unit_price, national, sec_price
                        )
                        i++
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Closes this adapter before getcountryoutboundata opens its own and fills the lists used
         * for detection.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            dbAdapter!!.close()
            dbAdapter = null
            getcountryoutboundata()
        }
    }

}
