/*
 * Untyped two-argument callback returning Object, marked as a Kotlin Function.
 */
package app.func;

import kotlin.Function;

public interface Func2 extends Function {
    Object invoke(Object p1, Object p2);
}
