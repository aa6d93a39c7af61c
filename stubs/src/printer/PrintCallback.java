// Stand-in for the iPos printer service's print callback AIDL (com.printer.aidl.PrintCallback).
package printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrintCallback extends IInterface {

    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    /**
     * No descriptor is attached here, unlike generated AIDL stubs.
     */
    abstract class PrintCallbackStub extends Binder implements PrintCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
