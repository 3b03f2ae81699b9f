/*
 * A two-argument suspend lambda whose body passes the captured store and key to the Collector it
 * receives, through set. invoke uses create to build a fresh copy bound to that collector and
 * continuation, runs the copy's body with the unit value and returns unit.
 */
package app.coroutines;

import app.core.UnitResult;

import app.store.CacheStore;

import app.store.Collector;

import app.continuation.Continuation2;

import app.lambdas.SuspendLambda;

import app.functions.SuspendFunction;

public final class StoreSuspendLambda extends SuspendLambda implements SuspendFunction {
    public final CacheStore store;
    public final Long key;
    public Object value;

    public StoreSuspendLambda(CacheStore cacheStore, Long cacheKey, Continuation2 completion) {
        super(2, completion);
        this.store = cacheStore;
        this.key = cacheKey;
    }

    @Override
    public final Continuation2 create(Object value, Continuation2 completion) {
        StoreSuspendLambda copy = new StoreSuspendLambda(this.store, this.key, completion);
        copy.value = value;
        return copy;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        // The casts mean a first argument that is not a Collector, or a second that is not a
        // Continuation2, throws ClassCastException.
        StoreSuspendLambda copy = (StoreSuspendLambda) create((Collector) o, (Continuation2) o1);
        UnitResult result = UnitResult.INSTANCE;
        copy.invokeSuspend(result);
        return result;
    }

    /**
     * Expects value to hold the Collector set by create; on an instance built by the constructor
     * alone, value is null.
     */
    @Override
    public final Object invokeSuspend(Object o) {
        android.support.v4.media.session.a_2.K(o);
        ((Collector) this.value).set(this.store, this.key);
        return UnitResult.INSTANCE;
    }
}
