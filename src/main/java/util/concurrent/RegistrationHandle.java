/*
 * Pairs an owner with an action. close works only once: it unregisters the handle from its owner
 * and drops both references. runAndClose runs the action and then closes, all under one lock.
 */
package util.concurrent;

import java.io.Closeable;

public class RegistrationHandle implements Closeable {

    private final Object lock = new Object();

    private boolean closed;

    private RegistrationOwner owner;

    private Runnable action;

    RegistrationHandle(RegistrationOwner owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    private void checkNotClosed() {
        if (closed) {
            throw new IllegalStateException("Object already closed");
        }
    }

    void runAndClose() {
        synchronized (lock) {
            // Running after close throws IllegalStateException, because the action has already
            // been cleared.
            checkNotClosed();
            action.run();
            close();
        }
    }

    @Override
    public void close() {
        synchronized (lock) {
            if (closed) {
                return;
            }
            closed = true;
            owner.unregister(this);
            owner = null;
            action = null;
        }
    }
}
