/*
 * Stand-in for the terminal platform SDK's contactless reader. tap() and remove() play the person
 * at the terminal.
 */
package com.cloudpos.rfcardreader;

import com.cloudpos.Device;
import com.cloudpos.DeviceException;
import com.cloudpos.card.Card;
import com.cloudpos.card.MifareCard;

public class RFCardReaderDevice extends Device {
    private Card card;

    public synchronized void open(int logicalId, int mode) throws DeviceException {
        open();
    }

    public synchronized void tap(Card card) {
        if (card instanceof MifareCard) {
            ((MifareCard) card).tapped();
        }
        this.card = card;
    }

    public synchronized void remove() {
        this.card = null;
    }

    public synchronized Card getTappedCard() {
        return card;
    }

    public synchronized RFCardReaderOperationResult waitForCardPresent(int timeout) throws DeviceException {
        return new RFCardReaderOperationResult(card != null ? 1 : 0, card);
    }
}
