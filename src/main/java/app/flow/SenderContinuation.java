/*
 * Continuation for WrapperFlow.resume with a second WrapperFlow slot and a value; resuming stores
 * the value in result, sets label's sign bit and re-enters owner.resume with null and this frame.
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.suspension.Continuation2;

public final class SenderContinuation extends ContinuationWithContext {
    public final WrapperFlow owner;
    public Object result;
    public int label;
    public WrapperFlow owner2;
    public Object value;

    public SenderContinuation(WrapperFlow flow, Continuation2 continuation) {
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
