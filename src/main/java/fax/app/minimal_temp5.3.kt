package fax.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import fax.app.Classes.Country
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.databases.DBAdapter
import fax.app.function.CreateFunction
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.regex.Pattern
import org.json.JSONObject

// This file shows part 3 of 9 of the minimal_temp5 fragment. This part holds the click
// handling for the signature, logo, and country views, the country database lookup,
// the activity result handling, and the outbound country and cover data helpers.
// Members used here but declared in other parts:
//   fun update_sign()
//   fun fill_logo(isNew: Boolean)
//   fun getcountryoutboundata()
//   fun countryFlag(): Bitmap?
//   companion object
class minimal_temp5 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    var `fun`: CreateFunction? = null
    var cntrycode: ImageView? = null
    var signature: ImageView? = null
    var db: DBAdapter? = null
    private var comment: EditText? = null
    var linearSpace: LinearLayout? = null
    private var bitmap: Bitmap? = null
    private var bmpImg: Bitmap? = null
    var to: EditText? = null
    var from: EditText? = null
    var fax_num: AutoCompleteTextView? = null
    var subject: EditText? = null
    var date: TextView? = null
    var pages: TextView? = null
    var radioButton1: CheckBox? = null
    var radioButton2: CheckBox? = null
    var radioButton3: CheckBox? = null
    var radioButton4: CheckBox? = null
    var logo: ImageView? = null
    private var countryArrayList: ArrayList<Country>? = null
    private var countrynamelist: ArrayList<String>? = null
    private var callback_sign = Utils.Getrandom()
    private var callback_logo = Utils.Getrandom()
    private var callback_countryimage = Utils.Getrandom()
    private var callback_getcountrydb = Utils.Getrandom()
    var SaveSign_h: String = ""
    var Save_Main_signature_h: String = ""
    var SaveSign_Later: String = ""
    private var logo_MainlogoSave: String = ""
    private var logo_ResetPath: String = ""
    private var old_countrycode: String = ""
    var CX = 0
    var CY = 0
    private var have = false
    private var sec = false

    fun isTablet(): Boolean {
        // This is true for large and xlarge screen-size buckets.
        return resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    override fun onClick(view: View) {
        if (view === signature) {
            val saveSig = File(SaveSign_Later)
            val saveMain = File(Save_Main_signature_h)
            val signHandwritten = File(SaveSign_h)
            var bm_sign_daw: Bitmap? = null
            // The main signature file takes precedence over the handwritten one; an empty or
            // missing file is treated as no signature.
            if (saveMain.exists() && saveMain.length() > 0) {
                bm_sign_daw = `fun`!!.DisplayImage(Save_Main_signature_h)
            } else if (signHandwritten.exists() && signHandwritten.length() > 0) {
                bm_sign_daw = `fun`!!.DisplayImage(SaveSign_h)
            }

            // Any non-white pixel means a signature has been drawn
            var add_sign = false
            if (bm_sign_daw != null) {
                // Transparent pixels are replaced first so that they are not counted as ink; a
                // pixel value of -1 is opaque white, and any other value counts as a drawn stroke.
                val bitmap = Companion.RemoveTransparentColor(bm_sign_daw)
                val pix = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pix, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                for (aPix in pix) if (aPix != -1) {
                    add_sign = true
                    break
                }
            }

            // A rec_id of 0 means no record exists yet, so a broadcast limited to this package
            // asks for one to be created before any editing starts.
            if (Fax.rec_id == 0L) {
                val intent = Intent()
                intent.action = "fax.app.update_number"
                intent.putExtra("for", "record")
                intent.setPackage(requireActivity().packageName)
                requireActivity().sendBroadcast(intent)
            }

            // The signature editor opens only when a drawn signature exists; otherwise the tap
            // just moves the caret to the end of the comment and shows the keyboard.
            if (add_sign) {
                val i = Intent()
                i.setClassName("fax.app", "fax.app.Signature_new")
                i.putExtra("Fromsubview", true)
                i.putExtra("x", "" + CX)
                i.putExtra("y", "" + CY)

                callBackSign.launch(i)
            } else {
                comment!!.requestFocus()
                comment!!.setSelection(comment!!.text.length)
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
            }


        } else if (view === logo) {
            val logoPath = File(logo_MainlogoSave)
            val resetLogo = File(logo_ResetPath)
            // When both the main logo and its reset file exist, the tap is only logged and the
            // logo editor is not opened.
            if (logoPath.exists() && resetLogo.exists()) {
                Utils.Loge("minimal2", "logo blank")
            } else {
                val i = Intent()
                i.setClassName("fax.app", "fax.app.Logo_new")
                i.putExtra("x", "" + CX)
                i.putExtra("y", "" + CY)
                i.putExtra("Fromsubview", true)
                callBackLogo.launch(i)
            }
        } else if (view === cntrycode) {
            // Stored so the result handler can strip this code from the number already typed
            // before the new code is prepended.
            old_countrycode = Constant.CountryCode
            // The watcher is detached before the country picker opens and is attached again only
            // inside the countryArrayList check of the result branch, so the rewrite of the number
            // does not fire afterTextChanged on itself. If countryArrayList is null the watcher
            // stays detached.
            fax_num!!.removeTextChangedListener(this)
            val i = Intent(activity, Outbound_country_list_new::class.java)
            callBackCountryImage.launch(i)
        } else if (view === linearSpace) {

            comment!!.requestFocus()
            comment!!.setSelection(comment!!.text.length)
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun getId(countryName: String?) {
        db = DBAdapter(activity)
        db!!.open()
        val c13 = db!!.getId(countryName)
        var country_shortName: String?
        if (c13.moveToFirst()) {
            // Every matching row overwrites Constant.countryId, so the last row wins; when nothing
            // matches, the previous value is kept.
            do {
                country_shortName = c13.getString(1)
                Constant.countryId = country_shortName
            } while (c13.moveToNext())
        }
        c13.close()
        db!!.close()
    }

    /**
     * These launchers are created during construction, which is the point at which
     * registerForActivityResult requires registration. Each one routes its result through
     * onActivityResult under a random request code, so the branches are told apart by those codes.
     */
    val callBackSign: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onActivityResult(callback_sign, result.resultCode, result.data) }

    val callBackLogo: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onActivityResult(callback_logo, result.resultCode, result.data) }

    val callBackCountryImage: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onActivityResult(callback_countryimage, Activity.RESULT_OK, result.data) }

    var requestListener: RequestListener? = null

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == callback_sign) {
            update_sign()
        } else if (requestCode == callback_logo) {
            fill_logo(true)
        } else if (requestCode == callback_countryimage && resultCode == Activity.RESULT_OK) {
            try {
                bmpImg = countryFlag()
                cntrycode!!.setImageBitmap(bmpImg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            fax_num!!.requestFocus()
            fax_num!!.setOnFocusChangeListener(this)
            if (countryArrayList != null) {
                // This named entry sets the have flag; any other country clears both have and sec.
                if (Constant.CountryName.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                    have = true
                } else {
                    have = false
                    sec = false
                }
                // Yields -1 when the chosen name is not in countrynamelist.
                Constant.country_pos = countrynamelist!!.indexOf(Constant.CountryName)
                // Swap the previous country code in the entered number for the newly chosen one
                var number: String
                // An empty field is kept empty, so no lone "+" is added; the non-empty path strips
                // brackets, hyphens and spaces and forces a leading "+" so the old code, which is
                // compared as written, can be found at the start.
                if (fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    number = fax_num!!.text.toString()
                } else {
                    number = fax_num!!.text.toString()
                        .replace("[()-]+".toRegex(), "")
                        .replace(" ".toRegex(), "")
                    if (!number.startsWith("+")) {
                        number = "+$number"
                    }
                }
                // Removes only the first occurrence of the previous code, wherever it sits, and
                // Pattern.quote keeps a code containing "+" from being read as a regex quantifier.
                // Example: old "+1", new "+44", text "+1 (555) 123" becomes "+1555123", then
                // "555123", then "+44555123" before formatting.
                val withoutCode = number.replaceFirst(Pattern.quote(old_countrycode).toRegex(), "")
                val formatted = Utils.home_formate(Constant.CountryCode + withoutCode, Constant.CountryCode)
                    .replace("\\+".toRegex(), "")
                fax_num!!.setText(formatted)
                fax_num!!.setSelection(fax_num!!.text.toString().length)
                fax_num!!.addTextChangedListener(this)
            }
        }
    }

    fun getoutboundcountry() {
        db = DBAdapter(activity)
        db!!.open()
        val countryDataNew_forcover = db!!.getCountryDataNew_forcover()
        // When local price data exists it is read from the database; when the table is empty the
        // price list is requested from the server. A null cursor does nothing.
        if (countryDataNew_forcover != null) {
            if (countryDataNew_forcover.count > 0) {
                getcountryoutboundata()
            } else {
                val map = HashMap<String, String>()
                map["package_list"] = "0"
                Utils.Log("outbound/price_list", "Params", map.toString())
                val jsonObject = JSONObject(map as Map<*, *>)
                try {
                    val profile =
                        URLEncoder.encode(Utils.aes256Encryption(jsonObject.toString()), "utf-8")
                    val m = HashMap<String, String>()
                    m["data"] = profile!!
                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        "https://www.sendservice.example/live/api_v3/outbound/price_list",
                        m,
                        callback_getcountrydb
                    )
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        db!!.close()
    }

    fun getdata() {
        Cover_Wizard.cover_data.to = to!!.text.toString()
        // The fax number is copied only when coverOnOFF is 1; otherwise cover_data keeps its
        // earlier fax_num.
        if (Constant.coverOnOFF == 1) {
            Cover_Wizard.cover_data.fax_num = fax_num!!.text.toString()
        }
        Cover_Wizard.cover_data.from = from!!.text.toString()
        Cover_Wizard.cover_data.date = date!!.text.toString()
        Cover_Wizard.cover_data.subject = subject!!.text.toString()
        Cover_Wizard.cover_data.pages = pages!!.text.toString()
        Cover_Wizard.cover_data.comment = comment!!.text.toString()
        Cover_Wizard.cover_data.check1 = radioButton1!!.isChecked
        Cover_Wizard.cover_data.check2 = radioButton2!!.isChecked
        Cover_Wizard.cover_data.check3 = radioButton3!!.isChecked
        Cover_Wizard.cover_data.check4 = radioButton4!!.isChecked
    }


}
