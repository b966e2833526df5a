/*
 * Turns Android bitmaps into packed one-bit image data and back, and cuts or scales bitmaps
 * beforehand. In saveAsMonoBmpRaw, convertArgbToMono maps each pixel to 0 or 1,
 * formatAsBmpMonoData pads rows to 32 pixels, packs 8 pixels per byte and stores the rows
 * bottom-up, and bmpRaw2Pbm4Raw flips the rows back, drops the padding bytes and inverts every
 * bit. pbm4Raw2BmpRaw reverses that last step. The shared rgbToMonoAlgo decides every non-inverted
 * conversion.
 */
package com.talveza.hdm.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImgBitmapConvertor {
    public static final String TAG = "BitmapConvertor";

    /**
     * Cuts the bitmap into 200-row strips, the last holding what is left; a height of 450 gives
     * count 3 and strips of 200, 200 and 50. A bitmap of 200 rows or fewer comes back in the list
     * as the same object.
     */
    public static List<Bitmap> bitmapSplit(Bitmap bitmap) {
        List<Bitmap> bmpList = new ArrayList<>();
        Bitmap map;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int count;
        if (bmpHeight > 200) {
            if (bmpHeight % 200 == 0) {
                count = bmpHeight / 200;
            } else {
                count = bmpHeight / 200 + 1;
            }
            int startY = 0;
            for (int i = 0; i < count; i++) {
                int h =0;
                if (i == count - 1) {
                    h = bmpHeight - startY;
                } else {
                    h = 200;
                }
                map = Bitmap.createBitmap(bitmap, 0, startY, bmpWidth, h);
                startY += h;
                bmpList.add(map);
            }
        } else {
            bmpList.add(bitmap);
        }
        return bmpList;
    }

    /**
     * Gives PNG bytes, or null for a null bitmap.
     */
    public static byte[] bitmapToArrays(Bitmap bitmap) {// bitmap 转bytes
        byte[] data;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            data = stream.toByteArray();
        } else {
            data = null;
        }
        return data;
    }

    /**
     * Input rows are padded to 4-byte multiples and stored bottom-up; output rows are (width + 7)
     * / 8 bytes, top-down, with every bit inverted. For width 100, bmpWidth is 16 and pbmWidth 13,
     * so 3 bytes per input row are skipped.
     */
    public static byte[] bmpRaw2Pbm4Raw(byte[] bmpRaw, int width, int height) {
        int bmpWidth, pbmWidth;
        bmpWidth = (width + 32 - 1) / 32 * 32 / 8;
        pbmWidth = (width + 8 - 1) / 8;
        byte[] pbmRaw = new byte[pbmWidth * height];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < pbmWidth; col++) {
                pbmRaw[row * pbmWidth + col] = (byte) ~bmpRaw[(height - 1 - row) * bmpWidth + col];
            }
        }
        return pbmRaw;
    }

    public static byte[] convertArgbToMono(Bitmap bitmap, boolean bInvertColor) {

        // The size is read only after the null check, so a null bitmap gives null.
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width];
            byte[] imgData = new byte[width * height];
            int index = 0;
            // Takes the shared algorithm at entry. With bInvertColor a local inverted algorithm is
            // used, and rgbToMonoAlgo is ignored.
            IRgbToMonoAlgorithm algorithm = rgbToMonoAlgo;
            if (bInvertColor) {
                algorithm = new IRgbToMonoAlgorithm() {
                    @Override
                    public int evaluate(int r, int g, int b) {
                        int gray = (int) (r * 0.299 + g * 0.587 + b * 0.114);
                        if (gray < 128) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                };
            }

            try {
                for (int row = 0; row < height; row++) {
                    Arrays.fill(pixels, 0);
                    bitmap.getPixels(pixels, 0, width, 0, row, width, 1); // 一行一行读取

                    for (int col = 0; col < width; col++) {
                        int pixel = pixels[col];
                        // Alpha is not read, so a transparent black pixel counts as dark. Output
                        // is one byte per pixel, row-major from the top.
                        imgData[index++] = (byte) algorithm.evaluate(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return imgData;
        } else {
            return null;
        }
    }

    /**
     * Expects one 0 or 1 per pixel, rows from the top. Each row is widened to a multiple of 32
     * pixels filled with 1, packed 8 to a byte with the leftmost pixel in the high bit, then
     * written in reverse row order; width 100 becomes 128 pixels, or 16 bytes.
     */
    public static byte[] formatAsBmpMonoData(byte[] bits1B, int width, int height) {
        int newWidth = (width + 32 - 1) / 32 * 32;
        byte[] newBits1B = new byte[newWidth * height];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < newWidth; col++) {
                if (col >= width) {
                    newBits1B[row * newWidth + col] = 1;
                } else {
                    newBits1B[row * newWidth + col] = bits1B[row * width + col];
                }
            }
        }

        int newWidth8 = newWidth / 8;
        int newWidth8Height = newWidth8 * height;
        byte mono8BitsBuff[] = new byte[newWidth8Height];
        for (int i = 0, j = 0; j < newBits1B.length; j += 8, i++) { // 8bit转一个byte
            mono8BitsBuff[i] = (byte) ((newBits1B[j] << 7) | (newBits1B[j + 1] << 6) | (newBits1B[j + 2] << 5)
                    | (newBits1B[j + 3] << 4) | (newBits1B[j + 4] << 3) | (newBits1B[j + 5] << 2)
                    | (newBits1B[j + 6] << 1) | (newBits1B[j + 7] << 0));
        }

        byte[] monoDataBuff = new byte[newWidth8Height];

        for (int row = 0; row < height; row++) {
            System.arraycopy(mono8BitsBuff, row * newWidth8, monoDataBuff, (height - 1 - row) * newWidth8, newWidth8);
        }
        return monoDataBuff;
    }


    /**
     * 默认算法  RGB 转 Mono 算法
     */
    public static IRgbToMonoAlgorithm rgbToMonoAlgoDefault = new IRgbToMonoAlgorithm() {

        @Override
        public int evaluate(int r, int g, int b) {
            // Uses BT.601 luma weights; gray below 128 gives 0 and anything else 1, so (200, 100,
            // 50) has gray 124 and yields 0.
            int gray = (int) (r * 0.299 + g * 0.587 + b * 0.114);
            if (gray < 128) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    /**
     * Public and mutable, so assigning another algorithm changes every later non-inverted
     * convertArgbToMono result.
     */
    public static IRgbToMonoAlgorithm rgbToMonoAlgo = rgbToMonoAlgoDefault;

    public interface IRgbToMonoAlgorithm {
        int evaluate(int r, int g, int b);
    }

    /**
     * @desc : 把图片转换为单色位图数据
     * @param: bitmap 源图片
     * @param: inverse 是否反色
     * @return :图片buff
     */
    public static byte[] saveAsMonoBmpRaw(Bitmap bitmap, boolean inverse) {
        // The result has ((width + 7) / 8) * height bytes, with a 1 bit for each pixel the
        // algorithm mapped to 0 because the last step inverts; 100 by 10 gives 130 bytes. Null
        // comes back when convertArgbToMono returns null.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] imgBitsBuff = convertArgbToMono(bitmap, inverse);  // 一个像素点一个byte
        if (imgBitsBuff == null) {
            return null;
        }

        byte[] monoDataBuff = formatAsBmpMonoData(imgBitsBuff, width, height);
        return bmpRaw2Pbm4Raw(monoDataBuff, width, height);
    }

    /**
     * 等比缩小
     *
     * @param source 源图片
     * @param nWidth 缩小后的宽度(等比缩小)
     * @return Bitmap
     */
    public static Bitmap zoomImg(Bitmap source, int nWidth) {
        int width = source.getWidth();
        int height = source.getHeight();
        // One factor for both axes keeps the aspect ratio: 768 by 1000 scaled to 384 uses 0.5 and
        // gives about 384 by 500. The last argument asks for filtered scaling.
        float scaleWidth = ((float) nWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);

        return Bitmap.createBitmap(source, 0, 0, width, height, matrix, true);
    }

    /**
     * Undoes bmpRaw2Pbm4Raw by reversing rows, inverting bits and padding each row to a 4-byte
     * multiple; for width 100 each 13-byte row lands in a 16-byte row whose last 3 bytes stay 0.
     */
    public byte[] pbm4Raw2BmpRaw(byte[] pbm4Buf, int width, int height) {
        int newBmpWidth;
        int oldPbmWidth;
        newBmpWidth = (width + 32 - 1) / 32 * 32 / 8;
        oldPbmWidth = (width + 8 - 1) / 8;
        byte buf[] = new byte[newBmpWidth * height];

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < oldPbmWidth; col++) {
                buf[row * newBmpWidth + col] = (byte) ~pbm4Buf[(height - 1 - row) * oldPbmWidth + col];
            }
        }
        return buf;
    }

    /**
     * Same strip logic as the 200-row version with a caller-chosen height, which must be positive;
     * zero makes the modulo throw ArithmeticException for any bitmap with rows.
     */
    public static List<Bitmap> bitmapSplit(Bitmap bitmap, int height) {
        List<Bitmap> bmpList = new ArrayList<>();
        Bitmap map;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();
        int count;
        if (bmpHeight > height) {
            if (bmpHeight % height == 0) {
                count = bmpHeight / height;
            } else {
                count = bmpHeight / height + 1;
            }
            int startY = 0;
            for (int i = 0; i < count; i++) {
                int h = 0;
                if (i == count - 1) {
                    h = bmpHeight - startY;
                } else {
                    h = height;
                }
                map = Bitmap.createBitmap(bitmap, 0, startY, bmpWidth, h);
                startY += h;
                bmpList.add(map);
            }
        } else {
            bmpList.add(bitmap);
        }
        return bmpList;
    }
}
