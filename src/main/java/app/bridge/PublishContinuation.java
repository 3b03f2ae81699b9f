/*
 * Suspension state for Dispatcher.publish. invokeSuspend stores the resumed value, flags label and
 * calls publish with itself, then reports suspension whatever publish returned.
 */
package app.bridge;

import app.cache.Dispatcher;
import coroutine.ContinuationWithContext;
import intrinsics.SuspendMarker;

public final class PublishContinuation extends ContinuationWithContext {

    public Object result;
    public int label;
    public final Dispatcher owner;

    public PublishContinuation(final Dispatcher source, final ContinuationWithContext completion) {
        super(completion);
        owner = source;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        this.result = o;
        this.label |= Integer.MIN_VALUE;
        owner.publish(null, this);
        return SuspendMarker.COROUTINE_SUSPENDED;
    }
}
