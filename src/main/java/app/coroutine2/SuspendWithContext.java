/*
 * Continuation built from a Continuation2 and a ContinuationContext; its invokeSuspend passes the
 * incoming object to a_2.K and returns that object unchanged.
 */
package app.coroutine2;

import app.coroutine.Continuation2;

import app.coroutine.ContinuationContext;

import app.continuation.ContinuationWithContext;

public final class SuspendWithContext extends ContinuationWithContext {
    /**
     * Both arguments go straight to the superclass, which keeps them.
     */
    public SuspendWithContext(Continuation2 continuation2, ContinuationContext continuationContext) {
        super(continuation2, continuationContext);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        android.support.v4.media.session.a_2.K(obj);
        return obj;
    }
}
