/*
 * Runs BltManager setup and its device check; only a zero return code from the check leads on to
 * fetching the device list, whose response is returned instead.
 */
package com.lorbevan;

import android.content.Context;

public class BltUtil {
    public static BltResponse init(Context context)
    {
        BltManager.getInstance().initBltManager(context);
        BltResponse bltResponse = BltManager.getInstance().checkBleDevice(context);
        if(bltResponse.getRetCode() == 0) {
            bltResponse = BltManager.getInstance().getBltList();
            return bltResponse;
        }else{
            return bltResponse;
        }
    }
}
