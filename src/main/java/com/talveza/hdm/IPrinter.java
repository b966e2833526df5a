/*
 * Declares printer control: init, speed and status queries, text, bitmap and paper-step output,
 * and closing. start takes an IPrinterListener that reports completion by onSucc or failure by
 * onError with an integer code, and start itself returns an int.
 */
package com.talveza.hdm;

import android.graphics.Bitmap;

import com.talveza.hdm.entity.EPrnSpeed;
import com.talveza.hdm.exceptions.PrinterDevException;

/**
 * 热升华和点阵通用
 */
public interface IPrinter {

    public static interface IPrinterListener {
        /**
         * 打印成功
         */
        public void onSucc();

        /**
         * 打印失败
         */
        public void onError(int errcode);
    }

    public void init() throws PrinterDevException;

    public int getStatus() throws PrinterDevException;

    /**
     * The listener receives the outcome; the int return is separate from those callbacks.
     */
    public int start(IPrinterListener listener) throws PrinterDevException;

    /**
     * 设置打印速度
     *
     * @param printSpeed 速度
     */
    public void setPrnSpeed(EPrnSpeed printSpeed) throws PrinterDevException;

    public void step(int pixel) throws PrinterDevException;

    public void closePrint() throws PrinterDevException;

    public void printStr(String str, int gray, String fontName, boolean isBold) throws PrinterDevException;

    public void printStr(String str) throws PrinterDevException;

    public void printBitmap(Bitmap bitmap) throws PrinterDevException;
}
