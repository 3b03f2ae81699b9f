/*
 * Continuation whose invokeSuspend passes the incoming object to a_2.K and then returns that same
 * object unchanged as its result.
 */
package app.coroutine2;

import app.coroutine.Continuation2;

import app.continuation.ContinuationBase;

public final class SuspendOnce extends ContinuationBase {
    public SuspendOnce(Continuation2 continuation2) {
        super(continuation2);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        android.support.v4.media.session.a_2.K(obj);
        return obj;
    }
}
