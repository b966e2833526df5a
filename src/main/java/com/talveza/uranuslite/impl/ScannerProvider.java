/*
 * Camera barcode scanning service shared as one instance. Each getInstance call overwrites the
 * static scanner type, so the latest caller chooses the camera for every later start. open must
 * come first: it fails when the scanner activity class is absent, clears the timeout and
 * continuous settings, keeps the application context and registers one receiver for scan
 * broadcasts. start gives the listener to that receiver and launches the scanner activity, and
 * close unregisters the receiver and broadcasts a close request.
 */
package com.talveza.uranuslite.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.talveza.hdm.IScanner;
import com.talveza.hdm.entity.EScannerType;
import com.talveza.hdm.scanner.ui.CustomViewFinderScannerActivity;
import com.talveza.hdm.scanner.utils.CodeUtils;
import com.talveza.hdm.utils.AppLog;

import java.util.Map;

public class ScannerProvider implements IScanner {

    public static volatile ScannerProvider instance;
    public static EScannerType scannerType;

    public long timeout, continuousInterval, continuousTimes;
    public Context context;
    public boolean registered;
    public ScannerBroadcastReceiver receiver;

    public static ScannerProvider getInstance(EScannerType scannerType) {
        ScannerProvider.scannerType = scannerType;
        if (instance == null) {
            synchronized (ScannerProvider.class) {
                if (instance == null) {
                    instance = new ScannerProvider();
                }
            }
        }
        return instance;
    }

    @Override
    public void close() {
        unregisterReceiver();
        Intent intent = new Intent("android.intent.action.CloseQRCodeScanner");
        // This uses the context stored by open, so close needs a prior successful open.
        context.sendBroadcast(intent);
    }

    @Override
    public Bitmap createBarCode(String content, BarcodeFormat format, int desiredWidth, int desiredHeight,
                                Map<EncodeHintType, ?> hints, boolean drawText) {
        return CodeUtils.createBarCode(content, format, desiredWidth, desiredHeight, hints, drawText);
    }

    @Override
    public Bitmap createQRCode(String content, int widthAndHeight, Bitmap logo) {
        return CodeUtils.createQRCode(content, widthAndHeight, logo);
    }

    @Override
    public boolean open(Context context) throws IllegalStateException {
        try {
            // The class lookup runs before the null check below, so open throws for a missing
            // scanner library even when context is null.
            Class.forName("com.talveza.hdm.scanner.ui.CustomViewFinderScannerActivity");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Loss of dependence: ScannerLib");
        }
        this.timeout = 0;
        this.continuousInterval = 0;
        this.continuousTimes = 0;
        if (context == null) {
            return false;
        }
        this.context = context.getApplicationContext();
        registerReceiver(context);
        return true;
    }

    @Override
    public void setContinuousInterval(long millis) {
        this.continuousInterval = millis;
    }

    @Override
    public boolean setContinuousTimes(long times) {
        this.continuousTimes = times;
        return true;
    }

    @Override
    public void setTimeOut(long millis) {
        this.timeout = millis;
    }

    @Override
    public void start(IScanListener listener) {
        if (this.context == null) {
            return;
        }
        if (this.receiver != null) {
            // The receiver exists only after open, so without open the listener is not attached.
            this.receiver.setOnScanListener(listener);
        }
        Intent intent = new Intent(this.context, CustomViewFinderScannerActivity.class);
        AppLog.d("mTimeout", "mTimeout_start:" + this.timeout);
        // The 60000 ms default is written back to the field, so later starts reuse it until
        // setTimeOut or open changes it.
        if (this.timeout <= 0) {
            this.timeout = 60000;
        }
        intent.putExtra("TIMEOUT", this.timeout);

        if (ScannerProvider.scannerType != null) {
            // FRONT selects camera 1 and every other type selects camera 0; with no type set, the
            // extra is left out.
            int cameraId = ScannerProvider.scannerType == EScannerType.FRONT ? 1 : 0;
            intent.putExtra("CAMERA_ID", cameraId);
        }

        intent.putExtra("KEY_CODE", "YOUR_KEY_CODE");//这是你申请下来的授权码
        //本地License文件的存放路径
        intent.putExtra("LIC_PATH", Environment.getExternalStorageDirectory().getPath() + "/decodeEngine");

        // The activity is started from the application context, and Android accepts that only with
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
    }

    private void registerReceiver(Context context) {
        // The registered flag stops repeated open calls from registering twice, and the same
        // receiver object is reused across open and close cycles.
        if (!this.registered) {
            this.registered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.QRCodeScanner");
            if (this.receiver == null) {
                this.receiver = new ScannerBroadcastReceiver();
            }
            // Scan results come from the scanner screen in this app, so other apps may not send them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.context.registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.context.registerReceiver(this.receiver, intentFilter);
            }
        }
    }

    private void unregisterReceiver() {
        if (this.registered) {
            this.registered = false;
            this.context.unregisterReceiver(this.receiver);
        }
    }
}
