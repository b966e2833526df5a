/*
 * Contact chip card operations: every method takes the slot byte, such as an ICSlot value, so
 * several slots can be driven through one object.
 */
package com.talveza.hdm;

import com.talveza.hdm.entity.ApduRespInfo;
import com.talveza.hdm.entity.ApduSendInfo;
import com.talveza.hdm.exceptions.IccDevException;

/** IC卡接口  */
public interface IIcc {
    void open(byte iccSlot) throws IccDevException;
    byte[] powerOn(byte iccSlot) throws IccDevException;
    byte[] isoCommand(byte iccSlot, byte[] cmdData) throws IccDevException;
    /**
     * Structured form of isoCommand: an ApduSendInfo goes in and an ApduRespInfo comes back with
     * the status bytes and data.
     */
    ApduRespInfo isoCommandByApdu(byte iccSlot, ApduSendInfo apduSendInfo) throws IccDevException;
    boolean detect(byte iccSlot) throws IccDevException;
    void close(byte iccSlot) throws IccDevException;
}
