// Stand-in for WebRTC's DataChannel (the native engine can't run here): the type the peer observer names; this stand-in opens no data channels.
package org.webrtc;

public class DataChannel {
    private final String label;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
