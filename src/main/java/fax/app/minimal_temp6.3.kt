/*
 * Edits a fax cover page. The form fields show recipient, fax number, sender, date, subject, page
 * count, comment, four check boxes, a logo and a signature. getdata copies the fields into the
 * shared Cover_Wizard.cover_data, and refresh writes that object back into them. Taps on the
 * signature, logo or country-code image start other activities through three result launchers, and
 * their callbacks update cover_data and redraw. getoutboundcountry reads a country table through
 * DBAdapter and, when the table is empty, posts an encrypted price-list request through
 * requestListener.
 */
package fax.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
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

/**
 * The fragment passes itself as the listener, for example fax_num.addTextChangedListener(this) and
 * fax_num.onFocusChangeListener = this, so the callbacks of these interfaces all run on this
 * instance.
 */
class minimal_temp6 : Fragment(),
    View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener{
    private var logo: ImageView? = null
    private var to: EditText? = null
    private var fax_num: AutoCompleteTextView? = null
    private var from: EditText? = null
    private var subject: EditText? = null
    private var txterror: TextView? = null
    private var txtPages: TextView? = null
    private var pages: TextView? = null
    private var date: TextView? = null
    private var comment: EditText? = null
    private var requestListener: RequestListener? = null
    /**
     * Request code passed to makeRequest_with_header. Nothing in this class assigns it, so it
     * stays 0.
     */
    private var callback_getcountrydb = 0
    private var `fun`: CreateFunction? = null
    private var db: DBAdapter? = null
    private var bitmap: Bitmap? = null
    /**
     * onClick wraps this path and the two below in File, so all three must be set before the
     * signature is tapped.
     */
    private var SaveSign_h: String? = null
    private var SaveSign_Later: String? = null
    private var Save_Main_signature_h: String? = null
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null

    private var isToDropDown = false
    /**
     * Sent as string extras "x" and "y" to both the signature and the logo activities.
     */
    private var CX = 0
    private var CY = 0
    private var mTempCard: CardView? = null
    private var logo_MainlogoSave: String? = null
    private var logo_ResetPath: String? = null
    /**
     * Assigned only when the country-code image is tapped, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var old_countrycode: String

    private var imgView1: View? = null
    private var imgView: View? = null
    private var txtfocus: TextView? = null


    private var cntrycode: ImageView? = null
    private var signature: ImageView? = null

    /**
     * Chooses the branch by view identity, so only the signature, logo and country-code views do
     * anything here.
     */
    override fun onClick(view: View) {
        if (view === signature) {
            val selectmainlogo = File(SaveSign_Later)
            val save_count = File(Save_Main_signature_h)
            val save_count1 = File(SaveSign_h)
            val bitmap: Bitmap?
            if (save_count.exists() && save_count.length() > 0) {
                bitmap = `fun`!!.DisplayImage(Save_Main_signature_h)
            } else if (save_count1.exists() && save_count1.length() > 0) {
                bitmap = `fun`!!.DisplayImage(SaveSign_h)
            } else {
                bitmap = null
            }

            // The signature counts as drawn once any pixel is not pure white
            var isColored = false
            if (bitmap != null) {
                val imgsource = RemoveTransparentColor(
                    bitmap
                )
                val height = imgsource.height
                val width = imgsource.width
                val bmpsignature = IntArray(width * height)
                imgsource.getPixels(
                    bmpsignature, 0,
                    width, 0, 0, width, height
                )
                for (k in 0 until width * height) {
                    // As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white. A black pixel,
                    // 0xFF000000 or -16777216, differs from it, so the first black pixel sets
                    // isColored and stops the scan.
                    if (bmpsignature[k] != -1) {
                        isColored = true
                        break
                    }
                }
            }

            // When no record is open, a broadcast restricted to this app's package asks for an
            // "update_number" with "for" = "record". The broadcast goes out before either branch
            // below runs.
            if (Fax.rec_id == 0L) {
                val result = Intent()
                result.action = "fax.app.update_number"
                result.putExtra("for", "record")
                result.setPackage(requireActivity().packageName)
                requireActivity().sendBroadcast(result)
            }
            // A drawn signature opens the signature editor. A blank one instead moves the cursor
            // to the end of the comment and asks for the soft keyboard.
            if (isColored) {
                val intentSign = Intent()
                intentSign.setClassName("fax.app", "fax.app.Signature_new")
                intentSign.putExtra("Fromsubview", true)
                intentSign.putExtra("x", "$CX")
                intentSign.putExtra("y", "$CY")
                callBackSign.launch(intentSign)
            } else {
                comment!!.requestFocus()
                comment!!.setSelection(comment!!.text.length)
                val imm =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
            }
        } else if (view === logo) {
            val logo_save_count = File(logo_MainlogoSave)
            val logo_save_count1 = File(logo_ResetPath)
            // The logo editor opens only when one of the two logo files is missing. When both
            // exist, the tap only logs.
            if (logo_save_count.exists() && logo_save_count1.exists()) {
                Utils.Loge(
                    "minimal2",
                    "logo blank"
                )
            } else {
                val intentLogo1 = Intent()
                intentLogo1.setClassName("fax.app", "fax.app.Logo_new")
                intentLogo1.putExtra("x", "" + CX)
                intentLogo1.putExtra("y", "" + CY)
                intentLogo1.putExtra("Fromsubview", true)
                callBackLogo.launch(intentLogo1)
            }
        } else if (view === cntrycode) {
            // The text watcher is removed while the country picker is open, and
            // callBackCountryImage adds it back whatever the result.
            old_countrycode = Constant.CountryCode
            fax_num!!.removeTextChangedListener(this)
            val intent =
                Intent(activity, Outbound_country_list_new::class.java)
            callBackCountryImage.launch(intent)
        }
    }

    /**
     * Every row is visited, so Constant.countryId ends up holding column 1 of the last row. An
     * empty cursor leaves it unchanged.
     */
    fun getId(countryName: String) {
        db = DBAdapter(activity)
        db!!.open()
        val cursor: Cursor = db!!.getId(countryName)
        if (cursor.moveToFirst()) {
            do {
                Constant.countryId = cursor.getString(1)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db!!.close()
    }

    /**
     * A null cursor skips both paths. A non-empty table is used locally, and an empty one triggers
     * a network request.
     */
    fun getoutboundcountry() {
        db = DBAdapter(activity)
        db!!.open()
        val countrycursor: Cursor? = db!!.countryDataNew_forcover
        if (countrycursor != null) {
            if (countrycursor.count > 0) {
                getcountryoutboundata()
            } else {
                // The request body is the JSON {"package_list":"0"}, encrypted with
                // Utils.aes256Encryption, URL-encoded as UTF-8 and sent as the single "data"
                // field.
                val params = HashMap<String, String>()
                params["package_list"] = "0"
                Utils.Log(
                    "outbound/price_list",
                    "Params",
                    params.toString()
                )
                val postparams = JSONObject(params as Map<*, *>)
                try {
                    val outboundlist = URLEncoder.encode(
                        Utils.aes256Encryption(
                            postparams.toString()
                        ), "utf-8"
                    )
                    val parseparams = HashMap<String, String>()
                    parseparams["data"] = outboundlist
                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        "https://www.service.example/live/api_v3/outbound/price_list",
                        parseparams,
                        callback_getcountrydb
                    )
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        }
        db!!.close()
    }

    /**
     * fax_num is copied only when Constant.coverOnOFF == 1, so otherwise cover_data keeps its
     * previous number.
     */
    fun getdata() {
        Cover_Wizard.cover_data.to = to!!.text.toString()
        if (Constant.coverOnOFF == 1) Cover_Wizard.cover_data.fax_num =
            fax_num!!.text.toString()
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

    /**
     * The reverse of getdata. The text watcher is detached while the formatted number is written,
     * so that setText does not trigger this fragment's own watcher. A "+" is prefixed before
     * formatting, so cover_data.fax_num is expected to hold no plus sign.
     */
    fun refresh(isdelete: Boolean) {
        isToDropDown = true
        to!!.setText(Cover_Wizard.cover_data.to)
        fax_num!!.removeTextChangedListener(this)
        fax_num!!.setText(Utils.formate_numberTemp("+" + Cover_Wizard.cover_data.fax_num))
        fax_num!!.setSelection(fax_num!!.text.toString().length)
        fax_num!!.addTextChangedListener(this)
        from!!.setText(Cover_Wizard.cover_data.from)
        val arrclnumber =
            Cover_Wizard.cover_data.phone
        date!!.setText(Cover_Wizard.cover_data.date)
        subject!!.setText(Cover_Wizard.cover_data.subject)
        // An empty page count becomes "1" and is written back to cover_data.
        if (TextUtils.isEmpty(Cover_Wizard.cover_data.pages)) {
            Cover_Wizard.cover_data.pages = "1"
        }
        pages!!.setText(Cover_Wizard.cover_data.pages)
        comment!!.setText(Cover_Wizard.cover_data.comment)
        radioButton1!!.isChecked = Cover_Wizard.cover_data.check1
        radioButton2!!.isChecked = Cover_Wizard.cover_data.check2
        radioButton3!!.isChecked = Cover_Wizard.cover_data.check3
        radioButton4!!.isChecked = Cover_Wizard.cover_data.check4
        // The label is singular only for exactly 1: "1" gives Page and "3" gives Pages. The text
        // must parse as an integer.
        if (pages!!.text.length > 0) {
            if (pages!!.text.toString().toInt() == 1) {
                txtPages!!.text = resources.getString(R.string.Page)
            } else {
                txtPages!!.text = resources.getString(R.string.Pages)
            }
        }
        update_sign()
        fill_logo(false)
        updateCodeimage()
        validation_number()

        fax_num!!.dismissDropDown()
        // After a delete, the cursor goes to the end and focus is dropped. Otherwise the number
        // field takes focus and registers this fragment as its focus listener.
        if (isdelete) {
            fax_num!!.setSelection(fax_num!!.text.toString().length)
            fax_num!!.clearFocus()
        } else {
            fax_num!!.requestFocus()
            fax_num!!.onFocusChangeListener = this
            fax_num!!.setSelection(fax_num!!.text.toString().length)
        }
    }

    /**
     * Does nothing until mTempCard has been assigned.
     */
    fun setAlpha(v: Float) {
        if (mTempCard != null) mTempCard!!.alpha = v
    }

    /**
     * Shows the error text, turns both indicator views red and highlights the focus label in green
     * at full opacity.
     */
    fun setError() {
        fax_num!!.requestFocus()
        txterror!!.visibility = View.VISIBLE
        imgView!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        imgView1!!.setBackgroundColor(resources.getColor(R.color.pure_red))
        txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
        txtfocus!!.alpha = 1f
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // m_iAmVisible lives in the companion object, so every instance of this fragment shares
        // one value.
        m_iAmVisible = isVisibleToUser
    }

    /**
     * Only RESULT_OK results are handled. The returned "save_path" is stored and saved only when
     * no record is open (rec_id == 0), and File.length() is 0 for a missing file, so that case is
     * not saved. update_sign runs for every OK result.
     */
    private val callBackSign =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                val rec_id = Fax.rec_id
                if (rec_id == 0L) {
                    if (intent != null) {
                        Cover_Wizard.cover_data.rawsignature =
                            intent.getStringExtra("save_path")
                        val save_count = File(Cover_Wizard.cover_data.rawsignature)
                        if (save_count.length() > 0) savebitmapdatabase(
                            Cover_Wizard.cover_data.rawsignature
                        )
                    }
                }
                update_sign()
            }
        }

    /**
     * On RESULT_OK the returned intent must be present, because it is unwrapped with !!. Its
     * "path" extra replaces cover_data.logopath.
     */
    private val callBackLogo =
        registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val intent: Intent? = result.data
                Cover_Wizard.cover_data.logopath =
                    intent!!.getStringExtra("path")
                fill_logo(false)
            }
        }

    /**
     * Runs for any result code, including cancel, and re-attaches the watcher that onClick
     * removed.
     */
    private val callBackCountryImage =
        registerForActivityResult(StartActivityForResult()) {
            updateCodeimage()
            fax_num!!.addTextChangedListener(this)
        }


    /**
     * Uses the same defaulting and label rule as refresh, but without refresh's length check, so
     * cover_data.pages must hold an integer.
     */
    fun update_page() {
        if (TextUtils.isEmpty(Cover_Wizard.cover_data.pages)) {
            Cover_Wizard.cover_data.pages = "1"
        }
        pages!!.text = Cover_Wizard.cover_data.pages
        if (pages!!.text.toString().toInt() == 1) {
            txtPages!!.text = resources.getString(R.string.Page)
        } else {
            txtPages!!.text = resources.getString(R.string.Pages)
        }
    }

    companion object {
        private var m_iAmVisible = false
    }
}
