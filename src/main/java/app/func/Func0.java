package app.func;

import f3.FunctionBase;

/**
 * Callback with no arguments and an untyped result the caller must cast.
 */
public interface Func0 extends FunctionBase {
    Object invoke();
}
