/*
 * Key type tags with byte values; TMK and DES share 0x00, so a byte alone can't identify the
 * constant.
 */
package com.talveza.uranuslite.impl;

public enum KeyType {
    TTK((byte) 0x05),
    TMK((byte) 0x00),
    TWK((byte) 0x01),

    DES((byte) 0x00),
    ;

    public byte value;
    KeyType(byte v){
        this.value = v;
    }

    public byte getValue() {
        return value;
    }
}
