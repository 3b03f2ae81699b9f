// Stand-in for WebRTC's AudioDeviceModule (the native engine can't run here): what the peer connection factory takes for sound in and out.
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
