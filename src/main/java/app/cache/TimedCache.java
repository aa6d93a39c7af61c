/*
 * Keeps a process-wide key-value store whose entries can expire after a delay, using one static
 * map and one single-thread scheduler. Every public method is static synchronized on the class,
 * and each expiry task locks the same monitor, so map changes and timed removals never interleave.
 * Storing a key first removes its previous entry and cancels that entry's timer.
 */
package app.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TimedCache {
    private static final Map<String, Entry> cache = new HashMap();
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    static Map getCache() {
        return cache;
    }

    /**
     * Returns null both when the key is absent and when null was stored; the cast to T is
     * unchecked, so a wrong type surfaces as a ClassCastException where the caller uses the
     * result.
     */
    public static synchronized <T> T get(String key) {
        Entry entry = cache.get(key);
        if (entry == null) {
            return null;
        }
        Object value = entry.value;
        return value == null ? null : (T) value;
    }

    /**
     * A delay of 0 stores the entry without a timer, so it stays until removed or replaced.
     */
    public static synchronized void put(String key, Object value) {
        put(key, value, 0L);
    }

    public static synchronized <T> T remove(String key) {
        Entry oldEntry = cache.remove(key);
        if (oldEntry == null) {
            return null;
        }
        Future it = oldEntry.future;
        if (it != null) {
            // Cancelling with interruption keeps the old timer from firing against a key that has
            // since been reused.
            it.cancel(true);
        }
        Object value = oldEntry.value;
        return value == null ? null : (T) value;
    }

    public static synchronized int size() {
        return cache.size();
    }

    private static class Entry {
        public Future future;
        public Object value;

        public Entry(Object value, Future future) {
            this.value = value;
            this.future = future;
        }
    }

    /** Stores the value; a positive delay in milliseconds removes it again after that time. */
    public static synchronized void put(final String key, Object value, long delay) {
        remove(key);
        if (delay > 0) {
            // The future is attached below, while this thread still holds the class monitor, so
            // the task, which waits on that monitor, always sees a complete entry.
            final Entry entry = new Entry(value, null);
            ScheduledFuture future = scheduler.schedule(new Runnable() {

                @Override
                public void run() {
                    synchronized (TimedCache.class) {
                        // The identity check stops a task that started just as the key was
                        // replaced from removing the newer entry.
                        if (TimedCache.getCache().get(key) == entry) {
                            TimedCache.getCache().remove(key);
                        }
                    }
                }
            }, delay, TimeUnit.MILLISECONDS);
            entry.future = future;
            cache.put(key, entry);
        } else {
            cache.put(key, new Entry(value, null));
        }
    }
}
