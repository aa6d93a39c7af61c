/*
 * Untyped callback with no parameters returning Object, marked as a Kotlin Function.
 */
package app.func;

import kotlin.Function;

public interface Func0 extends Function {
    Object invoke();
}
