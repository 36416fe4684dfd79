// Part of the stand-in for the Stripe Android SDK (see com.stripe.android.Stripe), which no
// registry serves here: card details as entered, and the funding type Stripe reports for a
// tokenized card.
package com.stripe.android.model;

public final class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;
    private final String cvc;
    private final String funding;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this(number, expMonth, expYear, cvc, null);
    }

    Card(String number, Integer expMonth, Integer expYear, String cvc, String funding) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
        this.funding = funding;
    }

    /** A card number of 12 to 19 digits (spaces and dashes aside) that passes the Luhn check. */
    public boolean validateNumber() {
        if (number == null) {
            return false;
        }
        String digits = number.replaceAll("[\\s-]", "");
        if (!digits.matches("[0-9]{12,19}")) {
            return false;
        }
        int sum = 0;
        boolean doubled = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }

    public String getLast4() {
        return number.substring(number.length() - 4);
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }

    /** "credit", "debit", "prepaid" or "unknown" on a tokenized card; null on one as entered. */
    public String getFunding() {
        return funding;
    }

    Card withFunding(String funding) {
        return new Card(number, expMonth, expYear, cvc, funding);
    }
}
