/*
 * Screen that prints a bill text, passed in its starting intent, on the device printer and returns
 * RESULT_OK or RESULT_CANCELED. The base class binds the device service, and onDeviceConnected
 * gets the printer from it and calls startPrinting. startPrinting splits the text into one print
 * item per line and drives the printer on a new thread. Listener results reach the UI thread
 * through onPrintSucceeded and showErrorAndFinish, which set the result and finish the screen.
 */
package com.telvebex.fwyzl.ui.newland;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvovan.cloudpos.aidl.AidlDeviceService;
import com.welvovan.cloudpos.aidl.printer.AidlPrinter;
import com.welvovan.cloudpos.aidl.printer.AidlPrinterListener;
import com.welvovan.cloudpos.aidl.printer.PrintItemObj;
import com.telvebex.core.utils.StringUtils;
import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印小票并反馈打印结果
 */

public class NewlandPrintActivity extends NewlandBaseActivity {

    private TextView messageView;
    private ProgressBar progressBar;
    private AidlPrinter printer;
    /**
     * Held so that startPrinting can check that a connection exists; cleared in onDestroy.
     */
    private AidlDeviceService deviceService;
    private String billInfo;

    public static void actionStartForResult(Context context, String billInfo, int requestCode) {
        // A null bill is sent as empty, which startPrinting rejects, ending the screen with
        // RESULT_CANCELED. The context must be an Activity for the cast below.
        String printBillInfo = billInfo == null ? StringUtils.emptyString() : billInfo;
        Intent intent = new Intent(context, NewlandPrintActivity.class);
        intent.putExtra("printBillInfo", printBillInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void loadBillInfo() {
        billInfo = getIntent().getStringExtra("printBillInfo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_woyouxinxi_print);
        hideKeyboard();

        messageView = (TextView) findViewById(R.id.tvMessage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        loadBillInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceService = null;
    }

    @Override
    public void onDeviceConnected(AidlDeviceService aidlDeviceService) {
        deviceService = aidlDeviceService;
        try {
            // getPrinter returns a binder that is wrapped into the printer interface. A remote
            // failure here ends the screen with the generic printer error.
            printer = AidlPrinter.Stub.asInterface(deviceService.getPrinter());
            startPrinting();
        } catch (RemoteException e) {
            showErrorAndFinish(getString(R.string.lakala_printer_error));
        }
    }

    @Override
    public void onBindState(boolean success) {
        // Only failures act here. After a successful bind, the screen waits for onDeviceConnected.
        if (!success) {
            progressBar.setVisibility(View.INVISIBLE);
            messageView.setText(getString(R.string.lakala_printer_not_found));
            showShortToast(R.string.lakala_printer_not_found);
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }

    private void startPrinting() {
        // The screen is cancelled if the service or printer is missing, or if the text is null,
        // empty or only whitespace.
        if (deviceService == null || printer == null || StringUtils.isNullOrTrimEmpty(billInfo)) {
            progressBar.setVisibility(View.INVISIBLE);
            messageView.setText(getString(R.string.lakala_printer_not_found));
            showShortToast(R.string.lakala_printer_not_found);
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(getString(R.string.lakala_printer_working));

        // 打印文本，每个Item表示一行
        final List<PrintItemObj> printItems = new ArrayList<PrintItemObj>();
        // Splitting on newline gives one item per line. For example, "A\nB\n" gives two items,
        // because split drops trailing empty strings, while "A\n\nB" gives three, keeping the
        // empty middle line.
        String[] printBillInfoArray = billInfo.split("\n");
        for (String s : printBillInfoArray) {
            printItems.add(new PrintItemObj(s));                    //构建打印对象，设置打印文本
        }

        // A separate thread keeps the open, print and start binder calls off the main thread,
        // where onDeviceConnected runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 打开打印机服务
                    printer.open();
                    // 打印
                    printer.printText(printItems);
                    // 开始打印
                    printer.start(new AidlPrinterListener.Stub() {

                        // The listener is called on a binder thread, so both handlers go through
                        // runOnUiThread.
                        @Override
                        public void onPrintFinish() throws RemoteException {
                            onPrintSucceeded();
                        }

                        @Override
                        public void onError(int errorCode) throws RemoteException {
                            // The error code is appended directly after the error text; for
                            // example, code 3 is shown as the text followed by "3".
                            showErrorAndFinish(getString(R.string.lakala_printer_error) + errorCode);
                        }
                    });
                } catch (RemoteException e) {
                    // A remote exception from open, printText or start ends the screen with the
                    // generic error.
                    e.printStackTrace();
                    showErrorAndFinish(getString(R.string.lakala_printer_error));
                }
            }
        }).start();
    }

    private void showErrorAndFinish(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                // The label always shows the generic error, while the toast shows the given
                // message, which can include an error code.
                messageView.setText(getString(R.string.lakala_printer_error));
                showShortToast(message);
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    private void onPrintSucceeded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                messageView.setText(getString(R.string.lakala_printer_success));
                showShortToast(R.string.lakala_printer_success);
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }
}
