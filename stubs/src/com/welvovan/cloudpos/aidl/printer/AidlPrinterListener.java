// Stand-in for com.welvovan.cloudpos.aidl.printer.AidlPrinterListener (Newland cloud POS printer AIDL).
package com.welvovan.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {

    void onError(int error) throws RemoteException;

    void onPrintFinish() throws RemoteException;

    /**
     * No descriptor is attached here, unlike generated AIDL stubs.
     */
    abstract class Stub extends Binder implements AidlPrinterListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
