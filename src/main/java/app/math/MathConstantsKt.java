/*
 * Holds only a public no-argument constructor and two static methods with empty bodies.
 */
package app.math;

class MathConstantsKt {

    public MathConstantsKt() {
    }

    public static void getE$annotations() {
    }

    public static void getPI$annotations() {
    }
}
