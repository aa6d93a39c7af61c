/*
 * Supplies Android executors: thread pools sized from the processor count, whose core threads time
 * out after one idle second, and a shared executor that posts tasks to the main looper.
 */
package util.concurrent;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPools {

    private static final ThreadPools instance = new ThreadPools();

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    static final int CORE_POOL_SIZE = CPU_COUNT + 1;

    /**
     * Example: with 4 processors, CORE_POOL_SIZE is 5 and MAX_POOL_SIZE is 9.
     */
    static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    private final Executor mainExecutor = new MainThreadExecutor();

    private ThreadPools() {
    }


    @SuppressLint("NewApi")
    public static void allowCoreThreadTimeout(ThreadPoolExecutor executor,
            boolean enable) {
        executor.allowCoreThreadTimeOut(enable);
    }


    public static ExecutorService newCachedThreadPool() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>()
        );
        // With core timeout on, an idle pool can shrink to zero threads after one second instead
        // of keeping CORE_POOL_SIZE threads alive.
        allowCoreThreadTimeout(executor, true);
        return executor;
    }


    public static Executor uiThread() {
        return instance.mainExecutor;
    }


    /**
     * Same configuration as the no-argument version, except that threads are created by the given
     * factory.
     */
    public static ExecutorService newCachedThreadPool(ThreadFactory threadFactory) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                1L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory
        );

        allowCoreThreadTimeout(executor, true);
        return executor;
    }

    private static class MainThreadExecutor implements Executor {

        @Override
        public void execute(Runnable runnable) {
            // The Handler is bound to the main looper, so the runnable is queued for the UI thread
            // and is not run inline, even when called from that thread.
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

}
