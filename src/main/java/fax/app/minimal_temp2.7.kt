package fax.app

import android.Manifest
import android.content.Context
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
import androidx.loader.app.LoaderManager
import fax.app.Classes.Country
import fax.app.Utils.PermissionDialog
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.databases.DBAdapter
import java.io.FileNotFoundException
import java.io.InputStream

class minimal_temp2 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener {

    private var db: DBAdapter? = null
    private var subject: EditText? = null
    private var comment: EditText? = null

    private var txterror: TextView? = null
    private var txtfocus: TextView? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var bmpImg: Bitmap? = null

    private var fax_num: AutoCompleteTextView? = null
    private var from: EditText? = null
    private var to: EditText? = null

    var countryArrayList: java.util.ArrayList<Country>? = null
    private var countrycodelist: java.util.ArrayList<String>? = java.util.ArrayList()
    var countrynamelist: java.util.ArrayList<String>? = java.util.ArrayList()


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
                    // Both branches show the label while focused. Emptiness matters only on blur.
                    if (!"".equals(fax_num!!.text.toString(), ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.VISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.VISIBLE
                }
                // The hint is cleared while focused because the visible label takes its place. On
                // blur it is restored.
                fax_num!!.hint = ""
            } else {
                imgView!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.setTextColor(resources.getColor(R.color.inactivegrey))
                txtfocus!!.alpha = 0.5f
                imgView1!!.visibility = View.GONE
                txterror!!.visibility = View.GONE
                if (fax_num != null) {

                    // On blur the label stays visible only if a number was entered. Otherwise it
                    // becomes INVISIBLE, which keeps its layout space.
                    if (!"".equals(fax_num!!.text.toString(), ignoreCase = true)) {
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
        // The IME "next" action moves focus in the order fax_num → to → from → subject → comment,
        // with the cursor placed at the end of the text.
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

                // Returns true even when v matches none of the fields, so the default next-focus
                // handling is suppressed for every IME_ACTION_NEXT.
                return true
            } catch (e: Exception) {
                return false
            }

        }
        return false
    }

    fun getcountryoutboundata() {

        // The local lists are recreated on every call, so repeated calls never accumulate
        // duplicates. An empty cursor leaves them empty.
        countryArrayList = java.util.ArrayList()
        countrycodelist = java.util.ArrayList()
        countrynamelist = java.util.ArrayList()

        db = DBAdapter(activity as Context)
        db!!.open()

        var res: Cursor? = db!!.countryDataNew_forcover
        if (res != null) {
            if (res.moveToFirst()) {

                var newentry: Boolean = false
                // The shared Constant.countrynamelist is rebuilt only when its size differs from
                // the row count. A list of equal size but different names is kept unchanged.
                if (Constant.countrynamelist.size != res.count) {
                    Constant.countrynamelist.clear()
                    newentry = true
                }
                do {
                    var ss = Country()
                    // Column 0 is the country name and column 1 is its code. The three lists stay
                    // index-aligned because each row appends to all of them together.
                    ss.countryname = res.getString(0).toString()
                    ss.code = res.getString(1).toString()
                    countrycodelist!!.add(ss.code)
                    countryArrayList!!.add(ss)
                    countrynamelist!!.add(ss.countryname)

                    if (newentry) {
                        Constant.countrynamelist.add(res.getString(0).toString())
                    }
                } while (res.moveToNext())


            }
            res.close()
        }
        db!!.close()
    }


    fun countryFlag(): Bitmap? {

        Utils.Loge("countryFlag", "countryFlag " + Constant.CountryName + " " + Constant.CountryCode)

        var ims: InputStream? = null

        // Falls back in order: exact "<CountryName>.png", then a fixed name for known variants,
        // then "no_flag.png". If the fallback also fails, ims stays null and decodeStream is
        // handed null.
        try { // load [country].png from the assets folder
            ims = resources.assets.open("county_large/" + Constant.CountryName + ".png")
        } catch (e: FileNotFoundException) {
            try {
                // The contains() checks run before the exact-name checks, so a name containing
                // "Spain" or "France" never reaches the later Spain or French Guiana equals()
                // branches.
                if (Constant.CountryName.contains("Germany")) {
                    ims = resources.assets.open("county_large/" + "Germany" + ".png")
                } else if (Constant.CountryName.contains("United Kingdom")) {
                    ims = resources.assets.open("county_large/" + "United Kingdom" + ".png")
                } else if (Constant.CountryName.contains("Spain")) {
                    ims = resources.assets.open("county_large/" + "Spain" + ".png")

                } else if ((Constant.CountryName.contains("France")) || (Constant.CountryName.equals("French Guiana", ignoreCase = true))) {
                    ims = resources.assets.open("county_large/" + "France" + ".png")

                } else if (Constant.CountryName.equals("Congo, Republic", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/" + "Congo" + ".png")

                } else if (Constant.CountryName.equals("Sao Tome and Príncipe", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/" + "Sao Tome and Principe" + ".png")

                } else if (Constant.CountryName.equals("Spain - Cellular", ignoreCase = true) || Constant.CountryName.equals("Spanish Non-Geographical Number", ignoreCase = true) || Constant.CountryName.equals("Spanish Shared Cost Number", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/Spain.png")

                } else if (Constant.CountryName.equals("US Minor Outlying Islands", ignoreCase = true)) {
                    ims = resources.assets.open("county_large/United States.png")

                } else if (Constant.CountryName.startsWith("United Kingdom")) {
                    ims = resources.assets.open("county_large/United Kingdom.png")
                } else if (Constant.CountryName.startsWith("Germany")) {
                    ims = resources.assets.open("county_large/Germany.png")
                } else {
                    ims = resources.assets.open("county_large/" + "no_flag" + ".png")
                }

            } catch (ex: Exception) {

                ex.printStackTrace()
            }


        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // With a null stream the decoded result is null, so callers must handle a null Bitmap. The
        // stream is not closed here.
        bmpImg = BitmapFactory.decodeStream(ims)
        return bmpImg
    }

    fun getContactList(query: String, serach_with_number: Boolean) {
        var number = query
        val regexns = "[()-]".toRegex()
        // Strips parentheses and hyphens, then spaces and '+', so "+1 (555) 123-4567" becomes
        // "15551234567" before it is passed as the loader query.
        number = number.replace(regexns, "")
        val numbers = number.replace(" ".toRegex(), "").replace("+", "")

        // Without READ_CONTACTS nothing is loaded and no request is made here. The caller must ask
        // for the permission, and the result arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(requireActivity() as Context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            // Destroys loader id 0 in the activity's framework loader manager before the
            // fragment's own LoaderManager restarts loader id 0.
            requireActivity().loaderManager.destroyLoader(0)

            val args = Bundle()
            args.putString("query", numbers)
            args.putBoolean("serach_with_number", serach_with_number)
            val lc = ContactablesLoaderCallbacks()


            // restartLoader drops any previous load with id 0, so only the most recent query
            // delivers results.
            LoaderManager.getInstance(this).restartLoader(0, args, lc)
        }
    }

    fun showContactList() {
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        val prev = requireActivity().supportFragmentManager.findFragmentByTag("dialog")
        if (prev != null) {
            ft.remove(prev)
        }
        // The transaction is never committed, so this removal and back-stack entry have no effect.
        ft.addToBackStack(null)
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            // Request code 11 loads all contacts and shows the list. A denial shows the
            // contact-permission explanation.
            11 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContactList("", true)
                    showContactList()
                } else {
                    (PermissionDialog).showStorageExplainationDialog(resources.getString(R.string.permission_descContact_new), requireContext())
                }
            }

            // Request code 3 only reloads contacts. A denial is ignored.
            3 -> {
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getContactList("", true)
                }
            }
        }
    }

    override fun onTaskFinished(view: View?) {

    }

}
