// Part of the stand-in for the Stripe Android SDK (see com.stripe.android.Stripe), which no
// registry serves here: a card token, its id and the card it stands for.
package com.stripe.android.model;

public final class Token {
    private final String id;
    private final Card card;

    private Token(String id, Card card) {
        this.id = id;
        this.card = card;
    }

    public String getId() {
        return id;
    }

    public Card getCard() {
        return card;
    }

    /** The stand-in's own factory: a token for the card, which Stripe reports with this funding. */
    public static Token forCard(String id, Card card, String funding) {
        return new Token(id, card.withFunding(funding));
    }
}
