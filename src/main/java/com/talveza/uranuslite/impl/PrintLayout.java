/*
 * Builds a printable page description without drawing anything. A PrintLayout holds an ordered
 * list of PrintLine rows, and each row holds an ordered list of LineUnit cells that carry text or
 * a bitmap plus alignment, style, scale and text size. Setters return their receiver so calls
 * chain, e.g. create().addLine().addText("Total", 24, TextAlign.RIGHT). The layout's inverted flag
 * is copied into each row when addLine creates it, so setInverted must be called before adding the
 * rows it should affect.
 */
package com.talveza.uranuslite.impl;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PrintLayout {
    public enum TextAlign {
        LEFT, CENTER, RIGHT
    }

    /**
     * One cell of a row. A default cell holds the text " " with no image, aligned left, with
     * style 0, scale 1.0 and size 20, so an untouched cell still prints as a single space.
     */
    public static class LineUnit {

        public static final int DEFAULT_STYLE = 0;
        public static final float DEFAULT_SCALE = 1.0f;
        public static final int DEFAULT_TEXT_SIZE = 20;

        public String text;
        public Bitmap image;
        //样式
        public int style = DEFAULT_STYLE;
        public float scale = DEFAULT_SCALE;
        public int textSize = DEFAULT_TEXT_SIZE;
        public String font;
        public TextAlign align = TextAlign.LEFT;

        public LineUnit() {
            this.image = null;
            this.text = " ";
            this.font = null;
        }

        public LineUnit setText(String text) {
            this.text = text;
            return this;
        }

        public LineUnit setFont(String font) {
            this.font = font;
            return this;
        }

        public LineUnit setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public LineUnit setImage(Bitmap bitmap) {
            this.image = bitmap;
            return this;
        }

        public LineUnit setAlign(TextAlign align) {
            this.align = align;
            return this;
        }

        public LineUnit setStyle(final int style) {
            this.style = style;
            return this;
        }

        public LineUnit setScale(float scale) {
            // A zero or negative scale falls back to 1.0, so setScale(-2) stores 1.0 while
            // setScale(1.5) stores 1.5.
            this.scale = scale <= 0 ? DEFAULT_SCALE : scale;
            return this;
        }

        public String getText() {
            return text;
        }

        public String getFont() {
            return font;
        }

        public Bitmap getImage() {
            return image;
        }

        public TextAlign getAlign() {
            return align;
        }

        public int getTextSize() {
            return textSize;
        }

        public int getStyle() {
            return style;
        }

        public float getScale() {
            return scale;
        }
    }

    public static class PrintLine {
        /**
         * addLine sets this from the layout's inverted flag, and later changes to the layout do
         * not reach rows already created.
         */
        public boolean inverted = false;
        public int topMargin = 65535;
        public int height = 20;
        /**
         * final fixes only the reference; getItems returns this same list, so adding to it changes
         * the row.
         */
        public final List<LineUnit> items = new ArrayList<>();

        public int getHeight() {
            return height;
        }

        public PrintLine setHeight(int height) {
            this.height = height;
            return this;
        }

        public PrintLine setInverted(boolean inverted) {
            this.inverted = inverted;
            return this;
        }

        public boolean isInverted() {
            return this.inverted;
        }

        /**
         * The int is cast to float and passed through setScale, so addSpacer(0) gives a blank cell
         * of scale 1.0 and addSpacer(2) gives scale 2.0.
         */
        public PrintLine addSpacer(int scale) {
            this.items.add(new LineUnit().setScale((float) scale));
            return this;
        }

        public PrintLine addBlankItem() {
            this.items.add(new LineUnit());
            return this;
        }

        public PrintLine addImage(Bitmap bitmap) {
            LineUnit lineUnit = new LineUnit();
            // With a null bitmap the cell stays the default single-space text cell rather than an
            // empty image cell.
            if (null != bitmap) {
                lineUnit.setImage(bitmap);
                lineUnit.setText("");
            }
            this.items.add(lineUnit);
            return this;
        }

        public PrintLine addImageAligned(Bitmap bitmap, TextAlign textAlign) {
            LineUnit lineUnit = new LineUnit();
            if (null != bitmap) {
                lineUnit.setImage(bitmap);
                lineUnit.setText("");
            }
            lineUnit.setAlign(textAlign);
            this.items.add(lineUnit);
            return this;
        }

        public PrintLine addImageScaled(Bitmap bitmap, TextAlign textAlign, float scale) {
            LineUnit lineUnit = new LineUnit();
            if (null != bitmap) {
                lineUnit.setImage(bitmap);
                lineUnit.setText("");
            }
            lineUnit.setAlign(textAlign);
            lineUnit.setScale(scale);
            this.items.add(lineUnit);
            return this;
        }

        public PrintLine addText(String text, final int textSize) {
            // Every shorter addText overload passes to the six-argument form, filling in style 0,
            // scale 1.0, and a null align and font, so addText("Total", 24) yields a
            // left-aligned cell.
            return this.addText(text, textSize, null, LineUnit.DEFAULT_STYLE, LineUnit.DEFAULT_SCALE);
        }

        public PrintLine addText(String text, final int textSize, final int style) {
            return this.addText(text, textSize, null, style, LineUnit.DEFAULT_SCALE);
        }

        public PrintLine addText(String text, final int textSize, final float scale) {
            return this.addText(text, textSize, null, LineUnit.DEFAULT_STYLE, scale);
        }

        public PrintLine addText(String text, final int textSize, TextAlign align) {
            return this.addText(text, textSize, align, LineUnit.DEFAULT_STYLE, LineUnit.DEFAULT_SCALE);
        }

        public PrintLine addText(String text, final int textSize, final int style, final float scale) {
            return this.addText(text, textSize, null, style, scale);
        }

        public PrintLine addText(String text, final int textSize, TextAlign align, float scale) {
            return this.addText(text, textSize, align, LineUnit.DEFAULT_STYLE, scale);
        }

        public PrintLine addText(String text, final int textSize, TextAlign align, final int style) {
            return this.addText(text, textSize, align, style, LineUnit.DEFAULT_SCALE);
        }

        public PrintLine addText(String text, final int textSize, TextAlign align, final int style, float scale) {
            return this.addText(text, textSize, align, style, scale, null);
        }

        public PrintLine addText(String text, int textSize, TextAlign align, int style, float scale, final String font) {
            LineUnit lineUnit = new LineUnit();
            // Null or empty text keeps the default " ", so an empty string still takes up one
            // space.
            if (!TextUtils.isEmpty(text)) {
                lineUnit.setText(text);
            }
            lineUnit.setTextSize(textSize);
            // A null align leaves the cell at LEFT.
            if (null != align) {
                lineUnit.setAlign(align);
            }

            lineUnit.setStyle(style);
            lineUnit.setScale(scale);
            lineUnit.setFont(font);
            this.items.add(lineUnit);

            return this;
        }

        public PrintLine addItem(LineUnit lineUnit) {
            // The unit is stored as given, so changing it after adding it also changes the row.
            this.items.add(lineUnit);
            return this;
        }

        public List<LineUnit> getItems() {
            return this.items;
        }

        public int getTopMargin() {
            return topMargin;
        }

        public PrintLine setTopMargin(int topMargin) {
            this.topMargin = topMargin;
            return this;
        }
    }

    public int spacing = 0;
    public boolean inverted;

    /**
     * getLines returns this same list, so readers see rows added later.
     */
    public final List<PrintLine> lines = new ArrayList<>();

    public static PrintLayout create() {
        return new PrintLayout();
    }

    public PrintLine addLine() {
        PrintLine line = new PrintLine();
        line.setInverted(inverted);
        lines.add(line);
        return line;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public List<PrintLine> getLines() {
        return this.lines;
    }

    public PrintLayout setInverted(boolean inverted) {
        this.inverted = inverted;
        return this;
    }

    public boolean isInverted() {
        return inverted;
    }
}
