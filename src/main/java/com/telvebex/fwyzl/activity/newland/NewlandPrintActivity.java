/*
 * Prints caller-supplied text on the device printer, reached through the bound device service. The
 * activity finishes with RESULT_OK on success or RESULT_CANCELED on any failure.
 * actionStartForResult replaces text that fails the size check with an empty string and sets a
 * too-large flag. Printing begins when the base class delivers the service: the printer is
 * fetched, startPrint runs its checks, and the lines are sent from a background thread. Printer
 * callbacks and errors are posted to the UI thread, where showResult shows the message and closes
 * the screen.
 */
package com.telvebex.fwyzl.activity.newland;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvovan.cloudpos.aidl.AidlDeviceService;
import com.welvovan.cloudpos.aidl.printer.AidlPrinter;
import com.welvovan.cloudpos.aidl.printer.AidlPrinterListener;
import com.welvovan.cloudpos.aidl.printer.PrintItemObj;
import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.StringUtils;

public class NewlandPrintActivity extends NewlandBaseActivity {
    private ProgressBar progressBar;
    private TextView statusText;
    private AidlPrinter printer;
    private AidlDeviceService deviceService;
    private String billInfo;
    private boolean contentTooLarge; // 标记打印内容是否过长？

    public static void actionStartForResult(Context context, String printContent, int requestCode) {
        if (printContent == null) {
            printContent = StringUtils.emptyString();
        }
        Intent intent = new Intent(context, NewlandPrintActivity.class);
        // The size check calls StringUtils.isStringWithinSize with 0.9 and the GB2312 charset;
        // null content has already become an empty string.
        if (StringUtils.isStringWithinSize(printContent, 0.9, "GB2312")) {
            // 字符长度不超限，直接存入调用侧传入的打印内容。
            intent.putExtra("printBillInfo", printContent);
            intent.putExtra("isPrintContentTooLarge", false);
        } else {
            // 字符长度超限，采用空字符串覆盖输出。
            intent.putExtra("printBillInfo", StringUtils.emptyString());
            intent.putExtra("isPrintContentTooLarge", true);
        }
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        billInfo = intent.getStringExtra("printBillInfo");
        // The flag defaults to false when the extra is absent.
        contentTooLarge = intent.getBooleanExtra("isPrintContentTooLarge", false);
    }

    private void startPrint() {
        // The checks run in this order: no service or printer, then oversized content, then blank
        // text. Each one ends the activity through showResult as a failure.
        if (deviceService == null || printer == null) {
            showResult(getString(R.string.err_no_bind), false); // 连接服务失败。
            return;
        }
        if (contentTooLarge) {
            showResult(getString(R.string.err_content_too_large), false);
            return;
        }
        // 连接服务成功但打正文空，直接提示
        if (StringUtils.isNullOrTrimEmpty(billInfo)) {
            showResult(getString(R.string.err_cannot_print), false);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.is_printing));

        //新建一个打印线程并启动
        final List<PrintItemObj> items = new ArrayList<PrintItemObj>();

        // 从打印内容中切割出每一行的内容，切割后存入数组。
        String[] elements = billInfo.split("\n");
        // Each line of billInfo becomes one print item. For example, "A\nB" gives two items, and
        // split drops trailing empty lines.
        for (String element : elements) {
            // 将每一个打印行加入打印内容中。
            items.add(new PrintItemObj(element));
        }

        // 创建打印机线程
        Thread printThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // open, printText and start run in this order on the background thread. A
                    // RemoteException from any of them is reported as a cannot-print failure.
                    printer.open();
                    printer.printText(items);
                    printer.start(new AidlPrinterListener.Stub() {
                        @Override
                        public void onError(int error) {
                            // The printer's error code is appended to the message, so code 3 gives
                            // the err_print1 text followed by 3.
                            NewlandPrintActivity.this.onPrintError(getString(R.string.err_print1) + error);
                        }

                        @Override
                        public void onPrintFinish() {
                            NewlandPrintActivity.this.onPrintFinished();
                        }
                    });
                } catch (RemoteException e) {
                    NewlandPrintActivity.this.onPrintError(getString(R.string.err_cannot_print));
                }
            }
        });
        printThread.start();
    }

    private void onPrintFinished() {
        // showResult changes views, so it is posted to the UI thread from the printer listener and
        // the print thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewlandPrintActivity.this.showResult(getString(R.string.print_success), true);
            }
        });
    }

    private void onPrintError(final String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewlandPrintActivity.this.showResult(error, false);
            }
        });
    }

    private void showResult(String info, boolean success) {
        // Every outcome finishes the activity. The result intent carries no extras, only the
        // result code.
        progressBar.setVisibility(View.INVISIBLE);
        statusText.setText(info);
        showToastOrMsgBox(info); // 使用消息框将信息提示给收银员。

        Intent intent = new Intent();
        if (success) {
            setResult(Activity.RESULT_OK, intent);
            finish(); // 打印成功直接退出。
        } else {
            setResult(Activity.RESULT_CANCELED, intent);
            finish(); // 打印失败也直接退出。
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newland_print);

        hideKeyboard();

        statusText = (TextView)findViewById(R.id.status_txt);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);

        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        deviceService = null;
    }

    @Override
    public void onDeviceConnected(AidlDeviceService deviceService) {
        // 把回调返回的service保存在成员变量，方便调用使用。
        this.deviceService = deviceService;
        try {
            // The printer binder comes from the device service; a RemoteException here is reported
            // as not bound.
            printer = AidlPrinter.Stub.asInterface(deviceService.getPrinter());
            startPrint(); // 开启打印。
        } catch (RemoteException e) {
            onPrintError(getString(R.string.err_no_bind));
        }
    }

    @Override
    public void onBindState(boolean bindSuccess) {
        // 如果未成功，则直接提示。成功什么都不处理。
        if (!bindSuccess) {
            // A rejected bind ends the activity with the not-bound message.
            NewlandPrintActivity.this.showResult(getString(R.string.err_no_bind), false);
        }
    }
}
