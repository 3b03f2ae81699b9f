/*
 * Continuation with no owner that holds a Throwable; resuming saves the value, sets label's sign
 * bit and calls the static FlowOperators.catchError with three nulls and this frame.
 */
package app.flow;

import app.continuation.ContinuationWithContext;
import app.suspension.Continuation2;

public final class ErrorContinuation extends ContinuationWithContext {
    public Object result;
    public int label;
    public Throwable error;

    public ErrorContinuation(Continuation2 frame) {
        super(frame);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        label |= Integer.MIN_VALUE;
        return FlowOperators.catchError(null, null, null, this);
    }
}
