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
import java.util.Random
import org.json.JSONException
import org.json.JSONObject

class minimal_temp4 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    var requestListener: RequestListener? = null
    var number: String? = null
    var to: EditText? = null
    var txterror: TextView? = null
    var isToDropDown = false

    var pnu: PhoneNumberUtil? = null
    var isValidNumber: Boolean = false
    var fax_num: AutoCompleteTextView? = null
    var adapter: CommonContactAdapter? = null
    var txtfocus: TextView? = null
    var ctx: Context? = null
    var plus: TextView? = null
    var sec: Boolean = false
    var txtPages : TextView? = null
    var pages : TextView? = null

    var bitmap: Bitmap? = null
    var ivFax: ImageView? = null
    var linearSpace: LinearLayout? = null
    var logo: ImageView? = null
    var logo_exist: Bitmap? = null
    var mAfter: Int = 0
    var mBefore: Int = 0
    var mCount: Int = 0
    var mStart: Int = 0
    var mStartNumber: Int = 0
    var mTempCard: CardView? = null
    var mainLinear: LinearLayout? = null
    var radioButton1: CheckBox? = null
    var radioButton2: CheckBox? = null
    var radioButton3: CheckBox? = null
    var radioButton4: CheckBox? = null
    var sign_exist: Bitmap? = null
    var signature: ImageView? = null
    lateinit var sp: SharedPreferences
    var subject: EditText? = null
    var text_count: Int = 0
    var view1: View? = null
    var SaveSign_h: String = ""
    var Save_Main_signature_h: String = ""
    var SaveSign_Later: String = ""
    var logo_MainlogoSave: String = ""
    var logo_ResetPath: String = ""
    var old_countrycode: String = ""

    companion object {
        @JvmField
        var fragment: minimal_temp4? = null
        @JvmStatic
        fun newInstance(): Fragment? {
            fragment = minimal_temp4()
            return fragment
        }

        fun loadBitmapFromView(v: View?): Bitmap {
            // The bitmap takes the view's current measured size, so the view must already be laid
            // out; a width or height of 0 makes Bitmap.createBitmap throw.
            val b = Bitmap.createBitmap(v!!.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            // Re-applying the view's own bounds lets it draw at its current position without
            // changing its size before it is captured.
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            return RemoveTransparentColor(b)
        }

        // Draws the bitmap onto a white background so transparent pixels become white
        private fun RemoveTransparentColor(bitmap_save: Bitmap): Bitmap {
            // RGB_565 has no alpha channel, so the white fill drawn first is what shows through
            // every transparent pixel of the source.
            val bitmap = Bitmap.createBitmap(bitmap_save.width, bitmap_save.height, Bitmap.Config.RGB_565)
            val c = Canvas(bitmap)
            c.drawColor(Color.WHITE)
            c.drawBitmap(bitmap_save, 0f, 0f, Paint())
            return bitmap
        }

        fun getLineCount(text: String): Int {
            // Each \n, \r or | character splits the text, so "a\r\nb" counts as 3 lines and an
            // empty string counts as 1.
            return text.split("[\n|\r]".toRegex()).toTypedArray().size
        }


    }
    inner class displaycountrylist : AsyncTask<String, Void, Void>() {
        var dbAdapter: DBAdapter? = null
        override fun onPreExecute() {
            super.onPreExecute()
            // The adapter is opened on the main thread before doInBackground runs and closed in
            // onPostExecute, so every addCountry call falls between open and close.
            dbAdapter = DBAdapter(activity)
            dbAdapter!!.open()
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            dbAdapter!!.close()
            dbAdapter = null
            getcountryoutboundata()
        }

        override fun doInBackground(vararg response: String): Void? {

            try {
                val `object` = JSONObject(response[0])

                // Any status other than 1 adds no rows, but getcountryoutboundata still runs
                // afterwards.
                if (`object`.getInt("status") == 1) {
                    val data = `object`.getJSONArray("data")

                    for (i in 0 until data.length()) {
                        val json = data.getJSONObject(i)

                        val ID = json.getString("country_id")
                        // The stored prefix always carries a leading "+", e.g. a country_prefix of
                        // 44 is stored as "+44".
                        val extention = "+" + json.getString("country_prefix")
                        val countryname = json.getString("country_name")
                        val country = json.getString("country_abbreviation")
                        val price = json.getString("unit_price")
                        // This column is always written as an empty string.
                        val price_withoutpreview = ""
                        val minimumprice = json.getString("price")
                        dbAdapter!!.addCountry(
                            ID,
                            extention,
                            countryname,
                            country,
                            price,
                            price_withoutpreview,
                            minimumprice
                        )

                    }
                }
            } catch (e: JSONException) {
                // A bad entry stops the loop there; rows added before it stay in the database.
                e.printStackTrace()
            }

            return null
        }
    }

    inner class ContactablesLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        var query: String? = ""

        override fun onCreateLoader(loaderIndex: Int, args: Bundle?): Loader<Cursor> {

            // args must be non-null, and it must hold "query" for the filters below to apply.
            query = args!!.getString("query")
            val baseUri: Uri
            // The provider's name filter is used only for a non-empty query when
            // serach_with_number is false; the flag defaults to true when absent.
            if (query != "" && !(args.getBoolean("serach_with_number", true))) {
                baseUri = Uri.withAppendedPath(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                    query
                )
            } else {
                baseUri = Uri.withAppendedPath(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ""
                )
            }

            val selection: String
            var selectionArgs: Array<String>? = null

            if (query != "" && (args.getBoolean("serach_with_number", true))) {
                // Matches the number with spaces, brackets and dashes stripped
                selection = "has_phone_number = 1 and " + "REPLACE(REPLACE(REPLACE(REPLACE(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", ' ', ''),'(', ''),')', ''),'-', '') like ?"
                // The query is bound as a parameter inside % wildcards, so it matches anywhere in
                // the stripped number, e.g. "5551" matches "(555) 123-4567".
                selectionArgs = arrayOf("%" + query + "%")
            } else {
                selection = "has_phone_number = 1"
            }

            // The numbers in the trailing comments are the cursor column positions that
            // onLoadFinished reads with getString(1), (2) and (4).
            val select = arrayOf(
                ContactsContract.CommonDataKinds.Phone._ID, //0
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,//1
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,//2
                ContactsContract.CommonDataKinds.Phone.NUMBER,//3
                ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP,//4
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY//5
            )

            return CursorLoader(
                activity!!,
                baseUri,
                select,
                selection,
                selectionArgs,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " DESC, " + ContactsContract.Contacts._ID + " ASC"
            )

        }

        override fun onLoadFinished(arg0: Loader<Cursor>, cursor: Cursor?) {

            var contact: Contact
            var numbers_lists: ArrayList<Contact>? = null

            if (cursor != null) {
                try {
                    // An empty cursor while the field is not focused shows only the typed numbers
                    // from the recents list that contain the query.
                    if (cursor.count == 0 && !fax_num!!.isFocused()) {
                        val contact_id: HashMap<String, Contact> = HashMap<String, Contact>()
                        numbers_lists = ArrayList<Contact>()
                        // recent is a comma-separated list; entries starting with "num_" hold a
                        // number after the first underscore, others are matched against the keys
                        // of contact_id.
                        val Recentlist: Array<String> = recent!!.split(",".toRegex()).toTypedArray()
                        // The list is walked from the end, so later entries appear first in the
                        // dropdown.
                        for (i in Recentlist.size - 1 downTo 0) {
                            if (Recentlist[i].startsWith("num_")) {//for numbers only
                                val contactNumber = Recentlist[i].split("_".toRegex()).toTypedArray()

                                if (contactNumber[1].contains(query!!)) {

                                    // The "RECENT" header is added once, just before the first
                                    // matching entry.
                                    if (numbers_lists.size == 0) {
                                        contact = Contact()
                                        contact.HeaderText = "RECENT"
                                        numbers_lists.add(contact)
                                    }

                                    contact = Contact()

                                    // A saved name for the number is shown when
                                    // Constant.number_recents has one; otherwise the number itself
                                    // is the label.
                                    if (Constant.number_recents.containsKey(contactNumber[1])) {
                                        contact.ContactName =
                                            Constant.number_recents[contactNumber[1]]
                                    } else {
                                        contact.ContactName = contactNumber[1]
                                    }
                                    contact.ContactNumber = contactNumber[1]

                                    numbers_lists.add(contact)
                                }
                            }
                        }
                    } else {

                        val contact_id: HashMap<String, Contact> = HashMap<String, Contact>()
                        numbers_lists = ArrayList<Contact>()

                        val rande: Random = Random()

                        if (cursor.moveToFirst()) {
                            do {

                                // rand is in the range 0 to 100 and is used only for the key
                                // suffix of a repeated ID.
                                val rand: Int = rande.nextInt(101)
                                contact = Contact()
                                // ID and the contact_id key both come from column 4,
                                // CONTACT_LAST_UPDATED_TIMESTAMP, not from _ID.
                                contact.ID = cursor.getString(4)
                                contact.ContactName = cursor.getString(2)
                                contact.ContactNumber =
                                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                                contact.ContactImageUri = cursor.getString(1)

                                contact.TimeStamp =
                                    cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP))

                                // Duplicate IDs get a random suffix so they are not overwritten
                                if (contact_id.containsKey(contact.ID)) {
                                    contact_id.put(contact.ID + "_" + rand, contact)
                                } else {
                                    contact_id.put(cursor.getString(4), contact)
                                }

                            } while (cursor.moveToNext());
                        }

                        val Recentlist: Array<String> = recent!!.split(",".toRegex()).toTypedArray()
                        for (i in Recentlist.size - 1 downTo 0) {
                            // A recent entry that equals a key in contact_id shows that contact
                            // under "RECENT"; it also stays in the "CONTACTS" section below.
                            if (contact_id.containsKey(Recentlist[i])) {//for recents with contacts
                                if (numbers_lists.size == 0) {
                                    contact = Contact()
                                    contact.HeaderText = "RECENT"
                                    numbers_lists.add(contact)
                                }

                                contact = contact_id[Recentlist[i]]!!
                                numbers_lists.add(contact)
                            } else {
                                if (Recentlist[i].startsWith("num_")) {//for numbers only
                                    val contactNumber =
                                        Recentlist[i].split("_".toRegex()).toTypedArray()

                                    if (contactNumber[1].contains(query!!)) {

                                        if (numbers_lists.size == 0) {
                                            contact = Contact()
                                            contact.HeaderText = "RECENT"
                                            numbers_lists.add(contact)
                                        }

                                        contact = Contact()

                                        if (Constant.number_recents.containsKey(contactNumber[1])) {
                                            contact.ContactName =
                                                Constant.number_recents[contactNumber[1]]
                                        } else {
                                            contact.ContactName = contactNumber[1]
                                        }
                                        contact.ContactNumber = contactNumber[1]

                                        numbers_lists.add(contact)
                                    }
                                }
                            }
                        }

                        // The contacts section follows HashMap iteration order, so the
                        // DISPLAY_NAME sort from the loader is not kept here.
                        if (contact_id.size > 0) {
                            contact = Contact()
                            contact.HeaderText = "CONTACTS"
                            numbers_lists.add(contact)
                            numbers_lists.addAll(contact_id.values)
                        }
                    }

                } catch (e: Exception) {
                    // An exception part way through leaves numbers_lists with whatever was added
                    // so far, and that partial list is still shown.
                    e.printStackTrace()
                }
            }

            // numbers_lists is null only when the cursor was null; then the dropdown keeps its
            // previous adapter.
            if (numbers_lists != null) {

                // When the fragment is detached, activity is null and context_activity is used
                // instead.
                ctx = if (activity != null) activity else context_activity
                fax_num!!.dropDownVerticalOffset =
                    resources.getDimension(R.dimen._minus8sdp).toInt()

                try {
                    adapter = CommonContactAdapter(ctx!!, R.layout.addressbook_row_new, numbers_lists)
                    fax_num!!.setAdapter(adapter)
                    adapter!!.notifyDataSetChanged()

                } catch (e: Exception) {
                    Utils.Loge("error", "" + e)
                }

            }
        }

        override fun onLoaderReset(cursorLoader: Loader<Cursor>) {

        }

    }

}
