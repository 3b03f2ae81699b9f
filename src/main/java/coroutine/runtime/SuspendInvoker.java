/*
 * Adapts a one-argument function into a two-argument suspend block. create copies this object with
 * the new continuation and stores the first argument as receiver, invoke builds that copy and runs
 * it with q.a, and invokeSuspend applies the function. Kinds 0 and 1 behave identically, passing
 * the result of c() on the receiver and returning the function's result; any other kind passes the
 * receiver itself and returns q.a.
 */
package coroutine.runtime;

import d2.m_2;
import d2.t_2;

import ed.q;

import id.c_2;

import kd.i_2;

import sd.l_2;
import sd.p_2;

public final class SuspendInvoker extends i_2 implements p_2 {
    public final int kind;
    public final l_2 block;
    public Object receiver;

    public SuspendInvoker(c_2 continuation, l_2 function1, int i) {
        super(2, continuation);
        this.kind = i;
        this.block = function1;
    }

    /**
     * Always fixes kind at 2, which takes the receiver-only path in invokeSuspend.
     */
    public SuspendInvoker(l_2 function1, c_2 continuation) {
        super(2, continuation);
        this.kind = 2;
        this.block = function1;
    }

    /**
     * Each call returns a fresh object with the same kind and function, so one instance can be
     * invoked many times without sharing receiver state.
     */
    @Override 
    public final c_2 create(Object obj, c_2 continuation) {
        switch(this.kind) {
            case 0: {
                SuspendInvoker invoker = new SuspendInvoker(continuation, this.block, 0);
                invoker.receiver = obj;
                return invoker;
            }
            case 1: {
                SuspendInvoker invoker = new SuspendInvoker(continuation, this.block, 1);
                invoker.receiver = obj;
                return invoker;
            }
            default: {
                SuspendInvoker invoker = new SuspendInvoker(this.block, continuation);
                invoker.receiver = obj;
                return invoker;
            }
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        if (i == 0) {
            // The first argument must be an m_2 for kinds 0 and 1 and an f1.b_2 otherwise, or a
            // ClassCastException is thrown before the function runs.
            return ((SuspendInvoker) create((m_2) obj, (c_2) obj2)).invokeSuspend(q.a);
        }
        if (i == 1) {
            return ((SuspendInvoker) create((m_2) obj, (c_2) obj2)).invokeSuspend(q.a);
        }
        return ((SuspendInvoker) create((f1.b_2) obj, (c_2) obj2)).invokeSuspend(q.a);
    }

    @Override 
    public final Object invokeSuspend(Object result) {
        int status = this.kind;
        l_2 function1 = this.block;
        switch(status) {
            case 0:
                android.support.v4.media.session.a_2.K(result);
                // The receiver must also be a t_2, since c() is called on it, and the function's
                // return becomes the block's result.
                return function1.invoke(((t_2) ((m_2) this.receiver)).c());
            case 1:
                android.support.v4.media.session.a_2.K(result);
                return function1.invoke(((t_2) ((m_2) this.receiver)).c());
            default:
                android.support.v4.media.session.a_2.K(result);
                // The function's return value is discarded and q.a is returned instead.
                function1.invoke((f1.b_2) this.receiver);
                return q.a;
        }
    }
}
