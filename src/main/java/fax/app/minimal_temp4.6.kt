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
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import kotlin.text.Regex

import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

class minimal_temp4 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private var signature: ImageView? = null
    private var logo: ImageView? = null
    private var CX = 0
    private var CY = 0
    private var isValidNumber = false
    private var fax_num: AutoCompleteTextView? = null
    private var plus: TextView? = null
    private var pnu: PhoneNumberUtil? = null
    private var callback_getcountrydb = 0
    private var cntrycode: ImageView? = null
    private var bmpImg: Bitmap? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var number: String? = null
    private var txterror: TextView? = null
    private var txtfocus: TextView? = null
    /**
     * This returns false when the text cannot be parsed at all, not only when the parsed number is
     * invalid. The local variable hides the field of the same name.
     */
    private fun isValidNumber(currentnumber: String): Boolean {
        var isValidNumber = false
        try {
            val phoneNumberUtil = pnu!!
            val phoneNumber =
                phoneNumberUtil.parse("+$currentnumber", "US")
            if (phoneNumber != null) {
                val phoneNumberUtil1 = pnu!!
                isValidNumber = phoneNumberUtil1.isValidNumber(phoneNumber)
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
        }
        return isValidNumber
    }

    private fun validation_number() {
        // The field holds only digits, without the plus sign. The plus shown in the `plus` view is
        // added here so the text parses as an international number.
        var mobNumber: String? = "+" + fax_num!!.text
        val str = fax_num!!.text.toString()
        try {
            val phoneNumberUtil = pnu!!
            val phoneNumber =
                phoneNumberUtil.parse(mobNumber, "US")
            if (phoneNumber != null) {
                val phoneNumberUtil1 = pnu!!
                if (phoneNumberUtil1.isValidNumber(phoneNumber)) {
                    fax_num!!.setTextColor(Color.BLACK)
                    plus!!.setTextColor(Color.BLACK)
                    // The shimmer animation runs only while the flag is set. Line 133 clears it
                    // after every validation, so later edits don't start it again. This cast
                    // assumes the host activity is a Cover_Wizard.
                    if (Constant.isShowShimmer) {
                        val activity = activity as Cover_Wizard?
                        activity!!.startanim()
                    }
                    txterror!!.visibility = View.GONE


                    imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                    imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                    txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                    txtfocus!!.alpha = 1.0f
                } else {
                    fax_num!!.setTextColor(resources.getColor(R.color.grey))
                    plus!!.setTextColor(resources.getColor(R.color.grey))


                    if (fax_num != null) {
                        if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                            txtfocus!!.visibility = View.VISIBLE
                        } else {
                            txtfocus!!.visibility = View.INVISIBLE
                        }
                    } else {
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                }
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))


                if (fax_num != null) {
                    if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            }
            // This overrides the visibility set in the branches above. Once parsing succeeds, the
            // label shows exactly when the text is non-empty.
            if (str.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.INVISIBLE
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))


            if (fax_num != null) {
                if (!fax_num!!.text.toString().equals("", ignoreCase = true)) {
                    txtfocus!!.visibility = View.VISIBLE
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            } else {
                txtfocus!!.visibility = View.INVISIBLE
            }
        }
        // The flag is cleared on every path, including a parse failure, so the animation is tried
        // at most once per time the flag is set.
        Constant.isShowShimmer = false
    }


    private fun validation_number1() {
        var mobNumber: String? = "+" + fax_num!!.text
        var str = ""
        str = fax_num!!.text.toString()
        try {
            val phoneNumberUtil = pnu!!
            val phoneNumber =
                phoneNumberUtil.parse(mobNumber, "US")
            if (phoneNumber != null) {
                val phoneNumberUtil1 = pnu!!
                if (phoneNumberUtil1.isValidNumber(phoneNumber)) {
                    fax_num!!.setTextColor(Color.BLACK)
                    plus!!.setTextColor(Color.BLACK)


                    if (Constant.isShowShimmer) {
                        val activity = activity as Cover_Wizard?
                        activity!!.startanim()
                    }
                    txterror!!.visibility = View.GONE
                    imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                    imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                    txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                    txtfocus!!.alpha = 1.0f
                } else {
                    fax_num!!.setTextColor(resources.getColor(R.color.grey))
                    plus!!.setTextColor(resources.getColor(R.color.grey))
                }
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
            }
            // Trim characters <= ' ' from both ends
            var length = str.length - 1
            var i = 0
            var yourStringLenght = false
            while (i <= length) {
                val oneCharacterString = if (!yourStringLenght) str[i].toInt() else str[length]
                    .toInt()
                val blankOrNot = oneCharacterString <= 32
                if (!yourStringLenght) {
                    if (blankOrNot) {
                        i++
                    } else {
                        yourStringLenght = true
                    }
                } else {
                    if (!blankOrNot) {
                        break
                    }
                    length--
                }
            }
            // When the text is empty or blank, the hint is cleared. The label is visible in both
            // branches.
            if (str.substring(i, length + 1).equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.hint = ""
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))


            // This repeats the trim after a parse failure, so the hint is handled the same way for
            // unparseable text.
            var length = str.length - 1
            var i = 0
            var yourStringLenght = false
            while (i <= length) {
                val oneCharacterString = if (!yourStringLenght) str[i].toInt() else str[length]
                    .toInt()
                val blankOrNot = oneCharacterString <= 32
                if (!yourStringLenght) {
                    if (blankOrNot) {
                        i++
                    } else {
                        yourStringLenght = true
                    }
                } else {
                    if (!blankOrNot) {
                        break
                    }
                    length--
                }
            }
            if (str.substring(i, length + 1).equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.hint = ""
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        }
        // As in validation_number, the shimmer flag is cleared whatever the parse result.
        Constant.isShowShimmer = false
    }


    override fun onTaskComplete(response: String, int_task_type: Int) {
        var json = response
        // Only responses to the country list request are handled here. Other task types are
        // ignored.
        if (int_task_type == callback_getcountrydb) {
            if (StringUtils.isNotEmpty(response)) {
                try {
                    // Surrounding whitespace is removed before parsing, because JSONObject will
                    // not accept leading junk.
                    val obj = JSONObject(json.trim { it <= ' ' })



                    // The "data" value is URL-encoded and then AES-decrypted. If decryption
                    // throws, the URL-decoded text is used as it is. If the outer parse fails,
                    // json keeps the raw response, and that raw response is still passed on to
                    // displaycountrylist.
                    val decoded_data = URLDecoder.decode(obj.getString("data"), "utf-8")
                    try {
                        json = Utils.aes256Decription(decoded_data)
                    } catch (e: JSONException) {
                        json = decoded_data
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        json = decoded_data
                        e.printStackTrace()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                Utils.Loge("Outbound_country", "Outbound_country$json")
                displaycountrylist().execute(json)
            }
        }
    }

    fun updateCodeimage() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
    }

    fun updateCodeimagefirst() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
        // The field is filled with the country code only while the stored fax number is empty, so
        // a number the user already typed is kept.
        if (Cover_Wizard.cover_data.fax_num.equals("", ignoreCase = true)) {
            var Countrycode = Constant.CountryCode
            // Only the first "+" is removed, because the plus sign is shown separately. For
            // example, "+44" becomes "44". This throws if Constant.CountryCode is null.
            Countrycode = Regex("\\+").replaceFirst(Countrycode!!, "")
            // The stored cover data and the visible field are set to the same value so that they
            // stay in step.
            Cover_Wizard.cover_data.fax_num = Countrycode
            fax_num!!.setText(Countrycode)
        }
    }

    /**
     * This records a screen position into CX/CY for a touch on the signature or the logo.
     */
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view === signature) {
            val location = IntArray(2)
            signature!!.getLocationOnScreen(location)
            CX = (location[0] + motionEvent.x + motionEvent.x).toInt()
            CY = (location[1] + motionEvent.y + motionEvent.y).toInt()
        } else if (view === logo) {
            val location = IntArray(2)
            logo!!.getLocationOnScreen(location)
            CX = (location[0] + motionEvent.x + motionEvent.x).toInt()
            CY = (location[1] + motionEvent.y + motionEvent.y).toInt()
        }
        // Returning false leaves the event unconsumed, so the view's other handlers still receive
        // it.
        return false
    }
}
