package util;

import java.util.Comparator;

/**
 * Static comparison helpers for Comparable types; each call forwards to CompareHelper or
 * MaxHelper.
 */
public abstract class ComparisonsKt extends ComparisonsBase {
    public static <T extends Comparable<? super T>> Comparator<T> reverseOrder() {
        return CompareHelper.reverseOrder();
    }

    public static <T extends Comparable<? super T>> Comparator<T> naturalOrder() {
        return CompareHelper.naturalOrder();
    }

    public static <T extends Comparable<? super T>> T maxOf(T first, T second) {
        return (T) MaxHelper.maxOf(first, second);
    }

    public static <T extends Comparable<? super T>> int compareValues(T first, T second) {
        return CompareHelper.compareValues(first, second);
    }
}
