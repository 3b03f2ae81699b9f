/*
 * Continuation for HandleOwner.handle; unlike its siblings, it stores the resumed value in value
 * and leaves result untouched, then sets label's sign bit and calls owner.handle(null, this).
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.handle.HandleOwner;
import app.suspension.Continuation2;

public final class HandleContinuation extends ContinuationWithContext {
    public final HandleOwner owner;
    public Object result;
    public int label;
    public Object value;
    public HandleOwner handle;

    public HandleContinuation(HandleOwner owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        value = obj;
        label |= Integer.MIN_VALUE;
        return owner.handle(null, this);
    }
}
