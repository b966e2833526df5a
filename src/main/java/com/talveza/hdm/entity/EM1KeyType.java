/*
 * Maps each M1 key type to the byte exposed through getM1KeyType.
 */
package com.talveza.hdm.entity;

/**
 * M1密钥类型
 */
public enum EM1KeyType {
    /** M1 TypeA */
    TYPE_A((byte) 0x41),
    /** M1 TypeB */
    TYPE_B((byte) 0x42);

    public final byte m1KeyType;

    EM1KeyType(byte keyType) {
        this.m1KeyType = keyType;
    }

    public byte getM1KeyType() {
        return m1KeyType;
    }
}
