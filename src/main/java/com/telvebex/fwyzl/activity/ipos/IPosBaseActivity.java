/*
 * Binds the activity to the iPOS printer service on every resume and reports back to subclasses
 * through two abstract callbacks. onBindState receives whether the bind request was accepted, and
 * receives false again on disconnect or on any exception. onDeviceConnected receives the printer
 * interface once the connection delivers a non-null binder. The connection is unbound in
 * onDestroy.
 */
package com.telvebex.fwyzl.activity.ipos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import printer.PrinterService;

import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

public abstract class IPosBaseActivity extends BaseDialogActivity
{
   public abstract void onBindState(boolean bindSucced);
   public abstract void onDeviceConnected(PrinterService printerService);

   public void bindService() {
      try {
         Intent intent = new Intent();
         intent.setPackage("com.iposprinter.iposprinterservice");
         intent.setAction("com.iposprinter.iposprinterservice.IPosPrintService");
         // A true result only means the bind request was accepted. The printer interface arrives
         // later through the connection's onServiceConnected.
         boolean isbinded = this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
         onBindState(isbinded);
      }
      catch (Exception e) {
         onBindState(false);
      }
   }

   private final ServiceConnection connection = new ServiceConnection() {
   @Override
   public void onServiceConnected(ComponentName name, IBinder service){
      if(service != null){
         PrinterService printService = PrinterService.PrinterServiceStub.asInterface(service);
         onDeviceConnected(printService);
      }
   }
   @Override
   public void onServiceDisconnected(ComponentName name){
      onBindState(false);
   }
};

   @Override
   protected void onDestroy() {
      super.onDestroy();

      // Errors from unbinding, such as when no bind is registered, are swallowed so destruction
      // still completes.
      try {
         this.unbindService(connection);
      } catch (Exception e) {
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Because binding happens here rather than once in onCreate, onBindState runs again each
      // time the activity comes back to the foreground.
      bindService();
   }
}
