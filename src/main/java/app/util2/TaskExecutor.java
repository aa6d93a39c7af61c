/*
 * Eager process-wide singleton that runs Runnables on one shared fixed pool of twenty threads per
 * available processor, so 160 on eight processors.
 */
package app.util2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor ();

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance () {
        return instance;
    }

    /**
     * Executors.newFixedThreadPool queues extra tasks without bound once every thread is busy; the
     * pool is never shut down here.
     */
    private ExecutorService executor = Executors.newFixedThreadPool (Runtime.getRuntime ().availableProcessors () * 20);

    public void executeTask(Runnable runnable) {
        executor.execute (runnable);
    }
}
