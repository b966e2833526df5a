/*
 * Byte codes reported for PIN pad keys and for a timeout.
 */
package com.talveza.hdm.entity;

/**
 * 密码键盘交易返回参数
 */
public class InputPinResult {
    public final static byte KEY_CLEAR = (byte) 0xFE;   // 清除键值，点击UI中的清除键
    public final static byte KEY_NUM = '*';             // 数字键值，点击UI中的数字键
    /**
     * The character literal is an octal escape, value 24.
     */
    public final static byte KEY_CANCEL = '\30';        // 取消键值，点击UI中的取消键
    public final static byte KEY_TIMEOUT = (byte) 0x88; // 输密超时
}
