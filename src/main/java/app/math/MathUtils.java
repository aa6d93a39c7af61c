package app.math;

/**
 * Static front that forwards each call to kotlin.math.MathKt, with int and long overloads of getSign.
 */
public abstract class MathUtils {

    public static int getSign(int value) {
        return kotlin.math.MathKt.getSign(value);
    }

    public static int roundToInt(double value) {
        return kotlin.math.MathKt.roundToInt(value);
    }

    public static long roundToLong(double value) {
        return kotlin.math.MathKt.roundToLong(value);
    }

    public static int getSign(long value) {
        return kotlin.math.MathKt.getSign(value);
    }
}
