package fax.app

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

// This file holds one section of the minimal_temp5 fragment. This section covers phone number
// validation and colouring of the fax fields, the country flag and code display, touch position
// capture on the signature and logo views, and the date refresh when the fragment resumes.
// Members from other sections that this code uses:
//   private fun getDate()
//   fun countryFlag(): Bitmap
//   class displaycountrylist : AsyncTask<String, Void, Void>
class minimal_temp5 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private var fax_num: AutoCompleteTextView? = null
    private var logo: ImageView? = null
    private var date: TextView? = null
    private var number: String? = null
    private var pnu: PhoneNumberUtil? = null
    private var isValidNumber: Boolean = false
    private var imgView: View? = null
    private var imgView1: View? = null
    private var signature: ImageView? = null

    private var txterror: TextView? = null
    private var txtfocus: TextView? = null
    private var plus: TextView? = null
    private var cntrycode: ImageView? = null
    private var CX: Int = 0
    private var CY: Int = 0

    private fun isValidNumber(currentnumber: String): Boolean {
        var isValid = false
        var phoneUtil: PhoneNumberUtil
        var swissNumberProto: Phonenumber.PhoneNumber? = null
        try {
            phoneUtil = pnu!!
            // The field holds digits without a plus sign, so one is prepended. With a leading
            // plus, libphonenumber reads the country code from the digits themselves. A parse
            // failure is logged and the number counts as invalid; a null pnu is not caught and
            // throws.
            swissNumberProto = phoneUtil.parse("+$currentnumber", "US")
            if (swissNumberProto != null)
                isValid = pnu!!.isValidNumber(swissNumberProto)
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }

        return isValid

    }


    private fun validation_number() {
        var phoneUtil: PhoneNumberUtil
        var swissNumberProto: Phonenumber.PhoneNumber?

        try {

            phoneUtil = pnu!!
            swissNumberProto = phoneUtil.parse("+" + fax_num!!.text, "US")

            val numbr: String = fax_num!!.text.toString()
            if (swissNumberProto != null && pnu!!.isValidNumber(swissNumberProto)) {
                fax_num!!.setTextColor(Color.BLACK)
                plus!!.setTextColor(Color.BLACK)
                // The cast assumes the host activity is Cover_Wizard and throws otherwise.
                if (Constant.isShowShimmer) {
                    val activty = activity as Cover_Wizard
                    activty.startanim()
                }
                txterror!!.setVisibility(View.GONE)
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.setAlpha(1f)
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.setVisibility(View.VISIBLE)
                    } else {
                        txtfocus!!.setVisibility(View.INVISIBLE)
                    }
                } else {
                    txtfocus!!.setVisibility(View.INVISIBLE)
                }
            }
            // This overrides the visibility chosen in either branch above. The label shows
            // whenever the field has any text and hides when it is empty.
            if (numbr.equals("", ignoreCase = true)) {
                txtfocus!!.setVisibility(View.INVISIBLE)
            } else {
                txtfocus!!.setVisibility(View.VISIBLE)
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            if (fax_num != null) {
                if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    txtfocus!!.setVisibility(View.VISIBLE)
                } else {
                    txtfocus!!.setVisibility(View.INVISIBLE)
                }
            } else {
                txtfocus!!.setVisibility(View.INVISIBLE)
            }
        }

        // The flag is cleared after every check, whether the number is valid or not. This way
        // startanim runs at most once each time the flag is set.
        Constant.isShowShimmer = false
    }

    private fun validation_number1() {
        var numbr = ""
        var swissNumberProto: Phonenumber.PhoneNumber?

        try {
            // numbr is assigned before parsing so the catch block still sees the typed text.
            val fullNumber = "+" + fax_num!!.text
            numbr = fax_num!!.text.toString()
            swissNumberProto = pnu!!.parse(fullNumber, "US")
            if (swissNumberProto != null && pnu!!.isValidNumber(swissNumberProto)) {
                fax_num!!.setTextColor(Color.BLACK)
                plus!!.setTextColor(Color.BLACK)
                if (Constant.isShowShimmer) {
                    val activty = activity as Cover_Wizard
                    activty.startanim()
                }
                txterror!!.setVisibility(View.GONE)
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.setAlpha(1f)
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
            }
            // Unlike validation_number, the label stays visible even for empty or blank input, and
            // the hint is cleared so it does not overlap the label.
            if (numbr.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                txtfocus!!.setVisibility(View.VISIBLE)
                fax_num!!.hint = ""
            } else {
                txtfocus!!.setVisibility(View.VISIBLE)
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            if (numbr.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                txtfocus!!.setVisibility(View.VISIBLE)
                fax_num!!.hint = ""
            } else {
                txtfocus!!.setVisibility(View.VISIBLE)
            }
        }

        Constant.isShowShimmer = false
    }

    var callback_getcountrydb = 0
    override fun onTaskComplete(response: String, int_task_type: Int) {
        // callback_getcountrydb is 0, so only responses for task type 0 are handled here.
        if (int_task_type == callback_getcountrydb) {
            if (StringUtils.isNotEmpty(response)) {
                var aes: String? = null
                try {
                    // The response is expected to be a JSON object whose "data" field is
                    // URL-encoded text. For example, "%2B1" decodes to "+1". A missing field or
                    // bad JSON leaves aes null.
                    val jsonObject = JSONObject(response.trim { it <= ' ' })
                    val data = jsonObject.getString("data")
                    aes = URLDecoder.decode(data, "utf-8")
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                // Falls back to the raw response when it could not be unwrapped
                var decriptdata: String? = aes ?: response

                // Decryption is attempted only on a successfully unwrapped payload. If it throws,
                // decriptdata keeps the URL-decoded text.
                try {
                    if (aes != null)
                        decriptdata = Utils.aes256Decription(aes)
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()

                }
                Utils.Loge("Outbound_country", "Outbound_country" + decriptdata)
                // The country list is parsed and shown on a background task, not on this
                // callback's thread.
                displaycountrylist().execute(decriptdata)
            }
        }
    }


    fun updateCodeimage() {
        // The flag bitmap is kept in bmpImg as well as set on cntrycode.
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
    }

    fun updateCodeimagefirst() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
        if (Cover_Wizard.cover_data.fax_num.equals("", ignoreCase = true)) {
            // Only the first plus is removed, so "+44" becomes "44". This matches the field's
            // plus-free format. It runs only while no fax number has been saved yet.
            val code = Constant.CountryCode!!.replaceFirst("\\+".toRegex(), "")
            Cover_Wizard.cover_data.fax_num = code
            fax_num!!.setText(code)
        }
    }

    private var bmpImg: Bitmap? = null

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view === signature) {
            val location = IntArray(2)
            signature!!.getLocationOnScreen(location)
            // CX is the view's screen offset plus the view-local coordinate counted twice. For
            // example, x = 10 on a view whose left edge is at 100 gives 10 + 100 + 10 = 120.
            CX = (motionEvent.x + location[0] + motionEvent.x).toInt()
            CY = (motionEvent.y + location[1] + motionEvent.y).toInt()
        } else if (view === logo) {
            val location = IntArray(2)
            logo!!.getLocationOnScreen(location)
            CX = (motionEvent.x + location[0] + motionEvent.x).toInt()
            CY = (motionEvent.y + location[1] + motionEvent.y).toInt()
        }
        // Returning false leaves the event unconsumed, so the views still receive their normal
        // click handling.
        return false
    }


    override fun onResume() {
        super.onResume()
        // The saved date is restored only when the shown text contains "2017". If the restored
        // value is empty or still contains it, getDate produces a new one.
        if (date!!.text.toString().contains("2017")) {
            date!!.setText(Cover_Wizard.cover_data.date)
            if (date!!.text.toString().equals("", ignoreCase = true) || date!!.text.toString().contains("2017"))
                getDate()
        }
    }
}
