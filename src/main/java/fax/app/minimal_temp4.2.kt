/*
 * Wires up a fax cover-sheet form inside a fragment. init() looks up each field in the inflated
 * view1, then attaches input filters, text watchers and listeners, and loads the saved sender
 * name. Each text field strips leading spaces as the user types, and the comment field is kept
 * within four lines. The fax-number box copies its text into Cover_Wizard's cover data and
 * area-code field on every key event. init() must run after view1 holds the inflated layout and
 * while the fragment is attached, because it dereferences view1 with !! and calls
 * requireActivity().
 */
package fax.app

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Typeface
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
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.gms.vision.text.TextBlock
import com.google.android.gms.vision.text.TextRecognizer
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener

/**
 * The fragment is its own click, touch, focus, editor-action and text-change listener, so one
 * instance receives events from several views; fax_num is the view that gets the TextWatcher
 * callbacks.
 */
class minimal_temp4 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private val TAG = minimal_temp4::class.java.simpleName
    var to: EditText? = null
    private var date: TextView? = null
    var subject: EditText? = null
    private var ivFax: ImageView? = null
    var from: EditText? = null
    var comment: EditText? = null
    private var pages: TextView? = null
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    var fax_num: AutoCompleteTextView? = null
    private var cntrycode: ImageView? = null
    /**
     * sp is assigned only in init(), so any read before init() runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sp: SharedPreferences
    private var view1: View? = null
    private var pnu: PhoneNumberUtil? = null
    /**
     * This filter is applied, together with a length filter, to the to, from, subject and comment
     * fields in init().
     */
    private val filter: InputFilter = SpecialCharacterFilter()
    private var plus: TextView? = null
    private var mainLinear: LinearLayout? = null
    private var mTempCard: CardView? = null
    /**
     * imgContact is lateinit and bound in init(); its click handler is set there too.
     */
    lateinit var imgContact: ImageView
    private var txtfocus: TextView? = null
    private var txterror: TextView? = null
    private var signature: ImageView? = null
    private var logo: ImageView? = null
    private var requestListener: RequestListener? = null
    private var txtPages: TextView? = null
    private var imgView1: View? = null
    private var imgView: View? = null
    /**
     * The comment watcher is held in a field so that it can detach itself while it rewrites the
     * comment text and then reattach.
     */
    var commentTextWatcher: TextWatcher? = null

    /**
     * Every findViewById result is cast or assigned with !!, so a layout missing any of these ids
     * fails here rather than later.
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

        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        logo!!.setOnClickListener(this)
        logo!!.setOnTouchListener(this)

        signature!!.setOnClickListener(this)
        signature!!.setOnTouchListener(this)
        from!!.setOnEditorActionListener(this)
        fax_num!!.setOnEditorActionListener(this)
        to!!.setOnEditorActionListener(this)
        subject!!.setOnEditorActionListener(this)

        // Length caps: to and from accept 30 characters, subject 35; comment gets only the
        // character filter and no length cap.
        to!!.filters = arrayOf<InputFilter>(filter, InputFilter.LengthFilter(30))
        from!!.filters = arrayOf<InputFilter>(filter, InputFilter.LengthFilter(30))
        subject!!.filters = arrayOf<InputFilter>(filter, InputFilter.LengthFilter(35))
        comment!!.filters = arrayOf<InputFilter>(filter)

        saveShowContact(false)
        imgContact.setOnClickListener {
            ApplicationController.adjustSDKTrackEvent(Constant.adds_fax_number_from_contacts)
            // Without READ_CONTACTS an explanation dialog is shown first. Only its positive button
            // asks for the permission, and because the request goes through the activity, the
            // result arrives in the activity's permission callback with request code 11.
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                val builder = androidx.appcompat.app.AlertDialog.Builder(requireActivity())
                builder.setTitle(resources.getString(R.string.add_recipient))
                builder.setMessage(resources.getString(R.string.add_recipient_msg))

                builder.setOnDismissListener { dialog ->
                    dialog.dismiss()
                }
                builder.setPositiveButton(resources.getString(R.string.Okay)) { dialog, which ->
                    dialog.dismiss()
                    // The permission is checked again because it may have been granted while the
                    // dialog was open.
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
                // When the isDialogShown preference is true, saveShowContact(false) runs before
                // the contact list opens.
                if (sp.getBoolean(Constant.isDialogShown, false)) {
                    saveShowContact(false)
                }
                showContactList()

            }
        }

        to!!.setTypeface(Typeface.createFromAsset(requireActivity().assets, "sans.ttf"))
        to!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val strToSplit = s.toString()
                // When the text starts with a space it is replaced by its trimmed form, which also
                // drops trailing blanks; for example "  Bob " becomes "Bob". The setText call
                // re-enters this watcher, but the new text no longer starts with a space, so the
                // replacement stops there.
                if (strToSplit.isNotEmpty() && strToSplit.startsWith(" ")){
                    to!!.setText(strToSplit.trim { it <= ' ' })

                }
                // A length of exactly one means the field has just gone from empty to one
                // character, or back down to one character.
                if (strToSplit.length == 1){
                    setToDropDown(false)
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
        // The saved value is set after the trimming watcher is attached, so a stored value that
        // starts with a space is trimmed too.
        from!!.setText(sp.getString("from_inline", ""))

        subject!!.setTypeface(Typeface.createFromAsset(requireActivity().assets, "sans.ttf"))
        subject!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val strToSplit = s.toString()
                if (strToSplit.isNotEmpty() && strToSplit.startsWith(" ")){
                    subject!!.setText(strToSplit.trim { it <= ' ' })
                }            }

            override fun afterTextChanged(s: Editable) {
                // This tracking event fires on every change to the subject, not once per visit.
                ApplicationController.adjustSDKTrackEvent(Constant.enters_subject)

            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

        })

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

        // ivFax gets a 30 left margin on tablets and a negative margin of 15 otherwise.
        if (isTablet()) {
            Utils.setMargins(ivFax, 30, 0, 0, 0)
        } else {
            Utils.setMargins(ivFax, -15, 0, 0, 0)
        }

        getoutboundcountry()
        cntrycode!!.setOnClickListener(this)
        // With a threshold of 1, suggestions appear after the first typed character.
        fax_num!!.threshold = 1

        updateCodeimagefirst()

        update_sign()
        fill_logo(false)

        comment!!.setTypeface(Typeface.createFromAsset(requireActivity().assets, "sans.ttf"))
        // Keeps the comment within four lines by cutting back text that overflows.
        commentTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Snapshot of the text before the edit; overflow handling and the exception path
                // restore it.
                beforeString = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // mStart, mBefore and mCount record where the edit happened and its size, for
                // afterTextChanged to use.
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


                    // lineCount comes from the current layout, so the limit is on wrapped display
                    // lines, not on newline characters.
                    if (comment!!.lineCount > 4) {
                        // Removed so that the setText calls below do not re-enter this watcher; it
                        // is added back at the end of this block.
                        comment!!.removeTextChangedListener(commentTextWatcher)
                        // When the edit starts at position 0, the visible text is read back with
                        // text recognition to find how much of it fits.
                        if (mStart == 0) {

                            // An unmeasured view is not rendered, so bitmap keeps whatever value
                            // it held before.
                            if (comment!!.width > 0 && comment!!.height > 0) {
                                bitmap = loadBitmapFromView(comment)
                            }
                            val textRecognizer: TextRecognizer = TextRecognizer.Builder(activity).build()

                            // If the recognizer is not operational or no bitmap exists, imageText
                            // stays empty and the cut below keeps the full text.
                            imageText = ""
                            if (textRecognizer.isOperational && bitmap != null) {
                                val frame: com.google.android.gms.vision.Frame = com.google.android.gms.vision.Frame.Builder().setBitmap(bitmap).build()
                                val items: SparseArray<TextBlock> = textRecognizer.detect(frame)
                                imageText = ""
                                // Each block is added with a leading space, so imageText.length is
                                // the sum of the block lengths plus the number of blocks.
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



                        // Example with no space: oldString "abcdefghij" and imageText of length 8
                        // cut to 8 - 3 = 5 characters, "abcde". With spaces the cut is at
                        // imageText.length itself.
                        if (mStart == 0) {
                            var amar = oldString
                            if (oldString.contains(" ")) {
                                try {
                                    if (imageText.isNotEmpty()) {
                                        // If imageText is longer than oldString, substring throws,
                                        // the exception is caught just below, and amar stays the
                                        // full old text.
                                        amar = oldString.substring(0, imageText.length)
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                comment!!.setText(amar)
                                comment!!.setSelection(amar.length)
                            } else {
                                if (imageText.length >= 3 && oldString.length > imageText.length - 3) {
                                    amar = oldString.substring(0, imageText.length - 3)
                                } else {
                                    // This branch runs when the text is no longer than the
                                    // recognized length minus three, or when fewer than three
                                    // characters were recognized; the expression reduces to
                                    // the whole old text and nothing is cut.
                                    amar = oldString.substring(0, imageText.length - (imageText.length - oldString.length))
                                }
                                comment!!.setText(amar)
                                comment!!.setSelection(amar.length)
                            }

                        }else {
                            // For a mid-text insertion (mCount > 0) the pre-edit text is restored,
                            // with the cursor at mStart + mBefore. For example, typing one
                            // character at 12 in a full comment puts the cursor back at 12.
                            if (mCount > 0) {

                                comment!!.setText(beforeString)
                                comment!!.setSelection(mStart + mBefore)
                            } else {
                                // A change that inserted nothing keeps the current text, trimmed,
                                // and puts the cursor at the edit position.
                                comment!!.setText(oldString.trim { it <= ' ' })
                                comment!!.setSelection(mStart)
                            }

                        }
                        // Cover_Wizard.showDialog(true) is called only when characters were
                        // inserted, whichever branch cut the text.
                        if (mCount > 0) {
                            Cover_Wizard.showDialog(true)
                        }
                        comment!!.addTextChangedListener(commentTextWatcher)
                    }
                } catch (e: ArrayIndexOutOfBoundsException) {
                    e.printStackTrace()
                    // The fallback restores the pre-edit text and moves the cursor to its end.
                    comment!!.setText(beforeString)
                    comment!!.setSelection(comment!!.text.toString().length)

                }
            }
        }
        comment!!.addTextChangedListener(commentTextWatcher)
        // The fragment's own TextWatcher callbacks handle fax-number edits.
        fax_num!!.addTextChangedListener(this)
        fax_num!!.setOnClickListener({ view ->
            fax_num!!.requestFocus()
            validation_number1()
        })
        fax_num!!.setOnItemClickListener { parent, view, position, id ->

            val fax: String = fax_num!!.text.toString()
            // A picked suggestion's text is copied into the cover data only when getCover_data()
            // is non-null.
            Cover_Wizard.getCover_data()?.fax_num = fax

        }
        // fax_num takes focus on setup, before the focus listener is attached, so that initial
        // focus change does not reach this fragment's onFocusChange.
        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this


        // Each key event detaches the fragment watcher and both branches attach it again, so the
        // handler ends with the watcher in place whichever key was pressed.
        fax_num!!.setOnKeyListener { v, keyCode, event ->


            fax_num!!.removeTextChangedListener(this)

            if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.action == KeyEvent.ACTION_DOWN)) {
                fax_num!!.addTextChangedListener(this)
            } else {

                fax_num!!.addTextChangedListener(this)
            }

            // The current number is pushed to the cover data and to Cover_Wizard.areacode, then
            // validated, on every key event.
            Cover_Wizard.getCover_data()?.fax_num = fax_num!!.text.toString()
            Cover_Wizard.areacode.setText(fax_num!!.text.toString())
            validation_number1()
            // Returning false leaves the key event unconsumed, so the field still applies the
            // keystroke.
            false
        }

        // refresh(false) runs last, after every view, listener and saved value has been set.
        refresh(false)


    }

}
