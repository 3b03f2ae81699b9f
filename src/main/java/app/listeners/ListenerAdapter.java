package app.listeners;

import crashlytics.dispatch.DispatchTask;

import app.webrtc.RtcCallSession;

/**
 * Listener of one job result; target holds what the result is for. Kind 1: the call camera was
 * switched (target = the RtcCallSession); the new facing goes to the session executor, which
 * updates the local layer (DispatchTask kind 12).
 */
public final class ListenerAdapter implements ValueListener {
    public final Object target;
    public final int kind;

    public ListenerAdapter(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onStart() {
        switch (this.kind) {
            default:
                MediaUtils.logDebug("camera switch gave no result");
                return;
        }
    }

    @Override
    public final void onValue(Object value) {
        switch (this.kind) {
            default:
                RtcCallSession.executor.execute(new DispatchTask(12, this, value));
                return;
        }
    }
}
