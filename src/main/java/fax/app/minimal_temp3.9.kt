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

// This file is one piece of the minimal_temp3 fragment. It holds the fields and their
// accessors, the companion helpers, the contact loader callbacks and the country list task.
// Members used here but declared in other pieces:
//   constructor minimal_temp3()
//   fun getcountryoutboundata()
//   val recent: String?
//   val context_activity: Activity?
class minimal_temp3 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {


    var view1: View? = null

    lateinit var sp: SharedPreferences
    var radioButton1: CheckBox? = null
    var radioButton2: CheckBox? = null
    var radioButton3: CheckBox? = null
    var radioButton4: CheckBox? = null

    var to: EditText? = null
    var fax_num: AutoCompleteTextView? = null
    var isToDropDown = false

    var subject: EditText? = null
    var subjectTextWatcher: TextWatcher? = null

    var pnu: PhoneNumberUtil? = null
    var isValidNumber: Boolean = false

     var mCount = 0
    var mBefore = 0
    var mAfter = 0
    var mStart = 0
    var text_count=0
    var adapter: CommonContactAdapter? = null
    var requestListener: RequestListener? = null
    var ctx: Context? = null
    var plus: TextView? = null
    var logo:ImageView?=null
    var signature:ImageView?=null
    var number: String? = null
     var old_countrycode = ""
    var pages: TextView? = null
    var txtPages: TextView? = null
    var txterror: TextView? = null

    var txtfocus: TextView? = null

    var mTempCard: CardView? = null
    var sec = false


    var bitmap: Bitmap? = null
    var logo_exist :Bitmap?=null
    var sign_exist:Bitmap?=null

    var mStartNumber: Int = 0

    var mainLinear: LinearLayout? = null

    var logo_MainlogoSave:String = ""
    var SaveSign_h   :String = ""
    var SaveSign_Later    :String = ""
    var Save_Main_signature_h    :String = ""
    var logo_ResetPath    :String = ""



    inner class displaycountrylist : AsyncTask<String, Void, Void>() {

        var dbAdapter: DBAdapter? = null

        /* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
        override fun onPreExecute() {
            super.onPreExecute()

            // The database is opened on the main thread before the background work and closed in
            // onPostExecute, so it stays open for all inserts.
            dbAdapter = DBAdapter(activity)
            dbAdapter!!.open()
        }

        override fun doInBackground(vararg response: String): Void? {
            try {
                val jsonObject = JSONObject(response[0])
                // Rows are written only when "status" is 1; any other status leaves the country
                // table unchanged.
                if (jsonObject.getInt("status") == 1) {
                    val jsonArray = jsonObject.getJSONArray("data")
                    var jsonObject1: JSONObject
                    var id: String
                    var country_code: String
                    var country_name: String
                    var country_abbreviation: String
                    var price: String
                    var unit_price: String
                    var fax_price: String
                    var i = 0
                    val l = jsonArray.length()
                    while (i < l) {
                        jsonObject1 = jsonArray.getJSONObject(i)
                        id = jsonObject1.getString("country_id")
                        // The stored code gains a leading "+", so a prefix of "44" is saved as
                        // "+44".
                        country_code = "+" + jsonObject1.getString("country_prefix")
                        country_name = jsonObject1.getString("country_name")
                        country_abbreviation = jsonObject1.getString("country_abbreviation")
                        unit_price = jsonObject1.getString("unit_price")
                        // fax_price is always stored empty; only unit_price and price come from
                        // the response.
                        fax_price = ""
                        price = jsonObject1.getString("price")

                        dbAdapter!!.addCountry(id, country_code, country_name, country_abbreviation, unit_price, fax_price, price)
                        i++
                    }
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return null
        }

        /* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            dbAdapter!!.close()
            dbAdapter = null
            // Runs after the inserts finish, so getcountryoutboundata sees the newly stored
            // countries.
            getcountryoutboundata()
        }
    }

    inner class ContactablesLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {

        var query: String? =""

        override fun onCreateLoader(loaderIndex: Int, args: Bundle?): Loader<Cursor> {
            val baseUri: Uri

            // The filter URI matches names and numbers through the provider's own lookup; it is
            // used only when "serach_with_number" is explicitly false, since the flag defaults to
            // true when absent.
            if (args!!.getString("query").also { query = it } != "" && !args.getBoolean("serach_with_number", true)) {

                baseUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, query)
            } else {
                baseUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "")
            }

            // When searching by number, spaces, parentheses and hyphens are stripped from the
            // stored number so a typed "5551234" matches "(555) 123-4".
            val selection: String = if (query != "" && args.getBoolean("serach_with_number", true)) {
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1" + " and REPLACE(REPLACE(REPLACE(REPLACE(data1, ' ', ''),'(', ''),')', ''),'-', '') like ?"

            } else {
                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = 1"
            }
            // The typed query is bound as an argument instead of being written into the SQL
            val selectionArgs: Array<String>? = if (query != "" && args.getBoolean("serach_with_number", true)) arrayOf("%" + query + "%") else null

            val cursorLoader = CursorLoader(activity!!, baseUri, arrayOf(ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY), selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " DESC, " + ContactsContract.CommonDataKinds.Phone._ID + " ASC")

            return cursorLoader
        }


        override fun onLoadFinished(cursorLoader: Loader<Cursor>, cursor: Cursor?) {
          var arrRecentContact: ArrayList<Contact>?=null
            try {
                if (cursor != null) {
                    // An empty result while the field lacks focus falls back to showing only
                    // matching "num_" recents, so the dropdown still offers recently used numbers.
                    if (cursor.count == 0 && !fax_num!!.isFocused) {
                        val contactObj = HashMap<String, Contact>()
                        arrRecentContact = java.util.ArrayList<Contact>()
                        // Recents are a comma-separated list, walked from the end so the last
                        // entry is shown first.
                        val recents = recent!!.split(",".toRegex()).toTypedArray()
                        for (i in recents.indices.reversed()) {
                            if (recents[i].startsWith("num_")) {
                                // A "num_" entry is split on underscores and only the second piece
                                // is used as the number, so "num_5551234" yields "5551234".
                                val selectedrecent = recents[i].split("_".toRegex()).toTypedArray()
                                if (selectedrecent[1].contains(query!!)) {
                                    // The "RECENT" header is added once, just before the first
                                    // matching entry, so an empty match set shows no header.
                                    if (arrRecentContact!!.size == 0) {
                                        val contact = Contact()
                                        contact.HeaderText = "RECENT"
                                        arrRecentContact.add(contact)
                                    }
                                    val contact = Contact()
                                    if (Constant.number_recents.containsKey(selectedrecent[1])) {
                                        contact.ContactName = Constant.number_recents[selectedrecent[1]]
                                    } else {
                                        contact.ContactName = selectedrecent[1]
                                    }
                                    contact.ContactNumber = selectedrecent[1]
                                    arrRecentContact.add(contact)
                                }
                            }
                        }
                    } else {
                        val hm = HashMap<String, Contact>()
                        arrRecentContact = java.util.ArrayList<Contact>()
                        val random = Random()
                        if (cursor.moveToFirst()) {
                            do {
                                // The value is drawn in 0..100; it only serves as a suffix to keep
                                // rows with a repeated key from overwriting each other.
                                val count_ran = random.nextInt(101)
                                val cas2 = Contact()

                                // Column 4 is CONTACT_LAST_UPDATED_TIMESTAMP in the projection, so
                                // rows are keyed by that timestamp rather than by _ID.
                                cas2.ID = cursor!!.getString(4)
                                cas2.ContactName = cursor!!.getString(2)
                                cas2.ContactNumber = cursor!!
                                        .getString(cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                                cas2.ContactImageUri = cursor!!.getString(1)


                                cas2.TimeStamp = cursor!!
                                        .getString(cursor!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP))

                                // A second row with the same key is stored as "key_<random>", e.g.
                                // "1700_42"; two such rows can still collide if they draw the same
                                // number.
                                if (hm.containsKey(cas2.ID)) {
                                    hm.put(cas2.ID + "_" + count_ran, cas2)
                                } else {
                                    hm.put(cursor.getString(4), cas2)
                                }
                            } while (cursor.moveToNext())
                        }
                        val recents = recent!!.split(",".toRegex()).toTypedArray()
                        for (i in recents.indices.reversed()) {
                            // A recent entry equal to a map key puts that contact under "RECENT"
                            // too; it stays in the map, so it is listed again under "CONTACTS".
                            if (hm.containsKey(recents[i])) {
                                if (arrRecentContact!!.size == 0) {
                                    val contact = Contact()
                                    contact.HeaderText = "RECENT"
                                    arrRecentContact.add(contact)
                                }
                                val contact = hm[recents[i]]
                                arrRecentContact.add(contact!!)
                            } else if (recents[i].startsWith("num_")) {
                                val selectedrecent = recents[i].split("_".toRegex()).toTypedArray()
                                if (selectedrecent[1].contains(query!!)) {
                                    if (arrRecentContact!!.size == 0) {
                                        val contact = Contact()
                                        contact.HeaderText = "RECENT"
                                        arrRecentContact.add(contact)
                                    }
                                    val contact = Contact()
                                    if (Constant.number_recents.containsKey(selectedrecent[1])) {
                                        contact.ContactName = Constant.number_recents[selectedrecent[1]]
                                    } else {
                                        contact.ContactName = selectedrecent[1]
                                    }
                                    contact.ContactNumber = selectedrecent[1]
                                    arrRecentContact.add(contact)
                                }
                            }
                        }
                        // HashMap values have no defined order, so the "CONTACTS" section does not
                        // keep the cursor's DISPLAY_NAME sort.
                        if (hm.size > 0) {
                            val contact = Contact()
                            contact.HeaderText = "CONTACTS"
                            arrRecentContact.add(contact)
                            arrRecentContact.addAll(hm.values)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Stays null when the cursor is null or parsing failed, and then the existing adapter
            // is left untouched.
            if (arrRecentContact!= null) {
                // Falls back to context_activity when the fragment is detached from its activity.
                ctx = if (activity != null)
                    activity
                else
                    context_activity
                fax_num!!.dropDownVerticalOffset =resources.getDimension(R.dimen._minus8sdp).toInt()
                try {
                    adapter = CommonContactAdapter(ctx!!, R.layout.addressbook_row_new, arrRecentContact)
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

    companion object {
        var fragment: minimal_temp3? = null


        @JvmStatic
        fun newInstance(): Fragment {
            // The new fragment is also kept in the static field, replacing any earlier instance.
            fragment = minimal_temp3()
            return fragment as minimal_temp3
        }
        fun loadBitmapFromView(v: View?): Bitmap {
            // Throws if v is null; a view not yet laid out has zero width or height and
            // createBitmap rejects that.
            val bitmap = Bitmap.createBitmap(v!!.width, v.height, Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)
            // Re-applying the current bounds makes the view draw at its existing size.
            v.layout(v.left, v.top, v.right, v.bottom)
            v.draw(c)
            return  RemoveTransparentColor(bitmap)
        }
        private fun RemoveTransparentColor(bitmapSave: Bitmap): Bitmap {
            // RGB_565 has no alpha, so transparent areas become the white drawn first instead of
            // black.
            val bitmap = Bitmap.createBitmap(bitmapSave.width, bitmapSave.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(bitmapSave, 0f, 0f, Paint())
            return bitmap
        }
        fun getLineCount(text: String): Int {

            // Splits on \n, \r and also '|', since the character class includes it; "\r\n" counts
            // as two breaks, so "a\r\nb" gives 3.
            val split_str = text.split("[\n|\r]".toRegex()).toTypedArray()
            return split_str.size

        }
    }






}
