// Stand-in for the Newland device service app: its printer keeps every printed line in PRINTED.
package com.welvovan.cloudpos.aidl;

import android.os.IBinder;
import android.os.RemoteException;

import com.welvovan.cloudpos.aidl.printer.AidlPrinter;
import com.welvovan.cloudpos.aidl.printer.AidlPrinterListener;
import com.welvovan.cloudpos.aidl.printer.PrintItemObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimulatedDeviceService extends AidlDeviceService.Stub {
    public static final int ERROR_NOT_OPEN = 1;
    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    private final Printer printer = new Printer();

    @Override
    public IBinder getPrinter() {
        return printer;
    }

    static class Printer extends AidlPrinter.Stub {
        private final List<String> pending = new ArrayList<>();
        private boolean opened;

        @Override
        public synchronized void open() {
            opened = true;
            pending.clear();
        }

        @Override
        public synchronized void printText(List<PrintItemObj> items) {
            for (PrintItemObj item : items) {
                pending.add(item.getText());
            }
        }

        @Override
        public void start(AidlPrinterListener listener) throws RemoteException {
            synchronized (this) {
                if (!opened) {
                    listener.onError(ERROR_NOT_OPEN);
                    return;
                }
                PRINTED.addAll(pending);
                pending.clear();
                opened = false;
            }
            listener.onPrintFinish();
        }
    }
}
