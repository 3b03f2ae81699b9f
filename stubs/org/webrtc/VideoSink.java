// Stand-in for WebRTC's VideoSink (the native engine can't run here): receives video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
