package fax.app

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.text.TextUtils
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
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.databases.DBAdapter
import fax.app.function.CreateFunction

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap
import org.json.JSONObject

class minimal_temp4 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private var mTempCard: CardView? = null

    private var logo_MainlogoSave: String? = null
    private var logo_ResetPath: String? = null
    private var Save_Main_signature_h: String? = null
    private var SaveSign_h: String? = null
    private var SaveSign_Later: String? = null
    private var bitmap: Bitmap? = null
    private var db: DBAdapter? = null
    private var from: EditText? = null
    private var to: EditText? = null
    private var fax_num: AutoCompleteTextView? = null
    private var isToDropDown = false
    private var date: TextView? = null
    private var txtPages: TextView? = null
    private var pages: TextView? = null
    private var logo: ImageView? = null
    private var signature: ImageView? = null
    private var comment: EditText? = null
    private var cntrycode: ImageView? = null
    private var linearSpace: LinearLayout? = null
    private var subject: EditText? = null
    private var `fun`: CreateFunction? = CreateFunction()

    private var radioButton4: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton1: CheckBox? = null
    private var old_countrycode: String? = null

    private var CX = 0
    private var CY = 0
    private var callback_getcountrydb: Int
    private val callBackSign: ActivityResultLauncher<Intent>
    private val callBackLogo: ActivityResultLauncher<Intent>

    private val callBackCountryImage: ActivityResultLauncher<Intent>
    private var requestListener: RequestListener? = null
    val isTablet: Boolean
        /* this method is use for check it is tablet or not */
        get() = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    override fun onClick(view: View) {
        if (view === signature) {

            // These paths must be set before a tap on the signature, or the !! throws.
            val signCheck = File(SaveSign_Later!!)
            val signCheckHh = File(Save_Main_signature_h!!)
            val signCheck_H = File(SaveSign_h!!)
            var bm: Bitmap? = null
            // The main signature file wins over SaveSign_h; a missing or zero-length file is
            // skipped, and if neither is usable bm stays null and the comment field gets focus.
            if (signCheckHh.exists() && signCheckHh.length() > 0) {
                bm = `fun`!!.DisplayImage(Save_Main_signature_h)
            } else if (signCheck_H.exists() && signCheck_H.length() > 0) {
                bm = `fun`!!.DisplayImage(SaveSign_h)
            }

            // true when the saved signature has at least one non-white pixel
            var isSignaturePad_blanck = false
            if (bm != null) {
                val transsignature = RemoveTransparentColor(bm)
                val bmpwidth = transsignature.width
                val bmpHeight = transsignature.height
                // One int per pixel, so a 400x200 signature allocates 80,000 ints; the scan stops
                // at the first non-white pixel.
                val totalPixel = bmpHeight * bmpwidth
                val bmpIntArray = IntArray(totalPixel)
                transsignature.getPixels(
                    bmpIntArray,
                    0,
                    transsignature.width,
                    0,
                    0,
                    transsignature.width,
                    transsignature.height
                )
                for (i in 0 until totalPixel) {
                    // -1 is opaque white (0xFFFFFFFF), so any other colour, including partly
                    // transparent pixels left after RemoveTransparentColor, counts as ink.
                    if (bmpIntArray[i] != -1) {
                        isSignaturePad_blanck = true
                        break
                    }
                }
            }
            // A rec_id of 0 triggers the update_number broadcast, limited by setPackage to this
            // app's own receivers.
            if (Fax.rec_id == 0L) {
                val intent = Intent()
                intent.action = "fax.app.update_number"
                intent.putExtra("for", "record")
                requireActivity().sendBroadcast(
                    intent.setPackage(requireActivity().packageName)
                )
            }
            // A signature with ink opens the signature editor with the CX/CY position; an empty or
            // missing one sends the user to the comment field instead.
            if (isSignaturePad_blanck) {
                val intentFax = Intent()
                intentFax.setClassName("fax.app", "fax.app.Signature_new")
                intentFax.putExtra("Fromsubview", true)
                intentFax.putExtra("x", CX.toString() + "")
                intentFax.putExtra("y", CY.toString() + "")
                callBackSign.launch(intentFax)
            } else {
                comment!!.requestFocus()
                comment!!.setSelection(comment!!.text.length)
                val imm =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
            }
        } else if (view === logo) {
            val LogoCrop = File(logo_MainlogoSave!!)
            val ResetImgLogo = File(logo_ResetPath!!)
            // The logo editor opens only when the cropped logo and the reset image do not both
            // exist.
            if (LogoCrop.exists() && ResetImgLogo.exists()) {
                Utils.Loge("minimal2", "logo blank")
            } else {
                val intent = Intent()
                intent.setClassName("fax.app", "fax.app.Logo_new")
                intent.putExtra("x", CX.toString() + "")
                intent.putExtra("y", CY.toString() + "")
                intent.putExtra("Fromsubview", true)
                callBackLogo.launch(intent)
            }
        } else if (view === cntrycode) {
            old_countrycode = Constant.CountryCode
            // The watcher is detached so that a code change made while the country list is open
            // does not reformat the number; refresh adds it back.
            fax_num!!.removeTextChangedListener(this)
            val intent = Intent(
                activity as Context?,
                Outbound_country_list_new::class.java
            )

            callBackCountryImage.launch(intent)
        } else if (view === linearSpace) {
            comment!!.requestFocus()
            comment!!.setSelection(comment!!.text.length)
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun getId(countryName: String?) {
        db = DBAdapter(activity as Context?)
        db!!.open()
        val codeId = db!!.getId(countryName)

        if (codeId.moveToFirst()) {
            do {
                // Every row overwrites countryId, so after the loop it holds column 1 of the last
                // matching row; with no rows it keeps its old value.
                Constant.countryId = codeId.getString(1)
            } while (codeId.moveToNext())
        }
        codeId.close()
        db!!.close()
    }

    fun getoutboundcountry() {
        db = DBAdapter(activity as Context?)
        db!!.open()
        val c_data = db!!.getCountryDataNew_forcover()

        // A null cursor skips both the local load and the network request.
        if (c_data != null) {
            if (c_data.count > 0) {
                getcountryoutboundata()
            } else {
                val params: MutableMap<String, String> = HashMap()
                // The request body is {"package_list":"0"}, AES-256 encrypted, then URL-encoded as
                // UTF-8 and sent under the single key "data".
                params["package_list"] = "0"

                Utils.Log("outbound/price_list", "Params", params.toString())

                val jsonobject_input = JSONObject(params as Map<*, *>?)

                try {
                    val inputparams = URLEncoder.encode(
                        Utils.aes256Encryption(jsonobject_input.toString()),
                        "utf-8"
                    )

                    val params1: MutableMap<String, String> = HashMap()
                    params1["data"] = inputparams
                    // The reply comes back through the callback_getcountrydb id; requestListener
                    // must be set first, or the !! throws.
                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        "https://www.service-host.example/live/api_v3/outbound/price_list",
                        params1,
                        callback_getcountrydb
                    )
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        // The database closes right after the request is queued, so the response handler has to
        // open its own connection.
        db!!.close()
    }

    fun getdata() {
        Cover_Wizard.getCover_data()?.to =
            to!!.text.toString()
        // The fax number is copied into the cover data only while the cover is switched on;
        // otherwise the stored number is kept.
        if (Constant.coverOnOFF == 1) {
            Cover_Wizard.getCover_data()?.fax_num =
                fax_num!!.text.toString()
        }
        Cover_Wizard.getCover_data()?.from =
            from!!.text.toString()
        Cover_Wizard.getCover_data()?.date =
            date!!.text.toString()
        Cover_Wizard.getCover_data()?.subject =
            subject!!.text.toString()
        Cover_Wizard.getCover_data()?.pages =
            pages!!.text.toString()
        Cover_Wizard.getCover_data()?.comment =
            comment!!.text.toString()
        Cover_Wizard.getCover_data()?.isCheck1 =
            radioButton1!!.isChecked
        Cover_Wizard.getCover_data()?.isCheck2 =
            radioButton2!!.isChecked
        Cover_Wizard.getCover_data()?.isCheck3 =
            radioButton3!!.isChecked
        Cover_Wizard.getCover_data()?.isCheck4 =
            radioButton4!!.isChecked
    }

    fun refresh(isdelete: Boolean) {
        isToDropDown = true
        to!!.setText(Cover_Wizard.getCover_data()?.to)
        val t: TextWatcher = this
        // Detaching the watcher keeps this programmatic setText from running the text-change
        // handling.
        fax_num!!.removeTextChangedListener(t)
        // The stored number is held without the leading plus, so it is added before formatting.
        fax_num!!.setText(Utils.formate_numberTemp("+" + Cover_Wizard.getCover_data()?.fax_num))
        // This puts the cursor at the end of the formatted number.
        fax_num!!.setSelection(fax_num!!.text.toString().length)
        fax_num!!.addTextChangedListener(t)
        from!!.setText(Cover_Wizard.getCover_data()?.from)
        Cover_Wizard.getCover_data()?.phone
        date!!.setText(Cover_Wizard.getCover_data()?.date)
        subject!!.setText(Cover_Wizard.getCover_data()?.subject)
        // Empty page counts default to "1", so the label below reads the singular form.
        if (TextUtils.isEmpty(Cover_Wizard.getCover_data()!!.pages)) Cover_Wizard.getCover_data()!!.pages =
            "1"
        pages!!.setText(Cover_Wizard.getCover_data()!!.pages)
        comment!!.setText(Cover_Wizard.getCover_data()?.comment)
        radioButton1!!.isChecked = Cover_Wizard.getCover_data()!!.isCheck1
        radioButton2!!.isChecked = Cover_Wizard.getCover_data()!!.isCheck2
        radioButton3!!.isChecked = Cover_Wizard.getCover_data()!!.isCheck3
        radioButton4!!.isChecked = Cover_Wizard.getCover_data()!!.isCheck4
        val text = pages!!.text
        if (text.length > 0) {
            // toInt throws on any non-numeric text; 1 gives "Page" and every other number gives
            // "Pages".
            if (pages!!.text.toString().toInt() == 1) {
                txtPages!!.text = resources.getString(R.string.Page)
            } else {
                txtPages!!.text = resources.getString(R.string.Pages)
            }
        }

        // These helpers run after all fields are filled, so they see the restored values.
        update_sign()
        fill_logo(false)
        updateCodeimage()
        validation_number()
        // The dropdown is dismissed because setText on the AutoCompleteTextView can open
        // suggestions.
        fax_num!!.dismissDropDown()
        // After a delete, focus is cleared so the keyboard does not pop up; otherwise the number
        // field takes focus and gets its focus listener.
        if (!isdelete) {
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            fax_num!!.setSelection(fax_num!!.text.toString().length)
        } else {
            fax_num!!.setSelection(fax_num!!.text.toString().length)
            fax_num!!.clearFocus()
        }
    }

    fun setAlpha(v: Float) {
        // The card may be null before its view is built, so the call is ignored then.
        if (mTempCard != null) {
            mTempCard!!.alpha = v
        }
    }
}
