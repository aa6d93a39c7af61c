// Stand-in for the printer service apps behind PrinterService: every printed line is kept in PRINTED.
package printer;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimulatedPrinterService extends PrinterService.PrinterServiceStub {
    public static final List<String> PRINTED = Collections.synchronizedList(new ArrayList<String>());

    private final Context context;
    private final StringBuilder pending = new StringBuilder();
    /** Out of paper: a print job fails and, like the iPos service, the "paperless" state is broadcast. */
    public boolean paperOut;

    /** context (may be null) receives the iPos "print task complete" broadcast. */
    public SimulatedPrinterService(Context context) {
        this.context = context;
    }

    private static void print(String text) {
        PRINTED.addAll(Arrays.asList(text.split("\n")));
    }

    @Override
    public synchronized void printerInit(PrintCallback callback) throws RemoteException {
        pending.setLength(0);
        callback.onRunResult(true);
    }

    @Override
    public synchronized void printSpecifiedTypeText(String text, String typeface, int fontSize, PrintCallback callback) throws RemoteException {
        pending.append(text);
        callback.onRunResult(true);
    }

    @Override
    public void printerPerformPrint(int feedLines, PrintCallback callback) throws RemoteException {
        if (paperOut) {
            if (context != null) {
                context.sendBroadcast(new Intent("com.iposprinter.iposprinterservice.PAPERLESS_ACTION"));
            }
            callback.onRunResult(false);
            return;
        }
        synchronized (this) {
            print(pending.toString());
            pending.setLength(0);
        }
        callback.onRunResult(true);
        if (context != null) {
            context.sendBroadcast(new Intent("com.iposprinter.iposprinterservice.CURRENT_TASK_PRINT_COMPLETE_ACTION"));
        }
    }

    @Override
    public void printText(String text) {
        print(text);
    }

    @Override
    public void printText(String text, PrinterCallback callback) throws RemoteException {
        print(text);
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    @Override
    public void sendRAWData(byte[] data, PrinterCallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }

    @Override
    public void setFontSize(float fontSize, PrinterCallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(true);
        }
    }
}
