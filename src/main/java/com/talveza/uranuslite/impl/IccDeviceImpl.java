/*
 * Wraps the CloudPOS smart card reader behind the IIcc interface. A byte slot index selects one of
 * three reader devices and a cached card result for that slot. detect stores the result of a found
 * card, and powerOn, isoCommand and close all read that cached result; close also clears it before
 * closing the device. The expected order per slot is open, detect, powerOn, any number of
 * isoCommand or isoCommandByApdu calls, then close, though powerOn runs detect itself for slots
 * other than 0. Device exceptions that are passed on are turned into IccDevException by
 * throwDeviceError.
 */
package com.talveza.uranuslite.impl;

import com.cloudpos.DeviceException;
import com.cloudpos.POSTerminal;
import com.cloudpos.card.CPUCard;
import com.cloudpos.smartcardreader.SmartCardReaderDevice;
import com.cloudpos.smartcardreader.SmartCardReaderOperationResult;
import com.talveza.hdm.IIcc;
import com.talveza.hdm.entity.ApduRespInfo;
import com.talveza.hdm.entity.ApduSendInfo;
import com.talveza.hdm.exceptions.EIccDevException;
import com.talveza.hdm.exceptions.IccDevException;
import com.talveza.hdm.utils.AppLog;
import com.talveza.hdm.utils.Utils;

/**
 * use Slot index to handle the reader
 * <p>
 * the smart card reader has three slots, each one is a separate device
 * <p>
 * once a card is detected in a slot, its result is kept in memory.
 * <p>
 * <p>
 * need to close it manually.
 */
public class IccDeviceImpl implements IIcc {
    public final static String TAG = "IC";

    /**
     * Volatile so the double-checked locking in getInstance cannot hand another thread a partly
     * constructed instance.
     */
    public static volatile IccDeviceImpl instance;
    public final SmartCardReaderDevice slot0Device;
    public final SmartCardReaderDevice slot1Device;
    public final SmartCardReaderDevice slot2Device;

    /**
     * Result of the last successful detect for each slot; null means no card is known for that
     * slot, which makes powerOn and isoCommand fail with IC_ERROR_INSERT.
     */
    public SmartCardReaderOperationResult slot0Result;
    public SmartCardReaderOperationResult slot1Result;
    public SmartCardReaderOperationResult slot2Result;


    /**
     * Slot 0 is fetched without an index and slots 1 and 2 by index; nothing is opened here, so
     * open must be called for each slot before use.
     */
    public IccDeviceImpl(POSTerminal m_posTerminal) {
        slot0Device = (SmartCardReaderDevice)
                m_posTerminal.getDevice("cloudpos.device.smartcardreader");
        slot1Device = (SmartCardReaderDevice)
                m_posTerminal.getDevice("cloudpos.device.smartcardreader", 1);
        slot2Device = (SmartCardReaderDevice)
                m_posTerminal.getDevice("cloudpos.device.smartcardreader", 2);
    }

    /**
     * Only the first call's terminal is used; later calls return the existing instance and ignore
     * the argument.
     */
    public static IccDeviceImpl getInstance(POSTerminal m_posTerminal) {
        if (null == instance) {
            synchronized (IccDeviceImpl.class) {
                if (null == instance) {
                    instance = new IccDeviceImpl(m_posTerminal);
                }
            }
        }
        return instance;
    }

    /**
     * Every branch throws, so this never returns normally; the return null statements after its
     * calls exist only to satisfy the compiler.
     */
    private void throwDeviceError(DeviceException e) throws IccDevException {
        switch (e.getCode()) {
            case -40002:
                throw new IccDevException(e.getCode(), "No implement call exception");
            case -40001:
                throw new IccDevException(e.getCode(),
                        "Repeated call exception, confirm the last call ended");
            case -40005:
                throw new IccDevException(e.getCode(), "No permission exception");
            default:
                throw new IccDevException(e.getCode(), e.toString());
        }
    }

    /**
     * Because -40013 is swallowed, opening a slot that is already open is not an error.
     */
    @Override
    public void open(byte slot) throws IccDevException {
        AppLog.e(TAG, "open[" + slot + "]:");
        try {
            getDevice(slot).open();
        } catch (DeviceException e) {
            // -40013: the device is already open
            if (e.getCode() != -40013) {
                AppLog.e(TAG, "open[" + slot + "]:" + e.toString());
                throwDeviceError(e);
            }
        }
    }

    /**
     * Only result code 1 counts as a card present, and only then is the result cached; a null
     * result, any other code, or a device exception (logged, not rethrown) gives false.
     */
    @Override
    public boolean detect(byte slot) throws IccDevException {
        AppLog.e(TAG, "detect[" + slot + "]:");

        SmartCardReaderOperationResult result;
        try {
            result = getDevice(slot).waitForCardPresent(0);
            if (null != result) {
                if (result.getResultCode() == 1) {
                    setResult(slot, result);
                    return true;
                }
            }
        } catch (DeviceException e) {
            AppLog.e(TAG, "detect[" + slot + "]:" + e.toString());
        }
        return false;
    }

    @Override
    public byte[] powerOn(byte slot) throws IccDevException {
        AppLog.e(TAG, "powerOn[" + slot + "]:");
        SmartCardReaderOperationResult result = getResult(slot);
        // With nothing cached, slot 0 fails at once, while other slots get one detect attempt
        // before failing.
        if (null == result) {
            if (slot == 0) {
                throw new IccDevException(EIccDevException.IC_ERROR_INSERT);
            }
            // other slots need to try to search cards
            if (detect(slot)) {
                result = getResult(slot);
            } else {
                throw new IccDevException(EIccDevException.IC_ERROR_INSERT);
            }
        }
        // The cached card is assumed to be a CPUCard; any other card type would throw
        // ClassCastException here.
        CPUCard card = (CPUCard) result.getCard();
        try {
            return card.connect().getBytes();
        } catch (DeviceException e) {
            AppLog.e(TAG, "connect[" + slot + "]:" + e.toString());
            throwDeviceError(e);
        }
        return null;
    }

    /**
     * Disconnect and device close errors are only logged, so a failed disconnect still leads to
     * the cache being cleared and the device being closed.
     */
    @Override
    public void close(byte slot) throws IccDevException {
        AppLog.e(TAG, "close[" + slot + "]:");

        SmartCardReaderOperationResult result = getResult(slot);
        if (null != result) {
            CPUCard card = (CPUCard) result.getCard();
            try {
                card.disconnect();
            } catch (DeviceException e) {
                AppLog.e(TAG, "disconnect[" + slot + "]:" + e.toString());
            }
        }
        // clean memory
        setResult(slot, null);
        try {
            getDevice(slot).close();
        } catch (DeviceException e) {
            AppLog.e(TAG, "close[" + slot + "]:" + e.toString());
        }
    }

    /**
     * Unlike powerOn, this never calls detect, so the slot must already hold a cached card; an
     * APDU failing Utils.isValidApdu is rejected before the card is touched.
     */
    @Override
    public byte[] isoCommand(byte slot, byte[] apdu) throws IccDevException {
        AppLog.e(TAG, "isoCommand[" + slot + "]:");

        if (!Utils.isValidApdu(apdu)) {
            throw new IccDevException(EIccDevException.ICC_ERR_DATA_LEN);
        }

        byte[] standardApdu = Utils.apduFormat(apdu);

        SmartCardReaderOperationResult result = getResult(slot);
        if (null == result) {
            throw new IccDevException(EIccDevException.IC_ERROR_INSERT);
        }

        CPUCard card = (CPUCard) result.getCard();
        try {
            return card.transmit(standardApdu);
        } catch (DeviceException e) {
            AppLog.e(TAG, "isoCommand:" + e.toString());
            throwDeviceError(e);
        }
        return null;
    }

    /**
     * Goes through isoCommand, so the converted APDU gets the same validation and cached-card
     * requirement.
     */
    @Override
    public ApduRespInfo isoCommandByApdu(byte slot, ApduSendInfo apduSend)
            throws IccDevException {
        AppLog.e(TAG, "isoCommandByApdu[" + slot + "]:");
        byte[] standardApdu = Utils.apduToStandard(apduSend);
        return Utils.recvDataToApduResp(isoCommand(slot, standardApdu));
    }

    /**
     * Any slot other than 0 or 1, negatives included, selects slot 2; for example slot 5 reads
     * slot2Result.
     */
    private SmartCardReaderOperationResult getResult(byte slot) {
        SmartCardReaderOperationResult result;
        switch (slot) {
            case 0:
                result = this.slot0Result;
                break;
            case 1:
                result = this.slot1Result;
                break;
            default:
                result = this.slot2Result;
        }
        return result;
    }

    /**
     * Uses the same slot mapping as getResult and getDevice, so each slot index pairs one device
     * with one cached result.
     */
    private void setResult(byte slot, SmartCardReaderOperationResult result) {
        switch (slot) {
            case 0:
                slot0Result = result;
                break;
            case 1:
                slot1Result = result;
                break;
            default:
                slot2Result = result;
                break;
        }
    }

    private SmartCardReaderDevice getDevice(byte slot) {
        SmartCardReaderDevice device;
        switch (slot) {
            case 0:
                device = this.slot0Device;
                break;
            case 1:
                device = this.slot1Device;
                break;
            default:
                device = slot2Device;
                break;
        }
        return device;
    }
}
