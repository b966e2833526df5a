/*
 * Declares a UI-bound scanner: open with a screen Context, start with an IScanListener, tune
 * timeout and continuous-scan count and interval, then close. The listener receives each decoded
 * result as a type and content pair, plus cancel and finish events. It also builds QR code and
 * barcode bitmaps through ZXing formats and hints.
 */
package com.talveza.hdm;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import java.util.Map;

/**
 * 扫码对象，和UI进行交互，扫码界面加固，切换界面需要关闭Scanner，否则无法开启Scanner
 */
public interface IScanner {
    /**
     * 打开解码引擎
     * @param context 界面的Context
     * @return 是否打开
     */
    boolean open(Context context);

    /**
     * 启动扫描
     * @param scanListener 扫描结果回调
     */
    void start(IScanListener scanListener);

    /**
     * 关闭扫描
     */
    void close();

    /**
     * 设置扫码超时
     * @param millSeconds
     */
    void setTimeOut(long millSeconds);

    /**
     * 连续扫码次数
     * @param times
     * @return
     */
    boolean setContinuousTimes(long times);

    /**
     * 连续扫码时间间隔
     * @param interval
     */
    void setContinuousInterval(long interval);

    /**
     * 静态生成二维码
     */
    Bitmap createQRCode(final String content, int size, Bitmap logoBitmap);

    /**
     * Encodes content with a ZXing BarcodeFormat and optional EncodeHintType map into a bitmap of
     * the given width and height.
     */
    Bitmap createBarCode(String content
            , BarcodeFormat format, int width, int height
            , Map<EncodeHintType, ?> hints
            , boolean is2D);

    /**
     * Callback for start; onRead carries the code type string and decoded text.
     */
    public static interface IScanListener {
        public void onFinish();
        public void onRead(String type, String content);
        public void onCancel();
    }
}
