package fax.app

import android.annotation.SuppressLint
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

class minimal_temp3 : Fragment(), View.OnClickListener, View.OnTouchListener, APITaskListener,
    TextWatcher, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private var txtfocus: TextView? = null
    private var fax_num: AutoCompleteTextView? = null
    private var txterror: TextView? = null
    private var plus: TextView? = null
    private var cntrycode: ImageView? = null
    private var signature: ImageView? = null
    private var logo: ImageView? = null
    private var bmpImg: Bitmap? = null

    private var imgView: View? = null
    private var imgView1: View? = null

    private var pnu : PhoneNumberUtil? = null
    private var number: String? = null
    private var isValidNumber: Boolean = false

    private var callback_getcountrydb = 0

    private fun isValidNumber(currentnumber: String): Boolean {
        return try {
            // The digits are stored without a plus, so one is prepended to make the parser read
            // them as an international number. With a leading plus the "US" region is not used to
            // infer the country.
            val phoneNumber: Phonenumber.PhoneNumber? = pnu!!.parse("+$currentnumber", "US")
            phoneNumber != null && pnu!!.isValidNumber(phoneNumber)
        } catch (e: NumberParseException) {
            e.printStackTrace()
            false
        }
    }

    private fun validation_number() {
        var isValidNumber : Boolean = false
        val phoneNumber_of_verify: com.google.i18n.phonenumbers.Phonenumber.PhoneNumber?
        var fix_hint_at_onetime = ""
        try {
            fix_hint_at_onetime =  fax_num!!.text.toString()
            // Same rule as isValidNumber: the field holds digits only, and the plus is shown by a
            // separate view.
            phoneNumber_of_verify = pnu!!.parse("+" + fax_num!!.text, "US")
            isValidNumber = phoneNumber_of_verify != null && pnu!!.isValidNumber(phoneNumber_of_verify)
            if (isValidNumber) {
                fax_num!!.setTextColor(Color.BLACK)

                plus!!.setTextColor(Color.BLACK)
                if (Constant.isShowShimmer) {
                    (activity as Cover_Wizard?)!!.startanim()
                }
                txterror!!.visibility = View.GONE
                this.imgView!!.setBackgroundColor(this.resources.getColor(R.color.greennew))
                this.imgView1!!.setBackgroundColor(this.resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(this.resources.getColor(R.color.greennew))
                txtfocus!!.setAlpha(1f);
            } else {
                fax_num!!.setTextColor(this.resources.getColor(R.color.grey))

                plus!!.setTextColor(this.resources.getColor(R.color.grey))
                // Any non-empty text, even an unparseable one, keeps the label shown so the user
                // can see what they typed.
                if (fax_num != null && !fax_num!!.text.toString().equals("", ignoreCase = true)) {
                        txtfocus!!.visibility = View.VISIBLE
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()

            fax_num!!.setTextColor(this.resources.getColor(R.color.grey))

            plus!!.setTextColor(this.resources.getColor(R.color.grey))
            if (fax_num != null && !fax_num!!.text.toString().equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
            } else {
                txtfocus!!.visibility = View.INVISIBLE
            }
        }
        // This final check overrides the visibility set in the branches above, so the label is
        // visible exactly when the field text is non-empty, whether or not the number parsed.
        if (fix_hint_at_onetime.equals("", true)) {
            txtfocus!!.visibility = View.INVISIBLE
        } else {
            txtfocus!!.visibility = View.VISIBLE
        }
        // Resetting the flag means the shimmer animation starts at most once each time the flag is
        // set, even though validation runs on every change.
        Constant.isShowShimmer = false
    }

    private fun validation_number1() {
        val phoneNumber_of_verify: com.google.i18n.phonenumbers.Phonenumber.PhoneNumber?
        var isValidNumber : Boolean = false
        var fix_hint_at_onetime = ""

        try {
            fix_hint_at_onetime =  fax_num!!.text.toString()
            phoneNumber_of_verify = pnu!!.parse("+" + fax_num!!.text, "US")
            isValidNumber = phoneNumber_of_verify != null && pnu!!.isValidNumber(phoneNumber_of_verify)
            if (isValidNumber) {
                fax_num!!.setTextColor(Color.BLACK)

                plus!!.setTextColor(Color.BLACK)
                if (Constant.isShowShimmer) {
                    (activity as Cover_Wizard?)!!.startanim()
                }
                txterror!!.visibility = View.GONE
                this.imgView1!!.setBackgroundColor(resources.getColor(R.color.greennew))
                this.imgView!!.setBackgroundColor(resources.getColor(R.color.greennew))
                txtfocus!!.setTextColor(resources.getColor(R.color.greennew))
                txtfocus!!.setAlpha(1f);
            } else {
                fax_num!!.setTextColor(this.resources.getColor(R.color.grey))

                plus!!.setTextColor(this.resources.getColor(R.color.grey))
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()

            fax_num!!.setTextColor(this.resources.getColor(R.color.grey))

            plus!!.setTextColor(this.resources.getColor(R.color.grey))
        }
        // Unlike validation_number, the label is always made visible here. Blank or
        // whitespace-only input also clears the hint so the label does not compete with it.
        if (fix_hint_at_onetime.trim { it <= ' ' }.equals("", true)) {
            txtfocus!!.visibility = View.VISIBLE
            fax_num!!.hint = ""
        } else {
            txtfocus!!.visibility = View.VISIBLE
        }
        // Same one-shot reset of the shimmer flag as in validation_number.
        Constant.isShowShimmer = false
    }

    override fun onTaskComplete(response: String, int_task_type: Int) {

        // Responses from any other task type are ignored. The field starts at 0, so only tasks
        // reporting type 0 match unless it is reassigned.
        if (int_task_type == callback_getcountrydb) {
            if (StringUtils.isNotEmpty(response)) {

                // This starts as the raw response, so if JSON parsing fails the unparsed body is
                // what gets logged and passed to the list task.
                var encrypted_response = response
                try {
                    val baseResponse = JSONObject(response.trim { it <= ' ' })
                    // "data" holds the URL-encoded, encrypted country list
                    encrypted_response = URLDecoder.decode(baseResponse.getString("data"), "utf-8");

                    try {
                        // If decryption throws one of the caught exceptions, the URL-decoded but
                        // still encrypted text is kept and passed on.
                        encrypted_response = Utils.aes256Decription(encrypted_response)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: UnsupportedEncodingException) {
                        e.printStackTrace()
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                Utils.Loge("Outbound_country", "Outbound_country$encrypted_response")

                // This runs even when parsing or decryption failed, so the list task must cope
                // with raw or still-encrypted input.
                displaycountrylist().execute(encrypted_response)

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

        // The number is prefilled only when none is stored yet, so a number the user already
        // entered is never overwritten.
        if (Cover_Wizard.cover_data.fax_num.equals("", ignoreCase = true)) {
            // The leading plus is removed because the field and its parser expect bare digits. For
            // example, "+44" becomes "44".
            val s = Constant.CountryCode!!.replaceFirst("\\+".toRegex(), "")
            Cover_Wizard.cover_data.fax_num = s
            fax_num!!.setText(s)
        }
    }


    private var CX = 0
    private var CY = 0
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view === signature) {
            val coord = IntArray(2)
            signature!!.getLocationOnScreen(coord)
            val X = (coord[0] + motionEvent.x + motionEvent.x).toInt()
            val Y = (coord[1] + motionEvent.y + motionEvent.y).toInt()
            CX = X
            CY = Y
        } else if (view === logo) {
            val coord = IntArray(2)
            logo!!.getLocationOnScreen(coord)

            val X = (coord[0] + motionEvent.x + motionEvent.x).toInt()
            val Y = (coord[1] + motionEvent.y + motionEvent.y).toInt()
            CX = X
            CY = Y
        }
        // Returning false leaves the event unconsumed, so click and other listeners on these views
        // still receive it.
        return false
    }
}
