// Part of the stand-in for the Stripe Android SDK (see Stripe), which no registry serves here:
// the only way to make a card payment go through. By default every card is declined; a test's
// own call to approveNextPayment lets the next valid card be tokenized; it returns the id that
// token will have, which the test can mark paid on the backend stand-in. A card kept from an earlier
// purchase is charged through its customer: declined too, unless a test calls
// approveNextKeptCardCharge, whose charge id the test can mark paid the same way. It holds the card
// of each token it made, which the backend stand-in reads as a merchant's server reads it from Stripe.
package com.stripe.android;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class StripeStandIn {

    private static String approvedFunding;
    private static String approvedToken;
    private static String approvedCharge;
    private static final Map<String, Card> tokenCards = new HashMap<>();

    private StripeStandIn() {
    }

    /** The next valid card gets a token, reported as a credit card; returns the token's id. */
    public static String approveNextPayment() {
        return approveNextPayment("credit");
    }

    /** The next valid card gets a token, reported with this funding ("credit", "debit", ...); returns its id. */
    public static synchronized String approveNextPayment(String funding) {
        approvedFunding = funding;
        approvedToken = "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        return approvedToken;
    }

    /** The next charge of a kept card (by its customer) goes through; returns the charge's id. */
    public static synchronized String approveNextKeptCardCharge() {
        approvedCharge = "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        return approvedCharge;
    }

    /** Every card is declined again. */
    public static synchronized void reset() {
        approvedFunding = null;
        approvedToken = null;
        approvedCharge = null;
    }

    /** A merchant's server charges a customer's kept card: the charge's id (the approval is used up), or null: declined. */
    public static synchronized String chargeKeptCard() {
        String id = approvedCharge;
        approvedCharge = null;
        return id;
    }

    /** The card a token was made for, as Stripe holds it for the merchant's server; null for a token it never made. */
    public static synchronized Card cardOf(String tokenId) {
        return tokenCards.get(tokenId);
    }

    // Stripe keeps the card of each token it makes.
    static synchronized void keep(Token token) {
        tokenCards.put(token.getId(), token.getCard());
    }

    // The funding of an approval given for this payment (which uses it up), or null: declined.
    static synchronized String takeApproval() {
        String funding = approvedFunding;
        approvedFunding = null;
        return funding;
    }

    // The id of the token for the approval just taken.
    static synchronized String newTokenId() {
        String id = approvedToken;
        approvedToken = null;
        return id;
    }
}
