// Stand-in for com.welvovan.cloudpos.aidl.AidlDeviceService (Newland cloud POS device service AIDL).
package com.welvovan.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {

    IBinder getPrinter() throws RemoteException;

    abstract class Stub extends Binder implements AidlDeviceService {
        private static final String DESCRIPTOR = "com.welvovan.cloudpos.aidl.AidlDeviceService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; generated AIDL code would return a proxy.
         */
        public static AidlDeviceService asInterface(IBinder binder) {
            return binder == null ? null : (AidlDeviceService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
