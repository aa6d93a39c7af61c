package app.func;

import f3.FunctionBase;

/**
 * Callback with one untyped argument and an untyped result.
 */
public interface Func1 extends FunctionBase {
    Object invoke(Object p1);
}
