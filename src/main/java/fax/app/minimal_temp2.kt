package fax.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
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
import fax.app.databinding.MinimalLayout2Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.regex.Pattern
import kotlin.text.Regex

class minimal_temp2:Fragment(),View.OnClickListener,TextWatcher,
        APITaskListener,View.OnTouchListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener {

    private var ctx: Context? = null
    private  val TAG: String = "minimal_temp2"

    private var fax_num: AutoCompleteTextView? = null


    lateinit var sp: SharedPreferences


    private var mStart: Int = 0
    private var mBefore: Int = 0
    private var mCount: Int = 0
    private var bitmap: Bitmap? = null

    private var `fun`: CreateFunction? = null
    private var cic: CheckInternetConnection? = null

    private var cntrycode: ImageView? = null
    private var have: Boolean = false
    private var bmpImg: Bitmap? = null
    private var sec: Boolean = false
    private var db: DBAdapter? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var txtPages: TextView? = null
    private var txtfocus: TextView? = null
    private var logo_exist: Bitmap? = null
    private var sign_exist: Bitmap? = null
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    private var customAdapter: CustomContactAdapter? = null
    private var adapter: CommonContactAdapter? = null
    private var CX = 0
    private var CY = 0

    private var noResultFound: AppCompatTextView? = null
    private var countrycodelist: ArrayList<String>? = null
    private var countrynamelist: ArrayList<String>? = null
    private var editsearch: AppCompatEditText? = null
    private var countryArrayList: ArrayList<Country>? = null
    companion object {
        @JvmField
        var fragment:minimal_temp2?=null
        private var m_iAmVisible = false
    }
    private var isToDropDown:Boolean = false
    private var isDropSelected:Boolean = false

    private var number: String? = null
    private var isValidNumber=false

    private lateinit var pnu:PhoneNumberUtil
    private var signature: ImageView? = null
    private var logo: ImageView? = null
    private var pages: TextView? = null
    private var subject: EditText? = null
    private var from: EditText? = null
    private var to: EditText? = null
    private var comment: EditText? = null
    private var commentTextWatcher: TextWatcher? = null
    private var date: TextView? = null
    private var mTempCard:CardView?=null
    private var txterror: TextView? = null
    private var view1: View? = null
    private var mainLinear:LinearLayout?=null
    private var context_activity: Activity? = null
    private var plus: TextView? = null
    private var mAfter: Int = 0
    private var mStartNumber: Int = 0

    private var requestListener:RequestListener?=null

    lateinit var imgContact:ImageView
    private var callback_sign:Int=100
    private var callback_logo:Int=101
    private var callback_getcountrydb:Int=103
    private var callback_countryimage:Int=104
    private var format:Boolean=false
    private var SaveSign_h = Constant.sign_path + "Signature.png"
    private var Save_Main_signature_h = Constant.sign_path + Fax.rec_id + "_Signature.png"
    private var SaveSign_Later = Constant.sign_path + "Signature_later.png"
    private var logo_MainlogoSave = Constant.LocalFiles + "logo.png"
    private var logo_ResetPath = Constant.LocalFiles + "reset.txt"
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var listView: ListView?=null
    private var flag:Boolean=true
    private var old_countrycode:String=""
    private var first:Boolean=true
    private var imageText:String=""
    private var beforeString:String=""
    private var beforeNumber:String=""
    private var text_count:Int=0
    private var after:Int=0


    lateinit var activityMainBinding : MinimalLayout2Binding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        activityMainBinding = DataBindingUtil.inflate(inflater, R.layout.minimal_layout2,container,false)
        activityMainBinding.data2 = Cover_Wizard.cover_data
        view1=activityMainBinding.root

        `fun` = CreateFunction(activity)
        cic = CheckInternetConnection(activity)
        context_activity=activity
        ctx=activity
        getContactList("", true)
        init()
        return view1
    }

    fun init() {

        mainLinear=view1?.findViewById(R.id.mainLinear)
        fax_num = view1?.findViewById(R.id.fax_num_f2_1) as AutoCompleteTextView
        mTempCard = view1?.findViewById(R.id.TempCard)
        signature = view1?.findViewById(R.id.tmp_sign_)
        pages = view1?.findViewById(R.id.pages_)
        from = view1?.findViewById(R.id.from_)
        subject = view1?.findViewById(R.id.subject_)
        to = view1?.findViewById(R.id.to_)
        comment = view1?.findViewById(R.id.comment_)
        date = view1?.findViewById(R.id.date_)
        cntrycode = view1?.findViewById(R.id._f2_img)
        plus = view1?.findViewById(R.id.plus_f)
        logo = view1?.findViewById(R.id.logo_)
        txterror = view1?.findViewById(R.id.txterror_f2)
        txtPages = view1?.findViewById(R.id.txtPages1) as TextView


        plus!!.visibility = View.GONE

        imgContact = view1?.findViewById(R.id.imgContact2)!!
        noResultFound = view1?.findViewById(R.id.no_result_found1) as AppCompatTextView?
        listView = view1?.findViewById(R.id.listView1) as ListView

        comment!!.setOnTouchListener(this)
        cntrycode!!.setOnClickListener(this)
        signature!!.setOnClickListener(this)
        logo!!.setOnClickListener(this)
        fax_num!!.addTextChangedListener(this)
        imgContact.setOnClickListener(this)


        // The selected row is read back as a ContactModel, so the adapter set on fax_num must hold
        // ContactModel items, or the cast throws.
        fax_num!!.onItemClickListener =  AdapterView.OnItemClickListener{
            parent:AdapterView<*>,  view: View? , position: Int,  id: Long  ->
            // Get data model from selected position
            fax_num = view1?.findViewById(R.id.fax_num_f2_1) as AutoCompleteTextView
            val custData = parent.getItemAtPosition(position) as ContactModel
            fax_num!!.setText(custData.number)
        }

        txtPages!!.text = "" + Cover_Wizard.cover_data!!.pages_
        signature!!.setImageBitmap(Cover_Wizard.cover_data!!.sign_pic)
        logo!!.setImageBitmap(Cover_Wizard.cover_data!!.logo_pic)

        // train_layout is posted so it runs after the signature view has been laid out and has
        // real dimensions.
        signature!!.post {
            train_layout(true)
        }

        comment!!.setRawInputType(InputType.TYPE_CLASS_TEXT)
        // The key listener is read and assigned back right after setRawInputType, keeping the
        // editor's key handling while the raw input type stays plain text.
        val keyListener = comment!!.keyListener
        comment!!.keyListener = keyListener


        // Assigning filters replaces any filters set in the layout, including a maxLength limit.
        comment!!.filters= arrayOf<InputFilter>(filter)


        mainLinear!!.setOnClickListener {
            var inputManager=context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(this.view?.rootView?.windowToken, 0)
        }

        sp = requireActivity().getSharedPreferences(Constant.pref_name,Context.MODE_PRIVATE)


        editsearch = view1?.findViewById(R.id.serchTerm1)

        editsearch!!.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Every keystroke in the search box refilters the country list and toggles the
                // no-result text.
                hideShowDrop(editsearch,listView,noResultFound,true)
            }
        })


        listView!!.visibility=View.GONE



        radioButton1 = view1?.findViewById(R.id.radioButton1) as CheckBox
        radioButton2 = view1?.findViewById(R.id.radioButton2) as CheckBox
        radioButton3 = view1?.findViewById(R.id.radioButton3) as CheckBox
        radioButton4 = view1?.findViewById(R.id.radioButton4) as CheckBox

        radioButton1!!.setOnClickListener(this)
        radioButton2!!.setOnClickListener(this)
        radioButton3!!.setOnClickListener(this)
        radioButton4!!.setOnClickListener(this)

        showCountryImage(Cover_Wizard.cover_data!!.countrycode)
        try {

            // The stored fax number is shown without its "+<CountryCode_new>" prefix, matched
            // case-insensitively; any failure in this block leaves the field as set so far, since
            // the exception is swallowed.
            fax_num?.text = Editable.Factory.getInstance().newEditable(Cover_Wizard.cover_data!!.fax_number.replace("+"+Constant.CountryCode_new,"",true))
            var strSpecialChar1 = fax_num?.text.toString()
            // Parentheses and hyphens are stripped, then spaces, so the prefix checks below see
            // only digits and a possible leading "+". For example "(178) 555-01" becomes
            // "17855501".
            strSpecialChar1= Regex("[()-]+").replace(strSpecialChar1,"")
            strSpecialChar1= Regex(" ").replace(strSpecialChar1,"")

            // Because spaces were already removed, the "178 " and "179 " checks can never match
            // here. A number without a leading "+" also takes this branch, so the else branch runs
            // only for "+"-prefixed text.
            if(strSpecialChar1.startsWith("178")||strSpecialChar1.startsWith("179")
                ||strSpecialChar1.startsWith("178 ")||strSpecialChar1.startsWith("179 ")||!strSpecialChar1.startsWith("+")){
                mainLinear!!.hideKeyboard()
                have = true
                sec = false
                // This runs with have = true and sec = false, so cicCode sees the flag state this
                // branch sets rather than whatever was left from earlier.
                cicCode(Cover_Wizard.cover_data!!.countrycode)
                // The reload uses Constant.CountryCode with case-sensitive matching, unlike the
                // replacement above, and it overwrites the field text set just before.
                fax_num!!.setText(Cover_Wizard.cover_data!!.fax_number.replace(Constant.CountryCode.toString(),"", false))
                setSelection(fax_num!!)

            }else{
                // old_countrycode is remembered so the country-picker callback can strip this
                // prefix before adding the newly chosen code.
                old_countrycode = Utils.getCountryZipCode(Cover_Wizard.cover_data!!.countrycode.toString())
            }
        }catch (e:Exception){}


        try {
            pages!!.setText("" + Cover_Wizard.cover_data!!.pages_)
            txtPages!!.text = "" + Cover_Wizard.cover_data!!.pages_
        }catch (e:Exception){}


        try {
            // Below version 21 the date is always split onto three lines. If date_ has fewer than
            // two hyphens, dd[1] or dd[2] throws, and the catch leaves the date text unset.
            if (Constant.app_ver<21) {
                val mm = "" + Cover_Wizard.cover_data!!.date_
                val dd = mm.split("-").toTypedArray()
                date!!.text = dd[0] + "\n" + dd[1] + "\n" + dd[2]
                Constant.Log(TAG + " cover ", "mm " + dd[0])
                Constant.Log(TAG + " cover ", "mm " + dd[1])
                Constant.Log(TAG + " cover ", "mm " + dd[2])
            } else {
                val resource: Resources = context_activity!!.resources
                val cm: Configuration = resource.configuration
                // With enlarged system fonts the date is stacked one part per line, so
                // "12-05-2020" becomes three lines and fits the narrow field.
                if (cm.fontScale > 1) {
                    date!!.text = Cover_Wizard.cover_data!!.date_.replace("-", "\n")
                } else {
                    date!!.text = Cover_Wizard.cover_data!!.date_
                }
            }

        }catch (e:Exception){}

        try {
            subject!!.setText(Cover_Wizard.cover_data!!.sub)
        }catch (e:Exception){}

        try {
            from!!.setText(Cover_Wizard.cover_data!!.from)
        }catch (e:Exception){}

        try {
            to!!.setText(Cover_Wizard.cover_data!!.to)
        }catch (e:Exception){}

        try {
            comment!!.setText(Cover_Wizard.cover_data!!.comment_)
        }catch (e:Exception){}


        try {

            // This repeats the pre-21 split from above and also shrinks the text, so the
            // old-version date layout is applied after all other fields are filled.
            if (Constant.app_ver < 21)
                date!!.textSize = 10f

            val mm = "" + Cover_Wizard.cover_data!!.date_
            val dd = mm.split("-").toTypedArray()
            if (Constant.app_ver < 21) {
                date!!.text = dd[0] + "\n" + dd[1] + "\n" + dd[2]
            }

        } catch (e: Exception) {
        }

    }

    // Rejects surrogate characters and other symbols (such as emoji) in the input
    private val filter = InputFilter { source, start, end, dest, dstart, dend ->
        for (i in start until end) {
            try {
                // Character.getType works on single UTF-16 units, so an emoji outside the BMP
                // arrives as surrogates and is caught by the SURROGATE case. Returning "" drops
                // the whole inserted chunk, not just the bad character, while null accepts the
                // input unchanged.
                val type = Character.getType(source[i])
                when (type
                ) {
                    Character.SURROGATE.toInt(), Character.OTHER_SYMBOL.toInt() -> return@InputFilter ""
                }
            } catch (e: Exception) {
                return@InputFilter ""
            }
        }
        null
    }

    /**
     * These launchers are created during fragment construction, as registerForActivityResult
     * requires registration before the fragment is started. The sign and logo callbacks refresh
     * whatever the result code, including on cancel.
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
    ) {
        // Only a confirmed pick changes the flag and the number. A cancelled picker leaves both as
        // they were.
        if (it.resultCode == Activity.RESULT_OK) {
            try {
                bmpImg = countryFlag()
                cntrycode!!.setImageBitmap(bmpImg)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            fax_num!!.requestFocus()
            // The focus listener is attached only after requestFocus, so this programmatic focus
            // change does not reach onFocusChange.
            fax_num!!.onFocusChangeListener = this

            if (countryArrayList != null) {
                // have is set only for "Cocos & Christmas Islands", and sec is reset whenever that
                // is not the chosen country.
                have = Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)
                if (!have) {
                    sec = false
                }
                // country_pos is -1 if CountryName is not in countrynamelist.
                Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                // Empty input stays empty. Otherwise the number is normalized to digits with a
                // leading "+", for example "(44) 20" becomes "+4420".
                var oldNumber = if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    fax_num!!.text.toString()
                } else {
                    var strSpecialChar = fax_num!!.text.toString()
                    strSpecialChar= Regex("[()-]+").replace(strSpecialChar,"")
                    strSpecialChar= Regex(" ").replace(strSpecialChar,"")

                    if(strSpecialChar.startsWith("+")){
                        strSpecialChar
                    }else{
                        "+$strSpecialChar"
                    }
                }
                // Swap the previous country code for the newly selected one
                oldNumber = Pattern.quote(old_countrycode).toRegex().replaceFirst(oldNumber, "")
                // The new code is prepended, the number is reformatted for that country, and every
                // "+" is then removed, since the plus sign is shown by a separate view.
                var strSpecialChar= (Constant.CountryCode+oldNumber)
                strSpecialChar = Utils.home_formate(strSpecialChar, Constant.CountryCode)
                strSpecialChar= Regex("\\+").replace(strSpecialChar.toString(),"")

                fax_num!!.setText(strSpecialChar)
                fax_num!!.setSelection(fax_num!!.text.toString().length)
                // addTextChangedListener registers the same watcher again on each successful pick,
                // and init already added it once, so this fragment's TextWatcher callbacks can
                // fire more than once per edit afterwards.
                fax_num!!.addTextChangedListener(this)
            }

        }
    }

}
