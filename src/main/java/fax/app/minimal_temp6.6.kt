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
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

class minimal_temp6 : Fragment(), View.OnClickListener, TextWatcher,
    APITaskListener, View.OnTouchListener, View.OnFocusChangeListener,
    TextView.OnEditorActionListener {
    private var fax_num: AutoCompleteTextView? = null
    private var cntrycode: ImageView? = null
    private var isValidNumber = false
    private var pnu: PhoneNumberUtil? = null
    private var number: String? = null
    private var callback_getcountrydb = 0

    private var bmpImg: Bitmap? = null
    private var imgView: View? = null
    private var imgView1: View? = null
    private var txterror: TextView? = null
    private var plus: TextView? = null
    private var txtfocus: TextView? = null

    private var signature: ImageView? = null
    private var logo: ImageView? = null

    private var CX = 0
    private var CY = 0

    /**
     * Returns true only when "+" plus the digits parses to a valid number. A parse failure or a
     * null result gives false instead of throwing.
     */
    private fun isValidNumber(currentnumber: String): Boolean {
        var valid = false
        try {
            // The "+" makes the text read as an international number, so the leading digits are
            // taken as the country code. The "US" region only applies when no "+" prefix is
            // present.
            val echeck = "+$currentnumber"
            val swissNumberProto = pnu!!.parse(echeck, "US")
            if (swissNumberProto != null) valid =
                pnu!!.isValidNumber(swissNumberProto)
        } catch (e1: NumberParseException) {
            e1.printStackTrace()
        }
        return valid
    }

    /**
     * A valid number turns the field and "+" black and hides the error text. It also colours both
     * underline views and the focus label green. Invalid or unparsable input greys the field and
     * "+" instead.
     */
    private fun validation_number() {
        try {
            val echeck = "+" + fax_num!!.text
            val eecheck = fax_num!!.text.toString()
            val swissNumberProto = pnu!!.parse(echeck, "US")
            if (swissNumberProto != null) if (pnu!!.isValidNumber(
                    swissNumberProto
                )
            ) {
                fax_num!!.setTextColor(Color.BLACK)
                plus!!.setTextColor(Color.BLACK)
                // The shimmer animation runs at most once, because isShowShimmer is cleared when
                // the method ends on every path.
                if (Constant.isShowShimmer) {
                    (activity as Cover_Wizard?)!!.startanim()
                }
                txterror!!.visibility = View.GONE
                imgView!!.setBackgroundColor(
                    resources.getColor(R.color.greennew)
                )
                imgView1!!.setBackgroundColor(
                    resources.getColor(R.color.greennew)
                )
                txtfocus!!.setTextColor(
                    resources.getColor(R.color.greennew)
                )
                txtfocus!!.alpha = 1f
            } else {

                fax_num!!.setTextColor(
                    resources.getColor(R.color.grey)
                )
                plus!!.setTextColor(resources.getColor(R.color.grey))
                if (fax_num != null) {
                    if (!fax_num!!.text.toString()
                            .equals("", ignoreCase = true)
                    ) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }

            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
                if (fax_num != null) {
                    if (!fax_num!!.text.toString()
                            .equals("", ignoreCase = true)
                    ) {
                        txtfocus!!.visibility = View.VISIBLE
                    } else {
                        txtfocus!!.visibility = View.INVISIBLE
                    }
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            }
            // This check runs after either branch and sets the final label visibility. The label
            // shows whenever the field has any text and is hidden only when the field is empty.
            if (eecheck.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.INVISIBLE
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            if (fax_num != null) {
                if (!fax_num!!.text.toString()
                        .equals("", ignoreCase = true)
                ) {
                    txtfocus!!.visibility = View.VISIBLE
                } else {
                    txtfocus!!.visibility = View.INVISIBLE
                }
            } else {
                txtfocus!!.visibility = View.INVISIBLE
            }
        }
        // Cleared even when parsing fails, so later edits never restart the shimmer.
        Constant.isShowShimmer = false
    }

    /**
     * This behaves like validation_number, except the focus label is always left visible. An empty
     * or whitespace-only entry also clears the hint, so the label stands in for it.
     */
    private fun validation_number1() {
        var eecheck = ""
        try {
            val echeck = "+" + fax_num!!.text
            // Assigned inside the try so that the catch block can still test whether the field was
            // blank.
            eecheck = fax_num!!.text.toString()
            val swissNumberProto = pnu!!.parse(echeck, "US")
            if (swissNumberProto != null) {
                if (pnu!!.isValidNumber(swissNumberProto)) {
                    fax_num!!.setTextColor(Color.BLACK)
                    plus!!.setTextColor(Color.BLACK)
                    if (Constant.isShowShimmer) {
                        (activity as Cover_Wizard?)!!.startanim()
                    }
                    txterror!!.visibility = View.GONE
                    imgView1!!.setBackgroundColor(
                        resources.getColor(R.color.greennew)
                    )
                    imgView!!.setBackgroundColor(
                        resources.getColor(R.color.greennew)
                    )
                    txtfocus!!.setTextColor(
                        resources.getColor(R.color.greennew)
                    )
                    txtfocus!!.alpha = 1f
                } else {
                    fax_num!!.setTextColor(
                        resources.getColor(R.color.grey)
                    )
                    plus!!.setTextColor(resources.getColor(R.color.grey))
                }
            } else {
                fax_num!!.setTextColor(resources.getColor(R.color.grey))
                plus!!.setTextColor(resources.getColor(R.color.grey))
            }
            if (eecheck.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.hint = ""
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        } catch (e: NumberParseException) {
            e.printStackTrace()
            fax_num!!.setTextColor(resources.getColor(R.color.grey))
            plus!!.setTextColor(resources.getColor(R.color.grey))
            if (eecheck.trim { it <= ' ' }.equals("", ignoreCase = true)) {
                txtfocus!!.visibility = View.VISIBLE
                fax_num!!.hint = ""
            } else {
                txtfocus!!.visibility = View.VISIBLE
            }
        }

        Constant.isShowShimmer = false
    }


    override fun onTaskComplete(response: String, int_task_type: Int) {
        // Only callbacks tagged with callback_getcountrydb are handled. An empty response is
        // ignored and leaves the list unchanged.
        if (int_task_type == callback_getcountrydb) {
            if (StringUtils.isNotEmpty(response)) {
                var mresponse = response
                try {
                    // The response is expected to be JSON with a "data" field. That field is
                    // URL-decoded and then AES-decrypted before the country list uses it.
                    val `object` = JSONObject(response.trim { it <= ' ' })
                    mresponse = URLDecoder.decode(`object`.getString("data"), "utf-8")
                    mresponse = Utils.aes256Decription(mresponse)
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
                Utils.Loge("Outbound_country", "Outbound_country$mresponse")
                displaycountrylist().execute(mresponse)
            }
        }
    }




    fun updateCodeimage() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)

    }

    /**
     * The flag is refreshed first. The field is prefilled with the country code, minus its leading
     * "+", only when no fax number has been stored yet. For example, "+44" becomes "44".
     */
    fun updateCodeimagefirst() {
        bmpImg = countryFlag()
        cntrycode!!.setImageBitmap(bmpImg)
        if (Cover_Wizard.cover_data.fax_num.equals("", ignoreCase = true)) {
            val faxNumber = Constant.CountryCode!!.replaceFirst("\\+".toRegex(), "")
            // The shared cover data is updated together with the field, so both hold the same
            // digits.
            Cover_Wizard.cover_data.fax_num = faxNumber
            fax_num!!.setText(faxNumber)
        }
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        if (view === signature) {
            val location = IntArray(2)
            signature!!.getLocationOnScreen(location)
            // The touch x is added twice to the view's screen position, so a touch 10px into a
            // view at x=100 stores CX=120.
            CX = (location[0] + motionEvent.x + motionEvent.x).toInt()
            CY = (location[1] + motionEvent.y + motionEvent.y).toInt()
        } else if (view === logo) {
            val location = IntArray(2)
            logo!!.getLocationOnScreen(location)
            CX = (location[0] + motionEvent.x + motionEvent.x).toInt()
            CY = (location[1] + motionEvent.y + motionEvent.y).toInt()
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs after the position is recorded.
        return false
    }
}
