// Stand-in for com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2 (Sunmi PayLib AIDL).
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ReadCardOptV2 extends IInterface {

    void checkCard(int cardType, CheckCardCallbackV2 callback, int timeout) throws RemoteException;

    void cancelCheckCard() throws RemoteException;

    int cardOff(int cardType) throws RemoteException;

    int mifareAuth(int keyType, int block, byte[] key) throws RemoteException;

    int mifareReadBlock(int block, byte[] outData) throws RemoteException;

    /**
     * No descriptor is attached in this stub, unlike generated AIDL stubs, so queryLocalInterface
     * on this binder gives null.
     */
    abstract class Stub extends Binder implements ReadCardOptV2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
