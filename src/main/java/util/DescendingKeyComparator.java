/*
 * Orders items descending by the selector's key by passing the two keys to compareValues in
 * swapped order, so larger keys come first.
 */
package util;

import app.func.Func1;

import java.util.Comparator;

public final class DescendingKeyComparator<T> implements Comparator<T> {
    final Func1 selector;

    public DescendingKeyComparator(Func1 selector) {
        this.selector = selector;
    }

    @Override // java.util.Comparator
    public int compare(T left, T right) {
        Func1 selector = this.selector;
        return ComparisonsKt.compareValues((Comparable) selector.invoke(right), (Comparable) selector.invoke(left));
    }
}
