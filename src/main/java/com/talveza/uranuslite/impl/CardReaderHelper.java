/*
 * Searches for a card across the contact, contactless and magnetic-stripe readers of a terminal,
 * then manages which readers stay open. searchCard opens the readers chosen by the bits of the
 * requested type. pollForCard then checks them every 100 ms until one reports a card, the timeout
 * passes or stopSearchCard sets cancelled, and applyOperationResult records the outcome. The
 * latest result sits in searchResult and the enable flags record what was opened; the closing
 * methods read these, so they act on the most recent search.
 */
package com.talveza.uranuslite.impl;

import com.cloudpos.POSTerminal;
import com.talveza.hdm.ICardReaderHelper;
import com.talveza.hdm.IIcc;
import com.talveza.hdm.IMag;
import com.talveza.hdm.IPicc;
import com.talveza.hdm.entity.EDetectMode;
import com.talveza.hdm.entity.EPiccType;
import com.talveza.hdm.entity.EReaderType;
import com.talveza.hdm.entity.ICSlot;
import com.talveza.hdm.entity.SearchCardRet;
import com.talveza.hdm.entity.TrackData;
import com.talveza.hdm.exceptions.IccDevException;
import com.talveza.hdm.exceptions.MagDevException;
import com.talveza.hdm.exceptions.PiccDevException;
import com.talveza.hdm.utils.AppLog;

import java.util.concurrent.TimeUnit;


public class CardReaderHelper implements ICardReaderHelper {
    public static final String TAG = "CardReaderHelper";
    /**
     * One shared helper; the terminal passed on the first getInstance call builds it, and later
     * arguments are ignored.
     */
    public static volatile CardReaderHelper instance = null;
    public final IIcc iccReader;
    public final IPicc piccReader;
    public final IMag magReader;

    /**
     * Set by stopSearchCard from another thread while searchCard polls.
     */
    public volatile boolean cancelled;

    // 关闭哪些读卡器
    public boolean iccEnabled;
    /**
     * Like iccEnabled, this is set from the requested type by each search and cleared only by
     * closeAllReaders.
     */
    public boolean piccEnabled;
    public boolean magEnabled;

    // 检测结果实例
    public SearchCardRet searchResult;

    /**
     * Takes the contact reader, the internal contactless reader and the magstripe reader from
     * their own getInstance factories.
     */
    public CardReaderHelper(POSTerminal terminal){
        iccReader = IccDeviceImpl.getInstance(terminal);
        piccReader = RfPiccDevice.getInstance(EPiccType.INTERNAL, terminal);
        magReader = MagDeviceImpl.getInstance(terminal);
    }

    public static CardReaderHelper getInstance(POSTerminal terminal) {
        if (instance == null) {
            synchronized (CardReaderHelper.class) {
                if (instance == null) {
                    instance = new CardReaderHelper(terminal);
                }
            }
        }
        return instance;
    }

    /**
     * 关闭跟此步骤无关的的读卡器, 可以随时调用, 该接口适用于timeout 或 cancel的情况
     */
    private void closeUnusedReaders() {
        // A search counts as detected only when its result has a reader type other than null or
        // DEFAULT.
        boolean isDetected = false;
        EReaderType readType = null;
        if (searchResult != null) {
            readType = searchResult.getReaderType();
            if (null != readType
                    && readType != EReaderType.DEFAULT) {
                isDetected = true;
            }
        }
        // When nothing was found, or a swipe already delivered its track data into the result,
        // every reader is closed and its flag cleared.
        if (!isDetected || readType == EReaderType.MAG) {
            closeAllReaders();
            return;
        }

        // rfcard searched.
        if (readType == EReaderType.PICC && iccEnabled) {
            try {
                iccReader.close(ICSlot.SLOT_ICC.getType());
            } catch (IccDevException ex) {
            }
        }

        // icc card searched.
        if (readType == EReaderType.ICC && piccEnabled) {
            try {
                piccReader.close();
            } catch (PiccDevException ex) {
            }
        }

        // a chip or contactless card needs no magstripe reader.
        if (magEnabled) {
            try {
                magReader.close();
            } catch (MagDevException ex) {
            }
        }
    }

    /**
     * 关闭其他没有使用到的读卡器
     */
    @Override
    public void closeUnuseReader() {
        closeUnusedReaders();
    }

    /**
     * 关闭正在使用的读卡器
     */
    @Override
    public void closeUsingReader() {
        // Closes only the reader that found the card in the last result, ignores any close error,
        // and does nothing before a search.
        if (searchResult != null) {
            try {
                EReaderType type = searchResult.getReaderType();
                if (type == EReaderType.ICC) {
                    iccReader.close(ICSlot.SLOT_ICC.getType());
                } else if (type == EReaderType.PICC) {
                    piccReader.close();
                } else if (type == EReaderType.MAG) {
                    magReader.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public boolean isCardExists() {
        // Only the contact and contactless slots are checked, and a detect that throws counts as
        // no card.
        boolean b1 = false, b2 = false;
        // icc是否有卡
        try {
            b1 = iccReader.detect(ICSlot.SLOT_ICC.getType());
        } catch (Exception ex) {
        }

        // picc是否有卡
        try {
            b2 = piccReader.detect();
        } catch (Exception ex) {
        }
        if (b1 || b2) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized SearchCardRet searchCard(EReaderType rt, long timeout)  throws MagDevException, IccDevException, PiccDevException {
        AppLog.d(TAG, "searchCard >>>>>>>>>>>>>>>>>>>>>>");

        // Both fields are reset so that a cancel or result from an earlier search does not carry
        // over.
        cancelled = false;

        searchResult = null;

        // 检测那些读卡器需要开启
        byte b = rt.getEReaderType();
        byte b1 = EReaderType.ICC.getEReaderType();
        byte b2 = EReaderType.PICC.getEReaderType();
        byte b3 = EReaderType.MAG.getEReaderType();
        // Any timeout below -1 becomes -1, which polls until a card is found or the search is
        // stopped. With 0 the elapsed-time check passes on the first loop, so no reader is polled.
        long finalTimeout = timeout >= -1 ? timeout : -1;

        this.iccEnabled = (b & b1) == b1;
        this.piccEnabled = (b & b2) == b2;
        this.magEnabled = (b & b3) == b3;

        // Open errors propagate; readers opened before the failing one stay open with their flags
        // set, so a later closeAllReaders still closes them.
        if (iccEnabled) {
            iccReader.open(ICSlot.SLOT_ICC.getType());
        }
        if (magEnabled) {
            magReader.open();
        }
        if (piccEnabled) {
            piccReader.open();
            piccReader.powerOn(EDetectMode.CARD_AB); // 两种帧结构一起查询的卡类型
        }

        // Local copies of the flags are passed, so clearing the fields during the search does not
        // stop polling; only cancelled ends it early.
        SearchCardRet result = pollForCard(finalTimeout, iccEnabled, piccEnabled,
                magEnabled);
        // do left job
        applyOperationResult(result);
        return result;
    }

    /**
     * 关闭所有可用的读卡器
     */
    @Override
    public void stopSearchCard() {
        // The flag is set before closing so that the poll loop leaves at its next check instead of
        // polling readers that are closing.
        cancelled = true;
        closeAllReaders();
    }

        /**
         * Each open reader is closed and its flag cleared, so a repeated call skips readers
         * already closed; close errors are swallowed.
         */
        private void closeAllReaders() {
        if (iccEnabled) {
            try {
                iccReader.close(ICSlot.SLOT_ICC.getType());
            } catch (IccDevException ex) {
            }
            iccEnabled = false;
        }

        if (magEnabled) {
            try {
                magReader.close();
            } catch (MagDevException ex) {
                ex.printStackTrace();
            }
            magEnabled = false;
        }
        if (piccEnabled) {
            try {
                piccReader.close();
            } catch (PiccDevException ex) {
            }
            piccEnabled = false;
        }
    }

    private SearchCardRet pollForCard(long timeout, boolean iccEn, boolean piccEn, boolean magEn) {
        SearchCardRet result;
        long startTime = System.currentTimeMillis();
        boolean found = false;
        result = new SearchCardRet();
        // The result is published before polling, so other threads using the closing methods see
        // this search's result from the start.
        searchResult = result;
        while (true) {
            if (cancelled) {
                return result;
            }
            // With a timeout of 3000, the loop ends once 3000 ms have passed since startTime,
            // which is about 30 passes at 100 ms each plus detection time.
            if (timeout >= 0 && System.currentTimeMillis() - startTime >= timeout) {
                return result;
            }
            if (found) {
                return result;
            }

            // Readers are tried in the order contact, magstripe, contactless within one pass, and
            // the first hit leaves the loop.
            if (iccEn) {
                try {
                    found = iccReader.detect(ICSlot.SLOT_ICC.getType());
                    if (found) {
                        result.setReaderType(EReaderType.ICC);
                        break;
                    }
                } catch (IccDevException ex) {
                }
            }
            if (magEn) {
                try {
                    // A null read means nothing has been swiped yet; read errors are ignored and
                    // polling continues.
                    TrackData trackData = magReader.read();
                    if (trackData != null) {
                        result.setReaderType(EReaderType.MAG);
                        String track1 = trackData.getTrack1();
                        result.setTrack1(track1);
                        String track2 = trackData.getTrack2();
                        result.setTrack2(track2);
                        String track3 = trackData.getTrack3();
                        result.setTrack3(track3);
                        found = true;
                        break;
                    }
                } catch (MagDevException ex) {
                }
            }

            if (piccEn) {
                try {
                    String[] info = new String[2]; //第一个参数为帧类型,第二个参数为UID号
                    found = piccReader.detect(info);
                    if (found) {
                        result.setReaderType(EReaderType.PICC);
                        // Per the comment above, slot 1 of info holds the UID, which is stored
                        // after conversion by ByteFormat.hexStringToGbk.
                        String uid = info[1];
                        String piccInfo = ByteFormat.hexStringToGbk(uid);
                        result.setSerialInfo(piccInfo);
                        break;
                    }
                } catch (PiccDevException ex) {
                }
            }
            try {
                // This pause sets the polling rate and the granularity of the timeout and cancel
                // checks.
                TimeUnit.MILLISECONDS.sleep(100);
            } catch (InterruptedException ex) {
                // An interrupted search stops, and the thread keeps its interrupt.
                Thread.currentThread().interrupt();
                return result;
            }
        }
        return result;
    }


    @Override
    public SearchCardRet searchCard(EReaderType rt, long timeout, boolean autoFinish) throws MagDevException, IccDevException, PiccDevException {
        // With autoFinish, every reader is closed after the search, including the one that found
        // the card.
        SearchCardRet ret = searchCard(rt, timeout);
        if (autoFinish) {
            closeAllReaders();
        }
        return ret;
    }

    private void applyOperationResult(SearchCardRet result) throws IccDevException, PiccDevException, MagDevException {
        EReaderType whichReader = result.getReaderType();
        if (null != whichReader && whichReader != EReaderType.DEFAULT) {
            switch (whichReader) {
                case ICC:
                    // set card affair info
                    byte[] sysResp = iccReader.powerOn(ICSlot.SLOT_ICC.getType());
                    result.setSerialInfo(sysResp);

                    // set operation result
                    result.setOperationType(SearchCardRet.EOperationType.OK);
                    break;
                case PICC:
                    // set operation result
                    result.setOperationType(SearchCardRet.EOperationType.OK);
                    break;
                case MAG:
                    // set operation result
                    result.setOperationType(SearchCardRet.EOperationType.OK);
                    break;
                default:
                    break;
            }
        } else { // Timeout or Cancelled...
            // A search that ends with no reader type is reported as CANCEL if stopSearchCard ran,
            // and as TIMEOUT otherwise.
            if (cancelled) { // No reader detected.
                result.setOperationType(SearchCardRet.EOperationType.CANCEL);
            } else {
                result.setOperationType(SearchCardRet.EOperationType.TIMEOUT);
            }
        }

        // Overwrite the operation type
        if (cancelled) {
            result.setOperationType(SearchCardRet.EOperationType.CANCEL);
        }
    }
}
