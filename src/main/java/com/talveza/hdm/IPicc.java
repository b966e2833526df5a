/*
 * Declares the contactless reader: opening and closing it, detecting or powering on a card with an
 * EDetectMode mask, sending ISO commands or raw frames, M1 block reads, writes, authentication and
 * value operations, reading the UID and Felica setup. Card-level calls such as isoCommand and
 * remove take a cid byte naming the card.
 */
package com.talveza.hdm;

import com.talveza.hdm.entity.ApduRespInfo;
import com.talveza.hdm.entity.ApduSendInfo;
import com.talveza.hdm.entity.EDetectMode;
import com.talveza.hdm.entity.EM1KeyType;
import com.talveza.hdm.entity.EM1OperateType;
import com.talveza.hdm.entity.EPiccRemoveMode;
import com.talveza.hdm.exceptions.PiccDevException;

/** 射频卡读卡器 */
public interface IPicc {
    void open() throws PiccDevException;

    void close() throws PiccDevException;

    void powerOn(EDetectMode piccType) throws PiccDevException;

    /**
     * EPiccRemoveMode chooses HALT, REMOVE or EMV handling, passed as its byte together with cid.
     */
    void remove(EPiccRemoveMode piccMode, byte cid) throws PiccDevException;

    boolean detect() throws PiccDevException;

    boolean detect(String[] type) throws PiccDevException;

    boolean active() throws PiccDevException;

    boolean halt() throws PiccDevException;

    byte[] cmdExchange(byte[] cmdData, int timeOut) throws PiccDevException;

    byte[] isoCommand(byte cid, byte[] cmdData) throws PiccDevException;

    ApduRespInfo isoCommandByApdu(byte cid, ApduSendInfo apduSendInfo) throws PiccDevException;

    byte[] m1Read(byte blockAddr) throws PiccDevException;

    void m1Write(byte blockAddr, byte[] blockData) throws PiccDevException;

    /**
     * EM1KeyType supplies the A or B key selector byte used with the key and UID for the block.
     */
    void m1Auth(EM1KeyType keyType, byte blockAddr, byte[] key, byte[] uid) throws PiccDevException;

    /**
     * EM1OperateType picks increment, decrement or backup; balockAddrSrc is a second block address
     * beside BlockAddr.
     */
    void m1Operate(EM1OperateType operateType, byte BlockAddr, byte[] data, byte balockAddrSrc) throws PiccDevException;

    byte[] getCardUID() throws PiccDevException;

    void initFelica(byte mode, byte maxTime) throws PiccDevException;

    void setFelicaTimeOut(long time) throws PiccDevException;
}
