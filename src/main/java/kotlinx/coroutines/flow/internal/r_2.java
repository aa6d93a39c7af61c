package kotlinx.coroutines.flow.internal;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

/**
 * A collector that discards the values it receives.
 */
public final class r_2 implements FlowCollector {
    /**
     * The constructor is private, so this is the only instance.
     */
    public static final r_2 a = new r_2();

    /**
     * Returns Unit at once without suspending, so each value is dropped.
     */
    @Override
    public Object emit(Object value, Continuation continuation) {
        return Unit.INSTANCE;
    }

    private r_2() {}
}
