/*
 * Bundles the settings used to open a serial port. The port defaults to COM1 and the attribute
 * string defaults to 9600,n,8,1.
 */
package com.talveza.hdm.entity;

/**
 * @Description : 设备打开参数
 */
public class UartParam {
    /**
     * UART 端口
     */
    public EUartPort port = EUartPort.COM1;
    /**
     * UART 属性
     */
    public String attr = "9600,n,8,1";

    public String getAttr() {
        return attr;
    }

    public EUartPort getPort() {
        return port;
    }

    /**
     * The attribute string is stored exactly as given, with no format check.
     */
    public void setAttr(String attr) {
        this.attr = attr;
    }

    public void setPort(EUartPort port) {
        this.port = port;
    }
}
