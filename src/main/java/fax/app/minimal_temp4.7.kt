package fax.app

import android.Manifest
import android.content.pm.PackageManager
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

/**
 * Fragment for the recipient fields: the fax number, to, from, subject and comment fields, a
 * country list read from DBAdapter, and contact search.
 */
class minimal_temp4 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private var imgView: View? = null
    private var imgView1: View? = null
    private var fax_num: AutoCompleteTextView? = null
    private var subject: EditText? = null
    private var from: EditText? = null
    private var to: EditText? = null
    private var comment: EditText? = null
    private var countryArrayList: ArrayList<Country>? = null

    private var countrycodelist: ArrayList<String>? = null
    private var countrynamelist: ArrayList<String>? = null
    private var bmpImg: Bitmap? = null
    private var txtfocus: TextView? = null
    private var txterror: TextView? = null
    private var db: DBAdapter? = null


    /**
     * The whole body sits in one try. If any view is still null, the remaining steps are skipped
     * without any error.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        try {
            if (hasFocus) {
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1f
                imgView1!!.setVisibility(View.GONE)
                txterror!!.visibility = View.GONE
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.VISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.VISIBLE
                }
                // The hint is cleared while focused and restored on blur. Blurring with an empty
                // number hides the label, so the hint takes its place.
                fax_num!!.hint = ""
            } else {
                imgView!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.setTextColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.alpha = 0.5f
                imgView1!!.setVisibility(View.GONE)
                txterror!!.visibility = View.GONE
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        // The label stays visible after blur only when a number has been entered.
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
                fax_num!!.hint = resources.getString(R.string.inline_recipient_number)
            }
        } catch (e: Exception) {

        }

    }

    /**
     * IME "Next" moves focus in the order fax_num, to, from, subject, comment. The cursor goes to
     * the end of the field's text.
     */
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            try {
                if (v === fax_num) {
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
                // Returns true for any view once "Next" is pressed, even one not in the chain.
                // That consumes the action, so the default focus move does not run.
                return true
            } catch (e: Exception) {
                // Returning false on failure leaves the IME action to the default handling.
                return false
            }

        }
        return false
    }

    /**
     * Replaces the three local lists on every call. The database is opened here and closed before
     * returning.
     */
    fun getcountryoutboundata() {
        countryArrayList = ArrayList()
        countrycodelist = ArrayList()
        countrynamelist = ArrayList()
        db = DBAdapter(activity)
        db!!.open()
        val cur = db!!.countryDataNew_forcover
        var ncommit = false
        // A null cursor leaves the lists empty. Constant.countrynamelist is left untouched.
        if (cur != null) {

            if (cur.moveToFirst()) {
                // Rebuild the shared name list only when it is out of sync with the database
                if (Constant.countrynamelist.size != cur.count) {
                    // A shared list of the same size is kept as it is, even if its names differ
                    // from the cursor.
                    Constant.countrynamelist.clear()
                    ncommit = true
                }

                do {

                    val country = Country()
                    // Column 0 holds the country name and column 1 its code.
                    country.countryname = cur.getString(0).toString()
                    country.code = cur.getString(1).toString()
                    countrycodelist!!.add(country.code)
                    countryArrayList!!.add(country)
                    countrynamelist!!.add(country.countryname)
                    if (ncommit) {
                        Constant.countrynamelist.add(cur.getString(0).toString())
                    }


                } while (cur.moveToNext())
            }
            cur.close()
        }
        db!!.close()
    }


    /**
     * Tries an exact asset named after Constant.CountryName first. Only FileNotFoundException
     * triggers the fallbacks below.
     */
    fun countryFlag(): Bitmap? {
        Utils.Loge("countryFlag", "countryFlag " + Constant.CountryName + " " + Constant.CountryCode)
        var framesIs: InputStream? = null
        try {
            framesIs = resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (e: FileNotFoundException) {
            // No asset named after the country: map variants to a related flag
            try {
                // Branches are tested top to bottom, so an earlier contains() wins over a later
                // exact match on the same name.
                if (Constant.CountryName.contains("Germany")) {
                    framesIs = resources.assets.open("county_large/Germany.png")
                } else if (Constant.CountryName.contains("United Kingdom")) {
                    framesIs = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.contains("Spain")) {
                    framesIs = resources.assets.open("county_large/Spain.png")
                } else if (Constant.CountryName.contains("France") || Constant.CountryName.equals("French Guiana", ignoreCase = true)) {
                    framesIs = resources.assets.open("county_large/France.png")
                } else if (Constant.CountryName.equals("Congo, Republic", ignoreCase = true)) {
                    framesIs = resources.assets.open("county_large/Congo.png")
                } else if (Constant.CountryName.equals("Sao Tome and Príncipe", ignoreCase = true)) {
                    framesIs = resources.assets.open("county_large/Sao Tome and Principe.png")
                } else if (Constant.CountryName.equals("Spain - Cellular", ignoreCase = true) || Constant.CountryName.equals("Spanish Non-Geographical Number", ignoreCase = true) || Constant.CountryName.equals("Spanish Shared Cost Number", ignoreCase = true)) {
                    framesIs = resources.assets.open("county_large/Spain.png")
                }else if(Constant.CountryName.equals("US Minor Outlying Islands",ignoreCase = true)){
                    framesIs = resources.assets.open("county_large/United States.png")
                }

                else if (Constant.CountryName.startsWith("United Kingdom")) {
                    framesIs = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.startsWith("Germany")) {
                    framesIs = resources.assets.open("county_large/Germany.png")
                } else {
                    // Any other name falls back to the generic no_flag asset.
                    framesIs = resources.assets.open("county_large/no_flag.png")
                }
            } catch (e1: Exception) {
                // If the fallback open also fails, framesIs stays null.
                e1.printStackTrace()
            }

        } catch (exception: Exception) {
            exception.printStackTrace()

        }

        // A null stream yields a null bitmap, and bmpImg is overwritten with it.
        bmpImg = BitmapFactory.decodeStream(framesIs)
        return bmpImg
    }

    /**
     * For example, "+1 (555) 123-4567" becomes "15551234567" before the search.
     */
    fun getContactList(query: String, serach_with_number: Boolean) {
        var query1 = query
        // Strip phone number formatting before searching
        query1 = query1.replace(Regex("[()-]"), "")
        query1 = query1.replace(Regex(" "), "").replace("+", "")
        // Without READ_CONTACTS granted, nothing happens and no loader runs.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // Destroys loader 0 on the activity's loader manager, then restarts id 0 on this
            // fragment's manager. Each search therefore replaces the previous one.
            requireActivity().loaderManager.destroyLoader(0)
            val data = Bundle()
            data.putString("query", query1)
            data.putBoolean("serach_with_number", serach_with_number)
            val loader = ContactablesLoaderCallbacks()
            loaderManager.restartLoader(0, data, loader);

        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == 3) {
            // An empty grantResults, as when the request is cancelled, counts as not granted.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // An empty query after the grant starts the number search with no filter.
                getContactList("", true)
            }
        } else if (requestCode == 11) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
                // Only this request code goes on to show the contact list. A denial here explains
                // the contacts permission instead.
                showContactList()
            } else {
                PermissionDialog.showStorageExplainationDialog(resources.getString(R.string.permission_descContact_new), requireContext())
            }
        }
    }


}
