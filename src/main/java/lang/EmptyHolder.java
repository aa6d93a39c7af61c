/*
 * A single shared marker instance; the private constructor blocks any further instances.
 */
package lang;

public final class EmptyHolder {
    public static final EmptyHolder INSTANCE = new EmptyHolder();

    private EmptyHolder() {
    }
}
