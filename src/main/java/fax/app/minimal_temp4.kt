package fax.app

import android.app.Activity
import android.content.Context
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
import fax.app.databinding.MinimalLayout4Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.regex.Pattern

class minimal_temp4 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    val TAG = "minimal_temp4"
    lateinit var sp: SharedPreferences
    lateinit var activityMainBinding: MinimalLayout4Binding
    var callback_sign = 100
    var callback_logo = 101
    var callback_getcountrydb = 103
    var callback_countryimage = 104
    lateinit var imgContact: ImageView
    var SaveSign_h = Constant.sign_path + "Signature.png"
    /**
     * The path is fixed when the fragment is constructed, using the Fax.rec_id value at that
     * moment. A later change to rec_id is not picked up.
     */
    var Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
    var SaveSign_Later = Constant.sign_path + "Signature_later.png"
    var logo_MainlogoSave = Constant.LocalFiles + "logo.png"
    var logo_ResetPath = Constant.LocalFiles + "reset.txt"
    var logo_exist: Bitmap? = null
    var sign_exist: Bitmap? = null
    var bitmap: Bitmap? = null
    var flag = true
    private var imgView: View? = null
    private var mTempCard: CardView? = null
    private var linearSpace: LinearLayout? = null
    private var radioButton1: CheckBox? = null

    private var isDropSelected: Boolean = false
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    private var adapter: CommonContactAdapter? = null
    private var customAdapter: CustomContactAdapter? = null
    private var listView: ListView? = null
    private var noResultFound: AppCompatTextView? = null
    private var editsearch: AppCompatEditText? = null
    private var isToDropDown = false
    private var from: EditText? = null
    private var to: EditText? = null
    private var date: TextView? = null
    private var fax_num: AutoCompleteTextView? = null
    private var comment: EditText? = null
    private var subject: EditText? = null
    var old_countrycode = ""
    var isValidNumber: Boolean = false
    var first = true
    private var countrynamelist: ArrayList<String>? = null
    private var cic: CheckInternetConnection? = null
    private var cntrycode: ImageView? = null
    private var signature: ImageView? = null
    private var countrycodelist: ArrayList<String>? = null
    var imageText = ""
    var pnu: PhoneNumberUtil? = null
    var `fun`: CreateFunction? = null
    private var have = false
    var sec: Boolean = false
    private var countryArrayList: ArrayList<Country>? = null
    private var logo: ImageView? = null
    private var db: DBAdapter? = null
    private var ivFax: ImageView? = null
    private var beforeString = ""
    private var beforeNumber = ""
    private var mBefore = 0
    private var text_count = 0
    private var pages: TextView? = null
    private var mStart = 0
    private var mCount = 0
    private var mAfter = 0
    private var bmpImg: Bitmap? = null
    private var CX = 0
    private var CY = 0
    private var ctx: Context? = null
    private var context_activity: Activity? = null
    private var format = false
    private var number: String? = null
    private var view1: View? = null
    private var after = 0
    private var mStartNumber = 0
    private var mainLinear: LinearLayout? = null
    private var txterror: TextView? = null
    private var txtfocus: TextView? = null
    private var imgView1: View? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var requestListener: RequestListener? = null
    /**
     * The launcher is registered at field initialisation because registration must happen before
     * the fragment is created. The result code is ignored, so the signature refreshes even after a
     * cancel.
     */
    private val callBackSign = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {

        update_sign()
    }

    private var plus: TextView? = null

    /**
     * The logo is reloaded on every return, whatever the result, including a cancel.
     */
    private val callBackLogo = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult? ->
        fill_logo(true)
    }

    private var txtPages: TextView? = null
    /**
     * Nothing here runs unless the picker returns RESULT_OK. A cancelled pick leaves the number
     * and flag unchanged.
     */
    private val callBackCountryImage =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // If the flag fails to load, the error is only logged, and the number is still
                // re-prefixed below.
                try {
                    bmpImg = countryFlag()
                    cntrycode!!.setImageBitmap(bmpImg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // The focus listener is set after requestFocus, so this focus change does not
                // reach onFocusChange.
                fax_num!!.requestFocus()
                fax_num!!.onFocusChangeListener = this
                if (countryArrayList != null) {
                    // Only this country name sets have. Every other country clears both have and
                    // sec.
                    if (Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                        have = true
                    } else {
                        have = false
                        sec = false
                    }
                    // indexOf gives -1 when the chosen name is not in countrynamelist.
                    Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                    var txt = ""
                    // Empty input stays empty, with no "+" added, so only the new code gets
                    // formatted.
                    if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txt = fax_num!!.text.toString()
                    } else {
                        // Brackets, hyphens and spaces are stripped, and a leading "+" is forced
                        // so the text can match old_countrycode, which is replaced next.
                        txt = fax_num!!.text.toString().replace("[()-]+".toRegex(), "").replace(" ".toRegex(), "")
                        if (!txt.startsWith("+")) {
                            txt = "+$txt"
                        }
                    }
                    // Pattern.quote makes the "+" in the old code a literal, and only the first
                    // match is dropped. For example, with old code "+1", text "+1 (555) 123"
                    // becomes "+1555123", then "555123", and with new code "+44" it becomes
                    // "+44555123".
                    val out = txt.replaceFirst(Pattern.quote(old_countrycode).toRegex(), "")
                    val FullNumber = Utils.home_formate(Constant.CountryCode + out, Constant.CountryCode)
                    // The "+" from home_formate is removed, so the field always shows the number
                    // without a plus sign.
                    fax_num!!.setText(FullNumber.replace("\\+".toRegex(), ""))
                    // This keeps the cursor at the end after the whole text is replaced.
                    fax_num!!.setSelection(fax_num!!.text.toString().length)
                    // The watcher is attached only after setText, so the rewrite done here does
                    // not pass through this fragment's TextWatcher callbacks.
                    fax_num!!.addTextChangedListener(this)
                }
            }
        }
    var commentTextWatcher: TextWatcher? = null

    // Rejects input containing emoji (surrogate pairs or other symbols)
    private val filter =
        InputFilter { source, start, end, dest, dstart, _ ->
            for (i in start until end) {
                try {
                    val type = Character.getType(source[i])
                    if (type == Character.OTHER_SYMBOL.toInt() || type == Character.SURROGATE.toInt()) {
                        return@InputFilter ""
                    }
                } catch (e: Exception) {
                    return@InputFilter ""
                }
            }
            null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        activityMainBinding =
            DataBindingUtil.inflate(inflater, R.layout.minimal_layout4, container, false)
        // Data is bound before init() runs, so views read in init() already hold the cover values.
        activityMainBinding.data4 = Cover_Wizard.cover_data
        view1 = activityMainBinding.getRoot()
        `fun` = CreateFunction(activity as Context?)
        cic = CheckInternetConnection(activity as Context?)
        // The contact list is requested before init(), which wires up the views.
        getContactList("", true)
        init()
        return view1
    }

}
