/*
 * Shows a searchable, alphabetically sectioned list of countries and dialling codes read from the
 * local database, and returns the picked country to the calling activity. If the database has no
 * rows yet, it posts an encrypted request to the price list endpoint, shows a progress dialog, and
 * waits for onTaskComplete. onTaskComplete decrypts the reply and hands it to a background task
 * that inserts every country, then calls getdata. getdata rebuilds both lists and the adapter. A
 * tap on a row writes name, code and id into Constant, sets the result intent and finishes.
 */
package fax.app

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import fax.app.Classes.Country
import fax.app.Utils.Utils
import fax.app.alphabetic_list.PinnedHeaderListView
import fax.app.alphabetic_list.SearchablePinnedHeaderListViewAdapter
import fax.app.alphabetic_list.StringArrayAlphabetIndexer
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.databases.DBAdapter
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Locale
import java.util.regex.Pattern
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the listener for both the network callback and the search box, so every query change
 * flows through onQueryTextChange into the adapter's filter.
 */
class Outbound_country_list_new : AppCompatActivity(), APITaskListener, SearchView.OnQueryTextListener {

    var requestListener: RequestListener? = null


    var searchEditText: EditText? = null

    lateinit var searchView1: SearchView

    private var mListView: PinnedHeaderListView? = null
    private var mInflater: LayoutInflater? = null
    /**
     * Holds every row from countryDataNew as name and code, and backs the adapter when the query
     * is empty or not digits only; getdata replaces it with a new list on each load.
     */
    var countryArrayList: ArrayList<Country>? = ArrayList<Country>()

    var toolbar: Toolbar? = null

    lateinit var txtTitle: TextView

    var empty_view: TextView? = null
    private var mAdapter: ContactsAdapter? = null
    /**
     * Holds the rows from countryDataNew_search, which the adapter switches to while the query is
     * made only of digits.
     */
    var countryArrayList_search = ArrayList<Country>()
    var db: DBAdapter? = null
    var dialog: ProgressDialog? = null
    var number: String? = null
    var tempcountryname = ArrayList<Country>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        this.mInflater = LayoutInflater.from(this)

        setContentView(R.layout.activity_outbound_country_list_new)

        toolbar = findViewById(R.id.toolbarCountry)
        txtTitle = findViewById(R.id.txtTitle)
        txtTitle.text = resources.getString(R.string.coutrylist)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white)


        searchView1 = findViewById(R.id.searchView1)
        searchView1.queryHint = resources.getString(R.string.search_country)

        searchEditText = searchView1.findViewById<View>(R.id.search_src_text) as EditText
        searchEditText!!.setTextColor(Color.WHITE)
        searchEditText!!.setHintTextColor(resources.getColor(R.color.nav_color))


        requestListener = RequestListener(this@Outbound_country_list_new)

        // While the search field has focus the title is cleared. On losing focus it comes back
        // only if the view is iconified, or on the first loss with an empty query; that first loss
        // sets Constant.isbackpressed, so a later loss with an empty query clears it again.
        searchView1.setOnQueryTextFocusChangeListener(View.OnFocusChangeListener { view, hasfocus ->
            txtTitle.text = (resources.getString(R.string.coutrylist))
            if (hasfocus) {
                txtTitle.text = ("")
            } else {
                if (searchView1.isIconified) {
                    txtTitle.text = (resources.getString(R.string.coutrylist))
                } else if (searchEditText!!.text.toString().equals("", ignoreCase = true)) {
                    if (!Constant.isbackpressed) {
                        Constant.isbackpressed = true
                        txtTitle.text = (resources.getString(R.string.coutrylist))
                    } else {
                        txtTitle.text = ("")
                    }
                } else {
                    txtTitle.text = ("")
                }
            }
        })

        searchView1.setOnQueryTextListener(this)

        // Resetting the flag here lets the next empty-query focus loss restore the title again;
        // returning false keeps SearchView's own close behaviour.
        searchView1.setOnCloseListener(SearchView.OnCloseListener {
            Constant.isbackpressed = false
            txtTitle.text = resources.getString(R.string.coutrylist)
            false
        })
        init()
    }

    /**
     * The row count of countryDataNew_search decides the path: any rows load straight from the
     * database, and zero rows start a server request whose reply arrives in onTaskComplete. A null
     * cursor takes neither path, so the list stays unbound.
     */
    private fun init() {
        db = DBAdapter(this)
        db!!.open()
        val outCountryList = db!!.countryDataNew_search
        if (outCountryList != null) {
            if (outCountryList.count > 0) {
                getdata()
            } else {
                dialog = ProgressDialog(this)
                dialog!!.setMessage(resources.getString(R.string.loading_progress))
                dialog!!.show()
                val map = HashMap<String, String>()
                map["package_list"] = "0"

                Utils.Log("outbound/price_list", "Params", "$map")

                val jsonObj_param = JSONObject(map as Map<*, *>)
                try {
                    // The JSON parameters are encrypted with Utils.aes256Encryption, then
                    // URL-encoded, and sent as the single form field "data"; onTaskComplete
                    // reverses this on the reply.
                    val param = URLEncoder.encode(Utils.aes256Encryption(jsonObj_param.toString()), "utf-8")
                    val mypostParam = HashMap<String, String>()
                    mypostParam["data"] = param

                    Utils.Log("outbound/price_list", "Params", "$mypostParam")

                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        "https://www.service.example/live/api_v3/outbound/price_list",
                        mypostParam,
                        112
                    )
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        // On the database path getdata has already replaced countryArrayList, so this copies the
        // loaded rows; on the request path it copies the still-empty list created with the field.
        tempcountryname.addAll(countryArrayList!!) // add all data
        db!!.close()
    }

    /**
     * Reads column 0 as the country name and column 1 as the code from both queries into fresh
     * lists, closes the cursors and the database, then binds a new adapter through filldata. Any
     * adapter bound earlier keeps the old list objects.
     */
    fun getdata() {
        countryArrayList = ArrayList<Country>()
        countryArrayList_search = ArrayList<Country>()
        db = DBAdapter(this)
        db!!.open()
        val outCountryList = db!!.countryDataNew
        if (outCountryList.moveToFirst()) {
            do {
                val country = Country()

                country.countryname = outCountryList.getString(0)
                country.code = outCountryList.getString(1)
                countryArrayList!!.add(country)
            } while (outCountryList.moveToNext())
        }
        outCountryList.close()

        val outCountryListsearch = db!!.countryDataNew_search
        if (outCountryListsearch != null) {
            if (outCountryListsearch.moveToFirst()) {
                do {
                    val country = Country()

                    country.countryname = outCountryListsearch.getString(0)
                    country.code = outCountryListsearch.getString(1)
                    countryArrayList_search.add(country)
                } while (outCountryListsearch.moveToNext())
            }
            outCountryListsearch.close()
        }

        db!!.close()

        filldata()
    }

    /**
     * Each call creates a new ContactsAdapter over countryArrayList and attaches it to the list.
     * The adapter is also the scroll listener, so the pinned section header can follow the scroll
     * position.
     */
    private fun filldata() {
        mListView = findViewById(android.R.id.list)
        mAdapter = ContactsAdapter(countryArrayList)

        val headerBackgroundColor = resources.getColor(R.color.white)

        mAdapter!!.setPinnedHeaderBackgroundColor(headerBackgroundColor)
        mAdapter!!.setPinnedHeaderTextColor(resources.getColor(R.color.white))


        mListView!!.setPinnedHeaderView(mInflater!!.inflate(R.layout.pinned_header_listview_side_header, mListView, false))
        mListView!!.setAdapter(mAdapter)
        mListView!!.setOnScrollListener(mAdapter)
        mListView!!.setEnableHeaderTransparencyChanges(false)


    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * The reply is JSON whose "data" string is URL-decoded and then decrypted. If parsing or
     * decoding throws, result keeps the last value reached, which can be the raw response, and it
     * still goes to the background task when it is not empty.
     */
    override fun onTaskComplete(response: String, int_task_type: Int) {

        Utils.Log("outbound/price_list", "Response", "$response")

        var result = response
        try {
            val jsonObj = JSONObject(result.trim { it <= ' ' })
            val reponse_data = jsonObj.getString("data")
            result = URLDecoder.decode(reponse_data, "utf-8")
            try {
                result = Utils.aes256Decription(result)


            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        // A non-empty result is parsed and stored off the main thread, and that task dismisses the
        // dialog when done; otherwise the dialog is closed here so it does not stay on screen.
        if (StringUtils.isNotEmpty(result)) {
            Utils.Loge("Outbound_country", "Outbound_country$result")
            displaycountrylist().execute(result)


        } else {
            if (dialog != null && dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    /**
     * A query made only of digits, such as "44", switches the adapter to countryArrayList_search
     * before filtering by code. An empty query restores the full list. Other text, such as "+44"
     * or "ger", keeps whichever list is current and only filters it. Returning true marks the
     * change as handled.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        if (Pattern.matches("[0-9]+", newText)) {
            if (newText.trim { it <= ' ' }.isEmpty()) {
                mAdapter?.setData(countryArrayList)
                mAdapter?.notifyDataSetChanged()
            } else {
                mAdapter?.setData(countryArrayList_search)
                mAdapter?.notifyDataSetChanged()
            }
            performSearch(newText)
        } else {
            if (newText.trim { it <= ' ' }.isEmpty()) {
                if (mAdapter != null && countryArrayList != null) {
                    mAdapter!!.setData(countryArrayList)
                    mAdapter!!.notifyDataSetChanged()
                }

            }
            performSearch(newText)
        }
        return true
    }


    /**
     * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {

        var c_flag: ImageView? = null
        var c_name: TextView? = null
        var c_code: TextView? = null
        var headerView: TextView? = null
        var ll: LinearLayout? = null

    }

    /**
     * Builds its alphabet sections from the country names in list order, and filters through
     * doFilter against getOriginalList.
     */
    private inner class ContactsAdapter(contacts: ArrayList<Country>?) : SearchablePinnedHeaderListViewAdapter<Country>() {
        private var mContacts: ArrayList<Country>? = null

        init {
            setData(contacts)
        }

        override fun getSectionTitle(sectionIndex: Int): CharSequence {
            // The indexer's sections are cast to AlphaBetSection, and the section name is used as
            // the header text.
            return (sections[sectionIndex] as StringArrayAlphabetIndexer.AlphaBetSection).name.toString()

        }

        /**
         * Binds the name and code, loads the flag asset, wires the click, and binds the section
         * header for the row.
         */
        override fun getView(position: Int, convertView_: View?, parent: ViewGroup): View {
            var convertView = convertView_
            val am = parent.context.assets
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                convertView = mInflater!!.inflate(R.layout.listview_item, parent, false)
                holder.ll = convertView!!.findViewById(R.id.flag_layout)
                holder.c_flag = convertView.findViewById(R.id.listview_item__friendPhotoImageView)
                holder.c_name = convertView.findViewById(R.id.listview_item__friendNameTextView)
                holder.c_code = convertView.findViewById(R.id.listview_item_countrycode)

                holder.headerView = convertView.findViewById(R.id.header_text)
                convertView.tag = holder
            } else {

                holder = convertView.tag as ViewHolder
            }
            val country = getItem(position) as Country
            val countryName = country.countryname
            holder.c_name!!.text = countryName

            val code = country.code
            holder.c_code!!.text = code
            try {

                // Flag assets are looked up by the exact country name, so "France" opens
                // "county_large/France.png".
                val ims = am.open("county_large/" + country.countryname + ".png")

                val img = BitmapFactory.decodeStream(ims)
                holder.c_flag!!.setImageBitmap(img)
            } catch (e: IOException) {
                // Names without their own flag asset fall back to a related flag
                try {
                    // Names with no asset of their own map to a shared flag: the listed Spanish
                    // number types use Spain, names starting with "United Kingdom" or "Germany"
                    // use that country's flag, and anything else uses no_flag. If even that open
                    // fails, the ImageView keeps the bitmap it already had.
                    if (country.countryname.equals("Sao Tome and Pr\u00edncipe", ignoreCase = true)) {

                        val ims = am.open("county_large/Sao Tome and Principe.png")

                        val img = BitmapFactory.decodeStream(ims)
                        holder.c_flag!!.setImageBitmap(img)
                    } else if (country.countryname.equals("Spain - Cellular", ignoreCase = true) || country.countryname.equals("Spanish Non-Geographical Number", ignoreCase = true) || country.countryname.equals("Spanish Shared Cost Number", ignoreCase = true)) {

                        val ims = am.open("county_large/Spain.png")

                        val img = BitmapFactory.decodeStream(ims)
                        holder.c_flag!!.setImageBitmap(img)
                    } else if (country.countryname.equals("US Minor Outlying Islands", ignoreCase = true)) {

                        val ims = am.open("county_large/United States.png")

                        val img = BitmapFactory.decodeStream(ims)
                        holder.c_flag!!.setImageBitmap(img)


                    } else if (country.countryname.startsWith("United Kingdom")) {


                        val ims = am.open("county_large/United Kingdom.png")

                        val img = BitmapFactory.decodeStream(ims)
                        holder.c_flag!!.setImageBitmap(img)
                    } else if (country.countryname.startsWith("Germany")) {


                        val ims = am.open("county_large/Germany.png")

                        val img = BitmapFactory.decodeStream(ims)
                        holder.c_flag!!.setImageBitmap(img)
                    } else {

                        val ims = am.open("county_large/no_flag.png")

                        val img = BitmapFactory.decodeStream(ims)
                        holder.c_flag!!.setImageBitmap(img)
                    }
                } catch (ignored: IOException) {

                }

            }

            // Constant.CountryName is set before getId because getId looks up Constant.countryId
            // by that name. The name and code are returned as the "c_name" and "c_code" extras
            // with RESULT_OK, and the keyboard is hidden before finish.
            holder.ll!!.setOnClickListener {
                try {
                    Constant.CountryName = country.countryname
                    getId(Constant.CountryName)
                    Constant.CountryCode = country.code
                    val intent = Intent()
                    intent.putExtra("c_name", Constant.CountryName)
                    intent.putExtra("c_code", Constant.CountryCode)
                    setResult(RESULT_OK, intent)
                    val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(mListView!!.windowToken, 0)
                    finish()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Passes the row position so the base adapter can decide whether this row shows a
            // section header.
            bindSectionHeader(holder.headerView, null, position)
            return convertView
        }

        /**
         * Replacing the data also rebuilds the section indexer from the new names; a null list
         * gives an indexer with no names.
         */
        fun setData(contacts: ArrayList<Country>?) {
            this.mContacts = contacts
            val mContactNames = generateContactNames(contacts)
            setSectionIndexer(StringArrayAlphabetIndexer(mContactNames, true))
        }

        private fun generateContactNames(contacts: List<Country>?): Array<String?> {
            val contactNames = ArrayList<String?>()
            if (contacts != null) {
                for (contact in contacts) {
                    contactNames.add(contact.countryname)
                }
            }
            Utils.Loge("name", "name ${contactNames.size}")
            return contactNames.toTypedArray()
        }

        /**
         * An empty constraint keeps every item. A constraint with "+" or only digits is matched as
         * a case-insensitive substring of the code, so "1" keeps both "+1" and "+971". Any other
         * text is matched the same way against the name, so "ger" keeps "Germany".
         */
        override fun doFilter(item: Country, constraint: CharSequence?): Boolean {

            if (TextUtils.isEmpty(constraint)) {
                return true
            }
            // "+" or digits search by dialling code, anything else by country name
            if (constraint!!.contains("+") || Pattern.matches("[0-9]+", constraint.toString())) {
                val code = item.code
                if (!TextUtils.isEmpty(code)) {
                    if (code.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()))) {
                        return true
                    }
                }

            } else {

                val name = item.countryname
                if (!TextUtils.isEmpty(name)) {
                    if (name.lowercase(Locale.getDefault()).contains(constraint.toString().lowercase(Locale.getDefault()))) {
                        return true
                    }
                }


            }
            return false
        }

        /**
         * The filter reads its items from here; this throws if setData last received null.
         */
        override fun getOriginalList(): ArrayList<Country> = mContacts!!
    }


    /**
     * Inserts the server's country rows into the database. The database is opened in onPreExecute,
     * written in doInBackground, and closed in onPostExecute before getdata reloads the lists and
     * the dialog is dismissed.
     */
    inner class displaycountrylist : AsyncTask<String, Void, Void>() {

        var dbAdapter: DBAdapter? = null

        override fun onPreExecute() {
            super.onPreExecute()
            dbAdapter = DBAdapter(this@Outbound_country_list_new)
            dbAdapter!!.open()

        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)

            dbAdapter!!.close()
            dbAdapter = null

            getdata()
            try {
                if (dialog != null && dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Rows are stored only when "status" is 1. Each prefix gets a leading "+", so "44" is
         * stored as "+44" and matches searches that contain "+". A JSONException stops the loop,
         * but rows already inserted stay. Either way onPostExecute still reloads from the
         * database.
         */
        override fun doInBackground(vararg responce: String): Void? {
            try {

                val res_obj = JSONObject(responce[0])
                val jsonArray1 = res_obj.getInt("status")
                if (jsonArray1 == 1) {
                    val jsonArray = res_obj.getJSONArray("data")
                    for (i in 0 until jsonArray.length()) {
                        val juobj = jsonArray.getJSONObject(i)
                        val country_id = juobj.getString("country_id")
                        val country_prefix = "+" + juobj.getString("country_prefix")
                        val country_name = juobj.getString("country_name")
                        val country_abbreviation = juobj.getString("country_abbreviation")
                        val unit_type = juobj.getString("unit_price")
                        val is_available = ""
                        val price = juobj.getString("price")
                        dbAdapter!!.addCountry(country_id, country_prefix, country_name, country_abbreviation, unit_type, is_available, price)
                    }

                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return null
        }
    }

    /**
     * Copies column 1 of each matching row into Constant.countryId, so with several matches the
     * last row wins. With no match, the earlier value is left unchanged.
     */
    fun getId(countryName: String?) {
        db = DBAdapter(this)
        db!!.open()
        val id = db!!.getId(countryName)
        if (id.moveToFirst()) {
            do {

                Constant.countryId = id.getString(1)
            } while (id.moveToNext())
        }
        id.close()
        db!!.close()

    }

    /**
     * Filter.filter runs asynchronously and publishes its results to the adapter later.
     */
    fun performSearch(queryText: String?) {
        // Filter the ListView
        val adapter = mAdapter
        if (adapter != null) {
            adapter.filter.filter(queryText)

            // The section header is only shown while the query is empty.
            adapter.setHeaderViewVisible(TextUtils.isEmpty(queryText))
        }
    }

    /**
     * The toolbar's home arrow goes back, hides the keyboard if the list exists, and finishes the
     * activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (mListView != null) {
                imm.hideSoftInputFromWindow(mListView!!.windowToken, 0)
            }
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Resolves a theme attribute to the resource id it points at. An attribute of 0 returns 0
         * at once, and an attribute the theme does not define leaves the TypedValue's resourceId
         * at 0.
         */
        fun getResIdFromAttribute(activity: Activity, attr: Int): Int {
            if (attr == 0) {
                return 0
            }
            val typedValue = TypedValue()
            activity.theme.resolveAttribute(attr, typedValue, true)
            return typedValue.resourceId
        }
    }
}
