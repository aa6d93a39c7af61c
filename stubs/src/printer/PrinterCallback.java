// Stand-in for the Sunmi/Woyou printer service's callback AIDL (woyou.aidlservice.jiuiv5.ICallback).
package printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrinterCallback extends IInterface {

    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    /**
     * No descriptor is attached here, unlike generated AIDL stubs.
     */
    abstract class PrintCallback extends Binder implements PrinterCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
