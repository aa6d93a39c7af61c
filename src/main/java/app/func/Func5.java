package app.func;

import f3.FunctionBase;

/**
 * Callback with five untyped arguments and an untyped result.
 */
public interface Func5 extends FunctionBase {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5);
}
