/*
 * Stand-in for one slot of the terminal platform SDK's chip card reader. insert() and remove()
 * play the person at the terminal.
 */
package com.cloudpos.smartcardreader;

import com.cloudpos.Device;
import com.cloudpos.DeviceException;
import com.cloudpos.card.CPUCard;

public class SmartCardReaderDevice extends Device {
    private CPUCard card;

    public synchronized void insert(CPUCard card) {
        this.card = card;
    }

    public synchronized void remove() {
        this.card = null;
    }

    public synchronized SmartCardReaderOperationResult waitForCardPresent(int timeout) throws DeviceException {
        return new SmartCardReaderOperationResult(card != null ? 1 : 0, card);
    }
}
