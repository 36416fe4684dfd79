package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Adapter.CommonContactAdapter
import fax.app.Adapter.CustomContactAdapter
import fax.app.Classes.Country
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.contacts.ContactModel
import fax.app.databases.DBAdapter
import fax.app.databinding.MinimalLayout3Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.Locale

class minimal_temp3 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    var requestListener: RequestListener? = null
    var bitmap: Bitmap? = null
    var bmpImg: Bitmap? = null

    lateinit var activityMainBinding: MinimalLayout3Binding

    var ctx: Context? = null
    var context_activity: Activity? = null
    var cic: CheckInternetConnection? = null
    var `fun`: CreateFunction? = null
    lateinit var imgContact: ImageView
    var db: DBAdapter? = null
    private var listView: ListView? = null
    private var editsearch: AppCompatEditText? = null
    private var noResultFound: AppCompatTextView? = null
    private var customAdapter: CustomContactAdapter? = null
    var adapter: CommonContactAdapter? = null
    private var contactModelArrayList: ArrayList<ContactModel>? = ArrayList<ContactModel>()
    var countryArrayList: ArrayList<Country>? = null

    var isValidNumber: Boolean = false
    var have:Boolean = false
    var sec = false

    var countrynamelist: ArrayList<String>? = null
    var pnu: PhoneNumberUtil? = null
    var countrycodelist: ArrayList<String>? = null
    var callback_sign: Int = 0
    var callback_logo: Int = 0
    var callback_getcountrydb: Int = 0
    var callback_countryimage:Int= 0
    private lateinit var TAG: String
    var logo: ImageView? = null
    var signature: ImageView? = null
    var comment: EditText? = null
    var SaveSign_h: String? = null
    var Save_Main_signature_h: String? = null
    var SaveSign_Later: String? = null
    var logo_MainlogoSave: String? = null
    var logo_ResetPath: String? = null
    var from: EditText? = null
    var to: EditText? = null
    var subject: EditText? = null
    var date: TextView? = null
    var pages: TextView? = null
    var txtPages: TextView? = null
    var txtfocus: TextView? = null
    var plus: TextView? =null
    var text_count: Int = 0
    var txterror: TextView? = null


    var sign_exist: Bitmap? = null
    var logo_exist: Bitmap? = null

    var beforeNumber: String? = null
    var number: String? = null
    var radioButton1: CheckBox? = null
    var radioButton2: CheckBox? = null
    var radioButton3: CheckBox? = null
    var radioButton4: CheckBox? = null
    var fax_num: AutoCompleteTextView? = null
    var isToDropDown: Boolean = false
    var format: Boolean = false

    private lateinit var filter: InputFilter
    lateinit var imageText: String

    lateinit var beforeString: String
    var imgView: View? = null
    var linearSpace: LinearLayout? = null
    var mainLinear: LinearLayout? = null
    var imgView1: View? = null
    var view1: View? = null

    var isDropSelected: Boolean = false

    var ivFax: ImageView? = null
    var CX: Int = 0
    var CY: Int = 0
    var flag: Boolean = false

    var first: Boolean = false
    var old_countrycode: String? = null

    var mStartNumber = 0
    var mStart = 0

    var mCount = 0
    var mAfter = 0
    var mBefore = 0
    var after: Int = 0

    var cntrycode: ImageView? = null
    var commentTextWatcher: TextWatcher?=null
    var subjectTextWatcher: TextWatcher?=null
    var mTempCard: androidx.cardview.widget.CardView?=null

    fun showContactList() {

        val dialog: Dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.custom_contact_list)
        editsearch = dialog.findViewById(R.id.search) as AppCompatEditText?
        noResultFound = dialog.findViewById(R.id.noResultFound) as AppCompatTextView?
        listView = dialog.findViewById(R.id.listView) as ListView
        // The list is rebuilt on every call, so the adapter and the click handler below both work
        // on this fresh list rather than on an earlier one.
        contactModelArrayList = ArrayList()
        // The Phone data kind yields one row per stored number, sorted by display name ascending.
        // A contact with two numbers therefore appears twice, once per number.
        val phones: Cursor? =
            requireActivity().contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
            )
        // This loop relies on the query returning a cursor; a null result stops here with an
        // exception.
        while (phones!!.moveToNext()) {
            val name: String =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            val phoneNumber: String =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            val contactModel: ContactModel = ContactModel()
            contactModel.setNames(name)
            contactModel.setNumbers(phoneNumber)
            contactModelArrayList!!.add(contactModel)
        }
        // The cursor is closed once every row has been copied into ContactModel objects. Nothing
        // below reads from it again.
        phones.close()
        // An empty contact list swaps the list view for the no-result text, so the dialog never
        // opens blank.
        if (contactModelArrayList!!.size > 0) {
            listView!!.visibility = View.VISIBLE
            noResultFound!!.visibility = View.GONE

        } else {
            listView!!.visibility = View.GONE
            noResultFound!!.visibility = View.VISIBLE
        }
        // The list view and the no-result view are handed over together with the data, so the
        // adapter can update them when it filters.
        customAdapter = CustomContactAdapter(
            requireActivity(),
            contactModelArrayList!!,
            listView,
            noResultFound
        )
        listView!!.adapter = customAdapter
        listView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                saveShowContact(false)
                // This is set before the fields are filled, so any listener reacting to the new
                // fax number can already see that the text came from a picked contact.
                isDropSelected = true
                dialog.dismiss()
                // The position indexes contactModelArrayList directly.
                fax_num!!.setText(contactModelArrayList!![position].getNumber())
                to!!.setText(contactModelArrayList!![position].getName())
            }
        editsearch!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // The query is lowercased with the default locale before it reaches the adapter
                // filter.
                var text: String = editsearch!!.text.toString().toLowerCase(Locale.getDefault())
                customAdapter!!.filter(text)
            }

            override fun beforeTextChanged(
                arg0: CharSequence, arg1: Int, arg2: Int,
                arg3: Int
            ) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }
        })
        // This logs the shared-preference flag that decides whether the dialog opens.
        Log.e(TAG, "showContactList: 2345 "+getSp()!!.getBoolean(Constant.isDialogShown,false))
        // The dialog is shown only while it is not marked as already shown
        if(!getSp()!!.getBoolean(Constant.isDialogShown,false))
        {
            // The flag is stored before show() so that a second call arriving while the dialog is
            // open does not stack another dialog on top of it.
            saveShowContact(true)
            dialog.show()
        }
    }

    /**
     * This reads "RecentID" from the private "Recent" preferences and returns an empty string when
     * the key was never written.
     */
    fun getRecent(): String? {
        val s =
            requireActivity().getSharedPreferences("Recent", Context.MODE_PRIVATE).getString(
                "RecentID",
                ""
            )
        return  s
    }

    /**
     * This moves the cursor into the fax number field.
     */
    fun setNumberFocus(){
        fax_num!!.requestFocus()
        // The listener is attached only after requestFocus, so this fragment's onFocusChange
        // handler does not run for the focus change made just above.
        fax_num!!.onFocusChangeListener = this
        // The caret goes after the last character. For example, a 10-character number puts the
        // selection at index 10, so typing appends instead of inserting at the start.
        fax_num!!.setSelection(fax_num!!.text.toString().length)
    }
}
