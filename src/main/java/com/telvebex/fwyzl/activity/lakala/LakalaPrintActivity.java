package com.telvebex.fwyzl.activity.lakala;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.telvebex.fwyzl.R;

import java.util.ArrayList;

import app.util2.StringUtils;

/**
 * Prints the bill text passed in the intent once the printer service connects. It finishes with
 * RESULT_OK only after the printer reports the print as finished. It finishes with RESULT_CANCELED
 * when there is no printer, the binding is lost, or printing fails.
 */
public class LakalaPrintActivity extends LakalaBaseActivity {

    private String printBillInfo;
    private TextView tvMessage;
    private ProgressBar progressBar;
    private AidlPrinter printerDev = null;

    /**
     * A null bill is turned into an empty string, so the extra is always present. The context is
     * cast to Activity, so it must be one.
     */
    public static void actionStartForResult(Context context, String printBillInfo, int requestCode) {
        if (printBillInfo == null)
            printBillInfo = StringUtils.emptyString();
        Intent intent = new Intent(context, LakalaPrintActivity.class);
        intent.putExtra("printBillInfo", printBillInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        Intent intent = getIntent();
        printBillInfo = intent.getStringExtra("printBillInfo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set. Moving it after
        // setContentView makes Android throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lakala_print);
        hideKeyboard();
        this.tvMessage = (TextView)findViewById(R.id.tvMessage);
        this.progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Reads printBillInfo here. startPrint only uses it later, once the device service
        // connects.
        initIntent();
    }

    @Override
    public void onDeviceConnected(AidlDeviceService serviceManager) {
        try {
            // Printing starts as soon as the printer binder is resolved. Nothing waits for user
            // input.
            this.printerDev = AidlPrinter.Stub.asInterface(serviceManager.getPrinter());
            startPrint();
        } catch (RemoteException localRemoteException) {

        } catch (Exception localException1) {

        }
    }

    @Override
    public void onBindState(boolean stillAvailable) {
        // Only a lost binding is handled. A true value leaves the screen as it is.
        if (!stillAvailable) {
            printFailed(R.string.lakala_printer_not_found);
        }
    }

    private void printFailed(int message) {
        this.progressBar.setVisibility(View.INVISIBLE);
        this.tvMessage.setText(getString(message));
        showShortToast(message);
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void startPrint() {
        // A missing printer takes the same cancel path as a lost binding.
        if (this.printerDev == null) {
            printFailed(R.string.lakala_printer_not_found);
            return;
        }
        this.progressBar.setVisibility(View.VISIBLE);
        this.tvMessage.setText(getString(R.string.lakala_printer_working));
        try {
            // The whole bill goes as one PrintItemObj built with only its text, so every line gets
            // that constructor's default settings.
            ArrayList<PrintItemObj> items = new ArrayList<PrintItemObj>();
            items.add(new PrintItemObj(printBillInfo));
            this.printerDev.printText(items, new AidlPrinterListener.Stub() {
                @Override
                public void onPrintFinish() throws RemoteException {
                    progressBar.setVisibility(View.INVISIBLE);
                    tvMessage.setText(getString(R.string.lakala_printer_success));
                    showShortToast(R.string.lakala_printer_success);
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
                @Override
                public void onError(int arg0) throws RemoteException {
                    // The error code is not shown or returned. Every printer error gives the same
                    // message and RESULT_CANCELED.
                    printFailed(R.string.lakala_printer_error);
                }
            });
        } catch (Exception e) {
            // A failure to submit the job ends the same way as an error reported by the printer.
            printFailed(R.string.lakala_printer_error);
        }
    }
}
