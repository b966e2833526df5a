package com.talveza.hdm.entity;

/**
 * 主密钥类型
 */
public class JchsmartKeyType {
    /**
     * Written in octal, but the values are simply 0, 1 and 2.
     */
    public static final byte DES = 00; //DES密钥
    public static final byte TDES = 01;//TDES 密钥
    public static final byte SM = 02;//国密
}
