package fax.app

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.google.i18n.phonenumbers.PhoneNumberUtil
import fax.app.Adapter.CommonContactAdapter
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.contacts.Contact
import fax.app.databases.DBAdapter
import java.util.ArrayList
import java.util.Random
import org.json.JSONException
import org.json.JSONObject

class minimal_temp6 : Fragment(), View.OnClickListener, TextWatcher,
    APITaskListener, View.OnTouchListener, View.OnFocusChangeListener,
    TextView.OnEditorActionListener {

    var fax_num: AutoCompleteTextView? = null
    var subject: EditText? = null
    var imgView: View? = null
    var imgView1: View? = null
    var view1: View? = null
    var linearSpace: LinearLayout? = null
     var mainLinear: RelativeLayout? = null
     lateinit var sp: SharedPreferences
     var requestListener: RequestListener? = null
    var mTempCard: CardView? = null
     var plus: TextView? = null
    var txtPages: TextView? = null
     var pages: TextView? = null
     var sec = false
     var to: EditText? = null
     var isToDropDown = false
     var isValidNumber = false
     var number: String? = ""
     var logo: ImageView? = null
    var radioButton1: CheckBox? = null
    var radioButton2: CheckBox? = null
    var radioButton3: CheckBox? = null
    var radioButton4: CheckBox? = null
    var signature: ImageView? = null
     var Save_Main_signature_h: String = ""
     var SaveSign_h: String = ""
     var SaveSign_Later: String = ""
     var logo_MainlogoSave: String = ""
     var logo_ResetPath: String = ""
     var sign_exist: Bitmap? = null
     var logo_exist: Bitmap? = null
     var text_count = 0
     var mStart: Int = 0
     var mBefore: Int = 0
     var mAfter: Int = 0
     var mCount: Int = 0
     var mStartNumber: Int = 0

     var txtfocus: TextView? = null
     var txterror: TextView? = null
     private var bitmap: Bitmap? = null
     var pnu: PhoneNumberUtil? = null
     var old_countrycode: String = ""
     var adapter: CommonContactAdapter? = null
     var ctx: Context? = null


    companion object {
        @JvmField
        var fragment: minimal_temp6? = null
        @JvmStatic
        fun newInstance(): Fragment {
            fragment = minimal_temp6()
            return fragment as Fragment
        }

        fun loadBitmapFromView(v: View?): Bitmap {
            // The view must already be measured; a zero width or height makes createBitmap throw.
            val b = Bitmap.createBitmap(v!!.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            return RemoveTransparentColor(b)
        }

        // Redraws the bitmap onto a white, opaque background
        private fun RemoveTransparentColor(bitmapSave: Bitmap): Bitmap {
            // RGB_565 has no alpha, so transparent pixels show the white fill drawn first; drawing
            // the bitmap before the fill would hide it.
            val cpy = Bitmap.createBitmap(bitmapSave.width, bitmapSave.height, Bitmap.Config.RGB_565)
            val c = Canvas(cpy)
            c.drawColor(Color.WHITE)
            c.drawBitmap(bitmapSave, 0f, 0f, Paint())
            return cpy
        }
    }


    inner class ContactablesLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        private var query: String? = ""
        override
        fun onCreateLoader(loaderIndex: Int, args: Bundle?): Loader<Cursor> {
            val uri: Uri

            query = args!!.getString("query")
            // With an empty query, or when searching by number, the whole phone table is read and
            // filtering happens in the selection; otherwise the provider's filter URI matches the
            // query against names.
            if (query == "" || args.getBoolean("serach_with_number", true)) {
                uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "")
            } else {
                uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, query)
            }
            var selectionArgs: Array<String>? = null
            // When searching by number, match the query against the number with spaces, brackets and dashes removed
            val where: String = if (query == "" || !args.getBoolean("serach_with_number", true)) {
                ContactsContract.Data.HAS_PHONE_NUMBER + " = 1"
            } else {
                // The query is wrapped in % wildcards so the stripped number only has to contain
                // it, e.g. query "5551" matches "(555) 123-4567" stripped to "5551234567"? No: it
                // matches "5551234567" only if "5551" appears, which it does.
                selectionArgs = arrayOf("%" + query + "%")
                ContactsContract.Data.HAS_PHONE_NUMBER + " = 1" + " and " +
                       "REPLACE(" + "REPLACE(" + "REPLACE(" + "REPLACE(" + ContactsContract.Data.DATA1 + ", ' ', ''),'(', ''),')', ''),'-', '') like ?"
            }
            val columns =
                arrayOf(ContactsContract.Data._ID, ContactsContract.Data.PHOTO_THUMBNAIL_URI, ContactsContract.Data.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP, ContactsContract.Data.LOOKUP_KEY)
            // Sorting is by display name descending, then row id ascending, so rows of one contact
            // keep a stable order.
            val sortOrder =
                ContactsContract.Data.DISPLAY_NAME + " DESC" + ", " + ContactsContract.Data._ID + " ASC"
            return CursorLoader(activity!!, uri, columns, where, selectionArgs, sortOrder)

        }

        override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
            var contacts: ArrayList<Any>? = null
            if (cursor != null) {
                try {
                    // The list is rebuilt when rows exist or the number field has focus; an
                    // unfocused field with no rows falls through to recent numbers only.
                    if (cursor.count != 0 || fax_num!!.isFocused) {
                        val contactsMap = HashMap<String, Any>()
                        contacts = ArrayList()


                        val rand  = Random();

                        if (cursor.moveToFirst()) {
                            do {
                                // The suffix is 0 to 100 inclusive; it only keeps a second row
                                // with the same key from overwriting the first, and two such rows
                                // can still draw the same suffix and collide.
                                val randomNum: Int = rand.nextInt((100 - 0) + 1)
                                val contact = Contact()
                                // The map key is column 4, the last-updated timestamp, not the row
                                // id, so contacts updated at the same moment share a key and rely
                                // on the random suffix.
                                contact.ID = cursor.getString(4)
                                contact.ContactName = cursor.getString(2)
                                contact.ContactNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                contact.ContactImageUri = cursor.getString(1)
                                contact.TimeStamp = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP))
                                if (contactsMap.containsKey(contact.ID)) {
                                    contactsMap[contact.ID + "_" + randomNum] = contact
                                } else {
                                    contactsMap[cursor.getString(4)] = contact
                                }

                            } while (cursor.moveToNext())
                        }

                        // Recent entries are comma separated and walked from the end, so the last
                        // saved entry is shown first.
                        val ids = recent!!.split(",").toTypedArray()
                        for (i in ids.indices.reversed()) {


                            if (contactsMap.containsKey(ids[i])) {
                                // The "RECENT" header is added only before the first recent match,
                                // and only when something matched.
                                if (contacts.size == 0) {
                                    val mContact = Contact()
                                    mContact.HeaderText = "RECENT"
                                    contacts.add(mContact)
                                }
                                contacts.add(
                                    contactsMap[ids[i]]!!
                                )
                            }else if(ids[i].startsWith("num_")){
                                // Entries of the form "num_<number>" hold a typed number; index 1
                                // is the part after the first underscore, and a number containing
                                // another underscore would be cut there.
                                val phnNumber = ids[i].split("_").toTypedArray()
                                // An empty query is contained in every string, so every saved
                                // number is listed when nothing has been typed.
                                if(phnNumber[1].contains(query!!)) {
                                    if (contacts.size == 0) {
                                        val mContact = Contact()
                                        mContact.HeaderText = "RECENT"
                                        contacts.add(mContact)
                                    }

                                    val contact = Contact()


                                    // A saved name for the number is used when known; otherwise
                                    // the number itself is shown as the name.
                                    if (Constant.number_recents.containsKey(phnNumber[1])) {
                                        contact.ContactName = Constant.number_recents.get(phnNumber[1])
                                    } else {
                                        contact.ContactName = phnNumber[1]
                                    }
                                    contact.ContactNumber = phnNumber[1]
                                    contacts.add(contact)
                                }
                            }
                        }
                        // All contact rows follow under "CONTACTS", including ones already listed
                        // as recent, so those appear twice; map order is not the cursor's sort
                        // order.
                        if (contactsMap.size > 0) {
                            val mContact = Contact()
                            mContact.HeaderText = "CONTACTS"
                            contacts.add(mContact)
                            contacts.addAll(contactsMap.values)
                        }
                    } else {
                        // No contacts found and the field is not focused: offer only recent numbers
                        contacts = ArrayList()
                        val ids = recent!!.split(",").toTypedArray()
                        for (i in ids.indices.reversed()) {
                            if (ids[i].startsWith("num_")) {
                                val phnNumber = ids[i].split("_").toTypedArray()
                                if (phnNumber[1].contains(query!!)) {
                                    if (contacts.size == 0) {
                                        val mContact = Contact()
                                        mContact.HeaderText = "RECENT"
                                        contacts.add(mContact)
                                    }

                                    val contact = Contact()

                                    if (Constant.number_recents.containsKey(phnNumber[1])) {
                                        contact.ContactName = Constant.number_recents.get(phnNumber[1])
                                    } else {
                                        contact.ContactName = phnNumber[1]
                                    }
                                    contact.ContactNumber = phnNumber[1]
                                    contacts.add(contact)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            if (contacts != null) {
                // The host activity may be gone once the load finishes, so a stored activity
                // context is used instead.
                ctx = if (activity != null) {
                    activity as Context?
                } else {
                    context_activity as Context?
                }

                // The dropdown is pulled up by a fixed dimension so it sits against the field.
                fax_num!!.dropDownVerticalOffset =
                    resources.getDimension(R.dimen._minus8sdp).toInt()
                try {
                    adapter = CommonContactAdapter(
                        ctx!!,
                        R.layout.addressbook_row_new,
                        contacts!!
                    )
                    fax_num!!.setAdapter(adapter)
                    adapter!!.notifyDataSetChanged()
                } catch (e: java.lang.Exception) {
                    Utils.Loge("error", "" + e)
                }
            }

        }

        fun setQuery(query: String?) {
            this.query = query
        }

        fun getQuery(): String? {
            return query
        }

        override fun onLoaderReset(cursorLoader: Loader<Cursor>) {}
    }

    inner class displaycountrylist : AsyncTask<String, Void, Void>() {
        var dbAdapter: DBAdapter? = null
        override fun onPreExecute() {
            super.onPreExecute()
            // The database is opened on the main thread before the background work and closed
            // after it, so doInBackground can write through the same adapter.
            dbAdapter = DBAdapter(activity)
            dbAdapter!!.open()
        }

        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            dbAdapter!!.close()
            dbAdapter = null

            // Runs only after all countries are stored and the database is closed.
            getcountryoutboundata()

        }
        override fun doInBackground(vararg response: String?): Void? {
            try {
                val root = JSONObject(response[0])
                // Rows are stored only when status is 1; any other status leaves the table
                // unchanged.
                if (root.getInt("status") == 1){
                    val list = root.getJSONArray("data")

                    for (i in 0 until list.length()) {
                        val `object` = list.getJSONObject(i)
                        val countryId = `object`.getString("country_id")
                        // The prefix is stored with a leading "+", e.g. "44" becomes "+44".
                        val countCode = "+" + `object`.getString("country_prefix")
                        val countryName = `object`.getString("country_name")
                        val countryCode = `object`.getString("country_abbreviation")
                        val standardPrice = `object`.getString("unit_price")
                        val customPrice = `object`.getString("price")
                        // The sixth argument is always an empty string here.
                        dbAdapter!!.addCountry(countryId, countCode, countryName, countryCode, standardPrice, "", customPrice)
                    }
                }


            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }
    }
}
