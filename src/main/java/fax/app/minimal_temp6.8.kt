package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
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
import android.widget.RelativeLayout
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
import fax.app.databinding.MinimalLayout6Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.Locale

class minimal_temp6 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener,TextView.OnEditorActionListener {

    var format: Boolean = false
    var imageText: String = ""
    var beforeString: String = ""
    var beforeNumber: String? = null
    var number: String? = null
    var text_count: Int = 0
    var mainLinear: RelativeLayout? = null
    var ctx: Context? = null
    var context_activity: Activity? = null
    var cic: CheckInternetConnection? = null
    var `fun`: CreateFunction? = null
    var linearSpace: LinearLayout? = null
    var txterror: TextView? = null
    var txtfocus: TextView? = null
    var pages: TextView? = null
    var txtPages: TextView? = null
    var comment: EditText? = null
    var commentTextWatcher: TextWatcher? = null
    var signature: ImageView? = null
    var logo: ImageView? = null
    var cntrycode: ImageView? = null
    var have = false
    var fax_num: AutoCompleteTextView? = null
    var db: DBAdapter? = null
    var from: EditText? = null
    var to: EditText? = null
    var subject: EditText? = null
    var radioButton1: CheckBox? = null
    var radioButton2: CheckBox? = null
    var radioButton3: CheckBox? = null
    var radioButton4: CheckBox? = null
    var sign_exist: Bitmap? = null
    var bmpImg: Bitmap? = null
    private var noResultFound: AppCompatTextView? = null
    private var editsearch: AppCompatEditText? = null
    private var listView: ListView? = null
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    private var customAdapter: CustomContactAdapter? = null
    private val TAG = ""
    var CX = 0
    var CY = 0
    lateinit var imgContact: ImageView
    var adapter: CommonContactAdapter? = null
    var plus: TextView? = null
    var logo_exist: Bitmap? = null
    var callback_sign = 0
    var callback_logo = 0
    var callback_getcountrydb = 0
    var callback_countryimage = 0
    var SaveSign_h: String? = null
    var Save_Main_signature_h: String? = null
    var SaveSign_Later: String? = null
    var logo_MainlogoSave: String? = null
    var logo_ResetPath: String? = null

    var countryArrayList: ArrayList<Country>? = null
    var countrycodelist: ArrayList<String>? = null
    var countrynamelist: ArrayList<String>? = null
    var pnu: PhoneNumberUtil? = null
    var requestListener: RequestListener? = null

    var isToDropDown = false
    var isDropSelected = false

    var flag = false


    var old_countrycode: String? = null
    var bitmap: Bitmap? = null
    var sec = false
    var date: TextView? = null
    var first = false




    var mAfter = 0
    var mBefore = 0
    var mCount = 0
    var mStart = 0
    var after = 0
    var mStartNumber=0


    var isValidNumber = false
    var imgView: View? = null
    var imgView1: View? = null
    var view1:View?=null
    var mTempCard:CardView?=null


    lateinit var activityMainBinding: MinimalLayout6Binding
    private val filter: InputFilter? = null


    fun showContactList() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.custom_contact_list)

        editsearch = dialog.findViewById<AppCompatEditText>(R.id.search)
        noResultFound = dialog.findViewById<AppCompatTextView>(R.id.noResultFound)
        listView = dialog.findViewById<View>(R.id.listView) as ListView
        contactModelArrayList = ArrayList()
        val phones: Cursor? = requireActivity()?.contentResolver?.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC"
        )
        // The query passes a null projection, so every phone row is read, sorted by display name
        // ascending; one contact with several numbers yields one entry per number.
        while (phones!!.moveToNext()) {
            val name =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            val phoneNumber =
                phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))


            val contactModel = ContactModel()
            // A row with a null name or number throws here and aborts the whole list build.
            contactModel.names = name!!
            contactModel.numbers = phoneNumber!!
            contactModelArrayList!!.add(contactModel)
        }
        // The cursor is closed only after the loop completes; an exception inside the loop leaves
        // it open.
        phones.close()
        // An empty contact list hides the list view and shows the no-result text instead.
        if (contactModelArrayList!!.size > 0) {
            listView!!.visibility = View.VISIBLE
            noResultFound!!.visibility = View.GONE
        } else {
            listView!!.visibility = View.GONE
            noResultFound!!.visibility = View.VISIBLE
        }
        customAdapter =
            requireActivity()?.let {
                CustomContactAdapter(
                    it,
                    contactModelArrayList!!,
                    listView,
                    noResultFound
                )
            }
        listView!!.adapter = customAdapter
        // The click position indexes the full contact list, not the filtered adapter view, so
        // after a search narrows the list the picked row may differ from the tapped one.
        listView!!.onItemClickListener = object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                // Clearing the stored flag before dismissing lets the dialog open again on the
                // next call.
                saveShowContact(false)
                // Set before the text changes below, so listeners on the number field can tell a
                // picked contact from typed input.
                isDropSelected = true
                dialog.dismiss()
                fax_num!!.setText(contactModelArrayList!![position].number)
                to!!.setText(contactModelArrayList!![position].name)
            }
        }
        editsearch!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun afterTextChanged(arg0: Editable) {
                // Search text is lowercased with the default locale before filtering, so matching
                // depends on the adapter comparing lowercased names too.
                val text: String = editsearch!!.text.toString().lowercase(Locale.getDefault())
                customAdapter!!.filter(text)
            }
        })
        Log.e(
            TAG,
            "showContactList: 112 " + sp!!.getBoolean(Constant.isDialogShown, false)
        )
        // The contact dialog is shown only while the stored flag is not set
        if (!sp!!.getBoolean(Constant.isDialogShown, false)) {
            saveShowContact(true)
            dialog.show()
        }
    }

    /**
     * Writes the dialog-shown flag synchronously with commit, so the value is on disk before the
     * next read in showContactList.
     */
    fun saveShowContact(value: Boolean) {
        Log.e(TAG, "saveShowContact: $value")
        val editor: SharedPreferences.Editor = sp!!.edit()
        editor.putBoolean(Constant.isDialogShown, value)
        editor.commit()
        Log.e(
            TAG,
            "saveShowContact: 1 " + sp!!.getBoolean(Constant.isDialogShown, false)
        )
    }


    /**
     * Returns an empty string when no recent ID has been saved; mode 0 opens the "Recent"
     * preferences file as private to the app.
     */
    fun getRecent(): String? {
        return requireActivity().getSharedPreferences("Recent", 0).getString("RecentID", "")
    }

    /**
     * Moves the caret to the end of the number so typing appends rather than inserts at the start.
     */
    fun setNumberFocus() {
        fax_num!!.requestFocus()
        fax_num!!.setOnFocusChangeListener(this)
        fax_num!!.setSelection(fax_num!!.text.toString().length)
    }

    /**
     * Treats large and extra-large screen size classes as tablets; the comparison works because
     * the masked size constants increase with screen size.
     */
    fun isTablet(): Boolean {
        return (resources.configuration.screenLayout and Configuration
            .SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Creates the fragment with no arguments; all state is set up after creation.
     */
    companion object {
        @kotlin.jvm.JvmStatic
        fun newInstance(): Fragment {
            return minimal_temp6()
        }
    }



}
