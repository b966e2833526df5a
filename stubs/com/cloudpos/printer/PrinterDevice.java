/*
 * Stand-in for the terminal platform SDK's thermal printer. It keeps a copy of each printed page
 * with its density; setPaper(false) plays the paper running out (status -4002).
 */
package com.cloudpos.printer;

import android.graphics.Bitmap;

import com.cloudpos.Device;
import com.cloudpos.DeviceException;

import java.util.ArrayList;
import java.util.List;

public class PrinterDevice extends Device {
    public static final int OUT_OF_PAPER = -4002;

    public static class Page {
        public final Bitmap bitmap;
        public final String density;

        Page(Bitmap bitmap, String density) {
            this.bitmap = bitmap;
            this.density = density;
        }
    }

    public final List<Page> pages = new ArrayList<>();
    private boolean paper = true;

    public synchronized void setPaper(boolean paper) {
        this.paper = paper;
    }

    public synchronized int queryStatus() throws DeviceException {
        return paper ? 0 : OUT_OF_PAPER;
    }

    public synchronized void printBitmap(Format format, Bitmap bitmap) throws DeviceException {
        if (!paper) {
            throw new DeviceException(OUT_OF_PAPER, "out of paper");
        }
        pages.add(new Page(bitmap.copy(Bitmap.Config.ARGB_8888, false), format.getParameter("density")));
    }
}
