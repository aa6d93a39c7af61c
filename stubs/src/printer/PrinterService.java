// Stand-in for the built-in receipt printer service AIDLs (iPos IPosPrinterService, Woyou IWoyouService, Shangrui PrinterService).
package printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface PrinterService extends IInterface {

    void printerInit(PrintCallback callback) throws RemoteException;

    void printSpecifiedTypeText(String text, String typeface, int fontSize, PrintCallback callback) throws RemoteException;

    void printerPerformPrint(int feedLines, PrintCallback callback) throws RemoteException;

    void printText(String text) throws RemoteException;

    void printText(String text, PrinterCallback callback) throws RemoteException;

    void sendRAWData(byte[] data, PrinterCallback callback) throws RemoteException;

    void setFontSize(float fontSize, PrinterCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements PrinterService {
        private static final String DESCRIPTOR = "printer.PrinterService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here; generated AIDL code would return a proxy for it.
         */
        public static PrinterService asInterface(IBinder binder) {
            return binder == null ? null : (PrinterService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    abstract class PrinterServiceStub extends Stub {
    }
}
