/*
 * Helpers for terminal code: rebuilding command APDUs in standard form, checking their length,
 * splitting responses into data and status words, building the PAN field of a block, copying
 * assets, saving bitmaps and reading the locale language. apduFormat parses raw bytes into an
 * ApduSendInfo and hands it to apduToStandard, which writes only the fields present.
 */
package com.talveza.hdm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.talveza.hdm.entity.ApduRespInfo;
import com.talveza.hdm.entity.ApduSendInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Utils {
    public enum EPanMode {
        X9_8_WITH_PAN,
        X9_8_NO_PAN,
    }

    /**
     * Returns null for input under 4 bytes or whose length disagrees with its Lc. 00 A4 04 00 02
     * 3F 00 00 has Lc 2 and length 8, one more than 4 + 1 + 2, so its last byte is Le 0, kept as
     * 256.
     */
    public static byte[] apduFormat(byte[] apduIn) {

        if(apduIn == null || apduIn.length < 4) {
            return null;
        }

        ApduSendInfo apduSend = new ApduSendInfo();
        int length = apduIn.length;

        System.arraycopy(apduIn, 0, apduSend.getCommand(), 0, 4);
        if (4 == length) {
            apduSend.setLc(0);
            apduSend.setLe(0);
        } else if (5 == length) {
            apduSend.setLc(0);
            apduSend.setLe(apduIn[4] & 0xFF);
            // An Le byte of 0 means 256 bytes expected.
            if (0 == apduSend.getLe()) {
                apduSend.setLe(256);
            }
        } else {
            // Lc and Le are read unsigned, so 0x80 to 0xFF stand for 128 to 255.
            apduSend.setLc(apduIn[4] & 0xFF);
            if (0 == apduSend.getLc()) {
                // With Lc 0 only the six-byte form is accepted, its last byte being Le: 00 B0 00
                // 00 00 10 gives Le 16 and, since Lc 0 is not written, the result 00 B0 00 00 10.
                if (6 == length) {
                    apduSend.setLe(apduIn[5] & 0xFF);
                    if (0 == apduSend.getLe()) {
                        apduSend.setLe(256);
                    }
                } else {
                    return null;
                }
            } else {
                if (4 + 1 + apduSend.getLc() == length) {
                    System.arraycopy(apduIn, 5, apduSend.getDataIn(), 0, apduSend.getLc());
                    apduSend.setLe(0);
                } else if (4 + 1 + apduSend.getLc() + 1 == length) {
                    System.arraycopy(apduIn, 5, apduSend.getDataIn(), 0, apduSend.getLc());
                    apduSend.setLe(apduIn[4 + 1 + apduSend.getLc()] & 0xFF);
                    if (0 == apduSend.getLe()) {
                        apduSend.setLe(256);
                    }
                } else {
                    return null;
                }
            }
        }

        return apduToStandard(apduSend);
    }

    /**
     * apdu to standard     标准apdu格式：CLA INS P1 P2 Lc Data LE
     *
     * @param apdu
     */
    public static byte[] apduToStandard(ApduSendInfo apdu) {

        // Writes the 4 header bytes, then Lc and its data only when Lc is 1 to 255, then Le only
        // when above 0. Le is cast to a byte, so 256 becomes 0x00. getDataIn must hold at least Lc
        // bytes.
        if (apdu == null) {
            return null;
        }

        int nApduLength = 4 /* command */;

        if ((apdu.getLc() > 0) && (apdu.getLc() <= 255)) {
            nApduLength += (1 /* Lc所占位 */+ apdu.getLc() /* Data */);
        }

        if (apdu.getLe() > 0) {
            nApduLength += (1 /* Le所占位 */);
        }


        int i = 0;
        byte[] apdu01Byte = new byte[nApduLength];
        System.arraycopy(apdu.getCommand(), 0, apdu01Byte, 0, 4);
        i = 4;
        if ((apdu.getLc() > 0) && (apdu.getLc() <= 255)) {
            apdu01Byte[4] = (byte) apdu.getLc();
            System.arraycopy(apdu.getDataIn(), 0, apdu01Byte, 5, apdu.getLc());
            i += (1 + apdu.getLc());
        }
        if (apdu.getLe() > 0) {
            apdu01Byte[i] = (byte) apdu.getLe();
        }
        return apdu01Byte;
    }

    /**
     * Needs a PAN of 13 to 19 characters, else null. With the PAN, the 12 characters before the
     * last follow four zeros: "1234567890123456" gives "0000456789012345".
     */
    public static String getPanBlock(String pan, EPanMode valPanMode) {
        String ret = null;
        if (pan != null && pan.length() >= 13 && pan.length() <= 19) {
            switch (valPanMode) {
                case X9_8_WITH_PAN:
                    ret = "0000" + pan.substring(pan.length() - 13, pan.length() - 1);
                    break;
                case X9_8_NO_PAN:
                    ret = "0000000000000000";
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    /**
     * 把assets中的文件拷贝到指定目录并修改其权限
     *
     * @param context
     * @param fileName assets中的文件名
     * @param path     目标目录
     */
    public static void install(Context context, String fileName, String path) {
        // path is joined to fileName without a separator, so it must end with one. IO errors are
        // printed and swallowed, and chmod is started without waiting for it to finish.
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            File file = new File(path + fileName);
            fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                fos.write(buffer, 0, read);
            }
            Runtime.getRuntime().exec(new String[]{"chmod", "755", path + fileName});
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static final String SD_PATH = "/sdcard/dskqxt/pic/";
    public static final String IN_PATH = "/dskqxt/pic/";

    /**
     * 保存图片为png文件（有SD卡时保存到SD_PATH，否则保存到应用files目录下的IN_PATH）
     *
     * @param bitmap
     * @param name
     * @return 文件绝对路径
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) {
        // Missing folders are created and an existing file is overwritten; null comes back for a
        // null bitmap or on IOException.
        if (bitmap == null) {
            return null;
        }
        File file;

        String savePath;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            savePath = SD_PATH;
        } else {
            // 如果SD卡不存在或无法使用，则将图片保存到应用的files目录下
            savePath = context.getApplicationContext().getFilesDir().getAbsolutePath()
                    + IN_PATH;
        }
        try {
            file = new File(savePath + name + ".png");
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 判断是否为合法的apdu数据
     *
     * @param apdu
     * @return true 合法
     */
    public static boolean isValidApdu(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return false;
        }
        int len = apdu.length;

        // Lc is read as unsigned, as in apduFormat. Any length of 4 or 5 passes without further
        // checks.
        if (len == 4 || len == 5) {
            return true;
        } else {
            int lc = 0xff & apdu[4];
            // After Lc come either Lc data bytes or those plus one Le byte: 00 B0 00 00 00 10 has
            // Lc 0 and length 6, so it passes.
            if (len == lc + 5 || len == lc + 5 + 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当前系统语言是否为中文
     */
    public static boolean isZh() {
        String language = Locale.getDefault().getLanguage();
        // Locale.getLanguage gives "zh" for Chinese locales; EPrintDevException.getErrMsg relies
        // on this to pick its language.
        return language.endsWith("zh");
    }

    /**
     * recv data 格式：数据 + SW1 SW2
     * @param recvData recv data
     * @return
     */
    public static ApduRespInfo recvDataToApduResp(byte[] recvData) {

        // The last two bytes become SW1 and SW2 and the rest the data: 6F 90 00 gives data 6F with
        // status 90 00. Two bytes give empty data, and null or shorter input gives null.
        if(recvData == null || recvData.length < 2) {
            return null;
        }

        ApduRespInfo apduResp = new ApduRespInfo();
        int lenOut = recvData.length - 2;
        apduResp.setLenOut(lenOut);
        byte[] dataIn = new byte[lenOut];
        System.arraycopy(recvData,0,dataIn,0,lenOut);
        apduResp.setDataOut(dataIn);
        apduResp.setSwA(recvData[lenOut]);
        apduResp.setSwB(recvData[lenOut + 1]);

        return apduResp;
    }
}
