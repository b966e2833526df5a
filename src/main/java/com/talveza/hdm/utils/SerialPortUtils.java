/*
 * Checks serial port settings given as strings: a baud rate from a fixed list, a parity letter, 5
 * to 8 data bits and 1 or 2 stop bits.
 */
package com.talveza.hdm.utils;

public class SerialPortUtils {
    /**
     * Public and mutable; isBaudrateCorrect matches against whatever the array holds at call time.
     */
    public static int[] mBaudrateArr = {9600, 1152000, 50, 75, 110, 134, 150, 200, 300, 600, 1200, 1800, 2400, 4800, 19200, 38400, 57600, 115200, 230400, 460800, 500000, 576000, 921600, 1000000, 1500000, 2000000, 2500000, 3000000, 3500000, 4000000};

    public static boolean contains(int[] arr, int targetValue) {
        for (int s : arr) {
            if (s == targetValue) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBaudrateCorrect(int baudrate) {
        return contains(mBaudrateArr, baudrate);
    }

    /**
     * Reads baud, parity, data bits and stop bits from indexes 0 to 3 and stops at the first
     * failed check; a null or short array or a non-numeric entry is caught and gives false.
     * {"115200", "n", "8", "1"} passes.
     */
    public static boolean isParamCorrect(String[] values) {
        boolean ret = false;
        try {
            ret = isBaudrateCorrect(Integer.parseInt(values[0]))// 波特率
                    && isParityCorrect(values[1]) // 校验位
                    && isDataBitsCorrect(Integer.parseInt(values[2])) //数据位
                    && isStopBitsCorrect(Integer.parseInt(values[3])); // 停止位
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public static boolean isParityCorrect(String parity) {
        return "e".equalsIgnoreCase(parity) || "n".equalsIgnoreCase(parity) || "o".equalsIgnoreCase(parity) || "s".equalsIgnoreCase(parity);
    }

    public static boolean isDataBitsCorrect(int dataBit) {
        return dataBit <= 8 && dataBit >= 5;
    }

    public static boolean isStopBitsCorrect(int stopBit) {
        return stopBit == 1 || stopBit == 2;
    }

}
