// Stand-in for WebRTC's RTCStatsCollectorCallback (the native engine can't run here): receives a stats report.
package org.webrtc;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
