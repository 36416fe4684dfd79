package fax.app

import android.os.AsyncTask
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.function.CreateFunction
import java.io.File

class minimal_temp5 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    companion object {
        private var m_iAmVisible = false
    }

    private var signature: ImageView? = null
    private var logo: ImageView? = null
    private var from: EditText? = null
    private var Save_Main_signature_h: String? = null
    private var subject: EditText? = null
    private var comment: EditText? = null
    private var date: TextView? = null
    private var pages: TextView? = null
    private var txtPages: TextView? = null
    private var to: EditText? = null
    private var format = false
    private var fax_num: AutoCompleteTextView? = null
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var txtfocus: TextView? = null
    private var mTempCard: CardView? = null

    private var `fun`: CreateFunction? = null
    private var txterror: TextView? = null
    private var isDropSelected = false
    private var isToDropDown = false

    fun refresh(isdelete: Boolean) {
        isToDropDown = true
        to!!.setText(Cover_Wizard.cover_data!!.to)

        // The watcher is detached while the number is rewritten so setText does not re-enter
        // beforeTextChanged/onTextChanged and clear or re-query the stored number.
        fax_num!!.removeTextChangedListener(this)
        // Only the first leading plus is stripped and one is added back for display, so the stored
        // fax_num stays without a plus and repeated refreshes do not stack them.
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
        // An empty page count is replaced with "1" before display because the count is later
        // parsed with toInt, which would throw on an empty string.
        if (TextUtils.isEmpty(Cover_Wizard.cover_data!!.pages)) {
            Cover_Wizard.cover_data!!.pages = "1"
        }
        pages!!.text = Cover_Wizard.cover_data!!.pages
        comment!!.setText(Cover_Wizard.cover_data!!.comment)
        radioButton1!!.isChecked = Cover_Wizard.cover_data!!.isCheck1
        radioButton2!!.isChecked = Cover_Wizard.cover_data!!.isCheck2
        radioButton3!!.isChecked = Cover_Wizard.cover_data!!.isCheck3
        radioButton4!!.isChecked = Cover_Wizard.cover_data!!.isCheck4
        // Singular label only for exactly one page; any other number, including zero, shows the
        // plural label.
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
        // After a delete the field loses focus instead of taking it, so the keyboard and contact
        // dropdown are not reopened; the cursor is placed at the end in both cases.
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
        minimal_temp5.m_iAmVisible = isVisibleToUser
    }

    fun update_page() {

        if (TextUtils.isEmpty(Cover_Wizard.cover_data!!.pages)) {
            Cover_Wizard.cover_data!!.pages = "1"
        }
        pages!!.text = Cover_Wizard.cover_data!!.pages
        // The page count is parsed without a guard, so a stored value that is not a whole number
        // throws here.
        if (pages!!.text.toString().toInt() == 1) {
            txtPages!!.text = resources.getString(R.string.Page)
        } else {
            txtPages!!.text = resources.getString(R.string.Pages)
        }
    }

    fun update_sign() {
        // The path is rebuilt on every call because it depends on the current Fax.rec_id.
        Save_Main_signature_h = ""
        Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"

        object : AsyncTask<Void, Void, Void>() {
            var later_sign = File(saveSign_h)
            var edit_sign = File(Save_Main_signature_h)
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                signature!!.setImageBitmap(sign_exist)
            }

            // The edited signature takes precedence over the one saved for later
            override fun doInBackground(vararg params: Void?): Void? {

                // A zero-length file counts as absent, so an empty saved image falls through to
                // the next source; if neither file qualifies sign_exist keeps its previous value.
                if (edit_sign.exists() && edit_sign.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(Save_Main_signature_h)
                } else {
                    if (later_sign.exists() && later_sign.length() > 0) {
                        sign_exist = `fun`!!.DisplayImage(saveSign_h)
                    }
                }
                return null
            }
        }.execute()
    }

    fun fill_logo(isNew: Boolean) {

        object : AsyncTask<Void, Void, Void>() {
            // 1: plain background, 2: saved logo, 3: default logo
            var opt: Int = 0
            var logo_mainfile = File(logo_MainlogoSave)
            var logo_ResetFile: File? = File(logo_ResetPath)
            override fun onPostExecute(aVoid: Void?) {

                super.onPostExecute(aVoid)
                // The task can finish after the fragment is detached; resources would throw then,
                // so the logo is only set while added.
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
                // When both the main logo and the reset marker file exist, the plain background
                // wins over any saved logo.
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

    private var mStartNumber: Int = 0
    private var isValidNumber = false
    private var mAfter: Int = 0
    private var text_count: Int = 0
    private var pnu: PhoneNumberUtil? = null
    private var number: String? = null
    private var flag: Boolean = false
    private var beforeNumber: String? = null




    public override fun beforeTextChanged(
        charSequence: CharSequence, start: Int, count: Int,
        after: Int
    ) {

        mStartNumber = start
        isValidNumber = false
        mAfter = after
        beforeNumber = charSequence.toString()
        // Either test alone is true for any non-empty text, so validity is only computed when the
        // old text is non-empty.
        if (charSequence.toString().length != 0 || !charSequence.toString().equals(
                "",
                ignoreCase = true
            )
        ) {
            isValidNumber = isValidNumber(charSequence.toString())
        }


        // Start and after both zero means the whole text is being replaced by nothing, so the
        // stored number and area code are cleared too.
        if (start == 0 && after == 0) {
            Cover_Wizard.cover_data!!.fax_num = ""
            Cover_Wizard.areacode!!.setText("")
        }

        Constant.isShowShimmer = true

        getContactList("", true)

        flag = false
        // When the field was empty, the number to compare against comes from the stored fax_num
        // rather than the old text.
        if (charSequence.toString().equals("", ignoreCase = true)) {
            number = Cover_Wizard.cover_data!!.fax_num
            flag = true
        } else {
            number = charSequence.toString()
        }
    }

    public override fun onTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        if (charSequence.length == 0 && isDropSelected) isDropSelected = false

        // Counting and reformatting run when the previous text was not a valid number or when
        // characters were only removed.
        if (!isValidNumber || mAfter == 0) {
            text_count = charSequence.length

            // Formatting characters are not counted as digits
            for (i in start until charSequence.length) {

                if (charSequence[i] == '-' || charSequence[i] == '(' || charSequence[i] == ' ' || charSequence[i] == ')') {
                    text_count -= 1
                }
            }
            Utils.Loge(
                "char",
                "after " + after + "start " + start + "count " + count + "text_count " + text_count + "Count " + count
            )
            try {
                if (isDropSelected) {
                    format = true
                } else {
                    // Formatting is needed when the national number differs from the one before
                    // the edit; both are parsed with a plus and "US" as the default region. A
                    // parse failure leaves format at its previous value.
                    format =
                        (pnu!!.parse("+" + number, "US").nationalNumber != pnu!!.parse(
                            "+$charSequence",
                            "US"
                        ).nationalNumber)

                    // Starting from an empty field always forces formatting, since there was no
                    // earlier number to compare.
                    if (flag) {
                        format = true
                    }
                }
            } catch (e: NumberParseException) {
                e.printStackTrace()
            }

        }
    }


}
