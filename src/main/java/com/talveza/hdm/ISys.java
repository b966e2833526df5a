/*
 * Declares system control: terminal info keyed by ETermInfoKey, random bytes, user data save and
 * restore, the EMV lock, language, brightness, status and navigation bars, navigation keys and
 * beeps. saveUserData, setEMVLock and setSystemLanguage return an int result code.
 */
package com.talveza.hdm;

import android.app.Activity;
import android.net.Uri;

import com.talveza.hdm.entity.EBeepMode;
import com.talveza.hdm.entity.ENavigationKey;
import com.talveza.hdm.entity.ETermInfoKey;

import java.util.Locale;
import java.util.Map;

/** 系统控制接口  */
public interface ISys {
    /* 系统信息  */
    Map<ETermInfoKey, String> getTermInfo();
    /** 获取整机国标号  */
    String readTUSN();
    byte[] getRandom(int len);
    String getDate();
    /* 用户数据  */
    int saveUserData(String userData);
    String restoreUserData();
    int setEMVLock(boolean emvLockFlag);

    /* 状态控制  */
    int setSystemLanguage(Locale language);
    String getSystemLanguage();
    int getSystemBrightness(Activity activity);
    void setScreenBrightness(Activity activity, int brightness);
    void showStatusBar(boolean isShow);
    void showNavigationBar(boolean isShow);
    void enableStatusBar(boolean isEnable);
    void enableNavigationBar(boolean isEnable);
    void enableNavigationKey(ENavigationKey key, boolean isEnable);
    /**
     * EBeepMode picks the success, error or prompt sound, with notificationUri passed alongside.
     */
    boolean beep(EBeepMode beepMode, Uri notificationUri);
}
