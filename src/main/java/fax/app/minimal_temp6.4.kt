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

class minimal_temp6 : Fragment(), View.OnClickListener, TextWatcher,
        APITaskListener, View.OnTouchListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener {

    var logo : ImageView? = null
    var signature : ImageView? = null

    var isDropSelected = false

    var format = false

    var flag = false

    internal var number: String? = null

    var mAfter: Int = 0
    var mStartNumber: Int = 0
    var beforeNumber: String? = ""

    var `fun`: CreateFunction? = null
    var pnu: PhoneNumberUtil? = null

    var isValidNumber = false

    var text_count = 0

    lateinit var Save_Main_signature_h: String

    fun update_sign() {
        Save_Main_signature_h = ""
        Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
        object : AsyncTask<Void, Void, Void>() {
            var later_sign = File(saveSign_h)
            var edit_sign = File(Save_Main_signature_h)

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                signature!!.setImageBitmap(sign_exist)
            }

            override fun doInBackground(vararg params: Void): Void? {

                // The edited signature file wins over the saved one; a file of zero length counts
                // as absent, and if neither exists sign_exist keeps its previous value.
                if (edit_sign.exists() && edit_sign.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(Save_Main_signature_h)
                } else if (later_sign.exists() && later_sign.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(saveSign_h)
                }

                return null
            }
        }.execute()
    }

    fun fill_logo(isNew: Boolean) {
        object : AsyncTask<Void, Void, Void>() {
            var logo_mainfile = File(logo_MainlogoSave)
            var logo_ResetFile: File? = File(logo_ResetPath)
            // 1 = logo was reset, 2 = show saved logo, 3 = show default logo
            var opt: Int = 0

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // The task may finish after the fragment is detached, when resources would throw,
                // so the image is set only while attached.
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

                // A reset marker beside an existing main logo overrides everything else and shows
                // the plain background.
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
                    // For an existing record the saved logo is shown only when the file is
                    // non-empty and rec_id parses to a non-zero number; toInt throws if rec_id is
                    // not numeric.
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

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        mStartNumber = start
        isValidNumber = false
        mAfter = after
        beforeNumber = s.toString()
        // Validity is taken from the text before the edit, so onTextChanged can tell whether a
        // valid number is being changed.
        if (s.toString().length != 0 || !s.toString().equals("", ignoreCase = true))
            isValidNumber = isValidNumber(s.toString())
        // Both zero means nothing is replaced or inserted at the start, which clears the stored
        // fax number and area code.
        if (start == 0 && after == 0) {
            Cover_Wizard.cover_data.fax_num = ""
            Cover_Wizard.areacode.text = ""
        }
        Constant.isShowShimmer = true
        getContactList("", true)
        flag = false;
        // With an empty field the stored fax number is the comparison base, and flag forces
        // reformatting.
        if (s.toString().equals("", ignoreCase = true)) {
            number = Cover_Wizard.cover_data.fax_num
            flag = true
        } else
            number = s.toString()

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.length == 0 && isDropSelected) {
            isDropSelected = false
        }
        // Runs unless a valid number grew, i.e. for deletions or while the number is still
        // invalid.
        if (!isValidNumber || mAfter == 0) {
            text_count = s.length
            // Separator characters from the edit point onward are not counted as digits; e.g.
            // "(555) 12" with start 0 gives 6.
            for (i in start until s.length) {
                if (s[i] == '-' || s[i] == '(' || s[i] == ' ' || s[i] == ')')
                    text_count--
            }
            Utils.Loge("char", "after " + count + "start " + start + "count " + before + "text_count " + text_count + "Count " + before)
            try {
                if (isDropSelected) {
                    format = true
                } else {
                    // Reformat only when the national number changed, both parsed with a "+"
                    // prefix and US as the default region.
                    format = pnu!!.parse("+$number", "US").nationalNumber != pnu!!.parse("+$s", "US").nationalNumber
                    if (flag)
                        format = true
                }


            } catch (e: NumberParseException) {
                e.printStackTrace()
            }

        }

    }
}
