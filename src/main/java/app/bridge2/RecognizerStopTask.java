/*
 * Runs tracker work while holding the ActivityTracker's lock and then wakes one thread waiting on
 * it. Mode 0 only clears the listening state. Any other mode queues CallTask 0 on the call
 * session's executor. If the tracker is not ready, it also queues CallTask 3, clears pending and
 * restarts recognition with a null language.
 */
package app.bridge2;

import app.webrtc.CallTask;
import app.webrtc.RtcCallSession;

public final class RecognizerStopTask implements Runnable {
    public final int mode;
    public final ActivityTracker owner;

    private final void resetAndNotify() {
        ActivityTracker owner = this.owner;
        synchronized (owner.lock) {
            owner.setListening(false);
            owner.lock.notify();
        }
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                this.resetAndNotify();
                return;
            }
            default: {
                ActivityTracker tracker = this.owner;
                synchronized (tracker.lock) {
                    RtcCallSession rtcCallSession = tracker.activity.rtcEngine;
                    if (rtcCallSession != null) {
                        RtcCallSession.executor.execute(new CallTask(rtcCallSession, 0));
                    }
                    // The restart happens only when isReady is false. When the tracker is ready,
                    // only CallTask 0 is sent.
                    if (!tracker.isReady()) {
                        if (rtcCallSession != null) {
                            RtcCallSession.executor.execute(new CallTask(rtcCallSession, 3));
                        }
                        tracker.pending = false;
                        tracker.restart(null, false);
                    }
                    tracker.lock.notify();
                }
                return;
            }
        }
    }

    public RecognizerStopTask(ActivityTracker owner, int n) {
        this.mode = n;
        this.owner = owner;
    }
}
