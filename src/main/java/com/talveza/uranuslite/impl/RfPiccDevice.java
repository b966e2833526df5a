/*
 * Adapts the terminal's RF card reader to the IPicc contactless-card interface. powerOn opens the
 * reader, and detect waits for a card and stores it in currentCard. The APDU, UID and Mifare block
 * methods then act on that stored card, choosing by its runtime type. remove disconnects a CPU
 * card and clears currentCard, and close runs remove, then halt, then closes the reader. The
 * reader sits in a static field set by the constructor, and getInstance lazily creates one shared
 * instance. Device errors not matched by an ignored code go to handleDeviceError, which always
 * throws a PiccDevException.
 */
package com.talveza.uranuslite.impl;

import com.cloudpos.DeviceException;
import com.cloudpos.POSTerminal;
import com.cloudpos.card.CPUCard;
import com.cloudpos.card.Card;
import com.cloudpos.card.MifareCard;
import com.cloudpos.card.MifareUltralightCard;
import com.cloudpos.rfcardreader.RFCardReaderDevice;
import com.cloudpos.rfcardreader.RFCardReaderOperationResult;
import com.talveza.hdm.IPicc;
import com.talveza.hdm.entity.ApduRespInfo;
import com.talveza.hdm.entity.ApduSendInfo;
import com.talveza.hdm.entity.EDetectMode;
import com.talveza.hdm.entity.EM1KeyType;
import com.talveza.hdm.entity.EM1OperateType;
import com.talveza.hdm.entity.EPiccRemoveMode;
import com.talveza.hdm.entity.EPiccType;
import com.talveza.hdm.exceptions.EPiccDevException;
import com.talveza.hdm.exceptions.PiccDevException;
import com.talveza.hdm.utils.AppLog;
import com.talveza.hdm.utils.Utils;
import com.jcheng.sdk.CloudPosManager;

public class RfPiccDevice implements IPicc {
    public static final String TAG = "RF";
    /**
     * Card found by the last successful detect. It is null before that, after remove clears a CPU
     * card, and after halt clears a MifareCard. Its runtime type decides which card methods accept
     * it and which throw PICC_ERR_NO_SUCH_CARD.
     */
    public Card currentCard;
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile RfPiccDevice instance;
    /**
     * Static and assigned by every constructor call, so all methods of the shared instance use the
     * reader from the first construction.
     */
    public static RFCardReaderDevice reader;

    public RfPiccDevice(POSTerminal posTerminal) {
        reader = (RFCardReaderDevice) posTerminal.getDevice("cloudpos.device.rfcardreader");
    }


    /**
     * Only the first call creates the instance, so only that call's posTerminal is used. Later
     * calls return the existing object whatever arguments they pass.
     */
    public static RfPiccDevice getInstance(EPiccType piccType, POSTerminal posTerminal) {
        if (instance == null) {
            synchronized (RfPiccDevice.class) {
                if (instance == null) {
                    instance = new RfPiccDevice(posTerminal);
                }
            }
        }
        return instance;
    }

    @Override
    public void open() throws PiccDevException {

    }

    @Override
    public void close() throws PiccDevException {
        AppLog.e(TAG, "close:");
        // Disconnects and drops a CPU card first, then halt drops a Mifare card, so no card is
        // left set once the reader is closed.
        remove(null, (byte) 0);
        halt();
        try {
            reader.close();
        } catch (DeviceException e) {
            // Code -40012 from the reader's close is swallowed without logging, and close returns
            // normally.
            if (e.getCode() == -40012) {
                return;
            }
            AppLog.e(TAG, "close:" + e.toString());
            handleDeviceError(e);
        }
    }

    @Override
    public boolean detect(String[] out_type_sak_uid_ats) throws PiccDevException {
        RFCardReaderOperationResult result = null;
        AppLog.e(TAG, "detect:");
        try {
            result = reader.waitForCardPresent(0);
            if (result != null) {
                // Only result code 1 counts as a card found. A null result or any other code falls
                // through to return false.
                if (result.getResultCode() == 1) {
                    Card card = result.getCard();
                    currentCard = card;
                    // A CPU card is connected here, with or without an output array, so the ATS
                    // proxy call and later isoCommand calls reach an open card.
                    if (card instanceof CPUCard) {
                        ((CPUCard) card).connect();
                    }
                    // When an array is given, a CPU card writes slot 0 and may write slot 1, so
                    // the array needs at least two entries. Mifare cards write only slot 0, and
                    // any other card type leaves the array untouched while detect still returns
                    // true.
                    if (out_type_sak_uid_ats != null) {
                        if (card instanceof CPUCard) {
                            out_type_sak_uid_ats[0] = "CPUCARD";
                            CPUCard cpuCard = (CPUCard) card;
                            Object[] objs = null;
                            AppLog.e(TAG, "getProtocol:" + cpuCard.getProtocol());
                            try {
                                // The ATS comes from a separate proxy command, not from the card
                                // object. Its first returned element becomes a hex string in slot
                                // 1, and a null or empty result leaves slot 1 as it was.
                                objs = CloudPosManager.proxy(0).transmitIgnoreOpen(Commands.AtsCommand.GET_ATS.getCode(), new Object[0]);
                                if (objs != null && objs.length > 0) {
                                    byte[] bs = (byte[]) objs[0];
                                    if (bs != null) {
                                        out_type_sak_uid_ats[1] = ByteFormat.bytesToHexString(bs);
                                    } else {
                                        out_type_sak_uid_ats[1] = "";
                                    }
                                }
                            } catch (DeviceException e) {
                                AppLog.e(TAG, "GET_ATS:" + e.toString());
                                handleDeviceError(e);
                            } catch (Exception ex) {
                                AppLog.e(TAG, "GET_ATS:" + ex.getMessage());
                            }
                        } else if (card instanceof MifareCard) {
                            out_type_sak_uid_ats[0] = "M1CARD";
                        } else if (card instanceof MifareUltralightCard) {
                            out_type_sak_uid_ats[0] = "M0CARD";
                        }
                    }
                    return true;
                }
            }
        } catch (DeviceException e) {
            // Code -40011 from the wait is reported as no card (false) without logging.
            if (e.getCode() == -40011) {
                return false;
            }
            AppLog.e(TAG, "detect:" + e.toString());
            handleDeviceError(e);
        }
        return false;
    }

    @Override
    public byte[] getCardUID() throws PiccDevException {
        AppLog.e(TAG, "getCardUID：");
        // Only a MifareCard yields a UID. A CPU card, another type or no card throws
        // PICC_ERR_NO_SUCH_CARD.
        if (currentCard != null && (currentCard instanceof MifareCard)) {
            MifareCard card = (MifareCard) currentCard;
            try {
                return card.getID();
            } catch (DeviceException e) {
                AppLog.e(TAG, "getCardUID:" + e.toString());
                handleDeviceError(e);
            }
        } else {
            throw new PiccDevException(EPiccDevException.PICC_ERR_NO_SUCH_CARD);
        }
        // Not reached in practice, because handleDeviceError always throws.
        return null;
    }

    @Override
    public boolean halt() throws PiccDevException {
        // Clears only a Mifare card. A CPU card stays set and connected until remove, and the
        // result is always true.
        if (currentCard != null && currentCard instanceof MifareCard) {
            currentCard = null;
        }
        return true;
    }

    @Override
    public byte[] isoCommand(byte pcd_or_ped, byte[] send_data) throws PiccDevException {
        AppLog.e(TAG, "isoCommand:");
        byte[] hmd_send_data;
        // The APDU is validated and reformatted before the card check. An invalid APDU therefore
        // fails with PICC_ERR_DATA_LEN even when no card is present.
        if (!Utils.isValidApdu(send_data)) {
            throw new PiccDevException(EPiccDevException.PICC_ERR_DATA_LEN);
        }

        hmd_send_data = Utils.apduFormat(send_data);
        AppLog.e(TAG, "isoCommand send:" + ByteFormat.bytesToHex(hmd_send_data));
        // Only a CPUCard accepts an APDU, and the bytes from transmit are returned as they come.
        if (currentCard != null && (currentCard instanceof CPUCard)) {
            CPUCard card = (CPUCard) currentCard;
            try {
                byte[] recv = card.transmit(hmd_send_data);
                AppLog.e(TAG, "isoCommand recv:" + ByteFormat.bytesToHex(recv));
                return recv;
            } catch (DeviceException e) {
                AppLog.e(TAG, "isoCommand:" + e.toString());
                handleDeviceError(e);
            }
        } else {
            throw new PiccDevException(EPiccDevException.PICC_ERR_NO_SUCH_CARD);
        }
        return null;
    }

    @Override
    public ApduRespInfo isoCommandByApdu(byte pcd_or_ped, ApduSendInfo apduSendInfo) throws PiccDevException {
        AppLog.e(TAG, "isoCommandByApdu:");
        byte[] send_data = Utils.apduToStandard(apduSendInfo);
        byte[] recv_data = isoCommand(pcd_or_ped, send_data);
        return Utils.recvDataToApduResp(recv_data);
    }

    @Override
    public boolean detect() throws PiccDevException {
        return detect(null);
    }

    @Override
    public void m1Auth(EM1KeyType mode, byte block_no, byte[] secret, byte[] serial) throws PiccDevException {
        AppLog.e(TAG, "-- m1Auth EM1KeyTypev>>>" + mode);
        // The card check comes first, so with no Mifare card a null key gives
        // PICC_ERR_NO_SUCH_CARD rather than PICC_M_PARAM.
        if (currentCard != null && (currentCard instanceof MifareCard)) {

        } else {
            throw new PiccDevException(EPiccDevException.PICC_ERR_NO_SUCH_CARD);
        }
        if (secret == null) {
            throw new PiccDevException(EPiccDevException.PICC_M_PARAM);
        }
        AppLog.e(TAG, "-- m1Auth blkNo>>>" + block_no);
        MifareCard miCard = (MifareCard) currentCard;
        try {
            //认证A或B密钥
            if (mode == EM1KeyType.TYPE_B) {
                miCard.verifyKeyB(block_no, secret);
            } else {
                miCard.verifyKeyA(block_no, secret);
            }
        } catch (DeviceException e) {
            AppLog.e(TAG, "m1Auth:" + e.toString());
            handleDeviceError(e);
        }
    }

    @Override
    public void m1Operate(EM1OperateType operate_type, byte block_no, byte[] target_data, byte backup_block_no) throws PiccDevException {
        AppLog.e(TAG, "m1Operate:");
        // Anything but a MifareCard is rejected with PICC_ERR_NO_SUCH_CARD.
        if (currentCard != null && (currentCard instanceof MifareCard)) {

        } else {
            throw new PiccDevException(EPiccDevException.PICC_ERR_NO_SUCH_CARD);
        }
    }

    @Override
    public byte[] m1Read(byte block_no) throws PiccDevException {
        AppLog.e(TAG, "m1Read:");
        if (currentCard != null && (currentCard instanceof MifareCard)) {

        } else {
            throw new PiccDevException(EPiccDevException.PICC_ERR_NO_SUCH_CARD);
        }
        MifareCard miCard = (MifareCard) currentCard;
        try {
            // Reads block_no with a length argument of 8 and returns the card's array as given.
            return miCard.readBlock(block_no, 8);
        } catch (DeviceException e) {
            AppLog.e(TAG, "m1Read:" + e.toString());
            handleDeviceError(e);
        }
        return null;
    }

    @Override
    public void m1Write(byte block_no, byte[] data) throws PiccDevException {
        AppLog.e(TAG, "m1Write:");
        if (currentCard != null && (currentCard instanceof MifareCard)) {

        } else {
            throw new PiccDevException(EPiccDevException.PICC_ERR_NO_SUCH_CARD);
        }
        // A null array is rejected before the write. Its length is not checked here and is passed
        // on together with the fixed 8.
        if (data == null) {
            throw new PiccDevException(EPiccDevException.PICC_M_PARAM);
        }
        MifareCard miCard = (MifareCard) currentCard;
        try {
            miCard.writeBlock(block_no, 8, data);
        } catch (DeviceException e) {
            AppLog.e(TAG, "m1Write:" + e.toString());
            handleDeviceError(e);
        }
    }

    @Override
    public void powerOn(EDetectMode mode) throws PiccDevException {
        AppLog.e(TAG, "powerOn:" + mode.name());
        try {
            // The mode's detect value is passed as the second argument to open. Code -40013 from
            // open is ignored, and powerOn returns normally.
            reader.open(0, mode.getDetectMode());
        } catch (DeviceException e) {
            if (e.getCode() == -40013) {
                return;
            }
            AppLog.e(TAG, "powerOn:" + e.toString());
            handleDeviceError(e);
        }
    }

    @Override
    public void setFelicaTimeOut(long ms) throws PiccDevException {

    }

    @Override
    public void initFelica(byte b1, byte b2) throws PiccDevException {

    }

    @Override
    public byte[] cmdExchange(byte[] data, int level1) throws PiccDevException {
        return new byte[0];
    }

    @Override
    public boolean active() throws PiccDevException {
        return true;
    }

    @Override
    public void remove(EPiccRemoveMode mode, byte level) throws PiccDevException {
        AppLog.e(TAG, "remove:");
        // Only a CPU card is disconnected and cleared here; a Mifare card stays in currentCard.
        if (currentCard != null && (currentCard instanceof CPUCard)) {
            CPUCard cpuCard = (CPUCard) currentCard;
            try {
                cpuCard.disconnect();
            } catch (DeviceException e) {
                AppLog.e(TAG, "remove:" + e.toString());
                handleDeviceError(e);
            } finally {
                // Clears currentCard even when disconnect fails, so the thrown error leaves no
                // card behind.
                currentCard = null;
            }
        }
    }

    /**
     * Maps a device error code to a PiccDevException and always throws, so callers never continue
     * past it. -40007 becomes PICC_M_PARAM, three other codes get fixed messages, and any other
     * code keeps the exception's own text.
     */
    private void handleDeviceError(DeviceException e) throws PiccDevException {
        switch (e.getCode()) {
            case -40002:
                throw new PiccDevException(e.getCode(), "No implement call exception");
            case -40001:
                throw new PiccDevException(e.getCode(), "Repeated call exception, confirm the last call ended");
            case -40005:
                throw new PiccDevException(e.getCode(), "No permission exception");
            case -40007:
                throw new PiccDevException(EPiccDevException.PICC_M_PARAM);
            default:
                throw new PiccDevException(e.getCode(), e.toString());
        }
    }
}
