/*
 * The library entry point: getInstance returns one shared engine, and getHDM passes the context to
 * HdmProvider.getInstance, so the first non-null context fixes the hardware provider for every
 * later call.
 */
package com.talveza.uranuslite.impl;

import android.content.Context;

import com.talveza.hdm.IHDM;

/**
 * A lazily created, double-checked singleton.
 */
public class UranusLiteEngine {
    public static volatile UranusLiteEngine instance = null;

    public static UranusLiteEngine getInstance() {

        if (instance == null){
            synchronized (UranusLiteEngine.class) {
                if (instance == null) {
                    instance = new UranusLiteEngine();
                }
            }
        }

        return instance;
    }

    public IHDM getHDM(Context context) {
        return HdmProvider.getInstance(context);
    }
}
