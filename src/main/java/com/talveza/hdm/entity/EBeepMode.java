package com.talveza.hdm.entity;

/**
 * 提示模式
 */
public enum EBeepMode {
    /** 成功声音提示 */
    SUCCESS,
    /** 失败声音提示 */
    ERROR,
    /** 提示声音 */
    PROMT
}
