/*
 * Pins the helper classes to exact values: bitmap-to-printer-bit conversions, APDU shaping and PAN
 * blocks, bitmap and asset files, hex, BCD, GBK and little-endian conversions, and the
 * serial-parameter and printer-status tables. Small hand-made inputs keep each expected value
 * traceable by hand.
 */
package com.talveza.uranuslite.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.talveza.hdm.entity.ApduRespInfo;
import com.talveza.hdm.entity.ApduSendInfo;
import com.talveza.hdm.utils.ImgBitmapConvertor;
import com.talveza.hdm.utils.SerialPortUtils;
import com.talveza.hdm.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static byte[] b(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    @Test
    public void picturesBecomePrinterBits() {
        Bitmap picture = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        picture.setPixel(0, 0, Color.BLACK);
        picture.setPixel(1, 0, Color.WHITE);
        picture.setPixel(0, 1, Color.WHITE);
        picture.setPixel(1, 1, Color.RED);
        byte[] raw = ImgBitmapConvertor.saveAsMonoBmpRaw(picture, false);
        // One bit per pixel, with rows padded to whole bytes and dark as 1. Row 0 has black at x
        // 0, giving 0x80; row 1 has red at x 1, giving 0x40, so red counts as dark.
        assertArrayEquals(b(0x80, 0x40), raw);
        // The true flag swaps the row order.
        assertArrayEquals(b(0x40, 0x80), ImgBitmapConvertor.saveAsMonoBmpRaw(picture, true));
        byte[] bmp = new ImgBitmapConvertor().pbm4Raw2BmpRaw(raw, 2, 2);
        // Rows are stored bottom-up, each padded to 4 bytes with its bits inverted, so row 1's
        // 0x40 comes first as 0xBF and row 0's 0x80 becomes 0x7F.
        assertArrayEquals(b(0xBF, 0, 0, 0, 0x7F, 0, 0, 0), bmp);
        assertArrayEquals(raw, ImgBitmapConvertor.bmpRaw2Pbm4Raw(bmp, 2, 2));
        // One byte per pixel in row order, with 0 for dark and 1 for light.
        assertArrayEquals(b(0, 1, 1, 0), ImgBitmapConvertor.convertArgbToMono(picture, false));
        assertNull(ImgBitmapConvertor.convertArgbToMono(null, false));

        Bitmap tall = Bitmap.createBitmap(8, 450, Bitmap.Config.ARGB_8888);
        int[] heights = ImgBitmapConvertor.bitmapSplit(tall).stream().mapToInt(Bitmap::getHeight).toArray();
        // The default band is 200 rows high, and the last band keeps the rest: 450 = 200 + 200 +
        // 50.
        assertArrayEquals(new int[]{200, 200, 50}, heights);
        heights = ImgBitmapConvertor.bitmapSplit(tall, 150).stream().mapToInt(Bitmap::getHeight).toArray();
        assertArrayEquals(new int[]{150, 150, 150}, heights);

        // Scaled to width 384 with the aspect ratio kept: 768×100 halves to 384×50.
        Bitmap zoomed = ImgBitmapConvertor.zoomImg(Bitmap.createBitmap(768, 100, Bitmap.Config.ARGB_8888), 384);
        assertEquals(384, zoomed.getWidth());
        assertEquals(50, zoomed.getHeight());
        byte[] png = ImgBitmapConvertor.bitmapToArrays(picture);
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(1, 1));
        assertNull(ImgBitmapConvertor.bitmapToArrays(null));
    }

    @Test
    public void apduFormsAndPanBlocks() {
        assertArrayEquals(b(0, 0xB0, 0, 0), Utils.apduFormat(b(0, 0xB0, 0, 0)));
        // Commands of 4 and 5 bytes pass unchanged. Six bytes with Lc 0 and one trailing byte
        // shrink to 5, and Lc 2 with its data and an Le stays whole.
        assertArrayEquals(b(0, 0xB0, 0, 0, 0), Utils.apduFormat(b(0, 0xB0, 0, 0, 0)));
        assertArrayEquals(b(0, 0xB0, 0, 0, 0), Utils.apduFormat(b(0, 0xB0, 0, 0, 0, 0)));
        assertArrayEquals(b(0, 0xD6, 0, 0, 2, 7, 8, 0x20), Utils.apduFormat(b(0, 0xD6, 0, 0, 2, 7, 8, 0x20)));
        // Returns null when too many bytes follow Lc 0, when Lc asks for more data than follows,
        // or when there are fewer than 4 bytes.
        assertNull(Utils.apduFormat(b(0, 0xB0, 0, 0, 0, 1, 2)));
        assertNull(Utils.apduFormat(b(0, 0xD6, 0, 0, 3, 7, 8)));
        assertNull(Utils.apduFormat(b(0, 0xB0, 0)));
        assertTrue(Utils.isValidApdu(b(0, 0xD6, 0, 0, 2, 7, 8)));
        assertFalse(Utils.isValidApdu(b(0, 0xD6, 0, 0, 2, 7)));

        ApduSendInfo send = new ApduSendInfo();
        send.setCommand(b(0x80, 0xCA, 0x9F, 0x17));
        send.setLe(256);
        // With no data, only Le is added, and Le 256 goes out as 0.
        assertArrayEquals(b(0x80, 0xCA, 0x9F, 0x17, 0), Utils.apduToStandard(send));
        ApduRespInfo resp = Utils.recvDataToApduResp(b(0x6A, 0x82));
        assertEquals(0, resp.getLenOut());
        assertEquals((byte) 0x6A, resp.getSwA());
        assertNull(Utils.recvDataToApduResp(b(0x90)));

        // Drops the PAN's last digit, takes the 12 digits before it (202000000000) and puts 0000
        // in front. A 12-digit PAN gives null.
        assertEquals("0000202000000000", Utils.getPanBlock("6222020000000001", Utils.EPanMode.X9_8_WITH_PAN));
        assertEquals("0000000000000000", Utils.getPanBlock("6222020000000001", Utils.EPanMode.X9_8_NO_PAN));
        assertNull(Utils.getPanBlock("622202000000", Utils.EPanMode.X9_8_WITH_PAN));
    }

    @Test
    public void filesFromBitmapsAndAssets() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap picture = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        String path = Utils.saveBitmap(context, picture, "receipt");
        // A null bitmap gives a null path instead of a file.
        assertEquals(new File(context.getFilesDir(), "dskqxt/pic/receipt.png").getAbsolutePath(), path);
        byte[] png = Files.readAllBytes(new File(path).toPath());
        assertEquals(Color.BLUE, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(2, 2));
        assertNull(Utils.saveBitmap(context, null, "none"));

        File folder = new File(context.getCacheDir(), "lib/");
        assertTrue(new File(folder, "images").mkdirs());
        // The asset is copied to the same relative path under the folder, whose images subfolder
        // was created just before.
        Utils.install(context, "images/clock_font.png", folder.getPath() + "/");
        try (InputStream asset = context.getAssets().open("images/clock_font.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(new File(folder, "images/clock_font.png").toPath()));
        }
        // chmod runs in its own process: wait until it has made the file executable.
        java.nio.file.Path installed = new File(folder, "images/clock_font.png").toPath();
        // Polls every 20 ms for up to 100 tries, about 2 s.
        for (int i = 0; i < 100 && !Files.getPosixFilePermissions(installed).contains(PosixFilePermission.OWNER_EXECUTE); i++) {
            Thread.sleep(20);
        }
        assertTrue(Files.getPosixFilePermissions(installed).contains(PosixFilePermission.OTHERS_EXECUTE));
        assertFalse(Files.getPosixFilePermissions(installed).contains(PosixFilePermission.OTHERS_WRITE));
    }

    @Test
    public void byteFormats() {
        byte[] bytes = b(0x01, 0xAB, 0x00, 0xFF);
        assertEquals("01AB00FF", ByteFormat.bytesToHex(bytes));
        assertEquals("01AB00FF", ByteFormat.bytesToHexString(bytes));
        assertEquals("AB00", ByteFormat.bytesToHexRange(bytes, 1, 2));
        // A range that runs past the end (3 + 2 > 4) gives an empty string, and bytesRangeToHex
        // uses lower case.
        assertEquals("", ByteFormat.bytesToHexRange(bytes, 3, 2));
        assertEquals("ab00", ByteFormat.bytesRangeToHex(bytes, 1, 2));
        assertEquals("", ByteFormat.bytesToHex(null));

        byte[] gbk = ByteFormat.stringToGbkBytes("金额12");
        // The GBK bytes end with a zero byte, which removeZeroBytes strips and indexOfNull finds.
        assertEquals(0, gbk[gbk.length - 1]);
        assertEquals("金额12", ByteFormat.hexStringToGbk(ByteFormat.bytesToHex(ByteFormat.removeZeroBytes(gbk))));
        assertNull(ByteFormat.hexStringToGbk(null));
        assertNull(ByteFormat.removeZeroBytes(new byte[3]));
        assertEquals(ByteFormat.indexOfNull(gbk), gbk.length - 1);

        assertArrayEquals(b(0x12, 0x34, 0x05), ByteFormat.hexToBcd("123405"));
        // An odd digit count gets a leading 0, so "123" becomes 0x01 0x23, and bcdToStr prints
        // upper case.
        assertArrayEquals(b(0x01, 0x23), ByteFormat.hexToBcd("123"));
        assertEquals("0A1F", ByteFormat.bcdToStr(ByteFormat.hexToBcd("a1f")));
        assertArrayEquals(b(0x01, 0x00), ByteFormat.intToBcd(256));

        assertEquals(0x01020304, ByteFormat.littleEndianToInt("04030201"));
        assertArrayEquals(b(4, 3, 2, 1), ByteFormat.intToLittleEndianBytes(0x01020304));
        // The length is read from little-endian bytes: 2 keeps two bytes, while 300 is more than
        // the array holds and keeps all three.
        assertArrayEquals(b(9, 8), ByteFormat.copyByLength(b(9, 8, 7), ByteFormat.intToLittleEndianBytes(2)));
        assertArrayEquals(b(9, 8, 7), ByteFormat.copyByLength(b(9, 8, 7), ByteFormat.intToLittleEndianBytes(300)));

        assertEquals("00012", ByteFormat.padLeft("12", 5));
        assertEquals("123456", ByteFormat.padLeft("123456", 5));
        assertTrue(ByteFormat.isMobileNumber("13800138000"));
        assertFalse(ByteFormat.isMobileNumber("23800138000"));
    }

    @Test
    public void serialParametersAndPrinterLevels() {
        // Takes four fields: a numeric rate, parity, data bits and stop bits. Nine data bits,
        // three stop bits, a missing field or a non-numeric rate all fail.
        assertTrue(SerialPortUtils.isParamCorrect(new String[]{"115200", "N", "8", "1"}));
        assertFalse(SerialPortUtils.isParamCorrect(new String[]{"115200", "N", "9", "1"}));
        assertFalse(SerialPortUtils.isParamCorrect(new String[]{"115200", "N", "8", "3"}));
        assertFalse(SerialPortUtils.isParamCorrect(new String[]{"115200", "N", "8"}));
        assertFalse(SerialPortUtils.isParamCorrect(new String[]{"fast", "N", "8", "1"}));

        // Each pair is a status and its expected level; -4003 comes back unchanged.
        int[][] levels = {{0, 1}, {129, 1}, {130, 2}, {-7001, 2}, {-4002, 3}, {131, 3}, {-4005, 4}, {132, 4}, {-4003, -4003}};
        for (int[] level : levels) {
            assertEquals("status " + level[0], level[1], StatusMapper.toErrorLevel(level[0]));
        }
    }
}
