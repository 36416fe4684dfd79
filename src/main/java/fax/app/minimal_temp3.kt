package fax.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Adapter.CommonContactAdapter
import fax.app.Adapter.CustomContactAdapter
import fax.app.Classes.Country
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.contacts.ContactModel
import fax.app.databases.DBAdapter
import fax.app.databinding.MinimalLayout3Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.regex.Pattern

class minimal_temp3 : Fragment(), View.OnClickListener, TextWatcher,
    APITaskListener, View.OnTouchListener, View.OnFocusChangeListener,
    TextView.OnEditorActionListener {
    private val TAG = "minimal_temp3"
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    lateinit var imgContact: ImageView
    lateinit var activityMainBinding: MinimalLayout3Binding
    private var db: DBAdapter? = null
    private var adapter: CommonContactAdapter? = null
    private var noResultFound: AppCompatTextView? = null
    private var customAdapter: CustomContactAdapter? = null
    private var signature: ImageView? = null
    private var context_activity: Activity? = null
    private var countryArrayList: ArrayList<Country>? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var cntrycode: ImageView? = null
    private var logo: ImageView? = null
    private var fax_num: AutoCompleteTextView? = null
    private var from: EditText? = null
    private var to: EditText? = null
    private var comment: EditText? = null
    private var subject: EditText? = null
    private var bmpImg: Bitmap? = null
    private var bitmap: Bitmap? = null
    private var countrynamelist: ArrayList<String>? = null
    private var countrycodelist: ArrayList<String>? = null
    private var `fun`: CreateFunction? = null
    private var editsearch: AppCompatEditText? = null
    private var listView: ListView? = null
    private var plus: TextView? = null
    private var pages: TextView? = null
    private var date: TextView? = null
    private var txterror: TextView? = null
    private var txtPages: TextView? = null
    private var txtfocus: TextView? = null
    private var ivFax: ImageView? = null
    private var mainLinear: LinearLayout? = null
    private var mTempCard: CardView? = null
    private var pnu: PhoneNumberUtil? = null
    private var linearSpace: LinearLayout? = null
    private var callback_sign = 100
    private var callback_logo = 101
    private var callback_getcountrydb = 103
    private var callback_countryimage = 104
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var isDropSelected = false
    private var isToDropDown = false
    private var view1: View? = null
    private var SaveSign_h = Constant.sign_path + "Signature.png"
    private var Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
    private var SaveSign_Later = Constant.sign_path + "Signature_later.png"
    private var logo_MainlogoSave = Constant.LocalFiles + "logo.png"
    private var logo_ResetPath = Constant.LocalFiles + "reset.txt"
    private var ctx: Context? = null
    private var have = false
    private var sec = false
    private var mStart = 0
    private var mBefore = 0
    private var mCount = 0
    private var mAfter = 0
    private var mStartNumber = 0
    private var after = 0
    private var text_count = 0
    private var number: String? = null
    private var cic: CheckInternetConnection? = null
    private var flag = true
    private var old_countrycode = ""
    private var format = false
    private var first = true
    private var isValidNumber = false
    private var requestListener: RequestListener? = null
    private var logo_exist: Bitmap? = null
    private var sign_exist: Bitmap? = null
    lateinit var sp: SharedPreferences
    private var commentTextWatcher: TextWatcher? = null
    private var subjectTextWatcher: TextWatcher? = null
    private var imageText = ""
    private var beforeString = ""
    private var beforeNumber = ""
    private var CX = 0
    private var CY = 0

    /*****
     * Create and display the view
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activityMainBinding = DataBindingUtil.inflate(inflater, R.layout.minimal_layout3, container, false)
        // Binds the shared cover data object, so changes made here show up in
        // Cover_Wizard.cover_data.
        activityMainBinding.data3 = Cover_Wizard.cover_data
        view1 = activityMainBinding.root
        `fun` = CreateFunction(activity)
        cic = CheckInternetConnection(activity)
        //Contact
        getContactList("", true)

        init()
        return view1
    }

    /*****
     * A callback function which can be passed to another activity for the result.
     */
    private val callBackSign = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { `result` ->
        update_sign()
    }

    /*****
     * A callback function which can be passed to another activity for the result of logo.
     */
    private val callBackLogo = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { `result` ->
        fill_logo(true)
    }

    /*****
     * Handles the picked country: shows its flag and rewrites the fax number with the new country code
     */
    private val callBackCountryImage: ActivityResultLauncher<Intent> = registerForActivityResult<Intent, ActivityResult>(
        ActivityResultContracts.StartActivityForResult()
    ) { `result` ->
        if (`result`.resultCode == Activity.RESULT_OK) {
            // A flag that fails to load is only logged. The fax number is still rewritten with the
            // new code.
            try {
                bmpImg = countryFlag()
                cntrycode!!.setImageBitmap(bmpImg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Focus goes back to the number field so the user can keep typing after choosing a
            // country. The focus listener is set again each time.
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            if (countryArrayList != null) {
                // This one country name turns on the have flag. Any other country clears both have
                // and sec.
                if (Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                    have = true
                } else {
                    have = false
                    sec = false
                }
                // indexOf returns -1 when the chosen name is not in countrynamelist. country_pos
                // is then -1.
                Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                var faxNumber: String
                // An empty field is kept empty rather than turned into a lone "+", so the new
                // number becomes just the new country code.
                if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    faxNumber = fax_num!!.text.toString()
                } else {
                    // Removes brackets, dashes and spaces left by earlier formatting, so "(20)
                    // 1234-5678" becomes "2012345678" before the code swap.
                    faxNumber = fax_num!!.text.toString()
                        .replace("[()-]+".toRegex(), "")
                        .replace(" ".toRegex(), "")
                    // Ensures the number carries a leading "+" so it matches old_countrycode,
                    // which is stored with its "+", when that code is stripped below.
                    if (!faxNumber.startsWith("+")) {
                        faxNumber = "+$faxNumber"
                    }
                }
                // Drop the previous country code before applying the new one
                val withoutOldCode = Regex(Pattern.quote(old_countrycode)).replaceFirst(faxNumber, "")
                val formatted = Utils.home_formate(Constant.CountryCode + withoutOldCode, Constant.CountryCode)
                    .replace("\\+".toRegex(), "")
                fax_num!!.setText(formatted)
                fax_num!!.setSelection(fax_num!!.text.toString().length)
                // The text watcher is added after setText, so the rewrite above does not fire this
                // fragment's own afterTextChanged logic. Every country pick adds this fragment as
                // a watcher again.
                fax_num!!.addTextChangedListener(this)
            }
        }
    }

    /*****
     * Rejects surrogate characters and other symbols (such as emoji) from typed text
     */
    private val filter = InputFilter { source, start, end, dest, dstart, dend ->
        for (index in start until end) {
            try {
                // This works on single UTF-16 chars, so an emoji outside the basic plane is seen
                // as a pair of surrogates and caught by the SURROGATE check.
                val type = Character.getType(source[index])
                if (type == Character.SURROGATE.toInt() || type == Character.OTHER_SYMBOL.toInt()) {
                    // Returning "" drops the whole inserted chunk, not just the bad character, so
                    // a paste with one emoji inserts nothing.
                    return@InputFilter ""
                }
            } catch (e: Exception) {
                return@InputFilter ""
            }
        }
        // Null tells Android to accept the source text as it is.
        null
    }
}
