/*
 * Holds what one card search returned: the reader that found the card, the magnetic tracks, the
 * chip or contactless card's data as bytes or as text, and whether the search ended with a card,
 * was cancelled or timed out.
 */
package com.talveza.hdm.entity;

/** 寻卡结果 */
public class SearchCardRet {
    public enum EOperationType {
        OK, CANCEL, TIMEOUT
    }

    /**
     * In the tests, a search over MAG_ICC_PICC reports the one reader that found the card, for
     * example ICC.
     */
    public EReaderType readerType;
    public String track1;
    public String track2;
    public String track3;
    /**
     * The chip card's answer to reset, or the contactless card's information.
     */
    public byte[] serialInfo;
    /**
     * The text form of the contactless card's information, which is stored by the String overload
     * of setSerialInfo.
     */
    public String piccSerialInfo;
    public EOperationType operationType;

    public EReaderType getReaderType() {
        return readerType;
    }

    public void setReaderType(EReaderType readerType) {
        this.readerType = readerType;
    }

    public String getTrack1() {
        return track1;
    }

    public void setTrack1(String track1) {
        this.track1 = track1;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public byte[] getSerialInfo() {
        return serialInfo;
    }

    public void setSerialInfo(byte[] serialInfo) {
        this.serialInfo = serialInfo;
    }

    public String getPiccSerialInfo() {
        return piccSerialInfo;
    }

    public void setSerialInfo(String piccSerialInfo) {
        this.piccSerialInfo = piccSerialInfo;
    }

    public EOperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(EOperationType operationType) {
        this.operationType = operationType;
    }
}
