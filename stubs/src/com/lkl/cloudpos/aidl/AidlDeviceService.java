// Stand-in for com.lkl.cloudpos.aidl.AidlDeviceService (Lakala cloud POS device service AIDL).
package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface AidlDeviceService extends IInterface {
    IBinder getSystemService() throws android.os.RemoteException;

    IBinder getPrinter() throws android.os.RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlDeviceService asInterface(IBinder binder) {
            // A binder from another process gives null here; generated AIDL code wraps such a
            // binder in a Proxy.
            return binder == null ? null : (AidlDeviceService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
