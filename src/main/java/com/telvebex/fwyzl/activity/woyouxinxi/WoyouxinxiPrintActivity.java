/*
 * Prints a bill string on a bound printer service and returns RESULT_OK or RESULT_CANCELED to the
 * caller. Callers use actionStartForResult, which checks the text size and passes the text and a
 * too-large flag as extras. onCreate reads those extras, the base class binds on resume, and
 * onDeviceConnected starts printing. Every exit path goes through finishPrinting, which shows the
 * message and finishes the activity.
 */
package com.telvebex.fwyzl.activity.woyouxinxi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import printer.PrinterCallback;
import printer.PrinterService;

import app.util2.StringUtils;

public class WoyouxinxiPrintActivity extends WoyouxinxiBaseActivity {

    //region *********************************************Variable********************************************

    private String billInfo;

    /**
     * Set by actionStartForResult when the text fails its size check; the text itself then arrives
     * empty.
     */
    private boolean contentTooLarge;

    private PrinterService printService;

    private TextView statusText;

    private ProgressBar progressBar;

    //endregion

    //region *********************************************Activity相关********************************************

    @Override
    public void onDeviceConnected(PrinterService printService) {
        this.printService = printService;
        startPrint();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.printService = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_woyouxinxi_print);
        hideKeyboard();

        statusText = (TextView) findViewById(R.id.text_view_status);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        loadIntentExtras();
    }

    @Override
    public void onBindState(boolean isSuccess) {
        // A successful bind is not acted on here; printing waits for onDeviceConnected.
        if (!isSuccess) {
            finishPrinting(getString(R.string.error_msg_unable_connect_print), false);
        }
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        billInfo = intent.getStringExtra("printBillInfo");
        contentTooLarge = intent.getBooleanExtra("isPrintContentTooLarge", false);
    }

    //endregion

    //region *********************************************自有信息********************************************

    private void startPrint() {
        // The checks run in this order, so a bill flagged as too large, whose text arrives empty,
        // reports the too-large message rather than the empty-bill message.
        if (this.printService == null) {
            finishPrinting(getString(R.string.error_msg_unable_connect_print), false);
            return;
        }

        if (contentTooLarge) {
            finishPrinting(getString(R.string.error_msg_print_content_too_large), false);
            return;
        }

        if (StringUtils.isNullOrTrimEmpty(billInfo)) {
            finishPrinting(getString(R.string.error_msg_print_bill_info_empty), false);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.status_text_printing));

        try {
            // These bytes are sent unchanged to the printer ahead of the font size and the text.
            byte[] frontFormatChars = {0x1b, 0x45, 1};
            printService.sendRAWData(frontFormatChars, null);
            printService.setFontSize(24, null);
            // Outcomes go through reportPrintSuccess or reportPrintFailure, which post to the UI
            // thread before touching views; a raised exception and a false run result both end as
            // a print failure.
            printService.printText(this.billInfo, new PrinterCallback.PrintCallback() {
                @Override
                public void onReturnString(String s) {

                }

                @Override
                public void onRaiseException(int i, String s) {
                    reportPrintFailure();
                }

                @Override
                public void onRunResult(boolean b) {
                    if (b) {
                        reportPrintSuccess();
                    } else {
                        reportPrintFailure();
                    }
                }
            });
        } catch (Exception e) {
            // An exception thrown while sending any of the three calls is reported like a
            // printer-side failure.
            reportPrintFailure();
        }

    }

    private void reportPrintSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishPrinting(getString(R.string.msg_send_print_success), true);
            }
        });
    }

    private void reportPrintFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishPrinting(getString(R.string.error_msg_print_failure), false);
            }
        });
    }

    /**
     * Must run on the UI thread because it updates views; the result intent carries no data, so
     * callers learn the outcome only from the result code.
     */
    private void finishPrinting(String msg, boolean isPrintSuccess) {
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(msg);
        showToastOrMsgBox(msg);

        if (isPrintSuccess) {
            setResult(RESULT_OK, new Intent());
            this.finish();

        } else {
            setResult(RESULT_CANCELED, new Intent());
            this.finish();

        }
    }

    //endregion

    //region *********************************************静态函数********************************************

    public static void actionStartForResult(Context context, String billInfo, int requestCode) {
        // Null becomes empty text, which startPrint later rejects as empty unless the size check
        // has already flagged it.
        if (billInfo == null) {
            billInfo = StringUtils.emptyString();
        }

        // The context must be an Activity, because it is cast to one at the end to start this
        // screen for a result.
        Intent intent = new Intent(context, WoyouxinxiPrintActivity.class);

        final String encoding = "GB2312";

        // The outcome of isStringWithinSize with factor 0.9 and GB2312 decides whether the text is
        // forwarded or replaced by empty text with the too-large flag set.
        if (StringUtils.isStringWithinSize(billInfo, 0.9, encoding)) {
            intent.putExtra("printBillInfo", billInfo);
            intent.putExtra("isPrintContentTooLarge", false);

        } else {
            intent.putExtra("printBillInfo", StringUtils.emptyString());
            intent.putExtra("isPrintContentTooLarge", true);

        }

        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    //endregion

}
