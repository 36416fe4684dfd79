package fax.app;

import android.text.InputFilter;
import android.text.Spanned;

/** Rejects typed text holding emoji (surrogate pairs and other symbols); other text is accepted. */
public class SpecialCharacterFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            // charAt yields UTF-16 units, so each half of a surrogate pair reports SURROGATE.
            int type = Character.getType(source.charAt(i));
            if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                // Returning "" drops the whole typed or pasted text, not only the emoji. Returning
                // null keeps the input as it is.
                return "";
            }
        }
        return null;
    }
}
