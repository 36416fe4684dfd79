package fax.app

import android.Manifest
import android.content.Context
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
import fax.app.function.DateFunction
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.Date

class minimal_temp5 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private var fax_num: AutoCompleteTextView? = null
    private var from: EditText? = null
    private var to: EditText? = null
    private var subject: EditText? = null
    private var comment: EditText? = null
    private var date: TextView? = null
    private var txtfocus: TextView? = null
    private var txterror: TextView? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var countryArrayList: ArrayList<Country>? = null
    private var db: DBAdapter? = null
    private var countrycodelist: ArrayList<String>? = null
    private var countrynamelist: ArrayList<String>? = null
    private var bmpImg: Bitmap? = null

    // Setting current date for cover
    private fun getDate() {
        // Any parsing or null-view failure is swallowed, leaving Fax.CurrentDate,
        // Fax.CurrentDateTemp and the cover date unchanged.
        try {
            val currentDate = Date()
            val dateFunction = DateFunction(activity as Context?)
            // The formatted date comes from retdate's result, not the raw current time, so month,
            // day and year all follow that adjusted date.
            val newDate = dateFunction.retdate(1, currentDate)
            // Date.month is zero-based, hence the +1 before formatting.
            val month = dateFunction.chkMonth(newDate.month + 1)
            val strDate = newDate.toGMTString()
            // toGMTString yields "d MMM yyyy HH:mm:ss GMT", so token 0 is the day of month and
            // token 2 the four-digit year; the year's last two digits are re-prefixed with "20",
            // e.g. "2024" becomes "24" then "2024".
            val splitArr = strDate.split(" ").toTypedArray()
            val date = dateFunction.chkDate(splitArr[0])
            val currentDateLastTwo = splitArr[2].substring(2)

            // Format 'MM/dd/yyyy'
            Fax.CurrentDateTemp = "$month/$date/20$currentDateLastTwo"

            // Format 'yyyy-MM-dd'
            val currentDateLastTwo1 = splitArr[2].substring(2)
            Fax.CurrentDate = "20$currentDateLastTwo1-$month-$date"


            Cover_Wizard.cover_data.date = Fax.CurrentDateTemp
            this.date!!.text = Cover_Wizard.cover_data.date
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        try {
            if (hasFocus) {
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1f
                imgView1!!.visibility = View.GONE
                txterror!!.visibility = View.GONE
                // Focused, the floating label is visible whether or not a number was typed, and
                // the hint is cleared so it does not overlap the label.
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.VISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.VISIBLE
                }
                fax_num!!.hint = ""
            } else {
                imgView!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.setTextColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.alpha = 0.5f // 50% transparent
                imgView1!!.visibility = View.GONE
                txterror!!.visibility = View.GONE
                // Unfocused, the label shows only when a number is entered; otherwise the hint
                // takes its place.
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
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

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Only the Next action is handled; the chain runs fax number, to, from, subject, comment,
        // placing the cursor at the end of each field.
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
            } catch (e: Exception) {
                // Returning false on failure lets the system apply its default Next handling.
                return false
            }
            return true
        }
        return false
    }

    fun getcountryoutboundata() {
        // Local lists are recreated on each call, so repeated calls never accumulate duplicates.
        countryArrayList = ArrayList()
        countrycodelist = ArrayList()
        countrynamelist = ArrayList()
        db = DBAdapter(activity as Context?)
        db!!.open()
        val cursor = db!!.countryDataNew_forcover
        var first = false
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The shared Constant.countrynamelist is rebuilt only when its size differs from
                // the cursor's row count; a same-sized list is kept as is, so the cached names are
                // not re-read.
                if (Constant.countrynamelist.size != cursor.count) {
                    first = true
                    Constant.countrynamelist.clear()
                }
                do {
                    val country = Country()
                    // Column 0 is taken as the country name and column 1 as the code; the local
                    // lists stay index-aligned because all three are appended per row.
                    country.countryname = cursor.getString(0).toString()
                    country.code = cursor.getString(1).toString()
                    countrycodelist!!.add(country.code)
                    countryArrayList!!.add(country)
                    countrynamelist!!.add(country.countryname)
                    if (first) {
                        Constant.countrynamelist.add(cursor.getString(0).toString())
                    }
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        db!!.close()
    }

    fun countryFlag(): Bitmap? {
        Utils.Loge("countryFlag", "countryFlag " + Constant.CountryName + " " + Constant.CountryCode)
        var ims: InputStream? = null
        try {
            // First tries an asset named exactly after the country; only on FileNotFoundException
            // are the name variants below mapped to shared flags.
            ims = resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (e: FileNotFoundException) {
            try {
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
                } else if (Constant.CountryName.equals("Sao Tome and Príncipe", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/Sao Tome and Principe.png")
                } else if (Constant.CountryName.equals("Spain - Cellular", ignoreCase = true) || Constant.CountryName.equals("Spanish Non-Geographical Number", ignoreCase = true)
                        || Constant.CountryName.equals("Spanish Shared Cost Number", ignoreCase = true)) {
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
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // If every open failed, ims is still null; the stream is not closed here.
        bmpImg = BitmapFactory.decodeStream(ims)
        return bmpImg
    }

    fun getContactList(query: String, serach_with_number: Boolean) {
        var query = query
        // Parentheses, hyphens, spaces and plus signs are stripped so the query matches numbers
        // regardless of formatting, e.g. "+1 (555) 123-4567" becomes "15551234567".
        query = query.replace("[()\\-]".toRegex(), "")
        query = query.replace(" ".toRegex(), "")
        query = query.replace("\\+".toRegex(), "")


        // Without READ_CONTACTS the search is silently skipped.
        if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_CONTACTS) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            // Loader id 0 is destroyed on the activity's loader manager while the restart uses the
            // fragment's own manager; both use id 0.
            requireActivity().loaderManager.destroyLoader(0)
            val bundle = Bundle()
            bundle.putString("query", query)
            bundle.putBoolean("serach_with_number", serach_with_number)
            // Start the loader.
            loaderManager.restartLoader(
                0, bundle,
                ContactablesLoaderCallbacks()
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // Request code 3 only reloads contacts on grant; a denial does nothing.
            3 -> if (grantResults!!.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
            }
            // Request code 11 also shows the list on grant, and on denial explains why contact
            // access is needed.
            11 -> if (grantResults!!.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContactList("", true)
                showContactList()
            } else {
                PermissionDialog.showStorageExplainationDialog(resources.getString(R.string.permission_descContact_new), requireContext())
            }
        }
    }

}
