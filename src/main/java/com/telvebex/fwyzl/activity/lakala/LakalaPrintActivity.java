/*
 * Prints the bill text handed in by the caller on the device printer and reports the outcome as
 * this activity's result. actionStartForResult puts the text into the intent, onCreate reads it
 * back into printBillInfo, and the printer work waits until onDeviceConnected receives the device
 * service and stores the printer in printerDev. startPrint then sends the text as a single print
 * item and finishes with RESULT_OK from onPrintFinish, or with RESULT_CANCELED if there is no
 * printer, the callback reports an error, or the call throws. printerDev is the state every print
 * method shares and stays null until onDeviceConnected sets it. The other public methods send
 * fixed content, discard their callbacks, and swallow every exception, so before the printer is
 * set they do nothing.
 */
package com.telvebex.fwyzl.activity.lakala;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LakalaPrintActivity extends LakalaBaseActivity {

    /**
     * Text of the one print item startPrint sends, read from the "printBillInfo" extra. It is null
     * only if the activity was started without that extra, because actionStartForResult replaces
     * null with an empty string.
     */
    private String printBillInfo;
    private TextView tvMessage;
    private ProgressBar progressBar;
    /**
     * Set only in onDeviceConnected. Every print method dereferences it without a null check and
     * relies on its own catch blocks.
     */
    private AidlPrinter printerDev = null;

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here.
     * The result arrives at that activity's onActivityResult under requestCode.
     */
    public static void actionStartForResult(Context context, String printBillInfo, int requestCode) {
        if (printBillInfo == null)
            printBillInfo = StringUtil.emptyString();
        Intent intent = new Intent(context, LakalaPrintActivity.class);
        intent.putExtra("printBillInfo", printBillInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Callback with empty bodies, used only by printBarCode. Completion and error codes of those
     * barcode jobs are therefore ignored.
     */
    private class PrintStateChangeListener extends AidlPrinterListener.Stub {
        @Override
        public void onPrintFinish() throws RemoteException {
        }

        @Override
        public void onError(int errorCode) throws RemoteException {
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        printBillInfo = intent.getStringExtra("printBillInfo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this
        // stays ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lakala_print);
        hideKeyboard();
        this.tvMessage = (TextView)findViewById(R.id.tvMessage);
        this.progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Reads the extra only. Printing does not start here but when onDeviceConnected runs.
        initIntent();
    }

    @Override
    public void onDeviceConnected(AidlDeviceService serviceManager) {
        try {
            // A failure from getPrinter, or any exception escaping startPrint, is handled as a
            // lost binding. onBindState(false) then shows the not-found message and cancels.
            this.printerDev = AidlPrinter.Stub.asInterface(serviceManager.getPrinter());
            startPrint();
        } catch (RemoteException e) {
            onBindState(false);
        } catch (Exception e) {
            onBindState(false);
        }
    }

    @Override
    public void onBindState(boolean stillAvailable) {
        // Only the false case does anything. A true value leaves the screen and the pending print
        // untouched.
        if (!stillAvailable) {
            this.progressBar.setVisibility(View.INVISIBLE);
            this.tvMessage.setText(getString(R.string.lakala_printer_not_found));
            showShortToast(R.string.lakala_printer_not_found);
            final Intent intent = new Intent();
            // The result intent carries no extras, so the caller can tell outcomes apart only by
            // the result code.
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    private void startPrint() {
        // AIDL asInterface returns null for a null binder, so this catches a service that returned
        // no printer. The activity finishes as cancelled before anything is printed.
        if (this.printerDev == null) {
            this.progressBar.setVisibility(View.INVISIBLE);
            this.tvMessage.setText(getString(R.string.lakala_printer_not_found));
            showShortToast(R.string.lakala_printer_not_found);
            final Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
            return;
        }
        else {
            this.progressBar.setVisibility(View.VISIBLE);
            this.tvMessage.setText(getString(R.string.lakala_printer_working));
        }
        try {
            // Double-brace initialisation builds an anonymous ArrayList subclass holding exactly
            // one item, the bill text, with the item's other settings left to the single-argument
            // constructor.
            this.printerDev.printText(new ArrayList<PrintItemObj>() {{
                add(new PrintItemObj(printBillInfo));
            }}, new AidlPrinterListener.Stub() {
                @Override
                public void onPrintFinish() throws RemoteException {
                    // The printer service calls back on a binder thread, so the views are updated on
                    // the UI thread.
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.INVISIBLE);
                        tvMessage.setText(getString(R.string.lakala_printer_success));
                        showShortToast(R.string.lakala_printer_success);
                        final Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    });
                }
                @Override
                public void onError(int errorCode) throws RemoteException {
                    runOnUiThread(() -> {
                        progressBar.setVisibility(View.INVISIBLE);
                        tvMessage.setText(getString(R.string.lakala_printer_error));
                        showShortToast(R.string.lakala_printer_error);
                        final Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    });
                }
            });
        } catch (RemoteException e) {
            // Synchronous failure of the call itself. It produces the same screen state and
            // RESULT_CANCELED as the asynchronous onError path.
            progressBar.setVisibility(View.INVISIBLE);
            tvMessage.setText(getString(R.string.lakala_printer_error));
            showShortToast(R.string.lakala_printer_error);
            final Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        } catch (Exception e) {
            progressBar.setVisibility(View.INVISIBLE);
            tvMessage.setText(getString(R.string.lakala_printer_error));
            showShortToast(R.string.lakala_printer_error);
            final Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * The state value the printer returns is discarded. A null printerDev or a remote failure is
     * swallowed silently.
     */
    public void getPrintState()
    {
        try
        {
            this.printerDev.getPrinterState();
        }
        catch (RemoteException e)
        {
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Prints a fixed sample list that holds three identical copies of each PrintItemObj
     * constructor form, from text only up to the form with the most arguments. Both callback
     * methods are empty, so the caller never learns whether it printed.
     */
    public void printText()
    {
        try
        {
            this.printerDev.printText(new ArrayList<PrintItemObj>()
            {
                {
                    add(new PrintItemObj("默认打印数据测试"));
                    add(new PrintItemObj("默认打印数据测试"));
                    add(new PrintItemObj("默认打印数据测试"));
                    add(new PrintItemObj("打印数据字体放大",24));
                    add(new PrintItemObj("打印数据字体放大",24));
                    add(new PrintItemObj("打印数据字体放大",24));
                    add(new PrintItemObj("打印数据加粗",8,true));
                    add(new PrintItemObj("打印数据加粗",8,true));
                    add(new PrintItemObj("打印数据加粗",8,true));
                    add(new PrintItemObj("打印数据左对齐测试",8,false,PrintItemObj.ALIGN.LEFT));
                    add(new PrintItemObj("打印数据左对齐测试",8,false,PrintItemObj.ALIGN.LEFT));
                    add(new PrintItemObj("打印数据左对齐测试",8,false,PrintItemObj.ALIGN.LEFT));
                    add(new PrintItemObj("打印数据居中对齐测试",8,false,PrintItemObj.ALIGN.CENTER));
                    add(new PrintItemObj("打印数据居中对齐测试",8,false,PrintItemObj.ALIGN.CENTER));
                    add(new PrintItemObj("打印数据居中对齐测试",8,false,PrintItemObj.ALIGN.CENTER));
                    add(new PrintItemObj("打印数据右对齐测试",8,false,PrintItemObj.ALIGN.RIGHT));
                    add(new PrintItemObj("打印数据右对齐测试",8,false,PrintItemObj.ALIGN.RIGHT));
                    add(new PrintItemObj("打印数据右对齐测试",8,false,PrintItemObj.ALIGN.RIGHT));
                    add(new PrintItemObj("打印数据下划线",8,false,PrintItemObj.ALIGN.LEFT,true));
                    add(new PrintItemObj("打印数据下划线",8,false,PrintItemObj.ALIGN.LEFT,true));
                    add(new PrintItemObj("打印数据下划线",8,false,PrintItemObj.ALIGN.LEFT,true));
                    add(new PrintItemObj("打印数据不换行测试",8,false,PrintItemObj.ALIGN.LEFT,false,false));
                    add(new PrintItemObj("打印数据不换行测试",8,false,PrintItemObj.ALIGN.LEFT,false,false));
                    add(new PrintItemObj("打印数据不换行测试",8,false,PrintItemObj.ALIGN.LEFT,false,false));
                    add(new PrintItemObj("打印数据行间距测试",8,false,PrintItemObj.ALIGN.LEFT,false,true,40));
                    add(new PrintItemObj("打印数据行间距测试",8,false,PrintItemObj.ALIGN.LEFT,false,true,40));
                    add(new PrintItemObj("打印数据行间距测试",8,false,PrintItemObj.ALIGN.LEFT,false,true,40));
                    add(new PrintItemObj("打印数据字符间距测试",8,false,PrintItemObj.ALIGN.LEFT,false,true,29,25));
                    add(new PrintItemObj("打印数据字符间距测试",8,false,PrintItemObj.ALIGN.LEFT,false,true,29,25));
                    add(new PrintItemObj("打印数据字符间距测试",8,false,PrintItemObj.ALIGN.LEFT,false,true,29,25));
                    add(new PrintItemObj("打印数据左边距测试",8,false,PrintItemObj.ALIGN.LEFT,false,true,29,0,40));
                    add(new PrintItemObj("打印数据左边距测试",8,false,PrintItemObj.ALIGN.LEFT,false,true,29,0,40));
                    add(new PrintItemObj("打印数据左边距测试",8,false,PrintItemObj.ALIGN.LEFT,false,true,29,0,40));
                }
            }
                    , new AidlPrinterListener.Stub()
                    {
                        public void onError(int errorCode)
                                throws RemoteException
                        {
                        }

                        public void onPrintFinish()
                                throws RemoteException
                        {
                        }
                    });
        }
        catch (RemoteException e)
        {
        }
        catch (Exception e)
        {
        }
    }

    public void printBitmap()
    {
        try
        {
            // Any IOException from the asset, or a null bitmap from decodeStream, ends the method
            // without printing, because the bmp.getWidth call below would throw.
            InputStream ins = getAssets().open("bmp/canvas.bmp");
            Bitmap bmp = BitmapFactory.decodeStream(ins);
            // Width and height are taken from the decoded bitmap itself, so the printer receives
            // the image at its stored size.
            this.printerDev.printBmp(30, bmp.getWidth(), bmp.getHeight(),bmp , new AidlPrinterListener.Stub()
            {
                public void onError(int errorCode)
                        throws RemoteException
                {
                }

                public void onPrintFinish()
                        throws RemoteException
                {
                }
            });
        }
        catch (RemoteException e)
        {
        }
        catch (IOException e)
        {
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Nine barcode jobs for the same data that differ only in the fourth argument, 65 through 73.
     * If one call throws, the jobs after it are never sent.
     */
    public void printBarCode()
    {
        try
        {
            this.printerDev.printBarCode(-1, 162, 18, 65, "123456789", new PrintStateChangeListener());
            this.printerDev.printBarCode(-1, 162, 18, 66, "123456789", new PrintStateChangeListener());
            this.printerDev.printBarCode(-1, 162, 18, 67, "123456789", new PrintStateChangeListener());
            this.printerDev.printBarCode(-1, 162, 18, 68, "123456789", new PrintStateChangeListener());
            this.printerDev.printBarCode(-1, 162, 18, 69, "123456789", new PrintStateChangeListener());
            this.printerDev.printBarCode(-1, 162, 18, 70, "123456789", new PrintStateChangeListener());
            this.printerDev.printBarCode(-1, 162, 18, 71, "123456789", new PrintStateChangeListener());
            this.printerDev.printBarCode(-1, 162, 18, 72, "123456789", new PrintStateChangeListener());
            this.printerDev.printBarCode(-1, 162, 18, 73, "123456789", new PrintStateChangeListener());
        }
        catch (RemoteException e)
        {
        }
        catch (Exception e)
        {
        }
    }

    public void setPrintGray()
    {
        try
        {
            // The two values are applied in this order: 4 first, then 1.
            this.printerDev.setPrinterGray(4);
            this.printerDev.setPrinterGray(1);
        }
        catch (RemoteException e)
        {
        }
        catch (Exception e)
        {
        }
    }
}
