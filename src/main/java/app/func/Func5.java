/*
 * Untyped five-argument callback returning Object, marked as a Kotlin Function.
 */
package app.func;

import kotlin.Function;

public interface Func5 extends Function {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5);
}
