/*
 * Supplies the audio-track error callback that the session registers on the WebRTC Java audio
 * device module, which calls these methods when audio playback fails to initialize, fails to start
 * or fails while running.
 */
package app.webrtc;

import java.util.Objects;

import org.webrtc.audio.JavaAudioDeviceModule;

public final class AudioTrackErrorLogger implements JavaAudioDeviceModule.AudioTrackErrorCallback {

    @Override
    public final void onWebRtcAudioTrackError(final String errorMessage) {
    }

    @Override
    public final void onWebRtcAudioTrackInitError(final String errorMessage) {
    }

    @Override
    public final void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, final String errorMessage) {
        Objects.toString(errorCode);
    }

}
