package fax.app

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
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

class minimal_temp3 : Fragment(), View.OnClickListener, TextWatcher,
        APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private var imgView: View? = null
    private var imgView1: View? = null
    private var txterror: TextView? = null
    private var txtfocus: TextView? = null
    private var fax_num: AutoCompleteTextView? = null
    private var to: EditText? = null
    private var from: EditText? = null
    private var subject: EditText? = null
    private var comment: EditText? = null

    /**
     * Any exception, such as a view not yet bound, is swallowed, so focus changes never crash the
     * fragment.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        try {
            if (hasFocus) {
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1.0f
                imgView1!!.visibility = View.GONE
                txterror!!.visibility = View.GONE
                if (fax_num != null) {
                    // Both branches set the same visibility when focused; the label shows whether
                    // or not the number is empty.
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.VISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.VISIBLE
                }
                // The hint is cleared while focused so it does not overlap the floating label, and
                // restored on focus loss.
                fax_num!!.setHint("")

            } else {
                imgView!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.setTextColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.alpha = 0.5f

                imgView1!!.visibility = View.GONE
                txterror!!.visibility = View.GONE
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        // With no focus and an empty number, the label is hidden but keeps its
                        // space in the layout.
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
                fax_num!!.setHint(resources.getString(R.string.inline_recipient_number))
            }

        } catch (e: Exception) {
        }
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            try {
                // Next moves focus in the order number, to, from, subject, comment, placing the
                // cursor at the end of each field's text.
                if (v == fax_num) {
                    to!!.requestFocus()
                    to!!.setSelection(to!!.text.toString().length)
                } else if (v === to) {
                    from!!.requestFocus()
                    from!!.setSelection(from!!.text.toString().length)
                } else if (v === subject) {
                    comment!!.requestFocus()
                    comment!!.setSelection(comment!!.text.toString().length)
                } else if (v === from) {
                    subject!!.requestFocus()
                    subject!!.setSelection(subject!!.text.toString().length)
                }
                // True tells the system the action was handled, so the default focus move is
                // skipped.
                return true
            } catch (e: Exception) {
                return false
            }

        }
        return false
    }

    /**
     * True for large and xlarge screens; the operator precedence makes this (screenLayout and
     * SIZE_MASK) >= SIZE_LARGE, because infix "and" binds looser than ">=" only after the mask is
     * applied here.
     */
    val isTablet: Boolean
        get() = resources
                .configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE


    private var countryArrayList: ArrayList<Country>?=null
    private var countrycodelist: ArrayList<String>? =null
    private var countrynamelist: ArrayList<String>? =null
    private var db: DBAdapter? = null

    fun getcountryoutboundata() {
        countryArrayList = ArrayList()
        countrycodelist = ArrayList()
        countrynamelist = ArrayList()
        // Each call opens a fresh adapter and replaces the three local lists, so earlier results
        // are dropped, not appended to.
        db = DBAdapter(activity)
        db!!.open()
        val cursor = db!!.countryDataNew_forcover

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The shared name list is rebuilt only when its size differs from the row count,
                // so a list that already holds the same number of names is reused and not
                // refilled.
                if (Constant.countrynamelist.size != cursor.count) {
                    Constant.countrynamelist.clear()
                }
                do {
                    val country_model = Country()
                    country_model.countryname = cursor.getString(0).toString()
                    country_model.code = cursor.getString(1).toString()
                    countrycodelist!!.add(country_model.code)
                    countryArrayList!!.add(country_model)
                    countrynamelist!!.add(country_model.countryname)
                    // Checked on every row: once the shared list reaches the cursor's count,
                    // further rows stop being added, so a list cleared above is filled exactly up
                    // to the row count.
                    if (Constant.countrynamelist.size != cursor.count) {
                        Constant.countrynamelist.add(cursor.getString(0).toString())
                    }
                } while (cursor.moveToNext())

            }
            cursor.close()
        }
        db!!.close()
    }
    private var bmpImg: Bitmap? = null

    fun countryFlag(): Bitmap? {
        Utils.Loge("countryFlag", "countryFlag " + Constant.CountryName + " " + Constant.CountryCode)
        var ims: InputStream? = null
        try {
            ims = resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (ex: FileNotFoundException) {
            // No asset for the exact name: use a related country's flag or the placeholder
            try {
                // These checks run in order, so a name matching "contains" never reaches the later
                // startsWith or equals branches for the same country.
                if (Constant.CountryName.contains("Germany")) {
                    ims = resources.assets.open("county_large/Germany.png")
                } else if (Constant.CountryName.contains("United Kingdom")) {
                    ims = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.contains("Spain")) {
                    ims = resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.contains("France") || Constant.CountryName.equals("French Guiana", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/France.png")
                } else if (Constant.CountryName.equals("Congo, Republic", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/Congo.png")
                } else if (Constant.CountryName.equals("Sao Tome and Pr\u00edncipe", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/Sao Tome and Principe.png")
                } else if (Constant.CountryName.equals("Spain - Cellular", ignoreCase = true) || Constant.CountryName.equals("Spanish Non-Geographical Number", ignoreCase = true) || Constant.CountryName.equals("Spanish Shared Cost Number", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.equals("US Minor Outlying Islands", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/United States.png")
                } else if (Constant.CountryName.startsWith("United Kingdom")) {
                    ims = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.startsWith("Germany")) {
                    ims = resources.assets.open("county_large/Germany.png")
                } else {
                    ims = resources.assets.open("county_large/no_flag.png")
                }

            } catch (ex1: Exception) {
                ex1.printStackTrace()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // If every asset open failed, ims is still null here and the returned bitmap comes from
        // decoding a null stream.
        bmpImg = BitmapFactory.decodeStream(ims)

        return bmpImg
    }

    fun getContactList(query: String, serach_with_number: Boolean) {
        var query = query
        // Strip brackets, dashes, spaces and plus signs before searching
        query = query.replace("[()-]".toRegex(), "")
        query = query.replace(" ".toRegex(), "")
        query = query.replace("+", "")
        // Without READ_CONTACTS granted, nothing happens and no loader is started.
        if (ContextCompat.checkSelfPermission(requireActivity() as Context,
                        Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            // Loader 0 is destroyed on the activity's loader manager, while the restart below uses
            // the fragment's own loader manager.
            requireActivity().getLoaderManager().destroyLoader(0);

            val args = Bundle()
            args.putString("query", query)
            args.putBoolean("serach_with_number", serach_with_number)

            val callbacks = ContactablesLoaderCallbacks()
            // Reusing id 0 with restartLoader discards any running query, so only the latest
            // search delivers results.
            loaderManager.restartLoader(0, args, callbacks)
        }
    }

    /**
     * Both request codes start an unfiltered number search on grant; code 11 also opens the
     * contact list, and each code shows its own explanation text on denial.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        when (requestCode) {
            3 -> {
                // An empty result array, as when the request is interrupted, counts as a denial.
                if (grantResults.size > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    getContactList("", true)
                } else {
                    PermissionDialog.showStorageExplainationDialog(resources.getString(R.string.permission_descContact), requireContext())

                }
                return
            }
            11 -> if (grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
                showContactList()
            }   else {
                PermissionDialog.showStorageExplainationDialog(resources.getString(R.string.permission_descContact_new), requireContext())

            }
        }
    }


}
