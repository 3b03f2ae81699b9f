/*
 * Continuation with no owner for FlowOperators.emitAll that holds a collector, a buffer and a
 * flag; resuming saves the value, sets label's sign bit and calls emitAll with null, null, false
 * and this frame.
 */
package app.flow;

import app.channel.FlowBuffer;
import app.channel.FlowCollector;
import app.continuation.ContinuationWithContext;
import app.suspension.Continuation2;

public final class ScopeContinuation extends ContinuationWithContext {
    public FlowCollector flow;
    public boolean flag;
    public FlowBuffer collector;
    public Object result;
    public int label;
    public Resumer resumer;

    public ScopeContinuation(Continuation2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return FlowOperators.emitAll(null, null, false, this);
    }
}
