/*
 * Untyped one-argument callback returning Object, marked as a Kotlin Function.
 */
package app.func;

import kotlin.Function;

public interface Func1 extends Function {
    Object invoke(Object p1);
}
