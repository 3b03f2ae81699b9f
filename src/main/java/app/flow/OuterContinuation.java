/*
 * Continuation for OuterOwner.collect that carries a value and a Resumer; resuming records the
 * value in result, sets label's sign bit and re-enters owner.collect with null and this frame.
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.suspension.Continuation2;

public final class OuterContinuation extends ContinuationWithContext {
    public final OuterOwner owner;
    public Object result;
    public int label;
    public Object value;
    public Resumer resumer;

    public OuterContinuation(OuterOwner owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return owner.collect(null, this);
    }
}
