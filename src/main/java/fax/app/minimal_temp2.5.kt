package fax.app

import android.content.Intent
import android.graphics.Bitmap
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import fax.app.Classes.Country
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import java.util.ArrayList
import java.util.regex.Pattern
import org.apache.commons.lang3.StringUtils

@Suppress("ALL")

class minimal_temp2 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private var bmpImg: Bitmap? = null
    private var fax_num: AutoCompleteTextView? = null
    private var to: EditText? = null
    private var mAfter = 0
    private var isToDropDown = false
    private var mStartNumber = 0
    private var format = false
    private var countrycodelist: ArrayList<String>? = null
    private var isValidNumber = false
    private var countryArrayList: ArrayList<Country>? = null
    private var have = false
    private var sec = false
    private var flag = false
    private var cntrycode: ImageView? = null
    private var text_count = 0
    private var beforeNumber: String? = null


    companion object {

        private var m_iAmVisible: Boolean = false

    }

    override fun afterTextChanged(s: Editable) {
        if (s.toString().isEmpty() && to?.text.toString().isNotEmpty()) {
            if (isToDropDown) {
                to?.let {
                    it.setText("")
                }
            }
        }
        try {
            ApplicationController.adjustSDKTrackEvent(Constant.manually_enters_the_fax_number)
            // The watcher is detached while this method rewrites the field, so setText below does
            // not re-enter afterTextChanged; every exit path, including the early return and the
            // catch, reattaches it.
            fax_num!!.removeTextChangedListener(this)
            // When the last edit was judged a valid number and inserted characters, the text is
            // left as typed and only the cursor is moved: to the end for inserts longer than 5,
            // otherwise back to mStartNumber.
            if (isValidNumber && mAfter != 0) {
                if (beforeNumber != null) {
                    if (mAfter > 5) {
                        fax_num!!.setSelection(fax_num!!.text.toString().length)
                    } else {
                        fax_num!!.setSelection(mStartNumber)
                    }
                }
                fax_num!!.addTextChangedListener(this)
                return
            }
            getContactList(s.toString(), true)
            var empValue = s.toString()
            if (m_iAmVisible && countryArrayList != null && countrycodelist != null) {
                // Strips brackets, dashes and spaces and forces a leading "+", so "(61) 2" becomes
                // "+612" and matches entries in countrycodelist.
                var countryCode = empValue.replace("[()-]*".toRegex(), "")
                countryCode = countryCode.replace(" ".toRegex(), "")
                if (!countryCode.startsWith("+")) {
                    countryCode = "+$countryCode"
                }
                empValue = countryCode
                val areaCodelist = ArrayList<String>()
                when {
                    // Builds every prefix from 2 up to 8 characters as candidate dialing codes;
                    // "+6123" gives "+6", "+61", "+612", "+6123". Input of length 1 is just "+"
                    // and yields no candidates.
                    countryCode.isEmpty() || countryCode.length == 1 -> {
                    }

                    countryCode.length == 2 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                    }

                    countryCode.length == 3 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                    }

                    countryCode.length == 4 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                    }

                    countryCode.length == 5 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                        areaCodelist.add(3, countryCode.substring(0, 5))
                    }

                    countryCode.length == 6 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                        areaCodelist.add(3, countryCode.substring(0, 5))
                        areaCodelist.add(4, countryCode.substring(0, 6))
                    }

                    countryCode.length == 7 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                        areaCodelist.add(3, countryCode.substring(0, 5))
                        areaCodelist.add(4, countryCode.substring(0, 6))
                        areaCodelist.add(5, countryCode.substring(0, 7))
                    }

                    countryCode.length == 8 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                        areaCodelist.add(3, countryCode.substring(0, 5))
                        areaCodelist.add(4, countryCode.substring(0, 6))
                        areaCodelist.add(5, countryCode.substring(0, 7))
                        areaCodelist.add(6, countryCode.substring(0, 8))
                    }

                    // Reached only for lengths above 8, since 8 is handled above; longer input is
                    // capped at 8-character prefixes.
                    countryCode.length > 7 -> {
                        areaCodelist.add(0, countryCode.substring(0, 2))
                        areaCodelist.add(1, countryCode.substring(0, 3))
                        areaCodelist.add(2, countryCode.substring(0, 4))
                        areaCodelist.add(3, countryCode.substring(0, 5))
                        areaCodelist.add(4, countryCode.substring(0, 6))
                        areaCodelist.add(5, countryCode.substring(0, 7))
                        areaCodelist.add(6, countryCode.substring(0, 8))
                    }
                }

                // 5001 means no country code prefix has matched
                var index = 5001
                // Candidates are scanned shortest first and each match overwrites index, so the
                // longest matching prefix wins.
                for (i in 0 until areaCodelist.size) {
                    if (countrycodelist!!.contains(areaCodelist[i])) {
                        // "+61" is shared by Australia and Cocos & Christmas Islands; the have and
                        // sec flags decide which list entry is chosen instead of the first code
                        // match.
                        if (Constant.CountryName.equals(
                                "Cocos & Christmas Islands",
                                ignoreCase = true
                            ) && have
                        ) {
                            for (j in 0 until countryArrayList!!.size) {
                                if (countryArrayList!![j].countryname.equals(
                                        "Cocos & Christmas Islands",
                                        ignoreCase = true
                                    )
                                ) {
                                    sec = true
                                    // Clearing have makes this branch run once; sec then keeps
                                    // later "+61" matches pointing at Cocos & Christmas Islands
                                    // rather than Australia.
                                    have = false
                                    index = j
                                }
                            }
                        } else {
                            if (areaCodelist[i].equals("+61", ignoreCase = true)) {
                                for (j in 0 until countryArrayList!!.size) {
                                    if (if (sec) {
                                            countryArrayList!![j].countryname.equals(
                                                "Cocos & Christmas Islands",
                                                ignoreCase = true
                                            )
                                        } else {
                                            countryArrayList!![j].countryname.equals(
                                                "Australia", ignoreCase = true
                                            )
                                        }
                                    ) {
                                        index = j
                                    }
                                }
                            } else {
                                // Several countries can share one code, so a previously chosen
                                // position in Constant.country_pos is kept when its code equals
                                // this prefix; otherwise indexOf returns the first country with
                                // that code.
                                index = if (Constant.country_pos != -1 && countrycodelist!![Constant.country_pos] == areaCodelist[i]) {
                                    Constant.country_pos
                                } else {
                                    countrycodelist!!.indexOf(areaCodelist[i])
                                }
                            }
                        }
                    }
                }

                if (index != 5001) {
                    areaCodelist.clear()
                    val userInfo = countryArrayList!![index]
                    val zipCode = userInfo.code
                    // Country data is applied only if the typed number really begins with the
                    // matched country's code.
                    if (countryCode.startsWith(zipCode)) {
                        Constant.CountryName = userInfo.countryname
                        getId(Constant.CountryName)
                        Constant.CountryCode = userInfo.code
                        bmpImg = countryFlag()
                        cntrycode!!.setImageBitmap(bmpImg)

                        // Notifies other screens of this package that the area code changed;
                        // setPackage keeps the broadcast inside the app.
                        val send_broadcast = Intent()
                        send_broadcast.action = "fax.app.update_number"
                        send_broadcast.putExtra("for", "areacode")
                        val activity: FragmentActivity = requireActivity()
                        send_broadcast.setPackage(requireActivity().packageName)
                        activity.sendBroadcast(send_broadcast)

                        if (format) {
                            // After formatting, a leading "-" or "+" and a trailing "-", ") " or "
                            // (" are dropped, so partial input such as "+61 (" is not left ending
                            // in an open separator.
                            empValue = Utils.home_formate(countryCode, Constant.CountryCode)
                            if (empValue.startsWith("-")) empValue =
                                empValue.replaceFirst(Pattern.quote("-").toRegex(), "")
                            if (empValue.startsWith("+")) empValue =
                                empValue.replaceFirst(Pattern.quote("+").toRegex(), "")
                            if (empValue.endsWith("-") || empValue.endsWith(") ") || empValue.endsWith(
                                    " ("
                                )
                            ) {
                                if (empValue.endsWith("-")) empValue =
                                    StringUtils.removeEnd(empValue, "-")
                                if (empValue.endsWith(") ")) empValue =
                                    StringUtils.removeEnd(empValue, ") ")
                                if (empValue.endsWith(" (")) empValue =
                                    StringUtils.removeEnd(empValue, " (")
                            }
                        }
                    }
                } else {
                    // No prefix matched, so any previously selected country code is cleared before
                    // formatting without one.
                    Constant.CountryCode = ""
                    if (format) {
                        empValue = Utils.home_formate(countryCode, Constant.CountryCode)
                        if (empValue.startsWith("-")) empValue =
                            empValue.replaceFirst(Pattern.quote("-").toRegex(), "")
                        if (empValue.startsWith("+")) empValue =
                            empValue.replaceFirst(Pattern.quote("+").toRegex(), "")
                        if (empValue.endsWith("-") || empValue.endsWith(") ") || empValue.endsWith(
                                " ("
                            )
                        ) {
                            if (empValue.endsWith("-")) empValue =
                                StringUtils.removeEnd(empValue, "-")
                            if (empValue.endsWith(") ")) empValue =
                                StringUtils.removeEnd(empValue, ") ")
                            if (empValue.endsWith(" (")) empValue =
                                StringUtils.removeEnd(empValue, " (")
                        }
                    }
                }
            }
            // The field shows the number without "+", although matching above always works on the
            // "+" form.
            if (empValue.startsWith("+")) empValue = empValue.replaceFirst("\\+".toRegex(), "")
            val cursorPosition: Int =
                fax_num!!.selectionEnd + (empValue.length - text_count)
            // Whitespace and control characters at both ends are trimmed before the text is shown
            // here and in Cover_Wizard.areacode.
            fax_num!!.setText(empValue.trim { it <= ' ' })
            Cover_Wizard.areacode.setText(empValue.trim { it <= ' ' })
            if (cursorPosition > 0) {
                // When flag is set the cursor always goes to the end; otherwise it keeps its
                // adjusted position.
                if (flag) {
                    fax_num!!.setSelection(empValue.trim { it <= ' ' }.length)
                } else {
                    fax_num!!.setSelection(cursorPosition)
                }
            } else {
                // A non-positive computed position keeps the current selection, unless the cursor
                // is at 0 on non-empty text, where it is sent to the end.
                if (fax_num!!.selectionEnd != 0 || empValue.trim { it <= ' ' }.isEmpty()) {
                    fax_num!!.setSelection(fax_num!!.selectionEnd)
                } else {
                    fax_num!!.setSelection(empValue.trim { it <= ' ' }.length)
                }
            }
            // Stored so the next call can compute how much its own rewrite changed the length.
            text_count = empValue.length
            fax_num!!.addTextChangedListener(this)
            validation_number()
        } catch (e: Exception) {
            // On any failure the cursor goes to the end, validation still runs, and the watcher is
            // reattached so input keeps being processed.
            fax_num!!.setSelection(fax_num!!.text.length)
            e.printStackTrace()
            validation_number()
            fax_num!!.addTextChangedListener(this)
        }

    }


}
