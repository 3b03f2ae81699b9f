/*
 * Suspension state for Repository.load. It stores the resumed value, flags label with the sign bit
 * and calls load with itself.
 */
package app.bridge;

import callbacks.LoginCallback;
import coroutine.ContinuationWithContext;

public final class LoadContinuation extends ContinuationWithContext {
    public Object result;
    public int label;
    public final Repository owner;
    public LoginCallback collector;

    public LoadContinuation(final Repository repo, final ContinuationWithContext completion) {
        super(completion);
        this.owner = repo;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        this.result = o;
        this.label |= Integer.MIN_VALUE;
        return this.owner.load(this);
    }
}
