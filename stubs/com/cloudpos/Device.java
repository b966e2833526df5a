/*
 * Stand-in for a peripheral of the terminal platform SDK: it can be opened once (a second open
 * raises -40013) and closed once open (else -40012).
 */
package com.cloudpos;

public class Device {
    protected boolean open;

    public synchronized void open() throws DeviceException {
        if (open) {
            throw new DeviceException(-40013, "device already open");
        }
        open = true;
    }

    public synchronized void close() throws DeviceException {
        if (!open) {
            throw new DeviceException(-40012, "device not open");
        }
        open = false;
    }

    public synchronized boolean isOpen() {
        return open;
    }
}
