/*
 * Continuation for BufferOwner.collect that also holds a Throwable and a long delay; resuming
 * stores the value, sets label's sign bit while leaving its lower 31 bits intact, and calls
 * owner.collect(null, this).
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.suspension.Continuation2;

public final class DelayContinuation extends ContinuationWithContext {
    public final BufferOwner owner;
    public Object result;
    public int label;
    public BufferOwner stage;
    public Resumer resumer;
    public Throwable failure;
    public long delay;

    public DelayContinuation(BufferOwner owner, Continuation2 continuation) {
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
