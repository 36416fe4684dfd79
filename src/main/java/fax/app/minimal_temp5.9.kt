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
import android.widget.ListAdapter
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
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject

class minimal_temp5 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener,
    TextView.OnEditorActionListener {
    var  old_countrycode:String=""

    lateinit var sp: SharedPreferences
    lateinit  var SaveSign_Later:String
    lateinit  var SaveSign_h:String
    lateinit  var Save_Main_signature_h:String
    lateinit  var logo_ResetPath:String
    lateinit  var logo_MainlogoSave:String
    private var bitmap: Bitmap? = null
    var adapter: CommonContactAdapter? = null
    var ctx: Context? = null
    var number: String? = null
    var signature: ImageView? = null
    var logo:ImageView? = null
    var logo_exist:Bitmap?=null
    var sign_exist:Bitmap?=null
    var isToDropDown = true // Here true means to dropdown and false means to dropup
    var requestListener: RequestListener? = null

    var radioButton1: CheckBox? = null
    var radioButton2: CheckBox? = null
    var radioButton3: CheckBox? = null
    var radioButton4: CheckBox? = null

    var subject: EditText? = null

    var to: EditText? = null
    var plus: TextView? = null
    var txterror: TextView? = null
    var txtfocus: TextView? = null
    var txtPages: TextView? = null
    var pages: TextView? = null
    var linearSpace: LinearLayout? = null
    var mainLinear: LinearLayout? = null
    var isValidNumber:Boolean=false

    var fax_num: AutoCompleteTextView? = null

    var sec: Boolean = false


    var text_count = 0
    var mStart = 0
    var mBefore = 0
    var mCount = 0
    var mAfter = 0
    var mStartNumber = 0
    var mTempCard: CardView? = null
    var imgView1: View? = null

    var pnu:PhoneNumberUtil?=null
    var view1: View? = null

    companion object {

        @JvmField
        var  fragment: minimal_temp5? = null

        @JvmStatic
        fun newInstance(): Fragment {
            // The static field always holds the most recently created instance.
            fragment = minimal_temp5()

            return fragment as minimal_temp5
        }
        /**
         * The view must already have a nonzero width and height; Bitmap.createBitmap throws for a
         * zero dimension.
         */
        fun loadBitmapFromView(v: View?): Bitmap {
            val returnedBitmap = Bitmap.createBitmap(
                v!!.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888
            )
            // Bind a canvas to it
            val canvas =
                Canvas(returnedBitmap)
            // draw the view on the canvas
            v.layout(v.getLeft(), v.getTop(),v.getRight(),v.getBottom())
            v.draw(canvas)
            // return the bitmap on a white background
            return RemoveTransparentColor(returnedBitmap)
        }

        /**
         * RGB_565 has no alpha channel, so the source is drawn over white and transparent pixels
         * come out white, not black.
         */
        private fun RemoveTransparentColor(bitmapSave: Bitmap): Bitmap {
            val returnedBitmap = Bitmap.createBitmap(
                bitmapSave.width,
                bitmapSave.height, Bitmap.Config.RGB_565
            )
            // Bind a canvas to it
            val canvas =
                Canvas(returnedBitmap)

            canvas.drawColor(Color.WHITE)

            canvas.drawBitmap(bitmapSave, 0.toFloat(), 0.toFloat(), Paint())

            return returnedBitmap
        }


        fun getLineCount(text: String): Int {
            // The input is split on the pattern string and the number of pieces is returned; a
            // string with no match gives 1.
            return text.split("[\n|\r]").toTypedArray().size
        }
    }
    /**
     * The database is opened on the main thread in onPreExecute and closed in onPostExecute, so it
     * stays open for the whole background insert.
     */
    inner class displaycountrylist : AsyncTask<String, Void, Void>() {
        var dbAdapter: DBAdapter?=null

        override fun onPreExecute() {
            super.onPreExecute()
            dbAdapter = DBAdapter(activity)
            dbAdapter!!.open()

        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            dbAdapter!!.close()

            dbAdapter=null

            // The outbound country data is read only after the insert finishes and the database is
            // closed.
            getcountryoutboundata()
        }

        override fun doInBackground(vararg response: String): Void? {
            // Stores the country list from the response in the local database.
            try {
                val obj = JSONObject(response[0])
                val status = obj.getInt("status")
                // A status other than 1 stores nothing. A JSONException ends the loop early, and
                // rows inserted before it remain.
                if (status == 1) {
                    val array = obj.getJSONArray("data")
                    for (i in 0 until array.length()) {
                        val c = array.getJSONObject(i)
                        val countryId = c.getString("country_id")
                        val countryName = c.getString("country_name")
                        // The prefix is stored with a leading "+", so "44" is saved as "+44".
                        val countryprefix = c.getString("country_prefix")
                        val countryabbreviatio = c.getString("country_abbreviation")
                        // The "unit_price" field fills the outbound ID slot, "price" fills the
                        // unit price slot, and the outbound description is always empty.
                        val outboundid = c.getString("unit_price")
                        val outbounddesc=""

                        val unitPrice =c.getString("price")
                        dbAdapter!!.addCountry(countryId,
                            "+" + countryprefix,
                            countryName,
                            countryabbreviatio,
                            outboundid,outbounddesc,
                            unitPrice)


                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()

            }

            return null
        }
    }

    inner class ContactablesLoaderCallbacks : LoaderManager.LoaderCallbacks<Cursor> {
        var query: String? = ""
        override fun onCreateLoader(loaderIndex: Int, args: Bundle?): Loader<Cursor> {
            query = args!!.getString("query")
            val baseUri: Uri
            // The contacts filter URI is used only for a name search, when "serach_with_number" is
            // false; a number search, the default, queries every phone row and filters through the
            // selection below.
            baseUri = if (query != "" && (!args.getBoolean("serach_with_number", true))) Uri.withAppendedPath(
                ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                query
            ) else Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "")
            // Spaces, parentheses and dashes are stripped from the stored number before the LIKE
            // match, so a digit query finds formatted numbers: "(555) 123-4567" becomes
            // "5551234567", which matches "%1234%".
            val selection =
                if (query != "" && args.getBoolean("serach_with_number", true)) "has_phone_number = 1 and REPLACE(REPLACE(REPLACE(REPLACE(data1, ' ', ''),'(', ''),')', ''),'-', '') like ?" else "has_phone_number = 1"
            val selectionArgs: Array<String>? =
                if (query != "" && args.getBoolean("serach_with_number", true)) arrayOf("%" + query + "%") else null
            val projection =
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP,
                    ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
                )
            // Rows are sorted by display name descending, then by _ID ascending.
            val cursorLoader = CursorLoader(
                activity!!,
                baseUri,
                projection,
                selection,
                selectionArgs, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " DESC, " + ContactsContract.CommonDataKinds.Phone._ID + " ASC"
            )
            return cursorLoader
        }

        override fun onLoadFinished(arg0: Loader<Cursor>, cursor: Cursor?) {
            var allContacts: ArrayList<Contact>? = null
            if (cursor != null) {
                try {
                    // When the cursor is empty and the number field has no focus, only recent
                    // entries of the form "num_<number>" are listed, with no CONTACTS section.
                    if (cursor.getCount() == 0 && !fax_num!!.isFocused()) {
                        val contactsMap: HashMap<String, Contact> =
                            HashMap<String, Contact>()
                        allContacts = ArrayList()
                        val recents = getRecent()!!

                        val recentArray: List<String> = recents.split(",")
                        // Recents are read from the last comma-separated entry to the first, so
                        // the entry at the end of the stored string is shown first.
                        for (i in recentArray.size - 1 downTo 0) {
                            if (recentArray[i].startsWith("num_")) {
                                // Only the second segment after splitting on "_" is used as the
                                // number; for "num_5551234" that is "5551234".
                                val recentArr: List<String> = recentArray[i].split("_")

                                if (recentArr[1].contains(query!!)) {
                                    // The RECENT header row is added once, before the first
                                    // matching entry, so it never shows when nothing matches.
                                    if (allContacts.size == 0) {
                                        val contact = Contact()
                                        contact.HeaderText = "RECENT"
                                        allContacts.add(contact)
                                    }
                                    val contact = Contact()
                                    // A saved name for the number is shown if one exists;
                                    // otherwise the number itself is the display name.
                                    if ( Constant.number_recents.containsKey(recentArr.get(1)))
                                        contact.ContactName = Constant.number_recents.get(recentArr.get(1))
                                    else
                                        contact.ContactName = recentArr.get(1)
                                    contact.ContactNumber = recentArr.get(1)
                                    allContacts.add(contact)
                                }
                            }
                        }
                    } else {
                        val contactsMap: HashMap<String, Contact> =
                            HashMap<String, Contact>()
                        allContacts = ArrayList()
                        val random = Random()
                        if (cursor.moveToFirst()) {
                            do {
                                // Random suffix keeps duplicate keys from replacing earlier contacts
                                val check = random.nextInt(101)
                                val contact = Contact()
                                // Column 4 is CONTACT_LAST_UPDATED_TIMESTAMP in the projection,
                                // and that value serves as the contact ID and map key, so rows
                                // with equal timestamps share a key.
                                contact.ID = cursor.getString(4)
                                contact.ContactName = cursor.getString(2)
                                contact.ContactNumber =
                                    cursor.getString(
                                        cursor.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Phone.NUMBER
                                        )
                                    )
                                contact.ContactImageUri = cursor.getString(1)
                                contact.TimeStamp =
                                    cursor.getString(
                                        cursor.getColumnIndex(
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP
                                        )
                                    )
                                // The same column 4 value is the key whether it is read from
                                // contact.ID or again from the cursor.
                                if (contactsMap.containsKey(contact.ID)) {
                                    contactsMap.put(contact.ID + "_" + check, contact)
                                } else {
                                    val id = cursor.getString(4)
                                    contactsMap.put(id, contact)
                                }
                            } while (cursor!!.moveToNext())
                        }
                        val recents     = getRecent()!!

                        val recentArray: List<String> = recents.split(",")
                        for (i in recentArray.size - 1 downTo 0) {
                            // A recent entry that equals a contact key is listed under RECENT, and
                            // that contact stays in the map, so it is listed again under CONTACTS.
                            if (contactsMap.containsKey(recentArray.get(i))) {
                                if (allContacts.size == 0) {
                                    val contact = Contact()
                                    contact.HeaderText = "RECENT"
                                    allContacts.add(contact)
                                }
                                val contact = contactsMap.get(recentArray.get(i))
                                allContacts.add(contact!!)
                            } else if (recentArray.get(i).startsWith("num_")) {
                                val recentArr: List<String> = recentArray[i].split("_")

                                if (recentArr[1].contains(query!!)) {
                                    if (allContacts.size == 0) {
                                        val contact = Contact()
                                        contact.HeaderText = "RECENT"
                                        allContacts.add(contact)
                                    }
                                    val contact = Contact()
                                    if ( Constant.number_recents.containsKey(recentArr.get(1)))
                                        contact.ContactName = Constant.number_recents.get(recentArr.get(1))
                                    else
                                        contact.ContactName = recentArr.get(1)

                                    contact.ContactNumber = recentArr.get(1)
                                    allContacts.add(contact)
                                }
                            }
                        }
                        // The CONTACTS header is added only when at least one row was loaded; the
                        // rows follow in HashMap order, not in the loader's sort order.
                        if (contactsMap.size > 0) {
                            val contact = Contact()
                            contact.HeaderText = "CONTACTS"
                            allContacts.add(contact)
                            allContacts.addAll(contactsMap.values)
                        }
                    }
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
            // allContacts stays null when the cursor is null or an exception is thrown before it
            // is assigned; the existing adapter is then left in place.
            if (allContacts != null) {
                // The activity may already be detached when the load finishes, so a stored
                // activity context is used as a fallback.
                ctx = if (activity != null) activity else getContext_activity()
                fax_num!!.setDropDownVerticalOffset(resources.getDimension(R.dimen._minus8sdp).toInt())
                try {
                    adapter = CommonContactAdapter(ctx!!, R.layout.addressbook_row_new, allContacts)
                    fax_num!!.setAdapter(adapter as ListAdapter?)
                    adapter!!.notifyDataSetChanged()
                } catch (exception: Exception) {
                    Utils.Loge("error", "" + exception)
                }

            }

        }

        override fun onLoaderReset(cursorLoader: Loader<Cursor>) {}
    }

}
