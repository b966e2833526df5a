package com.talveza.hdm.entity;

/**
 * 导航栏键值
 */
public enum ENavigationKey {
    /** 返回键 */
    BACK,
    /** 主页键 */
    HOME,
    /** 最近任务键 */
    RECENT;
}
