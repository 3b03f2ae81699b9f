// Stand-in for WebRTC's CapturerObserver (the native engine can't run here): where a capturer hands its frames to a video source.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
