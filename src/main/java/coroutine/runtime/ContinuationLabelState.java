/*
 * Keeps a suspended call's arguments, last result and label; invokeSuspend stores the result, sets
 * label's top bit and re-enters v8.b_2.D with itself.
 */
package coroutine.runtime;

import app.bridge.a0_2;
import app.bridge.w_2;

public final class ContinuationLabelState extends kd.c_2 {
    public w_2 query;
    public a0_2 database;
    public boolean useCache;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // OR with Integer.MIN_VALUE sets only the top bit, so label 2 becomes -2147483646.
        this.label |= Integer.MIN_VALUE;
        return v8.b_2.D(null, false, null, this);
    }

    public ContinuationLabelState(id.c_2 continuation) {
        super(continuation);
    }
}
