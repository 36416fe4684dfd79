package fax.app

import android.os.AsyncTask
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.function.CreateFunction
import java.io.File

class minimal_temp2 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener,
    View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private var number: String? = null
    private var beforeNumber: String? = null

    private var Save_Main_signature_h: String? = null
    private var logo: ImageView? = null
    private var signature: ImageView? = null
    private var pnu: PhoneNumberUtil? = null
    private var isValidNumber = false
    private var isDropSelected = false
    private var `fun`: CreateFunction? = null
    private var text_count = 0
    private var mAfter = 0
    private var mStartNumber = 0
    private var flag = false
    private var format = false
    fun update_sign() {
        Save_Main_signature_h = ""
        // The path is keyed by Fax.rec_id, so each record has its own signature file.
        Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_" + "Signature.png"

        val task: AsyncTask<Void, Void, Void> = object : AsyncTask<Void, Void, Void>() {
            var later_sign = File(getSaveSign_h())
            var edit_sign = File(getSave_Main_signature_h())
            protected override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                signature!!.setImageBitmap(getSign_exist())
            }

            protected override fun doInBackground(vararg voids: Void): Void? {
                // Prefer the edited signature, fall back to the saved one
                if (edit_sign.exists() && edit_sign.length() > 0) {
                    setSign_exist(getFun()!!.DisplayImage(getSave_Main_signature_h()))
                } else if (later_sign.exists() && later_sign.length() > 0) {
                    setSign_exist(getFun()!!.DisplayImage(getSaveSign_h()))
                }
                return null
            }
        }
        task.execute()
    }


    fun fill_logo(isNew: Boolean) {
        val task: AsyncTask<Void, Void, Void> = object : AsyncTask<Void, Void, Void>() {
            var logo_mainfile = File(getLogo_MainlogoSave())
            var logo_ResetFile: File? =
                File(getLogo_ResetPath())
            var opt = 0
            protected override fun doInBackground(vararg voids: Void): Void? {
                // opt: 1 = logo was reset, 2 = show saved logo, 3 = show default logo
                if (logo_mainfile.exists() && logo_ResetFile != null && logo_ResetFile!!.exists()) {
                    opt = 1
                } else {
                    if (isNew && logo_mainfile.exists()) {
                        opt = 2
                        setLogo_exist(getFun()!!.DisplayImage(getLogo_MainlogoSave()))
                    } else if (logo_mainfile.exists() && logo_mainfile.length() > 0 && Fax.rec_id.toInt() != 0) {
                        opt = 2
                        setLogo_exist(getFun()!!.DisplayImage(getLogo_MainlogoSave()))
                    } else {
                        opt = 3
                    }
                }
                return null
            }

            protected override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // The fragment may be detached before the task finishes, and resources would then
                // be unavailable.
                if (isAdded) {
                    if (opt == 1) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.plain_bg))
                    } else if (opt == 2) {
                        logo!!.setImageBitmap(getLogo_exist())
                    } else if (opt == 3) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.logo_new))
                    }
                }
            }
        }
        task.execute()
    }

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
        // Start and after both 0 means the edit inserts or deletes at the very beginning without
        // adding text, so the stored fax number and area code are cleared before the new value
        // arrives.
        if (start == 0 && after == 0) {
            if (Cover_Wizard.getCover_data() != null) Cover_Wizard.getCover_data()!!
                .setFax_num("")
            Cover_Wizard.getAreacode().setText("")
        }
        Constant.isShowShimmer = true //to show shimmer
        getContactList("", true)
        flag = false
        // When the field is empty, the previous number is taken from the cover data so
        // onTextChanged compares against it, and flag forces format to true.
        if (charSequence.toString().equals("", ignoreCase = true)) // empty text
        {
            number = if (Cover_Wizard.getCover_data() != null) Cover_Wizard.getCover_data()!!
                .getFax_num() else // set previous number
                null
            flag = true
        } else {
            number = charSequence.toString()
        }
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        if (charSequence.length == 0 && isDropSelected) {
            isDropSelected = false
        }

        // The formatting check runs only when the text before the change was not a valid number,
        // or when the change adds no characters (a deletion).
        if (!isValidNumber || mAfter == 0) {
            text_count = charSequence.length
            // Separator characters from the change position onward are subtracted, so "(555) 1"
            // with start 0 gives text_count 4.
            for (i3 in start until charSequence.length) {
                if (charSequence[i3] == '-' || charSequence[i3] == '(' || charSequence[i3] == ' ' || charSequence[i3] == ')') {
                    text_count--
                }
            }
            Utils.Loge("char", "after ${count}start ${start}count ${before}text_count ${text_count}Count $before")
            try {
                // A number picked from the dropdown is always treated as needing formatting, and
                // no parse is done.
                format = if (isDropSelected) {
                    true
                } else {
                    // Both values get a leading "+" and are parsed with region "US". Formatting is
                    // needed when the national number differs from the pre-change one.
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

}
