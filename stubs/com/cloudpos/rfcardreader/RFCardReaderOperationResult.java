/*
 * Stand-in for the terminal platform SDK's result of a card search of the contactless reader.
 */
package com.cloudpos.rfcardreader;

import com.cloudpos.OperationResult;
import com.cloudpos.card.Card;

public class RFCardReaderOperationResult extends OperationResult {
    public RFCardReaderOperationResult(int resultCode, Card card) {
        super(resultCode, card);
    }
}
