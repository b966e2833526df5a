/*
 * Stand-in for the terminal platform SDK's answer of a card to its power-on.
 */
package com.cloudpos.card;

public class ATR {
    private final byte[] bytes;

    public ATR(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes.clone();
    }
}
