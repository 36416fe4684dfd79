// Stand-in for the Stripe Android SDK, which no registry serves here: there is no Stripe server,
// so a card is declined by default. createToken answers onError ("Your card was declined.") on
// the main thread, unless a test has called StripeStandIn.approveNextPayment(), in which case
// the next valid card gets a token (once).
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context) {
    }

    public void createToken(Card card, String publishableKey, TokenCallback callback) {
        // Only the card number is validated here; expiry and CVC go unchecked.
        String funding = card != null && card.validateNumber() ? StripeStandIn.takeApproval() : null;
        if (funding == null) {
            mainHandler.post(() -> callback.onError(new Exception("Your card was declined.")));
            return;
        }
        Token token = Token.forCard(StripeStandIn.newTokenId(), card, funding);
        StripeStandIn.keep(token);
        mainHandler.post(() -> callback.onSuccess(token));
    }
}
