/*
 * Stand-in for the terminal platform SDK's result of a card search in a chip card slot.
 */
package com.cloudpos.smartcardreader;

import com.cloudpos.OperationResult;
import com.cloudpos.card.Card;

public class SmartCardReaderOperationResult extends OperationResult {
    public SmartCardReaderOperationResult(int resultCode, Card card) {
        super(resultCode, card);
    }
}
