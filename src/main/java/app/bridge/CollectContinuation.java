/*
 * Suspension state for Repository.collect. result receives the resumed value, and the sign bit set
 * on label marks this object as resumed, so collect can recognize and reuse it along with repo and
 * collector.
 */
package app.bridge;

import callbacks.LoginCallback;
import coroutine.ContinuationWithContext;

public final class CollectContinuation extends ContinuationWithContext {
    public Object result;
    public int label;
    public final Repository owner;
    public Repository repo;
    public LoginCallback collector;

    public CollectContinuation(final Repository repo, final ContinuationWithContext completion) {
        super(completion);
        this.owner = repo;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        this.result = o;
        this.label |= Integer.MIN_VALUE;
        return Repository.collect(
                this.owner,
                this
        );
    }
}
