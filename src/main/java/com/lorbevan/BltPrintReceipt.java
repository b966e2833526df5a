/*
 * Drives a Bluetooth receipt printer by writing ESC/POS-style command bytes and GBK text to the
 * output stream of the socket held by BltManager. initPrinter must run first: it opens a raw byte
 * stream and a GBK writer over the socket, shares the writer in a static field for the static
 * printText methods, and starts a thread that only logs what the printer sends back. Until then
 * the output methods return without writing. Images are flattened onto white, turned into black
 * dots and sent as 24-dot bands. Helper methods build fixed-width two- and three-column lines from
 * GB2312 byte widths.
 */
package com.lorbevan;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;

public class BltPrintReceipt {
    /**
     * Raw byte stream of the socket; null until initPrinter finds a socket, and again after
     * closeIOAndSocket.
     */
    private OutputStream socketOut = null;
    /**
     * GBK text writer wrapping socketOut; text, line feeds and some commands go through it.
     */
    private OutputStreamWriter writer = null;
    public static BltPrintReceipt bltPrintReceipt;
    /**
     * Static copy of writer, set together with it in initPrinter, so the static printText
     * overloads can write.
     */
    private static OutputStreamWriter out;
    /**
     * Line width in bytes that printTwoData pads to; a GB2312 Chinese character counts as two.
     */
    private static final int LINE_BYTE_SIZE = 32;
    /**
     * RIGHT_LENGTH and LEFT_LENGTH add up to LINE_BYTE_SIZE; printThreeData centres its middle
     * column on the boundary 20 bytes from the left.
     */
    private static final int RIGHT_LENGTH = 12;
    private static final int LEFT_LENGTH = 20;
    /**
     * Character limit for the left column in printThreeData; longer text is cut and gets ".."
     * appended.
     */
    private static final int LEFT_TEXT_MAX_LENGTH = 8;
    public static final int MEAL_NAME_MAX_LENGTH = 8;
    private BltPrintReceipt() {
    }
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static BltPrintReceipt getInstance() {
        if (bltPrintReceipt == null) {
            bltPrintReceipt = new BltPrintReceipt();
        }
        return bltPrintReceipt;
    }
    /**
     * The writer uses GBK, so Chinese text goes out as the double-byte codes that the width
     * helpers measure with GB2312. The ESC @ reset is sent only after the streams exist; if
     * BltManager has no socket and none was opened earlier, the method does nothing.
     */
    public void initPrinter() throws IOException {
        if (BltManager.getInstance().getmBluetoothSocket() != null) {
            socketOut = BltManager.getInstance().getmBluetoothSocket().getOutputStream();
            writer = new OutputStreamWriter(socketOut, "GBK");
            out = writer;
            // The reader thread only logs replies, including any answer to getPrinterStatus.
            new ReadThread(BltManager.getInstance().getmBluetoothSocket()).start();
        }
        if (socketOut != null) {
            socketOut.write(0x1B);//ESC
            socketOut.write(0x40);//@
            socketOut.flush();
        }
    }

    public void printHeaderHoming() {
        if (socketOut != null) {
            try {
                socketOut.write(0x1B); //ESC
                socketOut.write(0x3C); //<
                socketOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closing the writer also closes the socket stream it wraps; nulling both fields makes the
     * methods that check them return without writing.
     */
    public void closeIOAndSocket() throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
        if (socketOut != null) {
            socketOut.close();
            socketOut = null;
        }
    }

    /**
     * The three bytes go through the GBK writer as characters; each is below 0x80, so GBK encodes
     * it as the same single byte.
     */
    public void feedAndCut() {
        if (writer != null) {
            try {
                writer.write(0x1D); //cut
                writer.write(0x56); //cut
                writer.write(0x00); //cut
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends ESC twice followed by the given value, then flushes at once.
     */
    public void setPrintGray(byte value) {
        if (socketOut != null) {
            try {
                socketOut.write(0x1B); //ESC
                socketOut.write(0x1B); //ESC
                socketOut.write(value); //gray
                socketOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only sends ESC v; any reply is read and logged by ReadThread, and the method returns 0
     * whatever the printer answers or whether the write failed.
     */
    public int getPrinterStatus() {
        if (socketOut != null) {
            try {
                Log.e("", "recv getPrinterStatus process");
                socketOut.write(0x1B); //ESC
                socketOut.write(0x76); //v
                socketOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Sends ESC J with the value 0x60 two times, so the paper is fed by that amount twice.
     */
    public void skipLine() {
        if (writer != null) {
            try {
                writer.write(0x1B); //ESC
                writer.write(0x4A); //J
                writer.write(0x60); //feed
                writer.write(0x1B); //ESC
                writer.write(0x4A); //J
                writer.write(0x60); //feed
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes i newlines and flushes once; zero or a negative i writes nothing.
     */
    public void printLine(int i) {
        if (writer != null) {
            int position = 0;
            try {
                while (position < i) {
                    writer.write("\n");
                    position++;
                }
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by printBitmap to flush a newline through the writer before the raw image bytes.
     */
    protected void printLine() {
        if (writer != null) {
            try {
                writer.write("\n");
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 将图片绘制到白色背景上
     */
    private Bitmap compressPic(Bitmap bitmap) {
        // A transparent pixel reads as 0, giving gray 0 and a black dot, so drawing onto white
        // first makes transparent areas print blank. The copy keeps the input size, so pixel
        // coordinates stay the same.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.WHITE);
        Rect rect1 = new Rect(0, 0, w, h);
        Rect rect2 = new Rect(0, 0, w, h);
        canvas.drawBitmap(bitmap, rect1, rect2, null);
        return bm;
    }
    /**
     * 打印图片，通过打印指令，打印位图
     */
    public void printBitmap(Bitmap bitmap) {
        if (socketOut == null) {
            return;
        }
        // All image bytes are collected in memory first and written in one call at the end.
        bitmap = compressPic(bitmap);
        Log.e("receiptlog", "printBitmap:"+socketOut);
        // 用来存储转换后的 bitmap 数据。为什么不直接用 byte[] 数组，因为不知道 bitmap 的文件大小，防止数组越界。
        ArrayList<Byte> tmpList = new ArrayList<Byte>();

        // 设置行距为0的指令
        tmpList.add((byte) 0x1B);
        tmpList.add((byte) 0x33);
        tmpList.add((byte) 0x00);
        // 从第一个点开始打印图片, ESC *  ： 0x1B 0x2A
        int offset = 0;
        // 分批次打印， 一行一行的打印
        while (offset < bitmap.getHeight() / 24f) {

            // Each pass emits one band 24 dots tall, and the loop runs ceil(height/24) times: a
            // height of 50 gives 50/24f ≈ 2.08, so offsets 0, 1 and 2. Rows 50 to 71 of the last
            // band fall outside the image and print white through px2Byte.
            tmpList.add((byte) 0x1B);
            tmpList.add((byte) 0x2A);
            tmpList.add((byte) 0x21);// m=33时候是24点密度打印，一个字节就是8个点，这样三个字节就是24位--対応ESC/POS指令 ESC *m nL nH
            // The width is split into low and high bytes: a width of 384 gives nL 128 and nH 1.
            tmpList.add((byte) (bitmap.getWidth() % 256));   // nL
            tmpList.add((byte) (bitmap.getWidth() / 256));  // nH

            // 按纵向打印点阵数据
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                // Each column takes three bytes covering rows offset*24 to offset*24+23, with k
                // selecting the 8-row group.
                for (int k = 0; k < 3; ++k) {
                    byte temp = 0;
                    // 纵向八个像素，高位在前
                    for (int b = 0; b < 8; ++b) {
                        // Adds temp twice plus the new bit, i.e. temp = 2*temp + bit, so the first
                        // row lands in the highest bit: bits 1,0,1,0,0,0,0,0 give 0xA0.
                        temp += px2Byte(x, offset * 24 + k * 8 + b, bitmap) + temp;
                    }
                    tmpList.add(Byte.valueOf(temp));
                }
            }
            // 换行操作
            tmpList.add((byte) 0x0A);
            ++offset;
        }
        byte[] cmd = new byte[tmpList.size()];
        int i = 0;
        for (Byte get : tmpList) {
            cmd[i++] = get.byteValue();
        }

        try {
            // printLine flushes its newline through the writer before the raw bytes go out on the
            // same stream, so the two do not interleave.
            printLine();
            socketOut.write(cmd);
            socketOut.flush();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }
    /**
     * Works like the static printText(String), but checks and uses the instance writer instead of
     * out.
     */
    public void printText1(String text) {
        if (writer != null) {
            try {
                Log.e("", "printText start");
                writer.write(text);
                writer.write("\n");
                writer.flush();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("", "printText e");
            }
        }
    }
    /**
     * Reads printer replies from the socket's input stream and only logs them; nothing is parsed
     * or handed to other methods.
     */
    class ReadThread extends Thread {
        /**
         * Only a weak reference is kept; if the socket has already been collected when run starts,
         * the thread ends without reading.
         */
        private WeakReference<BluetoothSocket> mWeakSocket;
        public ReadThread(BluetoothSocket mSocket) {
            mWeakSocket = new WeakReference<BluetoothSocket>(mSocket);
        }

        @Override
        public void run() {
            super.run();
            BluetoothSocket socket = mWeakSocket.get();
            if (socket != null) {
                int bytes;
                byte[] buffer = new byte[1024];
                Log.e("", "recv socket" + socket);
                InputStream inputStream = null;
                try {
                    inputStream = socket.getInputStream();
                    while (true) {
                        Log.e("", "recv data ...");
                        // read blocks until data arrives, and each chunk is copied into an array
                        // of its exact size before being logged as a string. The thread ends only
                        // on an IOException.
                        while ((bytes = inputStream.read(buffer)) != -1) {
                            Log.e("", "recv length=" + bytes);
                            byte[] buf_data = new byte[bytes];
                            if (bytes > 0) {
                                System.arraycopy(buffer, 0, buf_data, 0, bytes);
                                if (bytes > 0) {
                                    Log.e("", "recv data=" + new String(buf_data));
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e("", "read e=" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将一个像素点转换为黑白位，深色为1
     */
    private byte px2Byte(int x, int y, Bitmap mBitmap) {
        // Returns 1 for a dark pixel and 0 for a light or out-of-range one; alpha is masked off,
        // so only red, green and blue count.
        byte b;
        int pixel;
        int red, green, blue;
        if (x < mBitmap.getWidth() && y < mBitmap.getHeight()) {
            pixel = mBitmap.getPixel(x, y);// 获得图像的像素值
            red = (pixel & 0x00ff0000) >> 16;
            green = (pixel & 0x0000ff00) >> 8;
            blue = pixel & 0x000000ff;
            int gray = RGB2Gray(red, green, blue);// 转换成灰度值
            // Threshold at mid-gray: a gray of 127 prints a dot, 128 does not.
            if (gray < 128) {
                b = 1;
            } else {
                b = 0;
            }
        } else {
            b = 0;
        }
        return b;
    }

    /**
     * Works only after initPrinter has set out, and appends a newline after the text.
     */
    public static void printText(String text) {
        if (out == null) {
            return;
        }
        try {
            text.getBytes("gbk");
            out.write(text);
            out.write("\n");
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The format bytes are turned into a String and flushed before the text, so the formatting
     * applies to the line that follows.
     */
    public static void printText(String text, byte[] fea) {
        if (out == null) {
            return;
        }
        try {
            out.write(new String(fea));
            out.flush();
            out.write(text);
            out.write("\n");
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same as the two-argument overload, with a second command array sent right after the first.
     */
    public  void printText(String text, byte[] fea, byte[] gs) {
        if (out == null) {
            return;
        }
        try {
            out.write(new String(fea));
            out.write(new String(gs));
            out.flush();
            out.write(text);
            out.write("\n");
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择命令
     */
    public void selectCommand(byte[] text) {
        // Writes the command bytes through the shared writer with no newline, so they apply to
        // whatever is printed next.
        if (out == null) {
            return;
        }
        try {
            out.write(new String(text));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 打印box，左右各打印一个
     */
    public String printTwoData(String leftText, String rightText) {
        // Pads with spaces so the two texts fill LINE_BYTE_SIZE bytes: "Total" and "30.00" are 5
        // bytes each, which gives 22 spaces. If together they exceed 32 bytes the count goes
        // negative, no spaces are added and the texts run together.
        StringBuilder sb = new StringBuilder();
        int leftTextLength = getBytesLength(leftText);
        int rightTextLength = getBytesLength(rightText);
        sb.append(leftText);
        // 计算两侧文字中间的空格
        int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - leftTextLength - rightTextLength;

        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sb.append(" ");
        }
        sb.append(rightText);
        return sb.toString();
    }

    /**
     * 打印box，左右各打印一个
     */
    public String printTwoData(String leftText, byte[] fea, byte[]gs, String rightText,byte[] fea1, byte[]gs1) {
        // Widths are measured on the text only, so the command bytes added before each column take
        // up none of the 32-byte line.
        StringBuilder sb = new StringBuilder();
        int leftTextLength = getBytesLength(leftText);
        int rightTextLength = getBytesLength(rightText);
        // 每列文字前加上其格式指令
        sb.append(new String(fea)).append(new String(gs)).append(leftText);
        // 计算两侧文字中间的空格
        int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - leftTextLength - rightTextLength;

        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sb.append(" ");
        }
        sb.append(new String(fea1)).append(new String(gs1)).append(rightText);
        return sb.toString();
    }

    /**
     * 打印三列
     */
    public String printThreeData(String leftText, String middleText, String rightText) {
        StringBuilder sb = new StringBuilder();
        // The cut counts characters, not bytes, so eight Chinese characters plus ".." take 18
        // bytes.
        if (leftText.length() > LEFT_TEXT_MAX_LENGTH) {
            leftText = leftText.substring(0, LEFT_TEXT_MAX_LENGTH) + "..";
        }
        int leftTextLength = getBytesLength(leftText);
        int middleTextLength = getBytesLength(middleText);
        int rightTextLength = getBytesLength(rightText);
        sb.append(leftText);
        // 计算左侧文字和中间文字的空格长度
        int marginBetweenLeftAndMiddle = LEFT_LENGTH - leftTextLength - middleTextLength / 2;
        for (int i = 0; i < marginBetweenLeftAndMiddle; i++) {
            sb.append(" ");
        }
        sb.append(middleText);
        // 计算右侧文字和中间文字的空格长度
        int marginBetweenRightAndMiddle = RIGHT_LENGTH - middleTextLength / 2 - rightTextLength;

        for (int i = 0; i < marginBetweenRightAndMiddle; i++) {
            sb.append(" ");
        }
        // 去掉一个补白空格；没有补白时不删中间文字
        if (marginBetweenRightAndMiddle > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        sb.append(rightText);
        return sb.toString();
    }

    /**
     * 返回字符串按GB2312编码的字节长度
     */
    private static int getBytesLength(String msg) {
        // GB2312 encodes ASCII as one byte and Chinese characters as two, so the result is the
        // print width in half-width columns.
        return msg.getBytes(Charset.forName("GB2312")).length;
    }

    /**
     * 返回长度符合条件的菜名
     */
    public  String formatMealName(String mealName) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(mealName)) {
            return mealName;
        }
        // Counts characters: "ABCDEFGHIJ" becomes "ABCDEFGH..".
        if (mealName.length() > MEAL_NAME_MAX_LENGTH) {
            return mealName.substring(0, MEAL_NAME_MAX_LENGTH) + "..";
        }
        return mealName;
    }
    private int RGB2Gray(int r, int g, int b) {
        // Weighted sum whose weights add up to 1, giving 0 to 255; pure red 255 gives 76, which
        // px2Byte prints as black.
        int gray = (int) (0.29900 * r + 0.58700 * g + 0.11400 * b);    //灰度转化公式
        return gray;
    }
}
