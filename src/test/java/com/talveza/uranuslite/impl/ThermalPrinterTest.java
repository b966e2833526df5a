/*
 * Prints through the library and inspects what reaches the terminal's printer device. Printed
 * pages collect in device.pages, and paper and battery state are set through device.setPaper and a
 * sticky battery broadcast. One test measures the rendered page with inkBands. printErrors checks
 * status codes and listener errors for the no-paper, empty and low-battery cases. The PrintView
 * test checks text wrapping at a normal width and at zero width.
 */
package com.talveza.uranuslite.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;

import com.cloudpos.POSTerminal;
import com.cloudpos.printer.PrinterDevice;
import com.talveza.hdm.IPrinter;
import com.talveza.hdm.entity.EPrnSpeed;
import com.talveza.hdm.exceptions.PrinterDevException;
import com.talveza.uranuslite.constant.PrintView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThermalPrinterTest {
    private IPrinter printer;
    private PrinterDevice device;
    private final List<String> heard = new ArrayList<>();
    private final IPrinter.IPrinterListener listener = new IPrinter.IPrinterListener() {
        @Override
        public void onSucc() {
            heard.add("succ");
        }

        @Override
        public void onError(int errcode) {
            heard.add("error " + errcode);
        }
    };

    @Before
    public void setUp() {
        printer = TestHdm.start().getPrinter();
        device = (PrinterDevice) POSTerminal.getInstance(RuntimeEnvironment.getApplication())
                .getDevice("cloudpos.device.printer");
        // The battery starts at 80%, so no low-battery error occurs unless a test lowers it.
        battery(80);
    }

    static void battery(int level) {
        // The broadcast is sticky, so the level stays available to readers that register later. A
        // scale of 100 makes the level a direct percentage.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /** The first and last rows of each run of rows with dark pixels, and how far right the ink reaches. */
    static List<int[]> inkBands(Bitmap page) {
        List<int[]> bands = new ArrayList<>();
        // The run being extended, or null between runs. Each entry is {first row, last row,
        // rightmost dark x}.
        int[] band = null;
        for (int y = 0; y < page.getHeight(); y++) {
            int right = -1;
            for (int x = 0; x < page.getWidth(); x++) {
                int pixel = page.getPixel(x, y);
                // Dark means alpha above 128 and an RGB sum below 384, about half of 765, so white
                // and transparent pixels never count.
                if (Color.alpha(pixel) > 128 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 384) {
                    right = x;
                }
            }
            // A dark row opens a band or extends the current one, and a blank row closes it. Rows
            // 0 to 9 dark, row 10 blank and rows 11 to 12 dark give two bands, [0,9,..] and
            // [11,12,..].
            if (right >= 0 && band == null) {
                band = new int[]{y, y, right};
                bands.add(band);
            } else if (right >= 0) {
                band[1] = y;
                band[2] = Math.max(band[2], right);
            } else {
                band = null;
            }
        }
        return bands;
    }

    @Test
    public void printsTextAndBitmapOnOnePage() throws Exception {
        // A 48x8 black logo on a 384-wide page. The expected image band is 64 rows tall and
        // reaches x 383, consistent with scaling by 384 / 48 = 8 to the full width.
        Bitmap logo = Bitmap.createBitmap(48, 8, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLACK);
        printer.init();
        printer.printStr("TOTAL 12.00");
        printer.step(30);
        printer.printStr("THANK YOU", 2, null, false);
        printer.printBitmap(logo);
        printer.setPrnSpeed(EPrnSpeed.SLOW);
        // start returns 0 and calls onSucc before it returns, since heard is checked right after.
        assertEquals(0, printer.start(listener));
        assertEquals(List.of("succ"), heard);
        assertEquals(1, printer.getStatus());

        assertEquals(1, device.pages.size());
        PrinterDevice.Page page = device.pages.get(0);
        // SLOW speed appears on the page as the "dark" density.
        assertEquals("dark", page.density);
        assertEquals(384, page.bitmap.getWidth());
        List<int[]> bands = inkBands(page.bitmap);
        assertEquals(3, bands.size());
        int[] first = bands.get(0), second = bands.get(1), image = bands.get(2);
        // The first line is under 24 rows high and ends left of 200. step(30) leaves a gap of over
        // 30 rows. The second line is taller than the first and ends before 250.
        assertTrue(first[1] - first[0] < 24 && first[2] < 200);
        assertTrue(second[0] - first[1] > 30);
        assertTrue(second[1] - second[0] > first[1] - first[0] && second[2] < 250);
        assertEquals(64, image[1] - image[0] + 1);
        assertEquals(383, image[2]);
    }

    @Test
    public void printViewWrapsItsLatestTextAtAnyWidth() throws Exception {
        PrintView view = new PrintView(RuntimeEnvironment.getApplication());
        // Zero width with WRAP_CONTENT height; the explicit measure specs decide the size.
        view.setLayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT));
        int wide = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        int unbounded = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(wide, unbounded);
        // Text changes between measures, so the last measure must use the latest text.
        view.setText("FIRST");
        view.measure(wide, unbounded);
        view.setText("SECOND");
        view.measure(wide, unbounded);
        assertEquals("SECOND", view.getText().toString());
        // A width too narrow for one character: measured on its own thread, so a wrap that never
        // ends fails the test instead of hanging it.
        Thread narrow = new Thread(() -> view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), unbounded));
        narrow.setDaemon(true);
        narrow.start();
        narrow.join(10000);
        assertFalse(narrow.isAlive());
        // At zero width, each character ends up on its own line.
        assertEquals("S\nE\nC\nO\nN\nD", view.getText().toString());
    }

    @Test
    public void printErrors() throws Exception {
        printer.printStr("NO PAPER");
        // Without paper, the status is 3 and start fails with error 3.
        device.setPaper(false);
        assertEquals(3, printer.getStatus());
        assertEquals(-1, printer.start(listener));
        device.setPaper(true);

        // Nothing new has been queued since the failed start, and this start fails with error 6.
        assertEquals(-1, printer.start(listener));
        printer.printStr("LOW BATTERY");
        // Battery at 10% makes the next start fail with error 5. None of the three starts produces
        // a page.
        battery(10);
        assertEquals(-1, printer.start(listener));
        assertEquals(List.of("error 3", "error 6", "error 5"), heard);
        assertTrue(device.pages.isEmpty());

        // A null bitmap and null text are both refused with PrinterDevException.
        try {
            printer.printBitmap(null);
            fail();
        } catch (PrinterDevException expected) {
        }
        try {
            printer.printStr(null);
            fail();
        } catch (PrinterDevException expected) {
        }
    }
}
