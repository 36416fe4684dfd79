// Part of the stand-in for the Stripe Android SDK (see Stripe), which no registry serves here:
// the only way to make a card payment go through. By default every card is declined; a test's
// own call to approveNextPayment lets the next valid card be tokenized.
package com.stripe.android;

import java.util.UUID;

public final class StripeStandIn {

    private static String approvedFunding;

    private StripeStandIn() {
    }

    /** The next valid card gets a token, reported as a credit card. */
    public static void approveNextPayment() {
        approveNextPayment("credit");
    }

    /** The next valid card gets a token, reported with this funding ("credit", "debit", ...). */
    public static synchronized void approveNextPayment(String funding) {
        approvedFunding = funding;
    }

    /** Every card is declined again. */
    public static synchronized void reset() {
        approvedFunding = null;
    }

    // The funding of an approval given for this payment (which uses it up), or null: declined.
    static synchronized String takeApproval() {
        String funding = approvedFunding;
        approvedFunding = null;
        return funding;
    }

    static String newTokenId() {
        return "tok_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
