/*
 * Wraps the CloudPOS magnetic stripe reader behind the IMag interface. read blocks in waitForSwipe
 * and turns each of the three raw tracks into text with extractTrack, keeping each track's final
 * byte as its LRC. It records which tracks were present as a bitmask result code. The volatile
 * reading flag is true while read is waiting, which lets close cancel a pending swipe before
 * closing the device. LRC checking and reset are sent as commands through CloudPosManager proxy 2
 * rather than through the MSR device.
 */
package com.talveza.uranuslite.impl;

import com.cloudpos.DeviceException;
import com.cloudpos.POSTerminal;
import com.cloudpos.msr.MSRDevice;
import com.cloudpos.msr.MSROperationResult;
import com.cloudpos.msr.MSRTrackData;
import com.talveza.hdm.IMag;
import com.talveza.hdm.entity.TrackData;
import com.talveza.hdm.exceptions.MagDevException;
import com.talveza.hdm.utils.AppLog;
import com.jcheng.sdk.CloudPosManager;

import java.util.Arrays;

public class MagDeviceImpl implements IMag {
    public final static String TAG = "MAG";
    /**
     * Volatile so the double-checked locking in getInstance cannot publish a partly constructed
     * instance.
     */
    public static volatile MagDeviceImpl instance;
    public final MSRDevice device;
    /**
     * Set by read for the length of its wait and cleared in its finally block whatever the
     * outcome; close reads it, possibly from another thread.
     */
    public volatile boolean reading;

    public MagDeviceImpl(POSTerminal m_posTerminal) {
        device = (MSRDevice)
                m_posTerminal.getDevice("cloudpos.device.msr");
    }

    /**
     * Only the first call's terminal is used; later calls return the existing instance.
     */
    public static MagDeviceImpl getInstance(POSTerminal m_posTerminal) {
        if (null == instance) {
            synchronized (MagDeviceImpl.class) {
                if (null == instance) {
                    instance = new MagDeviceImpl(m_posTerminal);
                }
            }
        }
        return instance;
    }

    /**
     * Every branch throws, so the trailing return null in read is never reached.
     */
    private void throwDeviceError(DeviceException e) throws MagDevException {
        switch (e.getCode()) {
            case -40002:
                throw new MagDevException(e.getCode(), "No implement call exception");
            case -40001:
                throw new MagDevException(e.getCode(),
                        "Repeated call exception, confirm the last call ended");
            case -40005:
                throw new MagDevException(e.getCode(), "No permission exception");
            default:
                throw new MagDevException(e.getCode(), e.toString());
        }
    }

    /**
     * Because -40013 is swallowed, opening an already open reader is not an error.
     */
    @Override
    public void open() throws MagDevException {
        AppLog.e(TAG, "open:");
        try {
            device.open();
        } catch (DeviceException e) {
            // -40013: the device is already open
            if (e.getCode() != -40013) {
                AppLog.e(TAG, "open:" + e.toString());
                throwDeviceError(e);
            }
        }
    }

    @Override
    public TrackData read(long milliTimeOut) throws MagDevException {
        AppLog.d(TAG, "read  isReading:  " + reading);
        try {
            // Any timeout below -1 is clamped to -1 before being narrowed to int for waitForSwipe.
            if (milliTimeOut < -1) {
                milliTimeOut = -1;
            }
            reading = true;
            MSROperationResult result = device.waitForSwipe((int) milliTimeOut);
            if (null == result) {
                return null;
            }
            MSRTrackData trackData = result.getMSRTrackData();
            if (null == trackData) {
                return null;
            }
            TrackData data = new TrackData();
            // Bit 1 marks track 1, bit 2 track 2 and bit 4 track 3; for example tracks 1 and 2
            // present give 1 | 2 = 3, and a swipe with no tracks still returns a TrackData with
            // code 0.
            int resultCode = 0;
            // Library track indices 0, 1 and 2 correspond to tracks 1, 2 and 3, and the last byte
            // of each raw track is stored as that track's LRC.
            byte[] info = trackData.getTrackData(0);
            if (null != info && info.length > 0) {
                AppLog.d(TAG, 0 + ":length=" + info.length);
                data.setTrack1(extractTrack(info, 1));
                data.setLrc1(info[info.length - 1]);
                resultCode = 1;
            }
            info = trackData.getTrackData(1);
            if (null != info && info.length > 0) {
                AppLog.d(TAG, 1 + ":length=" + info.length);
                data.setTrack2(extractTrack(info, 2));
                data.setLrc2(info[info.length - 1]);
                resultCode |= 2;
            }
            info = trackData.getTrackData(2);
            if (null != info && info.length > 0) {
                AppLog.d(TAG, 2 + ":length=" + info.length);
                data.setTrack3(extractTrack(info, 3));
                data.setLrc3(info[info.length - 1]);
                resultCode |= 4;
            }
            data.setResultCode(resultCode);
            return data;
        } catch (DeviceException e) {
            // -40011: swipe timed out
            if (e.getCode() == -40011) {
                return null;
            }
            AppLog.e(TAG, "read:" + e.toString());
            throwDeviceError(e);
        } finally {
            reading = false;
        }
        return null;
    }

    /**
     * Reading command, need call once before card reading action
     */
    @Override
    public TrackData read() throws MagDevException {
        // Delegates with a timeout of 0.
        return read(0);
    }

    /**
     * Errors from cancelRequest and close are only logged, so close does not throw
     * MagDevException.
     */
    @Override
    public void close() throws MagDevException {
        AppLog.d(TAG, "close isReading : " + reading);
        if (reading) {
            try {
                device.cancelRequest();
            } catch (DeviceException e) {
                AppLog.e(TAG, "cancelRequest : " + e.toString());
            }
        }
        try {
            device.close();
        } catch (DeviceException e) {
            AppLog.e(TAG, "close : " + e.toString());
        }
    }

    /**
     * Sends SET_LRC with 1 or 0 through transmit, whereas reset sends CLEAR through
     * transmitIgnoreOpen.
     */
    @Override
    public void setIsCheckLrc(boolean isCheckLrc) throws MagDevException {
        AppLog.d(TAG, "setIsCheckLrc isCheckLrc : " + isCheckLrc);
        try {
            CloudPosManager.proxy(2).transmit(Commands.LrcCommand.SET_LRC.getCode(),
                    new Object[]{isCheckLrc ? 1 : 0});
        } catch (DeviceException e) {
            AppLog.e(TAG, "setIsCheckLrc:" + e.toString());
            throwDeviceError(e);
        }
    }

    @Override
    public void reset() throws MagDevException {
        AppLog.e(TAG, "reset:");
        try {
            CloudPosManager.proxy(2).transmitIgnoreOpen(Commands.LrcCommand.CLEAR.getCode(),
                    new Object[]{});
        } catch (DeviceException e) {
            AppLog.e(TAG, "reset:" + e.toString());
            throwDeviceError(e);
        }
    }

    /**
     * according to the start and end sentinels, extract the track data.
     *
     * @param data  raw track bytes
     * @param track number1、number2 or number3
     * @return the track data between the sentinels.
     */
    public static String extractTrack(byte[] data, int track) {
        if (null == data) {
            return "";
        }
        // Track numbers outside 1 to 3 give an empty string, like null data.
        if (track <= 0 || track > 3) {
            return "";
        }
        String dataStr = new String(data);
        int indexStart;
        // Track 1 starts after '%', tracks 2 and 3 after ';'; if the sentinel is absent indexStart
        // is -1 and copying starts at byte 0.
        if (track == 1) {
            indexStart = dataStr.indexOf("%");
        } else if (track == 2) {
            indexStart = dataStr.indexOf(";");
        } else {
            indexStart = dataStr.indexOf(";");
        }
        // The end is the first '?'; without one the last byte, the LRC, is left out. For "%B12?x"
        // the start is 0 and the end 4, giving "B12".
        int indexEnd = dataStr.indexOf("?");
        if (indexEnd < 0) {
            indexEnd = data.length - 1;
        }
        // Empty data gives indexEnd -1, and a '?' before the start sentinel would give a reversed
        // range, so both return an empty string.
        if (indexEnd <= 0 || indexEnd <= indexStart) {
            return "";
        }
        byte[] realData = Arrays.copyOfRange(data, indexStart + 1, indexEnd);
        return new String(realData);
    }

}
