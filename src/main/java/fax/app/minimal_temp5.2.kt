package fax.app

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextWatcher
import android.util.Log
import android.util.SparseArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView.OnItemClickListener
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TextView.OnEditorActionListener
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

class minimal_temp5 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener
    , OnTouchListener, View.OnFocusChangeListener, OnEditorActionListener {
    private val TAG = minimal_temp5::class.java.simpleName
    private var view1: View? = null
    private var requestListener: RequestListener? = null
    lateinit var imgContact: ImageView
    private var pnu: PhoneNumberUtil? = null

    private var mainLinear: LinearLayout? = null
    lateinit var sp: SharedPreferences

    var fax_num: AutoCompleteTextView? = null
    private var logo: ImageView? = null
    private var signature: ImageView? = null
    var to: EditText? = null
    private var date: TextView? = null
    var subject: EditText? = null
    var from: EditText? = null
    var comment: EditText? = null
    private var pages: TextView? = null
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var cntrycode: ImageView? = null
    private var plus: TextView? = null

    var commentTextWatcher: TextWatcher? = null

    // Rejects input that contains surrogate (emoji) or other symbol characters
    private val filter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        for (i in start until end) {
            // The check runs on each UTF-16 char. An emoji outside the BMP arrives as two
            // surrogate chars, so the SURROGATE type catches it.
            val type = Character.getType(source[i])
            if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                // An empty string drops the whole inserted range, not just the rejected
                // characters. Returning null keeps the input unchanged.
                return@InputFilter ""
            }
        }
        null
    }
    private var mTempCard: CardView? = null
    private var txtfocus: TextView? = null
    private var txterror: TextView? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var txtPages: TextView? = null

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
        // The symbol filter comes first, and LengthFilter caps these fields at 26 characters. The
        // comment box has no length cap because its four-line check limits it instead.
        to!!.filters = arrayOf(filter, LengthFilter(26))
        from!!.filters = arrayOf(filter, LengthFilter(26))
        subject!!.filters = arrayOf(filter, LengthFilter(26))

        saveShowContact(false)

        if (isTablet()) {
            // Tablets get 8 of top margin above the comment box, and other devices get -10.
            Utils.setMargins(comment, 0, 8, 0, 0)
        } else {
            Utils.setMargins(comment, 0, -10, 0, 0)
        }
        imgContact!!.setOnClickListener {
            ApplicationController.adjustSDKTrackEvent(Constant.adds_fax_number_from_contacts)
            // Without contacts permission, an explanation dialog appears first. The permission is
            // checked again when OK is tapped because it may have been granted while the dialog
            // was open.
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
                        // 11 is the request code that the permission result is matched against.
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

                // If the flag is already set, it is cleared before the contact list opens.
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

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val ch = s.toString()
                // Text that starts with whitespace is replaced by its trimmed form. setText calls
                // this watcher again, but the trimmed text no longer starts with a space, so the
                // call stops there.
                if (ch.isNotEmpty() && ch.startsWith(" ")) {
                    to!!.setText(ch.trim { it <= ' ' })
                }

                // The drop-down is turned off each time the field holds exactly one character.
                if (ch.length == 1) {
                    setToDropDown(false)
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
        // The saved sender name is filled in after the watcher is attached, so a saved value with
        // a leading space is trimmed too.
        from!!.setText(sp.getString("from_inline", ""))
        subject!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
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


        getoutboundcountry()


        cntrycode!!.setOnClickListener(this)
        // Suggestions show after a single typed character.
        fax_num!!.threshold = 1
        updateCodeimagefirst()

        update_sign()
        fill_logo(false)


        commentTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {

                try {
                    var stq = comment!!.text.toString()

                    // The comment box is limited to four lines; any edit past that is reverted
                    if (comment!!.lineCount > 4) {
                        // This watcher is detached here because the setText calls below would call
                        // it again and recurse. It is added back at the end of this block.
                        comment!!.removeTextChangedListener(commentTextWatcher)
                        if (mStart == 0) {
                            // A view with zero width or height has not been laid out, so no bitmap
                            // is taken and the recognizer step is skipped.
                            if (comment!!.width > 0 && comment!!.height > 0) {
                                bitmap = loadBitmapFromView(comment)
                            }
                            val recognizer =
                                TextRecognizer.Builder(activity).build()
                            if (recognizer.isOperational && bitmap != null) {

                                // Read back the text that is actually visible in the box
                                val imageFrame =
                                    Frame.Builder().setBitmap(bitmap).build()
                                val textBlock: SparseArray<TextBlock> =
                                    recognizer.detect(imageFrame)
                                // imageText is rebuilt on each pass with a leading space before
                                // each block. Three blocks "a", "b", "c" give " a b c", which is 6
                                // characters long.
                                imageText = ""
                                var i = 0
                                val l = textBlock.size()
                                while (i < l) {
                                    val tBlock = textBlock.valueAt(i)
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
                            if (stq.contains(" ")) {
                                try {
                                    // The visible length of the recognized text sets the cut
                                    // point. If imageText is longer than stq, substring throws and
                                    // the exception is only logged, so stq stays as it was.
                                    stq = stq.substring(0, imageText.length)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                // Text with no spaces is cut to three characters short of the
                                // recognized length. For example, with imageText at 20 characters,
                                // a 30-character stq becomes 17 characters.
                                if (stq.length > imageText.length - 3) {
                                    stq = stq.substring(0, imageText.length - 3)
                                } else {
                                    // This range works out to stq.length, so the text is kept
                                    // whole.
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

                            // When characters were inserted, the text from before this edit is
                            // restored. The cursor goes to mStart + mBefore in that restored text.
                            comment!!.setText(beforeString)
                            comment!!.setSelection(mStart + mBefore)
                        }
                        // The dialog appears only when the rejected edit added characters.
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
                // This snapshot is taken before every change and is the value afterTextChanged
                // falls back to.
                beforeString = s.toString()
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // These values are kept for afterTextChanged, which only gets the Editable and
                // cannot see where the edit happened.
                mStart = start
                mBefore = before
                mCount = count
                val chw = s.toString()
                // A leading space is trimmed away. That setText fires this watcher again, so the
                // text is checked a second time with the space gone.
                if (chw.isNotEmpty() && chw.startsWith(" ")) {
                    comment!!.setText(chw.trim { it <= ' ' })
                    return
                }
            }
        }

        comment!!.addTextChangedListener(commentTextWatcher)

        fax_num!!.addTextChangedListener(this)
        fax_num!!.setOnClickListener {
            fax_num!!.requestFocus()
            validation_number1()
        }
        fax_num!!.onItemClickListener =
            OnItemClickListener { parent, view, position, id ->
                val selectedItem = fax_num!!.text.toString()
                val cover_data = Cover_Wizard.getCover_data()

                cover_data.fax_num = selectedItem
            }


        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this

        // The text watcher is removed and added back on every key, whatever the key is. Each key
        // then copies the number into Cover_Wizard's data and its area code field before
        // validating. Returning false lets the key be handled as usual.
        fax_num!!.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            fax_num!!.removeTextChangedListener(this)
            if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                fax_num!!.addTextChangedListener(this)
            } else {
                fax_num!!.addTextChangedListener(this)
            }
            val cover_data = Cover_Wizard.getCover_data()
            cover_data.fax_num = fax_num!!.text.toString()

            Cover_Wizard.areacode.setText(fax_num!!.text.toString())
            validation_number1()
            false
        })





        refresh(false)

    }


    // The pressed look is set on down and cleared on up. Returning false lets the click listener
    // still get the event.
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.setBackgroundResource(R.drawable.fab_selected)

            }
            MotionEvent.ACTION_UP -> {
                v.setBackgroundResource(R.drawable.fab_background)
            }
        }
        return false
    }


    override fun onClick(view: View) {

        when (view.id) {

        }
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // IME_NULL is the value for an Enter key press on a hardware keyboard. Returning false
        // leaves its default handling in place. The GO action is used up here, so nothing else
        // happens.
        if (actionId == EditorInfo.IME_NULL) {
            return false;
        } else if (actionId == EditorInfo.IME_ACTION_GO) {
            return true;
        }
        return false
    }



    companion object {

        private fun isTablet(): Boolean {
            // Size classes at or above LARGE count as a tablet. The system Resources are used, so
            // the result comes from the device screen and does not depend on this fragment's
            // context.
            return if ((Resources.getSystem().configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                true
            } else false
        }

    }


}
