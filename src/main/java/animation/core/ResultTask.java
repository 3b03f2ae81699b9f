/*
 * Holds a single result, either a value or an error, produced by a Callable run inline or on a
 * shared executor, and hands it to success or failure listeners. A result can be set only once;
 * later attempts only log. Notification from setResult runs on the main thread, while a listener
 * added after the result exists is called at once on the adding thread and then kept.
 */
package animation.core;

import android.os.Handler;
import android.os.Looper;

import animation.core.i_2;
import animation.core.y_2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class ResultTask {
    /**
     * Shared by every task and chosen once in the static block below.
     */
    public static Executor executor;
    public final LinkedHashSet successListeners = new LinkedHashSet(1);
    public final LinkedHashSet failureListeners = new LinkedHashSet(1);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile TaskResult result = null;

    static {
        // Setting the system property lottie.testing.directExecutor to "true" before this class
        // loads selects o.a_2 instead of a thread pool; the choice cannot change afterwards.
        if ("true".equals(System.getProperty("lottie.testing.directExecutor"))) {
            executor = new o.a_2(1);
        } else {
            // A cached pool creates threads on demand and reuses idle ones, so parallel loads do
            // not queue behind one another.
            executor = Executors.newCachedThreadPool(new t3.e_2());
        }
    }

    public ResultTask(Callable callable, boolean synchronous) {
        // Synchronous mode calls the Callable on the caller's thread, and any Throwable, Errors
        // included, becomes an error result.
        if (synchronous) {
            try {
                setResult((TaskResult) callable.call());
                return;
            } catch (Throwable e) {
                setResult(new TaskResult(e));
                return;
            }
        }

        Executor executor = ResultTask.executor;
        b5.j_2 futureTask = new b5.j_2(callable);
        // The wrapper keeps a reference to this task in its b field before it is submitted to the
        // executor.
        futureTask.b = this;
        executor.execute(futureTask);
    }

    public ResultTask(i_2 composition) {
        setResult(new TaskResult(composition));
    }

    /**
     * If an error already exists, the listener is called at once under this task's lock and still
     * registered. The set ignores a listener added twice.
     */
    public final synchronized void addFailureListener(y_2 listener) {
        Throwable error;
        TaskResult current = this.result;
        if (current != null && (error = current.error) != null) {
            listener.onResult(error);
        }
        this.failureListeners.add(listener);
    }

    /**
     * Same as the failure case: a value already present is delivered at once, and the listener is
     * kept.
     */
    public final synchronized void addSuccessListener(y_2 listener) {
        TaskResult current = this.result;
        if (current != null) {
            Object obj = current.value;
            if (obj != null) {
                listener.onResult(obj);
            }
        }
        this.successListeners.add(listener);
    }

    public final synchronized void notifyFailureListeners(Throwable error) {
        // Iterating a copy lets a listener remove itself during the loop without a
        // ConcurrentModificationException.
        ArrayList arrayList = new ArrayList(this.failureListeners);
        if (arrayList.isEmpty()) {
            t3.d_2.c("Lottie encountered an error but no failure listener was added:");
            return;
        }
        int size = arrayList.size();

        for (int i = 0; i < size; i++) {
            ((y_2) arrayList.get(i)).onResult(error);
        }
    }

    /**
     * Does nothing until a result exists. With a value only the success listeners run; otherwise
     * the failure listeners get the error.
     */
    public final void notifyListeners() {
        TaskResult current = this.result;
        if (current == null) {
            return;
        }
        Object obj = current.value;
        if (obj != null) {
            synchronized (this) {
                ArrayList arrayList = new ArrayList(this.successListeners);
                int size = arrayList.size();
                for (int i = 0; i < size; i++) {
                    ((y_2) arrayList.get(i)).onResult(obj);
                }
            }
            return;
        }
        notifyFailureListeners(current.error);
    }

    /**
     * Removes the listener from the failure set only, so if it was also added for success it stays
     * there.
     */
    public final synchronized void removeListener(ViewResultListener viewResultListener) {
        this.failureListeners.remove(viewResultListener);
    }

    /**
     * The first result wins and is stored before anyone is notified. Off the main looper,
     * notification is posted as TaskRunnable kind 0, so listeners called through this path run on
     * the main thread.
     */
    public final void setResult(TaskResult taskResult) {
        if (this.result == null) {
            this.result = taskResult;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                notifyListeners();
            } else {
                this.mainHandler.post(new TaskRunnable(this, 0));
            }
        } else {
            t0.b_2.c("A task may only be set once.");
        }
    }
}
