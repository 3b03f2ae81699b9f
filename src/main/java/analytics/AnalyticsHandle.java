package analytics;

import app.webrtc.MessageCallback;
import app.webrtc.RtcCallSession;
import crashlytics.dispatch.DispatchTask;

import org.json.JSONObject;

/**
 * A result listener whose role is chosen by kind; delegate holds what the result is for.
 * Kind 21: stats of the receiving peer when a call ends (PeerBase.getStats, delegate = the
 * RtcCallSession). They go to the call executor, where DispatchTask kind 14 keeps them as the
 * session's remote peer info.
 */
public final class AnalyticsHandle implements MessageCallback {
    public final Object delegate;
    public final int kind;

    public AnalyticsHandle(Object delegate, int kind) {
        this.delegate = delegate;
        this.kind = kind;
    }

    @Override
    public final void onMessage(JSONObject jSONObject) {
        switch (this.kind) {
            case 21:
                RtcCallSession.executor.execute(new DispatchTask(14, this, jSONObject));
                return;
        }
    }
}
