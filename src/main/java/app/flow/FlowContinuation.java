/*
 * Continuation for FlowOwner.resume that holds only result and label; each resumption stores the
 * value and re-enters owner.resume(null, this) with label's sign bit set.
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.suspension.Continuation2;

public final class FlowContinuation extends ContinuationWithContext {
    public final FlowOwner owner;
    public Object result;
    public int label;

    public FlowContinuation(FlowOwner owner, Continuation2 continuation) {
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
