/*
 * Null-aware equality and hash-combining helpers for writing equals and hashCode.
 */
package app.util2;

public abstract class ObjectUtil {
    public static boolean equals(Object left, Object right) {
        return left == null ? right == null : left.equals(right);
    }

    public static int hashCode(int existingHash, int newHash) {
        // Multiplies by 37 and adds, e.g. (17, 5) gives 634; large values wrap around silently on
        // int overflow.
        return existingHash * 37 + newHash;
    }

    /**
     * Two null arrays are equal; otherwise the lengths must match and each pair of elements must
     * pass the null-aware equals, which compares nested arrays by identity.
     */
    public static boolean equals(Object[] left, Object[] right) {
        if (left == null) {
            return right == null;
        } else if (right != null && left.length == right.length) {

            for (int i = 0; i < left.length; ++i) {
                if (!equals(left[i], right[i])) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public static int hashCode(int existingHash, boolean newBool) {
        return hashCode(existingHash, newBool ? 1 : 0);
    }

    public static int hashCode(int existingHash, Object newObject) {
        int newHash = newObject != null ? newObject.hashCode() : 0;
        return hashCode(existingHash, newHash);
    }
}
