/*
 * Continuation for FlowOwner.resume with a second FlowOwner slot named flow; resuming stores the
 * value in result, sets label's sign bit and calls owner.resume(null, this).
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.suspension.Continuation2;

public final class ReceiverContinuation extends ContinuationWithContext {
    public final FlowOwner owner;
    public Object result;
    public int label;
    public FlowOwner flow;

    public ReceiverContinuation(FlowOwner owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return owner.resume(null, this);
    }
}
