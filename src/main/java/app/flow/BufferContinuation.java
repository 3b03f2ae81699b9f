/*
 * Continuation for BufferOwner.collect: invokeSuspend stores the resumed value in result, sets the
 * sign bit of label and re-enters owner.collect with null and this frame.
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.source.FlowSource;
import app.suspension.Continuation2;

public final class BufferContinuation extends ContinuationWithContext {
    public final BufferOwner owner;
    public Object result;
    public int label;
    public BufferOwner stage;
    public Resumer resumer;
    public FlowSource flow;

    public BufferContinuation(BufferOwner flow, Continuation2 continuation) {
        super(continuation);
        this.owner = flow;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // OR with Integer.MIN_VALUE sets only the sign bit, so label 1 becomes -2147483647 and the
        // low bits are kept.
        label |= Integer.MIN_VALUE;
        return owner.collect(null, this);
    }
}
