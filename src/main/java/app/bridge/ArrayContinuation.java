/*
 * Resumption frame for PendingOperation.run. It stores the resumed value, sets the sign bit of
 * resumeMarker and re-enters run with this frame.
 */
package app.bridge;

public final class ArrayContinuation extends kd.c_2 {
    public int resumeMarker;
    public PendingOperation first;
    public Object result;
    public int[] state;
    public final PendingOperation owner;

    public ArrayContinuation(PendingOperation operation, id.c_2 continuation) {
        super(continuation);
        this.owner = operation;
    }


    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.resumeMarker |= Integer.MIN_VALUE;
        return this.owner.run(null, this);
    }
}
