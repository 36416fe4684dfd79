package fax.app

import android.Manifest
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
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

class minimal_temp2 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private lateinit var logo: ImageView
    private lateinit var signature: ImageView
    private lateinit var to: EditText
    private lateinit var date: TextView
    private lateinit var subject: EditText
    private lateinit var from: EditText

    private lateinit var comment: EditText
    private lateinit var pages: TextView
    private lateinit var fax_num: AutoCompleteTextView
    private var txterror: TextView? = null
    // Drops emoji and other symbol characters from typed text
    private val filter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        for (i in start until end) {
            val type = Character.getType(source[i])
            if (type == 19 || type == 28) {
                // Returning an empty string rejects the whole inserted chunk if any character in
                // it is a surrogate (type 19) or other symbol (type 28). Returning null accepts
                // the input unchanged.
                return@InputFilter ""
            }
        }
        null
    }
    private lateinit var view1: View
    lateinit var sp: SharedPreferences
    private lateinit var cntrycode: ImageView
    private lateinit var requestListener: RequestListener
    private var txtfocus: TextView? = null
    private lateinit var pnu: PhoneNumberUtil
    lateinit var imgContact: ImageView
    private var mainLinear: LinearLayout? = null
    private val TAG: String = "minimal_temp2"
    private lateinit var commentTextWatcher: TextWatcher
    private var mTempCard: CardView? = null
    private lateinit var radioButton1: CheckBox
    private lateinit var radioButton2: CheckBox
    private lateinit var radioButton4: CheckBox
    private lateinit var radioButton3: CheckBox
    private var plus: TextView? = null
    private var txtPages: TextView? = null
    private var imgView: View? = null
    private var imgView1: View? = null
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
        sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())

        logo.setOnClickListener(this)
        logo.setOnTouchListener(this)
        signature.setOnClickListener(this)
        signature.setOnTouchListener(this)
        from.setOnEditorActionListener(this)
        fax_num.setOnEditorActionListener(this)
        to.setOnEditorActionListener(this)
        subject.setOnEditorActionListener(this)
        // The comment gets no length filter. Its size is bounded by the three-line check in its
        // watcher instead.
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


        saveShowContact(false)


        // Tablets get smaller text for the date and pages fields and a positive top margin for the
        // comment. Phones pull the comment up with a negative margin.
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



        imgContact.setOnClickListener {

            ApplicationController.adjustSDKTrackEvent(Constant.adds_fax_number_from_contacts)

            // Without contact permission, an explanation dialog is shown first. The system request
            // is made only from its OK button.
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

                    // Permission is checked again because it may have been granted while the
                    // dialog was open.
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

                // The shown-dialog flag is cleared before the contact list opens.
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
                // Leading blanks are stripped. Calling setText re-runs this watcher, but the
                // trimmed text no longer starts with a space, so it stops after one pass. trim
                // also drops trailing blanks.
                if (str.isNotEmpty() && str.startsWith(" ")) {
                    to.setText(str.trim { it <= ' ' })
                }

                // A one-character recipient resets toDropDown, as happens when typing starts
                // again.
                if (str.length == 1) {
                    toDropDown = false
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

        // The saved sender is set after its watcher is attached, so a stored value with leading
        // blanks is trimmed too. A missing value gives an empty field.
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
                // This event fires on every subject change, not once per edit session.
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
        // Fax number suggestions appear after a single typed character.
        fax_num.threshold = 1

        updateCodeimagefirst()


        update_sign()
        fill_logo(false)


        // Keeps the comment within three lines, cutting it back to the text recognized in its rendered image
        commentTextWatcher =  object : TextWatcher {
            // This snapshot is what the comment reverts to, both for over-long insertions and
            // after an index error.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                beforeString = s.toString()
            }

            // Start, before and count are kept for afterTextChanged, which decides how to cut
            // based on where and how the edit happened.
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
                    if (comment.lineCount > 3) {

                        // The watcher is detached while the comment is rewritten, so the setText
                        // calls below do not re-enter afterTextChanged. It is attached again at
                        // the end of this block.
                        comment.removeTextChangedListener(commentTextWatcher)


                        // A change starting at offset 0, such as a paste or a full replacement, is
                        // trimmed by text recognition: the rendered comment is read back and only
                        // as much text as was recognized is kept.
                        if (mStart == 0) {
                            // The bitmap is only captured once the view has been laid out. Before
                            // that, the last captured bitmap, or none, is used.
                            if (comment.width > 0 && comment.height > 0) {
                                bitmap = loadBitmapFromView(comment)


                            }


                            val textRecognizer =TextRecognizer.Builder(activity).build()


                            if (textRecognizer.isOperational&& bitmap!=null) {
                                val frame = Frame.Builder().setBitmap(bitmap).build()
                                val textBlocks = textRecognizer.detect(frame)
                                // Each recognized block adds a leading space, so imageText is
                                // longer than the visible text. For example, blocks "ab" and "cd"
                                // give " ab cd", which has length 6.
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

                            // When the text contains spaces, it is cut to the recognized length. A
                            // cut past the end throws, is caught, and leaves the text uncut.
                            if (orginalText.contains(" ")) {
                                try {
                                    orginalText = orginalText.substring(0, imageText.length)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                var textlength: Int
                                // Without spaces, the text keeps three characters fewer than were
                                // recognized. For example, 25 typed and 20 recognized leaves 17.
                                // If the text is already that short or shorter, its length is
                                // unchanged.
                                if (orginalText.length > imageText.length - 3) {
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
                            comment.setText(orginalText.trim { it <= ' ' })
                            comment.setSelection(mStart)
                        } else {
                            comment.setText(beforeString)
                            comment.setSelection(mStart + mBefore)
                        }

                        // The dialog appears only when characters were added, not on deletions.
                        if (mCount > 0) {

                            Cover_Wizard.showDialog(true)
                        }


                        comment.addTextChangedListener(commentTextWatcher)

                    }

                } catch (e: ArrayIndexOutOfBoundsException) {
                    e.printStackTrace()
                    comment.setText(beforeString)
                    comment.setSelection(comment.text.toString().length)
                }
            }


        }



        comment.addTextChangedListener(commentTextWatcher)





        fax_num.addTextChangedListener(this)



        fax_num.setOnClickListener{

            fax_num.requestFocus()
            validation_number1()

        }

        // Picking a suggestion stores the field's full text as the cover fax number.
        fax_num.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = fax_num.text.toString()
            Cover_Wizard.cover_data.fax_num = item
        }

        // Focus is requested before the focus listener is set, so this initial focus does not
        // reach onFocusChange.
        fax_num.requestFocus()
        fax_num.onFocusChangeListener = this


        // Every key press re-registers this fragment's watcher and copies the number into the
        // cover data and area code. Returning false lets the field still handle the key.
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

        refresh(false)

    }
}
