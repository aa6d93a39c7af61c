// Stand-in for com.lkl.cloudpos.aidl.printer.PrintItemObj (Lakala cloud POS printer AIDL): one block of text.
package com.lkl.cloudpos.aidl.printer;

public class PrintItemObj {
    private final String text;

    public PrintItemObj(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
