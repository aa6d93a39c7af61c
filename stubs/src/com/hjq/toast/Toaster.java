// Stand-in for com.hjq.toast.Toaster (getActivity/Toaster): shows a plain android Toast on the main thread.
package com.hjq.toast;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class Toaster {

    private Toaster() {
    }

    public static void showShort(int id) {
        showShort(ActivityThread.currentApplication().getString(id));
    }

    public static void showShort(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(int id) {
        showLong(ActivityThread.currentApplication().getString(id));
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(CharSequence text, int duration) {
        // The application comes from ActivityThread, so no Toaster.init call is needed here,
        // unlike the library, which must be initialized with the application first.
        final Application app = ActivityThread.currentApplication();
        Runnable r = () -> Toast.makeText(app, text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
