/*
 * Binds the activity to the Lakala cloud POS device service on every resume and hands the result
 * to subclasses. onBindState reports whether binding was accepted, and reports false on exceptions
 * or disconnect. onDeviceConnected receives the AidlDeviceService interface built from a non-null
 * binder. The connection is unbound when the activity is destroyed.
 */
package com.telvebex.fwyzl.activity.lakala;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.telvebex.fwyzl.activity.share.BaseDialogActivity;

import app.util2.AndroidUtils;

public abstract class LakalaBaseActivity extends BaseDialogActivity
{
   public abstract void onDeviceConnected(AidlDeviceService aidlDeviceService);
   public abstract void onBindState(boolean bindSucced);

   public void bindService() {
      try {
         Intent intent = new Intent();
         intent.setAction("lkl_cloudpos_mid_service");
         intent = new Intent(AndroidUtils.getExplicitIntent(this, intent));  //转换为显式 Intent 再绑定服务

         // A true result only means the request was accepted. The device interface arrives later
         // through onServiceConnected.
         boolean isbinded = this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
         onBindState(isbinded);
      }
      catch (Exception e) {
         onBindState(false);
      }
   }

   /**
    * A null binder is ignored, so onDeviceConnected is not called in that case.
    */
   private ServiceConnection connection = new ServiceConnection() {
      public void onServiceConnected(ComponentName name, IBinder service) {
         if (service != null) {
            AidlDeviceService openDeviceService = AidlDeviceService.Stub
               .asInterface(service);
            onDeviceConnected(openDeviceService);
         }
      }

      public void onServiceDisconnected(ComponentName name) {
         onBindState(false);
      }
   };

   @Override
   protected void onDestroy() {
      super.onDestroy();

      try {
         // Exceptions are swallowed so destruction completes even when no binding is registered.
         this.unbindService(this.connection);
      } catch (Exception e) {
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Binding on each resume means onBindState can fire several times over the activity's life.
      bindService();
   }
}
