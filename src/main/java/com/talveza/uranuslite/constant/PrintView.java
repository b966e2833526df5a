/*
 * Draws a TextView's text by wrapping it itself. onMeasure cuts each source line into pieces that
 * fit the measured width and stores the wrapped result in buffer, and onDraw lays buffer out again
 * with a StaticLayout using its own TextPaint. The source text lives in the text field, which
 * every setText call refreshes, while buffer holds only the wrapped copy derived from it. The
 * paint is built on the first measure from the chosen typeface, black or white text depending on
 * inverted, and the bold and underline flags of the view's own paint, so a measure must come
 * before any draw.
 */
package com.talveza.uranuslite.constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class PrintView extends TextView {
    public static final String TAG = PrintView.class.getSimpleName();
    public final StringBuilder buffer;
    /**
     * Fixed at construction; the first measure turns it into white text when true and black text
     * otherwise.
     */
    public final boolean inverted;

    public  TextPaint paint;		//用于绘图时文本的格式
    public Typeface typeface;
    public String text;

    public PrintView(Context context) {
        this(context, null, false);
    }

    public PrintView(Context context, String fontTypeface, boolean inverted){
        super(context);
        this.inverted = inverted;

        buffer = new StringBuilder();

        if(!TextUtils.isEmpty(fontTypeface)) {
            try {
                // The font is loaded from a file path, and any failure falls back to the default
                // typeface, as does a null or empty path.
                typeface = Typeface.createFromFile(fontTypeface);
            } catch (Exception e) {
                e.printStackTrace();
                typeface = Typeface.DEFAULT;
            }
        }
        else {
            typeface = Typeface.DEFAULT;
        }
    }

    private int pxToSp(float pxVal){
        // Rounds to the nearest whole sp by adding 0.5 and truncating: 48 px at a scaled density
        // of 3.0 gives 16.0 + 0.5, which becomes 16.
        return (int)(pxVal/this.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        float dx = 0.0f;
        StaticLayout layout = null;
        // Gravity is compared for exact equality, so only a gravity of exactly CENTER is centred;
        // a value such as CENTER with extra bits falls through to the last branch.
        int alVal = this.getGravity();
        if(alVal == Gravity.CENTER){//代表属性是居中
            layout = new StaticLayout(buffer.toString(), paint, this.getWidth(),
                    Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        }
        else if(alVal == Gravity.START){
            layout = new StaticLayout(buffer.toString(), paint, this.getWidth(),
                    Layout.Alignment.ALIGN_OPPOSITE, 1.0f, 0.0f, false);
        }else{
            layout = new StaticLayout(buffer.toString(), paint, this.getWidth(),
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }
        canvas.translate(dx, 0f);
        layout.draw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The paint is built only once, so typeface or text-size changes made after the first
        // measure do not reach it.
        if(paint == null){
            paint = new TextPaint();
            paint.setTypeface(this.typeface);
            // The size stored in the paint is the sp number from pxToSp, used as a pixel size; for
            // example, a 48 px TextView size at density 3.0 becomes 16.
            paint.setTextSize(this.pxToSp(this.getTextSize()));
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            if(inverted){
                paint.setColor(Color.WHITE);
            }else
            {
                paint.setColor(Color.BLACK);
            }

            paint.setSubpixelText(true);
            paint.setLinearText(true);

            // The flags are read from the TextView's own paint at the moment of the first measure.
            if(this.getPaint().isFakeBoldText()) {
                paint.setFakeBoldText(true);
            }

            if(this.getPaint().isUnderlineText()) {
                paint.setUnderlineText(true);
            }
        }


        // text holds the last text set from outside; TextView's constructor sets it to "".
        String[]theText = text.split("\n");

        float[] width = new float[1];

        // The buffer is cleared on every measure, so repeated measure passes rebuild the wrapped
        // text instead of appending to it.
        buffer.setLength(0);

        // 按测量宽度将每行文本折行
        for (int i = 0; i < theText.length; i++) {
            String stringLine = theText[i];
            // An empty source line becomes one newline and skips the separator below; for example,
            // "a\n\nb" splits into "a", "" and "b" and is rebuilt as "a\n\nb".
            if (stringLine.length() == 0){
                buffer.append("\n");
                continue;
            }

            while (true){
                // Each pass takes as many characters as fit in the measured width, and at least one,
                // so a width too narrow for a character still ends the loop.
                int iNum = Math.max(1, paint.breakText(stringLine, true, this.getMeasuredWidth(), width));
                // Worked example: a 30-character line where 12 characters fit is emitted as 12,
                // newline, 12, newline, 6.
                buffer.append(stringLine.substring(0, iNum));
                stringLine = stringLine.substring(iNum);
                if (stringLine.length() > 0){
                    buffer.append("\n");
                }
                else{
                    break;
                }
            }

            // Newlines are added only between source lines, and String.split drops trailing empty
            // strings, so "ab\n" yields just "ab".
            if (i != (theText.length - 1)){
                buffer.append("\n");
            }
        }

        SpannableString spanText = new SpannableString(buffer.toString());
        // AbsoluteSizeSpan's single-int constructor is in pixels, so the sp number from pxToSp is
        // applied as a pixel size over the whole wrapped text.
        spanText.setSpan(new AbsoluteSizeSpan(pxToSp(this.getTextSize())), 0, spanText.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // This goes back through setText, so the source is put back after the wrapped copy is set.
        String source = this.text;
        this.setText(spanText);
        this.text = source;

        // A second measure lets the TextView size itself to the wrapped text now set, after the
        // first pass supplied the width used for breaking.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, BufferType type){
        super.setText(text, type);
        // The latest text is kept as the source for wrapping, and a null text here would throw.
        this.text = text.toString();
    }
}
