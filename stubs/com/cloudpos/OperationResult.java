/*
 * Stand-in for the terminal platform SDK's result of a card search: result code 1 with the card
 * when one was found.
 */
package com.cloudpos;

import com.cloudpos.card.Card;

public class OperationResult {
    private final int resultCode;
    private final Card card;

    public OperationResult(int resultCode, Card card) {
        this.resultCode = resultCode;
        this.card = card;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Card getCard() {
        return card;
    }
}
