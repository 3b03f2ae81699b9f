/*
 * Continuation for WrapperFlow.resume that carries a value and a Resumer; resuming records the
 * value in result, sets label's sign bit and calls owner.resume with null and this frame.
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.suspension.Continuation2;

public final class WrapperContinuation extends ContinuationWithContext {
    public final WrapperFlow owner;
    public Object result;
    public int label;
    public Object value;
    public Resumer resumer;

    public WrapperContinuation(WrapperFlow flow, Continuation2 continuation) {
        super(continuation);
        this.owner = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return owner.resume(null, this);
    }
}
