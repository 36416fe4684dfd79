package fax.app

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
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

// This file is an excerpt of the class minimal_temp2; the rest of the class lives in other files.
// This part handles phone number validation, colouring and hints for the fax field,
// country code display, and touch position tracking. Members used here but declared elsewhere:
//   fun countryFlag(): Bitmap
//   class displaycountrylist : AsyncTask<String, Void, Void>
class minimal_temp2 : Fragment(), View.OnClickListener, View.OnTouchListener, TextWatcher,
        APITaskListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private var fax_num: AutoCompleteTextView? = null
    private var callback_getcountrydb = 0
    private var logo: ImageView? = null
    private var cntrycode: ImageView? = null
    private var signature: ImageView? = null
    private var plus: TextView? = null
    private var txterror: TextView? = null
    private var txtfocus: TextView? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var CX: Int = 0
    private var CY: Int = 0
    private var number: String? = null
    private var pnu: PhoneNumberUtil? = null
    private var isValidNumber = false
    private var bmpImg: Bitmap? = null
    override fun onTaskComplete(response: String, int_task_type: Int) {
        if (int_task_type == callback_getcountrydb) {
            if (StringUtils.isNotEmpty(response)) {
                var response = response
                var resp: String? = null
                try {
                    // Leading and trailing characters <= ' ' are trimmed before parsing; the
                    // payload sits URL-encoded under "data".
                    val obj = JSONObject(response. trim { it <= ' ' })
                    resp = URLDecoder.decode(obj.getString("data"), "utf-8")
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }


                // When "data" is missing or fails to decode, resp stays null and the raw response
                // is passed on.
                if (resp != null) {
                    try {
                        // If decryption throws either caught exception, the URL-decoded text is
                        // used as it is.
                        response = Utils.aes256Decription(resp)
                    } catch (e: JSONException) {
                        response = resp
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        response = resp
                        e.printStackTrace()
                    }

                }
                Utils . Loge ( "Outbound_country" , "Outbound_country" + response)
                // The list task is started only for a non-empty response to the
                // callback_getcountrydb task.
                displaycountrylist().execute(response)
            }
        }
    }

    private fun isValidNumber(currentnumber: String): Boolean {
        var flag = false
        try {
            // The text is parsed as international with "+" in front, so it must start with the
            // country code; "US" applies only when no code is found. Parse failures are logged and
            // count as invalid.
            val phoneNumber1 = pnu!!.parse("+" + currentnumber, "US")
            if (phoneNumber1 != null && pnu!!.isValidNumber(phoneNumber1)) {
                flag = true
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }

        return flag
    }

    fun updateCodeimage() {

        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
    }

    fun updateCodeimagefirst() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
        // Runs when fax_num is empty, and seeds the field with the country code without its
        // leading "+", because the separate plus label supplies the sign.
        if (Cover_Wizard.cover_data?.fax_num .equals("", ignoreCase = true)) {
            val strnum = Constant.CountryCode!!
                    .replaceFirst("\\+".toRegex(), "")
            Cover_Wizard.cover_data?.fax_num = strnum
            fax_num!!.setText(strnum)
        }
    }

    private fun validation_number() {
        var phoneNumber: Phonenumber.PhoneNumber?
        try {
            // An empty field parses "+" alone, which throws and falls through to the grey styling
            // in the catch block.
            phoneNumber = pnu!!.parse("+" + fax_num!!.text, "US")
            val txt = fax_num!!.text.toString()
            if (phoneNumber != null && pnu!!.isValidNumber(phoneNumber)) {
                fax_num!!.setTextColor(Color.BLACK)
                plus!!.setTextColor(Color.BLACK)
                // The shimmer animation plays once; isShowShimmer is cleared at the end whatever
                // the result.
                if (Constant.isShowShimmer) {
                    (activity as Cover_Wizard).startanim()
                }
                txterror!!.visibility = View.GONE
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1f
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
                if (fax_num != null && !fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    txtfocus!!.visibility = View.VISIBLE
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            }
            // Overrides the visibility set in the branches above: txtfocus follows only whether
            // the text is empty, not whether it is valid.
            if (txt.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.INVISIBLE
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }

        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            if (fax_num != null && !fax_num!!.text.toString().equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
            } else {
                txtfocus!!.visibility = View.INVISIBLE
            }
        }

        // Reached on every path, including a failed parse.
        Constant.isShowShimmer = false
    }

    /**
     * Variant of validation_number that also clears the hint on blank input and keeps txtfocus
     * visible even when the field is empty.
     */
    private fun validation_number1() {
        var phoneNumber: Phonenumber.PhoneNumber?
        var txt = ""
        try {
            phoneNumber = pnu!!.parse("+" + fax_num!!.text, "US")
            txt = fax_num!!.text.toString()


            if (phoneNumber != null && pnu!!.isValidNumber(phoneNumber)) {
                fax_num!!.setTextColor(Color.BLACK)
                plus!!.setTextColor(Color.BLACK)
                if (Constant.isShowShimmer) {
                    (activity as Cover_Wizard).startanim()
                }
                txterror!!.visibility = View.GONE
                // Setting the green colours is one-way here; an invalid number only greys the text
                // and leaves the underline views and txtfocus green.
                imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.alpha = 1f

            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
            }
            var valLength: Int
            var valStart = 0
            var valEnd = 0
            val a = txt
            valEnd = a.length - 1
            valStart = 0
            valLength = 0
            // Trims from both ends: first advances valStart past characters <= ' ', then pulls
            // valEnd back until a non-space is found. For "  12 " the result is "12"; when the
            // text is all blank, valStart passes valEnd and the substring is empty.
            while (valStart <= valEnd) {
                val valPadChar = if (valLength == 0) a[valStart] <= ' ' else a[valEnd] <= ' '
                if (valLength == 0) {
                    if (!valPadChar) {
                        valLength = 1
                    } else {
                        valStart++
                    }
                } else {
                    if (!valPadChar) {
                        break
                    }
                    valEnd--
                }
            }
            // valEnd + 1 is exclusive, so an empty or all-blank txt gives subSequence(n, n) with
            // no exception.
            val strPadded = a.subSequence(valStart, valEnd + 1).toString()
            // Both branches show txtfocus; only the empty case also clears the hint.
            if (strPadded.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.setHint("")
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            var valLength: Int
            var valStart = 0
            var valEnd = 0
            val a = txt
            valEnd = a.length - 1
            valStart = 0
            valLength = 0
            while (valStart <= valEnd) {
                var valPadChar = if (valLength == 0) a[valStart] <= ' ' else a[valEnd] <= ' '
                if (valLength == 0) {
                    if (!valPadChar) {
                        valLength = 1
                    } else {
                        valStart++
                    }
                } else {
                    if (!valPadChar) {
                        break
                    }
                    valEnd--
                }
            }
            val strPadded = a.subSequence(valStart, valEnd + 1).toString()
            if (strPadded.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.setHint("")
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        }

        Constant.isShowShimmer = false
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {

        if (view === signature) {
            val l = IntArray(2)
            signature!!.getLocationOnScreen(l)
            // The touch offset is added twice, so a touch 10 px right of a view placed at x = 100
            // stores CX = 120, not 110.
            val p = Point(
                    (l[0] + motionEvent.x + motionEvent.x).toInt(),
                    (l[1] + motionEvent.y + motionEvent.y).toInt())
            CX = p.x
            CY = p.y
        } else if (view === logo) {
            val l = IntArray(2)
            logo!!.getLocationOnScreen(l)
            val p = Point(
                    (l[0] + motionEvent.x + motionEvent.x).toInt(),
                    (l[1] + motionEvent.y + motionEvent.y).toInt())
            CX = p.x
            CY = p.y
        }
        // Returning false leaves the event unconsumed, so clicks and other handling on the view
        // still run.
        return false
    }

}
