package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Bitmap
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Adapter.CommonContactAdapter
import fax.app.Adapter.CustomContactAdapter
import fax.app.Classes.Country
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.contacts.ContactModel
import fax.app.databases.DBAdapter
import fax.app.databinding.MinimalLayout2Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.Locale

class minimal_temp2 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    lateinit var activityMainBinding: MinimalLayout2Binding
    var from: EditText? = null
    var fax_num: AutoCompleteTextView? = null
    var to: EditText? = null
    var subject: EditText? = null
    var comment: EditText? = null
    var signature: ImageView? = null
    var logo: ImageView? = null
    var plus: TextView? = null
    var pages: TextView? = null
    var txtPages: TextView? = null
    var date: TextView? = null
    var cic: CheckInternetConnection?=null
    var ctx: Context?=null
    var db: DBAdapter?=null
    var `fun`: CreateFunction?=null

    lateinit var imgContact: ImageView
    var imageText: String
    var have = false
    var callback_sign = 0
    var callback_logo = 0

    var callback_getcountrydb = 0

    var callback_countryimage = 0

    var number: String? = null
    var SaveSign_h: String? = null
    var Save_Main_signature_h: String? = null
    var SaveSign_Later: String? = null
    var logo_MainlogoSave: String? = null
    var logo_ResetPath: String? = null
    var bitmap: Bitmap?=null
    var logo_exist: Bitmap? = null
    var sign_exist: Bitmap? = null
    var bmpImg: Bitmap? = null
    var pnu: PhoneNumberUtil? = null
    var isValidNumber = false
    var isDropSelected = false
    var isToDropDown = false
    var mainLinear: LinearLayout? = null

    var countrycodelist: ArrayList<String>? = null
    var countrynamelist: ArrayList<String>? = null
    var countryArrayList: ArrayList<Country>? = null
    var context_activity: Activity? = null
    var imgView: View? = null
    var view1: View? = null
    var imgView1: View? = null
    var flag = false
    var old_countrycode: String? = null
    var sec = false
    var radioButton1: CheckBox? = null
    var radioButton2: CheckBox? = null
    var radioButton3: CheckBox? = null
    var radioButton4: CheckBox? = null
    var first = false
    var CX = 0
    var CY = 0
    var format = false
    private val TAG: String
    var commentTextWatcher: TextWatcher?=null
    var txterror: TextView? = null
    var cntrycode: ImageView?=null
    var mTempCard: CardView? = null
    var txtfocus: TextView? = null

    var after = 0
    var mAfter = 0
    var mBefore = 0
    var mCount = 0
    var mStart = 0
    var text_count = 0

    private val filter: InputFilter
    var beforeString: String
    var beforeNumber: String? = null
    var mStartNumber = 0
    var requestListener: RequestListener?=null
    private var listView: ListView? = null
    private var customAdapter: CustomContactAdapter? = null
    private var contactModelArrayList: ArrayList<ContactModel>? = null

    private var editsearch: AppCompatEditText? = null
    var adapter: CommonContactAdapter? =null

    private var noResultFound: AppCompatTextView? = null
    /**
     * Builds the contact picker dialog from every phone number in the device contacts. It is shown
     * only when the saved isDialogShown flag is false.
     */
    fun showContactList() {

        val context: Context = requireActivity()
        val dialog = Dialog(context)
        dialog.setContentView(R.layout.custom_contact_list)
        editsearch = dialog.findViewById<AppCompatEditText>(R.id.search)
        noResultFound = dialog.findViewById<AppCompatTextView>(R.id.noResultFound)
        listView = dialog.findViewById<View>(R.id.listView) as ListView


        // Load every phone contact into the list
        contactModelArrayList = ArrayList()
        // Passing null for the projection returns all columns. Rows are sorted by display name A
        // to Z, so a contact with several numbers appears once per number.
        val contactsCursor = requireActivity().contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC")
        // A null cursor, or a row whose name or number is null, throws here instead of being
        // skipped.
        while (contactsCursor!!.moveToNext()) {
            val name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            val number = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            val contactModel = ContactModel()
            contactModel.setNames(name!!)
            contactModel.setNumbers(number!!)
            contactModelArrayList!!.add(contactModel)
        }
        contactsCursor.close()
        // An empty contact list hides the list and shows the "no result" text instead.
        if (contactModelArrayList!!.size > 0) {
            listView!!.setVisibility(View.VISIBLE)
            noResultFound!!.setVisibility(View.GONE)
        } else {
            listView!!.setVisibility(View.GONE)
            noResultFound!!.setVisibility(View.VISIBLE)
        }

        customAdapter = CustomContactAdapter(requireActivity(),contactModelArrayList!!,listView,noResultFound)
        listView!!.adapter = customAdapter
        listView!!.setOnItemClickListener { arg0, arg1, arg2, arg3 ->
            saveShowContact(false)
            // This is set before the two setText calls below, so any text handling they trigger
            // already sees the number as picked from the list.
            isDropSelected = true
            dialog.dismiss()
            // arg2 is the clicked position. It is used as an index into contactModelArrayList.
            fax_num!!.setText(contactModelArrayList!![arg2].number)
            to!!.setText(contactModelArrayList!![arg2].name)
        }
        editsearch!!.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {

            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int,
                                           arg3: Int) {

            }

            override fun afterTextChanged(arg0: Editable) {
                // The query is lowercased with the device locale before it goes to the adapter's
                // filter.
                val text: String = editsearch!!.text.toString().toLowerCase(Locale.getDefault())

                customAdapter!!.filter(text)

            }
        })
        Log.e(TAG, "showContactList: 654654 "+sp!!.getBoolean(Constant.isDialogShown, false) )

        // The flag is set to true as the dialog opens. It is cleared only when a contact is
        // picked, so until then later calls do not open the dialog again.
        if (!sp!!.getBoolean(Constant.isDialogShown, false)) {
            saveShowContact(true)
            dialog.show()
        }
    }

    /**
     * Stores the "dialog shown" flag in sp.
     */
    fun saveShowContact(value:Boolean) {
        Log.e(TAG, "saveShowContact: $value")
        val editor: SharedPreferences.Editor = sp!!.edit()
        editor.putBoolean(Constant.isDialogShown, value)
        // commit() writes synchronously, so the read on the next line and the next showContactList
        // call see the new value.
        editor.commit()
        Log.e(TAG, "saveShowContact: 51654 "+sp!!.getBoolean(Constant.isDialogShown, false) )

    }

    val recent: String?
        get() {

            // Mode 0 is MODE_PRIVATE. The getter returns "" when no RecentID is stored.
            val pref = requireActivity().getSharedPreferences("Recent", 0)
            return pref.getString("RecentID", "")
        }

    fun setNumberFocus() {
        fax_num!!.requestFocus()
        // The listener is attached after requestFocus, so the focus gained just above is not
        // reported to it.
        fax_num!!.onFocusChangeListener = this
        // Moves the cursor to the end of any existing number, so typing appends to it.
        fax_num!!.setSelection(fax_num!!.text.toString().length)

    }

    fun isTablet(): Boolean {
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    companion object {
        @JvmStatic
        fun newInstance(): Fragment {
            return minimal_temp2()
        }
    }
}
