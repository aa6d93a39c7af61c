// Stand-in for com.welvovan.cloudpos.aidl.printer.PrintItemObj (Newland cloud POS printer AIDL): one line of text.
package com.welvovan.cloudpos.aidl.printer;

public class PrintItemObj {
    private final String text;

    public PrintItemObj(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
