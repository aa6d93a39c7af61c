package app.func;

import f3.FunctionBase;

/**
 * Callback with three untyped arguments and an untyped result.
 */
public interface Func3 extends FunctionBase {
    Object invoke(Object p1, Object p2, Object p3);
}
