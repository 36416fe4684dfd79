package fax.app

import android.os.AsyncTask
import android.text.TextUtils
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

class minimal_temp3 : Fragment(),
    View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener,
    View.OnFocusChangeListener,
    TextView.OnEditorActionListener {

    private var pnu: PhoneNumberUtil? = null
    private var number: String? = null
    private var createFunction: CreateFunction? = null
    private var Save_Main_signature_h: String? = null
    private var isDropSelected: Boolean = false
    private var pages: TextView? = null
    private var logo: ImageView? = null
    private var signature: ImageView? = null
    private var txtPages: TextView? = null
    private var flag = false
    private var text_count: Int = 0;
    private var format: Boolean = false;
    private var beforeNumber: String = ""
    private var isValidNumber: Boolean = false
    private var mStartNumber = 0
    private var mAfter: Int = 0

    companion object {
        private var m_iAmVisible = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Kept in the companion object, so it is shared by every instance of this fragment.
        m_iAmVisible = isVisibleToUser
    }


    fun update_page() {
        if (!TextUtils.isEmpty(Cover_Wizard.cover_data.pages)) {
        } else {
            // An empty page count defaults to one page, so the label below always has a number to
            // parse.
            Cover_Wizard.cover_data.pages = "" + 1
        }
        pages!!.text = Cover_Wizard.cover_data.pages

        // The page count is read as a whole number; a non-numeric value set elsewhere throws here.
        // Exactly 1 picks the singular label, anything else the plural.
        if (pages!!.text.toString().toInt() == 1) {
            txtPages!!.text = resources.getString(R.string.Page)
        } else {
            txtPages!!.text = resources.getString(R.string.Pages)
        }
    }

    fun update_sign() {
        Save_Main_signature_h = ""
        Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
        object : AsyncTask<Void, Void, Void>() {
            var later_sign: File = File(getSaveSign_h())
            var edit_sign: File = File(getSave_Main_signature_h())
            override fun doInBackground(vararg params: Void?): Void? {
                // The edited signature takes precedence over the saved one
                if (edit_sign!!.exists() && edit_sign!!.length() > 0) {
                    setSign_exist(getFun()!!.DisplayImage(getSave_Main_signature_h()));
                } else if (later_sign!!.exists() && later_sign!!.length() > 0) {
                    setSign_exist(getFun()!!.DisplayImage(getSaveSign_h()));
                }
                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                // Runs on the main thread even when the fragment is no longer added; a null bitmap
                // clears the image.
                signature!!.setImageBitmap(getSign_exist())
            }
        }.execute()
    }

    fun fill_logo(isNew: Boolean) {
        object : AsyncTask<Void, Void, Void>() {
            var logo_mainfile: File = File(getLogo_MainlogoSave())
            var logo_ResetFile: File? = File(getLogo_ResetPath())
            var opt = 0;
            override fun doInBackground(vararg params: Void?): Void? {
                // opt: 1 = plain background, 2 = saved logo, 3 = default logo
                if (logo_mainfile!!.exists() && logo_ResetFile != null && logo_ResetFile!!.exists()) {
                    opt = 1;
                } else {
                    // For a new cover the saved logo is used whenever the file exists, even if it
                    // is empty.
                    if (isNew && logo_mainfile!!.exists()) {
                        opt = 2;
                        setLogo_exist(
                            getFun()!!.DisplayImage(
                                getLogo_MainlogoSave()
                            )
                        );
                    } else {
                        // A saved logo is shown for an existing record only when the file is
                        // non-empty and rec_id parses to a non-zero number; rec_id that is not
                        // numeric throws inside the background task.
                        if (logo_mainfile!!.exists() && logo_mainfile!!.length() > 0 && Fax.rec_id.toInt() != 0) {
                            opt = 2;
                            setLogo_exist(
                                getFun()!!.DisplayImage(
                                    getLogo_MainlogoSave()
                                )
                            );
                        } else {
                            opt = 3;
                        }
                    }
                }

                return null
            }

            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                // The task can finish after the fragment is detached, and resources is only
                // reachable while it is added.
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
        }.execute()

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        isValidNumber = false

        mStartNumber = start;
        mAfter = after;
        beforeNumber = s.toString()
        if ((s.toString().length != 0) || (!s.toString().equals(
                ""
            ))
        ) {
            // Validity is taken from the text before the change, so onTextChanged sees the state
            // prior to this edit.
            isValidNumber = isValidNumber(s.toString())
        }
        // An edit at position 0 that inserts nothing, such as clearing from the start, resets the
        // stored fax number and area code.
        if (start == 0 && after == 0) {
            Cover_Wizard.cover_data.fax_num = ""
            Cover_Wizard.areacode!!.setText("")
        }

        Constant.isShowShimmer = true
        getContactList("",true)

        flag = false
        if (s.toString().equals("", ignoreCase = true)) {
            number = Cover_Wizard.cover_data.fax_num
            flag = true
        } else {
            number = s.toString();
        }


    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.length == 0 && isDropSelected) {
            isDropSelected = false
        }

        // A number that was already valid and is being grown (mAfter non-zero) skips recounting
        // and formatting entirely.
        if (isValidNumber && mAfter != 0) {

        } else {

            text_count = s.length

            // Formatting characters do not count as digits
            for (i in start until s.length) {
                if (s[i] == '-') {

                    text_count = text_count - 1
                }
                if (s[i] == '(') {
                    text_count = text_count - 1
                }
                if (s[i] == ' ') {

                    text_count = text_count - 1
                }
                if (s[i] == ')') {

                    text_count = text_count - 1
                }
            }

            Utils.Loge(
                "char",
                "after " + count + "start " + start + "count " + before + "text_count " + text_count + "Count " + before
            )

            format = true
            try {

                if (isDropSelected) {
                    format = true
                } else {
                    // Formatting stays off only when the text before and after the edit parse to
                    // the same national number, e.g. "5551234" and "555-1234"; any digit change
                    // turns it on.
                    format =
                        !(pnu!!.parse(
                            "+" + number,
                            "US"
                        ).nationalNumber == pnu!!.parse(
                            "+" + s,
                            "US"
                        ).nationalNumber)
                }
                // An edit that started from an empty field always formats, since number then holds
                // the stored fax number rather than the typed text.
                if (flag) {
                    format = true
                }
            } catch (e: NumberParseException) {
                e.printStackTrace()
            }
        }
    }

}
