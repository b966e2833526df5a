/*
 * Stand-in for the terminal platform SDK's entry point: it hands out one device per name and
 * logical id. A terminal belongs to one application context; a new context gets a new terminal
 * with fresh devices, as a restarted app would.
 */
package com.cloudpos;

import android.content.Context;

import com.cloudpos.msr.MSRDevice;
import com.cloudpos.printer.PrinterDevice;
import com.cloudpos.printer.PrinterDeviceSpec;
import com.cloudpos.rfcardreader.RFCardReaderDevice;
import com.cloudpos.smartcardreader.SmartCardReaderDevice;

import java.util.HashMap;
import java.util.Map;

public class POSTerminal {
    private static POSTerminal instance;
    private final Context context;
    private final Map<String, Device> devices = new HashMap<>();

    private POSTerminal(Context context) {
        this.context = context;
    }

    /**
     * With a null context, the current terminal is returned.
     */
    public static synchronized POSTerminal getInstance(Context context) {
        if (instance == null || (context != null && instance.context != context)) {
            instance = new POSTerminal(context);
        }
        return instance;
    }

    public Device getDevice(String name) {
        return getDevice(name, 0);
    }

    public synchronized Device getDevice(String name, int logicalId) {
        String key = name + "#" + logicalId;
        Device device = devices.get(key);
        if (device == null) {
            switch (name) {
                case "cloudpos.device.msr":
                    device = new MSRDevice();
                    break;
                case "cloudpos.device.smartcardreader":
                    device = new SmartCardReaderDevice();
                    break;
                case "cloudpos.device.rfcardreader":
                    device = new RFCardReaderDevice();
                    break;
                case "cloudpos.device.printer":
                    device = new PrinterDevice();
                    break;
                default:
                    return null;
            }
            devices.put(key, device);
        }
        return device;
    }

    public Object getDeviceSpec(String name) {
        return "cloudpos.device.printer".equals(name) ? new PrinterDeviceSpec() : null;
    }
}
