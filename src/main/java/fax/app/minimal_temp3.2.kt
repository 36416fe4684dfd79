package fax.app

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView.OnItemClickListener
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.text.TextRecognizer
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener

// init() finds the views, sets up their listeners, fonts and text watchers, and refreshes the form.
// Members used here but declared elsewhere in the class:
//   fun saveShowContact(value: Boolean)
//   fun fill_logo(isNew: Boolean)
//   fun validation_number1()
//   var beforeString: String
//   var imageText: String
//   var mBefore: Int
//   var mCount: Int
//   var mStart: Int
//   fun setToDropDown(value: Boolean)
//   fun isTablet(): Boolean
//   fun getoutboundcountry()
//   fun updateCodeimagefirst()
//   fun update_sign()
//   fun showContactList()
//   fun refresh(value: Boolean)
//   companion object: fun loadBitmapFromView(view: View?): Bitmap?
class minimal_temp3 : Fragment(), View.OnClickListener, TextWatcher,
    APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private var view1: View? = null
    var comment: EditText? = null
    private val TAG: String = minimal_temp3::class.java.simpleName
    private var cntrycode: ImageView? = null
    private var pnu: PhoneNumberUtil? = null
    var to: EditText? = null
    var from: EditText? = null
    var fax_num: AutoCompleteTextView? = null
    private var date: TextView? = null
    var subject: EditText? = null
    private var logo: ImageView? = null
    private var signature: ImageView? = null
    private var pages: TextView? = null
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var requestListener: RequestListener? = null
    lateinit var sp: SharedPreferences
    private var plus: TextView? = null
    private var mainLinear: LinearLayout? = null
    private var mTempCard: CardView? = null
    lateinit var imgContact: ImageView
    private var txtfocus: TextView? = null
    private var txterror: TextView? = null
    private var ivFax: ImageView? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var txtPages: TextView? = null

    // Rejects emoji (surrogate pairs and other symbols)
    private val filter: InputFilter =
        InputFilter { source, start, end, dest, dstart, dend ->
            for (i in start until end) {
                when (Character.getType(source[i])) {
                    Character.SURROGATE.toInt(),
                    Character.OTHER_SYMBOL.toInt() -> return@InputFilter ""
                }
            }
            // Returning null accepts the insertion unchanged.
            null
        }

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
        saveShowContact(false)

        // The fax icon offset depends on the device class. Phones get a negative left margin that
        // pulls the icon left.
        if (isTablet()) {
            Utils.setMargins(ivFax, 30, 0, 0, 0)
        } else {
            Utils.setMargins(ivFax, -15, 0, 0, 0)
        }

        imgContact.setOnClickListener {
            ApplicationController.adjustSDKTrackEvent(Constant.adds_fax_number_from_contacts)
            // If READ_CONTACTS is missing, a rationale dialog is shown first. The permission is
            // checked again on OK because it may have been granted while the dialog was open.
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
                                // Request code 11 must match whatever handles the permission
                                // result.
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
                // When the dialog flag is already set, the show-contact state is reset before the
                // contact list opens.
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
                // Leading spaces are trimmed by calling setText, which triggers this watcher again
                // with the trimmed text. The cursor moves back to the start after this.
                if (chktxt.isNotEmpty() && chktxt.startsWith(" ")) {
                    to!!.setText(chktxt.trim())
                }
                // The drop-down is turned off as soon as the first character is typed, so every
                // new entry starts with it switched off.
                if (chktxt.length == 1) {
                    setToDropDown(false)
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
        // The sender field is filled from the saved "from_inline" value, or left empty if none is
        // stored. This runs after its watcher is attached, so a stored leading space gets trimmed.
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
                // This is reported on every change to the subject, so it fires once per keystroke.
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
        getoutboundcountry()
        cntrycode!!.setOnClickListener(this)

        // Suggestions appear after a single typed character.
        fax_num!!.threshold = 1
        updateCodeimagefirst()
        update_sign()
        fill_logo(false)
        comment!!.typeface = Typeface.createFromAsset(requireActivity().assets, "sans.ttf")

        commentTextWatcher = object : TextWatcher {

            override fun beforeTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
                beforeString = cs.toString()
            }


            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {
                // The edit range is kept so afterTextChanged can tell insertions (mCount > 0) from
                // deletions and edits at the start (mStart == 0).
                mStart = start
                mBefore = before
                mCount = count
                var chktxt = cs.toString()
                if (chktxt.isNotEmpty() && chktxt.startsWith(" ")) {
                    comment!!.setText(chktxt.trim())
                }
            }


            override fun afterTextChanged(cs: Editable) {
                try {
                    var strForEditableReturn = comment!!.text.toString()
                    var RowCount = comment!!.lineCount
                    Log.e("RowCount", "RowCount: $RowCount")
                    // Once the comment wraps past three lines, the edit is rolled back so the box
                    // keeps to three visible lines. lineCount reflects the new text, so the check
                    // runs after the change is applied.
                    if (RowCount > 3) {
                        // The watcher is detached while the text is rewritten below. Otherwise
                        // setText and clear would call afterTextChanged again and recurse.
                        comment!!.removeTextChangedListener(commentTextWatcher)
                        // If the edit began at offset 0, such as a paste or a full replacement,
                        // there is no earlier text to restore. Instead the box is rendered to a
                        // bitmap and OCR reads back only the text that is actually drawn.
                        if (mStart == 0) {
                            // Drawing a view with zero width or height gives no usable bitmap. In
                            // that case the bitmap from an earlier overflow is reused, or it stays
                            // null and OCR is skipped.
                            if (comment!!.width > 0 && comment!!.height > 0) {
                                bitmap = loadBitmapFromView(comment)
                            }
                            val textRecognizer =
                                TextRecognizer.Builder(activity!!).build()
                            if (textRecognizer.isOperational && bitmap != null) {
                                val frame = Frame.Builder().setBitmap(bitmap!!).build()
                                val items = textRecognizer.detect(frame)
                                // Each recognised block is prefixed with a space. The result
                                // therefore starts with a space, and its length counts one
                                // separator per block.
                                imageText = ""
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

                        // The kept text is cut to the length of the OCR text. With spaces, the cut
                        // is the full OCR length, and the catch absorbs an out-of-range cut.
                        // Without spaces, three characters are dropped. For example, OCR length 40
                        // and text length 60 keep the first 37 characters.
                        if (mStart == 0) {
                            if (strForEditableReturn.contains(" ")) {
                                try {
                                    strForEditableReturn =
                                        strForEditableReturn.substring(0, imageText.length)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                if (strForEditableReturn.length > imageText.length - 3) {
                                    strForEditableReturn =
                                        strForEditableReturn.substring(0, imageText.length - 3)
                                } else {
                                    // When the text is no longer than OCR length minus 3, this
                                    // works out to substring(0, text length), so the text is kept
                                    // as it is.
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
                        // The wizard dialog is shown only when characters were added, not on
                        // deletions.
                        if (mCount > 0) {
                            Cover_Wizard.showDialog(true)
                        }
                        // The watcher is attached again last, so the next user edit is checked
                        // again.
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

        fax_num!!.addTextChangedListener(this)
        fax_num!!.setOnClickListener {
            fax_num!!.requestFocus()
            validation_number1()
        }
        // Choosing a suggestion copies the field text into the shared cover data.
        fax_num!!.onItemClickListener = OnItemClickListener { _, _, _, _ ->
            val cc: String? = fax_num!!.text.toString()
            Cover_Wizard.cover_data.fax_num = cc
        }
        // Focus is requested before the focus listener is set, so this first focus does not reach
        // onFocusChange.
        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this
        // On every key, the fragment watcher is detached and then attached again, since both
        // branches do the same. The number is then copied into the cover data and area-code field
        // and validated. Returning false lets the key event go on to the field.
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


        // This runs last, after every view and listener is in place.
        refresh(false)

    }

    var bitmap: Bitmap? = null


    var commentTextWatcher: TextWatcher? = null


}
