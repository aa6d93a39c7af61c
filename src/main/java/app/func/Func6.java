package app.func;

import f3.FunctionBase;

/**
 * Callback with six untyped arguments and an untyped result.
 */
public interface Func6 extends FunctionBase {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6);
}
