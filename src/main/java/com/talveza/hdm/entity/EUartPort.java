/*
 * Maps each serial port to a channel number, stored as a byte, with a reverse lookup from channel
 * to port.
 */
package com.talveza.hdm.entity;

public enum EUartPort {
    /** 主串口 */
    COM1(0),
    /** 扩展串口(模块内部和外部对接的串口，如模块内部的扫码头) */
    COM2(1),
    /** WIRELESS */
    WIRELESS(2),
    /** 连接Pinpad的串口 */
    PINPAD(3),
    /** ISC串口-MODEM */
    MODEM(4),
    /** 预留 */
    WIFI(5),
    /** 连接USB转串口设备 */
    FTDIUSB(10),
    /** USB转串口设备 */
    USBDEV(11),
    /** USB CDC设备 */
    USBHOST(12),
    /** USB CCID设备 */
    USBCCID(13),
    /** 连接外置Pinpad的串口 */
    COM19(19);

    public byte channel;
    EUartPort(int channel) {
        this.channel = (byte)channel;
    }

    public byte getChannel() {
        return this.channel;
    }

    /**
     * Linear search comparing byte channels; both sides are cast to byte, so valuesOf(275) matches
     * COM19 since (byte)275 is 19, and an unknown channel returns null.
     */
    public static EUartPort valuesOf(int channel) {
        for (EUartPort port : values()) {
            if (port.getChannel() == (byte)channel)
                return port;
        }
        return null;
    }


}
