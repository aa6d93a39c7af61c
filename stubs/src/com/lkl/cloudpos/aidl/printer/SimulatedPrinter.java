// Stand-in for the Lakala terminal's printer behind AidlDeviceService.getPrinter: every printed line is kept in PRINTED.
package com.lkl.cloudpos.aidl.printer;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SimulatedPrinter extends AidlPrinter.Stub {
    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void printText(List<PrintItemObj> items, AidlPrinterListener listener) throws RemoteException {
        for (PrintItemObj item : items) {
            PRINTED.addAll(Arrays.asList(item.getText().split("\n")));
        }
        listener.onPrintFinish();
    }
}
