/*
 * Stand-in for the terminal platform SDK's result of a card search in a chip card slot: result
 * code 1 with the card when one is in.
 */
package com.cloudpos.smartcardreader;

import com.cloudpos.card.Card;

public class SmartCardReaderOperationResult {
    private final int resultCode;
    private final Card card;

    public SmartCardReaderOperationResult(int resultCode, Card card) {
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
