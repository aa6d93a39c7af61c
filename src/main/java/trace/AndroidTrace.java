/*
 * Static pass-throughs to the async section and counter methods of android.os.Trace;
 * beginAsyncSection and endAsyncSection pair only when given the same name and cookie.
 */
package trace;

/**
 * Accessor for the async section and counter methods of android.os.Trace.
 */
abstract class AndroidTrace {

    public static void beginAsyncSection(String methodName, final int cookie) {
        android.os.Trace.beginAsyncSection(methodName, cookie);
    }

    public static void endAsyncSection(String methodName, final int cookie) {
        android.os.Trace.endAsyncSection(methodName, cookie);
    }

    public static void setCounter(final String counterName, final int counterValue) {
        android.os.Trace.setCounter(counterName, counterValue);
    }
}
