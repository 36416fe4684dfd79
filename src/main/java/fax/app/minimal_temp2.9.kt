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
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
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
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

class minimal_temp2 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    lateinit var sp: SharedPreferences
    var logo: ImageView? = null
    var signature: ImageView? = null
    var logo_exist: Bitmap? = null
    var Save_Main_signature_h: String = ""
    var sign_exist: Bitmap? = null
    var to: EditText? = null
    var logo_ResetPath: String = ""
    var logo_MainlogoSave: String = ""
    var subject: EditText? = null
    var pages: TextView? = null
    var plus: TextView? = null
    var mainLinear: LinearLayout? = null
    var mTempCard: CardView? = null
    var radioButton1: CheckBox? = null
    var radioButton2: CheckBox? = null
    var radioButton3: CheckBox? = null
    var radioButton4: CheckBox? = null
    var pnu: PhoneNumberUtil? = null
    var number: String? = null
    var mStartNumber = 0
    var mStart = 0
    var mBefore = 0
    var mCount = 0
    var mAfter = 0
    var txterror: TextView? = null
    var txtPages: TextView? = null
    var SaveSign_h: String = ""
    var SaveSign_Later: String = ""
    var old_countrycode: String = ""
    var imgView: View? = null
    var ctx: Context? = null
    var text_count = 0
    var imgView1: View? = null
    var isToDropDown = false
    var requestListener: RequestListener? = null
    var bitmap: Bitmap? = null
    var adapter: CommonContactAdapter? = null
    var fax_num: AutoCompleteTextView? = null
    var sec = false
    var isValidNumber = false
    var view1: View? = null
    var txtfocus: TextView? = null

    inner class ContactablesLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        var query: String? = ""

        override fun onCreateLoader(arg0: Int, args: Bundle?): Loader<Cursor> {
            var uri: Uri
            query = args!!.getString("query")
            // Two arguments decide the query. An empty query, or the "serach_with_number" flag
            // (true when absent), loads every phone row; otherwise the platform filter URI matches
            // the text against names.
            if (query == "" || args.getBoolean("serach_with_number", true)) uri =
                Uri.withAppendedPath(Phone.CONTENT_URI, "") else uri = Uri.withAppendedPath(
                Phone.CONTENT_FILTER_URI,
                query
            )
            // Number filtering applies only when the query is non-empty and "serach_with_number"
            // is true. It is never set on the branch that uses the filter URI.
            val filterByNumber = !(query == "" || !args.getBoolean("serach_with_number", true))
            val SELECTION =
                if (!filterByNumber) Phone.HAS_PHONE_NUMBER + " = 1" else
                    "has_phone_number = 1 and REPLACE(REPLACE(REPLACE(REPLACE(data1, ' ', ''),'(', ''),')', ''),'-', '') like ?"
            val SELECTION_ARGS: Array<String>? =
                if (!filterByNumber) null else arrayOf(java.lang.String.format("%%%s%%", query))

            // With Phone.DISPLAY_NAME_PRIMARY resolving to "display_name", this gives
            // "display_name DESC, _id ASC": names sort in reverse, and ties keep row-id order.
            val SORT_ORDER =
                java.lang.String.format("%s DESC", Contacts.DISPLAY_NAME_PRIMARY) + ", " + Phone._ID + " ASC"
            // The index comments matter: onLoadFinished reads columns 1, 2 and 4 by position, so
            // reordering this array changes which fields fill each Contact.
            val projection = arrayOf(
                Phone._ID,  // 0
                Phone.PHOTO_THUMBNAIL_URI,  // 1
                Phone.DISPLAY_NAME,  // 2
                Phone.NUMBER,  // 3
                Phone.CONTACT_LAST_UPDATED_TIMESTAMP,
                Phone.LOOKUP_KEY
            )
            return CursorLoader(
                activity!!,
                uri,
                projection,
                SELECTION,
                SELECTION_ARGS,
                SORT_ORDER
            )
        }

        override fun onLoadFinished(arg0: Loader<Cursor>, cursor: Cursor?) {
            var contactsList: ArrayList<Contact>? = null
            if (cursor != null) {
                try {
                    // No contact matched and the field is not focused: offer only the recent numbers
                    if (cursor.count == 0 && !fax_num!!.isFocused) {
                        var map = HashMap<String, Contact>()
                        contactsList = ArrayList()
                        val recentss = getRecent()
                        // Recents are stored as one comma-separated string. Entries with a "num_"
                        // prefix are bare numbers; other entries are matched against contact keys.
                        val rec = recentss!!.split(",").toTypedArray()
                        // The list is walked from its last entry backwards, so the most recently
                        // appended entry is shown first.
                        var iii = rec.size - 1
                        while (iii >= 0) {
                            if (rec[iii].startsWith("num_")) {
                                val str = rec[iii].split("_").toTypedArray()
                                // Only the text between the first and second underscore is used
                                // and matched against the query. An entry of just "num_" has no
                                // index 1, and that throws.
                                if (str[1].contains(query!!)) {
                                    // The "RECENT" header is added once, before the first matching
                                    // entry, and only when at least one entry matches.
                                    if (contactsList.size == 0) {
                                        val cn = Contact()
                                        cn.HeaderText = "RECENT"
                                        contactsList.add(cn)
                                    }
                                    val cn = Contact()
                                    // A saved name for the number is preferred; otherwise the
                                    // number itself is shown as the name.
                                    if (Constant.number_recents.containsKey(str[1])) cn.ContactName =
                                        Constant.number_recents[str[1]] else cn.ContactName = str[1]
                                    cn.ContactNumber = str[1]
                                    contactsList.add(cn)
                                }
                            }
                            iii--
                        }
                    } else {
                        val mHashMap = HashMap<String, Contact>()
                        contactsList = ArrayList()
                        val random = Random()
                        if (cursor.moveToFirst()) {
                            do {
                                // The suffix is drawn from 0..100, so a second duplicate can reuse
                                // an earlier suffix and overwrite that entry.
                                val r = random.nextInt(101)
                                val cn = Contact()
                                // Column 4 is CONTACT_LAST_UPDATED_TIMESTAMP in the projection, so
                                // both ID and the map key are that timestamp, not Phone._ID.
                                cn.ID = cursor.getString(4)
                                cn.ContactName = cursor.getString(2)
                                // Phone.DATA1 is the same column as Phone.NUMBER, looked up by
                                // name instead of by position.
                                cn.ContactNumber = cursor.getString(cursor.getColumnIndex(Phone.DATA1))
                                cn.ContactImageUri = cursor.getString(1)
                                cn.TimeStamp =
                                    cursor.getString(cursor.getColumnIndex(Phone.CONTACT_LAST_UPDATED_TIMESTAMP))
                                // A repeated key gets a random suffix so the entry is kept
                                if (mHashMap.containsKey(cn.ID)) {
                                    mHashMap[cn.ID + "_" + r] = cn
                                } else mHashMap[cursor.getString(4)] = cn
                            } while (cursor.moveToNext())
                        }
                        val recents = getRecent()
                        val recent = recents!!.split(",").toTypedArray()
                        // Recent keys that match a loaded row are listed first, newest first. A
                        // contact listed here also appears again under "CONTACTS" below.
                        for (i in recent.indices.reversed()) {
                            if (mHashMap.containsKey(recent[i])) {
                                if (contactsList.size == 0) {
                                    val cn = Contact()
                                    cn.HeaderText = "RECENT"
                                    contactsList.add(cn)
                                }
                                contactsList.add(mHashMap[recent[i]]!!)
                            } else {
                                if (recent[i].startsWith("num_")) {
                                    val str = recent[i].split("_").toTypedArray()
                                    if (str[1].contains(query!!)) {
                                        if (contactsList.size == 0) {
                                            val cn = Contact()
                                            cn.HeaderText = "RECENT"
                                            contactsList.add(cn)
                                        }
                                        val cn = Contact()
                                        if (Constant.number_recents.containsKey(str[1])) cn.ContactName =
                                            Constant.number_recents[str[1]] else {
                                            cn.ContactName = str[1]
                                        }
                                        cn.ContactNumber = str[1]
                                        contactsList.add(cn)
                                    }
                                }
                            }
                        }
                        // HashMap.values has no defined order, so the "CONTACTS" section does not
                        // keep the SORT_ORDER ordering.
                        if (mHashMap.size > 0) {
                            val cn = Contact()
                            cn.HeaderText = "CONTACTS"
                            contactsList.add(cn)
                            val entry2 = mHashMap.values
                            val entry1 = ArrayList(entry2)
                            contactsList.addAll(entry1)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (contactsList != null) {
                    // Context falls back to getContext_activity() when the fragment has been
                    // detached from its activity.
                    ctx = if (activity != null) activity else getContext_activity()

                    fax_num!!.dropDownVerticalOffset = resources.getDimension(R.dimen._minus8sdp).toInt()
                    try {
                        adapter = CommonContactAdapter(
                            ctx!!,
                            R.layout.addressbook_row_new,
                            contactsList
                        )
                        fax_num!!.setAdapter(adapter)
                        adapter!!.notifyDataSetChanged()
                    } catch (e: java.lang.Exception) {
                        Utils.Loge("error", "" + e)
                    }
                }
            }
        }

        override fun onLoaderReset(arg0: Loader<Cursor>) {}
    }

    companion object {
        @JvmField
        var fragment: minimal_temp2? = null

        fun loadBitmapFromView(v: View?): Bitmap {
            // The view must already be laid out: a width or height of 0 makes createBitmap throw.
            val b = Bitmap.createBitmap(v!!.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(b)
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            return removeTransparency(b)
        }

        /**
         * RGB_565 has no alpha channel, so the view is drawn over white; transparent areas come
         * out white instead of black.
         */
        private fun removeTransparency(bitmapSave: Bitmap): Bitmap {
            val ConvertedBitmap = Bitmap.createBitmap(
                bitmapSave.width, bitmapSave.height,
                Bitmap.Config.RGB_565
            )
            val c = Canvas(ConvertedBitmap)
            c.drawColor(Color.WHITE)
            c.drawBitmap(bitmapSave, 0f, 0f, Paint())
            return ConvertedBitmap
        }

        @JvmStatic
        fun newInstance(): Fragment {
            fragment = minimal_temp2()
            return fragment as minimal_temp2
        }
    }
    inner class displaycountrylist : AsyncTask<String?, Void, Void>() {
        var dbAdapter: DBAdapter? = null
        override fun onPreExecute() {
            super.onPreExecute()
            dbAdapter = DBAdapter(activity)
            dbAdapter!!.open()
        }

        /**
         * Only the first string argument is parsed. Rows are inserted only when "status" is 1, and
         * a missing key stops the loop at that row with earlier rows kept.
         */
        override fun doInBackground(vararg response: String?): Void? {
            try {
                val jobj = JSONObject(response.get(0))
                if (jobj.getInt("status") == 1) {
                    val data = jobj.getJSONArray("data")
                    var i = 0
                    val size = data.length()
                    while (i < size) {
                        val jobj1 = data.getJSONObject(i)
                        val country_id = jobj1.getString("country_id")
                        // The stored prefix gets a leading "+", so a prefix of "44" is saved as
                        // "+44".
                        val country_prefix = "+" + jobj1.getString("country_prefix")
                        val country_name = jobj1.getString("country_name")
                        val country_abbreviation = jobj1.getString("country_abbreviation")
                        val unit_price = jobj1.getString("unit_price")
                        val national = ""
                        val sec_price = jobj1.getString("price")
                        dbAdapter!!.addCountry(
                            country_id, country_prefix,
                            country_name, country_abbreviation, unit_price, national, sec_price
                        )
                        i++
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // The database opened in onPreExecute is closed here on the UI thread, after every
            // insert has finished, and only then is outbound data requested.
            dbAdapter!!.close()
            dbAdapter = null
            getcountryoutboundata()
        }
    }
}
