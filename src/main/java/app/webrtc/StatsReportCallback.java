package app.webrtc;

import java.util.Map;

import org.json.JSONObject;
import org.webrtc.RTCStats;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;

/**
 * Takes a stats report of the sending peer, requested mid-call, and keeps its outbound video
 * entry as VideoStatsSink.latestStats ("mid" in the send diagnostics). generation is the peer's
 * generation when the report was requested.
 */
public final class StatsReportCallback implements RTCStatsCollectorCallback {
    public final int generation;

    public StatsReportCallback(int generation) {
        this.generation = generation;
    }

    @Override
    public final void onStatsDelivered(RTCStatsReport report) {
        if (report == null || !VideoStatsSink.enabled) {
            return;
        }
        try {
            JSONObject out = new JSONObject();
            out.put("generation", this.generation);
            out.put("timestampUs", report.getTimestampUs());
            for (RTCStats stats : report.getStatsMap().values()) {
                Map<String, Object> members = stats.getMembers();
                if (!"outbound-rtp".equals(stats.getType()) || !"video".equals(members.get("kind"))) {
                    continue;
                }
                for (Map.Entry<String, Object> entry : members.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Number || value instanceof String || value instanceof Boolean) {
                        out.put(entry.getKey(), value);
                    }
                }
            }
            VideoStatsSink.latestStats = out;
        } catch (Throwable e) {
            e.toString();
        }
    }
}
