/*
 * Connects a WorkDatabase_Impl to an InvalidationEngine. The engine receives a method reference to
 * notifyInvalidatedObservers and, as its refresh check, a kind-0 TaskRunnable that reports true
 * while the database is closed or inside a transaction. awaitInvalidation uses the same condition
 * to decide whether to run the engine's refresh.
 */
package app.bridge;

import androidx.work.impl.WorkDatabase_Impl;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class InvalidationTracker {
    public final WorkDatabase_Impl database;
    public final InvalidationEngine queryCache;
    public final LinkedHashMap observers;
    public final ReentrantLock lock;
    public final LazySupplier openHelperFactory;
    public final LazySupplier closeHelperFactory;
    public final Object token;
    public InvalidationTracker(WorkDatabase_Impl db, LinkedHashMap shadowTablesMap, LinkedHashMap viewTables, String... strArr) {
        this.database = db;
        // The method reference lets the engine report the set of invalidated tables back to
        // notifyInvalidatedObservers on this tracker.
        this.queryCache = new InvalidationEngine(
                db,
                shadowTablesMap,
                viewTables,
                strArr,
                this.database.j,
                new MethodReference(1, this, InvalidationTracker.class, "notifyInvalidatedObservers", "notifyInvalidatedObservers(Ljava/util/Set;)V", 0, 0));
        this.observers = new LinkedHashMap();
        this.lock = new ReentrantLock();
        this.openHelperFactory = new LazySupplier(this, 0);
        this.closeHelperFactory = new LazySupplier(this, 0);

        Collections.newSetFromMap(new IdentityHashMap<>()).getClass();
        this.token = new Object();
        this.queryCache.refreshCheck = new TaskRunnable(this, 0);
    }


    /**
     * Refreshes only when the database is closed or in a transaction. It returns
     * COROUTINE_SUSPENDED when the refresh suspends, and ed.q.a otherwise.
     */
    public final Object awaitInvalidation(kd.i_2 cont) {
        ConfigSource db = this.database;
        if (!db.isOpen() || db.inTransaction()) {
            Object outcome = this.queryCache.refresh(cont);
            if (outcome == jd.a_2.COROUTINE_SUSPENDED) {
                return outcome;
            }
        }
        return ed.q.a;
    }
}
