package app.response;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import app.listeners.CompletionCallback;
import app.listeners.EventHandler;
import app.listeners.TimedTask;
import app.listeners.ValueListener;

/**
 * The app-wide worker pool, held in SharedPools.pool.
 *
 * Work without a lane name runs on a shared set of threads. Work given a lane name (for example
 * "[BMD] AppStorage") runs on that lane's own thread, one job after another in the order given.
 * handler is the main-thread handler. postDelayed queues a job in timedTasks, sorted by deadline;
 * the timer thread hands each due job to the shared threads, so a queued job can be withdrawn by
 * removing it from timedTasks under the list's lock.
 *
 * The static deliver and await helpers answer listeners: each callback is posted to the main
 * thread, and a throwing listener is logged, never rethrown.
 */
public final class AuthResponder {
    private static final String TAG = "[BMD] AuthResponder";

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<TimedTask> timedTasks = new ArrayList<>();
    private final ExecutorService shared = Executors.newCachedThreadPool(new NamedFactory("[BMD] pool"));
    private final HashMap<String, ExecutorService> lanes = new HashMap<>();
    private Thread timer;

    public final void execute(Runnable runnable, String lane) {
        executorFor(lane).execute(runnable);
    }

    public final Future submit(Runnable runnable, String lane) {
        return executorFor(lane).submit(runnable);
    }

    public final Future submit(Runnable runnable) {
        return this.shared.submit(runnable);
    }

    public final Future submit(Callable callable) {
        return this.shared.submit(callable);
    }

    /**
     * Runs the job on the shared threads once delayMs have passed. Until then it stays in
     * timedTasks.
     */
    public final void postDelayed(Runnable runnable, long delayMs) {
        TimedTask task = new TimedTask(runnable, SystemClock.elapsedRealtime() + Math.max(0L, delayMs));
        synchronized (this.timedTasks) {
            // Kept sorted by deadline; a job due at the same time as others goes after them.
            int index = this.timedTasks.size();
            while (index > 0 && this.timedTasks.get(index - 1).deadline > task.deadline) {
                index--;
            }
            this.timedTasks.add(index, task);
            if (this.timer == null) {
                this.timer = new Thread(this::runTimedTasks, "[BMD] timer");
                this.timer.setDaemon(true);
                this.timer.start();
            }
            this.timedTasks.notifyAll();
        }
    }

    private ExecutorService executorFor(String lane) {
        if (lane == null) {
            return this.shared;
        }
        synchronized (this.lanes) {
            ExecutorService executor = this.lanes.get(lane);
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor(new NamedFactory(lane));
                this.lanes.put(lane, executor);
            }
            return executor;
        }
    }

    /** Hands a due timed job to the shared threads. */
    public final void dispatch(TimedTask task) {
        this.shared.execute(task.runnable);
    }

    /**
     * The timer thread: hands every due job to the shared threads, then waits for the next
     * deadline or for a new job. animation.core.TaskRunnable kind 11 is the same loop over this
     * pool; it can take over once that file is in the build.
     */
    private void runTimedTasks() {
        while (true) {
            try {
                synchronized (this.timedTasks) {
                    long now = SystemClock.elapsedRealtime();
                    int due = 0;
                    long delay = 0L;
                    while (due < this.timedTasks.size()) {
                        TimedTask task = this.timedTasks.get(due);
                        delay = task.deadline - now;
                        if (delay > 0L) {
                            break;
                        }
                        dispatch(task);
                        due++;
                        delay = 0L;
                    }
                    this.timedTasks.subList(0, due).clear();
                    this.timedTasks.wait(delay);
                }
            } catch (Throwable t) {
                Log.e(TAG, "timed task", t);
            }
        }
    }

    private static void onMain(Runnable runnable) {
        AuthResponder pool = app.listeners.SharedPools.pool;
        pool.handler.post(() -> {
            try {
                runnable.run();
            } catch (Throwable t) {
                Log.e(TAG, "listener", t);
            }
        });
    }

    /** Hands the value to the listener on the main thread. A null listener is skipped. */
    public static void deliverValue(ValueListener listener, Object value) {
        if (listener != null) {
            onMain(() -> listener.onValue(value));
        }
    }

    /** Tells the listener on the main thread that no value came: its onStart runs. */
    public static void deliverError(ValueListener listener, Object error) {
        if (listener != null) {
            Log.w(TAG, "deliverError: " + error);
            onMain(listener::onStart);
        }
    }

    /** Tells the login handler on the main thread that the sign-in failed. */
    public static void deliverError(EventHandler handler, Object error) {
        if (handler != null) {
            Log.w(TAG, "deliverError: " + error);
            onMain(handler::onError);
        }
    }

    /** Hands a provider id and token (or another pair of strings) to the handler on the main thread. */
    public static void deliverLogin(EventHandler handler, String first, String second) {
        if (handler != null) {
            onMain(() -> handler.onPair(first, second));
        }
    }

    public static void deliverComplete(CompletionCallback callback) {
        if (callback != null) {
            onMain(callback::onComplete);
        }
    }

    /** Blocks until the job is done. Its failure or an interrupt is logged, not thrown. */
    public static void await(Future future) {
        if (future == null) {
            return;
        }
        try {
            future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            Log.e(TAG, "await", t);
        }
    }

    /** Stops the job if it has not finished; a running job is interrupted. */
    public static void cancel(Future future) {
        if (future != null) {
            future.cancel(true);
        }
    }

    private static final class NamedFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        NamedFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, this.name + " #" + this.count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
