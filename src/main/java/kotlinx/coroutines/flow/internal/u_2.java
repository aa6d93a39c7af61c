/*
 * Sends each value emitted into it to the SendChannel a, so a flow can be collected straight into
 * a channel.
 */
package kotlinx.coroutines.flow.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.channels.SendChannel;
import kotlinx.coroutines.flow.FlowCollector;
import kotlin.Unit;

// Collects values from the flow into the given channel
public final class u_2 implements FlowCollector {
    private final SendChannel a;

    public u_2(SendChannel channel) {
        this.a = channel;
    }

    @Override
    public Object emit(Object value, Continuation continuation) {
        Object result = a.send(value, continuation);
        // COROUTINE_SUSPENDED is passed back unchanged so the caller suspends too; any other send
        // result is replaced by Unit.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }
}
