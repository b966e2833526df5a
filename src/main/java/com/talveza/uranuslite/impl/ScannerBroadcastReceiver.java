/*
 * Turns scanner result broadcasts into calls on one listener. A matching action carries a FLAGS
 * extra: 0 delivers the code text and format to onRead; 1, 2 and 4 call onCancel. Any matching
 * broadcast then calls onFinish and drops the listener, so each scan needs a new setOnScanListener
 * call.
 */
package com.talveza.uranuslite.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talveza.hdm.IScanner;

public class ScannerBroadcastReceiver extends BroadcastReceiver {

	public IScanner.IScanListener messageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.endsWith("android.intent.action.QRCodeScanner")) {
			// A missing FLAGS extra defaults to 2 and is therefore reported as a cancel.
			int flags = intent.getIntExtra("FLAGS", 2);
			switch (flags) {
				case 0: {
					String data = intent.getStringExtra("QR_CODE_STR");
					String codeFmt = intent.getStringExtra("QR_CODE_FORMAT");
					if(messageListener != null){
						messageListener.onRead(codeFmt, data);
					}
					break;
				}
				case 1:
                case 2:
                case 4:
                    if(messageListener != null){
                        messageListener.onCancel();
                    }
                break;
				default:
					break;
			}

			if(messageListener != null){
				messageListener.onFinish();
				messageListener = null;
			}

		}
	}

	public void setOnScanListener(IScanner.IScanListener listener) {
		this.messageListener = listener;
	}
}
