// Stand-in for WebRTC's AudioTrack (the native engine can't run here): an audio track over an AudioSource; no sound is played or recorded.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    final AudioSource source;

    AudioTrack(String id, AudioSource source) {
        super(id, AUDIO_TRACK_KIND);
        this.source = source;
    }
}
