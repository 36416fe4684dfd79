package fax.app

import android.Manifest
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener

// This file shows part 2 of 9 of the minimal_temp6 fragment. This part wires up the
// views from the inflated layout, sets listeners and filters, and attaches text watchers.
//
// Members used here and declared in other parts:
//   fun getoutboundcountry()
//   fun fill_logo(isNew: Boolean)
//   private fun validation_number1()
//   fun saveShowContact(value: Boolean)
//   var beforeString: String
//   var bitmap: Bitmap?
//   var imageText: String
//   var mBefore: Int
//   var mCount: Int
//   var mStart: Int
//   fun setToDropDown(value: Boolean)
//   fun showContactList()
//   fun updateCodeimagefirst()
//   fun update_sign()
//   fun refresh(value: Boolean)
//   companion object (loadBitmapFromView)
class minimal_temp6 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private val TAG = minimal_temp6::class.java.simpleName
    private lateinit var view1: View
    private lateinit var signature: ImageView 
    private lateinit var logo: ImageView 
    private lateinit var requestListener: RequestListener //API TASK
    lateinit var to: EditText 
    private lateinit var date: TextView 
    lateinit var subject: EditText 
    lateinit var from: EditText 
    lateinit var comment: EditText
    private lateinit var pages: TextView 
    private lateinit var radioButton1: CheckBox 
    private lateinit var radioButton2: CheckBox 
    private lateinit var radioButton3: CheckBox 
    private lateinit var radioButton4: CheckBox 
    lateinit var fax_num: AutoCompleteTextView 
    private lateinit var cntrycode: ImageView 
    private var plus: TextView? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private lateinit var pnu: PhoneNumberUtil 
    lateinit var sp: SharedPreferences 

    // Rejects surrogate (emoji) and other-symbol characters
    private val filter: InputFilter =
        InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                val type: Int = Character.getType(source[i])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    return@InputFilter ""
                }
            }
            null
        }
    private var mainLinear: RelativeLayout? = null
    private var mTempCard: CardView? = null
    private var txtfocus: TextView? = null
    private var txterror: TextView? = null
    private var txtPages: TextView? = null
    lateinit var imgContact: ImageView

    lateinit var commentTextWatcher: TextWatcher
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

        comment.filters = arrayOf(filter) 
        // The emoji filter comes first and the length caps are 30, 30 and 35 characters. An
        // insertion that passes the emoji check can still be cut short by LengthFilter.
        to.filters = arrayOf(filter, InputFilter.LengthFilter(30)) 
        from.filters = arrayOf(filter, InputFilter.LengthFilter(30)) 
        subject.filters = arrayOf(filter, InputFilter.LengthFilter(35)) 

        saveShowContact(false)

        imgContact.setOnClickListener {

            ApplicationController.adjustSDKTrackEvent(Constant.adds_fax_number_from_contacts)

            // Without READ_CONTACTS, the user gets an explanation dialog before the system prompt.
            // With it, the contact list opens directly.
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
                    // The permission is checked again here because it may have been granted while
                    // the dialog was open. 11 is the request code for the permission result.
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
                // A stored isDialogShown flag is reset to false before the list opens.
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
                // Calling setText here fires this watcher again. The trimmed text no longer starts
                // with a space, so the second pass stops. The same pattern is used for from,
                // subject and comment.
                if (text.isNotEmpty() && text.startsWith(" ")) {
                    to.setText(text.trim { it <= ' ' }) 
                }
                // A length of 1 means the first character was just typed or all but one was
                // deleted. Either way the dropdown flag is switched off.
                if(s.length==1){
                    setToDropDown(false)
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
        // This is set after the watcher is attached, so a saved value with leading spaces is
        // trimmed as it loads. A missing key gives an empty field.
        from.setText(sp.getString("from_inline","")) 

        subject.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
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

        getoutboundcountry()

        cntrycode.setOnClickListener(this) 
        // Suggestions appear after a single character.
        fax_num.threshold = 1 
        updateCodeimagefirst() 

        update_sign() 
        fill_logo(false) 

        commentTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
                // The text before each edit is kept so the afterTextChanged step can restore it.
                beforeString = s.toString()
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The edit position and sizes are saved for afterTextChanged, which has no access
                // to them.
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
                    // Editing only kicks in once the comment wraps past three lines.
                    if (comment.lineCount > 3){
                        // The watcher is detached while the text is rewritten, so the clear and
                        // setText calls below don't re-enter this method. It is re-attached before
                        // the method ends.
                        comment.removeTextChangedListener(commentTextWatcher)
                        // An insertion of more than one character at position 0 is treated as a
                        // block such as a paste. For that case the rendered view is read back with
                        // text recognition to find how much text is visible.
                        if (mStart== 0 && mCount > 1 ) {
                            // A view with zero width or height is not drawn to a bitmap. In that
                            // case the bitmap from an earlier pass, if any, is used.
                            if (comment.width > 0 && comment.height > 0) {
                                bitmap = loadBitmapFromView(comment) 
                            }
                            val textRecognizer: TextRecognizer = TextRecognizer.Builder(activity).build()
                            if (!textRecognizer.isOperational || bitmap == null)
                            else {
                                val frame: Frame = Frame.Builder().setBitmap(bitmap).build()
                                val items: SparseArray<TextBlock> = textRecognizer.detect(frame)
                                // The recognized blocks are joined, and each one is preceded by a
                                // space. For blocks "ab" and "cd", imageText is " ab cd", which
                                // has length 6.
                                imageText = ""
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
                        // sb still holds the full text captured before the clear.
                        val c = StringBuilder(sb)
                        if (mStart == 0 && mCount > 1) {
                            if (sb.contains(" ")){
                                try {
                                    // If imageText is longer than sb, substring throws. The
                                    // exception is caught and sb is left untouched.
                                    sb = sb.substring(0, imageText.length)
                                }catch (e : Exception ){
                                    e.printStackTrace()
                                }
                            }else{
                                // Text with no spaces is cut to three characters fewer than
                                // imageText. With imageText length 15 and sb length 20, sb becomes
                                // its first 12 characters.
                                if(sb.length > imageText.length-3){
                                    sb = sb.substring(0, imageText.length-3)
                                }else{
                                    // imageText.length - (imageText.length - sb.length) equals
                                    // sb.length, so sb is kept whole here.
                                    sb = sb.substring(0, imageText.length - (imageText.length - sb.length))
                                }
                            }
                            comment.setText(sb) 
                            comment.setSelection(sb.length) 
                        }else{
                            // For a deletion (mCount 0), the trimmed text is kept and the cursor
                            // returns to where the deletion began.
                            if(mCount<=0) {
                                comment.setText(sb.trim { it <= ' ' }) 
                                comment.setSelection(mStart) 
                            }else{
                                // For a typed insertion past the limit, the pre-edit text is
                                // restored. The cursor goes to mStart+mBefore, which is the end of
                                // the replaced range in that older text.
                                comment.setText(beforeString)
                                comment.setSelection(mStart+mBefore)
                            }

                        }
                        // The dialog is shown only when characters were added, not on deletions.
                        if(mCount>0) {
                            Cover_Wizard.showDialog(true)
                        }
                        comment.addTextChangedListener(commentTextWatcher)
                    }
                }catch (e: ArrayIndexOutOfBoundsException){
                    e.printStackTrace()
                    comment.setText(beforeString)
                    comment.setSelection(comment.text.toString().length)
                }
            }
        }

        comment.addTextChangedListener(commentTextWatcher)
        // The fragment itself handles fax number changes through its own TextWatcher methods.
        fax_num.addTextChangedListener(this) 

        fax_num.setOnClickListener {
            fax_num.requestFocus()
            validation_number1()
        } 

        // Choosing a suggestion copies the completed number into the shared cover data.
        fax_num.setOnItemClickListener { _, _, _, _ ->
            val tempString = fax_num.text.toString()
            Cover_Wizard.cover_data.fax_num = tempString
        } 

        fax_num.requestFocus() 

        fax_num.onFocusChangeListener = this
        // Every key event passes through here. Both branches re-attach this fragment's watcher, so
        // it stays registered.
        fax_num.setOnKeyListener { _, keyCode, event ->
            fax_num.removeTextChangedListener(this@minimal_temp6)
            if (keyCode == KeyEvent.KEYCODE_DEL
                && event.action == KeyEvent.ACTION_DOWN
            ) {
                fax_num.addTextChangedListener(this@minimal_temp6)
            } else {
                fax_num.addTextChangedListener(this@minimal_temp6)
            }

            // The cover data and area code field are synced with the current number before
            // validation.
            Cover_Wizard.cover_data.fax_num = fax_num.text.toString()
            Cover_Wizard.areacode.setText(fax_num.text.toString()) 
            validation_number1()
            // Returning false leaves the key to the view's own handling, so typing and deleting
            // still work.
            false
        }

        refresh(false)
    }

}
