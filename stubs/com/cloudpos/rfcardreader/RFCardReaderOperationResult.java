/*
 * Stand-in for the terminal platform SDK's result of a contactless card search: result code 1
 * with the card when one is in the field.
 */
package com.cloudpos.rfcardreader;

import com.cloudpos.card.Card;

public class RFCardReaderOperationResult {
    private final int resultCode;
    private final Card card;

    public RFCardReaderOperationResult(int resultCode, Card card) {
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
