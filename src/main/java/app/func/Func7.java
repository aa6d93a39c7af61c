package app.func;

import f3.FunctionBase;

/**
 * Callback with seven untyped arguments and an untyped result.
 */
public interface Func7 extends FunctionBase {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7);
}
