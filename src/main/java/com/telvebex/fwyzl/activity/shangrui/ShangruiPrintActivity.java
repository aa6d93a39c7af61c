/*
 * Prints a bill text on the connected printer service and hands the outcome back to the caller as
 * an activity result. A caller starts it with actionStartForResult, which screens the text size
 * and stores the text and a too-large flag as extras, and onCreate reads them back. When the base
 * class reports a connection, startPrinting checks the proxy, the flag and the text in that order
 * and then sends the text. Every path ends in showResult, which shows the message and finishes
 * with RESULT_OK only on success.
 */
package com.telvebex.fwyzl.activity.shangrui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import printer.PrinterService;
import app.util2.StringUtils;

public class ShangruiPrintActivity extends ShangruiBaseActivity{
    private TextView messageView;
    private ProgressBar progressBar;
    /**
     * Separate from the base class's private field; it is set only from onConnected and cleared in
     * onDestroy.
     */
    private PrinterService printerService;
    private String billInfo;
    private boolean contentTooLarge;
    /**
     * Finishes the activity in both branches, so each call ends the print attempt.
     */
    private void showResult(String message, boolean isSuccessCode){
        progressBar.setVisibility(View.INVISIBLE);
        messageView.setText(message);
        showToastOrMsgBox(message);
        if(isSuccessCode){
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }else {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        billInfo = intent.getStringExtra("printBillInfo");
        contentTooLarge = intent.getBooleanExtra("isPrintContentTooLarge",false);
    }

    private void showPrintError(final String errorMessage){
        // Posted so that the view updates in showResult run on the UI thread, whatever thread
        // calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For a message "paper out", the text is the print_error string followed by
                // "(paper out)".
                showResult(String.format("%s(%s)", getString(R.string.print_error), errorMessage), false);
            }
        });
    }
    private void showPrintSuccess(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResult(getString(R.string.print_succeed), true);
            }
        });
    }

    public static void actionStartForResult(Context context,String printBillInfo,int requestCode){
        // A null bill becomes empty; if it passes the size check, startPrinting then rejects it as
        // blank.
        String billInfo = printBillInfo == null ? StringUtils.emptyString() :
                printBillInfo;
        Intent intent = new Intent(context,ShangruiPrintActivity.class);
        if(StringUtils.isStringWithinSize(billInfo, 0.9, "GB2312")){
            intent.putExtra("printBillInfo",billInfo);
            intent.putExtra("isPrintContentTooLarge",false);
        }else {
            // Oversized text is not put in the extras; only the flag travels, and startPrinting
            // reports it as too large.
            intent.putExtra("printBillInfo", StringUtils.emptyString());
            intent.putExtra("isPrintContentTooLarge",true);
        }

        ((Activity) context).startActivityForResult(intent,requestCode);
    }

    private void startPrinting(){
        if(printerService == null){
            showResult(getString(R.string.print_connected_failed), false);
            return;
        }

        if(contentTooLarge){
            showResult(getString(R.string.print_content_too_large), false);
            return;
        }
        if(StringUtils.isNullOrTrimEmpty(billInfo)){
            showResult(getString(R.string.print_content_invalid), false);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        messageView.setText(getString(R.string.message_operation_executing));
        try {
            printerService.printText(billInfo);
            // Success is reported as soon as printText returns without throwing.
            showPrintSuccess();
        }catch (Exception e){
            showPrintError(e.getMessage());
        }

    }

    @Override
    public void onConnected(boolean connectSuccessCode, PrinterService printerService, String msg) {
            if(connectSuccessCode){
                this.printerService = printerService;

                startPrinting();
            }else {
                // The base class always passes an empty message, so a failed connection shows an
                // empty result text.
                showResult(msg,false);
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shangrui_print);
        hideKeyboard();
        messageView = (TextView) findViewById(R.id.message);
        progressBar = (ProgressBar) findViewById(R.id.app_dialog_progress_bar);
        readIntentExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.printerService = null;
    }
}
