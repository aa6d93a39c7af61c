package payflow;

import app.pay.Task;
import app.util2.TaskExecutor;
import telvebex.model.system.IAction;

/**
 * Runs pay-flow tasks off the UI thread and hands each result to its callback on the worker
 * thread.
 */
public class PayTaskExecutor {
    private static final PayTaskExecutor instance = new PayTaskExecutor();

    public static PayTaskExecutor getInstance() {
        return instance;
    }

    public <T> void addTask(final Task<T> task, final IAction.With2<Boolean, T> callback) {
        TaskExecutor.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                callback.doAction(true, task.executeTask());
            }
        });
    }
}
