/*
 * Small replacement for ScannerLib's camera scanner screen. It takes the extras that the project
 * sends, among them KEY_CODE and LIC_PATH, the decode engine's licence. No licence key exists for
 * that engine, so the check refuses every key: the screen reports the refusal as a scan broadcast
 * with FLAGS 4 and finishes. It decodes nothing. A close broadcast finishes it too.
 */
package com.talveza.hdm.scanner.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class CustomViewFinderScannerActivity extends Activity {
    public static final String ACTION_SCAN = "android.intent.action.QRCodeScanner";
    public static final String ACTION_CLOSE = "android.intent.action.CloseQRCodeScanner";
    public static final int FLAG_NO_LICENCE = 4;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
        Intent intent = getIntent();
        if (!isLicensed(intent.getStringExtra("KEY_CODE"), intent.getStringExtra("LIC_PATH"))) {
            sendBroadcast(new Intent(ACTION_SCAN).putExtra("FLAGS", FLAG_NO_LICENCE));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    /**
     * The decode engine's licence check: no key for it exists, so it refuses every one.
     */
    private boolean isLicensed(String keyCode, String licencePath) {
        return false;
    }
}
