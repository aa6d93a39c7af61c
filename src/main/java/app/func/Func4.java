package app.func;

import f3.FunctionBase;

/**
 * Callback with four untyped arguments and an untyped result.
 */
public interface Func4 extends FunctionBase {
    Object invoke(Object p1, Object p2, Object p3, Object p4);
}
