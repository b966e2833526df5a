/*
 * Gathers every terminal device behind one object; the PIN pad, scanner and contactless getters
 * take a type that picks internal, external, front or rear hardware.
 */
package com.talveza.hdm;

import com.talveza.hdm.entity.EPedType;
import com.talveza.hdm.entity.EPiccType;
import com.talveza.hdm.entity.EScannerType;

/**
 * 机具支持的所有设备
 */
public interface IHDM {
    IMag getMag();
    IPed getPed(EPedType type);
    IScanner getScanner(EScannerType type);
    IPrinter getPrinter();
    IIcc getIcc();
    IPicc getPicc(EPiccType type);
    ISys getSys();
    /** 检刷卡器  */
    ICardReaderHelper getCardReaderHelper();
    IHdmCommManager getCommManager();
}
