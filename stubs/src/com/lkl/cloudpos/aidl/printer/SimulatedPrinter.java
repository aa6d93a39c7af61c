// Stand-in for the Lakala terminal's printer behind AidlDeviceService.getPrinter: every printed line is kept in PRINTED.
package com.lkl.cloudpos.aidl.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SimulatedPrinter extends AidlPrinter.Stub {
    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());
    public static final int STATE_READY = 0;

    public int state = STATE_READY;
    private int gray;

    @Override
    public int getPrinterState() {
        return state;
    }

    @Override
    public void setPrinterGray(int gray) {
        this.gray = gray;
    }

    @Override
    public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException {
        for (PrintItemObj item : items) {
            // Font, bold, alignment and the other item settings are dropped; each item's text is
            // split at newlines, so "A\nB" adds two entries.
            PRINTED.addAll(Arrays.asList(item.getText().split("\n")));
        }
        listener.onPrintFinish();
    }

    @Override
    public void printBmp(int offset, int width, int height, Bitmap bitmap, AidlPrinterListener listener) throws RemoteException {
        PRINTED.add("[bitmap " + width + "x" + height + "]");
        listener.onPrintFinish();
    }

    @Override
    public void printBarCode(int align, int width, int height, int type, String data, AidlPrinterListener listener) throws RemoteException {
        PRINTED.add(data);
        listener.onPrintFinish();
    }
}
