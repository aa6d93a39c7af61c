// Stand-in for com.lkl.cloudpos.aidl.system.AidlSystem (Lakala cloud POS system-info AIDL).
package com.lkl.cloudpos.aidl.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlSystem extends IInterface {
    String getSerialNo() throws RemoteException;

    String getIMSI() throws RemoteException;

    String getIMEI() throws RemoteException;

    String getAndroidOsVersion() throws RemoteException;

    void getMerMsg(AidlMerListener listener) throws RemoteException;

    abstract class Stub extends Binder implements AidlSystem {
        private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.system.AidlSystem";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AidlSystem asInterface(IBinder binder) {
            // A binder from another process gives null here; generated AIDL code wraps such a
            // binder in a Proxy.
            return binder == null ? null : (AidlSystem) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
