// Stand-in for com.google.firebase.perf.metrics.Trace (Firebase Performance custom trace). It
// measures the time between start() and stop() with SystemClock and hands the stopped trace to
// the FirebasePerformance stand-in instead of the backend.
package com.google.firebase.perf.metrics;

import android.os.SystemClock;
import android.util.Log;

import com.google.firebase.perf.FirebasePerformance;

public class Trace {
    private static final String TAG = "FirebasePerformance";

    private final String name;
    private final FirebasePerformance owner;
    private long startMs = -1;
    private long stopMs = -1;

    public Trace(String name, FirebasePerformance owner) {
        this.name = name;
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    /** A trace starts once; a second start is logged and ignored. */
    public synchronized void start() {
        if (startMs >= 0) {
            Log.e(TAG, "Trace '" + name + "' has already started, should not start again!");
            return;
        }
        startMs = SystemClock.elapsedRealtime();
    }

    /** Stopping a trace that never started, or twice, is logged and ignored. */
    public void stop() {
        synchronized (this) {
            if (startMs < 0) {
                Log.e(TAG, "Trace '" + name + "' has not been started so unable to stop!");
                return;
            }
            if (stopMs >= 0) {
                Log.e(TAG, "Trace '" + name + "' has already stopped, should not stop again!");
                return;
            }
            stopMs = SystemClock.elapsedRealtime();
        }
        owner.traceStopped(this);
    }

    // Read-back for callers and tests of this stand-in: -1 until the trace has stopped.
    public synchronized long getDurationMs() {
        return stopMs < 0 ? -1 : stopMs - startMs;
    }
}
