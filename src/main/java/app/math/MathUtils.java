package app.math;

/**
 * Static front that forwards each call to MathCore, with int and long overloads of getSign.
 */
public abstract class MathUtils extends MathCore {

    public static int getSign(int value) {
        return MathCore.getSign(value);
    }

    public static int roundToInt(double value) {
        return MathCore.roundToInt(value);
    }

    public static long roundToLong(double value) {
        return MathCore.roundToLong(value);
    }

    public static int getSign(long value) {
        return MathCore.getSign(value);
    }
}
