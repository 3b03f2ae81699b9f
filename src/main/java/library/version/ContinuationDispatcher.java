package library.version;

import animation.core.TaskRunnable;

import app.listeners.MediaUtils;
import app.listeners.SharedPools;
import app.webrtc.MessageCallback;
import app.webrtc.PeerBase;

import java.util.Map;

import org.json.JSONObject;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

/**
 * Shared callback whose behaviour is chosen by {@code kind}; {@code first} and {@code second}
 * hold the captured values of that callback.
 */
// Kinds created only by library code are not part of this program; the app creates kind 23 only.
public final class ContinuationDispatcher implements RTCStatsCollectorCallback {
    public final Object first;
    public final Object second;
    public final int kind;

    /**
     * Which interface method applies, and the runtime types of first and second, depend on kind; a
     * wrong pairing fails with a ClassCastException.
     */
    public ContinuationDispatcher(int kind, Object first, Object second) {
        super();
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onStatsDelivered(RTCStatsReport report) {
        PeerBase peer = (PeerBase) this.first;
        MessageCallback callback = (MessageCallback) this.second;
        JSONObject stats;
        try {
            stats = new JSONObject();
            // Builds one JSON object per stats id, holding that stat's members by name.
            for (Map.Entry<String, RTCStats> entry : report.getStatsMap().entrySet()) {
                JSONObject members = new JSONObject();
                for (Map.Entry<String, Object> member : entry.getValue().getMembers().entrySet()) {
                    members.put(member.getKey(), member.getValue());
                }
                stats.put(entry.getKey(), members);
            }
        } catch (Exception e) {
            MediaUtils.logException(e);
            stats = null;
        }
        try {
            // Callback errors are reported and swallowed, so the close below is always
            // scheduled.
            callback.onMessage(stats);
        } catch (Throwable e) {
            MediaUtils.logException(e);
        }
        // Close the peer ten seconds after its last stats (TaskRunnable kind 17).
        SharedPools.pool.postDelayed(new TaskRunnable(peer, 17), 10000L);
    }
}
