package fax.app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.provider.ContactsContract
import android.text.Editable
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
import fax.app.databinding.MinimalLayout5Binding
import fax.app.function.CheckInternetConnection
import fax.app.function.CreateFunction
import java.util.ArrayList
import java.util.Locale

class minimal_temp5 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener,
    View.OnFocusChangeListener, TextView.OnEditorActionListener {
    var mStart = 0
    var mBefore = 0
    var mCount = 0
    var mAfter = 0
    var after = 0
    var mTempCard: CardView? = null
    var number: String? = null
    var linearSpace: LinearLayout? = null
    var imgView: View? = null
    var imgView1: View? = null
        private set
    var format = false
    var sec = false
        private set
    var text_count = 0
        private set
    var plus: TextView? = null
        private set
    var mainLinear: LinearLayout? = null
        private set
    var pages: TextView? = null
        private set
    var txterror: TextView? = null
        private set
    var txtPages: TextView? = null
    var txtfocus: TextView? = null
    var radioButton1: CheckBox? = null
        private set
    var radioButton2: CheckBox? = null
        private set
    var radioButton3: CheckBox? = null
        private set
    var radioButton4: CheckBox? = null
        private set
    var date: TextView? = null
    var mStartNumber = 0
    var isToDropDown = false
        private set
    var isDropSelected = false
    var logo_exist: Bitmap? = null
        private set
    var sign_exist: Bitmap? = null
        private set
    var callback_sign = 0
    var callback_logo = 0
    var callback_getcountrydb = 0
    var callback_countryimage = 0
    lateinit var activityMainBinding: MinimalLayout5Binding
    var cntrycode: ImageView? = null
    var to: EditText? = null
        private set
    var subject: EditText? = null
        private set
    var from: EditText? = null
    var comment: EditText? = null
    var fax_num: AutoCompleteTextView? = null
    var CX = 0
    var CY = 0
    var db: DBAdapter? = null
    var bitmap: Bitmap? = null
    var bmpImg: Bitmap? = null
    var signature: ImageView? = null
        private set
    var logo: ImageView? = null
        private set
    var commentTextWatcher: TextWatcher? = null
    var pnu: PhoneNumberUtil? = null
        private set
    var adapter: CommonContactAdapter? = null
    lateinit var imgContact: ImageView
    var SaveSign_h: String? = null
        private set
    var Save_Main_signature_h: String? = null
        private set
    var SaveSign_Later: String? = null
        private set
    var logo_MainlogoSave: String? = null
        private set
    var logo_ResetPath: String? = null
        private set
    var flag = false
    var have = false
    var old_countrycode: String? = null
        private set
    var cic: CheckInternetConnection? = null
    var requestListener: RequestListener? = null
    var ctx: Context? = null
    var `fun`: CreateFunction? = null
    var context_activity: Activity? = null
    private val TAG = ""
    private var contactModelArrayList: ArrayList<ContactModel>? = null
    private var noResultFound: AppCompatTextView? = null
    private var customAdapter: CustomContactAdapter? = null
    private var editsearch: AppCompatEditText? = null
    var countryArrayList: ArrayList<Country>? = null
    var isValidNumber = false
        private set
    var first = false
    var beforeNumber: String? = null
    var beforeString: String = ""
    var view1: View? = null
        private set
    private var listView: ListView? = null
    var countrycodelist: ArrayList<String>? = null
    var countrynamelist: ArrayList<String>? = null
    var imageText: String = ""





    fun showContactList() {
        val dialog = Dialog(requireActivity())
        dialog.setContentView(R.layout.custom_contact_list)
        editsearch = dialog.findViewById(R.id.search)
        noResultFound = dialog.findViewById(R.id.noResultFound)
        listView = dialog.findViewById<View>(R.id.listView) as ListView
        contactModelArrayList = arrayListOf<ContactModel>()
        // All phone rows come back sorted by display name, so a contact with several numbers gives
        // one list entry per number. The !! makes a null cursor throw here instead of later.
        val phones: Cursor = requireActivity().contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            null,
            null,
            null,
            "display_name ASC"
        )!!
        // Each row becomes one ContactModel, in cursor order. The click handler indexes this list
        // by position, so its order must match the adapter's rows.
        while (phones.moveToNext()) {
            val name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
            val phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
            val contactModel = ContactModel()
            contactModel.names = name!!
            contactModel.numbers = phoneNumber!!
            contactModelArrayList!!.add(contactModel)
        }
        phones.close()
        // The first state comes from the full list. An empty result shows only the no-result
        // label.
        if (contactModelArrayList!!.size > 0) {
            listView!!.visibility = View.VISIBLE
            noResultFound!!.visibility = View.GONE
        } else {
            listView!!.visibility = View.GONE
            noResultFound!!.visibility = View.VISIBLE
        }
        // The adapter gets the same list plus both views, so it can switch their visibility when
        // it filters.
        customAdapter = CustomContactAdapter(requireActivity(), contactModelArrayList as ArrayList<ContactModel>, listView, noResultFound)
        listView!!.adapter = customAdapter
        listView!!.onItemClickListener =
            AdapterView.OnItemClickListener { adapterView, view, i, l ->
                saveShowContact(false)
                isDropSelected = true
                dialog.dismiss()
                fax_num!!.setText(contactModelArrayList!![i].number)
                to!!.setText(contactModelArrayList!![i].name)
            }

        editsearch!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(arg0: Editable) {
                // The query is lowercased with the default locale before filtering. Each key press
                // refilters with the whole field text, not just the change.
                val text = editsearch!!.text.toString().lowercase(Locale.getDefault())
                customAdapter!!.filter(text)
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }
        })

        Log.e(TAG, "showContactList: ${getSp()!!.getBoolean(Constant.isDialogShown, false)}")
        // The dialog opens only while the stored isDialogShown flag is false. The flag is set to
        // true before show(), so a second call does nothing until a contact is picked and the flag
        // is cleared again.
        if (!getSp()!!.getBoolean(Constant.isDialogShown, false)){
            saveShowContact(true)
            dialog.show()
        }

    }

    fun saveShowContact(value: Boolean) {
        Log.e(TAG, "saveShowContact: $value")
        val editor = getSp()!!.edit()
        editor.putBoolean(Constant.isDialogShown, value)
        // commit() writes synchronously, so the getBoolean read in the next log line and in
        // showContactList sees the new value at once.
        editor.commit()
        Log.e(TAG, "saveShowContact: 541564 ${getSp()!!.getBoolean(Constant.isDialogShown, false)}")
    }

    val recent: String?
        get() {
            val sharedPreferences = requireActivity().getSharedPreferences("Recent", 0)
            // With no stored RecentID this returns an empty string, not null.
            return sharedPreferences.getString("RecentID", "")
        }


    /**
     * Moves focus to the fax number field and puts the caret after the existing text.
     */
    fun setNumberFocus(){
        fax_num!!.requestFocus()
        // The listener is attached after requestFocus(), so the focus gain from this call is not
        // delivered to this fragment, unless it was already the listener.
        fax_num!!.onFocusChangeListener = this@minimal_temp5
        // The selection index equals the text length, so the caret sits at the end. For "12345" it
        // is set to 5.
        fax_num!!.setSelection(fax_num!!.text.toString().length)
    }



    companion object {
        @JvmStatic
        fun newInstance(): Fragment {
            return minimal_temp5()
        }
    }
}
