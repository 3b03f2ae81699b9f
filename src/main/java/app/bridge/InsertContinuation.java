/*
 * Suspension state for Repository.insert. invokeSuspend stores the resumed value, sets the sign
 * bit of label to mark the resume and re-enters insert with this object. The public fields are the
 * slots it keeps between resumptions.
 */
package app.bridge;

import coroutine.ContinuationWithContext;

public final class InsertContinuation extends ContinuationWithContext {
    public Object result;
    public int label;
    public int count;
    public String[] tableNames;
    public final Repository owner;
    public String tableName;
    public SuspendLoader source;
    public int index;

    public InsertContinuation(final Repository repo, final ContinuationWithContext completion) {
        super(completion);
        this.owner = repo;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        this.result = o;
        this.label |= Integer.MIN_VALUE;
        return Repository.insert(
                this.owner,
                null,
                0,
                this
        );
    }
}
