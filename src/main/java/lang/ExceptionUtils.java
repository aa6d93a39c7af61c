package lang;

public abstract class ExceptionUtils {
    /**
     * Records exception as suppressed on throwable, handing the work to kotlin.ExceptionsKt.
     */
    public static void addSuppressed(final Throwable throwable, final Throwable exception) {
        kotlin.ExceptionsKt.addSuppressed(throwable, exception);
    }
}
