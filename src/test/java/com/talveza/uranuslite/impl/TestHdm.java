package com.talveza.uranuslite.impl;

import android.content.Context;

import com.talveza.hdm.IHDM;

import org.robolectric.RuntimeEnvironment;

/**
 * Gives each test a library as a freshly started app would find it: the singletons that an
 * earlier test in the same sandbox left behind are dropped first.
 */
public final class TestHdm {
    private TestHdm() {
    }

    public static IHDM start() {
        UranusLiteEngine.instance = null;
        HdmProvider.instance = null;
        CardReaderHelper.instance = null;
        IccDeviceImpl.instance = null;
        MagDeviceImpl.instance = null;
        PedDeviceImpl.instance = null;
        RfPiccDevice.instance = null;
        ThermalPrinter.instance = null;
        ScannerProvider.instance = null;
        SystemImpl.instance = null;
        HdmCommManager.instance = null;
        Rs232Comm.instance = null;
        UartComm.instance = null;
        Context context = RuntimeEnvironment.getApplication();
        return UranusLiteEngine.getInstance().getHDM(context);
    }
}
