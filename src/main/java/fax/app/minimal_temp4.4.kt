package fax.app

import android.graphics.Bitmap
import android.os.AsyncTask
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.function.CreateFunction
import java.io.File

class minimal_temp4: Fragment(),View.OnClickListener , TextWatcher,APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener{
    companion object {
        /**
         * These companion fields are shared by every instance of this fragment, so a value written
         * by one instance is seen by all.
         */
        var map: LinkedHashMap<String, String> = LinkedHashMap()
        var faxnumber = "faxnumber";
        var fax_name = "fax_name";
        var fax_phno = "fax_phno";
        var m_iAmVisible = false
        lateinit var txtfax: TextView

    }
    var logo: ImageView? = null
    var signature: ImageView? = null
    private lateinit var txtupload: TextView
    private lateinit var txtredo:TextView
    private lateinit var container:RelativeLayout
    private lateinit var mainpart: LinearLayout
    private var pages: TextView? = null
    private var txtPages: TextView? = null

    private lateinit var layfax: LinearLayout
    private var fax_num: AutoCompleteTextView? = null
    private lateinit var fax_img: ImageView
    private var imgView: View? = null
    private var imgView1: View? = null

    private var txtfocus: TextView? = null
    private var txterror: TextView? = null
    private var pnu: PhoneNumberUtil? = null
    var Save_Main_signature_h = ""
    var `fun`: CreateFunction? = null
     var number: String? = null
    private var format = false
    var isValidNumber = false
    private var mStartNumber = 0
    private var mAfter = 0
    private var text_count = 0
    private var flag = false;
    private var beforeNumber: String? = null
    private var isDropSelected = false

    fun setError() {
        fax_num!!.requestFocus()
        txterror!!.visibility = View.VISIBLE
        imgView!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        imgView1!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        txtfocus!!.setTextColor(
            resources.getColor(
                R.color.greennew
            )
        )
        txtfocus!!.alpha = 1F;

    }


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Records visibility in the shared flag so code outside this instance can read it.
        m_iAmVisible = isVisibleToUser;
    }

    fun update_page(){
        // An empty page count is stored back as "1", so the model and the label never show a
        // blank.
        if(TextUtils.isEmpty(Cover_Wizard.cover_data.pages)){
            Cover_Wizard.cover_data.pages = "1";
        }
        pages!!.text = Cover_Wizard.cover_data.pages;
        // Only exactly 1 uses the singular label; 0 and 2 or more use the plural.
        if(pages!!.text.toString().toInt()==1){
            txtPages!!.text = resources.getString(R.string.Page);
        }
        else{
            txtPages!!.text = resources.getString(R.string.Pages);
        }
    }

    fun update_sign(){
        Save_Main_signature_h = ""
        // The edited signature path is built per record, e.g. rec_id 5 gives sign_path +
        // "5_Signature.png".
        Save_Main_signature_h = (Constant.sign_path + Fax.rec_id + "_Signature.png")
        // File checks and decoding run off the UI thread; the bitmap is applied in onPostExecute
        // on the UI thread. If neither file exists, sign_exist keeps its previous value.
        object : AsyncTask<Void, Void, Void?>() {
            var later_sign: File = File(getSaveSign_h())
            var edit_sign: File = File(Save_Main_signature_h)
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                signature!!.setImageBitmap(sign_exist)

            }

            protected override fun doInBackground(vararg params: Void): Void? {
                // The edited signature takes precedence over the one saved for later
                if(edit_sign!!.exists()&& edit_sign!!.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(Save_Main_signature_h)
                }
                else if (later_sign!!.exists() && later_sign!!.length() > 0) {
                    sign_exist = `fun`!!.DisplayImage(getSaveSign_h())
                }
                return null
            }
        }.execute()
    }


    var sign_exist: Bitmap? = null
    var logo_exist: Bitmap? = null
    fun fill_logo(isNew: Boolean){
        object : AsyncTask<Void, Void, Void?>() {
            var opt = 0
            var logo_mainfile: File = File(getLogo_MainlogoSave())
            var logo_ResetFile: File? = File(getLogo_ResetPath())
            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // The task can finish after the fragment is detached, when resources is
                // unavailable, so nothing is drawn then.
                if (isAdded) {
                    if (opt==1) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.plain_bg));

                    }
                    else if(opt==2 ){
                        logo!!.setImageBitmap(logo_exist);
                    }
                    else if (opt==3) {
                        logo!!.setImageDrawable(resources.getDrawable(R.drawable.logo_new));
                    }
                }
            }

            // opt: 1 = logo was reset, 2 = show saved logo, 3 = show default logo
            protected override fun doInBackground(vararg params: Void): Void? {
                // The reset marker takes precedence over isNew, so a reset logo shows the plain
                // background even for a new record.
                if (logo_mainfile!!.exists() && logo_ResetFile != null && logo_ResetFile!!.exists()) {
                    opt = 1
                } else if (isNew && logo_mainfile!!.exists() ) {
                    opt = 2
                    logo_exist = `fun`!!.DisplayImage(getLogo_MainlogoSave())
                } else if (logo_mainfile!!.exists() && logo_mainfile!!.length() > 0 && Fax.rec_id.toInt()!=0) {
                    opt = 2
                    logo_exist = `fun`!!.DisplayImage(getLogo_MainlogoSave())


                } else {
                    opt = 3

                }

                return null
            }
        }.execute()

    }

    override fun beforeTextChanged(
        charSequence: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
        mStartNumber = start
        isValidNumber = false
        mAfter = after
        beforeNumber = charSequence.toString()
        // Validity is recorded before the edit so onTextChanged can skip reformatting an already
        // valid number.
        if (!charSequence.toString().isEmpty() || !charSequence.toString().equals("", ignoreCase = true)) {
            isValidNumber = isValidNumber(charSequence.toString())
        }
        // An edit at position 0 that inserts nothing clears the stored fax number and the area
        // code.
        if (start == 0 && after == 0) {
            Cover_Wizard.cover_data.fax_num = ""
            Cover_Wizard.areacode.text = ""
        }
        Constant.isShowShimmer = true;
        getContactList("", true)
        flag = false
        // An empty field falls back to the stored fax number, and flag forces format to true
        // below.
        if(charSequence.toString().equals("", ignoreCase = true)){
            number = Cover_Wizard.cover_data.fax_num
            flag = true
        } else{
            number = charSequence.toString()
        }
    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        if (charSequence.length == 0 && isDropSelected) isDropSelected = false
        // Only recount when the number was invalid or the edit removed text.
        if (!isValidNumber || mAfter == 0) {
            text_count = charSequence.length
            // Separators from start onward are excluded, e.g. "(555) 123" from start 0 gives 9 − 3
            // = 6. Separators before start stay counted.
            for (i in start until charSequence.length) {
                if (charSequence[i] == '-' || charSequence[i] == '(' || charSequence[i] == ' ' || charSequence[i] == ')') {
                    text_count--
                }
            }
            Utils.Loge("char", "after $count" + "start $start" + "count $before" + "text_count " + text_count + "Count " + before)
            try {
                format = if (isDropSelected) true else {
                    // The "+" prefix makes the parser read a country code, so "US" applies only as
                    // a fallback; format is true when the national number changed.
                    pnu!!.parse(("+" + number), "US").nationalNumber != (
                        pnu!!.parse(
                            ("+$charSequence"),
                            "US"
                        ).nationalNumber
                    )
                }
                if(flag==true) {
                    format = true
                }
            } catch (e: NumberParseException) {
                e.printStackTrace()
            }
        }
    }

}
