/*
 * Maps each MAC algorithm to a mode byte from 0x00 to 0x03, read from pedMacMode or getPedMacMode.
 */
package com.talveza.hdm.entity;

public enum EPedMacMode {
    /** 通过异或获取MAC */
    MAC_XOR((byte)0x00),
    /** 通过99标准算法获取MAC */
    MAC_X99((byte)0x01),
    /** 通过全64bit（不含后8个字节）异或后运算获取MAC */
    X919((byte)0x02),
    MAC_X919 ((byte) 0x03); //该模式保密接口底层会自动数据补齐，用户用传入的数据原长
    public final byte pedMacMode;

    EPedMacMode(byte macMode) {
        this.pedMacMode = macMode;
    }

    public byte getPedMacMode() {
        return pedMacMode;
    }
}
