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
import java.util.ArrayList
import java.util.regex.Pattern
import org.apache.commons.lang3.StringUtils

// Fax number input fragment. On every text change it formats the typed number, finds the matching
// country code and flag, and keeps the cursor and area code field in step.
class minimal_temp4 : Fragment(), View.OnClickListener, TextWatcher, APITaskListener,
    View.OnTouchListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {
    private var fax_num: AutoCompleteTextView? = null
    private var cntrycode: ImageView? = null
    private var flag = false
    private var have = false
    private var isToDropDown = false
    private var mAfter = 0
    private var mStartNumber = 0
    private var beforeNumber: String? = null
    private var isValidNumber = false

    private var bmpImg: Bitmap? = null
    private var sec = false
    private var countryArrayList: ArrayList<Country>? = null
    private var countrycodelist: ArrayList<String>? = null
    private var format = false
    private var text_count = 0

    private var to: EditText? = null

    override fun afterTextChanged(s: Editable) {
        // Emptying the number also clears the to field, but only when that field was filled from
        // the dropdown.
        if ((s.toString().length == 0
                    ) && (to?.text.toString().length > 0
                    && isToDropDown)
        ) {
            to?.setText("")
        }
        try {
            val btn_manually_enters_the_fax_number =
                Constant.manually_enters_the_fax_number
            ApplicationController.adjustSDKTrackEvent(btn_manually_enters_the_fax_number)
            // The listener is detached so the setText calls below do not re-enter this method.
            // Every exit path (the early return, the normal end and the catch) re-attaches it.
            fax_num!!.removeTextChangedListener(this)
            // When the number is already valid and mAfter is nonzero, only the cursor is moved. No
            // country lookup or reformatting happens.
            if (isValidNumber && mAfter != 0) {
                if (beforeNumber != null) {
                    if (mAfter > 5) {
                        fax_num!!.setSelection(fax_num!!.getText().toString().length)
                    } else {
                        fax_num!!.setSelection(mStartNumber)
                    }
                }
                fax_num!!.addTextChangedListener(this)
                return
            }
            // Contact suggestions are refreshed from the raw text before it is cleaned or
            // formatted.
            getContactList(s.toString(), true)
            var acctocode = s.toString()
            if (m_iAmVisible && countryArrayList != null && countrycodelist != null) {
                // Brackets, dashes and spaces are stripped and a "+" is ensured. For example,
                // "(61) 2-34" becomes "+61234", which matches the "+"-prefixed entries in
                // countrycodelist.
                acctocode = acctocode.replace("[()-]*".toRegex(), "")
                acctocode = acctocode.replace(" ".toRegex(), "")
                if (!acctocode.startsWith("+")) {
                    acctocode = "+$acctocode"
                }
                val number = acctocode.length
                // Candidate dialing-code prefixes of increasing length
                val code = ArrayList<String>()
                // Builds prefixes of 2 to 8 characters, counting the leading "+". For example,
                // "+61234" gives "+6", "+61", "+612", "+6123" and "+61234". Input longer than 8
                // characters still yields only the prefixes up to 8. Inputs of 0 or 1 characters
                // yield none, so pos stays 5001.
                when (number) {
                    1, 0 -> {}
                    2 -> {
                        code.add(0, acctocode.substring(0, 2))
                    }

                    3 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                    }

                    4 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                    }

                    5 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                        code.add(3, acctocode.substring(0, 5))
                    }

                    6 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                        code.add(3, acctocode.substring(0, 5))
                        code.add(4, acctocode.substring(0, 6))
                    }

                    7 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                        code.add(3, acctocode.substring(0, 5))
                        code.add(4, acctocode.substring(0, 6))
                        code.add(5, acctocode.substring(0, 7))
                    }

                    8 -> {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                        code.add(3, acctocode.substring(0, 5))
                        code.add(4, acctocode.substring(0, 6))
                        code.add(5, acctocode.substring(0, 7))
                        code.add(6, acctocode.substring(0, 8))
                    }

                    else -> if (acctocode.length > 7) {
                        code.add(0, acctocode.substring(0, 2))
                        code.add(1, acctocode.substring(0, 3))
                        code.add(2, acctocode.substring(0, 4))
                        code.add(3, acctocode.substring(0, 5))
                        code.add(4, acctocode.substring(0, 6))
                        code.add(5, acctocode.substring(0, 7))
                        code.add(6, acctocode.substring(0, 8))
                    }
                }
                val code_mum = code.size
                // 5001 marks "no country found". Any other value is an index into
                // countryArrayList.
                var pos = 5001
                // Every prefix is checked and a later match overwrites an earlier one. So the
                // longest prefix found in countrycodelist decides the country.
                for (i in 0 until code_mum) {
                    if (countrycodelist!!.contains(code[i])) {
                        // Runs only while the current country is Cocos & Christmas Islands and
                        // have is true. It switches sec on and clears have, so it fires once.
                        if (Constant.CountryName.equals(
                                "Cocos & Christmas Islands",
                                ignoreCase = true
                            ) && have
                        ) {
                            val size = countryArrayList!!.size
                            for (j in 0 until size) {
                                if (countryArrayList!![j].countryname.equals(
                                        "Cocos & Christmas Islands",
                                        ignoreCase = true
                                    )
                                ) {
                                    sec = true
                                    have = false
                                    pos = j
                                }
                            }
                        } else if (code[i].equals("+61", ignoreCase = true)) {
                            val size = countryArrayList!!.size
                            for (j in 0 until size) {
                                if (sec) {
                                    if (countryArrayList!![j].countryname.equals(
                                            "Cocos & Christmas Islands",
                                            ignoreCase = true
                                        )
                                    ) {
                                        pos = j
                                    }
                                } else {
                                    if (countryArrayList!![j].countryname.equals(
                                            "Australia",
                                            ignoreCase = true
                                        )
                                    ) {
                                        pos = j
                                    }
                                }
                            }
                        } else {
                            // If the previously chosen country has this same code, that position
                            // is kept. This way countries that share a dialing code do not jump to
                            // the first one in the list.
                            if (Constant.country_pos != -1 && countrycodelist!![Constant.country_pos] == code[i]) {
                                pos = Constant.country_pos
                            } else {
                                pos = countrycodelist!!.indexOf(code[i])
                            }
                        }
                    }
                }

                if (pos != 5001) {
                    code.clear()
                    val obj: Country = countryArrayList!![pos]
                    // The country is applied only if the cleaned number really begins with its
                    // full code. A position carried over from country_pos or sec may not satisfy
                    // this.
                    if (acctocode.startsWith(obj.code)) {
                        Constant.CountryName = obj.countryname
                        getId(Constant.CountryName)
                        Constant.CountryCode = obj.code
                        bmpImg = countryFlag()
                        cntrycode!!.setImageBitmap(bmpImg)
                        val intent = Intent()
                        intent.setAction("fax.app.update_number")
                        intent.putExtra("for", "areacode")
                        // setPackage limits the update broadcast to this app's own receivers.
                        requireActivity().sendBroadcast(intent.setPackage(requireActivity().getPackageName()))

                        if (format) {
                            // The formatted result is trimmed of one leading "-" or "+" and of a
                            // trailing "-", ") " or " (". This stops a separator being left
                            // dangling while the user is still typing.
                            acctocode = Utils.home_formate(acctocode, Constant.CountryCode)
                            if (acctocode.startsWith("-")) {
                                val CHARS_TO_REMOVE = "-"
                                acctocode = acctocode.replaceFirst(
                                    Pattern.quote(CHARS_TO_REMOVE).toRegex(), ""
                                )
                            }
                            if (acctocode.startsWith("+")) {
                                val CHARS_TO_REMOVE = "+"
                                acctocode = acctocode.replaceFirst(
                                    Pattern.quote(CHARS_TO_REMOVE).toRegex(), ""
                                )
                            }
                            if (acctocode.endsWith("-") || acctocode.endsWith(") ") || acctocode.endsWith(
                                    " ("
                                )
                            ) {
                                if (acctocode.endsWith("-")) {
                                    acctocode = StringUtils.removeEnd(acctocode, "-")
                                }
                                if (acctocode.endsWith(") ")) {
                                    acctocode = StringUtils.removeEnd(acctocode, ") ")
                                }
                                if (acctocode.endsWith(" (")) {
                                    acctocode = StringUtils.removeEnd(acctocode, " (")
                                }
                            }
                        }
                    }
                } else {
                    // With no matching country the code is cleared, and the number is formatted
                    // without one.
                    Constant.CountryCode = ""
                    if (format) {
                        acctocode = Utils.home_formate(acctocode, Constant.CountryCode)
                        if (acctocode.startsWith("-")) {
                            val CHARS_TO_REMOVE = "-"
                            acctocode = acctocode.replaceFirst(
                                Pattern.quote(CHARS_TO_REMOVE).toRegex(),
                                ""
                            )
                        }
                        if (acctocode.startsWith("+")) {
                            val CHARS_TO_REMOVE = "+"
                            acctocode = acctocode.replaceFirst(
                                Pattern.quote(CHARS_TO_REMOVE).toRegex(),
                                ""
                            )
                        }
                        if (acctocode.endsWith("-") || acctocode.endsWith(") ") || acctocode.endsWith(
                                " ("
                            )
                        ) {
                            if (acctocode.endsWith("-")) {
                                acctocode = StringUtils.removeEnd(acctocode, "-")
                            }
                            if (acctocode.endsWith(") ")) {
                                acctocode = StringUtils.removeEnd(acctocode, ") ")
                            }
                            if (acctocode.endsWith(" (")) {
                                acctocode = StringUtils.removeEnd(acctocode, " (")
                            }
                        }
                    }
                }
            }
            // The "+" added for matching is removed again before display, so the field never shows
            // it.
            if (acctocode.startsWith("+")) {
                acctocode = acctocode.replaceFirst(("\\" + "+").toRegex(), "")
            }
            val start = fax_num!!.selectionEnd
            // The cursor is shifted by how much the text grew or shrank since the last pass. For
            // example, with the cursor at 5, a previous length of 6 and a new length of 8, it
            // moves to 7. This value is read before setText, which would otherwise reset the
            // selection.
            val afterLength = start + (acctocode.length - text_count)
            fax_num!!.setText(acctocode.trim { it <= ' ' })

            Cover_Wizard.areacode.setText(acctocode.trim { it <= ' ' })
            if (afterLength > 0) {
                // When flag is set, the cursor always goes to the end instead of the shifted
                // position.
                if (flag) {
                    fax_num!!.setSelection(acctocode.trim { it <= ' ' }.length)
                } else {
                    fax_num!!.setSelection(afterLength)
                }
            } else {
                // A cursor left at 0 after setText on non-empty text is sent to the end. Otherwise
                // the current selection is kept.
                if (fax_num!!.selectionEnd == 0 && acctocode.trim { it <= ' ' }.length > 0) {
                    fax_num!!.setSelection(acctocode.trim { it <= ' ' }.length)
                } else {
                    fax_num!!.setSelection(fax_num!!.selectionEnd)
                }
            }
            // Saved as the baseline length for the cursor shift on the next change.
            text_count = acctocode.length
            fax_num!!.addTextChangedListener(this)

            validation_number()
        } catch (ex: Exception) {
            // On any failure the cursor goes to the end and the listener is restored, so later
            // typing is still handled.
            fax_num!!.setSelection(fax_num!!.text.length)
            ex.printStackTrace()
            validation_number()
            fax_num!!.addTextChangedListener(this)
        }
    }

    companion object {
        private var m_iAmVisible = false
    }
}
