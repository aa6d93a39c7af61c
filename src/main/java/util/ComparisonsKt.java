/*
 * Exposes Kotlin comparison helpers as Java statics. The key comparators call compareValues, whose
 * Kotlin version ranks null below any non-null value; naturalOrder and reverseOrder return
 * comparators for Comparable types.
 */
package util;

import java.util.Comparator;

/**
 * Static comparison helpers for Comparable types; each call forwards to kotlin.comparisons.ComparisonsKt.
 */
public abstract class ComparisonsKt {
    public static <T extends Comparable<? super T>> Comparator<T> reverseOrder() {
        return kotlin.comparisons.ComparisonsKt.reverseOrder();
    }

    public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
        return kotlin.comparisons.ComparisonsKt.naturalOrder();
    }

    public static <T extends Comparable<? super T>> T maxOf(T first, T second) {
        return kotlin.comparisons.ComparisonsKt.maxOf(first, second);
    }

    public static <T extends Comparable<? super T>> int compareValues(T first, T second) {
        return kotlin.comparisons.ComparisonsKt.compareValues(first, second);
    }
}
