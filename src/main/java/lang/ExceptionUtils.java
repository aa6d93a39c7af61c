package lang;

public abstract class ExceptionUtils extends ThrowableBase {
    /**
     * Records exception as suppressed on throwable, handing the work to ThrowableBase.
     */
    public static void addSuppressed(final Throwable throwable, final Throwable exception) {
        ThrowableBase.addSuppressed(throwable, exception);
    }
}
