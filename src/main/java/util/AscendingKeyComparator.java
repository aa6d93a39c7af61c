/*
 * Orders items ascending by the Comparable key selector returns, using compareValues, which in
 * Kotlin places a null key before any other key.
 */
package util;

import app.func.Func1;

import java.util.Comparator;

public final class AscendingKeyComparator<T> implements Comparator<T> {
    final Func1 selector;

    public AscendingKeyComparator(Func1 selector) {
        this.selector = selector;
    }

    @Override // java.util.Comparator
    public int compare(T left, T right) {
        Func1 selector = this.selector;
        return ComparisonsKt.compareValues((Comparable) selector.invoke(left), (Comparable) selector.invoke(right));
    }
}
