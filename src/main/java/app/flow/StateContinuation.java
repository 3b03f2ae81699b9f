/*
 * Continuation for CoroutineOwner.start that keeps a FlowSource; resuming saves the value in
 * result, sets label's sign bit while keeping its lower bits, and calls owner.start(null, this).
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.coroutine.CoroutineOwner;
import app.source.FlowSource;
import app.suspension.Continuation2;

public final class StateContinuation extends ContinuationWithContext {
    public final CoroutineOwner owner;
    public Object result;
    public int label;
    public FlowSource flow;

    public StateContinuation(CoroutineOwner owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return owner.start(null, this);
    }
}
