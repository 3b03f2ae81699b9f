package app.bridge2;

import android.util.Log;

/**
 * Runs a job on the main thread and logs what it throws, so a failing job never ends the app.
 * Kind 1 is posted through the activity (MyApplication.runOnMainThread), kind 0 through the
 * pool's main-thread handler (MyApplication.runDelayed).
 */
public final class UiRunnable implements Runnable {
    public final Runnable runnable;
    public final int kind;

    public UiRunnable(Runnable runnable, int kind) {
        this.runnable = runnable;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            this.runnable.run();
        } catch (Throwable t) {
            Log.e("[BMD] UiRunnable", this.kind == 1 ? "runOnMainThread" : "runDelayed", t);
        }
    }
}
