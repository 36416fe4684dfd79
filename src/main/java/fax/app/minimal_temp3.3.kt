package fax.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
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
import fax.app.Cover_Wizard.Companion.cover_data
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import fax.app.common.RequestListener
import fax.app.databases.DBAdapter
import fax.app.function.CreateFunction
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONObject

class minimal_temp3 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private val TAG = ""

    private var isToDropDown: Boolean = false
    private var to: EditText? = null
    private var fax_num: AutoCompleteTextView? = null
    private var from: EditText? = null
    private var date: TextView? = null
    private var subject: EditText? = null
    private var txtPages: TextView? = null
    private var pages: TextView? = null
    private var comment: EditText? = null
    private var linearSpace: LinearLayout? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var requestListener: RequestListener? = null
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var cntrycode: ImageView? = null
    private var logo: ImageView? = null
    private var signature: ImageView? = null
    private var db: DBAdapter? = null
    private var `fun`: CreateFunction? = null
    private var txterror: TextView? = null
    private var txtfocus: TextView? = null

    private var mTempCard: CardView? = null
    private lateinit var SaveSign_Later: String
    private lateinit var Save_Main_signature_h: String
    private lateinit var SaveSign_h: String
    private lateinit var logo_ResetPath: String
    private lateinit var logo_MainlogoSave: String


    private var CX: Int = 0
    private var CY: Int = 0

    private var bitmap: Bitmap? = null
    private var old_countrycode: String = ""
    private var callback_getcountrydb = 0

    private lateinit var callBackSign: ActivityResultLauncher<Intent>
    private lateinit var callBackLogo: ActivityResultLauncher<Intent>
    private lateinit var callBackCountryImage: ActivityResultLauncher<Intent>


    private fun saveShowContact(b: Boolean) {
        Log.e(TAG, "saveShowContact: $b")
        var edit = sp!!.edit()
        edit.putBoolean(Constant.isDialogShown, b)
        edit.commit()
        Log.e(TAG, "saveShowContact: 12 " + sp!!.getBoolean(Constant.isDialogShown, false))
    }

    override fun onClick(view: View) {
        if (view == signature) {
            var f = File(SaveSign_Later)
            val f_Save_Main_signature_h = File(Save_Main_signature_h)
            val f_SaveSign_h = File(SaveSign_h)
            var b: Bitmap? = null
            // Main signature file wins over the SaveSign_h copy; a file that exists but is zero
            // bytes counts as absent, so with neither present b stays null and the field counts as
            // unsigned.
            if (f_Save_Main_signature_h.exists() && f_Save_Main_signature_h.length() > 0) {
                b = `fun`!!.DisplayImage(Save_Main_signature_h)
            } else if (f_SaveSign_h.exists() && f_SaveSign_h.length() > 0) {
                b = `fun`!!.DisplayImage(SaveSign_h)
            }
            var signed = false
            if (b != null) {
                // Transparency is stripped before the scan so that blank transparent areas don't
                // fail the comparison against opaque white.
                b = Companion.RemoveTransparentColor(b)
                val pixels = IntArray(b.height * b.width)
                b.getPixels(pixels, 0, b.width, 0, 0, b.width, b.height)
                // any non-white pixel means a signature has been drawn
                for (pixel in pixels) {
                    if (pixel != Color.WHITE) {
                        signed = true
                        break
                    } else {
                        signed = false
                    }
                }
            }
            // A zero rec_id means no record exists yet, so a broadcast scoped to this app's own
            // package asks for one to be created before the editor opens.
            if (Fax.rec_id == 0L) {
                val intent_record = Intent()
                intent_record.action = "fax.app.update_number"
                intent_record.putExtra("for", "record")
                requireActivity().sendBroadcast(intent_record.setPackage(requireActivity().packageName))
            }
            // Only an existing non-blank signature opens the signature editor; otherwise a tap on
            // the signature area just moves focus to the comment field.
            if (signed) {
                val intent_sign = Intent()
                intent_sign.setClassName("fax.app", "fax.app.Signature_new")
                intent_sign.putExtra("Fromsubview", true)
                // CX and CY are sent as strings, not ints, so the receiver must read them with
                // getStringExtra.
                intent_sign.putExtra("x", "" + CX)
                intent_sign.putExtra("y", "" + CY)

                callBackSign.launch(intent_sign)

            } else {
                comment!!.requestFocus()
                comment!!.setSelection(comment!!.text.length)
                val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
            }
        } else if (view == logo) {
            var f = File(logo_MainlogoSave)
            val reset_logo = File(logo_ResetPath)
            // When both the main logo file and the reset marker exist, the tap is only logged and
            // no picker opens.
            if (f.exists() && reset_logo.exists()) {
                Utils.Loge("minimal2", "logo blank")
            } else {
                var intent_logo = Intent()
                intent_logo.setClassName("fax.app", "fax.app.Logo_new")
                intent_logo.putExtra("x", "" + CX)
                intent_logo.putExtra("y", "" + CY)
                intent_logo.putExtra("Fromsubview", true)
                callBackLogo.launch(intent_logo)
            }
        } else if (view == cntrycode) {
            // The current code is kept and the number watcher removed so the country result can
            // rewrite fax_num without firing afterTextChanged; the result handler must re-add the
            // watcher.
            old_countrycode = Constant.CountryCode
            fax_num!!.removeTextChangedListener(this)
            val intent = Intent(activity as Context, Outbound_country_list_new::class.java)
            callBackCountryImage.launch(intent)

        } else if (view == linearSpace) {
            comment!!.requestFocus()
            comment!!.setSelection(comment!!.text.length)
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun getId(countryName: String) {
        db = DBAdapter(activity as Context)
        db!!.open()
        val c = db!!.getId(countryName)
        // When several rows match, the last row's column 1 wins.
        if (c.moveToFirst()) {
            do {
                Constant.countryId = c.getString(1)
            } while (c.moveToNext())
        }
        c.close()
        db!!.close()
    }

    fun getoutboundcountry() {
        db = DBAdapter(activity as Context)
        db!!.open()
        // A null cursor skips both branches, and only the database is closed.
        val c = db!!.countryDataNew_forcover
        if (c != null) {
            // Cached country rows are used locally; an empty table triggers a fetch of the price
            // list instead.
            if (c.count > 0) {
                getcountryoutboundata()
            } else {
                val getcntdata = HashMap<String, String>()
                getcntdata["package_list"] = "0"
                Utils.Log("outbound/price_list", "Params", getcntdata.toString())
                var getcntObj = JSONObject(getcntdata)
                try {
                    // The payload is AES-encrypted before URL encoding; only the encoding step can
                    // throw the caught exception, and a failure means no request is sent.
                    var cntEnc = URLEncoder.encode(Utils.aes256Encryption(getcntObj.toString()), "utf-8")
                    var params = HashMap<String, String>()
                    params["data"] = cntEnc
                    // callback_getcountrydb tags this request so the listener can route its
                    // response.
                    requestListener!!.makeRequest_with_header(Constant.Post, "https://api.service.example/live/api_v3/outbound/price_list", params, callback_getcountrydb)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        db!!.close()
    }

    fun getdata() {
        cover_data.to = to!!.text.toString()
        // The fax number is stored only while the cover page is on, so otherwise the previous
        // cover_data value is kept.
        if (Constant.coverOnOFF == 1) {
            cover_data.fax_num = fax_num!!.text.toString()
        }
        cover_data.from = from!!.text.toString()
        cover_data.date = date!!.text.toString()
        cover_data.subject = subject!!.text.toString()
        cover_data.pages = pages!!.text.toString()
        cover_data.comment = comment!!.text.toString()
        cover_data.isCheck1 = radioButton1!!.isChecked
        cover_data.isCheck2 = radioButton2!!.isChecked
        cover_data.isCheck3 = radioButton3!!.isChecked
        cover_data.isCheck4 = radioButton4!!.isChecked
    }


    fun refresh(isdelete: Boolean) {
        // This is set before any setText so that listeners can tell a programmatic refill apart
        // from user typing.
        isToDropDown = true
        to!!.setText(cover_data.to)
        // The watcher is detached while the number is rewritten so that formatting doesn't
        // re-enter afterTextChanged.
        fax_num!!.removeTextChangedListener(this)
        // An empty number falls back to the country code, so the field always shows at least a
        // dialing prefix.
        if (TextUtils.isEmpty(cover_data.fax_num)) {
            cover_data.fax_num = Constant.CountryCode
        }
        // Only the first "+" is stripped and stored bare, and one "+" is added back for display,
        // so "+44..." never turns into "++44...".
        var phone = cover_data.fax_num.replaceFirst("\\+".toRegex(), "")
        cover_data.fax_num = phone
        fax_num!!.setText(Utils.formate_numberTemp("+" + cover_data.fax_num))
        fax_num!!.setSelection(fax_num!!.text.toString().length)
        fax_num!!.addTextChangedListener(this)
        from!!.setText(cover_data.from)
        cover_data.phone
        date!!.text = cover_data.date
        subject!!.setText(cover_data.subject)
        // An empty page count defaults to "1", so the parse below only sees a value when the field
        // isn't blank.
        if (TextUtils.isEmpty(cover_data.pages)) {
            cover_data.pages = "1"
        }
        pages!!.text = cover_data.pages
        comment!!.setText(cover_data.comment)
        radioButton1!!.isChecked = cover_data.isCheck1
        radioButton2!!.isChecked = cover_data.isCheck2
        radioButton3!!.isChecked = cover_data.isCheck3
        radioButton4!!.isChecked = cover_data.isCheck4
        if (pages!!.text.isNotEmpty()) {
            // toInt throws on text that isn't numeric. A value of 1 picks the singular label and
            // any other number the plural one.
            if (pages!!.text.toString().toInt() == 1) {
                txtPages!!.text = resources.getString(R.string.Page)
            } else {
                txtPages!!.text = resources.getString(R.string.Pages)
            }
        }

        // These steps run after the fields are filled because validation reads the number that was
        // just set.
        update_sign()
        fill_logo(false)
        updateCodeimage()
        validation_number()
        fax_num!!.dismissDropDown()
        // A refill after a delete leaves the keyboard down by clearing focus; any other refill
        // focuses the number field with the cursor at the end.
        if (!isdelete) {
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            fax_num!!.setSelection(fax_num!!.text.toString().length)
        } else {
            fax_num!!.setSelection(fax_num!!.text.toString().length)
            fax_num!!.clearFocus()
        }

    }

    //////////To set Alpha Cardview///////////////
    fun setAlpha(f: Float) {
        if (mTempCard != null) {
            mTempCard!!.alpha = f
        }
    }


    fun setError() {
        // Focus moves to the number before the error is shown so that the red underline and label
        // mark the field being edited.
        fax_num!!.requestFocus()
        txterror!!.visibility = View.VISIBLE
        imgView!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        imgView1!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
        txtfocus!!.alpha = 1f
    }


}
