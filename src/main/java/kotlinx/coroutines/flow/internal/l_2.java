/*
 * Wraps a CoroutineContext together with a Throwable, exposing the exception in field a while the
 * wrapped context b answers every context operation.
 */
package kotlinx.coroutines.flow.internal;

import kotlin.jvm.functions.Function2;
import kotlin.coroutines.CoroutineContext;

/**
 * Coroutine context that carries an exception and delegates all context operations to the wrapped context.
 */
public final class l_2 implements CoroutineContext {
    /**
     * Carried exception; none of the four overrides reads it.
     */
    public final Throwable a;
    private final CoroutineContext b;

    public l_2(Throwable exception, CoroutineContext context) {
        this.a = exception;
        this.b = context;
    }

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return b.fold(initial, operation);
    }

    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        return b.get(key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        return b.minusKey(key);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // Returns whatever b.plus returns, so the combined context is not an l_2 and no longer
        // carries a.
        return b.plus(context);
    }
}
