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

class minimal_temp5 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener
{

    private var to: EditText? = null
    private var text_count: Int = 0
    private var fax_num : AutoCompleteTextView? = null
    private var format = false
    private var isToDropDown = false
    private var mStartNumber = 0
    private var mAfter = 0
    private var flag = false
    private var have = false
    private var sec = false
    private var isValidNumber = false
    private var cntrycode: ImageView? = null
    private var bmpImg: Bitmap?=null
    private var beforeNumber:String?=null
    private var countryArrayList : ArrayList<Country>?=null
    private var countrycodelist : ArrayList<String>?=null

    companion object {
        private var m_iAmVisible = false
    }

    // Reformats the entered fax number, detects its country code, updates the
    // area code field and the flag, and restores the cursor position.
    override fun afterTextChanged(s: Editable) {
        if (s.toString().isEmpty()) {
            if (to?.text.toString().isNotEmpty() && isToDropDown) to?.setText("")
        }
        try {
            ApplicationController.adjustSDKTrackEvent(Constant.manually_enters_the_fax_number)
            // The watcher is detached before any edit so that setText below does not re-enter this
            // method; every exit path re-attaches it.
            fax_num!!.removeTextChangedListener(this)
            var cpnumber = s.toString()
            // When the number is already valid and characters were added, the text is left as
            // typed and only the cursor moves: to the end for insertions over 5 characters,
            // otherwise back to mStartNumber.
            if (isValidNumber && mAfter != 0) {
                if (beforeNumber != null) {
                    if (mAfter > 5) {
                        fax_num!!.setSelection(fax_num!!.text.toString().length)
                    } else fax_num!!.setSelection(mStartNumber)
                }
                fax_num!!.addTextChangedListener(this)
                return
            } else {
                getContactList(cpnumber.toString(), true)
            }

            if (m_iAmVisible && countryArrayList != null && countrycodelist != null)
            {
                val y = cpnumber
                    .replace("[()-]*".toRegex(), "").replace(" ".toRegex(), "")
                cpnumber = if (y.startsWith("+")) y else "+$y"

                // Every prefix of up to 8 characters is a candidate country code
                val code = ArrayList<String>()
                // Prefixes run from 2 to 8 characters including the "+". For "+612345" the
                // candidates are "+6", "+61", "+612", "+6123", "+61234" and "+612345"; inputs
                // longer than 8 use the same seven prefixes as length 8.
                when (cpnumber.length) {
                    0, 1 -> {}
                    2 -> {
                        code.add(0, cpnumber.substring(0, 2))
                    }
                    3 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                    }
                    4 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                        code.add(2, cpnumber.substring(0, 4))
                    }
                    5 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                        code.add(2, cpnumber.substring(0, 4))
                        code.add(3, cpnumber.substring(0, 5))
                    }
                    6 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                        code.add(2, cpnumber.substring(0, 4))
                        code.add(3, cpnumber.substring(0, 5))
                        code.add(4, cpnumber.substring(0, 6))
                    }
                    7 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                        code.add(2, cpnumber.substring(0, 4))
                        code.add(3, cpnumber.substring(0, 5))
                        code.add(4, cpnumber.substring(0, 6))
                        code.add(5, cpnumber.substring(0, 7))
                    }
                    8 -> {
                        code.add(0, cpnumber.substring(0, 2))
                        code.add(1, cpnumber.substring(0, 3))
                        code.add(2, cpnumber.substring(0, 4))
                        code.add(3, cpnumber.substring(0, 5))
                        code.add(4, cpnumber.substring(0, 6))
                        code.add(5, cpnumber.substring(0, 7))
                        code.add(6, cpnumber.substring(0, 8))
                    }
                    else -> {
                        if (cpnumber.length > 7) {
                            code.add(0, cpnumber.substring(0, 2))
                            code.add(1, cpnumber.substring(0, 3))
                            code.add(2, cpnumber.substring(0, 4))
                            code.add(3, cpnumber.substring(0, 5))
                            code.add(4, cpnumber.substring(0, 6))
                            code.add(5, cpnumber.substring(0, 7))
                            code.add(6, cpnumber.substring(0, 8))
                        }
                    }
                }
                // 5001 is a sentinel for "no country matched". Later matches overwrite earlier
                // ones, so the longest listed prefix wins.
                var index = 5001
                for (i in 0 until code.size) {
                    if (countrycodelist!!.contains(code[i])) {
                        // While the Cocos & Christmas Islands entry is selected and have is set,
                        // that entry is picked and sec latches so later "+61" matches keep
                        // resolving to it instead of Australia.
                        if (Constant.CountryName.equals("Cocos & Christmas Islands", true) && have) {
                            for (j in 0 until countryArrayList!!.size) if (countryArrayList!![j].countryname.equals("Cocos & Christmas Islands", true)) {
                                sec = true
                                have = false
                                index = j
                            }
                        } else if (code[i].equals("+61", true)) {
                            for (j in 0 until countryArrayList!!.size) {
                                if (sec) {
                                    if (!countryArrayList!![j].countryname.equals("Cocos & Christmas Islands", true)) continue
                                } else if (!countryArrayList!![j].countryname.equals("Australia", true)) continue
                                index = j
                            }
                        }
                        else if (Constant.country_pos != -1 && countrycodelist!![Constant.country_pos] == code[i]) index = Constant.country_pos
                        else index = countrycodelist!!.indexOf(code[i])
                    }
                }
                if (index != 5001) {
                    code.clear()
                    val country = countryArrayList!![index]
                    val CountryCode = country.code
                    // The selected entry's code must be a prefix of the number before the global
                    // country state, the flag and the area code broadcast are updated.
                    if (cpnumber.startsWith(CountryCode)) {
                        Constant.CountryName = country.countryname
                        getId(Constant.CountryName)
                        Constant.CountryCode = country.code

                        bmpImg = countryFlag()
                        cntrycode!!.setImageBitmap(bmpImg)

                        val broadCastIntent = Intent()
                        broadCastIntent.action = "fax.app.update_number"
                        broadCastIntent.putExtra("for", "areacode")
                        // The broadcast is restricted to this app's own package.
                        requireActivity().sendBroadcast(broadCastIntent.setPackage(requireActivity().packageName))

                        if (format) {
                            cpnumber = Utils.home_formate(cpnumber, Constant.CountryCode)
                            // After formatting, a leading "-" or "+" and a trailing "-", ") " or "
                            // (" are removed, so the field never ends on an open separator while
                            // typing.
                            if (cpnumber.startsWith("-")) cpnumber = cpnumber.replaceFirst(Pattern.quote("-").toRegex(), "")
                            if (cpnumber.startsWith("+")) cpnumber = cpnumber.replaceFirst(Pattern.quote("+").toRegex(), "")
                            if (cpnumber.endsWith("-") || cpnumber.endsWith(") ") || cpnumber.endsWith(" (")) {
                                if (cpnumber.endsWith("-")) cpnumber = StringUtils.removeEnd(cpnumber, "-")
                                if (cpnumber.endsWith(") ")) cpnumber = StringUtils.removeEnd(cpnumber, ") ")
                                if (cpnumber.endsWith(" (")) cpnumber = StringUtils.removeEnd(cpnumber, " (")
                            }
                        }
                    }
                } else {
                    // With no matching prefix the country code is cleared, and formatting runs
                    // without a code.
                    Constant.CountryCode = ""
                    if (format) {
                        cpnumber = Utils.home_formate(cpnumber, Constant.CountryCode)
                        if (cpnumber.startsWith("-")) cpnumber = cpnumber.replaceFirst(Pattern.quote("-").toRegex(), "")
                        if (cpnumber.startsWith("+")) cpnumber = cpnumber.replaceFirst(Pattern.quote("+").toRegex(), "")
                        if (cpnumber.endsWith("-") || cpnumber.endsWith(") ") || cpnumber.endsWith(" (")) {
                            if (cpnumber.endsWith("-")) cpnumber = StringUtils.removeEnd(cpnumber, "-")
                            if (cpnumber.endsWith(") ")) cpnumber = StringUtils.removeEnd(cpnumber, ") ")
                            if (cpnumber.endsWith(" (")) cpnumber = StringUtils.removeEnd(cpnumber, " (")
                        }
                    }
                }
            }
            // The field is shown without the "+"; it is added again on the next pass before
            // matching.
            if (cpnumber.startsWith("+")) cpnumber = cpnumber.replaceFirst("\\+".toRegex(), "")
            // The cursor shifts by the change in length since the previous pass (text_count), so
            // inserted separators do not leave it behind the typed digit.
            var selection = fax_num!!.selectionEnd + (cpnumber.length - text_count)
            fax_num!!.setText(cpnumber.trim { it <= ' ' })
            Cover_Wizard.areacode.setText(cpnumber.trim { it <= ' ' })
            // When flag is set the cursor always goes to the end. A non-positive shifted position
            // falls back to the end if the cursor sits at 0 in non-empty text, otherwise to the
            // current selection end.
            if (selection > 0) if (flag) {
                selection = cpnumber.trim { it <= ' ' }.length
                fax_num!!.setSelection(selection)
            } else fax_num!!.setSelection(selection) else if (fax_num!!.selectionEnd == 0 && cpnumber.trim { it <= ' ' }.isNotEmpty()) {
                selection = cpnumber.trim { it <= ' ' }.length
                fax_num!!.setSelection(selection)
            } else fax_num!!.setSelection(fax_num!!.selectionEnd)
            // The stored length is taken before trimming and is the base for the next pass's
            // cursor shift.
            text_count = cpnumber.length
            fax_num!!.addTextChangedListener(this)
            validation_number()
        } catch (e: Exception) {
            // On any failure the cursor goes to the end, validation still runs and the watcher is
            // re-attached so later input keeps being processed.
            fax_num!!.setSelection(fax_num!!.text.length)
            e.printStackTrace()
            validation_number()
            fax_num!!.addTextChangedListener(this)
        }
    }

}
