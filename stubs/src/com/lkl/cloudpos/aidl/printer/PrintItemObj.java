// Stand-in for com.lkl.cloudpos.aidl.printer.PrintItemObj (Lakala cloud POS printer AIDL): one block of text and its print settings.
package com.lkl.cloudpos.aidl.printer;

/**
 * Not Parcelable here, unlike the print item the real printer AIDL carries across processes; only
 * the text has a getter, and the other settings are stored but not read back.
 */
public class PrintItemObj {
    public enum ALIGN { LEFT, CENTER, RIGHT }

    private final String text;
    private final int fontSize;
    private final boolean isBold;
    private final ALIGN align;
    private final boolean isUnderline;
    private final boolean isWordWrap;
    private final int lineHeight;
    private final int letterSpacing;
    private final int marginLeft;

    public PrintItemObj(String text) {
        this(text, 8);
    }

    public PrintItemObj(String text, int fontSize) {
        this(text, fontSize, false);
    }

    public PrintItemObj(String text, int fontSize, boolean isBold) {
        this(text, fontSize, isBold, ALIGN.LEFT);
    }

    public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align) {
        this(text, fontSize, isBold, align, false);
    }

    public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align, boolean isUnderline) {
        this(text, fontSize, isBold, align, isUnderline, true);
    }

    public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align, boolean isUnderline, boolean isWordWrap) {
        this(text, fontSize, isBold, align, isUnderline, isWordWrap, 29);
    }

    public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align, boolean isUnderline, boolean isWordWrap, int lineHeight) {
        this(text, fontSize, isBold, align, isUnderline, isWordWrap, lineHeight, 0);
    }

    public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align, boolean isUnderline, boolean isWordWrap, int lineHeight, int letterSpacing) {
        this(text, fontSize, isBold, align, isUnderline, isWordWrap, lineHeight, letterSpacing, 0);
    }

    public PrintItemObj(String text, int fontSize, boolean isBold, ALIGN align, boolean isUnderline, boolean isWordWrap, int lineHeight, int letterSpacing, int marginLeft) {
        this.text = text;
        this.fontSize = fontSize;
        this.isBold = isBold;
        this.align = align;
        this.isUnderline = isUnderline;
        this.isWordWrap = isWordWrap;
        this.lineHeight = lineHeight;
        this.letterSpacing = letterSpacing;
        this.marginLeft = marginLeft;
    }

    public String getText() {
        return text;
    }
}
