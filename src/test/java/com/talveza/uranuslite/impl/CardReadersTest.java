/*
 * Exercises the card-reader side of the HDM against the terminal's reader devices, fetched from
 * POSTerminal by name. Tests drive those devices through swipe, insert and tap. The tests call
 * IMag, IIcc, IPicc and ICardReaderHelper, then check both the returned values and what the
 * devices saw, such as the last APDU a card received or whether a reader is still open. Every card
 * here answers in a fixed way, so each expected reply can be worked out from the command.
 */
package com.talveza.uranuslite.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cloudpos.POSTerminal;
import com.cloudpos.card.CPUCard;
import com.cloudpos.card.MifareCard;
import com.cloudpos.msr.MSRDevice;
import com.cloudpos.rfcardreader.RFCardReaderDevice;
import com.cloudpos.smartcardreader.SmartCardReaderDevice;
import com.talveza.hdm.ICardReaderHelper;
import com.talveza.hdm.IHDM;
import com.talveza.hdm.IIcc;
import com.talveza.hdm.IMag;
import com.talveza.hdm.IPicc;
import com.talveza.hdm.entity.ApduRespInfo;
import com.talveza.hdm.entity.ApduSendInfo;
import com.talveza.hdm.entity.EDetectMode;
import com.talveza.hdm.entity.EM1KeyType;
import com.talveza.hdm.entity.EPiccType;
import com.talveza.hdm.entity.EReaderType;
import com.talveza.hdm.entity.SearchCardRet;
import com.talveza.hdm.entity.TrackData;
import com.talveza.hdm.exceptions.EIccDevException;
import com.talveza.hdm.exceptions.EPiccDevException;
import com.talveza.hdm.exceptions.IccDevException;
import com.talveza.hdm.exceptions.PiccDevException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CardReadersTest {
    private static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
    private static final byte[] ATS = {0x05, 0x78, (byte) 0x80, 0x70, 0x02};
    private static final byte[] KEY_A = {1, 2, 3, 4, 5, 6};
    private static final byte[] KEY_B = {6, 5, 4, 3, 2, 1};

    private IHDM hdm;
    private POSTerminal terminal;
    /**
     * Set by the card each time it answers, so a test can compare the exact bytes the reader layer
     * sent with the bytes that went in.
     */
    private byte[] lastApdu;

    @Before
    public void setUp() {
        hdm = TestHdm.start();
        terminal = POSTerminal.getInstance(RuntimeEnvironment.getApplication());
    }

    /** A card that answers each command with its data reversed and 90 00. */
    private CPUCard card(byte[] answer) {
        // Worked example: the command {0, A4, 4, 0} gets back {0, 4, A4, 0, 90, 00}, which is two
        // bytes longer than the command.
        return new CPUCard(answer, apdu -> {
            lastApdu = apdu;
            byte[] reply = new byte[apdu.length + 2];
            for (int i = 0; i < apdu.length; i++) {
                reply[i] = apdu[apdu.length - 1 - i];
            }
            reply[apdu.length] = (byte) 0x90;
            return reply;
        });
    }

    private MSRDevice msr() {
        return (MSRDevice) terminal.getDevice("cloudpos.device.msr");
    }

    private SmartCardReaderDevice slot0() {
        return (SmartCardReaderDevice) terminal.getDevice("cloudpos.device.smartcardreader");
    }

    private RFCardReaderDevice rf() {
        return (RFCardReaderDevice) terminal.getDevice("cloudpos.device.rfcardreader");
    }

    private static byte[] track(String raw, int lrc) {
        // Returns the ASCII track text followed by a single LRC byte.
        byte[] bytes = Arrays.copyOf(raw.getBytes(StandardCharsets.US_ASCII), raw.length() + 1);
        bytes[raw.length()] = (byte) lrc;
        return bytes;
    }

    private void swipe() {
        msr().swipe(track("%B6222020000000001^ZHANG/SAN^2512101?", 0x21),
                track(";6222020000000001=2512101?", 0x3A), null);
    }

    @Test
    public void magReadsTheSwipedTracks() throws Exception {
        IMag mag = hdm.getMag();
        mag.open();
        mag.setIsCheckLrc(true);
        assertTrue(msr().isCheckLrc());
        // Nothing has been swiped yet, so read returns null.
        assertNull(mag.read());

        swipe();
        TrackData data = mag.read(1000);
        // The start and end sentinels are stripped from the text, and the LRC bytes come back
        // separately as 0x21 and 0x3A. The null track 3 reads as an empty string.
        assertEquals("B6222020000000001^ZHANG/SAN^2512101", data.getTrack1());
        assertEquals("6222020000000001=2512101", data.getTrack2());
        assertEquals("", data.getTrack3());
        assertEquals(0x21, data.getLrc1());
        assertEquals(0x3A, data.getLrc2());
        // The result code is 3 when tracks 1 and 2 are present and track 3 is empty.
        assertEquals(3, data.getResultCode());

        swipe();
        // reset drops the swipe that is still pending, so the next read finds nothing.
        mag.reset();
        assertNull(mag.read());
        mag.close();
        assertFalse(msr().isOpen());
    }

    @Test
    public void iccTalksToTheInsertedCard() throws Exception {
        IIcc icc = hdm.getIcc();
        slot0().insert(card(ATR));
        icc.open((byte) 0);
        assertTrue(icc.detect((byte) 0));
        assertArrayEquals(ATR, icc.powerOn((byte) 0));
        assertArrayEquals(new byte[]{0, 4, (byte) 0xA4, 0, (byte) 0x90, 0},
                icc.isoCommand((byte) 0, new byte[]{0, (byte) 0xA4, 4, 0}));

        ApduSendInfo send = new ApduSendInfo();
        send.setCommand(new byte[]{0, (byte) 0xB2, 1, 0x0C});
        send.setLc(2);
        send.setDataIn(new byte[]{0x11, 0x22});
        send.setLe(0x10);
        // The APDU is built from the command, Lc, the data and Le: 4 + 1 + 2 + 1 = 8 bytes, as
        // lastApdu shows. The 10-byte reply splits into 8 data bytes plus 90 00, which go to swA
        // and swB.
        ApduRespInfo resp = icc.isoCommandByApdu((byte) 0, send);
        assertArrayEquals(new byte[]{0, (byte) 0xB2, 1, 0x0C, 2, 0x11, 0x22, 0x10}, lastApdu);
        assertEquals(8, resp.getLenOut());
        assertEquals((byte) 0x90, resp.getSwA());
        assertEquals(0, resp.getSwB());
        icc.close((byte) 0);
        assertFalse(slot0().isOpen());
    }

    @Test
    public void piccTalksToATappedCpuCard() throws Exception {
        IPicc picc = hdm.getPicc(EPiccType.INTERNAL);
        rf().tap(card(ATS));
        picc.powerOn(EDetectMode.CARD_AB);
        String[] info = new String[2];
        // detect fills info[0] with the card kind and info[1] with the ATS in upper-case hex.
        assertTrue(picc.detect(info));
        assertEquals("CPUCARD", info[0]);
        assertEquals("05788070 02".replace(" ", ""), info[1]);
        assertArrayEquals(new byte[]{0x10, 0, 0, (byte) 0x84, 0, (byte) 0x90, 0},
                picc.isoCommand((byte) 0, new byte[]{0, (byte) 0x84, 0, 0, 0x10}));
        ApduSendInfo send = new ApduSendInfo();
        send.setCommand(new byte[]{0, (byte) 0xCA, (byte) 0x9F, 0x36});
        // With no Lc, data or Le set, only the four command bytes go out, and the six-byte reply
        // leaves lenOut at 4.
        assertEquals(4, picc.isoCommandByApdu((byte) 0, send).getLenOut());
        // After remove, commands fail with the no-such-card code. The card is still on the reader,
        // so a new detect succeeds and a 4-byte command gets a 6-byte reply.
        picc.remove(null, (byte) 0);
        try {
            picc.isoCommand((byte) 0, new byte[]{0, (byte) 0x84, 0, 0});
            fail();
        } catch (PiccDevException e) {
            assertEquals(EPiccDevException.PICC_ERR_NO_SUCH_CARD.getErrCodeFromBasement(), e.getErrCode());
        }
        assertTrue(picc.detect());
        assertEquals(6, picc.isoCommand((byte) 0, new byte[]{0, (byte) 0x84, 0, 0}).length);
        picc.close();
        assertFalse(rf().isOpen());
    }

    @Test
    public void piccReadsAndWritesAMifareCard() throws Exception {
        IPicc picc = hdm.getPicc(EPiccType.INTERNAL);
        byte[] uid = {0x1A, 0x2B, 0x3C, 0x4D};
        rf().tap(new MifareCard(uid, new byte[][]{KEY_A, KEY_A}, new byte[][]{KEY_B, KEY_B}));
        String[] info = new String[2];
        assertTrue(picc.detect(info));
        assertEquals("M1CARD", info[0]);
        assertArrayEquals(uid, picc.getCardUID());
        // Block 5 is written after key A authentication and reads back the same after both key A
        // and key B authentication.
        picc.m1Auth(EM1KeyType.TYPE_A, (byte) 5, KEY_A, uid);
        byte[] block = "0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII);
        picc.m1Write((byte) 5, block);
        assertArrayEquals(block, picc.m1Read((byte) 5));
        picc.m1Auth(EM1KeyType.TYPE_B, (byte) 5, KEY_B, uid);
        assertArrayEquals(block, picc.m1Read((byte) 5));
        // After halt, the next m1Read fails with the no-such-card code.
        assertTrue(picc.halt());
        try {
            picc.m1Read((byte) 5);
            fail();
        } catch (PiccDevException e) {
            assertEquals(EPiccDevException.PICC_ERR_NO_SUCH_CARD.getErrCodeFromBasement(), e.getErrCode());
        }
    }

    @Test
    public void searchReportsTheReaderThatFoundACard() throws Exception {
        ICardReaderHelper helper = hdm.getCardReaderHelper();

        slot0().insert(card(ATR));
        // Asks all three readers but reports only the one that found the card, ICC, with the ATR
        // placed in serialInfo.
        SearchCardRet ret = helper.searchCard(EReaderType.MAG_ICC_PICC, 2000);
        assertEquals(EReaderType.ICC, ret.getReaderType());
        assertEquals(SearchCardRet.EOperationType.OK, ret.getOperationType());
        assertArrayEquals(ATR, ret.getSerialInfo());
        assertTrue(helper.isCardExists());
        // closeUnuseReader closes the readers that found nothing and keeps the slot open;
        // closeUsingReader then closes the slot.
        helper.closeUnuseReader();
        assertFalse(rf().isOpen());
        assertFalse(msr().isOpen());
        helper.closeUsingReader();
        assertFalse(slot0().isOpen());
        slot0().remove();

        swipe();
        // With the third argument set to true, the magnetic reader is already closed by the time
        // searchCard returns.
        ret = helper.searchCard(EReaderType.MAG_PICC, 2000, true);
        assertEquals(EReaderType.MAG, ret.getReaderType());
        assertEquals("6222020000000001=2512101", ret.getTrack2());
        assertFalse(msr().isOpen());

        slot0().insert(card(ATR));
        assertEquals(EReaderType.ICC, helper.searchCard(EReaderType.ICC, -1).getReaderType());
        helper.closeUsingReader();
        slot0().remove();

        rf().tap(card(ATS));
        ret = helper.searchCard(EReaderType.PICC, 2000);
        assertEquals(EReaderType.PICC, ret.getReaderType());
        assertEquals(SearchCardRet.EOperationType.OK, ret.getOperationType());
        // The contactless result arrives as text: the ATS hex string turned into a GBK string.
        assertEquals(ByteFormat.hexStringToGbk("0578807002"), ret.getPiccSerialInfo());
        helper.closeUsingReader();
        rf().remove();
        assertFalse(helper.isCardExists());

        // With no card on any reader, the search returns TIMEOUT.
        ret = helper.searchCard(EReaderType.MAG_ICC, 300);
        assertEquals(SearchCardRet.EOperationType.TIMEOUT, ret.getOperationType());

        // Another thread calls stopSearchCard while searchCard blocks. The search must end with
        // CANCEL well before its 10 s limit and leave all three readers closed.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            helper.stopSearchCard();
        }).start();
        long start = System.currentTimeMillis();
        ret = helper.searchCard(EReaderType.MAG_ICC_PICC, 10000);
        assertEquals(SearchCardRet.EOperationType.CANCEL, ret.getOperationType());
        assertTrue(System.currentTimeMillis() - start < 5000);
        assertFalse(msr().isOpen() || slot0().isOpen() || rf().isOpen());
    }

    @Test
    public void cardCommandsRefuseWhatTheyCannotSend() throws Exception {
        IIcc icc = hdm.getIcc();
        IPicc picc = hdm.getPicc(EPiccType.INTERNAL);
        // Lc says 5 data bytes follow but only one does, so both readers reject the command with
        // their data-length code, with no card present and no reader opened.
        byte[] notAnApdu = {0, (byte) 0xA4, 4, 0, 5, 1};
        try {
            icc.isoCommand((byte) 0, notAnApdu);
            fail();
        } catch (IccDevException e) {
            assertEquals(EIccDevException.ICC_ERR_DATA_LEN.getErrCodeFromBasement(), e.getErrCode());
        }
        try {
            picc.isoCommand((byte) 0, notAnApdu);
            fail();
        } catch (PiccDevException e) {
            assertEquals(EPiccDevException.PICC_ERR_DATA_LEN.getErrCodeFromBasement(), e.getErrCode());
        }
        try {
            // With no card inserted, powerOn fails with the insert error code.
            icc.powerOn((byte) 0);
            fail();
        } catch (IccDevException e) {
            assertEquals(EIccDevException.IC_ERROR_INSERT.getErrCodeFromBasement(), e.getErrCode());
        }

        rf().tap(card(ATS));
        assertTrue(picc.detect());
        try {
            // A CPU card passes detect, but a Mifare block read reports no such card.
            picc.m1Read((byte) 1);
            fail();
        } catch (PiccDevException e) {
            assertEquals(EPiccDevException.PICC_ERR_NO_SUCH_CARD.getErrCodeFromBasement(), e.getErrCode());
        }

        rf().tap(new MifareCard(new byte[4], new byte[][]{KEY_A}));
        assertTrue(picc.detect());
        try {
            // This key differs from the card's only A key, so authentication fails and the read
            // that follows is refused too.
            picc.m1Auth(EM1KeyType.TYPE_A, (byte) 1, new byte[6], null);
            fail();
        } catch (PiccDevException expected) {
        }
        try {
            picc.m1Read((byte) 1);
            fail();
        } catch (PiccDevException expected) {
        }
    }

    @Test
    public void lcAndLeFrom0x80AreSentWhole() throws Exception {
        IIcc icc = hdm.getIcc();
        slot0().insert(card(ATR));
        assertTrue(icc.detect((byte) 0));
        icc.powerOn((byte) 0);

        // As a Java byte, Lc 0x80 is -128. The APDU is 5 + 128 + 1 = 134 bytes, must reach the
        // card unchanged, and gets a 136-byte reply.
        byte[] apdu = new byte[5 + 0x80 + 1];
        apdu[1] = (byte) 0xD6;
        apdu[4] = (byte) 0x80;
        apdu[5] = 0x7E;
        apdu[apdu.length - 1] = (byte) 0x90;
        byte[] reply = icc.isoCommand((byte) 0, apdu);
        assertArrayEquals(apdu, lastApdu);
        assertEquals(apdu.length + 2, reply.length);

        // Le 0xFF, which is -1 as a byte, also passes through unchanged.
        byte[] readAll = {0, (byte) 0xB0, 0, 0, (byte) 0xFF};
        icc.isoCommand((byte) 0, readAll);
        assertArrayEquals(readAll, lastApdu);
        icc.close((byte) 0);
        slot0().remove();
    }
}
