/*
 * Continuation for BufferOwner.collect that keeps a stage and a Resumer; resuming saves the value,
 * sets label's sign bit, so label 2 becomes -2147483646, and calls owner.collect(null, this).
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.suspension.Continuation2;

public final class RetryContinuation extends ContinuationWithContext {
    public final BufferOwner owner;
    public Object result;
    public int label;
    public BufferOwner stage;
    public Resumer resumer;

    public RetryContinuation(BufferOwner owner, Continuation2 continuation) {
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
