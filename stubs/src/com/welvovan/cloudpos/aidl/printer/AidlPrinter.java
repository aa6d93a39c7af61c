// Stand-in for com.welvovan.cloudpos.aidl.printer.AidlPrinter (Newland cloud POS printer AIDL).
package com.welvovan.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AidlPrinter extends IInterface {

    void open() throws RemoteException;

    void printText(List<PrintItemObj> items) throws RemoteException;

    void start(AidlPrinterListener listener) throws RemoteException;

    abstract class Stub extends Binder implements AidlPrinter {
        private static final String DESCRIPTOR = "com.welvovan.cloudpos.aidl.printer.AidlPrinter";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; generated AIDL code would return a proxy.
         */
        public static AidlPrinter asInterface(IBinder binder) {
            return binder == null ? null : (AidlPrinter) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
