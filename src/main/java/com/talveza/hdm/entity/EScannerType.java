package com.talveza.hdm.entity;

/**
 * 扫码类型
 */
public enum EScannerType {
    /** 前置扫码 */
    FRONT,
    /** 后置扫码 */
    REAR

}
