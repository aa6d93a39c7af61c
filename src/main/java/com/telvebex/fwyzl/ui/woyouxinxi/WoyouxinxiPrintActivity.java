/*
 * Prints a text bill on the device printer and reports the outcome to the starting activity as
 * RESULT_OK or RESULT_CANCELED. The caller starts it through actionStartForResult, and onCreate
 * reads the text from the intent. The inherited binding in onResume then delivers the service to
 * onDeviceConnected, which stores it and calls startPrint. Each failure path (bind refused, no
 * service, empty text, remote error, printer error) hides the progress bar, shows a message and a
 * toast, sets RESULT_CANCELED and finishes. Only a successful print result sets RESULT_OK.
 */
package com.telvebex.fwyzl.ui.woyouxinxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class WoyouxinxiPrintActivity extends WoyouxinxiBaseActivity {
    private TextView tvMessage;
    private ProgressBar progressBar;

    //打印信息
    private String printBillInfo;

    private IWoyouService woyouService;

    /**
     * The context must be an Activity, since it is cast to one in order to start this screen for a
     * result.
     */
    public static void actionStartForResult(Context context, String printBillInfo, int requestCode) {
        if (printBillInfo == null) {
            printBillInfo = StringUtil.emptyString();
        }

        Intent intent = new Intent(context, WoyouxinxiPrintActivity.class);
        intent.putExtra("printBillInfo", printBillInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        Intent intent = getIntent();
        printBillInfo = intent.getStringExtra("printBillInfo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_woyouxinxi_print);
        hideKeyboard();

        tvMessage = (TextView) findViewById(R.id.tvMessage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // printBillInfo is filled here, before onResume binds the service and startPrint reads it.
        initIntent();
    }

    @Override
    public void onDeviceConnected(IWoyouService woyouService) {
        this.woyouService = woyouService;

        startPrint();
    }

    @Override
    public void onBindState(boolean isBind) {
        // Only a failed bind is handled here. A true result just waits for onDeviceConnected, and
        // a later disconnect also arrives here as false and ends the activity.
        if (isBind == false) {
            progressBar.setVisibility(View.INVISIBLE);
            tvMessage.setText(getString(R.string.lakala_printer_not_found));
            showShortToast(R.string.lakala_printer_not_found);

            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    private void startPrint() {
        if (woyouService == null) {
            progressBar.setVisibility(View.INVISIBLE);
            tvMessage.setText(getString(R.string.lakala_printer_not_found));
            showShortToast(R.string.lakala_printer_not_found);

            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            return;
        }

        // Having nothing to print is treated as a failure: the activity cancels with the same
        // not-found message instead of calling the printer.
        if (StringUtil.isEmptyString(printBillInfo)) {
            progressBar.setVisibility(View.INVISIBLE);
            tvMessage.setText(getString(R.string.lakala_printer_not_found));
            showShortToast(R.string.lakala_printer_not_found);

            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            return;
        }

        // From here the activity waits for the service callback, and the progress bar stays
        // visible until onRunResult or onRaiseException finishes the activity.
        progressBar.setVisibility(View.VISIBLE);
        tvMessage.setText(getString(R.string.lakala_printer_working));

        try {
            woyouService.printText(this.printBillInfo, new ICallback.Stub() {
                @Override
                public void onRunResult(boolean isSuccess) throws RemoteException {
                    // The printer service calls back on a binder thread, so the views are updated on
                    // the UI thread.
                    runOnUiThread(() -> {
                        if (isSuccess == true) {
                            progressBar.setVisibility(View.INVISIBLE);
                            tvMessage.setText(getString(R.string.lakala_printer_success));
                            showShortToast(R.string.lakala_printer_success);

                            Intent intent = new Intent();
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            progressBar.setVisibility(View.INVISIBLE);
                            tvMessage.setText(getString(R.string.lakala_printer_error));
                            showShortToast(R.string.lakala_printer_error);

                            Intent intent = new Intent();
                            setResult(Activity.RESULT_CANCELED, intent);
                            finish();
                        }
                    });
                }

                // Any string result from the service is ignored; the outcome comes only from
                // onRunResult or onRaiseException.
                @Override
                public void onReturnString(String value) throws RemoteException {
                }

                @Override
                public void onRaiseException(int code, String msg) throws RemoteException {
                    // Any service-side exception cancels the activity; its code and msg are not
                    // shown to the user.
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.INVISIBLE);
                        tvMessage.setText(getString(R.string.lakala_printer_error));
                        showShortToast(R.string.lakala_printer_error);

                        Intent intent = new Intent();
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    });
                }
            });
        } catch (RemoteException e) {
            // Raised when the printText call itself fails. Unlike the callbacks, this runs on the
            // thread that called startPrint, so the views are updated directly.
            progressBar.setVisibility(View.INVISIBLE);
            tvMessage.setText(getString(R.string.lakala_printer_error));
            showShortToast(R.string.lakala_printer_error);

            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        } catch (Exception e) {
            progressBar.setVisibility(View.INVISIBLE);
            tvMessage.setText(getString(R.string.lakala_printer_error));
            showShortToast(R.string.lakala_printer_error);

            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

}
