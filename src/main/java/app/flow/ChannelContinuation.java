/*
 * Continuation for ChannelOwner.start that keeps a FlowState; on resumption it saves the value in
 * result, sets label's sign bit and calls owner.start(null, this).
 */
package app.flow;

import app.channel.FlowState;
import app.continuation.ContinuationWithContext;

public final class ChannelContinuation extends ContinuationWithContext {
    public final ChannelOwner owner;
    public Object result;
    public FlowState state;
    public int label;

    public ChannelContinuation(ChannelOwner owner, ContinuationWithContext f) {
        super(f);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return owner.start(null, this);
    }
}
