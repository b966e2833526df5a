/*
 * Collects text, images and blank space into a PrintLayout, renders the whole layout as Android
 * views into one bitmap, and sends that bitmap to the terminal printer. printStr, printBitmap and
 * step only append lines. start checks the battery and the buffer, opens the device, draws and
 * prints the page, then polls status until the printer is free. Every path out of start clears the
 * layout through init and, when a listener is given, reports the outcome to it once. The printing
 * flag is shared with getStatus so that status queries during a job reuse the open device instead
 * of opening and closing it.
 */
package com.talveza.uranuslite.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloudpos.DeviceException;
import com.cloudpos.POSTerminal;
import com.cloudpos.printer.Format;
import com.cloudpos.printer.PrinterDevice;
import com.cloudpos.printer.PrinterDeviceSpec;
import com.talveza.hdm.IPrinter;
import com.talveza.hdm.entity.EPrnSpeed;
import com.talveza.hdm.entity.JchsmartPrintParam;
import com.talveza.hdm.exceptions.EPrintDevException;
import com.talveza.hdm.exceptions.PrinterDevException;
import com.talveza.hdm.utils.AppLog;
import com.talveza.hdm.utils.ImgBitmapConvertor;
import com.talveza.uranuslite.constant.PrintView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ThermalPrinter implements IPrinter {
    public static final String TAG = "Print";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile ThermalPrinter instance;
    public final PrinterDevice printerDevice;
    /**
     * Print width read once from the device spec. It sets the image zoom target, the view tree
     * width and the page bitmap width.
     */
    public final int width;
    public final PrintLayout layout;
    public final Canvas canvas;
    public final Context context;
    /**
     * True while start holds the device open. getStatus then skips its own open and close, and
     * start's finally resets it last.
     */
    public volatile boolean printing = false;
    /**
     * Page bitmap kept between jobs with canvas bound to it. It is replaced only when its height
     * cannot be changed in place.
     */
    public Bitmap pageBitmap;
    /**
     * Speed value from setPrnSpeed, turned into a print density by buildFormat. The default 1
     * gives medium.
     */
    public int prnSpeed = 1;

    public ThermalPrinter(POSTerminal terminal, Context context) {
        printerDevice = (PrinterDevice) terminal.getDevice("cloudpos.device.printer");
        PrinterDeviceSpec spec = (PrinterDeviceSpec) terminal.getDeviceSpec("cloudpos.device.printer");
        width = spec.getWidth(0);
        // Holds the application context, so the long-lived singleton does not keep a shorter-lived
        // context alive.
        this.context = context.getApplicationContext();
        layout = PrintLayout.create();
        canvas = new Canvas();

    }

    /**
     * Only the first call's terminal and context are used; later calls return the existing
     * instance.
     */
    public static ThermalPrinter getInstance(POSTerminal terminal, Context context) {
        if (instance == null) {
            synchronized (ThermalPrinter.class) {
                if (instance == null) {
                    instance = new ThermalPrinter(terminal, context);
                }
            }
        }
        return instance;
    }

    @Override
    public int getStatus() throws PrinterDevException {
        // Outside a job, the device is opened just for this query and closed again in the finally.
        // An open failure other than -40013 returns that raw code without mapping.
        if (!printing) {
            try {
                printerDevice.open();
            } catch (DeviceException e) {
                AppLog.e(TAG, "open:" + e.toString());
                if (e.getCode() != -40013) {
                    return e.getCode();
                }
            }
        }
        int status = -1;
        try {
            try {
                status = printerDevice.queryStatus();
            } catch (DeviceException e) {
                AppLog.e(TAG, "queryStatus:" + e.toString());
                status = e.getCode();
            }
            // Both the queried status and a failure code go through StatusMapper.toErrorLevel, so
            // callers compare against the JchsmartPrintParam levels.
            status = StatusMapper.toErrorLevel(status);
        } finally {
            if (!printing) {
                try {
                    printerDevice.close();
                } catch (DeviceException e) {
                    AppLog.e(TAG, "close:" + e.toString());
                }
            }
        }
        return status;
    }

    @Override
    public synchronized void init() throws PrinterDevException {
        for (PrintLayout.PrintLine line : layout.getLines()) {
            line.getItems().clear();
        }
        layout.getLines().clear();
    }

    @Override
    public synchronized void printBitmap(Bitmap bitmap) throws PrinterDevException {
        // A null or recycled bitmap is rejected. Otherwise it is scaled to the print width and
        // added as a line of its own.
        if (bitmap == null || bitmap.isRecycled()) {
            throw new PrinterDevException(EPrintDevException.DEVICES_ERR_INVALID_ARGUMENT);
        }
        bitmap = ImgBitmapConvertor.zoomImg(bitmap, width);
        layout.addLine().addImage(bitmap);
    }

    @Override
    public synchronized void step(int i) throws PrinterDevException {
        // Adds an empty line whose height is i. buildContentView turns it into a blank view that
        // many pixels tall.
        layout.addLine().setHeight(i);
    }

    @Override
    public synchronized void printStr(String str) throws PrinterDevException {
        // Uses size index 1, which maps to 24, with no font name.
        printStr(str, 1, null, false);
    }

    @Override
    public synchronized void printStr(String text, int fontSize, String font, boolean isInitFontSize) throws PrinterDevException {
        int localFontSize = 24;
        if (text == null) {
            throw new PrinterDevException(EPrintDevException.PRINTER_APPEND_BITMAP_NULL);
        }
        // Index 0 maps to 16, 1 to 24 and 2 to 32; any other index keeps 24. For example, fontSize
        // 5 prints at 24.
        switch (fontSize) {
            case 0:
                localFontSize = 16;
                break;
            case 1:
                localFontSize = 24;
                break;
            case 2:
                localFontSize = 32;
                break;
        }
        // Null text was rejected above, but empty text just adds nothing. Each non-empty call adds
        // a new left-aligned line with the default style and scale.
        if (!TextUtils.isEmpty(text)) {
            layout.addLine().addText(text, localFontSize, PrintLayout.TextAlign.LEFT,
                    PrintLayout.LineUnit.DEFAULT_STYLE, PrintLayout.LineUnit.DEFAULT_SCALE, font);
        }
    }

    @Override
    public void setPrnSpeed(EPrnSpeed ePrnSpeed) throws PrinterDevException {
        prnSpeed = ePrnSpeed.getPrnSpeed();
    }

    @Override
    public synchronized int start(IPrinterListener iPrinterListener) throws PrinterDevException {
        // Registering a null receiver only returns the sticky battery broadcast. The percentage is
        // level*100/scale, so level 9 of scale 100 gives 9, which is at or below 10 and stops the
        // job.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        int batteryPct = level * 100 / scale;
        if (batteryPct <= 10) {
            if (iPrinterListener != null) {
                iPrinterListener.onError(JchsmartPrintParam.VOLTAGE_TOO_LOW);
            }
            init();
            return -1;
        }
        if (layout.getLines().isEmpty()) {
            if (iPrinterListener != null) {
                iPrinterListener.onError(JchsmartPrintParam.PRN_DATA_NULL);
            }
            init();
            return -1;
        }

        // Set before the open so that a getStatus() from another thread, and the ones below, reuse
        // this session instead of closing it.
        printing = true;
        try {
            // An open failure other than -40013 clears printing, reports the mapped code and
            // empties the layout before returning.
            printerDevice.open();
        } catch (DeviceException e) {
            if (e.getCode() != -40013) {
                AppLog.e(TAG, "open:" + e.toString());
                printing = false;
                if (iPrinterListener != null) {
                    iPrinterListener.onError(StatusMapper.toErrorLevel(e.getCode()));
                }
                init();
                return -1;
            }
        }

        // status passed to the listener; an escaping exception is reported as unexpected
        int reportedStatus = EPrintDevException.DEVICES_ERR_UNEXPECTED.getErrCodeFromBasement();
        try {
            View view = null;
            // With printing set, this query neither opens nor closes the device. Any status other
            // than free ends the job before anything is drawn.
            int status = getStatus();
            if (status != JchsmartPrintParam.PRN_STATUS_FREE) {
                reportedStatus = status;
                return -1;
            }
            view = buildContentView(context, layout, width);
            // Measured at the print width with unlimited height, so the measured height is the
            // full page height used for the bitmap.
            view.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, width, view.getMeasuredHeight());
            // The first job creates the page bitmap, and later jobs try to resize the existing one
            // in place.
            if (pageBitmap == null) {
                pageBitmap = Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                canvas.setBitmap(pageBitmap);
            } else {
                try {
                    pageBitmap.setHeight(view.getMeasuredHeight());
                } catch (IllegalArgumentException e) {
                    // Resizing in place fails when the new page needs more memory than the bitmap
                    // holds. The canvas is detached before the old bitmap is recycled and a new
                    // one of the right height is bound.
                    AppLog.e(TAG, "setHeight:" + e.getMessage());
                    canvas.setBitmap(null);
                    pageBitmap.recycle();
                    pageBitmap = Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(pageBitmap);
                }
            }
            // Wipes the previous job's pixels to fully transparent before the view tree draws its
            // own backgrounds.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            view.draw(canvas);
            try {
                // A print failure reports the printer's current mapped status instead of the
                // exception's code.
                printerDevice.printBitmap(buildFormat(), pageBitmap);
            } catch (DeviceException e) {
                AppLog.d(TAG, "printBitmap:" + e.toString());
                reportedStatus = getStatus();
                return -1;
            }
            // Polls every 50 ms until the printer is free. Any status other than free or printing
            // ends the job with that status. There is no time limit.
            do {
                status = getStatus();
                if (status != JchsmartPrintParam.PRN_STATUS_FREE) {
                    if (status == JchsmartPrintParam.PRN_STATUS_PRINTTING) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(50);
                        } catch (InterruptedException e) {
                            // An interrupted job ends as busy, and the thread keeps its interrupt.
                            Thread.currentThread().interrupt();
                            reportedStatus = status;
                            return -1;
                        }
                        continue;
                    }
                    reportedStatus = status;
                    return -1;
                } else {
                    break;
                }
            }
            while (true);
            // Zero is the value the finally treats as success and reports through onSucc.
            reportedStatus = 0;
            return 0;
        } finally {
            // Runs on every exit from the try, including early returns and exceptions. It clears
            // the layout, then reports reportedStatus, then closes the device, and resets printing
            // last.
            init();
            if (iPrinterListener != null) {
                if (reportedStatus == 0) {
                    iPrinterListener.onSucc();
                } else {
                    iPrinterListener.onError(reportedStatus);
                }
            }
            // printing is still true on every path into this finally, so the device opened above
            // is always closed here.
            if (printing) {
                try {
                    printerDevice.close();
                } catch (DeviceException e) {
                    AppLog.e(TAG, "close:" + e.toString());
                }
            }
            printing = false;
        }
    }

    @Override
    public void closePrint() throws PrinterDevException {

    }

    /**
     * Maps prnSpeed to the density parameter: 0 gives light, 1 medium, and 2 or any other value
     * dark.
     */
    private Format buildFormat() {
        Format format = new Format();
        switch (prnSpeed) {
            case 0:
                format.setParameter("density", "light");
                break;
            case 1:
                format.setParameter("density", "medium");
                break;
            case 2:
                format.setParameter("density", "dark");
                break;
            default:
                format.setParameter("density", "dark");
                break;
        }
        return format;
    }

    /**
     * Builds a ScrollView holding one vertical LinearLayout, both at the given width, with one
     * child per layout line. Lines without units become plain views of the line's height. Other
     * lines become horizontal rows whose units share the width by their scale weight. Backgrounds
     * are black where inverted and white otherwise.
     */
    public static View buildContentView(Context context, PrintLayout layout, int width) {
        ScrollView fullView = new ScrollView(context);
        fullView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        if (layout.isInverted()) {
            fullView.setBackgroundColor(Color.BLACK);
        } else {
            fullView.setBackgroundColor(Color.WHITE);
        }
        LinearLayout contentView = new LinearLayout(context);
        contentView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentView.setOrientation(LinearLayout.VERTICAL);
        if (layout.isInverted()) {
            contentView.setBackgroundColor(Color.BLACK);
        } else {
            contentView.setBackgroundColor(Color.WHITE);
        }
        List<PrintLayout.PrintLine> lines = layout.getLines();
        AppLog.d(TAG, "lines : " + lines.size());
        for (PrintLayout.PrintLine line : lines) {
            List<PrintLayout.LineUnit> units = line.getItems();
            if (units == null || units.isEmpty()) {
                //empty line
                AppLog.d(TAG, "line empty");
                View blankLineView = new View(context);
                blankLineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, line.getHeight()));
                if (line.isInverted()) {
                    blankLineView.setBackgroundColor(Color.BLACK);
                } else {
                    blankLineView.setBackgroundColor(Color.WHITE);
                }
                contentView.addView(blankLineView);
            } else {
                AppLog.d(TAG, "line units : " + units.size());
                LinearLayout lineLayout = new LinearLayout(context);
                lineLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                lineLayout.setOrientation(LinearLayout.HORIZONTAL);
                lineLayout.setGravity(Gravity.CENTER_VERTICAL);
                // When the two flags differ the line's flag is taken, and when they match it
                // equals the line's anyway, so each row always follows line.isInverted().
                boolean lineInver = layout.isInverted();
                if (layout.isInverted() != line.isInverted()) {
                    lineInver = line.isInverted();
                }
                if (lineInver) {
                    lineLayout.setBackgroundColor(Color.BLACK);
                } else {
                    lineLayout.setBackgroundColor(Color.WHITE);
                }
                for (PrintLayout.LineUnit unit : units) {
                    String text = unit.getText();
                    float weight = unit.getScale();
                    Bitmap bitmap = unit.getImage();
                    String font = unit.getFont();
                    if (bitmap != null) {
                        AppLog.d(TAG, "line unit : bitmap");
                        ImageView imageView = new ImageView(context);
                        // A zero width with a weight makes each unit's width proportional to its
                        // scale. For example, units weighted 1 and 3 take a quarter and three
                        // quarters of the row.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        if (lineInver) {
                            imageView.setBackgroundColor(Color.BLACK);
                        } else {
                            imageView.setBackgroundColor(Color.WHITE);
                        }
                        imageView.setImageBitmap(bitmap);
                        lineLayout.addView(imageView);
                    } else {
                        AppLog.d(TAG, "line unit : String");
                        //Text String
                        if (TextUtils.isEmpty(text)) {
                            // Empty or null text becomes a single space, so the TextView still
                            // takes up a line's height.
                            text = " ";
                        }
                        TextView textView = new PrintView(context, font, lineInver);
                        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
                        SpannableString spannableString = new SpannableString(text);
                        // The span sets the drawn text size in pixels over the whole string.
                        // setTextSize gives the view the same number as scaled pixels.
                        spannableString.setSpan(new AbsoluteSizeSpan(unit.getTextSize()), 0, spannableString.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableString);
                        textView.setTextSize(unit.getTextSize());
                        if (lineInver) {
                            textView.setBackgroundColor(Color.BLACK);
                        } else {
                            textView.setBackgroundColor(Color.WHITE);
                        }
                        switch (unit.getAlign()) {
                            case LEFT:
                                textView.setGravity(Gravity.START);
                                break;
                            case RIGHT:
                                textView.setGravity(Gravity.END);
                                break;
                            case CENTER:
                                textView.setGravity(Gravity.CENTER);
                                break;
                            default:
                                textView.setGravity(Gravity.START);
                                break;
                        }
                        // Style bit 0x1 turns on fake bold and bit 0x2 underline, so style 3 gives
                        // both and style 0 neither.
                        textView.getPaint().setFakeBoldText((unit.getStyle() & 0x1) != 0);
                        textView.getPaint().setUnderlineText((unit.getStyle() & 0x2) != 0);
                        lineLayout.addView(textView);
                    }
                }

                ViewGroup.LayoutParams layoutParams = lineLayout.getLayoutParams();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
                int lineSpacing = layout.getSpacing();
                int topMargin = line.getTopMargin();
                // 65535 marks a line without its own top margin
                if (topMargin != 65535) {
                    // A line's own margin, even 0, replaces the layout's spacing for that row.
                    params.topMargin = topMargin;
                } else {
                    // Rows without their own margin are spaced by the layout-wide spacing; blank
                    // lines get no margin either way.
                    params.topMargin = lineSpacing;
                }
                lineLayout.setLayoutParams(params);
                contentView.addView(lineLayout);
            }
        }
        fullView.addView(contentView);
        return fullView;
    }

}
