/*
 * Stand-in for the terminal platform SDK's processor card. Whoever presents the card (a test or
 * the example) gives its answer to reset (the ATS for a contactless card) and its answers to
 * command APDUs as a function from command to response.
 */
package com.cloudpos.card;

import com.cloudpos.DeviceException;

import java.util.function.Function;

public class CPUCard extends Card {
    private final byte[] answer;
    private final Function<byte[], byte[]> responder;
    private boolean connected;

    public CPUCard(byte[] answer, Function<byte[], byte[]> responder) {
        this.answer = answer.clone();
        this.responder = responder;
    }

    public synchronized ATR connect() throws DeviceException {
        connected = true;
        return new ATR(answer);
    }

    public synchronized void disconnect() throws DeviceException {
        connected = false;
    }

    public synchronized byte[] transmit(byte[] apdu) throws DeviceException {
        if (!connected || apdu == null) {
            throw new DeviceException(-40011, "card not connected");
        }
        return responder.apply(apdu.clone());
    }

    /**
     * The first protocol the answer to reset offers: TD1's low nibble, or T=0 without TD1.
     */
    public int getProtocol() {
        if (answer.length < 2 || (answer[1] & 0x80) == 0) {
            return 0;
        }
        int td1 = 2 + Integer.bitCount(answer[1] & 0x70);
        return td1 < answer.length ? answer[td1] & 0x0F : 0;
    }

    public byte[] getAnswer() {
        return answer.clone();
    }
}
