/*
 * Initializes BltManager with the context, runs its device check and list steps in order, then
 * caches the socket BltManager holds in a static field.
 */
package com.lorbevan;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

public class BltPrintUtil {
    public static BluetoothSocket bluetoothSocket;

    public static void init(Context context) {
        bluetoothSocket = null;

        BltManager.getInstance().initBltManager(context);
        BltManager.getInstance().checkBleDevice(context);
        BltManager.getInstance().getBltList();
        bluetoothSocket = BltManager.getInstance().getmBluetoothSocket();
    }
}
