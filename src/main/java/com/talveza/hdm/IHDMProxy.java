/*
 * Gives callers indirect access to the IHDM device set.
 */
package com.talveza.hdm;

/** 机具获取代理，该类目的使机具加载成功也能知道具体错误信息  */
public interface IHDMProxy {
    IHDM getHdm();
}
