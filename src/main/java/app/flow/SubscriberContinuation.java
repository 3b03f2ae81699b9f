/*
 * Continuation whose target is the BufferOwner in source, not the WrapperFlow field named owner;
 * resuming stores the value, sets label's sign bit and calls source.collect(null, this).
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.suspension.Continuation2;

public final class SubscriberContinuation extends ContinuationWithContext {
    public final BufferOwner source;
    public Object result;
    public int label;
    public WrapperFlow owner;

    public SubscriberContinuation(BufferOwner source, Continuation2 continuation) {
        super(continuation);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return source.collect(null, this);
    }
}
