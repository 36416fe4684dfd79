package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.provider.ContactsContract
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView.OnItemClickListener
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
import fax.app.databinding.MinimalLayout4Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.Locale

class minimal_temp4 : Fragment(), View.OnClickListener, TextView.OnEditorActionListener, TextWatcher, View.OnTouchListener, View.OnFocusChangeListener, APITaskListener {


    private var customAdapter: CustomContactAdapter? = null


    private var contactModelArrayList: ArrayList<ContactModel>? = null


    var isToDropDown = false
    var isDropSelected = false
    var from: EditText? = null
    lateinit var imgContact: ImageView
    private var editsearch: AppCompatEditText? = null
    var context_activity: Activity? = null
    var CX = 0
    var CY = 0
    var countryArrayList: ArrayList<Country>? = null

    lateinit var activityMainBinding: MinimalLayout4Binding
    var linearSpace: LinearLayout? = null
    var mTempCard: CardView? = null

    lateinit var imageText: String;

    var imgView1: View? = null
    var imgView: View? = null

    var adapter: CommonContactAdapter? = null
    var bitmap: Bitmap? = null
    var cic: CheckInternetConnection? = null
    var cntrycode: ImageView? = null
    var comment: EditText? = null
    var commentTextWatcher: TextWatcher? = null
    var db: DBAdapter? = null
    var fax_num: AutoCompleteTextView? = null
    var `fun`: CreateFunction? = null
    var number: String? = null
    var radioButton1: CheckBox? = null
    var radioButton2: CheckBox? = null
    var radioButton3: CheckBox? = null
    var radioButton4: CheckBox? = null
    var requestListener: RequestListener? = null
    var subject: EditText? = null
    var view1: View? = null
    private val TAG = "minimal_temp4"
    var callback_logo: Int = 0
    var callback_getcountrydb: Int = 0
    var old_countrycode: String? = null
    var first: Boolean = false

    fun showContactList() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.custom_contact_list)

        editsearch = dialog.findViewById(R.id.search)
        noResultFound = dialog.findViewById(R.id.noResultFound)
        listView = dialog.findViewById<View>(R.id.listView) as ListView

        contactModelArrayList = ArrayList()
        val phones = requireActivity().contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null,
            null,
            null,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
        )
        // The cursor is read in DISPLAY_NAME ascending order, so the list shows contacts
        // alphabetically; a contact with several numbers yields one row per number.
        while (phones!!.moveToNext()) {
            val name =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            val phoneNumber =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            val contactModel = ContactModel()
            // A row with a null name or number throws here, since both are forced non-null.
            contactModel.setNames(name!!)
            contactModel.setNumbers(phoneNumber!!)
            contactModelArrayList!!.add(contactModel)
        }
        // The cursor is closed only after the loop finishes; an exception inside the loop leaves
        // it open.
        phones.close()

        // The list and the no-result text are toggled so that exactly one of them is visible; an
        // empty phone book shows only the no-result text.
        if (contactModelArrayList!!.size > 0) {
            listView!!.visibility = View.VISIBLE
            noResultFound!!.visibility = View.GONE
        } else {
            listView!!.visibility = View.GONE
            noResultFound!!.visibility = View.VISIBLE
        }
        // The adapter is given the list view and no-result view so its filtering can switch the
        // same visibility that is set above.
        customAdapter = CustomContactAdapter(
            requireActivity(),
            contactModelArrayList!!,
            listView,
            noResultFound
        )
        listView!!.adapter = customAdapter

        listView!!.onItemClickListener =
            OnItemClickListener { adapterView, localView, position, id ->
                saveShowContact(false)
                isDropSelected = true
                dialog.dismiss()
                // The number and name are read by position from the full list, not from the
                // adapter, so after a search has filtered the rows, the position may point at a
                // different contact than the one tapped.
                fax_num!!.setText(contactModelArrayList!![position].number)
                to!!.setText(contactModelArrayList!![position].name)
            }
        editsearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }

            override fun onTextChanged(
                arg0: CharSequence,
                arg1: Int,
                arg2: Int,
                arg3: Int
            ) {
            }

            override fun afterTextChanged(arg0: Editable) {
                // The query is lowercased with the default locale before filtering.
                val text = editsearch!!.text.toString().lowercase(Locale.getDefault())
                customAdapter!!.filter(text)
            }
        })
        Log.e(TAG, "showContactList: " + sp!!.getBoolean(Constant.isDialogShown, false))
        // The dialog opens only while the stored flag is false; it is set to true just before
        // showing, so repeated calls do not stack dialogs until a selection clears it.
        if (!sp!!.getBoolean(Constant.isDialogShown, false)) {
            saveShowContact(true)
            dialog.show()
        }


    }

    /**
     * Stores whether the contact dialog is currently considered shown; this flag gates
     * showContactList.
     */
    fun saveShowContact(value: Boolean) {
        Log.e(TAG, "saveShowContact: $value")
        val editor = sp!!.edit()
        editor.putBoolean(Constant.isDialogShown, value)
        // commit writes synchronously, so the check in showContactList sees the new value at once.
        editor.commit()
        Log.e(TAG, "saveShowContact: 1464 " + sp!!.getBoolean(Constant.isDialogShown, false))
    }


    var txtfocus: TextView? = null
    var date: TextView? = null
    var ctx: Context? = null

    var ivFax: ImageView? = null
    var after: Int = 0
    var sec: Boolean = false
    var mainLinear: LinearLayout? = null

    var have: Boolean = false
    var logo: ImageView? = null
    var signature: ImageView? = null
    var logo_exist: Bitmap? = null
    var sign_exist: Bitmap? = null

    var to: EditText? = null
    private var listView: ListView? = null
    private var noResultFound: AppCompatTextView? = null

    var Save_Main_signature_h: String? = null
    var SaveSign_h: String? = null
    var SaveSign_Later: String? = null
    var bmpImg: Bitmap? = null
    var logo_MainlogoSave: String? = null
    var logo_ResetPath: String? = null
    var flag = false
    var format = false
    var isValidNumber: Boolean = false

    var mStart = 0
    var mBefore = 0
    var mCount = 0
    var mAfter = 0
    var beforeNumber: String? = null
    lateinit var beforeString: String
    var mStartNumber = 0
    lateinit var txterror: TextView;
    lateinit var pages: TextView;
    lateinit var plus: TextView;
    lateinit var txtPages: TextView;
    private val filter: InputFilter? = null

    var pnu: PhoneNumberUtil? = null
    var text_count: Int = 0
    var callback_sign: Int = 0

    var countrynamelist: ArrayList<String?>? = ArrayList()
    var countrycodelist: ArrayList<String?>? = ArrayList()
    var callback_countryimage: Int = 0


    /**
     * Focus is requested before the listener is attached, so this first focus gain does not reach
     * onFocusChange.
     */
    fun setNumberFocus() {
        fax_num!!.requestFocus()
        fax_num!!.onFocusChangeListener = this
        // Places the cursor after the last character of the current number.
        fax_num!!.setSelection(fax_num!!.text.toString().length)
    }

    /**
     * Reads the "RecentID" entry from the private "Recent" preferences; it is empty when nothing
     * is stored.
     */
    val recent: String?
        get() {
            val prefs =
                requireActivity().getSharedPreferences("Recent", Context.MODE_PRIVATE)
            return prefs.getString("RecentID", "")
        }


}
