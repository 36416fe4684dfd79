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
import fax.app.Classes.Country
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import java.util.regex.Pattern
import org.apache.commons.lang3.StringUtils

class minimal_temp6 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private var bmpImg: Bitmap? = null
    private var fax_num: AutoCompleteTextView? = null
    private var to: EditText? = null
    private var cntrycode: ImageView? = null
    private var beforeNumber: String? = null
    private var countryArrayList: ArrayList<Country>? = null
    private var countrycodelist: ArrayList<String>? = null
    private var mAfter = 0
    private var mStartNumber = 0
    private var format = false
    private var isValidNumber = false
    private var sec = false
    private var have = false
    private var flag = false
    private var text_count = 0
    private var isToDropDown = false

    // Detects the country code in the typed number, updates flag and area code, and keeps the cursor in place.
    override fun afterTextChanged(s: Editable) {
        if (s.toString().length == 0) {
            if (to?.text.toString().length > 0 && isToDropDown) {
                to?.setText("")
            }
        }
        try {
            ApplicationController.adjustSDKTrackEvent(Constant.manually_enters_the_fax_number)
            // Detach the watcher before any setText or setSelection below, otherwise rewriting the
            // field would re-enter afterTextChanged recursively.
            fax_num!!.removeTextChangedListener(this)
            // While isValidNumber is set and the last edit inserted characters, only the cursor is
            // repositioned and the text is left as typed; the watcher must be reattached before
            // this early return.
            if (isValidNumber && mAfter != 0) {
                if (beforeNumber != null) {
                    // Inserts longer than five characters, such as a paste, put the cursor at the
                    // end; shorter ones restore mStartNumber.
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
            var number = s.toString()
            if (m_iAmVisible && countryArrayList != null && countrycodelist != null) {
                // Brackets, hyphens and spaces are stripped so prefixes are taken from bare
                // digits, and a leading "+" is added to match the stored codes.
                number = number.replace("[()-]*".toRegex(), "")
                number = number.replace(" ".toRegex(), "")
                if (!number.startsWith("+")) number = "+$number"
                val continerSearchList: ArrayList<String> = ArrayList<String>()
                // Candidate prefixes grow from two to at most eight characters ("+" plus up to
                // seven digits); for "+4420" the list is "+4", "+44", "+442", "+4420".
                when (number.length) {
                    0, 1 -> {}
                    2-> {
                        continerSearchList.add(0, number.substring(0, 2))
                    }
                    3-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                    }
                    4-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                    }
                    5-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                        continerSearchList.add(3, number.substring(0, 5))
                    }
                    6-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                        continerSearchList.add(3, number.substring(0, 5))
                        continerSearchList.add(4, number.substring(0, 6))
                    }
                    7-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                        continerSearchList.add(3, number.substring(0, 5))
                        continerSearchList.add(4, number.substring(0, 6))
                        continerSearchList.add(5, number.substring(0, 7))
                    }
                    8-> {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                        continerSearchList.add(3, number.substring(0, 5))
                        continerSearchList.add(4, number.substring(0, 6))
                        continerSearchList.add(5, number.substring(0, 7))
                        continerSearchList.add(6, number.substring(0, 8))
                    }
                    else-> if (number.length > 7) {
                        continerSearchList.add(0, number.substring(0, 2))
                        continerSearchList.add(1, number.substring(0, 3))
                        continerSearchList.add(2, number.substring(0, 4))
                        continerSearchList.add(3, number.substring(0, 5))
                        continerSearchList.add(4, number.substring(0, 6))
                        continerSearchList.add(5, number.substring(0, 7))
                        continerSearchList.add(6, number.substring(0, 8))
                    }
                }
                // 5001 marks "no country matched".
                var index = 5001
                // Every prefix is tried and a later match overwrites an earlier one, so the
                // longest matching code wins.
                for (i in continerSearchList.indices) {
                    if (countrycodelist!!.contains(continerSearchList[i])) {
                        // Cocos & Christmas Islands shares "+61" with Australia; while have is set
                        // the current selection is kept, and sec makes later "+61" matches keep
                        // choosing it until it changes.
                        if (Constant.CountryName.equals("Cocos & Christmas Islands", true) && have) {
                            for (j in 0 until countryArrayList!!.size) {
                                if (countryArrayList!![j].countryname.equals("Cocos & Christmas Islands",
                                        true)
                                ) {
                                    index = j
                                    sec = true
                                    have = false
                                }
                            }
                        } else if (continerSearchList[i].equals("+61", true)) {
                            for (j in 0 until countryArrayList!!.size) {
                                if (sec) {
                                    if (countryArrayList!![j].countryname.equals("Cocos & Christmas Islands",
                                            true)
                                    ) index = j
                                } else {
                                    if (countryArrayList!![j].countryname.equals("Australia", true)) index =
                                        j
                                }
                            }
                        } else {
                            // When the code already selected by country_pos matches, that row is
                            // kept rather than the first row with the same code from indexOf.
                            if (Constant.country_pos != -1 && countrycodelist!![Constant.country_pos] == continerSearchList[i]) {
                                index = Constant.country_pos
                            } else index = countrycodelist!!.indexOf(continerSearchList[i])
                        }
                    }
                }
                if (index != 5001) {
                    continerSearchList.clear()
                    val temp: Country = countryArrayList!!.get(index)
                    val code: String = temp.code
                    // The flag, country and area-code broadcast change only when the number really
                    // begins with the chosen code.
                    if (number.startsWith(code)) {
                        Constant.CountryName = temp.countryname
                        getId(Constant.CountryName)
                        Constant.CountryCode = temp.code
                        bmpImg = countryFlag()
                        cntrycode!!.setImageBitmap(bmpImg)
                        val emptyIntent = Intent()
                        emptyIntent.setAction("fax.app.update_number")
                        emptyIntent.putExtra("for", "areacode")
                        // Restricting the broadcast to this app's package keeps the update from
                        // reaching other apps.
                        emptyIntent.setPackage(requireActivity().packageName)
                        requireActivity().sendBroadcast(emptyIntent)
                        if (format) {
                            number = Utils.home_formate(number, Constant.CountryCode)
                            // home_formate may leave a leading "-" or "+" and a trailing "-", ") "
                            // or " (", which are trimmed so a half-typed group is not shown.
                            if (number.startsWith("-")) {
                                number = number.replaceFirst(Pattern.quote("-").toRegex(), "")
                            }
                            if (number.startsWith("+")) {
                                number = number.replaceFirst(Pattern.quote("+").toRegex(), "")
                            }
                            if (number.endsWith("-") || number.endsWith(") ") || number.endsWith(" (")) {
                                if (number.endsWith("-")) {
                                    number = StringUtils.removeEnd(number, "-")
                                }
                                if (number.endsWith(") ")) {
                                    number = StringUtils.removeEnd(number, ") ")
                                }
                                if (number.endsWith(" (")) {
                                    number = StringUtils.removeEnd(number, " (")
                                }
                            }
                        }
                    }
                } else {
                    // Without a matching code the stored country code is cleared, so formatting
                    // uses an empty code.
                    Constant.CountryCode = ""
                    if (format) {
                        number = Utils.home_formate(number, Constant.CountryCode)
                        if (number.startsWith("-")) {
                            number = number.replaceFirst(Pattern.quote("-").toRegex(), "")
                        }
                        if (number.startsWith("+")) {
                            number = number.replaceFirst(Pattern.quote("+").toRegex(), "")
                        }
                        if (number.endsWith("-") || number.endsWith(") ") || number.endsWith(" (")) {
                            if (number.endsWith("-")) {
                                number = StringUtils.removeEnd(number, "-")
                            }
                            if (number.endsWith(") ")) {
                                number = StringUtils.removeEnd(number, ") ")
                            }
                            if (number.endsWith(" (")) {
                                number = StringUtils.removeEnd(number, " (")
                            }
                        }
                    }
                }
            }
            // The field is shown without the leading "+" that was added for matching.
            if (number.startsWith("+")) {
                number = number.replaceFirst("\\+".toRegex(), "")
            }
            var selectionStart = fax_num!!.selectionEnd
            // text_count holds the previous rewritten length, so lengthA is how many characters
            // formatting added or removed; with the cursor at 4 and "1234" becoming "12-34" the
            // cursor moves to 5.
            val lengthA = number.length - text_count
            var beforeCursorPos = selectionStart + lengthA
            // Trimming drops whitespace and control characters (codes up to space) at both ends.
            fax_num!!.setText(number.trim { it <= ' ' })
            Cover_Wizard.areacode.setText(number.trim { it <= ' ' })
            // If setSelection gets a position beyond the trimmed text it throws, and the catch
            // block then puts the cursor at the end.
            if (beforeCursorPos > 0) {
                // When flag is set the cursor always goes to the end instead of following the
                // edit.
                if (flag) {
                    fax_num!!.setSelection(number.trim { it <= ' ' }.length)
                } else {
                    fax_num!!.setSelection(beforeCursorPos)
                }
            } else {
                if (fax_num!!.selectionEnd == 0) {
                    if (number.trim { it <= ' ' }.length > 0) {
                        fax_num!!.setSelection(number.trim { it <= ' ' }.length)
                    } else {
                        fax_num!!.setSelection(fax_num!!.selectionEnd)
                    }
                } else {
                    fax_num!!.setSelection(fax_num!!.selectionEnd)
                }
            }
            // Stored without trimming, so the next edit's change in length is measured against the
            // length before trimming.
            text_count = number.length
            fax_num!!.addTextChangedListener(this)
            validation_number()
        } catch (e: Exception) {
            fax_num!!.setSelection(fax_num!!.text.length)
            e.printStackTrace()
            validation_number()
            fax_num!!.addTextChangedListener(this)
        }
    }
    companion object {
        /**
         * Shared by every instance of the fragment; country detection runs only while it is true.
         */
        private var m_iAmVisible = false
    }
}
