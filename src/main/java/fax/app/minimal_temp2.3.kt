/*
 * A fragment that shows a fax cover-page form with recipient, fax number plus a country flag,
 * sender, date, subject, page count, comment, four check boxes, a signature and a logo. Values
 * move both ways through the shared cover_data object: getdata copies the widgets into it, and
 * refresh writes it back into the widgets before reloading the signature, logo, flag and number
 * check. Tapping the signature, logo or flag opens another screen through an activity-result
 * launcher, and each result re-runs update_sign, fill_logo, or the flag and validation refresh.
 * Country rows come from DBAdapter, or from a price-list request sent through RequestListener when
 * none are cached. The number field's text watcher is detached whenever that text is set in code
 * or the country list is open, and is reattached afterwards.
 */
package fax.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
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
import java.util.HashMap
import org.json.JSONObject

class minimal_temp2 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener,
    View.OnFocusChangeListener, TextView.OnEditorActionListener {
    /**
     * Public card that setAlpha fades; setAlpha does nothing while it is null.
     */
    var mTempCard: CardView? = null
    private var to: EditText? = null
    private var fax_num: AutoCompleteTextView? = null
    private var from: EditText? = null
    private var date: TextView? = null
    private var subject: EditText? = null
    private var txterror: TextView? = null
    private var txtfocus: TextView? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var pages: TextView? = null
    private var radioButton1: CheckBox? = null
    private var radioButton2: CheckBox? = null
    private var db: DBAdapter? = null
    /**
     * Request code sent with the price-list request; it is 0 until onCreate sets it to 7.
     */
    private var callback_getcountrydb = 0
    private var logo: ImageView? = null
    private var cntrycode: ImageView? = null
    private var signature: ImageView? = null
    private var comment: EditText? = null
    /**
     * Signature file checked first by onClick and update_sign; SaveSign_h is only read when this
     * file is missing or empty.
     */
    private var Save_Main_signature_h: String? = null
    private var SaveSign_h: String? = null
    private var radioButton3: CheckBox? = null
    private var radioButton4: CheckBox? = null
    private var isToDropDown = false
    private var requestListener: RequestListener? = null
    private var `fun`: CreateFunction? = null
    /**
     * Sent as the string extras "x" and "y" to the signature and logo screens; the code shown
     * never assigns them, so they stay 0.
     */
    private var CX = 0
    private var CY = 0
    /**
     * Holds the last signature image that update_sign loaded.
     */
    private var bitmap: Bitmap? = null
    private var txtPages: TextView? = null
    /**
     * Main logo file, preferred by fill_logo over logo_ResetPath when it exists and is non-empty.
     */
    private var logo_MainlogoSave: String? = null
    private var logo_ResetPath: String? = null
    /**
     * Registered in the field initializer because launchers must be registered before the fragment
     * starts. The result code is ignored, so the signature reloads even when the user cancels.
     */
    private val callBackSign: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { update_sign() }
    /**
     * Same pattern for the logo screen: any return, cancelled or not, redraws the logo.
     */
    private val callBackLogo: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { fill_logo(false) }
    /**
     * Runs after the country list closes and expects Constant.CountryCode to hold the current
     * selection.
     */
    private val callBackCountryImage: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // the number watcher was removed before opening the country list
            fax_num!!.addTextChangedListener(this)
            updateCodeimage()
            validation_number()
        }

    /**
     * Chooses the action by comparing identity with the three views that onViewCreated registers
     * for clicks.
     */
    override fun onClick(view: View) {
        if (view === signature) {
            // Both signature files are built even when their paths are null; File throws
            // NullPointerException for a null path.
            val file1 = File(Save_Main_signature_h)
            val file2 = File(SaveSign_h)
            var bm: Bitmap? = null
            if (file1.exists() && file1.length() > 0) {
                bm = `fun`!!.DisplayImage(Save_Main_signature_h)
            } else if (file2.exists() && file2.length() > 0) {
                bm = `fun`!!.DisplayImage(SaveSign_h)
            }
            var isDraw = false
            if (bm != null) {
                // The recoloured copy holds only transparent and blue pixels, and neither equals
                // Color.WHITE. Any loaded bitmap with at least one pixel therefore sets isDraw,
                // and the loop stops at the first pixel. A 100×50 image fills a 5000-entry array.
                bm = RemoveTransparentColor(bm)
                val pixel = bm!!.height * bm.width
                val colors = IntArray(pixel)
                bm.getPixels(colors, 0, bm.width, 0, 0, bm.width, bm.height)
                for (j in 0 until pixel) if (colors[j] != Color.WHITE) {
                    isDraw = true
                    break
                }
            }
            // With no record id yet, broadcasts "fax.app.update_number" with "for" set to
            // "record". setPackage limits delivery to this app.
            if (Fax.rec_id == 0L) {
                val intent1 = Intent()
                intent1.action = "fax.app.update_number"
                intent1.putExtra("for", "record")
                intent1.setPackage(requireActivity().packageName)
                this.requireActivity().sendBroadcast(intent1)
            }
            // With a signature image, the signature screen opens. Otherwise focus moves to the
            // comment field with the caret at its end, and the soft keyboard is requested.
            if (isDraw) {
                val intent = Intent()
                intent.setClassName("fax.app", "fax.app.Signature_new")
                intent.putExtra("Fromsubview", true)
                intent.putExtra("x", "" + CX)
                intent.putExtra("y", "" + CY)
                callBackSign.launch(intent)
            } else {
                comment!!.requestFocus()
                comment!!.setSelection(comment!!.text.length)
                val imm = requireContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(comment, InputMethodManager.SHOW_IMPLICIT)
            }
        } else if (view === logo) {
            val file1 = File(logo_MainlogoSave)
            val file2 = File(logo_ResetPath)
            // Checks only existence, not length. When both logo files exist the tap is just logged
            // and no screen opens.
            if (file1.exists() && file2.exists()) {
                Utils.Loge("minimal2", "logo blank")
            } else {
                val intent = Intent()
                intent.setClassName("fax.app", "fax.app.Logo_new")
                intent.putExtra("x", "" + CX)
                intent.putExtra("y", "" + CY)
                intent.putExtra("Fromsubview", true)
                callBackLogo.launch(intent)
            }
        } else if (view === cntrycode) {
            // Keeps the code from before the list opens. The watcher comes off so changes made
            // while the list is open don't reach it; callBackCountryImage adds it back.
            old_countrycode = Constant.CountryCode
            fax_num!!.removeTextChangedListener(this)
            val i = Intent(activity, Outbound_country_list_new::class.java)
            callBackCountryImage.launch(i)
        }
    }

    /**
     * Each new DBAdapter is stored in db, replacing the previous one. Every row overwrites
     * Constant.countryId with column 1, so the last row wins. An empty cursor leaves the value
     * unchanged.
     */
    fun getId(countryName: String?) {
        db = DBAdapter(activity)
        db!!.open()
        val cursor = db!!.getId(countryName)
        if (cursor.moveToFirst()) {
            do {
                Constant.countryId = cursor.getString(1)
            } while (cursor.moveToNext())
        }
        // The cursor is closed before the database that produced it.
        cursor.close()
        db!!.close()
    }

    /**
     * With cached rows, getcountryoutboundata runs while db is still open. Otherwise the price
     * list is requested. A null cursor does neither, and only closes the database.
     */
    fun getoutboundcountry() {
        db = DBAdapter(activity)
        db!!.open()

        val cursor = db!!.countryDataNew_forcover
        if (cursor != null) {
            if (cursor.count > 0) {
                getcountryoutboundata()
            } else {
                // The request body is this map as JSON, AES-256 encrypted by Utils, then
                // URL-encoded and sent as the single "data" field.
                val params: MutableMap<String?, String?> = HashMap()
                params["package_list"] = "0"
                Utils.Log("outbound/price_list", "Params", params.toString() + "")
                val jsonObject = JSONObject(params)
                try {
                    val enDAta = URLEncoder.encode(
                        Utils.aes256Encryption(jsonObject.toString()),
                        "utf-8"
                    ) // encrypt data
                    val hashMap: MutableMap<String?, String?> = HashMap()
                    hashMap["data"] = enDAta
                    requestListener!!.makeRequest_with_header(
                        Constant.Post,
                        "https://api.sample-service.example/live/api_v3/outbound/price_list",
                        hashMap,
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
     * Needs the views bound by onViewCreated, otherwise the !! calls throw. The fax number is
     * copied only when Constant.coverOnOFF is 1; in any other case cover_data keeps its earlier
     * number.
     */
    fun getdata() {
        cover_data.to = to!!.text.toString()
        if (Constant.coverOnOFF == 1) cover_data.fax_num = fax_num!!.text.toString()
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

    /**
     * Writes cover_data back into the form. cover_data.fax_num must be non-null here, because
     * replaceFirst is called on it directly.
     */
    fun refresh(isdelete: Boolean) {
        isToDropDown = true
        to!!.setText(cover_data.to)
        // The watcher is detached while the number is rewritten in code, then reattached.
        fax_num!!.removeTextChangedListener(this)
        // Removes one leading '+' so the next line adds exactly one. "+1234" becomes "1234" and is
        // then formatted from "+1234", never "++1234".
        cover_data.fax_num = (cover_data.fax_num).replaceFirst("\\+".toRegex(), "")
        fax_num!!.setText((Utils.formate_numberTemp("+" + cover_data.fax_num)))
        fax_num!!.setSelection(fax_num!!.text.toString().length)
        fax_num!!.addTextChangedListener(this)
        from!!.setText(cover_data.from)
        date!!.setText(cover_data.date)
        subject!!.setText(cover_data.subject)
        // An empty page count is stored as "1", so the form and cover_data agree.
        if (TextUtils.isEmpty(cover_data.pages)) cover_data.pages = "1"
        pages!!.setText(cover_data.pages)
        comment!!.setText(cover_data.comment)
        radioButton1!!.isChecked = cover_data.isCheck1
        radioButton2!!.isChecked = cover_data.isCheck2
        radioButton3!!.isChecked = cover_data.isCheck3
        radioButton4!!.isChecked = cover_data.isCheck4

        // Non-empty text is parsed as an integer: exactly 1 shows the singular Page label, and any
        // other value shows Pages.
        if (pages!!.text.length > 0) {
            if (pages!!.text.toString()
                    .toInt() == 1
            ) txtPages!!.text = resources.getString(R.string.Page) else txtPages!!.text =
                resources.getString(R.string.Pages)
        }
        update_sign()
        fill_logo(false)
        updateCodeimage()
        validation_number()
        // Closes any suggestion list that the setText above may have opened.
        fax_num!!.dismissDropDown()
        // On a normal refresh the number field takes focus and gets this focus listener. After a
        // delete it only loses focus; both cases put the caret at the end.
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
        if (mTempCard != null) mTempCard!!.setAlpha(v)
    }

    /**
     * Shows the same red markings as validation_number's failure branch, but keeps the current
     * error text and forces focus onto the number field.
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
        // Stored in the companion, so every instance of this fragment shares one flag and the last
        // caller wins.
        m_iAmVisible = isVisibleToUser
    }

    /**
     * Defaults an empty count to "1". The text is then parsed with toInt, which throws on
     * non-numeric text.
     */
    fun update_page() {
        if (TextUtils.isEmpty(cover_data.pages)) cover_data.pages = "1"
        pages!!.text = cover_data.pages
        if (pages!!.text.toString()
                .toInt() == 1
        ) txtPages!!.text = resources.getString(R.string.Page) else txtPages!!.text =
            resources.getString(R.string.Pages)
    }

    private fun callApiforpackage(strUrl: String, isVoicemail: Boolean) {
        // Replaces db with a new adapter that is not opened here. The price list is requested only
        // when countryOutbound is null or has no rows.
        db = DBAdapter(activity)
        // With cached outbound rows nothing more is loaded, otherwise it requests strUrl.
        if (db!!.countryOutbound == null || db!!.countryOutbound.count == 0) requestListener!!.makeRequest_with_header(
            Constant.Get,
            strUrl,
            null,
            RequestListener.myRequestListeneroutbond
        )
    }

     companion object {
        private var m_iAmVisible: Boolean = false

        /**
         * A null cid throws at cid!!. The value goes under "callback_value", which onCreate reads
         * back.
         */
        fun newInstance1(cid: Int?): minimal_temp2 {
            val fragment = minimal_temp2()
            val args = Bundle()
            args.putInt("callback_value", cid!!)
            fragment.arguments = args
            return fragment
        }

        /**
         * Builds a new ARGB_8888 bitmap of the same size; the source bitmap is never modified. The
         * pixel array is filled from the source, transparent pixels stay transparent and every
         * other pixel becomes blue.
         */
        fun RemoveTransparentColor(srcBMP: Bitmap?): Bitmap {
            var destBitmap: Bitmap? = null
            val bitmap: Bitmap?
            val allpixels: IntArray
            bitmap = srcBMP
            allpixels = IntArray(bitmap!!.height * bitmap.width)
            bitmap.getPixels(allpixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            if (destBitmap == null) {
                destBitmap =
                    Bitmap.createBitmap(srcBMP!!.width, srcBMP.height, Bitmap.Config.ARGB_8888)
            }

            //change threshold color
            for (i in allpixels.indices) {
                // The check is an exact match with Color.TRANSPARENT, which is 0. A pixel with
                // zero alpha but any non-zero colour channel is not equal to it, so it turns blue.
                if (allpixels[i] == Color.TRANSPARENT) {
                    allpixels[i] = Color.TRANSPARENT
                } else {
                    allpixels[i] = Color.BLUE
                }
            }
            destBitmap!!.setPixels(
                allpixels,
                0,
                bitmap.width,
                0,
                0,
                bitmap.width,
                bitmap.height
            )
            return destBitmap
        }
    }

    /**
     * Binds every form view by id. Only the signature, logo and flag images receive clicks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        imgView = view.findViewById(R.id.bottomview)
        imgView1 = view.findViewById(R.id.bottomview1)
        txtfocus = view.findViewById(R.id.txtfocus)
        txterror = view.findViewById(R.id.txterror)
        to = view.findViewById(R.id.edtxt_coverletter_to)
        fax_num = view.findViewById(R.id.edtCoverMobileNumber)
        cntrycode = view.findViewById(R.id.imgcountry)
        from = view.findViewById(R.id.edt_coverletter_from)
        date = view.findViewById(R.id.edt_coverletter_date)
        subject = view.findViewById(R.id.edt_coverletter_subject)
        pages = view.findViewById(R.id.txtnopages)
        radioButton1 = view.findViewById(R.id.attachphoto)
        radioButton2 = view.findViewById(R.id.send_later)
        radioButton3 = view.findViewById(R.id.worldwide_number)
        radioButton4 = view.findViewById(R.id.send)
        signature = view.findViewById(R.id.signature)
        comment = view.findViewById(R.id.cover_comments)
        txtPages = view.findViewById(R.id.txtpage)
        logo = view.findViewById(R.id.logo)
        // onTouch returns false, so touches on the comment field still reach the EditText itself.
        comment!!.setOnTouchListener(this)

        signature!!.setOnClickListener(this)
        logo!!.setOnClickListener(this)
        cntrycode!!.setOnClickListener(this)
    }

    /**
     * Runs before onViewCreated, so RequestListener, CreateFunction and cover_data all exist
     * before any view handler uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestListener = RequestListener(activity, this)
        // CreateFunction is initialized with the activity before its instance is created, and that
        // instance is later used to load signature bitmaps.
        CreateFunction.intialize(requireActivity())
        `fun` = CreateFunction()
        // Creates the shared cover data only if absent, so data set earlier by another screen
        // survives a new fragment.
        if (cover_data == null) {
            cover_data = Cover_data()
        }
        // Without arguments callback_value keeps its default of 0.
        if (arguments != null) callback_value = requireArguments().getInt("callback_value")
        callback_getcountrydb = 7
    }

    var callback_value = 0
    /**
     * Assigned only when the flag is tapped; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var old_countrycode: String
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.minimal_templete2, container, false)
    }

    fun setZoomTouchListener(actionContainerCZ: CardView?) {}
    /**
     * Uses the same file order as onClick: the main signature, then SaveSign_h, and both must be
     * non-empty. The result goes only into the bitmap field. With neither file present, it only
     * logs whether a signature text preference is set.
     */
    fun update_sign() {
        Constants.Loge(
            "signature",
            "signature_imagev"
        )
        val fromPath1 = File(Save_Main_signature_h)
        val fromPath = File(SaveSign_h)
        if (fromPath1.exists() && fromPath1.length() > 0) {
            bitmap = `fun`!!.DisplayImage(Save_Main_signature_h)
        } else if (fromPath.exists() && fromPath.length() > 0) {
            Constants.Loge(
                "signature",
                "signature_imageHight"
            )
            bitmap = `fun`!!.DisplayImage(SaveSign_h)
        } else {
            if (PreferenceUtil.getSignatureText() != null && !PreferenceUtil.getSignatureText().equals("")) {
                Constants.Loge(
                    "signature",
                    "signature_text"
                )
            } else {
                Constants.Loge(
                    "signature",
                    "signature_image"
                )
            }
        }
    }

    /**
     * Decodes the main logo, or the reset-path file when the first is missing or empty, into the
     * logo view. With neither file present it only logs.
     */
    fun fill_logo(isNew: Boolean) {
        Constants.Loge(
            "Fill logo",
            "$logo_MainlogoSave is log"
        )
        val file = File(logo_MainlogoSave)
        val file1 = File(logo_ResetPath)
        if (file.exists() && file.length() > 0) {
            Constants.Loge(
                "Fill logo",
                "$logo_MainlogoSave is logos"
            )
            val myBitmap = BitmapFactory.decodeFile(file.absolutePath)
            logo!!.setImageBitmap(myBitmap)
        } else if (file1.exists() && file1.length() > 0) {
            val myBitmap = BitmapFactory.decodeFile(file1.absolutePath)
            logo!!.setImageBitmap(myBitmap)
        } else {
            Constants.Loge(
                "Fill logo",
                "$logo_MainlogoSave is not logo"
            )
        }
    }

    /**
     * Maps the country name for Constant.CountryCode to a flag drawable; unlisted names get the
     * default image. An empty code leaves the current image as it is. Any exception is printed and
     * also leaves the image as it is.
     */
    fun updateCodeimage() {
        var countryimage = 0
        try {
            Log.e(
                "For",
                "countryimage" + Utils.getCountryNameFromInternationalCode(Constant.CountryCode)
            )
            if (Constant.CountryCode.length > 0) {
                when (Utils.getCountryNameFromInternationalCode(Constant.CountryCode)) {
                    "French" -> countryimage = R.drawable.flag_fr_million
                    "India" -> countryimage = R.drawable.country_in
                    "United States of America" -> countryimage = R.drawable.country_us
                    "Spain" -> countryimage = R.drawable.country_es
                    "earlier -> Soviet Union" -> countryimage = R.drawable.country_ru
                    "Philippines" -> countryimage = R.drawable.country_ph
                    "Italy" -> countryimage = R.drawable.country_it
                    "United Kingdom" -> countryimage = R.drawable.country_gb
                    "Taiwan" -> countryimage = R.drawable.country_tw
                    "Austria" -> countryimage = R.drawable.country_at
                    "Germany" -> countryimage = R.drawable.country_de
                    "Hong Kong" -> countryimage = R.drawable.country_hk
                    "Australia" -> countryimage = R.drawable.country_au
                    "Canada" -> countryimage = R.drawable.country_ca
                    else -> countryimage = R.drawable.call_img_def
                }
                Log.e("For", "countryimage" + countryimage)
                // The mapped flag is applied whenever one was found; otherwise the default image
                // is set.
                if (countryimage != 0) cntrycode!!.setImageResource(
                    countryimage
                ) else cntrycode!!.setImageResource(R.drawable.call_img_def)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A code is accepted only if it contains '+' and is longer than one character. "+" alone and
     * "12" both fail, while "+12" passes. Failure shows the select-country message and red lines.
     * Success hides the error and makes txtfocus fully transparent.
     */
    private fun validation_number() {
        if (Constant.CountryCode.equals("", ignoreCase = true) || Constant.CountryCode
            .length <= 1 || !Constant.CountryCode
                .contains("+")
        ) {
            txterror!!.visibility = View.VISIBLE
            txterror!!.text = resources.getString(R.string.selectcountrycode)
            imgView!!.setBackgroundColor(resources.getColor(R.color.pure_red))
            imgView1!!.setBackgroundColor(resources.getColor(R.color.pure_red))
            txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
            txtfocus!!.alpha = 1f
        } else {
            txterror!!.visibility = View.GONE
            txterror!!.text = ""
            imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
            imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
            txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
            txtfocus!!.alpha = 0.0f
        }
    }

    /**
     * These watcher, touch, focus and editor callbacks do nothing. The false returns leave each
     * event unconsumed, so the widget's default handling still runs.
     */
    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
    override fun afterTextChanged(editable: Editable) {}
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean = false
    override fun onFocusChange(view: View, hasFocus: Boolean) {}
    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean = false

    /**
     * Expects db to be set and open, as getoutboundcountry arranges. The cursor's rows are parsed
     * and those with countrycode below 38 are gathered into a local list.
     */
    fun getcountryoutboundata() {
        if (db!!.countryOutbound != null) {
            val cursor = db!!.countryOutbound
            try {
                if (cursor.moveToFirst()) {
                    val listCountry = Parser.countryOutListNew(
                        cursor,
                        resources.getColor(R.color.pure_white),
                        null
                    )!!
                    if (listCountry.size > 0) {
                        val countryListNew: MutableList<Country_List_DataModel?> =
                            ArrayList()
                        for (i in listCountry.indices) {
                            if (listCountry[i]!!.countrycode < 38) {
                                countryListNew.add(listCountry[i])
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                db!!.deleteCountry()
            }
            cursor.close()
        }
        // The flag is always reset from cover_data.code_image, and the package list is requested
        // if no outbound rows exist.
        cntrycode!!.setImageDrawable(cover_data.code_image)
        callApiforpackage(Urls.packageList, true)
    }
}
