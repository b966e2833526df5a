/*
 * Stand-in for the terminal platform SDK's printer description: a 384-dot paper width.
 */
package com.cloudpos.printer;

public class PrinterDeviceSpec {
    public int getWidth(int index) {
        return 384;
    }
}
