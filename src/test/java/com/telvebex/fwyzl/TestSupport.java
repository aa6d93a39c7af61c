package com.telvebex.fwyzl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.fwyzl.activity.pay.CashierDeskActivity;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.pay.PayFlowManager;
import app.throttle.RateLimiter;

import stub.StubServer;

/**
 * Starts the stand-in server with fresh data, and waits for the app's network answers.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() throws Exception {
        StubServer.start();
        StubServer.reset();
        // Process-wide state outlives a test (one process, a new Application each test): the pay-flow manager
        // binds the first database, the event bus keeps old subscribers and the click limiter its window.
        for (String field : new String[]{"payFlowDao", "payFlows", "orderPayContext"}) {
            set(PayFlowManager.class, PayFlowManager.getDefaultManager(), field, null);
        }
        set(EventBus.class, null, "defaultInstance", null);
        set(RateLimiter.class, null, "lastCallTime", 0L);
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the cashier desk's first payway with this name. */
    public static void pick(CashierDeskActivity desk, int name) {
        RecyclerView ways = desk.findViewById(R.id.paywayList);
        RecyclerView.Adapter adapter = ways.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(ways, 0);
            adapter.bindViewHolder(holder, i);
            if (desk.getString(name).equals(text(holder.itemView, R.id.tv_name))) {
                holder.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no payway " + desk.getString(name));
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Runs the main looper until the condition holds; answers arrive on OkHttp's threads.
     */
    /**
     * Waits out the OkHttp calls still running (OkHttp names a thread after the call it runs), so that
     * an answer such as the login screen's update check is handled in its own test, not in the next.
     */
    public static void settle() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
