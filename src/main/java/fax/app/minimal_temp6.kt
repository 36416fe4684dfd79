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
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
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
import fax.app.databinding.MinimalLayout6Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.regex.Pattern

class minimal_temp6 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener,
    View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private val TAG = "minimal_temp6"
    private var context_activity: Activity? = null
    private var ctx: Context? = null
    lateinit var sp: SharedPreferences
    lateinit var activityMainBinding: MinimalLayout6Binding
    private var mTempCard: CardView? = null
    private var db: DBAdapter? = null
    private var callback_sign = 100
    private var callback_logo = 101
    private var callback_getcountrydb = 103
    private var mStart = 0
    lateinit var imgContact: ImageView
    private var bmpImg: Bitmap? = null
    private var `fun`: CreateFunction? = null
    private var noResultFound: AppCompatTextView? = null
    private var logo: ImageView? = null
    private var signature: ImageView? = null
    private var to: EditText? = null
    private var callback_countryimage = 104
    private var cntrycode: ImageView? = null
    private var countrynamelist: ArrayList<String>? = null
    private var countrycodelist: ArrayList<String>? = null
    /**
     * Fax.rec_id is read once, when the fragment instance is constructed. Later changes to it do
     * not update this path.
     */
    private var SaveSign_h = Constant.sign_path + "Signature.png"
    private var Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
    private var SaveSign_Later = Constant.sign_path + "Signature_later.png"
    private var logo_MainlogoSave = Constant.LocalFiles + "logo.png"
    private var logo_ResetPath = Constant.LocalFiles + "reset.txt"
    private var logo_exist: Bitmap? = null
    private var sign_exist: Bitmap? = null
    private var from: EditText? = null
    private var cic: CheckInternetConnection? = null
    private var flag = true
    private var bitmap: Bitmap? = null
    private var old_countrycode = ""
    private var imgView1: View? = null
    private var fax_num: AutoCompleteTextView? = null
    private var pnu: PhoneNumberUtil? = null
    private var customAdapter: CustomContactAdapter? = null
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    private var adapter: fax.app.Adapter.CommonContactAdapter? = null
    private var editsearch: AppCompatEditText? = null
    private var listView: ListView? = null
    private var comment: EditText? = null
    private var commentTextWatcher: TextWatcher? = null
    private var mStartNumber = 0
    private var mBefore = 0
    private var mAfter = 0
    private var mCount = 0
    private var isDropSelected = false
    private var pages: TextView? = null
    private var date: TextView? = null
    private var have = false
    private var sec = false
    private var linearSpace: LinearLayout? = null
    private var txtPages: TextView? = null
    private var txterror: TextView? = null
    private var isToDropDown = false
    private var isValidNumber = false
    private var txtfocus: TextView? = null
    private var imgView: View? = null
    private var view1: View? = null
    private var number: String? = null
    private var countryArrayList: ArrayList<Country>? = null
    private var first = true
    private var text_count = 0
    private var plus: TextView? = null
    private var subject: EditText? = null
    private var mainLinear: RelativeLayout? = null
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var requestListener: RequestListener? = null
    private var CX = 0
    private var CY = 0
    private var imageText = ""
    private var after = 0
    private var format = false
    private var beforeString = ""
    private var beforeNumber = ""
    /**
     * registerForActivityResult must be called before the fragment is created. Initialising the
     * launchers as fields meets that requirement.
     */
    private val callBackSign: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        update_sign()
    }

    private val callBackLogo: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        fill_logo(true)
    }

    private val callBackCountryImage: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            try {
                bmpImg = countryFlag()
                cntrycode!!.setImageBitmap(bmpImg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            if (countryArrayList != null) {
                // have is set only for this one country name. Any other choice also clears sec.
                if (Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                    have = true
                } else {
                    have = false
                    sec = false
                }
                // indexOf yields -1 when the chosen name is not in countrynamelist.
                Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                var faxNum: String?
                if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    faxNum = fax_num!!.text.toString()
                } else {
                    // Parentheses, hyphens and spaces are stripped, and a "+" is added if missing.
                    // For example, "(44) 12-34" becomes "441234" and then "+441234", so the old
                    // code can be matched at the start.
                    faxNum =
                        fax_num!!.text.toString().replace("[()-]+".toRegex(), "").replace(" ".toRegex(), "")
                    if (!faxNum.startsWith("+")) {
                        faxNum = "+$faxNum"
                    }
                }
                // Pattern.quote makes the old dial code match literally, so its leading "+" is not
                // read as a regex quantifier. Only the first occurrence is removed. For example,
                // "+441234" with old code "+44" becomes "1234", and the new code is then prepended
                // on the next line.
                faxNum =
                    faxNum.replaceFirst(Pattern.quote(old_countrycode).toRegex(), "")
                faxNum = Utils.home_formate(Constant.CountryCode + faxNum, Constant.CountryCode)
                // All "+" signs are removed before display, so the field shows digits only.
                faxNum = faxNum.replace("\\+".toRegex(), "")
                fax_num!!.setText(faxNum)
                fax_num!!.setSelection(fax_num!!.text.toString().length)
                // The watcher is registered after setText, so the rewrite above is not reported
                // through this registration.
                fax_num!!.addTextChangedListener(this)
            }
        }
    }

    // Rejects surrogate and other-symbol characters (e.g. emoji)
    private val filter = InputFilter { source, start, end, _, _, _ ->
        var index = start
        // If any character in the inserted range is rejected, the whole insertion is replaced with
        // "" rather than just that character. A character outside the BMP arrives as two chars of
        // type SURROGATE, so each half triggers the rejection.
        while (index < end) {
            try {
                val type = Character.getType(source[index])
                if (type != Character.SURROGATE.toInt() && type != Character.OTHER_SYMBOL.toInt()) {
                    index++
                    continue
                }
                return@InputFilter ""
            } catch (e: Exception) {
                return@InputFilter ""
            }
        }
        // Returning null keeps the inserted text unchanged.
        null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.minimal_layout6, container, false
        )
        // The cast holds because the minimal_layout6 layout generates MinimalLayout6Binding.
        // Inflating a different layout here would throw ClassCastException.
        activityMainBinding = binding as MinimalLayout6Binding
        // The binding shares Cover_Wizard.cover_data rather than holding its own data object.
        activityMainBinding.data6 = Cover_Wizard.cover_data
        view1 = activityMainBinding.root
        `fun` = CreateFunction(activity)
        cic = CheckInternetConnection(activity)
        getContactList("", true)
        init()

        return view1
    }


    companion object {

        @JvmField
        var fragment: minimal_temp6? = null
        private var m_iAmVisible = false
    }

}
