/*
 * Reads the IMEI or MEID of a SIM slot through TelephonyManager. Both methods return an empty
 * string when the service is missing, when the platform is older than API 26, or when a
 * SecurityException is thrown; in the last case the exception message is logged.
 */
package com.talveza.uranuslite.impl;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.talveza.hdm.utils.AppLog;

public class DeviceIds {
    public static final String TAG = "DeviceIds";

    public static String getImei(Context context, int slotId) {
        String imei = "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager == null) {
            return imei;
        }

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // slotId selects the SIM slot, and the platform's value is returned as given.
                imei = telephonyManager.getImei(slotId);
            }
        } catch (SecurityException e) {
            AppLog.e(DeviceIds.TAG, e.getMessage());
        }

        return imei;
    }

    public static String getMeid(Context context, int slotId) {
        String meid = "";

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager == null) {
            return meid;
        }

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                meid = telephonyManager.getMeid(slotId);
                // An all-zero MEID is replaced by an empty string, so callers see it the same way
                // as a missing MEID.
                if (!TextUtils.isEmpty(meid) && meid.equals("00000000000000")) {
                    return "";
                }
            }
        } catch (SecurityException e) {
            AppLog.e(DeviceIds.TAG, e.getMessage());
        }

        return meid;
    }

}
