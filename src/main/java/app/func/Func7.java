/*
 * Untyped seven-argument callback returning Object, marked as a Kotlin Function.
 */
package app.func;

import kotlin.Function;

public interface Func7 extends Function {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7);
}
