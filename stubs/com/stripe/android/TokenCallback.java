// Part of the stand-in for the Stripe Android SDK (see Stripe), which no registry serves here:
// told whether a card could be tokenized.
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
