// Stand-in for com.sunmi.pay.hardware.aidl.DeviceProvide (Sunmi PayLib): the pay hardware service's entry binder.
package com.sunmi.pay.hardware.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

public interface DeviceProvide extends IInterface {

    ReadCardOptV2 getReadCardOptV2() throws RemoteException;

    abstract class Stub extends Binder implements DeviceProvide {
        private static final String DESCRIPTOR = "com.sunmi.pay.hardware.aidl.DeviceProvide";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static DeviceProvide asInterface(IBinder binder) {
            // A binder from another process gives null here; generated AIDL code wraps such a
            // binder in a Proxy.
            return binder == null ? null : (DeviceProvide) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
