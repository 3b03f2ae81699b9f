/*
 * Process-wide singleton that posts Runnables to the main looper, creating its handler on first
 * use with double-checked locking on MainHandlerHolder.lock; the static ioExecutor hands work to
 * the holder's four-thread pool.
 */
package app.concurrent;

import android.os.Looper;

import speech.TypedBase;

public final class MainThreadRunner extends TypedBase {

    public static final TaskExecutor ioExecutor = new TaskExecutor(0);

    public final MainHandlerHolder handlers;

    public MainThreadRunner() {
        super(14);
        handlers = new MainHandlerHolder();
    }

    public static volatile MainThreadRunner instance;

    public static MainThreadRunner getInstance() {
        if (instance != null) return instance;
        synchronized (MainThreadRunner.class) {
            if (instance == null) instance = new MainThreadRunner();
        }
        return instance;
    }

    public void postToMain(Runnable runnable) {
        final MainHandlerHolder handlers = this.handlers;
        // The volatile field is read first and checked again under the lock, so concurrent first
        // callers build only one handler.
        if (handlers.mainHandler == null) {
            synchronized (handlers.lock) {
                if (handlers.mainHandler == null)
                    handlers.mainHandler = MainHandlerHolder.createHandler(Looper.getMainLooper());
            }
        }
        handlers.mainHandler.post(runnable);
    }
}
