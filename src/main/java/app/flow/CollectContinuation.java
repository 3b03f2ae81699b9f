/*
 * Continuation for CollectOwner.collect with four typed slots and a value field beside result and
 * label. invokeSuspend saves the resumed value, marks label with its sign bit and re-enters
 * owner.collect with null and this frame.
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.coroutine2.CoroutineSingletons;
import app.stage.CollectStage;
import app.suspension.Continuation2;

public final class CollectContinuation extends ContinuationWithContext {
    public CollectOwner first;
    public Resumer second;
    public ResumeReference third;
    public CollectStage fourth;
    public final CollectOwner owner;
    public Object value;
    public Object result;
    public int label;

    public CollectContinuation(CollectOwner owner, Continuation2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR is idempotent, so setting the bit on a label that already has it changes nothing.
        this.label |= Integer.MIN_VALUE;
        // Whatever collect returns is passed back, so COROUTINE_SUSPENDED is reported only
        // when collect actually suspends.
        return owner.collect(null, this);
    }
}
