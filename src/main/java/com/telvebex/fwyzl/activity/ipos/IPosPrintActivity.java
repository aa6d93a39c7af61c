/*
 * Prints one bill text on the iPOS printer and returns RESULT_OK or RESULT_CANCELED to the caller.
 * actionStartForResult checks the text size and packs it into extras. onCreate reads the extras
 * and registers a receiver for printer status broadcasts. When the inherited binding delivers the
 * service, startPrinting validates the input and runs the print calls on a background task with
 * one shared callback. That callback sets printCompleted, and the completion broadcast then
 * chooses success or failure. Every outcome goes through finishPrint, which always closes the
 * activity.
 */
package com.telvebex.fwyzl.activity.ipos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import printer.PrintCallback;
import printer.PrinterService;

import app.util2.StringUtils;
import app.util2.TaskExecutor;

public class IPosPrintActivity extends IPosBaseActivity
{
   private TextView messageView;
   private String billInfo;
   private ProgressBar progressBar;
   private PrinterService printerService;
   private PrintCallback printCallback;
   /**
    * When true, startPrinting refuses to print and reports the content limit instead.
    */
   private boolean printContentTooLarge;

   private final String normalAction = "com.iposprinter.iposprinterservice.NORMAL_ACTION";
   private final String paperlessAction = "com.iposprinter.iposprinterservice.PAPERLESS_ACTION";
   private final String paperExistsAction = "com.iposprinter.iposprinterservice.PAPEREXISTS_ACTION";
   private final String thpHighTempAction = "com.iposprinter.iposprinterservice.THP_HIGHTEMP_ACTION";
   private final String thpNormalTempAction = "com.iposprinter.iposprinterservice.THP_NORMALTEMP_ACTION";
   private final String motorHighTempAction = "com.iposprinter.iposprinterservice.MOTOR_HIGHTEMP_ACTION";
   private final String busyAction = "com.iposprinter.iposprinterservice.BUSY_ACTION";
   private final String printCompleteAction = "com.iposprinter.iposprinterservice.CURRENT_TASK_PRINT_COMPLETE_ACTION";

   /**
    * A null action counts as a failure. Out-of-paper and print-head overheat end the print with
    * their own message. The completion action defers to onPrintComplete. Every other status is
    * ignored.
    */
   private final BroadcastReceiver printStatusReceiver = new BroadcastReceiver() {
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if(action == null){
            notifyPrintError();
         }else if(action.equals(normalAction)){
            //正常状态
         }else if(action.equals(paperlessAction)){
            //缺纸
            showMessage(getString(R.string.ipos_out_of_paper));
         }else if(action.equals(busyAction)){
            //忙碌状态
         }else if(action.equals(paperExistsAction)){
            // 不缺纸，正常状态
         }else if(action.equals(thpHighTempAction)) {
            //打印头高温
            showMessage(getString(R.string.ipos_header_over_heat));
         }else if(action.equals(thpNormalTempAction)) {
            //打印头正常温度
         }else if(action.equals(motorHighTempAction)) {
            //电机高温状态
         }else if(action.equals(printCompleteAction)) {
            onPrintComplete();
         }
      }
   };

   /**
    * Set only by the print callback when the service reports success. It is read when the
    * completion broadcast arrives, so a completion without a prior success is treated as a
    * failure.
    */
   private boolean printCompleted = false;

   /**
    * startingActivity must be an Activity because it is cast to start for a result. Text that
    * fails the GB2312 size check with factor 0.90 is replaced by an empty string, with the
    * too-large flag set. That way the print activity reports the limit rather than printing a
    * partial bill.
    */
   public static void actionStartForResult(Context startingActivity, String printBillInfo, int printRequestCode){
      if(printBillInfo == null)
         printBillInfo = StringUtils.emptyString();

      Intent intent = new Intent(startingActivity, IPosPrintActivity.class);
      if(StringUtils.isStringWithinSize(printBillInfo, 0.90, "GB2312")){
         intent.putExtra("printBillInfo", printBillInfo);
         intent.putExtra("isPrintContentTooLarge", false);
      }else{
         intent.putExtra("printBillInfo", StringUtils.emptyString());
         intent.putExtra("isPrintContentTooLarge", true);
      }
      ((Activity)startingActivity).startActivityForResult(intent, printRequestCode);
   }

   /**
    * Touches views, so callers on other threads post to the UI thread first. Both branches finish
    * the activity; only the result code differs.
    */
   private void finishPrint(String finishInfo, boolean isSucceed){
      progressBar.setVisibility(View.INVISIBLE);
      messageView.setText(finishInfo);
      showToastOrMsgBox(finishInfo);

      if(isSucceed){
         setResult(Activity.RESULT_OK, new Intent());
         finish();
      }else{
         setResult(Activity.RESULT_CANCELED, new Intent());
         finish();
      }
   }

   private void readIntentExtras(){
      Intent intent = getIntent();
      billInfo = intent.getStringExtra("printBillInfo");
      // The flag defaults to false when the extra is absent.
      printContentTooLarge = intent.getBooleanExtra("isPrintContentTooLarge", false);
   }

   private void notifyPrintError(){
      showMessage(getString(R.string.ipos_print_failed));
   }

   /**
    * Any status message shown this way ends the print as a failure.
    */
   private void showMessage(final String message){
      runOnUiThread(new Runnable() {
         public void run()
         {
            finishPrint(message, false);
         }
      });
   }

   private void onPrintComplete(){
      if(printCompleted)
         runOnUiThread(new Runnable() {
            public void run()
            {
               finishPrint(getString(R.string.ipos_print_succeed), true);
            }
         });
      else
         notifyPrintError();
   }

   private void setPrintCompleted(){
      printCompleted = true;
   }

   /**
    * The checks run in this order: no service, then too large, then empty text. For example, an
    * oversized bill arrives with empty text but reports "content exceeded" because that check
    * comes before the empty check.
    */
   private void startPrinting(){
      if(printerService == null)
         finishPrint(getString(R.string.device_not_connected), false);
      else if(printContentTooLarge)
         finishPrint(getString(R.string.content_exceeded_limit), false);
      else if(StringUtils.isNullOrTrimEmpty(billInfo))
         finishPrint(getString(R.string.bill_info_is_empty), false);
      else{
         progressBar.setVisibility(View.VISIBLE);
         messageView.setText(getString(R.string.ipos_is_printing));
         // Capturing the reference keeps the background task using this instance even if onDestroy
         // later clears the field.
         final PrinterService service = printerService;
         TaskExecutor.getInstance().executeTask(new Runnable() {
            public void run()
            {
               try {
                  // The calls run in sequence: initialise, queue the text with type "ST" at size
                  // 24, then trigger the print. All three report to the same callback.
                  service.printerInit(getPrintCallback());
                  service.printSpecifiedTypeText(billInfo, "ST", 24, getPrintCallback());
                  service.printerPerformPrint(0, getPrintCallback());
               }
               catch (RemoteException e) {
                  // Safe to call from this worker thread because showMessage posts to the UI
                  // thread.
                  notifyPrintError();
               }
            }
         });
      }
   }

   @Override
   public void onBindState(boolean bindSucced) {
      // Only failures are handled here. A successful bind waits for onDeviceConnected, and a later
      // disconnect arrives as false and closes the activity.
      if(!bindSucced) {
         finishPrint(getString(R.string.device_not_connected), false);
      }
   }

   @Override
   public void onDeviceConnected(PrinterService printerService) {
      this.printerService = printerService;
      startPrinting();
   }

   /**
    * Created lazily and cached, so init, text and perform-print calls all share one callback
    * instance.
    */
   public PrintCallback getPrintCallback() {
      if (printCallback == null) {
         printCallback = new PrintCallback.PrintCallbackStub() {
            public void onRunResult(boolean isSuccess) {
               if (isSuccess)
                  setPrintCompleted();
               else
                  notifyPrintError();
            }

            // Three exact reply strings mark success and the buffer-null reply marks failure. Any
            // other string only hides the progress bar and leaves the activity open.
            public void onReturnString(String result) {
               if ("TS PRINTDATA OK!".equals(result))
                  setPrintCompleted();
               else if("CACHE PRINTDATA  DATA OK!".equals(result))
                  setPrintCompleted();
               else if("NO ERROR".equals(result))
                  setPrintCompleted();
               else if("PrintCacheBuffer is NULL!!".equals(result))
                  notifyPrintError();
               else{
                  runOnUiThread(new Runnable() {
                     public void run()
                     {
                        progressBar.setVisibility(View.INVISIBLE);
                     }
                  });
               }
            }
         };
      }
      return printCallback;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_show_print_result);
      hideKeyboard();

      messageView = (TextView) findViewById(R.id.resultTextView);
      progressBar = (ProgressBar) findViewById(R.id.progressBar);

      readIntentExtras();

      IntentFilter printFilter = new IntentFilter();
      printFilter.addAction(normalAction);
      printFilter.addAction(paperlessAction);
      printFilter.addAction(paperExistsAction);
      printFilter.addAction(thpHighTempAction);
      printFilter.addAction(thpNormalTempAction);
      printFilter.addAction(motorHighTempAction);
      printFilter.addAction(busyAction);
      printFilter.addAction(printCompleteAction);

      // Registered here and unregistered in onDestroy, so status broadcasts are handled for the
      // whole life of the activity.
      registerReceiver(printStatusReceiver, printFilter);
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      try {
         printerService = null;
         unregisterReceiver(printStatusReceiver);
      } catch (Exception e) {
      }
   }
}
