/*
 * Holds an SM2 key pair as raw bytes. It starts with a 64-byte public key and a 32-byte private
 * key, but the setters accept arrays of any size.
 */
package com.talveza.hdm.entity;

public class SM2KeyPair {
    public byte[] pubKey = new byte[64];
    public byte[] pvtKey = new byte[32];

    public byte[] getPubKey() {
        return pubKey;
    }

    public byte[] getPvtKey() {
        return pvtKey;
    }

    public void setPubKey(byte[] pubKey) {
        this.pubKey = pubKey;
    }

    public void setPvtKey(byte[] pvtKey) {
        this.pvtKey = pvtKey;
    }
}
