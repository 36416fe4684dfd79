// Part of the stand-in for the Stripe Android SDK (see com.stripe.android.Stripe), which no
// registry serves here: a one-line card entry of three fields, number, expiry (MM/YY) and CVC.
// It tells its listener which field got focus and when each field becomes complete (a number
// that passes the Luhn check at full length, a month that has not passed, a CVC of 3 digits, 4
// for American Express), moving on to the next field; getCard() is the card, or null while any
// field is incomplete.
package com.stripe.android.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

public class CardInputWidget extends LinearLayout {

    /** Told of focus moving between the fields and of each field becoming complete. */
    public interface CardInputListener {
        String FOCUS_CARD = "focus_card";
        String FOCUS_EXPIRY = "focus_expiry";
        String FOCUS_CVC = "focus_cvc";

        void onFocusChange(String focusField);

        void onCardComplete();

        void onExpirationComplete();

        void onCvcComplete();
    }

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;
    private CardInputListener listener;
    private boolean numberComplete;
    private boolean expiryComplete;
    private boolean cvcComplete;

    public CardInputWidget(Context context) {
        this(context, null);
    }

    public CardInputWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardInputWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The fields are plain EditTexts laid out in a row, with no card brand icon of the kind
        // Stripe's widget shows beside the number.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        numberField = field(context, "1234 1234 1234 1234", 23, 2f, CardInputListener.FOCUS_CARD);
        expiryField = field(context, "MM/YY", 5, 1f, CardInputListener.FOCUS_EXPIRY);
        cvcField = field(context, "CVC", 4, 1f, CardInputListener.FOCUS_CVC);
        numberField.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean complete = numberIsComplete();
                if (complete && !numberComplete && listener != null) {
                    listener.onCardComplete();
                }
                if (complete && !numberComplete) {
                    expiryField.requestFocus();
                }
                numberComplete = complete;
            }
        });
        expiryField.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean complete = expiry() != null;
                if (complete && !expiryComplete && listener != null) {
                    listener.onExpirationComplete();
                }
                if (complete && !expiryComplete) {
                    cvcField.requestFocus();
                }
                expiryComplete = complete;
            }
        });
        cvcField.addTextChangedListener(new Watcher() {
            @Override
            public void afterTextChanged(Editable s) {
                boolean complete = cvcIsComplete();
                if (complete && !cvcComplete && listener != null) {
                    listener.onCvcComplete();
                }
                cvcComplete = complete;
            }
        });
    }

    public void setCardInputListener(CardInputListener listener) {
        this.listener = listener;
    }

    public void setCardNumber(String cardNumber) {
        numberField.setText(cardNumber);
    }

    public void setExpiryDate(int month, int year) {
        expiryField.setText(String.format("%02d/%02d", month, year % 100));
    }

    public void setCvcCode(String cvcCode) {
        cvcField.setText(cvcCode);
    }

    /** The card entered, or null while a field is incomplete or invalid. */
    public Card getCard() {
        int[] expiry = expiry();
        if (!numberIsComplete() || expiry == null || !cvcIsComplete()) {
            return null;
        }
        return new Card(digits(numberField), expiry[0], expiry[1], digits(cvcField));
    }

    private EditText field(Context context, String hint, int maxLength, float weight, String focusName) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setSingleLine(true);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        field.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus && listener != null) {
                listener.onFocusChange(focusName);
            }
        });
        addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return field;
    }

    private boolean numberIsComplete() {
        String number = numberField.getText().toString();
        // Unlike Stripe's widget, this one never inserts spaces between digit groups as the user
        // types, so the number counts whether it is typed with spaces or without.
        if (!number.matches("[0-9 ]*")) {
            return false;
        }
        String digits = digits(numberField);
        // Only American Express (34 or 37) counts as complete at 15 digits and every other number
        // at 16, so a 14-digit Diners Club number, which Stripe's widget accepts, never completes
        // here.
        return digits.length() == (isAmex(digits) ? 15 : 16) && new Card(digits, null, null, null).validateNumber();
    }

    // {month, four-digit year} of a well-formed expiry that has not passed, else null
    private int[] expiry() {
        String text = expiryField.getText().toString();
        // Stripe's widget inserts the slash itself as the month is typed; here nothing is
        // inserted, and the slash is optional.
        if (!text.matches("[0-9]{2}/?[0-9]{2}")) {
            return null;
        }
        String digits = digits(expiryField);
        int month = Integer.parseInt(digits.substring(0, 2));
        int year = 2000 + Integer.parseInt(digits.substring(2));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (month < 1 || month > 12 || year < thisYear || (year == thisYear && month < thisMonth)) {
            return null;
        }
        return new int[] {month, year};
    }

    private boolean cvcIsComplete() {
        String cvc = cvcField.getText().toString();
        return cvc.matches("[0-9]+") && cvc.length() == (isAmex(digits(numberField)) ? 4 : 3);
    }

    private static boolean isAmex(String digits) {
        return digits.startsWith("34") || digits.startsWith("37");
    }

    private static String digits(EditText field) {
        return field.getText().toString().replaceAll("[^0-9]", "");
    }

    private abstract static class Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
