// Stand-in for com.lkl.cloudpos.aidl.system.AidlMerListener (Lakala merchant-info callback AIDL).
package com.lkl.cloudpos.aidl.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlMerListener extends IInterface {
    void onFail(int code) throws RemoteException;

    void onSuccess(String merNo, String merName) throws RemoteException;

    /**
     * No descriptor is attached in this stub, unlike generated AIDL stubs, so queryLocalInterface
     * on this binder gives null.
     */
    abstract class Stub extends Binder implements AidlMerListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
