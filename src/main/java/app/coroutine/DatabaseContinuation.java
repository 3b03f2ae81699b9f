/*
 * Resumption frame for RenderContext.process. invokeSuspend saves the resumed value in input, sets
 * the sign bit of resumeMarker and re-enters process with false and this frame.
 */
package app.coroutine;

public final class DatabaseContinuation extends kd.c_2 {
    public int resumeMarker;
    public RenderContext state;
    public PendingState result;
    public boolean started;
    public Object input;
    public final RenderContext owner;

    public DatabaseContinuation(RenderContext self, id.c_2 continuation) {
        super(continuation);
        this.owner = self;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        this.resumeMarker |= Integer.MIN_VALUE;
        return RenderContext.process(this.owner, false, this);
    }
}
