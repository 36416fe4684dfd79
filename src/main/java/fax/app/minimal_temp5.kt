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
import fax.app.databinding.MinimalLayout5Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.regex.Pattern

class minimal_temp5 : Fragment(), View.OnClickListener, TextWatcher,
    APITaskListener, View.OnTouchListener, View.OnFocusChangeListener,
    TextView.OnEditorActionListener {
    private val TAG = "minimal_temp5"

    private var context_activity: Activity? = null
    private var editsearch: AppCompatEditText? = null
    private var fax_num: AutoCompleteTextView? = null
    private var from: EditText? = null
    private var to: EditText? = null
    private var subject: EditText? = null
    private var comment: EditText? = null
    private var date: TextView? = null
    private var pages: TextView? = null
    private var signature: ImageView? = null
    private var logo: ImageView? = null
    lateinit var imgContact: ImageView
    private var cntrycode: ImageView? = null
    private var txtPages: TextView? = null
    private var txterror: TextView? = null
    private var txtfocus: TextView? = null
    private var listView: ListView? = null
    private var mainLinear: LinearLayout? = null
    private var plus: TextView? = null
    private var noResultFound: AppCompatTextView? = null
    private var adapter: CommonContactAdapter? = null
    private var customAdapter: CustomContactAdapter? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var view1: View? = null
    private var linearSpace: LinearLayout? = null
    private var mAfter = 0
    private var mBefore = 0
    private var mTempCard: CardView? = null
    private var CX = 0
    private var CY = 0
    private var isDropSelected = false
    private var number: String? = null
    private var format = false
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var callback_sign = 100
    private var callback_logo = 101
    private var callback_getcountrydb = 103
    private var callback_countryimage = 104
    private var ctx: Context? = null
    private var mCount = 0
    private var mStart = 0
    private var cic: CheckInternetConnection? = null
    private var db: DBAdapter? = null
    private var mStartNumber = 0
    private var after = 0
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    private var beforeString: String? = ""
    private var beforeNumber: String? = ""
    private var SaveSign_h = Constant.sign_path + "Signature.png"
    private var Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_" + "Signature.png"
    private var SaveSign_Later = Constant.sign_path + "Signature_later.png"
    private var logo_MainlogoSave = Constant.LocalFiles + "logo.png"
    private var logo_ResetPath = Constant.LocalFiles + "reset.txt"
    private var bmpImg: Bitmap? = null
    private var bitmap: Bitmap? = null
    private var sign_exist: Bitmap? = null
    private var logo_exist: Bitmap? = null
    private var flag = true
    private var old_countrycode = ""
    private var isToDropDown = false
    private var isValidNumber = false
    private var have = false
    private var sec = false
    private var text_count = 0
    private var first = true
    lateinit var sp: SharedPreferences
    private var imageText = ""
    private var commentTextWatcher: TextWatcher? = null
    private var requestListener: RequestListener? = null
    private var pnu: PhoneNumberUtil? = null
    private var countryArrayList: ArrayList<Country>? = null
    private var countrycodelist: ArrayList<String>? = null
    private var countrynamelist: ArrayList<String>? = null
    private var createFunction: CreateFunction? = null
    lateinit var activityMainBinding: MinimalLayout5Binding

    /**
     * Launchers are registered as property initializers so they exist before the fragment is
     * created, which registerForActivityResult requires. The sign result is handled whatever
     * result code comes back.
     */
    private val callBackSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            update_sign()
        }

    /**
     * The logo is refreshed on every return from the picker, including when the user cancels.
     */
    private val callBackLogo: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            fill_logo(true)
        }

    // After a country was picked, refresh the flag and re-format the fax number with the new country code
    private val callBackCountryImage: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A failure to build or show the flag is only logged, so the number is still
                // re-formatted below.
                try {
                    bmpImg = countryFlag()
                    cntrycode!!.setImageBitmap(bmpImg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                fax_num!!.requestFocus()
                // Focus is requested before the focus listener is attached, so this requestFocus
                // does not reach onFocusChange.
                fax_num!!.onFocusChangeListener = this
                if (countryArrayList != null) {
                    // This one country name sets the have flag. Any other country clears both have
                    // and sec.
                    if (Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                        have = true
                    } else {
                        have = false
                        sec = false
                    }
                    // The position is -1 when the chosen name is not in countrynamelist.
                    Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                    val s: String
                    if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        s = fax_num!!.text.toString()
                    } else {
                        // Brackets, hyphens and spaces are removed and a leading "+" is ensured,
                        // so "(1) 234-567" becomes "+1234567".
                        var stripped = fax_num!!.text.toString()
                            .replace(Regex("[()-]+"), "")
                            .replace(Regex(" "), "")
                        if (!stripped.startsWith("+")) {
                            stripped = "+" + stripped
                        }
                        s = stripped
                    }
                    // Only the first literal match of the previous country code is removed,
                    // because Pattern.quote stops "+" being read as a regex operator. With
                    // old_countrycode "+1", "+1234567" becomes "234567".
                    val localNumber = s.replaceFirst(Regex(Pattern.quote(old_countrycode)), "")
                    // The local part is prefixed with the newly chosen code and formatted for that
                    // country.
                    val formatted: String =
                        Utils.home_formate(Constant.CountryCode + localNumber, Constant.CountryCode)
                    // Every "+" is removed from the formatted text before it is shown in the
                    // field.
                    fax_num!!.setText(formatted.replace(Regex("\\+"), ""))
                    // The cursor moves to the end so further typing appends to the number.
                    fax_num!!.setSelection(fax_num!!.text.toString().length)
                    // The text watcher is added after setText, so the programmatic change above
                    // does not reach it. Each successful pick adds this fragment as a watcher
                    // again.
                    fax_num!!.addTextChangedListener(this)
                }
            }
        }

    // Rejects input that contains surrogate characters or other symbols (e.g. emoji)
    private val filter = InputFilter { source, start, end, _, _, _ ->
        var index = start
        // Characters in source[start, end) are checked one by one. The first surrogate or
        // other-symbol character rejects the whole inserted chunk.
        while (index < end) {
            try {
                val type = Character.getType(source[index])
                // Surrogate halves come from characters outside the Basic Multilingual Plane, such
                // as most emoji. OTHER_SYMBOL covers symbols that fit in a single char.
                if (type != Character.SURROGATE.toInt() && type != Character.OTHER_SYMBOL.toInt()) {
                    index++
                    continue
                }
                // Returning an empty string drops the whole inserted text, not just the offending
                // character.
                return@InputFilter ""
            } catch (e: Exception) {
                // Any exception while reading a character also rejects the input.
                return@InputFilter ""
            }
        }
        // Returning null keeps the source text unchanged.
        null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        activityMainBinding = DataBindingUtil.inflate(
            inflater, R.layout.minimal_layout5, container, false
        )
        // The binding shows the shared Cover_Wizard.cover_data object, so values set there appear
        // in this layout.
        activityMainBinding.setData5(Cover_Wizard.cover_data)
        view1 = activityMainBinding.getRoot()
        createFunction = CreateFunction(activity)
        cic = CheckInternetConnection(activity)
        // The contact list is loaded before init() runs.
        getContactList("", true)
        init()
        return view1
    }

    companion object {
        @JvmField
        var fragment: minimal_temp5? = null
        private var m_iAmVisible = false
    }

}
