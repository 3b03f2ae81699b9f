// Stand-in for WebRTC's AudioSource (the native engine can't run here): keeps the constraints it was made with; no audio device is opened.
package org.webrtc;

public class AudioSource extends MediaSource {
    final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
