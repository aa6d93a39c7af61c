package app.func;

import f3.FunctionBase;

/**
 * Callback with two untyped arguments and an untyped result.
 */
public interface Func2 extends FunctionBase {
    Object invoke(Object p1, Object p2);
}
