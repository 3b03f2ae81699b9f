/*
 * Suspension state for Repository.sync. invokeSuspend stores the resumed value, sets the sign bit
 * of label so sync can reuse this object, and re-enters sync. The fields are the slots it keeps
 * between resumptions.
 */
package app.bridge;

import coroutine.ContinuationWithContext;

public final class SyncContinuation extends ContinuationWithContext {
    public Object result;
    public int label;
    public int count;
    public String[] tableNames;
    public final Repository owner;
    public String tableName;
    public SuspendLoader source;
    public Repository repo;
    public int index;
    public int stage;

    public SyncContinuation(final Repository repo, final ContinuationWithContext completion) {
        super(completion);
        this.owner = repo;
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        this.result = o;
        this.label |= Integer.MIN_VALUE;
        return Repository.sync(
                this.owner,
                null,
                0,
                this
        );
    }
}
