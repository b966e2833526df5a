/*
 * Maps print speeds to bytes 0, 1 and 2, the argument type of IPrinter.setPrnSpeed.
 */
package com.talveza.hdm.entity;

/** 打印模式 */
public enum EPrnSpeed {
    /**  快速打印  */
    FAST((byte)0x00),
    /**  中速打印  */
    MIDDLE((byte)0x01),
    /**  低速打印  */
    SLOW((byte)0x02);

    public final byte speed;

    EPrnSpeed(byte speed) {
        this.speed = speed;
    }

    public byte getPrnSpeed() {
        return speed;
    }
}
