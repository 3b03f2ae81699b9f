/*
 * Runs submitted tasks one at a time on delegate. tasks queues wrapped runnables, active holds the
 * current one, and runNext polls the next task and hands it to delegate. A new submission starts
 * work only when active is null. Mode 0 wraps tasks in TargetArgumentTask through scheduleNext;
 * other modes wrap them in b5.i_2. Each wrapper is given this executor.
 */
package app.bridge;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    public final Executor delegate;
    public final ArrayDeque tasks;
    public final Object lock;
    public Runnable active;
    public final int mode;

    public SerialExecutor(Executor executor, int mode) {
        this.mode = mode;
        switch (this.mode) {
            default: {
                // Only the default branch rejects a null executor, by throwing
                // NullPointerException at construction.
                executor.getClass();
                this.delegate = executor;
                this.tasks = new ArrayDeque();
                this.lock = new Object();
                break;
            }
            case 1: {
                this.delegate = executor;
                this.tasks = new ArrayDeque();
                this.lock = new Object();
                break;
            }
        }
    }

    private final void scheduleNext(Runnable runnable) {
        runnable.getClass();
        synchronized (this.lock) {
            this.tasks.offer(new androidx.activity.TargetArgumentTask(1, runnable, this));
            // When a task is already active, the new one waits in the queue for a later runNext.
            if (this.active == null) {
                this.runNext();
            }
        }
    }

    public final void runNext() {
        switch (this.mode) {
            default: {
                // This branch takes no lock itself. From execute it already runs under lock, so
                // any other caller must hold lock too.
                this.active = (Runnable)this.tasks.poll();
                Runnable next = this.active;
                if (next != null) {
                    this.delegate.execute(next);
                }
                break;
            }
            case 0: {
                synchronized (this.lock) {
                    // Mode 0 takes the lock here, so it is correct whether or not the caller
                    // already holds it.
                    Runnable next = this.active = (Runnable)this.tasks.poll();
                    if (next != null) {
                        this.delegate.execute(next);
                    }
                    break;
                }
            }
        }
    }

    @Override
	public final void execute(Runnable r) {
        switch (this.mode) {
            default: {
                synchronized (this.lock) {
                    this.tasks.add(new b5.i_2(8, this, r, false));
                    if (this.active == null) {
                        this.runNext();
                    }
                    break;
                }
            }
            case 0: {
                this.scheduleNext(r);
                break;
            }
        }
    }

}
