/*
 * Provides each hardware facade from one lazily created provider. The constructor stores the
 * terminal and application context in static fields, and every getter passes them to the matching
 * class's getInstance factory, so all facades share one terminal. Until a non-null context has
 * created the instance, getInstance returns null.
 */
package com.talveza.uranuslite.impl;

import android.content.Context;

import com.cloudpos.POSTerminal;
import com.talveza.hdm.ICardReaderHelper;
import com.talveza.hdm.IHDM;
import com.talveza.hdm.IHdmCommManager;
import com.talveza.hdm.IIcc;
import com.talveza.hdm.IMag;
import com.talveza.hdm.IPed;
import com.talveza.hdm.IPicc;
import com.talveza.hdm.IPrinter;
import com.talveza.hdm.IScanner;
import com.talveza.hdm.ISys;
import com.talveza.hdm.entity.EPedType;
import com.talveza.hdm.entity.EPiccType;
import com.talveza.hdm.entity.EScannerType;

public class HdmProvider implements IHDM {
    public static POSTerminal terminal;
    public static volatile IHDM instance;
    public static Context appContext;

    /**
     * Both statics use the application context derived from the caller's context, and building a
     * second provider would overwrite them.
     */
    public HdmProvider(Context context) {
        terminal = POSTerminal.getInstance(context.getApplicationContext());
        appContext = context.getApplicationContext();
    }

    public static IHDM getInstance(Context context) {
        // A null context skips creation, so a first call with null returns null and later calls
        // with a context still create the provider.
        if (instance == null && context != null) {
            synchronized (HdmProvider.class) {
                if (instance == null) {
                    instance = new HdmProvider(context);
                }
            }
        }
        return instance;
    }


    @Override
    public ICardReaderHelper getCardReaderHelper() {
        return CardReaderHelper.getInstance(terminal);
    }

    @Override
    public IHdmCommManager getCommManager() {
        return HdmCommManager.getInstance();
    }

    @Override
    public IIcc getIcc() {
        return IccDeviceImpl.getInstance(terminal);
    }

    @Override
    public IMag getMag() {
        return MagDeviceImpl.getInstance(terminal);
    }

    @Override
    public IPed getPed(EPedType pedType) {
        return PedDeviceImpl.getInstance(terminal);
    }

    @Override
    public IPicc getPicc(EPiccType type) {
        return RfPiccDevice.getInstance(type, terminal);
    }

    @Override
    public IPrinter getPrinter() {
        return ThermalPrinter.getInstance(terminal, appContext);
    }

    @Override
    public IScanner getScanner(EScannerType type) {
        return ScannerProvider.getInstance(type);
    }

    @Override
    public ISys getSys() {
        return SystemImpl.getInstance(terminal, appContext);
    }
}
