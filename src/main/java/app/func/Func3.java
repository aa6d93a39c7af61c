/*
 * Untyped three-argument callback returning Object, marked as a Kotlin Function.
 */
package app.func;

import kotlin.Function;

public interface Func3 extends Function {
    Object invoke(Object p1, Object p2, Object p3);
}
