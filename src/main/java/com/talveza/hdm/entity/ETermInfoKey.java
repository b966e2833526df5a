package com.talveza.hdm.entity;

/** 设备信息Key */
public enum ETermInfoKey {
    /** 机具序列号 */
    SN,
    /** 机具型号 */
    MODEL,
    /** 硬件基带版本 SP */
    SP_VER,
    /** 硬件内核版本 SPCORE */
    SP_CORE_VER,
    /** android系统版本 AP */
    AP_VER,
    /** 板子信息 BAN */
    BAN_VER,
    /** CDMA限定 MEID */
    MEID,
    /** GSM限定 IMEI */
    IMEI;
}
