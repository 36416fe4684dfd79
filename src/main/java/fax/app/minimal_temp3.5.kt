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
import fax.app.Constant.CountryCode
import fax.app.Constant.CountryName
import fax.app.Constant.country_pos
import fax.app.Constant.manually_enters_the_fax_number
import fax.app.Utils.Utils
import fax.app.common.APITaskListener
import java.util.ArrayList
import java.util.regex.Pattern
import org.apache.commons.lang3.StringUtils

class minimal_temp3 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener, View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private var bmpImg: Bitmap? = null
    private var cntrycode: ImageView? = null
    private var fax_num: AutoCompleteTextView? = null
    private var to: EditText? = null
    private var countrycodelist: ArrayList<String>? = null
    private var countryArrayList: ArrayList<Country>? = null
    private var text_count = 0
    private var flag = false
    private var format = false
    private var have = false
    private var sec = false
    private var beforeNumber: String? = null
    private var isValidNumber = false
    private var isToDropDown = false
    private var mAfter = 0
    private var mStartNumber = 0

    // Reformats the typed fax number and picks the country from its dialing prefix.
    override fun afterTextChanged(s: Editable) {
        if (s.toString().isEmpty() && to?.text.toString().isNotEmpty() && isToDropDown) {
            to?.setText("")
        }
        try {
            ApplicationController.adjustSDKTrackEvent(manually_enters_the_fax_number)
            // The listener is detached before any setText or setSelection below, so the edits made
            // here do not re-enter afterTextChanged; every exit path re-attaches it, including the
            // early return and the catch block.
            fax_num!!.removeTextChangedListener(this)
            // When the number was already valid and characters were added, the text is left as
            // typed and only the cursor moves: to the end if more than 5 characters arrived at
            // once, otherwise back to mStartNumber.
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
            var home_number = s.toString()
            if (m_iAmVisible && countryArrayList != null && countrycodelist != null) {
                // Brackets, dashes and spaces are stripped and a "+" is forced in front, so "(61)
                // 2-345" becomes "+612345" before prefix matching.
                home_number = home_number.replace("[()-]*".toRegex(), "").replace(" ".toRegex(), "");
                if (!home_number.startsWith("+")) {
                    home_number = "+$home_number"
                }
                // 5001 means no known country prefix was matched
                var pos = 5001
                var i = 0
                val count: MutableList<String> = mutableListOf()
                // Candidate prefixes run from 2 to 8 characters including the "+", capped by the
                // length; for "+612345" (7 chars) the candidates are "+6", "+61", "+612" up to
                // "+612345". Inputs of 0 or 1 characters yield no candidates, and lengths above 8
                // fall to the else branch, which takes the same seven prefixes as length 8.
                when (home_number.length) {
                    8 -> {
                        count.add(i, home_number.substring(0, 2))
                        var number2 = 1
                        count.add(number2, home_number.substring(0, 3))
                        number2 = 2
                        count.add(number2, home_number.substring(0, 4))
                        number2 = 3
                        count.add(number2, home_number.substring(0, 5))
                        number2 = 4
                        count.add(number2, home_number.substring(0, 6))
                        number2 = 5
                        count.add(number2, home_number.substring(0, 7))
                        number2 = 6
                        count.add(number2, home_number.substring(0, 8))
                    }
                    7 -> {
                        var number2 = 0
                        count.add(number2, home_number.substring(0, 2))
                        number2 = 1
                        count.add(number2, home_number.substring(0, 3))
                        number2 = 2
                        count.add(number2, home_number.substring(0, 4))
                        number2 = 3
                        count.add(number2, home_number.substring(0, 5))
                        number2 = 4
                        count.add(number2, home_number.substring(0, 6))
                        number2 = 5
                        count.add(number2, home_number.substring(0, 7))
                    }
                    6 -> {
                        count.add(i, home_number.substring(0, 2))
                        var number2 = 1
                        count.add(number2, home_number.substring(0, 3))
                        number2 = 2
                        count.add(number2, home_number.substring(0, 4))
                        number2 = 3
                        count.add(number2, home_number.substring(0, 5))
                        number2 = 4
                        count.add(number2, home_number.substring(0, 6))
                    }
                    5 -> {
                        count.add(i, home_number.substring(0, 2))
                        var number2 = 1
                        count.add(number2, home_number.substring(0, 3))
                        number2 = 2
                        count.add(number2, home_number.substring(0, 4))
                        number2 = 3
                        count.add(number2, home_number.substring(0, 5))
                    }
                    4 -> {
                        count.add(i, home_number.substring(0, 2))
                        i = 1
                        count.add(i, home_number.substring(0, 3))
                        i = 2
                        count.add(i, home_number.substring(0, 4))
                    }
                    3 -> {
                        count.add(i, home_number.substring(0, 2))
                        i = 1
                        count.add(i, home_number.substring(0, 3))
                    }
                    2 -> count.add(i, home_number.substring(0, 2))
                    1, 0 -> {}
                    else -> if (home_number.length > 7) {
                        count.add(i, home_number.substring(0, 2))
                        i = 1
                        count.add(i, home_number.substring(0, 3))
                        i = 2
                        count.add(i, home_number.substring(0, 4))
                        i = 3
                        count.add(i, home_number.substring(0, 5))
                        i = 4
                        count.add(i, home_number.substring(0, 6))
                        i = 5
                        count.add(i, home_number.substring(0, 7))
                        i = 6
                        count.add(i, home_number.substring(0, 8))
                    }
                }
                // Candidates are checked shortest first and each match overwrites pos, so the
                // longest listed prefix wins.
                for (j in count.indices) {
                    if (countrycodelist!!.contains(count[j])) {
                        // While the current country is Cocos & Christmas Islands and have is set,
                        // the match is pinned to that entry and sec is raised so a later "+61"
                        // keeps resolving there instead of to Australia.
                        if (CountryName.equals("Cocos & Christmas Islands", ignoreCase = true) && have) {
                            for (m in countryArrayList!!.indices) {
                                if (countryArrayList!![m].countryname.equals("Cocos & Christmas Islands", ignoreCase = true)) {
                                    sec = true
                                    have = false
                                    pos = m
                                }
                            }
                            continue
                        }
                        // "+61" is shared, so the index comes from the country name (Australia, or
                        // Cocos & Christmas Islands when sec is set) rather than from
                        // countrycodelist.
                        if (count[j].equals("+61", ignoreCase = true)) {
                            for (m in countryArrayList!!.indices) {
                                if (if (sec) {
                                    countryArrayList!![m].countryname.equals("Cocos & Christmas Islands", ignoreCase = true)
                                } else {
                                    countryArrayList!![m].countryname.equals("Australia", ignoreCase = true)
                                }) pos = m
                            }
                            continue
                        }
                        // A remembered country_pos is preferred when its code equals the prefix,
                        // so countries sharing a code keep the one already chosen; otherwise the
                        // first entry with that code is used.
                        pos = if (country_pos != -1 && countrycodelist!![country_pos] == count[j]) {
                            country_pos
                        } else {
                            countrycodelist!!.indexOf(count[j])
                        }
                    }
                }
                if (pos != 5001) {
                    count.clear()
                    // This indexes countryArrayList with a position found in countrycodelist, so
                    // both lists are expected to be in the same order.
                    val country: Country = countryArrayList!![pos]
                    val str = country.code
                    // The country is applied only when the whole code is a prefix of the cleaned
                    // number.
                    if (home_number.startsWith(str)) {
                        CountryName = country.countryname;
                        getId(CountryName)
                        CountryCode = country.code;
                        bmpImg = countryFlag()
                        cntrycode!!.setImageBitmap(bmpImg)
                        val intent2 = Intent()
                        // Other screens are told the area code changed; setPackage limits delivery
                        // to this app.
                        intent2.action = "fax.app.update_number"
                        intent2.putExtra("for", "areacode")
                        requireActivity().sendBroadcast(intent2.setPackage(requireActivity().packageName))
                        // After formatting, a leading "-" or "+" is dropped, and a trailing "-",
                        // ") " or " (" left by an unfinished group is trimmed so the cursor does
                        // not sit behind a separator.
                        if (format) {
                            home_number = Utils.home_formate(home_number, CountryCode)
                            if (home_number.startsWith("-")) {
                                home_number = home_number.replaceFirst(Pattern.quote("-").toRegex(), "")
                            }
                            if (home_number.startsWith("+")) {
                                home_number = home_number.replaceFirst(Pattern.quote("+").toRegex(), "")
                            }
                            if (home_number.endsWith("-") || home_number.endsWith(") ") || home_number.endsWith(" (")) {
                                if (home_number.endsWith("-")) {
                                    home_number = StringUtils.removeEnd(home_number, "-")
                                }
                                if (home_number.endsWith(") ")) {
                                    home_number = StringUtils.removeEnd(home_number, ") ")
                                }
                                if (home_number.endsWith(" (")) {
                                    home_number = StringUtils.removeEnd(home_number, " (")
                                }
                            }
                        }
                    }
                } else {
                    // With no prefix matched, the country code is cleared and the number is
                    // formatted without one.
                    CountryCode = "";
                    if (format) {
                        home_number = Utils.home_formate(home_number, CountryCode)
                        if (home_number.startsWith("-")) {
                            home_number = home_number.replaceFirst(Pattern.quote("-").toRegex(), "")
                        }
                        if (home_number.startsWith("+")) {
                            home_number = home_number.replaceFirst(Pattern.quote("+").toRegex(), "")
                        }
                        if (home_number.endsWith("-") || home_number.endsWith(") ") || home_number.endsWith(" (")) {
                            if (home_number.endsWith("-")) {
                                home_number = StringUtils.removeEnd(home_number, "-")
                            }
                            if (home_number.endsWith(") ")) {
                                home_number = StringUtils.removeEnd(home_number, ") ")
                            }
                            if (home_number.endsWith(" (")) {
                                home_number = StringUtils.removeEnd(home_number, " (")
                            }
                        }
                    }
                }
            }
            // The field shows the number without the "+", whether or not a country matched.
            if (home_number.startsWith("+")) {
                home_number = home_number.replaceFirst("\\+".toRegex(), "")
            }
            // The new cursor position shifts the old one by the change in length since the last
            // pass; text_count holds that length.
            val sel = fax_num!!.selectionEnd + home_number.length - text_count
            // Cover_Wizard.areacode is kept equal to the field text.
            fax_num!!.setText(home_number.trim { it <= ' ' });
            Cover_Wizard.areacode.setText(home_number.trim { it <= ' ' });
            // When flag is set the cursor goes to the end; otherwise it uses the shifted position.
            // A cursor at 0 on non-empty text also moves to the end.
            if (sel > 0) {
                if (flag) {
                    fax_num!!.setSelection(home_number.trim { it <= ' ' }.length)
                } else {
                    fax_num!!.setSelection(sel)
                }
            } else if (fax_num!!.selectionEnd == 0 && home_number.trim { it <= ' ' }.isNotEmpty()) {
                fax_num!!.setSelection(home_number.trim { it <= ' ' }.length)
            } else {
                fax_num!!.setSelection(fax_num!!.selectionEnd)
            }
            text_count = home_number.length
            fax_num!!.addTextChangedListener(this)
            validation_number()
        } catch (e: Exception) {
            // On any failure the cursor goes to the end, validation still runs and the listener is
            // re-attached, so the field keeps reformatting.
            fax_num!!.setSelection(fax_num!!.text!!.length)
            e.printStackTrace()
            validation_number()
            fax_num!!.addTextChangedListener(this)
        }
    }

    companion object {
        /**
         * Prefix matching and country lookup run only while this is true; it is shared by every
         * instance of this fragment.
         */
        private var m_iAmVisible = false;
    }


}
