// Stand-in for WebRTC's MediaStream (the native engine can't run here): an id with its audio and video tracks.
package org.webrtc;

import java.util.LinkedList;
import java.util.List;

public class MediaStream {
    public final List<AudioTrack> audioTracks = new LinkedList<>();
    public final List<VideoTrack> videoTracks = new LinkedList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
