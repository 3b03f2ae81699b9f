/*
 * Resumption frame for InvalidationEngine.refreshTables. It stores the resumed value, sets
 * resumeMarker's sign bit and calls refreshTables again with this frame.
 */
package app.bridge;

public final class WorkDatabaseContinuation  extends kd.c_2 {
    public int resumeMarker;
    public Object first;
    public Object result;
    public final InvalidationEngine owner;


    public WorkDatabaseContinuation(InvalidationEngine engine, kd.c_2 continuation) {
        super(continuation);
        this.owner = engine;
    }


    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeMarker |= Integer.MIN_VALUE;
        return InvalidationEngine.refreshTables(this.owner, null, this);
    }
}
