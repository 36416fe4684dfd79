package fax.app

import android.Manifest
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import fax.app.Classes.Country
import fax.app.Utils.PermissionDialog
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.databases.DBAdapter
import java.io.FileNotFoundException
import java.io.InputStream

class minimal_temp6 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private var txtfocus: TextView? = null
    private var txterror: TextView? = null
    private var fax_num: AutoCompleteTextView? = null
    private var to: EditText? = null
    private var from: EditText? = null
    private var subject: EditText? = null
    private var comment: EditText? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var db: DBAdapter? = null
    private var countrynamelist: ArrayList<String?>? = null
    private var countrycodelist: ArrayList<String?>? = null
    private var countryArrayList: ArrayList<Country?>? = null

    private var bmpImg: Bitmap? = null
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        try {
            if (hasFocus) {
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1f
                imgView1!!.visibility = View.GONE
                txterror!!.visibility = View.GONE
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.VISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.VISIBLE
                }
                // With focus the label is always visible, so the hint is cleared to avoid showing
                // the same text twice.
                fax_num!!.hint = ""
            } else {
                imgView!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.setTextColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.alpha = 0.5f
                imgView1!!.visibility = View.GONE
                txterror!!.visibility = View.GONE
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
                // Losing focus shows the hint again; the label stays only while the field holds
                // text, so hint and label never show together for an empty field.
                fax_num!!.hint = resources.getString(R.string.inline_recipient_number)
            }
        } catch (e: Exception) {
        }
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the "next" action is handled, moving fax number, to, from, subject, comment in that
        // order, with the cursor at the end of the text.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            try {
                when {
                    v === fax_num -> {
                        to!!.requestFocus()
                        to!!.setSelection(to!!.text.toString().length)
                    }
                    v === to -> {
                        from!!.requestFocus()
                        from!!.setSelection(from!!.text.toString().length)
                    }
                    v === subject -> {
                        comment!!.requestFocus()
                        comment!!.setSelection(comment!!.text.toString().length)
                    }
                    v === from -> {
                        subject!!.requestFocus()
                        subject!!.setSelection(subject!!.text.toString().length)
                    }
                }
                // Returns true even when the view matches none of the fields, so "next" from
                // comment is consumed without moving focus.
                return true
            } catch (e: Exception) {
                // A failure such as a null field hands the action back to the system.
                return false
            }
        } else {
            return false
        }
    }

    fun getcountryoutboundata() {
        var isallowodbverify: Boolean
        countryArrayList = ArrayList()
        countrycodelist = ArrayList()
        countrynamelist = ArrayList()
        db = DBAdapter(activity)
        db!!.open()
        val countrydatacursor: Cursor? = db!!.countryDataNew_forcover
        // A null or empty cursor leaves all three lists empty and the shared list untouched, and
        // the adapter is still closed.
        if (countrydatacursor != null) {
            if (countrydatacursor.moveToFirst()) {
                // Refill the shared country name list only when it is out of sync with the database
                if (Constant.countrynamelist.size!=countrydatacursor.count){
                    Constant.countrynamelist.clear()
                    isallowodbverify = true
                }else {
                    isallowodbverify = false
                }
                do{
                    val country =
                        Country()
                    country.countryname = countrydatacursor.getString(0).toString()
                    country.code = countrydatacursor.getString(1).toString()
                    countrycodelist!!.add(country.code)
                    countryArrayList!!.add(country)
                    countrynamelist!!.add(country.countryname)
                    // When the sizes differ, the shared list is cleared and rebuilt from this
                    // cursor, so its entries follow the cursor order with no duplicates from
                    // earlier loads.
                    if (isallowodbverify){
                        Constant.countrynamelist.add(countrydatacursor.getString(0).toString())
                    }
                }while (countrydatacursor.moveToNext())
            }
            countrydatacursor.close()
        }
        db!!.close()
    }

    fun countryFlag(): Bitmap? {
        Utils.Loge("countryFlag","countryFlag "+Constant.CountryName+" "+Constant.CountryCode)
        var ims: InputStream? = null
        try {
            // The asset file name is the country name exactly, so any name without a matching png
            // falls into the chain below.
            ims = resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (ex: FileNotFoundException) {
            // No asset for the exact name: fall back to a related or generic flag
            try {
                // Order matters: the "contains" checks run before the exact matches, so a name
                // such as "Spain - Cellular" is caught by the Spain branch first and never reaches
                // the later exact test.
                if (Constant.CountryName.contains("Germany")) {
                    ims = resources.assets.open("county_large/Germany.png")
                } else if (Constant.CountryName.contains("United Kingdom")) {
                    ims = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.contains("Spain")) {
                    ims = resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.contains("France") || Constant.CountryName.equals(
                        "French Guiana",
                        true
                    )
                ) {
                    ims = resources.assets.open("county_large/France.png")
                } else if (Constant.CountryName.equals("Congo, Republic", true)) {
                    ims = resources.assets.open("county_large/Congo.png")
                } else if (Constant.CountryName.equals("Sao Tome and Príncipe", true)) {
                    ims = resources.assets.open("county_large/Sao Tome and Principe.png")
                } else if (Constant.CountryName.equals(
                        "Spain - Cellular",
                        true
                    ) || Constant.CountryName.equals(
                        "Spanish Non-Geographical Number",
                        true
                    ) || Constant.CountryName.equals("Spanish Shared Cost Number", true)
                ) {
                    ims = resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.equals("US Minor Outlying Islands", true)) {
                    ims = resources.assets.open("county_large/United States.png")
                } else if (Constant.CountryName.startsWith("United Kingdom")) {
                    ims = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.startsWith("Germany")) {
                    ims = resources.assets.open("county_large/Germany.png")
                } else {
                    // Every other name falls back to the generic flag; if that asset is also
                    // missing, the stream stays null.
                    ims = resources.assets.open("county_large/no_flag.png")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // When every open failed, the stream is null and decoding yields a null bitmap, which is
        // returned to the caller.
        bmpImg = BitmapFactory.decodeStream(ims)
        return bmpImg
    }

    fun getContactList(query: String, serach_with_number: Boolean) {
        var query = query
        // Strips brackets and dashes, then spaces and "+", so "+1 (555) 010-2030" becomes
        // "15550102030" before it is used as the loader query.
        query =
            query.replace("""[()-]""".toRegex(), "")
        query = query.replace(" ".toRegex(), "").replace("+", "")
        val permissionCheck = ContextCompat.checkSelfPermission(
            requireActivity(),
            Manifest.permission.READ_CONTACTS
        )
        // Without READ_CONTACTS this does nothing and no loader runs; the permission is asked for
        // elsewhere.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // Loader id 0 on the activity's loader manager is dropped before the fragment restarts
            // its own id 0, so only one contact query holds that id.
            requireActivity().loaderManager.destroyLoader(0)
            val bundle = Bundle()
            bundle.putString("query", query)
            bundle.putBoolean("serach_with_number", serach_with_number)
            val callbacks =
                ContactablesLoaderCallbacks()
            // restartLoader drops any running query for id 0, so only the latest typed query
            // returns results.
            this.loaderManager.restartLoader(0, bundle, callbacks)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CONTACTS_NUMBER) {
            if (grantResults.size > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // An empty query with number search lists all contacts once access is granted;
                    // a denial here is silently ignored.
                    getContactList("", true)
                }
            }
        } else if (requestCode == REQUEST_CONTACTS_NAME) {
            // Name search gets an explanation dialog on denial, unlike the number path above.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
                showContactList()
            } else {
                PermissionDialog.showStorageExplainationDialog(
                    resources.getString(
                        R.string.permission_descContact_new
                    ), requireContext()
                )
            }
        }
    }

    companion object {
        /**
         * Request codes tell the two permission prompts apart in onRequestPermissionsResult; they
         * must stay distinct.
         */
        private const val REQUEST_CONTACTS_NUMBER = 3
        private const val REQUEST_CONTACTS_NAME = 11
    }
}
