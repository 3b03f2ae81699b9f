// Stand-in for com.google.firebase.perf.FirebasePerformance (Firebase Performance Monitoring),
// whose backend can't be had here. It creates custom traces that time themselves on this
// device and keeps the stopped ones in memory for a caller or a test to read.
package com.google.firebase.perf;

import com.google.firebase.FirebaseApp;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebasePerformance {
    private static FirebasePerformance instance;

    private final List<Trace> stoppedTraces = new ArrayList<>();

    private FirebasePerformance() {
    }

    /** Like the SDK's, it belongs to the default FirebaseApp, so that app must be initialized. */
    public static synchronized FirebasePerformance getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebasePerformance();
        }
        return instance;
    }

    public Trace newTrace(String traceName) {
        return new Trace(traceName, this);
    }

    /** Called by Trace.stop(); the service would upload the trace here. */
    public synchronized void traceStopped(Trace trace) {
        stoppedTraces.add(trace);
    }

    // Read-back for callers and tests of this stand-in.
    public synchronized List<Trace> getStoppedTraces() {
        return Collections.unmodifiableList(new ArrayList<>(stoppedTraces));
    }
}
