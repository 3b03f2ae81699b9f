// Stand-in for WebRTC's RtpSender (the native engine can't run here): holds the local track sent in one media section; nothing is sent.
package org.webrtc;

import java.util.List;

public class RtpSender {
    private final String id;
    final String kind;
    final List<String> streamIds;
    private volatile MediaStreamTrack track;

    RtpSender(String id, String kind, MediaStreamTrack track, List<String> streamIds) {
        this.id = id;
        this.kind = kind;
        this.track = track;
        this.streamIds = streamIds;
    }

    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    /** A track of the other kind is refused. Ownership is not taken in this stand-in either way. */
    public boolean setTrack(MediaStreamTrack track, boolean takeOwnership) {
        if (track != null && !kind.equals(track.kind())) return false;
        this.track = track;
        return true;
    }
}
