/*
 * Holds process-wide executors created once in a static singleton: a background pool, a
 * single-thread scheduler, and an executor that runs tasks inline on the caller's thread. The
 * inline executor counts nested execute calls per thread and hands tasks to the background pool
 * once nesting passes 15, which bounds stack growth from deeply chained inline tasks.
 */
package util.concurrent;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class BackgroundExecutors {

    private static final BackgroundExecutors instance = new BackgroundExecutors();

    private final ExecutorService backgroundExecutor;

    private final Executor depthLimitedExecutor;

    private final ScheduledExecutorService scheduledExecutor;


    //BackgroundExecutors 只创建一次

    private BackgroundExecutors() {
        // The ThreadPools pool is used only when the runtime name mentions Android; any other
        // runtime gets the JDK cached pool.
        backgroundExecutor = isAndroid() ? ThreadPools.newCachedThreadPool() : Executors.newCachedThreadPool();
        scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        depthLimitedExecutor = new DepthLimitedExecutor();
    }


    static Executor getDepthLimitedExecutor() {
        return instance.depthLimitedExecutor;
    }


    //判断是否为安卓环境
    private static boolean isAndroid() {
        String name = System.getProperty("java.runtime.name");
        // A missing java.runtime.name property is treated as a non-Android runtime.
        if (name == null) {
            return false;
        }
        return name.toLowerCase(Locale.US).contains("android");
    }


    public static ExecutorService background() {
        return instance.backgroundExecutor;
    }

    static ScheduledExecutorService getScheduledExecutor() {
        return instance.scheduledExecutor;
    }


    private static class DepthLimitedExecutor implements Executor {


        /**
         * Example: a task that calls execute 16 levels deep runs inline for depths 1 to 15, and
         * the 16th call goes to the background pool.
         */
        private static final int MAX_DEPTH = 15;


        //初始化时的线程深度为0，之后每次嵌套（递归）一次就会加一
        private ThreadLocal<Integer> depth = new ThreadLocal<>();

        private int decrementDepth() {
            Integer oldDepth = depth.get();
            if (oldDepth == null) {
                oldDepth = 0;
            }
            int newDepth = oldDepth - 1;
            // Removing the entry at zero, instead of storing 0, leaves no per-thread value behind
            // once the outermost call returns.
            if (newDepth == 0) {
                depth.remove();
            } else {
                depth.set(newDepth);
            }
            return newDepth;
        }


        //每调用一次execute()就会递增，超过15时就会切换到backgroundExecutor中执行任务
        private int incrementDepth() {
            Integer oldDepth = depth.get();
            if (oldDepth == null) {
                oldDepth = 0;
            }
            int newDepth = oldDepth + 1;
            depth.set(newDepth);
            return newDepth;
        }


        //调用incrementDepth()；如果线程深度超过15，将线程切换到backgroundExecutor中执行
        @Override
        public void execute(Runnable runnable) {
            int depth = incrementDepth();
            try {
                if (depth <= MAX_DEPTH) {
                    runnable.run();
                } else {
                    BackgroundExecutors.background().execute(runnable);
                }
            } finally {
                // Runs even if the task throws or the hand-off fails, so the counter stays
                // balanced with the increment.
                decrementDepth();
            }
        }
    }


}
