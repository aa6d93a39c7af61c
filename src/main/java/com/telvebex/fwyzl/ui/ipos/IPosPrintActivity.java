/*
 * Screen that prints a bill text, passed in its starting intent, on the iPos printer and returns
 * RESULT_OK or RESULT_CANCELED to the caller. onCreate reads the text and registers a receiver for
 * printer status broadcasts. The base class binds the service on resume, and onDeviceConnected
 * stores the service and starts printing. The binder calls run on a worker task. Bind failures, a
 * missing service or text, remote exceptions, the print callback's result, and the no-paper or
 * print-head-overheat broadcasts each end with a result being set and the screen finishing.
 */
package com.telvebex.fwyzl.ui.ipos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.printer.aidl.IPosPrinterService;
import com.printer.aidl.PrintCallback;
import com.telvebex.core.utils.StringUtils;
import com.telvebex.core.utils.ThreadUtils;
import com.telvebex.fwyzl.R;

/**
 * 打印小票并反馈打印结果
 */

public class IPosPrintActivity extends IPosBaseActivity {

    private TextView messageView;
    private ProgressBar progressBar;
    /**
     * Set when the service connects and cleared in onDestroy. startPrinting copies it into a local
     * before handing work to the worker task.
     */
    private IPosPrinterService printerService;
    /**
     * Created once by getPrintCallback and then reused for every perform-print call this screen
     * makes.
     */
    private PrintCallback printCallback = null;
    private String billInfo;

    /**
     * Lazily creates the callback for the perform-print call, so its result reaches the success and
     * failure handlers.
     */
    public PrintCallback getPrintCallback() {
        if (printCallback == null) {
            printCallback = new PrintCallback.Stub() {
                @Override
                public void onRunResult(final boolean success) {
                    if (success) {
                        onPrintSucceeded();
                    } else {
                        onPrintFailed();
                    }
                }

                @Override
                public void onReturnString(String result) {
                    // The service may report through a string instead of the boolean. Only these
                    // two strings end the screen, and any other string is ignored.
                    if ("TS PRINTDATA OK!".equals(result)) {
                        onPrintSucceeded();
                    } else if ("PrintCacheBuffer is NULL!!".equals(result)) {
                        onPrintFailed();
                    }
                }
            };
        }
        return printCallback;
    }

    /**
     * The context must be an Activity, because the result is requested through it. The text
     * travels under the key printBillInfo, which loadBillInfo reads back.
     */
    public static void actionStartForResult(Context context, String billInfo, int requestCode) {
        // A null bill becomes the empty string, which startPrinting rejects as blank, so the
        // screen finishes with RESULT_CANCELED.
        String printBillInfo = billInfo == null ? StringUtils.emptyString() : billInfo;
        Intent intent = new Intent(context, IPosPrintActivity.class);
        intent.putExtra("printBillInfo", printBillInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void loadBillInfo() {
        billInfo = getIntent().getStringExtra("printBillInfo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature is requested before super.onCreate and setContentView, since window
        // features must be set before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_woyouxinxi_print);
        hideKeyboard();

        messageView = (TextView) findViewById(R.id.tvMessage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        loadBillInfo();

        // Status broadcasts are watched for the whole life of the screen; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(normalAction);
        filter.addAction(paperlessAction);
        filter.addAction(paperExistsAction);
        filter.addAction(thpHighTempAction);
        filter.addAction(thpNormalTempAction);
        filter.addAction(motorHighTempAction);
        filter.addAction(busyAction);
        registerReceiver(statusReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clearing the reference makes any later startPrinting call take the cancel path.
            // unregisterReceiver throws if the receiver is not registered, and the catch absorbs
            // that.
            printerService = null;
            unregisterReceiver(statusReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDeviceConnected(IPosPrinterService iPosPrinterService) {
        // Printing starts as soon as the service arrives, using the bill text read in onCreate.
        printerService = iPosPrinterService;
        startPrinting();
    }

    @Override
    public void onBindState(boolean success) {
        // A successful bind does nothing here, and the screen waits for onDeviceConnected. A
        // failed bind or a lost connection cancels the screen.
        if (!success) {
            progressBar.setVisibility(View.INVISIBLE);
            messageView.setText(getString(R.string.lakala_printer_not_found));
            showShortToast(R.string.lakala_printer_not_found);
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }

    private void startPrinting() {
        // Whitespace-only text counts as missing. For example, a bill of two spaces never reaches
        // the printer, and the screen reports the printer as not found.
        if (printerService == null || StringUtils.isNullOrTrimEmpty(billInfo)) {
            progressBar.setVisibility(View.INVISIBLE);
            messageView.setText(getString(R.string.lakala_printer_not_found));
            showShortToast(R.string.lakala_printer_not_found);
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(getString(R.string.lakala_printer_working));

        // The service is copied to a final local so that the worker task does not read the field,
        // which onDestroy sets to null.
        final IPosPrinterService service = printerService;
        // The binder calls go to a background task, keeping them off the main thread, where
        // onDeviceConnected runs.
        ThreadUtils.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The text is queued before the print is performed; the queueing call only
                    // reports failure, and the print call reports the outcome.
                    service.printSpecifiedTypeText(billInfo, "ST", 24, new PrintCallback.Stub() {
                        @Override
                        public void onRunResult(boolean success) {
                            if (!success) {
                                onPrintFailed();
                            }
                        }

                        @Override
                        public void onReturnString(String result) {
                        }
                    });
                    // The outcome of this call arrives on the shared callback, whose handlers
                    // switch to the UI thread themselves.
                    service.printerPerformPrint(0, getPrintCallback());
                } catch (RemoteException e) {
                    // A remote failure in either call cancels the screen with the generic printer
                    // error.
                    onPrintFailed();
                }
            }
        });
    }

    /**
     * This can be called from any thread, because showErrorAndFinish posts its work to the UI
     * thread.
     */
    private void onPrintFailed() {
        showErrorAndFinish(getString(R.string.lakala_printer_error));
    }

    private void showErrorAndFinish(final String message) {
        // Posting to the UI thread lets binder callbacks, the worker task and the receiver all use
        // this method. The label always shows the generic printer error, while the toast shows the
        // given message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                messageView.setText(getString(R.string.lakala_printer_error));
                showShortToast(message);
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
    }

    private void onPrintSucceeded() {
        // Sets RESULT_OK and finishes on the UI thread. It can be reached from either method of
        // the shared print callback.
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

    // printer status actions
    private final String normalAction = "com.iposprinter.iposprinterservice.NORMAL_ACTION";
    private final String paperlessAction = "com.iposprinter.iposprinterservice.PAPERLESS_ACTION";
    private final String paperExistsAction = "com.iposprinter.iposprinterservice.PAPEREXISTS_ACTION";
    private final String thpHighTempAction = "com.iposprinter.iposprinterservice.THP_HIGHTEMP_ACTION";
    private final String thpNormalTempAction = "com.iposprinter.iposprinterservice.THP_NORMALTEMP_ACTION";
    private final String motorHighTempAction = "com.iposprinter.iposprinterservice.MOTOR_HIGHTEMP_ACTION";
    private final String busyAction = "com.iposprinter.iposprinterservice.BUSY_ACTION";

    /**
     * Only the no-paper and print-head-overheat actions end the screen. The normal, busy,
     * paper-present, normal-temperature and motor-overheat actions are received but change
     * nothing.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is treated as a print failure.
            if (action == null) {
                onPrintFailed();
                return;
            }
            if (action.equals(normalAction)) {                          //打印机正常

            } else if (action.equals(paperlessAction)) {                  //打印机缺纸
                // The screen finishes with the no-paper message as soon as this arrives, whether
                // or not a print is still pending.
                showErrorAndFinish(getString(R.string.lakala_printer_error_no_paper));

            } else if (action.equals(busyAction)) {                       //打印机忙

            } else if (action.equals(paperExistsAction)) { 				  //打印机有纸

            } else if (action.equals(thpHighTempAction)) {				  //打印头过热
                showErrorAndFinish(getString(R.string.lakala_printer_error_temp_hight));

            } else if (action.equals(thpNormalTempAction)) {

            } else if (action.equals(motorHighTempAction)) {             //电机过热

            }
        }
    };
}
