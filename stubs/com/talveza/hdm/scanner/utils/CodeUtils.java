/*
 * Small replacement for ScannerLib's code generation, an optional library that the project
 * finds by reflection: it hands the encoding on to zxing and draws the result into a Bitmap.
 */
package com.talveza.hdm.scanner.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class CodeUtils {

    /**
     * A QR code of size × size, with the logo drawn at its centre over a fifth of its side.
     */
    public static Bitmap createQRCode(String content, int size, Bitmap logo) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
        hints.put(EncodeHintType.MARGIN, 1);
        Bitmap bitmap = encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        if (bitmap != null && logo != null) {
            int side = size / 5;
            int start = (size - side) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(start, start, start + side, start + side), null);
        }
        return bitmap;
    }

    /**
     * A bar code of width × height; with drawText, the content is written in a strip at its foot.
     */
    public static Bitmap createBarCode(String content, BarcodeFormat format, int width, int height,
                                       Map<EncodeHintType, ?> hints, boolean drawText) {
        int textHeight = drawText ? Math.max(height / 5, 1) : 0;
        Bitmap code = encode(content, format, width, height - textHeight, hints);
        if (code == null || !drawText) {
            return code;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(code, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(textHeight * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(content, width / 2f, height - textHeight * 0.2f, paint);
        return bitmap;
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height,
                                 Map<EncodeHintType, ?> hints) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrix.getWidth(), 0, 0, matrix.getWidth(), matrix.getHeight());
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }
}
