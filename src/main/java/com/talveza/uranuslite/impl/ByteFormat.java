package com.talveza.uranuslite.impl;

import com.talveza.hdm.utils.AppLog;

import java.math.BigInteger;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteFormat {
    /**
     * byte数组转为16进制字符串
     *
     * @param src
     * @return
     */
    public static String bytesToHex(byte[] src) {
        return src == null ? "" : bytesToHexRange(src, 0, src.length);
    }

    // 16进制转GBK
    public static String hexStringToGbk(String hexString) {
        String gbk = null;
        if (hexString != null && !hexString.equals("")) {
            hexString = hexString.replace(" ", "");
            gbk = hexString;
            byte[] baKeyword = new byte[hexString.length() / 2];
            for (int i = 0; i < baKeyword.length; i++) {
                int index = i * 2;
                try {
                    baKeyword[i] = (byte) (Integer.parseInt(hexString.substring(index, index + 2), 16) & 0xff);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Not hex: the input comes back as it is, as when it can't be decoded below.
                    return gbk;
                }
            }
            try {
                gbk = new String(baKeyword, "gbk");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return gbk;
    }

    /**
     * 判断字符串是否是手机号
     *
     * @param input
     * @return
     */
    public static boolean isMobileNumber(String input) {
        String rgx = "^1\\d{10}$";
        if (input.matches(rgx)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取字节数组中的字符0的索引，没有时返回数组长度
     *
     * @param data
     * @return
     */
    public static int indexOfNull(byte[] data) {
        int result = 0;
        if (data == null || data.length == 0) {
            return result;
        }

        for (result = 0; result < data.length; ++result) {
            if (data[result] == '\u0000') {
                break;
            }
        }
        return result;
    }

    /**
     * @param str
     * @return byte[] bytLength 数组
     * 描述 将 String 字符串 转换成byte[]数组
     */
    public static byte[] stringToGbkBytes(String str) {
        byte[] bytLength = null;
        try {
            byte[] byt = str.getBytes("GBK");
            byte[] newByte = new byte[byt.length + 1];
            System.arraycopy(byt, 0, newByte, 0, byt.length);
            bytLength = newByte;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytLength;
    }

    /**
     * byte数组指定位转为16进制字符串
     *
     * @param input
     * @param offset
     * @param size
     * @return
     */
    public static String bytesToHexRange(byte[] input, int offset, int size) {
        String hexstr = "";
        if (input == null || input.length < offset + size) {
            return hexstr;
        } else {
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < size; ++i) {
                hex.append(byteToHex(input[offset + i]));
            }
            hexstr = hex.toString();
        }
        return hexstr;
    }

    /**
     * 转成普通的16进制字符串
     *
     * @param bts
     * @return
     */
    public static String bytesToHexString(byte[] bts) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bts) {
            sb.append(byteToHexUpper(b));
        }
        return sb.toString();
    }

    /**
     * 16进制转为BCD码值的字节数组
     *
     * @param s
     * @return
     */
    public static byte[] hexToBcd(String s) throws IllegalArgumentException {
        byte[] D_str = null;
        if (s == null) {
            throw new IllegalArgumentException("strToBcd input arg is null");
        } else {
            int tempLen = s.length();
            if (tempLen % 2 != 0) {
                s = "0" + s;
                ++tempLen;
            }

            byte[] AbcdBytes = new byte[tempLen];
            D_str = new byte[tempLen >= 2 ? tempLen / 2 : tempLen];
            byte[] AstrBytes = s.getBytes();

            for (int i = 0; i < s.length() / 2; ++i) {
                if (AstrBytes[2 * i] >= 97 && AstrBytes[2 * i] <= 122) {
                    AbcdBytes[2 * i] = (byte) (AstrBytes[2 * i] - 97 + 10);
                } else if (AstrBytes[2 * i] >= 65 && AstrBytes[2 * i] <= 90) {
                    AbcdBytes[2 * i] = (byte) (AstrBytes[2 * i] - 65 + 10);
                } else {
                    AbcdBytes[2 * i] = (byte) (AstrBytes[2 * i] - 48);
                }

                if (AstrBytes[2 * i + 1] >= 97 && AstrBytes[2 * i + 1] <= 122) {
                    AbcdBytes[2 * i + 1] = (byte) (AstrBytes[2 * i + 1] - 97 + 10);
                } else if (AstrBytes[2 * i + 1] >= 65 && AstrBytes[2 * i + 1] <= 90) {
                    AbcdBytes[2 * i + 1] = (byte) (AstrBytes[2 * i + 1] - 65 + 10);
                } else {
                    AbcdBytes[2 * i + 1] = (byte) (AstrBytes[2 * i + 1] - 48);
                }

                D_str[i] = (byte) ((AbcdBytes[2 * i] << 4) + AbcdBytes[2 * i + 1]);
            }

            return D_str;
        }
    }

    /**
     * byte转两位大写16进制字符串
     *
     * @param b
     * @return
     */
    public static String byteToHex(Byte b) {
        return String.format("%02x", b).toUpperCase();
    }

    public static byte[] intToBcd(int value) {
        String str = Integer.toHexString(value).toUpperCase();
        return hexToBcd(str);
    }

    /**
     * 去掉一个byte[]中的0x00
     *
     * @param input
     * @return
     */
    public static byte[] removeZeroBytes(byte[] input) {
        if (input == null) {
            return null;
        }
        ByteBuffer bb = ByteBuffer.allocate(input.length);
        for (int i = 0; i < input.length; ++i) {
            if (input[i] != 0) {
                bb.put(input[i]);
            }
        }

        if (bb.position() == 0) {
            return null;
        } else {
            byte[] originbytes = new byte[bb.position()];
            int enoughsize = bb.position();
            ((Buffer) bb).flip();
            bb.get(originbytes, 0, enoughsize);
            return originbytes;
        }
    }


    public static String padLeft(String s, int len) {
        int sl = s.length();
        StringBuffer s1 = new StringBuffer();
        if (sl < len) {
            int start;
            for (start = sl; start < len; start = sl + s1.length()) {
                s1.append("0", 0, 1);
            }
        }
        s1.append(s);

        return s1.toString();
    }

    public static String bcdToStr(byte[] bcd) throws IllegalArgumentException {
        if (bcd == null) {
            throw new IllegalArgumentException("bcdToStr input arg is null");
        } else {
            char[] sb_tem = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            StringBuilder sb = new StringBuilder(bcd.length * 2);

            for (int i = 0; i < bcd.length; ++i) {
                sb.append(sb_tem[(bcd[i] & 240) >>> 4]);
                sb.append(sb_tem[bcd[i] & 15]);
            }

            return sb.toString();
        }
    }

    /**
     * 将byte[]从0开始截长度为length个字节
     *
     * @param data
     * @param length
     * @return
     */
    public static byte[] copyByLength(byte[] data, byte[] length) {
        try {
            String sLen = ByteFormat.bytesToHexString(length);

            int dataLength = littleEndianToInt(sLen);

            AppLog.d("arrayCopy", "dataLength: " + dataLength);

            if (dataLength > data.length) {
                //如果数据长度比输入数组的总长度长，则按输入数组的总长度来。这句话也防止数据越界
                dataLength = data.length;
            }

            byte[] newData = new byte[dataLength];

            System.arraycopy(data, 0, newData, 0, newData.length);

            AppLog.e("arrayCopy", "dataOutLen: " + newData.length + " ,dataOut: " + ByteFormat.bytesToHexString(newData));

            return newData;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 转成普通的16进制字符串
     *
     * @param b 字节数组
     * @return string 16 进制字符串
     * @throws IllegalArgumentException b为null时
     */
    public static String bytesRangeToHex(final byte[] b, final int off, final int size) throws IllegalArgumentException {
        if (b == null) {
            throw new IllegalArgumentException("bcdToStr input arg is null");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            final int idx = i + off;
            sb.append(Integer.toHexString((b[idx] & 0xF0) >> 4));
            sb.append(Integer.toHexString(b[idx] & 0x0F));
        }
        return sb.toString();
    }

    /**
     * 低字节在前，高字节在后
     *
     * @param hexLength 十六进制的长度值：04030201
     * @return
     */
    public static int littleEndianToInt(String hexLength) {
        String str1 = hexLength.substring(6, 8);
        String str2 = hexLength.substring(4, 6);
        String str3 = hexLength.substring(2, 4);
        String str4 = hexLength.substring(0, 2);

        BigInteger bigInteger = new BigInteger(str1 + str2 + str3 + str4, 16);

        return bigInteger.intValue();
    }

    /**
     * 将int转换为低字节在前、高字节在后的byte数组
     * b 长度 为 4个byte
     *
     * @param n int
     * @return
     */
    public static byte[] intToLittleEndianBytes(int n) {
        byte[] b = new byte[4];
        int n1;
        for (int i = 0; i < 4; i++) {
            n1 = n & 0xFF;
            b[i] = (byte) n1;
            n = n >> 8;
        }
        return b;
    }

    /**
     * 字节转十六进制
     *
     * @param b 需要进行转换的byte字节
     * @return 转换后的Hex字符串
     */
    public static String byteToHexUpper(Byte b) {
        return String.format("%02x", b).toUpperCase();
    }
}
